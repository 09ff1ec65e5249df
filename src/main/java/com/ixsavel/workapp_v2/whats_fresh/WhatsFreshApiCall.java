/*
 * Sends the caller's filter ids to the server's whatsfreshfilter endpoint, or sends an empty list
 * to fetch the server's list of SourceItemTypeId values, and reports back to a
 * WhatsFreshFilterInfoListener. Each public call shows a blocking progress dialog, runs the
 * request on a new thread, and posts the parsed JSON or a failure code to its own Handler. That
 * Handler dismisses the dialog and calls the listener. The Handlers bind to the Looper of the
 * thread that builds this object, so build it on the UI thread.
 */
package com.ixsavel.workapp_v2.whats_fresh;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WhatsFreshApiCall {

    /**
     * Both Handlers call it without a null check, so set it with setListener before starting a
     * request.
     */
    WhatsFreshFilterInfoListener whatsFreshFilterInfoListener = null;
    /**
     * Shared by both requests: each call replaces it, and the Handler that gets the result
     * dismisses it.
     */
    ProgressDialog progressDialog;

    Context myContext;

    /**
     * Sent as the JSON "data" array by whatsFreshFilter; the constructor's list replaces this
     * empty default.
     */
    List<String> filterListing = new ArrayList<>();


    public WhatsFreshApiCall(Context context,List<String> filterListing) {
        this.myContext = context;
        this.filterListing = filterListing;
    }

    public void setListener(WhatsFreshFilterInfoListener whatsFreshFilterInfoListener) {
        this.whatsFreshFilterInfoListener = whatsFreshFilterInfoListener;
    }

    /**
     * Gets whatsFreshFilter results: what 1 carries the parsed response and 0 a network-failure
     * string, and every message first dismisses the dialog.
     */
    Handler whatsFreshFilterHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonRoot = (JSONObject) msg.obj;
                    if (jsonRoot.has("result")) {
                        JSONObject jsonresult = jsonRoot.getJSONObject("result");
                        // The status match ignores case, so {"result":{"status":"SUCCESS"}} also
                        // calls onSuccess.
                        if (jsonresult.has("status") && jsonresult.getString("status").equalsIgnoreCase("success")) {
                            whatsFreshFilterInfoListener.onSuccess();
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                whatsFreshFilterInfoListener.onError();
            }
        }
    };

    public void whatsFreshFilter() {
        // Neither back nor outside taps cancel it, so the user waits until a Handler message
        // dismisses it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);



        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpApp = new HttpAppRequest(myContext);
                try {

                    JSONObject params = new JSONObject();
                    // Example: a list ["3","7"] is sent as {"data":["3","7"],"lang":<code>}.
                    params.put("data", new JSONArray(filterListing));
                    params.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Auto Param = " + params.toString());
                    Logger.writeErrorLog(myContext, "Filters params = " + params.toString());

                    // Only status 200 is parsed, and the body must be a JSON object or the
                    // exception goes to the catch below.
                    AppResponse appResponse = httpApp.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/whatsfreshfilter", params.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String retBuffer = appResponse.getContentData();
                        Logger.errorLog(retBuffer);
                        Logger.writeErrorLog(myContext, "Filters params result " + retBuffer);
                        JSONObject jsonRoot = new JSONObject(retBuffer);
                        whatsFreshFilterHandler.obtainMessage(1, jsonRoot).sendToTarget();

                    } else {
                        whatsFreshFilterHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a malformed body, becomes message 0 with a
                    // localized failure text, which leads to onError.
                    String msg = myContext.getResources().getString(R.string.id_network_response_failure);
                    whatsFreshFilterHandler.obtainMessage(0, msg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Uses the same message codes, but a success reply must also hold a "whatsfreshfilter" array;
     * for example [{"SourceItemTypeId":"5"}] yields ["5"].
     */
    Handler getWhatsFreshFilterHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonRoot = (JSONObject) msg.obj;
                    if (jsonRoot.has("result")) {
                        JSONObject jsonresult = jsonRoot.getJSONObject("result");
                        if (jsonresult.has("status") && jsonresult.getString("status").equalsIgnoreCase("success")) {
                            List<String> data = new ArrayList<>();
                            JSONArray jsonArray = jsonresult.getJSONArray("whatsfreshfilter");

                            // An empty array still reports success, with an empty list.
                            if (jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    data.add(jsonArray.getJSONObject(i).getString("SourceItemTypeId"));
                                }
                                whatsFreshFilterInfoListener.onGetSuccess(data);
                            } else {
                                whatsFreshFilterInfoListener.onGetSuccess(data);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A missing array or item key lands here and shows its message in a dialog
                    // instead of calling the listener.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                whatsFreshFilterInfoListener.onError();
            }
        }
    };

    /**
     * Follows the same flow as whatsFreshFilter, but sends an empty "data" array and routes
     * results to getWhatsFreshFilterHandler.
     */
    public void getWhatsFreshFilter() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);



        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpApp = new HttpAppRequest(myContext);
                try {

                    JSONObject params = new JSONObject();
                    params.put("data", new JSONArray());
                    params.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Auto Param = " + params.toString());

                    AppResponse appResponse = httpApp.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/whatsfreshfilter", params.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String retBuffer = appResponse.getContentData();
                        Logger.errorLog(retBuffer);
                        JSONObject jsonRoot = new JSONObject(retBuffer);
                        getWhatsFreshFilterHandler.obtainMessage(1, jsonRoot).sendToTarget();
                    } else {
                        getWhatsFreshFilterHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getWhatsFreshFilterHandler.obtainMessage(0, msg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Callbacks run on the Handlers' thread: onSuccess after a sent list is accepted, onGetSuccess
     * with the fetched ids, and onError after an exception.
     */
    public interface WhatsFreshFilterInfoListener extends EventListener {
        void onSuccess();

        void onError();

        void onGetSuccess(List<String> filterListing);
    }
}
