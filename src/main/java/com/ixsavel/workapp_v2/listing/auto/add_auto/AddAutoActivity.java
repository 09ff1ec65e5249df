/*
 * Runs a five-page wizard for creating or editing an auto listing: basic details, price, contact,
 * pictures and a final created page. The pages live in a ViewPager, and every page callback
 * replaces the one shared AutoInformation that the activity passes to whichever page it shows
 * next. Moving between pages goes through eAutoFragment and changePage. changePage also sets
 * autoOption, which picks the section that saveEditedData sends. For a saved, non-draft listing,
 * each step is saved before the page changes. A new or draft listing changes pages locally while a
 * repeating timer saves drafts. Reference lists are fetched as a chain: countries, payment
 * intervals, auto types, sale price types, then visibility.
 */
package com.ixsavel.workapp_v2.listing.auto.add_auto;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.ixsavel.workapp_v2.listing.auto.AddEditAutoInfo;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.auto.view_auto.ViewAutoActivity;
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
 * Listens for clicks on its own header and tab buttons, geolocation results and user-profile
 * results.
 */
public class AddAutoActivity extends GoogleLoginBaseActivity implements View.OnClickListener,
        MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener{

    private BottomNavigationBar bottomNavigationBar;
    /**
     * Repeating draft-save timer. It is created only by callDraftApiAfterTime and cancelled by the
     * pictures page's onTimerCancel or by onDestroy.
     */
    private Timer timer;
    /**
     * Set after the first successful draft save, so the bottom bar's draft alert is enabled only
     * once per activity instance.
     */
    private boolean isDraftAlertDialogUpdate=false;

    private ImageView btn_back;
    private View menu_navigation;
    private ViewPager viewPager;
    /**
     * Assigned at the start of init. onCreate runs init before MenuNavigationInit and the
     * permission calls, because those read this field.
     */
    private AddAutoActivity myContext;
    private ImageView btnDetail, btnPricing, btnContactDetail, btnPhoto, btnTick;
    private TextView textTitle;

    private xRefTable xRefTableObject;
    DrawerLayout drawer;

    /**
     * Each page fragment reference is null until the pager's getItem creates that page.
     * changePage, getUpdateData and the draft code dereference these directly, so the matching
     * page must exist before those run.
     */
    private AutoBasicInfoFragment autoBasicInfoFragment = null;
    private AutoPriceFragment autoPriceFragment = null;
    private AutoContactDetailFragment autoContactDetailFragment = null;
    private AutoPicturesFragment autoPicturesFragment = null;
    private AutoCreatedFragment autoCreatedFragment = null;
    /**
     * Working copy of the listing that all pages share; every fragment callback and server
     * response replaces it wholesale.
     */
    private AutoInformation autoInformation;

    /**
     * Section that saveEditedData sends to the server. changePage keeps it in step with the shown
     * page, and getUpdateData uses it to pick a fragment.
     */
    private AutoInformation.AutoOptions autoOption = AutoInformation.AutoOptions.eBasic;
    /**
     * Null or empty means a new listing; otherwise the id of the listing being edited or resumed
     * as a draft.
     */
    private String csAutoId = "";
    private boolean isDraft = false;
    /**
     * Listing name already accepted for drafts; saveDraft checks the name with the server again
     * only when the current name differs from this.
     */
    private String verifiedName ="";


    private ArrayList<TeamMember> teamMembers = new ArrayList<>();

    /**
     * Created once in init and handed to the pictures page, so that page works with the activity's
     * picker.
     */
    ImageVideoPicker imageVideoPicker = null;

    /**
     * Page to show next. changePage reads it, and the back button and the tick button compare
     * against it.
     */
    AutoFragment eAutoFragment=AutoFragment.eBasic;

    /**
     * Rebinds the bottom bar on every resume so its buttons and menu listener act on this activity
     * again after another screen was in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("DEV_TAG", "onPause: ");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_auto);

        Logger.writeErrorLog(this, this.getClass().getSimpleName()+": class started");

        // The launching intent must carry extras; the id, and the draft flag stored under
        // AppConstants.isDraft, decide between new, draft and edit modes.
        Bundle bundle = getIntent().getExtras();
        csAutoId = bundle.getString("csAutoId");
        String csAutoName = bundle.getString("csAutoName");
        isDraft = bundle.getBoolean(AppConstants.isDraft);

        // On recreation the FragmentManager restores old page fragments that lack the listeners
        // set in the load methods. They are removed so the adapter builds fresh ones through
        // getItem. commitNow removes each fragment at once, so the lookup ends once none is left.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.viewPager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // init must run before MenuNavigationInit and TakePhotoPermission, because it assigns
        // myContext, which they pass on.
        init();

        MenuNavigationInit();
        TakePhotoPermission();

        // A listing without an id is always treated as a draft so that autosaving starts. This
        // runs after init, which has already used the original flag to decide the tick button's
        // visibility.
        if (csAutoId == null || csAutoId.length()<=0){
            isDraft=true;
        }

        if (isDraft){
            callDraftApiAfterTime();
        }

    }

    /**
     * The bottom bar's Add button is shown as selected and saving is marked as not required. Its
     * menu button toggles the side drawer, which is the only way to open it here.
     */
    public void navigationBarInit() {
        View view = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, view);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave (false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarOptions) {

            }

            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
        });
    }

    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // LOCK_MODE_LOCKED_CLOSED blocks the swipe gesture but still lets openDrawer from the
        // bottom bar's menu button open the panel.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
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
     * Positions 0 to 4 match the AutoFragment values. FragmentPagerAdapter calls getItem only when
     * no fragment for that position exists yet, and each call creates a new fragment and stores it
     * in the matching field.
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
                default:
                    return null;

            }
        }

        @Override
        public int getCount() {
            // Five pages, one per AutoFragment constant; changing either means changing both.
            return 5;
        }
    }

    public void init() {
        myContext = this;
        imageVideoPicker = new ImageVideoPicker(this);
        btn_back = findViewById(R.id.btn_back);
        // The layout's viewPager must be a CustomViewPager or this cast fails. Saving its state is
        // disabled to match the fragment removal in onCreate.
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setSaveEnabled(false);
        btnDetail = findViewById(R.id.btnDetail);
        btnPricing = findViewById(R.id.btnPricing);
        btnContactDetail = findViewById(R.id.btnContactDetail);
        btnPhoto = findViewById(R.id.btnPhoto);
        btnTick = findViewById(R.id.btnTick);
        textTitle = findViewById(R.id.textTitle);

        btn_back.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnPricing.setOnClickListener(this);
        btnContactDetail.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        btnTick.setOnClickListener(this);

        // Starts from the signed-in user's data. The phone, email and dial code are copied into a
        // new ContactInfo, but addressInfo is the same object held by AppConstants.appContact.
        autoInformation = new AutoInformation();
        if (AppConstants.appContact.addressInfo != null) {
            autoInformation.addressInfo = AppConstants.appContact.addressInfo;
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
            contactInfo.csEmailAddress = AppConstants.appContact.csUserName;
            contactInfo.csDialCode = AppConstants.appContact.contactInfo.csDialCode;
            autoInformation.contactInfo = contactInfo;
        }

        // When the user has a country id, the currency country is taken from that country.
        if (AppConstants.appContact.contactInfo.csCountryId.length() > 0) {
            autoInformation.currencyCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
        }

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        // XRef data Listener
        xRefTableObject = new xRefTable(myContext);
        // Each response stores its list and continues the chain at the next populate method, which
        // skips any list already cached. Example: with countries and payment intervals cached,
        // populateCountryList goes straight to populateAutoTypeList, which fetches auto types;
        // their response then calls populateAutoSalePriceTypeList.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject responseObject) {
                if (responseObject.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext, responseObject);
                    populatePaymentIntervalList();

                } else if (responseObject.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                    xRefTable.updatePaymentIntervalTypeList(myContext, responseObject);

                    populateAutoTypeList();

                }
                else if (responseObject.has(xRefTable.TYPE_AUTO_TYPE)) {
                    xRefTable.updateAutoTypeList(myContext, responseObject);
                    populateAutoSalePriceTypeList();

                } else if (responseObject.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext, responseObject);

                    // Refreshes the basic page's type choices once sale price types arrive from
                    // the network, if that page exists yet.
                    if (autoBasicInfoFragment != null) {
                        autoBasicInfoFragment.populateAutoType();
                    }

                    populateVisibilityList();

                } else if (responseObject.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    xRefTable.updateProfileVisibility(myContext, responseObject);

                }
            }
        });

        // Existing listing: the tick button, which saves and exits, is hidden for drafts. The
        // stored listing is loaded asynchronously and replaces the working copy when it arrives.
        if (csAutoId != null && csAutoId.length() > 0) {
            if (isDraft){
                btnTick.setVisibility(View.GONE);
            }else {
                btnTick.setVisibility(View.VISIBLE);

            }
            this.autoInformation.csId = csAutoId;
            AddEditAutoInfo addEditAutoInfo = new AddEditAutoInfo(myContext, autoInformation);
            addEditAutoInfo.setListener(new AddEditAutoInfo.AddEditAutoInfoListener() {
                @Override
                public void onUpdate(AutoInformation autoInformation) {
                    AddAutoActivity.this.autoInformation = autoInformation;
                    textTitle.setText(AddAutoActivity.this.autoInformation.csName);

                    // The loaded data is shown on the first page directly, without saving it
                    // back first.
                    eAutoFragment = AutoFragment.eBasic;
                    changePage();

                    // For a draft, the loaded name counts as already checked, so the first
                    // autosave does not ask the server about it again.
                    if (isDraft){
                        verifiedName = AddAutoActivity.this.autoInformation.csName;
                    }
                }

                @Override
                public void onError(String error) {

                }
            });

            addEditAutoInfo.getListingInfo();
        } else {
            // New listing: the address defaults to the user's address with the street shown.
            // Because the object is shared, the flag is also set on
            // AppConstants.appContact.addressInfo.
            autoInformation.addressInfo = AppConstants.appContact.addressInfo;
            if (autoInformation.addressInfo != null) {
                autoInformation.addressInfo.isShowStreetAddress = true;
            }
        }
        // Starts the reference-list chain; each step either goes on at once from cache or waits
        // for the listener above.
        populateCountryList();
    }

    /**
     * First step: countries, then payment intervals.
     */
    public void populateCountryList() {
        if (xRefTable.isCountryListUpdated(myContext)) {
            populatePaymentIntervalList();
        } else {
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        }
    }

    /**
     * Second step: payment intervals, then auto types.
     */
    public void populatePaymentIntervalList() {
        if (xRefTable.isPaymentIntervalUpdated(myContext)) {
            populateAutoTypeList();
        } else {
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
        }
    }

    /**
     * Third step: auto types, then sale price types.
     */
    public void populateAutoTypeList() {
        if (xRefTable.isAutoTypeListUpdated(myContext)) {
            populateAutoSalePriceTypeList();
        } else {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_TYPE);
        }
    }

    /**
     * Fourth step: sale price types, then visibility.
     */
    public void populateAutoSalePriceTypeList() {
        if (xRefTable.isAutoSalePriceTypeListUpdated(myContext)) {
            populateVisibilityList();
        } else {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
        }
    }

    /**
     * Last step: only fetches visibility when not cached, and nothing follows it.
     */
    public void populateVisibilityList() {
        if (!xRefTable.isProfileVisibilityUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        }
    }

    public void updateBasicInfo() {
        int sel = viewPager.getCurrentItem();
        int value = AutoFragment.eBasic.getValue();
    }

    /**
     * The keyboard is hidden before any button is handled so it doesn't cover the page being
     * switched to.
     */
    @Override
    public void onClick(View v) {
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.btn_back:
                // On the first page back leaves the activity. Otherwise it goes one page before
                // the pager's current item; for example, item 2 becomes fromInteger(1), the price
                // page.
                if (eAutoFragment== AutoFragment.eBasic){
                    finish();
                    return;
                }
                eAutoFragment= AutoFragment.fromInteger(viewPager.getCurrentItem() - 1);
                changePage();
                break;
            // For a saved, non-draft listing any tab opens its page directly. For new or draft
            // listings a tab works only when that page lies before the current one. For example,
            // from pictures (3), Pricing (1) opens, but from price (1), Photo (3) is ignored, so
            // pages cannot be skipped forward.
            case R.id.btnDetail:
                if (csAutoId != null && csAutoId.length() > 0 && !isDraft) {
                    eAutoFragment = AutoFragment.eBasic;
                    changePage();
                } else if (viewPager.getCurrentItem() > AutoFragment.eBasic.getValue()) {
                    eAutoFragment = AutoFragment.eBasic;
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
            case R.id.btnContactDetail:
                if (csAutoId != null && csAutoId.length() > 0 && !isDraft) {
                    eAutoFragment = AutoFragment.eContactDetail;
                    changePage();
                } else if (viewPager.getCurrentItem() > AutoFragment.eContactDetail.getValue()) {
                    eAutoFragment = AutoFragment.eContactDetail;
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
            case R.id.btnTick:
                // Calls moveToNextScreen(false) on the fragment for the current section, then
                // saves that section with exit set. On success this goes to the created page, or
                // finishes if that page is already shown.
                getUpdateData();
                saveEditedData(true, eAutoFragment);
                break;

            default:
                break;
        }
    }

    /**
     * Builds an address from the current AppConstants coordinates, labelled "city, country". For
     * example, city "Lyon" and countryname "France" give "Lyon, France". The new address replaces
     * the listing's address.
     */
    @Override
    public void onGetGeoLocation(JSONObject object) {
        try {
            if (object.has("location")) {

                JSONObject object1 = object.getJSONObject("location");
                String location = object1.getString("countryname");
                String stateName = object1.getString("statename");
                String cityName = object1.getString("city");
                String cityState = object1.getString("formatted_address");
                location = cityName + ", " + location;

                String latitude = String.valueOf(AppConstants.latitude);
                String longitude = String.valueOf(AppConstants.longitude);

                AddressInfo addressInfo = new AddressInfo(latitude, longitude, "", location, true);
                this.autoInformation.addressInfo = addressInfo;

            } else if (object.has("Error")) {
                // Both getString calls here throw JSONException when their key is absent, and the
                // catch below then shows the exception text in a message box.
                String errorCode = object.getString("code");
                CommonMethods.showMessageBox("", object.getString("Error"), myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String error) {
        // An empty error string shows nothing.
        if (error.length() > 0) {
            CommonMethods.showMessageBox("", error, myContext);
        }
    }

    @Override
    public void onGetMyData(JSONObject response) {
        try {
            String countryId = "";
            // CountryId is optional, but each of the other keys is read with getString, so a
            // missing one throws and is only printed.
            if (response.has("CountryId")) {
                countryId = response.getString("CountryId");
            }
            String phoneNo = response.getString("UserPhoneNo");
            String streetAddress = response.getString("UserStreetAddress");
            String address = response.getString("UserAddress");
            String lat = response.getString("Userlatitude");
            String lng = response.getString("Userlongitude");


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {
        // Back steps one page backwards only from pages 1 to 3. On the first page and on the
        // created page (4) it falls through to the default back handling.
        if (viewPager.getCurrentItem()>0
                && viewPager.getCurrentItem()<AutoFragment.eCreated.getValue()) {
            eAutoFragment = AutoFragment.fromInteger(viewPager.getCurrentItem() - 1);
            changePage();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Each load method follows the same pattern: create the page, hand it the current working
     * copy, and wire its listener. onUpdate replaces the working copy, and continue advances. Here
     * continue changes the page directly instead of through moveNext, so leaving the basic page
     * never triggers a server save.
     */
    public Fragment loadBasicInfoFragment() {
        autoBasicInfoFragment = new AutoBasicInfoFragment();
        autoBasicInfoFragment.setInitValues(autoInformation);
        autoBasicInfoFragment.setListener(new AutoBasicInfoFragment.OnFragmentInteractionListener() {

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;
                CommonMethods.hideSoftKeyboard(myContext);
                eAutoFragment = AutoFragment.ePriceContact;
                changePage();
            }

            @Override
            public void onUpdate(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;
            }
        });

        // Every page receives the same extras the activity was started with.
        autoBasicInfoFragment.setArguments(getIntent().getExtras());
        return autoBasicInfoFragment;
    }

    public Fragment loadAutoPriceFragment() {
        autoPriceFragment = new AutoPriceFragment();
        autoPriceFragment.setInitValues(autoInformation);
        autoPriceFragment.setListener(new AutoPriceFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;
                CommonMethods.hideSoftKeyboard(myContext);
                // Through moveNext: a saved, non-draft listing is saved before the contact page
                // opens.
                moveNext(AutoFragment.eContactDetail);
            }

            @Override
            public void onUpdate(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;
            }
        });
        autoPriceFragment.setArguments(getIntent().getExtras());
        return autoPriceFragment;
    }

    public Fragment loadAutoContactDetailFragment() {
        autoContactDetailFragment = new AutoContactDetailFragment();
        autoContactDetailFragment.setInitValues(autoInformation);
        autoContactDetailFragment.setListener(new AutoContactDetailFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;
                CommonMethods.hideSoftKeyboard(myContext);

                // Through moveNext, as on the price page, but moving to the pictures page.
                moveNext(AutoFragment.ePicture);
            }

            @Override
            public void onUpdate(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;
            }
        });
        autoContactDetailFragment.setArguments(getIntent().getExtras());
        return autoContactDetailFragment;
    }

    public Fragment loadAutoPictureFragment() {
        autoPicturesFragment = new AutoPicturesFragment();

        autoPicturesFragment.setInitValues(autoInformation, imageVideoPicker);
        autoPicturesFragment.setListener(new AutoPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;

                // Any listing with an id, draft or not, is saved here with exit set, which leads
                // to the created page after success. A new listing goes to the created page
                // through moveNext without a save.
                if (csAutoId != null && csAutoId.length() > 0) {
                    saveEditedData(true, eAutoFragment);
                } else {
                    moveNext(AutoFragment.eCreated);
                }
            }

            @Override
            public void onUpdate(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;
            }

            // Clears the id and the draft flag and stops the autosave timer. After this, continue
            // on this page takes the moveNext path, which only changes the page because the id is
            // empty.
            @Override
            public void onTimerCancel() {
                csAutoId="";
                isDraft=false;
                if (timer!=null){
                    timer.cancel();
                }
            }
        });

        autoPicturesFragment.setArguments(getIntent().getExtras());
        return autoPicturesFragment;
    }

    public Fragment loadAutoCreatedFragment() {
        autoCreatedFragment = new AutoCreatedFragment();
        autoCreatedFragment.setInitValues(autoInformation);
        autoCreatedFragment.setListener(new AutoCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            // Opens the listing's view screen with the id from the latest working copy and closes
            // this wizard.
            @Override
            public void continueButtonPressed(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;

                Intent intent = new Intent(myContext, ViewAutoActivity.class);
                intent.putExtra("csAutoId", AddAutoActivity.this.autoInformation.csId);
                myContext.startActivity(intent);
                finish();
            }
        });
        autoCreatedFragment.setArguments(getIntent().getExtras());
        return autoCreatedFragment;
    }

    /**
     * Moves the pager with animation, resets the four tab icons to off, then lights the current
     * tab and pushes the working copy into that page. The created page lights all four tabs and
     * leaves autoOption at its previous value.
     */
    public void changePage() {
            viewPager.setCurrentItem(eAutoFragment.getValue(), true);

        btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btnPricing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_off, myContext));
        btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));

        if (eAutoFragment == AutoFragment.eBasic) {
            if (autoInformation != null) {
                autoBasicInfoFragment.updateScreenData(autoInformation);
            }
            autoOption = AutoInformation.AutoOptions.eBasic;
            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        } else if (eAutoFragment == AutoFragment.ePriceContact) {
            if (autoInformation != null) {
                autoPriceFragment.updateScreenData(autoInformation);
            }
            autoOption = AutoInformation.AutoOptions.ePricingLocation;

            btnPricing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
        } else if (eAutoFragment == AutoFragment.eContactDetail) {
            if (autoInformation != null) {
                // When the listing's business option differs from the one
                // ListingOptions.getSelectOPtion returns, that business's team members are fetched
                // first and the page is filled in getTeamMembers. Otherwise the page gets the list
                // held in teamMembers.
                if (!autoInformation.autoBusiness.csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)) {
                    getTeamMembers(autoInformation.autoBusiness.csOptionID);
                } else {
                    autoContactDetailFragment.updateScreenData(autoInformation, teamMembers);
                }
            }
            autoOption = AutoInformation.AutoOptions.eContact;

            btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
        } else if (eAutoFragment == AutoFragment.ePicture) {
            if (autoInformation != null) {
                autoPicturesFragment.updateScreenData(autoInformation);
            }
            autoOption = AutoInformation.AutoOptions.ePhotos;

            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        } else if (eAutoFragment == AutoFragment.eCreated) {
            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            btnPricing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
            btnContactDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
            autoCreatedFragment.updateScreenData(autoInformation);
        }
    }

    /**
     * Permissions are requested as a chain: camera, then media, and also storage below Android 13.
     * Each result moves on to the next step, and the chain always ends in showPermissionPopup.
     * Example on Android 13 or later, with camera granted but media not: media is requested, and
     * its result shows the popup.
     */
    public void TakePhotoPermission() {
        if (!PermissionUtils.checkCameraPermission(myContext)) {
            PermissionUtils.requestCameraPermission(myContext);
        } else if (CommonMethods.isBuildBelowAndroid13()) {
            TakeStoragePermission();
        } else {
            PickPhotoPermission();

        }
    }

    public void PickPhotoPermission() {
        if (!PermissionUtils.checkMediaPermission(myContext)) {
            PermissionUtils.requestMediaPermission(myContext);
        } else if (CommonMethods.isBuildBelowAndroid13()) {
            TakeStoragePermission();
        } else {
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
        switch (requestCode) {

            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE:
                PickPhotoPermission();
                break;

            case PermissionUtils.PERMISSION_STORAGE_REQUEST_CODE:
                showPermissionPopup();
                break;

            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE:
                if (CommonMethods.isBuildBelowAndroid13()) {
                    TakeStoragePermission();
                } else {
                    showPermissionPopup();
                }
                break;
        }
    }

    /**
     * The names passed are fixed rather than taken from the results: CAMERA and MEDIA always, plus
     * STORAGE below Android 13.
     */
    public void showPermissionPopup() {
        ArrayList<String> denied_list = new ArrayList<>();
        denied_list.add("CAMERA");
        denied_list.add("MEDIA");

        if (CommonMethods.isBuildBelowAndroid13()) {
            denied_list.add("STORAGE");
        }

        PermissionUtils.showDeniedMessage(denied_list, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String error) {

            }
        });
    }

    /**
     * A saved, non-draft listing sends the current section and switches to the target page only
     * after the server reports success. New and draft listings switch immediately.
     */
    void moveNext(AutoFragment tempFragment) {
        if (csAutoId != null && csAutoId.length() > 0&& !isDraft) {
            saveEditedData(false, tempFragment);
        } else {
            eAutoFragment = tempFragment;
            changePage();
        }
    }

    /**
     * Sends only the section named by autoOption. With isExit set, success goes to the created
     * page, or finishes when already there. Without it, success goes to tempFragment. Failure does
     * nothing, so the current page stays.
     */
    void saveEditedData(final boolean isExit, final AutoFragment tempFragment) {
        AddEditAutoInfo AddEditAutoInfo = new AddEditAutoInfo(myContext, autoInformation);
        AddEditAutoInfo.setAutoUpdateListener(new AddEditAutoInfo.UpdateListener() {
            @Override
            public void onSuccess(String message, AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;

                if (isExit){
                    if (eAutoFragment==AutoFragment.eCreated){
                        finish();
                    }
                    else {
                        eAutoFragment = AutoFragment.eCreated;
                        changePage();
                    }
                }else {
                    eAutoFragment = tempFragment;
                    changePage();
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });

        AddEditAutoInfo.updateAuto(autoOption);
    }

    /**
     * Calls moveToNextScreen(false) on the fragment for the current section; it does nothing if
     * the section matches none of the four.
     */
    void getUpdateData() {
        if (autoOption == AutoInformation.AutoOptions.eBasic) {
            autoBasicInfoFragment.moveToNextScreen(false);
        } else if (autoOption == AutoInformation.AutoOptions.ePricingLocation) {
            autoPriceFragment.moveToNextScreen(false);
        } else if (autoOption == AutoInformation.AutoOptions.ePhotos) {
            autoPicturesFragment.moveToNextScreen(false);
        } else if (autoOption == AutoInformation.AutoOptions.eContact) {
            autoContactDetailFragment.moveToNextScreen(false);
        }
    }

    /**
     * Fetches the business's team members and hands the list straight to the contact page using
     * the working copy at that time. The teamMembers field is not changed.
     */
    void getTeamMembers(String csOptionId) {
        MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
        myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> teamMembers) {
                autoContactDetailFragment.updateScreenData(autoInformation, teamMembers);
            }
        });
        myTeamMemberList.getTeamMemberList(csOptionId, CommonEnum.SourceItemType.eBusiness, false);
    }

    @Override
    public void onFail(boolean isError) {

    }

    /**
     * Each value is the pager position of its page.
     */
    public enum AutoFragment {
        eBasic(0), ePriceContact(1), eContactDetail(2), ePicture(3), eCreated(4);
        private final int value;

        AutoFragment(int value) {
            this.value = value;
        }


        public int getValue() {
            return value;
        }

        /**
         * Any number outside 0 to 4 gives eBasic, so a back step computed from position 0 would
         * land on the first page.
         */
        public static AutoFragment fromInteger(int x) {
            switch (x) {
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
            }
            return eBasic;
        }
    }

    /**
     * Cancelling the Timer stops its background thread from posting draft saves after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("DEV_TAG", "onDestroy: ");
        if (timer!=null){
            timer.cancel();
        }
    }

    // Saves the listing as a draft every 8 seconds while it is in draft mode
    private void callDraftApiAfterTime() {
        // TimerTask runs on the Timer's own thread, so each tick is posted to the main looper,
        // because fragments and views must be used on the UI thread. The first tick comes after 1
        // second. isDraft is read at run time, so clearing it stops saves even before the timer is
        // cancelled.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("DEV_TAG", "BroadCast Sent");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (isDraft) {
                            saveDraft();
                        }
                    }
                });
            }
        }, 1000, 8000);
    }

    /**
     * Skips the save while the basic page has no name. The name check runs asynchronously and does
     * not hold up this save. The working copy is then taken from the page being shown; on the
     * created page none is read and the basic page's copy from checkMandatoryFields is sent.
     * Example: on the price page, getAutoInfoForPrice replaces the basic copy just read.
     */
    private void saveDraft() {
        if (!checkMandatoryFields()) return;

        if (!verifiedName.equalsIgnoreCase(autoInformation.csName)) {
            checkListingName();
        }

        if (eAutoFragment == AutoFragment.eBasic) {
            autoInformation = autoBasicInfoFragment.getAutoInfoForBasic();
        }
        if (eAutoFragment == AutoFragment.ePriceContact) {
            autoInformation = autoPriceFragment.getAutoInfoForPrice();
        }
        if (eAutoFragment == AutoFragment.eContactDetail) {
            autoInformation = autoContactDetailFragment.getAutoInfoForContact();
        }
        if (eAutoFragment == AutoFragment.ePicture) {
            autoInformation = autoPicturesFragment.getAutoInfoForPictures();
        }

        Log.e("DEV_TAG", "getAUtoInformation: "+ autoInformation);

        callDraftApi(autoInformation);
    }

    /**
     * The server's reply becomes the new working copy. The first successful draft also turns on
     * the bottom bar's draft alert with the listing id.
     */
    private void callDraftApi(AutoInformation AutoInfo) {

        AddEditAutoInfo addEditAutoInfo = new AddEditAutoInfo(myContext, AutoInfo);

        addEditAutoInfo.setListener(new AddEditAutoInfo.AddEditAutoInfoListener() {
            @Override
            public void onUpdate(AutoInformation autoInformation) {
                AddAutoActivity.this.autoInformation = autoInformation;
                if (!isDraftAlertDialogUpdate) {
                    bottomNavigationBar.setShowDraftAlert(true, AddAutoActivity.this.autoInformation.csId);
                    isDraftAlertDialogUpdate = true;
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        addEditAutoInfo.callForApiDraft();
    }

    /**
     * Also replaces the working copy with the basic page's data, so the basic page must exist.
     * Returns true only when that data is present and its name is not empty.
     */
    private boolean checkMandatoryFields() {
        autoInformation = autoBasicInfoFragment.getAutoInfoForBasic();
        if (autoInformation == null) {
            return false;
        }

        boolean isAllValid = false;
        if (autoInformation.csName.length() > 0) {
            isAllValid = true;
        }
        return isAllValid;
    }

    /**
     * Asks the server about the name under the auto listing option. Only a true result records the
     * name as verified, after which saveDraft stops asking until the name changes.
     */
    private void checkListingName() {
        ListingOptions listingOptions = new ListingOptions();
        listingOptions.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
            @Override
            public void isNameExists(boolean isExists) {
                if (isExists) {
                    verifiedName = autoInformation.csName;
                }
            }
        });
        listingOptions.checkListingName(autoInformation.csName, ListingOptions.getAutoOption(myContext).csOptionID);
    }
}
