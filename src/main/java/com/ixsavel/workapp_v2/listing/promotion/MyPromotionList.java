/*
 * Requests the promotions of one business from "/mpm" on a worker thread and turns the reply into
 * a list of PromotionInfo objects delivered through MyListingListener. getPromotionList shows a
 * loading dialog when a context exists. It posts the parsed reply to getListingHandler with code
 * 1, failure text with code 0, or a bare -1 for a non-200 status. The handler copies the business
 * name and address from "profile_data" onto every item, pairs each item's business id with that
 * name, and calls the listener once with the whole list. setListener must come before the reply
 * arrives, since the listener is called unchecked.
 */
package com.ixsavel.workapp_v2.listing.promotion;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPromotionList {
    Context myContext = null;
    ProgressDialog progressDialog = null;
    /**
     * Called once per successful reply that contains "data"; the constructor does not set it.
     */
    MyListingListener myListingListener = null;

    public MyPromotionList(Context context) {
        myContext = context;
    }

    /**
     * csBusinessId goes out as data.id, and one call yields at most one listener callback.
     */
    public void getPromotionList(final String csBusinessId) {
        // Without a context no dialog is shown. The handler dismisses progressDialog only when one was shown.
        if (myContext != null) {
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject jObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("id", csBusinessId);
                    jObj.put("data", dataObj);
                    jObj.put("lang", CommonMethods.getLangCode());

                    // Only status 200 reaches parsing; a -1 message only dismisses the dialog.
                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mpm", jObj.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String response = appResponse.getContentData();
                        Logger.errorLog(response);
                        JSONObject jsonObject = new JSONObject(response);
                        getListingHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        getListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    getListingHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Bound at construction to the constructing thread's Looper, so list building and the callback
     * run on that thread.
     */
    Handler getListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A new list is made per message, so each callback receives a list this object no
            // longer touches.
            ArrayList<PromotionInfo> promotionList = new ArrayList<>();
            if (msg.what == 1) {
                try {
                    JSONObject jObj = (JSONObject) msg.obj;
                    // Without "profile_data", every item gets an empty business name and address.
                    String businessName = "";
                    String businessAddress = "";
                    if (jObj.has("profile_data")) {
                        JSONObject profileObj = jObj.getJSONObject("profile_data");
                        businessName = profileObj.getString("BusinessName");
                        businessAddress = profileObj.getString("BusinessAddress");
                    }
                    // An empty "data" array still calls the listener, with an empty list; a
                    // missing "data" key calls nothing.
                    if (jObj.has("data")) {
                        JSONArray jsonArray = jObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String csId = object.getString("id");
                            String csBusinessId = object.getString("businessid");
                            String csName = object.getString("name");
                            String csDescription = object.getString("text");
                            String csExpireDate = object.getString("expiredate");
                            // "expires" is read directly as a long, unlike "expiredate", which
                            // arrives as a string.
                            long nExpireRemaining = object.getLong("expires");
                            MediaInfo pImageInfo = null;
                            String stringImage = object.getString("image");
                            // The image is parsed as an object only when its string form passes
                            // CommonMethods.isValidJSONObject and is non-empty; otherwise the item
                            // keeps a null image.
                            if (CommonMethods.isValidJSONObject(stringImage) && stringImage.length() > 0) {
                                JSONObject spImageObj = object.getJSONObject("image");
                                // Only "image_thumb" is checked; once it is present,
                                // "image_medium" and "image_full" are required too.
                                if (spImageObj.has("image_thumb")) {
                                    String image_thumb = spImageObj.getString("image_thumb");
                                    String image_medium = spImageObj.getString("image_medium");
                                    String image_full = spImageObj.getString("image_full");
                                    pImageInfo = new MediaInfo(image_thumb, image_medium, image_full);
                                }
                            }
                            OptionType businessInfo = new OptionType(csBusinessId, businessName);
                            // Parsed as an int and then widened, so "1234" gives 1234L; a
                            // NumberFormatException from a non-numeric or out-of-range value is
                            // not a JSONException and is not caught below.
                            long nExpireDate = Integer.parseInt(csExpireDate);

                            PromotionInfo pInfo = new PromotionInfo();
                            pInfo.csId = csId;
                            pInfo.csName = csName;
                            pInfo.csDescription = csDescription;
                            pInfo.promotionImage = pImageInfo;
                            pInfo.businessInfo = businessInfo;
                            pInfo.nExpireDate = nExpireDate;
                            pInfo.nExpireRemaining = nExpireRemaining;
                            pInfo.csBusinessAddress = businessAddress;
                            promotionList.add(pInfo);
                        }

                        myListingListener.onGetMyList(promotionList);
                    }
                } catch (JSONException e) {
                    // One malformed item discards the whole list: the loop stops and the listener
                    // is not called.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    public interface MyListingListener extends EventListener {
        void onGetMyList(ArrayList<PromotionInfo> promotionArrayList);
    }

    public void setListener(MyListingListener listener) {
        myListingListener = listener;
    }
}
