/*
 * Collects the temporary password, a new password and its confirmation for the user named in the
 * launching intent, checks them locally and sends them to the server on a worker thread. onClick
 * validates the input and calls resetPassword. resetPassword shows a blocking progress dialog,
 * then posts one message to resetPasswordHandler: code 1 with the parsed reply or code 0 with an
 * error text. The handler runs on the main thread, closes the dialog, and either opens
 * ResetPasswordSuccessMsgActivity or shows the server's reason. Each input has a clear icon that
 * is shown only while that field holds text.
 */
package com.ixsavel.workapp_v2.reset_password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordNewActivity extends Activity implements View.OnClickListener {

    View navigation;
    ResetPasswordNewActivity myContext;
    /**
     * The three inputs; their trimmed text is what gets validated and sent.
     */
    EditText edit_temporary_password, edit_new_password, edit_confirm_new_password;
    /**
     * Username carried in from the previous screen; it goes into the auth block of the request and
     * on to the success screen.
     */
    String csUserName = "";
    LinearLayout btn_reset;
    /**
     * Opened by resetPassword and dismissed by resetPasswordHandler, which assumes it was set
     * before any message arrives.
     */
    ProgressDialog progressDialog;

    /**
     * Clear icons, one per input; each is toggled by its field's TextWatcher and empties that
     * field when tapped.
     */
    ImageView img_remove_temp_password, img_remove_new_password, img_remove_confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated layout uses
        // it.
        if (CommonMethods.isBuildBelowLollipop()){
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password_new);
        Bundle extras = getIntent().getExtras();
        // Expects the launching intent to carry a csUserName extra, as SendTempPasswordMsgActivity
        // puts in.
        csUserName = extras.getString("csUserName");
        // init also sets myContext, which onBackPressed and the handler rely on.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed ()
    {
        // When this screen is the only activity in its task, back asks for confirmation instead of
        // closing at once; otherwise it returns to the previous activity.
        if (myContext.isTaskRoot())
        {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        }
        else {
            super.onBackPressed();
        }
    }

    /**Ask For Exit Confirmation*/
    public void exitMessage(){
        try{
            // The dialog gets its own light device-default theme, independent of the activity
            // theme chosen in onCreate.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    // Yes closes the activity as well as the dialog; No, below, only closes the
                    // dialog.
                    finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no),new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });
            builder.show();
        }catch(Exception ex){
            // A failure building or showing the dialog is only printed, so back then does nothing.
            ex.printStackTrace();
        }
    }

    public void init(){

        myContext = this;

        edit_temporary_password = (EditText)findViewById(R.id.edit_temporary_password);
        edit_new_password = (EditText)findViewById(R.id.edit_new_password);
        edit_confirm_new_password = (EditText)findViewById(R.id.edit_confirm_new_password);


        img_remove_temp_password = (ImageView)findViewById(R.id.img_remove_temp_password);
        img_remove_new_password = (ImageView)findViewById(R.id.img_remove_new_password);
        img_remove_confirm_password = (ImageView)findViewById(R.id.img_remove_confirm_password);


        btn_reset = (LinearLayout)findViewById(R.id.btn_reset);
        // The activity itself handles clicks for the reset button and the three clear icons;
        // onClick tells them apart by view id.
        btn_reset.setOnClickListener(this);

        img_remove_temp_password.setOnClickListener(this);
        img_remove_new_password.setOnClickListener(this);
        img_remove_confirm_password.setOnClickListener(this);


        // Each watcher reacts to any edit, including setText("") from a clear icon, so clearing a
        // field also hides its icon.
        edit_temporary_password.addTextChangedListener(new TextWatcher() {

            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
            public void  afterTextChanged(Editable s)
            {
                // Example: typing one character makes the icon visible; deleting back to an empty
                // field sets it to GONE, which frees its space in the layout.
                if (edit_temporary_password.getText().toString().length() > 0)
                    img_remove_temp_password.setVisibility(View.VISIBLE);
                else
                    img_remove_temp_password.setVisibility(View.GONE);
            }
        });

        edit_new_password.addTextChangedListener(new TextWatcher() {

            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
            public void  afterTextChanged(Editable s)
            {
                if (edit_new_password.getText().toString().length() > 0)
                    img_remove_new_password.setVisibility(View.VISIBLE);
                else
                    img_remove_new_password.setVisibility(View.GONE);
            }
        });

        edit_confirm_new_password.addTextChangedListener(new TextWatcher() {

            public void  beforeTextChanged(CharSequence s, int start, int count, int after){}
            public void  onTextChanged(CharSequence s, int start, int before, int count){}
            public void  afterTextChanged(Editable s)
            {
                if (edit_confirm_new_password.getText().toString().length() > 0)
                    img_remove_confirm_password.setVisibility(View.VISIBLE);
                else
                    img_remove_confirm_password.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_reset:
                // Checks run in a fixed order and stop at the first failure, each showing one
                // message: network first, then the temporary password, the new password and the
                // confirmation.
                CommonMethods.hideSoftKeyboard(myContext);

                if (!CommonMethods.isNetworkAvailable(myContext))
                {
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_network_error),myContext);
                    return;
                }

                // Text is trimmed before checking and sending, so surrounding spaces never count
                // toward the length or reach the server.
                String csTemporaryPassword = edit_temporary_password.getText().toString().trim();
                String csNewPassword = edit_new_password.getText().toString().trim();
                String csConfirmNewPassword = edit_confirm_new_password.getText().toString().trim();

                // Example: "abc12 " trims to "abc12", length 5, and is rejected; "abc123" passes.
                if (csTemporaryPassword.length() < 6) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_valid_temporary_password), myContext);
                    return;
                }

                if (csNewPassword.length() < 6) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_must_atleast_six_characters), myContext);
                    return;
                }

                // Only emptiness is checked here; the confirmation is not compared with the new
                // password locally, and both values are sent separately as password and pwverify.
                if (csConfirmNewPassword.length() <= 0) {
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_password_not_match), myContext);
                    return;
                }

                // Records the Reset action under the event key RESET_PASSWORD_RP3 before the
                // request starts.
                CommonMethods.addActionPerformedEventOnFlurry("RESET_PASSWORD_RP3", "Reset");

                // resetPassword returns as soon as its thread starts; the passwords were passed as
                // values, so clearing the temporary field just after does not change what is sent.
                resetPassword(csTemporaryPassword,csNewPassword,csConfirmNewPassword);

                // falls through: the temporary password field is cleared after submitting

            case R.id.img_remove_temp_password:
                edit_temporary_password.setText("");
                break;

            case R.id.img_remove_new_password:
                edit_new_password.setText("");
                break;

            case R.id.img_remove_confirm_password:
                edit_confirm_new_password.setText("");
                break;

        }
    }

    public void resetPassword(final String csTemporaryPassword, final String csNewPassword, final String csConfirmNewPassword)
    {
        // Shown before the thread starts and not cancellable, so the form cannot be edited or
        // submitted again until the handler dismisses it.
        progressDialog = ProgressDialog.show(this,"",getResources().getString(R.string.id_reset_your_password),true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The request runs off the main thread, since Android does not allow network calls there;
        // results reach the UI only through resetPasswordHandler.
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                HttpAppRequest mRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonParam = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonAuth = new JSONObject();

                    // The data block carries all three passwords, while the auth block below
                    // identifies the user by username and the temporary password.
                    jsonData.put("temppass", csTemporaryPassword);
                    jsonData.put("password", csNewPassword);
                    jsonData.put("pwverify", csConfirmNewPassword);

                    jsonParam.put("data", jsonData);

                    jsonAuth.put("username",csUserName);
                    jsonAuth.put("password",csTemporaryPassword);

                    jsonParam.put("auth",jsonAuth);

                    // The current language code goes along with the request.
                    jsonParam.put("lang",CommonMethods.getLangCode());

                    // The body is PUT to the base URL of the current release mode plus "/rp3".
                    AppResponse responses = mRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/rp3",jsonParam.toString(),true);

                    // Only a 200 response is parsed. Any other status sends 0 with the network
                    // failure text, which the handler shows.
                    if (responses.getStatusCode() == 200)
                    {
                        String csData = responses.getContentData();
                        Log.e(AppConstants.TAG,csData);

                        // A 200 body that is not valid JSON throws here and is reported through
                        // the catch as the network failure message.
                        JSONObject jsonResponse = new JSONObject(csData);

                        resetPasswordHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    }
                    else
                    {
                        String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                        resetPasswordHandler.obtainMessage(0, csMessage).sendToTarget();
                    }

                }
                catch (Exception ex)
                {
                    // Each path through run ends by sending one message, which the handler needs
                    // in order to dismiss the progress dialog.
                    ex.printStackTrace();
                    String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    resetPasswordHandler.obtainMessage(0, csMessage).sendToTarget();
                }
            }
        });
        mThread.start();
    }

    /**
     * This Handler is created as a field initializer, so it is bound to the main thread. The
     * message codes are: 1 = parsed response object, 0 = error message string (also sent for a
     * non-200 status).
     */
    Handler resetPasswordHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // Dismissed first so the dialog closes whatever the outcome.
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try{
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // A reply without a "result" object shows nothing; the user stays on this
                    // screen with the dialog gone.
                    if (jsonObject.has("result"))
                    {
                        JSONObject jsonResult = jsonObject.getJSONObject("result");

                        // Case-insensitive, so "Success" or "SUCCESS" also count; a missing status
                        // throws JSONException, whose message the catch below shows.
                        if (jsonResult.getString("status").equalsIgnoreCase("success"))
                        {
                            // The new password is read again from its field, which is not cleared
                            // on submit, and handed to the success screen with the username.
                            String csNewPassword = edit_new_password.getText().toString().trim();

                            Intent mIntent = new Intent(myContext,ResetPasswordSuccessMsgActivity.class);
                            mIntent.putExtra("csUserName",csUserName);
                            mIntent.putExtra("csNewPassword",csNewPassword);
                            startActivity(mIntent);
                            // Finishing means back from the success screen does not return to this
                            // form.
                            finish();
                        }
                        else
                        {
                            // A failed status is reported only when the result has a code; the
                            // text shown comes from its reason, and focus goes back to the
                            // temporary password field, which was emptied on submit.
                            if (jsonResult.has("code")) {
                                jsonResult.getString("code");
                                CommonMethods.showMessageBox("", jsonResult.getString("reason"), myContext);
                                edit_temporary_password.requestFocus();
                            }
                        }
                    }

                }catch(JSONException ex)
                {
                    String csMessage = ex.getMessage();
                    CommonMethods.showMessageBox("", csMessage, myContext);
                }
            }
            else if (msg.what == 0) {
                // Code 0 carries a ready-made message string from the worker thread.
                String csMessage = (String)msg.obj;
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        }
    };

}
