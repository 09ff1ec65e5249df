/*
 * Shows either the terms and conditions or the privacy policy as HTML in a WebView, with text
 * taken from the cached language table. When that cache is stale it fetches it first and then
 * loads the page from the xRefTable listener. Loading the page also asks the server for the user's
 * agreement date and terms version, and the agree button either returns RESULT_OK to a
 * registration caller or asks the server to email the terms. Every request runs on a worker thread
 * and posts a Message to a Handler. The Handler dismisses the single shared progressDialog on the
 * main thread and shows the outcome.
 */
package com.ixsavel.workapp_v2.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.account.AccountSettingActivity;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two intent extras choose the mode: isFromRegistration decides whether agreeing ends the screen
 * or requests an email, and isPrivacyPolicy hides the agree controls and shows the policy text.
 */
public class TermsAndConditionsActivity extends AppCompatActivity implements View.OnClickListener {

	WebView webview_terms_conditions;
	TextView textAccept,textTitle, text_agreed_date, text_agreed_comments,text_agree_terms;
	TextView text_last_update;
	LinearLayout btn_agree_terms;
	View navigation;
	/**
	 * Set to this in init() before any listener, thread or dialog uses it.
	 */
	TermsAndConditionsActivity myContext;
	/**
	 * Starts empty and is refilled from xRefTable; only a non-empty value triggers the server
	 * request and the WebView load.
	 */
	String csTermsAndConditions ="";
	xRefTable xRefTableObject = null;
	boolean isFromRegistration,isPrivacyPolicy;
	String csEmailAddress,csPassword;
	/**
	 * Shared by every request: each request method replaces it with a new dialog, and whichever
	 * Handler receives the next message dismisses the one currently held.
	 */
	ProgressDialog progressDialog;
	/**
	 * Analytics event name, fixed in onCreate from the two mode flags and passed to the navigation
	 * bar and the click events.
	 */
	String csEventName="";

	ImageView btn_cancel;

	View agreeLayout;


	/**
	 * Registered in init() and later passed to CommonMethods.openLoginActivity after a successful
	 * agreement or resend.
	 */
	ActivityResultLauncher<Intent> loginActivityResult = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme must be set before super.onCreate and setContentView for it to apply to the
		// inflated layout.
		if (CommonMethods.isBuildBelowLollipop())
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_conditions);

		// getExtras() returns null when the intent carries no extras, so callers must always
		// supply at least one extra or the next line throws.
		Bundle extras = getIntent().getExtras();
		isFromRegistration = extras.getBoolean("isFromRegistration",false);
		isPrivacyPolicy = extras.getBoolean("isPrivacyPolicy",false);
		csEmailAddress = extras.getString("emailAddress");
		csPassword = extras.getString("password");

		// init() reads isFromRegistration and isPrivacyPolicy, so the extras must be unpacked
		// before it runs.
		init();
		// Only non-registration screens get the bottom navigation bar, and csEventName is set
		// first because navigationBarInit hands it to the bar.
		if(isFromRegistration == false) {
			if(isPrivacyPolicy){
				csEventName = "PrivacyPolicy";
			}else {
				csEventName = "REGISTRATION_T&CS_POPUP";
			}
			navigationBarInit();
		}else {
			if(isPrivacyPolicy){
				csEventName = "PrivacyPolicy";
			}else {
				csEventName = "TERMS&CONDITIONS";
			}
		}
		// Runs last because it needs the views, the xRefTable listener and the mode flags that the
		// steps above set up.
		populateTermsAndConditions();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();
		// The settings menu item is consumed here without any action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void onBackPressed()
	{
		// When this screen is the only activity in its task, back asks for confirmation before
		// closing the app. Otherwise back works normally, except that it is ignored when the
		// screen was opened from registration.
		if (myContext.isTaskRoot()) {
			exitMessage();
		}else if(isFromRegistration==false){
			super.onBackPressed();;
		}
	}
	/**
	 * Builds a two-button confirmation dialog, and only Yes finishes the activity.
	 */
	public void exitMessage() {
		try {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							finish();
							dialog.cancel();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.id_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							dialog.cancel();
						}
					});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadWebView(String data)
	{

		// The text is drawn at half size; the HTML is loaded from a string with no base URL, so
		// relative links in it have nothing to resolve against.
		webview_terms_conditions.getSettings().setTextZoom(50);
		webview_terms_conditions.loadDataWithBaseURL(null,data,"text/html", "utf-8", null);
		webview_terms_conditions.getSettings().setJavaScriptEnabled(true);
		webview_terms_conditions.getSettings().setSaveFormData(true);
		// Installing this client keeps tapped links inside this WebView instead of handing them to
		// an external browser.
		webview_terms_conditions.setWebViewClient(new MyWebViewClient());
	}
	private class MyWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}
	public void init()
	{
		myContext  = this;
		// Activity-result launchers must be registered before the activity reaches STARTED, which
		// is why this happens in the init() that onCreate calls.
		registerActivityResults();

		textAccept = (TextView) findViewById(R.id.textAccept);
		textTitle = (TextView) findViewById(R.id.textTitle);
		text_agreed_date = (TextView) findViewById(R.id.text_agreed_date);
		text_last_update = (TextView) findViewById(R.id.text_last_update);
		text_agree_terms = (TextView) findViewById(R.id.text_agree_terms);
		text_agreed_comments = (TextView) findViewById(R.id.text_agreed_comments);
		agreeLayout =  findViewById(R.id.agree_layout);
		webview_terms_conditions = (WebView) this.findViewById(R.id.webview_terms_conditions);

		btn_agree_terms = (LinearLayout) findViewById(R.id.btn_agree_terms);

		btn_cancel = (ImageView) findViewById(R.id.btnCancel);


		navigation = (RelativeLayout) findViewById(R.id.navigation);

		// The privacy policy has nothing to agree to, so both agree controls are hidden and the
		// title is replaced.
		if(isPrivacyPolicy) {
			btn_agree_terms.setVisibility(View.GONE);
			agreeLayout.setVisibility(View.GONE);
			textTitle.setText( getResources().getString(R.string.id_privacy_policy));
		}

		btn_agree_terms.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		// Outside registration the agree button is reworded to request an email copy of the terms.
		if(isFromRegistration==false)
		{
			text_agreed_comments.setText(getResources().getString(R.string.id_i_accepted_terms_in_english));
			text_agree_terms.setText(getResources().getString(R.string.id_send_this_via_email));
		}
		// Cancel is hidden only for registration terms, so there the agree button or back
		// navigation is the way out. For example, registration with the privacy policy still shows
		// cancel.
		if(isFromRegistration == true && isPrivacyPolicy==false) {
			btn_cancel.setVisibility(View.GONE);
		}
		else {
			btn_cancel.setVisibility(View.VISIBLE);
		}


		// The accepted-in-English note is hidden when the app language is English.
		if(CommonMethods.getLangCode().equalsIgnoreCase("en")) {
			text_agreed_comments.setVisibility(View.GONE);
		}

		xRefTableObject = new xRefTable(myContext);
		xRefTableObject.setListener(new xRefTable.xRefTableListener() {
			@Override
			public void onGetXRefData(JSONObject xRefData) {

				if (xRefData.has(xRefTable.TYPE_LANGUAGE)) {

					xRefTable.updateLanguageText(myContext, xRefData);
					{
						if(isPrivacyPolicy){
							csTermsAndConditions = xRefTable.getPrivacyPolicyText(myContext);
						}else {
							csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
							text_last_update.setText(xRefTable.getTermsUpdateDate(myContext));
							Log.d("lastUpdated", "getTermsUpdateDate: " + text_last_update.getText().toString());
						}

					 	// An empty text leaves the WebView blank and skips the agreement-date
					 	// request.
					 	if (csTermsAndConditions.length()>0){
					 		GetTermsConditionDetail();
					 		loadWebView(csTermsAndConditions);
						}
					}
				}
			}
		});
	}
	/**
	 * Attaches the shared bottom bar to this screen with the Menu button selected and no save
	 * prompt.
	 */
	public void navigationBarInit()
	{
		BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext,navigation);
		bottomNavigationBar.setEventName(csEventName);
		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
		bottomNavigationBar.setRequiredSave(false);
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if (id == R.id.btnCancel)
		{
			CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "Header_Tab_Bar", "Close");
			finish();
		}
		else if (id == R.id.btn_agree_terms)
		{
				// Network availability is checked before either branch, so even the registration
				// agree, which sends nothing, needs a connection.
				if (CommonMethods.isNetworkAvailable(myContext)) {
					if(isFromRegistration==true){
						CommonMethods.addActionPerformedEventOnFlurry(csEventName, "Agree");
						// Registration callers receive RESULT_OK and decide for themselves what
						// agreement means.
						setResult(Activity.RESULT_OK);
						finish();
					}
					else {
						CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "T&CS", "RequestAnEmail");
						sendTermsConditions();
					}

				} else {
					CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
				}
		}
	}

	/**
	 * With a stale language cache this only starts the fetch, and the xRefTable listener finishes
	 * the work. With a fresh cache it reads the text directly, then starts GetTermsConditionDetail
	 * and loads the WebView.
	 */
	public void populateTermsAndConditions() {
		if (xRefTable.isLanguageTextUpdated(myContext) == false)
			xRefTableObject.getXRefData(xRefTable.TYPE_LANGUAGE);
		else {
			if(isPrivacyPolicy){
				csTermsAndConditions = xRefTable.getPrivacyPolicyText(myContext);
			}else {
				csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
				text_last_update.setText(xRefTable.getTermsUpdateDate(myContext));
				Log.d("lastUpdated", "getTermsUpdateDate: " + text_last_update.getText().toString());
			}

			if (csTermsAndConditions.length()>0) {
				GetTermsConditionDetail();
				loadWebView(csTermsAndConditions);
			}
		}

	}

	/**
	 * Created with the no-argument constructor during field initialisation, so it is bound to the
	 * main thread's Looper and may touch views. The worker threads in this class post to it from
	 * their catch blocks as well as from GetTermsConditionDetail.
	 */
	Handler getTermsCondtionHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			// A what of 1 carries the parsed JSON and 0 carries an error string, also sent for a
			// non-200 status.
			if (message.what == 1) {
				try {
					JSONObject responseObject = (JSONObject) message.obj;
					// A "data" reply carries the agreement details, while a "result" reply carries
					// only a status. A reply with neither key just closes the dialog.
					if (responseObject.has("data")) {
						JSONObject dataObject = responseObject.getJSONObject("data");
						// "updatetime" and "version" are required: if either is absent, getString
						// or getInt throws, and the catch below shows the exception message.
						String csLastUpdate = dataObject.getString("updatetime");

						if (dataObject.has("tcadate")) {
							String csTCADate = dataObject.getString("tcadate");
							// The literal text "null" is treated like an empty date, so a
							// never-accepted user sees a blank agreed date.
							if (csTCADate.length() > 0 && !csTCADate.equalsIgnoreCase("null")) {
								text_agreed_date.setText(csTCADate);
							} else {
								text_agreed_date.setText("");
							}
							new MyPreferences(myContext).updateAcceptedTACVersionCode(dataObject.getInt("version"));
						} else {
							text_agreed_date.setText("");

						}
						// For example, {"data":{"updatetime":"U","version":3}} clears the agreed
						// date, stores version 3 as accepted and shows U as the last update. That
						// replaces the date read from xRefTable earlier.
						int currentVersion = dataObject.getInt("version");
						new MyPreferences(myContext).updateAcceptedTACVersionCode(currentVersion);
						text_last_update.setText(csLastUpdate);
						Log.d("lastUpdated", "getTermsCondtionHandler handleMessage: " + text_last_update.getText().toString());
						Log.d("text_agreed_date", "handleMessage: "+text_agreed_date.getText().toString());
					}
					else if(responseObject.has("result"))
					{
						JSONObject resultObject = responseObject.getJSONObject("result");
						String csStatus = resultObject.getString("status");
						if (!csStatus.equalsIgnoreCase("success"))
						{
							// A failed status without a "code" key shows nothing.
							if (resultObject.has("code"))
							{
								String code = resultObject.getString("code");
								String reason = resultObject.getString("reason");
								CommonMethods.showMessageBox("", reason, myContext);
							}
						}
					}
				} catch (JSONException jsonException) {
					CommonMethods.showMessageBox("", jsonException.getMessage(), myContext);

				}
			} else if (message.what == 0) {
				CommonMethods.showMessageBox("", (String) message.obj, myContext);
			}
		}
	};
	/**
	 * Shows a blocking progress dialog, then sends only the language code to "/tac" on a worker
	 * thread. A 200 reply becomes message 1, and any other status or exception becomes message 0
	 * with the generic failure text.
	 */
	public void GetTermsConditionDetail() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				String responseStr="";
				HttpAppRequest httpRequest = new HttpAppRequest(myContext);
				try
				{
					JSONObject paramObject = new  JSONObject();
					JSONObject dataObject = new  JSONObject();
					paramObject.put("lang", CommonMethods.getLangCode());
					AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/tac", paramObject.toString(), true);
					if (appResponse.getStatusCode() == 200) {
								responseStr = appResponse.getContentData();

								// Parsing happens on the worker thread, so malformed JSON falls
								// into the catch and is reported as a network failure, not a JSON
								// error.
								JSONObject responseObject = new JSONObject(responseStr);
								Logger.errorLog(responseStr);
								getTermsCondtionHandler.obtainMessage(1, responseObject).sendToTarget();
							} else {
								getTermsCondtionHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
							}
				} catch (Exception e) {
					e.printStackTrace();
					String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
					getTermsCondtionHandler.obtainMessage(0, errorMsg).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Sends an agreement flag with the stored credentials to "/rtc". The reply goes to
	 * agreeTermsConditionsHandler, while a thrown exception is reported through
	 * getTermsCondtionHandler, which also dismisses the shared dialog.
	 */
	public void agreeTermsConditions() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_terms_and_conditions), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				HttpAppRequest httpRequest = new HttpAppRequest(myContext);
				try
				{
					JSONObject paramObject = new  JSONObject();
					JSONObject dataObject = new  JSONObject();
					JSONObject authObject = new  JSONObject();
					dataObject.put("tcagree", "1");
					paramObject.put("data", dataObject);
					authObject.put("username", csEmailAddress);
					authObject.put("password", csPassword);
					paramObject.put("auth", authObject);
					paramObject.put("lang", CommonMethods.getLangCode());
					AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/rtc", paramObject.toString(), false);
					if (appResponse.getStatusCode() == 200) {
						// The body is read line by line, appending the platform line separator.
						// Closing the reader in finally also covers the case where readLine
						// throws.
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						String line;
						StringBuffer stringBuffer = new StringBuffer("");
						String newLineSeparator = System.getProperty("line.separator");

						try {
							while ((line = bufferedReader.readLine()) != null) {
								stringBuffer.append(line + newLineSeparator);
							}
						} finally {
							bufferedReader.close();
						}
						String responseStr = stringBuffer.toString();

						Logger.errorLog(responseStr);
						JSONObject responseObject = new JSONObject(responseStr);
						agreeTermsConditionsHandler.obtainMessage(1, responseObject).sendToTarget();
					} else {
						agreeTermsConditionsHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
					// Because progressDialog is one field, this other handler still dismisses the
					// dialog opened above.
					getTermsCondtionHandler.obtainMessage(0, errorMsg).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * Started by the agree button outside registration: puts an email request with the stored
	 * credentials to "/tac" and hands the parsed reply to sendTermsConditionsHandler.
	 */
	public void sendTermsConditions() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				HttpAppRequest httpRequest = new HttpAppRequest(myContext);
				try
				{
					JSONObject paramObject = new  JSONObject();
					JSONObject dataObject = new  JSONObject();
					JSONObject authObject = new  JSONObject();
					dataObject.put("sendemail", "1");
					paramObject.put("data", dataObject);
					authObject.put("username", csEmailAddress);
					authObject.put("password", csPassword);
					paramObject.put("auth", authObject);
					paramObject.put("lang", CommonMethods.getLangCode());
					AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/tac", paramObject.toString(), true);
					if (appResponse.getStatusCode() == 200) {
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						String line;
						StringBuffer stringBuffer = new StringBuffer("");
						String newLineSeparator = System.getProperty("line.separator");

						try {
							while ((line = bufferedReader.readLine()) != null) {
								stringBuffer.append(line + newLineSeparator);
							}
						} finally {
							bufferedReader.close();
						}
						String responseStr = stringBuffer.toString();

						JSONObject responseObject = new JSONObject(responseStr);
						Logger.errorLog(responseStr);
						sendTermsConditionsHandler.obtainMessage(1, responseObject).sendToTarget();
					} else {
						sendTermsConditionsHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
					getTermsCondtionHandler.obtainMessage(0, errorMsg).sendToTarget();
				}
			}
		});
		thread.start();
	}



	/**
	 * After a successful agreement, an account with a non-empty csFBUserID goes to account
	 * settings with an update flag and this screen closes. Any other account is asked to verify
	 * its email.
	 */
	Handler agreeTermsConditionsHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			if (message.what == 1) {
				try
				{
					JSONObject responseObject = (JSONObject)message.obj;
					if(responseObject.has("result"))
					{
						JSONObject resultObject = responseObject.getJSONObject("result");
						String csStatus = resultObject.getString("status");
						if (csStatus.equalsIgnoreCase("success"))
						{
							if (null!=AppConstants.appContact.csFBUserID && AppConstants.appContact.csFBUserID.length()>0)
							{
								Intent intent = new Intent(myContext, AccountSettingActivity.class);
								intent.putExtra("isUpdateRequired", true);
								startActivity(intent);
								finish();
							}
							else
							{
								ResendVerificationEmailMessage();
							}
						}
						else
						{
							if (resultObject.has("code")) {
								String code = resultObject.getString("code");
								String reason = resultObject.getString("reason");
								CommonMethods.showMessageBox("", reason, myContext);
							}
						}
					}
				}
				catch (JSONException jsonException) {
					CommonMethods.showMessageBox("", jsonException.getMessage(), myContext);

				}
			} else if (message.what == 0) {
				CommonMethods.showMessageBox("", (String) message.obj, myContext);
			}
		}

	};
	/**
	 * A success reply shows its optional "message" text, and a failure with a code shows its
	 * "reason".
	 */
	Handler sendTermsConditionsHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			if (message.what == 1) {
				try
				{
					JSONObject responseObject = (JSONObject)message.obj;
					if(responseObject.has("result"))
					{
						JSONObject resultObject = responseObject.getJSONObject("result");
						String csStatus = resultObject.getString("status");
						if (csStatus.equalsIgnoreCase("success"))
						{
							if(resultObject.has("message"))
								CommonMethods.showMessageBox("", resultObject.getString("message"), myContext);

						}
						else
						{
							if (resultObject.has("code")) {
								String code = resultObject.getString("code");
								String reason = resultObject.getString("reason");
								CommonMethods.showMessageBox("", reason, myContext);
							}
						}
					}
				}
				catch (JSONException jsonException) {
					CommonMethods.showMessageBox("", jsonException.getMessage(), myContext);

				}
			} else if (message.what == 0) {
				CommonMethods.showMessageBox("", (String) message.obj, myContext);
			}
		}

	};

	/**
	 * The verification prompt inserts csEmailAddress into a format string. OK opens the login
	 * screen through the registered launcher, and Resend starts ResendEmail.
	 */
	public void ResendVerificationEmailMessage() {
		try {
			String message = String.format(getResources().getString(R.string.id_proceed_to_verify_email),csEmailAddress);
			AlertDialog.Builder alertDialog;
			alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					CommonMethods.openLoginActivity(loginActivityResult, myContext, true);
					dialog.cancel();
				}
			});

			alertDialog.setNegativeButton(getResources().getString(R.string.id_resend), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ResendEmail();
					dialog.cancel();
				}
			});
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Puts the stored credentials and language to "/resendemail"; unlike the agreement requests,
	 * it has no "data" object.
	 */
	public void ResendEmail() {
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				HttpAppRequest httpRequest = new HttpAppRequest(myContext);
				try {
					JSONObject paramObject = new JSONObject();
					JSONObject authObject = new JSONObject();
					authObject.put("username", csEmailAddress);
					authObject.put("password", csPassword);
					paramObject.put("auth", authObject);
					paramObject.put("lang", CommonMethods.getLangCode());
					Logger.errorLog("Resend Email Param = \" + paramObject.toString()");
					AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/resendemail", paramObject.toString(), true);
					if (appResponse.getStatusCode() == 200) {

						String responseStr = appResponse.getContentData();
						Logger.errorLog(responseStr);
						JSONObject responseObject = new JSONObject(responseStr);
						ResendEmailHandler.obtainMessage(1, responseObject).sendToTarget();
					} else {
						ResendEmailHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
					getTermsCondtionHandler.obtainMessage(0, errorMsg).sendToTarget();
				}
			}
		});
		thread.start();
	}

	/**
	 * A successful resend goes straight to the login screen, while failures show the server's
	 * reason or the network failure text.
	 */
	Handler ResendEmailHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			progressDialog.dismiss();
			if (message.what == 1) {
				try
				{
					JSONObject responseObject = (JSONObject)message.obj;
					if(responseObject.has("result"))
					{
						JSONObject resultObject = responseObject.getJSONObject("result");
						String csStatus = resultObject.getString("status");
						if (csStatus.equalsIgnoreCase("success"))
						{
							CommonMethods.openLoginActivity(loginActivityResult, myContext, true);
						}
						else
						{
							if (resultObject.has("code")) {
								String code = resultObject.getString("code");
								String reason = resultObject.getString("reason");
								CommonMethods.showMessageBox("", reason, myContext);
							}
						}
					}
				}
				catch (JSONException jsonException) {
					CommonMethods.showMessageBox("", jsonException.getMessage(), myContext);

				}
			} else if (message.what == 0) {
				CommonMethods.showMessageBox("", (String) message.obj, myContext);
			}
		}

	};
	/**
	 * Returning from the login screen runs this callback, which reads the result code and changes
	 * nothing on this screen.
	 */
	public void registerActivityResults() {
		loginActivityResult = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						int resultCode = result.getResultCode();
					}
				});
	}

}
