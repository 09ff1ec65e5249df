/*
 * Shows a paged feed of recent listings in a two-column grid, with full-width billboard ads and a
 * trailing loading row, scoped to near-me, country-wide or worldwide results. A worker thread
 * posts the scope, page number and user location to the freshest endpoint, and searchResultHandler
 * parses the reply on the main thread into whatsFreshDataArrayList, which MyRecyclerViewAdapter
 * holds by reference. Binding the loading row requests the next page, and nSearchGeneration
 * discards page-1 replies that a newer page-1 request has overtaken. Like, bookmark and share
 * actions on each cell call their own endpoints and update both the icon and the listing object
 * behind it.
 */
package com.ixsavel.workapp_v3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.BillBoard;
import com.ixsavel.classes.Country;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.utils.ShimmerLayout;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp.AddActivity;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.common_api_call.UpdateBookmark;
import com.ixsavel.workapp_v2.listing.CommonViews.BillboardVideoView;
import com.ixsavel.workapp_v2.listing.CommonViews.MutableVideoView;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.listing.CommonViews.WhatsFreshFilter;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.workapp_v2.whats_fresh.WhatsFreshData;
import com.ixsavel.workapp_v2.whats_fresh.WhatsFreshResult;
import com.ixsavel.workapp_v3.GetBitlayURLApiCall;
import com.ixsavel.xRefData.CommonXRefMethods;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every header control registered in init and as the geolocation
 * listener, so a location lookup ends in onGetGeoLocation or onGetGeoLocationFailed, and both of
 * them start the first fetch. Most state sits in fields shared by the UI callbacks, the two
 * handlers and the adapter.
 */
public class WhatsFreshActivity extends AppCompatActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {
    private static final String TAG = "thisClass";
    /**
     * View types returned by getItemViewType: 1 for a listing cell, 2 for a billboard, and -1 for
     * the single loading row that always follows the last entry.
     */
    private final int gridView = 1;
    private final int billBoard = 2;
    private final int spinnerRow = -1;
    /**
     * Request code used both when a cell opens its listing, whose result onActivityResult reads,
     * and when sharing to Messenger.
     */
    private final int WHATS_FRESH_REQ_CODE = 1001;
    private ImageView icLocal;
    private ImageView icCountry;
    private ImageView icGlobal;
    private ImageView imageShare;
    private TextView textUserName;
    private RelativeLayout nameShareLayout;
    private RelativeLayout signinLayout;
    private TextView textSearchWise;
    private TextView filterText;
    private RecyclerView recyclerView;
    private RelativeLayout searchFilterLayout;
    private Context myContext;
    private MyPreferences myPreferences;
    private BottomNavigationBar bottomNavigationBar = null;
    /**
     * Replaced with the country list from xRefTable on every getCountryNameFromCode call, and read
     * only there.
     */
    private ArrayList<Country> countryArrayList = new ArrayList<>();
    /**
     * Assigned in registerActivityResults during init. onCreate and the sign-in button use it
     * after that, and a RESULT_OK from the login screen refreshes the header through
     * checkLoginStatus.
     */
    ActivityResultLauncher<Intent> loginActivityResult = null;
    private MenuNavigationPanel menuNavigationPanel;
    private DrawerLayout drawer;
    private View menu_navigation;
    /**
     * The three scope flags mirror the two stored preferences. After setNearMeValues,
     * setCountryValues or setGlobalValues exactly one of them is true, and onClick uses them to
     * ignore a tap on the scope that is already active.
     */
    private boolean isGlobalSearch = false;
    private boolean isCountry_wide = true;
    private boolean isNearMe = false;
    private boolean isShowBack = false;
    /**
     * Taken from summary.totalpages of each parsed page. The loading row compares it with
     * nCurrentPageNumber to decide whether another page exists.
     */
    private int nTotalPages = 0;
    /**
     * The page that the next or in-flight request asks for. Scope changes, swipe refresh and the
     * country dialog reset it to 1 before fetching, and the loading row increments it. The handler
     * also reads it to decide whether to clear the list.
     */
    private int nCurrentPageNumber = 1;
    /**
     * Incremented by each request made while nCurrentPageNumber is 1 and copied into the reply as
     * searchGeneration, so the handler can drop a reply whose tag no longer matches. Two quick
     * scope switches give generations 4 and 5, for example, and a late reply tagged 4 is ignored.
     */
    private int nSearchGeneration = 0;
    private MyRecyclerViewAdapter myRecyclerViewAdapter;
    private ProgressDialog progressDialog;
    private String userCountry = "";
    private String userCity = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private View shimmerLayout;
    private ShimmerLayout shimmerViewContainer;
    /**
     * The listing whose like request is in flight. updateLikeHandler writes the server's liked
     * state into it.
     */
    private WhatsFreshResult likeResult;
    /**
     * Keeps the loading row from requesting the same next page again each time it is rebound. It
     * is set when the row asks for a page and cleared when any reply that passes the generation
     * check reaches searchResultHandler.
     */
    private boolean isLoadingNextPage = false;

    /**
     * Builds the date-range label for an event cell from two stamps formatted by
     * CommonMethods.dateFromStampinSpaceSeparated. When both format to the same text the id_till
     * string joins them, otherwise id_to_small does. The result is start, a space, the joining
     * word, a space, then end.
     */
    public static String getDateTime(long startDate, long endDate, Context context) {
        String startSearchDate = CommonMethods.dateFromStampinSpaceSeparated(startDate);
        String endSearchDate = CommonMethods.dateFromStampinSpaceSeparated(endDate);
        if (startSearchDate.equalsIgnoreCase(endSearchDate)) {
            startSearchDate += " " + context.getResources().getString(R.string.id_till) + " " + endSearchDate;
        } else {
            startSearchDate += " " + context.getResources().getString(R.string.id_to_small) + " " + endSearchDate;
        }
        return startSearchDate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsfresh_v3);
        // Read before init, because init shows or hides the cancel button from this flag.
        isShowBack = getIntent().getBooleanExtra("isShowBack", false);
        // Order matters. init finds the views and registers the login launcher, MenuNavigationInit
        // needs the drawer view, and checkLoginStatus sets the header layouts that the
        // login-screen check below reads.
        init();
        MenuNavigationInit();
        checkLoginStatus();
        // Splash asks for the login screen; it opens only while checkLoginStatus shows "Sign in".
        if (getIntent().getBooleanExtra("isOpenLoginScreen", false) && signinLayout.getVisibility() == View.VISIBLE)
            CommonMethods.openLoginActivity(loginActivityResult, myContext);
    }

    /**
     * Finds the views, wires the click and refresh listeners, restores the stored search scope and
     * then starts the first fetch, either directly or after a geolocation lookup. The scope has to
     * be restored before the fetch because the request reads it from MyPreferences.
     */
    public void init() {
        myContext = this;
        myPreferences = new MyPreferences(myContext);
        // The beta server label is shown only in the beta release mode.
        if (WorkAppApplication.RELEASE_MODE == CommonEnum.ReleaseMode.eBeta) {
            findViewById(R.id.tvBetaServer).setVisibility(View.VISIBLE);
        }
        CommonMethods.checkForTACUpdates(WhatsFreshActivity.this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        shimmerLayout = findViewById(R.id.shimmerLayout);
        shimmerViewContainer = findViewById(R.id.shimmerViewContainer);
        shimmerViewContainer.setShimmerColor(getResources().getColor(R.color.loading_animation_color));
        shimmerViewContainer.setAlpha(.4f);
        shimmerViewContainer.setShimmerAngle(10);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull resets to page 1 and fetches without detaching the adapter. For page 1 the
        // handler clears the shared list, and hideShimmerLayout stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                nCurrentPageNumber = 1;
                swipeRefreshLayout.setRefreshing(true);
                getSearchResults(nCurrentPageNumber);
            }
        });


        searchFilterLayout = (RelativeLayout) findViewById(R.id.searchFilterLayout);
        RelativeLayout filterLayout = (RelativeLayout) findViewById(R.id.filterLayout);
        icLocal = (ImageView) findViewById(R.id.icLocal);
        icCountry = (ImageView) findViewById(R.id.icCountry);
        icGlobal = (ImageView) findViewById(R.id.icGlobal);
        ImageView cancelButton = (ImageView) findViewById(R.id.btnCancel);
        textSearchWise = (TextView) findViewById(R.id.textSearchWise);
        filterText = (TextView) findViewById(R.id.filterText);
        textUserName = (TextView) findViewById(R.id.textUserName);
        nameShareLayout = findViewById(R.id.nameShareLayout);
        signinLayout = findViewById(R.id.signinLayout);
        imageShare = (ImageView) findViewById(R.id.imageShare);
        imageShare = (ImageView) findViewById(R.id.imageShare);
        RelativeLayout addListingLayout = (RelativeLayout) findViewById(R.id.addListingLayout);

        icLocal.setOnClickListener(this);
        icCountry.setOnClickListener(this);
        icGlobal.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        imageShare.setOnClickListener(this);
        addListingLayout.setOnClickListener(this);
        signinLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The scope icons stay unclickable until a reply is handled, so no scope switch can start
        // while the first page loads. The handler's JSON branch and the worker's exception path
        // make them clickable again.
        icLocal.setClickable(false);
        icCountry.setClickable(false);
        icGlobal.setClickable(false);

        // Restores the scope from the two stored flags: global only gives worldwide, country only
        // gives country-wide, and neither gives near me. If both flags are true, none of the
        // setters runs, so the field defaults (country-wide) stand and the icons are not changed
        // here.
        if (myPreferences.getIsGlobal() && !myPreferences.getIsCountry()) {
            setGlobalValues();
        } else if (!myPreferences.getIsGlobal() && myPreferences.getIsCountry()) {
            setCountryValues();
        } else if (!myPreferences.getIsCountry() && !myPreferences.getIsGlobal()) {
            setNearMeValues();
        }

        // if user's latitude and longitude had 0
        if (AppConstants.latitude == 0 && AppConstants.longitude == 0) {
            Log.e(TAG, "init: lat or lng may 0");
            refreshWhatsFresh();
        } else {
            Log.e(TAG, "init: getting user country name");
            // Fetching user current coutry & city
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(this);
            myGeoLocation.getGeoLocation();
        }

        // The cancel button appears only when the caller passed isShowBack, and tapping it
        // finishes the activity.
        if (isShowBack) {
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        // registerForActivityResult must be called before the activity reaches STARTED. That holds
        // here because init runs inside onCreate.
        registerActivityResults();
    }

    /**
     * A user counts as signed in when both stored contact keys are non-empty, and the same test
     * gates adding a listing, the filter, likes and bookmarks. A signed-in user sees the greeting
     * and share button; anyone else sees only the sign-in button.
     */
    private void checkLoginStatus() {
        if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
            nameShareLayout.setVisibility(View.VISIBLE);
            signinLayout.setVisibility(View.GONE);
            textUserName.setText(getString(R.string.id_hi) + " " + AppConstants.appContact.csFirstName);
            Log.d(TAG, "checkLoginStatus: Username = " + AppConstants.appContact.csFirstName + " User ID = " + AppConstants.appContact.csUserID);
        } else {
            nameShareLayout.setVisibility(View.GONE);
            signinLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from onResume, so the bottom bar is bound to this activity again each time it returns
     * to the foreground. No tab is selected, and no save is required on this screen.
     */
    public void navigationBarInit() {

        View view = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());

        bottomNavigationBar.navigationBarInit(WhatsFreshActivity.this, view);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eNone);
        bottomNavigationBar.setRequiredSave(false);
        // The save callback is left empty because this screen has nothing to save. The menu button
        // is the only way the drawer opens, since MenuNavigationInit locks swiping.
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions csOption) {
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

    /**
     * Sets up the side menu panel inside the drawer. The drawer closes through the panel's close
     * callback, the bottom bar menu button or the back key.
     */
    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);

        //Keeps the drawer from being opened by swiping.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuNavigationPanel = new MenuNavigationPanel(WhatsFreshActivity.this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("SEARCH_RESULT");

        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * Each scope setter writes both stored flags first, so the next request and the next launch
     * see the new scope. It then sets the three fields and swaps the icon images, slab background
     * and heading text. Near me stores both flags as false.
     */
    public void setNearMeValues() {
        myPreferences.updateIsGlobal(false);
        myPreferences.updateIsCountry(false);
        isNearMe = true;
        isGlobalSearch = false;
        isCountry_wide = false;
        icLocal.setImageResource(R.drawable.local_on);
        icCountry.setImageResource(R.drawable.country_off_wf);
        icGlobal.setImageResource(R.drawable.global_off_wf);
        searchFilterLayout.setBackgroundResource(R.drawable.local_on_slab);
        textSearchWise.setText(getString(R.string.id_near_me_results));
    }

    /**
     * Worldwide stores global as true and country as false.
     */
    public void setGlobalValues() {
        myPreferences.updateIsGlobal(true);
        myPreferences.updateIsCountry(false);
        isNearMe = false;
        isGlobalSearch = true;
        isCountry_wide = false;
        icGlobal.setImageResource(R.drawable.global_onn_wf);
        icCountry.setImageResource(R.drawable.country_off_wf);
        icLocal.setImageResource(R.drawable.local_off);
        searchFilterLayout.setBackgroundResource(R.drawable.global_on_slab);
        textSearchWise.setText(getString(R.string.id_worldwide_results));
    }

    /**
     * Country-wide stores global as false and country as true. This is also the scope the empty
     * near-me dialog switches to.
     */
    public void setCountryValues() {
        myPreferences.updateIsGlobal(false);
        myPreferences.updateIsCountry(true);
        isNearMe = false;
        isGlobalSearch = false;
        isCountry_wide = true;
        icCountry.setImageResource(R.drawable.country_onn);
        icGlobal.setImageResource(R.drawable.global_off_wf);
        icLocal.setImageResource(R.drawable.local_off);
        searchFilterLayout.setBackgroundResource(R.drawable.country_on_slab_bg);
        textSearchWise.setText(getString(R.string.id_countrywide_results));
    }

    /**
     * Every header control registered in init is handled here by view id; any other id falls
     * through to default and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addListingLayout:
                // Only a signed-in user can add a listing. The add screen starts in a fresh task
                // that clears this one, and this activity finishes. A guest gets the register
                // dialog instead.
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("BottomBar", "Footer_Tab_Bar", "Add");
                    Intent addIntent = new Intent(myContext, AddActivity.class);
                    addIntent.putExtra("csAddType", "");
                    addIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    myContext.startActivity(addIntent);
                    finish();
                } else {
                    CommonMethods.showRegisterDialog(myContext);
                }
                break;
            case R.id.signinLayout:
                CommonMethods.openLoginActivity(loginActivityResult, myContext);
                break;
            case R.id.imageShare:
                shareApp("", false, null, null);
                break;
            case R.id.btnCancel:
                finish();
                break;
            case R.id.filterLayout:
                filterPopup();
                break;
            // The three scope branches share one pattern. A tap on the active scope returns at
            // once. Otherwise the other two icons are disabled until the reply is handled, the
            // page resets to 1, the setter stores the new scope, and refreshWhatsFresh drops the
            // old adapter and fetches.
            case R.id.icLocal:
                if (isNearMe) {
                    return;
                }
                icCountry.setClickable(false);
                icGlobal.setClickable(false);
                nCurrentPageNumber = 1;
                setNearMeValues();
                refreshWhatsFresh();
                break;
            case R.id.icCountry:
                if (isCountry_wide) {
                    return;
                }
                icGlobal.setClickable(false);
                icLocal.setClickable(false);
                nCurrentPageNumber = 1;
                setCountryValues();
                refreshWhatsFresh();
                break;
            case R.id.icGlobal:
                if (isGlobalSearch) {
                    return;
                }
                icCountry.setClickable(false);
                icLocal.setClickable(false);
                nCurrentPageNumber = 1;
                setGlobalValues();
                refreshWhatsFresh();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the filter dialog. When the filter reports success, the feed is fetched again through
     * refreshWhatsFresh.
     */
    public void whatsFreshFilterPopup() {
        WhatsFreshFilter whatsFreshFilter = new WhatsFreshFilter(myContext);
        whatsFreshFilter.openWhatsFreshDialog();
        whatsFreshFilter.setListener(new WhatsFreshFilter.WhatsFreshFilterListener() {
            @Override
            public void onSuccess() {
                refreshWhatsFresh();
            }
        });
    }

    /**
     * Detaches and drops the adapter so that the reply builds a fresh one through populateAdapter,
     * then fetches nCurrentPageNumber. Callers that change scope set that field to 1 first.
     */
    public void refreshWhatsFresh() {
        if (myRecyclerViewAdapter != null) {
            recyclerView.setAdapter(null);
            myRecyclerViewAdapter = null;
        }
        getSearchResults(nCurrentPageNumber);
    }

    /**
     * Builds a two-column grid in which billboards and the loading row take both columns and
     * listing cells take one, then attaches a new adapter over the shared list.
     */
    public void populateAdapter() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The last adapter position is the loading row and spans 2. For any other position
                // the entry at the same index decides: a billboard spans 2 and a listing spans 1.
                // With 5 entries, position 5 is the loading row, and a billboard at position 2
                // fills its own row.
                if (position == (myRecyclerViewAdapter.getItemCount() - 1))
                    return 2;
                else if (position == (whatsFreshDataArrayList.size() - 1) && (whatsFreshDataArrayList.get(whatsFreshDataArrayList.size() - 1).billBoard != null))
                    return 2;
                int myPosition = position + 1;
                return (whatsFreshDataArrayList.get(myPosition - 1).billBoard != null) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        myRecyclerViewAdapter = new MyRecyclerViewAdapter(this, whatsFreshDataArrayList);
        recyclerView.setAdapter(myRecyclerViewAdapter);
    }

    //Get Search Results
    public void getSearchResults(final int nPageNumber) {
        // Runs the request on a new thread because the network call blocks. Every outcome reaches
        // the main thread through searchResultHandler, either as code 1 with the reply JSON or as
        // code 0 with the failure text.
        Log.e(TAG, "getSearchResults: ");
        Logger.errorLog("WhatsFreshActivity -> getSearchResults");
        Logger.errorLog("nPageNumber = " + nPageNumber);
        // Callers pass nCurrentPageNumber, so the field and the parameter match. A page-1 request
        // starts a new generation and shows the placeholder shimmer in place of the grid. Later
        // pages keep the grid visible and reuse the current generation.
        if (nCurrentPageNumber == 1) {
            nSearchGeneration++;
            showShimmerLayout();
        }
        // Captured as a final copy, so the reply carries the generation in force when this request
        // began rather than one that a later request has moved to.
        final int nGeneration = nSearchGeneration;
        Thread getSearchResultsThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                String latitude, longitude;
                JSONObject paramObject;
                try {
                    paramObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();

                    Logger.writeErrorLog(myContext, "AppConstants.latitude = " + AppConstants.latitude);
                    Logger.writeErrorLog(myContext, "AppConstants.longitude = " + AppConstants.longitude);
                    Logger.writeErrorLog(myContext, "userCountry = " + userCountry);
                    Logger.writeErrorLog(myContext, "userCity = " + userCity);
                    // Location is sent only when both coordinates are non-zero, formatted as
                    // "(lat,lng)", for example "(12.5,40.25)", together with the city and country
                    // from the geolocation callback. Otherwise all three are sent as empty
                    // strings.
                    if (AppConstants.latitude != 0 && AppConstants.longitude != 0) {
                        latitude = String.valueOf(AppConstants.latitude);
                        longitude = String.valueOf(AppConstants.longitude);
                        dataObject.put("location", "(" + latitude + "," + longitude + ")");
                        dataObject.put("user_country", userCountry);
                        dataObject.put("user_city", userCity);
                    } else {
                        dataObject.put("user_country", "");
                        dataObject.put("user_city", "");
                        dataObject.put("location", "");
                    }

                    // The scope travels as two flags read from MyPreferences, which is why the
                    // scope setters write the preferences before any refresh.
                    dataObject.put("page", nPageNumber);
                    dataObject.put("global", myPreferences.getIsGlobal());
                    dataObject.put("country_wide", myPreferences.getIsCountry());

                    Logger.writeErrorLog(myContext, "myPreferences.getIsGlobal() = " + myPreferences.getIsGlobal());
                    Logger.writeErrorLog(myContext, "myPreferences.getIsCountry() = " + myPreferences.getIsCountry());

                    paramObject.put("data", dataObject);
                    paramObject.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Whats Fresh Paraam  = " + paramObject);
                    Logger.writeErrorLog(myContext, "paramObject = " + paramObject);
                    // Sent with putJSONData to the freshest path of the release mode's base URL.
                    // Only status 200 counts as a reply to parse.
                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/freshest", paramObject.toString(), true);
                    Logger.writeErrorLog(myContext, "putJSONData responseCode from WhatsFresh = " + appResponse.getStatusCode());
                    if (appResponse.getStatusCode() == 200) {
                        Logger.writeErrorLog(myContext, "paramObject = " + paramObject);
                        String strResponse = appResponse.getContentData();
                        Log.e("mLogs", strResponse);
                        dataObject = new JSONObject(strResponse);
                        // The generation is stored inside the reply object so the handler can
                        // compare it with nSearchGeneration when it runs.
                        dataObject.put("searchGeneration", nGeneration);
                        searchResultHandler.obtainMessage(1, dataObject).sendToTarget();
                    } else {
                        // On any other status the shimmer is hidden and the failure text is
                        // posted. Views are touched only inside runOnUiThread because this code
                        // runs on the worker.
                        Logger.writeErrorLog(myContext, "putJSONData responseContent from WhatsFresh when respose is not 200= " + appResponse.getContentData());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideShimmerLayout();
                            }
                        });
                        searchResultHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any exception, including a reply body that does not parse as JSON, makes the
                    // scope icons clickable again and posts the failure text with code 0.
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            icLocal.setClickable(true);
                            icCountry.setClickable(true);
                            icGlobal.setClickable(true);
                        }
                    });
                    Logger.writeErrorLog(myContext, "e.getMessage() = " + e.getMessage());
                    String strNetworkFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                    searchResultHandler.obtainMessage(0, strNetworkFailure).sendToTarget();
                }
            }
        });
        getSearchResultsThread.start();
    }

    /**
     * A Handler built with no Looper argument binds to the thread that creates it. This field is
     * initialized while the activity is constructed on the main thread, so handleMessage runs
     * there and may touch views. Message codes: 1 with the response JSON, 0 with the
     * network-failure text.
     */
    Handler searchResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Responses for requests made before the last page-1 request are dropped
            if (msg.what == 1 && ((JSONObject) msg.obj).optInt("searchGeneration", nSearchGeneration) != nSearchGeneration) {
                return;
            }
            // Any reply that gets this far, success or failure, lets the loading row request
            // again.
            isLoadingNextPage = false;
            // For page 1 the old entries are cleared whatever the message code, so results from a
            // previous scope or refresh never mix with the new page. Later pages are appended.
            if (nCurrentPageNumber == 1) {
                if (whatsFreshDataArrayList != null) {
                    whatsFreshDataArrayList.clear();
                }
            }
            if (msg.what == 1) {
                try {
                    int nCurrentSize = whatsFreshDataArrayList.size();
                    JSONObject mainObj = (JSONObject) msg.obj;
                    // A reply with data must also carry summary and whatsfreshfilter, or
                    // getJSONObject throws and the catch shows the exception text. Only totalpages
                    // is kept from the summary.
                    if (mainObj.has("data")) {
                        JSONObject summaryObj = mainObj.getJSONObject("summary");
                        JSONArray jsonFilterArray = mainObj.getJSONArray("whatsfreshfilter");
                        int range = summaryObj.getInt("range");
                        int totalresults = summaryObj.getInt("totalresults");
                        int resultto = summaryObj.getInt("resultto");
                        nTotalPages = summaryObj.getInt("totalpages");
                        int resultfrom = summaryObj.getInt("resultfrom");

                        // An empty whatsfreshfilter array means no filter is set, and the label
                        // then reads filter off.
                        if (jsonFilterArray.length() <= 0)
                            filterText.setText(getString(R.string.filter_off));
                        else {
                            filterText.setText(getString(R.string.filter_on));
                        }
                        JSONArray resultsArray = mainObj.getJSONArray("data");
                        // An empty page offers a way out: in near-me scope a dialog proposes
                        // country-wide results, and in the other scopes a dialog proposes changing
                        // the filter. Parsing continues anyway and attaches the empty list.
                        if (resultsArray.length() <= 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isNearMe) {
                                        dialogForCountrySearch();
                                    } else {
                                        showDialog();
                                    }
                                }
                            });
                        }
                        int nResultsArrLength = resultsArray.length();
                        // Counts listing cells since the last billboard, so cells stay paired into
                        // full rows before each full-width ad.
                        int nResultCountSinceLastBB = 0;

                        for (int i = 0; i < nResultsArrLength; i++) {
                            JSONObject jsonObject = resultsArray.getJSONObject(i);
                            // Each entry is either a billboard, matched on type against
                            // AppConstants.BILLBOARD, or a listing. Billboards are wrapped with a
                            // null result and listings with a null billboard, and the adapter
                            // picks the cell kind from whichever one is set.
                            if (jsonObject.getString("type").equalsIgnoreCase(AppConstants.BILLBOARD)) {
                                String adId = jsonObject.getString("ad_id");
                                String adImageId = jsonObject.getString("adimage_id");
                                String imageUrl = jsonObject.getString("image");
                                String href = jsonObject.getString("url");
                                String listingType = jsonObject.getString("listing_type");
                                String listingId = jsonObject.getString("listing_id");
                                String listingName = jsonObject.getString("listing_name");
                                // The billboard plays as video only when ImageTypeId equals "15";
                                // any other value shows it as an image.
                                boolean isVideo = jsonObject.getString("ImageTypeId").equalsIgnoreCase("15");
                                BillBoard owbBillboard = new BillBoard(adId, adImageId, imageUrl, href, listingId, listingType, listingName, isVideo);

                                WhatsFreshData whatsFreshData = new WhatsFreshData(null, owbBillboard);
                                // keep the grid rows even before a full-width billboard
                                if ((nResultCountSinceLastBB % 2) != 0) {
                                    // If an odd number of listings came before this billboard, a
                                    // filler cell from getManualRecord completes the last row.
                                    // With listings A, B and C followed by a billboard, the count
                                    // is 3, so a filler is added and the billboard starts a new
                                    // row.
                                    whatsFreshDataArrayList.add(whatsFreshDataArrayList.size(), getManualRecord());
                                }
                                whatsFreshDataArrayList.add(whatsFreshData);
                                nResultCountSinceLastBB = 0;
                            } else {
                                // Keys read with getString, getLong or getBoolean are required,
                                // and a missing one aborts the whole page through JSONException.
                                // Keys checked with has are optional and leave the defaults of
                                // WhatsFreshResult.
                                WhatsFreshResult whatsFreshResult = new WhatsFreshResult();
                                whatsFreshResult.csID = jsonObject.getString("id");
                                whatsFreshResult.csName = jsonObject.getString("name");
                                whatsFreshResult.csDescription = jsonObject.getString("description");
                                whatsFreshResult.csPrice = jsonObject.getString("price");
                                whatsFreshResult.csLocation = jsonObject.getString("location");
                                whatsFreshResult.nUpdateTime = jsonObject.getLong("updatedate");
                                whatsFreshResult.csCurrencyCode = jsonObject.getString("CurrencyCode");
                                whatsFreshResult.csCurrencySymbol = jsonObject.getString("CurrencySymbol");
                                whatsFreshResult.csCommunityDesc = jsonObject.getString("CommunityTypeDesc");
                                // is_liked and is_bookmarked arrive as integers, and only 1 counts
                                // as true.
                                if (jsonObject.has("share_url"))
                                    whatsFreshResult.csShareURL = jsonObject.getString("share_url");
                                if (jsonObject.has("share_url_bitly"))
                                    whatsFreshResult.csBitlyURL = jsonObject.getString("share_url_bitly");
                                if (jsonObject.has("is_liked")) {

                                    int isLikedInt = jsonObject.getInt("is_liked");
                                    whatsFreshResult.isLiked = isLikedInt == 1;
                                }
                                if (jsonObject.has("is_bookmarked")) {
                                    int isBookmarkedInt = jsonObject.getInt("is_bookmarked");
                                    whatsFreshResult.isBookmarked = isBookmarkedInt == 1;
                                }
                                if (jsonObject.has("average_rating")) {
                                    whatsFreshResult.averageRating = jsonObject.getInt("average_rating");
                                }
                                if (jsonObject.has("total_likes")) {
                                    whatsFreshResult.totalLikes = jsonObject.getInt("total_likes");
                                }
                                whatsFreshResult.isVisibilityAllowed = jsonObject.getBoolean("isVisibiltyAllowed");
                                whatsFreshResult.csVisibleCountryName = jsonObject.getString("visibleToCountryName");

                                // getImageURL catches its own exceptions, so a malformed image
                                // field yields an empty URL and the cell shows the logo instead.
                                whatsFreshResult.csImageURL = getImageURL(jsonObject);

                                // The type string is mapped to a listing option, and only events,
                                // autos and properties read extra keys. Autos and RV autos share
                                // one branch, and CommonXRefMethods turns the payment interval id
                                // into a code.
                                whatsFreshResult.ListingType = ListingOptions.getListingType(jsonObject.getString("type"), myContext);
                                if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
                                    whatsFreshResult.nStartDate = jsonObject.getLong("StartDate");
                                    whatsFreshResult.nEndDate = jsonObject.getLong("EndDate");
                                }
                                else if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) || whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)) {
                                    whatsFreshResult.isAutoFor = jsonObject.getString("AutoPostTypeInd");
                                    whatsFreshResult.PaymentInterval = CommonXRefMethods.getPaymentIntervalCode(jsonObject.getString("PaymentIntervalTypeId"), myContext);
                                }
                                else if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
                                    // PostPriceMaxAmt is optional and defaults to an empty string,
                                    // which populateLayout treats as having no upper price. isSale
                                    // is true when RealEstatePostTypeInd matches
                                    // PropertyInfo.SALE, ignoring case.
                                    String PropertySaleTypeId = jsonObject.getString("PropertySaleTypeId");
                                    String RealEstatePostTypeInd = jsonObject.getString("RealEstatePostTypeInd");
                                    whatsFreshResult.csPostPriceMaxAmt = jsonObject.has("PostPriceMaxAmt") ? jsonObject.getString("PostPriceMaxAmt") : "";

                                    whatsFreshResult.propertySaleType = CommonXRefMethods.getPropertySaleType(PropertySaleTypeId, myContext);
                                    whatsFreshResult.isSale = RealEstatePostTypeInd.equalsIgnoreCase(PropertyInfo.SALE);
                                    String paymentIntervalTypeId = jsonObject.getString("PaymentIntervalTypeId");
                                    whatsFreshResult.PaymentInterval = CommonXRefMethods.getPaymentIntervalCode(paymentIntervalTypeId, myContext);
                                }
                                // An owner value of "1" marks the user's own listing, and that
                                // flag is passed on to the share actions.
                                whatsFreshResult.isOwner = jsonObject.getString("owner").equalsIgnoreCase("1");

                                WhatsFreshData whatsFreshData = new WhatsFreshData(whatsFreshResult, null);
                                whatsFreshDataArrayList.add(whatsFreshData);

                                nResultCountSinceLastBB = nResultCountSinceLastBB + 1;
                            }
                        }
                        // The scope icons are re-enabled once a page has parsed.
                        icLocal.setClickable(true);
                        icCountry.setClickable(true);
                        icGlobal.setClickable(true);

                        hideShimmerLayout();

                        Log.d("mLogs", "handleMessage: " + whatsFreshDataArrayList.size());
                        // The first reply after refreshWhatsFresh builds a new adapter. A swipe
                        // refresh or a later page reuses the existing adapter and redraws
                        // everything.
                        if (myRecyclerViewAdapter == null) {
                            populateAdapter();
                        } else {
                            myRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A reply without data may carry result.code and result.reason. The code
                        // gen_update shows the update prompt, and any other code shows the reason
                        // in a message box.
                        if (mainObj.has("result") && mainObj.getJSONObject("result").has("code")) {
                            JSONObject resultObj = mainObj.getJSONObject("result");
                            String code = resultObj.getString("code");
                            String reasonStr = resultObj.getString("reason");
                            if (code.equalsIgnoreCase("gen_update")) {
                                CommonMethods.showUpdateMessageBox("", reasonStr, myContext);
                            } else {
                                CommonMethods.showMessageBox("", reasonStr, myContext);
                                Logger.writeErrorLog(myContext, "JSONException error is = " + reasonStr);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // A JSON error shows the exception text. The finally block still restores the
                    // icons and hides the placeholder afterwards.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    Logger.writeErrorLog(myContext, "JSONException error is = " + e.getMessage());
                } finally {
                    // Runs whether parsing succeeds or fails, so once a JSON reply arrives the
                    // scope icons are clickable again and the shimmer no longer covers the grid.
                    icLocal.setClickable(true);
                    icCountry.setClickable(true);
                    icGlobal.setClickable(true);
                    hideShimmerLayout();
                }
            } else if (msg.what == 0 || msg.what == -1) {
                // Code 0 comes from getSearchResults with the failure text; code -1 is accepted
                // here as well. If this was page 1, the list was already cleared above.
                String errorText = (String) msg.obj;
                CommonMethods.showMessageBox("", errorText, myContext);
                Logger.writeErrorLog(myContext, "JSONException error is = " + errorText);
            }
        }
    };

    //Get Image URL
    public String getImageURL(JSONObject jsonObject) {
        // Returns an empty string unless the image field holds a JSON object with image_thumb. In
        // that case the medium image is taken first and replaced by coverimage when coverimage is
        // non-empty.
        String imageURL = "";

        try {
            String strImageChecking = jsonObject.getString("image");
            if (CommonMethods.isValidJSONObject(strImageChecking) && strImageChecking.length() > 0) {
                JSONObject imageObject = jsonObject.getJSONObject("image");
                if (imageObject.has("image_thumb")) {
                    String thumbImage = imageObject.getString("image_thumb");
                    imageURL = imageObject.getString("image_medium");
                    String fullImage = imageObject.getString("image_full");
                    String coverImage = imageObject.getString("coverimage");
                    // All four keys are read with getString. If image_full or coverimage is
                    // missing, the exception is caught after imageURL already holds the medium
                    // URL, and that URL is returned. If image_medium itself is missing, the result
                    // stays empty.
                    if (coverImage != null && coverImage.length() > 0)
                        imageURL = coverImage;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageURL;
    }

    /**
     * On success the country and city are stored for the request and the feed is fetched. An Error
     * reply shows its message and then takes the failure path, which fetches without city and
     * country.
     */
    @Override
    public void onGetGeoLocation(JSONObject locationObject) {
        Log.e(TAG, "onGetGeoLocation: ");
        try {
            if (locationObject.has("location")) {
                //{"location":{ "country": "Australia","city": "Brisbane"}}
                JSONObject responseObj = locationObject.getJSONObject("location");
                userCountry = responseObj.getString("country");
                userCity = responseObj.getString("city");
                refreshWhatsFresh();

            } else if (locationObject.has("Error")) {
                String errorCode = locationObject.getString("code");
                String errorMessage = locationObject.getString("Error");
                CommonMethods.showMessageBox("", errorMessage, myContext);
                Logger.writeErrorLog(myContext, "onGetGeoLocation error is = " + errorMessage);
                onGetGeoLocationFailed(errorMessage);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
            Logger.writeErrorLog(myContext, "JSONException error is = " + e.getMessage());
            onGetGeoLocationFailed(e.getMessage());
        }
    }

    /**
     * Clears city and country so the request sends them empty along with whatever coordinates are
     * known, then fetches. The feed therefore still loads when the lookup fails.
     */
    @Override
    public void onGetGeoLocationFailed(String errorMessage) {
        Log.e(TAG, "onGetGeoLocationFailed: ");
        userCountry = "";
        userCity = "";
        refreshWhatsFresh();
    }

    /**
     * Binds one listing cell. Cells are recycled, so each bind clears every text, makes the price
     * visible again and replaces all listeners. The type label and price line depend on listing
     * type: events show a date range, autos and properties a formatted price with a sale or rent
     * suffix, classifieds a price, and other types no price. Community listings then override the
     * label.
     */
    public void populateLayout(View view, WhatsFreshResult whatsFreshResult, Context thisContext) {
        ImageView icLike = (ImageView) view.findViewById(R.id.favouriteIcon);
        ImageView icBookmark = (ImageView) view.findViewById(R.id.bookmarkIcon);
        ImageView imageViewMain = (ImageView) view.findViewById(R.id.layout_2_fresh_profile_image);
        ImageView imageViewGroup = (ImageView) view.findViewById(R.id.layout_2_group_image);
        TextView textViewType = (TextView) view.findViewById(R.id.layout_2_text_type);
        TextView textViewName = (TextView) view.findViewById(R.id.layout_2_text_name);
        TextView textViewAddress = (TextView) view.findViewById(R.id.layout_2_text_address);
        TextView textViewRelativeTime = (TextView) view.findViewById(R.id.layout_2_text_time);
        TextView textPrice = (TextView) view.findViewById(R.id.textPrice2);

        RelativeLayout layoutFavourite = view.findViewById(R.id.favouriteLayout);
        RelativeLayout layoutBookmark = view.findViewById(R.id.bookmarkLayout);
        RelativeLayout layoutShare = view.findViewById(R.id.shareLayout);

        textViewType.setText("");
        textViewName.setText("");
        textViewAddress.setText("");
        textViewRelativeTime.setText("");
        textPrice.setVisibility(View.VISIBLE);
        imageViewMain.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, thisContext));
        // For a null result, binding stops here and the reset cell shows the avatar.
        if (whatsFreshResult == null) return;

        textViewName.setText(whatsFreshResult.csName);
        textViewAddress.setText(whatsFreshResult.csLocation);

        imageViewMain.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_image_placeholder, thisContext));
        imageViewGroup.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, thisContext));
        // updatedate is in seconds, hence the factor of 1000 before comparing it with
        // currentTimeMillis. The text is the lowercased difference followed by the id_ago string.
        TimeDifference timeDifference = new TimeDifference(System.currentTimeMillis(), whatsFreshResult.nUpdateTime * 1000, false, thisContext);
        textViewRelativeTime.setText(timeDifference.getDifferenceString().toLowerCase() + " " + getResources().getString(R.string.id_ago));

        // A cell with an image URL loads it cropped. Without one, the logo is centred inside
        // instead.
        if (whatsFreshResult.csImageURL.length() > 0) {
            CommonMethods.ShowImageWithCrop(thisContext, imageViewMain, whatsFreshResult.csImageURL);
        } else {
            imageViewMain.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageViewMain.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.workapplogo_whatsfresh, thisContext));
        }
        // Wanted posts take the Wanted option's name as their label and classifieds take their own
        // string. Every other type uses its option name, which the branches below may extend.
        if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)) {
            textViewType.setText(ListingOptions.getWantedOption(myContext).csOptionName);


        } else if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
            textViewType.setText(getResources().getString(R.string.whatsfresh_classifieds));
        } else {
            textViewType.setText(whatsFreshResult.ListingType.csOptionName);
        }


        // An event shows the range from getDateTime only when the two stamps differ as formatted
        // by getDateTimeInString. Otherwise the price line keeps the empty text set during the
        // reset.
        if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
            String startDate = CommonMethods.getDateTimeInString(whatsFreshResult.nStartDate, true);
            String endDate = CommonMethods.getDateTimeInString(whatsFreshResult.nEndDate, true);
            if (!startDate.equalsIgnoreCase(endDate)) {
                textPrice.setText(getDateTime(whatsFreshResult.nStartDate, whatsFreshResult.nEndDate, myContext));
                textPrice.setAllCaps(true);
            }

        } else if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) || whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)) {
            // A zero or empty price hides the price line and leaves the plain type label.
            // Otherwise the suffix comes from AutoPostTypeInd: SALE gives sale, and RENT or any
            // other value gives rent.
            if (CommonMethods.isPriceZero(whatsFreshResult.csPrice) || CommonMethods.isEmpty(whatsFreshResult.csPrice)) {
                textPrice.setVisibility(View.GONE);
            } else {
                String payableAmount2 = CommonMethods.getFormattedPriceWhatsFresh(whatsFreshResult.csPrice, whatsFreshResult.csCurrencyCode, whatsFreshResult.PaymentInterval, whatsFreshResult.isSale, true, whatsFreshResult.isAutoFor);
                textPrice.setText(whatsFreshResult.csCurrencySymbol + " " + payableAmount2);
                textPrice.setTypeface(Typeface.DEFAULT);
                textPrice.setVisibility(View.VISIBLE);
                if (whatsFreshResult.isAutoFor.equalsIgnoreCase(AutoInformation.SALE)) {
                    textViewType.setText(whatsFreshResult.ListingType.csOptionName + " - " + getResources().getString(R.string.id_sale));
                } else if (whatsFreshResult.isAutoFor.equalsIgnoreCase(AutoInformation.RENT)) {
                    textViewType.setText(whatsFreshResult.ListingType.csOptionName + " - " + getResources().getString(R.string.id_rent));
                } else {
                    textViewType.setText(whatsFreshResult.ListingType.csOptionName + " - " + getResources().getString(R.string.id_rent));
                }
            }
        } else if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
            // payableAmount2 uses the range formatter only when a non-zero maximum price exists,
            // and the single-price formatter otherwise. The branches that follow decide whether it
            // is shown and which label goes with it.
            String payableAmount2 = "";
            if (CommonMethods.isPriceZero(whatsFreshResult.csPostPriceMaxAmt) || CommonMethods.isEmpty(whatsFreshResult.csPostPriceMaxAmt)) {
                payableAmount2 = CommonMethods.getFormattedPriceWhatsFresh(whatsFreshResult.csPrice, whatsFreshResult.csCurrencyCode, whatsFreshResult.PaymentInterval, whatsFreshResult.isSale, false, null);
            } else
                payableAmount2 = CommonMethods.getFormattedPriceWhatsFreshProperty(whatsFreshResult.csPrice, whatsFreshResult.csPostPriceMaxAmt, whatsFreshResult.csCurrencyCode, whatsFreshResult.PaymentInterval, whatsFreshResult.isSale, whatsFreshResult.csCurrencySymbol);
            // With no price, the label becomes real estate plus for sale, or plus under offer when
            // the sale type id equals PROPERTY_UNDER_OFFER, shown bold at the configured size.
            // With a price, the price line shows only when a maximum price also exists.
            if (CommonMethods.isPriceZero(whatsFreshResult.csPrice) || CommonMethods.isEmpty(whatsFreshResult.csPrice)) {
                String forSale = myContext.getResources().getString(R.string.id_for_sale_capital);
                if (whatsFreshResult.propertySaleType != null) {
                    if (whatsFreshResult.propertySaleType.csOptionID.equals(AppConstants.PROPERTY_UNDER_OFFER)) {
                        forSale = myContext.getResources().getString(R.string.id_under_offer);
                    }
                }
                textViewType.setText(myContext.getResources().getString(R.string.id_real_estate) + " - " + forSale);
                textViewType.setTextSize(TypedValue.COMPLEX_UNIT_SP, myContext.getResources().getInteger(R.integer.what_fresh_listing_type_text_size));
                textViewType.setTypeface(Typeface.DEFAULT_BOLD);
                textPrice.setVisibility(View.GONE);

            } else {

                textPrice.setVisibility(View.VISIBLE);
                if (CommonMethods.isPriceZero(whatsFreshResult.csPostPriceMaxAmt) || CommonMethods.isEmpty(whatsFreshResult.csPostPriceMaxAmt)) {
                    textPrice.setVisibility(View.GONE);
                } else
                    textPrice.setText(whatsFreshResult.csCurrencySymbol + " " + payableAmount2);

            }

            textPrice.setTypeface(Typeface.DEFAULT);


            // For a sale, the sale type can override the lines set above. Ids "3" and "4" get
            // their own handling, and any other sale type rebuilds the label and price from
            // csPrice.
            if (whatsFreshResult.isSale) {


                // Id "4" puts the sale type name on the price line, followed by for sale when
                // there is no price or by the formatted amount when there is. Id "3" hides the
                // price and moves the sale type name into the bold label.
                if (whatsFreshResult.propertySaleType != null && (whatsFreshResult.propertySaleType.csOptionID.equalsIgnoreCase("3") || whatsFreshResult.propertySaleType.csOptionID.equalsIgnoreCase("4"))) {
                    if (whatsFreshResult.propertySaleType.csOptionID.equalsIgnoreCase("4")) {
                        if (CommonMethods.isPriceZero(whatsFreshResult.csPrice) || CommonMethods.isEmpty(whatsFreshResult.csPrice)) {

                            textPrice.setVisibility(View.VISIBLE);
                            textPrice.setText(whatsFreshResult.propertySaleType.csOptionName + " - " + myContext.getResources().getString(R.string.id_for_sale_capital));

                        } else {

                            textPrice.setVisibility(View.VISIBLE);
                            textPrice.setText(whatsFreshResult.propertySaleType.csOptionName + " - " + whatsFreshResult.csCurrencySymbol + " " + payableAmount2);
                        }

                    } else {
                        textPrice.setVisibility(View.GONE);
                        textViewType.setText(myContext.getResources().getString(R.string.id_real_estate) + " - " + whatsFreshResult.propertySaleType.csOptionName);
                        textViewType.setTypeface(Typeface.DEFAULT_BOLD);
                        textViewType.setTextSize(TypedValue.COMPLEX_UNIT_SP, myContext.getResources().getInteger(R.integer.what_fresh_listing_type_text_size));

                    }

                } else {
                    if (CommonMethods.isPriceZero(whatsFreshResult.csPrice) || CommonMethods.isEmpty(whatsFreshResult.csPrice)) {
                        textPrice.setVisibility(View.GONE);
                        textViewType.setTypeface(Typeface.DEFAULT_BOLD);
                        textViewType.setTextSize(TypedValue.COMPLEX_UNIT_SP, myContext.getResources().getInteger(R.integer.what_fresh_listing_type_text_size));

                        String forSale = myContext.getResources().getString(R.string.id_for_sale_capital);
                        if (whatsFreshResult.propertySaleType != null) {
                            if (whatsFreshResult.propertySaleType.csOptionID.equals(AppConstants.PROPERTY_UNDER_OFFER)) {
                                forSale = myContext.getResources().getString(R.string.id_under_offer);
                            }
                        }
                        textViewType.setText(myContext.getResources().getString(R.string.id_real_estate) + " - " + forSale);

                    } else {
                        textPrice.setVisibility(View.VISIBLE);
                        textPrice.setText(whatsFreshResult.csCurrencySymbol + " " + payableAmount2);
                        if (whatsFreshResult.propertySaleType == null) {
                            textViewType.setText(whatsFreshResult.ListingType.csOptionName);
                        } else {
                            textViewType.setText(whatsFreshResult.ListingType.csOptionName + " - " + whatsFreshResult.propertySaleType.csOptionName);
                        }
                    }

                }

            } else {

                // A rental keeps the price line as set above and labels the cell rental, or under
                // offer for the PROPERTY_UNDER_OFFER sale type.
                String rental = myContext.getResources().getString(R.string.id_rental);
                if (whatsFreshResult.propertySaleType != null) {
                    if (whatsFreshResult.propertySaleType.csOptionID.equals(AppConstants.PROPERTY_UNDER_OFFER)) {
                        rental = myContext.getResources().getString(R.string.id_under_offer);
                    }
                }
                textViewType.setText(whatsFreshResult.ListingType.csOptionName + " - " + rental);
            }


        } else if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
            // A classified hides the price when isPriceZero holds for it, and otherwise shows the
            // symbol and the formatted amount.
            String payableAmount2 = CommonMethods.getFormattedPriceWhatsFresh(whatsFreshResult.csPrice, whatsFreshResult.csCurrencyCode, whatsFreshResult.PaymentInterval, whatsFreshResult.isSale, false, null);
            if (CommonMethods.isPriceZero(whatsFreshResult.csPrice)) textPrice.setVisibility(View.GONE);
            else {
                textPrice.setVisibility(View.VISIBLE);
                textPrice.setText(whatsFreshResult.csCurrencySymbol + " " + payableAmount2);
            }

            textPrice.setTypeface(Typeface.DEFAULT);

        } else {
            // Types that none of the branches above handle show no price line.
            textPrice.setVisibility(View.GONE);
        }


        // Runs after the price branches, so a community listing always ends with a bold label made
        // of its option name and CommunityTypeDesc.
        if (whatsFreshResult.ListingType.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID)) {
            textViewType.setTypeface(Typeface.DEFAULT_BOLD);
            textViewType.setTextSize(TypedValue.COMPLEX_UNIT_SP, myContext.getResources().getInteger(R.integer.what_fresh_listing_type_text_size));
            textViewType.setText(whatsFreshResult.ListingType.csOptionName + " - " + whatsFreshResult.csCommunityDesc);

        }

        // The icons are drawn from the flags on the result, which the like and bookmark flows and
        // onActivityResult keep current.
        updateLike(whatsFreshResult.isLiked, icLike);
        updateBookmark(whatsFreshResult.isBookmarked, icBookmark);

        // A listing limited to another country shows a message naming that country instead of
        // opening. Otherwise its view screen opens for a result, so changes made there come back
        // through onActivityResult.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!whatsFreshResult.isVisibilityAllowed) {
                    String selectedCountryName = getCountryNameFromCode(whatsFreshResult.csVisibleCountryName);
                    CommonMethods.showMessageBox("", String.format(getResources().getString(R.string.id_this_profile_visible_in_country), selectedCountryName), myContext);
                } else {
                    Intent intent = ListingOptions.getViewListingIntent(whatsFreshResult.csID, whatsFreshResult.csName, whatsFreshResult.ListingType, myContext);
                    startActivityForResult(intent, WHATS_FRESH_REQ_CODE);
                }
            }
        });

        layoutFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filler cells from getManualRecord ignore like and bookmark taps.
                if (whatsFreshResult.isFakeData) return;
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    // The opposite state is requested. The flag and the icon are then set from
                    // the server's IsLiked value in updateLikeHandler.
                    likeResult = whatsFreshResult;
                    UpdateLike(whatsFreshResult.csID, whatsFreshResult.ListingType.csOptionID, !whatsFreshResult.isLiked, icLike);
                } else {
                    CommonMethods.showRegisterDialog(myContext);
                }
            }
        });

        layoutBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (whatsFreshResult.isFakeData) return;
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    // Unlike likes, the bookmark flag is flipped before the request.
                    // UpdateBookmark reverts the flag and the icon if the call fails.
                    whatsFreshResult.isBookmarked = !whatsFreshResult.isBookmarked;
                    UpdateBookmark(whatsFreshResult.csID, whatsFreshResult.ListingType.csOptionID, whatsFreshResult.isBookmarked, icBookmark);
                } else {
                    CommonMethods.showRegisterDialog(myContext);
                }
            }
        });

        layoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the short link is empty it is fetched, and on success it is cached on the
                // result, so later shares of the same listing go straight to the share sheet.
                if (whatsFreshResult.csBitlyURL.equals("")) {
                    callAPIForBitleyURL(whatsFreshResult);
                } else {
                    shareApp(whatsFreshResult.csBitlyURL, whatsFreshResult.isOwner, whatsFreshResult.csName, whatsFreshResult.ListingType.csOptionID);
                }
            }
        });
    }

    /**
     * Blocks the screen with a non-cancelable progress dialog while the short link is fetched. On
     * success the link is stored on the listing, the dialog is dismissed and sharing opens. On
     * failure the dialog is only dismissed.
     */
    private void callAPIForBitleyURL(WhatsFreshResult whatsFreshResult) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        GetBitlayURLApiCall getBitlayURLApiCall = new GetBitlayURLApiCall(myContext, whatsFreshResult.csID, whatsFreshResult.csPostType);
        getBitlayURLApiCall.setResponseListner(new GetBitlayURLApiCall.ResponseListner() {
            @Override
            public void onSuccess(String bitlyURL) {
                whatsFreshResult.csBitlyURL = bitlyURL;

                progressDialog.dismiss();
                shareApp(bitlyURL, whatsFreshResult.isOwner, whatsFreshResult.csName, whatsFreshResult.ListingType.csOptionID);
            }

            @Override
            public void onFailed() {
                progressDialog.dismiss();
            }
        });
        getBitlayURLApiCall.gettingBitlayURL();
    }


    //Get country name from country code
    public String getCountryNameFromCode(String countryCode) {
        // The country list is reloaded on each call. Matching ignores case, and the name of the
        // last matching entry wins.
        countryArrayList = xRefTable.getCountryList(myContext, false);
        String selectedCountry = "";
        for (int i = 0; i < countryArrayList.size(); i++) {
            Country c = countryArrayList.get(i);
            if (c.csCountryCode.equalsIgnoreCase(countryCode)) {
                selectedCountry = c.csCountryName;
            }
        }
        // An unknown code falls back to the code itself, so the message always names something.
        if (selectedCountry.length() > 0) return selectedCountry;
        else
            return countryCode;

    }

    //Share Options
    private void shareApp(String shareUrl, boolean isOwner, String listingName, String listingType) {
        // Opens the share sheet for a listing link, or with an empty link when called from the
        // header share button. Facebook and SMS choices go through the menu panel, and the
        // Facebook path also receives the owner flag, name and listing type.
        ShareApp shareApp = new ShareApp(myContext, shareUrl, "", "", "", false);
        shareApp.setShareProfileFlag(false);
        shareApp.setListener(new ShareApp.ShareAppListener() {
            @Override
            public void onFacebookShare(String shareText) {
                menuNavigationPanel.shareFacebook(shareText, isOwner, listingName, listingType);
            }

            @Override
            public void onMessageShare(String shareText, boolean isNuseraddedMessage) {
                // Messenger sharing happens only when isNuseraddedMessage is false. It sends a
                // bundled PNG drawable referenced by an android.resource URI, and if Messenger is
                // not installed a toast says so.
                if (!isNuseraddedMessage) {
                    try {
                        ShareToMessengerParamsBuilder shareToMessengerParamsBuilder = ShareToMessengerParams.newBuilder(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + myContext.getPackageName() + "/drawable/workapp_share_message"), "image/png");
                        MessengerUtils.shareToMessenger(
                                WhatsFreshActivity.this,
                                WHATS_FRESH_REQ_CODE,
                                shareToMessengerParamsBuilder.build());
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(myContext, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onSMSShare(String shareText) {
                menuNavigationPanel.SendSMS(shareText);
            }
        });
        // The share is recorded as an analytics event before the sheet opens.
        CommonMethods.addActionPerformedEventOnFlurry("Home", "Share_WorkApp");
        shareApp.openDefaultShare();
    }

    /**
     * navigationBarInit runs again on every resume, so the bottom bar is bound to this activity
     * each time it comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    /**
     * If the drawer is open, back closes it; otherwise back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else super.onBackPressed();
    }

    /**
     * Swaps the like icon between its on and off images.
     */
    public void updateLike(boolean isLiked, ImageView like) {
        if (isLiked) {
            like.setImageResource(R.drawable.ic_favourite_on);
        } else {
            like.setImageResource(R.drawable.ic_like_wf_off);
        }
    }

    /**
     * Follows the same pattern for the bookmark icon: isLiked here carries the bookmark state, and
     * like is the bookmark icon.
     */
    public void updateBookmark(boolean isLiked, ImageView like) {
        if (isLiked) {
            like.setImageResource(R.drawable.search_bookmark_on);
        } else {
            like.setImageResource(R.drawable.ic_book_mark_off_v3);
        }
    }

    public void setLike(ImageView like, boolean isLiked) {
    }

    /**
     * Sends an add or delete like request on a worker thread behind a non-cancelable progress
     * dialog. The reply reaches updateLikeHandler as code 1 with the JSON, -1 for a non-200
     * status, or 0 with the failure text.
     */
    public void UpdateLike(final String csListingId, final String csListingType, final boolean isLiked, ImageView like) {

        // The tapped icon is kept in the imageShare field so that updateLikeHandler can redraw it
        // when the reply arrives.
        this.imageShare = like;

        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread updateLikeThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                JSONObject paramObject;

                try {
                    paramObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("entity_id", csListingId);
                    // RV posts are sent with the AUTO entity type; every other type is sent as
                    // given.
                    dataObject.put("entity_type", csListingType.equalsIgnoreCase(AppConstants.RV_POST) ? AppConstants.AUTO : csListingType);
                    paramObject.put("data", dataObject);
                    paramObject.put("lang", CommonMethods.getLangCode());

                    // isLiked is the requested state: true sends mode add and false sends mode
                    // delete.
                    if (isLiked) paramObject.put("mode", "add");
                    else paramObject.put("mode", "delete");

                    Logger.errorLog("Like Param = " + paramObject.toString());
                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/listinglike", paramObject.toString(), true);
                    int nResponseCode = appResponse.getStatusCode();

                    if (nResponseCode == 200) {
                        String strResponse = appResponse.getContentData();
                        Logger.errorLog(strResponse);
                        dataObject = new JSONObject(strResponse);
                        updateLikeHandler.obtainMessage(1, dataObject).sendToTarget();

                    } else {
                        updateLikeHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String strNetworkFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateLikeHandler.obtainMessage(0, strNetworkFailure).sendToTarget();
                }
            }
        });
        updateLikeThread.start();
    }

    /**
     * Runs on the main thread where it was constructed. The progress dialog is dismissed first for
     * every code, so the screen is not left blocked.
     */
    Handler updateLikeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject locationObj = (JSONObject) msg.obj;
                    if (locationObj.has("status")) {
                        String status = locationObj.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            // Only a success status changes anything. IsLiked "0" means not liked
                            // and any other value means liked. The value is stored on likeResult
                            // and drawn on the saved icon, so the cell follows the server rather
                            // than the request. A -1 code only closes the dialog.
                            String addedLike = locationObj.getString("IsLiked");
                            boolean isLiked = true;
                            if (addedLike.equalsIgnoreCase("0")) isLiked = false;
                            if (likeResult != null) likeResult.isLiked = isLiked;
                            updateLike(isLiked, imageShare);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    Logger.writeErrorLog(myContext, "updateLikeHandler JSONException error is = " + e.getMessage());
                }
            } else if (msg.what == 0) {
                String errorText = (String) msg.obj;
                Logger.writeErrorLog(myContext, "updateLikeHandler JSONException error is = " + errorText);
                CommonMethods.showMessageBox("", errorText, myContext);
            }

        }
    };

    /**
     * The icon is set to the requested state on success; on failure the icon and the listing's
     * flag return to the previous state.
     */
    public void UpdateBookmark(String csListingId, String csListingType, final boolean isLiked, final ImageView like) {

        // The flag passed in is the new state, already stored on the listing. UpdateBookmark sends
        // it and reports back through the listener.
        UpdateBookmark updateBookmark = new UpdateBookmark(myContext, csListingId, csListingType);
        updateBookmark.updateBookmarkListener(new UpdateBookmark.UpdateBookmarkListener() {
            @Override
            public void onSuccess() {
                updateBookmark(isLiked, like);
            }

            @Override
            public void onFail() {
                // On failure the icon returns to the old state, and every list entry with this id
                // gets its flag reset as well.
                updateBookmark(!isLiked, like);
                for (WhatsFreshData whatsFreshData : whatsFreshDataArrayList) {
                    if (whatsFreshData.whatsFreshResult != null && csListingId.equalsIgnoreCase(whatsFreshData.whatsFreshResult.csID))
                        whatsFreshData.whatsFreshResult.isBookmarked = !isLiked;
                }
            }
        });
        updateBookmark.UpdateBookmark(isLiked);

    }

    /**
     * A guest gets the register dialog instead of the filter.
     */
    public void filterPopup() {
        if (!(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0)) {
            CommonMethods.showRegisterDialog(myContext);
        } else whatsFreshFilterPopup();
    }

    //Show Filter Dialog
    public void showDialog() {
        // Shown when a country-wide or worldwide page comes back empty. OK opens the filter
        // through filterPopup, so a guest is asked to register; Cancel just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(WhatsFreshActivity.this);

        builder.setMessage(getResources().getString(R.string.id_whats_fresh_change_filter));
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.id_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        filterPopup();
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(R.string.id_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        // A reply can arrive while the activity is finishing, when showing a dialog would fail.
        // The check skips that case, and the catch handles a window token that is no longer valid.
        if (!((Activity) myContext).isFinishing()) {
            try {
                builder.show();
            } catch (WindowManager.BadTokenException e) {

                Log.e("WindowManagerBad ", e.toString());
            }
        }
    }

    /**
     * Shown when a near-me page comes back empty. OK switches to country-wide, resets to page 1
     * and fetches again; Cancel keeps near-me.
     */
    public void dialogForCountrySearch() {
        String message = myContext.getResources().getString(R.string.id_whats_fresh_change_countrywide);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        try {
            alertDialogBuilder.setMessage(message).setPositiveButton(R.string.id_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    nCurrentPageNumber = 1;
                    setCountryValues();
                    refreshWhatsFresh();
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles the listing view screen that a cell opened. On RESULT_OK it copies the returned
     * liked and bookmarked state onto every entry with the returned id and redraws the grid, so
     * the icons match what the user did there.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == WHATS_FRESH_REQ_CODE) {
            String listingId = data.getStringExtra("id");
            boolean isLiked = data.getBooleanExtra("isLiked", false);
            boolean isBookMarked = data.getBooleanExtra("isBookMarked", false);
            // Matching ignores case on the listing id, and billboard entries, which have no
            // result, are skipped.
            for (int position = 0; position < whatsFreshDataArrayList.size(); position++) {
                if (whatsFreshDataArrayList.get(position).whatsFreshResult != null && listingId.equalsIgnoreCase(whatsFreshDataArrayList.get(position).whatsFreshResult.csID)) {
                    whatsFreshDataArrayList.get(position).whatsFreshResult.isLiked = isLiked;
                    whatsFreshDataArrayList.get(position).whatsFreshResult.isBookmarked = isBookMarked;
                }
            }
            if (myRecyclerViewAdapter != null) {
                myRecyclerViewAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * The login launcher refreshes the header only on RESULT_OK. A cancelled login leaves the
     * sign-in button in place.
     */
    public void registerActivityResults() {
        loginActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            checkLoginStatus();
                        }
                    }
                });
    }

    /**
     * Also stops the pull-to-refresh spinner, so any load path that ends here clears both
     * indicators.
     */
    public void hideShimmerLayout() {
        shimmerLayout.setVisibility(View.GONE);
        shimmerViewContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        shimmerViewContainer.stopShimmerAnimation();
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Hides the grid while the placeholder animates; only page-1 requests call it.
     */
    public void showShimmerLayout() {
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerViewContainer.setVisibility(View.VISIBLE);
        shimmerViewContainer.startShimmerAnimation();
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * The single list instance that the adapter also holds. It is cleared and appended to but
     * never reassigned, so the adapter sees every change once it is notified.
     */
    private ArrayList<WhatsFreshData> whatsFreshDataArrayList = new ArrayList<>();

    /**
     * Presents the shared list plus one trailing loading row, and binding that row is what drives
     * paging.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
        /**
         * The same list object as the activity's field, passed in by populateAdapter.
         */
        ArrayList<WhatsFreshData> whatsFreshDataArrayList;
        private LayoutInflater mInflater;

        MyRecyclerViewAdapter(Context context, ArrayList<WhatsFreshData> whatsFreshDataArrayList) {
            this.mInflater = LayoutInflater.from(context);
            this.whatsFreshDataArrayList = whatsFreshDataArrayList;
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the layout for the view type: a listing cell, a billboard cell or the
            // loading row.
            if (viewType == gridView) {
                View itemView = mInflater.inflate(R.layout.whats_fresh_cell_v3, parent, false);
                return new gridViewHolder(itemView);
            } else if (viewType == billBoard) {
                View view = mInflater.inflate(R.layout.whats_fresh_billboard_cell, parent, false);
                if (view != null) {
                    return new billboardViewHolder(view);
                }
            } else if (viewType == spinnerRow) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_row, parent, false);
                if (view != null) {
                    return new loadingViewHolder(view);
                }
            }
            return null;
        }

        // binds the data to the view at each row
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The loading row is 70 dp tall while more pages exist and zero height otherwise.
            // While pages remain, binding it starts the next page once, guarded by
            // isLoadingNextPage. With totalpages 3 and page 1 loaded, the first bind moves to page
            // 2, and later binds wait for the reply.
            if (holder.getItemViewType() == spinnerRow) {
                loadingViewHolder loadingViewHolder = (loadingViewHolder) holder;
                if (nCurrentPageNumber < nTotalPages) {
                    loadingViewHolder.itemView.getLayoutParams().height = CommonMethods.dpToPx(70, myContext);
                    if (!isLoadingNextPage) {
                        isLoadingNextPage = true;
                        ++nCurrentPageNumber;
                        getSearchResults(nCurrentPageNumber);
                    }
                } else {
                    loadingViewHolder.itemView.getLayoutParams().height = 0;
                }
            } else {
                // Every other position maps straight to a list index, because the loading row is
                // the only extra position and it is always last.
                WhatsFreshData whatsFreshData = whatsFreshDataArrayList.get(position);
                if (holder.getItemViewType() == billBoard) {
                    billboardViewHolder billboardViewHolder = (billboardViewHolder) holder;
                    Log.d("mLogs", "onBindViewHolder: csid" + whatsFreshData.billBoard.csID);
                    billboardViewHolder.setBillBoard(whatsFreshData.billBoard);
                } else if (holder.getItemViewType() == gridView) {
                    gridViewHolder gridViewHolder = (gridViewHolder) holder;
                    if (whatsFreshDataArrayList.get(position).whatsFreshResult != null) {
                        gridViewHolder.setUpLayout(whatsFreshDataArrayList.get(position).whatsFreshResult);

                    }
                }
            }
        }

        // total number of cells, including the loading row
        @Override
        public int getItemCount() {
            // With 10 entries the count is 11, and index 10 is the loading row.
            return (whatsFreshDataArrayList.size() + 1);
        }

        @Override
        public int getItemViewType(int position) {
            // The last position is always the loading row. Otherwise a set billboard gives a
            // billboard cell, and anything else, including filler cells, gives a listing cell.
            if (position == (getItemCount() - 1))
                return spinnerRow;
            else if (whatsFreshDataArrayList.get(position).billBoard != null) {
                return billBoard;
            } else {
                return gridView;
            }
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {
            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the loading row, whose height onBindViewHolder sets.
         */
        public class loadingViewHolder extends ViewHolder {
            public loadingViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Looks up the billboard views once per holder, because the same holder may later show
         * either an image billboard or a video billboard.
         */
        public class billboardViewHolder extends ViewHolder {
            ImageView img_billboard;
            private ProgressBar progressBar;
            RelativeLayout layoutImage;
            RelativeLayout layoutVideo;
            RelativeLayout layoutVideoView;
            TextView textClick;
            ImageView imageSound;
            MutableVideoView videoView;
            View fullScreenView;
            ProgressBar videoProgressBar;

            public billboardViewHolder(View view) {
                super(view);
                img_billboard = view.findViewById(R.id.img_billboard);
                progressBar = view.findViewById(R.id.progressBar);
                videoView = view.findViewById(R.id.videoView);
                textClick = view.findViewById(R.id.textClick);
                layoutImage = view.findViewById(R.id.layoutImage);
                layoutVideo = view.findViewById(R.id.layoutVideo);
                layoutVideoView = view.findViewById(R.id.layoutVideoView);
                fullScreenView = view.findViewById(R.id.fullScreenView);
                videoProgressBar = view.findViewById(R.id.progressVideo);
                imageSound = view.findViewById(R.id.imageSound);
                // The image progress bar starts visible, and CommonMethods.populateBillBoard
                // receives it when an image loads.
                progressBar.setVisibility(View.VISIBLE);
            }

            /**
             * Switches between the image and video layouts on every bind because holders are
             * recycled. A video billboard gets a new BillboardVideoView over the cached views, and
             * an image billboard is loaded into img_billboard.
             */
            public void setBillBoard(BillBoard billBoard) {

                if (billBoard.isVideo) {
                    Log.d("mLogs", "setBillBoardisVideo: ADid = " + billBoard.csAdId + "\n image url" + billBoard.Url);
                    layoutImage.setVisibility(View.GONE);
                    layoutVideo.setVisibility(View.VISIBLE);
                    BillboardVideoView
                            billboardVideoView = new BillboardVideoView(textClick, layoutVideoView, fullScreenView, imageSound, videoView, videoProgressBar, billBoard, myContext);
                    billboardVideoView.initVideoView();
                } else {
                    Log.d("mLogs", "setBillBoardisImage: ADid = " + billBoard.csAdId + "\n image url" + billBoard.Url);
                    progressBar.setVisibility(View.VISIBLE);
                    layoutImage.setVisibility(View.VISIBLE);
                    layoutVideo.setVisibility(View.GONE);
                    CommonMethods.populateBillBoard(img_billboard, billBoard, myContext, false, progressBar);
                }

            }
        }

        /**
         * Holds a listing cell and hands binding to the activity's populateLayout.
         */
        public class gridViewHolder extends ViewHolder {
            public gridViewHolder(View itemView) {
                super(itemView);
            }

            public void setUpLayout(final WhatsFreshResult whatsFreshResult) {
                populateLayout(itemView, whatsFreshResult, myContext);
            }


        }

    }

    /**
     * Builds the filler listing that is inserted before a billboard when a row would otherwise be
     * half full. It is marked fake so like and bookmark taps are ignored, it is visible everywhere
     * so a tap opens its listing, and it has no image, so the cell shows the logo.
     */
    public WhatsFreshData getManualRecord() {
        Log.d("mLogs", "getManualRecord: coming for manual data");
        WhatsFreshResult workappAds = new WhatsFreshResult();
        workappAds.isFakeData = true;
        // The filler's listing id differs between the beta release mode and every other mode.
        if (WorkAppApplication.RELEASE_MODE == CommonEnum.ReleaseMode.eBeta)
            workappAds.csID = "553";
        else
            workappAds.csID = "1650";
        workappAds.csName = "Sample Company Pty Ltd.";
        workappAds.csDescription = "";
        workappAds.csPrice = "";
        workappAds.csLocation = getString(R.string.id_brisbane_aus);
        workappAds.nUpdateTime = 1564725801;
        workappAds.csCurrencyCode = "";
        workappAds.csCurrencySymbol = "";
        workappAds.csCommunityDesc = "";
        workappAds.csShareURL = "https://listings.example/business/SampleCompany/Sk5YUUFEdmUyc0diaWNoSzR0TTk4UT09";
        workappAds.isVisibilityAllowed = true;
        workappAds.csVisibleCountryName = "";
        workappAds.csImageURL = "";
        workappAds.ListingType = ListingOptions.getBusinessOption(myContext);

        return new WhatsFreshData(workappAds, null);
    }
}
