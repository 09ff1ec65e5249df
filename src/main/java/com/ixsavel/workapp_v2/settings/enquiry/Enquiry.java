/*
 * Holds one enquiry about a listing as plain public fields, which EnquiryActivity fills from a
 * JSON response and EnquiryAdapter reads to draw and route each row. The ENQUIRY_TYPE constants
 * are string codes that callers compare with csActivityTypeId, and getThreadType turns
 * csThreadType into a chat thread kind.
 */
package com.ixsavel.workapp_v2.settings.enquiry;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.workapp_v2.message.classes.Conversation;

/**
 * Model Class
 */
public class Enquiry
{

    public static String ENQUIRY_TYPE_MESSAGE = "1";
    public static String ENQUIRY_TYPE_Call = "2";
    public static String ENQUIRY_TYPE_WEBSITE = "3";
    public static String ENQUIRY_TYPE_SHARE = "4";
    public static String ENQUIRY_TYPE_EMAIL = "5";
    public String csListingName = "";
    public String csListingType = "";
    public String csListingOwner = "";

    public String csParentBusiness = "";

    public boolean isListingStatus = false;

    public String csListingId = "";//SourceItemId
    public String csActivityTrackingId = "";//ActivityTrackingId
    public String csActivityTypeId = "";//ActivityTypeId =1 MESSAGE,2 CALL,3 WEBSITE,4 SHARE,5 EMAIL
    public String csActivityTypeDesc = "";//ActivityTypeDesc
    public String csActivityTypeReference = ""; //ActivityTypeReference

    public String csVisitorUserId = ""; //VisitorUserId
    public String csVisitorFirstName = "";//visitorFirstName
    public String csVisitorLastName = "";//visitorLastName
    public String csVisitorCountryName = "";//visitorCountryName

    public String csThreadId = "";//threadId
    public String csThreadType = "";//threadType
    /**
     * Stays null unless the response carries a visitorImage object with a "small" key; the adapter
     * then clears the row's photo.
     */
    public MediaInfo visitorImage = null;//visitorImage
    public long nRecModDate = 0;//RecModDate


    /**
     * Only "groupchat", in any letter case, gives eGroup; any other value, including the empty
     * default, gives eSingle.
     */
    public Conversation.ChatThreadType getThreadType() {
        Conversation.ChatThreadType threadType = Conversation.ChatThreadType.eGroup;

        if (!csThreadType.equalsIgnoreCase("groupchat")) {
            threadType = Conversation.ChatThreadType.eSingle;
        }
        return threadType;
    }
}
