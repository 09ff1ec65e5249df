/*
 * Runs the screen for creating or editing a task post. A non-empty task id from the intent means
 * editing. When MyInfo delivers the user's account data through onGetMyData, the activity either
 * fetches the saved post with getListingData or fills the form with account defaults. Network
 * calls run on plain threads that post Message objects to Handler fields; each handler dismisses
 * the shared progressDialog and updates views on the main thread. Shared fields such as csPlaceID,
 * csLatitude, csLongitude, isAddressUpdated and the selected* options link the location
 * autocomplete, the visibility spinners and the validation in getListingInfoFromUIAndUpload.
 * Images sit in MAX_IMAGES grid slots and upload one at a time from the UploadImageList queue.
 */
package com.ixsavel.workapp;

import android.Manifest;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.classes.ProfilePopupInfo;
import com.ixsavel.dndgridview.DNDAdapter;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.dndgridview.DNDViewHolder;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyContacts;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener for the helpers it creates in init, so their
 * results arrive through the callback methods below. Those callbacks, the Handler fields and the
 * UI listeners all read and write the same instance fields, so a field's value depends on which
 * callback ran last.
 */
public class AddTaskActivity extends AppCompatActivity implements View.OnClickListener,
UploadFile.UploadFileListener, MyGeoLocation.MyGeoLocationListener, DateTimePicker.DateTimePickerListener,
MyGroups.MyGroupsListener, MyContacts.MyContactsListener, MyInfo.MyInfoListener{

    /**
     * csTaskID decides the mode: null or empty means a new task, which starts geolocation and
     * prefills contact details, while any other value is sent to the server to load, activate,
     * refresh or delete that post. csTaskName is set from the intent, overwritten with the trimmed
     * name on save, and passed on to ConfirmPostActivity.
     */
    String csTaskID, csTaskName;
    EditText edit_name, edit_description,edit_phone, edit_email, edit_street_address, edit_budget;
    TextView text_title, text_business_name, text_currency_name, text_start_date, text_finish_date,
            text_visibility_detail, text_activate;
    ImageView img_refresh,img_activate,img_delete,btn_tick,btn_back;
    Spinner spinner_price_per,spinner_visibility, spinner_category, spinner_visibility_group;
    LinearLayout settings_layout,layout_select_business, layout_start_date, layout_finish_date,btn_save_task;
    /**
     * The grid shows one cell per entry of mediaInfoList through GridImageAdapter.
     */
    public DNDGridView draggableGridView;
    GridImageAdapter imageInfoAdapter;
    LayoutInflater inflater;
    /**
     * progressDialog is shared by every network request; each request shows it or reuses it, and
     * its handler dismisses it. uploadProgressDialog counts finished images against the size of
     * the upload queue, and other code checks whether progress is below max to tell that an upload
     * is still running.
     */
    ProgressDialog progressDialog, uploadProgressDialog;

    /**
     * The location field gets its suggestions from GooglePlacesAutocompleteAdapter. Its listeners
     * in init keep csPlaceID, csLatitude and csLongitude in step with what the field shows.
     */
    AutoCompleteTextView edit_autocomplete_location;

    /**
     * taskCategoryAdapter and groupOrContactAdapter hold a prompt entry at position 0, so spinner
     * position p maps to list index p - 1. budgetRateAdapter has no prompt, so positions map
     * straight to BudgetRateTypeList. visibilityAdapter mirrors profileVisibilityList, which holds
     * its own prompt entry at index 0.
     */
    ProfileAdapter profileAdapter = null;
    ArrayAdapter<String> taskCategoryAdapter = null;
    ArrayAdapter<String> budgetRateAdapter = null;
    ArrayAdapter<String> visibilityAdapter = null;
    /**
     * groupOrContactAdapter serves one spinner for both groups and contacts; isGroupSelected tells
     * the listener which list the positions index.
     */
    ArrayAdapter<String> groupOrContactAdapter = null;

    /**
     * mediaInfoList holds MAX_IMAGES slots. An empty slot is a plain new MediaInfo, and
     * getEmptyIndex and the grid adapter treat a slot with an empty thumb or medium path as free.
     */
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    ArrayList<ProfilePopupInfo> profileInfoList = new ArrayList<ProfilePopupInfo>();
    ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
    ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();
    /**
     * contactList and groupInfoList are caches filled by the MyContacts and MyGroups callbacks;
     * the visibility listener requests them only while they are empty.
     */
    ArrayList<AppContact> contactList = new ArrayList<>();
    ArrayList<OptionType> profileVisibilityList = new ArrayList<>();
    /**
     * TaskCategoryList and BudgetRateTypeList back the category and budget-type spinners; the
     * selection listeners read them by spinner position.
     */
    ArrayList<OptionType> TaskCategoryList = new ArrayList<>();
    ArrayList<OptionType> BudgetRateTypeList = new ArrayList<>();
    /**
     * UploadImageList is the upload queue. Its head is the image being uploaded, and
     * onImageUploadDone removes the head and starts the next entry.
     */
    ArrayList<MediaInfo> UploadImageList = new ArrayList<>();

    /**
     * Only one of selectedGroupInfo and selectedContact matters at a time, depending on the chosen
     * visibility option. getListingInfoFromUIAndUpload requires the matching one to be non-null.
     */
    GroupInfo selectedGroupInfo = null;
    AppContact selectedContact = null;
    LocationInfo selectedLocationInfo = null;
    /**
     * selectedProfileVisibility is set to the prompt entry by spinnerForVisibility before any
     * selection event fires. The visibility listener compares against its csOptionID, so it must
     * not be null by then.
     */
    OptionType selectedProfileVisibility = null, selectedTaskCategory = null, selectedTaskRateType = null;
    ProfilePopupInfo selectedProfileInfo = null;

    UploadFile uploadFile = null;
    private Dialog profileDialog;
    AddTaskActivity myContext;
    MyGroups myGroups;
    MyContacts myContacts;
    MyInfo myInfo;
    DateTimePicker dateTimePicker = null;
    /**
     * MAX_IMAGES sets the number of grid slots, the cap on images read from a saved post, and the
     * free-slot count sent to the multi-select gallery.
     */
    int MAX_IMAGES = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init, because init looks up every view with findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_task);
        Logger.writeErrorLog(AddTaskActivity.this, this.getClass().getSimpleName()+": class started");

        Bundle bundle = getIntent().getExtras();
        // The extras must carry csTaskId and csTaskName. isFromView decides where a successful
        // delete leads: to a fresh home screen or simply back.
        csTaskID = bundle.getString("csTaskId");
        csTaskName = bundle.getString("csTaskName");
        isFromView = bundle.getBoolean("isFromView", false);
        // The order matters: init sets myContext and the views, navigationBarInit uses myContext,
        // and initGridView needs the grid view and myContext for its adapter.
        init();
        navigationBarInit();
        initGridView();
        // Only a new task asks for the device location. An edited task takes its address and
        // coordinates from the saved post in getListingHandler.
        if((csTaskID == null) || (csTaskID.length() <= 0)) {
            //Init GeoLocation
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(this);
            myGeoLocation.getGeoLocation();
        }
        // This loading dialog stays up until onGetMyData dismisses it for a new task,
        // getListingHandler dismisses it after getListingData reuses it, or onFail dismisses it on
        // a network error.
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }
    @Override
    public void onBackPressed() {
        // When this activity is the only one in its task, Back asks for confirmation before
        // finishing; otherwise Back keeps its normal behavior.
        if(myContext.isTaskRoot()) {
        /*
         * show exit screen
         */
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a Yes/No dialog. Yes finishes the activity, and No only closes the dialog; any
     * exception while building the dialog is printed and ignored.
     */
    public void exitMessage() {
        /*
         * Show message before exit from the application
         */
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.cancel();
                        }
                    });
            builder.show();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * navigation and bottomNavigationBar are set in navigationBarInit. SaveListingMessage opens
     * ConfirmPostActivity while eBottomBar is eNone and otherwise asks the bar to open the screen
     * for eBottomBar.
     */
    View navigation;
    BottomNavigationBar bottomNavigationBar =null;
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;

    /**
     * Wires views, helpers and listeners. myContext is assigned first because every listener and
     * helper below uses it.
     */
    public void init() {
        myContext = this;
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        btn_back = findViewById(R.id.btn_back);
        btn_tick = findViewById(R.id.btn_tick);
        img_refresh = findViewById(R.id.img_refresh);
        img_activate = findViewById(R.id.img_activate);
        img_delete = findViewById(R.id.img_delete);

        edit_name = findViewById(R.id.edit_name);

        edit_description = findViewById(R.id.edit_description);
        // The field is replaced by whatever getVerticalScrollableEdittext returns, so the touch
        // listeners below attach to that returned view.
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description, this);

        edit_budget = findViewById(R.id.edit_budget);
        edit_street_address = findViewById(R.id.edit_street_address);
        edit_phone = findViewById(R.id.edit_phone);
        edit_email = findViewById(R.id.edit_email);
        edit_autocomplete_location = findViewById(R.id.edit_autocomplete_location);

        text_title = findViewById(R.id.textTitle);
        text_activate = findViewById(R.id.text_activate);
        text_business_name = findViewById(R.id.text_business_name);
        text_currency_name = findViewById(R.id.text_currency_name);
        text_start_date = findViewById(R.id.text_start_date);
        text_finish_date = findViewById(R.id.text_finish_date);
        text_visibility_detail = findViewById(R.id.text_visibility_detail);
        settings_layout = findViewById(R.id.settings_layout);

        layout_select_business = findViewById(R.id.layout_select_business);

        layout_start_date = findViewById(R.id.layout_start_date);
        layout_finish_date = findViewById(R.id.layout_finish_date);
        btn_save_task = findViewById(R.id.btn_save_task);

        //Grid view
        draggableGridView = findViewById(R.id.draggableGridView);

        spinner_category = findViewById(R.id.spinner_category);
        spinner_price_per = findViewById(R.id.spinner_price_per);
        spinner_visibility = findViewById(R.id.spinner_visibility);
        spinner_visibility_group = findViewById(R.id.spinner_visibility_group);

        btn_back.setOnClickListener(myContext);
        btn_tick.setOnClickListener(myContext);
        img_refresh.setOnClickListener(myContext);
        img_activate.setOnClickListener(myContext);
        img_delete.setOnClickListener(myContext);

        layout_select_business.setOnClickListener(myContext);

        layout_start_date.setOnClickListener(myContext);
        layout_finish_date.setOnClickListener(myContext);
        btn_save_task.setOnClickListener(myContext);

        //Set default text
        if(csTaskName != null && csTaskName.length() > 0) {
            text_title.setText(csTaskName);
            settings_layout.setVisibility(View.VISIBLE);
        }else {
            settings_layout.setVisibility(View.GONE);
        }

        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);

        myContacts = new MyContacts(myContext);
        myContacts.setListener(this);

        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);

        myInfo = new MyInfo(myContext);
        myInfo.setListener(myContext);

        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.setListener(myContext);

        // While a finger is down on the description, the parent is asked not to take the touch, so
        // the text scrolls inside the field instead of the page. ACTION_UP hands touches back to
        // the parent. Returning false lets the EditText handle the event as usual.
        edit_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_description) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        // Each edit of the name records the current keyboard input language in
        // csProfileTitleLocal.
        edit_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + csProfileTitleLocal);

            }

            @Override
            public void afterTextChanged(Editable s) {
                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + csProfileTitleLocal);
            }
        });

        edit_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_description) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        edit_autocomplete_location.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));

        // Picking a suggestion calls setText, which runs the text watcher and clears csPlaceID and
        // the coordinates. csPlaceID is therefore assigned only after setText, or the watcher
        // would wipe it. The coordinates stay empty until placeDetail's background thread fills
        // them.
        edit_autocomplete_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(i);
                edit_autocomplete_location.setText(selectedLocationInfo.csDescription);
                // The cursor is moved to the end of the newly set description.
                edit_autocomplete_location.setSelection(edit_autocomplete_location.getText().toString().length());
                csPlaceID = selectedLocationInfo.csPlaceId;
                csLatitude = "";
                csLongitude = "";
                placeDetail(selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        // Any edit that is not a programmatic fill clears the place id and coordinates, so text
        // typed by hand is not taken as a chosen place. Code that sets the text itself first sets
        // isAddressUpdated; the first change then only resets that flag and keeps the coordinates.
        // For example, onGetGeoLocation sets the flag and then setText, so its coordinates
        // survive.
        edit_autocomplete_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(isAddressUpdated) {
                    isAddressUpdated = false;
                }else {
                    csLatitude = "";
                    csPlaceID = "";
                    csLongitude = "";
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        // When the field loses focus without a chosen place, meaning csPlaceID is empty after hand
        // typing, the text is cleared. csPlaceID starts as "0", so the field is not cleared before
        // its first edit.
        edit_autocomplete_location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if(csPlaceID.length() <= 0) {
                        edit_autocomplete_location.setText("");
                    }
                }
            }
        });

        // xRefTableObject gets a listener that ignores the data it receives.
        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonData) {
            }
        });

        //Task Category spinner settings
        taskCategoryAdapter = new ArrayAdapter<String>(myContext,
                android.R.layout.simple_spinner_dropdown_item);
        // The prompt entry goes in at position 0; spinnerForTaskCategory rebuilds the adapter
        // later with the same prompt first.
        taskCategoryAdapter.add(getResources().getString(R.string.id_select_task_category));
        spinner_category.setSelection(0);

        // Position 0 is the prompt and clears the category; any other position is shifted by one,
        // so position 3 selects TaskCategoryList.get(2).
        spinner_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView spinnerText = (TextView)spinner_category.getSelectedView().findViewById(android.R.id.text1);
                spinnerText.setTextColor(Color.BLACK);
                if(position == 0) {
                    selectedTaskCategory = null;
                }else {
                    selectedTaskCategory = TaskCategoryList.get(position - 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Budget spinner settings
        budgetRateAdapter = new ArrayAdapter<String>(myContext,
                android.R.layout.simple_spinner_dropdown_item);

        // The budget-type spinner has no prompt entry, so position 0 is BudgetRateTypeList.get(0),
        // and every selection event sets selectedTaskRateType.
        spinner_price_per.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView spinnerText = (TextView)spinner_price_per.getSelectedView().findViewById(android.R.id.text1);
                spinnerText.setTextColor(Color.BLACK);
                selectedTaskRateType = BudgetRateTypeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Who can see spinner settings
        visibilityAdapter = new ArrayAdapter<String>(myContext,
                android.R.layout.simple_spinner_dropdown_item);
        visibilityAdapter.add(getResources().getString(R.string.id_visible_within_country));
        spinner_visibility.setSelection(0);
        // The options come from xRefTable. spinnerForVisibility then inserts a prompt entry with
        // id "-1" at index 0 of this same list, so spinner positions index the list directly.
        profileVisibilityList = xRefTable.getProfileVisibilityList(myContext);
        spinnerForVisibility();

        // Selecting a visibility option sets up the second spinner for group or contact.
        // isNewlyLoaded is set by getListingHandler just before it restores a saved post, so the
        // first selection event after loading keeps the restored group or contact; every later
        // event clears them.
        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView spinnerText = (TextView)spinner_visibility.getSelectedView().findViewById(android.R.id.text1);
                spinnerText.setTextColor(Color.BLACK);
                if(!isNewlyLoaded) {
                    selectedGroupInfo = null;
                    selectedContact = null;
                }
                isNewlyLoaded = false;
                String csVisibilityID = profileVisibilityList.get(position).csOptionID;
                // Work happens only when the id differs from the current one, so the event fired
                // for the prompt at start, or a repeat of the same option, changes nothing.
                // selectedProfileVisibility is updated before the registration check, so the
                // choice is kept even when the register dialog is shown and the rest is skipped.
                if(!selectedProfileVisibility.csOptionID.equalsIgnoreCase(profileVisibilityList.get(position).csOptionID)) {
                    selectedProfileVisibility = profileVisibilityList.get(position);
                    if(AppConstants.appContact.csPublicKey.length() <= 0 ||
                            AppConstants.appContact.csPrivateKey.length() <= 0) {
                        CommonMethods.showRegisterDialog(myContext);
                        return;
                    }

                    // Country-wide and worldwide need no second choice, so any group or contact is
                    // dropped and the second spinner is hidden.
                    if(csVisibilityID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) ||
                            csVisibilityID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {
                        selectedGroupInfo = null;
                        selectedContact = null;
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                        spinner_visibility_group.setVisibility(View.GONE);
                    }else {
                        // The group and contact branches fill the second spinner from cache when
                        // they can, and otherwise request the list; onGetMyGroups or onGetContacts
                        // then fills it. isGroupSelected records which list the second spinner now
                        // shows.
                        if(csVisibilityID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                            if(groupInfoList.size() <= 0) {
                                myGroups.getContactGroupList();
                            }else {
                                spinnerForGroup();
                            }
                            isGroupSelected = true;
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                        }else if(csVisibilityID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                            if(contactList.size() <= 0) {
                                myContacts.getContactsList();
                            }else {
                                spinnerForContact();
                            }
                            isGroupSelected = false;
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                        }else {
                            spinner_visibility_group.setVisibility(View.GONE);
                        }
                    }

                }
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        groupOrContactAdapter = new ArrayAdapter<String>(myContext,
                android.R.layout.simple_spinner_dropdown_item);

        // Position 0 is the prompt and is ignored, so any earlier group or contact choice stays in
        // place. Other positions are shifted by one into the list that isGroupSelected names; for
        // example, position 2 with groups picks groupInfoList.get(1).
        spinner_visibility_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView spinnerText = (TextView)spinner_visibility_group.getSelectedView().findViewById(android.R.id.text1);
                spinnerText.setTextColor(Color.BLACK);
                if(position == 0) {
                    return;
                }
                if(isGroupSelected) {
                    selectedGroupInfo = groupInfoList.get(position - 1);
                }else {
                    selectedContact = contactList.get(position - 1);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Marks the Add button as current. When editing an existing post, the bar is told that the
     * screen holds data to save.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("ADD_A_TASK");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        if(csTaskName != null && csTaskName.length() > 0) {
            bottomNavigationBar.setRequiredSave(true);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, so dialogs and pickers are not
        // covered.
        CommonMethods.hideSoftKeyboard(myContext);
        switch(v.getId()) {
            case R.id.btn_tick:
            case R.id.btn_save_task:
                addListing();
                break;
            case R.id.img_refresh:
                // Refresh needs registration keys and a network, and runs only while nExpires is 0
                // or less. nExpires comes from the loaded post or from a refresh reply, so a post
                // that has not expired cannot be refreshed again.
                if (AppConstants.appContact.csPublicKey.length() > 0 &&
                        AppConstants.appContact.csPrivateKey.length() > 0) {
                    if (!CommonMethods.isNetworkAvailable(myContext)) {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                        return;
                    }
                    if (nExpires <= 0) {
                        CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_TASK", "Profile", "Refreshed");
                        refreshListing();
                    }
                } else {
                    CommonMethods.showRegisterDialog(myContext);
                }
                break;
            case R.id.img_activate:
                if (AppConstants.appContact.csPublicKey.length() > 0 &&
                        AppConstants.appContact.csPrivateKey.length() > 0) {
                    // The state is toggled locally before the request is sent. ACTIVATE becomes
                    // DEACTIVATE; any other value, including EXPIRE, becomes ACTIVATE. The icon
                    // changes at once, and activateDeativateListingHandler may undo it.
                    csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE) ?
                            AppConstants.LISTING_DEACTIVATE : AppConstants.LISTING_ACTIVATE;
                    if (csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                        CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_TASK", "Profile", "Deactivated");
                    } else {
                        CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_TASK", "Profile", "Activated");
                    }
                    activateListing();
                    updateActivateIcon();
                } else {
                    CommonMethods.showRegisterDialog(myContext);
                }
                break;
            case R.id.img_delete:
                // Delete needs a network and an existing task id, and it asks for confirmation
                // before any request is sent.
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }
                if (csTaskID.length() > 0) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_TASK", "Profile", "Deleted");
                    RemoveListingMessage();
                }
                break;
            // isStartDate tells onGetDateTimeFromPicker which of the two dates the picked value
            // belongs to; the picker opens at the current value, which may be 0.
            case R.id.layout_start_date:
                isStartDate = true;
                dateTimePicker.showDateTimePicker(nStartDateTime, true);
                break;
            case R.id.layout_finish_date:
                isStartDate = false;
                dateTimePicker.showDateTimePicker(nEndDateTime, true);
                break;
            case R.id.layout_select_business:
                getBusinessList();
                break;
        }
    }

    /************* MyGroup Listener Method Starts******************/
    @Override
    public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList) {
        this.groupInfoList = groupInfoList;
        if(groupInfoList.size() > 0) {
            spinnerForGroup();
        }else {
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onGetMyGroupsFailed(String errorCode, String errorReason) {
        // The error code and reason are shown together in one message box.
        CommonMethods.showMessageBox("",getString(R.string.id_error_code)+" "
                +errorCode+"\n"+getResources().getString(R.string.id_error_reason)+" "+errorReason,myContext);
    }
    @Override
    public void onUpdateMyGroup(boolean isSuccess) {

    }
    /************* MyGroup Listener Method Ends******************/

    /************* MyContact Listener Method Starts******************/
    @Override
    public void onGetContacts(ArrayList<AppContact> arrContacts) {
        this.contactList = arrContacts;
        if(contactList.size() > 0) {
            spinnerForContact();
        }else {
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public void onGetContactsFailed(String errorCode, String errorReason) {
        CommonMethods.showMessageBox("",errorReason,myContext);
    }
    @Override
    public void onUpdateMyContacts(boolean isSuccess) {
    }
    /************* MyContact Listener Method Ends******************/

    /************* MyGeoLocation Listener Method Starts******************/
    @Override
    public void onGetGeoLocation(JSONObject jsonLocation) {
        try{
            if(jsonLocation.has("location")) {
                JSONObject jsonObjLocation = jsonLocation.getJSONObject("location");
                String csCountryName = jsonObjLocation.getString("countryname");
                String csCity = jsonObjLocation.getString("city");
                String csAddress = jsonObjLocation.getString("formatted_address");
                String locationText = csCity+", "+csCountryName;
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
                isAddressUpdated = true;
                edit_autocomplete_location.setText(locationText);
                edit_street_address.setText("");
            }else if(jsonLocation.has("Error")) {
                String errorCode = jsonLocation.getString("code");
                String errorReason = jsonLocation.getString("Error");
                CommonMethods.showMessageBox("", errorReason, myContext);
            }
        }catch(JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String errorReason) {
        if(errorReason.length() > 0) {
            CommonMethods.showMessageBox("", errorReason, myContext);
        }
        if(csAccStreetAddress.length() > 0) {
            isAddressUpdated = true;
            csLatitude = csAccLatitude;
            csLongitude = csAccLongitude;
            edit_autocomplete_location.setText(csAccAddress);
            edit_street_address.setText(csAccStreetAddress);
        }
    }

    @Override
    public void onFail(boolean isNetworkError) {
        if(isNetworkError) {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }
    /************* MyGeoLocation Listener Method Ends******************/

    String csAccLatitude = "", csAccLongitude = "",csAccStreetAddress = "", csAccAddress = "";
    /************* MyInfo Listener Method Starts******************/
    @Override
    public void onGetMyData(JSONObject jsonObject) {

        String csUserPhone = "";
        try {
            String csExtraFields = "";
            if(!jsonObject.has("CountryId")) {
                csExtraFields = "";
            }else {
                csExtraFields = jsonObject.getString("CountryId");
            }
            // A missing CountryId becomes an empty string, and updateSelectedCountry ignores an
            // empty id, so the currency label is left as is.
            updateSelectedCountry(csExtraFields);
            csUserPhone = jsonObject.getString("UserPhoneNo");
            csAccStreetAddress = jsonObject.getString("UserStreetAddress");
            csAccAddress = jsonObject.getString("UserAddress");
            csAccLatitude = jsonObject.getString("Userlatitude");
            csAccLongitude = jsonObject.getString("Userlongitude");
            if(csAccStreetAddress == null) {
                csAccStreetAddress = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When editing, the loading dialog stays up and getListingData reuses it. For a new task
        // it is closed and the form is filled from the account.
        if (csTaskID != null && csTaskID.length() > 0) {
            getListingData();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            edit_phone.setText(csUserPhone);
            edit_email.setText(AppConstants.appContact.csUserName);
            // The account address is used only when geolocation has not yet set csLatitude. If the
            // location reply came first, its address wins; if this callback comes first, a later
            // location reply overwrites it.
            if (csLatitude.length() <= 0) {
                isAddressUpdated = true;
                csLatitude = csAccLatitude;
                csLongitude = csAccLongitude;
                edit_autocomplete_location.setText(csAccAddress);
                edit_street_address.setText(csAccStreetAddress);
            }
        }
    }
    /************* MyInfo Listener Method Ends******************/

    /************* MyDateTimePopup Listener Method Starts******************/
    long nStartDateTime = 0, nEndDateTime = 0;
    boolean isStartDate = true;
    @Override
    public void onCancelDateTimePicker() {

    }
    @Override
    public void onGetDateTimeFromPicker(long nSelectedDateTime, Dialog dialog) {
        dialog.dismiss();
        if(isStartDate) {
            this.nStartDateTime = nSelectedDateTime;
            if(this.nEndDateTime <= 0 || this.nEndDateTime < nSelectedDateTime) {
                // Default end date is one week after the start
                this.nEndDateTime = nSelectedDateTime + 604800L;
                text_finish_date.setText(CommonMethods.getDateTimeInString(this.nEndDateTime, true));
            }
            text_start_date.setText(CommonMethods.getDateTimeInString(this.nStartDateTime, true));
        }else {
            this.nEndDateTime = nSelectedDateTime;
            text_finish_date.setText(CommonMethods.getDateTimeInString(this.nEndDateTime, true));
        }
    }
    /************* MyDateTimePopup Listener Method Ends******************/

    boolean isFromView = false;
    /**
     * nExpires is set from the post's expires value or a refresh reply. img_refresh acts only
     * while it is 0 or less.
     */
    double nExpires = 0;
    /**
     * A new post starts as deactivated, so its icon offers activation. getListingHandler replaces
     * this with the saved status.
     */
    String csActivate = AppConstants.LISTING_DEACTIVATE;

    /**
     * Only ACTIVATE shows the deactivate option and a green refresh icon. DEACTIVATE and EXPIRE
     * both show the activate option with a gray refresh icon.
     */
    public void updateActivateIcon() {
        if(csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) {
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.deactivate_gray, myContext));
            text_activate.setText(getResources().getString(R.string.id_deactivate_post));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_green, myContext));
        }else {
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.activate_gray, myContext));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_gray, myContext));
            text_activate.setText(getResources().getString(R.string.id_activate_post));
        }
    }

    /**
     * Looks up the country by id without regard to case and shows the currency of the first match.
     * An empty id, or an id with no match, leaves the label unchanged.
     */
    public void updateSelectedCountry(String csCountryID) {
        if(csCountryID.length() <= 0){
            return;
        }
        ArrayList<Country> arrCountry = xRefTable.getCountryList(myContext, false);
        for(int i = 0; i < arrCountry.size(); i++) {
            Country country = arrCountry.get(i);
            if(country.csCountryID.equalsIgnoreCase(csCountryID)) {
                text_currency_name.setText(country.csCurrencyName);
                break;
            }
        }
    }

    /**
     * Shifts by one for the prompt entry, so a match at list index 0 selects spinner position 1.
     * With no match, both the selection and selectedTaskCategory stay as they were.
     */
    public void loadCategoryOption(String csCategoryID) {
        for(int i = 0; i < TaskCategoryList.size(); i++) {
            if(csCategoryID.equalsIgnoreCase(TaskCategoryList.get(i).csOptionID)) {
                selectedTaskCategory = TaskCategoryList.get(i);
                spinner_category.setSelection(i + 1);
                break;
            }
        }
    }

    /**
     * The budget-type spinner has no prompt, so a match at index i selects position i directly.
     */
    public void loadTaskBudgetTypeOption(String csBudgetTypeID) {
        for(int i = 0; i < BudgetRateTypeList.size(); i++) {
            if(csBudgetTypeID.equalsIgnoreCase(BudgetRateTypeList.get(i).csOptionID)) {
                selectedTaskRateType = BudgetRateTypeList.get(i);
                spinner_price_per.setSelection(i);
                break;
            }
        }
    }

    /**
     * Sets only selectedProfileVisibility; the spinner itself is not moved. Because index 0 is the
     * "-1" prompt, a saved id never matches it.
     */
    public void loadVisibilityOption(String csVisibilityID) {
        for (int i = 0; i < profileVisibilityList.size(); i++) {
            if (csVisibilityID.equalsIgnoreCase(profileVisibilityList.get(i).csOptionID)) {
                selectedProfileVisibility = profileVisibilityList.get(i);
                break;
            }
        }
    }

    /**
     * selectedGroupInfo must be non-null; spinnerForGroup checks this before calling. Matching is
     * by group id, with the prompt offset of one.
     */
    public void loadVisibilityGroup() {
        for(int i = 0; i < groupInfoList.size(); i++){
            if(selectedGroupInfo.csGroupID.equalsIgnoreCase(groupInfoList.get(i).csGroupID)) {
                spinner_visibility_group.setSelection(i + 1);
                break;
            }

        }
    }

    /**
     * selectedContact must be non-null; spinnerForContact checks this. Matching is by csUserID,
     * with the prompt offset of one.
     */
    public void loadVisibilityContact() {
        for(int i = 0; i < contactList.size(); i++){
            if(selectedContact.csUserID.equalsIgnoreCase(contactList.get(i).csUserID)) {
                spinner_visibility_group.setSelection(i + 1);
                break;
            }

        }
    }

    /**
     * Sorts by name with String.compareTo, which is case-sensitive: "Zebra" sorts before "apple"
     * because uppercase letters come first.
     */
    public void sortTaskCategoryList() {
        Collections.sort(TaskCategoryList, new Comparator<OptionType>() {
            public int compare(OptionType obj1, OptionType obj2) {
                String strName1 = (obj1).csOptionName;
                String strName2 = (obj2).csOptionName;
                if (strName1.compareTo(strName2) < 0)
                    return -1;
                else if (strName1.compareTo(strName2) > 0)
                    return 1;
                else
                    return 0;
            }
        });
    }

    /**
     * Rebuilds the category spinner with the prompt first and selects it, so the listener clears
     * selectedTaskCategory until the user picks one.
     */
    public void spinnerForTaskCategory() {
        taskCategoryAdapter.clear();
        taskCategoryAdapter.add(getResources().getString(R.string.id_select_task_category));
        for (int i = 0; i < TaskCategoryList.size(); i++) {
            taskCategoryAdapter.add(TaskCategoryList.get(i).csOptionName);
        }
        spinner_category.setAdapter(taskCategoryAdapter);
        if(TaskCategoryList.size() > 0) {
            spinner_category.setSelection(0);
        }
    }

    /**
     * Selecting position 0 makes the listener set selectedTaskRateType to the first option, so a
     * budget type is chosen by default whenever the list is non-empty.
     */
    public void spinnerForBudgetRateType() {
        budgetRateAdapter.clear();
        for (int i = 0; i < BudgetRateTypeList.size(); i++) {
            budgetRateAdapter.add(BudgetRateTypeList.get(i).csOptionName);
        }
        spinner_price_per.setAdapter(budgetRateAdapter);
        if(BudgetRateTypeList.size() > 0) {
            spinner_price_per.setSelection(0);
        }
    }

    /**
     * The prompt is inserted into profileVisibilityList itself, so each call adds one more entry
     * at index 0. Setting selectedProfileVisibility to that prompt gives the listener a non-null
     * value, and the first selection event, whose id is equal, does nothing.
     */
    public void spinnerForVisibility() {//Who can see the task
        visibilityAdapter.clear();
        OptionType optionType = new OptionType("-1", getResources().getString(R.string.id_select_visibility));
        profileVisibilityList.add(0, optionType);
        for (int i = 0; i < profileVisibilityList.size(); i++) {
            visibilityAdapter.add(profileVisibilityList.get(i).csOptionName);
        }
        selectedProfileVisibility = profileVisibilityList.get(0);
        spinner_visibility.setAdapter(visibilityAdapter);
        spinner_visibility.setSelection(0);
    }

    /**
     * Rebuilds the shared second spinner for groups with a prompt first, then restores any
     * selected group by id.
     */
    public void spinnerForGroup() {
        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_group));
        for (int i = 0; i < groupInfoList.size(); i++) {
            groupOrContactAdapter.add(groupInfoList.get(i).csGroupName);
        }

        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);
        if(selectedGroupInfo != null) {
            loadVisibilityGroup();
        }
    }

    /**
     * Same as spinnerForGroup, but for contacts. The shared adapter is cleared first, so switching
     * between group and contact visibility never mixes the two lists.
     */
    public void spinnerForContact() {
        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_contact));
        for (int i = 0; i < contactList.size(); i++) {
            groupOrContactAdapter.add(contactList.get(i).getContactName());
        }
        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);
        if(selectedContact != null) {
            loadVisibilityContact();
        }
    }

    //Grid view
    private void initGridView() {
        if(getResources().getBoolean(R.bool.isTablet)){
            draggableGridView.setNumColumns(6);
        }else{
            draggableGridView.setNumColumns(3);
        }

        mediaInfoList.clear();
        for(int i = 0; i < MAX_IMAGES; i++) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfoList.add(mediaInfo);
        }
        imageInfoAdapter = new GridImageAdapter(myContext);
        imageInfoAdapter.setCustomArray(mediaInfoList);
        draggableGridView.setAdapter(imageInfoAdapter);
    }

    /**
     * The new image replaces the first empty slot. nMediaIndex is one-based here: with slots 0 and
     * 1 filled, the image goes to index 2 with nMediaIndex 3.
     */
    public void addImageInfo(MediaInfo mediaInfo) {
        int nIndexToAdd = getEmptyIndex();
        mediaInfo.nMediaIndex = (nIndexToAdd + 1);
        mediaInfoList.remove(nIndexToAdd);
        mediaInfoList.add(nIndexToAdd, mediaInfo);
        imageInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the slot whose full image has the same file name as the new remote cover, stores the
     * remote path as its cover and clears its local path. Only the first match is updated, and the
     * grid is not refreshed here.
     */
    public void updateImageInfo(String csRemoteCoverPath) {
        for(int i = 0; i < mediaInfoList.size(); i++) {
            String csFileName = CommonMethods.getFileNameFromPath(mediaInfoList.get(i).csMediaFull);
            String csFileToCheck = CommonMethods.getFileNameFromPath(csRemoteCoverPath);
            if(csFileName.equalsIgnoreCase(csFileToCheck)) {
                mediaInfoList.get(i).csImageCover = csRemoteCoverPath;
                mediaInfoList.get(i).csImageLocalPath = "";
                break;
            }
        }
    }

    /**
     * Returns the first slot whose thumb is empty. When all slots are filled it returns
     * mediaInfoList.size(); for 6 filled slots that is 6.
     */
    public int getEmptyIndex() {
        int nEmptyIndex = 0;
        for(nEmptyIndex = 0; nEmptyIndex < mediaInfoList.size(); nEmptyIndex++) {
            if(mediaInfoList.get(nEmptyIndex).csMediaThumb.length() <= 0) {
                break;
            }
        }
        return nEmptyIndex;
    }

    /**
     * Copies the returned list into the slots, padding with empty entries or dropping extras
     * beyond MAX_IMAGES. For example, 4 images leave 2 empty slots.
     */
    public void updateImageList(ArrayList<MediaInfo> mediaInfoList) {
        this.mediaInfoList.clear();
        for(int i = 0; i < MAX_IMAGES; i++) {
            if(i < mediaInfoList.size()) {
                this.mediaInfoList.add(mediaInfoList.get(i));
            }else {
                MediaInfo mediaInfo=new MediaInfo();
                this.mediaInfoList.add(mediaInfo);
            }
        }
        imageInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Passes the whole slot list and the tapped position. While an upload is still running, the
     * full-screen view opens in view-only mode so images cannot change under the upload.
     */
    public void showFullScreenImage(int position) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", position);
        intent.putExtra("mediaInfoList", mediaInfoList);
        intent.putExtra("Title", "");
        if(uploadProgressDialog != null && uploadProgressDialog.isShowing() &&
                uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()) {
            intent.putExtra("isViewOnly", true);
        }
        startActivityForResult(intent, AppConstants.FULLSCREEN_INTENT);
    }


    /**
     * Choice 0 picks from the gallery and needs storage permission. Choice 1 uses the camera and
     * asks for camera permission first, then storage. isPhoto carries the choice through the
     * asynchronous permission results.
     */
    public void AddImage() {
        CharSequence[] items = {getResources().getString(R.string.id_choose_a_photo),
                getResources().getString(R.string.id_choose_from_camera)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(items, (dialog, item) -> {
                if (item == 0) {
                    isPhoto = false;
                    TakeStoragePermission();
                } else {
                    isPhoto = true;
                    TakePhotoPermission();
                }
            dialog.dismiss();
        }).setPositiveButton(getResources().getString(android.R.string.cancel), (dialog, which) -> {
            dialog.cancel();
        }).show();
    }

    public void TakePhotoPermission() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // The system prompt is requested; a permission the system no longer prompts for is
            // reported by showPermissionPopup after the denial.
            // Request code 100 is handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            TakeStoragePermission();
        }
    }

    /**
     * With permission already held, the camera or the multi-select gallery opens at once.
     * Otherwise request code 200 continues in onRequestPermissionsResult.
     */
    public void TakeStoragePermission() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else {
            if(isPhoto) {
                TakePhoto();
            }else {
                TakePhotoFromMultiSelectGallery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakeStoragePermission();
                } else {
                    showPermissionPopup();
                }
                break;
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(isPhoto) {
                        TakePhoto();
                    }else {
                        TakePhotoFromGallery();
                    }
                } else {
                    showPermissionPopup();
                }
                break;
        }
    }

    /**
     * Lists only the permissions that are denied and that the system will no longer prompt for,
     * that is, where shouldShowRequestPermissionRationale is false. Camera is checked only on the
     * photo path. The trailing ", " is cut, so "A, B, " becomes "A, B". With no such permission,
     * no dialog is shown.
     */
    public void showPermissionPopup(){
        String csPermissionMSG = "";
        if(isPhoto) {
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)) {
                    String csCamera = getResources().getString(R.string.id_camera);
                    csPermissionMSG = csCamera + ", ";
                }
            }
        }
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String csStorage = getResources().getString(R.string.id_storage);
                csPermissionMSG = csPermissionMSG + csStorage + ", ";
            }
        }

        if(csPermissionMSG.length() > 0) {
            csPermissionMSG = csPermissionMSG.substring(0, (csPermissionMSG.length() - 2));
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(String.format(getResources().getString(R.string.id_permission_denied_msg), csPermissionMSG));
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        }else {
            return;
        }
    }

    /**
     * Opens the system picker for a single image; onActivityResult handles GALLERY_INTENT.
     */
    public void TakePhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, AppConstants.GALLERY_INTENT);
    }

    /**
     * MAX_RANGE limits the selection to the free slots. With 2 slots filled and MAX_IMAGES at 6,
     * up to 4 images can be picked.
     */
    public void TakePhotoFromMultiSelectGallery() {
        int nIndexToAdd = getEmptyIndex();
        int nMaxRange = MAX_IMAGES - nIndexToAdd;
        Intent intent = new Intent(this, CustomPhotoGalleryActivity.class);
        intent.putExtra("MAX_RANGE", nMaxRange);
        startActivityForResult(intent, AppConstants.MULTI_SELECT_GALLERY_INTENT);
    }
    /**
     * csTempCameraImagePath holds the path of the camera output file between TakePhoto and the
     * PHOTO_INTENT result.
     */
    String csTempCameraImagePath = "";

    /**
     * Below Lollipop the camera gets a file Uri; later versions get a FileProvider content Uri
     * under the app's provider authority. If no file could be made, the camera does not start, and
     * any exception is only logged.
     */
    public void TakePhoto() {
        try {
            File photoFile = CommonMethods.getPathForCameraImage(this);
            Intent pictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            if (photoFile != null) {
                csTempCameraImagePath = photoFile.getAbsolutePath();
                Uri photoURI;
                if (CommonMethods.isBuildBelowLollipop()) {
                    photoURI = Uri.fromFile(new File(csTempCameraImagePath));
                } else {
                    photoURI = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", photoFile);
                }
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(pictureIntent, AppConstants.PHOTO_INTENT);
            }
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
        if (requestCode == AppConstants.GALLERY_INTENT) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                Bundle extras = data.getExtras();
                // A Uri that yields no file path is ignored and nothing is uploaded.
                String filePath = CommonMethods.getRealPathFromURI(uri, myContext);
                if(filePath != null && filePath.length() > 0) {
                    ArrayList<String> arrFilePath = new ArrayList<String>();
                    arrFilePath.add(filePath);
                    UploadImageList.clear();
                    for(String csSingleFilePath : arrFilePath) {
                        MediaInfo imageInfo = new MediaInfo(csSingleFilePath, "");
                        UploadImageList.add(imageInfo);
                    }
                    startUploading(false);
                }
            }
        }
        else if (requestCode == AppConstants.MULTI_SELECT_GALLERY_INTENT) {
            if (resultCode == RESULT_OK) {
                try {
                    // The custom gallery returns its chosen paths under "selectedImages". Any
                    // failure while reading them is shown in a toast.
                    ArrayList<String> arrFilePath = data.getExtras().getStringArrayList("selectedImages");
                    UploadImageList.clear();
                    for(String csSingleFilePath : arrFilePath) {
                        MediaInfo imageInfo = new MediaInfo(csSingleFilePath, "");
                        UploadImageList.add(imageInfo);
                    }
                    startUploading(false);
                }catch(Exception e) {
                    Toast.makeText(myContext, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (requestCode == AppConstants.PHOTO_INTENT) {
            if (resultCode == RESULT_OK) {
                // The camera file is copied into the app cache and the original deleted. The cache
                // copy is uploaded only if the copy exists.
                File temp = new File(csTempCameraImagePath);
                String pathToNewFolder = myContext.getCacheDir().getAbsolutePath();
                String pathToNewFile = pathToNewFolder + "/" + temp.getName();
                CommonMethods.copyFile(myContext, csTempCameraImagePath, pathToNewFile);
                temp.delete();
                if(new File(pathToNewFile).exists()){
                    ArrayList<String> arrFilePath = new ArrayList<String>();
                    arrFilePath.add(pathToNewFile);
                    UploadImageList.clear();
                    for(String csSingleFilePath : arrFilePath) {
                        MediaInfo imageInfo = new MediaInfo(csSingleFilePath, "");
                        UploadImageList.add(imageInfo);
                    }
                    startUploading(false);
                }
            }
        }
        else if (requestCode == AppConstants.FULLSCREEN_INTENT) {
            // The full-screen view returns the slot list, which replaces the grid's content. When
            // it reports an edited image index, only that image's cover is uploaded again.
            ArrayList<MediaInfo> arrMediaInfo = (ArrayList<MediaInfo>)data.getSerializableExtra("mediaInfoList");
            updateImageList(arrMediaInfo);
            boolean isEdit = data.getBooleanExtra("isEdited", false);
            int nImageEdited = data.getIntExtra("nMediaIndex", -1);
            if(isEdit && (nImageEdited >= 0)) {
                UploadImageList = new ArrayList<>();
                UploadImageList.add(arrMediaInfo.get(nImageEdited));
                startUploading(true);
            }
        }else if (requestCode == AppConstants.CONFIRM_INTENT) {
            // Any return from the confirmation screen ends this activity with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == AppConstants.CROP_INTENT) {
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                UploadImageList = (ArrayList<MediaInfo>)data.getSerializableExtra("mediaInfoList");
                startUploading(false);
            }
        }
    }

    /**
     * Only the head of the queue is sent here, and onImageUploadDone sends each later one.
     * isCoverOnly picks uploadImageCoverOnly, for an image already on the server, over a full
     * upload. The cover file is sent only when a cover path is set.
     */
    public void startUploading(boolean isCoverOnly) {
        if((UploadImageList != null) && (UploadImageList.size() > 0)) {
            String full_path = UploadImageList.get(0).csMediaFull;
            String image_name = CommonMethods.getFileNameFromPath(UploadImageList.get(0).csMediaFull);
            File file_cover = null;
            if(UploadImageList.get(0).csImageCover != null &&
                    UploadImageList.get(0).csImageCover.length() > 0)
                file_cover = new File(UploadImageList.get(0).csImageCover);
            uploadFile.setShowProgressDialog(false);
            if(isCoverOnly) {
                uploadFile.uploadImageCoverOnly(new File(full_path), image_name, file_cover, AppConstants.TASK, "image/jpg", UploadImageList.get(0).nRotateAngle);
            }else {
                uploadFile.uploadImageOnServer(new File(full_path), file_cover, AppConstants.TASK, "image/jpg", UploadImageList.get(0).nRotateAngle);
            }
            // The dialog counts images, not bytes: its max is the queue size when the upload
            // starts, so 3 picked images give a max of 3.
            uploadProgressDialog = new ProgressDialog(myContext);
            uploadProgressDialog.setMessage(getResources().getString(R.string.id_uploading_photo_please_wait));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.show();
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.setMax(UploadImageList.size());
        }
    }

    @Override
    public void onImageUploadDone(JSONObject jsnobject) {
        try {
            String largeImageUrl = jsnobject.getString("largeImageURL");
            String mediumImageUrl = jsnobject.getString("mediumImageURL");
            String smallImageUrl = jsnobject.getString("smallImageURL");
            String coverImageUrl = jsnobject.getString("coverImageURL");
            MediaInfo mediaInfo = new MediaInfo(-1, coverImageUrl, smallImageUrl, mediumImageUrl, largeImageUrl);
            if(CommonMethods.isValidURL(UploadImageList.get(0).csMediaFull)) {
                CommonMethods.resetPicassoCache(myContext, coverImageUrl);
                updateImageInfo(coverImageUrl);
            }else {
                addImageInfo(mediaInfo);
            }

            // The finished head is removed and the next entry is sent, so uploads run strictly one
            // after another.
            if((UploadImageList != null) && (UploadImageList.size() > 0))
            {
                UploadImageList.remove(0);
                if(UploadImageList.size() > 0) {
                    String full_path = UploadImageList.get(0).csMediaFull;
                    File file_cover = null;
                    if(UploadImageList.get(0).csImageCover != null &&
                            UploadImageList.get(0).csImageCover.length() > 0)
                        file_cover = new File(UploadImageList.get(0).csImageCover);
                    uploadFile.uploadImageOnServer(new File(full_path), file_cover, AppConstants.TASK, "image/jpg", UploadImageList.get(0).nRotateAngle);
                }
            }
            if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                // Progress is max minus what is left in the queue. With max 3, the first done
                // callback leaves 2 and shows 1. The third leaves 0, reaches 3 and closes the
                // dialog.
                int nImageDone = uploadProgressDialog.getMax() - UploadImageList.size();
                uploadProgressDialog.setProgress(nImageDone);
                if(uploadProgressDialog != null && uploadProgressDialog.isShowing()
                        && uploadProgressDialog.getProgress() == uploadProgressDialog.getMax()) {
                    uploadProgressDialog.dismiss();
                    uploadProgressDialog = null;
                }
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("",e.getMessage(),myContext);
        }
    }

    @Override
    public void onFileUploadFailed() {
        if(uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
            uploadProgressDialog = null;
        }
    }

    @Override
    public void onFileUploadDone(JSONObject jsnobject) {

    }

    /**
     * Makes a blocking call to the Google Places autocomplete endpoint. The filter's
     * performFiltering, which the framework runs off the main thread, calls it. If the request
     * fails, the response text is empty, parsing it throws, the error is logged, and locationList
     * stays empty after the clear at the start.
     */
    public void autocomplete(String input) {
        locationList.clear();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        String googlePlacesAutocompleteApiKey = "YOUR_GOOGLE_PLACES_API_KEY";
        try {
            // The input is URL-encoded so spaces and symbols survive in the query string.
            String csInput = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?key="
                    + googlePlacesAutocompleteApiKey + csInput);
            // The key is masked with "****" before the URL is printed.
            System.out.println("URL: " + url.toString().replace(googlePlacesAutocompleteApiKey, "****"));
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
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
            Log.e(AppConstants.TAG, "Location JSON Result" + jsonResults.toString());
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place data from the JSON response
            for (int i = 0; i < predsJsonArray.length(); i++) {
                String locationDesc = predsJsonArray.getJSONObject(i).getString("description");
                String csPlaceID = predsJsonArray.getJSONObject(i).getString("place_id");
                LocationInfo locationInfo = new LocationInfo(locationDesc, csPlaceID);
                locationList.add(locationInfo);
            }
        } catch (JSONException e) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }
    }

    /**
     * The coordinates are kept as strings, as the server and Places replies give them. csPlaceID
     * starts as "0", which is non-empty, so addListing and the focus listener keep the location
     * text until it is first edited.
     */
    String csPlaceID = "0", csLatitude = "", csLongitude = "";
    String csProfileTitleLocal = "";
    /**
     * Fetches place details on a new thread. The coordinates are written only if csPlaceID still
     * equals the requested id when the reply arrives, so a reply for a place the user has since
     * replaced or typed over is dropped.
     */
    public void placeDetail(String csPlaceId) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                String googlePlacesDetailApiKey = "YOUR_GOOGLE_PLACES_API_KEY";

                try {
                    String csPlaceParam = "&placeid=" + URLEncoder.encode(csPlaceId, "utf8");
                    URL url = new URL("https://maps.googleapis.com/maps/api/place/details/json?key="
                            + googlePlacesDetailApiKey + csPlaceParam);
                    System.out.println("URL: " + url.toString().replace(googlePlacesDetailApiKey, "****"));
                    conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());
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
                    JSONObject jsonResult = jsonObj.getJSONObject("result");
                    JSONObject jsonGeometry = jsonResult.getJSONObject("geometry");
                    JSONObject jsonLocation = jsonGeometry.getJSONObject("location");
                    if(csPlaceID.equalsIgnoreCase(csPlaceId)) {
                        csLatitude = jsonLocation.getString("lat");
                        csLongitude = jsonLocation.getString("lng");
                    }
                } catch (JSONException e) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }
        };
        thread.start();
    }

    /**
     * isAddressUpdated is a one-shot flag: code that sets the location text itself raises it, and
     * the text watcher consumes it on the next change.
     */
    boolean isAddressUpdated = false;
    xRefTable xRefTableObject = null;
    boolean isPhoto = false;

    /**
     * Posts a request for the user's business profiles to /mcp. profileListHandler parses the
     * reply and then opens the picker dialog.
     */
    public void getBusinessList() {
        progressDialog = ProgressDialog.show(this, "",
                getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject jsonData = new JSONObject();
                    jsonData.put("data", "BusinessProfile");
                    jsonData.put("lang", CommonMethods.getLangCode());
                    // The reply is read line by line and joined with the line separator. A 200
                    // status sends the parsed JSON as message 1, any other status sends -1, and
                    // any exception sends 0 with a generic error text.
                    AppResponse appResponse = httpRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL()+"/mcp",
                            jsonData.toString(), true);
                    /* 200 represents HTTP OK */
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader input = new BufferedReader(
                                new InputStreamReader(appResponse.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = input.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            input.close();
                        }
                        String result = sb.toString();
                        JSONObject jsonResponse = new JSONObject(result);
                        Log.e(AppConstants.TAG, result);
                        profileListHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    } else {
                        profileListHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = getResources().getString(R.string.id_network_response_failure);
                    profileListHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Shows the business picker over profileInfoList. On tablets the window gets a fixed size in
     * dp. Choosing a business sets its name, and fills its address and coordinates only while the
     * location field is blank; isAddressUpdated makes the watcher keep those coordinates.
     */
    public void showProfileListView() {
        View view = inflater.inflate(R.layout.add_business_popup, null);
        TextView popup_title = (TextView) view.findViewById(R.id.popup_title);
        ListView businessList = (ListView) view.findViewById(R.id.business_list);
        TextView text_skip = (TextView) view.findViewById(R.id.text_skip);
        popup_title.setText(getResources().getString(R.string.id_select_your_business));
        profileAdapter = new ProfileAdapter(myContext, profileInfoList);
        businessList.setAdapter(profileAdapter);
        profileAdapter.setNotifyOnChange(true);
        profileDialog = new Dialog(myContext);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(view);
        profileDialog.show();
        Window window = profileDialog.getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if(getResources().getBoolean(R.bool.isTablet)){
            window.setLayout(CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext),
                    CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));
        }

        text_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                profileDialog.dismiss();
            }
        });

        businessList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View row, int position, long l) {
                profileDialog.dismiss();
                selectedProfileInfo = profileInfoList.get(position);
                text_business_name.setText(selectedProfileInfo.csName);
                if(edit_autocomplete_location.getText().toString().trim().length() <= 0){
                    isAddressUpdated = true;
                    csLatitude = selectedProfileInfo.csLatitude;
                    csLongitude = selectedProfileInfo.csLongitude;
                    edit_autocomplete_location.setText(selectedProfileInfo.csAddress);
                }
            }
        });
    }

    /**
     * Reuses the loading dialog from onCreate when it is still showing, so onGetMyData's hand-off
     * does not stack a second dialog. It posts the task id to /tsk, and getListingHandler fills
     * the form from the reply.
     */
    public void getListingData() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject jsonParam = new JSONObject();
                    JSONObject jsonInfo = new JSONObject();
                    jsonInfo.put("id", csTaskID);
                    jsonParam.put("data", jsonInfo);
                    jsonParam.put("lang", CommonMethods.getLangCode());
                    AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/tsk", jsonParam.toString(), true);
                    /* 200 represents HTTP OK */
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader input = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = input.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            input.close();
                        }
                        String result = sb.toString();
                        JSONObject jsonResponse = new JSONObject(result);
                        Log.e(AppConstants.TAG, result);
                        getListingHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    } else {
                        getListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = getResources().getString(R.string.id_network_response_failure);
                    getListingHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Needs registration keys and a network. A location typed without picking a suggestion has an
     * empty csPlaceID, so its text is cleared here and the location check in
     * getListingInfoFromUIAndUpload then rejects the form.
     */
    public void addListing() {
        if (AppConstants.appContact.csPublicKey.length() > 0 &&
                AppConstants.appContact.csPrivateKey.length() > 0) {
            if (!CommonMethods.isNetworkAvailable(myContext)) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                return;
            }
            if(csPlaceID.length() <= 0) {
                edit_autocomplete_location.setText("");
            }
            CommonMethods.addActionPerformedEventOnFlurry("ADD_A_TASK", "Changes_Saved");
            getListingInfoFromUIAndUpload();
        } else {
            CommonMethods.showRegisterDialog(myContext);
        }
    }

    /**
     * Reads and trims every field, then validates in a fixed order and stops at the first failing
     * rule with a message. The rules are: name and description, category, budget, budget type, end
     * date not before start, start not before now, location, optional email format, and the group
     * or contact required by the visibility choice.
     */
    public void getListingInfoFromUIAndUpload() {
        if (AppConstants.appContact.csPublicKey.length() <= 0 ||
                AppConstants.appContact.csPrivateKey.length() <= 0) {
            CommonMethods.showRegisterDialog(myContext);
            return;
        }
        csTaskName = edit_name.getText().toString().trim();
        String csTaskDescription = edit_description.getText().toString().trim();
        String csContactNumber = edit_phone.getText().toString().trim();
        String csContactEmail = edit_email.getText().toString().trim();
        String csAddress = edit_street_address.getText().toString().trim();
        String csLocation = edit_autocomplete_location.getText().toString().trim();
        String csTaskBudget = edit_budget.getText().toString().trim();
        long nCurrentTime = System.currentTimeMillis() / 1000L;
        double nTaskBudget = 0;
        // A decimal comma, e.g. "1,5", is read as a decimal point. Empty or unparsable text leaves
        // the budget at 0, which the budget check below rejects.
        if((csTaskBudget != null) && (csTaskBudget.length() > 0)) {
            try {
                nTaskBudget = Double.valueOf(csTaskBudget.replace(',', '.'));
            } catch (NumberFormatException e) {
                nTaskBudget = 0;
            }
        }
        // The required fields are recolored before validation, so an empty one shows its required
        // style next to the message.
        updateRequiredFiled();
        if (csTaskName.length() <= 0 && csTaskDescription.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), myContext);
            return;
        }
        if (csTaskName.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
            return;
        }
        if (csTaskDescription.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
            return;
        }
        if(selectedTaskCategory == null) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_category_error_msg), myContext);
            return;
        }
        if(nTaskBudget <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_budget_amount), myContext);
            return;
        }
        if(selectedTaskRateType == null) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_budget_type_error_msg), myContext);
            return;
        }

        // The dates are in seconds and multiplied by 1000 as longs for Date; nCurrentTime is also
        // in seconds, taken from System.currentTimeMillis() / 1000.
        if(!CommonMethods.isDateLessOrEqual((new Date(nStartDateTime * 1000)), (new Date(nEndDateTime * 1000)), true)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_task_end_date_should_be_greater), myContext);
            return;
        }
        if(!CommonMethods.isDateGreaterOrEqual((new Date(nStartDateTime * 1000)), (new Date(nCurrentTime * 1000)), true)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_task_start_date_greater_than_current), myContext);
            return;
        }
        if(csLocation.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_valid_address), myContext);
            return;
        }
        if(csContactEmail.length() > 0 && !CommonMethods.isValidEmail(csContactEmail)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
            return;
        }

        if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
            if(selectedGroupInfo == null) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_group_missing), myContext);
                return;
            }
        }
        if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
            if(selectedContact == null) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_contact_missing), myContext);
                return;
            }
        }

        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
            String csVisibilityItemID = selectedGroupInfo.csGroupID;
        } else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
            String csVisibilityItemID = selectedContact.csUserID;
        }
        CommonMethods.addActionPerformedEventOnFlurry("ADD_A_TASK", "Changes_Saved");
    }

    /**
     * Each of the three fields is first set to the required style and then set to the filled style
     * if its trimmed text is non-empty. The reset must come first, or a field the user has just
     * emptied would keep the filled style.
     */
    public void updateRequiredFiled() {
        CommonMethods.setViewBackground(edit_name, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_description, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_required_box, myContext);
        if (edit_name.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_name, R.drawable.edit_green_box, myContext);
        }
        if (edit_description.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_description, R.drawable.edit_green_box, myContext);
        }
        if (edit_autocomplete_location.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_green_box, myContext);
        }
    }

    /**
     * OK opens ConfirmPostActivity for CONFIRM_INTENT, whose result finishes this screen in
     * onActivityResult. That happens only while eBottomBar is eNone; otherwise the bottom bar
     * opens its own screen.
     */
    public void SaveListingMessage() {
        try {
            String csSuccessMSG = getResources().getString(R.string.id_task_creation_success_msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csSuccessMSG);
            builder.setPositiveButton(getResources().getString(R.string.id_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            Intent intent = new Intent(myContext, ConfirmPostActivity.class);
                            intent.putExtra("csPostID", csTaskID);
                            intent.putExtra("csPostName", csTaskName);
                            intent.putExtra("csPostType", AppConstants.TASK);
                            if(eBottomBar == BottomNavigationBar.BottomBarOptions.eNone) {
                                startActivityForResult(intent, AppConstants.CONFIRM_INTENT);
                            }else
                                bottomNavigationBar.openViewScreen(eBottomBar);
                            dialog.cancel();
                        }
                    });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * csActivate has already been toggled by the caller, so the request sends the new status and
     * the dialog text matches it. The reply goes to activateDeativateListingHandler.
     */
    public void activateListing() {
        if(csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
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

                    JSONObject jsonParam = new JSONObject();
                    JSONObject jsonInfo = new JSONObject();
                    jsonInfo.put("id",csTaskID);
                    jsonInfo.put("type", AppConstants.TASK);
                    jsonInfo.put("status",csActivate);
                    jsonParam.put("data",jsonInfo);
                    jsonParam.put("lang", CommonMethods.getLangCode());
                    AppResponse appResponse = httpRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/activate",
                            jsonParam.toString(), true);
                    /* 200 represents HTTP OK */
                    if (appResponse.getStatusCode() == 200) {
                        String result = appResponse.getContentData();
                        JSONObject jsonResponse = new JSONObject(result);
                        Log.e(AppConstants.TAG, result);
                        activateDeativateListingHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    } else {
                        activateDeativateListingHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = getResources().getString(R.string.id_network_response_failure);
                    activateDeativateListingHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Posts the task id and type to /refreshpost. Unlike the other requests, a non-200 status here
     * also sends message 0 with an error text, so the user sees a message.
     */
    public void refreshListing() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject jsonParam = new JSONObject();
                    JSONObject jsonInfo = new JSONObject();
                    jsonInfo.put("id", csTaskID);
                    jsonInfo.put("type", AppConstants.TASK);
                    jsonParam.put("data", jsonInfo);
                    jsonParam.put("lang", CommonMethods.getLangCode());
                    AppResponse appResponse = httpRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refreshpost",
                            jsonParam.toString(), true);
                    /* 200 represents HTTP OK */
                    if (appResponse.getStatusCode() == 200) {
                        String result = appResponse.getContentData();
                        JSONObject jsonResponse = new JSONObject(result);
                        Log.e(AppConstants.TAG, result);
                        refreshListingHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    } else {
                        refreshListingHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = getResources().getString(R.string.id_network_response_failure);
                    refreshListingHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * A reply with a top-level status only refreshes the icon on success. Any reply wrapped in a
     * result object reverts the local toggle made in onClick, whatever its status, and shows the
     * reason when the status is not success and a code is present. Message -1 only closes the
     * dialog.
     */
    Handler activateDeativateListingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {// no error occur
                try {
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    if (jsonobject.has("status")) {
                        String strMessage = jsonobject.getString("status");
                        if (strMessage.equalsIgnoreCase("success")) {
                            updateActivateIcon();
                        }
                    }else if(jsonobject.has("result")) {
                        //Restore again
                        csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) ?
                                AppConstants.LISTING_ACTIVATE : AppConstants.LISTING_DEACTIVATE;
                        updateActivateIcon();
                        jsonobject = jsonobject.getJSONObject("result");
                        String csStatus = jsonobject.getString("status");
                        if(!csStatus.equalsIgnoreCase("success")) {
                            if(jsonobject.has("code")) {
                                String csCode = jsonobject.getString("code");
                                String csReason = jsonobject.getString("reason");
                                CommonMethods.showMessageBox("",
                                        csReason,
                                        myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(),
                            myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }

    };

    /**
     * On success, nExpires is set from the "expires" string, which makes img_refresh inactive
     * until a later value is 0 or less. A failure with a code shows its reason.
     */
    Handler refreshListingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {// no error occur
                try {
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    if(jsonobject.has("result")) {
                        jsonobject = jsonobject.getJSONObject("result");
                        String csStatus = jsonobject.getString("status");
                        if(csStatus.equalsIgnoreCase("success")) {
                            String csExpires = jsonobject.getString("expires");
                            nExpires = Double.parseDouble(csExpires);
                            updateActivateIcon();
                        }else if(jsonobject.has("code")) {
                            String csCode = jsonobject.getString("code");
                            String csReason = jsonobject.getString("reason");
                            CommonMethods.showMessageBox("",
                                    csReason,
                                    myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }

    };

    /**
     * Asks for confirmation before deleting; only Yes calls deleteListingData, and both buttons
     * record an action event.
     */
    public void RemoveListingMessage() {
        try {
            String csDeleteMSG = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text),
                    getResources().getString(R.string.id_worker_profile_small));
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csDeleteMSG);
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Deleted");
                            deleteListingData();
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int arg1) {
                            CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Cancel");
                            dialog.cancel();
                        }
                    });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the task id under the key "TaskPost" to /deleteposts; deleteListingHandler acts on the
     * reply.
     */
    public void deleteListingData() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {

                    JSONObject jsonParam = new JSONObject();
                    JSONObject jsonInfo = new JSONObject();
                    jsonInfo.put("TaskPost", csTaskID);
                    jsonParam.put("data", jsonInfo);
                    jsonParam.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Delete Task Param = " + jsonParam.toString());
                    AppResponse appResponse = httpRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deleteposts",
                            jsonParam.toString(), true);
                    /* 200 represents HTTP OK */
                    if (appResponse.getStatusCode() == 200) {
                        String result = appResponse.getContentData();
                        JSONObject jsonResponse = new JSONObject(result);
                        Log.e(AppConstants.TAG, result);
                        deleteListingHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    } else {
                        deleteListingHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMessage = getResources().getString(R.string.id_network_response_failure);
                    deleteListingHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });
        thread.start();
    }

    Handler addUpdateListingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {// no error occur
                try {
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    if(jsonobject.has("result")) {
                        jsonobject = jsonobject.getJSONObject("result");
                        if(jsonobject.has("status")) {
                            String csStatus = jsonobject.getString("status");
                            if(csStatus.equalsIgnoreCase("success")) {
                                csTaskID = jsonobject.getString("id");
                                SaveListingMessage();
                            }
                        }else if(jsonobject.has("reason")) {
                            CommonMethods.showMessageBox(
                                    "",
                                    jsonobject.getString("reason"),
                                    myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(),
                            myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }

    };

    /**
     * After a successful delete, a screen opened from the post view starts MyHomeActivity with
     * NEW_TASK and CLEAR_TASK, replacing the whole back stack. Any other caller just finishes. A
     * failure with a code shows its reason.
     */
    Handler deleteListingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {// no error occur
                try {
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    if(jsonobject.has("result")) {
                        jsonobject = jsonobject.getJSONObject("result");
                        String csStatus = jsonobject.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {
                            if(isFromView) {
                                Intent intent = new Intent(myContext, MyHomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myContext.startActivity(intent);
                            }else
                                finish();
                        } else {
                            if(jsonobject.has("code")) {
                                String csCode = jsonobject.getString("code");
                                String csReason = jsonobject.getString("reason");
                                CommonMethods.showMessageBox("",
                                        csReason,
                                        myContext);
                            }
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }

    };

    /**
     * The list is cleared before parsing, and the picker is shown at the end in every case. After
     * an error the popup is empty, or holds the profiles parsed before a JSONException stopped the
     * loop.
     */
    Handler profileListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            profileInfoList.clear();
            if (msg.what == 1) {// no error occur
                try {
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    if(jsonobject.has("data")) {
                        JSONArray arrData = jsonobject.getJSONArray("data");
                        if(arrData.length() > 0) {
                            for(int i = 0; i < arrData.length(); i++) {
                                JSONObject jsonObj = arrData.getJSONObject(i);
                                String csId = jsonObj.getString("id");
                                String csType = jsonObj.getString("type");
                                String csName = jsonObj.getString("name");
                                String csImage = jsonObj.getString("image");
                                String csPhoneNumber = jsonObj.getString("phonenumber");
                                String csAddress = jsonObj.getString("address");
                                // These local csLatitude and csLongitude shadow the activity
                                // fields, so parsing profiles never changes the form's
                                // coordinates.
                                String csLatitude = jsonObj.getString("latitude");
                                String csLongitude = jsonObj.getString("longitude");
                                String csEmail = jsonObj.getString("profile_email");
                                String csWebsite = jsonObj.getString("profile_website");
                                String csStatus = jsonObj.getString("status");

                                int nExpires = jsonObj.getInt("expires");
                                ProfilePopupInfo profileInfo = new ProfilePopupInfo(csId, csType, csName, csImage,
                                        csAddress, csPhoneNumber, csEmail, csWebsite, csStatus, csLatitude, csLongitude, nExpires);
                                profileInfoList.add(profileInfo);
                            }
                        }
                    }else if(jsonobject.has("result")) {
                        jsonobject = jsonobject.getJSONObject("result");
                        String csStatus = jsonobject.getString("status");
                        if (!csStatus.equalsIgnoreCase("success")) {
                            if(jsonobject.has("code")) {
                                String csCode = jsonobject.getString("code");
                                String csReason = jsonobject.getString("reason");
                                CommonMethods.showMessageBox("",
                                        csReason,
                                        myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
            showProfileListView();

        }

    };

    /**
     * Fills the form from the first element of the data array. isAddressUpdated is set before the
     * location text so the watcher keeps the loaded coordinates. isNewlyLoaded is set before
     * visibility is restored so the spinner event keeps the saved group or contact.
     */
    Handler getListingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {// no error occur
                try {
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    if(jsonobject.has("data")) {
                        JSONArray dataArray = jsonobject.getJSONArray("data");
                        jsonobject = dataArray.getJSONObject(0);
                        String csTitle = jsonobject.getString("PostTitle");
                        String csShortDesc = jsonobject.getString("PostDesc");
                        String csPhone = jsonobject.getString("PostPhoneNo");
                        String csEmail = jsonobject.getString("PostEmail");
                        String csExpires = jsonobject.getString("expires");
                        String csBusinessID = jsonobject.getString("BusinessProfileId");
                        String csBusinessName = jsonobject.getString("BusinessProfileName");
                        String csTaskCategoryID = jsonobject.getString("TaskCategoryId");
                        String csTaskBudget = jsonobject.getString("TaskBudgetAmt");
                        String csBudgetRateID = jsonobject.getString("TaskBudgetRateTypeId");
                        String csPostStatusInd = jsonobject.getString("PostStatusInd");
                        String csAddress = jsonobject.getString("PostStreetAddress");
                        String csProfileAddress = jsonobject.getString("PostAddress");
                        csLatitude = jsonobject.getString("PostLatitude");
                        csLongitude = jsonobject.getString("PostLongitude");
                        String csVisibilityTypeID = jsonobject.getString("PostVisibilityTypeId");
                        String csVisibilityItemID = jsonobject.getString("PostVisibilityItemId");
                        String csVisibilityGroupName = jsonobject.getString("visibletogroupname");
                        String csVisibilityContactName = jsonobject.getString("visibletocontactname");
                        nStartDateTime = jsonobject.getLong("TaskStartDate");
                        nEndDateTime = jsonobject.getLong("TaskEndDate");

                        // A business id of "0", or an empty one, means the post has no linked
                        // business.
                        if(csBusinessID.length() > 0 && !csBusinessID.equalsIgnoreCase("0")) {
                            selectedProfileInfo = new ProfilePopupInfo(csBusinessID, AppConstants.BUSINESS, csBusinessName);
                            text_business_name.setText(selectedProfileInfo.csName);
                        }

                        JSONArray arrImages = new JSONArray();
                        if(jsonobject.has("images")) {
                            arrImages = jsonobject.getJSONArray("images");
                        }

                        // At most MAX_IMAGES images are read, each into the slot of the same
                        // index. An image with no full path is skipped and its slot stays empty. A
                        // missing "order" falls back to the position, so the second image gets 2.
                        // sortImageInfoList then orders the slots.
                        for(int i = 0; ((i < arrImages.length()) && (i < MAX_IMAGES)); i++) {
                            JSONObject jsonObj = arrImages.getJSONObject(i);
                            String csImageTitle = jsonObj.getString("title");
                            String csImageThumb = jsonObj.getString("image_thumb");
                            String csImageMedium = jsonObj.getString("image_medium");
                            String csImageFull = jsonObj.getString("image_full");
                            String csImageCover = jsonObj.getString("coverimage");
                            if(csImageFull == null || csImageFull.length() <= 0)
                                continue;
                            int nMediaOrder = 0;
                            if(jsonObj.has("order")) {
                                nMediaOrder = jsonObj.getInt("order");
                            }else {
                                nMediaOrder = i + 1;
                            }

                            if(csImageTitle != null && !csImageTitle.equalsIgnoreCase("null")) {

                            }
                            MediaInfo mediaInfo = new MediaInfo(nMediaOrder, csImageCover, csImageThumb, csImageMedium, csImageFull);
                            mediaInfoList.remove(i);
                            mediaInfoList.add(i, mediaInfo);
                        }
                        CommonMethods.sortImageInfoList(mediaInfoList);
                        imageInfoAdapter.notifyDataSetChanged();
                        // nExpires comes from the post, so img_refresh works only if the post has
                        // already expired.
                        nExpires = Double.parseDouble(csExpires);
                        isAddressUpdated = true;
                        text_title.setText(csTitle);
                        edit_name.setText(csTitle);
                        edit_description.setText(csShortDesc);
                        edit_budget.setText(csTaskBudget);
                        edit_phone.setText(csPhone);
                        edit_email.setText(csEmail);
                        edit_street_address.setText(csAddress);
                        edit_autocomplete_location.setText(csProfileAddress);
                        text_start_date.setText(CommonMethods.getDateTimeInString(nStartDateTime, true));
                        text_finish_date.setText(CommonMethods.getDateTimeInString(nEndDateTime, true));

                        isNewlyLoaded = true;
                        //Set Visibility type and item
                        loadVisibilityOption(csVisibilityTypeID);
                        loadCategoryOption(csTaskCategoryID);
                        loadTaskBudgetTypeOption(csBudgetRateID);

                        if(selectedProfileVisibility != null &&
                                !selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) &&
                                !selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {
                            if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {
                                text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                            }else {
                                if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(
                                        AppConstants.VISIBILITY_GROUP_ID)) {
                                    text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                                    // A group object holding only the saved id and name is enough
                                    // for spinnerForGroup to match it by id once the group list
                                    // arrives.
                                    selectedGroupInfo = new GroupInfo(csVisibilityItemID, csVisibilityGroupName, "",
                                            "", null, AppConstants.CONTACT_GROUP);
                                    spinner_visibility_group.setVisibility(View.VISIBLE);
                                    isGroupSelected = true;
                                    if(groupInfoList.size() <= 0) {
                                        myGroups.getContactGroupList();
                                    }else {
                                        spinnerForGroup();
                                    }
                                }else if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(
                                        AppConstants.VISIBILITY_CONTACT_ID)) {
                                    text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                                    ContactInfo contactInfo = new ContactInfo();
                                    contactInfo.csPhoneNumber = "";
                                    // The contact is rebuilt from the saved id and name, with
                                    // empty or default values elsewhere; spinnerForContact matches
                                    // it by csUserID alone.
                                    selectedContact = new AppContact();
                                    selectedContact.csUserID = csVisibilityItemID;
                                    selectedContact.csEJabberedId = null;
                                    selectedContact.csUserName = csVisibilityContactName;
                                    selectedContact.csEmail = "";
                                    selectedContact.csLastName = "";
                                    selectedContact.csNickName = "";
                                    selectedContact.contactInfo = contactInfo;
                                    selectedContact.mediaInfo = null;
                                    selectedContact.nModifiedDate = 0;
                                    selectedContact.isContactAdded = true;
                                    selectedContact.isBlocked = false;
                                    selectedContact.inGroups = false;
                                    selectedContact.has_left = false;
                                    spinner_visibility_group.setVisibility(View.VISIBLE);
                                    isGroupSelected = false;
                                    if(contactList.size() <= 0) {
                                        myContacts.getContactsList();
                                    }else {
                                        spinnerForContact();
                                    }
                                }
                            }
                        }else {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                        }

                        // The saved status picks the activate icon state. A status that matches
                        // none of the three values leaves csActivate unchanged.
                        if(csPostStatusInd.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) {
                            csActivate = AppConstants.LISTING_ACTIVATE;
                        }else if(csPostStatusInd.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                            csActivate = AppConstants.LISTING_DEACTIVATE;
                        }else if(csPostStatusInd.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                            csActivate = AppConstants.LISTING_EXPIRE;
                        }
                        updateActivateIcon();
                    }else if(jsonobject.has("result")) {
                        jsonobject = jsonobject.getJSONObject("result");
                        String csStatus = jsonobject.getString("status");
                        if(!csStatus.equalsIgnoreCase("success") && jsonobject.has("code")) {
                            String csCode = jsonobject.getString("code");
                            String csReason = jsonobject.getString("reason");
                            CommonMethods.showMessageBox("",
                                    csReason,
                                    myContext);
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }

    };

    /**
     * Builds each row of the business picker directly from profileInfoList, the same list given to
     * the constructor, and inflates a new view every time instead of reusing mView. Its icon click
     * listeners only record action events.
     */
    public class ProfileAdapter extends ArrayAdapter<ProfilePopupInfo> {

        /** The my profile context. */
        Context myProfileContext;

        public ProfileAdapter(Context context, ArrayList<ProfilePopupInfo> assetList) {
            super(context, 0, assetList);
            myProfileContext=context;
        }

        @Override
        public View getView(final int position, View mView, ViewGroup parent) {
			final ProfilePopupInfo profileInfo = profileInfoList.get(position);
			mView = LayoutInflater.from(getContext()).inflate(
			    R.layout.popup_profiles_row, parent, false);

			ImageView img_refresh = (ImageView) mView.findViewById(R.id.img_refresh);
			ImageView img_activate = (ImageView) mView.findViewById(R.id.img_activate);

			TextView text_profile_name = (TextView) mView
			    .findViewById(R.id.text_profile_name);

			LinearLayout layout_expire = (LinearLayout) mView
			    .findViewById(R.id.layout_expire);

			text_profile_name.setText(profileInfo.csName);
			// The refresh icon is hidden only for a deactivated profile that has not expired; all
			// other profiles show it.
			if (profileInfo.nExpires <= 0) {
				img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(
				    R.drawable.home_refresh, myContext));
			} else {
				if (profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
					img_refresh.setVisibility(View.GONE);
				} else {
					img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(
					    R.drawable.home_refresh, myContext));
				}
			}

			// An active profile hides its activate icon.
			if (profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) {
				img_activate.setVisibility(View.GONE);
			}

			// Expired or deactivated profiles get the required-field color. Live profiles with
			// nExpires of 720 or less get the orange warning color, and others a transparent
			// background. nExpires is in the same minute units the code passes to
			// getHoursFromMinutes.
			if ((profileInfo.nExpires > 0)
			    && !profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
				if (profileInfo.nExpires <= 720) {
					layout_expire.setBackgroundColor(CommonMethods.getAppColor(
					    R.color.orange_tool_tip, myContext));
				} else {
					layout_expire.setBackgroundColor(CommonMethods.getAppColor(
					    android.R.color.transparent, myContext));
				}
			} else {
				layout_expire.setBackgroundColor(CommonMethods.getAppColor(
				    R.color.required_color, myContext));
			}

			String csExpirationText = "";
			if ((profileInfo.nExpires > 0)
			    && profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
				csExpirationText = getResources().getString(R.string.id_de_activated);
			} else if (profileInfo.nExpires <= 0) {
				csExpirationText = getResources().getString(R.string.id_expired);
			} else if (profileInfo.nExpires < 60) {
				if (profileInfo.nExpires == 1) {
					csExpirationText = getResources().getString(
					    R.string.id_expires_in_one_minute);
				} else {
					csExpirationText = String.format(
					    getResources().getString(R.string.id_expires_in_x_minutes),
					    String.valueOf(profileInfo.nExpires));
				}
			} else {
				int nHours = CommonMethods.getHoursFromMinutes(profileInfo.nExpires);
				if (nHours < 24) {
					if (nHours == 1) {
						csExpirationText = getResources().getString(
						    R.string.id_expires_in_one_hour);
					} else {
						csExpirationText = String.format(
						    getResources().getString(R.string.id_expires_in_x_hours),
						    String.valueOf(nHours));
					}
				} else {
					int nDays = CommonMethods.getDaysFromMinutes(profileInfo.nExpires);
					if (nDays == 1) {
						csExpirationText = getResources().getString(R.string.id_expires_in_one_day);
					} else {
						csExpirationText = String.format(
						    getResources().getString(R.string.id_expires_in_x_days),
						    String.valueOf(nDays));
					}
				}
			}
			img_activate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
						CommonMethods.addActionPerformedEventSectionOnFlurry(
						    "BUSINESS_PROFILE_SETTINGS", "Business", "Deactivated");
					} else {
						CommonMethods.addActionPerformedEventSectionOnFlurry(
						    "BUSINESS_PROFILE_SETTINGS", "Business", "Activated");
					}
				}
			});

			img_refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_TASK", "Profile", "Refreshed");
				}
			});

			return mView;
        }
    }

    /************** Auto complete location ***********/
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
            // An index past the end returns null instead of throwing.
            if(index < resultList.size()) {
                return resultList.get(index);
            }else {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated every time; a position with no entry gets a row with no text.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
            TextView txtLocationName = (TextView) row.findViewById(R.id.location_description);
            LocationInfo locationInfo = null;
            if(resultList.size() > position) {
                locationInfo = resultList.get(position);
            }
            if (locationInfo != null) {
                txtLocationName.setText(locationInfo.csDescription);
            }
            return row;
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    // The filter's performFiltering runs on a worker thread, which is why the
                    // blocking autocomplete call can be made here. A null constraint returns empty
                    // results.
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        autocomplete(constraint.toString());
                        // A copy of locationList is handed over, because autocomplete clears and
                        // refills that list on each query; resultList is replaced in
                        // publishResults on the UI thread.
                        ArrayList<LocationInfo> newList = new ArrayList<LocationInfo>(locationList);
                        // Assign the data to the FilterResults
                        filterResults.values = newList;
                        filterResults.count = newList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // An empty result invalidates the data set so the dropdown closes, while any
                    // match redraws it.
                    if (results != null && results.values != null) {
                        resultList = (ArrayList<LocationInfo>) results.values;
                    }
                    if (results != null && results.count > 0) {
                        notifyDataSetChanged();
                    }
                    else {
                        notifyDataSetInvalidated();
                    }
                }};
            return filter;
        }
    }

    /**
     * isNewlyLoaded lets the visibility listener keep a restored group or contact for one event.
     * isGroupSelected says whether the shared second spinner lists groups or contacts.
     */
    boolean isNewlyLoaded = false;
    boolean isGroupSelected = false;

    /**
     * Shows one cell per slot of mediaInfoList. Only filled slots, those with a medium path, are
     * set up for drag and drop.
     */
    private class GridImageAdapter extends DNDAdapter{
        public GridImageAdapter(Context context) {
            super(context,R.layout.image_cell);
        }

        @Override
        public int getCount() {
            return mediaInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            // No item object is returned; every cell reads mediaInfoList by position instead.
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            convertView = View.inflate(getContext(), R.layout.image_cell, null);
            ViewHolder holder = new ViewHolder(position);
            holder.image = convertView.findViewById(R.id.image);
            holder.layout_image = convertView.findViewById(R.id.layout_image);

            convertView.setTag(holder);
            // Here a filled slot's nMediaIndex is set to its zero-based position, while
            // addImageInfo stores one-based indexes.
            if(mediaInfoList.get(position).csMediumPath.length() > 0) {
                setUpDragNDrop(position,convertView);
                holder.layout_image.setVisibility(View.GONE);

                holder.image.setVisibility(View.VISIBLE);
                mediaInfoList.get(position).nMediaIndex=position;
                Logger.errorLog("Position = "+position);
                Logger.errorLog("Image URL = "+mediaInfoList.get(position).csMediumPath);
                CommonMethods.ShowImage(myContext, holder.image, mediaInfoList.get(position).csMediumPath);
            }else {
                holder.layout_image.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }
            // Tapping an empty slot adds an image unless an upload is still running. Tapping a
            // filled slot opens the full-screen viewer at that position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mediaInfoList.get(position).csMediumPath.length() <= 0) {

                        if(uploadProgressDialog != null && uploadProgressDialog.isShowing() &&
                                uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()) {
                            CommonMethods.showMessageBox("",
                                    getResources().getString(R.string.id_image_uploading_in_process), myContext);
                            return;
                        }
                        AddImage();
                    }else {
                        showFullScreenImage(position);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * The holder passes its grid position to DNDViewHolder; getView sets it as each cell's tag
     * after storing the image and add-layout views.
     */
    class ViewHolder extends DNDViewHolder {
        ImageView image;
        RelativeLayout layout_image;
        Object data;
        public ViewHolder( int index ) {
            super( index );
        }
    }

}
