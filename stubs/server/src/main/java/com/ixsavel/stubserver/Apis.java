package com.ixsavel.stubserver;

/** Registers every group of endpoints on the router. */
final class Apis {

    private Apis() {
    }

    static void registerAll(Router router) {
        AccountApi.register(router);
        RefDataApi.register(router);
        MediaApi.register(router);
        PlacesApi.register(router);
        FacebookApi.register(router);
        ListingApi.register(router);
        HomeApi.register(router);
        BusinessApi.register(router);
        VideoApi.register(router);
        SearchApi.register(router);
        EngagementApi.register(router);
        RatingApi.register(router);
        CartApi.register(router);
        ContactApi.register(router);
        GroupApi.register(router);
        MessageApi.register(router);
    }
}
