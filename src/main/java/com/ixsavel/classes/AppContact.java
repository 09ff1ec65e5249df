/*
 * Holds one chat contact's identity, names, keys, media and flags, and builds a contact from a
 * stored WA_Users row. getContactFromDB copies the row's fields, derives image size variants and
 * an XMPP bare JID, and returns null if anything throws. getName and getContactName build display
 * text in two different ways, and isContactExist searches with the second. reset clears most
 * fields so an instance can be reused.
 */
package com.ixsavel.classes;

import com.ixsavel.database.WA_Users;
import com.ixsavel.interfaces.ContactInterface;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.Logger;
import com.ixsavel.xmpp.MyXMPP;

import java.io.Serializable;

import org.jxmpp.jid.EntityBareJid;

public class AppContact implements Serializable, ContactInterface {
    //	Non-Int
    public String csUserID = "";
    public String csUserName = "";
    public String csPassword = "";
    public String csFirstName = "";
    public String csLastName = "";
    public String csNickName = "";
    public String csUserEncryptedId = "";
    public String csEmail = "";
    public String csRequest_type = "";
    public String csThreadID = "";
    public String csDescription = "";
    public String csCountryId = "";

    public CommonEnum.MessageRequestOptions eMessageRequest = CommonEnum.MessageRequestOptions.eNoActivity;

    public AddressInfo addressInfo = null;
    public ContactInfo contactInfo = null;
    public String csFBUserID = "";
    public String csGoogleUserID = "";
    public String csEJabberedPassword = "";
    public String csPrivateKey = "";
    public String csPublicKey = "";
    public String csRequestMessage = "";
    /**
     * Null until a non-empty protocol id is supplied; getContactFromDB builds it through
     * MyXMPP.createEntityBareJID.
     */
    public EntityBareJid csEJabberedId = null;
    public MediaInfo mediaInfo = null;
    public boolean isBlocked = false;
    public boolean isContactAdded = false;
    public boolean inGroups = false;
    public boolean has_left = false;
    public boolean isDetailAdded = false;
    public boolean isRequested = false;
    //	Int & long
    public long nModifiedDate = 0;

    public ContactOptions eContactOptions = ContactOptions.eContact;

    /**
     * Only this constructor creates contactInfo and addressInfo; the other two leave both null, so
     * code using those constructors must not assume they exist.
     */
    public AppContact() {
        contactInfo = new ContactInfo();
        addressInfo = new AddressInfo();
    }

    /**
     * Copies the user name into csEmail as well; first and last names stay empty, so
     * getContactName falls back to csUserName.
     */
    public AppContact(String senderId, String userName, MediaInfo mediaInfo) {
        this.csUserID = senderId;
        this.csUserName = userName;
        this.csEmail = userName;
        this.mediaInfo = mediaInfo;
    }

    /**
     * csEmail mirrors userName here too. csLastName must not be null, since both name methods call
     * length() on it.
     */
    public AppContact(String userID, String userName, String csFirstName, String csLastName, ContactOptions contactOptions) {
        csUserID = userID;
        csUserName = userName;
        this.csFirstName = csFirstName;
        this.csLastName = csLastName;
        eContactOptions = contactOptions;
        this.csEmail = userName;
    }

    public String getId() {
        return csUserID;

    }

    /**
     * Joins first and last name with a space only when a last name exists, with no fallback: first
     * "Ann", last "Lee" gives "Ann Lee"; first "", last "Lee" gives " Lee" with a leading space;
     * both empty gives "".
     */
    public String getName() {
        return csFirstName + ((csLastName.length() > 0) ? " " + csLastName : "");
    }

    /**
     * Returns the thumbnail path, or an empty string when no media is attached.
     */
    public String getImage() {
        return (mediaInfo == null) ? "" : mediaInfo.csMediaThumb;
    }

    /**
     * Restores identity, flags and media to defaults. contactInfo, addressInfo, csRequest_type,
     * csCountryId, csRequestMessage, eMessageRequest and isRequested keep their
     * values.
     */
    public void reset() {
        csUserID = "";
        csUserName = "";
        csPassword = "";
        csFirstName = "";
        csLastName = "";
        csNickName = "";
        csUserEncryptedId = "";
        csThreadID = "";
        csDescription = "";
        csFBUserID = "";
        csGoogleUserID = "";
        csEJabberedId = null;
        csEJabberedPassword = "";
        csEmail = "";
        csPrivateKey = "";
        csPublicKey = "";
        mediaInfo = null;
        isBlocked = false;
        isContactAdded = false;
        inGroups = false;
        has_left = false;
        isDetailAdded = false;
        nModifiedDate = 0;
        eContactOptions = ContactOptions.eContact;
    }

    /**
     * Unlike getName, adds the space only when both parts are non-empty and falls back to
     * csUserName: first "", last "Lee" gives "Lee"; both empty with user name "ann01" gives
     * "ann01".
     */
    public String getContactName() {
        String actualName = csFirstName;
        if (csLastName.length() > 0) {

            if (actualName.length() > 0) {

                actualName += " ";
            }
            actualName += csLastName;
        }

        if (actualName.length() <= 0) {

            actualName = csUserName;
        }

        return actualName;
    }

    /**
     * Case-insensitive substring match against getContactName; an empty search text matches every
     * contact, and a null text throws.
     */
    public boolean isContactExist(String text) {

        if (getContactName().toLowerCase().contains(text.toLowerCase())) {

            return true;
        }

        return false;
    }

    /**
     * Copies a stored user row into a new contact, whose contactInfo carries the phone number and
     * the user name as email address. Any exception is logged and null is returned, so callers
     * must check for null.
     */
    public static AppContact getContactFromDB(WA_Users appUser) {
        try {
            String csContactUserID = appUser.getUserID();
            String csJabberedUserName = appUser.getUserName();
            String firstName = appUser.getFirstName();
            String lastName = appUser.getLastName();
            String nickName = appUser.getNickName();
            String protocolId = appUser.getJabberedID();
            String phoneNumber = appUser.getPhoneNumber();
            boolean inGroup = appUser.getIsInGroup();
            boolean isBlocked = appUser.getIsBlocked();
            boolean isContact = appUser.getIsContact();
            long nContactModifiedDate = appUser.getModifiedDate();

            if (protocolId == null) protocolId = "";
            // Negative dates are stored as 0; positive ones pass through unchanged.
            if (nContactModifiedDate <= 0) nContactModifiedDate = 0;

            MediaInfo mediaInfo = null;
            String userImage = appUser.getUserImage();

            // Without an image path mediaInfo stays null, and getImage then returns an empty
            // string.
            if (userImage != null && userImage.length() > 0) {
                String csThumbImagePath = userImage;
                String csSmallImagePath = userImage;
                String csMediumImagePath = userImage;
                // Derives sibling sizes by swapping the size folder: ".../large/a.jpg" gives small
                // ".../small/a.jpg", thumb ".../medium/a.jpg", medium variable unchanged;
                // ".../medium/a.jpg" gives small ".../small/a.jpg", medium variable
                // ".../large/a.jpg", thumb unchanged. Any other path is used for all three.
                if (userImage.contains("/large/")) {
                    csSmallImagePath = userImage.replace("/large/", "/small/");
                    csThumbImagePath = userImage.replace("/large/", "/medium/");
                } else if (userImage.contains("/medium/")) {
                    csSmallImagePath = userImage.replace("/medium/", "/small/");
                    csMediumImagePath = userImage.replace("/medium/", "/large/");
                }
                mediaInfo = new MediaInfo(-1, "", csSmallImagePath, csThumbImagePath, csMediumImagePath);
            }

            ContactInfo contactInfo = new ContactInfo();
            contactInfo.csPhoneNumber = phoneNumber;
            contactInfo.csEmailAddress = csJabberedUserName;

            AppContact contact = new AppContact();
            contact.csUserID = csContactUserID;
            // protocolId is non-null after the guard above, so the emptiness check decides: an
            // empty id leaves csEJabberedId null rather than creating a JID.
            contact.csEJabberedId = (protocolId != null && protocolId.length() > 0) ? MyXMPP.createEntityBareJID(protocolId) : null;
            contact.csUserName = csJabberedUserName;
            contact.csFirstName = firstName;
            contact.csLastName = lastName;
            contact.csNickName = nickName;
            contact.contactInfo = contactInfo;
            contact.mediaInfo = mediaInfo;
            contact.nModifiedDate = nContactModifiedDate;
            contact.isContactAdded = isContact;
            contact.isBlocked = isBlocked;
            contact.inGroups = inGroup;
            contact.csEmail = csJabberedUserName;

            return contact;

        } catch (Exception e) {
            Logger.errorLog("Exception = " + e.getMessage());
        }
        return null;
    }

    /**
     * Always returns true for an AppContact.
     */
    public boolean isContact() {
        return true;
    }

    public enum ContactOptions {
        eContact,
        eEmail,
        eGroup,
    }

}
