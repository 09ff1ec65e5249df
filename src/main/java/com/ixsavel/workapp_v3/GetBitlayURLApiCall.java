/*
 * Asks the server's getbitlyurl endpoint for a short URL for one listing and reports it through a
 * ResponseListner. gettingBitlayURL builds a JSON body holding the id, the type and the language
 * code, then sends it on a new background thread. It posts either the parsed response as message 1
 * or a failure as message -1 to getURLHandler. The handler reads result.status and result.url and
 * calls onSuccess or onFailed. Set the listener before starting a request, since the handler calls
 * it directly.
 */
package com.ixsavel.workapp_v3;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBitlayURLApiCall {
    String listingID, listingtType;
    private ResponseListner responseListner = null;
    private Context myContext;
    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates this
     * object, so the listener callbacks run on that thread and not on the network thread.
     */
    Handler getURLHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 carries the parsed JSONObject in obj. Every other code, including -1,
            // means failure.
            if (msg.what == 1) {
                try {
                    JSONObject myjObj = (JSONObject) msg.obj;
                    if (myjObj.has("result")) {
                        JSONObject resultObj = myjObj.getJSONObject("result");
                        if (resultObj.has("status")) {
                            String status = resultObj.getString("status");

                            // Only the status "success" reaches onSuccess. A missing result or
                            // status, or any other status, calls onFailed.
                            if (status.equalsIgnoreCase("success")) { // success
                                Log.e("result", "handleMessage: " + resultObj.toString());
                                // If url is absent, getString throws a JSONException, and the
                                // catch below turns it into onFailed.
                                responseListner.onSuccess(resultObj.getString("url"));
                                return;
                            }
                        }
                    }
                    responseListner.onFailed();
                } catch (JSONException e) {
                    responseListner.onFailed();
                }
            } else {
                responseListner.onFailed();
            }
        }
    };

    public GetBitlayURLApiCall(Context myContext, String listingID, String listingtType) {
        this.myContext = myContext;
        this.listingID = listingID;
        this.listingtType = listingtType;
    }

    public void setResponseListner(ResponseListner responseListner) {
        this.responseListner = responseListner;
    }

    public void gettingBitlayURL() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The request runs on its own thread because Android does not allow network calls
                // on the main thread.
                HttpAppRequest mRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject jObjectData = new JSONObject();
                    JSONObject jObjectMain = new JSONObject();
                    jObjectData.put("id", listingID);
                    jObjectData.put("type", listingtType);
                    String languageCode = CommonMethods.getLangCode();
                    // The body has the form {"data":{"id":...,"type":...},"lang":...}.
                    jObjectMain.put("data", jObjectData);
                    jObjectMain.put("lang", languageCode);

                    final AppResponse mResponse = mRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getbitlyurl", jObjectMain.toString(), true);
                    // Only HTTP 200 is parsed. Any other status is reported as failure.
                    if (mResponse.getStatusCode() == 200) {
                        //Success
                        String getResponse = mResponse.getContentData();
                        Log.e(AppConstants.TAG, getResponse);
                        JSONObject myjObj = new JSONObject(getResponse);
                        // obtainMessage(1, obj) passes the parsed object to the handler's thread.
                        getURLHandler.obtainMessage(1, myjObj).sendToTarget();

                    } else {
                        getURLHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    e.getMessage();
                    getURLHandler.sendEmptyMessage(-1);
                }
            }
        }).start();
    }

    /**
     * onSuccess receives the short URL string, and onFailed covers both transport and content
     * failures.
     */
    public interface ResponseListner extends EventListener {
        void onSuccess(String value);

        void onFailed();
    }
}
