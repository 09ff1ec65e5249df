/*
 * Lets the user choose whether a temporary password is sent by SMS or by email, using the email
 * and mobile number passed in by ForgetPasswordActivity. Each button sets isSMS and calls
 * sendResetRequest, which PUTs JSON to "/sendsms" or "/rp1" on a worker thread behind a
 * non-cancelable progress dialog. The result returns to sendRequestHandler as what = 1 (parsed
 * JSON) or what = 0 (failure text). On success the handler clears account preferences and the
 * shared contact, then opens SendTempPasswordMsgActivity with the email and the chosen channel.
 * With no mobile number, the SMS button is hidden and the email request starts directly from init.
 */
package com.ixsavel.workapp_v2.reset_password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordChoiceActivity extends Activity {
    ResetPasswordChoiceActivity myContext;
    /**
     * Filled from the intent extras; sent as "email" in both request variants and passed on to the
     * next screen.
     */
    String csUserName = "";
    /**
     * Normalised to "" in onCreate, so the length checks in init never see null.
     */
    String csUserNumber = "";
    LinearLayout btn_sms;
    LinearLayout btn_email;
    /**
     * Set by the button that was tapped. The worker thread reads it to choose the endpoint and
     * payload, and the handler reads it to pass the channel on.
     */
    boolean isSMS = false;
    View navigation;

    ProgressDialog progressDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so the Holo theme is in place before the window is built; this
        // applies only below Lollipop.
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_choice);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry an extras bundle; a missing "csUserName" leaves this
        // null.
        csUserName = bundle.getString("csUserName");
        csUserNumber = bundle.getString("csUserNumber");
        if (csUserNumber == null) {
            csUserNumber = "";
        }
        init();
    }

    @Override
    public void onBackPressed() {
        // When no other activity of this task lies below, back opens a confirmation instead of
        // closing the task directly.
        if (myContext.isTaskRoot()) {//For finish only same task Activity.
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage(); //If it is Root then show the message for exit.
        } else {
            super.onBackPressed();
        }
    }

    public void exitMessage() {
        try {
            // The dialog is themed through a ContextThemeWrapper; any exception while building or
            // showing it is printed and swallowed, and the screen stays open.
            Context context = new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    // Yes finishes the activity and closes the dialog; No only closes the dialog.
                    finish();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void init() {
        myContext = this;
        btn_sms = (LinearLayout) findViewById(R.id.btn_sms);
        // A non-empty number shows the SMS option; an empty one hides it.
        if (csUserNumber != null && csUserNumber.length() > 0) {
            btn_sms.setVisibility(View.VISIBLE);
        } else {
            btn_sms.setVisibility(View.GONE);
        }
        btn_email = (LinearLayout) findViewById(R.id.btn_email);
        btn_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSMS = true;
                sendResetRequest();
            }
        });

        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSMS = false;
                sendResetRequest();
            }
        });

        // With no number, the email request fires during onCreate, so the progress dialog appears
        // as the screen opens and isSMS false selects "/rp1".
        if(csUserNumber.length()<=0){
            btn_sms.setVisibility(View.GONE);
            isSMS = false;
            sendResetRequest();
        }
    }

    /**
     * Binds the full BottomNavigationBar, tags its events "RESET_PASSWORD_RP2" and selects the
     * menu button.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("RESET_PASSWORD_RP2");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
    }

    /**
     * Binds the small bar with "RESET_PASSWORD_RP1" and no selected button, as the previous screen
     * does.
     */
    public void smallNavigationBarInit() {
        navigation = findViewById(R.id.navigation);
        SmallBottomNavigationBar smallBottomNavigationBar = SmallBottomNavigationBar.get(getApplication());
        smallBottomNavigationBar.navigationBarInit(myContext, navigation);
        smallBottomNavigationBar.setEventName("RESET_PASSWORD_RP1");
        smallBottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    public void sendResetRequest() {
        progressDialog = ProgressDialog.show(ResetPasswordChoiceActivity.this, "", getResources().getString(R.string.id_reset_your_password), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject params = new JSONObject();
                    JSONObject userData = new JSONObject();
                    // The SMS payload carries both mobilenumber and email, and the email payload
                    // carries only email. For example, isSMS true gives
                    // {"data":{"mobilenumber":..,"email":..},"lang":..} sent to base + "/sendsms".
                    if (isSMS) {
                        userData.put("mobilenumber", csUserNumber);
                        userData.put("email", csUserName);
                    } else {
                        userData.put("email", csUserName);
                    }
                    params.put("data", userData);
                    params.put("lang", CommonMethods.getLangCode());
                    String baseURL = WorkAppApplication.RELEASE_MODE.getBaseURL();
                    AppResponse appResponse;
                    if (isSMS) {
                        baseURL = baseURL + "/sendsms";
                        appResponse = httpAppRequest.putJSONData(baseURL, params.toString(), true);
                    } else {
                        baseURL = baseURL + "/rp1";
                        appResponse = httpAppRequest.putJSONData(baseURL, params.toString(), true);
                    }
                    // Only a 200 body is parsed; any other status posts what = 0 with the network
                    // failure text.
                    if (appResponse.getStatusCode() == 200) {
                        BufferedReader r = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer total = new StringBuffer("");
                        String line;
                        // Each line gets the separator appended, so the body ends with a trailing
                        // separator, which JSON parsing treats as whitespace.
                        String newLine = System.getProperty("line.separator");
                        try {
                            while ((line = r.readLine()) != null) {
                                total.append(line + newLine);
                            }
                        } finally {
                            r.close();
                        }

                        String responseString = total.toString();
                        Log.e(AppConstants.TAG, responseString);
                        // A non-object body throws here and is reported through the catch as a
                        // network failure.
                        JSONObject jsonObject = new JSONObject(responseString);
                        sendRequestHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        String message = myContext.getResources().getString(R.string.id_network_response_failure);
                        sendRequestHandler.obtainMessage(0, message).sendToTarget();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    sendRequestHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created with no Looper argument, so it binds to the main thread that constructs the
     * activity, where dialogs and startActivity may run.
     */
    Handler sendRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Dismissed first so the dialog closes for every message, including failures.
            progressDialog.dismiss();
            if (message.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) message.obj;
                    if (jsonObject.has("result")) {
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        String status = jsonResult.getString("status");
                        // Compared case-insensitively, so "SUCCESS" also counts.
                        if (status.equalsIgnoreCase("success")) {
                            // On success, stored account preferences and the shared
                            // AppConstants.appContact are reset before the next screen opens.
                            MyPreferences myPreferences = new MyPreferences(myContext);
                            myPreferences.removeAllAccountPreferences();
                            AppConstants.appContact.reset();
                            Intent intent = new Intent(myContext, SendTempPasswordMsgActivity.class);
                            intent.putExtra("csUserName", csUserName);
                            intent.putExtra("isSMS", isSMS);
                            startActivity(intent);
                        } else if (jsonResult.has("code")) {
                            jsonResult.getString("code");
                            CommonMethods.showMessageBox("", jsonResult.getString("reason"), myContext);
                        }
                    }
                } catch (JSONException exception) {
                    CommonMethods.showMessageBox("",
                            exception.getMessage(),
                            myContext);
                }
            } else if (message.what == 0) {
                // For what = 0, obj is the failure text posted by the worker thread.
                CommonMethods.showMessageBox("", (String) message.obj, myContext);
            }
        }
    };

}
