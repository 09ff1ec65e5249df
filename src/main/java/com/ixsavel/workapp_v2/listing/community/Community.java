/*
 * Holds a community listing's fields on top of baseListing: text details, type and visibility
 * options, address, contact, media and team members. It also carries an enum of its option
 * sections (basic, contact, privacy, photos, team) with their int and string codes, and a helper
 * that builds the basic type choices.
 */
package com.ixsavel.workapp_v2.listing.community;

import android.content.Context;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.baseListing;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class Community extends baseListing {
    /**
     * Each constant carries the int that getValue returns and fromInteger maps back.
     */
    public enum CommunityOptions {
        eBasic(0),
        eContact(1),
        ePrivacy(2),
        ePhotos(3),
        eTeam(4),
        eNone(5);

        private final int value;

        private CommunityOptions(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any int outside 0 to 4, such as -1 or 7, yields eNone.
         */
        public static CommunityOptions fromInteger(int x) {
            switch (x) {
                case 0:
                    return eBasic;
                case 1:
                    return eContact;
                case 2:
                    return ePrivacy;
                case 3:
                    return ePhotos;
                case 4:
                    return eTeam;
            }
            return eNone;
        }

        /**
         * Only the first four constants have a key. eTeam and eNone both give an empty string.
         */
        public static String toString(CommunityOptions x) {
            switch (x) {
                case eBasic:
                    return "basic";
                case eContact:
                    return "contact";
                case ePrivacy:
                    return "privacy";
                case ePhotos:
                    return "photos";
            }
            return "";
        }
    }

    public String csId = "";
    public String csName = "";
    public String csDescription = "";
    public String csProfileLanguage = "";

    public OptionType communityType = null;
    public OptionType communityListingType = null;
    public OptionType visibilityOption = null;

    public AddressInfo addressInfo = null;
    public ContactInfo contactInfo = null;

    public ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    public ArrayList<TeamMember> teamMembers = new ArrayList<>();

    public static int MAX_IMAGES = 6;
    public int updateTime;

    /**
     * Only csId, csName, csDescription and csProfileLanguage are stored. The number, address,
     * contact and alias parameters are not read, so addressInfo and contactInfo stay null.
     */
    public Community(String csId, String csName, String csDescription,
                     String csNumber, String street, String city, String cityCode,
                     String country, String countryCode, String contactEmail, String contactNumber, String csProfileLanguage, String nContactAlias, String csEmailAlias) {

        this.csId = csId;
        this.csName = csName;
        this.csDescription = csDescription;
        this.csProfileLanguage = csProfileLanguage;
    }


    public Community() {
    }

    /**
     * Returns a new list of two options, individual then organization, with labels taken from the
     * context's string resources.
     */
    public static ArrayList<OptionType> getCommunityBasicTypeList(Context context) {
        ArrayList<OptionType> alTypes = new ArrayList<OptionType>();
        alTypes.add(new OptionType(AppConstants.COMMUNITY_INDIVIDUAL, context.getResources().getString(R.string.id_individual)));
        alTypes.add(new OptionType(AppConstants.COMMUNITY_ORGANIZATION, context.getResources().getString(R.string.id_organization)));
        return alTypes;
    }
}
