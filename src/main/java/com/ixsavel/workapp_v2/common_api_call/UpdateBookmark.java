/*
 * Adds or removes a bookmark on one listing by PUTting its id and type to the bookmark path with
 * mode add or delete. The constructor fixes which listing is affected. UpdateBookmark(boolean)
 * shows a non-cancelable saving dialog, runs the request on a worker thread and posts the result
 * to a Handler. That handler dismisses the dialog and calls UpdateBookmarkListener, so register
 * the listener through updateBookmarkListener before the reply arrives.
 */
package com.ixsavel.workapp_v2.common_api_call;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateBookmark {


    Context myContext;
    String csListingId = "", csListingType = "";
    ProgressDialog progressDialog;

    UpdateBookmarkListener updateBookmarkListener;

    public UpdateBookmark(Context myContext, String csListingId, String csListingType) {

        this.myContext = myContext;
        this.csListingId = csListingId;
        this.csListingType = csListingType;

        // Listings of type RV_POST are sent as AUTO, so both are bookmarked under one entity type.
        // csListingType is dereferenced here, so it must not be null.
        if (csListingType.equalsIgnoreCase(AppConstants.RV_POST))
            this.csListingType = AppConstants.AUTO;
    }

    public void updateBookmarkListener(UpdateBookmarkListener updateBookmarkListener) {
        this.updateBookmarkListener = updateBookmarkListener;
    }

    /**
     * Bound to the Looper of the constructing thread. A reply without status, or with any status
     * other than "success", calls onFail. A JSON error or network failure shows a message instead,
     * and a non-200 reply calls onFail.
     */
    Handler updateBookmarkHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    if (jsonObject.has("status")) {
                        if (jsonObject.getString("status").equalsIgnoreCase("success"))
                            updateBookmarkListener.onSuccess();
                        else
                            updateBookmarkListener.onFail();
                    } else {
                        updateBookmarkListener.onFail();
                    }

                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                String res = (String) msg.obj;
                CommonMethods.showMessageBox("", res, myContext);
            } else if (msg.what == -1) {
                updateBookmarkListener.onFail();
            }
        }
    };

    /**
     * Shares the class name but is an ordinary void method, not a constructor. true adds the
     * bookmark and false deletes it; for example, true with id 42 sends
     * {data:{entity_id:"42",entity_type:...},lang:...,mode:"add"}.
     */
    public void UpdateBookmark(final boolean isBookmarked) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mRequest = new HttpAppRequest(myContext);
                AppResponse response;
                try {
                    JSONObject jsonObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();

                    dataObj.put("entity_id", csListingId);
                    dataObj.put("entity_type", csListingType);

                    jsonObj.put("data", dataObj);
                    jsonObj.put("lang", CommonMethods.getLangCode());

                    if (isBookmarked)
                        jsonObj.put("mode", "add");
                    else
                        jsonObj.put("mode", "delete");

                    Logger.errorLog("Bookmark Param = " + jsonObj.toString());

                    response = mRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/bookmark", jsonObj.toString(), true);

                    // If a 200 reply's body is not JSON, the constructor throws and the catch
                    // posts what = 0. That shows the network-failure message rather than calling
                    // onFail.
                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);
                        JSONObject jsonResObject = new JSONObject(strResponse);

                        updateBookmarkHandler.obtainMessage(1, jsonResObject).sendToTarget();
                        return;
                    } else {
                        updateBookmarkHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String res = myContext.getResources().getString(R.string.id_network_response_failure);

                    updateBookmarkHandler.obtainMessage(0, res).sendToTarget();

                }
            }
        }).start();
    }


    public interface UpdateBookmarkListener extends EventListener {
        public void onSuccess();

        public void onFail();
    }

}
