package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Ratings after a purchase. Every order makes two rating reminders in the "ratings" table: the buyer rates the
 * seller (entity_id/entity_type = the seller: a business profile or a user) and the seller rates the buyer
 * (entity_id = the buyer's user id, entity_type "User"). A row is RatingsReminderId (its id), order_id,
 * RatersUserId, RatedUserId, entity_id, entity_type, item_ids (the listings of the order), RatingThumbsUp
 * ("1".."5" stars, "" until rated), RatingComment, RatingCompletedDate ("" until rated), ReminderDate and date.
 * Averages are taken over the stars of the completed ratings.
 */
final class RatingApi {

    static final String TABLE = "ratings";

    private RatingApi() {
    }

    static void register(Router router) {
        router.api("getratingreminder", RatingApi::getReminder);
        router.api("sendrating", RatingApi::sendRating);
        router.api("sendratingback", RatingApi::sendRatingBack);
        router.api("viewrating", RatingApi::viewRating);
    }

    /** The reminders of a new order: buyer rates seller, seller rates buyer. */
    static void remindersFor(Store store, JSONObject order) {
        JSONArray itemIds = new JSONArray();
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            itemIds.put(items.getJSONObject(i).getString("item_id"));
        }
        reminder(store, order.getString("id"), order.getString("buyer_id"), order.getString("seller_user_id"),
                order.getString("seller_id"), order.getString("seller_type"), itemIds);
        reminder(store, order.getString("id"), order.getString("seller_user_id"), order.getString("buyer_id"),
                order.getString("buyer_id"), "User", new JSONArray());
    }

    private static JSONObject reminder(Store store, String orderId, String raterId, String ratedUserId,
                                       String entityId, String entityType, JSONArray itemIds) {
        return store.insert(TABLE, new JSONObject().put("order_id", orderId).put("RatersUserId", raterId)
                .put("RatedUserId", ratedUserId).put("entity_id", entityId).put("entity_type", entityType)
                .put("item_ids", itemIds).put("RatingThumbsUp", "").put("RatingComment", "")
                .put("RatingCompletedDate", "").put("ReminderDate", 0L).put("date", Listings.now()));
    }

    /** The reminder of an order for one rater, or null. */
    static JSONObject reminderOf(Store store, String orderId, String raterId) {
        for (JSONObject row : store.table(TABLE).values()) {
            if (orderId.equals(row.optString("order_id")) && raterId.equals(row.optString("RatersUserId"))) {
                return row;
            }
        }
        return null;
    }

    static boolean isRated(JSONObject row) {
        return row.optString("RatingCompletedDate").length() > 0;
    }

    /** Completes a reminder with 1..5 stars and a comment; a reminder is rated once. */
    static void rate(JSONObject row, String thumbs, String comment) {
        if (isRated(row)) {
            throw new ApiError("already_rated", "This deal has already been rated.");
        }
        int stars;
        try {
            stars = Integer.parseInt(thumbs.trim());
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) {
            throw new ApiError("rating_required", "Please choose from one to five stars.");
        }
        row.put("RatingThumbsUp", String.valueOf(stars)).put("RatingComment", comment)
                .put("RatingCompletedDate", String.valueOf(Listings.now())).put("ReminderDate", 0L);
    }

    /** The completed ratings of a listing or seller: those rating it (entity_id) or an order of it (item_ids). */
    static List<JSONObject> ratingsOf(Store store, String entityId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : store.table(TABLE).values()) {
            if (isRated(row) && (entityId.equals(row.optString("entity_id"))
                    || row.getJSONArray("item_ids").toList().contains(entityId))) {
                list.add(row);
            }
        }
        return list;
    }

    /** The completed ratings a user received, as seller or as buyer. */
    static List<JSONObject> ratingsOfUser(Store store, String userId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : store.table(TABLE).values()) {
            if (isRated(row) && userId.equals(row.optString("RatedUserId"))) {
                list.add(row);
            }
        }
        return list;
    }

    /** The average of the stars, rounded, 0 when there are none. */
    static int average(List<JSONObject> ratings) {
        int sum = 0;
        for (JSONObject row : ratings) {
            sum += Integer.parseInt(row.getString("RatingThumbsUp"));
        }
        return ratings.isEmpty() ? 0 : Math.round((float) sum / ratings.size());
    }

    static int average(Store store, String entityId) {
        return average(ratingsOf(store, entityId));
    }

    /** The name of what a reminder rates: its business profile or its user. */
    static String ratedName(Store store, JSONObject row) {
        if (Listings.BUSINESS.equals(row.optString("entity_type"))) {
            JSONObject business = Listings.find(store, row.optString("entity_id"));
            if (business != null) {
                return Listings.name(business);
            }
        }
        return Listings.Users.fullName(Listings.Users.byId(store, row.optString("RatedUserId")));
    }

    private static JSONObject ownReminder(Request request, String id) {
        JSONObject user = request.requireUser();
        JSONObject row = request.store.table(TABLE).get(id);
        if (row == null || !user.getString("id").equals(row.optString("RatersUserId"))) {
            throw new ApiError("not_found", "There is no such rating reminder for you.");
        }
        return row;
    }

    /** {id}: the reminder as the rating screen shows it (rater as buyer_name, rated as seller_name). */
    private static JSONObject getReminder(Request request) {
        JSONObject row = ownReminder(request, request.data().optString("id"));
        return new JSONObject().put("ratingreminder", new JSONObject()
                .put("buyer_name", Listings.Users.fullName(request.user))
                .put("seller_name", ratedName(request.store, row))
                .put("is_rated", isRated(row) ? "1" : "0")
                .put("RatingThumbsUp", row.optString("RatingThumbsUp"))
                .put("RatingComment", row.optString("RatingComment"))
                .put("ReminderDate", row.optLong("ReminderDate")));
    }

    /**
     * {id|RatingsReminderId, ratingthumbs, ratingcomment, remindmedate}: a remind-me date (> 0) only moves the
     * reminder; otherwise the stars and comment complete it.
     */
    private static JSONObject sendRating(Request request) {
        JSONObject data = request.data();
        JSONObject row = ownReminder(request, data.optString("id", data.optString("RatingsReminderId")));
        long remindAt = data.optLong("remindmedate", 0);
        if (remindAt > 0) {
            if (isRated(row)) {
                throw new ApiError("already_rated", "This deal has already been rated.");
            }
            row.put("ReminderDate", remindAt);
        } else {
            rate(row, data.optString("ratingthumbs"), data.optString("ratingcomment"));
        }
        return new JSONObject().put("result", "success");
    }

    /**
     * {RatingsReminderId, ratingthumbs, ratingcomment}: the rated user of that rating rates its rater back, through
     * their own reminder of the same order, or a new rating when there is none.
     */
    private static JSONObject sendRatingBack(Request request) {
        JSONObject user = request.requireUser();
        JSONObject data = request.data();
        JSONObject rating = request.store.table(TABLE).get(data.optString("RatingsReminderId"));
        if (rating == null || !user.getString("id").equals(rating.optString("RatedUserId"))) {
            throw new ApiError("not_found", "There is no such rating of you.");
        }
        String raterId = rating.getString("RatersUserId");
        JSONObject back = null;
        for (JSONObject row : request.store.table(TABLE).values()) {
            if (rating.getString("order_id").equals(row.optString("order_id"))
                    && user.getString("id").equals(row.optString("RatersUserId"))
                    && raterId.equals(row.optString("RatedUserId"))) {
                back = row;
            }
        }
        if (back == null) {
            back = reminder(request.store, rating.getString("order_id"), user.getString("id"), raterId, raterId,
                    "User", new JSONArray());
        }
        rate(back, data.optString("ratingthumbs"), data.optString("ratingcomment"));
        return new JSONObject().put("result", "success");
    }

    /** {id, sourceitemtype}: the ratings of a listing, business or user (v1 screen). */
    private static JSONObject viewRating(Request request) {
        JSONObject data = request.data();
        String id = data.optString("id");
        String type = data.optString("sourceitemtype");
        String name;
        long since;
        List<JSONObject> ratings;
        JSONObject listing = Listings.find(request.store, id);
        if (listing != null && !type.equals("User") && !type.equals("UserProfile")) {
            name = Listings.name(listing);
            since = listing.optLong("postdate");
            ratings = ratingsOf(request.store, id);
        } else {
            JSONObject user = Listings.Users.byId(request.store, id);
            if (user == null) {
                return new JSONObject().put("code", "not_found").put("Error", "There is nothing to show ratings of.");
            }
            name = Listings.Users.fullName(user);
            since = user.optLong("created");
            ratings = ratingsOfUser(request.store, id);
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : ratings) {
            list.put(new JSONObject().put("RatersUserId", row.getString("RatersUserId"))
                    .put("RatersUserName", Listings.Users.fullName(Listings.Users.byId(request.store, row.getString("RatersUserId"))))
                    .put("RatingThumbsUp", row.getString("RatingThumbsUp")).put("RatingComment", row.getString("RatingComment"))
                    .put("RatingCompletedDate", Long.parseLong(row.getString("RatingCompletedDate"))));
        }
        return new JSONObject().put("viewrating", new JSONObject().put("average_rating", average(ratings))
                .put("total_ratings", ratings.size())
                .put("sourcedetails", new JSONObject().put("SourceItemName", name).put("MemberSince", since))
                .put("ratings", list));
    }
}
