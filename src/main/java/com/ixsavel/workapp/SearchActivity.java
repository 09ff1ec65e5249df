/*
 * Runs the search screen. It collects a keyword, a location, world-wide and saved-search flags and
 * a search type, packs them into a Search object and starts SearchResultActivity with it. Two
 * controls both write csSearchType: the spinner writes one constant or an empty string, and the
 * six category tiles write a JSON array of the toggled types, so whichever was used last wins.
 * Location suggestions come from the Google Places autocomplete service, fetched on the adapter's
 * filter thread. Picking a suggestion fetches that place's coordinates on a separate thread into
 * csLatitude and csLongitude. A drawer holds an AdvanceSearchPanel whose callbacks close the
 * drawer and can launch the same result screen.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.Search;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;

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
 * Acts as the click listener for its own views, as the AdvanceSearchPanel callback target and as
 * the MyGeoLocation listener, so all three kinds of event end up changing the fields below.
 */
public class SearchActivity extends Activity implements View.OnClickListener,AdvanceSearchPanel.navigationPanelClickListener, MyGeoLocation.MyGeoLocationListener
{
    /**
     * Set to this in init(). Everything that uses it as a Context runs after init(), so onCreate
     * must call init() first.
     */
    SearchActivity myContext;
    TextView text_title_bar;
    Spinner spinner_search_type;
    RelativeLayout add_business_layout, add_jobs_layout,add_workers_layout,add_classifieds_layout,add_Community_layout,add_events_layout;
    LinearLayout btn_search;
    ImageView img_advance_gray, btn_cancel;

    TextView text_business,text_job,text_worker,text_sale,text_community,text_event;
    ImageView image_business,image_job,image_worker,image_sale,image_community,image_event;
    ImageView img_check_business,img_check_job,img_check_worker,img_check_sale,img_check_community,img_check_event;

    CheckBox chk_world_wide, chk_saved_search;
    ProgressDialog progressDialog;
    DrawerLayout drawer;
    View advance_search_navigation_panel;
    EditText edit_keyword;
    AutoCompleteTextView edit_location;
    View navigation;
    /**
     * Holds one of three kinds of value. It is the value passed in the launching Intent at first,
     * an AppConstants constant or "" after a spinner choice, or the JSON text of SearchTypeArray
     * after a tile click.
     */
    String csSearchType=  "";
    AdvanceSearchPanel advanceSearchPanelObject;
    /**
     * Scratch list that autocomplete() clears and refills on each call. The filter copies it
     * before handing results to the UI thread.
     */
    ArrayList<LocationInfo> locationList=new ArrayList<LocationInfo>();
    /**
     * The suggestion picked in edit_location, or null if none was picked. The search button reads
     * its place id, sending "" when it is null.
     */
    LocationInfo selectedLocationInfo = null;
    ArrayAdapter<String> searchTypeAdapter=null;
    /**
     * Types toggled on through the category tiles, in click order. For example, clicking Business
     * then Jobs gives [BUSINESS, JOB], and clicking Business again leaves [JOB].
     */
    JSONArray SearchTypeArray=new JSONArray();
    /**
     * Coordinates go into the Search object as strings. They start as copies of
     * AppConstants.latitude and longitude and are replaced with the place-details reply once a
     * suggestion is picked.
     */
    String csPlaceID = "",csLatitude="",csLongitude="";
    /**
     * Each flag records whether its tile's type is currently in SearchTypeArray, and decides
     * whether the next click adds the type or removes it.
     */
    boolean isBusiness=false, isJobs=false,isWorkers=false,isClassifieds=false,isCommunity=false,isEvents=false;
    boolean bRefresh = false;


    /**
     * Clears the keyword every time the screen comes to the foreground, including on return from
     * the result screen. The location, check boxes and search type keep their values.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        edit_keyword.setText("");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate so it applies to the window being created.
        if(CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; Android rejects window features
        // requested after content has been set.
        requestWindowFeature(getWindow().FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");

        // The launching Intent must carry extras. A missing "csSearchType" key gives null, which
        // navigationBarInit treats the same as an empty string.
        csSearchType=getIntent().getExtras().getString("csSearchType");
        // The order matters. init() sets myContext and the views, the bottom bar reads
        // csSearchType, and the drawer must exist before the panel's callbacks can close it.
        init();
        navigationBarInit();
        initNavigationDrawer();
        navigationPanelInit();
        Logger.errorLog("latitude "+AppConstants.latitude);
        Logger.errorLog("longitude "+AppConstants.longitude);
        // The address lookup runs only when both stored coordinates are non-zero. Its reply
        // arrives later in onGetGeoLocation or onGetGeoLocationFailed.
        if ((AppConstants.latitude != 0.0) && (AppConstants.longitude != 0.0))
        {
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(SearchActivity.this);
            myGeoLocation.getGeoLocation();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_settings)
            return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * At the root of the task, leaving would close the app, so the user must confirm first.
     * Otherwise back behaves normally.
     */
    @Override
    public void onBackPressed()
    {
        if (myContext.isTaskRoot())
        {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else
            super.onBackPressed();
    }

    /**
     * Shows a yes/no dialog wrapped in a light device-default dialog theme. Yes finishes this
     * activity and No only closes the dialog. Any exception while building the dialog is printed
     * and no dialog appears.
     */
    public void exitMessage()
    {
        try
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialog.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            alertDialog.setTitle(getResources().getString(R.string.id_confirm_exit));
            alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    finish();
                    dialog.cancel();
                }
            });
            alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Binds every view, registers this activity as the click listener, fills the spinner and wires
     * the location autocomplete. It also seeds the location text and coordinates from
     * AppConstants.
     */
    public void init()
    {
        myContext = this;
        text_title_bar = (TextView) findViewById(R.id.text_title_bar);
        text_business = (TextView) findViewById(R.id.text_business);
        text_job = (TextView) findViewById(R.id.text_job);
        text_worker = (TextView) findViewById(R.id.text_worker);
        text_sale = (TextView) findViewById(R.id.text_sale);
        text_community = (TextView) findViewById(R.id.text_community);
        text_event = (TextView) findViewById(R.id.text_event);

        edit_keyword = (EditText) findViewById(R.id.edit_keyword);
        edit_location = (AutoCompleteTextView) findViewById(R.id.edit_location);
        chk_world_wide = (CheckBox) findViewById(R.id.chk_world_wide);
        chk_saved_search = (CheckBox) findViewById(R.id.chk_saved_search);
        add_business_layout = (RelativeLayout) findViewById(R.id.add_business_layout);
        add_jobs_layout = (RelativeLayout) findViewById(R.id.add_jobs_layout);
        add_workers_layout = (RelativeLayout) findViewById(R.id.add_workers_layout);
        add_classifieds_layout = (RelativeLayout) findViewById(R.id.add_classifieds_layout);
        add_Community_layout= (RelativeLayout) findViewById(R.id.add_Community_layout);
        add_events_layout= (RelativeLayout) findViewById(R.id.add_events_layout);
        btn_search = (LinearLayout) findViewById(R.id.btn_search);
        spinner_search_type = (Spinner) findViewById(R.id.spinner_search_type);
        img_advance_gray = (ImageView) findViewById(R.id.img_advance_gray);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);

        image_business= (ImageView) findViewById(R.id.image_business);
        image_job= (ImageView) findViewById(R.id.image_job);
        image_worker= (ImageView) findViewById(R.id.image_worker);
        image_sale= (ImageView) findViewById(R.id.image_sale);
        image_community= (ImageView) findViewById(R.id.image_community);
        image_event= (ImageView) findViewById(R.id.image_event);

        img_check_business = (ImageView) findViewById(R.id.img_check_business);
        img_check_job = (ImageView) findViewById(R.id.img_check_job);
        img_check_worker = (ImageView) findViewById(R.id.img_check_worker);
        img_check_sale= (ImageView) findViewById(R.id.img_check_sale);
        img_check_community = (ImageView) findViewById(R.id.img_check_community);
        img_check_event = (ImageView) findViewById(R.id.img_check_event);


        btn_search.setOnClickListener(this);
        img_advance_gray.setOnClickListener(this);

        add_business_layout.setOnClickListener(myContext);
        add_jobs_layout.setOnClickListener(myContext);
        add_workers_layout.setOnClickListener(myContext);
        add_classifieds_layout.setOnClickListener(myContext);
        add_Community_layout.setOnClickListener(myContext);
        add_events_layout.setOnClickListener(myContext);
        btn_cancel.setOnClickListener(this);
        // The cancel icon starts hidden, so its branch in onClick runs only if other code shows
        // it.
        btn_cancel.setVisibility(View.GONE);

        // The adapter is created empty here, and spinnerForSearchType() fills it and selects index
        // 0.
        searchTypeAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        spinnerForSearchType();


        spinner_search_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Index 0 is the "select" placeholder and means no type. Any other entry is mapped
                // from its label by updateSearchType.
                if (i == 0)
                    csSearchType = "";
                else {
                    updateSearchType(searchTypeAdapter.getItem(i));
                    CommonMethods.hideSoftKeyboard(myContext);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        // Suggestions are supplied by the inner adapter below. Its filter calls autocomplete()
        // each time the typed text changes.
        edit_location.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
        edit_location.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH", "Location", "Location_Entered");
                // The adapter's items are LocationInfo objects, so the picked row carries both the
                // description shown and the Places place id.
                selectedLocationInfo = (LocationInfo)adapterView.getItemAtPosition(position);
                edit_location.setText(selectedLocationInfo.csDescription);
                // Moves the cursor to the end of the text that was just set.
                edit_location.setSelection(edit_location.getText().toString().length());
                csPlaceID = selectedLocationInfo.csPlaceId;
                // The coordinates arrive asynchronously. A search started before placeDetail's
                // thread finishes still sends the previous csLatitude and csLongitude.
                placeDetail(selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        // Starts with the last address and coordinates stored in AppConstants. onGetGeoLocation
        // may replace the address once the lookup returns.
        edit_location.setText(AppConstants.locationAddress);
        csLatitude = String.valueOf(AppConstants.latitude);
        csLongitude = String.valueOf(AppConstants.longitude);

        // Both check boxes only hide the keyboard and log an event when ticked. Their state is
        // read later, when the search button is pressed.
        chk_world_wide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                CommonMethods.hideSoftKeyboard(myContext);
                if(b)
                    CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH","World_Wide_Result","Request");
            }
        });

        chk_saved_search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                CommonMethods.hideSoftKeyboard(myContext);
                if(b)
                    CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH","Search_Criteria","Saved_Search");
            }
        });

    }

    /**
     * Maps a spinner label back to a type value by comparing it, ignoring case, with each
     * localized label. Two labels map to literal strings rather than constants. A label that
     * matches none leaves csSearchType unchanged.
     */
    public void updateSearchType(String value)
    {
        if(value.equalsIgnoreCase(getResources().getString(R.string.id_businessess)))
        {
            csSearchType=AppConstants.BUSINESS;

        } else if(value.equalsIgnoreCase(getResources().getString(R.string.id_workers)))
        {
            csSearchType=AppConstants.WORKER;

        } else if(value.equalsIgnoreCase(getResources().getString(R.string.id_jobs)))
        {
            csSearchType=AppConstants.JOB;

        } else if(value.equalsIgnoreCase(getResources().getString(R.string.id_machinery)))
        {
            csSearchType=AppConstants.MACHINERY;

        } else if(value.equalsIgnoreCase(getResources().getString(R.string.id_community_events)))
        {
            csSearchType="Community_Event";


        } else if(value.equalsIgnoreCase(getResources().getString(R.string.id_buy_sell_rent)))
        {
            csSearchType="ForSale_ForRent";
        }

        Log.e(AppConstants.TAG,"Search Type = " +csSearchType);
    }

    /**
     * Configures the shared bottom bar for this screen, marking the Search button as selected.
     * That button is disabled when no search type was passed in.
     */
    public void navigationBarInit()
    {
        navigation = (View) findViewById(R.id.navigation);
        BottomNavigationBar navigationBar = BottomNavigationBar.get(getApplication());
        navigationBar.navigationBarInit(myContext, navigation);
        navigationBar.setEventName("SEARCH");
        navigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        navigationBar.setRequiredSave(false);
        if((csSearchType == null) || (csSearchType.length() <= 0))
            navigationBar.setSearchEnable(false);
    }

    public void initNavigationDrawer()
    {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        advance_search_navigation_panel = (View) findViewById(R.id.advance_search_navigation_panel);
        addDrawerListener();
    }

    /**
     * The panel receives the initial csSearchType only. Later spinner or tile changes made here
     * are not pushed to it.
     */
    public void navigationPanelInit() {

            advanceSearchPanelObject=new AdvanceSearchPanel(myContext,advance_search_navigation_panel,null,csSearchType);
            advanceSearchPanelObject.setListener(this);
            advanceSearchPanelObject.navigationPanelInit();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        CommonMethods.hideSoftKeyboard(myContext);

        switch (id)
        {
            // Flags are sent as "1" or "0". For example, with only world-wide ticked, worldWide is
            // "1" and savedSearch is "0". The other constructor arguments are fixed values.
            case R.id.btn_search:
            CommonMethods.addActionPerformedEventOnFlurry("SEARCH", "Press_Search_Button");

            String csKeyword =  edit_keyword.getText().toString();
            String location = edit_location.getText().toString();
            String placeID = selectedLocationInfo != null ? selectedLocationInfo.csPlaceId : "";
            String worldWide = chk_world_wide.isChecked() ? "1" : "0";
            String savedSearch = chk_saved_search.isChecked() ? "1" : "0";
            Search searchObject = new Search("", csKeyword, location, csSearchType, csLatitude, csLongitude, "", "","","0", "", worldWide, savedSearch, placeID);
            OpenSearchResultActivity(searchObject);
            break;

            case R.id.add_business_layout:
            // Each tile click toggles its type and then re-serialises the whole array into
            // csSearchType. For example, with Business and Jobs on, csSearchType becomes the JSON
            // text of a two-element array. It stays an array text, "[]", even after every tile is
            // turned off.
            updateBusinessSearch();
            csSearchType=SearchTypeArray.toString();
            break;

            case R.id.add_jobs_layout:
            updateJobSearch();
            csSearchType=SearchTypeArray.toString();
            break;

            case R.id.add_workers_layout:
            updateWorkerSearch();
            csSearchType=SearchTypeArray.toString();
            break;

            case R.id.add_classifieds_layout:
            updateClassifiedSearch();
            csSearchType=SearchTypeArray.toString();
            break;

            case R.id.add_Community_layout:
            updateCommunitySearch();
            csSearchType=SearchTypeArray.toString();
            break;

            case R.id.add_events_layout:
            updateEventSearch();
            csSearchType=SearchTypeArray.toString();
            break;

            // Opens the advanced-search drawer. The panel inside it reports back through
            // onAdvanceSearchButtonClick and onSearchButtonClick.
            case R.id.img_advance_gray:
            CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH", "Used","Close");
            drawer.openDrawer(advance_search_navigation_panel);
            break;

            case R.id.btnCancel:
            CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH", "Header_Tab_Bar", "Close");
            // Uses the same root-of-task rule as onBackPressed: confirm before leaving the app, or
            // just finish otherwise.
            if (myContext.isTaskRoot())
            {
                Log.e(AppConstants.TAG, "This is root activity");
                exitMessage();
            } else
                finish();
            break;

        }
    }
    @Override
    public void onAdvanceSearchButtonClick()
    {
        drawer.closeDrawer(advance_search_navigation_panel);
    }
    /**
     * The panel builds its own Search object. This screen only closes the drawer and launches the
     * results, ignoring its own field values.
     */
    @Override
    public void onSearchButtonClick(Search searchObject)
    {
        drawer.closeDrawer(advance_search_navigation_panel);
        OpenSearchResultActivity(searchObject);
    }

    /**
     * Get geoLocation
     */

    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {
        Logger.errorLog("Location updated");
        JSONObject jsonLocation = null;
        try {
            // A reply with "location" replaces the stored address and the location text. The
            // coordinates are re-copied from AppConstants, not taken from the reply.
            if (jsonObject.has("location")) {
                jsonLocation = jsonObject.getJSONObject("location");
                CommonMethods.addActionPerformedEventSectionOnFlurry("SEARCH", "Location", "Default_From_GPS");
                String formattedAddress = jsonLocation.getString("formatted_address");
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
                AppConstants.locationAddress = formattedAddress;
                edit_location.setText(AppConstants.locationAddress);
            } else if (jsonObject.has("Error")) {
                // If the reply has "Error" but no "code", getString throws and the catch below
                // shows the exception message instead of the server's error.
                String errorCode = jsonObject.getString("code");
                String responseError = jsonObject.getString("Error");
                CommonMethods.showMessageBox("", responseError, myContext);
            }
        }
        catch (JSONException e)
        {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);

        }
    }

    @Override
    public void onGetGeoLocationFailed(String errorMessage) {
        // An empty message shows nothing, so the lookup fails silently.
        if (errorMessage.length() > 0)
            CommonMethods.showMessageBox("", errorMessage, myContext);
    }

    /**
     * Rebuilds SearchTypeArray without every element equal to searchType, ignoring case, so
     * duplicates are all removed. If a read fails partway, the elements copied so far still
     * replace the array.
     */
    public void removeSearchTypeIndex(String searchType)
    {
        JSONArray tempSearchTypeArray=new JSONArray();
        try
        {
            for(int i=0;i<SearchTypeArray.length();i++)
            {
                if(!SearchTypeArray.getString(i).equalsIgnoreCase(searchType))
                {
                    tempSearchTypeArray.put(SearchTypeArray.getString(i));
                }
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        SearchTypeArray=tempSearchTypeArray;

    }

    /**
     * Toggles the Business tile. Selecting it adds the type and switches the text, icon and check
     * box to their selected look. Deselecting it removes the type and also resets the tile
     * background to white. The other five update methods follow the same pattern for their own
     * tile.
     */
    public void updateBusinessSearch()
    {
        if (!isBusiness)
        {
            SearchTypeArray.put(AppConstants.BUSINESS);
            isBusiness=true;
            text_business.setTextColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            image_business.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.business_white,myContext));
            img_check_business.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_box,myContext));

        } else {
            removeSearchTypeIndex(AppConstants.BUSINESS);
            isBusiness=false;
            add_business_layout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            text_business.setTextColor(CommonMethods.getAppColor(R.color.add_text_color,myContext));
            image_business.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.business,myContext));
            img_check_business.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.un_selected_box,myContext));
        }
    }

    /**
     * Same toggle as updateBusinessSearch, for the Jobs tile and AppConstants.JOB.
     */
    public void updateJobSearch()
    {
        if (!isJobs)
        {
            SearchTypeArray.put(AppConstants.JOB);
            isJobs=true;
            text_job.setTextColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            image_job.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.jobs_white,myContext));
            img_check_job.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_box,myContext));

        } else {
            removeSearchTypeIndex(AppConstants.JOB);
            isJobs=false;
            add_jobs_layout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            text_job.setTextColor(CommonMethods.getAppColor(R.color.add_text_color,myContext));
            image_job.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.jobs,myContext));
            img_check_job.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.un_selected_box,myContext));
        }


    }

    /**
     * Same toggle as updateBusinessSearch, for the Workers tile and AppConstants.WORKER.
     */
    public void updateWorkerSearch()
    {

        if (!isWorkers)
        {
                SearchTypeArray.put(AppConstants.WORKER);
                isWorkers=true;
            text_worker.setTextColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            image_worker.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.workers_white,myContext));
            img_check_worker.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_box,myContext));

        }else
        {
                removeSearchTypeIndex(AppConstants.WORKER);
                isWorkers=false;
                add_workers_layout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            text_worker.setTextColor(CommonMethods.getAppColor(R.color.add_text_color,myContext));
            image_worker.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.workers,myContext));
            img_check_worker.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.un_selected_box,myContext));
        }

    }

    /**
     * Same toggle as updateBusinessSearch, for the sale tile views and AppConstants.CLASSIFIEDS.
     */
    public void updateClassifiedSearch()
    {
        if (!isClassifieds)
        {
                SearchTypeArray.put(AppConstants.CLASSIFIEDS);
                isClassifieds=true;
                text_sale.setTextColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            image_sale.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.classifieds_white,myContext));
            img_check_sale.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_box,myContext));

        }else
        {
            removeSearchTypeIndex(AppConstants.CLASSIFIEDS);
            isClassifieds=false;
            add_classifieds_layout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            text_sale.setTextColor(CommonMethods.getAppColor(R.color.add_text_color,myContext));
            image_sale.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.classifieds,myContext));
            img_check_sale.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.un_selected_box,myContext));
        }
    }

    /**
     * Same toggle as updateBusinessSearch, for the Community tile and AppConstants.COMMUNITY.
     */
    public void updateCommunitySearch()
    {
        if (!isCommunity)
        {
            SearchTypeArray.put(AppConstants.COMMUNITY);
            isCommunity=true;
            text_community.setTextColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            image_community.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.community_white,myContext));
            img_check_community.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_box,myContext));

        }else
        {
            removeSearchTypeIndex(AppConstants.COMMUNITY);
            isCommunity=false;
            add_Community_layout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            text_community.setTextColor(CommonMethods.getAppColor(R.color.add_text_color,myContext));
            image_community.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.community,myContext));
            img_check_community.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.un_selected_box,myContext));
        }
    }

    /**
     * Same toggle as updateBusinessSearch, for the Events tile and AppConstants.EVENT.
     */
    public void updateEventSearch()
    {
        if (!isEvents)
        {
            SearchTypeArray.put(AppConstants.EVENT);
            isEvents=true;
            text_event.setTextColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            image_event.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.events_white,myContext));
            img_check_event.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.selected_box,myContext));
        }else
        {
            removeSearchTypeIndex(AppConstants.EVENT);
            isEvents=false;
                add_events_layout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.white,myContext));
            text_event.setTextColor(CommonMethods.getAppColor(R.color.add_text_color,myContext));
            image_event.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.events,myContext));
            img_check_event.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.un_selected_box,myContext));
        }
    }

    /**
     * The Search object travels as an Intent extra under "search", so SearchResultActivity must
     * read it with that key.
     */
    public void OpenSearchResultActivity(Search searchObject)
    {
        bRefresh = true;
        Intent intent = new Intent(myContext, SearchResultActivity.class);
        intent.putExtra("search", searchObject);
        startActivity(intent);
    }

    /**
     * The item order must match the indexes used by the spinner listener: index 0 is the
     * placeholder and the six labels follow. Each label must also be one that updateSearchType
     * recognises.
     */
    public void spinnerForSearchType()
    {
        searchTypeAdapter.clear();
        searchTypeAdapter.add(getResources().getString(R.string.id_select));
        searchTypeAdapter.add(getResources().getString(R.string.id_businessess));
        searchTypeAdapter.add(getResources().getString(R.string.id_workers));
        searchTypeAdapter.add(getResources().getString(R.string.id_jobs));
        searchTypeAdapter.add(getResources().getString(R.string.id_machinery));
        searchTypeAdapter.add(getResources().getString(R.string.id_community_events));
        searchTypeAdapter.add(getResources().getString(R.string.id_buy_sell_rent));

        spinner_search_type.setAdapter(searchTypeAdapter);
        spinner_search_type.setSelection(0);
    }

    /**
     * Blocking call, so it must run off the UI thread; the filter's performFiltering runs it on
     * its worker thread. The list is cleared first, so any failure leaves locationList empty.
     */
    public void autocomplete(String input)
    {
        locationList.clear();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try
        {

            // The typed text is URL-encoded as UTF-8 so spaces and non-ASCII characters survive in
            // the query string.
            String parameter = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_PLACES_API_KEY" + parameter);
            System.out.println("URL: "+parameter);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads the reply 1024 chars at a time until end of stream.
            while ((read = in.read(buff)) != -1)
            {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e)
        {
            Log.e(AppConstants.TAG, "Error processing Places API URL", e);
        } catch (IOException e)
        {
            Log.e(AppConstants.TAG, "Error connecting to Places API", e);
        } finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }
        try
        {
            // When the request failed, jsonResults is empty, parsing throws, and the exception is
            // logged, leaving the list empty. Each prediction contributes its description and
            // place_id.
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            for (int i = 0; i < predsJsonArray.length(); i++)
            {
                String description = predsJsonArray.getJSONObject(i).getString("description");
                String placeID = predsJsonArray.getJSONObject(i).getString("place_id");
                LocationInfo locationInfo = new LocationInfo(description, placeID);
                locationList.add(locationInfo);
            }
        } catch (JSONException e)
        {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }

    }
    /**
     * Fetches the place's details on a new thread so the network call stays off the UI thread.
     * Nothing is posted back to the UI; only csLatitude and csLongitude change.
     */
    public void placeDetail(final String placeID)
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try
                {
                    String parameter = "&placeid=" + URLEncoder.encode(placeID, "utf8");
                    URL url = new URL("https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_PLACES_API_KEY" + parameter);
                    System.out.println("URL: "+parameter);
                    conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());

                    // Load the results into a StringBuilder
                    int read;
                    char[] buff = new char[1024];
                    while ((read = in.read(buff)) != -1)
                    {
                        jsonResults.append(buff, 0, read);
                    }
                } catch (MalformedURLException e)
                {
                    Log.e(AppConstants.TAG, "Error processing Places API URL", e);
                } catch (IOException e)
                {
                    Log.e(AppConstants.TAG, "Error connecting to Places API", e);
                } finally
                {
                    if (conn != null)
                    {
                        conn.disconnect();
                    }
                }
                try
                {
                    Log.e(AppConstants.TAG, "Place Detail JSON Result"+jsonResults.toString());
                    // The coordinates sit at result.geometry.location.lat and lng. If any level is
                    // missing, the exception is logged and the previous coordinates stay.
                    JSONObject jsonObj = new JSONObject(jsonResults.toString());
                    JSONObject result = jsonObj.getJSONObject("result");
                    JSONObject geometry = result.getJSONObject("geometry");
                    JSONObject location = geometry.getJSONObject("location");
                    // lat and lng are read as strings and stored unchanged, matching the string
                    // form the Search object takes.
                    csLatitude = (location.getString("lat"));
                    csLongitude = (location.getString("lng"));
                } catch (JSONException e)
                {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }
        };
        thread.start();
    }
    /**
     * Backs the location dropdown with the list produced by the filter below, not with the
     * ArrayAdapter's own storage. resultList is null until the first filter result is published.
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable
    {
        private ArrayList<LocationInfo> resultList;

        public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId)
        {
            super(context, textViewResourceId);
        }
        @Override
        public int getCount()
        {
            return resultList.size();
        }
        @Override
        public LocationInfo getItem(int index)
        {
            // Out-of-range indexes return null instead of throwing.
            if(resultList != null && resultList.size() > index)
            {
                return resultList.get(index);
            }
            else
            {
                return null;
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated for every call and convertView is not reused. Positions
            // beyond the list show a row with no text.
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.search_location_row, parent, false);
            TextView contactNameText = (TextView) view.findViewById(R.id.location_description);
            LocationInfo number = null;
            if(resultList.size() > position)
            {
                number = resultList.get(position);
            }
            if(number != null)
            {
                contactNameText.setText(number.csDescription);
            }

            return view;
        }
        @Override
        public Filter getFilter()
        {
            Filter filter = new Filter()
            {
                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    FilterResults filterResults = new FilterResults();
                    // A null constraint returns empty results with null values, so publishResults
                    // keeps the previous list.
                    if (constraint != null)
                    {
                        autocomplete(constraint.toString());
                        // performFiltering runs on the Filter's worker thread, so the blocking
                        // network call in autocomplete stays off the UI thread. publishResults
                        // gets a copy of locationList, which the next autocomplete call clears and
                        // refills.
                        ArrayList<LocationInfo> list = new ArrayList<LocationInfo>(locationList);
                        // Assign the data to the FilterResults
                        filterResults.values = list;
                        filterResults.count = list.size();
                    }
                    return filterResults;
                }
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {
                    // A count of zero invalidates the data set, so the dropdown is hidden when a
                    // lookup returns nothing or fails.
                    if (results != null && results.values != null)
                        resultList = (ArrayList<LocationInfo>) results.values;
                    if (results != null && results.count > 0)
                    {
                        notifyDataSetChanged();
                    } else
                    {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Hides the soft keyboard while the drawer slides, so it does not cover the panel. The other
     * drawer events are ignored.
     */
    public void addDrawerListener()
    {
        drawer.setDrawerListener(new DrawerLayout.DrawerListener()
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onDrawerOpened(View drawerView)
            {

            }

            @Override
            public void onDrawerClosed(View drawerView)
            {

            }

            @Override
            public void onDrawerStateChanged(int newState)
            {

            }
        });
    }

}
