/*
 * Runs a ten-page wizard that builds one `Business` object for a new or existing listing, with
 * each page hosted in a `ViewPager` whose adapter creates the page's fragment through a matching
 * `load...Fragment` method. Each fragment gets the shared `business` field when it is created. Its
 * continue callback hands back an updated `Business`, which replaces the field. The callback then
 * sets `eBusinessFragment` and calls `changePage`, which moves the pager, redraws the step icons
 * and pushes `business` into the target fragment. The team, listing, promotion and job pages are
 * optional: `MoveToAdditionalNextFragment` and `MoveToBackFragment` skip any whose flag in
 * `business.businessOption` is off. When the listing is new or opened as a draft, a `Timer` saves
 * a draft every eight seconds once a name has been entered. Startup also chains cross-reference
 * data downloads and a sequence of permission requests.
 */
package com.ixsavel.workapp_v2.listing.business.add_business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.dialogs.JobAdderDialog;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.AddEditBusiness;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.view_business.ViewBusinessActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on every step icon, the back icon and the skip text, and receives the user-data
 * and geolocation callbacks that copy defaults into `business`.
 */
public class AddBusinessActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyInfo.MyInfoListener, MyGeoLocation.MyGeoLocationListener {

    /**
     * Wrappers for the team, shop and promotion icons; they are shown or hidden to match the
     * options chosen on the options page.
     */
    LinearLayout btn_team_layout, btn_shop_layout,btn_promotion_layout;
    ImageView btn_basic_info, btn_contact_detail, btn_privacy, btn_images, btn_team, btn_shop, btn_promotion, btn_job,btn_options, btn_back;
    View menu_navigation, navigation;
    DrawerLayout drawer;
    ViewPager business_pager;
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * Each reference is assigned only when the adapter asks its `load...Fragment` method for that
     * page. `changePage` and the draft code call into these, so the fragment for a page must have
     * been created before that page is targeted.
     */
    BusinessBasicInfoFragment businessBasicInfoFragment = null;
    BusinessContactInfoFragment businessContactInfoFragment = null;
    BusinessPrivacySettingsFragment businessPrivacySettingsFragment = null;
    BusinessPicturesFragment businessPicturesFragment = null;
    BusinessOptionsFragment businessOptionsFragment = null;
    BusinessTeamFragment businessTeamFragment = null;
    BusinessTypeFragment businessTypeFragment = null;
    BusinessPromoFragment businessPromoFragment = null;
    BusinessJobFragment businessJobFragment = null;
    BusinessCreatedFragment businessCreatedFragment = null;

    AddBusinessActivity myContext;
    MenuNavigationPanel menuNavigationPanel;

    /**
     * The single working copy of the listing, shared by all pages. It is replaced whole by each
     * fragment's continue callback, by the edit-load response and by every draft-save response.
     */
    public Business business;
    /**
     * Id from the launching intent; null or empty means a new listing, which forces draft mode in
     * `onCreate`.
     */
    public String csBusinessID;
    String csTempCameraImagePath = "";
    boolean isProfileImage = false;
    boolean isCamera = false;
    /**
     * Created only by `callDraftApiAfterTime`; cancelled in `onDestroy` and when the options page
     * reports `onTimerCancel`.
     */
    private Timer timer;
    /**
     * Set after the first successful draft save, so the bottom bar's draft alert is switched on
     * only once per activity.
     */
    private boolean isDraftAlertDialogUpdate = false;
    TextView text_skip;

    xRefTable xRefTableObject;

    /**
     * Read again on every timer tick, so clearing it stops draft saves even for a tick that has
     * already been posted.
     */
    private boolean isDraft = false;
    /**
     * Name last reported as existing by `checkListingName`; while `business.csName` matches it,
     * ignoring case, no further name check is sent.
     */
    private String verifiedName = "";

    BottomNavigationBar bottomNavigationBar = null;
    ImageVideoPicker imageVideoPicker = null;
    FileExplorer fileExplorer = null;

    /**
     * Page order of the wizard. Each `value` equals both the pager position and the constant's
     * ordinal, and `SectionsPagerAdapter.getItem` relies on that by indexing `values()`, so
     * constants must stay in this order and match `getCount`.
     */
    public enum BusinessFragment {
        eBasic(0),
        eContact(1),
        ePrivacy(2),
        ePicture(3),
        eOption(4),
        eTeam(5),
        eListing(6),
        ePromo(7),
        eJob(8),
        eCreated(9);

        private final int value;

        BusinessFragment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a pager position back to a page; any value outside 0–9 falls back to `eBasic`, so
         * `fromInteger(-1)` and `fromInteger(10)` both give the first page.
         */
        public static BusinessFragment fromInteger(int x) {
            switch (x) {
                case 0:
                    return eBasic;
                case 1:
                    return eContact;
                case 2:
                    return ePrivacy;
                case 3:
                    return ePicture;
                case 4:
                    return eOption;
                case 5:
                    return eTeam;
                case 6:
                    return eListing;
                case 7:
                    return ePromo;
                case 8:
                    return eJob;
                case 9:
                    return eCreated;
            }
            return eBasic;
        }
    }

    /**
     * Target page for the next `changePage` call, and the page `getBusinessInformation` reads when
     * choosing which fragment to pull data from.
     */
    BusinessFragment eBusinessFragment = BusinessFragment.eBasic;

    /**
     * Rebinds the bottom bar to this activity on every resume, so its selection and listener point
     * here again after returning from another screen.
     */
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_business);

        // The launching intent must carry extras; a missing `csBusinessID` key leaves the id null,
        // which is treated as a new listing.
        Bundle bundle = getIntent().getExtras();
        csBusinessID = bundle.getString("csBusinessID");

        // Defaults to false when the key is absent; a missing id overrides it to true below.
        isDraft = bundle.getBoolean(AppConstants.isDraft);

        // On recreation, removes any fragments the `FragmentManager` restored into the pager
        // container, one synchronous `commitNow` at a time, until the lookup returns null. The
        // adapter then builds fresh fragments through the `load` methods, with listeners and the
        // current `business` attached; `setSaveEnabled(false)` in `init` works with this.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.business_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // `init` must run first because it sets `myContext`, which `MenuNavigationInit` passes to
        // the panel.
        init();
        MenuNavigationInit();

        // Starts the permission sequence: camera, then media, then storage below Android 13,
        // ending in the denied-message popup.
        TakePhotoPermission();

        // A listing without an id is always auto-saved as a draft, even if the intent did not ask
        // for it.
        if(csBusinessID == null || csBusinessID.length()<=0){
            isDraft = true;
        }

        if(isDraft){
            callDraftApiAfterTime();
        }
    }

    /**
     * Runs from `onResume`, after `init` has set `myContext` and `drawer`, which both the bar
     * setup and the menu callback use.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions option) {


            }

            @Override
            public void onMenuClick() {
                // The bottom bar's menu button toggles the side drawer; this is the only way shown
                // here to open it, since it is locked closed.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
        });
    }

    /**
     * The drawer is locked closed, so swipe gestures cannot open it, but the programmatic
     * `openDrawer` from the bottom bar still works.
     */
    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = (View) findViewById(R.id.menu_navigation_panel);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuNavigationPanel = new MenuNavigationPanel(myContext, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * Builds the default `business`, wires every view, sets up the pager and loads the listing
     * when editing. It finishes by starting the reference-data download chain.
     */
    public void init() {
        myContext = this;

        business = new Business();
        imageVideoPicker = new ImageVideoPicker(this);
        fileExplorer = new FileExplorer(this);

        // Default address and telephone from the user's contact information
        if (AppConstants.appContact.addressInfo != null) {
            // Assigns the same `AddressInfo` instance rather than a copy, so later changes made
            // through `business.addressInfo` also change the app-wide contact's address.
            business.addressInfo = AppConstants.appContact.addressInfo;
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
            // The e-mail field is seeded from the user's login name, not from a contact e-mail
            // field.
            contactInfo.csEmailAddress = AppConstants.appContact.csUserName;
            business.contactInfo = contactInfo;
        }
        // Picks the currency country from the user's country id only when one is stored; otherwise
        // it is left for `onGetMyData` to fill.
        if(AppConstants.appContact.contactInfo.csCountryId.length()>0) {
            business.currencyCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
        }


        btn_team_layout = findViewById(R.id.btn_team_layout);
        btn_shop_layout = findViewById(R.id.btn_shop_layout);
        btn_promotion_layout = findViewById(R.id.btn_promotion_layout);
        text_skip = (TextView) findViewById(R.id.text_skip);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_basic_info = findViewById(R.id.btn_basic_info);
        btn_contact_detail = findViewById(R.id.btn_contact_detail);
        btn_privacy = findViewById(R.id.btnPrivacy);
        btn_images = findViewById(R.id.btn_images);
        btn_team = findViewById(R.id.btn_team);
        btn_shop = findViewById(R.id.btn_shop);
        btn_promotion = findViewById(R.id.btn_promotion);
        btn_options = findViewById(R.id.btn_options);
        btn_job = findViewById(R.id.btn_job);
        // The options icon stays hidden throughout; the options page is reached only through the
        // forward flow.
        btn_options.setVisibility(View.GONE);

        // Disabling saved state stops the pager from restoring its own page and fragment state,
        // which matches the fragment removal done in `onCreate`.
        business_pager = (CustomViewPager) findViewById(R.id.business_pager);
        business_pager.setSaveEnabled(false);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        business_pager.setAdapter(mSectionsPagerAdapter);


        // Skip starts hidden; `changePage` and the fragments' visibility callbacks decide when it
        // appears.
        text_skip.setOnClickListener(this);
        text_skip.setVisibility(View.GONE);

        btn_back.setOnClickListener(this);
        btn_basic_info.setOnClickListener(this);
        btn_contact_detail.setOnClickListener(this);
        btn_privacy.setOnClickListener(this);
        btn_images.setOnClickListener(this);
        btn_team.setOnClickListener(this);
        btn_shop.setOnClickListener(this);
        btn_promotion.setOnClickListener(this);
        btn_options.setOnClickListener(this);
        btn_job.setOnClickListener(this);


        // When editing, fetches the stored listing asynchronously. On success it replaces
        // `business` and jumps back to the basic page so its fields show the loaded data. Errors
        // are ignored, leaving the defaults built above.
        if (csBusinessID != null && csBusinessID.length() > 0) {
            business.csId = csBusinessID;
            AddEditBusiness addEditBusiness = new AddEditBusiness(myContext, business);
            addEditBusiness.setListener(new AddEditBusiness.AddEditInfoListener() {
                @Override
                public void onUpdate(Business share) {
                    business = share;
                    eBusinessFragment = BusinessFragment.eBasic;
                    changePage();
                }

                @Override
                public void onError(String error) {
                }
            });
            addEditBusiness.getListingInfo();
        } else {
            business.addressInfo = AppConstants.appContact.addressInfo;
            // Because this object is shared with `AppConstants.appContact`, setting the
            // street-address flag also sets it on the user's own address.
            business.addressInfo.isShowStreetAddress = true;
        }
        xRefTableObject = new xRefTable(myContext);
        // Each response stores its data type and then calls the `populate` method for the next
        // type, forming a chain: delivery options, delivery type, payment interval, auto type,
        // auto sale price, payment gateway, property type, property sale type, land size and
        // profile visibility.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject result) {
                if (result.has(xRefTable.TYPE_DELIVERY_OPTIONS)) {
                    xRefTable.updateDeliveryOption(myContext, result);
                    populateDeliveryTypeList();
                } else if (result.has(xRefTable.TYPE_DELIVERY_TYPE)) {
                    xRefTable.updateDeliveryType(myContext, result);
                    populatePaymentIntervalList();
                } else if (result.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                    xRefTable.updatePaymentIntervalTypeList(myContext, result);
                    populateAutoTypeList();
                } else if (result.has(xRefTable.TYPE_AUTO_TYPE)) {
                    xRefTable.updateAutoTypeList(myContext, result);
                    populateAutoSalePriceTypeList();
                } else if (result.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext, result);
                    populatePaymentGatewayList();
                } else if (result.has(xRefTable.TYPE_PAYMENT_GATEWAY)) {
                    xRefTable.updatePaymentGatewayList(myContext, result);
                    populatePropertyTypeList();
                }

                // Starts a separate `if` chain rather than an `else`, so a response containing
                // both a key from the first group and one of the property keys is handled by both.
                if (result.has(xRefTable.TYPE_PROPERTY_TYPE)) {
                    xRefTable.updatePropertyTypeList(myContext, result);
                    populatePropertySaleTypeList();
                } else if (result.has(xRefTable.TYPE_PROPERTY_SALE_TYPE)) {
                    xRefTable.updatePropertySaleTypeList(myContext, result);
                    populateLandSizeTypeList();
                }
                else if (result.has(xRefTable.TYPE_LAND_SIZE_TYPE)) {
                    xRefTable.updateLandSizeTypeList(myContext, result);
                    populateVisibilityList();
                } else if (result.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    xRefTable.updateProfileVisibility(myContext, result);
                } else if (result.has(xRefTable.TYPE_BUSINESS_TYPE)) {
                }
            }
        });

        // Kicks off the chain; each step fetches only data not yet stored locally, then the
        // response handler above continues it.
        populateDeliveryOptionList();
    }

    /**
     * Each `populate` method either requests its type, resuming the chain in the listener when the
     * reply arrives, or skips straight to the next step. For example, if delivery options and
     * delivery types are both stored, this call passes through to `populatePaymentIntervalList`
     * without any request.
     */
    public void populateDeliveryOptionList() {
        if(xRefTable.isDeliveryOptionUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
        }
        else{
            populateDeliveryTypeList();
        }
    }

    public void populateDeliveryTypeList() {
        if(xRefTable.isDeliveryTypeUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_TYPE);
        }
        else{
            populatePaymentIntervalList();
        }
    }

    public void populatePaymentIntervalList() {
        if(xRefTable.isPaymentIntervalUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
        }
        else{
            populateAutoTypeList();
        }
    }

    public void populateAutoTypeList() {
        if(xRefTable.isAutoTypeListUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_TYPE);
        }
        else{
            populateAutoSalePriceTypeList();
        }
    }

    public void populateAutoSalePriceTypeList() {
        if(xRefTable.isAutoSalePriceTypeListUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
        }
        else{
            populatePaymentGatewayList();
        }
    }

    public void populatePaymentGatewayList() {
        if(xRefTable.isPaymentGatewayListUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_GATEWAY);
        }
        else{
            populatePropertyTypeList();
        }
    }

    public void populatePropertyTypeList() {
        if(xRefTable.isPropertyTypeListUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_TYPE);
        }
        else{
            populatePropertySaleTypeList();
        }
    }

    public void populatePropertySaleTypeList() {
        if(xRefTable.isPropertySaleTypeListUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_SALE_TYPE);
        }
        else{
            populateLandSizeTypeList();
        }
    }

    public void populateLandSizeTypeList() {
        if(xRefTable.isLandSizeTypeListUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_LAND_SIZE_TYPE);
        }
        else{
            populateVisibilityList();
        }
    }


    /**
     * Last step of the chain: it fetches visibility data if needed and calls no further step.
     */
    public void populateVisibilityList() {
        if (!xRefTable.isProfileVisibilityUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        }
    }

    /**
     * Not part of the chain started in `init`; its response reaches the empty business-type branch
     * of the listener.
     */
    public void populateBusinessTypeList() {
        if(xRefTable.isBusinessTypeListUpdated(myContext) == false){
            xRefTableObject.getXRefData(xRefTable.TYPE_BUSINESS_TYPE);
        }
    }

    @Override
    public void onGetGeoLocation(JSONObject object) {
        try {
            if (object.has("location")) {
                JSONObject myobj = object.getJSONObject("location");
                String countryname = myobj.getString("countryname");
                String statename = myobj.getString("statename");
                String cityname = myobj.getString("city");
                String address = myobj.getString("formatted_address");
                String csAddress = cityname + ", " + countryname;

                String latitude = String.valueOf(AppConstants.latitude);
                String longitude = String.valueOf(AppConstants.longitude);
                AddressInfo addressInfo = new AddressInfo(latitude, longitude, "", csAddress, true);
                business.addressInfo = addressInfo;
            } else if (object.has("Error")) {
                String code = object.getString("code");
                String error = object.getString("Error");
                CommonMethods.showMessageBox("", error, myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String Error) {
        // An empty error string is silently dropped; only non-empty messages reach the user.
        if (Error.length() > 0) {
            CommonMethods.showMessageBox("", Error, myContext);
        }
    }

    @Override
    public void onGetMyData(JSONObject object) {
        String CountryId = "";
        try {
            if(object.has("CountryId")) {
                CountryId = object.getString("CountryId");
            }
            String mobile = object.getString("UserPhoneNo");
            String streetAddress = object.getString("UserStreetAddress");
            String cityname = object.getString("UserAddress");
            String latitude = object.getString("Userlatitude");
            String longitude = object.getString("Userlongitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a listing without an id and with no currency yet takes the user's country, and it
        // marks that the currency came from the user's profile.
        if(business.csId == null || business.csId.length()<=0) {
            AddressInfo addressInfo = business.addressInfo;
            if (business.currencyCountry == null) {
                business.isUserInfoCurrencySelected = true;
                business.currencyCountry = CommonMethods.getSelectedCountry(CountryId, myContext);
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            if (business_pager.getCurrentItem() > 0 && business_pager.getCurrentItem() < BusinessFragment.eCreated.getValue()) {
                checkIsFirstFragment();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The team, listing, promotion and job pages have their own inner screens, so they are asked
     * `isFirstFragment(false)`. The activity steps back only when that returns true and otherwise
     * leaves the page unchanged. Other pages above the first always step back.
     */
    public void checkIsFirstFragment() {
        boolean fragmentResult = false;
        if (business_pager.getCurrentItem() > BusinessFragment.eBasic.getValue()) {
            BusinessFragment prevFParent = BusinessFragment.fromInteger(business_pager.getCurrentItem());
            if (prevFParent == BusinessFragment.eTeam) {
                fragmentResult = businessTeamFragment.isFirstFragment(false);
                if (fragmentResult) {
                    MoveToBackFragment();
                }
            } else if (prevFParent == BusinessFragment.eListing) {
                fragmentResult = businessTypeFragment.isFirstFragment(false);
                if (fragmentResult) {
                    MoveToBackFragment();
                }
            } else if(prevFParent == BusinessFragment.ePromo) {
                fragmentResult = businessPromoFragment.isFirstFragment(false);
                if (fragmentResult) {
                    MoveToBackFragment();
                }
            } else if(prevFParent == BusinessFragment.eJob) {
                fragmentResult = businessJobFragment.isFirstFragment(false);
                if (fragmentResult) {
                    MoveToBackFragment();
                }
            } else {
                MoveToBackFragment();
            }
        }
    }

    /**
     * Starts from the previous position, then, for optional pages, skips back over steps whose
     * flag is off. For example, from the job page (8) with promotions off and listing options on,
     * the target becomes the listing page (6). From the created page (9), if none of the four
     * flags is set, the default previous position, the job page, stands.
     */
    public void MoveToBackFragment() {
        eBusinessFragment = BusinessFragment.fromInteger(business_pager.getCurrentItem() - 1);
        if (business_pager.getCurrentItem() == BusinessFragment.eListing.getValue()) {
            if (business.businessOption.isTeamAdd) {
                eBusinessFragment = BusinessFragment.eTeam;
            } else {
                eBusinessFragment = BusinessFragment.eOption;
            }
        } else if (business_pager.getCurrentItem() == BusinessFragment.ePromo.getValue()) {
            if (business.businessOption.isOptionEnable) {
                eBusinessFragment = BusinessFragment.eListing;
            } else if (business.businessOption.isTeamAdd) {
                eBusinessFragment = BusinessFragment.eTeam;
            } else {
                eBusinessFragment = BusinessFragment.eOption;
            }

        } else if (business_pager.getCurrentItem() == BusinessFragment.eJob.getValue()) {
            if (business.businessOption.isPromotionAdd) {
                eBusinessFragment = BusinessFragment.ePromo;
            } else if (business.businessOption.isOptionEnable) {
                eBusinessFragment = BusinessFragment.eListing;
            } else if (business.businessOption.isTeamAdd) {
                eBusinessFragment = BusinessFragment.eTeam;
            }
        } else if (business_pager.getCurrentItem() == BusinessFragment.eCreated.getValue()) {
            if (business.businessOption.isJobAdd) {
                eBusinessFragment = BusinessFragment.eJob;
            } else if (business.businessOption.isPromotionAdd) {
                eBusinessFragment = BusinessFragment.ePromo;
            } else if (business.businessOption.isOptionEnable) {
                eBusinessFragment = BusinessFragment.eListing;
            } else if (business.businessOption.isTeamAdd) {
                eBusinessFragment = BusinessFragment.eTeam;
            }
        }
        changePage();
    }

    /**
     * Once the created page is reached, every click here is ignored. Step icons only jump
     * backward: each acts only when the current page is beyond that step, so a user cannot skip
     * ahead past unfinished pages.
     */
    @Override
    public void onClick(View v) {
        CommonMethods.hideSoftKeyboard(myContext);

        if (business_pager.getCurrentItem() == BusinessFragment.eCreated.getValue()) {
            return;
        }

        switch (v.getId()) {
            case R.id.text_skip:
                // The options page lets its fragment handle skipping. The optional pages advance
                // to the next enabled page, and any other page where skip is visible, such as
                // pictures (3), goes to the next position, the options page (4).
                if (business_pager.getCurrentItem() == BusinessFragment.eOption.getValue()) {
                    businessOptionsFragment.skipOptionScreen();
                } else if (business_pager.getCurrentItem() == BusinessFragment.eTeam.getValue()) {
                    MoveToAdditionalNextFragment();
                } else if (business_pager.getCurrentItem() == BusinessFragment.eListing.getValue()) {
                    MoveToAdditionalNextFragment();
                } else if (business_pager.getCurrentItem() == BusinessFragment.ePromo.getValue()) {
                    MoveToAdditionalNextFragment();
                } else if (business_pager.getCurrentItem() == BusinessFragment.eJob.getValue()) {
                    MoveToAdditionalNextFragment();
                } else {
                    eBusinessFragment = BusinessFragment.fromInteger(business_pager.getCurrentItem() + 1);
                    changePage();
                }
                break;
            case R.id.btn_back:
                // On the first page the back icon closes the activity; elsewhere it follows the
                // same step-back rules as the system back button.
                if (business_pager.getCurrentItem() > 0) {
                    checkIsFirstFragment();
                } else {
                    myContext.finish();
                }
                break;

            case R.id.btn_basic_info:
                if (business_pager.getCurrentItem() > BusinessFragment.eBasic.getValue()) {
                    eBusinessFragment = BusinessFragment.eBasic;
                    changePage();
                }
                break;
            case R.id.btn_contact_detail:
                if (business_pager.getCurrentItem() > BusinessFragment.eContact.getValue()) {
                    eBusinessFragment = BusinessFragment.eContact;
                    changePage();
                }
                break;
            case R.id.btnPrivacy:
                if (business_pager.getCurrentItem() > BusinessFragment.ePrivacy.getValue()) {
                    eBusinessFragment = BusinessFragment.ePrivacy;
                    changePage();
                }
                break;
            case R.id.btn_images:
                if (business_pager.getCurrentItem() > BusinessFragment.ePicture.getValue()) {
                    eBusinessFragment = BusinessFragment.ePicture;
                    changePage();
                }

                break;
            case R.id.btn_options:
                if (business_pager.getCurrentItem() > BusinessFragment.eOption.getValue()) {
                    eBusinessFragment = BusinessFragment.eOption;
                    changePage();
                }
                break;
            case R.id.btn_team:
                if (business_pager.getCurrentItem() > BusinessFragment.eTeam.getValue()) {
                    eBusinessFragment = BusinessFragment.eTeam;
                    changePage();
                }
                break;
            case R.id.btn_shop:
                if (business_pager.getCurrentItem() > BusinessFragment.eListing.getValue()) {
                    eBusinessFragment = BusinessFragment.eListing;
                    changePage();
                }
                break;
            case R.id.btn_promotion:
                if (business_pager.getCurrentItem() > BusinessFragment.ePromo.getValue()) {
                    eBusinessFragment = BusinessFragment.ePromo;
                    changePage();
                }
                break;
            case R.id.btn_job:
                if (business_pager.getCurrentItem() > BusinessFragment.eJob.getValue()) {
                    eBusinessFragment = BusinessFragment.eJob;
                    changePage();
                }
                break;
        }
    }

    /**
     * Every `load` method follows one pattern: create the fragment, seed it with the current
     * `business`, attach a listener whose continue callback adopts the returned `Business` and
     * targets the next page, and pass the intent extras as arguments. They are invoked through
     * `SectionsPagerAdapter.getItem`.
     */
    public Fragment loadBasicInfoFragment() {
        businessBasicInfoFragment = new BusinessBasicInfoFragment();
        businessBasicInfoFragment.setInitValues(business);
        businessBasicInfoFragment.setListener(new BusinessBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(Business buld_business) {
                business = buld_business;
                CommonMethods.hideSoftKeyboard(myContext);
                eBusinessFragment = BusinessFragment.eContact;
                changePage();
            }
        });
        businessBasicInfoFragment.setArguments(getIntent().getExtras());
        return businessBasicInfoFragment;
    }

    public Fragment loadContactInfoFragment() {
        businessContactInfoFragment = new BusinessContactInfoFragment();
        if (business != null) {
            businessContactInfoFragment.setInitValues(business);
        }
        businessContactInfoFragment.setListener(new BusinessContactInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(Business buld_business) {
                business = buld_business;
                CommonMethods.hideSoftKeyboard(myContext);
                eBusinessFragment = BusinessFragment.ePrivacy;
                changePage();
            }
        });
        businessContactInfoFragment.setArguments(getIntent().getExtras());
        return businessContactInfoFragment;
    }

    public Fragment loadPrivacySettingsFragment() {
        businessPrivacySettingsFragment = new BusinessPrivacySettingsFragment();
        if (business != null) {
            businessPrivacySettingsFragment.setInitValues(business);
        }
        businessPrivacySettingsFragment.setListener(new BusinessPrivacySettingsFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Business buld_business) {
                business = buld_business;
                CommonMethods.hideSoftKeyboard(myContext);
                eBusinessFragment = BusinessFragment.ePicture;
                changePage();
            }
        });
        businessPrivacySettingsFragment.setArguments(getIntent().getExtras());
        return businessPrivacySettingsFragment;
    }

    public Fragment loadBusinessPicturesFragment() {
        businessPicturesFragment = new BusinessPicturesFragment();
        if (business != null) {
            businessPicturesFragment.setInitValues(business);
        }
        businessPicturesFragment.setImagePicker(imageVideoPicker);
        businessPicturesFragment.setListener(new BusinessPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Business buld_business) {
                business = buld_business;
                CommonMethods.hideSoftKeyboard(myContext);
                eBusinessFragment = BusinessFragment.eOption;
                changePage();
            }
        });
        businessPicturesFragment.setArguments(getIntent().getExtras());
        return businessPicturesFragment;
    }

    public Fragment loadBusinessOptionsFragment() {
        businessOptionsFragment = new BusinessOptionsFragment();
        // The options fragment is seeded only when the listing already has an id, which is true
        // when editing or after a draft save has returned one.
        if (business != null && business.csId.length() > 0) {
            businessOptionsFragment.setInitValues(business);
        }
        businessOptionsFragment.setListener(new BusinessOptionsFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Business buld_business) {
                business = buld_business;

                // Shows or hides the optional step icons to match the options just chosen, then
                // moves to the first enabled optional page.
                if (business.businessOption.isOptionEnable) {
                    btn_shop_layout.setVisibility(View.VISIBLE);
                } else {
                    btn_shop_layout.setVisibility(View.GONE);
                }
                if (business.businessOption.isTeamAdd) {
                    btn_team_layout.setVisibility(View.VISIBLE);
                } else {
                    btn_team_layout.setVisibility(View.GONE);
                }
                if (business.businessOption.isPromotionAdd) {
                    btn_promotion_layout.setVisibility(View.VISIBLE);
                } else {
                    btn_promotion_layout.setVisibility(View.GONE);
                }

                if (business.businessOption.isJobAdd) {
                    btn_job.setVisibility(View.VISIBLE);
                } else {
                    btn_job.setVisibility(View.GONE);
                }

                MoveToAdditionalNextFragment();
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onTimerCancel() {
                isDraft =  false;
                csBusinessID = "";
                timer.cancel();
            }
        });
        businessOptionsFragment.setArguments(getIntent().getExtras());
        return businessOptionsFragment;
    }

    public Fragment loadBusinessTeamFragment() {
        businessTeamFragment = new BusinessTeamFragment();
        businessTeamFragment.setInitValues(business);
        businessTeamFragment.setListener(new BusinessTeamFragment.OnFragmentInteractionListener() {
            // Hides the keyboard whatever `status` is passed.
            @Override
            public void changeSoftKeyBoardStatus(boolean status) {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Business buld_business) {
                business = buld_business;
                MoveToAdditionalNextFragment();
            }

            @Override
            public void changeNextButtonVisibility(boolean isVisible) {
                if (isVisible) {
                    text_skip.setVisibility(View.VISIBLE);
                } else {
                    text_skip.setVisibility(View.GONE);
                }
            }
        });
        businessTeamFragment.setArguments(getIntent().getExtras());
        return businessTeamFragment;
    }

    public Fragment loadBusinessTypeFragment() {
        businessTypeFragment = new BusinessTypeFragment();
        businessTypeFragment.setInitValues(business, false,imageVideoPicker);
        businessTypeFragment.setListener(new BusinessTypeFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void changeNextButtonVisibility(boolean isVisible) {
                if (isVisible) {
                    text_skip.setVisibility(View.VISIBLE);
                } else {
                    text_skip.setVisibility(View.GONE);
                }
            }
            @Override
            public void onContinueButtonPressed(Business buld_business) {
                business = buld_business;
                MoveToAdditionalNextFragment();
            }
        });
        businessTypeFragment.setArguments(getIntent().getExtras());
        return businessTypeFragment;
    }

    public Fragment loadBusinessPromotionFragment() {
        businessPromoFragment = new BusinessPromoFragment();
        businessPromoFragment.setInitValues(business,imageVideoPicker);
        businessPromoFragment.setListener(new BusinessPromoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onFragmentFirstLoad() {

            }

            @Override
            public void changeNextButtonVisibility(boolean isVisible) {
                if (isVisible) {
                    text_skip.setVisibility(View.VISIBLE);
                } else {
                    text_skip.setVisibility(View.GONE);
                }
            }
            @Override
            public void onContinueButtonPressed(Business buld_business) {
                business = buld_business;
                MoveToAdditionalNextFragment();
            }
        });
        businessPromoFragment.setArguments(getIntent().getExtras());
        return businessPromoFragment;
    }

    public Fragment loadBusinessJobsFragment() {
        businessJobFragment = new BusinessJobFragment();
        businessJobFragment.setInitValues(business,false,imageVideoPicker,fileExplorer);
        businessJobFragment.setListener(new BusinessJobFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }
            @Override
            public void changeNextButtonVisibility(boolean isVisible) {
                if (isVisible) {
                    text_skip.setVisibility(View.VISIBLE);
                } else {
                    text_skip.setVisibility(View.GONE);
                }
            }
            @Override
            public void onContinueButtonPressed(Business buld_business) {
                business = buld_business;
                MoveToAdditionalNextFragment();
            }
        });
        businessJobFragment.setArguments(getIntent().getExtras());
        return businessJobFragment;
    }

    public Fragment loadBusinessCreatedFragment() {
        businessCreatedFragment = new BusinessCreatedFragment();
        businessCreatedFragment.setInitValues(business);
        businessCreatedFragment.setListener(new BusinessCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(Business bld_business) {
                business = bld_business;
                //Move to View Listing
                Intent intent = new Intent(myContext, ViewBusinessActivity.class);
                intent.putExtra("csBusinessID", business.csId);
                myContext.startActivity(intent);
                myContext.finish();
            }
        });
        businessCreatedFragment.setArguments(getIntent().getExtras());
        return businessCreatedFragment;
    }

    /**
     * Moves forward from the options page or an optional page to the next enabled step, in the
     * order team, listing, promotion, job, and finally created. For example, from options with
     * team and listing off but promotions on, the target is the promotion page (7). Every branch
     * replaces the first assignment, and the job page or any other page goes to created.
     */
    public void MoveToAdditionalNextFragment() {
        eBusinessFragment = BusinessFragment.fromInteger(business_pager.getCurrentItem() - 1);
        if (business_pager.getCurrentItem() == BusinessFragment.eOption.getValue()) {
            if (business.businessOption.isTeamAdd) {
                eBusinessFragment = BusinessFragment.eTeam;
            } else if (business.businessOption.isOptionEnable) {
                eBusinessFragment = BusinessFragment.eListing;
            } else if (business.businessOption.isPromotionAdd) {
                eBusinessFragment = BusinessFragment.ePromo;
            } else if(business.businessOption.isJobAdd) {
                eBusinessFragment = BusinessFragment.eJob;
            } else {
                eBusinessFragment = BusinessFragment.eCreated;
            }

        } else if (business_pager.getCurrentItem() == BusinessFragment.eTeam.getValue()) {
            if (business.businessOption.isOptionEnable) {
                eBusinessFragment = BusinessFragment.eListing;
            } else if (business.businessOption.isPromotionAdd) {
                eBusinessFragment = BusinessFragment.ePromo;
            } else if(business.businessOption.isJobAdd) {
                eBusinessFragment = BusinessFragment.eJob;
            } else {
                eBusinessFragment = BusinessFragment.eCreated;
            }

        } else if (business_pager.getCurrentItem() == BusinessFragment.eListing.getValue()) {
            if (business.businessOption.isPromotionAdd) {
                eBusinessFragment = BusinessFragment.ePromo;
            } else if(business.businessOption.isJobAdd) {
                eBusinessFragment = BusinessFragment.eJob;
            } else {
                eBusinessFragment = BusinessFragment.eCreated;
            }
        } else if (business_pager.getCurrentItem() == BusinessFragment.ePromo.getValue()) {
            if(business.businessOption.isJobAdd) {
                eBusinessFragment = BusinessFragment.eJob;
            } else {
                eBusinessFragment = BusinessFragment.eCreated;
            }
        } else {
            eBusinessFragment = BusinessFragment.eCreated;
        }
        changePage();
    }




    /**
     * Resets the skip text to hidden with its skip label, animates the pager to the target, and
     * turns every icon off. It then lights the target's icon and refreshes that fragment from
     * `business`. Pictures shows skip, while the four optional pages relabel it as next. The
     * created page lights every icon.
     */
    public void changePage() {
        text_skip.setVisibility(View.GONE);
        text_skip.setText(getResources().getString(R.string.id_skip));
        // The pager moves before the fragment refresh below, and the refresh uses the fragment
        // reference stored when the adapter created that page.
        business_pager.setCurrentItem(eBusinessFragment.getValue(), true);
        btn_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btn_contact_detail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btn_privacy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.privacy_off, myContext));
        btn_images.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));
        btn_options.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.options_off, myContext));
        btn_team.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.team_off, myContext));
        btn_shop.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.shop_off, myContext));
        btn_promotion.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_off, myContext));
        btn_job.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_off, myContext));

        if (eBusinessFragment == BusinessFragment.eBasic) {
            if (business != null) {
                // The first five pages refresh only when `business` is non-null; the optional and
                // created pages below refresh unconditionally.
                businessBasicInfoFragment.updateScreenData(business);
            }
            btn_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.eContact) {
            if (business != null) {
                businessContactInfoFragment.updateScreenData(business);
            }
            btn_contact_detail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.ePrivacy) {
            if (business != null) {
                businessPrivacySettingsFragment.updateScreenData(business);
            }
            btn_privacy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.privacy_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.ePicture) {
            text_skip.setVisibility(View.VISIBLE);
            if (business != null) {
                businessPicturesFragment.updateScreenData(business,false);
            }
            btn_images.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.eOption) {
            if (business != null) {
                businessOptionsFragment.updateScreenData(business);
            }
            btn_options.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.options_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.eTeam) {
            businessTeamFragment.updateScreenData(business);
            btn_team.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.team_on, myContext));
            text_skip.setVisibility(View.VISIBLE);
            text_skip.setText(getResources().getString(R.string.id_next));
        } else if (eBusinessFragment == BusinessFragment.eListing) {
            businessTypeFragment.updateScreenData(business);
            btn_shop.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.shop_on, myContext));
            text_skip.setVisibility(View.VISIBLE);
            text_skip.setText(getResources().getString(R.string.id_next));
        } else if (eBusinessFragment == BusinessFragment.ePromo) {
            businessPromoFragment.updateScreenData(business);
            btn_promotion.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
            text_skip.setVisibility(View.VISIBLE);
            text_skip.setText(getResources().getString(R.string.id_next));
        } else if (eBusinessFragment == BusinessFragment.eJob) {
            businessJobFragment.updateScreenData(business);
            btn_job.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_on, myContext));
            text_skip.setVisibility(View.VISIBLE);
            text_skip.setText(getResources().getString(R.string.id_next));
        } else if (eBusinessFragment == BusinessFragment.eCreated) {
            btn_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            btn_contact_detail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
            btn_privacy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.privacy_on, myContext));
            btn_images.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
            btn_options.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.options_on, myContext));
            btn_team.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.team_on, myContext));
            btn_shop.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.shop_on, myContext));
            btn_promotion.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
            btn_job.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_on, myContext));
            businessCreatedFragment.updateScreenData(business);
        }
    }

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.

            BusinessFragment fragment = BusinessFragment.values()[position];
            switch (fragment) {
                case eBasic:
                    return loadBasicInfoFragment();
                case eContact:
                    return loadContactInfoFragment();
                case ePrivacy:
                    return loadPrivacySettingsFragment();
                case ePicture:
                    return loadBusinessPicturesFragment();
                case eOption:
                    return loadBusinessOptionsFragment();
                case eTeam:
                    return loadBusinessTeamFragment();
                case eListing:
                    return loadBusinessTypeFragment();
                case ePromo:
                    return loadBusinessPromotionFragment();
                case eJob:
                    return loadBusinessJobsFragment();
                case eCreated:
                    return loadBusinessCreatedFragment();
            }
            return null;

        }

        @Override
        public int getCount() {
            // Must equal the number of `BusinessFragment` constants, since `getItem` indexes
            // `values()` by position.
            return 10;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are used; the step icons act as the page indicator.
            return null;
        }
    }

    /**
     * First step of the permission sequence: if camera access is missing it is requested and the
     * result callback resumes the sequence. Otherwise it moves on to the media check.
     */
    public void TakePhotoPermission() {
        if (!PermissionUtils.checkCameraPermission(myContext)) {
            PermissionUtils.requestCameraPermission(myContext);
        } else {
            PickPhotoPermission();
        }
    }

    public void PickPhotoPermission() {
        if (!PermissionUtils.checkMediaPermission(myContext)) {
            PermissionUtils.requestMediaPermission(myContext);
        } else {
            // Storage access is checked only below Android 13; newer versions go straight to the
            // popup.
            if (CommonMethods.isBuildBelowAndroid13()) {
                TakeStoragePermission();
            } else {
                showPermissionPopup();
            }
        }
    }

    public void TakeStoragePermission() {
        if (!PermissionUtils.checkStoragePermission(myContext)) {
            PermissionUtils.requestStoragePermission(myContext);
        } else {
            showPermissionPopup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        // Resumes the permission sequence by request code: 541 continues at the media check, 546
        // at the storage check (or the popup on Android 13 and above), and 542 goes to the popup.
        // Other codes are ignored.
        switch (reqCode) {
            case 542:
                showPermissionPopup();
                break;
            case 541:
                PickPhotoPermission();
                break;

            case 546:
                if (CommonMethods.isBuildBelowAndroid13()) {
                    TakeStoragePermission();
                } else {
                    showPermissionPopup();
                }
                break;
            default:
                break;
        }
    }

    public void showPermissionPopup() {
        // Builds the list of permission group names for the denied message, adding storage only
        // below Android 13; both result callbacks do nothing.
        ArrayList<String> reqList = new ArrayList<>();
        reqList.add("CAMERA");
        reqList.add("MEDIA");
        if (CommonMethods.isBuildBelowAndroid13()) {
            reqList.add("STORAGE");
        }
        PermissionUtils.showDeniedMessage(reqList, myContext, new BasicResponse() {
            @Override
            public void onFail(String message) {
            }

            @Override
            public void onSuccess() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating draft save so no tick runs after the activity is gone; the timer is
        // null when draft mode never started.
        if(timer != null){
            timer.cancel();
        }
    }

    private void callDraftApiAfterTime() {
        // The first run is after 1000 ms, then every 8000 ms, on the `Timer`'s background thread.
        // Each run posts to the main looper because the work reads fragments and views, which must
        // be touched on the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("JORDAN", "BroadCast Sent");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // `isDraft` is checked when the post runs, so `onTimerCancel` takes effect
                        // even for a queued tick.
                        if(isDraft) {
                            getBusinessInformation();
                        }
                    }
                });
            }
        }, 1000, 8000L);
    }

    private void getBusinessInformation() {
        // Does nothing until the basic page has a name. The name check runs in the background and
        // does not hold back the save.
        if(!checkMandatoryFields()) return;

        if(!verifiedName.equalsIgnoreCase(business.csName)) {
            checkListingName();
        }

        // On the first four pages, `business` is re-read from the visible page's fragment. On
        // later pages the object set by `checkMandatoryFields` from the basic fragment is what
        // gets saved.
        if (eBusinessFragment == BusinessFragment.eBasic) {
            business = businessBasicInfoFragment.getBusinessInfoForBasic();
        }
        if (eBusinessFragment == BusinessFragment.eContact) {
            business = businessContactInfoFragment.getBusinessInfoForContact();
        }
        if (eBusinessFragment == BusinessFragment.ePrivacy) {
            business = businessPrivacySettingsFragment.getBusinessInfoForPrivacy();
        }
        if (eBusinessFragment == BusinessFragment.ePicture) {
            business = businessPicturesFragment.getBusinessInfoForPictures();
        }

        Log.e("JORDAN", "getBusinessInformation: "+business);

        callDraftApi(business);
    }

    private void callDraftApi(Business businessinfo) {
        // Sends the draft in the background. On success it adopts the returned listing, which
        // carries the id from then on. Errors are ignored and the next tick tries again.
        AddEditBusiness addEditBusiness = new AddEditBusiness(myContext,businessinfo);
        addEditBusiness.setListener(new AddEditBusiness.AddEditInfoListener() {
            @Override
            public void onUpdate(Business share) {
                business = share;
                // Only the first successful save turns on the bottom bar's draft alert with the
                // listing id.
                if(!isDraftAlertDialogUpdate) {
                    bottomNavigationBar.setShowDraftAlert(true, business.csId);
                    isDraftAlertDialogUpdate = true;
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        addEditBusiness.callDraftApi();
    }

    /**
     * Replaces `business` with the basic fragment's current data as a side effect, and returns
     * true only when the name is non-empty. The basic fragment must already exist, which holds
     * because it is page 0.
     */
    private boolean checkMandatoryFields() {
        boolean isFilled = true;
        business = businessBasicInfoFragment.getBusinessInfoForBasic();
        if(!(business.csName.length()>0)){
            isFilled = false;
        }
        return isFilled;
    }

    /**
     * Asynchronous: `verifiedName` is updated only when the check reports the name as existing, so
     * other names are checked again on each tick. The check is scoped to the business listing
     * option's id.
     */
    private void checkListingName(){
        ListingOptions listingOptions = new ListingOptions();
        listingOptions.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
            @Override
            public void isNameExists(boolean isExists) {
                if(isExists){
                   verifiedName = business.csName;
                }
            }
        });
        listingOptions.checkListingName(business.csName, ListingOptions.getBusinessOption(myContext).csOptionID);
    }

    /**
     * Asks whether to use the job adder: yes opens that dialog, and no continues the wizard past
     * the current step.
     */
    public void alertDialogJobber(){
        new AlertDialog.Builder(myContext)
                .setMessage(getResources().getString(R.string.id_use_job_alert_msg))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        jobAdderDialog();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        changeFragmentRecruitmentAgency();
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Syncs the job icon with `isJobAdd` before advancing, so the icon row matches where the
     * forward flow can go.
     */
    public void changeFragmentRecruitmentAgency() {
        if (business.businessOption.isJobAdd) {
            btn_job.setVisibility(View.VISIBLE);
        } else {
            btn_job.setVisibility(View.GONE);
        }
        MoveToAdditionalNextFragment();
    }

    public void jobAdderDialog() {
        // Skip and submit both continue the wizard. A failure flagged as an error reopens the
        // dialog, and any other failure continues.
        JobAdderDialog jobAdderDialog = new JobAdderDialog(myContext,business.csId);
        jobAdderDialog.setOnChangeListener(new JobAdderDialog.OnChangeListener() {
            @Override
            public void onSkip() {
                changeFragmentRecruitmentAgency();
            }

            @Override
            public void onSubmit() {
                changeFragmentRecruitmentAgency();
            }

            @Override
            public void onFailed(boolean isError) {
                if(isError){
                    jobAdderDialog();
                }else{
                    changeFragmentRecruitmentAgency();
                }
            }
        });
        jobAdderDialog.show();
    }

    /**
     * Does nothing when called, leaving the current page and `business` unchanged.
     */
    @Override
    public void onFail(boolean result) {

    }
}
