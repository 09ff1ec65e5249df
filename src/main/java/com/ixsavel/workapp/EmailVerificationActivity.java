/*
 * Confirms a changed email address using a code the user types, and on success signs the user out
 * on the server and locally, then restarts the app at WhatsFreshActivity. A tap on proceed runs
 * VerifyEmail, which sends the code to /updateemail on a worker thread and posts the outcome to
 * verifyEmailAddressHandler. That handler, on success, starts LogoutFromServer, whose result goes
 * to logoutHandler, which calls callLogout. Both requests share the progressDialog field, and each
 * handler dismisses the one that is current when its message arrives. init must run before any
 * click or back press, since every step relies on myContext.
 */
package com.ixsavel.workapp;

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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.iid.InstanceID;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailVerificationActivity extends Activity implements View.OnClickListener {

    /**
     * Set in init and used by the dialogs, the handlers and both worker threads, so it is null
     * until init runs.
     */
    EmailVerificationActivity myContext;
    View navigation;
    /**
     * csEmailAddress comes from the launching intent's "csEmailAddress" extra; csVerifyEmail is
     * the case-normalized title, which VerifyEmail reuses as its progress message.
     */
    String csVerifyEmail, csEmailAddress;
    View navigation_panel;
    DrawerLayout drawer;
    LinearLayout btn_proceed;
    EditText edit_verification_code;
    TextView verify_code_desc, text_title;
    /**
     * Reassigned by each request, so a handler dismisses whichever dialog was shown most recently.
     */
    ProgressDialog progressDialog;
    ImageView btn_cancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView so that inflated views use it.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
        // Read before init, because init formats this address into the description text.
        csEmailAddress = getIntent().getStringExtra("csEmailAddress");

        // init comes first because navigationBarInit passes myContext, which init assigns.
        init();
        navigationBarInit();
    }



    @Override
    public void onBackPressed() {
        // When this activity is the only one in its task, going back would leave the app, so the
        // user is asked to confirm first.
        if (myContext.isTaskRoot()) {
            Logger.errorLog("This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }


    public void exitMessage() {
        try {
            // Wrapping the context gives the dialog the device-default light dialog theme,
            // whatever theme the activity uses.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void init() {
        myContext = this;
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        text_title=(TextView) findViewById(R.id.textTitle);
        verify_code_desc=(TextView) findViewById(R.id.verify_code_desc);
        edit_verification_code=(EditText) findViewById(R.id.edit_verification_code);
        btn_proceed = (LinearLayout)findViewById(R.id.btn_proceed);
        btn_proceed.setOnClickListener(myContext);
        btn_cancel.setOnClickListener(myContext);
        // The resource string is a format pattern that receives the email address taken from the
        // intent.
        String verifyCodeDesc = String.format(getResources().getString(R.string.id_verify_email_address_change_descp),csEmailAddress);
        verify_code_desc.setText(verifyCodeDesc);
        csVerifyEmail = getResources().getString(R.string.id_verify_your_email);
        // Makes the first character upper case and the rest lower case, so "VERIFY YOUR EMAIL"
        // becomes "Verify your email". This requires a non-empty resource string, because
        // substring(0, 1) throws on an empty one.
        csVerifyEmail = (csVerifyEmail.substring(0, 1).toUpperCase() + csVerifyEmail.substring(1).toLowerCase());
        text_title.setText(csVerifyEmail);
    }

    public void navigationBarInit()
    {
        // Bottom navigation bar Start
        navigation = findViewById(R.id.navigation);
        // Gets the shared bar from the application and binds it to this activity's navigation
        // view. No tab is selected because this screen is not one of the bar's options.
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        // selected button is none
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eNone);
        bottomNavigationBar.setRequiredSave(false);
        // Bottom navigation bar end.
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btn_proceed:
                // Trimming makes an entry of only spaces count as empty, so it gets the
                // mandatory-code message and no request is sent.
                String csVerifyCode = edit_verification_code.getText().toString().trim();
                if (csVerifyCode.length() <= 0) {
                    String msg=getResources().getString(R.string.id_verify_code_mandatory_enter_valid);
                    CommonMethods.showMessageBox("", msg, myContext);
                    return;
                }
                VerifyEmail(csVerifyCode);
                break;
        }
    }

    /**
     * The progress dialog cannot be cancelled by a back press or an outside touch, so the user
     * cannot act again until a handler dismisses it. The network call runs on a new thread so that
     * it does not block the UI thread.
     */
    public void VerifyEmail(final String csVerificationCode) {
        progressDialog = ProgressDialog.show(this, "", csVerifyEmail, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    JSONObject param=new JSONObject();
                    JSONObject paramData=new JSONObject();
                    // Request body shape: {"data":{"verification_code":code},"lang":language
                    // code}.
                    paramData.put("verification_code",csVerificationCode);
                    param.put("data",paramData);
                    param.put("lang",CommonMethods.getLangCode());

                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() +  "/updateemail";
                    AppResponse response = request.putJSONData(url,param.toString(),true);
                    // Results reach the handler by message code: 1 carries the parsed JSON, 0
                    // carries an error text from an exception or a status other than 200.
                    if (response.getStatusCode() == 200){

                        String jsonResponse = response.getContentData();
                        Logger.errorLog(jsonResponse);
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        // The parsed object is posted to the handler, because the views and
                        // dialogs may only be touched on the main thread.
                        verifyEmailAddressHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        verifyEmailAddressHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = myContext.getResources().getString(R.string.id_network_response_failure);
                    verifyEmailAddressHandler.obtainMessage(0, msg).sendToTarget();
                }
            }
        });
        thread.start();
    }


    /**
     * A Handler built with no arguments binds to the looper of the creating thread. The activity
     * is constructed on the main thread, so handleMessage runs there.
     */
    Handler verifyEmailAddressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed for every code.
            progressDialog.dismiss();
            if(msg.what == 1){
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // If the response has no "result" key, nothing is shown. The dialog is already
                    // gone and the user stays on this screen.
                    if (jsonObject.has("result")) {
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        if (jsonResult.getString("status").equalsIgnoreCase("success")) {
                            // Success leads straight into the server logout, which shows its own
                            // progress dialog.
                            LogoutFromServer();
                        } else {
                            // A failure response without "code" is silent. With "code", its
                            // "reason" is shown, and a missing "reason" throws JSONException,
                            // which is caught below.
                            if (jsonResult.has("code")) {
                                 jsonResult.getString("code");
                                CommonMethods.showMessageBox("",jsonResult.getString("reason"), myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // The raw JSON parser message is shown to the user as it is.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }else if(msg.what == 0){
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }

        }
    };

    public void LogoutFromServer() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_sign_me_out), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(myContext);
                    // getToken blocks while fetching the device token, which is one reason this
                    // runs off the main thread. The token is sent as device_id.
                    String token = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                    HttpAppRequest request = new HttpAppRequest(myContext);
                    JSONObject param=new JSONObject();
                    JSONObject paramData=new JSONObject();
                    JSONObject paramFilter=new JSONObject();
                    paramData.put("operating_system","2");
                    paramData.put("device_id",token);
                    param.put("data",paramData);
                    param.put("lang",CommonMethods.getLangCode());

                    String url=WorkAppApplication.RELEASE_MODE.getBaseURL() +  "/lgo";
                    AppResponse response = request.putJSONData(url,param.toString(),true);
                    if (response.getStatusCode() == 200){

                        // Unlike the verify path, which uses getContentData, this reads the body
                        // stream line by line. It appends the platform line separator after each
                        // line, which the JSON parser treats as whitespace.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            // The reader is closed even when readLine throws. The exception then
                            // reaches the outer catch and becomes code 0.
                            reader.close();
                        }
                        String jsonResponse = sb.toString();
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.e(AppConstants.TAG, jsonResponse);

                        // logoutHandler follows the same 1/0 contract, so a 200 response with a
                        // non-JSON body is reported as a network failure rather than as success.
                        logoutHandler.obtainMessage(1, jsonObject).sendToTarget();
                    }else {
                        logoutHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = myContext.getResources().getString(R.string.id_network_response_failure);
                    logoutHandler.obtainMessage(0, msg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Same message-code contract as verifyEmailAddressHandler: 1 is JSON, 0 is an error
            // text.
            progressDialog.dismiss();
            if(msg.what == 1){
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("result")) {
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        if (jsonResult.getString("status").equalsIgnoreCase("success")) {
                            // Local account data is cleared only after the server reports success.
                            // A failed server logout leaves the user signed in on this device.
                            callLogout();
                        } else {
                            if (jsonResult.has("code")) {
                                jsonResult.getString("code");
                                CommonMethods.showMessageBox("",jsonResult.getString("reason"), myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }else if(msg.what == 0){
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    /**
     * Clears the saved account through MyPreferences, resets the shared appContact, and rebuilds
     * the home sections. It then opens WhatsFreshActivity flagged as coming from a new user.
     */
    public void callLogout(){
        MyPreferences myPreferences = new MyPreferences(myContext);
        myPreferences.logoutAccount();
        AppConstants.appContact.reset();
        CommonMethods.initializeMyHomeSections();
        Intent i = new Intent(myContext, WhatsFreshActivity.class);
        i.putExtra("from_new_user",true);
        // CLEAR_TASK needs NEW_TASK to take effect. Together they drop this activity and every
        // other one in the task, so a back press cannot return to a signed-in screen.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }
}
