/*
 * Wires the home screen's navigation panel so that tapping its menu entries leads to the right
 * action. One onClick method handles taps on all the entries in the supplied view. It logs an
 * analytics event, then either starts a category search on the search results screen or passes the
 * tap to a listener supplied by the host. Logging out goes through four steps: a confirmation
 * dialog, a request to the server on a background thread, a Handler that brings the reply back to
 * the UI thread, and then clearing of the stored and in-memory account data. navigationPanelInit
 * must run after construction before any entry responds, and setListener must be called before any
 * tap that reaches the listener.
 */
package com.ixsavel.workapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.Search;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.MyPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeNavigationPanel implements View.OnClickListener {
	Context myContext;
	View screenView;
	Context navContext;
	/**
	 * Created by LogoutFromServer and dismissed by logoutHandler; it is kept as a field so the
	 * handler can close the dialog that the request opened.
	 */
	ProgressDialog progressDialog;
	/**
	 * Stays null until setListener is called; every branch that notifies the host calls it
	 * directly, with no null check.
	 */
	private navigationPanelClickListener navigationListener = null;

	public interface navigationPanelClickListener extends EventListener {
		public void onNavigationButtonClick();

		public void onMyHomeButtonClick();

		public void onMyProfilesButtonClick();

		public void onMyPostButtonClick();

		public void onMyGroupsButtonClick();

		public void onFilterSearchButtonClick();

		public void onLogOffButtonClick();

		public void onHelpVideosButtonClick();

		public void onAboutUsButtonClick();
	}

	/**
	 * Only stores the context and root view; no view lookup happens until navigationPanelInit.
	 */
	public HomeNavigationPanel(Context context, View view) {

		myContext = context;
		screenView = view;

	}

	/**
	 * Every lookup is cast straight to its widget type, so the layout must contain all fourteen
	 * ids with matching types.
	 */
	public void navigationPanelInit() {
		ImageView nav_hide = (ImageView) screenView
				.findViewById(R.id.navigation_panel_hide);
		ImageView nav_home = (ImageView) screenView
				.findViewById(R.id.navigation_home);

		RelativeLayout btnBusiness = (RelativeLayout) screenView
				.findViewById(R.id.btn_business);
		RelativeLayout btnWorkers = (RelativeLayout) screenView
				.findViewById(R.id.btn_workers);
		RelativeLayout btnJobs = (RelativeLayout) screenView
				.findViewById(R.id.btn_jobs);

		RelativeLayout btnMachinery = (RelativeLayout) screenView
				.findViewById(R.id.btn_machinery);
		RelativeLayout btnCommunity = (RelativeLayout) screenView
				.findViewById(R.id.btn_community);
		RelativeLayout btnBuy = (RelativeLayout) screenView
				.findViewById(R.id.btn_buy);

		LinearLayout btnMyProfiles = (LinearLayout) screenView
				.findViewById(R.id.btn_my_profiles);
		LinearLayout btnMyPosts = (LinearLayout) screenView
				.findViewById(R.id.btn_my_posts);
		LinearLayout btnMyGroup = (LinearLayout) screenView
				.findViewById(R.id.btn_my_group);

		TextView btnLogOff = (TextView) screenView.findViewById(R.id.btn_logoff);
		TextView btnAboutUs = (TextView) screenView
				.findViewById(R.id.btn_about_us);
		TextView btnHelpVideos = (TextView) screenView
				.findViewById(R.id.btn_help_videos);

		nav_home.setOnClickListener(this);
		nav_hide.setOnClickListener(this);
		btnBusiness.setOnClickListener(this);
		btnWorkers.setOnClickListener(this);
		btnJobs.setOnClickListener(this);

		btnMachinery.setOnClickListener(this);
		btnCommunity.setOnClickListener(this);
		btnBuy.setOnClickListener(this);

		btnMyProfiles.setOnClickListener(this);
		btnMyPosts.setOnClickListener(this);
		btnMyGroup.setOnClickListener(this);

		btnLogOff.setOnClickListener(this);
		btnHelpVideos.setOnClickListener(this);
		btnAboutUs.setOnClickListener(this);

		// Without stored keys there is no signed-in account: hide logout and account entries
		if (AppConstants.appContact.csPublicKey.length() <= 0
				|| AppConstants.appContact.csPrivateKey.length() <= 0) {
			btnLogOff.setVisibility(View.GONE);
			// The listeners are set above and then cleared here, so home and the three account
			// entries stay visible but ignore taps; the category, help and about entries keep
			// working.
			nav_home.setOnClickListener(null);
			btnMyProfiles.setOnClickListener(null);
			btnMyPosts.setOnClickListener(null);
			btnMyGroup.setOnClickListener(null);

		}
	}

	/**
	 * Dispatches on the tapped view's id. Most entries return early when the contact has a user
	 * name but isDetailAdded is false. For example, a user named "ana" with no details added gets
	 * no response, while a user with an empty name passes through.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_business:
			if (!AppConstants.appContact.isDetailAdded
					&& AppConstants.appContact.csUserName.length() > 0)
				return;
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV",
					"BUSINESSES", "Search_In_Field");
			createSearchObject(AppConstants.BUSINESS);
			break;
		case R.id.btn_community:
			if (!AppConstants.appContact.isDetailAdded
					&& AppConstants.appContact.csUserName.length() > 0)
				return;
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV", "COMMUNITY_&_EVENTS",
					"Search_In_Field");
			// Community and buy pass literal category strings, while the other categories use
			// AppConstants values.
			createSearchObject("Community_Event");
			break;
		case R.id.btn_workers:
			if (!AppConstants.appContact.isDetailAdded
					&& AppConstants.appContact.csUserName.length() > 0)
				return;
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV", "WORKERS",
					"Search_In_Field");
			createSearchObject(AppConstants.WORKER);
			break;
		case R.id.btn_jobs:
			if (!AppConstants.appContact.isDetailAdded
					&& AppConstants.appContact.csUserName.length() > 0)
				return;
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV", "JOBS",
					"Search_In_Field");
			createSearchObject(AppConstants.JOB);
			break;
		case R.id.btn_machinery:
			// This check ignores the user name, so machinery search needs added details even when
			// the user name is empty; the three account entries below follow the same rule.
			if (!AppConstants.appContact.isDetailAdded)
				return;
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV", "MACHINERY", "Search_In_Field");
			createSearchObject(AppConstants.MACHINERY);
			break;

		case R.id.btn_buy:
			if (!AppConstants.appContact.isDetailAdded
					&& AppConstants.appContact.csUserName.length() > 0)
				return;
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV", "BUY_SELL_&_RENT", "Search_In_Field");
			createSearchObject("ForSale_ForRent");
			break;
		case R.id.btn_my_profiles:
			if (!AppConstants.appContact.isDetailAdded)
				return;
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV", "My_Profile", "Search_In_Field");
			navigationListener.onMyProfilesButtonClick();
			break;
		case R.id.btn_my_group:
			if (!AppConstants.appContact.isDetailAdded)
				return;
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV", "My_Groups", "Search_In_Field");
			navigationListener.onMyGroupsButtonClick();
			break;
		case R.id.btn_my_posts:
			if (!AppConstants.appContact.isDetailAdded)
				return;
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV", "My_Posts", "Search_In_Field");
			// My Posts logs two events: a section event and a plain action event.
			CommonMethods.addActionPerformedEventOnFlurry("MY_HOME_NAV",
					"My_Posts");
			navigationListener.onMyPostButtonClick();
			break;
		case R.id.navigation_home:
			if (!AppConstants.appContact.isDetailAdded
					&& AppConstants.appContact.csUserName.length() > 0)
				return;
			CommonMethods.addActionPerformedEventOnFlurry(
					"MY_HOME_NAV", "Home");
			navigationListener.onMyHomeButtonClick();
			break;
		// Hiding the panel has no account check, so it works in every state.
		case R.id.navigation_panel_hide:
			CommonMethods.addActionPerformedEventOnFlurry("MY_HOME_NAV",
					"Menu");
			navigationListener.onNavigationButtonClick();
			break;
		case R.id.btn_logoff:
			CommonMethods.addActionPerformedEventSectionOnFlurry(
					"MY_HOME_NAV", "Footer_Tab_Bar",
					"Logout");
			// Logging off always asks for confirmation first; the server request starts only if
			// the user answers Yes.
			LogoutFromServerDialog();
			break;
		case R.id.btn_help_videos:
			if (!AppConstants.appContact.isDetailAdded
					&& AppConstants.appContact.csUserName.length() > 0)
				return;
			CommonMethods.addActionPerformedEventOnFlurry("MY_HOME_NAV",
					"Help_Videos");
			navigationListener.onHelpVideosButtonClick();
			break;
		case R.id.btn_about_us:
			if (!AppConstants.appContact.isDetailAdded
					&& AppConstants.appContact.csUserName.length() > 0)
				return;
			CommonMethods.addActionPerformedEventOnFlurry("MY_HOME_NAV",
					"About_Us");
			navigationListener.onAboutUsButtonClick();
			break;
		default:
			break;

		}
	}

	/**
	 * Fills only the category and the coordinates of the Search. The other text fields are empty
	 * and two fields are "0". The Search goes to the results screen as the "search" extra, and the
	 * listener is notified after the activity is started.
	 */
	public void createSearchObject(String searchCategory) {
		String latitude = "";
		String longitude = "";
		// Coordinates are passed only when both are non-zero; a zero value on either
		// axis sends both as empty strings.
		if (AppConstants.latitude != 0 && AppConstants.longitude != 0) {
			latitude = String.valueOf(AppConstants.latitude);
			longitude = String.valueOf(AppConstants.longitude);
		}
		Search search = new Search("", "", "", searchCategory,
				latitude, longitude, "", "",
				"", "", "", "0", "0", "");
		Intent intent = new Intent(myContext, SearchResultActivity.class);
		intent.putExtra("search", search);
		myContext.startActivity(intent);
		navigationListener.onFilterSearchButtonClick();
	}

	/**
	 * Runs only after the server reports success, on the UI thread through logoutHandler. Stored
	 * preferences are cleared before the in-memory contact is reset, and the home sections are
	 * rebuilt last.
	 */
	public void callLogout() {
		MyPreferences myPreferences = new MyPreferences(myContext);
		myPreferences.logoutAccount();
		AppConstants.appContact.reset();
		navigationListener.onLogOffButtonClick();
		CommonMethods.initializeMyHomeSections();

	}

	public void setListener(navigationPanelClickListener bl) {
		navigationListener = bl;
	}

	public void LogoutFromServerDialog() {

		try {
			// Any exception while building or showing the dialog is printed and swallowed, so the
			// user stays signed in and sees no message.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext,
							android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(myContext.getResources().getString(
					R.string.id_logout_verify_msg));
			builder.setPositiveButton(
					myContext.getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int paramInt) {

							// The request runs on its own thread, so this returns at once and the
							// confirmation dialog closes while the progress dialog shows.
							LogoutFromServer();
							dialog.cancel();

						}
					});
			builder.setNegativeButton(
					myContext.getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							paramDialogInterface.cancel();
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	public void LogoutFromServer() {
		// The progress dialog cannot be cancelled and blocks input until logoutHandler dismisses
		// it. Each path of the worker thread posts exactly one message, and that message is what
		// closes the dialog.
		progressDialog = ProgressDialog.show(myContext, "", myContext
				.getResources().getString(R.string.id_sign_me_out), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread thr = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// getToken blocks while it fetches the device token sent as device_id, which
					// is one reason this work stays off the UI thread.
					InstanceID instanceID = InstanceID.getInstance(myContext);
					String token = instanceID.getToken(
							"YOUR_GCM_SENDER_ID",
							"GCM", null);
					HttpAppRequest httpRequest = new HttpAppRequest(myContext);

					JSONObject jsonRequest = new JSONObject();
					JSONObject jsonData = new JSONObject();
					JSONObject jsonResponse = new JSONObject();

					// The request body takes the form
					// {"data":{"operating_system":"2","device_id":token},"lang":code} and is sent
					// through putJSONData to the base URL followed by "/lgo".
					jsonData.put("operating_system",
							"2");
					jsonData.put("device_id", token);

					jsonRequest.put("data", jsonData);
					jsonRequest.put("lang", CommonMethods.getLangCode());

					String requestBodyJson = jsonRequest.toString();

					AppResponse appResp = httpRequest.putJSONData(
							WorkAppApplication.RELEASE_MODE.getBaseURL()
									+ "/lgo",
							requestBodyJson, true);

					// The body is read only for status 200. It is read line by line and then
					// parsed whole, so malformed JSON falls into the catch below and is reported
					// as a network failure.
					if (appResp.getStatusCode() == 200) {
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(appResp.getContent()));
						String line = "";
						StringBuffer response = new StringBuffer();
						String lineSeparator = System
								.getProperty("line.separator");
						try {
							while ((line = reader.readLine()) != null) {
								response.append(line + lineSeparator);
							}
						} finally {
							reader.close();
						}
						String jsonString = response.toString();
						jsonResponse = new JSONObject(jsonString);
						Log.e(AppConstants.TAG, jsonString);
						
						// what 1 carries the parsed JSONObject as obj; the handler casts it back.
						logoutHandler.obtainMessage(
								1, jsonResponse)
								.sendToTarget();

					} else {
						logoutHandler
								.sendEmptyMessage(-1);
					}
				}

				catch (Exception e) {
					// Any failure here, whether in token retrieval, building the JSON, I/O or
					// parsing, posts what 0 with the localized network-failure text as obj.
					e.printStackTrace();
					String msg = myContext.getResources().getString(
							R.string.id_network_response_failure);
					logoutHandler.obtainMessage(0, msg)
							.sendToTarget();
				}
			}
		});
		thr.start();

	}

	// what: 1 = response received, 0 = request failed, -1 = non-200 status
	Handler logoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissing first, for every message, closes the spinner whatever the outcome; a what
			// of -1 does nothing more.
			progressDialog.dismiss();
			if (msg.what == 1) {
				try {
					JSONObject jsonResponse = (JSONObject) msg.obj;
					// The status is compared ignoring case, so "SUCCESS" also logs out. A
					// non-success result without a code, or a response without a result, changes
					// nothing beyond dismissing the dialog.
					if (jsonResponse.has("result")) {
						JSONObject resultObj = jsonResponse
								.getJSONObject("result");
						if (resultObj.getString("status")
								.equalsIgnoreCase("success")) {
							callLogout();
						} else if (resultObj
								.has("code")) {
							resultObj.getString("code");
							CommonMethods.showMessageBox("",
									resultObj.getString("reason"), myContext);
						}
					}
				} catch (JSONException e) {
					// A result that lacks status, or lacks reason when a code is present, throws
					// JSONException, and its message is shown to the user.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0)
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
		}
	};

}
