/*
 * Shows a three-page search screen (advanced, saved and recent searches) for the WorkAppSearch
 * passed in under "search", and hands the search that a page's listener delivers back to the
 * caller with RESULT_OK before finishing. Startup wires the views, bottom bar and locked drawer,
 * starts a geolocation lookup, and runs a chain of reference-data steps: each populate method
 * either requests its list through xRefTable or, if that list is already stored, moves straight on
 * to the next one. The xRefTable listener stores each response and resumes the chain at the step
 * after it. eFragmentOption records the selected page, and changePage keeps the pager, the tab
 * icons and that page's fragment in step with it. Camera and storage permissions are requested one
 * after the other, and a dialog lists any that end up denied.
 */
package com.ixsavel.workapp_v2.search.search_option;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.search.WorkAppSearch;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchOptionActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {
    ImageView btn_back;

    /**
     * Each constant's value is its page index in the pager, so getValue() can be passed straight
     * to setCurrentItem.
     */
    public enum FragmentOption {
        eAdvance(0),
        eSaveSearch(1),
        eRecentSearch(2);

        private final int value;

        FragmentOption(int value) {
            this.value = value;
        }

        /**
         * Any value outside 0..2 falls back to eAdvance; for example, stepping back from page 0
         * would ask for -1 and get eAdvance.
         */
        public static FragmentOption fromInteger(int value) {
            switch (value) {
                case 0:
                    return eAdvance;
                case 1:
                    return eSaveSearch;
                case 2:
                    return eRecentSearch;
            }
            return eAdvance;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Set in init(), so navigationBarInit and MenuNavigationInit, which pass it on, must run after
     * init.
     */
    SearchOptionActivity myContext;
    xRefTable xRefTableObject;
    ViewPager viewPager;
    ImageView btnOption,
            btnSaveSearch,
            btnRecentSearch;
    /**
     * Each fragment reference is assigned only when the adapter builds that page through its load
     * method, and it stays null until then.
     */
    AdvanceInfoFragment advanceInfoFragment = null;
    SaveSearchesFragment saveSearchesFragment = null;
    RecentSearchesFragment recentSearchesFragment = null;
    BottomNavigationBar bottomNavigationBar = null;
    DrawerLayout drawer;
    View menu_navigation,
            navigation;

    /**
     * FragmentPagerAdapter calls getItem only when a page is first needed, and each call creates a
     * new fragment and replaces the activity's reference to it.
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
                    return loadSaveSearchFragment();
                case 2:
                    return loadRecentSearchFragment();
            }
            return null;
        }

        /**
         * The count must match the three switch cases in getItem and the three FragmentOption
         * values.
         */
        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }
    }

    /**
     * The search being edited: it is read from the intent, replaced by whatever a page's listener
     * returns, and sent back as the result.
     */
    WorkAppSearch workAppSearch = null;
    /**
     * Starts as eAdvance to match the pager's initial item 0.
     */
    FragmentOption eFragmentOption = FragmentOption.eAdvance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pages that the manager restored have neither their fields here nor their listeners, so
        // they are removed and the adapter builds them again through the load methods.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.viewPager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // The layout must be set before init() looks up its views.
        setContentView(R.layout.activity_search_option);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
        // The caller must supply the search under the key "search", because init reads its
        // addressInfo straight away.
        workAppSearch = (WorkAppSearch) getIntent().getExtras().getSerializable("search");
        // init runs first because it sets myContext and the views that the next two calls and the
        // permission chain depend on.
        init();
        navigationBarInit();
        MenuNavigationInit();
        // Starts the camera-then-storage permission sequence, which continues in
        // onRequestPermissionsResult.
        TakePhotoPermission();
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The menu button is the only way this code opens the drawer, because the drawer
                // is locked closed against swipes.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions e) {

            }
        });
    }

    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // LOCKED_CLOSED blocks opening by gesture, but openDrawer from the bottom bar's menu
        // button still works.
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

    public void init() {
        myContext = this;
        btn_back = (ImageView) findViewById(R.id.btn_back);
        // The view is cast to CustomViewPager but kept in a plain ViewPager field, since only
        // ViewPager methods are used here.
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        btnOption = (ImageView) findViewById(R.id.btnOption);
        btnSaveSearch = (ImageView) findViewById(R.id.btnSaveSearch);
        btnRecentSearch = (ImageView) findViewById(R.id.btnRecentSearch);
        btn_back.setOnClickListener(this);
        btnOption.setOnClickListener(this);
        btnSaveSearch.setOnClickListener(this);
        btnRecentSearch.setOnClickListener(this);

        // The contact's stored address is used only when the incoming search has none, so an
        // address that is already set is never replaced.
        if (workAppSearch.addressInfo == null) {
            if (AppConstants.appContact.addressInfo != null)
                workAppSearch.addressInfo = AppConstants.appContact.addressInfo;
        }
        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        xRefTableObject = new xRefTable(myContext);
        // Each response is matched by the key it carries, stored, and then the next populate step
        // is called. For example, if only the country list is missing, the country response is
        // stored, then populatePaymentIntervalList runs and every later step finds its list
        // cached, ending in initAdvanceSearchData.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject dataObject) {
                if (dataObject.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext, dataObject);
                    populatePaymentIntervalList();
                } else if (dataObject.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                    xRefTable.updatePaymentIntervalTypeList(myContext, dataObject);
                    populateAutoTypeList();
                } else if (dataObject.has(xRefTable.TYPE_AUTO_TYPE)) {
                    xRefTable.updateAutoTypeList(myContext, dataObject);
                    populateAutoSalePriceTypeList();
                } else if (dataObject.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext, dataObject);
                    populateAutoFuelTypeList();
                } else if (dataObject.has(xRefTable.TYPE_AUTO_FUEL_TYPE)) {
                    xRefTable.updateAutoFuelTypeList(myContext, dataObject);
                    populateAutoMakeTypeList();
                } else if (dataObject.has(xRefTable.TYPE_AUTO_MAKE_TYPE)) {
                    xRefTable.updateAutoMakeTypeList(myContext, dataObject);
                    populateAutoBodyTypeList();
                } else if (dataObject.has(xRefTable.TYPE_AUTO_BODY_TYPE)) {
                    xRefTable.updateAutoBodyTypeList(myContext, dataObject);
                    populateAutoColorTypeList();
                } else if (dataObject.has(xRefTable.TYPE_AUTO_COLOUR_TYPE)) {
                    xRefTable.updateAutoColorList(myContext, dataObject);
                    populateDeliveryOptionList();
                }
                // This starts a separate if-chain rather than continuing the else-if above, so
                // every response is also checked for these three keys.
                if (dataObject.has(xRefTable.TYPE_DELIVERY_OPTIONS)) {
                    xRefTable.updateDeliveryOption(myContext, dataObject);
                    populatePropertyTypeList();
                } else if (dataObject.has(xRefTable.TYPE_PROPERTY_TYPE)) {
                    xRefTable.updatePropertyTypeList(myContext, dataObject);
                    populateLandSizeTypeList();
                } else if (dataObject.has(xRefTable.TYPE_LAND_SIZE_TYPE)) {
                    xRefTable.updateLandSizeTypeList(myContext, dataObject);
                    // The advanced page is refreshed only while it is the selected page and the
                    // adapter has already built it.
                    if (eFragmentOption == FragmentOption.eAdvance) {
                        if (advanceInfoFragment != null)
                            advanceInfoFragment.initAdvanceSearchData();
                    }
                }
            }
        });

        // The lookup answers asynchronously through onGetGeoLocation or onGetGeoLocationFailed on
        // this activity.
        MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
        myGeoLocation.setListener(this);
        myGeoLocation.getGeoLocation();

        // Starts the chain in this order: country, payment interval, auto type, sale price, fuel,
        // make, body, colour, delivery option, property type, land size.
        populateCountryList();
    }

    /**
     * Like every populate step, it calls the next step directly when its list is cached; if every
     * list is cached, the whole chain runs synchronously inside init.
     */
    public void populateCountryList() {
        boolean countryAvailable = xRefTable.isCountryListUpdated(myContext);
        if (!countryAvailable)
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        else
            populatePaymentIntervalList();
    }

    public void populatePaymentIntervalList() {
        boolean available = xRefTable.isPaymentIntervalUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
        else
            populateAutoTypeList();
    }

    public void populateAutoTypeList() {
        boolean available = xRefTable.isAutoTypeListUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_TYPE);
        else
            populateAutoSalePriceTypeList();
    }

    public void populateAutoSalePriceTypeList() {
        boolean available = xRefTable.isAutoSalePriceTypeListUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
        else
            populateAutoFuelTypeList();
    }

    public void populateAutoFuelTypeList() {
        boolean available = xRefTable.isAutoFuelTypeListUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_FUEL_TYPE);
        else
            populateAutoMakeTypeList();
    }

    public void populateAutoMakeTypeList() {
        boolean available = xRefTable.isAutoMakeTypeListUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_MAKE_TYPE);
        else
            populateAutoBodyTypeList();
    }

    public void populateAutoBodyTypeList() {
        boolean available = xRefTable.isAutoBodyTypeListUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_BODY_TYPE);
        else
            populateAutoColorTypeList();
    }

    public void populateAutoColorTypeList() {
        boolean available = xRefTable.isAutoColorListUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_COLOUR_TYPE);
        else
            populateDeliveryOptionList();
    }

    public void populateDeliveryOptionList() {
        boolean available = xRefTable.isDeliveryOptionUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
        else
            populatePropertyTypeList();
    }

    public void populatePropertyTypeList() {
        boolean available = xRefTable.isPropertyTypeListUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_TYPE);
        else
            populateLandSizeTypeList();
    }

    /**
     * This is the last step of the chain, reached either directly or from the listener once the
     * land-size response is stored.
     */
    public void populateLandSizeTypeList() {
        boolean available = xRefTable.isLandSizeTypeListUpdated(myContext);
        if (!available)
            xRefTableObject.getXRefData(xRefTable.TYPE_LAND_SIZE_TYPE);
        else {
            // The same guard as in the listener: the advanced page is filled only if it is
            // selected and already exists.
            if (eFragmentOption == FragmentOption.eAdvance) {
                if (advanceInfoFragment != null)
                    advanceInfoFragment.initAdvanceSearchData();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any button acts, so it does not stay open over a page
        // switch or the closing screen.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.btn_back: {
                // On the advanced page, back cancels the screen. Elsewhere it steps one page left
                // of the pager's current item; for example, from page 2, fromInteger(1) gives
                // eSaveSearch.
                if (eFragmentOption == FragmentOption.eAdvance) {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                eFragmentOption = FragmentOption.fromInteger(viewPager.getCurrentItem() - 1);
                changePage();
                break;
            }
            case R.id.btnOption: {
                eFragmentOption = FragmentOption.eAdvance;
                changePage();
                break;
            }
            case R.id.btnSaveSearch: {
                eFragmentOption = FragmentOption.eSaveSearch;
                changePage();
                break;
            }
            case R.id.btnRecentSearch: {
                eFragmentOption = FragmentOption.eRecentSearch;
                changePage();
                break;
            }
        }
    }

    /**
     * Only the "Error" branch shows anything, displaying the text under "Error". A missing field
     * in either branch makes getString throw JSONException, and its message is shown instead.
     */
    @Override
    public void onGetGeoLocation(JSONObject locationObject) {
        try {
            if (locationObject.has("location")) {
                JSONObject addressObject = locationObject.getJSONObject("location");
                String countryName = addressObject.getString("countryname");
                String stateName = addressObject.getString("statename");
                String cityName = addressObject.getString("city");
                String address = addressObject.getString("formatted_address");
                String lat = String.valueOf(AppConstants.latitude);
                String lng = String.valueOf(AppConstants.longitude);
            } else if (locationObject.has("Error")) {
                String error_code = locationObject.getString("code");
                String error_msg = locationObject.getString("Error");
                CommonMethods.showMessageBox("", error_msg, myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String errMsg) {
        // An empty message shows no box.
        if (errMsg.length() > 0) {
            CommonMethods.showMessageBox("", errMsg, myContext);
        }
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back button: pages above 0 step one page left, and page 0 uses the default
        // behaviour, which finishes the screen without setting a result.
        if (viewPager.getCurrentItem() > 0) {
            eFragmentOption = FragmentOption.fromInteger(viewPager.getCurrentItem() - 1);
            changePage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Builds the advanced page from the current search, and its continue button returns the edited
     * search as the result.
     */
    public Fragment loadBasicInfoFragment() {
        advanceInfoFragment = new AdvanceInfoFragment();
        advanceInfoFragment.setInitValues(workAppSearch);
        advanceInfoFragment.setListener(new AdvanceInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(WorkAppSearch search) {
                workAppSearch = search;
                gotoSearchResultScreenWithData();
            }
        });
        // The fragment gets the activity's own extras, so it sees the same "search" entry that
        // onCreate read.
        advanceInfoFragment.setArguments(getIntent().getExtras());
        return advanceInfoFragment;
    }

    // return the chosen search to the calling screen
    private void gotoSearchResultScreenWithData() {
        // The key "search" matches the one onCreate reads, so the caller gets the result in the
        // same form it sent the input.
        Intent intent = new Intent();
        intent.putExtra("search", workAppSearch);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the saved-searches page, which is seeded with the current search, and starting one of
     * its searches returns that search at once.
     */
    public Fragment loadSaveSearchFragment() {
        saveSearchesFragment = new SaveSearchesFragment();
        saveSearchesFragment.setInitValues(workAppSearch);
        saveSearchesFragment.setListener(new SaveSearchesFragment.OnFragmentInteractionListener() {
            @Override
            public void onStartSearch(WorkAppSearch search) {
                workAppSearch = search;
                gotoSearchResultScreenWithData();

            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        saveSearchesFragment.setArguments(getIntent().getExtras());
        return saveSearchesFragment;
    }

    public Fragment loadRecentSearchFragment() {
        // Unlike the other two pages, this one gets no setInitValues call and receives the current
        // search only through updateScreenData in changePage.
        recentSearchesFragment = new RecentSearchesFragment();
        recentSearchesFragment.setListener(new RecentSearchesFragment.OnFragmentInteractionListener() {
            @Override
            public void onStartSearch(WorkAppSearch search) {
                workAppSearch = search;
                gotoSearchResultScreenWithData();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        recentSearchesFragment.setArguments(getIntent().getExtras());
        return recentSearchesFragment;
    }

    /**
     * Moves the pager with animation, turns all three tab icons off and then the selected one on,
     * and pushes the current search into the selected page's fragment, which must already be
     * built.
     */
    public void changePage() {
        viewPager.setCurrentItem(eFragmentOption.getValue(), true);
        // Resetting all three icons first leaves only the selected tab showing its "on" image.
        btnOption.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.advance_search_off, myContext));
        btnSaveSearch.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.saved_search_off, myContext));
        btnRecentSearch.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.recent_search_off, myContext));

        if (eFragmentOption == FragmentOption.eAdvance) {
            if (workAppSearch != null)
                advanceInfoFragment.updateScreenData(workAppSearch);
            btnOption.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.advance_search_onn, myContext));
        } else if (eFragmentOption == FragmentOption.eSaveSearch) {
            if (workAppSearch != null)
                saveSearchesFragment.updateScreenData(workAppSearch);
            btnSaveSearch.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.saved_search_onn, myContext));
        } else if (eFragmentOption == FragmentOption.eRecentSearch) {
            if (workAppSearch != null)
                recentSearchesFragment.updateScreenData(workAppSearch);
            btnRecentSearch.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.recent_search_onn, myContext));
        }
    }

    /**
     * Request code 100 is for the camera; if the camera is already granted, the storage request
     * follows at once, and otherwise it follows from the result handler.
     */
    public void TakePhotoPermission() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CAMERA}, 100);
        } else
            TakeStoragePermission();
    }

    public void TakeStoragePermission() {
        // Request code 200 identifies the storage request in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // An empty grantResults array counts as a denial, just like an explicit refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakeStoragePermission();
                } else
                    showPermissionPopup();
                break;
            }
            case 200: {
                // A storage denial or an empty result leads to the popup; a grant ends the
                // sequence.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    showPermissionPopup();
                break;
            }
        }
    }

    /**
     * A permission is listed only if it is not granted and the system reports that no rationale
     * should be shown for it, so the dialog appears only when at least one is listed.
     */
    public void showPermissionPopup() {
        String permission_denied = "", dialog_msg;
        int result = ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)) {
            permission_denied = getResources().getString(R.string.id_camera) + ", ";
        }
        result = ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permission_denied += getResources().getString(R.string.id_storage) + ", ";
        }
        if (permission_denied.length() > 0) {
            // Drops the trailing ", "; for example, "Camera, Storage, " becomes "Camera, Storage".
            permission_denied = permission_denied.substring(0, permission_denied.length() - 2);
            // The localized message template is filled with the comma-separated list of denied
            // permissions.
            dialog_msg = String.format(getResources().getString(R.string.id_permission_denied_msg), permission_denied);
            AlertDialog.Builder alert = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alert.setMessage(dialog_msg);
            alert.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bottomNavigationBar stays null until navigationBarInit runs, hence the check before its
        // receiver is unregistered.
        if (bottomNavigationBar != null)
            bottomNavigationBar.unRegisterBroadCastReciver();
    }
}
