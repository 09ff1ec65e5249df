/*
 * Collects a rating from 1 to 10 through ten tappable star images and a free-text comment, then
 * sends them to the server on a worker thread and shows the reply. onCreate runs init before
 * navigationBarInit, because init sets myContext and navigationBarInit passes it on. A star tap
 * clears all stars, fills the first n and stores n in nRatting, which the submit branch reads
 * together with the text field. giveFeedback shows a blocking progress dialog and starts a thread
 * that posts code 1, 0 or -1 to giveFeedbackHandler. The handler dismisses the dialog on the main
 * thread and shows a message box.
 */
package com.ixsavel.workapp;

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
import com.ixsavel.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	/**
	 * The number in each name is the rating it stands for, so star_n is drawn filled exactly when
	 * the current rating is at least n.
	 */
	ImageView star_1, star_2, star_3, star_4,star_5, star_6, star_7, star_8,star_9,star_10;
	ImageView btn_cancel;
	LinearLayout btn_give_feedback;
	EditText edit_feedback;
	/**
	 * Set only in init, so it stays null until init has run; onBackPressed, onClick and the
	 * handler all read it and depend on onCreate having called init.
	 */
	FeedbackActivity myContext;
	View navigation;
	/**
	 * Holds 0 until a star is tapped and 1 to 10 afterwards; the submit branch refuses to send
	 * while it is still 0.
	 */
	int nRatting = 0;

	/**
	 * Assigned in giveFeedback before the worker thread starts, so it is already set by the time
	 * the handler dismisses it.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be applied before super.onCreate and setContentView so the inflated
		// layout picks it up.
		if (CommonMethods.isBuildBelowLollipop())
		{
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		Logger.writeErrorLog(this,getClass().getSimpleName()+ ": class started");
		// init must come first: findViewById needs the layout set just above, and
		// navigationBarInit hands myContext to the bar.
		init();
		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is reported as handled but does nothing; every other item goes to the
		// default handling.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		
		// When this activity is the task root, there is no activity beneath it in the task, so
		// pressing back would close the app; the user is asked to confirm first.
		if(myContext.isTaskRoot())
		{
			Log.e(AppConstants.TAG, "This is root activity");
			
			exitMessage();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	/**
	 * Yes finishes the activity, and No only closes the dialog. If building or showing the dialog
	 * throws, the stack trace is printed and no dialog appears, so back does nothing that time.
	 */
	public void exitMessage() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					new ContextThemeWrapper(myContext,
							android.R.style.Theme_DeviceDefault_Light_Dialog));

			alertDialogBuilder.setMessage(getResources().getString(
					R.string.id_confirm_exit_message));
			alertDialogBuilder
					.setTitle(getResources().getString(R.string.id_confirm_exit));
			alertDialogBuilder.setPositiveButton(
					getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {
							finish();
							dialog.cancel();
						}
					});

			alertDialogBuilder.setNegativeButton(
					getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			alertDialogBuilder.show();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public void init() {

		myContext = this;
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);

		btn_give_feedback = (LinearLayout) findViewById(R.id.btn_give_feedback);

		star_1 = (ImageView) findViewById(R.id.star_1);
		star_2 = (ImageView) findViewById(R.id.star_2);
		star_3 = (ImageView) findViewById(R.id.star_3);
		star_4 = (ImageView) findViewById(R.id.star_4);
		star_5 = (ImageView) findViewById(R.id.star_5);
		star_6 = (ImageView) findViewById(R.id.star_6);
		star_7 = (ImageView) findViewById(R.id.star_7);
		star_8 = (ImageView) findViewById(R.id.star_8);
		star_9 = (ImageView) findViewById(R.id.star_9);
		star_10 = (ImageView) findViewById(R.id.star_10);

		btn_cancel = (ImageView) findViewById(R.id.btnCancel);

		// The activity is the single listener for all twelve views, and onClick tells them apart
		// by view id.
		star_1.setOnClickListener(this);
		star_2.setOnClickListener(this);
		star_3.setOnClickListener(this);
		star_4.setOnClickListener(this);
		star_5.setOnClickListener(this);
		star_6.setOnClickListener(this);
		star_7.setOnClickListener(this);
		star_8.setOnClickListener(this);
		star_9.setOnClickListener(this);
		star_10.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		btn_give_feedback.setOnClickListener(this);

	}
	
	public void navigationBarInit()
	{
		// The bar is fetched with the application object and initialised with this screen's
		// navigation view. It is tagged with the event name "GIVE_FEEDBACK" and the menu button is
		// selected.
		navigation = (View) findViewById(R.id.navigation);
		BottomNavigationBar navigationBar =  BottomNavigationBar.get(getApplication());
		navigationBar.navigationBarInit(myContext,navigation);
		navigationBar.setEventName("GIVE_FEEDBACK");
		navigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
		navigationBar.setRequiredSave(false);	
	}


	@Override
	public void onClick(View v) {

		int nId = v.getId();
		// The keyboard is hidden on every click, star taps included, before the switch picks a
		// branch.
		CommonMethods.hideSoftKeyboard(myContext);
		switch (nId) {
		// Cancel logs a "Close" event and finishes at once, with no confirmation even when this is
		// the task root.
		case R.id.btnCancel:
		{
			String csLable="Close";
			CommonMethods.addActionPerformedEventSectionOnFlurry("GIVE_FEEDBACK", "Header_Tab_Bar", csLable);
			
			finish();
			
		}
			break;
		case R.id.star_1:
			// Clearing every star before filling is what lets the rating go down. For example,
			// going from 7 to 3 first resets stars 1 to 10, then refills 1 to 3, so stars 4 to 7
			// go back to outlines.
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
		case R.id.star_6:
			emptyAllStarts();
			FillSixStarts();
			nRatting = 6;
			break;
		case R.id.star_7:
			emptyAllStarts();
			FillSevenStarts();
			nRatting = 7;
			break;
		case R.id.star_8:
			emptyAllStarts();
			FillEightStarts();
			nRatting = 8;
			break;
		case R.id.star_9:
			emptyAllStarts();
			FillNineStarts();
			nRatting = 9;
			break;
		
		case R.id.star_10:
			emptyAllStarts();
			FillTenStarts();
			nRatting = 10;
			break;
		case R.id.btn_give_feedback:
			// The network check runs before validation, so with no connection the network error
			// appears even if the form is incomplete.
			boolean isNetwork = CommonMethods.isNetworkAvailable(myContext);

			if (!isNetwork) {
				CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error),myContext);
				return;
			}
			// Both fields are required: a star must have been tapped and the text must have at
			// least one character. Only the length is checked, so text made only of spaces passes.
			if (nRatting > 0 && edit_feedback.getText().toString().length() > 0) {
				
				// The rating is sent as text; a tap on star_7 gives "7".
				String csRating = String.valueOf(nRatting);
				String csComments = edit_feedback.getText().toString();
				CommonMethods.addActionPerformedEventOnFlurry("GIVE_FEEDBACK", "Submit");
				giveFeedback(csRating, csComments);
			
			} else {
				CommonMethods.showMessageBox("",getResources().getString(R.string.id_required_field_must_valid),myContext);

			}
			break;
		}

	}

	/**
	 * Resets all ten stars to the outline drawable; the Fill methods only draw filled stars and
	 * depend on this call to clear the higher ones.
	 */
	public void emptyAllStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));
		star_5.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));
		star_6.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));
		star_7.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));
		star_8.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));
		star_9.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));
		star_10.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yellow_holo, myContext));

	}

	/**
	 * Each FillNStarts method sets stars 1 through N to the filled drawable and leaves the rest
	 * untouched.
	 */
	public void FillOneStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
	}

	public void FillTwoStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
	}

	public void FillThreeStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
	}

	public void FillFourStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
	}

	public void FillFiveStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_5.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));

	}

	public void FillSixStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_5.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_6.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));

	}

	public void FillSevenStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_5.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_6.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_7.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
	}

	public void FillEightStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_5.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_6.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_7.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_8.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
	}

	
	public void FillNineStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_5.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_6.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_7.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_8.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_9.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
	}
	
	public void FillTenStarts() {
		star_1.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_2.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_3.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_4.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_5.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_6.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_7.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_8.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_9.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));
		star_10.setImageDrawable(CommonMethods.getAppImageDrawable(
				R.drawable.start_yello_fill, myContext));

		
	}
	
	
	
	/**
	 * The dialog is shown on the main thread before the thread starts, and it cannot be cancelled,
	 * so the screen stays blocked until the handler dismisses it. Every outcome of the thread
	 * posts exactly one message, which is what ends the wait.
	 */
	public void giveFeedback(final String csRating, final String csComments) {

		progressDialog = ProgressDialog.show(this, "",
				getResources().getString(R.string.id_sending_feedback), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	
		new Thread(new Runnable() {
			public void run() {
				
				HttpAppRequest httpreq = new HttpAppRequest(myContext);

				try {
					// Starts empty; it is replaced by the parsed reply only on a 200 status.
					JSONObject job = new JSONObject();
					JSONObject jProfile= new JSONObject();
				    JSONObject dataObject = new JSONObject();
					
					jProfile.put("rating",csRating);
					jProfile.put("comment",csComments);
					
					dataObject.put("data",jProfile);
					// The body is shaped like {"data":{"rating":"7","comment":"..."},"lang":...},
					// with the language code taken from CommonMethods.getLangCode.
					dataObject.put("lang", CommonMethods.getLangCode());
					
					
					// Sent to the base URL of the current release mode with the path "/gfb"
					// appended.
					final AppResponse result = httpreq.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/gfb", dataObject.toString(),true);
					
					// Only a 200 status reads the body; any other status posts -1 with no details.
					if (result.getStatusCode() == 200) {
						
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(result.getContent()));
						
						// Reads the whole body line by line and puts the line separator back after
						// each line, so the JSON parser gets the full text.
						StringBuffer sb = new StringBuffer("");
						String line = "";
						String csNewLine = System
								.getProperty("line.separator");
						try {
							while ((line = reader.readLine()) != null) {
								sb.append(line + csNewLine);
							}
						} finally {
							// The reader is closed in finally, even if readLine throws part way
							// through; the exception then goes on to the outer catch.
							reader.close();
						}

						String csResponse = sb.toString();
						
						// A body that is not a JSON object throws JSONException here. That is
						// caught below and reported as a network response failure.
						job = new JSONObject(csResponse);
						
						Log.e(AppConstants.TAG, csResponse);
						
						// Code 1 carries the parsed object. The handler unpacks it with a cast, so
						// the object must stay a JSONObject.
						giveFeedbackHandler.obtainMessage(1, job).sendToTarget();
						
						
					
					}
					else {
						giveFeedbackHandler.sendEmptyMessage(-1);
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, whether input/output, JSON or from the request itself, ends up
					// here. The localized failure text is fetched on this thread and sent with
					// code 0.
					String csMessage = myContext.getResources().getString(
							R.string.id_network_response_failure);

					
					giveFeedbackHandler.obtainMessage(0, csMessage)
							.sendToTarget();
				}
			}

		}).start();

	}

	// handles the server response to the submitted feedback
	Handler giveFeedbackHandler = new Handler() {

		// Codes: 1 is a parsed reply, 0 is a failure text in msg.obj, and -1 is a non-200 status.
		public void handleMessage(Message msg) {

			// The dialog is dismissed for every message kind. A -1 (non-200 status) also shows the
			// network-failure text.
			progressDialog.dismiss();

			if (msg.what == 1) {

				
				try {
					// Reaching this path, the worker thread always put a JSONObject in obj for
					// code 1.
					JSONObject responseObj = (JSONObject) msg.obj;
					
					// A reply without "result", or a failed status without "code", shows nothing;
					// only the dialog is dismissed.
					if(responseObj.has("result"))
					{
						JSONObject resultObj = responseObj.getJSONObject("result");
						
						// Only a "success" status (any letter case) goes to this class's
						// showMessageBox, whose OK finishes the activity. Error replies use
						// CommonMethods.showMessageBox instead.
						if( resultObj.getString("status").equalsIgnoreCase("success"))
						{
							String csMeassage = resultObj.getString("message");
							showMessageBox("", csMeassage, myContext);
						}
						else if (resultObj.has("code")) {
								String csCode = resultObj.getString("code");

								String csReason = resultObj.getString("reason");
								CommonMethods.showMessageBox("", csReason, myContext);
							
						}
					}
				} catch (JSONException e) {

					// getString throws when a key is missing, for example a result without
					// "status", and the parser's own message is then shown.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}

			}
			
			else if (msg.what == 0) {

				// A code-0 message always carries a String, set by the worker thread's catch
				// block.
				String result = (String) msg.obj;
				CommonMethods.showMessageBox("", result, myContext);
			}
			else if (msg.what == -1) {
				CommonMethods.showMessageBox("", myContext.getResources().getString(
						R.string.id_network_response_failure), myContext);
			}

		}

	};

	/**
	 * Shows a titled alert with only an OK button. OK finishes the activity, so after a successful
	 * submit the user leaves this screen.
	 */
	public void showMessageBox(String title, String message, Context context) {
		new AlertDialog.Builder(
				new ContextThemeWrapper(context,
						android.R.style.Theme_DeviceDefault_Light_Dialog))
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();

							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}
}
