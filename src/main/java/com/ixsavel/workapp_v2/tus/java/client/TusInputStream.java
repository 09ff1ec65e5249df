/*
 * Wraps a stream and counts the bytes read, so that a marked position can be rewound to. Streams
 * without mark support are wrapped in BufferedInputStream. mark records the current count, and
 * seekTo resets to that mark and skips forward to the requested absolute offset.
 */
package com.ixsavel.workapp_v2.tus.java.client;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class TusInputStream {
    private InputStream stream;
    private long bytesRead;
    private long lastMark = -1;

    public TusInputStream(InputStream inputStream) {
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }

        this.stream = inputStream;
    }

    public int read(byte[] buffer, int maxLength) throws IOException {
        int bytesRead = this.stream.read(buffer, 0, maxLength);
        this.bytesRead += (long)bytesRead;
        return bytesRead;
    }

    public void seekTo(long bytes) throws IOException {
        // Example: mark at 100, read to 150, then seekTo(120) resets to 100 and skips 20. The mark
        // is cleared, so each mark serves one seek.
        if (this.lastMark != -1L) {
            this.stream.reset();
            this.stream.skip(bytes - this.lastMark);
            this.lastMark = -1L;
        } else {
            // With no mark set, the stream skips bytes forward from its current position.
            this.stream.skip(bytes);
        }

        this.bytesRead = bytes;
    }

    public void mark(int limit) {
        this.lastMark = this.bytesRead;
        this.stream.mark(limit);
    }

    public void close() throws IOException {
        this.stream.close();
    }
}
