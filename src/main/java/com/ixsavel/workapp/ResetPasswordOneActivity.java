/*
 * Takes an email address, checks it on the device and sends it in a PUT to the /resetpassword
 * endpoint from a worker thread. The worker reads the response body, parses it as JSON and passes
 * the outcome to sendRequestHandler as a Message whose what is 1 (parsed JSON), 0 (error text) or
 * -1 (a status other than 200). The handler runs on the main thread, closes the progress dialog
 * that sendResetRequest opened, and then either opens ResetPasswordChoiceActivity with the
 * returned email and mobile number or shows the server's reason. init must run before
 * navigationBarInit and onBackPressed because init is what assigns myContext.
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
import com.ixsavel.workapp_v2.reset_password.ResetPasswordChoiceActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordOneActivity extends Activity {
    /**
     * Assigned to this activity in init. Listeners, dialogs, the worker thread and
     * navigationBarInit all use it, so it is null until init has run.
     */
    ResetPasswordOneActivity myContext;
    EditText edit_email_address;
    LinearLayout btn_reset;
    ProgressDialog progressDialog;
    View navigation;
    ImageView btn_cancel;
    /**
     * Read from the launching intent. When it is true and a user name is already stored, the email
     * field is prefilled and locked.
     */
    boolean fromAccountSettings = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // picks it up.
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_one);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        // The launching intent must carry an extras bundle, because getBoolean is called on it
        // with no null check.
        Bundle bundles = getIntent().getExtras();
        fromAccountSettings = bundles.getBoolean("fromAccountSettings", false);
        // init comes first because it assigns myContext, which navigationBarInit passes on.
        init();
        navigationBarInit();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        // When this activity is the only one in its task, going back would leave the app, so the
        // user is asked to confirm instead.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();

        }
    }

    /**
     * Yes finishes the activity and closes the dialog, and no only closes the dialog. Any
     * exception while building or showing the dialog is printed and swallowed, which leaves the
     * screen unchanged.
     */
    public void exitMessage() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message)).setTitle(getResources().getString(R.string.id_confirm_exit)).setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    dialog.cancel();
                }
            }).setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called to initialize the class elements.
     */
    public void init() {
        myContext = this;
        //Set fields
        edit_email_address = (EditText) findViewById(R.id.edit_email_address);
        if (fromAccountSettings) {
            // With an empty stored user name the field stays editable, so the user can still type
            // an address.
            if (AppConstants.appContact.csUserName.length() > 0) {
                edit_email_address.setText(AppConstants.appContact.csUserName);
                // Disabled so the prefilled address cannot be changed before it is sent.
                edit_email_address.setEnabled(false);
            }
        }

        btn_reset = (LinearLayout) findViewById(R.id.btn_reset);
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The checks run in order: network first, then email format. The first failure
                // shows a message box and returns without sending anything.
                CommonMethods.hideSoftKeyboard(myContext);
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }
                if (!CommonMethods.isValidEmail(edit_email_address.getText().toString())) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_email_address_not_valid), myContext);
                    return;
                }
                // Recorded only after both checks pass, so rejected taps produce no event.
                CommonMethods.addActionPerformedEventOnFlurry("RESET_PASSWORD_RP1", "Reset");
                // The untrimmed field text is sent, which is the same string that passed
                // isValidEmail.
                sendResetRequest(edit_email_address.getText().toString());
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CommonMethods.hideSoftKeyboard(myContext);
                CommonMethods.addActionPerformedEventSectionOnFlurry("RESET_PASSWORD_RP1", "Header_Tab_Bar", "Close");
                finish();
            }
        });
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar ns = BottomNavigationBar.get(this.getApplication());
        ns.navigationBarInit(myContext, navigation);
        ns.setEventName("RESET_PASSWORD_RP1");
        ns.setRequiredSave(false);
    }

    /**
     * Opens a blocking progress dialog and starts a worker thread for the request. The dialog
     * stays up until sendRequestHandler dismisses it, and the handler does so for whichever single
     * message the thread sends.
     */
    public void sendResetRequest(final String csEmailAddress) {
        progressDialog = ProgressDialog.show(ResetPasswordOneActivity.this, "", getResources().getString(R.string.id_reset_your_password), true);
        // Back presses and outside touches cannot close the dialog, so the form cannot be used to
        // start a second request while one is running.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Runnable runnable = new Runnable() {
            @Override public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    // The body has the form {"data":{"email":...},"lang":...}, with the language
                    // code taken from CommonMethods.getLangCode.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    dataObject.put("email", csEmailAddress);

                    jsonObject.put("data", dataObject);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    // Only status 200 leads to parsing. Any other status sends an empty message
                    // with what -1, and the handler answers it only by dismissing the progress
                    // dialog.
                    AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/resetpassword", jsonObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {

                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));

                        // Each line is appended with the platform line separator. The JSON parser
                        // treats those separators as whitespace.
                        StringBuffer buff = new StringBuffer("");
                        String linebreak = System.getProperty("line.separator");
                        String mystr = null;
                        try {
                            while ((mystr = reader.readLine()) != null) {
                                buff.append(mystr + linebreak);
                            }
                        } finally {
                            // Closed in finally so the stream is released even if a read throws.
                            // That exception then reaches the outer catch.
                            reader.close();
                        }
                        String response = buff.toString();
                        Log.e(AppConstants.TAG, response);
                        jsonObject = new JSONObject(response);

                        // The result goes through the handler because views and dialogs may only
                        // be touched on the main thread.
                        sendRequestHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        sendRequestHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = myContext.getResources().getString(R.string.id_network_response_failure);
                    sendRequestHandler.obtainMessage(0, msg).sendToTarget();
                }
            }
        };

        new Thread(runnable).start();

    }

    /**
     * Created as a field with no Looper argument, so it binds to the main thread that constructs
     * the activity and handleMessage runs there.
     */
    Handler sendRequestHandler = new Handler() {
        @Override public void handleMessage(Message msg) {

            // Dismissed before any branch, so the screen is unblocked for codes 1, 0 and -1 alike.
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject json = (JSONObject) msg.obj;
                    // If the reply has no result object, nothing further is shown.
                    if (json.has("result")) {
                        json = json.getJSONObject("result");
                        // The status comparison ignores case, so "SUCCESS" and "Success" both
                        // count as success.
                        if (json.getString("status").equalsIgnoreCase("success")) {

                            // A success reply must hold result.user.email and
                            // result.user.mobilenumber. If either key is missing, a JSONException
                            // is thrown and its message is shown.
                            json = json.getJSONObject("user");
                            String csUserName = json.getString("email");
                            String csUserNumber = json.getString("mobilenumber");
                            Intent activity = new Intent(myContext, ResetPasswordChoiceActivity.class);
                            activity.putExtra("csUserName", csUserName);
                            activity.putExtra("csUserNumber", csUserNumber);
                            // This activity is not finished, so going back from the next screen
                            // returns to this form.
                            startActivity(activity);
                        } else {
                            // A failed status without a code key shows nothing. When a code is
                            // present, the reason text is shown as received.
                            if (json.has("code")) {
                                json.getString("code");
                                String csClientMessage = json.getString("reason");
                                CommonMethods.showMessageBox("", csClientMessage, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String message = (String) msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
            }
        }
    };
}
