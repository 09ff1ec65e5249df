/*
 * Shows one worker's profile, loaded from the server by the ID passed in the launch extra
 * "csWorkerID", and offers actions on it. onCreate creates a Worker that holds only that ID. When
 * bRefresh is set, onResume starts getWorkerProfileData, whose background thread posts the JSON
 * reply to getItemtHandler on the main thread; the handler fills the worker and the views. onClick
 * then branches on those worker fields to message the owner (unblocking first if needed), call
 * after a permission check and a confirmation, open the website in the embedded WebView, download
 * and open the resume, or add the worker to a group or remove it, with MyGroups results returning
 * through the listener methods. The worker object, bRefresh and the progressDialog are shared by
 * the fetch, the download and the click paths.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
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
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.AppWebClient;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGroups;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.listing.worker.Worker;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every view registered in init, as the map callback and as the
 * MyGroups listener, so all of those results come back to methods of this one activity.
 */
public class ViewWorkerProfileActivity extends FragmentActivity implements View.OnClickListener, OnMapReadyCallback, MyGroups.MyGroupsListener {

	LayoutInflater inflator;
	ImageView btn_cancel;
	LinearLayout btn_enquire, btn_view_resume, message_layout, call_layout, website_layout, rating_layout, enquire_popup;
	LinearLayout skills_column_1, skills_column_2, task_categories_column_1, task_categories_column_2;
	RelativeLayout add_group_layout, layout_skills, layout_task_categories;

	/**
	 * Set to this in init and used both as a Context and as the Activity for dialogs, permission
	 * requests and intents; it is null until init runs.
	 */
	ViewWorkerProfileActivity myContext;
	ScrollView scrollLayout;
	TextView text_worker_name, text_address, text_profile_update;
	TextView text_description;
	TextView text_call, text_website, text_Enquire;
	TextView text_entity_status;

	ImageView img_share, img_add_group;

	View view_image, navigation;
	WebView webView;
	ViewImage viewImage;
	/**
	 * Stays null until navigationBarInit; onResume dereferences it, so onCreate has to call
	 * navigationBarInit, which it does before any resume.
	 */
	BottomNavigationBar bottomNavigationBar = null;


	MyGroups myGroups;
	/**
	 * Replaced by the list that MyGroups delivers in onGetMyGroups; GroupAdapter.getView reads
	 * this field by position, so it must be the same list object the adapter was built with.
	 */
	ArrayList<GroupInfo> groupInfoList = new ArrayList<GroupInfo>();
	private Dialog groupDialog;
	/**
	 * Request code for the new-folder screen; onActivityResult reloads the profile only for this
	 * code.
	 */
	int ADD_GROUP_INTENT = 1001;
	/**
	 * Passed as the starting "imageIndex" when the full-screen image viewer opens.
	 */
	int nSelectedImageIndex = 0;
	/**
	 * Shared by the profile fetch and DownloadTask; each one replaces it on start and dismisses
	 * the current instance when it finishes.
	 */
	ProgressDialog progressDialog;
	MessageModuleParser messageModuleParser;


	/**
	 * Holds all profile state; onCreate sets only csWorkerID, and getItemtHandler fills the rest.
	 * onClick ignores every click until csWorkerName is non-empty, that is, until a profile has
	 * loaded.
	 */
	Worker worker = null;
	/**
	 * Starts true so the first resume loads the profile. It is set true again before opening the
	 * edit or messaging screens, so returning from them reloads.
	 */
	boolean bRefresh = true;

	/**
	 * Fetches at most once per setting of bRefresh. The flag is cleared even when the network
	 * check fails, so a later resume does not retry until some action sets it again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bottomNavigationBar.setRequiredSave(false);
		if (bRefresh) {
			if (!CommonMethods.isNetworkAvailable(myContext)) {
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
			} else {
				// A missing or empty ID skips the request, and the screen stays empty.
				if (worker.csWorkerID != null && worker.csWorkerID.length() > 0) {
					getWorkerProfileData();
				} // if
			} // if internet available

			bRefresh = false;
		} // if
	}


	/**
	 * The theme has to be set before super.onCreate and setContentView for it to apply to the
	 * inflated layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (CommonMethods.isBuildBelowLollipop())
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_worker_profile);
		Logger.writeErrorLog(this, this.getClass().getSimpleName()+": class started");

		// Expects the launching intent to carry extras; if "csWorkerID" is absent, the ID stays
		// null and onResume skips the fetch.
		Bundle bundle = getIntent().getExtras();
		worker = new Worker();
		worker.csWorkerID = bundle.getString("csWorkerID");

		// init runs first because navigationBarInit passes myContext, which init assigns.
		init();

		navigationBarInit();
	}

	/**
	 * The settings item is consumed and nothing else happens; all other items go to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// When nothing lies below this screen in the task, back asks for confirmation before
		// closing instead of leaving at once.
		if (myContext.isTaskRoot()){
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		}else
			super.onBackPressed();
	}

	/**
	 * Confirmation dialog for leaving the app: Yes finishes the activity, No only closes the
	 * dialog.
	 */
	public void exitMessage(){
		try
		{
			android.app.AlertDialog.Builder alert_box = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alert_box.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			alert_box.setTitle(getResources().getString(R.string.id_confirm_exit));
			alert_box.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int arg1) {
					finish();
					dialog.cancel();
				}
			});
			alert_box.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();
				}
			});
			alert_box.show();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Binds the layout's views and registers this activity as the click listener. myContext is
	 * assigned first because every later call uses it.
	 */
	public void init() {
		myContext = this;

		messageModuleParser = new MessageModuleParser(this);

		inflator = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view_image = findViewById(R.id.view_image);
		btn_cancel = (ImageView) findViewById(R.id.btnCancel);
		img_add_group = (ImageView) findViewById(R.id.img_add_group);
		img_share = (ImageView) findViewById(R.id.img_share);
		text_worker_name = (TextView) findViewById(R.id.text_worker_name);
		text_address = (TextView) findViewById(R.id.text_address);
		text_profile_update = (TextView) findViewById(R.id.text_profile_update);
		text_description = (TextView) findViewById(R.id.text_description);

		text_call = (TextView) findViewById(R.id.text_call);
		text_website = (TextView) findViewById(R.id.text_website);
		text_Enquire = (TextView) findViewById(R.id.text_Enquire);
		text_entity_status = (TextView) findViewById(R.id.text_entity_status);


		btn_enquire = (LinearLayout) findViewById(R.id.btn_enquire);
		btn_view_resume = (LinearLayout) findViewById(R.id.btn_view_resume);
		enquire_popup = (LinearLayout) findViewById(R.id.enquire_popup);
		message_layout = (LinearLayout) findViewById(R.id.message_layout);
		call_layout = (LinearLayout) findViewById(R.id.call_layout);
		website_layout = (LinearLayout) findViewById(R.id.website_layout);
		rating_layout = (LinearLayout) findViewById(R.id.rating_layout);
		skills_column_1 = (LinearLayout) findViewById(R.id.skills_column_1);
		skills_column_2 = (LinearLayout) findViewById(R.id.skills_column_2);
		task_categories_column_1 = (LinearLayout) findViewById(R.id.task_categories_column_1);
		task_categories_column_2 = (LinearLayout) findViewById(R.id.task_categories_column_2);
		add_group_layout = (RelativeLayout) findViewById(R.id.add_group_layout);
		layout_skills = (RelativeLayout) findViewById(R.id.layout_skills);
		layout_task_categories = (RelativeLayout) findViewById(R.id.layout_task_categories);
		scrollLayout = (ScrollView) findViewById(R.id.scrollLayout);
		webView = (WebView) findViewById(R.id.webView);

		btn_cancel.setOnClickListener(myContext);
		img_add_group.setOnClickListener(myContext);
		img_share.setOnClickListener(myContext);
		btn_enquire.setOnClickListener(myContext);
		btn_view_resume.setOnClickListener(myContext);
		message_layout.setOnClickListener(myContext);
		call_layout.setOnClickListener(myContext);
		website_layout.setOnClickListener(myContext);
		rating_layout.setOnClickListener(myContext);


		// The listener set here receives group lists, update results and failures from MyGroups.
		myGroups = new MyGroups(myContext);
		myGroups.setListener(this);

		// Website links open inside this screen's WebView, not in an external browser; JavaScript
		// is enabled for those pages.
		webView.setWebViewClient(new AppWebClient());
		webView.getSettings().setJavaScriptEnabled(true);

		// ViewImage runs the image gallery in view_image; on tablets it gets a background colour
		// and the normal display mode.
		viewImage = new ViewImage(myContext, view_image);

		if(getResources().getBoolean(R.bool.isTablet)){
			viewImage.setBackgroundColor();
			viewImage.isShowNormal = true;
		}
	}

	/**
	 * Takes the shared BottomNavigationBar from the application, binds it to this screen's
	 * navigation view, tags its events with this screen's name and highlights the search tab.
	 */
	public void navigationBarInit(){
		navigation = findViewById(R.id.navigation);
		bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("VIEW_WORKER_PROFILE");
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
		bottomNavigationBar.setRequiredSave(false);
	}

	@Override
	public void onClick(View v) {

		// A profile counts as loaded when it has a name; before that, clicks fall through and do
		// nothing.
		if (worker.csWorkerName != null && worker.csWorkerName.length() > 0) {
			switch (v.getId()) {
				case R.id.message_layout:
					// The user counts as logged in only when both key strings of the current
					// contact are non-empty; otherwise the login screen opens.
					if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
						// A blocked contact is first confirmed and unblocked; updateContactHandler
						// then calls SendMessage.
						if (worker.isBlocked) {
							// UnBlock Contact and then send Message
							UnBlockMessage();
						} else {
							SendMessage();
						}
					} else {
						CommonMethods.openLoginActivity(myContext);
					} // if

					break;
				// Runs the permission request or the charge confirmation. The enquiry popup is
				// hidden whether or not the call goes ahead.
				case R.id.call_layout:
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Call", "Enquired");
					try {
						CallOnPhone();
					}catch (Exception e){
						e.printStackTrace();
					}
					enquire_popup.setVisibility(View.GONE);
					break;

				case R.id.website_layout:
					// Does nothing when no website is known. The normalized URL is stored back
					// into the worker, so later clicks reuse it. The WebView replaces the scroll
					// content until btnCancel switches back.
					if (worker.csWebsite.length() > 0) {
						worker.csWebsite = CommonMethods.formattedUrl(worker.csWebsite);
						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Website", "Enquired");
						Log.d("WebsiteCheck", "onClick: ViewWorkerProfileActivity" + worker.csWebsite);
						webView.loadUrl(worker.csWebsite);
						webView.setVisibility(View.VISIBLE);
						scrollLayout.setVisibility(View.GONE);
						enquire_popup.setVisibility(View.GONE);
					}
					break;

				case R.id.rating_layout:
					// Ratings open only for a listing that the handler marked available, meaning
					// it is not deactivated, expired or under review.
					if (worker.isAvailable) {
						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "RATINGS", "Enquired");
						Intent intent = new Intent(myContext, ViewRatingActivity.class);
						intent.putExtra("csID", worker.csWorkerID);
						intent.putExtra("csType", AppConstants.WORKER);
						startActivity(intent);
					}
					break;

				// For the owner this button is labelled edit and opens AddWorkerProfileActivity,
				// with bRefresh set so the profile reloads on return. For anyone else it toggles
				// the popup holding the message, call and website actions.
				case R.id.btn_enquire:

					if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
						if(!worker.isOwner) {
							if (enquire_popup.getVisibility() == View.VISIBLE)
								enquire_popup.setVisibility(View.GONE);
							else
								enquire_popup.setVisibility(View.VISIBLE);
						}else{
							bRefresh = true;
							Intent intent = new Intent(myContext, AddWorkerProfileActivity.class);
							intent.putExtra("csWorkerID", worker.csWorkerID);
							intent.putExtra("csWorkerName", worker.csWorkerName);
							intent.putExtra("isFromView", true);
							startActivity(intent);
						}

					} else {
						CommonMethods.openLoginActivity(myContext);
					}
					break;

				case R.id.img_add_group:
					if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
						// The branches follow the icon chosen in the handler. The owner edits, a
						// worker already in a group is removed from worker.csGroupID after
						// confirmation, and otherwise the groups not yet holding this worker are
						// requested, which leads to onGetMyGroups and the picker.
						if(worker.isOwner){
							Intent intent = new Intent(myContext, AddWorkerProfileActivity.class);
							intent.putExtra("csWorkerID", worker.csWorkerID);
							intent.putExtra("csWorkerName", worker.csWorkerName);
							intent.putExtra("isFromView", true);
							startActivity(intent);
						}else if (worker.isInGroup) {
							if (CommonMethods.isNetworkAvailable(myContext)) {
								CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Group_Function", "Used");
								UnGroupEntityMessage(worker.csGroupID, worker.csWorkerID, AppConstants.WORKER);
							} else {
								CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
							}
						} else {
							if(worker.isAvailable) {
								CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Group_Function", "Used");
								myGroups.getFilteredGroupList(AppConstants.appContact.csUserID, AppConstants.WORKER, "notingroups");
							}
						}
					} else {
						CommonMethods.openLoginActivity(myContext);
					}
					break;

				case R.id.btnCancel:
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Header_Tab_Bar", "Close");
					// While the website is shown, the first cancel returns to the profile; a
					// cancel on the profile itself closes the screen.
					if (webView.getVisibility() == View.VISIBLE) {
						webView.setVisibility(View.GONE);
						scrollLayout.setVisibility(View.VISIBLE);
					} else {
						finish();
					}
					break;

				case R.id.btn_view_resume:
					if (worker.resumeInfo != null) {
						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Resume", "Click_To_View");
						// The cache name is the text after the last '/', so ".../files/cv.pdf"
						// gives "cv.pdf". Resumes with the same file name therefore share one
						// cache file, and a file already on disk is opened without downloading.
						String csFileName = worker.resumeInfo.csDocumentURL.substring(worker.resumeInfo.csDocumentURL.lastIndexOf('/') + 1, worker.resumeInfo.csDocumentURL.length());

						String csCachePath = CommonMethods.getExternalWorkAppFolderPath() + "/" + csFileName;
						File file = new File(csCachePath);
						if (file.exists())
							OpenDocumentFile(csCachePath);
						else
							DownloadDocument();
					}

					break;

				case R.id.img_share:
					if(worker.isAvailable) {
						CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Result", "Shared");
						ShareApp.shareCreatedViewedProfilePost(myContext, worker.csWorkerName, AppConstants.WORKER, worker.csWorkerID, worker.isOwner, worker.isOwner);
					}
					break;

				// Opens the full-screen viewer only when the worker's media list has entries,
				// passing the list, the title and the current index.
				case R.id.img_fullscreen:
					CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Larger_Image", "Click_To_View");
					if (worker.mediaInfoList.size() > 0) {
						Intent intent = new Intent(myContext, FullScreenImage.class);
						intent.putExtra("imageIndex", nSelectedImageIndex);
						intent.putExtra("mediaInfoList", worker.mediaInfoList);
						intent.putExtra("Title", worker.csWorkerName);
						intent.putExtra("isViewOnly", true);
						startActivity(intent);
					}
					break;

				default:
					break;
			}
		} // if

	} // onClick

	/**
	 * Adds a "-1" entry at the end for creating a new folder. With a non-null list the size check
	 * then always passes, so the picker opens even when the server returned no groups and offers
	 * only that entry.
	 */
	@Override
	public void onGetMyGroups(ArrayList<GroupInfo> groupInfoList) {
		this.groupInfoList = groupInfoList;
		GroupInfo groupInfo = new GroupInfo("-1", getResources().getString(R.string.id_new_folder_with_plus), "", "", null, AppConstants.GENERAL_GROUP);
		this.groupInfoList.add(groupInfo);
		if (this.groupInfoList.size() > 0)
			showAddGroupView();
	}

	/**
	 * An addition shows the saved-in-folder message, whose OK reloads; a removal reloads at once,
	 * so isInGroup and the group icon are refreshed.
	 */
	@Override
	public void onUpdateMyGroup(boolean isAddToGroup) {
		if(isAddToGroup){
			AddBookmarkMessage();
		}else {
			getWorkerProfileData();
		}
	}

	@Override
	public void onGetMyGroupsFailed(String reasonCode, String reasonText) {
		CommonMethods.showMessageBox("", getString(R.string.id_error_code)+" "+reasonCode+"\n"+ getResources().getString(R.string.id_error_reason)+ " " +reasonText, myContext);
	}

	/**
	 * Needs csLatitude and csLongitude from a loaded profile. parseDouble throws
	 * NullPointerException on null and NumberFormatException on text that is not a number. The
	 * camera centres on the point at zoom 10.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		double nLatitude = Double.parseDouble(worker.csLatitude);
		double nLongitude = Double.parseDouble(worker.csLongitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(nLatitude,nLongitude),10f));
	}
	/**
	 * Shows a progress dialog the user cannot dismiss, then posts to getItemtHandler from a worker
	 * thread: what 1 carries the parsed JSON, -1 means a non-200 status, and 0 carries an error
	 * text after any exception.
	 */
	public void getWorkerProfileData() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread syncThread = new Thread(new Runnable() {
			public void run() {

				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

				try {
					JSONObject jsonObject = new JSONObject();

					JSONObject loopForEachItem = new JSONObject();
					JSONObject jsonObjectValues = new JSONObject();
					// The request body has the form {"data":{"id":<worker id>},"lang":<language
					// code>}.
					jsonObjectValues.put("id", worker.csWorkerID);
					jsonObject.put("data", jsonObjectValues);
					jsonObject.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "View Worker Param = "+jsonObject.toString());
					// Sends the body with a PUT to the configured base URL followed by "/vwp2".
					AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vwp2", jsonObject.toString(), true);
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer stringBuffer = new StringBuffer("");
						String respBody = "";
						// The response lines are joined again with the platform line separator;
						// JSON parsing ignores the added whitespace.
						String NL = System.getProperty("line.separator");
						try {
							while ((respBody = bufferedReader.readLine()) != null) {
								stringBuffer.append(respBody + NL);
							}
						} finally {
							bufferedReader.close();
						}

						String strResponse = stringBuffer.toString();
						Log.e(AppConstants.TAG, strResponse);

						JSONObject jsonData = new JSONObject(strResponse);

						getItemtHandler.obtainMessage(1, jsonData).sendToTarget();
					} else {
						// The handler only dismisses the dialog for -1, so a non-200 status shows
						// no message.
						getItemtHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String strErrMsg = getResources().getString(R.string.id_network_response_failure);
					getItemtHandler.obtainMessage(0, strErrMsg).sendToTarget();
				}


			} // run
		});

		syncThread.start();
	}


	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may update views. The dialog is dismissed for every message code, including -1.
	 */
	Handler getItemtHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();

			if (msg.what == 1) {
				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// A reply holds either a "workerprofile" array, of which only the first entry
					// is read, or an error object with "code" and "Error".
					if(jsonObject.has("workerprofile")) {

						JSONArray workerProfile = jsonObject.getJSONArray("workerprofile");
						JSONObject workerInfo = workerProfile.getJSONObject(0);
						String csWorkerUserID = workerInfo.getString("userid");
						String firstname = workerInfo.getString("firstname");
						String lastname = workerInfo.getString("lastname");
						worker.csWorkerName = workerInfo.getString("name");
						worker.csDescription = workerInfo.getString("description");

						String updatedate = workerInfo.getString("updatedate");

						worker.csPhone = workerInfo.getString("phone");
						worker.csEmail = workerInfo.getString("email");
						worker.csWebsite = workerInfo.getString("website");

						worker.csAddress = workerInfo.getString("area");
						// Joins area, city and country with ", " and skips the separator only when
						// the text built so far is empty. Area "" + city "Pune" + country "India"
						// gives "Pune, India"; area "Baner" gives "Baner, Pune, India".
						worker.csAddress = (worker.csAddress != null && worker.csAddress.length() > 0) ? worker.csAddress + ", " + workerInfo.getString("city") : workerInfo.getString("city");
						worker.csAddress = (worker.csAddress != null && worker.csAddress.length() > 0) ? worker.csAddress + ", " + workerInfo.getString("countryname") : workerInfo.getString("countryname");
						worker.csLatitude = workerInfo.getString("latitude");
						worker.csLongitude = workerInfo.getString("longitude");
						worker.csGroupID = workerInfo.getString("group_id");
						worker.csTrackingID = workerInfo.getString("ActivityTrackingId");
						worker.csStatus = workerInfo.getString("status");

						// This server value is overwritten below by the XMPP block-list check, so
						// the XMPP result is what onClick acts on.
						worker.isBlocked = workerInfo.getInt("is_blocked") == 1;

						worker.isSameCountry = workerInfo.getInt("isSameCountry") == 1;
						worker.isOwner = workerInfo.getInt("owner") == 1;
						worker.isInGroup = workerInfo.getInt("in_groups") == 1;


						// The chat JID is userid@<XMPP domain>. The derived thread ID is kept only
						// if that conversation exists in the local database; otherwise it is
						// emptied, and SendMessage then starts a new message instead of opening a
						// thread.
						String entityJID = csWorkerUserID + "@" + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL();
						worker.isBlocked = MyXMPP.isUserBlocked(entityJID);
						String threadID = MyXMPP.getSingleChatId(entityJID);
						if(!messageModuleParser.isConversationInDB(threadID)){
							threadID = "";
						}

						// Builds the owner contact as "firstname lastname" for the unblock dialog
						// and for messaging, carrying the JID, thread ID and block state.
						AppContact contact = new AppContact(csWorkerUserID, "", firstname + " " + lastname, "", AppContact.ContactOptions.eContact);
						contact.csEJabberedId = MyXMPP.createEntityBareJID(entityJID);
						contact.csThreadID = threadID;
						contact.isBlocked = worker.isBlocked;
						worker.ownerContact = contact;
						// The listing starts as available and the status label hidden. A status
						// equal to deactivate, expire or under review (ignoring case) shows the
						// matching label and clears availability, which disables ratings, sharing
						// and grouping.
						worker.isAvailable = true;
						text_entity_status.setVisibility(View.GONE);
						if(worker.csStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
							text_entity_status.setText(getResources().getString(R.string.id_de_activated));
							text_entity_status.setVisibility(View.VISIBLE);
							worker.isAvailable = false;
						}

						if(worker.csStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
							text_entity_status.setText(getResources().getString(R.string.id_expired));
							text_entity_status.setVisibility(View.VISIBLE);
							worker.isAvailable = false;
						}else if(worker.csStatus.equalsIgnoreCase(AppConstants.LISTING_UNDER_REVIEW)) {
							text_entity_status.setText(getResources().getString(R.string.id_under_review));
							text_entity_status.setVisibility(View.VISIBLE);
							worker.isAvailable = false;
						}


						JSONObject jsonObjectResume = workerInfo.getJSONObject("resume");
						JSONArray jsonArrayMedia = workerInfo.getJSONArray("workerimage");
						ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

						// Reads at most the first 6 images and skips entries with no full-size
						// URL. An entry without "order" takes its 1-based position, so the third
						// entry gets 3. The list is sorted before it goes to the gallery.
						for (int index1 = 0; index1 < jsonArrayMedia.length() && index1 < 6; index1++) {
							JSONObject jsonObjectMedia = jsonArrayMedia.getJSONObject(index1);
							String id = jsonObjectMedia.getString("id");
							String title = jsonObjectMedia.getString("title");
							String csImageURLThumb = jsonObjectMedia.getString("image_thumb");
							String csImageURLMedium = jsonObjectMedia.getString("image_medium");
							String csImageURLFull = jsonObjectMedia.getString("image_full");

							String coverimage = jsonObjectMedia.getString("coverimage");
							if (csImageURLFull != null && csImageURLFull.length() > 0) {
								int index;
								if(jsonObjectMedia.has("order"))
									index = jsonObjectMedia.getInt("order");
								else
									index = index1 + 1;

								mediaInfoList.add(new MediaInfo(index, coverimage, csImageURLThumb, csImageURLMedium, csImageURLFull));							}
						}

						if (mediaInfoList.size() > 0) {
							CommonMethods.sortImageInfoList(mediaInfoList);
							viewImage.initImageList(mediaInfoList, worker.csWorkerName);
						}

						// Reset on every load, so a resume removed on the server hides the button;
						// it is set only when the reply has "image_full".
						worker.resumeInfo = null;
						if (jsonObjectResume.has("image_full")) {
							String csDocumentID = jsonObjectResume.getString("id");
							String csDocumentURL = jsonObjectResume.getString("image_full");
							String csDocumentName = jsonObjectResume.getString("title");


							worker.resumeInfo = new DocumentInfo(csDocumentID, csDocumentName, csDocumentURL);
						}

						// The profile may be reloaded, so start from empty lists
						worker.Skills.clear();
						// getJSONArray throws JSONException when the key is missing; the catch at
						// the end of this block then shows that message.
						JSONArray jsonArraySkills = workerInfo.getJSONArray("skills");
						if (jsonArraySkills != null && jsonArraySkills.length() > 0) {
							for (int index1 = 0; index1 < jsonArraySkills.length(); index1++) {
								JSONObject jsonObjectSkills = jsonArraySkills.getJSONObject(index1);
								String skill = jsonObjectSkills.getString("skill");
								worker.Skills.add(skill);
							} // for

							updateSkillsList();
							layout_skills.setVisibility(View.VISIBLE);

						} else {
							layout_skills.setVisibility(View.GONE);
						}


						worker.TaskCategoryList.clear();
						JSONArray jsonArrayTaskCategories = workerInfo.getJSONArray("taskcategories");
						if (jsonArrayTaskCategories != null && jsonArrayTaskCategories.length() > 0) {
							for (int index = 0; index < jsonArrayTaskCategories.length(); index++) {
								JSONObject jsonObjectTaskCategory = jsonArrayTaskCategories.getJSONObject(index);
								String csTaskCategoryId = jsonObjectTaskCategory.getString("TaskCategoryId");
								String csTaskCategoryDesc = jsonObjectTaskCategory.getString("TaskCategoryDesc");

								OptionType optionType = new OptionType(csTaskCategoryId, csTaskCategoryDesc);
								worker.TaskCategoryList.add(optionType);
							} // for

							updateTaskCategoryList();
							layout_task_categories.setVisibility(View.VISIBLE);

						} else {
							layout_task_categories.setVisibility(View.GONE);
						}

						text_worker_name.setText(worker.csWorkerName);
						text_address.setText(worker.csAddress);
						text_description.setText(worker.csDescription);

						// updatedate is read as epoch seconds. The cast to long comes before the
						// multiplication by 1000, because a value such as 1,700,000,000 s times
						// 1000 would overflow an int (max 2,147,483,647).
						int nSec = Integer.parseInt(updatedate);
						TimeDifference difference = new TimeDifference(System.currentTimeMillis(), ((long) nSec * 1000), true, myContext);
						String duration = difference.getDifferenceString();
						text_profile_update.setText(duration);


						if (worker.resumeInfo == null) {
							btn_view_resume.setVisibility(View.GONE);
						} else {
							btn_view_resume.setVisibility(View.VISIBLE);
						}


						// Only the text is greyed for a missing website or phone. The website
						// click still does nothing for an empty URL, and the call click still
						// reaches the permission step.
						if (worker.csWebsite == null || worker.csWebsite.length() <= 0) {
							text_website.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
						}

						if (worker.csPhone == null || worker.csPhone.length() <= 0) {
							text_call.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, myContext));
						}

						// The owner sees an edit label and an edit icon, which match the owner
						// branches in onClick. Other users see an icon that depends on group
						// membership.
						if (worker.isOwner) {
							text_Enquire.setText(getResources().getString(R.string.id_edit));
							img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.my_home_edit, myContext));
						}else{
							if (worker.isInGroup)
								img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.view_add_group, myContext));
							else
								img_add_group.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, myContext));
						}

					}else if(jsonObject.has("code")){
						//Error message
						String status = jsonObject.getString("code");
						// The server's error text is shown with this class's showMessageBox, whose
						// OK closes the screen.
						String message = jsonObject.getString("Error");

						showMessageBox("", message, myContext);

					}


				} catch (JSONException e) {
					// Field errors in the profile JSON are shown with the shared message box,
					// which leaves the screen open.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			} // if
		}
	}; // getItemtHandler

	/**
	 * Receives the unblock result through the main-thread Looper before touching the UI. On
	 * success it clears the local flag so the next message click skips the unblock step, then
	 * continues with SendMessage.
	 */
	Handler updateContactHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				worker.isBlocked = false;
				SendMessage();
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			} // if
		}
	}; // updateContactHandler

	/**
	 * Unlike the CommonMethods version, OK here finishes the activity, so a server error response
	 * closes the profile screen.
	 */
	public void showMessageBox(final String strTitle, String strMessage, final Context context) {
		AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light_Dialog))
				.setTitle(strTitle).setMessage(strMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setIcon(android.R.drawable.ic_dialog_alert).show();
	}


	/**
	 * Clears both columns and deals the entries alternately: the 1st, 3rd and 5th go to column 1,
	 * the 2nd and 4th to column 2.
	 */
	public void updateTaskCategoryList() {
		task_categories_column_1.removeAllViewsInLayout();
		task_categories_column_2.removeAllViewsInLayout();

		for (int index = 0; index < worker.TaskCategoryList.size(); index++) {
			String strTitle = worker.TaskCategoryList.get(index).csOptionName;

			View view = getLayoutInflater().inflate(R.layout.view_skill_row, null);

			TextView skill_name = (TextView) view.findViewById(R.id.skill_name);
			skill_name.setText(strTitle);

			if ((index + 1) % 2 == 1)
				task_categories_column_1.addView(view);
			else
				task_categories_column_2.addView(view);
		} // for

	}

	/**
	 * Same two-column layout as the task categories, here filled from worker.Skills.
	 */
	public void updateSkillsList() {
		skills_column_1.removeAllViewsInLayout();
		skills_column_2.removeAllViewsInLayout();

		for (int index = 0; index < worker.Skills.size(); index++) {
			String strTitle = worker.Skills.get(index);

			View view = getLayoutInflater().inflate(R.layout.view_skill_row, null);

			TextView skill_name = (TextView) view.findViewById(R.id.skill_name);
			skill_name.setText(strTitle);

			if ((index + 1) % 2 == 1)
				skills_column_1.addView(view);
			else
				skills_column_2.addView(view);
		} // for

	}


	/**
	 * Downloads the resume to the cache path under a partial wake lock so the CPU keeps running.
	 * onPreExecute computes the path on the main thread before doInBackground uses it. The URL
	 * comes from worker.resumeInfo, not from the argument passed to execute.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		private String csFileName, csCachePath;

		private Context context;
		private PowerManager.WakeLock mWakeLock;

		public DownloadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			FileOutputStream output = null;
			HttpURLConnection connection = null;
			try {
				URL url = new URL(worker.resumeInfo.csDocumentURL);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();


				// A non-200 reply returns a text that onPostExecute shows as a toast; no file is
				// opened.
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return "Server returned HTTP " + connection.getResponseCode()
							+ " " + connection.getResponseMessage();
				}



				// The length is -1 when the server does not send it; progress is then not
				// published. With 2048 of 8192 bytes read, the progress is 25.
				int fileLength = connection.getContentLength();


				input = connection.getInputStream();

				output = new FileOutputStream(csCachePath);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {

					// Cancellation closes the input and ends with a null result.
					if (isCancelled()) {
						input.close();
						return null;
					}
					total += count;


					if (fileLength > 0)
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any failure deletes the partial file, so the exists check in onClick does not
				// open a truncated resume later.
				new File(csCachePath).delete();
				return e.toString();
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
				}

				if (connection != null)
					connection.disconnect();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
			mWakeLock.acquire();
			progressDialog = ProgressDialog.show(myContext, "", getResources().getString(R.string.id_loading), true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			// Uses the same naming rule as onClick, so a completed download is found as a cache
			// hit next time.
			csFileName = worker.resumeInfo.csDocumentURL.substring(worker.resumeInfo.csDocumentURL.lastIndexOf('/') + 1, worker.resumeInfo.csDocumentURL.length());
			csCachePath = CommonMethods.getExternalWorkAppFolderPath() + "/" + csFileName;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		/**
		 * Releases the wake lock and dismisses the dialog first. A null result means success, and
		 * the file opens; any other value is shown as an error.
		 */
		@Override
		protected void onPostExecute(String result) {
			mWakeLock.release();
			progressDialog.dismiss();

			if (result != null)
				Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
			else
				OpenDocumentFile(csCachePath);
		}
	}

	/**
	 * Picks the MIME type from the path ending: "pdf" or "PDF" gives application/pdf, anything
	 * else, including "Pdf", gives application/msword. A missing file does nothing, and any
	 * failure to start a viewer shows the unsupported-format toast.
	 */
	public void OpenDocumentFile(String strFilePath) {
		File file = new File(strFilePath);
		if (file.exists()) {

			try {
				if(strFilePath.endsWith("pdf")||strFilePath.endsWith("PDF")){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(strFilePath)), "application/pdf");
					startActivity(intent);
				}
				else{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(strFilePath)), "application/msword");
					startActivity(intent);
				}
			} catch (Exception e) {
				Toast.makeText(myContext, getResources().getString(R.string.id_file_format_not_support), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Request code 200 is matched in onRequestPermissionsResult, which starts the download once
	 * permission is granted.
	 */
	public void DownloadDocument() {
		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
		} else {
			new DownloadTask(myContext).execute(worker.resumeInfo.csDocumentURL);

		}
	}


	/**
	 * Confirms unblocking with the owner's first name. On confirmation it unblocks the owner's
	 * XMPP user and reports the result through updateContactHandler.
	 */
	public void UnBlockMessage() {
		try {

			String confirm_msg = String.format(getResources().getString(R.string.id_unblock_and_proceed), worker.ownerContact.csFirstName);
			android.app.AlertDialog.Builder alert_box = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alert_box.setMessage(confirm_msg);
			alert_box.setPositiveButton(getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					BlockUnBlockContact blockUnBlockContact = new BlockUnBlockContact(myContext);
					BlockUnBlockContact.BlockUnBlockListener blockUnBlockListener = new BlockUnBlockContact.BlockUnBlockListener() {
						@Override
						public void onBlockUnBlockResult(boolean isSuccess, boolean isForBlock, String csUserID, String csContactName, String csEntityJID) {
							if (isSuccess) {
								updateContactHandler.sendEmptyMessage(1);
							} else {
								updateContactHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
							} // if
						}

						@Override
						public void onBlockListUpdate(boolean isSuccess) {

						}


					};

					blockUnBlockContact.setListener(blockUnBlockListener);
					blockUnBlockContact.unblockXMPPUser(worker.ownerContact.csUserID, worker.ownerContact.csFirstName, worker.ownerContact.csEJabberedId.toString());


					dialog.cancel();
				}
			});
			alert_box.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();
				}
			});
			alert_box.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Sets bRefresh so the profile reloads on return. A user without a phone number is sent to
	 * RegisterMobileActivity with the owner contact. Otherwise the formatted enquiry text goes to
	 * the existing thread when one is known, or to NewMessageActivity marked as an enquiry.
	 */
	public void SendMessage() {
		bRefresh = true;
		CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_WORKER_PROFILE", "Message", "Enquired");
		final Intent intent;
		ArrayList<AppContact> appContacts = new ArrayList<AppContact>();
		appContacts.add(worker.ownerContact);

		if (AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0) {

			intent = new Intent(myContext, RegisterMobileActivity.class);
			intent.putExtra("appContacts", appContacts);
			startActivity(intent);
		} else {

			String enquireMessage = String.format(getResources().getString(R.string.id_enquire_message_detail_text), AppConstants.appContact.csFirstName, worker.csWorkerName, getResources().getString(R.string.id_profile));

			if (worker.ownerContact.csThreadID != null && worker.ownerContact.csThreadID.length() > 0) {
				intent = new Intent(myContext, ViewMessagesActivity.class);
				intent.putExtra("message", enquireMessage);
				intent.putExtra("chat_id", worker.ownerContact.csThreadID);
				intent.putExtra("type", AppConstants.WORKER);
				intent.putExtra("id", worker.csWorkerID);
				intent.putExtra("csTrackingID", worker.csTrackingID);
				startActivity(intent);
			} else {
				// If chat ID is not available
				intent = new Intent(myContext, NewMessageActivity.class);
				intent.putExtra("message", enquireMessage);
				intent.putExtra("appContacts", appContacts);
				intent.putExtra("type", AppConstants.WORKER);
				intent.putExtra("id", worker.csWorkerID);
				intent.putExtra("csTrackingID", worker.csTrackingID);
				intent.putExtra("isEnquire", true);
				startActivity(intent);
			}
		}
		enquire_popup.setVisibility(View.GONE);
	}

	/**
	 * Lists the groups in a dialog without a title, with a fixed size from the dp constants on
	 * tablets. The layout is set after show so it applies to the created window.
	 */
	public void showAddGroupView() {

		LayoutInflater inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.add_group_popup, null);

		TextView popup_title = (TextView) view.findViewById(R.id.popup_title);
		ListView group_list = (ListView) view.findViewById(R.id.group_list);
		ImageView btn_popup_cancel = (ImageView) view.findViewById(R.id.btn_popup_cancel);

		popup_title.setText(getResources().getString(R.string.id_add_to_folder));

		GroupAdapter groupAdapter = new GroupAdapter(myContext, groupInfoList);
		group_list.setAdapter(groupAdapter);
		groupAdapter.setNotifyOnChange(true);

		groupDialog = new Dialog(myContext);
		groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		groupDialog.setContentView(view);
		groupDialog.show();
		groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if(getResources().getBoolean(R.bool.isTablet))
			groupDialog.getWindow().setLayout(CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext), CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));

		btn_popup_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				groupDialog.dismiss();
			}
		});

		// Choosing a real group saves its name for the bookmark message and asks MyGroups to add
		// the worker. Choosing the "-1" entry opens AddGroup for a result, which onActivityResult
		// turns into a reload.
		group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				groupDialog.dismiss();
				GroupInfo groupInfo = groupInfoList.get(position);
				if(!groupInfo.csGroupID.equalsIgnoreCase("-1")) {
					worker.csGroupName = groupInfo.csGroupName;
					myGroups.UpdateGroupEntity(groupInfo.csGroupID, worker.csWorkerID, AppConstants.WORKER, true, true);
				}else{
					Intent intent = new Intent(myContext, AddGroup.class);
					intent.putExtra("isFromMessage", false);
					intent.putExtra("csItemId", worker.csWorkerID);
					intent.putExtra("csItemName", worker.csWorkerName);
					intent.putExtra("csItemType", AppConstants.WORKER);

					startActivityForResult(intent, ADD_GROUP_INTENT);
				}
			}
		});
	}


	/**
	 * Asks before removing the entity from the given group; only Yes calls MyGroups, whose result
	 * arrives through the listener methods.
	 */
	public void UnGroupEntityMessage(final String csGroupID, final String csEntityID, final String csEntityType) {
		try
		{
			android.app.AlertDialog.Builder alert_box = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			String confirm_msg = String.format(getResources().getString(R.string.id_do_you_want_to_delete_from_group), worker.csWorkerName, getResources().getString(R.string.id_folder));
			alert_box.setMessage(confirm_msg);
			alert_box.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			alert_box.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int arg1) {

					myGroups.UpdateGroupEntity(csGroupID, csEntityID, csEntityType, false, true);
					dialog.cancel();
				}
			});
			alert_box.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();
				}
			});

			alert_box.show();
		} catch (Exception e) {
			e.printStackTrace();
		} // catch
	}


	/**
	 * Code 100 comes from CallOnPhone and 200 from DownloadDocument. An empty grant array, as when
	 * the request is interrupted, counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 100:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					confirmCallOnMobile();
				}else
					showPermissionPopup(true);
				break;

			case 200:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					new DownloadTask(myContext).execute(worker.resumeInfo.csDocumentURL);
				}else
					showPermissionPopup(false);
				break;

		}

	}

	/**
	 * Shows a notice only when the permission is still denied and the system gives no rationale to
	 * show. The name is built with ", " and the last two characters are removed, so a name N
	 * becomes "N, " and then "N".
	 */
	public void showPermissionPopup(boolean isForCall){
		String strPermission = "";
		if(isForCall) {
			if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE))
				strPermission = getResources().getString(R.string.id_telephone)+", ";

		}else{
			if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE))
				strPermission = getResources().getString(R.string.id_storage)+", ";
		}
		if(strPermission.length() > 0){
			strPermission = strPermission.substring(0, strPermission.length() - 2);
			String strMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), strPermission);
			android.app.AlertDialog.Builder alert_box = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alert_box.setMessage(strMessage);
			alert_box.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();
				}
			});
			alert_box.show();
		}
	}



	/**
	 * Request code 100 ties this request to the call branch in onRequestPermissionsResult.
	 */
	public void CallOnPhone() {

		if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CALL_PHONE}, 100);
		}else{
			confirmCallOnMobile();
		}
	}

	public void confirmCallOnMobile() {
		try {

			String confirm_msg = "";
			// The charge warning depends on whether the server marked the worker as being in the
			// same country as the user.
			if(worker.isSameCountry)
				confirm_msg = getResources().getString(R.string.id_local_call_mobile_charges);
			else
				confirm_msg = getResources().getString(R.string.id_international_call_mobile_charges);

			AlertDialog.Builder alert_box = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			alert_box.setMessage(confirm_msg);
			alert_box.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					callOnMobile();
					dialog.cancel();
				}
			});
			alert_box.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.cancel();
				}
			});
			alert_box.show();
		} catch (Exception e) {
			e.printStackTrace();
		} // catch
	}

	/**
	 * ACTION_CALL dials without a further screen. An empty phone skips the dial, but the tracking
	 * action is still sent. A permission revoked in the meantime raises SecurityException, which
	 * is shown as a toast.
	 */
	public void callOnMobile(){
		CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Call", "Enquired");


		if (worker.csPhone.length() > 0) {
			try {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + worker.csPhone));
				startActivity(callIntent);
			} catch (SecurityException se) {
				Toast.makeText(myContext, se.getMessage(), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();

			}
		}
		new ActivityTracking(this).sendAction(worker.csTrackingID, Enquiry.ENQUIRY_TYPE_Call, worker.csPhone);
	}


	/**
	 * Only a successful return from the new-folder screen reloads the profile; other results are
	 * only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e(AppConstants.TAG, "Result Code = "+resultCode);
		Log.e(AppConstants.TAG, "requestCode = "+requestCode);
		if(requestCode == ADD_GROUP_INTENT) {
			if (resultCode == RESULT_OK) {
				getWorkerProfileData();
			}
		}
	}

	/**
	 * The message names the folder stored by the picker; OK reloads the profile so membership and
	 * the icon are refreshed.
	 */
	public void AddBookmarkMessage(){
		try {
			String bookmark_saved = String.format(getResources().getString(R.string.id_bookmark_saved_in_folder_name), worker.csGroupName);
			android.app.AlertDialog.Builder alert_box = new android.app.AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alert_box.setMessage(bookmark_saved);
			alert_box.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int arg1) {
					getWorkerProfileData();
					dialog.cancel();
				}
			});
			alert_box.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}



	/**
	 * getView reads the outer groupInfoList by position rather than the adapter's own items; the
	 * two agree because showAddGroupView passes that same list. Each call inflates a new row
	 * without reusing convertView.
	 */
	public class GroupAdapter extends ArrayAdapter<GroupInfo> {
		Context mContext;

		public GroupAdapter(Context context, ArrayList<GroupInfo> groupInfoList) {
			super(context, 0, groupInfoList);
			mContext = context;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			GroupInfo groupInfo = groupInfoList.get(position);
			// Inflate a new row view
			View rowView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);

			// Lookup view for data population
			TextView txt_group_name = (TextView) rowView.findViewById(R.id.txt_group_name);

			// Populate the data into the template view using the data object
			txt_group_name.setText(groupInfo.csGroupName);


			// Return the completed view to render on screen
			return rowView;
		}


	}


}
