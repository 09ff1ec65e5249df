/*
 * Collects a one-to-five star rating and a free-text comment, and sends them to the server as JSON
 * off the UI thread. init wires the stars, the close image and the submit layout to onClick, which
 * keeps the rating in nRatting and redraws the stars. On submit, the network, the rating and the
 * comment are checked. giveFeedback then shows a blocking progress dialog and starts a worker
 * thread, which posts its result to giveFeedbackHandler. The handler dismisses the dialog and
 * shows the outcome.
 */
package com.ixsavel.workapp_v2.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	ImageView star_1, star_2, star_3, star_4, star_5;
	ImageView btn_cancel;

	// Linear Layout
	LinearLayout btn_give_feedback;

	EditText edit_feedback;

	// Progress Dialog
	ProgressDialog progressDialog;

	FeedbackActivity myContext;
	/**
	 * Selected star count. 0 means nothing is chosen yet and blocks submission; otherwise it is 1
	 * to 5, as set by the star cases in onClick.
	 */
	int nRatting = 0;

	View navigation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On older builds a Holo light theme without an action bar is applied before
		// super.onCreate and setContentView, so the inflated layout uses it.
		if(CommonMethods.isBuildBelowLollipop()) {
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_v2);
		// init must run before navigationBarInit because init sets myContext, which
		// navigationBarInit passes to the bottom bar.
		init();
		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed by returning true with no further action; every other item
		// gets the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// When this activity is the only one in its task, back asks for confirmation through
		// exitMessage; otherwise normal back navigation applies.
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			exitMessage();
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Yes finishes the activity and No only closes the dialog. An exception while building or
	 * showing the dialog is printed, and the screen stays open.
	 */
	public void exitMessage() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
					android.R.style.Theme_DeviceDefault_Light_Dialog));
			alertDialogBuilder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			alertDialogBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
							dialog.cancel();
						}
					});

			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		// myContext is assigned first because onBackPressed, the star drawing methods and the
		// network thread all read it.
		myContext = this;
		edit_feedback = (EditText) this.findViewById(R.id.edit_feedback);
		btn_give_feedback = (LinearLayout) findViewById(R.id.btn_give_feedback);

		star_1 = (ImageView) this.findViewById(R.id.star_1);
		star_2 = (ImageView) this.findViewById(R.id.star_2);
		star_3 = (ImageView) this.findViewById(R.id.star_3);
		star_4 = (ImageView) this.findViewById(R.id.star_4);
		star_5 = (ImageView) this.findViewById(R.id.star_5);
		btn_cancel = (ImageView) this.findViewById(R.id.btnCancel);
		star_1.setOnClickListener(this);
		star_2.setOnClickListener(this);
		star_3.setOnClickListener(this);
		star_4.setOnClickListener(this);
		star_5.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_give_feedback.setOnClickListener(this);

	}

	/**
	 * Attaches the shared bottom bar to this screen's navigation view, tags its events as
	 * GIVE_FEEDBACK, highlights the menu button and turns off its save requirement.
	 */
	public void navigationBarInit() {
		navigation = findViewById(R.id.navigation);
		BottomNavigationBar pBottomBar = BottomNavigationBar.get(this.getApplication());
		pBottomBar.navigationBarInit(myContext, navigation);
		pBottomBar.setEventName("GIVE_FEEDBACK");
		pBottomBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
		pBottomBar.setRequiredSave(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The soft keyboard is hidden on every click, star taps included, before the chosen action
		// runs.
		CommonMethods.hideSoftKeyboard(myContext);
		switch (id) {
		case R.id.btnCancel:
			CommonMethods.addActionPerformedEventSectionOnFlurry("GIVE_FEEDBACK","Header_Tab_Bar","Close");
			finish();
			break;
		case R.id.star_1:
			// Each star case first resets all five stars to empty and then fills stars 1 to N.
			// Going from 5 stars to 2 therefore clears stars 3 to 5 and leaves nRatting at 2.
			emptyAllStarts();
			FillOneStarts();
			nRatting = 1;
			break;
		case R.id.star_2:
			emptyAllStarts();
			FillTwoStarts();
			nRatting = 2;
			break;
		case R.id.star_3:
			emptyAllStarts();
			FillThreeStarts();
			nRatting = 3;
			break;
		case R.id.star_4:
			emptyAllStarts();
			FillFourStarts();
			nRatting = 4;
			break;
		case R.id.star_5:
			emptyAllStarts();
			FillFiveStarts();
			nRatting = 5;
			break;
		case R.id.btn_give_feedback:
			
			// Checks run in order, network first and then input. A failing check shows a message
			// and returns before any progress dialog exists.
			if (!CommonMethods.isNetworkAvailable(myContext)) {
				CommonMethods.showMessageBox("", this.getResources().getString(R.string.id_network_error), myContext);
				return;
			}
			// Both a rating and a non-empty comment are required. The comment is not trimmed, so a
			// single space counts as text.
			if (nRatting <= 0 || (edit_feedback.getText().toString().length() <= 0)) {
				CommonMethods.showMessageBox("", this.getResources().getString(R.string.id_required_field_must_valid),
						myContext);
				return;
			}

			// The rating is sent as text, so nRatting 4 becomes "4".
			String csRating = String.valueOf(nRatting);
			String csComments = edit_feedback.getText().toString();

            CommonMethods.addActionPerformedEventOnFlurry("GIVE_FEEDBACK", "Submit");
			
			giveFeedback(csRating, csComments);
			
			break;
		}
	}

	/**
	 * Sets all five stars to the empty black image. Each Fill method relies on this reset because
	 * it only paints from the first star up to its own count.
	 */
	public void emptyAllStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
		star_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
	}

	/**
	 * Paints only star 1 as filled; FillTwoStarts through FillFiveStarts extend the same pattern
	 * up to stars 2, 3, 4 and 5.
	 */
	public void FillOneStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
	}

	public void FillTwoStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
	}

	public void FillThreeStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
	}

	public void FillFourStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
	}

	public void FillFiveStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
		star_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
	}

	/**
	 * Bound to the Looper of the thread that built the activity, normally the main thread, so the
	 * worker's result can touch views here. A what of 1 carries the parsed JSONObject; a what of 0
	 * carries a ready failure string.
	 */
	Handler giveFeedbackHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Dismissed first for every outcome, so the screen is unblocked even when nothing is
			// shown afterwards.
			progressDialog.dismiss();

			if (msg.what == 1) {

				try {

					JSONObject jsonObjectMain = (JSONObject) msg.obj;

					// A reply without a result object shows nothing. A status of success shows the
					// server message through showMessageBox below. Any other status shows the
					// reason only when a code field is present, and the screen stays open for
					// another try.
					if (jsonObjectMain.has("result")) {
						JSONObject jsonObject = jsonObjectMain.getJSONObject("result");
						String csStatus = jsonObject.getString("status");
						if (csStatus.equalsIgnoreCase("success")) {
							String message = jsonObject.getString("message");
							showMessageBox("", message, myContext);						}

						else {
							if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");
								String reason = jsonObject.getString("reason");

								CommonMethods.showMessageBox("", reason, myContext);
							}
						}

					}

				} catch (JSONException e) {
					// A missing status, message or reason field lands here, and the exception text
					// is shown instead.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}

			} else if (msg.what == 0) {
				String message = ((String) (msg.obj));
				CommonMethods.showMessageBox("", message, myContext);
			}
		}
	};
	
	/**
	 * The progress dialog cannot be cancelled, so the user waits until giveFeedbackHandler
	 * dismisses it; the HTTP work runs on a separate thread.
	 */
	public void giveFeedback(final String csRating, final String csComments) {

		// Preloader
		progressDialog = ProgressDialog.show(this, "", this.getResources().getString(R.string.id_sending_feedback),
				true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		Thread httpThread = new Thread(new Runnable() {

			@Override
			public void run() {

				final HttpAppRequest mHttpAppRequest = new HttpAppRequest(myContext);
				try {
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonData = new JSONObject();
					JSONObject jsonAuth = new JSONObject();

					jsonData.put("rating", csRating);
					jsonData.put("comment", csComments);
					jsonObject.put("data", jsonData);
					jsonObject.put("lang", CommonMethods.getLangCode());

					String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL() +  "/gfb";

					// The body {"data":{"rating","comment"},"lang"} goes to the base URL plus
					// /gfb. Only status 200 is parsed.
					AppResponse appResponse = mHttpAppRequest.putJSONData(csURL, jsonObject.toString(), true);

					if (appResponse.getStatusCode() == 200) {
						String csContent = appResponse.getContentData();
						// Parsing happens on the worker thread, so a body that is not JSON throws
						// into the catch below and is reported as a network failure.
						JSONObject jsonObjectMain = new JSONObject(csContent);
						Log.e(AppConstants.TAG, csContent);
						giveFeedbackHandler.obtainMessage(1, jsonObjectMain).sendToTarget();
					} else {
						String message = myContext.getResources().getString(R.string.id_network_response_failure);
						giveFeedbackHandler.obtainMessage(0, message).sendToTarget();
					}

				} catch (Exception e) {
					e.printStackTrace();

					// Any exception in the request block ends in the same what-0 message, so the
					// handler still runs and dismisses the progress dialog.
					String message = myContext.getResources().getString(R.string.id_network_response_failure);
					giveFeedbackHandler.obtainMessage(0, message).sendToTarget();
				}

			}
		});

		httpThread.start();

	}
	
	/**
	 * OK finishes the activity, so dismissing the success message also leaves the feedback screen.
	 */
	public void showMessageBox(String title, String message, Context context) {
		new AlertDialog.Builder(new ContextThemeWrapper(context,
				android.R.style.Theme_DeviceDefault_Light_Dialog)).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}

				}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}
}
