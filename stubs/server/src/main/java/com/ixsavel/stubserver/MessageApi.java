package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages: sending a message through the backend (/mnw, delivered over the chat server as the app itself sends
 * it, and kept), pages of those messages (/getlatestmsgs), the archived messages of the user's group rooms
 * (/getthreadslist, read from the chat server's archive), deleting messages and whole threads for the user
 * (/deletexmppmessage, /mdf) and the name of a listing shared in a chat (/getlistinginfo). Rows: "messages"
 * (thread_id, sender, participants [user ids], text, type, share_type, share_id, images, date),
 * "message_deletions" (userid, message_id), "thread_clears" (userid, thread_id, date).
 */
final class MessageApi {

    private static final int PAGE_SIZE = 30;
    private static final Pattern PAIR_THREAD = Pattern.compile("(\\d+)_(\\d+)");

    private MessageApi() {
    }

    static void register(Router router) {
        router.api("mnw", MessageApi::send);
        router.api("getlatestmsgs", MessageApi::latest);
        router.api("getthreadslist", MessageApi::archived);
        router.api("deletexmppmessage", MessageApi::delete);
        router.api("mdf", request -> {
            JSONObject me = request.requireUser();
            JSONArray ids = request.json().optJSONArray("message_id");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                markDeleted(request.store, me, ids.getJSONObject(i).optString("id"));
            }
            return new JSONObject().put("status", "success");
        });
        router.api("getlistinginfo", MessageApi::listingInfo);
    }

    // ---------------------------------------------------------------------------------------- sending

    /**
     * {users_to_send, groups_to_send, emails_to_send:[{id|email}], data{message, share_type, share_id, images},
     * thread_id}: a message from the caller. A thread that is a room goes to the room; otherwise each user gets
     * it in the given thread, or in the thread of the two of them; groups go to their rooms; an e-mail address
     * without an account gets it by mail.
     */
    private static JSONObject send(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONObject body = request.json();
        JSONObject data = request.data();
        String thread = body.optString("thread_id");
        List<JSONObject> users = new ArrayList<>();
        List<String> mails = new ArrayList<>();
        Map<String, List<JSONObject>> rooms = new LinkedHashMap<>();
        JSONArray list = body.optJSONArray("users_to_send");
        for (int i = 0; list != null && i < list.length(); i++) {
            users.add(ContactApi.user(store, list.getJSONObject(i).optString("id")));
        }
        list = body.optJSONArray("emails_to_send");
        for (int i = 0; list != null && i < list.length(); i++) {
            String email = list.getJSONObject(i).optString("email").trim();
            JSONObject user = store.userByEmail(email);
            if (user != null) {
                users.add(user);
            } else if (!email.isEmpty()) {
                mails.add(email);
            }
        }
        try {
            if (ChatServer.roomName(thread) != null) {
                rooms.put(thread, roomPeople(store, me, thread));
                users.clear();
            }
            list = body.optJSONArray("groups_to_send");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject group = store.table(GroupApi.TABLE).get(list.getJSONObject(i).optString("id"));
                if (group == null) {
                    throw ContactApi.error("group_not_found", "This group no longer exists.");
                }
                rooms.put(group.getString("thread_id"), roomPeople(store, me, group.getString("thread_id")));
            }
            if (users.isEmpty() && rooms.isEmpty() && mails.isEmpty()) {
                throw ContactApi.error("no_recipients", "Please choose whom to send the message to.");
            }
            long now = Listings.now();
            String firstId = null;
            for (JSONObject user : users) {
                String threadId = thread.isEmpty() ? ContactApi.threadId(me.getString("id"), user.getString("id")) : thread;
                List<JSONObject> people = List.of(me, user);
                JSONObject row = record(store, me, threadId, people, data, now);
                ChatServer.send(me, ChatServer.jid(user), stanza(row, ChatServer.jid(user), "chat", people));
                firstId = firstId == null ? row.getString("id") : firstId;
            }
            for (Map.Entry<String, List<JSONObject>> room : rooms.entrySet()) {
                JSONObject row = record(store, me, room.getKey(), room.getValue(), data, now);
                ChatServer.send(me, room.getKey(), stanza(row, room.getKey(), "groupchat", room.getValue()));
                firstId = firstId == null ? row.getString("id") : firstId;
            }
            for (String email : mails) {
                JSONObject row = record(store, me, "", List.of(me), data, now);
                store.sendMessage("email", email, "A message from " + Listings.Users.fullName(me) + " on WorkApp",
                        data.optString("message"));
                firstId = firstId == null ? row.getString("id") : firstId;
            }
            return new JSONObject().put("status", "success").put("message_id", firstId).put("RecAddDate", now);
        } catch (IOException e) {
            throw ContactApi.chatError(e);
        }
    }

    /**
     * The rating prompt after an order: a system message from the seller to the buyer in the thread of the two,
     * carrying the buyer's rating reminder (itemtype "Rating", as the chat code reads it).
     */
    static void ratingPrompt(Store store, JSONObject seller, JSONObject buyer, String reminderId, String text) {
        List<JSONObject> people = List.of(seller, buyer);
        JSONObject row = record(store, seller, ContactApi.threadId(seller.getString("id"), buyer.getString("id")), people,
                new JSONObject().put("message", text).put("share_type", "Rating").put("share_id", reminderId), Listings.now());
        row.put("type", "system");
        try {
            ChatServer.send(seller, ChatServer.jid(buyer), stanza(row, ChatServer.jid(buyer), "chat", people));
        } catch (IOException e) {
            throw ContactApi.chatError(e);
        }
    }

    /** The people of a room the caller belongs to (users of this backend), the caller first. */
    private static List<JSONObject> roomPeople(Store store, JSONObject me, String room) throws IOException {
        List<String> jids = ChatServer.roomMembers(ChatServer.roomName(room));
        if (!jids.contains(ChatServer.jid(me))) {
            throw ContactApi.error("not_member", "You are not a member of this group.");
        }
        List<JSONObject> people = new ArrayList<>(List.of(me));
        for (String jid : jids) {
            JSONObject user = store.userWhere("ejabberd_id", jid);
            if (user != null && user != me) {
                people.add(user);
            }
        }
        return people;
    }

    private static JSONObject record(Store store, JSONObject me, String threadId, List<JSONObject> people, JSONObject data,
                                     long now) {
        JSONArray participants = new JSONArray();
        for (JSONObject person : people) {
            participants.put(person.getString("id"));
        }
        JSONArray images = data.optJSONArray("images");
        images = images != null ? images : new JSONArray();
        return store.insert("messages", new JSONObject().put("thread_id", threadId).put("sender", me.getString("id"))
                .put("participants", participants).put("text", data.optString("message"))
                .put("type", images.isEmpty() ? "text" : images.getJSONObject(0).optString("type", "image"))
                .put("share_type", data.optString("share_type")).put("share_id", data.optString("share_id"))
                .put("images", images).put("date", now));
    }

    /** The message as the app's MyXMPP.createXMPPMessage builds it, with the message's row id as its id. */
    private static String stanza(JSONObject row, String to, String type, List<JSONObject> people) {
        JSONArray users = new JSONArray();
        for (JSONObject person : people) {
            users.put(new JSONObject().put("firstname", person.optString("firstname"))
                    .put("lastname", person.optString("lastname")).put("MessParticipantUserId", person.getString("id"))
                    .put("user_jabberid", ChatServer.jid(person)).put("has_left", 0).put("user_name", person.optString("email"))
                    .put("user_modified", person.optLong("created"))
                    .put("user_avatar", new JSONObject().put("medium", Listings.Users.avatar(person).optString("medium"))));
        }
        StringBuilder xml = new StringBuilder("<message type='").append(type).append("' id='").append(row.getString("id"))
                .append("' to='").append(ChatServer.escape(to)).append("'><body>")
                .append(ChatServer.escape(row.optString("text"))).append("</body><thread>")
                .append(ChatServer.escape(row.optString("thread_id"))).append("</thread><store xmlns='urn:xmpp:hints'/>")
                .append(element("msgType", row.optString("type"))).append(element("sentdate", row.optString("date")))
                .append(element("itemid", row.optString("share_id"))).append(element("itemtype", row.optString("share_type")));
        JSONArray images = row.getJSONArray("images");
        if (!images.isEmpty()) {
            JSONObject media = images.getJSONObject(0);
            xml.append("<data xmlns='jabber:client' url='").append(ChatServer.escape(media.optString("url")))
                    .append("' type='").append(ChatServer.escape(media.optString("type"))).append("' duration='")
                    .append(ChatServer.escape(media.optString("duration"))).append("'/>");
        }
        return xml.append(element("jsondata", new JSONObject().put("Users", users).toString()))
                .append("<markable xmlns='urn:xmpp:chat-markers:0'/></message>").toString();
    }

    private static String element(String name, String text) {
        return "<" + name + " xmlns='jabber:client'>" + ChatServer.escape(text) + "</" + name + ">";
    }

    // ---------------------------------------------------------------------------------------- reading

    private static boolean isDeleted(Store store, JSONObject me, String messageId) {
        for (JSONObject row : store.table("message_deletions").values()) {
            if (me.getString("id").equals(row.optString("userid")) && messageId.equals(row.optString("message_id"))) {
                return true;
            }
        }
        return false;
    }

    private static void markDeleted(Store store, JSONObject me, String messageId) {
        if (!isDeleted(store, me, messageId)) {
            store.insert("message_deletions", new JSONObject().put("userid", me.getString("id")).put("message_id", messageId));
        }
    }

    /** When the user last cleared the thread (epoch seconds), 0 when never. */
    private static long clearedAt(Store store, JSONObject me, String threadId) {
        JSONObject row = clearRow(store, me, threadId);
        return row == null ? 0 : row.optLong("date");
    }

    private static JSONObject clearRow(Store store, JSONObject me, String threadId) {
        for (JSONObject row : store.table("thread_clears").values()) {
            if (me.getString("id").equals(row.optString("userid")) && threadId.equals(row.optString("thread_id"))) {
                return row;
            }
        }
        return null;
    }

    /**
     * {data{thread_id, message_id, order}}: the thread's messages sent through the backend that the caller sees,
     * after the anchor message ("asc", oldest first) or before it ("desc", newest first; the newest without one).
     */
    private static JSONObject latest(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONObject data = request.data();
        String threadId = data.optString("thread_id");
        String anchor = data.optString("message_id");
        boolean ascending = "asc".equalsIgnoreCase(data.optString("order"));
        long cleared = clearedAt(store, me, threadId);
        List<JSONObject> rows = new ArrayList<>();
        int anchorIndex = -1;
        for (JSONObject row : store.table("messages").values()) {
            if (threadId.equals(row.optString("thread_id")) && row.getJSONArray("participants").toList().contains(me.getString("id"))
                    && row.optLong("date") > cleared && !isDeleted(store, me, row.getString("id"))) {
                anchorIndex = row.getString("id").equals(anchor) ? rows.size() : anchorIndex;
                rows.add(row);
            }
        }
        JSONArray messages = new JSONArray();
        if (ascending) {
            for (int i = anchorIndex + 1; i < rows.size() && messages.length() < PAGE_SIZE; i++) {
                messages.put(message(me, rows.get(i)));
            }
        } else {
            for (int i = (anchorIndex < 0 ? rows.size() : anchorIndex) - 1; i >= 0 && messages.length() < PAGE_SIZE; i--) {
                messages.put(message(me, rows.get(i)));
            }
        }
        return new JSONObject().put("threads", new JSONObject().put("messages", messages));
    }

    private static JSONObject message(JSONObject me, JSONObject row) {
        boolean mine = me.getString("id").equals(row.optString("sender"));
        JSONArray images = row.getJSONArray("images");
        JSONObject media = images.isEmpty() ? new JSONObject() : images.getJSONObject(0);
        return new JSONObject().put("MessageId", row.getString("id")).put("MessageText", row.optString("text"))
                .put("MessageSenderUserId", row.optString("sender")).put("RecAddDate", row.optString("date"))
                .put("hasRead", mine ? "1" : "0").put("is_owner", mine ? "1" : "0").put("messageType", row.optString("type"))
                .put("RatingsReminderId", "Rating".equals(row.optString("share_type")) ? row.optString("share_id") : "").put("ShareSourceItemType", row.optString("share_type"))
                .put("ShareSourceItemId", row.optString("share_id"))
                .put("system_message", "system".equals(row.optString("type")) ? "1" : "0")
                .put("images", new JSONObject().put("image_full", media.optString("url"))
                        .put("duration", media.optString("duration")).put("image_type", media.optString("type")));
    }

    /**
     * {data{id, threads:[room JIDs]}}: the archived messages of those rooms that the caller has not deleted, as
     * stanza XML. The app takes the room JIDs from its MucSub subscription list by cutting the XML text, so an
     * entry may carry the rest of the element after the JID; it ends at the first quote. The app swaps from and
     * to of every group message it reads here (services/MessageService.processMessagesResult), so each one comes
     * addressed from the reader to room/nick, and reads as if the room had just delivered it.
     */
    private static JSONObject archived(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONArray threads = request.data().optJSONArray("threads");
        JSONArray stanzas = new JSONArray();
        Pattern from = Pattern.compile("^(<message [^>]*?)\\bfrom='([^']*)'");
        try {
            for (int i = 0; threads != null && i < threads.length(); i++) {
                String room = threads.optString(i).split("'", 2)[0].trim();
                if (ChatServer.roomName(room) == null) {
                    continue;
                }
                long cleared = clearedAt(store, me, room);
                for (JSONObject message : ChatServer.roomArchive(me, room)) {
                    if (message.getLong("date") > cleared && !isDeleted(store, me, message.getString("id"))) {
                        String xml = message.getString("xml");
                        Matcher sender = from.matcher(xml);
                        stanzas.put(sender.find() ? sender.group(1) + "from='" + ChatServer.escape(ChatServer.jid(me))
                                + "' to='" + sender.group(2) + "'" + xml.substring(sender.end()) : xml);
                    }
                }
            }
        } catch (IOException e) {
            throw ContactApi.chatError(e);
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success").put("data", stanzas));
    }

    /**
     * {data{type chat|groupchat, mode messages|threads, ids}}: hides messages, or clears whole threads, for the
     * caller; clearing a one-to-one thread also removes the caller's archive of that chat from the chat server.
     */
    private static JSONObject delete(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONObject data = request.data();
        JSONArray ids = data.optJSONArray("ids");
        boolean threads = "threads".equals(data.optString("mode"));
        try {
            for (int i = 0; ids != null && i < ids.length(); i++) {
                String id = ids.optString(i);
                if (!threads) {
                    markDeleted(store, me, id);
                    continue;
                }
                JSONObject row = clearRow(store, me, id);
                if (row == null) {
                    row = store.insert("thread_clears", new JSONObject().put("userid", me.getString("id")).put("thread_id", id));
                }
                row.put("date", Listings.now());
                Matcher pair = PAIR_THREAD.matcher(id);
                if ("chat".equals(data.optString("type")) && pair.matches()) {
                    String otherId = pair.group(1).equals(me.getString("id")) ? pair.group(2) : pair.group(1);
                    JSONObject other = Listings.Users.byId(store, otherId);
                    if (other != null) {
                        ChatServer.removeArchive(me, ChatServer.jid(other));
                    }
                }
            }
        } catch (IOException e) {
            throw ContactApi.chatError(e);
        }
        return new JSONObject().put("result", new JSONObject().put("status", "success"));
    }

    /** {data{listing_id, listing_type}}: the name a chat shows for a shared listing (ids are unique across types). */
    private static JSONObject listingInfo(Request request) {
        JSONObject data = request.data();
        JSONObject listing = Listings.find(request.store, data.optString("listing_id"));
        if (listing == null) {
            return new JSONObject().put("status", "failed").put("code", "not_found")
                    .put("reason", "This listing no longer exists.");
        }
        return new JSONObject().put("status", "success").put("name", Listings.name(listing));
    }
}
