package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Contacts and message requests: the contact list, adding, blocking, unblocking and removing contacts, nicknames,
 * matching the phone book against users, invitations, asking a non-contact for permission to chat and answering
 * such requests, recipient suggestions. Rows: "contacts" (userid = owner of the list, contactid = the other user,
 * nickname, blocked "1"/"0", thread_id, modified) and "message_requests" (from_userid, to_userid, message, status
 * "0" pending / "1" accepted / "2" declined, date). The rosters on the chat server follow the contact rows.
 */
final class ContactApi {

    private static final int PAGE_SIZE = 20;

    private ContactApi() {
    }

    static void register(Router router) {
        router.api("con", r -> new JSONObject().put("contacts", contactList(r.store, r.requireUser())));
        router.api("cbu", ContactApi::updateContacts);
        router.api("updatecontact", ContactApi::nickname);
        router.api("checkcontacts", ContactApi::checkContacts);
        router.api("invite", ContactApi::invite);
        router.api("contactsandrequestsV2", ContactApi::contactsAndRequests);
        router.api("sendmessagerequest", ContactApi::sendRequest);
        router.api("interactonmessagerequest", ContactApi::answerRequest);
        router.api("sgu", ContactApi::suggest);
    }

    // ---------------------------------------------------------------------------------------- shared

    /** The failure most of these calls read: {"code","Error"} (and "reason" for the readers that take that). */
    static ApiError error(String code, String message) {
        return new ApiError(code, message, new JSONObject().put("code", code).put("Error", message).put("reason", message));
    }

    /** The failure of a call whose work on the chat server did not go through. */
    static ApiError chatError(IOException e) {
        return error("chat_unavailable", "The chat server did not do this: " + e.getMessage());
    }

    static JSONObject user(Store store, String id) {
        JSONObject user = Listings.Users.byId(store, id);
        if (user == null) {
            throw error("user_not_found", "This user no longer exists.");
        }
        return user;
    }

    /** The one-to-one thread of two users as the app names it: both ids, the smaller number first. */
    static String threadId(String a, String b) {
        return Long.parseLong(a) < Long.parseLong(b) ? a + "_" + b : b + "_" + a;
    }

    /** The owner's row for the other user in "contacts", or null. */
    static JSONObject contact(Store store, String ownerId, String otherId) {
        for (JSONObject row : store.table("contacts").values()) {
            if (ownerId.equals(row.optString("userid")) && otherId.equals(row.optString("contactid"))) {
                return row;
            }
        }
        return null;
    }

    static boolean isContact(Store store, String ownerId, String otherId) {
        JSONObject row = contact(store, ownerId, otherId);
        return row != null && !"1".equals(row.optString("blocked"));
    }

    /** A user as the viewer's contact lists show them, with the viewer's nickname, flags and thread. */
    static JSONObject card(Store store, JSONObject viewer, JSONObject other) {
        String me = viewer.getString("id");
        String id = other.getString("id");
        JSONObject row = contact(store, me, id);
        boolean blocked = row != null && "1".equals(row.optString("blocked"));
        String blockedFlag = blocked ? "1" : "0";
        return new JSONObject().put("userid", id).put("username", other.optString("email"))
                .put("firstname", other.optString("firstname")).put("lastname", other.optString("lastname"))
                .put("nickname", row == null ? "" : row.optString("nickname"))
                .put("mobilenumber", other.optString("mobilenumber")).put("ejabberd_id", ChatServer.jid(other))
                .put("thread_id", threadId(me, id))
                .put("contact_modified", row == null ? other.optLong("created") : row.optLong("modified"))
                .put("blocked", blockedFlag).put("is_blocked", blockedFlag)
                .put("is_contact", row != null && !blocked ? "1" : "0")
                .put("isSameCountry", viewer.optString("country").equals(other.optString("country")) ? 1 : 0)
                .put("avatar", Listings.Users.avatar(other));
    }

    private static List<JSONObject> contactRows(Store store, JSONObject viewer) {
        List<JSONObject> cards = new ArrayList<>();
        for (JSONObject row : store.table("contacts").values()) {
            JSONObject other = row.optString("userid").equals(viewer.getString("id"))
                    ? Listings.Users.byId(store, row.optString("contactid")) : null;
            if (other != null) {
                cards.add(card(store, viewer, other));
            }
        }
        cards.sort(Comparator.comparing((JSONObject c) -> (c.getString("firstname") + " " + c.getString("lastname"))
                .toLowerCase()));
        return cards;
    }

    private static JSONArray contactList(Store store, JSONObject viewer) {
        return new JSONArray(contactRows(store, viewer));
    }

    /** Brings the two users' roster items on the chat server in line with their contact rows. */
    static void syncRoster(Store store, JSONObject a, JSONObject b) {
        boolean aHasB = isContact(store, a.getString("id"), b.getString("id"));
        boolean bHasA = isContact(store, b.getString("id"), a.getString("id"));
        try {
            ChatServer.roster(a, b, aHasB && bHasA ? "both" : aHasB ? "to" : bHasA ? "from" : "none");
        } catch (IOException e) {
            throw chatError(e);
        }
    }

    /** Adds the other user to the owner's contacts (unblocked), or leaves an existing row as it is. */
    static JSONObject addContact(Store store, String ownerId, String otherId) {
        JSONObject row = contact(store, ownerId, otherId);
        if (row == null) {
            row = store.insert("contacts", new JSONObject().put("userid", ownerId).put("contactid", otherId)
                    .put("nickname", "").put("blocked", "0").put("thread_id", threadId(ownerId, otherId))
                    .put("modified", Listings.now()));
        }
        return row;
    }

    // ---------------------------------------------------------------------------------------- contacts

    /** {data:[{id}], mode add|block|unblock|delete}: changes the caller's rows for those users. */
    private static JSONObject updateContacts(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        String mode = request.json().optString("mode");
        JSONArray ids = request.json().optJSONArray("data");
        if (ids == null || ids.isEmpty()) {
            throw error("no_contacts", "No contact was given.");
        }
        for (int i = 0; i < ids.length(); i++) {
            JSONObject other = user(store, ids.getJSONObject(i).optString("id"));
            String otherId = other.getString("id");
            if (otherId.equals(me.getString("id"))) {
                throw error("own_account", "You can not add or block yourself.");
            }
            switch (mode) {
                case "add":
                    addContact(store, me.getString("id"), otherId);
                    break;
                case "block":
                case "unblock":
                    addContact(store, me.getString("id"), otherId).put("blocked", mode.equals("block") ? "1" : "0")
                            .put("modified", Listings.now());
                    break;
                case "delete":
                    JSONObject row = contact(store, me.getString("id"), otherId);
                    if (row != null) {
                        store.table("contacts").remove(row.getString("id"));
                    }
                    break;
                default:
                    throw error("invalid_mode", "Unknown contact update: " + mode);
            }
            syncRoster(store, me, other);
        }
        return new JSONObject().put("contacts", new JSONObject().put("status", "success"));
    }

    /** {mode get|update, data{contactuserid, nickname}}: reads a contact card or sets the nickname. */
    private static JSONObject nickname(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONObject data = request.data();
        JSONObject other = user(store, data.optString("contactuserid"));
        if ("update".equals(request.json().optString("mode"))) {
            JSONObject row = contact(store, me.getString("id"), other.getString("id"));
            if (row == null) {
                throw error("not_contact", "This user is not in your contacts.");
            }
            row.put("nickname", data.optString("nickname").trim()).put("modified", Listings.now());
        }
        return new JSONObject().put("status", "success").put("contacts", new JSONArray().put(card(store, me, other)));
    }

    /** Phone-book entries {email, phone (international), device_phone} matched to users by e-mail or number. */
    private static JSONObject checkContacts(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONArray entries = request.data().optJSONArray("contacts");
        JSONArray answer = new JSONArray();
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            String email = entry.optString("email").trim();
            String phone = digits(entry.optString("phone"));
            JSONObject match = email.isEmpty() ? null : store.userByEmail(email);
            for (JSONObject user : store.table("users").values()) {
                if (match == null && !phone.isEmpty() && phone.equals(digits(phoneOf(user)))) {
                    match = user;
                }
            }
            answer.put(new JSONObject().put("phone", entry.optString("phone")).put("device_phone", entry.optString("device_phone"))
                    .put("email", email).put("userphoneno", match == null ? "" : phoneOf(match))
                    .put("useremail", match == null ? "" : match.optString("email"))
                    .put("userid", match == null ? 0 : Integer.parseInt(match.getString("id")))
                    .put("is_contact", match != null && isContact(store, me.getString("id"), match.getString("id")) ? 1 : 0));
        }
        return new JSONObject().put("contacts", answer);
    }

    /** The user's number in international form, "+<dialing code><number>", or "" without a number. */
    private static String phoneOf(JSONObject user) {
        String number = digits(user.optString("mobilenumber")).replaceFirst("^0+", "");
        return number.isEmpty() ? "" : "+" + digits(user.optString("dialing_code")) + number;
    }

    private static String digits(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * {users_to_send:[{id}], emails_to_send:[{email}]}: the users among them (by id or e-mail) are returned for
     * the app to message them; an e-mail address without an account gets an invitation mail.
     */
    private static JSONObject invite(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONArray users = request.json().optJSONArray("users_to_send");
        JSONArray emails = request.json().optJSONArray("emails_to_send");
        List<JSONObject> invited = new ArrayList<>();
        List<String> mails = new ArrayList<>();
        for (int i = 0; users != null && i < users.length(); i++) {
            invited.add(user(store, users.getJSONObject(i).optString("id")));
        }
        for (int i = 0; emails != null && i < emails.length(); i++) {
            String email = emails.getJSONObject(i).optString("email").trim();
            JSONObject user = email.isEmpty() ? null : store.userByEmail(email);
            if (user != null) {
                invited.add(user);
            } else if (!email.isEmpty()) {
                mails.add(email);
            }
        }
        if (invited.isEmpty() && mails.isEmpty()) {
            throw error("no_recipients", "Please choose whom to invite.");
        }
        for (String email : mails) {
            store.sendMessage("email", email, Listings.Users.fullName(me) + " invites you to WorkApp",
                    Listings.Users.fullName(me) + " (" + me.optString("email") + ") would like to chat with you on WorkApp.");
        }
        JSONArray contacts = new JSONArray();
        for (JSONObject user : invited) {
            contacts.put(new JSONObject().put("UserId", user.getString("id")).put("username", user.optString("email"))
                    .put("UserFirstName", user.optString("firstname")).put("UserLastName", user.optString("lastname"))
                    .put("UserPhoto", Listings.Users.avatar(user).optString("medium")).put("ejabberd_id", ChatServer.jid(user))
                    .put("RecModDate", user.optLong("created")));
        }
        return new JSONObject().put("status", "success").put("contact", contacts);
    }

    // ---------------------------------------------------------------------------------------- requests

    /** {request_type, resultfrom}: a page of contacts (resultfrom is 1-based) and every pending request. */
    private static JSONObject contactsAndRequests(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        String myId = me.getString("id");
        List<JSONObject> all = contactRows(store, me);
        int from = Math.max(1, request.json().optInt("resultfrom", 1));
        JSONArray page = new JSONArray();
        for (int i = from - 1; i < all.size() && i < from - 1 + PAGE_SIZE; i++) {
            page.put(all.get(i));
        }
        JSONArray requests = new JSONArray();
        for (JSONObject row : store.table("message_requests").values()) {
            boolean sent = myId.equals(row.optString("from_userid"));
            if ("0".equals(row.optString("status")) && (sent || myId.equals(row.optString("to_userid")))) {
                JSONObject other = Listings.Users.byId(store, row.optString(sent ? "to_userid" : "from_userid"));
                if (other != null) {
                    requests.put(card(store, me, other).put("message", row.optString("message"))
                            .put("request_type", sent ? "sent" : "received"));
                }
            }
        }
        return new JSONObject().put("contacts", new JSONObject().put("contacts", page)
                .put("summary", new JSONObject().put("totalresults", all.size()))).put("messagerequests", requests);
    }

    private static JSONObject requestRow(Store store, String fromId, String toId) {
        for (JSONObject row : store.table("message_requests").values()) {
            if (fromId.equals(row.optString("from_userid")) && toId.equals(row.optString("to_userid"))) {
                return row;
            }
        }
        return null;
    }

    private static JSONObject result(String status, String reason) {
        return new JSONObject().put("result", new JSONObject().put("status", status).put("reason", reason));
    }

    /** {data{userid, message}}: asks a user who is not a contact yet for permission to chat. */
    private static JSONObject sendRequest(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONObject other = Listings.Users.byId(store, request.data().optString("userid"));
        if (other == null || other.getString("id").equals(me.getString("id"))) {
            return result("failed", "This user can not be asked.");
        }
        if (isContact(store, me.getString("id"), other.getString("id"))
                && isContact(store, other.getString("id"), me.getString("id"))) {
            return result("failed", Listings.Users.fullName(other) + " is already in your contacts.");
        }
        JSONObject row = requestRow(store, me.getString("id"), other.getString("id"));
        if (row == null) {
            row = store.insert("message_requests", new JSONObject().put("from_userid", me.getString("id"))
                    .put("to_userid", other.getString("id")));
        }
        row.put("message", request.data().optString("message")).put("status", "0").put("date", Listings.now());
        return result("success", "");
    }

    /**
     * {data{userid, status, message}}: 1 accepts and 2 declines the request that user sent the caller (accepting
     * makes the two contacts of each other), 3 sends the caller's request to that user again, 4 withdraws it.
     */
    private static JSONObject answerRequest(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONObject data = request.data();
        JSONObject other = Listings.Users.byId(store, data.optString("userid"));
        if (other == null) {
            return result("failed", "This user no longer exists.");
        }
        String myId = me.getString("id");
        String otherId = other.getString("id");
        String status = data.optString("status");
        boolean mine = status.equals("3") || status.equals("4");
        JSONObject row = mine ? requestRow(store, myId, otherId) : requestRow(store, otherId, myId);
        if (row == null || (!status.equals("3") && !"0".equals(row.optString("status")))) {
            return result("failed", "There is no open request with this user.");
        }
        switch (status) {
            case "1":
                row.put("status", "1");
                addContact(store, myId, otherId);
                addContact(store, otherId, myId);
                syncRoster(store, me, other);
                break;
            case "2":
                row.put("status", "2");
                break;
            case "3":
                if (!data.optString("message").isEmpty()) {
                    row.put("message", data.optString("message"));
                }
                row.put("status", "0").put("date", Listings.now());
                break;
            case "4":
                store.table("message_requests").remove(row.getString("id"));
                break;
            default:
                return result("failed", "Unknown answer: " + status);
        }
        return result("success", "");
    }

    /** {data{query}}: the caller's contacts and groups whose name or e-mail holds the text. */
    private static JSONObject suggest(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        String query = request.data().optString("query").trim().toLowerCase();
        JSONArray matches = new JSONArray();
        for (JSONObject card : contactRows(store, me)) {
            String text = (card.getString("firstname") + " " + card.getString("lastname") + " " + card.getString("nickname")
                    + " " + card.getString("username")).toLowerCase();
            if ("0".equals(card.getString("blocked")) && text.contains(query)) {
                matches.put(new JSONObject().put("userid", card.getString("userid")).put("username", card.getString("username"))
                        .put("firstname", card.getString("firstname")).put("lastname", card.getString("lastname"))
                        .put("type", "user"));
            }
        }
        for (JSONObject group : GroupApi.groupsOf(store, me.getString("id"))) {
            if (group.optString("name").toLowerCase().contains(query)) {
                matches.put(new JSONObject().put("userid", group.getString("id")).put("username", group.optString("name"))
                        .put("firstname", group.optString("name")).put("lastname", "").put("type", "group"));
            }
        }
        return new JSONObject().put("data", matches);
    }
}
