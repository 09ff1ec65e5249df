/*
 * Records a user activity on the server without blocking the caller. sendAction builds a JSON body
 * with the three ids under "data" and the current language code under "lang". It sends the body
 * through HttpAppRequest.putJSONData to the "/trackactivity" path of the base URL chosen by the
 * application's release mode. The work runs on a new thread on every call, so nothing is returned.
 * On HTTP 200 the response body is only logged, and any exception is printed and swallowed.
 */
package com.ixsavel.utils;

import android.content.Context;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.workapp.WorkAppApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class ActivityTracking {
    /**
     * Kept so the worker thread can build its HttpAppRequest when it runs, after sendAction has
     * returned.
     */
    Context context;

    public ActivityTracking(Context context) {
        this.context = context;
    }

    public void sendAction(final String csTrackingId,final String csTypeId,final  String csTypeReference) {
        // The request has to run off the calling thread, because Android rejects network access on
        // the main thread. A fresh thread is started for each call, and nothing joins, cancels or
        // limits these threads.
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(context);
                try {
                    JSONObject jsonObj = new JSONObject();
                    JSONObject nestedObj = new JSONObject();
                    nestedObj.put("ActivityTrackingId",csTrackingId);
                    nestedObj.put("ActivityTypeId",csTypeId);
                    nestedObj.put("ActivityTypeReference",csTypeReference);
                    jsonObj.put("data", nestedObj);
                    jsonObj.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Param Activity Tracking = "+jsonObj.toString());
                    String baseURL = WorkAppApplication.RELEASE_MODE.getBaseURL();
                    AppResponse appResponse = httpAppRequest.putJSONData(baseURL + "/trackactivity", jsonObj.toString(), true);
                    if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(appResponse.getContent()));
                        StringBuffer sb = new StringBuffer("");
                        String line = "";
                        // readLine strips line endings, so each line gets the platform separator
                        // back before it is appended.
                        String NL = System.getProperty("line.separator");
                        try {
                            while ((line = in.readLine()) != null) {
                                sb.append(line + NL);
                            }
                        } finally {
                            // Closing in finally releases the response stream even when readLine
                            // throws partway through.
                            in.close();
                        }
                        String result = sb.toString();
                        Log.e(AppConstants.TAG, result);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        networkThread.start();
    }
}
