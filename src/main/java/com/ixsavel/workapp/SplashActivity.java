/*
 * Decides where the app goes at launch and sends the user there. onCreate initialises the Bitly
 * SDK and, when the launching intent carries a URI, hands it to Bitly. The Bitly callback then
 * routes to the search, add or messages screen, or to a listing whose encrypted id is resolved
 * through EncryptDecrypt; with no URI, startup continues directly. startApplication either
 * forwards at once or shows a permission popup, whose request result reaches
 * PermissionUtils.showDeniedMessage and then moveForward. moveForward starts InitWorkApp and calls
 * moveToNextScreen, which picks the destination from saved preferences, WorkAppApplication statics
 * and the listing fields the link steps left behind.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bitly.Bitly;
import com.bitly.Response;
import com.flurry.android.FlurryAgent;
import com.ixsavel.services.InitWorkApp;
import com.ixsavel.services.MessageService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.EncryptDecrypt;
import com.ixsavel.utils.FireBaseLogs;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp_v2.account.AccountSettingActivity;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.message.MessagesActivity;
import com.ixsavel.workapp_v2.search.QuickSearchActivity;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;
import com.ixsavel.xmpp.MyXMPP;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The fields below are written by the asynchronous link and key callbacks and read once by
 * moveToNextScreen; they start empty, so a launch without a link falls through to the default
 * routes.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Holds the decrypted listing id; it becomes non-empty only in EncryptDecrypt.onGetKey, and a
     * non-empty value makes moveToNextScreen try to open that listing.
     */
    String csListingId;
    /**
     * Type and title are path segments taken from the link by getListingInfo; they are only passed
     * on to ListingOptions when a listing is opened.
     */
    String csListingType;
    String csListingTitle;
    LocationManager locManager = null;
    double latitude, longitude; // latitude and longitude
    /**
     * Set to this in init(); the anonymous callbacks use it as the Activity for intents,
     * permission requests and dialogs.
     */
    SplashActivity myContext;
    boolean isBackFromSettings = false;
    /**
     * Holds the last path segment of a listing link, as cut out by getListingInfo, and is the
     * input to EncryptDecrypt.getKey; it is cleared on every failure path.
     */
    String csListingEncryptedId = "";
    /**
     * Holds the raw launch URI as text so the Bitly callback can still route on it when Bitly
     * reports no resolved URL.
     */
    private String csURl = "";
    /**
     * Every link path clears this before startApplication; moveToNextScreen then overwrites it
     * from WorkAppApplication, and a non-empty value opens a message thread.
     */
    String csThreadID;
    String csPushType;
    /**
     * Set only when a link ends in /add; for a logged-in user it sends moveToNextScreen to
     * AddActivity ahead of every other route.
     */
    private boolean isAddScrenn = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming re-runs forwarding only when this flag is set; otherwise routing stays with the
        // link and permission callbacks.
        if (isBackFromSettings)
            moveForward();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be applied before super.onCreate and setContentView to take effect;
        // builds below Lollipop get Holo Light with no action bar.
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        // Listing fields start as empty strings, so the later length checks find no listing unless
        // a link supplies one.
        csListingId = "";
        csListingType = "";
        csListingTitle = "";

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        // init must run first. It sets myContext, which initBitly hands to the SDK, and it
        // registers the result launcher, which has to happen before the activity is started.
        init();
        initBitly();

        // The analytics event is sent only when the configured base URL equals this one fixed
        // endpoint, ignoring case.
        if (WorkAppApplication.RELEASE_MODE.getBaseURL().equalsIgnoreCase("https://mainsite.example/v4_0/rapi")) {
            FireBaseLogs.logEvents("Splash Screen", "Splash Screen");
        }

        // With a data URI, routing continues in the Bitly callbacks registered by initBitly. If
        // handleIntent throws, or there is no URI, startup goes on with no thread and no listing.
        if (getIntent().getData() != null) {
            try {
                csURl = String.valueOf(getIntent().getData());
                // handleIntent resolves the link asynchronously and reports back through
                // onResponse or onError.
                Bitly.handleIntent(getIntent());
            } catch (Exception e) {
                csThreadID = "";
                startApplication();
            }
        }else {
            csThreadID = "";
            startApplication();
        }


    }


    /**
     * Both branches of the callback apply the same checks in the same order: search screen, then a
     * URL ending in /add, then /messages, then a listing path. The URL that Bitly returns is used
     * when it is present; otherwise the raw csURl is used.
     */
    public void initBitly(){
        Bitly.initialize(myContext, "YOUR_BITLY_APP_ID", Arrays.asList("shortlink.example","mainsite.example","linkhost.example"), Arrays.asList("http","https"), new Bitly.Callback() {
            public void onResponse(Response response) {
                Logger.errorLog("Response URL = " + response.getUrl());
                // A null resolved URL means Bitly supplied no target, so the launch URI itself is
                // routed. For example, a URI ending in /messages opens MessagesActivity without
                // ever reaching the permission step.
                if (response.getUrl()==null){
                    if (ListingOptions.isForSearchScreen(csURl)) {
                        gotoSearchscreen(csURl);
                    }else if (csURl.endsWith("/add")){
                        isAddScrenn = true;
                        csListingId = "";
                        csThreadID = "";
                        startApplication();
                    }else if (csURl.endsWith("/messages")){
                        openMessagesScreen();
                    }else if (getListingInfo(csURl)) {
                        getDecryptedKey();
                    }
                }else if (ListingOptions.isForSearchScreen(response.getUrl())) {
                    gotoSearchscreen(response.getUrl());
                }else if (response.getUrl().endsWith("/add")){
                    isAddScrenn = true;
                    csListingId = "";
                    csThreadID = "";
                    startApplication();
                }else if (response.getUrl().endsWith("/messages")){
                    openMessagesScreen();
                }else if (getListingInfo(response.getUrl())) {
                    getDecryptedKey();
                }
            }

            // Any resolution error clears every link field and continues with default routing. The
            // work is posted to the UI thread because startApplication may build and show a
            // dialog.
            public void onError(com.bitly.Error error) {
                Logger.errorLog("Response URL = " + error.getErrorMessage());
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        csListingType = "";
                        csListingTitle = "";
                        csListingEncryptedId = "";
                        csThreadID = "";
                        startApplication();
                    }
                });

            }

        });
    }

    /**
     * Opens the inbox as the root of a fresh task and finishes the splash, so neither the
     * permission step nor moveToNextScreen runs on this path.
     */
    private void openMessagesScreen() {
        Intent messages = new Intent(myContext, MessagesActivity.class);
        messages.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myContext.startActivity(messages);
        myContext.finish();
    }

    /**
     * The option type comes from ListingOptions based on the URL. NEW_TASK together with
     * CLEAR_TASK removes the existing task, splash included, when the search screen starts.
     */
    private void gotoSearchscreen(String url) {
        Log.e("isForSearch", "onResponse: " +ListingOptions.isForSearchScreen(url) );
        Intent intent = new Intent(myContext, QuickSearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("optionType", ListingOptions.SearchingScreenFor(url, myContext));
        myContext.startActivity(intent);
    }

    /**
     * Turns csListingEncryptedId into a listing id through EncryptDecrypt. On success the id is
     * stored and startup continues; on failure the listing fields are cleared first.
     */
    public void getDecryptedKey() {
        EncryptDecrypt encryptDecrypt = new EncryptDecrypt(myContext);
        encryptDecrypt.setListener(new EncryptDecrypt.EncryptDecryptListener() {
            @Override
            public void onGetKey(String id) {
                csListingId = id;
                csThreadID = "";
                startApplication();
            }

            @Override
            public void onFail(String tag, String message) {
                csListingType = "";
                csListingTitle = "";
                csListingEncryptedId = "";
                csThreadID = "";
                // A failure tagged gen_update stops here: only the update message box is shown,
                // and startApplication is not called.
                if (tag.equalsIgnoreCase("gen_update")) {
                    CommonMethods.showUpdateMessageBox("", message, myContext);
                } else
                    startApplication();
            }
        });
        // The listener is attached before the request so that whichever callback fires finds it in
        // place.
        encryptDecrypt.getKey(csListingEncryptedId, false, this);
    }

    /**
     * Below Marshmallow, permissions are granted at install time, so forwarding is immediate;
     * newer builds go through the permission popup.
     */
    public void startApplication() {
        if (CommonMethods.isBuildBelowMashmallow())
            moveForward();
        else
            buildPermissionDialog();


    }

    /**
     * Builds the list of missing permissions and sets one flag per group, where 1 means granted or
     * not asked on this build. If every flag is 1 it forwards at once; otherwise it shows a popup
     * listing only the missing groups.
     */
    public void buildPermissionDialog() {
        // Here, thisActivity is the current activity
        int location = 0, camera = 0, storage = 0, call = 0;
        ArrayList<String> permissionsNeeded = new ArrayList<>();

        // Permission is not granted
        if (CommonMethods.isBuildBelowAndroid13() && !PermissionUtils.checkLocationPermission(this)) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
                permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            } else {
                permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else
            location = 1;

        if (!PermissionUtils.checkCameraPermission(this))
            permissionsNeeded.add(Manifest.permission.CAMERA);
        else
            camera = 1;

        // From Android 13 the storage flag tracks media read permissions; below 13 it tracks
        // WRITE_EXTERNAL_STORAGE in the next block, so exactly one block sets it on any build.
        if (!CommonMethods.isBuildBelowAndroid13()) {
            if (!PermissionUtils.checkMediaPermission(this)) {

                // API 34 and above ask for the user-selected visual media permission in place of
                // the separate image and video permissions.
                if (Build.VERSION.SDK_INT >= 34) {
                    permissionsNeeded.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
                } else {
                    permissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
                    permissionsNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);
                }
            } else {
                storage = 1;
            }
        }

        if (CommonMethods.isBuildBelowAndroid13()) {
            if (!PermissionUtils.checkStoragePermission(this)) {
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else
                storage = 1;
        }

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CALL_PHONE);
        } else
            call = 1;


        // Any zero flag means at least one group is still missing, so the popup is needed.
        if (location == 0 || camera == 0 || storage == 0 || call == 0) {
            LayoutInflater layoutInflater = (LayoutInflater) myContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View Viewlayout = layoutInflater.inflate(R.layout.popup_permissions,
                    null);
            LinearLayout lLayoutLoc = (LinearLayout) ((Viewlayout.findViewById(R.id.layout_location)));
            LinearLayout lLayoutCam = (LinearLayout) ((Viewlayout.findViewById(R.id.layout_camera)));
            LinearLayout lLayoutStor = (LinearLayout) ((Viewlayout.findViewById(R.id.layout_storage)));
            LinearLayout lLayoutTel = (LinearLayout) ((Viewlayout.findViewById(R.id.layout_telephone)));
            LinearLayout lLayoutBtn = (LinearLayout) ((Viewlayout.findViewById(R.id.btn_ok)));

            // Creating a PopupWindow

            int popHeight = 500;
            if (location != 0) {

                lLayoutLoc.setVisibility(View.GONE);
                popHeight = popHeight - 90;
            }

            if (camera != 0) {
                lLayoutCam.setVisibility(View.GONE);
                popHeight = popHeight - 90;
            }
            if (storage != 0) {
                lLayoutStor.setVisibility(View.GONE);
                popHeight = popHeight - 90;
            }
            if (call != 0) {

                lLayoutTel.setVisibility(View.GONE);
                popHeight = popHeight - 90;
            }

            // Theme_Light gives the dialog a full-screen window; the cancel listener below decides
            // what Back does.
            final Dialog permissionDialog = new Dialog(myContext, android.R.style.Theme_Light);

            lLayoutBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // All collected permissions go out in one request with code 100, which
                    // onRequestPermissionsResult matches. The permission list is captured from the
                    // enclosing method when the button is clicked.
                    ActivityCompat.requestPermissions(myContext, (permissionsNeeded.toArray(new String[permissionsNeeded.size()])), 100);
                    permissionDialog.dismiss();
                }
            });

            // Cancelling the popup, for example with Back, finishes the splash without forwarding
            // anywhere.
            permissionDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });

            permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            permissionDialog.setContentView(Viewlayout);

            // Showing a dialog on a destroyed activity fails, so show is skipped in that case.
            if (!isDestroyed())
                permissionDialog.show();

            int width = Viewlayout.getWidth(), height = Viewlayout.getHeight();
            // Only tablets get a fixed window of 400 dp by popHeight dp, converted to pixels;
            // phones keep the full-screen size from the theme.
            if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                permissionDialog.getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                permissionDialog.getWindow().setLayout(CommonMethods.dpToPx(400, myContext), CommonMethods.dpToPx(popHeight, myContext));
            }
        } else
            moveForward();


    }

    /**
     * Requests fine location alone, with the same code 100, so its result also ends in
     * showPermissionPopup; if the permission is already granted it forwards at once.
     */
    public void TakeLocationPermission() {
        // Check whether the permission is already granted or not.
        if (ContextCompat.checkSelfPermission(myContext,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat
                    .requestPermissions(
                            myContext,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            100);


        } else {

            moveForward();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For code 100 the grant results are not inspected here. Forwarding happens only through
        // showPermissionPopup's onSuccess callback.
        switch (requestCode) {
            case 100: {
                showPermissionPopup();
            }
        }
    }

    /**
     * The group names match what buildPermissionDialog can ask for on this build. LOCATION and
     * STORAGE are added below Android 13 and MEDIA from 13 on, while CAMERA and CALL are added on
     * every build.
     */
    public void showPermissionPopup() {
        ArrayList<String> f_permList = new ArrayList<String>();
        // Location is asked for only below Android 13 (buildPermissionDialog).
        if (CommonMethods.isBuildBelowAndroid13()) f_permList.add("LOCATION");
        f_permList.add("CAMERA");
        if (CommonMethods.isBuildBelowAndroid13()) {
            f_permList.add("STORAGE");
        } else {
            f_permList.add("MEDIA");
        }
        f_permList.add("CALL");
        PermissionUtils.showDeniedMessage(f_permList, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {
                moveForward();
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * InitWorkApp is started only while the app is not in the background. After routing, the
     * splash finishes so Back does not return to it.
     */
    public void moveForward() {
        if (!WorkAppApplication.isAppInBackground) {
            Intent initWorkApp = new Intent(this, InitWorkApp.class);
            startService(initWorkApp);
        }
        moveToNextScreen();

        finish();
    }

    /**
     * Pressing OK re-runs startApplication, so this dialog serves as a retry point for startup.
     */
    public void showMessageBox(String title, String message, Context con) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(con,
                android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        startApplication();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    public void init() {

        myContext = this;
        registerActivityResults();

    }

    /**
     * Chooses one destination. A logged-in /add link wins. A logged-in, remembered user has the
     * saved account loaded and goes to account settings, a thread, a listing or WhatsFresh. A
     * logged-in user who is not remembered goes to a thread, a home push or a listing, otherwise
     * the welcome screen. A logged-out user gets a listing or the welcome screen.
     */
    public void moveToNextScreen() {
        MyPreferences preferences = new MyPreferences(myContext);
        String csFBUserID = preferences.getFaceBookId();
        String csGoogleUserID = preferences.getGoogleId();
        String csUserID = preferences.getUserId();
        String csUserName = preferences.getUserName();
        String csPassword = preferences.getPassword();
        String csFirstName = preferences.getFirstName();
        String csLastName = preferences.getLastName();
        String csDialCode = preferences.getDialCode();
        String csPublicKey = preferences.getPublicKey();
        String csPrivateKey = preferences.getPrivateKey();
        String csPhoneNumber = preferences.getMobileNumber();
        String csEJabberedId = preferences.getJabberID();
        String csEJabberedPassword = preferences.getJabberPassword();
        boolean isRemember = preferences.getIsRemember();
        boolean isLoggedIn = preferences.getIsLoggedIn();
        boolean isDetailAdded = preferences.getIsDetailAdded();

        // These application-wide statics overwrite any thread id set during link handling.
        csThreadID = WorkAppApplication.csThreadID;
        csPushType = WorkAppApplication.csPushType;

        // isAddScrenn counts only for logged-in users; otherwise routing falls through to the
        // normal branches.
        if (isAddScrenn &&  isLoggedIn) {
            Intent intent = new Intent(myContext,AddActivity.class);
            intent.putExtra("csAddType", "");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }else if (isLoggedIn) {
            // A remembered login copies every saved account field into the shared appContact.
            // MessageService is then started whichever screen is chosen.
            if (isRemember) {
                AppConstants.appContact.csFBUserID = csFBUserID;
                AppConstants.appContact.csGoogleUserID = csGoogleUserID;
                AppConstants.appContact.csUserID = csUserID;
                AppConstants.appContact.csUserName = csUserName;
                AppConstants.appContact.csPassword = csPassword;
                AppConstants.appContact.contactInfo.csDialCode = csDialCode;
                AppConstants.appContact.csFirstName = csFirstName;
                AppConstants.appContact.csLastName = csLastName;
                AppConstants.appContact.contactInfo.csPhoneNumber = csPhoneNumber;
                AppConstants.appContact.isDetailAdded = isDetailAdded;
                AppConstants.appContact.csPublicKey = csPublicKey;
                AppConstants.appContact.csPrivateKey = csPrivateKey;
                AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJabberedId);
                AppConstants.appContact.csEJabberedPassword = csEJabberedPassword;
                AppConstants.appContact.csEmail = csUserName;

                FlurryAgent.setUserId(csUserID);

                // An account without added details is sent to account settings before any thread
                // or listing.
                if (!isDetailAdded) {
                    startActivity(new Intent(myContext, AccountSettingActivity.class));
                } else {

                    /**
                     * This condition is check when user click on message notifications
                     * then it should open message thread screen
                     */
                    if (csThreadID != null && csThreadID.length() > 0) {
                        Intent adDetail = new Intent(getApplicationContext(),MessagesActivity.class);
                        adDetail.putExtra("thread_id",csThreadID);
                        startActivity(adDetail);
                    }
                    //if isRemember is true then if loggedin User clicks on listing
                    else if (csListingId != null && csListingId.length() > 0) {
                        Intent intentViewListing = ListingOptions.getViewListingIntent(csListingId, csListingTitle,
                                ListingOptions.getListingType(csListingType, myContext), myContext);

                        // A null intent from ListingOptions falls back to the welcome screen with
                        // the login popup, and the listing parameters are logged to Crashlytics.
                        if (intentViewListing != null)
                            startActivity(intentViewListing);
                        else {
                            openNewUserWelcomeScreen(true);
                            CommonMethods.logCrashlytics("An unexpected crash here was, following are the parameters which either got null " +
                                    "csListingId :" + csListingId + "  csListingTitle : " + csListingTitle + " csListingType : " + csListingType);

                        }


                    }
                    else {
                        Intent intentLogin = new Intent(myContext, WhatsFreshActivity.class);
                        intentLogin.putExtra("isOpenLoginScreen", true);
                        startActivity(intentLogin);
                    }
                }

                Intent messageServiceIntent = new Intent(myContext, MessageService.class);
                myContext.startService(messageServiceIntent);

            } else {
                // Without remember, the saved account is loaded only for a thread or a home push.
                // It is used only if username and password are both non-empty; otherwise the
                // welcome screen opens with the login popup.
                if (csThreadID != null && csThreadID.length() > 0) {
                    AppConstants.appContact.csFBUserID = csFBUserID;
                    AppConstants.appContact.csGoogleUserID = csGoogleUserID;
                    AppConstants.appContact.csUserID = csUserID;
                    AppConstants.appContact.csUserName = csUserName;
                    AppConstants.appContact.csPassword = csPassword;
                    AppConstants.appContact.contactInfo.csDialCode = csDialCode;
                    AppConstants.appContact.contactInfo.csPhoneNumber = csPhoneNumber;
                    AppConstants.appContact.isDetailAdded = isDetailAdded;
                    AppConstants.appContact.csPublicKey = csPublicKey;
                    AppConstants.appContact.csPrivateKey = csPrivateKey;
                    AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJabberedId);
                    AppConstants.appContact.csEJabberedPassword = csEJabberedPassword;
                    AppConstants.appContact.csEmail = csUserName;

                    if ((AppConstants.appContact.csUserName.length() > 0) && (AppConstants.appContact.csPassword.length() > 0)) {
                        Intent messageServiceIntent = new Intent(myContext, MessageService.class);
                        myContext.startService(messageServiceIntent);
                        FlurryAgent.setUserId(csUserID);
                        Intent adDetail = new Intent(getApplicationContext(), MessagesActivity.class);
                        adDetail.putExtra("thread_id",csThreadID);
                        startActivity(adDetail);
                    } else {
                        openNewUserWelcomeScreen(true);
                    }
                }
                //if user clicks on home notification then it should go to home screen
                else if (csPushType != null && csPushType.equalsIgnoreCase("myh")){
                    if (csPushType.equalsIgnoreCase("myh")){
                        AppConstants.appContact.csFBUserID = csFBUserID;
                        AppConstants.appContact.csGoogleUserID = csGoogleUserID;
                        AppConstants.appContact.csUserID = csUserID;
                        AppConstants.appContact.csUserName = csUserName;
                        AppConstants.appContact.csPassword = csPassword;
                        AppConstants.appContact.contactInfo.csDialCode = csDialCode;
                        AppConstants.appContact.contactInfo.csPhoneNumber = csPhoneNumber;
                        AppConstants.appContact.isDetailAdded = isDetailAdded;
                        AppConstants.appContact.csPublicKey = csPublicKey;
                        AppConstants.appContact.csPrivateKey = csPrivateKey;
                        AppConstants.appContact.csEJabberedId = MyXMPP.createEntityBareJID(csEJabberedId);
                        AppConstants.appContact.csEJabberedPassword = csEJabberedPassword;
                        AppConstants.appContact.csEmail = csUserName;
                        if (AppConstants.appContact.csUserName.length() > 0 && AppConstants.appContact.csPassword.length() > 0) {
                            FlurryAgent.setUserId(csUserID);
                            Intent messageServiceIntent = new Intent(myContext, MessageService.class);
                            myContext.startService(messageServiceIntent);
                            startActivity(new Intent(myContext,MyHomeActivity.class));
                        } else {
                            openNewUserWelcomeScreen(true);
                        }
                    }

                }
                else if (csListingId != null && csListingId.length() > 0) {
                    Intent intentViewListing = ListingOptions.getViewListingIntent(csListingId, csListingTitle,
                            ListingOptions.getListingType(csListingType, myContext), myContext);
                    // An exception while starting the listing screen is shown in a message box and
                    // logged, rather than propagated.
                    try {
                        if (intentViewListing != null)
                            startActivity(intentViewListing);
                        else
                            openNewUserWelcomeScreen(true);
                    } catch (Exception e) {
                        CommonMethods.showMessageBox("", e.getMessage(), this);
                        Log.e("exception", "moveToNextScreen: "+ e.getMessage());
                    }
                } else {
                    openNewUserWelcomeScreen(true);
                }

            }
        } else if (csListingId != null && csListingId.length() > 0) {
            Intent intentViewListing = ListingOptions.getViewListingIntent(csListingId, csListingTitle,
                    ListingOptions.getListingType(csListingType, myContext), myContext);
            try {
                if (intentViewListing != null)
                    startActivity(intentViewListing);
                else
                    openNewUserWelcomeScreen(false);
            } catch (Exception e) {
                CommonMethods.showMessageBox("", e.getMessage(), this);
                Log.e("exception", "moveToNextScreen: "+e.getMessage());
            }
        } else {
            openNewUserWelcomeScreen(false);
        }
        // Clearing the static thread id means a later launch will not reopen the same thread.
        WorkAppApplication.csThreadID = "";
    }

    /**
     * Clears the shared account, opens login through the registered launcher so its result returns
     * to loginActivityResult, and resets the home sections.
     */
    public void openLoginScreen() {
        AppConstants.appContact.reset();
        CommonMethods.openLoginActivity(loginActivityResult, myContext, true);
        CommonMethods.initializeMyHomeSections();
    }


    /**
     * appContact is reset before WhatsFreshActivity starts. The flag is passed on as
     * isOpenLoginScreen to control the login popup.
     */
    public void openNewUserWelcomeScreen(boolean isOpenLoginPopup) {
        AppConstants.appContact.reset();
        Intent newUserScreen = new Intent(myContext, WhatsFreshActivity.class);
        newUserScreen.putExtra("isOpenLoginScreen", isOpenLoginPopup);
        startActivity(newUserScreen);
        CommonMethods.initializeMyHomeSections();
    }

    /**
     * Stays null until registerActivityResults runs from init during onCreate.
     */
    ActivityResultLauncher<Intent> loginActivityResult = null;

    /**
     * Peels path segments from the end: the last becomes the encrypted id, the one before it the
     * title, and the one before that the type. For example, /jobs/cook-wanted/Ab12 gives id Ab12,
     * title cook-wanted and type jobs. The method returns false, with the fields cleared, only
     * when a substring call throws, such as on null input or when lastIndexOf returns -1 and
     * substring(0, -1) fails.
     */
    public boolean getListingInfo(String strUrl) {
        try {
            int lastIndex = strUrl.lastIndexOf("/");
            csListingEncryptedId = strUrl.substring(lastIndex + 1);

            strUrl = strUrl.substring(0, lastIndex);
            lastIndex = strUrl.lastIndexOf("/");
            csListingTitle = strUrl.substring(lastIndex + 1);

            strUrl = strUrl.substring(0, lastIndex);
            lastIndex = strUrl.lastIndexOf("/");
            csListingType = strUrl.substring(lastIndex + 1);

            strUrl = strUrl.substring(0, lastIndex);

            return true;
        } catch (Exception ex) {
            csListingType = "";
            csListingTitle = "";
            csListingEncryptedId = "";
            return false;
        }
    }

    /**
     * Registration has to happen before the activity reaches STARTED, which is why init calls this
     * from onCreate.
     */
    public void registerActivityResults() {
        loginActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                int resultCode = result.getResultCode();

            }
        });
    }
}
