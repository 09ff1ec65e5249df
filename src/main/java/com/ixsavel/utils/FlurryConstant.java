/*
 * Holds only public static final String constants, grouped under heading comments, whose values
 * read as names of user actions, screens and options; there are no methods and no state.
 * Mixed-case values joined by underscores mostly sit with action-style names, while fully
 * upper-case values mostly sit with screen-style names. Each value is a compile-time constant, so
 * Java copies it into every class that reads it, and a changed value only reaches callers that are
 * recompiled. Several constants share one value, so code that compares the strings cannot tell
 * those constants apart.
 */
package com.ixsavel.utils;

/**
 * Flurry Event Constants
 *
 */

public class FlurryConstant {

    /**
     * Values are case-sensitive labels: FLR_Registration holds "Registration" while FLR_Register
     * further down holds "Register", so the two are different strings and cannot stand in for each
     * other.
     */
    public static final String FLR_Registration = "Registration";
    public static final String FLR_PriceUsed = "Price_Used";
    public static final String FLR_DistanceUsed = "Distance_Used";
    public static final String FLR_FreshestUsed = "Freshest_Used";
    public static final String FLR_NextButton = "Next_Button_Used";
    public static final String FLR_PreviousButton = "Previous_Button_Used";
    public static final String FLR_RefreshUsed = "Refresh_Used";
    public static final String FLR_DefaultGPS = "Default_From_GPS";
    public static final String FLR_WorldWide = "World_Wide_Result";

    /**
     * FLR_Add holds "Add", the same value as FLR_Tabbar_Added, so String.equals cannot tell them
     * apart, and both cannot be case labels of one switch because Java rejects the repeated label.
     */
    public static final String FLR_Add = "Add";
    public static final String FLR_AddNew = "Add_New";
    public static final String FLR_Lookup = "Lookups";

    public static final String FLR_Select = "Select";
    public static final String FLR_Resume = "Resume";
    public static final String FLR_Searching = "Searching";
    public static final String FLR_DropDownMenu = "DropDown_Menu";
    public static final String FLR_Search = "Search_In_Field";
    public static final String FLR_SearchKeyword = "Search_Keyword";
    public static final String FLR_SavedSearch = "Saved_Search";
    public static final String FLR_Refined = "Refined";
    public static final String FLR_EnteredLocation = "Location_Entered";
    public static final String FLR_Edit = "Edited";
    public static final String FLR_Save = "Save";
    public static final String FLR_Share = "Shared";
    public static final String FLR_ShareMessage = "ShareMessage";
    public static final String FLR_Submit = "Submit";
    public static final String FLR_Refresh = "Refreshed";
    public static final String FLR_Confirm = "Confirm";
    public static final String FLR_Accessed = "Accessed";
    public static final String FLR_Enquired = "Enquired";
    public static final String FLR_EventSaved = "Event_Saved";
    public static final String FLR_JobSaved = "Job_Saved";
    public static final String FLR_ItemDeleted = "Item_Deleted";
    public static final String FLR_LineItemDeleted = "Line_Item_Deleted";
    public static final String FLR_WholeCartDeleted = "Whole_Cart_Deleted";
    public static final String FLR_QuantityChanged = "Quantity_Changed";
    public static final String FLR_SavedChanges = "Changes_Saved";
    public static final String FLR_ClickToView = "Click_To_View";
    /**
     * FLR_NewMessage and FLR_NAV_NewMessage both hold "New_Message", so a string taken from either
     * is identical and carries nothing that shows which constant supplied it.
     */
    public static final String FLR_NewMessage = "New_Message";
    public static final String FLR_ForwardMessages = "Forward_Message";
    public static final String FLR_DeleteMessages = "Delete_Message";
    public static final String FLR_SearchMessages = "Search_Message";
    public static final String FLR_Register = "Register";
    public static final String FLR_RegisterPhone = "Register_Phone";
    public static final String FLR_Login = "Login";
    public static final String FLR_ProfileCreated = "Profile_Created";
    /**
     * The value is "Profile_Refreshed" although the name says viewed, so anything matching on the
     * string must use the value and not the name; FLR_PostViewed below does the same with
     * "Post_Refreshed".
     */
    public static final String FLR_ProfileViewed = "Profile_Refreshed";
    public static final String FLR_ProfileEdited = "Profile_Edited";
    public static final String FLR_MyProfile = "My_Profile";
    public static final String FLR_ViewProfile = "View_Your_Profile";
    public static final String FLR_ViewBusiness = "View_Your_Business";
    public static final String FLR_MyListing = "My_Listing";
    public static final String FLR_MyPost = "My_Posts";
    public static final String FLR_PostCreated = "Post_Created";
    public static final String FLR_PostViewed = "Post_Refreshed";
    public static final String FLR_PostEdited = "Post_Edited";
    public static final String FLR_PostActivated = "Post_Activated";
    public static final String FLR_PostDeactivated = "Post_Deactivated";
    public static final String FLR_PromotionCreated = "Promotion_Created";
    public static final String FLR_PromotionImage = "Promotion_Image";
    public static final String FLR_Promotion = "Promotion";
    public static final String FLR_Business = "Business";
    public static final String FLR_BrachOff = "Branch_Off";
    public static final String FLR_DigitalShop = "Digital_Shop";
    public static final String FLR_Request = "Request";
    /**
     * FLR_Product and FLR_Event hold the joined words "ItemInfo" and "EventInfo", without the
     * underscore that most neighbouring values use.
     */
    public static final String FLR_Product = "ItemInfo";
    public static final String FLR_Event = "EventInfo";
    /**
     * FLR_Message holds "Message", the same string as FLR_Tabbar_Message, while FLR_MSG holds
     * "MESSAGE"; a case-sensitive equals separates FLR_MSG from the other two, but not those two
     * from each other.
     */
    public static final String FLR_Message = "Message";
    public static final String FLR_MessageToAll = "Message_To_All_Member";
    public static final String FLR_MessageToOne= "Message_To_One_Member";
    public static final String FLR_ConfirmPost = "Confirm_Post";
    public static final String FLR_Cancel = "Cancel";
    public static final String FLR_PhotoDeleted = "Photo_Deleted";
    public static final String FLR_ProfilePicture = "Profile_Picture";
    public static final String FLR_Logo = "Logo";
    public static final String FLR_AddItemForSale = "Add_Item_For_Sale";
    public static final String FLR_AddItemForRent = "Add_Item_For_Rent";
    public static final String FLR_AddProduct = "Add_Product";
    public static final String FLR_AddPromotion = "Add_Another_Promotion";
    public static final String FLR_EnabledAfter = "Enabled_After";
    public static final String FLR_EnabledOnCreation = "Enabled_On_Creation";
    public static final String FLR_PayPal = "PayPal_Enabled";
    public static final String FLR_PayPalActivated = "PayPal_Activated";
    public static final String FLR_PayPalDeactivated = "PayPal_Deactivated";
    public static final String FLR_ManageProduct = "Manage_Product";
    public static final String FLR_ManagePromotion = "Manage_Promotion";
    public static final String FLR_BackToProfiles = "Back_To_Your_Profiles";
    public static final String FLR_BackToYourShop = "Back_To_Your_Shop";
    /**
     * FLR_AddToCart is upper case, "ADD_TO_CART", while FLR_AddingToCart beside it is mixed case
     * and worded differently, so they are distinct strings.
     */
    public static final String FLR_AddToCart = "ADD_TO_CART";
    public static final String FLR_AddingToCart = "Adding_To_Cart";
    public static final String FLR_ShoppingCart = "My_Shopping_Cart";
    public static final String FLR_SelectedMethod = "Selected_Share_Method";
    public static final String FLR_AddToContact = "Add_To_Contact";
    public static final String FLR_ProceedCheckout = "Proceed_To_Checkout";
    /**
     * FLR_GFB ("GIVE_FEEDBACK") and FLR_GiveFeedback ("Give_Feedback") differ only in letter case:
     * equals treats them as different, equalsIgnoreCase as equal.
     */
    public static final String FLR_GFB = "GIVE_FEEDBACK";
    public static final String FLR_Checkout = "Checkout";
    /**
     * Three checkout payment values exist: FLR_CheckoutDirectPay, FLR_CheckoutWithPayPal and
     * FLR_CheckoutPayPal. The last two differ in wording as well as case, so even an ignore-case
     * comparison keeps them apart.
     */
    public static final String FLR_CheckoutDirectPay = "Checkout_DirectPay";
    public static final String FLR_CheckoutWithPayPal = "Checkout_PayPal";
    public static final String FLR_CheckoutPayPal = "CHECKOUT_WITH_PAY_PAL";
    public static final String FLR_GiveFeedback = "Give_Feedback";
    public static final String FLR_SaveSettings = "Save_Settings";
    public static final String FLR_AboutUs = "About_Us";
    /**
     * FLR_PrivayPolicy holds "PrivacyPolicy" as one joined word, with no underscore.
     */
    public static final String FLR_PrivayPolicy = "PrivacyPolicy";
    /**
     * The value contains "&", as do FLR_TAC, FLR_RTC, FLR_TCS and some category values. If such a
     * value is placed in a URL query it must be percent-encoded, because a bare & starts a new
     * parameter.
     */
    public static final String FLR_TermAndCondition = "Terms&Conditions";
    public static final String FLR_RateOnAppStore = "Rate_On_AppStore";
    public static final String FLR_PositionDescription = "Position_Description";
    public static final String FLR_TenderDocuments = "Tender_Documents";
    public static final String FLR_RecentSearches = "My_Recent_Searches";
    public static final String FLR_RecentlyShared = "My_Recently_Shared";
    public static final String FLR_SaveSearches = "My_Saved_Searches";
    public static final String FLR_Activated = "Activated";
    public static final String FLR_Deleted = "Deleted";
    public static final String FLR_Deactivated = "Deactivated";
    public static final String FLR_PriceRange = "Price_Range";
    public static final String FLR_SearchCriteria = "Search_Criteria";
    public static final String FLR_SortOrder = "Sort_Order";
    public static final String FLR_Result = "Result";
    public static final String FLR_Reset = "Reset";
    public static final String FLR_BuyTickets = "Buy_Tickets";
    public static final String FLR_AdvancedSearch = "Advanced_Search";
    public static final String FLR_OtherSite = "Other_Site";
    /**
     * The value is "Proceed_To_Create", not the form the constant name suggests.
     */
    public static final String FLR_ProceedToCreated = "Proceed_To_Create";
    public static final String FLR_ConnectFacebook = "Connect_Facebook";
    public static final String FLR_UseSaveSearch = "Use_Save_Searches";
    public static final String FLR_ViewGroup = "View_Group";
    public static final String FLR_Filtered = "Filtered";
    public static final String FLR_ChangeLanguage = "Change_Language";
    public static final String FLR_LargerImage = "Larger_Image";
    /**
     * FLR_SaveItem holds "Item_Saved" while FLR_SaveCart holds "Save_The_Cart"; word order differs
     * between neighbouring values, so each must be copied exactly.
     */
    public static final String FLR_SaveItem = "Item_Saved";
    public static final String FLR_SaveCart = "Save_The_Cart";
    public static final String FLR_Agree = "Agree";
    public static final String FLR_Used = "Used";
    public static final String FLR_Contact = "Contacts";
    public static final String FLR_AccountSettings = "Account_Settings";
    public static final String FLR_EditBusinessDetail = "Edit_Business_Detail";
    public static final String FLR_FooterTabBar = "Footer_Tab_Bar";
    public static final String FLR_HeaderTabBar = "Header_Tab_Bar";
    public static final String FLR_Twitter = "Twitter";
    public static final String FLR_Facebook = "Facebook";
    /**
     * FLR_GooglePlus and FLR_WhatsApp end in "+"; in form-encoded data an unencoded + decodes as a
     * space, so these values need encoding wherever that format applies.
     */
    public static final String FLR_GooglePlus = "Google+";
    public static final String FLR_WhatsApp = "WhatsApp+";
    public static final String FLR_Email = "Email";
    public static final String FLR_GroupFunction = "Group_Function";
    /**
     * FLR_MGB, FLR_MYH and FLR_MPB are upper-case values among mixed-case neighbours; FLR_MYH's
     * "MY_HOME" is a different string from FLR_NAV's "MY_HOME_NAV".
     */
    public static final String FLR_MGB = "MY_GROUPS_BLANK";
    public static final String FLR_MYH = "MY_HOME";
    public static final String FLR_MPB = "MY_PROFILE_BLANK";

    public static final String FLR_BuyTheProduct = "Buy_The_Product";
    public static final String FLR_PressSearchButton = "Press_Search_Button";
    public static final String FLR_ShareBusiness = "Share_Your_Business";
    public static final String FLR_ShareProfile = "Share_Your_Profile";
    public static final String FLR_Website = "Website";
    public static final String FLR_Call = "Call";
    public static final String FLR_Location = "Location";
    public static final String FLR_CreatePost = "Create_Post";
    public static final String FLR_Copy = "Copy";
    public static final String FLR_MyGroup = "My_Groups";
    public static final String FLR_RowExpand = "Row_Expand";
    public static final String FLR_RowCollapse = "Row_Collapse";
    public static final String FLR_Block = "Block";
    public static final String FLR_BlockContact = "Block_Contact";
    public static final String FLR_Delete = "Delete";
    public static final String FLR_Exit = "Exit";
    public static final String FLR_OpposeToExit = "Oppose_To_Exit";
    public static final String FLR_NAV_Logout = "Logout";
    /**
     * The tab bar values are single words. "Search" and "Settings" differ only in case from
     * FLR_SCH ("SEARCH") and FLR_SET ("SETTINGS"), and "Add" and "Message" repeat FLR_Add and
     * FLR_Message exactly.
     */
    public static final String FLR_Tabbar_Home = "Home";
    public static final String FLR_Tabbar_Search = "Search";
    public static final String FLR_Tabbar_Settings = "Settings";
    public static final String FLR_Tabbar_Added = "Add";
    public static final String FLR_Tabbar_Message = "Message";
    public static final String FLR_Tabbar_Close = "Close";
    public static final String FLR_Tabbar_Menu = "Menu";


    public static final String FLR_Login_Facebook = "Login_Facebook";
    public static final String FLR_Login_Google = "Login_Google";
    public static final String FLR_Register_Facebook = "Register_Facebook";
    public static final String FLR_Register_Google = "Register_Google";
    public static final String FLR_Forward= "Forward";
    public static final String FLR_SendAttachment= "Send_Attachments";
    public static final String FLR_EnterComments= "Enter_Comments";
    public static final String FLR_LanguageSettings = "Language_Settings";
    public static final String FLR_MyCartCheckout = "My_Cart_Checkout";
    public static final String FLR_HelpVideos = "Help_Videos";
    /**
     * FLR_SelectVideo holds "Video_", the only value here that ends in an underscore with nothing
     * after it.
     */
    public static final String FLR_SelectVideo = "Video_";
    public static final String FLR_GroupCreated = "Group_Created";
    /**
     * FLR_GroupDeleted holds "GroupDeleted" with no underscore, while FLR_GroupCreated,
     * FLR_GroupEdited and FLR_GroupViewed around it use underscores.
     */
    public static final String FLR_GroupDeleted = "GroupDeleted";
    public static final String FLR_GroupEdited = "Group_Edited";
    public static final String FLR_GroupViewed = "Group_Viewed";
    public static final String FLR_DeleteConversation = "Delete_Conversation";


    /**
     * All Terms
     */
    public static final String FLR_TAC = "TERMS&CONDITIONS";

    /**
     * Log In
     */
    public static final String FLR_LGN = "LOGIN_SCREEN";
    /**
     * FLR_ForgotPassword holds mixed-case "I_Forgot_Password", while the login value just above it
     * is upper case.
     */
    public static final String FLR_ForgotPassword = "I_Forgot_Password";

    /**
     * Sign Up
     */

    public static final String FLR_REG = "REGISTER_REG";
    /**
     * FLR_RTC and FLR_REM follow FLR_REG's upper-case form; FLR_REM's "REGISTER_MOBILE" is a
     * different string from FLR_RegisterPhone's "Register_Phone".
     */
    public static final String FLR_RTC = "REGISTRATION_T&CS_POPUP";
    public static final String FLR_REM = "REGISTER_MOBILE";


    /**
     *
     *Password Reset
     */

    public static final String FLR_RP1 = "RESET_PASSWORD_RP1";
    /**
     * The reset-password values run from RP1 to RP4 and differ only in their last digit, so a
     * startsWith check on "RESET_PASSWORD_RP" matches all four.
     */
    public static final String FLR_RP2 = "RESET_PASSWORD_RP2";
    public static final String FLR_RP3 = "RESET_PASSWORD_RP3";
    public static final String FLR_RP4 = "RESET_PASSWORD_RP4";
    /**
     * FLR_RequestEmail and FLR_SubmitReport use joined words without underscores, unlike the
     * upper-case reset values above them.
     */
    public static final String FLR_RequestEmail = "RequestAnEmail";
    public static final String FLR_SubmitReport = "SubmitListingReport";


    /**
     *
     *New user welcome
     */
    public static final String FLR_NUW = "NEW_USER_WELCOME";


    /**
     *
     *Side Menu
     */

    public static final String FLR_NAV = "MY_HOME_NAV";
    public static final String FLR_NAV_NewMessage = "New_Message";
    public static final String FLR_MPB_Post ="MY_POST_BLANK" ;
    public static final String FLR_PhotoEdiT = "Photo_Edit";
    public static final String FLR_PhotoExit = "Photo_Exit";
    /**
     * FLR_ASC's "ADVANCED_SEARCH_SLIDE_MENU" is a separate string from FLR_AdvancedSearch's
     * "Advanced_Search".
     */
    public static final String FLR_ASC = "ADVANCED_SEARCH_SLIDE_MENU";



        /**
     *
     *Notification Settings
     */


    public static final String FLR_NOS = "NOTIFICATION_SETTINGS";
    /**
     * FLR_NotificationSettings holds "Notification_Settings", the mixed-case form of FLR_NOS's
     * "NOTIFICATION_SETTINGS"; only an ignore-case comparison treats them as equal.
     */
    public static final String FLR_NotificationSettings = "Notification_Settings";
    public static final String FLR_MessageList = "Message_List";


        /**
     *
     *My Home
     */

    public static final String FLR_NUW_Search = "Search_For_Items_or_Services";
    public static final String FLR_NUW_AddItems = "Post_items_Services_or_Events";

    public static final String FLR_FileUpload = "File_Upload";

        /**
     *
     *Screens
     */
    public static final String FLR_ACC = "ACCOUNT_SETTINGS";
    /**
     * The screen values are upper case and mostly begin with ADD_, VIEW_, CONFIRM_, MY_ or
     * MANAGE_. Several repeat an action value in upper case, for example FLR_APR "ADD_PRODUCT"
     * against FLR_AddProduct "Add_Product".
     */
    public static final String FLR_BPS = "BUSINESS_PROFILE_SETTINGS";
    public static final String FLR_VAT = "VIEW_AUTO";
    public static final String FLR_AJO = "ADD_A_JOB";
    public static final String FLR_AEV = "ADD_AN_EVENT";
    public static final String FLR_ABP = "ADD_BUSINESS_PROFILE";
    public static final String FLR_ATK = "ADD_A_TASK";
    public static final String FLR_ARI = "ADD_RENTAL_ITEM";
    public static final String FLR_ASI = "ADD_SALE_ITEM";

    public static final String FLR_VIS = "VIEW_SALE_ITEM";
    public static final String FLR_VRI = "VIEW_RENTAL_ITEM";
    public static final String FLR_VRE = "VIEW_REAL_ESTATE";
    /**
     * FLR_VGR's "VIEW_GROUP" is the upper-case form of FLR_ViewGroup's "View_Group", so the two
     * match only when case is ignored.
     */
    public static final String FLR_VGR = "VIEW_GROUP";
    public static final String FLR_VJO = "VIEW_A_JOB";
    public static final String FLR_VEV = "VIEW_AN_EVENT";
    public static final String FLR_VBP = "VIEW_BUSINESS_PROFILE";
    public static final String FLR_VTK = "VIEW_A_TASK";
    public static final String FLR_VWA = "VIEW_WANTED";
    public static final String FLR_AWP = "ADD_WORKER_PROFILE";
    public static final String FLR_ACP = "ADD_COMMUNITY_PROFILE";
    public static final String FLR_AMP = "ADD_MACHINERY_PROFILE";
    public static final String FLR_APR = "ADD_PRODUCT";
    /**
     * FLR_APM is "ADD_PROMOTION" whereas FLR_AddPromotion holds "Add_Another_Promotion", so these
     * two do not match even when case is ignored.
     */
    public static final String FLR_APM = "ADD_PROMOTION";
    public static final String FLR_VWP = "VIEW_WORKER_PROFILE";
    public static final String FLR_VCP = "VIEW_COMMUNITY_PROFILE";
    public static final String FLR_VMP = "VIEW_MACHINERY_PROFILE";
    public static final String FLR_VSI = "VIEW_SHOP_ITEMS";
    public static final String FLR_CPF = "CONFIRM_PROFILE_CREATED";
    public static final String FLR_CWO = "CONFIRM_WORKER_PROFILE_CREATED";
    public static final String FLR_CCO = "CONFIRM_COMMUNITY_PROFILE_CREATED";
    public static final String FLR_CMO = "CONFIRM_MACHINERY_PROFILE_CREATED";
    public static final String FLR_CPO = "CONFIRM_POST";
    public static final String FLR_CPR = "CONFIRM_PRODUCT_ADDED";
    public static final String FLR_CPM = "CONFIRM_PROMOTION_CREATED";
    public static final String FLR_DPA = "DELETE_PROFILE_ALERT";
    public static final String FLR_ENI = "ENLARGE_IMAGE";
    /**
     * FLR_MPR and FLR_MPO are the upper-case forms of FLR_MyProfile and FLR_MyPost, and FLR_MPD
     * and FLR_MPM those of FLR_ManageProduct and FLR_ManagePromotion.
     */
    public static final String FLR_MPR = "MY_PROFILE";
    public static final String FLR_MPO = "MY_POSTS";
    public static final String FLR_MPD = "MANAGE_PRODUCT";
    public static final String FLR_MPM = "MANAGE_PROMOTION";

    /**
     * These two are mixed case even though they sit under the screens heading;
     * FLR_DropDownFunction's "DropDown_Functions" is a different string from FLR_DropDownMenu's
     * "DropDown_Menu".
     */
    public static final String FLR_ReminderFunction = "Reminder_Function";
    public static final String FLR_DropDownFunction = "DropDown_Functions";


    /**
     *
     *Order history
     */

    public static final String FLR_Sales_History = "My_Sales_History";
    /**
     * FLR_Purchases_History and FLR_OrderHistory share the "My_..._History" pattern of
     * FLR_Sales_History, while FLR_FreeOption does not follow it.
     */
    public static final String FLR_Purchases_History = "My_Purchases_History";
    public static final String FLR_OrderHistory = "My_Order_History";
    public static final String FLR_FreeOption = "Free_Option";



    /**
     *
     * Categories and search
     */

    public static final String FLR_SCH = "SEARCH";
    /**
     * FLR_SRE's "SEARCH_RESULT" is a separate string from both FLR_SCH's "SEARCH" and FLR_Result's
     * "Result".
     */
    public static final String FLR_SRE = "SEARCH_RESULT";
    public static final String FLR_SET = "SETTINGS";
    /**
     * FLR_TCS's "T&CS" is a third terms value beside FLR_TAC's "TERMS&CONDITIONS" and
     * FLR_TermAndCondition's "Terms&Conditions"; it equals neither, while those two match each
     * other only when case is ignored.
     */
    public static final String FLR_TCS = "T&CS";
    /**
     * FLR_Businesses holds "BUSINESSES", the plural upper-case counterpart of FLR_Business's
     * "Business", so the two never compare equal.
     */
    public static final String FLR_Businesses = "BUSINESSES";
    public static final String FLR_BuySellAndRent = "BUY_SELL_&_RENT";
    public static final String FLR_CommunityAndEvents = "COMMUNITY_&_EVENTS";
    public static final String FLR_Jobs = "JOBS";
    public static final String FLR_Machinery = "MACHINERY";
    public static final String FLR_Workers = "WORKERS";


    /**
     * FLR_Profile is mixed case while FLR_Ratings beside it is upper case, and FLR_MY_Ratings
     * holds "My_Ratings".
     */
    public static final String FLR_Profile = "Profile";
    public static final String FLR_Ratings = "RATINGS";
    public static final String FLR_MY_Ratings = "My_Ratings";


    /**
     *Message
     */

    public static final String FLR_MSG = "MESSAGE";
    /**
     * Every message screen value from here to FLR_MDF starts with FLR_MSG's "MESSAGE", and
     * "MESSAGE_VIEW" is itself a prefix of "MESSAGE_VIEW_OPTION", so prefix checks catch more than
     * one constant.
     */
    public static final String FLR_MVO = "MESSAGE_VIEW_OPTION";
    public static final String FLR_MVI = "MESSAGE_VIEW";
    public static final String FLR_MNW = "MESSAGE_NEW";
    public static final String FLR_MSL = "MESSAGE_SELECT";
    public static final String FLR_MDF = "MESSAGE_DELETE_&_FARWARD";
    /**
     * FLR_HLP is the upper-case form of FLR_HelpVideos and does not share the MESSAGE prefix of
     * the values above it.
     */
    public static final String FLR_HLP = "HELP_VIDEOS";




    /**
     *MY GROUP
     */

    public static final String FLR_MYG = "MY_GROUPS";
    /**
     * FLR_MYG's "MY_GROUPS" is the upper-case form of FLR_MyGroup's "My_Groups", and FLR_MGB
     * extends it as "MY_GROUPS_BLANK".
     */
    public static final String FLR_AddToGroup = "Add_To_Group";

    /**
     *Share WorkApp
     */

    public static final String FLR_ShareWorkApp = "Share_WorkApp";
    public static final String FLR_SMS = "SMS";
    /**
     * FLR_WSP is the upper-case form of FLR_ShareWorkApp; FLR_SMS is upper case even though it
     * sits beside mixed-case share values such as FLR_Email.
     */
    public static final String FLR_WSP = "SHARE_WORKAPP";
    public static final String FLR_SCN = "SELECT_CONTACT";
    public static final String FLR_WithinWorkApp = "Within_WorkApp";
    public static final String FLR_ShopItemDetail = "ShopItemDetail";


    /**
     * FLR_next holds "Next", a separate string from FLR_NextButton's "Next_Button_Used".
     */
    public static final String FLR_next = "Next";

    // Report Listing
    public static final String FLR_ReportListing = "REPORT_LISTING";
}
