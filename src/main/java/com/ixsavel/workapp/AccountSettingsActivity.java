/*
 * Lets the user view and edit their account: name, email, mobile number with dialing code, city
 * and street address, birth year, gender, profile photo, payout email and a payment currency.
 * Loading and saving each send an HTTP PUT to the account URL on a new thread and pass the parsed
 * JSON to a main-thread Handler, which fills the form or reports the result. The birth year is
 * picked from a paged twelve-year grid drawn by populateYear. City suggestions and coordinates
 * come from the Google Places autocomplete and details endpoints, and a photo that is taken or
 * picked goes through UploadFile before its reference is included in the save. The currency
 * spinner and the dial-code picker read two static country lists sorted by name, so spinner row 0
 * is a prompt and row n is list entry n-1.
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
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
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
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.home.MyHomeActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, upload results, date-picker callbacks and
 * geolocation callbacks. init and initYearGrid register either this or myContext, which are the
 * same object, so onClick receives every button, gender option, arrow and year cell.
 */
public class AccountSettingsActivity extends Activity implements View.OnClickListener,
        UploadFile.UploadFileListener, DateTimePicker.DateTimePickerListener,
        MyGeoLocation.MyGeoLocationListener {

    /**
     * Assigned to this at the start of init. initYearGrid and every registration after that point
     * pass this field, so init must run first or those calls would register null.
     */
    AccountSettingsActivity myContext;

    View navigation;
    BottomNavigationBar bottomNavigationBar = null;
    /**
     * Decides what the OK button of showMessageBox does. eNone clears the bottom bar's save
     * requirement and finishes the screen; any other option opens that screen through the bottom
     * bar.
     */
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;

    CallbackManager callbackManager;

    ProgressDialog progressDialog;

    LinearLayout btn_save_changes;
    ImageView btn_tick;
    ImageView btn_back;
    EditText edit_firstname;
    EditText edit_lastname;
    EditText edit_email_address;
    EditText edit_mobileno;

    EditText edit_current_password;
    EditText edit_new_password;
    EditText edit_confirm_new_password;
    EditText edit_paypal_email;

    EditText edit_street_address;

    TextView text_edit;
    TextView text_country_code;
    TextView text_forget_password;
    TextView text_date_of_birth;

    LinearLayout layout_country_code;
    LinearLayout layout_date_of_birth;

    LinearLayout layout_male;
    LinearLayout layout_female;

    ImageView img_male;
    ImageView img_female;

    LinearLayout year_layout;
    LinearLayout btn_upload_pic;
    ImageView img_profile;

    TextView text_year_range;
    ImageView img_left, img_right;

    TextView text_year_1, text_year_2, text_year_3, text_year_4;
    TextView text_year_5, text_year_6, text_year_7, text_year_8;
    TextView text_year_9, text_year_10, text_year_11, text_year_12;

    /**
     * Filled by autocomplete on the filter's worker thread. Each FilterResults gets a copy of it,
     * so the adapter only ever holds copies.
     */
    ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();

    CheckBox chk_paypal_account;
    ImageView img_flag;

    UploadFile uploadFile = null;
    /**
     * The upload queue. startUploading sends the head, and onImageUploadDone removes it and sends
     * the next entry.
     */
    ArrayList<MediaInfo> UploadImageList = new ArrayList<MediaInfo>();
    /**
     * The current profile photo. It is set from the loaded avatar or from an upload result and
     * cleared when an upload fails; its csMediaFull is sent as the image on save.
     */
    MediaInfo mediaInfo = null;
    DateTimePicker dateTimePicker = null;

    AutoCompleteTextView edit_autocomplete_location;
    ArrayAdapter<String> currencyArrayAdapter = null;
    Spinner spinner_paypal_currency;

    LocationInfo selectedLocationInfo = null;
    String csPlaceID = "";
    /**
     * Coordinates are kept as strings and sent as they are on save. They come from the loaded
     * account, from onGetGeoLocation or from placeDetail; an empty, "0" or "null" pair on load
     * starts a device geolocation lookup.
     */
    String csLatitude = "";
    String csLongitude = "";
    String csSelectedCurrencySymbol = "";
    /**
     * Path of the file handed to the camera in TakePhoto. onActivityResult reads it back to copy
     * the capture into the cache directory.
     */
    String csTempCameraImagePath = "";

    /**
     * True when the camera option was picked. The permission methods and
     * onRequestPermissionsResult use it to decide between the camera and the gallery once storage
     * access is granted.
     */
    boolean isPhoto = false;
    /**
     * updateGenderCheckbox mirrors this flag in the tick images, and the save sends it as "m" or
     * "f".
     */
    boolean isMale = true;

    /**
     * selectedCurrencyCountry follows the spinner and must be non-null for a save to pass
     * validation. preSelectedCurrencyCountry is the baseline set by updateSelectedCountry, and
     * isCurrencyChanged is computed against it.
     */
    public Country selectedCurrencyCountry = null;
    public Country preSelectedCurrencyCountry = null;
    boolean paypal_enabled = false;
    /**
     * When true, saveAccountDetail asks for confirmation through UpdateCurrencyMessage before it
     * collects the form.
     */
    boolean isCurrencyChanged = false;

    /**
     * These lists are static, so every instance shares them. sortCountryCurrencyList reorders the
     * currency list in place, and spinner positions are only valid against the order it leaves.
     */
    public static ArrayList<Country> countryCurrencyArrayList = new ArrayList<Country>();
    public static ArrayList<Country> countryDialCodeArrayList = new ArrayList<Country>();

    /**
     * BASE_YEAR anchors the year grid: page n starts at BASE_YEAR + 12n. CALANDER_YEAR holds
     * BASE_YEAR only until initYearGrid replaces it with the current year.
     */
    int BASE_YEAR = 1901;
    int CALANDER_YEAR = BASE_YEAR;
    /**
     * 0 means no birth year is chosen. A non-zero value is highlighted in the grid, written to
     * text_date_of_birth and sent as dob.
     */
    int current_selected_year = 0;
    /**
     * Index of the twelve-year page on screen. The initial 9 gives 2009–2020, but populateYear
     * recomputes it on its first run when nothing is selected.
     */
    int current_year_offset = 9;
    /**
     * Bounds of the visible page. populateYear writes them and the arrow cases in onClick read
     * them.
     */
    int current_start_year = 0;
    int current_end_year = 0;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    int PHOTO_INTENT = 1;
    int GALLERY_INTENT = 2;
    int CROP_INTENT = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate and setContentView inflate the views, or
        // it would not apply to them.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        Bundle bundle = getIntent().getExtras();
        // init must come before initYearGrid because it assigns myContext, which initYearGrid
        // registers as the listener for the arrows and year cells.
        init();
        initYearGrid();

        // When no network is reported, the screen shows the network error and does not call
        // populateCountryList.
        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
        } else {
            populateCountryList();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings menu item is consumed with no action; every other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation only when this screen is the task's root; otherwise it goes
        // back normally.
        if (myContext.isTaskRoot()) {
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes the activity and No only closes the dialog. Any exception while building the
     * dialog is printed and swallowed.
     */
    public void exitMessage() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * Binds the views and sets up their listeners and adapters.
    * */
    public void init() {
        myContext = this;

        text_edit = (TextView) findViewById(R.id.text_edit);
        text_country_code = (TextView) findViewById(R.id.text_country_code);
        text_forget_password = (TextView) findViewById(R.id.text_forget_password);
        text_date_of_birth = (TextView) findViewById(R.id.text_date_of_birth);

        edit_firstname = (EditText) findViewById(R.id.edit_firstname);
        edit_lastname = (EditText) findViewById(R.id.edit_lastname);
        edit_email_address = (EditText) findViewById(R.id.edit_email_address);
        edit_street_address = (EditText) findViewById(R.id.edit_street_address);
        edit_mobileno = (EditText) findViewById(R.id.edit_mobileno);
        edit_current_password = (EditText) findViewById(R.id.edit_current_password);
        edit_new_password = (EditText) findViewById(R.id.edit_new_password);
        edit_confirm_new_password = (EditText) findViewById(R.id.edit_confirm_new_password);
        edit_paypal_email = (EditText) findViewById(R.id.edit_paypal_email);

        this.edit_autocomplete_location = (AutoCompleteTextView)findViewById(R.id.edit_autocomplete_location);

        img_flag = (ImageView) findViewById(R.id.img_flag);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_tick = (ImageView) findViewById(R.id.btn_tick);
        img_profile = (ImageView) findViewById(R.id.img_profile);

        img_male = (ImageView) findViewById(R.id.imgMale);
        img_female = (ImageView) findViewById(R.id.imgFemale);
        chk_paypal_account = (CheckBox) findViewById(R.id.chk_paypal_account);

        layout_country_code = (LinearLayout) findViewById(R.id.layout_country_code);
        layout_date_of_birth = (LinearLayout) findViewById(R.id.layout_date_of_birth);

        layout_male = (LinearLayout) findViewById(R.id.layout_male);
        layout_female = (LinearLayout) findViewById(R.id.layout_female);

        btn_upload_pic = (LinearLayout) findViewById(R.id.btn_upload_pic);
        btn_save_changes = (LinearLayout) findViewById(R.id.btn_save_changes);

        spinner_paypal_currency = (Spinner) findViewById(R.id.spinner_paypal_currency);

        btn_back.setOnClickListener(this);
        btn_tick.setOnClickListener(this);
        text_edit.setOnClickListener(myContext);

        text_forget_password.setOnClickListener(this);

        layout_country_code.setOnClickListener(this);
        layout_date_of_birth.setOnClickListener(this);

        layout_male.setOnClickListener(this);
        layout_female.setOnClickListener(this);

        img_profile.setOnClickListener(this);
        btn_upload_pic.setOnClickListener(this);
        btn_save_changes.setOnClickListener(this);

        // Both helpers report back to this activity. onImageUploadDone and onFileUploadFailed are
        // the upload callbacks that change state here.
        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);

        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.setListener(myContext);

        // Until the account details have been saved once, the back button is hidden. The save
        // confirmation then sets isDetailAdded and moves to the home screen.
        if(!AppConstants.appContact.isDetailAdded) {

             btn_back.setVisibility(View.GONE);
        }

        // The adapter's filter calls autocomplete for each piece of typed text. Picking a
        // suggestion shows its description, moves the cursor to the end, records the place id and
        // starts placeDetail to fetch its coordinates.
        edit_autocomplete_location.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
        edit_autocomplete_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(position);
                edit_autocomplete_location.setText(selectedLocationInfo.csDescription);
                edit_autocomplete_location.setSelection(edit_autocomplete_location.getText().toString().length());
                csPlaceID = selectedLocationInfo.csPlaceId;
                placeDetail(selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        // Ticking the box enables the payout email field and records an action event through
        // CommonMethods. In both states the currency list is rebuilt, so its prompt row can
        // switch, and the current selection is kept. updateSelectedCountry also makes the kept
        // currency the new baseline for isCurrencyChanged.
        chk_paypal_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonMethods.hideSoftKeyboard(myContext);
                if (isChecked) {
                    edit_paypal_email.setEnabled(true);
                    CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Changes_Saved");
                } else {
                    edit_paypal_email.setEnabled(false);
                }

                String currentId = "";
                if (selectedCurrencyCountry != null) {
                    currentId = selectedCurrencyCountry.csCountryID;
                }

                updateCurrencyList(currentId);
            }
        });

        // Holds only the prompt row and is not attached to the spinner here.
        // spinnerForCurrencyList later clears it, adds the sorted countries and attaches it.
        currencyArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        currencyArrayAdapter.add(getResources().getString(R.string.id_paypal_payment_currency));
        spinner_paypal_currency.setSelection(0);
        spinner_paypal_currency.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long arg3) {

                // Forces the selected row's text to black each time a row is picked.
                TextView textView = (TextView) spinner_paypal_currency.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);

                // Row 0 is the prompt: it clears the selection and returns early, leaving
                // isCurrencyChanged as it was. Row n maps to countryCurrencyArrayList entry n-1,
                // so row 3 selects entry 2. The change flag is set only when a baseline exists and
                // its id differs, ignoring case.
                if (pos == 0) {
                    selectedCurrencyCountry = null;
                    return;
                } else {

                    selectedCurrencyCountry = countryCurrencyArrayList.get(pos - 1);
                    if (preSelectedCurrencyCountry != null) {
                        if (preSelectedCurrencyCountry.csCountryID.equalsIgnoreCase(selectedCurrencyCountry.csCountryID)) {
                             isCurrencyChanged = false;
                        } else {
                             isCurrencyChanged = true;
                        }
                    } else {
                         isCurrencyChanged = false;
                    }
                }

                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Binds the twelve year cells and both arrows to onClick. It then sets CALANDER_YEAR to the
     * current year before the first populateYear, because both the starting page and the
     * greyed-out years depend on it.
     */
    public void initYearGrid() {

        year_layout = (LinearLayout) findViewById(R.id.year_layout);
        img_left = (ImageView) findViewById(R.id.img_left);
        img_right = (ImageView) findViewById(R.id.img_right);
        text_year_range = (TextView) findViewById(R.id.text_year_range);

        text_year_1 = (TextView) findViewById(R.id.text_year_1);
        text_year_2 = (TextView) findViewById(R.id.text_year_2);
        text_year_3 = (TextView) findViewById(R.id.text_year_3);
        text_year_4 = (TextView) findViewById(R.id.text_year_4);
        text_year_5 = (TextView) findViewById(R.id.text_year_5);
        text_year_6 = (TextView) findViewById(R.id.text_year_6);
        text_year_7 = (TextView) findViewById(R.id.text_year_7);
        text_year_8 = (TextView) findViewById(R.id.text_year_8);
        text_year_9 = (TextView) findViewById(R.id.text_year_9);
        text_year_10 = (TextView) findViewById(R.id.text_year_10);
        text_year_11 = (TextView) findViewById(R.id.text_year_11);
        text_year_12 = (TextView) findViewById(R.id.text_year_12);

        img_left.setOnClickListener(myContext);
        img_right.setOnClickListener(myContext);

        text_year_1.setOnClickListener(myContext);
        text_year_2.setOnClickListener(myContext);
        text_year_3.setOnClickListener(myContext);
        text_year_4.setOnClickListener(myContext);
        text_year_5.setOnClickListener(myContext);
        text_year_6.setOnClickListener(myContext);
        text_year_7.setOnClickListener(myContext);
        text_year_8.setOnClickListener(myContext);
        text_year_9.setOnClickListener(myContext);
        text_year_10.setOnClickListener(myContext);
        text_year_11.setOnClickListener(myContext);
        text_year_12.setOnClickListener(myContext);

        Calendar now = Calendar.getInstance();
        CALANDER_YEAR = now.get(Calendar.YEAR);
        this.populateYear();
    }

    /**
     * Called from onResume each time the screen returns. It fetches the application-wide bar,
     * marks the menu button and flags that this screen needs saving; showMessageBox clears that
     * flag later.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("ACCOUNT_SETTINGS");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        bottomNavigationBar.setRequiredSave(true);
    }

    @Override
    public void onGetGeoLocation(JSONObject object) {

        try {
            if (object.has("location")) {

                JSONObject location = object.getJSONObject("location");
                String shortname = location.getString("countryname");
                String city = location.getString("city");
                location.getString("formatted_address");

                String csCityCountry = city + ", " + shortname;
                csLatitude = String.valueOf(AppConstants.latitude);
                csLongitude = String.valueOf(AppConstants.longitude);

                edit_autocomplete_location.setText(csCityCountry);

            } else if (object.has("Error")) {
                object.getString("code");
                CommonMethods.showMessageBox("", object.getString("Error"), myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String message) {

        // An empty failure message shows nothing.
        if (message.length() > 0) {

            CommonMethods.showMessageBox("", message, myContext);
        }
    }

    @Override
    public void onGetDateTimeFromPicker(long timestamp, Dialog dialog) {

        dialog.dismiss();
    }

    /**
     * Handles clicks on the buttons, the gender options and the year grid.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The soft keyboard is hidden on every click, before the switch dispatches it.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (id) {

            case R.id.btn_tick:
            case R.id.btn_save_changes: {

                saveAccountDetail();
                break;
            }

            case R.id.layout_country_code: {

                // Opens the dial-code picker when the list has entries, otherwise calls
                // populateCountryList.
                if (countryDialCodeArrayList.size() > 0) {
                    popupForCountryPost();
                } else {
                    populateCountryList();
                }

                // Falls through to toggle the year grid as well.
            }

            case R.id.layout_date_of_birth: {

                // Toggles the visibility of the year grid.
                if (year_layout.getVisibility() == View.VISIBLE) {
                    year_layout.setVisibility(View.GONE);
                } else {
                    year_layout.setVisibility(View.VISIBLE);
                }

                break;
            }

            case R.id.img_left: {
                // The left arrow moves back one page while the page end is at or after BASE_YEAR.
                // From page 0 (1901–1912), one more step gives offset -1 and shows 1889–1900; that
                // end, 1900, is below 1901, so further presses do nothing.
                if (current_end_year >= BASE_YEAR) {
                    current_year_offset--;
                    populateYear();
                }
                break;
            }

            case R.id.img_right: {

                // The right arrow moves forward only while the page ends before CALANDER_YEAR -
                // 13. With 2024 the limit is 2011: from 1997–2008 it moves to 2009–2020, and from
                // there 2020 is not below 2011, so it stops.
                if (current_end_year < (CALANDER_YEAR -13)) {
                    current_year_offset++;
                    populateYear();
                }
                break;
            }

            // Each year cell parses its own label and ignores years later than CALANDER_YEAR - 13,
            // the same years populateYear greys out; in 2024, 2011 is accepted and 2012 is not. An
            // accepted year becomes the selection and the grid is redrawn to highlight it.
            case R.id.text_year_1: {
                int year = Integer.valueOf(text_year_1.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_2: {
                int year = Integer.valueOf(text_year_2.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_3: {
                int year = Integer.valueOf(text_year_3.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_4: {
                int year = Integer.valueOf(text_year_4.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_5: {
                int year = Integer.valueOf(text_year_5.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_6: {
                int year = Integer.valueOf(text_year_6.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_7: {
                int year = Integer.valueOf(text_year_7.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_8: {
                int year = Integer.valueOf(text_year_8.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_9: {
                int year = Integer.valueOf(text_year_9.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_10: {
                int year = Integer.valueOf(text_year_10.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_11: {
                int year = Integer.valueOf(text_year_11.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.text_year_12: {
                int year = Integer.valueOf(text_year_12.getText().toString());
                if ((year > (CALANDER_YEAR -13))) {
                    break;
                }
                current_selected_year = year;
                populateYear();
                break;
            }

            case R.id.layout_male: {

                // The gender options only flip isMale and repaint the ticks; the value is sent on
                // the next save.
                isMale = true;
                updateGenderCheckbox();
                break;
            }

            case R.id.layout_female: {

                isMale = false;
                updateGenderCheckbox();
                break;
            }

            case R.id.img_profile: {

                // With no loaded or uploaded photo there is nothing to show. Otherwise a one-item
                // list opens the full-screen viewer at index 0 in view-only mode.
                if (mediaInfo == null) {
                    break;
                }
                ArrayList<MediaInfo> mediaList = new ArrayList();
                mediaList.add(mediaInfo);
                Intent intent = new Intent(myContext, FullScreenImage.class);
                intent.putExtra("imageIndex", 0);
                intent.putExtra("mediaInfoList", mediaList);
                intent.putExtra("Title", "");
                intent.putExtra("isViewOnly", true);
                startActivity(intent);
                break;
            }

            case R.id.btn_upload_pic: {

                // Uploading needs a connection. The action event is recorded only when a
                // connection is reported, just before the source dialog opens.
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                } else {

                    CommonMethods.addActionPerformedEventSectionOnFlurry("ACCOUNT_SETTINGS",
                            "Profile_Picture", "File_Upload");
                    UploadPhoto();
                }
                break;
            }

            case R.id.text_edit: {
                // The email is changed on a separate screen that receives the current address.
                // This link is hidden when the loaded account has no username or no email.
                Intent intent  = new Intent(myContext, ChangeEmailActivity.class);
                intent.putExtra("csEmailAddress", edit_email_address.getText().toString());
                startActivity(intent);
                break;
            }
            case R.id.text_forget_password: {
                Intent intent  = new Intent(myContext, ResetPasswordOneActivity.class);
                // The reset screen gets a flag marking that it was started from this screen.
                intent.putExtra("fromAccountSettings", true);
                startActivity(intent);
                break;
            }
        }
    }

    /**
     * Exactly one of the two tick images shows the ticked drawable, chosen by isMale.
     */
    public void updateGenderCheckbox() {
        if (isMale) {
            img_male.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_tick, myContext));
            img_female.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_untick, myContext));
        } else {
            img_male.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_untick, myContext));
            img_female.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_tick, myContext));
        }
    }

    /**
     * Shows a non-cancellable loading dialog, then on a new thread PUTs a body holding only the
     * language code to the account URL. A 200 reply is read, parsed and posted as what 1. Any
     * other status posts -1, and an exception posts what 0 with the generic failure text. The
     * handler dismisses the dialog for every message.
     */
    public void GetAccountDetail() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject parent = new JSONObject();
                    JSONObject innerObj = new JSONObject();
                    parent.put("lang", CommonMethods.getLangCode());
                    String csUrl = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/acc";
                    AppResponse response = httpRequest.putJSONData(csUrl, parent.toString(), true);
                    if (response.getStatusCode() == 200) {
                        InputStream is = response.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuffer buffer = new StringBuffer("");
                        String line = "";
                        // Lines are joined again with the platform line separator. Between JSON
                        // tokens that separator is only whitespace to the parser.
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }
                        String result = buffer.toString();
                        Logger.errorLog(result);
                        JSONObject jsonObj = new JSONObject(result);
                        getAccountDetailHandler.obtainMessage(1, jsonObj).sendToTarget();
                    } else {
                        getAccountDetailHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String err = getResources().getString(R.string.id_network_response_failure);
                    getAccountDetailHandler.obtainMessage(0, err).sendToTarget();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Created on the main thread with the default constructor, so handleMessage runs on the UI
     * thread and can update the views directly.
     */
    Handler getAccountDetailHandler = new Handler() {

        public void handleMessage(Message msg) {

            // The loading dialog is closed first for every message; a what of -1 does nothing
            // else.
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {
                    JSONObject jsonObj = (JSONObject) msg.obj;

                    // A reply without a "result" key is the account itself. A reply with "result"
                    // is a status report, and its reason is shown only when the status is not
                    // success and a code is present.
                    if (!jsonObj.has("result")) {

                        // getString throws when a key is missing, so every field read here must be
                        // present; otherwise the fill stops partway and the exception message is
                        // shown.
                        String csFirstName = jsonObj.getString("firstname");
                        String csLastName = jsonObj.getString("lastname");
                        String csUsername = jsonObj.getString("username");

                        String csEmail = jsonObj.getString("email");
                        String csAddress = jsonObj.getString("address");
                        String csMobileNumber = jsonObj.getString("mobilenumber");
                        String csDialingCode = jsonObj.getString("dialing_code");
                        String csLangpref = jsonObj.getString("langpref");

                        JSONObject jsonAvatar = jsonObj.getJSONObject("avatar");
                        String csGender = jsonObj.getString("gender");

                        String csDOB = jsonObj.getString("dob");
                        String csStreetAddress = jsonObj.getString("street_address");
                        String csPaypal = jsonObj.getString("paypal_enabled");
                        // paypal_enabled only decides which prompt spinnerForCurrencyList puts in
                        // row 0. The checkbox state comes from paypalenable further down.
                        paypal_enabled = csPaypal.equalsIgnoreCase("1") ? true : false;

                        csLatitude = jsonObj.getString("latitude");
                        csLongitude = jsonObj.getString("longitude");

                        String csgetPaypalenable = jsonObj.getString("paypalenable");
                        String csgetPaypalemail = jsonObj.getString("paypalemail");

                        // Without a username the email is edited in place instead of through the
                        // change-email screen.
                        if (csUsername == null || csUsername.length() <= 0) {
                            text_edit.setVisibility(View.GONE);
                            edit_email_address.setEnabled(true);
                        }

                        // An avatar without "small" leaves mediaInfo unchanged. Otherwise the
                        // cover image is shown when present, else the medium one, and the order
                        // defaults to -1 when absent.
                        if (jsonAvatar.has("small")) {

                            String csSmall = jsonAvatar.getString("small");
                            String csMedium = jsonAvatar.getString("medium");
                            String csLarge = jsonAvatar.getString("large");
                            String csCoverImage = jsonAvatar.getString("coverimage");

                            int nOrder = -1;
                            if (jsonAvatar.has("order")) {
                                nOrder = jsonAvatar.getInt("order");
                            }

                            mediaInfo = new MediaInfo(nOrder, csCoverImage, csSmall, csMedium, csLarge);

                            if (mediaInfo.csImageCover != null && mediaInfo.csImageCover.length() > 0) {
                                CommonMethods.ShowImageWithCrop(myContext, img_profile, csCoverImage);
                            } else {
                                CommonMethods.ShowImageWithCrop(myContext, img_profile, csMedium);
                            }
                        }

                        // Rebuilds the currency spinner and selects the saved country, which also
                        // becomes the baseline for isCurrencyChanged.
                        if (jsonObj.has("PaypalCurrencyCountryId")) {
                            String csPaypalCurrencyCountryId = jsonObj.getString("PaypalCurrencyCountryId");
                            updateCurrencyList(csPaypalCurrencyCountryId);
                        }

                        // The server can send the literal text "null". These five fields treat it,
                        // ignoring case, as empty.
                        if (csFirstName == null || csFirstName.equalsIgnoreCase("null")) {
                            csFirstName = "";
                        }

                        if (csLastName == null || csLastName.equalsIgnoreCase("null")) {
                            csLastName = "";
                        }

                        if (csEmail == null || csEmail.equalsIgnoreCase("null")) {
                            csEmail = "";
                        }

                        if (csAddress == null || csAddress.equalsIgnoreCase("null")) {
                            csAddress = "";
                        }

                        if (csMobileNumber == null || csMobileNumber.equalsIgnoreCase("null")) {
                            csMobileNumber = "";
                        }

                        // Sets the dial-code label and flag before the number is trimmed. A number
                        // that starts with the dial code is then shown without it: mobilenumber
                        // "+4479" with dialing_code "+44" shows "79".
                        updateCountryDialCode(csDialingCode);

                        if (csMobileNumber.length() > 0) {

                            if (csMobileNumber.startsWith(csDialingCode)) {
                                csMobileNumber = csMobileNumber.substring(csDialingCode.length());
                            }
                        }

                        edit_firstname.setText(csFirstName);
                        edit_lastname.setText(csLastName);
                        edit_email_address.setText(csEmail);
                        edit_street_address.setText(csStreetAddress);
                        edit_autocomplete_location.setText(csAddress);
                        edit_mobileno.setText(csMobileNumber);

                        // A usable dob is a plain year. It selects that year and jumps to its page
                        // with (year - 1901) / 12; 1990 gives 89 / 12 = 7, the page 1985–1996. A
                        // non-numeric value throws, and the outer catch shows the message.
                        if (csDOB != null && !csDOB.equalsIgnoreCase("null") &&
                                !csDOB.equalsIgnoreCase("0") && csDOB.length() > 0) {

                            current_selected_year = Integer.parseInt(csDOB);
                            text_date_of_birth.setText(csDOB);
                            current_year_offset = (current_selected_year - BASE_YEAR) / 12;
                            populateYear();
                        }

                        if (csEmail == null || csEmail.length() <= 0) {
                            text_edit.setVisibility(View.GONE);
                        }

                        if (csGender.equalsIgnoreCase("m")) {
                            isMale = true;
                        } else {
                            isMale = false;
                        }

                        updateGenderCheckbox();

                        // An empty first name triggers a Facebook profile import, which can later
                        // overwrite the name and gender fields asynchronously.
                        if (csFirstName == null || csFirstName.length() <= 0) {
                            ImportFBInfo();
                        }

                        edit_paypal_email.setText(csgetPaypalemail);

                        // setChecked fires the checkbox listener when the state actually changes,
                        // which rebuilds the currency list with the current selection kept.
                        if (csgetPaypalenable != null && csgetPaypalenable.equalsIgnoreCase("1")) {
                            chk_paypal_account.setChecked(true);
                            edit_paypal_email.setEnabled(true);
                        } else {
                            chk_paypal_account.setChecked(false);
                            edit_paypal_email.setEnabled(false);
                        }

                        // Coordinates count as missing when both are empty, both are "0" or both
                        // are "null". Only then is the device location requested, and the answer
                        // fills the city field through onGetGeoLocation.
                        if ((csLatitude.length() <= 0 && csLongitude.length() <= 0) ||

                                (csLatitude.equalsIgnoreCase("0") && csLongitude.equalsIgnoreCase("0")) ||
                                (csLatitude.equalsIgnoreCase("null") && csLongitude.equalsIgnoreCase("null"))) {
                            MyGeoLocation geoLocation = new MyGeoLocation(myContext);
                            geoLocation.setListener(myContext);
                            geoLocation.getGeoLocation();
                        }

                    } else {

                        JSONObject result = jsonObj.getJSONObject("result");
                        String status = result.getString("status");

                        if (!status.equalsIgnoreCase("success")) {
                            if (result.has("code")) {
                                String code = result.getString("code");
                                CommonMethods.showMessageBox("", result.getString("reason"), myContext);
                            }
                        }
                    }
                } catch (JSONException je) {
                    CommonMethods.showMessageBox("", je.getMessage(), myContext);
                } catch (Exception e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String errorMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMsg, myContext);
            }
        }
    };

    /**
     * Runs only when a current Facebook access token exists. The Graph "me" request asks for name,
     * gender and birthday. The callback copies the first and last name and maps gender "male" to
     * isMale and anything else to female. It checks the token again because it arrives later, and
     * a missing field is logged and ends the fill at that point.
     */
    public void ImportFBInfo() {
        FacebookSdk.sdkInitialize(getApplicationContext());
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                JSONObject object,
                                GraphResponse response) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                if (object != null) {
                                    try {
                                        String csFirstname = object.getString("first_name");
                                        String csLastname = object.getString("last_name");
                                        edit_firstname.setText(csFirstname);
                                        edit_lastname.setText(csLastname);

                                        String csGender = object.getString("gender");

                                        if (csGender.equalsIgnoreCase("male")) {
                                            isMale = true;
                                        } else {
                                            isMale = false;
                                        }

                                        updateGenderCheckbox();
                                    } catch (JSONException e) {
                                        Log.e(AppConstants.TAG, "Cannot process profile fields", e);
                                    }
                                }
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id, first_name,last_name,gender,birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * Yes runs the same collection and validation as a normal save. No leaves everything as it is,
     * so isCurrencyChanged stays set and the next save asks again.
     */
    public void UpdateCurrencyMessage() {

        try {
            String message = String.format(getResources().getString(R.string.id_currency_changed));
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getAccountDetailFromUI();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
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
     * Both save buttons enter here. It records the action event, stops with the network error when
     * offline, and sends a changed currency through confirmation before getAccountDetailFromUI.
     */
    public void saveAccountDetail() {

        CommonMethods.addActionPerformedEventOnFlurry("ACCOUNT_SETTINGS", "Changes_Saved");

        if (!CommonMethods.isNetworkAvailable(myContext)) {

            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
        } else {

            if (isCurrencyChanged) {

                UpdateCurrencyMessage();

            } else {
                getAccountDetailFromUI();
            }
        }
    }

    /**
     * Reads the form, normalises the mobile number and repaints the required fields. It then
     * checks in order: names, email presence and format, city, passwords, payout email, currency.
     * The first failure shows its message and nothing is sent.
     */
    public void getAccountDetailFromUI() {

        String csFirstName = edit_firstname.getText().toString();
        String csLastName = edit_lastname.getText().toString();
        String csEmailAddress = edit_email_address.getText().toString();
        String csAddress = edit_autocomplete_location.getText().toString();
        String csMobileNo = edit_mobileno.getText().toString();

        // An unselected year is sent as an empty dob rather than as 0.
        String csDOBTimeStamp = "";
        if (current_selected_year != 0) {
            csDOBTimeStamp = String.valueOf(current_selected_year);
        }

        String csLangPref = CommonMethods.getLangCode();
        String csCurrentPassword = edit_current_password.getText().toString();
        String csNewPassword = edit_new_password.getText().toString();
        String csVerifyPassword = edit_confirm_new_password.getText().toString();
        String csPaypalEmail = edit_paypal_email.getText().toString();
        String csStreetAddress = edit_street_address.getText().toString().trim();
        String csCountryCode = text_country_code.getText().toString().trim();
        String csPaypal = "0";
        boolean isPrefixRemove = true;

        // Strips any run of leading '0' and '+' characters: "+0044123" becomes "0044123", then
        // "044123", then "44123".
        while (isPrefixRemove) {

            if (csMobileNo.startsWith("0") || csMobileNo.startsWith("+")) {

                if (csMobileNo.length() > 0) {

                    csMobileNo = csMobileNo.substring(1);
                } else {

                    isPrefixRemove = false;
                }
            } else {

                isPrefixRemove = false;
            }
        }

        // The trimmed dial-code label is put in front of the stripped number, so "+44" and "07700"
        // give "+447700". An empty number also clears the dialing code that is sent.
        if (csMobileNo.length() > 0) {
            csMobileNo = csCountryCode + csMobileNo;
        } else {
            csCountryCode = "";
        }

        // Names, city and passwords are trimmed before validation and sending; both email fields
        // are used as typed.
        csFirstName = csFirstName.trim();
        csLastName = csLastName.trim();
        csAddress = csAddress.trim();
        csCurrentPassword = csCurrentPassword.trim();
        csNewPassword = csNewPassword.trim();
        csVerifyPassword = csVerifyPassword.trim();

        if (chk_paypal_account.isChecked()) {
            csPaypal = "1";
        }

        // Runs before validation, so the required-field colours update even when a later check
        // fails.
        updateRequiredFiled();

        if (csFirstName.length() <= 0 || csLastName.length() <= 0) {
            CommonMethods.showMessageBox(getResources().getString(R.string.id_account_settings), getResources().getString(R.string.id_provide_first_last_name), myContext);

        } else if (csEmailAddress.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);

        } else if (!CommonMethods.isValidEmail(csEmailAddress)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_mandatory_enter_valid), myContext);
        } else if (csAddress.length() <= 0) {
            CommonMethods.showMessageBox(getResources().getString(R.string.id_account_settings), getResources()
                    .getString(R.string.id_provide_valid_city_country), myContext);
        } else if (csNewPassword.length() > 0 && (csVerifyPassword.length() <= 0) || !csNewPassword.equals(csVerifyPassword)) {
            CommonMethods.showMessageBox(getResources().getString(R.string.id_account_settings), getResources()
                    .getString(R.string.id_password_not_match), myContext);
        } else if (chk_paypal_account.isChecked() && (edit_paypal_email.getText().toString()
                .length() <= 0)) {
            CommonMethods.showMessageBox(getResources().getString(R.string.id_account_settings), getResources()
                    .getString(R.string.id_paypal_email_missing), myContext);
        } else if (chk_paypal_account.isChecked() && !CommonMethods.isValidEmail(edit_paypal_email
                .getText().toString())) {
            CommonMethods.showMessageBox(getResources().getString(R.string.id_account_settings), getResources()
                    .getString(R.string.id_email_address_not_valid), myContext);

        } else if (selectedCurrencyCountry == null) {

            CommonMethods.showMessageBox(getResources().getString(R.string.id_account_settings), getResources()
                    .getString(R.string.id_invalid_currency), myContext);
        } else {

            SaveAccountSettings(csFirstName, csLastName, csEmailAddress, csDOBTimeStamp, csStreetAddress, csAddress,
                    csCountryCode, csMobileNo, csLangPref, csCurrentPassword, csNewPassword,
                    csVerifyPassword, csPaypal, csPaypalEmail);
        }
    }

    /**
     * Resets the four required fields to the required background, then switches each one that is
     * non-blank after trimming to the green background. Text made only of whitespace stays marked.
     */
    public void updateRequiredFiled() {

        CommonMethods.setViewBackground(edit_firstname, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_lastname, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_email_address, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_required_box, myContext);

        if (edit_firstname.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_firstname, R.drawable.edit_green_box, myContext);
        }

        if (edit_lastname.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_lastname, R.drawable.edit_green_box, myContext);
        }

        if (edit_email_address.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_email_address, R.drawable.edit_green_box, myContext);
        }

        if (edit_autocomplete_location.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_green_box, myContext);
        }
    }

    /*
    * Sends the account settings to the server.
    * */
    public void SaveAccountSettings(String csFirstName, String csLastName,
                                    String csEmailAddress, String csDOBTimeStamp, String csStreetAddress, String csAddress  ,
                                    String csCountryCode, String csMobileNo, String csLangPref, String csCurrentPassword,
                                    String csNewPassword, String csVerifyPassword, String csPaypal, String csPaypalEmail) {

        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    // Builds {"data": {...fields}, "lang": code} and PUTs it to the same URL the
                    // load uses.
                    JSONObject parent = new JSONObject();
                    JSONObject innerObj = new JSONObject();
                    innerObj.put("firstname", csFirstName);
                    innerObj.put("lastname", csLastName);
                    innerObj.put("email", csEmailAddress);

                    innerObj.put("dialing_code", csCountryCode);
                    innerObj.put("mobilenumber", csMobileNo);
                    innerObj.put("langpref", csLangPref);

                    innerObj.put("pwcurrent", csCurrentPassword);
                    innerObj.put("password", csNewPassword);
                    innerObj.put("pwverify", csVerifyPassword);
                    innerObj.put("dob", csDOBTimeStamp);

                    // The image field carries mediaInfo's csMediaFull from the last load or
                    // upload. With no photo, or after a failed upload cleared mediaInfo, an empty
                    // string is sent.
                    if (mediaInfo != null) {
                        innerObj.put("image", mediaInfo.csMediaFull);
                    } else {
                        innerObj.put("image", "");
                    }

                    innerObj.put("street_address", csStreetAddress);
                    innerObj.put("address", csAddress);
                    // These are the strings last written by the load, onGetGeoLocation or
                    // placeDetail. placeDetail clears them until its thread finishes.
                    innerObj.put("latitude", csLatitude);
                    innerObj.put("longitude", csLongitude);
                    innerObj.put("paypalemail", csPaypalEmail);
                    innerObj.put("paypalenable", csPaypal);
                    innerObj.put("PaypalCurrencyCountryId", selectedCurrencyCountry.csCountryID);

                    if (isMale) {
                        innerObj.put("gender", "m");
                    } else {
                        innerObj.put("gender", "f");
                    }

                    parent.put("data", innerObj);
                    parent.put("lang", CommonMethods.getLangCode());

                    String csUrl = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/acc";
                    AppResponse response = httpRequest.putJSONData(csUrl, parent.toString(), true);

                    // Same read-and-post pattern as GetAccountDetail: what 1 with the parsed JSON,
                    // -1 for a non-200 status, 0 with the failure text on any exception.
                    if (response.getStatusCode() == 200) {
                        InputStream is = response.getContent();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                        StringBuffer buffer = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                buffer.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }
                        String result = buffer.toString();
                        Logger.errorLog(result);
                        JSONObject jsonObj = new JSONObject(result);
                        saveAccountHandler.obtainMessage(1, jsonObj).sendToTarget();
                    } else {
                        saveAccountHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String err = getResources().getString(R.string.id_network_response_failure);
                    saveAccountHandler.obtainMessage(0, err).sendToTarget();
                }
            }
        };
        new Thread(runnable).start();
    }

    /*
    * Handles the server response to saving the account settings.
    * */
    Handler saveAccountHandler = new Handler() {

        public void handleMessage(Message msg) {

            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObj = (JSONObject) msg.obj;
                    if (jsonObj.has("result")) {
                        JSONObject result = jsonObj.getJSONObject("result");
                        String status = result.getString("status");
                        // On success, a typed new password goes into AppConstants and replaces the
                        // stored one only if preferences already held a password. The name and
                        // mobile number are stored as typed, and the details are marked as added.
                        if (status.equalsIgnoreCase("success")) {

                            MyPreferences myPreferences = new MyPreferences(myContext);
                            if (edit_new_password.getText().toString().length() > 0) {

                                AppConstants.appContact.csPassword = edit_new_password.getText().toString();
                                if (myPreferences.getPassword().length() > 0) {
                                    myPreferences.updatePassword(edit_new_password.getText().toString().trim());
                                }
                            }

                            myPreferences.updateFirstName(edit_firstname.getText().toString().trim());
                            myPreferences.updateLastName(edit_lastname.getText().toString().trim());
                            myPreferences.updateMobileNumber(edit_mobileno.getText().toString().trim());

                            myPreferences.updateIsDetailAdded(true);
                            AppConstants.appContact.csFirstName = edit_firstname.getText().toString();
                            AppConstants.appContact.csLastName = edit_lastname.getText().toString();

                            // Calls this class's showMessageBox, whose OK button leaves the
                            // screen, not the CommonMethods one.
                            showMessageBox("", getResources().getString(R.string.id_settings_saved), myContext);
                        } else {
                            // A failure without a code shows nothing, and a reply without "result"
                            // is ignored.
                            if (result.has("code")) {
                                CommonMethods.showMessageBox("", result.getString("reason"), myContext);
                            }
                        }
                    }
                } catch (JSONException je) {
                    CommonMethods.showMessageBox("", je.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String errorMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMsg, myContext);
            } else if (msg.what == -1) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_response_failure), myContext);
            }
        }
    };

    /**
     * On OK with eBottomBar at eNone: during first-time setup it marks the details as added and
     * starts the home screen in a cleared task, then clears the bar's save requirement. With any
     * other option it opens that screen. In both cases the activity then finishes.
     */
    public void showMessageBox(String title, String message, Context context) {
        new AlertDialog.Builder(new ContextThemeWrapper(context,
                android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (eBottomBar == BottomNavigationBar.BottomBarOptions.eNone) {

                            if(!AppConstants.appContact.isDetailAdded) {

                                AppConstants.appContact.isDetailAdded = true;
                                Intent intent = new Intent(myContext, MyHomeActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes the task's existing
                                // activities, so home becomes its only screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }

                            bottomNavigationBar.setRequiredSave(false);
                        } else {

                            bottomNavigationBar.openViewScreen(eBottomBar);
                        }
                        finish();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Item 0 picks from the gallery and needs only storage permission. Item 1 uses the camera and
     * needs camera permission first, then storage. isPhoto records the choice for the permission
     * callbacks.
     */
    public void UploadPhoto() {
        final CharSequence[] options = {getResources().getString(R.string.id_choose_a_photo),
                getResources().getString(R.string.id_choose_from_camera)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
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
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Request code 100 is the camera permission. Once it is held, the flow continues into
     * TakeStoragePermission.
     */
    public void TakePhotoPermission() {

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            TakeStoragePermission();
        }
    }

    /**
     * Request code 200 is the storage permission. When it is already held, the camera or the
     * gallery opens according to isPhoto.
     */
    public void TakeStoragePermission() {

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else {
            if (isPhoto) {
                TakePhoto();
            } else {
                TakePhotoFromGallery();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakeStoragePermission();
                } else {

                    showPermissionPopup();
                }
                break;
            }

            case 200: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (isPhoto) {
                        TakePhoto();
                    } else {
                        TakePhotoFromGallery();
                    }
                } else {

                    showPermissionPopup();
                }
                break;
            }
        }
    }

    /**
     * Lists only the permissions still denied for which the system would not show a rationale,
     * each followed by ", ", and cuts the last separator: with labels A and B, "A, B, " becomes
     * "A, B". Camera is checked only on the camera path, and with an empty list no dialog appears.
     */
    public void showPermissionPopup() {
        String csPermission = "";

        if (isPhoto) {
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)) {
                    csPermission = csPermission + getResources().getString(R.string.id_camera) + ", ";
                }
            }
        }

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                csPermission = csPermission + getResources().getString(R.string.id_storage) + ", ";

            }
        }

        if (csPermission.length() > 0) {

            csPermission = csPermission.substring(0, csPermission.length() - 2);

            String message = String.format(getResources().getString(R.string.id_permission_denied_msg), csPermission);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);

            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
    }

    /**
     * Start Gallery to select a photo
     */
    public void TakePhotoFromGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_INTENT);
    }

    /**
     * Creates a file for the camera photo and passes its URI to the capture intent
     */
    public void TakePhoto() {
        try {
            File photoFile = CommonMethods.getPathForCameraImage(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no file could be created, the camera is not started. The path is kept for
            // onActivityResult. Below Lollipop a file URI is passed; otherwise FileProvider builds
            // a content URI under the app's authority, which must match a declared provider.
            if (photoFile != null) {
                csTempCameraImagePath = photoFile.getAbsolutePath();

                if (CommonMethods.isBuildBelowLollipop()) {
                    Uri photoURI = Uri.fromFile(new File(csTempCameraImagePath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                } else {
                    Uri photoURI = FileProvider.getUriForFile(myContext,
                            "com.ixsavel.workapp.provider",
                            photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                }
                startActivityForResult(intent, PHOTO_INTENT);
            }
        } catch (Exception e) {
            // Any failure is only logged, and the camera does not open.
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    /**
     * Each source ends in startUploading, with UploadImageList holding what to send: a gallery
     * pick resolved to a file path, a camera capture, or the list returned by the crop screen. The
     * remaining request code is passed to the Facebook callback manager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri imageUri;

        Logger.errorLog("Result Code = " + resultCode);
        Logger.errorLog("requestCode = " + requestCode);

        if (requestCode == GALLERY_INTENT) {
            if (resultCode == RESULT_OK) {
                imageUri = data.getData();
                Bundle bundle = data.getExtras();
                String csImagePath = CommonMethods.getRealPathFromURI(imageUri, myContext);
                // A URI that cannot be resolved to a path is dropped without a message.
                if (csImagePath != null && csImagePath.length() > 0) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(csImagePath);
                    UploadImageList.clear();

                    for (String path : list) {
                        MediaInfo mediaInfo = new MediaInfo(path, "");
                        UploadImageList.add(mediaInfo);
                    }
                    startUploading();
                }
            }
        } else if (requestCode == PHOTO_INTENT) {
            if (resultCode == RESULT_OK) {

                // The capture is copied into the cache directory under the same name and the
                // original is deleted, so the upload reads the cache copy.
                File fileObj = new File(csTempCameraImagePath);
                String file_path = myContext.getCacheDir().getAbsolutePath();
                String csImagePath = file_path + "/" + fileObj.getName();
                CommonMethods.copyFile(myContext, csTempCameraImagePath, csImagePath);
                fileObj.delete();

                ArrayList<String> list = new ArrayList<String>();
                list.add(csImagePath);
                UploadImageList.clear();

                for (String path : list) {
                    MediaInfo mediaInfo = new MediaInfo(path, "");
                    UploadImageList.add(mediaInfo);
                }
                startUploading();
            }
        } else if (requestCode == CROP_INTENT) {

            if (resultCode == RESULT_OK) {
                data.getExtras();

                UploadImageList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
                startUploading();
            }
        } else if (requestCode == Integer.parseInt("64206")) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCancelDateTimePicker() {
    }

    @Override
    public void onFileUploadDone(JSONObject jsonObject) {
    }

    @Override
    public void onImageUploadDone(JSONObject jsonObject) {

        try {
            String csLarge = jsonObject.getString("largeImageURL");
            String csMedium = jsonObject.getString("mediumImageURL");
            String csSmall = jsonObject.getString("smallImageURL");
            String CoverImage = jsonObject.getString("coverImageURL");
            mediaInfo = new MediaInfo(-1, CoverImage, csSmall, csMedium, csLarge);

            if (CoverImage.length() > 0) {

                CommonMethods.ShowImage(myContext, img_profile, CoverImage);
            } else {

                CommonMethods.ShowImage(myContext, img_profile, csMedium);
            }

            if (UploadImageList != null && UploadImageList.size() > 0) {

                UploadImageList.remove(0);

                if (UploadImageList.size() > 0) {

                    // The next entry gets the same optional cover file as in startUploading.
                    String csFile = UploadImageList.get(0).csMediaFull;
                    File filePath = null;
                    if ((UploadImageList.get(0).csImageCover != null) &&
                            UploadImageList.get(0).csImageCover.length() > 0) {
                        filePath = new File(UploadImageList.get(0).csImageCover);
                    }
                    File file = new File(csFile);
                    uploadFile.uploadImageOnServer(file, filePath, AppConstants.USER,
                            "image/jpg", UploadImageList.get(0).nRotateAngle);
                }
            }

            //Update Upload Progress Bar
            if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                int nPosition = uploadProgressDialog.getMax() - UploadImageList.size();
                uploadProgressDialog.setProgress(nPosition);

                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                    if (uploadProgressDialog.getProgress() == uploadProgressDialog.getMax()) {
                        uploadProgressDialog.dismiss();
                        uploadProgressDialog = null;
                    }
                }
            }

        } catch (JSONException e) {
            // A reply missing any of the four URLs clears mediaInfo, so the save sends no image.
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
            mediaInfo = null;
        }
    }

    @Override
    public void onFileUploadFailed() {
        // A failed upload clears mediaInfo, so the next save sends an empty image.
        mediaInfo = null;
    }

    /**
     * Horizontal progress dialog created by startUploading and advanced by onImageUploadDone.
     */
    ProgressDialog uploadProgressDialog;

    /**
     * Sends only the head of UploadImageList; later entries are chained from onImageUploadDone.
     * UploadFile's own dialog is turned off and replaced by a non-cancellable bar whose max is the
     * queue length. A cover file is passed only when csImageCover is set.
     */
    public void startUploading() {

        if (UploadImageList != null && UploadImageList.size() > 0) {

            String csFile = UploadImageList.get(0).csMediaFull;
            File coverFile = null;

            if ((UploadImageList.get(0).csImageCover != null) &&
                    UploadImageList.get(0).csImageCover.length() > 0) {
                coverFile = new File(UploadImageList.get(0).csImageCover);
            }

            uploadFile.setShowProgressDialog(false);
            uploadFile.uploadImageOnServer(new File(csFile), coverFile,
                    AppConstants.USER, "image/jpg", UploadImageList.get(0).nRotateAngle);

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
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    /**
     * Serves the location field. It displays the last snapshot from its filter rather than the
     * ArrayAdapter's own items, so getCount, getItem and getView all read resultList.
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
            LocationInfo location = null;

            // An index past the end of the snapshot gives null.
            if (index < resultList.size()) {

                location = resultList.get(index);
            }
            return location;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and only the description is filled in.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
            TextView txtTitle = (TextView) row.findViewById(R.id.location_description);
            LocationInfo info = null;

            if (resultList.size() > position) {

                info = resultList.get(position);
            }

            if (info != null) {
                txtTitle.setText(info.csDescription);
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
                        autocomplete(constraint.toString());

                        // Assign the data to the FilterResults
                        ArrayList<LocationInfo> list = new ArrayList<LocationInfo>(locationList);

                        filterResults.values = list;
                        filterResults.count = list.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        resultList = (ArrayList<LocationInfo>) results.values;
                    }
                    // A non-empty result redraws the list; zero results mark the data as invalid.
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

    /**
     * Clears the previous suggestions and the chosen place id, then GETs the Places autocomplete
     * endpoint restricted to cities, with the input URL-encoded. Each prediction becomes a
     * LocationInfo holding its description and place_id. A network error leaves the buffer empty,
     * so parsing fails and is logged, and locationList stays empty.
     */
    public void autocomplete(String input) {

        locationList.clear();
        csPlaceID = "";
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_PLACES_API_KEY");
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));
            sb.append("&types=(cities)");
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

            for (int i = 0; i < predsJsonArray.length(); i++) {

                String csDescription = predsJsonArray.getJSONObject(i).getString("description");
                String csPlaceId = predsJsonArray.getJSONObject(i).getString("place_id");
                LocationInfo info = new LocationInfo(csDescription, csPlaceId);
                locationList.add(info);
            }
        } catch (JSONException e) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }
    }

    /**
     * Clears the coordinates, then on a new thread requests the place details for the id and
     * stores result.geometry.location lat and lng as strings. Until that thread writes them, or if
     * the request or parse fails, both stay empty.
     */
    public void placeDetail(final String mPlaceID) {
        csLatitude = "";
        csLongitude = "";
        Thread thread = new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try {
                    StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_PLACES_API_KEY");
                    sb.append("&placeid=" + URLEncoder.encode(mPlaceID, "utf8"));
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
                    JSONObject jsonGeometry = jsonObj.getJSONObject("result").getJSONObject("geometry");
                    JSONObject jsonLocation = jsonGeometry.getJSONObject("location");
                    csLatitude = jsonLocation.getString("lat");
                    csLongitude = jsonLocation.getString("lng");

                } catch (JSONException e) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }
        };
        thread.start();
    }

    /**
     * Lays out twelve consecutive years for current_year_offset. Only when nothing is selected and
     * no page has been drawn yet does it choose the default page ((CALANDER_YEAR - 1901) - 13) /
     * 12; for 2024 that is 110 / 12 = 9, the page 2009–2020.
     */
    public void populateYear() {

        if (current_selected_year == 0 && current_start_year == 0) {
            current_year_offset = (((CALANDER_YEAR - BASE_YEAR)-13) / 12);
        }

        int new_start_year = (current_year_offset * 12) + BASE_YEAR;
        current_start_year = new_start_year;
        // The end is start + 11, so the page starting at 1985 covers 1985–1996.
        current_end_year = (current_year_offset * 12) + BASE_YEAR + 11;

        // The date-of-birth label changes only when a year is selected; with none, it keeps its
        // current text.
        if(current_selected_year != 0) {
            text_date_of_birth.setText(String.valueOf(current_selected_year));
        }

        text_year_range.setText(String.valueOf(new_start_year) + " - " + String.valueOf(current_end_year));

        //Year 1

        if (new_start_year == current_selected_year) {
            // A cell gets the selection background when its year equals current_selected_year,
            // otherwise a transparent one. Each of the twelve cells repeats this step, then the
            // grey rule, then the label.
            CommonMethods.setViewBackground(text_year_1, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_1.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        // Years later than CALANDER_YEAR - 13 are greyed, matching the years onClick refuses; in
        // 2024 the first grey year is 2012.
        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_1.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_1.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        // The post-increment shows this year and moves new_start_year on to the next cell's year.
        text_year_1.setText(String.valueOf(new_start_year++));

        //Year 2
        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_2, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_2.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_2.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_2.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_2.setText(String.valueOf(new_start_year++));

        //Year 3
        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_3, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_3.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_3.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_3.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_3.setText(String.valueOf(new_start_year++));

        //Year 4
        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_4, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_4.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_4.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_4.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_4.setText(String.valueOf(new_start_year++));

        //Year 5
        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_5, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_5.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_5.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_5.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_5.setText(String.valueOf(new_start_year++));

        //Year 6
        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_6, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_6.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_6.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_6.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_6.setText(String.valueOf(new_start_year++));

        //Year 7

        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_7, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_7.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_7.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_7.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_7.setText(String.valueOf(new_start_year++));

        //Year 8

        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_8, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_8.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_8.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_8.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_8.setText(String.valueOf(new_start_year++));

        //Year 9
        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_9, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_9.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_9.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_9.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_9.setText(String.valueOf(new_start_year++));

        //Year 10
        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_10, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_10.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_10.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_10.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_10.setText(String.valueOf(new_start_year++));

        //Year 11
        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_11, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_11.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_11.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_11.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_11.setText(String.valueOf(new_start_year++));

        //Year 12
        if (new_start_year == current_selected_year) {
            CommonMethods.setViewBackground(text_year_12, R.drawable.selected_year_bg, myContext);
        } else {
            text_year_12.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
        }

        if ((new_start_year > (CALANDER_YEAR -13))) {
            text_year_12.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            text_year_12.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }

        text_year_12.setText(String.valueOf(new_start_year++));
    }

    /**
     * An empty id clears the selection. Otherwise the first case-insensitive id match becomes both
     * the selection and the baseline, and the spinner moves to its index + 1 to skip the prompt
     * row. No match leaves both unchanged.
     */
    public void updateSelectedCountry(String countryId) {

        if (countryId.length() <= 0) {

            selectedCurrencyCountry = null;
        } else {
            for (int i = 0; i < countryCurrencyArrayList.size(); i++) {
                Country country = countryCurrencyArrayList.get(i);

                if (country.csCountryID.equalsIgnoreCase(countryId)) {

                    preSelectedCurrencyCountry = country;
                    selectedCurrencyCountry = country;
                    spinner_paypal_currency.setSelection(i + 1);
                    break;
                }
            }
        }
    }

    /**
     * The list must be rebuilt before selecting, because the index given to the spinner refers to
     * the freshly sorted list.
     */
    public void updateCurrencyList(String csId) {

        spinnerForCurrencyList();
        updateSelectedCountry(csId);
    }

    /**
     * Row 0 is the payout prompt when payouts are on in the loaded account or the box is ticked,
     * otherwise the general currency prompt. Each country follows as "name - currency" in sorted
     * order, which the n-1 lookup in the spinner listener relies on.
     */
    public void spinnerForCurrencyList() {

        currencyArrayAdapter.clear();
        this.sortCountryCurrencyList();

        if (paypal_enabled || chk_paypal_account.isChecked()) {
            currencyArrayAdapter.add(getResources().getString(R.string.id_paypal_payment_currency));
        } else {

            currencyArrayAdapter.add(getResources().getString(R.string.id_payment_currency));
        }

        for (int i = 0; i < countryCurrencyArrayList.size(); i++) {
            Country country = countryCurrencyArrayList.get(i);
            String csCurrency = country.csCountryName + " - " + country.csCurrencyName;
            currencyArrayAdapter.add(csCurrency);
        }

        spinner_paypal_currency.setSelection(0);
        spinner_paypal_currency.setAdapter(currencyArrayAdapter);
    }

    /**
     * Orders by country name with String.compareTo, which is case-sensitive and puts uppercase
     * letters before lowercase ones. The result is clamped to -1, 0 or 1.
     */
    public void sortCountryCurrencyList() {
        Collections.sort(countryCurrencyArrayList, new Comparator<Country>() {
            @Override
            public int compare(Country s1, Country s2) {
                String csCountry1 = s1.csCountryName;
                String csCountry2 = s2.csCountryName;
                return (csCountry1.compareTo(csCountry2) < 0 ?
                        -1 : (csCountry1.compareTo(csCountry2) > 0 ? 1 : 0));
            }
        });
    }

    /**
     * Same name ordering, applied to the dial-code list.
     */
    public void sortCountryDialCodeList() {
        Collections.sort(countryDialCodeArrayList, new Comparator<Country>() {
            @Override
            public int compare(Country s1, Country s2) {
                String csCountry1 = s1.csCountryName;
                String csCountry2 = s2.csCountryName;
                return (csCountry1.compareTo(csCountry2) < 0 ?
                        -1 : (csCountry1.compareTo(csCountry2) > 0 ? 1 : 0));
            }
        });
    }

    /**
     * Drops the first character of the dial code, turning "+44" into "44", and looks it up. When a
     * country matches, the label gets the code as received and the flag comes from that country's
     * asset. With no match or an empty code, the label and flag keep their current values.
     */
    public void updateCountryDialCode(String csDialCode) {

        String csCode = "";
        if (csDialCode.length() > 0) {

            csCode = csDialCode.substring(1);

            Country country = getCountryFromCode(csCode);
            if (country != null) {

                csCode = country.csCountryDialCode.replace("-", "");
                text_country_code.setText(csDialCode);
                Bitmap bitmap = getBitmapFromAsset(country.csCountryCode);
                img_flag.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Compares against each dial code with hyphens removed, so "1-876" matches "1876". The first
     * case-insensitive match wins, and null is returned when nothing matches or the list is empty.
     */
    public Country getCountryFromCode(String selectedCode) {

        Country country = null;
        for (Country country1 : countryDialCodeArrayList) {

            String code = country1.csCountryDialCode.replace("-", "");

            if (code != null && code.length() > 0 && code.equalsIgnoreCase(selectedCode)) {

                country = country1;
                break;
            }
        }
        return country;
    }

    public void populateCountryList() {


    }

    /**
     * Rows for the dial-code picker. A recycled row reuses the ViewHolder stored in its tag. Each
     * row shows "+" with the hyphen-free dial code, the country name and its flag.
     */
    public class CountryListArrayAdapter extends ArrayAdapter<Country> {
        private final Activity context;
        private final List<Country> list;

        public CountryListArrayAdapter(Activity context, List<Country> list) {
            super(context, R.layout.country_code_row, list);
            this.context = context;
            this.list = list;
        }

        class ViewHolder {
            protected TextView text_code;
            protected TextView text_country_name;
            protected ImageView img_country_flag;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;
            CountryListArrayAdapter.ViewHolder viewHolder = null;
            if (rowView == null) {
                LayoutInflater inflator = context.getLayoutInflater();
                rowView = inflator.inflate(R.layout.country_code_row, null);
                viewHolder = new CountryListArrayAdapter.ViewHolder();
                viewHolder.text_code = (TextView) rowView.findViewById(R.id.text_code);
                viewHolder.text_country_name = (TextView) rowView.findViewById(R.id.text_country_name);
                viewHolder.img_country_flag = (ImageView) rowView.findViewById(R.id.img_country_flag);
                rowView.setTag(viewHolder);
            }

            viewHolder = (CountryListArrayAdapter.ViewHolder) rowView.getTag();

            String csCountryCode = list.get(position).csCountryDialCode;
            String csDialCode = csCountryCode.replace("-", "");
            csDialCode = "+" + csDialCode;
            viewHolder.text_code.setText(csDialCode);
            viewHolder.text_country_name.setText(list.get(position).csCountryName);

            Bitmap bitmap = getBitmapFromAsset(list.get(position).csCountryCode);
            viewHolder.img_country_flag.setImageBitmap(bitmap);

            return rowView;
        }
    }

    /**
     * Picking a country only updates the label and the flag. On save, getAccountDetailFromUI puts
     * that label text in front of the mobile number.
     */
    public void popupForCountryPost() {

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(myContext);
        final CountryListArrayAdapter arrayAdapter = new CountryListArrayAdapter(myContext,
                countryDialCodeArrayList);

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Country country = arrayAdapter.getItem(which);
                String csCode = country.csCountryDialCode.replace("-", "");
                text_country_code.setText("+" + csCode);

                Bitmap bitmap = getBitmapFromAsset(country.csCountryCode);
                img_flag.setImageBitmap(bitmap);
                dialog.dismiss();
            }
        });

        builderSingle.show();
    }

    /**
     * Loads flags/<code>.png from the app assets. A missing asset prints the exception and leaves
     * istr null, so the returned bitmap can be null; the stream is closed after decoding.
     */
    private Bitmap getBitmapFromAsset(String strName) {

        AssetManager assetManager = getAssets();

        InputStream istr = null;
        try {

            String csIconName = "flags" + "/" + strName + ".png";
            istr = assetManager.open(csIconName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
