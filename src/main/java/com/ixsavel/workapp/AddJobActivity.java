/*
 * Lets the user create a new job post or edit an existing one, as a vacancy or a tender, and then
 * save, delete, refresh, activate or deactivate it on the server. onCreate reads the intent
 * extras, and init binds the views and helpers and asks MyInfo for the account data; onGetMyData
 * then either loads the post through getJobPostData or prefills the form from the account, and a
 * new post also asks for the device location. The location text, coordinates and place id are kept
 * in step by the autocomplete adapter, by placeDetail and by a text watcher guarded by the
 * one-shot isAddressUpdated flag. Images fill a fixed grid of MAX_IMAGES slots in mediaInfoList
 * and upload one at a time from the UploadImageList queue through UploadFile callbacks. Each
 * server call runs on its own thread and posts its reply to a Handler field on the main thread,
 * which dismisses the shared progressDialog before it acts on the reply.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces of UploadFile, MyGeoLocation, DateTimePicker, MyInfo,
 * MyGroups and MyContacts. init makes this activity the listener of each helper, so their results
 * come back through the on... methods below.
 */
public class AddJobActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, MyGeoLocation.MyGeoLocationListener, DateTimePicker.DateTimePickerListener, MyInfo.MyInfoListener, MyGroups.MyGroupsListener, MyContacts.MyContactsListener {

    ImageView btn_tick, btn_back, img_refresh, img_activate, img_delete, img_profile, img_description, img_vacancy, img_tender;
    /**
     * Set to this in init and then used as the Context, listener and dialog owner everywhere, so
     * init must run before anything that reads it.
     */
    AddJobActivity myContext;
    public DNDGridView draggableGridView;
    GridImageAdapter imageInfoAdapter;
    TextView text_title, label_closing_date, text_date, text_activate, text_add, text_visibility_detail, text_retry_upload, edit_business_name;
    LinearLayout btn_save_job, layout_add_vacancy, layout_add_tender, settings_layout, layout_date, btn_upload_job, layout_select_business;
    LayoutInflater inflater;
    View navigation;

    /**
     * An empty csJobID marks a new post and makes the save request use "add" mode. csActivate is
     * the status sent with the post and is flipped by the activate button. csProfileTitleLocal
     * holds the keyboard input language taken while the name is typed, or the ProfileLanguage
     * loaded from the server, and is sent back as ProfileLanguage.
     */
    String csJobID = "", csJobName = "", csActivate = AppConstants.LISTING_DEACTIVATE, csProfileTitleLocal = "";
    /**
     * isVacancy switches the labels and analytics names between vacancy and tender.
     * isGroupSelected tells the secondary visibility spinner whether its rows come from
     * groupInfoList (true) or from contactList (false).
     */
    boolean isVacancy = true, isImageFileUploading = false, isGroupSelected = false;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult, so each must
     * differ from the others.
     */
    int PHOTO_INTENT = 1;
    int GALLERY_INTENT = 2;
    int FILE_LIST_INTENT = 3;
    int MULTI_SELECT_GALLERY_INTENT = 4;
    int CONFIRM_INTENT = 5;
    int FULLSCREEN_INTENT = 6;
    int CROP_INTENT = 7;
    /**
     * The number of slots in mediaInfoList and the cap on images read from a loaded post. Together
     * with getEmptyIndex it also limits how many more images the gallery may pick.
     */
    int MAX_IMAGES = 6;
    /**
     * The remaining lifetime the server reports as "expires". The refresh button sends a request
     * only while this is zero or below.
     */
    double nPostExpires = 0;

    /**
     * Seconds since the epoch, matching System.currentTimeMillis() / 1000, and sent as text in
     * closing_date. initClosingDateTime keeps the value read from a loaded post.
     */
    long closingDateTime = 0, initClosingDateTime = 0;

    /**
     * Set by onFileUploadDone after a document upload. When it is not null, it is added to the
     * saved post as an entry of type "file".
     */
    DocumentInfo documentInfo = null;

    UploadFile uploadFile = null;
    DateTimePicker dateTimePicker = null;

    /**
     * Holds MAX_IMAGES entries once initGridView has run, and every later change replaces or pads
     * slots rather than changing that count. A MediaInfo with empty paths is a free slot.
     * addImageInfo writes into the first free slot found by getEmptyIndex, so filled slots are
     * expected to come first.
     */
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();

    ProgressDialog progressDialog, uploadProgressDialog;

    /**
     * isAddressUpdated is raised just before the code itself sets the location text. The location
     * watcher then skips that one change, keeps the coordinates that were just set and lowers the
     * flag again. isNewlyLoaded does the same for one visibility spinner callback after a post
     * loads, so the loaded group or contact survives it.
     */
    boolean isPhoto = false, isFromView = false, isAddressUpdated = false, isNewlyLoaded = false;

    /**
     * The place id of the accepted location. It starts at "0" so that preset text counts as
     * accepted, and any typed change clears it. While it is empty, the location text is erased on
     * focus loss and before saving.
     */
    String csPlaceID = "0";

    /**
     * csLatitude and csLongitude are the coordinates sent with the post. The csAcc fields hold the
     * account's saved address from onGetMyData and serve as a fallback when the device location is
     * missing.
     */
    String csLatitude = "", csLongitude = "", csAccLatitude = "", csAccLongitude = "", csAccStreetAddress = "", csAccAddress = "";

    /**
     * The path of the file the camera app writes to. TakePhoto sets it, and it is read back when
     * PHOTO_INTENT returns.
     */
    String csTempCameraImagePath = "";

    Spinner spinner_visibility, spinner_visibility_group;

    ArrayList<ProfilePopupInfo> profileInfoList = new ArrayList<>();
    ArrayList<LocationInfo> locationList = new ArrayList<>();

    /**
     * The queue of images waiting to upload, in upload order. Only the head is in flight;
     * onImageUploadDone removes it and starts the next one.
     */
    ArrayList<MediaInfo> UploadImageList = new ArrayList<>();

    /**
     * After spinnerForVisibility, index 0 is the "-1" placeholder, and each index matches the same
     * position in spinner_visibility.
     */
    ArrayList<OptionType> profileVisibilityList = new ArrayList<>();
    /**
     * Row 0 of the secondary spinner is a prompt, so spinner row n stands for index n - 1 in
     * whichever of these lists is shown.
     */
    ArrayList<GroupInfo> groupInfoList = new ArrayList<>();
    ArrayList<AppContact> contactList = new ArrayList<>();

    ProfileAdapter profileAdapter = null;

    ArrayAdapter<String> visibilityAdapter = null, groupOrContactAdapter = null;

    AutoCompleteTextView edit_autocomplete_location;
    LocationInfo selectedLocationInfo = null;

    /**
     * selectedProfileInfo is the business attached to the post and is sent as businessprofileid.
     * selectedRefreshProfile is the popup row whose refresh or activate button was tapped last;
     * the profile requests and their follow-up updates find that row by id and type.
     */
    ProfilePopupInfo selectedProfileInfo = null, selectedRefreshProfile = null;

    /**
     * Set by spinnerForVisibility during init, before any spinner callback dereferences it, and
     * kept equal to the chosen option after that.
     */
    OptionType selectedProfileVisibility = null;
    GroupInfo selectedGroupInfo = null;
    AppContact selectedContact = null;

    private Dialog profileDialog;
    xRefTable xRefTableObject = null;

    BottomNavigationBar bottomNavigationBar = null;
    /**
     * While this is eNone, a successful save opens ConfirmPostActivity; any other value sends the
     * user to that bottom-bar screen instead.
     */
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;

    MyInfo myInfo;
    MyGroups myGroups;
    MyContacts myContacts;

    EditText edit_job_name, edit_job_description, edit_street_address, edit_phone_number, edit_email, edit_website;

    /**
     * The theme must be set before super.onCreate to take effect. init must run before
     * navigationBarInit and initGridView, which use myContext and the views that init binds. The
     * launching intent has to carry extras, because the bundle is read without a null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_job);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        Bundle bundle = getIntent().getExtras();
        csJobID = bundle.getString("csJobID");
        csJobName = bundle.getString("csJobName");
        isFromView = bundle.getBoolean("isFromView", false);
        init();
        navigationBarInit();
        initGridView();
        // Only a new post asks for the device location; the answer arrives in onGetGeoLocation or
        // onGetGeoLocationFailed.
        if(csJobID==null || csJobID.length() <= 0)
        {
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(this);
            myGeoLocation.getGeoLocation();
        }
        // Blocks the screen until the first data arrives. onGetMyData dismisses it for a new post,
        // getJobPostHandler for an existing one, and onFail when the helper asks it to.
        progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * When this screen is the last one in its task, the user must confirm before leaving;
     * otherwise back works as usual.
     */
    @Override
    public void onBackPressed() {

        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes the activity and No only closes the dialog. An exception while building the
     * dialog is printed, and the screen stays open.
     */
    public void exitMessage() {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view and makes this activity the click listener and the listener of each helper.
     * It sets the default closing date and installs the field watchers and spinners, then ends by
     * requesting the account data that drives the rest of loading.
     */
    public void init() {

        myContext = this;
        inflater = (LayoutInflater) myContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_tick = (ImageView) findViewById(R.id.btn_tick);
        img_refresh = (ImageView) findViewById(R.id.img_refresh);
        img_activate = (ImageView) findViewById(R.id.img_activate);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        img_profile = (ImageView) findViewById(R.id.img_profile);
        img_description = (ImageView) findViewById(R.id.img_description);
        img_vacancy = (ImageView) findViewById(R.id.img_vacancy);
        img_tender = (ImageView) findViewById(R.id.img_tender);

        edit_job_name = (EditText) findViewById(R.id.edit_job_name);
        edit_job_description = (EditText) findViewById(R.id.edit_job_description);
        edit_street_address = (EditText) findViewById(R.id.edit_street_address);
        edit_phone_number = (EditText) findViewById(R.id.edit_phone_number);
        edit_email = (EditText) findViewById(R.id.edit_email);
        edit_website = (EditText) findViewById(R.id.edit_website);
        edit_business_name = (TextView) findViewById(R.id.edit_business_name);

        text_title = (TextView) findViewById(R.id.textTitle);
        text_activate = (TextView) findViewById(R.id.text_activate);
        label_closing_date = (TextView) findViewById(R.id.label_closing_date);
        text_date = (TextView) findViewById(R.id.text_date);
        text_add = (TextView) findViewById(R.id.text_add);
        text_visibility_detail = (TextView) findViewById(R.id.text_visibility_detail);
        text_retry_upload = (TextView) findViewById(R.id.text_retry_upload);

        edit_autocomplete_location = (AutoCompleteTextView) findViewById(R.id.edit_autocomplete_location);

        layout_select_business = (LinearLayout) findViewById(R.id.layout_select_business);
        settings_layout = (LinearLayout) findViewById(R.id.settings_layout);
        btn_save_job = (LinearLayout) findViewById(R.id.btn_save_job);
        layout_add_vacancy = (LinearLayout) findViewById(R.id.layout_add_vacancy);
        layout_add_tender = (LinearLayout) findViewById(R.id.layout_add_tender);
        layout_date = (LinearLayout) findViewById(R.id.layout_date);
        btn_upload_job = (LinearLayout) findViewById(R.id.btn_upload_job);
        text_retry_upload.setOnClickListener(myContext);
        draggableGridView = (DNDGridView) findViewById(R.id.draggableGridView);
        // Appends a colon to whatever label text the layout supplies.
        label_closing_date.setText(label_closing_date.getText().toString() + ":");

        // A job name in the extras means an existing post, so only then are the refresh, activate
        // and delete settings shown.
        if (csJobName != null && csJobName.length() > 0) {
            text_title.setText(csJobName);
            settings_layout.setVisibility(View.VISIBLE);
        } else {
            settings_layout.setVisibility(View.GONE);
        }

        layout_select_business.setOnClickListener(myContext);
        btn_tick.setOnClickListener(myContext);
        btn_back.setOnClickListener(myContext);
        img_refresh.setOnClickListener(myContext);
        img_activate.setOnClickListener(myContext);
        img_delete.setOnClickListener(myContext);
        btn_save_job.setOnClickListener(myContext);
        layout_add_vacancy.setOnClickListener(myContext);
        layout_add_tender.setOnClickListener(myContext);
        layout_date.setOnClickListener(myContext);
        btn_upload_job.setOnClickListener(myContext);
        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);
        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.setListener(myContext);
        myInfo = new MyInfo(myContext);
        myInfo.setListener(myContext);
        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);
        myContacts = new MyContacts(myContext);
        myContacts.setListener(this);
        // Defaults to now, in seconds. Because time moves on, saving this default fails the
        // past-date check: a date set at 1,000 and saved at 1,060 gives 1,000 < 1,060, so the user
        // has to pick a later date.
        closingDateTime = System.currentTimeMillis() / 1000;
        text_date.setText(CommonMethods.getLocalDateTimeInString(closingDateTime, false));

        // Each change records the current keyboard input language, so the language last used while
        // typing the name is the one sent.
        edit_job_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + csProfileTitleLocal);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  " + csProfileTitleLocal);
            }
        });
        // While a finger is down on the description, the parent is told not to intercept, so the
        // field scrolls its own text; ACTION_UP hands interception back. Returning false lets the
        // EditText still handle the event.
        edit_job_description.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (v.getId()) {
                    case R.id.edit_job_description:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                        break;
                }
                return false;
            }
        });
        // The adapter's filter asks for place predictions as the user types.
        edit_autocomplete_location.setAdapter(new GooglePlacesAutocompleteAdapter(
                this, R.layout.search_location_row));
        edit_autocomplete_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(position);
                // setText fires the location watcher, which clears csPlaceID and the coordinates,
                // so the place id has to be stored after this line, not before it.
                edit_autocomplete_location.setText(selectedLocationInfo.csDescription);
                edit_autocomplete_location.setSelection(edit_autocomplete_location.getText().toString().length());
                csPlaceID = selectedLocationInfo.csPlaceId;
                // The coordinates stay empty until placeDetail's background thread fills them from
                // the chosen place.
                csLatitude = "";
                csLongitude = "";
                placeDetail(selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
        // Any change not flagged by isAddressUpdated invalidates the place id and coordinates. A
        // flagged change consumes the flag and keeps them.
        edit_autocomplete_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isAddressUpdated) {
                    isAddressUpdated = false;
                    return;
                }
                csLatitude = "";
                csPlaceID = "";
                csLongitude = "";
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edit_autocomplete_location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text left without an accepted place id is erased when the field loses focus,
                // which forces a choice from the suggestions. The initial "0" has length 1, so
                // preset text survives this check.
                if (!hasFocus) {
                    if (csPlaceID.length() <= 0)
                        edit_autocomplete_location.setText("");
                }
            }
        });
        // The listener ignores what it receives; the visibility options are read through the
        // static getProfileVisibilityList instead.
        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonObject) {

            }
        });

        spinner_visibility = (Spinner) findViewById(R.id.spinner_visibility);
        // spinnerForVisibility clears the single row added here.
        visibilityAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        visibilityAdapter.add(getResources().getString(R.string.id_visible_within_country));
        spinner_visibility.setSelection(0);
        // Filled before spinnerForVisibility runs, which inserts the placeholder at index 0 of
        // this same list.
        profileVisibilityList = xRefTable.getProfileVisibilityList(myContext);
        spinnerForVisibility();
        // Reacts to a visibility choice. Country or worldwide hides the secondary spinner and
        // clears the group and contact. Group or contact shows the spinner and fills it, fetching
        // the list first when none is held. The choice needs a registered account; otherwise the
        // register dialog opens.
        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                ((TextView) spinner_visibility.getSelectedView().findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                // A change the user makes drops any group or contact chosen before. The first
                // callback after a post loads keeps them, because isNewlyLoaded was raised.
                if (!isNewlyLoaded) {
                    selectedGroupInfo = null;
                    selectedContact = null;
                }
                isNewlyLoaded = false;
                String csOptionID = profileVisibilityList.get(position).csOptionID;
                // Only a different option is acted on. getJobPostHandler sets
                // selectedProfileVisibility before calling setSelection, so that callback skips
                // this block and showVisibilityOption does the work instead.
                if (!selectedProfileVisibility.csOptionID.equalsIgnoreCase(profileVisibilityList.get(position).csOptionID)) {
                    selectedProfileVisibility = profileVisibilityList.get(position);
                    // Both account keys being non-empty is the test this screen uses for a
                    // registered account. selectedProfileVisibility has already changed by the
                    // time the register dialog is shown.
                    if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                        if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) || csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {
                            selectedGroupInfo = null;
                            selectedContact = null;
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                            spinner_visibility_group.setVisibility(View.GONE);
                        } else if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                            // A fetched list arrives in onGetMyGroups, which builds the spinner; a
                            // list already held is used at once.
                            if (groupInfoList.size() <= 0)
                                myGroups.getContactGroupList();
                            else
                                spinnerForGroup();
                            isGroupSelected = true;
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                        } else if (csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                            if (contactList.size() <= 0)
                                myContacts.getContactsList();
                            else
                                spinnerForContact();
                            isGroupSelected = false;
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                        } else
                            spinner_visibility_group.setVisibility(View.GONE);
                    } else {
                        CommonMethods.showRegisterDialog(myContext);
                        return;
                    }
                }
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
        // The reply lands in onGetMyData, which chooses between loading the saved post and
        // prefilling a new one.
        myInfo.getMyInfo();

        // Bound after the visibility listener above was registered. That listener reads this field
        // only when it is called, and by then the field is set.
        spinner_visibility_group = (Spinner) findViewById(R.id.spinner_visibility_group);
        groupOrContactAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        spinner_visibility_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                ((TextView) spinner_visibility_group.getSelectedView().findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
                // Row 0 is the prompt and selects nothing. Row n picks index n - 1 from the group
                // list or the contact list, depending on isGroupSelected.
                if (position == 0)
                    return;
                if (isGroupSelected) {
                    selectedGroupInfo = groupInfoList.get(position - 1);
                } else {
                    selectedContact = contactList.get(position - 1);
                }
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
    }

    /**
     * Marks the add button as selected, and for an existing post tells the bar that a save is
     * required.
     */
    public void navigationBarInit() {

        navigation = (View) findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("ADD_A_JOB");

        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        if (csJobName != null && csJobName.length() > 0) {
            bottomNavigationBar.setRequiredSave(true);
        }
    }

    /**
     * Hides the keyboard before any action, then dispatches by view id.
     */
    @Override
    public void onClick(View view) {

        CommonMethods.hideSoftKeyboard(myContext);
        switch (view.getId()) {
            case R.id.layout_date:
                dateTimePicker.showDateTimePicker(closingDateTime, false);
                break;
            // Deleting needs a network and an existing post id. The confirmation dialog then calls
            // deleteJobPosData.
            case R.id.img_delete:
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }
                if (csJobID.length() > 0) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_JOB", "JOBS", "Deleted");
                    removeJobPostMessage();
                }
                break;
            // Both the footer button and the tick in the title bar save the form.
            case R.id.btn_save_job:
            case R.id.btn_tick:
                addJobPost();
                break;
            case R.id.layout_add_vacancy:
                isVacancy = true;
                updateTenderCheckbox();
                break;
            case R.id.layout_add_tender:
                isVacancy = false;
                updateTenderCheckbox();
                break;
            case R.id.layout_select_business:
                getBusinessList();
                break;
            // Logs the upload under the resume or tender label, then lets the user pick a storage
            // source.
            case R.id.btn_upload_job:
                if (isVacancy)
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_JOB", "Resume", "File_Upload");
                else
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_JOB", "Tender_Documents", "File_Upload");
                popupForUploadDocument();
                break;
            // Needs a registered account and a network, and sends the refresh only once
            // nPostExpires is zero or below.
            case R.id.img_refresh:
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    if (!CommonMethods.isNetworkAvailable(myContext)) {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                        return;
                    }
                    if (nPostExpires <= 0) {
                        CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_JOB", "JOBS", "Refreshed");
                        refreshJobPost();
                    }
                } else
                    CommonMethods.showRegisterDialog(myContext);
                break;
            case R.id.img_activate:
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    // csActivate is flipped before the request, so activatePost sends the new
                    // status and the icon shows it at once. activateDeativatePostHandler flips it
                    // back when the server reports a failure.
                    csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)
                            ? AppConstants.LISTING_DEACTIVATE : AppConstants.LISTING_ACTIVATE;
                    if (csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
                        CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_JOB", "JOBS", "Deactivated");
                    else
                        CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_JOB", "JOBS", "Activated");
                    activatePost();
                    updateActivateIcon();
                } else
                    CommonMethods.showRegisterDialog(myContext);
                break;
            // Needs a registered account and a network before offering the gallery or the camera.
            case R.id.btn_upload_pic:
                if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
                    if (!CommonMethods.isNetworkAvailable(myContext)) {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                        return;
                    }
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_JOB", "Logo", "File_Upload");
                    UploadPhoto();
                } else
                    CommonMethods.showRegisterDialog(myContext);
                break;
            // Restarts the upload from the current head of UploadImageList, which
            // onFileUploadFailed left in place, and hides the retry link.
            case R.id.text_retry_upload:
                startUploading(false);
                text_retry_upload.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Replaces the held list with the fetched one. An empty list shows a toast and leaves the
     * spinner as it was.
     */
    @Override
    public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList) {

        this.groupInfoList = groupInfoList;
        if (groupInfoList.size() > 0) {
            spinnerForGroup();
        } else
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGetMyGroupsFailed(String csErrorCode, String csErrorReason) {

        // The message is the translated error-code label and the code, then a new line, then the
        // error-reason label and the reason.
        String errorMessage = getString(R.string.id_error_code) + " " + csErrorCode + "\n" + getResources().getString(R.string.id_error_reason) + " " + csErrorReason;
        CommonMethods.showMessageBox("", errorMessage, myContext);
    }

    @Override
    public void onUpdateMyGroup(boolean isSuccess) {

    }

    /**
     * Handles the contact list the same way onGetMyGroups handles groups.
     */
    @Override
    public void onGetContacts(ArrayList<AppContact> contactList) {

        this.contactList = contactList;
        if (contactList.size() > 0) {
            spinnerForContact();
        } else
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGetContactsFailed(String csErrorCode, String csErrorReason) {

        CommonMethods.showMessageBox("", csErrorReason, myContext);
    }

    @Override
    public void onUpdateMyContacts(boolean isSuccess) {

    }

    /**
     * The field text is built from the "location" object as "city, country". The coordinates come
     * from AppConstants.latitude and longitude, not from this reply.
     */
    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {

        try {
            String csMessage = "";
            if (jsonObject.has("location")) {
                JSONObject locationObject = jsonObject.getJSONObject("location");
                String csCountryName = locationObject.getString("countryname");
                String csLocalityName = locationObject.getString("city");
                String csAddress = locationObject.getString("formatted_address");
                String csLocation = csLocalityName + ", " + csCountryName;
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
                // The flag makes the watcher keep these coordinates and the current csPlaceID, so
                // the text counts as accepted.
                isAddressUpdated = true;
                edit_autocomplete_location.setText(csLocation);
                edit_street_address.setText("");
            } else if (jsonObject.has("Error")) {

                // An error reply must also carry "code": getString throws when it is missing, and
                // the catch then shows the exception message instead of the "Error" text.
                String csErrorCode = jsonObject.getString("code");
                csMessage = jsonObject.getString("Error");
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Shows any error text, then falls back to the account's saved address when it has a street
     * part. The flag keeps those coordinates through the watcher.
     */
    @Override
    public void onGetGeoLocationFailed(String csErrorMessage) {

        if (csErrorMessage.length() > 0)
            CommonMethods.showMessageBox("", csErrorMessage, myContext);
        if (csAccStreetAddress.length() > 0) {
            isAddressUpdated = true;
            csLatitude = csAccLatitude;
            csLongitude = csAccLongitude;
            edit_autocomplete_location.setText(csAccAddress);
            edit_street_address.setText(csAccStreetAddress);
        }
    }

    @Override
    public void onCancelDateTimePicker() {

    }

    /**
     * The picker's value is stored as it is and shown in the American date format; validation
     * later treats it as seconds.
     */
    @Override
    public void onGetDateTimeFromPicker(long currentTime, Dialog dialog) {

        dialog.dismiss();
        closingDateTime = currentTime;
        text_date.setText(CommonMethods.getLocalDateTimeInAmericanFormat(currentTime, false));
    }

    /**
     * Dismisses the loading dialog only when the helper asks for it.
     */
    @Override
    public void onFail(boolean isDimissDialog) {

        if (isDimissDialog) {
            if (progressDialog != null) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        }
    }

    /**
     * Each field is read with getString, which throws on a missing key. The catch only prints the
     * error, so fields after the missing one keep their earlier values and loading still continues
     * below.
     */
    @Override
    public void onGetMyData(JSONObject jsonObject) {

        String csPhoneNumber = "";

        try {
            if (jsonObject.has("CountryId")) {
                String csCountryId = jsonObject.getString("CountryId");
            }
            csPhoneNumber = jsonObject.getString("UserPhoneNo");
            csAccStreetAddress = jsonObject.getString("UserStreetAddress");
            csAccAddress = jsonObject.getString("UserAddress");
            csAccLatitude = jsonObject.getString("Userlatitude");
            csAccLongitude = jsonObject.getString("Userlongitude");
            if (csAccStreetAddress == null)
                csAccStreetAddress = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An existing post is loaded next, and getJobPostHandler dismisses the dialog. A new post
        // is prefilled with the account's phone, its user name as the email and, when no location
        // is set yet, its address.
        if (csJobID != null && csJobID.length() > 0) {
            getJobPostData();
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            edit_phone_number.setText(csPhoneNumber);
            edit_email.setText(AppConstants.appContact.csUserName);
            // An empty latitude means the device location has not filled the form yet, so the
            // saved address is used. When the device location answered first, its coordinates are
            // kept.
            if (csLatitude.length() <= 0) {
                isAddressUpdated = true;
                csLatitude = csAccLatitude;
                csLongitude = csAccLongitude;
                edit_autocomplete_location.setText(csAccAddress);
                edit_street_address.setText(csAccStreetAddress);
            }
        }
    }

    /**
     * Ticks the chosen type, unticks the other and sets the matching add-document caption.
     */
    public void updateTenderCheckbox() {

        if (isVacancy) {
            img_vacancy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_tick, myContext));
            img_tender.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_untick, myContext));
            text_add.setText(getResources().getString(R.string.id_add_position_description));
        } else {
            img_tender.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_tick, myContext));
            img_vacancy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_untick, myContext));
            text_add.setText(getResources().getString(R.string.id_add_tender_document));
        }
    }

    /**
     * Any status other than activate, expire included, shows the activate action with a gray
     * refresh icon.
     */
    public void updateActivateIcon() {

        if (csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) {
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.deactivate_gray, myContext));
            text_activate.setText(getResources().getString(R.string.id_deactivate_post));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_green, myContext));
        } else {
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.activate_gray, myContext));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_gray, myContext));
            text_activate.setText(getResources().getString(R.string.id_activate_post));
        }
    }

    /**
     * Each of the four source buttons stores its choice in CommonMethods.eFileOption and opens
     * FilesListActivity for FILE_LIST_INTENT, whose result arrives in onActivityResult. On tablets
     * the dialog has a fixed size of 300 by 320 dp.
     */
    public void popupForUploadDocument() {

        View view = inflater.inflate(R.layout.upload_document_popup, null);
        ImageView btn_popup_cancel = (ImageView) view.findViewById(R.id.btn_popup_cancel);
        ImageView img_dropbox = (ImageView) view.findViewById(R.id.img_dropbox);
        ImageView img_one_drive = (ImageView) view.findViewById(R.id.img_one_drive);
        ImageView img_memory = (ImageView) view.findViewById(R.id.img_memory);
        ImageView img_google_drive = (ImageView) view.findViewById(R.id.img_google_drive);
        TextView popup_title = (TextView) view.findViewById(R.id.popup_title);

        if (isVacancy)
            popup_title.setText(getResources().getString(R.string.id_add_a_vacancy));
        else
            popup_title.setText(getResources().getString(R.string.id_add_a_tender));

        final Dialog uploadDocumentDialog = new Dialog(myContext);
        uploadDocumentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        uploadDocumentDialog.setContentView(view);
        if (getResources().getBoolean(R.bool.isTablet))
            uploadDocumentDialog.getWindow().setLayout(CommonMethods.dpToPx(300, myContext), CommonMethods.dpToPx(320, myContext));
        btn_popup_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                uploadDocumentDialog.dismiss();
            }
        });
        img_dropbox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CommonMethods.eFileOption = CommonMethods.FileOptions.eDropBox;
                Intent browseFileIntent = new Intent(myContext, FilesListActivity.class);
                myContext.startActivityForResult(browseFileIntent, FILE_LIST_INTENT);
                uploadDocumentDialog.dismiss();
            }
        });
        img_google_drive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CommonMethods.eFileOption = CommonMethods.FileOptions.eGoogleDrive;
                Intent browseFileIntent = new Intent(myContext, FilesListActivity.class);
                myContext.startActivityForResult(browseFileIntent, FILE_LIST_INTENT);
                uploadDocumentDialog.dismiss();
            }
        });
        img_memory.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CommonMethods.eFileOption = CommonMethods.FileOptions.eMemory;
                Intent browseFileIntent = new Intent(myContext, FilesListActivity.class);
                myContext.startActivityForResult(browseFileIntent, FILE_LIST_INTENT);
                uploadDocumentDialog.dismiss();
            }
        });
        img_one_drive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                CommonMethods.eFileOption = CommonMethods.FileOptions.eOneDrive;
                Intent browseFileIntent = new Intent(myContext, FilesListActivity.class);
                myContext.startActivityForResult(browseFileIntent, FILE_LIST_INTENT);
                uploadDocumentDialog.dismiss();
            }
        });
        uploadDocumentDialog.show();

    }

    /**
     * Dispatches on the request code. Every branch except FULLSCREEN_INTENT and CONFIRM_INTENT
     * checks for RESULT_OK first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);
        if (requestCode == FILE_LIST_INTENT) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                String csTempFilePath = bundle.getString("csTempFilePath");
                String csFileExtension = bundle.getString("csFileExtension");
                String csFileName = csTempFilePath.substring(csTempFilePath.lastIndexOf(".") + 1);
                String mimeType;
                // The extension reported by the picker sets the MIME type: "PDF" in any letter
                // case gives application/pdf, and anything else is sent as application/msword.
                if (csFileExtension.equalsIgnoreCase("PDF"))
                    mimeType = "application/pdf";
                else
                    mimeType = "application/msword";
                isImageFileUploading = false;
                // The document uploads without going through UploadImageList, and the server's
                // reply reaches onFileUploadDone.
                uploadFile.uploadImageOrFile(new File(csTempFilePath), AppConstants.JOB, mimeType, csFileExtension, false);
            }
        } else if (requestCode == GALLERY_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImageUri = data.getData();
                Bundle bundle = data.getExtras();
                // Turns the content URI into a file path. A null or empty path drops the pick
                // without any message.
                String tempPath = CommonMethods.getRealPathFromURI(selectedImageUri, myContext);
                if (tempPath != null && tempPath.length() > 0) {
                    ArrayList<String> newSelectedImages = new ArrayList();
                    newSelectedImages.add(tempPath);
                    // Each pick replaces the queue, so any images still waiting from an earlier
                    // batch are dropped.
                    UploadImageList.clear();
                    for (String csFilePath : newSelectedImages) {
                        MediaInfo imageInfoObj = new MediaInfo(csFilePath, "");
                        UploadImageList.add(imageInfoObj);
                    }
                    startUploading(false);
                }
            }
        } else if (requestCode == MULTI_SELECT_GALLERY_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    Bundle bundle = data.getExtras();
                    // The paths chosen in CustomPhotoGalleryActivity. Any failure here, a missing
                    // list included, shows a toast instead of uploading.
                    ArrayList<String> newSelectedImages = bundle.getStringArrayList("selectedImages");
                    UploadImageList.clear();
                    for (String csFilePath : newSelectedImages) {
                        MediaInfo imageInfoObj = new MediaInfo(csFilePath, "");
                        UploadImageList.add(imageInfoObj);
                    }
                    startUploading(false);
                } catch (Exception e) {
                    Toast.makeText(myContext, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == PHOTO_INTENT) {
            if (resultCode == RESULT_OK) {
                File mFile = new File(csTempCameraImagePath);
                // The camera output is copied into the app cache and the original is deleted. The
                // upload goes ahead only if the copy exists.
                String copyPath = myContext.getCacheDir().getAbsolutePath() + "/" + mFile.getName();
                CommonMethods.copyFile(myContext, csTempCameraImagePath, copyPath);
                mFile.delete();
                if (new File(copyPath).exists()) {
                    ArrayList<String> newSelectedImages = new ArrayList();
                    newSelectedImages.add(copyPath);
                    UploadImageList.clear();
                    for (String csFilePath : newSelectedImages) {
                        MediaInfo imageInfoObj = new MediaInfo(csFilePath, "");
                        UploadImageList.add(imageInfoObj);
                    }
                    startUploading(false);
                }
            }
        } else if (requestCode == FULLSCREEN_INTENT) {
            // Reads the edited list without checking the result code, so data must be present. The
            // grid takes the returned list, padded to MAX_IMAGES slots.
            ArrayList<MediaInfo> tempUpdatedList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
            updateImageList(tempUpdatedList);
            boolean isEdited = data.getBooleanExtra("isEdited", false);
            int nMediaIndex = data.getIntExtra("nMediaIndex", -1);
            if (isEdited) {
                // When an image was edited and its index is valid, only that one item is queued,
                // and only its cover is uploaded.
                if(nMediaIndex >= 0 ) {
                    UploadImageList = new ArrayList<>();
                    UploadImageList.add(tempUpdatedList.get(nMediaIndex));
                    startUploading(true);
                }
            }
        } else if (requestCode == CONFIRM_INTENT) {
            // Returning from the confirmation screen ends this one with RESULT_OK, whatever that
            // screen returned.
            setResult(RESULT_OK, null);
            finish();
        } else if (requestCode == CROP_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                // The cropped list replaces the queue, and uploading starts from its head.
                UploadImageList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
                startUploading(false);
            }
        }
    }

    /**
     * Uploads only the head of UploadImageList, and onImageUploadDone starts each next one. The
     * dialog's maximum is the queue size: three images give a maximum of 3 and a progress of 1
     * after the first finishes. An empty or null queue does nothing.
     */
    public void startUploading(boolean isCoverOnly) {

        if (UploadImageList != null && UploadImageList.size() > 0) {
            String csCurrentImage = UploadImageList.get(0).csMediaFull;
            String csFileName = CommonMethods.getFileNameFromPath(UploadImageList.get(0).csMediaFull);
            File coverImage = null;
            // A cover file is sent only when the entry has a non-empty cover path.
            if((UploadImageList.get(0).csImageCover != null) && (UploadImageList.get(0).csImageCover.length() > 0)) {
                coverImage = new File(UploadImageList.get(0).csImageCover);
            }
            // The helper's own dialog is switched off, so only the counting dialog below is shown.
            uploadFile.setShowProgressDialog(false);
            // isCoverOnly sends just the cover, under the existing file name, after an edit in the
            // full-screen view; otherwise the whole image is uploaded.
            if (isCoverOnly)
                uploadFile.uploadImageCoverOnly(new File(csCurrentImage), csFileName, coverImage, AppConstants.JOB, "image/jpg", UploadImageList.get(0).nRotateAngle);
            else
                uploadFile.uploadImageOnServer(new File(csCurrentImage), coverImage, AppConstants.JOB, "image/jpg", UploadImageList.get(0).nRotateAngle);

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

    /**
     * Asks for confirmation. Yes starts deleteJobPosData; No only logs the choice and closes.
     */
    public void removeJobPostMessage() {

        try {
            String csMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_job_small));
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMessage);
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Deleted");
                    deleteJobPosData();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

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
     * Sends the post id to /deleteposts on a new thread. A 200 reply is parsed and posted as what
     * 1, any other status as -1, and any exception as what 0 with the network-failure text.
     */
    public void deleteJobPosData() {

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject objContactInfo = new JSONObject();
                    dataObject.put("JobPost", csJobID);
                    mainObject.put("data", dataObject);
                    mainObject.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Delete Job Param = " + mainObject.toString());
                    String urlString = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deleteposts";
                    AppResponse appResponse = httpAppRequest.putJSONData(urlString, mainObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        // Reads the body line by line, adds the platform separator back to each
                        // line and parses the result as one JSON object. The finally block closes
                        // the reader even when reading fails.
                        BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuff = new StringBuffer("");
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null)
                                strBuff.append(line + lineSeparator);
                        } finally {
                            rd.close();
                        }
                        String response = strBuff.toString();
                        JSONObject responseObject = new JSONObject(response);
                        Log.e(AppConstants.TAG, response);
                        deleteJobPostHandler.obtainMessage(1, responseObject).sendToTarget();
                    } else
                        deleteJobPostHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    String csNetworkMessage = getResources().getString(R.string.id_network_response_failure);
                    deleteJobPostHandler.obtainMessage(0, csNetworkMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created as a field, so it is bound to the main thread's looper and may touch views. what -1
     * only dismisses the dialog.
     */
    Handler deleteJobPostHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("result")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        String csStatus = resultObject.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {
                            // A screen opened from the post's view clears its task and starts the
                            // home screen; otherwise this screen just finishes.
                            if (isFromView) {
                                Intent intent = new Intent(myContext, MyHomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myContext.startActivity(intent);
                            } else {
                                finish();
                            }
                        } else {
                            // A failure shows its reason only when a code is present; otherwise
                            // nothing is shown.
                            if (resultObject.has("code")) {
                                String csErrorCode = resultObject.getString("code");
                                String csErrorReason = resultObject.getString("reason");
                                CommonMethods.showMessageBox("", csErrorReason, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

    public void getJobPostData() {

        // Reuses the loading dialog opened in onCreate while it is still showing, so only one
        // dialog is open.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        new Thread(new Runnable() {

            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject objContactInfo = new JSONObject();
                    // Asks /vjo for the post with this id; the reply goes to getJobPostHandler.
                    dataObject.put("id", csJobID);
                    mainObject.put("data", dataObject);
                    mainObject.put("lang", CommonMethods.getLangCode());
                    String urlString = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vjo";
                    AppResponse appResponse = httpAppRequest.putJSONData(urlString, mainObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuff = new StringBuffer("");
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null)
                                strBuff.append(line + lineSeparator);
                        } finally {
                            rd.close();
                        }
                        String response = strBuff.toString();
                        JSONObject responseObject = new JSONObject(response);
                        Log.e(AppConstants.TAG, response);
                        getJobPostHandler.obtainMessage(1, responseObject).sendToTarget();
                    } else
                        getJobPostHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    String csNetworkMessage = getResources().getString(R.string.id_network_response_failure);
                    // An exception is reported through deleteJobPostHandler, which dismisses the
                    // same progressDialog and shows the message.
                    deleteJobPostHandler.obtainMessage(0, csNetworkMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Fills the form from the first entry of "jobpostdetail". Every field is read with getString,
     * so a missing key jumps to the catch, which shows the message and leaves the later fields
     * unfilled.
     */
    Handler getJobPostHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // The dialog is dismissed first for every message, including -1 from a non-200 reply,
            // which shows nothing else.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    if (jsonObject.has("jobpostdetail")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("jobpostdetail");
                        // An empty array throws here, and the catch shows the message.
                        JSONObject objPost = jsonArray.getJSONObject(0);
                        String csPostType = objPost.getString("post_type");
                        String csPostTitle = objPost.getString("post_title");
                        String csPostDescription = objPost.getString("post_description");
                        String csPostPhone = objPost.getString("post_phone");
                        String csPostEmail = objPost.getString("post_email");
                        String csPostWebsite = objPost.getString("post_website");
                        String csClosingDate = objPost.getString("closing_date");
                        String csPostStatus = objPost.getString("status");
                        String csExpires = objPost.getString("expires");

                        String csProfileID = objPost.getString("businessprofileid");
                        String csProfileName = objPost.getString("businessprofilename");
                        String csPostStreetAddress= objPost.getString("street_address");
                        String csPostAddress = objPost.getString("address");
                        csLatitude = objPost.getString("latitude");
                        csLongitude = objPost.getString("longitude");
                        csProfileTitleLocal = objPost.getString("ProfileLanguage");

                        // Raised before the location text is set, so the watcher keeps the loaded
                        // coordinates. Setting the street field does not touch the flag.
                        isAddressUpdated = true;
                        edit_street_address.setText(csPostStreetAddress);
                        edit_autocomplete_location.setText(csPostAddress);

                        String csPostVisibilityTypeId = objPost.getString("PostVisibilityTypeId");
                        String csPostVisibilityItemId = objPost.getString("PostVisibilityItemId");
                        String csPostVisibilityGroupName = objPost.getString("visibletogroupname");
                        String csPostVisibilityContactName = objPost.getString("visibletocontactname");
                        // Lets the next visibility spinner callback keep the loaded group or
                        // contact.
                        isNewlyLoaded = true;
                        // parseDouble throws on non-numeric text, and the general catch below
                        // handles it.
                        nPostExpires = Double.parseDouble(csExpires);

                        text_title.setText(csPostTitle);
                        edit_job_name.setText(csPostTitle);
                        edit_job_description.setText(csPostDescription);
                        edit_phone_number.setText(csPostPhone);
                        edit_email.setText(csPostEmail);
                        edit_website.setText(csPostWebsite);

                        // An empty profile id leaves selectedProfileInfo as it was.
                        if(csProfileID.length() > 0 ) {
                            selectedProfileInfo = new ProfilePopupInfo(csProfileID, "BusinessProfile", csProfileName);
                            edit_business_name.setText(selectedProfileInfo.csName);
                        }

                        // The closing date is parsed as an int number of seconds, so a value above
                        // Integer.MAX_VALUE throws.
                        closingDateTime = Integer.parseInt(csClosingDate);
                        initClosingDateTime = Integer.parseInt(csClosingDate);
                        text_date.setText(CommonMethods.getLocalDateTimeInAmericanFormat(closingDateTime, false));

                        JSONArray mediaArray = new JSONArray();
                        if (objPost.has("images"))
                            mediaArray = objPost.getJSONArray("images");
                        // Reads up to MAX_IMAGES images. Image i replaces slot i when it has a
                        // full URL, taking its order from "order" or, without that key, from i +
                        // 1; the list is then sorted through CommonMethods.
                        for (int i = 0; i < mediaArray.length() && i < MAX_IMAGES; i++) {
                            JSONObject imageObject = mediaArray.getJSONObject(i);
                            String title = imageObject.getString("title");
                            String imagethumb = imageObject.getString("image_thumb");
                            String imagemedium = imageObject.getString("image_medium");
                            String imagefull = imageObject.getString("image_full");
                            String csImageCover = imageObject.getString("coverimage");
                            if (imagefull != null && imagefull.length() > 0) {
                                int nMediaIndex;
                                if (imageObject.has("order")) {
                                    nMediaIndex = imageObject.getInt("order");
                                } else {
                                    nMediaIndex = i + 1;
                                }
                                if (title != null && !title.equalsIgnoreCase("null"))
                                    title = "";

                                MediaInfo imageInfoObj = new MediaInfo(nMediaIndex, csImageCover, imagethumb, imagemedium, imagefull);
                                Logger.errorLog("Position = " + i + " Image URL = " + imageInfoObj.csMediumPath);
                                // Removing and then inserting at i replaces the slot without
                                // changing the list's size.
                                mediaInfoList.remove(i);
                                mediaInfoList.add(i, imageInfoObj);
                            }
                        }
                        CommonMethods.sortImageInfoList(mediaInfoList);
                        imageInfoAdapter.notifyDataSetChanged();

                        // The option is stored before setSelection, so the spinner callback sees
                        // no change. With no match, the placeholder stays selected.
                        for (int i = 0; i < profileVisibilityList.size(); i++) {
                            if (profileVisibilityList.get(i).csOptionID.equalsIgnoreCase(csPostVisibilityTypeId)) {
                                selectedProfileVisibility = profileVisibilityList.get(i);
                                spinner_visibility.setSelection(i);
                                break;
                            }
                        }
                        // Rebuilds the chosen group or contact from the ids and names in the
                        // reply, then selects it in the secondary spinner once its list is
                        // available.
                        showVisibilityOption(csPostVisibilityItemId, csPostVisibilityGroupName, csPostVisibilityContactName);

                        // An unrecognised status leaves csActivate unchanged.
                        if (csPostStatus.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE))
                            csActivate = AppConstants.LISTING_ACTIVATE;
                        else if (csPostStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
                            csActivate = AppConstants.LISTING_DEACTIVATE;
                        else if (csPostStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE))
                            csActivate = AppConstants.LISTING_EXPIRE;
                        updateActivateIcon();
                    } else if (jsonObject.has("result")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        String csStatus = resultObject.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {
                        } else {
                            if (resultObject.has("code")) {
                                String csErrorCode = resultObject.getString("code");
                                String csErrorReason = resultObject.getString("reason");
                                CommonMethods.showMessageBox("", csErrorReason, myContext);
                            }
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }catch(Exception e)
                {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

    /**
     * Text without an accepted place id is cleared first, so the empty-location check below
     * rejects it.
     */
    public void addJobPost() {

        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            return;
        }
        if (csPlaceID.length() <= 0)
            edit_autocomplete_location.setText("");
        CommonMethods.addActionPerformedEventOnFlurry("ADD_A_JOB", "Job_Saved");

        getJobInfoFromUIAndUpload();
    }

    /**
     * Validates the form, which needs both account keys, and sends the job.
     */
    public void getJobInfoFromUIAndUpload() {

        // csJobName is updated from the field here, so the confirmation screen later shows the
        // saved name.
        if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
            csJobName = edit_job_name.getText().toString().trim();
            String csJobDescription = edit_job_description.getText().toString().trim();
            String csClosingDate = String.valueOf(closingDateTime);
            String csPhoneNumber = edit_phone_number.getText().toString().trim();
            String csEmail = edit_email.getText().toString().trim();
            String csWebsite = edit_website.getText().toString().trim();
            String csPostStreetAddress = edit_street_address.getText().toString().trim();
            String csPostLocation = edit_autocomplete_location.getText().toString().trim();

            // Colours the three required fields before the checks run, so every missing field is
            // marked, not just the first one.
            updateRequiredFiled();
            // The limit is 30 days, or 2,592,000 seconds, from now. Days are counted by integer
            // division: with now at 0, a date of 2,591,999 gives 29 days and passes, while
            // 2,592,000 gives 30 and is clamped.
            long maxClosingDateTime = (System.currentTimeMillis() / 1000) + (30 * 24 * 60 * 60);
            long closingDateInDays = ((closingDateTime - (System.currentTimeMillis() / 1000)) / 60 / 60 / 24);

            // The checks run in this order, and only the first failing one is reported.
            if (csJobName.length() <= 0 && csJobDescription.length() <= 0) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), myContext);
            } else if (csJobName.length() <= 0) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
            } else if (edit_job_description.getText().toString().trim().length() <= 0) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
            } else if (csPostLocation.length() <= 0) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_valid_address), myContext);
            } else if (closingDateTime < (System.currentTimeMillis() / 1000)) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_job_closing_date_greater_than_current), myContext);
            } else if (closingDateInDays >= 30) {
                String msg = String.format(getResources().getString(R.string.id_job_closing_date_max_30_from_current), CommonMethods.getDateTimeInString(maxClosingDateTime, true));
                showJobEndDateMessageBox(getResources().getString(R.string.id_please_update), msg);
                // The date is moved to the limit and shown, but nothing is sent; the user has to
                // save again.
                closingDateTime = maxClosingDateTime;
                text_date.setText(CommonMethods.getLocalDateTimeInString(closingDateTime, false));
            } else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {
                // "-1" is the placeholder option that spinnerForVisibility inserts.
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            } else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID) && selectedGroupInfo == null) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_group_missing), myContext);
            } else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID) && selectedContact == null) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_contact_missing), myContext);
            } else {
                // Every check passed: the job is sent, and addUpdateJobPostHandler takes the answer.
                progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_saving), true);
                progressDialog.setCancelable(false);
                // The locals captured above hold the form text at the time of the tap. Fields such
                // as csLatitude, csActivate, the selections and mediaInfoList are read when the
                // thread runs.
                new Thread(new Runnable() {

                    public void run() {

                        try {
                            JSONObject mainObject = new JSONObject();
                            JSONObject dataObject = new JSONObject();
                            // For a new post this id is empty, and "mode" below is "add".
                            dataObject.put("post_job_detail_id", csJobID);
                            dataObject.put("post_option", AppConstants.JOB);
                            dataObject.put("post_title", csJobName);
                            dataObject.put("post_description", csJobDescription);
                            dataObject.put("closing_date", csClosingDate);
                            dataObject.put("post_phone", csPhoneNumber);
                            dataObject.put("post_email", csEmail);
                            dataObject.put("post_website", csWebsite);
                            dataObject.put("street_address", csPostStreetAddress);
                            dataObject.put("address", csPostLocation);
                            dataObject.put("latitude", csLatitude);
                            dataObject.put("longitude", csLongitude);
                            // When no business is chosen, an empty id is sent.
                            dataObject.put("businessprofileid", selectedProfileInfo != null ? selectedProfileInfo.csID : "");
                            dataObject.put("ProfileLanguage", csProfileTitleLocal);
                            dataObject.put("status", csActivate);
                            dataObject.put("PostVisibilityTypeId", selectedProfileVisibility.csOptionID);
                            // A group sends its group id and a contact sends its user id as
                            // PostVisibilityItemId. Any other option sends "0" under the key
                            // ProfileVisibilityItemId.
                            if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID))
                                dataObject.put("PostVisibilityItemId", selectedGroupInfo.csGroupID);
                            else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID))
                                dataObject.put("PostVisibilityItemId", selectedContact.csUserID);
                            else
                                dataObject.put("ProfileVisibilityItemId", "0");
                            // The filled image slots, ordered by slot, and the uploaded document.
                            JSONArray imageArray = new JSONArray();
                            // Each entry's order is its slot index plus one: filled slots 0, 1 and
                            // 3 would be sent with orders 1, 2 and 4, and the empty slot 2 is
                            // skipped.
                            for (int i = 0; i < mediaInfoList.size(); i++) {
                                if (mediaInfoList.get(i).csMediumPath.length() > 0)
                                    imageArray.put(new JSONObject().put("url", mediaInfoList.get(i).csMediaFull).put("title", mediaInfoList.get(i).csMediaTitle).put("type", "image").put("order", i + 1));
                            }
                            if (documentInfo != null)
                                imageArray.put(new JSONObject().put("url", documentInfo.csDocumentURL).put("title", documentInfo.csDocumentName).put("type", "file"));
                            if (imageArray.length() > 0)
                                dataObject.put("images", imageArray);
                            mainObject.put("data", dataObject);
                            mainObject.put("lang", CommonMethods.getLangCode());
                            // A job with an id is updated, one without is added.
                            mainObject.put("mode", csJobID.length() > 0 ? "edit" : "add");
                            AppResponse appResponse = new HttpAppRequest(myContext).putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/addpost", mainObject.toString(), true);
                            // Here the body comes from getContentData instead of the line-by-line
                            // read the other requests use.
                            if (appResponse.getStatusCode() == 200)
                                addUpdateJobPostHandler.obtainMessage(1, new JSONObject(appResponse.getContentData())).sendToTarget();
                            else
                                addUpdateJobPostHandler.sendEmptyMessage(-1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            addUpdateJobPostHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                        }
                    }
                }).start();
            }
        } else
            CommonMethods.showRegisterDialog(myContext);
    }

    /**
     * Marks the name, description and location fields red, then turns the non-empty ones green.
     */
    public void updateRequiredFiled() {

        CommonMethods.setViewBackground(edit_job_name, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_job_description, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_required_box, myContext);

        if (edit_job_name.getText().toString().trim().length() > 0)
            CommonMethods.setViewBackground(edit_job_name, R.drawable.edit_green_box, myContext);
        if (edit_job_description.getText().toString().trim().length() > 0)
            CommonMethods.setViewBackground(edit_job_description, R.drawable.edit_green_box, myContext);
        if (edit_autocomplete_location.getText().toString().trim().length() > 0)
            CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_green_box, myContext);
    }

    /**
     * On success it stores the id the server returns, so a later save edits the same post, and
     * opens the confirmation screen. That screen's return finishes this one through
     * CONFIRM_INTENT.
     */
    Handler addUpdateJobPostHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String csStatus = jsonObject.getString("status");
                    if (csStatus.equalsIgnoreCase("success")) {
                        csJobID = jsonObject.getString("post_job_detail_id");
                        Intent intent = new Intent(myContext, ConfirmPostActivity.class);
                        intent.putExtra("csPostID", csJobID);
                        intent.putExtra("csPostName", csJobName);
                        intent.putExtra("csPostType", AppConstants.JOB);
                        if (eBottomBar == BottomNavigationBar.BottomBarOptions.eNone)
                            startActivityForResult(intent, CONFIRM_INTENT);
                        else {
                            bottomNavigationBar.openViewScreen(eBottomBar);
                        }
                    } else if (jsonObject.has("code")) {
                        String csErrorCode = jsonObject.getString("code");
                        // The failure reason comes from the "Error" key, and it is shown only when
                        // a "code" key is present.
                        String csErrorReason = jsonObject.getString("Error");
                        CommonMethods.showMessageBox("", csErrorReason, myContext);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

    /**
     * OK only closes the dialog.
     */
    public void showJobEndDateMessageBox(String title, String message) {

        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Entry 0 picks from the gallery and entry 1 takes a photo. isPhoto is remembered because the
     * permission callbacks need it to choose what to launch.
     */
    public void UploadPhoto() {

        CharSequence[] items = {getResources().getString(R.string.id_choose_a_photo), getResources()
                .getString(R.string.id_choose_from_camera)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    isPhoto = false;
                    TakeStoragePermission();
                } else {
                    isPhoto = true;
                    TakePhotoPermission();
                }
                dialog.dismiss();
            }
        })
                .setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }

                }).show();
    }

    /**
     * Asks for the camera permission with code 100; once it is granted, the storage check follows.
     */
    public void TakePhotoPermission() {

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CAMERA}, 100);
        } else
            TakeStoragePermission();
    }

    /**
     * Asks for the storage permission with code 200; once it is granted, isPhoto chooses between
     * the camera and the multi-select gallery.
     */
    public void TakeStoragePermission() {

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else {
            if (isPhoto)
                TakePhoto();
            else
                TakePhotoFromMultiSelectGallery();
        }
    }

    /**
     * Continues the chain from TakePhotoPermission or TakeStoragePermission when the user answers.
     * A denial or an empty result goes to showPermissionPopup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    TakeStoragePermission();
                else {
                    showPermissionPopup();
                }
                break;
            case 200:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isPhoto)
                        TakePhoto();
                    else
                        TakePhotoFromMultiSelectGallery();
                } else {
                    showPermissionPopup();
                }
                break;
            default:
                return;
        }
    }

    public void showPermissionPopup() {

        String csDeniedPermission = "";
        // Lists only permissions that are denied and for which the system will no longer show a
        // rationale, the case where asking again has no effect. The camera counts only on the
        // photo path.
        if (isPhoto && (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)) {
            csDeniedPermission = csDeniedPermission + getResources().getString(R.string.id_camera) + ", ";
        }
        if ((ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            csDeniedPermission = csDeniedPermission + getResources().getString(R.string.id_storage) + ", ";
        }
        if (csDeniedPermission.length() > 0) {
            // Drops the trailing ", ", so "Camera, Storage, " becomes "Camera, Storage". When no
            // permission qualifies, no dialog appears.
            csDeniedPermission = csDeniedPermission.substring(0, csDeniedPermission.length() - 2);
            String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), csDeniedPermission);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMessage);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Lets the gallery pick only as many images as there are free slots: with 2 filled, 6 - 2 = 4.
     */
    public void TakePhotoFromMultiSelectGallery() {

        int nMaxRange = 0;
        int nTempCount = getEmptyIndex();
        nMaxRange = MAX_IMAGES - nTempCount;
        Intent in = new Intent(myContext, CustomPhotoGalleryActivity.class);
        in.putExtra("MAX_RANGE", nMaxRange);
        startActivityForResult(in, MULTI_SELECT_GALLERY_INTENT);
    }

    public void TakePhoto() {

        try {
            File photoFile = null;
            // No photo is taken when no file could be created for it.
            photoFile = CommonMethods.getPathForCameraImage(myContext);
            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            if (photoFile != null) {
                csTempCameraImagePath = photoFile.getAbsolutePath();
                // Below Lollipop a plain file URI is passed; later versions go through the
                // FileProvider authority.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CommonMethods.isBuildBelowLollipop() ? Uri.fromFile(new File(csTempCameraImagePath)) :
                        FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", photoFile));
                startActivityForResult(cameraIntent, PHOTO_INTENT);
            }
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    /**
     * Keeps the uploaded document's URL and file name for the save. A .pdf name shows a PDF icon,
     * and any other name shows a Word icon.
     */
    @Override
    public void onFileUploadDone(JSONObject mJsonObject) {

        try {
            String csFileUrl = mJsonObject.getString("largeDocumentURL");
            String csFileName = CommonMethods.getFileNameFromPath(csFileUrl);
            documentInfo = new DocumentInfo("", csFileName, csFileUrl);
            // Takes the text after the last dot; a name without a dot gives the whole name.
            String csExtension = csFileName.substring(csFileName.lastIndexOf(".") + 1);
            if (csExtension.equalsIgnoreCase("pdf"))
                img_description.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pdf_image, myContext));
            else
                img_description.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.word_image, myContext));
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Handles the reply for the head of UploadImageList, then uploads the next image and advances
     * the counting dialog.
     */
    @Override
    public void onImageUploadDone(JSONObject mJsonObject) {

        try {
            String largeImagepath = mJsonObject.getString("largeImageURL");
            String mediumImagepath = mJsonObject.getString("mediumImageURL");
            String smallImagepath = mJsonObject.getString("smallImageURL");
            String coverImagePath = mJsonObject.getString("coverImageURL");

            MediaInfo imageInfoObj = new MediaInfo(-1, coverImagePath, smallImagepath, mediumImagepath, largeImagepath);
            // A head whose full path is already a URL is an existing image whose cover was edited:
            // the cached picture is reset, and the slot with the same file name gets the new
            // cover. Any other head is a new image and takes the next free slot.
            if (CommonMethods.isValidURL(UploadImageList.get(0).csMediaFull)) {
                CommonMethods.resetPicassoCache(myContext, coverImagePath);
                updateImageInfo(coverImagePath);
            } else
                addImageInfo(imageInfoObj);

            if(UploadImageList != null && UploadImageList.size() > 0) {
                // Removing the head before reading the next one keeps the queue and the dialog
                // count in step.
                UploadImageList.remove(0);
                if (UploadImageList.size() > 0) {
                    String csCurrentImage = UploadImageList.get(0).csMediaFull;
                    File coverImage = null;
                    if((UploadImageList.get(0).csImageCover != null) && (UploadImageList.get(0).csImageCover.length() > 0)) {
                        coverImage = new File(UploadImageList.get(0).csImageCover);
                    }
                    uploadFile.uploadImageOnServer(new File(csCurrentImage), coverImage, AppConstants.JOB, "image/jpg", UploadImageList.get(0).nRotateAngle);
                }
            }
            if (uploadProgressDialog != null) {
                if (uploadProgressDialog.isShowing()) {
                    // Progress is the maximum minus what is left: with a maximum of 3 and 1 left
                    // it shows 2, and at 3 of 3 the dialog closes.
                    int temp = uploadProgressDialog.getMax() - UploadImageList.size();
                    uploadProgressDialog.setProgress(temp);
                    if ((uploadProgressDialog != null) && uploadProgressDialog.isShowing() && (uploadProgressDialog.getProgress() == uploadProgressDialog.getMax())) {
                        uploadProgressDialog.dismiss();
                        uploadProgressDialog = null;
                    }
                }
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Leaves the queue untouched, so the retry link can resend the same head.
     */
    @Override
    public void onFileUploadFailed() {

        text_retry_upload.setVisibility(View.VISIBLE);
        if (uploadProgressDialog != null) {
            uploadProgressDialog.dismiss();
            uploadProgressDialog = null;
        }
    }

    /**
     * Asks /refreshpost to renew the post; refreshPostHandler stores the new expiry and redraws
     * the icons.
     */
    public void refreshJobPost() {

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject objContactInfo = new JSONObject();
                    dataObject.put("id", csJobID);
                    dataObject.put("type", AppConstants.JOB);
                    mainObject.put("data", dataObject);
                    mainObject.put("lang", CommonMethods.getLangCode());
                    String urlString = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refreshpost";
                    AppResponse appResponse = httpAppRequest.putJSONData(urlString, mainObject.toString(), true);
                    // Uses the same read-and-parse steps as deleteJobPosData. Here a non-200 reply
                    // is shown as a network failure instead of being dropped.
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuff = new StringBuffer("");
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null)
                                strBuff.append(line + lineSeparator);
                        } finally {
                            rd.close();
                        }
                        String response = strBuff.toString();
                        JSONObject responseObject = new JSONObject(response);
                        Log.e(AppConstants.TAG, response);
                        refreshPostHandler.obtainMessage(1, responseObject).sendToTarget();
                    } else
                        refreshPostHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    String csNetworkMessage = getResources().getString(R.string.id_network_response_failure);
                    // As in getJobPostData, exceptions are reported through deleteJobPostHandler.
                    deleteJobPostHandler.obtainMessage(0, csNetworkMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Success replaces nPostExpires with the server's value and updates the icons.
     */
    Handler refreshPostHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("result")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        String csStatus = resultObject.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {
                            String csExpires = resultObject.getString("expires");
                            nPostExpires = Double.parseDouble(csExpires);
                            updateActivateIcon();
                        } else {
                            if (resultObject.has("code")) {
                                String csErrorCode = resultObject.getString("code");
                                String csErrorReason = resultObject.getString("reason");
                                CommonMethods.showMessageBox("", csErrorReason, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

    /**
     * Sends csActivate, already flipped by the click handler, to /activate.
     */
    public void activatePost() {

        if (csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deactivating), true);
        else
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_activating), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject objContactInfo = new JSONObject();
                    dataObject.put("id", csJobID);
                    dataObject.put("type", AppConstants.JOB);
                    // The id and type name the post, and the status is the new value.
                    dataObject.put("status", csActivate);
                    mainObject.put("data", dataObject);
                    mainObject.put("lang", CommonMethods.getLangCode());
                    String urlString = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/activate";
                    AppResponse appResponse = httpAppRequest.putJSONData(urlString, mainObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuff = new StringBuffer("");
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null)
                                strBuff.append(line + lineSeparator);
                        } finally {
                            rd.close();
                        }
                        String response = strBuff.toString();
                        JSONObject responseObject = new JSONObject(response);
                        Log.e(AppConstants.TAG, response);
                        activateDeativatePostHandler.obtainMessage(1, responseObject).sendToTarget();
                    } else
                        activateDeativatePostHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    String csNetworkMessage = getResources().getString(R.string.id_network_response_failure);
                    activateDeativatePostHandler.obtainMessage(0, csNetworkMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * what -1, from a non-200 reply, only dismisses the dialog and keeps the flipped status.
     */
    Handler activateDeativatePostHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Success is read from a top-level "status". A reply without it is a
                    // failure.
                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                        updateActivateIcon();
                    } else {
                        if (jsonObject.has("result")) {
                            // Restores the status held before the tap, so a failed activation goes
                            // back to deactivate and a failed deactivation goes back to activate.
                            csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)
                                    ? AppConstants.LISTING_ACTIVATE : AppConstants.LISTING_DEACTIVATE;
                            updateActivateIcon();
                            JSONObject resultObject = jsonObject.getJSONObject("result");
                            String csStatus = resultObject.getString("status");
                            if (!csStatus.equalsIgnoreCase("success")) {
                                if (resultObject.has("code")) {
                                    String csErrorCode = resultObject.getString("code");
                                    String csErrorReason = resultObject.getString("reason");
                                    CommonMethods.showMessageBox("", csErrorReason, myContext);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

    /**
     * Called from the autocomplete filter's performFiltering, which Filter runs on a worker
     * thread, so the blocking network read is allowed here. The results replace locationList, and
     * a failed or unparsable response leaves it empty.
     */
    public void autocomplete(String input) {
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        locationList.clear();
        try {
            String googlePlacesKey = "YOUR_PLACES_API_KEY";
            // The key and the URL-encoded input are the only query parameters of the Places
            // autocomplete request.
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=" + googlePlacesKey);
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));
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
        // An empty body from a failed connection fails here as JSON and is logged.
        try {
            Log.e(AppConstants.TAG, "Location JSON Result" + jsonResults.toString());
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Extract the Place descriptions from the results
            for (int i = 0; i < predsJsonArray.length(); i++) {
                String value = predsJsonArray.getJSONObject(i).getString("description");
                String place_id = predsJsonArray.getJSONObject(i).getString("place_id");
                LocationInfo location = new LocationInfo(value, place_id);
                locationList.add(location);
            }
        } catch (JSONException e) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }
    }

    /**
     * Fetches the chosen place's coordinates on a new thread.
     */
    public void placeDetail(final String place) {

        new Thread() {

            public void run() {

                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try {
                    String googlePlacesKey = "YOUR_PLACES_API_KEY";
                    StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?key=" + googlePlacesKey);
                    sb.append("&placeid=" + URLEncoder.encode(place, "utf8"));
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
                    Log.e(AppConstants.TAG, "Place Detail JSON Result" + jsonResults.toString());
                    JSONObject jsonObj = new JSONObject(jsonResults.toString());
                    JSONObject resultObj = jsonObj.getJSONObject("result");
                    JSONObject geometryObj = resultObj.getJSONObject("geometry");
                    JSONObject locationObj = geometryObj.getJSONObject("location");
                    // The coordinates are stored only if the place is still the accepted one, so
                    // the reply is ignored after a later selection or after an edit that cleared
                    // csPlaceID. The assignment happens on the worker thread.
                    if (csPlaceID.equalsIgnoreCase(place)) {
                        csLatitude = locationObj.getString("lat");
                        csLongitude = locationObj.getString("lng");
                    }
                } catch (JSONException e) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }
        }.start();
    }

    /**
     * Asks /mcp for the user's business profiles; profileListHandler then opens them in a popup.
     */
    public void getBusinessList() {

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    // Here "data" is the plain string "BusinessProfile" rather than an object.
                    mainObject.put("data", "BusinessProfile");
                    mainObject.put("lang", CommonMethods.getLangCode());
                    String urlString = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mcp";
                    AppResponse appResponse = httpAppRequest.putJSONData(urlString, mainObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuff = new StringBuffer("");
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null)
                                strBuff.append(line + lineSeparator);
                        } finally {
                            rd.close();
                        }
                        String response = strBuff.toString();
                        JSONObject responseObject = new JSONObject(response);
                        Log.e(AppConstants.TAG, response);
                        profileListHandler.obtainMessage(1, responseObject).sendToTarget();
                    } else
                        profileListHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    String csNetworkMessage = getResources().getString(R.string.id_network_response_failure);
                    deleteJobPostHandler.obtainMessage(0, csNetworkMessage).sendToTarget();
                }
            }
        }).start();
    }

    Handler profileListHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            // The list is cleared before parsing, and showProfileListView runs at the end whatever
            // the outcome, so on failure the popup opens with an empty list.
            profileInfoList.clear();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("data")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);
                                String csID = jsonObj.getString("id");
                                String csType = jsonObj.getString("type");
                                String csName = jsonObj.getString("name");
                                String csImageUrl = jsonObj.getString("image");
                                String csPhoneNumber = jsonObj.getString("phonenumber");
                                String csAddress = jsonObj.getString("address");
                                String csLatitude = jsonObj.getString("latitude");
                                String csLongitude = jsonObj.getString("longitude");
                                String csProfileEmail = jsonObj.getString("profile_email");
                                String csProfileWebsite = jsonObj.getString("profile_website");
                                String csStatus = jsonObj.getString("status");
                                // getInt throws when "expires" is not numeric, which ends the loop
                                // through the catch and keeps the profiles read so far.
                                int nExpires = jsonObj.getInt("expires");
                                ProfilePopupInfo profileInfo = new ProfilePopupInfo(csID, csType, csName, csImageUrl, csAddress, csPhoneNumber,
                                        csProfileEmail, csProfileWebsite, csStatus, csLatitude, csLongitude, nExpires);
                                profileInfoList.add(profileInfo);
                            }
                        }
                    } else if (jsonObject.has("result")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        String csStatus = resultObject.getString("status");
                        if (!csStatus.equalsIgnoreCase("success")) {
                            if (resultObject.has("code")) {
                                String csErrorCode = resultObject.getString("code");
                                String csErrorReason = resultObject.getString("reason");
                                CommonMethods.showMessageBox("", csErrorReason, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
            showProfileListView();
        }
    };

    /**
     * Builds a new popup listing profileInfoList. Picking a row fills the business name, address,
     * coordinates, phone, email, website and picture; Skip just closes the popup.
     */
    public void showProfileListView() {

        View view = inflater.inflate(R.layout.add_business_popup, null);
        TextView popup_title = (TextView) view.findViewById(R.id.popup_title);
        ListView business_list = (ListView) view.findViewById(R.id.business_list);
        TextView text_skip = (TextView) view.findViewById(R.id.text_skip);
        popup_title.setText(getResources().getString(R.string.id_select_your_business));

        profileAdapter = new ProfileAdapter(myContext, profileInfoList);
        business_list.setAdapter(profileAdapter);
        profileAdapter.setNotifyOnChange(true);

        profileDialog = new Dialog(myContext);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(view);
        profileDialog.show();
        profileDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Tablets get the fixed group popup size from AppConstants.
        if (getResources().getBoolean(R.bool.isTablet))
            profileDialog.getWindow().setLayout(CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext), CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));
        text_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileDialog.dismiss();
            }
        });
        business_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {

                profileDialog.dismiss();
                selectedProfileInfo = profileInfoList.get(pos);
                edit_business_name.setText(selectedProfileInfo.csName);
                // Raised so the address change keeps the profile's coordinates; csPlaceID is left
                // as it was.
                isAddressUpdated = true;
                csLatitude = selectedProfileInfo.csLatitude;
                csLongitude = selectedProfileInfo.csLongitude;
                edit_autocomplete_location.setText(selectedProfileInfo.csAddress);
                edit_phone_number.setText(selectedProfileInfo.csPhoneNumber);
                edit_email.setText(selectedProfileInfo.csEmail);
                edit_website.setText(selectedProfileInfo.csWebsite);

                // Swaps the size part of the image URL: "/small/" becomes "/medium/", while
                // "/medium/" and "/large/" become "/small/". In each branch the second replace
                // finds nothing, because the first one has already replaced every match of the
                // text it looks for.
                if(selectedProfileInfo.csImageURL.length() > 0 ) {
                    String csImageCompressed = selectedProfileInfo.csImageURL;
                    if (csImageCompressed.contains("/small/")) {
                        csImageCompressed = csImageCompressed.replace("/small/", "/medium/");
                        csImageCompressed = csImageCompressed.replace("/small/", "/large/");
                    } else if (csImageCompressed.contains("/medium/")) {
                        csImageCompressed = csImageCompressed.replace("/medium/", "/small/");
                        csImageCompressed = csImageCompressed.replace("/medium/", "/large/");
                    } else if (csImageCompressed.contains("/large/")) {
                        csImageCompressed = csImageCompressed.replace("/large/", "/small/");
                        csImageCompressed = csImageCompressed.replace("/large/", "/medium/");
                    }
                    CommonMethods.ShowImage(myContext, img_profile, csImageCompressed);
                }else
                    img_profile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.profile_background, myContext));
            }
        });
    }

    ////////refresh profile
    public void refreshProfile() {

        // Renews selectedRefreshProfile at /refresh; refreshProfileHandler writes the new expiry
        // into the list.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject objContactInfo = new JSONObject();
                    // Reads selectedRefreshProfile on the worker thread, so it must be set before
                    // this call, as the row's refresh button does.
                    dataObject.put("id", selectedRefreshProfile.csID);
                    dataObject.put("type", selectedRefreshProfile.csType);
                    mainObject.put("data", dataObject);
                    mainObject.put("lang", CommonMethods.getLangCode());
                    String urlString = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refresh";
                    AppResponse appResponse = httpAppRequest.putJSONData(urlString, mainObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuff = new StringBuffer("");
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null)
                                strBuff.append(line + lineSeparator);
                        } finally {
                            rd.close();
                        }
                        String response = strBuff.toString();
                        JSONObject responseObject = new JSONObject(response);
                        Log.e(AppConstants.TAG, response);
                        refreshProfileHandler.obtainMessage(1, responseObject).sendToTarget();
                    } else
                        refreshProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    String csNetworkMessage = getResources().getString(R.string.id_network_response_failure);
                    deleteJobPostHandler.obtainMessage(0, csNetworkMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Success passes the new expiry text to updateExpiresValue; a failure shows its reason when a
     * code is present.
     */
    Handler refreshProfileHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("result")) {
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        String csStatus = resultObject.getString("status");
                        if (csStatus.equalsIgnoreCase("success")) {
                            String csExpires = resultObject.getString("expires");
                            updateExpiresValue(csExpires);
                        } else {
                            if (resultObject.has("code")) {
                                String csErrorCode = resultObject.getString("code");
                                String csErrorReason = resultObject.getString("reason");
                                CommonMethods.showMessageBox("", csErrorReason, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

    /**
     * Finds the row with the same id and type as selectedRefreshProfile, sets its expiry parsed as
     * an int, then redraws the list.
     */
    public void updateExpiresValue(String csExpires) {

        for (int i = 0; i < profileInfoList.size(); i++) {
            ProfilePopupInfo profileInfo = profileInfoList.get(i);
            if (profileInfo.csID.equalsIgnoreCase(selectedRefreshProfile.csID) && profileInfo.csType.equalsIgnoreCase(selectedRefreshProfile.csType)) {
                profileInfo.nExpires = Integer.parseInt(csExpires);
                break;
            }
        }
        profileAdapter.notifyDataSetChanged();
    }
    ///////activate business profile

    public void activateBusinessProfile(final String csBusinessID, final String csStatus) {

        // Sends the given id and status to /abustatus; activateBusinessProfileHandler toggles the
        // row's status on success.
        if (csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deactivating), true);
        else
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_activating), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject objContactInfo = new JSONObject();
                    dataObject.put("id", csBusinessID);
                    // The status is passed through unchanged from the caller.
                    dataObject.put("status", csStatus);
                    mainObject.put("data", dataObject);
                    mainObject.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Activate Business Param Param" + mainObject.toString());
                    String urlString = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/abustatus";
                    AppResponse appResponse = httpAppRequest.putJSONData(urlString, mainObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer strBuff = new StringBuffer("");
                        String line;
                        String lineSeparator = System.getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null)
                                strBuff.append(line + lineSeparator);
                        } finally {
                            rd.close();
                        }
                        String response = strBuff.toString();
                        JSONObject responseObject = new JSONObject(response);
                        Log.e(AppConstants.TAG, response);
                        activateBusinessProfileHandler.obtainMessage(1, responseObject).sendToTarget();
                    } else
                        activateBusinessProfileHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    String csNetworkMessage = getResources().getString(R.string.id_network_response_failure);
                    deleteJobPostHandler.obtainMessage(0, csNetworkMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Only a top-level "status" of success counts; the row is then toggled locally instead of
     * being fetched again.
     */
    Handler activateBusinessProfileHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                        updateActivateStatus();
                    } else {
                        if (jsonObject.has("result")) {
                            JSONObject resultObject = jsonObject.getJSONObject("result");
                            String csStatus = resultObject.getString("status");
                            if (!csStatus.equalsIgnoreCase("success")) {
                                if (resultObject.has("code")) {
                                    String csErrorCode = resultObject.getString("code");
                                    String csErrorReason = resultObject.getString("reason");
                                    CommonMethods.showMessageBox("", csErrorReason, myContext);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            } else if (msg.what == 0) {
                String csMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

    /**
     * Toggles the matching row: deactivate becomes activate, and any other status becomes
     * deactivate.
     */
    public void updateActivateStatus() {

        for (int i = 0; i < profileInfoList.size(); i++) {
            ProfilePopupInfo profileInfo = profileInfoList.get(i);
            if (profileInfo.csID.equalsIgnoreCase(selectedRefreshProfile.csID) && profileInfo.csType.equalsIgnoreCase(selectedRefreshProfile.csType)) {
                profileInfo.csStatus = profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)
                        ? AppConstants.LISTING_ACTIVATE : AppConstants.LISTING_DEACTIVATE;
                break;
            }
        }
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * Rows for the business popup. Each row's refresh and activate buttons act on that row's
     * profile, and nExpires is counted in minutes.
     */
    public class ProfileAdapter extends ArrayAdapter<ProfilePopupInfo> {

        Context myProfileContext;

        public ProfileAdapter(Context context, ArrayList<ProfilePopupInfo> profileInfoList) {
            super(context, 0, profileInfoList);
            myProfileContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ProfilePopupInfo profileInfo = profileInfoList.get(position);
            // Each call inflates a fresh row instead of reusing convertView.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.popup_profiles_row, parent, false);
            ImageView img_refresh = (ImageView) convertView.findViewById(R.id.img_refresh);
            ImageView img_activate = (ImageView) convertView.findViewById(R.id.img_activate);
            TextView text_profile_name = (TextView) convertView.findViewById(R.id.text_profile_name);
            LinearLayout layout_expire = (LinearLayout) convertView.findViewById(R.id.layout_expire);
            text_profile_name.setText(profileInfo.csName);
            // Expired profiles show the refresh icon; unexpired ones hide it while deactivated.
            if (profileInfo.nExpires <= 0)
                img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.home_refresh, myContext));
            else {
                if (profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
                    img_refresh.setVisibility(View.GONE);
                else
                    img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.home_refresh, myContext));
            }
            if (profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE))
                img_activate.setVisibility(View.GONE);
            // The expiry bar is red when the profile is expired or deactivated, orange at 720
            // minutes (12 hours) or less, and clear otherwise.
            if (profileInfo.nExpires <= 0 || profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))

                layout_expire.setBackgroundColor(CommonMethods.getAppColor(R.color.required_color, myContext));
            else if (profileInfo.nExpires <= 720)
                layout_expire.setBackgroundColor(CommonMethods.getAppColor(R.color.orange_tool_tip, myContext));
            else
                layout_expire.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
            String csExpireText;
            int nTemp = 0;
            // The text is chosen by size: minutes under 60, then hours under 24, else days. A
            // value of 1 gives "one minute", 45 gives 45 minutes, and longer values are converted
            // by CommonMethods.
            if (profileInfo.nExpires > 0 && profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
                csExpireText = getResources().getString(R.string.id_de_activated);
            else if (profileInfo.nExpires <= 0)
                csExpireText = getResources().getString(R.string.id_expired);
            else if (profileInfo.nExpires < 60) {
                if (profileInfo.nExpires == 1)
                    csExpireText = getResources().getString(R.string.id_expires_in_one_minute);
                else
                    csExpireText = String.format(getResources().getString(R.string.id_expires_in_x_minutes), String.valueOf(profileInfo.nExpires));
            } else {
                nTemp = CommonMethods.getHoursFromMinutes(profileInfo.nExpires);
                if (nTemp < 24) {
                    if (nTemp == 1)
                        csExpireText = getResources().getString(R.string.id_expires_in_one_hour);
                    else
                        csExpireText = String.format(getResources().getString(R.string.id_expires_in_x_hours), String.valueOf(nTemp));
                } else {
                    nTemp = CommonMethods.getDaysFromMinutes(profileInfo.nExpires);
                    if (nTemp == 1)
                        csExpireText = getResources().getString(R.string.id_expires_in_one_day);
                    else
                        csExpireText = String.format(getResources().getString(R.string.id_expires_in_x_days), String.valueOf(nTemp));
                }
            }
            img_activate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedRefreshProfile = profileInfo;
                    if (profileInfo.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
                        CommonMethods.addActionPerformedEventSectionOnFlurry("BUSINESS_PROFILE_SETTINGS", "Business", "Deactivated");
                    else
                        CommonMethods.addActionPerformedEventSectionOnFlurry("BUSINESS_PROFILE_SETTINGS", "Business", "Activated");
                    // The tapped profile becomes selectedRefreshProfile, which
                    // updateActivateStatus uses to find the row after the reply. The status sent
                    // is "1".
                    activateBusinessProfile(profileInfo.csID, "1");
                }
            });
            // Refreshing also records the tapped profile first, because refreshProfile and
            // updateExpiresValue read it.
            img_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedRefreshProfile = profileInfo;
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_A_JOB", "Profile", "Refreshed");
                    refreshProfile();
                }
            });
            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Selects the spinner row of the group with the same id, one past its list index, so a match
     * at index 2 selects row 3. With no match, the prompt stays selected.
     */
    public void loadVisibilityGroup() {
        for (int i = 0; i < groupInfoList.size(); i++) {
            if (selectedGroupInfo.csGroupID.equalsIgnoreCase(groupInfoList.get(i).csGroupID)) {
                spinner_visibility_group.setSelection(i + 1);
                break;
            }
        }
    }

    /**
     * Does for contacts, matched by user id, what loadVisibilityGroup does for groups.
     */
    public void loadVisibilityContact() {
        for (int i = 0; i < contactList.size(); i++) {
            if (selectedContact.csUserID.equalsIgnoreCase(contactList.get(i).csUserID)) {
                spinner_visibility_group.setSelection(i + 1);
                break;
            }
        }
    }

    /**
     * Used after a post loads. Country and worldwide only set the description text; group and
     * contact visibility build the selection from the loaded id and name and fill the secondary
     * spinner.
     */
    public void showVisibilityOption(String csVisibilityItemID, String csVisibilityGroupName, String csVisibilityContactName) {

        if (!(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) ||
                selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE))) {
            if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                // Only the id and name are known here; loadVisibilityGroup later finds the full
                // entry in the list by id.
                selectedGroupInfo = new GroupInfo(csVisibilityItemID, csVisibilityGroupName, "", "", null, AppConstants.CONTACT_GROUP);
                spinner_visibility_group.setVisibility(View.VISIBLE);
                isGroupSelected = true;
                if (groupInfoList.size() <= 0)
                    myGroups.getContactGroupList();
                else
                    spinnerForGroup();
            } else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                // The contact carries only its id and name, the name serving as both user name and
                // email; loadVisibilityContact finds the full entry by user id.
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.csPhoneNumber = "";
                selectedContact = new AppContact();
                selectedContact.csUserID = csVisibilityItemID;
                selectedContact.csEJabberedId = null;
                selectedContact.csUserName = csVisibilityContactName;
                selectedContact.csEmail = csVisibilityContactName;
                selectedContact.csFirstName = "";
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
                if (contactList.size() <= 0)
                    myContacts.getContactsList();
                else
                    spinnerForContact();
            }
        } else {
            text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
        }
    }

    /**
     * Puts the "-1" placeholder in front of the options in the list itself, so list index and
     * spinner position agree, and starts with the placeholder selected.
     */
    public void spinnerForVisibility() {

        visibilityAdapter.clear();
        OptionType type = new OptionType("-1", getResources().getString(R.string.id_select_visibility));
        profileVisibilityList.add(0, type);
        for (int i = 0; i < profileVisibilityList.size(); i++) {
            visibilityAdapter.add(profileVisibilityList.get(i).csOptionName);
        }
        selectedProfileVisibility = profileVisibilityList.get(0);
        spinner_visibility.setAdapter(visibilityAdapter);
        spinner_visibility.setSelection(0);
    }

    /**
     * Adds the prompt first, then one row per group, and restores the previous choice when there
     * is one.
     */
    public void spinnerForGroup() {

        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_group));
        for (int i = 0; i < groupInfoList.size(); i++) {
            groupOrContactAdapter.add(groupInfoList.get(i).csGroupName);
        }

        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        // Starts at the prompt, so a choice left over from the contact list cannot stay selected.
        spinner_visibility_group.setSelection(0);
        if (selectedGroupInfo != null)
            loadVisibilityGroup();
    }

    public void spinnerForContact() {

        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_contact));
        for (int i = 0; i < contactList.size(); i++) {
            groupOrContactAdapter.add(contactList.get(i).getContactName());
        }

        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);
        if (selectedContact != null)
            loadVisibilityContact();
    }

    /**
     * Uses six columns on tablets and three elsewhere, and gives the adapter MAX_IMAGES empty
     * slots.
     */
    private void initGridView() {
        if (getResources().getBoolean(R.bool.isTablet)) {
            draggableGridView.setNumColumns(6);
        } else {
            draggableGridView.setNumColumns(3);
        }

        mediaInfoList.clear();

        for (int i = 0; i < MAX_IMAGES; i++) {
            MediaInfo imageInfoObj = new MediaInfo();
            mediaInfoList.add(imageInfoObj);
        }

        imageInfoAdapter = new GridImageAdapter(myContext);
        imageInfoAdapter.setCustomArray(mediaInfoList);
        draggableGridView.setAdapter(imageInfoAdapter);
    }

    /**
     * Writes into the first free slot and numbers it from one: with two filled slots, the image
     * goes to index 2 with nMediaIndex 3.
     */
    public void addImageInfo(MediaInfo mediaInfoObj) {

        int index = getEmptyIndex();
        mediaInfoObj.nMediaIndex = index + 1;
        mediaInfoList.remove(index);
        mediaInfoList.add(index, mediaInfoObj);
        imageInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Finds the slot whose full image has the same file name as the new cover and updates that
     * slot.
     */
    public void updateImageInfo(String csImageCover) {

        for (int i = 0; i < mediaInfoList.size() ; i++) {
            if(CommonMethods.getFileNameFromPath(mediaInfoList.get(i).csMediaFull).equalsIgnoreCase(CommonMethods.getFileNameFromPath(csImageCover))) {
                mediaInfoList.get(i).csImageCover = csImageCover;
                mediaInfoList.get(i).csImageLocalPath = "";
                break;
            }
        }
    }

    /**
     * Counts filled slots from the start and stops at the first one without a thumbnail, so
     * filled, filled, empty, filled gives 2.
     */
    public int getEmptyIndex() {

        int nEmptyIndex = 0;
        for (MediaInfo imageInfo : mediaInfoList) {
            if (imageInfo.csMediaThumb.length() > 0)
                nEmptyIndex++;
            else
                break;
        }
        return nEmptyIndex;
    }

    /**
     * Takes up to MAX_IMAGES items from the returned list and pads the rest with empty slots.
     */
    public void updateImageList(ArrayList<MediaInfo> tempUpdatedList) {
        mediaInfoList.clear();
        for (int i = 0; i < MAX_IMAGES; i++) {
            if (i < tempUpdatedList.size()) {
                mediaInfoList.add(tempUpdatedList.get(i));
            } else {
                MediaInfo imageInfoObj = new MediaInfo();
                mediaInfoList.add(imageInfoObj);
            }
        }
        imageInfoAdapter.notifyDataSetChanged();
    }

    /**
     * While an upload is still running, the full-screen view opens read-only.
     */
    public void showFullScreenImage(int nPostition) {

        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", nPostition);
        intent.putExtra("mediaInfoList", mediaInfoList);
        intent.putExtra("Title", "");

        if (uploadProgressDialog != null) {
            if (uploadProgressDialog.isShowing() && (uploadProgressDialog.getProgress() != uploadProgressDialog.getMax())) {
                intent.putExtra("isViewOnly", true);
            }
        }
        startActivityForResult(intent, FULLSCREEN_INTENT);
    }

    class ViewHolder extends DNDViewHolder {

        ImageView image;
        RelativeLayout layout_image;
        Object data;

        public ViewHolder(int position) {

            super(position);
        }
    }

    /**
     * Draws one cell per slot of mediaInfoList. getItem returns null, because the cells read the
     * list directly.
     */
    private class GridImageAdapter extends DNDAdapter {

        public GridImageAdapter(Context context) {
            super(context, R.layout.image_cell);
        }

        @Override
        public int getCount() {
            return mediaInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each call inflates a new cell.
            View v = View.inflate(getContext(), R.layout.image_cell, null);

            ViewHolder holder = new ViewHolder(position);
            holder.image = (ImageView) v.findViewById(R.id.image);
            holder.layout_image = (RelativeLayout) v.findViewById(R.id.layout_image);
            v.setTag(holder);

            // Filled cells show the medium image and can be dragged; empty ones show the add
            // placeholder.
            if (mediaInfoList.get(position).csMediumPath.length() > 0) {
                setUpDragNDrop(position, v);
                holder.layout_image.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                // Drawing a filled cell sets its nMediaIndex to its zero-based position.
                mediaInfoList.get(position).nMediaIndex = position;
                Logger.errorLog("Position = " + position);
                Logger.errorLog("Image URL = " + mediaInfoList.get(position).csMediumPath);
                CommonMethods.ShowImage(myContext, holder.image, mediaInfoList.get(position).csMediumPath);
            } else {
                holder.layout_image.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }
            // Tapping a filled cell opens it full-screen. Tapping an empty one offers the gallery
            // or the camera, unless an upload is still running.
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mediaInfoList.get(position).csMediumPath.length() > 0) {
                        showFullScreenImage(position);
                    } else {
                        if (uploadProgressDialog != null) {
                            if (uploadProgressDialog.isShowing() && (uploadProgressDialog.getProgress() != uploadProgressDialog.getMax())) {
                                CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), myContext);
                                return;
                            }
                        }
                        UploadPhoto();
                    }
                }
            });
            return v;
        }
    }

    /**
     * Suggests places for the location field; only publishResults sets resultList.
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

        /**
         * Returns null for an index past the end.
         */
        @Override
        public LocationInfo getItem(int index) {
            LocationInfo item = null;
            if (index < resultList.size())
                item = resultList.get(index);
            return item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            View listItem = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
            // Lookup view for data population
            TextView itemText = (TextView) listItem.findViewById(R.id.location_description);
            LocationInfo item = null;
            if (resultList.size() > position)
                item = resultList.get(position);
            if (item != null) {
                itemText.setText(item.csDescription);
            }
            return listItem;
        }

        /**
         * performFiltering runs on a worker thread and publishResults on the main thread, so the
         * network call happens in the first and the list swap in the second.
         */
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // A null constraint gives empty results, which invalidate the list below.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        autocomplete(constraint.toString());
                        // A copy of locationList, which autocomplete clears and refills on every
                        // query, is handed to publishResults, which makes it resultList.
                        ArrayList<LocationInfo> newList = new ArrayList<>(locationList);

                        // The copied list becomes the filter results.
                        filterResults.values = newList;
                        filterResults.count = newList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence contraint, FilterResults results) {
                    // Results with values replace resultList. A count of zero invalidates the
                    // dropdown instead of refreshing it.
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
}
