/*
 * Asks the server to refresh a profile or a post and then updates that row's expiry label.
 * refreshProfile shows a progress dialog that cannot be dismissed, then builds and PUTs a JSON
 * request on a worker thread. The worker's result goes to refreshProfileHandler as a Message. The
 * handler dismisses the dialog, stores the new expiry minutes on the row and calls
 * updateExpiresList, which picks the label's background and wording. progressDialog is set on the
 * calling thread before the worker starts and is read later by the handler.
 */
package com.ixsavel.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.MyHomeRow;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshProfilePost {
    Context context;
    MyHomeRow myHomeRow;
    LinearLayout layout_expire;
    TextView text_expire;
    ImageView img_refresh;
    ProgressDialog progressDialog;
    /**
     * Chooses both the progress text and the endpoint: /refresh when true, /refreshpost when
     * false.
     */
    boolean isProfile = true;

    public RefreshProfilePost(Context context, MyHomeRow myHomeRow, boolean isProfile,
                              LinearLayout layout_expire, TextView text_expire, ImageView img_refresh) {
        this.context = context;
        this.myHomeRow = myHomeRow;
        this.layout_expire = layout_expire;
        this.text_expire = text_expire;
        this.img_refresh = img_refresh;
        this.isProfile = isProfile;
    }

    /**
     * Must run on the UI thread, because it shows a dialog. The success, non-200 and exception
     * paths each send exactly one message, and that is the only way the dialog gets closed.
     */
    public void refreshProfile(final String csProfileType, final String csProfileID) {
        if (isProfile) {
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.id_refreshing), true);
        } else {
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.id_refresh_post), true);
        }

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpClient = new HttpAppRequest(context);
                try {

                    JSONObject jsonParameter = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject accountObject = new JSONObject();

                    // The body has the form {"data":{"id":…,"type":…},"lang":…}, with the id and
                    // type nested under "data".
                    dataObject.put("id", csProfileID);
                    dataObject.put("type", csProfileType);
                    jsonParameter.put("data", dataObject);
                    jsonParameter.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Refresh Param = " + jsonParameter.toString());
                    String csURL = "/refresh";
                    if (!isProfile) {
                        csURL = "/refreshpost";
                    }

                    AppResponse appResp = httpClient.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + csURL,
                            jsonParameter.toString(), true);

                    if (appResp.getStatusCode() == 200) {
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(appResp.getContent()));
                        // The whole body is read line by line, with a separator after each line.
                        // The extra trailing separator does not affect JSON parsing.
                        StringBuffer strBuff = new StringBuffer("");
                        String strTemp, strResponse;
                        String line = System.getProperty("line.separator");
                        try {
                            while ((strTemp = buffReader.readLine()) != null) {
                                strBuff.append(strTemp + line);
                            }
                        } finally {
                            // Closing in finally releases the stream even when a read fails. That
                            // failure then reaches the outer catch and is reported as message 0.
                            buffReader.close();
                        }
                        strResponse = strBuff.toString();
                        Log.e(AppConstants.TAG, "Refresh Result = " + strResponse);

                        JSONObject jsonResult = new JSONObject(strResponse);
                        // what 1 carries the parsed JSONObject, and what 0 below carries an error
                        // string, matching the handler's two branches.
                        refreshProfileHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else {
                        // A non-200 status is reported like a network failure.
                        String failed = context.getResources().getString(R.string.id_network_response_failure);
                        refreshProfileHandler.obtainMessage(0, failed).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String failed = context.getResources().getString(R.string.id_network_response_failure);
                    refreshProfileHandler.obtainMessage(0, failed).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Created without a Looper, this Handler runs on the thread that builds this object, which has
     * to be the UI thread because the handler touches views. what 1 carries the JSON result and 0
     * an error text.
     */
    Handler refreshProfileHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is closed before any result handling, so a later message box does not sit
            // under the progress dialog.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // A reply without "result", or a non-success status without "code", updates
                    // nothing and shows no message.
                    if (jsonObject.has("result")) {
                        JSONObject jsonResult = jsonObject.getJSONObject("result");
                        if (jsonResult.getString("status").equalsIgnoreCase("success")) {
                            String expires = jsonResult.getString("expires");
                            // The expiry is stored as minutes on the row's listing, the same unit
                            // updateExpiresList uses.
                            myHomeRow.myListing.nExpires = Integer.parseInt(expires);
                            // The colours are reset here, and updateExpiresList then puts back a
                            // red or orange background if the new value is 120 or less.
                            layout_expire.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, context));
                            text_expire.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, context));
                            updateExpiresList(expires);
                        } else if (jsonResult.has("code")) {
                            jsonResult.getString("code");
                            String reason = jsonResult.getString("reason");
                            CommonMethods.showMessageBox("", reason, context);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), context);
                }
            } else if (msg.what == 0) {
                String result = (String) msg.obj;
                CommonMethods.showMessageBox("", result, context);
            }
        }
    };

    /**
     * The colour bands and the wording bands are independent. At 0 or below the background is red
     * and the text says expired. From 1 to 120 the background is orange, and above 120 it is
     * transparent with grey text. The wording uses minutes below 60, otherwise hours below 24,
     * otherwise days. For example, 45 gives orange with the minutes text filled with 45, while 100
     * is orange but worded in hours. The red and orange cases change only the background and leave
     * the text colour as it was.
     */
    public void updateExpiresList(String expires) {
        // A non-numeric value throws NumberFormatException here.
        int minutes = Integer.valueOf(expires);
        if (minutes <= 0) {
            CommonMethods.setViewBackground(layout_expire, R.drawable.red_tooltip, context);
        } else if (minutes <= 120) {
            CommonMethods.setViewBackground(layout_expire, R.drawable.orange_tooltip, context);
        } else {
            layout_expire.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, context));
            text_expire.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, context));
        }

        String csExpiresIn = "";
        if (minutes <= 0) {
            csExpiresIn = context.getResources().getString(R.string.id_expired);
        } else if (minutes < 60) {
            if (minutes == 1) {
                csExpiresIn = context.getResources().getString(R.string.id_expires_in_one_minute);
            } else {
                csExpiresIn = String.format(context.getResources().getString(R.string.id_expires_in_x_minutes), String.valueOf(minutes));
            }
        } else {
            int hours = CommonMethods.getHoursFromMinutes(minutes);
            if (hours < 24) {
                if (hours == 1) {
                    csExpiresIn = context.getResources().getString(R.string.id_expires_in_one_hour);
                } else {
                    csExpiresIn = String.format(context.getResources().getString(R.string.id_expires_in_x_hours), String.valueOf(hours));
                }
            } else {
                int days = CommonMethods.getDaysFromMinutes(minutes);
                if (days == 1) {
                    csExpiresIn = context.getResources().getString(R.string.id_expires_in_one_day);
                } else {
                    csExpiresIn = String.format(context.getResources().getString(R.string.id_expires_in_x_days), String.valueOf(days));
                }
            }
        }
        text_expire.setText(csExpiresIn);
    }
}
