package com.ixsavel.workapp_v2.vimeo.videoStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VimeoVideo holds all information about Video and Vimeo User.
 */

public class VimeoVideo {
    /**
     * Keys of the streams map, matched exactly against each file's "quality" value.
     */
    public static final String RESOLUTION_1080 = "1080p",
            RESOLUTION_720 = "720p",
            RESOLUTION_540 = "540p",
            RESOLUTION_480 = "480p",
            RESOLUTION_360 = "360p",
            RESOLUTION_240 = "240p",
            RESOLUTION_114 = "144p";
    private String title;
    private long duration;
    private Map<String, String> streams = new HashMap<>(),
            thumbs = new HashMap<>();
    private VimeoUser videoUser;

    /**
     * A malformed or incomplete response does not throw. Fields parsed before the failure stay
     * set, and the rest keep their defaults: null title and user, 0 duration, empty maps.
     */
    protected VimeoVideo(final String json) {
        parseJson(json);
    }

    /*
    Parse JSON response and update Streams, ThumbUrls and User information
     */
    private void parseJson(final String json) {
        // Keys are read with get methods, so the first missing one stops the rest. If "thumbs" is
        // absent, no streams are read either.
        try {
            final JSONObject data = new JSONObject(json);

            final JSONObject video = data.getJSONObject("video");
            duration = video.getLong("duration");
            title = video.getString("title");

            final JSONObject owner = video.getJSONObject("owner");
            videoUser = new VimeoUser(owner);

            final JSONObject thumbsObject = video.getJSONObject("thumbs");
            final Iterator<String> thumbKeys = thumbsObject.keys();
            while (thumbKeys.hasNext()) {
                final String key = thumbKeys.next();
                final String thumbUrl = thumbsObject.getString(key);
                thumbs.put(key, thumbUrl);
            }

            final JSONObject request = data.getJSONObject("request");
            final JSONObject files = request.getJSONObject("files");
            final JSONArray progressive = files.getJSONArray("progressive");
            for (int i = 0; i < progressive.length(); i++) {
                JSONObject videoObject = progressive.getJSONObject(i);
                final String videoUrl = videoObject.getString("url");
                final String quality = videoObject.getString("quality");

                // The first URL seen for each quality is kept, and later duplicates are ignored.
                if (streams.get(quality) == null) {
                    streams.put(quality, videoUrl);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Return Title corresponds to the Vimeo Video Url
     *
     * @return Title in String
     */
    public String getTitle() {
        return title;
    }

    /**
     * Return Duration of Vimeo Video
     *
     * @return Duration in long
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Return whether the stream is available or not
     *
     * @return true - Available, false - Not Available
     */
    public boolean hasStreams() {
        return streams.size() > 0;
    }

    /**
     * Return whether the HD Stream is Available or not.
     *
     * @return true - HD Stream Available, false - HD Stream NOT Available
     */
    public boolean isHD() {
        // HD means a 1080p or 4096p stream, so 720p alone is not HD.
        return streams.containsKey(RESOLUTION_1080) ||
                streams.containsKey("4096p");
    }

    /**
     * Return All Video Streams available for all Video Resolution.
     *
     * @return Map of Video Streams Corresponds to the Video Resolution
     */
    public Map<String, String> getStreams() {
        // Returns the live map, so changes to it affect hasStreams, isHD and
        // getBestAvailableStream.
        return streams;
    }

    /**
     * Return Best Available Video Stream Quality.
     *
     * @return Url in String
     */
    public String getBestAvailableStream() {
        // Checked from highest to lowest quality, and 4096p is never returned here. Returns null
        // when none of the listed qualities is present.
        if (streams.containsKey(RESOLUTION_1080)) {
            return streams.get(RESOLUTION_1080);
        } else if (streams.containsKey(RESOLUTION_720)) {
            return streams.get(RESOLUTION_720);
        } else if (streams.containsKey(RESOLUTION_540)) {
            return streams.get(RESOLUTION_540);
        } else if (streams.containsKey(RESOLUTION_480)) {
            return streams.get(RESOLUTION_480);
        } else if (streams.containsKey(RESOLUTION_360)) {
            return streams.get(RESOLUTION_360);
        } else if (streams.containsKey(RESOLUTION_240)) {
            return streams.get(RESOLUTION_240);
        } else if (streams.containsKey(RESOLUTION_114)) {
            return streams.get(RESOLUTION_114);
        }
        return null;
    }

    /**
     * Return Thumbnail available for Vimeo Video.
     *
     * @return true - if thumbnail available, false Thumbnail not available.
     */
    public boolean hasThumbs() {
        return thumbs.size() > 0;
    }

    /**
     * Return All the Thumbnails available for Vimeo Video.
     *
     * @return Map of Thumbnails.
     */
    public Map<String, String> getThumbs() {
        return thumbs;
    }

    /**
     * Returns VimeoUser who posted the Vimeo video.
     */
    public VimeoUser getVideoUser() {
        return videoUser;
    }

}
