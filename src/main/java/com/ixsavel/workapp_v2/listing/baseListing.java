/*
 * A plain holder for a listing's data with public, mutable fields and no behaviour. Strings start
 * empty, flags start false, counts and dates start at 0, and the option, address, contact and
 * country references start null. The two lists start empty, selectedTeamMember starts as a new
 * TeamMember, and the status starts at eDraft. Callers fill the fields directly.
 */
package com.ixsavel.workapp_v2.listing;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class baseListing {
    public String csOwnerID = "";
    public String csPrimaryContactUserId = "";
    public String csId = "";
    public String csName = "";
    public String csDescription = "";
    public String csListingLanguage = "";
    public String csBitlyURL = "";
    public String csShareURL = "";
    public String csImage = "";
    public boolean isSameCountry = false;
    public boolean isOwner = false;
    public boolean isEditing_allowed = false;
    public boolean isLiked = false;
    public boolean isBookmarked = false;
    public String csTrackingID = "";
    public String csMessageThreadID = "";
    public boolean isBlocked = false;
    /**
     * The availability flag read by the available-or-not functionality.
     */
    public boolean isAvailable = false;                         // available or not funcionality
    public boolean isContact = false;
    public boolean isProfileVisibilityAllowed = false;
    public int averageRating = 0;
    public int totalLikes = 0;
    public OptionType visibilityOption = null;
    public AddressInfo addressInfo = null;
    public ContactInfo contactInfo = null;
    public Country currencyCountry = null;
    public ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
    public ArrayList<AppContact> contactInfos = new ArrayList<>();
    /**
     * Starts as a new object rather than null, so callers can read its fields without a null
     * check.
     */
    public TeamMember selectedTeamMember = new TeamMember();
    public CommonMethods.ListingStatus eStatus = CommonMethods.ListingStatus.eDraft;
    public long createdDate = 0;
    public long updateDate = 0;

    public OptionType selectedBusiness = null;
    public String csMessageHeading = "";
    public String csMessageText = "";

    /**
     * A flag callers set to record that the media list was modified; nothing in this class sets
     * it.
     */
    public boolean isMediaChanged = false;
}
