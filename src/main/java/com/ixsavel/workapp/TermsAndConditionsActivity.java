/*
 * Shows either the terms and conditions or the privacy policy as HTML in a WebView, taking the
 * text from language data held by xRefTable and fetching that data first when it has not been
 * updated yet. Once the text is available, a request to "/tac" fills in the agreed date and the
 * last update time. The agree button either records agreement through "/rtc" (registration flow)
 * or asks the server to email the terms. Each request runs on its own Thread and posts a Message
 * to a main-thread Handler: what 1 carries the parsed JSON and what 0 a failure string. Every
 * request method assigns the shared progressDialog before starting its thread, and the handler
 * dismisses it.
 */
package com.ixsavel.workapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixsavel.workapp_v2.account.AccountSettingActivity;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the close icon and the agree button both go through
 * onClick, which switches on the view id.
 */
public class TermsAndConditionsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bound in init; the agreed date and last update views are filled only by
     * getTermsCondtionHandler once the "/tac" detail reply arrives.
     */
    TextView text_agreed_date, text_last_update, text_agree_terms, text_agreed_comments;
    LinearLayout btn_agree_terms;
    ImageView btn_cancel;
    WebView webview_terms_conditions;

    /**
     * Holds the privacy policy or the terms text, depending on isPrivacyPolicy; while it stays
     * empty, neither the detail request nor the WebView load happens.
     */
    String csTermsAndConditions = "";
    /**
     * Assigned to this at the start of init and used as the Context by the inner listeners,
     * dialogs and worker threads.
     */
    TermsAndConditionsActivity myContext;
    /**
     * Created in init, so init must run before populateTermsAndConditions, which calls getXRefData
     * on it.
     */
    xRefTable xRefTableObject = null;
    /**
     * Shared by every request; each request method replaces it with a new non-cancelable dialog,
     * and the matching handler dismisses it as its first step.
     */
    ProgressDialog progressDialog;
    boolean isFromRegistration;
    boolean isPrivacyPolicy;
    /**
     * Analytics event name used in onClick and passed to the bottom navigation bar; it is set in
     * onCreate after init.
     */
    String csEventName = "";
    View navigation;

    /**
     * Read from the intent extras and sent as the "auth" object in the agree, email and resend
     * requests; the email address also fills the verification message.
     */
    String csEmailAddress,csPassword;

    /**
     * Registered in registerActivityResults and used to open the login screen, so that its result
     * comes back to this activity.
     */
    ActivityResultLauncher<Intent> loginActivityResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for the inflated views to
        // use it.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        Logger.writeErrorLog(this, getClass().getSimpleName()
                + ": class started");

        // Extras are read before init because init uses the two flags to hide the agree button and
        // change the button texts; a missing key yields false.
        Bundle intentExtras = getIntent().getExtras();
        isFromRegistration = intentExtras.getBoolean("isFromRegistration",false);
        isPrivacyPolicy = intentExtras.getBoolean("isPrivacyPolicy",false);
        csEmailAddress = intentExtras.getString("emailAddress");
        csPassword = intentExtras.getString("password");
        init();

        // When not coming from registration, the event name is assigned before navigationBarInit,
        // which hands csEventName to the bottom bar; only that case shows the bar.
        if (!isFromRegistration) {
            csEventName = "REGISTRATION_T&CS_POPUP";
            navigationBarInit();
        } else {
            csEventName = "TERMS&CONDITIONS";
        }
        // Called after init, because it depends on myContext and xRefTableObject being set.
        populateTermsAndConditions();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Actions to be performed when back button is pressed
     */
    @Override
    public void onBackPressed() {
        // When this activity is the last one in its task, going back would leave the app, so
        // confirmation is asked first; otherwise back behaves normally.
        if (myContext.isTaskRoot()) {
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Exit confirmation dialog
     */
    public void exitMessage() {
        try {
            // The dialog is wrapped in a device-default light dialog theme; any exception while
            // building or showing it is only printed, and the back press then has no effect.
            AlertDialog.Builder objBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            objBuilder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            objBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));
            objBuilder
                    .setPositiveButton(getResources().getString(R.string.id_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Yes closes the activity and then dismisses the dialog; No
                                    // only dismisses it.
                                    finish();
                                    dialog.cancel();
                                }
                            });
            objBuilder.setNegativeButton(getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            objBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to show T&Cs content
     * @param csData
     */
    public void loadWebView(String csData) {
        // The text zoom is set to 50 percent; the HTML is then loaded with a null base URL, so
        // relative links in it have nothing to resolve against.
        webview_terms_conditions.getSettings().setTextZoom(50);  /* Setting default text font size */
        webview_terms_conditions.loadDataWithBaseURL(null, csData, "text/html", "utf-8", null);
        webview_terms_conditions.getSettings().setJavaScriptEnabled(true);
        webview_terms_conditions.getSettings().setSaveFormData(true);
        // Installs the client so that links tapped in the document stay inside this WebView.
        webview_terms_conditions.setWebViewClient(new MyWebViewClient());
    }

    /**
     * Every link navigation is loaded into the same WebView, and returning true stops the system
     * from handling it, so links never leave the screen.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }

    public void init() {
        // Assigned first because the listeners, the xRefTable constructor and every later call
        // here use myContext.
        myContext = this;

        // Registration happens during onCreate, as androidx requires activity-result registration
        // before the activity is started.
        registerActivityResults();

        text_agreed_date = (TextView) findViewById(R.id.text_agreed_date);
        text_last_update = (TextView) findViewById(R.id.text_last_update);
        text_agree_terms = (TextView) findViewById(R.id.text_agree_terms);
        text_agreed_comments = (TextView) findViewById(R.id.text_agreed_comments);

        webview_terms_conditions = (WebView) findViewById(R.id.webview_terms_conditions);
        btn_agree_terms = (LinearLayout) findViewById(R.id.btn_agree_terms);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        navigation = (RelativeLayout) findViewById(R.id.navigation);

        // In privacy policy mode the agree button is hidden, so neither the agree request nor the
        // email request can be started.
        if (isPrivacyPolicy) {
            btn_agree_terms.setVisibility(View.GONE);
        }

        btn_agree_terms.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // Outside registration the button text changes to the send-by-email wording and the note
        // is set; onClick then picks sendTermsConditions for the same flag.
        if (!isFromRegistration) {
            text_agreed_comments.setText(getResources().getString(R.string.id_i_accepted_terms_in_english));
            text_agree_terms.setText(getResources().getString(R.string.id_send_this_via_email));
        }

        //To hide the "accepted in English" line for English
        String cslangCode = CommonMethods.getLangCode();
        // The comparison ignores case, so "en" and "EN" both hide the accepted-in-English note.
        if(cslangCode.equalsIgnoreCase("en"))
            text_agreed_comments.setVisibility(View.GONE);



        xRefTableObject = new xRefTable(myContext);
        // Receives the asynchronous reply started by populateTermsAndConditions; only replies
        // containing TYPE_LANGUAGE are used, and after storing them it runs the same text
        // selection and loading as the cached branch there.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject data) {
                if (data.has(xRefTable.TYPE_LANGUAGE)) {
                    xRefTable.updateLanguageText(myContext, data);

                    if (isPrivacyPolicy) {
                        csTermsAndConditions = xRefTable.getPrivacyPolicyText(myContext);
                    } else {
                        csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
                    }

                    // An empty text skips both the detail request and the WebView load, leaving
                    // the screen blank.
                    if (csTermsAndConditions.length() > 0) {
                        GetTermsConditionDetail();
                        loadWebView(csTermsAndConditions);
                    }
                }
            }
        });
    }

    public void navigationBarInit() {
        // The bar comes from the application, is attached to this screen's navigation view, given
        // the event name, shown with the menu option selected, and told that nothing needs saving.
        BottomNavigationBar mBottomNavigationBar = BottomNavigationBar.get(getApplication());
        mBottomNavigationBar.navigationBarInit(myContext, navigation);
        mBottomNavigationBar.setEventName(csEventName);
        mBottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        mBottomNavigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                // Logs the close action against the current event name, then closes the screen.
                CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "Header_Tab_Bar", "Close");
                finish();
                break;

            case R.id.btn_agree_terms: {
                // Offline, a message box is shown and no dialog or thread is started.
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error), myContext);
                    return;
                }

                // The same button records agreement in the registration flow and requests the
                // email copy otherwise, each with its own analytics event.
                if (isFromRegistration) {
                    CommonMethods.addActionPerformedEventOnFlurry(csEventName, "Agree");
                    agreeTermsConditions();
                } else {
                    CommonMethods.addActionPerformedEventSectionOnFlurry(csEventName, "T&CS", "RequestAnEmail");
                    sendTermsConditions();
                }
            }
            break;
            default:
                break;
        }
    }

    public void populateTermsAndConditions() {
        // If the language data has not been updated yet, it is fetched asynchronously and the
        // xRefTable listener finishes the work; otherwise the cached text is used at once. Both
        // paths start the detail request and then load the WebView.
        if (!xRefTable.isLanguageTextUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_LANGUAGE);
        } else {
            if (isPrivacyPolicy) {
                csTermsAndConditions = xRefTable.getPrivacyPolicyText(myContext);
            } else {
                csTermsAndConditions = xRefTable.getTermsAndConditionsText(myContext);
            }

            if (csTermsAndConditions.length() > 0) {
                GetTermsConditionDetail();
                loadWebView(csTermsAndConditions);
            }
        }
    }

    /**
     * Shows a blocking progress dialog, then a worker thread sends {"lang": code} with PUT to base
     * URL plus "/tac". A 200 reply is read, parsed and posted as what 1 to
     * getTermsCondtionHandler; any other status or an exception posts what 0 with the network
     * failure text.
     */
    public void GetTermsConditionDetail() {
        // The dialog cannot be cancelled by back or an outside touch, so the screen stays blocked
        // until a handler dismisses it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread getTAndCsRequestThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                AppResponse mainResponse;
                try {
                    JSONObject paramObject = new JSONObject();
                    JSONObject authObject = new JSONObject();
                    paramObject.put("lang", CommonMethods.getLangCode());


                    // The host comes from the build's RELEASE_MODE base URL; only the path differs
                    // between the requests here.
                    String csUrl = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/tac";

                    mainResponse = appRequest.putJSONData(csUrl,paramObject.toString(),true);
                    int responseCode = mainResponse.getStatusCode();

                    if (responseCode == 200) {
                        InputStream responseIS = mainResponse.getContent();
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(responseIS));

                        // Each line is appended followed by the platform line separator, so a body
                        // of lines "{" and "}" becomes "{\n}\n", which JSON parsing accepts.
                        StringBuffer responseStringBuffer = new StringBuffer("");
                        String line = "";
                        String LineSeparator = System
                                .getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null) {
                                responseStringBuffer.append(line + LineSeparator);
                            }
                        } finally {
                            // Closing in finally releases the response stream even when a read
                            // fails midway.
                            rd.close();
                        }

                        String content = responseStringBuffer.toString();
                        // A body that is not a JSON object throws JSONException, which the catch
                        // below turns into a what 0 failure; the content is logged only when
                        // parsing succeeds.
                        JSONObject resultObject = new JSONObject(content);

                        Logger.errorLog(content);

                        // The Handler was created on the main thread, so handleMessage runs there
                        // and may touch the views and dialogs.
                        getTermsCondtionHandler.obtainMessage(1, resultObject)
                                .sendToTarget();
                    } else {
                        getTermsCondtionHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String responseFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                    getTermsCondtionHandler.obtainMessage(0, responseFailure).sendToTarget();
                }
            }
        });
        getTAndCsRequestThread.start();
    }

    /**
     * Sends {"data":{"tcagree":"1"},"auth":{"username":email,"password":password},"lang":code} to
     * base URL plus "/rtc", passing false as the third putJSONData argument where the other
     * requests pass true. A 200 reply goes to agreeTermsConditionsHandler as what 1; a non-200
     * status as what 0.
     */
    public void agreeTermsConditions() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_terms_and_conditions), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread getTAndCsRequestThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                AppResponse mainResponse;
                try {
                    JSONObject paramObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject authObject = new JSONObject();

                    dataObject.put("tcagree", "1");
                    paramObject.put("data",dataObject);

                    authObject.put("username",csEmailAddress);
                    authObject.put("password",csPassword);

                    paramObject.put("auth", authObject);
                    paramObject.put("lang", CommonMethods.getLangCode());

                    String csUrl = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/rtc";

                    mainResponse = appRequest.putJSONData(csUrl, paramObject.toString(), false);
                    int responseCode = mainResponse.getStatusCode();

                    if (responseCode == 200) {
                        InputStream responseIS = mainResponse.getContent();
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(responseIS));

                        StringBuffer responseStringBuffer = new StringBuffer("");
                        String line = "";
                        String LineSeparator = System
                                .getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null) {
                                responseStringBuffer.append(line + LineSeparator);
                            }
                        } finally {
                            rd.close();
                        }

                        String content = responseStringBuffer.toString();

                        // Logged before parsing, so the raw reply is recorded even when it is not
                        // valid JSON.
                        Logger.errorLog(content);

                        JSONObject resultObject = new JSONObject(content);

                        agreeTermsConditionsHandler.obtainMessage(1, resultObject).sendToTarget();
                    } else {
                        agreeTermsConditionsHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String responseFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                    getTermsCondtionHandler.obtainMessage(0, responseFailure).sendToTarget();
                }
            }
        });
        getTAndCsRequestThread.start();
    }

    /**
     * Same request shape as the agree call, but with {"sendemail":"1"} as data and sent to "/tac";
     * the reply is handled by sendTermsConditionsHandler, which only shows messages and never
     * leaves the screen.
     */
    public void sendTermsConditions() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread getTAndCsRequestThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                AppResponse mainResponse;
                try {
                    JSONObject paramObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject authObject = new JSONObject();

                    dataObject.put("sendemail", "1");
                    paramObject.put("data",dataObject);

                    authObject.put("username",csEmailAddress);
                    authObject.put("password",csPassword);

                    paramObject.put("auth", authObject);
                    paramObject.put("lang", CommonMethods.getLangCode());

                    String csUrl = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/tac";

                    mainResponse = appRequest.putJSONData(csUrl, paramObject.toString(), true);
                    int responseCode = mainResponse.getStatusCode();

                    if (responseCode == 200) {
                        InputStream responseIS = mainResponse.getContent();
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(responseIS));

                        StringBuffer responseStringBuffer = new StringBuffer("");
                        String line = "";
                        String LineSeparator = System
                                .getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null) {
                                responseStringBuffer.append(line + LineSeparator);
                            }
                        } finally {
                            rd.close();
                        }

                        String content = responseStringBuffer.toString();

                        JSONObject resultObject = new JSONObject(content);

                        Logger.errorLog(content);

                        sendTermsConditionsHandler.obtainMessage(1, resultObject).sendToTarget();
                    } else {
                        sendTermsConditionsHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String responseFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                    getTermsCondtionHandler.obtainMessage(0, responseFailure).sendToTarget();
                }
            }
        });
        getTAndCsRequestThread.start();
    }

    /**
     * Shown after a successful agreement when the contact has no FB user id. The email address is
     * formatted into the message; OK goes to login, and Resend starts ResendEmail.
     */
    public void ResendVerificationEmailMessage() {
        try {
            String csResendMessage = String.format(getResources().getString(R.string.id_proceed_to_verify_email),csEmailAddress);
            AlertDialog.Builder objBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            objBuilder.setMessage(csResendMessage);
            objBuilder.setPositiveButton(getResources().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Passing the launcher makes the login result arrive in the callback
                            // from registerActivityResults.
                            CommonMethods.openLoginActivity(loginActivityResult,myContext);
                            dialog.cancel();
                        }
                    }
            );
            objBuilder.setNegativeButton(getResources().getString(R.string.id_resend),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ResendEmail();
                            dialog.cancel();
                        }
                    }
            );
            objBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the auth object and the language code to base URL plus "/resendemail"; a 200
     * reply goes to ResendEmailHandler, which opens the login screen on success.
     */
    public void ResendEmail() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread getTAndCsRequestThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                AppResponse mainResponse;
                try {
                    JSONObject paramObject = new JSONObject();
                    JSONObject authObject = new JSONObject();

                    authObject.put("username",csEmailAddress);
                    authObject.put("password",csPassword);

                    paramObject.put("auth", authObject);
                    paramObject.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Resend Email Param = \" + paramObject.toString()");

                    String csUrl = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/resendemail";

                    mainResponse = appRequest.putJSONData(csUrl, paramObject.toString(), true);
                    int responseCode = mainResponse.getStatusCode();

                    if (responseCode == 200) {
                        InputStream responseIS = mainResponse.getContent();
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(responseIS));

                        StringBuffer responseStringBuffer = new StringBuffer("");
                        String line = "";
                        String LineSeparator = System
                                .getProperty("line.separator");
                        try {
                            while ((line = rd.readLine()) != null) {
                                responseStringBuffer.append(line + LineSeparator);
                            }
                        } finally {
                            rd.close();
                        }

                        String content = responseStringBuffer.toString();

                        Logger.errorLog(content);

                        JSONObject resultObject = new JSONObject(content);

                        ResendEmailHandler.obtainMessage(1, resultObject).sendToTarget();
                    } else {
                        ResendEmailHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String responseFailure = myContext.getResources().getString(R.string.id_network_response_failure);
                    getTermsCondtionHandler.obtainMessage(0, responseFailure).sendToTarget();
                }
            }
        });
        getTAndCsRequestThread.start();
    }

    /**
     * Receives the T&Cs detail reply and, through what == 0, the failure text from every request
     * thread in this class. Codes: 1 carries the parsed JSON reply, 0 a failure string, also sent
     * for a non-200 status.
     */
    Handler getTermsCondtionHandler = new Handler() {
        @Override
        public void handleMessage(Message responseMessage) {
            // Dismissed first; every method that posts here has assigned progressDialog before
            // starting its thread.
            progressDialog.dismiss();
            if (responseMessage.what == 1) {
                try {
                    JSONObject resultObject = (JSONObject) responseMessage.obj;

                    // A "data" reply must contain "updatetime": getString throws when it is
                    // missing, and the JSONException text is then shown in a message box.
                    if (resultObject.has("data")) {
                        JSONObject dataObject = resultObject.getJSONObject("data");

                        String csUpdatedTime = dataObject.getString("updatetime");

                        if (dataObject.has("tcadate")) {
                            String csAgreedDate = dataObject.getString("tcadate");
                            // A JSON null read with getString comes back as the text "null", so it
                            // is treated like an empty date; for example
                            // {"data":{"updatetime":"U","tcadate":null}} clears the agreed date
                            // and shows U.
                            if (csAgreedDate.length() > 0 && !csAgreedDate.equalsIgnoreCase("null")) {
                                text_agreed_date.setText(csAgreedDate);
                            } else {
                                text_agreed_date.setText("");
                            }
                        } else {
                            text_agreed_date.setText("");
                        }

                        text_last_update.setText(csUpdatedTime);
                    } else if (resultObject.has("result")) {
                        JSONObject statusObject = resultObject.getJSONObject("result");

                        String status = statusObject.getString("status");

                        // A failed status shows the server's reason only when a code is present;
                        // success and failure without a code show nothing.
                        if (!status.equalsIgnoreCase("success")) {
                            if (statusObject.has("code")) {
                                String csStatusCode = statusObject.getString("code");
                                CommonMethods.showMessageBox("",statusObject.getString("reason"),myContext);
                            }
                        }
                    }
                } catch (JSONException mainException) {
                    CommonMethods.showMessageBox("",mainException.getMessage(),myContext);
                }
            } else if (responseMessage.what == 0) {
                CommonMethods.showMessageBox("",(String) responseMessage.obj,myContext);
            }
        }
    };

    /**
     * On success, a contact with a non-empty FB user id goes to account settings with
     * isUpdateRequired true and this screen closes; otherwise the verification email dialog is
     * shown. A failure with a code shows the reason, and a reply without "result" only dismisses
     * the dialog.
     */
    Handler agreeTermsConditionsHandler = new Handler() {
        @Override
        public void handleMessage(Message responseMessage) {
            progressDialog.dismiss();
            if (responseMessage.what == 1) {
                try {
                    JSONObject resultObject = (JSONObject) responseMessage.obj;
                    if (resultObject.has("result")) {
                        JSONObject statusObject = resultObject.getJSONObject("result");
                        String status = statusObject.getString("status");

                        if (status.equalsIgnoreCase("success")) {
                            if(AppConstants.appContact.csFBUserID != null && AppConstants.appContact.csFBUserID.length() > 0){
                                Intent accountSettingIntent = new Intent(myContext,AccountSettingActivity.class);
                                accountSettingIntent.putExtra("isUpdateRequired",true);
                                startActivity(accountSettingIntent);
                                finish();
                            }else{
                                ResendVerificationEmailMessage();
                            }
                        } else if (statusObject.has("code")) {
                            String csStatusCode = statusObject.getString("code");
                            CommonMethods.showMessageBox("",statusObject.getString("reason"),myContext);
                        }
                    }
                } catch (JSONException mainException) {
                    CommonMethods.showMessageBox("",mainException.getMessage(),myContext);
                }
            } else if (responseMessage.what == 0) {
                CommonMethods.showMessageBox("",(String) responseMessage.obj,myContext);
            }
        }
    };

    /**
     * On success the server's message is shown if it sends one; a failure with a code shows its
     * reason. The screen stays open in every case.
     */
    Handler sendTermsConditionsHandler = new Handler() {
        @Override
        public void handleMessage(Message responseMessage) {
            progressDialog.dismiss();
            if (responseMessage.what == 1) {
                try {
                    JSONObject resultObject = (JSONObject) responseMessage.obj;
                    if (resultObject.has("result")) {
                        JSONObject statusObject = resultObject.getJSONObject("result");
                        String status = statusObject.getString("status");

                        if (status.equalsIgnoreCase("success")) {
                            if (statusObject.has("message")) {
                                CommonMethods.showMessageBox("",statusObject.getString("message"),myContext);
                            }
                        } else if (statusObject.has("code")) {
                            String csStatusCode = statusObject.getString("code");
                            CommonMethods.showMessageBox("",statusObject.getString("reason"),myContext);
                        }
                    }
                } catch (JSONException mainException) {
                    CommonMethods.showMessageBox("",mainException.getMessage(),myContext);
                }
            } else if (responseMessage.what == 0) {
                CommonMethods.showMessageBox("",(String) responseMessage.obj,myContext);
            }
        }
    };

    /**
     * On success the login screen is opened through the launcher with the extra true argument; a
     * failure with a code shows the server's reason.
     */
    Handler ResendEmailHandler = new Handler() {
        @Override
        public void handleMessage(Message responseMessage) {
            progressDialog.dismiss();
            if (responseMessage.what == 1) {
                try {
                    JSONObject resultObject = (JSONObject) responseMessage.obj;
                    if (resultObject.has("result")) {
                        JSONObject statusObject = resultObject.getJSONObject("result");
                        String status = statusObject.getString("status");

                        if (status.equalsIgnoreCase("success")) {
                            CommonMethods.openLoginActivity(loginActivityResult,myContext,true);
                        } else if (statusObject.has("code")) {
                            String csStatusCode = statusObject.getString("code");
                            CommonMethods.showMessageBox("",statusObject.getString("reason"),myContext);
                        }
                    }
                } catch (JSONException mainException) {
                    CommonMethods.showMessageBox("",mainException.getMessage(),myContext);
                }
            } else if (responseMessage.what == 0) {
                CommonMethods.showMessageBox("",(String) responseMessage.obj,myContext);
            }
        }
    };

    /**
     * Only RESULT_OK from the login screen is passed on as this activity's result, together with
     * its data, before finishing; any other result leaves this screen open.
     */
    public void registerActivityResults() {
        loginActivityResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == RESULT_OK) {
                            setResult(RESULT_OK,result.getData());
                            finish();
                        }
                    }
                }
        );
    }
}
