/*
 * Builds the settings screen, whose rows open other screens, share the app, link a Facebook
 * account or sign the user out. Linking Facebook runs in steps: a Facebook login, or an existing
 * access token, feeds a Graph "me" request. Its id goes to ConnectWithFacebook, which calls the
 * server on a worker thread, and FBHandler applies the reply on the UI thread. Logout follows the
 * same shape: a confirmation dialog, then LogoutFromServer on a worker thread, then logoutHandler.
 * Both network flows share the single progressDialog field, and each handler closes it.
 * callbackManager is created by the login and share methods and is used by onActivityResult.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.iid.InstanceID;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ShareApp listener methods bring SMS and Facebook share choices from the share popup back
 * into this activity.
 */
public class SettingsActivity extends Activity implements View.OnClickListener,ShareApp.ShareAppListener {

    /**
     * Assigned only in init, which onCreate calls before anything else reads it. Every dialog,
     * intent and worker thread here uses it as the Context.
     */
    SettingsActivity myContext;
    BottomNavigationBar bottomNavigationBar=null;
    LinearLayout btn_facebook;
    LinearLayout btn_account_settings;
    LinearLayout btn_notification_settings;
    LinearLayout btn_about_us;
    LinearLayout btn_share_work_app;
    LinearLayout btn_give_feedback;
    LinearLayout btn_rate_app;
    LinearLayout btn_terms_conditions;
    LinearLayout btn_help_videos;
    LinearLayout btn_logout;
    TextView text_logoff;
    TextView text_facebook;

    View navigation;
    /**
     * Replaced on every Facebook login or share attempt, and stays null until one starts.
     * onActivityResult forwards results only when it is set.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Shared by ConnectWithFacebook and LogoutFromServer, which each create a new dialog. Their
     * handlers dismiss whichever dialog is stored here at the time.
     */
    ProgressDialog progressDialog;

    /**
     * Set on the worker thread only after the server answers with status 200, and before the
     * message is posted. FBHandler then saves it to preferences and to the shared contact.
     */
    String csFBUserID;
    /**
     * Kept in a field so that shareSMS can send the same text again after a permission result.
     */
    String csSMSMessage;
    /**
     * Created lazily on the first share click and reused afterwards, so the listener is attached
     * only once.
     */
    ShareApp shareApp = null;

    xRefTable xRefTableObject =null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        if (CommonMethods.isBuildBelowLollipop()) {
            this.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Logger.writeErrorLog(this,getClass().getSimpleName()+": class started");
        // init must run first, because navigationBarInit passes myContext, which init assigns.
        init();
        navigationBarInit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Returning true marks the settings item as handled, with no other action. All other
            // items fall through to the default handling.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {


        // A confirmation is shown only when nothing lies beneath this activity in its task.
        // Otherwise the default back behaviour returns to the previous screen.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else
            super.onBackPressed();
    }

    public void exitMessage()
    {
        try
        {
            AlertDialog.Builder alertDialogBuilder;
            // Wrapping the context gives the dialog the device-default light dialog theme,
            // whatever theme the activity uses.
            alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(this.getResources().getString(R.string.id_confirm_exit_message));
            alertDialogBuilder.setTitle(this.getResources().getString(R.string.id_confirm_exit));
            alertDialogBuilder.setPositiveButton(this.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Yes closes the activity itself, which exits the task when it is the root. No
                    // only closes the dialog.
                    finish();
                    dialog.cancel();
                }
            });

            alertDialogBuilder.setNegativeButton(this.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alertDialogBuilder.show();

        }catch (Exception e){
            // If the dialog cannot be built or shown, the error is only printed, and the back
            // press then has no visible effect.
            e.printStackTrace();
        }
    }

    public void init()
    {
        myContext=this;
        xRefTableObject =new xRefTable(this);

        btn_facebook=(LinearLayout) findViewById(R.id.btn_facebook);
        btn_account_settings=(LinearLayout) findViewById(R.id.btn_account_settings);
        btn_notification_settings=(LinearLayout) findViewById(R.id.btn_notification_settings);
        btn_about_us=(LinearLayout) findViewById(R.id.btn_about_us);
        btn_share_work_app=(LinearLayout) findViewById(R.id.btn_share_work_app);
        btn_give_feedback=(LinearLayout) findViewById(R.id.btn_give_feedback);
        btn_rate_app=(LinearLayout) findViewById(R.id.btn_rate_app);
        btn_terms_conditions=(LinearLayout) findViewById(R.id.btn_terms_conditions);
        btn_help_videos=(LinearLayout) findViewById(R.id.btn_help_videos);
        btn_logout=(LinearLayout) findViewById(R.id.btn_logout);
        text_logoff=(TextView) findViewById(R.id.text_logoff);
        text_facebook = (TextView) findViewById(R.id.text_facebook);

        String csLogoff = getResources().getString(R.string.id_logoff);
        // Capitalises the first letter and lowercases the rest, so "LOG OFF" becomes "Log off".
        // The resource must not be empty, since substring(0,1) throws on an empty string.
        csLogoff = csLogoff.substring(0,1).toUpperCase() + csLogoff.substring(1).toLowerCase();
        text_logoff.setText(csLogoff);

        text_facebook.setText(getResources().getString(R.string.id_connect_with_facebook));

        // A non-empty stored Facebook id means the account is already linked, so the label changes
        // to the connected text. The field must not be null here.
        if (AppConstants.appContact.csFBUserID.length() > 0)
        {
            text_facebook.setText(getResources().getString(R.string.id_connected));
        }

        btn_facebook.setOnClickListener(this);
        btn_account_settings.setOnClickListener(this);
        btn_notification_settings.setOnClickListener(this);
        btn_about_us.setOnClickListener(this);
        btn_share_work_app.setOnClickListener(this);
        btn_give_feedback.setOnClickListener(this);
        btn_rate_app.setOnClickListener(this);
        btn_terms_conditions.setOnClickListener(this);
        btn_help_videos.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    public void navigationBarInit()
    {
        navigation = (View) findViewById(R.id.navigation);
        // The bar comes from the application object and is then bound to this screen's navigation
        // view. It is tagged "SETTINGS", has the menu tab selected and is told no save is
        // required.
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        bottomNavigationBar.setEventName("SETTINGS");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        bottomNavigationBar.setRequiredSave(false);
    }

    @Override
    public void onClick(View v) {
        // Every case except the Facebook row first logs an action event under "SETTINGS", then
        // opens a screen or starts a flow.
        switch (v.getId())
        {
            case R.id.btn_facebook :

                // When an id is already stored, clicking does nothing, because this screen has no
                // disconnect path.
                if (AppConstants.appContact.csFBUserID.length() <= 0)
                {
                    //Connect or register with facebook
                    RegisterFacebookLogin();
                }

                break;
            case R.id.btn_account_settings :
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Account_Settings");
                Intent settingIntent = new Intent(myContext,AccountSettingsActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.btn_notification_settings :
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Notification_Settings");
                Intent notificationSettingIntent = new Intent(myContext,NotificationSettingsActivity.class);
                startActivity(notificationSettingIntent);
                break;
            case R.id.btn_about_us :
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "About_Us");
                Intent aboutUsIntent = new Intent(myContext,AboutUsActivity.class);
                startActivity(aboutUsIntent);
                break;
            case R.id.btn_share_work_app :
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Share_WorkApp");


                if(shareApp == null) {
                    // Built with empty strings and false, then given this activity as listener.
                    // The share popup is opened on every click.
                    shareApp = new ShareApp(myContext, "","","", "", false);
                    shareApp.setListener(this);
                }
                shareApp.openSharePopup("SHARE_WORKAPP");
                break;
            case R.id.btn_give_feedback :
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Give_Feedback");
                Intent feedbackIntent = new Intent(myContext,FeedbackActivity.class);
                startActivity(feedbackIntent);
                break;
            case R.id.btn_rate_app :
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Rate_On_AppStore");
                CommonMethods.rateWorkApp(myContext);
                break;
            case R.id.btn_terms_conditions :
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Terms&Conditions");
                Intent termsIntent = new Intent(myContext,TermsAndConditionsActivity.class);
                // The terms screen opens outside the registration flow and receives the stored
                // user name and password from the shared contact.
                termsIntent.putExtra("isFromRegistration", false);
                termsIntent.putExtra("emailAddress", AppConstants.appContact.csUserName);
                termsIntent.putExtra("password", AppConstants.appContact.csPassword);
                startActivity(termsIntent);
                break;
            case R.id.btn_help_videos :
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Help_Videos");
                Intent helpIntent = new Intent(myContext,HelpVideosActivity.class);
                startActivity(helpIntent);
                break;
            case R.id.btn_logout :
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Logout");
                // Logout always passes through a Yes/No confirmation before any server call.
                LogoutFromServerDialog();
                break;
        }
    }


    /**
     * Message shares need no handling on this screen; only SMS and Facebook shares do anything.
     */
    @Override
    public void onMessageShare(String msg, boolean showProgressDialog) {
    }

    @Override
    public void onSMSShare(String msg) {
        // The text is stored before sending, so the permission-result path can reuse it. Any
        // exception while starting the SMS screen is only printed.
        csSMSMessage = msg;
        try {
            SendSMS();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onFacebookShare(String msg) {
        shareFacebook(msg);
    }

    public void SendSMS()
    {
        shareSMS();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {


        switch (requestCode) {

            // Only request code 100 is handled. A grant sends the stored SMS text again. A denial,
            // or an empty result from an interrupted request, calls showPermissionPopup.
            case 100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    shareSMS();
                }
                else
                {
                    showPermissionPopup();
                }
                break;
        }
    }

    public void showPermissionPopup() {
    }

    public void RegisterFacebookLogin()
    {
        // The SDK is initialised before the callback manager and LoginManager are used.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // A fresh manager is created for each attempt. onActivityResult passes the login
        // activity's result to it, which triggers the callback registered below.
        callbackManager = CallbackManager.Factory.create();
        List<String> permissionNeeds = Arrays.asList("id", "email");

        // The callback is registered before login starts, so the result of the login screen has
        // somewhere to go. Success passes its token to RequestForFBDetail, while cancel and error
        // only show a toast.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.d("Success", "Login");
                        RequestForFBDetail(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(myContext, "Login Cancel", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(myContext, exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });

        // With no current token, the login UI starts, and its callback calls RequestForFBDetail
        // later. With an existing token, the Graph request starts at once and no login screen
        // appears.
        if (AccessToken.getCurrentAccessToken() == null) {
            LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
        } else {

            Log.d("Success", "Login " + AccessToken.getCurrentAccessToken().getToken());
            RequestForFBDetail(AccessToken.getCurrentAccessToken());
        }
    }

    public void RequestForFBDetail(AccessToken token) {
        // Asks the Graph API for the current user with the given token. Only the "id" from the
        // reply is used, and it starts the server link.
        GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("LoginActivity", response.toString());

                        // The event is logged on every completion, before the reply is parsed, so
                        // it is counted even when linking fails.
                        CommonMethods.addActionPerformedEventOnFlurry("SETTINGS","Connect_Facebook");

                        try {
                            String userId;
                            // If the callback gives no object, the JSON of the raw response is
                            // used. A reply without "id" raises JSONException, which is only
                            // printed. Any other exception, such as a null object, shows its
                            // message in a dialog.
                            if (object == null) {
                                object = response.getJSONObject();
                            }
                            userId = object.getString("id");
                            // Passing true adds the "Connect" action to the server request.
                            ConnectWithFacebook(userId,true);

                        } catch(JSONException e) {
                            e.printStackTrace();
                        } catch(Exception e) {
                            CommonMethods.showMessageBox("", e.getMessage(),myContext);
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Five fields are requested, but only "id" is read in onCompleted.
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();

    }

    public void shareSMS() {
        // ACTION_VIEW with the SMS MIME type opens a messaging app with csSMSMessage filled in
        // through the "sms_body" extra. The user still sends the message there.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", csSMSMessage);
        sendIntent.setType("vnd.android-dir/mms-sms");
        myContext.startActivity(sendIntent);
    }

    public void shareFacebook(String msg)
    {
        FacebookSdk.sdkInitialize(getApplicationContext());

        callbackManager = CallbackManager.Factory.create();
        // The share callbacks register on the new manager, so onActivityResult can deliver the
        // share result. Success and cancel do nothing, and errors are printed.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                e.printStackTrace();


            }
        });

        // The same msg is used as both the description and the link URL, so it is expected to
        // parse as a link. If the dialog cannot show link content, nothing is shared and nothing
        // is reported.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new  ShareLinkContent.Builder()
                    .setContentTitle("WorkApp")
                    .setContentDescription(msg)
                    .setContentUrl(Uri.parse(msg))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .build();

            shareDialog.show(content);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Facebook login and share request codes
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            // Both request codes go to the same manager, which runs whichever login or share
            // callback is registered on it. If no Facebook flow has started in this instance, the
            // manager is null and the result is ignored.
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == Integer.parseInt("64207") && callbackManager != null) {
            Log.w("facebook request code", "" + requestCode);
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The dialog uses the same themed wrapper as exitMessage. Yes starts the server logout before
     * closing the dialog, and errors while building the dialog are only printed.
     */
    public void LogoutFromServerDialog() {
        try
        {
            AlertDialog.Builder alertDialogBuilder;

            alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,android.R.style.Theme_DeviceDefault_Light_Dialog));


            alertDialogBuilder.setMessage(myContext.getResources().getString(R.string.id_logout_verify_msg));

            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_yes),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    LogoutFromServer();

                    dialog.cancel();
                }
            });

            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_no),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Shows a progress dialog that cannot be dismissed and calls the server on a background
     * thread. FBHandler receives what=1 with the parsed reply, or 0 for an error or any status
     * other than 200. Without isConnect, no "action" field is sent.
     */
    public void ConnectWithFacebook(final String csFBId,final boolean isConnect) {

        // The dialog cannot be cancelled, by back or by an outside touch, so it stays until
        // FBHandler dismisses it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_connecting_with_facebook), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                    JSONObject jsonResponse = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    // The request body has the form
                    // {"data":{"fbid":"123","action":"Connect"},"lang":code}. The "action" key is
                    // present only when isConnect is true.
                    jsonData.put("fbid", csFBId);

                    if (isConnect) {
                        jsonData.put("action", "Connect");
                    }
                    jsonObject.put("data", jsonData);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    // The JSON string is sent to the base URL of the current release mode with
                    // "/fbconnect" appended.
                    AppResponse eiResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.
                            getBaseURL()
                            + "/fbconnect", jsonObject.toString(),true);

                    if(eiResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        csFBUserID = csFBId;

                        String responseString = eiResponse.getContentData();
                        // A body that is not valid JSON throws here. The catch below then posts
                        // what=0 instead of 1.
                        jsonResponse = new JSONObject(responseString);
                        Log.e(AppConstants.TAG, responseString);
                        FBHandler.obtainMessage(1, jsonResponse)
                                .sendToTarget();
                    } else {
                        // A non-200 status posts an empty message, so msg.obj is null in
                        // FBHandler.
                        FBHandler.sendEmptyMessage(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csErrorMessage;
                    csErrorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    FBHandler.obtainMessage(0,csErrorMessage).sendToTarget();
                }
            }
        }).start();


    }

    /**
     * Created on the main thread with the no-argument constructor, so handleMessage runs on the UI
     * thread and can touch views. The progress dialog is dismissed for every message.
     */
    Handler FBHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {
                    JSONObject contentObject = (JSONObject) msg.obj;
                    // A reply without "result" closes the dialog and shows nothing. A status other
                    // than "success" (compared ignoring case) shows the server's "message" only
                    // when one is present.
                    if( contentObject.has("result")) {
                        JSONObject result = contentObject.getJSONObject("result");
                        String status = result.getString("status");
                        if (status.equalsIgnoreCase("success")) {

                            // The id is saved to preferences and the shared contact, and the label
                            // changes at once. A later init therefore shows the connected state,
                            // and the Facebook row stops starting a new link.
                            MyPreferences objPref = new MyPreferences(myContext);
                            objPref.updateFaceBookId(csFBUserID);

                            text_facebook.setText(getResources().getString(R.string.id_connected));

                            AppConstants.appContact.csFBUserID = csFBUserID;

                            CommonMethods.showMessageBox("",getResources().getString(R.string.id_success_connect_to_facebook),myContext);
                        } else {
                            if( result.has("message"))
                            {
                                CommonMethods.showMessageBox("",result.getString("message"),myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A "result" without a string "status", or a non-object "result", shows the
                    // parser's error text.
                    CommonMethods.showMessageBox("", e.getMessage(),myContext);
                }

            } else if (msg.what == 0) {
                String errorMsg = (String) msg.obj;
                // The fixed failure text always replaces msg.obj, so the null from a non-200 reply
                // and the network text from the catch both show the same message.
                errorMsg = getResources().getString(R.string.id_failed_connect_to_facebook);
                CommonMethods.showMessageBox("",errorMsg,myContext);
            }
        }
    };

    /**
     * Runs on a background thread because fetching the instance token and calling the server both
     * block. Results reach logoutHandler the same way as in ConnectWithFacebook: 1 or 0.
     */
    public void LogoutFromServer() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_sign_me_out),true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            public void run() {
                try
                {
                    // Fetching the instance token blocks, which is one reason the work runs off
                    // the UI thread. The token becomes the "device_id" field sent to the server.
                    String token = InstanceID.getInstance(myContext).getToken("YOUR_GCM_SENDER_ID", "GCM", null);

                    HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                    JSONObject jsonResponse = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    // The body has the form
                    // {"data":{"operating_system":"2","device_id":token},"lang":code} and is sent
                    // to the base URL with "/lgo" appended.
                    jsonData.put("operating_system", "2");
                    jsonData.put("device_id", token);
                    jsonObject.put("data", jsonData);
                    jsonObject.put("lang", CommonMethods.getLangCode());


                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL()+ "/lgo";
                    AppResponse eiResponse = httpRequest.putJSONData(url, jsonObject.toString(),true);

                    if (eiResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        // Reads the raw content stream line by line and appends the platform line
                        // separator after each line. For example, the lines "{" and "}" become
                        // "{\n}\n", which the JSON parser still accepts. The finally block closes
                        // the reader even if reading fails.
                        BufferedReader reader = null;
                        reader = new BufferedReader(new InputStreamReader(
                                eiResponse.getContent()));
                        StringBuffer strBuffer = new StringBuffer("");
                        String line = "";
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                strBuffer.append(line + NL);
                            }
                        } finally {
                            reader.close();
                        }
                        String responseString = strBuffer.toString();

                        jsonResponse = new JSONObject(responseString);
                        Log.e(AppConstants.TAG, responseString);
                        logoutHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    }else
                    {
                        // Unlike the connect flow, a non-200 reply here carries the
                        // network-failure text, which logoutHandler shows as it is.
                        logoutHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();

                    }
                } catch (Exception e) {
                    // Failures in the token fetch, the request, the stream read or the JSON
                    // parsing all end here and post what=0 with the same network-failure text.
                    String csErrorMessage;
                    csErrorMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    e.printStackTrace();
                    logoutHandler.obtainMessage(0,csErrorMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread, and the progress dialog is closed for every message. Local logout
     * happens only on a "success" status. A failure shows the server's "reason" only when a "code"
     * is present.
     */
    Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {

                try {
                    JSONObject contentObject = (JSONObject) msg.obj;

                    if( contentObject.has("result")) {
                        JSONObject result = contentObject.getJSONObject("result");
                        String status = result.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            // Only a "success" status, compared ignoring case, calls the shared
                            // logout routine with this activity as context.
                            CommonMethods.callLogout(myContext);
                        } else {
                            if( result.has("code"))
                            {
                                String code = result.getString("code");
                                // Only the presence of "code" decides whether the message appears,
                                // and the text comes from "reason". If "reason" is missing, the
                                // JSONException is shown by the catch below.
                                CommonMethods.showMessageBox("",result.getString("reason"),myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A "result" that lacks "status" or is not an object shows the parser's error
                    // message in a dialog.
                    CommonMethods.showMessageBox("", e.getMessage(),myContext);
                }

            } else if (msg.what == 0) {
                // Both failure paths in LogoutFromServer post a string, so the cast always gets
                // text to show.
                CommonMethods.showMessageBox("",(String)msg.obj,myContext);
            }
        }
    };
}
