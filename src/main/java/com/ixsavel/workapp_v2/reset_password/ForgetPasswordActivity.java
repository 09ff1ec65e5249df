/*
 * Collects an email address, checks it and the network, then PUTs it as JSON to the
 * "/resetpassword" endpoint on a background thread while a non-cancelable progress dialog covers
 * the screen. The worker thread reads the response body and posts either the parsed JSON (what =
 * 1) or a failure string (what = 0) to sendRequestHandler. That handler does the UI work: it
 * closes the dialog, then opens ResetPasswordChoiceActivity with the account's email and mobile
 * number or shows a message box. sendResetRequest stores the dialog in a field that the handler
 * later dismisses, so each request pairs one show with one dismiss. When the screen is launched
 * with fromAccountSettings true and a stored user name exists, the email field is prefilled and
 * locked.
 */
package com.ixsavel.workapp_v2.reset_password;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {
    /**
     * Self-reference assigned in init and used as the Context for dialogs, requests and intents;
     * it is null until init runs.
     */
    ForgetPasswordActivity myContext;
    MessageModuleParser messageModuleParser;
    /**
     * Read from the launching intent in onCreate; when true, init prefills the email from the
     * stored contact.
     */
    boolean fromAccountSettings = false;
    View navigation;

    /**
     * Holds the dialog shown by the latest sendResetRequest, so sendRequestHandler can dismiss it.
     */
    ProgressDialog progressDialog;

    EditText edit_email_address;
    LinearLayout btn_reset_password;
    ImageView btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry an extras bundle; the flag falls back to false only when
        // the key is absent from that bundle.
        fromAccountSettings = bundle.getBoolean("fromAccountSettings", false);
        // Runs after setContentView, because init looks up views that exist only once the layout
        // is inflated.
        init();
    }

    public void init() {
        myContext = this;
        messageModuleParser = new MessageModuleParser(myContext);

        edit_email_address = (EditText) findViewById(R.id.edit_email_address);
        btn_reset_password = (LinearLayout) findViewById(R.id.btn_reset_password);
        btn_back = (ImageView) findViewById(R.id.btn_back);

        if (fromAccountSettings) {
            // Only a non-empty stored user name is prefilled and locked; otherwise the field stays
            // editable even when opened from account settings.
            if (AppConstants.appContact.csUserName.length() > 0) {
                edit_email_address.setText(AppConstants.appContact.csUserName);
                edit_email_address.setEnabled(false);
            }
        }
        btn_reset_password.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the bottom bar is bound again each time the screen returns; a
        // non-null, non-empty user ID picks navigationBarInit.
        if ((AppConstants.appContact.csUserID != null) && (AppConstants.appContact.csUserID.length() > 0)) {
            navigationBarInit();
        } else {
            smallNavigationBarInit();
        }
    }

    /**
     * Binds the shared SmallBottomNavigationBar to this screen's navigation view, tags its events
     * "RESET_PASSWORD_RP1" and selects no button.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        SmallBottomNavigationBar smallBottomNavigationBar = SmallBottomNavigationBar.get(getApplication());
        smallBottomNavigationBar.navigationBarInit(myContext, navigation);
        smallBottomNavigationBar.setEventName("RESET_PASSWORD_RP1");
        smallBottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    public void smallNavigationBarInit() {
        navigation = findViewById(R.id.navigation);
        SmallBottomNavigationBar smallBottomNavigationBar = SmallBottomNavigationBar.get(getApplication());
        smallBottomNavigationBar.navigationBarInit(myContext, navigation);
        smallBottomNavigationBar.setEventName("RESET_PASSWORD_RP1");
        smallBottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    @Override
    public void onClick(View v) {
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.btn_back:
                CommonMethods.hideSoftKeyboard(myContext);
                finish();
                break;
            case R.id.btn_reset_password:
                CommonMethods.hideSoftKeyboard(myContext);
                // The network check comes before email validation, so an offline user sees the
                // network error even when the address is malformed.
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("",
                            getResources().getString(R.string.id_network_error),
                            myContext);
                    return;
                }
                String csEmailAddress = edit_email_address.getText().toString().trim();
                CommonMethods.hideSoftKeyboard(myContext);
                if (!CommonMethods.isValidEmail(csEmailAddress)) {
                    CommonMethods.showMessageBox("",
                            getResources().getString(R.string.id_email_address_not_valid),
                            myContext);
                    return;
                }
                // The analytics event is logged only after both checks pass, just before the
                // request starts.
                CommonMethods.addActionPerformedEventOnFlurry("RESET_PASSWORD_RP1", "Reset");
                sendResetRequest(csEmailAddress);
                break;
        }
    }

    public void sendResetRequest(final String csEmailAddress) {
        // Indeterminate and not cancelable by back or outside touch, so only sendRequestHandler
        // closes it.
        progressDialog = ProgressDialog.show(ForgetPasswordActivity.this, "", getResources().getString(R.string.id_reset_your_password), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Network I/O runs off the main thread; results return only through sendRequestHandler
        // messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    // Request body shape: {"data":{"email":<address>},"lang":<language code>}.
                    JSONObject params = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("email", csEmailAddress);
                    params.put("data", jsonData);
                    params.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Param Reset Password "+params.toString());

                    String mainURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/resetpassword";
                    AppResponse response = httpAppRequest.putJSONData(mainURL, params.toString(), true);
                    // Only a 200 response body is parsed. Any other status sends what = 0 with the
                    // network failure text.
                    if (response.getStatusCode() == 200) {
                        BufferedReader r = new BufferedReader(new InputStreamReader(response.getContent()));
                        // Each line gets the platform line separator appended, so the body ends
                        // with a trailing separator, which JSON parsing treats as whitespace.
                        StringBuffer total = new StringBuffer("");
                        String line;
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
                        // A body that is not a JSON object throws here and is reported through the
                        // catch below as a network failure.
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
     * Created with no Looper argument, so it binds to the thread that constructs the activity (the
     * main thread), where dialogs and startActivity may run.
     */
    Handler sendRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Dismissed before any other branch, so the dialog closes for every outcome, including
            // failures.
            progressDialog.dismiss();
            if (message.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) message.obj;
                    // A body without "result" closes the dialog and does nothing else.
                    if (jsonObject.has("result")) {
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        String status = jsonResult.getString("status");
                        // Compared case-insensitively, so "SUCCESS" also counts.
                        if (status.equalsIgnoreCase("success")) {
                            // A success without a "user" object leaves the user on this screen
                            // with nothing shown.
                            if (jsonResult.has("user")) {
                                JSONObject jsonUserObject = jsonResult.getJSONObject("user");
                                String csUserName = jsonUserObject.getString("email");
                                // getString throws when "mobilenumber" is absent, so the user sees
                                // the exception text instead of moving on.
                                String csUserNumber = jsonUserObject.getString("mobilenumber");
                                Intent intent = new Intent(myContext, ResetPasswordChoiceActivity.class);
                                intent.putExtra("csUserName", csUserName);
                                intent.putExtra("csUserNumber", csUserNumber);
                                startActivity(intent);
                            }
                        } else if (jsonResult.has("reason")) {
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
