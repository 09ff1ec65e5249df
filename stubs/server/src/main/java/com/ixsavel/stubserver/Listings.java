package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The listings store shared by the listing, My Home, business and search endpoints: every listing of every
 * type in one table ("listings"), a row per listing holding the fields its create and update calls sent
 * ("f"), its media ("media": images, videos, logo, documents, resume), status, dates, expiry and counters.
 * The projections the client parses are built here: the listing detail of the view and read-for-edit calls,
 * the My Home item, the search item and the image blocks. Field spellings differ per listing type (name /
 * post_title / PostTitle ...); the alias table maps them so that every spelling a reader asks for is present.
 * A view call counts the visit on the listing row (views, visitors) and records it ({@link HomeApi#visit});
 * likes and bookmarks go through the methods at the end, which keep their counters on the listing rows.
 */
final class Listings {

    static final String TABLE = "listings";
    static final String BUSINESS = "BusinessProfile", COMMUNITY = "CommunityProfile", WORKER = "WorkerProfile",
            MACHINE = "MachineProfile", EVENT = "EventPost", JOB = "JobPost", SALE = "SalePost", RENT = "RentPost",
            TASK = "TaskPost", AUTO = "AutoPost", RV = "RVPost", REAL_ESTATE = "RealEstatePost", WANTED = "WantedPost",
            PRODUCT = "Product", PROMOTION = "Promotion";
    /** Days a listing stays active after it is created, activated or refreshed. */
    static final long LIFETIME_DAYS = 30;
    static final String ACTIVE = "1", DEACTIVATED = "0", EXPIRED = "2", DRAFT = "3", UNDER_REVIEW = "5";

    /** One listing type: the id key its details carry, the key its view answers under, its wording. */
    static final class Type {
        final String name, idKey, viewKey, label;
        final boolean post;

        Type(String name, String idKey, String viewKey, String label, boolean post) {
            this.name = name;
            this.idKey = idKey;
            this.viewKey = viewKey;
            this.label = label;
            this.post = post;
        }
    }

    static final Map<String, Type> TYPES = new LinkedHashMap<>();

    static {
        for (Type t : new Type[]{
                new Type(BUSINESS, "id", "businessprofile", "business profile", false),
                new Type(COMMUNITY, "id", "communityprofile", "community profile", false),
                new Type(WORKER, "id", "workerprofile", "worker profile", false),
                new Type(MACHINE, "id", "machineprofile", "machinery profile", false),
                new Type(EVENT, "post_event_detail_id", "eventpostdetail", "event", true),
                new Type(JOB, "post_job_detail_id", "jobpostdetail", "job", true),
                new Type(SALE, "post_sale_item_id", "salepostdetail", "classified", true),
                new Type(RENT, "post_rent_item_id", "rentpostdetail", "rental item", true),
                new Type(TASK, "TaskPostId", "taskpost", "task", true),
                new Type(AUTO, "AutoPostId", "autopost", "auto", true),
                new Type(RV, "AutoPostId", "autopost", "RV", true),
                new Type(REAL_ESTATE, "RealEstatePostId", "realesatepost", "property", true),
                new Type(WANTED, "post_sale_item_id", "wantedpost", "wanted post", true),
                new Type(PRODUCT, "id", "shopitemdetails", "product", false),
                new Type(PROMOTION, "id", "data", "promotion", false)}) {
            TYPES.put(t.name, t);
        }
    }

    /** Spellings of one field across the listing types; a detail carries every spelling of a field it holds. */
    private static final String[][] ALIASES = {
            {"name", "post_title", "PostTitle"}, {"description", "post_description", "PostDesc", "text"},
            {"address", "PostAddress"}, {"street_address", "PostStreetAddress"},
            {"show_street_address", "ShowStreetinSearchInd"}, {"latitude", "PostLatitude"},
            {"longitude", "PostLongitude"}, {"area", "PostArea"}, {"city", "PostCity"}, {"state", "PostState"},
            {"country", "PostCountry"}, {"postcode", "postal_code", "PostPostcode"},
            {"ProfileLanguage", "PostLanguage", "RecLanguageId"},
            {"ProfileVisibilityTypeId", "PostVisibilityTypeId"}, {"ProfileVisibilityItemId", "PostVisibilityItemId"},
            {"phone", "PostPhoneNo", "post_phone"}, {"email", "PostEmail", "post_email"},
            {"website", "ListingWebsite", "post_website"}, {"BusinessProfileId", "businessprofileid", "businessid"},
            {"price", "PostPriceAmt"}, {"PostCurrencyCountryId", "currency"}};

    /**
     * Keys that readers take with getString; a detail sends "" for those that no call has filled, and "0" for the flag
     * paypalenable.
     */
    private static final List<String> DETAIL_KEYS = Arrays.asList((
            "ActivityTrackingId address area AuctionStreetAddress AutoNewUsedInd AutoPostTypeInd AutoSalePriceTypeId "
            + "AutoTypeId AutoYear BuildingSizeQty BuildingSizeUnitTypeId business_name businessid BusinessNumber "
            + "BusinessProfileId businessprofileid BusinessProfileName businessprofilename BusinessProfilePhoneNo "
            + "BusinessTypeId city ClassifiedsPostTypeId community_org_type community_type country countryname "
            + "CountryWideDeliveryChargeAmt currency CurrencyCode CurrencySymbol delivery_instructions "
            + "DeliveryChargeOptionInd DeliveryChargeTypeId description email event_end_date event_start_date "
            + "event_ticket_available_name event_ticket_website expiredate fax free_item group_id indclassid "
            + "InternationalDeliveryChargeAmt JobAdderClientId JobPayAmt JobPayMaxAmt LandsizeQty LandsizeUnitTypeId "
            + "latitude ListingWebsite longitude machine_category machine_category_name machine_subcategory "
            + "machine_subcategory_name MaxTravelDistance MessageThreadId name orgtype PaymentGatewayId "
            + "PaymentIntervalTypeId PaypalCurrencyCountryId paypalemail paypalenable PaypalSupportedInd "
            + "PetsAllowedInd phone post_description post_email post_option_id post_phone post_title post_type "
            + "post_type_name post_website PostAddress PostArea PostCity postcode PostCountry PostCountryName "
            + "PostCurrencyCountryId PostDesc PostEmail PostEnquiriesToInd PostLatitude PostLongitude PostPhoneNo "
            + "PostPostcode PostPriceAmt PostPriceMaxAmt PostState PostStreetAddress PostTitle PostVisibilityItemId "
            + "PostVisibilityTypeId price price_per PrimaryContactUserId ProfileLanguage ProfileVisibilityItemId "
            + "ProfileVisibilityTypeId PropertySaleOptionId PropertySaleTypeId PropertyTypeId quantity "
            + "RealEstatePostTypeInd RecLanguageId RegistrationRef RentalBondAmt SellThroughWorkAppInd shipping "
            + "show_street_address ShowStreetinSearchInd sold state statename street_address TaskBudgetAmt "
            + "TaskBudgetRateTypeId TaskBudgetRateTypeName TaskCategoryId TaskCategoryName TaxRatePerc "
            + "TeamMemberCountry TeamMemberDialingCode TeamMemberEmail TeamMemberName TeamMemberPhoneNo "
            + "TeamMemberUserId text UserPaymentGatewayId UserPaymentGatewayNickName visibletocontactname "
            + "visibletogroupname website").split(" "));
    /** Counts read with getInt and dates read with getLong: sent as numbers, 0 when unset. */
    private static final List<String> INT_KEYS = Arrays.asList("BedRoomCount", "BathRoomCount", "GarageCount",
            "SwimmingPoolCount");
    private static final List<String> LONG_KEYS = Arrays.asList("StartDate", "EndDate", "closing_date",
            "TaskStartDate", "TaskEndDate");
    /** Request keys that are not listing fields: ids, status, media and the media flag. */
    private static final Set<String> NOT_FIELDS = new HashSet<>(Arrays.asList("id", "post_event_detail_id",
            "post_job_detail_id", "post_sale_item_id", "post_rent_item_id", "status", "PostStatusInd", "images",
            "workerimage", "resume", "isMediaChanged", "post_option", "digitalShopElem"));

    private Listings() {
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static Type type(String name) {
        Type type = TYPES.get(name);
        if (type == null) {
            throw new ApiError("invalid_type", "Unknown listing type: " + name);
        }
        return type;
    }

    // ---------------------------------------------------------------------------------------- rows

    static JSONObject find(Store store, String id) {
        return id == null ? null : store.table(TABLE).get(id);
    }

    /** The listing with this id, or the business error a view answers with ({"Error","code"} when asked). */
    static JSONObject require(Store store, String id) {
        JSONObject row = find(store, id);
        if (row == null) {
            throw new ApiError("not_found", "This listing no longer exists.");
        }
        expireIfDue(row);
        return row;
    }

    /**
     * The listing with this id that the user may change: its owner, its contact person or enquiry delegate, or
     * a team member of its business.
     */
    static JSONObject requireEditable(Store store, String id, JSONObject user) {
        JSONObject row = require(store, id);
        if (!canEdit(store, row, user)) {
            throw new ApiError("not_owner", "You can not change this listing.");
        }
        return row;
    }

    static boolean canEdit(Store store, JSONObject row, JSONObject user) {
        if (user == null) {
            return false;
        }
        String userId = user.optString("id");
        JSONObject delegate = row.optJSONObject("DelegatedTeamMember");
        if (userId.equals(row.optString("userid")) || userId.equals(row.getJSONObject("f").optString("TeamMemberUserId"))
                || (delegate != null && userId.equals(delegate.optString("TeamMemberUserId")))) {
            return true;
        }
        String profileId = isProfileWithTeam(row) ? row.optString("id") : parentId(row);
        return profileId.length() > 0 && BusinessApi.isMember(store, profileId, userId);
    }

    private static boolean isProfileWithTeam(JSONObject row) {
        return BUSINESS.equals(row.optString("type")) || COMMUNITY.equals(row.optString("type"));
    }

    /**
     * Creates a listing of the type from a create call's fields and media, owned by the user. The status is
     * the one sent (active when none), the expiry LIFETIME_DAYS ahead.
     */
    static JSONObject create(Store store, String typeName, JSONObject user, JSONObject data, JSONArray media) {
        JSONObject row = new JSONObject();
        long now = now();
        row.put("type", type(typeName).name).put("userid", user.optString("id"))
                .put("status", ACTIVE).put("postdate", now).put("updatedate", now).put("refreshed", now)
                .put("expires_at", now + LIFETIME_DAYS * 86400).put("f", new JSONObject())
                .put("media", new JSONArray()).put("views", 0).put("visitors", new JSONArray())
                .put("total_likes", 0).put("total_bookmarks", 0);
        store.insert(TABLE, row);
        row.put("encrypted_id", RefDataApi.encodeId(row.optString("id")));
        update(store, row, data, media);
        return row;
    }

    /**
     * Applies an update call's fields to a listing: every field sent replaces the stored one, the status when
     * one is sent, and the media when the call sends media and did not mark them unchanged (isMediaChanged).
     */
    static void update(Store store, JSONObject row, JSONObject data, JSONArray media) {
        JSONObject f = row.getJSONObject("f");
        for (String rawKey : data.keySet()) {
            String key = rawKey.trim();
            if (NOT_FIELDS.contains(key) || (BUSINESS.equals(row.optString("type")) && key.equals("BusinessProfileId"))) {
                continue;
            }
            Object value = normalise(data.get(rawKey));
            // a delivery charge is an amount column: no charge given is stored as 0
            f.put(key, key.endsWith("DeliveryChargeAmt") && "".equals(value) ? "0" : value);
        }
        // a classified posted without an item address is in its seller's country
        if (SALE.equals(row.optString("type")) && f.optString("country").isEmpty()) {
            f.put("country", Users.str(Users.byId(store, row.optString("userid")), "country"));
        }
        String status = data.optString("status", data.optString("PostStatusInd", ""));
        if (status.length() > 0) {
            setStatus(row, status);
        }
        if (media != null && !"0".equals(normalise(data.opt("isMediaChanged")))) {
            replaceMedia(store, row, media);
        }
        row.put("updatedate", now());
    }

    /** Booleans become "1"/"0" and numbers strings, as readers compare them; arrays and objects stay. */
    static Object normalise(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof JSONArray || value instanceof JSONObject) {
            return value;
        }
        return value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
    }

    static void setStatus(JSONObject row, String status) {
        // no one reviews listings here: a listing sent for review passes at once
        if (UNDER_REVIEW.equals(status)) {
            status = ACTIVE;
        }
        if (ACTIVE.equals(status) && !ACTIVE.equals(row.optString("status"))
                && row.optLong("expires_at") < now()) {
            row.put("expires_at", now() + LIFETIME_DAYS * 86400);
        }
        row.put("status", status);
    }

    /** Bumps a listing: fresh update date, expiry LIFETIME_DAYS ahead, active again when it had expired. */
    static void refresh(JSONObject row) {
        long now = now();
        row.put("updatedate", now).put("refreshed", now).put("expires_at", now + LIFETIME_DAYS * 86400);
        if (EXPIRED.equals(row.optString("status"))) {
            row.put("status", ACTIVE);
        }
    }

    static void expireIfDue(JSONObject row) {
        if (ACTIVE.equals(row.optString("status")) && row.optLong("expires_at") < now()) {
            row.put("status", EXPIRED);
        }
    }

    /** Minutes left before the listing expires, as every reader of "expires" counts them. */
    static int expires(JSONObject row) {
        long left = row.optLong("expires_at") - now();
        return left <= 0 ? 0 : (int) ((left + 59) / 60);
    }

    static void delete(Store store, JSONObject row) {
        store.table(TABLE).remove(row.optString("id"));
        BusinessApi.forget(store, row.optString("id"));
    }

    static String field(JSONObject row, String key) {
        JSONObject f = row.getJSONObject("f");
        for (String[] group : ALIASES) {
            if (Arrays.asList(group).contains(key)) {
                for (String alias : group) {
                    String value = f.optString(alias);
                    if (value.length() > 0) {
                        return value;
                    }
                }
                return "";
            }
        }
        return f.optString(key);
    }

    static String name(JSONObject row) {
        return field(row, "name");
    }

    /** The business a post, product or promotion belongs to, "" when none. */
    static String parentId(JSONObject row) {
        return BUSINESS.equals(row.optString("type")) ? "" : field(row, "BusinessProfileId");
    }

    /** All listings, newest update first, that the filter accepts. */
    static List<JSONObject> select(Store store, java.util.function.Predicate<JSONObject> filter) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : store.table(TABLE).values()) {
            expireIfDue(row);
            if (filter.test(row)) {
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Long.compare(b.optLong("updatedate"), a.optLong("updatedate")));
        return rows;
    }

    // ---------------------------------------------------------------------------------------- media

    /**
     * The media a create or update call sends: images[] inside data or at the top level (the
     * addpost family), workerimage[], the job documents in resume[] and the worker resume{}; null when the
     * call sends none.
     */
    static JSONArray mediaIn(JSONObject body, JSONObject data) {
        JSONArray images = data.optJSONArray("images");
        if (images == null) {
            images = data.optJSONArray("workerimage");
        }
        if (images == null) {
            images = body.optJSONArray("images");
        }
        Object resume = data.opt("resume");
        if (images == null && resume == null) {
            return null;
        }
        JSONArray media = new JSONArray();
        for (int i = 0; images != null && i < images.length(); i++) {
            media.put(images.getJSONObject(i));
        }
        if (resume instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) resume).length(); i++) {
                media.put(((JSONArray) resume).getJSONObject(i).put("type", "file"));
            }
        } else if (resume instanceof JSONObject) {
            media.put(((JSONObject) resume).put("type", "resume"));
        }
        return media;
    }

    /**
     * Replaces the listing's media by those sent: images and videos always (an empty list removes them), and
     * the logo, documents or resume when the call sends that kind (a business's media call always sends its
     * logo, so there the logo is replaced too). Entries without a URL are left out.
     */
    static void replaceMedia(Store store, JSONObject row, JSONArray incoming) {
        Set<String> kinds = new HashSet<>(Arrays.asList("image", "video"));
        if (BUSINESS.equals(row.optString("type"))) {
            kinds.add("logo");
        }
        for (int i = 0; i < incoming.length(); i++) {
            kinds.add(incoming.getJSONObject(i).optString("type", "image"));
        }
        JSONArray kept = new JSONArray();
        JSONArray old = row.getJSONArray("media");
        for (int i = 0; i < old.length(); i++) {
            if (!kinds.contains(old.getJSONObject(i).optString("type"))) {
                kept.put(old.getJSONObject(i));
            }
        }
        for (int i = 0; i < incoming.length(); i++) {
            JSONObject in = incoming.getJSONObject(i);
            String url = in.optString("url");
            if (url.length() == 0) {
                continue;
            }
            kept.put(new JSONObject().put("id", store.nextId()).put("url", url).put("title", in.optString("title"))
                    .put("type", in.optString("type", "image")).put("order", in.optInt("order", i + 1))
                    .put("MediaDuration", in.optString("MediaDuration")));
        }
        row.put("media", kept);
    }

    static List<JSONObject> media(JSONObject row, String... kinds) {
        List<String> wanted = Arrays.asList(kinds);
        List<JSONObject> list = new ArrayList<>();
        JSONArray media = row.getJSONArray("media");
        for (int i = 0; i < media.length(); i++) {
            if (wanted.contains(media.getJSONObject(i).optString("type"))) {
                list.add(media.getJSONObject(i));
            }
        }
        list.sort((a, b) -> Integer.compare(a.optInt("order"), b.optInt("order")));
        return list;
    }

    /**
     * The image block of one medium: the four sizes of an image, the Vimeo thumbnails and link of a
     * video, the file itself for a document. image_type is the numeric media type the client tests: "1"
     * logo, "2" image, "3" document, "15" video.
     */
    static JSONObject imageBlock(JSONObject m) {
        String kind = m.optString("type");
        JSONObject block = new JSONObject().put("id", m.optString("id")).put("title", m.optString("title"))
                .put("order", m.optInt("order"));
        String url = m.optString("url");
        if ("video".equals(kind)) {
            block.put("image_type", "15").put("videoUrl", url).put("MediaDuration", m.optString("MediaDuration"))
                    .put("image_thumb", VideoApi.thumbnailUrl(url, 100)).put("image_medium", VideoApi.thumbnailUrl(url, 400))
                    .put("image_full", VideoApi.thumbnailUrl(url, 1200)).put("coverimage", VideoApi.thumbnailUrl(url, 400));
        } else if ("file".equals(kind) || "resume".equals(kind)) {
            block.put("image_type", "3").put("image_thumb", url).put("image_medium", url).put("image_full", url)
                    .put("coverimage", url);
        } else {
            JSONObject sizes = MediaUrls.sizes(url);
            block.put("image_type", "logo".equals(kind) ? "1" : "2").put("image_thumb", sizes.optString("small"))
                    .put("image_medium", sizes.optString("medium")).put("image_full", sizes.optString("large"))
                    .put("coverimage", sizes.optString("coverimage"));
        }
        return block;
    }

    /** The image blocks a detail lists: every medium but the resume, and for a business also not its logo. */
    static JSONArray imageBlocks(JSONObject row) {
        JSONArray blocks = new JSONArray();
        List<JSONObject> list = BUSINESS.equals(row.optString("type")) ? media(row, "image", "video")
                : media(row, "logo", "image", "video", "file");
        for (JSONObject m : list) {
            blocks.put(imageBlock(m));
        }
        return blocks;
    }

    /** The logo as {small,medium,large} and {image_thumb,image_medium,image_full,coverimage}, "" when none. */
    static Object logo(JSONObject row) {
        List<JSONObject> logos = media(row, "logo");
        if (logos.isEmpty()) {
            return "";
        }
        JSONObject block = imageBlock(logos.get(0));
        return block.put("small", block.optString("image_thumb")).put("medium", block.optString("image_medium"))
                .put("large", block.optString("image_full"));
    }

    /** The picture a list row shows: the cover of the first image or video, else the logo, else "". */
    static JSONObject mainImage(JSONObject row) {
        List<JSONObject> list = media(row, "image", "video");
        if (list.isEmpty()) {
            list = media(row, "logo");
        }
        return list.isEmpty() ? null : imageBlock(list.get(0));
    }

    static String mainImageUrl(JSONObject row) {
        JSONObject image = mainImage(row);
        return image == null ? "" : image.optString("coverimage");
    }

    // ---------------------------------------------------------------------------------------- projections

    /**
     * The listing detail of the view and read-for-edit calls: every field stored under every spelling,
     * the ids, status, dates, owner, business, contact person, counters of the viewer, share links, media and
     * the type's own lists. activityTrackingId is the visit a view call recorded ("" for a read).
     */
    static JSONObject detail(Store store, JSONObject row, JSONObject viewer, String activityTrackingId) {
        Type type = type(row.optString("type"));
        String id = row.optString("id");
        JSONObject f = row.getJSONObject("f");
        JSONObject d = new JSONObject();
        for (String key : f.keySet()) {
            d.put(key, f.get(key));
        }
        for (String[] group : ALIASES) {
            String value = field(row, group[0]);
            if (value.length() > 0) {
                for (String alias : group) {
                    d.put(alias, value);
                }
            }
        }
        String status = row.optString("status");
        long postdate = row.optLong("postdate"), updatedate = row.optLong("updatedate");
        JSONObject owner = Users.byId(store, row.optString("userid"));
        String ownerId = row.optString("userid");
        d.put("id", id).put(type.idKey, id).put("encrypted_id", row.optString("encrypted_id"))
                .put("status", status).put("PostStatusInd", status).put("expires", String.valueOf(expires(row)))
                .put("postdate", postdate).put("post_date", postdate).put("updatedate", updatedate)
                .put("update_date", updatedate).put("userid", ownerId).put("PostedByUserId", ownerId)
                .put("OwnerUserId", ownerId).put("posted_by", ownerId).put("post_option_id", type.name)
                .put("firstname", Users.str(owner, "firstname")).put("lastname", Users.str(owner, "lastname"))
                .put("username", Users.str(owner, "email")).put("user_mobilenumber", Users.str(owner, "mobilenumber"))
                .put("owner", viewer != null && viewer.optString("id").equals(ownerId) ? "1" : "0")
                .put("editing_allowed", canEdit(store, row, viewer) ? "1" : "0")
                .put("is_contact", Users.isContact(store, viewer, ownerId) ? "1" : "0")
                .put("is_blocked", Users.isBlocked(store, viewer, ownerId) ? "1" : "0")
                .put("in_groups", "0").put("ActivityTrackingId", activityTrackingId)
                .put("MessageThreadId", "").put("share_url", shareUrl(row)).put("share_url_bitly", shortUrl(row))
                .put("is_liked", isLiked(store, viewer, id) ? 1 : 0).put("is_bookmarked", isBookmarked(store, viewer, id) ? 1 : 0)
                .put("total_likes", row.optInt("total_likes")).put("average_rating", averageRating(store, id))
                .put("isSameCountry", viewer != null && SearchApi.sameCountry(store, Users.str(viewer, "country"), field(row, "country")) ? 1 : 0);
        String countryName = Ref.desc(store, "CountryXRef", "CountryIso3Code", field(row, "country"), "CountryName",
                field(row, "country"));
        d.put("countryname", countryName).put("PostCountryName", countryName).put("statename", field(row, "state"));
        JSONObject currencyRow = currency(store, row);
        d.put("CurrencyCode", Users.str(currencyRow, "CurrencyCode")).put("CurrencySymbol", Users.str(currencyRow, "CurrencySymbol"))
                .put("PaypalSupportedInd", Users.str(currencyRow, "PaypalSupportedInd"));
        JSONObject business = find(store, parentId(row));
        String businessName = business == null ? "" : name(business);
        d.put("BusinessProfileName", businessName).put("businessprofilename", businessName).put("business_name", businessName)
                .put("BusinessProfilePhoneNo", business == null ? "" : field(business, "phone"));
        // an auto, RV or property listing of no business is a private one, business id "0" to its screens
        if (business == null && Arrays.asList(AUTO, RV, REAL_ESTATE).contains(type.name)) {
            d.put("BusinessProfileId", "0").put("businessprofileid", "0").put("businessid", "0");
        }
        JSONObject contact = Users.byId(store, f.optString("TeamMemberUserId"));
        if (contact != null && f.optString("TeamMemberName").length() == 0) {
            d.put("TeamMemberName", Users.fullName(contact));
        }
        JSONObject delegate = row.optJSONObject("DelegatedTeamMember");
        if (delegate != null) {
            d.put("PrimaryContactUserId", delegate.optString("TeamMemberUserId"));
        }
        JSONObject visibleTo = Users.byId(store, field(row, "ProfileVisibilityItemId"));
        d.put("visibletocontactname", visibleTo == null ? "" : Users.fullName(visibleTo));
        d.put("images", imageBlocks(row)).put("TeamMemberArray", teamMemberArray(store, row, viewer));
        for (String key : INT_KEYS) {
            d.put(key, toLong(f.optString(key)));
        }
        for (String key : LONG_KEYS) {
            d.put(key, toLong(f.optString(key)));
        }
        typeDetail(store, row, type, d, viewer);
        for (String key : DETAIL_KEYS) {
            if (!d.has(key)) {
                d.put(key, key.equals("paypalenable") ? "0" : "");
            }
        }
        return d;
    }

    /** The fields only one listing type has. */
    private static void typeDetail(Store store, JSONObject row, Type type, JSONObject d, JSONObject viewer) {
        JSONObject f = row.getJSONObject("f");
        String id = row.optString("id");
        switch (type.name) {
            case BUSINESS:
                d.put("logo", logo(row)).put("shop", "1".equals(f.optString("shop")) ? 1 : 0)
                        .put("ShowStreetinSearchInd", field(row, "show_street_address"));
                int listings = 0;
                for (String[] has : new String[][]{{"has_products", PRODUCT}, {"has_promotions", PROMOTION},
                        {"has_jobs", JOB}, {"has_autos", AUTO}, {"has_rv", RV}, {"has_realestates", REAL_ESTATE},
                        {"has_classifieds", SALE}, {"has_events", EVENT}, {"has_tasks", TASK}}) {
                    int count = children(store, id, has[1]).size();
                    listings += count;
                    d.put(has[0], count > 0 ? 1 : 0);
                }
                d.put("has_listings", listings > 0 ? 1 : 0);
                JSONArray products = new JSONArray(), promotions = new JSONArray();
                for (JSONObject product : children(store, id, PRODUCT)) {
                    products.put(productItem(store, product, viewer));
                }
                for (JSONObject promotion : children(store, id, PROMOTION)) {
                    promotions.put(promotionItem(promotion));
                }
                d.put("products", products).put("promotions", promotions);
                JSONObject shop = f.optJSONObject("digitalShopElem");
                if (shop != null) {
                    for (String key : shop.keySet()) {
                        if (!d.has(key) || d.optString(key).length() == 0) {
                            d.put(key, shop.get(key));
                        }
                    }
                    JSONObject gateway = Users.paymentGateway(store, shop.optString("UserPaymentGatewayId"));
                    d.put("paypalemail", Users.str(gateway, "paypalemail"))
                            .put("PaypalCurrencyCountryId", Users.str(gateway, "PaypalCurrencyCountryId"))
                            .put("PaymentGatewayId", Users.str(gateway, "PaymentGatewayId"));
                }
                break;
            case COMMUNITY:
                String communityType = Ref.desc(store, "CommunityTypeXRef", "CommunityTypeId", f.optString("orgtype"),
                        "CommunityTypeDesc", "");
                d.put("community_type", communityType).put("community_org_type", communityType)
                        .put("CommunityTypeDesc", communityType);
                break;
            case WORKER:
                d.put("workerimage", d.get("images")).put("skills", f.optJSONArray("skills") == null ? new JSONArray() : f.getJSONArray("skills"));
                JSONArray categories = new JSONArray();
                JSONArray sent = f.optJSONArray("TaskCategory");
                for (int i = 0; sent != null && i < sent.length(); i++) {
                    String categoryId = sent.getJSONObject(i).optString("TaskCategoryID");
                    categories.put(new JSONObject().put("TaskCategoryId", categoryId).put("TaskCategoryDesc",
                            Ref.desc(store, "TaskCategoryXRef", "TaskCategoryId", categoryId, "TaskCategoryDesc", "")));
                }
                d.put("taskcategories", categories);
                List<JSONObject> resume = media(row, "resume");
                d.put("resume", resume.isEmpty() ? new JSONObject().put("id", "").put("title", "").put("image_full", "")
                        .put("image_thumb", "") : new JSONObject().put("id", resume.get(0).optString("id"))
                        .put("title", resume.get(0).optString("title")).put("image_full", resume.get(0).optString("url"))
                        .put("image_thumb", resume.get(0).optString("url")));
                break;
            case MACHINE:
                d.put("machine_category_name", Ref.desc(store, "MachineryCategoryXRef", "MachineryCategoryId",
                        f.optString("machine_category"), "MachineryCategoryDesc", ""))
                        .put("machine_subcategory_name", Ref.desc(store, "MachinerySubCategoryXRef", "MachinerySubCategoryId",
                                f.optString("machine_subcategory"), "MachinerySubCategoryDesc", ""));
                break;
            case EVENT:
                d.put("post_type_name", Ref.desc(store, "EventTypeXRef", "SourceItemOptionId", f.optString("post_type"),
                        "SourceItemOptionDesc", "")).put("cart_items", new JSONObject().put("cart_items",
                        String.valueOf(Users.cartQuantity(store, viewer, id))));
                break;
            case JOB:
                d.put("bullets", f.optJSONArray("bullets") == null ? new JSONArray() : f.getJSONArray("bullets"));
                break;
            case SALE:
            case RENT:
                d.put("cart_items", new JSONObject().put("cart_items", String.valueOf(Users.cartQuantity(store, viewer, id))));
                break;
            case TASK:
                d.put("TaskCategoryName", Ref.desc(store, "TaskCategoryXRef", "TaskCategoryId", f.optString("TaskCategoryId"),
                        "TaskCategoryDesc", "")).put("TaskBudgetRateTypeName", Ref.desc(store, "TaskBudgetRateTypeXRef",
                        "TaskBudgetRateTypeId", f.optString("TaskBudgetRateTypeId"), "TaskBudgetRateTypeDesc", ""));
                break;
            case AUTO:
            case RV:
                d.put("AutoOptions", f.optJSONArray("AutoOptions") == null ? new JSONArray() : f.getJSONArray("AutoOptions"));
                break;
            case PRODUCT:
                JSONObject parent = find(store, parentId(row));
                if (parent != null) {
                    JSONObject shopElem = parent.getJSONObject("f").optJSONObject("digitalShopElem");
                    for (String key : new String[]{"DeliveryChargeOptionInd", "DeliveryChargeTypeId",
                            "CountryWideDeliveryChargeAmt", "InternationalDeliveryChargeAmt"}) {
                        if (d.optString(key).length() == 0 && shopElem != null) {
                            d.put(key, shopElem.optString(key));
                        }
                    }
                    for (String key : new String[]{"address", "street_address", "latitude", "longitude", "area", "city",
                            "phone", "website", "show_street_address"}) {
                        if (d.optString(key).length() == 0) {
                            d.put(key, field(parent, key));
                        }
                    }
                    d.put("countryname", Ref.desc(store, "CountryXRef", "CountryIso3Code", field(parent, "country"), "CountryName",
                            field(parent, "country")));
                    d.put("ShowStreetinSearchInd", d.optString("show_street_address"))
                            .put("PostEnquiriesToInd", parent.getJSONObject("f").optString("PostEnquiriesToInd"));
                }
                d.put("sold", String.valueOf(row.optInt("sold"))).put("cart_items", Users.cartItems(store, viewer, id));
                break;
            case PROMOTION:
                d.put("image", promotionItem(row).get("image"));
                break;
            default:
                break;
        }
    }

    /**
     * The contact people of a listing: the owner alone when enquiries go to the principal only (3); else
     * its enquiry contact (delegate or TeamMember of the post), then for a business or community profile its
     * owner and team, for a post whose enquiries go to the group (2) the team of its business; the owner when
     * that leaves nobody.
     */
    static JSONArray teamMemberArray(Store store, JSONObject row, JSONObject viewer) {
        List<String> ids = new ArrayList<>();
        String owner = row.optString("userid"), enquiriesTo = field(row, "PostEnquiriesToInd");
        if (!"3".equals(enquiriesTo)) {
            JSONObject delegate = row.optJSONObject("DelegatedTeamMember");
            String contact = delegate != null && !delegate.optString("TeamMemberUserId").isEmpty()
                    ? delegate.optString("TeamMemberUserId") : row.getJSONObject("f").optString("TeamMemberUserId");
            if (!contact.isEmpty()) {
                ids.add(contact);
            }
            if (isProfileWithTeam(row) && !ids.contains(owner)) {
                ids.add(owner);
            }
            String teamOf = isProfileWithTeam(row) ? row.optString("id") : "2".equals(enquiriesTo) ? parentId(row) : "";
            for (JSONObject member : BusinessApi.members(store, teamOf)) {
                if (!ids.contains(member.optString("UserId"))) {
                    ids.add(member.optString("UserId"));
                }
            }
        }
        if (ids.isEmpty()) {
            ids.add(owner);
        }
        JSONArray array = new JSONArray();
        for (String userId : ids) {
            JSONObject user = Users.byId(store, userId);
            if (user != null) {
                array.put(Users.card(store, user, viewer));
            }
        }
        return array;
    }

    /** A My Home row (also /searchmylistings, /mpo, /mpr, /mpp). */
    static JSONObject myListing(Store store, JSONObject row) {
        JSONObject image = mainImage(row);
        String type = row.optString("type");
        JSONObject item = new JSONObject().put("id", row.optString("id")).put("type", type).put("name", name(row))
                .put("encrypted_id", row.optString("encrypted_id")).put("views", row.optInt("views"))
                .put("visitors", row.getJSONArray("visitors").length()).put("expires", expires(row))
                .put("enquiries", HomeApi.activityCount(store, row.optString("id"), null, 0, Long.MAX_VALUE))
                .put("image", image == null ? "" : image.optString("coverimage"))
                .put("ImageTypeDesc", image != null && "15".equals(image.optString("image_type")) ? "video" : "image")
                .put("status", row.optString("status")).put("updatedate", row.optLong("updatedate"))
                .put("average_rating", averageRating(store, row.optString("id")))
                .put("PostPriceAmt", price(row)).put("PostPriceMaxAmt", field(row, "PostPriceMaxAmt"))
                .put("post_type", type).put("shop", field(row, "shop"));
        item.put("CurrencySymbol", Users.str(currency(store, row), "CurrencySymbol"));
        if (REAL_ESTATE.equals(type)) {
            item.put("RealEstatePostTypeInd", field(row, "RealEstatePostTypeInd")).put("PropertySaleTypeCode",
                    Ref.desc(store, "PropertySaleTypeXRef", "PropertySaleTypeId", field(row, "PropertySaleTypeId"),
                            "PropertySaleTypeCode", ""));
        }
        String communityType = Ref.desc(store, "CommunityTypeXRef", "CommunityTypeId", field(row, "orgtype"), "CommunityTypeDesc", "");
        return item.put("AutoPostTypeInd", field(row, "AutoPostTypeInd")).put("CommunityTypeDesc", communityType)
                .put("community_org_type", communityType);
    }

    /**
     * The country row of the listing's currency: the currency country sent (PostCurrencyCountryId, a
     * CountryId), else that of the PayPal currency, else the country of its address (an ISO3 code).
     */
    static JSONObject currency(Store store, JSONObject row) {
        String id = field(row, "PostCurrencyCountryId").isEmpty() ? field(row, "PaypalCurrencyCountryId")
                : field(row, "PostCurrencyCountryId");
        JSONObject country = Ref.row(store, "CountryXRef", "CountryId", id);
        return country != null ? country : Ref.row(store, "CountryXRef", "CountryIso3Code", field(row, "country"));
    }

    /** The price a list shows: ticket, sale, rent, pay or budget amount, whichever the type has. */
    static String price(JSONObject row) {
        for (String key : new String[]{"price", "JobPayAmt", "TaskBudgetAmt"}) {
            if (field(row, key).length() > 0) {
                return field(row, key);
            }
        }
        return "";
    }

    /**
     * A search result as What's Fresh, search and the business listing pages read it. image is one block
     * (or "") except for real estate, auto and RV, which carry the array of all blocks.
     */
    static JSONObject searchItem(Store store, JSONObject row, JSONObject viewer) {
        String type = row.optString("type"), id = row.optString("id");
        JSONObject image = mainImage(row);
        JSONObject currencyRow = currency(store, row);
        String location = field(row, "address").length() > 0 ? field(row, "address")
                : String.join(", ", nonEmpty(field(row, "area"), field(row, "city")));
        JSONObject item = new JSONObject().put("type", type).put("id", id).put("userid", row.optString("userid"))
                .put("name", name(row)).put("description", field(row, "description")).put("price", price(row))
                .put("PostPriceAmt", price(row)).put("PostPriceMaxAmt", field(row, "PostPriceMaxAmt"))
                .put("location", location).put("address", location).put("updatedate", String.valueOf(row.optLong("updatedate")))
                .put("owner", viewer != null && viewer.optString("id").equals(row.optString("userid")) ? "1" : "0")
                .put("distance", "").put("CurrencyCode", Users.str(currencyRow, "CurrencyCode"))
                .put("CurrencySymbol", Users.str(currencyRow, "CurrencySymbol"))
                .put("isVisibiltyAllowed", true).put("visibleToCountryName", "")
                .put("share_url", shareUrl(row)).put("share_url_bitly", shortUrl(row))
                .put("is_liked", isLiked(store, viewer, id) ? 1 : 0).put("is_bookmarked", isBookmarked(store, viewer, id) ? 1 : 0)
                .put("average_rating", averageRating(store, id)).put("total_likes", row.optInt("total_likes"))
                .put("latitude", field(row, "latitude")).put("longitude", field(row, "longitude"))
                .put("CommunityTypeId", field(row, "orgtype"))
                .put("CommunityTypeDesc", Ref.desc(store, "CommunityTypeXRef", "CommunityTypeId", field(row, "orgtype"), "CommunityTypeDesc", ""))
                .put("StartDate", toLong(field(row, EVENT.equals(type) ? "event_start_date" : "StartDate")))
                .put("EndDate", toLong(field(row, EVENT.equals(type) ? "event_end_date" : "EndDate")))
                .put("AutoPostTypeInd", field(row, "AutoPostTypeInd")).put("AutoTypeId", field(row, "AutoTypeId"))
                .put("PaymentIntervalTypeId", field(row, "PaymentIntervalTypeId"))
                .put("PropertySaleTypeId", field(row, "PropertySaleTypeId"))
                .put("RealEstatePostTypeInd", field(row, "RealEstatePostTypeInd"));
        for (String key : INT_KEYS) {
            item.put(key, toLong(field(row, key)));
        }
        Object images = REAL_ESTATE.equals(type) || AUTO.equals(type) || RV.equals(type) ? imageBlocks(row)
                : image == null ? "" : image;
        item.put("image", images).put("images", images);
        return item;
    }

    static JSONObject productItem(Store store, JSONObject row, JSONObject viewer) {
        JSONObject image = mainImage(row);
        JSONObject business = find(store, parentId(row));
        JSONObject currencyRow = currency(store, row);
        return new JSONObject().put("id", row.optString("id")).put("name", name(row))
                .put("description", field(row, "description")).put("price", toDouble(field(row, "price")))
                .put("quantity", (int) toLong(field(row, "quantity"))).put("sold", row.optInt("sold"))
                .put("image", image == null ? new JSONObject() : image).put("CurrencyCode", Users.str(currencyRow, "CurrencyCode"))
                .put("CurrencySymbol", Users.str(currencyRow, "CurrencySymbol"))
                .put("address", business == null ? "" : field(business, "address"))
                .put("ProfileStreetAddress", business == null ? "" : field(business, "street_address"))
                .put("ShowStreetinSearchInd", business == null ? "" : field(business, "show_street_address"))
                .put("updatedate", row.optLong("updatedate")).put("visitors", row.getJSONArray("visitors").length())
                .put("visits", row.optInt("views")).put("actions", HomeApi.activityCount(store, row.optString("id"), null, 0, Long.MAX_VALUE))
                .put("is_liked", isLiked(store, viewer, row.optString("id")) ? 1 : 0)
                .put("is_bookmarked", isBookmarked(store, viewer, row.optString("id")) ? 1 : 0)
                .put("total_likes", row.optInt("total_likes")).put("average_rating", averageRating(store, row.optString("id")));
    }

    static JSONObject promotionItem(JSONObject row) {
        JSONObject f = row.getJSONObject("f");
        long expireDate = toLong(f.optString("expiredate"));
        JSONObject image = new JSONObject();
        if (f.optString("image").length() > 0) {
            JSONObject sizes = MediaUrls.sizes(f.optString("image"));
            image.put("image_thumb", sizes.optString("small")).put("image_medium", sizes.optString("medium"))
                    .put("image_full", sizes.optString("large"));
        }
        return new JSONObject().put("id", row.optString("id")).put("businessid", parentId(row)).put("name", name(row))
                .put("text", f.optString("text")).put("expiredate", f.optString("expiredate"))
                .put("expires", Math.max(0, (expireDate - now() + 59) / 60))
                .put("image", image.length() == 0 ? (Object) "" : image);
    }

    /** The listings of a business, of one type (all when null). */
    static List<JSONObject> children(Store store, String businessId, String type) {
        return select(store, row -> businessId.length() > 0 && businessId.equals(parentId(row))
                && (type == null || type.equals(row.optString("type"))));
    }

    static String shareUrl(JSONObject row) {
        String slug = name(row).toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
        return "https://mainsite.example/" + row.optString("type") + "/" + (slug.isEmpty() ? "listing" : slug)
                + "/" + row.optString("encrypted_id");
    }

    static String shortUrl(JSONObject row) {
        return "https://shortlink.example/" + row.optString("encrypted_id");
    }

    static long toLong(String value) {
        try {
            return value.isEmpty() ? 0 : (long) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double toDouble(String value) {
        try {
            return value.isEmpty() ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<String> nonEmpty(String... values) {
        List<String> list = new ArrayList<>();
        for (String value : values) {
            if (value.length() > 0) {
                list.add(value);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------------------------------- engagement

    /**
     * Records a visit of a listing by a viewer other than its owner: the view count, the distinct visitors,
     * and an activity row whose id the detail hands out as ActivityTrackingId; enquiries made from the
     * page (/trackactivity) complete that row through {@link HomeApi#track}.
     */
    static String recordView(Store store, JSONObject row, JSONObject viewer) {
        String viewerId = viewer == null ? "" : viewer.optString("id");
        if (viewerId.equals(row.optString("userid"))) {
            return "";
        }
        row.put("views", row.optInt("views") + 1);
        JSONArray visitors = row.getJSONArray("visitors");
        String visitor = viewerId.isEmpty() ? "guest" : viewerId;
        if (!visitors.toList().contains(visitor)) {
            visitors.put(visitor);
        }
        return HomeApi.visit(store, row, viewerId);
    }

    static boolean isLiked(Store store, JSONObject viewer, String id) {
        return viewer != null && marked(store, "likes", viewer.optString("id"), id) != null;
    }

    static boolean isBookmarked(Store store, JSONObject viewer, String id) {
        return viewer != null && marked(store, "bookmarks", viewer.optString("id"), id) != null;
    }

    /** Likes or unlikes a listing for the user; keeps total_likes on the listing row. */
    static void setLiked(Store store, String userId, String type, String id, boolean liked) {
        mark(store, "likes", "total_likes", userId, type, id, liked);
    }

    /** Bookmarks or un-bookmarks a listing for the user; keeps total_bookmarks on the listing row. */
    static void setBookmarked(Store store, String userId, String type, String id, boolean bookmarked) {
        mark(store, "bookmarks", "total_bookmarks", userId, type, id, bookmarked);
    }

    private static void mark(Store store, String table, String counter, String userId, String type, String id, boolean on) {
        String existing = marked(store, table, userId, id);
        if (on && existing == null) {
            store.insert(table, new JSONObject().put("userid", userId).put("entity_type", type).put("entity_id", id)
                    .put("date", now()));
        } else if (!on && existing != null) {
            store.table(table).remove(existing);
        }
        JSONObject row = find(store, id);
        if (row != null) {
            int count = 0;
            for (JSONObject mark : store.table(table).values()) {
                count += id.equals(mark.optString("entity_id")) ? 1 : 0;
            }
            row.put(counter, count);
        }
    }

    private static String marked(Store store, String table, String userId, String id) {
        for (JSONObject mark : store.table(table).values()) {
            if (userId.equals(mark.optString("userid")) && id.equals(mark.optString("entity_id"))) {
                return mark.optString("id");
            }
        }
        return null;
    }

    /** The stars (1..5) its completed ratings gave the listing, rounded, 0 when none. */
    static int averageRating(Store store, String id) {
        return RatingApi.average(store, id);
    }

    // ---------------------------------------------------------------------------------------- other tables

    /** Reads of the rows other endpoint groups keep: users, contacts, payment gateways, cart. */
    static final class Users {

        private Users() {
        }

        static JSONObject byId(Store store, String id) {
            if (id == null || id.isEmpty()) {
                return null;
            }
            JSONObject user = store.table("users").get(id);
            if (user != null) {
                return user;
            }
            for (JSONObject row : store.table("users").values()) {
                if (id.equals(row.optString("id"))) {
                    return row;
                }
            }
            return null;
        }

        static String str(JSONObject row, String key) {
            return row == null ? "" : row.optString(key);
        }

        static String fullName(JSONObject user) {
            return (str(user, "firstname") + " " + str(user, "lastname")).trim();
        }

        static JSONObject avatar(JSONObject user) {
            JSONObject avatar = user == null ? null : user.optJSONObject("avatar");
            JSONObject out = new JSONObject();
            for (String size : new String[]{"small", "medium", "large"}) {
                out.put(size, avatar == null ? "" : avatar.optString(size));
            }
            return out;
        }

        /** A user card as team and contact lists carry it, with the viewer's contact flags. */
        static JSONObject card(Store store, JSONObject user, JSONObject viewer) {
            String id = str(user, "id");
            return new JSONObject().put("userid", id).put("username", str(user, "email"))
                    .put("firstname", str(user, "firstname")).put("lastname", str(user, "lastname"))
                    .put("mobilenumber", str(user, "mobilenumber")).put("dialing_code", str(user, "dialing_code"))
                    .put("ejabberd_id", str(user, "ejabberd_id")).put("is_contact", isContact(store, viewer, id) ? "1" : "0")
                    .put("is_blocked", isBlocked(store, viewer, id) ? "1" : "0").put("avatar", avatar(user));
        }

        /** The viewer's row for another user in "contacts" (userid = owner of the list, contactid = the other). */
        private static JSONObject contact(Store store, JSONObject viewer, String otherId) {
            return viewer == null ? null : ContactApi.contact(store, viewer.optString("id"), otherId);
        }

        static boolean isContact(Store store, JSONObject viewer, String otherId) {
            JSONObject contact = contact(store, viewer, otherId);
            return contact != null && !"1".equals(contact.optString("blocked"));
        }

        static boolean isBlocked(Store store, JSONObject viewer, String otherId) {
            JSONObject contact = contact(store, viewer, otherId);
            return contact != null && "1".equals(contact.optString("blocked"));
        }

        /** A row of "payment_gateways" (UserPaymentGatewayId = its id). */
        static JSONObject paymentGateway(Store store, String id) {
            return id.isEmpty() ? null : store.table("payment_gateways").get(id);
        }

        /** The viewer's cart rows for a listing ("cart": userid, item_id, qty). */
        static JSONArray cartItems(Store store, JSONObject viewer, String itemId) {
            JSONArray items = new JSONArray();
            for (JSONObject row : store.table("cart").values()) {
                if (viewer != null && viewer.optString("id").equals(row.optString("userid"))
                        && itemId.equals(row.optString("item_id"))) {
                    items.put(row);
                }
            }
            return items;
        }

        static int cartQuantity(Store store, JSONObject viewer, String itemId) {
            int quantity = 0;
            JSONArray items = cartItems(store, viewer, itemId);
            for (int i = 0; i < items.length(); i++) {
                quantity += items.getJSONObject(i).optInt("qty", 1);
            }
            return quantity;
        }
    }

    /** Lookups in the reference (xRef) tables, e.g. a country's currency or an event type's name. */
    static final class Ref {

        private static final Map<String, JSONArray> CACHE = new LinkedHashMap<>();

        private Ref() {
        }

        static JSONArray rows(Store store, String table) {
            return CACHE.computeIfAbsent(table, t -> {
                try {
                    Object data = store.readData("xref/" + t + ".json");
                    return data instanceof JSONArray ? (JSONArray) data : ((JSONObject) data).optJSONArray(t);
                } catch (java.io.IOException e) {
                    return new JSONArray();
                }
            });
        }

        static JSONObject row(Store store, String table, String key, String value) {
            JSONArray rows = rows(store, table);
            for (int i = 0; value.length() > 0 && rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                if (row != null && value.equalsIgnoreCase(row.optString(key))) {
                    return row;
                }
            }
            return null;
        }

        static String desc(Store store, String table, String key, String value, String descKey, String fallback) {
            JSONObject row = row(store, table, key, value);
            return row == null ? fallback : row.optString(descKey, fallback);
        }
    }

    /** The sizes of an uploaded image: small, medium, large and cover URLs from the URL of its large size. */
    static final class MediaUrls {

        private MediaUrls() {
        }

        /** The cover is uploaded beside the sizes, under the size name "coverimage". */
        static JSONObject sizes(String largeUrl) {
            JSONObject set = MediaApi.imageSet(largeUrl);
            String medium = set.optString("medium");
            String cover = MediaApi.keyOf(medium) == null ? medium : medium.replaceFirst("/medium/([^/]*)$", "/coverimage/$1");
            return set.put("coverimage", cover);
        }
    }
}
