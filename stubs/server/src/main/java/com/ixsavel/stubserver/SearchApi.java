package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Discovery: search (/sch v2, /schv2 v1, /ssg suggestions) with its saved and recent searches, the What's Fresh
 * feed and its type filter, billboard counters, auto models, and the public profile of a user with its listings.
 * Results are the active listings of the {@link Listings} store (and users, when a search asks for profiles) that
 * the viewer may see: a listing visible to no one ("2") only to its owner, one for contacts ("3") only to the
 * owner's contacts. Tables: "searches" (userid, kind saved|recent, query, formatted_address, search_code, params),
 * "whatsfresh_filters" (keyed by user id: SourceItemTypeIds) and "billboard_stats" (keyed by adimage_id).
 */
final class SearchApi {

    static final int PAGE_SIZE = 20;
    /** Radius of the local (near me) What's Fresh scope and of a search near a place without a distance. */
    static final double LOCAL_KM = 100;
    private static final int RECENT_KEPT = 10;
    /** The types the What's Fresh filter offers, by SourceItemTypeId ("0" = all). */
    static final Map<String, String> FILTER_TYPES = new LinkedHashMap<>();
    /** The types a search or the feed lists: those the app opens a page for. */
    static final List<String> LISTED = Arrays.asList(Listings.BUSINESS, Listings.COMMUNITY, Listings.WORKER,
            Listings.EVENT, Listings.JOB, Listings.SALE, Listings.TASK, Listings.AUTO, Listings.RV,
            Listings.REAL_ESTATE, Listings.WANTED, Listings.PRODUCT);
    static final String PROFILE = "UserProfile";
    /** Search filters compared with the listing field of the same name (or the one given), when both are set. */
    private static final String[][] EQUAL_FILTERS = {{"BusinessTypeId"}, {"PropertyTypeId"}, {"RealEstatePostTypeInd"},
            {"PetsAllowedInd"}, {"LandsizeQty", "LandsizeUnitTypeId"}, {"AutoTypeId"}, {"AutoPostTypeInd"},
            {"PaymentIntervalTypeId"}, {"AutoMake"}, {"AutoModel"}, {"AutoTransmissionInd"}, {"AutoFuelTypeId"},
            {"AutoColour"}, {"AutoSeats"}, {"AutoEngineCapacityCC"}, {"AutoBodyTypeId"}, {"CommunityTypeId", "orgtype"},
            {"DeliveryChargeOptionInd"}};
    private static final String[] MIN_FILTERS = {"BedRoomCount", "BathRoomCount", "GarageCount", "SwimmingPoolCount"};

    static {
        String[][] ids = {{"1", Listings.BUSINESS}, {"2", Listings.COMMUNITY}, {"4", Listings.WORKER}, {"5", Listings.EVENT},
                {"7", Listings.JOB}, {"8", Listings.SALE}, {"17", Listings.AUTO}, {"18", Listings.RV},
                {"19", Listings.REAL_ESTATE}, {"20", Listings.WANTED}};
        for (String[] id : ids) {
            FILTER_TYPES.put(id[0], id[1]);
        }
    }

    private SearchApi() {
    }

    static void register(Router router) {
        router.api("sch", SearchApi::search);
        router.api("schv2", SearchApi::search);
        router.api("ssg", SearchApi::suggest);
        router.api("recentsavedsearches", SearchApi::savedSearches);
        router.api("dss", SearchApi::deleteSearch);
        router.api("freshest", SearchApi::freshest);
        router.api("whatsfreshfilter", SearchApi::whatsFreshFilter);
        router.api("billboardview", r -> billboard(r, "views"));
        router.api("billboardclick", r -> billboard(r, "clicks"));
        router.api("getAutoModels", SearchApi::autoModels);
        router.api("viewuserprofile", SearchApi::userProfile);
        router.api("viewuserlistings", SearchApi::userListings);
    }

    // ---------------------------------------------------------------------------------------- places

    /** The CountryId of a country given by id, ISO code or name; the value itself when no row has it. */
    static String countryId(Store store, String value) {
        JSONArray rows = Listings.Ref.rows(store, "CountryXRef");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            for (String key : new String[]{"CountryId", "CountryIso1Code", "CountryIso3Code", "CountryName"}) {
                if (value.equalsIgnoreCase(row.optString(key))) {
                    return row.getString("CountryId");
                }
            }
        }
        return value.toUpperCase(Locale.ROOT);
    }

    static boolean sameCountry(Store store, String a, String b) {
        return a.length() > 0 && b.length() > 0 && countryId(store, a).equals(countryId(store, b));
    }

    /** A position "(lat,lng)" or "lat,lng", or null. */
    static double[] position(String text) {
        String[] parts = text.replace("(", "").replace(")", "").split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            return lat == 0 && lng == 0 ? null : new double[]{lat, lng};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The position of a listing (a product's is its business's), or null. */
    static double[] position(Store store, JSONObject listing) {
        return position(CartApi.shopField(store, listing, "latitude") + "," + CartApi.shopField(store, listing, "longitude"));
    }

    static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------------------------------- visibility

    /** Whether the viewer may see the listing in lists: active, and its visibility lets the viewer see it. */
    static boolean visible(Store store, JSONObject listing, JSONObject viewer) {
        if (!Listings.ACTIVE.equals(listing.optString("status"))) {
            return false;
        }
        return visibleTo(store, Listings.field(listing, "ProfileVisibilityTypeId"), listing.getString("userid"), viewer);
    }

    /** Visibility "2" (no one) or "3" (contacts only) of something the owner has; others are for everyone. */
    static boolean visibleTo(Store store, String visibility, String ownerId, JSONObject viewer) {
        String viewerId = viewer == null ? "" : viewer.getString("id");
        if (ownerId.equals(viewerId) || (!visibility.equals("2") && !visibility.equals("3"))) {
            return true;
        }
        return visibility.equals("3") && Listings.Users.isContact(store, Listings.Users.byId(store, ownerId), viewerId);
    }

    /** A search item of a listing for the viewer, with its distance from the position (km, "" if unknown). */
    static JSONObject item(Store store, JSONObject listing, JSONObject viewer, double[] from) {
        JSONObject item = Listings.searchItem(store, listing, viewer);
        double[] at = position(store, listing);
        item.put("distance", from == null || at == null ? "" : String.format(Locale.ROOT, "%.1f", km(from, at)))
                .put("average_rating", RatingApi.average(store, listing.getString("id")))
                .put("visibleToCountryName", CartApi.shopField(store, listing, "country"))
                .put("in_groups", "0").put("group_id", "")
                // a job's post type as the v1 lists read it: "1" a vacancy, which every job posted here is
                .put("post_type", listing.getString("type").equals(Listings.JOB) ? "1" : listing.getString("type"));
        return item;
    }

    /** A search item of a user profile (no share, like or rating fields). */
    static JSONObject profileItem(Store store, JSONObject user, JSONObject viewer, double[] from) {
        JSONObject avatar = Listings.Users.avatar(user);
        double[] at = position(user.optString("latitude") + "," + user.optString("longitude"));
        return new JSONObject().put("type", PROFILE).put("id", user.getString("id")).put("userid", user.getString("id"))
                .put("name", Listings.Users.fullName(user)).put("description", user.optString("description"))
                .put("price", "").put("location", place(user.optString("city"), user.optString("country")))
                .put("updatedate", String.valueOf(user.optLong("created")))
                .put("owner", viewer != null && viewer.getString("id").equals(user.getString("id")) ? "1" : "0")
                .put("distance", from == null || at == null ? "" : String.format(Locale.ROOT, "%.1f", km(from, at)))
                .put("CurrencyCode", "").put("CurrencySymbol", "").put("CommunityTypeDesc", "")
                .put("in_groups", "0").put("group_id", "").put("post_type", PROFILE)
                .put("image", avatar.optString("medium").isEmpty() ? (Object) "" : new JSONObject()
                        .put("image_thumb", avatar.optString("small")).put("image_medium", avatar.optString("medium"))
                        .put("image_full", avatar.optString("large")).put("coverimage", avatar.optString("medium")));
    }

    private static String place(String... parts) {
        List<String> list = new ArrayList<>();
        for (String part : parts) {
            if (part.length() > 0) {
                list.add(part);
            }
        }
        return String.join(", ", list);
    }

    // ---------------------------------------------------------------------------------------- search

    /** One result: its item and the keys it sorts by. */
    private static final class Hit {
        final JSONObject item;
        final long updated;
        final double price, distance;
        final int rating;

        Hit(JSONObject item, long updated, double price, double distance, int rating) {
            this.item = item;
            this.updated = updated;
            this.price = price;
            this.distance = distance;
            this.rating = rating;
        }
    }

    /** The listing type a search_type names, "all" for every type, UserProfile for people. */
    static String searchType(String name) {
        if (name.equalsIgnoreCase(AppTypes.CLASSIFIEDS)) {
            return Listings.SALE;
        }
        if (name.equalsIgnoreCase(AppTypes.WANTED_SEARCH)) {
            return Listings.WANTED;
        }
        return name.isEmpty() ? "all" : name;
    }

    /** Search type names of the client that are not listing types (AppConstants). */
    private static final class AppTypes {
        static final String CLASSIFIEDS = "Classifieds", WANTED_SEARCH = "Wanted";
    }

    /**
     * /sch and /schv2: keyword (all words in name or description), types, place (worldwide, within distance km of
     * location, else in user_country, else LOCAL_KM around location), price range, the type filters, sort ("1"
     * freshest, "2" closest, "3" price with order asc/desc, "4" ratings; v1 names them), 20 a page. A search with
     * the id of a saved search runs that search, with what the call sends on top. Page 1 of a signed-in user's
     * search is kept as a recent search, and as a saved one when save is "1".
     */
    private static JSONObject search(Request request) {
        Store store = request.store;
        JSONObject viewer = request.user;
        JSONObject q = new JSONObject(request.data().toString());
        JSONObject saved = q.optString("id").isEmpty() ? null : store.table("searches").get(q.optString("id"));
        if (saved != null && viewer != null && viewer.getString("id").equals(saved.optString("userid"))) {
            JSONObject merged = new JSONObject(saved.getJSONObject("params").toString());
            for (String key : q.keySet()) {
                Object value = q.get(key);
                if (!(value instanceof String && ((String) value).isEmpty())
                        && !(value instanceof JSONArray && ((JSONArray) value).length() == 0)) {
                    merged.put(key, value);
                }
            }
            q = merged;
        }
        int page = Math.max(1, q.optInt("page", 1));
        if (viewer != null && page == 1) {
            remember(store, viewer, q);
        }
        List<String> types = new ArrayList<>();
        JSONArray searchTypes = q.optJSONArray("search_type");
        for (int i = 0; searchTypes != null && i < searchTypes.length(); i++) {
            types.add(searchType(searchTypes.optString(i)));
        }
        boolean all = types.isEmpty() || types.contains("all");
        double[] from = position(q.optString("location"));
        boolean worldwide = "1".equals(q.optString("worldwide"));
        double radius = Listings.toDouble(q.optString("distance").replaceAll("[^0-9.]", ""));
        String country = q.optString("user_country");
        String[] words = q.optString("query").trim().toLowerCase(Locale.ROOT).split("\\s+");
        double minPrice = Listings.toDouble(q.optString("minprice")), maxPrice = Listings.toDouble(q.optString("maxprice"));
        List<Hit> hits = new ArrayList<>();
        for (JSONObject listing : Listings.select(store, row -> true)) {
            String type = listing.getString("type");
            if (!LISTED.contains(type) || (!all && !types.contains(type)) || !visible(store, listing, viewer)
                    || !matches(words, Listings.name(listing) + " " + Listings.field(listing, "description"))
                    || !filtersMatch(listing, q)) {
                continue;
            }
            double[] at = position(store, listing);
            if (!worldwide && !near(store, from, radius, country, at, CartApi.shopField(store, listing, "country"))) {
                continue;
            }
            double price = Listings.toDouble(Listings.price(listing));
            if ((minPrice > 0 || maxPrice > 0) && (Listings.price(listing).isEmpty() || price < minPrice
                    || (maxPrice > 0 && price > maxPrice))) {
                continue;
            }
            JSONObject item = item(store, listing, viewer, from);
            hits.add(new Hit(item, listing.optLong("updatedate"), price,
                    from == null || at == null ? Double.MAX_VALUE : km(from, at), item.getInt("average_rating")));
        }
        if (types.contains(PROFILE)) {
            for (JSONObject user : store.table("users").values()) {
                double[] at = position(user.optString("latitude") + "," + user.optString("longitude"));
                if (visibleTo(store, user.optString("UserProfileVisibilityInd"), user.getString("id"), viewer)
                        && matches(words, Listings.Users.fullName(user) + " " + user.optString("description"))
                        && (worldwide || near(store, from, radius, country, at, user.optString("country")))) {
                    hits.add(new Hit(profileItem(store, user, viewer, from), user.optLong("created"), 0,
                            from == null || at == null ? Double.MAX_VALUE : km(from, at),
                            RatingApi.average(RatingApi.ratingsOfUser(store, user.getString("id")))));
                }
            }
        }
        String order = q.optString("order");
        boolean descending = order.equalsIgnoreCase("desc") || order.equals("2");
        Comparator<Hit> fresh = (a, b) -> Long.compare(b.updated, a.updated);
        switch (q.optString("sort").toLowerCase(Locale.ROOT)) {
            case "2":
            case "closest":
            case "distance":
                hits.sort(Comparator.<Hit>comparingDouble(h -> h.distance).thenComparing(fresh));
                break;
            case "3":
            case "price":
                Comparator<Hit> byPrice = Comparator.comparingDouble(h -> h.price);
                hits.sort((descending ? byPrice.reversed() : byPrice).thenComparing(fresh));
                break;
            case "4":
            case "ratings":
                hits.sort(Comparator.<Hit>comparingInt(h -> -h.rating).thenComparing(fresh));
                break;
            default:
                hits.sort(fresh);
        }
        return page(hits, page, PAGE_SIZE);
    }

    private static boolean matches(String[] words, String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!word.isEmpty() && !lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Whether a place is in the search's area: within radius km of from when both are given, else in the country
     * when one is given, else within LOCAL_KM of from; anywhere when the search names no place.
     */
    private static boolean near(Store store, double[] from, double radius, String country, double[] at, String atCountry) {
        if (from != null && radius > 0) {
            return at != null && km(from, at) <= radius;
        }
        if (!country.isEmpty()) {
            return sameCountry(store, country, atCountry);
        }
        return from == null || (at != null && km(from, at) <= LOCAL_KM);
    }

    /** The type filters of /sch: each one set is compared with the listing's field when the listing has it. */
    private static boolean filtersMatch(JSONObject listing, JSONObject q) {
        for (String[] filter : EQUAL_FILTERS) {
            String wanted = q.optString(filter[0]);
            String has = Listings.field(listing, filter.length > 1 ? filter[1] : filter[0]);
            if (!wanted.isEmpty() && !has.isEmpty() && !wanted.equalsIgnoreCase(has)) {
                return false;
            }
        }
        for (String key : MIN_FILTERS) {
            String wanted = q.optString(key), has = Listings.field(listing, key);
            if (!wanted.isEmpty() && !has.isEmpty() && Listings.toLong(has) < Listings.toLong(wanted)) {
                return false;
            }
        }
        long year = Listings.toLong(Listings.field(listing, "AutoYear"));
        long yearFrom = Listings.toLong(q.optString("AutoYearFrom")), yearTo = Listings.toLong(q.optString("AutoYearTo"));
        if (year > 0 && ((yearFrom > 0 && year < yearFrom) || (yearTo > 0 && year > yearTo))) {
            return false;
        }
        long usage = Listings.toLong(Listings.field(listing, "AutoUsageCount"));
        long usageFrom = Listings.toLong(q.optString("AutoUsageCountFrom")), usageTo = Listings.toLong(q.optString("AutoUsageCountTo"));
        if (!Listings.field(listing, "AutoUsageCount").isEmpty() && ((usageFrom > 0 && usage < usageFrom) || (usageTo > 0 && usage > usageTo))) {
            return false;
        }
        long day = Listings.toLong(q.optString("EventDate"));
        if (day > 0 && Listings.EVENT.equals(listing.getString("type"))) {
            day = day > 100000000000L ? day / 1000 : day;
            long start = Listings.toLong(Listings.field(listing, "event_start_date"));
            long end = Math.max(start, Listings.toLong(Listings.field(listing, "event_end_date")));
            return start <= day + 86399 && end >= day;
        }
        return true;
    }

    /** One page of results with its summary (totalresults, totalpages, resultfrom, resultto, range). */
    private static JSONObject page(List<Hit> hits, int page, int size) {
        JSONArray data = new JSONArray();
        int from = (page - 1) * size;
        for (int i = from; i < Math.min(hits.size(), from + size); i++) {
            data.put(hits.get(i).item);
        }
        return new JSONObject().put("data", data).put("summary", new JSONObject().put("totalresults", hits.size())
                .put("totalpages", (hits.size() + size - 1) / size)
                .put("resultfrom", data.length() == 0 ? 0 : from + 1).put("resultto", data.length() == 0 ? 0 : from + data.length())
                .put("range", size));
    }

    /** Keeps page 1 of a search as the newest recent search, and as a saved search when asked. */
    private static void remember(Store store, JSONObject viewer, JSONObject q) {
        JSONArray types = q.optJSONArray("search_type");
        String code = types != null && types.length() > 0 ? types.optString(0) : "all";
        JSONObject params = new JSONObject(q.toString());
        for (String key : new String[]{"id", "page", "save"}) {
            params.remove(key);
        }
        List<JSONObject> recent = new ArrayList<>();
        boolean savedAlready = false;
        for (JSONObject row : new ArrayList<>(store.table("searches").values())) {
            if (!viewer.getString("id").equals(row.optString("userid"))) {
                continue;
            }
            boolean same = row.optString("query").equals(q.optString("query")) && row.optString("search_code").equals(code)
                    && row.optString("formatted_address").equals(q.optString("formatted_address"));
            if (row.optString("kind").equals("recent")) {
                if (same) {
                    store.table("searches").remove(row.getString("id"));
                } else {
                    recent.add(row);
                }
            } else if (same) {
                savedAlready = true;
                row.put("params", params);
            }
        }
        for (int i = 0; i <= recent.size() - RECENT_KEPT; i++) {
            store.table("searches").remove(recent.get(i).getString("id"));
        }
        store.insert("searches", searchRow(viewer, "recent", q, code, params));
        if ("1".equals(q.optString("save")) && !savedAlready) {
            store.insert("searches", searchRow(viewer, "saved", q, code, params));
        }
    }

    private static JSONObject searchRow(JSONObject viewer, String kind, JSONObject q, String code, JSONObject params) {
        return new JSONObject().put("userid", viewer.getString("id")).put("kind", kind).put("query", q.optString("query"))
                .put("formatted_address", q.optString("formatted_address")).put("search_code", code)
                .put("params", params).put("date", Listings.now());
    }

    /** {type:"saved"|"recent"}: the user's searches of that kind, newest first. */
    private static JSONObject savedSearches(Request request) {
        JSONObject user = request.requireUser();
        String kind = request.data().optString("type");
        if (!kind.equals("saved") && !kind.equals("recent")) {
            throw new ApiError("invalid_type", "Give the type saved or recent.");
        }
        List<JSONObject> rows = new ArrayList<>(request.store.table("searches").values());
        JSONArray list = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject row = rows.get(i);
            if (user.getString("id").equals(row.optString("userid")) && kind.equals(row.optString("kind"))) {
                list.put(new JSONObject().put("id", row.getString("id")).put("query", row.optString("query"))
                        .put("formatted_address", row.optString("formatted_address")).put("search_code", row.optString("search_code")));
            }
        }
        return new JSONObject().put(kind.equals("saved") ? "savedsearches" : "recentsearches", list);
    }

    /** {id}: deletes one of the user's saved (or recent) searches. */
    private static JSONObject deleteSearch(Request request) {
        JSONObject user = request.requireUser();
        JSONObject row = request.store.table("searches").get(request.data().optString("id"));
        if (row == null || !user.getString("id").equals(row.optString("userid"))) {
            throw new ApiError("not_found", "There is no such search of yours.");
        }
        request.store.table("searches").remove(row.getString("id"));
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }

    /** /ssg {query}: up to 10 listing names containing the text (those starting with it first), as suggestions. */
    private static JSONObject suggest(Request request) {
        Store store = request.store;
        String text = request.data().optString("query").trim().toLowerCase(Locale.ROOT);
        List<Hit> hits = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JSONObject listing : Listings.select(store, row -> true)) {
            String name = Listings.name(listing);
            String lower = name.toLowerCase(Locale.ROOT);
            if (text.isEmpty() || !lower.contains(text) || names.contains(lower) || !LISTED.contains(listing.getString("type"))
                    || !visible(store, listing, request.user)) {
                continue;
            }
            names.add(lower);
            hits.add(new Hit(item(store, listing, request.user, null).put("query", name),
                    lower.startsWith(text) ? 1 : 0, 0, 0, 0));
        }
        hits.sort((a, b) -> Long.compare(b.updated, a.updated));
        return page(hits, 1, 10);
    }

    // ---------------------------------------------------------------------------------------- What's Fresh

    /** The What's Fresh filter of a user in effect: the type ids chosen, empty when none or all ("0"). */
    static List<String> filterOf(Store store, JSONObject user) {
        JSONObject row = user == null ? null : store.table("whatsfresh_filters").get(user.getString("id"));
        List<String> ids = new ArrayList<>();
        JSONArray chosen = row == null ? new JSONArray() : row.getJSONArray("SourceItemTypeIds");
        for (int i = 0; i < chosen.length(); i++) {
            ids.add(chosen.getString(i));
        }
        return ids.contains("0") ? new ArrayList<>() : ids;
    }

    private static JSONArray filterJson(List<String> ids) {
        JSONArray array = new JSONArray();
        for (String id : ids) {
            array.put(new JSONObject().put("SourceItemTypeId", id));
        }
        return array;
    }

    /** {data:[SourceItemTypeId...]}: a non-empty array sets the user's filter ("0" = all); empty reads it. */
    private static JSONObject whatsFreshFilter(Request request) {
        JSONObject user = request.requireUser();
        JSONArray ids = request.json().optJSONArray("data");
        if (ids != null && ids.length() > 0) {
            JSONArray kept = new JSONArray();
            for (int i = 0; i < ids.length(); i++) {
                String id = ids.optString(i);
                if (!id.equals("0") && !FILTER_TYPES.containsKey(id)) {
                    throw new ApiError("invalid_filter", "Unknown listing type in the filter: " + id);
                }
                kept.put(id);
            }
            request.store.table("whatsfresh_filters").put(user.getString("id"),
                    new JSONObject().put("id", user.getString("id")).put("SourceItemTypeIds", kept));
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("whatsfreshfilter", filterJson(filterOf(request.store, user))));
    }

    /**
     * The feed: active listings newest first, in the scope the call gives: global (everywhere), country_wide
     * (user_country, else the viewer's country) or near me (within LOCAL_KM of location, else in user_city); only
     * the types of the viewer's filter. data.range is the page size (20 when absent).
     */
    private static JSONObject freshest(Request request) {
        Store store = request.store;
        JSONObject viewer = request.user;
        JSONObject data = new JSONObject();
        for (String key : request.data().keySet()) {
            data.put(key.trim(), request.data().get(key));
        }
        boolean global = data.optBoolean("global", false), countryWide = data.optBoolean("country_wide", false);
        double[] from = position(data.optString("location"));
        String country = data.optString("user_country");
        if (country.isEmpty() && viewer != null) {
            country = viewer.optString("country");
        }
        String city = data.optString("user_city");
        List<String> filter = filterOf(store, viewer);
        List<String> types = new ArrayList<>();
        for (String id : filter) {
            types.add(FILTER_TYPES.get(id));
        }
        int page = Math.max(1, data.optInt("page", 1));
        int size = data.optInt("range", 0) > 0 ? data.optInt("range") : PAGE_SIZE;
        List<Hit> hits = new ArrayList<>();
        for (JSONObject listing : Listings.select(store, row -> true)) {
            String type = listing.getString("type");
            if (!LISTED.contains(type) || (!types.isEmpty() && !types.contains(type)) || !visible(store, listing, viewer)) {
                continue;
            }
            double[] at = position(store, listing);
            String atCountry = CartApi.shopField(store, listing, "country");
            boolean inScope;
            if (global) {
                inScope = true;
            } else if (countryWide) {
                inScope = country.isEmpty() || sameCountry(store, country, atCountry);
            } else if (from != null) {
                inScope = at != null && km(from, at) <= LOCAL_KM;
            } else {
                inScope = city.isEmpty() || (city.equalsIgnoreCase(CartApi.shopField(store, listing, "city"))
                        && (country.isEmpty() || sameCountry(store, country, atCountry)));
            }
            if (inScope) {
                hits.add(new Hit(item(store, listing, viewer, from), listing.optLong("updatedate"), 0, 0, 0));
            }
        }
        return page(hits, page, size).put("whatsfreshfilter", filterJson(filter)).put("isGlobal", global);
    }

    /** Counts a view or click of a billboard image {deviceid, adimage_id}. */
    private static JSONObject billboard(Request request, String counter) {
        JSONObject data = request.data();
        String adImageId = data.optString("adimage_id");
        if (adImageId.isEmpty()) {
            throw new ApiError("invalid_request", "Give the billboard image.");
        }
        JSONObject row = request.store.table("billboard_stats").computeIfAbsent(adImageId,
                k -> new JSONObject().put("id", k).put("views", 0).put("clicks", 0));
        row.put(counter, row.getInt(counter) + 1);
        String device = counter + "_device_" + data.optString("deviceid");
        row.put(device, row.optInt(device) + 1);
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }

    /** {make}: the models of an auto make, from data/auto_models.json. */
    private static JSONObject autoModels(Request request) throws Exception {
        JSONObject models = (JSONObject) request.store.readData("auto_models.json");
        String make = request.data().optString("make");
        for (String key : models.keySet()) {
            if (key.equalsIgnoreCase(make)) {
                return new JSONObject().put("AutoModel", models.getJSONArray(key));
            }
        }
        return new JSONObject().put("AutoModel", new JSONArray());
    }

    // ---------------------------------------------------------------------------------------- profiles

    private static JSONObject contactRow(Store store, JSONObject viewer, String otherId) {
        for (JSONObject row : store.table("contacts").values()) {
            if (viewer != null && viewer.getString("id").equals(row.optString("userid")) && otherId.equals(row.optString("contactid"))) {
                return row;
            }
        }
        return new JSONObject();
    }

    /** {userid}: a user's public profile, which listing types they have, and the viewer's contact state. */
    private static JSONObject userProfile(Request request) {
        Store store = request.store;
        JSONObject viewer = request.user;
        JSONObject user = Listings.Users.byId(store, request.data().optString("userid"));
        if (user == null) {
            throw new ApiError("not_found", "This user no longer exists.");
        }
        String id = user.getString("id");
        JSONObject contact = contactRow(store, viewer, id);
        boolean isContact = Listings.Users.isContact(store, viewer, id);
        JSONObject profile = new JSONObject().put("ContactUserId", id).put("ContactName", Listings.Users.fullName(user))
                .put("ContactFirstName", user.optString("firstname")).put("ContactLastName", user.optString("lastname"))
                .put("ContactNickName", contact.optString("nickname")).put("ContactEmail", user.optString("email"))
                .put("ContactMobileNumber", user.optString("mobilenumber"))
                .put("ContactAddress", place(user.optString("city"), Listings.Ref.desc(store, "CountryXRef", "CountryIso3Code",
                        user.optString("country"), "CountryName", user.optString("country"))))
                .put("ContactDescription", user.optString("description")).put("ContactAvatar", Listings.Users.avatar(user))
                .put("ContactRating", RatingApi.average(RatingApi.ratingsOfUser(store, id)))
                .put("MessageRequestStatus", isContact ? 2 : 0)
                .put("MessageThreadId", contact.optString("thread_id")).put("ejabberd_id", user.optString("ejabberd_id"))
                .put("is_contact", isContact ? 1 : 0).put("is_blocked", Listings.Users.isBlocked(store, viewer, id) ? 1 : 0)
                .put("isSameCountry", viewer != null && sameCountry(store, viewer.optString("country"), user.optString("country")) ? 1 : 0)
                .put("isProfileVisibilityAllowed", visibleTo(store, user.optString("UserProfileVisibilityInd"), id, viewer) ? 1 : 0);
        String[][] has = {{"hasBusinessProfiles", Listings.BUSINESS}, {"hasCommunityProfiles", Listings.COMMUNITY},
                {"hasWorkerProfiles", Listings.WORKER}, {"hasEventPosts", Listings.EVENT}, {"hasJobPosts", Listings.JOB},
                {"hasSalePosts", Listings.SALE}, {"hasRentPosts", Listings.RENT}, {"hasTaskPosts", Listings.TASK},
                {"hasAutoPosts", Listings.AUTO}, {"hasRVPosts", Listings.RV}, {"hasRealEstatePosts", Listings.REAL_ESTATE},
                {"hasWantedPosts", Listings.WANTED}, {"hasProducts", Listings.PRODUCT}, {"hasPromotions", Listings.PROMOTION}};
        for (String[] entry : has) {
            profile.put(entry[0], userListingsOf(store, id, entry[1], viewer).isEmpty() ? 0 : 1);
        }
        return new JSONObject().put("data", new JSONArray().put(profile));
    }

    private static List<JSONObject> userListingsOf(Store store, String userId, String type, JSONObject viewer) {
        return Listings.select(store, row -> userId.equals(row.optString("userid")) && type.equals(row.optString("type"))
                && visible(store, row, viewer));
    }

    /** {entity_type ("" = all), userid}: a user's listings, a block per type. */
    private static JSONObject userListings(Request request) {
        Store store = request.store;
        JSONObject data = request.data();
        String userId = data.optString("userid");
        String wanted = searchType(data.optString("entity_type"));
        JSONArray blocks = new JSONArray();
        for (String type : Listings.TYPES.keySet()) {
            if (!wanted.equals("all") && !wanted.equals(type)) {
                continue;
            }
            JSONArray listings = new JSONArray();
            for (JSONObject row : userListingsOf(store, userId, type, request.user)) {
                JSONObject item = item(store, row, request.user, null);
                boolean gallery = type.equals(Listings.AUTO) || type.equals(Listings.RV) || type.equals(Listings.REAL_ESTATE);
                JSONObject main = Listings.mainImage(row);
                listings.put(new JSONObject().put("userid", userId).put("id", row.getString("id")).put("type", type)
                        .put("name", item.getString("name")).put("description", item.getString("description"))
                        .put("updatedate", row.optLong("updatedate")).put("address", item.getString("location"))
                        .put("PostPriceAmt", item.getString("price")).put("share_url_bitly", item.getString("share_url_bitly"))
                        .put("is_liked", item.getInt("is_liked")).put("is_bookmarked", item.getInt("is_bookmarked"))
                        .put("total_likes", item.getInt("total_likes")).put("average_rating", item.getInt("average_rating"))
                        .put("images", gallery ? Listings.imageBlocks(row) : main == null ? new JSONObject() : main));
            }
            if (listings.length() > 0 || !wanted.equals("all")) {
                blocks.put(new JSONObject().put("type", type).put("user_listings", listings));
            }
        }
        return new JSONObject().put("data", blocks);
    }
}
