/*
 * Drives a slide-out navigation menu: after the three-argument constructor and
 * navigationPanelInit, each menu row's tap goes through onClick, which opens a screen, shares,
 * rates, mails the crash log or starts logout. Except for the settings row, which only expands or
 * collapses its submenu, onClick then asks the host's menuClickListener to close the menu. Logout
 * and the Facebook and Google account links all follow one pattern: show a non-cancelable
 * ProgressDialog, send JSON from a worker thread through HttpAppRequest.putJSONData, and post
 * what=1 with the parsed reply or what=0 on failure to a Handler. That Handler dismisses the
 * shared progressDialog field and updates preferences, labels and AppConstants.appContact.
 * Facebook linking goes through LoginManager and a Graph /me request to get the ID, with the login
 * result routed back through the headless FacebookResult fragment; Google linking starts from
 * GoogleAppSignIn's success callback.
 */
package com.ixsavel.workapp_v2.startup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.iid.InstanceID;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FireBaseLogs;
import com.ixsavel.utils.GoogleAppSignIn;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.account.AccountSettingActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ShareApp;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.ViewProfileActivity;
import com.ixsavel.workapp_v2.settings.AboutUsActivity;
import com.ixsavel.workapp_v2.settings.FeedbackActivity;
import com.ixsavel.workapp_v2.settings.TermsAndConditionsActivity;
import com.ixsavel.workapp_v2.settings.transaction.TransactionsActivity;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuNavigationPanel implements View.OnClickListener, ShareApp.ShareAppListener {

    /**
     * Settings row; onClick swaps its background between transparent and a selected drawable as
     * the submenu opens and closes.
     */
    RelativeLayout Settings_layout;
    /**
     * myContext is used for every view, resource, dialog and startActivity call. navContext is
     * never assigned by the code here.
     */
    Context myContext, navContext;
    /**
     * Host activity. Google sign-in, Facebook login and sharing need it, and RegisterFacebookLogin
     * casts it to FragmentActivity, so a plain Activity cannot link Facebook.
     */
    Activity activity = null;
    LinearLayout settings_menu;
    ShareDialog shareDialog;
    /**
     * Built in navigationPanelInit from myContext.
     */
    xRefTable xRefTableObject;
    /**
     * screenView is the inflated menu that navigationPanelInit searches for its rows; it is set
     * only by the three-argument constructor.
     */
    View screenView,settings_bottom_line;

    /**
     * Labels switched to the "connected" text at init when an ID is already stored, and again by
     * FBHandler or GOOGLEHandler after a successful link.
     */
    TextView text_link_facebook,text_link_google;

    /**
     * Created only by configureGoogleSignIn, so it stays null unless the three-argument
     * constructor ran; both the Google link row and a successful logout call into it.
     */
    GoogleAppSignIn googleAppSignIn;

    String csSMSMessage = "";
    /**
     * Hold the ID just linked. The worker thread stores it on HTTP 200 before posting to the
     * handler, and the handler then saves it to preferences and appContact.
     */
    String csFBUserID = "", csGoogleID = "";
    /**
     * Rebuilt on every shareFacebook and RegisterFacebookLogin call, so only the latest login or
     * share callback is registered here.
     */
    CallbackManager callbackManager;
    /**
     * Shared by logout and both link flows. Each handler dismisses whichever dialog was shown
     * last, so a handler assumes its own starter method assigned this field first.
     */
    ProgressDialog progressDialog;
    ShareApp shareApp;
    /**
     * Event name that RequestForGoogleDetail sends to FireBaseLogs; it stays "Menu" unless
     * setEventName changes it.
     */
    String csEventName = "Menu";
    /**
     * Host-side callback: onClick calls onCloseMenu after handling any row except Settings_layout.
     */
    public interface menuClickListener extends EventListener {
        void onCloseMenu();

        // Optional: only v1 AboutUsActivity overrides it.
        default void onGoogleConnect() {}
    }

    /**
     * Must be set through setListener before the first tap, since onClick calls it without a null
     * check.
     */
    private menuClickListener menuClickListener = null;

    /**
     * Leaves context, view and Google sign-in unset, so navigationPanelInit and most handlers
     * cannot run on an instance built this way.
     */
    public MenuNavigationPanel() {
    }

    /**
     * Must run after the three-argument constructor because it reads screenView. It looks up each
     * row, makes this panel the click handler for all of them, and sets the link labels.
     */
    public void navigationPanelInit() {

        xRefTableObject = new xRefTable(myContext);

        settings_menu = (LinearLayout) screenView.findViewById(R.id.settings_menu);

        RelativeLayout my_profile_layout = (RelativeLayout) screenView.findViewById(R.id.my_profile_layout);
        Settings_layout = (RelativeLayout) screenView.findViewById(R.id.Settings_layout);

        RelativeLayout transaction_layout = (RelativeLayout) screenView.findViewById(R.id.transaction_layout);
        RelativeLayout invite_layout = (RelativeLayout) screenView.findViewById(R.id.invite_layout);
        RelativeLayout logout_layout = (RelativeLayout) screenView.findViewById(R.id.logout_layout);
        RelativeLayout reportCrash_layout = (RelativeLayout) screenView.findViewById(R.id.reportCrash_layout);

        RelativeLayout account_settings_layout = (RelativeLayout) screenView.findViewById(R.id.account_settings_layout);
        RelativeLayout link_facebook_layout = (RelativeLayout) screenView.findViewById(R.id.link_facebook_layout);
        RelativeLayout link_google_layout = (RelativeLayout) screenView.findViewById(R.id.link_google_layout);
        RelativeLayout about_us_layout = (RelativeLayout) screenView.findViewById(R.id.about_us_layout);

        RelativeLayout share_workapp_layout = (RelativeLayout) screenView.findViewById(R.id.share_workapp_layout);
        RelativeLayout send_feedback_layout = (RelativeLayout) screenView.findViewById(R.id.send_feedback_layout);
        RelativeLayout rate_app_layout = (RelativeLayout) screenView.findViewById(R.id.rate_app_layout);
        RelativeLayout termsAndCondition_layout = (RelativeLayout) screenView.findViewById(R.id.terms_and_condition_layout);
        RelativeLayout privacyPolicyLayout = (RelativeLayout) screenView.findViewById(R.id.privacyPolicyLayout);

        settings_bottom_line = (View) screenView.findViewById(R.id.settings_bottom_line);

        text_link_facebook = (TextView) screenView.findViewById(R.id.text_link_facebook);
        text_link_google = (TextView) screenView.findViewById(R.id.text_link_google);

        // Share helper built with empty fields and profile sharing off. Registering this panel as
        // its listener is what routes its choices to the ShareAppListener overrides below.
        shareApp = new ShareApp(myContext,"","","","",false);
        shareApp.setShareProfileFlag(false);
        shareApp.setListener(this);

        my_profile_layout.setOnClickListener(this);
        Settings_layout.setOnClickListener(this);
        transaction_layout.setOnClickListener(this);
        invite_layout.setOnClickListener(this);
        logout_layout.setOnClickListener(this);
        reportCrash_layout.setOnClickListener(this);

        account_settings_layout.setOnClickListener(this);
        link_facebook_layout.setOnClickListener(this);
        link_google_layout.setOnClickListener(this);
        about_us_layout.setOnClickListener(this);

        share_workapp_layout.setOnClickListener(this);
        send_feedback_layout.setOnClickListener(this);
        rate_app_layout.setOnClickListener(this);
        termsAndCondition_layout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);

        // An empty stored ID leaves the layout's default "link" text in place; any non-empty ID
        // switches the label to "connected".
        if(AppConstants.appContact.csGoogleUserID.length() > 0) {
            text_link_google.setText(myContext.getResources().getString(R.string.id_connected_with_google));
        }
        if(AppConstants.appContact.csFBUserID.length() > 0) {
            text_link_facebook.setText(myContext.getResources().getString(R.string.id_connected_with_facebook));
        }
    }

    @Override
    public void onFacebookShare(String csMessageBody) {
        // Plain share: no profile flag, and null time and location, so shareFacebook posts the
        // body as a link with an empty quote unless the body is empty.
        shareFacebook(csMessageBody,false,null,null);
    }

    @Override
    public void onMessageShare(String csMessageBody, boolean isGoogleFlag) {
        // With isGoogleFlag true nothing happens here. Otherwise a bundled drawable is shared as a
        // PNG image through Messenger, and csMessageBody is not sent.
        if (!isGoogleFlag) {
            try {
                final ShareToMessengerParamsBuilder builder =
                        ShareToMessengerParams.newBuilder(
                                Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/" + "workapp_share_message"),
                                "image/png");

                // Request code 1001 identifies this share if the result comes back to the
                // activity. Without Messenger installed, ActivityNotFoundException leads to the
                // toast below.
                MessengerUtils.shareToMessenger(
                        activity,
                        1001,
                        builder.build());
            } catch (ActivityNotFoundException anfe) {
                Toast.makeText(myContext, "Please Install Facebook Messenger", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSMSShare(String csMessageBody) {
        // Kept in csSMSMessage before the SMS intent is launched.
        csSMSMessage = csMessageBody;
        SendSMS(csMessageBody);
    }

    /**
     * Without a view or Google sign-in, this form supports only the share, SMS and Facebook paths
     * that don't touch the menu views.
     */
    public MenuNavigationPanel(Activity mActivity, Context context) {
        this.activity = mActivity;
        myContext = context;
    }

    /**
     * Preferred constructor: it keeps the menu view for navigationPanelInit and wires the Google
     * sign-in callbacks, which need activity to be set first.
     */
    public MenuNavigationPanel(Activity mActivity, Context context, View view) {
        this.activity = mActivity;
        myContext = context;
        screenView = view;

        configureGoogleSignIn();
    }

    /**
     * Changes the event name logged on a Google connect; call it before the sign-in completes.
     */
    public void setEventName(String csEventName) {
        this.csEventName = csEventName;
    }

    @Override
    public void onClick(View v) {

        // Rows are told apart by view ID. An unknown ID falls through the switch and, not being
        // the settings row, still closes the menu.
        switch (v.getId()) {

            case R.id.my_profile_layout:
                // Returns before the close call at the end, so the menu stays open. For example,
                // isDetailAdded false with csUserName "x" blocks the profile; isDetailAdded false
                // with an empty name still opens it.
                if (!AppConstants.appContact.isDetailAdded && AppConstants.appContact.csUserName.length() > 0) {
                    return;
                }
                Intent viewProfileIntent = new Intent(myContext, ViewProfileActivity.class);
                // Own profile: the viewer receives the current user's ID and name plus
                // isMyOwnProfile=true.
                viewProfileIntent.putExtra("csProfileId", AppConstants.appContact.csUserID);
                viewProfileIntent.putExtra("csProfileName", AppConstants.appContact.csUserName);
                viewProfileIntent.putExtra("isMyOwnProfile", true);
                myContext.startActivity(viewProfileIntent);
                break;

            case R.id.Settings_layout:
                // Toggles the submenu. The divider below it shows only while the submenu is
                // collapsed, and the row background marks the expanded state.
                if (settings_menu.getVisibility() == View.VISIBLE) {
                    settings_menu.setVisibility(View.GONE);
                    settings_bottom_line.setVisibility(View.VISIBLE);
                    Settings_layout.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent,myContext));

                } else {
                    settings_menu.setVisibility(View.VISIBLE);
                    settings_bottom_line.setVisibility(View.GONE);
                    Settings_layout.setBackgroundResource(R.drawable.menu_settings_select_bg);
                }
                break;

            case R.id.transaction_layout:
                Intent intent = new Intent(myContext, TransactionsActivity.class);
                myContext.startActivity(intent);
                break;

            // Does the same as share_workapp_layout, with the same analytics label.
            case R.id.invite_layout:
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Share_WorkApp");
                shareApp.openDefaultShare();
                break;

            case R.id.account_settings_layout:
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Account_Settings");
                Intent accountSettingIntent = new Intent(myContext, AccountSettingActivity.class);
                myContext.startActivity(accountSettingIntent);
                // Collapses the submenu and calls onCloseMenu here; the check after the switch
                // calls it again.
                settings_menu.setVisibility(View.GONE);
                menuClickListener.onCloseMenu();
                break;

            case R.id.link_facebook_layout:
                // Starts Facebook login only when no Facebook ID is stored; for an already linked
                // account the tap just closes the menu.
                if (AppConstants.appContact.csFBUserID.length() <= 0) {
                    RegisterFacebookLogin();
                }
                break;

            case R.id.link_google_layout:
                // Same rule for Google. googleAppSignIn exists only when the three-argument
                // constructor was used.
                if (AppConstants.appContact.csGoogleUserID.length() <= 0) {
                    googleAppSignIn.SignInInWithGoogle();
                }
                break;

            case R.id.about_us_layout:
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "About_Us");
                Intent aboutIntent = new Intent(myContext, AboutUsActivity.class);
                myContext.startActivity(aboutIntent);
                break;

            case R.id.share_workapp_layout:
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Share_WorkApp");
                shareApp.openDefaultShare();
                break;

            case R.id.send_feedback_layout:
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Give_Feedback");
                Intent feedbackIntent = new Intent(myContext, FeedbackActivity.class);
                myContext.startActivity(feedbackIntent);
                break;

            case R.id.rate_app_layout:
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Rate_On_AppStore");
                CommonMethods.rateWorkApp(myContext);
                break;

            case R.id.reportCrash_layout:
                // Attaches the CSV log file that Logger writes.
                String csFilePath = Logger.csvLogFile.getPath();
                sendEmailLogFileFeedback(new File(csFilePath));
                break;

            case R.id.terms_and_condition_layout:
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Terms&Conditions");
                Intent termsIntent = new Intent(myContext, TermsAndConditionsActivity.class);
                // Opened outside registration, with the current account name and password passed
                // as extras.
                termsIntent.putExtra("isFromRegistration", false);

                termsIntent.putExtra("emailAddress", AppConstants.appContact.csUserName);
                termsIntent.putExtra("password", AppConstants.appContact.csPassword);

                myContext.startActivity(termsIntent);
                break;

            case R.id.privacyPolicyLayout:
                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "PrivacyPolicy");
                Intent privacyIntent = new Intent(myContext, TermsAndConditionsActivity.class);
                privacyIntent.putExtra("isFromRegistration", false);
                // Reuses the terms screen; isPrivacyPolicy=true selects the privacy text.
                privacyIntent.putExtra("isPrivacyPolicy", true);
                myContext.startActivity(privacyIntent);
                break;

            case R.id.logout_layout:
                CommonMethods.addActionPerformedEventOnFlurry("MY_HOME_NAV", "Logout");
                LogoutFromServerDialog();
                break;

        }

        // Every row except the settings toggle closes the menu, unless a case returned early.
        if(v.getId() != R.id.Settings_layout){
            menuClickListener.onCloseMenu();
        }
    }

    public void setListener(menuClickListener listener22) {
        menuClickListener = listener22;
    }

    /**
     * Checks that some app handles a text/plain ACTION_SEND, then looks among those apps for the
     * Gmail package and opens a chooser with the log attached. No other mail app is tried; without
     * Gmail only a debug log line is written.
     */
    private void sendEmailLogFileFeedback(File csFilePath) {
        if (csFilePath == null) {

            Toast.makeText(myContext, "file is null",Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            final List<Intent> targetedShareIntents = new ArrayList<Intent>();
            Intent emailIntent = new Intent();
            emailIntent.setAction(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            PackageManager manager = myContext.getPackageManager();
            List<ResolveInfo> resolveInfos = manager.queryIntentActivities(emailIntent, 0);
            if (!resolveInfos.isEmpty()) {
                boolean isFoundGmail = false;
                for (ResolveInfo info : resolveInfos) {
                    String packageName = info.activityInfo.packageName;
                    if(packageName.equalsIgnoreCase("com.google.android.gm")) {
                        isFoundGmail = true;
                        Log.d("logTaag", "sendEmailLogFileFeedback: " + packageName);
                        Intent gmailIntent = new Intent();
                        gmailIntent.setAction(Intent.ACTION_SEND);
                        // The file is exposed through FileProvider, using the package name plus a
                        // fixed suffix as the authority. FLAG_GRANT_READ_URI_PERMISSION lets the
                        // mail app read it.
                        gmailIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(myContext,myContext.getPackageName() + ".WorkApp" ,csFilePath));
                        gmailIntent.setPackage("com.google.android.gm");
                        gmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        gmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@company.example"});
                        gmailIntent.putExtra(Intent.EXTRA_SUBJECT, myContext.getResources().getString(R.string.id_crash_report));
                        gmailIntent.putExtra(Intent.EXTRA_TEXT, myContext.getResources().getString(R.string.id_add_msg_here));
                        // This type is set after the extras and before the second query, so the
                        // query below matches activities for this type within the Gmail package.
                        gmailIntent.setType("vnd.android.cursor.dir/rmail");
                        final PackageManager pm = myContext.getPackageManager();
                        final List<ResolveInfo> matches = pm.queryIntentActivities(gmailIntent, 0);
                        ResolveInfo best = null;
                        // Prefer the Gmail activity when it can handle the intent
                        for (final ResolveInfo info1 : matches) {

                            if (info1.activityInfo.packageName.endsWith(".gm") || info1.activityInfo.name.toLowerCase().contains("gmail")) {
                                best = info1;

                            }
                        }
                        if (best != null) {
                            gmailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
                        }
                        myContext.startActivity(Intent.createChooser(gmailIntent, "Send email..."));
                    }
                }
                if (!isFoundGmail) {
                    Logger.debugLog(myContext,"onClick: default email app not found",true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("logTag", "onClick: " + e.toString());
        }
    }

    /**
     * Asks for confirmation first. Yes starts LogoutFromServer and No just closes; an error while
     * building the dialog is printed and no dialog appears.
     */
    public void LogoutFromServerDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setMessage(myContext.getResources().getString(R.string.id_logout_verify_msg));

            builder.setPositiveButton(myContext.getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LogoutFromServer();
                    dialog.cancel();
                }
            });

            builder.setNegativeButton(myContext.getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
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
     * Created with the no-argument Handler, so it binds to the Looper of the thread that builds
     * this panel. That thread must have one, normally the main thread, because handleMessage
     * touches dialogs.
     */
    Handler logoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            // what=1 carries the parsed reply and what=0 an error string. A reply without "result"
            // dismisses the progress dialog and shows nothing.
            if (msg.what == 1) {
                try {
                    JSONObject json = (JSONObject) msg.obj;
                    if (json.has("result")) {
                        json = json.getJSONObject("result");
                        // On success the Google session is signed out before the app-wide logout.
                        // On failure "reason" is shown only if "code" is present; a missing
                        // "reason" throws JSONException, whose text is shown instead.
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            googleAppSignIn.SignOutWithGoogle();
                            CommonMethods.callLogout(myContext);
                        } else if(json.has("code")){
                            String error_name = json.getString("code");
                            String message = json.getString("reason");
                            CommonMethods.showMessageBox("",message,myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }
            } else if (msg.what == 0) {
                String error = (String) msg.obj;
                CommonMethods.showMessageBox("",error,myContext);
            }
        }
    };

    /**
     * Shows a blocking progress dialog and then does the network work on a new thread, because the
     * token lookup and HTTP call block. The result is handed to logoutHandler on the main thread.
     */
    public void LogoutFromServer() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_sign_me_out), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    // The instance-ID token is sent as device_id. getToken blocks, which is one
                    // reason this runs on the worker thread.
                    String deviceToken = InstanceID.getInstance(myContext).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                    HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                    JSONObject jsonObject = new JSONObject();
                    JSONObject mainObject = new JSONObject();

                    JSONObject dataObject = new JSONObject();
                    // Body shape: {"data":{"operating_system":"2","device_id":token},"lang":code}.
                    dataObject.put("operating_system", "2");
                    dataObject.put("device_id", deviceToken);

                    jsonObject.put("data", dataObject);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/lgo", jsonObject.toString(), true);

                    // Only 200 is parsed. Any other status, and any exception including bad JSON,
                    // posts what=0 with the generic network-failure text.
                    if (response.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        final StringBuffer out1 = new StringBuffer();
                        String line1;
                        String NL = System.getProperty("line.separator");
                        try {
                            // Reads the body line by line and appends the system line separator
                            // after each line, so the text always ends with one; JSONObject
                            // ignores that trailing whitespace.
                            while ((line1 = reader.readLine()) != null) {
                                out1.append(line1 + NL);
                            }
                        } finally {
                            reader.close();
                        }

                        String result1 = out1.toString();
                        JSONObject json = new JSONObject(result1);
                        Log.e(AppConstants.TAG, result1);

                        Message registerMessage = new Message();

                        // obtainMessage targets logoutHandler, so sendToTarget delivers the JSON
                        // on the handler's thread.
                        registerMessage = logoutHandler.obtainMessage(1, json);

                        registerMessage.sendToTarget();
                    } else {
                        logoutHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message registerMessage = new Message();
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);

                    registerMessage = logoutHandler.obtainMessage(0, error);
                    registerMessage.sendToTarget();
                }
            }
        }).start();
    }

    public void SendSMS(String strBody) {
        shareSMS(strBody);
    }

    /**
     * Opens the messaging app with the body prefilled through the sms_body extra. If no activity
     * accepts the intent, startActivity throws and the toast is shown.
     */
    public void shareSMS(String message) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", message);
            sendIntent.setType("vnd.android-dir/mms-sms");
            myContext.startActivity(sendIntent);
        } catch (Exception e) {
            Toast.makeText(myContext, "Your Device Does Not Support Messaging!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a link through the Facebook ShareDialog, and only when activity is non-null.
     * csMessageBody is the link URL; the quote is built only when both csTime and csLocation are
     * given, using the view-profile or created-profile template.
     */
    public void shareFacebook(String csMessageBody, boolean isViewProfile, String csTime, String csLocation) {
        String csMessage = "";
        Log.e(Logger.TAG,"shareFacebook csMessageBody: "+csMessageBody);
        try {
            if(activity != null) {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
                // A fresh CallbackManager is made on each share, and the success, cancel and error
                // callbacks only print errors.
                callbackManager = CallbackManager.Factory.create();
                shareDialog = new ShareDialog(activity);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {}

                    @Override
                    public void onCancel() {}

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                    }
                });

                // If the dialog cannot show link content, nothing happens and nothing is reported.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareHashtag shareHashtag = new ShareHashtag.Builder().setHashtag("WorkApp").build();
                    // An empty body is replaced with a fixed site link and the quote stays empty.
                    // For example, body "" posts that link with the hashtag and no quote.
                    if (csMessageBody.equals("")) {
                        csMessageBody = "https://www.company.example/";
                        myContext.getString(R.string.id_invite_facebook_message);
                    } else if (csTime != null && csLocation != null) {
                        if(isViewProfile){
                            // Templates take location first, then time: location "Pune" and time
                            // "5pm" fill the first and second placeholders.
                            csMessage = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), csLocation, csTime);
                        } else {
                            csMessage = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post), csLocation, csTime);
                        }
                    }

                    ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(csMessageBody)).setShareHashtag(shareHashtag).setQuote(csMessage).build();
                    shareDialog.show(linkContent);
                }
            }
        } catch (Exception e) {
            Toast.makeText(myContext, "Please Install Facebook App!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only a successful sign-in does anything; sign-out and failure callbacks are empty.
     */
    private void configureGoogleSignIn() {
        googleAppSignIn = new GoogleAppSignIn(activity);
        googleAppSignIn.setListener(new GoogleAppSignIn.GoogleAppSignInListener() {
            @Override
            public void onSignedInSuccess(GoogleSignInAccount account) {
                CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
                handleGoogleSignInAccount(account);
            }

            @Override
            public void onSignedOutSuccess() {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Public entry point for an account obtained elsewhere; an exception from the connect path is
     * logged and swallowed.
     */
    public void handleGoogleSignInAccount(GoogleSignInAccount account) {
        try {
            CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");
            RequestForGoogleDetail(account);
        } catch (Exception e) {
            Log.e(Logger.TAG, "signInResult:failed code=" + e.getMessage());
        }
    }

    /**
     * A null account does nothing, and no progress dialog appears. Otherwise the Google account ID
     * is sent to the server.
     */
    private void RequestForGoogleDetail(GoogleSignInAccount account) {
        if (account != null) {
            CommonMethods.addActionPerformedEventOnFlurry("LOGIN_SCREEN", "Login_Google");

            // The Firebase event is logged only when the base URL equals one fixed release
            // address, so other builds skip it.
            if (WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://company.example/v4_0/rapi")) {
                FireBaseLogs.logEvents(csEventName, "Login_Google");
            }
            connectWithGoogle(account.getId());
        }
    }

    /**
     * Links Facebook. It registers the login callback on the shared LoginManager, then logs in if
     * no token exists, or reuses the current token directly. Either path ends in
     * RequestForFBDetail.
     */
    public void RegisterFacebookLogin() {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Only the email read permission is requested.
        List<String> permissions = Arrays.asList("email");
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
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

        if (AccessToken.getCurrentAccessToken() == null) {
            // Facebook's answer comes back to a headless fragment of the host screen, whichever shows the menu
            FacebookResult result = new FacebookResult();
            result.callbackManager = callbackManager;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(result, null).commitNow();
            // Logging in from the fragment starts Facebook's activity for a result; that result
            // comes back to FacebookResult.onActivityResult, which feeds the CallbackManager
            // registered above. commitNow attaches the fragment before the login starts.
            LoginManager.getInstance().logInWithReadPermissions(result, permissions);
        } else {
            Log.d("Success", "Login "+AccessToken.getCurrentAccessToken().getToken());
            RequestForFBDetail(AccessToken.getCurrentAccessToken());
        }
    }

    /** Hands the Facebook login's activity result to the menu's CallbackManager. */
    public static class FacebookResult extends Fragment {
        /**
         * Set right after construction in RegisterFacebookLogin. A fragment the system rebuilds
         * with the default constructor has it null, hence the check below.
         */
        CallbackManager callbackManager;

        /**
         * Calls super first, then forwards to the SDK only when a manager is attached; otherwise
         * the result is dropped.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the user's /me profile with the listed fields, but only "id" is used; it is passed
     * on to ConnectWithFacebook as a connect request.
     */
    public void RequestForFBDetail(AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                Log.v("LoginActivity", response.toString());

                CommonMethods.addActionPerformedEventOnFlurry("SETTINGS", "Connect_Facebook");
                try {
                    // Falls back to the response body if the callback's object is null. A missing
                    // "id" only prints a stack trace, while other failures, such as both being
                    // null, show the message in a dialog.
                    if (object == null) {
                        object = response.getJSONObject();
                    }
                    String csFBId = object.getString("id");
                    ConnectWithFacebook(csFBId, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Same flow as LogoutFromServer, sent to /fbconnect. With IsConnect false the body has no
     * "action" key; with true it carries "Connect" with a capital C.
     */
    public void ConnectWithFacebook(final String csFBId, final boolean IsConnect) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_connecting_with_facebook), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                    JSONObject jsonObject = new JSONObject();
                    JSONObject mainObject = new JSONObject();

                    JSONObject dataObject = new JSONObject();

                    dataObject.put("fbid", csFBId);
                    if (IsConnect) {
                        dataObject.put("action", "Connect");
                    }

                    jsonObject.put("data", dataObject);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/fbconnect", jsonObject.toString(), true);

                    if (response.getStatusCode() == 200) {
                        // Stored only on 200 and before posting, so FBHandler sees the new ID when
                        // it saves it.
                        csFBUserID = csFBId;
                        String contentdata = response.getContentData();
                        JSONObject json = new JSONObject(contentdata);
                        Log.e(AppConstants.TAG, contentdata);

                        Message DataMessage = new Message();
                        DataMessage = FBHandler.obtainMessage(1, json);
                        DataMessage.sendToTarget();
                    } else {
                        // Sends what=0 with a null obj. FBHandler shows its fixed failure text
                        // either way, so the missing string does no harm.
                        FBHandler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    Message DataMessage = new Message();
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);

                    DataMessage = FBHandler.obtainMessage(0, error);
                    DataMessage.sendToTarget();
                }

            }
        }).start();
    }

    /**
     * Also bound to the constructing thread's Looper. On success it persists the ID, updates the
     * label and appContact, and confirms; otherwise it shows the server's "message" if there is
     * one. A reply without "result" shows nothing.
     */
    Handler FBHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject json = (JSONObject) msg.obj;

                    if (json.has("result")) {
                        json = json.getJSONObject("result");
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            MyPreferences myPreferences = new MyPreferences(myContext);
                            myPreferences.updateFaceBookId(csFBUserID);
                            text_link_facebook.setText(myContext.getResources().getString(R.string.id_connected_with_facebook));
                            AppConstants.appContact.csFBUserID = csFBUserID;
                            CommonMethods.showMessageBox("",myContext.getResources().getString(R.string.id_success_connect_to_facebook),myContext);
                        }  else if(json.has("message")){
                            CommonMethods.showMessageBox("",json.getString("message"),myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }
            } else if (msg.what == 0) {
                // error is read but not shown; every what=0 shows the same fixed "failed to
                // connect" text.
                String error = (String) msg.obj;

                CommonMethods.showMessageBox("",myContext.getResources().getString(R.string.id_failed_connect_to_facebook),myContext);
            }
        }
    };

    /**
     * Mirrors ConnectWithFacebook for /googleconnect with action "connect". It passes false rather
     * than true as putJSONData's last argument and reports to GOOGLEHandler.
     */
    public void connectWithGoogle(final String csGoogleID) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_connecting_with_google), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                    JSONObject jsonObject = new JSONObject();
                    JSONObject mainObject = new JSONObject();

                    JSONObject dataObject = new JSONObject();

                    dataObject.put("googleid", csGoogleID);
                    dataObject.put("action", "connect");


                    jsonObject.put("data", dataObject);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/googleconnect", jsonObject.toString(), false);

                    if (response.getStatusCode() == 200) {
                        // Qualified because the parameter has the same name as the field; this
                        // sets the field that GOOGLEHandler saves.
                        MenuNavigationPanel.this.csGoogleID = csGoogleID;
                        String contentData = response.getContentData();
                        JSONObject json = new JSONObject(contentData);
                        Log.e(AppConstants.TAG, contentData);

                        Message DataMessage = new Message();
                        DataMessage = GOOGLEHandler.obtainMessage(1, json);
                        DataMessage.sendToTarget();
                    } else {
                        // what=0 with a null obj; GOOGLEHandler shows its fixed failure text
                        // regardless.
                        GOOGLEHandler.sendEmptyMessage(0);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    Message DataMessage = new Message();
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);

                    DataMessage = GOOGLEHandler.obtainMessage(0, error);
                    DataMessage.sendToTarget();
                }

            }
        }).start();
    }

    /**
     * Same reply handling as FBHandler, except it writes the Google ID through updateGooglePlusId
     * and appContact.csGoogleUserID.
     */
    Handler GOOGLEHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject json = (JSONObject) msg.obj;

                    if (json.has("result")) {
                        json = json.getJSONObject("result");
                        // Only "success", in any letter case, saves the ID; any other status with
                        // a "message" shows that text, and without one shows nothing.
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            MyPreferences myPreferences = new MyPreferences(myContext);
                            myPreferences.updateGooglePlusId(csGoogleID);
                            text_link_google.setText(myContext.getResources().getString(R.string.id_connected_with_google));
                            AppConstants.appContact.csGoogleUserID = csGoogleID;
                            CommonMethods.showMessageBox("",myContext.getResources().getString(R.string.id_success_connect_to_google),myContext);
                        }  else if(json.has("message")){
                            CommonMethods.showMessageBox("",json.getString("message"),myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }
            } else if (msg.what == 0) {
                String error = (String) msg.obj;

                CommonMethods.showMessageBox("",myContext.getResources().getString(R.string.id_failed_connect_to_google),myContext);
            }
        }
    };
}
