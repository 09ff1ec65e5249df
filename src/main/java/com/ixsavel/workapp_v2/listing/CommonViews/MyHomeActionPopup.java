/*
 * Shows a dialog that asks three yes/no questions about the user's own listing: whether its
 * outcome came through WorkApp, whether to pause it, and whether to delete it. It then sends the
 * answers to the server. initPopup inflates the layout, and updateTitle and updateAction1 to
 * updateAction3 then set the wording for the listing type and wire the checkbox pairs. Those pairs
 * write the shared flags bUsingWorkApp, bPause and bDelete. Tapping OK passes the flags to
 * UpdateListingAction, which sends JSON from a background thread and hands the result to
 * ListingActionHandler. The handler reports a pause or a delete back through the listener given to
 * setListener.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.classes.MyListing;
import com.ixsavel.workapp_v2.listing.ListingOptions;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class MyHomeActionPopup {
	Context myContext;
	LayoutInflater inflater;
	TextView popupTitle, textUsingWorkApp, textPause,textDelete;
	/**
	 * Each question has a Yes and a No checkbox, and the click listeners make each pair act like a
	 * radio pair.
	 */
	CheckBox YesUsingWorkApp, YesPause, YesDelete, NoUsingWorkApp, NoPause,
			NoDelete;
	RelativeLayout LayoutAction1;
	ProgressDialog progressDialog = null;
	OnMyHomeActionListener mListener = null;
	MyListing myListing = null;
	/**
	 * These flags are what OK sends. If the user taps no checkbox, their starting values (outcome
	 * via WorkApp, pause, no delete) are sent unchanged.
	 */
	boolean bUsingWorkApp = true;
	boolean bPause = true;
	boolean bDelete = false;	

	/**
	 * Build the popup on the UI thread. ListingActionHandler is created with the instance and,
	 * through the no-argument Handler constructor, binds to the constructing thread's Looper,
	 * which is where replies and dialog calls run.
	 */
	public MyHomeActionPopup(Context mContext, LayoutInflater inflater) {
		this.myContext = mContext;
		this.inflater = inflater;
	}

	/**
	 * Builds and shows a new dialog on each call. The listing is stored first because every update
	 * method and the request read its listingType and csID.
	 */
	public void initPopup(MyListing listingObj) {
		myListing = listingObj;
		final View myView = inflater.inflate(R.layout.popup_home_action, null);

		LayoutAction1 = (RelativeLayout) myView
				.findViewById(R.id.LayoutUsingWorkApp);
		popupTitle = (TextView) myView.findViewById(R.id.popupTitle);
		textUsingWorkApp = (TextView) myView
				.findViewById(R.id.textUsingWorkApp);
		textPause = (TextView) myView.findViewById(R.id.textPause);
		textDelete = (TextView) myView.findViewById(R.id.textDelete);
		YesUsingWorkApp = (CheckBox) myView.findViewById(R.id.YesUsingWorkApp);
		YesPause = (CheckBox) myView.findViewById(R.id.YesPause);
		YesDelete = (CheckBox) myView.findViewById(R.id.YesDelete);
		NoUsingWorkApp = (CheckBox) myView.findViewById(R.id.NoUsingWorkApp);
		NoPause = (CheckBox) myView.findViewById(R.id.NoPause);
		NoDelete = (CheckBox) myView.findViewById(R.id.NoDelete);

		// update the text based on the entity type
		updateTitle();
		updateAction1();
		updateAction2();
		updateAction3();

		LinearLayout btnCancel = (LinearLayout) myView
				.findViewById(R.id.btnCancel);
		LinearLayout btnOk = (LinearLayout) myView.findViewById(R.id.btnOk);

		final Dialog MyHomeActionDialog = new Dialog(myContext);
		MyHomeActionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyHomeActionDialog.setContentView(myView);
		// ColorDrawable(0) is fully transparent, so only the inflated layout's own background
		// shows around the content.
		MyHomeActionDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0));

		// cancel button click
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyHomeActionDialog.dismiss();
			}
		});

		// ok button click
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request starts before dismiss. Its progress dialog uses the same context and
				// stays up until the handler receives a reply.
				UpdateListingAction(bUsingWorkApp, bPause, bDelete);
				MyHomeActionDialog.dismiss();
			}
		});

		// finally show the dialog
		MyHomeActionDialog.show();
	}

	// update the title
	public void updateTitle() {
		// The title stays empty when the listing type matches none of the branches below. The
		// case-insensitive checks run in order and the first match wins.
		String title = "";
		// paused status
		if (myListing.listingType.csOptionID
				.equalsIgnoreCase(ListingOptions
						.getCommunityOption(myContext).csOptionID)
				|| myListing.listingType.csOptionID
						.equalsIgnoreCase(ListingOptions
								.getBusinessOption(myContext).csOptionID)
				|| myListing.listingType.csOptionID
						.equalsIgnoreCase(ListingOptions.getAutoOption(
								myContext).csOptionID)
				|| myListing.listingType.csOptionID
						.equalsIgnoreCase(ListingOptions
								.getPropertyOption(myContext).csOptionID)) {
			// Community, business, auto and property listings all share the deactivated title.
			title = myContext.getResources().getString(R.string.id_de_active);
		}

		else if (myListing.listingType.csOptionID
				.equalsIgnoreCase(ListingOptions
						.getWorkerOption(myContext).csOptionID)) {
			title = myContext.getResources().getString(
					R.string.id_unavailable);
		}

		else if (myListing.listingType.csOptionID
				.equalsIgnoreCase(ListingOptions
						.getClassifiedOption(myContext).csOptionID)) {
			title = myContext.getResources().getString(R.string.id_sold_it);
		}

		else if (myListing.listingType.csOptionID
				.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID)) {
			title = myContext.getResources()
					.getString(R.string.id_vacancy_filled);
		}

		else if (myListing.listingType.csOptionID
				.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
			title = myContext.getResources()
					.getString(R.string.id_event_closed);
		}

		else if (myListing.listingType.csOptionID
				.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID)) {
			title = myContext.getResources().getString(R.string.id_task_assigned);
		}

		else if (myListing.listingType.csOptionID
				.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)) {
			title = myContext.getResources().getString(R.string.id_got_it);
		}

		// If no branch matched, this sets the empty string.
		popupTitle.setText(title);
	}

	// update action 1
	public void updateAction1() {
		// community, business or event
		if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)
				|| myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)
				|| myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID)) {
			// Hide the entire view
			LayoutAction1.setVisibility(View.GONE);
		}

		// auto or classified
		else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)
				|| myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
			// Auto and classified listings both ask whether the item sold. Property, below,
			// chooses between sell and lease wording.
			textUsingWorkApp.setText(myContext.getResources().getString(
					R.string.id_did_sell_using_workapp));
		}

		else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
			// isSale selects the sell wording, and any other property listing gets the lease
			// wording.
			if (myListing.isSale)
				textUsingWorkApp.setText(myContext.getResources().getString(
						R.string.id_did_sell_using_workapp));
			else
				textUsingWorkApp.setText(myContext.getResources().getString(
						R.string.id_did_lease_using_workapp));
		}

		else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID)) {
			textUsingWorkApp.setText(myContext.getResources().getString(
					R.string.id_did_fill_using_workapp));
		}

		else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWorkerOption(myContext).csOptionID)) {
			textUsingWorkApp.setText(myContext.getResources().getString(
					R.string.id_did_work_using_workapp));
		}

		else if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID)) {
			textUsingWorkApp.setText(myContext.getResources().getString(
					R.string.id_did_assign_using_workapp));
		}
		
		else if(myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)
		|| myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedOption(myContext).csOptionID)) {
			// This branch accepts both the wanted-post and the wanted option IDs.
			textUsingWorkApp.setText(myContext.getResources().getString(R.string.id_did_find_using_workapp));			
		}

		// option action
		YesUsingWorkApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a click that leaves the box checked changes anything. Clicking an already
				// checked Yes unchecks it and leaves bUsingWorkApp as it was.
				if (YesUsingWorkApp.isChecked()) {
					NoUsingWorkApp.setChecked(false);
					bUsingWorkApp = true;
				}
			}
		});

		// Mirrors the Yes listener: a checked No clears Yes and records false.
		NoUsingWorkApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NoUsingWorkApp.isChecked()) {
					YesUsingWorkApp.setChecked(false);
					bUsingWorkApp = false;
				}
			}
		});
	}

	// update action 2
	public void updateAction2() {
		// Choosing pause forces delete to No, so bPause and bDelete are never both true.
		YesPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (YesPause.isChecked()) {
					NoPause.setChecked(false);
					bPause = true;
					
					// set delete to false
					YesDelete.setChecked(false);
					// NoDelete is set directly because setChecked does not fire that box's click
					// listener, so bDelete is assigned by hand below.
					NoDelete.setChecked(true);
					bDelete = false;
				}
			}
		});

		// Unpausing leaves delete alone, so both flags can be false. A successful reply then
		// triggers no callback.
		NoPause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NoPause.isChecked()) {
					YesPause.setChecked(false);
					bPause = false;
				}
			}
		});
	}

	// update action 3
	public void updateAction3() {
		// Mirrors pause: choosing delete forces pause to No and sets bPause to false.
		YesDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (YesDelete.isChecked()) {
					NoDelete.setChecked(false);
					bDelete = true;
					
					// set pause to false
					YesPause.setChecked(false);
					NoPause.setChecked(true);
					bPause = false;
				}
			}
		});

		// A checked No clears Yes and records false. It does not affect the pause pair.
		NoDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NoDelete.isChecked()) {
					YesDelete.setChecked(false);
					bDelete = false;
				}
			}
		});
	}

	// update listing action api call
	public void UpdateListingAction(final boolean bViaWorkApp,
			final boolean bPaused, final boolean bDeleted) {
		// The modal, non-cancelable progress dialog blocks the screen until ListingActionHandler
		// dismisses it, which it does for every message code.
		progressDialog = ProgressDialog.show(myContext, "", myContext
				.getResources().getString(R.string.id_updating), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// Network work runs on a plain thread, and results reach the UI only as handler messages:
		// 1 with the parsed JSON, -1 for a non-200 status, and 0 with an error string.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
				try {
					JSONObject mainObj = new JSONObject();
					JSONObject dataObj = new JSONObject();
					// The listing's csID identifies the entity on the server.
					dataObj.put("entity_id", myListing.csID);
					String entityType = myListing.listingType.csOptionID;
					
					// RV posts are sent as auto
					if(entityType.equalsIgnoreCase(AppConstants.RV_POST))
						entityType = AppConstants.AUTO;
					// For example, an RV_POST listing goes out with entity_type AUTO, while every
					// other type is sent as its own csOptionID.
					dataObj.put("entity_type", entityType);
					// These three values were captured when OK was tapped. Later clicks cannot
					// change this request.
					dataObj.put("using_workapp", bViaWorkApp);
					dataObj.put("pause", bPaused);
					dataObj.put("delete", bDeleted);
					mainObj.put("data", dataObj);
					mainObj.put("lang", CommonMethods.getLangCode());

					Log.e(AppConstants.TAG, "Listing Action Param = "
							+ mainObj.toString());
					// The body goes through putJSONData to the settledusingworkapp path under the
					// current release base URL.
					AppResponse appResponse = mHttpAppRequest
							.putJSONData(
									WorkAppApplication.RELEASE_MODE.getBaseURL()
											+ "/settledusingworkapp",
									mainObj.toString(), true);
					// Only status 200 is parsed. A 200 body that is not valid JSON throws and is
					// reported through the catch as a network failure.
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						String respStr = appResponse.getContentData();
						Log.e(AppConstants.TAG, respStr);
						JSONObject mJsonResponse = new JSONObject(respStr);
						ListingActionHandler.obtainMessage(1, mJsonResponse)
								.sendToTarget();
					} else {
						// failure case
						ListingActionHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, including one from building or parsing JSON, becomes message
					// 0 with the localized failure text.
					String result = myContext.getResources().getString(
							R.string.id_network_response_failure);
					ListingActionHandler.obtainMessage(0, result).sendToTarget();
				}
			}
		}).start();
	}

	// listing action handler
	Handler ListingActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first so that every outcome releases it. A -1 message has no
			// branch below, so it only dismisses the dialog.
			progressDialog.dismiss();
			if (msg.what == 1) {
				try {
					JSONObject mJsonObject = (JSONObject) msg.obj;
					// A reply is expected to carry result.status. A non-success status that has a
					// code shows result.reason to the user.
					if (mJsonObject.has("result")) {
						JSONObject resObj = mJsonObject
								.getJSONObject("result");
						String status = resObj.getString("status");
						if (status.equalsIgnoreCase("success")) {								
							//pause action finishes
								if(bPause){
								// bPause is checked before bDelete. Both are read from the fields
								// when the reply arrives, and the listener must already be set.
								mListener.onListingPause();
								}
								else if(bDelete){
								mListener.onListingDeleted();
								}
							
						} else if (resObj.has("code")) {
							CommonMethods.showMessageBox("", resObj.getString("reason"),
									myContext);
						}
					} else if (mJsonObject.has("result")) {
						JSONObject resultObj = mJsonObject
								.getJSONObject("result");
						String result = resultObj.getString("status");
						if (result.equalsIgnoreCase("success")) {
						
						} else if (resultObj.has("code")) {
							String errorCode = resultObj.getString("code");
							String ErrorReason = resultObj
									.getString("reason");
							CommonMethods.showMessageBox("", ErrorReason,
									myContext);
						}
					}
				} catch (JSONException e) {
					// A reply missing status or reason, or having a result that is not an object,
					// shows the parser's message.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				// Message 0 carries the localized network-failure string built on the worker
				// thread.
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
		}
	};

	/**
	 * Call this before a successful reply arrives, because the handler calls mListener directly.
	 */
	public void setListener(OnMyHomeActionListener l) {
		mListener = l;
	}

	// callback listener for listing actions
	public interface OnMyHomeActionListener {
		public void onListingStatusChange();
		public void onListingPause();
		public void onListingDeleted();
		
	}
}
