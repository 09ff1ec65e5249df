/*
 * Collects a temporary password, a new password and its confirmation, checks their lengths on the
 * device and sends all three in one PUT from a worker thread. The temporary password is sent
 * twice: once in data as temppass and once as the auth password beside the user name passed in
 * through the intent. resetPassword opens a blocking progress dialog. resetPasswordHandler then
 * runs on the main thread, dismisses the dialog and acts on a message whose what is 1 for parsed
 * JSON, 0 for error text or -1 for a status other than 200. A failed reset that carries a code
 * shows the server's reason and moves focus back to the temporary password field.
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
import com.ixsavel.workapp_v2.reset_password.ResetPasswordSuccessMsgActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step three of the reset flow. It takes the temporary password and a new one and sends them to
 * /rp3. On success it moves to ResetPasswordSuccessMsgActivity with the user name and the new
 * password.
 */
public class ResetPasswordThreeActivity extends Activity {
    /**
     * Assigned in init. The listeners, the worker thread and navigationBarInit all use it.
     */
    ResetPasswordThreeActivity myContext;
    EditText edit_temporary_password, edit_new_password, edit_confirm_new_password;
    /**
     * Taken from the csUserName extra. It is sent as auth.username and passed on to the next
     * screen on success.
     */
    String csUserName = "";
    LinearLayout btn_reset;
    ProgressDialog progressDialog;
    View navigation;
    ImageView btn_cancel;

    @Override protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the inflated layout picks up the theme.
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_new);
        // The intent must carry extras, because getString is called on the bundle directly.
        Bundle bundles = getIntent().getExtras();
        csUserName = bundles.getString("csUserName");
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
        // Back asks for confirmation only when this activity is the root of its task. Otherwise
        // the default back behaviour applies.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();

        }
    }

    /**
     * Yes finishes the activity and no just closes the dialog. Failures while building the dialog
     * are printed and ignored.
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
        edit_temporary_password = (EditText) findViewById(R.id.edit_temporary_password);
        edit_new_password = (EditText) findViewById(R.id.edit_new_password);
        edit_confirm_new_password = (EditText) findViewById(R.id.edit_confirm_new_password);

        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        // The layout, shared with the v2 step that offers no cancel, hides the button.
        btn_cancel.setVisibility(View.VISIBLE);
        btn_reset = (LinearLayout) findViewById(R.id.btn_reset);

        btn_reset.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CommonMethods.hideSoftKeyboard(myContext);
                if (!CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
                    return;
                }
                // All three values are trimmed, so leading or trailing spaces neither count toward
                // the length nor get sent.
                String csTemporaryPassword = edit_temporary_password.getText().toString().trim();
                String csNewPassword = edit_new_password.getText().toString().trim();
                String csConfirmPassword = edit_confirm_new_password.getText().toString().trim();
                // Both length checks need at least 6 characters after trimming. For example,
                // "abc12" (length 5) is rejected, while " abc123 " becomes "abc123" (length 6) and
                // passes.
                if (csTemporaryPassword.length() < 6) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_valid_temporary_password), myContext);
                    return;
                }
                if (csNewPassword.length() < 6) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_must_atleast_six_characters), myContext);
                    return;
                }
                // The confirmation is checked here only for being non-empty. The new password and
                // the confirmation are sent to the server as password and pwverify.
                if (csConfirmPassword.length() <= 0) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_not_match), myContext);
                    return;
                }
                // Reached only when the network check and all three field checks pass.
                CommonMethods.addActionPerformedEventOnFlurry("RESET_PASSWORD_RP3", "Reset");
                resetPassword(csTemporaryPassword, csNewPassword, csConfirmPassword);
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                CommonMethods.addActionPerformedEventSectionOnFlurry("RESET_PASSWORD_RP3", "Header_Tab_Bar", "Close");
                CommonMethods.hideSoftKeyboard(myContext);
                finish();
            }
        });
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        BottomNavigationBar ns = BottomNavigationBar.get(this.getApplication());
        ns.navigationBarInit(myContext, navigation);
        ns.setEventName("RESET_PASSWORD_RP3");
        ns.setRequiredSave(false);
    }

    /**
     * Runs the request off the main thread, because Android does not allow network calls on it.
     * The non-cancelable dialog blocks the form until resetPasswordHandler dismisses it.
     */
    public void resetPassword(final String csTemporaryPassword, final String csNewPassword, final String csConfirmNewPassword) {

        progressDialog = ProgressDialog.show(ResetPasswordThreeActivity.this, "", getResources().getString(R.string.id_reset_your_password), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        Runnable runnable = new Runnable() {
            @Override public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    // auth pairs the user name with the temporary password, which is the same
                    // value placed in data as temppass.
                    JSONObject auth = new JSONObject();
                    dataObject.put("temppass", csTemporaryPassword);
                    dataObject.put("password", csNewPassword);
                    dataObject.put("pwverify", csConfirmNewPassword);

                    jsonObject.put("data", dataObject);

                    auth.put("username", csUserName);
                    auth.put("password", csTemporaryPassword);

                    jsonObject.put("auth", auth);

                    jsonObject.put("lang", CommonMethods.getLangCode());

                    // A status other than 200 sends what -1, and the handler answers it only by
                    // dismissing the dialog, with no message shown.
                    AppResponse appResponse = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/rp3", jsonObject.toString(), true);
                    if (appResponse.getStatusCode() == 200) {

                        // The body is read line by line and rejoined with the platform separator
                        // before parsing. The finally block closes the reader even when a read
                        // fails.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer buff = new StringBuffer("");
                        String linebreak = System.getProperty("line.separator");
                        String mystr = null;
                        try {
                            while ((mystr = reader.readLine()) != null) {
                                buff.append(mystr + linebreak);
                            }
                        } finally {
                            reader.close();
                        }
                        String response = buff.toString();
                        Log.e(AppConstants.TAG, response);
                        jsonObject = new JSONObject(response);
                        resetPasswordHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        resetPasswordHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = myContext.getResources().getString(R.string.id_network_response_failure);
                    resetPasswordHandler.obtainMessage(0, msg).sendToTarget();
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Bound to the looper of the main thread that creates the activity, so it can touch views and
     * start activities.
     */
    Handler resetPasswordHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            // Dismissed before any branch, so the dialog closes for codes 1, 0 and -1 alike.
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject json = (JSONObject) msg.obj;
                    if (json.has("result")) {
                        json = json.getJSONObject("result");
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            // The new password is read from the field again with the same trim.
                            // This gives the value that was sent, because the modal dialog kept
                            // the field from being edited in the meantime.
                            String csNewPassword = edit_new_password.getText().toString().trim();
                            Intent activity = new Intent(myContext, ResetPasswordSuccessMsgActivity.class);
                            activity.putExtra("csUserName", csUserName);
                            activity.putExtra("csNewPassword", csNewPassword);
                            startActivity(activity);
                            // Finished so that going back from the success screen does not return
                            // to this form.
                            finish();
                        } else {
                            // Without a code key, a failed status shows nothing and leaves the
                            // form as it was.
                            if (json.has("code")) {
                                json.getString("code");
                                String csClientMessage = json.getString("reason");
                                CommonMethods.showMessageBox("", csClientMessage, myContext);
                                // Focus goes back to the temporary password field so it can be
                                // typed again.
                                edit_temporary_password.requestFocus();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is missing status or reason ends up here and shows the parser's
                    // own message.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String message = (String) msg.obj;
                CommonMethods.showMessageBox("", message, myContext);
            }
        }
    };
}
