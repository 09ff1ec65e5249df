/*
 * Builds a search request from a keyword, a location, one category, a sort order and a search
 * area, and opens a results screen with it. The location field is filled from shared AppConstants
 * values, a location broadcast, a reverse geolocation lookup, or place suggestions fetched over
 * HTTP from the Places autocomplete and details endpoints off the UI thread. Category tiles put
 * one option into searchCategoryList, then populateWorkAppSearch copies the fields into
 * workAppSearch and OpenSearchResultActivity starts SearchResultActivityV2 for a result. Sort and
 * area rows change workAppSearch directly, and the advanced button sends it to
 * SearchOptionActivity, whose returned copy replaces it. onCreate wires the views and onResume
 * registers the receiver and rebuilds the bottom bar and WhatsFresh panel, which onPause and
 * onDestroy release.
 */
package com.ixsavel.workapp_v2.search;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.search.search_option.SearchOptionActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.workapp_v2.whats_fresh.WhatsFresh;
import com.ixsavel.xRefData.xRefTable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity instance is the click listener for every tile, sort row and area row, and it also
 * receives MyGeoLocation and WhatsFresh callbacks, so onClick, onGetGeoLocation and the WhatsFresh
 * methods all act on the same fields.
 */
public class QuickSearchActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener, WhatsFresh.WhatsFreshListener {

    DrawerLayout drawer;
    View navigation, menu_navigation;

    AutoCompleteTextView editLocation;
    EditText editSearch;
    Spinner spinnerPriceRange;
    /**
     * Suggestions from the latest autocomplete call; autocomplete clears it first and the
     * adapter's filter copies it before handing it to the dropdown.
     */
    ArrayList<LocationInfo> locationList = new ArrayList<>();
    /**
     * The suggestion the user last tapped; placeDetail compares against it by identity to drop
     * stale detail replies, and populateWorkAppSearch takes its place id.
     */
    LocationInfo selectedLocationInfo = null;
    /**
     * onClick clears this list on every click, so after a category tile it holds exactly one
     * option, and element 0 becomes the search category.
     */
    ArrayList<OptionType> searchCategoryList = new ArrayList<OptionType>();
    /**
     * Coordinates are kept as text, either from String.valueOf on the AppConstants numbers or
     * copied from a place details reply; csCity and csCountry are written only by placeDetail.
     */
    String csPlaceID = "", csLatitude = "", csLongitude = "", csCity = "", csCountry = "";
    /**
     * Toggle flags for the update*Search methods; each call flips its own flag and either replaces
     * or trims searchCategoryList.
     */
    boolean isBusiness = false, isJobs = false, isWorkers = false, isTasks = false, isClassifieds = false,
            isCommunity = false, isEvents = false, isRent = false;
    TextView text_title_bar, text_business, text_job, text_worker, text_tasks, text_sale, text_community, text_event, text_rental;
    QuickSearchActivity myContext;

    LinearLayout searchAll, searchBusiness, searchJob, searchTask, searchWorker, searchClassified, searchRealEstate,
            searchAuto, searchCommunity, searchEvent, searchWanted, searchProfile;
    ImageView imageNext, imgAdvanceSearch, imageAll, imageBusiness, imageJob, imageTask, imageWorker, imageClassified,
            imageProperty, imageAuto, imageCommunity, imageEvent, imageWanted, imageProfile;
    ScrollView scrollView;

    // Sort options
    private RelativeLayout filterButtonLayout;
    private LinearLayout searchOptionLayout;
    private TextView sortTypeText;

    RelativeLayout priceSearchLayout,ratingsSearchLayout,closestSearchLayout,freshestSearchLayout;
    RelativeLayout priceLayout,closestLayout;
    LinearLayout freshestLayout;

    ImageView imageCity,imageCountry,imageWorldWide;
    LinearLayout cityLayout,countryLayout,worldwideLayout;
    MenuNavigationPanel menuNavigationPanel;

    //BroadcastReceiver work
    MyReceiver myReceiver;
    IntentFilter intentFilter;

    /**
     * Request code for the results screen, kept apart from the code 1 used for
     * SearchOptionActivity so onActivityResult can tell the two returns apart.
     */
    int SEARCH_RESULT_INTENT = 1001;
    /**
     * This updates the location field when the "com.ixsavel.workapp.Location" broadcast arrives.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is matched case-insensitively; a stored address equal to the text "null"
            // in any case leaves the field and coordinates untouched.
            if (action != null && action.equalsIgnoreCase("com.ixsavel.workapp.Location")) {
                if (AppConstants.locationAddress.equalsIgnoreCase("null")) {

                } else {
                    Log.d("mLogs", "onReceive address: " + AppConstants.locationAddress);
                    editLocation.setText(AppConstants.locationAddress);
                    // Coordinates come from the shared numbers, not from the broadcast intent,
                    // e.g. a stored latitude of 12.5 becomes the text "12.5".
                    csLatitude = String.valueOf(AppConstants.latitude);
                    csLongitude = String.valueOf(AppConstants.longitude);
                }
            }
        }
    }

    //object
    WorkAppSearch workAppSearch = null;
    boolean bRefresh = false;

    View whatsFreshView = null;
    WhatsFresh whatsFresh = null;

    BottomNavigationBar bottomNavigationBar = null;

    /**
     * Filled by CommonMethods.getPriceRange; priceOptionAdapter holds their names in the same
     * order, so spinner position n is priceOptionList element n.
     */
    ArrayList<OptionType> priceOptionList = new ArrayList<>();
    OptionType selectedPriceOption = null;
    ArrayAdapter<String> priceOptionAdapter = null;

    @Override
    protected void onResume() {
        super.onResume();
        // The bottom bar is rebuilt on each resume so its selected button and listener point back
        // at this screen.
        navigationBarInit();
        // This flag is set on the instance created earlier; WhatsFreshViewInit at the end of this
        // method then replaces that instance with a fresh one.
        whatsFresh.isActivityRunning = true;
        // Registered here and unregistered in onPause, so broadcasts update the field only while
        // the screen is in the foreground.
        registerReceiver(myReceiver, intentFilter);
        // The keyword is reset each time the screen returns, while the location is refilled only
        // when its field is empty, so a typed or picked location survives a trip to the results
        // screen.
        editSearch.setText("");
        if (editLocation.getText().toString().length() <= 0) {
            if (AppConstants.locationAddress != null && AppConstants.locationAddress.length() > 0) {
                Log.d("mLogs", "onResume address: " + AppConstants.locationAddress);
                // An address equal to "null" fills nothing; any other non-empty address is shown
                // along with the shared coordinates.
                if (AppConstants.locationAddress.equalsIgnoreCase("null")) {

                } else {
                    editLocation.setText(AppConstants.locationAddress);
                    csLatitude = String.valueOf(AppConstants.latitude);
                    csLongitude = String.valueOf(AppConstants.longitude);
                }
            }
        }

        WhatsFreshViewInit();
    }

    @Override
    protected void onPause() {
        // Pairs with onResume so the receiver is never left registered after the screen leaves the
        // foreground.
        super.onPause();
        whatsFresh.isActivityRunning = false;
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        // The bottom bar's own receiver is released before super.onDestroy, and the WhatsFresh
        // panel is torn down after it.
        bottomNavigationBar.unRegisterBroadCastReciver();
        super.onDestroy();
        whatsFresh.whatsFreshDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be chosen before super.onCreate and setContentView so the inflated
        // views pick it up.
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quick_search_v2);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
        // init sets myContext, which MenuNavigationInit and the geolocation lookup below both use,
        // so init must run first.
        init();
        MenuNavigationInit();

        //BroadcastRecievere work
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter("com.ixsavel.workapp.Location");
        Logger.errorLog("latitude " + AppConstants.latitude);
        Logger.errorLog("longitude " + AppConstants.longitude);
        // The reverse lookup starts only when both stored coordinates are nonzero, e.g. latitude 0
        // with longitude 10 skips it; its reply arrives in onGetGeoLocation or
        // onGetGeoLocationFailed.
        if (AppConstants.latitude != 0 && AppConstants.longitude != 0) {
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(this);
            myGeoLocation.getGeoLocation();
        }


        // An "optionType" extra preselects a category by simulating its tile click, which opens
        // the results screen at once; IDs are compared case-insensitively and the first match
        // wins. Without the extra the cast yields null, the dereference throws, and the catch only
        // logs. After this block the closest sort row is clicked, so any preselected search is
        // opened before the default sort is applied.
        try {
            OptionType optiontype = (OptionType) getIntent().getSerializableExtra("optionType");
            Log.e("logTag", "onCreate: " + optiontype.csOptionName);

            if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getAllOption(myContext).csOptionID)) {
                searchAll.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)) {
                searchBusiness.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID)) {
                searchJob.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID)) {
                searchTask.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getWorkerOption(myContext).csOptionID)) {
                searchWorker.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
                searchClassified.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
                searchRealEstate.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)) {
                searchAuto.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID)) {
                searchCommunity.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
                searchEvent.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getWantedOption(myContext).csOptionID)) {
                searchWanted.performClick();
            } else if (optiontype.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID)) {
                searchProfile.performClick();
            }
        } catch (Exception e) {
            //Nothing to worry;
            e.printStackTrace();
            Log.e("logTag", "onCreate: "+e.getMessage() );
        }

        //by default, closest will be selected
        closestSearchLayout.performClick();
    }

    /**
     * The settings item is consumed with no action; any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first and the back press stops there.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
            return;
        }

        // When this is the last screen of its task, leaving needs confirmation; otherwise back
        // behaves normally.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a yes/no dialog; yes finishes the activity and no only closes the dialog, and any
     * failure while building it is printed and ignored.
     */
    public void exitMessage() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialog.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            alertDialog.setTitle(getResources().getString(R.string.id_confirm_exit));
            alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.cancel();
                }
            });
            alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        // Must come first: every later lookup, adapter and listener below uses myContext.
        myContext = this;
        // workAppSearch is the single request object that sort rows, area rows and
        // populateWorkAppSearch all write into before it is sent in an intent.
        workAppSearch = new WorkAppSearch();
        /*
         * EditText field will be moved above the soft keyboard
         */
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        text_title_bar = (TextView) findViewById(R.id.text_title_bar);
        text_business = (TextView) findViewById(R.id.text_business);
        text_job = (TextView) findViewById(R.id.text_job);
        text_worker = (TextView) findViewById(R.id.text_worker);
        text_tasks = (TextView) findViewById(R.id.text_tasks);
        text_sale = (TextView) findViewById(R.id.text_sale);
        text_community = (TextView) findViewById(R.id.text_community);
        text_event = (TextView) findViewById(R.id.text_event);
        text_rental = (TextView) findViewById(R.id.text_rental);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        editSearch = (EditText) findViewById(R.id.editSearch);
        // The keyboard's search action acts like tapping imageNext; returning true consumes it,
        // and other actions return false so the default handling still runs.
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    imageNext.performClick();
                    return true;
                }
                return false;
            }
        });
        editLocation = (AutoCompleteTextView) findViewById(R.id.editLocation);
        searchAll = (LinearLayout) findViewById(R.id.searchAll);
        searchBusiness = (LinearLayout) findViewById(R.id.searchBusiness);
        searchJob = (LinearLayout) findViewById(R.id.searchJob);
        // The task tile and its image use the searchRV and imageRV ids, which is why onClick
        // handles that tile under R.id.searchRV.
        searchTask = (LinearLayout) findViewById(R.id.searchRV);
        searchWorker = (LinearLayout) findViewById(R.id.searchWorker);
        searchClassified = (LinearLayout) findViewById(R.id.searchClassified);
        searchRealEstate = (LinearLayout) findViewById(R.id.searchRealEstate);
        searchAuto = (LinearLayout) findViewById(R.id.searchAuto);
        searchCommunity = (LinearLayout) findViewById(R.id.searchCommunity);
        searchEvent = (LinearLayout) findViewById(R.id.searchEvent);
        searchWanted = (LinearLayout) findViewById(R.id.searchWanted);
        searchProfile = (LinearLayout) findViewById(R.id.searchProfile);

        imageNext = (ImageView) findViewById(R.id.imageNext);
        imgAdvanceSearch = (ImageView) findViewById(R.id.imgAdvanceSearch);
        imageAll = (ImageView) findViewById(R.id.imageAll);
        imageBusiness = (ImageView) findViewById(R.id.imageBusiness);
        imageJob = (ImageView) findViewById(R.id.imageJob);
        imageTask = (ImageView) findViewById(R.id.imageRV);
        imageWorker = (ImageView) findViewById(R.id.imageWorker);
        imageClassified = (ImageView) findViewById(R.id.imageClassified);
        imageProperty = (ImageView) findViewById(R.id.imageProperty);
        imageAuto = (ImageView) findViewById(R.id.imageAuto);
        imageCommunity = (ImageView) findViewById(R.id.imageCommunity);
        imageEvent = (ImageView) findViewById(R.id.imageEvent);
        imageWanted = (ImageView) findViewById(R.id.imageWanted);
        imageProfile = (ImageView) findViewById(R.id.imageProfile);

        sortTypeText = (TextView) findViewById(R.id.sortTypeText);
        filterButtonLayout = (RelativeLayout) findViewById(R.id.filterButtonLayout);filterButtonLayout.setOnClickListener(this);
        searchOptionLayout = (LinearLayout) findViewById(R.id.searchOptionLayout);

        priceSearchLayout = (RelativeLayout) findViewById(R.id.priceSearchLayout);
        ratingsSearchLayout = (RelativeLayout) findViewById(R.id.ratingsSearchLayout);
        closestSearchLayout = (RelativeLayout) findViewById(R.id.closestSearchLayout);
        freshestSearchLayout = (RelativeLayout) findViewById(R.id.freshestSearchLayout);

        priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
        freshestLayout = (LinearLayout) findViewById(R.id.freshestLayout);
        closestLayout = (RelativeLayout) findViewById(R.id.closestLayout);

        imageCity = (ImageView) findViewById(R.id.imageCity);
        imageCountry = (ImageView) findViewById(R.id.imageCountry);
        imageWorldWide = (ImageView) findViewById(R.id.imageWorldWide);

        cityLayout = (LinearLayout) findViewById(R.id.cityLayout);
        countryLayout = (LinearLayout) findViewById(R.id.countryLayout);
        worldwideLayout = (LinearLayout) findViewById(R.id.worldwideLayout);
        // The adapter exists before populatePriceOptionList fills it and attaches it to the
        // spinner below.
        priceOptionAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerPriceRange = (Spinner) findViewById(R.id.spinnerPriceRange);
        spinnerPriceRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 sets ascending order and every other position sets descending, e.g.
                // picking position 2 sets AppConstants.Descending.
                if(position==0)
                {
                    workAppSearch.csOrder = AppConstants.Ascending;
                }
                else
                {
                    workAppSearch.csOrder = AppConstants.Descending;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

            populatePriceOptionList();

        filterButtonLayout.setOnClickListener(this);

        priceSearchLayout.setOnClickListener(this);
        ratingsSearchLayout.setOnClickListener(this);
        closestSearchLayout.setOnClickListener(this);
        freshestSearchLayout.setOnClickListener(this);

        imageNext.setOnClickListener(this);
        imgAdvanceSearch.setOnClickListener(this);

        cityLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        worldwideLayout.setOnClickListener(this);

        //Set up the click listener for search options
        searchAll.setOnClickListener(myContext);
        searchBusiness.setOnClickListener(myContext);
        searchJob.setOnClickListener(myContext);
        searchTask.setOnClickListener(myContext);
        searchWorker.setOnClickListener(myContext);
        searchClassified.setOnClickListener(myContext);
        searchRealEstate.setOnClickListener(myContext);
        searchAuto.setOnClickListener(myContext);
        searchCommunity.setOnClickListener(myContext);
        searchEvent.setOnClickListener(myContext);
        searchWanted.setOnClickListener(myContext);
        searchProfile.setOnClickListener(myContext);

        // The scroll view takes focus before its children and requests it on each touch, pulling
        // focus out of the text fields; returning false lets the touch still scroll.
        ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
        sv.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        sv.setFocusable(true);
        sv.setFocusableInTouchMode(true);
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });


        // The adapter's filter calls autocomplete for each typed text, so suggestions come
        // straight from the Places autocomplete endpoint.
        editLocation.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
        editLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH",
                        "Location", "Location_Entered");
                // The tapped suggestion becomes the current pick; its text fills the field with
                // the cursor at the end, and placeDetail fetches its coordinates, city and country
                // in the background.
                selectedLocationInfo = (LocationInfo) parent.getItemAtPosition(position);
                Log.d("mLogs", "onItemClick: " + selectedLocationInfo.csDescription);
                editLocation.setText(selectedLocationInfo.csDescription);
                editLocation.setSelection(editLocation.getText().toString().length());
                csPlaceID = selectedLocationInfo.csPlaceId;
                placeDetail(selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
        // The starting location is chosen in order: a non-empty stored address that is not "null",
        // then the contact's saved address, then nothing with a permission request. A stored
        // address of "null" fills nothing and asks for no permission.
        if (AppConstants.locationAddress != null && AppConstants.locationAddress.length() > 0) {
            Log.d("mLogs", "onItemClick1: " + AppConstants.locationAddress);
            if (AppConstants.locationAddress.equalsIgnoreCase("null")) {

            } else {
                editLocation.setText(AppConstants.locationAddress);
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
            }
        } else if (AppConstants.appContact != null && AppConstants.appContact.addressInfo != null) {
            // The contact's coordinates are already text and are copied as they are.
            csLatitude = AppConstants.appContact.addressInfo.csLatitude;
            csLongitude = AppConstants.appContact.addressInfo.csLongitude;
            Log.d("mLogs", "onItemClick2: " + AppConstants.appContact.addressInfo.csLocation);
            editLocation.setText(AppConstants.appContact.addressInfo.csLocation);
            // Permission is still requested here so later geolocation can replace the saved
            // address.
            TakeLocationPermission();
        } else {
            TakeLocationPermission();
        }


        WhatsFreshViewInit();
        // Hides the WhatsFresh panel while the keyboard covers a large part of the screen.
        moveSearchFieldtoTop();
    }

    /**
     * Selects the first range and fills the spinner; an empty list leaves selectedPriceOption null
     * and the spinner without an adapter.
     */
    public void populatePriceOptionList() {
        priceOptionList = CommonMethods.getPriceRange(myContext);

        if (priceOptionList.size() > 0) {
            selectedPriceOption = priceOptionList.get(0);
            spinnerForPriceOption();
        }
    }

    /**
     * The adapter is cleared and refilled with option names in list order, then reattached with
     * the first entry selected.
     */
    public void spinnerForPriceOption() {
        priceOptionAdapter.clear();

        for (int i = 0; i < priceOptionList.size(); i++) {
            priceOptionAdapter.add(priceOptionList.get(i).csOptionName);
        }

        spinnerPriceRange.setAdapter(priceOptionAdapter);
        spinnerPriceRange.setSelection(0);
    }

    /**
     * Creates a new WhatsFresh bound to the panel view each time it is called, with this activity
     * as its listener.
     */
    public void WhatsFreshViewInit() {
        whatsFreshView = findViewById(R.id.whatsFreshView);
        whatsFresh = new WhatsFresh(myContext, whatsFreshView);
        whatsFresh.setListener(this);
        whatsFresh.WhatsFreshInit();
    }

    /**
     * The bar is a shared instance taken from the application, so its listener is replaced here
     * each time; the menu button toggles the drawer.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions action) {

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
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed, the drawer cannot be swiped open; it opens only through the bottom bar's
        // menu button.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        menuNavigationPanel = new MenuNavigationPanel(QuickSearchActivity.this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    @Override
    public void onClick(View view) {

        // The keyboard is hidden and the category list emptied on every click, sort and area rows
        // included, so a category chosen earlier does not carry into the next search.
        int id = view.getId();
        CommonMethods.hideSoftKeyboard(myContext);

        searchCategoryList.clear();
        switch (id) {
            // City and country set their area flag; when the current category is Profile the sort
            // is also reset to distance before the radio icons are redrawn.
            case R.id.cityLayout:
                updateSearchArea(true,false,false);
                if(workAppSearch.category!=null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID))
                {
                    workAppSearch.SortType = WorkAppSearch.getDistanceSortOption(myContext);
                }
                updateSearchOption();
                break;
            case R.id.countryLayout:
                updateSearchArea(false,true,false);
                if(workAppSearch.category!=null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID))
                {
                    workAppSearch.SortType = WorkAppSearch.getDistanceSortOption(myContext);
                }
                updateSearchOption();
                break;
            case R.id.worldwideLayout:
                // Worldwide search switches the sort to freshest.
                updateSearchArea(false,false,true);
                workAppSearch.SortType = WorkAppSearch.getFreshSortOption(myContext);
                updateSearchOption();
                break;
            case R.id.btnCancel:
                // Closes the screen, with the same exit confirmation as back when this is the
                // task's last screen.
                CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH",
                        "Header_Tab_Bar", "Close");
                if (QuickSearchActivity.this.isTaskRoot()) {
                    Log.e(AppConstants.TAG, "This is root activity");
                    exitMessage();
                } else {
                    finish();
                }
                break;
            case R.id.imageNext:
                // The plain search button searches all categories; the category is set here and
                // set again from the same list by populateWorkAppSearch.
                searchCategoryList.clear();
                searchCategoryList.add(ListingOptions.getAllOption(myContext));
                workAppSearch.category = searchCategoryList.get(0);
                configureAndOpenSearchResult();
                break;
            case R.id.imgAdvanceSearch:
                // populateWorkAppSearch runs while the list is still empty, leaving category null,
                // and the lines after it set the All option; SearchOptionActivity returns its
                // edits under request code 1.
                populateWorkAppSearch();
                Intent intent = new Intent(myContext, SearchOptionActivity.class);
                searchCategoryList.add(ListingOptions.getAllOption(myContext));
                workAppSearch.category = searchCategoryList.get(0);
                intent.putExtra("search", workAppSearch);
                myContext.startActivityForResult(intent, 1);
                break;
            case R.id.searchAll:
                searchCategoryList.add(ListingOptions.getAllOption(myContext));
                workAppSearch.category = searchCategoryList.get(0);
                configureAndOpenSearchResult();
                break;
            case R.id.searchBusiness:
                // Tiles other than All leave the category to populateWorkAppSearch, which takes
                // element 0 of the list just filled.
                searchCategoryList.add(ListingOptions.getBusinessOption(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchJob:
                searchCategoryList.add(ListingOptions.getJobOption(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchRV:
                searchCategoryList.add(ListingOptions.getRvAutoOption(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchWorker:
                searchCategoryList.add(ListingOptions.getWorkerOption(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchClassified:
                searchCategoryList.add(ListingOptions.getClassifiedOptionForSearch(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchRealEstate:
                searchCategoryList.add(ListingOptions.getPropertyOption(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchAuto:
                searchCategoryList.add(ListingOptions.getAutoOption(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchCommunity:
                searchCategoryList.add(ListingOptions.getCommunityOption(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchEvent:
                searchCategoryList.add(ListingOptions.getEventOption(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchWanted:
                searchCategoryList.add(ListingOptions.getWantedOptionForSearch(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.searchProfile:
                searchCategoryList.add(ListingOptions.getProfileOption(myContext));
                configureAndOpenSearchResult();
                break;
            case R.id.filterButtonLayout:
                Log.d("mLogs", "onClick: filterButtonLayout visibility" + searchOptionLayout.getVisibility());
                // Toggles the sort menu: anything other than VISIBLE, GONE or INVISIBLE alike,
                // becomes visible.
                if (searchOptionLayout.getVisibility() != View.VISIBLE) {
                    searchOptionLayout.setVisibility(View.VISIBLE);
                } else {
                    searchOptionLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.priceSearchLayout:
                Log.d("mLogs", "onClick: priceSearchLayout");
                searchOptionLayout.setVisibility(View.GONE);
                // Price sort clears the worldwide flag and restarts in ascending order, then shows
                // only the price panel and label.
                workAppSearch.isWorldWide = false;
                workAppSearch.SortType = WorkAppSearch.getPriceSortOption(myContext);
                workAppSearch.csOrder = AppConstants.Ascending;
                priceLayout.setVisibility(View.VISIBLE);
                closestLayout.setVisibility(View.GONE);
                freshestLayout.setVisibility(View.GONE);
                sortTypeText.setText(R.string.id_price);
                break;

            case R.id.ratingsSearchLayout:
                Log.d("mLogs", "onClick: ratingsSearchLayout");
                searchOptionLayout.setVisibility(View.GONE);
                sortTypeText.setText(R.string.id_ratings);
                closestLayout.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
                freshestLayout.setVisibility(View.GONE);

                // Ratings sets the distance sort option, shows the closest panel and clears
                // worldwide.
                workAppSearch.SortType = WorkAppSearch.getDistanceSortOption(myContext);
                workAppSearch.isWorldWide = false;
                break;

            case R.id.closestSearchLayout:
                Log.d("mLogs", "onClick: closestSearchLayout");
                closestLayout.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
                freshestLayout.setVisibility(View.GONE);
                // Also the default sort, since onCreate ends by clicking this row.
                workAppSearch.SortType = WorkAppSearch.getDistanceSortOption(myContext);
                workAppSearch.isWorldWide = false;
                sortTypeText.setText(R.string.id_closest);
                searchOptionLayout.setVisibility(View.GONE);
                break;

            case R.id.freshestSearchLayout:
                Log.d("mLogs", "onClick: freshestSearchLayout");
                searchOptionLayout.setVisibility(View.GONE);
                // Freshest turns on worldwide area through both the flag and updateSearchArea, and
                // updateSearchOption redraws the radio icons to match.
                workAppSearch.isWorldWide = true;
                workAppSearch.SortType = WorkAppSearch.getFreshSortOption(myContext);
                freshestLayout.setVisibility(View.VISIBLE);
                priceLayout.setVisibility(View.GONE);
                closestLayout.setVisibility(View.GONE);
                updateSearchArea(false,false,true);
                updateSearchOption();
                sortTypeText.setText(R.string.id_freshest);
                break;
            default:

                break;

        }
    }


    @Override
    public void onGetGeoLocation(JSONObject response) {
        try {
            // A "location" object gives the address shown and stored in AppConstants, while the
            // coordinates come from the shared AppConstants numbers. An "Error" reply shows its
            // message; if its "code" key is missing, getString throws and the catch shows the JSON
            // exception message.
            if (response.has("location")) {
                JSONObject location = response.getJSONObject("location");
                CommonMethods.addActionPerformedEventSectionOnFlurry(
                        "SEARCH",
                        "Location",
                        "Default_From_GPS");
                String address = location.getString("formatted_address");
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
                AppConstants.locationAddress = address;
                Log.d("mLogs", "onGetGeoLocation: " + address);
                editLocation.setText(address);

            } else if (response.has("Error")) {
                response.getString("code");
                CommonMethods.showMessageBox("", response.getString("Error"), myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String error) {
        // An empty error text shows no dialog.
        if (error.length() > 0) {
            CommonMethods.showMessageBox("", error, myContext);
        }
    }


    /**
     * Copies the form into workAppSearch and then opens results, so the intent carries the current
     * field values.
     */
    public void configureAndOpenSearchResult() {
        populateWorkAppSearch();
        OpenSearchResultActivity();
    }

    public void removeSearchTypeIndex(OptionType option) {

        JSONArray searchList = new JSONArray();

        try {
            for (int i = 0; i < searchCategoryList.size(); i++) {
                if (!searchCategoryList.get(i).csOptionID.equalsIgnoreCase(option.csOptionID)) {
                    searchCategoryList.remove(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call replaces the list with the business option and sets the flag; the next call
     * goes through removeSearchTypeIndex and clears it, so calls alternate.
     */
    public void updateBusinessSearch() {
        if (isBusiness == false) {
            searchCategoryList.clear();
            searchCategoryList.add(ListingOptions.getBusinessOption(myContext));
            isBusiness = true;
        } else {
            removeSearchTypeIndex(ListingOptions.getBusinessOption(myContext));
            isBusiness = false;
        }
    }

    public void updateJobSearch() {
        if (isJobs == false) {
            searchCategoryList.clear();
            searchCategoryList.add(ListingOptions.getJobOption(myContext));
            isJobs = true;
        } else {
            removeSearchTypeIndex(ListingOptions.getJobOption(myContext));
            isJobs = false;
        }
    }

    public void updateWorkerSearch() {
        if (isWorkers == false) {
            searchCategoryList.clear();
            searchCategoryList.add(ListingOptions.getWorkerOption(myContext));
            isWorkers = true;
        } else {
            removeSearchTypeIndex(ListingOptions.getWorkerOption(myContext));
            isWorkers = false;
        }
    }

    public void updateTaskSearch() {
        if (isTasks == false) {
            searchCategoryList.clear();
            searchCategoryList.add(ListingOptions.getTaskOption(myContext));
            isTasks = true;
        } else {
            removeSearchTypeIndex(ListingOptions.getTaskOption(myContext));
            isTasks = false;
        }
    }

    public void updateClassifiedSearch() {
        if (isClassifieds == false) {
            searchCategoryList.clear();
            searchCategoryList.add(ListingOptions.getClassifiedOption(myContext));
            isClassifieds = true;
        } else {
            removeSearchTypeIndex(ListingOptions.getClassifiedOption(myContext));
            isClassifieds = false;
        }
    }

    public void updateCommunitySearch() {
        if (isCommunity == false) {
            searchCategoryList.clear();
            searchCategoryList.add(ListingOptions.getCommunityOption(myContext));
            isCommunity = true;
        } else {
            removeSearchTypeIndex(ListingOptions.getCommunityOption(myContext));
            isCommunity = false;
        }
    }

    public void updateEventSearch() {
        if (isEvents == false) {
            searchCategoryList.clear();
            searchCategoryList.add(ListingOptions.getEventOption(myContext));
            isEvents = true;
        } else {
            removeSearchTypeIndex(ListingOptions.getEventOption(myContext));
            isEvents = false;
        }
    }

    /**
     * Toggles the auto category using the isRent flag.
     */
    public void updateAutoSearch() {
        if (isRent == false) {
            searchCategoryList.clear();
            searchCategoryList.add(ListingOptions.getAutoOption(myContext));
            isRent = true;
        } else {
            removeSearchTypeIndex(ListingOptions.getAutoOption(myContext));
            isRent = false;
        }
    }

    public void OpenSearchResultActivity() {
        // bRefresh is set, and the results screen returns under SEARCH_RESULT_INTENT to
        // onActivityResult.
        bRefresh = true;
        Intent intent = new Intent(myContext, SearchResultActivityV2.class);
        intent.putExtra("search", workAppSearch);
        startActivityForResult(intent, SEARCH_RESULT_INTENT);
    }

    /**
     * Runs synchronously on the filter's worker thread; it empties locationList, downloads the
     * autocomplete reply and adds one LocationInfo per prediction.
     */
    public void autocomplete(String input) {

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        locationList.clear();
        try {
            String googlePlacesApiKey = "YOUR_GOOGLE_PLACES_API_KEY";
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=" + googlePlacesApiKey);
            // The input is URL-encoded, e.g. "new york" is sent as "new+york".
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // The reply is read in chunks of up to 1024 characters until the stream ends.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            // A network or URL failure leaves jsonResults empty, so the parse below throws, is
            // logged, and the list stays empty.
            Log.e(AppConstants.TAG, "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e(AppConstants.TAG, "Error connecting to Places API", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Each prediction needs "description" and "place_id"; a missing field stops the loop,
        // keeping the entries already added.
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Extract the Place descriptions from the results
            for (int index = 0; index < predsJsonArray.length(); index++) {
                String csDescription = predsJsonArray.getJSONObject(index).getString("description");
                String csPlaceId = predsJsonArray.getJSONObject(index).getString("place_id");
                LocationInfo locationInfo = new LocationInfo(csDescription, csPlaceId);
                locationList.add(locationInfo);
            }
        } catch (JSONException e) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }
    }

    /**
     * This fetches details for one place on a new thread and writes the results into the
     * activity's fields back on the UI thread, only if no later suggestion was picked meanwhile.
     * Every failure is only logged and changes no field.
     */
    public void placeDetail(String placeID) {
        // The pick is captured before the thread starts so the UI-thread step can tell whether the
        // user has since picked another suggestion.
        final LocationInfo pickedLocationInfo = selectedLocationInfo;
        Thread t = new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try {
                    StringBuilder sb = new StringBuilder(
                            "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_GOOGLE_PLACES_API_KEY");
                    // The place id is URL-encoded as a query parameter.
                    sb.append("&placeid=" + URLEncoder.encode(placeID, "utf8"));

                    URL url = new URL(sb.toString());
                    conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());

                    // Load the results into a StringBuilder
                    int read;
                    char[] buff = new char[1024];
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }
                } catch (MalformedURLException e) {
                    Log.e(AppConstants.TAG, "Error processing Places API URL",
                            e);
                } catch (IOException e) {
                    Log.e(AppConstants.TAG, "Error connecting to Places API", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Coordinates come from result.geometry.location as text, and each address
                // component is checked only by its first type.
                try {
                    // Create a JSON object hierarchy from the results
                    Log.e(AppConstants.TAG, "Place Detail JSON Result"+ jsonResults.toString());

                    JSONObject jsonObj = new JSONObject(
                            jsonResults.toString());
                    JSONObject json = jsonObj.getJSONObject("result");
                    JSONObject geometry = json.getJSONObject("geometry");
                    JSONObject lat_lng = geometry.getJSONObject("location");
                    JSONArray addressComponents = json
                            .getJSONArray("address_components");

                    // Extract the Place descriptions from the results
                    final String csLat = lat_lng.getString("lat");
                    final String csLng = lat_lng.getString("lng");
                    String csPlaceCity = null;
                    String csPlaceCountry = null;
                    for (int index = 0; index < addressComponents.length(); index++) {
                        JSONObject addressComponent = addressComponents
                                .getJSONObject(index);
                        String types = addressComponent.getJSONArray("types")
                                .getString(0);

                        // A "country" component's short name is mapped through xRefTable to a
                        // country code; a "locality" component's long name is the city. Components
                        // whose first type is neither are skipped, and a later match overwrites an
                        // earlier one.
                        if (types.equals("country"))
                        {
                            Country country = xRefTable.getCountryIso3Code(myContext, addressComponent.getString("short_name"));
                            if(country!=null) {
                                csPlaceCountry = country.csCountryCode;
                            }
                        }
                        else if(types.equals("locality"))
                        {
                            csPlaceCity = addressComponent.getString("long_name");
                        }
                    }
                    // A place without a country or locality leaves these null, and the UI step
                    // then keeps the previous csCity and csCountry.
                    final String csNewCity = csPlaceCity;
                    final String csNewCountry = csPlaceCountry;
                    // Field writes are posted to the UI thread, the same thread that reads them in
                    // populateWorkAppSearch.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A later pick supersedes this one; only the latest pick is applied.
                            if (pickedLocationInfo != selectedLocationInfo) {
                                return;
                            }
                            csLatitude = csLat;
                            csLongitude = csLng;
                            if (csNewCountry != null) {
                                csCountry = csNewCountry;
                            }
                            if (csNewCity != null) {
                                csCity = csNewCity;
                            }
                        }
                    });
                } catch (JSONException e) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }
        };
        t.start();
    }

    public void addDrawerListener() {
        // Only the slide callback acts: the keyboard is hidden while the drawer moves.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }


    /**
     * Results live in resultList, which publishResults replaces wholesale; getItem range-checks
     * and returns null outside it.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable {
        private ArrayList<LocationInfo> resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public LocationInfo getItem(int index) {
            if (resultList != null && index >= 0 && resultList.size() > index)
                return resultList.get(index);
            else
                return null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call; a position past the end of the list gives a
            // row with no text.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.search_location_row, parent, false);
            TextView textView = (TextView) row.findViewById(R.id.location_description);
            LocationInfo info = null;
            if (resultList.size() > position) {
                info = resultList.get(position);
            }
            if (info != null)
                textView.setText(info.csDescription);
            return row;
        }

        @Override
        public Filter getFilter() {
            // Filter runs performFiltering on a worker thread, so the blocking network call in
            // autocomplete is allowed there, and publishResults on the UI thread. A null
            // constraint returns empty results with count 0.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        autocomplete(constraint.toString());
                        // A copy, so the clear() at the start of the next autocomplete call does
                        // not empty what the adapter is showing.
                        ArrayList<LocationInfo> copyList = new ArrayList<LocationInfo>(locationList);

                        // Assign the data to the FilterResults
                        filterResults.values = copyList;
                        filterResults.count = copyList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Null values keep the previous list; a count of 0 invalidates the data so the
                    // dropdown closes.
                    if (results != null && results.values != null)
                        resultList = (ArrayList<LocationInfo>) results.values;
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);

        // Any return from the results screen, whatever its result code, empties the category list.
        if (requestCode == SEARCH_RESULT_INTENT) {
            searchCategoryList.clear();

        }else if (requestCode == 1 && resultCode == RESULT_OK) {
            // A confirmed advanced search replaces the request with the edited copy and opens
            // results with it; a cancelled one changes nothing.
            workAppSearch = (WorkAppSearch) data.getSerializableExtra("search");
            OpenSearchResultActivity();
        }

    }


    /**
     * Request code 100 is matched in onRequestPermissionsResult; with permission already held, the
     * GPS check runs at once.
     */
    public void TakeLocationPermission() {
        // Here, thisActivity is the current activity
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
        } else
        {
            statusCheck();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // Only the first result is checked, since a single permission was requested; a
                // grant runs the GPS check and a denial goes to showPermissionPopup.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    statusCheck();
                }
                else
                {
                    showPermissionPopup();
                }
            }
        }
    }


    public void showPermissionPopup()
    {
        String csMessage = "";
        boolean isLocationPermissionGranted = ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // The dialog appears only when permission is still denied and no rationale should be
        // shown, which after a denial means the system will not ask again.
        if (!isLocationPermissionGranted && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            csMessage += getResources().getString(R.string.id_location) + ", ";
        }

        if (csMessage.length() > 0) {
            // The trailing ", " is cut before formatting, e.g. "Location, " becomes "Location" and
            // is inserted into the permission-denied message.
            csMessage = csMessage.substring(0, csMessage.length() - 2);
            csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), csMessage);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialog.setMessage(csMessage);

            alertDialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked; when it is off the user is offered the settings
        // screen.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
            return;
        }
    }


    private void buildAlertMessageNoGps() {
        // Not cancelable, so the user must pick yes, which opens location settings, or no.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.id_enable_location_service))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /*
     * when the soft keyboard appears the edittext fields are hidden so we have
     * to implement these feature in order to make the most important data
     * visible to the user
     */
    void moveSearchFieldtoTop() {
        final View activityRootView = scrollView.getRootView();

        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                scrollView.getWindowVisibleDisplayFrame(r);
                // heightDiff is the root height minus the visible bottom, e.g. a 2000 px root with
                // the visible frame ending at 1100 gives 900, above the 300 px limit, so the panel
                // is hidden.
                int heightDiff = activityRootView.getRootView().getHeight()-(r.bottom);

                if (heightDiff > activityRootView.getRootView().getHeight() * 0.15)
                { // if more than 15% of the screen, its probably a keyboard...
                    whatsFreshView.setVisibility(View.GONE);
                }
                else
                {
                    whatsFreshView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    public void isScrollIdle(boolean isIdle) {

    }

    @Override
    public void updateTutorialHint() {

    }

    public void populateWorkAppSearch()
    {
        CommonMethods.addActionPerformedEventOnFlurry("SEARCH",
                "Press_Search_Button");
        String csKeyWord = editSearch.getText().toString();
        String csLocation = editLocation.getText().toString();
        // This local hides the csPlaceID field; the place id comes only from a tapped suggestion,
        // so typed text without a pick sends an empty id alongside whatever coordinates were
        // stored earlier.
        String csPlaceID = "";
        if(this.selectedLocationInfo!=null)
        {
            csPlaceID = this.selectedLocationInfo.csPlaceId;
        }
        AddressInfo addressInfo = new AddressInfo();
        addressInfo.csLatitude = csLatitude;
        addressInfo.csLongitude = csLongitude;
        addressInfo.csLocation = csLocation;
        addressInfo.csCity = csCity;
        addressInfo.csCountry = csCountry;
        workAppSearch.csKeyWord = csKeyWord;
        workAppSearch.csPlaceID = csPlaceID;
        workAppSearch.addressInfo = addressInfo;

        // The first listed option becomes the category and an empty list clears it, so callers
        // fill searchCategoryList before calling this.
        if (searchCategoryList.size() > 0) {
            workAppSearch.category = searchCategoryList.get(0);
        } else {
            workAppSearch.category = null;
        }
    }

    private void updateSearchArea(boolean isCity, boolean isCountry, boolean isWorldWide)
    {
        // Sets all three flags as given without redrawing icons; updateSearchOption does the
        // redraw.
        workAppSearch.isCity = isCity;
        workAppSearch.isCountry = isCountry;
        workAppSearch.isWorldWide = isWorldWide;
    }

    public void updateSearchOption()
    {
        // City wins over country, which wins over worldwide; the first two also clear the
        // worldwide flag, and with no flag set the icons stay as they were.
        if(workAppSearch.isCity)
        {
            workAppSearch.isWorldWide = false;
            imageCity.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
            imageCountry.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            imageWorldWide.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
        }
         else if(workAppSearch.isCountry)
        {
            workAppSearch.isWorldWide = false;
            imageCity.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            imageCountry.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
            imageWorldWide.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
        }
         else if(workAppSearch.isWorldWide)
        {
            imageCity.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            imageCountry.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            imageWorldWide.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
        }
    }
}
