/*
 * Shows the screen that creates a new worker listing or edits an existing one. The form covers
 * name, description, contact details, location, travel distance, task categories, skills, who can
 * see the listing, up to six photos and a resume. onCreate reads the intent extras and calls init,
 * which wires views and listeners and asks MyInfo for account data. onGetMyData then either loads
 * the existing profile from the server or fills in defaults for a new one. Each server call runs
 * on a background thread and posts its parsed reply to a main-thread Handler, which dismisses the
 * shared progressDialog and updates the form. Images are queued in UploadImageList and uploaded
 * one at a time through UploadFile, whose callbacks fill the slots of mediaInfoList shown in the
 * drag-and-drop grid.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.dndgridview.DNDAdapter;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.dndgridview.DNDViewHolder;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyContacts;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.listing.worker.Worker;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used for adding new Worker Profile or updating Worker Information. Also it has activate, deactivate, refresh worker profile option
 */
public class AddWorkerProfileActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, MyGeoLocation.MyGeoLocationListener, MyGroups.MyGroupsListener, MyContacts.MyContactsListener, MyInfo.MyInfoListener {

    /**
     * Set to this at the start of init and used everywhere as both the Context and the listener
     * passed to helper objects, so nothing may use it before init runs.
     */
    AddWorkerProfileActivity myContext;
    ImageView btn_back, btn_tick, img_refresh, img_activate, img_delete, img_profile, img_add_skills;
    EditText edit_worker_name,edit_worker_description,edit_street_address,edit_worker_phone,edit_worker_email,edit_worker_website,edit_max_distance;
    AutoCompleteTextView edit_skills,edit_autocomplete_location;
    TextView text_title,text_activate,text_visibility_detail,text_add_photo,text_skills;
    Spinner spinner_category, spinner_visibility,spinner_visibility_group;
    FrameLayout skills_layout, task_category_layout;
    LinearLayout settings_layout,btn_save_profile,btn_upload_pic;
    ProgressDialog progressDialog,uploadProgressDialog;
    LayoutInflater inflater;
    View navigation;
    public DNDGridView draggableGridView;
    GridImageAdapter imageInfoAdapter;
    /**
     * csWorkerID comes from the intent and is empty or null for a new profile. After a successful
     * save it is replaced by the id the server returns, so later calls act on the saved listing.
     * csWorkerName comes from the intent and decides edit mode in init and navigationBarInit.
     */
    String csWorkerID,csWorkerName,csVisibleWithInCountry ="1";
    /**
     * Holds LISTING_ACTIVATE, LISTING_DEACTIVATE or LISTING_EXPIRE. It drives the icons in
     * updateActivateIcon, is sent by activateProfile, and is copied into the Worker as its status
     * on save.
     */
    String csActivate = AppConstants.LISTING_DEACTIVATE;
    /**
     * Set from the server's "expires" value on load and after a refresh. The refresh button sends
     * a request only while this is zero or below.
     */
    double nProfileExpires = 0;
    /**
     * Running layout state shared by updateTaskCategoryList and updateSkillsList: the pixel width
     * used so far on the current chip row, and how many rows have wrapped.
     */
    int nSkillUsedWidth = 0, nSkillLines = 0;
    /**
     * isPhoto picks camera or gallery once permissions are settled. isFromView picks where to go
     * after a delete. isNewlyLoaded keeps a restored group or contact through the first visibility
     * event after a load. isGroupSelected says whether spinner_visibility_group rows are groups or
     * contacts. isAddressUpdated lets one programmatic location text change keep the coordinates.
     */
    boolean isPhoto = false,isFromView = false,isNewlyLoaded = false,isGroupSelected = false,isAddressUpdated = false;
    /**
     * Free-text skills in display order; each chip's remove button deletes by its index in this
     * list. Duplicates are allowed.
     */
    ArrayList<String> Skills = new ArrayList<>();
    ArrayList<OptionType> SelectedTaskCategoryList = new ArrayList<>(); //for specific categories array list
    /**
     * Set either by the profile load or by onFileUploadDone. It is sent as "resume" only when its
     * document name is non-empty.
     */
    DocumentInfo resumeInfo = null;
    /**
     * Shared uploader for both resume documents and images. Its results come back through
     * onFileUploadDone, onImageUploadDone and onFileUploadFailed.
     */
    UploadFile uploadFile = null;
    MyGroups myGroups;
    MyInfo myInfo;
    MyContacts myContacts;
    /**
     * Grid slots bound directly to GridImageAdapter. initGridView and updateImageList keep it at
     * MAX_IMAGES entries, and other writers replace one slot in place. A slot whose path fields
     * are empty counts as free; filled slots sit before free ones.
     */
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    /**
     * Place id of the location chosen from suggestions. The initial "0" makes a programmatically
     * filled address count as chosen; typing clears it to "", and an empty value makes focus loss
     * and save wipe the location text.
     */
    String csPlaceID = "0";
    /**
     * Coordinates sent on save, kept as strings. They come from geolocation, the account, the
     * loaded profile, or placeDetail once a suggestion is picked.
     */
    String csLatitude = "", csLongitude = "";
    /**
     * Account address and coordinates from onGetMyData; used as the fallback location for a new
     * profile or when geolocation fails.
     */
    String csAccLatitude = "", csAccLongitude = "", csAccStreetAddress = "", csAccAddress = "";
    /**
     * Absolute path of the file handed to the camera app; read back when PHOTO_INTENT returns.
     */
    String csTempCameraImagePath = "";
    /**
     * Every adapter keeps a prompt string at position 0, so a spinner position p maps to index p-1
     * of its backing list. The visibility adapter is the exception: spinnerForVisibility puts the
     * prompt into profileVisibilityList itself.
     */
    ArrayAdapter<String> taskCategoryAdapter = null, visibilityAdapter = null, groupOrContactAdapter = null;
    /**
     * Cached contact groups. An empty list triggers a fetch through myGroups the first time group
     * visibility is chosen.
     */
    ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
    /**
     * Filled by autocomplete on the filter's worker thread and cleared at the start of each call;
     * the Places adapter shows a copy of it.
     */
    ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();
    ArrayList<AppContact> contactList = new ArrayList<>();
    ArrayList<OptionType> workerSkillsList = new ArrayList<>(); //for search skill using autocomplete
    /**
     * After spinnerForVisibility, index 0 holds the prompt option with id "-1", so list indexes
     * match spinner positions directly.
     */
    ArrayList<OptionType> profileVisibilityList = new ArrayList<>();
    /**
     * Options offered by spinner_category. Spinner position p maps to index p-1 because of the
     * prompt row.
     */
    ArrayList<OptionType> TaskCategoryList = new ArrayList<>();
    /**
     * Upload queue: element 0 is the image being uploaded now, and onImageUploadDone removes it
     * and starts the next.
     */
    ArrayList<MediaInfo> UploadImageList = new ArrayList<>();
    /**
     * Group or contact that the profile is shown to. getWorkerInfoFromUIAndUpload and
     * addUpdateWorkerProfile read the one that matches the chosen visibility type.
     */
    GroupInfo selectedGroupInfo = null;
    AppContact selectedContact = null;
    LocationInfo selectedLocationInfo = null;
    /**
     * Currently chosen visibility option. Starts as the "-1" prompt, which blocks saving until a
     * real option is picked.
     */
    OptionType selectedProfileVisibility = null;
    /**
     * Number of grid slots. It also caps the multi-select gallery: with 2 filled slots the picker
     * is given 6-2 = 4.
     */
    int MAX_IMAGES = 6;
    BottomNavigationBar bottomNavigationBar = null;
    /**
     * When this is eNone, a successful save opens ConfirmProfileActivity; otherwise the bottom bar
     * opens the screen for this option.
     */
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //applying theme
        if (CommonMethods.isBuildBelowLollipop()){
            // The theme has to be applied before super.onCreate and setContentView so the inflated
            // views pick it up.
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_worker_profile);

        Logger.writeErrorLog(this,getClass().getSimpleName()+": class started");

        // The extras are read without a null check, so this screen expects to be started with a
        // Bundle; csWorkerName and isFromView may be absent.
        Bundle intent = getIntent().getExtras(); //getting bundle from intent
        csWorkerID = intent.getString("csWorkerID"); //getting worker id if need to edit exits profile
        csWorkerName = intent.getString("csWorkerName"); //getting worker name
        isFromView = intent.getBoolean("isFromView",false);

        // init must run first because it sets myContext, which navigationBarInit and initGridView
        // both use as the Context.
        init();
        navigationBarInit();
        initGridView();

        // Only a new profile asks for the device location; onGetGeoLocation or
        // onGetGeoLocationFailed then fills the location field. An existing profile takes its
        // location from the server load.
        if (csWorkerID == null || csWorkerID.length()<=0){
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(AddWorkerProfileActivity.this);
            myGeoLocation.getGeoLocation();
        }else {
            // do nothing
        }

        // This dialog covers the screen until onGetMyData dismisses it for a new profile, or
        // getWorkerProfileHandler does after a load; onFail dismisses it on an API failure.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action; any other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When this screen is the only one in its task, Back asks for confirmation instead of
        // leaving the app directly.
        if (myContext.isTaskRoot()){
            Log.e(AppConstants.TAG,"This is root activity");
            exitMessage();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * this method is used for showing dialog for exit message
     */
    public void exitMessage() {
        try {
            // Wrapping the context in the device-default light dialog theme gives the alert the
            // same look as the other dialogs on this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));

            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Yes closes the screen; No only closes the dialog.
                    AddWorkerProfileActivity.this.finish();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method is used for initializing the views
     */
    public void init(){

        // Must be assigned before any listener below is registered, since they all receive
        // myContext.
        myContext = this;
        String inflater_services = Context.LAYOUT_INFLATER_SERVICE;
        // Kept for inflating the resume upload popup in popupForUploadResume.
        inflater = (LayoutInflater) this.getSystemService(inflater_services);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_tick = (ImageView) findViewById(R.id.btn_tick);
        img_refresh = (ImageView) findViewById(R.id.img_refresh);
        img_activate = (ImageView) findViewById(R.id.img_activate);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_add_skills = (ImageView) findViewById(R.id.img_add_skills);
        img_profile = (ImageView) findViewById(R.id.img_profile);

        edit_worker_name = (EditText) findViewById(R.id.edit_worker_name);
        edit_worker_description = (EditText) findViewById(R.id.edit_worker_description);
        edit_street_address = (EditText) findViewById(R.id.edit_street_address);
        edit_worker_phone = (EditText) findViewById(R.id.edit_worker_phone);
        edit_worker_email = (EditText) findViewById(R.id.edit_worker_email);
        edit_worker_website = (EditText) findViewById(R.id.edit_worker_website);
        edit_max_distance = (EditText) findViewById(R.id.edit_max_distance);

        edit_skills = (AutoCompleteTextView) findViewById(R.id.edit_skills);
        edit_autocomplete_location = (AutoCompleteTextView) findViewById(R.id.edit_autocomplete_location);
        text_title = (TextView) findViewById(R.id.textTitle);
        text_activate = (TextView) findViewById(R.id.text_activate);
        text_visibility_detail = (TextView) findViewById(R.id.text_visibility_detail);
        text_add_photo = (TextView) findViewById(R.id.text_add_photo);
        text_skills = (TextView) findViewById(R.id.text_skills);

        spinner_category = (Spinner) findViewById(R.id.spinner_category);
        skills_layout = (FrameLayout) findViewById(R.id.skills_layout);
        task_category_layout = (FrameLayout) findViewById(R.id.task_category_layout);
        settings_layout = (LinearLayout) findViewById(R.id.settings_layout);
        btn_save_profile = (LinearLayout) findViewById(R.id.btn_save_profile);
        btn_upload_pic = (LinearLayout) findViewById(R.id.btn_upload_pic);
        draggableGridView = (DNDGridView) findViewById(R.id.draggableGridView);

        spinner_visibility = (Spinner) findViewById(R.id.spinner_visibility);
        spinner_visibility_group = (Spinner) findViewById(R.id.spinner_visibility_group);

        // The resume area starts with a placeholder icon; it is swapped for a PDF or Word icon
        // once a resume is loaded or uploaded.
        text_add_photo.setText(getResources().getString(R.string.id_add_resume));
        img_profile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.document_temp,myContext));

        // Every button routes to onClick, which switches on the view id.
        btn_back.setOnClickListener(myContext);
        btn_tick.setOnClickListener(myContext);
        img_refresh.setOnClickListener(myContext);
        img_activate.setOnClickListener(myContext);
        img_delete.setOnClickListener(myContext);
        img_add_skills.setOnClickListener(myContext);
        btn_save_profile.setOnClickListener(myContext);
        btn_upload_pic.setOnClickListener(myContext);

        // Edit mode is decided by the presence of a name from the intent, not by the id. A new
        // profile hides the settings strip (activate, refresh, delete) and pre-fills the name from
        // the signed-in account.
        if (csWorkerName != null && csWorkerName.length()>0){ //load worker profile
            text_title.setText(csWorkerName);
            settings_layout.setVisibility(View.VISIBLE); //settings menu
        }else { //new profile
            // First and last name joined with one space; an empty last name leaves a trailing
            // space that the trim on save removes.
            edit_worker_name.setText(AppConstants.appContact.csFirstName + " " +AppConstants.appContact.csLastName);
            settings_layout.setVisibility(View.GONE);
        }

        text_skills.setText(getResources().getString(R.string.id_skills)+":");

        //creates object for get contact groups
        myGroups = new MyGroups(myContext);
        // Group list results arrive in onGetMyGroups or onGetMyGroupsFailed.
        myGroups.setListener(AddWorkerProfileActivity.this);

        //creates object for get contacts
        myContacts = new MyContacts(myContext);
        myContacts.setListener(AddWorkerProfileActivity.this);

        // Both document and image uploads report back to this activity through the
        // UploadFileListener methods.
        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);

        //creates object for getting info of user
        myInfo = new MyInfo(myContext);
        myInfo.setListener(myContext);

        //allowing scroll when scrolling in text edit
        edit_worker_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_worker_description) {
                    // While a finger is down on the description, the parent may not take the
                    // gesture, so the multi-line field scrolls its own text; ACTION_UP hands
                    // scrolling back to the parent. Returning false lets the EditText still handle
                    // the touch itself.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        //making adapter for task category spinner
        taskCategoryAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        // The adapter starts with only the prompt row; spinnerForTaskCategory rebuilds it from
        // TaskCategoryList and attaches it to the spinner.
        taskCategoryAdapter.add(getResources().getString(R.string.id_select_task_category));
        spinner_category.setSelection(0);
        // The spinner acts as an "add" menu. Picking a row adds that category as a chip and the
        // spinner jumps back to the prompt, so the same row can be picked again. The selected
        // row's text is set to black on every event.
        spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) spinner_category.getSelectedView().findViewById(android.R.id.text1)).setTextColor(Color.BLACK); //getting color of text
                if (position == 0) return; //ignore first one

                // Position minus one skips the prompt row. For example, position 3 reads
                // TaskCategoryList index 2.
                OptionType taskCategoryInfo = TaskCategoryList.get(position-1);
                // Returns true whenever the name matched, even if the category was already
                // selected, so the chips are redrawn either way.
                boolean isExits = addCategoryInList(taskCategoryInfo.csOptionName);
                if (isExits){
                    updateTaskCategoryList();
                }else {
                    // do nothing
                }

                // Resetting to 0 fires this listener again with position 0, which returns at the
                // top without adding anything.
                spinner_category.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        //skill adapter
        edit_skills.setAdapter(new SkillsAutocompleteAdapter(this,R.layout.search_location_row));

        //skill autocomplete
        edit_skills.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //getting current selected skill info
                OptionType selectedSkillInfo = (OptionType) parent.getItemAtPosition(position);

                // Choosing a suggestion only fills the text box with the cursor at the end; the
                // skill is added to Skills when img_add_skills is tapped.
                edit_skills.setText(selectedSkillInfo.csOptionName);
                edit_skills.setSelection(edit_skills.getText().toString().length());

                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        //auto complete location adapter for google places
        edit_autocomplete_location.setAdapter(new GooglePlacesAutocompleteAdapter(this,R.layout.search_location_row));

        //search place auto complete
        edit_autocomplete_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //getting current selected location info
                selectedLocationInfo = (LocationInfo) parent.getItemAtPosition(position);

                // The TextWatcher clears csPlaceID and the coordinates on this setText because
                // isAddressUpdated is false, so the place id has to be assigned after this call.
                edit_autocomplete_location.setText(selectedLocationInfo.csDescription);
                edit_autocomplete_location.setSelection(edit_autocomplete_location.getText().toString().length());

                // A non-empty csPlaceID marks the text as chosen from a suggestion, so focus loss
                // and addWorkerProfile keep it.
                csPlaceID = selectedLocationInfo.csPlaceId;

                // The old coordinates are cleared until placeDetail answers; a save before the
                // answer sends empty latitude and longitude.
                csLatitude = "";
                csLongitude = "";

                // Coordinates are fetched on a background thread and stored only if this place is
                // still the selected one.
                placeDetail(selectedLocationInfo.csPlaceId);

                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        //search place auto complete
        edit_autocomplete_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A programmatic setText sets isAddressUpdated just before changing the text, so
                // that one change keeps the coordinates and clears the flag. Any other change,
                // such as typing, drops the place id and coordinates, so the text no longer counts
                // as chosen.
                if (isAddressUpdated){
                    isAddressUpdated = false;
                }else {
                    csLatitude = "";
                    csPlaceID = "";
                    csLongitude = "";
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });

        //checking whether address is selected from google place or not
        edit_autocomplete_location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus){

                }else {

                    // On losing focus, text that was typed rather than picked is erased. The
                    // location can therefore only hold a suggestion, a device or account address,
                    // or the loaded profile address.
                    if (csPlaceID.length()<=0) edit_autocomplete_location.setText("");
                }
            }
        });

        //visibility adapter..
        visibilityAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        // Temporary single entry; spinnerForVisibility clears and rebuilds this adapter from
        // profileVisibilityList.
        visibilityAdapter.add(getResources().getString(R.string.id_visible_within_country));
        spinner_visibility.setSelection(0);
        // Chooses the profile visibility type and shows the matching second spinner. The selected
        // row's text is forced to black and the keyboard is hidden on every event.
        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) spinner_visibility.getSelectedView().findViewById(android.R.id.text1)).setTextColor(Color.BLACK); //getting color of text

                // Every event except the first one after a profile load drops the chosen group and
                // contact, so switching types never keeps a stale target.
                if (!isNewlyLoaded){
                    selectedGroupInfo = null;
                    selectedContact = null;
                }else {
                    // do nothing
                }

                // The flag covers one event only.
                isNewlyLoaded = false;

                String csOptionID = profileVisibilityList.get(position).csOptionID;

                // Repeated or initial events for the current option do nothing. For example,
                // setAdapter fires position 0 while selectedProfileVisibility is the prompt, the
                // ids match, and only the keyboard is hidden.
                if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(profileVisibilityList.get(position).csOptionID)){
                    //do nothing
                }else {

                    selectedProfileVisibility = profileVisibilityList.get(position);

                    // Choosing visibility needs both account keys; without them the register
                    // dialog is shown and nothing else changes on screen.
                    if (AppConstants.appContact.csPublicKey.length()>0
                            && AppConstants.appContact.csPrivateKey.length()>0){
                        //do nothing
                    }else {
                        CommonMethods.showRegisterDialog(myContext);
                        return;
                    }

                    // Country and worldwide both hide the second spinner and use the same
                    // worldwide text.
                    if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY)){
                        selectedGroupInfo=null;
                        selectedContact=null;
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                        spinner_visibility_group.setVisibility(View.GONE);
                    }else if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)){
                        selectedGroupInfo=null;
                        selectedContact=null;
                        spinner_visibility_group.setVisibility(View.GONE);
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                    }else if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)){
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                        // Groups are fetched once; onGetMyGroups builds the spinner when they
                        // arrive, and later choices reuse the cached list.
                        if(groupInfoList.size() <= 0){
                            myGroups.getContactGroupList();
                        } else{
                            spinnerForGroup();
                        }
                        // Tells the second spinner's listener that its rows index into
                        // groupInfoList.
                        isGroupSelected = true;
                        spinner_visibility_group.setVisibility(View.VISIBLE);
                    }else if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)){
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                        // Contacts are fetched the same way through myContacts, and onGetContacts
                        // builds the spinner; isGroupSelected=false points the second spinner's
                        // listener at contactList.
                        if(contactList.size() <= 0){
                            myContacts.getContactsList();
                        } else{
                            spinnerForContact();
                        }
                        isGroupSelected = false;
                        spinner_visibility_group.setVisibility(View.VISIBLE);
                    }else {
                        spinner_visibility_group.setVisibility(View.GONE);
                    }
                }

                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
        // The visibility list has to be built before getMyInfo starts the load chain, because
        // getWorkerProfileHandler reads selectedProfileVisibility, which spinnerForVisibility
        // sets.
        profileVisibilityList = xRefTable.getProfileVisibilityList(myContext);
        spinnerForVisibility();
        // Starts the load chain; the account data arrives in onGetMyData, which then loads the
        // profile or fills defaults.
        myInfo.getMyInfo();

        //spinner adapter for group or contact
        groupOrContactAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        // Row 0 is the prompt and is ignored. Any other row p picks index p-1 from groupInfoList
        // or contactList, depending on isGroupSelected.
        spinner_visibility_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ((TextView) spinner_visibility_group.getSelectedView().findViewById(android.R.id.text1)).setTextColor(Color.BLACK); //getting color of text
                if (position == 0) return; //ignore first one

                if (isGroupSelected){
                    selectedGroupInfo = groupInfoList.get(position - 1);
                }else {
                    selectedContact = contactList.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });
    }

    /**
     * This method is used for initializing the Bottom Navigation Bar for Add Worker Profile Activity
     */
    public void navigationBarInit(){
        // The bar instance comes from BottomNavigationBar.get with the Application, is bound to
        // this screen's navigation view, and has the Add button highlighted.
        navigation = findViewById(R.id.navigation);

        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        bottomNavigationBar.setEventName("ADD_WORKER_PROFILE");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);

        // setRequiredSave(true) is applied only in edit mode, detected, as in init, by a non-empty
        // name from the intent.
        if (csWorkerName != null && csWorkerName.length()>0) bottomNavigationBar.setRequiredSave(true);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any button action so dialogs and progress screens are not
        // covered.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {

            // The bottom save button and the title-bar tick run the same save path.
            case R.id.btn_save_profile:
            case R.id.btn_tick:
                addWorkerProfile();
                break;

            case R.id.btn_upload_pic:  //Resume upload

                // Uploading a resume needs both account keys and a network connection; the popup
                // then lets the user pick the source of the file.
                if (AppConstants.appContact.csPublicKey.length()>0
                        && AppConstants.appContact.csPrivateKey.length()>0){
                    //do nothing
                }else {
                    CommonMethods.showRegisterDialog(myContext);
                    break;
                }

                if(CommonMethods.isNetworkAvailable(myContext)){
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_WORKER_PROFILE","Resume","File_Upload");
                    popupForUploadResume();
                }else{
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error),myContext);
                }

                break;

            case R.id.img_activate : //Activate or deactive profile

                // Activation needs the account keys; without them the state is not toggled.
                if (AppConstants.appContact.csPublicKey.length()>0
                        && AppConstants.appContact.csPrivateKey.length()>0){
                    //do nothing
                }else {
                    CommonMethods.showRegisterDialog(myContext);
                    break;
                }

                // The state is toggled before the request is sent. The handler flips it back when
                // the server answers with a failed result. Any state other than ACTIVATE, including
                // expired, flips to ACTIVATE.
                csActivate = (csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)?AppConstants.LISTING_DEACTIVATE:AppConstants.LISTING_ACTIVATE);

                // The analytics event is named after the new state, not the previous one.
                if (csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)){
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_WORKER_PROFILE","Profile","Deactivated");
                }else {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_WORKER_PROFILE","Profile","Activated");
                }
                // activateProfile reads csActivate on its worker thread, so the toggle above has
                // to happen first; the icon then shows the new state before the reply arrives.
                activateProfile();
                updateActivateIcon();

                break;

            case R.id.img_refresh : //Refresh Profile

                if (AppConstants.appContact.csPublicKey.length()>0
                        && AppConstants.appContact.csPrivateKey.length()>0){
                    //do nothing
                }else {
                    CommonMethods.showRegisterDialog(myContext);
                    break;
                }

                if(CommonMethods.isNetworkAvailable(myContext)){
                    // While the listing has time left (nProfileExpires above zero) a tap does
                    // nothing; only an expired value of zero or below sends the refresh.
                    if (nProfileExpires <= 0) {
                        CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_WORKER_PROFILE","Profile","Refreshed");
                        refreshWorkerProfile();
                    } else {
                        // do nothing
                    }
                }else{
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error),myContext);
                }

                break;

            case R.id.img_delete :  //Delete profile

                if(CommonMethods.isNetworkAvailable(myContext)){
                    // Delete is offered only for a saved profile with an id; it first asks for
                    // confirmation.
                    if(csWorkerID.length() > 0){
                        CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_WORKER_PROFILE","Profile","Deleted");
                        RemoveWorkerProfileMessage();
                    }else{
                        //do nothing
                    }
                }else{
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error),myContext);
                }

                break;

            case R.id.img_add_skills:

                // The input box is emptied whether or not anything was added; blank or
                // whitespace-only input adds nothing.
                String csSkill = edit_skills.getText().toString().trim();
                edit_skills.setText("");
                if (csSkill.length()>0){
                    // No duplicate check, so the same skill can appear twice.
                    Skills.add(csSkill);
                    updateSkillsList();
                }else {
                    //do nothing
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList) {
        // Replaces the cached list with the fetched one; an empty result shows a toast and leaves
        // the second spinner as it was.
        this.groupInfoList = groupInfoList;
        if(groupInfoList.size() > 0){
            spinnerForGroup();
        } else{
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetMyGroupsFailed(String errorCode, String errorReason) {
        CommonMethods.showMessageBox("",getString(R.string.id_error_code) + " " + errorCode + "\n" + getResources().getString(R.string.id_error_reason)+" "+errorReason,myContext);
    }

    @Override
    public void onUpdateMyGroup(boolean dismissProgress) {
        // do nothing
    }

    @Override
    public void onUpdateMyContacts(boolean dismissProgress) {
        // do nothing
    }

    @Override
    public void onGetContacts(ArrayList<AppContact> contactList) {
        this.contactList = contactList;
        if(contactList.size() > 0){
            spinnerForContact();
        } else{
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetContactsFailed(String errorCode, String errorReason) {
        CommonMethods.showMessageBox("",errorReason,myContext);
    }

    //for getting geo location info..
    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {

        try {

            // Only a reply with a "location" object fills the field; a reply with "Error" shows
            // its text, and anything else is ignored.
            if (jsonObject.has("location")) {
                JSONObject location = jsonObject.getJSONObject("location");
                String countryname = location.getString("countryname");
                String city = location.getString("city");
                String formatted_address = location.getString("formatted_address");
                // The field shows city and country joined by a comma, for example "Springfield,
                // Exampleland".
                String csAddress = city + ", " + countryname;

                // The coordinates are taken from AppConstants.latitude and longitude rather than
                // from this reply.
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);

                // Lets the location setText below keep the coordinates that were just set.
                isAddressUpdated = true;

                edit_autocomplete_location.setText(csAddress);
                edit_street_address.setText("");
            } else {
                if (jsonObject.has("Error")) {
                    String errorcode = jsonObject.getString("code");
                    String Error = jsonObject.getString("Error");
                    CommonMethods.showMessageBox("", Error, myContext);
                } else {
                    // do nothing
                }
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("",e.getMessage(),myContext);
        }

    }

    @Override
    public void onGetGeoLocationFailed(String csMessage) {
        // An empty message shows nothing. The account address is used as the fallback only when
        // its street part is non-empty, which needs onGetMyData to have run already.
        if (csMessage.length()>0) CommonMethods.showMessageBox("",csMessage,myContext);
        if (csAccStreetAddress.length()>0){
            isAddressUpdated = true;
            csLatitude = csAccLatitude;
            csLongitude = csAccLongitude;
            edit_autocomplete_location.setText(csAccAddress);
            edit_street_address.setText(csAccStreetAddress);
        }else {
            // do nothing
        }
    }

    @Override
    public void onFail(boolean isAPIFail) {
        // Only API failures close the loading dialog; other failures leave the dialog as it is.
        if (isAPIFail){
            if (progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }else {
                // do nothing
            }
        } // API fail
    }

    //getting my info which is used for default phone number and profile location
    @Override
    public void onGetMyData(JSONObject jsonObjectMyInfo) {

        // Account details that become the defaults for a new profile and the fallback location.
        String csPhone = "";

        try {
            if (jsonObjectMyInfo.has("CountryId")){
                String countryId = jsonObjectMyInfo.getString("CountryId");
            }else {
                // do nothing
            }

            // A missing key stops the parsing at that point, leaving the later account fields at
            // their previous values, but the load chain below still runs.
            csPhone = jsonObjectMyInfo.getString("UserPhoneNo");
            csAccStreetAddress = jsonObjectMyInfo.getString("UserStreetAddress");
            csAccAddress = jsonObjectMyInfo.getString("UserAddress");
            csAccLatitude = jsonObjectMyInfo.getString("Userlatitude");
            csAccLongitude = jsonObjectMyInfo.getString("Userlongitude");

            if (csAccStreetAddress == null) csAccStreetAddress = "";

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An existing profile keeps the loading dialog up while its data is fetched. A new profile
        // gets the account phone and user name as phone and email.
        if (csWorkerID != null && csWorkerID.length()>0){
            getWorkerProfileData();
        }else {
            if (progressDialog != null && progressDialog.isShowing()){ progressDialog.dismiss(); } else{ /* do nothing */ }
            edit_worker_phone.setText(csPhone);
            edit_worker_email.setText(AppConstants.appContact.csUserName);

            // The account address is used only if geolocation has not already set coordinates, so
            // a device location found earlier wins.
            if (csLatitude.length()>0){
                // do nothing
            }else {
                isAddressUpdated = true;
                csLatitude = csAccLatitude;
                csLongitude = csAccLongitude;
                edit_autocomplete_location.setText(csAccAddress);
                edit_street_address.setText(csAccStreetAddress);
            }
        }

    }

    /**
     * this method is used for update activate icon according to activate state of profile
     */
    public void updateActivateIcon(){
        // Only the active state shows the "deactivate" action and a green refresh icon;
        // deactivated and expired both show "activate" and a gray refresh icon.
        if (csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)){
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.deactivate_gray,myContext));
            text_activate.setText(getResources().getString(R.string.id_deactivate_profile));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_green,myContext));
        }else {
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.activate_gray,myContext));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_gray,myContext));
            text_activate.setText(getResources().getString(R.string.id_activate_profile));
        }
    }

    /**
     * this method is used for refreshing worker profile
     */
    public void refreshWorkerProfile(){

        // The dialog cannot be cancelled, so the screen stays blocked until
        // refreshWorkerProfileHandler dismisses it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The network call runs off the main thread; its result goes to the Handler, which runs on
        // the main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {

                    JSONObject jsonObjectParams = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObjectResult;
                    // Request body: {"data":{"id":worker
                    // id,"type":AppConstants.WORKER},"lang":language code}, sent with putJSONData
                    // to the refresh endpoint.
                    jsonObject.put("id", csWorkerID);
                    jsonObject.put("type", AppConstants.WORKER);
                    jsonObjectParams.put("data", jsonObject);
                    jsonObjectParams.put("lang", CommonMethods.getLangCode());
                    AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/refresh", jsonObjectParams.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        // The body is read line by line and rejoined with the platform line
                        // separator before parsing, so a multi-line JSON reply parses the same.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuf = new StringBuffer("");
                        String lineSeparator = System.getProperty("line.separator");
                        String str;
                        try {
                            while ((str = reader.readLine()) != null) {
                                strBuf.append(str + lineSeparator);
                            }
                        } finally {
                            reader.close();
                        }
                        String strRes = strBuf.toString();
                        jsonObjectResult = new JSONObject(strRes);
                        Log.e(AppConstants.TAG, strRes);
                        // Code 1 carries the parsed reply; code 0 carries a message string to
                        // show.
                        refreshWorkerProfileHandler.obtainMessage(1, jsonObjectResult).sendToTarget();
                    }else {
                        refreshWorkerProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csMessage = getResources().getString(R.string.id_network_response_failure);
                    refreshWorkerProfileHandler.obtainMessage(0,csMessage).sendToTarget();
                }

            }});
        thread.start();
    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * main looper and may touch views.
     */
    Handler refreshWorkerProfileHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Network threads post here with what 1 (parsed JSON) or 0 (failure text, also for a
            // non-200 status). The dialog is dismissed for every code.
            progressDialog.dismiss();

            // Only a reply with a "result" object is processed. "success" stores the new expiry
            // and refreshes the icons; any other status shows "reason" when a "code" is present.
            if(msg.what == 1){
                try {
                    JSONObject jsonObjectResult = (JSONObject) msg.obj;

                    if (jsonObjectResult.has("result")){
                        JSONObject jsonObject = jsonObjectResult.getJSONObject("result");
                        if (jsonObject.getString("status").equalsIgnoreCase("success")){
                            String expires = jsonObject.getString("expires");
                            // The expiry may be a decimal string, hence a double; a non-numeric
                            // value throws NumberFormatException, which the JSONException catch
                            // does not cover.
                            nProfileExpires = Double.parseDouble(expires);
                            updateActivateIcon();
                        }else {
                            if (jsonObject.has("code")){
                                String csCode = jsonObject.getString("code");
                                CommonMethods.showMessageBox("",jsonObject.getString("reason"),myContext);
                            }else {
                                // do nothing
                            }
                        } // status
                    }else {
                        // do nothing
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }
            }else if (msg.what == 0) {
                CommonMethods.showMessageBox("","" + (String) msg.obj ,myContext);
            }else{
                // do nothing
            }
        }
    };

    /**
     * this method is used for activate or deactivate your profile
     */
    public void activateProfile(){

        // The dialog text follows the state already toggled in onClick: "deactivating" when the
        // new state is deactivated, otherwise "activating".
        if (csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)){
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deactivating), true);
        }else {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_activating), true);
        }

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject jsonObjectParams = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObjectResult;
                    jsonObject.put("id", csWorkerID);
                    jsonObject.put("type", AppConstants.WORKER);
                    // Sends the new state as "status" together with the worker id and type.
                    jsonObject.put("status", csActivate);
                    jsonObjectParams.put("data", jsonObject);
                    jsonObjectParams.put("lang", CommonMethods.getLangCode());
                    AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/activate", jsonObjectParams.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuf = new StringBuffer("");
                        String lineSeparator = System.getProperty("line.separator");
                        String str;
                        try {
                            while ((str = reader.readLine()) != null) {
                                strBuf.append(str + lineSeparator);
                            }
                        } finally {
                            reader.close();
                        }
                        String strRes = strBuf.toString();
                        jsonObjectResult = new JSONObject(strRes);
                        Log.e(AppConstants.TAG, strRes);
                        // Code 1 carries the parsed reply, code 0 a failure message, and -1 a
                        // non-200 status.
                        activateDeativateProfileHandler.obtainMessage(1, jsonObjectResult).sendToTarget();
                    }else {
                        activateDeativateProfileHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csMessage = getResources().getString(R.string.id_network_response_failure);
                    activateDeativateProfileHandler.obtainMessage(0,csMessage).sendToTarget();
                }

            }});
        thread.start();
    }

    /**
     * Works out whether the server accepted the state change that onClick already applied to
     * csActivate and the icons.
     */
    Handler activateDeativateProfileHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            // A top-level status of "success" keeps the new state. Without it, any reply carrying
            // a "result" object undoes the toggle and redraws the icons, then shows "reason" if
            // the result's status is not success and it has a "code".
            if(msg.what == 1){
                try {
                    JSONObject jsonObjectResult = (JSONObject) msg.obj;

                    if (jsonObjectResult.optString("status").equalsIgnoreCase("success")){
                        updateActivateIcon();
                    }else {
                        if (jsonObjectResult.has("result")){
                            // Same flip as in onClick, run in reverse. For example, ACTIVATE is
                            // toggled to DEACTIVATE and sent; a failed reply here turns it back to
                            // ACTIVATE.
                            csActivate = (csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))?AppConstants.LISTING_ACTIVATE:AppConstants.LISTING_DEACTIVATE;
                            updateActivateIcon();
                            jsonObjectResult = jsonObjectResult.getJSONObject("result");
                            if (jsonObjectResult.getString("status").equalsIgnoreCase("success")) {
                                // do nothing
                            }else {
                                if (jsonObjectResult.has("code")){
                                    String csCode = jsonObjectResult.getString("code");
                                    CommonMethods.showMessageBox("",jsonObjectResult.getString("reason"),myContext);
                                }else {
                                    // do nothing
                                }
                            }
                        }else {
                            // do nothing
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                } // msg json parser
            }else if (msg.what == 0) {
                CommonMethods.showMessageBox("","" + (String) msg.obj ,myContext);

            }else{
                //do nothing
            }
        }
    };

    /**
     * this method is used for add category in the selected category list
     * @param csCategoryName for category name which is required for adding in list
     * @return true if category name is exits in the category list , otherwise false
     */
    public boolean addCategoryInList(String csCategoryName){
        // Scans every category and compares names without regard to case. Each match not yet in
        // SelectedTaskCategoryList (by its equals) is added, and the result says whether any name
        // matched.
        boolean isFound = false;

        for (int index = 0; index< TaskCategoryList.size(); index++){
            OptionType categoryInfo = TaskCategoryList.get(index);
            if (categoryInfo.csOptionName.equalsIgnoreCase(csCategoryName)){
                // Stops the same option object from being added twice when it is picked again from
                // the spinner.
                if (!SelectedTaskCategoryList.contains(categoryInfo)){
                    SelectedTaskCategoryList.add(categoryInfo);
                    categoryInfo = null;
                }else {
                    // do nothing
                }
                isFound = true;
            }else {
                // do nothing
            }
        }

        return isFound;
    }

    /**
     * Redraws the selected categories as removable chips placed by hand inside a FrameLayout,
     * wrapping them onto new rows by left and top margins. It shares nSkillUsedWidth and
     * nSkillLines with updateSkillsList.
     */
    public void updateTaskCategoryList(){

        // Old chips are dropped first; the whole set is rebuilt from SelectedTaskCategoryList on
        // every change.
        task_category_layout.removeAllViewsInLayout();
        // Usable row width is the screen width minus 50dp. For example, a 1080px screen at density
        // 2 gives 1080-100 = 980px.
        final int width = (getResources().getDisplayMetrics().widthPixels)- CommonMethods.dpToPx(50,myContext);

        Log.e(AppConstants.TAG,"width Width = "+width);
        nSkillUsedWidth = 0;
        nSkillLines = 0;

        // The container is hidden when nothing is selected, so it takes no space.
        if (SelectedTaskCategoryList.size() <= 0){
            task_category_layout.setVisibility(View.GONE);
        }else {
            task_category_layout.setVisibility(View.VISIBLE);
        }

        // Chips are built only after the next layout pass, once the container is attached and laid
        // out.
        task_category_layout.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams skill_layout_param = (LinearLayout.LayoutParams) task_category_layout.getLayoutParams();
                Log.e(AppConstants.TAG,"skill_layout_param Width = "+skill_layout_param.width);
                nSkillUsedWidth = 0;

                for (int index = 0; index< SelectedTaskCategoryList.size(); index++){

                    OptionType taskCategoryInfo = SelectedTaskCategoryList.get(index);
                    final View viewCategory = getLayoutInflater().inflate(R.layout.skill_cell, null);
                    TextView text_skill = (TextView) viewCategory.findViewById(R.id.text_skill);
                    // Capping the text at row width minus the 40dp padding keeps every chip no
                    // wider than a row, so any chip fits on a fresh row.
                    text_skill.setMaxWidth(width- CommonMethods.dpToPx(40,myContext));
                    ImageView remove_skill = (ImageView) viewCategory.findViewById(R.id.remove_skill);

                    text_skill.setText(taskCategoryInfo.csOptionName);

                    // The captured index is still valid when remove is tapped, because every
                    // removal redraws all chips with new indexes.
                    final int categoryIndex = index;

                    remove_skill.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            SelectedTaskCategoryList.remove(categoryIndex);
                            updateTaskCategoryList();
                        }
                    });

                    // A chip's width is known only after it has been laid out, so its position is
                    // computed in a second post. The running row width assumes these posts run in
                    // index order.
                    text_skill.post(new Runnable() {
                        @Override
                        public void run() {

                            int nMeasuredWidth = text_skill.getWidth();
                            Log.e(AppConstants.TAG,"Measured Width = "+nMeasuredWidth);
                            nMeasuredWidth = nMeasuredWidth+CommonMethods.dpToPx(40,myContext); //extra space around the text

                            // Index 0 resets the row count and, through nLeft=0, the used width,
                            // so each redraw starts from the top left.
                            if (categoryIndex==0) nSkillLines = 0;
                            //Margin left for every row
                            int nLeft = (categoryIndex==0)?0:(nSkillUsedWidth+ CommonMethods.dpToPx(5,myContext));
                            // Example at density 2 with width 980: widths after padding of 380,
                            // 480 and 280 give left 0 (used 380), then left 390 (used 870), then
                            // left 880, which makes 1160; that exceeds 980, so the third chip
                            // wraps.
                            nSkillUsedWidth = nLeft+nMeasuredWidth;

                            // On overflow the chip starts a new row at left 0 and the used width
                            // restarts at this chip's width. In the example, the third chip goes
                            // to row 1 with used width 280.
                            if (nSkillUsedWidth >width){
                                nLeft = 0;
                                nSkillUsedWidth = nMeasuredWidth;
                                nSkillLines+=1;
                            }else{
                                // do nothing
                            }

                            //Margin top for every row
                            int nTop = (nSkillLines>0)?(nSkillLines*CommonMethods.dpToPx(35,myContext)):0;

                            // Each row sits 35dp below the previous one, so row 1 at density 2
                            // gets a top margin of 70px. Width is fixed to the padded text width;
                            // height wraps the content.
                            FrameLayout.LayoutParams param= new FrameLayout.LayoutParams(nMeasuredWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                            param.setMargins(nLeft, nTop,0,0);

                            viewCategory.setLayoutParams(param);
                        }
                    });

                    task_category_layout.addView(viewCategory);
                    taskCategoryInfo = null;
                }

            }
        });

    }

    /**
     * Same manual chip layout as updateTaskCategoryList, fed from the Skills strings. It resets
     * and reuses the same shared width and row counters.
     */
    public void updateSkillsList(){

        skills_layout.removeAllViewsInLayout();
        final int width = (getResources().getDisplayMetrics().widthPixels)- CommonMethods.dpToPx(50,myContext);
        Log.e(AppConstants.TAG,"width Width = "+width);
        nSkillUsedWidth = 0;
        nSkillLines = 0;

        if (Skills.size() <= 0){
            skills_layout.setVisibility(View.GONE);
        }else {
            skills_layout.setVisibility(View.VISIBLE);
        }

        skills_layout.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams skill_layout_param = (LinearLayout.LayoutParams) skills_layout.getLayoutParams();
                Log.e(AppConstants.TAG,"skill_layout_param Width = "+skill_layout_param.width);
                nSkillUsedWidth = 0;

                for (int index = 0; index< Skills.size(); index++){

                    String csSkill = Skills.get(index);
                    final View viewSkill = getLayoutInflater().inflate(R.layout.skill_cell, null);
                    TextView text_skill = (TextView) viewSkill.findViewById(R.id.text_skill);
                    text_skill.setMaxWidth(width- CommonMethods.dpToPx(40,myContext));
                    ImageView remove_skill = (ImageView) viewSkill.findViewById(R.id.remove_skill);

                    text_skill.setText(csSkill);

                    final int skillIndex = index;

                    remove_skill.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Removes by the index captured when this chip was drawn; the redraw
                            // that follows renumbers the remaining chips.
                            Skills.remove(skillIndex);
                            updateSkillsList();
                        }
                    });

                    text_skill.post(new Runnable() {
                        @Override
                        public void run() {

                            int nMeasuredWidth = text_skill.getWidth();
                            Log.e(AppConstants.TAG,"Measured Width = "+nMeasuredWidth);
                            nMeasuredWidth = nMeasuredWidth+CommonMethods.dpToPx(40,myContext); //extra space around the text

                            if (skillIndex==0) nSkillLines = 0;
                            //Margin left for every row
                            int nLeft = (skillIndex==0)?0:(nSkillUsedWidth+ CommonMethods.dpToPx(5,myContext));
                            nSkillUsedWidth = nLeft+nMeasuredWidth;

                            if (nSkillUsedWidth >width){
                                nLeft = 0;
                                nSkillUsedWidth = nMeasuredWidth;
                                nSkillLines+=1;
                            }else {
                                // do nothing
                            }

                            //Margin top for every row
                            int nTop = (nSkillLines>0)?(nSkillLines*CommonMethods.dpToPx(35,myContext)):0;

                            FrameLayout.LayoutParams param= new FrameLayout.LayoutParams(nMeasuredWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                            param.setMargins(nLeft, nTop,0,0);

                            viewSkill.setLayoutParams(param);
                        }
                    });

                    skills_layout.addView(viewSkill);
                }

            }
        });
    }

    /**
     * this method is used for selecting group from the spinner if it is already set from server
     */
    public void loadVisibilityGroup(){

        // Finds the restored group by id, comparing without regard to case, and selects it at
        // index+1 to skip the prompt row. With no match the spinner stays on the prompt and
        // selectedGroupInfo is left as it is.
        for(int index = 0; index<groupInfoList.size(); index++){
            GroupInfo gInfo = groupInfoList.get(index);

            if(selectedGroupInfo.csGroupID.equalsIgnoreCase(gInfo.csGroupID)){
                spinner_visibility_group.setSelection(index+1);
                gInfo = null;
                break;
            }
        }
    }

    /**
     * this method is used for selecting contact from the spinner if it is already set from server
     */
    public void loadVisibilityContact(){

        // Same lookup for a restored contact, matched by csUserID; the spinner row is index+1
        // because row 0 is the prompt.
        for(int index = 0; index<contactList.size(); index++){
            AppContact cInfo = contactList.get(index);

            if(selectedContact.csUserID.equalsIgnoreCase(cInfo.csUserID)){
                spinner_visibility_group.setSelection(index+1);
                cInfo = null;
                break;
            }
        }
    }

    /**
     * this method is used for creating spinner for profile visibility
     */
    public void spinnerForVisibility(){

        // Rebuilds the visibility spinner. The prompt is inserted into profileVisibilityList
        // itself so spinner positions index the list with no offset.
        visibilityAdapter.clear();
        OptionType optionType = new OptionType("-1",getResources().getString(R.string.id_select_visibility));
        // The "-1" id is what getWorkerInfoFromUIAndUpload checks to insist that a real visibility
        // option is chosen.
        profileVisibilityList.add(0,optionType);

        for(int i = 0; i < profileVisibilityList.size(); i++){
            visibilityAdapter.add(profileVisibilityList.get(i).csOptionName);
        }

        // Starting on the prompt makes the first onItemSelected(0) from setAdapter a no-op in the
        // visibility listener.
        selectedProfileVisibility = profileVisibilityList.get(0);
        spinner_visibility.setAdapter(visibilityAdapter);
        spinner_visibility.setSelection(0);
    }

    /**
     * this method is used for setting group name in the spinner group or contact
     */
    public void spinnerForGroup(){

        // One adapter serves both groups and contacts, so switching types clears it and refills it
        // with the new prompt and names.
        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_group));

        for(int i = 0; i < groupInfoList.size(); i++){
            groupOrContactAdapter.add(groupInfoList.get(i).csGroupName);
        }

        // Selection goes back to the prompt; loadVisibilityGroup then moves it to the restored
        // group, if there is one.
        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);

        if (selectedGroupInfo != null){
            loadVisibilityGroup();
        }else {
            //do nothing
        }
    }

    /**
     * this method is used for setting contact name in the spinner group or contact
     */
    public void spinnerForContact(){

        // Same rebuild for contacts, showing each contact's display name after a contact prompt
        // row.
        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_contact));

        for(int index = 0; index<contactList.size(); index++){
            groupOrContactAdapter.add(contactList.get(index).getContactName());
        }

        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);

        if (selectedContact != null){
            loadVisibilityContact();
        }else {
            //do nothing
        }
    }

    /**
     * this method is used for sorting categories in alphabetically order
     */
    public void sortTaskCategoryList(){
        // Orders categories by name with String.compareTo, which is case-sensitive: every
        // uppercase initial sorts before any lowercase one, so "Zinc" comes before "apple".
        Collections.sort(TaskCategoryList, new Comparator<OptionType>() {
            @Override
            public int compare(OptionType lhs, OptionType rhs) {

                String leftOptionName = lhs.csOptionName;
                String rightOptionName = rhs.csOptionName;

                if (leftOptionName.compareTo(rightOptionName)<0){
                    return -1;
                }else if (leftOptionName.compareTo(rightOptionName)>0){
                    return 1;
                }else {
                    return 0;
                }
            }
        });
    }

    /**
     * this method is used for creating spinner for task category
     */
    public void spinnerForTaskCategory(){

        // Rebuilds the category spinner from TaskCategoryList behind its prompt row and shows the
        // prompt when the list is non-empty.
        taskCategoryAdapter.clear();
        taskCategoryAdapter.add(getResources().getString(R.string.id_select_task_category));
        for(int index = 0; index<TaskCategoryList.size(); index++){
            taskCategoryAdapter.add(TaskCategoryList.get(index).csOptionName);
        }

        spinner_category.setAdapter(taskCategoryAdapter);
        if (TaskCategoryList.size()>0) spinner_category.setSelection(0);
    }

    /**
     * this method is used for getting worker profile data from the online server
     */
    public void getWorkerProfileData(){

        // Reuses the loading dialog from onCreate when it is still showing, so only one dialog
        // covers the screen.
        if (progressDialog==null || !progressDialog.isShowing()){
            progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }else {
            //do nothing
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest myHttpConnection = new HttpAppRequest(myContext);

                try {

                    JSONObject jsonObjectParams = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObjectResult;
                    // Only the id is sent, to the same endpoint that addUpdateWorkerProfile uses
                    // for saving.
                    jsonObject.put("id",csWorkerID);
                    jsonObjectParams.put("data",jsonObject);
                    jsonObjectParams.put("lang", CommonMethods.getLangCode());

                    AppResponse appResponse = myHttpConnection.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/awo2", jsonObjectParams.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuf = new StringBuffer("");
                        String lineSeparator = System.getProperty("line.separator");
                        String str;
                        try {
                            while ((str = reader.readLine()) != null) {
                                strBuf.append(str + lineSeparator);
                            }
                        } finally {
                            reader.close();
                        }
                        String strRes = strBuf.toString();
                        jsonObjectResult = new JSONObject(strRes);
                        Log.e(AppConstants.TAG,strRes);
                        getWorkerProfileHandler.obtainMessage(1, jsonObjectResult).sendToTarget();
                    }else {
                        // A non-200 status posts -1; the handler dismisses the dialog and shows
                        // nothing for that code.
                        getWorkerProfileHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csMessage = getResources().getString(R.string.id_network_response_failure);
                    refreshWorkerProfileHandler.obtainMessage(0,csMessage).sendToTarget();
                }

            }});
        thread.start();

    }

    /**
     * Fills the form from the stored profile: categories, skills, photos, resume, text fields,
     * visibility target and activation state.
     */
    Handler getWorkerProfileHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1){

                try {
                    JSONObject jsonObjectResult = (JSONObject) msg.obj;

                    // A reply with "data" holds the profile as the first element of that array;
                    // otherwise a "result" object may carry an error "reason".
                    if (jsonObjectResult.has("data")){

                        // Every key read below with getString or getJSONArray must be present; a
                        // missing one throws and only the exception message is shown.
                        JSONObject jsonObject = jsonObjectResult.getJSONArray("data").getJSONObject(0);

                        String name = jsonObject.getString("name");
                        String description = jsonObject.getString("description");
                        String MaxTravelDistance = jsonObject.getString("MaxTravelDistance");
                        String phone = jsonObject.getString("phone");
                        String email = jsonObject.getString("email");
                        String website = jsonObject.getString("website");
                        String expires = jsonObject.getString("expires");
                        String status = jsonObject.getString("status");
                        String street_address = jsonObject.getString("street_address");
                        String address = jsonObject.getString("address");
                        csLatitude = jsonObject.getString("latitude");
                        csLongitude = jsonObject.getString("longitude");
                        String ProfileVisibilityTypeId = jsonObject.getString("ProfileVisibilityTypeId");
                        String ProfileVisibilityItemId = jsonObject.getString("ProfileVisibilityItemId");
                        String visibleToGroupName = jsonObject.getString("visibletogroupname");
                        String visibleToContactName = jsonObject.getString("visibletocontactname");

                        JSONArray skillsArry = jsonObject.getJSONArray("skills");
                        JSONArray taskCatArry = jsonObject.getJSONArray("taskcategories");
                        JSONObject resumeObj = jsonObject.getJSONObject("resume");

                        // org.json returns the text "null" for a JSON null, so both forms become
                        // an empty travel distance.
                        if (MaxTravelDistance == null || MaxTravelDistance.equalsIgnoreCase("null")) MaxTravelDistance = "";

                        // "workerimage" is optional; with no key the loop below runs zero times.
                        JSONArray workerImageArry = new JSONArray();

                        if(jsonObject.has("workerimage")){
                            workerImageArry = jsonObject.getJSONArray("workerimage");
                        }else{
                            // do nothing
                        }

                        if (taskCatArry != null){

                            if (taskCatArry.length()>0){

                                // Loaded categories are appended to any chosen earlier, and the
                                // chips are redrawn once after the loop.
                                for (int i = 0; i < taskCatArry.length(); i++) {
                                    JSONObject taskCatObj = taskCatArry.getJSONObject(i);

                                    String catId = taskCatObj.getString("TaskCategoryId");
                                    String catName = taskCatObj.getString("TaskCategoryDesc");

                                    OptionType taskCatSel = new OptionType(catId, catName);
                                    SelectedTaskCategoryList.add(taskCatSel);
                                }

                                updateTaskCategoryList();
                            }else {
                                // do nothing
                            }
                        }else {
                            // do nothing
                        }

                        if (skillsArry != null){
                            if (skillsArry.length()>0){

                                // Skills are appended the same way and drawn once after the loop.
                                for (int i = 0; i < skillsArry.length(); i++) {
                                    JSONObject skillObj = skillsArry.getJSONObject(i);

                                    String skill = skillObj.getString("skill");
                                    Skills.add(skill);
                                }

                                updateSkillsList();
                            }else {
                                // do nothing
                            }
                        }else {
                            // do nothing
                        }

                        // Each server image replaces the empty grid slot at the same index before
                        // the list is sorted.
                        for (int i = 0; i < workerImageArry.length(); i++) {
                            JSONObject imgsObj = workerImageArry.getJSONObject(i);

                            String csMediaTitle = imgsObj.getString("title");
                            String csMediaThumb = imgsObj.getString("image_thumb");
                            String csMediumPath = imgsObj.getString("image_medium");
                            String csMediaFull = imgsObj.getString("image_full");
                            String csImageCover = imgsObj.getString("coverimage");

                            // Entries without a full-size URL are skipped, which leaves that slot
                            // empty.
                            if (csMediaFull == null || csMediaFull.length()<= 0) continue;

                            // Entries without "order" take their 1-based position, so the third
                            // entry becomes order 3.
                            int nOrder = (imgsObj.has("order"))?imgsObj.getInt("order"):(i+1);

                            if(csMediaTitle == null || csMediaTitle.equalsIgnoreCase("null")) csMediaTitle ="";

                            MediaInfo mediaInfo = new MediaInfo(nOrder,csImageCover,csMediaThumb,csMediumPath,csMediaFull);
                            mediaInfoList.remove(i);
                            mediaInfoList.add(i,mediaInfo);

                        }

                        // CommonMethods.sortImageInfoList reorders the slots before the grid is
                        // redrawn.
                        CommonMethods.sortImageInfoList(mediaInfoList);
                        imageInfoAdapter.notifyDataSetChanged();

                        if(resumeObj != null){
                            if(resumeObj.has("image_thumb")){

                                String csResumeId = resumeObj.getString("id");
                                String csResumePath = resumeObj.getString("image_full");
                                String csResumeName = resumeObj.getString("title");

                                resumeInfo = new DocumentInfo(csResumeId, csResumeName, csResumePath);

                                // The icon follows the text after the last dot, with case ignored.
                                // For example, ".../cv.PDF" gives "PDF" and the PDF icon; any
                                // other extension, or a path without a dot, gets the Word icon.
                                String csFileType = csResumePath.substring(csResumePath.lastIndexOf(".") + 1);
                                if (csFileType.equalsIgnoreCase("pdf")){ //PDF
                                    img_profile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pdf_image,myContext));
                                }else { //DOCX
                                    img_profile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.word_image,myContext));
                                }
                            }
                        } else{
                            // do nothing
                        }

                        nProfileExpires = Double.parseDouble(expires);

                        // The flag is used up by the location setText below, so the server's
                        // latitude and longitude, already stored, survive it; setText on the other
                        // fields does not trigger that watcher.
                        isAddressUpdated = true;
                        text_title.setText(name);
                        edit_worker_name.setText(name);
                        edit_worker_description.setText(description);
                        edit_max_distance.setText(MaxTravelDistance);
                        edit_worker_phone.setText(phone);
                        edit_worker_email.setText(email);
                        edit_worker_website.setText(website);
                        edit_street_address.setText(street_address);
                        edit_autocomplete_location.setText(address);
                        // Keeps the group or contact restored below through the next visibility
                        // event, which would otherwise clear it.
                        isNewlyLoaded = true;

                        // Shows the worldwide text, or restores the group or contact target,
                        // according to selectedProfileVisibility, the option currently chosen in
                        // the spinner.
                        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY)
                                || selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)){

                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                        }else {

                            if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)){

                                text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));

                            }else if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {

                                text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                                // A placeholder group built from the saved id and name lets
                                // spinnerForGroup pick the matching row through
                                // loadVisibilityGroup once the groups are available.
                                selectedGroupInfo  = new GroupInfo(ProfileVisibilityItemId,visibleToGroupName,"","",null,AppConstants.CONTACT_GROUP);
                                spinner_visibility_group.setVisibility(View.VISIBLE);
                                isGroupSelected = true;
                                if(groupInfoList.size() <= 0){
                                    myGroups.getContactGroupList();
                                } else{
                                    spinnerForGroup();
                                }

                            }else if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {

                                text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));

                                ContactInfo cInfo = new ContactInfo();
                                cInfo.csPhoneNumber = "";

                                // A placeholder contact carries only the saved id and name;
                                // loadVisibilityContact matches on csUserID alone.
                                selectedContact = new AppContact();
                                selectedContact.csUserID = ProfileVisibilityItemId;
                                selectedContact.csEJabberedId = null;
                                selectedContact.csUserName = visibleToContactName;
                                selectedContact.csEmail = visibleToContactName;
                                selectedContact.csFirstName = "";
                                selectedContact.csLastName = "";
                                selectedContact.csNickName = "";
                                selectedContact.contactInfo = cInfo;
                                selectedContact.mediaInfo = null;
                                selectedContact.nModifiedDate = 0;
                                selectedContact.isContactAdded = true;
                                selectedContact.isBlocked = false;
                                selectedContact.inGroups = false;
                                selectedContact.has_left = false;

                                spinner_visibility_group.setVisibility(View.VISIBLE);
                                isGroupSelected = false;
                                if(contactList.size() <= 0){
                                    myContacts.getContactsList();
                                } else{
                                    spinnerForContact();
                                }

                            }else {
                                // do nothing
                            }

                        }

                        // Unknown status values leave csActivate unchanged; the icons are redrawn
                        // either way.
                        if (status.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)){ //active
                            csActivate = AppConstants.LISTING_ACTIVATE;
                        }else if (status.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)){ //deactive
                            csActivate = AppConstants.LISTING_DEACTIVATE;
                        }else if (status.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)){ //expired
                            csActivate = AppConstants.LISTING_EXPIRE;
                        }else {
                            //do nothing
                        }

                        updateActivateIcon();
                    }else {
                        // Error reply: the reason is shown only when the result's status is not
                        // "success" and it carries a "code".
                        if (jsonObjectResult.has("result")){
                            jsonObjectResult = jsonObjectResult.getJSONObject("result");
                            if (jsonObjectResult.getString("status").equalsIgnoreCase("success")) {
                                // do nothing
                            }else {
                                if (jsonObjectResult.has("code")){
                                    String csCode = jsonObjectResult.getString("code");
                                    CommonMethods.showMessageBox("",jsonObjectResult.getString("reason"),myContext);
                                }else {
                                    // do nothing
                                }
                            }
                        }else {
                            // do nothing
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(),myContext);
                }

            } else if (msg.what == 0) {

                CommonMethods.showMessageBox("","" + (String) msg.obj ,myContext);

            }else{
                // do nothing
            }
        }
    };

    /**
     * this method is used for getting data from the UI and add profile on server
     */
    public void addWorkerProfile(){

        // Saving needs both account keys and a network connection; each missing one gets its own
        // message.
        if (AppConstants.appContact.csPublicKey.length()>0
                && AppConstants.appContact.csPrivateKey.length()>0){
            //do nothing
        }else {
            CommonMethods.showRegisterDialog(myContext);
            return;
        }

        if (CommonMethods.isNetworkAvailable(myContext)){

            // Location text not picked from a suggestion is cleared here, so the address check in
            // getWorkerInfoFromUIAndUpload rejects it.
            if (csPlaceID.length()>0){
                //do nothing
            }else {
                edit_autocomplete_location.setText("");
            }

            CommonMethods.addActionPerformedEventOnFlurry("ADD_WORKER_PROFILE","Changes_Saved");
            getWorkerInfoFromUIAndUpload();
        }else {
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error),myContext);
        }

    }

    /**
     * this method is used for getting data from UI and then upload or update worker profile on online server
     */
    public void getWorkerInfoFromUIAndUpload(){

        if (AppConstants.appContact.csPublicKey.length()>0
                && AppConstants.appContact.csPrivateKey.length()>0){
            //do nothing
        }else {
            CommonMethods.showRegisterDialog(myContext);
            return;
        }

        // All text fields are trimmed, so input made only of spaces counts as empty.
        String worker_name = edit_worker_name.getText().toString().trim();
        // Stored so the confirmation screen opened after a successful save shows the new name.
        csWorkerName = worker_name;
        String worker_desc = edit_worker_description.getText().toString().trim();
        String worker_phone = edit_worker_phone.getText().toString().trim();
        String worker_email = edit_worker_email.getText().toString().trim();
        String worker_website = edit_worker_website.getText().toString().trim();
        String street_address = edit_street_address.getText().toString().trim();
        String complete_address = edit_autocomplete_location.getText().toString().trim();
        String max_distance = edit_max_distance.getText().toString().trim();

        // Required fields are marked before validation so the user sees which ones are missing.
        updateRequiredFiled();

        // Checks run in order and stop at the first failure: name and description together, name,
        // description, address, then email format only when an email was entered.
        if (worker_name.length()<=0 && worker_desc.length()<=0){
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_please_enter_name_and_description),myContext);
            return;
        } else if (worker_name.length() <=0){
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
            return;
        }else if (worker_desc.length() <=0){
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
            return;
        }else if (complete_address.length() <=0){
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_valid_address), myContext);
            return;
        }else if (worker_email.length() > 0){
            if (CommonMethods.isValidEmail(worker_email)){
                //do nothing
            } else {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
                return;
            }
        }else {
            // do nothing
        }

        // The prompt option (id "-1") means nothing was chosen.
        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")){
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return;
        }else {
            //do nothing
        }

        // Group and contact visibility each need their target chosen in the second spinner.
        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)){
            if (selectedGroupInfo == null){
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_group_missing), myContext);
                return;
            }else {
                // do nothing
            }
        }else {
            //do nothing
        }

        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)){
            if (selectedContact == null){
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_contact_missing), myContext);
                return;
            }else {
                // do nothing
            }
        }else {
            //do nothing
        }

        // Country and worldwide send "0" as the visibility item id.
        String csVisibilityItemId = "0";

        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)){
            csVisibilityItemId = selectedGroupInfo.csGroupID;
        }else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)){
            csVisibilityItemId = selectedContact.csUserID;
        }else {
            //default
        }

        // The local copy shadows the field, so the Worker carries the current state while the
        // dialogs below may change only worker.csStatus.
        String csDefaultStatus = csActivate;
        String csActivate = csDefaultStatus;

        CommonMethods.addActionPerformedEventOnFlurry("ADD_WORKER_PROFILE","Changes_Saved");
        final Worker worker = new Worker(csWorkerID, worker_name, worker_desc, worker_phone, worker_email, worker_website, street_address, complete_address, csActivate,
                csLatitude, csLongitude,max_distance, selectedProfileVisibility.csOptionID, csVisibilityItemId, Skills,SelectedTaskCategoryList, mediaInfoList,resumeInfo);

        // Photos fill the grid from slot 0, so a non-empty first slot means at least one photo
        // exists; otherwise the user is warned before saving.
        if (mediaInfoList!= null && mediaInfoList.size()>0 && mediaInfoList.get(0).csMediumPath.length()>0){
            // A deactivated or expired profile is offered activation before saving; an active one
            // is saved directly.
            if (csDefaultStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)
                    || csDefaultStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)){
                ActiveWorkerProfileMessage(worker);
            }else {
                addUpdateWorkerProfile(worker);
            }

        }else {
            NoPhotoAddedMessage(worker);
        }
    }

    /**
     * this method is used for showing alert when no image is added
     * @param worker
     */
    public void NoPhotoAddedMessage(final Worker worker){

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_listing_has_no_additional_image));

            builder.setPositiveButton(getResources().getString(R.string.id_save), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // Save goes on with the same activation check as when a photo is present.
                    if (worker.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)
                            || worker.csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)){
                        ActiveWorkerProfileMessage(worker);
                    }else {
                        addUpdateWorkerProfile(worker);
                    }

                    dialog.cancel();
                }
            });

            // "Add photo" only closes the dialog and leaves the user on the form to add images.
            builder.setNegativeButton(getResources().getString(R.string.id_add_photo), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * this method is used for showing alert when do you want to activate the profile
     * @param worker
     */
    public void ActiveWorkerProfileMessage(final Worker worker){

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_would_you_like_to_activate_listing));

            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // Yes saves the profile as active; No saves it with its current status.
                    // csActivate itself is not changed here.
                    worker.csStatus = AppConstants.LISTING_ACTIVATE;
                    addUpdateWorkerProfile(worker);
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    addUpdateWorkerProfile(worker);
                    dialog.cancel();
                }
            });

            builder.show();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * this method is used for showing rectangle gray highlighted box when field is required
     */
    public void updateRequiredFiled(){

        // Every required field is reset to the required style, then each non-empty one is switched
        // to the green style.
        CommonMethods.setViewBackground(edit_worker_name,R.drawable.edit_required_box,myContext);
        CommonMethods.setViewBackground(edit_worker_description,R.drawable.edit_required_box,myContext);
        CommonMethods.setViewBackground(edit_autocomplete_location,R.drawable.edit_required_box,myContext);

        if (edit_worker_name.getText().toString().trim().length()>0){
            CommonMethods.setViewBackground(edit_worker_name,R.drawable.edit_green_box,myContext);
        }

        if (edit_worker_description.getText().toString().trim().length()>0){
            CommonMethods.setViewBackground(edit_worker_description,R.drawable.edit_green_box,myContext);
        }

        if (edit_autocomplete_location.getText().toString().trim().length()>0){
            CommonMethods.setViewBackground(edit_autocomplete_location,R.drawable.edit_green_box,myContext);
        }
    }

    /**
     * this method is used for adding or update the worker profile on online server
     * @param worker if it is edit profile then worker id and exists worker profile datas are required on that. if it is adding new
     *               profile then data required from the UI
     */
    public void addUpdateWorkerProfile(final Worker worker){

        // Builds the full profile payload and sends it; the reply goes to
        // addUpdateWorkerProfileHandler.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_save_profile), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {

                    JSONObject jsonObjectParams = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObjectResult;
                    // An empty id from a new profile is sent as it is; after the first save,
                    // csWorkerID holds the server id for later saves.
                    jsonObject.put("id", worker.csWorkerID);
                    jsonObject.put("name", worker.csWorkerName);
                    jsonObject.put("description", worker.csDescription);
                    jsonObject.put("phone", worker.csPhone);
                    jsonObject.put("email", worker.csEmail);
                    jsonObject.put("website", worker.csWebsite);
                    jsonObject.put("street_address", worker.csStreetAddress);
                    jsonObject.put("address", worker.csAddress);
                    // Coordinates come from the activity fields at send time, not from the Worker
                    // object.
                    jsonObject.put("latitude", csLatitude);
                    jsonObject.put("longitude", csLongitude);
                    jsonObject.put("status", worker.csStatus);
                    jsonObject.put("MaxTravelDistance", worker.csMaxTravelDistance);
                    jsonObject.put("ProfileVisibilityTypeId", worker.csVisibilityTypeId);
                    // The item id comes straight from selectedGroupInfo or selectedContact, which
                    // validation has already required for these two types.
                    if(worker.csVisibilityTypeId.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)){
                        jsonObject.put("ProfileVisibilityItemId", selectedGroupInfo.csGroupID);
                    } else if(worker.csVisibilityTypeId.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)){
                        jsonObject.put("ProfileVisibilityItemId", selectedContact.csUserID);
                    } else {
                        jsonObject.put("ProfileVisibilityItemId", "0");
                    }

                    JSONArray skillsArry = new JSONArray();
                    for (int i = 0; i < worker.Skills.size(); i++) {
                        String skill = worker.Skills.get(i);
                        JSONObject skillObj = new JSONObject();
                        skillObj.put("skill", skill);
                        skillsArry.put(skillObj);
                    }
                    // The "skills" and "TaskCategory" keys are left out entirely when their lists
                    // are empty.
                    if(skillsArry.length() > 0){
                        jsonObject.put("skills", skillsArry);
                    }


                    JSONArray taskCatsArry = new JSONArray();
                    for (int i = 0; i < worker.TaskCategoryList.size(); i++) {

                        OptionType taskCatIds =worker.TaskCategoryList.get(i);
                        String catId = taskCatIds.csOptionID;
                        
                        JSONObject taskCatObj = new JSONObject();
                        taskCatObj.put("TaskCategoryID", catId);
                        taskCatsArry.put(taskCatObj);
                    }
                    if(taskCatsArry.length() > 0){
                        jsonObject.put("TaskCategory", taskCatsArry);
                    }

                    // Only filled slots are sent, numbered by their grid position, so dragging
                    // images changes their order. For example, slots [A, B, empty, ...] send A
                    // with order 1 and B with order 2.
                    JSONArray workerImageArry = new JSONArray();
                    for (int i = 0; i < worker.mediaInfoList.size(); i++) {
                        JSONObject imgsObj = new JSONObject();

                        MediaInfo medInfo = worker.mediaInfoList.get(i);
                        // Filled slots are told apart by their medium path, but the full-size URL
                        // is what gets sent.
                        if (medInfo.csMediumPath.length()>0){
                            imgsObj.put("url", medInfo.csMediaFull);
                            imgsObj.put("title", medInfo.csMediaTitle);
                            imgsObj.put("type", "image");
                            imgsObj.put("order", i+1);
                            Logger.errorLog("Position = "+i+" Image URL = "+medInfo.csMediumPath);
                            workerImageArry.put(imgsObj);
                        }else {
                            // do nothing
                        }

                    }

                    // "workerimage" is always sent, even as an empty array when no photos exist.
                    jsonObject.put("workerimage", workerImageArry);

                    // A resume is attached only when one was loaded or uploaded and has a
                    // non-empty name.
                    if (worker.resumeInfo!=null
                            && worker.resumeInfo.csDocumentName!=null
                            && worker.resumeInfo.csDocumentName.length()>0){
                        JSONObject resumeObj = new JSONObject();
                        resumeObj.put("title", worker.resumeInfo.csDocumentName);
                        resumeObj.put("url", worker.resumeInfo.csDocumentURL);
                        resumeObj.put("type", "resume");
                        jsonObject.put("resume", resumeObj);
                    }else {
                        // do nothing
                    }

                    jsonObjectParams.put("data", jsonObject);
                    jsonObjectParams.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG,"Add Worker Param = "+jsonObjectParams.toString());
                    AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/awo2", jsonObjectParams.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuf = new StringBuffer("");
                        String lineSeparator = System.getProperty("line.separator");
                        String str;
                        try {
                            while ((str = reader.readLine()) != null) {
                                strBuf.append(str + lineSeparator);
                            }
                        } finally {
                            reader.close();
                        }
                        String strRes = strBuf.toString();
                        Log.e(AppConstants.TAG, strRes);
                        jsonObjectResult = new JSONObject(strRes);
                        addUpdateWorkerProfileHandler.obtainMessage(1, jsonObjectResult).sendToTarget();
                    }else {
                        addUpdateWorkerProfileHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csMessage = getResources().getString(R.string.id_network_response_failure);
                    refreshWorkerProfileHandler.obtainMessage(0,csMessage).sendToTarget();
                }

            }});
        thread.start();
    }

    /**
     * Handles the save reply. Success stores the returned id and moves on to confirmation; any
     * other reply shows the server's reason when one is given.
     */
    Handler addUpdateWorkerProfileHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if(msg.what == 1){
                try {
                    JSONObject jsonObjectResult = (JSONObject) msg.obj;
                    if (jsonObjectResult.has("result")){
                        JSONObject jsonObject = jsonObjectResult.getJSONObject("result");
                        if (jsonObject.has("status")){
                            if (jsonObject.getString("status").equalsIgnoreCase("success")){
                                // From now on the form acts on the saved profile, so a later save
                                // updates it instead of creating another.
                                csWorkerID = jsonObject.getString("id");
                                Intent intent = new Intent(myContext,ConfirmProfileActivity.class);
                                intent.putExtra("csProfileID",csWorkerID);
                                intent.putExtra("csProfileName",csWorkerName);
                                intent.putExtra("csProfileType",AppConstants.WORKER);
                                // With no pending bottom-bar option the confirmation screen opens
                                // for CONFIRM_INTENT, and when it returns this screen closes with
                                // RESULT_OK.
                                if (eBottomBar == BottomNavigationBar.BottomBarOptions.eNone){
                                    startActivityForResult(intent,AppConstants.CONFIRM_INTENT);
                                }else {
                                    bottomNavigationBar.openViewScreen(eBottomBar);
                                }
                            }else if (jsonObject.has("reason")){
                                CommonMethods.showMessageBox("",jsonObject.getString("reason"),myContext);
                            }
                        }else {
                            if (jsonObject.has("reason")){
                                CommonMethods.showMessageBox("",jsonObject.getString("reason"),myContext);
                            }else {
                                // do nothing
                            }
                        }
                    }else {
                        // do nothing
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }
            }else if (msg.what == 0) {
                CommonMethods.showMessageBox("",""+(String)msg.obj,myContext);
            }else if (msg.what == 0) {
                CommonMethods.showMessageBox("",""+(String)msg.obj,myContext);
            }else{
                //do nothing
            }
        }
    };

    /**
     * this method is used for removing profile and showing alert do you want to delete this profile.
     */
    public void RemoveWorkerProfileMessage(){

        try {

            // The generic delete question is filled in with the localized name for a worker
            // profile through String.format.
            String csMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text),getResources().getString(R.string.id_worker_profile_small));
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMessage);
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT","Request","Deleted");
                    // Only Yes deletes; both buttons log an analytics event.
                    deleteWorkerProfileData();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT","Request","Cancel");
                    dialog.cancel();
                }
            });

            builder.show();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * this method is used for Deleting worker profile data from the online server
     */
    public void deleteWorkerProfileData(){
        // Sends the delete and shows a dialog that cannot be cancelled until
        // deleteWorkerProfileHandler answers.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {
                    // The path carries the language and id as segments; for example, language "en"
                    // and id "42" give "/awo/lang/en/id/42".
                    String csUrlString = "/awo" + "/lang/" + CommonMethods.getLangCode() + "/id/" + csWorkerID;

                    AppResponse appResponse = httpRequest.deleteJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+csUrlString, true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuf = new StringBuffer("");
                        String lineSeparator = System.getProperty("line.separator");
                        String str;
                        try {
                            while ((str = reader.readLine()) != null) {
                                strBuf.append(str + lineSeparator);
                            }
                        } finally {
                            reader.close();
                        }
                        String jsonString = strBuf.toString();
                        JSONObject jsonObject = new JSONObject(jsonString);
                        Log.e(AppConstants.TAG, jsonString);
                        deleteWorkerProfileHandler.obtainMessage(1, jsonObject).sendToTarget();
                    }else {
                        deleteWorkerProfileHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csMessage = getResources().getString(R.string.id_network_response_failure);
                    refreshWorkerProfileHandler.obtainMessage(0,csMessage).sendToTarget();
                }

            }});
        thread.start();
    }

    Handler deleteWorkerProfileHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if(msg.what == 1){

                try {
                    JSONObject jsonObjectResult = (JSONObject) msg.obj;

                    if (jsonObjectResult.has("result")){
                        JSONObject jsonObject = jsonObjectResult.getJSONObject("result");
                        if (jsonObject.getString("status").equalsIgnoreCase("success")){
                            // After a successful delete, a screen opened from the profile view
                            // goes to MyHomeActivity with the task cleared, so the view of the
                            // deleted profile cannot be reached with Back; otherwise this screen
                            // just closes.
                            if (isFromView){
                                Intent intentOpenDetails = new Intent(myContext, MyHomeActivity.class);
                                intentOpenDetails.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myContext.startActivity(intentOpenDetails);
                            }else {
                                finish();
                            }
                        }else {
                            if (jsonObject.has("code")){
                                String csCode = jsonObject.getString("code");
                                CommonMethods.showMessageBox("",jsonObject.getString("reason"),myContext);
                            }else {
                                //do nothing
                            }
                        }
                    }else {
                        //do nothing
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(),myContext);
                }

            }else if (msg.what == 0) {
                CommonMethods.showMessageBox("",""+(String)msg.obj,myContext);
            }else{
                //do nothing
            }
        }
    };

    /**
     * this method is used for pop up for uploading resume.
     */
    public void popupForUploadResume(){

        // Inflates the resume source popup; each source records its choice in the shared
        // CommonMethods.eFileOption and opens FilesListActivity for FILE_LIST_INTENT.
        final View customView = inflater.inflate(R.layout.upload_document_popup,null);
        ImageView btn_popup_cancel = (ImageView) customView.findViewById(R.id.btn_popup_cancel);
        ImageView img_dropbox = (ImageView) customView.findViewById(R.id.img_dropbox);
        ImageView img_one_drive = (ImageView) customView.findViewById(R.id.img_one_drive);
        ImageView img_memory = (ImageView) customView.findViewById(R.id.img_memory);
        ImageView img_google_drive = (ImageView) customView.findViewById(R.id.img_google_drive);
        TextView popup_title = (TextView) customView.findViewById(R.id.popup_title);

        popup_title.setText(getResources().getString(R.string.id_add_resume));

        final Dialog uploadDocumentDialog = new Dialog(myContext);
        uploadDocumentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDocumentDialog.setContentView(customView);

        // Tablets get a fixed 300x320dp window; phones keep the dialog's default size.
        if (getResources().getBoolean(R.bool.isTablet)){
            uploadDocumentDialog.getWindow().setLayout(CommonMethods.dpToPx(300,myContext), CommonMethods.dpToPx(320,myContext));
        }

        btn_popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadDocumentDialog.dismiss();
            }
        });

        img_dropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice has to be stored before FilesListActivity starts, since it is passed
                // through this static field and not through the Intent.
                CommonMethods.eFileOption = CommonMethods.FileOptions.eDropBox;
                Intent intent = new Intent(myContext, FilesListActivity.class);
                startActivityForResult(intent, AppConstants.FILE_LIST_INTENT);
                uploadDocumentDialog.dismiss();
            }
        });

        img_google_drive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.eFileOption = CommonMethods.FileOptions.eGoogleDrive;
                Intent intent = new Intent(myContext, FilesListActivity.class);
                startActivityForResult(intent, AppConstants.FILE_LIST_INTENT);
                uploadDocumentDialog.dismiss();
            }
        });

        img_memory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.eFileOption = CommonMethods.FileOptions.eMemory;
                Intent intent = new Intent(myContext, FilesListActivity.class);
                startActivityForResult(intent, AppConstants.FILE_LIST_INTENT);
                uploadDocumentDialog.dismiss();
            }
        });

        img_one_drive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonMethods.eFileOption = CommonMethods.FileOptions.eOneDrive;
                Intent intent = new Intent(myContext, FilesListActivity.class);
                startActivityForResult(intent, AppConstants.FILE_LIST_INTENT);
                uploadDocumentDialog.dismiss();
            }
        });

        uploadDocumentDialog.show();

    }

    /**
     * Opens the full-screen viewer at the tapped slot with the whole list; the reply comes back in
     * onActivityResult under FULLSCREEN_INTENT.
     */
    public void showFullScreenImage(int nIndex){
        Intent intentFullScreen = new Intent(myContext,FullScreenImage.class);
        intentFullScreen.putExtra("imageIndex",nIndex);
        intentFullScreen.putExtra("mediaInfoList",mediaInfoList);
        intentFullScreen.putExtra("Title","");

        // While an upload is still running (progress below max) the viewer opens view-only, so
        // slots cannot change under the upload.
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()){
            intentFullScreen.putExtra("isViewOnly", true);
        }else {
            // default
        }
        startActivityForResult(intentFullScreen, AppConstants.FULLSCREEN_INTENT);
    }


    //Add Image to the list
    public void AddImage() {

        // Option 0 picks from the gallery and needs storage permission only; option 1 uses the
        // camera and needs camera permission, then storage.
        CharSequence[] options = new CharSequence[2];
        options[0] = getResources().getString(R.string.id_choose_a_photo);
        options[1] = getResources().getString(R.string.id_choose_from_camera);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(options, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int option) {
                if (option == 0) {
                    isPhoto = false;

                    TakeStoragePermission(); //check storage permission then take photo from gallery

                } else {
                    isPhoto = true;
                    TakePhotoPermission();
                }

                dialog.dismiss();
            }
        }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    //checking camera permission
    public void TakePhotoPermission(){

        //checking camera permission
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){

            // Once the user has refused camera access, the user is sent to app settings instead
            // of being asked again.
            if(ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)){
                //goto settings for allowing permission
                String csMessage =  getResources().getString(R.string.id_camera_permission_msg);
                // This branch only shows the explanatory message through
                // CommonMethods.openAppSettings and makes no request. The request branch uses code
                // 100, which onRequestPermissionsResult answers by moving on to the storage check;
                // with camera already granted, the storage check follows at once.
                CommonMethods.openAppSettings(csMessage,myContext);

            }else {
                //ask for permission for camera
                ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CAMERA},100);
            }

        }else {
            //checking Storage permission
            TakeStoragePermission();

        }

    }

    //checking storage permission
    public void TakeStoragePermission(){

        //checking storage permission
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){

            // Request code 200 is answered in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},200);

        }else {

            // With storage granted, isPhoto picks the camera or the multi-select gallery limited
            // to the free slots.
            if (isPhoto){
                TakePhoto();
            }else {
                TakePhotoFromMultiSelectGallery();
            }
        }
    }

    //will get called after user allowed or disallowed the permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 200 is the storage request and 100 the camera request; a denial of either goes to
        // showPermissionPopup.
        switch (requestCode){

            case 200 :

                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    if (isPhoto){
                        TakePhoto();
                    }else {
                        // Right after a storage grant, the gallery path opens the system
                        // single-image picker (GALLERY_INTENT) rather than the multi-select
                        // screen.
                        TakePhotoFromGallery();
                    }

                }else {

                    showPermissionPopup();
                }

                break;

            case 100 :

                if (grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){

                    TakeStoragePermission();

                }else {

                    showPermissionPopup();
                }

                break;

            default:

                break;
        }
    }

    public void showPermissionPopup(){

        // Lists only permissions that are denied and for which the system would no longer show a
        // rationale, then explains them in one dialog; if none qualify, no dialog appears.
        String csMsgPart = "";

        if (isPhoto){

            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)){
                csMsgPart = getResources().getString(R.string.id_camera)+", ";
            }

            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)){
                csMsgPart = csMsgPart+ getResources().getString(R.string.id_storage)+", ";
            }

        }else {
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)){
                csMsgPart = csMsgPart+ getResources().getString(R.string.id_storage)+", ";
            }
        }

        if (csMsgPart.length()>0){
            // Removes the trailing ", ", so "Camera, Storage, " becomes "Camera, Storage".
            csMsgPart = csMsgPart.substring(0,csMsgPart.length()-2);
        }

        if (csMsgPart.length()>0){

            String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), csMsgPart);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMessage);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();

        }else {
            //do nothing
        }
    }

    public void TakePhotoFromGallery(){

        // Uses the system picker on external images; the chosen Uri comes back under
        // GALLERY_INTENT.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, AppConstants.GALLERY_INTENT);

    }

    public void TakePhotoFromMultiSelectGallery(){

        // Because filled slots come first, the first empty index equals the number of photos; with
        // 2 photos the picker may add up to 6-2 = 4 more.
        int nOldMaxRange = getEmptyIndex();
        int nMaxRange = MAX_IMAGES - nOldMaxRange;

        Intent photoPickerIntent = new Intent(this, CustomPhotoGalleryActivity.class);
        photoPickerIntent.putExtra("MAX_RANGE",nMaxRange);
        startActivityForResult(photoPickerIntent, AppConstants.MULTI_SELECT_GALLERY_INTENT);

    }

    //Take Photo
    public void TakePhoto() {

        try {

            // A null temp file means no capture is started.
            File tempFile = CommonMethods.getPathForCameraImage(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (tempFile != null){
                csTempCameraImagePath = tempFile.getAbsolutePath();
                Uri imageUri;
                // Older platforms take a plain file Uri; newer ones need a content Uri from the
                // app's FileProvider so the camera app may write to the file.
                if (CommonMethods.isBuildBelowLollipop()){
                    imageUri = Uri.fromFile(new File(csTempCameraImagePath));
                }else {
                    imageUri = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider",tempFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, AppConstants.PHOTO_INTENT);
            }else {
                // do nothing
            }

        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }

    }

    //Function is executed after the Camera and gallery is launched
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(AppConstants.TAG,"Result Code = "+resultCode);
        Log.e(AppConstants.TAG,"requestCode = "+requestCode);

        // The list screen returns a temp path and an extension in its extras; the file is uploaded
        // as a resume, and the result arrives in onFileUploadDone.
        if (requestCode == AppConstants.FILE_LIST_INTENT){
            if (resultCode == Activity.RESULT_OK){
                Uri fileUri = data.getData();
                Bundle bundle = data.getExtras();
                String filePath = bundle.getString("csTempFilePath");
                String fileExt = bundle.getString("csFileExtension");

                String fileName = filePath.substring(filePath.lastIndexOf(".")+1);
                String mimeType = "";

                // "PDF" in any case is sent as a PDF type; every other extension is sent as a Word
                // document.
                if (fileExt.equalsIgnoreCase("PDF")){
                    mimeType = "application/x-pdf";
                }else {
                    mimeType = "application/msword";
                }

                if (new File(filePath).exists()){
                    Logger.errorLog("File Excist at =  "+filePath);
                }

                uploadFile.uploadImageOrFile(new File(filePath), AppConstants.WORKER, mimeType,fileExt,false);
                fileUri = null;

            }else {
                //do nothing
            }

        }else if (requestCode == AppConstants.GALLERY_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri imageResourceURI = data.getData();
                Bundle bundle = data.getExtras();
                // The content Uri is turned into a file path; a null or empty path means nothing
                // is uploaded.
                String filePath = CommonMethods.getRealPathFromURI(imageResourceURI,myContext);

                if (filePath != null && filePath.length()>0){

                    ArrayList<String> gImagePathList = new ArrayList<>();
                    gImagePathList.add(filePath);
                    // Each pick replaces the upload queue, so entries left over from an earlier
                    // failed upload are dropped.
                    UploadImageList.clear();

                    for (String csGalleryImagePath : gImagePathList){

                        MediaInfo mediaInfo = new MediaInfo(csGalleryImagePath,"");
                        UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);

                }else {
                    //do nothing
                }

                imageResourceURI = null;
            }else {
                //do nothing
            }

        }else if (requestCode == AppConstants.MULTI_SELECT_GALLERY_INTENT) {
            if (resultCode == Activity.RESULT_OK) {

                try{

                    Bundle bundle = data.getExtras();
                    // The multi-select screen returns file paths under "selectedImages"; any error
                    // while reading them is shown as a toast.
                    ArrayList<String> gImagePathList = bundle.getStringArrayList("selectedImages");
                    UploadImageList.clear();

                    for (String csGalleryImagePath : gImagePathList){

                        MediaInfo mediaInfo = new MediaInfo(csGalleryImagePath,"");
                        UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);

                }catch (Exception e){
                    Toast.makeText(myContext, "Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }else {
                //do nothing
            }

        }else if (requestCode == AppConstants.PHOTO_INTENT) {
            if (resultCode == Activity.RESULT_OK) {

                File originalFile = new File(csTempCameraImagePath);
                String cacheFilePath = myContext.getCacheDir().getAbsolutePath()+"/"+originalFile.getName();
                // The camera output is copied into the app cache and the original deleted; only
                // the cache copy is uploaded, and only if the copy exists.
                CommonMethods.copyFile(myContext,csTempCameraImagePath,cacheFilePath);
                originalFile.delete();

                if (new File(cacheFilePath).exists()){

                    ArrayList<String> imagePathList = new ArrayList<>();
                    imagePathList.add(cacheFilePath);

                    UploadImageList.clear();

                    for (String csImagePath : imagePathList){

                        MediaInfo mediaInfo = new MediaInfo(csImagePath,"");
                        UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);

                }else {

                }

            }else {
                //do nothing
            }

        }else if (requestCode == AppConstants.FULLSCREEN_INTENT) {
            // The viewer returns the possibly reordered or shortened list; updateImageList pads it
            // back to six slots before any re-upload.
            ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
            updateImageList(mediaInfoList);

            boolean isEdited = data.getBooleanExtra("isEdited",false);
            int nMediaIndex = data.getIntExtra("nMediaIndex",-1);

            // An edit to one image re-uploads just that entry as a cover change
            // (startUploading(true)); onImageUploadDone then updates its slot instead of filling a
            // new one.
            if (isEdited && nMediaIndex >= 0){  //if any changes made in exists images
                UploadImageList = new ArrayList<>();
                MediaInfo mediaInfo = mediaInfoList.get(nMediaIndex);
                UploadImageList.add(mediaInfo);
                startUploading(true);
                mediaInfo = null;
            }else {
                // do nothing
            }

            mediaInfoList = null;

        }else if (requestCode == AppConstants.CONFIRM_INTENT){
            // Returning from the confirmation screen, with any result, closes this screen with
            // RESULT_OK.
            setResult(RESULT_OK);
            finish();
        } else if(requestCode == AppConstants.CROP_INTENT){
            if (resultCode == Activity.RESULT_OK) {

                Bundle bundle = data.getExtras();
                // A crop result supplies the whole upload queue at once.
                UploadImageList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
                startUploading(false);
            }
        }else {
            //do nothing
        }
    }

    /**
     * this method is used for starting image uploading on server
     * @param isCoverEdited for adding cover only if this field is true
     */
    public void startUploading(boolean isCoverEdited){

        // Only the head of the queue is uploaded here; onImageUploadDone starts each following
        // item. An empty or null queue does nothing.
        if (UploadImageList != null && UploadImageList.size()>0){

            //Upload images
            String csImagePath = UploadImageList.get(0).csMediaFull;
            // Only used by the cover-only upload call.
            String csImageName = CommonMethods.getFileNameFromPath(UploadImageList.get(0).csMediaFull);
            File cover_image = null;

            // A non-empty csImageCover path is sent as the cover file; otherwise the cover is
            // null.
            if (UploadImageList.get(0).csImageCover != null
                    && UploadImageList.get(0).csImageCover.length()>0){
                cover_image = new File(UploadImageList.get(0).csImageCover);
            }else {
                // do nothing
            }

            // UploadFile's own dialog is turned off because this method shows a counter dialog for
            // the whole queue.
            uploadFile.setShowProgressDialog(false);
            if (isCoverEdited){
                uploadFile.uploadImageCoverOnly(new File(csImagePath), csImageName, cover_image, AppConstants.WORKER,"image/jpg",UploadImageList.get(0).nRotateAngle);
            }else {
                uploadFile.uploadImageOnServer(new File(csImagePath), cover_image,AppConstants.WORKER,"image/jpg",UploadImageList.get(0).nRotateAngle);
            }

            // Progress counts finished images out of the queue length; for example, 3 queued
            // images give max 3 and progress starts at 0.
            uploadProgressDialog = new ProgressDialog(myContext);
            uploadProgressDialog.setMessage(getResources().getString(R.string.id_uploading_photo_please_wait));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.show();
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.setMax(UploadImageList.size());

            cover_image = null;
        }else {
            //do nothing
        }

    }

    @Override
    public void onFileUploadDone(JSONObject jsonObject) {

        try {
            String csResumeName,csResumePath,csResumeId;
            // Only "largeDocumentURL" is read; the displayed name is its last path part, and the
            // id stays empty.
            csResumePath = jsonObject.getString("largeDocumentURL");
            csResumeName = CommonMethods.getFileNameFromPath(csResumePath);
            csResumeId = "";

            resumeInfo = new DocumentInfo(csResumeId,csResumeName,csResumePath);

            // Same icon rule as on load: "pdf" in any case gets the PDF icon and anything else the
            // Word icon.
            String csFileType = csResumeName.substring(csResumeName.lastIndexOf(".") + 1);
            if (csFileType.equalsIgnoreCase("pdf")){ //PDF
                img_profile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pdf_image,myContext));
            }else { //DOCX
                img_profile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.word_image,myContext));
            }

        } catch (JSONException e) {
            CommonMethods.showMessageBox("",e.getMessage(),myContext);
        }
    }

    @Override
    public void onImageUploadDone(JSONObject jsonObject) {

        try {
            String csLargePath = jsonObject.getString("largeImageURL");
            String csMediumPath = jsonObject.getString("mediumImageURL");
            String csSmallPath = jsonObject.getString("smallImageURL");
            String csCoverPath = jsonObject.getString("coverImageURL");

            // Order -1 is a placeholder; addImageInfo sets the slot index, and on save the order
            // comes from the grid position.
            MediaInfo mediaInfo = new MediaInfo(-1,csCoverPath,csSmallPath,csMediumPath,csLargePath);

            // A head entry whose path is already a URL is an existing image whose cover was
            // edited, so only that slot's cover is updated and its cached image reset. A local
            // file fills the next empty slot.
            boolean isExistsImage = CommonMethods.isValidURL(UploadImageList.get(0).csMediaFull);

            if (isExistsImage){
                CommonMethods.resetPicassoCache(myContext,csCoverPath);
                updateImageInfo(csCoverPath);
            }else {
                addImageInfo(mediaInfo);
            }

            if (UploadImageList != null && UploadImageList.size() > 0){
                // The finished head is removed and the next item, if any, is sent as a normal
                // upload with its own cover and rotation.
                UploadImageList.remove(0);
                if (UploadImageList.size()>0){
                    String csImagePath = UploadImageList.get(0).csMediaFull;
                    File cover_image = null;

                    if (UploadImageList.get(0).csImageCover != null
                            && UploadImageList.get(0).csImageCover.length()>0){
                        cover_image = new File(UploadImageList.get(0).csImageCover);
                    }else {
                        // do nothing
                    }

                    uploadFile.uploadImageOnServer(new File(csImagePath), cover_image,AppConstants.WORKER,"image/jpg",UploadImageList.get(0).nRotateAngle);
                    cover_image = null;
                }
            } else{
                //do nothing
            }

            if (uploadProgressDialog != null && uploadProgressDialog.isShowing()){
                // Progress is max minus what remains. For example, with max 3 and 2 items left,
                // progress is 1; with none left it is 3, which equals max, so the dialog closes
                // and is cleared.
                int nProgress = uploadProgressDialog.getMax()-UploadImageList.size();
                uploadProgressDialog.setProgress(nProgress);
                if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() == uploadProgressDialog.getMax()){
                    uploadProgressDialog.dismiss();
                    uploadProgressDialog = null;
                }else {
                    //do nothing
                }
            }

        } catch (JSONException e) {
            CommonMethods.showMessageBox("",e.getMessage(),myContext);
        }

    }

    @Override
    public void onFileUploadFailed() {
        // Closes the counter dialog; any remaining queue entries stay until the next pick replaces
        // the queue.
        if (uploadProgressDialog != null){
            uploadProgressDialog.dismiss();
            uploadProgressDialog = null;
        }else {
            // do nothing
        }
    }

    /**
     * class for autocomplete search for skill from the worker skill array
     */
    class SkillsAutocompleteAdapter extends ArrayAdapter<OptionType> implements Filterable {
        /**
         * Current matches shown in the dropdown, kept apart from the ArrayAdapter's own storage;
         * getCount, getItem and getView all read this list.
         */
        private ArrayList<OptionType> skillsList = new ArrayList<>();

        public SkillsAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Counts only the current filtered matches.
            return skillsList.size();
        }

        @Override
        public OptionType getItem(int index) {

            OptionType info = null;

            // Out-of-range positions return null instead of throwing.
            if (index<skillsList.size()){
                info = skillsList.get(index);
            }else {
                //do nothing
            }

            return info;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated for every call; convertView is not reused.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);

            TextView description_category = (TextView) row.findViewById(R.id.location_description);

            OptionType optionInfo = null;

            if (skillsList.size()>position){
                optionInfo = skillsList.get(position);
            }else {
                //do nothing
            }

            if (optionInfo != null){
                description_category.setText(optionInfo.csOptionName);
                optionInfo = null;
            }else {
                //do nothing
            }

            return row;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on the filter's worker thread. A null constraint returns empty results,
                    // so publishResults keeps the old list and invalidates the view.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        ArrayList<OptionType> filteredList = new ArrayList<>();

                        //filter tags for skills by search text
                        for (OptionType info: workerSkillsList){

                            // Substring match with case kept, so "plumb" matches "Master plumber"
                            // but "Plumb" does not.
                            if (info.csOptionName.contains(constraint)){
                                filteredList.add(info);
                            }
                        }
                        // Assign the data to the FilterResults
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        // Runs on the UI thread and swaps in the new matches; no matches
                        // invalidates the dropdown so it closes.
                        skillsList = (ArrayList<OptionType>) results.values;
                    }

                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Same filter-and-show pattern as SkillsAutocompleteAdapter, searching TaskCategoryList by
     * case-sensitive substring.
     */
    class TaskCategoryAutocompleteAdapter extends ArrayAdapter<OptionType> implements Filterable {
        private ArrayList<OptionType> categoryList = new ArrayList<>();

        public TaskCategoryAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public OptionType getItem(int index) {

            OptionType info = null;

            if (index<categoryList.size()){
                info = categoryList.get(index);
            }else {
                //do nothing
            }

            return info;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);

            TextView description_category = (TextView) row.findViewById(R.id.location_description);

            OptionType optionInfo = null;

            if (categoryList.size()>position){
                optionInfo = categoryList.get(position);
            }else {
                //do nothing
            }

            if (optionInfo != null){
                description_category.setText(optionInfo.csOptionName);
                optionInfo = null;
            }else {
                //do nothing
            }

            return row;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        ArrayList<OptionType> filteredList = new ArrayList<>();

                        //filter task categories by search text
                        for (OptionType info: TaskCategoryList){

                            if (info.csOptionName.contains(constraint)){
                                filteredList.add(info);
                            }
                        }
                        // Assign the data to the FilterResults
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                    return filterResults;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        categoryList = (ArrayList<OptionType>) results.values;
                    }

                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * class for autocomplete search for location from google places
     */
    class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable {
        /**
         * Set only by publishResults, so it stays null until the first filter finishes.
         */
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

            LocationInfo info = null;

            if (index<resultList.size()){
                info = resultList.get(index);
            }else {
                //do nothing
            }

            return info;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);

            TextView description_location = (TextView) row.findViewById(R.id.location_description);

            LocationInfo locationInfo = null;

            if (resultList.size()>position){
                locationInfo = resultList.get(position);
            }else {
                //do nothing
            }

            if (locationInfo != null){
                description_location.setText(locationInfo.csDescription);
                locationInfo = null;
            }else {
                //do nothing
            }

            return row;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // autocomplete makes a blocking network call, which is allowed here because
                    // performFiltering runs off the main thread.
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        autocomplete(constraint.toString());
                        // A copy of locationList is handed to publishResults, which shows it on
                        // the UI thread. The next autocomplete call clears only locationList.
                        ArrayList<LocationInfo> filteredList = new ArrayList<>(locationList);

                        // Assign the data to the FilterResults
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // Replaces the shown list only when results exist; zero matches invalidates
                    // the dropdown.
                    if (results != null && results.values != null) resultList = (ArrayList<LocationInfo>) results.values;

                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    /**
     * Blocking query to the Places autocomplete service; fills locationList with a description and
     * place id for each prediction. Must not run on the main thread.
     */
    public void autocomplete(String input) {

        // Cleared first so a failed request leaves no suggestions from the previous query.
        locationList.clear();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        String csUrlParam;
        try {

            String placeAPIURL = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_PLACES_API_KEY";

            // The typed text is URL-encoded as UTF-8 before it is added to the query string.
            csUrlParam =  "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL(placeAPIURL+csUrlParam);
            System.out.println("URL: " + url);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            // The whole reply is read in chunks of 1024 characters into jsonResults.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {
            Log.e(AppConstants.TAG, "Error processing Places API URL", e);

        } catch (IOException e) {
            Log.e(AppConstants.TAG, "Error connecting to Places API", e);

        }finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        // Create a JSON object hierarchy from the results
        try {
            Log.e(AppConstants.TAG,"Location JSON Result"+jsonResults.toString());

            // After a connection error the buffer is empty, the parse throws and is logged, and
            // locationList stays empty, so no suggestions appear.
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            for (int i = 0; i < predsJsonArray.length(); i++) {

                String csDescription = predsJsonArray.getJSONObject(i).getString("description");
                String place_id = predsJsonArray.getJSONObject(i).getString("place_id");

                LocationInfo locationInfo = new LocationInfo(csDescription,place_id);
                locationList.add(locationInfo);
            }

        } catch (JSONException e) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }


    }

    /**
     * Fetches the coordinates for a chosen place on its own thread; the result is stored in
     * csLatitude and csLongitude.
     */
    public void placeDetail(final String placeID){

        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                String csUrlParam;

                try {

                    String placeDetailAPIURL = "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_PLACES_API_KEY";

                    // The place id is URL-encoded before it is added to the query string.
                    csUrlParam =  "&placeid=" + URLEncoder.encode(placeID, "utf8");
                    URL url = new URL(placeDetailAPIURL+csUrlParam);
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

                // Create a JSON object hierarchy from the results
                try {
                    Log.e(AppConstants.TAG,"Place Detail JSON Result"+jsonResults.toString());
                    JSONObject jsonObj = new JSONObject(jsonResults.toString());
                    // Coordinates are read from result.geometry.location; a reply missing any of
                    // these objects is logged and ignored.
                    JSONObject result = jsonObj.getJSONObject("result");
                    JSONObject geometry = result.getJSONObject("geometry");
                    JSONObject location = geometry.getJSONObject("location");

                    // Typing, or picking another place, changes csPlaceID before a late reply
                    // arrives, so that reply is dropped instead of overwriting newer coordinates.
                    if (csPlaceID.equalsIgnoreCase(placeID)){ //if same selected then update
                        csLatitude = location.getString("lat");
                        csLongitude = location.getString("lng");
                    }

                } catch (JSONException e) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }

        };
        thread.start();

    }

    //****************************Code for image gridview start here***********************************************************//
    private void initGridView(){
        // Tablets show all six slots in one row, phones in two rows of three.
        if (getResources().getBoolean(R.bool.isTablet)){
            draggableGridView.setNumColumns(6);
        }else {
            draggableGridView.setNumColumns(3);
        }

        // Fills the grid with MAX_IMAGES empty placeholders; GridImageAdapter reads this same
        // list, so in-place slot changes followed by notifyDataSetChanged redraw it.
        mediaInfoList.clear();

        for (int index =0; index< MAX_IMAGES; index++){
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfoList.add(mediaInfo);
        }

        imageInfoAdapter = new GridImageAdapter(myContext);
        imageInfoAdapter.setCustomArray(mediaInfoList);
        draggableGridView.setAdapter(imageInfoAdapter);
    }

    /**
     * Puts a newly uploaded image into the first free slot, keeping filled slots before free ones.
     */
    public void addImageInfo(MediaInfo mediaInfo){

        // Filled slots come first, so this is also the number of images; with a full grid it
        // returns MAX_IMAGES.
        int emptyIndex = getEmptyIndex();

        // Stores slot+1, so slot 2 gets 3; getView later sets it to the 0-based position when it
        // draws the slot.
        mediaInfo.nMediaIndex = emptyIndex+1;

        mediaInfoList.remove(emptyIndex);
        mediaInfoList.add(emptyIndex, mediaInfo);

        imageInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the slot whose full image has the same file name as the new cover URL, records the
     * cover and clears the local path; only the first match is changed.
     */
    public void updateImageInfo(String csCoverURL){

        for (int index = 0; index<mediaInfoList.size(); index++){
            MediaInfo mediaInfo = mediaInfoList.get(index);

            // Slots are matched by file name only. For example, ".../big/a1.jpg" and
            // ".../cover/a1.jpg" match.
            String csFileName = CommonMethods.getFileNameFromPath(mediaInfo.csMediaFull);
            String csCoverFileName = CommonMethods.getFileNameFromPath(csCoverURL);
            if (csFileName.equalsIgnoreCase(csCoverFileName)){

                mediaInfoList.get(index).csImageCover = csCoverURL;
                mediaInfoList.get(index).csImageLocalPath = "";
                break;
            }
        }

    }

    /**
     * Returns the index of the first slot with an empty thumbnail, or the list size when every
     * slot is filled. For example, [A, B, empty, ...] gives 2.
     */
    public int getEmptyIndex(){
        int nIndex = 0;
        for ( ;nIndex< mediaInfoList.size() && mediaInfoList.get(nIndex).csMediaThumb.length() > 0; nIndex++){
            // do nothing
        }

        return nIndex;
    }

    /**
     * Rebuilds the grid from the viewer's list: the first MAX_IMAGES entries are kept, and a
     * shorter list is padded with empty slots.
     */
    public void updateImageList(ArrayList<MediaInfo> mediaInfoList){
        this.mediaInfoList.clear();

        for (int index =0; index< MAX_IMAGES; index++){

            if (index<mediaInfoList.size()){
                this.mediaInfoList.add(mediaInfoList.get(index));
            }else {
                MediaInfo mediaInfo = new MediaInfo();
                this.mediaInfoList.add(mediaInfo);
            }
        }

        imageInfoAdapter.notifyDataSetChanged();

    }

    /**
     * Row holder tagged on each grid cell; the position goes to DNDViewHolder.
     */
    class ViewHolder extends DNDViewHolder {

        public ViewHolder(int position) {
            super(position);
        }

        RelativeLayout layout_image;
        ImageView image;
        Object data;
    }

    /**
     * Grid adapter over mediaInfoList. Filled slots show their image and can be dragged; empty
     * slots show the add-photo cell.
     */
    private class GridImageAdapter extends DNDAdapter {

        public GridImageAdapter(Context context) {
            super(context, R.layout.image_cell);
        }

        @Override
        public int getCount() {
            // Matches the list size, which initGridView and updateImageList keep at MAX_IMAGES.
            return mediaInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are read straight from mediaInfoList by position, so getItem is not used.
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            // A new cell is inflated for every call and convertView is ignored, so the holder
            // always matches this position.
            View row = View.inflate(getContext(), R.layout.image_cell, null);
            ViewHolder holder = new ViewHolder(position);

            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.layout_image = (RelativeLayout) row.findViewById(R.id.layout_image);
            row.setTag(holder);

            // A slot with a medium-size path counts as filled here and is shown.
            if (mediaInfoList.get(position).csMediumPath.length()>0){ //exists image
                // setUpDragNDrop is called only for filled slots, so empty placeholders cannot be
                // dragged.
                setUpDragNDrop(position, row);
                holder.layout_image.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                // Keeps the slot's index in step with where it is drawn after reordering.
                mediaInfoList.get(position).nMediaIndex = position;
                Logger.errorLog("Position = "+position);
                Logger.errorLog("Image URL = "+mediaInfoList.get(position).csMediumPath);
                CommonMethods.ShowImage(myContext,holder.image,mediaInfoList.get(position).csMediumPath);
            }else { //new Image
                holder.layout_image.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaInfoList.get(position).csMediumPath.length()<=0){ //new Image
                        // Tapping an empty slot starts adding a photo unless an upload is still
                        // under way (progress below max); tapping a filled slot opens the
                        // full-screen viewer.
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()){
                            CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), myContext);
                        }else {
                            AddImage();
                        }
                    }else {
                        showFullScreenImage(position);
                    }
                }
            });
            return row;
        }

    }

    //****************************Code for image gridview end here***********************************************************//
}
