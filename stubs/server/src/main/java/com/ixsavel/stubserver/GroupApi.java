package com.ixsavel.stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Groups: named collections of users and listings that a user keeps ("General" for saved listings, "Contact"
 * for groups made from a chat), each with a group chat room on the chat server (<group id>@conference...) whose
 * owner is the group's owner and whose members and MucSub subscribers are the group's users. Rows of
 * "chat_groups": userid (owner), name, image (URL), group_type, room (room name), thread_id (room JID), entities
 * [{entity_id, entity_type, date}], date.
 */
final class GroupApi {

    static final String TABLE = "chat_groups";
    private static final String GENERAL = "General", CONTACT = "Contact";

    private GroupApi() {
    }

    static void register(Router router) {
        router.api("agr", GroupApi::saveGroup);
        router.api("cgr", r -> {
            checkName(r.store, r.requireUser(), r.data().optString("name").trim(), "");
            return new JSONObject().put("status", "success");
        });
        router.api("delgr", GroupApi::deleteGroup);
        router.api("mgr", r -> {
            JSONObject me = r.requireUser();
            JSONObject group = visibleGroup(r.store, me, r.data().optString("id"));
            return new JSONObject().put("groupdata", new JSONArray().put(groupData(r.store, me, group)));
        });
        router.api("ge", GroupApi::updateEntity);
        router.api("myg", r -> myGroups(r, false));
        router.api("mycg", r -> myGroups(r, true));
        router.api("sourcegroupinfo", GroupApi::sourceGroups);
    }

    // ---------------------------------------------------------------------------------------- rows

    private static boolean isUserType(String type) {
        return type.equalsIgnoreCase("User") || type.equalsIgnoreCase("UserProfile");
    }

    private static boolean hasMember(JSONObject group, String userId) {
        return entity(group, userId, "User") >= 0;
    }

    /** The index of the entity in the group, or -1. */
    private static int entity(JSONObject group, String id, String type) {
        JSONArray entities = group.getJSONArray("entities");
        for (int i = 0; i < entities.length(); i++) {
            JSONObject entity = entities.getJSONObject(i);
            String entityType = entity.optString("entity_type");
            if (id.equals(entity.optString("entity_id"))
                    && (entityType.equalsIgnoreCase(type) || (isUserType(entityType) && isUserType(type)))) {
                return i;
            }
        }
        return -1;
    }

    /** The groups the user owns or is a member of, oldest first. */
    static List<JSONObject> groupsOf(Store store, String userId) {
        List<JSONObject> groups = new ArrayList<>();
        for (JSONObject group : store.table(TABLE).values()) {
            if (userId.equals(group.optString("userid")) || hasMember(group, userId)) {
                groups.add(group);
            }
        }
        return groups;
    }

    private static JSONObject group(Store store, String id) {
        JSONObject group = store.table(TABLE).get(id);
        if (group == null) {
            throw ContactApi.error("group_not_found", "This group no longer exists.");
        }
        return group;
    }

    private static JSONObject visibleGroup(Store store, JSONObject me, String id) {
        JSONObject group = group(store, id);
        if (!me.getString("id").equals(group.optString("userid")) && !hasMember(group, me.getString("id"))) {
            throw ContactApi.error("not_member", "You are not a member of this group.");
        }
        return group;
    }

    private static JSONObject ownGroup(Store store, JSONObject me, String id) {
        JSONObject group = group(store, id);
        if (!me.getString("id").equals(group.optString("userid"))) {
            throw ContactApi.error("not_owner", "Only the owner of the group can do this.");
        }
        return group;
    }

    private static void checkName(Store store, JSONObject me, String name, String exceptId) {
        if (name.isEmpty()) {
            throw ContactApi.error("name_required", "Please enter a name for the group.");
        }
        for (JSONObject group : store.table(TABLE).values()) {
            if (me.getString("id").equals(group.optString("userid")) && name.equalsIgnoreCase(group.optString("name"))
                    && !group.getString("id").equals(exceptId)) {
                throw ContactApi.error("group_exists", "You already have a group named " + name + ".");
            }
        }
    }

    /** The room description MyXMPP reads: creator, avatar, creation and last change (epoch seconds). */
    private static JSONObject roomDescription(JSONObject group) {
        return new JSONObject().put("ThreadCreatedByUserId", group.optString("userid"))
                .put("group_avatar", group.optString("image")).put("threadcreatedate", group.optLong("date"))
                .put("lastupdatedate", Listings.now()).put("isgroupnamed", "1");
    }

    // ---------------------------------------------------------------------------------------- calls

    /**
     * {data{thread_id, group_id, group_name, group_image}}: renames an own group, or makes a new one with its room.
     * A group made from a chat takes that chat's people: a room of this chat server becomes the group's room as
     * it is (its members become the group's users), a one-to-one thread brings the other user into a new room.
     */
    private static JSONObject saveGroup(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONObject data = request.data();
        String name = data.optString("group_name").trim();
        String image = data.optString("group_image");
        String groupId = data.optString("group_id");
        String threadId = data.optString("thread_id");
        JSONObject group;
        try {
            if (!groupId.isEmpty()) {
                group = ownGroup(store, me, groupId);
                checkName(store, me, name, groupId);
                group.put("name", name).put("image", image.isEmpty() ? group.optString("image") : image);
                ChatServer.setRoomOption(group.getString("room"), "title", name);
                ChatServer.setRoomOption(group.getString("room"), "description", roomDescription(group).toString());
            } else {
                checkName(store, me, name, "");
                group = store.insert(TABLE, new JSONObject().put("userid", me.getString("id")).put("name", name)
                        .put("image", image).put("group_type", threadId.isEmpty() ? GENERAL : CONTACT)
                        .put("entities", new JSONArray()).put("date", Listings.now()));
                String room = ChatServer.roomName(threadId);
                if (room != null) {
                    ChatServer.setRoomOption(room, "title", name);
                    for (String jid : ChatServer.roomMembers(room)) {
                        JSONObject member = store.userWhere("ejabberd_id", jid);
                        if (member != null && !member.getString("id").equals(me.getString("id"))) {
                            addEntity(group, member.getString("id"), "User");
                        }
                    }
                } else {
                    room = group.getString("id");
                    ChatServer.createRoom(room, me, name, roomDescription(group));
                    if (threadId.contains("_")) {
                        for (String id : threadId.split("_")) {
                            if (!id.equals(me.getString("id"))) {
                                ChatServer.addMember(room, ContactApi.user(store, id), "member");
                                addEntity(group, id, "User");
                            }
                        }
                    }
                }
                group.put("room", room).put("thread_id", ChatServer.roomJid(room));
            }
        } catch (IOException e) {
            throw ContactApi.chatError(e);
        }
        return new JSONObject().put("status", "success").put("group_id", group.getString("id"))
                .put("group_name", group.getString("name"));
    }

    private static void addEntity(JSONObject group, String id, String type) {
        group.getJSONArray("entities").put(new JSONObject().put("entity_id", id).put("entity_type", type)
                .put("date", Listings.now()));
    }

    /** {data{id}}: the owner deletes the group and its room. */
    private static JSONObject deleteGroup(Request request) {
        JSONObject group = ownGroup(request.store, request.requireUser(), request.data().optString("id"));
        try {
            ChatServer.destroyRoom(group.getString("room"));
        } catch (IOException e) {
            throw ContactApi.chatError(e);
        }
        request.store.table(TABLE).remove(group.getString("id"));
        return new JSONObject().put("status", "success");
    }

    /**
     * {data{group_id, entity_id, entity_type}, mode add|delete}: the owner adds or removes a user or listing; a
     * member may remove themself (leave). Users join or leave the group's room with it.
     */
    private static JSONObject updateEntity(Request request) {
        Store store = request.store;
        JSONObject me = request.requireUser();
        JSONObject data = request.data();
        String entityId = data.optString("entity_id");
        String type = data.optString("entity_type");
        boolean add = "add".equals(request.json().optString("mode"));
        boolean leaving = !add && isUserType(type) && entityId.equals(me.getString("id"));
        JSONObject group = leaving ? visibleGroup(store, me, data.optString("group_id"))
                : ownGroup(store, me, data.optString("group_id"));
        int index = entity(group, entityId, type);
        try {
            if (add && index < 0) {
                if (isUserType(type)) {
                    ChatServer.addMember(group.getString("room"), ContactApi.user(store, entityId), "member");
                } else if (Listings.find(store, entityId) == null) {
                    throw ContactApi.error("listing_not_found", "This listing no longer exists.");
                }
                addEntity(group, entityId, type);
            } else if (!add && index >= 0) {
                if (isUserType(type)) {
                    ChatServer.removeMember(group.getString("room"), ContactApi.user(store, entityId));
                }
                group.getJSONArray("entities").remove(index);
            }
        } catch (IOException e) {
            throw ContactApi.chatError(e);
        }
        return new JSONObject().put("status", "success");
    }

    /** {} : the caller's groups (only those made from chats for /mycg) with their users and listings. */
    private static JSONObject myGroups(Request request, boolean contactGroupsOnly) {
        JSONObject me = request.requireUser();
        JSONArray groups = new JSONArray();
        for (JSONObject group : groupsOf(request.store, me.getString("id"))) {
            if (!contactGroupsOnly || CONTACT.equals(group.optString("group_type"))) {
                groups.put(groupData(request.store, me, group));
            }
        }
        return new JSONObject().put("groupdata", groups);
    }

    /** {data{id, sourcetype, returntype}}: the caller's own groups that hold the entity, or ("notingroups") not. */
    private static JSONObject sourceGroups(Request request) {
        JSONObject me = request.requireUser();
        JSONObject data = request.data();
        boolean notIn = "notingroups".equals(data.optString("returntype"));
        JSONArray groups = new JSONArray();
        for (JSONObject group : request.store.table(TABLE).values()) {
            boolean holds = entity(group, data.optString("id"), data.optString("sourcetype")) >= 0;
            if (me.getString("id").equals(group.optString("userid")) && holds != notIn) {
                JSONArray image = new JSONArray();
                if (!group.optString("image").isEmpty()) {
                    JSONObject set = MediaApi.imageSet(group.optString("image"));
                    image.put(new JSONObject().put("image_thumb", set.optString("small"))
                            .put("image_medium", set.optString("medium")).put("image_full", set.optString("large")));
                }
                groups.put(new JSONObject().put("group_id", group.getString("id")).put("group_name", group.optString("name"))
                        .put("group_image", image));
            }
        }
        return new JSONObject().put("Groups", groups);
    }

    // ---------------------------------------------------------------------------------------- projection

    /** A group as /myg, /mycg and /mgr give it, entities whose user or listing is gone left out. */
    private static JSONObject groupData(Store store, JSONObject viewer, JSONObject group) {
        JSONArray entities = new JSONArray();
        int active = 0;
        JSONArray rows = group.getJSONArray("entities");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject entity = entityData(store, viewer, rows.getJSONObject(i));
            if (entity != null) {
                active += "1".equals(entity.getString("entity_status")) ? 1 : 0;
                entities.put(entity);
            }
        }
        return new JSONObject().put("group_id", group.getString("id")).put("group_name", group.optString("name"))
                .put("group_type", group.optString("group_type")).put("userid", group.optString("userid"))
                .put("thread_id", group.optString("thread_id")).put("active", String.valueOf(active))
                .put("inactive", String.valueOf(entities.length() - active)).put("group_entities", entities);
    }

    private static JSONObject entityData(Store store, JSONObject viewer, JSONObject entity) {
        String id = entity.optString("entity_id");
        String type = entity.optString("entity_type");
        String title, ownerId, status, area, image;
        long updated;
        if (isUserType(type)) {
            JSONObject user = Listings.Users.byId(store, id);
            if (user == null) {
                return null;
            }
            title = Listings.Users.fullName(user);
            ownerId = id;
            status = Listings.ACTIVE;
            area = user.optString("city", user.optString("area"));
            image = Listings.Users.avatar(user).optString("medium");
            updated = entity.optLong("date");
        } else {
            JSONObject listing = Listings.find(store, id);
            if (listing == null) {
                return null;
            }
            title = Listings.name(listing);
            ownerId = listing.optString("userid");
            status = listing.optString("status");
            area = Listings.field(listing, "area");
            JSONObject main = Listings.mainImage(listing);
            image = main == null ? "" : main.optString("image_medium");
            updated = listing.optLong("updatedate");
        }
        JSONObject owner = Listings.Users.byId(store, ownerId);
        JSONObject contact = ContactApi.contact(store, viewer.getString("id"), ownerId);
        JSONObject imageBlock = new JSONObject();
        if (!image.isEmpty()) {
            imageBlock.put("image_medium", image);
        }
        return new JSONObject().put("entity_id", id).put("entity_type", type).put("title", title).put("userid", ownerId)
                .put("user_name", owner == null ? "" : Listings.Users.fullName(owner)).put("entity_status", status)
                .put("area", area).put("is_blocked", contact != null && "1".equals(contact.optString("blocked")) ? 1 : 0)
                .put("updatedate", String.valueOf(updated)).put("image", imageBlock);
    }
}
