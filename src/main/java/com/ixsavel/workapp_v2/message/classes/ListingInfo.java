/*
 * Fetches a listing's name from the server and hands it to a ListingInfoListener. getListingInfo
 * builds a JSON request with the listing id, the listing type and the language code, sends it on a
 * background thread and posts the result to updateContactHandler. Code 1 carries the parsed reply
 * and code 0 carries an error text. The handler calls the listener only when the reply's status is
 * "success" and shows errors in a message box.
 */
package com.ixsavel.workapp_v2.message.classes;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ListingInfo {
    /**
     * addListener must be called before a successful reply arrives, because the handler calls this
     * listener without a null check.
     */
    ListingInfoListener listingInfoListener = null;
    Context myContext = null;

    /**
     * constructor
     *
     * @param context Context.
     */
    public ListingInfo(Context context) {
        myContext = context;
    }

    /**
     * Add response listener for fetched listing info.
     *
     * @param _callback ListingInfoListener.
     */
    public void addListener(ListingInfoListener _callback) {
        listingInfoListener = _callback;
    }

    /**
     * A code 1 reply whose status is missing or isn't "success" is dropped without a message. A
     * success reply without "name" throws JSONException, and its text is shown in a message box.
     */
    Handler updateContactHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject responseJson = (JSONObject) msg.obj;
                    String listingName;
                    if (responseJson.has("status") && responseJson.getString("status").equalsIgnoreCase("success")) {
                        listingName = responseJson.getString("name");
                        listingInfoListener.OnListingInfo(listingName);
                    }
                } catch (JSONException ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    /**
     * @param csListingId   String
     * @param csListingType String
     */
    public void getListingInfo(final String csListingId, final String csListingType) {
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    // The body has the form {"data":{"listing_id":…,"listing_type":…},"lang":…}.
                    JSONObject parentDataJson = new JSONObject();
                    JSONObject dataJson = new JSONObject();
                    JSONObject footerJson = new JSONObject();

                    dataJson.put("listing_id", csListingId);
                    dataJson.put("listing_type", csListingType);

                    parentDataJson.put("data", dataJson);
                    parentDataJson.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Update Contact Param =  " + parentDataJson.toString());

                    // Only status 200 is parsed. Any other status, or any exception such as a
                    // reply body that isn't valid JSON, posts code 0 with the network failure
                    // text.
                    AppResponse appResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getlistinginfo", parentDataJson.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        String responseData = appResponse.getContentData();
                        JSONObject jsonResponse = new JSONObject(responseData);
                        Log.e(AppConstants.TAG, responseData);
                        updateContactHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    } else
                        updateContactHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String responseMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateContactHandler.obtainMessage(0, responseMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Called on the handler's thread with the name from a successful reply.
     */
    public interface ListingInfoListener extends EventListener {
        void OnListingInfo(String listingName);
    }
}
