/*
 * Runs a five-page wizard that creates a new RV auto listing or edits an existing one, with a
 * pager of fragments for basic details, pricing, contact details, pictures and a final created
 * page. The single RVAutoInformation held here is shared state: each fragment is seeded from it
 * and hands back a replacement through its callbacks. changePage moves the pager, highlights the
 * matching tab and pushes the current data into the shown fragment. For a saved, non-draft
 * listing, moving forward first saves the current section and only moves after the save succeeds.
 * New listings and drafts move freely, while a timer autosaves the draft every eight seconds.
 * Before any of this, the lookup lists are fetched one after another, each response starting the
 * next request.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.rv_auto.AddEditRVAutoInfo;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.workapp_v2.listing.rv_auto.view_rv_auto.ViewRVAutoActivity;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the listing wizard and receives button clicks, geo-location results and user-profile data.
 * init must run before the other setup calls in onCreate, because it assigns myContext, which they
 * all use.
 */
public class AddRVAutoActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener {
    private BottomNavigationBar bottomNavigationBar;
    DrawerLayout drawer;
    private View menu_navigation;
    /**
     * Assigned at the start of init. Every UI helper, fragment and API object in this activity
     * gets it as its context.
     */
    private AddRVAutoActivity myContext;
    private ImageView btn_back;
    private ViewPager viewPager;
    private ImageView btnDetail;
    private ImageView btnPricing;
    private ImageView btnContactDetail;
    private ImageView btnPhoto;
    private ImageView btnTick;
    private TextView textTitle;
    private xRefTable xRefTableObject;
    /**
     * Set once the first draft response has been handled, so the bottom bar is told about the
     * draft only once per activity.
     */
    private boolean isDraftAlertDialogUpdate = false;
    /**
     * These five fragment references are filled in only when the pager adapter builds each page
     * through the load methods. changePage, getUpdateData and the draft code reach fragments only
     * through these fields.
     */
    private RVAutoBasicInfoFragment autoBasicInfoFragment = null;
    private RVAutoPriceFragment autoPriceFragment = null;
    private RVAutoContactDetailFragment autoContactDetailFragment = null;
    private RVAutoPicturesFragment autoPicturesFragment = null;
    private RVAutoCreatedFragment autoCreatedFragment = null;
    private RVAutoInformation rvAutoInformation;
    /**
     * The section the next save will update. changePage sets it to match the page being shown, and
     * saveEditedData and getUpdateData read it.
     */
    private RVAutoInformation.AutoOptions autoOption = RVAutoInformation.AutoOptions.eBasic;
    /**
     * Listing id from the launching intent. An empty id means a brand-new listing. Callers treat
     * the listing as saved only when the id is non-empty and isDraft is false.
     */
    private String csAutoId = "";
    private boolean isDraft = false;
    /**
     * The last listing name accepted, either from a loaded draft or from a checkListingName
     * callback with a true status. saveDraft starts a name check only when the current name
     * differs from it, ignoring case.
     */
    private String verifiedName = "";
    private Timer timer;
    private ArrayList<TeamMember> teamMembers = new ArrayList<>();
    ImageVideoPicker imageVideoPicker = null;
    /**
     * The values are the pager positions 0 to 4 and must stay in step with the adapter's getItem
     * switch and getCount.
     */
    public enum AutoFragment{
        eBasic(0),ePriceContact(1), eContactDetail(2), ePicture(3), eCreated(4);
        private final int value;
        AutoFragment(int value){
            this.value = value;
        }
        public int getValue() {
            return value;
        }

        /**
         * Any value outside 0 to 4 falls back to eBasic. For example, stepping back from page 0
         * gives -1, which maps to eBasic.
         */
        public static AutoFragment fromInteger(int x) {
            switch(x) {
                case 0:
                    return eBasic;
                case 1:
                    return ePriceContact;
                case 2:
                    return eContactDetail;
                case 3:
                    return ePicture;
                case 4:
                    return eCreated;
                default:
                    break;
            }
            return eBasic;
        }
    }
    /**
     * The page the next changePage call scrolls to. Most navigation sets this field and then calls
     * changePage.
     */
    AutoFragment eAutoFragment = AutoFragment.eBasic;
    /**
     * Builds each wizard page through the activity's load methods, which also store the fragment
     * in its field and attach its listener. FragmentPagerAdapter calls getItem only when no
     * fragment for that position already exists in the FragmentManager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return loadBasicInfoFragment();
                case 1:
                    return loadAutoPriceFragment();
                case 2:
                    return loadAutoContactDetailFragment();
                case 3:
                    return loadAutoPictureFragment();
                case 4:
                    return loadAutoCreatedFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Must equal the number of AutoFragment constants. Position 4 is the created page.
            return 5;
        }
    }

    //----------------------------------------------------------------------------------------
    //#region Override/Initialize
    //======================

    @Override
    protected void onResume() {
        super.onResume();
        // The bar comes from the application rather than this activity, so it is rebound to this
        // activity's view and listener every time the activity resumes.
        navigationBarInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("DevTrace", "onPause: " );

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rv_auto);
        Logger.writeErrorLog(this,getClass().getSimpleName()+": class started");
        // The same "csRvAutoId" key is used when this activity opens ViewRVAutoActivity for the
        // saved listing.
        csAutoId =getIntent().getExtras().getString("csRvAutoId");
        getIntent().getExtras().getString("csAutoName");
        isDraft = getIntent().getExtras().getBoolean(AppConstants.isDraft);
        // On recreation, fragments restored by the system are removed so the adapter creates new
        // ones through the load methods. Without this, the fragment fields would never be set and
        // no listeners would be attached. Each removal uses commitNow so the next findFragmentById
        // sees the container without the fragment just removed. An asynchronous commit would keep
        // returning the same fragment.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.viewPager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        init();
        MenuNavigationInit();
        TakePhotoPermission();
        // A missing listing id marks the wizard as a draft, so a new listing is autosaved as soon
        // as its name is filled in.
        if (csAutoId.length() <= 0)
            isDraft = true;
        if(isDraft) {
            callDraftApiAfterTime();
        }
    }

    public void navigationBarInit() {
        View navigationV = (View) findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigationV);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {

            @Override
            public void onMenuClick() {
                // The menu button is the only way to open the drawer, because MenuNavigationInit
                // locks it against swiping.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomOption) {

            }
        });
    }

    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = (View) findViewById(R.id.menu_navigation_panel);
        // LOCK_MODE_LOCKED_CLOSED blocks swipe gestures, but openDrawer and closeDrawer still work
        // when called from code.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel navigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        navigationPanel.navigationPanelInit();
        navigationPanel.setEventName("MY_HOME");
        navigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {

            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    //#endregion


    //----------------------------------------------------------------------------------------
    //#region Initiation
    //=====================
    public void init() {
        // Must come first, because the picker and every call below use myContext.
        myContext = this;
        imageVideoPicker = new ImageVideoPicker(myContext);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // The pager does not save its own position, so after recreation it starts again at page 0.
        viewPager.setSaveEnabled(false);
        btnDetail = (ImageView) findViewById(R.id.btnDetail);
        btnPricing = (ImageView) findViewById(R.id.btnPricing);
        btnContactDetail = (ImageView) findViewById(R.id.btnContactDetail);
        btnPhoto = (ImageView) findViewById(R.id.btnPhoto);
        btnTick = (ImageView) findViewById(R.id.btnTick);
        textTitle = (TextView) findViewById(R.id.textTitle);

        btn_back.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnPricing.setOnClickListener(this);
        btnContactDetail.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnTick.setOnClickListener(this);
        rvAutoInformation = new RVAutoInformation();

        // Prefills the listing's address and contact from the signed-in user's profile. The email
        // comes from the profile's user name.
        if(AppConstants.appContact.addressInfo != null) {
            rvAutoInformation.addressInfo = AppConstants.appContact.addressInfo;
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
            contactInfo.csEmailAddress = AppConstants.appContact.csUserName;
            contactInfo.csDialCode = AppConstants.appContact.contactInfo.csDialCode;
            rvAutoInformation.contactInfo = contactInfo;
        }

        // An empty country id leaves currencyCountry at whatever RVAutoInformation starts with.
        if(AppConstants.appContact.contactInfo.csCountryId.length()>0)
            rvAutoInformation.currencyCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        xRefTableObject = new xRefTable(myContext);
        // Each lookup response stores its list and starts the next one. The order is country,
        // payment interval, auto type, sale price type, then profile visibility. When sale price
        // types arrive, the basic page also reloads its auto type choices, if that page has been
        // built.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonObject) {
                if (jsonObject.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext, jsonObject);
                    populatePaymentIntervalList();
                }else if (jsonObject.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                    xRefTable.updatePaymentIntervalTypeList(myContext, jsonObject);
                    populateAutoTypeList();
                }else if (jsonObject.has(xRefTable.TYPE_AUTO_TYPE)) {
                    xRefTable.updateAutoTypeList(myContext, jsonObject);
                    populateAutoSalePriceTypeList();
                }else if (jsonObject.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext, jsonObject);
                    if (autoBasicInfoFragment != null)
                        autoBasicInfoFragment.populateAutoType();
                    populateVisibilityList();
                }else if (jsonObject.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    xRefTable.updateProfileVisibility(myContext, jsonObject);

                }

            }
        });
        // Existing listing: the tick (save and finish) button appears only for a published
        // listing, and the stored data is fetched before the pages are filled.
        if (csAutoId != null && csAutoId.length() > 0) {
            if (isDraft) {
                btnTick.setVisibility(View.GONE);
            } else {
                btnTick.setVisibility(View.VISIBLE);
            }
            rvAutoInformation.csId = csAutoId;
            AddEditRVAutoInfo ai = new AddEditRVAutoInfo(myContext, rvAutoInformation);
            ai.setListener(new AddEditRVAutoInfo.AddEditAutoInfoListener() {
                @Override
                public void onError(String error) {
                    // A listing that cannot be loaded closes the wizard instead of leaving empty
                    // pages.
                    Toast.makeText(myContext, error, Toast.LENGTH_LONG).show();
                    finish();
                }

                @Override
                public void onUpdate(RVAutoInformation rvAutoInfo) {
                    rvAutoInformation = rvAutoInfo;
                    textTitle.setText(rvAutoInformation.csName);
                    // The loaded data is shown on the first page directly, without saving it
                    // back first.
                    eAutoFragment = AutoFragment.eBasic;
                    changePage();
                    // A loaded draft's name counts as already verified, so autosave does not check
                    // it again until the user changes it.
                    if (isDraft)
                        verifiedName = rvAutoInformation.csName;
                }
            });
            ai.getListingInfo();
        }
        else {
            // A new listing starts with the profile address and shows its street address. The
            // assignment shares the profile's AddressInfo object, so the flag is set on that same
            // object.
            rvAutoInformation.addressInfo = AppConstants.appContact.addressInfo;
            if (rvAutoInformation.addressInfo != null) {
                rvAutoInformation.addressInfo.isShowStreetAddress = true;
            }
        }

        // Starts the lookup chain. Cached lists are skipped, and the chain ends after the profile
        // visibility step.
        populateCountryList();
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region XREF data populate
    //=========================
    public void populateCountryList() {
        // Each populate method either requests its list, letting the xRef listener continue the
        // chain, or calls the next step directly when the list is already up to date.
        if (!xRefTable.isCountryListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        } else {
            populatePaymentIntervalList();
        }
    }

    public void populatePaymentIntervalList() {
        if (!xRefTable.isPaymentIntervalUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
        } else {
            populateAutoTypeList();
        }
    }
    public void populateAutoTypeList() {
        if (!xRefTable.isAutoTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_TYPE);
        } else {
            populateAutoSalePriceTypeList();
        }
    }
    public void populateAutoSalePriceTypeList() {
        if (!xRefTable.isAutoSalePriceTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
        } else {
            populateVisibilityList();
        }
    }

    public void populateVisibilityList() {
        // Last link in the chain; nothing follows it.
        if (!xRefTable.isProfileVisibilityUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        }
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Get updated listener from fragment
    //=========================================
    public void updateBasicInfo() {
        viewPager.getCurrentItem();
        AutoFragment.eBasic.getValue();
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Button click action
    //===========================
    @Override
    public void onClick(View v) {
        CommonMethods.hideSoftKeyboard(myContext);
        // Tab buttons behave differently by listing state. A saved, non-draft listing can jump to
        // any section. A new or draft listing can only go back to a section before the current
        // page. For example, on the pictures page (3), tapping pricing (1) moves there because 3 >
        // 1, but on the basic page (0) the same tap does nothing.
        switch (v.getId()) {
            case R.id.btnContactDetail:
                if (csAutoId != null && csAutoId.length() > 0 && !isDraft) {
                    eAutoFragment = AutoFragment.eContactDetail;
                    changePage();
                } else if (viewPager.getCurrentItem() > AutoFragment.eContactDetail.getValue()) {
                    eAutoFragment = AutoFragment.eContactDetail;
                    changePage();
                }
                break;
            case R.id.btnDetail:
                if (csAutoId != null && csAutoId.length() > 0 && !isDraft) {
                    eAutoFragment = AutoFragment.eBasic;
                    changePage();
                } else if (viewPager.getCurrentItem() > AutoFragment.eBasic.getValue()) {
                    eAutoFragment = AutoFragment.eBasic;
                    changePage();
                }
                break;
            case R.id.btnPhoto:
                if (csAutoId != null && csAutoId.length() > 0 && !isDraft) {
                    eAutoFragment = AutoFragment.ePicture;
                    changePage();
                } else if (viewPager.getCurrentItem() > AutoFragment.ePicture.getValue()) {
                    eAutoFragment = AutoFragment.ePicture;
                    changePage();
                }
                break;
            case R.id.btnPricing:
                if (csAutoId != null && csAutoId.length() > 0 && !isDraft) {
                    eAutoFragment = AutoFragment.ePriceContact;
                    changePage();
                } else if (viewPager.getCurrentItem() > AutoFragment.ePriceContact.getValue()) {
                    eAutoFragment = AutoFragment.ePriceContact;
                    changePage();
                }
                break;
            case R.id.btnTick:
                // Asks the current section's fragment to hand over its form data, then saves the
                // section. With isExit true, success moves to the created page, or finishes if
                // already there.
                getUpdateData();
                saveEditedData(true, eAutoFragment);
                break;

            case R.id.btn_back:
                // On the first page, back closes the wizard. Otherwise it goes to the previous
                // pager position, so from the created page (4) it returns to pictures (3).
                if (eAutoFragment == AutoFragment.eBasic) {
                    finish();
                    return;
                }
                eAutoFragment = AutoFragment.fromInteger((viewPager.getCurrentItem() - 1));
                changePage();
                break;
        }
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Get My Location
    //=========================
    @Override
    public void onGetGeoLocation(JSONObject geoJsondata) {
        try {
            if (geoJsondata.has("location")) {
                // Any missing key makes getString throw. The JSONException is then shown in a
                // message box and the address is left unchanged.
                JSONObject jsonGeolocation = geoJsondata.getJSONObject("location");
                String csCountry = jsonGeolocation.getString("countryname");
                String csState = jsonGeolocation.getString("statename");
                String csCity = jsonGeolocation.getString("city");
                String csLocationName = jsonGeolocation.getString("formatted_address");
                // The area text is "city, country". The coordinates come from AppConstants rather
                // than from this response.
                String csArea = csCity + ", " + csCountry;
                String csLatitude = String.valueOf(AppConstants.latitude);
                String csLongitude =String.valueOf(AppConstants.longitude);

                AddressInfo addressInfo = new AddressInfo(csLatitude, csLongitude, "", csArea, true);
                rvAutoInformation.addressInfo = addressInfo;

            } else if (geoJsondata.has("Error")) {
                String csErrocode = geoJsondata.getString("code");
                String csMessage = geoJsondata.getString("Error");
                CommonMethods.showMessageBox("", csMessage, myContext);
            }

        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String errorMessage) {
        // An empty failure message is ignored and shows nothing.
        if (errorMessage.length() > 0) {
            CommonMethods.showMessageBox("", errorMessage, myContext);
        }
    }

    @Override
    public void onGetMyData(JSONObject jsonObject) {
        try {
            String csCountryId = "";
            String csPhoneNumber = "";
            String csAddress = "";
            String csFullAddress = "";

            // A missing CountryId is tolerated, but any other missing key throws. The exception is
            // caught and only printed.
            if (jsonObject.has("CountryId")) {
                csCountryId = jsonObject.getString("CountryId");
            }
            csPhoneNumber = jsonObject.getString("UserPhoneNo");
            csAddress = jsonObject.getString("UserStreetAddress");
            csFullAddress = jsonObject.getString("UserAddress");
            String lat = jsonObject.getString("Userlatitude");
            String lng = jsonObject.getString("Userlongitude");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region onBackPressed
    //=====================
    @Override
    public void onBackPressed() {

        // Only pages 1 to 3 step back. On the first page and on the created page, the system back
        // action runs instead, which differs from btn_back on the created page.
        if (viewPager.getCurrentItem() > 0 && viewPager.getCurrentItem() < AutoFragment.eCreated.getValue()) {
            eAutoFragment = AutoFragment.fromInteger((viewPager.getCurrentItem() - 1));
            changePage();
        } else
            super.onBackPressed();
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Load Basic Info Fragment
    //===============================
    public Fragment loadBasicInfoFragment() {
        // A new fragment is created each time the adapter asks, and the field is replaced with it.
        // The fragment is seeded with the current data and receives the intent extras as its
        // arguments.
        autoBasicInfoFragment = new RVAutoBasicInfoFragment();
        autoBasicInfoFragment.setInitValues(rvAutoInformation);
        autoBasicInfoFragment.setListener(new RVAutoBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            // Continue stores the fragment's data and goes to pricing through moveNext, which
            // saves first for a published listing.
            @Override
            public void continueButtonPressed(RVAutoInformation rvAutoInfo) {
                rvAutoInformation = rvAutoInfo;
                CommonMethods.hideSoftKeyboard(myContext);
                eAutoFragment = AutoFragment.ePriceContact;
                moveNext(AutoFragment.ePriceContact);
            }

            @Override
            public void onUpdate(RVAutoInformation rvAutoInfo) {

                // Keeps the activity's copy in step with edits, so a later save or draft sends the
                // latest data.
                rvAutoInformation = rvAutoInfo;
            }
        });
        autoBasicInfoFragment.setArguments(getIntent().getExtras());
        return autoBasicInfoFragment;

    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Load Price Fragment
    //===============================
    public Fragment loadAutoPriceFragment() {
        autoPriceFragment = new RVAutoPriceFragment();
        autoPriceFragment.setInitValues(rvAutoInformation);
        autoPriceFragment.setListener(new RVAutoPriceFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void continueButtonPressed(RVAutoInformation rvAutoInfo) {
                rvAutoInformation = rvAutoInfo;
                CommonMethods.hideSoftKeyboard(myContext);
                // Continue from pricing leads to the contact details page.
                moveNext(AutoFragment.eContactDetail);
            }

            @Override
            public void onUpdate(RVAutoInformation rvAutoInfo) {

                rvAutoInformation = rvAutoInfo;
            }
        });
        autoPriceFragment.setArguments(getIntent().getExtras());
        return autoPriceFragment;

    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Load Contact Detail Fragment
    //===================================
    public Fragment loadAutoContactDetailFragment() {
        autoContactDetailFragment = new RVAutoContactDetailFragment();
        autoContactDetailFragment.setInitValues(rvAutoInformation);
        autoContactDetailFragment.setListener(new RVAutoContactDetailFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void onContinueButtonPressed(RVAutoInformation rvAutoInfo) {
                rvAutoInformation = rvAutoInfo;
                CommonMethods.hideSoftKeyboard(myContext);
                // Continue from contact details leads to the pictures page.
                moveNext(AutoFragment.ePicture);
            }

            @Override
            public void onUpdate(RVAutoInformation rvAutoInfo) {
                rvAutoInformation = rvAutoInfo;
            }
        });
        autoContactDetailFragment.setArguments(getIntent().getExtras());
        return autoContactDetailFragment;
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Load Picture Detail Fragment
    //===================================
    public Fragment loadAutoPictureFragment() {
        autoPicturesFragment = new RVAutoPicturesFragment();
        // The picker created in init is shared with the pictures page.
        autoPicturesFragment.setInitValues(rvAutoInformation, imageVideoPicker);
        autoPicturesFragment.setListener(new RVAutoPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(RVAutoInformation rvAutoInfo) {
                rvAutoInformation = rvAutoInfo;
                // Any listing with an id, draft or not, is saved here with isExit true, and
                // success moves to the created page. A listing without an id goes straight to the
                // created page without saving.
                if (csAutoId != null && csAutoId.length() > 0)
                    saveEditedData(true, eAutoFragment);
                else
                    moveNext(AutoFragment.eCreated);

            }

            @Override
            public void onUpdate(RVAutoInformation rvAutoInfo) {
                rvAutoInformation = rvAutoInfo;
            }

            // Stops autosaving and clears the id and draft flag, so the next continue on this page
            // takes the path for listings without an id.
            @Override
            public void onTimerCancel() {
                csAutoId ="";
                isDraft = false;
                timer.cancel();
            }
        });
        autoPicturesFragment.setArguments(getIntent().getExtras());
        return autoPicturesFragment;
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Load Create Auto Fragment
    //===============================
    public Fragment loadAutoCreatedFragment() {
        autoCreatedFragment = new RVAutoCreatedFragment();
        autoCreatedFragment.setInitValues(rvAutoInformation);
        autoCreatedFragment.setListener(new RVAutoCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void continueButtonPressed(RVAutoInformation rvAutoInfo) {
                rvAutoInformation = rvAutoInfo;
                // Opens the view screen for the saved listing's id and closes the wizard so back
                // does not return here.
                Intent intent = new Intent(myContext, ViewRVAutoActivity.class);
                intent.putExtra("csRvAutoId", rvAutoInformation.csId);
                myContext.startActivity(intent);
                finish();
            }
        });
        autoCreatedFragment.setArguments(getIntent().getExtras());
        return autoCreatedFragment;
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Page Change Depend on selected fragment
    //==============================================
    public void changePage() {

        // Scrolls with animation, resets all four tab icons to off, then lights the one for the
        // target page. It also pushes the current data into that page and records which section
        // the next save will cover.
        viewPager.setCurrentItem(eAutoFragment.getValue(), true);
        btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btnPricing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_off, myContext));
        btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));

        if (eAutoFragment == AutoFragment.eBasic) {
            if (rvAutoInformation != null)
                autoBasicInfoFragment.updateScreenData(rvAutoInformation);
            autoOption = RVAutoInformation.AutoOptions.eBasic;
            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        } else if (eAutoFragment == AutoFragment.ePriceContact) {
            if (rvAutoInformation != null) {
                autoPriceFragment.updateScreenData(rvAutoInformation);
            }
            autoOption = RVAutoInformation.AutoOptions.ePricingLocation;
            btnPricing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
        } else if (eAutoFragment == AutoFragment.eContactDetail) {
            if (rvAutoInformation != null) {
                // If the listing's business option differs from the currently selected listing
                // option, that business's team members are fetched first. The contact page is then
                // refreshed from the callback instead of straight away.
                if (!rvAutoInformation.rvAutoBusiness.csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID))
                    getTeamMembers(rvAutoInformation.rvAutoBusiness.csOptionID);
                else
                    autoContactDetailFragment.updateScreenData(rvAutoInformation, teamMembers);
            }
            autoOption = RVAutoInformation.AutoOptions.eContact;
            btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
        } else if (eAutoFragment == AutoFragment.ePicture) {
            if (rvAutoInformation != null) {
                autoPicturesFragment.updateScreenData(rvAutoInformation);
            }
            autoOption = RVAutoInformation.AutoOptions.ePhotos;
            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        } else if (eAutoFragment == AutoFragment.eCreated) {
            // The created page lights all four tabs, and autoOption keeps the section set by the
            // previous page.
            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            btnPricing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
            btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
            autoCreatedFragment.updateScreenData(rvAutoInformation);
        }
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Take/Pick Photo and video Permission
    //============================================
    public void TakePhotoPermission() {
        // Permission checks run as a chain: camera, then media, then storage only below Android
        // 13, then the popup. Each request resumes the chain in onRequestPermissionsResult.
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
            if (CommonMethods.isBuildBelowAndroid13())
                TakeStoragePermission();
            else
                showPermissionPopup();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not inspected, so the chain continues whether the request was granted or
        // not. Code 541 continues with the media check, 546 with the storage check or the popup,
        // and 542 with the popup.
        switch (requestCode) {
            case 541:
                PickPhotoPermission();
                break;
            case 546:
                if (CommonMethods.isBuildBelowAndroid13())
                    TakeStoragePermission();
                else
                    showPermissionPopup();
                break;
            case 542:
                showPermissionPopup();
                break;
        }

    }

    public void showPermissionPopup() {
        // The names passed are CAMERA and MEDIA, plus STORAGE only below Android 13, matching the
        // checks made in the chain.
        ArrayList<String> permList = new ArrayList<String>();
        permList.add("CAMERA");
        permList.add("MEDIA");
        if (CommonMethods.isBuildBelowAndroid13())
            permList.add("STORAGE");
        PermissionUtils.showDeniedMessage(permList, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String message) {

            }
        });
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Auto update while move to next fragment
    //============================================
    void moveNext(AutoFragment fragment) {
        // For a published listing, the current section is saved first and the page changes only in
        // the save's success callback. New and draft listings move at once.
        if (csAutoId != null && csAutoId.length() > 0 && !isDraft)
            saveEditedData(false, fragment);
        else {
            eAutoFragment = fragment;
            changePage();
        }
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Save Edited Data
    //=========================
    void saveEditedData(boolean isExit, AutoFragment tempFragment) {
        // autoOption, set by the last changePage, picks which section updateAuto sends. A failed
        // save does nothing, so the page stays where it was.
        AddEditRVAutoInfo ai = new AddEditRVAutoInfo(myContext, rvAutoInformation);
        ai.setAutoUpdateListener(new AddEditRVAutoInfo.UpdateListener() {
            @Override
            public void onFailure(String message) {

            }

            @Override
            public void onSuccess(String message, RVAutoInformation rvAutoInfo) {
                rvAutoInformation = rvAutoInfo;
                // With isExit, a save made on the created page closes the wizard, and a save made
                // on any other page jumps to the created page. Without isExit, success moves to
                // tempFragment.
                if (isExit) {
                    if (eAutoFragment == AutoFragment.eCreated)
                        finish();
                    else {
                        eAutoFragment = AutoFragment.eCreated;
                        changePage();
                    }
                } else {
                    eAutoFragment = tempFragment;
                    changePage();
                }
            }
        });
        ai.updateAuto(autoOption);
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Get Information from fragment screen before changing fragment
    //===================================================================
    void getUpdateData() {
        // Dispatches on autoOption, so it reaches the fragment of the page last shown through
        // changePage.
        if (autoOption == RVAutoInformation.AutoOptions.eBasic) {
            autoBasicInfoFragment.moveToNextScreen(false);
        } else if (autoOption == RVAutoInformation.AutoOptions.ePricingLocation) {
            autoPriceFragment.moveToNextScreen(false);
        } else if (autoOption == RVAutoInformation.AutoOptions.ePhotos) {
            autoPicturesFragment.moveToNextScreen(false);
        } else if (autoOption == RVAutoInformation.AutoOptions.eContact) {
            autoContactDetailFragment.moveToNextScreen(false);
        }
    }
    //#endregion

    //----------------------------------------------------------------------------------------
    //#region Get Team Member List
    //===========================
    void getTeamMembers(String optionId) {
        // The fetched list goes straight to the contact page, and the teamMembers field is not
        // changed.
        MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
        myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> list) {
                autoContactDetailFragment.updateScreenData(rvAutoInformation, list);
            }
        });
        myTeamMemberList.getTeamMemberList(optionId, CommonEnum.SourceItemType.eBusiness, false);
    }

    //#endregion

    //----------------------------------------------------------------------------------------
    //#region callDraftApiAfterTime
    //======================

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("DevTrace", "onDestroy: " );

        // The timer exists only in draft mode. Cancelling it stops further draft saves from being
        // posted after the activity is gone.
        if(timer!=null)
            timer.cancel();
    }

    private void callDraftApiAfterTime(){
        // The first run comes after 1 second, then every 8 seconds (1 s, 9 s, 17 s, and so on), on
        // the Timer's background thread.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.e("DevTrace", "BroadCast Sent");

                // saveDraft reads fragments and updates UI state, so it is posted to the main
                // thread. isDraft is read again at run time because onTimerCancel can clear it
                // between runs.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDraft)
                            saveDraft();
                    }
                });
            }
        }; timer.schedule(timerTask,1000,8000);
    }

    private void saveDraft() {
        // A draft is sent only once the basic page returns data with a non-empty name.
        if(!checkMandatoryFields())
            return;

        // The name check runs in the background and does not hold up this save. Its callback only
        // updates verifiedName.
        if(!verifiedName.equalsIgnoreCase(rvAutoInformation.csName)){
            checkListingName();
        }

        // checkMandatoryFields has already loaded the basic page's data. The shown page's own data
        // then replaces it, so on the created page the draft carries the basic page's data.
        if (eAutoFragment == AutoFragment.eBasic)
            rvAutoInformation = autoBasicInfoFragment.getAutoInfoForBasic();
        if (eAutoFragment == AutoFragment.ePriceContact)
            rvAutoInformation = autoPriceFragment.getAutoInfoForPrice();
        if (eAutoFragment == AutoFragment.eContactDetail)
            rvAutoInformation = autoContactDetailFragment.getAutoInfoForContact();
        if (eAutoFragment == AutoFragment.ePicture)
            rvAutoInformation = autoPicturesFragment.getAutoInfoForPictures();

        Log.e("DevTrace", "getAUtoInformation: " + rvAutoInformation );
        callDraftApi(rvAutoInformation);
    }

    /**
     * Error responses are ignored, so the next timer tick simply tries again.
     */
    private void callDraftApi(RVAutoInformation autoInformation) {
        AddEditRVAutoInfo obj = new AddEditRVAutoInfo(myContext,autoInformation);
        obj.setListener(new AddEditRVAutoInfo.AddEditAutoInfoListener() {
            @Override
            public void onError(String error) {

            }

            @Override
            public void onUpdate(RVAutoInformation rvAutoInfo) {
                // The response's data, including the id given to a new draft, replaces the local
                // copy. The bottom bar gets the draft alert with that id only on the first
                // response.
                rvAutoInformation = rvAutoInfo;
                if (!isDraftAlertDialogUpdate) {
                    bottomNavigationBar.setShowDraftAlert(true,rvAutoInformation.csId);
                    isDraftAlertDialogUpdate = true;
                }
            }
        });
        obj.callForApiDraft();
    }

    private boolean checkMandatoryFields(){
        // This check also overwrites rvAutoInformation with the basic page's current data before
        // testing it, and saveDraft relies on that.
        rvAutoInformation = autoBasicInfoFragment.getAutoInfoForBasic();
        if(rvAutoInformation ==null)
            return false;
        return rvAutoInformation.csName.length() > 0 ;
    }

    private void checkListingName() {
        ListingOptions listingOptions = new ListingOptions();
        listingOptions.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
            @Override
            public void isNameExists(boolean status) {
                if (status){
                    verifiedName = rvAutoInformation.csName;
                }
            }
        });
        // The name is checked against the auto listing option's id.
        listingOptions.checkListingName(rvAutoInformation.csName, ListingOptions.getAutoOption(myContext).csOptionID);
    }
    //#endregion

    @Override
    public void onFail(boolean status) {

    }
}
