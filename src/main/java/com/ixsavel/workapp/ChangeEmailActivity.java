/*
 * Lets the user change the account email address. The current address arrives as the
 * "csEmailAddress" extra and is shown read-only; the user types the new address twice, plus the
 * password. Tapping the change button runs ChangeEmailAddress, which checks the input and then
 * calls ChangeEmail. ChangeEmail shows a blocking progress dialog and sends a PUT request on a
 * worker thread. That thread posts its outcome to changeEmailAddressHandler, which runs on the
 * main thread and either opens EmailVerificationActivity or shows the server's reason. init must
 * run before any click or back press, because those handlers go through myContext.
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ChangeEmailActivity extends Activity implements View.OnClickListener {

    /**
     * Current address taken from the launching intent; it is null if the extra was not supplied.
     */
    String csEmailAddress = "";
    /**
     * Set to this in init and used as both Context and click listener, so it stays null until init
     * has run.
     */
    ChangeEmailActivity myContext;
    EditText edit_email_address, edit_new_email_address, edit_confirm_new_email_address, edit_password;
    LinearLayout btn_change_email;
    /**
     * Created in ChangeEmail; the handler dismisses it as soon as any message arrives.
     */
    ProgressDialog progressDialog;
    ImageView btn_cancel;
    View navigation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView so that the layout
        // inflates with it.
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_email);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        Intent intent = getIntent();
        csEmailAddress = intent.getStringExtra("csEmailAddress");
        init();
        navigationBarInit();
    }

    /**
     * When this activity is the only one in its task, a back press would leave the app, so the
     * user is asked to confirm first; otherwise back behaves normally.
     */
    public void onBackPressed() {
        if (myContext.isTaskRoot()) {
            Logger.errorLog("This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();

        }
    }



    /**
     * Yes finishes the activity and No only closes the dialog; any exception while building the
     * dialog is printed and swallowed, leaving the screen unchanged.
     */
    public void exitMessage() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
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
        edit_email_address = (EditText) findViewById(R.id.edit_email_address);
        edit_new_email_address = (EditText) findViewById(R.id.edit_new_email_address);

        edit_confirm_new_email_address = (EditText) findViewById(R.id.edit_confirm_new_email_address);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_change_email = (LinearLayout) findViewById(R.id.btn_change_email);
        btn_change_email.setOnClickListener(myContext);
        btn_cancel.setOnClickListener(myContext);
        // Removing the key listener keeps the field's text visible but uneditable, so the current
        // address sent to the server is always the one passed in.
        edit_email_address.setKeyListener(null);
        edit_email_address.setText(csEmailAddress);

    }

    /**
     * Attaches the shared bottom bar to this screen with no button selected, and passes false to
     * setRequiredSave.
     */
    public void navigationBarInit() {
        navigation = (View) findViewById(R.id.navigation);
        BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eNone);
        bottomNavigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                finish();
                break;
            case R.id.btn_change_email:
                ChangeEmailAddress();
                break;
        }
    }

    /**
     * Checks run in a fixed order, and the first failure shows its message and returns: network,
     * valid new email, valid confirmation, match, and password length. The current address itself
     * is never checked.
     */
    public void ChangeEmailAddress() {
        CommonMethods.hideSoftKeyboard(myContext);
        CommonMethods.addActionPerformedEventOnFlurry("REGISTER_REG", "Register");
        if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            return;
        }
        String old_email = edit_email_address.getText().toString().trim();
        String new_email = edit_new_email_address.getText().toString().trim();
        String confirm_new_email = edit_confirm_new_email_address.getText().toString().trim();
        String password = edit_password.getText().toString().trim();
        if (!CommonMethods.isValidEmail(new_email)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_valid_new_email), myContext);
            return;
        }
        if (!CommonMethods.isValidEmail(confirm_new_email)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_valid_new_confirm_email), myContext);
            return;
        }

        if (!new_email.equalsIgnoreCase(confirm_new_email)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_new_and_confirm_email_does_not_match), myContext);
            return;
        }

        // Rejects five or fewer characters after trimming: "abc12" fails, and "abc123" passes.
        if (password.length() <= 5) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_must_atleast_six_characters), myContext);
            return;
        }
        ChangeEmail(old_email, new_email, password);

    }

    /**
     * Builds {"data":{"current_email","new_email","password"},"lang":...} and PUTs it to the base
     * URL plus "/changeemail". An HTTP 200 response posts what=1 with the parsed JSON, and any
     * other status posts what=-1. Any exception, including a body that is not JSON, posts what=0
     * with the network failure text.
     */
    public void ChangeEmail(final String csEmailAddress, final String csNewEmailAddress, final String csPassword) {
        progressDialog = ProgressDialog.show(ChangeEmailActivity.this, "", getResources().getString(R.string.id_change_email), true);
        // Because the dialog cannot be cancelled, the user cannot start a second request while the
        // thread runs; only the handler removes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("current_email", csEmailAddress);
                    jsonObject1.put("new_email", csNewEmailAddress);
                    jsonObject1.put("password", csPassword);
                    jsonObject.put("data", jsonObject1);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/changeemail", jsonObject.toString(), true);
                    if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        String csResult = appResponse.getContentData();
                        Logger.errorLog(csResult);
                        JSONObject jsonResponse = new JSONObject(csResult);
                        changeEmailAddressHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    } else {
                        changeEmailAddressHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csError = myContext.getResources().getString(R.string.id_network_response_failure);
                    changeEmailAddressHandler.obtainMessage(0, csError).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
     * thread and may touch views. For what=-1 the only effect is dismissing the dialog.
     */
    Handler changeEmailAddressHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("result")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                        // The status check ignores case; a response without "result" or "status"
                        // raises a JSONException, whose message is shown.
                        if (jsonObject1.getString("status").equalsIgnoreCase("success")) {
                            Intent intent = new Intent(myContext, EmailVerificationActivity.class);
                            // The new address is read again from the field rather than taken from
                            // the request, so it is the trimmed text still on screen.
                            intent.putExtra("csEmailAddress", edit_new_email_address.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        } else if (jsonObject1.has("code")) {
                            String csCode = jsonObject1.getString("code");
                            CommonMethods.showMessageBox("", jsonObject1.getString("reason"), myContext);
                        }
                    }

                } catch (JSONException je) {
                    CommonMethods.showMessageBox("", je.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

}
