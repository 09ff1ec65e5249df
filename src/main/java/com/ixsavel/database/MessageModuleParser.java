/*
 * Stores and reads chat data through six ORMLite DAOs: message threads, group info, thread
 * membership, users, messages and per-recipient message state. Callers run init once with a
 * Context and then use getInstance, which returns null until init has run. Reads turn rows into
 * app model objects such as Conversation, GroupInfo, AppContact and AppMessage. Writes go through
 * createOrUpdate or through update and delete builders. Several row ids join two keys with a
 * colon: threadId:userId for membership, threadId:messageId for messages, messageId:userId for
 * message state and threadId:appUserId for threads. Many lookups rebuild these strings instead of
 * matching separate columns.
 */
package com.ixsavel.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.DeliveryStatus;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.ChatContactInfo;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

public class MessageModuleParser {

    /**
     * The shared instance. Only init assigns it, so it stays null until init is first called.
     */
    private static MessageModuleParser instance;
    private DatabaseHelper databaseHelper;
    /**
     * The six DAOs are filled together by intDBHelper. If fetching any of them throws, that DAO
     * and every later one stay null.
     */
    private Dao<WA_MessageThreads, Integer> waThreadDao;
    private Dao<WA_Thread_Group_Info, Integer> waGroupDao;
    private Dao<WA_Thread_Users, Integer> waThreadUsersDao;
    private Dao<WA_Users, Integer> waUsersDao;
    private Dao<WA_Messages, Integer> waMessagesDao;
    private Dao<WA_Message_State, Integer> waMessageStatusDao;

    /**
     * Page size used by getLatestMessages and getMessageList as their row limit.
     */
    private long MAX_ROWS = 20;
    private Context myContext;

    /**
     * Returns null if init has not been called yet.
     */
    public static MessageModuleParser getInstance() {
        return instance;
    }

    /**
     * Only the first call creates the instance. Later calls ignore their Context, so the first
     * Context is the one kept.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new MessageModuleParser(context);
        }
    }

    /**
     * The constructor is public, so an extra instance can be built apart from the singleton. Each
     * instance fetches its DAOs from the helper that DatabaseManager returns.
     */
    public MessageModuleParser(Context context) {
        myContext = context;
        intDBHelper();
    }


    /**
     * The databaseHelper null check means the DAOs are fetched once per instance. Any exception is
     * printed and swallowed, so the constructor never fails.
     */
    private void intDBHelper() {
        try {
            if (databaseHelper == null) {
                DatabaseManager.init(myContext);
                databaseHelper = DatabaseManager.getInstance().getHelper();
                waThreadDao = databaseHelper.getThreadDao();
                waGroupDao = databaseHelper.getWAThreadGroupDao();
                waThreadUsersDao = databaseHelper.getWAThreadUsersDao();
                waUsersDao = databaseHelper.getWAUsersDao();
                waMessagesDao = databaseHelper.getWAMessagesDao();
                waMessageStatusDao = databaseHelper.getWAMessageStatusDao();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * True when at least one thread row has appuser_id equal to csUserId. False when none match or
     * the query throws.
     */
    public boolean isUserDataExist(String csUserId) {
        boolean bFound = false;
        try {
            QueryBuilder<WA_MessageThreads, Integer> threadQB = waThreadDao.queryBuilder();
            Where<WA_MessageThreads, Integer> where = threadQB.where();
            where.eq("appuser_id", csUserId);
            // Every matching row is loaded just to test whether the list is empty.
            List<WA_MessageThreads> waThreadList = threadQB.query();
            if (waThreadList != null && waThreadList.size() > 0)
                bFound = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return bFound;
    }


    /*
    * THREADS
    *
    * */

    public ArrayList<Conversation> getAllThreadsFromDB(Conversation.ConversationMode eMode) {
        // Loads every thread row and keeps each conversation that has a latest message and whose
        // mode equals eMode. The list keeps database order.
        ArrayList<Conversation> arrThreads = new ArrayList<Conversation>();
        Conversation objConversation = null;
        try {
            List<WA_MessageThreads> waThreadInfo = waThreadDao.queryForAll();
            for (int i = 0; i < waThreadInfo.size(); i++) {
                WA_MessageThreads objWAThreads = waThreadInfo.get(i);
                // Rows with a null thread id are skipped before any conversion. A conversion that
                // returns null, or has no appMessage, is also dropped.
                if (objWAThreads.getThreadID() != null) {
                    objConversation = createConversationFromThread(objWAThreads);
                    if (objConversation != null && objConversation.appMessage != null && objConversation.eMode == eMode) {
                        arrThreads.add(objConversation);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return arrThreads;
    }

    /**
     * Tests by thread_id only. A thread with several rows, one per app user id, still counts as
     * present.
     */
    public boolean isConversationInDB(String csThreadId) {
        boolean isExist = false;
        try {
            // queryForFirst returns one row even when several share the thread id, and null when
            // none do.
            WA_MessageThreads objWAThreads = waThreadDao.queryBuilder().where().eq("thread_id", csThreadId).queryForFirst();
            if (objWAThreads != null) {
                isExist = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Returns null when no thread row exists or when the conversion throws SQLException.
     */
    public Conversation getConversationFromDB(String csThreadId) {
        Conversation objConversation = null;

        try {
            WA_MessageThreads objWAThreads = getWAMessageThreads(csThreadId);
            if (objWAThreads != null)
                objConversation = createConversationFromThread(objWAThreads);
        } catch (SQLException e) {
            e.printStackTrace();
        }


        return objConversation;
    }

    /**
     * Returns the raw thread row, or null when there is none or the query fails.
     * getConversationFromDB builds its result on this.
     */
    public WA_MessageThreads getWAMessageThreads(String csThreadId) {
        WA_MessageThreads objWAThreads = null;

        try {
            objWAThreads = waThreadDao.queryBuilder().where().eq("thread_id", csThreadId).queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return objWAThreads;
    }

    /**
     * False both when the thread is missing and when its all-old-messages flag is unset.
     */
    public boolean isAllMessagesDownloaded(String csThreadId) {
        boolean isExist = false;

        try {
            WA_MessageThreads objWAThreads = waThreadDao.queryBuilder().where().eq("thread_id", csThreadId).queryForFirst();

            if (objWAThreads != null && objWAThreads.getIsAllOldMessagesReceived()) {
                isExist = true;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isExist;
    }

    /**
     * Delegates to the row's own conversion. Any SQLException it throws goes up to the caller.
     */
    private Conversation createConversationFromThread(WA_MessageThreads objWAThreads) throws SQLException {

        return objWAThreads.toConversation();
    }

    /**
     * Deletes the thread's messages, then its membership rows, then its thread rows. Each delete
     * runs on its own, so if a later delete throws, the earlier ones stay applied. Group info and
     * message-state rows for the thread are not touched.
     */
    public void deleteSelectedConversationFromDB(String csThreadId) {
        try {
            DeleteBuilder<WA_Messages, Integer> messagesDB = waMessagesDao.deleteBuilder();
            Where<WA_Messages, Integer> messagesWhere = messagesDB.where();
            messagesWhere.eq("thread_id", csThreadId);
            messagesDB.delete();

            DeleteBuilder<WA_Thread_Users, Integer> threadUsersDB = waThreadUsersDao.deleteBuilder();
            Where<WA_Thread_Users, Integer> threadUsersWhere = threadUsersDB.where();
            threadUsersWhere.eq("thread_id", csThreadId);
            threadUsersDB.delete();

            DeleteBuilder<WA_MessageThreads, Integer> threadDb = waThreadDao.deleteBuilder();
            Where<WA_MessageThreads, Integer> threadWhere = threadDb.where();
            threadWhere.eq("thread_id", csThreadId);
            threadDb.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


     /*
    * Groups
    *
    * */

    public boolean isGroupExistByName(String csGroupName) throws SQLException {
        // Exact, case-sensitive match on group_name. An SQLException goes to the caller.
        boolean bGroupExistByName = false;

        WA_Thread_Group_Info objWAThreadGroupInfo = waGroupDao.queryBuilder().where().eq("group_name", csGroupName).queryForFirst();
        if (objWAThreadGroupInfo != null)
            bGroupExistByName = true;

        return bGroupExistByName;
    }

    /**
     * Lists the chat-mode groups tied to csUserId as ChatContactInfo entries, sorted by name.
     * Groups the user has left are skipped, and a non-empty searchString filters by name.
     */
    public ArrayList<ChatContactInfo> getUserGroupsListFromDB(String csUserId, boolean isFriend, String searchString) {
        ArrayList<ChatContactInfo> arrGroupList = new ArrayList<ChatContactInfo>();

        try {
            // isFriend picks the thread set: threads the user belongs to, or threads the user does
            // not belong to (see getThreadUserList).
            ArrayList<String> arrGroupThreads = getThreadUserList(csUserId, isFriend);

            if (arrGroupThreads.size() > 0) {

                ArrayList<String> arrChatThreads = new ArrayList<>();
                // Each thread id is loaded as a full conversation, and only CHAT-mode threads go
                // on to the group query. With no such threads, the method returns the empty list
                // at once.
                for (String thread : arrGroupThreads) {

                    Conversation objConversation = getConversationFromDB(thread);
                    if (objConversation != null && objConversation.eMode == Conversation.ConversationMode.CHAT) {
                        arrChatThreads.add(thread);
                    }
                }

                if (arrChatThreads.size() <= 0) {
                    return arrGroupList;
                }
                else {
                    // One eq clause is added per thread id, then or(n) joins the last n clauses.
                    // For ids t1, t2, t3 this gives group_id = t1 OR group_id = t2 OR group_id =
                    // t3. With a single id, the lone eq clause is the whole WHERE.
                    Where<WA_Thread_Group_Info, Integer> where = waGroupDao.queryBuilder().where();
                    for (String threadId : arrChatThreads) {
                        where.eq("group_id", threadId);
                    }
                    if (arrChatThreads.size() > 1)
                        where.or(arrChatThreads.size());


                    List<WA_Thread_Group_Info> waThreadsInfo = where.query();

                    if (waThreadsInfo.size() > 0) {

                        // Sorts by group name with String.compareTo, which is case-sensitive, so
                        // "Zeta" sorts before "alpha".
                        Collections.sort(waThreadsInfo, new Comparator<WA_Thread_Group_Info>() {
                            @Override
                            public int compare(WA_Thread_Group_Info p1, WA_Thread_Group_Info p2) {

                                String name1 = p1.getGroupName();
                                String name2 = p2.getGroupName();

                                if (name1.compareTo(name2) < 0) {
                                    return -1;
                                } else if (name1.compareTo(name2) > 0) {
                                    return 1;
                                } else {
                                    return 0;
                                }

                            }
                        });


                        for (WA_Thread_Group_Info groupInfo : waThreadsInfo) {

                            // The empty branch drops groups whose membership row for csUserId has
                            // the has-left flag set.
                            if (isUserHasLeft(groupInfo.getGroupID(), csUserId)) {

                            } else {
                                // The search here is a case-sensitive substring test.
                                // getUserGroupsFromDB uses a case-insensitive one instead.
                                if (searchString.length() > 0) {
                                    if (groupInfo.getGroupName().contains(searchString)) {
                                        MediaInfo groupImage = null;
                                        if (groupInfo.getGroupImage() != null && groupInfo.getGroupImage().length() > 0) {
                                            groupImage = new MediaInfo(groupInfo.getGroupImage());
                                        }
                                        // Both branches build the entry through
                                        // GroupInfo.populateFromDB and tag it as a group contact
                                        // with no AppContact.
                                        GroupInfo objGroup = GroupInfo.populateFromDB(groupInfo);
                                        ChatContactInfo chatContactInfo = new ChatContactInfo(null, objGroup);
                                        chatContactInfo.eContactType = ChatContactInfo.ContactType.eGroup;
                                        arrGroupList.add(chatContactInfo);
                                    }
                                } else {
                                    MediaInfo groupImage = null;
                                    if (groupInfo.getGroupImage() != null && groupInfo.getGroupImage().length() > 0) {
                                        groupImage = new MediaInfo(groupInfo.getGroupImage());
                                    }
                                    GroupInfo objGroup = GroupInfo.populateFromDB(groupInfo);
                                    ChatContactInfo chatContactInfo = new ChatContactInfo(null, objGroup);
                                    chatContactInfo.eContactType = ChatContactInfo.ContactType.eGroup;
                                    arrGroupList.add(chatContactInfo);

                                }
                            }

                        }
                    }
                }

            }
        } catch (SQLException e) {
            Logger.errorLog("getUserGroupsListFromDB EXCEP= " + e.getMessage());
        }

        return arrGroupList;
    }

    /**
     * Returns GroupInfo objects for the groups matching getThreadUserList's thread ids, with no
     * mode or has-left filter. A non-empty searchString filters names case-insensitively.
     */
    public ArrayList<GroupInfo> getUserGroupsFromDB(String csUserId, boolean isFriend, String searchString) {
        ArrayList<GroupInfo> arrGroupList = new ArrayList<GroupInfo>();

        try {

            ArrayList<String> arrGroupThreads = getThreadUserList(csUserId, isFriend);

            if (arrGroupThreads.size() > 0) {
                // The OR is built over every thread id. The size check above keeps or() from being
                // called with zero clauses.
                Where<WA_Thread_Group_Info, Integer> where = waGroupDao.queryBuilder().where();
                for (String threadId : arrGroupThreads) {
                    where.eq("group_id", threadId);
                }
                where.or(arrGroupThreads.size());

                List<WA_Thread_Group_Info> waThreadsInfo = where.query();

                if (waThreadsInfo.size() > 0) {
                    for (WA_Thread_Group_Info groupInfo : waThreadsInfo) {


                        if (searchString.length() > 0) {
                            // Pattern.quote makes the search literal: "a.b" matches only the text
                            // "a.b", not "axb". CASE_INSENSITIVE lets "team" match "Team Alpha".
                            Pattern pattern = Pattern.compile(Pattern.quote(searchString), Pattern.CASE_INSENSITIVE);
                            Matcher matcher = pattern.matcher(groupInfo.getGroupName());
                            if (matcher.find()) {

                            } else {
                                continue;
                            }
                        }
                        // A non-empty stored image URL becomes a MediaInfo. An empty or null URL
                        // leaves the group with no image.
                        MediaInfo groupImage = null;
                        if (groupInfo.getGroupImage() != null && groupInfo.getGroupImage().length() > 0) {
                            groupImage = new MediaInfo(groupInfo.getGroupImage());
                        }
                        GroupInfo objGroup = new GroupInfo(groupInfo.getGroupID(), groupInfo.getGroupName(), groupImage);

                        arrGroupList.add(objGroup);
                    }
                }
            }
        } catch (SQLException e) {
            Logger.errorLog("getUserGroupsFromDB EXCEP= " + e.getMessage());
        }


        return arrGroupList;
    }

    /**
     * Finds Group threads created by the app user that csUserId is not a member of, so that user
     * can be offered them to join. Each thread is then resolved to its group info.
     */
    public ArrayList<GroupInfo> getUserGroupsForAdd(String csUserId, String searchString) {
        ArrayList<GroupInfo> arrGroupList = new ArrayList<GroupInfo>();

        try {

            QueryBuilder<WA_Thread_Users, Integer> queryBuilder = waThreadUsersDao.queryBuilder();
            Where<WA_Thread_Users, Integer> where = queryBuilder.where();
            where.eq("user_id", csUserId);
            // These are the threads the user already belongs to. Each becomes a thread_id <>
            // clause below.
            List<WA_Thread_Users> waThreadUsersList = queryBuilder.query();

            QueryBuilder<WA_MessageThreads, Integer> threadQueryBuilder = waThreadDao.queryBuilder();
            Where<WA_MessageThreads, Integer> threadWhere = threadQueryBuilder.where();
            for (WA_Thread_Users threadUsers : waThreadUsersList) {
                threadWhere.ne("thread_id", threadUsers.getThreadId());
            }
            threadWhere.eq("thread_created_by_id", AppConstants.appContact.csUserID);
            threadWhere.eq("thread_type", "Group");
            // and(n + 2) joins every ne clause plus the two eq clauses. For a user in 3 threads,
            // this is 3 ne + 2 eq = and(5). With no memberships, it is and(2) over just the
            // creator and type.
            threadWhere.and(waThreadUsersList.size() + 2);

            List<WA_MessageThreads> waThreadsList = threadQueryBuilder.query();

            if (waThreadsList.size() > 0) {

                Where<WA_Thread_Group_Info, Integer> groupWhere = waGroupDao.queryBuilder().where();

                for (WA_MessageThreads threadInfo : waThreadsList) {

                    // One group_id clause per matching thread, joined by the or() below. This runs
                    // only when at least one thread matched.
                    groupWhere.eq("group_id", threadInfo.getThreadID());
                }
                groupWhere.or(waThreadsList.size());

                List<WA_Thread_Group_Info> waThreadsInfo = groupWhere.query();

                if (waThreadsInfo.size() > 0) {
                    for (WA_Thread_Group_Info groupInfo : waThreadsInfo) {

                        // These rows go through toGroupInfo, unlike the other group lists, which
                        // build GroupInfo by hand.
                        GroupInfo objGroup = groupInfo.toGroupInfo();
                        arrGroupList.add(objGroup);
                    }
                }
            }
        } catch (SQLException e) {
            Logger.errorLog("getUserGroupsFromDB EXCEP= " + e.getMessage());
        }


        return arrGroupList;
    }

    /**
     * Returns thread ids. With isFriend true, they are the distinct threads csUserId is a member
     * of. Otherwise they are the thread ids of every thread row not in that member set.
     * SQLException goes to the caller.
     */
    public ArrayList<String> getThreadUserList(String csUserId, boolean isFriend) throws SQLException {

        ArrayList<String> arrGroupThreads = new ArrayList<String>();

        if (isFriend) {
            QueryBuilder<WA_Thread_Users, Integer> queryBuilder = waThreadUsersDao.queryBuilder();
            Where<WA_Thread_Users, Integer> where = queryBuilder.where();
            where.eq("user_id", csUserId);
            // Because only thread_id is selected, each returned row has just that field filled.
            // That field is the only one read below.
            PreparedQuery<WA_Thread_Users> preparedQuery = queryBuilder.distinct().selectColumns("thread_id").prepare();

            List<WA_Thread_Users> waThreadsInfo = waThreadUsersDao.query(preparedQuery);
            for (WA_Thread_Users threadUsers : waThreadsInfo) {
                arrGroupThreads.add(threadUsers.getThreadId());
            }
        } else {
            QueryBuilder<WA_Thread_Users, Integer> queryBuilder = waThreadUsersDao.queryBuilder();
            Where<WA_Thread_Users, Integer> where = queryBuilder.where();
            where.eq("user_id", csUserId);
            List<WA_Thread_Users> waThreadUsersList = queryBuilder.query();

            QueryBuilder<WA_MessageThreads, Integer> threadQueryBuilder = waThreadDao.queryBuilder();
            Where<WA_MessageThreads, Integer> threadWhere = threadQueryBuilder.where();
            // One thread_id <> clause per membership. A thread passes only if it differs from all
            // of them, once they are ANDed.
            for (WA_Thread_Users threadUsers : waThreadUsersList) {
                threadWhere.ne("thread_id", threadUsers.getThreadId());
            }

            List<WA_MessageThreads> waThreadsListNotCreatedByMe;
            // With no memberships there are no clauses to AND, so every thread row is read
            // instead. No distinct is applied in this branch, so a thread id stored on several
            // rows appears once per row.
            if (waThreadUsersList.size() > 0) {
                threadWhere.and(waThreadUsersList.size());
                waThreadsListNotCreatedByMe = threadQueryBuilder.query();
            } else {
                waThreadsListNotCreatedByMe = waThreadDao.queryForAll();
            }

            for (WA_MessageThreads threadInfo : waThreadsListNotCreatedByMe) {

                arrGroupThreads.add(threadInfo.getThreadID());
            }

        }
        return arrGroupThreads;
    }

    /**
     * Builds a GroupInfo for every group row. Small and medium image URLs are derived from the
     * stored one. SQLException goes to the caller.
     */
    public ArrayList<GroupInfo> getAllGroupsFromDB() throws SQLException {
        ArrayList<GroupInfo> arrGroups = new ArrayList<GroupInfo>();
        List<WA_Thread_Group_Info> waThreadInfo = waGroupDao.queryForAll();
        for (int i = 0; i < waThreadInfo.size(); i++) {
            WA_Thread_Group_Info objWAThreadGroupInfo = waThreadInfo.get(i);
            String csGroupId = objWAThreadGroupInfo.getGroupID();
            String csGroupName = objWAThreadGroupInfo.getGroupName();
            MediaInfo groupImage = null;
            String csGroupImageUrl = objWAThreadGroupInfo.getGroupImage();
            if (csGroupImageUrl != null && csGroupImageUrl.length() > 0) {
                // Only the "/large/" path segment is swapped. ".../large/g1.png" gives
                // ".../small/g1.png" and ".../medium/g1.png". A URL without that segment gives
                // three equal URLs.
                String csSmallImageUrl = csGroupImageUrl.replace("/large/", "/small/");
                String csMediumImageUrl = csGroupImageUrl.replace("/large/", "/medium/");
                groupImage = new MediaInfo(-1, "", csSmallImageUrl, csMediumImageUrl, csGroupImageUrl);
            }


            GroupInfo gInfo = new GroupInfo(csGroupId, csGroupName, groupImage);

            arrGroups.add(gInfo);
        }
        return arrGroups;
    }


    /**
     * Lighter than getAllGroupsFromDB. Only the id and name are set, and no image is built.
     */
    public ArrayList<GroupInfo> getAllGroupsNamesFromDB() throws SQLException {
        ArrayList<GroupInfo> arrGroups = new ArrayList<GroupInfo>();
        List<WA_Thread_Group_Info> waThreadInfo = waGroupDao.queryForAll();
        for (int i = 0; i < waThreadInfo.size(); i++) {
            WA_Thread_Group_Info objWAThreadGroupInfo = waThreadInfo.get(i);
            String csGroupId = objWAThreadGroupInfo.getGroupID();
            String csGroupName = objWAThreadGroupInfo.getGroupName();
            GroupInfo gInfo = new GroupInfo();
            gInfo.csGroupID = csGroupId;
            gInfo.csGroupName = csGroupName;
            arrGroups.add(gInfo);
        }
        return arrGroups;
    }

    /**
     * Returns null when no group row has this id. Otherwise the image URLs are derived the same
     * way as in getAllGroupsFromDB.
     */
    public GroupInfo getGroupInfoFromDB(String csGroupId) throws SQLException {

        WA_Thread_Group_Info objWAThreadGroupInfo = waGroupDao.queryBuilder().where().eq("group_id", csGroupId).queryForFirst();
        String csGroupName = null;

        GroupInfo objGroup = null;
        if (objWAThreadGroupInfo != null) {
            csGroupName = objWAThreadGroupInfo.getGroupName();
            MediaInfo groupImage = null;
            String csGroupImageUrl = objWAThreadGroupInfo.getGroupImage();
            if (csGroupImageUrl != null && csGroupImageUrl.length() > 0) {
                String csSmallImageUrl = csGroupImageUrl.replace("/large/", "/small/");
                String csMediumImageUrl = csGroupImageUrl.replace("/large/", "/medium/");
                groupImage = new MediaInfo(-1, "", csSmallImageUrl, csMediumImageUrl, csGroupImageUrl);
            }
            objGroup = new GroupInfo(csGroupId, csGroupName, groupImage);
        }

        return objGroup;
    }

    /**
     * Writes a new group-info object through createOrUpdate. It returns true unless an
     * SQLException is thrown.
     */
    public boolean addUpdateGroupInfoInDB(String csThreadId, String csGroupName, String csImageUrl) {
        boolean isAdded = false;
        try {
            WA_Thread_Group_Info objGroup = new WA_Thread_Group_Info();
            objGroup.setGroupID(csThreadId);
            objGroup.setGroupName(csGroupName);
            // With an empty or null URL, the image field is left unset on the new object.
            // createOrUpdate then writes the object with that unset value.
            if (csImageUrl != null && csImageUrl.length() > 0)
                objGroup.setGroupImage(csImageUrl);
            waGroupDao.createOrUpdate(objGroup);
            isAdded = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAdded;
    }

    /*
    * Users
    *
    * */

    public boolean addUpdateContactInDB(AppContact objContact, boolean isCheckNeeds) {
        // Saves a contact as a WA_Users row. When isCheckNeeds is false and the user is already
        // stored, locally kept fields are carried over from the stored copy first.
        boolean isAdded = false;

        try {

            // The stored copy is read before any replacement below, so the carried-over values
            // come from the database.
            AppContact objExistingContact = getContactFromDB(objContact.csUserID, false);

            // When the id matches the app user (ignoring case), the shared AppConstants.appContact
            // is written instead of the passed object. The carry-over below then changes that
            // shared object.
            if (objContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                objContact = AppConstants.appContact;
            }

            // Nickname, blocked, contact and in-group flags come from the stored row, so a refresh
            // from outside data does not reset them. When isCheckNeeds is true, the incoming
            // values overwrite them.
            if (objExistingContact != null && isCheckNeeds == false) {
                objContact.csNickName = objExistingContact.csNickName;
                objContact.isBlocked = objExistingContact.isBlocked;
                objContact.isContactAdded = objExistingContact.isContactAdded;
                objContact.inGroups = objExistingContact.inGroups;

                // The stored phone number wins only when it is non-empty. An empty stored number
                // leaves the incoming one.
                if (objExistingContact.contactInfo != null && objExistingContact.contactInfo.csPhoneNumber.length() > 0) {
                    objContact.contactInfo.csPhoneNumber = objExistingContact.contactInfo.csPhoneNumber;
                }
            }


            WA_Users objUser = new WA_Users();
            objUser.setUserID(objContact.csUserID);
            objUser.setUserName(objContact.csUserName);
            objUser.setFirstName(objContact.csFirstName);
            objUser.setLastName(objContact.csLastName);
            objUser.setNickName(objContact.csNickName);
            // A null jabber id is stored as an empty string, not null.
            objUser.setJabberedID(objContact.csEJabberedId != null ? objContact.csEJabberedId.toString() : "");
            objUser.setModifiedDate(objContact.nModifiedDate);
            objUser.setPhoneNumber(objContact.contactInfo.csPhoneNumber);


            // With no mediaInfo, the user image is not set on the new row object.
            if (objContact.mediaInfo != null) {
                objUser.setUserImage(objContact.mediaInfo.csMediaFull);
            }

            objUser.setIsInGroup(objContact.inGroups);
            objUser.setIsBlocked(objContact.isBlocked);
            objUser.setIsContact(objContact.isContactAdded);

            waUsersDao.createOrUpdate(objUser);
            isAdded = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAdded;
    }

    /**
     * Adds or updates one membership row. Its id is threadId + ":" + userId, e.g. "t1:u7". The
     * same pair always yields the same id, and updateUserHasLeft and removeUserFromThread rebuild
     * that id to reach the row.
     */
    public boolean addUpdateThreadUserInDB(String csThreadId, String csUserId, boolean hasLeft) {
        boolean isAdded = false;

        try {

            WA_Thread_Users objThreadUsers = new WA_Thread_Users();
            objThreadUsers.setId(csThreadId + ":" + csUserId);
            objThreadUsers.setUserId(csUserId);
            objThreadUsers.setThreadId(csThreadId);
            objThreadUsers.setHasLeft(hasLeft);
            waThreadUsersDao.createOrUpdate(objThreadUsers);
            isAdded = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isAdded;
    }

    /**
     * Resolves the members of a thread to contacts. Members with no user row are skipped.
     * SQLException from the membership query goes to the caller.
     */
    public ArrayList<AppContact> getThreadContactsInfoFromDB(String csThreadId, Conversation.ChatThreadType eChatThreadType, String csUserId) throws SQLException {

        ArrayList<AppContact> arrContacts = new ArrayList<AppContact>();
        String otherUserId = "";
        if (eChatThreadType == Conversation.ChatThreadType.eSingle) {
            // For a single thread, the other participant's id is derived from the thread id. That
            // id is one of the ids a non-app-user member is kept for below.
            otherUserId = CommonMethods.getOtherUserID(csThreadId);

        }
        List<WA_Thread_Users> waThreadUsersInfo = waThreadUsersDao.queryForEq("thread_id", csThreadId);
        for (int i = 0; i < waThreadUsersInfo.size(); i++) {
            WA_Thread_Users objThreadUsers = waThreadUsersInfo.get(i);
            // Each member's stored has-left flag is passed on, so the contact records whether that
            // user left this thread.
            AppContact objContact = getContactFromDB(objThreadUsers.getUserId(), objThreadUsers.getHasLeft());
            if (objContact != null) {
                // The app user is always added as the shared AppConstants.appContact, not the copy
                // just read, so that copy's has-left value is discarded.
                if (objContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                    arrContacts.add(AppConstants.appContact);
                } else {
                    if (eChatThreadType == Conversation.ChatThreadType.eSingle) {
                        // In a single thread, a member is kept when they match csUserId (if given)
                        // or the derived other user id. Any other member is dropped. Group threads
                        // keep every member.
                        if (csUserId != null && csUserId.length() > 0 && objContact.csUserID.equalsIgnoreCase(csUserId)) {
                            arrContacts.add(objContact);
                        } else if (objContact.csUserID.equalsIgnoreCase(otherUserId)) {
                            arrContacts.add(objContact);
                        }

                    } else {
                        arrContacts.add(objContact);
                    }

                }
            }
        }
        return arrContacts;
    }

    /**
     * Returns stored contacts flagged is_contact, without the app user, sorted by first name. A
     * non-empty search narrows the list to those whose first, last or nick name contains the text.
     */
    public ArrayList<AppContact> getContactsInfoFromDB(String csSearchString) {
        ArrayList<AppContact> arrContacts = new ArrayList<AppContact>();
        try {
            QueryBuilder<WA_Users, Integer> queryBuilder = waUsersDao.queryBuilder();
            Where<WA_Users, Integer> where = queryBuilder.where();
            if (csSearchString.length() > 0) {
                where.and(where.eq("is_contact", true),
                        where.or(
                                where.like("first_name", "%" + csSearchString + "%"),
                                where.like("last_name", "%" + csSearchString + "%"),
                                where.like("nick_name", "%" + csSearchString + "%")
                        ));
            } else {
                where.eq("is_contact", true);
            }

            List<WA_Users> userList = queryBuilder.query();
            for (int i = 0; i < userList.size(); i++) {
                AppContact objContact = AppContact.getContactFromDB(userList.get(i));
                // The empty branch skips the app user. A null conversion is skipped in the else
                // branch.
                if(objContact != null && objContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {

                } else {
                   if(objContact != null)
                    arrContacts.add(objContact);
                }
            }

            // Case-sensitive compareTo on first names, so capitals sort before lower case.
            Collections.sort(arrContacts, new Comparator<AppContact>() {
                @Override
                public int compare(AppContact p1, AppContact p2) {

                    String name1 = p1.csFirstName;
                    String name2 = p2.csFirstName;

                    if (name1.compareTo(name2) < 0) {
                        return -1;
                    } else if (name1.compareTo(name2) > 0) {
                        return 1;
                    } else {
                        return 0;
                    }

                }
            });
        } catch (Exception ex) {
            Logger.errorLog(ex.getMessage());
        }

        return arrContacts;
    }

    /**
     * Uses the same filter as getContactsInfoFromDB but wraps each contact as a ChatContactInfo of
     * contact type. It does not sort, so results keep query order.
     */
    public ArrayList<ChatContactInfo> getMyContactsInfoFromDB(String csSearchString) {
        ArrayList<ChatContactInfo> arrContacts = new ArrayList<ChatContactInfo>();
        try {
            QueryBuilder<WA_Users, Integer> queryBuilder = waUsersDao.queryBuilder();
            Where<WA_Users, Integer> where = queryBuilder.where();
            if (csSearchString.length() > 0) {
                where.and(where.eq("is_contact", true),
                        where.or(
                                where.like("first_name", "%" + csSearchString + "%"),
                                where.like("last_name", "%" + csSearchString + "%"),
                                where.like("nick_name", "%" + csSearchString + "%")
                        ));
            } else {
                where.eq("is_contact", true);
            }
            List<WA_Users> userList = queryBuilder.query();
            for (int i = 0; i < userList.size(); i++) {
                AppContact objContact = AppContact.getContactFromDB(userList.get(i));
                if(objContact != null && objContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {

                } else {
                    if(objContact != null) {
                        ChatContactInfo chatContactInfo = new ChatContactInfo(objContact, null);
                        chatContactInfo.eContactType = ChatContactInfo.ContactType.eContact;
                        arrContacts.add(chatContactInfo);
                    }

                }

            }
        } catch (Exception ex) {
            Logger.errorLog(ex.getMessage());
        }

        return arrContacts;
    }

    /**
     * Returns the first user row with this id as an AppContact, with has_left set from the
     * argument. Returns null when the row is missing or the query fails.
     */
    public AppContact getContactFromDB(String csUserId, boolean hasLeft) {
        AppContact objContact = null;

        try {


            WA_Users objUser = waUsersDao.queryBuilder().where().eq("user_id", csUserId).queryForFirst();
            if (objUser != null) {
                objContact = AppContact.getContactFromDB(objUser);
                objContact.has_left = hasLeft;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return objContact;
    }

    /**
     * Looks up by the stored jabber id string. Unlike getContactFromDB, has_left is not set here.
     */
    public AppContact getContactViaJabberIdFromDB(String csJabberId) {
        AppContact objContact = null;

        try {


            WA_Users objUser = waUsersDao.queryBuilder().where().eq("jabbered_id", csJabberId).queryForFirst();
            if (objUser != null) {
                objContact = AppContact.getContactFromDB(objUser);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return objContact;
    }

    /*
    * Messages
    *
    * */


    public boolean addWAMessageInDB(WA_Messages objWAMessages) {
        // Writes the row as given through createOrUpdate. False only when an SQLException is
        // thrown.
        boolean isAdded = false;

        try {
            waMessagesDao.createOrUpdate(objWAMessages);
            isAdded = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAdded;
    }


    /**
     * Stores an XMPP text message in a thread. The id is threadId:stanzaId, the time is now in
     * seconds, and the row is marked read. The sender is the recipient address unless the message
     * was sent to the app user.
     */
    public boolean addMessageInDB(Message xmppMessage, String csThreadid, int messageStatus) {
        boolean isAdded = false;

        try {


            // Seconds, not milliseconds. 12_345_678 ms becomes 12_345. Other queries compare
            // message_send_date in these units.
            long msgSendTime = System.currentTimeMillis()/1000;
            WA_Messages objWAMessages = new WA_Messages();
            objWAMessages.setId(csThreadid + ":" + xmppMessage.getStanzaId());
            objWAMessages.setThreadId(csThreadid);
            objWAMessages.setMessageId(xmppMessage.getStanzaId());
            objWAMessages.setSenderId(xmppMessage.getTo().toString());
            objWAMessages.setSendDate(msgSendTime);
            objWAMessages.setMessageText(xmppMessage.getBody());
            objWAMessages.setMessageType(AppMessage.AppMessageType.eText.toString());

            // Unused text fields are set to empty strings rather than left null.
            objWAMessages.setRatingId("");
            objWAMessages.setSourceItemId("");
            objWAMessages.setSourceItemType("");
            objWAMessages.setMediaPath("");
            objWAMessages.setMediaDuration("");

            objWAMessages.setHasRead(true);
            objWAMessages.setSystemMessage(false);

            // A message whose recipient is the app user's own jabber id is incoming, so its sender
            // becomes the from address. Both branches store the same status.
            if (xmppMessage.getTo().toString().equalsIgnoreCase(AppConstants.appContact.csEJabberedId.toString())) {
                objWAMessages.setSenderId(xmppMessage.getFrom().toString());
                objWAMessages.setMessageStatus(messageStatus);
            } else {
                objWAMessages.setMessageStatus(messageStatus);
            }

            waMessagesDao.createOrUpdate(objWAMessages);
            isAdded = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isAdded;
    }

    /**
     * Sets a new status on the rows matching this message_id and thread_id. Note the argument
     * order: message id first, unlike the int overload below. A message already at eDisplayed is
     * left as is, and 1 is returned as if one row changed.
     */
    public int updateMessageStatus(String csMessageID, String csThreadid, AppMessage.AppMessageStatus eStatus) {
        int updateCount = 0;

        try {
            AppMessage mesage = getMessageFromID(csThreadid, csMessageID);
            if (mesage != null && mesage.eAppMessageStatus == AppMessage.AppMessageStatus.eDisplayed) {
                return 1;
            }

            UpdateBuilder<WA_Messages, Integer> updateBuilder = waMessagesDao.updateBuilder();
            Where<WA_Messages, Integer> where = updateBuilder.where();
            where.and(where.eq("message_id", csMessageID), where.eq("thread_id", csThreadid));
            updateBuilder.updateColumnValue("message_status", eStatus.getValue());
            updateCount = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updateCount;

    }

    /**
     * All unread messages across every thread, newest first. Rows whose conversion gives null are
     * dropped.
     */
    public ArrayList<AppMessage> getUnReadMessage() {

        ArrayList<AppMessage> arrToSend = new ArrayList<AppMessage>();

        try {
            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            awMessageWhere.eq("has_read", false);
            waMessagesDB.orderBy("message_send_date", false);
            List<WA_Messages> waMessagesInfo = waMessagesDB.query();
            for (int i = 0; i < waMessagesInfo.size(); i++) {
                AppMessage appMsg = waMessagesInfo.get(i).toAppMessage(myContext);
                if (appMsg != null)
                    arrToSend.add(appMsg);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return arrToSend;


    }

    /**
     * Selects distinct thread_id values, so each returned row has only thread_id filled. Each
     * AppMessage is built from a row whose other fields are unset.
     */
    public ArrayList<AppMessage> getDistinctMessage() {

        ArrayList<AppMessage> arrToSend = new ArrayList<AppMessage>();

        try {
            List<WA_Messages> waMessagesInfo = waMessagesDao.queryBuilder().distinct().selectColumns("thread_id").orderBy("message_send_date", false).query();

            for (int i = 0; i < waMessagesInfo.size(); i++) {
                AppMessage appMsg = waMessagesInfo.get(i).toAppMessage(myContext);
                if (appMsg != null)
                    arrToSend.add(appMsg);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return arrToSend;


    }

    /**
     * Orders by message_id descending, not by send date. Ordering follows the column's stored
     * type.
     */
    public ArrayList<AppMessage> getAllMessage(String csTreadId) {

        ArrayList<AppMessage> arrToSend = new ArrayList<AppMessage>();

        try {
            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            awMessageWhere.eq("thread_id", csTreadId);

            List<WA_Messages> waMessagesInfo = waMessagesDB.orderBy("message_id", false).query();

            for (int i = 0; i < waMessagesInfo.size(); i++) {
                AppMessage appMsg = waMessagesInfo.get(i).toAppMessage(myContext);
                if (appMsg != null)
                    arrToSend.add(appMsg);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return arrToSend;


    }

    /**
     * Returns the thread's unread messages when there are at least MAX_ROWS of them. Otherwise
     * returns the newest MAX_ROWS messages, read or not. For example, 25 unread returns all 25,
     * while 5 unread returns the 20 newest. Both paths are newest first.
     */
    public ArrayList<AppMessage> getLatestMessages(String csTreadId) {

        ArrayList<AppMessage> arrToSend = new ArrayList<AppMessage>();

        try {

            List<WA_Messages> waMessagesInfo = getUnReadMessageForThread(csTreadId);
            if (waMessagesInfo.size() < MAX_ROWS) {
                QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
                Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
                awMessageWhere.eq("thread_id", csTreadId);
                waMessagesDB.orderBy("message_send_date", false);

                waMessagesDB.limit(MAX_ROWS);
                waMessagesInfo = waMessagesDB.query();
            }

            for (int i = 0; i < waMessagesInfo.size(); i++) {
                AppMessage appMsg = waMessagesInfo.get(i).toAppMessage(myContext);
                if (appMsg != null)
                    arrToSend.add(appMsg);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return arrToSend;


    }

    /**
     * Counts the thread's messages with a COUNT query rather than loading rows. Returns 0 on
     * error.
     */
    public long getTotalMessageCount(String csTreadId) {

        long nCount = 0;

        try {
            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            waMessagesDB.setCountOf(true);
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            awMessageWhere.eq("thread_id", csTreadId);
            waMessagesDB.orderBy("message_send_date", false);
            nCount = waMessagesDao.countOf(waMessagesDB.prepare());

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return nCount;


    }

    /**
     * isOld selects messages strictly before msgTimeStamp, otherwise strictly after. A message at
     * exactly msgTimeStamp falls in neither set, and at most MAX_ROWS rows are read: those nearest
     * msgTimeStamp, returned oldest first.
     */
    public ArrayList<AppMessage> getMessageList(String csTreadId, long msgTimeStamp, boolean isOld) {

        ArrayList<AppMessage> arrToSend = new ArrayList<AppMessage>();

        try {
            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            if (isOld) {
                awMessageWhere.and(awMessageWhere.eq("thread_id", csTreadId), awMessageWhere.lt("message_send_date", msgTimeStamp));
            } else {
                awMessageWhere.and(awMessageWhere.eq("thread_id", csTreadId), awMessageWhere.gt("message_send_date", msgTimeStamp));

            }

            // Newer pages sort ascending and older pages descending, so the limit keeps the rows
            // closest to msgTimeStamp. For timestamp 100 with isOld, rows 80 to 99 are read as 99
            // down to 80, and then reversed.
            waMessagesDB.orderBy("message_send_date", !isOld);
            waMessagesDB.limit(MAX_ROWS);
            List<WA_Messages> waMessagesInfo = waMessagesDB.query();
            // Older pages are read newest first, so callers that prepend them get them oldest first.
            if (isOld) {
                Collections.reverse(waMessagesInfo);
            }

            for (int i = 0; i < waMessagesInfo.size(); i++) {
                AppMessage appMsg = waMessagesInfo.get(i).toAppMessage(myContext);
                if (appMsg != null)
                    arrToSend.add(appMsg);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return arrToSend;


    }

    /**
     * Returns the thread's image, audio and video messages whose media is present locally, newest
     * first.
     */
    public ArrayList<AppMessage> getAllAttachmentMessage(String csTreadId) {

        ArrayList<AppMessage> arrToSend = new ArrayList<AppMessage>();

        try {
            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            awMessageWhere.and(awMessageWhere.eq("thread_id", csTreadId),
                    awMessageWhere.or(awMessageWhere.eq("message_type", AppMessage.MESSAGE_IMAGE),
                            awMessageWhere.eq("message_type", AppMessage.MESSAGE_AUDIO),
                            awMessageWhere.eq("message_type", AppMessage.MESSAGE_VIDEO)));

            List<WA_Messages> waMessagesInfo = waMessagesDB.query();

            for (int i = 0; i < waMessagesInfo.size(); i++) {
                AppMessage appMsg = waMessagesInfo.get(i).toAppMessage(myContext);
                if (appMsg != null) {
                    boolean isExist = false;
                    if (appMsg.eAppMessageType == AppMessage.AppMessageType.eImage) {
                        // An image counts when its full-size file is found with either value of
                        // the last flag.
                        isExist = CommonMethods.isLocalFileAvailable(myContext, appMsg.mediaInfo.csMediaFull, csTreadId, true)
                                || CommonMethods.isLocalFileAvailable(myContext, appMsg.mediaInfo.csMediaFull, csTreadId, false);
                    } else if (appMsg.eAppMessageType == AppMessage.AppMessageType.eAudio) {
                        // Audio needs only its document file.
                        isExist = CommonMethods.isLocalFileAvailable(myContext, appMsg.documentInfo.csDocumentURL, csTreadId, true);
                    } else if (appMsg.eAppMessageType == AppMessage.AppMessageType.eVideo) {
                        isExist = CommonMethods.isLocalFileAvailable(myContext, appMsg.documentInfo.csDocumentURL, csTreadId, true);
                        // The thumbnail name replaces the file's last extension with .jpg, so
                        // "clip.mp4" gives "clip.jpg". A video is kept only if both the file and
                        // the thumbnail exist.
                        String thumbnailName  = appMsg.documentInfo.csDocumentURL.substring(0, appMsg.documentInfo.csDocumentURL.lastIndexOf(".")) + ".jpg";
                        isExist = isExist && CommonMethods.isLocalFileAvailable(myContext, thumbnailName, csTreadId, false);
                    }

                    if(isExist) {
                        arrToSend.add(appMsg);
                    }

                }

            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Comparing time2 to time1 reverses the natural order, giving newest first by
        // nMessageDateTime.
        Collections.sort(arrToSend, new Comparator<AppMessage>() {
            @Override
            public int compare(AppMessage p1, AppMessage p2) {

                Long time1 = p1.nMessageDateTime;
                Long time2 = p2.nMessageDateTime;

                if (time2.compareTo(time1) < 0) {
                    return -1;
                } else if (time2.compareTo(time1) > 0) {
                    return 1;
                } else {
                    return 0;
                }

            }
        });

        return arrToSend;


    }

    /**
     * Rows still at eSending status, newest first. Returns null, not an empty list, when the query
     * throws.
     */
    public List<WA_Messages> getUnSentMessageList() {


        List<WA_Messages> waMessagesInfo = null;
        try {
            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            awMessageWhere.eq("message_status", AppMessage.AppMessageStatus.eSending.getValue());
            waMessagesInfo = waMessagesDB.orderBy("message_send_date", false).query();

        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
            Logger.errorLog("SQl Exception  = " + sqlException.getMessage());
        }


        return waMessagesInfo;


    }

    /**
     * Newest message of the thread by send date, or null when the thread has none. SQLException
     * goes to the caller.
     */
    public AppMessage getLatestMessage(String csThreadId) throws SQLException {

        QueryBuilder<WA_Messages, Integer> waMessages = waMessagesDao.queryBuilder();
        Where<WA_Messages, Integer> where = waMessages.where();
        where.eq("thread_id", csThreadId);
        WA_Messages latesMessage = waMessages.orderBy("message_send_date", false).queryForFirst();

        AppMessage message = null;
        if (latesMessage != null)
            message = latesMessage.toAppMessage(myContext);

        return message;
    }

    /**
     * Matches both thread_id and message_id. Returns the first match, or null when none exists or
     * the query fails.
     */
    public AppMessage getMessageFromID(String csTreadId, String csMessageId) {
        AppMessage appMessage = null;

        try {
            QueryBuilder<WA_Messages, Integer> qBuilder = waMessagesDao.queryBuilder();
            Where<WA_Messages, Integer> where = qBuilder.where();
            where.and(where.eq("thread_id", csTreadId), where.eq("message_id", csMessageId));
            WA_Messages objWAMessage = qBuilder.orderBy("message_id", false).queryForFirst();

            if (objWAMessage != null) {
                appMessage = objWAMessage.toAppMessage(myContext);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return appMessage;

    }


    /**
     * Matches the row by its old composite id and rewrites the id itself, so the row keeps the
     * threadId:messageId form under the new id. For example, "t1:tmp5" becomes "t1:m42". The send
     * date, status and media path are replaced too.
     */
    public void updateMessageData(String csThreadId, String oldMessageId, String newMessageId, String newLocalUrl, long nCreatedDate, int status) {
        try {
            UpdateBuilder<WA_Messages, Integer> updateBuilder = waMessagesDao.updateBuilder();
            updateBuilder.where().eq("id", csThreadId + ":" + oldMessageId);

            updateBuilder.updateColumnValue("id", csThreadId + ":" + newMessageId);
            updateBuilder.updateColumnValue("message_id", newMessageId);
            updateBuilder.updateColumnValue("message_send_date", nCreatedDate);
            updateBuilder.updateColumnValue("message_status", status);
            updateBuilder.updateColumnValue("media_path", newLocalUrl);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets status on the single row with id threadId:messageId. Returns the changed row count, 0
     * when none match and -1 on error. Unlike the enum overload, it does not stop on eDisplayed.
     */
    public int updateMessageStatus(String csThreadId, String csMessageId, int status) {
        int rowsUpdated = -1;

        try {
            UpdateBuilder<WA_Messages, Integer> updateBuilder = waMessagesDao.updateBuilder();
            updateBuilder.where().eq("id", csThreadId + ":" + csMessageId);
            updateBuilder.updateColumnValue("message_status", status);
            rowsUpdated = updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rowsUpdated;
    }

    public void deleteSelectedMessagesFromDB(String csThreadId, ArrayList<String> arrMessageIds) {
        try {

            // An empty list returns before the WHERE is built, since or() would otherwise be given
            // zero clauses.
            if (arrMessageIds.size() <= 0) {
                return;
            }

            DeleteBuilder<WA_Messages, Integer> messagesDB = waMessagesDao.deleteBuilder();
            Where<WA_Messages, Integer> messagesWhere = messagesDB.where();
            // Ids ["a", "b"] in thread "t" give id = "t:a" OR id = "t:b".
            for (String messageId : arrMessageIds) {
                messagesWhere.eq("id", csThreadId + ":" + messageId);
            }
            messagesWhere.or(arrMessageIds.size());
            messagesDB.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every message in the thread read with one UPDATE.
     */
    public void updateSelectedTreadAsReadInDB(String csThreadId) {
        try {
            UpdateBuilder<WA_Messages, Integer> messages = waMessagesDao.updateBuilder();
            Where<WA_Messages, Integer> where = messages.where();
            where.eq("thread_id", csThreadId);
            messages.updateColumnValue("has_read", true);
            messages.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Marks one message read, found by its composite id threadId:messageId.
     */
    public void updateSelectedMessagesAsReadInDB(String csThreadId, String csMessageId) {
        try {
            UpdateBuilder<WA_Messages, Integer> messages = waMessagesDao.updateBuilder();
            Where<WA_Messages, Integer> where = messages.where();
            where.eq("id", csThreadId + ":" + csMessageId);
            messages.updateColumnValue("has_read", true);
            messages.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies an AppMessage into a message row keyed threadId:messageId and writes it with
     * createOrUpdate. Returns false only on SQLException.
     */
    public boolean createMessageFromAppMessage(String csThreadid, AppMessage objAppMsg) {
        try {
            WA_Messages objWAMessages = new WA_Messages();
            objWAMessages.setId(csThreadid + ":" + objAppMsg.csMessageID);
            objWAMessages.setThreadId(csThreadid);
            objWAMessages.setMessageId(objAppMsg.csMessageID);
            objWAMessages.setSenderId(objAppMsg.csSenderID);
            objWAMessages.setSendDate(objAppMsg.nMessageDateTime);
            objWAMessages.setMessageText(objAppMsg.csMessageText);

            objWAMessages.setRatingId(objAppMsg.csRatingReminderID);
            objWAMessages.setSourceItemId(objAppMsg.csItemID);
            // A missing listing type is stored as an empty string.
            if (objAppMsg.listingType != null)
                objWAMessages.setSourceItemType(objAppMsg.listingType.csOptionID);
            else
                objWAMessages.setSourceItemType("");

            objWAMessages.setHasRead(objAppMsg.isRead);
            objWAMessages.setSystemMessage(objAppMsg.isSystemMsg);

            // The media path comes from mediaInfo for images and from documentInfo for audio and
            // video. Only audio and video store a duration, as a string. Any other type is stored
            // as text with empty media fields.
            if (objAppMsg.eAppMessageType == AppMessage.AppMessageType.eImage) {
                objWAMessages.setMessageType(AppMessage.MESSAGE_IMAGE);
                objWAMessages.setMediaPath(objAppMsg.mediaInfo.csMediaFull);
                objWAMessages.setMediaDuration("");
            } else if (objAppMsg.eAppMessageType == AppMessage.AppMessageType.eAudio) {
                objWAMessages.setMessageType(AppMessage.MESSAGE_AUDIO);
                objWAMessages.setMediaPath(objAppMsg.documentInfo.csDocumentURL);
                objWAMessages.setMediaDuration(String.valueOf(objAppMsg.documentInfo.nDuration));
            } else if (objAppMsg.eAppMessageType == AppMessage.AppMessageType.eVideo) {
                objWAMessages.setMessageType(AppMessage.MESSAGE_VIDEO);
                objWAMessages.setMediaPath(objAppMsg.documentInfo.csDocumentURL);
                objWAMessages.setMediaDuration(String.valueOf(objAppMsg.documentInfo.nDuration));
            } else {
                objWAMessages.setMessageType(AppMessage.MESSAGE_TEXT);
                objWAMessages.setMediaPath("");
                objWAMessages.setMediaDuration("");
            }

            objWAMessages.setMessageStatus(objAppMsg.eAppMessageStatus.getValue());
            waMessagesDao.createOrUpdate(objWAMessages);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Sets leave_status on the membership row threadId:userId. When that pair has no row, nothing
     * is inserted.
     */
    public void updateUserHasLeft(String csThreadId, String csUserId, boolean hasLeft) {
        try {
            UpdateBuilder<WA_Thread_Users, Integer> updateBuilder = waThreadUsersDao.updateBuilder();
            updateBuilder.where().eq("id", csThreadId + ":" + csUserId);
            updateBuilder.updateColumnValue("leave_status", hasLeft);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


        /**
         * Deletes the membership row for this pair. An unknown pair deletes nothing.
         */
        public void removeUserFromThread(String csThreadId, String csUserId) {
        try {
            DeleteBuilder<WA_Thread_Users, Integer> db = waThreadUsersDao.deleteBuilder();
            Where<WA_Thread_Users, Integer> where = db.where();
            where.eq("id", csThreadId + ":" + csUserId);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the has-left flag for this user in this thread. False when the user has no membership
     * row or the query fails.
     */
    public boolean isUserHasLeft(String csThreadId, String csUserId) {
        boolean isUserHasLeft = false;
        try {

            QueryBuilder<WA_Thread_Users, Integer> threadUsers = waThreadUsersDao.queryBuilder();
            Where<WA_Thread_Users, Integer> where = threadUsers.where();

            where.and(where.eq("thread_id", csThreadId), where.eq("user_id", csUserId));
            WA_Thread_Users objWAThreadUsers = threadUsers.queryForFirst();

            if(objWAThreadUsers != null) {
                isUserHasLeft = objWAThreadUsers.getHasLeft();
            }

        } catch (SQLException e) {
            isUserHasLeft = false;
            e.printStackTrace();
        }

        return isUserHasLeft;
    }

    /**
     * Writes a Single thread row for an XMPP chat, owned by the app user. Its id is
     * chatThreadId:appUserId, and the created and updated times are now in seconds. Calling it for
     * a thread already stored passes the same id with fresh times and the all-old-messages flag
     * set to false.
     */
    public void convertThreadFromXMPP(Chat chat, String csCreatedById) {
        try {


            long msgTime = System.currentTimeMillis()/1000;
            WA_MessageThreads objThread = new WA_MessageThreads();
            objThread.setID(chat.getThreadID() + ":" + AppConstants.appContact.csUserID);
            objThread.setThreadID(chat.getThreadID());
            objThread.setAppUserID(AppConstants.appContact.csUserID);
            objThread.setThreadType("Single");
            objThread.setCreatedDate(msgTime);
            objThread.setUpdateDate(msgTime);
            objThread.setUserId(AppConstants.appContact.csUserID);
            objThread.setIsAllOldMessagesReceived(false);

            waThreadDao.createOrUpdate(objThread);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the given thread row through createOrUpdate. Errors are printed and swallowed.
     */
    public void addUpdateWAMessageThread(WA_MessageThreads objWAMessageThreads) {

        try {
            waThreadDao.createOrUpdate(objWAMessageThreads);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the app user's row for the thread (threadId:appUserId) is changed. Setting thread_type
     * to "Group" is what getUserGroupsForAdd filters on.
     */
    public void convertThreadAsGroup(String csThreadId, String csGroupId) {
        try {
            UpdateBuilder<WA_MessageThreads, Integer> updateBuilder = waThreadDao.updateBuilder();
            updateBuilder.where().eq("id", csThreadId + ":" + AppConstants.appContact.csUserID);
            updateBuilder.updateColumnValue("group_id", csGroupId);
            updateBuilder.updateColumnValue("thread_type", "Group");

            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds conversations matching searchString, then keeps those of mode eMode. A conversation
     * matches through any message text or through any member whose user, first, last or nick name
     * contains the text.
     */
    public ArrayList<Conversation> getFilteredConversations(String searchString, Conversation.ConversationMode eMode) {

        ArrayList<Conversation> arrConversation = new ArrayList<Conversation>();
        try {
            ArrayList<String> arrThreads = new ArrayList<String>();

            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            awMessageWhere.like("message_text", "%" + searchString + "%");

            // Distinct thread_id only, so each row carries just the thread id.
            List<WA_Messages> waMessagesInfo = waMessagesDB
                    .distinct()
                    .selectColumns("thread_id")
                    .query();

            for (int i = 0; i < waMessagesInfo.size(); i++) {
                String csThreadId = waMessagesInfo.get(i).getThreadId();
                arrThreads.add(csThreadId);
            }

            QueryBuilder<WA_Users, Integer> usersBD = waUsersDao.queryBuilder();
            Where<WA_Users, Integer> users = usersBD.where();
            users.or(users.like("user_name", "%" + searchString + "%"),
                    users.like("first_name", "%" + searchString + "%"),
                    users.like("last_name", "%" + searchString + "%"),
                    users.like("nick_name", "%" + searchString + "%"));

            List<WA_Users> waUsersInfo = usersBD.query();
            // Member matches are added only if some user matched. Without that, or(0) would be
            // called with no clauses.
            if (waUsersInfo.size() > 0) {

                QueryBuilder<WA_Thread_Users, Integer> threadUsersQB = waThreadUsersDao.queryBuilder();
                Where<WA_Thread_Users, Integer> threadUsersDB = threadUsersQB.where();
                for (WA_Users objWAUser : waUsersInfo) {
                    threadUsersDB.eq("user_id", objWAUser.getUserID());
                }
                // One user_id clause per matching user, ORed. Five matching users give five
                // clauses.
                threadUsersDB.or(waUsersInfo.size());

                List<WA_Thread_Users> waThreadUsersInfo = threadUsersQB
                        .distinct()
                        .selectColumns("thread_id")
                        .query();

                for (int i = 0; i < waThreadUsersInfo.size(); i++) {
                    String csThreadId = waThreadUsersInfo.get(i).getThreadId();
                    arrThreads.add(csThreadId);
                }

                // The HashSet removes threads found by both searches, and the list order becomes
                // the set's order. This runs only when users matched. Otherwise the list comes
                // from a single distinct query and already has no repeats.
                Set<String> stringSet = new HashSet<>();
                stringSet.addAll(arrThreads);
                arrThreads.clear();
                arrThreads.addAll(stringSet);
            }

            for (String csThreadId : arrThreads) {
                Conversation objConversation = getConversationFromDB(csThreadId);
                if (objConversation != null && objConversation.eMode == eMode)
                    arrConversation.add(objConversation);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return arrConversation;
    }

    /**
     * Unread messages of one thread, newest first. Returns null, not an empty list, when the query
     * throws.
     */
    public List<WA_Messages> getUnReadMessageForThread(String csTreadId) {


        List<WA_Messages> waMessagesInfo = null;
        try {
            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            awMessageWhere.and(awMessageWhere.eq("thread_id", csTreadId), awMessageWhere.eq("has_read", false));
            waMessagesDB.orderBy("message_send_date", false);
            waMessagesInfo = waMessagesDB.query();

        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }


        return waMessagesInfo;


    }

    /**
     * COUNT of unread messages in one thread. Returns 0 on error.
     */
    public long getUnReadMessageCountForThread(String csTreadId) {

        long nCount = 0;
        try {
            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            waMessagesDB.setCountOf(true);
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            awMessageWhere.and(awMessageWhere.eq("thread_id", csTreadId), awMessageWhere.eq("has_read", false));
            waMessagesDB.orderBy("message_send_date", false);
            nCount = (waMessagesDao.countOf(waMessagesDB.prepare()));
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }


        return nCount;


    }

    /**
     * COUNT of unread messages across all threads. Returns 0 on error.
     */
    public long getUnReadMessageCount() {

        long nCount = 0;
        try {
            QueryBuilder<WA_Messages, Integer> waMessagesDB = waMessagesDao.queryBuilder();
            waMessagesDB.setCountOf(true);
            Where<WA_Messages, Integer> awMessageWhere = waMessagesDB.where();
            awMessageWhere.eq("has_read", false);
            nCount = (waMessagesDao.countOf(waMessagesDB.prepare()));
        } catch (SQLException sqlException) {
            sqlException.printStackTrace();
        }


        return nCount;

    }

    /**
     * Updates nick_name on every row with this user_id. The next four methods follow the same
     * pattern, one column each, and change nothing when the user is not stored.
     */
    public void updateUserNickNameInDB(String csUserId, String csNickName) {
        try {
            UpdateBuilder<WA_Users, Integer> messages = waUsersDao.updateBuilder();
            Where<WA_Users, Integer> where = messages.where();
            where.eq("user_id", csUserId);
            messages.updateColumnValue("nick_name", csNickName);
            messages.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the is_contact flag, which getContactsInfoFromDB and getMyContactsInfoFromDB filter on.
     */
    public void updateUserContactInDB(String csUserId, boolean isContact) {
        try {
            UpdateBuilder<WA_Users, Integer> messages = waUsersDao.updateBuilder();
            Where<WA_Users, Integer> where = messages.where();
            where.eq("user_id", csUserId);
            messages.updateColumnValue("is_contact", isContact);
            messages.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets the is_blocked flag that addUpdateContactInDB carries over on refresh.
     */
    public void updateUserBlockInDB(String csUserId, boolean isBlocked) {
        try {
            UpdateBuilder<WA_Users, Integer> messages = waUsersDao.updateBuilder();
            Where<WA_Users, Integer> where = messages.where();
            where.eq("user_id", csUserId);
            messages.updateColumnValue("is_blocked", isBlocked);
            messages.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the is_exist_in_group flag.
     */
    public void updateUserGroupInDB(String csUserId, boolean isInGroup) {
        try {
            UpdateBuilder<WA_Users, Integer> messages = waUsersDao.updateBuilder();
            Where<WA_Users, Integer> where = messages.where();
            where.eq("user_id", csUserId);
            messages.updateColumnValue("is_exist_in_group", isInGroup);
            messages.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the status on every state row of the message. When no rows exist yet, one state row is
     * created per contact of the thread's conversation. Returns true unless an SQLException is
     * thrown.
     */
    public boolean UpdateDeliveryStatusForAll(String threadId, String csMessageId, DeliveryStatus.Status eStatus) {
        boolean isAdded = false;

        try {
            Logger.errorLog("UpdateDeliveryStatusForAll  =  " + eStatus.toString());
            UpdateBuilder<WA_Message_State, Integer> messages = waMessageStatusDao.updateBuilder();
            Where<WA_Message_State, Integer> where = messages.where();
            where.eq("messageid", csMessageId);
            messages.updateColumnValue("message_status", eStatus.getValue());
            // Updated rows are changed without the eDisplayed check. Only the insert path below
            // goes through addDeliveryStatusInDB, which keeps eDisplayed.
            int nRows = messages.update();
            Logger.errorLog("nRows = " + nRows);
            if(nRows <= 0) {

                // threadId is used only here, to find the recipients for the first status of a
                // message.
                Conversation objConversation = getConversationFromDB(threadId);
                for(AppContact appContact : objConversation.appContactList) {
                    DeliveryStatus objDeliveryStatus = new DeliveryStatus(csMessageId, appContact.csUserID, eStatus.getValue());
                    addDeliveryStatusInDB(objDeliveryStatus);
                }
            }
            isAdded = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isAdded;
    }

    /**
     * Writes one recipient's status under the id messageId:userId. A stored eDisplayed status is
     * kept and true is returned without writing, so a late delivered receipt cannot move a status
     * back.
     */
    public boolean addDeliveryStatusInDB(DeliveryStatus objDeliveryStatus) {
        boolean isAdded = false;

        try {

            DeliveryStatus objExistingStatus = getDeliveryStatus(objDeliveryStatus.csMessageId, objDeliveryStatus.csUserID);
            if(objExistingStatus != null && objExistingStatus.eDeliveryStatus == DeliveryStatus.Status.eDisplayed) {
                return true;
            }


            WA_Message_State objMessageState = new WA_Message_State();
            objMessageState.setId(objDeliveryStatus.csMessageId + ":" + objDeliveryStatus.csUserID);
            objMessageState.setMessageId(objDeliveryStatus.csMessageId);
            objMessageState.setUserId(objDeliveryStatus.csUserID);
            objMessageState.setStatus(objDeliveryStatus.eDeliveryStatus.getValue());
            waMessageStatusDao.createOrUpdate(objMessageState);
            isAdded = true;

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return isAdded;
    }

    /**
     * Looks up by the composite id messageId:userId. Returns null when no row exists or the query
     * fails.
     */
    public DeliveryStatus getDeliveryStatus(String csMessageId, String csUserId) {
        DeliveryStatus objStatus = null;

        try {
            QueryBuilder<WA_Message_State, Integer> statusInfo = waMessageStatusDao.queryBuilder();
            Where<WA_Message_State, Integer> where = statusInfo.where();
            where.eq("id", csMessageId + ":" + csUserId);
            WA_Message_State objStatusInfo = statusInfo.queryForFirst();

            if (objStatusInfo != null) {
                objStatus = new DeliveryStatus(objStatusInfo.getMessageId(), objStatusInfo.getUserId(), objStatusInfo.getStatus());

            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return objStatus;
    }

    /**
     * Combines the per-recipient statuses of a message into one status. The app user's own row and
     * any unmatched status value are ignored.
     */
    public AppMessage.AppMessageStatus getOverAllStatus(String csMessageId) {

        AppMessage.AppMessageStatus eStatus = AppMessage.AppMessageStatus.eSent;

        try {
            QueryBuilder<WA_Message_State, Integer> statusInfo = waMessageStatusDao.queryBuilder();
            Where<WA_Message_State, Integer> where = statusInfo.where();
            where.eq("messageid", csMessageId);

            List<WA_Message_State> arrWAStatusInfo = statusInfo.query();
            // Example: 1 sending and 3 delivered gives eDelivered. 2 delivered and 2 displayed
            // tie, so the default eSent stays. No rows at all also gives eSent.
            int nSending = 0, nSent = 0, nFailed = 0, nDelivered = 0, nDisplayed = 0;

            for (WA_Message_State objMessageState : arrWAStatusInfo) {
                Logger.errorLog("MessageStatus = " + objMessageState.getStatus());

                if(objMessageState.getUserId().equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                    continue;
                }

                if (objMessageState.getStatus() == DeliveryStatus.Status.eSending.getValue()) {
                    nSending += 1;
                } else if (objMessageState.getStatus() == DeliveryStatus.Status.eSent.getValue()) {
                    nSent += 1;
                } else if (objMessageState.getStatus() == DeliveryStatus.Status.eDelivered.getValue()) {
                    nDelivered += 1;
                } else if (objMessageState.getStatus() == DeliveryStatus.Status.eDisplayed.getValue()) {
                    nDisplayed += 1;
                } else if (objMessageState.getStatus() == DeliveryStatus.Status.eFailed.getValue()) {
                    nFailed += 1;
                }
            }

            // The status held by strictly more recipients than any other wins; otherwise it stays eSent
            if(nSending > nSent && nSending > nDelivered && nSending > nDisplayed && nSending > nFailed) {
                eStatus = AppMessage.AppMessageStatus.eSending;
            } else if(nSent > nSending && nSent > nDelivered && nSent > nDisplayed && nSent > nFailed) {
                eStatus = AppMessage.AppMessageStatus.eSent;
            } else if(nDelivered > nSending && nDelivered > nSent && nDelivered > nDisplayed && nDelivered > nFailed) {
                eStatus = AppMessage.AppMessageStatus.eDelivered;
            } else if(nDisplayed > nSending && nDisplayed > nSent && nDisplayed > nDelivered && nDisplayed > nFailed) {
                eStatus = AppMessage.AppMessageStatus.eDisplayed;
            } else if(nFailed > nSending && nFailed > nSent && nFailed > nDelivered && nFailed > nDisplayed) {
                eStatus = AppMessage.AppMessageStatus.eFailed;
            }

            Logger.errorLog("getOverAllStatus  =  " + eStatus.toString());


        } catch (SQLException e) {
            e.printStackTrace();
        }

        return eStatus;
    }

}
