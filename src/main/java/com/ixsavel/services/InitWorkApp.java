/*
 * Runs one startup pass for each intent it receives, and does nothing unless a network is
 * available. It fetches a version cross-reference list on a worker thread and hands the parsed
 * reply to a main-thread handler. That handler stores the version table and walks a fixed chain of
 * reference lists; each step requests its list only when xRefTable reports it stale, and otherwise
 * moves straight to the next step. The handler then schedules a one-shot alarm 24 hours ahead and,
 * when the shared AppConstants address or coordinates are unset, starts a location and address
 * lookup. In parallel, a background task downloads a video file when xRefTable reports it absent,
 * and stopFindLocation tears down the Google API client used by the location callbacks.
 */
package com.ixsavel.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.bitly.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.LocationAddress;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UpdateXRef;
import com.ixsavel.workapp.SplashActivity;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both the platform LocationListener and the fused-location LocationListener, so the
 * same instance can be passed to LocationManager.removeUpdates and to FusedLocationApi.
 */
public class InitWorkApp extends IntentService implements LocationListener, GoogleApiClient.ConnectionCallbacks, com.google.android.gms.location.LocationListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Assigned in onHandleIntent before any other work starts; every method here reads it as its
     * Context, so nothing may run before that assignment.
     */
    InitWorkApp myContext;
    xRefTable xRefTableObject;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private Location mLocation;
    LocationManager locManager = null;
    /**
     * Both fields start at 0, and onLocationChanged treats 0 in either one as "no fix taken yet".
     */
    double latitude, longitude;

    public InitWorkApp() {
        super("InitWorkApp");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the IntentService worker thread, so the calls below start on that
        // thread.
        myContext = this;
        startApplication();
    }

    public void startApplication() {
        // When offline, nothing below runs at all: there is no notification, no fetch, no download
        // and no alarm.
        if (CommonMethods.isNetworkAvailable(myContext)) {
            // NotificationChannel exists only from API 26, so channel creation and the foreground
            // notification are limited to those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.e("logTag", "startForeground: notification shown");
                String NOTIFICATION_CHANNEL_ID = "ServiceInit";
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, myContext.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager = (NotificationManager) myContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose ID already exists does not duplicate it, so repeating
                // this on each run is harmless.
                notificationManager.createNotificationChannel(notificationChannel);


                Intent myIntent = new Intent(myContext, SplashActivity.class);
                // Tapping the notification opens SplashActivity; FLAG_IMMUTABLE keeps the
                // PendingIntent acceptable on newer platform versions that require a mutability
                // flag.
                PendingIntent pendingIntent = PendingIntent.getActivity(myContext, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(myContext, NOTIFICATION_CHANNEL_ID);
                Notification notification = notificationBuilder.setSmallIcon(com.ixsavel.workapp.R.drawable.add_icon)
                        .setContentTitle(myContext.getResources().getString(R.string.app_name)).setContentIntent(pendingIntent).build();
                // 111 is the notification ID; startForeground rejects an ID of 0.
                startForeground(111, notification);
            }
            // getXRefList returns at once because its work runs on a new thread, so the video
            // check below runs at the same time as the fetch.
            getXRefList();

            if (!xRefTable.isEmptyVideosExist(myContext)) {
                new DownloadTask(myContext).execute();
            }
        }
    }

    public void getXRefList() {
        // The HTTP call runs on a separate thread because network access is not allowed on the
        // main thread, where the handler later processes the result.
        new Thread() {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObjectData = new JSONObject();
                    // The request body has the shape
                    // {"data":{"type":TYPE_VERSION},"lang":langCode}.
                    jsonObjectData.put("type", xRefTable.TYPE_VERSION);
                    String langCode = CommonMethods.getLangCode();
                    jsonObject.put("data", jsonObjectData);
                    jsonObject.put("lang", langCode);
                    AppResponse response = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/xref", jsonObject.toString(), false);
                    Log.d("mLogs", "run: xRef api is called");
                    // Only status 200 counts as success; any other status sends what=-1, which the
                    // handler treats as neither success nor error, so it only schedules the alarm.
                    if (response.getStatusCode() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getContent()));
                        StringBuffer jsonString = new StringBuffer("");
                        String line;
                        // Lines are joined again with the platform separator; the trailing
                        // separator does not affect JSON parsing.
                        String newLine = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                jsonString.append(line + newLine);
                            }
                        } finally {
                            // Closing in finally releases the stream even when readLine throws;
                            // that exception then reaches the outer catch.
                            reader.close();
                        }
                        String responseMsg = jsonString.toString();
                        Logger.errorLog(responseMsg);
                        JSONObject responseObj = new JSONObject(responseMsg);
                        // Message code 1 carries the parsed JSONObject to the handler's thread.
                        getXRefListHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else {
                        getXRefListHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including an I/O error, a JSON parse error or an error from the
                    // request itself, becomes what=0 with a localized message, and for that code
                    // the handler returns without setting the alarm.
                    String errMessage = myContext.getResources().getString(com.ixsavel.workapp.R.string.id_network_response_failure);
                    getXRefListHandler.obtainMessage(0, errMessage).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * A Handler built with no Looper argument binds to the thread that constructs the service,
     * which is the main thread for services the system creates, so handleMessage runs there.
     */
    Handler getXRefListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 means store the reply, run the chain and set the alarm; 0 means
            // return at once; -1 (and any other code) means set the alarm only.
            if (msg.what == 1) {
                // Any exception in this block is swallowed, which skips the remaining steps, but
                // control still reaches setXRefTimer.
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // The version table is updated only when the reply has a "Version" key; the
                    // chain below runs either way, and each step's staleness check decides what is
                    // requested.
                    if (responseObj.has("Version")) {
                        xRefTable.updateVersionTable(myContext, responseObj);
                    }
                    getUpdatedXRefLists();
                    // The lookup runs if any one value is missing. For example, address "x",
                    // latitude 12.3 and longitude 0 still trigger it.
                    if (AppConstants.locationAddress.length() <= 0 || AppConstants.latitude == 0 || AppConstants.longitude == 0) {
                        TakeLocationPermission();
                    }
                } catch (Exception e) {

                }
            } else if (msg.what == 0) {
                String errorMsg = (String) msg.obj;
                return;
            }
            // Reached for message code 1 and for -1 or any other code, but not for 0.
            setXRefTimer();
        }
    };

    public void getUpdatedXRefLists() {
        // A new xRefTable replaces any earlier one, so only this instance's listener receives the
        // replies for this run.
        xRefTableObject = new xRefTable(myContext);
        // Each received list is stored, then the next list in the chain is requested.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject responseObj) {
                // Replies are dispatched by which type key they contain, and the first matching
                // branch wins, so the order of these checks decides how a reply that carries
                // several keys is handled.
                if (responseObj.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext, responseObj);
                    populateDeliveryOptionList();
                } else if (responseObj.has(xRefTable.TYPE_DELIVERY_OPTIONS)) {
                    xRefTable.updateDeliveryOption(myContext, responseObj);
                    populateDeliveryTypeList();
                } else if (responseObj.has(xRefTable.TYPE_DELIVERY_TYPE)) {
                    xRefTable.updateDeliveryType(myContext, responseObj);
                    populatePaymentIntervalList();
                } else if (responseObj.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                    xRefTable.updatePaymentIntervalTypeList(myContext, responseObj);
                    populateAutoTypeList();
                } else if (responseObj.has(xRefTable.TYPE_AUTO_TYPE)) {
                    xRefTable.updateAutoTypeList(myContext, responseObj);
                    populateAutoSaleTypeList();
                } else if (responseObj.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext, responseObj);
                    populatePaymentGatewayList();
                } else if (responseObj.has(xRefTable.TYPE_PAYMENT_GATEWAY)) {
                    xRefTable.updatePaymentGatewayList(myContext, responseObj);
                    populatePropertyTypeList();
                }


                // This chain continues the one above, so a response advances only one of them.
                else if (responseObj.has(xRefTable.TYPE_PROPERTY_TYPE)) {
                    xRefTable.updatePropertyTypeList(myContext, responseObj);
                    populatePropertySaleTypeList();
                } else if (responseObj.has(xRefTable.TYPE_PROPERTY_SALE_TYPE)) {
                    xRefTable.updatePropertySaleTypeList(myContext, responseObj);
                    populateLandSizeTypeList();
                } else if (responseObj.has(xRefTable.TYPE_LAND_SIZE_TYPE)) {
                    xRefTable.updateLandSizeTypeList(myContext, responseObj);
                    populateVisibilityList();
                } else if (responseObj.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    xRefTable.updateProfileVisibility(myContext, responseObj);
                    populateCommunityTypeList();
                } else if (responseObj.has(xRefTable.TYPE_COMMUNITY_TYPES)) {
                    xRefTable.updateCommunityType(myContext, responseObj);
                    populateEventTypeList();
                } else if (responseObj.has(xRefTable.TYPE_EVENT_TYPES)) {
                    xRefTable.updateEventType(myContext, responseObj);
                    populateGatewayList();
                } else if (responseObj.has(xRefTable.TYPE_PAYMENT_GATEWAY)) {
                    xRefTable.updatePaymentGatewayList(myContext, responseObj);
                    populateTaskCategoryList();
                } else if (responseObj.has(xRefTable.TYPE_TASK_CATEGORY)) {
                    xRefTable.updateTaskCategoryList(myContext, responseObj);
                    populateInspectionTypeList();
                } else if (responseObj.has(xRefTable.TYPE_PROPERTY_INSPECTION_OPTIONS)) {
                    xRefTable.updatePropertyInspectionMethodsList(myContext, responseObj);
                    populateLanguageTextList();
                } else if (responseObj.has(xRefTable.TYPE_LANGUAGE)) {
                    // Last branch: the language text is stored and nothing further is requested.
                    xRefTable.updateLanguageText(myContext, responseObj);
                }
            }
        });
        // Starts the chain. Steps whose list is already up to date call the next step directly, so
        // control runs synchronously until the first stale list is requested; if every list is
        // current, the chain ends at populateLanguageTextList without any request.
        populateCountryList();
    }

    /**
     * Every populate step either requests its list, and the listener continues the chain when the
     * reply arrives, or calls the next step directly. For example, if countries and delivery
     * options are current, this call reaches populateDeliveryTypeList, which requests
     * TYPE_DELIVERY_TYPE; the reply then goes to updateDeliveryType, which calls
     * populatePaymentIntervalList.
     */
    public void populateCountryList() {
        if (!xRefTable.isCountryListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        else
            populateDeliveryOptionList();
    }

    public void populateDeliveryOptionList() {
        if (!xRefTable.isDeliveryOptionUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
        else
            populateDeliveryTypeList();
    }

    public void populateDeliveryTypeList() {
        if (!xRefTable.isDeliveryTypeUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_TYPE);
        else
            populatePaymentIntervalList();
    }

    public void populatePaymentIntervalList() {
        if (!xRefTable.isPaymentIntervalUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
        else
            populateAutoTypeList();
    }

    public void populateAutoTypeList() {
        if (!xRefTable.isAutoTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_TYPE);
        else
            populateAutoSaleTypeList();
    }

    public void populateAutoSaleTypeList() {
        if (!xRefTable.isAutoSalePriceTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
        else
            populatePaymentGatewayList();
    }

    public void populatePaymentGatewayList() {
        if (!xRefTable.isPaymentGatewayListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_GATEWAY);
        else
            populatePropertyTypeList();
    }

    public void populatePropertyTypeList() {
        if (!xRefTable.isPropertyTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_TYPE);
        else
            populatePropertySaleTypeList();
    }

    public void populatePropertySaleTypeList() {
        if (!xRefTable.isPropertySaleTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_SALE_TYPE);
        else
            populateLandSizeTypeList();
    }

    public void populateLandSizeTypeList() {
        if (!xRefTable.isLandSizeTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_LAND_SIZE_TYPE);
        else
            populateVisibilityList();
    }

    public void populateVisibilityList() {
        if (!xRefTable.isProfileVisibilityUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        else
            populateCommunityTypeList();
    }

    public void populateCommunityTypeList() {
        if (!xRefTable.isCommunityTypeUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_COMMUNITY_TYPES);
        else
            populateEventTypeList();
    }

    public void populateEventTypeList() {
        if (!xRefTable.isEventTypeUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_EVENT_TYPES);
        else
            populateGatewayList();
    }

    public void populateGatewayList() {
        if (!xRefTable.isPaymentGatewayListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_GATEWAY);
        else
            populateTaskCategoryList();
    }

    public void populateTaskCategoryList() {
        if (!xRefTable.isTaskCategoryListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_TASK_CATEGORY);
        else
            populateInspectionTypeList();
    }

    public void populateInspectionTypeList() {
        if (!xRefTable.isInspectionTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_INSPECTION_OPTIONS);
        else
            populateLanguageTextList();
    }

    /**
     * Last step of the chain (the language texts that the terms check reads). Nothing is requested after it.
     */
    public void populateLanguageTextList() {
        // If the language text is already current, the chain simply ends here.
        if (!xRefTable.isLanguageTextUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_LANGUAGE);
    }

    public void setXRefTimer() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent myIntent = new Intent(this, UpdateXRef.class);
        // The fixed request code and an identical intent make this PendingIntent match the one
        // from any earlier run, so AlarmManager replaces a pending alarm instead of adding a
        // second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, AppConstants.UPDATE_XREF_PENDING_INTENT_CODE, myIntent, PendingIntent.FLAG_IMMUTABLE);
        // 86400000 ms is 24 × 60 × 60 × 1000, so the alarm fires one day from now. set() schedules
        // a single inexact broadcast to UpdateXRef, and RTC_WAKEUP wakes the device for it.
        alarmManager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 86400000L), pendingIntent);
    }



    /**
     * Only the fine-location permission is checked, and no permission is requested; without it the
     * location lookup is skipped silently.
     */
    public void TakeLocationPermission() {
        if (ContextCompat.checkSelfPermission(myContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            updateLocation();
        }
    }


    public void updateLocation() {
        locManager = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
        if (enableProvider()) {
            /*
             * Start finding the location.
             */
            startFindingLocation();
        }
    }


    /**
     * Returns true when either the GPS or the network provider is enabled. An exception from
     * either query counts as that provider being disabled, and a SecurityException makes the whole
     * result false.
     */
    public boolean enableProvider() {
        try {
            boolean gps_enabled = false;
            boolean network_enabled = false;
            try {
                gps_enabled = locManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = locManager
                        .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }
            if (!gps_enabled && !network_enabled)
                return false;

        } catch (SecurityException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    @Override
    public void onLocationChanged(Location location) {
        // Acts only while the latitude or longitude field is 0. It stops the fused updates first,
        // then starts an asynchronous reverse geocode whose result goes to GeoCoderHandler.
        if (latitude == 0 || longitude == 0) {
            stopFindLocation();
            try {
                LocationAddress locationAddress = new LocationAddress();
                locationAddress.getAddressFromLocation(location.getLatitude(), location.getLongitude(), getApplicationContext(), new GeoCoderHandler());
                // Also removes any LocationManager updates that are registered with this listener
                // instance.
                locManager.removeUpdates(InitWorkApp.this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On code 1 the handler copies the address and coordinates into the shared AppConstants
     * fields; any other code clears the address, so the check in the response handler starts a new
     * lookup on the next run.
     */
    private class GeoCoderHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    AppConstants.locationAddress = bundle.getString("address");
                    AppConstants.latitude = (bundle.getDouble("latitude"));
                    AppConstants.longitude = bundle.getDouble("longitude");
                    break;
                default:
                    AppConstants.locationAddress = "";
            }
        }
    }

    public void startFindingLocation() {
        // The client reports back through this object's callbacks. connect() is asynchronous, so
        // onConnected or onConnectionFailed arrives later.
        mGoogleApiClient = new GoogleApiClient.Builder(myContext).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        locManager = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
        mGoogleApiClient.connect();
    }

    @Override
    public void onLocationChanged(List<Location> locations) {
        // The default interface method delivers each location in the batch to the single-location
        // onLocationChanged.
        LocationListener.super.onLocationChanged(locations);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // Either fine or coarse permission is enough here, unlike TakeLocationPermission, which
        // accepts only fine.
        if (ActivityCompat.checkSelfPermission(myContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(myContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Cleared so that any value seen after startLocationUpdates comes only from that
            // call's last-known-location read.
            mLocation = null;
            startLocationUpdates();
            if (mLocation != null) {
                mLocation.getLatitude();
                mLocation.getLongitude();
            }
        } else {
            // No updates can be requested, so the client is not left connected.
            stopFindLocation();
        }
    }

    protected void startLocationUpdates() {
        // Any exception, including a SecurityException, is only printed; no retry is made.
        try {
            // Asks for high accuracy, with the normal and the fastest interval both set to 10 000
            // ms (10 s).
            mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(10000).setFastestInterval(10000);
            if (ActivityCompat.checkSelfPermission(myContext, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.checkSelfPermission(myContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // Registers this instance with the fused provider; fresh fixes arrive at
                // onLocationChanged(Location).
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, InitWorkApp.this);
                // The passive provider's cached fix, if there is one, is geocoded at once instead
                // of waiting for a fresh fix; it is null when no provider has a stored fix.
                mLocation = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (mLocation != null) {
                    LocationAddress locationAddress = new LocationAddress();
                    locationAddress.getAddressFromLocation(mLocation.getLatitude(), mLocation.getLongitude(), getApplicationContext(), new GeoCoderHandler());
                    locManager.removeUpdates(InitWorkApp.this);
                }
                Log.d("reque", "--->>>>");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(AppConstants.TAG, "Connection Suspended");
        // Reconnecting after a suspension makes onConnected run again, and that request the
        // location updates again.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // A failed connection is only logged, so no location is obtained on this run.
        Log.i(AppConstants.TAG, "Connection failed. Error: " + connectionResult.getErrorCode());
    }

    public void stopFindLocation() {
        try {
            // Acts only on a connected client, because removeLocationUpdates needs a connection.
            // Nulling the fields afterwards makes later calls do nothing.
            if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, InitWorkApp.this);
                mGoogleApiClient.disconnect();
                mGoogleApiClient = null;
                mLocationRequest = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once onHandleIntent returns, which happens right after the
        // worker thread and the download task start, so this can run while that work continues.
        stopFindLocation();
        super.onDestroy();
    }


    /**
     * onPreExecute runs on the calling thread, takes a partial wake lock and resolves the target
     * path; doInBackground streams the file to that path; onPostExecute releases the lock.
     * AsyncTask guarantees this order, so csCachePath is always set before the download starts.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private String csCachePath;

        public DownloadTask(Context c) {
            context = c;
        }

        @Override
        protected String doInBackground(String... stringURL) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // The source URL comes from AppConstants, and the varargs passed to execute are
                // ignored.
                URL url = new URL(AppConstants.EMPTY_VIDEO_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                // A status other than 200 returns a description of the status before any output
                // file is opened.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
                }
                // getContentLength returns -1 when the length is unknown, and progress reporting
                // is then skipped.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                output = new FileOutputStream(csCachePath);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // Cancellation is checked once per 4096-byte chunk; the early return still
                    // passes through the finally block.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A partial file would count as downloaded, so it is removed.
                if (output != null)
                    new File(csCachePath).delete();
                return e.toString();
            } finally {
                // Errors while closing are ignored, and the connection is disconnected afterwards
                // in every case.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }
                if (connection != null)
                    connection.disconnect();
            }
            // null means the file was fully written; a cancelled download also returns null, while
            // errors return a message string.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the screen is off; the class name
            // serves as its tag.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            csCachePath = xRefTable.getEmptyVideosFilePath(context);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Progress values are not displayed anywhere; this only calls the base method.
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
        }
    }
}
