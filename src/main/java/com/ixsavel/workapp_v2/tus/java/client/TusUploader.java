package com.ixsavel.workapp_v2.tus.java.client;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the bytes of a tus upload from a known offset. The bytes go out in PATCH requests of at
 * most REQUEST_PAYLOAD_SIZE bytes; each uploadChunk writes up to chunkSize bytes into the open
 * request, and when a request is full it is closed and the server's Upload-Offset checked.
 */
public class TusUploader {
    static final String TUS_VERSION = "1.0.0";

    // Bytes carried by one PATCH request; the stream is marked at each request start, so a
    // retry can go back to any offset the server may report for it.
    private static final int REQUEST_PAYLOAD_SIZE = 4 * 1024 * 1024;

    private final URL uploadURL;
    private final TusInputStream input;
    private final long size;
    private long offset;
    private int chunkSize = 2 * 1024 * 1024;
    private byte[] buffer;

    private HttpURLConnection connection;
    private OutputStream output;
    private long requestEnd;

    /**
     * The stream of the upload is moved to offset, the number of bytes the server already holds.
     */
    public TusUploader(TusUpload upload, URL uploadURL, long offset) throws IOException {
        this.uploadURL = uploadURL;
        this.size = upload.getSize();
        this.offset = offset;
        this.input = upload.openInput();
        input.seekTo(offset);
    }

    public void setChunkSize(int size) {
        this.chunkSize = size;
    }

    /**
     * Bytes sent so far, counted from the start of the file.
     */
    public long getOffset() {
        return offset;
    }

    /**
     * Writes up to chunkSize bytes and returns how many were written, or -1 once every byte of
     * the upload has been sent and acknowledged.
     */
    public int uploadChunk() throws ProtocolException, IOException {
        if (offset >= size) {
            return -1;
        }
        if (connection == null) {
            openConnection();
        }
        if (buffer == null || buffer.length != chunkSize) {
            buffer = new byte[chunkSize];
        }

        int bytesToRead = (int) Math.min(chunkSize, requestEnd - offset);
        int bytesRead = input.read(buffer, bytesToRead);
        if (bytesRead == -1) {
            throw new IOException("upload source ended at byte " + offset + " of " + size);
        }
        output.write(buffer, 0, bytesRead);
        offset += bytesRead;

        if (offset == requestEnd) {
            finishConnection();
        }
        return bytesRead;
    }

    /**
     * Closes the request still open, checking the server's answer, and closes the stream.
     */
    public void finish() throws ProtocolException, IOException {
        try {
            finishConnection();
        } finally {
            input.close();
        }
    }

    /**
     * PATCH sent as POST with X-HTTP-Method-Override, which tus servers must honour, because
     * HttpURLConnection refuses the PATCH method.
     */
    private void openConnection() throws IOException {
        requestEnd = Math.min(size, offset + REQUEST_PAYLOAD_SIZE);
        input.mark(REQUEST_PAYLOAD_SIZE);

        connection = (HttpURLConnection) uploadURL.openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
        connection.setRequestProperty("Tus-Resumable", TUS_VERSION);
        connection.setRequestProperty("Upload-Offset", Long.toString(offset));
        connection.setRequestProperty("Content-Type", "application/offset+octet-stream");
        // Chunked, so finish can close a request that is only partly written.
        connection.setChunkedStreamingMode(0);
        connection.setDoOutput(true);
        try {
            output = connection.getOutputStream();
        } catch (IOException e) {
            connection.disconnect();
            connection = null;
            throw e;
        }
    }

    private void finishConnection() throws ProtocolException, IOException {
        if (connection == null) {
            return;
        }
        HttpURLConnection finished = connection;
        connection = null;

        output.close();
        int responseCode = finished.getResponseCode();
        if (responseCode < 200 || responseCode > 299) {
            throw new ProtocolException("unexpected status code (" + responseCode + ") while uploading chunk", finished);
        }

        String serverOffset = finished.getHeaderField("Upload-Offset");
        if (serverOffset == null || Long.parseLong(serverOffset) != offset) {
            throw new ProtocolException("response to PATCH request has Upload-Offset " + serverOffset
                    + " instead of the expected " + offset, finished);
        }
        finished.disconnect();
    }
}
