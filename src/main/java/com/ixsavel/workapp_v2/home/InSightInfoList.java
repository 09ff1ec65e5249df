/*
 * Fetches per-listing insight statistics from the server on a worker thread and hands the parsed
 * results to one listener. getListing shows a blocking progress dialog, builds a JSON body from
 * the sort and date filters plus the language code, and sends it. The worker reports back only
 * through getStaticsHandler: message 1 carries the parsed JSON and message 0 carries an error
 * text. handleMessage dismisses the dialog and turns the summary and data array into an
 * InsightSummary and a list of InSightModel. It then calls onSuccess or onCallFail, so
 * addStatsInfoListner must be called before any response can arrive.
 */
package com.ixsavel.workapp_v2.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.classes.InSightModel;
import com.ixsavel.workapp_v2.home.classes.InsightSummary;
import com.ixsavel.workapp_v2.home.classes.ListingDetails;
import com.ixsavel.workapp_v2.home.classes.ListingInsight;

import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class InSightInfoList {
    /**
     * Used for the progress dialog, string resources, the HTTP request and message boxes;
     * ProgressDialog.show needs a context that can host a window, such as an Activity.
     */
    Context myContext;

    public InSightInfoList(Context context) {
        myContext = context;
    }

    /**
     * Every failure path in this class passes "-1" as the error code.
     */
    public interface StatsInfoListner {

        void onSuccess(InsightSummary insightSummary, ArrayList<InSightModel> bookingInfoList);

        void onCallFail(String errorCode, String errorMessage);
    }

    /**
     * Holds one listener only; a later addStatsInfoListner call replaces the earlier one.
     */
    StatsInfoListner statsInfoListner = null;
    ProgressDialog progressDialog;

    public void getListing(final String sortBy, final String dateFrom, final String dateTo) {
        // The dialog cannot be cancelled, so the screen stays blocked until handleMessage
        // dismisses it. Each path of the worker posts one message to make that happen.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The network call runs off the calling thread. The worker never touches views and only
        // posts messages to the handler.
        new Thread(new Runnable() {
            public void run() {
                final HttpAppRequest myHttpConnection = new HttpAppRequest(myContext);

                JSONObject obj, objData;
                try {
                    // The body has the form
                    // {"data":{"sort_by":..,"date_from":..,"date_to":..},"lang":..}, and the date
                    // strings are passed through unchanged.
                    obj = new JSONObject();
                    objData = new JSONObject();
                    objData.put("sort_by", sortBy);
                    objData.put("date_from", dateFrom);
                    objData.put("date_to", dateTo);
                    obj.put("data", objData);
                    obj.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("obj = " + obj.toString());

                    AppResponse response = myHttpConnection.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/myhlistingstatistics",
                            obj.toString(), true);


                    // Only HTTP 200 is parsed. Any other status is reported as a network failure.
                    if (response.getStatusCode() == HttpsURLConnection.HTTP_OK) {
                        String resResult = response.getContentData();
                        Log.e(AppConstants.TAG, "MYH result = " + resResult);
                        Log.e(AppConstants.TAG,
                                "**************** MYH result ===================================================");
                        // The body is parsed on the worker, so a body that is not valid JSON falls
                        // into the catch below and is reported as message 0.
                        JSONObject jsonData = new JSONObject(resResult.toString());
                        getStaticsHandler.obtainMessage(1, jsonData).sendToTarget();
                    } else {
                        // The handler passes this to the listener and shows a message box.
                        getStaticsHandler.obtainMessage(0, myContext.getResources().getString(
                                R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any exception from building the body, the request or parsing is reported
                    // with the same generic failure text, and its own message is dropped.
                    e.printStackTrace();
                    String strErrorType = myContext.getResources().getString(
                            R.string.id_network_response_failure);
                    getStaticsHandler.obtainMessage(0, strErrorType)
                            .sendToTarget();
                }
            }
        }).start();
    }


    public void addStatsInfoListner(StatsInfoListner listner) {
        statsInfoListner = listner;
    }

    /**
     * A Handler built without a Looper uses the Looper of the thread that creates this object.
     * Dialogs and listener calls therefore run on that thread, not on the worker.
     */
    Handler getStaticsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the branches, so both success and error clear the dialog.
            progressDialog.dismiss();

            ArrayList<InSightModel> insightsList = new ArrayList<>();
            if (msg.what == 1) {
                try {
                    JSONObject statsJsonData = (JSONObject) msg.obj;
                    Log.e("tag", "handleMessage: " + statsJsonData);

                    // getJSONObject and getJSONArray throw when a key is absent, which sends the
                    // whole response to the catch. optString returns "" for any absent field, so
                    // those fields never throw.
                    JSONObject summaryJsonObject = statsJsonData.getJSONObject("summary");
                    String total_calls = summaryJsonObject.optString("total_calls");
                    String total_emails = summaryJsonObject.optString("total_emails");
                    String total_chats = summaryJsonObject.optString("total_chats");
                    String total_website_clicks = summaryJsonObject.optString("total_website_clicks");
                    String total_views = summaryJsonObject.optString("total_views");
                    InsightSummary insightSummary = new InsightSummary(total_calls, total_emails, total_chats, total_website_clicks, total_views);


                    JSONArray statsJsonArray = statsJsonData.getJSONArray("data");
                    // An empty "data" array still leads to onSuccess, with an empty list.
                    for (int i = 0; i < statsJsonArray.length(); i++) {
                        JSONObject eachListingJsonObject = statsJsonArray.getJSONObject(i);

                        JSONObject listingDetailsObject = eachListingJsonObject.getJSONObject("ListingDetails");
                        String listing_id = listingDetailsObject.optString("listing_id");
                        String listing_name = listingDetailsObject.optString("listing_name");
                        String listing_type = listingDetailsObject.optString("listing_type");
                        String owner_name = listingDetailsObject.optString("owner_name");
                        String parent_business = listingDetailsObject.optString("parent_business");
                        String listing_status = listingDetailsObject.optString("listing_status");
                        ListingDetails listingDetails = new ListingDetails(listing_id, listing_name, listing_type, owner_name, parent_business, listing_status);

                        JSONObject insightsJsonObject = eachListingJsonObject.getJSONObject("insights");
                        String first_enquiry_date = insightsJsonObject.optString("first_enquiry_date");
                        String latest_enquiry_date = insightsJsonObject.optString("latest_enquiry_date");
                        String views = insightsJsonObject.optString("views");
                        String visitors = insightsJsonObject.optString("visitors");
                        String created = insightsJsonObject.optString("created");
                        String refreshed = insightsJsonObject.optString("refreshed");
                        String websiteClicks = insightsJsonObject.optString("websiteClicks");
                        String views_per_months = insightsJsonObject.optString("views_per_months");
                        String total_likes = insightsJsonObject.optString("total_likes");
                        String total_bookmarks = insightsJsonObject.optString("total_bookmarks");
                        String calls = insightsJsonObject.optString("calls");
                        String emails = insightsJsonObject.optString("emails");
                        String chats = insightsJsonObject.optString("chats");
                        String shares = insightsJsonObject.optString("shares");
                        String total_enquiries = insightsJsonObject.optString("total_enquiries");
                        String active_time = insightsJsonObject.optString("active_time");
                        ListingInsight listingInsight = new ListingInsight(first_enquiry_date, latest_enquiry_date, views, visitors, created, refreshed,
                                websiteClicks, views_per_months, total_likes, total_bookmarks, calls, emails, chats, shares, total_enquiries, active_time);

                        // Each entry pairs a listing's details with its insights, in the order the
                        // server sent them.
                        insightsList.add(new InSightModel(listingDetails, listingInsight));
                    }
                    statsInfoListner.onSuccess(insightSummary, insightsList);

                } catch (Exception e) {
                    // A failure partway through drops any entries already parsed. The listener
                    // gets the exception message, and the same text is shown in a message box.
                    statsInfoListner.onCallFail("-1", e.getMessage());
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // For message 0, obj is the error text posted by the worker.
                String errMsg = (String) msg.obj;
                statsInfoListner.onCallFail("-1", errMsg);
                CommonMethods.showMessageBox("", errMsg, myContext);
            }
        }
    };

}
