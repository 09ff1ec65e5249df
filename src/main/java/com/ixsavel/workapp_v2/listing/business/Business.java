/*
 * Holds one business profile as a serializable listing model. It uses the id, name, description
 * and address fields inherited from baseListing, and adds a registration number, flags telling
 * which listing kinds the business carries, and lists of its products, autos, RVs, properties,
 * promotions, jobs, classifieds and team members. The business type is an OptionType whose id is
 * one of the static string codes. getBusinessTypeList builds the localized list of those codes for
 * a picker.
 */
package com.ixsavel.workapp_v2.listing.business;

import android.content.Context;

import com.ixsavel.classes.BusinessOption;
import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.DigitalShop;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.auto.AutoListing;
import com.ixsavel.workapp_v2.listing.baseListing;
import com.ixsavel.workapp_v2.listing.classified.Classified;
import com.ixsavel.workapp_v2.listing.job.JobListing;
import com.ixsavel.workapp_v2.listing.product.ProductListing;
import com.ixsavel.workapp_v2.listing.promotion.PromotionInfo;
import com.ixsavel.workapp_v2.listing.property.PropertyListing;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoListing;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.io.Serializable;
import java.util.ArrayList;

public class Business extends baseListing implements Serializable
{
    public String csRegNumber ="";
    public String csJobAdderClientId ="";
    public boolean isUserInfoCurrencySelected = false;
    /**
     * hasListing is the one flag that BusinessBasicInfoFragment passes, with name, description,
     * registration number and type, to the basic-info view.
     */
    public boolean hasListing = false;
    public boolean hasPromotion = false;
    public boolean hasJob = false;
    public boolean hasClassified = false;
    public boolean hasProducts = false;
    public boolean hasAutos = false;
    public boolean has_rv = false;
    public boolean hasRealEstates = false;
    public boolean hasEvents = false;
    public boolean hasTasks = false;
    public DigitalShop digitalShop = null;
    /**
     * Selected business type: before saving, BusinessBasicInfoFragment compares its csOptionID
     * against the "select" placeholder option, and the id is expected to be one of the BUSINESS_*
     * codes.
     */
    public OptionType businessTypeOption = null;
    public MediaInfo businessLogo = null;
    public ArrayList<TeamMember> teamMembers = new ArrayList<TeamMember>();
    public ArrayList<ProductListing> productInfoList = new ArrayList<ProductListing>();
    public ArrayList<AutoListing> autoList = new ArrayList<AutoListing>();
    public ArrayList<RVAutoListing> rvAutoList = new ArrayList<RVAutoListing>();
    public ArrayList<PropertyListing> propertyList= new ArrayList<PropertyListing>();
    public ArrayList<PromotionInfo> promotionList = new ArrayList<PromotionInfo>();
    public ArrayList<JobListing> jobList = new ArrayList<JobListing>();
    public ArrayList<Classified> classifiedList = new ArrayList<Classified>();
    public BusinessOption businessOption = new BusinessOption();
    /**
     * String codes used as OptionType ids for business types; getBusinessTypeList does not list
     * them in numeric order, so match a type by its code, not by its position in that list.
     */
    public static String BUSINESS_AUTO = "1";
    public static String BUSINESS_RV_AUTO = "6";
    public static String BUSINESS_REAL_ESTATE = "3";
    public static String BUSINESS_DIGITAL_SHOP = "2";
    public static String BUSINESS_RECRUITMENT_AGENCY = "5";
    public static String BUSINESS_OTHER = "4";
    public static int MAX_IMAGES = 9;
    /**
     * Gives a fresh instance empty text fields, a new media list and team list, and null logo and
     * visibility. MyBusinessList relies on these defaults because it then sets only id, name, logo
     * and address.
     */
    public Business(){
        csId="";
        csName="";
        csRegNumber="";
        csDescription="";
        visibilityOption=null;
        mediaInfoList=new ArrayList<MediaInfo>();
        businessLogo=null;
        teamMembers = new ArrayList<TeamMember>();

    }
    /**
     * Sets only id, name and description; every other field keeps its default.
     */
    public Business(String csId, String csName, String csDescription)
    {
        this.csId = csId;
        this.csName = csName;
        this.csDescription = csDescription;
    }

    /**
     * Stores id, registration number, name, description and listing language from its arguments.
     */
    public Business(String csId, String RegNumber, String csName, String csDescription, String jobadderId, String csBranch, String countryID,
                        String street, String area, String city,  String state, String postalCode, DeliveryInfo deliveryInfo,
                        String csLongitude, String csLatitude, String Contactinfo, String websiteurl, String bListingLanguage,
                        String bPropertyCurrency, String bUserCurrency)
    {
        this.csId = csId;
        this.csRegNumber = RegNumber;
        this.csName = csName;
        this.csDescription = csDescription;
        this.csListingLanguage = bListingLanguage;
    }

    //region Static Methods
    public static ArrayList<OptionType> getBusinessTypeList(Context context){

        // Builds six picker entries in the order auto, RV, online shop, property, other,
        // recruitment agency, each pairing a code with a localized label; the Context is used only
        // to read string resources.
        OptionType autoBusinessOptionType = new OptionType(BUSINESS_AUTO,context.getResources().getString(R.string.id_business_auto));
        OptionType rvBusinessOptionType = new OptionType(BUSINESS_RV_AUTO,context.getResources().getString(R.string.id_business_rv));

        OptionType digitalShopType = new OptionType(BUSINESS_DIGITAL_SHOP,context.getResources().getString(R.string.id_business_online));

        OptionType recruitementOptionType = new OptionType(BUSINESS_REAL_ESTATE,context.getResources().getString(R.string.id_business_property));

        OptionType otherOptionType = new OptionType(BUSINESS_OTHER,context.getResources().getString(R.string.id_business_other));
        OptionType recruitmentOptionType = new OptionType(BUSINESS_RECRUITMENT_AGENCY,context.getResources().getString(R.string.id_business_recruitment_agency));


        ArrayList<OptionType> businessTypeList = new ArrayList<OptionType>();
        businessTypeList.add(autoBusinessOptionType);
        businessTypeList.add(rvBusinessOptionType);
        businessTypeList.add(digitalShopType);
        businessTypeList.add(recruitementOptionType);
        businessTypeList.add(otherOptionType);
        businessTypeList.add(recruitmentOptionType);

        return businessTypeList;
    }
}
