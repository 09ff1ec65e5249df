/*
 * Sends an auto listing held in an AutoInformation to the server, and loads one back, with each
 * request built and sent on its own background thread and each response passed to a Handler that
 * parses it and reports to a listener. addAutoInfo publishes a full listing, callForApiDraft saves
 * it as a draft, updateAuto sends one section, getListingInfo loads a listing for editing and
 * getViewAutoData loads one for display. updateAuto reports through UpdateListener and every other
 * path through AddEditAutoInfoListener, so the matching setter must run before the response
 * arrives. The calling method shows the shared progressDialog and its handler dismisses it.
 */
package com.ixsavel.workapp_v2.listing.auto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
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
 * One instance works on one AutoInformation. The add and draft handlers write the server's id and
 * messages back into that same object, so a later getListingInfo, getViewAutoData or updateAuto on
 * this instance sends the id the server returned. The Handler fields are built with the
 * no-argument constructor when the instance is created, which binds them to the looper of the
 * creating thread. The instance must therefore be created on a thread with a looper, normally the
 * UI thread, so that the dialogs and listener calls in handleMessage run there.
 */
public class AddEditAutoInfo {
    /**
     * Used for resources, progress dialogs and message boxes, and passed to HttpAppRequest and the
     * lookup helpers. getViewAutoData casts it to Activity, so that call needs an Activity context
     * or it throws ClassCastException before any dialog or request.
     */
    Context myContext;
    /**
     * Read field by field by the request builders on background threads, and written by the add
     * and draft handlers on the looper thread. Callers that change it while a request is being
     * built can see a mix of old and new values in the payload.
     */
    AutoInformation autoInformation;
    /**
     * Stays null until setListener is called. The add, draft, edit-load and view handlers call it
     * without a null check, so it must be set before any of those requests returns successfully.
     */
    AddEditAutoInfoListener addEditAutoInfoListener = null;
    /**
     * Stays null until setAutoUpdateListener is called. updateAutoHandler calls it without a null
     * check on success, on a server reason and on network failure.
     */
    UpdateListener updateListener = null;

    /**
     * Shared by all the calls. Each showing method replaces it, and the add, update and edit-load
     * handlers dismiss it without checking it. Those handlers therefore rely on their own method
     * having just assigned it. Two overlapping calls leave only the later dialog referenced.
     */
    ProgressDialog progressDialog;

    /**
     * Keeps both references as given, without copying. The Handler fields are initialised during
     * this construction, which is what ties them to the current thread's looper.
     */
    public AddEditAutoInfo(Context context, AutoInformation autoData) {
        myContext = context;
        autoInformation = autoData;
    }

    /**
     * Must be called before updateAuto's response is handled, because updateAutoHandler invokes
     * the listener unguarded.
     */
    public void setAutoUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * Reports the outcome of updateAuto. onSuccess receives the server's "msg" text together with
     * the same autoInformation this instance holds, now carrying the new message heading and text.
     * onFailure receives either the server's reason or the network failure string.
     */
    public interface UpdateListener extends EventListener {
        public void onSuccess(String msg, AutoInformation autoInformation);

        public void onFailure(String msg);
    }

    /**
     * Handles updateAuto's replies. what 1 carries the parsed response JSONObject and what 0
     * carries a ready-to-show error string.
     */
    Handler updateAutoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first, whatever the outcome, so the non-cancelable "saving" dialog from
            // updateAuto never outlives the reply.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // A response without "result", or with a status other than success, falls
                    // through. The dialog is closed, but no message or listener call follows.
                    if (responseObj.has("result")) {
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        if (resultObj.has("status")) {
                            String status = resultObj.getString("status");
                            // The status check ignores case. On success, message_heading,
                            // message_text and msg are all required; if any is missing, getString
                            // throws, the catch below shows the exception text, and onSuccess is
                            // not called.
                            if (status.equalsIgnoreCase("success")) {
                                autoInformation.csMessageHeading = resultObj.getString("message_heading");
                                autoInformation.csMessageText = resultObj.getString("message_text");
                                updateListener.onSuccess(resultObj.getString("msg"), autoInformation);
                            }
                        } else if (resultObj.has("reason")) {
                            // The reason is read only when "result" has no "status" key. A result
                            // that carries both is decided by its status alone.
                            String reason = resultObj.getString("reason");
                            CommonMethods.showMessageBox("", reason, myContext);
                            updateListener.onFailure(reason);
                        }
                    }
                } catch (JSONException ex) {
                    // A malformed success or reason payload shows the JSON error text but does not
                    // call onFailure, so the listener hears nothing in that case.
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // On a network failure, as for a reason, the message is shown and passed to
                // onFailure.
                String errorMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMsg, myContext);
                updateListener.onFailure(errorMsg);
            }
        }
    };

    /**
     * Receives the listing from the add, draft, edit-load and view paths. Add and draft pass this
     * instance's own autoInformation, and the two loads pass a newly built AutoInformation.
     * onError is called only from getViewListingHandler, when the response has an "Error" key.
     */
    public interface AddEditAutoInfoListener extends EventListener {
        void onUpdate(AutoInformation autoData);

        public void onError(String msg);
    }

    /**
     * Must be set before addAutoInfo, callForApiDraft, getListingInfo or getViewAutoData
     * completes, because their handlers call the listener without a null check.
     */
    public void setListener(AddEditAutoInfoListener listener) {
        this.addEditAutoInfoListener = listener;
    }

    /**
     * Handles addAutoInfo's replies, with the same what 1 and what 0 meaning as updateAutoHandler.
     * Only the success branch notifies the listener. Server reasons and network errors are shown
     * to the user in a message box instead.
     */
    Handler addAutoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Relies on addAutoInfo having assigned progressDialog just before starting the
            // request thread.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if (responseObj.has("result")) {
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        if (resultObj.has("status")) {
                            String status = resultObj.getString("status");
                            if (status.equalsIgnoreCase("success")) {
                                // The server's id replaces csId, so later calls on this instance
                                // that send csId use the server-assigned value. All three keys are
                                // required; a missing one goes to the catch, and onUpdate is
                                // skipped.
                                autoInformation.csId = resultObj.getString("id");
                                autoInformation.csMessageHeading = resultObj.getString("message_heading");
                                autoInformation.csMessageText = resultObj.getString("message_text");
                                addEditAutoInfoListener.onUpdate(autoInformation);
                            }
                        } else if (resultObj.has("reason")) {
                            // Both "code" and "reason" must be present. A reason without a code
                            // throws, and the user sees the JSON error text instead of the reason.
                            String reason_code = resultObj.getString("code");
                            String errorMsg = resultObj.getString("reason");

                            // The code comparison ignores case. Only the code gen_update goes
                            // through showUpdateMessageBox; every other code uses the plain
                            // message box.
                            if (reason_code.equalsIgnoreCase("gen_update")) {
                                CommonMethods.showUpdateMessageBox("", errorMsg, myContext);
                            } else {
                                CommonMethods.showMessageBox("", errorMsg, myContext);
                            }
                        }
                    }
                } catch (JSONException ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String errorMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMsg, myContext);
            }
        }
    };

    /**
     * Handles callForApiDraft's replies. It never touches progressDialog, because callForApiDraft
     * shows none. Its success branch mirrors addAutoHandler and calls
     * addEditAutoInfoListener.onUpdate with the updated autoInformation.
     */
    Handler draftUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if (responseObj.has("result")) {
                        JSONObject resultObj = responseObj.getJSONObject("result");
                        if (resultObj.has("status")) {
                            String status = resultObj.getString("status");
                            // The status check ignores case. id, message_heading and message_text
                            // must all be present, or the catch below swallows the exception and
                            // onUpdate is not called.
                            if (status.equalsIgnoreCase("success")) {
                                autoInformation.csId = resultObj.getString("id");
                                autoInformation.csMessageHeading = resultObj.getString("message_heading");
                                autoInformation.csMessageText = resultObj.getString("message_text");
                                addEditAutoInfoListener.onUpdate(autoInformation);
                            }
                        } else if (resultObj.has("reason")) {
                            // Only read when "result" has no "status" key. The value stays in this
                            // local and is not passed to the user or the listener.
                            String errorMsg = resultObj.getString("reason");
                        }
                    }
                } catch (JSONException ex) {

                }
            } else if (msg.what == 0) {
                // what 0 is matched here, but callForApiDraft posts only what 1 or what -1. A
                // non-200 draft reply therefore matches neither branch.
                String errorMsg = (String) msg.obj;

            }
        }
    };

    /**
     * Publishes the whole listing with status eActivate. It shows a non-cancelable saving dialog,
     * builds the payload and sends it on a new thread, and leaves the result to addAutoHandler.
     * The handler sets csId and the messages on autoInformation and calls onUpdate.
     */
    public void addAutoInfo() {

        // The dialog is indeterminate and is made non-cancelable by the next two lines, so the
        // user cannot close it by back press or outside touch. Only addAutoHandler closes it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The request and all reads of autoInformation run on this thread. Results go back only
        // through addAutoHandler messages, because UI work must happen on the handler's looper.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mHttpRequest = new HttpAppRequest(myContext);
                try {
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apo";

                    // Unlike the draft path, nothing here is null-checked except autoBusiness.
                    // opAutoFor, autoType, visibilityOption, addressInfo, contactInfo, its
                    // selectedEnquiryOption and currencyCountry must all be set. A null among them
                    // throws inside the try, and the user sees the network failure message.
                    JSONObject dataObj = new JSONObject();
                    dataObj.put("id", autoInformation.csId);
                    dataObj.put("PostTitle", autoInformation.csName);
                    dataObj.put("PostDesc", autoInformation.csDescription);
                    dataObj.put("AutoPostTypeInd", autoInformation.opAutoFor.csOptionID);
                    dataObj.put("AutoTypeId", autoInformation.autoType.csOptionID);
                    dataObj.put("RegistrationRef", autoInformation.csRegistration);
                    dataObj.put("AutoYear", autoInformation.csAutoYear);
                    // A listing without a business sends an empty BusinessProfileId rather than
                    // leaving the key out.
                    dataObj.put("BusinessProfileId", autoInformation.autoBusiness != null ? autoInformation.autoBusiness.csOptionID : "");

                    dataObj.put("PostVisibilityTypeId", autoInformation.visibilityOption.csOptionID);
                    // Sent as the fixed string "0" on every add, draft and contact update.
                    dataObj.put("PostVisibilityItemId", "0");
                    dataObj.put("PostStreetAddress", autoInformation.addressInfo.csStreetAddress);
                    dataObj.put("PostAddress", autoInformation.addressInfo.csLocation);
                    // The boolean is sent as the string "1" or "0". The load handlers map "0" back
                    // to false and any other value to true.
                    dataObj.put("ShowStreetinSearchInd", autoInformation.addressInfo.isShowStreetAddress ? "1" : "0");
                    dataObj.put("PostLatitude", autoInformation.addressInfo.csLatitude);
                    dataObj.put("PostLongitude", autoInformation.addressInfo.csLongitude);
                    dataObj.put("area", autoInformation.addressInfo.csArea);
                    dataObj.put("country", autoInformation.addressInfo.csCountry);
                    dataObj.put("city", autoInformation.addressInfo.csCity);
                    dataObj.put("state", autoInformation.addressInfo.csState);
                    dataObj.put("postal_code", autoInformation.addressInfo.csPostalCode);
                    dataObj.put("PostLanguage", autoInformation.csListingLanguage);

                    dataObj.put("TeamMemberUserId", autoInformation.contactInfo.csContactId);
                    dataObj.put("TeamMemberEmail", autoInformation.contactInfo.csEmailAddress);
                    dataObj.put("TeamMemberCountry", autoInformation.contactInfo.csCountryCode);
                    dataObj.put("TeamMemberDialingCode", autoInformation.contactInfo.csDialCode);
                    dataObj.put("TeamMemberPhoneNo", autoInformation.contactInfo.csPhoneNumber);

                    dataObj.put("PostEnquiriesToInd", autoInformation.contactInfo.selectedEnquiryOption.csOptionID);

                    dataObj.put("ListingWebsite", autoInformation.contactInfo.csWebSite);

                    dataObj.put("PostCurrencyCountryId", autoInformation.currencyCountry.csCountryID);
                    dataObj.put("PostPriceAmt", autoInformation.csCost);
                    // The three sale-dependent fields come from one case-insensitive check of
                    // opAutoFor against AutoInformation.SALE. When it matches,
                    // PaymentIntervalTypeId is "" and the sale price type and vehicle condition
                    // are sent. Otherwise PaymentIntervalTypeId is sent and the other two are "".
                    // Only the object the check selects has to be non-null.
                    dataObj.put("PaymentIntervalTypeId", autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE) ? "" : autoInformation.paymentInterval.csOptionID);
                    dataObj.put("AutoSalePriceTypeId", autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE) ? autoInformation.salePriceType.csOptionID : "");
                    dataObj.put("AutoNewUsedInd", autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE) ? autoInformation.vehicleCondition.csOptionID : "");
                    // Sets the listing to the eActivate status value. callForApiDraft differs here
                    // by sending eDraft, and updateAuto sends the listing's current eStatus.
                    dataObj.put("PostStatusInd", CommonMethods.ListingStatus.eActivate.getValue());


                    // Features are copied as-is in list order. An empty featuresList sends an
                    // empty AutoOptions array rather than omitting the key.
                    JSONArray featureArray = new JSONArray();
                    for (int k = 0; k < autoInformation.featuresList.size(); k++) {
                        featureArray.put(autoInformation.featuresList.get(k));
                    }
                    dataObj.put("AutoOptions", featureArray);

                    // Entries are filtered as they are copied. An image needs a non-empty
                    // csMediumPath, although its csMediaFull is what is sent as url. A video needs
                    // a non-empty csMediaVideoURL. Entries failing the check are skipped without
                    // error.
                    JSONArray fileInfoArray = new JSONArray();
                    for (int l = 0; l < autoInformation.mediaInfoList.size(); l++) {
                        MediaInfo mediaInfo = autoInformation.mediaInfoList.get(l);
                        if (mediaInfo.isImage) {
                            if (mediaInfo.csMediumPath.length() > 0) {
                                JSONObject fileObj = new JSONObject();
                                fileObj.put("url", mediaInfo.csMediaFull);
                                fileObj.put("title", mediaInfo.csMediaTitle);
                                fileObj.put("type", "image");
                                // order is the position in mediaInfoList plus one, so skipped
                                // entries leave gaps. Example: [image with medium path, video with
                                // empty URL, image with medium path] sends two image objects, with
                                // order 1 and order 3.
                                fileObj.put("order", l + 1);
                                fileInfoArray.put(fileObj);
                            }
                        } else {
                            // Video objects carry MediaDuration but no order key, unlike image
                            // objects.
                            if (mediaInfo.csMediaVideoURL.length() > 0) {
                                JSONObject fileObj = new JSONObject();
                                fileObj.put("url", mediaInfo.csMediaVideoURL);
                                fileObj.put("title", mediaInfo.csMediaTitle);
                                fileObj.put("type", "video");
                                fileObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                fileInfoArray.put(fileObj);
                            }
                        }
                    }
                    dataObj.put("images", fileInfoArray);

                    // 6 = Android tablet, 2 = Android phone
                    if (myContext.getResources().getBoolean(R.bool.isTablet))
                        dataObj.put("RecCreatedFromApp", 6);
                    else dataObj.put("RecCreatedFromApp", 2);

                    // The server expects the fields nested under "data", with the app's language
                    // code beside it. The same envelope is used by every request in this class,
                    // and updateAuto adds a step key to it.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", dataObj);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    // The full payload, including contact email and phone, is written through
                    // Logger.errorLog.
                    Logger.errorLog("Add Auto Param = " + jsonObject.toString());

                    AppResponse response = mHttpRequest.putJSONData(url, jsonObject.toString(), true);
                    // Only HTTP 200 is parsed. Any other status posts the network failure
                    // message, which addAutoHandler shows after dismissing the dialog.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        String mResponseData = response.getContentData();
                        Logger.errorLog(mResponseData);
                        // A 200 reply whose body is not valid JSON throws here. The catch below
                        // then reports it as the same network failure message.
                        JSONObject responseObj = new JSONObject(mResponseData);
                        addAutoHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else {
                        addAutoHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addAutoHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Saves the listing with PostStatusInd eDraft, in the background and without a progress
     * dialog. The payload matches addAutoInfo, except that visibility, enquiry option, payment
     * interval, sale price type, vehicle condition and contact details may be unset and are then
     * sent as empty strings. The result goes to draftUpdateHandler.
     */
    public void callForApiDraft() {
        // The draft request runs without a dialog. Because there is no failure message on any
        // path, a failed draft save is invisible to the user.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mHttpRequest = new HttpAppRequest(myContext);
                try {
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apo";

                    JSONObject dataObj = new JSONObject();
                    dataObj.put("id", autoInformation.csId);
                    dataObj.put("PostTitle", autoInformation.csName);
                    dataObj.put("PostDesc", autoInformation.csDescription);
                    dataObj.put("AutoPostTypeInd", autoInformation.opAutoFor.csOptionID);
                    // Unlike the fields that follow, opAutoFor, autoType, addressInfo,
                    // currencyCountry, featuresList and mediaInfoList are still read without null
                    // checks. If any is null, the exception is only printed below and no message
                    // reaches draftUpdateHandler.
                    dataObj.put("AutoTypeId", autoInformation.autoType.csOptionID);
                    dataObj.put("RegistrationRef", autoInformation.csRegistration);
                    dataObj.put("AutoYear", autoInformation.csAutoYear);
                    dataObj.put("BusinessProfileId", autoInformation.autoBusiness != null ? autoInformation.autoBusiness.csOptionID : "");
                    // A draft may lack a visibility choice; an empty string is then sent instead
                    // of an id.
                    if (autoInformation.visibilityOption == null)
                        dataObj.put("PostVisibilityTypeId", "");
                    else dataObj.put("PostVisibilityTypeId", autoInformation.visibilityOption.csOptionID);
                    dataObj.put("PostVisibilityItemId", "0");
                    // contactInfo may be null in a draft, in which case ListingWebsite and all
                    // five TeamMember fields below are sent as empty strings.
                    dataObj.put("ListingWebsite", autoInformation.contactInfo != null ? autoInformation.contactInfo.csWebSite : "");
                    dataObj.put("PostStreetAddress", autoInformation.addressInfo.csStreetAddress);
                    dataObj.put("PostAddress", autoInformation.addressInfo.csLocation);
                    dataObj.put("ShowStreetinSearchInd", autoInformation.addressInfo.isShowStreetAddress ? "1" : "0");
                    dataObj.put("PostLatitude", autoInformation.addressInfo.csLatitude);
                    dataObj.put("PostLongitude", autoInformation.addressInfo.csLongitude);
                    dataObj.put("area", autoInformation.addressInfo.csArea);
                    dataObj.put("country", autoInformation.addressInfo.csCountry);
                    dataObj.put("city", autoInformation.addressInfo.csCity);
                    dataObj.put("state", autoInformation.addressInfo.csState);
                    dataObj.put("postal_code", autoInformation.addressInfo.csPostalCode);
                    dataObj.put("PostLanguage", autoInformation.csListingLanguage);

                    if (autoInformation.contactInfo == null) {
                        dataObj.put("TeamMemberUserId", "");
                        dataObj.put("TeamMemberEmail", "");
                        dataObj.put("TeamMemberCountry", "");
                        dataObj.put("TeamMemberDialingCode", "");
                        dataObj.put("TeamMemberPhoneNo", "");
                    } else {
                        dataObj.put("TeamMemberUserId", autoInformation.contactInfo.csContactId);
                        dataObj.put("TeamMemberEmail", autoInformation.contactInfo.csEmailAddress);
                        dataObj.put("TeamMemberCountry", autoInformation.contactInfo.csCountryCode);
                        dataObj.put("TeamMemberDialingCode", autoInformation.contactInfo.csDialCode);
                        dataObj.put("TeamMemberPhoneNo", autoInformation.contactInfo.csPhoneNumber);
                    }
                    // The enquiry option needs both contactInfo and its selectedEnquiryOption. If
                    // either is null, an empty string is sent.
                    if (autoInformation.contactInfo != null && autoInformation.contactInfo.selectedEnquiryOption != null)
                        dataObj.put("PostEnquiriesToInd", autoInformation.contactInfo.selectedEnquiryOption.csOptionID);
                    else dataObj.put("PostEnquiriesToInd", "");
                    dataObj.put("PostCurrencyCountryId", autoInformation.currencyCountry.csCountryID);
                    dataObj.put("PostPriceAmt", autoInformation.csCost);
                    // A null paymentInterval gives "", and otherwise the sale rule from
                    // addAutoInfo applies. Example: a sale listing with a paymentInterval set
                    // still sends "", because the sale check wins.
                    if (autoInformation.paymentInterval == null)
                        dataObj.put("PaymentIntervalTypeId", "");
                    else
                        dataObj.put("PaymentIntervalTypeId", autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE) ? "" : autoInformation.paymentInterval.csOptionID);
                    // Same pattern for the sale-only fields. A null salePriceType or
                    // vehicleCondition gives "" even for a sale listing. When the object is set,
                    // it is sent only if opAutoFor matches SALE.
                    if (autoInformation.salePriceType == null)
                        dataObj.put("AutoSalePriceTypeId", "");
                    else
                        dataObj.put("AutoSalePriceTypeId", autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE) ? autoInformation.salePriceType.csOptionID : "");
                    if (autoInformation.vehicleCondition == null)
                        dataObj.put("AutoNewUsedInd", "");
                    else
                        dataObj.put("AutoNewUsedInd", autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE) ? autoInformation.vehicleCondition.csOptionID : "");
                    // The status sent is eDraft, which is how the server can tell this save from
                    // addAutoInfo's eActivate request on the same URL.
                    dataObj.put("PostStatusInd", CommonMethods.ListingStatus.eDraft.getValue());

                    JSONArray featureArray = new JSONArray();
                    for (int k = 0; k < autoInformation.featuresList.size(); k++) {
                        featureArray.put(autoInformation.featuresList.get(k));
                    }
                    dataObj.put("AutoOptions", featureArray);

                    JSONArray fileInfoArray = new JSONArray();
                    for (int l = 0; l < autoInformation.mediaInfoList.size(); l++) {
                        MediaInfo mediaInfo = autoInformation.mediaInfoList.get(l);
                        if (mediaInfo.isImage) {
                            if (mediaInfo.csMediumPath.length() > 0) {
                                JSONObject fileObj = new JSONObject();
                                fileObj.put("url", mediaInfo.csMediaFull);
                                fileObj.put("title", mediaInfo.csMediaTitle);
                                fileObj.put("type", "image");
                                fileObj.put("order", l + 1);
                                fileInfoArray.put(fileObj);
                            }
                        } else {
                            if (mediaInfo.csMediaVideoURL.length() > 0) {
                                JSONObject fileObj = new JSONObject();
                                fileObj.put("url", mediaInfo.csMediaVideoURL);
                                fileObj.put("title", mediaInfo.csMediaTitle);
                                fileObj.put("type", "video");
                                fileObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                fileInfoArray.put(fileObj);
                            }
                        }
                    }
                    dataObj.put("images", fileInfoArray);

                    // Same app-origin codes as in addAutoInfo.
                    if (myContext.getResources().getBoolean(R.bool.isTablet))
                        dataObj.put("RecCreatedFromApp", 6);
                    else dataObj.put("RecCreatedFromApp", 2);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", dataObj);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Add Auto Param = " + jsonObject.toString());

                    // The response goes to draftUpdateHandler, not addAutoHandler, because no
                    // dialog exists to dismiss here.
                    AppResponse response = mHttpRequest.putJSONData(url, jsonObject.toString(), true);
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        String mResponseData = response.getContentData();
                        Logger.errorLog(mResponseData);
                        JSONObject responseObj = new JSONObject(mResponseData);
                        draftUpdateHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else {
                        // what -1 matches neither handler branch, so a non-200 draft reply has no
                        // visible effect.
                        draftUpdateHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Exceptions here are printed only. No message is posted, so
                    // draftUpdateHandler never runs for them.
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Handles getListingInfo's reply by turning the first element of the "data" array into a new
     * AutoInformation, which it passes to onUpdate. The instance's own autoInformation is not
     * changed.
     */
    Handler getEditListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Relies on getListingInfo having just assigned progressDialog.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // A reply without "data", or with an empty array, closes the dialog and
                    // reports nothing to the listener.
                    if (responseObj.has("data")) {
                        JSONArray dataArray = responseObj.getJSONArray("data");
                        if (dataArray.length() > 0) {
                            JSONObject listingObj = dataArray.getJSONObject(0);

                            // Every key below is read with getString, getJSONArray or getInt, so
                            // each one is required. A single missing key throws before onUpdate,
                            // and the user sees the JSON error text instead of the listing.
                            String id = listingObj.getString("AutoPostId");
                            String strAutoTypeId = listingObj.getString("AutoTypeId");
                            String strAutoSalePriceTypeId = listingObj.getString("AutoSalePriceTypeId");
                            String strAutoNewUsedInd = listingObj.getString("AutoNewUsedInd");
                            String strAutoPostTypeInd = listingObj.getString("AutoPostTypeInd");
                            String strRegistrationRef = listingObj.getString("RegistrationRef");
                            String strAutoYear = listingObj.getString("AutoYear");
                            String strPostedByUserId = listingObj.getString("PostedByUserId");
                            String strBusinessProfileId = listingObj.getString("BusinessProfileId");
                            String strListingWebsite = listingObj.getString("ListingWebsite");

                            String strPostStatusInd = listingObj.getString("PostStatusInd");
                            String strPostVisibilityTypeId = listingObj.getString("PostVisibilityTypeId");
                            String title = listingObj.getString("PostTitle");
                            String description = listingObj.getString("PostDesc");
                            String strPostStreetAddress = listingObj.getString("PostStreetAddress");
                            String strPostAddress = listingObj.getString("PostAddress");
                            String strLocationModeInd = listingObj.getString("ShowStreetinSearchInd");
                            String latitude = listingObj.getString("PostLatitude");
                            String longitude = listingObj.getString("PostLongitude");
                            String cost = listingObj.getString("PostPriceAmt");
                            String strPaymentIntervalTypeId = listingObj.getString("PaymentIntervalTypeId");
                            String strPostCurrencyCountryId = listingObj.getString("PostCurrencyCountryId");
                            String strBusinessProfileName = listingObj.getString("BusinessProfileName");
                            String strPostEnquiriesToInd = listingObj.getString("PostEnquiriesToInd");
                            String strTeamMemberUserId = listingObj.getString("TeamMemberUserId");
                            String strTeamMemberEmail = listingObj.getString("TeamMemberEmail");
                            String strTeamMemberCountry = listingObj.getString("TeamMemberCountry");
                            String strTeamMemberDialingCode = listingObj.getString("TeamMemberDialingCode");
                            String strTeamMemberPhoneNo = listingObj.getString("TeamMemberPhoneNo");
                            String strTeamMemberName = listingObj.getString("TeamMemberName");
                            String strPostLanguage = listingObj.getString("RecLanguageId");

                            String strPostCity = listingObj.getString("PostCity");
                            String strPostArea = listingObj.getString("PostArea");
                            String strPostState = listingObj.getString("PostState");
                            String strPostPostcode = listingObj.getString("PostPostcode");
                            String strPostCountry = listingObj.getString("PostCountry");

                            JSONArray autoOptionsArray = listingObj.getJSONArray("AutoOptions");

                            // Declared once and reassigned for each media entry in the loop below.
                            String strVideoURL, strImageCoverInd, strMediaType;

                            ArrayList<String> featuresList = new ArrayList<>();
                            // Features keep the server's order. Each element is read as a string.
                            for (int h = 0; h < autoOptionsArray.length(); h++) {
                                featuresList.add(autoOptionsArray.getString(h));
                            }

                            JSONArray fileArray = listingObj.getJSONArray("images");
                            ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                            // Each server entry needs image_thumb, image_medium, image_full,
                            // coverimage and image_type, even for a video. videoUrl and order are
                            // optional.
                            for (int i = 0; i < fileArray.length(); i++) {
                                JSONObject fileObj = fileArray.getJSONObject(i);
                                String imageThumb = fileObj.getString("image_thumb");
                                String imageMedium = fileObj.getString("image_medium");
                                String imageFull = fileObj.getString("image_full");

                                strImageCoverInd = fileObj.getString("coverimage");
                                strMediaType = fileObj.getString("image_type");
                                if (fileObj.has("videoUrl"))
                                    strVideoURL = fileObj.getString("videoUrl");
                                else strVideoURL = "";
                                // Without an explicit order, an entry falls back to its array
                                // position plus one. Example: the second entry with no order key
                                // gets 2.
                                int order = i + 1;
                                if (fileObj.has("order"))
                                    order = fileObj.getInt("order");

                                // Entries whose image_type equals "15" become video MediaInfo, but
                                // only if videoUrl is non-empty. Every other entry becomes an
                                // image, but only if image_full is non-empty. Entries failing
                                // their check are dropped.
                                if (strMediaType.equalsIgnoreCase("15")) {
                                    if (strVideoURL.length() > 0) {
                                        MediaInfo info = new MediaInfo();
                                        info.isImage = false;
                                        info.csMediaVideoURL = strVideoURL;
                                        info.csImageCover = strImageCoverInd;
                                        info.nMediaIndex = order;
                                        mediaInfoList.add(info);
                                    }
                                } else {
                                    if (imageFull != null && imageFull.length() > 0) {
                                        MediaInfo info = new MediaInfo(order, strImageCoverInd, imageThumb, imageMedium, imageFull);
                                        mediaInfoList.add(info);
                                    }
                                }
                            }
                            // The list is handed to CommonMethods.sortImageInfoList after all
                            // entries are added, and the order values set above are what each
                            // MediaInfo carries into it.
                            CommonMethods.sortImageInfoList(mediaInfoList);

                            // Each server id is turned into an OptionType through a lookup helper.
                            // Whatever the helper returns, including null, is stored unchecked in
                            // the new listing.
                            OptionType autoForOption = AutoInformation.getAutoForOption(strAutoPostTypeInd, myContext);
                            OptionType autoType = CommonXRefMethods.getAutoType(strAutoTypeId, myContext, true);
                            OptionType salePriceType = CommonXRefMethods.getAutoSalePriceType(strAutoSalePriceTypeId, myContext);
                            OptionType vehicleCondition = CommonXRefMethods.getVehicleCondition(strAutoNewUsedInd, myContext);
                            OptionType intervalCode = CommonXRefMethods.getPaymentIntervalCode(strPaymentIntervalTypeId, myContext);
                            OptionType visibilityOption = CommonXRefMethods.getVisibility(strPostVisibilityTypeId, myContext);
                            OptionType businessType = null;
                            // A business is attached only when the profile id is non-empty.
                            // Otherwise autoBusiness stays null, which the request builders turn
                            // back into an empty BusinessProfileId.
                            if (strBusinessProfileId != null && strBusinessProfileId.length() > 0)
                                businessType = new OptionType(strBusinessProfileId, strBusinessProfileName);

                            // Filled from the TeamMember fields so that a later save can send them
                            // back under the same keys.
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csContactId = strTeamMemberUserId;
                            contactInfo.csContactName = strTeamMemberName;
                            contactInfo.csCountryCode = strTeamMemberCountry;
                            contactInfo.csDialCode = strTeamMemberDialingCode;
                            contactInfo.csPhoneNumber = strTeamMemberPhoneNo;
                            contactInfo.csEmailAddress = strTeamMemberEmail;
                            contactInfo.csWebSite = strListingWebsite;

                            // Builds a second copy of the team member details for
                            // selectedTeamMember. It writes into teamMember.contactInfo directly,
                            // so TeamMember must provide a non-null contactInfo.
                            TeamMember teamMember = new TeamMember();
                            teamMember.csUserID = strTeamMemberUserId;
                            teamMember.csUserName = strTeamMemberName;
                            teamMember.contactInfo.csEmailAddress = strTeamMemberEmail;
                            teamMember.contactInfo.csCountryCode = strTeamMemberCountry;
                            teamMember.contactInfo.csDialCode = strTeamMemberDialingCode;
                            teamMember.contactInfo.csPhoneNumber = strTeamMemberPhoneNo;

                            contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(strPostEnquiriesToInd, myContext);

                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = strPostAddress;
                            addressInfo.csStreetAddress = strPostStreetAddress;
                            addressInfo.csLatitude = latitude;
                            addressInfo.csLongitude = longitude;
                            addressInfo.csCity = strPostCity;
                            addressInfo.csCountry = strPostCountry;
                            addressInfo.csArea = strPostArea;
                            addressInfo.csState = strPostState;
                            addressInfo.csPostalCode = strPostPostcode;
                            // "0" means false, and any other value, including an empty string,
                            // means true.
                            addressInfo.isShowStreetAddress = strLocationModeInd.equalsIgnoreCase("0") ? false : true;

                            // A new object rather than autoInformation, so the listener decides
                            // whether to replace the instance's data.
                            AutoInformation copyListingInfo = new AutoInformation();
                            copyListingInfo.csId = id;
                            copyListingInfo.csName = title;
                            copyListingInfo.csDescription = description;
                            copyListingInfo.csRegistration = strRegistrationRef;
                            copyListingInfo.csAutoYear = strAutoYear;
                            copyListingInfo.csOwnerID = strPostedByUserId;
                            copyListingInfo.csCost = cost;
                            // PostStatusInd must hold an integer string. parseInt's
                            // NumberFormatException is not a JSONException, so the catch below
                            // does not handle it.
                            copyListingInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(strPostStatusInd));
                            copyListingInfo.csListingLanguage = strPostLanguage;
                            copyListingInfo.opAutoFor = autoForOption;
                            copyListingInfo.autoType = autoType;
                            copyListingInfo.salePriceType = salePriceType;
                            copyListingInfo.autoBusiness = businessType;
                            copyListingInfo.paymentInterval = intervalCode;
                            copyListingInfo.vehicleCondition = vehicleCondition;
                            copyListingInfo.visibilityOption = visibilityOption;
                            copyListingInfo.currencyCountry = CommonMethods.getSelectedCountry(strPostCurrencyCountryId, myContext);
                            copyListingInfo.addressInfo = addressInfo;
                            copyListingInfo.contactInfo = contactInfo;
                            copyListingInfo.mediaInfoList = mediaInfoList;
                            copyListingInfo.featuresList = featuresList;
                            copyListingInfo.selectedTeamMember = teamMember;

                            addEditAutoInfoListener.onUpdate(copyListingInfo);
                        }
                    }
                } catch (JSONException ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String errorMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMsg, myContext);
            }
        }
    };

    /**
     * Loads one listing for editing. It shows a non-cancelable loading dialog, sends only
     * autoInformation.csId on a new thread, and leaves parsing to getEditListingHandler. csId must
     * be set before the call.
     */
    public void getListingInfo() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mHttpRequest = new HttpAppRequest(myContext);
                try {
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apo";

                    JSONObject dataObj = new JSONObject();
                    // The id is the only field sent. The server answers with the full listing in a
                    // "data" array.
                    dataObj.put("id", autoInformation.csId);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", dataObj);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Get Auto Param = " + jsonObject.toString());

                    AppResponse response = mHttpRequest.putJSONData(url, jsonObject.toString(), true);
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        String mResponseData = response.getContentData();
                        Logger.errorLog(mResponseData);
                        JSONObject responseObj = new JSONObject(mResponseData);
                        getEditListingHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else {
                        getEditListingHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Handles getViewAutoData's reply. The first "autopost" element becomes a display-oriented
     * AutoInformation, with owner, like, bookmark, rating, dates and share links, which is passed
     * to onUpdate. A reply carrying "Error" instead goes to onError.
     */
    Handler getViewListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Guarded, unlike the other handlers, because getViewAutoData skips the dialog when
            // the activity is destroyed. progressDialog may then be null, or may belong to an
            // earlier call.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // "autopost" is checked before "Error", so a reply carrying both is treated as
                    // a listing.
                    if (responseObj.has("autopost")) {
                        JSONArray dataArray = responseObj.getJSONArray("autopost");
                        if (dataArray.length() > 0) {
                            JSONObject listingObj = dataArray.getJSONObject(0);

                            String id = listingObj.getString("AutoPostId");
                            String strAutoTypeId = listingObj.getString("AutoTypeId");
                            String strAutoSalePriceTypeId = listingObj.getString("AutoSalePriceTypeId");
                            String strAutoNewUsedInd = listingObj.getString("AutoNewUsedInd");
                            String strAutoPostTypeInd = listingObj.getString("AutoPostTypeInd");
                            String strRegistrationRef = listingObj.getString("RegistrationRef");
                            // The value is discarded, but getString still throws when the key is
                            // missing, so PostedByUserId remains required.
                            listingObj.getString("PostedByUserId");
                            String strBusinessProfileId = listingObj.getString("BusinessProfileId");
                            String strShare_URL = listingObj.getString("share_url");
                            String strShare_URL_Bitly = listingObj.getString("share_url_bitly");
                            String strListingWebsite = listingObj.getString("ListingWebsite");


                            String strPostStatusInd = listingObj.getString("PostStatusInd");
                            String strPostVisibilityTypeId = listingObj.getString("PostVisibilityTypeId");
                            String title = listingObj.getString("PostTitle");
                            String description = listingObj.getString("PostDesc");
                            String strPostStreetAddress = listingObj.getString("PostStreetAddress");
                            String strPostAddress = listingObj.getString("PostAddress");
                            String strLocationModeInd = listingObj.getString("ShowStreetinSearchInd");
                            String latitude = listingObj.getString("PostLatitude");
                            String longitude = listingObj.getString("PostLongitude");
                            String cost = listingObj.getString("PostPriceAmt");
                            String strPaymentIntervalTypeId = listingObj.getString("PaymentIntervalTypeId");
                            String strPostCurrencyCountryId = listingObj.getString("PostCurrencyCountryId");
                            String strBusinessProfileName = listingObj.getString("BusinessProfileName");
                            String strBusinessProfilePhoneNo = listingObj.getString("BusinessProfilePhoneNo");
                            String strPostEnquiriesToInd = listingObj.getString("PostEnquiriesToInd");
                            String strPostLanguage = listingObj.getString("RecLanguageId");
                            String strPostTrackingId = listingObj.getString("ActivityTrackingId");

                            String isOwner = listingObj.getString("owner");
                            String isEditingAllowed = listingObj.getString("editing_allowed");
                            String strOwnerUserId = listingObj.getString("OwnerUserId");

                            // Flags and counters are read as integers. postdate and updatedate are
                            // read as longs and stored unchanged in the listing.
                            int is_liked = listingObj.getInt("is_liked");
                            int is_bookmarked = listingObj.getInt("is_bookmarked");
                            int is_same_country = listingObj.getInt("isSameCountry");
                            int average_rating = listingObj.getInt("average_rating");
                            int total_likes = listingObj.getInt("total_likes");
                            long postDate = listingObj.getLong("postdate");
                            long updateDate = listingObj.getLong("updatedate");

                            // An integer flag is true only when it equals 1; the string flags
                            // owner and editing_allowed are true only when they equal "1".
                            // Example: is_liked 2 gives false.
                            boolean bLiked = is_liked == 1;
                            boolean isSameCountry = is_same_country == 1;
                            boolean bOwner = isOwner.equalsIgnoreCase("1");
                            boolean bEditingallowed = isEditingAllowed.equalsIgnoreCase("1");
                            boolean bBookmarked = is_bookmarked == 1;

                            JSONArray autoOptionsArray = listingObj.getJSONArray("AutoOptions");


                            String strVideoURL, strImageCoverInd, strMediaType;

                            ArrayList<String> featuresList = new ArrayList<>();
                            for (int h = 0; h < autoOptionsArray.length(); h++) {
                                featuresList.add(autoOptionsArray.getString(h));
                            }

                            JSONArray fileArray = listingObj.getJSONArray("images");
                            ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                            for (int i = 0; i < fileArray.length(); i++) {
                                JSONObject fileObj = fileArray.getJSONObject(i);
                                String imageThumb = fileObj.getString("image_thumb");
                                String imageMedium = fileObj.getString("image_medium");
                                String imageFull = fileObj.getString("image_full");

                                strImageCoverInd = fileObj.getString("coverimage");
                                strMediaType = fileObj.getString("image_type");
                                if (fileObj.has("videoUrl"))
                                    strVideoURL = fileObj.getString("videoUrl");
                                else strVideoURL = "";
                                // The fallback order here is the array position plus two, one more
                                // than in getEditListingHandler. Example: the first entry with no
                                // order key gets 2.
                                int order = i + 2;
                                if (fileObj.has("order"))
                                    order = fileObj.getInt("order");


                                if (strMediaType.equalsIgnoreCase("15")) {
                                    if (strVideoURL.length() > 0) {
                                        MediaInfo info = new MediaInfo();
                                        info.isImage = false;
                                        info.csMediaVideoURL = strVideoURL;
                                        info.csImageCover = strImageCoverInd;
                                        info.nMediaIndex = order;
                                        mediaInfoList.add(info);
                                    }
                                } else {
                                    if (imageFull != null && imageFull.length() > 0) {
                                        MediaInfo info = new MediaInfo(order, strImageCoverInd, imageThumb, imageMedium, imageFull);
                                        mediaInfoList.add(info);
                                    }
                                }
                            }
                            CommonMethods.sortImageInfoList(mediaInfoList);

                            OptionType autoForOption = AutoInformation.getAutoForOption(strAutoPostTypeInd, myContext);
                            OptionType autoType = CommonXRefMethods.getAutoType(strAutoTypeId, myContext, true);
                            OptionType salePriceType = CommonXRefMethods.getAutoSalePriceType(strAutoSalePriceTypeId, myContext);
                            OptionType paymentType = CommonXRefMethods.getPaymentIntervalCode(strPaymentIntervalTypeId, myContext);
                            OptionType visibilityOption = CommonXRefMethods.getVisibility(strPostVisibilityTypeId, myContext);
                            OptionType vehicleCondition = CommonXRefMethods.getVehicleCondition(strAutoNewUsedInd, myContext);
                            OptionType businessType = null;
                            if (strBusinessProfileId != null && strBusinessProfileId.length() > 0)
                                businessType = new OptionType(strBusinessProfileId, strBusinessProfileName, strBusinessProfilePhoneNo);

                            // Holds only the enquiry option and, further down, the website. The
                            // team members for display come separately from TeamMemberArray into
                            // contactInfos.
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(strPostEnquiriesToInd, myContext);

                            // Only location, street, coordinates and the show-street flag are
                            // filled in. City, area, state, postal code and country are not read
                            // in the view.
                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = strPostAddress;
                            addressInfo.csStreetAddress = strPostStreetAddress;
                            addressInfo.csLatitude = latitude;
                            addressInfo.csLongitude = longitude;
                            addressInfo.isShowStreetAddress = strLocationModeInd.equalsIgnoreCase("0") ? false : true;

                            AutoInformation copyListingInfo = new AutoInformation();
                            copyListingInfo.csId = id;
                            copyListingInfo.csOwnerID = strOwnerUserId;
                            copyListingInfo.csName = title;
                            copyListingInfo.csDescription = description;
                            copyListingInfo.csRegistration = strRegistrationRef;

                            copyListingInfo.createdDate = postDate;
                            copyListingInfo.updateDate = updateDate;
                            copyListingInfo.csBitlyURL = strShare_URL_Bitly;
                            copyListingInfo.csShareURL = strShare_URL;
                            copyListingInfo.csTrackingID = strPostTrackingId;
                            copyListingInfo.csCost = cost;
                            // As in the edit handler, a non-numeric PostStatusInd throws
                            // NumberFormatException, which the JSONException catch does not
                            // handle.
                            copyListingInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(strPostStatusInd));
                            copyListingInfo.csListingLanguage = strPostLanguage;
                            copyListingInfo.isSameCountry = isSameCountry;
                            copyListingInfo.isOwner = bOwner;
                            copyListingInfo.isEditing_allowed = bEditingallowed;
                            copyListingInfo.opAutoFor = autoForOption;
                            copyListingInfo.isLiked = bLiked;
                            copyListingInfo.isBookmarked = bBookmarked;
                            copyListingInfo.totalLikes = total_likes;
                            copyListingInfo.averageRating = average_rating;

                            copyListingInfo.autoType = autoType;
                            copyListingInfo.salePriceType = salePriceType;
                            copyListingInfo.autoBusiness = businessType;
                            copyListingInfo.paymentInterval = paymentType;
                            copyListingInfo.visibilityOption = visibilityOption;
                            copyListingInfo.vehicleCondition = vehicleCondition;
                            copyListingInfo.currencyCountry = CommonMethods.getSelectedCountry(strPostCurrencyCountryId, myContext);
                            copyListingInfo.addressInfo = addressInfo;

                            contactInfo.csWebSite = strListingWebsite;
                            copyListingInfo.contactInfo = contactInfo;
                            // TeamMemberArray is required. A missing key throws JSONException
                            // before onUpdate.
                            copyListingInfo.contactInfos = CommonMethods.getTeamMemberList(listingObj.getJSONArray(("TeamMemberArray")));
                            copyListingInfo.mediaInfoList = mediaInfoList;
                            copyListingInfo.featuresList = featuresList;

                            addEditAutoInfoListener.onUpdate(copyListingInfo);
                        }
                    } else if (responseObj.has("Error")) {
                        String strMessage = responseObj.getString("Error");
                        // Only this path uses onError. The server's text goes to the listener and
                        // is not shown in a message box here.
                        addEditAutoInfoListener.onError(strMessage);
                    }
                } catch (JSONException ex) {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String errorMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMsg, myContext);
            }
        }
    };

    /**
     * Loads one listing for display from the "/vapo" endpoint, sending only csId. myContext must
     * be an Activity because of the cast below.
     */
    public void getViewAutoData() {
        // A destroyed activity gets no dialog, but the request still runs, and
        // getViewListingHandler still delivers the result to the listener.
        if (!((Activity) myContext).isDestroyed()) {
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mHttpRequest = new HttpAppRequest(myContext);
                try {
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vapo";

                    JSONObject dataObj = new JSONObject();
                    dataObj.put("id", autoInformation.csId);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", dataObj);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Get Auto Param = " + jsonObject.toString());

                    AppResponse response = mHttpRequest.putJSONData(url, jsonObject.toString(), true);
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        String mResponseData = response.getContentData();
                        Logger.errorLog(mResponseData);
                        JSONObject responseObj = new JSONObject(mResponseData);
                        getViewListingHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else {
                        getViewListingHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getViewListingHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Saves one section of an existing listing, chosen by updateType, to "/updateauto", with the
     * section name sent as "step". It shows a non-cancelable saving dialog. updateAutoHandler
     * reports the result to UpdateListener, which must be set first.
     */
    public void updateAuto(AutoInformation.AutoOptions updateType) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mHttpRequest = new HttpAppRequest(myContext);
                try {
                    String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updateauto";

                    JSONObject dataObj = new JSONObject();
                    // Each recognised section sends the id plus only its own fields. For any other
                    // AutoOptions value, dataObj holds only PostStatusInd and RecCreatedFromApp.
                    if (updateType == AutoInformation.AutoOptions.eBasic) {
                        dataObj.put("id", autoInformation.csId);
                        dataObj.put("BusinessProfileId", autoInformation.autoBusiness != null ? autoInformation.autoBusiness.csOptionID : "");
                        dataObj.put("RegistrationRef", autoInformation.csRegistration);
                        dataObj.put("AutoYear", autoInformation.csAutoYear);
                        dataObj.put("AutoTypeId", autoInformation.autoType.csOptionID);
                        dataObj.put("PostTitle", autoInformation.csName);
                        dataObj.put("PostDesc", autoInformation.csDescription);
                        dataObj.put("PostLanguage", autoInformation.csListingLanguage);

                        JSONArray featureArray = new JSONArray();
                        for (int k = 0; k < autoInformation.featuresList.size(); k++) {
                            featureArray.put(autoInformation.featuresList.get(k));
                        }
                        dataObj.put("AutoOptions", featureArray);
                    } else if (updateType == AutoInformation.AutoOptions.ePricingLocation) {
                        dataObj.put("id", autoInformation.csId);
                        dataObj.put("AutoPostTypeInd", autoInformation.opAutoFor.csOptionID);
                        dataObj.put("PostPriceAmt", autoInformation.csCost);
                        dataObj.put("PostCurrencyCountryId", autoInformation.currencyCountry.csCountryID);
                        dataObj.put("PostStreetAddress", autoInformation.addressInfo.csStreetAddress);
                        dataObj.put("PostAddress", autoInformation.addressInfo.csLocation);
                        dataObj.put("PostLatitude", autoInformation.addressInfo.csLatitude);
                        dataObj.put("PostLongitude", autoInformation.addressInfo.csLongitude);
                        dataObj.put("area", autoInformation.addressInfo.csArea);
                        dataObj.put("country", autoInformation.addressInfo.csCountry);
                        dataObj.put("city", autoInformation.addressInfo.csCity);
                        dataObj.put("state", autoInformation.addressInfo.csState);
                        dataObj.put("postal_code", autoInformation.addressInfo.csPostalCode);
                        dataObj.put("ShowStreetinSearchInd", autoInformation.addressInfo.isShowStreetAddress ? "1" : "0");
                        // Same sale rule as addAutoInfo. Example: a listing matching SALE sends an
                        // empty PaymentIntervalTypeId and dereferences salePriceType and
                        // vehicleCondition, so a null in either throws. The user then sees the
                        // network failure message.
                        dataObj.put("PaymentIntervalTypeId", autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE) ? "" : autoInformation.paymentInterval.csOptionID);
                        dataObj.put("AutoSalePriceTypeId", autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE) ? autoInformation.salePriceType.csOptionID : "");
                        dataObj.put("AutoNewUsedInd", autoInformation.opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE) ? autoInformation.vehicleCondition.csOptionID : "");
                    } else if (updateType == AutoInformation.AutoOptions.eContact) {
                        dataObj.put("id", autoInformation.csId);
                        // contactInfo, its selectedEnquiryOption and visibilityOption must be
                        // non-null for this section; only autoBusiness may be null.
                        dataObj.put("PostEnquiriesToInd", autoInformation.contactInfo.selectedEnquiryOption.csOptionID);
                        dataObj.put("PostVisibilityTypeId", autoInformation.visibilityOption.csOptionID);
                        dataObj.put("PostVisibilityItemId", "0");
                        dataObj.put("ListingWebsite", autoInformation.contactInfo.csWebSite);
                        dataObj.put("BusinessProfileId", autoInformation.autoBusiness != null ? autoInformation.autoBusiness.csOptionID : "");
                        dataObj.put("TeamMemberUserId", autoInformation.contactInfo.csContactId);
                        dataObj.put("TeamMemberEmail", autoInformation.contactInfo.csEmailAddress);
                        dataObj.put("TeamMemberCountry", autoInformation.contactInfo.csCountryCode);
                        dataObj.put("TeamMemberDialingCode", autoInformation.contactInfo.csDialCode);
                        dataObj.put("TeamMemberPhoneNo", autoInformation.contactInfo.csPhoneNumber);
                    } else if (updateType == AutoInformation.AutoOptions.ePhotos) {
                        // isMediaChanged is sent along with the media list so that the server
                        // receives the flag next to the images.
                        dataObj.put("isMediaChanged", autoInformation.isMediaChanged);
                        dataObj.put("id", autoInformation.csId);
                        JSONArray fileInfoArray = new JSONArray();
                        // Same filtering and position-based order as in addAutoInfo. Example: an
                        // image at index 2 is sent with order 3 even if index 1 was skipped.
                        for (int l = 0; l < autoInformation.mediaInfoList.size(); l++) {
                            MediaInfo mediaInfo = autoInformation.mediaInfoList.get(l);
                            if (mediaInfo.isImage) {
                                if (mediaInfo.csMediumPath.length() > 0) {
                                    JSONObject fileObj = new JSONObject();
                                    fileObj.put("url", mediaInfo.csMediaFull);
                                    fileObj.put("title", mediaInfo.csMediaTitle);
                                    fileObj.put("type", "image");
                                    fileObj.put("order", l + 1);
                                    fileInfoArray.put(fileObj);
                                }
                            } else {
                                if (mediaInfo.csMediaVideoURL.length() > 0) {
                                    JSONObject fileObj = new JSONObject();
                                    fileObj.put("url", mediaInfo.csMediaVideoURL);
                                    fileObj.put("title", mediaInfo.csMediaTitle);
                                    fileObj.put("type", "video");
                                    fileObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                    fileInfoArray.put(fileObj);
                                }
                            }
                        }
                        dataObj.put("images", fileInfoArray);
                    }
                    // Sent with every section and taken from the listing's current eStatus, so
                    // eStatus must be non-null or the request fails with the network failure
                    // message.
                    dataObj.put("PostStatusInd", autoInformation.eStatus.getValue());
                    // 6 = Android tablet, 2 = Android phone
                    if (myContext.getResources().getBoolean(R.bool.isTablet))
                        dataObj.put("RecCreatedFromApp", 6);
                    else dataObj.put("RecCreatedFromApp", 2);

                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data", dataObj);
                    // The step string is produced by AutoInformation.AutoOptions.toString from
                    // updateType and sits beside "data" in the envelope, not inside it.
                    jsonObject.put("step", AutoInformation.AutoOptions.toString(updateType));
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Update Auto Param = " + jsonObject.toString());

                    AppResponse response = mHttpRequest.putJSONData(url, jsonObject.toString(), true);
                    // As in the other request methods, only a 200 reply is parsed. Any other
                    // status sends updateAutoHandler the network failure string, which it shows
                    // and passes to onFailure.
                    if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        String mResponseData = response.getContentData();
                        Logger.errorLog(mResponseData);
                        JSONObject responseObj = new JSONObject(mResponseData);
                        updateAutoHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else {
                        updateAutoHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    // Any exception, including a null field read while building the payload, ends
                    // in the same network failure message.
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateAutoHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }
}
