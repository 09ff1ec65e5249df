package com.ixsavel.stubserver;

import org.json.JSONObject;

import java.util.Map;

/**
 * Engagement with listings: likes and bookmarks (kept by {@link Listings}, which holds the counters insights
 * read), the short share link of a listing, abuse reports, and the e-mails sent about a listing or to a user
 * (through the server's outbox, {@link Store#sendMessage}).
 */
final class EngagementApi {

    static final String SHORT_LINK_BASE = "https://shortlink.example/";

    private EngagementApi() {
    }

    static void register(Router router) {
        router.api("listinglike", EngagementApi::like);
        router.api("bookmark", EngagementApi::bookmark);
        router.api("getbitlyurl", EngagementApi::shortLink);
        router.api("reportlisting", EngagementApi::report);
        router.api("emaillisting", EngagementApi::emailListing);
        router.api("emailuser", EngagementApi::emailUser);
        router.host("shortlink.example", EngagementApi::expand);
    }

    /** GET https://shortlink.example/<code>: a redirect to the long URL the code stands for, as a link shortener answers. */
    private static RawEndpoint.Reply expand(Request request) {
        String code = request.path.substring(1);
        String longUrl = request.store.expandShortLink(code);
        if (longUrl == null) {
            for (JSONObject row : Listings.select(request.store, row -> code.equals(row.optString("encrypted_id")))) {
                longUrl = Listings.shareUrl(row);
            }
        }
        if (longUrl == null) {
            return RawEndpoint.Reply.json(404, new JSONObject().put("Error", "No such link"));
        }
        return new RawEndpoint.Reply(301, null, null).header("Location", longUrl);
    }

    /** The flat failure body of the endpoints that answer {"status":"success"}. */
    static ApiError failed(String code, String reason) {
        return new ApiError(code, reason, new JSONObject().put("status", "failed").put("code", code)
                .put("reason", reason).put("Reason", reason));
    }

    /** {data:{entity_id, entity_type}, mode:"add"|"delete"}: the listing by id, whatever type was sent (RV as AutoPost). */
    private static JSONObject like(Request request) {
        JSONObject user = request.requireUser();
        JSONObject row = markedListing(request);
        boolean on = isAdd(request);
        Listings.setLiked(request.store, user.getString("id"), row.getString("type"), row.getString("id"), on);
        return new JSONObject().put("status", "success").put("IsLiked", on ? "1" : "0")
                .put("total_likes", row.optInt("total_likes"));
    }

    private static JSONObject bookmark(Request request) {
        JSONObject user = request.requireUser();
        JSONObject row = markedListing(request);
        boolean on = isAdd(request);
        Listings.setBookmarked(request.store, user.getString("id"), row.getString("type"), row.getString("id"), on);
        return new JSONObject().put("status", "success").put("IsBookmarked", on ? "1" : "0");
    }

    private static JSONObject markedListing(Request request) {
        JSONObject row = Listings.find(request.store, request.data().optString("entity_id"));
        if (row == null) {
            throw failed("not_found", "This listing no longer exists.");
        }
        return row;
    }

    private static boolean isAdd(Request request) {
        String mode = request.json().optString("mode");
        if (!mode.equals("add") && !mode.equals("delete")) {
            throw failed("invalid_mode", "Give the mode add or delete.");
        }
        return mode.equals("add");
    }

    /**
     * The listing's short link, https://shortlink.example/<code>. The code is the listing id as /encryption
     * encodes it, so the Splash deep link decrypts it straight back; the code's long URL (the listing's share
     * URL) is kept in the "shortlinks" table (see {@link Store#putShortLink}).
     */
    private static JSONObject shortLink(Request request) throws Exception {
        JSONObject row = Listings.find(request.store, request.data().optString("id"));
        if (row == null) {
            throw new ApiError("not_found", "This listing no longer exists.");
        }
        String code = RefDataApi.encodeId(row.getString("id"));
        request.store.putShortLink(code, Listings.shareUrl(row));
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("url", SHORT_LINK_BASE + code));
    }

    /** Abuse report {id, type, reason, feedback}: kept in "reports" and sent to support. */
    private static JSONObject report(Request request) throws Exception {
        JSONObject data = request.data();
        JSONObject row = Listings.find(request.store, data.optString("id"));
        if (row == null) {
            throw failed("not_found", "This listing no longer exists.");
        }
        String reporter = request.user == null ? "" : request.user.getString("id");
        request.store.insert("reports", new JSONObject().put("listing_id", row.getString("id"))
                .put("listing_type", row.getString("type")).put("userid", reporter)
                .put("reason", data.optString("reason")).put("feedback", data.optString("feedback"))
                .put("date", Listings.now()));
        request.store.sendMessage("email", RefDataApi.settings(request.store).getString("support_email"),
                "Listing reported: " + Listings.name(row),
                "Listing " + row.getString("type") + " " + row.getString("id") + " (" + Listings.name(row) + ")\n"
                        + "Reported by user " + (reporter.isEmpty() ? "(guest)" : reporter) + "\n"
                        + "Reason: " + data.optString("reason") + "\n" + data.optString("feedback"));
        return new JSONObject().put("status", "success");
    }

    /** The ways of answering that the app's enquiry form offers, by the id it sends. */
    private static final Map<String, String> RESPONSE_TYPES = Map.of(
            "1", "e-mail", "2", "phone call", "3", "a message in WorkApp");

    /**
     * Enquiry e-mail about a listing, sent to its contact person (the listing's TeamMemberEmail, else its owner)
     * and kept in "enquiries", where the listing's insights count it.
     */
    private static JSONObject emailListing(Request request) {
        JSONObject data = request.data();
        JSONObject row = Listings.find(request.store, data.optString("listing_id"));
        if (row == null) {
            throw failed("not_found", "This listing no longer exists.");
        }
        String to = Listings.field(row, "TeamMemberEmail");
        if (to.isEmpty()) {
            to = Listings.Users.str(Listings.Users.byId(request.store, row.getString("userid")), "email");
        }
        if (to.isEmpty()) {
            throw failed("no_contact", "This listing has no contact to write to.");
        }
        request.store.sendMessage("email", to, "Enquiry about " + Listings.name(row),
                data.optString("email_message") + "\n\nFrom: " + data.optString("enq_name") + "\nE-mail: "
                        + data.optString("enq_email") + "\nPhone: " + data.optString("enq_phone")
                        + "\nPlease answer by: " + RESPONSE_TYPES.getOrDefault(data.optString("required_response_type"), "e-mail"));
        request.store.insert("enquiries", new JSONObject().put("listing_id", row.getString("id"))
                .put("listing_type", row.getString("type"))
                .put("userid", request.user == null ? "" : request.user.getString("id"))
                .put("name", data.optString("enq_name")).put("email", data.optString("enq_email"))
                .put("phone", data.optString("enq_phone")).put("message", data.optString("email_message"))
                .put("required_response_type", data.optString("required_response_type")).put("date", Listings.now()));
        return new JSONObject().put("status", "success");
    }

    /** E-mail to a user {userid, subject, message}, with the sender's address to answer to. */
    private static JSONObject emailUser(Request request) {
        JSONObject user = request.requireUser();
        JSONObject data = request.data();
        JSONObject to = Listings.Users.byId(request.store, data.optString("userid"));
        if (to == null) {
            throw new ApiError("not_found", "This user no longer exists.", new JSONObject()
                    .put("code", "not_found").put("Reason", "This user no longer exists."));
        }
        request.store.sendMessage("email", to.getString("email"), data.optString("subject"),
                data.optString("message") + "\n\nFrom: " + Listings.Users.fullName(user) + " <"
                        + user.optString("email") + ">");
        return new JSONObject().put("data", new JSONObject().put("status", "success"));
    }
}
