/*
 * Shows a dialog for reporting a listing. The user picks a reason from a spinner and types
 * comments, and both are sent to the server with the listing's id and type. initPopup stores the
 * listing, fills the spinner through setReportReasonSpinners, and checks the input on submit
 * before calling ReportListing. ReportListing sends JSON from a background thread and hands the
 * outcome to submitReportHandler. The handler dismisses the progress dialog, shows a message and,
 * on success, calls the listener given to setListener.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ReportListingPopup {
	Context myContext = null;
	LayoutInflater inflater;	
	Spinner spinnerReportReason;
	EditText editComments;
	String csListingId = "", csListingName = "", csListingType = "";
	ArrayAdapter<String> ReportReasonAdapter = null;
	ProgressDialog progressDialog = null;
	OnReportListener mListener =null;

	/**
	 * Build the popup on the UI thread. submitReportHandler is created with the instance and binds
	 * to the constructing thread's Looper, which is where replies and message boxes run.
	 */
	public ReportListingPopup(Context context, LayoutInflater inflater) {
		this.myContext = context;
		this.inflater = inflater;
	}

	// init the report popup dialog
	public void initPopup(String csListingId, String csListingName,
			String csListingType) {
		// These are stored before the dialog is built because the request thread reads the fields
		// rather than parameters.
		this.csListingId = csListingId;
		this.csListingName = csListingName;
		this.csListingType = csListingType;

		final View myView = inflater.inflate(R.layout.popup_report_listing,
				null);

		ImageView btnCancel = (ImageView) myView.findViewById(R.id.btnCancel);
		spinnerReportReason = (Spinner) myView
				.findViewById(R.id.spinnerReportReason);
		editComments = (EditText) myView.findViewById(R.id.editComments);
		LinearLayout btnSubmit = (LinearLayout) myView
				.findViewById(R.id.btnSubmit);

		// set report offense type spinner
		setReportReasonSpinners();

		final Dialog reportListingDialog = new Dialog(myContext);
		reportListingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		reportListingDialog.setContentView(myView);
		reportListingDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(0));

		// cancel button click
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportListingDialog.dismiss();
			}
		});

		// submit button click
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The analytics event is logged on every submit tap before validation, so rejected
				// attempts are counted too.
				CommonMethods.addActionPerformedEventOnFlurry(
						"REPORT_LISTING", "SubmitListingReport");
				
				// check offense type
				if (spinnerReportReason.getSelectedItemPosition() <= 0) {
					CommonMethods.showMessageBox("",
							myContext.getResources().getString(
									R.string.id_select_offense_Type),
							myContext);
				} else if (editComments.getText().toString().trim().length() <= 0) {
					// Comments made only of whitespace count as empty because the text is trimmed
					// before the length check.
					CommonMethods.showMessageBox("",
							myContext.getResources().getString(
									R.string.id_enter_additional_comments),
							myContext);
				} else {
					// send the user report
					ReportListing(spinnerReportReason.getSelectedItem()
							.toString(), editComments.getText().toString()
							.trim());
					// The dialog closes only after both checks pass. A failed check leaves it open
					// with the user's input.
					reportListingDialog.dismiss();
				}
			}
		});

		// finally show the dialog
		reportListingDialog.show();
	}

	// report listing api
	public void ReportListing(final String csReason, final String csComments) {
		// Blocks the screen until submitReportHandler dismisses it, which it does for every
		// message.
		progressDialog = ProgressDialog.show(myContext, "", myContext
				.getResources().getString(R.string.id_saving), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// The request runs on a plain thread and replies as messages: 1 with the parsed JSON, -1
		// for a non-200 status, and 0 with an error string.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
				try {
					JSONObject mainObj = new JSONObject();
					JSONObject dataObj = new JSONObject();
					dataObj.put("id", csListingId);
					dataObj.put("type", csListingType);					
					// The reason sent is the spinner's displayed text, so it is in the user's
					// current language rather than a fixed code.
					dataObj.put("reason", csReason);
					dataObj.put("feedback", csComments);					
					mainObj.put("data", dataObj);
					mainObj.put("lang", CommonMethods.getLangCode());

					Log.e(AppConstants.TAG,
							"Send Report Param = " + mainObj.toString());
					// The body goes through putJSONData to the reportlisting path under the
					// current release base URL.
					AppResponse appResponse = mHttpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+ "/reportlisting",mainObj.toString(), true);
					// Only status 200 is parsed. Invalid JSON in a 200 body throws and ends up in
					// the catch below.
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						String respStr = appResponse.getContentData();
						Log.e(AppConstants.TAG, respStr);
						JSONObject mJsonResponse = new JSONObject(respStr);
						submitReportHandler.obtainMessage(1, mJsonResponse).sendToTarget();
					}
					else {
						// failure case
						submitReportHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception becomes message 0 with the localized failure text.
					String result = myContext.getResources().getString(R.string.id_network_response_failure);
					submitReportHandler.obtainMessage(0, result).sendToTarget();
				}
			}
		}).start();
	}
	
	public void setReportReasonSpinners() {        
		// The items are added in a fixed order, and the submit check relies only on the
		// placeholder being at index 0.
		ReportReasonAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
	    ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_select));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_images_offensive));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_listing_inappropriate));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_discriminatory_content));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_listing_owner_abusive));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_listing_owner_hard_to_deal));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_nudity));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_sexual_content));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_drug_references));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_terrorism_related));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_scam));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_cult));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_false_claims));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_fake_post));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_identity_theft));
		ReportReasonAdapter.add(myContext.getResources().getString(R.string.id_illegal_content));
		    
		spinnerReportReason.setAdapter(ReportReasonAdapter);
		// Starting on the placeholder means the user must pick a reason before submit passes.
		spinnerReportReason.setSelection(0);

		spinnerReportReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	//handle the response from the server
	Handler submitReportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first so that every message releases it. A -1 message has no
			// branch and shows nothing else.
			progressDialog.dismiss();
			if (msg.what == 1) {
				try {
					JSONObject mJsonObject = (JSONObject) msg.obj;
					// Success is read from a top-level status, while errors come nested under
					// result with code and reason. A top-level status other than success shows
					// nothing.
					if (mJsonObject.has("status")) {
						String status = mJsonObject.getString("status");
						if (status.equalsIgnoreCase("success")) {								
							CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_listing_Reported_success), myContext);
							// This is called after the confirmation box is shown, so setListener
							// must have been called before the reply.
							mListener.onListingReported();
						}
					} else if (mJsonObject.has("result")) {
						JSONObject resultObj = mJsonObject.getJSONObject("result");
						String result = resultObj.getString("status");
						if (result.equalsIgnoreCase("success")){								
							
						} else if (resultObj.has("code")) {
							String errorCode = resultObj.getString("code");
							String ErrorReason = resultObj.getString("reason");
							// Only the server's reason text is shown to the user.
							CommonMethods.showMessageBox("", ErrorReason, myContext);
						}
					}
				} catch (JSONException e) {
					// A reply whose fields are missing or of the wrong type shows the parser's
					// message.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				// Message 0 carries the localized network-failure string.
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
		}
	};
	
	/**
	 * Call this before submitting, because a successful reply calls mListener directly.
	 */
	public void setListener(OnReportListener l) {
		mListener = l;
	}
	
	//callback listener after calling the report api
	public interface OnReportListener{
		/**
		 * Invoked only after the server reports a top-level success status.
		 */
		public void onListingReported();
	}
}
