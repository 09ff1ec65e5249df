package com.ixsavel.workapp_v2.tus.java.client;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * What is sent in one tus upload: its byte size, the stream the bytes are read from, the
 * fingerprint under which its upload URL is stored, and the metadata sent when it is created.
 */
public class TusUpload {
    private long size;
    private TusInputStream input;
    private String fingerprint;
    private Map<String, String> metadata;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setInputStream(InputStream inputStream) {
        this.input = new TusInputStream(inputStream);
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public void setMetadata(Map<String, String> metadata) {
        this.metadata = metadata;
    }

    /**
     * Value of the Upload-Metadata header: "key base64(value)" pairs joined by commas, e.g.
     * "filename dmlkZW8ubXA0". Returns an empty string when there is no metadata.
     */
    String getEncodedMetadata() {
        StringBuilder encoded = new StringBuilder();
        if (metadata == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : metadata.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append(',');
            }
            encoded.append(entry.getKey()).append(' ').append(
                    Base64.encodeToString(entry.getValue().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        }
        return encoded.toString();
    }

    /**
     * The stream an uploader reads from. This upload holds a single stream, so every uploader
     * made for it continues on the same one and seeks it back to the offset the server reports.
     */
    TusInputStream openInput() throws IOException {
        return input;
    }
}
