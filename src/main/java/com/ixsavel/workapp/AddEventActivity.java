/*
 * Lets a user create or edit an event post: text fields, spinners for type, currency and
 * visibility, a place autocomplete, start and end dates, and a grid of up to MAX_IMAGES photos.
 * onCreate reads the post id and name, init wires the views and helpers and requests account data,
 * and onGetMyData then fills defaults or fetches the existing post for its handler to load. Saving
 * validates the form, may ask for confirmation, then sends it. Each server call runs on its own
 * Thread and reports to a Handler built on the main thread, which closes the shared
 * progressDialog; photos upload one queued image at a time.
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
import android.content.res.Resources;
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
import android.widget.ProgressBar;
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
import com.ixsavel.classes.CountryState;
import com.ixsavel.classes.Event;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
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
import java.io.InputStream;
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
 * Serves as the callback target for its own click events and for each helper created in init
 * (upload, geolocation, date picker, account info, groups, contacts), so many of its public
 * methods are invoked by those helpers rather than by the activity itself.
 */
public class AddEventActivity extends Activity implements
		View.OnClickListener ,UploadFile.UploadFileListener , MyGeoLocation.MyGeoLocationListener , 
		DateTimePicker.DateTimePickerListener, MyInfo.MyInfoListener , 
		MyGroups.MyGroupsListener ,  MyContacts.MyContactsListener
 {
	
	/**
	 * These view references are looked up in init(), which runs inside onCreate before any
	 * listener can fire; code outside init assumes they are already set.
	 */
	ImageView				btn_tick , btn_back , img_profile , img_refresh , img_activate , img_delete;
	TextView                text_title , text_event_type_title , text_start_date , text_end_date  , text_retry_upload , text_currency_name;
	TextView 				text_activate , text_visibility_detail;
	CheckBox				chk_paypal_account;
	EditText 				edit_event_name , edit_event_description , edit_event_phone  , edit_event_email , edit_event_ticket_name 
	                        , edit_event_ticket_website , edit_event_ticket_price , edit_paypal_email , edit_event_website , edit_street_address;

	LinearLayout			btn_save_event , paypal_layout , currency_selection_layout , settings_layout;
	LinearLayout			layout_event_type , layout_start_date , layout_end_date ;
	
	/**
	 * Grid slots for the post's images. initGridView fills it with MAX_IMAGES empty MediaInfo
	 * objects, and every later change replaces a slot or rebuilds the list to that same length, so
	 * positions map one to one onto grid cells. A slot with an empty csMediumPath (or
	 * csMediaThumb, for getEmptyIndex) counts as free.
	 */
	ArrayList<MediaInfo>	mediaInfoList = new ArrayList<MediaInfo>();
	DNDGridView 		    draggableGridView;
	GridImageAdapter		imageInfoAdapter;
	
	AutoCompleteTextView	edit_autocomplete_location;
	Spinner					spinner_event_type , spinner_paypal_currency , spinner_visibility , spinner_visibility_group;
	ProgressBar 			upload_progress;
	
	MyGroups 				myGroups;
	MyContacts              myContacts;
	MyInfo                  myInfo;
	AddEventActivity	 	myContext;
	ProgressDialog  		progressDialog , uploadProgressDialog;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screen apart
     * by these values, so each must stay distinct.
     */
    int                     PHOTO_INTENT = 1;
	int                     GALLERY_INTENT = 2;
	int                     MULTI_SELECT_GALLERY_INTENT = 3;
	int                     FULLSCREEN_INTENT = 4 ;
	int                     CONFIRM_INTENT = 5;
	int                     CROP_INTENT = 6;

	/**
	 * Caps the grid size, the number of images read from a loaded post and, through getEmptyIndex,
	 * how many photos the multi-select gallery may return.
	 */
	int                     MAX_IMAGES = 6  ;

	/**
	 * An empty csEventID marks a new post and switches the save request to "add" mode; csActivate
	 * starts deactivated, is replaced by the loaded post's status and is flipped by the activate
	 * button.
	 */
	String					csEventID = "" , csEventName = "" , csImageTitle = "" ,  csActivate =  AppConstants.LISTING_DEACTIVATE;
	/**
	 * Expiry value reported by the server; the refresh button sends a request only when this is
	 * zero or less.
	 */
	double 					nPostExpires = 0;
	/**
	 * isPhoto remembers whether the user chose the camera or the gallery across the asynchronous
	 * permission callbacks; isStartDate tells onGetDateTimeFromPicker which date it received;
	 * isFromView decides where a successful delete leads.
	 */
	boolean					isPhoto=false , isFromView = false , showStateList = false , isStartDate = false;
	String					csEventTypeCode = "" , csTempCameraImagePath = "";

	/**
	 * Timestamps in seconds, as the comparison with System.currentTimeMillis() / 1000 in the save
	 * validation shows; 0 means no date chosen yet.
	 */
	long					startEventTimeStamp = 0 , endEventTimeStamp = 0,initEndEventTimeStamp=0;
	
	ArrayList<CountryState> countryStateArrayList = new ArrayList<CountryState>();

	/**
	 * This list is static, so every instance shares it; the account's data and the payment checkbox
	 * replace it.
	 */
	public static ArrayList<Country>   countryArrayList = new ArrayList<Country>();

	/**
	 * Event types without the prompt: spinner position p maps to index p - 1 because the adapter
	 * puts a "please select" entry first.
	 */
	ArrayList<OptionType>   eventTypeArrayList = new ArrayList<OptionType>();

	/**
	 * Upload queue; the element at index 0 is the one being uploaded, and onImageUploadDone
	 * removes it and starts the next, so the queue empties as uploads succeed.
	 */
	ArrayList<MediaInfo>  UploadImageList = new ArrayList<MediaInfo>();

	/**
	 * Unlike the event-type and currency lists, this list itself holds the "-1" prompt that
	 * spinnerForVisibility inserts, so spinner positions equal list indexes here.
	 */
	ArrayList<OptionType>   profileVisibilityList = new ArrayList<OptionType>();
	/**
	 * Fetched lazily the first time the group or contact visibility option is chosen; both share
	 * spinner_visibility_group, where position p maps to index p - 1.
	 */
	ArrayList<GroupInfo>	  	groupInfoList = new ArrayList<GroupInfo>();
	ArrayList<AppContact> contactList = new ArrayList<AppContact>();
	
	UploadFile			uploadFile  = null;
	DateTimePicker 		dateTimePicker = null;
	
	/**
	 * isAddressUpdated is a one-shot flag raised just before a programmatic change of the location
	 * text so the text watcher keeps the coordinates; isNewlyLoaded is a one-shot flag that stops
	 * the first visibility spinner event after a load from clearing the group or contact;
	 * isGroupSelected says which list the shared group/contact spinner currently shows.
	 */
	boolean                 isAddressUpdated = false , isNewlyLoaded = false, isGroupSelected = false;

	/**
	 * csPlaceID is cleared whenever the user edits the location text and set only when a
	 * suggestion is picked; its initial "0" is non-empty, so text filled from the device location
	 * or the account survives the blur and save checks.
	 */
	String                  csPlaceID = "0" , csLatitude = "" , csLongitude = "";
	/**
	 * The account's address and coordinates, read in onGetMyData and used as the fallback location
	 * when the device location is unavailable.
	 */
	String 					csProfileTitleLocal = "" , csAccLatitude = "" , csAccLongitude = "";
	String					csAccStreetAddress = "" , csAccAddress = "";

	/**
	 * Filled by autocomplete() on the filter's worker thread and copied before being handed to the
	 * adapter.
	 */
	ArrayList<LocationInfo> locationList    = new ArrayList<LocationInfo>();
	LocationInfo            selectedLocationInfo    = null;

    View                    navigation;
	BottomNavigationBar     bottomNavigationBar = null;
	/**
	 * While this is eNone a successful save opens ConfirmPostActivity; any other value is passed
	 * to bottomNavigationBar.openViewScreen instead.
	 */
	BottomNavigationBar.BottomBarOptions eBottomBar = BottomNavigationBar.BottomBarOptions.eNone;
	/**
	 * Spinner adapters that the spinnerFor... methods clear and refill; groupOrContactAdapter is
	 * shared and holds either groups or contacts depending on isGroupSelected.
	 */
	ArrayAdapter<String>  EventTypeArrayAdapter = null , currencyArrayAdapter = null , visibilityAdapter = null;
	ArrayAdapter<String>      groupOrContactAdapter = null;
	
	/**
	 * preSelectedCurrencyCountry is the account's country; selectedCurrencyCountry is what the
	 * save sends and falls back to the account country when the payment checkbox is unchecked.
	 */
	public  Country     selectedCurrencyCountry = null , preSelectedCurrencyCountry = null;
	/**
	 * Set to the "-1" prompt entry by spinnerForVisibility during init, so it is non-null whenever
	 * the listeners and the save code read it.
	 */
	OptionType              selectedProfileVisibility = null;

	GroupInfo	selectedGroupInfo    = null;	
	AppContact selectedContact = null;
	xRefTable             xRefTableObject  = null;
	

	
	/**
	 * Order matters: init sets myContext, which initGridView and navigationBarInit pass to their
	 * helpers. The loading dialog opened last is closed by onGetMyData for a new post, by
	 * getEventPostHandler when editing, or by onFail(true).
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so the inflated views
		// use it.
		if(CommonMethods.isBuildBelowLollipop())
        	 setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_event);
		Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");

		// Extras carry the post id and name when editing; a null or empty csEventID is treated
		// below as a new post, and a null or empty name hides the settings section in init.
		Bundle	bundle = getIntent().getExtras();
		csEventID = bundle.getString("csEventID");
		csEventName = bundle.getString("csEventName");
		isFromView = bundle.getBoolean("isFromView" , false );

		init();
		initGridView();
		navigationBarInit();

		// Only a new post asks for the device location; an edited post takes its address and
		// coordinates from the server reply.
		if ( csEventID == null || csEventID.length() <= 0 )
		{
			MyGeoLocation	myLocation = new MyGeoLocation(myContext);
			myLocation.setListener(this);
			myLocation.getGeoLocation();
		}

		// The dialog blocks input until the account data and, when editing, the post have loaded.
		progressDialog=ProgressDialog.show(myContext, "",
				myContext.getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed without further action; other items get the default
		// handling.
		int id = item.getItemId();
		if (id == R.id.action_settings){
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		// When this activity is the only one in its task, back asks for confirmation before
		// finishing instead of closing straight away.
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * Yes finishes the activity, No only closes the dialog; builder errors are caught and printed.
	 */
	public void exitMessage()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							AddEventActivity.this.finish();
							arg0.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.cancel();
						}
					});
			builder.show();

		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

	}
	/**
	 * Looks up the views, attaches listeners, creates the helpers with this activity as their
	 * listener, fills the event type and visibility spinners, and finally calls getMyInfo, whose
	 * callback onGetMyData continues loading.
	 */
	public void init()
	{
		// Must come first: each setOnClickListener and helper constructor below passes myContext.
		myContext = this;

		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_tick = (ImageView) findViewById(R.id.btn_tick);
		img_refresh = (ImageView) findViewById(R.id.img_refresh);
		img_activate = (ImageView) findViewById(R.id.img_activate);
		img_delete = (ImageView) findViewById(R.id.img_delete);

		edit_event_name = (EditText) findViewById(R.id.edit_event_name);
		edit_event_description = (EditText) findViewById(R.id.edit_event_description);
		edit_street_address = (EditText) findViewById(R.id.edit_street_address);
		edit_event_phone = (EditText) findViewById(R.id.edit_event_phone);
		edit_event_email = (EditText) findViewById(R.id.edit_event_email);
		edit_event_website = (EditText) findViewById(R.id.edit_event_website);
		edit_paypal_email = (EditText) findViewById(R.id.edit_paypal_email);

		edit_event_ticket_name = (EditText) findViewById(R.id.edit_event_ticket_name);
		edit_event_ticket_website = (EditText) findViewById(R.id.edit_event_ticket_website);
		edit_event_ticket_price = (EditText) findViewById(R.id.edit_event_ticket_price);
		edit_autocomplete_location = (AutoCompleteTextView) findViewById(R.id.edit_autocomplete_location);

		text_title = (TextView) findViewById(R.id.textTitle);
		text_currency_name = (TextView) findViewById(R.id.text_currency_name);
		text_activate = (TextView) findViewById(R.id.text_activate);
		text_event_type_title = (TextView) findViewById(R.id.text_event_type_title);
		text_start_date = (TextView) findViewById(R.id.text_start_date);
		text_end_date = (TextView) findViewById(R.id.text_end_date);
		text_retry_upload = (TextView) findViewById(R.id.text_retry_upload);
		text_visibility_detail = (TextView) findViewById(R.id.text_visibility_detail);
		
		chk_paypal_account = (CheckBox) findViewById(R.id.chk_paypal_account);

		img_profile = (ImageView) findViewById(R.id.img_profile);

		paypal_layout = (LinearLayout) findViewById(R.id.paypal_layout);
		settings_layout = (LinearLayout) findViewById(R.id.settings_layout);
		currency_selection_layout = (LinearLayout) findViewById(R.id.currency_selection_layout);
		btn_save_event = (LinearLayout) findViewById(R.id.btn_save_event);

		layout_event_type = (LinearLayout) findViewById(R.id.layout_event_type);
		layout_start_date = (LinearLayout) findViewById(R.id.layout_start_date);
		layout_end_date = (LinearLayout) findViewById(R.id.layout_end_date);

		spinner_event_type = (Spinner) findViewById(R.id.spinner_event_type);
		spinner_paypal_currency = (Spinner) findViewById(R.id.spinner_paypal_currency);
		spinner_visibility = (Spinner) findViewById(R.id.spinner_visibility);
		spinner_visibility_group = (Spinner) findViewById(R.id.spinner_visibility_group);

		upload_progress = (ProgressBar) findViewById(R.id.upload_progress);

		upload_progress.setMax(0);
		upload_progress.setProgress(0);

		draggableGridView = (DNDGridView)findViewById(R.id.draggableGridView);

		// Appends a colon to the label text set by the layout.
		text_event_type_title.setText(text_event_type_title.getText().toString() + ":"  );
		
		// The activate, refresh and delete controls in settings_layout apply to an existing post,
		// which the caller signals by passing its name.
		if ( csEventName != null && csEventName.length() > 0  )
		{
			text_title.setText(csEventName);
			settings_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			settings_layout.setVisibility(View.GONE);
		}
		btn_tick.setOnClickListener(myContext);
		btn_back.setOnClickListener(myContext);
		img_refresh.setOnClickListener(myContext);
		img_activate.setOnClickListener(myContext);
		img_delete.setOnClickListener(myContext);
		btn_save_event.setOnClickListener(myContext);
		text_retry_upload.setOnClickListener(myContext);
		
		layout_start_date.setOnClickListener(myContext);
		layout_end_date.setOnClickListener(myContext);
		
		// Checking the payment box enables its email field, reloads and sorts the country list
		// into the currency spinner and, when the account's country is not flagged as supported
		// ("1"), shows the currency chooser and enlarges the layout. Unchecking restores the
		// account's country, disables the email and hides the chooser.
		chk_paypal_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CommonMethods.hideSoftKeyboard(myContext);
				CommonMethods.addActionPerformedEventOnFlurry("ADD_AN_EVENT", "PayPal_Enabled");
				if ( isChecked )
				{
					edit_paypal_email.setEnabled(true);

					// getCountryList with true replaces the shared static list; onGetMyData makes
					// the same call.
					countryArrayList = xRefTable.getCountryList(myContext , true);

					spinnerForCurrencyList();

					// Example: an account country with paypalSupportedInd "0" shows the chooser so
					// another currency can be picked; with "1" the account currency is used as is.
					if ( preSelectedCurrencyCountry != null && !preSelectedCurrencyCountry.paypalSupportedInd.equalsIgnoreCase("1") )
					{
						currency_selection_layout.setVisibility(View.VISIBLE);
						resizePaypalLayout(true);
					}
				}
				else
				{
					// Any country chosen in the currency spinner is dropped in favour of the
					// account's country.
					selectedCurrencyCountry = preSelectedCurrencyCountry;
					if ( selectedCurrencyCountry != null )
						text_currency_name.setText(selectedCurrencyCountry.csCurrencyName);
					// Re-selects the restored country in the spinner, or the prompt when there is
					// none.
					loadCurrency();
					edit_paypal_email.setEnabled(false);
					currency_selection_layout.setVisibility(View.GONE);
					resizePaypalLayout(false);
				}
			}
		});
		
		myGroups = new MyGroups(myContext);
		myGroups.setListener(this);
		
		myContacts = new MyContacts(myContext);
		myContacts.setListener(this);
		
		uploadFile = new UploadFile(myContext);
		uploadFile.setListener(myContext);
		
		dateTimePicker = new DateTimePicker(myContext);
		dateTimePicker.isEventDateTime = true;
		dateTimePicker.setListener(myContext);

		myInfo = new MyInfo(myContext);
		myInfo.setListener(myContext);

		// Records the keyboard's input language whenever the name changes; the value is sent as
		// ProfileLanguage on save. setText on the name field, including when a post is loaded,
		// triggers it too.
		edit_event_name.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				csProfileTitleLocal = CommonMethods
						.getInputLanguage(myContext);
				Log.e(AppConstants.TAG, "csProfile Title Locale =  "
						+ csProfileTitleLocal);

			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				csProfileTitleLocal = CommonMethods
						.getInputLanguage(myContext);
				Log.e(AppConstants.TAG, "csProfile Title Locale =  "
						+ csProfileTitleLocal);

			}

		});
		
		edit_event_description.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Let the description scroll inside the parent scroll view
				if (v.getId() == R.id.edit_event_description) {
					// Holding off the parent's interception while the finger is down lets the
					// multi-line description scroll itself; ACTION_UP hands control back, and
					// returning false still lets the EditText process the touch.
					v.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent()
								.requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});

		// The adapter's filter calls autocomplete() on a worker thread for each change of the
		// typed text and lists the returned place descriptions.
		edit_autocomplete_location.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
        edit_autocomplete_location.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id)
            {

                // Picking a suggestion stores the place id and empties the coordinates;
                // placeDetail fills them in later from its own thread.
                selectedLocationInfo                = (LocationInfo)parent.getItemAtPosition(pos);
                edit_autocomplete_location.setText(selectedLocationInfo.csDescription);
                edit_autocomplete_location.setSelection(edit_autocomplete_location.getText().toString().length());
                // csPlaceID must be assigned after setText: the setText above fires the text
                // watcher, which clears csPlaceID because isAddressUpdated is normally false, so
                // an earlier assignment would be lost.
                csPlaceID = selectedLocationInfo.csPlaceId;

                csLatitude = "";
                csLongitude = "";

                // Until the background lookup finishes, csLatitude and csLongitude stay empty, and
                // a save in that window sends them empty.
                placeDetail(selectedLocationInfo.csPlaceId);
                CommonMethods.hideSoftKeyboard(myContext);
            }
        });

        // Any edit of the location text by the user clears the place id and coordinates. Code that
        // sets the text itself raises isAddressUpdated first; the watcher consumes the flag once
        // and keeps the values. Example: onGetGeoLocation sets the flag and the text, so its
        // coordinates survive; the user's next keystroke clears them.
        edit_autocomplete_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
									  int count) {

                if ( isAddressUpdated )
                    isAddressUpdated = false;
                else
                {
                    csLatitude = "";
                    csPlaceID = "";
                    csLongitude = "";
                }
            }

			public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void afterTextChanged(Editable s) {

            }

        });

        // On losing focus, text without a chosen place is erased, so a typed but unpicked address
        // cannot be saved; addEventPost applies the same rule just before validation.
        edit_autocomplete_location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean b) {
                if ( !b )
                {
                    if ( csPlaceID.length() <= 0 )
                        edit_autocomplete_location.setText("");
                }
            }
        });

		// The listener is empty; the code below uses xRefTable's static lookups for event types,
		// visibility options and countries.
		xRefTableObject = new xRefTable( myContext );
		xRefTableObject.setListener(new xRefTable.xRefTableListener() {
			@Override
			public void onGetXRefData(JSONObject response) {

			}
		});

		// This first prompt is replaced by spinnerForEventType, which clears the adapter and adds
		// its own prompt before the types.
		EventTypeArrayAdapter = new ArrayAdapter<String>(myContext,
				android.R.layout.simple_spinner_dropdown_item);
		EventTypeArrayAdapter.add(getResources().getString(R.string.id_please_select));
		spinner_event_type.setSelection(0);
		eventTypeArrayList = xRefTable.getEventTypeList(myContext);
		spinnerForEventType();
		spinner_event_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View v, int position,
					long id) {

				// Forces the shown selection's text to black.
				TextView text_view = (TextView) spinner_event_type
						.getSelectedView().findViewById(android.R.id.text1);
				text_view.setTextColor(Color.BLACK);

				// Position 0 is the prompt and leaves the code empty, which the save validation
				// rejects; other positions shift by one into eventTypeArrayList.
				if (position == 0){
					csEventTypeCode = "";
				} else {
					csEventTypeCode = eventTypeArrayList
							.get(position - 1).csOptionID;
					CommonMethods.hideSoftKeyboard(myContext);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				CommonMethods.hideSoftKeyboard(myContext);
			}
		});

		// Holds only the prompt until spinnerForCurrencyList fills it when the payment box is
		// checked.
		currencyArrayAdapter = new ArrayAdapter<String>(myContext,
				android.R.layout.simple_spinner_dropdown_item);
		currencyArrayAdapter.add(getResources().getString(
				R.string.id_paypal_payment_currency));
		spinner_paypal_currency.setSelection(0);
		spinner_paypal_currency
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View v,
							int position, long id) {

						TextView text_view = (TextView) spinner_paypal_currency
								.getSelectedView().findViewById(
										android.R.id.text1);
						text_view.setTextColor(Color.BLACK);

						// Choosing the prompt clears the currency, which the save then rejects
						// while the payment box is checked.
						if (position == 0) {
							selectedCurrencyCountry = null;
						} else {
							// The shift by one works because spinnerForCurrencyList sorts this
							// same static list before building the adapter, so adapter position p
							// and list index p - 1 describe the same country.
							selectedCurrencyCountry = countryArrayList
									.get(position - 1);
							CommonMethods.hideSoftKeyboard(myContext);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						CommonMethods.hideSoftKeyboard(myContext);
					}
				});

		visibilityAdapter = new ArrayAdapter<String>(myContext,
				android.R.layout.simple_spinner_dropdown_item);
		visibilityAdapter.add(getResources().getString(
				R.string.id_visible_within_country));
		spinner_visibility.setSelection(0);
		// The list from xRefTable gets the prompt inserted at index 0 by spinnerForVisibility,
		// which also makes that prompt the initial selection.
		profileVisibilityList = xRefTable.getProfileVisibilityList(myContext);
		spinnerForVisibility();
		// Changing the visibility updates the hint text and shows the second spinner for group or
		// contact choices, fetching those lists once when first needed; users without registration
		// keys get the register dialog instead.
		spinner_visibility
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View v,
							int position, long id) {

						TextView text_view = (TextView) spinner_visibility
								.getSelectedView().findViewById(
										android.R.id.text1);
						text_view.setTextColor(Color.BLACK);
						
						// After a post is loaded, the first selection event must keep the group or
						// contact that showVisibilityOption rebuilt from the server; every later
						// event clears them so an old choice is not saved with a new option.
						if ( !isNewlyLoaded ){
							selectedGroupInfo = null;
							selectedContact = null;
						}
							isNewlyLoaded = false;
							
							// No offset here: profileVisibilityList contains the prompt entry
							// itself.
							String csProfileVisibilityType = profileVisibilityList.get( position ).csOptionID ;
							
							// The branches run only when the option really changes, so
							// re-selecting the current option, including the one set by
							// loadVisibilityOption, leaves the group/contact spinner alone.
							if ( !selectedProfileVisibility.csOptionID.equalsIgnoreCase( profileVisibilityList.get( position ).csOptionID)){
								
								selectedProfileVisibility = profileVisibilityList.get( position );
								
								// selectedProfileVisibility is already updated when the register
								// dialog returns early, so the spinner and the field still agree.
								if (AppConstants.appContact.csPublicKey.length() <= 0
										|| AppConstants.appContact.csPrivateKey
												.length() <= 0) {
									CommonMethods.showRegisterDialog(myContext);
									return;
								} else {
									if (csProfileVisibilityType.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) ||
											csProfileVisibilityType.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE))
									{
										selectedGroupInfo = null;
										selectedContact = null;
										text_visibility_detail
												.setText(getResources()
														.getString(
																R.string.id_visible_worldwide_text));
										spinner_visibility_group
												.setVisibility(View.GONE);
									}
									else if (csProfileVisibilityType.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) {
										text_visibility_detail
												.setText(getResources()
														.getString(
																R.string.id_visible_to_group_text));
										// The group list is requested once; onGetMyGroups then
										// builds the spinner. isGroupSelected tells the second
										// spinner's listener to read from groupInfoList.
										if (groupInfoList.size() <= 0) {
											myGroups.getContactGroupList();
										} else {
											spinnerForGroup();
										}
										
										isGroupSelected = true;
										spinner_visibility_group
												.setVisibility(View.VISIBLE);
									}
									else if (csProfileVisibilityType.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID))
									{
										text_visibility_detail
												.setText(getResources()
														.getString(
																R.string.id_visible_to_contact_text));
										// Same lazy fetch for contacts, answered by onGetContacts;
										// isGroupSelected false points the second spinner at
										// contactList.
										if (contactList.size() <= 0) {
											myContacts.getContactsList();
										} else {
											spinnerForContact();
										}
										
										isGroupSelected = false;
										spinner_visibility_group
												.setVisibility(View.VISIBLE);
									}
									else
										spinner_visibility_group
												.setVisibility(View.GONE);
								}
							}
							
						CommonMethods.hideSoftKeyboard(myContext);
					}

					public void onNothingSelected(AdapterView<?> parent) {
						CommonMethods.hideSoftKeyboard(myContext);

					}
				});
		// Requested after the spinners exist because onGetMyData selects the currency and may load
		// the post into them.
		myInfo.getMyInfo();

		groupOrContactAdapter = new ArrayAdapter<String>(myContext,
				android.R.layout.simple_spinner_dropdown_item);
		spinner_visibility_group
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View v,
							int position, long id) {

						TextView text_view = (TextView) spinner_visibility_group
								.getSelectedView().findViewById(
										android.R.id.text1);
						text_view.setTextColor(Color.BLACK);

						// Position 0 is the prompt and keeps any previous selection; other
						// positions shift by one into whichever list isGroupSelected names.
						if (position != 0) {
							
							if (isGroupSelected)
								selectedGroupInfo = groupInfoList.get(position - 1);
							else
								selectedContact = contactList.get(position - 1);
								
							CommonMethods.hideSoftKeyboard(myContext);
						}
					}

					public void onNothingSelected(AdapterView<?> parent) {
						CommonMethods.hideSoftKeyboard(myContext);
					}
				});

	}
	
	/**
	 * Selects the add button in the shared bottom bar and calls setRequiredSave only when a post
	 * name was passed, that is, for an existing post.
	 */
	public void navigationBarInit(){

		navigation = findViewById(R.id.navigation);
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("ADD_AN_EVENT");
		bottomNavigationBar
				.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
		
		if ( csEventName != null && csEventName.length() > 0  )
			bottomNavigationBar.setRequiredSave(true);
	}

	public void onClick(View v) {

		// The keyboard is hidden for every click before the switch.
		CommonMethods.hideSoftKeyboard(myContext);
		switch (v.getId()) {
		// Both the tick icon and the save button go through the same validation and save path.
		case R.id.btn_tick:
		case R.id.btn_save_event:
			addEventPost();
			break;

		case R.id.img_activate:
			if (AppConstants.appContact.csPublicKey.length() <= 0
					|| AppConstants.appContact.csPrivateKey.length() <= 0)
				CommonMethods.showRegisterDialog(myContext);
			else {
				// The status flips before the request so activatePost can send the new value; the
				// handler flips it back when the call fails. Example: ACTIVATE becomes DEACTIVATE;
				// any other value, including expired, becomes ACTIVATE.
				csActivate = (csActivate
						.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE)) ? AppConstants.LISTING_DEACTIVATE
						: AppConstants.LISTING_ACTIVATE;
				if (csActivate
						.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
					CommonMethods.addActionPerformedEventSectionOnFlurry(
							"ADD_AN_EVENT", "JOBS",
							"Deactivated");
				else
					CommonMethods.addActionPerformedEventSectionOnFlurry(
							"ADD_AN_EVENT", "JOBS",
							"Activated");
				// The icon shows the new state at once; activateDeativatePostHandler redraws it
				// with the final result.
				activatePost();
				updateActivateIcon();
			}
			break;

		case R.id.img_refresh:
			if (AppConstants.appContact.csPublicKey.length() <= 0
					|| AppConstants.appContact.csPrivateKey.length() <= 0)
				CommonMethods.showRegisterDialog(myContext);
			else {
				if (!CommonMethods.isNetworkAvailable(myContext)) {
					CommonMethods.showMessageBox("",
							getResources().getString(
									R.string.id_network_error), myContext);
					return;
				}

				// A refresh is sent only once nPostExpires has reached zero or below; otherwise
				// the click does nothing after the network check.
				if (nPostExpires <= 0) {

					CommonMethods.addActionPerformedEventSectionOnFlurry(
							"ADD_AN_EVENT", "JOBS",
							"Refreshed");
					refreshEventPost();
				}
			}
			break;

		case R.id.img_delete:
			if (!CommonMethods.isNetworkAvailable(myContext)) {
				CommonMethods.showMessageBox("", getResources()
						.getString(R.string.id_network_error),
						myContext);
				return;
			}

			// Delete applies only to a saved post and goes through a confirmation dialog first.
			if (csEventID.length() > 0) {
				CommonMethods.addActionPerformedEventSectionOnFlurry(
						"ADD_AN_EVENT", "JOBS",
						"Deleted");
				removeEventPostMessage();
			}
			break;

		case R.id.layout_start_date:
			// The picker opens at the current start time (0 when none is set); its result comes
			// back to onGetDateTimeFromPicker.
			isStartDate = true;
			dateTimePicker.showDateTimePicker( startEventTimeStamp , false  ) ;
			break;

		case R.id.layout_end_date:
			isStartDate = false;
			dateTimePicker.showDateTimePicker( endEventTimeStamp , false  ) ;
			break;

		case R.id.text_retry_upload:
			// Restarts the queue at its current head, the image whose upload failed.
			startUploading( false );
			text_retry_upload.setVisibility(View.GONE);
			break;

		default:
			break;
		}

	}

	/**
	 * The new list replaces the old one; spinnerForGroup re-selects a previously chosen or loaded
	 * group by id.
	 */
	public void onGetMyGroups(ArrayList<GroupInfo> groupList) {

		this.groupInfoList = groupList;
		if (groupInfoList.size() > 0) {
			spinnerForGroup();
		} else {
			Toast.makeText(myContext,
					getResources().getString(R.string.id_no_groups_found),
					Toast.LENGTH_LONG).show();
		} 

	}

	/**
	 * Shows the reason code and message reported by the groups helper.
	 */
	public void onGetMyGroupsFailed(String reasonCode, String message) {
		CommonMethods.showMessageBox(
				"",
				getString(R.string.id_error_code) + " " + reasonCode + "\n"
						+ getResources().getString(R.string.id_error_reason)
						+ " " + message, myContext);
	}

	public void onUpdateMyGroup(boolean status) {

	}

	/**
	 * An empty contact list shows the same "no groups found" text as the group case.
	 */
	public void onGetContacts(ArrayList<AppContact> contactListInfo) {
		
		this.contactList = contactListInfo ;
		if (contactList.size() > 0) {
			spinnerForContact();

		} else {
			Toast.makeText(myContext,
					getResources().getString(R.string.id_no_groups_found),
					Toast.LENGTH_LONG).show();
		} 
	}

	public void onGetContactsFailed(String reasonCode, String message) {
		CommonMethods.showMessageBox("", message, myContext);
		
	}

	public void onUpdateMyContacts(boolean status) {
		
	}

	/**
	 * The reply's city and country form the displayed text, for example "Lyon, France"; the
	 * formatted address is read but replaced. Coordinates come from AppConstants.latitude and
	 * longitude, not from this reply, and isAddressUpdated is raised before setText so the watcher
	 * keeps them. The street field is cleared.
	 */
	public void onGetGeoLocation( JSONObject  responseObject )
    {
        try
        {
            if ( responseObject.has( "location" ) )
            {
                JSONObject jsonObject = responseObject.getJSONObject("location");

                String csCountryName = jsonObject.getString("countryname");
                String csCityName = jsonObject.getString("city");
                String csFormatedAddress = jsonObject.getString("formatted_address");

                csFormatedAddress = csCityName + ", " + csCountryName;

                csLatitude = String.valueOf( AppConstants.latitude);
                csLongitude = String.valueOf( AppConstants.longitude);
                isAddressUpdated = true;
                edit_autocomplete_location.setText(csFormatedAddress);
                edit_street_address.setText("");
            }
            else if ( responseObject.has( "Error" ) )
            {
                // An error reply shows its text; the code is read but not displayed.
                String reasonCode = responseObject.getString( "code" );
                String reason = responseObject.getString( "Error" );
                CommonMethods.showMessageBox( "" , reason , myContext );
            }
        }
        catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

	/**
	 * An empty reason shows no message. The account address is used only when it has a street
	 * part; if onGetMyData has not run yet these fields are empty, and onGetMyData applies the
	 * account address itself while the coordinates are still empty.
	 */
	public void onGetGeoLocationFailed ( String reason){
		
		if ( reason.length() > 0 )
			CommonMethods.showMessageBox( "" , reason , myContext );
		
		if ( csAccStreetAddress.length() > 0 ){
			isAddressUpdated = true;
			csLatitude = csAccLatitude;
			csLongitude = csAccLongitude;
			edit_autocomplete_location.setText(csAccAddress);
			edit_street_address.setText(csAccStreetAddress);
		}
	}

	public void onGetDateTimeFromPicker(long timeStamp , Dialog dialog) {
		dialog.dismiss();
		
		// Keeps end at or after start. Example: start 1000, end 1500; a new start of 2000 moves
		// the end to 2000; then picking end 1800 still stores 2000.
		if (isStartDate){
			
			startEventTimeStamp = timeStamp;
			
			if ( endEventTimeStamp < timeStamp )
				endEventTimeStamp = timeStamp ;
			
			text_start_date.setText( CommonMethods
					.getEventDateTimeInString(timeStamp, false));
			
			text_end_date.setText( CommonMethods
					.getEventDateTimeInString(endEventTimeStamp, false));
		}
		else{
			
			if ( timeStamp < startEventTimeStamp ){
				
				endEventTimeStamp = startEventTimeStamp ;
			}
			else
				endEventTimeStamp = timeStamp;
			
			text_end_date.setText( CommonMethods
					.getEventDateTimeInString(endEventTimeStamp, false));
		}
	}
	
	public void onCancelDateTimePicker() {
		
	}
	
	/**
	 * A true status closes the loading dialog; false leaves it open.
	 */
	public void onFail( boolean status) {
		if (status) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	
	/**
	 * Reads the account's country, phone and address. A missing key stops the remaining reads but
	 * keeps those already done, since the catch only logs. The country then selects the default
	 * currency, and the method either loads the existing post, keeping the loading dialog up, or
	 * closes the dialog and fills contact and address defaults.
	 */
	public void	onGetMyData(JSONObject jsonObject)
    {
        String          csCountryId = "" , csPhoneNo = "";

        try {

            csCountryId = jsonObject.has("CountryId") ? jsonObject
                    .getString("CountryId") : "";
            csPhoneNo = jsonObject
                    .getString("UserPhoneNo");
            csAccStreetAddress = jsonObject
                    .getString("UserStreetAddress");
            csAccAddress = jsonObject.getString("UserAddress");

            csAccLatitude = jsonObject.getString("Userlatitude");
            csAccLongitude = jsonObject
                    .getString("Userlongitude");

            csAccStreetAddress = ( csAccStreetAddress == null ? "" : csAccStreetAddress );

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reloads the shared country list that updateSelectedCountry searches.
        countryArrayList = xRefTable.getCountryList(myContext , true);
        updateSelectedCountry(csCountryId);

        if ( csEventID != null && csEventID.length() > 0  )
        {
            getEventPostData();
        }
        else
        {

            if ( progressDialog != null && progressDialog.isShowing() )
                progressDialog.dismiss();

            edit_event_phone.setText( csPhoneNo );
            edit_event_email.setText(AppConstants.appContact.csUserName);

            // The account address is applied only when the device location has not already set
            // coordinates; the flag keeps these coordinates through the text watcher.
            if ( csLatitude.length() <= 0 ) {
                isAddressUpdated = true;
                csLatitude = csAccLatitude ;
                csLongitude = csAccLongitude;
                edit_autocomplete_location.setText( csAccAddress );
                edit_street_address.setText( csAccStreetAddress );
            }
        }
	}

	/**
	 * Active posts show the deactivate icon and a green refresh icon; deactivated or expired posts
	 * show the activate icon and a grey refresh icon.
	 */
	public void updateActivateIcon ()
	{
		if ( csActivate.equalsIgnoreCase( AppConstants.LISTING_ACTIVATE ))
		{
			img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(
					R.drawable.deactivate_gray, myContext));
			text_activate.setText( getResources().getString( R.string.id_deactivate_post ) );
			img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(
					R.drawable.refresh_green, myContext));
		} else
		{
			img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(
					R.drawable.activate_gray, myContext));

			img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(
					R.drawable.refresh_gray, myContext));

			text_activate.setText( getResources().getString( R.string.id_activate_post ) );
		}
	}
	
	/**
	 * Linear search by id. On a match both the account and selected currency become that country,
	 * the spinner moves to i + 1 past the prompt, and a supported country hides the currency
	 * chooser; no match changes nothing.
	 */
	public void updateSelectedCountry( String csTempCountryID )
	{
		for ( int i = 0 ; i < countryArrayList.size() ; i++ )
		{
			Country objCountry = countryArrayList.get(i);

			if (objCountry.csCountryID.equalsIgnoreCase(csTempCountryID))
			{
				preSelectedCurrencyCountry = objCountry ;
				selectedCurrencyCountry = objCountry ;
				text_currency_name.setText(selectedCurrencyCountry.csCurrencyName) ;
				spinner_paypal_currency.setSelection(i + 1);

				// A supported account country needs no chooser, so the layout is shrunk.
				if ( preSelectedCurrencyCountry != null && preSelectedCurrencyCountry.paypalSupportedInd.equalsIgnoreCase("1") )
				{
					currency_selection_layout.setVisibility(View.GONE);
					resizePaypalLayout(false);
				}

				break;
			}
		}
		
	}
	
	/**
	 * Selects the spinner row of selectedCurrencyCountry by id, at index + 1 for the prompt, or
	 * the prompt itself when none is selected; an id missing from the list leaves the spinner
	 * unchanged.
	 */
	public void loadCurrency()
	{
		
		if ( selectedCurrencyCountry != null )
		{
			for ( int i = 0 ; i < countryArrayList.size() ; i++ )
			{
				Country objCountry = countryArrayList.get(i);

				if (selectedCurrencyCountry.csCountryID.equalsIgnoreCase(objCountry.csCountryID) )
				{
					spinner_paypal_currency.setSelection(i + 1);
					return;
				}
			}
		}
		else
			spinner_paypal_currency.setSelection(0);
	}
	/**
	 * Selects the row for csEventTypeCode taken from the loaded post; index + 1 skips the prompt,
	 * and an unknown code leaves the spinner as it is.
	 */
	public void loadEventType()
	{
		for ( int i = 0 ; i < eventTypeArrayList.size() ; i++ )
		{
			if ( csEventTypeCode.equalsIgnoreCase( eventTypeArrayList.get( i ).csOptionID ) )
			{
				spinner_event_type.setSelection( i + 1 );
				break;
			}
		}
	}

	/**
	 * Rebuilds the selected group or contact from the id and name in the loaded post, so the save
	 * and its visibility check work before the real lists arrive; spinnerForGroup and
	 * spinnerForContact later match these objects by id.
	 */
	public void showVisibilityOption( String csPostVisibilityItemId , String csVisibleToGroupName , String csVisibleToContactName)
	{
		
		if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) ||
				selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)){
			text_visibility_detail.setText(getResources().getString(
					R.string.id_visible_worldwide_text));
		}
		else if ( selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)){
			text_visibility_detail.setText(getResources().getString( R.string.id_visible_to_group_text));
			// Only the group id and name come from the post; loadVisibilityGroup matches on
			// csGroupID.
			selectedGroupInfo = new GroupInfo( csPostVisibilityItemId , csVisibleToGroupName , "" , "" , null, AppConstants.CONTACT_GROUP);
			spinner_visibility_group.setVisibility(View.VISIBLE);
			isGroupSelected = true;
			
			if ( groupInfoList.size() <= 0 )
				myGroups.getContactGroupList();
			else
				spinnerForGroup();
		}
		else if ( selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)){
			text_visibility_detail.setText(getResources().getString( R.string.id_visible_to_contact_text));
			// Of these fields, csUserID is what loadVisibilityContact matches and what the save
			// request sends; the rest get empty or default values.
			ContactInfo contactInfo = new ContactInfo();
			contactInfo.csPhoneNumber = "";
			
			selectedContact = new AppContact();
			selectedContact.csUserID = csPostVisibilityItemId;
			selectedContact.csEJabberedId = null;
			selectedContact.csUserName = csVisibleToContactName;
			selectedContact.csEmail = csVisibleToContactName;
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
			
			if ( contactList.size() <= 0 )
				myContacts.getContactsList();
			else
				spinnerForContact();
		}
		
	}
	
	/**
	 * Sets selectedProfileVisibility before moving the spinner, so the spinner listener sees no
	 * change and keeps the group or contact that showVisibilityOption builds. No offset is needed
	 * because the list holds the prompt itself.
	 */
	public void loadVisibilityOption( String csProfileVisibilityID )
	{
		for ( int i = 0 ; i < profileVisibilityList.size() ; i++ )
		{
			if ( csProfileVisibilityID.equalsIgnoreCase( profileVisibilityList.get( i ).csOptionID ) )
			{
				selectedProfileVisibility = profileVisibilityList.get( i );
				spinner_visibility.setSelection( i );
				break;
			}
		}
	}
	
	/**
	 * Moves the group spinner to the matching group at i + 1 past the prompt; a group id missing
	 * from the list leaves the prompt selected.
	 */
	public void loadVisibilityGroup(){
		
		for( int i = 0 ; i < groupInfoList.size() ; i++ ){
			
			if ( selectedGroupInfo.csGroupID.equalsIgnoreCase( groupInfoList.get( i ).csGroupID ) )
			{
				spinner_visibility_group.setSelection(i + 1 );
				break;
			}
		}
	}
	
	/**
	 * Same as for groups, matching contacts by csUserID.
	 */
	public void loadVisibilityContact(){
		
		for( int i = 0 ; i < contactList.size() ; i++ ){
			
			if ( selectedContact.csUserID.equalsIgnoreCase( contactList.get( i ).csUserID ) )
			{
				spinner_visibility_group.setSelection(i + 1 );
				break;
			}
		}
	}
	
	/**
	 * Rebuilt from scratch with a prompt followed by the type names in list order, which keeps
	 * spinner position p aligned with list index p - 1.
	 */
	public void spinnerForEventType(){

		EventTypeArrayAdapter.clear();
		EventTypeArrayAdapter.add(getResources().getString( R.string.id_please_select_one ) );

		for ( int i = 0 ; i < eventTypeArrayList.size() ; i++ )
		{
			EventTypeArrayAdapter.add( eventTypeArrayList.get(i).csOptionName);
		}
		
		spinner_event_type.setSelection(0) ;
		spinner_event_type.setAdapter(EventTypeArrayAdapter);

	}
	
	/**
	 * Inserts the prompt into profileVisibilityList itself, so each call adds one more "-1" entry
	 * at index 0; that prompt then becomes the current selection.
	 */
	public void spinnerForVisibility(){

		visibilityAdapter.clear();

		// The "-1" id is what the save validation checks to reject a missing visibility choice.
		OptionType selectCategory = new OptionType( "-1" , getResources().getString( R.string.id_select_visibility ) );
		profileVisibilityList.add( 0 , selectCategory );

		for ( int i = 0 ; i < profileVisibilityList.size() ; i++ )
		{
			visibilityAdapter.add( profileVisibilityList.get(i).csOptionName);
		}
		
		selectedProfileVisibility = profileVisibilityList.get( 0 );
		spinner_visibility.setAdapter(visibilityAdapter);

		spinner_visibility.setSelection(0) ;
	}
	
	/**
	 * Rebuilds the shared spinner with groups and re-selects selectedGroupInfo by id when one is
	 * set.
	 */
	public void spinnerForGroup(){

		groupOrContactAdapter.clear();
		
		groupOrContactAdapter.add(getResources().getString( R.string.id_select_group ) );
		for ( int i = 0 ; i < groupInfoList.size() ; i++ )
		{
			groupOrContactAdapter.add(groupInfoList.get(i).csGroupName);
		}
		
		spinner_visibility_group.setAdapter(groupOrContactAdapter);
		spinner_visibility_group.setSelection(0) ;
		
		if ( selectedGroupInfo != null )
			loadVisibilityGroup();
	}
	
	/**
	 * Rebuilds the shared spinner with contacts and re-selects selectedContact by id when one is
	 * set.
	 */
	public void spinnerForContact(){

		groupOrContactAdapter.clear();
		
		groupOrContactAdapter.add(getResources().getString( R.string.id_select_contact ) );
		for ( int i = 0 ; i < contactList.size() ; i++ )
		{
			groupOrContactAdapter.add(contactList.get(i).getContactName());
		}
		
		spinner_visibility_group.setAdapter(groupOrContactAdapter);
		spinner_visibility_group.setSelection(0) ;
		
		if ( selectedContact != null )
			loadVisibilityContact();
	}
	
	/**
	 * Opens the full-screen viewer on the tapped image with the whole slot list; its result
	 * returns under FULLSCREEN_INTENT.
	 */
	public void showFullScreenImage( int nMediaIndex )
	{
		Intent i = new Intent(myContext, FullScreenImage.class);

		i.putExtra("imageIndex", nMediaIndex );
		i.putExtra("mediaInfoList", mediaInfoList);
		i.putExtra("Title",edit_event_name.getText().toString());

		if ( uploadProgressDialog != null && uploadProgressDialog.isShowing() )
		{
			// Progress below the maximum means images are still uploading, so the viewer is told
			// isViewOnly.
			if ( uploadProgressDialog.getProgress() != uploadProgressDialog.getMax() )
				i.putExtra("isViewOnly", true);

			startActivityForResult(i, FULLSCREEN_INTENT);
		}
		else
			startActivityForResult(i, FULLSCREEN_INTENT);
	}
	/**
	 * Item 0 picks from the gallery, item 1 uses the camera; isPhoto records the choice because
	 * the permission callbacks continue the flow later.
	 */
	public void AddImage()
	{
		CharSequence[] items = {getResources().getString( R.string.id_choose_a_photo) ,
				getResources().getString( R.string.id_choose_from_camera)};
		AlertDialog alert = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
				.setItems(items, new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int item) {
						if(item==0)
						{
							isPhoto = false;
							TakeStoragePermission();
						}
						else
						{
							isPhoto = true;
							TakePhotoPermission();
						}
						dialog.dismiss();
					}

				}).setPositiveButton(getResources().getString( android.R.string.cancel ) ,  new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
	
	public void TakePhotoPermission()
	{
		// Camera permission is asked first under request 100; once granted the flow continues with
		// the storage permission.
		if (ContextCompat.checkSelfPermission( myContext , Manifest.permission.CAMERA)  != PackageManager.PERMISSION_GRANTED )
		{
			ActivityCompat.requestPermissions(myContext ,
					new String[]{Manifest.permission.CAMERA},
					100);
		}
		else
			TakeStoragePermission();
	}
	
	public void TakeStoragePermission()
	{
		// Request 200; when already granted the camera or the multi-select gallery opens directly,
		// depending on isPhoto.
		if (ContextCompat.checkSelfPermission( myContext , Manifest.permission.READ_EXTERNAL_STORAGE)  != PackageManager.PERMISSION_GRANTED )
		{
			ActivityCompat.requestPermissions(myContext ,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					200);
		}
		else
		{
			if(isPhoto)
				TakePhoto();
			else
				TakePhotoFromMultiSelectGallery();
		}
	}
	
	/**
	 * Request 100 chains into the storage check when the camera was granted; request 200 continues
	 * to the camera or gallery. A denial shows showPermissionPopup.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
		switch (requestCode) {
			case 100: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					TakeStoragePermission();
				} 
				else {
					showPermissionPopup();
				}
				return;
			}

			case 200: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if(isPhoto) 
						TakePhoto();
					else
						TakePhotoFromMultiSelectGallery();
				} 
				else {
					showPermissionPopup();
				}
			}
		}
	}
	
	/**
	 * Lists only denied permissions for which shouldShowRequestPermissionRationale returns false;
	 * when none qualify no dialog appears. The camera is checked only when the user chose it.
	 */
	public void showPermissionPopup(){
		
		String csPermissionName = "";
		if ( isPhoto ) {
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            {
                if (!ActivityCompat.shouldShowRequestPermissionRationale( this , Manifest.permission.CAMERA))
                    csPermissionName += getResources().getString(R.string.id_camera) + ", ";
            }
        }

		if ( ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if ( !ActivityCompat.shouldShowRequestPermissionRationale( this , Manifest.permission.READ_EXTERNAL_STORAGE))
				csPermissionName += getResources().getString(R.string.id_storage) + ", ";
		}

		if ( csPermissionName.length() > 0 )
		{
			// Removes the trailing ", ": "A, B, " becomes "A, B" before it goes into the message.
			csPermissionName = csPermissionName.substring( 0 , csPermissionName.length() - 2);

			String permissionMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), csPermissionName);

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(permissionMessage);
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
	 * Single-image pick; its result is uploaded directly through uploadImageOrFile rather than
	 * through the queue.
	 */
	public void TakePhotoFromGallery ()
	{
		Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i .setType("image/*");
		startActivityForResult(i, GALLERY_INTENT);
	}
	
	/**
	 * The gallery may return at most as many images as there are slots from the first empty one
	 * on. Example: slots 0 and 1 filled, getEmptyIndex returns 2, so MAX_RANGE is 6 - 2 = 4.
	 */
	public void TakePhotoFromMultiSelectGallery(){

		int nMaxRange = MAX_IMAGES - getEmptyIndex();

		Intent i = new Intent( this , CustomPhotoGalleryActivity.class);
		i.putExtra("MAX_RANGE", nMaxRange);
		startActivityForResult(i, MULTI_SELECT_GALLERY_INTENT);

	}
	
	/**
	 * The path is kept in csTempCameraImagePath because the camera result carries no path; below
	 * Lollipop a file URI is passed, newer versions get a content URI from the FileProvider
	 * authority. Without a file nothing is started.
	 */
	public void TakePhoto()
	{
		try
		{
			File photo = CommonMethods.getPathForCameraImage( this );
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			if(photo!=null){

				csTempCameraImagePath = photo.getAbsolutePath();

				if ( CommonMethods.isBuildBelowLollipop())
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(csTempCameraImagePath)));
				else
				{
					Uri uri = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider",
							photo );
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri );
				}

				startActivityForResult(intent, PHOTO_INTENT);
			}
		}
		catch(Exception e)
		{
			Logger.errorLog( "R.id.rlHomeCamera :"+e.getMessage() );
		}
	}
	
	/**
	 * Dispatches on the request code. Gallery, multi-select, camera and crop results fill the
	 * upload queue or upload directly; the full-screen viewer returns the edited slot list; the
	 * confirmation screen ends this activity.
	 */
	protected void onActivityResult( int requestCode, int resultCode, Intent data)
	{
		Log.e(AppConstants.TAG, "Result Code = " + resultCode);
		Log.e(AppConstants.TAG, "requestCode = "+requestCode);
		if (requestCode == GALLERY_INTENT)
		{
			if (resultCode == RESULT_OK)
			{
				Uri selectedImage = data.getData();
				Bundle extras2 = data.getExtras();
				// Converts the content URI to a file path; when that yields nothing, nothing is
				// uploaded.
				String selectedImagePath= CommonMethods.getRealPathFromURI(selectedImage,myContext);
				
				if ( selectedImagePath != null && selectedImagePath.length() > 0 )
					uploadFile.uploadImageOrFile( new File(selectedImagePath) , AppConstants.EVENT , "image/jpg" , "" , true);
			}
		}
		else if (requestCode == MULTI_SELECT_GALLERY_INTENT )
		{
			if (resultCode == RESULT_OK)
			{
				try
				{
					Bundle b = data.getExtras();
					// The multi-select gallery returns file paths under "selectedImages", each
					// becoming one queued image.
					ArrayList<String> arrImages = b.getStringArrayList("selectedImages");

					// Picking images replaces the queue and starts the upload.
					UploadImageList.clear();

					for ( String csImagePath : arrImages )
					{
						MediaInfo imageInfo = new MediaInfo( csImagePath , "");
						UploadImageList.add( imageInfo );
					}
					startUploading( false );
				}
				catch (Exception e)
				{
					Toast.makeText(myContext, "Error : "+e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if (requestCode == PHOTO_INTENT)
		{
			if (resultCode == RESULT_OK )
			{
				// The camera file is copied into the app cache under the same name and the
				// original deleted, so the upload reads the cache copy.
				File fileToDelete = new File( csTempCameraImagePath);
				String csTempImage = myContext.getCacheDir().getAbsolutePath() + "/" + fileToDelete.getName();
				CommonMethods.copyFile(myContext, csTempCameraImagePath, csTempImage);

				fileToDelete.delete();
				File fImage = new File( csTempImage );
				
				if ( fImage.exists() )
				{
					ArrayList<String> arrImages = new ArrayList<String>();
					arrImages.add(csTempImage);

					UploadImageList.clear();

					for ( String csImagePath : arrImages )
					{
						MediaInfo imageInfo = new MediaInfo( csImagePath , "");
						UploadImageList.add( imageInfo );
					}
					startUploading( false );
				}
			}
		}
		else if (requestCode == FULLSCREEN_INTENT  )
		{
			// The viewer returns the whole list, possibly reordered or shortened, which replaces
			// the grid; this branch runs for any result code. When an image was edited only that
			// image is queued and just its cover is re-uploaded.
			ArrayList<MediaInfo> imageInfoList = (ArrayList<MediaInfo>)data.getSerializableExtra("mediaInfoList");
			updateImageList( imageInfoList );

			boolean isEditPhoto = data.getBooleanExtra("isEdited",false);
			int		nMediaIndex = data.getIntExtra("nMediaIndex", -1 );

			if (isEditPhoto && nMediaIndex >= 0 )
			{
				UploadImageList = new ArrayList<MediaInfo>();
				UploadImageList.add( imageInfoList.get(nMediaIndex) );
				startUploading( true );
			}

		}
		else if ( requestCode == CONFIRM_INTENT )
		{
			// Any return from the confirmation screen finishes this activity with RESULT_OK.
			setResult( RESULT_OK );
			finish();
		}
		else if ( requestCode == CROP_INTENT )
		{
			if ( resultCode == RESULT_OK )
			{
				Bundle bundle = data.getExtras();
				// The crop screen returns the list to upload, which replaces the queue.
				UploadImageList = (ArrayList<MediaInfo>) data.getSerializableExtra( "mediaInfoList");
				startUploading( false );

			}
		}
		
	}
	
	/**
	 * Sends only the head of the queue; onImageUploadDone sends the rest one by one. The dialog's
	 * maximum is the queue size at start and its progress counts finished images. Example: 3
	 * queued gives max 3, and after the first success progress is 3 - 2 = 1.
	 */
	public void startUploading( boolean isCoverOnly )
	{
		if ( UploadImageList != null && UploadImageList.size() > 0 )
		{
			String csImagePath = UploadImageList.get(0).csMediaFull ;
			String csFileName = CommonMethods.getFileNameFromPath(UploadImageList.get(0).csMediaFull );

			File fileCover = null;
			// A cover file is attached only when the item has a cover path.
			if ( UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0 )
				fileCover = new File( UploadImageList.get(0).csImageCover );

			// UploadFile's own dialog is turned off because this activity shows a counting dialog.
			uploadFile.setShowProgressDialog( false );

			if ( isCoverOnly )
				uploadFile.uploadImageCoverOnly( new File( csImagePath ) , csFileName , fileCover , AppConstants.EVENT , "image/jpg", UploadImageList.get(0).nRotateAngle );
			else
				uploadFile.uploadImageOnServer( new File( csImagePath ) , fileCover , AppConstants.EVENT , "image/jpg", UploadImageList.get(0).nRotateAngle );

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
	 * Both buttons upload the same file; OK keeps the typed text in csImageTitle and Cancel clears
	 * it. The title is reset again when the upload finishes or fails.
	 */
	public void openTitleDialog ( final String csImagePath )
	{
		try
		{
			final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			final EditText input = new EditText(this);
			input.setSingleLine( true );

			builder.setView(input);

			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String csTitle = input.getText().toString();

					csImageTitle = csTitle ;
					uploadFile.uploadImageOrFile( new File(csImagePath) , AppConstants.EVENT , "image/jpg"  , "" , true  );
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					dialog.cancel();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					csImageTitle = "" ;
					uploadFile.uploadImageOrFile( new File(csImagePath) , AppConstants.EVENT , "image/jpg"  , "" , true  );
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					dialog.cancel();
				}
			});
			builder.show();

		}
		catch ( Exception e )
		{
			CommonMethods.showMessageBox("" , e.getMessage() , myContext );
		}
	}
	
	/**
	 * Handles one finished upload. With a valid large-image URL it either updates the cover of an
	 * existing image, when the queued path was already a URL, or fills the first empty slot; then
	 * it pops the head, sends the next item and updates the dialog. An invalid URL leaves the
	 * queue and dialog untouched.
	 */
	public void onImageUploadDone ( JSONObject jsonObject )
	{
		try {

			String csLargeImageURL = jsonObject.getString( "largeImageURL" );
			String csMediumImageURL = jsonObject.getString( "mediumImageURL" );
			String csSmallImageURL = jsonObject.getString( "smallImageURL" );
			String csCoverImageURL = jsonObject.getString( "coverImageURL" );

			if ( URLUtil.isValidUrl( csLargeImageURL ) )
			{
				csImageTitle = "" ;
				MediaInfo mediaInfo = new MediaInfo( -1 , csCoverImageURL , csSmallImageURL,
						csMediumImageURL , csLargeImageURL );
				if ( CommonMethods.isValidURL( UploadImageList.get( 0 ).csMediaFull ) )
				{
					csImageTitle = "" ;
					// The image cache entry for the cover URL is reset so the new cover is fetched
					// instead of the cached one.
					CommonMethods.resetPicassoCache( myContext , csCoverImageURL );
					updateImageInfo( csCoverImageURL );
				}
				else
					addImageInfo( mediaInfo );


				if ( UploadImageList != null && UploadImageList.size() > 0 )
				{
					UploadImageList.remove(0);

					if ( UploadImageList.size() > 0 )
					{
						String csImagePath = UploadImageList.get(0).csMediaFull ;
						File fCover = null;

						if ( UploadImageList.get( 0 ).csImageCover != null && UploadImageList.get( 0 ).csImageCover.length() > 0 )
						{
							fCover = new File( UploadImageList.get( 0 ).csImageCover );
						}

						// Items after the first are always uploaded in full, not cover-only.
						uploadFile.uploadImageOnServer( new File( csImagePath ) , fCover , AppConstants.EVENT , "image/jpg" , UploadImageList.get( 0 ).nRotateAngle );
					}


				}

				if ( uploadProgressDialog != null && uploadProgressDialog.isShowing() )
				{
					int AllImages = uploadProgressDialog.getMax();
					int remainImages = UploadImageList.size();

					int nProgress =  AllImages - remainImages;
					uploadProgressDialog.setProgress( nProgress );

					// Closes and drops the dialog once every queued image has been counted.
					if ( uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() == uploadProgressDialog.getMax() )
					{
						uploadProgressDialog.dismiss();
						uploadProgressDialog = null;
					}

				}
			}

		}
		catch (JSONException e) {
			CommonMethods.showMessageBox("", e.getMessage(), myContext);
			csImageTitle = "" ;
		}
	}
	
	public void onFileUploadDone ( JSONObject jsonObject ) { }
	
	public void onFileUploadFailed ( )
	{
			// The queue is kept, so the retry link restarts with the image that failed.
			text_retry_upload.setVisibility(View.VISIBLE);
			uploadProgressDialog.dismiss();
			uploadProgressDialog = null;
			csImageTitle = "" ;
	}
	
	/**
	 * Confirms before deleting; Yes starts the delete request.
	 */
	public void removeEventPostMessage  ()
	{
		try
		{
			String csMessage = String.format(getResources().getString( R.string.id_do_you_want_to_delete_text ) , getResources().getString( R.string.id_event_post ) );
			AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(csMessage);
			builder.setTitle(getResources().getString( R.string.id_do_you_want_to_delete));
			builder.setPositiveButton(getResources().getString( R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							CommonMethods.addActionPerformedEventSectionOnFlurry(
									"DELETE_PROFILE_ALERT",
									"Request",
									"Deleted");
							deleteEventPosData();
							arg0.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString( R.string.id_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							CommonMethods.addActionPerformedEventSectionOnFlurry(
									"DELETE_PROFILE_ALERT",
									"Request",
									"Cancel");

							dialog.cancel();
						}
					});
			builder.show();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows a blocking dialog and runs the delete on a background thread; deleteEventPostHandler
	 * closes the dialog.
	 */
	public void deleteEventPosData()
	{
				progressDialog=ProgressDialog.show(this, "",getResources().getString( R.string.id_deleting), true);
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(false);
				ConnectionThread connectionThread=new ConnectionThread();
				connectionThread.start();
	}
	
	/**
	 * Sends the post id to the delete endpoint and posts the parsed reply as message 1, a non-200
	 * status as -1 and any exception as 0 with a failure text. The other request threads below
	 * follow the same pattern.
	 */
	public class ConnectionThread extends Thread
	{
		public void run()
		{
			HttpAppRequest  httpAppRequest = new HttpAppRequest( myContext );

			try
			{
				JSONObject   param = new JSONObject();
				JSONObject   jsonObjectRoot = new JSONObject();
				JSONObject   jsonObject = new JSONObject();

				jsonObject.put( "EventPost" , csEventID );

				param.put( "data" , jsonObject );
				param.put( "lang" , CommonMethods.getLangCode());

				AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deleteposts" , param.toString() , true );

				if ( appResponse.getStatusCode() == 200 )
				{
					InputStream content = appResponse.getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));

					// The body is read line by line into one string, with a line separator after
					// each line, before parsing as JSON.
					StringBuffer stringBuffer = new StringBuffer("");
					String lineSeparator = System.getProperty("line.separator");

					String line;
					try
					{
						while ((line = buffer.readLine()) != null)
							stringBuffer.append(line + lineSeparator);
					}
					finally
					{
						buffer.close();
					}

					content.close();
					String responseStr = stringBuffer.toString();

					stringBuffer = null;

					jsonObjectRoot = new JSONObject(responseStr);
					Log.e(AppConstants.TAG , responseStr );
					deleteEventPostHandler.obtainMessage(1 , jsonObjectRoot ).sendToTarget();
				}
				else
					deleteEventPostHandler.sendEmptyMessage(-1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				String		csMessage = getResources().getString(R.string.id_network_response_failure);
				deleteEventPostHandler.obtainMessage(0, csMessage).sendToTarget();
			}
		}
	}
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread and may touch
	 * views. The dialog is closed for every message; -1 does nothing more.
	 */
	Handler deleteEventPostHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try
				{
					JSONObject jsonObject = (JSONObject) msg.obj;

					if ( jsonObject.has( "result" ) )
					{
						jsonObject = jsonObject.getJSONObject("result");

						String csStatus = jsonObject.getString("status") ;

						if ( csStatus.equalsIgnoreCase("success") )
						{
							// On success a caller that came from the post view goes to the home
							// screen in a cleared task; otherwise this screen simply finishes.
							if ( isFromView )
							{
								Intent intent = new Intent(myContext, MyHomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
								myContext.startActivity(intent);
							}
							else
								finish();
						}
						else if (  jsonObject.has( "code" ) )
						{
							String reasonCode = jsonObject.getString( "code" );
							String reason = jsonObject.getString( "reason" );
							CommonMethods.showMessageBox("" , reason , myContext );
						}
					}

				}
				catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if ( msg.what == 0 )
			{
				String		csMessage = (String) msg.obj;
				CommonMethods.showMessageBox("" , csMessage , myContext);
			}
		}
	};
	
	public void getEventPostData()
	{
		// Reuses the loading dialog opened in onCreate if it is still showing, so only one dialog
		// appears.
		if ( progressDialog == null || !progressDialog.isShowing() )
		{
			progressDialog=ProgressDialog.show(this, "",getResources().getString(R.string.id_loading), true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		GetEventPostThread ConnectionThread=new GetEventPostThread();
		ConnectionThread.start();
	}

	public class GetEventPostThread extends Thread
	{
		public void run()
		{
			HttpAppRequest  httpAppRequest = new HttpAppRequest( myContext );

			try
			{
				JSONObject   param = new JSONObject();
				JSONObject   jsonObjectRoot = new JSONObject();
				JSONObject   jsonObject = new JSONObject();

				// Sends the post id to the view endpoint.
				jsonObject.put( "id" , csEventID );

				param.put( "data" , jsonObject );
				param.put( "lang", CommonMethods.getLangCode() );

				AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vev" , param.toString() , true );

				if ( appResponse.getStatusCode() == 200 )
				{
					InputStream content = appResponse.getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));

					StringBuffer stringBuffer = new StringBuffer("");
					String lineSeparator = System.getProperty("line.separator");

					String line;
					try
					{
						while ((line = buffer.readLine()) != null)
							stringBuffer.append(line + lineSeparator);
					}
					finally
					{
						buffer.close();
					}

					content.close();
					String responseStr = stringBuffer.toString();

					stringBuffer = null;

					jsonObjectRoot = new JSONObject(responseStr);
					Log.e(AppConstants.TAG , responseStr );
					getEventPostHandler.obtainMessage(1 , jsonObjectRoot ).sendToTarget();
				}
				else
					getEventPostHandler.sendEmptyMessage(-1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				String		csMessage = getResources().getString(R.string.id_network_response_failure);
				getEventPostHandler.obtainMessage(0, csMessage).sendToTarget();
			}
		}
	}
	
	
	/**
	 * Fills the form from the first post in the reply. Order matters: the type and visibility are
	 * selected with the guard flags set, isAddressUpdated is raised before the location text
	 * changes, and showVisibilityOption runs after loadVisibilityOption because it reads
	 * selectedProfileVisibility. Any parse error, including a non-numeric price or date, ends in a
	 * message box with the form partly filled.
	 */
	Handler getEventPostHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try
				{
					JSONObject jsonObject = (JSONObject) msg.obj;

					if ( jsonObject.has( "eventpostdetail" ) )
					{
						JSONArray   jsonArray = jsonObject.getJSONArray( "eventpostdetail" );
						jsonObject = jsonArray.getJSONObject(0);

						String csTitle = jsonObject.getString( "post_title" );
						String csDescription = jsonObject.getString( "post_description" );
						csEventTypeCode = jsonObject.getString( "post_type" );
						String csEventTypeName = jsonObject.getString( "post_type_name" );
						String csStartDate = jsonObject.getString( "event_start_date" );
						String csEndDate = jsonObject.getString( "event_end_date" );
						String csPhone = jsonObject.getString( "post_phone" );
						String csEmail = jsonObject.getString( "post_email" );
						String csWebsite = jsonObject.getString( "post_website" );
						String csAddress = jsonObject.getString( "address" );
						String csStreetAddress = jsonObject.getString( "street_address" );
						csLatitude= jsonObject.getString( "latitude" );
						csLongitude= jsonObject.getString( "longitude" );
						csProfileTitleLocal= jsonObject.getString( "ProfileLanguage" );
						String csTicketName = jsonObject.getString( "event_ticket_available_name" );
						String csTicketWebsite= jsonObject.getString( "event_ticket_website" );
						String csTicketPrice= jsonObject.getString( "price" );
						String csPayPalEnable= jsonObject.getString( "paypalenable" );
						String csPayPal= jsonObject.getString( "paypalemail" );
						String csStatus = jsonObject.getString( "status" );
						String csExpires = jsonObject.getString( "expires" );
						String csPostVisibilityTypeId = jsonObject.getString( "PostVisibilityTypeId" );
						String csPostVisibilityItemId= jsonObject.getString( "PostVisibilityItemId" );
						String csVisibleToGroupName = jsonObject.getString( "visibletogroupname" );
						String csVisibleToContactName = jsonObject.getString( "visibletocontactname" );
						
						loadEventType();
						isNewlyLoaded = true;
						loadVisibilityOption( csPostVisibilityTypeId );
						isAddressUpdated = true;
						
						edit_event_name.setText(csTitle);
						edit_event_description.setText(csDescription);
						edit_event_phone.setText(csPhone);
						edit_event_email.setText(csEmail);
						edit_event_website.setText(csWebsite);
					    edit_street_address.setText(csStreetAddress);
						edit_autocomplete_location.setText(csAddress);
						edit_event_ticket_name.setText(csTicketName);
						edit_event_ticket_website.setText(csTicketWebsite);
						// The price is re-formatted with two decimals, for example "12.5" becomes
						// "12.50".
						edit_event_ticket_price.setText(String.format("%.2f", Double.parseDouble( csTicketPrice ) ));
						edit_paypal_email.setText(csPayPal);

						nPostExpires = Double.parseDouble(csExpires);
						// Dates are seconds and are parsed as int before widening to long.
						startEventTimeStamp = Integer.parseInt( csStartDate );
						text_start_date.setText( CommonMethods
								.getEventDateTimeInString(startEventTimeStamp, false));
						endEventTimeStamp = Integer.parseInt( csEndDate );
						initEndEventTimeStamp = Integer.parseInt( csEndDate );
						text_end_date.setText( CommonMethods
								.getEventDateTimeInString(endEventTimeStamp, false));

						// setChecked fires the checkbox listener only when the state changes, so
						// checking it here reloads the country list and currency spinner as a user
						// tap would.
						if ( csPayPalEnable != null && csPayPalEnable.equalsIgnoreCase( "1") )
						{
							chk_paypal_account.setChecked(true);
							edit_paypal_email.setEnabled(true);
						}
						else
						{
							chk_paypal_account.setChecked(false);
							edit_paypal_email.setEnabled(false);
						}
						
						showVisibilityOption( csPostVisibilityItemId , csVisibleToGroupName , csVisibleToContactName);

						// An unrecognised status leaves csActivate unchanged.
						if ( csStatus.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE) )
							csActivate = AppConstants.LISTING_ACTIVATE ;
						else if ( csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) )
							csActivate = AppConstants.LISTING_DEACTIVATE ;
						else if ( csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE) )
							csActivate = AppConstants.LISTING_EXPIRE ;

						updateActivateIcon();

						jsonArray = jsonObject.getJSONArray( "images" );
						MediaInfo imageInfo = null;

						// At most MAX_IMAGES images are read; each replaces slot i and takes its
						// "order" value, default i + 1, as index, and the list is then sorted
						// before the grid is refreshed. An image without a full URL leaves its
						// slot empty.
						for ( int i = 0 ; i < jsonArray.length() && i < MAX_IMAGES ; i ++ )
						{
							jsonObject = jsonArray.getJSONObject(i);
							String csImageTitle = jsonObject.getString( "title" );
							String csThumbnailImageURL = jsonObject.getString( "image_thumb" );
							String csMediumImageURL  = jsonObject.getString( "image_medium" );
							String csFullImageURL  = jsonObject.getString( "image_full" );
							String csCoverImage  = jsonObject.getString( "coverimage" );

							if ( csFullImageURL != null && csFullImageURL.length() > 0 )
							{
								int nIndexValue = ( jsonObject.has( "order") ?  jsonObject.getInt( "order" ) : i + 1 );

								if ( csImageTitle != null && !csImageTitle.equalsIgnoreCase("null") )
								{
								}

								imageInfo = new MediaInfo( nIndexValue , csCoverImage , csThumbnailImageURL, csMediumImageURL ,  csFullImageURL );
								mediaInfoList.remove(i);
								mediaInfoList.add( i , imageInfo );

							}
						}

						CommonMethods.sortImageInfoList( mediaInfoList );
						imageInfoAdapter.notifyDataSetChanged();
					}
					else if ( jsonObject.has( "result" ) )
					{
						jsonObject = jsonObject.getJSONObject("result");

						String csStatus = jsonObject.getString("status") ;

						// Only a failure carrying a code shows its reason.
						if ( !csStatus.equalsIgnoreCase("success") )
						{
							if (  jsonObject.has( "code" ) )
							{
								String reasonCode = jsonObject.getString( "code" );
								String reason = jsonObject.getString( "reason" );
								CommonMethods.showMessageBox("" , reason , myContext );
							}
						}
					}
				}
				catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				} catch (Exception e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if ( msg.what == 0 )
			{
				String		csMessage = (String) msg.obj;
				CommonMethods.showMessageBox("" , csMessage , myContext);
			}
		}
	};
	
	public void UpdateCurrencyMessage  ()
	{
		try
		{
			String csMessage =  getResources().getString( R.string.id_currency_changed );
			AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(csMessage);
			builder.setPositiveButton(getResources().getString( R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							// Yes clears an address without a chosen place and runs the validation
							// and save; No only closes the dialog.
							if ( csPlaceID.length() <= 0 )
								edit_autocomplete_location.setText("");

							getEventInfoFromUIAndUpload();
							arg0.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString( R.string.id_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							dialog.cancel();
						}
					});
			builder.show();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Blocks saving while images are still uploading and clears an address that was typed but not
	 * picked, so validation rejects it. Example: typing "Main Street" without tapping a suggestion
	 * clears csPlaceID, so the field is emptied and the address message shows.
	 */
	public void addEventPost ()
	{
		if ( !CommonMethods.isNetworkAvailable(myContext)) {
			CommonMethods.showMessageBox("", getResources().getString(
					R.string.id_network_error), myContext);
			return;
		}
		
		if (uploadProgressDialog != null && uploadProgressDialog.isShowing())
		{
			if ( uploadProgressDialog.getProgress() != uploadProgressDialog.getMax() )
			{
				CommonMethods.showMessageBox("",  getResources().getString(R.string.id_image_uploading_in_process), myContext);
				return;
			}
		}
		
		if ( csPlaceID.length() <= 0 )
			edit_autocomplete_location.setText("");

		CommonMethods.addActionPerformedEventOnFlurry( "ADD_AN_EVENT" , "ADD_AN_EVENT" );
		getEventInfoFromUIAndUpload();
	}
	
	
	/**
	 * Requires registration keys, then reads every field and checks them in order, stopping at the
	 * first failure with its message. Valid input becomes an Event; without images the user is
	 * asked whether to save anyway, and an inactive or expired post is offered activation before
	 * addUpdateEventPost sends it.
	 */
	public void getEventInfoFromUIAndUpload()
	{
		if ( !( AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0 ) )
		{
			CommonMethods.showRegisterDialog(myContext);
			return;
		}

		csEventName = edit_event_name.getText().toString().trim();
		String csDescription = edit_event_description.getText().toString().trim();
		String csEventType = csEventTypeCode.trim();

		// Timestamps go to the server as strings of seconds.
		String csStartDate = String.valueOf( startEventTimeStamp ).trim();
		String csEndDate = String.valueOf( endEventTimeStamp ).trim();

		String csPhone = edit_event_phone.getText().toString().trim();
		String csEmail = edit_event_email.getText().toString().trim();
		String csWebsite = edit_event_website.getText().toString().trim();
		String csStreetAddress = edit_street_address.getText().toString().trim();
		
		String csAddress = edit_autocomplete_location.getText().toString().trim();
		String csPayPalEmailAddress = edit_paypal_email.getText().toString().trim();

		String csTicketAvailableName = edit_event_ticket_name.getText().toString().trim();
		String csTicketWebsite = edit_event_ticket_website.getText().toString().trim();
		String csTicketPrice = edit_event_ticket_price.getText().toString().trim();
		
		String csCurrencyCountryId = "";
		// Sets the required or filled style on the required fields before the checks, so the user
		// sees which are missing.
		updateRequiredFiled();

		if (csEventName.length() <= 0
				&& csDescription.length() <= 0)
		{
			CommonMethods.showMessageBox("",getResources().getString(R.string.id_please_enter_name_and_description),myContext);
			return;
		}
		else if ( csEventName.length() <= 0 )
		{
			CommonMethods.showMessageBox("",getResources().getString(R.string.id_community_name_miss), myContext);
			return;
		}
		else if ( csDescription.length() <= 0 )
		{
			CommonMethods.showMessageBox("",getResources().getString(R.string.id_please_enter_description), myContext);
			return;
		}
		else if ( csEventType.length() <= 0 )
		{
			CommonMethods.showMessageBox("",getResources().getString(R.string.id_event_type_missing), myContext);
			return;
		}
		else if ( startEventTimeStamp > endEventTimeStamp )
		{
			// The end must not be before the start.
			CommonMethods.showMessageBox("",getResources().getString(R.string.id_event_end_date_should_be_greater), myContext);
			return;
		}
		else if ( endEventTimeStamp < (System.currentTimeMillis() / 1000 ) )
		{
			// The end is compared in seconds with the current time; for example, now at 5000 s and
			// an end at 4000 s is rejected.
			CommonMethods.showMessageBox("",getResources().getString(R.string.id_event_closing_date_greater_than_current), myContext);
			return;
		}
		else if ( csAddress.length()  <= 0 )
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_valid_address), myContext);
			return;
		} 
		else if ( csEmail.length() > 0 && !CommonMethods.isValidEmail( csEmail ) )
		{
			// The contact email is optional but must be valid when given.
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
			return;
		}
		else if ( chk_paypal_account.isChecked() && csPayPalEmailAddress.length() <= 0 )
		{
			// The payment email and currency are required only while the payment box is checked.
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_paypal_email_missing), myContext);
			return;
		}

		else if ( chk_paypal_account.isChecked() && !CommonMethods.isValidEmail( csPayPalEmailAddress ) )
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_paypal_email_address_not_valid), myContext);
			return;
		}
		else if ( chk_paypal_account.isChecked() && selectedCurrencyCountry == null )
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_invalid_currency), myContext);
			return;
		}
		else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")){
			// "-1" is the prompt entry inserted by spinnerForVisibility.
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
			return;
		}
		else if ( selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID) && selectedGroupInfo == null )
		{
			// Group and contact visibility need a chosen or loaded group or contact.
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_group_missing), myContext);
			return;
		}
		else if ( selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID) && selectedContact == null ) {
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_contact_missing), myContext);
			return;
		}
		
		// The checkbox is sent as "1" or "0"; a selected currency id is sent even when the box is
		// unchecked.
		String csTempPayPalEnabled = (chk_paypal_account.isChecked()) ? "1" : "0";
		csCurrencyCountryId = ( selectedCurrencyCountry != null ) ? selectedCurrencyCountry.csCountryID : "";

		// The Event carries the form values; the request thread also reads coordinates, visibility
		// and images straight from the activity.
		Event eventInfo = new Event( csEventID , csEventName , csDescription , csEventType ,
				csStartDate , csEndDate , csPhone  , csEmail ,
				csWebsite , csStreetAddress , csAddress ,
				csTicketAvailableName , csTicketWebsite , csTicketPrice ,
				csTempPayPalEnabled , csPayPalEmailAddress ,
				csCurrencyCountryId , csActivate , csProfileTitleLocal, csLatitude, csLongitude);


		// Only slot 0 is checked: a first slot with a medium path counts as having images.
		if ( mediaInfoList != null && mediaInfoList.size() > 0 && mediaInfoList.get(0).csMediumPath.length() > 0  )
		{
			
			// Deactivated or expired posts first ask whether to activate.
			if( csActivate.equalsIgnoreCase(  AppConstants.LISTING_DEACTIVATE  ) || csActivate.equalsIgnoreCase(  AppConstants.LISTING_EXPIRE  ) )
				ActiveEventProfileMessage ( eventInfo  );
			else
				addUpdateEventPost( eventInfo );
		}
		else
		{
			NoPhotoAddedMessage( eventInfo );
		}
	}
	
	/**
	 * Save continues with the same activation check as a post with images; Add photo only closes
	 * the dialog so the user can tap an empty slot.
	 */
	public void NoPhotoAddedMessage  ( final Event eventInfo)
	{
		try
		{

			AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_listing_has_no_additional_image));
			builder.setPositiveButton(getResources().getString(R.string.id_save),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							
							if( eventInfo.csStatus.equalsIgnoreCase(  AppConstants.LISTING_DEACTIVATE  ) || eventInfo.csStatus.equalsIgnoreCase(  AppConstants.LISTING_EXPIRE  ) )
								ActiveEventProfileMessage( eventInfo );
							else
								addUpdateEventPost( eventInfo );
							arg0.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.id_add_photo),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

							dialog.cancel();
						}
					});
			builder.show();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	public void ActiveEventProfileMessage  ( final Event eventInfo )
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder( new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_would_you_like_to_activate_listing));
			builder.setPositiveButton(getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							
							// Only the Event's status changes; csActivate itself is not changed
							// here.
							eventInfo.csStatus = AppConstants.LISTING_ACTIVATE ;
							addUpdateEventPost( eventInfo );
							
							arg0.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
							// No saves with the post's current status.
							addUpdateEventPost( eventInfo );

							dialog.cancel();
						}
					});
			builder.show();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Resets the four required fields to the required style, then switches each filled one to the
	 * filled style; the event type counts as filled when a code is selected.
	 */
	public void updateRequiredFiled(){

		CommonMethods.setViewBackground(
				edit_event_name,
				R.drawable.edit_required_box, myContext);
		CommonMethods.setViewBackground(
				edit_event_description,
				R.drawable.edit_required_box, myContext);

		CommonMethods.setViewBackground(
				edit_autocomplete_location,
				R.drawable.edit_required_box, myContext);

		CommonMethods.setViewBackground(
				layout_event_type,
				R.drawable.edit_required_box, myContext);

		if (edit_event_name.getText().toString().trim()
				.length() > 0) {
			CommonMethods.setViewBackground(
					edit_event_name,
					R.drawable.edit_green_box, myContext);
		}

		if (edit_event_description.getText().toString().trim()
				.length() > 0) {
			CommonMethods.setViewBackground(
					edit_event_description,
					R.drawable.edit_green_box, myContext);
		}

		if (edit_autocomplete_location.getText().toString().trim()
				.length() > 0) {
			CommonMethods.setViewBackground(
					edit_autocomplete_location,
					R.drawable.edit_green_box, myContext);

		}

		if (csEventTypeCode.trim().length() > 0) {
			CommonMethods.setViewBackground(
					layout_event_type,
					R.drawable.edit_green_box, myContext);

		}
		

	}
	
	/**
	 * Opens the saving dialog and sends the post on a worker thread; addUpdateHandler closes the
	 * dialog.
	 */
	public void addUpdateEventPost( Event eventInfo )
	{
		progressDialog=ProgressDialog.show(this, "",getResources().getString(R.string.id_save_event), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		AddUpdateEventPostThread ConnectionThread=new AddUpdateEventPostThread( eventInfo );
		ConnectionThread.start();
	}

	/**
	 * Serialises the Event into the add/edit request together with the coordinates, visibility
	 * choice and image slots as they are when the thread runs.
	 */
	public class AddUpdateEventPostThread extends Thread
	{

		Event eventInfo ;

		public AddUpdateEventPostThread( Event eventInfo )
		{
			this.eventInfo = eventInfo ;
		}

		public void run()
		{
			HttpAppRequest  httpAppRequest = new HttpAppRequest( myContext );

			try
			{
				JSONObject   param = new JSONObject();
				JSONObject   jsonObjectRoot = new JSONObject();
				JSONObject   jsonObject = new JSONObject();

				jsonObject.put( "post_event_detail_id" , eventInfo.csId );
				jsonObject.put("post_option", AppConstants.EVENT );
				jsonObject.put("post_title", eventInfo.csName);
				jsonObject.put("post_description", eventInfo.csDescription);
				jsonObject.put("post_type", eventInfo.csEventType );
				jsonObject.put("event_start_date", eventInfo.csStartEventDate);
				jsonObject.put("event_end_date", eventInfo.csEndEventDate);
				jsonObject.put("post_phone", eventInfo.csPhone);
				jsonObject.put("post_email", eventInfo.csEmail);
				jsonObject.put("post_website", eventInfo.csWebsite);
				jsonObject.put("address", eventInfo.csAddress );
				jsonObject.put("street_address", eventInfo.csStreetAddress );
				// Coordinates come from the fields, not from the Event, so a placeDetail result
				// that arrived before this line is included.
				jsonObject.put("latitude", csLatitude);
				jsonObject.put("longitude", csLongitude);
				jsonObject.put("event_ticket_available_name", eventInfo.csTicketName );
				jsonObject.put("event_ticket_website", eventInfo.csTicketWebsite );
				jsonObject.put("price", eventInfo.csTicketPrice);
				jsonObject.put("paypalemail", eventInfo.csPaypalEmail);
				jsonObject.put("paypalenable", eventInfo.csPaypal);
				jsonObject.put("PaypalCurrencyCountryId", eventInfo.csCurrencyCountry );
				jsonObject.put("ProfileLanguage", eventInfo.csProfileLanguage );
				jsonObject.put("status", eventInfo.csStatus );
				jsonObject.put("PostVisibilityTypeId", selectedProfileVisibility.csOptionID );
				
				// Group visibility sends the group id and contact visibility the user id under
				// PostVisibilityItemId; other options send "0" under the key
				// ProfileVisibilityItemId.
				if ( selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID))
                {

                    jsonObject.put("PostVisibilityItemId", selectedGroupInfo.csGroupID );

                }
                else if ( selectedProfileVisibility.csOptionID.equalsIgnoreCase( AppConstants.VISIBILITY_CONTACT_ID ) )
                {
                    jsonObject.put("PostVisibilityItemId", selectedContact.csUserID );
                }
                else
                {
                    jsonObject.put("ProfileVisibilityItemId", "0" );
                }

				param.put("data", jsonObject);
				JSONArray jsonArray = new JSONArray();

				// Only filled slots are sent, each with its slot number as order. Example: images
				// in slots 0 and 2 are sent with order 1 and 3.
				for ( int i = 0 ; i < mediaInfoList.size() ; i++ )
				{
					MediaInfo imageInfo = mediaInfoList.get(i);
					if ( imageInfo.csMediumPath.length() > 0 ) {
						jsonObject = new JSONObject();
						jsonObject.put("url", imageInfo.csMediaFull);
						jsonObject.put("title", imageInfo.csMediaTitle);
						jsonObject.put("type", "image");
						jsonObject.put("order", ( i + 1 ) );
						jsonArray.put(jsonObject);
					}
				}

				if (jsonArray.length() > 0) {
					param.put("images", jsonArray);
				}

				param.put( "lang" , CommonMethods.getLangCode());

				// An existing post id puts the request in edit mode.
				if ( csEventID.length() > 0 )
					param.put("mode", "edit");
				else
					param.put("mode", "add");

				Log.e( AppConstants.TAG ,"Paraam  = " + param.toString() );

				AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/addpost" , param.toString() , true );

				if ( appResponse.getStatusCode() == 200 )
				{
					InputStream content = appResponse.getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));

					StringBuffer stringBuffer = new StringBuffer("");
					String lineSeparator = System.getProperty("line.separator");

					String line;
					try
					{
						while ((line = buffer.readLine()) != null)
							stringBuffer.append(line + lineSeparator);
					}
					finally
					{
						buffer.close();
					}

					content.close();
					String responseStr = stringBuffer.toString();
					Log.e( AppConstants.TAG ,  responseStr );
					stringBuffer = null;

					jsonObjectRoot = new JSONObject(responseStr);

					addUpdateHandler.obtainMessage(1 , jsonObjectRoot ).sendToTarget();
				}
				else
					addUpdateHandler.sendEmptyMessage(-1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				String		csMessage = getResources().getString(R.string.id_network_response_failure);
				addUpdateHandler.obtainMessage(0, csMessage).sendToTarget();
			}
		}
	}

	/**
	 * On success the returned post id is kept, so later activation, refresh or delete act on the
	 * saved post, and the next screen opens. An "Error" key shows its text.
	 */
	Handler addUpdateHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try
				{
					JSONObject jsonRoot = (JSONObject) msg.obj;

					if ( jsonRoot.has("status") )
					{
						String csMessage = jsonRoot.getString("status");

						if ( csMessage.equalsIgnoreCase("success"))
						{
							csEventID = jsonRoot.getString("post_event_detail_id");
							Intent  intent = new Intent(myContext, ConfirmPostActivity.class);
							intent.putExtra("csPostID", csEventID);
							intent.putExtra("csPostName", csEventName);
							intent.putExtra("csPostType", AppConstants.EVENT);
							
							// eBottomBar decides whether the confirmation screen or a bottom-bar
							// screen follows the save.
							if ( eBottomBar == BottomNavigationBar.BottomBarOptions.eNone )
								startActivityForResult(intent, CONFIRM_INTENT);
							else{
								bottomNavigationBar.openViewScreen(eBottomBar);
							}						}
					}
					else if ( jsonRoot.has("Error") )
					{
						String csError = jsonRoot.getString("Error");
						CommonMethods.showMessageBox( "", csError, myContext );

					}

				}
				catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if ( msg.what == 0 )
			{
				String		csMessage = (String) msg.obj;
				CommonMethods.showMessageBox("" , csMessage , myContext);
			}
			else if ( msg.what == 0 )
			{
				String		csMessage = (String) msg.obj;
				CommonMethods.showMessageBox("", csMessage, myContext);
			}
		}
	};
	
	public void refreshEventPost()
	{
		// Shows a blocking dialog; refreshPostHandler closes it.
		progressDialog=ProgressDialog.show(this, "",getResources().getString(R.string.id_refreshing), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		RefreshEventPostThread ConnectionThread=new RefreshEventPostThread();
		ConnectionThread.start();
	}

	public class RefreshEventPostThread extends Thread
	{
		public void run()
		{
			HttpAppRequest  httpAppRequest = new HttpAppRequest( myContext );

			try
			{
				JSONObject   param = new JSONObject();
				JSONObject   jsonObjectRoot = new JSONObject();
				JSONObject   jsonObject = new JSONObject();

				// Sends the post id and type to the refresh endpoint; unlike the other threads, a
				// non-200 status is reported as message 0 with a failure text.
				jsonObject.put("id", csEventID );
				jsonObject.put("type", AppConstants.EVENT );
				param.put("data" , jsonObject );
				param.put("lang" , CommonMethods.getLangCode());

				AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refreshpost" , param.toString() , true );

				if ( appResponse.getStatusCode() == 200 )
				{
					InputStream content = appResponse.getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));

					StringBuffer stringBuffer = new StringBuffer("");
					String lineSeparator = System.getProperty("line.separator");

					String line;
					try
					{
						while ((line = buffer.readLine()) != null)
							stringBuffer.append(line + lineSeparator);
					}
					finally
					{
						buffer.close();
					}

					content.close();
					String responseStr = stringBuffer.toString();

					stringBuffer = null;

					jsonObjectRoot = new JSONObject(responseStr);
					Log.e(AppConstants.TAG , responseStr );
					refreshPostHandler.obtainMessage(1 , jsonObjectRoot ).sendToTarget();
				}
				else
					refreshPostHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				String		csMessage = getResources().getString(R.string.id_network_response_failure);
				refreshPostHandler.obtainMessage(0, csMessage).sendToTarget();
			}
		}
	}

	Handler refreshPostHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Success stores the new expiry, so further refresh taps do nothing until it reaches
			// zero again, and redraws the icons.
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try
				{
					JSONObject jsonObject = (JSONObject) msg.obj;

					if ( jsonObject.has( "result" ) )
					{
						jsonObject = jsonObject.getJSONObject("result");

						String csStatus = jsonObject.getString("status") ;

						if ( csStatus.equalsIgnoreCase("success") )
						{
							String csExpires = jsonObject.getString("expires");
							nPostExpires  = Double.parseDouble(csExpires);
							updateActivateIcon();
						}
						else if (  jsonObject.has( "code" ) )
						{
							String reasonCode = jsonObject.getString( "code" );
							String reason = jsonObject.getString( "reason" );
							CommonMethods.showMessageBox("" , reason , myContext );
						}
					}

				}
				catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if ( msg.what == 0 )
			{
				String		csMessage = (String) msg.obj;
				CommonMethods.showMessageBox("" , csMessage , myContext);
			}
			else if ( msg.what == 0 )
			{
				String		csMessage = (String) msg.obj;
				CommonMethods.showMessageBox("" , csMessage , myContext);
			}
		}
	};
	
	public void activatePost()
	{
		// csActivate already holds the target status, so the dialog text names the action being
		// requested.
		if
		(csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
		progressDialog=ProgressDialog.show(this, "",getResources().getString( R.string.id_deactivating), true);
		else
			progressDialog=ProgressDialog.show(this, "",getResources().getString( R.string.id_activating), true);
		
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		ActivateDeactivatePostThread ucThread=new ActivateDeactivatePostThread();
		ucThread.start();
	}

	/**
	 * Sends the post id, type and new status to the activate endpoint.
	 */
	public class ActivateDeactivatePostThread extends Thread
	{
		public void run()
		{

			HttpAppRequest  httpAppRequest = new HttpAppRequest( myContext );

			try
			{
				JSONObject   param = new JSONObject();
				JSONObject   jsonObjectRoot = new JSONObject();
				JSONObject   jsonObject = new JSONObject();

				jsonObject.put( "id", csEventID);
				jsonObject.put( "type", AppConstants.EVENT );
				jsonObject.put( "status", csActivate);
				param.put("data" , jsonObject );
				param.put("lang" , CommonMethods.getLangCode());

				AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/activate" , param.toString() , true );

				if ( appResponse.getStatusCode() == 200 )
				{
					InputStream content = appResponse.getContent();
					BufferedReader buffer = new BufferedReader(new InputStreamReader(content));

					StringBuffer stringBuffer = new StringBuffer("");
					String lineSeparator = System.getProperty("line.separator");

					String line;
					try
					{
						while ((line = buffer.readLine()) != null)
							stringBuffer.append(line + lineSeparator);
					}
					finally
					{
						buffer.close();
					}

					content.close();
					String responseStr = stringBuffer.toString();
					stringBuffer = null;

					jsonObjectRoot = new JSONObject(responseStr);
					Log.e( AppConstants.TAG ,  responseStr );
					activateDeativatePostHandler.obtainMessage(1 , jsonObjectRoot ).sendToTarget();
				}
				else
					activateDeativatePostHandler.sendEmptyMessage(-1);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				String		csMessage = getResources().getString(R.string.id_network_response_failure);
				activateDeativatePostHandler.obtainMessage(0, csMessage).sendToTarget();
			}
		}
	}

	Handler activateDeativatePostHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A top-level "success" keeps the new status. A reply with "result" instead, a message
			// 0 or a -1 turns csActivate back to its previous value and redraws the icons; text is
			// shown for message 0, for a failed result with a code, and for parse errors.
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try
				{
					JSONObject jsonObject = (JSONObject) msg.obj;
					String csStatus = jsonObject.optString("status");

					if ( csStatus.equalsIgnoreCase("success") )
					{
						updateActivateIcon();
					}
					else if (  jsonObject.has( "result" ) )
					{
						// Revert the toggle since the server rejected it
						csActivate = (csActivate.equalsIgnoreCase( AppConstants.LISTING_DEACTIVATE)) ? AppConstants.LISTING_ACTIVATE : AppConstants.LISTING_DEACTIVATE;
						updateActivateIcon();
						jsonObject = jsonObject.getJSONObject("result");

						csStatus = jsonObject.getString("status") ;

						if ( !csStatus.equalsIgnoreCase("success"))
						{
							if (  jsonObject.has( "code" ) )
							{
								String reasonCode = jsonObject.getString( "code" );
								String reason = jsonObject.getString( "reason" );
								CommonMethods.showMessageBox("" , reason , myContext );
							}
						}
					}

				}
				catch (JSONException e) {
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if ( msg.what == 0 )
			{
				csActivate = (csActivate.equalsIgnoreCase( AppConstants.LISTING_DEACTIVATE)) ? AppConstants.LISTING_ACTIVATE : AppConstants.LISTING_DEACTIVATE;
				updateActivateIcon();
				String		csMessage = (String) msg.obj;
				CommonMethods.showMessageBox("" , csMessage , myContext);
			}
			else if ( msg.what == -1 )
			{
				csActivate = (csActivate.equalsIgnoreCase( AppConstants.LISTING_DEACTIVATE)) ? AppConstants.LISTING_ACTIVATE : AppConstants.LISTING_DEACTIVATE;
				updateActivateIcon();
			}
		}
	};

	/**
	 * Runs on the filter's worker thread and blocks until the Places reply arrives. locationList
	 * is cleared first, so a failed request or unreadable reply leaves it empty and the dropdown
	 * shows nothing.
	 */
	public void autocomplete(String input)
	{
			locationList.clear();
			HttpURLConnection conn = null;
			StringBuilder jsonResults = new StringBuilder();
			try
			{
				String placesURL ="https://maps.googleapis.com/maps/api/place/autocomplete/json?key="+"YOUR_PLACES_API_KEY";
				// The typed text is URL-encoded as UTF-8 before being appended.
				String urlParams = "&input=" + URLEncoder.encode(input,"utf8");
				URL url = new URL(placesURL + urlParams);
				System.out.println("URL: " + urlParams);
				conn = (HttpURLConnection)url.openConnection();
				InputStreamReader in = new InputStreamReader(conn.getInputStream());
				// Load the results into a StringBuilder
				int read;
				char[] buff = new char[1024];
				while ((read = in.read(buff)) != -1)
				{
					jsonResults.append(buff, 0, read);
				}
			}
			catch (MalformedURLException e)
			{
				Log.e(AppConstants.TAG, "Error processing Places API URL", e);
			}
			catch (IOException e)
			{
				Log.e(AppConstants.TAG, "Error connecting to Places API", e);
			}
			finally
			{
				if (conn != null) {
					conn.disconnect();
				}
			}
			try
			{
				// Create a JSON object hierarchy from the results
				Log.e(AppConstants.TAG , "Location JSON Result" + jsonResults.toString()  );

				// An empty body from a failed connection throws here and is only logged.
				JSONObject jsonObj = new JSONObject(jsonResults.toString());
				JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

				// Extract the Place descriptions from the results
				for (int i = 0; i < predsJsonArray.length(); i++)
				{
					// Each prediction yields its display text and place id; the id is later passed
					// to placeDetail.
					String csAddress = predsJsonArray.getJSONObject(i).getString("description");
					String csPlacdID = predsJsonArray.getJSONObject(i).getString( "place_id" );
					LocationInfo locationInfo = new LocationInfo( csAddress , csPlacdID);
					locationList.add(locationInfo);
				}
			}
			catch (JSONException e)
			{
				Log.e(AppConstants.TAG, "Cannot process JSON results", e);
			}

	}

	public void placeDetail ( final String csPlaceID)
	{
		// Runs on its own thread and writes csLatitude and csLongitude from there; a failure is
		// only logged, nothing is shown to the user.
		new Thread()
		{
			public void run()
			{
					HttpURLConnection conn = null;
					StringBuilder jsonResults = new StringBuilder();
					try
					{
						String placesURL ="https://maps.googleapis.com/maps/api/place/details/json?key="+"YOUR_PLACES_API_KEY";
						String urlParams = "&placeid=" + URLEncoder.encode(csPlaceID,"utf8");
						URL url = new URL(placesURL + urlParams);
						System.out.println("URL: " + urlParams);
						conn = (HttpURLConnection)url.openConnection();
						InputStreamReader in = new InputStreamReader(conn.getInputStream());
						// Load the results into a StringBuilder
						int read;
						char[] buff = new char[1024];
						while ((read = in.read(buff)) != -1)
						{
							jsonResults.append(buff, 0, read);
						}
					}
					catch (MalformedURLException e)
					{
						Log.e(AppConstants.TAG, "Error processing Places API URL", e);
					}
					catch (IOException e)
					{
						Log.e(AppConstants.TAG, "Error connecting to Places API", e);
					}
					finally
					{
						if (conn != null) {
							conn.disconnect();
						}
					}
					try
					{
						// Create a JSON object hierarchy from the results
						Log.e(AppConstants.TAG , "Place Detail JSON Result" + jsonResults.toString()  );

						JSONObject jsonObj = new JSONObject(jsonResults.toString());
						// Coordinates are read as strings from result.geometry.location.
						JSONObject location = jsonObj.getJSONObject("result")
								.getJSONObject("geometry").getJSONObject("location");

						// Only apply the coordinates if the selection has not changed meanwhile
						if ( AddEventActivity.this.csPlaceID.equalsIgnoreCase(csPlaceID )  ) {
							csLatitude = location.getString("lat");
							csLongitude = location.getString("lng");
						}
					}
					catch (JSONException e)
					{
						Log.e(AppConstants.TAG, "Cannot process JSON results", e);
					}

			}
		}.start();

		}

	public void spinnerForCurrencyList(){

		// Sorts the shared list first so adapter row p + 1 and list index p name the same country.
		sortCountryList();
		
		currencyArrayAdapter.clear();
		currencyArrayAdapter.add(getResources().getString(
				R.string.id_paypal_payment_currency));
		
		for ( int i = 0 ; i < countryArrayList.size() ; i++ )
		{
			Country objCountry = countryArrayList.get(i);
			// Each row shows "country - currency".
			String csTemp = objCountry.csCountryName + " - " + objCountry.csCurrencyName ;
			currencyArrayAdapter.add(csTemp);
		}
		
		spinner_paypal_currency.setSelection(0) ;
		spinner_paypal_currency.setAdapter(currencyArrayAdapter);

	}
	public void sortCountryList()
	{

		// Orders by country name with String.compareTo, which is case-sensitive; only the sign of
		// that comparison is returned.
		Collections.sort(countryArrayList, new Comparator<Country>() {
			public int compare(Country c1, Country c2) {
				if (c1.csCountryName.compareTo(c2.csCountryName) < 0)
					return -1;
				else if (c1.csCountryName.compareTo(c2.csCountryName) > 0)
					return 1;
				return 0;
			}
		});

	}
	/**
	 * Sets the payment layout height in dp: 240 with the currency chooser and 150 without on
	 * tablets, 170 and 110 on phones.
	 */
	public void resizePaypalLayout ( boolean isAdd )
	{
		Resources resources = getResources();
		boolean isTablet = resources.getBoolean(R.bool.isTablet);

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) paypal_layout
				.getLayoutParams();

		if ( isTablet )
		{
			if ( isAdd )
				layoutParams.height = CommonMethods.dpToPx(240, myContext);
			else
				layoutParams.height = CommonMethods.dpToPx(150, myContext);
		}
		else
		{
			if ( isAdd )
				layoutParams.height = CommonMethods.dpToPx(170, myContext);
			else
				layoutParams.height = CommonMethods.dpToPx(110, myContext);
		}


		paypal_layout.setLayoutParams(layoutParams);
	}
	/**
	 * Six columns on tablets and three on phones; the slot list is reset to MAX_IMAGES empty
	 * entries before the adapter is attached.
	 */
	private void initGridView()
	{
		Resources resources = getResources();
		boolean isTablet = resources.getBoolean(R.bool.isTablet);

		if ( isTablet )
		{
			draggableGridView.setNumColumns(6);
		}
		else
		{
			draggableGridView.setNumColumns(3);
		}


		mediaInfoList.clear();

		for ( int i = 0 ; i < MAX_IMAGES ; i++ )
		{
			MediaInfo imageInfo = new MediaInfo();
			mediaInfoList.add( imageInfo );
		}

		imageInfoAdapter = new GridImageAdapter(myContext);
		imageInfoAdapter.setCustomArray( mediaInfoList );
		draggableGridView.setAdapter(imageInfoAdapter);
	}


	/**
	 * Holds one cell's views; the position goes to DNDViewHolder for drag and drop.
	 */
	class ViewHolder extends DNDViewHolder
	{
		ImageView image;
		RelativeLayout layout_image;
		Object data;

		public ViewHolder(int position)
		{
			super(position);

		}
	}

	/**
	 * Draws one cell per slot of mediaInfoList. Each getView call inflates a new cell; filled
	 * slots get drag and drop and show their image, empty ones show the add placeholder.
	 */
	private class GridImageAdapter extends DNDAdapter
	{

		public GridImageAdapter(Context context)
		{
			super(context, R.layout.image_cell);
		}

		public int getCount() {
			return mediaInfoList.size();
		}

		/**
		 * Cells read mediaInfoList directly, so no item object is returned.
		 */
		public Object getItem(int position) {
			return null;
		}

		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View cell = View.inflate(getContext(), R.layout.image_cell, null);
			ViewHolder viewHolder = new ViewHolder(position);

			viewHolder.image = (ImageView)cell.findViewById(R.id.image);
			viewHolder.layout_image = (RelativeLayout) cell.findViewById(R.id.layout_image);
			cell.setTag(viewHolder);

			if ( mediaInfoList.get( position ).csMediumPath.length() > 0  )
			{
				// Only filled slots can be dragged.
				setUpDragNDrop(position,cell);
				viewHolder.layout_image.setVisibility(View.GONE);
				viewHolder.image.setVisibility(View.VISIBLE);

				// Renumbers the slot from its grid position, so the index follows the order the
				// grid shows.
				mediaInfoList.get( position ).nMediaIndex = position + 1;
				Logger.errorLog( "Position = " + position );
				Logger.errorLog( "Image URL = " +  mediaInfoList.get(position).csMediumPath );

				CommonMethods.ShowImage( myContext , viewHolder.image , mediaInfoList.get( position ).csMediumPath);

			}
			else
			{
				viewHolder.layout_image.setVisibility(View.VISIBLE);
				viewHolder.image.setVisibility(View.GONE);
			}

			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// A filled slot opens the viewer; an empty one starts adding images unless an
					// upload is still running.
					if ( mediaInfoList.get( position ).csMediumPath.length() > 0 )
						showFullScreenImage( position );
					else
					{

						if (uploadProgressDialog != null && uploadProgressDialog.isShowing())
						{
							if ( uploadProgressDialog.getProgress() != uploadProgressDialog.getMax() )
							{
								CommonMethods.showMessageBox("",  getResources().getString(R.string.id_image_uploading_in_process), myContext);
								return;
							}

						}

						AddImage();
					}
				}
			});

			return cell;
		}
	}

	/**
	 * Puts the uploaded image into the first empty slot and numbers it index + 1.
	 */
	public void addImageInfo ( MediaInfo imageInfo )
	{
		int nSelectedIndex = getEmptyIndex();
		imageInfo.nMediaIndex = nSelectedIndex + 1 ;

		mediaInfoList.remove( nSelectedIndex );
		mediaInfoList.add( nSelectedIndex , imageInfo );

		imageInfoAdapter.notifyDataSetChanged();

	}

	/**
	 * Finds the slot whose full image has the same file name as the new cover, as returned by
	 * getFileNameFromPath, stores the cover URL there and clears its local path; only the first
	 * match changes.
	 */
	public void updateImageInfo ( String csImageCover )
	{
		for ( int i = 0 ; i < mediaInfoList.size() ; i++ )
		{
			String csImage = CommonMethods.getFileNameFromPath( mediaInfoList.get( i).csMediaFull );
			String csTempImage = CommonMethods.getFileNameFromPath( csImageCover );

			if ( csImage.equalsIgnoreCase( csTempImage ) )
			{
				mediaInfoList.get( i).csImageCover = csImageCover ;
				mediaInfoList.get(i).csImageLocalPath = "";
				break;
			}
		}
	}

	/**
	 * Returns the index of the first slot with an empty thumbnail, or the list size when every
	 * slot is filled. Example: thumbnails "a", "b", "" give 2.
	 */
	public int getEmptyIndex ()
	{
		int nSelectedIndex = 0;
		for ( nSelectedIndex = 0 ; nSelectedIndex < mediaInfoList.size() ; nSelectedIndex++ )
		{
			if ( mediaInfoList.get( nSelectedIndex ).csMediaThumb.length() <= 0 )
				break;
		}

		return nSelectedIndex;
	}

	/**
	 * Copies up to MAX_IMAGES entries and pads the rest with empty slots. Example: 4 returned
	 * images give 4 filled and 2 empty slots.
	 */
	public void updateImageList( ArrayList<MediaInfo> tempMediaInfoList )
	{
		mediaInfoList.clear();

		for ( int i = 0 ; i < MAX_IMAGES ; i++ )
		{
			if ( i < tempMediaInfoList.size() )
				mediaInfoList.add( tempMediaInfoList.get( i ) );
			else
			{
				MediaInfo imageInfo = new MediaInfo();
				mediaInfoList.add( imageInfo );
			}
		}

		imageInfoAdapter.notifyDataSetChanged();

	}

	/**
	 * Feeds the location autocomplete; its Filter fetches suggestions on a worker thread and
	 * publishResults swaps resultList on the UI thread, which getCount, getItem and getView read.
	 */
	class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable
	{
		private ArrayList<LocationInfo> resultList;

		public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId)
		{
			super(context, textViewResourceId);
		}

		public int getCount()
		{
			return resultList.size();
		}

		/**
		 * An index past the end yields null instead of throwing.
		 */
		public LocationInfo getItem(int index)
		{
			return (index < resultList.size() ? resultList.get(index) : null);
		}

		/**
		 * Inflates a new row for each call and shows the place description.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);

			TextView address   = (TextView) row.findViewById(R.id.location_description);

			LocationInfo LocationInfo = null;

			if ( resultList.size() > position )
				LocationInfo =  resultList.get(position);

			if (LocationInfo != null) {

				String csAddress = LocationInfo.csDescription;

				address.setText(csAddress);
			}

			return row;
		}

		public Filter getFilter()
		{
			Filter filter = new Filter()
			{
				// Runs on the filter's worker thread; a null constraint returns empty results
				// without a request.
				protected FilterResults performFiltering(CharSequence constraint)
				{
					FilterResults filterResults = new FilterResults();
					if (constraint != null)
					{
						// Retrieve the autocomplete results.
						autocomplete(constraint.toString());
						// A copy is handed over, so the list the adapter reads is only replaced
						// on the UI thread.
						ArrayList<LocationInfo> tempList = new ArrayList<LocationInfo>(locationList);

						// Assign the data to the FilterResults
						filterResults.values = tempList;
						filterResults.count = tempList.size();
					}
					return filterResults;
				}

				// Runs on the UI thread; results with items redraw the list, and an empty result
				// invalidates it so the dropdown closes.
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
					if (results != null && results.values != null)
						resultList = (ArrayList<LocationInfo>) results.values;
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


	
}
