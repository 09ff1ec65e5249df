/*
 * Lets a list row refresh or boost a listing on the server, show how long until that listing
 * expires, and open the editor for a profile. refreshToBoost shows a blocking progress dialog and
 * sends the refresh request on a worker thread. The thread posts its outcome to
 * refreshProfileHandler, which dismisses the dialog and then either shows an error or stores the
 * new expiry on the row and redraws it through updateExpiresList. The row's views and the context
 * come in through the constructor and are shared by all of these steps. openProfileListing
 * separately picks an editing screen by profile type.
 */
package com.ixsavel.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ProfileInfo;
import com.ixsavel.workapp.AddCommunityProfileActivity;
import com.ixsavel.workapp.AddMachineryProfileActivity;
import com.ixsavel.workapp.AddWorkerProfileActivity;
import com.ixsavel.workapp.BusinessProfileSettingsActivity;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.MyHomeRow;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views of one row, so each row needs its own instance; the handler and the dialog field
 * are per instance too.
 */
public class MyHomeLeftButtonClick {
    // Context object
    Context context = null;

    MyHomeRow myHomeRow;

    boolean isProfile = true;

    //******** Refresh Profile Handler  *********
    ProgressDialog progressDialog;

    // Other class variables
    LinearLayout layout_expire;
    TextView text_expire;
    TextView text_left_button;

    /**
     * isProfile is stored but does not change the behaviour of any method here.
     */
    public MyHomeLeftButtonClick(Context context, MyHomeRow myHomeRow, boolean isProfile, LinearLayout layout_expire, TextView text_expire, TextView text_left_button) {
        this.context = context;
        this.myHomeRow = myHomeRow;
        this.layout_expire = layout_expire;
        this.text_expire = text_expire;
        this.text_left_button = text_left_button;
        this.isProfile = isProfile;
    }

    // Handler to process Refresh response
    @SuppressLint("HandlerLeak")
    Handler refreshProfileHandler = new Handler() {
        // Runs on the thread whose Looper the no-argument Handler was bound to, which is the
        // thread that constructed this object. That lets it touch the row's views, which the
        // worker thread must not do.
        public void handleMessage(Message msg) {
            // Dismisses first because the dialog is created in refreshToBoost and is not
            // cancelable, so this is the only place it goes away.
            progressDialog.dismiss();

            // A what value of 1 carries the parsed server JSON, and 0 carries a ready-made error
            // string; the worker thread sends only these two codes.
            if (msg.what == 1) {
                try {
                    // Success message.
                    JSONObject jsonResponse = (JSONObject) msg.obj;
                    if (jsonResponse.has("result")) {
                        JSONObject jsonObject = jsonResponse.getJSONObject("result");
                        // On success, expires is expected to be a whole number of minutes. It is
                        // written into the row's listing so later redraws use it, and then passed
                        // on as the new expiry.
                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            String expires = jsonObject.getString("expires");
                            myHomeRow.myListing.nExpires = Integer.parseInt(expires);

                            // The colours are reset here, but updateExpiresList may then replace
                            // the background with red or orange if the new value is 120 minutes or
                            // less.
                            layout_expire.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, context));
                            text_expire.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, context));
                            int nExpireMinutes = Integer.valueOf(expires);
                            updateExpiresList(nExpireMinutes, AppConstants.LISTING_ACTIVATE);
                        } else if (jsonObject.has("code")) {
                            String code = jsonObject.getString("code");
                            String reason = jsonObject.getString("reason");
                            CommonMethods.showMessageBox("", reason, context);
                        }
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), context);
                }
            } else if (msg.what == 0) {
                String strMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", strMessage, context);
            }
        }
    };

    /**
     * The profile type and ID end up in the request body as data.type and data.id. The dialog is
     * shown before the thread starts, so the user cannot interact with the row until the handler
     * answers.
     */
    public void refreshToBoost(final String csProfileType, final String csProfileID) {
        progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.id_refreshing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Runnable sendGetFileRequestToServerRunnable = new Runnable() {
            public void run() {
                // Send refresh request for the profile.
                //
                HttpAppRequest baseAppRequest = new HttpAppRequest(context);

                try {
                    // Builds a body such as
                    // {"data":{"id":"<id>","type":"<type>"},"lang":"<code>"}.
                    JSONObject obj = new JSONObject();
                    JSONObject obj1 = new JSONObject();
                    JSONObject obj2 = new JSONObject();
                    obj1.put("id", csProfileID);
                    obj1.put("type", csProfileType);
                    obj.put("data", obj1);
                    obj.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Refresh Param = " + obj.toString());
                    String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refresh";
                    // Asks HttpAppRequest to include the user's token with the request.
                    boolean bSentToken = true;

                    //
                    // Get response data. It can be either Success message or Failure message with exit status.
                    //
                    AppResponse jsonServerResponse = baseAppRequest.putJSONData(csURL, obj.toString(), bSentToken);

                    //
                    // Check the status code of the response received and Call respective handlers.
                    // If the status code is 200, json string needs to be logged on console and processed.
                    // Else, it is indicative of the error response and needs to be handled accordingly.
                    //
                    if (jsonServerResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        // Reads the whole body line by line and appends the platform line
                        // separator after each line. The separator is harmless whitespace for the
                        // JSON parser.
                        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(jsonServerResponse.getContent()));
                        String line = "";
                        StringBuffer buffer = new StringBuffer("");
                        String newLine = System.getProperty("line.separator");
                        try {
                            while (null != (line = bufferReader.readLine())) {
                                buffer.append(line + newLine);
                            }
                        } finally {
                            // Closes the reader in a finally block so the stream is released even
                            // if a read fails.
                            bufferReader.close();
                        }
                        String result = buffer.toString();

                        Log.e(AppConstants.TAG, "Refresh Result = " + result);

                        // A body that is not a JSON object throws here, so it reaches the catch
                        // below and becomes the generic network-failure message.
                        JSONObject jsonObject = new JSONObject(result);
                        refreshProfileHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        // Failure on server side.
                        String strMessage = context.getResources().getString(R.string.id_network_response_failure);
                        refreshProfileHandler.obtainMessage(0, strMessage).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    // Both the success path and the failure paths post one message, so the handler
                    // always gets a chance to dismiss the dialog.
                    String strMessage = context.getResources().getString(R.string.id_network_response_failure);
                    refreshProfileHandler.obtainMessage(0, strMessage).sendToTarget();

                }
            }
        };

        Thread sendGetFileRequestToServerThread = new Thread(sendGetFileRequestToServerRunnable);
        sendGetFileRequestToServerThread.start();
    }

    /**
     * Colours the badge by urgency and then picks a label. An explicit deactivate or expire status
     * wins over the minute count. For example, 0 or fewer minutes gives a red background and the
     * expired label. 45 minutes gives orange and the x-minutes label with 45. 1 minute gives the
     * one-minute label. 300 minutes gives a transparent background with gray text and a label in
     * hours or days.
     */
    public void updateExpiresList(int nExpireMinutes, final String expireStatus) {
        String csText = "";

        if (nExpireMinutes <= 0) {
            CommonMethods.setViewBackground(layout_expire, R.drawable.red_tooltip, context);
        } else if (nExpireMinutes <= 120) {
            CommonMethods.setViewBackground(layout_expire, R.drawable.orange_tooltip, context);
        } else {
            // Only this branch resets the text colour; the red and orange branches leave it as it
            // was.
            layout_expire.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, context));
            text_expire.setTextColor(CommonMethods.getAppColor(R.color.text_gray_color, context));
        }

        if (expireStatus.equalsIgnoreCase(AppConstants.LISTING_DEACTIVATE)) {
            csText = context.getResources().getString(R.string.id_de_activated);
        } else if (expireStatus.equalsIgnoreCase(AppConstants.LISTING_EXPIRE)) {
            csText = context.getResources().getString(R.string.id_expired);
        } else if (nExpireMinutes <= 0) {
            csText = context.getResources().getString(R.string.id_expired);
        } else if (nExpireMinutes < 60) {
            if (nExpireMinutes == 1)
                csText = context.getResources().getString(R.string.id_expires_in_one_minute);
            else
                csText = String.format(context.getResources().getString(R.string.id_expires_in_x_minutes), String.valueOf(nExpireMinutes));
        } else {
            // From 60 minutes upward the label is chosen from the hour and day counts that
            // CommonMethods computes. Fewer than 24 hours uses an hours label, and anything more
            // uses days.
            int nHours = CommonMethods.getHoursFromMinutes(nExpireMinutes);
            if (nHours < 24) {
                if (nHours == 1)
                    csText = context.getResources().getString(R.string.id_expires_in_one_hour);
                else
                    csText = String.format(context.getResources().getString(R.string.id_expires_in_x_hours), String.valueOf(nHours));
            } else {
                int nDays = CommonMethods.getDaysFromMinutes(nExpireMinutes);
                if (nDays == 1)
                    csText = context.getResources().getString(R.string.id_expires_in_one_day);
                else
                    csText = String.format(context.getResources().getString(R.string.id_expires_in_x_days), String.valueOf(nDays));
            }
        }

        text_expire.setText(csText);
    }

    /**
     * Records an analytics event for the edit action and then opens the editor that matches the
     * profile type, ignoring case. A type that matches none of the four constants starts no
     * screen. Each screen has its own extra keys for the ID and name, and only the business screen
     * also gets expiry, status and the digital-shop flag.
     */
    public void openProfileListing(ProfileInfo profileInfo) {
        String eventName = "MY_HOME";
        String sectionName = "My_Profile";
        String actionPerformed = "Edited";
        CommonMethods.addActionPerformedEventSectionOnFlurry(eventName, sectionName, actionPerformed);

        if (profileInfo.csType.equalsIgnoreCase(AppConstants.BUSINESS)) {
            Intent intent = new Intent(context, BusinessProfileSettingsActivity.class);
            intent.putExtra("csBusinessID", profileInfo.csID);
            intent.putExtra("csBusinessName", profileInfo.csName);
            intent.putExtra("nProfileExpires", profileInfo.nExpires);
            intent.putExtra("csStatus", profileInfo.csStatus);
            intent.putExtra("isDigitalShop", profileInfo.isDigitalShop);
            context.startActivity(intent);
        } else if (profileInfo.csType.equalsIgnoreCase(AppConstants.WORKER)) {
            Intent intent = new Intent(context, AddWorkerProfileActivity.class);
            intent.putExtra("csWorkerID", profileInfo.csID);
            intent.putExtra("csWorkerName", profileInfo.csName);
            context.startActivity(intent);
        } else if (profileInfo.csType.equalsIgnoreCase(AppConstants.MACHINERY)) {
            Intent intent = new Intent(context, AddMachineryProfileActivity.class);
            intent.putExtra("csMachineryID", profileInfo.csID);
            intent.putExtra("csMachineryName", profileInfo.csName);
            context.startActivity(intent);
        } else if (profileInfo.csType.equalsIgnoreCase(AppConstants.COMMUNITY)) {
            Intent intent = new Intent(context, AddCommunityProfileActivity.class);
            intent.putExtra("csCommunityID", profileInfo.csID);
            intent.putExtra("csCommunityName", profileInfo.csName);
            context.startActivity(intent);
        }
    }
}
