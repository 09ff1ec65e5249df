/*
 * Holds app-wide values in static fields: server roots for development and production, permission
 * and activity request codes, listing type names, option ids kept as strings, and a few UI sizes.
 * Many fields are not final, so they also act as process-wide mutable state, such as the current
 * location, a shared contact and the expanded flags of collapsible sections. Any class can read or
 * write this state.
 */
package com.ixsavel.utils;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.Country;

import java.util.ArrayList;

public class AppConstants {

    public static boolean IS_PRODUCTION = false;

    public static String DROP_BOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    public static String DROP_BOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    public static String DROP_BOX_APP_KEY_V1 = "YOUR_DROPBOX_APP_KEY_V1";
    public static String DROP_BOX_APP_SECRET_V1 = "YOUR_DROPBOX_APP_SECRET_V1";

    public static String DROP_BOX_APP_KEY_V2 = "YOUR_DROPBOX_APP_KEY";
    public static String DROP_BOX_APP_SECRET_V2 = "YOUR_DROPBOX_APP_SECRET";


    /**
     * Log tag shared across the app; for example, ActivityTracking logs its request body under it.
     */
    public static String TAG = "WorkApp";

    /**
     * Starts empty and is shared by the whole process; any class may fill it or read it.
     */
    public static ArrayList<Country> countryArrayList = new ArrayList<>();

    /**
     * Last known location, shared process-wide. Both coordinates start at 0 and the address starts
     * empty until something sets them.
     */
    public static double latitude = 0;
    public static double longitude = 0;
    public static String locationAddress = "";

    /**
     * Request codes passed with runtime permission requests. The result callback compares against
     * them, so codes used on the same screen must stay distinct.
     */
    public static final int CAMERA_PERMISSION_CODE = 1001;
    public static final int STORAGE_PERMISSION_CODE = 1002;
    public static final int AUDIO_PERMISSION_CODE = 1003;
    public static final int CALL_PERMISSION_CODE = 1004;

    /**
     * startActivityForResult request codes of the v1 add screens (AddTaskActivity,
     * AddWorkerProfileActivity); same values as the fields of AddJobActivity.
     */
    public static final int PHOTO_INTENT = 1;
    public static final int GALLERY_INTENT = 2;
    public static final int FILE_LIST_INTENT = 3;
    public static final int MULTI_SELECT_GALLERY_INTENT = 4;
    public static final int CONFIRM_INTENT = 5;
    public static final int FULLSCREEN_INTENT = 6;
    public static final int CROP_INTENT = 7;

    /**
     * Two distinct numeric codes for the phone and tablet form factors.
     */
    public static final int ANDROID_MOBILE_CODE = 2;
    public static final int ANDROID_TABLET_CODE = 6;

    /**
     * Host name of a public network time server.
     */
    public static final String TIME_SERVER = "time.google.com";


    /**
     * Server roots for the development and production environments. BASIC_BASE_URL picks the one
     * in use.
     */
    public static final String BASIC_BASE_URL_DEV = "https://test.appsite.example/";
    public static final String BASIC_BASE_URL_PRODUCTION = "https://app.appsite.example/";

    public static final String BASIC_DEV_BASE_URL = "https://dev2.appsite.example/v4_0/";
    public static final String BASIC_PRODUCTION_BASE_URL = "https://appworld.example/v4_0/";

    public static final String shareLink = "https://www.appworld.example/";
    public static final String DEV_XMPP_DOMAIN = "devxmpp.appsite.example";
    public static final String PROD_XMPP_DOMAIN = "xmpp.appsite.example";

    /**
     * Not final and set to the development root. BASE_URL below appends "rapi" with no separator,
     * so it relies on this root ending in a slash.
     */
    public static String BASIC_BASE_URL = BASIC_DEV_BASE_URL;
    /**
     * Computed once, when the class loads, from the initial BASIC_BASE_URL. Assigning
     * BASIC_BASE_URL later does not change it.
     */
    public static String BASE_URL = BASIC_BASE_URL + "rapi";

    /**
     * Final and bound to the development domain, so unlike BASIC_BASE_URL it cannot be switched at
     * run time.
     */
    public static final String XMPP_DOMAIN = DEV_XMPP_DOMAIN;

    /**
     * Versioned roots. Some are built by appending a version path to the generic roots, and others
     * are written out in full on separate hosts.
     */
    public static final String BASIC_BASE_URL_DEV_1_1 = BASIC_BASE_URL_DEV + "v1_1/";
    public static final String BASIC_BASE_URL_DEV_1_9 = "https://dev.appsite.example/v1_9/";
    public static final String BASIC_BASE_URL_DEV_1_9_5 = "https://dev.appsite.example/v1_9_5/";
    public static final String BASIC_BASE_URL_DEV_1_9_6 = "https://dev.appsite.example/v1_9_6/";
    public static final String BASIC_BASE_URL_DEV_2_0 = "https://dev.appsite.example/v2_0/";
    public static final String BASIC_BASE_URL_DEV_3 = "https://dev2.appsite.example/v3_0/";
    public static final String BASIC_BASE_URL_DEV_3_1 = "https://dev2.appsite.example/v3_1/";
    public static final String BASIC_BASE_URL_DEV_3_2 = "https://dev2.appsite.example/v3_2/";
    public static final String BASIC_BASE_URL_DEV_3_3 = "https://dev2.appsite.example/v3_3/";
    public static final String BASIC_BASE_URL_DEV_3_4 = "https://dev2.appsite.example/v3_4/";
    public static final String BASIC_BASE_URL_DEV_4_0 = "https://dev2.appsite.example/v4_0/";
    public static final String BASIC_BASE_URL_DEV_2 = "https://dev2.appsite.example/";

    public static final String BASIC_BASE_URL_PRODUCTION_1_1 = BASIC_BASE_URL_PRODUCTION + "v1_1/";
    public static final String BASIC_BASE_URL_PRODUCTION_1_9 = BASIC_BASE_URL_PRODUCTION + "v1_9/";
    public static final String BASIC_BASE_URL_PRODUCTION_1_9_5 = BASIC_BASE_URL_PRODUCTION + "v1_9_5/";
    public static final String BASIC_BASE_URL_PRODUCTION_1_9_6 = BASIC_BASE_URL_PRODUCTION + "v1_9_6/";
    public static final String BASIC_BASE_URL_PRODUCTION_2_0 = BASIC_BASE_URL_PRODUCTION + "v2_0/";
    public static final String BASIC_BASE_URL_PRODUCTION_3 = "https://app2.appsite.example/v3_0/";
    public static final String BASIC_BASE_URL_PRODUCTION_3_1 = "https://app2.appsite.example/v3_1/";
    public static final String BASIC_BASE_URL_PRODUCTION_3_2 = "https://app2.appsite.example/v3_2/";
    public static final String BASIC_BASE_URL_PRODUCTION_3_3 = "https://appworld.example/v3_3/";
    public static final String BASIC_BASE_URL_PRODUCTION_3_4 = "https://appworld.example/v3_4/";
    public static final String BASIC_BASE_URL_PRODUCTION_4_0 = "https://appworld.example/v4_0/";
    public static final String BASIC_BASE_URL_PRODUCTION_2 = "https://app2.appsite.example/";


    /**
     * Roots of the maps Places and Geocoding web services. A request path is formed as root plus
     * TYPE_AUTOCOMPLETE or TYPE_DETAIL plus OUT_JSON, for example PLACES_API_BASE +
     * "/autocomplete" + "/json".
     */
    public static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    public static final String GEOCODE_API_BASE = "https://maps.googleapis.com/maps/api/geocode";

    public static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    public static final String TYPE_DETAIL = "/details";

    public static final String OUT_JSON = "/json";


    /**
     * String ids for charging delivery per product ("1") or per order ("2").
     */
    public static final String DELIVERY_PER_PRODUCT = "1";
    public static final String DELIVERY_PER_ORDER = "2";
    /**
     * Same value as the platform's main launcher intent action.
     */
    public static final String BROADCAST_FILTER_MAIN = "android.intent.action.MAIN";
    public static final int DELAY = 1000;
    public static final int PERIOD = 8000;

    /**
     * Host prefixes without a scheme, unlike the other roots. BASE_URL_BITLY_PARSER selects the
     * development one.
     */
    public static String BITLY_BASIC_URL_DEV = "dev2.appsite.example/";
    public static String BITLY_BASIC_URL_PRODUCTION_ME = "appsite.example/";
    public static String BITLY_BASIC_URL_PRODUCTION_WORLD = "appworld.example/";

    public static String BASE_URL_BITLY_PARSER = BITLY_BASIC_URL_DEV;

    /**
     * Codes 1 to 4 for the actions a user can take on a message request.
     */
    public static final int MESSAGE_REQUEST_ACCEPT = 1;
    public static final int MESSAGE_REQUEST_REJECT = 2;
    public static final int MESSAGE_REQUEST_RESEND = 3;
    public static final int MESSAGE_REQUEST_CANCEL = 4;


    /**
     * A single shared instance created at class load; changes made through it are seen everywhere
     * in the process.
     */
    public static AppContact appContact = new AppContact();
    public static int ContactRequestCount = 0;

    /**
     * Expanded or collapsed state of sections, kept for the life of the process and reset to these
     * defaults on restart.
     */
    public static boolean isWhatsFreshGlobal = false;
    public static boolean isWhatsFreshCountry = true;
    public static boolean isCartExpanded = true;
    public static boolean isProfileExpanded = true;
    public static boolean isPostExpanded = true;
    public static boolean isGroupExpanded = true;
    public static boolean isPurchaseExpanded = true;
    public static boolean isSaleExpanded = true;
    public static boolean isSaveSearchExpanded = true;
    public static boolean isRecentSearchExpanded = true;
    public static boolean isRecentSharedExpanded = true;
    public static boolean isRatingExpanded = true;
    /**
     * Only OWNER and PENDING are final here; the type names below can be reassigned.
     */
    public static final String OWNER = "Owner";
    public static final String PENDING = "Pending";
    /**
     * Values are used exactly as given. Most are CamelCase, but FREEBIE, BILLBOARD and All are
     * lower case, and WANTED differs from WANTED_SEARCH.
     */
    public static String USER = "User";
    public static String BUSINESS = "BusinessProfile";
    public static String WORKER = "WorkerProfile";
    public static String COMMUNITY = "CommunityProfile";
    public static String EVENT = "EventPost";
    public static String JOB = "JobPost";
    public static String CLASSIFIEDS = "Classifieds";
    public static String SALE = "SalePost";
    public static String TASK = "TaskPost";
    public static String RV_POST = "RVPost";
    public static String AUTO = "AutoPost";
    public static String REAL_ESTATE = "RealEstatePost";
    public static String WANTED = "WantedPost";
    public static String WANTED_SEARCH = "Wanted";
    public static String MACHINERY = "MachineProfile";
    public static String RENT = "RentPost";
    public static String FREEBIE = "freebie";
    public static String BILLBOARD = "billboard";
    public static String PRODUCT = "Product";
    public static String PROMOTION = "Promotion";
    public static String Profile = "UserProfile";
    public static String All = "all";

    /**
     * Campaign creation endpoint for production and for development.
     */
    public static String BILLBOARD_URL_PRODUCTION = "https://billboards.example/billboard/createlistingcampaign";
    public static String BILLBOARD_URL_DEV = "https://dev2.appsite.example/billboard/createlistingcampaign";

    public static int GROUP_POPUP_WIDTH_TABLET = 300;
    public static int GROUP_POPUP_HEIGHT_TABLET = 320;

    public static String AUDIO_FILE_EXTENSION = "mp4";

    /**
     * Listing visibility scope ids 1 to 4, from country through to a contact.
     */
    public static String VISIBILITY_COUNTRY = "1";
    public static String VISIBILITY_WORLD_WIDE = "2";
    public static String VISIBILITY_GROUP_ID = "3";
    public static String VISIBILITY_CONTACT_ID = "4";

    /**
     * Enquiry scope ids 1 to 3.
     */
    public static String ENQUIRY_CONTACT = "1";
    public static String ENQUIRY_GROUP = "2";
    public static String ENQUIRY_PRINCIPAL_ONLY = "3";

    public static String GROUP = "WA_Thread_Group_Info";
    public static String GENERAL_GROUP = "General";
    public static String CONTACT_GROUP = "Contact";

    /**
     * Built once, at class load, by appending directly to BASE_URL.
     */
    public static String EMPTY_VIDEO_URL = BASE_URL + "useritems/blankview_videos.json";
    public static final int NO_LISTING_LAYOUT_HEIGHT_DP = 200;
    public static final int NO_LISTING_LAYOUT_MARGIN_BOTTOM = 10;

    /**
     * Code for a value the user left unspecified.
     */
    public static String NOT_SPECIFIED = "n";

    public static int UPDATE_XREF_PENDING_INTENT_CODE = 1001;

    public static String WORKAPP_DIR = "WorkApp";
    public static String LARGE_DIR = "Large";
    public static String MEDIUM_DIR = "Medium";

    /**
     * Delivery option ids: FREE to COUNTRY_WIDE_INTERNATIONAL are 1 to 5, and NA is 6. Because
     * they are strings, compare them with equals.
     */
    public static String NA ="6";

    public static String FREE ="1";
    public static String PICKUP_ONLY ="2";
    public static String COUNTRY_WIDE ="3";
    public static String INTERNATIONAL ="4";
    public static String COUNTRY_WIDE_INTERNATIONAL ="5";

    /**
     * Sort keys sent by name rather than by number.
     */
    public static String DISTANCE = "distance";
    public static String PRICE = "price";
    public static String FRESHEST = "freshest";

    /**
     * Listing status codes. 3 and 4 are not defined in this class.
     */
    public static String LISTING_DEACTIVATE = "0";
    public static String LISTING_ACTIVATE = "1";
    public static String LISTING_EXPIRE = "2";
    public static String LISTING_UNDER_REVIEW = "5";

    public static String COMMUNITY_INDIVIDUAL = "1";
    public static String COMMUNITY_ORGANIZATION = "2";

    /**
     * Prefix added to the file names of cropped images.
     */
    public static String CROP_IMAGE_NAME_PREFIX = "cover_";

    public static int WHATS_FRESH_MARGIN_LARGE =20;

    public static int NUMBER_OF_FRAGMENTS =4;

    /**
     * Activity request codes. They must differ from the other codes handled by the same screen.
     */
    public static int INTENT_CHECKOUT_ACTIVITY = 108;
    public static int INTENT_EDIT_LISTING = 109;

    public static String PAY_TO_SELLER ="5";
    public static String PAY_TO_SELLER_CHANGED_ID ="";

    /**
     * Price type filter: 0 means all, then 1 sale, 2 rent and 3 lease.
     */
    public static String PRICE_ALL = "0";
    public static String PRICE_SALE = "1";
    public static String PRICE_RENT = "2";
    public static String PRICE_LEASE = "3";

    /**
     * These reuse the numbers of VISIBILITY_COUNTRY and its neighbours with different meanings, so
     * the two sets must not be mixed.
     */
    public static String VISIBILITY_EVERYONE = "1";
    public static String VISIBILITY_NO_ONE = "2";
    public static String VISIBILITY_CONTACTS_ONLY = "3";

    /**
     * Search sort ids are not in name order: Freshest is 1, Closest 2, Price 3 and Ratings 4.
     */
    public static String Search_Closest = "2";
    public static String Search_Freshest = "1";
    public static String Search_Ratings = "4";
    public static String Search_Price = "3";

    /**
     * Price direction ids, separate from the asc and desc literals below.
     */
    public static String Price_Low_To_High = "1";
    public static String Price_High_To_Low = "2";

    public static String Ascending = "asc";
    public static String Descending = "desc";

    public static final String SELECT_OPTION_ID ="";

    /**
     * Key strings whose value matches the field name.
     */
    public static String isDraft = "isDraft";


    public static String WORKAPP_URL = "https://appworld.example/";


    /**
     * Single-letter gender codes.
     */
    public static String MALE ="m";
    public static String FEMALE ="f";


    /**
     * 5 means payment goes directly to the seller, the same value as PAY_TO_SELLER; 0 means a
     * gateway with no seller payout.
     */
    public static String PAYMENT_DIRECT_SELLER ="5";
    public static String PAYMENT_GATWAY_NO_SELLER ="0";

    public static String KEY_PAYMENTGATEWAY ="paymentGateway";


    /**
     * Permission request code kept apart from 1001 to 1004 above.
     */
    public static final int SMS_PERMISSION_CODE = 1009;

    /**
     * Shares "5" with LISTING_UNDER_REVIEW but belongs to a different set of codes.
     */
    public static String PROPERTY_UNDER_OFFER ="5";

    public static String listingType ="listingType";
    public static String selectedBusiness ="selectedBusiness";

    public static final int INTENT_CHECKOUT_WEB_VIEW = 778;
    public static final int INTENT_ADD_PAYMENT_GATEWAY = 1010;


    public static final String FEEDBACK_EMAIL_SUPPORT_ADDRESS = "support@appworld.example";

    /**
     * Filter ids for sorting enquiries inside a listing.
     */
    public static final String INSIDE_FILTER_RECENT_ENQUIRES = "recent_enquiries";
    public static final String INSIDE_FILTER_LISTING_TITLE = "listing_title";
    public static final String INSIDE_FILTER_MOST_ENQUIRIES = "most_enquiries";

    /**
     * The key text is used exactly as written; changing its spelling changes the key that is read
     * or written.
     */
    public static final String CS_LATITUDE = "csLattitude";
    public static final String CS_LONGITUDE = "csLongitude";
    public static final String CS_ADDRESS = "csAddress";


    /**
     * Keys for the date range and type of the selected filter, plus item id and bookmark and like
     * flags.
     */
    public static final String KEY_FILTER_FROM_DATE = "filterDateFrom";
    public static final String KEY_FILTER_TO_DATE = "filterDateTo";
    public static final String KEY_SELECTED_FILTER_TYPE = "selectedOptionType";
    public static final String KEY_ID = "id";
    public static final String KEY_ISBOOKMARKED = "isBookMarked";
    public static final String KEY_ISLIKED = "isLiked";

}
