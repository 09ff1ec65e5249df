/*
 * Shows one machinery listing, fetched by the ID passed in the launch intent, and lets the user
 * contact its owner, edit it if they own it, file it in a folder, share it and browse its photos.
 * Each time onResume finds bRefresh set, getViewMachineryProfileData posts the ID from a worker
 * thread and hands the JSON to getProfileHandler on the main thread, which fills the text views,
 * the owner, group and block flags, and ItemsImagesList. onClick ignores every tap until a load
 * has set csMachineryName, because most actions read fields only that load fills. Folder changes
 * go through MyGroups, whose listener callbacks reload the profile, and a blocked owner must be
 * unblocked through updateContact before SendMessage opens a conversation.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.AppWebClient;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for every button, as the map-ready callback, and as the MyGroups
 * listener that receives folder lists and update results.
 */
public class ViewMachineryProfileActivity extends Activity implements View.OnClickListener, OnMapReadyCallback,
		MyGroups.MyGroupsListener
{
	/**
	 * Set to this in init, so it is null until onCreate has called init; the dialogs, handlers and
	 * listeners all use it as their context.
	 */
	ViewMachineryProfileActivity	myContext;
	ProgressDialog					progressDialog;
	LayoutInflater inflator;
	ScrollView scrollLayout;
	View navigation;
	/**
	 * Empty until a profile load succeeds; onClick treats a non-empty csMachineryName as the sign
	 * that the profile has loaded.
	 */
	String csMachineryID = "";
	String csMachineryName = "";
	/**
	 * Id of an existing conversation with the owner, read from the profile; SendMessage opens that
	 * thread when it is non-empty and starts a new message otherwise.
	 */
	String csMessageThreadID = "";
	/**
	 * All null until getProfileHandler parses a profile. csOwner and csInGroup hold the strings
	 * "1" or "0" and select the enquire, edit and folder behaviour in onClick.
	 */
	String csWebsite, csPhone, csAddress, csLatitude, csLongitude, csUserName, csUserID, csEmail,
			csInGroup, csGroupID,csTrackingID,csGroupName,csOwner;
	/**
	 * Index into ItemsImagesList of the photo shown in img_logo. The arrow handlers keep it within
	 * 0 to size minus 1, and the same value picks which of the six dots is filled.
	 */
	int nSelectedImageIndex = 0;
	/**
	 * Request code for AddGroup; onActivityResult reloads the profile when a result with this code
	 * comes back as RESULT_OK.
	 */
	int ADD_GROUP_INTENT = 1001;
	/**
	 * Replaced by the list MyGroups delivers in onGetMyGroups; both GroupAdapter and the item
	 * click handler index into this field.
	 */
	ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();

	ImageView btn_cancel, img_logo, image_1, image_2, image_3, image_4, image_5, image_6, img_add_group, img_share,
			img_right_arrow,img_left_arrow,img_fullscreen;

	LinearLayout btn_enquire,message_layout,call_layout,website_layout;
	LinearLayout enquire_popup;
	RelativeLayout logo_image_layout,add_group_layout;
	/**
	 * Photos of the current profile, in server order. The handler clears it on each load, and
	 * setImage, the arrows and the fullscreen viewer read it.
	 */
	ArrayList<MediaInfo> ItemsImagesList = new ArrayList<MediaInfo>();
	TextView text_name, text_address, text_description, text_Enquire, text_update_date, text_website,
			text_call,text_entity_status;
	WebView webView;
	/**
	 * Starts true so the first onResume loads the profile. onResume clears it, and SendMessage
	 * sets it again so the profile reloads when the user returns from messaging.
	 */
	boolean bRefresh = true;
	/**
	 * isBlocked mirrors is_blocked == 1 and sends the message button to the unblock dialog.
	 * isAvailable stays false until a load succeeds and is false for deactivated, expired or
	 * under-review listings, which turns off folder, share and rating actions.
	 */
	boolean isBlocked = false,isAvailable = false;
	LinearLayout rating_layout;
	MyGroups myGroups;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme has to be set before super.onCreate and setContentView so that the inflated
		// views pick it up.
		if (CommonMethods.isBuildBelowLollipop())
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_machinery_profile);

		Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

		// The launching intent must carry extras; getExtras() is dereferenced directly, so an
		// intent with no extras fails here.
		csMachineryID = getIntent().getExtras().getString("csMachineryID");
		// init must run first because navigationBarInit passes myContext, which init assigns.
		init();
		navigationBarInit();
	}

	/**
	 * Kept as a field so that the cancel button and the list item handler created in
	 * showAddGroupView can dismiss the same dialog.
	 */
	private Dialog		groupDialog;
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The settings menu item is consumed and nothing happens; other items go to the default
		// handling.
		if (item.getItemId() == R.id.action_settings)
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed()
	{
		// When this activity is the only one in its task, leaving would exit the app, so the user
		// is asked to confirm first.
		if(myContext.isTaskRoot()){
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		}
		else
			super.onBackPressed();
	}

	public void exitMessage()
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
					android.R.style.Theme_DeviceDefault_Light_Dialog));

			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));

			builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// finish() is called before the dialog is cancelled; the dialog closes along
					// with the activity either way.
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

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
	 * This method initializes views
	 */
	public void init()
	{
		// Must be assigned before any listener is registered below, because the registrations pass
		// myContext as the listener.
		myContext = this;
		inflator = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		btn_cancel = (ImageView) findViewById(R.id.btnCancel);
		img_fullscreen = (ImageView) findViewById(R.id.img_fullscreen);
		img_logo = (ImageView) findViewById(R.id.img_logo);
		img_add_group = (ImageView) findViewById(R.id.img_add_group);
		img_share = (ImageView) findViewById(R.id.img_share);
		img_right_arrow = (ImageView) findViewById(R.id.img_right_arrow);
		img_left_arrow = (ImageView) findViewById(R.id.img_left_arrow);
		text_name = (TextView) findViewById(R.id.text_name);
		text_entity_status = (TextView) findViewById(R.id.text_entity_status);
		text_update_date = (TextView) findViewById(R.id.text_update_date);
		text_address = (TextView) findViewById(R.id.text_address);
		text_description = (TextView) findViewById(R.id.text_description);
		text_call = (TextView) findViewById(R.id.text_call);
		text_website = (TextView) findViewById(R.id.text_website);
		text_Enquire = (TextView) findViewById(R.id.text_Enquire);
		btn_enquire = (LinearLayout) findViewById(R.id.btn_enquire);
		enquire_popup = (LinearLayout) findViewById(R.id.enquire_popup);
		message_layout = (LinearLayout) findViewById(R.id.message_layout);
		call_layout = (LinearLayout) findViewById(R.id.call_layout);
		website_layout = (LinearLayout) findViewById(R.id.website_layout);
        rating_layout = (LinearLayout) findViewById(R.id.rating_layout);
		logo_image_layout = (RelativeLayout) findViewById(R.id.logo_image_layout);
		add_group_layout = (RelativeLayout) findViewById(R.id.add_group_layout);
		scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);
		webView = (WebView) findViewById(R.id.webView);
		image_1 = (ImageView) findViewById(R.id.image_1);
		image_2 = (ImageView) findViewById(R.id.image_2);
		image_3 = (ImageView) findViewById(R.id.image_3);
		image_4 = (ImageView) findViewById(R.id.image_4);
		image_5 = (ImageView) findViewById(R.id.image_5);
		image_6 = (ImageView) findViewById(R.id.image_6);
		// All six dots route to onClick, which maps image_1 to image_6 to indexes 0 to 5.
		image_1.setOnClickListener(this);
		image_2.setOnClickListener(this);
		image_3.setOnClickListener(this);
		image_4.setOnClickListener(this);
		image_5.setOnClickListener(this);
		image_6.setOnClickListener(this);

		btn_cancel.setOnClickListener(myContext);
		img_fullscreen.setOnClickListener(myContext);
		img_add_group.setOnClickListener(myContext);
		img_share.setOnClickListener(myContext);
		btn_enquire.setOnClickListener(myContext);
		img_right_arrow.setOnClickListener(myContext);
		img_left_arrow.setOnClickListener(myContext);
		message_layout.setOnClickListener(myContext);
		call_layout.setOnClickListener(myContext);
		website_layout.setOnClickListener(myContext);
        rating_layout.setOnClickListener(myContext);

		// MyGroups calls back into onGetMyGroups, onUpdateMyGroup or onGetMyGroupsFailed once its
		// requests finish.
		myGroups = new MyGroups(myContext);
		myGroups.setListener(ViewMachineryProfileActivity.this);
		// Pages linked from the profile open inside this WebView through AppWebClient, with
		// JavaScript enabled, rather than in a separate browser.
		webView.setWebViewClient(new AppWebClient());
		webView.getSettings().setJavaScriptEnabled(true);
	}

	public void navigationBarInit()
	{
		navigation = findViewById(R.id.navigation);
		// The bottom bar is a shared object obtained from the Application; it is bound to this
		// screen's navigation view and marked with the search tab and this screen's event name.
		BottomNavigationBar bottomBar = BottomNavigationBar.get(this.getApplication());
		bottomBar.navigationBarInit(myContext,navigation);
		bottomBar.setEventName("VIEW_MACHINERY_PROFILE");
		bottomBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		bottomBar.setRequiredSave(false);
	}
	@Override
	public void onClick(View v)
	{
		// Before the first successful load, csOwner and csInGroup are still null and would throw
		// in the cases below, so every tap is ignored until the name is known.
		if(csMachineryName != null && csMachineryName.length() > 0)
		{
			switch (v.getId())
			{
				case R.id.btn_enquire:
					// Both stored keys must be non-empty for the user to count as signed in;
					// otherwise the login screen opens.
					if(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0)
					{
						// A visitor ("0") toggles the contact popup that holds the message, call,
						// website and rating rows. An owner gets the edit screen instead, in the
						// same mode as the owner branch of img_add_group.
						if (csOwner.equalsIgnoreCase("0")) {
							if (enquire_popup.getVisibility() == View.VISIBLE)
								enquire_popup.setVisibility(View.GONE);
							else
								enquire_popup.setVisibility(View.VISIBLE);
						} else {
							Intent intent = new Intent(myContext, AddMachineryProfileActivity.class);
							intent.putExtra("csMachineryID", csMachineryID);
							intent.putExtra("csMachineryName", csMachineryName);
							intent.putExtra("isFromView", true);
							startActivity(intent);
						}
					}
					else
					{
						CommonMethods.openLoginActivity(myContext);
					}
					break;
				case R.id.img_add_group:
					if(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0)
					{
						// The same icon has three roles, matching the drawable the handler set.
						// For an owner it opens the editor. When the listing is not in a folder
						// and is available, it fetches the folders that do not contain it, and the
						// result arrives in onGetMyGroups. When it is already filed, it asks for
						// confirmation and then removes it from csGroupID.
						if (csOwner.equalsIgnoreCase("1")) {
							Intent intent = new Intent(myContext, AddMachineryProfileActivity.class);
							intent.putExtra("csMachineryID", csMachineryID);
							intent.putExtra("csMachineryName", csMachineryName);
							intent.putExtra("isFromView", true);
							startActivity(intent);
						} else if (csInGroup.equalsIgnoreCase("0")) {
							if (isAvailable) {
								CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_MACHINERY_PROFILE", "Group_Function", "Used");
								myGroups.getFilteredGroupList(AppConstants.appContact.csUserID, AppConstants.MACHINERY, "notingroups");
							}
						} else {
							if (CommonMethods.isNetworkAvailable(myContext)) {
								CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_MACHINERY_PROFILE", "Group_Function", "Used");
								UnGroupEntityMessage(csGroupID, csMachineryID, AppConstants.MACHINERY);
							} else
								CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);

						}
					}
					else
					{
						CommonMethods.openLoginActivity(myContext);
					}
					break;
				case R.id.img_share:
				{
					if(isAvailable) {
						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_MACHINERY_PROFILE", "Result", "Shared");
						// The owner flag goes to the share helper, so an owner shares their own
						// listing and others share one they viewed.
						boolean isOwner = csOwner.equalsIgnoreCase("1");
						ShareApp.shareCreatedViewedProfilePost(myContext, csMachineryName,AppConstants.MACHINERY, csMachineryID, isOwner,true);
					}
				}
				break;
				case R.id.btnCancel:
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_MACHINERY_PROFILE","Header_Tab_Bar","Close");
					// The close button is two-stage: it first hides an open website and shows the
					// profile again, and only a press with no website showing finishes the
					// activity.
					if (webView.getVisibility() == View.VISIBLE)
					{
						webView.setVisibility(View.GONE);
						scrollLayout.setVisibility(View.VISIBLE);
					} else
						finish();
					break;
				case R.id.img_fullscreen:
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_MACHINERY_PROFILE", "Larger_Image", "Click_To_View");
					// The fullscreen viewer receives the whole list together with the current
					// index, so it opens on the photo that is shown here.
					if (ItemsImagesList.size() > 0) {
						Intent intent = new Intent(myContext, FullScreenImage.class);
						intent.putExtra("imageIndex", nSelectedImageIndex);
						intent.putExtra("mediaInfoList", ItemsImagesList);
						intent.putExtra("Title", text_name.getText().toString());
						intent.putExtra("isViewOnly", true);
						startActivity(intent);
					}
					break;
				case R.id.website_layout:
					// The address is normalised by formattedUrl and stored back into csWebsite, so
					// later clicks reuse the formatted value. An empty website, whose row the
					// handler greys out, does nothing.
					if (csWebsite.length() > 0) {
						csWebsite = CommonMethods.formattedUrl(csWebsite);
						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_MACHINERY_PROFILE", "Website", "Enquired");
						Log.d("WebsiteCheck", "onClick: ViewMachinaryProfileActivity" + csWebsite);
						webView.loadUrl(csWebsite);
						webView.setVisibility(View.VISIBLE);
						scrollLayout.setVisibility(View.GONE);
						enquire_popup.setVisibility(View.GONE);
					}
					break;
				case R.id.img_right_arrow:
					// Stops at the last photo. With 3 photos the index can rise to 2, and a
					// further tap is ignored.
					if(nSelectedImageIndex < ItemsImagesList.size() - 1)
					{
						nSelectedImageIndex ++;
						setImage();
					}
					break;
				case R.id.img_left_arrow:
					if(nSelectedImageIndex > 0)
					{
						nSelectedImageIndex --;
						setImage();
					}
					break;
				case R.id.message_layout:
					if(AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0)
					{
						// A blocked owner has to be unblocked first; after a successful unblock,
						// updateContactHandler calls SendMessage itself.
						if(isBlocked)
							UnBlockMessage();
						else
							SendMessage();
					}
					else
					{
						CommonMethods.openLoginActivity(myContext);
					}
					break;
				case R.id.call_layout:
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_MACHINERY_PROFILE", "Call", "Enquired");
					// Failures while calling are printed only, so the popup below is hidden
					// whether or not the call started.
					try
					{
						CallOnPhone();
					} catch (Exception e)
					{
						e.printStackTrace();
					}
					enquire_popup.setVisibility(View.GONE);
					break;
				// The dot taps set the index directly. initImageCircles hides the dots beyond the
				// photo count for counts of 0 to 6, so a visible dot points to a photo that
				// exists.
				case R.id.image_1:
					nSelectedImageIndex = 0;
					setImage();
					break;
				case R.id.image_2:
					nSelectedImageIndex = 1;
					setImage();
					break;
				case R.id.image_3:
					nSelectedImageIndex = 2;
					setImage();
					break;
				case R.id.image_4:
					nSelectedImageIndex = 3;
					setImage();
					break;
				case R.id.image_5:
					nSelectedImageIndex = 4;
					setImage();
					break;
				case R.id.image_6:
					nSelectedImageIndex = 5;
					setImage();
					break;
                case R.id.rating_layout:
					if(isAvailable) {
						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_MACHINERY_PROFILE", "RATINGS", "Enquired");
						Intent intent = new Intent(myContext, ViewRatingActivity.class);
						intent.putExtra("csID", csMachineryID);
						intent.putExtra("csType", AppConstants.MACHINERY);
						startActivity(intent);
						enquire_popup.setVisibility(View.GONE);
					}
						break;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The profile is fetched only when bRefresh is set, and the flag is cleared even when the
		// network is down, so a failed attempt is not retried on the next resume.
		if(bRefresh)
		{
			if (!CommonMethods.isNetworkAvailable(myContext))
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
			} else
			{
				if(csMachineryID != null && csMachineryID.length() > 0 )
					getViewMachineryProfileData();
			}
			bRefresh = false;
		}

	}

	@Override
	public void onGetMyGroups(ArrayList<GroupInfo> categoryList)
	{
		// The folders from MyGroups become the list shown in the picker, and a pseudo entry with
		// id "-1" is added at the end. Choosing that entry creates a new folder instead of filing
		// into an existing one.
		groupInfoList = categoryList;

		GroupInfo addGroup = new GroupInfo("-1", getResources().getString(R.string.id_new_folder_with_plus), "", "", null, AppConstants.GENERAL_GROUP);
		groupInfoList.add(addGroup);

		// Because of the appended entry the list has at least one item, so the picker opens even
		// when the user has no folders.
		if (groupInfoList.size() > 0)
			showAddGroupView();
	}
	@Override
	public void onUpdateMyGroup(boolean isBookMark)
	{
		// For a bookmark update, the confirmation dialog's OK button performs the reload. Any
		// other update reloads at once so the folder icon and csInGroup reflect the change.
		if(isBookMark)
		{
			AddBookmarkMessage();
		}
		else
		{
			getViewMachineryProfileData();
		}
	}
	@Override
	public void onGetMyGroupsFailed(String errorCode, String errorReason)
	{
		// Shows the failure code and reason on separate lines in a single dialog.
		CommonMethods.showMessageBox("", getString(R.string.id_error_code) + " " + errorCode + "\n" + getResources().getString(R.string.id_error_reason) + " " + errorReason, myContext);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(AppConstants.TAG, "Result Code = " + resultCode);
		Log.e(AppConstants.TAG, "requestCode = " + requestCode);
		// Only a folder created in AddGroup with RESULT_OK triggers a reload; a cancelled result
		// leaves the screen as it is.
		if (requestCode == ADD_GROUP_INTENT && resultCode == Activity.RESULT_OK)
		{
			getViewMachineryProfileData();
		}
	}
	/**
	 * Needs a profile to be loaded, because csLatitude and csLongitude are parsed here. The camera
	 * centres on the listing at zoom level 10.
	 */
	@Override public void onMapReady(GoogleMap map)
	{
		double lat = Double.parseDouble(csLatitude);
		double longi = Double.parseDouble(csLongitude);
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, longi), 10));
	}

	public void AddBookmarkMessage()
	{
		try
		{
			// csGroupName is set by the folder picker just before UpdateGroupEntity runs, so the
			// message names the folder the user picked.
			String csMessage = String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name),csGroupName);

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(csMessage);

			builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					getViewMachineryProfileData();
					dialog.cancel();
				}
			});


			builder.show();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * One row per folder, showing only the folder name. getView reads the activity's groupInfoList
	 * rather than the list passed in; showAddGroupView passes that same list, so the two agree.
	 */
	public class GroupAdapter extends ArrayAdapter<GroupInfo>
	{
		Context myGroupsContext;

		public GroupAdapter(Context myContext,
		                            ArrayList<GroupInfo> groupList)
		{
			super(myContext, 0, groupList);
			myGroupsContext = myContext;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new row is inflated on every call and convertView is not reused.
			GroupInfo groupInfo = groupInfoList.get(position);
			// Inflate the list adapter layout
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View adapterView = inflater.inflate(R.layout.add_group_row, parent, false);

			// Get the views of the list view
			TextView lblEvent = (TextView) adapterView.findViewById(R.id.txt_group_name);
			lblEvent.setText(groupInfo.csGroupName);
			return adapterView;
		}
	}
	/**
	 * This method display popup to show add group
	 */
	public void showAddGroupView()
	{
		LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Builds the picker popup each time it is shown, with a title, the folder list and a
		// cancel button, and places it in a dialog with no title bar.
		final View addGroupLayout = inflater.inflate(R.layout.add_group_popup, null);
		TextView txtGroupTitle = (TextView) addGroupLayout.findViewById(R.id.popup_title);
		final ListView groupList = (ListView) addGroupLayout.findViewById(R.id.group_list);
		ImageView imgBtnCancel = (ImageView) addGroupLayout.findViewById(R.id.btn_popup_cancel);

		txtGroupTitle.setText(getResources().getString(R.string.id_add_to_folder));

		GroupAdapter groupAdapter = new GroupAdapter(myContext, groupInfoList);
		groupList.setAdapter(groupAdapter);
		groupAdapter.setNotifyOnChange(true);

		groupDialog = new Dialog(myContext);
		groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		groupDialog.setContentView(addGroupLayout);
		groupDialog.show();
		groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Tablets get a fixed popup size converted from dp to pixels; on phones the dialog keeps
		// its default size.
		if (getResources().getBoolean(R.bool.isTablet))
		{
			groupDialog.getWindow().setLayout(
					CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext),
					CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));
		}
		imgBtnCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				groupDialog.dismiss();
			}
		});
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The dialog closes before acting. An existing folder files the listing through
				// MyGroups, whose result arrives in onUpdateMyGroup. The "-1" entry opens AddGroup
				// for a result, which onActivityResult handles.
				groupDialog.dismiss();
				final GroupInfo groupInfo = groupInfoList.get(position);

				if (!groupInfo.csGroupID.equalsIgnoreCase("-1"))
				{
					csGroupName = groupInfo.csGroupName;

					// The same call is used to remove a listing in UnGroupEntityMessage, where the
					// fourth argument is false instead of true.
					myGroups.UpdateGroupEntity(groupInfo.csGroupID, csMachineryID, AppConstants.MACHINERY, true, true);
				}
				else
				{
					Intent intent = new Intent(myContext, AddGroup.class);
					intent.putExtra("isFromMessage", false);
					intent.putExtra("csItemId", csMachineryID);
					intent.putExtra("csItemName", csMachineryName);
					intent.putExtra("csItemType", AppConstants.MACHINERY);
					startActivityForResult(intent, ADD_GROUP_INTENT);
				}
			}
		});
	}
	public void UnGroupEntityMessage(final String csGroupID, final String csEntityID, final String csEntityType)
	{
		try
		{
			// The prompt names this listing and the word for folder. The folder id, entity id and
			// type are captured as parameters and used only if the user confirms.
			String remove_message = String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group),csMachineryName,getResources().getString(R.string.id_folder));

			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			builder.setMessage(remove_message);
			builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));

			builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					myGroups.UpdateGroupEntity(csGroupID, csEntityID, csEntityType, false, true);
					dialog.cancel();
				}
			});

			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			builder.show();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. what == 1 carries the parsed profile JSON and what == 0 carries an
	 * error string; any other value only closes the progress dialog.
	 */
	Handler getProfileHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// The progress dialog opened by getViewMachineryProfileData is dismissed first,
			// whatever the outcome.
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try
				{
					JSONObject response = (JSONObject)msg.obj;
					if (response.has("machineprofile"))
					{
						int imageOrder = 0;
						JSONArray profileDataArray = response.getJSONArray("machineprofile");
						// Only the first entry of the machineprofile array is read.
						JSONObject jsonObject = profileDataArray.getJSONObject(0);

						csUserID = jsonObject.getString("userid");
						csUserName = jsonObject.getString("firstname")+" "+jsonObject.getString("lastname");
						csMachineryName = jsonObject.getString("name");
						String csDescription = jsonObject.getString("description");
						String csUpdatedDate = jsonObject.getString("updatedate");
						csPhone = jsonObject.getString("phone");
						csWebsite = jsonObject.getString("website");
						csAddress = jsonObject.getString("area");
						// The address is built as area, city, country, each joined with ", " onto
						// a non-empty prefix. For example, area "A", city "B" and country "C" give
						// "A, B, C", while an empty area with city "B" and country "C" gives "B,
						// C".
						csAddress = (csAddress != null && csAddress.length() > 0) ? csAddress+", "+jsonObject.getString("city") : jsonObject.getString("city");
						csAddress = (csAddress != null && csAddress.length() > 0) ? csAddress+", "+jsonObject.getString("countryname") : jsonObject.getString("countryname");
						csLatitude = jsonObject.getString("latitude");
						csLongitude = jsonObject.getString("longitude");
						csInGroup = jsonObject.getString("in_groups");
						csGroupID = jsonObject.getString("group_id");
						csOwner = jsonObject.getString("owner");
						csTrackingID = jsonObject.getString("ActivityTrackingId");
						csMessageThreadID = jsonObject.getString("MessageThreadId");
						String csStatus = jsonObject.getString("status");
						// Read as an int, unlike the other fields, which are read as strings.
						isBlocked = jsonObject.getInt("is_blocked") == 1;
						JSONArray imagesArray = jsonObject.getJSONArray("images");

						text_name.setText(csMachineryName);
						text_address.setText(csAddress);
						text_description.setText(csDescription);
						// Availability is reset on every load and then cleared for the three
						// inactive statuses, which also show a status label; any other status
						// leaves the label hidden.
						isAvailable = true;
						text_entity_status.setVisibility(View.GONE);

						if (csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
							text_entity_status.setText(getResources().getString(R.string.id_de_activated));
							text_entity_status.setVisibility(View.VISIBLE);
							isAvailable = false;
						} else if (csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
							text_entity_status.setText(getResources().getString(R.string.id_expired));
							text_entity_status.setVisibility(View.VISIBLE);
							isAvailable = false;
						} else if (csStatus.equalsIgnoreCase(AppConstants.LISTING_UNDER_REVIEW)) {
							text_entity_status.setText(getResources().getString(R.string.id_under_review));
							text_entity_status.setVisibility(View.VISIBLE);
							isAvailable = false;
						}

						// updatedate is in seconds and is multiplied by 1000 to get milliseconds
						// for TimeDifference. A value of 60, for example, becomes 60000 ms.
						long current_timestamp = Integer.parseInt(csUpdatedDate);
						TimeDifference timeDifference = new TimeDifference(System.currentTimeMillis(), current_timestamp * 1000, true,myContext);
						text_update_date.setText(timeDifference.getDifferenceString());

						// Rows with an empty website or phone are greyed out, but they stay
						// clickable; the website click ignores an empty address.
						if(csWebsite == null || csWebsite.length() <= 0)
							text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));

						if(csPhone == null || csPhone.length() <= 0)
							text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color,myContext));

						// Owners see "edit" on the enquire button and an edit icon on the folder
						// button. For others the icon depends on csInGroup: "1" gives the
						// add-group drawable and "0" the ungroup drawable.
						if (csOwner.equalsIgnoreCase("1")) {
						    text_Enquire.setText(getResources().getString(R.string.id_edit));
							img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit, myContext));
						}
						else if (csInGroup.equalsIgnoreCase("1"))
							img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group, myContext));
						else if (csInGroup.equalsIgnoreCase("0"))
							img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, myContext));

						// A reload replaces the images of the previous load
						ItemsImagesList.clear();
						// Each photo becomes a MediaInfo with its order, cover, thumbnail, medium
						// and full paths; id and title are read but not kept.
						for (int index = 0; index < imagesArray.length(); index++)
						{
							JSONObject jsonImageObject = imagesArray.getJSONObject(index);
							jsonImageObject.getString("id");
							jsonImageObject.getString("title");
							String image_thumb = jsonImageObject.getString("image_thumb");
							String image_medium = jsonImageObject.getString("image_medium");
							String image_full = jsonImageObject.getString("image_full");
							String coverimage = jsonImageObject.getString("coverimage");
							// The server's order is used when it is present; otherwise the
							// position counts from 1, so the third photo without an order gets 3.
							if(jsonImageObject.has("order"))
								imageOrder = jsonImageObject.getInt("order");
							else
								imageOrder = index+1;
							MediaInfo mediaInfoObj = new MediaInfo(imageOrder, coverimage, image_thumb, image_medium, image_full);
							ItemsImagesList.add(mediaInfoObj);
						}
						// The dots are laid out for the new count before a photo is shown. With no
						// photos the fullscreen and arrow controls are hidden, since there is
						// nothing to page through.
						initImageCircles();
						if(ItemsImagesList.size() > 0){
							setImage();
						}
						else {
							img_fullscreen.setVisibility(View.GONE);
							img_right_arrow.setVisibility(View.GONE);
							img_left_arrow.setVisibility(View.GONE);
						}
					} else if (response.has("code"))
					{
						response.getString("code");
						String responseMessage = response.getString("Error");
						showMessageBox("", responseMessage, myContext);
					}
				} catch (JSONException e)
				{

					e.printStackTrace();
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				} catch (Exception e)
				{
					e.printStackTrace();
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0)
			{
				String response = (String) msg.obj;
				CommonMethods.showMessageBox("", response, myContext);
			}

		}
	};

	/**
	 * Shows a modal, non-cancellable progress dialog, then builds the request on a worker thread
	 * with the listing id under data and the language code, and sends it to the "/vmp" path of the
	 * release base URL. The reply reaches getProfileHandler.
	 */
	public void getViewMachineryProfileData()
	{
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);


		new Thread((new Runnable()
		{

			@Override
			public void run()
			{
				HttpAppRequest appRequest = new HttpAppRequest(myContext);
				try
				{
					JSONObject appParam = new JSONObject();
					/* Create Filter */
					JSONObject profileFilterObject = new JSONObject();
					JSONObject jsonObject = new JSONObject();
					profileFilterObject.put("id", csMachineryID);

					appParam.put("data", profileFilterObject);
					appParam.put("lang", CommonMethods.getLangCode());

					Log.e(AppConstants.TAG, "View Machinery Param = " + appParam.toString());

					AppResponse response = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vmp", appParam.toString(), true);

					// Only a 200 reply is read. The body is read line by line and the separator is
					// added back before the text is parsed as JSON.
					if (response.getStatusCode() == 200)
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
						String line = null;
						StringBuffer contents = new StringBuffer("");
						String NEW_LINE = System.getProperty("line.separator");
						try
						{
							while ((line = reader.readLine()) != null)
							{
								contents.append(line + NEW_LINE);
							}
						} finally
						{
							// The reader is closed in finally, so the stream is released even if a
							// read fails partway.
							reader.close();
						}
						String responseData = contents.toString();
						Log.e(AppConstants.TAG, responseData);
						JSONObject profileResponse = new JSONObject(responseData);

						// The parsed object is passed as msg.obj with what = 1, which the handler
						// casts back to JSONObject.
						getProfileHandler.obtainMessage(1, profileResponse).sendToTarget();
					} else
					{
						getProfileHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e)
				{
					// Any failure, whether network, I/O or JSON, is reported as one generic
					// network failure string with what = 0.
					e.printStackTrace();
					String response = myContext.getResources().getString(R.string.id_network_response_failure);
					getProfileHandler.obtainMessage(0, response).sendToTarget();
				}
			}
		})).start();
	}

	/*
	 * Showing Alert Message
	 */
	public void showMessageBox(String title, String message, final Context context)
	{
		new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog))
				.setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
	/**
	 * Shows one dot per photo for counts from 2 to 6. A single photo or none hides all six,
	 * because there is nothing to switch between, and a count above 6 matches no branch, so the
	 * visibility stays as it was.
	 */
	public void initImageCircles()
	{
		int totalImage = ItemsImagesList.size();
		if (totalImage == 0 || totalImage == 1)
		{

			image_1.setVisibility(View.GONE);
			image_2.setVisibility(View.GONE);
			image_3.setVisibility(View.GONE);
			image_4.setVisibility(View.GONE);
			image_5.setVisibility(View.GONE);
			image_6.setVisibility(View.GONE);

		}
		else if (totalImage == 2)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.GONE);
			image_4.setVisibility(View.GONE);
			image_5.setVisibility(View.GONE);
			image_6.setVisibility(View.GONE);
		}
		else if (totalImage == 3)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.GONE);
			image_5.setVisibility(View.GONE);
			image_6.setVisibility(View.GONE);
		}
		else if (totalImage == 4)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.VISIBLE);
			image_5.setVisibility(View.GONE);
			image_6.setVisibility(View.GONE);
		}
		else if (totalImage == 5)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.VISIBLE);
			image_5.setVisibility(View.VISIBLE);
			image_6.setVisibility(View.GONE);
		}
		else if (totalImage == 6)
		{
			image_1.setVisibility(View.VISIBLE);
			image_2.setVisibility(View.VISIBLE);
			image_3.setVisibility(View.VISIBLE);
			image_4.setVisibility(View.VISIBLE);
			image_5.setVisibility(View.VISIBLE);
			image_6.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Requires nSelectedImageIndex to be within ItemsImagesList. The cover path is preferred, with
	 * the medium path as fallback, and the old bitmap is cleared first so the previous photo does
	 * not stay while the new one loads.
	 */
	public void setImage()
	{
		MediaInfo mediaInfo = ItemsImagesList.get(nSelectedImageIndex);
		img_logo.setImageBitmap(null);
		if (mediaInfo.csImageCover != null && mediaInfo.csImageCover.length() > 0)
			CommonMethods.ShowImageWithCrop(myContext, img_logo, mediaInfo.csImageCover);
		else
			CommonMethods.ShowImageWithCrop(myContext, img_logo, mediaInfo.csMediumPath);
		updateImageCircle();
	}
	/**
	 * Every dot is first reset to the hollow drawable and then the selected one is filled. An
	 * index above 5 leaves all six hollow.
	 */
	public void updateImageCircle()
	{
		image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		image_6.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_holo, myContext));
		if (nSelectedImageIndex == 0)
		{
			image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 1)
		{
			image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 2)
		{
			image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 3)
		{
			image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 4)
		{
			image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
		else if (nSelectedImageIndex == 5)
		{
			image_6.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.image_circle_fill, myContext));
		}
	}
	/**
	 * This method calls the profile's phone number
	 */
	public void callOnMobile()
	{
		// An empty phone number does nothing. ACTION_CALL dials directly and needs the CALL_PHONE
		// permission, so a SecurityException or any other failure is shown as a toast and the
		// tracking action is not sent.
		CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT","Call","Enquired");
		if (csPhone.length() > 0)
		{
			try
			{
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + csPhone));
				startActivity(callIntent);
				ActivityTracking activityTracking = new ActivityTracking(this);
				activityTracking.sendAction(csTrackingID, Enquiry.ENQUIRY_TYPE_Call,csPhone);
			} catch (SecurityException exception)
			{
				Toast toast = Toast.makeText(myContext, exception.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
			catch (Exception e)
			{
				Toast toast = Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	/**
	 * This method asks for the call permission, then calls the number
	 */
	public void CallOnPhone()
	{
		// Request code 100 is matched in onRequestPermissionsResult, which places the call once
		// the permission is granted. If the permission is already held, the call is placed at
		// once.
		if (ContextCompat.checkSelfPermission(myContext, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(myContext, new String[]{android.Manifest.permission.CALL_PHONE}, 100);
		}
		else
		{
			callOnMobile();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults)
	{
		switch (requestCode)
		{
			case 100:
			{
				// A denied or empty result does nothing, and the user has to tap call again.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					callOnMobile();
				}
			}
			break;
		}
	}

	/*
     * Opens the conversation with the owner, or mobile registration if the user has no number
     */
	public void SendMessage()
	{
		// Setting bRefresh makes onResume reload the profile when the user comes back from the
		// messaging screens.
		bRefresh = true;
		CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_MACHINERY_PROFILE","Message","Enquired");
		Intent intent;
		// The owner is wrapped as a single contact, built from the id and name read from the
		// profile, and passed on to either registration or a new message.
		AppContact appContact = new AppContact(csUserID, "", csUserName, "", AppContact.ContactOptions.eContact);
		ArrayList<AppContact> appContacts = new ArrayList<>();
		appContacts.add(appContact);
		// A user with no phone number on file is sent to register one, carrying the owner contact,
		// and no message screen opens yet.
		if (AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0)
		{
			intent = new Intent(myContext, RegisterMobileActivity.class);
			intent.putExtra("appContacts", appContacts);
			startActivity(intent);

		} else
		{
			// The prefilled text is formatted with the user's first name, the listing name and the
			// word for profile.
			String csDefaultMessage = String.format(getResources().getString(R.string.id_enquire_message_detail_text), AppConstants.appContact.csFirstName,csMachineryName,getResources().getString(R.string.id_profile));
			// An existing thread id opens that conversation; otherwise a new message to the owner
			// starts, marked as an enquiry. Both paths pass the listing type, id and tracking id.
			if (csMessageThreadID != null && csMessageThreadID.length() > 0)
			{
				intent = new Intent(myContext, ViewMessagesActivity.class);
				intent.putExtra("message", csDefaultMessage);
				intent.putExtra("chat_id", csMessageThreadID);
				intent.putExtra("type", AppConstants.MACHINERY);
				intent.putExtra("id", csMachineryID);
				intent.putExtra("csTrackingID",csTrackingID);
				startActivity(intent);
			} else
			{
				intent = new Intent(myContext, NewMessageActivity.class);
				intent.putExtra("message", csDefaultMessage);
				intent.putExtra("appContacts", appContacts);
				intent.putExtra("type", AppConstants.MACHINERY);
				intent.putExtra("id", csMachineryID);
				intent.putExtra("csTrackingID", csTrackingID);
				intent.putExtra("isEnquire", true);
				startActivity(intent);
			}
		}
		enquire_popup.setVisibility(View.GONE);
	}
	public void UnBlockMessage()
	{
		try
		{
			// Shows the owner's name in the prompt. Confirming starts updateContact, whose handler
			// continues to SendMessage once the unblock succeeds.
			String unblockMessage = String.format(getResources().getString(R.string.id_unblock_and_proceed), csUserName);
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			builder.setMessage(unblockMessage);

			builder.setPositiveButton(getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					updateContact();
					dialog.cancel();
				}
			});

			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			builder.show();

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Sends an unblock request to the "/cbu" path on a worker thread while a non-cancellable
	 * progress dialog is shown. The data is an array holding one object with the owner's user id,
	 * plus the language code and mode "unblock"; the reply goes to updateContactHandler.
	 */
	public void updateContact()
	{
		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.id_unblock_contact), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		new Thread((new Runnable()
		{

			@Override
			public void run()
			{
				HttpAppRequest appRequest = new HttpAppRequest(myContext);
				try
				{
					JSONObject appParam = new JSONObject();
					/* Create Filter */
					JSONArray jsonArray = new JSONArray();
					JSONObject jsonObject = new JSONObject();
					JSONObject profileFilterObject = new JSONObject();
					JSONObject contactFilterObject = new JSONObject();
					contactFilterObject.put("id",csUserID);
					jsonArray.put(contactFilterObject);

					appParam.put("data",jsonArray);
					appParam.put("lang",CommonMethods.getLangCode());
					appParam.put("mode","unblock");

					Log.e(AppConstants.TAG,"Send AppMessage Param =  "+appParam.toString());

					AppResponse response = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/cbu", appParam.toString(), true);

					// The reply is handled the same way as in the profile fetch: only a 200 body
					// is read and parsed, and any exception becomes what = 0 with the generic
					// failure string.
					if (response.getStatusCode() == 200)
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
						String line = null;
						StringBuffer contents = new StringBuffer("");
						String NEW_LINE = System.getProperty("line.separator");
						try
						{
							while ((line = reader.readLine()) != null)
							{
								contents.append(line + NEW_LINE);
							}
						} finally
						{
							reader.close();
						}
						String responseData = contents.toString();
						JSONObject contactObject = new JSONObject(responseData);
						Log.e(AppConstants.TAG,responseData);
						updateContactHandler.obtainMessage(1,contactObject).sendToTarget();
					}
					else
					{
						updateContactHandler.sendEmptyMessage(-1);
					}
				}catch (Exception e)
				{
					e.printStackTrace();
					String response = myContext.getResources().getString(R.string.id_network_response_failure);
					updateContactHandler.obtainMessage(0,response).sendToTarget();
				}
			}
		})).start();
	}
	/**
	 * Runs on the main thread like getProfileHandler. A contacts object whose status is "success"
	 * clears isBlocked and goes straight on to SendMessage; any other status shows nothing.
	 */
	Handler updateContactHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try
				{

					JSONObject response = (JSONObject)msg.obj;

					if(response.has("contacts"))
					{
						JSONObject contactObject = response.getJSONObject("contacts");
						if(contactObject.has("status") && contactObject.getString("status").equalsIgnoreCase("success"))
						{
							isBlocked = false;
							SendMessage();
						}
					}
					else if (response.has("code"))
					{
						response.getString("code");
						String responseMessage = response.getString("Error");
						CommonMethods.showMessageBox("", responseMessage, myContext);
					}
				} catch (JSONException e)
				{

					CommonMethods.showMessageBox("", e.getMessage(), myContext);

				}
			} else if (msg.what == 0)
			{
				String response = (String) msg.obj;
				CommonMethods.showMessageBox("", response, myContext);
			}

		}
	};
}
