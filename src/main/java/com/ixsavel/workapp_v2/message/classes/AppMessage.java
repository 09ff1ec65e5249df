/*
 * Holds one chat message as a plain serializable record: ids, text, a timestamp, flags, an
 * optional media or document attachment, and a type and delivery status. The type and status are
 * enums that map to fixed integers so they can be stored and read back. The constructors differ
 * only in which of status, read flag, document or media they fill, and anything not passed keeps
 * its field default. getDisplayTime is the only computation; it shifts the stored time by the
 * offset that WorkAppTime reports.
 */
package com.ixsavel.workapp_v2.message.classes;

import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.workapp_time.WorkAppTime;

import java.io.Serializable;

public class AppMessage implements Serializable {

    //  Message Type List
    static public String MESSAGE_TEXT = "text";
    static public String MESSAGE_IMAGE = "image";
    static public String MESSAGE_AUDIO = "audio";
    static public String MESSAGE_VIDEO = "video";
    static public String MESSAGE_SYSTEM = "system";

    //  Message Type  - Integer Value
    public enum AppMessageType {
        /**
         * Each constant carries a fixed integer from 1 to 5 so the type can be stored as a number
         * and read back with fromInteger. getValue and fromInteger must stay in step if a constant
         * is added.
         */
        eText(1), eImage(2), eAudio(3), eVideo(4), eSystem(5);

        private final int value;

        private AppMessageType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any number outside 1 to 5, such as 0 or 9, falls through the switch and yields eText, so
         * unknown stored types read back as text.
         */
        public static AppMessageType fromInteger(int n) {
            switch (n) {
                case 1:
                    return eText;
                case 2:
                    return eImage;
                case 3:
                    return eAudio;
                case 4:
                    return eVideo;
                case 5:
                    return eSystem;
            }
            return eText;
        }
    }

    public enum AppMessageStatus {
        /**
         * The integers run from 1 to 7. fromInteger maps any other number to eNone, which is also
         * the status a new message starts with.
         */
        eSending(1), eSent(2), eDelivered(3), eDisplayed(4), eReceived(5), eFailed(6), eNone(7);

        private final int value;

        private AppMessageStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static AppMessageStatus fromInteger(int n) {
            switch (n) {
                case 1:
                    return eSending;
                case 2:
                    return eSent;
                case 3:
                    return eDelivered;
                case 4:
                    return eDisplayed;
                case 5:
                    return eReceived;
                case 6:
                    return eFailed;
                case 7:
                    return eNone;
                default:
                    return eNone;
            }
        }
    }


    //  Variables
    public String csThreadID = "";
    public String csMessageID = "";
    public String csSenderID = "";
    public String csMessageText = "";
    /**
     * csRatingReminderID and csItemID, like csThreadID above, are set by no constructor here and
     * stay empty until they are assigned directly.
     */
    public String csRatingReminderID = "";
    public String csItemID = "";

    /**
     * This is the stored timestamp that getDisplayTime adjusts; it is 0 until a constructor or a
     * caller sets it.
     */
    public long nMessageDateTime = 0;

    public boolean isOwner = false;
    public boolean isRead = false;
    public boolean isSelected = false;
    public boolean isSystemMsg = false;

    /**
     * The constructors fill at most one of mediaInfo and documentInfo: the document overload sets
     * only documentInfo, the media overload sets only mediaInfo, and the others set neither.
     */
    public MediaInfo mediaInfo = null;
    public DocumentInfo documentInfo = null;


    /**
     * No constructor here sets this, so it stays null unless assigned.
     */
    public OptionType listingType = null;


    public AppMessageType eAppMessageType = AppMessageType.eText;
    /**
     * A message built with the seven-argument constructor keeps eNone, since that overload takes
     * no status.
     */
    public AppMessageStatus eAppMessageStatus = AppMessageStatus.eNone;

    //  Constructor
    public AppMessage() {
    }

    /**
     * This overload leaves the status at eNone and isRead false; use a longer overload when those
     * are known.
     */
    public AppMessage(String csMsgID, String csSenderID, String csMessage, AppMessageType eType,
                      long nDateTime, boolean isCurrentUser, boolean isSystemMsg) {
        this.csMessageID = csMsgID;
        this.csSenderID = csSenderID;
        this.csMessageText = csMessage;
        this.eAppMessageType = eType;
        this.nMessageDateTime = nDateTime;
        this.isOwner = isCurrentUser;
        this.isSystemMsg = isSystemMsg;
    }

    public AppMessage(String csMsgID, String csSenderID, String csMessage, AppMessageType eType, long nDateTime,
                      AppMessageStatus status, boolean isCurrentUser, boolean isRead, boolean isSystemMsg) {
        this.csMessageID = csMsgID;
        this.csSenderID = csSenderID;
        this.csMessageText = csMessage;
        this.eAppMessageType = eType;
        this.nMessageDateTime = nDateTime;
        this.isOwner = isCurrentUser;
        this.eAppMessageStatus = status;
        this.isRead = isRead;
        this.isSystemMsg = isSystemMsg;
    }

    /**
     * This is the same as the nine-argument constructor plus a document attachment; mediaInfo
     * stays null.
     */
    public AppMessage(String csMsgID, String csSenderID, String csMessage, DocumentInfo docInfo, AppMessageType eType,
                      long nDateTime, AppMessageStatus status, boolean isCurrentUser, boolean isRead, boolean isSystemMsg) {
        this.csMessageID = csMsgID;
        this.csSenderID = csSenderID;
        this.csMessageText = csMessage;
        this.eAppMessageType = eType;
        this.nMessageDateTime = nDateTime;
        this.documentInfo = docInfo;
        this.isOwner = isCurrentUser;
        this.eAppMessageStatus = status;
        this.isRead = isRead;
        this.isSystemMsg = isSystemMsg;
    }

    /**
     * This mirrors the document overload for media; documentInfo stays null.
     */
    public AppMessage(String csMsgID, String csSenderID, String csMessage, MediaInfo mediaInfo, AppMessageType eType,
                      long nDateTime, AppMessageStatus status, boolean isCurrentUser, boolean isRead, boolean isSystemMsg) {
        this.csMessageID = csMsgID;
        this.csSenderID = csSenderID;
        this.csMessageText = csMessage;
        this.eAppMessageType = eType;
        this.nMessageDateTime = nDateTime;
        this.mediaInfo = mediaInfo;
        this.isOwner = isCurrentUser;
        this.eAppMessageStatus = status;
        this.isRead = isRead;
        this.isSystemMsg = isSystemMsg;
    }

    //  Method to Get Display Time (While Sending and Receiving)
    public long getDisplayTime() {


        long nCurrentTime = 0L;

        // This is the offset that WorkAppTime reports, in whatever unit that method uses.
        nCurrentTime= WorkAppTime.getDifferenceUtcAndCurrentTime();

        // Division binds before subtraction, so only the offset is divided by 1000. For example,
        // an offset of 3600000 and a stored time of 10000 give 10000 - 3600 = 6400.
        nCurrentTime = nMessageDateTime - nCurrentTime / 1000;

        return nCurrentTime;
    }

}
