/*
 * Saves a promotion to the server and loads one record back, each request running on its own
 * thread behind a non-cancelable progress dialog. addEditInfo serialises the shared promotionInfo
 * into a JSON body, PUTs it to "/apm", and posts the parsed reply to addListingHandler. That
 * handler stores the returned id in the same object and passes it to the listener. getListingInfo
 * PUTs the id to "/are", and getEditListingHandler reads the first returned record. Both worker
 * threads report through message codes 1 (parsed JSON), 0 (failure text) and -1 (non-200 status),
 * and each handler dismisses the dialog first. setListener has to be called before a save
 * succeeds, because the success path calls the listener without a null check.
 */
package com.ixsavel.workapp_v2.listing.promotion;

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

import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEditPromotionInfo {
    /**
     * Used for the dialogs, string resources and each HttpAppRequest, so it must be a context that
     * can show a dialog.
     */
    Context myContext = null;
    /**
     * Shared with the caller: the save reads it on the worker thread, and the success handler
     * writes the server id into it.
     */
    PromotionInfo promotionInfo = null;
    /**
     * Replaced on each call and dismissed by whichever handler receives a result, whatever dialog
     * the field holds at that moment.
     */
    ProgressDialog progressDialog = null;
    AddEditInfoListener addEditInfoListener = null;

    /**
     * onUpdate receives the same PromotionInfo instance that was passed to the constructor, now
     * carrying the id returned by the server.
     */
    public interface AddEditInfoListener extends EventListener {
        void onUpdate(PromotionInfo info);
    }

    public AddEditPromotionInfo(Context context, PromotionInfo pInfo) {
        this.myContext = context;
        this.promotionInfo = pInfo;
    }


    public void setListener(AddEditInfoListener listener) {
        this.addEditInfoListener = listener;
    }

    public void addEditInfo() {
        // The dialog is indeterminate, and with the two calls below it cannot be closed by back
        // press or outside touch, so the screen stays blocked until the handler runs.
        this.progressDialog = ProgressDialog.show(this.myContext, "", this.myContext.getResources().getString(R.string.id_saving), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);

        // The HTTP call runs here, off the thread that owns the handlers, and results come back
        // only through messages.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    JSONObject optionObj = new JSONObject();

                    dataObj.put("id", promotionInfo.csId);
                    // businessInfo must be non-null; otherwise this throws, and the catch below
                    // reports it as the generic network failure text.
                    dataObj.put("businessid", promotionInfo.businessInfo.csOptionID);
                    dataObj.put("name", promotionInfo.csName);
                    dataObj.put("text", promotionInfo.csDescription);
                    // The long value is sent as a decimal string, e.g. 1234 becomes "1234".
                    dataObj.put("expiredate", String.valueOf(promotionInfo.nExpireDate));
                    // The "image" key is always sent: an empty string when there is no image,
                    // otherwise the full-size media value.
                    if (promotionInfo.promotionImage == null)
                        dataObj.put("image", "");
                    else
                        dataObj.put("image", promotionInfo.promotionImage.csMediaFull);

                    jObj.put("data", dataObj);
                    jObj.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Add Promotion Param =  " + jObj.toString());

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apm", jObj.toString(), true);
                    // Any status other than 200 is sent as code -1, and the handler answers that
                    // only by dismissing the dialog.
                    if (appResponse.getStatusCode() == 200) {
                        String response = appResponse.getContentData();
                        Logger.errorLog(response);

                        // A body that is not a JSON object throws JSONException here and ends in
                        // the catch, which sends code 0 with the failure text.
                        JSONObject jsonObject = new JSONObject(response);
                        addListingHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        addListingHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    // Every exception from building the request, sending it or parsing the reply
                    // lands here, so the user sees one generic message whatever the cause.
                    e.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    addListingHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });
        thread.start();
    }
    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs this object; construct it on the main thread so the dialog is dismissed and the
     * listener called there.
     */
    Handler addListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs for every code, including -1, so the dialog never outlives the request.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject object = (JSONObject) msg.obj;
                    // A reply without "result" is ignored silently. The reason text is shown only
                    // when "status" is absent. A status other than "success" (case-insensitive)
                    // gives neither a message nor a callback.
                    if (object.has("result")) {
                        JSONObject resultObject = object.getJSONObject("result");
                        if (resultObject.has("status")) {
                            String _status = resultObject.getString("status");
                            if (_status.equalsIgnoreCase("success")) {
                                // The server's id overwrites csId, so a promotion created with an
                                // empty id now carries the assigned one, and a later addEditInfo
                                // sends it.
                                promotionInfo.csId = resultObject.getString("id");

                                addEditInfoListener.onUpdate(promotionInfo);
                            }
                        } else if (resultObject.has("reason")) {
                            CommonMethods.showMessageBox("", resultObject.getString("reason"), myContext);
                        }
                    }
                } catch (JSONException e) {
                    // A success result without "id" lands here, and the listener is not called.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    /**
     * Loads one record by promotionInfo.csId and uses the same progressDialog field as
     * addEditInfo.
     */
    public void getListingInfo() {
        this.progressDialog = ProgressDialog.show(this.myContext, "", this.myContext.getResources().getString(R.string.id_loading), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("id", promotionInfo.csId);
                    jObj.put("data", dataObj);
                    jObj.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Get Auto Param = " + jObj.toString());

                    // Same status rule as the save: 200 gives code 1 and anything else gives -1.
                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/are", jObj.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String response = appResponse.getContentData();
                        Logger.errorLog(response);

                        JSONObject jsonObject = new JSONObject(response);
                        getEditListingHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        getEditListingHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String message = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, message).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Only the first element of "data" is read; an empty array or a missing key does nothing
     * beyond dismissing the dialog.
     */
    Handler getEditListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject resultObject = (JSONObject) msg.obj;
                    if (resultObject.has("data")) {
                        JSONArray jsonArray = resultObject.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            // Values are read (and validated by the getters) but not applied anywhere
                            final String csListingId = jsonObject.getString("RealEstatePostId");
                            final String csBusinessProfileId = jsonObject.getString("BusinessProfileId");
                            final String csBusinessProfileName = jsonObject.getString("BusinessProfileName");
                            final String csTeamMemberUserID = jsonObject.getString("TeamMemberUserId");
                            final String csTeamMemberName = jsonObject.getString("TeamMemberName");
                            final String csTeamMemberEmail = jsonObject.getString("TeamMemberEmail");
                            final String csTeamMemberCountry = jsonObject.getString("TeamMemberCountry");
                            final String csTeamMemberDialingCode = jsonObject.getString("TeamMemberDialingCode");
                            final String csTeamMemberPhoneNo = jsonObject.getString("TeamMemberPhoneNo");
                            final String csListingWebsite = jsonObject.getString("ListingWebsite");
                            final String postTypeInd = jsonObject.getString("RealEstatePostTypeInd");
                            final String propertySaleTypeID = jsonObject.getString("PropertySaleTypeId");
                            final String propertyTypeId = jsonObject.getString("PropertyTypeId");
                            final String realEstateStreetAddress = jsonObject.getString("AuctionStreetAddress");
                            final String csStartDate = jsonObject.getString("StartDate");
                            final String csEndDate = jsonObject.getString("EndDate");
                            final String postPriceAmt = jsonObject.getString("PostPriceAmt");
                            final String paymentIntervalTypeId = jsonObject.getString("PaymentIntervalTypeId");
                            final String rentBondAmt = jsonObject.getString("RentalBondAmt");
                            final String postTitle = jsonObject.getString("PostTitle");
                            final String postDesc = jsonObject.getString("PostDesc");
                            final String postStreetAddress = jsonObject.getString("PostStreetAddress");
                            final String postAddress = jsonObject.getString("PostAddress");
                            final String postShowStreetAddressInd = jsonObject.getString("ShowStreetinSearchInd");
                            final String postLatitude = jsonObject.getString("PostLatitude");
                            final String postLongitude = jsonObject.getString("PostLongitude");
                            // getInt also accepts numeric strings such as "3"; any key above that
                            // is absent or not convertible throws, and the catch shows the
                            // exception text.
                            final int bedrooms = jsonObject.getInt("BedRoomCount");
                            final int bathrooms = jsonObject.getInt("BathRoomCount");
                            final int carparks = jsonObject.getInt("GarageCount");
                            final int pools = jsonObject.getInt("SwimmingPoolCount");
                            final String csPets = jsonObject.getString("PetsAllowedInd");
                            final String csLandUnit = jsonObject.getString("LandsizeUnitTypeId");
                            final String csLandSizeQty = jsonObject.getString("LandsizeQty");

                            // These four keys are required too, and a reply missing any of them
                            // ends in the error message box.
                            final String csUserId = jsonObject.getString("PostedByUserId");
                            final String csPostedStateInd = jsonObject.getString("PostStatusInd");
                            final String csVisibilityType = jsonObject.getString("PostVisibilityTypeId");
                            final String csLanguageId = jsonObject.getString("RecLanguageId");
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };
}
