package com.ixsavel.stubserver;

/** An endpoint that answers with its own status, type and bytes (uploads, media, pages, outside hosts). */
interface RawEndpoint {
    Reply handle(Request request) throws Exception;

    /** Status, content type and body of a raw answer. */
    final class Reply {
        final int status;
        final String contentType;
        final byte[] body;
        /** Further response headers (e.g. the tus upload offset). */
        final java.util.Map<String, String> headers = new java.util.LinkedHashMap<>();

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        static Reply json(int status, Object json) {
            return new Reply(status, "application/json", json.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
    }
}
