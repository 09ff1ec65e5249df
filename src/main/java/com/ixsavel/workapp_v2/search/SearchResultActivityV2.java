/*
 * Shows paged listing search results for a WorkAppSearch passed in the launching intent under
 * "search", and lets the user change keyword, place, search area and sort order before searching
 * again. The sort, area, keyword and place controls write into the one shared workAppSearch
 * object, and most then call getSearchResultList. That method resets or advances the paging fields
 * and hands the query to MySearchResultList, whose callback fills waSearchResults and the
 * SearchListAdapter shown as a list or a two-column grid. Place suggestions and details come from
 * the Google Places web services, fetched off the UI thread. Facebook link and Messenger sharing,
 * location permission replies and GPS prompts are also handled here.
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
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.classes.TempAddressInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.utils.ShimmerLayout;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.search.search_option.SearchOptionActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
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
 * Handles clicks for its own buttons and receives MyGeoLocation callbacks. workAppSearch is read
 * from the intent in onCreate before init runs, because nearly every setup step reads it.
 */
public class SearchResultActivityV2 extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {

    SearchResultActivityV2 myContext;
    DrawerLayout drawer;
    View menu_navigation;
    MenuNavigationPanel menuNavigationPanel;
    View navigation;
    AutoCompleteTextView editLocation;
    EditText editSearch;
    ImageView imageCity, imageCountry, imageWorldWide, imageNext;
    ImageView imageBack;
    ImageView imgAdvanceSearch;
    TextView sortTypeText, freshestText;
    SwipeRefreshLayout swipeRefreshLayout;


    RelativeLayout filterButtonLayout, priceSearchLayout, ratingsSearchLayout, closestSearchLayout, freshestSearchLayout, closestLayout, priceLayout;
    Spinner spinnerOptionSearch, spinnerPriceRange;
    /**
     * Place ID and coordinates of the chosen location, kept as strings. They are filled from the
     * incoming search's address, from a picked suggestion, or from the advanced-search result.
     */
    String csPlaceID = "", csLatitude = "", csLongitude = "";
    LinearLayout cityLayout, countryLayout, worldwideLayout, searchOptionLayout, freshestLayout;
    RecyclerView recycleListing;

    /**
     * Tracks whether the sort panel searchOptionLayout is open. The filter button toggles it, and
     * each sort choice closes it.
     */
    boolean isSearchOptionVisible = false;
    ArrayList<OptionType> searchOptionList = new ArrayList<OptionType>();
    ArrayList<OptionType> priceOptionList = new ArrayList<OptionType>();

    ArrayAdapter<String> searchOptionAdapter = null;
    ArrayAdapter<String> priceOptionAdapter = null;

    OptionType selectedSearchOption = null;
    OptionType selectedPriceOption = null;

    ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();
    LocationInfo selectedLocationInfo = null;
    /**
     * Set before a next page is requested and cleared when any result arrives, so repeated
     * bottom-reached events start only one page load at a time.
     */
    boolean isSearchInProgress = false;

    String csLastSearchQuery = "";
    /**
     * Keyword text sent with each search. It follows every edit in editSearch, so a new search
     * uses the typed text even if the next button was not pressed.
     */
    String csSuggestedString = "";

    // for paging
    int nTotalResults = 0;
    /**
     * Paging state, reset together by initResultIndex. The total, the last index and the page
     * count are copied from each result callback, and nPageNumber counts the pages requested,
     * starting at 1.
     */
    int nLastResultIndex = -1;
    int nNumberOfPages = -1;
    int nPageNumber = 1;

    SearchListAdapter searchListAdapter;
    /**
     * Request codes. ACTIVITY_INTENT is for an opened listing, whose result goes to the adapter;
     * SEARCH_OPTION_INTENT is for the advanced search screen, whose result replaces workAppSearch.
     */
    int ACTIVITY_INTENT = 1;
    int SEARCH_OPTION_INTENT = 10002;

    WorkAppSearch workAppSearch = null;
    /**
     * Rows shown by the adapter. A first page or a swipe refresh replaces this reference with the
     * callback's list, while later pages are appended to it.
     */
    ArrayList<WASearchResult> waSearchResults = new ArrayList<WASearchResult>();

    /**
     * Registered in onResume and unregistered in onPause, filtered to the location broadcast
     * action.
     */
    MyReceiver myReceiver;
    IntentFilter intentFilter;

    BottomNavigationBar bottomNavigationBar = null;
    /**
     * Swallows the first selection callback of the sort spinner, the one that follows the
     * setSelection made while its adapter is set up, so opening the screen does not start a search
     * from it.
     */
    private boolean isSpinnerInit = true;
    /**
     * When true, the sort spinner starts at position 0 instead of 1 and the first-callback guard
     * is skipped. The next selection then changes the views without searching, after which the
     * flag clears.
     */
    private boolean isProfileSearch = false;
    private ShimmerLayout shimmerLayout;
    private View skeltonGridView, skeltonLinearView, skeltonBGLayout;
    private RelativeLayout rlBGShimmerGrid;

    xRefTable xRefTableObject;
    /**
     * 1 for a single-column list, 2 for a grid. It is chosen in init from the category and read by
     * the shimmer skeleton, the layout manager and the filler-row rule on the last page.
     */
    private int recyclerColumns = 1;


    /**
     * Created anew on each shareFacebook call. onActivityResult forwards the two fixed share
     * request codes to it only once it exists.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Each resume rebinds the bottom bar, obtained from the application, to this activity. It also
     * registers the receiver that onPause unregisters and redraws the current rows, so changes
     * made on a screen opened from here show up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
        registerReceiver(myReceiver, intentFilter);
        if (searchListAdapter != null) {
            searchListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open navigation drawer and only leaves the screen when the
        // drawer is already closed.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // On builds below Lollipop a Holo theme is applied. This must come before super.onCreate
        // and setContentView so the views are inflated with it.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_v2);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
        myContext = SearchResultActivityV2.this;

        // The search must be read from the extras before init, updateSearchString and the option
        // lists, which all read workAppSearch and its category.
        Bundle ex = getIntent().getExtras();
        workAppSearch = (WorkAppSearch) ex.getSerializable("search");
        csSuggestedString = workAppSearch.csKeyWord;
        csLastSearchQuery = workAppSearch.csKeyWord;

        // init builds the views and listeners, MenuNavigationInit sets up the drawer, and
        // updateSearchString writes the hint. The sort restore below relies on the views these
        // create.
        init();
        MenuNavigationInit();
        updateSearchString();
        try {
            Log.d("mLogs", "onCreate: workAppSearch.SortType.csOptionName: " + workAppSearch.SortType.csOptionName);
            Log.d("mLogs", "onCreate: workAppSearch.isWorldWide: " + workAppSearch.isWorldWide);
            // Restores the incoming sort option by name. Freshest passes false so a stored city or
            // country flag is kept: with isCity true, updateSearchOption sets isWorldWide back to
            // false and searches by city. Closest starts a search at once. Price only syncs the
            // price spinner to the stored order, and rating only sets views, leaving the search to
            // the spinner callbacks. A null SortType or name throws here and is only logged.
            if (workAppSearch.SortType.csOptionName.equalsIgnoreCase(WorkAppSearch.getFreshSortOption(myContext).csOptionName)) {

                searchByFreshest(false);

            } else if (workAppSearch.SortType.csOptionName.equalsIgnoreCase(WorkAppSearch.getDistanceSortOption(myContext).csOptionName)) {

                searchByClosest();

            } else if (workAppSearch.SortType.csOptionName.equalsIgnoreCase(WorkAppSearch.getPriceSortOption(myContext).csOptionName)) {

                setVisiblityOFViewsForPrice(false);

            } else if (workAppSearch.SortType.csOptionName.equalsIgnoreCase(WorkAppSearch.getRatingSortOption(myContext).csOptionName)) {

                searchByRating();
            }
        } catch (Exception e) {
            Logger.writeErrorLog(myContext, "Error occued at SearchResultActivity2.java = " + e.toString());
        }
    }

    /**
     * recyclerColumns is computed first because showShimmerLayout, called right after, picks the
     * grid or list skeleton from it.
     */
    public void init() {
        shimmerLayout = (ShimmerLayout) findViewById(R.id.shimmerLayout);
        skeltonGridView = (View) findViewById(R.id.skeltonGridView);
        skeltonLinearView = (View) findViewById(R.id.skeltonLinearView);
        skeltonBGLayout = (View) findViewById(R.id.skeltonBGLayout);
        rlBGShimmerGrid = (RelativeLayout) findViewById(R.id.rlBGShimmerGrid);

        // Business is matched by option ID; classified, auto, RV auto and event are matched by
        // option name. Any of these gives a two-column grid, while a null category or any other
        // one gives a single column.
        if (workAppSearch.category != null && (workAppSearch.category.csOptionID.equals(ListingOptions.getBusinessOption(myContext).csOptionID) ||
                workAppSearch.category.csOptionName.equals(ListingOptions.getClassifiedOption(myContext).csOptionName) ||
                workAppSearch.category.csOptionName.equals(ListingOptions.getAutoOption(myContext).csOptionName) ||
                workAppSearch.category.csOptionName.equals(ListingOptions.getRvAutoOption(myContext).csOptionName) ||
                workAppSearch.category.csOptionName.equals(ListingOptions.getEventOption(myContext).csOptionName)
        )) {
            recyclerColumns = 2;
        } else {
            recyclerColumns = 1;
        }
        showShimmerLayout();
        shimmerLayout.setShimmerColor(getResources().getColor(R.color.loading_animation_color));
        shimmerLayout.setAlpha(0.4f);
        shimmerLayout.setShimmerAngle(10);

        editSearch = (EditText) findViewById(R.id.editSearch);
        editLocation = (AutoCompleteTextView) findViewById(R.id.editLocation);
        imageCity = (ImageView) findViewById(R.id.imageCity);
        imageCountry = (ImageView) findViewById(R.id.imageCountry);
        imageWorldWide = (ImageView) findViewById(R.id.imageWorldWide);
        imageNext = (ImageView) findViewById(R.id.imageNext);
        imageBack = (ImageView) findViewById(R.id.btn_back);
        imgAdvanceSearch = (ImageView) findViewById(R.id.imgAdvanceSearch);
        sortTypeText = (TextView) findViewById(R.id.sortTypeText);
        freshestText = (TextView) findViewById(R.id.freshestText);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        spinnerOptionSearch = (Spinner) findViewById(R.id.spinnerOption);
        spinnerPriceRange = (Spinner) findViewById(R.id.spinnerPriceRange);
        closestLayout = (RelativeLayout) findViewById(R.id.closestLayout);
        priceLayout = (RelativeLayout) findViewById(R.id.priceLayout);
        filterButtonLayout = (RelativeLayout) findViewById(R.id.filterButtonLayout);
        priceSearchLayout = (RelativeLayout) findViewById(R.id.priceSearchLayout);
        ratingsSearchLayout = (RelativeLayout) findViewById(R.id.ratingsSearchLayout);
        closestSearchLayout = (RelativeLayout) findViewById(R.id.closestSearchLayout);
        freshestSearchLayout = (RelativeLayout) findViewById(R.id.freshestSearchLayout);
        freshestLayout = (LinearLayout) findViewById(R.id.freshestLayout);
        cityLayout = (LinearLayout) findViewById(R.id.cityLayout);
        countryLayout = (LinearLayout) findViewById(R.id.countryLayout);
        worldwideLayout = (LinearLayout) findViewById(R.id.worldwideLayout);
        searchOptionLayout = (LinearLayout) findViewById(R.id.searchOptionLayout);
        recycleListing = (RecyclerView) findViewById(R.id.list_search_results);

        // Both adapters start empty and are filled by spinnerForSearchOption and
        // spinnerForPriceOption from the option lists.
        searchOptionAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        priceOptionAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);

        xRefTableObject = new xRefTable(myContext);

        // Suggestions come from GooglePlacesAutocompleteAdapter, whose filter calls autocomplete
        // with the typed text.
        editLocation.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
        editLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH", "Location", "Location_Entered");

                // A picked place turns off worldwide search. selectedLocationInfo and the field
                // text are set before placeDetail, which captures both: the item tells it whether
                // the pick is still current when details arrive, and the text becomes the stored
                // location name.
                workAppSearch.isWorldWide = false;
                selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(position);
                editLocation.setText(selectedLocationInfo.csDescription);
                editLocation.setSelection(editLocation.getText().toString().length());
                csPlaceID = selectedLocationInfo.csPlaceId;
                placeDetail(selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
        imageNext.setOnClickListener(this);

        // Prefills the location only when the incoming address has a non-empty latitude; otherwise
        // the field and coordinates stay empty.
        if (workAppSearch.addressInfo != null && workAppSearch.addressInfo.csLatitude.length() > 0) {
            editLocation.setText(workAppSearch.addressInfo.csLocation);
            csLatitude = workAppSearch.addressInfo.csLatitude;
            csLongitude = workAppSearch.addressInfo.csLongitude;
        }

        // The option list is built and bound before the listener is attached. A position indexes
        // searchOptionList directly because the adapter lists the names in the same order.
        populateSearchOptionList();
        spinnerOptionSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                OptionType option = searchOptionList.get(position);

                // Profile searches skip the first-call guard; otherwise the first callback only
                // clears isSpinnerInit.
                if (isProfileSearch) {
                    isSpinnerInit = false;
                }
                if (isSpinnerInit) {
                    isSpinnerInit = false;

                } else {

                    // Closest shows the distance views and uses the distance sort within the
                    // chosen area. Freshest forces a worldwide area and the fresh sort, and
                    // refreshes the area radios through updateSearchOption. Price sorts ascending
                    // and returns the price spinner to its first entry.
                    if (option.csOptionID.equalsIgnoreCase(AppConstants.Search_Closest)) {
                        closestLayout.setVisibility(View.VISIBLE);
                        priceLayout.setVisibility(View.GONE);
                        freshestLayout.setVisibility(View.GONE);
                        workAppSearch.SortType = WorkAppSearch.getDistanceSortOption(myContext);
                        workAppSearch.isWorldWide = false;

                    } else if (option.csOptionID.equalsIgnoreCase(AppConstants.Search_Freshest)) {
                        workAppSearch.isWorldWide = true;
                        workAppSearch.SortType = WorkAppSearch.getFreshSortOption(myContext);
                        freshestLayout.setVisibility(View.VISIBLE);
                        priceLayout.setVisibility(View.GONE);
                        closestLayout.setVisibility(View.GONE);
                        updateSearchArea(false, false, true);
                        updateSearchOption();

                    } else if (option.csOptionID.equalsIgnoreCase(AppConstants.Search_Price)) {
                        workAppSearch.isWorldWide = false;
                        workAppSearch.SortType = WorkAppSearch.getPriceSortOption(myContext);
                        workAppSearch.csOrder = AppConstants.Ascending;
                        priceLayout.setVisibility(View.VISIBLE);
                        closestLayout.setVisibility(View.GONE);
                        freshestLayout.setVisibility(View.GONE);
                        spinnerPriceRange.setSelection(0);

                    }

                    // With isProfileSearch set, the selection only updates views and the flag is
                    // cleared; otherwise a fresh search runs from page 1.
                    if (isProfileSearch) {
                        isProfileSearch = false;
                    } else {
                        getSearchResultList(false, true);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        populatePriceOptionList();
        spinnerPriceRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Every price spinner callback, including one for the initial selection, sets the
                // order and runs a fresh search from page 1. Position 0 means ascending and every
                // other position descending.
                if (position == 0) {
                    workAppSearch.csOrder = AppConstants.Ascending;

                } else {
                    workAppSearch.csOrder = AppConstants.Descending;
                }

                getSearchResultList(false, true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // For the profile category, non-blank search text forces a worldwide search and
                // locks the location field, which then shows the worldwide label. Clearing the
                // text empties and unlocks the field but leaves isWorldWide as it was.
                if (workAppSearch.category != null &&
                        workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID)) {

                    if (editSearch.getText().toString().trim().length() > 0) {
                        editLocation.setText(getResources().getString(R.string.id_worldwide));
                        editLocation.setEnabled(false);
                        workAppSearch.isWorldWide = true;
                    } else {
                        editLocation.setText("");
                        editLocation.setEnabled(true);
                    }
                }

                csSuggestedString = editSearch.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action behaves like the next button, so both paths read the
                // text and start the same search. Other actions return false and get default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imageNext.performClick();
                    return true;
                }
                return false;
            }
        });
        myReceiver = new MyReceiver();
        // The filter matches only the location action that MyReceiver checks for.
        intentFilter = new IntentFilter("com.ixsavel.workapp.Location");

        Logger.errorLog("latitude " + AppConstants.latitude);
        Logger.errorLog("longitude " + AppConstants.longitude);

        // A geolocation lookup runs only when both stored coordinates are non-zero. Its success
        // callback takes no action, and a failure shows any non-empty message.
        if (AppConstants.latitude != 0.0 && AppConstants.longitude != 0.0) {
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(this);
            myGeoLocation.getGeoLocation();
        }


        // A two-column category gets the grid with its span rules; otherwise
        // NonScrollLayoutManager is used.
        if (recyclerColumns == 2) {
            updateLayoutManager();
        } else {
            NonScrollLayoutManager linearLayoutManager = new NonScrollLayoutManager(myContext);
            recycleListing.setLayoutManager(linearLayoutManager);
        }


        // A pull to refresh passes isSwipeUpdate, so paging resets and the callback replaces the
        // rows instead of appending to them.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSearchResultList(true, true);
            }
        });

        cityLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        worldwideLayout.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        imgAdvanceSearch.setOnClickListener(this);
        filterButtonLayout.setOnClickListener(this);
        priceSearchLayout.setOnClickListener(this);
        ratingsSearchLayout.setOnClickListener(this);
        closestSearchLayout.setOnClickListener(this);
        freshestSearchLayout.setOnClickListener(this);
    }


    /**
     * Builds the search field hint from the search word, the category's display name and the
     * keyword. Classified and wanted each accept two option IDs, and a null category or an ID
     * matching none gives the all label. A null keyword leaves only a trailing space after the
     * category.
     */
    public void updateSearchString() {

        String csSearchCategory = CommonMethods.capitalizeFirstLetterSentence(workAppSearch.category == null ? getResources().getString(R.string.id_all) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID) ? getResources().getString(R.string.id_businessess) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getWorkerOption(myContext).csOptionID) ? getResources().getString(R.string.id_workers) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ? getResources().getString(R.string.id_jobs) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID) ? getResources().getString(R.string.id_tasks) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID) ? getResources().getString(R.string.id_rv) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID) ? getResources().getString(R.string.id_view_community) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID) || workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOptionForSearch(myContext).csOptionID) ? getResources().getString(R.string.id_classifieds) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID) ? getResources().getString(R.string.id_event_small) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ? getResources().getString(R.string.id_auto) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID) ? getResources().getString(R.string.id_real_estate) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getWantedOption(myContext).csOptionID) || workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getWantedOptionForSearch(myContext).csOptionID) ? getResources().getString(R.string.id_wanted_post) :
                workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID) ? getResources().getString(R.string.id_people) : getResources().getString(R.string.id_all));
        String csSearchTitle = getString(R.string.id_search) + " " + csSearchCategory + " "
                + (workAppSearch.csKeyWord == null ? "" : workAppSearch.csKeyWord);

        editSearch.setHint(csSearchTitle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // City and country set the area and, for profile searches only, switch to the distance
            // sort. updateSearchOption then redraws the radios and searches.
            case R.id.cityLayout:
                updateSearchArea(true, false, false);
                if (workAppSearch.category != null &&
                        workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID)) {
                    workAppSearch.SortType = WorkAppSearch.getDistanceSortOption(myContext);
                }
                updateSearchOption();
                break;
            case R.id.countryLayout:
                updateSearchArea(false, true, false);
                if (workAppSearch.category != null &&
                        workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID)) {
                    workAppSearch.SortType = WorkAppSearch.getDistanceSortOption(myContext);
                }
                updateSearchOption();
                break;
            // Worldwide always switches to the fresh sort, whatever the category.
            case R.id.worldwideLayout:
                updateSearchArea(false, false, true);
                workAppSearch.SortType = WorkAppSearch.getFreshSortOption(myContext);
                updateSearchOption();
                break;
            case R.id.filterButtonLayout:
                // Toggles the sort panel. The flag and the visibility change together, so the next
                // tap reverses both.
                if (!isSearchOptionVisible) {
                    isSearchOptionVisible = true;
                    searchOptionLayout.setVisibility(View.VISIBLE);
                } else {
                    isSearchOptionVisible = false;
                    searchOptionLayout.setVisibility(View.GONE);
                }
                break;

            case R.id.priceSearchLayout:
                setVisiblityOFViewsForPrice(true);
                break;
            case R.id.ratingsSearchLayout:
                searchByRating();
                break;
            case R.id.closestSearchLayout:
                searchByClosest();
                break;
            case R.id.freshestSearchLayout:
                searchByFreshest(true);
                break;
            case R.id.imageNext:
                // Copies the typed text into csSuggestedString and runs a new search from page 1.
                csSuggestedString = editSearch.getText().toString();
                getSearchResultList(false, true);
                break;
            case R.id.imgAdvanceSearch:
                // Passes the current search to the advanced search screen. A RESULT_OK reply is
                // applied in onActivityResult.
                Intent intent = new Intent(myContext, SearchOptionActivity.class);
                intent.putExtra("search", workAppSearch);
                startActivityForResult(intent, SEARCH_OPTION_INTENT);

                break;

        }
    }


    /**
     * Switches to the price sort within a local area. A user tap (isCallSort true) resets the
     * order to ascending without moving the spinner. When restoring at start (false), the spinner
     * is moved to match the stored order: 1 for descending, 0 for anything else. No search is
     * started here.
     */
    private void setVisiblityOFViewsForPrice(boolean isCallSort) {
        workAppSearch.isWorldWide = false;
        workAppSearch.SortType = WorkAppSearch.getPriceSortOption(myContext);

        if (isCallSort)
            workAppSearch.csOrder = AppConstants.Ascending;
        else if (workAppSearch.csOrder.equalsIgnoreCase(AppConstants.Descending)) {
            spinnerPriceRange.setSelection(1);
        } else
            spinnerPriceRange.setSelection(0);

        priceLayout.setVisibility(View.VISIBLE);
        closestLayout.setVisibility(View.GONE);
        isSearchOptionVisible = false;
        searchOptionLayout.setVisibility(View.GONE);
        freshestLayout.setVisibility(View.GONE);

        sortTypeText.setText(R.string.id_price);


    }

    /**
     * Switches to the fresh sort. A tap (true) also makes the area worldwide, clearing the city
     * and country flags. At start (false) those flags are kept, and updateSearchOption, which
     * always searches, gives them priority over isWorldWide.
     */
    private void searchByFreshest(boolean isCallSort) {
        workAppSearch.isWorldWide = true;
        workAppSearch.SortType = WorkAppSearch.getFreshSortOption(myContext);
        freshestLayout.setVisibility(View.VISIBLE);
        priceLayout.setVisibility(View.GONE);
        closestLayout.setVisibility(View.GONE);
        if (isCallSort) {
            updateSearchArea(false, false, true);
        }
        updateSearchOption();
        isSearchOptionVisible = false;
        searchOptionLayout.setVisibility(View.GONE);
        sortTypeText.setText(R.string.id_freshest);
    }

    /**
     * Shows the ratings label with the distance views and sets the distance sort outside worldwide
     * mode. It starts no search itself.
     */
    private void searchByRating() {
        sortTypeText.setText(R.string.id_ratings);
        closestLayout.setVisibility(View.VISIBLE);
        priceLayout.setVisibility(View.GONE);
        freshestLayout.setVisibility(View.GONE);
        workAppSearch.SortType = WorkAppSearch.getDistanceSortOption(myContext);
        workAppSearch.isWorldWide = false;
        isSearchOptionVisible = false;
        searchOptionLayout.setVisibility(View.GONE);
    }

    private void searchByClosest() {
        closestLayout.setVisibility(View.VISIBLE);
        priceLayout.setVisibility(View.GONE);
        freshestLayout.setVisibility(View.GONE);
        workAppSearch.SortType = WorkAppSearch.getDistanceSortOption(myContext);
        workAppSearch.isWorldWide = false;
        // The search starts before the panel is hidden and the label changes; those later steps
        // only touch views.
        getSearchResultList(false, true);

        isSearchOptionVisible = false;
        searchOptionLayout.setVisibility(View.GONE);
        sortTypeText.setText(R.string.id_closest);

    }

    /**
     * Called on every resume. The bar comes from the application and is bound to this activity's
     * navigation view, with search selected and saving turned off. Its menu button toggles the
     * drawer.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());

        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);

        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions nSeletedIndex) {
            }
        });
    }


    public void MenuNavigationInit() {

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // The drawer is locked closed, so a swipe cannot open it. It opens only from code, through
        // the bottom bar's menu button, and closes through the panel's close callback or a back
        // press.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // menu navigation panel init
        menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("SEARCH_RESULT");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void populateSearchOptionList() {
        // The option list depends on the category. An empty list leaves the spinner without an
        // adapter and selectedSearchOption null.
        searchOptionList = CommonMethods.getSearchOptionList(myContext, workAppSearch.category);
        if (searchOptionList.size() > 0) {
            selectedSearchOption = searchOptionList.get(0);
            spinnerForSearchOption();
        }
    }

    public void populatePriceOptionList() {
        // Same pattern for price ranges: the first entry becomes the selected option, and the
        // spinner is filled only when the list has entries.
        priceOptionList = CommonMethods.getPriceRange(myContext);
        if (priceOptionList.size() > 0) {
            selectedPriceOption = priceOptionList.get(0);
            spinnerForPriceOption();
        }
    }

    public void spinnerForPriceOption() {
        // Clears the adapter before adding, so a repeated call does not duplicate the names, then
        // starts at the first range.
        priceOptionAdapter.clear();
        for (int a = 0; a < priceOptionList.size(); a++) {
            priceOptionAdapter.add(priceOptionList.get(a).csOptionName);
        }
        spinnerPriceRange.setAdapter(priceOptionAdapter);
        spinnerPriceRange.setSelection(0);
    }

    public void spinnerForSearchOption() {
        // Names are added in list order, which keeps spinner positions aligned with
        // searchOptionList. Outside profile search, the second option is selected at start.
        searchOptionAdapter.clear();
        for (int a = 0; a < searchOptionList.size(); a++) {
            searchOptionAdapter.add(searchOptionList.get(a).csOptionName);
        }
        spinnerOptionSearch.setAdapter(searchOptionAdapter);

        if (isProfileSearch) {
            spinnerOptionSearch.setSelection(0);
        } else {
            spinnerOptionSearch.setSelection(1);
        }
    }

    /* update search area */
    private void updateSearchArea(boolean isCity, boolean isCountry, boolean isWorldWide) {
        // Sets all three flags at once. Every caller here passes exactly one true, so the area
        // choices stay exclusive.
        workAppSearch.isCity = isCity;
        workAppSearch.isCountry = isCountry;
        workAppSearch.isWorldWide = isWorldWide;
    }

    /* update search option*/
    public void updateSearchOption() {
        // City takes precedence over country, and country over worldwide; each of the first two
        // also clears isWorldWide. When no flag is set, the radios are left as they were. A fresh
        // search runs in every case.
        if (workAppSearch.isCity) {
            workAppSearch.isWorldWide = false;
            imageCity.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
            imageCountry.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            imageWorldWide.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
        } else if (workAppSearch.isCountry) {
            workAppSearch.isWorldWide = false;
            imageCity.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            imageCountry.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
            imageWorldWide.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
        } else if (workAppSearch.isWorldWide) {
            imageCity.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            imageCountry.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            imageWorldWide.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
        }
        getSearchResultList(false, true);
    }


    public void initResultIndex() {
        // for paging
        nTotalResults = 0;
        nLastResultIndex = -1;
        nNumberOfPages = -1;
        nPageNumber = 1;
    }

    public void getSearchResultList(boolean isSwipeUpdate, boolean isSearchUpdate) {
        /* if search is called by swipe or search then reset page number*/
        if (isSwipeUpdate || isSearchUpdate) {
            initResultIndex();

        }
        // A new MySearchResultList and listener are made per request. The listener captures
        // isSwipeUpdate, which later decides whether rows are replaced or appended.
        MySearchResultList mySearchResultList = new MySearchResultList(myContext);

        mySearchResultList.setListener(new MySearchResultList.MyListingListener() {
            @Override
            public void onGetSearchResult(ArrayList<WASearchResult> csResultList, int nTotalResultsV, int nLastResultIndex, int nTotalNoofpagesV) {
                // Any reply ends the loading state: the skeleton hides, the list shows and the
                // refresh spinner stops. The paging values and the in-progress flag are updated
                // before the rows are touched.
                hideShimmerLayout();
                recycleListing.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
                nTotalResults = nTotalResultsV;
                SearchResultActivityV2.this.nLastResultIndex = nLastResultIndex;
                nNumberOfPages = nTotalNoofpagesV;
                isSearchInProgress = false;

                // An empty page clears the shown rows if an adapter exists. A worldwide search
                // just reports that no records were found; a local one offers to widen the search
                // through confirmOpenWorldWideSearch.
                if (csResultList.size() < 1) {
                    if (searchListAdapter != null) {
                        waSearchResults.clear();
                        searchListAdapter.notifyDataSetChanged();
                    }
                    if (workAppSearch.isWorldWide)
                        CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_no_records_found_on_search), myContext);
                    else {
                        confirmOpenWorldWideSearch();
                    }

                    return;
                } else {
                    if (csResultList != null && csResultList.size() > 0) {
                        // For a later page (nPageNumber above 1, not a swipe), the current last
                        // row is dropped and the new rows are appended. A first page or a refresh
                        // takes the callback's list as the new rows.
                        if (waSearchResults.size() > 0 && !isSwipeUpdate && nPageNumber > 1) {
                            waSearchResults.remove(waSearchResults.size() - 1);

                            for (WASearchResult info : csResultList) {
                                waSearchResults.add(info);
                            }
                        } else {
                            waSearchResults = csResultList;
                        }
                    }

                    if (waSearchResults != null && waSearchResults.size() > 0) {
                        // On the last page of a grid, a manual record is inserted before the final
                        // row when the row count modulo 7 is even. For 14 rows, 14 % 7 is 0, so it
                        // is inserted; for 10 rows, 10 % 7 is 3, so it is not.
                        if (nPageNumber == nNumberOfPages && recyclerColumns == 2 && (waSearchResults.size() % 7) % 2 == 0) {
                            waSearchResults.add(waSearchResults.size() - 1, CommonMethods.getManualRecordWASearchResult(myContext));
                        }
                        populateSearchListAdapter();
                    }
                }
            }
        });

        // A new search always requests page 1. Only page 1 shows the skeleton and hides the list,
        // so later pages load beneath the rows already shown.
        nPageNumber = isSearchUpdate ? 1 : nPageNumber;
        if (nPageNumber == 1) {
            showShimmerLayout();
            recycleListing.setVisibility(View.GONE);
        }
        CommonMethods.hideSoftKeyboard(SearchResultActivityV2.this);
        mySearchResultList.getSearchResultList(workAppSearch, csSuggestedString, nPageNumber, isSwipeUpdate);
    }

    public void populateSearchListAdapter() {
        // Builds the adapter once and reuses it; later calls hand it the current rows and redraw.
        // The all category sets isSearchForAll on both paths.
        if (searchListAdapter == null) {
            searchListAdapter = new SearchListAdapter(waSearchResults, myContext);

            if (workAppSearch.category != null && workAppSearch.category.csOptionID.equals(ListingOptions.getAllOption(myContext).csOptionID))
                searchListAdapter.isSearchForAll = true;

            searchListAdapter.setListener(new SearchListAdapter.OnAdapterListener() {
                @Override
                public void onOpenListing(WASearchResult csListingInfo) {
                    nextView(csListingInfo);
                }

                @Override
                public void onFacebook(String shareURL, String subject, String hashtag, String listingType, String listingName, boolean isViewPost) {
                    shareFacebook(shareURL, subject, hashtag, listingType, listingName, isViewPost);
                }

                @Override
                public void onBottomReached(int position) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Loads the next page only when none is loading and pages remain. With
                            // nNumberOfPages 3, bottom events step nPageNumber from 1 to 2 to 3
                            // and then stop. Passing false twice keeps the paging state, so the
                            // new rows are appended.
                            if (isSearchInProgress == false && nPageNumber < nNumberOfPages) {
                                isSearchInProgress = true;
                                nPageNumber++;
                                getSearchResultList(false, false);
                            }
                        }
                    });
                }

                @Override
                public void onFacebookMessage(String id) {
                    // Shares a drawable packaged with the app to Messenger as a PNG image.
                    ShareToMessengerParamsBuilder builder =
                            ShareToMessengerParams.newBuilder(
                                    Uri.parse(
                                            "android.resource://"
                                                    + myContext.getPackageName()
                                                    + "/drawable/workapp_share_message"),
                                    "image/png");

                    MessengerUtils.shareToMessenger(
                            myContext,
                            1001,
                            builder.build());
                }
            });  // end of adapter interface
            // The grid layout manager is set again before the adapter is attached, so its span
            // lookup works against this adapter.
            if (recyclerColumns == 2) {
                updateLayoutManager();
            }

            recycleListing.setAdapter(searchListAdapter);
        } else {

            if (workAppSearch.category != null && workAppSearch.category.csOptionID.equals(ListingOptions.getAllOption(myContext).csOptionID))
                searchListAdapter.isSearchForAll = true;
            searchListAdapter.updateSearchResultList(waSearchResults);
            searchListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sets a two-column grid whose span lookup reads both the adapter count and waSearchResults.
     * The final adapter position and any row with a billboard span both columns; other rows take
     * one. With five plain rows, positions 0 to 3 sit two per row and position 4 fills a row
     * alone.
     */
    private void updateLayoutManager() {
        Log.d("mLogs", "updateLayoutManager: ");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                if (i == (searchListAdapter.getItemCount()
                        - 1)) {
                    Log.d("mlogs", "getSpanSize: first");

                    return 2;
                } else if (i == waSearchResults.size() - 1 && waSearchResults.get(waSearchResults.size() - 1).billBoard != null) {
                    Log.d("mlogs", "getSpanSize: second");
                    return 2;
                } else {
                    Log.d("mlogs", "getSpanSize: third columnCount: " + (waSearchResults.get(i + 1 - 1).billBoard != null ? 2 : 1));

                    return (waSearchResults.get(i + 1 - 1).billBoard != null ? 2 : 1);
                }
            }
        });
        recycleListing.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);  // for facebook authorization
        // Two fixed request codes are passed to the Facebook callback manager, but only after
        // shareFacebook has created it. Without it they fall through to the checks below and match
        // neither.
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);

        } else if (requestCode == Integer.parseInt("64207")
                && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);

        } else if (requestCode == SEARCH_OPTION_INTENT) {
            // A confirmed advanced search replaces workAppSearch and copies its location and
            // keyword into the fields. It also drops any place picked here earlier and runs a new
            // search from page 1.
            if (resultCode == RESULT_OK) {
                workAppSearch = (WorkAppSearch) data.getSerializableExtra("search");
                editLocation.setText(workAppSearch.addressInfo.csLocation);
                csLatitude = workAppSearch.addressInfo.csLatitude;
                csLongitude = workAppSearch.addressInfo.csLongitude;
                csSuggestedString = workAppSearch.csKeyWord;
                csLastSearchQuery = workAppSearch.csKeyWord;
                workAppSearch.tempAddressInfo = null;
                updateSearchString();
                getSearchResultList(false, true);
            }
        } else if (requestCode == ACTIVITY_INTENT) {
            // Data from an opened listing goes to the adapter's updatechanges, but only when both
            // the data and the adapter exist.
            if (data != null && searchListAdapter != null) {   /* Call update changes from search list adapter*/
                searchListAdapter.updatechanges(data);
            }
        }
    }

    public void nextView(WASearchResult csRecord) {
        // for directly opening listing from searchresult
        Intent intent = ListingOptions.getViewListingIntent(csRecord.csId, csRecord.csName, csRecord.listingType, myContext);
        if (intent != null)
            startActivityForResult(intent, ACTIVITY_INTENT);
    }


    // google location search
    public void autocomplete(String input) {
        // Blocks on the network, so it is called from the filter's background thread. It clears
        // and refills the shared locationList with one LocationInfo per prediction, holding that
        // prediction's description and place ID.
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        locationList.clear();
        try {
            String urlString = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_GOOGLE_PLACES_API_KEY"
                    + "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL(urlString);
            System.out.println("URL: " + url);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e(AppConstants.TAG, "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e(AppConstants.TAG, "Error connecting to Places API", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // On a failed connection the buffer stays empty, and parsing an empty string throws
        // JSONException, which is logged, so the list stays empty. A prediction missing a field
        // stops the loop, keeping the entries added before it.
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            for (int i = 0; i < predsJsonArray.length(); i++) {
                String city = predsJsonArray.getJSONObject(i).getString("description");
                String placeID = predsJsonArray.getJSONObject(i).getString("place_id");
                LocationInfo info = new LocationInfo(city, placeID);
                locationList.add(info);
            }
        } catch (JSONException e) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }
    }

    /**
     * Place details are fetched on a new thread. The search is started back on the UI thread only
     * after the coordinates and address parts are parsed, and only if no later suggestion was
     * picked meanwhile. A network or JSON failure starts no search.
     */
    public void placeDetail(final String place_id) {
        // The pick and the field text are captured now, on the UI thread, so the worker uses the
        // values as they were at the moment of the pick.
        final LocationInfo pickedLocationInfo = selectedLocationInfo;
        final String csPickedLocation = editLocation.getText().toString().trim();
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();

                try {
                    String input = place_id;
                    String urlString = "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_GOOGLE_PLACES_API_KEY"
                            + "&placeid=" + URLEncoder.encode(input, "utf8");
                    URL url = new URL(urlString);
                    System.out.println("URL: " + url);
                    conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());

                    // Load the results into a StringBuilder
                    int read;
                    char[] buff = new char[1024];
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }
                } catch (MalformedURLException e) {
                    Log.e(AppConstants.TAG, "Error processing Places API URL", e);
                } catch (IOException e) {
                    Log.e(AppConstants.TAG, "Error connecting to Places API", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                try {
                    // Create a JSON object hierarchy from the results
                    Log.e(AppConstants.TAG, "Place Detail JSON Result" + jsonResults.toString());
                    JSONObject jsonObj = new JSONObject(jsonResults.toString());
                    JSONObject resultObj = jsonObj.getJSONObject("result");
                    JSONObject geoObj = resultObj.getJSONObject("geometry");
                    JSONObject locationObj = geoObj.getJSONObject("location");

                    JSONArray result_address = resultObj.getJSONArray("address_components");

                    final String csLat = locationObj.getString("lat");
                    final String csLng = locationObj.getString("lng");
                    /* store the picked location for the search */
                    final TempAddressInfo addressInfo = new TempAddressInfo();
                    addressInfo.csLatitude = csLat;
                    addressInfo.csLongitude = csLng;
                    addressInfo.csLocation = csPickedLocation;
                    String csCity = "";
                    String csCountryInfo = "";
                    // find the city and the iso3 code of the country
                    for (int i = 0; i < result_address.length(); i++) {
                        JSONObject jsonObject = result_address.getJSONObject(i);
                        JSONArray typeArr = jsonObject.getJSONArray("types");
                        // Only the first type of each component is checked. A country's short name
                        // is mapped to a country code through xRefTable, and the code stays empty
                        // when there is no match. Each locality overwrites csCity, so the last one
                        // wins.
                        String label_type = typeArr.getString(0);

                        if (label_type.equals("country")) {
                            String shortName = jsonObject.getString("short_name");
                            Country objCountry = xRefTable.getCountryIso3Code(myContext, shortName);
                            if (objCountry != null)
                                csCountryInfo = objCountry.csCountryCode;

                        } else if (label_type.equals("locality")) {
                            //takes this variable as city there can be multiple values at locationCity based on google api.
                            csCity = jsonObject.getString("long_name");
                        }
                    }
                    addressInfo.csCity = csCity;
                    addressInfo.csCountry = csCountryInfo;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A later pick supersedes this one; only the latest pick is applied.
                            if (pickedLocationInfo != selectedLocationInfo) {
                                return;
                            }
                            // Both the fields and the picked item get the coordinates, and the
                            // address becomes tempAddressInfo before the new search runs.
                            csLatitude = csLat;
                            csLongitude = csLng;
                            pickedLocationInfo.csLatitude = csLat;
                            pickedLocationInfo.csLongitude = csLng;
                            workAppSearch.tempAddressInfo = addressInfo;

                            getSearchResultList(false, true);
                        }
                    });
                } catch (JSONException e) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }
        };
        thread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // A grant for request 100 checks whether GPS is on. A denial, or a cancelled request
            // with empty arrays, shows the denial notice.
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    statusCheck();
                } else {
                    showPermissionPopup();
                }
                break;
            }
        }
    }


    public void showPermissionPopup() {
        String permissionStr = "";
        int nLocationPermission = ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // Names the location permission only when it is not granted and the system would not show
        // a rationale for it. The label gets a trailing comma and space, and the last two
        // characters are then cut off; when nothing is named, no dialog shows.
        if ((nLocationPermission != PackageManager.PERMISSION_GRANTED
                && !ActivityCompat.shouldShowRequestPermissionRationale(myContext,
                Manifest.permission.ACCESS_FINE_LOCATION))) {
            permissionStr = getResources().getString(R.string.id_location) + ", ";
        }

        if (permissionStr.length() > 0) {
            permissionStr = permissionStr.substring(0, permissionStr.length() - 2);
            String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), permissionStr);

            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMessage);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Prompts to enable location services only when the GPS provider is off.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Back presses and outside taps cannot dismiss the dialog. Yes opens the system location
        // settings, and no just closes it.
        builder.setMessage(getResources().getString(R.string.id_enable_location_service))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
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

    @Override
    public void onGetGeoLocation(JSONObject object) {
    }

    @Override
    public void onGetGeoLocationFailed(String message) {
        // An empty message is ignored, so no blank box appears.
        if (message.length() > 0) {
            CommonMethods.showMessageBox("", message, myContext);
        }
    }

    /**
     * Compares the action of each broadcast it receives with the location action it is registered
     * for.
     */
    public class MyReceiver extends BroadcastReceiver {

        public MyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equalsIgnoreCase("com.ixsavel.workapp.Location")) {

                }
            }
        }
    }

    /**
     * Holds the suggestions for the location field. resultList is replaced by each filter result,
     * a copy of the activity's shared locationList taken right after autocomplete refills it.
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
            // Returns null when there is no list yet or the index is past its end.
            LocationInfo item = null;
            if (resultList != null) {
                if (resultList.size() > index) {
                    item = resultList.get(index);
                }
            }
            return item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and shows the item's description. A position past the
            // list leaves the row's text as inflated.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
            TextView descriptionTextView = (TextView) view.findViewById(R.id.location_description);
            LocationInfo item = null;
            if (resultList.size() > position) {
                item = resultList.get(position);
            }
            if (item != null) {
                descriptionTextView.setText(item.csDescription);
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs on the filter's worker thread, so the blocking
                    // autocomplete call is allowed here. The result is a copy because the next
                    // request clears locationList. A null constraint returns empty results without
                    // a request.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        autocomplete(constraint.toString());
                        // Assign the data to the FilterResults
                        ArrayList<LocationInfo> copyList = new ArrayList<LocationInfo>(locationList);
                        filterResults.values = copyList;
                        filterResults.count = copyList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the UI thread. Results with values replace the list;
                    // a count above zero redraws the drop-down, and zero invalidates it.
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

    public void shareFacebook(String shareURL, String subject, String hashtag, String listingType, String csListingName, boolean isViewPost) {
        // Each call initialises the SDK and makes a new callback manager and dialog, which
        // onActivityResult later forwards to. Nothing is shown when the device cannot show a link
        // share.
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();
            }
        });

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareHashtag shareHashtag = new ShareHashtag.Builder()
                    .setHashtag(hashtag)
                    .build();
            String defaultdesciption = "";

            // The quote comes from the view-post or created-post string, formatted with the
            // listing name and then the listing type.
            if (isViewPost) {
                defaultdesciption = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), csListingName, listingType);
            } else {
                defaultdesciption = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post), csListingName, listingType);

            }
            // Shares the listing URL with the logo URL from xRefTable as its image, plus the
            // hashtag and the quote.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareURL))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(shareHashtag)
                    .setQuote(defaultdesciption)
                    .build();
            shareDialog.show(linkContent);  // Show facebook ShareDialog
        }
    }

    /**
     * Offers a wider search after an empty local result. Yes moves the sort spinner to position 0,
     * so its selection listener handles the change; no only closes the dialog. Any failure while
     * building the dialog is printed and otherwise ignored.
     */
    private void confirmOpenWorldWideSearch() {
        try {
            String csMsg = myContext.getResources().getString(R.string.id_no_record_open_world_wide_search);
            final AlertDialog.Builder popUpBox = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            popUpBox.setMessage(csMsg);
            popUpBox.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    spinnerOptionSearch.setSelection(0);
                    dialog.cancel();
                }
            });
            popUpBox.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            popUpBox.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void hideShimmerLayout() {
        // Stops the skeleton through CommonMethods and hides both skeleton backgrounds.
        CommonMethods.hideShimmerLayout(shimmerLayout);
        skeltonBGLayout.setVisibility(View.GONE);
        rlBGShimmerGrid.setVisibility(View.GONE);
    }

    public void showShimmerLayout() {
        // Starts the shimmer, then shows the grid skeleton for two columns or the list skeleton
        // otherwise, hiding the other. recyclerColumns must be set before the first call.
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmerAnimation();
        if (recyclerColumns == 2) {
            rlBGShimmerGrid.setVisibility(View.VISIBLE);
            skeltonLinearView.setVisibility(View.GONE);
            skeltonBGLayout.setVisibility(View.GONE);
            skeltonGridView.setVisibility(View.VISIBLE);
        } else {
            rlBGShimmerGrid.setVisibility(View.GONE);
            skeltonBGLayout.setVisibility(View.VISIBLE);
            skeltonLinearView.setVisibility(View.VISIBLE);
            skeltonGridView.setVisibility(View.GONE);
        }
    }
}
