/*
 * Lets the user create or edit one rental listing: text fields, price and unit, location, payment
 * email and currency, visibility, and up to MAX_IMAGES photos. onCreate reads the listing ID and
 * name from the intent. init wires the views and asks MyInfo for the account, and its reply in
 * onGetMyData either loads the saved listing or fills in the account address. Photos queue in
 * UploadImageList and upload one at a time through UploadFile, each result taking the next empty
 * slot of mediaInfoList shown in draggableGridView. Save, refresh, activate and delete post JSON
 * on worker threads and answer through Handlers on the UI thread.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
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
import android.widget.Toast;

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
import com.ixsavel.classes.RentItem;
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
 * Receives the callbacks of UploadFile, MyGeoLocation, MyInfo, MyGroups and MyContacts. Each of
 * these helpers is given this activity as its listener in init or onCreate, so their replies write
 * straight into the form fields and lists held below.
 */
public class AddItemRentActivity  extends Activity implements View.OnClickListener,UploadFile.UploadFileListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener, MyGroups.MyGroupsListener,MyContacts.MyContactsListener{

    /**
     * One dialog field shared by the listing load, save, refresh, activate and delete requests.
     * Each request that shows a new dialog overwrites this field, and each response Handler
     * dismisses whatever it holds as its first step.
     */
    ProgressDialog progressDialog;
    /**
     * Set to this at the start of init. onCreate relies on init having run before it builds
     * MyGeoLocation or the loading dialog with it.
     */
    AddItemRentActivity myContext;
    TextView text_title,text_currency_name,text_activate;
    ImageView btn_back,btn_tick,img_refresh,img_activate,img_delete;

    TextView text_retry_upload,text_visibility_detail;
    Spinner spinner_price_per,spinner_paypal_currency,spinner_visibility,spinner_visibility_group;
    EditText edit_item_name,edit_item_description,edit_delivery_instructions,edit_item_rent_price,edit_paypal_email,edit_street_address;
    AutoCompleteTextView edit_autocomplete_location;
    LinearLayout btn_save_item,paypal_layout,settings_layout;
    LinearLayout currency_selection_layout;
    CheckBox chk_paypal_account;
    DNDGridView draggableGridView;
    /**
     * One entry per grid slot. initGridView fills it with MAX_IMAGES blank MediaInfo objects, and
     * later code replaces slots in place or refills it to the same length. The grid and the save
     * treat a slot as holding an image when its csMediumPath is non-empty, while getEmptyIndex
     * tests csMediaThumb.
     */
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    double nPostExpires =0;

    /**
     * Request codes for startActivityForResult, told apart in onActivityResult. The permission
     * requests use the separate literals 100 (camera) and 200 (storage).
     */
    int PHOTO_INTENT = 1,GALLERY_INTENT = 2, MULTI_SELECT_GALLERY_INTENT = 3,FULLSCREEN_INTENT = 4;
    int  CONFIRM_INTENT = 5, CROP_INTENT = 6;

    /**
     * Caps the grid slots, the images taken from a loaded listing, and the count handed to the
     * gallery picker as MAX_RANGE.
     */
    int MAX_IMAGES = 6;

    String csImageTitle = "";
    /**
     * Listing status sent with a save. img_activate toggles it between "1" and "0" before calling
     * the server, and a loaded listing sets it to one of the LISTING_ constants.
     * updateActivateIcon treats only "1" as active.
     */
    String csActivate = "0";
    /**
     * Empty for a new listing. It decides whether onCreate asks for the device location, whether
     * onGetMyData loads a listing, the save mode ("edit" or "add") and whether delete does
     * anything. A successful save stores the ID the server returns, so a second save edits instead
     * of adding.
     */
    String csRentItemID = "";
    String csRentItemName = "";
    /**
     * Keyboard input language recorded while the name is typed, or the ProfileLanguage of a loaded
     * listing; sent with the save as ProfileLanguage.
     */
    String csProfileTitleLocal = "";
    /**
     * File the camera app writes into. It is set in TakePhoto and read again when PHOTO_INTENT
     * returns, because that branch never reads a path from the result intent.
     */
    String csTempCameraImagePath = "";

    UploadFile uploadFile = null;
    ProgressDialog uploadProgressDialog;

    /**
     * Remembers whether the camera or the gallery was chosen, across the asynchronous permission
     * requests that end in onRequestPermissionsResult.
     */
    boolean isPhoto = false;
    boolean isFromView = false;
    /**
     * One-shot flag set just before code writes edit_autocomplete_location. The TextWatcher sees
     * it, clears it, and keeps csPlaceID and the coordinates instead of wiping them as it does for
     * typed edits.
     */
    boolean isAddressUpdated = false;
    /**
     * Set just before a loaded listing selects its visibility option, so the spinner listener's
     * next call keeps selectedGroupInfo and selectedContact instead of clearing them.
     */
    boolean isNewlyLoaded = false;
    /**
     * Tells spinner_visibility_group's listener which list its positions index: true for
     * groupInfoList, false for contactList.
     */
    boolean isGroupSelected = false;

    View navigation;

    /**
     * Text of the chosen price unit, one of unitOptionList's entries. It is set by
     * spinner_price_per and by a loaded listing's price_per, and sent as price_per.
     */
    String csUnit = "";

    /**
     * Place ID of the chosen suggestion. The location TextWatcher empties it on typed edits, and
     * an empty value makes focus loss and save clear the location text. Its start value "0" is
     * non-empty, so a location set by code on a new listing is kept.
     */
    String csPlaceID = "0";
    /**
     * Coordinates sent with the save. They come from the device location, the account, a loaded
     * listing or placeDetail, and are blanked whenever the place changes.
     */
    String csLatitude = "";
    String csLongitude = "";
    /**
     * Account address and coordinates stored by onGetMyData. They become the location of a new
     * listing when no device location has been set, or when the location lookup fails.
     */
    String csAccLatitude = "";
    String csAccLongitude = "";
    String csAccStreetAddress = "";
    String csAccAddress = "";

    /**
     * Suggestions from the last autocomplete call; autocomplete swaps in a new list for each
     * query.
     */
    ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();
    LocationInfo selectedLocationInfo = null;
    ArrayAdapter<String> pricePerArrayAdapter = null;

    /**
     * Static, so it is shared by every instance and outlives this screen. spinnerForUnitType
     * refills it on each call.
     */
    public static ArrayList<String> unitOptionList = new ArrayList<String>();
    /**
     * Position 0 holds a prompt, so spinner position p stands for countryArrayList index p - 1.
     */
    ArrayAdapter<String> currencyArrayAdapter = null;
    ArrayAdapter<String> visibilityAdapter = null;
    /**
     * Shared by the group and the contact list. Position 0 is a prompt, so position p stands for
     * index p - 1 of whichever list is active.
     */
    ArrayAdapter<String> groupOrContactAdapter = null;
    /**
     * Queue of images to upload. The head is the one in flight; onImageUploadDone removes it and
     * starts the next, and a failure leaves it in place for the retry link.
     */
    ArrayList<MediaInfo> UploadImageList = new ArrayList<MediaInfo>();
    /**
     * Visibility options. After spinnerForVisibility the "-1" prompt sits at index 0 of this list
     * itself, so spinner positions equal list indexes with no offset.
     */
    ArrayList<OptionType> profileVisibilityList = new ArrayList<OptionType>();
    ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
    ArrayList<AppContact> contactList = new ArrayList<AppContact>();
    /**
     * Static, so shared across instances. It is reloaded in onGetMyData and whenever the payment
     * checkbox is checked, and sorted by name in spinnerForCurrencyList.
     */
    public static ArrayList<Country> countryArrayList = new ArrayList<Country>();

    /**
     * Currency to send, null while the prompt row is selected. preSelectedCurrencyCountry on the
     * next line holds the account's country as found by updateSelectedCountry, and a difference
     * between the two makes a save ask UpdateCurrencyMessage first.
     */
    public Country selectedCurrencyCountry = null;
    public Country preSelectedCurrencyCountry = null;
    /**
     * Set to the prompt option by spinnerForVisibility during init, so later code reads it without
     * a null check. A save is refused while its ID is "-1".
     */
    OptionType selectedProfileVisibility = null;
    /**
     * The group or, on the next line, the contact that the listing is limited to. The matching
     * visibility option requires it on save, and its ID is sent as PostVisibilityItemId.
     */
    GroupInfo selectedGroupInfo = null;
    AppContact selectedContact = null;
    xRefTable xRefTableObject = null;

    BottomNavigationBar bottomNavigationBar = null;
    /**
     * While this is eNone, a successful save opens ConfirmPostActivity; any other value asks
     * bottomNavigationBar to open that screen instead.
     */
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;

    MyInfo myInfo;
    MyGroups myGroups;
    MyContacts myContacts;

    GridImageAdapter imageInfoAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so that the layout is
        // inflated with it.
        if(CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_item_rent);
        Logger.writeErrorLog(AddItemRentActivity.this, getClass().getSimpleName() + ": class started");
        // getString(key) without a default returns null when the extra is missing, so
        // csRentItemName can be null, while the ID falls back to an empty string.
        Bundle bundle=getIntent().getExtras();
        csRentItemID = bundle.getString("csRentItemID", "");
        csRentItemName = bundle.getString("csRentItemName");
        isFromView = bundle.getBoolean("isFromView",false);
        // init must run first: it sets myContext and looks up the views that initGridView and
        // navigationBarInit use.
        init();
        initGridView();
        navigationBarInit();

        // Only a new listing asks for the device location; an existing one takes its location from
        // the server reply.
        if(csRentItemID == null || csRentItemID.length() <= 0) {
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(this);
            myGeoLocation.getGeoLocation();
        }
        // Stays up until onGetMyData dismisses it for a new listing, getRentItemPostHandler
        // dismisses it after a load, or onFail runs with continueThread true. getRentItemPostData
        // reuses it while it is still showing.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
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

    @Override
    public void onBackPressed()
    {
        // When this screen is the only one in its task, back asks for confirmation through
        // exitMessage instead of leaving at once.
        if(myContext.isTaskRoot())
        {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        }
        else
        {
            super.onBackPressed();
        }
    }

    public void exitMessage() {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));

            // Yes finishes the activity; No only closes the dialog.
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
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    public void init()
    {
        // Assigned first because every view listener and helper created below uses it as context
        // or listener.
        myContext = this;

        btn_back = (ImageView)findViewById(R.id.btn_back);
        btn_tick = (ImageView)findViewById(R.id.btn_tick);
        img_refresh = (ImageView)findViewById(R.id.img_refresh);
        img_activate = (ImageView)findViewById(R.id.img_activate);
        img_delete = (ImageView)findViewById(R.id.img_delete);

        text_title = (TextView)findViewById(R.id.textTitle);
        text_activate = (TextView)findViewById(R.id.text_activate);
        text_currency_name = (TextView)findViewById(R.id.text_currency_name);
        text_retry_upload = (TextView)findViewById(R.id.text_retry_upload);
        text_visibility_detail = (TextView)findViewById(R.id.text_visibility_detail);

        edit_item_name = (EditText)findViewById(R.id.edit_item_name);
        edit_item_description = (EditText)findViewById(R.id.edit_item_description);
        edit_street_address = (EditText)findViewById(R.id.edit_street_address);
        edit_delivery_instructions = (EditText)findViewById(R.id.edit_delivery_instructions);
        edit_item_rent_price = (EditText)findViewById(R.id.edit_item_rent_price);
        edit_paypal_email = (EditText)findViewById(R.id.edit_paypal_email);
        edit_autocomplete_location = (AutoCompleteTextView)findViewById(R.id.edit_autocomplete_location);
        paypal_layout = (LinearLayout)findViewById(R.id.paypal_layout);
        settings_layout = (LinearLayout)findViewById(R.id.settings_layout);
        currency_selection_layout = (LinearLayout)findViewById(R.id.currency_selection_layout);

        btn_save_item = (LinearLayout)findViewById(R.id.btn_save_item);

        spinner_price_per = (Spinner) findViewById(R.id.spinner_price_per);
        spinner_paypal_currency = (Spinner) findViewById(R.id.spinner_paypal_currency);
        spinner_visibility = (Spinner) findViewById(R.id.spinner_visibility);
        spinner_visibility_group = (Spinner) findViewById(R.id.spinner_visibility_group);
        draggableGridView = (DNDGridView) findViewById(R.id.draggableGridView);
        chk_paypal_account = (CheckBox) findViewById(R.id.chk_paypal_account);

        // A passed name marks an existing listing: it becomes the title, and the block holding
        // refresh, activate and delete is shown only then.
        if(csRentItemName != null && csRentItemName.length() > 0){
            text_title.setText(csRentItemName);
            settings_layout.setVisibility(View.VISIBLE);
        }else {
            settings_layout.setVisibility(View.GONE);
        }

        // These views share onClick, which dispatches on the view ID.
        img_refresh.setOnClickListener(myContext);
        img_activate.setOnClickListener(myContext);
        img_delete.setOnClickListener(myContext);
        text_retry_upload.setOnClickListener(myContext);

        btn_save_item.setOnClickListener(this);
        btn_tick.setOnClickListener(this);
        btn_back.setOnClickListener(this);

        // Checking the box reloads the country list, rebuilds the currency spinner and enables the
        // email field. The currency selector and the taller layout appear only when the account's
        // country has a paypalSupportedInd other than "1". setChecked on a loaded listing also
        // runs this listener when it changes the state.
        chk_paypal_account.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonMethods.hideSoftKeyboard(myContext);
                CommonMethods.addActionPerformedEventOnFlurry("ADD_RENTAL_ITEM", "PayPal_Enabled");
                if(isChecked){

                    countryArrayList = xRefTable.getCountryList(myContext, true);
                    spinnerForCurrencyList();

                    edit_paypal_email.setEnabled(true);

                    if(preSelectedCurrencyCountry != null
                            && !preSelectedCurrencyCountry.paypalSupportedInd.equalsIgnoreCase("1")){
                        currency_selection_layout.setVisibility(View.VISIBLE);
                        resizePaypalLayout(true);
                    }
                }
                else {
                    // Unchecking PayPal resets the currency to the account country's currency.
                    // preSelectedCurrencyCountry is null when updateSelectedCountry found no match.
                    selectedCurrencyCountry = preSelectedCurrencyCountry;
                    if (selectedCurrencyCountry != null) {
                        text_currency_name.setText(selectedCurrencyCountry.csCurrencyName);
                    }
                    loadCurrency();
                    edit_paypal_email.setEnabled(false);
                    currency_selection_layout.setVisibility(View.GONE);
                    resizePaypalLayout(false);
                }
            }
        });


        // Both callbacks record the current keyboard input language, so csProfileTitleLocal
        // reflects the language in use at the last edit of the name.
        edit_item_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  "+csProfileTitleLocal);
            }
            @Override
            public void afterTextChanged(Editable s) {
                csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
                Log.e(AppConstants.TAG, "csProfile Title Locale =  "+csProfileTitleLocal);
            }
        });


        // While the finger is down the parent may not intercept touches, so the multi-line field
        // scrolls its own text; ACTION_UP hands control back. Returning false keeps the normal
        // EditText handling.
        edit_item_description.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_item_description) {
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

        // Same touch handling as the description field, applied to the delivery instructions.
        edit_delivery_instructions.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_delivery_instructions) {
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
        // setText fires the TextWatcher, which empties csPlaceID; assigning csPlaceID afterwards
        // restores it. The coordinates then stay blank until placeDetail fills them for this
        // place.
        edit_autocomplete_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,long id) {

                selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(i);
                edit_autocomplete_location.setText(selectedLocationInfo.csDescription);
                edit_autocomplete_location.setSelection(edit_autocomplete_location.getText().toString().length());
                csPlaceID = selectedLocationInfo.csPlaceId;
                csLatitude = "";
                csLongitude = "";
                placeDetail(selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        // Any edit not flagged by isAddressUpdated drops the place and its coordinates. For
        // example, typing one more letter after picking a suggestion empties csPlaceID, and the
        // text is then cleared on focus loss.
        edit_autocomplete_location.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                if (isAddressUpdated) {
                    isAddressUpdated = false;
                }else {
                    csLatitude = "";
                    csPlaceID = "";
                    csLongitude = "";
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Leaving the field while csPlaceID is empty clears the text. Only a picked suggestion or
        // an address written by code survives.
        edit_autocomplete_location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if (csPlaceID.length() <= 0) {
                        edit_autocomplete_location.setText("");
                    }
                }
            }
        });

        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonResponse) {
            }
        });

        // Initialize the ArrayAdapter
        pricePerArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        spinnerForUnitType();

        // Positions match unitOptionList indexes because spinnerForUnitType fills the list and the
        // adapter in the same order. The selected row's text is forced to black.
        spinner_price_per.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                ((TextView) spinner_price_per.getSelectedView().findViewById(
                        android.R.id.text1)).setTextColor(Color.BLACK);

                csUnit = unitOptionList.get(arg2);
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        // Holds only the prompt until spinnerForCurrencyList fills it; the spinner is given this
        // adapter there.
        currencyArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        currencyArrayAdapter.add(getResources().getString(R.string.id_paypal_payment_currency));
        spinner_paypal_currency.setSelection(0);

        // Position 0 is the prompt and clears the choice. Any other position p maps to
        // countryArrayList index p - 1, so position 3 selects the country at index 2.
        spinner_paypal_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                ((TextView) spinner_paypal_currency.getSelectedView().findViewById(
                        android.R.id.text1)).setTextColor(Color.BLACK);

                if (arg2 == 0) {
                    selectedCurrencyCountry = null;
                } else {
                    selectedCurrencyCountry = countryArrayList.get(arg2-1);
                    CommonMethods.hideSoftKeyboard(myContext);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);

        myContacts = new MyContacts(myContext);
        myContacts.setListener(this);

        // The listener is set before getMyInfo is called further down, so the account reply
        // reaches onGetMyData.
        myInfo = new MyInfo(myContext);
        myInfo.setListener(myContext);

        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);

        // Its single entry is removed by spinnerForVisibility, which rebuilds the adapter from
        // profileVisibilityList.
        visibilityAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        visibilityAdapter.add(getResources().getString(R.string.id_visible_within_country));
        spinner_visibility.setSelection(0);

        // The stored visibility options fill the spinner before its listener is set, as the screen
        // opens with them.
        profileVisibilityList = xRefTable.getProfileVisibilityList(myContext);
        spinnerForVisibility();

        // Except on the first call after a load, each selection drops any chosen group or contact.
        // The rest runs only when the option differs from selectedProfileVisibility. Country and
        // worldwide hide the second spinner. Group and contact fetch their list once, or rebuild
        // the spinner from the cached one, and show it. The "-1" prompt hides it.
        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ((TextView) spinner_visibility.getSelectedView().findViewById(
                        android.R.id.text1)).setTextColor(Color.BLACK);

                if(!isNewlyLoaded) {
                    selectedGroupInfo = null;
                    selectedContact = null;
                }
                isNewlyLoaded = false;
                String id = profileVisibilityList.get(arg2).csOptionID;
                if (!selectedProfileVisibility.csOptionID.equalsIgnoreCase(profileVisibilityList.get(arg2).csOptionID)) {
                    selectedProfileVisibility = profileVisibilityList.get(arg2);
                    // selectedProfileVisibility is already updated when this branch returns, so
                    // the new option stays selected even though the register dialog stops the rest
                    // of the handling.
                    if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
                        CommonMethods.showRegisterDialog(myContext);
                        return;
                    } else {

                        if (id.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY)
                                || id.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {
                            selectedGroupInfo = null;
                            selectedContact = null;
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                            spinner_visibility_group.setVisibility(View.GONE);
                        }
                        else if (id.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                            if (groupInfoList.size() <= 0) {
                                myGroups.getContactGroupList();
                            }else {
                                spinnerForGroup();
                            }

                            isGroupSelected = true;
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                        }
                        else  if (id.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));

                            if (contactList.size() <= 0) {
                                myContacts.getContactsList();
                            }else {
                                spinnerForContact();
                            }

                            isGroupSelected = false;
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                        }
                        else {
                            spinner_visibility_group.setVisibility(View.GONE);
                        }
                    }
                    }
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
        // The account's data ends the loading: onGetMyData fills a new item or loads the one edited.
        myInfo.getMyInfo();

        groupOrContactAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);

        // Position 0 is the prompt and keeps the earlier choice. Other positions index
        // groupInfoList or contactList by p - 1, chosen by isGroupSelected.
        spinner_visibility_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                ((TextView) spinner_visibility_group.getSelectedView().findViewById(
                        android.R.id.text1)).setTextColor(Color.BLACK);

                if (arg2 == 0 ) {
                    return;
                }

                if (isGroupSelected) {
                    selectedGroupInfo = groupInfoList.get(arg2 - 1);
                }else {
                    selectedContact = contactList.get(arg2 - 1);
                }

                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });
    }


    public void navigationBarInit() {

        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("ADD_RENTAL_ITEM");
        // Marks the add button as the current one. For an existing listing, setRequiredSave(true)
        // is also passed to the bar.
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);

        if(csRentItemName != null && csRentItemName.length() > 0){
            bottomNavigationBar.setRequiredSave(true);
        }
    }

    public void onClick(View v) {

        // The keyboard is hidden for every click before the action runs.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.text_retry_upload: {
                // Retries the head of UploadImageList, which a failed upload leaves in the queue.
                startUploading(false);
                text_retry_upload.setVisibility(View.GONE);
            }
            break;
            case R.id.img_refresh: {
                // Refresh needs registered keys and a network connection before
                // refreshRentItemPost runs.
                if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
                    CommonMethods.showRegisterDialog(myContext);
                } else {
                    if (!CommonMethods.isNetworkAvailable(myContext)) {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    } else {
                        CommonMethods.addActionPerformedEventOnFlurry("ADD_RENTAL_ITEM", "Refresh_Used");
                        refreshRentItemPost();
                    }
                }
            }
            break;
            case R.id.img_activate: {
                if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
                    CommonMethods.showRegisterDialog(myContext);
                } else {
                    // The status flips before the request so activatePost both announces and sends
                    // the new value. activateDeativatePostHandler flips it back when the server
                    // reports a failure inside "result".
                    csActivate = csActivate.equalsIgnoreCase("1") ? "0" : "1";
                    if (csActivate.equalsIgnoreCase("0")) {
                        CommonMethods.addActionPerformedEventOnFlurry("ADD_RENTAL_ITEM", "Post_Deactivated");
                    } else {
                        CommonMethods.addActionPerformedEventOnFlurry("ADD_RENTAL_ITEM", "Post_Activated");
                    }
                    activatePost();
                    updateActivateIcon();
                }
            }
            break;
            case R.id.img_delete: {
                // Deleting needs a network and a saved listing ID; for an unsaved listing nothing
                // happens. A confirmation dialog comes before the request.
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                } else {
                    if (csRentItemID.length() > 0) {
                        CommonMethods.addActionPerformedEventOnFlurry("ADD_RENTAL_ITEM", "Item_Deleted");
                        removeRentItemPostMessage();
                    }
                }
            }
            break;
            case R.id.btn_tick:{
                // The toolbar tick and the save button run the same save path.
                addRentPost();
            }
            break;
            case R.id.btn_save_item:{
                addRentPost();
            }
            break;

        }
    }

    @Override
    public void onGetMyGroups(ArrayList<GroupInfo> groupList) {
        // Replaces the cached groups. spinnerForGroup also reselects selectedGroupInfo, which a
        // loaded listing sets before this list arrives.
        groupInfoList = groupList;
        if (groupInfoList.size() > 0) {
            spinnerForGroup();
        } else {
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetMyGroupsFailed(String csErrorCode, String csErrorReason) {
        CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + csErrorCode
                + "\n" + getResources().getString(R.string.id_error_reason) + " " + csErrorReason, myContext);
    }

    @Override
    public void onUpdateMyGroup(boolean isSuccess) {
    }

    @Override
    public void onGetContacts(ArrayList<AppContact> contactArray) {
        // Replaces the cached contacts and rebuilds the spinner when any arrived; an empty reply
        // shows a toast.
        contactList = contactArray;
        if (contactList.size() > 0) {
            spinnerForContact();
        } else {
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onGetContactsFailed(String csErrorCode, String csErrorMessage) {
        CommonMethods.showMessageBox("", csErrorMessage, myContext);
    }

    @Override
    public void onUpdateMyContacts(boolean isSuccess) {
    }

    @Override
    public void onGetGeoLocation(JSONObject jsonResponse) {
        try {

            // The shown address is rebuilt as "city, country", replacing formatted_address: city
            // Lyon and country France give "Lyon, France". Coordinates come from
            // AppConstants.latitude and longitude, not from this response. isAddressUpdated is set
            // first so the TextWatcher keeps them. This overwrites an account address that
            // onGetMyData may already have written. A missing key lands in the JSONException
            // message box.
            if (jsonResponse.has("location")) {
                JSONObject location = jsonResponse.getJSONObject("location");
                String country = location.getString("countryname");
                String city = location.getString("city");
                String formatted_address = location.getString("formatted_address");
                formatted_address = city + ", " + country;
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);
                isAddressUpdated = true;
                edit_autocomplete_location.setText(formatted_address);
                edit_street_address.setText("");
            } else if (jsonResponse.has("Error")) {

                String errorCode = jsonResponse.getString("code");
                String errorMessage = jsonResponse.getString("Error");
                CommonMethods.showMessageBox("", errorMessage, myContext);
            }
        } catch (JSONException e) {

            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String csMessage) {

        // Falls back to the account address only when onGetMyData has already stored a non-empty
        // street address. Before that the csAcc fields are empty and the location is left alone.
        if (csMessage.length() > 0) {
            CommonMethods.showMessageBox("", csMessage, myContext);
        }

        if (csAccStreetAddress.length() > 0) {
            isAddressUpdated = true;
            csLatitude = csAccLatitude;
            csLongitude = csAccLongitude;
            edit_autocomplete_location.setText(csAccAddress);
            edit_street_address.setText(csAccStreetAddress);
        }
    }

    public void onFail(boolean continueThread) {

        // Dismisses the loading dialog only when continueThread is true; otherwise it stays up.
        if (continueThread) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onGetMyData(JSONObject jsonResponse) {

        String csCountryID= "";
        // Reads the account country and address. A missing key throws JSONException, which is only
        // logged, leaving csCountryID and the fields not yet read at their previous values.
        try {

            if (jsonResponse.has("CountryId")) {
                csCountryID = jsonResponse.getString("CountryId");

                csAccStreetAddress = jsonResponse.getString("UserStreetAddress");
                csAccAddress = jsonResponse.getString("UserAddress");
                csAccLatitude = jsonResponse.getString("Userlatitude");
                csAccLongitude = jsonResponse.getString("Userlongitude");

                if (csAccStreetAddress == null) {
                    csAccStreetAddress = "";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The country list must be loaded before updateSelectedCountry searches it, and the
        // listing load below starts only after the account currency has been picked.
        countryArrayList = xRefTable.getCountryList(myContext, true);
        updateSelectedCountry(csCountryID);

        // An existing listing keeps the dialog up and loads its data. A new one dismisses the
        // dialog and takes the account address only when no device location has set csLatitude
        // yet.
        if(csRentItemID != null && csRentItemID.length() > 0) {
            getRentItemPostData();
        }
        else{
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if(csLatitude.length() <= 0){
                isAddressUpdated = true;
                csLatitude = csAccLatitude;
                csLongitude = csAccLongitude;
                edit_autocomplete_location.setText(csAccAddress);
                edit_street_address.setText(csAccStreetAddress);
            }
        }
    }

    /**
     * Selects the row of selectedCurrencyCountry at list index + 1, so index 4 gives position 5;
     * null selects the prompt. If the country is not in the list, the selection is left as it was.
     */
    public void loadCurrency() {

        if(selectedCurrencyCountry != null) {

            int i = 0;
            for (i = 0; i < countryArrayList.size(); i++) {

                if (selectedCurrencyCountry.csCountryID.equalsIgnoreCase(countryArrayList.get(i).csCountryID)) {
                    spinner_paypal_currency.setSelection(i+1);
                    break;
                }
            }
        }else {
            spinner_paypal_currency.setSelection(0);
        }
    }

    /**
     * Looks up the account's country by ID and makes it both the chosen and the reference
     * currency, showing its currency name. When its paypalSupportedInd is "1" the currency
     * selector is hidden and the block shrunk. With no match, for example an empty ID after a
     * failed account read, nothing changes.
     */
    public void updateSelectedCountry(String countryID){

        for(int i = 0; i < countryArrayList.size(); i++){

            Country country = countryArrayList.get(i);
            if(country.csCountryID.equalsIgnoreCase(countryID)){

                preSelectedCurrencyCountry = country;
                selectedCurrencyCountry = country;
                text_currency_name.setText(selectedCurrencyCountry.csCurrencyName);
                spinner_paypal_currency.setSelection(i+1);

                if(preSelectedCurrencyCountry != null
                        && preSelectedCurrencyCountry.paypalSupportedInd.equalsIgnoreCase("1")){
                    currency_selection_layout.setVisibility(View.GONE);

                    resizePaypalLayout(false);
                }
                break;
            }
        }
    }

    /**
     * Only "1" shows the deactivate action and the green refresh icon. Any other value, including
     * a loaded LISTING_ status that isn't "1", shows activate and the grey icon.
     */
    public void updateActivateIcon(){

        if(csActivate.equalsIgnoreCase("1")){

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
     * No offset is added because the prompt is part of profileVisibilityList itself. With no
     * match, the earlier option stays selected.
     */
    public void loadVisibilityOption(String postVisibilityTypeId) {

        for (int i = 0; i < profileVisibilityList.size(); i++) {

            if (postVisibilityTypeId.equalsIgnoreCase(profileVisibilityList.get(i).csOptionID)) {
                selectedProfileVisibility = profileVisibilityList.get(i);
                spinner_visibility.setSelection(i);
                break;
            }
        }
    }

    /**
     * Position i + 1 skips the prompt row. selectedGroupInfo must be non-null, which
     * spinnerForGroup checks before calling.
     */
    public void loadVisibilityGroup() {

        for (int i = 0; i < groupInfoList.size(); i++) {

            if (selectedGroupInfo.csGroupID.equalsIgnoreCase(groupInfoList.get(i).csGroupID)) {
                spinner_visibility_group.setSelection(i+1);
                break;
            }
        }
    }

    /**
     * Same as loadVisibilityGroup, matching contactList by csUserID; selectedContact must be
     * non-null.
     */
    public void loadVisibilityContact() {

        for (int i = 0; i < contactList.size(); i++) {

            if (selectedContact.csUserID.equalsIgnoreCase(contactList.get(i).csUserID)) {
                spinner_visibility_group.setSelection(i+1);
                break;
            }
        }
    }

    /**
     * Reads the option that loadVisibilityOption selected; if none matched, the prompt stays and
     * no branch runs. A saved group or contact is rebuilt from the item ID and name in the reply,
     * so a save can send it before the lists arrive. The list is then fetched if empty, or the
     * spinner is rebuilt from the cache.
     */
    public void showVisibilityOption(String postVisibilityItemId, String visibletogroupname, String visibletocontactname) {

        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY)
                || selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {

            text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
        }
        else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {

            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));

            // Only the saved ID and group name are known here; the other GroupInfo fields get
            // empty or null values.
            GroupInfo groupInfo = new GroupInfo(postVisibilityItemId,visibletogroupname,"","",null, AppConstants.CONTACT_GROUP);
            selectedGroupInfo = groupInfo;

            spinner_visibility_group.setVisibility(View.VISIBLE);
            isGroupSelected = true;

            if (groupInfoList.size() <= 0) {
                myGroups.getContactGroupList();
            }else {
                spinnerForGroup();
            }

        }
        else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {

            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));

            // The contact's name and email both hold visibletocontactname; the remaining fields
            // get fixed defaults.
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.csPhoneNumber = "";

            AppContact contact = new AppContact();
            contact.csUserID = postVisibilityItemId;
            contact.csEJabberedId = null;
            contact.csUserName = visibletocontactname;
            contact.csEmail = visibletocontactname;
            contact.csFirstName = "";
            contact.csLastName = "";
            contact.csNickName = "";
            contact.contactInfo = contactInfo;
            contact.mediaInfo = null;

            contact.nModifiedDate = 0;
            contact.isContactAdded = true;
            contact.isBlocked = false;
            contact.inGroups = false;
            contact.has_left = false;
            selectedContact = contact;

            spinner_visibility_group.setVisibility(View.VISIBLE);
            isGroupSelected = false;

            if (contactList.size() <= 0) {
                myContacts.getContactsList();
            }else {
                spinnerForContact();
            }
        }
    }

    /**
     * Matches the saved price_per text against the current resource strings, ignoring case. With
     * no match the spinner stays where it was.
     */
    public void loadUnitType(){

        for (int i = 0; i < unitOptionList.size(); i++) {
            if (csUnit.equalsIgnoreCase(unitOptionList.get(i))) {
                spinner_price_per.setSelection(i);
                break;
            }
        }
    }

    /**
     * The adapter and unitOptionList get the same five strings in the same order, so spinner
     * position p reads unitOptionList.get(p); position 2, for example, is the week string.
     */
    public void spinnerForUnitType() {

        pricePerArrayAdapter.clear();
        pricePerArrayAdapter.add(getResources().getString(R.string.id_hour));
        pricePerArrayAdapter.add(getResources().getString(R.string.id_day));
        pricePerArrayAdapter.add(getResources().getString(R.string.id_week));
        pricePerArrayAdapter.add(getResources().getString(R.string.id_month));
        pricePerArrayAdapter.add(getResources().getString(R.string.id_annum));


        unitOptionList.clear();
        unitOptionList.add(getResources().getString(R.string.id_hour));
        unitOptionList.add(getResources().getString(R.string.id_day));
        unitOptionList.add(getResources().getString(R.string.id_week));
        unitOptionList.add(getResources().getString(R.string.id_month));
        unitOptionList.add(getResources().getString(R.string.id_annum));

        spinner_price_per.setSelection(0);
        spinner_price_per.setAdapter(pricePerArrayAdapter);
    }

    /**
     * Inserts the "-1" prompt at index 0 of profileVisibilityList itself and selects it, making it
     * the first selectedProfileVisibility. Each call adds one more prompt, and init calls it once,
     * right after loading the list.
     */
    public void spinnerForVisibility() {

        visibilityAdapter.clear();

        OptionType optionType;

        optionType = new OptionType("-1", getResources().getString(R.string.id_select_visibility));
        profileVisibilityList.add(0, optionType);

        for (int i = 0; i < profileVisibilityList.size(); i++) {
            visibilityAdapter.add(profileVisibilityList.get(i).csOptionName);
        }
        selectedProfileVisibility = profileVisibilityList.get(0);
        spinner_visibility.setAdapter(visibilityAdapter);
        spinner_visibility.setSelection(0);
    }

    /**
     * Rebuilds the group rows after the prompt and selects the prompt. It then reselects
     * selectedGroupInfo if one is set, for example by a loaded listing.
     */
    public void spinnerForGroup() {

        groupOrContactAdapter.clear();

        groupOrContactAdapter.add(getResources().getString(R.string.id_select_group));
        for (int i = 0; i < groupInfoList.size(); i++) {
            groupOrContactAdapter.add(groupInfoList.get(i).csGroupName);
        }
        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);

        if (selectedGroupInfo != null) {
            loadVisibilityGroup();
        }
    }


    public void spinnerForContact() {
    }

    /**
     * Opens the viewer at the tapped slot with the whole slot list and the current name as title;
     * its reply comes back as FULLSCREEN_INTENT.
     */
    public void showFullScreenImage(int index){
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", index);
        intent.putExtra("mediaInfoList", mediaInfoList);
        intent.putExtra("Title", edit_item_name.getText().toString());

        // An upload counts as running while its dialog shows and progress is below max; the viewer
        // is then opened view-only.
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()){
            intent.putExtra("isViewOnly", true);
        }
        startActivityForResult(intent, FULLSCREEN_INTENT);
    }


    /**
     * Option 0 picks from the gallery, which needs storage permission only. Option 1 uses the
     * camera, which needs camera and then storage permission. The cancel button sits in the
     * positive slot.
     */
    public void AddImage() {
        final CharSequence[] options = {getResources().getString(R.string.id_choose_a_photo),
                getResources().getString(R.string.id_choose_from_camera)};

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));


        builder.setItems(options, new DialogInterface.OnClickListener() {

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
        }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        builder.show();
    }

    public void TakePhotoPermission() {
        // Without camera permission it asks with code 100; once granted, the chain continues with
        // the storage check.
        int Permission = ContextCompat.checkSelfPermission(myContext,
                android.Manifest.permission.CAMERA);
        if (Permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{android.Manifest.permission.CAMERA}, 100);
        } else {
            TakeStoragePermission();
        }
    }

    public void TakeStoragePermission() {

        // Storage permission is asked with code 200; once it is held, isPhoto picks the camera or
        // the multi-select gallery.
        int Permission = ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else {
            if (isPhoto){
                TakePhoto();
            }
            else
            {
                TakePhotoFromMultiSelectGallery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 continues to the storage check, and code 200 launches the chosen source. An
        // empty grantResults, as for a cancelled request, counts as a denial and goes to
        // showPermissionPopup.
        if (requestCode == 100) {

            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                TakeStoragePermission();
            } else {
                showPermissionPopup();
            }

        } else if (requestCode == 200) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                if (isPhoto){
                    TakePhoto();
                }else {
                    TakePhotoFromMultiSelectGallery();
                }
            } else {
                showPermissionPopup();
            }
        }
    }

    public void showPermissionPopup() {

        // Lists only permissions still denied for which shouldShowRequestPermissionRationale is
        // false; the camera is checked only on the camera path. Each name is added with ", " and
        // the last two characters are cut, so names A and B become "A, B". If nothing qualifies,
        // no dialog appears.
        String permissionDisplayString = "";

        if (isPhoto) {
            int Permission = ContextCompat.checkSelfPermission(myContext,
                    Manifest.permission.CAMERA);
            if (Permission != PackageManager.PERMISSION_GRANTED) {
                boolean show = ActivityCompat.shouldShowRequestPermissionRationale(myContext, android.Manifest.permission.CAMERA);
                if (!show) {
                    permissionDisplayString = getResources().getString(R.string.id_camera) +", ";
                }
            }
        }

        int Permission = ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        if (Permission != PackageManager.PERMISSION_GRANTED) {
            boolean show = ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!show) {
                permissionDisplayString = permissionDisplayString + getResources().getString(R.string.id_storage) +", ";
            }
        }

        if(permissionDisplayString.length() > 0) {
            permissionDisplayString = permissionDisplayString.substring(0, permissionDisplayString.length()-2);

            String msg = getResources().getString(R.string.id_permission_denied_msg);
            msg = String.format(msg, permissionDisplayString);

            AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(msg);
            builder.setPositiveButton(getResources().getString(R.string.id_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });

            builder.show();
        }
    }


    public void TakePhotoFromGallery() {
        // Single-image pick; the GALLERY_INTENT branch of onActivityResult resolves its path and
        // uploads it.
        Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_INTENT);
    }

    public void TakePhotoFromMultiSelectGallery(){

        // The picker may return only as many images as there are free slots: with slots 0 and 1
        // filled, getEmptyIndex gives 2 and MAX_RANGE is 4.
        int range = getEmptyIndex();

        range = MAX_IMAGES - range;
        Intent cameraIntent = new Intent(this,CustomPhotoGalleryActivity.class);

        cameraIntent.putExtra("MAX_RANGE",range);
        startActivityForResult(cameraIntent, MULTI_SELECT_GALLERY_INTENT);
    }

    public void TakePhoto() {

        try {

            // The camera app writes straight into the created file. Pre-Lollipop devices get a
            // file Uri; newer ones get a content Uri from FileProvider under the given authority,
            // which has to match the provider declared for the app. If no file was created nothing
            // starts, and errors are only logged.
            File photo = CommonMethods.getPathForCameraImage(this);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (photo != null) {

                csTempCameraImagePath = photo.getAbsolutePath();

                intent.putExtra( MediaStore.EXTRA_OUTPUT, (CommonMethods.isBuildBelowLollipop()
                        ? Uri.fromFile(new File(csTempCameraImagePath))
                        : FileProvider.getUriForFile(myContext,"com.ixsavel.workapp.provider", photo) ));

                startActivityForResult(intent, PHOTO_INTENT);
            }

        } catch (Exception e) {

            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(AppConstants.TAG, "Result Code = " + resultCode);
        Log.e(AppConstants.TAG, "requestCode = " + requestCode);

        // Single gallery pick: the content Uri is resolved to a file path and uploaded directly
        // with uploadImageOrFile, outside the UploadImageList queue.
        if (requestCode == GALLERY_INTENT) {

            if (resultCode == RESULT_OK) {

                Uri fullPhotoUri = data.getData();

                Bundle bundle = data.getExtras();

                String csMediaPath = CommonMethods.getRealPathFromURI(fullPhotoUri, myContext);

                if (csMediaPath != null && csMediaPath.length() > 0) {
                    File file = new File(csMediaPath);
                    uploadFile.uploadImageOrFile(file, AppConstants.RENT, "image/jpg", "", true);
                }
            }
        } else if (requestCode == MULTI_SELECT_GALLERY_INTENT) {
            // Make sure the request was successful
			if (resultCode == RESULT_OK) {

				try {
                    // Each returned path becomes one queue entry. The queue is cleared first, so
                    // only this batch uploads, and a missing list throws and shows the error as a
                    // toast.
                    Bundle bundle = data.getExtras();
                    ArrayList<String> results = bundle.getStringArrayList("selectedImages");
                    UploadImageList.clear();
                    for (String file : results) {
                        MediaInfo mediaInfo = new MediaInfo(file,"");
                        UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);
				} catch (Exception e) {
					Toast.makeText(myContext, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

			}
        } else if (requestCode == PHOTO_INTENT) {

            if (resultCode == RESULT_OK) {

                // The camera file is copied into the app cache under the same name and the
                // original is deleted. Only the copy is queued and uploaded, and only if it
                // exists.
                File file = new File(csTempCameraImagePath);
                String copyPath = myContext.getCacheDir().getAbsolutePath() + "/"+ file.getName();
                CommonMethods.copyFile(myContext, csTempCameraImagePath, copyPath);
                file.delete();

                if (new File(copyPath).exists()) {

                    ArrayList<String> results = new ArrayList<String>();
                    results.add(copyPath);

                    UploadImageList.clear();
                    for (String image : results) {
                        MediaInfo mediaInfo = new MediaInfo(image,"");
                        UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);
                }
            }

        }
        else if (requestCode == FULLSCREEN_INTENT) {

            // The viewer returns its version of the list, which refills the slots. When it reports
            // an edit at nMediaIndex, only that image is queued and uploaded cover-only.
            ArrayList<MediaInfo> list  = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
            updateImageList(list);

            boolean update = data.getBooleanExtra("isEdited", false);
            int index = data.getIntExtra("nMediaIndex", -1);
            if (update && index >= 0){
                UploadImageList = new ArrayList<MediaInfo>();
                UploadImageList.add(list.get(index));
                startUploading(true);
            }
        }
        else if (requestCode == CONFIRM_INTENT) {
            // Whatever the confirm screen returns, this screen closes with RESULT_OK.
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == CROP_INTENT) {

            if (resultCode == RESULT_OK) {

                Bundle bundle = data.getExtras();
                // The crop screen returns a ready queue of MediaInfo entries, which is uploaded as
                // it is.
                UploadImageList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
                startUploading(false);
            }
        }
    }

    public void startUploading(boolean coverOnly) {

        // Starts only the queue head; onImageUploadDone continues with the rest. coverOnly uploads
        // just the cover for an image already on the server. A null or empty queue does nothing.
        if (UploadImageList != null && UploadImageList.size() > 0) {
            String csMediaPath = UploadImageList.get(0).csMediaFull;
            String csFileName = CommonMethods.getFileNameFromPath(UploadImageList.get(0).csMediaFull);
            File coverImage = null;
            if (UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0){
                coverImage = new File(UploadImageList.get(0).csImageCover);
            }
            // UploadFile's own dialog is turned off; the horizontal dialog below shows progress
            // instead.
            uploadFile.setShowProgressDialog(false);
            if (coverOnly){
                uploadFile.uploadImageCoverOnly(new File(csMediaPath), csFileName, coverImage, AppConstants.RENT, "image/jpg", UploadImageList.get(0).nRotateAngle);
            }else {
                uploadFile.uploadImageOnServer(new File(csMediaPath), coverImage, AppConstants.RENT, "image/jpg", UploadImageList.get(0).nRotateAngle);
            }

            uploadProgressDialog = new ProgressDialog(myContext);
            uploadProgressDialog.setMessage(getResources().getString(R.string.id_uploading_photo_please_wait));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.show();
            uploadProgressDialog.setProgress(0);
            // The maximum is the queue length and progress counts finished images, so a batch of 3
            // runs from 0 to 3.
            uploadProgressDialog.setMax(UploadImageList.size());
        }
    }

    public void openTitleDialog(final String csImagePath) {

        try
        {
            // Both buttons upload the file: OK first keeps the typed title in csImageTitle, while
            // Cancel empties it and hides the keyboard.
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            final EditText input = new EditText(this);
            input.setSingleLine(true);

            builder.setView(input);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    String csFileTitle = input.getText().toString();
                    csImageTitle = csFileTitle;
                    final File file = new File(csImagePath);
                    uploadFile.uploadImageOrFile(file, AppConstants.RENT, "image/jpg", "",true);

                    dialog.cancel();
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    csImageTitle = "";
                    final File file = new File(csImagePath);
                    uploadFile.uploadImageOrFile(file, AppConstants.RENT, "image/jpg", "",true);

                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    dialog.cancel();
                }
            });

            builder.show();
        }
        catch(Exception e)
        {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onImageUploadDone(JSONObject jsonObject) {
        try {
            String imageURL = jsonObject.getString("largeImageURL");
            String mediumImageURL = jsonObject.getString("mediumImageURL");
            String smallImageURL = jsonObject.getString("smallImageURL");
            String coverImageURL = jsonObject.getString("coverImageURL");

            // Only a valid large-image URL counts as success. If the queue head's csMediaFull is
            // already a URL, the upload replaced the cover of an image on the server: the image
            // cache entry for the cover is reset and the matching slot updated. Otherwise the new
            // image fills the first empty slot.
            if (URLUtil.isValidUrl(imageURL)) {

                csImageTitle = "";

                MediaInfo mediaInfo = new MediaInfo(-1,coverImageURL,smallImageURL,mediumImageURL,imageURL);

                if (CommonMethods.isValidURL(UploadImageList.get(0).csMediaFull) ){
                    csImageTitle = "";
                    CommonMethods.resetPicassoCache(myContext, coverImageURL);
                    updateImageInfo(coverImageURL);
                }else {
                    addImageInfo(mediaInfo);
                }
                // Pops the finished head and starts the next entry with a full upload, not a
                // cover-only one.
                if (UploadImageList != null && UploadImageList.size() > 0) {
                    UploadImageList.remove(0);
                    if (UploadImageList.size() > 0) {
                        String csMediaPath = UploadImageList.get(0).csMediaFull;
                        File coverImage = null;
                        if (UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0){
                            coverImage = new File(UploadImageList.get(0).csImageCover);
                        }
                        uploadFile.uploadImageOnServer(new File(csMediaPath), coverImage, AppConstants.RENT, "image/jpg", UploadImageList.get(0).nRotateAngle);
                    }

                }

                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                    // Progress is max minus what remains: with max 3 and one image left it is 2.
                    // At max the dialog closes and the field is cleared.
                    int nIndex = uploadProgressDialog.getMax() - UploadImageList.size();
                    uploadProgressDialog.setProgress(nIndex);

                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() == uploadProgressDialog.getMax()) {
                        uploadProgressDialog.dismiss();
                        uploadProgressDialog = null;
                    }
                }
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
            csImageTitle = "";
        }
    }

    @Override
    public void onFileUploadDone(JSONObject jsonObject) {

    }

    @Override
    public void onFileUploadFailed() {
        // The queue keeps its head, so the retry link sends that image again.
        text_retry_upload.setVisibility(View.VISIBLE);
        uploadProgressDialog.dismiss();
        uploadProgressDialog = null;
        csImageTitle ="";
    }


    /**
     * Created on the activity's thread, so handleMessage runs on the UI thread. what 1 carries the
     * parsed reply and 0 an error text. The -1 sent for a non-200 status only dismisses the
     * dialog.
     */
    Handler getRentItemPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {

                    JSONObject jsonResponse = (JSONObject) msg.obj;

                    if(jsonResponse.has("rentpostdetail")){
                        JSONArray rentPostDetail =jsonResponse.getJSONArray("rentpostdetail");

                        JSONObject postDetail = rentPostDetail.getJSONObject(0);

                        String csTitle = postDetail.getString("post_title");
                        String csDescription = postDetail.getString("post_description");
                        String csInstructions = postDetail.getString("delivery_instructions");
                        // csUnit is set here before loadUnitType reads it below.
                        csUnit = postDetail.getString("price_per");
                        String csPrice = postDetail.getString("price");
                        String csPaypalEnable = postDetail.getString("paypalenable");
                        String csPaypalEmail = postDetail.getString("paypalemail");
                        String csStreetAddress = postDetail.getString("street_address");
                        String csAddress = postDetail.getString("address");
                        csLatitude = postDetail.getString("latitude");
                        csLongitude = postDetail.getString("longitude");
                        csProfileTitleLocal = postDetail.getString("ProfileLanguage");
                        String csStatus = postDetail.getString("status");
                        String expires = postDetail.getString("expires");
                        String ProfileVisibilityTypeId = postDetail.getString("PostVisibilityTypeId");
                        String ProfileVisibilityItemId = postDetail.getString("PostVisibilityItemId");
                        String csVisibleGroupName = postDetail.getString("visibletogroupname");
                        String csVisibleContactName = postDetail.getString("visibletocontactname");

                        // isNewlyLoaded must be set before loadVisibilityOption moves the spinner,
                        // and isAddressUpdated before the location text is set. The listener then
                        // keeps the group or contact, and the watcher keeps the loaded
                        // coordinates.
                        loadUnitType();
                        isNewlyLoaded = true;
                        loadVisibilityOption(ProfileVisibilityTypeId);
                        isAddressUpdated = true;

                        edit_item_name.setText(csTitle);
                        edit_item_description.setText(csDescription);
                        edit_delivery_instructions.setText(csInstructions);

                        // Formats the price to two decimals in the default locale: "12.5" becomes
                        // "12.50", or "12,50" where a comma is the decimal mark.
                        String csRentPrice = String.format("%.2f", Double.parseDouble(csPrice));
                        edit_item_rent_price.setText(csRentPrice);
                        edit_paypal_email.setText(csPaypalEmail);
                        edit_street_address.setText(csStreetAddress);
                        edit_autocomplete_location.setText(csAddress);

                        nPostExpires = Double.parseDouble(expires);

                        // setChecked runs the checkbox listener whenever it changes the state,
                        // which rebuilds the currency spinner.
                        if(csPaypalEnable != null && csPaypalEnable.equalsIgnoreCase("1")) {
                            chk_paypal_account.setChecked(true);
                            edit_paypal_email.setEnabled(true);
                        }
                        else{
                            chk_paypal_account.setChecked(false);
                            edit_paypal_email.setEnabled(false);
                        }

                        // Runs after loadVisibilityOption because it reads the option that call
                        // selected.
                        showVisibilityOption(ProfileVisibilityItemId, csVisibleGroupName, csVisibleContactName);

                        // A status other than the three constants leaves csActivate unchanged.
                        if(csStatus.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) {
                            csActivate = AppConstants.LISTING_ACTIVATE;
                        }else if(csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                            csActivate = AppConstants.LISTING_DEACTIVATE;
                        }else if(csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                            csActivate = AppConstants.LISTING_EXPIRE;
                        }
                        updateActivateIcon();

                        JSONArray imagesArray = postDetail.getJSONArray("images");

                        // At most MAX_IMAGES images are read. Entries with an empty full-size URL
                        // are skipped and leave slot i blank. The order comes from "order" when
                        // present, else i + 1.
                        for(int i = 0 ; i < imagesArray.length() && i < MAX_IMAGES ; i++)
                        {
                            JSONObject imageDetail = imagesArray.getJSONObject(i);

                            String csImageID = imageDetail.getString("id");
                            String csImageTitle = imageDetail.getString("title");
                            String csImageURL = imageDetail.getString("image_thumb");
                            String csImageMediumURL = imageDetail.getString("image_medium");
                            String csImageLargeURL = imageDetail.getString("image_full");
                            String csImageCoverURL = imageDetail.getString("coverimage");

                            if (csImageLargeURL == null || csImageLargeURL.length() <= 0) {
                                continue;
                            }

                            int nImageOrder = i+1;
                            if(imageDetail.has("order")) {
                                nImageOrder = imageDetail.getInt("order");
                            }

                            if (csImageTitle != null && !csImageTitle.equalsIgnoreCase("null")) {

                            } else {
                                csImageTitle = "";
                            }

                            MediaInfo mediaInfo = new MediaInfo(nImageOrder,csImageCoverURL,csImageURL,csImageMediumURL,csImageLargeURL);

                            {
                                // Replacing slot i keeps the list at MAX_IMAGES entries;
                                // sortImageInfoList then reorders the list before the grid
                                // redraws.
                                mediaInfoList.remove(i);
                                mediaInfoList.add(i,mediaInfo);
                            }
                        }
                        CommonMethods.sortImageInfoList(mediaInfoList);
                        imageInfoAdapter.notifyDataSetChanged();

                    }else if(jsonResponse.has("result")){

                        JSONObject result = jsonResponse.getJSONObject("result");

                        if(!result.getString("status").equalsIgnoreCase("success")) {
                            if(result.has("code")){
                                String errorCode = result.getString("code");
                                String errorMessage = result.getString("reason");
                                CommonMethods.showMessageBox("", errorMessage, myContext);
                            }
                        }
                    }
                }
                catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0) {
            CommonMethods.showMessageBox("", (String)msg.obj, myContext);


            }
        }
    };

    public void getRentItemPostData(){

        // Reuses the dialog from onCreate if it is still showing. The worker thread sends
        // {"data":{"id":ID},"lang":code} to /vri and posts the parsed reply to
        // getRentItemPostHandler; any exception posts its message as what 0.
        if(progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        Thread thread = new Thread(new Runnable() {
            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try{

                    JSONObject paramDict = new JSONObject();
                    JSONObject dataParamDict = new JSONObject();
                    JSONObject resultParamDict = new JSONObject();

                    dataParamDict.put("id", csRentItemID);

                    paramDict.put("data", dataParamDict);
                    paramDict.put("lang", CommonMethods.getLangCode());

                    AppResponse resp = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vri", paramDict.toString(),true);

                    if(resp.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        // Reads the whole body, joining lines with the platform line separator,
                        // before parsing it as one JSON object.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String result = sb.toString();
                        Log.e(AppConstants.TAG, result);
                        JSONObject jsonResponse = new JSONObject(result);
                        getRentItemPostHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    }
                    else {
                        getRentItemPostHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e) {

                    e.printStackTrace();
                    getRentItemPostHandler.obtainMessage(0, e.getMessage()).sendToTarget();
                }
            }
        });
        thread.start();
    }


    public void UpdateCurrencyMessage() {
        try {

            // Shown on save when the chosen currency's country differs from the account's. Yes
            // clears a location without a place ID and continues with validation; No abandons the
            // save.
            String msg = String.format(getResources().getString(R.string.id_currency_changed));

            AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(msg);

            builder.setPositiveButton(getResources().getString(R.string.id_yes),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (csPlaceID.length() <= 0) {
                                edit_autocomplete_location.setText("");
                            }

                            getItemForSaleInfoFromUIAndUpload();
                            dialog.cancel();
                        }
                    });


            builder.setNegativeButton(getResources().getString(R.string.id_no),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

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

    public void addRentPost() {

        // Refuses to save offline or while images are still uploading. A changed currency goes
        // through UpdateCurrencyMessage first. Otherwise a location without a place ID is cleared,
        // and validation then rejects it as invalid.
        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(
                    R.string.id_network_error), myContext);
            return;
        }

        // Same running-upload test as the grid and the viewer: the dialog is showing and progress
        // is below max.
        if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()){
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), myContext);
            return;
        }

        if(preSelectedCurrencyCountry != null && selectedCurrencyCountry != null
                && !preSelectedCurrencyCountry.csCountryID.equalsIgnoreCase(selectedCurrencyCountry.csCountryID)){

            UpdateCurrencyMessage();
        }else {

            if (csPlaceID.length() <= 0) {
                edit_autocomplete_location.setText("");
            }

            CommonMethods.addActionPerformedEventOnFlurry("ADD_RENTAL_ITEM", "Item_Saved");
            getItemForSaleInfoFromUIAndUpload();
        }
    }

    public void getItemForSaleInfoFromUIAndUpload(){

         // Checks run in a fixed order and only the first failure is shown. The order is name and
         // description, name, description, location; then, when payment is on, the email's
         // presence, its format and a currency; then a visibility option and its group or contact.
         // updateRequiredFiled colours the required fields first, whatever the outcome.
         if (AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
            CommonMethods.showRegisterDialog(myContext);
        } else {

            // csRentItemName is replaced with the trimmed name so the confirm screen gets it after
            // a save.
            csRentItemName = edit_item_name.getText().toString().trim();
            String csRentDesc = edit_item_description.getText().toString().trim();
            String csRentDeliveryInstructions = edit_delivery_instructions.getText().toString().trim();
            String csRentPrice = edit_item_rent_price.getText().toString().trim();
            String csRentPaypalEmail = edit_paypal_email.getText().toString().trim();
            String csRentUnit  = csUnit.trim();
            String csRentStreetAddress = edit_street_address.getText().toString().trim();
            String csRentLocation = edit_autocomplete_location.getText().toString().trim();
            String csCurrencyCountryID = "";
            String csPaypalEnable = "0";

            updateRequiredFiled();
            if (csRentItemName.length() <= 0 && csRentDesc.length() <= 0) {

               CommonMethods.showMessageBox("", getResources().getString(
                    R.string.id_please_enter_name_and_description), myContext);
            } else if (csRentItemName.length() <= 0) {
               CommonMethods.showMessageBox("", getResources().getString(
                    R.string.id_please_enter_name), myContext);
            }else if (csRentDesc.length() <= 0) {
               CommonMethods.showMessageBox("", getResources().getString(
                    R.string.id_please_enter_description), myContext);
            }else if (csRentLocation.length() <= 0) {
               CommonMethods.showMessageBox("", getResources().getString(
                    R.string.id_provide_valid_address), myContext);
            }else  if (chk_paypal_account.isChecked() && csRentPaypalEmail.length() <= 0) {
                CommonMethods.showMessageBox("", getResources().getString(
                        R.string.id_paypal_email_missing), myContext);
            }
            else  if (chk_paypal_account.isChecked() && !CommonMethods.isValidEmail(csRentPaypalEmail.toString())) {
                CommonMethods.showMessageBox("", getResources().getString(
                        R.string.id_paypal_email_address_not_valid), myContext);
            }
            else  if (chk_paypal_account.isChecked() && selectedCurrencyCountry == null) {
                CommonMethods.showMessageBox("", getResources().getString(
                        R.string.id_invalid_currency), myContext);
            }
            else  if (selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            }
            else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)
                    && selectedGroupInfo == null) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_group_missing), myContext);
            }
            else  if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)
                    && selectedContact == null) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_contact_missing), myContext);
            }
            else {

                if(chk_paypal_account.isChecked()) {
                    csPaypalEnable = "1";
                }
                String csActivateTemp = csActivate;

                if(selectedCurrencyCountry != null) {
                    csCurrencyCountryID = selectedCurrencyCountry.csCountryID;
                }

                RentItem rentItem = new RentItem(csRentItemID,csRentItemName,csRentDesc,csRentDeliveryInstructions
                        ,csRentPrice,csRentUnit,csRentStreetAddress,csRentLocation,csPaypalEnable,csRentPaypalEmail
                        ,csCurrencyCountryID,csActivateTemp,csProfileTitleLocal,csLatitude,csLongitude);

                // A filled first slot counts as having photos. Deactivated or expired listings are
                // offered reactivation before saving. Without photos, NoPhotoAddedMessage asks
                // first and then takes the same branch.
                if(mediaInfoList != null && mediaInfoList.size() > 0 && mediaInfoList.get(0).csMediumPath.length() > 0) {

                    if (csActivateTemp.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) || csActivateTemp.equalsIgnoreCase(AppConstants.LISTING_EXPIRE) ) {
                        ActiveRentPostMessage(rentItem);
                    }else {
                        addUpdateItemForRentPost(rentItem);
                    }

                }else {
                    NoPhotoAddedMessage(rentItem);
                }
            }
        }
    }

    public void NoPhotoAddedMessage(final RentItem rentItem) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(getResources().getString(R.string.id_listing_has_no_additional_image));

            // Save continues with the same reactivation check; Add photo only closes the dialog.
            builder.setPositiveButton(getResources().getString(R.string.id_save),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {


                            if (rentItem.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) || rentItem.csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE) ) {
                                ActiveRentPostMessage(rentItem);
                            }else {
                                addUpdateItemForRentPost(rentItem);
                            }
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.id_add_photo),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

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

    public void ActiveRentPostMessage(final RentItem rentItem) {
        try {

            AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(getResources().getString(R.string.id_would_you_like_to_activate_listing));

            // Yes sends LISTING_ACTIVATE through the RentItem only, leaving csActivate and the
            // icon untouched. No sends the item unchanged.
            builder.setPositiveButton(getResources().getString(R.string.id_yes),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    rentItem.csStatus = AppConstants.LISTING_ACTIVATE;
                                    addUpdateItemForRentPost(rentItem);
                                    dialog.cancel();
                                }
                            });


            builder.setNegativeButton(getResources().getString(R.string.id_no),new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    addUpdateItemForRentPost(rentItem);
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

    public void updateRequiredFiled(){

        // Paints all three required fields as required, then turns each non-empty one green, so a
        // blank description stays marked.
        CommonMethods.setViewBackground(edit_item_name, R.drawable.edit_required_box,myContext);
        CommonMethods.setViewBackground(edit_item_description, R.drawable.edit_required_box,myContext);
        CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_required_box,myContext);

        if(edit_item_name.getText().toString().trim().length() > 0){
            CommonMethods.setViewBackground(edit_item_name, R.drawable.edit_green_box,myContext);
        }

        if(edit_item_description.getText().toString().trim().length() > 0){
            CommonMethods.setViewBackground(edit_item_description, R.drawable.edit_green_box,myContext);
        }

        if(edit_autocomplete_location.getText().toString().trim().length() > 0){
            CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_green_box,myContext);
        }
    }

    Handler addUpdatePostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // On "success" the returned ID is stored, so a later save edits instead of adding. A
            // status other than success shows nothing, and an Error key without a status shows its
            // text.
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {

                    JSONObject jsonResponse = (JSONObject) msg.obj;
                    if(jsonResponse.has("status")) {

                        String status = jsonResponse.getString("status");

                        if(status.equalsIgnoreCase("success")) {

                            csRentItemID = jsonResponse.getString("post_rent_item_id");
                            Intent intent = new Intent(myContext,ConfirmPostActivity.class);
                            intent.putExtra("csPostID",csRentItemID);
                            intent.putExtra("csPostName",csRentItemName);
                            intent.putExtra("csPostType", AppConstants.RENT);

                            // ConfirmPostActivity's result arrives as CONFIRM_INTENT, which closes
                            // this screen with RESULT_OK.
                            if (eBottomBar == BottomNavigationBar.BottomBarOptions.eNone) {
                                startActivityForResult(intent, CONFIRM_INTENT);
                            }else {
                                bottomNavigationBar.openViewScreen(eBottomBar);
                            }

                        }

                    }
                    else if(jsonResponse.has("Error")){
                        CommonMethods.showMessageBox("", jsonResponse.getString("Error"), myContext);
                    }
                }
                catch (JSONException e) {

                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
            else if (msg.what == 0) {

                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    public void addUpdateItemForRentPost(final RentItem rentItem){

        // Builds the request from rentItem plus fields read when the thread runs: csUnit, the
        // coordinates, the visibility choice and the slots. mode is "edit" when an ID exists and
        // "add" otherwise.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try{

                    JSONObject paramDict = new JSONObject();
                    JSONObject dataParamDict = new JSONObject();
                    JSONObject resultParamDict = new JSONObject();

                    dataParamDict.put("post_rent_item_id", csRentItemID);
                    dataParamDict.put("post_option", AppConstants.RENT);
                    dataParamDict.put("post_title", rentItem.csName);
                    dataParamDict.put("post_description", rentItem.csDescription);
                    dataParamDict.put("delivery_instructions", rentItem.csDeliveryInstructions);
                    dataParamDict.put("price", rentItem.csPrice);
                    dataParamDict.put("price_per", csUnit);
                    dataParamDict.put("street_address", rentItem.csStreetAddress);
                    dataParamDict.put("address", rentItem.csAddress);
                    dataParamDict.put("latitude", csLatitude);
                    dataParamDict.put("longitude", csLongitude);
                    dataParamDict.put("paypalenable", rentItem.csPaypal);
                    dataParamDict.put("paypalemail", rentItem.csPaypalEmail);
                    dataParamDict.put("PaypalCurrencyCountryId", rentItem.csCurrencyCountry);
                    dataParamDict.put("ProfileLanguage", rentItem.csProfileLanguage);
                    dataParamDict.put("status", rentItem.csStatus);
                    dataParamDict.put("PostVisibilityTypeId", selectedProfileVisibility.csOptionID);

                    // Group and contact options send the chosen item's ID; the validation in
                    // getItemForSaleInfoFromUIAndUpload has required the matching one to be set.
                    if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                        dataParamDict.put("PostVisibilityItemId", selectedGroupInfo.csGroupID);

                    }
                    else if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {

                        dataParamDict.put("PostVisibilityItemId", selectedContact.csUserID);
                    }
                    else{
                        dataParamDict.put("ProfileVisibilityItemId", "0");

                    }

                    paramDict.put("data", dataParamDict);

                    JSONArray arrayMediaArray = new JSONArray();

                    // Only filled slots are sent, each with order set to slot index + 1, so gaps
                    // keep their numbers: slots 0 and 2 filled give orders 1 and 3. The images key
                    // is left out when no slot is filled.
                    for (int i = 0; i < mediaInfoList.size(); i++) {

                        MediaInfo mediaInfo = mediaInfoList.get(i);

                        if(mediaInfo.csMediumPath.length() > 0) {

                            JSONObject mediaObject = new JSONObject();
                            mediaObject.put("url", mediaInfo.csMediaFull);
                            mediaObject.put("title", mediaInfo.csMediaTitle);
                            mediaObject.put("type", "image");
                            mediaObject.put("order", i+1);
                            arrayMediaArray.put(mediaObject);
                        }
                    }

                    if(arrayMediaArray.length() > 0) {
                        paramDict.put("images", arrayMediaArray);
                    }

                    paramDict.put("lang", CommonMethods.getLangCode());

                    if(csRentItemID.length() > 0) {
                        paramDict.put("mode", "edit");
                    }
                    else{
                        paramDict.put("mode", "add");
                    }

                    Log.e(AppConstants.TAG, "Paraam  = "+paramDict);

                    AppResponse resp = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/addpost", paramDict.toString(), true);

                    // A non-200 status posts -1, which the handler answers only by dismissing the
                    // dialog. An exception posts what 0 with a generic network failure text.
                    if(resp.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String result = sb.toString();
                        JSONObject jsonResponse = new JSONObject(result);

                        Log.e(AppConstants.TAG, result);
                        addUpdatePostHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    }
                    else {
                        addUpdatePostHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e) {

                    e.printStackTrace();
                    String errorMessage = getResources().getString(R.string.id_network_response_failure);
                    addUpdatePostHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });
        thread.start();
    }

    Handler refreshPostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {

                    JSONObject jsonResponse = (JSONObject) msg.obj;
                    if(jsonResponse.has("result")) {

                        JSONObject result = jsonResponse.getJSONObject("result");

                        String status = result.getString("status");

                        // A successful refresh stores the new expiry and redraws the status icons;
                        // a failure inside result shows its reason.
                        if(status.equalsIgnoreCase("success")) {

                            String expires = result.getString("expires");
                            nPostExpires = Double.parseDouble(expires);
                            updateActivateIcon();
                        }
                        else {
                            if(result.has("code")){
                                String errorCode = result.getString("code");
                                String errorMessage = result.getString("reason");
                                CommonMethods.showMessageBox("", errorMessage, myContext);
                            }
                        }
                    }
                }
                catch (JSONException e) {

                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
            else if (msg.what == 0) {

                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    public void refreshRentItemPost(){

        // Sends the ID and the RENT type to /refreshpost. Unlike the other requests, a non-200
        // status here posts what 0 with the network failure text.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try{

                    JSONObject paramDict = new JSONObject();
                    JSONObject dataParamDict = new JSONObject();
                    JSONObject resultParamDict = new JSONObject();

                    dataParamDict.put("id", csRentItemID);
                    dataParamDict.put("type", AppConstants.RENT);

                    paramDict.put("data", dataParamDict);
                    paramDict.put("lang", CommonMethods.getLangCode());

                    AppResponse resp = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refreshpost", paramDict.toString(),true);

                    if(resp.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String result = sb.toString();
                        JSONObject jsonResponse = new JSONObject(result);

                        Log.e(AppConstants.TAG, result);
                        refreshPostHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    }
                    else {
                        refreshPostHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                }
                catch (Exception e) {

                    e.printStackTrace();
                    refreshPostHandler.obtainMessage(0, e.getMessage()).sendToTarget();
                }
            }
        });
        thread.start();
    }


    Handler activateDeativatePostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {

                    JSONObject jsonResponse = (JSONObject) msg.obj;

					// Success is read from the top-level status. optString gives "" when it is
					// missing, which counts as failure.
					String status = jsonResponse.optString("status");

					if(status.equalsIgnoreCase("success")) {
                        updateActivateIcon();
					}
					else {

                        if(jsonResponse.has("result")){
                            // Revert the toggle made before the request
                            csActivate = csActivate.equalsIgnoreCase("0")?  "1" : "0";
                            updateActivateIcon();

                            JSONObject result = jsonResponse.getJSONObject("result");

                            if(!result.getString("status").equalsIgnoreCase("success")) {
                                if(result.has("code")){
                                    String errorCode = result.getString("code");
                                    String errorMessage = result.getString("reason");
                                    CommonMethods.showMessageBox("", errorMessage, myContext);
                                }
                            }
                        }
                    }
                }
                catch (JSONException e) {

                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    public void activatePost(){

        // csActivate already holds the new value when this runs: "0" shows the deactivating
        // message and anything else the activating one, and the value is sent as status.
        if(csActivate.equalsIgnoreCase("0")) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deactivating), true);
        }
        else{
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_activating), true);
        }

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try{

                    JSONObject paramDict = new JSONObject();
                    JSONObject dataParamDict = new JSONObject();
                    JSONObject resultParamDict = new JSONObject();

                    dataParamDict.put("id", csRentItemID);
                    dataParamDict.put("type", AppConstants.RENT);
                    dataParamDict.put("status", csActivate);

                    paramDict.put("data", dataParamDict);
                    paramDict.put("lang", CommonMethods.getLangCode());

                    AppResponse resp = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/activate", paramDict.toString(),true);

                    if(resp.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String result = sb.toString();
                        JSONObject jsonResponse = new JSONObject(result);

                        Log.e(AppConstants.TAG, result);
                        activateDeativatePostHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    }
                    else {
                        activateDeativatePostHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e) {

                    e.printStackTrace();
                    String errorMessage = getResources().getString(R.string.id_network_response_failure);
                    activateDeativatePostHandler.obtainMessage(0, errorMessage).sendToTarget();
                }
            }
        });
        thread.start();
    }

    public void removeRentItemPostMessage() {
        try {

            // The delete question is formatted with the rental label. Yes starts
            // deleteRentItemPosData.
            String msg = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_for_rent_small));

            AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(msg);
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));

            builder.setPositiveButton(getResources().getString(R.string.id_yes),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Deleted");
                            deleteRentItemPosData();
                            dialog.cancel();
                        }
                    });


            builder.setNegativeButton(getResources().getString(R.string.id_no),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Cancel");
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

    Handler deletePostHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {

                    JSONObject jsonResponse = (JSONObject) msg.obj;
                    if(jsonResponse.has("result")) {

                        JSONObject result = jsonResponse.getJSONObject("result");

                        if(!result.getString("status").equalsIgnoreCase("success")) {
                            if(result.has("code")){
                                String errorCode = result.getString("code");
                                String errorMessage = result.getString("reason");
                                CommonMethods.showMessageBox("", errorMessage, myContext);
                            }
                        }else {
                            // After a successful delete, a screen opened from the view screen
                            // restarts MyHomeActivity in a cleared task, dropping the stack that
                            // held the view screen; otherwise this screen just finishes.
                            if(isFromView) {
                                Intent intent = new Intent(myContext, MyHomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                myContext.startActivity(intent);
                            }else {
                                finish();
                            }
                        }
                    }
                }
                catch (JSONException e) {

                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String)msg.obj, myContext);
            }
        }
    };

    public void deleteRentItemPosData(){

        // Sends the ID under RentPost to /deleteposts. A non-200 status posts -1, and an exception
        // posts its own message as what 0.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            public void run() {

                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try{

                    JSONObject paramDict = new JSONObject();
                    JSONObject dataParamDict = new JSONObject();
                    JSONObject resultParamDict = new JSONObject();

                    dataParamDict.put("RentPost", csRentItemID);

                    paramDict.put("data", dataParamDict);
                    paramDict.put("lang", CommonMethods.getLangCode());

                    AppResponse resp = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deleteposts", paramDict.toString(), true);

                    if(resp.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(resp.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String result = sb.toString();
                        JSONObject jsonResponse = new JSONObject(result);

                        Log.e(AppConstants.TAG, result);
                        deletePostHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    }
                    else {
                        deletePostHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e) {

                    e.printStackTrace();
                    deletePostHandler.obtainMessage(0, e.getMessage()).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Holds a cell's views plus the position it was created at, which is passed to DNDViewHolder.
     */
    class ViewHolder extends DNDViewHolder {
        ImageView image;
        RelativeLayout layout_image;
        Object data;

        public ViewHolder(int oldPosition) {
            super(oldPosition);
        }
    }

    private class GridImageAdapter extends DNDAdapter {
        public GridImageAdapter(Context context) {
            super(context, R.layout.image_cell);
        }

        @Override
        public int getCount() {
            // One cell per mediaInfoList slot, so MAX_IMAGES cells after initGridView.
            return mediaInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            // Inflates a fresh cell on every call instead of reusing convertView. A filled slot is
            // set up with setUpDragNDrop, shows its medium image and gets nMediaIndex = position +
            // 1; an empty slot shows the add placeholder.
            View item_view = View.inflate(getContext(),
                    R.layout.image_cell, null);
            ViewHolder holder = new ViewHolder(position);
            holder.image = (ImageView) item_view.findViewById(R.id.image);
            holder.layout_image = (RelativeLayout) item_view.findViewById(R.id.layout_image);

            item_view.setTag(holder);

            if (mediaInfoList.get(position).csMediumPath.length() > 0) {
                setUpDragNDrop(position, item_view);
                holder.layout_image.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                mediaInfoList.get(position).nMediaIndex = position + 1;
                Logger.errorLog("Position = "+position);
                Logger.errorLog("Image URL = "+ mediaInfoList.get(position).csMediumPath);
                CommonMethods.ShowImage(myContext, holder.image, mediaInfoList.get(position).csMediumPath);
            } else {
                holder.layout_image.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }
            // Tapping an empty slot adds a photo unless an upload is running; tapping a filled one
            // opens the viewer at that position.
            item_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mediaInfoList.get(position).csMediumPath.length() <= 0) {

                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()){
                            CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), myContext);
                        }else {
                            AddImage();
                        }
                    }
                    else {
                        showFullScreenImage(position);
                    }
                }
            });

            return item_view;
        }
    }

    private void initGridView() {

        // Six columns on tablets and three on phones. The list is filled with MAX_IMAGES blanks
        // before the adapter gets it, so the grid shows every slot from the start.
        if (getResources().getBoolean(R.bool.isTablet)) {

            draggableGridView.setNumColumns(6);
        }else {
            draggableGridView.setNumColumns(3);
        }

        mediaInfoList.clear();
        for (int i = 0; i < MAX_IMAGES; i++) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfoList.add(mediaInfo);
        }

        imageInfoAdapter = new GridImageAdapter(myContext);
        imageInfoAdapter.setCustomArray(mediaInfoList);
        draggableGridView.setAdapter(imageInfoAdapter);
    }

    public void addImageInfo(MediaInfo mediaInfo) {
        // Puts the image in the first empty slot and numbers it slot + 1: with slots 0 and 1
        // filled it lands at 2 with nMediaIndex 3.
        int nIndex = getEmptyIndex();
        mediaInfo.nMediaIndex = nIndex + 1;
        mediaInfoList.remove(nIndex);
        mediaInfoList.add(nIndex,mediaInfo);
        imageInfoAdapter.notifyDataSetChanged();
    }

    public void updateImageInfo(String coverPath) {
        // Finds the slot whose full image has the same file name as the new cover, ignoring case,
        // and points it at the cover URL; only the first match changes.
        for(int i = 0; i < mediaInfoList.size(); i++) {
            if (CommonMethods.getFileNameFromPath(mediaInfoList.get(i).csMediaFull).equalsIgnoreCase(CommonMethods.getFileNameFromPath(coverPath))){
                mediaInfoList.get(i).csImageCover = coverPath;
                mediaInfoList.get(i).csImageLocalPath = "";
                break;
            }
        }
    }

    public int getEmptyIndex() {
        // Returns the first slot with an empty thumbnail, or the list size when all are filled:
        // thumbnails in slots 0 and 1 give 2, and six filled slots give 6.
        int nCount = 0;
        for (nCount = 0; nCount < mediaInfoList.size(); nCount++) {
            if (mediaInfoList.get(nCount).csMediaThumb.length() > 0) {
            } else {
                break;
            }
        }
        return nCount;
    }

    public void updateImageList(ArrayList<MediaInfo> infoList) {

        // Refills the existing list object in place, copying up to MAX_IMAGES entries and padding
        // with blanks; four returned images leave slots 4 and 5 blank.
        mediaInfoList.clear();
        for (int i = 0; i < MAX_IMAGES; i++) {
            if (i < infoList.size()) {
                mediaInfoList.add(infoList.get(i));
            } else {
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfoList.add(mediaInfo);
            }
        }
        imageInfoAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets the navigation bar unregister its broadcast receiver once the screen is destroyed.
        if (bottomNavigationBar != null) {
            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }

    public void placeDetail(final String csPlaceID) {

        // Fetches Place Details for the ID on its own thread, URL-encoding it and reading the
        // reply in 1024-character chunks. A failed request leaves the text empty, so parsing
        // throws, the error is only logged and the coordinates stay blank. The parameter hides the
        // field, hence the qualified AddItemRentActivity.this.csPlaceID in the check below.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try {
                    String csAddressDetail = "https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_PLACES_API_KEY";
                    String csPlaceIDParam = "&placeid="
                            + URLEncoder.encode(csPlaceID, "utf8");

                    csAddressDetail = csAddressDetail + csPlaceIDParam;

                    URL url = new URL(csAddressDetail);
                    System.out.println("URL: " + url);
                    conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(
                            conn.getInputStream());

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
                    // Create a JSON object hierarchy from the results
                    JSONObject jsonObj = new JSONObject(
                            jsonResults.toString());

                    JSONObject resultJSON = jsonObj.getJSONObject("result");
                    JSONObject g = resultJSON.getJSONObject("geometry");
                    JSONObject l = g.getJSONObject("location");

                    // Only apply the coordinates if the place is still the selected one
                    if (AddItemRentActivity.this.csPlaceID.equalsIgnoreCase(csPlaceID)) {
                        csLatitude = l.getString("lat");
                        csLongitude = l.getString("lng");
                    }

                } catch (JSONException e) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }
        };
        thread.start();
    }

    public void autocomplete(String input) {

        // Starts a new locationList for each query, so a list already handed to the adapter is
        // never changed here.
        locationList = new ArrayList<LocationInfo>();
        // Blocks until the whole autocomplete reply for the typed text is read.
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {

            String openAddMap = "https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_PLACES_API_KEY";

            String autoCompleteParam = "&input="
                    + URLEncoder.encode(input, "utf8");

            openAddMap = openAddMap + autoCompleteParam;

            URL url = new URL(openAddMap);
            System.out.println("URL: " + url);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(
                    conn.getInputStream());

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
            Log.e(AppConstants.TAG, "Location JSON Result" + jsonResults.toString());
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(
                    jsonResults.toString());
            // Extract the Place descriptions from the results
            JSONArray predsJsonArray = jsonObj
                    .getJSONArray("predictions");

            // Each prediction becomes a LocationInfo of description and place_id. A parse failure
            // leaves the new list empty or partly filled.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                String csDescription = predsJsonArray.getJSONObject(i).getString("description");
                String csPlaceID = predsJsonArray.getJSONObject(i).getString("place_id");

                LocationInfo locationInfo = new LocationInfo(csDescription,csPlaceID);

                locationList.add(locationInfo);
            }
        } catch (JSONException e) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }
    }

    public void spinnerForCurrencyList() {

        Country country;

        // Sorts countryArrayList before filling the adapter, so position p still maps to index p -
        // 1. Rows read "name - currency", and the prompt is selected again.
        sortCountryList();

        currencyArrayAdapter.clear();
        currencyArrayAdapter.add(getResources().getString(R.string.id_paypal_payment_currency));

        for (int i = 0; i < countryArrayList.size(); i++) {

            country = countryArrayList.get(i);

            String csCountryName = country.csCountryName + " - " + country.csCurrencyName ;
            currencyArrayAdapter.add(csCountryName);
        }
        spinner_paypal_currency.setSelection(0);
        spinner_paypal_currency.setAdapter(currencyArrayAdapter);
    }

    public void sortCountryList() {

        // Orders by csCountryName with String.compareTo: case-sensitive UTF-16 order, not locale
        // collation, so any uppercase initial sorts before a lowercase one.
        Collections.sort(countryArrayList, new Comparator<Country>() {
            public int compare(Country a, Country b) {

                if (a.csCountryName.compareTo(b.csCountryName) < 0)
                {
                    return -1;
                }else if (a.csCountryName.compareTo(b.csCountryName) > 0){
                    return 1;
                }
                return 0;
            }
        });
    }

    public void resizePaypalLayout(boolean isExpand) {

        // Sets the payment block's height in dp, converted with dpToPx: tablets use 240 expanded
        // or 150 collapsed, phones 170 or 110.
        int height = 0;
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        LinearLayout.LayoutParams textViewDetail1Params = (LinearLayout.LayoutParams) paypal_layout.getLayoutParams();

        if(isTablet){
            if(isExpand){
                height = 240;
                textViewDetail1Params.height = CommonMethods.dpToPx(height, myContext);
            }else {
                height = 150;
                textViewDetail1Params.height = CommonMethods.dpToPx(height, myContext);
            }
        }
        else{

            if(isExpand){
                height = 170;
                textViewDetail1Params.height = CommonMethods.dpToPx(height, myContext);
            }else {
                height = 110;
                textViewDetail1Params.height = CommonMethods.dpToPx(height, myContext);
            }
        }
        paypal_layout.setLayoutParams(textViewDetail1Params);
    }

    /**
     * Suggestion list for edit_autocomplete_location. Its rows come from resultList, which only
     * the filter sets.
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

            // Returns null for an index past the current results.
            return index < resultList.size() ? resultList.get(index) : null;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {

            // Inflates a new row per call; an index past the results leaves the row's text empty.
            View rowView = LayoutInflater.from(getContext()).inflate(
                    R.layout.search_location_row, parent, false);
            TextView text_location_description = (TextView) rowView
                    .findViewById(R.id.location_description);

            LocationInfo locationInfo = null;

            if (resultList.size() > index) {
                locationInfo = resultList.get(index);
            }

            if (locationInfo != null) {
                text_location_description.setText(locationInfo.csDescription);
            }

            return rowView;
        }

        @Override
        public Filter getFilter() {

            // Returns a new Filter on each call. A null constraint yields empty results with null
            // values.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults filterResults = new FilterResults();
                    // performFiltering runs on the Filter's worker thread, so the blocking HTTP
                    // call in autocomplete happens off the UI thread. publishResults hands the
                    // new locationList to resultList on the UI thread.
                    if (constraint != null) {

                        autocomplete(constraint.toString());
                        // Assign the data to the FilterResults
                        filterResults.values = locationList;
                        filterResults.count = locationList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // resultList changes only when values were produced. A positive count redraws
                    // the list, and zero invalidates it.
                    if (results != null && results.values != null) {
                        resultList = (ArrayList<LocationInfo>) results.values;
                    }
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
