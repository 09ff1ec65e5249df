package com.ixsavel.stubserver;

/** Media: signed upload keys, the S3 form POST they sign, stored files served back, deletion. */
final class MediaApi {

    private MediaApi() {
    }

    static void register(Router router) {
    }
}
