package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Listings: create, wizard-step update, read-for-edit, view and delete of every listing type (business,
 * community, worker, machinery, event, job, classified, rent, task, wanted, auto/RV, real estate, product,
 * promotion), all kept in the {@link Listings} store.
 */
final class ListingApi {

    private ListingApi() {
    }

    static void register(Router router) {
        // Create (id "" or absent), update (id of an own listing), read for edit (data holds only id), DELETE.
        router.api("abu", r -> readOrSave(r, Listings.BUSINESS));
        router.api("aco", r -> readOrSave(r, Listings.COMMUNITY));
        router.api("awo", r -> readOrSave(r, Listings.WORKER));
        router.api("awo2", r -> readOrSave(r, Listings.WORKER));
        router.api("ama", r -> readOrSave(r, Listings.MACHINE));
        router.api("tsk", r -> readOrSave(r, Listings.TASK));
        router.api("awa", r -> readOrSave(r, Listings.WANTED));
        router.api("apo", r -> readOrSave(r, "2".equals(r.data().optString("AutoListingGroupInd"))
                ? Listings.RV : Listings.AUTO));
        router.api("are", r -> "get".equals(r.json().optString("mode"))
                ? view(r, r.data().optString("id"), false) : readOrSave(r, Listings.REAL_ESTATE));
        router.api("apr", r -> readOrSave(r, Listings.PRODUCT));
        router.api("apm", r -> readOrSave(r, Listings.PROMOTION));
        router.api("abuedit", ListingApi::businessEdit);
        router.api("abudigital", ListingApi::businessDigitalShop);
        router.api("addpost", ListingApi::addPost);

        // One wizard step of an existing listing.
        for (String[] step : new String[][]{{"updatecommunity", "id"}, {"updateworker", "id"},
                {"updateevent", "post_event_detail_id"}, {"updatejob", "post_job_detail_id"},
                {"updatesale", "post_sale_item_id"}, {"updatetask", "id"}, {"updatewanted", "id"},
                {"updateauto", "id"}, {"updaterealestate", "id"}}) {
            router.api(step[0], r -> updateStep(r, r.data().optString(step[1])));
        }

        // Views: {"<type key>":[detail]}, a visit counted for every viewer but the owner.
        for (String name : new String[]{"vbp", "vcp", "vwp", "vwp2", "vmp", "vev", "vjo", "vis", "vri", "vtsk", "vwa",
                "vapo", "vare", "vsi"}) {
            router.api(name, r -> view(r, r.data().optString("id"), true));
        }
        router.api("applyforjob", ListingApi::applyForJob);
        router.api("deleteposts", ListingApi::deletePosts);
        router.api("setshop", ListingApi::setShop);
    }

    // ---------------------------------------------------------------------------------------- create / read

    private static JSONObject readOrSave(Request r, String type) throws Exception {
        if ("DELETE".equals(r.method)) {
            return delete(r);
        }
        JSONObject data = r.data();
        String id = data.optString("id");
        if (id.isEmpty() && Listings.BUSINESS.equals(type)) {
            // The business wizard always sends id "" and the draft it continues as BusinessProfileId.
            id = data.optString("BusinessProfileId");
        }
        if (data.keySet().equals(new HashSet<>(Arrays.asList("id"))) && !id.isEmpty()) {
            return read(r, id, type);
        }
        JSONObject row = save(r, type, id, data);
        return success(row, Listings.DRAFT.equals(row.optString("status")) ? "saved" : "created");
    }

    /** The listing for its edit screen: {"data":[detail]}; /apm reads a promotion as its list item. */
    private static JSONObject read(Request r, String id, String type) {
        JSONObject row = Listings.require(r.store, id);
        JSONObject detail = Listings.PROMOTION.equals(type)
                ? Listings.promotionItem(row).put("businessid", Listings.parentId(row))
                : Listings.detail(r.store, row, r.user, "");
        return new JSONObject().put("data", new JSONArray().put(detail));
    }

    /** Creates the listing (no id) or updates the caller's listing with that id, fields and media. */
    private static JSONObject save(Request r, String type, String id, JSONObject data) {
        JSONObject user = r.requireUser();
        JSONArray media = Listings.mediaIn(r.json(), data);
        if (id.isEmpty()) {
            return Listings.create(r.store, type, user, data, media);
        }
        JSONObject row = Listings.requireEditable(r.store, id, user);
        Listings.update(r.store, row, data, media);
        return row;
    }

    /** result{status,id,message_heading,message_text,msg,expires} of a create or update. */
    private static JSONObject success(JSONObject row, String what) {
        Listings.Type type = Listings.type(row.optString("type"));
        String name = Listings.name(row);
        boolean draft = Listings.DRAFT.equals(row.optString("status"));
        String heading = draft ? "Draft saved" : "created".equals(what) ? "Listing published" : "Listing updated";
        String text = "Your " + type.label + (name.isEmpty() ? "" : " \"" + name + "\"")
                + (draft ? " has been saved as a draft." : "created".equals(what) ? " is now live." : " has been updated.");
        return new JSONObject().put("result", new JSONObject().put("status", "success").put("id", row.optString("id"))
                .put("message_heading", heading).put("message_text", text).put("msg", text)
                .put("expires", String.valueOf(Listings.expires(row))));
    }

    private static JSONObject updateStep(Request r, String id) {
        JSONObject data = r.data();
        JSONObject row = Listings.requireEditable(r.store, id, r.requireUser());
        // a step that publishes the listing is answered as a new listing is: a draft made active, or a listing sent
        // for review (which passes at once, Listings.setStatus), as the property wizard's last step sends it
        boolean published = Listings.DRAFT.equals(row.optString("status"))
                || Listings.UNDER_REVIEW.equals(data.optString("status", data.optString("PostStatusInd", "")));
        Listings.update(r.store, row, data, Listings.mediaIn(r.json(), data));
        return success(row, published ? "created" : "updated");
    }

    /**
     * The addpost family (event, job, classified, rent): mode "get" reads {"data":[detail]}; "add" and "edit"
     * save and answer flat {"status":"success","<id key>":id,...}, failures flat too.
     */
    private static JSONObject addPost(Request r) throws Exception {
        JSONObject data = r.data();
        Listings.Type type = Listings.type(data.optString("post_option"));
        String id = data.optString(type.idKey);
        if ("get".equals(r.json().optString("mode"))) {
            return read(r, id, type.name);
        }
        // a post saved with a position and no city or country is placed as reverse geocoding (/location) places it
        JSONObject place = data.optString("city").isEmpty() && data.optString("country").isEmpty()
                ? RefDataApi.location(r.store, data.optDouble("latitude"), data.optDouble("longitude")) : null;
        if (place != null) {
            data.put("city", place.get("city")).put("state", place.get("state")).put("country", place.get("country"));
        }
        try {
            // a draft that the wizard saved on its way is published by this save
            boolean isNew = id.isEmpty() || Listings.DRAFT.equals(Listings.require(r.store, id).optString("status"));
            JSONObject row = save(r, type.name, id, data);
            JSONObject result = success(row, isNew ? "created" : "updated").getJSONObject("result");
            return result.put(type.idKey, row.optString("id"));
        } catch (ApiError e) {
            throw new ApiError(e.code, e.getMessage(), new JSONObject().put("status", "failed").put("code", e.code)
                    .put("reason", e.getMessage()).put("Error", e.getMessage()));
        }
    }

    // ---------------------------------------------------------------------------------------- business

    /**
     * Business edit: data{id} reads the edit form (has_listings a boolean, digitalShopElem the shop or
     * false); a full data{} updates the profile and its digital shop (an empty digitalShopElem closes it).
     */
    private static JSONObject businessEdit(Request r) {
        JSONObject data = r.data();
        String id = data.optString("id");
        if (data.keySet().equals(new HashSet<>(Arrays.asList("id")))) {
            JSONObject row = Listings.require(r.store, id);
            JSONObject detail = Listings.detail(r.store, row, r.user, "");
            detail.put("has_listings", detail.optInt("has_listings") == 1);
            JSONObject shop = row.getJSONObject("f").optJSONObject("digitalShopElem");
            if (shop == null) {
                detail.put("digitalShopElem", false);
            } else {
                JSONObject out = new JSONObject(shop.toMap());
                for (String key : new String[]{"TeamMemberUserId", "TeamMemberName", "TeamMemberEmail", "TeamMemberCountry",
                        "TeamMemberDialingCode", "TeamMemberPhoneNo", "UserPaymentGatewayId", "DeliveryChargeOptionInd",
                        "DeliveryChargeTypeId", "CountryWideDeliveryChargeAmt", "InternationalDeliveryChargeAmt"}) {
                    out.put(key, shop.optString(key));
                }
                JSONObject gateway = Listings.Users.paymentGateway(r.store, shop.optString("UserPaymentGatewayId"));
                String currency = Listings.Users.str(gateway, "PaypalCurrencyCountryId");
                JSONObject currencyRow = Listings.Ref.row(r.store, "CountryXRef", "CountryId", currency);
                JSONObject contact = Listings.Users.byId(r.store, shop.optString("TeamMemberUserId"));
                if (contact != null && out.optString("TeamMemberName").isEmpty()) {
                    out.put("TeamMemberName", Listings.Users.fullName(contact));
                }
                detail.put("digitalShopElem", out.put("PaymentGatewayId", Listings.Users.str(gateway, "PaymentGatewayId"))
                        .put("paypalemail", Listings.Users.str(gateway, "paypalemail")).put("PaypalCurrencyCountryId", currency)
                        .put("CurrencyCode", Listings.Users.str(currencyRow, "CurrencyCode"))
                        .put("CurrencySymbol", Listings.Users.str(currencyRow, "CurrencySymbol")));
            }
            return new JSONObject().put("data", new JSONArray().put(detail));
        }
        JSONObject row = save(r, Listings.BUSINESS, id, data);
        JSONObject shop = data.optJSONObject("digitalShopElem");
        if (shop != null) {
            setShop(row, shop.length() == 0 ? null : shop);
        }
        return success(row, "updated");
    }

    /** Opens or changes the business's digital shop: payment gateway, delivery charges, shop contact. */
    private static JSONObject businessDigitalShop(Request r) {
        JSONObject data = r.data();
        JSONObject row = Listings.requireEditable(r.store, data.optString("id"), r.requireUser());
        JSONObject shop = new JSONObject(data.toMap());
        shop.remove("id");
        shop.remove("PostEnquiriesToInd");
        setShop(row, shop);
        row.getJSONObject("f").put("PostEnquiriesToInd", data.optString("PostEnquiriesToInd"));
        return new JSONObject().put("result", new JSONObject().put("status", "success").put("id", row.optString("id")));
    }

    private static void setShop(JSONObject row, JSONObject shop) {
        JSONObject f = row.getJSONObject("f");
        if (shop == null) {
            f.remove("digitalShopElem");
            f.put("shop", "0");
            return;
        }
        JSONObject stored = new JSONObject();
        for (String key : shop.keySet()) {
            stored.put(key, Listings.normalise(shop.get(key)));
        }
        f.put("digitalShopElem", stored).put("shop", "1");
        for (String key : new String[]{"DeliveryChargeOptionInd", "DeliveryChargeTypeId", "CountryWideDeliveryChargeAmt",
                "InternationalDeliveryChargeAmt"}) {
            f.put(key, stored.optString(key));
        }
    }

    /** v1: turns the shop of a business on (shop 1) or off. */
    private static JSONObject setShop(Request r) {
        JSONObject data = r.data();
        JSONObject row = Listings.requireEditable(r.store, data.optString("id"), r.requireUser());
        row.getJSONObject("f").put("shop", Listings.normalise(data.opt("shop")));
        return new JSONObject().put("status", "success").put("result", new JSONObject().put("status", "success"));
    }

    // ---------------------------------------------------------------------------------------- view

    /**
     * A listing's page: {"<type key>":[detail]} or {"Error","code"}. A listing that is not active is shown only
     * to those who may edit it. countVisit records the view (not for the owner).
     */
    private static JSONObject view(Request r, String id, boolean countVisit) {
        try {
            JSONObject row = Listings.require(r.store, id);
            if (!Listings.ACTIVE.equals(row.optString("status")) && !Listings.canEdit(r.store, row, r.user)) {
                throw new ApiError("not_available", "This listing is not available at the moment.");
            }
            String trackingId = countVisit ? Listings.recordView(r.store, row, r.user) : "";
            JSONObject detail = Listings.detail(r.store, row, r.user, trackingId);
            return new JSONObject().put(Listings.type(row.optString("type")).viewKey, new JSONArray().put(detail));
        } catch (ApiError e) {
            return new JSONObject().put("Error", e.getMessage()).put("code", e.code);
        }
    }

    /** Applies for a job: stores the application and records it as a message enquiry on the job. */
    private static JSONObject applyForJob(Request r) {
        JSONObject data = r.data();
        JSONObject user = r.requireUser();
        JSONObject job = Listings.find(r.store, data.optString("id"));
        if (job == null || !Listings.JOB.equals(job.optString("type")) || !Listings.ACTIVE.equals(job.optString("status"))) {
            return new JSONObject().put("code", "not_found").put("Reason", "This job is no longer open.");
        }
        if (user.optString("id").equals(job.optString("userid"))) {
            return new JSONObject().put("code", "own_job").put("Reason", "You can not apply for your own job.");
        }
        r.store.insert("job_applications", new JSONObject().put("jobid", job.optString("id"))
                .put("userid", user.optString("id")).put("message", data.optString("message"))
                .put("attachment", data.optString("attachment")).put("date", Listings.now()));
        String trackingId = HomeApi.visit(r.store, job, user.optString("id"));
        HomeApi.track(r.store, trackingId, HomeApi.MESSAGE, data.optString("message"), user.optString("id"));
        r.store.sendMessage("email", Listings.Users.str(Listings.Users.byId(r.store, job.optString("userid")), "email"),
                "Application for " + Listings.name(job), Listings.Users.fullName(user) + " <" + user.optString("email")
                        + "> applied for your job:\n\n" + data.optString("message")
                        + (data.optString("attachment").isEmpty() ? "" : "\n\nRésumé: " + data.optString("attachment")));
        return new JSONObject().put("data", new JSONObject().put("status", "success"));
    }

    // ---------------------------------------------------------------------------------------- delete

    /** DELETE /<abu|aco|awo|ama|apr|apm>/[username/<email>/password/<p>/]lang/<lang>/id/<id>. */
    private static JSONObject delete(Request r) throws Exception {
        JSONObject user = r.requireUser();
        if (r.params.containsKey("username") && (!r.params.get("username").equalsIgnoreCase(user.optString("email"))
                || !AccountApi.checkPassword(user.optString("password"), r.params.getOrDefault("password", "")))) {
            throw new ApiError("invalid_login", "The e-mail address or password is not correct.");
        }
        JSONObject row = Listings.find(r.store, r.params.getOrDefault("id", ""));
        if (row == null || !user.optString("id").equals(row.optString("userid"))) {
            throw new ApiError("not_owner", "You can not delete this listing.");
        }
        Listings.delete(r.store, row);
        return deleted(row);
    }

    private static JSONObject deleted(JSONObject row) {
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("reason", "Your " + Listings.type(row.optString("type")).label + " has been deleted.")
                .put("expires", "0"));
    }

    /** Deletes a post: data{"<PostType>":id} (an RV post is sent as AutoPost). */
    private static JSONObject deletePosts(Request r) {
        JSONObject user = r.requireUser();
        Set<String> keys = r.data().keySet();
        JSONObject row = keys.isEmpty() ? null : Listings.find(r.store, r.data().optString(keys.iterator().next()));
        if (row == null || !user.optString("id").equals(row.optString("userid"))) {
            throw new ApiError("not_owner", "You can not delete this listing.");
        }
        Listings.delete(r.store, row);
        return deleted(row);
    }
}
