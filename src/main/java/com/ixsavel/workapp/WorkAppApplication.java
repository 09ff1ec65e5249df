/*
 * Sets up process-wide services when the app process starts (Firebase, logging, a TrueTime sync,
 * EmojiCompat, OneSignal push and Flurry analytics), then ties the XMPP chat connection to app
 * visibility through Foreground listeners. Coming to the foreground calls ConnectXMPP, starts
 * LocationUpdateServices and, if a chat notification was tapped, opens MessagesActivity for the
 * thread id the notification handler stored. Going to the background calls DisconnectXMPP. The
 * static eConnectionStatus is shared state: ConnectXMPP moves it out of eDisconnect,
 * updateConnectionStatus lets other code set it, and getConnectionStatus resets it to eDisconnect
 * when no usable connection exists.
 */
package com.ixsavel.workapp;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.util.Log;

import androidx.core.provider.FontRequest;
import androidx.emoji.text.EmojiCompat;
import androidx.emoji.text.FontRequestEmojiCompatConfig;

import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;
import com.instacart.truetime.time.TrueTimeImpl;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.LocationUpdateServices;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FireBaseLogs;
import com.ixsavel.utils.Foreground;
import com.ixsavel.utils.LocationEnableBroadcastReceiver;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.message.MessagesActivity;
import com.ixsavel.xmpp.MyXMPP;
import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class WorkAppApplication extends Application {
    /**
     * Supplies the Flurry key used in onCreate and the XMPP domain used in ConnectXMPP.
     */
    public final static CommonEnum.ReleaseMode RELEASE_MODE = CommonEnum.ReleaseMode.eLive;
    /**
     * Static so updateConnectionStatus can change it without an instance; starting at eDisconnect
     * lets the first ConnectXMPP call go on to connect.
     */
    public static CommonEnum.ConnectionStatus eConnectionStatus = CommonEnum.ConnectionStatus.eDisconnect;
    Context mContext;

    /**
     * Assigned in onCreate, so getInstance returns null before the Application's onCreate has run.
     */
    private static WorkAppApplication sInstance;
    public static boolean isAppInBackground;
    /**
     * Written by the notification-opened handler and read on the next foreground transition; an
     * empty csThreadID means there is no chat to open.
     */
    public static String csThreadID = "", csPushType = "";

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(WorkAppApplication.this);
        new FireBaseLogs(this);

        MessageModuleParser.init(this);
        mContext = getApplicationContext();
        sInstance = this;
        Logger.init(mContext);
        initializeTrueTimeInBackgroundThread(mContext);
        initEmojiCompatibility();
        FirebaseApp.initializeApp(this);
        // Push and analytics setup is wrapped so an exception there is logged instead of skipping
        // the receiver registration and foreground listeners below.
        try {
            Log.e("OneSignalExample", "ON create Called");
            initOneSignal();
            FlurryAgent.setLogEnabled(false);
            new FlurryAgent.Builder().build(this, RELEASE_MODE.getFlurryURL());
        } catch (Exception e) {
            Logger.errorLog("Application Class = " + e.getMessage());
        }
        // From Android 8 the manifest entry no longer hears PROVIDERS_CHANGED, so it is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            registerReceiver(new LocationEnableBroadcastReceiver(), new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
        Foreground.init(this).addListener(new Foreground.Listener() {

            public void onBecameForeground() {
                Log.e(AppConstants.TAG, "*************** Application is in Foreground ****************");
                ConnectXMPP();

                //start location update service
                Intent client = new Intent(mContext, LocationUpdateServices.class);
                // The location service is started again on every foreground transition, not only
                // at launch.
                mContext.startService(client);

                isAppInBackground = false;

                // open the chat thread of a notification tapped while in background
                if (csThreadID != null && csThreadID.length() > 0) {
                    Intent chatListing = new Intent(getApplicationContext(), MessagesActivity.class);
                    // NEW_TASK is required to start an activity from the Application context;
                    // CLEAR_TASK drops the existing task so MessagesActivity becomes its root.
                    chatListing.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    chatListing.putExtra("thread_id", csThreadID);
                    startActivity(chatListing);
                    csThreadID = "";
                }


            }

            public void onBecameBackground() {
                Log.e(AppConstants.TAG, "*************** Application is in Background ****************");
                isAppInBackground = true;
                DisconnectXMPP();
            }
        });
    }

    public static WorkAppApplication getInstance() {
        return sInstance;
    }


    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void initOneSignal() {
        OneSignal.initWithContext(this);
        OneSignal.setAppId("YOUR_ONESIGNAL_APP_ID");

        OneSignal.setNotificationOpenedHandler(new ExampleNotificationOpenedHandler());

    }


    /**
     * Turns a tapped notification's additional data into csPushType and csThreadID, which
     * onBecameForeground consumes when the app next becomes visible.
     */
    public class ExampleNotificationOpenedHandler implements OneSignal.OSNotificationOpenedHandler {
        /**
         * Called when a notification is opened; remembers the chat thread to open.
         *
         * @param result The message and any additional data associated with the notification.
         */
        @Override
        public void notificationOpened(OSNotificationOpenedResult result) {
            // Cleared first so a non-chat push, or one without data, cannot reopen an earlier chat
            // thread.
            csThreadID = "";
            result.getAction().getType();
            JSONObject data = result.getNotification().getAdditionalData();
            try {
                if (data != null) {
                    // Only push_type "chat" (any case) records a thread id; if thread_id is
                    // missing, getString throws JSONException, the catch below swallows it and
                    // csThreadID stays empty.
                    if (data.has("push_type")) {
                        csPushType = data.getString("push_type");
                        if (csPushType.equalsIgnoreCase("chat")) {
                            csThreadID = data.getString("thread_id");
                        }
                    }
                }
                Log.e("OneSignalExample", "\nadditionalMessage:\n" + data.toString());

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


    /**
     * Overwrites the shared status with no checks on the current value.
     */
    public static void updateConnectionStatus(CommonEnum.ConnectionStatus connectionStatus) {
        eConnectionStatus = connectionStatus;
    }

    /**
     * Held between ConnectXMPP and DisconnectXMPP; null means no connection object exists.
     */
    public MyXMPP newMyXMPP = null;

    /**
     * Corrects the stored status before returning it: no MyXMPP, no connection, or eLoggedIn on an
     * unauthenticated connection all become eDisconnect. Other states, such as eConnecting, are
     * returned unchanged while a connection object exists.
     */
    public CommonEnum.ConnectionStatus getConnectionStatus() {
        if (newMyXMPP == null || newMyXMPP.connection == null || (!newMyXMPP.connection.isAuthenticated() && eConnectionStatus == CommonEnum.ConnectionStatus.eLoggedIn)) {
            eConnectionStatus = CommonEnum.ConnectionStatus.eDisconnect;
        }
        return eConnectionStatus;
    }


    /**
     * Returns true on every path. Any status other than eDisconnect counts as connecting or
     * connected and returns at once, so repeated foreground events do not start parallel
     * connection attempts.
     */
    public boolean ConnectXMPP() {
        if (eConnectionStatus != CommonEnum.ConnectionStatus.eDisconnect)
            return true;

        // Without network the status stays eDisconnect, so the next call tries again.
        if (CommonMethods.isNetworkAvailable(WorkAppApplication.this) && (eConnectionStatus == CommonEnum.ConnectionStatus.eDisconnect)) {
            eConnectionStatus = CommonEnum.ConnectionStatus.eConnecting;
            Logger.errorLog("eConnectionStatus = " + eConnectionStatus.toString());
            // A MyXMPP is built only when AppConstants.appContact holds a jabber id to log in
            // with.
            if (newMyXMPP == null && AppConstants.appContact != null && AppConstants.appContact.csEJabberedId != null) {
                newMyXMPP = MyXMPP.getInstance(WorkAppApplication.this, RELEASE_MODE.getXMPPDomainURL(), AppConstants.appContact.csEJabberedId.toString(), AppConstants.appContact.csEJabberedPassword);
                newMyXMPP.Connect("onCreate");
            } else if (newMyXMPP != null) {
                // Connect() starts only from eDisconnect; it marks the attempt as connecting itself.
                eConnectionStatus = CommonEnum.ConnectionStatus.eDisconnect;
                newMyXMPP.Connect("onCreate");
            } else if (newMyXMPP == null) {
                // Nobody to connect (logged out): a later call, after login, must find eDisconnect.
                eConnectionStatus = CommonEnum.ConnectionStatus.eDisconnect;
            }
        }
        Logger.writeErrorLog(mContext, "xmpp connected");
        return true;
    }

    /**
     * Drops the MyXMPP reference so the next ConnectXMPP builds a new one through
     * MyXMPP.getInstance; the status is reset even when no connection existed.
     */
    public void DisconnectXMPP() {
        if (newMyXMPP != null) {
            newMyXMPP.disconnect();
            newMyXMPP = null;
        }
        Logger.writeErrorLog(mContext, "xmpp Dis connected");
        eConnectionStatus = CommonEnum.ConnectionStatus.eDisconnect;
    }


    /**
     * Fetches the emoji font from the Google Play services font provider, verified against the
     * certificates in the resource array; setReplaceAll(true) makes EmojiCompat draw every emoji
     * it finds with that font, not only those the system font lacks.
     */
    public void initEmojiCompatibility() {
        FontRequest fontRequest = new FontRequest("com.google.android.gms.fonts", "com.google.android.gms", "Noto Color Emoji Compat", R.array.com_google_android_gms_fonts_certs);
        EmojiCompat.Config config = new FontRequestEmojiCompatConfig(mContext, fontRequest);
        config.setReplaceAll(true);
        EmojiCompat.init(config);
    }

    // For Implementation True Time
    public TrueTimeImpl trueTime = null;


    /**
     * Creates the TrueTime instance and starts its sync.
     */
    public void initializeTrueTimeInBackgroundThread(final Context context) {
        trueTime = new TrueTimeImpl();
        trueTime.sync();
    }


    public static boolean isInDebugMode() {
        return false;
    }

    private static void initTrueTime(final Context context, final int nRetry) {
    }

}
