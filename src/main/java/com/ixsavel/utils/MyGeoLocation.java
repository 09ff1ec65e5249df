/*
 * Turns the stored latitude and longitude into a server lookup and reports the reply through a
 * listener. getGeoLocation first checks that a position exists, shows a loading dialog for most
 * screens, then posts the coordinates from a worker thread. The worker posts the parsed reply, or
 * a failure code, to geoLocationHandler. That handler runs on the thread that built this object,
 * dismisses the dialog and calls the listener. setListener must be called before getGeoLocation,
 * because the listener is called without a null check.
 */
package com.ixsavel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.workapp_v2.search.QuickSearchActivity;
import com.ixsavel.workapp_v3.activity.WhatsFreshActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.EventListener;

import org.json.JSONObject;

public class MyGeoLocation {


    /**
     * Used for resources, dialogs, the HTTP request and the location service. Unless it is one of
     * the three screens tested in getGeoLocation, it must be an Activity, since it is cast to one
     * there.
     */
    Context myContext;
    // Progress Dialog
    ProgressDialog progressDialog = null;
    // Location Manager
    LocationManager locManager = null;
    /**
     * Must be set through setListener before getGeoLocation runs. The early return and the handler
     * both call it directly.
     */
    MyGeoLocationListener myGeoLocationListener = null;

    // Handler for GeoLocation
    Handler geoLocationHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the constructing thread, so callbacks run
        // on that thread. A what of 1 carries the reply JSON, 0 carries the network failure text,
        // and -1 marks a non-200 status.
        @Override
        public void handleMessage(Message msg) {

            // No dialog exists when the caller is one of the screens that skip it or a destroyed
            // activity, so null is expected here.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Success case
            if (msg.what == 1) {
                JSONObject data = (JSONObject) msg.obj;

                myGeoLocationListener.onGetGeoLocation(data);
            }

            // Failed case
            else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                // Only the exception path in the worker sends code 0, so the listener gets the
                // localized network failure text.
                myGeoLocationListener.onGetGeoLocationFailed(strMessage);


            }
            else if (msg.what == -1) {
                String strMessage = (String) msg.obj;
                // A non-200 reply reaches the listener as an empty string. The no-position case in
                // getGeoLocation also sends an empty string, so the message alone does not tell
                // the two apart.
                myGeoLocationListener.onGetGeoLocationFailed("");
            }
        }
    };

    public MyGeoLocation(Context context) {

        this.myContext = context;
    }

    public void getGeoLocation() {

        // A position of exactly 0.0,0.0 counts as no position. Example: 0.0,0.0 stops here, but
        // 0.0,5.0 goes on to the request. In this case the failure callback runs synchronously on
        // the caller's thread and nothing is sent.
        if (AppConstants.latitude == 0.0 && AppConstants.longitude == 0.0) {

            // The message box appears only when both the network and GPS providers are off. The
            // listener is told of the failure either way.
            if (!isGPSEnabled()) {
                CommonMethods.showMessageBox(myContext.getResources().getString(R.string.id_authorizarion_failure), myContext.getResources().getString(R.string.id_authorizarion_location_failure_decp), myContext);
            }
            myGeoLocationListener.onGetGeoLocationFailed("");
            return;
        }

        if (myContext instanceof WhatsFreshActivity || myContext instanceof MyHomeActivity) {

            Log.e("logTag","getGeoLocation: hiding loading view if from whatsfresh activity");
        }else if (myContext instanceof QuickSearchActivity){
            // No loading view for quick search
        }
        else {
            // The dialog is skipped for a destroyed activity, since showing it there would fail.
            // The handler's null check then covers the missing dialog.
            if (!((Activity) myContext).isDestroyed()) {
                progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            }

        }

        // The request runs off the calling thread. Every outcome returns to the caller's thread
        // only through geoLocationHandler.
        Thread getGeoLocationThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest myHttpConnection = new HttpAppRequest(myContext);
                try {

                    JSONObject jGeoLocationParam = new JSONObject();
                    JSONObject jData = new JSONObject();
                    // The coordinates are joined as "lat,lon" using their String.valueOf form.
                    // Example: 12.5 and 77.25 give "12.5,77.25".
                    jData.put("geotag", String.valueOf(AppConstants.latitude) + "," + String.valueOf(AppConstants.longitude));

                    String language = CommonMethods.getLangCode();
                    jGeoLocationParam.put("data", jData);
                    jGeoLocationParam.put("lang", language);

                    Logger.writeErrorLog(myContext,"Param Get Location = " + jGeoLocationParam.toString());
                    String strBaseURL = WorkAppApplication.RELEASE_MODE.getBaseURL();
                    String strGeoLocationURL = strBaseURL + "/getlocation";

                    AppResponse response = myHttpConnection.putJSONData(strGeoLocationURL,
                            jGeoLocationParam.toString(), false);
                    // Only status 200 is read and parsed. Any other status sends code -1 with no
                    // body.
                    if (response.getStatusCode() == 200) {
                        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getContent()));

                        StringBuffer result = new StringBuffer("");
                        String line = "";
                        String NEW_LINE = System.getProperty("line.separator");
                        try {
                            // Each line gets the system line separator appended, so the text ends
                            // with a separator. This is whitespace, which the JSON parse accepts.
                            while ((line = rd.readLine()) != null) {
                                result.append(line + NEW_LINE);
                            }
                        } finally {
                            rd.close();
                        }
                        String strJSONResult = result.toString();
                        Logger.writeErrorLog(myContext,"resp Get Location = " + strJSONResult);
                        JSONObject jsonobject = new JSONObject(strJSONResult);

                        Log.e(AppConstants.TAG, strJSONResult);
                        // obtainMessage binds the message to geoLocationHandler, so sendToTarget
                        // hands the parsed object to the handler's thread.
                        geoLocationHandler.obtainMessage(1, jsonobject).sendToTarget();
                    } else {

                        geoLocationHandler.sendEmptyMessage(-1);

                    }
                } catch (Exception ex) {
                    // Failures in building the request, in I/O and in parsing the reply all end
                    // here and become code 0.
                    ex.printStackTrace();

                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    geoLocationHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        });
        getGeoLocationThread.start();
    }

    /**
     * Replaces any earlier listener. Only one listener receives callbacks.
     */
    public void setListener(MyGeoLocationListener location_listener) {
        myGeoLocationListener = location_listener;
    }

    // method to check gps enabled
    public boolean isGPSEnabled() {

        // The location service is fetched again on every call and stored in locManager. The result
        // is true when either the network or the GPS provider is enabled, and the network provider
        // is checked first.
        locManager = (LocationManager) myContext.getSystemService(Context.LOCATION_SERVICE);
        if (locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else if (locManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * onGetGeoLocation receives the whole parsed reply object. onGetGeoLocationFailed receives an
     * empty string for no position or a non-200 status, and the network failure text when the
     * request throws.
     */
    public interface MyGeoLocationListener extends EventListener {

        public void onGetGeoLocation(JSONObject jData);

        public void onGetGeoLocationFailed(String strMessage);
    }
}
