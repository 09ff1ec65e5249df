package com.ixsavel.stubserver;

/** Registers every group of endpoints on the router. */
final class Apis {

    private Apis() {
    }

    static void registerAll(Router router) {
        MediaApi.register(router);
    }
}
