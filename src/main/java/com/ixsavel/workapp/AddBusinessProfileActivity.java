/*
 * Creates or edits a business profile: a form of contact, address, tax, PayPal, delivery and
 * visibility fields, plus a logo and a six-slot drag-and-drop photo grid, saved as JSON to the
 * server's /abu endpoint. Loading happens in stages: init builds the spinners and asks MyInfo for
 * the account, and onGetMyData then either prefills a new form or fetches the stored profile,
 * whose handler fills every view. Each server request runs on a new Thread and posts back to a
 * Handler field, which first dismisses the shared progressDialog. Picked photos are queued in
 * UploadImageList and uploaded one at a time through the UploadFile callbacks.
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
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
 * Each callback interface is wired with setListener on an object this class creates: UploadFile,
 * MyGroups, MyContacts and MyInfo in init, and MyGeoLocation in onCreate for a new profile. The
 * worker threads in this class post their results to the Handler fields, with two exceptions:
 * placeDetail writes csLatitude and csLongitude directly, and autocomplete fills locationList from
 * the filter thread.
 */
public class AddBusinessProfileActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, MyGeoLocation.MyGeoLocationListener,
        MyGroups.MyGroupsListener, MyContacts.MyContactsListener, MyInfo.MyInfoListener{
    ImageView btn_tick;
    ImageView img_refresh;
    ImageView img_activate;
    ImageView img_delete;

    EditText edit_business_name;
    EditText edit_business_number;
    EditText edit_business_description;
    EditText edit_street_address;
    EditText edit_business_phone;
    EditText edit_business_fax;
    EditText edit_business_email;
    EditText edit_business_website;
    AutoCompleteTextView edit_business_address;
    EditText edit_business_tax;
    EditText edit_country_wide_charges;
    EditText edit_world_wide_charges;
    EditText edit_paypal_email;

    TextView text_country_wide_charges;
    TextView text_world_wide_charges;
    TextView business_title;
    TextView text_activate;
    TextView text_visibility_detail;
    TextView text_add_photo;
    TextView text_on;
    TextView text_off;
    TextView text_retry_upload;

    ImageView img_profile;

    CheckBox chk_paypal_account;

    Spinner spinner_paypal_currency;
    Spinner spinner_delivery_options;
    Spinner spinner_delivery_type;
    Spinner spinner_visibility;
    Spinner spinner_visibility_group;

    LinearLayout settings_layout;
    LinearLayout btn_save_profile;
    LinearLayout btn_upload_pic;
    LinearLayout layout_off;
    LinearLayout layout_on;
    LinearLayout currency_selection_layout;

    RelativeLayout layout_country_wide_charges;
    RelativeLayout layout_world_wide_charges;

    DNDGridView draggableGridView;

    GridImageAdapter imageInfoAdapter;

    /**
     * After initGridView this list always holds six entries, because every later change replaces
     * one slot or rebuilds all six. Empty slots are blank MediaInfo objects, and on save the image
     * in slot n is sent with order n+1.
     */
    ArrayList<MediaInfo> mediaInfoList          = new ArrayList<MediaInfo>();

    /**
     * Request codes for startActivityForResult, matched one by one in onActivityResult, so each
     * value must stay distinct from the others.
     */
    int PHOTO_INTENT                            = 1;
    int GALLERY_INTENT                          = 2;
    int MULTI_SELECT_GALLERY_INTENT             = 3;
    int FULLSCREEN_INTENT                       = 4;
    int CONFIRM_INTENT                          = 5;
    int CROP_INTENT                             = 6;

    /**
     * Number of grid slots. TakePhotoFromMultiSelectGallery and updateImageList use it as the cap.
     */
    int MAX_IMAGES                              = 6;

    String csImageTitle                         = "";

    /**
     * Listing state, sent as "status" both on save and to /activate. It holds LISTING_ACTIVATE,
     * LISTING_DEACTIVATE or LISTING_EXPIRE; only a loaded profile can set LISTING_EXPIRE.
     */
    String csActivate                           = AppConstants.LISTING_ACTIVATE;
    String csBusinessID;
    String csBusinessName;
    /**
     * Holds the value of CommonMethods.getInputLanguage, recorded whenever the name text changes,
     * or ProfileLanguage from a loaded profile. Sent back as ProfileLanguage.
     */
    String csProfileTitleLocal                  = "";

    /**
     * Parsed from the server's "expires" value, on load and after a successful refresh. A refresh
     * tap is ignored while it is above zero.
     */
    int nProfileExpires                         = 0;

    /**
     * isPhoto records camera (true) or gallery (false) so the pick can continue after the
     * permission requests return.
     */
    boolean isPhoto                             = false;
    boolean isFromView                          = false;
    /**
     * isNewlyLoaded is set just before a loaded profile selects its visibility. For that one
     * listener call it keeps the group or contact built from server data.
     */
    boolean isNewlyLoaded                       = false;
    /**
     * isGroupSelected tells the shared group/contact spinner which list its positions index:
     * groups when true, contacts when false.
     */
    boolean isGroupSelected                     = false;
    /**
     * isProfileImage is true after the logo button and false after a grid cell tap. It routes both
     * the picker and the upload result either to the logo or to the grid.
     */
    boolean isProfileImage                      = false;
    boolean isDigitalOn                         = false;
    /**
     * hasProduct comes from has_products; while it is true, turning the shop off asks for
     * confirmation first.
     */
    boolean hasProduct                          = false;
    /**
     * isAddressUpdated is a one-shot flag. Code sets it just before filling the address box, so
     * the text watcher keeps the coordinates for that one change instead of clearing them.
     */
    boolean isAddressUpdated                    = false;
    boolean isIndustryClassificationUpdated     = false;

    /**
     * The logo, null until one is loaded or uploaded. When set, it is sent first in the images
     * array with type "logo".
     */
    MediaInfo       profileMediaInfo            = null;

    /**
     * uploadProgressDialog is non-null while an upload batch runs. Other handlers detect an upload
     * in progress when it is showing with progress below max. progressDialog is replaced by each
     * blocking request, and every handler dismisses whichever dialog is current.
     */
    ProgressDialog uploadProgressDialog;
    ProgressDialog progressDialog;

    UploadFile uploadFile                       = null;

    /**
     * Starts as "0", a non-empty value, so the focus listener keeps a prefilled address. Typing
     * clears it to empty, and picking a suggestion sets the chosen place ID.
     */
    String csPlaceID                            = "0";
    /**
     * Coordinates sent on save. They are filled from geolocation, the account, a loaded profile or
     * placeDetail, and are cleared by any typed change to the address.
     */
    String csLatitude                           = "";
    String csLongitude                          = "";

    /**
     * Address stored on the account, read in onGetMyData. It prefills a new profile and is the
     * fallback when geolocation fails, but only when a street part is present.
     */
    String csAccLatitude                        = "";
    String csAccLongitude                       = "";
    String csAccStreetAddress                   = "";
    String csAccAddress                         = "";

    /**
     * Static lists shared by every instance and filled outside this class. spinnerForCurrencyList
     * sorts countryArrayList in place.
     */
    public static ArrayList<Country> countryArrayList           = new ArrayList<Country>();
    public static ArrayList<OptionType> deliveryOptionList      = new ArrayList<OptionType>();
    public static ArrayList<OptionType> deliveryTypeList        = new ArrayList<OptionType>();

    /**
     * Camera output path, kept between TakePhoto and the PHOTO_INTENT result.
     */
    String csTempCameraImagePath = "";

    /**
     * groupInfoList and contactList stay empty until a group or contact visibility is first chosen
     * or loaded. The MyGroups or MyContacts callback then replaces them.
     */
    ArrayList<GroupInfo> groupInfoList                                      = new ArrayList<GroupInfo>();
    ArrayList<LocationInfo> locationList                                    = new ArrayList<LocationInfo>();
    ArrayList<AppContact> contactList                                       = new ArrayList<AppContact>();
    ArrayList<OptionType> industryClassificationList                        = new ArrayList<OptionType>();
    ArrayList<OptionType> filteredIndustryClassificationList                = new ArrayList<OptionType>();
    /**
     * Visibility options from xRefTable. spinnerForVisibility inserts a "-1" placeholder at index
     * 0, so spinner positions index this list directly.
     */
    ArrayList<OptionType> profileVisibilityList                             = new ArrayList<OptionType>();

    /**
     * selectedProfileVisibility is set to the placeholder by spinnerForVisibility in init and
     * later only to list items, so it is never null afterwards. Changing the visibility option
     * clears both the group and the contact choice.
     */
    GroupInfo selectedGroupInfo                 = null;
    AppContact selectedContact                     = null;
    LocationInfo selectedLocationInfo           = null;
    OptionType selectedProfileVisibility        = null;

    /**
     * The currency, delivery-option and group/contact adapters start with a placeholder row, so
     * spinner position p maps to list index p-1. The delivery-type adapter has no placeholder, and
     * the visibility placeholder is inside the list, so for those two spinners position equals
     * index.
     */
    ArrayAdapter<String> currencyArrayAdapter               = null;
    ArrayAdapter<String> deliveryOptionArrayAdapter         = null;
    ArrayAdapter<String> deliveryTypeArrayAdapter           = null;
    ArrayAdapter<String> visibilityAdapter                  = null;
    ArrayAdapter<String> groupOrContactAdapter              = null;

    MyGroups    myGroups    = null;
    MyContacts   myContacts = null;
    MyInfo      myInfo      = null;

    /**
     * Upload queue. Only the head is uploaded at any time; onImageUploadDone removes it and starts
     * the next, and a failure leaves it in place for the retry link.
     */
    ArrayList<MediaInfo> UploadImageList = new ArrayList<MediaInfo>();

    View navigation;
    /**
     * With eBottomBar at eNone, a successful save opens ConfirmBusinessProfile. Any other value
     * lets the bottom bar open that screen instead.
     */
    BottomNavigationBar bottomNavigationBar = null;
    BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;

        /**
         * selectedCurrencyCountry is the spinner's choice, and preSelectedCurrencyCountry is the
         * account's country from onGetMyData. A save with both set and different IDs asks for
         * confirmation first.
         */
        public Country selectedCurrencyCountry = null;
    public Country preSelectedCurrencyCountry = null;
    /**
     * Delivery choices. The option controls which charge rows are visible; the type only changes
     * the labels on those rows.
     */
    public OptionType selectedDeliveryOption = null;
    public OptionType selectedDeliveryType = null;
        
        /**
         * Set to this at the start of init. Every listener, dialog and request uses it as the
         * Context, so init must run before anything reads it.
         */
        AddBusinessProfileActivity myContext = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for it to take effect.
        if(CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_business_profile);

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        // An empty or absent csBusinessID means a new profile. A non-empty csBusinessName shows
        // the title and settings_layout.
        Bundle extras = getIntent().getExtras();
        csBusinessID = extras.getString("csBusinessID");
        csBusinessName = extras.getString("csBusinessName");
        isFromView = extras.getBoolean("isFromView", false);

        // init must run first. It sets myContext, which initGridView, navigationBarInit and the
        // geolocation call below all use, and it starts the account request.
        init();

        initGridView();

        navigationBarInit();

        // Only a new profile asks for the device location. onGetGeoLocation always writes the
        // address, while onGetMyData writes the account address only when no coordinates are set
        // yet, so a location result wins in either order.
        if(csBusinessID == null || csBusinessID.length() <= 0) {
            CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_BUSINESS_PROFILE", "Enabled_On_Creation", "Digital_Shop");
            MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
            myGeoLocation.setListener(AddBusinessProfileActivity.this);
            myGeoLocation.getGeoLocation();
        }

        // The loading dialog is shown after init has already started the account request.
        // onGetMyData, onFail and onGetGeoLocationFailed dismiss it; getBusinessProfileData reuses
        // it while it is still showing.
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

    /**
     * Leaving the only activity in the task asks for confirmation; in any other case back works as
     * normal.
     */
    public void onBackPressed() {
        if(myContext.isTaskRoot()) {
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Yes finishes the activity and No only closes the dialog. An exception while building the
     * dialog is printed and otherwise ignored.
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

            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view and sets this activity as click listener for the buttons and toggle
     * segments. It creates the helper objects and installs the listeners for the spinners, text
     * fields and address box. It also calls myInfo.getMyInfo, whose onGetMyData continues the
     * loading.
     */
    public void init() {
        myContext = this;

        btn_tick = (ImageView)findViewById(R.id.btn_tick);
        img_refresh = (ImageView)findViewById(R.id.img_refresh);
        img_activate = (ImageView) findViewById(R.id.img_activate);
        img_delete = (ImageView) findViewById(R.id.img_delete);

        edit_business_name = (EditText)findViewById(R.id.edit_business_name);
        edit_business_number = (EditText)findViewById(R.id.edit_business_number);
        edit_business_description = (EditText)findViewById(R.id.edit_business_description);
        edit_street_address = (EditText)findViewById(R.id.edit_street_address);
        edit_business_phone = (EditText)findViewById(R.id.edit_business_phone);
        edit_business_fax = (EditText)findViewById(R.id.edit_business_fax);
        edit_business_email = (EditText)findViewById(R.id.edit_business_email);
        edit_business_website = (EditText)findViewById(R.id.edit_business_website);
        edit_business_tax = (EditText)findViewById(R.id.edit_business_tax);
        edit_country_wide_charges = (EditText)findViewById(R.id.edit_country_wide_charges);
        edit_world_wide_charges = (EditText)findViewById(R.id.edit_world_wide_charges);
        edit_paypal_email = (EditText)findViewById(R.id.edit_paypal_email);
        edit_business_address   = (AutoCompleteTextView)findViewById(R.id.edit_business_address);

        text_country_wide_charges = (TextView)findViewById(R.id.text_country_wide_charges);
        text_world_wide_charges = (TextView)findViewById(R.id.text_world_wide_charges);

        business_title = (TextView)findViewById(R.id.business_title);
        text_activate = (TextView)findViewById(R.id.text_activate);
        text_visibility_detail = (TextView) findViewById(R.id.text_visibility_detail);
        text_add_photo = (TextView) findViewById(R.id.text_add_photo);
        text_on = (TextView) findViewById(R.id.text_on);
        text_off = (TextView) findViewById(R.id.text_off);
        text_retry_upload = (TextView)findViewById(R.id.text_retry_upload);

        chk_paypal_account = (CheckBox) findViewById(R.id.chk_paypal_account);

        img_profile = (ImageView)findViewById(R.id.img_profile);

        spinner_paypal_currency = (Spinner)findViewById(R.id.spinner_paypal_currency);
        spinner_delivery_options = (Spinner)findViewById(R.id.spinner_delivery_options);
        spinner_delivery_type = (Spinner)findViewById(R.id.spinner_delivery_type);
        spinner_visibility = (Spinner)findViewById(R.id.spinner_visibility);
        spinner_visibility_group = (Spinner)findViewById(R.id.spinner_visibility_group);

        settings_layout = (LinearLayout)findViewById(R.id.settings_layout);
        btn_save_profile = (LinearLayout)findViewById(R.id.btn_save_profile);
        btn_upload_pic = (LinearLayout)findViewById(R.id.btn_upload_pic);
        layout_on = (LinearLayout) findViewById(R.id.layout_on);
        layout_off = (LinearLayout) findViewById(R.id.layout_off);
        currency_selection_layout = (LinearLayout) findViewById(R.id.currency_selection_layout);

        layout_country_wide_charges = (RelativeLayout)findViewById(R.id.layout_country_wide_charges);
        layout_world_wide_charges = (RelativeLayout)findViewById(R.id.layout_world_wide_charges);

        draggableGridView = (DNDGridView)findViewById(R.id.draggableGridView);

        // The charge labels start with the per-order wording; the delivery type listener can
        // switch them to the per-product wording.
        text_add_photo.setText(getResources().getString(R.string.id_add_business_logo));
        text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_order));
        text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_order));

        // settings_layout is shown only when the extras carry a non-empty business name.
        if(csBusinessName != null && csBusinessName.length() > 0) {
            business_title.setText(csBusinessName);
            settings_layout.setVisibility(View.VISIBLE);
        } else {
            settings_layout.setVisibility(View.GONE);
        }
        
        text_retry_upload.setOnClickListener(myContext);
        btn_tick.setOnClickListener(myContext);
        img_refresh.setOnClickListener(myContext);
        img_activate.setOnClickListener(myContext);
        img_delete.setOnClickListener(myContext);
        btn_save_profile.setOnClickListener(myContext);
        btn_upload_pic.setOnClickListener(myContext);
        layout_on.setOnClickListener(myContext);
        layout_off.setOnClickListener(myContext);

        // The group, contact and account helpers report back through the listener methods of this
        // class.
        myGroups = new MyGroups(myContext);
        myGroups.setListener(this);

        myContacts = new MyContacts(myContext);
        myContacts.setListener(this);

        myInfo = new MyInfo(myContext);
        myInfo.setListener(myContext);

        // While the description field is touched, its parent is told not to intercept touches,
        // until ACTION_UP. This lets a long description scroll inside a scrolling parent.
        // Returning false lets the EditText still handle the event.
        edit_business_description.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.edit_business_description) {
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

        /*
         * Currency List
         */
        currencyArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        // Only the placeholder is added here. The currency spinner receives this adapter, filled
        // with all countries, in spinnerForCurrencyList.
        currencyArrayAdapter.add(getResources().getString(R.string.id_paypal_payment_currency));
        spinner_paypal_currency.setSelection(0);
        spinner_paypal_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // Each spinner listener recolours the selected row's text1 view black. This relies
                // on the simple_spinner layouts, whose text view has the id text1.
                TextView textView = (TextView) spinner_paypal_currency.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);

                // Position 0 is the placeholder and clears the choice. Position p selects
                // countryArrayList index p-1; for example, position 3 selects the third country in
                // the current sorted order.
                if (position == 0) {
                    selectedCurrencyCountry = null;
                    return;
                }

                selectedCurrencyCountry = countryArrayList.get(position - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

		/*
             * Delivery Options
			 */
        deliveryOptionArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        deliveryOptionArrayAdapter.add(getResources().getString(R.string.id_delivery_availability));
        spinner_delivery_options.setSelection(0);
        spinner_delivery_options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                TextView textView = (TextView) spinner_delivery_options.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);

                // The placeholder clears the option but leaves the charge rows and the type
                // spinner as they were. A real option first hides all three and then shows only
                // what it needs.
                if(position == 0) {
                    selectedDeliveryOption = null;
                    return;
                }

                selectedDeliveryOption = deliveryOptionList.get(position - 1);
                layout_country_wide_charges.setVisibility(View.GONE);
                layout_world_wide_charges.setVisibility(View.GONE);
                spinner_delivery_type.setVisibility(View.GONE);

                // The type spinner is shown for every option except FREE, PICKUP_ONLY and NA.
                if(!selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.FREE) && !selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.PICKUP_ONLY) && !selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.NA)) {
                    spinner_delivery_type.setVisibility(View.VISIBLE);
                }

                // COUNTRY_WIDE shows the countrywide charge row, INTERNATIONAL the international
                // row, and COUNTRY_WIDE_INTERNATIONAL both. Saving requires an amount in each row
                // the option shows.
                if(selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE)) {
                    layout_country_wide_charges.setVisibility(View.VISIBLE);
                } else if(selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL)) {
                    layout_world_wide_charges.setVisibility(View.VISIBLE);
                } else if(selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                    layout_country_wide_charges.setVisibility(View.VISIBLE);
                    layout_world_wide_charges.setVisibility(View.VISIBLE);
                }
                CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
            }
        });

		/*
		 * Delivery Type
		 */
        deliveryTypeArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        // No placeholder: position p selects deliveryTypeList index p.
        spinner_delivery_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                TextView textView = (TextView) spinner_delivery_type.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);

                selectedDeliveryType = deliveryTypeList.get(position);
                // Option ID "2" selects the _order label strings; any other ID selects the
                // _product ones.
                if(selectedDeliveryType.csOptionID.equalsIgnoreCase("2")) {
                    text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_order));
                    text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_order));
                } else {
                    text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_product));
                    text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_product));
                }

                CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
            }
        });

        /*
         * Visibility
         */
        visibilityAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        visibilityAdapter.add(getResources().getString(R.string.id_visible_within_country));
        spinner_visibility.setSelection(0);
        // The stored visibility options fill the spinner before its listener is set; the account's
        // data then ends the loading: onGetMyData fills a new profile or loads the one edited.
        profileVisibilityList = xRefTable.getProfileVisibilityList(myContext);
        spinnerForVisibility();
        myInfo.getMyInfo();
        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                TextView textView = (TextView) spinner_visibility.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);

                // A selection made while loading a profile keeps the group or contact built from
                // server data. Every other selection clears both, so a save sends only what was
                // chosen after the change.
                if(!isNewlyLoaded) {
                    selectedGroupInfo	= null;
                    selectedContact = null;
                }
                isNewlyLoaded = false;

                String csProfileVisibilityTypeId = profileVisibilityList.get(position).csOptionID;
                // Runs only when the option actually changes. loadVisibilityOption sets
                // selectedProfileVisibility before it calls setSelection, so a loaded profile
                // skips this block and getBusinessProfileHandler sets up the group or contact
                // itself.
                if(!selectedProfileVisibility.csOptionID.equalsIgnoreCase(profileVisibilityList.get(position).csOptionID)) {
                    selectedProfileVisibility = profileVisibilityList.get(position);
                    // Without both keys, only the register dialog appears. The new option is
                    // already recorded, and the second spinner is left as it was.
                    if(AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0) {
                        CommonMethods.showRegisterDialog(myContext);
                        return;
                    }

                    // Group and contact lists are fetched on first use only; later choices rebuild
                    // the shared second spinner from the cached list. isGroupSelected tells that
                    // spinner's listener which list to index.
                    if(csProfileVisibilityTypeId.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) || csProfileVisibilityTypeId.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {
                        selectedGroupInfo	= null;
                        selectedContact = null;
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                        spinner_visibility_group.setVisibility(View.GONE);
                    } else if(csProfileVisibilityTypeId.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                        if(groupInfoList.size() <= 0) {
                            myGroups.getContactGroupList();
                        } else {
                            spinnerForGroup();
                        }
                        isGroupSelected = true;
                        spinner_visibility_group.setVisibility(View.VISIBLE);
                    } else if(csProfileVisibilityTypeId.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                        text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                        if(contactList.size() <= 0) {
                            myContacts.getContactsList();
                        } else {
                            spinnerForContact();
                        }
                        isGroupSelected = false;
                        spinner_visibility_group.setVisibility(View.VISIBLE);
                    } else {
                        spinner_visibility_group.setVisibility(View.GONE);
                    }
                }
                CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
            }
        });

        groupOrContactAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
        spinner_visibility_group.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                TextView textView = (TextView) spinner_visibility_group.getSelectedView().findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);

                // Position 0, the prompt row, returns without clearing anything, so the previous
                // group or contact stays selected.
                if(position == 0) {
                    return;
                }

                // Position p selects index p-1 in whichever list isGroupSelected names.
                if(isGroupSelected) {
                    selectedGroupInfo = groupInfoList.get(position - 1);
                } else {
                    selectedContact	= contactList.get(position - 1);
                }
                CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
            }
        });

        // Every edit to the name records the current input language. setText from a loaded profile
        // also runs this watcher, replacing the ProfileLanguage value read just before it.
        edit_business_name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                csProfileTitleLocal = CommonMethods.getInputLanguage(AddBusinessProfileActivity.this.myContext);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                csProfileTitleLocal = CommonMethods.getInputLanguage(AddBusinessProfileActivity.this.myContext);
            }
        });

        // Also fires when getBusinessProfileHandler calls setChecked, but only when that call
        // changes the checked state.
        chk_paypal_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
                // Checking rebuilds the sorted currency list. The currency picker is shown only
                // when the account country's paypalSupportedInd is not "1". Unchecking restores
                // the account country, moves the spinner to it and hides the picker.
                if(isChecked) {
                    CommonMethods.addActionPerformedEventOnFlurry("ADD_BUSINESS_PROFILE", "PayPal_Activated");
                    spinnerForCurrencyList();
                    edit_paypal_email.setEnabled(true);
                    if(preSelectedCurrencyCountry != null && !preSelectedCurrencyCountry.paypalSupportedInd.equalsIgnoreCase("1")) {
                        currency_selection_layout.setVisibility(View.VISIBLE);
                    }
                } else {
                    CommonMethods.addActionPerformedEventOnFlurry("ADD_BUSINESS_PROFILE", "PayPal_Deactivated");
                    selectedCurrencyCountry = preSelectedCurrencyCountry;
                    loadCurrency();
                    edit_paypal_email.setEnabled(false);
                    currency_selection_layout.setVisibility(View.GONE);
                }
            }
        });

        // Suggestions come from autocomplete, called on the filter thread. Picking one stores its
        // place ID and starts placeDetail to fetch the coordinates.
        edit_business_address.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
        edit_business_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(i);
                // setText runs the text watcher, which clears csPlaceID and the coordinates. That
                // is why csPlaceID is assigned only after this call.
                edit_business_address.setText(selectedLocationInfo.csDescription);
                edit_business_address.setSelection(edit_business_address.getText().toString().length());
                csPlaceID = selectedLocationInfo.csPlaceId;
                // The coordinates stay empty until placeDetail's thread fills them, so a save made
                // before then sends empty latitude and longitude.
                csLatitude = "";
                csLongitude = "";
                placeDetail(selectedLocationInfo.csPlaceId);
            }
        });

        edit_business_address.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // A change made by code right after setting isAddressUpdated keeps the coordinates
                // and resets the flag. Any other change, typing included, drops the place ID and
                // coordinates.
                if(isAddressUpdated) {
                    isAddressUpdated    = false;
                } else {
                    csLatitude      = "";
                    csPlaceID       = "";
                    csLongitude     = "";
                }
            }
        });

        edit_business_address.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with no place ID erases the typed text, which runs the watcher once
                // more. A save then fails the address check.
                if(!hasFocus) {
                    if(csPlaceID.length() <= 0) {
                        edit_business_address.setText("");
                    }
                }
            }
        });

        // Upload results arrive in onImageUploadDone or onFileUploadFailed.
        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);
    }

    /**
     * Gets the app-wide BottomNavigationBar from the Application, attaches it to this screen's
     * navigation view and selects the Add button. When editing a named profile it also marks that
     * a save is required. onDestroy unregisters its receiver.
     */
    public void navigationBarInit() {
        navigation        = (View)findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);

        bottomNavigationBar.setEventName("ADD_BUSINESS_PROFILE");

        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);

        if(csBusinessName != null && csBusinessName.length() > 0) {
            bottomNavigationBar.setRequiredSave(true);
        }
    }

    /**
     * Hides the keyboard on every tap, then dispatches on the view ID. The tick and the save
     * button share one path.
     */
    public void onClick(View view) {
        CommonMethods.hideSoftKeyboard(AddBusinessProfileActivity.this.myContext);
        switch (view.getId()) {
            case R.id.btn_tick:
            case R.id.btn_save_profile:
                saveBusinessProfile();
                break;

            case R.id.img_refresh:
                // Refresh needs registration keys and a network connection. It runs only while
                // nProfileExpires is zero or below; a positive value ignores the tap without any
                // message.
                if(AppConstants.appContact.csPublicKey.equals("") || AppConstants.appContact.csPrivateKey.equals("")) {
                    CommonMethods.showRegisterDialog(myContext);
                    return;
                }

                if(!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }

                if(nProfileExpires > 0) {
                    break;
                }

                CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_BUSINESS_PROFILE", "Business", "Refreshed");
                refreshBusinessProfile();
                break;

            case R.id.img_activate:
                if(AppConstants.appContact.csPublicKey.equals("") || AppConstants.appContact.csPrivateKey.equals("")) {
                    CommonMethods.showRegisterDialog(myContext);
                    return;
                }

                // The state flips before the request is sent. activateProfile reads csActivate to
                // choose the progress text and the status it sends.
                // activateDeativateProfileHandler flips it back when the server reports a failure
                // inside "result". Any state other than ACTIVATE, including expired, flips to
                // ACTIVATE.
                csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE) ? AppConstants.LISTING_DEACTIVATE : AppConstants.LISTING_ACTIVATE;
                if(csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_BUSINESS_PROFILE", "Business", "Deactivated");
                } else {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_BUSINESS_PROFILE", "Business", "Activated");
                }

                // activateProfile sends the new state. updateActivateIcon then shows that state at
                // once, before the server answers.
                activateProfile();
                updateActivateIcon();
                break;

            case R.id.img_delete:
                if(!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }

                // Delete checks only the network and that an ID exists. The confirmation dialog
                // sends the actual request.
                if(csBusinessID.length() > 0) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_BUSINESS_PROFILE", "Business", "Deleted");
                    RemoveBusinessProfileMessage();
                }
                break;

            case R.id.layout_on:
                // The On segment applies at once; the server learns of it only with the next save,
                // as "shop".
                isDigitalOn = true;
                CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_BUSINESS_PROFILE", "Enabled_After", "Digital_Shop");
                updateDigitalSwitch();
                break;

            case R.id.layout_off:
                // With products, turning the shop off asks first; without products it switches at
                // once.
                if(hasProduct) {
                    offDigitalShopMessage();
                } else {
                    isDigitalOn = false;
                    updateDigitalSwitch();
                }
                break;

            case R.id.btn_upload_pic:
                if(AppConstants.appContact.csPublicKey.equals("") || AppConstants.appContact.csPrivateKey.equals("")) {
                    CommonMethods.showRegisterDialog(myContext);
                    return;
                }

                // A logo upload is refused while a batch is still running, that is, while the
                // upload dialog shows progress below its maximum.
                if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), myContext);
                    return;
                }

                if(!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }

                CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_BUSINESS_PROFILE", "Logo", "File_Upload");
                // Marks the next pick as the logo. TakeStoragePermission then opens the
                // single-image gallery, and onImageUploadDone fills profileMediaInfo.
                isProfileImage = true;
                csImageTitle = "";
                UploadPhoto();
                break;

            case R.id.text_retry_upload:
                // Resumes the queue from its head, which onFileUploadFailed left in place, and
                // then hides the retry link.
                startUploading(false);

                text_retry_upload.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Replaces the cached groups. spinnerForGroup reselects selectedGroupInfo if it is in the
     * list. An empty result only shows a toast and leaves the second spinner as it was.
     */
    public void onGetMyGroups(ArrayList<GroupInfo> mGroups) {
        groupInfoList = mGroups;
        if(groupInfoList.size() > 0) {
            spinnerForGroup();
        } else {
            Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the error code and the reason together in one message box.
     */
    public void onGetMyGroupsFailed(String errorCode, String errorMessage) {
        String errorString = getString(R.string.id_error_code)+" "+errorCode+"\n"+getResources().getString(R.string.id_error_reason)+" "+errorMessage ;
        CommonMethods.showMessageBox("", errorString, myContext);
    }

    public void onUpdateMyGroup(boolean isReload){

    }

    /**
     * Replaces the cached contacts and rebuilds the shared spinner. An empty result only shows a
     * toast.
     */
    public void onGetContacts(ArrayList<AppContact> mContacts) {
        contactList = mContacts;
        if(contactList.size() > 0) {
            spinnerForContact();
        } else {
            Toast.makeText(myContext, getResources().getString(R.string.id_no_contacts_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the reason is shown; the error code is not.
     */
    public void onGetContactsFailed(String errorCode, String errorReason) {
        CommonMethods.showMessageBox("", errorReason, myContext);
    }

    public void onUpdateMyContacts(boolean isReload) {

    }

    /**
     * Fills the address box with "city, country" from the location object. The coordinates come
     * from AppConstants, not from this JSON, and the street box is cleared. statename and
     * formatted_address are read and discarded, so a missing key there also ends in the
     * JSONException message. An "Error" key shows its text.
     */
    @Override
    public void onGetGeoLocation(JSONObject geoResult) {
        try {
            if (geoResult.has("location")) {
                JSONObject locationObject    = geoResult.getJSONObject("location");

                String csCountry            = locationObject.getString("countryname");
                locationObject.getString("statename");
                String csCity               = locationObject.getString("city");
                locationObject.getString("formatted_address");
                String csAddress            = csCity + ", " + csCountry;

                csLatitude              = String.valueOf(AppConstants.latitude);
                csLongitude             = String.valueOf(AppConstants.longitude);
                isAddressUpdated        = true;
                edit_business_address.setText(csAddress);
                edit_street_address.setText("");
            } else if (geoResult.has("Error")) {
                geoResult.getString("code");
                String errorMessge 	= geoResult.getString("Error");
                CommonMethods.showMessageBox("", errorMessge, myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Dismisses the loading dialog and shows any non-empty message. It then falls back to the
     * account address, but only when the account has a street part.
     */
    @Override
    public void onGetGeoLocationFailed(String errorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if(errorMessage.length() > 0) {
            CommonMethods.showMessageBox("", errorMessage, myContext);
        }

        if(csAccStreetAddress.length() > 0) {
            isAddressUpdated    = true;
            csLatitude          = csAccLatitude;
            csLongitude         = csAccLongitude;
            edit_business_address.setText(csAccAddress);
            edit_street_address.setText(csAccStreetAddress);
        }
    }

    /**
     * Only a web failure dismisses the loading dialog; other failures leave it showing.
     */
    @Override
    public void onFail(boolean isWebFail) {
        if(isWebFail) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Second loading stage. It reads the account's country, phone and address; a missing key stops
     * the reads there and keeps the values already read. It selects the account country as the
     * currency, then either fetches the stored profile or prefills a new one.
     */
    public void onGetMyData(JSONObject myData) {
        String csCountryID = "";
        String csUserPhoneNo = "";
        try {
            if (myData.has("CountryId"))
                csCountryID = myData.getString("CountryId");
            csUserPhoneNo = myData.getString("UserPhoneNo");

            csAccStreetAddress = myData.getString("UserStreetAddress");
            csAccAddress = myData.getString("UserAddress");
            csAccLatitude = myData.getString("Userlatitude");
            csAccLongitude = myData.getString("Userlongitude");
            if(csAccStreetAddress == null) {
                csAccStreetAddress = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The account country becomes both the saved and the current currency before any profile
        // data arrives.
        updateSelectedCountry(csCountryID);

        // getBusinessProfileData keeps this dialog open because it is still showing.
        if (csBusinessID != null && csBusinessID.length() > 0) {
            getBusinessProfileData();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A new profile takes its phone from the account and its email from the user name. The
            // account address is used only when no coordinates were set yet.
            edit_business_phone.setText(csUserPhoneNo);
            edit_business_email.setText(AppConstants.appContact.csUserName);
            if(csLatitude.length() <= 0) {
                isAddressUpdated        = true;
                csLatitude              = csAccLatitude;
                csLongitude             = csAccLongitude;
                edit_street_address.setText(csAccStreetAddress);
                edit_business_address.setText(csAccAddress);
            }
        }
    }

    /**
     * Shows isDigitalOn on the two-segment toggle. The chosen segment gets the green background
     * and the selection colour; the other gets white and grey.
     */
    public void updateDigitalSwitch() {
        if(isDigitalOn) {
            CommonMethods.setViewBackground(layout_on, R.drawable.left_green_icon, myContext);
            CommonMethods.setViewBackground(layout_off, R.drawable.right_white_icon, myContext);
            text_on.setTextColor(CommonMethods.getAppColor(R.color.on_off_select_color, myContext));
            text_off.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        } else {
            CommonMethods.setViewBackground(layout_off, R.drawable.right_green_icon, myContext);
            CommonMethods.setViewBackground(layout_on, R.drawable.left_white_icon, myContext);
            text_off.setTextColor(CommonMethods.getAppColor(R.color.on_off_select_color, myContext));
            text_on.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
        }
    }

    /**
     * The button names the action a tap would take. While active it offers Deactivate and the
     * refresh icon is green; DEACTIVATE and EXPIRE both offer Activate with a grey refresh icon.
     */
    public void updateActivateIcon() {
        if(csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) {
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.deactivate_gray, myContext));
            text_activate.setText(getResources().getString(R.string.id_deactivate_profile));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_green, myContext));
        } else {
            img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.activate_gray, myContext));
            img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_gray, myContext));
            text_activate.setText(getResources().getString(R.string.id_activate_profile));
        }
    }

    /**
     * PUTs the ID and the BUSINESS type to /refresh on a worker thread. The body is read line by
     * line into one string, parsed, and posted to refreshBusinessProfileHandler. I/O or parse
     * errors post the network-failure text instead.
     */
    public void refreshBusinessProfile() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread statusThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);;

                try {

                    JSONObject paramObject = new JSONObject();

                    JSONObject messageObject = new JSONObject();
                    JSONObject jsonObject = new JSONObject();

                    messageObject.put("id", csBusinessID);
                    messageObject.put("type", AppConstants.BUSINESS);

                    paramObject.put("data", messageObject);
                    paramObject.put("lang", CommonMethods.getLangCode());

                    String csFinalURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refresh";

                    AppResponse response = httpAppRequest.putJSONData(csFinalURL, paramObject.toString(), true);
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            // Each line gets the platform line separator appended, so one also
                            // follows the last line. JSON parsing ignores that whitespace.
                            while ((line = reader.readLine()) != null) {
                                stringBuffer.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String responseString = stringBuffer.toString();

                        JSONObject jsonResponse = new JSONObject(responseString);
                        Logger.errorLog(responseString);

                        refreshBusinessProfileHandler.obtainMessage(1, jsonResponse).sendToTarget();
                        return;
                    }

                    // Any non-200 status reports the network failure.
                    refreshBusinessProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();

                    String message = getResources().getString(R.string.id_network_response_failure);
                    refreshBusinessProfileHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });

        statusThread.start();
    }

    /**
     * Handler() without arguments binds to the Looper of the thread that creates it. Field
     * initialisers run during construction on the main thread, so handleMessage runs on the UI
     * thread, which is why the worker thread posts here instead of touching views. The what codes
     * are: 1 means parsed JSON in obj, and 0 means error text in obj (a non-200 status included).
     */
    Handler refreshBusinessProfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {

                    JSONObject responseObject = (JSONObject) msg.obj;
                    // Only result.status is read. A failure that carries no code shows nothing,
                    // and the loading dialog is already closed.
                    if (responseObject.has("result")) {
                        JSONObject jsonResults = responseObject.getJSONObject("result");

                        String csStatus = jsonResults.getString("status");
                        if(csStatus.equalsIgnoreCase("success")) {
                            // On success the server's expires value replaces nProfileExpires,
                            // which decides whether the next refresh tap does anything.
                            String csExpires = jsonResults.getString("expires");
                            nProfileExpires = Integer.parseInt(csExpires);
                            updateActivateIcon();
                        } else if(jsonResults.has("code")){
                            jsonResults.getString("code");
                            String errorMessage = jsonResults.getString("reason");
                            CommonMethods.showMessageBox("", errorMessage, myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String message = (String) msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
            }
        }
    };

    /**
     * Sends csActivate, already flipped by the tap, as "status" to /activate. The what codes
     * posted to activateDeativateProfileHandler are 1 for parsed JSON, 0 for error text, and -1
     * for a non-200 status, which only dismisses the dialog.
     */
    public void activateProfile() {
        if(csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deactivating), true);
        } else {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_activating), true);
        }

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread statusThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);;

                try {

                    JSONObject paramObject = new JSONObject();

                    JSONObject messageObject = new JSONObject();
                    JSONObject jsonObject = new JSONObject();

                    messageObject.put("id", csBusinessID);
                    messageObject.put("type", AppConstants.BUSINESS);
                    messageObject.put("status", csActivate);

                    paramObject.put("data", messageObject);
                    paramObject.put("lang", CommonMethods.getLangCode());

                    String csFinalURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/activate";

                    AppResponse response = httpAppRequest.putJSONData(csFinalURL, paramObject.toString(), true);
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                stringBuffer.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String responseString = stringBuffer.toString();

                        JSONObject jsonResponse = new JSONObject(responseString);
                        Logger.errorLog(responseString);

                        activateDeativateProfileHandler.obtainMessage(1, jsonResponse).sendToTarget();
                        return;
                    }

                    activateDeativateProfileHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();

                    String message = getResources().getString(R.string.id_network_response_failure);
                    activateDeativateProfileHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });

        statusThread.start();
    }

    /**
     * Unlike the other handlers, success is read from the top-level "status", which optString
     * turns into an empty string when the key is absent. A reply without success but with "result"
     * undoes the tap's flip and redraws the button. The reason is shown only when result.status is
     * not success and a code is present.
     */
    Handler activateDeativateProfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject responseObject = (JSONObject) msg.obj;
                    String csStatus = responseObject.optString("status");
                    if(csStatus.equalsIgnoreCase("success")) {
                        updateActivateIcon();
                        return;
                    } else if (responseObject.has("result")) {
                        csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) ? AppConstants.LISTING_ACTIVATE : AppConstants.LISTING_DEACTIVATE;
                        updateActivateIcon();

                        JSONObject jsonResults = responseObject.getJSONObject("result");
                        csStatus = jsonResults.getString("status");
                        if(!csStatus.equalsIgnoreCase("success") && jsonResults.has("code")){
                            jsonResults.getString("code");
                            String errorMessage = jsonResults.getString("reason");
                            CommonMethods.showMessageBox("", errorMessage, myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String message = (String) msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
            }
        }
    };

    /**
     * Sends an HTTP DELETE with no body, the language and ID in the path; for example, language
     * "en" and ID "42" give base + "/abu/lang/en/id/42". Its what codes match activateProfile's.
     */
    public void deleteBusinessProfileData() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_delete_business_small), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread statusThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);;

                try {

                    String businessProfileDataURL = "/abu/lang/" + CommonMethods.getLangCode() + "/id/" + csBusinessID;
                    String csFinalURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + businessProfileDataURL;

                    AppResponse response = httpAppRequest.deleteJSONData(csFinalURL, true);
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                stringBuffer.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String responseString = stringBuffer.toString();

                        JSONObject jsonResponse = new JSONObject(responseString);
                        Logger.errorLog(responseString);

                        deleteBusinessProfileHandler.obtainMessage(1, jsonResponse).sendToTarget();
                        return;
                    }

                    deleteBusinessProfileHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();

                    String message = getResources().getString(R.string.id_network_response_failure);
                    deleteBusinessProfileHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });

        statusThread.start();
    }

    /**
     * On success, a screen opened from the profile view starts the home screen as a new task with
     * the old task cleared, so no earlier screen is left behind it. Otherwise this screen just
     * finishes.
     */
    Handler deleteBusinessProfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject responseObject = (JSONObject) msg.obj;
                    if (responseObject.has("result")) {
                        JSONObject jsonResults = responseObject.getJSONObject("result");
                        String csStatus = jsonResults.getString("status");
                        if(csStatus.equalsIgnoreCase("success")) {
                            if(isFromView) {
                                Intent intent = new Intent(myContext, MyHomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                myContext.startActivity(intent);
                            } else {
                                finish();
                            }
                        } else if(jsonResults.has("code")){
                            jsonResults.getString("code");
                            String errorMessage = jsonResults.getString("reason");
                            CommonMethods.showMessageBox("", errorMessage, myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String message = (String) msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
            }
        }
    };

    /**
     * Reuses the dialog from onCreate when it is still showing. PUTs {"data":{"id":…},"lang":…} to
     * /abu, the endpoint the save also uses with the full field set, and posts the parsed reply to
     * getBusinessProfileHandler.
     */
    public void getBusinessProfileData() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        Thread statusThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);;

                try {

                    JSONObject paramObject = new JSONObject();

                    JSONObject messageObject = new JSONObject();
                    JSONObject jsonObject = new JSONObject();

                    messageObject.put("id", csBusinessID);

                    paramObject.put("data", messageObject);
                    paramObject.put("lang", CommonMethods.getLangCode());

                    String csFinalURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/abu";
                    AppResponse response = httpAppRequest.putJSONData(csFinalURL, paramObject.toString(), true);
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer stringBuffer = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                stringBuffer.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String responseString = stringBuffer.toString();
                        Logger.errorLog(responseString);

                        JSONObject jsonResponse = new JSONObject(responseString);
                        getBusinessProfileHandler.obtainMessage(1, jsonResponse).sendToTarget();
                        return;
                    }

                    getBusinessProfileHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();

                    String message = getResources().getString(R.string.id_network_response_failure);
                    getBusinessProfileHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });

        statusThread.start();
    }

    /**
     * Fills the form from data[0] only. Every key is read with getString, so a missing key stops
     * the fill at that point through JSONException and shows its message, leaving fields already
     * set. The order matters: delivery option before charges, flags before the toggles,
     * isNewlyLoaded before loadVisibilityOption, images last.
     */
    Handler getBusinessProfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject responseObject = (JSONObject) msg.obj;

                    if (responseObject.has("data")) {
                        JSONArray jsonData = responseObject.getJSONArray("data");
                        JSONObject jsonResult = jsonData.getJSONObject(0);

                        String csTaxRate;
                        String csDeliveryChargeOptionInd, csCSCountryWideDeliveryChargeAmt, csDeliveryChargeTypeId, csInternationalDeliveryChargeAmt;
                        String csIndustryClassId, csPaypalEmail, csPaypalEnabled, csShop, csStatus;
                        String csExpires, csHasProducts, csProfileVisibilityTypeId, csProfileVisibilityItemId, csVisibleToGroupName;
                        JSONObject logoObject;

                        String csName = jsonResult.getString("name");
                        String csBusinessNumber = jsonResult.getString("BusinessNumber");
                        String csDescription = jsonResult.getString("description");
                        String csPhone = jsonResult.getString("phone");
                        String csFax = jsonResult.getString("fax");
                        String csEmail = jsonResult.getString("email");
                        String csWebsite = jsonResult.getString("website");
                        String csAddress = jsonResult.getString("address");
                        String csStreetAddress = jsonResult.getString("street_address");

                        csTaxRate = jsonResult.getString("TaxRatePerc");
                        csDeliveryChargeOptionInd = jsonResult.getString("DeliveryChargeOptionInd");
                        csDeliveryChargeTypeId = jsonResult.getString("DeliveryChargeTypeId");
                        csCSCountryWideDeliveryChargeAmt = jsonResult.getString("CountryWideDeliveryChargeAmt");
                        csInternationalDeliveryChargeAmt = jsonResult.getString("InternationalDeliveryChargeAmt");
                        csIndustryClassId = jsonResult.getString("indclassid");
                        csProfileTitleLocal = jsonResult.getString("ProfileLanguage");
                        csLatitude = jsonResult.getString("latitude");
                        csLongitude = jsonResult.getString("longitude");
                        csShop = jsonResult.getString("shop");
                        csPaypalEnabled = jsonResult.getString("paypalenable");
                        csPaypalEmail = jsonResult.getString("paypalemail");
                        csStatus = jsonResult.getString("status");
                        csExpires = jsonResult.getString("expires");
                        csHasProducts = jsonResult.getString("has_products");
                        csProfileVisibilityTypeId = jsonResult.getString("ProfileVisibilityTypeId");
                        csProfileVisibilityItemId = jsonResult.getString("ProfileVisibilityItemId");
                        csVisibleToGroupName = jsonResult.getString("visibletogroupname");
                        jsonResult.getString("visibletocontactname");

                        String csLogoCoverURL          = "";
                        String csLogoSmallURL          = "";
                        String csLogoMediumURL         = "";
                        String csLogoLargeURL          = "";
                        int nLogoOrder              = -1;

                        String logoString   = jsonResult.getString("logo");
                        // "logo" can be a string or an object. The logo is built only when
                        // CommonMethods.isValidJSONObject accepts it and it has "small"; the order
                        // defaults to -1 when absent.
                        if(CommonMethods.isValidJSONObject(logoString)) {
                            logoObject = jsonResult.getJSONObject("logo");
                            if(logoObject.has("small")) {
                                csLogoSmallURL  =  logoObject.getString("small");
                                csLogoMediumURL =  logoObject.getString("medium");
                                csLogoLargeURL  = logoObject.getString("large");
                                csLogoCoverURL  = logoObject.getString("coverimage");
                                if(logoObject.has("order")) {
                                    nLogoOrder  = logoObject.getInt("order");
                                }
                                profileMediaInfo = new MediaInfo(nLogoOrder, csLogoCoverURL, csLogoSmallURL, csLogoMediumURL, csLogoLargeURL);

                                // The image box prefers the cover image and falls back to the
                                // medium one.
                                if(profileMediaInfo.csImageCover != null && profileMediaInfo.csImageCover.length() > 0) {
                                    CommonMethods.ShowImageWithCrop(myContext, img_profile, csLogoCoverURL);
                                } else {
                                    CommonMethods.ShowImageWithCrop(myContext, img_profile, csLogoMediumURL);
                                }
                            }
                        }

                        JSONArray jsonMediaInfoArray = new JSONArray();
                        if(jsonResult.has("images")) {
                            jsonMediaInfoArray = jsonResult.getJSONArray("images");
                        }

                        // Selecting the delivery option runs its spinner listener. The rows are
                        // also shown here and the amounts written with two decimals, so "5"
                        // becomes "5.00".
                        updateDeliveryOption(csDeliveryChargeOptionInd);

                        if (csDeliveryChargeOptionInd.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || csDeliveryChargeOptionInd.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                            layout_country_wide_charges.setVisibility(View.VISIBLE);
                            edit_country_wide_charges.setText(String.format("%.2f",Double.parseDouble(csCSCountryWideDeliveryChargeAmt)));
                            // The delivery type is restored only for options that have charges. An
                            // empty type ID selects the first type.
                            updateDeliveryType(csDeliveryChargeTypeId);
                        }

                        if (csDeliveryChargeOptionInd.equalsIgnoreCase(AppConstants.INTERNATIONAL) || csDeliveryChargeOptionInd.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                            layout_world_wide_charges.setVisibility(View.VISIBLE);
                            edit_world_wide_charges.setText(String.format("%.2f",Double.parseDouble(csInternationalDeliveryChargeAmt)));
                            updateDeliveryType(csDeliveryChargeTypeId);
                        }

                        nProfileExpires = Integer.parseInt(csExpires);
                        // Keeps the loaded coordinates when the address box is filled below.
                        isAddressUpdated = true;

                        business_title.setText(csName);
                        edit_business_name.setText(csName);
                        edit_business_number.setText(csBusinessNumber);
                        edit_business_description.setText(csDescription);
                        edit_business_phone.setText(csPhone);
                        edit_business_fax.setText(csFax);
                        edit_business_email.setText(csEmail);
                        edit_business_website.setText(csWebsite);
                        edit_street_address.setText(csStreetAddress);
                        edit_business_address.setText(csAddress);
                        edit_business_tax.setText(csTaxRate);
                        edit_paypal_email.setText(csPaypalEmail);
                        // Flags arrive as "1" for true; any other value, null included, counts as
                        // false.
                        if(csHasProducts != null && csHasProducts.equalsIgnoreCase("1")) {
                            hasProduct = true;
                        } else {
                            hasProduct = false;
                        }

                        if(csShop != null && csShop.equalsIgnoreCase("1")) {
                            isDigitalOn = true;
                        } else {
                            isDigitalOn = false;
                        }

                        if(csPaypalEnabled != null && csPaypalEnabled.equalsIgnoreCase("1")) {
                            // The checked state is set before updateDigitalSwitch. If the state
                            // changes, the checkbox listener also rebuilds the currency list and
                            // enables or disables the PayPal email.
                            chk_paypal_account.setChecked(true);
                            edit_paypal_email.setEnabled(true);
                        } else {
                            chk_paypal_account.setChecked(false);
                            edit_paypal_email.setEnabled(false);
                        }
                        updateDigitalSwitch();

                        // An unknown status leaves csActivate as it was before the load.
                        if(csStatus.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) {
                            csActivate = AppConstants.LISTING_ACTIVATE;
                        } else if(csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
                            csActivate = AppConstants.LISTING_DEACTIVATE;
                        } else if(csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
                            csActivate = AppConstants.LISTING_EXPIRE;
                        }
                        updateActivateIcon();

                        loadIndustryClassificationOption(csIndustryClassId);

                        // isNewlyLoaded stops the visibility listener, which fires after
                        // setSelection, from clearing the group or contact built below.
                        isNewlyLoaded = true;
                        loadVisibilityOption(csProfileVisibilityTypeId);
                        if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) || selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
                        } else if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
                            // Only the stored ID and the group name are known here.
                            // spinnerForGroup selects the matching row once the group list is
                            // present, either now or after onGetMyGroups.
                            selectedGroupInfo = new GroupInfo(csProfileVisibilityItemId, csVisibleToGroupName, "", "", null, AppConstants.CONTACT_GROUP);
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                            isGroupSelected = true;
                            if(groupInfoList.size() <= 0) {
                                myGroups.getContactGroupList();
                            } else {
                                spinnerForGroup();
                            }
                        } else if(selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) {
                            text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csPhoneNumber = "";
                            // Only csUserID carries data; spinnerForContact matches on it once the
                            // contact list is present.
                            selectedContact = new AppContact();
                            selectedContact.csUserID = csProfileVisibilityItemId;
                            selectedContact.csEJabberedId = null;
                            selectedContact.csUserName = "";
                            selectedContact.csEmail = "";
                            selectedContact.csFirstName = "";
                            selectedContact.csLastName = "";
                            selectedContact.csNickName = "";
                            selectedContact.contactInfo = contactInfo;
                            selectedContact.mediaInfo = null;
                            selectedContact.nModifiedDate = 0L;
                            selectedContact.isContactAdded = true;
                            selectedContact.isBlocked = false;
                            selectedContact.inGroups = false;
                            selectedContact.has_left = false;
                            spinner_visibility_group.setVisibility(View.VISIBLE);
                            isGroupSelected = false;
                            if(contactList.size() <= 0) {
                                myContacts.getContactsList();
                            } else {
                                spinnerForContact();
                            }
                        }

                        int nMediaOrder;
                        // Each image replaces the slot at its array index, so an entry without
                        // image_full leaves its slot empty. The order falls back to index+1. For
                        // example, [a, b without full, c] fills slots 0 and 2 with orders 1 and 3,
                        // and then CommonMethods.sortImageInfoList reorders the six slots.
                        for(int nImageIndex = 0; nImageIndex < jsonMediaInfoArray.length(); nImageIndex++) {
                            JSONObject mediaInfoObject = jsonMediaInfoArray.getJSONObject(nImageIndex);

                            String csImageTitle = mediaInfoObject.getString("title");
                            String csSmallImage = mediaInfoObject.getString("image_thumb");
                            String csMediumImage = mediaInfoObject.getString("image_medium");
                            String csLargeImage = mediaInfoObject.getString("image_full");
                            String csImageCover	= mediaInfoObject.getString("coverimage");

                            if(csLargeImage == null || csLargeImage.length() <= 0) {
                                continue;
                            }

                            if(mediaInfoObject.has("order")) {
                                nMediaOrder  = mediaInfoObject.getInt("order");
                            } else {
                                nMediaOrder = nImageIndex + 1;
                            }

                            if(csImageTitle != null && csImageTitle.equalsIgnoreCase("null")) {
                                csImageTitle = "";
                            }

                            MediaInfo mediaInfo = new MediaInfo(nMediaOrder, csImageCover, csSmallImage, csMediumImage, csLargeImage);
                            mediaInfoList.remove(nImageIndex);
                            mediaInfoList.add(nImageIndex, mediaInfo);
                        }

                        CommonMethods.sortImageInfoList(mediaInfoList);
                        imageInfoAdapter.notifyDataSetChanged();
                    } else if (responseObject.has("result")) {
                        JSONObject jsonResults = responseObject.getJSONObject("result");
                        String csStatus = jsonResults.getString("status");
                        if(!csStatus.equalsIgnoreCase("success") && jsonResults.has("code")){
                            jsonResults.getString("code");
                            String errorMessage = jsonResults.getString("reason");
                            CommonMethods.showMessageBox("", errorMessage, myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String message = (String) msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
            }
        }
    };

    /**
     * Moves the currency spinner to selectedCurrencyCountry by ID, adding one for the placeholder,
     * or to the placeholder when there is no selection. An unknown ID leaves the spinner where it
     * was.
     */
    public void loadCurrency() {
        if (selectedCurrencyCountry != null) {
            for (int nCurrencyIndex = 0; nCurrencyIndex < countryArrayList.size(); nCurrencyIndex++) {
                if (selectedCurrencyCountry.csCountryID.equalsIgnoreCase(countryArrayList.get(nCurrencyIndex).csCountryID)) {
                    spinner_paypal_currency.setSelection(nCurrencyIndex + 1);
                    break;
                }
            }
        } else {
            spinner_paypal_currency.setSelection(0);
        }
    }

    /**
     * Selects by option ID with no offset, because the placeholder is inside the list. An unknown
     * ID leaves both the spinner and selectedProfileVisibility unchanged.
     */
    public void loadVisibilityOption(String csProfileVisibilityTypeId) {
        for(int nVisibilityIndex = 0; nVisibilityIndex < profileVisibilityList.size(); nVisibilityIndex++) {
            if(csProfileVisibilityTypeId.equalsIgnoreCase(profileVisibilityList.get(nVisibilityIndex).csOptionID)) {
                selectedProfileVisibility = profileVisibilityList.get(nVisibilityIndex);
                spinner_visibility.setSelection(nVisibilityIndex);
                break;
            }
        }
    }

    /**
     * Positions are offset by one for the prompt row. selectedGroupInfo must be non-null;
     * spinnerForGroup checks this before calling.
     */
    public void loadVisibilityGroup() {
        for(int nGroupIndex = 0; nGroupIndex < groupInfoList.size(); nGroupIndex++) {
            if(selectedGroupInfo.csGroupID.equalsIgnoreCase(groupInfoList.get(nGroupIndex).csGroupID)) {
                spinner_visibility_group.setSelection(nGroupIndex + 1);
                break;
            }
        }
    }

    /**
     * Matches on csUserID with the same one-row offset. spinnerForContact calls it only when
     * selectedContact is set.
     */
    public void loadVisibilityContact() {
        for(int nContactIndex = 0; nContactIndex < contactList.size(); nContactIndex++) {
            if(selectedContact.csUserID.equalsIgnoreCase(contactList.get(nContactIndex).csUserID)) {
                spinner_visibility_group.setSelection(nContactIndex + 1);
                break;
            }
        }
    }

    /**
     * Only sets isIndustryClassificationUpdated when the ID is in industryClassificationList; no
     * view changes.
     */
    public void loadIndustryClassificationOption(String csIndustryClassificationId) {
        for(int nIndustryIndex = 0; nIndustryIndex < industryClassificationList.size(); nIndustryIndex++) {
            if(csIndustryClassificationId.equalsIgnoreCase(industryClassificationList.get(nIndustryIndex).csOptionID)) {
                isIndustryClassificationUpdated = true;
                break;
            }
        }
    }

    /**
     * Confirms a currency that differs from the account's before saving. Yes repeats
     * saveBusinessProfile's step of clearing an address that has no place ID, then saves; No
     * leaves the form as it is.
     */
    public void UpdateCurrencyMessage() {
        try {
            String message = String.format(getResources().getString(R.string.id_currency_changed));

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialog.setMessage(message);

            alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(csPlaceID.length() <= 0) {
                        edit_business_address.setText("");
                    }

                    getBusinessInfoFromUIAndUpload();

                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /***
     * Checks the preconditions for saving and validates the business information entered in the UI
     */
    public void saveBusinessProfile() {
        // The network and an idle upload are checked before any currency or form checks.
        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            return;
        }

        if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), myContext);
            return;
        }

        // A currency that differs from the account country goes through the confirmation dialog,
        // which then carries on at the same point as the else branch.
        if(preSelectedCurrencyCountry != null && selectedCurrencyCountry != null && !preSelectedCurrencyCountry.csCountryID.equalsIgnoreCase(selectedCurrencyCountry.csCountryID)) {
            UpdateCurrencyMessage();
        } else {
            // An address typed without choosing a suggestion is cleared here, so the address check
            // rejects it.
            if(csPlaceID.length() <= 0) {
                edit_business_address.setText("");
            }

            CommonMethods.addActionPerformedEventOnFlurry("ADD_BUSINESS_PROFILE", "Changes_Saved");
            getBusinessInfoFromUIAndUpload();
        }
    }

    /**
     * Reads and trims the form, marks the required fields and validates them in a fixed order,
     * showing only the first failure. It then builds the /abu body and PUTs it on a worker thread.
     * csBusinessName takes the trimmed name even when validation then fails.
     */
    public void getBusinessInfoFromUIAndUpload() {
        if (AppConstants.appContact.csPublicKey.equals("") || AppConstants.appContact.csPrivateKey.equals("")) {
            CommonMethods.showRegisterDialog(myContext);
            return;
        }

        csBusinessName = edit_business_name.getText().toString().trim();
        String csDescription = edit_business_description.getText().toString().trim();
        String csBusinessNumber = edit_business_number.getText().toString().trim();
        String csPhone = edit_business_phone.getText().toString().trim();
        String csFax = edit_business_fax.getText().toString().trim();
        String csEmail = edit_business_email.getText().toString().trim();
        String csWebsite = edit_business_website.getText().toString().trim();

        String csAddress = edit_business_address.getText().toString().trim();
        String csStreetAddress = edit_street_address.getText().toString().trim();

        String csTax = edit_business_tax.getText().toString().trim();
        String csPaypalEmail = edit_paypal_email.getText().toString().trim();

        boolean isDigitalon = isDigitalOn;
        boolean isPayPalEnabled = chk_paypal_account.isChecked();

        // The three required fields are coloured before validation, so a rejected save still shows
        // which of them are empty.
        updateRequiredFiled();

        // When name and description are both empty, one combined message is shown instead of two.
        if(csBusinessName.length() <= 0 && csDescription.toString().length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), myContext);
            return;
        }

        if(csBusinessName.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
            return;
        }

        if(csDescription.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
            return;
        }

        if(csAddress.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_valid_address), myContext);
            return;
        }

        // Email is optional but must be valid when present. While the PayPal box is checked, the
        // PayPal email is required and must be valid, and a currency must be chosen.
        if(csEmail.length() > 0 && !CommonMethods.isValidEmail(csEmail.toString())) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
            return;
        }

        if (chk_paypal_account.isChecked() && csPaypalEmail.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_paypal_email_missing), myContext);
            return;
        }

        if (chk_paypal_account.isChecked() && !CommonMethods.isValidEmail(csPaypalEmail)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_paypal_email_address_not_valid), myContext);
            return;
        }

        if (chk_paypal_account.isChecked() && selectedCurrencyCountry == null) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_invalid_currency), myContext);
            return;
        }

        // A charge amount is required for each row the delivery option shows. The check trims the
        // text, but the amount sent below is the untrimmed text.
        if (selectedDeliveryOption != null && (selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL))) {
            if (edit_country_wide_charges.getText().toString().trim().length() <= 0) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_country_wide_charges_missing), myContext);
                return;
            }
        }

        if (selectedDeliveryOption != null && (selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL) || selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL))) {
            if (edit_world_wide_charges.getText().toString().trim().length() <= 0) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_international_charges_missing), myContext);
                return;
            }
        }

        // "-1" is the placeholder that spinnerForVisibility inserts.
        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return;
        }

        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID) && selectedGroupInfo == null) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_group_missing), myContext);
            return;
        }

        if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID) && selectedContact == null) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_contact_missing), myContext);
            return;
        }

        String csCurrencyID = "";
        String csDeliveryOptionID = "";
        String csDeliveryTypeID = "";
        String csCountryWideDeliveryChargeAmt = "";
        String csInternationalDeliveryChargeAmt = "";

        // Missing choices are sent as empty strings. Charge amounts are filled only for the
        // options that show their rows.
        if (selectedCurrencyCountry != null) {
            csCurrencyID = selectedCurrencyCountry.csCountryID;
        }

        if (selectedDeliveryOption != null) {
            csDeliveryOptionID = selectedDeliveryOption.csOptionID;
        }

        if (selectedDeliveryType != null) {
            csDeliveryTypeID = selectedDeliveryType.csOptionID;
        }

        if (csDeliveryOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || csDeliveryOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
            csCountryWideDeliveryChargeAmt = edit_country_wide_charges.getText().toString();
        }

        if (csDeliveryOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL) || csDeliveryOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
            csInternationalDeliveryChargeAmt = edit_world_wide_charges.getText().toString();
        }

        // The profile goes to /abu with the keys the edit read returns; a new profile sends an
        // empty ID. addUpdateBusinessProfileHandler opens the confirmation screen.
        final JSONObject paramObject = new JSONObject();
        try {
            JSONObject messageObject = new JSONObject();
            messageObject.put("id", csBusinessID == null ? "" : csBusinessID);
            messageObject.put("name", csBusinessName);
            messageObject.put("BusinessNumber", csBusinessNumber);
            messageObject.put("description", csDescription);
            messageObject.put("phone", csPhone);
            messageObject.put("fax", csFax);
            messageObject.put("email", csEmail);
            messageObject.put("website", csWebsite);
            messageObject.put("address", csAddress);
            messageObject.put("street_address", csStreetAddress);
            messageObject.put("latitude", csLatitude);
            messageObject.put("longitude", csLongitude);
            messageObject.put("TaxRatePerc", csTax);
            messageObject.put("shop", isDigitalon ? "1" : "0");
            messageObject.put("paypalenable", isPayPalEnabled ? "1" : "0");
            messageObject.put("paypalemail", csPaypalEmail);
            messageObject.put("PaypalCurrencyCountryId", csCurrencyID);
            messageObject.put("DeliveryChargeOptionInd", csDeliveryOptionID);
            messageObject.put("DeliveryChargeTypeId", csDeliveryTypeID);
            messageObject.put("CountryWideDeliveryChargeAmt", csCountryWideDeliveryChargeAmt);
            messageObject.put("InternationalDeliveryChargeAmt", csInternationalDeliveryChargeAmt);
            messageObject.put("ProfileLanguage", csProfileTitleLocal);
            messageObject.put("status", csActivate);
            messageObject.put("ProfileVisibilityTypeId", selectedProfileVisibility.csOptionID);
            // A group sends its group ID and a contact its user ID; every other option sends "0".
            messageObject.put("ProfileVisibilityItemId", selectedGroupInfo != null ? selectedGroupInfo.csGroupID : selectedContact != null ? selectedContact.csUserID : "0");

            // The logo and the filled grid slots; the key is left out when there are none.
            JSONArray imagesArray = new JSONArray();
            if (profileMediaInfo != null) {
                imagesArray.put(new JSONObject().put("url", profileMediaInfo.csMediaFull).put("type", "logo"));
            }
            // Gaps keep their slot numbers. With a logo and photos in slots 0 and 2, the array
            // holds the logo, then images with order 1 and 3.
            for (int nImageIndex = 0; nImageIndex < mediaInfoList.size(); nImageIndex++) {
                MediaInfo mediaInfo = mediaInfoList.get(nImageIndex);
                if (mediaInfo.csMediumPath.length() > 0) {
                    imagesArray.put(new JSONObject().put("url", mediaInfo.csMediaFull).put("title", mediaInfo.csMediaTitle).put("type", "image").put("order", nImageIndex + 1));
                }
            }
            if (imagesArray.length() > 0) {
                messageObject.put("images", imagesArray);
            }

            paramObject.put("data", messageObject);
            paramObject.put("lang", CommonMethods.getLangCode());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog is shown on the main thread before the worker starts.
        progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_save_profile), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread statusThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {
                    String csFinalURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/abu";
                    AppResponse response = httpAppRequest.putJSONData(csFinalURL, paramObject.toString(), true);
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        // The body is read with getContentData. A non-200 status posts -1, which
                        // only dismisses the dialog.
                        addUpdateBusinessProfileHandler.obtainMessage(1, new JSONObject(response.getContentData())).sendToTarget();
                        return;
                    }
                    addUpdateBusinessProfileHandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();

                    String message = getResources().getString(R.string.id_network_response_failure);
                    addUpdateBusinessProfileHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });

        statusThread.start();
    }

    /**
     * On success the returned id becomes csBusinessID, so a new profile now has its ID. The
     * delivery values are rebuilt from the current form the way the request built them and passed
     * to ConfirmBusinessProfile; otherwise the bottom bar opens the screen named in eBottomBar. In
     * any other case a reason, when present, is shown.
     */
    Handler addUpdateBusinessProfileHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {

                    JSONObject responseObject = (JSONObject) msg.obj;
                    if (responseObject.has("result")) {
                        JSONObject jsonResults = responseObject.getJSONObject("result");
                        if (jsonResults.has("status")) {
                            String csStatus = jsonResults.getString("status");
                            if(csStatus.equalsIgnoreCase("success")) {
                                String csDeliveryID = "";
                                String csDeliveryTypeID = "";
                                String csCountryWideDeliveryChargeAmt = "";
                                String csInternationalDeliveryChargeAmt = "";

                                if (selectedDeliveryOption != null) {
                                    csDeliveryID = selectedDeliveryOption.csOptionID;
                                }

                                if (selectedDeliveryType != null) {
                                    csDeliveryTypeID = selectedDeliveryType.csOptionID;
                                }

                                if (csDeliveryID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || csDeliveryID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                                    csCountryWideDeliveryChargeAmt = edit_country_wide_charges.getText().toString();
                                }

                                if (csDeliveryID.equalsIgnoreCase(AppConstants.INTERNATIONAL) || csDeliveryID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) {
                                    csInternationalDeliveryChargeAmt = edit_world_wide_charges.getText().toString();
                                }

                                csBusinessID = jsonResults.getString("id");

                                Intent intent = new Intent(myContext, ConfirmBusinessProfile.class);
                                intent.putExtra("csBusinessID", csBusinessID);
                                intent.putExtra("csBusinessName", csBusinessName);
                                intent.putExtra("isDigitalShop", isDigitalOn);
                                intent.putExtra("csDeliveryOption", csDeliveryID);
                                intent.putExtra("csDeliveryType", csDeliveryTypeID);
                                intent.putExtra("csCountryWideCharges", csCountryWideDeliveryChargeAmt);
                                intent.putExtra("csInternationalCharges", csInternationalDeliveryChargeAmt);

                                if(eBottomBar == BottomNavigationBar.BottomBarOptions.eNone) {
                                    startActivityForResult(intent, CONFIRM_INTENT);
                                } else {
                                    bottomNavigationBar.openViewScreen(eBottomBar);
                                }
                            } else if (jsonResults.has("reason")) {
                                CommonMethods.showMessageBox("", jsonResults.getString("reason"), myContext);
                            }
                        } else if (jsonResults.has("reason")) {
                            String errorMessage = jsonResults.getString("reason");
                            CommonMethods.showMessageBox("", errorMessage, myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String message = (String) msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
            }
        }
    };

    /**
     * Resets name, description and address to the required style, then turns each non-blank one
     * green. Whitespace alone counts as blank.
     */
    public void updateRequiredFiled() {
        CommonMethods.setViewBackground(edit_business_name, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_business_description, R.drawable.edit_required_box, myContext);
        CommonMethods.setViewBackground(edit_business_address, R.drawable.edit_required_box, myContext);

        if(edit_business_name.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_business_name, R.drawable.edit_green_box, myContext);
        }

        if(edit_business_description.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_business_description, R.drawable.edit_green_box, myContext);
        }

        if(edit_business_address.getText().toString().trim().length() > 0) {
            CommonMethods.setViewBackground(edit_business_address, R.drawable.edit_green_box, myContext);
        }
    }

    /**
     * Offers the gallery (item 0) or the camera (item 1). Both go through the permission chain,
     * with isPhoto recording the choice; isProfileImage, set by the caller, decides between logo
     * and grid.
     */
    public void UploadPhoto() {
        final CharSequence[] items = {getResources().getString(R.string.id_choose_a_photo),getResources().getString(R.string.id_choose_from_camera)};
        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog)).setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if(which == 0) {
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
     * Passes the whole six-slot list, the tapped index and the current name. While an upload is
     * running the viewer gets isViewOnly. Its result comes back as FULLSCREEN_INTENT.
     */
    public void showFullScreenImage(int nImageIndex) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", nImageIndex);
        intent.putExtra("mediaInfoList", mediaInfoList);
        intent.putExtra("Title", edit_business_name.getText().toString());

        if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()) {
            intent.putExtra("isViewOnly", true);
        }
        startActivityForResult(intent, FULLSCREEN_INTENT);
    }

    /**
     * The camera path needs CAMERA and then storage. A granted camera permission goes straight to
     * TakeStoragePermission; a missing one is requested with code 100.
     */
    public void TakePhotoPermission() {
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA);
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CAMERA}, 100);
        } else {
            TakeStoragePermission();
        }
    }

    /**
     * Requests READ_EXTERNAL_STORAGE with code 200. When it is granted, this opens the camera, the
     * single gallery for the logo, or the multi-select gallery for the grid.
     */
    public void TakeStoragePermission() {
        int storagePermissionCheck = ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (storagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } else {
            if (isPhoto) {
                TakePhoto();
            } else {
                if (isProfileImage) {
                    TakePhotoFromGallery();
                } else {
                    TakePhotoFromMultiSelectGallery();
                }
            }
        }
    }

    /**
     * Code 100 continues to the storage step when granted; code 200 repeats
     * TakeStoragePermission's dispatch. Any denial, including an empty result from a cancelled
     * request, goes to showPermissionPopup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    TakeStoragePermission();
                } else {
                    showPermissionPopup();
                }
                return;
            }

            case 200: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isPhoto) {
                        TakePhoto();
                    } else {
                        if (isProfileImage) {
                            TakePhotoFromGallery();
                        } else {
                            TakePhotoFromMultiSelectGallery();
                        }
                    }
                } else {
                    showPermissionPopup();
                }
                return;
            }
        }
    }

    /**
     * Lists only permissions that are denied and for which shouldShowRequestPermissionRationale
     * returns false, which after a denial means the system will not ask again. Camera counts only
     * for a camera pick. Each name gets ", " appended and the last two characters are cut, so
     * camera plus storage gives "camera text, storage text". With nothing listed, no dialog
     * appears.
     */
    public void showPermissionPopup()
    {
        String csMissingPer = "";

        if(isPhoto && ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            boolean isCameraAccept = ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA);
            if (!isCameraAccept){
                csMissingPer += getResources().getString(R.string.id_camera) + ", " ;
            }
        }

        if(ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            boolean isStorageAccept = ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!isStorageAccept){
                csMissingPer += getResources().getString(R.string.id_storage) + ", " ;
            }
        }

        if(csMissingPer.length() > 0) {
            csMissingPer = csMissingPer.substring(0, csMissingPer.length() - 2);
            String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), csMissingPer);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialog.setMessage(csMessage);

            alertDialog.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    /**
     * Picks one image from the media store; the result arrives as GALLERY_INTENT with a content
     * URI.
     */
    public void TakePhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, GALLERY_INTENT);
    }

    /**
     * The custom gallery may return at most MAX_IMAGES minus the first empty slot index. For
     * example, with slots 0 and 1 filled, getEmptyIndex returns 2 and MAX_RANGE is 4.
     */
    public void TakePhotoFromMultiSelectGallery() {
        int nEmptyIndex = getEmptyIndex();
        int nMaxAllowedIndex = MAX_IMAGES - nEmptyIndex;

        Intent intent = new Intent(this, CustomPhotoGalleryActivity.class);
        intent.putExtra("MAX_RANGE", nMaxAllowedIndex);
        startActivityForResult(intent, MULTI_SELECT_GALLERY_INTENT);
    }

    /**
     * The camera writes to the file from getPathForCameraImage, and its path is kept for the
     * result because the camera may return no data when EXTRA_OUTPUT is set. On Lollipop and later
     * the file is shared through FileProvider, whose authority must match the provider in the
     * manifest. A null file starts nothing; exceptions are only logged.
     */
    public void TakePhoto() {
        try {
            File photoFile = CommonMethods.getPathForCameraImage(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            if (photoFile!= null) {
                csTempCameraImagePath = photoFile.getAbsolutePath();

                Uri imageUri = CommonMethods.isBuildBelowLollipop()? Uri.fromFile(new File(csTempCameraImagePath)) : FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", photoFile);

                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, PHOTO_INTENT);
            }
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    /**
     * Each request code turns its result into UploadImageList entries and calls startUploading.
     * The exceptions are a non-logo gallery pick, which uploads directly, and CONFIRM_INTENT,
     * which ends this screen whatever the confirmation screen returned.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == GALLERY_INTENT) {
            if(resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();

                Bundle extras = data.getExtras();
                // A path that cannot be resolved from the URI ends the pick silently.
                final String csselectedImagePath = CommonMethods.getRealPathFromURI(selectedImageUri, myContext);

                if(csselectedImagePath != null && csselectedImagePath.length() > 0) {
                    if(isProfileImage) {
                        ArrayList<String> selectedImageList = new ArrayList<String>();
                        selectedImageList.add(csselectedImagePath);

                        UploadImageList.clear();
                        for(String selectedImagePath : selectedImageList) {
                            MediaInfo mediaInfo = new MediaInfo(selectedImagePath, "");
                            UploadImageList.add(mediaInfo);
                        }
                        startUploading(false);
                    } else {
                        uploadFile.uploadImageOrFile(new File(csselectedImagePath), AppConstants.BUSINESS, "image/jpg", "", true);
                    }
                }
            }
        } else if(requestCode == MULTI_SELECT_GALLERY_INTENT) {
            if(resultCode == RESULT_OK) {
                try {
                    Bundle extras = data.getExtras();
                    // Each selected path becomes a MediaInfo with an empty second argument and is
                    // queued in selection order. Any exception shows a toast instead.
                    ArrayList<String> selectedImageList = extras.getStringArrayList("selectedImages");
                    UploadImageList.clear();
                    for(String selectedImagePath : selectedImageList) {
                        MediaInfo mediaInfo = new MediaInfo(selectedImagePath, "");
                        UploadImageList.add(mediaInfo);
                    }
                    startUploading(false);
                } catch (Exception e) {
                    Toast.makeText(myContext, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else if(requestCode == PHOTO_INTENT) {
            if(resultCode == RESULT_OK) {
                File photoFile = new File(csTempCameraImagePath);
                // The capture is copied into the cache directory under the same name, and the
                // original is deleted. Only an existing copy is queued, as the only item in both
                // branches.
                String filePath = myContext.getCacheDir().getAbsolutePath() + "/" + photoFile.getName();

                CommonMethods.copyFile(myContext, csTempCameraImagePath, filePath);
                photoFile.delete();

                File localFile = new File(filePath);
                if(localFile.exists() && filePath != null && filePath.length() > 0) {
                    if(isProfileImage) {
                        ArrayList<String> selectedImageList = new ArrayList<String>();
                        selectedImageList.add(filePath);

                        UploadImageList.clear();
                        for(String selectedImagePath : selectedImageList) {
                            MediaInfo mediaInfo = new MediaInfo(selectedImagePath, "");
                            UploadImageList.add(mediaInfo);
                        }
                    } else {
                        ArrayList<String> selectedImageList = new ArrayList<String>();
                        selectedImageList.add(filePath);

                        UploadImageList.clear();
                        for(String selectedImagePath : selectedImageList) {
                            MediaInfo mediaInfo = new MediaInfo(selectedImagePath, "");
                            UploadImageList.add(mediaInfo);
                        }
                    }
                    startUploading(false);
                }
            }
        }  else if(requestCode == FULLSCREEN_INTENT) {
            if(resultCode == RESULT_OK) {
                ArrayList<MediaInfo> latestMediaInfoList = (ArrayList<MediaInfo>)data.getSerializableExtra("mediaInfoList");
                updateImageList(latestMediaInfoList);

                // An edit made in the viewer re-uploads only that image, in cover-only mode.
                // Without an edit, or with nMediaIndex -1, only the new order is kept.
                boolean isEdited = data.getBooleanExtra("isEdited", false);
                int nMediaIncex = data.getIntExtra("nMediaIndex", -1);
                if(isEdited && nMediaIncex >= 0) {
                    UploadImageList = new ArrayList<MediaInfo>();
                    UploadImageList.add(latestMediaInfoList.get(nMediaIncex));

                    startUploading(true);
                }
            }
        } else if(requestCode == CONFIRM_INTENT) {
            // Whatever the confirmation screen returns, this screen reports RESULT_OK and closes.
            setResult(RESULT_OK);
            finish();
        } else if(requestCode == CROP_INTENT) {
            if(resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();

                UploadImageList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
                startUploading(false);
            }
        }
    }

    /**
     * Starts only the head of UploadImageList, cover-only for a viewer edit, and shows a
     * horizontal dialog whose max is the queue length; onImageUploadDone moves the queue forward.
     * UploadFile's own dialog is turned off first. A null or empty queue does nothing.
     */
    public void startUploading(boolean isCoverImageOnly) {
        if(UploadImageList != null && UploadImageList.size() > 0) {
            String csSelectedImagePath = UploadImageList.get(0).csMediaFull;
            String csImageFileName = CommonMethods.getFileNameFromPath(UploadImageList.get(0).csMediaFull);
            File profileImage = null;

            // A non-empty csImageCover is sent as the second file.
            if(UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0) {
                profileImage = new File(UploadImageList.get(0).csImageCover);
            }
            uploadFile.setShowProgressDialog(false);
            if(isCoverImageOnly) {
                uploadFile.uploadImageCoverOnly(new File(csSelectedImagePath), csImageFileName, profileImage, AppConstants.BUSINESS, "image/jpg", UploadImageList.get(0).nRotateAngle);
            } else {
                uploadFile.uploadImageOnServer(new File(csSelectedImagePath), profileImage, AppConstants.BUSINESS, "image/jpg", UploadImageList.get(0).nRotateAngle);
            }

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
     * Asks for an image title. OK stores the typed text in csImageTitle and Cancel clears it; both
     * then upload the file with uploadImageOrFile and hide the keyboard.
     */
    public void openTitleDialog(final String csImagePath) {
        try {
            final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            final EditText input = new EditText(this);
            input.setSingleLine(true);
            alertDialog.setView(input);
            alertDialog.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    csImageTitle = input.getText().toString();
                    uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.BUSINESS, "image/jpg", "", true);

                    imm.hideSoftInputFromWindow(input.getWindowToken(),0);

                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    csImageTitle = "";
                    uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.BUSINESS, "image/jpg", "", true);

                    imm.hideSoftInputFromWindow(input.getWindowToken(),0);
                    dialog.cancel();
                }
            });

            AlertDialog alert = alertDialog.create();

            alert.show();
        } catch (Exception e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * A logo result replaces profileMediaInfo and the image box. A grid result either refreshes
     * the cover of an existing slot or fills the first empty slot. Both branches then drop the
     * finished head, start the next item, and set progress to max minus the items still queued.
     */
    @Override
    public void onImageUploadDone(JSONObject mediaInfo) {
        try {
            if(isProfileImage) {
                String csLargeImageURL = mediaInfo.getString("largeImageURL");
                String csMediumImageURL = mediaInfo.getString("mediumImageURL");
                String csSmallImageURL = mediaInfo.getString("smallImageURL");
                String csCoverImageURL = mediaInfo.getString("coverImageURL");

                profileMediaInfo = new MediaInfo(-1, csCoverImageURL, csSmallImageURL, csMediumImageURL, csLargeImageURL);
                if(csCoverImageURL.length() > 0) {
                    CommonMethods.ShowImage(myContext, img_profile, csCoverImageURL);
                } else {
                    CommonMethods.ShowImage(myContext, img_profile, csMediumImageURL);
                }

                if(UploadImageList != null && UploadImageList.size() > 0) {
                    UploadImageList.remove(0);
                    if(UploadImageList.size() > 0) {
                        String csSelectedImagePath = UploadImageList.get(0).csMediaFull;
                        File profileImage = null;

                        if(UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0) {
                            profileImage = new File(UploadImageList.get(0).csImageCover);
                        }

                        uploadFile.uploadImageOnServer(new File(csSelectedImagePath), profileImage, AppConstants.BUSINESS, "image/jpg", UploadImageList.get(0).nRotateAngle);
                    }
                }

                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                    // For example, a batch of 3 has max 3. After the first result 2 remain, so
                    // progress is 1; after the third it reaches 3 and the dialog closes.
                    int nProgress = uploadProgressDialog.getMax() - UploadImageList.size();
                    uploadProgressDialog.setProgress(nProgress);
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() == uploadProgressDialog.getMax()) {
                        uploadProgressDialog.dismiss();
                        uploadProgressDialog = null;
                    }
                }
            } else {
                String csLargeImageURL = mediaInfo.getString("largeImageURL");
                String csMediumImageURL = mediaInfo.getString("mediumImageURL");
                String csSmallImageURL = mediaInfo.getString("smallImageURL");
                String csCoverImageURL = mediaInfo.getString("coverImageURL");

                MediaInfo imageInfo = new MediaInfo(-1, csCoverImageURL, csSmallImageURL, csMediumImageURL, csLargeImageURL);

                // A head whose csMediaFull passes isValidURL keeps its slot and gets the new
                // cover, after the image cache for that URL is reset. A local file instead takes
                // the first empty slot.
                if(CommonMethods.isValidURL(UploadImageList.get(0).csMediaFull)) {
                    csImageTitle = "";
                    CommonMethods.resetPicassoCache(myContext, csCoverImageURL);
                    updateImageInfo(csCoverImageURL);
                } else {
                    addImageInfo(imageInfo);
                }

                if(UploadImageList != null && UploadImageList.size() > 0) {
                    UploadImageList.remove(0);
                    if(UploadImageList.size() > 0) {
                        String csSelectedImagePath = UploadImageList.get(0).csMediaFull;
                        File profileImage = null;

                        if(UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0) {
                            profileImage = new File(UploadImageList.get(0).csImageCover);
                        }

                        uploadFile.uploadImageOnServer(new File(csSelectedImagePath), profileImage, AppConstants.BUSINESS, "image/jpg", UploadImageList.get(0).nRotateAngle);
                    }
                }

                if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                    int nProgress = uploadProgressDialog.getMax() - UploadImageList.size();
                    uploadProgressDialog.setProgress(nProgress);
                    if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() == uploadProgressDialog.getMax()) {
                        uploadProgressDialog.dismiss();
                        uploadProgressDialog = null;
                    }
                }
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onFileUploadDone(JSONObject mediaInfo) {
    }

    /**
     * Stops the batch: it shows the retry link and closes the dialog. The failed item stays at the
     * head of UploadImageList for startUploading to send again.
     */
    @Override
    public void onFileUploadFailed() {
        text_retry_upload.setVisibility(View.VISIBLE);
        uploadProgressDialog.dismiss();
        uploadProgressDialog = null;

        csImageTitle = "";
    }

    /**
     * Spinner position is the list index plus one for the placeholder. The currency picker is
     * hidden when this country's paypalSupportedInd is "1". An empty or unknown ID changes
     * nothing.
     */
    public void updateSelectedCountry(String csCountryID) {
        if(csCountryID.length() <= 0) return;
        for (int nCountryIndex = 0; nCountryIndex  < countryArrayList.size(); nCountryIndex++) {
            Country country = countryArrayList.get(nCountryIndex);
            if (!country.csCountryID.equalsIgnoreCase(csCountryID)) {
                continue;
            }

            preSelectedCurrencyCountry = country;
            selectedCurrencyCountry = country;
            spinner_paypal_currency.setSelection(nCountryIndex + 1);

            if(preSelectedCurrencyCountry != null && preSelectedCurrencyCountry.paypalSupportedInd.equalsIgnoreCase("1")) {
                currency_selection_layout.setVisibility(View.GONE);
            }
            break;
        }
    }

    /**
     * Sets the option and selects position index+1; that spinner's listener then updates the
     * charge rows and the type spinner. An empty or unknown ID changes nothing.
     */
    public void updateDeliveryOption(String csDeliveryOptionID) {
        if(csDeliveryOptionID.length() <= 0) return;
        for(int nOptionIndex = 0; nOptionIndex < deliveryOptionList.size(); nOptionIndex++) {
            OptionType selectedOptionType = deliveryOptionList.get(nOptionIndex);
            if(!selectedOptionType.csOptionID.equalsIgnoreCase(csDeliveryOptionID)) {
                continue;
            }

            selectedDeliveryOption = selectedOptionType;
            spinner_delivery_options.setSelection(nOptionIndex+1);
            break;
        }
    }

    /**
     * The type spinner has no placeholder, so positions equal list indexes. An empty ID selects
     * the first type; an unknown ID changes nothing.
     */
    public void updateDeliveryType(String csDeliveryTypeID) {
        if(csDeliveryTypeID.length() <= 0) {
            selectedDeliveryType = deliveryTypeList.get(0);
            spinner_delivery_type.setSelection(0);
            return;
        }

        for (int nTypeIndex = 0; nTypeIndex < deliveryTypeList.size(); nTypeIndex++) {
            OptionType selectedOptionType = deliveryTypeList.get(nTypeIndex);
            if(!selectedOptionType.csOptionID.equalsIgnoreCase(csDeliveryTypeID)) {
                continue;
            }

            selectedDeliveryType = selectedOptionType;
            spinner_delivery_type.setSelection(nTypeIndex);
            break;
        }
    }

    /**
     * Sorts the shared country list first so that spinner positions and list indexes stay in step.
     * It then rebuilds the adapter as the placeholder plus one "country - currency" row per
     * country. The selection goes back to the placeholder.
     */
    public void spinnerForCurrencyList() {
        sortCountryList();

        currencyArrayAdapter.clear();
        currencyArrayAdapter.add(getResources().getString(R.string.id_paypal_payment_currency));
        Country country = null;
        String csCountryCurrency = "";
        for (int nCountryIndex = 0; nCountryIndex < countryArrayList.size(); nCountryIndex++) {
            country = countryArrayList.get(nCountryIndex);
            csCountryCurrency = country.csCountryName + " - " + country.csCurrencyName;
            currencyArrayAdapter.add(csCountryCurrency);
        }

        spinner_paypal_currency.setSelection(0);
        spinner_paypal_currency.setAdapter(currencyArrayAdapter);
    }

    /**
     * Orders by csCountryName using String.compareTo, which compares UTF-16 code units: uppercase
     * sorts before lowercase and the order ignores the locale.
     */
    public void sortCountryList() {
        Collections.sort(countryArrayList, new Comparator<Country>() {
            public int compare(Country p1, Country p2) {
                String s1 = p1.csCountryName;
                String s2 = p2.csCountryName;
                if(s1.compareTo(s2) < 0) {
                    return -1;
                } else if(s1.compareTo(s2) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Rebuilds the delivery options from the static list after a placeholder row and selects the
     * placeholder.
     */
    public void spinnerForDeliveryOption() {
        deliveryOptionArrayAdapter.clear();
        deliveryOptionArrayAdapter.add(getResources().getString(R.string.id_delivery_availability));
        for (int nOptionIndex = 0; nOptionIndex < deliveryOptionList.size(); nOptionIndex++) {
            OptionType optionType = deliveryOptionList.get(nOptionIndex);
            deliveryOptionArrayAdapter.add(optionType.csOptionName);
        }

        spinner_delivery_options.setSelection(0);
        spinner_delivery_options.setAdapter(deliveryOptionArrayAdapter);
    }

    /**
     * Fills the type spinner straight from deliveryTypeList, with no placeholder row.
     */
    public void spinnerForDeliveryType() {
        deliveryTypeArrayAdapter.clear();

        for (int nOptionIndex = 0; nOptionIndex < deliveryTypeList.size(); nOptionIndex++) {
            OptionType optionType = deliveryTypeList.get(nOptionIndex);
            deliveryTypeArrayAdapter.add(optionType.csOptionName);
        }

        spinner_delivery_type.setSelection(0);
        spinner_delivery_type.setAdapter(deliveryTypeArrayAdapter);
    }

    /**
     * Inserts the "-1" placeholder into profileVisibilityList itself, so spinner positions equal
     * list indexes, and makes it the current choice. Each call adds another placeholder to the
     * list.
     */
    public void spinnerForVisibility() {
        visibilityAdapter.clear();

        OptionType visibilityPlaceholder = new OptionType("-1", getResources().getString(R.string.id_select_visibility));
        profileVisibilityList.add(0, visibilityPlaceholder);
        for (int nOptionIndex = 0; nOptionIndex < profileVisibilityList.size(); nOptionIndex++) {
            visibilityAdapter.add(profileVisibilityList.get(nOptionIndex).csOptionName);
        }

        selectedProfileVisibility = profileVisibilityList.get(0);
        spinner_visibility.setAdapter(visibilityAdapter);
        spinner_visibility.setSelection(0);
    }

    /**
     * Rebuilds the shared second spinner as a prompt row followed by the group names. When a group
     * is already chosen, it is selected by ID.
     */
    public void spinnerForGroup() {
        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_group));

        for (int nGroupIndex = 0; nGroupIndex < groupInfoList.size(); nGroupIndex++) {
            groupOrContactAdapter.add(groupInfoList.get(nGroupIndex).csGroupName);
        }

        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);

        if(selectedGroupInfo != null) {
            loadVisibilityGroup();
        }
    }

    /**
     * Same as spinnerForGroup, but the rows show each contact's getContactName and selection
     * matches on csUserID.
     */
    public void spinnerForContact() {
        groupOrContactAdapter.clear();
        groupOrContactAdapter.add(getResources().getString(R.string.id_select_contact));

        for (int nContactIndex = 0; nContactIndex < contactList.size(); nContactIndex++) {
            groupOrContactAdapter.add(contactList.get(nContactIndex).getContactName());
        }

        spinner_visibility_group.setAdapter(groupOrContactAdapter);
        spinner_visibility_group.setSelection(0);

        if(selectedContact != null) {
            loadVisibilityContact();
        }
    }

    /**
     * Yes turns the shop off on this screen only; the change reaches the server with the next
     * save.
     */
    public void offDigitalShopMessage() {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialog.setMessage(getResources().getString(R.string.id_shop_item_deactivated));

            alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isDigitalOn = false;
                    updateDigitalSwitch();
                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Yes sends the delete request; No only closes the dialog after its CommonMethods event call.
     */
    public void RemoveBusinessProfileMessage() {
        try {
            String message = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_business_profile));

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialog.setMessage(message);
            alertDialog.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Deleted");
                    deleteBusinessProfileData();
                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Cancel");
                    dialog.cancel();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the filter's worker thread and refills locationList with description and place_id
     * pairs from the Google Places autocomplete service. The input is URL-encoded, so "Main St"
     * becomes "&input=Main+St". A network error leaves the buffer empty; the JSON parse then fails
     * and is logged, and the list stays empty after the clear.
     */
    public void autocomplete(String input) {
        StringBuilder jsonResults = new StringBuilder();
        HttpURLConnection connection = null;

        try {
            locationList.clear();
            String sb = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_PLACES_API_KEY" + sb);
            System.out.println("URL: " + url.getPath());
            connection = (HttpURLConnection) url.openConnection();

            InputStreamReader in = new InputStreamReader(connection.getInputStream());

            // Load the results into a StringBuilder
            int read;
            // Reads the reply in 1024-character chunks until read returns -1.
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Logger.errorLog("Error processing Places API URL");
        } catch (IOException e) {
            Logger.errorLog("Error connecting to Places API");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            String csDescription = "";
            LocationInfo locationInfo;

            for (int nLocationIndex = 0; nLocationIndex < predsJsonArray.length(); nLocationIndex++) {
                csDescription = predsJsonArray.getJSONObject(nLocationIndex).getString("description");
                String csPlaceID = predsJsonArray.getJSONObject(nLocationIndex).getString("place_id");
                locationInfo = new LocationInfo(csDescription, csPlaceID);
                locationList.add(locationInfo);
            }
        } catch (JSONException e) {
            Logger.errorLog("Cannot process JSON results" + e.getMessage());
        }
    }

    /**
     * Getting place detail data from google places api.
     *
     * @param place_id
     */
    public void placeDetail(final String place_id) {
        // Fetches the chosen place's details on a worker thread and takes the lat and lng values
        // from result.geometry.location.
        Thread statusThread = new Thread() {
            public void run() {
                StringBuilder jsonResults = new StringBuilder();
                HttpURLConnection connection = null;

                try {

                    String sb = "&placeid=" + URLEncoder.encode(place_id, "utf8");
                    URL url = new URL("https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_PLACES_API_KEY" + sb);
                    System.out.println("URL: " + url.getPath());
                    connection = (HttpURLConnection) url.openConnection();

                    InputStreamReader in = new InputStreamReader(connection.getInputStream());

                    // Load the results into a StringBuilder
                    int read;
                    char[] buff = new char[1024];
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }
                } catch (MalformedURLException e) {
                    Logger.errorLog("Error processing Places API URL");
                } catch (IOException e) {
                    Logger.errorLog("Error connecting to Places API");
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                try {
                    // Create a JSON object hierarchy from the results

                    Logger.errorLog("Place Detail JSON Result" + jsonResults.toString());
                    JSONObject jsonObjectResult = new JSONObject(jsonResults.toString());
                    JSONObject geometryObject = jsonObjectResult.getJSONObject("result").getJSONObject("geometry");
                    JSONObject locationObject = geometryObject.getJSONObject("location");

                    // The coordinates are written only if csPlaceID still equals the requested ID,
                    // so a reply arriving after the user typed or picked another place is dropped.
                    if (csPlaceID.equalsIgnoreCase(place_id)) {
                        csLatitude = locationObject.getString("lat");
                        csLongitude = locationObject.getString("lng");
                    }
                } catch (JSONException e) {
                    Logger.errorLog("Cannot process JSON results" + e.getMessage());
                }
            }
        };

        statusThread.start();
    }

    /**
     * Shows the suggestions produced by its own filter. resultList takes each published list, and
     * getItem and getView return nothing for positions past its end.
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
            if(resultList.size() > index) {
                return resultList.get(index);
            } else {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call rather than reusing convertView.
            View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);

            TextView location_description = (TextView) row.findViewById(R.id.location_description);

            LocationInfo locationInfo = null;
            if (resultList.size() > position) {
                locationInfo = resultList.get(position);
            }

            if (locationInfo != null) {
                location_description.setText(locationInfo.csDescription);
            }

            return row;
        }

        @Override
        public Filter getFilter() {
            // performFiltering runs on a worker thread, which keeps autocomplete's network call
            // off the main thread; publishResults runs on the main thread.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        autocomplete(constraint.toString());

                        // Assign the data to the FilterResults
                        // A copy is handed over, so the next autocomplete call does not touch it.
                        ArrayList<LocationInfo> filteredList = new ArrayList<LocationInfo>(locationList);
                        filterResults.values = filteredList;
                        filterResults.count = filteredList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    if (results != null && results.values != null) {
                        resultList = (ArrayList<LocationInfo>) results.values;
                    }
                    // A count above zero redraws the list; a zero count or a missing result
                    // invalidates it.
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
     * Filters industryClassificationList by a case-sensitive prefix, so "Re" keeps "Retail" but
     * not "retail". The filter writes industryList directly and hands that same list to
     * FilterResults.
     */
    class IndustryClassificationAutocompleteAdapter extends ArrayAdapter<OptionType> implements Filterable {
        private ArrayList<OptionType> industryList = new ArrayList<OptionType>();
        public IndustryClassificationAutocompleteAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            return industryList.size();
        }

        @Override
        public OptionType getItem(int index) {
            if(industryList.size() > index) {
                return industryList.get(index);
            } else {
                return null;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);

            TextView location_description = (TextView) row.findViewById(R.id.location_description);

            OptionType industryObject = null;
            if (industryList.size() > position) {
                industryObject = industryList.get(position);
            }

            if (industryObject != null) {
                location_description.setText(industryObject.csOptionName);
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
                        industryList.clear();
                        for(OptionType industryObject : industryClassificationList) {
                            if(industryObject.csOptionName.startsWith(constraint.toString())) {
                                industryList.add(industryObject);
                            }
                        }

                        // Assign the data to the FilterResults
                        filterResults.values = industryList;
                        filterResults.count = industryList.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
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
     * Six columns on a tablet show every slot in one row; three on a phone give two rows. The list
     * is reset to six blank MediaInfo slots, the length every later change keeps.
     */
    private void initGridView() {
        if(getResources().getBoolean(R.bool.isTablet)) {
            draggableGridView.setNumColumns(6);
        } else {
            draggableGridView.setNumColumns(3);
        }

        mediaInfoList.clear();
        for(int index = 0; index < MAX_IMAGES; index++) {
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfoList.add(mediaInfo);
        }

        imageInfoAdapter = new GridImageAdapter(myContext);
        imageInfoAdapter.setCustomArray(mediaInfoList);
        draggableGridView.setAdapter(imageInfoAdapter);
    }
    private void setGridViewHeight() {
    }

    /**
     * Puts the image in the first empty slot and numbers it slot+1. A free slot is required: with
     * all six filled, getEmptyIndex returns 6 and remove(6) throws IndexOutOfBoundsException.
     */
    public void addImageInfo(MediaInfo imageInfo) {
        int nIndexNumber = getEmptyIndex();

        imageInfo.nMediaIndex   = nIndexNumber + 1;
        mediaInfoList.remove(nIndexNumber);
        mediaInfoList.add(nIndexNumber, imageInfo);

        imageInfoAdapter.notifyDataSetChanged();

    }

    /**
     * Finds the first slot whose full-size file name matches the cover's file name, sets its cover
     * and clears csImageLocalPath. The grid is not redrawn here.
     */
    public void updateImageInfo(String csCoverImagePath) {
        for(int imageIndex = 0; imageIndex < mediaInfoList.size(); imageIndex++) {
            String csImageFileName = CommonMethods.getFileNameFromPath(mediaInfoList.get(imageIndex).csMediaFull);
            if(csImageFileName.equalsIgnoreCase(CommonMethods.getFileNameFromPath(csCoverImagePath))) {
                mediaInfoList.get(imageIndex).csImageCover = csCoverImagePath;
                mediaInfoList.get(imageIndex).csImageLocalPath = "";
                break;
            }
        }
    }

    /**
     * Returns the first slot with an empty csMediaThumb, or the list size (6) when every slot is
     * filled.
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
     * Rebuilds six slots from the viewer's list in its order, padding with blanks; entries past
     * the sixth are dropped.
     */
    public void updateImageList(ArrayList<MediaInfo> latestMediaInfoList) {
        mediaInfoList.clear();
        for(int nImageIndex = 0; nImageIndex < MAX_IMAGES; nImageIndex++) {
            if(nImageIndex < latestMediaInfoList.size()) {
                mediaInfoList.add(latestMediaInfoList.get(nImageIndex));
            } else {
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfoList.add(mediaInfo);
            }
        }

        imageInfoAdapter.notifyDataSetChanged();
    }

    /**
     * Unregisters the shared bottom bar's broadcast receiver.
     */
    protected void onDestroy(){
        super.onDestroy();

        if(bottomNavigationBar != null) {
            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }

    // ----------------------------------------------------------
    // GridImageAdapter
    // ----------------------------------------------------------
    private class GridImageAdapter extends DNDAdapter {
        /**
         * Cells use image_cell. Every slot, filled or not, becomes a cell, so the grid always
         * shows MAX_IMAGES cells.
         */
        public GridImageAdapter(Context context) {
            super(context, R.layout.image_cell);
        }

        /**
         * getItem returns null, and getView reads mediaInfoList by position directly.
         */
        public Object getItem(int position) {
            return null;
        }

        public int getCount() {
            return mediaInfoList.size();
        }

        /**
         * Inflates a new cell on each call. A slot counts as filled when csMediumPath is
         * non-empty. Only filled slots get drag and drop, and drawing one also sets its
         * nMediaIndex to position+1.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View cell = View.inflate(getContext(), R.layout.image_cell, null);;
            ViewHolder holder = new ViewHolder(position);
            holder.image = (ImageView) cell.findViewById(R.id.image);
            holder.layout_image = (RelativeLayout)cell.findViewById(R.id.layout_image);
            cell.setTag(holder);

            if(mediaInfoList.get(position).csMediumPath.length() > 0) {
                setUpDragNDrop(position, cell);
                holder.layout_image.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                mediaInfoList.get(position).nMediaIndex   = position+1;
                Logger.errorLog("Position = " + position);
                Logger.errorLog("Image URL = " + mediaInfoList.get(position).csMediumPath);
                CommonMethods.ShowImage(myContext, holder.image, mediaInfoList.get(position).csMediumPath);
            } else {
                holder.layout_image.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.GONE);
            }

            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cell tap marks the next pick as a grid image. An empty cell starts the
                    // picker unless an upload is running; a filled cell opens the full-screen
                    // viewer at its position.
                    isProfileImage  = false;
                    if( mediaInfoList.get(position).csMediumPath.length() <= 0) {
                        if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax()) {
                            CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), myContext);
                            return;
                        }
                        UploadPhoto();
                    } else {
                        showFullScreenImage(position);
                    }
                }
            });

            return cell;
        }
    }

    // ----------------------------------------------------------
    // ViewHolder
    // ----------------------------------------------------------
    class ViewHolder extends DNDViewHolder {
        /**
         * Passes the cell's position to DNDViewHolder; the fields hold the two views getView shows
         * or hides.
         */
        public ViewHolder(int position) {
            super(position);
        }

        RelativeLayout layout_image;
        ImageView image;
        Object data;
    }
}
