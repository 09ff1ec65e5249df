/*
 * Sends a sale listing held in one shared Classified object to the server and copies the server's
 * replies back into it. Each public request method builds a JSON body on a new worker thread and
 * posts it with HttpAppRequest.putJSONData to an endpoint under the release base URL. The outcome
 * goes to a Handler as a message: 1 with the parsed reply, -1 for a non-200 status, and, from
 * every thread except the draft one, 0 with an error text. Each handler closes the shared progress
 * dialog (the draft handler has none), updates the Classified and calls the listener registered
 * for that request. That listener must be set before the request starts.
 */
package com.ixsavel.workapp_v2.listing.classified;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance is tied to one Classified for its whole life, and every request reads from and
 * writes into that same object. A load followed by a save therefore sends whatever values the load
 * stored.
 */
public class AddEditClassified {

    /**
     * Used to read string and boolean resources, to host the progress dialogs and message boxes,
     * and to build each HttpAppRequest.
     */
    private Context myContext;
    /**
     * Worker threads read this model's fields when they build a body, not when the public method
     * is called. Handlers write reply values into it; for example, csId is set after a successful
     * add, so the next save sends mode edit.
     */
    private Classified classified;
    /**
     * Holds only the most recently shown dialog and stays null until addEditInfo,
     * viewClassifiedInfo, updateClassfied or addEditInfoForEdit runs. Each handler dismisses
     * whatever this field holds when its message arrives, which is not necessarily the dialog its
     * own call opened.
     */
    private ProgressDialog progressDialog;

    /**
     * Read by the add, draft and view handlers, which call it directly on success. setListener
     * must therefore be called before addEditInfo, callForDraftApi or viewClassifiedInfo.
     */
    private AddEditInfoListener addEditInfoListener = null;
    /**
     * Read only by getClassifiedDetailHandler, which handles the reply to addEditInfoForEdit.
     * Register it with setListenerForEdit before that call.
     */
    private AddEditInfoListenerForEdit addEditInfoListenerForEdit = null;
    /**
     * Receives the outcome of updateClassfied. Register it with setUpdateListener before that
     * call.
     */
    private UpdateListener updateListener = null;

    /**
     * Besides storing the two references, construction initialises the Handler fields with the
     * no-argument constructor, which binds them to the constructing thread's Looper. That thread
     * must have a Looper, and every reply is handled there.
     */
    public AddEditClassified(Context context, Classified classified) {
        this.myContext = context;
        this.classified = classified;
    }

    /**
     * Replaces any earlier update listener; only updateClassifiedHandler reads this field.
     */
    public void setUpdateListener(UpdateListener objListener)
    {
        this.updateListener = objListener;
    }

    /**
     * Registers the receiver for add, draft and view replies; a second call replaces the first
     * receiver.
     */
    public void setListener(AddEditInfoListener objListener) {
        this.addEditInfoListener = objListener;

    }

    /**
     * Registers the receiver used only for replies to addEditInfoForEdit.
     */
    public void setListenerForEdit(AddEditInfoListenerForEdit objListener) {
        this.addEditInfoListenerForEdit = objListener;

    }

    /**
     * Saves the whole listing in one request to /addpost. The dialog is shown on the calling
     * thread, the body is built and sent on a new thread, and addUpdateHandler closes the dialog
     * and reports. This path reads addressInfo, currencyCountry, deliveryInfo.deliveryOption,
     * visibilityOption, selectedBusiness and contactInfo without fallbacks. If any of them is
     * null, the exception is caught and shown as the network-failure message.
     */
    public void addEditInfo() {

        // The saving text is read from resources before the dialog opens, so it follows the app's
        // current locale resources.
        String strMessage = myContext.getResources().getString(R.string.id_saving);
        progressDialog = ProgressDialog.show(myContext, "", strMessage, true);
        // Neither the back key nor an outside touch closes the dialog. It stays up until the
        // handler dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // All network work happens off the calling thread. Results come back only as messages to
        // addUpdateHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // A new request object is created for each call, built from the shared context.
                HttpAppRequest objRequest = new HttpAppRequest(myContext);
                try {
                    // jsonParam is the outer envelope holding data, images, mode and lang.
                    // dataJson carries the listing fields and is nested under data.
                    JSONObject jsonParam = new JSONObject();
                    JSONObject dataJson = new JSONObject();

                    // The same csId is sent in both add and edit modes; its emptiness is what
                    // later selects mode add.
                    dataJson.put("post_sale_item_id", classified.csId);
                    // Every body in this class that includes post_option uses AppConstants.SALE.
                    dataJson.put("post_option", AppConstants.SALE);
                    dataJson.put("post_title", classified.csName);
                    dataJson.put("post_description", classified.csDescription);
                    // delivery_instructions is always sent as an empty string.
                    dataJson.put("delivery_instructions", "");
                    dataJson.put("price", classified.csCost);
                    dataJson.put("street_address", classified.addressInfo.csStreetAddress);
                    // Sent as a JSON boolean. The load handlers read it back as a string and treat
                    // anything other than "0" as true.
                    dataJson.put("show_street_address", classified.addressInfo.isShowStreetAddress);
                    dataJson.put("address", classified.addressInfo.csLocation);
                    dataJson.put("latitude", classified.addressInfo.csLatitude);
                    dataJson.put("longitude", classified.addressInfo.csLongitude);
                    dataJson.put("area", classified.addressInfo.csArea);
                    dataJson.put("country", classified.addressInfo.csCountry);
                    dataJson.put("city", classified.addressInfo.csCity);
                    dataJson.put("state", classified.addressInfo.csState);
                    dataJson.put("postal_code", classified.addressInfo.csPostalCode);

                    // The same currency country id fills both PaypalCurrencyCountryId and
                    // PostCurrencyCountryId.
                    dataJson.put("PaypalCurrencyCountryId", classified.currencyCountry.csCountryID);

                    // Only deliveryType has a null fallback (an empty string). A null deliveryInfo
                    // or deliveryOption throws, and run reports it as the network-failure message.
                    dataJson.put("DeliveryChargeOptionInd", classified.deliveryInfo.deliveryOption.csOptionID);
                    dataJson.put("DeliveryChargeTypeId", classified.deliveryInfo.deliveryType == null ? "" : classified.deliveryInfo.deliveryType.csOptionID);
                    dataJson.put("CountryWideDeliveryChargeAmt", classified.deliveryInfo.csCountryWideCharges);
                    dataJson.put("InternationalDeliveryChargeAmt", classified.deliveryInfo.csInternationalCharges);
                    // The listing language comes from the model and is separate from the
                    // request-level lang code added to the envelope below.
                    dataJson.put("ProfileLanguage", classified.csListingLanguage);
                    // status is always the eActivate value, whatever eStatus the model holds.
                    dataJson.put("status", CommonMethods.ListingStatus.eActivate.getValue());
                    dataJson.put("PostCurrencyCountryId", classified.currencyCountry.csCountryID);
                    dataJson.put("PostVisibilityTypeId", classified.visibilityOption.csOptionID);
                    dataJson.put("ListingWebsite", classified.contactInfo.csWebSite);
                    // When no gateway is selected, both gateway keys are left out rather than sent
                    // empty.
                    if(classified.userPaymentGateway != null) {
                        dataJson.put("UserPaymentGatewayId", classified.userPaymentGateway.csOptionID);
                        dataJson.put("UserPaymentGatewayNickName", classified.userPaymentGateway.csOptionName);
                    }

                    dataJson.put("ProfileVisibilityItemId", "0");
                    dataJson.put("BusinessProfileId", classified.selectedBusiness.csOptionID);
                    // A null enquiry option is sent as an empty string.
                    dataJson.put("PostEnquiriesToInd", classified.contactInfo.selectedEnquiryOption == null ? "" : classified.contactInfo.selectedEnquiryOption.csOptionID);
                    // The team-member keys come from contactInfo. getClassifiedDetailHandler
                    // rebuilds contactInfo from these same keys, while getEditListingHandler
                    // rebuilds it without them.
                    dataJson.put("TeamMemberUserId", classified.contactInfo.csContactId);
                    dataJson.put("TeamMemberEmail", classified.contactInfo.csEmailAddress);
                    dataJson.put("TeamMemberCountry", classified.contactInfo.csCountryCode);
                    dataJson.put("TeamMemberDialingCode", classified.contactInfo.csDialCode);
                    dataJson.put("TeamMemberPhoneNo", classified.contactInfo.csPhoneNumber);

                    // Media are flattened into one array. Example: [image with a medium path,
                    // video with a URL, image with an empty medium path, image] gives order 1, a
                    // video entry with no order, nothing for the third item, then order 4. order
                    // is the list index plus one, not a running count.
                    JSONArray imageArray = new JSONArray();
                    for (int i = 0; i < classified.mediaInfoList.size(); i++) {
                        MediaInfo imageInfo = classified.mediaInfoList.get(i);
                        if (imageInfo.isImage) {
                            // An image is sent only when csMediumPath is non-empty, but the url
                            // sent is csMediaFull. A null csMediumPath throws.
                            if (imageInfo.csMediumPath.length() > 0) {
                                JSONObject imageJson = new JSONObject();
                                imageJson.put("url", imageInfo.csMediaFull);
                                imageJson.put("title", imageInfo.csMediaTitle);
                                imageJson.put("type", "image");
                                imageJson.put("order", i + 1);
                                imageArray.put(imageJson);
                            }
                        } else {
                            // A video needs a non-empty csMediaVideoURL. It carries MediaDuration
                            // instead of order.
                            if (imageInfo.csMediaVideoURL.length() > 0) {
                                JSONObject imageJson = new JSONObject();
                                imageJson.put("url", imageInfo.csMediaVideoURL);
                                imageJson.put("title", imageInfo.csMediaTitle);
                                imageJson.put("type", "video");
                                imageJson.put("MediaDuration", imageInfo.csMediaDurarion);
                                imageArray.put(imageJson);
                            }
                        }

                    }
                    // images sits beside data in the envelope and is left out entirely when no
                    // item qualified.
                    if (imageArray.length() > 0)
                        jsonParam.put("images", imageArray);

                    // RecCreatedFromApp is 6 when the isTablet boolean resource is true and 2
                    // otherwise.
                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        dataJson.put("RecCreatedFromApp", 6);
                    } else {
                        dataJson.put("RecCreatedFromApp", 2);
                    }

                    jsonParam.put("data", dataJson);
                    // The request-level language code is read once per request from CommonMethods.
                    String strLangCode = CommonMethods.getLangCode();

                    // The mode follows csId: "" gives add and "42" gives edit. A null csId throws
                    // here and ends as the network-failure message.
                    if(classified.csId.length()>0)
                        jsonParam.put("mode", "edit");
                    else
                        jsonParam.put("mode", "add");

                    jsonParam.put("lang", strLangCode);

                    // The full body, including the contact fields, is written through
                    // Logger.errorLog before it is sent.
                    Logger.errorLog("Add Classified Param = " + jsonParam.toString());

                    // The URL is the release-mode base URL plus /addpost. Because putJSONData
                    // returns the response, this worker thread waits here until the exchange
                    // finishes or throws.
                    AppResponse response = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/addpost", jsonParam.toString(), true);
                    // Only HTTP 200 is parsed. Any other status posts -1, which the handler treats
                    // as a quiet stop after the dialog closes.
                    switch (response.getStatusCode()) {

                        case HttpURLConnection.HTTP_OK:

                            String strContent = response.getContentData();
                            Logger.errorLog(strContent);

                            // A body that is not a JSON object throws JSONException here, and the
                            // catch below turns it into message 0.
                            JSONObject jsonObj = new JSONObject(strContent);
                            // Queues the parsed reply as what 1 on the looper that
                            // addUpdateHandler is bound to.
                            addUpdateHandler.obtainMessage(1, jsonObj).sendToTarget();

                            break;

                        default:
                            addUpdateHandler.sendEmptyMessage(-1);
                            break;
                    }

                } catch (Exception e) {
                    // Every exception in run ends here with the generic network-failure text,
                    // whether it comes from a null model field, the network or a malformed body.
                    e.printStackTrace();
                    // The resource string is read on the worker thread and travels in the message,
                    // so the handler only has to display it.
                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    addUpdateHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Handles the reply to addEditInfo. It accepts what 1 with a JSONObject, 0 with a String, or
     * -1 with no object.
     */
    Handler addUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Only addEditInfo posts here, and it always shows the dialog first, so progressDialog
            // is non-null. Closing it before the switch means it closes on every outcome.
            progressDialog.dismiss();
            switch (msg.what) {

                // For a non-200 reply, nothing happens beyond closing the dialog: no message box
                // and no listener call.
                case -1:
                    break;

                case 0:
                    CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                    break;

                case 1:
                    try {
                        JSONObject objResult = (JSONObject) msg.obj;
                        // A reply with no status, or with a non-success status and no reason, is
                        // ignored once the dialog has closed.
                        if (objResult.has("status")) {
                            String strStatus = objResult.getString("status");
                            // Success is matched case-insensitively, so "SUCCESS" also counts.
                            if (strStatus.equalsIgnoreCase("success")) {
                                // Storing the returned id makes the next addEditInfo or
                                // callForDraftApi on this object send mode edit for the same post.
                                classified.csId = objResult.getString("post_sale_item_id");
                                classified.csMessageHeading = objResult.getString("message_heading");
                                classified.csMessageText = objResult.getString("message_text");
                                // The listener receives the same Classified instance this object
                                // holds, already updated with the id and messages.
                                addEditInfoListener.onUpdate(classified);
                            } else if (objResult.has("reason")) {
                                // code is read whenever reason exists. If code is absent,
                                // getString throws, and the JSONException text is shown instead of
                                // the reason.
                                String strCode = objResult.getString("code");
                                String strReason = objResult.getString("reason");
                                // A code of gen_update, in any case, gets
                                // CommonMethods.showUpdateMessageBox; every other code gets a
                                // plain message box.
                                if (strCode.equalsIgnoreCase("gen_update"))
                                    CommonMethods.showUpdateMessageBox("", strReason, myContext);
                                else
                                    CommonMethods.showMessageBox("", strReason, myContext);
                            }
                        }

                    } catch (JSONException e) {
                        // A success reply missing message_heading or message_text also ends here.
                        // The model then holds the new id, but the listener is not called.
                        CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    }
                    break;
            }
        }
    };
    /**
     * Saves the listing as a draft in the background, sending the same /addpost body as
     * addEditInfo. It shows no dialog and posts no error text. A null deliveryInfo or
     * visibilityOption is sent as empty strings instead of failing. A successful reply still
     * reports through addEditInfoListener.
     */
    public void callForDraftApi() {
        new Thread(new Runnable() {

            @Override
            public void run() {

                HttpAppRequest objRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();
                    JSONObject dataJson = new JSONObject();

                    // After the first successful draft, csId holds the server id, so later drafts
                    // and full saves edit that same post.
                    dataJson.put("post_sale_item_id", classified.csId);
                    dataJson.put("post_option", AppConstants.SALE);
                    dataJson.put("post_title", classified.csName);
                    dataJson.put("post_description", classified.csDescription);
                    dataJson.put("delivery_instructions", "");
                    dataJson.put("price", classified.csCost);
                    dataJson.put("street_address", classified.addressInfo.csStreetAddress);
                    dataJson.put("show_street_address", classified.addressInfo.isShowStreetAddress);
                    dataJson.put("address", classified.addressInfo.csLocation);
                    dataJson.put("latitude", classified.addressInfo.csLatitude);
                    dataJson.put("longitude", classified.addressInfo.csLongitude);
                    dataJson.put("area", classified.addressInfo.csArea);
                    dataJson.put("country", classified.addressInfo.csCountry);
                    dataJson.put("city", classified.addressInfo.csCity);
                    dataJson.put("state", classified.addressInfo.csState);
                    dataJson.put("postal_code", classified.addressInfo.csPostalCode);

                    dataJson.put("PaypalCurrencyCountryId", classified.currencyCountry.csCountryID);

                    // A null deliveryInfo sends all four delivery keys as empty strings. A
                    // non-null deliveryInfo with a null deliveryOption still throws.
                    if(classified.deliveryInfo==null){
                        dataJson.put("DeliveryChargeOptionInd", "");
                        dataJson.put("DeliveryChargeTypeId", "");
                        dataJson.put("CountryWideDeliveryChargeAmt", "");
                        dataJson.put("InternationalDeliveryChargeAmt", "");
                    }else {
                        dataJson.put("DeliveryChargeOptionInd", classified.deliveryInfo.deliveryOption.csOptionID);
                        dataJson.put("DeliveryChargeTypeId", classified.deliveryInfo.deliveryType == null ? "" : classified.deliveryInfo.deliveryType.csOptionID);
                        dataJson.put("CountryWideDeliveryChargeAmt", classified.deliveryInfo.csCountryWideCharges);
                        dataJson.put("InternationalDeliveryChargeAmt", classified.deliveryInfo.csInternationalCharges);
                    }
                    dataJson.put("ProfileLanguage", classified.csListingLanguage);
                    dataJson.put("PostCurrencyCountryId", classified.currencyCountry.csCountryID);


                    dataJson.put("BusinessProfileId", classified.selectedBusiness.csOptionID);
                    dataJson.put("TeamMemberUserId", classified.contactInfo.csContactId);
                    dataJson.put("TeamMemberEmail", classified.contactInfo.csEmailAddress);
                    dataJson.put("TeamMemberCountry", classified.contactInfo.csCountryCode);
                    dataJson.put("TeamMemberDialingCode", classified.contactInfo.csDialCode);
                    dataJson.put("TeamMemberPhoneNo", classified.contactInfo.csPhoneNumber);

                    // The draft sends the same eActivate status value as a full save.
                    dataJson.put("status", CommonMethods.ListingStatus.eActivate.getValue());
                    if(classified.userPaymentGateway != null) {
                        dataJson.put("UserPaymentGatewayId", classified.userPaymentGateway.csOptionID);
                        dataJson.put("UserPaymentGatewayNickName", classified.userPaymentGateway.csOptionName);
                    }
                    if(classified.contactInfo.selectedEnquiryOption != null)
                        dataJson.put("PostEnquiriesToInd", classified.contactInfo.selectedEnquiryOption.csOptionID);
                    else
                        dataJson.put("PostEnquiriesToInd", "");

                    // visibilityOption may be null for a draft and becomes "" here; addEditInfo
                    // reads it without a fallback.
                    if(classified.visibilityOption==null)
                        dataJson.put("PostVisibilityTypeId", "");
                    else
                        dataJson.put("PostVisibilityTypeId",classified.visibilityOption.csOptionID);
                    dataJson.put("ListingWebsite", classified.contactInfo.csWebSite);
                    dataJson.put("ProfileVisibilityItemId", "0");

                    // Media follow the same filter and order rule as in addEditInfo, so order
                    // values keep list positions, with gaps where items were skipped.
                    JSONArray imageArray = new JSONArray();
                    for (int i = 0; i < classified.mediaInfoList.size(); i++) {
                        MediaInfo imageInfo = classified.mediaInfoList.get(i);
                        if (imageInfo.isImage) {
                            if (imageInfo.csMediumPath.length() > 0) {
                                JSONObject imageJson = new JSONObject();
                                imageJson.put("url", imageInfo.csMediaFull);
                                imageJson.put("title", imageInfo.csMediaTitle);
                                imageJson.put("type", "image");
                                imageJson.put("order", i + 1);
                                imageArray.put(imageJson);
                            }
                        } else {
                            if (imageInfo.csMediaVideoURL.length() > 0) {
                                JSONObject imageJson = new JSONObject();
                                imageJson.put("url", imageInfo.csMediaVideoURL);
                                imageJson.put("title", imageInfo.csMediaTitle);
                                imageJson.put("type", "video");
                                imageJson.put("MediaDuration", imageInfo.csMediaDurarion);
                                imageArray.put(imageJson);
                            }
                        }

                    }
                    if (imageArray.length() > 0)
                        jsonParam.put("images", imageArray);

                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        dataJson.put("RecCreatedFromApp", 6);
                    } else {
                        dataJson.put("RecCreatedFromApp", 2);
                    }

                    jsonParam.put("data", dataJson);
                    String strLangCode = CommonMethods.getLangCode();
                    // As in the full save, an empty csId gives mode add and a non-empty one gives
                    // edit.
                    if(classified.csId.length()>0)
                        jsonParam.put("mode", "edit");
                    else
                        jsonParam.put("mode", "add");

                    jsonParam.put("lang", strLangCode);

                    // The same log label as the full save is used, so draft and full bodies look
                    // alike in the log.
                    Logger.errorLog("Add Classified Param = " + jsonParam.toString());

                    // The draft shares the /addpost endpoint with the full save and the mode get
                    // load; only the body distinguishes them.
                    AppResponse response = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/addpost", jsonParam.toString(), true);
                    switch (response.getStatusCode()) {

                        case HttpURLConnection.HTTP_OK:

                            String strContent = response.getContentData();
                            Logger.errorLog(strContent);

                            JSONObject jsonObj = new JSONObject(strContent);
                            draftUpdateHandler.obtainMessage(1, jsonObj).sendToTarget();

                            break;

                        default:
                            // A non-200 draft reply ends quietly in draftUpdateHandler.
                            draftUpdateHandler.sendEmptyMessage(-1);
                            break;
                    }

                } catch (Exception e) {
                    // Exceptions here are only printed; no message is posted to the handler.
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Handles draft replies on the constructing thread's looper. It touches no dialog because
     * callForDraftApi opens none.
     */
    Handler draftUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case -1:
                    break;

                case 0:
                    String strMsg = (String)msg.obj;
                    break;

                case 1:
                    try {
                        JSONObject objResult = (JSONObject) msg.obj;
                        // Only a success status changes the model. Any other reply, and any
                        // JSONException below, is dropped without a message.
                        if (objResult.has("status")) {
                            String strStatus = objResult.getString("status");
                            if (strStatus.equalsIgnoreCase("success")) {
                                // The same three fields as a full save are stored: id, heading and
                                // message text.
                                classified.csId=objResult.getString("post_sale_item_id");
                                classified.csMessageHeading = objResult.getString("message_heading");
                                classified.csMessageText = objResult.getString("message_text");
                                // Reports through the same onUpdate as addEditInfo with the same
                                // model instance, so the receiver gets no separate signal that
                                // this came from a draft.
                                addEditInfoListener.onUpdate(classified);
                            }
                        }

                    } catch (JSONException e) {
                    }
                    break;
            }
        }
    };


    /**
     * Loads one listing by csId from /vis behind a loading dialog. getEditListingHandler then
     * overwrites most of the model with the reply.
     */
    public void viewClassifiedInfo() {


        String strMessage = myContext.getResources().getString(R.string.id_loading);
        progressDialog = ProgressDialog.show(myContext, "", strMessage, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest objRequest = new HttpAppRequest(myContext);

                try {

                    JSONObject jsonParam = new JSONObject();
                    JSONObject dataJson = new JSONObject();

                    // Only the id is sent. The outcome for an empty or unknown id depends entirely
                    // on what the server replies.
                    dataJson.put("id", classified.csId);
                    jsonParam.put("data", dataJson);
                    jsonParam.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Get Classified Param = " + jsonParam.toString());

                    // The body is {data:{id}, lang}, and the reply is parsed by
                    // getEditListingHandler.
                    AppResponse response = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vis", jsonParam.toString(), true);
                    switch (response.getStatusCode()) {

                        case HttpURLConnection.HTTP_OK:

                            String strContent = response.getContentData();
                            Logger.errorLog(strContent);

                            JSONObject jsonObj = new JSONObject(strContent);
                            getEditListingHandler.obtainMessage(1, jsonObj).sendToTarget();

                            break;

                        default:
                            getEditListingHandler.sendEmptyMessage(-1);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a malformed reply, is reported with the same
                    // network-failure text.
                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Parses a /vis reply into the shared model, using only the first element of salepostdetail.
     * An empty array leaves the model unchanged and calls no listener.
     */
    Handler getEditListingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // This handler checks the dialog before dismissing it, so it copes with a dialog that
            // is null or already closed.
            if(progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            switch (msg.what) {

                case -1:
                    break;

                case 0:
                    CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                    break;
                case 1:
                    try {
                        JSONObject objResult = (JSONObject) msg.obj;
                        // A reply with neither salepostdetail nor Error does nothing beyond
                        // closing the dialog.
                        if (objResult.has("salepostdetail")) {
                            JSONArray arrayData = objResult.getJSONArray("salepostdetail");
                            int nArrayLength = arrayData.length();

                            if (nArrayLength > 0) {
                                // Any elements after index 0 in salepostdetail are ignored.
                                JSONObject jsonAuction = arrayData.getJSONObject(0);

                                // In this block, getString throws JSONException for any absent
                                // key, which aborts the rest of the update. Fields already
                                // assigned before the throw, such as selectedBusiness and the
                                // gateway, stay changed.
                                String strID = jsonAuction.getString("post_sale_item_id");
                                String strStatus = jsonAuction.getString("status");
                                String strTitle = jsonAuction.getString("post_title");
                                String strDescription = jsonAuction.getString("post_description");
                                String strStreetAddressInd = jsonAuction.getString("show_street_address");
                                String strStreetAddress = jsonAuction.getString("street_address");

                                String strLocation = jsonAuction.getString("address");
                                String strDeliveryOptionID = jsonAuction.getString("DeliveryChargeOptionInd");
                                String strDeliveryTypeID = jsonAuction.getString("DeliveryChargeTypeId");
                                String strCountryWideDelivery = jsonAuction.getString("CountryWideDeliveryChargeAmt");
                                String strInternationalDelivery = jsonAuction.getString("InternationalDeliveryChargeAmt");
                                String strAuctionStartAmount = jsonAuction.getString("price");
                                String strPostCurrencyCountryID = jsonAuction.getString("PostCurrencyCountryId");
                                String strLatitude = jsonAuction.getString("latitude");
                                String strLongitude = jsonAuction.getString("longitude");
                                String strArea = jsonAuction.getString("area");
                                String strCity = jsonAuction.getString("city");
                                String strState = jsonAuction.getString("state");
                                // The reply uses the key postcode, while the save bodies send
                                // postal_code.
                                String strPostcode = jsonAuction.getString("postcode");
                                String strCountry = jsonAuction.getString("country");

                                // optString returns "" instead of throwing when a gateway key is
                                // missing.
                                String strUserPaymentGatewayNickName = jsonAuction.optString("UserPaymentGatewayNickName");
                                String strUserPaymentGatewayId = jsonAuction.optString("UserPaymentGatewayId");
                                String strPaymentGatewayId = jsonAuction.optString("PaymentGatewayId");

                                String strBusinessProfileId = jsonAuction.getString("BusinessProfileId");
                                String strPostEnquiriesToInd = jsonAuction.getString("PostEnquiriesToInd");

                                String strBusinessProfileName = jsonAuction.getString("BusinessProfileName");
                                // The phone number is optional. BusinessProfileName is read even
                                // when the id is empty, so that key must be present.
                                String strBusinessProfilePhoneNo = jsonAuction.has("BusinessProfilePhoneNo") ? jsonAuction.getString("BusinessProfilePhoneNo") : "";
                                OptionType optBusiness = null;
                                // An empty BusinessProfileId sets selectedBusiness to null here.
                                // The full save and the eBasic step read
                                // selectedBusiness.csOptionID, so it must be set again before
                                // those calls.
                                if (strBusinessProfileId != null && strBusinessProfileId.length() > 0) {
                                    optBusiness = new OptionType(strBusinessProfileId, strBusinessProfileName, strBusinessProfilePhoneNo);
                                }
                                classified.selectedBusiness = optBusiness;

                                OptionType optUserPaymentGateway = null;
                                // Gateway examples: id "7" with nickname "Shop" gives
                                // OptionType("7","Shop"). Id "0" gives an option with an empty id
                                // and that nickname. Id "" falls to
                                // CommonMethods.getNoneOptionType.
                                if (strUserPaymentGatewayId!=null && strUserPaymentGatewayNickName!=null && strUserPaymentGatewayId.length() > 0) {
                                    optUserPaymentGateway = new OptionType("0".equals(strUserPaymentGatewayId) ? "" : strUserPaymentGatewayId, strUserPaymentGatewayNickName);
                                } else
                                    optUserPaymentGateway = CommonMethods.getNoneOptionType(myContext);

                                classified.paymentGatewayId = strPaymentGatewayId;
                                classified.userPaymentGateway = optUserPaymentGateway;

                                // The enquiry option is mapped from its id through cross-reference
                                // data. The same result is stored in the replacement ContactInfo
                                // below, so this assignment only matters if a later getString
                                // throws first.
                                OptionType objEnquiryOption = CommonXRefMethods.getEnquiryOption(strPostEnquiriesToInd, myContext);
                                if(objEnquiryOption!=null && classified.contactInfo != null)
                                    classified.contactInfo.selectedEnquiryOption = objEnquiryOption;

                                // Both dates must be numeric; a non-numeric value throws
                                // JSONException.
                                long lPostDate = jsonAuction.getLong("post_date");
                                long lUpdateDate = jsonAuction.getLong("update_date");
                                String strActivityTrackingId = jsonAuction.getString("ActivityTrackingId");
                                String strOwner = jsonAuction.getString("owner");
                                // editing_allowed counts as true only for "1". It is required in
                                // this reply, while getClassifiedDetailHandler treats it as
                                // optional.
                                boolean isEditingAllowed = jsonAuction.getString("editing_allowed").equalsIgnoreCase("1");
                                // The value is discarded, but getString still throws when the key
                                // is missing, so isSameCountry must be present. The same holds for
                                // user_mobilenumber below.
                                jsonAuction.getString("isSameCountry");
                                String strMessageThreadID = jsonAuction.getString("MessageThreadId");
                                String strUserID = jsonAuction.getString("userid");
                                String strShareURL = jsonAuction.getString("share_url");
                                String strBitlyURL = jsonAuction.getString("share_url_bitly");
                                jsonAuction.getString("user_mobilenumber");
                                // Numeric flags: 1 means true and any other integer means false.
                                boolean isLiked = jsonAuction.getInt("is_liked") == 1 ? true : false;
                                boolean isBookMarked = jsonAuction.getInt("is_bookmarked") == 1 ? true : false;
                                // owner "1", in any case, marks the current user as the owner.
                                boolean isGiveAwayOwner = strOwner.equalsIgnoreCase("1") ? true : false;
                                boolean isSameCountry = jsonAuction.getInt("isSameCountry") == 1 ? true : false;
                                int nAverageRating = jsonAuction.getInt("average_rating");
                                int nTotalLike = jsonAuction.getInt("total_likes");
                                String strPostVisibilityTypeId = jsonAuction.getString("PostVisibilityTypeId");
                                String strWebSite = jsonAuction.getString("ListingWebsite");
                                String strLangCode = jsonAuction.getString("ProfileLanguage");

                                // images is required. An empty array yields an empty media list,
                                // which replaces any media the model held.
                                JSONArray arrImage = jsonAuction.getJSONArray("images");
                                ArrayList<MediaInfo> arrImageList = new ArrayList<MediaInfo>();
                                for (int i = 0; i < arrImage.length(); i++) {
                                    JSONObject objImage = arrImage.getJSONObject(i);
                                    String strMediaThumb = objImage.getString("image_thumb");
                                    String strMediaMedium = objImage.getString("image_medium");
                                    String strMediaFull = objImage.getString("image_full");
                                    String strPrimary = objImage.getString("coverimage");

                                    String strMediaType = objImage.getString("image_type");
                                    String videoUrl = objImage.has ("videoUrl") ?
                                            objImage.getString("videoUrl") : "";

                                    // Without an order key, the position in the reply plus one is
                                    // used; for example, the third entry gets 3.
                                    int nOrder = objImage.has("order") ?
                                            objImage.getInt("order") : i + 1;

                                    // image type "15" marks a video entry
                                    if (strMediaType.equalsIgnoreCase("15")) {
                                        // A video without a URL is skipped. When kept, its
                                        // coverimage value goes into csImageCover.
                                        if(videoUrl.length() > 0) {
                                            MediaInfo objMediaInfo = new MediaInfo();

                                            objMediaInfo.isImage = false;
                                            objMediaInfo.csMediaVideoURL = videoUrl;
                                            objMediaInfo.csImageCover = strPrimary;
                                            objMediaInfo.nMediaIndex = nOrder;

                                            arrImageList.add(objMediaInfo);
                                        }
                                    } else {
                                        // An image needs a non-empty image_full; the thumb, medium
                                        // and cover values go in through the MediaInfo
                                        // constructor.
                                        if(strMediaFull != null && strMediaFull.length() > 0) {
                                            MediaInfo objMediaInfo  = new MediaInfo(nOrder, strPrimary, strMediaThumb, strMediaMedium, strMediaFull);

                                            arrImageList.add(objMediaInfo);
                                        }
                                    }
                                }
                                // The list is sorted by CommonMethods.sortImageInfoList before it
                                // is stored, so the stored order need not match the reply order.
                                CommonMethods.sortImageInfoList(arrImageList);

                                // Visibility and delivery ids are mapped back to OptionType values
                                // through CommonXRefMethods using the context.
                                OptionType optVisibility = CommonXRefMethods.getVisibility(strPostVisibilityTypeId, myContext);
                                OptionType optDeliveryChargeOptionInd = CommonXRefMethods.getDeliveryChargeOptionInd(strDeliveryOptionID, myContext);
                                OptionType optDeliveryChargeTypeID = CommonXRefMethods.getDeliveryTypeInd(strDeliveryTypeID, myContext);

                                // Contact details parsed from the same JSON object become a
                                // one-element contactInfos list.
                                AppContact objContact = CommonMethods.parseContactFromJson(jsonAuction);
                                ArrayList<AppContact> arrContactsList = new ArrayList<AppContact>();
                                arrContactsList.add(objContact);

                                AddressInfo objAddress = new AddressInfo();
                                objAddress.csLocation = strLocation;
                                objAddress.csStreetAddress = strStreetAddress;
                                objAddress.csLatitude = strLatitude;
                                objAddress.csLongitude = strLongitude;
                                objAddress.csCity = strCity;
                                objAddress.csCountry = strCountry;
                                objAddress.csArea = strArea;
                                objAddress.csState = strState;
                                objAddress.csPostalCode = strPostcode;
                                // Any value other than "0", including "", turns the street-address
                                // flag on.
                                objAddress.isShowStreetAddress = !strStreetAddressInd.equalsIgnoreCase("0");

                                DeliveryInfo objDelivery = new DeliveryInfo();
                                objDelivery.deliveryOption = optDeliveryChargeOptionInd;
                                objDelivery.deliveryType = optDeliveryChargeTypeID;
                                objDelivery.csCountryWideCharges = strCountryWideDelivery;
                                objDelivery.csInternationalCharges = strInternationalDelivery;

                                // From here on, each listed model field is overwritten. Fields not
                                // assigned in this handler, such as selectedTeamMember, keep their
                                // previous values.
                                classified.csOwnerID = strUserID;
                                classified.csName = strTitle;
                                classified.csDescription = strDescription;
                                classified.isEditing_allowed = isEditingAllowed;
                                classified.createdDate = lPostDate;
                                classified.updateDate = lUpdateDate;
                                classified.totalLikes = nTotalLike;
                                classified.averageRating = nAverageRating;
                                classified.csListingLanguage = strLangCode;
                                classified.visibilityOption = optVisibility;
                                classified.csTrackingID = strActivityTrackingId;
                                classified.csMessageThreadID = strMessageThreadID;
                                classified.csBitlyURL = strBitlyURL;
                                classified.csShareURL = strShareURL;
                                classified.isOwner = isGiveAwayOwner;
                                classified.isBookmarked = isBookMarked;
                                classified.isLiked = isLiked;
                                classified.isSameCountry = isSameCountry;
                                classified.csId = strID;
                                // status must be an integer string; ListingStatus.fromInteger maps
                                // the parsed number to eStatus.
                                classified.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(strStatus));
                                classified.csCost = strAuctionStartAmount;
                                // The currency country is looked up from its id through
                                // CommonMethods, using the context.
                                classified.currencyCountry = CommonMethods.getSelectedCountry(strPostCurrencyCountryID, myContext);
                                classified.deliveryInfo = objDelivery;
                                classified.addressInfo = objAddress;
                                classified.mediaInfoList = arrImageList;
                                classified.contactInfos = arrContactsList;
                                // contactInfo is replaced by a new object that holds the website
                                // and the enquiry option looked up above.
                                ContactInfo objWebSite = new ContactInfo();
                                objWebSite.csWebSite = strWebSite;
                                objWebSite.selectedEnquiryOption = objEnquiryOption;
                                classified.contactInfo = objWebSite;
                                // The refreshed model is reported through the add/view listener.
                                addEditInfoListener.onUpdate(classified);
                            }

                        } else if (objResult.has("Error")) {

                            // When the reply holds an Error key, its text goes to onError rather
                            // than to a message box.
                            String sError = objResult.getString("Error");
                            addEditInfoListener.onError(sError);
                        }

                    } catch (JSONException e) {
                        // Parse failures show the exception text in a message box, and the
                        // listener is not called.
                        CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    }
                    break;
            }
        }
    };

    /**
     * Saves one step of an existing listing to /updatesale. Besides status, RecCreatedFromApp and
     * the step name, only the keys for the chosen step are sent. eBasic, ePhotos and eDelivery
     * have their own branches, and any other option sends the contact fields.
     */
    public void updateClassfied(final Classified.ClassifiedOptions classifiedOption){

        String strMessage = myContext.getResources().getString(R.string.id_saving);
        progressDialog = ProgressDialog.show(myContext, "", strMessage, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest objRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject jsonParam = new JSONObject();
                    JSONObject dataJson = new JSONObject();

                    // Every step sends the eActivate status value, whatever the model's eStatus
                    // is.
                    dataJson.put("status", CommonMethods.ListingStatus.eActivate.getValue());

                    if (classifiedOption  == Classified.ClassifiedOptions.eBasic) {
                        // Each branch sends post_sale_item_id, so csId must already hold the
                        // server id.
                        dataJson.put("post_sale_item_id", classified.csId);
                        dataJson.put("post_title", classified.csName);
                        dataJson.put("post_description", classified.csDescription);
                        dataJson.put("price", classified.csCost);
                        dataJson.put("PostCurrencyCountryId", classified.currencyCountry.csCountryID);
                        dataJson.put("ListingWebsite", classified.contactInfo.csWebSite);
                        dataJson.put("ProfileLanguage", classified.csListingLanguage);
                        // The basic step reads selectedBusiness.csOptionID, so selectedBusiness
                        // must be non-null here.
                        dataJson.put("BusinessProfileId", classified.selectedBusiness.csOptionID);
                    } else if(classifiedOption  == Classified.ClassifiedOptions.ePhotos) {
                        // isMediaChanged is sent exactly as stored in the model and is also
                        // written to the debug log.
                        dataJson.put("isMediaChanged", classified.isMediaChanged);
                        Log.d("logTag", "run: isMediaChanged : " + classified.isMediaChanged);
                        dataJson.put("post_sale_item_id", classified.csId);
                        JSONArray imageArray = new JSONArray();
                        // The filter and order rule are the same as in addEditInfo: order is the
                        // list index plus one.
                        for (int i = 0; i < classified.mediaInfoList.size(); i++) {
                            MediaInfo imageInfo = classified.mediaInfoList.get(i);
                            if (imageInfo.isImage) {
                                if (imageInfo.csMediumPath.length() > 0) {
                                    JSONObject imageJson = new JSONObject();
                                    imageJson.put("url", imageInfo.csMediaFull);
                                    imageJson.put("title", imageInfo.csMediaTitle);
                                    imageJson.put("type", "image");
                                    imageJson.put("order", i+1);
                                    imageArray.put(imageJson);
                                }
                            } else {
                                if(imageInfo.csMediaVideoURL.length() > 0) {
                                    JSONObject imageJson = new JSONObject();
                                    imageJson.put("url", imageInfo.csMediaVideoURL);
                                    imageJson.put("title", imageInfo.csMediaTitle);
                                    imageJson.put("type", "video");
                                    imageJson.put("MediaDuration", imageInfo.csMediaDurarion);
                                    imageArray.put(imageJson);
                                }
                            }

                        }
                        // Unlike the add path, images goes inside data and is sent even when
                        // empty, for example [] after every media item was removed.
                        dataJson.put("images", imageArray);
                    }else if(classifiedOption  == Classified.ClassifiedOptions.eDelivery) {
                        dataJson.put("post_sale_item_id", classified.csId);
                        // The delivery step also carries visibility, address, currency and gateway
                        // data. visibilityOption, addressInfo and deliveryInfo.deliveryOption must
                        // be non-null.
                        dataJson.put("PostVisibilityTypeId", classified.visibilityOption.csOptionID);
                        dataJson.put("show_street_address", classified.addressInfo.isShowStreetAddress);
                        dataJson.put("street_address", classified.addressInfo.csStreetAddress);
                        dataJson.put("address", classified.addressInfo.csLocation);
                        dataJson.put("latitude", classified.addressInfo.csLatitude);
                        dataJson.put("longitude", classified.addressInfo.csLongitude);
                        dataJson.put("area", classified.addressInfo.csArea);
                        dataJson.put("country", classified.addressInfo.csCountry);
                        dataJson.put("city", classified.addressInfo.csCity);
                        dataJson.put("state", classified.addressInfo.csState);
                        dataJson.put("postal_code", classified.addressInfo.csPostalCode);
                        dataJson.put("DeliveryChargeOptionInd", classified.deliveryInfo.deliveryOption.csOptionID);
                        dataJson.put("DeliveryChargeTypeId", classified.deliveryInfo.deliveryType == null ? "" : classified.deliveryInfo.deliveryType.csOptionID);
                        dataJson.put("CountryWideDeliveryChargeAmt", classified.deliveryInfo.csCountryWideCharges);
                        dataJson.put("InternationalDeliveryChargeAmt", classified.deliveryInfo.csInternationalCharges);
                        dataJson.put("post_option", AppConstants.SALE);
                        dataJson.put("delivery_instructions", "");
                        dataJson.put("PaypalCurrencyCountryId", classified.currencyCountry.csCountryID);
                        if(classified.userPaymentGateway != null) {
                            dataJson.put("UserPaymentGatewayId", classified.userPaymentGateway.csOptionID);
                            dataJson.put("UserPaymentGatewayNickName", classified.userPaymentGateway.csOptionName);
                        }
                    } else {
                        // Any option other than the three above lands here. It sends the contact
                        // step fields, including TeamMemberName, which the full save does not
                        // send.
                        dataJson.put("post_sale_item_id", classified.csId);
                        dataJson.put("BusinessProfileId", classified.selectedBusiness.csOptionID);
                        dataJson.put("PostEnquiriesToInd",classified.contactInfo.selectedEnquiryOption == null ? "" : classified.contactInfo.selectedEnquiryOption.csOptionID);
                        dataJson.put("TeamMemberUserId", classified.contactInfo.csContactId);
                        dataJson.put("TeamMemberEmail", classified.contactInfo.csEmailAddress);
                        dataJson.put("TeamMemberCountry", classified.contactInfo.csCountryCode);
                        dataJson.put("TeamMemberDialingCode", classified.contactInfo.csDialCode);
                        dataJson.put("TeamMemberPhoneNo", classified.contactInfo.csPhoneNumber);
                        dataJson.put("TeamMemberName", classified.contactInfo.csContactName);
                    }


                    // This uses the same tablet flag rule as the full save: 6 or 2.
                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        dataJson.put("RecCreatedFromApp", 6);
                    } else {
                        dataJson.put("RecCreatedFromApp", 2);
                    }

                    jsonParam.put("data", dataJson);

                    // The step name comes from ClassifiedOptions.toString, so the value the server
                    // sees depends on that mapping.
                    jsonParam.put("step", Classified.ClassifiedOptions.toString(classifiedOption));
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Update Classified Param = " + jsonParam.toString());

                    // The reply is handled by updateClassifiedHandler, which expects a nested
                    // result object.
                    AppResponse response = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updatesale", jsonParam.toString(), true);
                    switch (response.getStatusCode()) {

                        case HttpURLConnection.HTTP_OK:

                            String strContent = response.getContentData();
                            Logger.errorLog(strContent);

                            JSONObject jsonObj = new JSONObject(strContent);
                            updateClassifiedHandler.obtainMessage(1, jsonObj).sendToTarget();

                            break;

                        default:
                            updateClassifiedHandler.sendEmptyMessage(-1);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure while building, sending or parsing is reported with the
                    // network-failure text.
                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateClassifiedHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Handles /updatesale replies. Unlike the /addpost replies, the status sits inside a nested
     * result object, and the outcome goes to updateListener rather than to a message box.
     */
    Handler updateClassifiedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // updateClassfied sets progressDialog before starting its thread, so the field is
            // non-null here.
            progressDialog.dismiss();
            switch (msg.what) {

                case -1:
                    break;

                case 0:
                    CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                    break;

                case 1:
                    try {
                        JSONObject objResult = (JSONObject) msg.obj;
                        // With no result object, no status, or a failure without reason, only the
                        // dialog closes.
                        if (objResult.has("result")) {
                            JSONObject objUpdateResult = objResult.getJSONObject("result");
                            if (objUpdateResult.has("status")) {
                                String strStatus = objUpdateResult.getString("status");
                                if (strStatus.equalsIgnoreCase("success")) {
                                    // The heading and message text are stored on the model before
                                    // onSuccess, which also receives the msg string.
                                    classified.csMessageHeading = objUpdateResult.getString("message_heading");
                                    classified.csMessageText = objUpdateResult.getString("message_text");
                                    updateListener.onSuccess(objUpdateResult.getString("msg"), classified);
                                } else if (objUpdateResult.has("reason")) {
                                    // The failure reason goes to onFailure; the model is left
                                    // unchanged.
                                    updateListener.onFailure(objUpdateResult.getString("reason"));
                                }
                            }
                        }

                    } catch (JSONException e) {
                        CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    }
                    break;
            }
        }
    };

    /**
     * Parses the /addpost mode get reply from addEditInfoForEdit and reports through
     * addEditInfoListenerForEdit. It mirrors getEditListingHandler but reads a data array, treats
     * editing_allowed and the share URLs as optional, and also rebuilds the team-member details.
     */
    Handler getClassifiedDetailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {


            // addEditInfoForEdit sets progressDialog before its thread starts.
            progressDialog.dismiss();
            switch (msg.what) {

                case -1:
                    break;

                case 0:
                    CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                    break;

                case 1:
                    try {
                        JSONObject objResult = (JSONObject) msg.obj;
                        if (objResult.has("data")) {
                            JSONArray arrayData = objResult.getJSONArray("data");
                            int nArrayLength = arrayData.length();

                            // An empty data array changes nothing and calls no listener.
                            if (nArrayLength > 0) {
                                // Only the first element is used, as in the /vis handler.
                                JSONObject objData = arrayData.getJSONObject(0);

                                String strID = objData.getString("post_sale_item_id");
                                String strStatus = objData.getString("status");
                                String strTitle = objData.getString("post_title");
                                String strDescription = objData.getString("post_description");
                                String strStreetAddressInd = objData.getString("show_street_address");
                                String strStreetAddress = objData.getString("street_address");
                                String strLocation = objData.getString("address");
                                String strDeliveryOptionID = objData.getString("DeliveryChargeOptionInd");
                                String strDeliveryTypeID = objData.getString("DeliveryChargeTypeId");
                                String strCountryWideDelivery = objData.getString("CountryWideDeliveryChargeAmt");
                                String strInternationalDelivery = objData.getString("InternationalDeliveryChargeAmt");
                                String strAuctionStartAmount = objData.getString("price");
                                String strPostCurrencyCountryID = objData.getString("PostCurrencyCountryId");
                                String strLatitude = objData.getString("latitude");
                                String strLongitude = objData.getString("longitude");
                                String strArea = objData.getString("area");
                                String strCity = objData.getString("city");
                                String strState = objData.getString("state");
                                // As with /vis, the postcode key here maps to postal_code on save.
                                String strPostcode = objData.getString("postcode");
                                String strCountry = objData.getString("country");
                                String strUserPaymentGatewayNickName = objData.optString("UserPaymentGatewayNickName");
                                String strUserPaymentGatewayId = objData.optString("UserPaymentGatewayId");
                                String strPaymentGatewayId = objData.optString("PaymentGatewayId");
                                String strBusinessProfileId = objData.getString("BusinessProfileId");
                                String strPostEnquiriesToInd = objData.getString("PostEnquiriesToInd");

                                String strBusinessProfileName = objData.getString("BusinessProfileName");
                                String strBusinessProfilePhoneNo = objData.has("BusinessProfilePhoneNo") ? objData.getString("BusinessProfilePhoneNo") : "";
                                OptionType optBusiness = null;
                                // Unlike the /vis handler, an empty business id leaves the
                                // previous selectedBusiness in place instead of clearing it.
                                if (strBusinessProfileId != null && strBusinessProfileId.length() > 0) {
                                    optBusiness = new OptionType(strBusinessProfileId, strBusinessProfileName, strBusinessProfilePhoneNo);
                                    classified.selectedBusiness = optBusiness;
                                }

                                OptionType optUserPaymentGateway = null;
                                if (strUserPaymentGatewayId!=null && strUserPaymentGatewayNickName!=null && strUserPaymentGatewayId.length() > 0) {
                                    optUserPaymentGateway = new OptionType("0".equals(strUserPaymentGatewayId) ? "" : strUserPaymentGatewayId, strUserPaymentGatewayNickName);
                                } else
                                    optUserPaymentGateway = CommonMethods.getNoneOptionType(myContext);

                                classified.paymentGatewayId = strPaymentGatewayId;
                                classified.userPaymentGateway = optUserPaymentGateway;

                                // As in the /vis handler, this early assignment is later
                                // superseded by the rebuilt ContactInfo.
                                OptionType objEnquiryOption = CommonXRefMethods.getEnquiryOption(strPostEnquiriesToInd, myContext);
                                if(objEnquiryOption!=null && classified.contactInfo != null)
                                    classified.contactInfo.selectedEnquiryOption = objEnquiryOption;

                                long lPostDate = objData.getLong("post_date");
                                long lUpdateDate = objData.getLong("update_date");
                                String strActivityTrackingId = objData.getString("ActivityTrackingId");
                                String strOwner = objData.getString("owner");
                                // A missing editing_allowed means false, and missing share URLs
                                // default to empty strings.
                                boolean isEditingAllowed = objData.has("editing_allowed") ? objData.getString("editing_allowed").equalsIgnoreCase("1") : false;
                                objData.getString("isSameCountry");
                                String strMessageThreadID = objData.getString("MessageThreadId");
                                String strUserID = objData.getString("userid");
                                String strShareURL = objData.has("share_url") ? objData.getString("share_url") : "";
                                String strBitlyURL = objData.has("share_url_bitly") ? objData.getString("share_url_bitly") : "";
                                // The value is discarded, but the key is still required, because
                                // getString throws when it is absent.
                                objData.getString("user_mobilenumber");
                                boolean isLiked = objData.getInt("is_liked") == 1 ? true : false;
                                boolean isBookMarked = objData.getInt("is_bookmarked") == 1 ? true : false;
                                boolean isGiveAwayOwner = strOwner.equalsIgnoreCase("1") ? true : false;
                                boolean isSameCountry = objData.getInt("isSameCountry") == 1 ? true : false;
                                int nAverageRating = objData.getInt("average_rating");
                                int nTotalLike = objData.getInt("total_likes");
                                String strPostVisibilityTypeId = objData.getString("PostVisibilityTypeId");
                                String strWebSite = objData.getString("ListingWebsite");
                                String strLangCode = objData.getString("ProfileLanguage");

                                // images is required here too; an empty array clears the model's
                                // media list.
                                JSONArray arrImage = objData.getJSONArray("images");
                                ArrayList<MediaInfo> arrImageList = new ArrayList<MediaInfo>();
                                for (int i = 0; i < arrImage.length(); i++) {
                                    JSONObject objImage = arrImage.getJSONObject(i);
                                    String strMediaThumb = objImage.getString("image_thumb");
                                    String strMediaMedium = objImage.getString("image_medium");
                                    String strMediaFull = objImage.getString("image_full");
                                    String strPrimary = objImage.getString("coverimage");

                                    String strMediaType = objImage.getString("image_type");
                                    String videoUrl = objImage.has ("videoUrl")?
                                            objImage.getString("videoUrl") : "";
                                    int nOrder = objImage.has("order") ?
                                            objImage.getInt("order") : i + 1;
                                    // image type "15" marks a video entry
                                    if (strMediaType.equalsIgnoreCase("15")) {
                                        if(videoUrl.length() > 0) {
                                            MediaInfo objMediaInfo = new MediaInfo();

                                            objMediaInfo.isImage = false;
                                            objMediaInfo.csMediaVideoURL = videoUrl;
                                            objMediaInfo.csImageCover = strPrimary;
                                            objMediaInfo.nMediaIndex = nOrder;

                                            arrImageList.add(objMediaInfo);
                                        }

                                    } else {
                                        if(strMediaFull != null && strMediaFull.length() > 0) {
                                            arrImageList.add(new MediaInfo(nOrder, strPrimary, strMediaThumb, strMediaMedium, strMediaFull));
                                        }
                                    }
                                }
                                // The media list is sorted by CommonMethods before it replaces
                                // mediaInfoList.
                                CommonMethods.sortImageInfoList(arrImageList);
                                OptionType optVisibility = CommonXRefMethods.getVisibility(strPostVisibilityTypeId, myContext);
                                OptionType optDeliveryChargeOptionInd = CommonXRefMethods.getDeliveryChargeOptionInd(strDeliveryOptionID, myContext);
                                OptionType optDeliveryChargeTypeID = CommonXRefMethods.getDeliveryTypeInd(strDeliveryTypeID, myContext);

                                AppContact objContact = CommonMethods.parseContactFromJson(objData);
                                ArrayList<AppContact> arrContactsList = new ArrayList<AppContact>();
                                arrContactsList.add(objContact);

                                AddressInfo objAddress = new AddressInfo();
                                objAddress.csLocation = strLocation;
                                objAddress.csStreetAddress = strStreetAddress;
                                objAddress.csLatitude = strLatitude;
                                objAddress.csLongitude = strLongitude;
                                objAddress.csCity = strCity;
                                objAddress.csCountry = strCountry;
                                objAddress.csArea = strArea;
                                objAddress.csState = strState;
                                objAddress.csPostalCode = strPostcode;
                                objAddress.isShowStreetAddress = !strStreetAddressInd.equalsIgnoreCase("0");

                                DeliveryInfo objDelivery = new DeliveryInfo();
                                objDelivery.deliveryOption = optDeliveryChargeOptionInd;
                                objDelivery.deliveryType = optDeliveryChargeTypeID;
                                objDelivery.csCountryWideCharges = strCountryWideDelivery;
                                objDelivery.csInternationalCharges = strInternationalDelivery;

                                classified.csOwnerID = strUserID;
                                classified.csName = strTitle;
                                classified.csDescription = strDescription;
                                classified.isEditing_allowed = isEditingAllowed;
                                classified.createdDate = lPostDate;
                                classified.updateDate = lUpdateDate;
                                classified.totalLikes = nTotalLike;
                                classified.averageRating = nAverageRating;
                                classified.csListingLanguage = strLangCode;
                                classified.visibilityOption = optVisibility;
                                classified.csTrackingID = strActivityTrackingId;
                                classified.csMessageThreadID = strMessageThreadID;
                                classified.csBitlyURL = strBitlyURL;
                                classified.csShareURL = strShareURL;
                                classified.isOwner = isGiveAwayOwner;
                                classified.isBookmarked = isBookMarked;
                                classified.isLiked = isLiked;
                                classified.isSameCountry = isSameCountry;
                                classified.csId = strID;
                                // As in the /vis handler, status must parse as an integer.
                                classified.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(strStatus));
                                classified.csCost = strAuctionStartAmount;
                                classified.currencyCountry = CommonMethods.getSelectedCountry(strPostCurrencyCountryID, myContext);
                                classified.deliveryInfo = objDelivery;
                                classified.addressInfo = objAddress;
                                classified.mediaInfoList = arrImageList;
                                classified.contactInfos = arrContactsList;
                                // TeamMember's contactInfo is written directly, so this relies on
                                // the TeamMember constructor creating that object.
                                TeamMember objTeamMember = new TeamMember();
                                // The team-member keys are required. Each is read twice, giving
                                // selectedTeamMember and contactInfo separate objects with equal
                                // values.
                                objTeamMember.csUserID = objData.getString("TeamMemberUserId");
                                objTeamMember.csUserName = objData.getString("TeamMemberName");
                                objTeamMember.contactInfo.csEmailAddress = objData.getString("TeamMemberEmail");
                                objTeamMember.contactInfo.csCountryCode = objData.getString("TeamMemberCountry");
                                objTeamMember.contactInfo.csDialCode = objData.getString("TeamMemberDialingCode");
                                objTeamMember.contactInfo.csPhoneNumber = objData.getString("TeamMemberPhoneNo");
                                classified.selectedTeamMember = objTeamMember;
                                // contactInfo is rebuilt from the team-member fields, the website
                                // and the enquiry option looked up above.
                                ContactInfo objWebSite = new ContactInfo();
                                objWebSite.csContactId = objData.getString("TeamMemberUserId");
                                objWebSite.csContactName = objData.getString("TeamMemberName");
                                objWebSite.csEmailAddress = objData.getString("TeamMemberEmail");
                                objWebSite.csCountryCode = objData.getString("TeamMemberCountry");
                                objWebSite.csDialCode = objData.getString("TeamMemberDialingCode");
                                objWebSite.csPhoneNumber = objData.getString("TeamMemberPhoneNo");
                                objWebSite.csWebSite = strWebSite;
                                objWebSite.selectedEnquiryOption = objEnquiryOption;
                                classified.contactInfo = objWebSite;
                                // Reports through the edit listener, not through
                                // addEditInfoListener.
                                addEditInfoListenerForEdit.onUpdate(classified);
                            }

                        } else if (objResult.has("Error")) {
                            // The server's Error text goes to the edit listener's onError.
                            String sError = objResult.getString("Error");
                            addEditInfoListenerForEdit.onError(sError);
                        }

                    } catch (JSONException e) {
                        CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    }
                    break;
            }
        }
    };
    /**
     * Callback for updateClassfied: onSuccess receives the server's msg and the updated model, and
     * onFailure receives the server's reason. Both run on the handler's looper thread.
     */
    public interface UpdateListener extends EventListener {
        public void onSuccess(String astrMsg, Classified objClassified);
        public void onFailure(String astrReason);
    }
    /**
     * Fetches the full listing for editing by calling /addpost with mode get and sending only the
     * id and post option. The reply goes to getClassifiedDetailHandler behind a saving-text
     * dialog.
     */
    public void addEditInfoForEdit() {

        String strMessage = myContext.getResources().getString(R.string.id_saving);
        progressDialog = ProgressDialog.show(myContext, "", strMessage, true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

            @Override
            public void run() {

                HttpAppRequest objRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();
                    JSONObject dataJson = new JSONObject();

                    // csId must already be the server id; the body carries nothing else that
                    // identifies the listing.
                    dataJson.put("post_sale_item_id", classified.csId);
                    dataJson.put("post_option", AppConstants.SALE);
                    jsonParam.put("data", dataJson);

                    jsonParam.put("lang", CommonMethods.getLangCode());

                    // mode get makes the shared /addpost endpoint return the stored listing
                    // instead of saving one.
                    jsonParam.put("mode", "get");


                    Logger.errorLog("Add Classified Param = " + jsonParam.toString());

                    AppResponse response = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/addpost", jsonParam.toString(), true);
                    switch (response.getStatusCode()) {

                        case HttpURLConnection.HTTP_OK:

                            String strContent = response.getContentData();
                            Logger.errorLog(strContent);

                            JSONObject jsonObj = new JSONObject(strContent);
                            // Queues the parsed reply to getClassifiedDetailHandler, which fills
                            // the model and then notifies the edit listener.
                            getClassifiedDetailHandler.obtainMessage(1, jsonObj).sendToTarget();

                            break;

                        default:
                            // For a non-200 status, the dialog closes and nothing else happens.
                            getClassifiedDetailHandler.sendEmptyMessage(-1);
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String strMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    // Any failure shows the network-failure text in a message box.
                    getClassifiedDetailHandler.obtainMessage(0, strMessage).sendToTarget();
                }
            }
        }).start();
    }
    /**
     * Callback for addEditInfo, callForDraftApi and viewClassifiedInfo. onUpdate receives the
     * shared Classified after the handler has written the reply into it. onError is called only by
     * the /vis handler, with the server's Error text.
     */
    public interface AddEditInfoListener extends EventListener {
        public void onError(String csError);

        public void onUpdate(Classified Classified);
    }

    /**
     * Callback for addEditInfoForEdit only. It has the same shape as AddEditInfoListener but is
     * held in its own field, so the edit load can report to a different receiver.
     */
    public interface AddEditInfoListenerForEdit extends EventListener {
        public void onError(String csError);
        public void onUpdate(Classified Classified);
    }
}
