/*
 * Answers Places autocomplete and details requests from the stored place list rather than a live
 * search, and checks no API key, whereas Google refuses keyless requests with REQUEST_DENIED.
 */
package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

/**
 * The backend stand-in's Google Places: autocomplete and place details on maps.googleapis.com, answered from the
 * place list in data/places.json (cities with their position and address components). The same list serves the
 * backend's own reverse geocoding (/getlocation).
 */
final class PlacesApi {

    static final String HOST = "maps.googleapis.com";

    private PlacesApi() {
    }

    static void register(Router router) {
        router.host(HOST, request -> {
            if (request.path.equals("/maps/api/place/autocomplete/json")) {
                return RawEndpoint.Reply.json(200, autocomplete(request));
            }
            if (request.path.equals("/maps/api/place/details/json")) {
                return RawEndpoint.Reply.json(200, details(request));
            }
            return RawEndpoint.Reply.json(404, new JSONObject().put("status", "NOT_FOUND")
                    .put("error_message", "No such API: " + request.path));
        });
    }

    static JSONArray places(Store store) throws Exception {
        return (JSONArray) store.readData("places.json");
    }

    /** Places whose description holds, for every word of the input, a word starting with it. */
    private static JSONObject autocomplete(Request request) throws Exception {
        // An absent or blank input leaves only empty words, which matches skips, so every listed
        // place is returned with OK, whereas Google answers a request without input with
        // INVALID_REQUEST.
        String[] words = request.query.getOrDefault("input", "").toLowerCase(Locale.ROOT).split("[\\s,]+");
        JSONArray predictions = new JSONArray();
        JSONArray places = places(request.store);
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            String description = place.getString("description");
            if (!matches(description.toLowerCase(Locale.ROOT), words)) {
                continue;
            }
            String main = place.getString("name");
            String secondary = description.startsWith(main) ? description.substring(main.length()).replaceFirst("^[ ,]+", "") : "";
            // Every prediction gets the same fixed types and no matched_substrings or terms,
            // unlike Google, which gives each place's own types along with both of those fields.
            predictions.put(new JSONObject()
                    .put("description", description)
                    .put("place_id", place.getString("place_id"))
                    .put("structured_formatting", new JSONObject().put("main_text", main).put("secondary_text", secondary))
                    .put("types", new JSONArray().put("locality").put("political").put("geocode")));
        }
        return new JSONObject().put("predictions", predictions)
                .put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    private static boolean matches(String description, String[] words) {
        String[] descriptionWords = description.split("[\\s,]+");
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (String descriptionWord : descriptionWords) {
                if (descriptionWord.startsWith(word)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static JSONObject details(Request request) throws Exception {
        String placeId = request.query.getOrDefault("placeid", request.query.getOrDefault("place_id", ""));
        JSONArray places = places(request.store);
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (place.getString("place_id").equals(placeId)) {
                JSONObject result = new JSONObject()
                        .put("place_id", placeId)
                        .put("name", place.getString("name"))
                        .put("formatted_address", place.getString("formatted_address"))
                        .put("address_components", place.getJSONArray("address_components"))
                        .put("geometry", new JSONObject().put("location", new JSONObject()
                                .put("lat", place.getDouble("lat")).put("lng", place.getDouble("lng"))))
                        .put("types", new JSONArray().put("locality").put("political"));
                return new JSONObject().put("result", result).put("status", "OK");
            }
        }
        return new JSONObject().put("status", placeId.isEmpty() ? "INVALID_REQUEST" : "NOT_FOUND");
    }

    /** The listed place nearest to the position, if within maxKm of it; else null. */
    static JSONObject nearest(Store store, double lat, double lng, double maxKm) throws Exception {
        JSONObject best = null;
        double bestKm = maxKm;
        JSONArray places = places(store);
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            double km = distanceKm(lat, lng, place.getDouble("lat"), place.getDouble("lng"));
            if (km <= bestKm) {
                bestKm = km;
                best = place;
            }
        }
        return best;
    }

    /** Great-circle distance (haversine). */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The address component of the given type, e.g. "country", or null. */
    static JSONObject component(JSONObject place, String type) {
        JSONArray components = place.getJSONArray("address_components");
        for (int i = 0; i < components.length(); i++) {
            JSONObject component = components.getJSONObject(i);
            if (component.getJSONArray("types").getString(0).equals(type)) {
                return component;
            }
        }
        return null;
    }
}
