/*
 * Drives a search screen where the user types a keyword, picks a location through Google Places
 * autocomplete, and taps a category tile or the search button to open SearchResultActivity with a
 * Search built from the screen's state. The fields csLatitude, csLongitude and csPlaceID are
 * filled from several sources that overwrite one another: shared AppConstants values, a geo lookup
 * started in onCreate, the user's profile from MyInfo, a location broadcast, and a Places detail
 * request on a background thread. Chosen categories collect in SearchTypeArray until the results
 * screen returns, and then onActivityResult clears it. Setup in onCreate must keep its order,
 * because later steps read views and fields that earlier steps set.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.Search;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyInfo;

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
 * Besides handling clicks, the activity listens to the advance search panel, the geo location
 * lookup, the WhatsFresh view and the MyInfo profile request, and registers itself with
 * setListener on each of these objects it creates.
 */
public class QuickSearchActivity extends FragmentActivity implements View.OnClickListener, AdvanceSearchPanel.navigationPanelClickListener, MyGeoLocation.MyGeoLocationListener, WhatsFresh.WhatsFreshListener, MyInfo.MyInfoListener {
    TextView text_business, text_job, text_worker, text_tasks, text_sale, text_community, text_event, text_rental, text_title_bar;
    AutoCompleteTextView edit_location;
    EditText edit_keyword;
    CheckBox chk_world_wide, chk_saved_search;
    /**
     * Holds the search type from the intent extra until the first search, when
     * configureAndOpenSearchResult replaces it with the JSON text of SearchTypeArray;
     * navigationBarInit and navigationPanelInit read the intent value.
     */
    String csSearchType = "";
    /**
     * Buffer that autocomplete clears and refills on each query; the adapter's filter copies it
     * before publishing, so the list on screen is not the one the next query clears.
     */
    ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();
    /**
     * Last suggestion picked from the location dropdown; null until one is picked, after which its
     * place id goes into the Search.
     */
    LocationInfo selectedLocationInfo = null;
    ImageView btn_cancel,img_delete_keyword,img_delete_location;
    /**
     * Category constants to search in, kept as a JSON array; tiles append to it, the update
     * methods rewrite it, and onActivityResult empties it when the results screen returns.
     */
    JSONArray SearchTypeArray = new JSONArray();
    RelativeLayout add_business_layout, add_jobs_layout, add_workers_layout, add_tasks_layout, add_classifieds_layout,
            add_Community_layout, add_events_layout, add_rental_layout;
    AdvanceSearchPanel advanceSearchPanelObject;
    QuickSearchActivity myContext;
    ImageView img_advance_gray;
    ImageView image_business, image_job, image_worker, image_tasks, image_sale, image_community, image_event, image_rental;
    ImageView img_check_business, img_check_job, img_check_worker, img_check_sale, img_check_community, img_check_event;
    LinearLayout btn_search;
    ProgressDialog progressDialog;
    /**
     * Coordinates are kept as text because they go into Search as strings; an empty csLatitude
     * means no location has been set yet, which onGetMyData checks before using the profile
     * location.
     */
    String csPlaceID = "", csLatitude = "", csLongitude = "";
    MyInfo myInfo;

    /**
     * On/off state for each category, read and flipped by the matching update method; turning one
     * on does not reset the others.
     */
    boolean isBusiness = false,isJobs=false,isWorkers=false, isTasks=false, isClassifieds = false, isCommunity = false, isEvents = false,isRent=false;
    /**
     * Request code for SearchResultActivity, matched in onActivityResult to know when to clear the
     * chosen categories.
     */
    int SEARCH_RESULT_INTENT = 1001;
    DrawerLayout drawer;
    View advance_search_navigation_panel, navigation;
    boolean bRefresh = false;
    MyReceiver myReceiver;
    IntentFilter intentFilter;
    View whatsFreshView = null;
    WhatsFresh whatsFresh = null;

    //--------------------------------------------------------------------------------------------
    // SuperClass Methods
    //--------------------------------------------------------------------------------------------
    @Override
    protected void onResume() {
        // Registering the receiver here and unregistering it in onPause limits location broadcasts
        // to the time the screen is in the foreground. The keyword box is cleared on every return,
        // while the location box is refilled from AppConstants only when it is empty, so a
        // location already in the box survives leaving and coming back.
        super.onResume();
       whatsFresh.isActivityRunning = true;
       registerReceiver(myReceiver, intentFilter);
        edit_keyword.setText("");

        if (edit_location.getText().toString().length() <= 0) {
            if (AppConstants.locationAddress != null && AppConstants.locationAddress.length() > 0)
            {
                edit_location.setText(AppConstants.locationAddress);
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
            }
       }
    }

    /**
     * Marks the WhatsFresh view as not running and unregisters the receiver registered in
     * onResume; the two calls must stay paired, since unregistering a receiver that is not
     * registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause() {
        super.onPause();
        whatsFresh.isActivityRunning = false;
        unregisterReceiver(myReceiver);
    }

    /**
     * Lets WhatsFresh release its own resources when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        whatsFresh.whatsFreshDestroy();
    }

    /**
     * Order matters: csSearchType must be read before init and navigationBarInit,
     * initNavigationDrawer must find the panel view before navigationPanelInit wraps it, and init
     * must create whatsFresh before onResume uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so the views are inflated with
        // it.
        if(CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }

        // The no-title feature is requested before setContentView, since Android rejects window
        // feature requests made after the content is set.
        super.onCreate(savedInstanceState);
        //#region Remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //#endregion
        setContentView(R.layout.activity_quick_search);

        Logger.writeErrorLog(this,this.getClass().getSimpleName()+": class started");
        // get search type from intent
        Bundle extras = getIntent().getExtras();
        csSearchType = extras.getString("csSearchType");
        init();
        navigationBarInit();
        initNavigationDrawer();
        navigationPanelInit();

        // The receiver and its filter are built here but registered only in onResume; the filter's
        // action is the one MyReceiver checks.
        myReceiver = new QuickSearchActivity.MyReceiver();
        intentFilter = new IntentFilter("com.ixsavel.workapp.Location");

        Logger.errorLog("latitude "+ AppConstants.latitude);
        Logger.errorLog("longitude "+ AppConstants.longitude);

        // The geo lookup runs only when both shared coordinates are non-zero, and its result
        // arrives in onGetGeoLocation. Example: latitude 0 with longitude 12.5 skips the lookup.
        if (AppConstants.latitude!=0 && AppConstants.longitude!=0)
        {
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(this);
            myGeoLocation.getGeoLocation();
        }

    }

    /**
     * The settings item is consumed with no action; other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * When this screen is the last one in its task, back asks for confirmation through exitMessage
     * instead of closing at once; otherwise the normal back behaviour applies.
     */
    @Override
    public void onBackPressed() {

        if(myContext.isTaskRoot()) {
             Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes the activity and no only closes the dialog. An exception while building or
     * showing the dialog is printed and swallowed, so the screen then stays open.
     */
    public void exitMessage() {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));

            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    //--------------------------------------------------------------------------------------------
    // End of SuperClass Methods
    //--------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------
    // Custom Methods
    //--------------------------------------------------------------------------------------------
    public void init() {
        // myContext is set first because the listeners and helpers created below, and the geo
        // lookup in onCreate, all take it as their context.
        myContext = this;
        text_title_bar = (TextView) findViewById(R.id.text_title_bar);
        text_business = (TextView) findViewById(R.id.text_business);
        text_job = (TextView) findViewById(R.id.text_job);
        text_worker = (TextView) findViewById(R.id.text_worker);
        text_tasks = (TextView) findViewById(R.id.text_tasks);
        text_sale = (TextView) findViewById(R.id.text_sale);
        text_community = (TextView) findViewById(R.id.text_community);
        text_event = (TextView) findViewById(R.id.text_event);
        text_rental = (TextView) findViewById(R.id.text_rental);
        edit_keyword = (EditText) findViewById(R.id.edit_keyword);
        edit_location = (AutoCompleteTextView) findViewById(R.id.edit_location);
        img_delete_keyword = (ImageView) findViewById(R.id.img_delete_keyword);
        img_delete_location = (ImageView) findViewById(R.id.img_delete_location);

        chk_world_wide = (CheckBox) findViewById(R.id.chk_world_wide);
        chk_saved_search = (CheckBox) findViewById(R.id.chk_saved_search);

        add_business_layout = (RelativeLayout) findViewById(R.id.add_business_layout);
        add_jobs_layout = (RelativeLayout) findViewById(R.id.add_jobs_layout);
        add_workers_layout = (RelativeLayout) findViewById(R.id.add_workers_layout);
        add_tasks_layout = (RelativeLayout) findViewById(R.id.add_rv_layout);
        add_classifieds_layout = (RelativeLayout) findViewById(R.id.add_classifieds_layout);
        add_Community_layout = (RelativeLayout) findViewById(R.id.add_Community_layout);
        add_events_layout = (RelativeLayout) findViewById(R.id.add_events_layout);
        add_rental_layout = (RelativeLayout) findViewById(R.id.add_rental_layout);
        btn_search = (LinearLayout) findViewById(R.id.btn_search);
        img_advance_gray = (ImageView) findViewById(R.id.img_advance_gray);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        image_business = (ImageView) findViewById(R.id.image_business);
        image_job = (ImageView) findViewById(R.id.image_job);
        image_worker = (ImageView) findViewById(R.id.image_worker);
        image_tasks = (ImageView) findViewById(R.id.image_tasks);
        image_sale = (ImageView) findViewById(R.id.image_sale);
        image_community = (ImageView) findViewById(R.id.image_community);
        image_event = (ImageView) findViewById(R.id.image_event);
        image_rental=(ImageView)findViewById(R.id.image_rental);
        img_check_business=(ImageView)findViewById(R.id.img_check_business);
        img_check_job=(ImageView)findViewById(R.id.img_check_job);
        img_check_worker=(ImageView)findViewById(R.id.img_check_worker);
        img_check_sale=(ImageView)findViewById(R.id.img_check_sale);
        img_check_community=(ImageView)findViewById(R.id.img_check_community);
        img_check_event=(ImageView)findViewById(R.id.img_check_event);



        // Tiles, the search button and the icons all route to this activity's onClick; this and
        // myContext are the same object.
        btn_search.setOnClickListener(this);
        img_advance_gray.setOnClickListener(this);
        add_business_layout.setOnClickListener(myContext);
        add_jobs_layout.setOnClickListener(myContext);
        add_workers_layout.setOnClickListener(myContext);
        add_tasks_layout.setOnClickListener(myContext);
        add_classifieds_layout.setOnClickListener(myContext);
        add_Community_layout.setOnClickListener(myContext);
        add_events_layout.setOnClickListener(myContext);
        add_rental_layout.setOnClickListener(myContext);
        img_delete_location.setOnClickListener(myContext);
        img_delete_keyword.setOnClickListener(myContext);

        btn_cancel.setOnClickListener(this);

        // The clear icons start hidden and are shown by the text watchers below once their boxes
        // hold text.
        img_delete_location.setVisibility(View.GONE);
        img_delete_keyword.setVisibility(View.GONE);
        btn_cancel.setVisibility(View.GONE);

        // Requests the user's profile; the reply arrives in onGetMyData or onFail and is used only
        // to fill a location when none is set by then.
        myInfo = new MyInfo(myContext);
        myInfo.setListener(myContext);
        myInfo.getMyInfo();
        ScrollView scrollView=(ScrollView)findViewById(R.id.scrollview);
        // FOCUS_BEFORE_DESCENDANTS on a focusable scroll view lets the container take focus
        // itself, so the edit texts do not grab it when the screen opens.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);


       // Returning false leaves the touch unconsumed, so the scroll view still scrolls after the
       // focus change.
       scrollView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Move focus away from the edit texts on touch of scroll view
                        v.requestFocusFromTouch();
                        return false;
                    }
                });



        // Typing in the location box runs the adapter's filter, which calls the Places
        // autocomplete service; the dropdown rows come from the adapter's getView.
        edit_location.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
        edit_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH","Location","Location_Entered");
                // getItemAtPosition goes to the adapter's getItem, which returns the LocationInfo
                // of that row. The text set next replaces the typed input with the full
                // description, and the cursor is moved to its end.
                selectedLocationInfo = (LocationInfo) parent.getItemAtPosition(position);
                edit_location.setText(selectedLocationInfo.csDescription);
                edit_location.setSelection(edit_location.getText().toString().length());
                csPlaceID = selectedLocationInfo.csPlaceId;
                // Coordinates for the picked place come from a separate details request on a
                // background thread, which overwrites csLatitude and csLongitude when its reply
                // arrives.
                placeDetail(selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        edit_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while the box holds at least one character.
                if(edit_location.getText().toString().length()>0)
                    img_delete_location.setVisibility(View.VISIBLE);
                else
                    img_delete_location.setVisibility(View.GONE);


            }


        });


        edit_keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                // Same rule for the keyword box: visible for any non-empty text, hidden when the
                // box becomes empty.
                if(edit_keyword.getText().toString().length()>0)
                    img_delete_keyword.setVisibility(View.VISIBLE);
                else
                    img_delete_keyword.setVisibility(View.GONE);

            }


        });

        // A location already stored in AppConstants fills the box and the coordinates directly;
        // without one, location permission is requested and the GPS setting is checked.
        if (AppConstants.locationAddress != null && AppConstants.locationAddress.length() > 0)
        {
            edit_location.setText(AppConstants.locationAddress);
            csLatitude = String.valueOf(AppConstants.latitude);
            csLongitude = String.valueOf(AppConstants.longitude);
        }
        else
        {
                TakeLocationPermission();

        }

        // Both checkboxes only hide the keyboard and log an analytics event when ticked; their
        // state is read later in configureAndOpenSearchResult.
        chk_world_wide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonMethods.hideSoftKeyboard(myContext);
                if(isChecked)
                {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH","World_Wide_Result","Request");
                }
            }
        });

        chk_saved_search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonMethods.hideSoftKeyboard(myContext);
                if(isChecked)
                {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH","Search_Criteria","Saved_Search");
                }
            }
        });

        /* whatsFresh View Initialization*/
        WhatsFreshViewInit();
    }

    /**
     * Runs at the end of init, so whatsFresh exists before onResume, onPause and onDestroy
     * dereference it.
     */
    public void WhatsFreshViewInit() {
        whatsFreshView = (View) findViewById(R.id.whatsFreshView);
        whatsFresh = new WhatsFresh(myContext, whatsFreshView);
        whatsFresh.setListener(this);
        whatsFresh.WhatsFreshInit();
    }

    /**
     * The bottom bar is one object obtained from the application; this screen marks its search
     * button selected and turns search off when the intent brought no search type (null or empty).
     */
    public void navigationBarInit() {
        navigation = (View) findViewById(R.id.navigation);
        BottomNavigationBar bottombarObject = BottomNavigationBar.get(this.getApplication());
        bottombarObject.navigationBarInit(myContext, navigation);
        bottombarObject.setEventName("SEARCH");
        bottombarObject.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottombarObject.setRequiredSave(false);
        if(csSearchType == null || csSearchType.length() <= 0)
            bottombarObject.setSearchEnable(false);
    }

    /**
     * Finds the drawer and the panel view it slides in; navigationPanelInit needs this view, so
     * this must run first.
     */
    public void initNavigationDrawer() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        advance_search_navigation_panel = (View) findViewById(R.id.advance_search_navigation_panel);

        addDrawerListener();
    }

    /**
     * The panel receives the intent's search type and reports back through
     * onAdvanceSearchButtonClick and onSearchButtonClick.
     */
    public void navigationPanelInit(){
        advanceSearchPanelObject = new AdvanceSearchPanel(myContext,advance_search_navigation_panel,null,this.csSearchType);
        advanceSearchPanelObject.setListener(this);
        advanceSearchPanelObject.navigationPanelInit();
    }

    //--------------------------------------------------------------------------------------------
    // Overrides Methods for event
    //--------------------------------------------------------------------------------------------
    @Override
    public void onClick( View v) {
        // The keyboard is hidden before any action, so it is gone when the results screen or the
        // drawer opens.
        int viewId = v.getId();
        CommonMethods.hideSoftKeyboard(myContext);
        switch (viewId) {
            // Each tile appends its category to SearchTypeArray and searches at once; the array is
            // emptied in onActivityResult after the results screen returns, so the next tile
            // starts from an empty array.
            case R.id.add_business_layout:
                SearchTypeArray.put(AppConstants.BUSINESS);
                configureAndOpenSearchResult();
                break;
            case R.id.add_jobs_layout:
                SearchTypeArray.put(AppConstants.JOB);
                configureAndOpenSearchResult();
                break;
            case R.id.add_workers_layout:
                SearchTypeArray.put(AppConstants.WORKER);
                configureAndOpenSearchResult();
                break;
            case R.id.add_rv_layout:
                SearchTypeArray.put(AppConstants.TASK);
                configureAndOpenSearchResult();
                break;
            case R.id.add_classifieds_layout:
                SearchTypeArray.put(AppConstants.CLASSIFIEDS);
                configureAndOpenSearchResult();
                break;
            case R.id.add_Community_layout:
                SearchTypeArray.put(AppConstants.COMMUNITY);
                configureAndOpenSearchResult();
                break;
            case R.id.add_events_layout:
                SearchTypeArray.put(AppConstants.EVENT);
                configureAndOpenSearchResult();
                break;
            case R.id.add_rental_layout:
                SearchTypeArray.put(AppConstants.RENT);
                configureAndOpenSearchResult();
                break;
            // The search button adds no category of its own; with no tile chosen the search type
            // goes out as the empty JSON array "[]".
            case R.id.btn_search:
                configureAndOpenSearchResult();
                break;
            // Opens the advance search drawer; both panel listener methods below close it again.
            case R.id.img_advance_gray:
                CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH","Used","Close");
                drawer.openDrawer(advance_search_navigation_panel);
                break;

            // Cancel acts like back: confirm when this is the task's root screen, otherwise just
            // finish.
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH","Header_Tab_Bar","Close");
                if(myContext.isTaskRoot()) {
                    Log.e(AppConstants.TAG, "This is root activity");
                    exitMessage();
                } else {
                    finish();
                }
                break;
        }
    }
    //--------------------------------------------------------------------------------------------
    // End of Overrides Methods for event
    //--------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------
    // Advance search panel  listener
    //--------------------------------------------------------------------------------------------
    @Override
    public void onAdvanceSearchButtonClick() {
        // Only closes the drawer; no search starts from this callback.
        drawer.closeDrawer(advance_search_navigation_panel);
    }

    /**
     * The panel builds its own Search, so this path does not use the screen's keyword, location or
     * category state.
     */
    @Override
    public void onSearchButtonClick(Search search) {
        // Open the Search Result activity
        drawer.closeDrawer(advance_search_navigation_panel);
        OpenSearchResultActivity(search);
    }

    //--------------------------------------------------------------------------------------------
    // End Advance search panel listener
    //--------------------------------------------------------------------------------------------


    //--------------------------------------------------------------------------------------------
    // Geo location listener
    //--------------------------------------------------------------------------------------------

    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {
        // Fills the location box with the address from the reply but takes the coordinates from
        // AppConstants rather than from the reply. The address is also saved in
        // AppConstants.locationAddress, so init and onResume reuse it later. A reply with an Error
        // key shows that message, and a JSON failure shows the exception text.
        try {
            if(jsonObject.has("location")) {
                JSONObject location = jsonObject.getJSONObject("location");
                CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH","Location","Default_From_GPS");
                String csMyLocationAddress = location.getString("formatted_address");
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
                AppConstants.locationAddress = csMyLocationAddress;
                edit_location.setText(csMyLocationAddress);
            } else if(jsonObject.has("Error")) {
                jsonObject.getString("code");
                CommonMethods.showMessageBox("", jsonObject.getString("Error"), myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * An empty failure message is ignored; any other is shown in a message box.
     */
    @Override
    public void onGetGeoLocationFailed(String message) {
        if (message.length() > 0) {
            CommonMethods.showMessageBox("", message, myContext);
        }
    }

    //--------------------------------------------------------------------------------------------
    // End Of Geo location listener
    //--------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------
// MyInfo listener
//--------------------------------------------------------------------------------------------

    @Override
    public void onFail(boolean bCallProgressDialog) {
        // The progress dialog is dismissed only when the caller asks for it and it is showing.
        if (bCallProgressDialog) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * The profile location is a fallback: it is applied only when csLatitude is still empty, that
     * is when nothing else has set a location. Example: with AppConstants.locationAddress set
     * during init, csLatitude already holds text and the profile address is ignored.
     */
    @Override
    public void onGetMyData(JSONObject jsonObject) {
        String csMyLocationAddress = "";
        String MylocationLatitude = "";
        String MylocationLongitude = "";
        // getString throws when a key is missing, so every value after the missing key stays an
        // empty string; the catch only prints the trace.
        try {
            if (jsonObject.has("CountryId")) {
                jsonObject.getString("CountryId");
            }
            jsonObject.getString("UserPhoneNo");
            csMyLocationAddress = jsonObject.getString("UserAddress");
            MylocationLatitude = jsonObject.getString("Userlatitude");
            MylocationLongitude = jsonObject.getString("Userlongitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        if (csLatitude.length() <= 0) {
            csLatitude = MylocationLatitude;
            csLongitude = MylocationLongitude;
            edit_location.setText(csMyLocationAddress);
        }
    }


//--------------------------------------------------------------------------------------------
// End Of MyInfo  listener
//--------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------
    // UI Methods
    //--------------------------------------------------------------------------------------------
    public void configureAndOpenSearchResult() {

        // Add event
        CommonMethods.addActionPerformedEventOnFlurry("SEARCH","Press_Search_Button");
        // The Search is built from what the screen holds at the moment of the call.
        String csKeyword = edit_keyword.getText().toString();
        String csLocation = edit_location.getText().toString();
        // This local variable shadows the csPlaceID field; the id comes from selectedLocationInfo
        // and stays empty when no suggestion was picked.
        String csPlaceID = "";
        if(selectedLocationInfo != null)
        {
            csPlaceID = selectedLocationInfo.csPlaceId;
        }

        String csRadius = "";
        String csCountry = "";
        String csCategory = "";
        String csJobType = "";
        String bDefaultSearch = "0";
        String csWorldWide = "0";
        String csShowAll = "0";

        // Each checkbox becomes the text flag "1" when ticked; both default to "0".
        if (chk_world_wide.isChecked()) {
            csWorldWide = "1";
        }

        if (chk_saved_search.isChecked()) {
            csShowAll = "1";
        }

        // Overwrites csSearchType with the JSON text of the array, for example "[]" when no
        // category was chosen.
        csSearchType = SearchTypeArray.toString();

        Search search = new Search(csCategory, csKeyword, csLocation, csSearchType, csLatitude, csLongitude, csCountry, csJobType, csRadius, bDefaultSearch, "", csWorldWide, csShowAll,csPlaceID);

        // Hands off to OpenSearchResultActivity, the same path the advance panel uses.
        OpenSearchResultActivity(search);
    }



    public void removeSearchTypeIndex(String type) {
        JSONArray newSearchTypeArray = new JSONArray();
        try {
            for (int i = 0; i < SearchTypeArray.length(); i++) {
                if (!SearchTypeArray.getString(i).equalsIgnoreCase(type)) {
                    newSearchTypeArray.put(SearchTypeArray.getString(i));
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SearchTypeArray = newSearchTypeArray;
    }

    /**
     * Starts a fresh array; called from onActivityResult and whenever an update method turns a
     * category on.
     */
    public void emptySearchType() {
        SearchTypeArray = new JSONArray();
    }

    /**
     * Turning business on clears the array so it holds only this category; turning it off passes
     * it to removeSearchTypeIndex. Other category flags keep their values. The update methods
     * below follow the same pattern for their own category.
     */
    public void updateBusinessSearch() {
        if (isBusiness == false) {
            emptySearchType();
            SearchTypeArray.put(AppConstants.BUSINESS);
            isBusiness = true;
        } else {
            removeSearchTypeIndex(AppConstants.BUSINESS);
            isBusiness = false;
        }
    }
    public void updateJobSearch() {
        if (isJobs == false) {
            emptySearchType();
            SearchTypeArray.put(AppConstants.JOB);
            isJobs = true;
        } else {
            removeSearchTypeIndex(AppConstants.JOB);
            isJobs = false;
        }
    }

    public void updateWorkerSearch() {
        if (isWorkers == false) {
            emptySearchType();
            SearchTypeArray.put(AppConstants.WORKER);
            isWorkers = true;
        } else {
            removeSearchTypeIndex(AppConstants.WORKER);
            isWorkers = false;
        }
    }

    public void updateTaskSearch(){
        if (isTasks == false) {
            emptySearchType();
            SearchTypeArray.put(AppConstants.TASK);
            isTasks = true;
        } else {
            removeSearchTypeIndex(AppConstants.TASK);
            isTasks = false;
        }
    }


    public void updateClassifiedSearch() {
        if (isClassifieds == false) {
            emptySearchType();
            SearchTypeArray.put(AppConstants.CLASSIFIEDS);
            isClassifieds = true;
        } else {
            removeSearchTypeIndex(AppConstants.CLASSIFIEDS);
            isClassifieds = false;
        }
    }

    public void updateCommunitySearch() {
        if (isCommunity == false) {
            emptySearchType();
            SearchTypeArray.put(AppConstants.COMMUNITY);
            isCommunity = true;
        } else {
            removeSearchTypeIndex(AppConstants.COMMUNITY);
            isCommunity = false;
        }
    }

    public void updateEventSearch() {
        if (isEvents == false) {
            emptySearchType();
            SearchTypeArray.put(AppConstants.EVENT);
            isEvents = true;
        } else {
            removeSearchTypeIndex(AppConstants.EVENT);
            isEvents = false;
        }
    }
    public void updateRentalSearch() {
        if (isRent == false) {
            emptySearchType();
            SearchTypeArray.put(AppConstants.RENT);
            isRent = true;
        } else {
            removeSearchTypeIndex(AppConstants.RENT);
            isRent = false;
        }
    }
    /**
     * bRefresh records that a results screen was opened. Starting it for a result makes
     * onActivityResult run when it returns, which clears the chosen categories.
     */
    public void OpenSearchResultActivity( Search search) {
        bRefresh = true;
        Intent intent = new Intent(myContext, SearchResultActivity.class);
        intent.putExtra("search", search);
        startActivityForResult(intent,SEARCH_RESULT_INTENT);
    }


    /**
     * Makes a blocking HTTP request, so it must stay off the main thread; here it is called from
     * the filter's performFiltering, which runs on a worker thread. Each prediction in the reply
     * becomes a LocationInfo of description and place id in locationList.
     */
    public void autocomplete(String input) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // Clearing first means any failure leaves the list empty instead of holding the
            // previous query's suggestions. Example: a network error leaves jsonResults empty,
            // parsing "" throws JSONException, it is logged, and the dropdown gets no entries.
            locationList.clear();
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_GOOGLE_PLACES_API_KEY");
            // URLEncoder escapes the typed text for the query string; a space becomes "+", so "new
            // york" is sent as "new+york".
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));

            URL url = new URL(sb.toString());
            System.out.println("URL: " + url.getHost() + url.getPath());
            conn = (HttpURLConnection) url.openConnection();
            // The body is read in chunks of up to 1024 characters until read returns -1.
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

        // A missing predictions key or a missing field in one prediction throws JSONException and
        // stops the loop there, keeping the entries already added.
        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            for (int i = 0; i < predsJsonArray.length(); i++) {
                String strDescription = predsJsonArray.getJSONObject(i).getString("description");
                String strPlaceId = predsJsonArray.getJSONObject(i).getString("place_id");
                LocationInfo locationInfo = new LocationInfo(strDescription, strPlaceId);
                locationList.add(locationInfo);
            }
        } catch (JSONException e) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }

    }



    /**
     * Fetches the picked place's details and stores the lat and lng under result, geometry,
     * location as text in csLatitude and csLongitude. The fields change only when that whole path
     * parses; after a network or JSON failure they keep their previous values.
     */
    public void placeDetail(final String placeID) {
        // A separate thread is used because Android throws NetworkOnMainThreadException for
        // network calls on the main thread; only fields are written here, nothing posts back to
        // the views.
        new Thread() {
            public void run() {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try {
                    StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_GOOGLE_PLACES_API_KEY");
                    sb.append("&placeid=" + URLEncoder.encode(placeID, "utf8"));

                    URL url = new URL(sb.toString());
                    System.out.println("URL: " + url.getHost() + url.getPath());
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
                    Log.e(AppConstants.TAG,"Place Detail JSON Result" + jsonResults.toString());
                    // Create a JSON object hierarchy from the results
                    JSONObject jsonObj = new JSONObject(jsonResults.toString());
                    jsonObj = jsonObj.getJSONObject("result");
                    jsonObj = jsonObj.getJSONObject("geometry");
                    jsonObj = jsonObj.getJSONObject("location");

                    // getString turns the numeric lat and lng into text, so 12.5 is stored as
                    // "12.5".
                    csLatitude=jsonObj.getString("lat");
                    csLongitude=jsonObj.getString("lng");

                } catch (JSONException e) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }


            }
        }.start();

    }

    /**
     * The keyboard is hidden as soon as the drawer starts sliding; the other drawer events do
     * nothing.
     */
    public void addDrawerListener() {
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
                                     @Override
                                     public void onDrawerSlide(View drawerView, float slideOffset) {
                                         CommonMethods.hideSoftKeyboard(myContext);
                                     }

                                     @Override
                                     public void onDrawerOpened(View view) {

                                     }

                                     @Override
                                     public void onDrawerClosed(View view) {
                                     }

                                     @Override
                                     public void onDrawerStateChanged(int newState) {

                                     }
                                 }
        );
    }
    //--------------------------------------------------------------------------------------------
    //   END  UI Methods
    //--------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------
    // RECEIVER FOR LOCATION UPDATES
    //--------------------------------------------------------------------------------------------

    public class MyReceiver extends BroadcastReceiver {
        /**
         * Active only between onResume and onPause; on the location action it copies the shared
         * address and coordinates into the screen, replacing any location the user picked.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared ignoring case against the same string the filter in onCreate
            // was built with.
            if (action != null && action.equalsIgnoreCase("com.ixsavel.workapp.Location")) {
                edit_location.setText(AppConstants.locationAddress);
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
            }
        }
    }

    //--------------------------------------------------------------------------------------------
    // ADAPTER FOR GOOGLE PLACES RESULT
    //--------------------------------------------------------------------------------------------

    class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable
    {
        /**
         * Suggestions on screen; publishResults replaces the whole list, it is never edited in
         * place.
         */
        private ArrayList<LocationInfo> resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        /**
         * Returns null for a position past the end of the list, or while no results have been
         * published.
         */
        @Override
        public LocationInfo getItem(int pos) {

            if(resultList != null && resultList.size() > pos )
              return resultList.get(pos);
            else
                return null;
        }


        /**
         * Each call inflates a new row showing only the suggestion's description; the place id
         * stays in the LocationInfo for the item click handler.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.search_location_row, parent, false);
            TextView textView = (TextView) row.findViewById(R.id.location_description);

            LocationInfo locationInfo = null;

            if(resultList.size() > position ){
                locationInfo = resultList.get(position);
            }

            if(locationInfo != null) {
                textView.setText(locationInfo.csDescription); // Display only description in auto complete view
            }

            return row;
        }

        /**
         * A new Filter is built on each call. performFiltering runs on the filter's worker thread,
         * which is why the blocking autocomplete call can run there, and publishResults runs on
         * the main thread.
         */
        @Override
        public Filter getFilter()
        {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    // A null constraint returns results with null values and a count of 0, so
                    // resultList is kept and the dropdown is invalidated.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null)
                    {
                        autocomplete(constraint.toString());
                        // Copies the list so the published values are not cleared by the next
                        // autocomplete call.
                        ArrayList<LocationInfo> copyList = new ArrayList<LocationInfo>(locationList);
                        // Assign the data to the FilterResults
                        filterResults.values = copyList;
                        filterResults.count = copyList.size();
                    }
                    return filterResults;
                }
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null)
                        resultList = (ArrayList<LocationInfo>) results.values;
                    // With at least one suggestion the dropdown refreshes; with none,
                    // notifyDataSetInvalidated tells the view the data is no longer valid.
                    if (results != null && results.count > 0)
                    {
                        notifyDataSetChanged();
                    }
                    else
                    {
                        notifyDataSetInvalidated();
                    }
                }};
            return filter;
        }
    }

    //--------------------------------------------------------------------------------------------
    // END ADAPTER FOR GOOGLE PLACES RESULT
    //--------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(AppConstants.TAG,"Result Code = "+resultCode);
        Log.e(AppConstants.TAG,"requestCode = "+requestCode);
        // Clears the chosen categories whenever the results screen returns, whatever its result
        // code, so the next tile starts a single-category search.
        if(requestCode == SEARCH_RESULT_INTENT) {
           emptySearchType();
        }


    }


//--------------------------------------- HANDLE LOCATION PERMISSION---------------------------

    public void TakeLocationPermission()
    {
        // A permission already held goes straight to the GPS check; otherwise the user's answer
        // arrives in onRequestPermissionsResult under request code 100.
        if (ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    100);
        }else{
            statusCheck();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 100, used by TakeLocationPermission, is handled: a grant moves on to
        // the GPS check, and anything else shows the permission popup.
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    statusCheck();
                } else {
                    showPermissionPopup();
                }
                return;
            }
        }
    }

    public void showPermissionPopup()
    {
        String csRequiredPermissions = "";
        // The popup appears only when the permission is still denied and
        // shouldShowRequestPermissionRationale returns false; in other cases nothing is shown.
        if (ContextCompat.checkSelfPermission(myContext,Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext,Manifest.permission.ACCESS_FINE_LOCATION)
                ){
            csRequiredPermissions += getResources().getString(R.string.id_location) +", ";
        }

        if(csRequiredPermissions.length() > 0)
        {
            // Strips the trailing ", " appended above; for an 8-character label the string is 10
            // long and substring(0, 8) returns the label alone.
            csRequiredPermissions = csRequiredPermissions.substring(0, csRequiredPermissions.length() - 2);
            String msg = String.format(getResources().getString(R.string.id_permission_denied_msg), csRequiredPermissions);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(msg);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }

    }


    /**
     * Only the GPS provider is checked; with it off the user is asked to turn location on, even if
     * other providers are enabled.
     */
    public  void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled with back or an outside tap; yes opens the system
        // location settings screen and no closes the dialog.
        builder.setMessage(getResources().getString(R.string.id_enable_location_service))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,  final int id) {
                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog,  final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Callbacks from a listener interface the activity implements; both bodies are empty, so these
     * events change nothing on this screen.
     */
    @Override
    public void updateTutorialHint() {

    }

    @Override
    public void isScrollIdle(boolean isScrollListViewIdle) {

    }

    //---------------------------------------- END HANDLE LOCATION PERMISSION----------------------
}
