package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A business's (or community's) own pages and people: the caller's business list, the listings, jobs,
 * classifieds, products, promotions, property, auto and RV posts of a business, its pictures, its team
 * ("team_members", invitations in "team_invites") and the enquiry delegate, and the job-board client id.
 */
final class BusinessApi {

    private static final int PAGE_SIZE = 20;

    private BusinessApi() {
    }

    static void register(Router router) {
        router.api("mcp", BusinessApi::myBusinesses);
        router.api("getalllistingsofbusiness", BusinessApi::allListings);
        router.api("classifiedsofabusiness", BusinessApi::classifieds);
        router.api("mjpo", BusinessApi::jobs);
        router.api("realestatelistings", r -> posts(r, Listings.REAL_ESTATE));
        router.api("autolistings", r -> posts(r, Listings.AUTO));
        router.api("rvlistings", r -> posts(r, Listings.RV));
        router.api("mpd", BusinessApi::products);
        router.api("mpm", BusinessApi::promotions);
        router.api("getbusinessimages", BusinessApi::images);
        router.api("updatebusinessimages", BusinessApi::updateImages);
        router.api("getteammember", BusinessApi::team);
        router.api("addteammember", BusinessApi::invite);
        router.api("updateteammember", BusinessApi::updateMember);
        router.api("deleteteammember", BusinessApi::deleteMember);
        router.api("deleteinvitedteammember", BusinessApi::deleteInvite);
        router.api("getdelegateteammember", BusinessApi::delegate);
        router.api("setdelegateteammember", BusinessApi::setDelegate);
        router.api("checkjobadderclientid", BusinessApi::jobAdderClientId);
    }

    private static JSONObject business(Request r, String id) {
        JSONObject row = Listings.require(r.store, id);
        if (!Listings.BUSINESS.equals(row.optString("type"))) {
            throw new ApiError("not_found", "This business no longer exists.");
        }
        return row;
    }

    // ---------------------------------------------------------------------------------------- lists

    /** The business profiles the caller owns or is in the team of, of one business type when asked. */
    private static JSONObject myBusinesses(Request r) {
        JSONObject user = r.requireUser();
        String typeOption = r.json().optString("ProfileTypeOption");
        JSONArray array = new JSONArray();
        for (JSONObject row : Listings.select(r.store, row -> Listings.BUSINESS.equals(row.optString("type"))
                && Listings.canEdit(r.store, row, user))) {
            String businessType = Listings.field(row, "BusinessTypeId");
            if (!typeOption.isEmpty() && !typeOption.equals(businessType)) {
                continue;
            }
            Object logo = Listings.logo(row);
            array.put(new JSONObject().put("id", row.optString("id")).put("type", businessType).put("name", Listings.name(row))
                    .put("image", logo instanceof JSONObject ? ((JSONObject) logo).optString("image_medium") : Listings.mainImageUrl(row))
                    .put("phonenumber", Listings.field(row, "phone")).put("address", Listings.field(row, "address"))
                    .put("latitude", Listings.field(row, "latitude")).put("longitude", Listings.field(row, "longitude"))
                    .put("area", Listings.field(row, "area")).put("city", Listings.field(row, "city"))
                    .put("state", Listings.field(row, "state")).put("country", Listings.field(row, "country"))
                    .put("postcode", Listings.field(row, "postcode")).put("profile_email", Listings.field(row, "email"))
                    .put("profile_website", Listings.field(row, "website")).put("status", row.optString("status"))
                    .put("expires", Listings.expires(row)));
        }
        return new JSONObject().put("data", array);
    }

    /** The published listings of a business, filtered by the search words of searchlisting. */
    private static List<JSONObject> published(Request r, String businessId, String type, String search) {
        String words = search.trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : Listings.children(r.store, businessId, type)) {
            if (Listings.ACTIVE.equals(row.optString("status")) && (words.isEmpty()
                    || (Listings.name(row) + " " + Listings.field(row, "description")).toLowerCase().contains(words))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * All listings of a business for its public page: the search-result form (data[] + summary, page
     * resultfrom of PAGE_SIZE) or, when asked with data{business_id}, {"data":[{"user_listings":[...]}]}.
     */
    private static JSONObject allListings(Request r) {
        JSONObject json = r.json();
        boolean userListings = json.optJSONObject("data") != null;
        String businessId = userListings ? r.data().optString("business_id") : json.optString("business_id");
        String type = json.optString("searchtype");
        List<JSONObject> rows = published(r, businessId, type.isEmpty() || "all".equalsIgnoreCase(type) ? null : type,
                "dataObject".equals(json.optString("searchlisting")) ? "" : json.optString("searchlisting"));
        rows.removeIf(row -> Listings.PROMOTION.equals(row.optString("type")));
        if (userListings) {
            JSONArray listings = new JSONArray();
            for (JSONObject row : rows) {
                listings.put(Listings.searchItem(r.store, row, r.user).put("updatedate", row.optLong("updatedate")));
            }
            return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("user_listings", listings)));
        }
        int page = Math.max(1, json.optInt("resultfrom", 1));
        int from = (page - 1) * PAGE_SIZE, to = Math.min(rows.size(), from + PAGE_SIZE);
        JSONArray data = new JSONArray();
        for (int i = from; i < to; i++) {
            data.put(Listings.searchItem(r.store, rows.get(i), r.user));
        }
        return new JSONObject().put("data", data).put("summary", new JSONObject().put("totalresults", rows.size())
                .put("totalpages", (rows.size() + PAGE_SIZE - 1) / PAGE_SIZE).put("resultfrom", Math.min(from + 1, to))
                .put("resultto", to).put("range", PAGE_SIZE));
    }

    private static JSONObject classifieds(Request r) {
        JSONArray array = new JSONArray();
        for (JSONObject row : published(r, r.data().optString("id"), Listings.SALE, "")) {
            array.put(Listings.detail(r.store, row, r.user, "").put("image", Listings.mainImageUrl(row))
                    .put("post_type", row.optString("type")).put("entity_type", row.optString("type")));
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success").put("data", array));
    }

    /** The list row of a post of a business (jobs, property, auto, RV). */
    private static JSONObject post(Request r, JSONObject row) {
        JSONObject item = Listings.searchItem(r.store, row, r.user);
        JSONObject f = row.getJSONObject("f");
        return item.put("post_type", row.optString("type")).put("updatedate", row.optLong("updatedate"))
                .put("PostAddress", Listings.field(row, "address")).put("PostStreetAddress", Listings.field(row, "street_address"))
                .put("ShowStreetinSearchInd", Listings.field(row, "show_street_address"))
                .put("PropertyTypeId", f.optString("PropertyTypeId"))
                .put("PaymentIntervalType", Listings.Ref.desc(r.store, "PaymentIntervalTypeXRef", "PaymentIntervalTypeId",
                        f.optString("PaymentIntervalTypeId"), "PaymentIntervalTypeDesc", ""))
                .put("images", Listings.imageBlocks(row));
    }

    private static JSONObject jobs(Request r) {
        JSONArray array = new JSONArray();
        for (JSONObject row : published(r, r.json().optString("business_id"), Listings.JOB, "")) {
            array.put(post(r, row).put("image", Listings.mainImageUrl(row))
                    .put("JobClosingDate", Listings.toLong(Listings.field(row, "closing_date"))));
        }
        return new JSONObject().put("posts", array);
    }

    /** Property, auto or RV posts of a business; resultfrom (1-based) pages them, searchlisting filters. */
    private static JSONObject posts(Request r, String type) {
        JSONObject json = r.json();
        List<JSONObject> rows = published(r, json.optString("business_id"), type, json.optString("searchlisting"));
        int from = json.has("resultfrom") ? Math.max(1, json.optInt("resultfrom", 1)) - 1 : 0;
        int to = json.has("resultfrom") ? Math.min(rows.size(), from + PAGE_SIZE) : rows.size();
        JSONArray array = new JSONArray();
        for (int i = from; i < to; i++) {
            array.put(post(r, rows.get(i)));
        }
        return new JSONObject().put("posts", array).put("summary", new JSONObject().put("totalresults", rows.size()));
    }

    private static JSONObject shopProfile(JSONObject business) {
        JSONObject f = business.getJSONObject("f");
        return new JSONObject().put("BusinessName", Listings.name(business))
                .put("BusinessAddress", Listings.field(business, "address"))
                .put("DeliveryChargeOptionInd", f.optString("DeliveryChargeOptionInd"))
                .put("DeliveryChargeTypeId", f.optString("DeliveryChargeTypeId"))
                .put("CountryWideDeliveryChargeAmt", f.optString("CountryWideDeliveryChargeAmt"))
                .put("InternationalDeliveryChargeAmt", f.optString("InternationalDeliveryChargeAmt"));
    }

    /** The products of a business; its owner and team also see those not active. */
    private static JSONObject products(Request r) {
        JSONObject business = business(r, r.data().optString("id"));
        boolean team = Listings.canEdit(r.store, business, r.user);
        JSONArray array = new JSONArray();
        for (JSONObject row : Listings.children(r.store, business.optString("id"), Listings.PRODUCT)) {
            if (team || Listings.ACTIVE.equals(row.optString("status"))) {
                JSONObject item = Listings.productItem(r.store, row, r.user);
                array.put(item.put("image", item.getJSONObject("image").optString("image_medium"))
                        .put("userid", row.optString("userid")).put("businessid", business.optString("id")));
            }
        }
        return new JSONObject().put("data", array).put("profile_data", shopProfile(business));
    }

    private static JSONObject promotions(Request r) {
        JSONObject business = business(r, r.data().optString("id"));
        JSONArray array = new JSONArray();
        for (JSONObject row : Listings.children(r.store, business.optString("id"), Listings.PROMOTION)) {
            array.put(Listings.promotionItem(row));
        }
        return new JSONObject().put("data", array).put("profile_data", shopProfile(business));
    }

    private static JSONObject images(Request r) {
        JSONObject row = business(r, r.data().optString("id"));
        return new JSONObject().put("logo", Listings.logo(row)).put("images", Listings.imageBlocks(row));
    }

    private static JSONObject updateImages(Request r) {
        JSONObject data = r.data();
        JSONObject row = Listings.requireEditable(r.store, data.optString("id"), r.requireUser());
        Listings.update(r.store, row, new JSONObject().put("isMediaChanged", data.opt("isMediaChanged")),
                Listings.mediaIn(r.json(), data));
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("message_heading", "Pictures saved")
                .put("message_text", "The pictures of \"" + Listings.name(row) + "\" have been updated."));
    }

    // ---------------------------------------------------------------------------------------- team

    static List<JSONObject> members(Store store, String profileId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject member : store.table("team_members").values()) {
            if (!profileId.isEmpty() && profileId.equals(member.optString("SourceItemId"))) {
                list.add(member);
            }
        }
        return list;
    }

    static boolean isMember(Store store, String profileId, String userId) {
        for (JSONObject member : members(store, profileId)) {
            if (userId.equals(member.optString("UserId"))) {
                return true;
            }
        }
        return false;
    }

    /** Drops the team and invitations of a deleted profile. */
    static void forget(Store store, String profileId) {
        store.table("team_members").values().removeIf(m -> profileId.equals(m.optString("SourceItemId")));
        store.table("team_invites").values().removeIf(m -> profileId.equals(m.optString("SourceItemId")));
    }

    /**
     * The profile named by SourceItemId (top level or in data): one the caller may edit to read its team, one
     * the caller owns to change it.
     */
    private static JSONObject profile(Request r, boolean change) {
        String id = r.json().optString("SourceItemId", r.data().optString("SourceItemId"));
        JSONObject profile = Listings.requireEditable(r.store, id, r.requireUser());
        if (change && !r.user.optString("id").equals(profile.optString("userid"))) {
            throw new ApiError("not_owner", "Only the owner can change the team.");
        }
        return profile;
    }

    private static void addMember(Store store, JSONObject profile, JSONObject user, String designation) {
        long now = Listings.now();
        store.insert("team_members", new JSONObject().put("SourceItemId", profile.optString("id"))
                .put("SourceItemTypeId", Listings.BUSINESS.equals(profile.optString("type")) ? "1" : "2")
                .put("UserId", user.optString("id")).put("designation", designation).put("adddate", now));
    }

    /** Invitations whose e-mail has since registered become team members (the invitee accepted by joining). */
    private static void acceptInvites(Store store, JSONObject profile) {
        for (JSONObject invite : new ArrayList<>(store.table("team_invites").values())) {
            JSONObject user = invite.optString("SourceItemId").equals(profile.optString("id"))
                    ? store.userByEmail(invite.optString("email")) : null;
            if (user != null) {
                if (!isMember(store, profile.optString("id"), user.optString("id"))) {
                    addMember(store, profile, user, invite.optString("designation"));
                }
                store.table("team_invites").remove(invite.optString("id"));
            }
        }
    }

    private static JSONObject team(Request r) {
        JSONObject profile = profile(r, false);
        acceptInvites(r.store, profile);
        JSONObject owner = Listings.Users.byId(r.store, profile.optString("userid"));
        JSONObject delegate = profile.optJSONObject("DelegatedTeamMember");
        JSONArray members = new JSONArray(), pending = new JSONArray();
        for (JSONObject member : members(r.store, profile.optString("id"))) {
            JSONObject user = Listings.Users.byId(r.store, member.optString("UserId"));
            members.put(new JSONObject().put("TeamMemberId", member.optString("id")).put("UserId", member.optString("UserId"))
                    .put("firstname", Listings.Users.str(user, "firstname")).put("lastname", Listings.Users.str(user, "lastname"))
                    .put("email", Listings.Users.str(user, "email")).put("dialing_code", Listings.Users.str(user, "dialing_code"))
                    .put("mobilenumber", Listings.Users.str(user, "mobilenumber")).put("country", Listings.Users.str(user, "country"))
                    .put("address", Listings.Users.str(user, "address")).put("designation", member.optString("designation"))
                    .put("adddate", member.optLong("adddate")).put("avatar", Listings.Users.avatar(user))
                    .put("is_delegate", delegate != null && member.optString("UserId").equals(delegate.optString("TeamMemberUserId"))));
        }
        for (JSONObject invite : r.store.table("team_invites").values()) {
            if (profile.optString("id").equals(invite.optString("SourceItemId"))) {
                pending.put(new JSONObject().put("InvitedTeamMemberId", invite.optString("id"))
                        .put("InvitedTeamMemberEmail", invite.optString("email"))
                        .put("RecAddDate", invite.optLong("RecAddDate")).put("RecModDate", invite.optLong("RecModDate")));
            }
        }
        return new JSONObject().put("Owner", new JSONArray().put(new JSONObject().put("UserId", profile.optString("userid"))
                        .put("UserFirstName", Listings.Users.str(owner, "firstname")).put("UserLastName", Listings.Users.str(owner, "lastname"))
                        .put("UserEmail", Listings.Users.str(owner, "email")).put("UserDialingCode", Listings.Users.str(owner, "dialing_code"))
                        .put("UserPhoneNo", Listings.Users.str(owner, "mobilenumber")).put("RecAddDate", profile.optLong("postdate"))
                        .put("RecModDate", profile.optLong("updatedate"))))
                .put("TeamMembers", members).put("PendingTeamMembers", pending);
    }

    /** Invites e-mails to the team: registered users join at once, others stay invited until they register. */
    private static JSONObject invite(Request r) {
        try {
            JSONObject profile = profile(r, true);
            JSONArray emails = r.json().optJSONArray("emails_to_send");
            JSONObject owner = Listings.Users.byId(r.store, profile.optString("userid"));
            for (int i = 0; emails != null && i < emails.length(); i++) {
                String email = emails.getJSONObject(i).optString("email").trim();
                String designation = emails.getJSONObject(i).optString("designation");
                JSONObject user = r.store.userByEmail(email);
                if (email.isEmpty() || email.equalsIgnoreCase(Listings.Users.str(owner, "email"))) {
                    continue;
                }
                if (user != null) {
                    if (!isMember(r.store, profile.optString("id"), user.optString("id"))) {
                        addMember(r.store, profile, user, designation);
                    }
                } else if (!invited(r.store, profile.optString("id"), email)) {
                    long now = Listings.now();
                    r.store.insert("team_invites", new JSONObject().put("SourceItemId", profile.optString("id"))
                            .put("SourceItemTypeId", r.json().optString("SourceItemTypeId")).put("email", email)
                            .put("designation", designation).put("RecAddDate", now).put("RecModDate", now));
                }
            }
            return new JSONObject().put("status", "success");
        } catch (ApiError e) {
            return new JSONObject().put("code", e.code).put("Error", e.getMessage());
        }
    }

    private static boolean invited(Store store, String profileId, String email) {
        for (JSONObject invite : store.table("team_invites").values()) {
            if (profileId.equals(invite.optString("SourceItemId")) && email.equalsIgnoreCase(invite.optString("email"))) {
                return true;
            }
        }
        return false;
    }

    /** The team row named by TeamMemberId whose profile the caller manages (a member may remove himself). */
    private static JSONObject member(Request r, String id) {
        JSONObject member = r.store.table("team_members").get(id);
        JSONObject user = r.requireUser();
        if (member == null) {
            throw new ApiError("not_found", "This team member no longer exists.");
        }
        JSONObject profile = Listings.find(r.store, member.optString("SourceItemId"));
        if (!user.optString("id").equals(member.optString("UserId"))
                && (profile == null || !user.optString("id").equals(profile.optString("userid")))) {
            throw new ApiError("not_owner", "You can not change this team.");
        }
        return member;
    }

    private static JSONObject updateMember(Request r) {
        try {
            member(r, r.data().optString("TeamMemberId")).put("designation", r.data().optString("designation"));
            return new JSONObject().put("status", "success");
        } catch (ApiError e) {
            return new JSONObject().put("status", "failed").put("code", e.code).put("reason", e.getMessage());
        }
    }

    private static JSONObject deleteMember(Request r) {
        JSONObject member = member(r, r.json().optString("TeamMemberId"));
        r.store.table("team_members").remove(member.optString("id"));
        JSONObject profile = Listings.find(r.store, member.optString("SourceItemId"));
        JSONObject delegate = profile == null ? null : profile.optJSONObject("DelegatedTeamMember");
        if (delegate != null && member.optString("UserId").equals(delegate.optString("TeamMemberUserId"))) {
            profile.remove("DelegatedTeamMember");
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }

    private static JSONObject deleteInvite(Request r) {
        JSONObject invite = r.store.table("team_invites").get(r.json().optString("InvitedTeamMemberId"));
        if (invite == null) {
            throw new ApiError("not_found", "This invitation no longer exists.");
        }
        JSONObject profile = Listings.find(r.store, invite.optString("SourceItemId"));
        if (profile == null || !r.requireUser().optString("id").equals(profile.optString("userid"))) {
            throw new ApiError("not_owner", "Only the owner can change the team.");
        }
        r.store.table("team_invites").remove(invite.optString("id"));
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }

    private static JSONObject delegate(Request r) {
        JSONObject profile = profile(r, false);
        JSONObject out = new JSONObject().put("PostEnquiriesToInd", profile.getJSONObject("f").optString("PostEnquiriesToInd"));
        JSONObject delegate = profile.optJSONObject("DelegatedTeamMember");
        if (delegate == null) {
            // with no delegate, the owner answers the enquiries
            JSONObject owner = Listings.Users.byId(r.store, profile.optString("userid"));
            delegate = new JSONObject().put("TeamMemberUserId", profile.optString("userid"))
                    .put("TeamMemberEmail", Listings.Users.str(owner, "email")).put("TeamMemberCountry", Listings.Users.str(owner, "country"))
                    .put("TeamMemberDialingCode", Listings.Users.str(owner, "dialing_code"))
                    .put("TeamMemberPhoneNo", Listings.Users.str(owner, "mobilenumber"));
        }
        JSONObject user = Listings.Users.byId(r.store, delegate.optString("TeamMemberUserId"));
        out.put("DelegatedTeamMember", new JSONObject(delegate.toMap()).put("TeamMemberName", Listings.Users.fullName(user)));
        return out;
    }

    /** Sets the team member who answers the profile's enquiries, or clears it (all fields ""). */
    private static JSONObject setDelegate(Request r) {
        JSONObject data = r.data();
        JSONObject profile = profile(r, true);
        String userId = data.optString("TeamMemberUserId");
        if (userId.isEmpty()) {
            profile.remove("DelegatedTeamMember");
        } else {
            if (!isMember(r.store, profile.optString("id"), userId) && !userId.equals(profile.optString("userid"))) {
                throw new ApiError("not_member", "Only a team member can answer the enquiries.");
            }
            JSONObject delegate = new JSONObject();
            for (String key : new String[]{"TeamMemberUserId", "TeamMemberEmail", "TeamMemberCountry", "TeamMemberDialingCode",
                    "TeamMemberPhoneNo"}) {
                delegate.put(key, data.optString(key));
            }
            profile.put("DelegatedTeamMember", delegate);
        }
        profile.getJSONObject("f").put("PostEnquiriesToInd", data.optString("PostEnquiriesToInd"));
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("SourceItemId", profile.optString("id")).put("SourceItemTypeId", data.optString("SourceItemTypeId")));
    }

    /** Links a job-board client id to a business: a well-formed id that no other business uses. */
    private static JSONObject jobAdderClientId(Request r) {
        JSONObject data = r.data();
        JSONObject row = Listings.requireEditable(r.store, data.optString("BusinessProfileId"), r.requireUser());
        String clientId = data.optString("clientid").trim();
        boolean taken = !Listings.select(r.store, other -> !other.optString("id").equals(row.optString("id"))
                && clientId.equalsIgnoreCase(other.getJSONObject("f").optString("JobAdderClientId"))).isEmpty();
        if (!clientId.matches("[A-Za-z0-9_-]{3,64}") || taken) {
            return new JSONObject().put("result", new JSONObject().put("status", "failed")
                    .put("message", taken ? "This client id is linked to another business." : "This client id is not valid."));
        }
        row.getJSONObject("f").put("JobAdderClientId", clientId);
        return new JSONObject().put("result", new JSONObject().put("status", "success")
                .put("message", "Client id " + clientId + " linked to " + Listings.name(row)));
    }
}
