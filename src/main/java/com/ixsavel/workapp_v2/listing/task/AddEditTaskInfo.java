/*
 * Saves and loads one task post over HTTP for creating, drafting, editing and viewing it in an
 * Android app. Each public request method builds a JSON body from the held TaskInfo (or only its
 * csId) and sends it with a PUT on a new thread. It then posts the parsed reply, or an error code,
 * to one of the Handler fields. Those handlers close the shared progress dialog and report through
 * AddEditInfoListener or UpdateTaskListener. The instance must be built on a thread with a Looper,
 * normally the UI thread, and the listener each call reports to must be set first.
 */
package com.ixsavel.workapp_v2.listing.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEditTaskInfo {

    /**
     * Used for string and boolean resources, for showing dialogs and message boxes, for each
     * HttpAppRequest, and for the CommonXRefMethods lookups while parsing replies.
     */
    Context myContext;
    /**
     * Source of every save payload and target of the id and message updates in the save handlers.
     * getTaskInfo and getTaskViewData read only its csId; they deliver a freshly built TaskInfo
     * and leave this one unchanged.
     */
    TaskInfo taskInfo;


    /**
     * Receives results of addEditInfo, callDraftApi, getTaskInfo and getTaskViewData. onError
     * comes from the "Error" key of the view reply and from a failed status or non-200 reply to
     * addEditInfo; other failures are shown in a message box instead.
     */
    public interface AddEditInfoListener extends EventListener {
        void onUpdate(TaskInfo taskInfo);

        void onError(String reason);
    }
    /**
     * Must be set through setListener before addEditInfo, callDraftApi, getTaskInfo or
     * getTaskViewData, because their handlers call it directly when a reply arrives.
     */
    AddEditInfoListener addEditInfoListener = null;

    /**
     * Reports updateTask results. onSuccess receives the server's "msg" text and this instance's
     * taskInfo after its message heading and text are refreshed; onFailure receives "reason" when
     * the reply's result has no "status".
     */
    public interface UpdateTaskListener extends EventListener {
        void onSuccess(String message, TaskInfo taskInfo);

        void onFailure(String reason);
    }
    /**
     * Must be set through setUpdateListener before updateTask, because updateTaskHandler calls it
     * directly.
     */
    UpdateTaskListener updateTaskListener = null;



    public void setUpdateListener(UpdateTaskListener listener) {
        updateTaskListener = listener;
    }

    /**
     * A single listener serves all four load and save operations, so a screen that calls more than
     * one of them gets every result through the same onUpdate and onError.
     */
    public void setListener(AddEditInfoListener listener) {
        addEditInfoListener = listener;
    }

    /**
     * Shared by every call that shows a dialog: addEditInfo, getTaskInfo, getTaskViewData and
     * updateTask each replace it. Their handlers dismiss whatever the field holds when the reply
     * arrives, so with overlapping calls the latest dialog is the one closed. callDraftApi never
     * touches it.
     */
    ProgressDialog progressDialog;

    /**
     * The four Handler fields are created with the no-argument Handler constructor while this
     * object is built, so they bind to the Looper of the constructing thread. Replies are
     * therefore delivered on that thread, where the dialogs and listeners are used.
     */
    public AddEditTaskInfo(Context myContext, TaskInfo taskInfo) {

        this.myContext = myContext;
        this.taskInfo = taskInfo;
    }

    /**
     * Full save with the status forced to active. Every nested object read below
     * (selectedCategory, selectedBusiness, contactInfo and its enquiry option, addressInfo,
     * currencyCountry, paymentInterval, visibilityOption, mediaInfoList) must be non-null. If one
     * is null, the exception is caught and shown as the generic network failure. The reply is
     * handled by addUpdateHandler.
     */
    public void addEditInfo() {
        // Shown on the calling thread, so this method must be called from the UI thread. It stays
        // up until addUpdateHandler dismisses it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);

        // Neither back nor an outside touch closes the dialog, so the user waits until a reply, a
        // non-200 status or an exception reaches the handler.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The request runs on a plain thread so the blocking network call stays off the UI thread.
        // Every result goes back only through addUpdateHandler messages.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsondata = new JSONObject();
                    JSONObject embedded = new JSONObject();


                    // On success, addUpdateHandler replaces taskInfo.csId with the server's "id",
                    // so a second save from the same instance sends that id.
                    jsondata.put("id", taskInfo.csId);
                    jsondata.put("TaskCategoryId", taskInfo.selectedCategory.csOptionID);
                    jsondata.put("BusinessProfileId", taskInfo.selectedBusiness.csOptionID);
                    jsondata.put("PostTitle", taskInfo.csName);
                    jsondata.put("PostDesc", taskInfo.csDescription);
                    // The phone number and email are sent twice: under the Post* keys here and
                    // under the TeamMember* keys below.
                    jsondata.put("PostPhoneNo", taskInfo.contactInfo.csPhoneNumber);
                    jsondata.put("PostEmail", taskInfo.contactInfo.csEmailAddress);
                    jsondata.put("ListingWebsite", taskInfo.contactInfo.csWebSite);

                    jsondata.put("PostStreetAddress", taskInfo.addressInfo.csStreetAddress);
                    jsondata.put("PostAddress", taskInfo.addressInfo.csLocation);
                    jsondata.put("PostLanguage", taskInfo.csListingLanguage);
                    jsondata.put("ShowStreetinSearchInd", taskInfo.addressInfo.isShowStreetAddress);
                    jsondata.put("PostCurrencyCountryId", taskInfo.currencyCountry.csCountryID);
                    jsondata.put("PostEnquiriesToInd", taskInfo.contactInfo.selectedEnquiryOption.csOptionID);


                    // The team member fields all come from the same contactInfo as the post
                    // contact fields above.
                    jsondata.put("TeamMemberUserId", taskInfo.contactInfo.csContactId);
                    jsondata.put("TeamMemberEmail", taskInfo.contactInfo.csEmailAddress);
                    jsondata.put("TeamMemberCountry", taskInfo.contactInfo.csCountryCode);
                    jsondata.put("TeamMemberDialingCode", taskInfo.contactInfo.csDialCode);
                    jsondata.put("TeamMemberPhoneNo", taskInfo.contactInfo.csPhoneNumber);

                    jsondata.put("TaskBudgetRateTypeId", taskInfo.paymentInterval.csOptionID);
                    // Sent as the value held in nTaskBudgetAmount; when the task is loaded by the
                    // handlers below, that value is the raw "TaskBudgetAmt" string.
                    jsondata.put("TaskBudgetAmt", taskInfo.nTaskBudgetAmount);

                    // The dates are sent as the long values held in the TaskInfo. The load
                    // handlers fill them with Long.parseLong of the server's date strings.
                    jsondata.put("TaskStartDate", taskInfo.nStartDate);
                    jsondata.put("TaskEndDate", taskInfo.nEndDate);


                    jsondata.put("PostLatitude", taskInfo.addressInfo.csLatitude);
                    jsondata.put("PostLongitude", taskInfo.addressInfo.csLongitude);


                    // The address parts use lowercase keys, unlike the Post* keys above. The load
                    // handlers read them back as PostArea, PostCity, PostState, PostCountry and
                    // PostPostcode.
                    jsondata.put("area", taskInfo.addressInfo.csArea);
                    jsondata.put("country", taskInfo.addressInfo.csCountry);
                    jsondata.put("city", taskInfo.addressInfo.csCity);
                    jsondata.put("state", taskInfo.addressInfo.csState);
                    jsondata.put("postal_code", taskInfo.addressInfo.csPostalCode);


                    // Always sent as active here, whatever taskInfo.eStatus holds. callDraftApi
                    // sends draft instead, and updateTask sends the task's current eStatus.
                    jsondata.put("PostStatusInd", CommonMethods.ListingStatus.eActivate.getValue());
                    jsondata.put("PostVisibilityTypeId", taskInfo.visibilityOption.csOptionID);
                    // The visibility item id is always "0"; only the visibility type comes from
                    // the task.
                    jsondata.put("PostVisibilityItemId", "0");

                    JSONArray newImageArray = new JSONArray();

                    // Items are sent in list order. For a list of [video, image, image], the
                    // images get order 2 and 3, and the video carries no order field.
                    for (int i = 0; i < taskInfo.mediaInfoList.size(); i++) {
                        MediaInfo item = taskInfo.mediaInfoList.get(i);

                        if (item.isImage) {
                            // An image is included only when csMediumPath is non-empty, yet the
                            // URL sent is csMediaFull. An image with an empty medium path is
                            // dropped even if it has a full path.
                            if (item.csMediumPath.length() > 0) {
                                JSONObject newItem = new JSONObject();
                                newItem.put("url", item.csMediaFull);
                                newItem.put("title", item.csMediaTitle);
                                newItem.put("type", "image");
                                // The order is the one-based position in mediaInfoList, counting
                                // skipped items and videos, so the orders can have gaps.
                                newItem.put("order", i + 1);
                                newImageArray.put(newItem);
                            }
                        } else {
                            // A video needs a non-empty URL and is sent with its duration instead
                            // of an order. csMediaVideoURL must be non-null for every non-image
                            // item, or length() throws.
                            if (item.csMediaVideoURL.length() > 0) {
                                JSONObject newItem = new JSONObject();
                                newItem.put("url", item.csMediaVideoURL);
                                newItem.put("title", item.csMediaTitle);
                                newItem.put("type", "video");
                                newItem.put("MediaDuration", item.csMediaDurarion);
                                newImageArray.put(newItem);
                            }
                        }
                    }


                    jsondata.put("images", newImageArray);

                    // app id: 6 = tablet, 2 = phone
                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        jsondata.put("RecCreatedFromApp", 6);
                    } else {
                        jsondata.put("RecCreatedFromApp", 2);
                    }


                    jsonObject.put("data", jsondata);
                    // The language code goes beside "data" at the top level, not inside it.
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Add Task Param = " + jsonObject.toString());

                    // The complete body is logged above before this PUT to the base URL plus
                    // "/tsk", the same path that getTaskInfo uses with only an id.
                    AppResponse httpResObj = request.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/tsk", jsonObject.toString(), true);
                    // Only status 200 is parsed. Any other status sends code -1 with no payload; a
                    // 200 body that is not a JSON object throws and is reported as code 0.
                    if (httpResObj.getStatusCode() == 200) {
                        String strResponse = httpResObj.getContentData();
                        Log.e(AppConstants.TAG, strResponse);

                        JSONObject jsonResult = new JSONObject(strResponse);
                        // Code 1 carries the whole parsed reply as msg.obj; the handler looks
                        // inside it for "result".
                        addUpdateHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else {
                        addUpdateHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Any failure here, including JSONException from put, a failed request or an
                    // unparsable body, is reported as code 0 with the localized network failure
                    // text.
                    e.printStackTrace();

                    String strErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addUpdateHandler.obtainMessage(0, strErrorMsg).sendToTarget();
                }

            }
        }).start();
    }


    /**
     * Silent draft save: the same body as addEditInfo, but with status draft and empty strings for
     * some missing parts. No dialog is shown, and the reply goes to draftUpdateHandler.
     */
    public void callDraftApi() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsondata = new JSONObject();
                    JSONObject embedded = new JSONObject();


                    jsondata.put("id", taskInfo.csId);
                    // A draft can be saved before every step is filled, so a missing category,
                    // contact, enquiry option or payment interval is sent as an empty string. Business, address,
                    // currency country, visibility and mediaInfoList are still read directly. A
                    // null among them throws into the catch below, which only prints the trace, so
                    // that draft is not sent and no callback fires.
                    if (taskInfo.selectedCategory != null)
                        jsondata.put("TaskCategoryId", taskInfo.selectedCategory.csOptionID);
                    else
                        jsondata.put("TaskCategoryId", "");

                    jsondata.put("BusinessProfileId", taskInfo.selectedBusiness.csOptionID);
                    jsondata.put("PostTitle", taskInfo.csName);
                    jsondata.put("PostDesc", taskInfo.csDescription);
                    if (taskInfo.contactInfo != null) {
                        jsondata.put("PostPhoneNo", taskInfo.contactInfo.csPhoneNumber);
                        jsondata.put("PostEmail", taskInfo.contactInfo.csEmailAddress);
                        jsondata.put("ListingWebsite", taskInfo.contactInfo.csWebSite);
                        // When contactInfo exists but has no enquiry option, only
                        // PostEnquiriesToInd is sent empty; the other contact fields are still
                        // copied.
                        jsondata.put("PostEnquiriesToInd", taskInfo.contactInfo.selectedEnquiryOption != null
                                ? taskInfo.contactInfo.selectedEnquiryOption.csOptionID : "");
                        jsondata.put("TeamMemberUserId", taskInfo.contactInfo.csContactId);
                        jsondata.put("TeamMemberEmail", taskInfo.contactInfo.csEmailAddress);
                        jsondata.put("TeamMemberCountry", taskInfo.contactInfo.csCountryCode);
                        jsondata.put("TeamMemberDialingCode", taskInfo.contactInfo.csDialCode);
                        jsondata.put("TeamMemberPhoneNo", taskInfo.contactInfo.csPhoneNumber);
                    } else {
                        jsondata.put("PostPhoneNo", "");
                        jsondata.put("PostEmail", "");
                        jsondata.put("ListingWebsite", "");
                        jsondata.put("PostEnquiriesToInd", "");
                        jsondata.put("TeamMemberUserId", "");
                        jsondata.put("TeamMemberEmail", "");
                        jsondata.put("TeamMemberCountry", "");
                        jsondata.put("TeamMemberDialingCode", "");
                        jsondata.put("TeamMemberPhoneNo", "");
                    }
                    jsondata.put("PostStreetAddress", taskInfo.addressInfo.csStreetAddress);
                    jsondata.put("PostAddress", taskInfo.addressInfo.csLocation);
                    jsondata.put("PostLanguage", taskInfo.csListingLanguage);
                    jsondata.put("ShowStreetinSearchInd", taskInfo.addressInfo.isShowStreetAddress);
                    jsondata.put("PostCurrencyCountryId", taskInfo.currencyCountry.csCountryID);

                    if (taskInfo.paymentInterval != null)
                        jsondata.put("TaskBudgetRateTypeId", taskInfo.paymentInterval.csOptionID);
                    else
                        jsondata.put("TaskBudgetRateTypeId", "");

                    // The budget amount is sent as held, even when the payment interval above was
                    // sent empty.
                    jsondata.put("TaskBudgetAmt", taskInfo.nTaskBudgetAmount);

                    jsondata.put("TaskStartDate", taskInfo.nStartDate);
                    jsondata.put("TaskEndDate", taskInfo.nEndDate);


                    jsondata.put("PostLatitude", taskInfo.addressInfo.csLatitude);
                    jsondata.put("PostLongitude", taskInfo.addressInfo.csLongitude);
                    jsondata.put("area", taskInfo.addressInfo.csArea);
                    jsondata.put("country", taskInfo.addressInfo.csCountry);
                    jsondata.put("city", taskInfo.addressInfo.csCity);
                    jsondata.put("state", taskInfo.addressInfo.csState);
                    jsondata.put("postal_code", taskInfo.addressInfo.csPostalCode);

                    // Marks the post as a draft. This is the only field that differs from
                    // addEditInfo once every part is present.
                    jsondata.put("PostStatusInd", CommonMethods.ListingStatus.eDraft.getValue());
                    jsondata.put("PostVisibilityTypeId", taskInfo.visibilityOption.csOptionID);
                    jsondata.put("PostVisibilityItemId", "0");

                    JSONArray newImageArray = new JSONArray();

                    // Media are built exactly as in addEditInfo: images are filtered on
                    // csMediumPath and sent with their csMediaFull URL and one-based position, and
                    // videos are sent with URL and duration.
                    for (int i = 0; i < taskInfo.mediaInfoList.size(); i++) {
                        MediaInfo item = taskInfo.mediaInfoList.get(i);

                        if (item.isImage) {
                            if (item.csMediumPath.length() > 0) {
                                JSONObject newItem = new JSONObject();
                                newItem.put("url", item.csMediaFull);
                                newItem.put("title", item.csMediaTitle);
                                newItem.put("type", "image");
                                newItem.put("order", i + 1);
                                newImageArray.put(newItem);
                            }
                        } else {
                            if (item.csMediaVideoURL.length() > 0) {
                                JSONObject newItem = new JSONObject();
                                newItem.put("url", item.csMediaVideoURL);
                                newItem.put("title", item.csMediaTitle);
                                newItem.put("type", "video");
                                newItem.put("MediaDuration", item.csMediaDurarion);
                                newImageArray.put(newItem);
                            }
                        }
                    }


                    jsondata.put("images", newImageArray);

                    // app id: 6 = tablet, 2 = phone
                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        jsondata.put("RecCreatedFromApp", 6);
                    } else {
                        jsondata.put("RecCreatedFromApp", 2);
                    }


                    jsonObject.put("data", jsondata);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "Add Task Param = " + jsonObject.toString());

                    // This shares the "/tsk" endpoint with addEditInfo; only PostStatusInd tells
                    // the two requests apart.
                    AppResponse httpResObj = request.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/tsk", jsonObject.toString(), true);
                    if (httpResObj.getStatusCode() == 200) {
                        String strResponse = httpResObj.getContentData();
                        Log.e(AppConstants.TAG, strResponse);

                        JSONObject jsonResult = new JSONObject(strResponse);
                        draftUpdateHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else {
                        // draftUpdateHandler acts only on code 1, so a non-200 status ends here
                        // with no callback.
                        draftUpdateHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Handles addEditInfo replies on the constructing thread. Code 1 carries the parsed JSON
     * reply, 0 carries a failure string, and -1 has no payload.
     */
    Handler addUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // check result code : 1 = success, 0 = failure
            int resultCode = msg.what;
            // Dismissed before the result code is checked, so every outcome closes the
            // non-cancellable dialog. A failed status and the -1 posted for a non-200 status are
            // passed to onError.
            progressDialog.dismiss();
            // check result code
            if (resultCode == 1) {
                try {
                    // The cast holds because only code 1 messages carry a JSONObject.
                    JSONObject responseObject = (JSONObject) msg.obj;
                    // A reply without "result" closes the dialog and produces no callback or
                    // message.
                    if (responseObject.has("result")) {
                        //PARSE THE RESPONSE
                        final JSONObject jsonResult = responseObject.getJSONObject("result");

                        // Any other status value goes to onError with its reason. "reason" is
                        // shown here only when "status" is absent.
                        if (jsonResult.has("status")) {
                            String strAPIStatus = jsonResult.getString("status");
                            if (strAPIStatus.equalsIgnoreCase("success")) {
                                // "id", "message_heading" and "message_text" are all required. If
                                // a later one is missing, csId has already been overwritten, a
                                // JSON error box is shown and onUpdate is not called.
                                String strListingID = jsonResult.getString("id");
                                taskInfo.csId = strListingID;
                                taskInfo.csMessageHeading = jsonResult.getString("message_heading");
                                taskInfo.csMessageText = jsonResult.getString("message_text");

                                // The listener receives the same TaskInfo this object holds, now
                                // with the server id and messages, so later saves from this
                                // instance use the new id.
                                addEditInfoListener.onUpdate(taskInfo);

                            } else {
                                addEditInfoListener.onError(jsonResult.optString("reason"));
                            }
                        } else if (jsonResult.has("reason")) {
                            String strReason = jsonResult.getString("reason");
                            // A reason without a status is shown in a message box with an empty
                            // title instead of going to the listener.
                            CommonMethods.showMessageBox("", strReason, myContext);
                        }
                    }
                } catch (JSONException e) {
                    // Missing keys or wrong types in the reply are shown with the JSON parser's
                    // own message.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (resultCode == 0) {
                // Code 0 comes from the worker's catch and holds the localized network failure
                // text.
                String msgReason = (String) msg.obj;
                CommonMethods.showMessageBox("", msgReason, myContext);
            } else if (resultCode == -1) {
                // Code -1 has no payload, so the same network failure text is looked up here and
                // passed to onError.
                addEditInfoListener.onError(myContext.getResources().getString(R.string.id_network_response_failure));
            }
        }
    };

    // Draft saves run silently: no progress dialog and no error messages
    Handler draftUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // check result code : 1 = success, 0 = failure
            int resultCode = msg.what;
            // check result code
            if (resultCode == 1) {
                try {
                    JSONObject responseObject = (JSONObject) msg.obj;
                    if (responseObject.has("result")) {
                        //PARSE THE RESPONSE
                        final JSONObject jsonResult = responseObject.getJSONObject("result");

                        if (jsonResult.has("status")) {
                            String strAPIStatus = jsonResult.getString("status");
                            // A status other than success is dropped without any callback.
                            if (strAPIStatus.equalsIgnoreCase("success")) {
                                String strListingID = jsonResult.getString("id");
                                taskInfo.csId = strListingID;
                                taskInfo.csMessageHeading = jsonResult.getString("message_heading");
                                taskInfo.csMessageText = jsonResult.getString("message_text");

                                addEditInfoListener.onUpdate(taskInfo);

                            }
                        } else if (jsonResult.has("reason")) {
                            String strReason = jsonResult.getString("reason");
                        }
                    }
                } catch (JSONException e) {
                }
            } else if (resultCode == 0) {
                String msgReason = (String) msg.obj;
            }
        }
    };


    /**
     * Loads a task for the edit screen by sending only its csId to "/tsk". The reply is parsed by
     * getEditListingHandler into a new TaskInfo whose option values come from local
     * cross-reference lookups.
     */
    public void getTaskInfo() {
        // The loading text is shown on the calling thread, which must be the UI thread, until
        // getEditListingHandler dismisses it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsondata = new JSONObject();

                    // Only the id goes in "data"; the rest of taskInfo is not read.
                    jsondata.put("id", taskInfo.csId);

                    jsonObject.put("data", jsondata);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Auto Param = " + jsonObject.toString());

                    AppResponse httpResObj = request.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/tsk", jsonObject.toString(), true);
                    // Status handling matches addEditInfo: 200 gives code 1, another status gives
                    // -1, and an exception gives 0.
                    if (httpResObj.getStatusCode() == 200) {
                        String strResponse = httpResObj.getContentData();
                        Logger.errorLog(strResponse);

                        JSONObject jsonResult = new JSONObject(strResponse);
                        getEditListingHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else {
                        getEditListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    String strErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, strErrorMsg).sendToTarget();
                }

            }
        }).start();
    }

    /**
     * Builds the editable TaskInfo from the first element of the reply's "data" array and passes
     * it to onUpdate. A missing or empty array closes the dialog with no callback.
     */
    Handler getEditListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // check result code : 1 = success, 0 = failure
            int resultCode = msg.what;
            progressDialog.dismiss();
            // check result code
            if (resultCode == 1) {
                try {
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    if (jsonobject.has("data")) {
                        //PARSE THE RESPONSE
                        final JSONArray jsonArray = jsonobject.getJSONArray("data");

                        if (jsonArray.length() > 0) {
                            JSONObject jsonData = jsonArray.getJSONObject(0);

                            // Every key read with getString or getJSONArray below is required. One
                            // missing key raises JSONException, which shows a message box and
                            // skips onUpdate for the whole task.
                            String strID = jsonData.getString("TaskPostId");
                            String strCategoryID = jsonData.getString("TaskCategoryId");
                            String strCategoryname = jsonData.getString("TaskCategoryName");
                            String strPaymentInterval = jsonData.getString("TaskBudgetRateTypeName");
                            String strPaymentIntervalID = jsonData.getString("TaskBudgetRateTypeId");
                            String strCountry = jsonData.getString("PostCurrencyCountryId");
                            String strBusinessID = jsonData.getString("BusinessProfileId");
                            String strBusinessName = jsonData.getString("BusinessProfileName");
                            String strTaskAmount = jsonData.getString("TaskBudgetAmt");
                            String strStatus = jsonData.getString("PostStatusInd");
                            String strTitle = jsonData.getString("PostTitle");
                            String strDescription = jsonData.getString("PostDesc");
                            String strShowStreetAddress = jsonData.getString("ShowStreetinSearchInd");
                            String strStreetAddress = jsonData.getString("PostStreetAddress");
                            String strAddress = jsonData.getString("PostAddress");

                            String strTeamMemberID = jsonData.getString("TeamMemberUserId");
                            String strEnquiriesTo = jsonData.getString("PostEnquiriesToInd");
                            String strArea = jsonData.getString("PostArea");
                            String strCity = jsonData.getString("PostCity");
                            String strState = jsonData.getString("PostState");
                            String strCountryCode = jsonData.getString("PostCountry");
                            String strPhoneNumberCode = jsonData.getString("PostPhoneNo");

                            String strEmail = jsonData.getString("PostEmail");
                            String strWebsite = jsonData.getString("ListingWebsite");
                            String strCurrencyCode = jsonData.getString("CurrencyCode");
                            String strCurrencySymbol = jsonData.getString("CurrencySymbol");

                            String strTeamMemberEmail = jsonData.getString("TeamMemberEmail");
                            String strTeamMemberName = jsonData.getString("TeamMemberName");
                            String strTeamMemberPhoneNo = jsonData.getString("TeamMemberPhoneNo");
                            String strTeamMemberDailCode = jsonData.getString("TeamMemberDialingCode");
                            String strTeamMemberCountry = jsonData.getString("TeamMemberCountry");

                            String strPaypalSupportedInd = jsonData.getString("PaypalSupportedInd");
                            String strLatitude = jsonData.getString("PostLatitude");
                            String strLongitude = jsonData.getString("PostLongitude");

                            String strStartDate = jsonData.getString("TaskStartDate");
                            String strEndDate = jsonData.getString("TaskEndDate");
                            String strCreateDate = jsonData.getString("postdate");
                            String strUpdatedDate = jsonData.getString("updatedate");
                            String strPostedByUserId = jsonData.getString("PostedByUserId");
                            String strExpires = jsonData.getString("expires");
                            String strPostal = jsonData.getString("PostPostcode");
                            String strVisibilityID = jsonData.getString("PostVisibilityTypeId");
                            String strLanguage = jsonData.getString("RecLanguageId");
                            String strVisibleToContactName = jsonData.getString("visibletocontactname");
                            String strVisibleToGroupName = jsonData.getString("visibletogroupname");

                            final JSONArray imageArray = jsonData.getJSONArray("images");
                            ArrayList<MediaInfo> imageInfoList = new ArrayList<>();

                            for (int i = 0; i < imageArray.length(); i++) {
                                JSONObject jImageObj = imageArray.getJSONObject(i);

                                // Each media entry must hold all five keys, videos included, while
                                // "videoUrl" and "order" are optional.
                                String strImageThumb = jImageObj.getString("image_thumb");
                                String strImageMedium = jImageObj.getString("image_medium");
                                String strImageFull = jImageObj.getString("image_full");
                                String strIsCoverImage = jImageObj.getString("coverimage");
                                String strImgType = jImageObj.getString("image_type");
                                String strVideoUrl = "";
                                if (jImageObj.has("videoUrl")) {
                                    strVideoUrl = jImageObj.getString("videoUrl");
                                }
                                // The default order is the one-based array position; an entry's
                                // "order" value overrides it. An entry at index 2 with no "order"
                                // gets 3, and one with "order" 1 gets 1.
                                int nOrderIndex = i + 1;
                                if (jImageObj.has("order")) {
                                    nOrderIndex = jImageObj.getInt("order");
                                }



                                // media type 15 is a video
                                if (strImgType.equalsIgnoreCase("15")) {
                                    // A type 15 entry is kept only with a non-empty video URL. It
                                    // stores the cover flag and order index but none of the image
                                    // paths.
                                    if (strVideoUrl.length() > 0) {
                                        MediaInfo newItem = new MediaInfo();
                                        newItem.isImage = false;
                                        newItem.csMediaVideoURL = strVideoUrl;

                                        newItem.csImageCover = strIsCoverImage;
                                        newItem.nMediaIndex = nOrderIndex;

                                        imageInfoList.add(newItem);
                                    }
                                } else {
                                    // Any other type is treated as an image and kept only when
                                    // image_full is non-empty. It is built with index, cover flag,
                                    // thumb, medium and full path in that order.
                                    if (strImageFull != null && strImageFull.length() > 0) {
                                        MediaInfo newInfo = new MediaInfo(nOrderIndex, strIsCoverImage, strImageThumb, strImageMedium, strImageFull);
                                        imageInfoList.add(newInfo);
                                    }
                                }
                            }

                            CommonMethods.sortImageInfoList(imageInfoList);

                            // Payment interval, visibility, category and, below, the enquiry
                            // option are resolved from their ids through CommonXRefMethods with
                            // the context. The edit copy takes them from local reference data, not
                            // from the names in the reply.
                            OptionType selectedPaymentInterval = CommonXRefMethods.getPaymentIntervalCode(strPaymentIntervalID, myContext);
                            OptionType selectedVisibility = CommonXRefMethods.getVisibility(strVisibilityID, myContext);

                            OptionType selectedCategory = CommonXRefMethods.getTaskCategory(strCategoryID, myContext);


                            // The business stays null when BusinessProfileId is empty; otherwise
                            // it is built from the id and name in the reply.
                            OptionType selectedBusiness = null;
                            if (strBusinessID != null && strBusinessID.length() > 0) {
                                selectedBusiness = new OptionType(strBusinessID, strBusinessName);
                            }

                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = strAddress;
                            addressInfo.csStreetAddress = strStreetAddress;
                            addressInfo.csLatitude = strLatitude;
                            addressInfo.csLongitude = strLongitude;

                            addressInfo.csCity = strCity;
                            addressInfo.csCountry = strCountryCode;
                            addressInfo.csArea = strArea;
                            addressInfo.csState = strState;
                            addressInfo.csPostalCode = strPostal;
                            // Any value other than "0" (case-insensitive) turns the flag on, so
                            // "1" or even "" gives true.
                            addressInfo.isShowStreetAddress = !strShowStreetAddress.equalsIgnoreCase("0");

                            // The contact is taken from the TeamMember* keys, including phone and
                            // email, while the website comes from ListingWebsite.
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csContactName = strTeamMemberName;
                            contactInfo.csPhoneNumber = strTeamMemberPhoneNo;
                            contactInfo.csEmailAddress = strTeamMemberEmail;
                            contactInfo.csContactId = strTeamMemberID;
                            contactInfo.csDialCode = strTeamMemberDailCode;
                            contactInfo.csCountryCode = strTeamMemberCountry;
                            contactInfo.csWebSite = strWebsite;
                            contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(strEnquiriesTo, myContext);

                            // This local TaskInfo shadows the field, so the object held by this
                            // instance keeps only the csId it was given.
                            TaskInfo taskInfo = new TaskInfo();
                            // The date strings must be whole numbers for Long.parseLong; the
                            // values go back to the server as longs on the next save.
                            taskInfo.nStartDate = Long.parseLong(strStartDate);
                            taskInfo.nEndDate = Long.parseLong(strEndDate);
                            taskInfo.csId = strID;
                            taskInfo.csName = strTitle;
                            taskInfo.csDescription = strDescription;
                            taskInfo.nTaskBudgetAmount = strTaskAmount;
                            taskInfo.csListingLanguage = strLanguage;
                            taskInfo.selectedBusiness = selectedBusiness;
                            taskInfo.selectedCategory = selectedCategory;
                            taskInfo.visibilityOption = selectedVisibility;
                            taskInfo.paymentInterval = selectedPaymentInterval;
                            taskInfo.addressInfo = addressInfo;
                            taskInfo.contactInfo = contactInfo;
                            // The numeric status string is parsed and mapped through
                            // ListingStatus.fromInteger; updateTask later sends this eStatus value
                            // back.
                            taskInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(strStatus));
                            // The currency country is resolved from its id through CommonMethods
                            // with the context.
                            taskInfo.currencyCountry = CommonMethods.getSelectedCountry(strCountry, myContext);
                            taskInfo.mediaInfoList = imageInfoList;

                            addEditInfoListener.onUpdate(taskInfo);

                        }
                    }
                } catch (JSONException e) {
                    // JSON errors during parsing show the parser message; the listener is not
                    // called.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (resultCode == 0) {
                String msgReason = (String) msg.obj;
                CommonMethods.showMessageBox("", msgReason, myContext);
            }
        }
    };


    /**
     * Loads the read-only view of a task from "/vtsk" by csId. getViewListingHandler adds the
     * viewer-related flags, counts and team member list to the result.
     */
    public void getTaskViewData() {

        // Shown on the calling thread, which must be the UI thread, and dismissed by
        // getViewListingHandler for every result code.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsondata = new JSONObject();

                    jsondata.put("id", taskInfo.csId);

                    jsonObject.put("data", jsondata);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Auto Param = " + jsonObject.toString());

                    // This uses the same one-field body as getTaskInfo but a different endpoint,
                    // whose reply is keyed "taskpost" instead of "data".
                    AppResponse httpResObj = request.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vtsk", jsonObject.toString(), true);
                    if (httpResObj.getStatusCode() == 200) {
                        String strResponse = httpResObj.getContentData();
                        Logger.errorLog(strResponse);

                        JSONObject jsonResult = new JSONObject(strResponse);
                        getViewListingHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else {
                        getViewListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    String strErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getViewListingHandler.obtainMessage(0, strErrorMsg).sendToTarget();
                }

            }
        }).start();
    }

    /**
     * Parses the first element of "taskpost" into a new TaskInfo for onUpdate. When "taskpost" is
     * absent, an "Error" string in the reply is passed to onError.
     */
    Handler getViewListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // check result code : 1 = success, 0 = failure
            int resultCode = msg.what;
            progressDialog.dismiss();
            // check result code
            if (resultCode == 1) {
                try {
                    JSONObject jsonobject = (JSONObject) msg.obj;
                    if (jsonobject.has("taskpost")) {
                        //PARSE THE RESPONSE
                        final JSONArray jsonArray = jsonobject.getJSONArray("taskpost");

                        if (jsonArray.length() > 0) {
                            JSONObject jsonData = jsonArray.getJSONObject(0);

                            String strID = jsonData.getString("TaskPostId");
                            String strCategoryID = jsonData.getString("TaskCategoryId");
                            String strCategoryname = jsonData.getString("TaskCategoryName");
                            String strPaymentInterval = jsonData.getString("TaskBudgetRateTypeName");
                            String strPaymentIntervalID = jsonData.getString("TaskBudgetRateTypeId");
                            String strCountry = jsonData.getString("PostCurrencyCountryId");
                            String strBusinessID = jsonData.getString("BusinessProfileId");
                            String strBusinessName = jsonData.getString("BusinessProfileName");
                            // The business phone is optional and defaults to an empty string.
                            String strPhoneNo = "";
                            if (jsonData.has("BusinessProfilePhoneNo")) {
                                strPhoneNo = jsonData.getString("BusinessProfilePhoneNo");
                            }
                            String strTaskAmount = jsonData.getString("TaskBudgetAmt");
                            String strStatus = jsonData.getString("PostStatusInd");
                            String strTitle = jsonData.getString("PostTitle");
                            String strDescription = jsonData.getString("PostDesc");
                            String strShowStreetAddress = jsonData.getString("ShowStreetinSearchInd");
                            String strStreetAddress = jsonData.getString("PostStreetAddress");
                            String strAddress = jsonData.getString("PostAddress");
                            String strEnquiriesTo = jsonData.getString("PostEnquiriesToInd");
                            String strCurrencyCode = jsonData.getString("CurrencyCode");
                            String strCurrencySymbol = jsonData.getString("CurrencySymbol");
                            String strLatitude = jsonData.getString("PostLatitude");
                            String strLongitude = jsonData.getString("PostLongitude");

                            String strStartDate = jsonData.getString("TaskStartDate");
                            String strEndDate = jsonData.getString("TaskEndDate");

                            // Here the create and update dates are read as longs, whereas
                            // getEditListingHandler reads the same keys as strings.
                            long nCreat = jsonData.getLong("postdate");
                            long nUpdated = jsonData.getLong("updatedate");

                            String strPostedByUserId = jsonData.getString("PostedByUserId");

                            // The thread, tracking, relation and share keys are all required; a
                            // missing one aborts parsing with a message box.
                            String strMessagethreadId = jsonData.getString("MessageThreadId");
                            String strTrackingId = jsonData.getString("ActivityTrackingId");
                            String strIsContact = jsonData.getString("is_contact");
                            String strIsBlocked = jsonData.getString("is_blocked");
                            String strIsOwner = jsonData.getString("owner");
                            String strEditingAllowed = jsonData.getString("editing_allowed");
                            String strSHareURL = jsonData.getString("share_url");
                            String strShareURLBitly = jsonData.getString("share_url_bitly");
                            // The flags use different rules. is_liked, is_bookmarked and
                            // isSameCountry are true only for the integer 1; owner and
                            // editing_allowed only for the string "1"; is_contact and is_blocked
                            // for anything but "0". So a value of "2" makes isBlocked true but
                            // isOwner false.
                            boolean isLiked = jsonData.getInt("is_liked") == 1;
                            boolean isBookmarked = jsonData.getInt("is_bookmarked") == 1;
                            boolean isOwner = strIsOwner.equalsIgnoreCase("1");
                            boolean isEditingAllowed = strEditingAllowed.equalsIgnoreCase("1");
                            boolean isSameCountry = jsonData.getInt("isSameCountry") == 1;
                            int averageRating = jsonData.getInt("average_rating");
                            int totalLikes = jsonData.getInt("total_likes");
                            final JSONArray imageArray = jsonData.getJSONArray("images");
                            ArrayList<MediaInfo> imageInfoList = new ArrayList<>();

                            for (int i = 0; i < imageArray.length(); i++) {
                                JSONObject jImageObj = imageArray.getJSONObject(i);

                                String strImageThumb = jImageObj.getString("image_thumb");
                                String strImageMedium = jImageObj.getString("image_medium");
                                String strImageFull = jImageObj.getString("image_full");
                                String strIsCoverImage = jImageObj.getString("coverimage");
                                String strImgType = jImageObj.getString("image_type");
                                String strVideoUrl = "";
                                if (jImageObj.has("videoUrl")) {
                                    strVideoUrl = jImageObj.getString("videoUrl");
                                }
                                int nOrderIndex = i + 1;
                                if (jImageObj.has("order")) {
                                    nOrderIndex = jImageObj.getInt("order");
                                }

                                // media type 15 is a video
                                if (strImgType.equalsIgnoreCase("15")) {
                                    if (strVideoUrl.length() > 0) {
                                        MediaInfo newItem = new MediaInfo();
                                        newItem.isImage = false;
                                        newItem.csMediaVideoURL = strVideoUrl;

                                        newItem.csImageCover = strIsCoverImage;
                                        newItem.nMediaIndex = nOrderIndex;

                                        imageInfoList.add(newItem);
                                    }
                                } else {
                                    if (strImageFull != null && strImageFull.length() > 0) {
                                        MediaInfo newInfo = new MediaInfo(nOrderIndex, strIsCoverImage, strImageThumb, strImageMedium, strImageFull);
                                        imageInfoList.add(newInfo);
                                    }
                                }
                            }

                            CommonMethods.sortImageInfoList(imageInfoList);

                            // Unlike the edit load, payment interval and category are built
                            // directly from the ids and names in the reply. Only the enquiry
                            // option still goes through CommonXRefMethods.
                            OptionType selectedPaymentInterval = new OptionType(strPaymentIntervalID, strPaymentInterval);
                            OptionType selectedCategory = new OptionType(strCategoryID, strCategoryname);
                            OptionType selectedBusiness = null;
                            if (strBusinessID != null && strBusinessID.length() > 0) {
                                selectedBusiness = new OptionType(strBusinessID, strBusinessName);
                            }
                            // Only the location, street, coordinates and show-street flag are
                            // filled for the view; the other address parts stay as AddressInfo
                            // creates them.
                            AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = strAddress;
                            addressInfo.csStreetAddress = strStreetAddress;
                            addressInfo.csLatitude = strLatitude;
                            addressInfo.csLongitude = strLongitude;
                            addressInfo.isShowStreetAddress = !strShowStreetAddress.equalsIgnoreCase("0");

                            // The single contact is blanked apart from its enquiry option; the
                            // team members are delivered separately in contactInfos below.
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csContactId = "";
                            contactInfo.csContactName = "";
                            contactInfo.csCountryCode = "";
                            contactInfo.csDialCode = "";
                            contactInfo.csPhoneNumber =  "";
                            contactInfo.csEmailAddress = "";
                            contactInfo.csWebSite = "";
                            contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(strEnquiriesTo, myContext);


                            TaskInfo taskInfo = new TaskInfo();
                            // The owner id comes from PostedByUserId, while isOwner comes from the
                            // separate "owner" flag.
                            taskInfo.csOwnerID = strPostedByUserId;
                            taskInfo.csId = strID;
                            taskInfo.csName = strTitle;
                            taskInfo.csDescription = strDescription;
                            taskInfo.nStartDate = Long.parseLong(strStartDate);
                            taskInfo.nEndDate = Long.parseLong(strEndDate);

                            taskInfo.csMessageThreadID = strMessagethreadId;
                            taskInfo.csTrackingID = strTrackingId;
                            taskInfo.csBitlyURL = strShareURLBitly;
                            taskInfo.csShareURL = strSHareURL;
                            taskInfo.isBlocked = !strIsBlocked.equalsIgnoreCase("0");
                            taskInfo.isContact = !strIsContact.equalsIgnoreCase("0");
                            taskInfo.isOwner = isOwner;
                            taskInfo.totalLikes = totalLikes;
                            taskInfo.averageRating = averageRating;
                            taskInfo.isEditing_allowed = isEditingAllowed;
                            taskInfo.isBookmarked = isBookmarked;
                            taskInfo.isLiked = isLiked;
                            taskInfo.isSameCountry = isSameCountry;
                            taskInfo.createdDate = nCreat;
                            taskInfo.updateDate = nUpdated;
                            taskInfo.nTaskBudgetAmount = strTaskAmount;
                            taskInfo.selectedBusiness = selectedBusiness;
                            taskInfo.selectedCategory = selectedCategory;
                            taskInfo.paymentInterval = selectedPaymentInterval;
                            taskInfo.addressInfo = addressInfo;
                            taskInfo.contactInfo = contactInfo;


                            // TeamMemberArray is required and is converted by
                            // CommonMethods.getTeamMemberList.
                            JSONArray teammemberArray = jsonData.getJSONArray("TeamMemberArray");
                            taskInfo.contactInfos = CommonMethods.getTeamMemberList(teammemberArray);

                            taskInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(strStatus));
                            taskInfo.currencyCountry = CommonMethods.getSelectedCountry(strCountry, myContext);
                            taskInfo.mediaInfoList = imageInfoList;

                            // onUpdate receives the new object; the TaskInfo held by this instance
                            // is not changed.
                            addEditInfoListener.onUpdate(taskInfo);

                        }
                    } else if (jsonobject.has("Error")) {
                        // The "Error" key is checked only when "taskpost" is absent.
                        String strReason = jsonobject.getString("Error");
                        addEditInfoListener.onError(strReason);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (resultCode == 0) {
                String msgReason = (String) msg.obj;
                CommonMethods.showMessageBox("", msgReason, myContext);
            }
        }
    };


    /**
     * Saves one step of an existing task at "/updatetask". Each option sends its own subset of
     * fields, and every option adds the current status and app id, with the step name beside
     * "data". The reply goes to updateTaskHandler and UpdateTaskListener.
     */
    public void updateTask(final TaskInfo.TaskOptions taskOption) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsondata = new JSONObject();
                    JSONObject embedded = new JSONObject();

                    // The basic step sends the business, title, description, visibility,
                    // coordinates and language, so selectedBusiness and visibilityOption must be
                    // non-null.
                    if (taskOption == TaskInfo.TaskOptions.eBasic) {
                        jsondata.put("id", taskInfo.csId);
                        jsondata.put("BusinessProfileId", taskInfo.selectedBusiness.csOptionID);
                        jsondata.put("PostTitle", taskInfo.csName);
                        jsondata.put("PostDesc", taskInfo.csDescription);
                        jsondata.put("PostVisibilityTypeId", taskInfo.visibilityOption.csOptionID);
                        jsondata.put("PostVisibilityItemId", "0");
                        jsondata.put("PostLatitude", taskInfo.addressInfo.csLatitude);
                        jsondata.put("PostLongitude", taskInfo.addressInfo.csLongitude);
                        jsondata.put("PostLanguage", taskInfo.csListingLanguage);
                    } else if (taskOption == TaskInfo.TaskOptions.eDatePayment) {
                        jsondata.put("id", taskInfo.csId);
                        jsondata.put("TaskStartDate", taskInfo.nStartDate);
                        jsondata.put("TaskEndDate", taskInfo.nEndDate);
                        jsondata.put("TaskBudgetAmt", taskInfo.nTaskBudgetAmount);
                        jsondata.put("TaskBudgetRateTypeId", taskInfo.paymentInterval.csOptionID);
                        jsondata.put("PostCurrencyCountryId", taskInfo.currencyCountry.csCountryID);
                        jsondata.put("TaskCategoryId", taskInfo.selectedCategory.csOptionID);

                    } else if (taskOption == TaskInfo.TaskOptions.eContact) {
                        jsondata.put("id", taskInfo.csId);
                        jsondata.put("BusinessProfileId", taskInfo.selectedBusiness.csOptionID);

                        jsondata.put("TeamMemberUserId", taskInfo.contactInfo.csContactId);
                        jsondata.put("TeamMemberEmail", taskInfo.contactInfo.csEmailAddress);
                        jsondata.put("TeamMemberCountry", taskInfo.contactInfo.csCountryCode);
                        jsondata.put("TeamMemberDialingCode", taskInfo.contactInfo.csDialCode);
                        jsondata.put("TeamMemberPhoneNo", taskInfo.contactInfo.csPhoneNumber);
                        jsondata.put("PostPhoneNo", taskInfo.contactInfo.csPhoneNumber);
                        jsondata.put("PostEmail", taskInfo.contactInfo.csEmailAddress);

                        jsondata.put("ListingWebsite", taskInfo.contactInfo.csWebSite);
                        jsondata.put("latitude", taskInfo.addressInfo.csLatitude);
                        jsondata.put("longitude", taskInfo.addressInfo.csLongitude);


                        jsondata.put("area", taskInfo.addressInfo.csArea);
                        jsondata.put("country", taskInfo.addressInfo.csCountry);
                        jsondata.put("city", taskInfo.addressInfo.csCity);
                        jsondata.put("state", taskInfo.addressInfo.csState);
                        jsondata.put("postal_code", taskInfo.addressInfo.csPostalCode);

                        jsondata.put("ShowStreetinSearchInd", taskInfo.addressInfo.isShowStreetAddress);
                        jsondata.put("PostStreetAddress", taskInfo.addressInfo.csStreetAddress);
                        jsondata.put("PostAddress", taskInfo.addressInfo.csLocation);
                        // The contact step reads the enquiry option directly, so it must be set
                        // before this step is saved.
                        jsondata.put("PostEnquiriesToInd", taskInfo.contactInfo.selectedEnquiryOption.csOptionID);


                    } else if (taskOption == TaskInfo.TaskOptions.ePhotos) {
                        // The photos step sends isMediaChanged along with the full media array,
                        // built with the same rules as addEditInfo.
                        jsondata.put("isMediaChanged", taskInfo.isMediaChanged);

                        jsondata.put("id", taskInfo.csId);
                        JSONArray newImageArray = new JSONArray();

                        for (int i = 0; i < taskInfo.mediaInfoList.size(); i++) {
                            MediaInfo item = taskInfo.mediaInfoList.get(i);
                            if (item.isImage) {
                                if (item.csMediumPath.length() > 0) {
                                    JSONObject newItem = new JSONObject();
                                    newItem.put("url", item.csMediaFull);
                                    newItem.put("title", item.csMediaTitle);
                                    newItem.put("type", "image");
                                    newItem.put("order", i + 1);
                                    newImageArray.put(newItem);
                                }
                            } else {
                                if (item.csMediaVideoURL.length() > 0) {
                                    JSONObject newItem = new JSONObject();
                                    newItem.put("url", item.csMediaVideoURL);
                                    newItem.put("title", item.csMediaTitle);
                                    newItem.put("type", "video");
                                    newItem.put("MediaDuration", item.csMediaDurarion);
                                    newImageArray.put(newItem);
                                }
                            }
                        }

                        jsondata.put("images", newImageArray);
                    }


                    // Unlike addEditInfo and callDraftApi, the task's current eStatus is sent, so
                    // a step save keeps a draft as a draft and an active post as active.
                    jsondata.put("PostStatusInd", taskInfo.eStatus.getValue());

                    // app id: 6 = tablet, 2 = phone
                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        jsondata.put("RecCreatedFromApp", 6);
                    } else {
                        jsondata.put("RecCreatedFromApp", 2);
                    }


                    jsonObject.put("data", jsondata);
                    // The server receives the step name from TaskOptions.toString at the top
                    // level, beside "data" and "lang".
                    jsonObject.put("step", TaskInfo.TaskOptions.toString(taskOption));
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog(AppConstants.TAG, "Update Task Param = " + jsonObject.toString());

                    // Status handling matches the other calls: 200 gives code 1, another status
                    // gives -1, and an exception gives 0 with the network failure text.
                    AppResponse httpResObj = request.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updatetask", jsonObject.toString(), true);
                    if (httpResObj.getStatusCode() == 200) {
                        String strResponse = httpResObj.getContentData();
                        Log.e(AppConstants.TAG, strResponse);

                        JSONObject jsonResult = new JSONObject(strResponse);
                        updateTaskHandler.obtainMessage(1, jsonResult).sendToTarget();
                    } else {
                        updateTaskHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    String strErrorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateTaskHandler.obtainMessage(0, strErrorMsg).sendToTarget();
                }

            }
        }).start();
    }

    /**
     * Handles updateTask replies: it closes the dialog, then passes success or a reason to
     * updateTaskListener and shows JSON and network errors in a message box.
     */
    Handler updateTaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // check result code : 1 = success, 0 = failure
            int resultCode = msg.what;
            progressDialog.dismiss();
            // check result code
            if (resultCode == 1) {
                try {
                    JSONObject responseObject = (JSONObject) msg.obj;
                    if (responseObject.has("result")) {
                        //PARSE THE RESPONSE
                        final JSONObject jsonResult = responseObject.getJSONObject("result");

                        if (jsonResult.has("status")) {
                            String strAPIStatus = jsonResult.getString("status");
                            if (strAPIStatus.equalsIgnoreCase("success")) {

                                // The heading and text are stored on taskInfo before "msg" is
                                // read. If "msg" is missing, they stay updated but a JSON error
                                // box replaces onSuccess.
                                taskInfo.csMessageHeading = jsonResult.getString("message_heading");
                                taskInfo.csMessageText = jsonResult.getString("message_text");

                                String message = jsonResult.getString("msg");

                                updateTaskListener.onSuccess(message, taskInfo);
                            }
                        } else if (jsonResult.has("reason")) {
                            // A reason reaches onFailure only when the result has no "status" key.
                            String strReason = jsonResult.getString("reason");
                            updateTaskListener.onFailure(strReason);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (resultCode == 0) {
                // Code 0 shows the worker's network failure text in a message box instead of
                // calling onFailure.
                String msgReason = (String) msg.obj;
                CommonMethods.showMessageBox("", msgReason, myContext);
            }
        }
    };
}
