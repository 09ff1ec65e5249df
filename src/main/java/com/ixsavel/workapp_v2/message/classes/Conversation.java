/*
 * Models one message thread: its id, creator, thread type, state and mode, plus the latest
 * message, the participants and an optional group. Three enums map these choices to stored
 * integers or strings, and each falls back to a default on unknown input. toMessageThread copies
 * the fields into a WA_MessageThreads database row keyed by thread and current user. getListingId
 * and getListingType take parts of an enquiry thread's id by splitting it on underscores.
 */
package com.ixsavel.workapp_v2.message.classes;

import android.content.Context;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.OptionType;
import com.ixsavel.database.WA_MessageThreads;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp_v2.listing.ListingOptions;

import java.util.ArrayList;

public class Conversation {

    /**
     * ChatThreadType.toString writes these strings into a stored thread and fromString reads them
     * back, so changing them changes the stored format.
     */
    public static final String CONVERSATION_SINGLE = "Single";
    public static final String CONVERSATION_MULTIPLE = "Multiple";
    public static final String CONVERSATION_GROUP = "Group";

    /**
     * ConversationMode's constructor and both of its lookup methods share these integer codes, so
     * each code is defined in one place.
     */
    private static final int CONVERSATION_MODE_CHAT = 0;
    private static final int CONVERSATION_MODE_ENQUIRY = 1;
    private static final int CONVERSATION_MODE_NOTIFICATION = 2;

    public enum ConversationMode {
        CHAT(CONVERSATION_MODE_CHAT),
        ENQUIRY(CONVERSATION_MODE_ENQUIRY),
        NOTIFICATION(CONVERSATION_MODE_NOTIFICATION);
        private int mode;

        private ConversationMode(int mode) {
            this.mode = mode;
        }

        public int getValue() {
            return mode;
        }

        /**
         * Unknown ids fall back to CHAT.
         */
        public static ConversationMode getConversationModeById(int modeId) {
            switch (modeId) {
                case CONVERSATION_MODE_CHAT:
                    return CHAT;
                case CONVERSATION_MODE_ENQUIRY:
                    return ENQUIRY;
                case CONVERSATION_MODE_NOTIFICATION:
                    return NOTIFICATION;
            }
            return CHAT;
        }

        /**
         * This returns the same as mode.getValue(). A null argument throws NullPointerException
         * from the switch.
         */
        public static int getConversationModeIdByState(ConversationMode mode) {
            switch (mode) {
                case CHAT:
                    return CONVERSATION_MODE_CHAT;
                case ENQUIRY:
                    return CONVERSATION_MODE_ENQUIRY;
                case NOTIFICATION:
                    return CONVERSATION_MODE_NOTIFICATION;
            }
            return CONVERSATION_MODE_CHAT;
        }
    }

    /**
     * UNSPECIFIED is -1, so the valid state codes are -1, 0 and 1.
     */
    private static final int CONVERSATION_STATE_UNSPECIFIED = -1;
    private static final int CONVERSATION_STATE_DEFAULT = 0;
    private static final int CONVERSATION_STATE_TEMP = 1;

    /**
     * The Chat Thread Type.
     */
    public enum ChatThreadType {

        //  Type eSingle [Single chat]
        eSingle(0),
        //  Type eGroup [Group chat]
        eGroup(1),
        //  Type eMulti [Multiple user but not group]
        eMulti(2);

        private final int value;

        private ChatThreadType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Numbers other than 0, 1 and 2 give eSingle.
         */
        public static ChatThreadType fromInteger(int n) {
            switch (n) {
                case 0:
                    return eSingle;
                case 1:
                    return eGroup;
                case 2:
                    return eMulti;
            }
            return eSingle;
        }

        /**
         * The match against the three constants is exact and case-sensitive. Any other string
         * gives eSingle, and null throws NullPointerException from the string switch.
         */
        public static ChatThreadType fromString(String s) {
            switch (s) {
                case CONVERSATION_SINGLE:
                    return eSingle;
                case CONVERSATION_GROUP:
                    return eGroup;
                case CONVERSATION_MULTIPLE:
                    return eMulti;
            }
            return eSingle;
        }

        /**
         * This is the inverse of fromString, so converting any constant to a string and back
         * returns the same constant.
         */
        public static String toString(ChatThreadType chatThreadType) {
            switch (chatThreadType) {
                case eSingle:
                    return CONVERSATION_SINGLE;
                case eGroup:
                    return CONVERSATION_GROUP;
                case eMulti:
                    return CONVERSATION_MULTIPLE;
            }
            return CONVERSATION_SINGLE;
        }
    }

    /**
     * The Chat Thread State.
     */

    public enum ConversationState {
        //  Default state
        DEFAULT(CONVERSATION_STATE_DEFAULT),
        //  Temp state conversations (only local thread and contact)
        TEMP(CONVERSATION_STATE_TEMP),
        //  Unspecified state
        UNSPECIFIED(CONVERSATION_STATE_UNSPECIFIED);

        private int state;

        private ConversationState(int state) {
            this.state = state;
        }

        public int getValue() {
            return state;
        }

        /**
         * Unknown ids fall back to DEFAULT, not to UNSPECIFIED.
         */
        public static ConversationState getConversationStateById(int stateId) {
            switch (stateId) {
                case CONVERSATION_STATE_DEFAULT:
                    return DEFAULT;
                case CONVERSATION_STATE_TEMP:
                    return TEMP;
                case CONVERSATION_STATE_UNSPECIFIED:
                    return UNSPECIFIED;
            }
            return DEFAULT;
        }

        public static int getConversationStateIdByState(ConversationState conversationState) {
            switch (conversationState) {
                case DEFAULT:
                    return CONVERSATION_STATE_DEFAULT;
                case TEMP:
                    return CONVERSATION_STATE_TEMP;
                case UNSPECIFIED:
                    return CONVERSATION_STATE_UNSPECIFIED;
            }
            return CONVERSATION_STATE_DEFAULT;
        }
    }

    /**
     * This leaves csConversationID null, so getListingId and getListingType throw in ENQUIRY mode
     * until the id is set.
     */
    public Conversation() {
    }

    //  Variables
    public String csConversationID;
    public String csConversationCreatedBy;
    public String csThreadName = "";
    public String csTypingStatus = "";

    public AppMessage appMessage;
    public ArrayList<AppContact> appContactList = null;
    public GroupInfo groupInfo;

    /**
     * A new thread starts marked read, in DEFAULT state, in CHAT mode and of single type, until
     * these are set otherwise.
     */
    public boolean isRead = true;
    public boolean isSelected = false;

    public long createdDate = 0;
    public long updateDate = 0;

    public ChatThreadType eChatType = ChatThreadType.eSingle;
    public ConversationState eState = ConversationState.DEFAULT;
    public ConversationMode eMode = ConversationMode.CHAT;

    //  Constructor
    public Conversation(String csConversationID, String csConversationCreatedBy, ChatThreadType chatThreadType, ConversationState conversationState
            , ConversationMode conversationMode
            , long createdDate, long updateDate, AppMessage appMessage, ArrayList<AppContact> appContactList, GroupInfo groupInfo
            , boolean isRead) {
        // csThreadName and csTypingStatus are not parameters and keep their empty defaults.
        this.csConversationID = csConversationID;
        this.csConversationCreatedBy = csConversationCreatedBy;
        this.eChatType = chatThreadType;
        this.eState = conversationState;
        this.eMode = conversationMode;
        this.createdDate = createdDate;
        this.appMessage = appMessage;
        this.appContactList = appContactList;
        this.groupInfo = groupInfo;
        this.isRead = isRead;
        this.updateDate = updateDate;
    }

    public WA_MessageThreads toMessageThread() {
        WA_MessageThreads messageThread = new WA_MessageThreads();
        // The row id joins the thread id and the signed-in user's id, so thread "t9" and user "u1"
        // give "t9:u1", and each user gets a separate row for the same thread.
        // AppConstants.appContact must be set before this call.
        messageThread.setID(csConversationID + ":" + AppConstants.appContact.csUserID);
        messageThread.setThreadID(csConversationID);
        messageThread.setThreadName(csThreadName);
        messageThread.setUserId(csConversationCreatedBy);
        messageThread.setCreatedDate(createdDate);
        messageThread.setUpdateDate(updateDate);
        // Only group threads carry a group id: the group's own id when groupInfo is present,
        // otherwise the thread id. Single and multi threads store an empty string.
        if (eChatType == ChatThreadType.eGroup) {
            if (groupInfo != null)
                messageThread.setGroupID(groupInfo.csGroupID);
            else messageThread.setGroupID(csConversationID);
        } else {
            messageThread.setGroupID("");
        }
        // The type is stored in its string form, while state and mode are stored as integers; the
        // matching enum lookups read them back.
        messageThread.setThreadType(ChatThreadType.toString(eChatType));
        messageThread.setThreadState(eState.getValue());
        messageThread.setThreadMode(eMode.getValue());
        // A freshly built row is always marked as not having received all older messages.
        messageThread.setIsAllOldMessagesReceived(false);
        return messageThread;
    }

    public String getListingId() {
        String listingID = "";

        // Only ENQUIRY threads yield an id. With csConversationID "a_b_c_d" the split gives four
        // parts and the result is "c"; "a_b_c" has only three parts and yields "".
        if (eMode == ConversationMode.ENQUIRY) {
            String[] conversationElements = csConversationID.split("_");
            if (conversationElements.length >= 4) {
                listingID = conversationElements[2];
            }
        }
        return listingID;
    }

    public OptionType getListingType(Context context) {
        OptionType listingType = null;
        if (eMode == ConversationMode.ENQUIRY) {
            String[] conversationElements = csConversationID.split("_");
            // Only three parts are needed here: for "a_b_c" the second part "b" goes to
            // ListingOptions, so a type can be found even when getListingId returns "".
            // Non-enquiry threads and shorter ids return null.
            if (conversationElements.length >= 3) {
                listingType = ListingOptions.getListingType(conversationElements[1], context);
            }
        }
        return listingType;
    }
}
