/*
 * createSignKey records each signed key's owner in the uploads table; upload checks the policy and
 * signature, then stores the file bytes; the media host serves those bytes back; deleteFile
 * removes a key and its other sizes only when uploads names the caller as the owner.
 */
package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The backend stand-in's media: signed upload keys (/createsignkey), the S3 browser-form POST they sign on the
 * media host (the signature over the policy is checked with the server's secret, the file kept under its key),
 * stored files served back from that host to anyone, and deletion (/deletefile).
 */
final class MediaApi {

    static final String BUCKET = "workapp-media";
    static final String HOST = BUCKET + ".s3-accelerate.amazonaws.com";
    static final String BASE_URL = "https://" + HOST + "/";
    /** The access key id that the signed fields name; its secret is the server's own. */
    static final String ACCESS_KEY_ID = "WORKAPPSTANDIN000001";
    static final String[] SIZES = {"small", "medium", "large", "coverimage"};
    private static final long MAX_BYTES = 100L * 1024 * 1024;

    private MediaApi() {
    }

    static void register(Router router) {
        router.api("createsignkey", MediaApi::createSignKey);
        router.api("deletefile", MediaApi::deleteFile);
        router.host(HOST, request -> {
            if (request.method.equals("POST") && request.path.equals("/")) {
                return upload(request);
            }
            if (request.method.equals("GET") || request.method.equals("HEAD")) {
                String key = URLDecoder.decode(request.path.substring(1).replace("+", "%2B"), StandardCharsets.UTF_8);
                byte[] bytes = request.store.media(key);
                if (bytes == null) {
                    // S3 answers an anonymous request for a missing key with 403 AccessDenied
                    // unless the caller may list the bucket, and sends no body on a HEAD error;
                    // here both get 404 with this XML body.
                    return s3Error(404, "NoSuchKey", "The specified key does not exist.");
                }
                // Every stored key is served whatever its signed acl, while S3 refuses a key that
                // is not public-read to an unsigned request.
                return new RawEndpoint.Reply(200, request.store.mediaType(key), request.method.equals("HEAD") ? null : bytes);
            }
            return s3Error(405, "MethodNotAllowed", "The specified method is not allowed against this resource.");
        });
    }

    /** Signed form fields for each size; the file's key is <resourcetype>/<size>/<file_name>. */
    private static JSONObject createSignKey(Request request) throws Exception {
        JSONObject user = request.requireUser();
        JSONObject data = request.data();
        String fileName = safe(data.optString("file_name"));
        if (fileName.isEmpty()) {
            throw new ApiError("missing_file_name", "No file name was given for the upload.");
        }
        String resourceType = safe(data.optString("resourcetype", "user"));
        String contentType = data.optString("file_type", "application/octet-stream");
        String expiration = Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString();
        JSONObject aws = new JSONObject();
        for (String size : SIZES) {
            String key = resourceType + "/" + size + "/" + fileName;
            JSONObject policy = new JSONObject()
                    .put("expiration", expiration)
                    .put("conditions", new JSONArray()
                            .put(new JSONObject().put("bucket", BUCKET))
                            .put(new JSONObject().put("key", key))
                            .put(new JSONObject().put("acl", "public-read"))
                            .put(new JSONObject().put("content-type", contentType))
                            .put(new JSONArray().put("content-length-range").put(0).put(MAX_BYTES)));
            String policyBase64 = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
            aws.put(size, new JSONObject()
                    .put("key", key)
                    .put("acl", "public-read")
                    .put("contenttype", contentType)
                    .put("awsid", ACCESS_KEY_ID)
                    .put("policy", policyBase64)
                    .put("sig", sign(request.store, policyBase64))
                    .put("bucket", BUCKET));
            request.store.table("uploads").put(key, new JSONObject().put("key", key).put("userid", user.getString("id")));
        }
        return new JSONObject().put("aws", aws);
    }

    /** Keeps only characters that are safe in a key and a URL path. */
    private static String safe(String name) {
        return name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The S3 form-POST signature: base64 of HMAC-SHA1 over the base64 policy, keyed with the server's secret. */
    private static String sign(Store store, String policyBase64) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(store.secret, "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(policyBase64.getBytes(StandardCharsets.US_ASCII)));
    }

    /** The browser-form upload: checks the signed policy against the form, stores the file, answers 204. */
    private static RawEndpoint.Reply upload(Request request) throws Exception {
        String type = request.headers.getFirst("Content-Type");
        String boundary = type == null ? null : parameter(type, "boundary");
        if (boundary == null) {
            return s3Error(400, "MalformedPOSTRequest", "The body of your POST request is not well-formed multipart/form-data.");
        }
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = parseMultipart(request.body, boundary, fields);
        String policyBase64 = fields.get("policy");
        String signature = fields.get("signature");
        if (file == null || fields.get("key") == null || policyBase64 == null || signature == null) {
            return s3Error(400, "InvalidArgument", "Bucket POST must contain the fields key, policy, signature and file.");
        }
        // Only the HMAC-SHA1 form fields (AWSAccessKeyId, signature) are accepted here; S3 also
        // takes the SHA-256 form fields (x-amz-algorithm, x-amz-credential, x-amz-signature),
        // which this code reports as a missing signature.
        if (!ACCESS_KEY_ID.equals(fields.get("awsaccesskeyid"))) {
            return s3Error(403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
        }
        if (!signature.equals(sign(request.store, policyBase64))) {
            return s3Error(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
        }
        JSONObject policy = new JSONObject(new String(Base64.getDecoder().decode(policyBase64), StandardCharsets.UTF_8));
        if (Instant.parse(policy.getString("expiration")).isBefore(Instant.now())) {
            return s3Error(403, "AccessDenied", "Invalid according to Policy: Policy expired.");
        }
        Map<String, String> covered = new HashMap<>();
        JSONArray conditions = policy.getJSONArray("conditions");
        for (int i = 0; i < conditions.length(); i++) {
            Object condition = conditions.get(i);
            if (condition instanceof JSONArray) {
                JSONArray range = (JSONArray) condition;
                // Every array condition is read as a content-length-range, while S3 also takes eq
                // and starts-with arrays. A file below the minimum gets EntityTooLarge here, where
                // S3 answers EntityTooSmall.
                if (file.length < range.getLong(1) || file.length > range.getLong(2)) {
                    return s3Error(400, "EntityTooLarge", "Your proposed upload exceeds the maximum allowed size.");
                }
                continue;
            }
            JSONObject match = (JSONObject) condition;
            String name = match.keys().next();
            String expected = match.getString(name);
            String actual = name.equals("bucket") ? BUCKET : fields.get(name.toLowerCase(Locale.ROOT));
            if (!expected.equals(actual)) {
                return s3Error(403, "AccessDenied", "Invalid according to Policy: Policy Condition failed: [\"eq\", \"$"
                        + name + "\", \"" + expected + "\"]");
            }
            covered.put(name.toLowerCase(Locale.ROOT), expected);
        }
        for (String name : fields.keySet()) {
            // S3 also exempts fields that start with x-ignore-, which fail here unless the policy
            // covers them.
            if (!covered.containsKey(name) && !Arrays.asList("awsaccesskeyid", "signature", "policy").contains(name)) {
                return s3Error(403, "AccessDenied", "Invalid according to Policy: Extra input fields: " + name);
            }
        }
        String contentType = fields.getOrDefault("content-type", "binary/octet-stream");
        request.store.putMedia(fields.get("key"), file, contentType);
        return new RawEndpoint.Reply(204, null, null);
    }

    /**
     * Reads a multipart/form-data body: text parts go into fields (names lower-cased, as S3 matches them), the
     * bytes of the part named "file" are returned (null when there is none).
     */
    private static byte[] parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] file = null;
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int partStart = at + delimiter.length;
            if (partStart + 1 < data.length && data[partStart] == '-' && data[partStart + 1] == '-') {
                break;
            }
            partStart += 2;
            int next = indexOf(data, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), partStart);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(data, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
            String name = null;
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) {
                    name = parameter(line, "name");
                }
            }
            byte[] content = Arrays.copyOfRange(data, headerEnd + 4, next);
            // S3 ignores form fields that come after the file part, but this loop keeps reading
            // them into fields, so they must pass the policy check too.
            if ("file".equals(name)) {
                file = content;
            } else if (name != null) {
                fields.put(name.toLowerCase(Locale.ROOT), new String(content, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A parameter of a header value, e.g. boundary of a Content-Type or name of a Content-Disposition. */
    private static String parameter(String header, String name) {
        for (String piece : header.split(";")) {
            String[] pair = piece.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(name)) {
                String value = pair[1].trim();
                return value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static RawEndpoint.Reply s3Error(int status, String code, String message) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>";
        return new RawEndpoint.Reply(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The key of a URL on the media host, or null for any other URL. */
    static String keyOf(String url) {
        return url.startsWith(BASE_URL) ? url.substring(BASE_URL.length()) : null;
    }

    /**
     * The small, medium and large URLs of an image uploaded through /createsignkey, from the URL of any of its
     * sizes; a URL from elsewhere stands for all three.
     */
    static JSONObject imageSet(String url) {
        JSONObject set = new JSONObject();
        String key = keyOf(url);
        String[] parts = key == null ? new String[0] : key.split("/", 3);
        for (String size : new String[] {"small", "medium", "large"}) {
            set.put(size, parts.length == 3 && Arrays.asList(SIZES).contains(parts[1])
                    ? BASE_URL + parts[0] + "/" + size + "/" + parts[2] : url);
        }
        return set;
    }

    /**
     * Deletes an uploaded file and the other sizes made with it. URLs that are not on the media host (e.g. a
     * video's Vimeo link) hold nothing here, so there is nothing to delete for them.
     */
    private static JSONObject deleteFile(Request request) {
        JSONObject user = request.requireUser();
        String key = keyOf(request.data().optString("file"));
        if (key != null) {
            String[] parts = key.split("/", 3);
            boolean sized = parts.length == 3 && Arrays.asList(SIZES).contains(parts[1]);
            Map<String, JSONObject> uploads = request.store.table("uploads");
            JSONObject upload = uploads.get(key);
            if (upload == null || !upload.getString("userid").equals(user.getString("id"))) {
                String reason = upload == null ? "This file does not exist." : "You can only delete your own files.";
                throw new ApiError(upload == null ? "file_not_found" : "not_allowed", reason, new JSONObject()
                        .put("result", new JSONObject().put("status", "failed")
                                .put("code", upload == null ? "file_not_found" : "not_allowed").put("reason", reason))
                        .put("reason", reason));
            }
            for (String size : sized ? SIZES : new String[] {null}) {
                String each = size == null ? key : parts[0] + "/" + size + "/" + parts[2];
                request.store.deleteMedia(each);
                uploads.remove(each);
            }
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }
}
