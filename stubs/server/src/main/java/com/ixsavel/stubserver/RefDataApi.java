package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * The backend stand-in's reference data and small utilities: the xRef tables and their Version table (rows from
 * data/xref/), the encoding of ids in shared links, reverse geocoding and the caller's country, the
 * listing-name check, activity tracking, the missing-media report and the help video list.
 */
final class RefDataApi {

    /** Every xRef table that the client stores, by the name it requests and reads it under. */
    static final String[] TABLES = {"CountryXRef", "LanguageTextXRef", "DeliveryChargeOptionXRef", "DeliveryChargeTypeXRef",
            "EventTypeXRef", "ProfileVisibilityTypeXRef", "IndustryClassXRef", "CommunityTypeXRef", "MachineryCategoryXRef",
            "MachinerySubCategoryXRef", "SkillXRef", "TaskCategoryXRef", "TaskBudgetRateTypeXRef", "UpdateReasonTypeXRef",
            "BusinessTypeXRef", "PaymentGateway", "AutoTypeXRef", "AutoSalePriceTypeXRef", "PropertyTypeXRef",
            "PropertySaleOptionXRef", "PropertySaleTypeXRef", "LandsizeUnitTypeXRef", "PaymentIntervalTypeXRef",
            "AutoFuelTypeXRef", "AutoBodyTypeXRef", "AutoMake", "AutoColour"};
    private static final int MAX_LISTING_NAME = 100;
    /** How far from a listed place a position may be and still be said to be in it. */
    private static final double NEAR_KM = 150;

    private RefDataApi() {
    }

    static void register(Router router) {
        router.api("xref", RefDataApi::xref);
        router.api("encryption", RefDataApi::encryption);
        router.api("getlocation", RefDataApi::getLocation);
        router.api("currentcurrency", RefDataApi::currentCurrency);
        router.api("checklisting", RefDataApi::checkListing);
        router.api("trackactivity", RefDataApi::trackActivity);
        router.api("mediamissingemail", RefDataApi::mediaMissingEmail);
        router.api("hlp", request -> (JSONObject) request.store.readData("help_videos.json"));
    }

    static JSONObject settings(Store store) throws Exception {
        return (JSONObject) store.readData("app.json");
    }

    private static JSONObject table(Store store, String type) throws Exception {
        return (JSONObject) store.readData("xref/" + type + ".json");
    }

    /** {"Version":[...]} for type "Version", else {"<type>":[rows]}; the language texts in the caller's language. */
    private static JSONObject xref(Request request) throws Exception {
        String type = request.data().optString("type");
        if (type.equals("Version")) {
            JSONObject settings = settings(request.store);
            // The logo entry comes first: the client reads every entry's URI until it meets the logo.
            JSONArray versions = new JSONArray().put(new JSONObject().put("VersionEntity", "logo")
                    .put("VersionCode", settings.getString("logo_version")).put("URI", settings.getString("logo")));
            for (String table : TABLES) {
                versions.put(new JSONObject().put("VersionEntity", table)
                        .put("VersionCode", table(request.store, table).getString("VersionCode")).put("URI", ""));
            }
            return new JSONObject().put("Version", versions);
        }
        if (!Arrays.asList(TABLES).contains(type)) {
            throw new ApiError("unknown_type", "There is no reference table named " + type + ".");
        }
        if (type.equals("LanguageTextXRef")) {
            return new JSONObject().put(type, new JSONArray().put(languageText(request.store, request.lang())));
        }
        return new JSONObject().put(type, table(request.store, type).getJSONArray(type));
    }

    /** The texts (terms, privacy policy, about) in the language, or in English when it has none. */
    static JSONObject languageText(Store store, String lang) throws Exception {
        JSONObject byLanguage = table(store, "LanguageTextXRef").getJSONObject("LanguageTextXRef");
        JSONArray rows = byLanguage.has(lang) ? byLanguage.getJSONArray(lang) : byLanguage.getJSONArray("en");
        return rows.getJSONObject(0);
    }

    /** The version of the terms of use now in force: the version of the language text table. */
    static int termsVersion(Store store) throws Exception {
        return Integer.parseInt(table(store, "LanguageTextXRef").getString("VersionCode"));
    }

    static JSONArray countries(Store store) throws Exception {
        return table(store, "CountryXRef").getJSONArray("CountryXRef");
    }

    /** The country row whose field (e.g. CountryIso3Code) holds the value, ignoring case, or null. */
    static JSONObject country(Store store, String field, String value) throws Exception {
        JSONArray countries = countries(store);
        for (int i = 0; i < countries.length(); i++) {
            if (countries.getJSONObject(i).getString(field).equalsIgnoreCase(value)) {
                return countries.getJSONObject(i);
            }
        }
        return null;
    }

    /** The country of a user (ISO3 code in "country"), or the server's home country. */
    static JSONObject countryOf(Store store, JSONObject user) throws Exception {
        JSONObject country = user == null ? null : country(store, "CountryIso3Code", user.optString("country"));
        return country != null ? country : country(store, "CountryIso3Code", settings(store).getString("home_country"));
    }

    /** The id as it appears in shared links: URL-safe base64 of the id. */
    static String encodeId(String id) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(id.getBytes(StandardCharsets.UTF_8));
    }

    /** The id that encodeId made the token from, or null when the token is no such encoding. */
    static String decodeId(String token) {
        try {
            return new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static JSONObject encryption(Request request) throws Exception {
        JSONObject data = request.data();
        String id = data.optString("id");
        String action = data.optString("action");
        String value;
        if (action.equals("encrypt") && !id.isEmpty()) {
            value = encodeId(id);
        } else if (action.equals("decrypt")) {
            value = decodeId(id);
            if (value == null) {
                throw new ApiError("invalid_id", "This link is not valid.");
            }
        } else {
            throw new ApiError("invalid_request", "Give an id and the action encrypt or decrypt.");
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success").put("value", value));
    }

    /** Reverse geocoding of data.geotag ("lat,lng") to the nearest listed place. */
    private static JSONObject getLocation(Request request) throws Exception {
        String[] geotag = request.data().optString("geotag").split(",");
        JSONObject location = null;
        if (geotag.length == 2) {
            try {
                location = location(request.store, Double.parseDouble(geotag[0].trim()),
                        Double.parseDouble(geotag[1].trim()));
            } catch (NumberFormatException e) {
                return new JSONObject().put("Error", "The position is not valid.").put("code", "invalid_geotag");
            }
        }
        if (location == null) {
            return new JSONObject().put("Error", "No address was found for your position.").put("code", "location_not_found");
        }
        return new JSONObject().put("location", location);
    }

    /** The listed place within NEAR_KM of the position, as reverse geocoding names it; else null. */
    static JSONObject location(Store store, double lat, double lng) throws Exception {
        JSONObject place = PlacesApi.nearest(store, lat, lng, NEAR_KM);
        if (place == null) {
            return null;
        }
        JSONObject locality = PlacesApi.component(place, "locality");
        JSONObject state = PlacesApi.component(place, "administrative_area_level_1");
        JSONObject country = country(store, "CountryIso1Code", PlacesApi.component(place, "country").getString("short_name"));
        return new JSONObject().put("formatted_address", place.getString("formatted_address"))
                .put("city", locality != null ? locality.getString("long_name") : "")
                .put("state", state != null ? state.getString("short_name") : "")
                .put("statename", state != null ? state.getString("long_name") : "")
                .put("country", country.getString("CountryIso3Code"))
                .put("countryname", country.getString("CountryName"));
    }

    /** The caller's country: the signed-in user's, else the server's home country (no caller position by IP here). */
    private static JSONObject currentCurrency(Request request) throws Exception {
        JSONObject country = countryOf(request.store, request.user);
        return new JSONObject()
                .put("DialingCode", "+" + country.getString("CountryCallingCode"))
                .put("CountryIso3Code", country.getString("CountryIso3Code"))
                .put("CurrencyCode", country.getString("CurrencyCode"))
                .put("CurrencySymbol", country.getString("CurrencySymbol"));
    }

    private static JSONObject checkListing(Request request) {
        String name = request.data().optString("name").trim();
        if (name.isEmpty()) {
            throw new ApiError("name_required", "Please enter a name for your listing.");
        }
        if (name.length() > MAX_LISTING_NAME) {
            throw new ApiError("name_too_long", "The name can have at most " + MAX_LISTING_NAME + " characters.");
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }

    private static JSONObject trackActivity(Request request) {
        JSONObject data = request.data();
        request.store.insert("activity_tracking", new JSONObject()
                .put("ActivityTrackingId", data.optString("ActivityTrackingId"))
                .put("ActivityTypeId", data.optString("ActivityTypeId"))
                .put("ActivityTypeReference", data.optString("ActivityTypeReference"))
                .put("VisitorUserId", request.user != null ? request.user.getString("id") : "")
                .put("RecModDate", System.currentTimeMillis() / 1000));
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }

    /** Reports to support that a listing's cover image could not be loaded. */
    private static JSONObject mediaMissingEmail(Request request) throws Exception {
        JSONObject data = request.data();
        request.store.sendMessage("email", settings(request.store).getString("support_email"), "Listing media missing",
                "The cover image of " + data.optString("listing_type") + " " + data.optString("listing_id")
                        + " could not be loaded (reported at " + data.optString("datetime") + " ms by app "
                        + data.optString("fromapp") + " version " + data.optString("app_version") + ", user "
                        + (request.user != null ? request.user.getString("id") : "not signed in") + ").");
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }
}
