package com.ixsavel.workapp_v2.vimeo.videoStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Turns a Vimeo video URL or id into a VimeoVideo by fetching the player configuration JSON.
 * Results arrive on a background thread; callers move them to the main looper themselves.
 */
public class VimeoExtractor {
    private static final String csPLAYER_CONFIG_URL = "https://player.vimeo.com/video/%s/config";

    private static VimeoExtractor instance;

    private VimeoExtractor() {
    }

    public static synchronized VimeoExtractor getInstance() {
        if (instance == null) {
            instance = new VimeoExtractor();
        }
        return instance;
    }

    /**
     * The id is the last path segment of videoURL (a bare id works too). referrer, when not null,
     * is sent as the Referer header, which videos embeddable only on some sites require.
     */
    public void fetchVideoWithURL(final String videoURL, final String referrer, final OnVimeoExtractionListener listener) {
        final VimeoParser vimeoParser = new VimeoParser(videoURL);
        if (!vimeoParser.isVimeoURLValid()) {
            listener.onFailure(new IllegalArgumentException("Not a Vimeo video URL: " + videoURL));
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL configURL = new URL(String.format(csPLAYER_CONFIG_URL, vimeoParser.getExtractedIdentifier()));
                    HttpURLConnection connection = (HttpURLConnection) configURL.openConnection();
                    if (referrer != null) {
                        connection.setRequestProperty("Referer", referrer);
                    }
                    int nResponseCode = connection.getResponseCode();
                    if (nResponseCode != 200) {
                        connection.disconnect();
                        listener.onFailure(new IOException("Vimeo player config returned HTTP " + nResponseCode));
                        return;
                    }

                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    try {
                        InputStream inStream = connection.getInputStream();
                        try {
                            byte[] buffer = new byte[8192];
                            int nRead;
                            while ((nRead = inStream.read(buffer)) != -1) {
                                body.write(buffer, 0, nRead);
                            }
                        } finally {
                            inStream.close();
                        }
                    } finally {
                        connection.disconnect();
                    }

                    listener.onSuccess(new VimeoVideo(body.toString("UTF-8")));
                } catch (IOException e) {
                    listener.onFailure(e);
                }
            }
        });
        thread.start();
    }
}
