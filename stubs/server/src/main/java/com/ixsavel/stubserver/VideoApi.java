/*
 * Imitates the Vimeo API, player and site hosts, plus a help-videos file, all over the one
 * in-memory Store. A video row is created by POST /me/videos and filled by tus PATCH requests that
 * append to its stored media bytes. The player, site and files hosts serve a video only once its
 * offset has reached its size.
 */
package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Listing videos: a stand-in for the Vimeo account the app uploads to (api.vimeo.com: quota, creating a video,
 * the tus 1.0.0 upload of its bytes, deletion; player.vimeo.com: the player config and the video file;
 * vimeo.com: the v2 video details, the thumbnails and the video page), and the blank-views help videos file
 * (dev2.appsite.example): the account's videos named after the screen they help with ("mpo_blank", ...).
 * Videos are rows of "videos"; their bytes are stored media under "vimeo/<id>.mp4".
 */
final class VideoApi {

    static final String API_HOST = "api.vimeo.com", PLAYER_HOST = "player.vimeo.com", SITE_HOST = "vimeo.com",
            FILES_HOST = "dev2.appsite.example";
    /** The access token of the account, as the app is configured with it. */
    static final String ACCESS_TOKEN = "YOUR_VIMEO_ACCESS_TOKEN";
    /**
     * A fixed 5 GiB lifetime quota shared by every video. On Vimeo the quota depends on the
     * account's plan.
     */
    static final long QUOTA_BYTES = 5L * 1024 * 1024 * 1024;
    private static final String TABLE = "videos", TUS = "1.0.0", ACCOUNT_ID = "1", ACCOUNT_NAME = "WorkApp";
    private static final String BLANK_VIDEOS_PATH = "/v4_0/rapiuseritems/blankview_videos.json";
    private static final Pattern VIDEO_LINK = Pattern.compile("^https?://(?:www\\.|player\\.)?vimeo\\.com/(?:video/)?(\\d+)/?$");

    private VideoApi() {
    }

    static void register(Router router) {
        router.host(API_HOST, VideoApi::api);
        router.host(PLAYER_HOST, VideoApi::player);
        router.host(SITE_HOST, VideoApi::site);
        router.host(FILES_HOST, VideoApi::files);
    }

    /** The thumbnail of width px of the video behind a Vimeo link, "" for another link. */
    static String thumbnailUrl(String videoLink, int width) {
        Matcher matcher = VIDEO_LINK.matcher(videoLink);
        return matcher.matches() ? "https://" + SITE_HOST + "/thumbs/" + matcher.group(1) + "_" + width + ".jpg" : "";
    }

    private static String mediaKey(String id) {
        return "vimeo/" + id + ".mp4";
    }

    private static RawEndpoint.Reply error(int status, String message) {
        return RawEndpoint.Reply.json(status, new JSONObject().put("error", message).put("developer_message", message));
    }

    // ---------------------------------------------------------------------------------------- api.vimeo.com

    private static RawEndpoint.Reply api(Request request) {
        String path = request.path.replaceAll("/+$", "");
        if (path.startsWith("/upload/")) {
            return tus(request, request.store.table(TABLE).get(path.substring("/upload/".length())));
        }
        String auth = request.headers.getFirst("Authorization");
        // Only this one fixed token passes, compared without regard to case over the whole header.
        // The real API accepts any valid token issued for the account.
        if (auth == null || !auth.equalsIgnoreCase("bearer " + ACCESS_TOKEN)) {
            return error(401, "You must provide a valid authenticated access token.");
        }
        if (path.equals("/me") && request.method.equals("GET")) {
            long used = used(request.store);
            return RawEndpoint.Reply.json(200, new JSONObject().put("uri", "/users/" + ACCOUNT_ID).put("name", ACCOUNT_NAME)
                    .put("link", "https://" + SITE_HOST + "/user" + ACCOUNT_ID).put("upload_quota", new JSONObject()
                            .put("space", new JSONObject().put("free", QUOTA_BYTES - used).put("max", QUOTA_BYTES)
                                    .put("used", used).put("showing", "lifetime"))));
        }
        if (path.equals("/me/videos") && request.method.equals("POST")) {
            return createVideo(request);
        }
        if (path.startsWith("/me/videos/") && request.method.equals("DELETE")) {
            String id = path.substring("/me/videos/".length());
            if (request.store.table(TABLE).remove(id) == null) {
                return error(404, "The requested video couldn't be found.");
            }
            request.store.deleteMedia(mediaKey(id));
            // Vimeo answers 204; the app accepts only 200.
            return new RawEndpoint.Reply(200, null, null);
        }
        return error(404, "The requested page couldn't be found.");
    }

    private static long used(Store store) {
        long used = 0;
        for (JSONObject video : store.table(TABLE).values()) {
            used += video.optLong("size");
        }
        return used;
    }

    /** POST /me/videos {upload{approach:"tus",size},name,privacy}: the video and its tus upload link. */
    private static RawEndpoint.Reply createVideo(Request request) {
        JSONObject body = request.json();
        JSONObject upload = body.optJSONObject("upload");
        long size = upload == null ? 0 : upload.optLong("size");
        if (upload == null || !"tus".equals(upload.optString("approach")) || size <= 0) {
            return error(400, "The upload approach must be tus, with the size of the file in bytes.");
        }
        if (size > QUOTA_BYTES - used(request.store)) {
            return error(403, "The file is larger than the free upload quota.");
        }
        JSONObject privacy = body.optJSONObject("privacy");
        JSONObject video = request.store.insert(TABLE, new JSONObject().put("name", body.optString("name", "Untitled"))
                .put("size", size).put("offset", 0).put("created", Instant.now().getEpochSecond())
                .put("privacy", privacy == null ? "anybody" : privacy.optString("view", "anybody")));
        request.store.putMedia(mediaKey(video.getString("id")), new byte[0], "video/mp4");
        // Vimeo answers 201 Created; the app accepts only 200.
        return RawEndpoint.Reply.json(200, videoJson(video));
    }

    private static JSONObject videoJson(JSONObject video) {
        String id = video.getString("id");
        // A video counts as available as soon as all its bytes have arrived. Vimeo first
        // transcodes an upload and reports a transcoding status in between.
        boolean complete = video.optLong("offset") >= video.optLong("size");
        return new JSONObject().put("uri", "/videos/" + id).put("name", video.optString("name"))
                .put("link", "https://" + SITE_HOST + "/" + id).put("duration", video.optLong("duration"))
                .put("privacy", new JSONObject().put("view", video.optString("privacy")))
                .put("status", complete ? "available" : "uploading")
                .put("upload", new JSONObject().put("approach", "tus").put("size", video.optLong("size"))
                        .put("status", complete ? "complete" : "in_progress")
                        .put("upload_link", "https://" + API_HOST + "/upload/" + id))
                .put("embed", new JSONObject().put("html", "<iframe src=\"https://" + PLAYER_HOST + "/video/" + id
                        + "\" width=\"640\" height=\"360\" frameborder=\"0\" allow=\"autoplay; fullscreen\" allowfullscreen></iframe>"));
    }

    /**
     * tus 1.0.0 on a video's upload link: HEAD gives the offset, PATCH (or POST with X-HTTP-Method-Override:
     * PATCH) appends the bytes at Upload-Offset, POST with Upload-Length starts the upload anew there.
     */
    private static RawEndpoint.Reply tus(Request request, JSONObject video) {
        String method = request.method;
        String override = request.headers.getFirst("X-HTTP-Method-Override");
        if (method.equals("POST") && override != null) {
            method = override.toUpperCase();
        }
        if (method.equals("OPTIONS")) {
            return new RawEndpoint.Reply(204, null, null).header("Tus-Resumable", TUS).header("Tus-Version", TUS)
                    .header("Tus-Extension", "creation").header("Tus-Max-Size", String.valueOf(QUOTA_BYTES));
        }
        if (video == null) {
            return new RawEndpoint.Reply(404, null, null).header("Tus-Resumable", TUS);
        }
        if (!TUS.equals(request.headers.getFirst("Tus-Resumable"))) {
            return new RawEndpoint.Reply(412, null, null).header("Tus-Version", TUS);
        }
        Store store = request.store;
        String id = video.getString("id");
        switch (method) {
            case "HEAD":
                return new RawEndpoint.Reply(200, null, null).header("Tus-Resumable", TUS).header("Cache-Control", "no-store")
                        .header("Upload-Offset", String.valueOf(video.optLong("offset")))
                        .header("Upload-Length", String.valueOf(video.optLong("size")));
            case "POST":
                long length = Listings.toLong(String.valueOf(request.headers.getFirst("Upload-Length")));
                if (length <= 0 || length - video.optLong("size") > QUOTA_BYTES - used(store)) {
                    return new RawEndpoint.Reply(413, null, null).header("Tus-Resumable", TUS);
                }
                video.put("size", length).put("offset", 0);
                store.putMedia(mediaKey(id), new byte[0], "video/mp4");
                return new RawEndpoint.Reply(201, null, null).header("Tus-Resumable", TUS)
                        .header("Location", "https://" + API_HOST + "/upload/" + id);
            case "PATCH":
                if (!"application/offset+octet-stream".equals(request.headers.getFirst("Content-Type"))) {
                    return new RawEndpoint.Reply(415, null, null).header("Tus-Resumable", TUS);
                }
                long offset = video.optLong("offset");
                if (Listings.toLong(String.valueOf(request.headers.getFirst("Upload-Offset"))) != offset) {
                    return new RawEndpoint.Reply(409, null, null).header("Tus-Resumable", TUS)
                            .header("Upload-Offset", String.valueOf(offset));
                }
                if (offset + request.body.length > video.optLong("size")) {
                    return new RawEndpoint.Reply(400, null, null).header("Tus-Resumable", TUS);
                }
                byte[] stored = store.media(mediaKey(id));
                byte[] bytes = Arrays.copyOf(stored, stored.length + request.body.length);
                System.arraycopy(request.body, 0, bytes, stored.length, request.body.length);
                store.putMedia(mediaKey(id), bytes, "video/mp4");
                video.put("offset", bytes.length);
                if (bytes.length == video.optLong("size")) {
                    // Length and picture size come only from the file's own MP4 headers, read once
                    // the last byte arrives. A file they can't be read from keeps no duration, and
                    // its width and height default to 640x360 elsewhere.
                    Mp4.describe(video, bytes);
                }
                return new RawEndpoint.Reply(204, null, null).header("Tus-Resumable", TUS)
                        .header("Upload-Offset", String.valueOf(bytes.length));
            default:
                return new RawEndpoint.Reply(405, null, null).header("Tus-Resumable", TUS);
        }
    }

    // ---------------------------------------------------------------------------------------- player.vimeo.com

    private static JSONObject uploadedVideo(Request request, String id) {
        JSONObject video = request.store.table(TABLE).get(id);
        return video != null && video.optLong("offset") == video.optLong("size") ? video : null;
    }

    private static RawEndpoint.Reply player(Request request) {
        Matcher config = Pattern.compile("^/video/(\\d+)/config$").matcher(request.path);
        Matcher play = Pattern.compile("^/play/(\\d+)\\.mp4$").matcher(request.path);
        Matcher page = Pattern.compile("^/video/(\\d+)/?$").matcher(request.path);
        // The stored privacy view is checked neither here nor on vimeo.com. Every fully uploaded
        // video is served to anyone, whatever its view setting, unlike Vimeo.
        if (config.matches()) {
            JSONObject video = uploadedVideo(request, config.group(1));
            return video == null ? error(404, "Sorry, this video does not exist.") : RawEndpoint.Reply.json(200, playerConfig(video));
        }
        if (play.matches() && uploadedVideo(request, play.group(1)) != null) {
            return file(request, request.store.media(mediaKey(play.group(1))));
        }
        if (page.matches() && uploadedVideo(request, page.group(1)) != null) {
            return page(uploadedVideo(request, page.group(1)));
        }
        return error(404, "Sorry, this video does not exist.");
    }

    /** The player config: video{id,title,duration,width,height,owner,thumbs}, request.files.progressive[]. */
    private static JSONObject playerConfig(JSONObject video) {
        String id = video.getString("id");
        // A single progressive file is offered: the uploaded bytes unchanged, labelled by the
        // shorter side (640x360 gives "360p"). Vimeo instead serves transcoded renditions.
        int width = video.optInt("width", 640), height = video.optInt("height", 360);
        JSONObject thumbs = new JSONObject();
        for (int size : new int[]{640, 960, 1280}) {
            thumbs.put(String.valueOf(size), thumbnailUrl("https://" + SITE_HOST + "/" + id, size));
        }
        thumbs.put("base", thumbnailUrl("https://" + SITE_HOST + "/" + id, 1280));
        return new JSONObject()
                .put("video", new JSONObject().put("id", Long.parseLong(id)).put("title", video.optString("name"))
                        .put("duration", video.optLong("duration")).put("width", width).put("height", height)
                        .put("url", "https://" + SITE_HOST + "/" + id).put("thumbs", thumbs)
                        .put("owner", new JSONObject().put("id", Long.parseLong(ACCOUNT_ID)).put("name", ACCOUNT_NAME)
                                .put("url", "https://" + SITE_HOST + "/user" + ACCOUNT_ID).put("img", "").put("img_2x", "")
                                .put("account_type", "basic")))
                .put("request", new JSONObject().put("files", new JSONObject().put("progressive", new JSONArray()
                        .put(new JSONObject().put("id", Long.parseLong(id)).put("quality", Math.min(width, height) + "p")
                                .put("width", width).put("height", height).put("mime", "video/mp4")
                                .put("url", "https://" + PLAYER_HOST + "/play/" + id + ".mp4")))));
    }

    /** The video file, whole or the byte range asked for (players seek with Range requests). */
    private static RawEndpoint.Reply file(Request request, byte[] bytes) {
        String range = request.headers.getFirst("Range");
        Matcher matcher = range == null ? null : Pattern.compile("^bytes=(\\d*)-(\\d*)$").matcher(range.trim());
        if (matcher == null || !matcher.matches() || (matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
            return new RawEndpoint.Reply(200, "video/mp4", request.method.equals("HEAD") ? null : bytes)
                    .header("Accept-Ranges", "bytes");
        }
        long start, end;
        if (matcher.group(1).isEmpty()) {
            start = Math.max(0, bytes.length - Long.parseLong(matcher.group(2)));
            end = bytes.length - 1;
        } else {
            start = Long.parseLong(matcher.group(1));
            end = matcher.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Long.parseLong(matcher.group(2)));
        }
        if (start >= bytes.length || start > end) {
            return new RawEndpoint.Reply(416, null, null).header("Content-Range", "bytes */" + bytes.length);
        }
        return new RawEndpoint.Reply(206, "video/mp4", Arrays.copyOfRange(bytes, (int) start, (int) end + 1))
                .header("Accept-Ranges", "bytes").header("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
    }

    private static RawEndpoint.Reply page(JSONObject video) {
        String title = video.optString("name").replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body style=\"margin:0;background:#000\"><video controls "
                + "style=\"width:100%;height:100vh\" poster=\"" + thumbnailUrl("https://" + SITE_HOST + "/" + video.getString("id"), 1280)
                + "\" src=\"https://" + PLAYER_HOST + "/play/" + video.getString("id") + ".mp4\"></video></body></html>";
        return new RawEndpoint.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------------------------------- vimeo.com

    private static RawEndpoint.Reply site(Request request) throws Exception {
        Matcher details = Pattern.compile("^/api/v2/video/(\\d+)\\.json$").matcher(request.path);
        Matcher thumb = Pattern.compile("^/thumbs/(\\d+)_(\\d+)\\.jpg$").matcher(request.path);
        Matcher page = Pattern.compile("^/(\\d+)/?$").matcher(request.path);
        if (details.matches()) {
            JSONObject video = uploadedVideo(request, details.group(1));
            if (video == null) {
                return new RawEndpoint.Reply(404, "text/plain", (details.group(1) + " not found.").getBytes(StandardCharsets.UTF_8));
            }
            String id = video.getString("id"), link = "https://" + SITE_HOST + "/" + id;
            // The description is always empty and the owner fixed to the one account, since no
            // description is ever stored. Vimeo returns the video's own description and owner.
            return RawEndpoint.Reply.json(200, new JSONArray().put(new JSONObject().put("id", Long.parseLong(id))
                    .put("title", video.optString("name")).put("description", "").put("url", link)
                    .put("upload_date", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC)
                            .format(Instant.ofEpochSecond(video.optLong("created"))))
                    .put("thumbnail_small", thumbnailUrl(link, 100)).put("thumbnail_medium", thumbnailUrl(link, 200))
                    .put("thumbnail_large", thumbnailUrl(link, 640)).put("user_id", Long.parseLong(ACCOUNT_ID))
                    .put("user_name", ACCOUNT_NAME).put("user_url", "https://" + SITE_HOST + "/user" + ACCOUNT_ID)
                    .put("duration", video.optLong("duration")).put("width", video.optInt("width", 640))
                    .put("height", video.optInt("height", 360))));
        }
        if (thumb.matches() && uploadedVideo(request, thumb.group(1)) != null) {
            int width = Math.max(50, Math.min(1920, Integer.parseInt(thumb.group(2))));
            return new RawEndpoint.Reply(200, "image/jpeg", thumbnail(uploadedVideo(request, thumb.group(1)), width));
        }
        if (page.matches() && uploadedVideo(request, page.group(1)) != null) {
            return page(uploadedVideo(request, page.group(1)));
        }
        return new RawEndpoint.Reply(404, "text/plain", "Page not found.".getBytes(StandardCharsets.UTF_8));
    }

    /** A poster of the video: its title and length over a play sign, in the video's aspect ratio. */
    private static byte[] thumbnail(JSONObject video, int width) throws Exception {
        // A drawn poster stands in for a frame of the video, which is what Vimeo's thumbnails
        // show. For example, width 200 on a 1920x1080 video gives height 200*1080/1920 = 112.
        int height = Math.max(1, width * video.optInt("height", 360) / Math.max(1, video.optInt("width", 640)));
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, new Color(0x1a2a3a), 0, height, new Color(0x0b0f14)));
        g.fillRect(0, 0, width, height);
        int r = Math.min(width, height) / 6;
        g.setColor(new Color(255, 255, 255, 200));
        g.setStroke(new BasicStroke(Math.max(1, r / 8f)));
        g.drawOval(width / 2 - r, height / 2 - r, 2 * r, 2 * r);
        g.fillPolygon(new Polygon(new int[]{width / 2 - r / 3, width / 2 - r / 3, width / 2 + r / 2},
                new int[]{height / 2 - r / 2, height / 2 + r / 2, height / 2}, 3));
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(8, height / 12)));
        g.drawString(video.optString("name"), Math.max(2, width / 30), height - Math.max(4, height / 14));
        long seconds = video.optLong("duration");
        String length = String.format("%d:%02d", seconds / 60, seconds % 60);
        g.drawString(length, width - g.getFontMetrics().stringWidth(length) - Math.max(2, width / 30), Math.max(10, height / 8));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------------------------------- dev2.appsite.example

    /**
     * The blank-views videos file, already in the client's cache format: per language
     * {"Version","blankviews_videos":[{viewname,url}]}, the help videos being the account's videos named like
     * the screen they help with (a name ending in "_blank"); the version is the newest of them.
     */
    private static RawEndpoint.Reply files(Request request) throws Exception {
        if (!request.path.equals(BLANK_VIDEOS_PATH)) {
            return new RawEndpoint.Reply(404, "text/plain", "Not found.".getBytes(StandardCharsets.UTF_8));
        }
        JSONArray videos = new JSONArray();
        long version = 0;
        for (JSONObject video : request.store.table(TABLE).values()) {
            if (video.optString("name").endsWith("_blank") && uploadedVideo(request, video.getString("id")) != null) {
                videos.put(new JSONObject().put("viewname", video.optString("name"))
                        .put("url", "https://" + SITE_HOST + "/" + video.getString("id")));
                version = Math.max(version, Long.parseLong(video.getString("id")));
            }
        }
        JSONObject file = new JSONObject();
        JSONObject texts = ((JSONObject) request.store.readData("xref/LanguageTextXRef.json")).getJSONObject("LanguageTextXRef");
        for (String lang : texts.keySet()) {
            file.put(lang, new JSONObject().put("Version", String.valueOf(version)).put("blankviews_videos", videos));
        }
        return RawEndpoint.Reply.json(200, file);
    }

    /** Length and picture size of an MP4 file, from its movie header (mvhd) and first visual track (tkhd). */
    private static final class Mp4 {

        private Mp4() {
        }

        static void describe(JSONObject video, byte[] bytes) {
            walk(video, ByteBuffer.wrap(bytes), 0, bytes.length);
        }

        private static void walk(JSONObject video, ByteBuffer buf, int from, int to) {
            int at = from;
            while (at + 8 <= to) {
                long size = buf.getInt(at) & 0xffffffffL;
                String type = new String(new byte[]{buf.get(at + 4), buf.get(at + 5), buf.get(at + 6), buf.get(at + 7)},
                        StandardCharsets.ISO_8859_1);
                int header = 8;
                if (size == 1 && at + 16 <= to) {
                    size = buf.getLong(at + 8);
                    header = 16;
                } else if (size == 0) {
                    size = to - at;
                }
                if (size < header || at + size > to) {
                    return;
                }
                int body = at + header;
                boolean v1 = buf.get(body) == 1;
                if (type.equals("moov") || type.equals("trak")) {
                    walk(video, buf, body, (int) (at + size));
                } else if (type.equals("mvhd") && body + 32 <= to) {
                    long timescale = v1 ? buf.getInt(body + 20) & 0xffffffffL : buf.getInt(body + 12) & 0xffffffffL;
                    long duration = v1 ? buf.getLong(body + 24) : buf.getInt(body + 16) & 0xffffffffL;
                    if (timescale > 0) {
                        video.put("duration", Math.round((double) duration / timescale));
                    }
                } else if (type.equals("tkhd") && !video.has("width") && body + (v1 ? 96 : 84) <= at + size) {
                    int offset = body + (v1 ? 88 : 76);
                    int width = buf.getInt(offset) >>> 16, height = buf.getInt(offset + 4) >>> 16;
                    if (width > 0 && height > 0) {
                        video.put("width", width).put("height", height);
                    }
                }
                at += (int) size;
            }
        }
    }
}
