/*
 * Lets the user create a new community profile or edit an existing one, with name, description,
 * type, contact details, location, visibility and up to six photos, and save, refresh, activate,
 * deactivate or delete it on the server. Loading is a chain: onCreate shows a progress dialog,
 * populateCommunityTypeList fills the type spinner, populateProfileVisibilityList fills the
 * visibility spinner and asks MyInfo for the account data, and onGetMyData then either fetches the
 * stored profile or fills defaults for a new one. Server calls run on worker threads and post
 * their JSON to Handlers, which update the form on the main thread and share the single
 * progressDialog field. Photos sit in a fixed six-slot mediaInfoList shown by a drag-and-drop grid
 * and are uploaded one at a time from the UploadImageList queue. The location text, csPlaceID and
 * the csLatitude/csLongitude pair are kept consistent by a text watcher, the Places lookups and
 * the isAddressUpdated flag.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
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
import com.ixsavel.utils.MyContacts.MyContactsListener;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyGeoLocation.MyGeoLocationListener;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.MyGroups.MyGroupsListener;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.MyInfo.MyInfoListener;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.utils.UploadFile.UploadFileListener;
import com.ixsavel.workapp.BottomNavigationBar.BottomBarOptions;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.listing.community.Community;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.xRefData.xRefTable;
import com.ixsavel.xRefData.xRefTable.xRefTableListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the listener for the group, contact, upload, geolocation and
 * account-info helpers it creates in init, so their results arrive through the override methods
 * further down.
 */
public class AddCommunityProfileActivity extends Activity implements OnClickListener, UploadFileListener, MyGeoLocationListener, MyGroupsListener, MyContactsListener, MyInfoListener
{

	ImageView		btn_back, btn_tick, img_refresh, img_activate, img_delete;
	View navigation;
	EditText		edit_community_name, edit_community_description, edit_street_address, edit_community_phone, edit_community_email, edit_community_website;
	AutoCompleteTextView	edit_autocomplete_location;
	TextView		text_title, text_activate, text_individual, text_organization, text_visibility_detail, text_retry_upload;
	LinearLayout	settings_layout, btn_save_profile;
	LinearLayout	layout_individual, layout_organization, layout_community_type;
	Spinner			spinner_community_type, spinner_visibility, spinner_visibility_group;
	ProgressDialog	progressDialog;
	MyContacts		myContacts;
	MyInfo			myInfo;
	MyGroups		myGroups;
	UploadFile		uploadFile;

	DNDGridView		draggableGridView;
	GridImageAdapter		imageInfoAdapter;
	/**
	 * Holds exactly MAX_IMAGES slots once initGridView has run, each unused slot being a MediaInfo
	 * built with no arguments. The grid and the save code treat a slot as filled when its
	 * csMediumPath is non-empty, while getEmptyIndex looks at csMediaThumb. Slot order is the
	 * photo order sent to the server.
	 */
	ArrayList<MediaInfo>	mediaInfoList		= new ArrayList<MediaInfo>();

	/**
	 * Community types without the spinner's placeholder, so spinner position p corresponds to
	 * index p - 1 here; for example position 3 reads element 2.
	 */
	ArrayList<OptionType>	communityTypeArrayList = new ArrayList<OptionType>();
	
	/**
	 * Set to this at the start of init; the helpers, dialogs and adapters below take it as their
	 * Context, so init must run before the other setup methods.
	 */
	AddCommunityProfileActivity myContext;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; the
	 * permission requests use their own codes, 100 and 200.
	 */
	int				PHOTO_INTENT		= 1;
	int				GALLERY_INTENT		= 2;
	int				MULTI_SELECT_GALLERY_INTENT = 3;
	int				FULLSCREEN_INTENT	= 4;
	int				CONFIRM_INTENT		= 5;
	int				CROP_INTENT			= 6;

	/**
	 * Number of photo slots; it also caps the images read from a loaded profile and sets the range
	 * given to the multi-select picker.
	 */
	int				MAX_IMAGES			= 6;

	/**
	 * Taken from the launching intent; after a successful delete it decides between opening the
	 * home screen and just finishing.
	 */
	boolean			isFromView			= false;
	/**
	 * One-shot flag: code that sets the location text itself raises it first, so the next
	 * onTextChanged keeps csPlaceID and the coordinates and only lowers the flag again.
	 */
	boolean			isAddressUpdated    = false;

	/**
	 * csCommunityTypeID of "0" means no type chosen; the type spinner's placeholder sets it and
	 * saving rejects it.
	 */
	String			csImageFilePath		= "", csImageTitle = "", csCommunityName, csCommunityID, csCommunityTypeID = "0";
	/**
	 * Listing status sent with saves and activation requests, compared with AppConstants
	 * LISTING_ACTIVATE, LISTING_DEACTIVATE and LISTING_EXPIRE.
	 */
	String			csActivate			= "0";
	/**
	 * csPlaceID starts as "0" rather than empty so the location field's focus-loss check, which
	 * clears the text when the id is empty, leaves a prefilled address alone until the user types.
	 */
	String			csPlaceID			= "0", csLatitude = "", csLongitude = "",csProfileTitleLocal="";
	/**
	 * Address and coordinates of the account, filled by onGetMyData and used as the fallback
	 * location for a new profile.
	 */
	String			csAccLatitude		= "", csAccLongitude= "",csAccStreetAddress= "", csAccAddress = "";
	/**
	 * Path given to the camera app as its output file; onActivityResult reads the captured photo
	 * from here.
	 */
	String			csTempCameraImagePath = "";
	ArrayAdapter<String>	communityTypeAdapter = null, visibilityAdapter = null, groupOrContactAdapter = null;
	ArrayList<GroupInfo>	groupInfoList				= new ArrayList<GroupInfo>();
	ArrayList<LocationInfo>	locationList			= new ArrayList<LocationInfo>();
	ArrayList<AppContact>	contactList				= new ArrayList<AppContact>();
	/**
	 * After spinnerForVisibility this list itself starts with a placeholder whose id is "-1", so
	 * spinner positions equal list indices here, unlike the community type list.
	 */
	ArrayList<OptionType>   profileVisibilityList	= new ArrayList<OptionType>();
	/**
	 * Upload queue whose head is the item being uploaded; the head is removed only when its upload
	 * succeeds, which lets the retry link resend it after a failure.
	 */
	ArrayList<MediaInfo> UploadImageList					= new ArrayList<MediaInfo>();

	GroupInfo				selectedGroupInfo	= null;
	AppContact				selectedContact		= null;
	LocationInfo			selectedLocationInfo	= null;
	OptionType				selectedProfileVisibility	= null;
	ProgressDialog			uploadProgressDialog = null;

	/**
	 * Expiry value from the server; the refresh button sends nothing unless it is zero or less.
	 */
	double					nProfileExpires		= 0;

	boolean					isPhoto             = false;
	/**
	 * Raised just before a loaded profile selects its visibility option, so the resulting spinner
	 * callback keeps the group or contact rebuilt from the server data instead of clearing it.
	 */
	boolean					isNewlyLoaded		= false;
	boolean					isIndividual		= true;
	/**
	 * Tells the shared second spinner which list its positions index: groupInfoList when true,
	 * contactList when false.
	 */
	boolean					isGroupSelected		= false;

	BottomNavigationBar bottomNavigationBar = null;
	/**
	 * While this is eNone a successful save opens the confirmation screen; any other value makes
	 * the bottom bar open its screen instead.
	 */
	BottomBarOptions eBottomBar = BottomBarOptions.eNone;
	xRefTable				xRefTableObject		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate and setContentView so the inflated layout is
		// styled with it.
		if (CommonMethods.isBuildBelowLollipop())
		{
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_community_profile);
		Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
		// The launching intent is expected to carry extras; an empty or missing csCommunityID
		// means a new profile is being created.
		Bundle bundle = getIntent().getExtras();
		csCommunityID = bundle.getString("csCommunityID");
		csCommunityName = bundle.getString("csCommunityName");
		isFromView = bundle.getBoolean("isFromView", false);
		// init comes first because it assigns myContext and finds the views that initGridView and
		// navigationBarInit use.
		init();
		initGridView();
		navigationBarInit();
		// Only a new profile asks for the current location; an existing one gets its address from
		// the server instead.
		if (csCommunityID == null || csCommunityID.length() <= 0)
		{			
			MyGeoLocation myGeoLocation = new MyGeoLocation(myContext);
			myGeoLocation.setListener(this);
			myGeoLocation.getGeoLocation();
		}		
		// This dialog stays up through the loading chain started below and is dismissed in
		// onGetMyData for a new profile, by getCommunityProfileHandler once a stored profile
		// arrives, or in onFail.
		progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// Starts the chain type list, visibility list, then account info; each step runs only when
		// xRefTable reports its cached list as updated.
		populateCommunityTypeList();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == R.id.action_settings)
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// When this screen is the only one in its task, Back asks for confirmation instead of
		// closing at once.
		if (myContext.isTaskRoot())
		{
			//this is root activity hence exit message box....
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		}
		else super.onBackPressed();
	}

	public void exitMessage()
	{
		try
		{
			Builder alertDialog = new Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alertDialog.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			alertDialog.setTitle(getResources().getString(R.string.id_confirm_exit));

			alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Yes finishes the activity; No only closes the dialog.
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
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void init()
	{
		// Must come first: the listeners, helpers and adapters created below all take myContext.
		myContext = this;
		
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_tick = (ImageView) findViewById(R.id.btn_tick);
		img_refresh = (ImageView) findViewById(R.id.img_refresh);
		img_activate = (ImageView) findViewById(R.id.img_activate);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		
		edit_community_name = (EditText) findViewById(R.id.edit_community_name);
		edit_community_description = (EditText) findViewById(R.id.edit_community_description);
		edit_street_address = (EditText) findViewById(R.id.edit_street_address);		
		edit_community_phone = (EditText) findViewById(R.id.edit_community_phone);
		edit_community_email = (EditText) findViewById(R.id.edit_community_email);
		edit_community_website = (EditText) findViewById(R.id.edit_community_website);
		edit_autocomplete_location = (AutoCompleteTextView) findViewById(R.id.edit_autocomplete_location);
		
		text_title = (TextView) findViewById(R.id.textTitle);
		text_activate = (TextView) findViewById(R.id.text_activate);
		text_individual = (TextView) findViewById(R.id.text_individual);
		text_organization = (TextView) findViewById(R.id.text_organization);
		text_visibility_detail = (TextView) findViewById(R.id.text_visibility_detail);
		text_retry_upload = (TextView) findViewById(R.id.text_retry_upload);		
		
		settings_layout = (LinearLayout) findViewById(R.id.settings_layout);		
		btn_save_profile = (LinearLayout) findViewById(R.id.btn_save_profile);
		layout_individual = (LinearLayout) findViewById(R.id.layout_individual);
		layout_organization = (LinearLayout) findViewById(R.id.layout_organization);
		layout_community_type = (LinearLayout) findViewById(R.id.layout_community_type);
		spinner_community_type = (Spinner) findViewById(R.id.spinner_community_type);
		spinner_visibility = (Spinner) findViewById(R.id.spinner_visibility);
		spinner_visibility_group = (Spinner) findViewById(R.id.spinner_visibility_group);

		draggableGridView = (DNDGridView) findViewById(R.id.draggableGridView);

	
		// With a name passed in, the screen is in edit mode: the title shows the name and the
		// settings row with refresh, activate and delete is visible. A new profile hides that row
		// and prefills the name with the user's first and last name.
		if (csCommunityName != null && csCommunityName.length() > 0)
		{
			text_title.setText(csCommunityName);
			settings_layout.setVisibility(View.VISIBLE);
		}
		else
		{
			edit_community_name.setText(AppConstants.appContact.csFirstName + " " + AppConstants.appContact.csLastName);
			settings_layout.setVisibility(View.GONE);
		}
	
		
		btn_back.setOnClickListener(myContext);
		btn_tick.setOnClickListener(myContext);
		img_refresh.setOnClickListener(myContext);
		img_activate.setOnClickListener(myContext);
		img_delete.setOnClickListener(myContext);
		
		btn_save_profile.setOnClickListener(myContext);
		text_retry_upload.setOnClickListener(myContext);
		layout_individual.setOnClickListener(myContext);
		layout_organization.setOnClickListener(myContext);
		// Lets the multi-line description scroll inside its scrolling parent: the parent is told
		// not to intercept touches while the finger is down and is released on ACTION_UP.
		// Returning false keeps the EditText's own touch handling.
		edit_community_description.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				if ( view.getId() ==R.id.edit_community_description )
				{
					view.getParent().requestDisallowInterceptTouchEvent(true);
					if( (motionEvent.getAction() & MotionEvent.ACTION_MASK ) == MotionEvent.ACTION_UP )
					{
						view.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				return false;
			}
		});
		edit_autocomplete_location.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));
		// Choosing a suggestion stores its place id and clears the coordinates until placeDetail
		// fetches them. Order matters here: setText fires the text watcher, which empties
		// csPlaceID, so csPlaceID is assigned only after setText; in the other order the chosen
		// place would be lost.
		edit_autocomplete_location.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{				
				selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(position);
				edit_autocomplete_location.setText(selectedLocationInfo.csDescription);
				edit_autocomplete_location.setSelection(edit_autocomplete_location.getText().toString().length());
				
				csPlaceID = selectedLocationInfo.csPlaceId;
				csLatitude = "";
				csLongitude = "";
				placeDetail(selectedLocationInfo.csPlaceId);
			}
		});
		
		edit_autocomplete_location.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Programmatic updates raise isAddressUpdated and keep their data; any other edit
				// clears the place id and coordinates so coordinates of an earlier place are not
				// saved with new text.
				if(isAddressUpdated)
				{
					isAddressUpdated = false;
					return;
				}
				csLatitude = "";				
				csPlaceID="";
				csLongitude="";				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});
		edit_autocomplete_location.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View view, boolean hasFocus)
			{
				// Leaving the field with text that was not picked from the suggestions, seen as an
				// empty csPlaceID, clears it, so only chosen or prefilled places remain.
				if ( hasFocus == false )
				{
					if( csPlaceID.length() <=0 )edit_autocomplete_location.setText("");
				}
			}
		});
		myGroups = new MyGroups(myContext);
		myGroups.setListener(this);

		myContacts = new MyContacts(myContext);
		myContacts.setListener(this);

		uploadFile = new UploadFile(myContext);
		uploadFile.setListener(myContext);
		
		myInfo = new MyInfo(myContext);
		myInfo.setListener(myContext);

		// Each edit of the name records the current keyboard input language, which is sent as
		// ProfileLanguage when saving.
		edit_community_name.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
				Log.e(AppConstants.TAG,"csProfile Title Locale =  "+csProfileTitleLocal);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			@Override
			public void afterTextChanged(Editable s)
			{
				csProfileTitleLocal = CommonMethods.getInputLanguage(myContext);
				Log.e(AppConstants.TAG,"csProfile Title Locale =  "+csProfileTitleLocal);
			}
		});
		// Created with an empty listener; the lists this screen needs are read through xRefTable's
		// static methods in populateCommunityTypeList and populateProfileVisibilityList.
		xRefTableObject = new xRefTable(myContext);
		xRefTableObject.setListener(new xRefTableListener()
		{			
			@Override
			public void onGetXRefData(JSONObject jsonObject)
			{				
				
			}
		});
		
		// Position 0 holds the "please select" placeholder until spinnerForCommunityType refills
		// the adapter with the loaded types behind it.
		communityTypeAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
		communityTypeAdapter.add(getResources().getString(R.string.id_please_select_one));		
		spinner_community_type.setAdapter(communityTypeAdapter);
		spinner_community_type.setSelection(0);
		spinner_community_type.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int position, long id)
			{
				// The selected row's text is set to black on each selection.
				TextView textView = (TextView) spinner_community_type.getSelectedView().findViewById(android.R.id.text1);
				textView.setTextColor(Color.BLACK);
				// Position 0 resets the id to "0"; other positions skip the placeholder, so
				// position 2 takes communityTypeArrayList element 1.
				if( position==0 )
				{
					csCommunityTypeID ="0";
				}
				else
				{
					csCommunityTypeID = communityTypeArrayList.get(position - 1).csOptionID;
					CommonMethods.hideSoftKeyboard(myContext);
				}
			};

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> adapterView)
			{
				CommonMethods.hideSoftKeyboard(myContext);
			}
		});

		// The adapter gets only a placeholder here; spinnerForVisibility attaches it to the
		// spinner once the options are loaded.
		visibilityAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
		visibilityAdapter.add(getResources().getString(R.string.id_visible_within_country));		
		spinner_visibility.setSelection(0);
		spinner_visibility.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int position, long id)
			{
				TextView textView = (TextView) spinner_visibility.getSelectedView().findViewById(android.R.id.text1);
				textView.setTextColor(Color.BLACK);				
				// The group or contact choice is cleared on every change except the one callback
				// right after a profile load, flagged by isNewlyLoaded.
				if ( isNewlyLoaded == false )
				{

					selectedGroupInfo = null;
					selectedContact = null;
				}
				isNewlyLoaded = false;
				// selectedProfileVisibility must already be set, which
				// populateProfileVisibilityList and spinnerForVisibility do. Because
				// loadVisibilityOption updates it before moving the spinner, the callback after a
				// load finds the ids equal and skips this block; the load handler sets up the
				// second spinner itself.
				String csID = profileVisibilityList.get(position).csOptionID;
				if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(profileVisibilityList.get(position).csOptionID) == false)
				{
					selectedProfileVisibility = profileVisibilityList.get(position);
					// Without registration keys the register dialog is shown, but the new option
					// has already been stored as the selection.
					if (AppConstants.appContact.csPublicKey.length()<=0 || AppConstants.appContact.csPrivateKey.length()<=0)
					{
						CommonMethods.showRegisterDialog(myContext);
						return;
					}
					// Country and worldwide options need no second choice, so the group/contact
					// spinner is hidden.
					if (csID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) || csID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE))
					{
						selectedGroupInfo = null;
						selectedContact = null;
						text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
						spinner_visibility_group.setVisibility(View.GONE);

					}
					else if (csID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID))
					{
						text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
						// Groups are fetched only when none are cached; onGetMyGroups fills the
						// spinner when they arrive, otherwise it is filled now.
						if (groupInfoList.size() <= 0)
						{
							myGroups.getContactGroupList();
						}
						else
						{
							spinnerForGroup();
						}
						isGroupSelected = true;
						spinner_visibility_group.setVisibility(View.VISIBLE);
					}
					else if (csID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID))
					{
						text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
						// Same lazy load for contacts, with onGetContacts filling the spinner.
						if(contactList.size() <= 0)
						{
							myContacts.getContactsList();	
						}
						else
						{
							spinnerForContact();
						}						
						isGroupSelected = false;						
						spinner_visibility_group.setVisibility(View.VISIBLE);
					}
					else
					{
						spinner_visibility_group.setVisibility(View.GONE);
					}
				}
				CommonMethods.hideSoftKeyboard(myContext);
			};

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> adapterView)
			{
				CommonMethods.hideSoftKeyboard(myContext);
			}
		});
		
		groupOrContactAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
		// One spinner serves both groups and contacts. Index 0 is the placeholder and is ignored;
		// index i picks element i - 1 of the list chosen by isGroupSelected, so index 1 gives the
		// first entry.
		spinner_visibility_group.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int index, long id)
			{
				TextView textView = (TextView) spinner_visibility_group.getSelectedView().findViewById(android.R.id.text1);
				textView.setTextColor(Color.BLACK);
				if( index == 0 )return;
				if (isGroupSelected)
				{
					selectedGroupInfo = groupInfoList.get(index-1);
				}
				else
				{
					selectedContact = contactList.get(index-1);									
				}										
				CommonMethods.hideSoftKeyboard(myContext);				
			};

			@Override
			public void onNothingSelected(android.widget.AdapterView<?> adapterView)
			{
				CommonMethods.hideSoftKeyboard(myContext);
			}
		});
	}
		
	

	public void navigationBarInit()
	{
		navigation = (View)findViewById(R.id.navigation);
		// The bar object comes from the Application and is bound to this screen's navigation view;
		// an existing profile also calls setRequiredSave(true) on it.
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("ADD_COMMUNITY_PROFILE");
		bottomNavigationBar.selectButton(BottomBarOptions.eAdd);		
		if (csCommunityName != null && csCommunityName.length() > 0)
		{
			bottomNavigationBar.setRequiredSave(true);
		}	
	}

	@Override
	public void onClick(View view)
	{
		// The keyboard is hidden on every click before dispatching by view id.
		CommonMethods.hideSoftKeyboard(myContext);
		switch (view.getId())
		{			
			case R.id.btn_tick:
			case R.id.btn_save_profile:
				saveCommunityProfile();
				break;

			case R.id.img_refresh:
				// Refresh, activate and save need the account's public and private keys; without
				// them the register dialog is shown and nothing is sent.
				if (AppConstants.appContact.csPublicKey.length()<=0 || AppConstants.appContact.csPrivateKey.length()<=0)
				{
					CommonMethods.showRegisterDialog(myContext);
					return;
				}
				if( CommonMethods.isNetworkAvailable(myContext) == false )
				{
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
					return;
				}
				
				// Refresh is sent only while nProfileExpires is zero or less; after a successful
				// refresh the server's expires value is stored, and further taps send nothing
				// until a profile load sets it again.
				if( nProfileExpires <= 0 )
				{
					CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_COMMUNITY_PROFILE", "Profile", "Refreshed");
					refreshCommunityProfile();
				}
				break;
				
			case R.id.img_activate:
				if (AppConstants.appContact.csPublicKey.length()<=0 || AppConstants.appContact.csPrivateKey.length()<=0)
				{
					CommonMethods.showRegisterDialog(myContext);
					return;
				}
				// The status is toggled and the icon updated before the server answers;
				// activateDeativateProfileHandler toggles it back when the reply lacks a top-level
				// success. For example LISTING_ACTIVATE becomes LISTING_DEACTIVATE here.
				csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE) ? AppConstants.LISTING_DEACTIVATE : AppConstants.LISTING_ACTIVATE;
				if( csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
				{
					CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_COMMUNITY_PROFILE", "Profile", "Deactivated");
				}else CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_COMMUNITY_PROFILE", "Profile", "Activated");
				
				activateProfile();
				updateActivateIcon();
				break;

			case R.id.img_delete:
				if( CommonMethods.isNetworkAvailable(myContext) == false )
				{
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
					return;
				}
				// Delete is offered only for a profile that already has an id.
				if( csCommunityID.length() > 0 )
				{
					CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_COMMUNITY_PROFILE", "Profile", "Deleted");
					RemoveCommunityProfileMessage();
				}
				break;

			case R.id.layout_individual:
				isIndividual = true;
				updateSwitch();
				break;

			case R.id.layout_organization:
				isIndividual = false;
				updateSwitch();
				break;

				
			// Resends the head of UploadImageList, which is still queued because
			// onFileUploadFailed does not remove it.
			case R.id.text_retry_upload:
				startUploading(false);
				text_retry_upload.setVisibility(View.GONE);
			break;

			default:
				break;
		}
	}

	//////////////////	MyGroupsListener override mathods - Start  ////////////////////////

	@Override
	public void onGetMyGroups(ArrayList<GroupInfo> groupList)
	{
		// The list reference is replaced by the received one; an empty result shows a toast
		// instead of filling the second spinner.
		groupInfoList = groupList;
		if ( groupList.size() > 0 )
		{
			spinnerForGroup();
		}
		else
		{
			Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetMyGroupsFailed(String errorCode, String errorReason)
	{
		String failedReason = getString(R.string.id_error_code) + " " + errorCode + "\n" + getResources().getString(R.string.id_error_reason) + " " + errorReason;
		CommonMethods.showMessageBox("", failedReason, myContext);
	}

	//////////////////	MyGroupsListener override mathods - end  ////////////////////////

	//////////////////	MyContactsListener override mathods - Start  ////////////////////////

	@Override
	public void onGetContacts(ArrayList<AppContact> rosterEntryList)
	{
		// Same handling as for groups: the list is replaced and an empty one only shows a toast.
		contactList = rosterEntryList;
		if ( contactList.size() > 0 )
		{
			spinnerForContact();
		}
		else
		{
			Toast.makeText(myContext, getResources().getString(R.string.id_no_groups_found), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetContactsFailed(String errorCode, String errorReason)
	{
		CommonMethods.showMessageBox("", errorReason, myContext);
	}

	//////////////////	MyContactsListener override mathods - end   ////////////////////////

	//////////////////	MyGeoLocationListener override mathods - Start  ////////////////////////

	@Override
	public void onGetGeoLocation(JSONObject jsonObject)
	{
		try
		{
			// The reply's location object supplies only the city and country text; the coordinates
			// come from AppConstants.latitude and longitude. isAddressUpdated is raised before
			// setText so the watcher keeps these coordinates; city "X" and country "Y" give "X,
			// Y".
			if (jsonObject.has("location"))
			{
				JSONObject jsonLocObj = jsonObject.getJSONObject("location");
				String csCountryName = jsonLocObj.getString("countryname");
				String city = jsonLocObj.getString("city");
				String csStreetAddress = jsonLocObj.getString("formatted_address");
				String csAddress = city +", "+csCountryName;
				
				csLatitude = AppConstants.latitude + "";
				csLongitude = AppConstants.longitude + "";
				
				isAddressUpdated = true;
				edit_autocomplete_location.setText(csAddress);
				edit_street_address.setText("");
				
			}
			else if (jsonObject.has("Error"))
			{
				// An error reply shows its Error text; the code is read but not shown.
				String csErrorCode = jsonObject.getString("code");
				String csErrorReason = jsonObject.getString("Error");
				CommonMethods.showMessageBox("", csErrorReason, myContext);
			}
		}
		catch (JSONException e)
		{
			CommonMethods.showMessageBox("", e.getMessage(), myContext);
		}
	}

	@Override
	public void onGetGeoLocationFailed(String jsonObject)
	{
		// A non-empty failure text is shown. If onGetMyData has already supplied a street address,
		// the account address and coordinates are used instead; otherwise the field stays empty
		// and onGetMyData can fill it later.
		if( jsonObject.length() > 0 )
		{
			CommonMethods.showMessageBox("", jsonObject, myContext);
		}
		if ( csAccStreetAddress.length() > 0 )
		{
			isAddressUpdated=true;
			csLatitude =  csAccLatitude;
			csLongitude = csAccLongitude;
			
			edit_autocomplete_location.setText(csAccAddress);
			edit_street_address.setText(csAccStreetAddress);
		}
	}

	//////////////////	MyGeoLocationListener override mathods - end   ////////////////////////

	//----------- MyInfoListener Override Methods Starts here...........

		@Override
		public void onGetMyData(JSONObject jsonObject)
		{
			// If any key is missing, getString throws and the later account fields keep their
			// previous values; the code after the catch runs anyway.
			String csPhoneNumber = "";
			try
			{
				if ( jsonObject.has("CountryId") )
				{
					String	countryId		= jsonObject.getString("CountryId");
				}
				csPhoneNumber = jsonObject.getString("UserPhoneNo");
				csAccStreetAddress = jsonObject.getString("UserStreetAddress");
				csAccAddress = jsonObject.getString("UserAddress");
				csAccLatitude = jsonObject.getString("Userlatitude");
				csAccLongitude = jsonObject.getString("Userlongitude");
				
				if( csAccStreetAddress == null ) csAccStreetAddress = "";
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		
			// An existing profile goes on to fetch its data with the loading dialog still up. A
			// new one ends the loading chain here: the dialog closes, and phone, email and, when
			// geolocation has not already set coordinates, the account address are prefilled.
			if( csCommunityID != null && csCommunityID.length() > 0 )
			{
				getCommunityProfileData();
			}
			else
			{
				if ( progressDialog != null && progressDialog.isShowing() )
				{
					progressDialog.dismiss();
				}
				edit_community_phone.setText(csPhoneNumber);
				edit_community_email.setText(AppConstants.appContact.csUserName);
				if ( csLatitude.length() <= 0 )
				{
					isAddressUpdated=true;
					csLatitude =  csAccLatitude;
					csLongitude = csAccLongitude;
					
					edit_autocomplete_location.setText(csAccAddress);
					edit_street_address.setText(csAccStreetAddress);
				}
			}	
		}

		@Override
		public void onFail(boolean isDismiss)
		{
			// Only a failure that asks for dismissal closes the loading dialog.
			if ( isDismiss )
			{
				if(progressDialog !=null && progressDialog.isShowing()) progressDialog.dismiss();
			}
		}
	//----------- MyInfoListener Override Methods Ends here...........
	
	public void updateSwitch()
	{
		// Two-segment switch: the chosen side gets the green background and highlight colour, the
		// other the white background and gray text.
		if (isIndividual)
		{
			CommonMethods.setViewBackground(layout_individual, R.drawable.left_green_icon, myContext);
			CommonMethods.setViewBackground(layout_organization, R.drawable.right_white_icon, myContext);

			text_individual.setTextColor(CommonMethods.getAppColor(R.color.on_off_select_color, myContext));
			text_organization.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
		}
		else
		{
			CommonMethods.setViewBackground(layout_organization, R.drawable.right_green_icon, myContext);
			CommonMethods.setViewBackground(layout_individual, R.drawable.left_white_icon, myContext);

			text_organization.setTextColor(CommonMethods.getAppColor(R.color.on_off_select_color, myContext));
			text_individual.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));

		}
	}

	public void updateActivateIcon()
	{
		// The button shows the opposite action: an active listing shows the deactivate icon and a
		// green refresh icon. Deactivated and expired listings both fall into the else branch.
		if (csActivate.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE))
		{
			img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.deactivate_gray, myContext));
			text_activate.setText(getResources().getString(R.string.id_deactivate_profile));
			img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_green, myContext));
			
		}
		else
		{
			img_activate.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.activate_gray, myContext));
			img_refresh.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.refresh_gray, myContext));
			text_activate.setText(getResources().getString(R.string.id_activate_profile));
		}
	}
	

	public void showFullScreenImage(int mediaIndex)
	{
		Intent intent = new Intent(myContext, FullScreenImage.class);
		intent.putExtra("imageIndex", mediaIndex);
		intent.putExtra("mediaInfoList", mediaInfoList);
		intent.putExtra("Title", edit_community_name.getText().toString());						
		// While photos are still uploading, seen as progress below max, the full-screen view opens
		// read-only. Its result comes back under FULLSCREEN_INTENT.
		if ( uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax() )
		{
			intent.putExtra("isViewOnly", true);
		}
		startActivityForResult(intent, FULLSCREEN_INTENT);
	}

	public void AddImage()
	{
		CharSequence[] items = {getResources().getString(R.string.id_choose_a_photo), getResources().getString(R.string.id_choose_from_camera)};

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
		builder.setItems(items, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int item)
			{
				// The first item is the gallery, which needs storage only; the camera needs camera
				// and then storage, so isPhoto records which action to run once the permissions
				// are granted.
				if( item == 0 )
				{
					isPhoto=false;
					TakeStoragePermission();
				}
				else
				{
					isPhoto = true;
					TakePhotoPermission();
				}
				dialog.dismiss();
			}
		}).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		}).show();
	}

	public void TakePhotoPermission()
	{
		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			// Camera permission is requested with code 100; when it is already held, the storage
			// check follows directly.
			ActivityCompat.requestPermissions(myContext,new String[] {Manifest.permission.CAMERA}, 100);
		}
		else TakeStoragePermission();
	}

	public void TakeStoragePermission()
	{
		// Storage uses code 200; once it is granted, isPhoto picks camera or multi-select gallery.
		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(myContext,new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
		}
		else
		{
			if (isPhoto) TakePhoto();
			else TakePhotoFromMultiSelectGallery();
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Results resume the same chain: 100 granted moves on to the storage check, 200 granted
		// runs the chosen action, and a refusal of either shows showPermissionPopup.
		switch (requestCode)
		{
			case 100:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					TakeStoragePermission();
				}
				else showPermissionPopup();
				break;
			}
			case 200:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					if (isPhoto)TakePhoto();
					else	TakePhotoFromMultiSelectGallery();
				}
				else showPermissionPopup();
				break;
			}
		}
	}

	public void showPermissionPopup()
	{
		String failedPermission = "";
		// Only permissions that are denied and for which no rationale should be shown are named;
		// the camera is checked only when a photo is being taken.
		if (isPhoto)
		{
			//This is for taking photo only.....
			//we need Camera & storage permission
			if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
			{
				if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA))
				{
					failedPermission = getResources().getString(R.string.id_camera) + ", ";
				}
			}
		}
		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (!ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.READ_EXTERNAL_STORAGE))
			{
				failedPermission = failedPermission + getResources().getString(R.string.id_storage) + ", ";
			}
		}
		if (failedPermission.length() > 0)
		{
			// Each name was added with a trailing comma and space, so the last two characters are
			// cut: names A and B give "A, B, " and then "A, B". With no names, no dialog is shown.
			failedPermission = failedPermission.substring(0, failedPermission.length() - 2);
			String privacyPolicy= String.format(getResources().getString(R.string.id_permission_denied_msg), failedPermission);

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(privacyPolicy);
			builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			builder.show();
		}
	}

	public void TakePhotoFromGallery()
	{
		// Single-image pick from the media store; its result is uploaded directly in
		// onActivityResult under GALLERY_INTENT.
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		i.setType("image/*");
		startActivityForResult(i, GALLERY_INTENT);
	}

	public void TakePhotoFromMultiSelectGallery()
	{
		// MAX_RANGE
		int index = getEmptyIndex();
		// The picker may return only as many images as there are slots from the first empty one
		// on: with two filled slots the empty index is 2, so MAX_RANGE is 6 - 2 = 4; with all six
		// filled it is 0.
		int maxVal = MAX_IMAGES - index;
		Intent i = new Intent(this, CustomPhotoGalleryActivity.class);
		i.putExtra("MAX_RANGE", maxVal);
		startActivityForResult(i, MULTI_SELECT_GALLERY_INTENT);
	}

	public void TakePhoto()
	{
		try
		{
			// The camera writes to this file; if getPathForCameraImage returns null, no camera
			// intent is started.
			File photo = CommonMethods.getPathForCameraImage(this);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (photo != null)
			{
				csTempCameraImagePath = photo.getAbsolutePath();

				// Older builds pass a plain file URI; newer ones pass a content URI from the
				// FileProvider under the app's provider authority.
				if(CommonMethods.isBuildBelowLollipop())
				{
					File filePath = new File(csTempCameraImagePath);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(filePath));
				}
				else
				{
					Uri photoUri = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", photo);					
					intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				}				

				startActivityForResult(intent, PHOTO_INTENT);
			}
		}
		catch (Exception e)
		{
			Logger.errorLog( "R.id.rlHomeCamera :" + e.getMessage());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(AppConstants.TAG,"Result Code = "+resultCode);
		Log.e(AppConstants.TAG,"requestCode = "+requestCode);
		// Results are matched by request code only; GALLERY, MULTI_SELECT, PHOTO and CROP also
		// require RESULT_OK, while FULLSCREEN and CONFIRM do not check it.
		if (requestCode == GALLERY_INTENT)
		{
			if (resultCode == RESULT_OK)
			{
				Uri selectedImageUri = data.getData();
				Bundle extras = data.getExtras();
				// A single gallery image is uploaded at once through uploadImageOrFile, outside
				// the queue and its progress dialog.
				csImageFilePath = CommonMethods.getRealPathFromURI(selectedImageUri, myContext);
				if (csImageFilePath != null && csImageFilePath.length() > 0)
				{
					uploadFile.uploadImageOrFile(new File(csImageFilePath), AppConstants.COMMUNITY, "image/jpg", "", true);
				}
			}
		}
		else if ( requestCode == MULTI_SELECT_GALLERY_INTENT )
		{
			try
			{
				if ( resultCode == RESULT_OK )
				{
					Bundle extras = data.getExtras();
					ArrayList<String> selectedImageList = extras.getStringArrayList("selectedImages");
					// The queue is replaced by the selected paths, each with an empty second
					// argument, and the first upload starts; the rest follow from
					// onImageUploadDone.
					UploadImageList.clear();
					for (String imageFilePath : selectedImageList)
					{
						MediaInfo mediaInfo = new MediaInfo(imageFilePath, "");						
						UploadImageList.add(mediaInfo);
					}
					startUploading(false);
				}
			}
			catch ( Exception e )
			{
				// Any error while reading the picker result is shown in a toast.
				Toast.makeText(myContext, "Error : " + e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == PHOTO_INTENT)
		{
			if (resultCode == RESULT_OK)
			{
				// The captured photo is copied into the app's cache directory and the camera file
				// deleted; only if the copy exists is it queued as a one-item upload.
				File imgFile = new File(csTempCameraImagePath);
				String csNewTempFile = myContext.getCacheDir().getAbsolutePath() + "/" + imgFile.getName();
				CommonMethods.copyFile(myContext, csTempCameraImagePath, csNewTempFile);
				imgFile.delete();
				imgFile = new File(csNewTempFile);
				if (imgFile.exists())
				{
					List<String> selectedImageList = new ArrayList<String>();
					selectedImageList.add(csNewTempFile);
					UploadImageList.clear();
					for (String imageFilePath : selectedImageList)
					{
						MediaInfo mediaInfo = new MediaInfo(imageFilePath, "");						
						UploadImageList.add(mediaInfo);
					}
					startUploading(false);
				}
			}
		}
		else if (requestCode == FULLSCREEN_INTENT)
		{
			// The full-screen view returns the whole list, possibly reordered or with photos
			// removed, and it replaces the grid contents. If one image was edited, only its cover
			// is re-uploaded with startUploading(true).
			ArrayList<MediaInfo> serializableMediaInfoList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
			updateImageList(serializableMediaInfoList);
			
			boolean isEdited			= data.getBooleanExtra("isEdited", false);
			int nMediaIndex		= data.getIntExtra("nMediaIndex", -1);			
			if( isEdited && nMediaIndex >= 0)
			{
				UploadImageList = new ArrayList<MediaInfo>();
				UploadImageList.add(serializableMediaInfoList.get(nMediaIndex));
				startUploading(true);
			}
		}
		else if (requestCode == CONFIRM_INTENT )
		{
			// Any return from the confirmation screen finishes this one with RESULT_OK.
			setResult(Activity.RESULT_OK);
			finish();
		}
		else if (requestCode == CROP_INTENT )
		{
			if (resultCode == RESULT_OK)
			{
				Bundle extras = data.getExtras();				
				// The crop result supplies a ready MediaInfo list that becomes the queue as it is.
				UploadImageList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");				
				startUploading(false);
			}
		}
	}

	public void startUploading(boolean isCoverImageOnly)
	{
		// Only the head of the queue is sent here; onImageUploadDone starts each next one. A null
		// or empty queue does nothing.
		if (UploadImageList != null && UploadImageList.size() > 0)
		{
			String medimFile = UploadImageList.get(0).csMediaFull;							
			String csImageTitle = CommonMethods.getFileNameFromPath(UploadImageList.get(0).csMediaFull);				
			File coverFile = null;
			// A cover file is passed only when the item has a non-empty csImageCover; otherwise
			// null is passed.
			if( UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0  )
			{
				coverFile = new File(UploadImageList.get(0).csImageCover);
			}
			uploadFile.setShowProgressDialog(false);
			// A cover-only upload sends the existing image's file name as title with the new cover
			// and rotation; a normal upload sends the file itself with the optional cover and
			// rotation.
			if ( isCoverImageOnly )
			{
				uploadFile.uploadImageCoverOnly(new File(medimFile), csImageTitle, coverFile, AppConstants.COMMUNITY, "image/jpg",UploadImageList.get(0).nRotateAngle);
			}
			else
			{
				uploadFile.uploadImageOnServer(new File(medimFile), coverFile, AppConstants.COMMUNITY, "image/jpg",UploadImageList.get(0).nRotateAngle);
			}				
			
			// The dialog's max is the queue length at start, and onImageUploadDone sets progress
			// to max minus what remains, so other methods treat progress != max as an upload still
			// in progress.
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

	public void openTitleDialog(final String csImagePath)
	{
		try
		{
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			final EditText input = new EditText(this);
			input.setSingleLine(true);
			alert.setView(input);
			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					String value = input.getText().toString();
					// OK stores the typed title and Cancel clears it; both upload the same file
					// the same way and hide the keyboard.
					csImageTitle = value;				
					uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.COMMUNITY, "image/jpg", "", true);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					dialog.cancel();
				}
			});
			alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					csImageTitle="";
					uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.COMMUNITY, "image/jpg", "", true);
					imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
					dialog.cancel();
				}
			});
			alert.show();
		}
		catch (Exception e)
		{
			CommonMethods.showMessageBox("", e.getMessage(), myContext);
		}
	}

	//////////////////////	UploadFileListener override methods - Start ////////////////////////////

	@Override
	public void onImageUploadDone(JSONObject jsonObject)
	{
		try
		{
			// All four URLs must be present, or a JSONException ends the handling with an error
			// box and leaves the queue and dialog as they are.
			String imageURL_Full = jsonObject.getString("largeImageURL");
          	String imageURL_Medium = jsonObject.getString("mediumImageURL");
          	String imageURL_Cover = jsonObject.getString("smallImageURL");
          	String imageCover = jsonObject.getString("coverImageURL");
          	csImageTitle = "";
			MediaInfo mediaInfo = new MediaInfo(-1, imageCover, imageURL_Cover, imageURL_Medium, imageURL_Full);			
			// A head item whose full path is already a URL is an existing photo getting a new
			// cover: the cached image is reset and only the matching slot's cover is updated. A
			// local file instead fills the next empty slot.
			if (CommonMethods.isValidURL(UploadImageList.get(0).csMediaFull) )
			{
				csImageTitle="";
				CommonMethods.resetPicassoCache(myContext, imageCover);
				updateImageInfo(imageCover);
			}
			else
			{
				addImageInfo(mediaInfo);
			}

			// The finished item is dropped and the next one, if any, is started with a full
			// upload, also after a cover-only first item.
			if (UploadImageList != null && UploadImageList.size() > 0)
			{
				UploadImageList.remove(0);
				if( UploadImageList.size() > 0 )
				{
					String mediaFull = UploadImageList.get(0).csMediaFull;
					File iCoverFile = null;
					if( UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0  )
					{
						iCoverFile = new File(UploadImageList.get(0).csImageCover);
					}				
					uploadFile.uploadImageOnServer(new File(mediaFull), iCoverFile,AppConstants.COMMUNITY, "image/jpg",UploadImageList.get(0).nRotateAngle);
				}
			}
			if ( uploadProgressDialog != null && uploadProgressDialog.isShowing() )
			{
				// Example: three photos set max 3; after the first reply two remain, so progress
				// is 1; after the third none remain, progress 3 equals max and the dialog is
				// dismissed and cleared.
				int nProgress = (uploadProgressDialog.getMax()-UploadImageList.size());
				uploadProgressDialog.setProgress(nProgress);
				if ( uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() == uploadProgressDialog.getMax() )
				{
					uploadProgressDialog.dismiss();
					uploadProgressDialog = null;
				}
			}
		}
		catch (JSONException e)
		{
			CommonMethods.showMessageBox("", e.getMessage(), myContext);
			csImageTitle="";
		}		
	}
	
	@Override
	public void onFileUploadDone(JSONObject jsonObject)
	{
		
	}
	@Override
	public void onFileUploadFailed()
	{
		// Failure shows the retry link and closes the upload dialog; the failed item stays at the
		// head of the queue. uploadProgressDialog must be non-null here, as it is for uploads
		// started by startUploading.
		text_retry_upload.setVisibility(View.VISIBLE);
		uploadProgressDialog.dismiss();
		uploadProgressDialog=null;
		csImageFilePath="";
	}
	/////////////////////	UploadFileListener override methods - end   /////////////////////

	public void spinnerForVisibility()
	{
		visibilityAdapter.clear();
		
		String option = getResources().getString(R.string.id_select_visibility);
		OptionType optionType = new OptionType("-1", option);
		// The placeholder with id "-1" goes into the list itself, so saving can detect that no
		// option was chosen by checking the id.
		profileVisibilityList.add(0, optionType);
		
		for(int i = 0; i < profileVisibilityList.size(); i++)
		{

			visibilityAdapter.add(profileVisibilityList.get(i).csOptionName);
		}
		
		// Starting at the placeholder means the first real choice always differs from
		// selectedProfileVisibility and so runs the option logic in the spinner listener.
		selectedProfileVisibility = profileVisibilityList.get(0);
		
		spinner_visibility.setAdapter(visibilityAdapter);
		spinner_visibility.setSelection(0);

	}

	public void spinnerForGroup()
	{

		// Rebuilds the shared adapter with a placeholder and one name per group, then reselects
		// the saved group if there is one.
		groupOrContactAdapter.clear();
		String option = getResources().getString(R.string.id_select_group);
		groupOrContactAdapter.add(option);
		for(int i = 0; i < groupInfoList.size(); i++)
		{

			groupOrContactAdapter.add(groupInfoList.get(i).csGroupName);
		}

		spinner_visibility_group.setAdapter(groupOrContactAdapter);
		spinner_visibility_group.setSelection(0);
		if(selectedGroupInfo != null)loadVisibilityGroup();
	}
	
	public void spinnerForContact()
	{		
		// Same layout for contacts, using getContactName for the labels.
		groupOrContactAdapter.clear();		
		String option = getResources().getString(R.string.id_select_contact);
		groupOrContactAdapter.add(option);
		for(int i = 0; i < contactList.size(); i++)
		{
			groupOrContactAdapter.add(contactList.get(i).getContactName());
		}

		spinner_visibility_group.setAdapter(groupOrContactAdapter);
		spinner_visibility_group.setSelection(0);
		if(selectedContact != null)loadVisibilityContact();
	}

	public void spinnerForCommunityType()
	{
		// Refills the adapter with the placeholder followed by communityTypeArrayList and resets
		// the selection to position 0.
		communityTypeAdapter.clear();
		communityTypeAdapter.add(getResources().getString(R.string.id_please_select_one));
		for (int i = 0; i < communityTypeArrayList.size(); i++)
		{
			communityTypeAdapter.add(communityTypeArrayList.get(i).csOptionName);
		}
		spinner_community_type.setAdapter(communityTypeAdapter);
		spinner_community_type.setSelection(0);
	}

	public void populateCommunityTypeList()
	{
		// Each step calls the next only when its cached list is reported updated; otherwise the
		// chain stops at that step.
		if(xRefTable.isCommunityTypeUpdated(myContext))
		{
			communityTypeArrayList = xRefTable.getCommunityTypeList(myContext);
			spinnerForCommunityType();
			populateProfileVisibilityList();
		}
	}

	public void populateProfileVisibilityList()
	{		
		if(xRefTable.isProfileVisibilityUpdated(myContext))
		{
			// The list comes from xRefTable and spinnerForVisibility then adds the placeholder;
			// myInfo is requested whether or not the list had entries.
			profileVisibilityList = xRefTable.getProfileVisibilityList(myContext);
			if(profileVisibilityList.size() > 0)
			{
				selectedProfileVisibility  = profileVisibilityList.get(0);
				spinnerForVisibility();
			}
			myInfo.getMyInfo();
		}
	}

	public void loadCommunityTypeOption(String csOptionName)
	{
		// Matches by name, ignoring case, because the server returns the type name; the position
		// is i + 1 to skip the placeholder. No match leaves the id and selection unchanged.
		for (int i = 0; i < communityTypeArrayList.size(); i++)
		{
			if (csOptionName.equalsIgnoreCase(communityTypeArrayList.get(i).csOptionName))
			{
				csCommunityTypeID = communityTypeArrayList.get(i).csOptionID;
				spinner_community_type.setSelection(i + 1);
				break;
			}
		}
	}

	public void loadVisibilityOption(String csOptionID)
	{
		// Matches by id; position i is used directly because the placeholder is already part of
		// the list.
		for (int i = 0; i < profileVisibilityList.size(); i++)
		{
			if (csOptionID.equalsIgnoreCase(profileVisibilityList.get(i).csOptionID))
			{
				selectedProfileVisibility  = profileVisibilityList.get(i);				
				spinner_visibility.setSelection(i);
				break;
			}
		}
	}

	public void loadVisibilityGroup()
	{
		// Matches the saved group by id; position i + 1 skips the placeholder.
		for (int i = 0; i < groupInfoList.size(); i++)
		{
			if (selectedGroupInfo.csGroupID.equalsIgnoreCase(groupInfoList.get(i).csGroupID))
			{
				spinner_visibility_group.setSelection(i + 1);
				break;
			}
		}
	}
	
	public void loadVisibilityContact()
	{
		// Matches the saved contact by user id, again skipping the placeholder.
		for (int i = 0; i < contactList.size(); i++)
		{
			if (selectedContact.csUserID.equalsIgnoreCase(contactList.get(i).csUserID))
			{
				spinner_visibility_group.setSelection(i + 1);
				break;
			}
		}
	}
		
	
	public void refreshCommunityProfile()
	{
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_refreshing), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		// The request runs on a new thread and its result reaches refreshProfileHandler on the
		// main thread. Body: data with id and type, plus lang.
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpAppRequest httpData = new HttpAppRequest(myContext);
				try
				{
					String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refresh";

					JSONObject params = new JSONObject();
					JSONObject userdataObj = new JSONObject();
					JSONObject imageObj = new JSONObject();
					userdataObj.put("id", csCommunityID);
					userdataObj.put("type", AppConstants.COMMUNITY);				
					params.put("data", userdataObj);
					params.put("lang", CommonMethods.getLangCode());
					// The request is a PUT with the JSON body. Only a 200 status is read and
					// parsed. Anything else posts the network failure text.
					AppResponse appResponse = httpData.putJSONData(url, params.toString(), true);
					int responseStatus = appResponse.getStatusCode();
					if (responseStatus == 200)
					{
						// The response body is read line by line and rejoined with the platform
						// line separator before parsing; the reader is closed even if reading
						// throws.
						BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer result = new StringBuffer("");
						String line = "";
						String ls = System.getProperty("line.separator");
						try
						{
							while ((line = rd.readLine()) != null)
							{
								result.append(line + ls);
							}
						}
						finally
						{
							rd.close();
						}
						String response = result.toString();
						JSONObject jsonObject = new JSONObject(response);
						Log.e(AppConstants.TAG, response);
						refreshProfileHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else
					{
						refreshProfileHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}
				}
				catch (Exception e)
				{
					// Any exception, including a parse failure of a 200 reply, posts the network
					// failure text with what 0.
					e.printStackTrace();
					String failedReason = getResources().getString(R.string.id_network_response_failure);
					refreshProfileHandler.obtainMessage(0, failedReason).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * The Handler is created in a field initializer while the activity is constructed, so
	 * handleMessage runs on the main thread. Worker threads post 1 with parsed JSON or 0 with a
	 * failure text, also for a non-200 status.
	 */
	Handler	refreshProfileHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// The progress dialog is dismissed for every message.
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				JSONObject jsonObject= (JSONObject) msg.obj;
				try
				{
					if (jsonObject.has("result"))
					{
						JSONObject jsonResultObj = jsonObject.getJSONObject("result");
						String status = jsonResultObj.getString("status");
						if ( status.equalsIgnoreCase("success") )
						{
							// Storing the returned expiry makes later refresh taps send nothing
							// while it is above zero.
							String csExpires = jsonResultObj.getString("expires");
							nProfileExpires = Double.parseDouble(csExpires);
							updateActivateIcon();
						}
						else if (jsonResultObj.has("code"))
						{
							String errorCode = jsonResultObj.getString("code");
							String errorReason = jsonResultObj.getString("reason");
							CommonMethods.showMessageBox("", errorReason, myContext);
						}
					}
				}
				catch (JSONException e)
				{
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if (msg.what == 0)
			{
				String failedReason = (String) msg.obj;
				CommonMethods.showMessageBox("", failedReason, myContext);
			}
                	else if (msg.what == 0) {
                		String errorReason = (String) msg.obj;
				CommonMethods.showMessageBox("", errorReason, myContext);
			}
		}
	};	
	
	
	public void activateProfile()
	{
		// The dialog text follows csActivate, which onClick has already toggled to the requested
		// state.
		if ( csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) )
		{
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deactivating), true);
		}
		else
		{
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_activating), true);
		}
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpAppRequest httpData = new HttpAppRequest(myContext);
				try
				{
					String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/activate";

					JSONObject params = new JSONObject();
					JSONObject userdataObj = new JSONObject();
					JSONObject imageObj = new JSONObject();
					userdataObj.put("id", csCommunityID);
					userdataObj.put("type", AppConstants.COMMUNITY);
					// Sends the requested state. A non-200 reply posts -1, for which the handler
					// only dismisses the progress dialog.
					userdataObj.put("status", csActivate);
					params.put("data", userdataObj);
					params.put("lang", CommonMethods.getLangCode());
					AppResponse appResponse = httpData.putJSONData(url, params.toString(), true);
					int responseStatus = appResponse.getStatusCode();
					if (responseStatus == 200)
					{
						BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer result = new StringBuffer("");
						String line = "";
						String ls = System.getProperty("line.separator");
						try
						{
							while ((line = rd.readLine()) != null)
							{
								result.append(line + ls);
							}
						}
						finally
						{
							rd.close();
						}
						String response = result.toString();
						JSONObject jsonObject = new JSONObject(response);
						Log.e(AppConstants.TAG, response);
						activateDeativateProfileHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else
					{
						activateDeativateProfileHandler.sendEmptyMessage(-1);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					String failedReason = getResources().getString(R.string.id_network_response_failure);
					activateDeativateProfileHandler.obtainMessage(0, failedReason).sendToTarget();
				}
			}
		});
		thread.start();
	}

	Handler	activateDeativateProfileHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				JSONObject jsonObject= (JSONObject) msg.obj;
				try
				{
					// A top-level "status" of success keeps the new state. Any other reply that
					// has a "result" undoes the toggle from onClick and restores the icon, then
					// shows the reason if the result status is not success.
					String status = jsonObject.optString("status");
					if ( status.equalsIgnoreCase("success") )
					{
						updateActivateIcon();
					}
					else if (jsonObject.has("result"))
					{
						csActivate = csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) ? AppConstants.LISTING_ACTIVATE : AppConstants.LISTING_DEACTIVATE;
						updateActivateIcon();
						JSONObject jsonResultObj = jsonObject.getJSONObject("result");
						status = jsonResultObj.getString("status");	
						if ( status.equalsIgnoreCase("success") == false )
						{
							if ( jsonResultObj.has("code"))
							{
								String errorCode = jsonResultObj.getString("code");
								String errorReason = jsonResultObj.getString("reason");
								CommonMethods.showMessageBox("", errorReason, myContext);
							}
						}
					}
				}
				catch (JSONException e)
				{
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if (msg.what == 0)
			{
				String failedReason = (String) msg.obj;
				CommonMethods.showMessageBox("", failedReason, myContext);
			}
		}
	};

	public void getCommunityProfileData()
	{
		// During the initial load the dialog from onCreate is still showing and is reused; a new
		// one is shown only when none is showing.
		if ( progressDialog == null || progressDialog.isShowing() == false )
		{
			progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpAppRequest httpData = new HttpAppRequest(myContext);
				try
				{
					// The same /aco endpoint serves reading and saving; a body holding only the id
					// fetches the profile.
					String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/aco";
					JSONObject params = new JSONObject();
					JSONObject userdataObj = new JSONObject();
					JSONObject imageObj = new JSONObject();
					userdataObj.put("id", csCommunityID);
					params.put("data", userdataObj);
					params.put("lang", CommonMethods.getLangCode());
					AppResponse appResponse = httpData.putJSONData(url, params.toString(), true);
					Log.e(AppConstants.TAG, params.toString());
					int responseStatus = appResponse.getStatusCode();
					if (responseStatus == 200)
					{
						BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer result = new StringBuffer("");
						String line = "";
						String ls = System.getProperty("line.separator");
						try
						{
							while ((line = rd.readLine()) != null)
							{
								result.append(line + ls);
							}
						}
						finally
						{
							rd.close();
						}
						String response = result.toString();
						Log.e(AppConstants.TAG, response);
						JSONObject jsonObject = new JSONObject(response);
						getCommunityProfileHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else
					{
						getCommunityProfileHandler.sendEmptyMessage(-1);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					String failedReason = getResources().getString(R.string.id_network_response_failure);
					getCommunityProfileHandler.obtainMessage(0, failedReason).sendToTarget();
				}
			}
		});
		thread.start();
	}

	Handler	getCommunityProfileHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				JSONObject jsonObject= (JSONObject) msg.obj;
				try
				{
					if (jsonObject.has("data"))
					{
						JSONArray jsonDataArray = jsonObject.getJSONArray("data");
						// Only the first element of the data array is read. Every listed key must
						// exist, or a JSONException stops the fill part-way and shows its message.
						JSONObject innerObject = jsonDataArray.getJSONObject(0);
						String orgType = innerObject.getString("orgtype");
						String communityName = innerObject.getString("name");
						String description = innerObject.getString("description");
						String type = innerObject.getString("type");
						String community_type = innerObject.getString("community_type");
						String phone = innerObject.getString("phone");
						String email = innerObject.getString("email");
						String website = innerObject.getString("website");
						String expires = innerObject.getString("expires");
						String status = innerObject.getString("status");
						String address = innerObject.getString("address");
						String streetAddress = innerObject.getString("street_address");					
						csLatitude = innerObject.getString("latitude");						
						csLongitude = innerObject.getString("longitude");
						csProfileTitleLocal = innerObject.getString("ProfileLanguage");						
						String csProfileVisibilityOptId = innerObject.getString("ProfileVisibilityTypeId");
						String csProfileVisibilityItemID = innerObject.getString("ProfileVisibilityItemId");
						String csVisibleToGroupName = innerObject.getString("visibletogroupname");
						String csVisibleToContactName = innerObject.getString("visibletocontactname");
						
						JSONArray jsonProfileArray = new JSONArray();
						if ( innerObject.has("images"))
						{
							jsonProfileArray = innerObject.getJSONArray("images");
						}

						// The expiry gates the refresh button; orgtype "1" selects the individual
						// side of the switch, anything else the organization side.
						nProfileExpires = Double.parseDouble(expires);

						if (orgType.equalsIgnoreCase("1")) isIndividual = true;
						else isIndividual = false;
						updateSwitch();
						
						// Raised so the location setText below keeps the server coordinates just
						// read; csPlaceID keeps its previous value, initially "0", so the
						// focus-loss check does not clear the address.
						isAddressUpdated = true;
						// csCommunityTypeID first takes the server's type value;
						// loadCommunityTypeOption replaces it when the type name matches a loaded
						// option.
						csCommunityTypeID = type;
						text_title.setText(communityName);
						edit_community_name.setText(communityName);
						edit_community_description.setText(description);
						edit_community_phone.setText(phone);
						edit_community_email.setText(email);
						edit_community_website.setText(website);						
						edit_street_address.setText(streetAddress);
						edit_autocomplete_location.setText(address);			
						
						loadCommunityTypeOption(community_type);
						// Must be set before loadVisibilityOption moves the spinner, so the
						// listener does not clear the group or contact built below.
						isNewlyLoaded = true;
						loadVisibilityOption(csProfileVisibilityOptId);
						if ( selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY) || selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE))
						{
							text_visibility_detail.setText(getResources().getString(R.string.id_visible_worldwide_text));
						}
						else if ( selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID) )
						{
							text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_group_text));
							// A GroupInfo is built from the stored id and name so saving has a
							// group even before the groups list loads; loadVisibilityGroup later
							// selects it by id.
							selectedGroupInfo = new GroupInfo(csProfileVisibilityItemID, csVisibleToGroupName, "", "", null, AppConstants.CONTACT_GROUP);
							
							spinner_visibility_group.setVisibility(View.VISIBLE);
							isGroupSelected = true;
							if (groupInfoList.size() <= 0)myGroups.getContactGroupList();
							else spinnerForGroup();
						}
						else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID))
						{
							text_visibility_detail.setText(getResources().getString(R.string.id_visible_to_contact_text));
							// The contact is rebuilt from the stored id and name; csUserID is what
							// loadVisibilityContact matches and what saving sends.
							selectedContact = new AppContact();
							ContactInfo contactInfo = new ContactInfo();
							contactInfo.csPhoneNumber = "";
							
							selectedContact.csUserID = csProfileVisibilityItemID;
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
							if (contactList.size() <= 0)myContacts.getContactsList();
							else spinnerForContact();										
						}				
						// Status text matching none of the three constants leaves csActivate as it
						// was.
						if (status.equalsIgnoreCase(AppConstants.LISTING_ACTIVATE))
						{
							csActivate = AppConstants.LISTING_ACTIVATE;
						}
						else if (status.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE))
						{
							csActivate = AppConstants.LISTING_DEACTIVATE;
						}
						else if (status.equalsIgnoreCase(AppConstants.LISTING_EXPIRE))
						{
							csActivate = AppConstants.LISTING_EXPIRE;
						}
						updateActivateIcon();
						
						// At most MAX_IMAGES images are read. Each with a full image goes into
						// slot i with its server "order", or i + 1 when absent, and the list is
						// then sorted; an image without a full URL leaves its slot empty.
						for (int i = 0; i < jsonProfileArray.length(); i++)
						{
							if ( i >= MAX_IMAGES )break;							
							JSONObject mainOb = jsonProfileArray.getJSONObject(i);
							String imgTitle = mainOb.getString("title");
							String csImage_Small = mainOb.getString("image_thumb");
							String csImage_Medium = mainOb.getString("image_medium");
							String csImage_Large = mainOb.getString("image_full");
							String csImage_Cover = mainOb.getString("coverimage");
							if (csImage_Large != null && csImage_Large.length() > 0)
							{
								int nMediaIndex = 0;
								if( mainOb.has("order"))
								{
									nMediaIndex = mainOb.getInt("order");
								}
								else nMediaIndex = i+1;
								if(imgTitle != null && imgTitle.equalsIgnoreCase("null") == false)
								{

								}
								MediaInfo mediaInfoData = new MediaInfo(nMediaIndex, csImage_Cover, csImage_Small, csImage_Medium, csImage_Large);

								mediaInfoList.remove(i);
								mediaInfoList.add(i, mediaInfoData);
							}
						}
						CommonMethods.sortImageInfoList(mediaInfoList);
						imageInfoAdapter.notifyDataSetChanged();
					}
					else if (jsonObject.has("result"))
					{
						JSONObject jsonResultObj = jsonObject.getJSONObject("result");
						String status = jsonResultObj.getString("status");
						if ( status.equalsIgnoreCase("success") == false )
						{
							if (jsonResultObj.has("code"))
							{
								String errorCode = jsonResultObj.getString("code");
								String errorReason = jsonResultObj.getString("reason");
								CommonMethods.showMessageBox("", errorReason, myContext);
							}
						}
					}
				}
				catch (JSONException e)
				{
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if (msg.what == 0)
			{
				String failedReason = (String) msg.obj;
				CommonMethods.showMessageBox("", failedReason, myContext);
			}
		}
	};

	
	public void saveCommunityProfile()
	{		
		if( CommonMethods.isNetworkAvailable(myContext) == false )
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
			return;
		}
		// Saving is refused while an upload is still counted as pending.
		if ( uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax() )
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), myContext);
			return;
		}
		// Typed text never matched to a place is cleared, so the address check further on fails
		// with the address message.
		if(csPlaceID.length() <=0) edit_autocomplete_location.setText("");
		CommonMethods.addActionPerformedEventOnFlurry("ADD_COMMUNITY_PROFILE", "Changes_Saved");
		getCommunityInfoFromUIAndUpload();
	}

	public void getCommunityInfoFromUIAndUpload()
	{
		if (AppConstants.appContact.csPublicKey.length()<=0 || AppConstants.appContact.csPrivateKey.length()<= 0)
		{
			CommonMethods.showRegisterDialog(myContext);
			return;
		}
		csCommunityName = edit_community_name.getText().toString().trim();
		String description	= edit_community_description.getText().toString().trim();
		String communityTypeId = csCommunityTypeID.trim();
		String phone = edit_community_phone.getText().toString().trim();
		String email = edit_community_email.getText().toString().trim();
		String website = edit_community_website.getText().toString().trim();
		String streetAddress = edit_street_address.getText().toString().trim();
		String cityAddress = edit_autocomplete_location.getText().toString().trim();
		// Field backgrounds are updated before the checks so the first failure message appears
		// with the required fields marked.
		updateRequiredFiled();
		
		// Checks run in order and stop at the first failure: name and description, name,
		// description, type, address, email format when given, visibility choice, then the group
		// or contact for those options.
		if (csCommunityName.length() <= 0 && description.toString().length() <= 0)
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), myContext);
			return;
		}
		if (csCommunityName.toString().length() <= 0)
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
			return;
		}
		if (description.length() <= 0)
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
			return;
		}
		if (communityTypeId.length() <= 0 || csCommunityTypeID.equalsIgnoreCase("0"))
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_community_type_miss), myContext);
			return;
		}		
		if (cityAddress.length() <=0)
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_valid_address), myContext);
			return;
		}
		if(email.length() > 0)
		{
			if ( !CommonMethods.isValidEmail(email.toString()))
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
				return;
			}
		}
		
		if (selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1"))
		{
			CommonMethods.showMessageBox("",	getResources().getString(R.string.id_select_visibility_option_msg), myContext);
			return;
		}
		
		if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID) && selectedGroupInfo == null)
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_group_missing), myContext);
			return;
		}
		
		if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID) && selectedContact == null)
		{
			CommonMethods.showMessageBox("", getResources().getString(R.string.id_visibility_contact_missing), myContext);
			return;
		}		
		
			
		String csActive = csActivate;
		String communityType = isIndividual ? AppConstants.COMMUNITY_INDIVIDUAL : AppConstants.COMMUNITY_ORGANIZATION;
		final Community community = new Community(csCommunityID, csCommunityName, description, communityType, communityTypeId, phone, email, website, streetAddress, cityAddress, csActive, csProfileTitleLocal, csLatitude, csLongitude);
	
		// Whether the profile has photos is judged by slot 0 only; addImageInfo fills the first
		// empty slot, so slot 0 is the first to be filled.
		if (mediaInfoList != null && mediaInfoList.size() > 0 && mediaInfoList.get(0).csMediumPath.length() > 0 )
		{
			// An inactive or expired listing first asks whether to activate it.
			if ( csActive.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) || csActive.equalsIgnoreCase(AppConstants.LISTING_EXPIRE))
			{
				ActiveCommunityProfileMessage(community);
			}
			else
			{
				addUpdateCommunityProfile(community);
			}
		}
		else
		{
			NoPhotoAddedMessage(community);
		}
	}

	public void NoPhotoAddedMessage(final Community community)
	{
		try
		{
			Builder alertDialog = new Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alertDialog.setMessage(getResources().getString(R.string.id_listing_has_no_additional_image));
			alertDialog.setPositiveButton(getResources().getString(R.string.id_save), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// Saving without photos goes on as a save with photos does.
					if ( csActivate.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE) || csActivate.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) ActiveCommunityProfileMessage(community);
					else addUpdateCommunityProfile(community);
					dialog.cancel();
				}
			});

			// Add photo only closes the dialog, leaving the user on the form.
			alertDialog.setNegativeButton(getResources().getString(R.string.id_add_photo), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.cancel();
				}
			});
			alertDialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void ActiveCommunityProfileMessage(final Community community)
	{
		try
		{          	  	
			Builder alertDialog = new Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));				
			alertDialog.setMessage(getResources().getString(R.string.id_would_you_like_to_activate_listing));
			alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The send thread reads csActivate rather than community.csActive, so setting
					// it here is what makes the save activate the listing.
					csActivate = AppConstants.LISTING_ACTIVATE;
					addUpdateCommunityProfile(community);
					dialog.cancel();
				}
			});

			alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{					
					// No saves with the current inactive or expired status.
					addUpdateCommunityProfile(community);
					dialog.cancel();
				}
			});
			alertDialog.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void updateRequiredFiled()
	{		
		// All four boxes are reset to the required style first, then each filled one turns green.
		CommonMethods.setViewBackground(edit_community_name, R.drawable.edit_required_box, myContext);
		CommonMethods.setViewBackground(edit_community_description, R.drawable.edit_required_box, myContext);		
		CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_required_box, myContext);
		CommonMethods.setViewBackground(layout_community_type, R.drawable.edit_required_box, myContext);
		
		if ( edit_community_name.getText().toString().trim().length() > 0 )
		{
			CommonMethods.setViewBackground(edit_community_name, R.drawable.edit_green_box, myContext);
		}
		if ( edit_community_description.getText().toString().trim().length() > 0 )
		{
			CommonMethods.setViewBackground(edit_community_description, R.drawable.edit_green_box, myContext);
		}		
		if (edit_autocomplete_location.getText().toString().trim().length() > 0)
		{
			CommonMethods.setViewBackground(edit_autocomplete_location, R.drawable.edit_green_box, myContext);
		}
		if ( csCommunityTypeID.toString().trim().length() > 0 )
		{
			CommonMethods.setViewBackground(layout_community_type, R.drawable.edit_green_box, myContext);
		}
	}

	public void addUpdateCommunityProfile(final Community community)
	{
		// Replaces the progressDialog field; the handler dismisses whichever dialog the field
		// holds when the reply arrives.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_save_profile), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpAppRequest httpData = new HttpAppRequest(myContext);
				try
				{
					String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/aco";

					JSONObject params = new JSONObject();
					JSONObject userdataObj = new JSONObject();
					JSONObject imageObj = new JSONObject();

					// The Community carries only the id, name, description and language; the other
					// fields are read from the form and the screen's state at send time.
					userdataObj.put("id", community.csId);
					userdataObj.put("orgtype", isIndividual ? AppConstants.COMMUNITY_INDIVIDUAL : AppConstants.COMMUNITY_ORGANIZATION);
					userdataObj.put("name", community.csName);
					userdataObj.put("description", community.csDescription);
					userdataObj.put("type", csCommunityTypeID);
					userdataObj.put("phone", edit_community_phone.getText().toString().trim());
					userdataObj.put("email", edit_community_email.getText().toString().trim());
					userdataObj.put("website", edit_community_website.getText().toString().trim());
					userdataObj.put("street_address", edit_street_address.getText().toString().trim());
					userdataObj.put("address", edit_autocomplete_location.getText().toString().trim());
					userdataObj.put("latitude", csLatitude);
					userdataObj.put("longitude", csLongitude);
					userdataObj.put("status", csActivate);
					userdataObj.put("ProfileLanguage", community.csProfileLanguage);
					userdataObj.put("ProfileVisibilityTypeId", selectedProfileVisibility.csOptionID);
					// The item id is the group id, the contact's user id, or "0" for options
					// without a second choice; the matching object must be set, which the
					// validation in getCommunityInfoFromUIAndUpload checks.
					if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_GROUP_ID)) userdataObj.put("ProfileVisibilityItemId", selectedGroupInfo.csGroupID);
					else if (selectedProfileVisibility.csOptionID.equalsIgnoreCase(AppConstants.VISIBILITY_CONTACT_ID)) userdataObj.put("ProfileVisibilityItemId", selectedContact.csUserID);
					else userdataObj.put("ProfileVisibilityItemId", "0");

					// ------- media info params - start ------------------
					
					JSONArray jsonMediaArray = new JSONArray();
					// Only filled slots are sent, with order taken from the slot position: photos
					// in slots 0 and 2 go out with orders 1 and 3.
					for (int i = 0; i < mediaInfoList.size(); i++)
					{
						MediaInfo mediaData = mediaInfoList.get(i);
						if (mediaData.csMediumPath.length() > 0)
						{
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("url", mediaData.csMediaFull);
							jsonObject.put("title", mediaData.csMediaTitle);
							jsonObject.put("type", "image");
							jsonObject.put("order", i + 1);
							jsonMediaArray.put(jsonObject);
						}
					}
					// The images key is left out entirely when no slot is filled.
					if( jsonMediaArray.length() > 0 )userdataObj.put("images", jsonMediaArray);					 
					params.put("data",userdataObj);
					params.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG,"Add Community Param =  "+params.toString());
					AppResponse appResponse = httpData.putJSONData(url, params.toString(), true);
					int responseStatus = appResponse.getStatusCode();
					if (responseStatus == 200)
					{
						BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer result = new StringBuffer("");
						String line = "";
						String ls = System.getProperty("line.separator");
						try
						{
							while ((line = rd.readLine()) != null)
							{
								result.append(line + ls);
							}
						}
						finally
						{
							rd.close();
						}
						String response = result.toString();
						Log.e(AppConstants.TAG, response);
						JSONObject jsonObject = new JSONObject(response);
						addUpdateCommunityHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else
					{
						Log.e(AppConstants.TAG,"Reason = "+responseStatus);
						addUpdateCommunityHandler.sendEmptyMessage(-1);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					String failedReason = getResources().getString(R.string.id_network_response_failure);
					addUpdateCommunityHandler.obtainMessage(0, failedReason).sendToTarget();
				}
			}
		});
		thread.start();
	}

	Handler	addUpdateCommunityHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				JSONObject jsonObject= (JSONObject) msg.obj;
				try
				{
					if (jsonObject.has("result"))
					{
						JSONObject jsonResultObj = jsonObject.getJSONObject("result");
						if (jsonResultObj.has("status"))
						{
							String status = jsonResultObj.getString("status");
							if (status.equalsIgnoreCase("success"))
							{
								// The reply's id is kept, so a newly created profile gets its id
								// here and later actions use it.
								csCommunityID = jsonResultObj.getString("id");
								Intent intent = new Intent(myContext, ConfirmProfileActivity.class);
								intent.putExtra("csProfileID", csCommunityID);
								intent.putExtra("csProfileType", AppConstants.COMMUNITY);
								intent.putExtra("csProfileName", csCommunityName);

								// The confirmation screen's result comes back as CONFIRM_INTENT
								// and finishes this screen with RESULT_OK.
								if ( eBottomBar == BottomBarOptions.eNone ) startActivityForResult(intent, CONFIRM_INTENT);
								else bottomNavigationBar.openViewScreen(eBottomBar);
							}
						}
						else if (jsonResultObj.has("reason"))
						{
							String errorReason = jsonResultObj.getString("reason");
							CommonMethods.showMessageBox("", errorReason, myContext);
						}
					}
				}
				catch (JSONException e)
				{
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if (msg.what == 0)
			{
				String errorReason = (String) msg.obj;
				CommonMethods.showMessageBox("", errorReason, myContext);
			}
		}
	};

	public void RemoveCommunityProfileMessage()
	{
		try
		{
			// The confirmation text is built by formatting the delete message with the
			// profile-kind string.
			String message = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text),getResources().getString(R.string.id_community_profile_small));
			Builder alertDialog = new Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alertDialog.setMessage(message);
			alertDialog.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			alertDialog.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Deleted");
					deleteCommunityProfileData();
					dialog.cancel();
				}
			});
			alertDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					CommonMethods.addActionPerformedEventSectionOnFlurry("DELETE_PROFILE_ALERT", "Request", "Cancel");
					dialog.cancel();
				}
			});
			alertDialog.show();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void deleteCommunityProfileData()
	{
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_deleting), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				HttpAppRequest httpData = new HttpAppRequest(myContext);
				try
				{
					// Delete puts language and id in the path instead of a JSON body.
					String urlMethod = "/aco/lang/"+CommonMethods.getLangCode()+"/id/"+csCommunityID;
					String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + urlMethod;
					AppResponse appResponse = httpData.deleteJSONData(url, true);					
					int responseStatus = appResponse.getStatusCode();
					if (responseStatus == 200)
					{
						BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer result = new StringBuffer("");
						String line = "";
						String ls = System.getProperty("line.separator");
						try
						{
							while ((line = rd.readLine()) != null)
							{
								result.append(line + ls);
							}
						}
						finally
						{
							rd.close();
						}
						String response = result.toString();
						JSONObject jsonObject = new JSONObject(response);
						Log.e(AppConstants.TAG, response);
						deleteProfileHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else
					{
						deleteProfileHandler.sendEmptyMessage(-1);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					String failedReason = getResources().getString(R.string.id_network_response_failure);
					deleteProfileHandler.obtainMessage(0, failedReason).sendToTarget();
				}
			}
		});
		thread.start();
	}

	Handler	deleteProfileHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				JSONObject jsonObject= (JSONObject) msg.obj;
				try
				{
					if (jsonObject.has("result"))
					{
						JSONObject jsonResultObj = jsonObject.getJSONObject("result");						
						String status = jsonResultObj.getString("status");
						if (status.equalsIgnoreCase("success"))
						{
							// Opened from a view screen, a successful delete starts the home
							// screen in a new, cleared task; otherwise the screen just finishes.
							if ( isFromView )
							{
								Intent intent = new Intent(myContext, MyHomeActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
								myContext.startActivity(intent);
							}
							else
							{
								finish();
							}
						}
						else if ( jsonResultObj.has("code") )
						{
							String errorCode = jsonResultObj.getString("code");
							String errorReason = jsonResultObj.getString("reason");
							CommonMethods.showMessageBox("", errorReason, myContext);
						}
					}
				}
				catch (JSONException e)
				{
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if (msg.what == 0)
			{
				String errorReason = (String) msg.obj;
				CommonMethods.showMessageBox("", errorReason, myContext);
			}
		}
	};
	
	
	/**
	 * Feeds the location field with suggestions from the Places autocomplete lookup; resultList is
	 * replaced on the UI thread by publishResults.
	 */
	class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable
	{	
		public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId)
		{
			super(context, textViewResourceId);
		}

		@Override
		public int getCount()
		{
			// Counts what the last filter run published into resultList.
			return resultList.size();
		}

		@Override
		public LocationInfo getItem(int position)
		{
			// Positions beyond the current list give null instead of throwing.
			if( position < resultList.size() )
			{
				return resultList.get(position);
			}
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call; convertView is not reused.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
			TextView textRowView = (TextView) view.findViewById(R.id.location_description);
			
			LocationInfo selectedLocationInfo = null;
			if ( resultList.size() >position )
			{
				selectedLocationInfo = resultList.get(position);
			}		
			if( selectedLocationInfo != null )
			{
				textRowView.setText(selectedLocationInfo.csDescription);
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
					if (constraint != null)
					{						
						// performFiltering runs on the Filter's worker thread, so the blocking
						// HTTP call inside autocomplete stays off the UI thread. A copy is handed
						// over, and publishResults gives it to resultList on the UI thread.
						autocomplete(constraint.toString());						
						ArrayList<LocationInfo> copyList = new ArrayList<LocationInfo>(locationList);
				
						filterResults.values = copyList;
						filterResults.count = copyList.size();
					}
					return filterResults;
				}
							
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results)
				{
					if (results != null && results.values != null)
						resultList = (ArrayList<LocationInfo>) results.values;
					// A non-empty result redraws the list; an empty one invalidates it so the
					// dropdown shows nothing.
					if (results != null && results.count > 0)
					{
						notifyDataSetChanged();
					}
					else
					{
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
		private ArrayList<LocationInfo>	resultList;
	}

	public void autocomplete(String input)
	{
		// locationList is shared with the filter, which copies it right after this method returns.
		locationList.clear();
		HttpURLConnection conn = null;
		StringBuilder jsonResults = new StringBuilder();
		try
		{
			// The typed text is URL-encoded before being appended as the input parameter.
			String query = URLEncoder.encode(input, "utf8");
			
			String key = "key=YOUR_GOOGLE_PLACES_API_KEY";
			String urlString = "https://maps.googleapis.com/maps/api/place/autocomplete/json?" + key + "&input=" + query;			
			URL url = new URL(urlString);
			System.out.println("URL: " + url);

			conn = (HttpURLConnection) url.openConnection();

			InputStreamReader in = new InputStreamReader(conn.getInputStream());
			
			// The body is read in 1024-character chunks into jsonResults.
			char[] buff = new char[1024];
			int read;
			while ((read = in.read(buff)) != -1) jsonResults.append(buff, 0, read);			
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
			if (conn != null) conn.disconnect();
		}
		
		// A failed request leaves jsonResults empty; parsing an empty string throws JSONException,
		// which is logged, so locationList stays empty and no suggestions appear.
		try
		{				
			Log.e(AppConstants.TAG,"Location JSON Result"+jsonResults.toString());
			JSONObject jsonLocObj = new JSONObject(jsonResults.toString());
			JSONArray  jsonPredArray = jsonLocObj.getJSONArray("predictions");
			// Each prediction yields its description and place_id as one LocationInfo.
			for(int i = 0 ; i < jsonPredArray.length() ; i++)
			{
				String csDescription = jsonPredArray.getJSONObject(i).getString("description");
				String csPlaceID = jsonPredArray.getJSONObject(i).getString("place_id");
				LocationInfo locationInfo = new LocationInfo(csDescription, csPlaceID);
				locationList.add(locationInfo);
			}
		}
		catch (JSONException e)
		{
			Log.e(AppConstants.TAG, "Cannot process JSON results", e);
		}
	}
	
	public void placeDetail(final String csLocationPlaceID)
	{
		// Runs on its own thread because the HTTP call blocks; no handler is used, and the
		// coordinate fields are written directly from this thread.
		Thread thread  = new Thread()
		{
			@Override
			public void run()
			{
				HttpURLConnection conn = null;
				StringBuilder jsonResults = new StringBuilder();
				try
				{
					String query = URLEncoder.encode(csLocationPlaceID, "utf8");
					String key = "key=YOUR_GOOGLE_PLACES_API_KEY";
					String urlString = "https://maps.googleapis.com/maps/api/place/details/json?" + key + "&placeid=" + query;					
					URL url = new URL(urlString);
					System.out.println("URL: " + url);
					conn = (HttpURLConnection) url.openConnection();
					InputStreamReader in = new InputStreamReader(conn.getInputStream());

					char[] buff = new char[1024];
					int read;
					while ((read = in.read(buff)) != -1)
					{
						jsonResults.append(buff, 0, read);
					}
				}
				catch (MalformedURLException e)
				{
					Log.e(AppConstants.TAG,"Error processing Places API URL", e);
				}
				catch (IOException e)
				{
					Log.e(AppConstants.TAG,"Error connecting to Places API", e);
				}
				finally
				{
					if (conn != null) conn.disconnect();
				}

				try
				{				
					Log.e(AppConstants.TAG,"Place Detail JSON Result"+jsonResults.toString());
					JSONObject jsonLocObj = new JSONObject(jsonResults.toString());
					JSONObject jsonResultObj = jsonLocObj.getJSONObject("result");
					JSONObject jsonGeometryObj = jsonResultObj.getJSONObject("geometry");
					JSONObject jsonLocationObj = jsonGeometryObj.getJSONObject("location");
					// Coordinates are stored only if csPlaceID still equals the id this lookup was
					// started for; a newer selection, or typing, which empties csPlaceID, makes a
					// late reply be ignored.
					if ( csPlaceID.equalsIgnoreCase(csLocationPlaceID) )
					{
						csLatitude = jsonLocationObj.getString("lat");
						csLongitude = jsonLocationObj.getString("lng");
					}
				}
				catch (JSONException e)
				{
					Log.e(AppConstants.TAG,"Cannot process JSON results", e);
				}
			}
		};
		thread.start();
	}
	
	private void initGridView()
	{
		// Six columns on tablets and three on phones, giving one or two rows for the six slots.
		if (getResources().getBoolean(R.bool.isTablet))
		{		
			draggableGridView.setNumColumns(6);
		}
		else
		{
			draggableGridView.setNumColumns(3);
		}

		// Fills the list with MAX_IMAGES placeholder items so every slot exists before the adapter
		// draws.
		mediaInfoList.clear();
		for (int i = 0; i < MAX_IMAGES; i++)
		{
			MediaInfo myoffersInfo = new MediaInfo();
			mediaInfoList.add(myoffersInfo);
		}		
		imageInfoAdapter = new GridImageAdapter(myContext);
		// getCount and getView read mediaInfoList directly, so other methods redraw the grid by
		// changing its entries and calling notifyDataSetChanged.
		imageInfoAdapter.setCustomArray(mediaInfoList);
		draggableGridView.setAdapter(imageInfoAdapter);
	}

	/**
	 * Holds one cell's views; the position is handed to DNDViewHolder.
	 */
	class ViewHolder extends DNDViewHolder
	{
		ImageView image;
		Object data;
		RelativeLayout layout_image;

		public ViewHolder(int position)
		{
			super(position);
		}
	}

	private class GridImageAdapter extends DNDAdapter
	{
		public GridImageAdapter(Context context)
		{
			super(context, R.layout.image_cell);		
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null for every position; cells read mediaInfoList directly instead.
			return null;
		}

		@Override
		public int getCount()
		{			
			return mediaInfoList.size();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = View.inflate(getContext(), R.layout.image_cell, null);
			ViewHolder holder = new ViewHolder(position);
			holder.image = (ImageView) view.findViewById(R.id.image);							
			holder.layout_image = (RelativeLayout) view.findViewById(R.id.layout_image);
			view.setTag(holder);			
			
			// A filled slot gets drag-and-drop and shows its image, and its nMediaIndex is
			// renumbered to position + 1 on every draw so the order follows the grid. An empty
			// slot shows the add layout and has no drag.
			if (mediaInfoList.get(position).csMediumPath.length() > 0)
			{
				setUpDragNDrop(position, view);
				holder.layout_image.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				mediaInfoList.get(position).nMediaIndex = position + 1;
				Logger.errorLog("Position = "+position);
				Logger.errorLog("Image URL = "+mediaInfoList.get(position).csMediumPath);
				CommonMethods.ShowImage(myContext, holder.image, mediaInfoList.get(position).csMediumPath);
			}
			else
			{
				holder.layout_image.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
			}		
			
		
			view.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View view)
				{															
					// A filled cell opens the full-screen view; an empty one opens the add-photo
					// dialog unless an upload is pending.
					if (mediaInfoList.get(position).csMediumPath.length() > 0)
					{
						showFullScreenImage(position);
					}
					else
					{
						if ( uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() != uploadProgressDialog.getMax() )
						{
							CommonMethods.showMessageBox("", getResources().getString(R.string.id_image_uploading_in_process), myContext);
							return;
						}						
						AddImage();
					}
				}
			});
			return view;
		}
	}

	public void addImageInfo(MediaInfo mediaData)
	{
		// Fills the first empty slot: with slots 0 and 1 filled, the photo goes into slot 2 with
		// nMediaIndex 3.
		int index = getEmptyIndex();
		mediaData.nMediaIndex = index+1;
		mediaInfoList.remove(index);
		mediaInfoList.add(index,mediaData);
		imageInfoAdapter.notifyDataSetChanged();
	}

	public void updateImageInfo(String csImageCover )
	{
		for( int i=0; i < mediaInfoList.size(); i++ )
		{
			// Slots are matched by file name, comparing the name in the slot's full-size path with
			// the cover URL's name; the first match gets the new cover and its local path cleared.
			if (CommonMethods.getFileNameFromPath(mediaInfoList.get(i).csMediaFull).equalsIgnoreCase(CommonMethods.getFileNameFromPath(csImageCover)))
			{									
				mediaInfoList.get(i).csImageCover = csImageCover;
				mediaInfoList.get(i).csImageLocalPath ="";
				break;
			}
		}		
	}

	public int getEmptyIndex()
	{
		int index = 0;
		// Returns the first slot with an empty thumbnail, or the list size, 6, when all are
		// filled.
		for (index = 0; index < mediaInfoList.size(); index++)
		{
			if (mediaInfoList.get(index).csMediaThumb.length() <= 0)
			{
				break;
			}
		}
		return index;
	}

	public void updateImageList(ArrayList<MediaInfo> serializableMediaInfoList)
	{
		// Rebuilds exactly MAX_IMAGES slots: entries past six are dropped and missing ones padded
		// with placeholders.
		mediaInfoList.clear();
		for (int i = 0; i < MAX_IMAGES; i++)
		{
			if ( i < serializableMediaInfoList.size() )
			{
				mediaInfoList.add(serializableMediaInfoList.get(i));
			}
			else
			{
				MediaInfo mediaData = new MediaInfo();
				mediaInfoList.add(mediaData);
			}
		}
		imageInfoAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The bar object is shared through the Application, so its broadcast receiver is
		// unregistered when this screen is destroyed.
		if (bottomNavigationBar != null) bottomNavigationBar.unRegisterBroadCastReciver();		
	}

	/**
	 * Update notifications are ignored; the lists arrive only through onGetMyGroups and
	 * onGetContacts.
	 */
	@Override
	public void onUpdateMyContacts(boolean isUpdated)
	{
	}

	@Override
	public void onUpdateMyGroup(boolean isUpdated)
	{
	}
}
