/*
 * Builds JSON requests for an RV or auto listing, sends them from background threads, and reports
 * the replies to listeners on the main thread. Each call starts a Thread that PUTs a body with
 * "data" and "lang" to /apo, /vapo or /updateauto under the release base URL, and hands the parsed
 * reply to its own Handler as message 1. All calls but the draft also show a non-cancelable
 * progress dialog and post failures as message 0 with a localized string. Add, draft and update
 * read the RVAutoInformation given to the constructor and write server fields back into it, while
 * the edit and view loads build and return a new object.
 */
package com.ixsavel.workapp_v2.listing.rv_auto;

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

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEditRVAutoInfo {

    /**
     * The listing that add, draft, update and both loads read from; the loads use only its csId.
     * It is the caller's own instance, so the handlers' writes are visible to the caller without
     * copying: a new csId after add or draft, and the message heading and text after any
     * successful save.
     */
    RVAutoInformation rvAutoInformation;
    Context myContext;
    /**
     * Replaced by each call that shows a dialog and dismissed by the matching handler. The add,
     * edit and update handlers dismiss it without a null check, so each expects its own method to
     * have shown it first; the view handler checks for null and isShowing. callForApiDraft never
     * touches it.
     */
    ProgressDialog progressDialog;
    /**
     * Used by the add, draft, edit load and view load handlers; stays null until setListener is
     * called.
     */
    AddEditAutoInfoListener addEditAutoInfoListener = null;
    /**
     * Used only by updateAutoHandler, which calls both of its methods without a null check, so
     * setAutoUpdateListener has to come before updateAuto.
     */
    UpdateListener updateListener = null;

    /**
     * Receives results of add, draft, edit load and view load. After add or draft, onUpdate gets
     * the held object; after a load, it gets a newly built one. onError is called from the view
     * load, for a failed status from add and for any failure of the edit load. The listener must
     * be set before those calls, because the handlers call it without a null check.
     */
    public interface AddEditAutoInfoListener extends EventListener {
        void onUpdate(RVAutoInformation rvAutoInformation);

        void onError(String error);
    }

    /**
     * Receives the outcome of updateAuto. onSuccess gets the server's "msg" text together with the
     * held object, whose message heading and text were just written; onFailure gets either a
     * reason from the server or the localized network failure string.
     */
    public interface UpdateListener extends EventListener {
        void onSuccess(String msg, RVAutoInformation rvAutoInformation);

        void onFailure(String error);
    }

    /**
     * Stores the caller's object itself, not a copy, so any change the caller makes to it before a
     * worker thread reads its fields goes into that request.
     */
    public AddEditRVAutoInfo(Context context, RVAutoInformation mainItem) {
        myContext = context;
        this.rvAutoInformation = mainItem;
    }

    public void setAutoUpdateListener(UpdateListener listener) {
        updateListener = listener;
    }

    public void setListener(AddEditAutoInfoListener listener) {
        addEditAutoInfoListener = listener;
    }

    /**
     * Posts the complete listing as active. Unlike callForApiDraft it reads visibilityOption,
     * contactInfo, its selectedEnquiryOption, currencyCountry and the sale-dependent options
     * without null checks, so each must be set. A null one throws inside the thread, the catch
     * turns it into the network failure message, and the user sees that box rather than the cause.
     */
    public void addAutoInfo() {
        // Shown on the calling thread before the worker starts, and neither back nor an outside
        // touch closes it, so the screen stays blocked until addAutoHandler dismisses it for a
        // reply or a failure.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources()
                .getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest objRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject objParam = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    // A listing not yet saved sends whatever csId holds; after a successful add or
                    // draft the handler has stored the server id here, so a repeated call sends
                    // that id.
                    jsonObject.put("id", rvAutoInformation.csId);
                    jsonObject.put("PostTitle", rvAutoInformation.csName);
                    jsonObject.put("PostDesc", rvAutoInformation.csDescription);
                    jsonObject.put("AutoListingGroupInd", 2);
                    jsonObject.put("AutoPostTypeInd", rvAutoInformation.opAutoFor.csOptionID);
                    jsonObject.put("AutoTypeId", rvAutoInformation.autoType.csOptionID);
                    jsonObject.put("RegistrationRef", rvAutoInformation.csRegistration);
                    jsonObject.put("AutoYear", rvAutoInformation.csAutoYear);
                    // A listing with no business profile sends an empty string; the edit load
                    // reverses this by leaving rvAutoBusiness null when the reply's
                    // BusinessProfileId is empty.
                    jsonObject.put("BusinessProfileId", rvAutoInformation.rvAutoBusiness != null
                            ? rvAutoInformation.rvAutoBusiness.csOptionID : "");
                    jsonObject.put("PostVisibilityTypeId", rvAutoInformation.visibilityOption.csOptionID);
                    jsonObject.put("PostVisibilityItemId", "0");
                    jsonObject.put("PostStreetAddress", rvAutoInformation.addressInfo.csStreetAddress);
                    jsonObject.put("PostAddress", rvAutoInformation.addressInfo.csLocation);
                    // The flag goes out as the string "1" or "0". Both load handlers read it back
                    // by testing for anything other than "0", so a round trip keeps the value.
                    jsonObject.put("ShowStreetinSearchInd", rvAutoInformation.addressInfo
                            .isShowStreetAddress ? "1" : "0");
                    jsonObject.put("PostLatitude", rvAutoInformation.addressInfo.csLatitude);
                    jsonObject.put("PostLongitude", rvAutoInformation.addressInfo.csLongitude);
                    jsonObject.put("area", rvAutoInformation.addressInfo.csArea);
                    jsonObject.put("country", rvAutoInformation.addressInfo.csCountry);
                    jsonObject.put("city", rvAutoInformation.addressInfo.csCity);
                    jsonObject.put("state", rvAutoInformation.addressInfo.csState);
                    jsonObject.put("postal_code", rvAutoInformation.addressInfo.csPostalCode);
                    jsonObject.put("PostLanguage", rvAutoInformation.csListingLanguage);
                    jsonObject.put("TeamMemberUserId", rvAutoInformation.contactInfo.csContactId);
                    jsonObject.put("TeamMemberEmail", rvAutoInformation.contactInfo.csEmailAddress);
                    jsonObject.put("TeamMemberCountry", rvAutoInformation.contactInfo.csCountryCode);
                    jsonObject.put("TeamMemberDialingCode", rvAutoInformation.contactInfo.csDialCode);
                    jsonObject.put("TeamMemberPhoneNo", rvAutoInformation.contactInfo.csPhoneNumber);

                    // Reached through two references with no null check, so contactInfo and its
                    // selectedEnquiryOption must both be set before an add; the draft sends an
                    // empty string when either one is missing.
                    jsonObject.put("PostEnquiriesToInd", rvAutoInformation.contactInfo.selectedEnquiryOption.csOptionID);
                    jsonObject.put("ListingWebsite", rvAutoInformation.contactInfo.csWebSite);
                    jsonObject.put("PostCurrencyCountryId", rvAutoInformation.currencyCountry.csCountryID);
                    jsonObject.put("PostPriceAmt", rvAutoInformation.csCost);
                    // The three price fields here follow one rule on opAutoFor's id compared with
                    // SALE, ignoring case. For a sale, PaymentIntervalTypeId is empty and the sale
                    // price type and vehicle condition ids are sent; otherwise the interval id is
                    // sent and the other two are empty. Because each ternary reads only the chosen
                    // side, paymentInterval may be null for a sale, and salePriceType and
                    // vehicleCondition may be null otherwise.
                    jsonObject.put("PaymentIntervalTypeId",
                            rvAutoInformation.opAutoFor.csOptionID.equalsIgnoreCase(RVAutoInformation.SALE) ?
                                    "" : rvAutoInformation.paymentInterval.csOptionID);
                    jsonObject.put("AutoSalePriceTypeId", rvAutoInformation.opAutoFor.csOptionID
                            .equalsIgnoreCase(RVAutoInformation.SALE) ? rvAutoInformation.salePriceType.csOptionID : "");
                    jsonObject.put("AutoNewUsedInd",
                            rvAutoInformation.opAutoFor.csOptionID.equalsIgnoreCase(RVAutoInformation.SALE) ?
                                    rvAutoInformation.vehicleCondition.csOptionID : "");
                    // Sends the listing as active. callForApiDraft sends eDraft in this field, and
                    // updateAuto sends the object's current eStatus instead of choosing one.
                    jsonObject.put("PostStatusInd", CommonMethods.ListingStatus.eActivate.getValue());

                    // Feature entries are copied in list order as plain values; an empty list
                    // sends an empty AutoOptions array, not a missing key.
                    JSONArray optionJArray = new JSONArray();
                    for (int i = 0; i < rvAutoInformation.featuresList.size(); i++) {
                        optionJArray.put(rvAutoInformation.featuresList.get(i));

                    }
                    jsonObject.put("AutoOptions", optionJArray);


                    // Images count only when csMediumPath is non-empty, yet they send csMediaFull
                    // as their url; videos count only with a non-empty csMediaVideoURL and carry
                    // MediaDuration instead of order. The order is the list index plus one, taken
                    // before skipping, so skipped entries leave gaps: an image, then an image with
                    // no medium path, then an image, gives orders 1 and 3.
                    JSONArray mediaJArray = new JSONArray();
                    for (int i = 0; i < rvAutoInformation.mediaInfoList.size(); i++) {
                        MediaInfo mediaInfo = rvAutoInformation.mediaInfoList.get(i);
                        if (mediaInfo.isImage) {
                            if (mediaInfo.csMediumPath.length() > 0) {
                                JSONObject jsonImageInfo = new JSONObject();
                                jsonImageInfo.put("url", mediaInfo.csMediaFull);
                                jsonImageInfo.put("title", mediaInfo.csMediaTitle);
                                jsonImageInfo.put("type", "image");
                                jsonImageInfo.put("order", (i + 1));
                                mediaJArray.put(jsonImageInfo);
                            }
                        } else {
                            if (mediaInfo.csMediaVideoURL.length() > 0) {
                                JSONObject jsonImageInfo = new JSONObject();
                                jsonImageInfo.put("url", mediaInfo.csMediaVideoURL);
                                jsonImageInfo.put("title", mediaInfo.csMediaTitle);
                                jsonImageInfo.put("type", "video");
                                jsonImageInfo.put("MediaDuration", mediaInfo.csMediaDurarion);
                                mediaJArray.put(jsonImageInfo);
                            }
                        }
                    }
                    jsonObject.put("images", mediaJArray);

                    // RecCreatedFromApp is 6 when the isTablet boolean resource is true and 2
                    // otherwise, so the value follows the resource set the device loads rather
                    // than any field of the listing.
                    if (myContext.getResources().getBoolean(R.bool.isTablet))
                        jsonObject.put("RecCreatedFromApp", 6);
                    else
                        jsonObject.put("RecCreatedFromApp", 2);

                    // Every request in this class wraps its payload the same way, with the listing
                    // fields under "data" and the language code under "lang"; updateAuto also adds
                    // "step".
                    objParam.put("data", jsonObject);
                    objParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Add Auto Param = " + objParam.toString());

                    // PUT to /apo, the same path that callForApiDraft uses with eDraft and that
                    // getListingInfo uses with only an id.
                    AppResponse appResponse = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE
                            .getBaseURL() + "/apo", objParam.toString(), true);

                    // Only a 200 reply is parsed; any other status posts the localized failure
                    // string as message 0. A 200 body that is not a JSON object throws in the
                    // constructor and reaches the catch, which posts the same string.
                    if (appResponse.getStatusCode() == 200) {
                        String sResponse = appResponse.getContentData();
                        Logger.errorLog(sResponse);
                        JSONObject objJsonData = new JSONObject(sResponse);
                        addAutoHandler.obtainMessage(1, objJsonData).sendToTarget();
                    } else {
                        addAutoHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    // The catch covers building the payload, the request and the parsing, so a
                    // null field, an I/O error and bad JSON all end in the same message box.
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addAutoHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * A Handler built with no arguments attaches to the Looper of the thread that constructs this
     * object, so AddEditRVAutoInfo has to be created on the main thread. The worker posts here, so
     * the dialog and listeners are only touched on that thread. Message codes: 1 carries the
     * parsed reply and 0 a localized error string, which a non-200 status also posts.
     */
    Handler addAutoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before parsing so that the dialog closes for every outcome.
            progressDialog.dismiss();
            // Message 1 is always a JSONObject and message 0 always a String, matching what
            // addAutoInfo's worker posts; the casts below rely on that pairing.
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject objJsonData = (JSONObject) msg.obj;

                        // A reply with no "result" key ends here with no box and no listener call;
                        // the dialog is already gone, so the screen returns to its state before
                        // the save.
                        if (objJsonData.has("result")) {
                            JSONObject objResult = objJsonData.getJSONObject("result");

                            if (objResult.has("status")) {
                                if (objResult.getString("status").equalsIgnoreCase("success")) {
                                    // Success writes the server id back into the object given to
                                    // the constructor. The caller's instance and any later add,
                                    // draft or update call therefore carry that id. A status other
                                    // than success goes to onError with its reason, and "reason"
                                    // is shown here only when "status" is absent.
                                    rvAutoInformation.csId = objResult.getString("id");
                                    // If "message_heading" or "message_text" is missing, getString
                                    // throws after csId has already been written, so the object
                                    // can hold the new id while the listener is never called.
                                    rvAutoInformation.csMessageHeading = objResult.getString("message_heading");
                                    rvAutoInformation.csMessageText = objResult.getString("message_text");

                                    addEditAutoInfoListener.onUpdate(rvAutoInformation);
                                } else {
                                    addEditAutoInfoListener.onError(objResult.optString("reason"));
                                }
                            } else if (objResult.has("reason")) {
                                // With no "status", getString requires "code" as well as "reason";
                                // a missing code throws, and the catch shows the exception text
                                // instead of the reason. The code "gen_update" opens the update
                                // message box and any other code opens a plain one, and neither
                                // path calls the listener.
                                String sCode = objResult.getString("code");
                                String sReason = objResult.getString("reason");

                                if (sCode.equalsIgnoreCase("gen_update"))
                                    CommonMethods.showUpdateMessageBox("", sReason, myContext);
                                else
                                    CommonMethods.showMessageBox("", sReason, myContext);
                            }
                        }
                    } catch (JSONException e) {
                        // Any missing key or wrong type in the reply shows the parser's message
                        // and skips the listener, so the caller gets neither onUpdate nor onError.
                        CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    }

                    break;
                case 0:
                    // A network failure or a non-200 status reaches the user only as this box;
                    // onError is not called, so a caller waiting on the listener gets no callback.
                    String errorMsg = (String) msg.obj;
                    CommonMethods.showMessageBox("", errorMsg, myContext);
                    break;
            }
        }
    };

    /**
     * Saves the listing as a draft (PostStatusInd eDraft) to the same endpoint as addAutoInfo. It
     * shows no dialog, and its failures are only printed, so nothing on screen waits for it.
     * Visibility, contact, enquiry option, interval, sale price type and condition may still be
     * unset here; those go out as empty strings.
     */
    public void callForApiDraft() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest objRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject objParam = new JSONObject();
                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("id", rvAutoInformation.csId);
                    jsonObject.put("PostTitle", rvAutoInformation.csName);
                    jsonObject.put("PostDesc", rvAutoInformation.csDescription);
                    jsonObject.put("AutoListingGroupInd", 2);
                    jsonObject.put("AutoPostTypeInd", rvAutoInformation.opAutoFor.csOptionID);
                    jsonObject.put("AutoTypeId", rvAutoInformation.autoType.csOptionID);
                    jsonObject.put("RegistrationRef", rvAutoInformation.csRegistration);
                    jsonObject.put("AutoYear", rvAutoInformation.csAutoYear);
                    jsonObject.put("BusinessProfileId", rvAutoInformation.rvAutoBusiness != null
                            ? rvAutoInformation.rvAutoBusiness.csOptionID : "");

                    // The draft checks each field it allows to be unset, but it still reads
                    // opAutoFor, autoType, addressInfo, currencyCountry, featuresList and
                    // mediaInfoList directly. Those must exist before a draft is saved; a null one
                    // ends the thread without any callback.
                    if (rvAutoInformation.visibilityOption == null)
                        jsonObject.put("PostVisibilityTypeId", "");
                    else
                        jsonObject.put("PostVisibilityTypeId", rvAutoInformation.visibilityOption.csOptionID);

                    jsonObject.put("PostVisibilityItemId", "0");
                    // contactInfo may be null here; it is checked separately for the website and
                    // again for the team member fields below.
                    jsonObject.put("ListingWebsite", rvAutoInformation.contactInfo != null
                            ? rvAutoInformation.contactInfo.csWebSite : "");
                    jsonObject.put("PostStreetAddress", rvAutoInformation.addressInfo.csStreetAddress);
                    jsonObject.put("PostAddress", rvAutoInformation.addressInfo.csLocation);
                    jsonObject.put("ShowStreetinSearchInd", rvAutoInformation.addressInfo
                            .isShowStreetAddress ? "1" : "0");
                    jsonObject.put("PostLatitude", rvAutoInformation.addressInfo.csLatitude);
                    jsonObject.put("PostLongitude", rvAutoInformation.addressInfo.csLongitude);
                    jsonObject.put("area", rvAutoInformation.addressInfo.csArea);
                    jsonObject.put("country", rvAutoInformation.addressInfo.csCountry);
                    jsonObject.put("city", rvAutoInformation.addressInfo.csCity);
                    jsonObject.put("state", rvAutoInformation.addressInfo.csState);
                    jsonObject.put("postal_code", rvAutoInformation.addressInfo.csPostalCode);
                    jsonObject.put("PostLanguage", rvAutoInformation.csListingLanguage);

                    if (rvAutoInformation.contactInfo == null) {
                        jsonObject.put("TeamMemberUserId", "");
                        jsonObject.put("TeamMemberEmail", "");
                        jsonObject.put("TeamMemberCountry","");
                        jsonObject.put("TeamMemberDialingCode", "");
                        jsonObject.put("TeamMemberPhoneNo", "");
                    } else {
                        jsonObject.put("TeamMemberUserId", rvAutoInformation.contactInfo.csContactId);
                        jsonObject.put("TeamMemberEmail", rvAutoInformation.contactInfo.csEmailAddress);
                        jsonObject.put("TeamMemberCountry", rvAutoInformation.contactInfo.csCountryCode);
                        jsonObject.put("TeamMemberDialingCode", rvAutoInformation.contactInfo.csDialCode);
                        jsonObject.put("TeamMemberPhoneNo", rvAutoInformation.contactInfo.csPhoneNumber);
                    }

                    // Both checks are needed: a non-null contact with no selected enquiry option
                    // still sends an empty string instead of throwing.
                    if(rvAutoInformation.contactInfo != null && rvAutoInformation.contactInfo.selectedEnquiryOption != null)
                        jsonObject.put("PostEnquiriesToInd", rvAutoInformation.contactInfo.selectedEnquiryOption.csOptionID);
                    else
                        jsonObject.put("PostEnquiriesToInd","");

                    jsonObject.put("PostCurrencyCountryId", rvAutoInformation.currencyCountry.csCountryID);
                    jsonObject.put("PostPriceAmt", rvAutoInformation.csCost);

                    // The null check comes before the sale rule, so a null interval sends an empty
                    // string even for a listing that is not for sale; once an interval is set, the
                    // same rule as addAutoInfo decides whether its id or an empty string goes out.
                    // The two blocks after this one handle sale price type and vehicle condition
                    // the same way.
                    if (rvAutoInformation.paymentInterval == null) {
                        jsonObject.put("PaymentIntervalTypeId", "");
                    } else {
                        jsonObject.put("PaymentIntervalTypeId",
                                rvAutoInformation.opAutoFor.csOptionID.equalsIgnoreCase(RVAutoInformation.SALE) ?
                                        "" : rvAutoInformation.paymentInterval.csOptionID);
                    }

                    if (rvAutoInformation.salePriceType == null) {
                        jsonObject.put("AutoSalePriceTypeId", "");
                    } else {
                        jsonObject.put("AutoSalePriceTypeId", rvAutoInformation.opAutoFor.csOptionID
                                .equalsIgnoreCase(RVAutoInformation.SALE) ? rvAutoInformation.salePriceType.csOptionID : "");
                    }

                    if (rvAutoInformation.vehicleCondition == null) {
                        jsonObject.put("AutoNewUsedInd", "");
                    } else {
                        jsonObject.put("AutoNewUsedInd",
                                rvAutoInformation.opAutoFor.csOptionID.equalsIgnoreCase(RVAutoInformation.SALE) ?
                                        rvAutoInformation.vehicleCondition.csOptionID : "");
                    }

                    // The only status difference from addAutoInfo: the listing is stored as a
                    // draft, not as active.
                    jsonObject.put("PostStatusInd", CommonMethods.ListingStatus.eDraft.getValue());

                    JSONArray optionJArray = new JSONArray();
                    for (int i = 0; i < rvAutoInformation.featuresList.size(); i++) {
                        optionJArray.put(rvAutoInformation.featuresList.get(i));
                    }
                    jsonObject.put("AutoOptions", optionJArray);

                    // Media follows the same rules as addAutoInfo, including orders with gaps
                    // where entries are skipped.
                    JSONArray mediaJArray = new JSONArray();
                    for (int i = 0; i < rvAutoInformation.mediaInfoList.size(); i++) {
                        MediaInfo mediaInfo = rvAutoInformation.mediaInfoList.get(i);
                        if (mediaInfo.isImage) {
                            if (mediaInfo.csMediumPath.length() > 0) {

                                JSONObject jsonImageInfo = new JSONObject();
                                jsonImageInfo.put("url", mediaInfo.csMediaFull);
                                jsonImageInfo.put("title", mediaInfo.csMediaTitle);
                                jsonImageInfo.put("type", "image");
                                jsonImageInfo.put("order", (i + 1));

                                mediaJArray.put(jsonImageInfo);
                            }
                        } else {
                            if (mediaInfo.csMediaVideoURL.length() > 0) {
                                JSONObject jsonImageInfo = new JSONObject();
                                jsonImageInfo.put("url", mediaInfo.csMediaVideoURL);
                                jsonImageInfo.put("title", mediaInfo.csMediaTitle);
                                jsonImageInfo.put("type", "video");
                                jsonImageInfo.put("MediaDuration", mediaInfo.csMediaDurarion);
                                mediaJArray.put(jsonImageInfo);
                            }
                        }
                    }
                    jsonObject.put("images", mediaJArray);

                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        jsonObject.put("RecCreatedFromApp", 6);
                    } else {
                        jsonObject.put("RecCreatedFromApp", 2);
                    }
                    objParam.put("data", jsonObject);
                    objParam.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("Add Auto Param = " + objParam.toString());

                    AppResponse appResponse = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE
                            .getBaseURL() + "/apo", objParam.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        String sResponse = appResponse.getContentData();
                        Logger.errorLog(sResponse);
                        JSONObject objJsonData = new JSONObject(sResponse);
                        // Success goes to draftUpdateHandler, which shows nothing, so a background
                        // draft save never interrupts the screen.
                        draftUpdateHandler.obtainMessage(1, objJsonData).sendToTarget();
                    } else {
                        draftUpdateHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Handles the draft reply with no dialog to close. A success status writes csId, the message
     * heading and the message text into the held object and calls onUpdate, the same callback an
     * add uses, so a listener set for both receives both results there. Every other reply leaves
     * the object unchanged and calls nothing.
     */
    Handler draftUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject objJsonData = (JSONObject) msg.obj;

                        if (objJsonData.has("result")) {
                            JSONObject objResult = objJsonData.getJSONObject("result");

                            if (objResult.has("status")) {
                                if (objResult.getString("status").equalsIgnoreCase("success")) {
                                    // As in addAutoHandler, the server id replaces csId, so the
                                    // next draft, add or update sends it. A missing message key
                                    // throws after this write, and the catch discards the error.
                                    rvAutoInformation.csId = objResult.getString("id");
                                    rvAutoInformation.csMessageHeading = objResult.getString("message_heading");
                                    rvAutoInformation.csMessageText = objResult.getString("message_text");

                                    addEditAutoInfoListener.onUpdate(rvAutoInformation);
                                }
                            } else if (objResult.has("reason")) {
                                String sReason = objResult.getString("reason");
                            }
                        }
                    } catch (JSONException e) {
                    }

                    break;
                case 0:
                    String errorMsg = (String) msg.obj;
                    break;
            }
        }
    };

    /**
     * Loads the listing for editing by sending only its id to /apo, the same endpoint add and
     * draft use. The first element of the reply's "data" array becomes a new RVAutoInformation;
     * the held object is left unchanged. A failed result, a missing key, an empty array or a
     * network failure closes the dialog and calls onError.
     */
    public void getListingInfo() {
        // Shown before the worker starts; getEditListingHandler dismisses it for every message it
        // receives.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources()
                .getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest objRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject objParam = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    // Only the id goes out, under the same wrapper as the saves; the listing comes
                    // back in a "data" array, not in a "result" object.
                    jsonObject.put("id", rvAutoInformation.csId);
                    objParam.put("data", jsonObject);
                    objParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Auto Param = " + objParam.toString());

                    AppResponse appResponse = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE
                            .getBaseURL() + "/apo", objParam.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        String sResponse = appResponse.getContentData();
                        Logger.errorLog(sResponse);
                        JSONObject objJsonData = new JSONObject(sResponse);
                        getEditListingHandler.obtainMessage(1, objJsonData).sendToTarget();
                    } else {
                        getEditListingHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Builds a new RVAutoInformation for the edit form, filling the full address, the team member
     * contact and selectedTeamMember, and passes it to onUpdate. The held object is not touched,
     * so later saves through this instance still read the held object, not the one given to
     * onUpdate.
     */
    Handler getEditListingHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject objJsonData = (JSONObject) msg.obj;

                        if (objJsonData.has("data")) {
                            JSONArray jsonArray = objJsonData.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                // Only the first element is read; any further elements in "data"
                                // are ignored.
                                JSONObject listingObjJson = jsonArray.getJSONObject(0);

                                // getString throws on any missing key, so every field read here
                                // must be in the reply. The JSONException text then goes to
                                // onError and onUpdate is not called. Only videoUrl and order
                                // are optional further down.
                                String AutoPostId = listingObjJson.getString("AutoPostId");
                                String AutoTypeId = listingObjJson.getString("AutoTypeId");
                                String AutoSalePriceTypeId = listingObjJson.getString("AutoSalePriceTypeId");
                                String AutoNewUsedInd = listingObjJson.getString("AutoNewUsedInd");
                                String AutoPostTypeInd = listingObjJson.getString("AutoPostTypeInd");
                                String RegistrationRef = listingObjJson.getString("RegistrationRef");
                                String AutoYear = listingObjJson.getString("AutoYear");
                                String PostedByUserId = listingObjJson.getString("PostedByUserId");
                                String BusinessProfileId = listingObjJson.getString("BusinessProfileId");
                                String ListingWebsite = listingObjJson.getString("ListingWebsite");
                                String PostStatusInd = listingObjJson.getString("PostStatusInd");
                                String PostVisibilityTypeId = listingObjJson.getString("PostVisibilityTypeId");
                                String PostTitle = listingObjJson.getString("PostTitle");
                                String PostDesc = listingObjJson.getString("PostDesc");
                                String PostStreetAddress = listingObjJson.getString("PostStreetAddress");
                                String PostAddress = listingObjJson.getString("PostAddress");
                                String ShowStreetInSearchInd = listingObjJson.getString("ShowStreetinSearchInd");
                                String PostLatitude = listingObjJson.getString("PostLatitude");
                                String PostLongitude = listingObjJson.getString("PostLongitude");
                                String PostPriceAmt = listingObjJson.getString("PostPriceAmt");
                                String PaymentIntervalTypeId = listingObjJson.getString("PaymentIntervalTypeId");
                                String PostCurrencyCountryId = listingObjJson.getString("PostCurrencyCountryId");
                                String BusinessProfileName = listingObjJson.getString("BusinessProfileName");
                                String PostEnquiriesToInd = listingObjJson.getString("PostEnquiriesToInd");
                                String TeamMemberUserId = listingObjJson.getString("TeamMemberUserId");
                                String TeamMemberEmail = listingObjJson.getString("TeamMemberEmail");
                                String TeamMemberCountry = listingObjJson.getString("TeamMemberCountry");
                                String TeamMemberDialingCode = listingObjJson.getString("TeamMemberDialingCode");
                                String TeamMemberPhoneNo = listingObjJson.getString("TeamMemberPhoneNo");
                                String TeamMemberName = listingObjJson.getString("TeamMemberName");
                                String RecLanguageId = listingObjJson.getString("RecLanguageId");

                                String PostCity = listingObjJson.getString("PostCity");
                                String PostArea = listingObjJson.getString("PostArea");
                                String PostState = listingObjJson.getString("PostState");
                                String PostPostcode = listingObjJson.getString("PostPostcode");
                                String PostCountry = listingObjJson.getString("PostCountry");


                                // AutoOptions and images are required arrays here; each feature is
                                // kept as its string form, in reply order.
                                JSONArray jsonFeaturesArray = listingObjJson.getJSONArray("AutoOptions");
                                ArrayList<String> alFeaturesArray = new ArrayList<>();
                                for (int i = 0; i < jsonFeaturesArray.length(); i++) {
                                    alFeaturesArray.add(jsonFeaturesArray.getString(i));
                                }

                                JSONArray jsonArrayGalleryImages = listingObjJson.getJSONArray("images");
                                ArrayList<MediaInfo> alImages = new ArrayList<>();
                                for (int i = 0; i < jsonArrayGalleryImages.length(); i++) {
                                    JSONObject galleryObj = jsonArrayGalleryImages.getJSONObject(i);
                                    // Each entry needs image_thumb, image_medium, image_full,
                                    // coverimage and image_type, even when it is a video. When
                                    // order is absent, the fallback is the entry's position plus
                                    // one, so the third entry gets 3; when it is present, the
                                    // server's value is used as given.
                                    String mediaPathSmall = galleryObj.getString("image_thumb");
                                    String mediaPathMedium = galleryObj.getString("image_medium");
                                    String mediaPathFull = galleryObj.getString("image_full");
                                    String mediaCover = galleryObj.getString("coverimage");
                                    String srImageType = galleryObj.getString("image_type");
                                    String srVideoUrl = galleryObj.has("videoUrl") ? galleryObj.getString("videoUrl") : "";
                                    int order = galleryObj.has("order") ? galleryObj.getInt("order") : i + 1;

                                    // An image_type equal to "15" makes a video entry, kept only
                                    // with a non-empty videoUrl and with coverimage stored in
                                    // csImageCover. Every other type makes an image entry, kept
                                    // only with a non-empty image_full. Entries that fail these
                                    // tests are dropped without an error.
                                    if (srImageType.equalsIgnoreCase("15")) {
                                        if (srVideoUrl.length() > 0) {
                                            MediaInfo mediaInfo = new MediaInfo();
                                            mediaInfo.isImage = false;
                                            mediaInfo.csMediaVideoURL = srVideoUrl;
                                            mediaInfo.csImageCover = mediaCover;
                                            mediaInfo.nMediaIndex = order;
                                            alImages.add(mediaInfo);
                                        }
                                    } else {
                                        if (mediaPathFull != null && mediaPathFull.length() > 0)
                                            alImages.add(new MediaInfo(order, mediaCover, mediaPathSmall, mediaPathMedium, mediaPathFull));
                                    }
                                }
                                CommonMethods.sortImageInfoList(alImages);


                                // Each raw id is turned into an OptionType here, and these objects
                                // are what the save builders later read csOptionID from when the
                                // listing is sent back.
                                OptionType autoForOption = RVAutoInformation.getAutoForOption(AutoPostTypeInd, myContext);
                                OptionType autoTypeOption = CommonXRefMethods.getAutoType(AutoTypeId, myContext, false);
                                OptionType autoSalesPriceOption = CommonXRefMethods.getAutoSalePriceType(AutoSalePriceTypeId, myContext);
                                OptionType vehicleConditionOption = CommonXRefMethods.getVehicleCondition(AutoNewUsedInd, myContext);
                                OptionType paymentOption = CommonXRefMethods.getPaymentIntervalCode(PaymentIntervalTypeId, myContext);

                                OptionType visibilityOption = CommonXRefMethods.getVisibility(PostVisibilityTypeId, myContext);
                                OptionType optionBusiness = null;
                                // An empty BusinessProfileId leaves rvAutoBusiness null, which the
                                // save builders turn back into an empty string. The two-argument
                                // OptionType is used here, while the view load also passes the
                                // business phone.
                                if (BusinessProfileId != null && BusinessProfileId.length() > 0) {
                                    optionBusiness = new OptionType(BusinessProfileId, BusinessProfileName);
                                }
                                // Holds the team member's id, name, country, dialing code, phone
                                // and email plus the listing website, matching the fields that
                                // addAutoInfo and the eContact update read back.
                                ContactInfo contactInfo = new ContactInfo();

                                contactInfo.csContactId = TeamMemberUserId;
                                contactInfo.csContactName = TeamMemberName;
                                contactInfo.csCountryCode = TeamMemberCountry;
                                contactInfo.csDialCode = TeamMemberDialingCode;
                                contactInfo.csPhoneNumber = TeamMemberPhoneNo;
                                contactInfo.csEmailAddress = TeamMemberEmail;
                                contactInfo.csWebSite = ListingWebsite;

                                // Mirrors the same contact in the TeamMember shape, with user id
                                // and name alongside email and phone; the view load does not set a
                                // selected team member.
                                TeamMember selectedTeamMember = new TeamMember();

                                selectedTeamMember.csUserID = contactInfo.csContactId;
                                selectedTeamMember.csUserName = contactInfo.csContactName;
                                selectedTeamMember.contactInfo.csEmailAddress = contactInfo.csEmailAddress;
                                selectedTeamMember.contactInfo.csCountryCode = contactInfo.csCountryCode;
                                selectedTeamMember.contactInfo.csDialCode = contactInfo.csDialCode;
                                selectedTeamMember.contactInfo.csPhoneNumber = contactInfo.csPhoneNumber;

                                // Set after the TeamMember copy, so only contactInfo carries the
                                // enquiry option.
                                contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(PostEnquiriesToInd, myContext);

                                AddressInfo addressInfo = new AddressInfo();
                                addressInfo.csLocation = PostAddress;
                                addressInfo.csStreetAddress = PostStreetAddress;
                                addressInfo.csLatitude = PostLatitude;
                                addressInfo.csLongitude = PostLongitude;
                                addressInfo.csCity = PostCity;
                                addressInfo.csCountry = PostCountry;
                                addressInfo.csArea = PostArea;
                                addressInfo.csState = PostState;
                                addressInfo.csPostalCode = PostPostcode;
                                // Any value other than "0", such as "1" or an empty string, turns
                                // the street address on; only an exact "0" turns it off.
                                addressInfo.isShowStreetAddress = !ShowStreetInSearchInd.equalsIgnoreCase("0");

                                RVAutoInformation autoInformation = new RVAutoInformation();
                                autoInformation.csId = AutoPostId;
                                autoInformation.csName = PostTitle;
                                autoInformation.csDescription = PostDesc;
                                autoInformation.csRegistration = RegistrationRef;
                                autoInformation.csAutoYear = AutoYear;
                                autoInformation.csOwnerID = PostedByUserId;
                                autoInformation.csCost = PostPriceAmt;

                                // PostStatusInd must be a decimal number for parseInt. The
                                // resulting eStatus is what updateAuto later sends back, so an
                                // edited listing keeps its draft or active state.
                                autoInformation.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(PostStatusInd));
                                autoInformation.csListingLanguage = RecLanguageId;
                                autoInformation.opAutoFor = autoForOption;
                                autoInformation.autoType = autoTypeOption;
                                autoInformation.salePriceType = autoSalesPriceOption;
                                autoInformation.rvAutoBusiness = optionBusiness;
                                autoInformation.paymentInterval = paymentOption;
                                autoInformation.vehicleCondition = vehicleConditionOption;
                                autoInformation.visibilityOption = visibilityOption;
                                // The currency is looked up from the country id; addAutoInfo and
                                // the pricing update then read csCountryID from whatever this
                                // returns.
                                autoInformation.currencyCountry = CommonMethods.getSelectedCountry(PostCurrencyCountryId, myContext);

                                autoInformation.addressInfo = addressInfo;
                                autoInformation.contactInfo = contactInfo;
                                autoInformation.mediaInfoList = alImages;
                                autoInformation.featuresList = alFeaturesArray;
                                autoInformation.selectedTeamMember = selectedTeamMember;

                                // This break exits the switch, so the error path after the if
                                // blocks runs only when no listing was built.
                                addEditAutoInfoListener.onUpdate(autoInformation);
                                break;
                            }
                        }
                        // A failed result, no "data" or an empty array.
                        JSONObject result = objJsonData.optJSONObject("result");
                        addEditAutoInfoListener.onError(result != null ? result.optString("reason") : myContext.getResources().getString(R.string.id_network_response_failure));
                    } catch (JSONException e) {
                        addEditAutoInfoListener.onError(e.getMessage());
                    }

                    break;
                case 0:
                    String errorMsg = (String) msg.obj;
                    // Network failures and non-200 statuses reach the listener here, unlike the
                    // add handler, which only shows a box.
                    addEditAutoInfoListener.onError(errorMsg);
                    break;
            }
        }
    };


    /**
     * Loads the listing for display from /vapo, sending only its id. Its handler fills viewer
     * fields that the edit load does not, such as likes, bookmarks, rating, ownership, editing
     * permission, share links, dates and the team member list.
     */
    public void getViewAutoData() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources()
                .getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest objRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject objParam = new JSONObject();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", rvAutoInformation.csId);
                    objParam.put("data", jsonObject);
                    objParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Auto Param = " + objParam.toString());

                    AppResponse appResponse = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()
                            + "/vapo", objParam.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        String sResponse = appResponse.getContentData();
                        Logger.errorLog(sResponse);
                        JSONObject objJsonData = new JSONObject(sResponse);
                        getViewListingHandler.obtainMessage(1, objJsonData).sendToTarget();
                    } else {
                        getViewListingHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getViewListingHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Builds a display object from the first "autopost" element and passes it to onUpdate. An
     * "Error" key goes to onError, while an empty array or a reply with neither key calls nothing.
     * Parse errors and network failures show a message box instead of reaching the listener.
     * Unlike the other handlers, this one dismisses the dialog only after a guard.
     */
    Handler getViewListingHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject objJsonData = (JSONObject) msg.obj;

                        if (objJsonData.has("autopost")) {
                            JSONArray jsonArray = objJsonData.getJSONArray("autopost");
                            if (jsonArray.length() > 0) {
                                JSONObject listingObjJson = jsonArray.getJSONObject(0);

                                // Every key read below with getString, getInt or getLong must be
                                // present; a missing one throws, and the catch shows the parser's
                                // message without calling the listener.
                                String AutoPostId = listingObjJson.getString("AutoPostId");
                                String AutoTypeId = listingObjJson.getString("AutoTypeId");
                                String AutoSalePriceTypeId = listingObjJson.getString("AutoSalePriceTypeId");
                                String AutoNewUsedInd = listingObjJson.getString("AutoNewUsedInd");
                                String AutoPostTypeInd = listingObjJson.getString("AutoPostTypeInd");
                                String RegistrationRef = listingObjJson.getString("RegistrationRef");
                                String PostedByUserId = listingObjJson.getString("PostedByUserId");
                                String BusinessProfileId = listingObjJson.getString("BusinessProfileId");
                                String shareUrl = listingObjJson.getString("share_url");
                                String shareUrlBitly = listingObjJson.getString("share_url_bitly");
                                String ListingWebsite = listingObjJson.getString("ListingWebsite");
                                String PostStatusInd = listingObjJson.getString("PostStatusInd");
                                String PostVisibilityTypeId = listingObjJson.getString("PostVisibilityTypeId");
                                String PostTitle = listingObjJson.getString("PostTitle");
                                String PostDesc = listingObjJson.getString("PostDesc");
                                String PostStreetAddress = listingObjJson.getString("PostStreetAddress");
                                String PostAddress = listingObjJson.getString("PostAddress");
                                String ShowStreetInSearchInd = listingObjJson.getString("ShowStreetinSearchInd");
                                String PostLatitude = listingObjJson.getString("PostLatitude");
                                String PostLongitude = listingObjJson.getString("PostLongitude");
                                String PostPriceAmt = listingObjJson.getString("PostPriceAmt");
                                String PaymentIntervalTypeId = listingObjJson.getString("PaymentIntervalTypeId");
                                String PostCurrencyCountryId = listingObjJson.getString("PostCurrencyCountryId");
                                String BusinessProfileName = listingObjJson.getString("BusinessProfileName");
                                String BusinessProfilePhoneNo = listingObjJson.getString("BusinessProfilePhoneNo");
                                String PostEnquiriesToInd = listingObjJson.getString("PostEnquiriesToInd");
                                String RecLanguageId = listingObjJson.getString("RecLanguageId");
                                String ActivityTrackingId = listingObjJson.getString("ActivityTrackingId");

                                String ownerString = listingObjJson.getString("owner");
                                String editingAllowed = listingObjJson.getString("editing_allowed");
                                String ownerID = listingObjJson.getString("OwnerUserId");

                                // is_liked, is_bookmarked and isSameCountry must be numbers, and
                                // only 1 counts as true, so 0 or 2 both give false; owner and
                                // editing_allowed are strings where only "1" counts as true.
                                boolean isLiked = listingObjJson.getInt("is_liked") == 1;
                                boolean isBookmarked = listingObjJson.getInt("is_bookmarked") == 1;
                                boolean isOwner = ownerString.equalsIgnoreCase("1");
                                boolean _isEditingAllowed = editingAllowed.equalsIgnoreCase("1");
                                boolean isSameCountry = listingObjJson.getInt("isSameCountry") == 1;
                                int averageRating = listingObjJson.getInt("average_rating");
                                int totalLikes = listingObjJson.getInt("total_likes");
                                // postdate and updatedate are read as longs and stored unchanged
                                // in createdDate and updateDate.
                                long postdate = listingObjJson.getLong("postdate");
                                long updatedate = listingObjJson.getLong("updatedate");


                                JSONArray jsonFeaturesArray = listingObjJson.getJSONArray("AutoOptions");
                                ArrayList<String> alFeaturesArray = new ArrayList<>();
                                for (int i = 0; i < jsonFeaturesArray.length(); i++) {
                                    alFeaturesArray.add(jsonFeaturesArray.getString(i));
                                }

                                JSONArray jsonArrayGalleryImages = listingObjJson.getJSONArray("images");
                                ArrayList<MediaInfo> alImages = new ArrayList<>();
                                for (int i = 0; i < jsonArrayGalleryImages.length(); i++) {
                                    JSONObject galleryObj = jsonArrayGalleryImages.getJSONObject(i);
                                    String mediaPathSmall = galleryObj.getString("image_thumb");
                                    String mediaPathMedium = galleryObj.getString("image_medium");
                                    String mediaPathFull = galleryObj.getString("image_full");
                                    String mediaCover = galleryObj.getString("coverimage");
                                    String srImageType = galleryObj.getString("image_type");
                                    String srVideoUrl = galleryObj.has("videoUrl") ? galleryObj.getString("videoUrl") : "";
                                    int order = galleryObj.has("order") ? galleryObj.getInt("order") : i + 1;

                                    if (srImageType.equalsIgnoreCase("15")) {
                                        if (srVideoUrl.length() > 0) {
                                            MediaInfo mediaInfo = new MediaInfo();
                                            mediaInfo.isImage = false;
                                            mediaInfo.csMediaVideoURL = srVideoUrl;
                                            mediaInfo.csImageCover = mediaCover;
                                            mediaInfo.nMediaIndex = order;
                                            alImages.add(mediaInfo);
                                        }
                                    } else {
                                        if (mediaPathFull != null && mediaPathFull.length() > 0)
                                            alImages.add(new MediaInfo(order, mediaCover, mediaPathSmall, mediaPathMedium, mediaPathFull));
                                    }
                                }
                                CommonMethods.sortImageInfoList(alImages);


                                OptionType autoForOption = RVAutoInformation.getAutoForOption(AutoPostTypeInd, myContext);
                                OptionType autoTypeOption = CommonXRefMethods.getAutoType(AutoTypeId, myContext, false);
                                OptionType autoSalesPriceOption = CommonXRefMethods.getAutoSalePriceType(AutoSalePriceTypeId, myContext);
                                OptionType paymentOption = CommonXRefMethods.getPaymentIntervalCode(PaymentIntervalTypeId, myContext);
                                OptionType visibilityOption = CommonXRefMethods.getVisibility(PostVisibilityTypeId, myContext);
                                OptionType vehicleConditionOption = CommonXRefMethods.getVehicleCondition(AutoNewUsedInd, myContext);
                                OptionType optionBusiness = null;
                                if (BusinessProfileId != null && BusinessProfileId.length() > 0) {
                                    // The three-argument OptionType also carries the business
                                    // phone, which the edit load does not read.
                                    optionBusiness = new OptionType(BusinessProfileId, BusinessProfileName, BusinessProfilePhoneNo);
                                }

                                // This contact holds only the enquiry option and the website; no
                                // single team member is set, and the listing's members are placed
                                // in contactInfos from TeamMemberArray below instead.
                                ContactInfo contactInfo = new ContactInfo();

                                contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(PostEnquiriesToInd, myContext);

                                // Only the location, street, coordinates and street flag are set;
                                // city, area, state, postal code and country keep AddressInfo's
                                // defaults in the view object.
                                AddressInfo addressInfo = new AddressInfo();
                                addressInfo.csLocation = PostAddress;
                                addressInfo.csStreetAddress = PostStreetAddress;
                                addressInfo.csLatitude = PostLatitude;
                                addressInfo.csLongitude = PostLongitude;
                                addressInfo.isShowStreetAddress = !ShowStreetInSearchInd.equalsIgnoreCase("0");

                                // Unlike the edit object, this one gets no csAutoYear or
                                // selectedTeamMember, and it carries the tracking id, share URLs
                                // and viewer flags instead.
                                RVAutoInformation autoInformation = new RVAutoInformation();
                                autoInformation.csId = AutoPostId;
                                autoInformation.csOwnerID = ownerID;
                                autoInformation.csName = PostTitle;
                                autoInformation.csDescription = PostDesc;
                                autoInformation.csRegistration = RegistrationRef;
                                autoInformation.createdDate = postdate;
                                autoInformation.updateDate = updatedate;
                                autoInformation.csBitlyURL = shareUrlBitly;
                                autoInformation.csShareURL = shareUrl;
                                autoInformation.csTrackingID = ActivityTrackingId;
                                autoInformation.csCost = PostPriceAmt;
                                autoInformation.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(PostStatusInd));
                                autoInformation.csListingLanguage = RecLanguageId;

                                autoInformation.isSameCountry = isSameCountry;
                                autoInformation.isOwner = isOwner;
                                autoInformation.isEditing_allowed = _isEditingAllowed;
                                autoInformation.opAutoFor = autoForOption;
                                autoInformation.isLiked = isLiked;
                                autoInformation.isBookmarked = isBookmarked;
                                autoInformation.totalLikes = totalLikes;
                                autoInformation.averageRating = averageRating;
                                autoInformation.autoType = autoTypeOption;
                                autoInformation.salePriceType = autoSalesPriceOption;
                                autoInformation.rvAutoBusiness = optionBusiness;
                                autoInformation.paymentInterval = paymentOption;
                                autoInformation.visibilityOption = visibilityOption;
                                autoInformation.vehicleCondition = vehicleConditionOption;
                                autoInformation.currencyCountry = CommonMethods.getSelectedCountry(PostCurrencyCountryId, myContext);

                                autoInformation.addressInfo = addressInfo;
                                contactInfo.csWebSite = ListingWebsite;
                                autoInformation.contactInfo = contactInfo;
                                // TeamMemberArray must be present; CommonMethods turns its entries
                                // into the team member list.
                                autoInformation.contactInfos = CommonMethods.getTeamMemberList(listingObjJson.getJSONArray("TeamMemberArray"));

                                autoInformation.mediaInfoList = alImages;
                                autoInformation.featuresList = alFeaturesArray;

                                addEditAutoInfoListener.onUpdate(autoInformation);
                            }
                        } else if (objJsonData.has("Error")) {
                            String sReason = objJsonData.getString("Error");
                            addEditAutoInfoListener.onError(sReason);
                        }
                    } catch (JSONException e) {
                        CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    }


                    break;
                case 0:
                    String errorMsg = (String) msg.obj;
                    CommonMethods.showMessageBox("", errorMsg, myContext);
                    break;
            }
        }
    };

    /**
     * Sends one section of the held listing to /updateauto, chosen by autoOption, with "step"
     * naming the section. Each of the four branches puts the id with the fields of its section,
     * and every request ends with the current status and RecCreatedFromApp. An option matching
     * none of the branches sends only those last two fields, without an id.
     */
    public void updateAuto(final RVAutoInformation.AutoOptions autoOption) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources()
                .getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest objRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject objParam = new JSONObject();
                    JSONObject jsonObject = new JSONObject();

                    // eBasic covers title, description, language, registration, year, type,
                    // business and the feature list, using the same keys as the add payload.
                    if (autoOption == RVAutoInformation.AutoOptions.eBasic) {
                        jsonObject.put("id", rvAutoInformation.csId);
                        jsonObject.put("BusinessProfileId", rvAutoInformation.rvAutoBusiness != null
                                ? rvAutoInformation.rvAutoBusiness.csOptionID : "");
                        jsonObject.put("RegistrationRef", rvAutoInformation.csRegistration);
                        jsonObject.put("AutoYear", rvAutoInformation.csAutoYear);
                        jsonObject.put("AutoTypeId", rvAutoInformation.autoType.csOptionID);

                        jsonObject.put("PostTitle", rvAutoInformation.csName);
                        jsonObject.put("PostDesc", rvAutoInformation.csDescription);
                        jsonObject.put("PostLanguage", rvAutoInformation.csListingLanguage);

                        JSONArray optionJArray = new JSONArray();
                        for (int i = 0; i < rvAutoInformation.featuresList.size(); i++) {
                            optionJArray.put(rvAutoInformation.featuresList.get(i));
                        }
                        jsonObject.put("AutoOptions", optionJArray);

                    } else if (autoOption == RVAutoInformation.AutoOptions.ePricingLocation) {
                        // ePricingLocation sends price, currency, the full address and the three
                        // sale-dependent fields under the same rule as addAutoInfo, with no null
                        // checks. For a sale, salePriceType and vehicleCondition must be set;
                        // otherwise paymentInterval must be. opAutoFor, currencyCountry and
                        // addressInfo must also be set, or the thread throws and the user sees the
                        // failure message.
                        jsonObject.put("id", rvAutoInformation.csId);
                        jsonObject.put("AutoPostTypeInd", rvAutoInformation.opAutoFor.csOptionID);
                        jsonObject.put("PostPriceAmt", rvAutoInformation.csCost);
                        jsonObject.put("PostCurrencyCountryId", rvAutoInformation.currencyCountry.csCountryID);
                        jsonObject.put("PostStreetAddress", rvAutoInformation.addressInfo.csStreetAddress);
                        jsonObject.put("PostAddress", rvAutoInformation.addressInfo.csLocation);
                        jsonObject.put("PostLatitude", rvAutoInformation.addressInfo.csLatitude);
                        jsonObject.put("PostLongitude", rvAutoInformation.addressInfo.csLongitude);
                        jsonObject.put("area", rvAutoInformation.addressInfo.csArea);
                        jsonObject.put("country", rvAutoInformation.addressInfo.csCountry);
                        jsonObject.put("city", rvAutoInformation.addressInfo.csCity);
                        jsonObject.put("state", rvAutoInformation.addressInfo.csState);
                        jsonObject.put("postal_code", rvAutoInformation.addressInfo.csPostalCode);
                        jsonObject.put("ShowStreetinSearchInd", rvAutoInformation.addressInfo
                                .isShowStreetAddress ? "1" : "0");
                        jsonObject.put("PaymentIntervalTypeId", rvAutoInformation.opAutoFor.csOptionID
                                .equalsIgnoreCase(RVAutoInformation.SALE) ? "" : rvAutoInformation.paymentInterval.csOptionID);

                        jsonObject.put("AutoSalePriceTypeId", rvAutoInformation.opAutoFor.csOptionID
                                .equalsIgnoreCase(RVAutoInformation.SALE) ? rvAutoInformation.salePriceType.csOptionID : "");
                        jsonObject.put("AutoNewUsedInd", rvAutoInformation.opAutoFor.csOptionID
                                .equalsIgnoreCase(RVAutoInformation.SALE) ? rvAutoInformation.vehicleCondition.csOptionID : "");

                    } else if (autoOption == RVAutoInformation.AutoOptions.eContact) {


                        // eContact reads contactInfo, its selectedEnquiryOption and
                        // visibilityOption directly, so all three must be set; the business
                        // profile is sent here as well as in eBasic.
                        jsonObject.put("id", rvAutoInformation.csId);

                        jsonObject.put("PostEnquiriesToInd",
                                rvAutoInformation.contactInfo.selectedEnquiryOption.csOptionID);
                        jsonObject.put("PostVisibilityTypeId", rvAutoInformation.visibilityOption.csOptionID);
                        jsonObject.put("PostVisibilityItemId", "0");
                        jsonObject.put("ListingWebsite", rvAutoInformation.contactInfo.csWebSite);
                        jsonObject.put("BusinessProfileId", rvAutoInformation.rvAutoBusiness != null
                                ? rvAutoInformation.rvAutoBusiness.csOptionID : "");
                        jsonObject.put("TeamMemberUserId", rvAutoInformation.contactInfo.csContactId);
                        jsonObject.put("TeamMemberEmail", rvAutoInformation.contactInfo.csEmailAddress);
                        jsonObject.put("TeamMemberCountry", rvAutoInformation.contactInfo.csCountryCode);
                        jsonObject.put("TeamMemberDialingCode", rvAutoInformation.contactInfo.csDialCode);
                        jsonObject.put("TeamMemberPhoneNo", rvAutoInformation.contactInfo.csPhoneNumber);


                    } else if (autoOption == RVAutoInformation.AutoOptions.ePhotos) {

                        // ePhotos also sends isMediaChanged from the object; the media list
                        // follows the add rules, so orders can have gaps where entries are
                        // skipped.
                        jsonObject.put("isMediaChanged", rvAutoInformation.isMediaChanged);
                        jsonObject.put("id", rvAutoInformation.csId);

                        JSONArray mediaJArray = new JSONArray();
                        for (int i = 0; i < rvAutoInformation.mediaInfoList.size(); i++) {
                            MediaInfo mediaInfo = rvAutoInformation.mediaInfoList.get(i);
                            if (mediaInfo.isImage) {
                                if (mediaInfo.csMediumPath.length() > 0) {

                                    JSONObject jsonImageInfo = new JSONObject();
                                    jsonImageInfo.put("url", mediaInfo.csMediaFull);
                                    jsonImageInfo.put("title", mediaInfo.csMediaTitle);
                                    jsonImageInfo.put("type", "image");
                                    jsonImageInfo.put("order", (i + 1));

                                    mediaJArray.put(jsonImageInfo);
                                }
                            } else {
                                if (mediaInfo.csMediaVideoURL.length() > 0) {
                                    JSONObject jsonImageInfo = new JSONObject();
                                    jsonImageInfo.put("url", mediaInfo.csMediaVideoURL);
                                    jsonImageInfo.put("title", mediaInfo.csMediaTitle);
                                    jsonImageInfo.put("type", "video");
                                    jsonImageInfo.put("MediaDuration", mediaInfo.csMediaDurarion);
                                    mediaJArray.put(jsonImageInfo);
                                }
                            }
                        }
                        jsonObject.put("images", mediaJArray);
                    }

                    // The status is taken from the object, not fixed, so an update keeps a draft
                    // as a draft and an active listing as active; eStatus has to be set, as the
                    // edit load does from PostStatusInd.
                    jsonObject.put("PostStatusInd", rvAutoInformation.eStatus.getValue());
                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        jsonObject.put("RecCreatedFromApp", 6);
                    } else {
                        jsonObject.put("RecCreatedFromApp", 2);
                    }
                    objParam.put("data", jsonObject);
                    // step is the text form of autoOption from
                    // RVAutoInformation.AutoOptions.toString, sent beside data so the request
                    // names its section.
                    objParam.put("step", RVAutoInformation.AutoOptions.toString(autoOption));
                    objParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Update Auto Param = " + objParam.toString());

                    // Updates go to /updateauto instead of /apo; the reply is read in the same
                    // "result" shape as an add.
                    AppResponse appResponse = objRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()
                            + "/updateauto", objParam.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        String sResponse = appResponse.getContentData();
                        Logger.errorLog(sResponse);
                        JSONObject objJsonData = new JSONObject(sResponse);
                        updateAutoHandler.obtainMessage(1, objJsonData).sendToTarget();
                    } else {
                        updateAutoHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateAutoHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Handles the update reply. Success writes only the message heading and text, leaving csId as
     * it was, and passes the server's "msg" to onSuccess; "msg" is required, so a success reply
     * without it ends in the catch. A status other than success calls neither listener method.
     */
    Handler updateAutoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject objJsonData = (JSONObject) msg.obj;

                        if (objJsonData.has("result")) {
                            JSONObject objResult = objJsonData.getJSONObject("result");

                            if (objResult.has("status")) {
                                if (objResult.getString("status").equalsIgnoreCase("success")) {
                                    rvAutoInformation.csMessageHeading = objResult.getString("message_heading");
                                    rvAutoInformation.csMessageText = objResult.getString("message_text");
                                    updateListener.onSuccess(objResult.getString("msg"), rvAutoInformation);
                                }
                            } else if (objResult.has("reason")) {
                                // The reason is both shown in a box and passed to onFailure, so
                                // the user has already seen it by the time the caller is told.
                                CommonMethods.showMessageBox("", objResult.getString("reason"), myContext);
                                updateListener.onFailure(objResult.getString("reason"));
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error shows the parser's message but calls neither onSuccess nor
                        // onFailure, so a caller waiting on the listener gets no callback.
                        CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    }
                    break;
                // A network failure or a non-200 status, as a reason, shows the message and
                // passes it to onFailure.
                case 0:
                    String errorMsg = (String) msg.obj;
                    CommonMethods.showMessageBox("", errorMsg, myContext);
                    updateListener.onFailure(errorMsg);
                    break;
            }
        }
    };
}
