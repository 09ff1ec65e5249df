package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * My Home and the listing lifecycle: the My Home tabs (own and delegated listings, cart, bookmarks, ratings),
 * search in them, refresh, activate, re-dating, the v1 "my profiles/posts" lists, and the insights counted from
 * the page visits recorded in "activities" and the enquiries made from them ("activity_tracking", written by
 * /trackactivity) or sent by e-mail ("enquiries").
 */
final class HomeApi {

    /** Enquiry types (ActivityTypeId) as the client sends them. */
    static final String MESSAGE = "1", CALL = "2", WEBSITE = "3", SHARE = "4", EMAIL = "5";
    private static final String[] ACTIVITY_DESC = {"Visit", "Message", "Call", "Website", "Share", "Email"};
    private static final int PAGE_SIZE = 20;

    private HomeApi() {
    }

    static void register(Router router) {
        router.api("myhV3", HomeApi::myHome);
        router.api("searchmylistings", HomeApi::searchMyListings);
        router.api("refreshall", HomeApi::refreshAll);
        router.api("refresh", HomeApi::refresh);
        router.api("refreshpost", HomeApi::refresh);
        router.api("activate", HomeApi::activate);
        router.api("abustatus", HomeApi::activate);
        router.api("updateeventdates", r -> redate(r, "event_start_date", "event_end_date"));
        router.api("updatejobdate", r -> redate(r, "closing_date"));
        router.api("settledusingworkapp", HomeApi::settled);
        router.api("mpo", r -> new JSONObject().put("posts", myList(r, true)));
        router.api("mpr", r -> new JSONObject().put("data", myList(r, false)));
        router.api("mpp", r -> new JSONObject().put("profiledata", myList(r, false)).put("postdata", myList(r, true)));
        router.api("myhlistingstatistics", HomeApi::homeStatistics);
        router.api("listingstatistics", HomeApi::listingStatistics);
        router.api("getactivitiesdetails", r -> new JSONObject().put("enquiries",
                enquiries(r.store, own(r, r.data().optString("entity_id")).optString("id"), 0, Long.MAX_VALUE)));
    }

    // ---------------------------------------------------------------------------------------- My Home

    /** The caller's listings (all types but products and promotions, which belong to their business). */
    static List<JSONObject> ownListings(Store store, JSONObject user) {
        String me = user.optString("id");
        return Listings.select(store, row -> me.equals(row.optString("userid")) && inHome(row));
    }

    /** Listings of others whose enquiries the caller answers or whose team the caller is in. */
    static List<JSONObject> delegatedListings(Store store, JSONObject user) {
        String me = user.optString("id");
        return Listings.select(store, row -> !me.equals(row.optString("userid")) && inHome(row)
                && Listings.canEdit(store, row, user));
    }

    private static boolean inHome(JSONObject row) {
        String type = row.optString("type");
        return !Listings.PRODUCT.equals(type) && !Listings.PROMOTION.equals(type);
    }

    /** /myhV3: userdata plus the one tab data.mode asks for; listing tabs are paged by resultfrom (1-based). */
    private static JSONObject myHome(Request r) {
        JSONObject user = r.requireUser();
        JSONObject data = r.data();
        String mode = data.optString("mode", "mylistings");
        JSONObject out = new JSONObject().put("userdata", userData(r.store, user));
        switch (mode) {
            case "mycart":
                return out.put(mode, cart(r.store, user));
            case "mybookmarks":
                return out.put(mode, bookmarks(r.store, user));
            case "myratings":
                return out.put(mode, ratings(r.store, user));
            default:
                boolean delegated = "mydelegatelistings".equals(mode);
                List<JSONObject> rows = delegated ? delegatedListings(r.store, user) : ownListings(r.store, user);
                int from = Math.max(1, data.optInt("resultfrom", 1));
                JSONArray page = new JSONArray();
                for (int i = from - 1; i < rows.size() && i < from - 1 + PAGE_SIZE; i++) {
                    page.put(Listings.myListing(r.store, rows.get(i)));
                }
                return out.put(delegated ? mode : "mylistings", new JSONObject().put("data", page)
                        .put("summary", new JSONObject().put("totalresults", rows.size())
                                .put("totalpages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE)));
        }
    }

    private static JSONObject userData(Store store, JSONObject user) {
        String me = user.optString("id");
        int requests = 0;
        for (JSONObject request : store.table("message_requests").values()) {
            requests += me.equals(request.optString("to_userid")) && "0".equals(request.optString("status", "0")) ? 1 : 0;
        }
        return new JSONObject().put("firstname", user.optString("firstname")).put("lastname", user.optString("lastname"))
                .put("UserModified", user.optLong("UserModified", user.optLong("modified")))
                .put("encrypted_userid", user.optString("encrypted_userid", RefDataApi.encodeId(me)))
                .put("ContactRequestsCount", requests).put("avatar", Listings.Users.avatar(user));
    }

    /** The caller's cart ("cart" rows: userid, item_id, qty) by seller: the item's business, else its owner. */
    private static JSONArray cart(Store store, JSONObject user) {
        Map<String, JSONObject> sellers = new LinkedHashMap<>();
        for (JSONObject item : store.table("cart").values()) {
            JSONObject listing = Listings.find(store, item.optString("item_id"));
            if (listing == null || !user.optString("id").equals(item.optString("userid"))) {
                continue;
            }
            JSONObject business = Listings.find(store, Listings.parentId(listing));
            JSONObject owner = Listings.Users.byId(store, listing.optString("userid"));
            String sellerId = business != null ? business.optString("id") : listing.optString("userid");
            JSONObject seller = sellers.computeIfAbsent(sellerId, k -> new JSONObject().put("seller_id", k)
                    .put("seller_name", business != null ? Listings.name(business) : Listings.Users.fullName(owner))
                    .put("seller_image", business != null ? Listings.mainImageUrl(business)
                            : Listings.Users.avatar(owner).optString("medium"))
                    .put("seller_type", business != null ? Listings.BUSINESS : "User")
                    .put("CurrencyCode", Listings.Users.str(Listings.Ref.row(store, "CountryXRef", "CountryId",
                            Listings.field(listing, "PostCurrencyCountryId")), "CurrencyCode"))
                    .put("value", 0.0));
            seller.put("value", seller.getDouble("value")
                    + item.optInt("qty", 1) * Listings.toDouble(Listings.price(listing)));
        }
        JSONArray array = new JSONArray();
        for (JSONObject seller : sellers.values()) {
            array.put(seller.put("seller_items_value", String.format("%.2f", seller.getDouble("value"))));
            seller.remove("value");
        }
        return array;
    }

    private static JSONArray bookmarks(Store store, JSONObject user) {
        JSONArray array = new JSONArray();
        for (JSONObject mark : store.table("bookmarks").values()) {
            JSONObject listing = Listings.find(store, mark.optString("entity_id"));
            if (listing != null && user.optString("id").equals(mark.optString("userid"))) {
                JSONObject image = Listings.mainImage(listing);
                array.put(new JSONObject().put("entity_id", listing.optString("id")).put("entity_type", listing.optString("type"))
                        .put("title", Listings.name(listing)).put("area", Listings.field(listing, "area").isEmpty()
                                ? Listings.field(listing, "city") : Listings.field(listing, "area"))
                        .put("image", image == null ? new JSONObject()
                                : new JSONObject().put("image_medium", image.optString("image_medium"))));
            }
        }
        return array;
    }

    /** The ratings the caller received, as seller (own business or self) or as buyer. */
    private static JSONArray ratings(Store store, JSONObject user) {
        JSONArray array = new JSONArray();
        for (JSONObject rating : RatingApi.ratingsOfUser(store, user.optString("id"))) {
            JSONObject business = Listings.find(store, rating.optString("entity_id"));
            array.put(new JSONObject().put("RatingsReminderId", rating.optString("id"))
                    .put("RatersUserId", rating.optString("RatersUserId"))
                    .put("RatersUserName", Listings.Users.fullName(Listings.Users.byId(store, rating.optString("RatersUserId"))))
                    .put("RatingThumbsUp", rating.optString("RatingThumbsUp"))
                    .put("RatingComment", rating.optString("RatingComment")).put("name", RatingApi.ratedName(store, rating))
                    .put("ratingdate", Listings.toLong(rating.optString("RatingCompletedDate")))
                    .put("id", rating.optString("entity_id")).put("type", rating.optString("entity_type"))
                    .put("image", business != null ? Listings.mainImageUrl(business) : Listings.Users.avatar(user).optString("medium")));
        }
        return array;
    }

    /** Search in a My Home tab: name or description containing the words; Rank 2 for a name hit, else 1. */
    private static JSONObject searchMyListings(Request r) {
        JSONObject user = r.requireUser();
        String search = r.data().optString("search").trim().toLowerCase();
        List<JSONObject> rows = "mydelegatelistings".equals(r.data().optString("mode"))
                ? delegatedListings(r.store, user) : ownListings(r.store, user);
        JSONArray array = new JSONArray();
        for (JSONObject row : rows) {
            boolean inName = Listings.name(row).toLowerCase().contains(search);
            if (inName || Listings.field(row, "description").toLowerCase().contains(search)) {
                JSONObject item = Listings.myListing(r.store, row);
                array.put(item.put("Rank", inName ? "2" : "1").put("updatedate", String.valueOf(row.optLong("updatedate")))
                        .put("has_products", Listings.BUSINESS.equals(row.optString("type"))
                                && !Listings.children(r.store, row.optString("id"), Listings.PRODUCT).isEmpty() ? "1" : "0"));
            }
        }
        return new JSONObject().put("data", array);
    }

    /** v1 "my posts" (posts true) or "my profiles" lists. */
    private static JSONArray myList(Request r, boolean posts) {
        JSONArray array = new JSONArray();
        for (JSONObject row : ownListings(r.store, r.requireUser())) {
            if (Listings.type(row.optString("type")).post == posts) {
                array.put(Listings.myListing(r.store, row).put("updatedate", String.valueOf(row.optLong("updatedate"))));
            }
        }
        return array;
    }

    // ---------------------------------------------------------------------------------------- lifecycle

    /** The caller's own listing (or one they may edit) named by data.id. */
    private static JSONObject own(Request r, String id) {
        return Listings.requireEditable(r.store, id, r.requireUser());
    }

    private static JSONObject refresh(Request r) {
        JSONObject row = own(r, r.data().optString("id"));
        if (Listings.DRAFT.equals(row.optString("status")) || Listings.DEACTIVATED.equals(row.optString("status"))) {
            throw new ApiError("not_active", "Only a published listing can be refreshed.");
        }
        Listings.refresh(row);
        return refreshed(row);
    }

    private static JSONObject refreshed(JSONObject row) {
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("expires", Listings.expires(row)).put("updatedate", row.optLong("updatedate")));
    }

    /** "Boost all": refreshes every published listing of the My Home tab named by type. */
    private static JSONObject refreshAll(Request r) {
        JSONObject user = r.requireUser();
        List<JSONObject> rows = "mydelegatelistings".equals(r.json().optString("type"))
                ? delegatedListings(r.store, user) : ownListings(r.store, user);
        int count = 0;
        for (JSONObject row : rows) {
            String status = row.optString("status");
            if (Listings.ACTIVE.equals(status) || Listings.EXPIRED.equals(status)) {
                Listings.refresh(row);
                count++;
            }
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("message", count + " listings refreshed.").put("UserStatus", "1"));
    }

    /**
     * Activates or deactivates a listing (a product may also get a new price and quantity). Success is
     * answered at the top level with the minutes left; a failure adds result{status,code,reason}.
     */
    private static JSONObject activate(Request r) {
        JSONObject data = r.data();
        try {
            JSONObject row = own(r, data.optString("id"));
            String status = Listings.normalise(data.opt("status")).toString();
            if (!status.equals(Listings.ACTIVE) && !status.equals(Listings.DEACTIVATED)) {
                throw new ApiError("invalid_status", "This status can not be set.");
            }
            if (data.has("amount") && data.optString("amount").length() > 0) {
                row.getJSONObject("f").put("price", data.optString("amount"));
            }
            if (data.has("qty") && data.optString("qty").length() > 0) {
                row.getJSONObject("f").put("quantity", data.optString("qty"));
            }
            Listings.setStatus(row, status);
            return new JSONObject().put("status", "success").put("expires", Listings.expires(row));
        } catch (ApiError e) {
            return new JSONObject().put("status", "failed").put("result", e.toJson().getJSONObject("result"));
        }
    }

    /** New dates for an event or job (closing date): stored, and the listing active again. */
    private static JSONObject redate(Request r, String... keys) {
        JSONObject data = r.data();
        JSONObject row = own(r, data.optString("id"));
        for (String key : keys) {
            row.getJSONObject("f").put(key, Listings.normalise(data.opt(key)));
        }
        Listings.refresh(row);
        Listings.setStatus(row, Listings.ACTIVE);
        return refreshed(row);
    }

    /** After closing a listing: whether it was settled through the app; pause deactivates, delete removes. */
    private static JSONObject settled(Request r) {
        JSONObject data = r.data();
        JSONObject row = own(r, data.optString("entity_id"));
        row.getJSONObject("f").put("settled_using_workapp", Listings.normalise(data.opt("using_workapp")));
        if ("1".equals(Listings.normalise(data.opt("delete")))) {
            Listings.delete(r.store, row);
        } else if ("1".equals(Listings.normalise(data.opt("pause")))) {
            Listings.setStatus(row, Listings.DEACTIVATED);
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }

    // ---------------------------------------------------------------------------------------- activities

    /**
     * Records a visit of a listing ("activities"); its id is the ActivityTrackingId of the page, which the
     * enquiries made from it (/trackactivity rows in "activity_tracking") carry.
     */
    static String visit(Store store, JSONObject listing, String visitorId) {
        return store.insert("activities", new JSONObject().put("SourceItemId", listing.optString("id"))
                .put("SourceItemType", listing.optString("type")).put("VisitorUserId", visitorId)
                .put("RecModDate", Listings.now())).optString("id");
    }

    /** Records an enquiry made from a visit, as /trackactivity does. */
    static void track(Store store, String trackingId, String typeId, String reference, String visitorId) {
        store.insert("activity_tracking", new JSONObject().put("ActivityTrackingId", trackingId)
                .put("ActivityTypeId", typeId).put("ActivityTypeReference", reference).put("VisitorUserId", visitorId)
                .put("RecModDate", Listings.now()));
    }

    /**
     * The enquiries on a listing made between from and to (epoch seconds), newest first: those tracked from
     * its page visits, and the enquiry e-mails sent about it ("enquiries", counted as e-mail enquiries).
     */
    private static List<JSONObject> enquiryRows(Store store, String listingId, long from, long to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject tracked : store.table("activity_tracking").values()) {
            JSONObject visit = store.table("activities").get(tracked.optString("ActivityTrackingId"));
            long date = tracked.optLong("RecModDate");
            if (visit != null && listingId.equals(visit.optString("SourceItemId")) && date >= from && date <= to
                    && !tracked.optString("ActivityTypeId").isEmpty()) {
                String visitor = tracked.optString("VisitorUserId");
                list.add(new JSONObject().put("ActivityTrackingId", visit.optString("id"))
                        .put("VisitorUserId", visitor.isEmpty() ? visit.optString("VisitorUserId") : visitor)
                        .put("ActivityTypeId", tracked.optString("ActivityTypeId"))
                        .put("ActivityTypeReference", tracked.optString("ActivityTypeReference")).put("RecModDate", date));
            }
        }
        for (JSONObject email : store.table("enquiries").values()) {
            long date = email.optLong("date");
            if (listingId.equals(email.optString("listing_id")) && date >= from && date <= to) {
                list.add(new JSONObject().put("ActivityTrackingId", email.optString("id"))
                        .put("VisitorUserId", email.optString("userid")).put("name", email.optString("name"))
                        .put("ActivityTypeId", EMAIL).put("ActivityTypeReference", email.optString("email"))
                        .put("RecModDate", date));
            }
        }
        list.sort((a, b) -> Long.compare(b.optLong("RecModDate"), a.optLong("RecModDate")));
        return list;
    }

    /** Enquiries on a listing of one type (any when null) made between from and to. */
    static int activityCount(Store store, String listingId, String typeId, long from, long to) {
        int count = 0;
        for (JSONObject enquiry : enquiryRows(store, listingId, from, to)) {
            count += typeId == null || typeId.equals(enquiry.optString("ActivityTypeId")) ? 1 : 0;
        }
        return count;
    }

    /** The enquiries on a listing, newest first. */
    static JSONArray enquiries(Store store, String listingId, long from, long to) {
        JSONArray array = new JSONArray();
        for (JSONObject enquiry : enquiryRows(store, listingId, from, to)) {
            JSONObject visitor = Listings.Users.byId(store, enquiry.optString("VisitorUserId"));
            String country = Listings.Users.str(visitor, "country");
            String[] name = visitor == null ? (enquiry.optString("name") + " ").split(" ", 2)
                    : new String[]{visitor.optString("firstname"), visitor.optString("lastname")};
            int typeIndex = (int) Listings.toLong(enquiry.optString("ActivityTypeId"));
            array.put(new JSONObject().put("SourceItemId", listingId).put("ActivityTrackingId", enquiry.optString("ActivityTrackingId"))
                    .put("VisitorUserId", enquiry.optString("VisitorUserId")).put("visitorFirstName", name[0].trim())
                    .put("visitorLastName", name[1].trim())
                    .put("visitorCountryName", Listings.Ref.desc(store, "CountryXRef", "CountryIso3Code", country, "CountryName", country))
                    .put("ActivityTypeId", enquiry.optString("ActivityTypeId"))
                    .put("ActivityTypeDesc", typeIndex > 0 && typeIndex < ACTIVITY_DESC.length ? ACTIVITY_DESC[typeIndex] : "")
                    .put("ActivityTypeReference", enquiry.optString("ActivityTypeReference")).put("threadId", "")
                    .put("threadType", "").put("RecModDate", enquiry.optLong("RecModDate"))
                    .put("visitorImage", Listings.Users.avatar(visitor)));
        }
        return array;
    }

    // ---------------------------------------------------------------------------------------- insights

    private static JSONObject listingDetails(Store store, JSONObject row) {
        JSONObject owner = Listings.Users.byId(store, row.optString("userid"));
        JSONObject business = Listings.find(store, Listings.parentId(row));
        return new JSONObject().put("listing_id", row.optString("id")).put("listing_name", Listings.name(row))
                .put("listing_type", row.optString("type")).put("listing_status", row.optString("status"))
                .put("owner_name", Listings.Users.fullName(owner)).put("parent_business", business == null ? "" : Listings.name(business));
    }

    /** The counters of one listing for enquiries made between from and to. */
    private static JSONObject insights(Store store, JSONObject row, long from, long to) {
        String id = row.optString("id");
        long created = row.optLong("postdate");
        long days = Math.max(1, (Listings.now() - created) / 86400 + 1);
        int views = row.optInt("views");
        JSONArray enquiries = enquiries(store, id, from, to);
        return new JSONObject().put("views", String.valueOf(views))
                .put("visitors", String.valueOf(row.getJSONArray("visitors").length()))
                .put("active_time", String.valueOf(days)).put("views_per_months", views * 30.0 / days)
                .put("total_likes", String.valueOf(row.optInt("total_likes")))
                .put("total_bookmarks", String.valueOf(row.optInt("total_bookmarks")))
                .put("created", created).put("refreshed", row.optLong("refreshed", created))
                .put("websiteClicks", String.valueOf(activityCount(store, id, WEBSITE, from, to)))
                .put("calls", String.valueOf(activityCount(store, id, CALL, from, to)))
                .put("emails", String.valueOf(activityCount(store, id, EMAIL, from, to)))
                .put("chats", String.valueOf(activityCount(store, id, MESSAGE, from, to)))
                .put("shares", String.valueOf(activityCount(store, id, SHARE, from, to)))
                .put("total_enquiries", String.valueOf(enquiries.length()))
                .put("first_enquiry_date", enquiries.isEmpty() ? ""
                        : String.valueOf(enquiries.getJSONObject(enquiries.length() - 1).optLong("RecModDate")))
                .put("latest_enquiry_date", enquiries.isEmpty() ? "" : String.valueOf(enquiries.getJSONObject(0).optLong("RecModDate")));
    }

    /** Seconds from a date the client sends (seconds or milliseconds), dflt when none. */
    private static long seconds(String value, long dflt) {
        long date = Listings.toLong(value);
        return date <= 0 ? dflt : date > 100000000000L ? date / 1000 : date;
    }

    /** Insights of all the caller's listings, sorted as asked, with totals. */
    private static JSONObject homeStatistics(Request r) {
        JSONObject data = r.data();
        long from = seconds(data.optString("date_from"), 0);
        long to = seconds(data.optString("date_to"), Long.MAX_VALUE);
        if (to != Long.MAX_VALUE) {
            to += 86399;
        }
        List<JSONObject> items = new ArrayList<>();
        long calls = 0, chats = 0, emails = 0, views = 0, clicks = 0;
        for (JSONObject row : ownListings(r.store, r.requireUser())) {
            JSONObject insights = insights(r.store, row, from, to);
            items.add(new JSONObject().put("ListingDetails", listingDetails(r.store, row)).put("insights", insights));
            calls += Listings.toLong(insights.optString("calls"));
            chats += Listings.toLong(insights.optString("chats"));
            emails += Listings.toLong(insights.optString("emails"));
            views += Listings.toLong(insights.optString("views"));
            clicks += Listings.toLong(insights.optString("websiteClicks"));
        }
        String sort = data.optString("sort_by");
        items.sort((a, b) -> {
            JSONObject ia = a.getJSONObject("insights"), ib = b.getJSONObject("insights");
            if ("listing_title".equals(sort)) {
                return a.getJSONObject("ListingDetails").optString("listing_name")
                        .compareToIgnoreCase(b.getJSONObject("ListingDetails").optString("listing_name"));
            }
            if ("most_enquiries".equals(sort)) {
                return Long.compare(Listings.toLong(ib.optString("total_enquiries")), Listings.toLong(ia.optString("total_enquiries")));
            }
            return Long.compare(Listings.toLong(ib.optString("latest_enquiry_date")), Listings.toLong(ia.optString("latest_enquiry_date")));
        });
        return new JSONObject().put("data", new JSONArray(items)).put("summary", new JSONObject()
                .put("total_calls", String.valueOf(calls)).put("total_chats", String.valueOf(chats))
                .put("total_emails", String.valueOf(emails)).put("total_views", String.valueOf(views))
                .put("total_website_clicks", String.valueOf(clicks)));
    }

    /** Whether the rated user already rated the rater back for the same order. */
    private static boolean ratedBack(Store store, JSONObject rating) {
        for (JSONObject back : RatingApi.ratingsOfUser(store, rating.optString("RatersUserId"))) {
            if (rating.optString("order_id").equals(back.optString("order_id"))
                    && rating.optString("RatedUserId").equals(back.optString("RatersUserId"))) {
                return true;
            }
        }
        return false;
    }

    /** One listing's insights, enquiries or ratings (stat_type). */
    private static JSONObject listingStatistics(Request r) {
        JSONObject row = own(r, r.data().optString("id"));
        JSONObject out = new JSONObject().put("status", "success").put("ListingDetails", listingDetails(r.store, row));
        String statType = r.json().optString("stat_type", "insights");
        if ("enquiries".equals(statType)) {
            return out.put("enquiries", enquiries(r.store, row.optString("id"), 0, Long.MAX_VALUE));
        }
        if ("ratings".equals(statType)) {
            JSONArray ratings = new JSONArray();
            for (JSONObject rating : RatingApi.ratingsOf(r.store, row.optString("id"))) {
                JSONObject rater = Listings.Users.byId(r.store, rating.optString("RatersUserId"));
                ratings.put(new JSONObject().put("RatersUserId", rating.optString("RatersUserId"))
                        .put("RatingsReminderId", rating.optString("id")).put("RatersUserName", Listings.Users.fullName(rater))
                        .put("firstName", Listings.Users.str(rater, "firstname"))
                        .put("RatingThumbsUp", rating.optString("RatingThumbsUp")).put("RatingComment", rating.optString("RatingComment"))
                        .put("RatingCompletedDate", rating.optLong("RatingCompletedDate"))
                        .put("allow_rate_back", !ratedBack(r.store, rating)));
            }
            return out.put("viewrating", new JSONObject().put("ratings", ratings)
                    .put("total_ratings", String.valueOf(ratings.length()))
                    .put("average_rating", Listings.averageRating(r.store, row.optString("id"))));
        }
        JSONObject insights = insights(r.store, row, 0, Long.MAX_VALUE);
        JSONObject enquiries = new JSONObject();
        for (String key : new String[]{"calls", "emails", "chats", "shares"}) {
            enquiries.put(key, insights.remove(key));
        }
        return out.put("insights", insights.put("enquiries", enquiries));
    }
}
