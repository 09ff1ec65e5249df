/*
 * Sends a Business listing to the server and loads it back, using the Business held since
 * construction both as the source of each request and as the target of each reply. Each request
 * method starts a worker thread that builds a body of the form {data, lang}, PUTs it to one of
 * four paths under the base URL, and posts either the parsed reply or an error text to one Handler
 * field. That handler runs on the Looper of the thread that built the object, closes the shared
 * progress dialog when it has one, writes the reply into the Business and reports through the
 * listener. addInfo, callDraftApi and EditInfo write, getListingInfo and getBusinessView read, and
 * addDigitalShopInfo writes only the digital shop part. setListener must run before any reply
 * arrives, because the handlers call the listener without a null check.
 */
package com.ixsavel.workapp_v2.listing.business;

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
import com.ixsavel.classes.DigitalShop;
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
import com.ixsavel.xmpp.MyXMPP;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Business and one Context for its whole lifetime. The Handler fields below are created
 * during construction, so an instance must be built on a thread that has a Looper, normally the
 * main thread. Every reply, dialog dismissal and listener call then runs on that thread.
 */
public class AddEditBusiness {

    /**
     * Shared with the caller and changed in place. Each request reads its fields on a worker
     * thread, and each successful reply overwrites fields on the Looper thread, so edits made
     * while a request runs may be copied into the body or overwritten by the reply.
     */
    Business business;
    /**
     * Used for the progress dialogs, string and boolean resources, the HttpAppRequest, the message
     * boxes and the CommonXRefMethods lookups. ProgressDialog.show needs a Context that can host a
     * dialog window, such as an Activity.
     */
    Context myContext;

    /**
     * Only one dialog is tracked at a time. addInfo, EditInfo, getListingInfo, getBusinessView and
     * addDigitalShopInfo each replace it, and the handlers dismiss whatever this field holds when
     * their reply arrives. If two such requests overlap, the first reply closes the newer dialog
     * and the older one stays open.
     */
    ProgressDialog progressDialog;

    /**
     * Starts as null and is called without a check by every handler path that reaches onUpdate or
     * onError, so setListener must be called before the first reply is handled.
     */
    AddEditInfoListener addEditInfoListener = null;
    /**
     * Only stores the two references. Nothing is sent until one of the request methods is called.
     */
    public AddEditBusiness(Context context, Business dbusiness)
    {
        myContext = context;
        business = dbusiness;
    }

    /**
     * onUpdate always receives the Business passed to the constructor, already updated in place.
     * onError is called from getViewListingHandler, when the reply has an "Error" key instead of
     * "businessprofile", and from getListingHandler whenever the listing is not loaded.
     */
    public interface AddEditInfoListener extends EventListener {

        void onUpdate(Business business);
        void onError(String errorMessage);
    }

    /**
     * Replaces any earlier listener, so replies handled after this call go to the new one.
     */
    public void setListener(AddEditInfoListener listener)
    {
        addEditInfoListener = listener;
    }

    /**
     * Saves the business through the /abu path, with a saving dialog that cannot be cancelled,
     * until addUpdateHandler handles the reply. The body always carries status eActivate, an empty
     * id, csId as BusinessProfileId, and the logo and media entries. On success the reply's id is
     * written back into csId.
     */
    public void addInfo()
    {
        // The dialog is shown before the thread starts, so it is already in the field when the
        // handler calls dismiss. setCancelable(false) keeps the back key from closing it while the
        // request runs.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // JSON building and the HTTP call run off the Looper thread. Results come back only as
        // messages to addUpdateHandler, which does all the UI work.
        new Thread(new Runnable() {
            public void run()
            {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    // Outer envelope {"data": jsonData, "lang": language code}. Every request in
                    // this class uses this same shape.
                    JSONObject jsonParam = new JSONObject();

                    JSONObject jsonData = new JSONObject();
                    // addInfo and callDraftApi send id as empty text and pass csId as
                    // BusinessProfileId, while EditInfo puts csId under id instead. csId may be
                    // empty for a new business; after a successful reply it holds the server's id,
                    // so the next call sends that id.
                    jsonData.put("id", "");



                    jsonData.put("BusinessProfileId", business.csId);

                    // A missing business type is sent as empty text instead of failing.
                    // visibilityOption, addressInfo and contactInfo are read below without such
                    // checks, so they must be set before calling.
                    if(business.businessTypeOption != null)
                    {
                        jsonData.put("BusinessTypeId", business.businessTypeOption.csOptionID);
                    }
                    else
                    {
                        jsonData.put("BusinessTypeId", "");
                    }

                    jsonData.put("name", business.csName);
                    jsonData.put("BusinessNumber", business.csRegNumber);
                    jsonData.put("description", business.csDescription);

                    jsonData.put("address", business.addressInfo.csLocation);
                    jsonData.put("street_address", business.addressInfo.csStreetAddress);
                    // The flag is sent as the text "1" or "0". getListingHandler reads it back so
                    // that only "0" gives false.
                    jsonData.put("show_street_address", business.addressInfo.isShowStreetAddress ? "1" : "0");

                    jsonData.put("phone", business.contactInfo.csPhoneNumber);
                    jsonData.put("email", business.contactInfo.csEmailAddress);
                    jsonData.put("website", business.contactInfo.csWebSite);

                    // ProfileVisibilityItemId is sent as "0" by both addInfo and callDraftApi, and
                    // EditInfo leaves it out.
                    jsonData.put("ProfileVisibilityTypeId", business.visibilityOption.csOptionID);
                    jsonData.put("ProfileVisibilityItemId", "0");

                    // Coordinates and place parts are copied as the strings held in addressInfo,
                    // with no parsing or range check here.
                    jsonData.put("latitude", business.addressInfo.csLatitude);
                    jsonData.put("longitude", business.addressInfo.csLongitude);
                    jsonData.put("area", business.addressInfo.csArea);
                    jsonData.put("country", business.addressInfo.csCountry);
                    jsonData.put("city", business.addressInfo.csCity);
                    jsonData.put("state", business.addressInfo.csState);
                    jsonData.put("postal_code", business.addressInfo.csPostalCode);
                    // addInfo always sends the eActivate value, whatever business.eStatus holds.
                    // Only EditInfo sends the business's own status.
                    jsonData.put("status", CommonMethods.ListingStatus.eActivate.getValue());
                    // indclassid is the same fixed text in addInfo, callDraftApi and EditInfo.
                    jsonData.put("indclassid", "2738");
                    jsonData.put("ProfileLanguage", business.csListingLanguage);


                    // One array holds the logo, the images and the videos. The type field of each
                    // entry tells them apart.
                    JSONArray jsonImageArray = new JSONArray();

                    // When the logo has a non-empty full path, it is the first entry and carries
                    // no order field.
                    if(business.businessLogo != null && business.businessLogo.csMediaFull != null && business.businessLogo.csMediaFull.length() > 0) {
                        JSONObject jsonImageObj = new JSONObject();
                        jsonImageObj.put("url", business.businessLogo.csMediaFull);
                        jsonImageObj.put("title", business.businessLogo.csMediaTitle);
                        jsonImageObj.put("type", "logo");
                        jsonImageArray.put(jsonImageObj);
                    }


                    // order is the 1-based position in mediaInfoList, counting videos and skipped
                    // entries too. For the list [video, image with empty medium path, image], the
                    // last image is sent with order 3.
                    for(int nCount = 0; nCount < business.mediaInfoList.size(); nCount++) {
                        MediaInfo mediaInfo = business.mediaInfoList.get(nCount);

                        if(mediaInfo.isImage) {
                            // An image is sent only when csMediumPath is non-empty, and the url
                            // sent is csMediaFull. Both fields must be non-null.
                            if(mediaInfo.csMediumPath.length() > 0) {
                                JSONObject jsonImageObj = new JSONObject();
                                jsonImageObj.put("url", mediaInfo.csMediaFull);
                                jsonImageObj.put("title", mediaInfo.csMediaTitle);
                                jsonImageObj.put("type", "image");
                                jsonImageObj.put("order", nCount + 1);
                                jsonImageArray.put(jsonImageObj);
                            }
                        }
                        else
                        {
                            // A video with an empty csMediaVideoURL is left out. A video that is
                            // sent carries its duration but no order.
                            if(mediaInfo.csMediaVideoURL.length() > 0)
                            {
                                JSONObject jsonVideoObj = new JSONObject();
                                jsonVideoObj.put("url", mediaInfo.csMediaVideoURL);
                                jsonVideoObj.put("title", mediaInfo.csMediaTitle);
                                jsonVideoObj.put("type", "video");
                                jsonVideoObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                jsonImageArray.put(jsonVideoObj);
                            }
                        }
                    }



                    // With no logo and no usable media, the images key is left out entirely rather
                    // than sent as an empty array.
                    if(jsonImageArray.length() > 0)
                    {
                        jsonData.put("images", jsonImageArray);
                    }

                    // RecCreatedFromApp is 6 when the isTablet boolean resource is true and 2
                    // otherwise, so the value follows the resource configuration the device
                    // selects.
                    if(myContext.getResources().getBoolean(R.bool.isTablet)) {
                        jsonData.put("RecCreatedFromApp", 6);
                    } else {
                        jsonData.put("RecCreatedFromApp", 2);
                    }

                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("ABU Param = " + jsonParam.toString());

                    // RELEASE_MODE supplies the base URL, so the same path points at whichever
                    // server that mode selects.
                    String webURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/abu";


                    // Only status 200 counts as a reply. Any other code, including other 2xx
                    // codes, posts the network failure text.
                    AppResponse resData = httpRequest.putJSONData(webURL, jsonParam.toString(), true);
                    if (resData.getStatusCode() == 200) {
                        String responseData = resData.getContentData();
                        Logger.errorLog(responseData);
                        JSONObject jsonRoot = new JSONObject(responseData);
                        // what 1 carries the parsed reply. A body that is not a JSON object throws
                        // in the constructor above and falls into the catch, which sends the
                        // network failure text.
                        addUpdateHandler.obtainMessage(1, jsonRoot).sendToTarget();
                    }
                    else
                    {
                        addUpdateHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    // Any exception lands here and sends the same network failure text, including
                    // a null field read while building the body. The handler therefore still gets
                    // a message and dismisses the dialog.
                    e.printStackTrace();
                    String errMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addUpdateHandler.obtainMessage(0, errMsg).sendToTarget();
                }
            }
        }).start();

    }
    /**
     * Sends the same kind of body to /abu as addInfo but shows no dialog. Replies go to
     * draftUpdateHandler, which shows nothing to the user.
     */
    public void callDraftApi()
    {

        new Thread(new Runnable() {
            public void run()
            {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();

                    JSONObject jsonData = new JSONObject();
                    // The body matches addInfo's except that the null checks are swapped: here
                    // businessTypeOption must be set and visibilityOption may be null.
                    jsonData.put("id", "");
                    jsonData.put("BusinessProfileId", business.csId);
                    jsonData.put("BusinessTypeId", business.businessTypeOption.csOptionID);
                    jsonData.put("name", business.csName);
                    jsonData.put("BusinessNumber", business.csRegNumber);
                    jsonData.put("description", business.csDescription);
                    jsonData.put("address", business.addressInfo.csLocation);
                    jsonData.put("street_address", business.addressInfo.csStreetAddress);
                    jsonData.put("show_street_address", business.addressInfo.isShowStreetAddress ? "1" : "0");
                    jsonData.put("phone", business.contactInfo.csPhoneNumber);
                    jsonData.put("email", business.contactInfo.csEmailAddress);
                    jsonData.put("website", business.contactInfo.csWebSite);

                    if(business.visibilityOption != null) {
                        jsonData.put("ProfileVisibilityTypeId", business.visibilityOption.csOptionID);
                    }else
                    {
                        jsonData.put("ProfileVisibilityTypeId", "");
                    }

                    jsonData.put("ProfileVisibilityItemId", "0");
                    // Like addInfo, a draft is always sent with the eActivate status.
                    jsonData.put("status", CommonMethods.ListingStatus.eActivate.getValue());

                    jsonData.put("latitude", business.addressInfo.csLatitude);
                    jsonData.put("longitude", business.addressInfo.csLongitude);
                    jsonData.put("area", business.addressInfo.csArea);
                    jsonData.put("country", business.addressInfo.csCountry);
                    jsonData.put("city", business.addressInfo.csCity);
                    jsonData.put("state", business.addressInfo.csState);

                    jsonData.put("postal_code", business.addressInfo.csPostalCode);
                    jsonData.put("indclassid", "2738");
                    jsonData.put("ProfileLanguage", business.csListingLanguage);


                    // Logo and media entries are built exactly as in addInfo, with the same
                    // 1-based order numbering.
                    JSONArray jsonImageArray = new JSONArray();

                    if(business.businessLogo != null && business.businessLogo.csMediaFull != null && business.businessLogo.csMediaFull.length() > 0) {
                        JSONObject jsonImageObj = new JSONObject();
                        jsonImageObj.put("url", business.businessLogo.csMediaFull);
                        jsonImageObj.put("title", business.businessLogo.csMediaTitle);
                        jsonImageObj.put("type", "logo");
                        jsonImageArray.put(jsonImageObj);
                    }


                    for(int nCount = 0; nCount < business.mediaInfoList.size(); nCount++) {
                        MediaInfo mediaInfo = business.mediaInfoList.get(nCount);

                        if(mediaInfo.isImage) {
                            if(mediaInfo.csMediumPath.length() > 0) {
                                JSONObject jsonImageObj = new JSONObject();
                                jsonImageObj.put("url", mediaInfo.csMediaFull);
                                jsonImageObj.put("title", mediaInfo.csMediaTitle);
                                jsonImageObj.put("type", "image");
                                jsonImageObj.put("order", nCount + 1);
                                jsonImageArray.put(jsonImageObj);
                            }
                        }
                        else
                        {
                            if(mediaInfo.csMediaVideoURL.length() > 0)
                            {
                                JSONObject jsonVideoObj = new JSONObject();
                                jsonVideoObj.put("url", mediaInfo.csMediaVideoURL);
                                jsonVideoObj.put("title", mediaInfo.csMediaTitle);
                                jsonVideoObj.put("type", "video");
                                jsonVideoObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                jsonImageArray.put(jsonVideoObj);
                            }
                        }
                    }



                    if(jsonImageArray.length() > 0)
                    {
                        jsonData.put("images", jsonImageArray);
                    }

                    if(myContext.getResources().getBoolean(R.bool.isTablet)) {
                        jsonData.put("RecCreatedFromApp", 6);
                    } else {
                        jsonData.put("RecCreatedFromApp", 2);
                    }

                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("ABU Param = " + jsonParam.toString());

                    String webURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/abu";


                    AppResponse resData = httpRequest.putJSONData(webURL, jsonParam.toString(), true);
                    if (resData.getStatusCode() == 200) {
                        String responseData = resData.getContentData();
                        Logger.errorLog(responseData);
                        JSONObject jsonRoot = new JSONObject(responseData);
                        draftUpdateHandler.obtainMessage(1, jsonRoot).sendToTarget();
                    }
                    else
                    {
                        // A non-200 status posts -1, which draftUpdateHandler does not act on, so
                        // the listener hears nothing about it.
                        draftUpdateHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    // No message is posted from here, so an exception during a draft save only
                    // prints a stack trace and never reaches the listener.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Updates an existing business through /abuedit, with csId as id. Replies share
     * addUpdateHandler with addInfo, so the listener gets the same onUpdate for both. No image
     * array is sent, only the isMediaChanged flag.
     */
    public void EditInfo()
    {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            public void run()
            {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();

                    JSONObject jsonData = new JSONObject();


                    jsonData.put("id", business.csId);

                    // businessTypeOption, visibilityOption and eStatus are read without null
                    // checks, so the business must be fully filled first, for example by
                    // getListingInfo.
                    jsonData.put("BusinessTypeId", business.businessTypeOption.csOptionID);

                    jsonData.put("name", business.csName);
                    jsonData.put("BusinessNumber", business.csRegNumber);
                    jsonData.put("description", business.csDescription);
                    jsonData.put("address", business.addressInfo.csLocation);
                    jsonData.put("street_address", business.addressInfo.csStreetAddress);
                    jsonData.put("show_street_address", business.addressInfo.isShowStreetAddress ? "1" : "0");


                    jsonData.put("latitude", business.addressInfo.csLatitude);
                    jsonData.put("longitude", business.addressInfo.csLongitude);
                    jsonData.put("area", business.addressInfo.csArea);
                    jsonData.put("country", business.addressInfo.csCountry);
                    jsonData.put("city", business.addressInfo.csCity);
                    jsonData.put("state", business.addressInfo.csState);

                    jsonData.put("postal_code", business.addressInfo.csPostalCode);

                    jsonData.put("phone", business.contactInfo.csPhoneNumber);
                    jsonData.put("email", business.contactInfo.csEmailAddress);
                    jsonData.put("website", business.contactInfo.csWebSite);

                    jsonData.put("ProfileVisibilityTypeId", business.visibilityOption.csOptionID);

                    jsonData.put("indclassid", "2738");
                    jsonData.put("ProfileLanguage", business.csListingLanguage);
                    // Unlike addInfo, the business's current status value is sent, so an edit
                    // keeps whatever status the business already has.
                    jsonData.put("status", business.eStatus.getValue());

                    // Sent as a JSON boolean, while the street address flag above is sent as
                    // "1"/"0" text.
                    jsonData.put("isMediaChanged", business.isMediaChanged);
                    Log.d("logTag", "run: isMediaChanged " + business.isMediaChanged);

                    // When a digital shop is present, its contactInfo.selectedEnquiryOption must
                    // be set. Without a shop the field is empty text.
                    jsonData.put("PostEnquiriesToInd", business.digitalShop != null ? business.digitalShop.contactInfo.selectedEnquiryOption.csOptionID : "");

                    // digitalShopElem is always present in the body. It is an empty object when
                    // the business has no digital shop; otherwise it holds the payment gateway,
                    // the delivery charges and the team member contact.
                    JSONObject digitalShopElem = new JSONObject();
                    if(business.digitalShop != null) {
                        if(business.digitalShop.userPaymentGateway != null)
                        {
                            digitalShopElem.put("UserPaymentGatewayId", business.digitalShop.userPaymentGateway.csOptionID);
                        }
                        else
                        {
                            digitalShopElem.put("UserPaymentGatewayId", "");
                        }

                        // Inside this block digitalShop is already non-null, so each ternary takes
                        // its first branch. deliveryInfo.deliveryOption and deliveryType must be
                        // set.
                        digitalShopElem.put("DeliveryChargeOptionInd", business.digitalShop != null ? business.digitalShop.deliveryInfo.deliveryOption.csOptionID : "");
                        digitalShopElem.put("DeliveryChargeTypeId", business.digitalShop != null ? business.digitalShop.deliveryInfo.deliveryType.csOptionID : "");
                        digitalShopElem.put("CountryWideDeliveryChargeAmt", business.digitalShop != null ? business.digitalShop.deliveryInfo.csCountryWideCharges : "");
                        digitalShopElem. put("InternationalDeliveryChargeAmt", business.digitalShop != null ? business.digitalShop.deliveryInfo.csInternationalCharges : "");
                        // The team member fields come from digitalShop.contactInfo, not from
                        // digitalShop.teamMembers, which is the list getListingHandler fills.
                        digitalShopElem.put("TeamMemberUserId", business.digitalShop != null ? business.digitalShop.contactInfo.csContactId : "");
                        digitalShopElem.put("TeamMemberEmail", business.digitalShop != null ? business.digitalShop.contactInfo.csEmailAddress : "");
                        digitalShopElem.put("TeamMemberCountry", business.digitalShop != null ? business.digitalShop.contactInfo.csCountryId : "");
                        digitalShopElem.put("TeamMemberDialingCode", business.digitalShop != null ? business.digitalShop.contactInfo.csDialCode : "");
                        digitalShopElem.put("TeamMemberPhoneNo", business.digitalShop != null ? business.digitalShop.contactInfo.csPhoneNumber : "");
                    }
                    jsonData.put("digitalShopElem", digitalShopElem);


                    if(myContext.getResources().getBoolean(R.bool.isTablet)) {
                        jsonData.put("RecCreatedFromApp", 6);
                    } else {
                        jsonData.put("RecCreatedFromApp", 2);
                    }

                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("ABU Param = " + jsonParam.toString());

                    // getListingInfo uses this same path with a body that holds only id.
                    String webURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/abuedit";


                    AppResponse resData = httpRequest.putJSONData(webURL, jsonParam.toString(), true);
                    if (resData.getStatusCode() == 200) {
                        String responseData = resData.getContentData();
                        Logger.errorLog(responseData);
                        JSONObject jsonRoot = new JSONObject(responseData);
                        // Edit replies are handled exactly like add replies, including writing the
                        // returned id into csId.
                        addUpdateHandler.obtainMessage(1, jsonRoot).sendToTarget();
                    }
                    else
                    {
                        addUpdateHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addUpdateHandler.obtainMessage(0, errMsg).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Loads a business for editing by sending only its csId to /abuedit. getListingHandler then
     * replaces the business's fields with the reply and calls onUpdate, or calls onError on any
     * failure.
     */
    public void getListingInfo()
    {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            public void run()
            {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();

                    JSONObject jsonData = new JSONObject();
                    // csId must already hold the id of the business to load.
                    jsonData.put("id", business.csId);

                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Business = " + jsonParam.toString());

                    String webURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/abuedit";

                    AppResponse resData = httpRequest.putJSONData(webURL, jsonParam.toString(), true);
                    if (resData.getStatusCode() == 200) {
                        String responseData = resData.getContentData();
                        Logger.errorLog(responseData);
                        JSONObject jsonRoot = new JSONObject(responseData);
                        getListingHandler.obtainMessage(1, jsonRoot).sendToTarget();
                    }
                    else
                    {
                        // Unlike getBusinessView, a non-200 status here becomes a what 0 message,
                        // so the listener's onError is called.
                        getListingHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getListingHandler.obtainMessage(0, errMsg).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Loads the public view of a business from /vbp. getViewListingHandler fills many more fields
     * than getListingHandler, including the content flags, likes, rating, share links, team
     * members, logo and media.
     */
    public void getBusinessView()
    {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            public void run()
            {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();


                    JSONObject jsonData = new JSONObject();
                    JSONObject jsonInfo = new JSONObject();

                    jsonData.put("id", business.csId);
                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG,"View Business Profile Param = " + jsonParam.toString());

                    String webURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vbp";
                    AppResponse resData = httpRequest.putJSONData(webURL, jsonParam.toString(), true);

                    if (resData.getStatusCode() == 200) {
                        String responseData = resData.getContentData();
                        Log.e(AppConstants.TAG,responseData);
                        JSONObject jsonRoot = new JSONObject(responseData);
                        getViewListingHandler.obtainMessage(1, jsonRoot).sendToTarget();
                    }
                    else
                    {
                        // Unlike getListingInfo, this failure never reaches onError.
                        getViewListingHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getViewListingHandler.obtainMessage(0, errMsg).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * Saves only the digital shop settings to /abudigital. business.digitalShop, its deliveryInfo
     * with both options, and contactInfo.selectedEnquiryOption must all be set. userPaymentGateway
     * may be null, in which case it is sent as empty text.
     */
    public void addDigitalShopInfo()
    {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable() {
            public void run()
            {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonParam = new JSONObject();

                    JSONObject jsonData = new JSONObject();
                    // The shop fields sit directly in data here, not inside a nested
                    // digitalShopElem object as EditInfo sends them.
                    jsonData.put("id", business.csId);
                    if(business.digitalShop.userPaymentGateway != null)
                    {
                        jsonData.put("UserPaymentGatewayId", business.digitalShop.userPaymentGateway.csOptionID);
                    }
                    else
                    {
                        jsonData.put("UserPaymentGatewayId", "");
                    }
                    jsonData.put("DeliveryChargeOptionInd", business.digitalShop.deliveryInfo.deliveryOption.csOptionID);
                    jsonData.put("DeliveryChargeTypeId", business.digitalShop.deliveryInfo.deliveryType.csOptionID);
                    jsonData.put("CountryWideDeliveryChargeAmt", business.digitalShop.deliveryInfo.csCountryWideCharges);
                    jsonData.put("InternationalDeliveryChargeAmt", business.digitalShop.deliveryInfo.csInternationalCharges);
                    jsonData.put("PostEnquiriesToInd", business.digitalShop.contactInfo.selectedEnquiryOption.csOptionID);
                    // As in EditInfo, the team member values come from digitalShop.contactInfo.
                    jsonData.put("TeamMemberUserId", business.digitalShop.contactInfo.csContactId);
                    jsonData.put("TeamMemberEmail", business.digitalShop.contactInfo.csEmailAddress);
                    jsonData.put("TeamMemberCountry", business.digitalShop.contactInfo.csCountryId);
                    jsonData.put("TeamMemberDialingCode", business.digitalShop.contactInfo.csDialCode);
                    jsonData.put("TeamMemberPhoneNo", business.digitalShop.contactInfo.csPhoneNumber);


                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("ABU Digital Param = " + jsonParam.toString());

                    String webURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/abudigital";

                    AppResponse resData = httpRequest.putJSONData(webURL, jsonParam.toString(), true);
                    if (resData.getStatusCode() == 200) {
                        String responseData = resData.getContentData();
                        Logger.errorLog(responseData);
                        JSONObject jsonRoot = new JSONObject(responseData);
                        addDigitalHandler.obtainMessage(1, jsonRoot).sendToTarget();
                    }
                    else
                    {
                        addDigitalHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    String errMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addDigitalHandler.obtainMessage(0, errMsg).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * All handlers share these message codes. 1 carries the parsed JSONObject reply, 0 carries an
     * error string ready to show (addInfo, EditInfo and getListingInfo also send a non-200 status
     * as 0), and -1 (non-200 status) carries nothing. A -1 only closes the dialog; no branch reacts
     * to it and the listener is not called.
     */
    Handler addUpdateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Dismissed first so the dialog closes on every path, including what -1 and replies
            // that later fail to parse.
            progressDialog.dismiss();

            if(msg.what == 1)
            {
                try {
                    JSONObject jsonResponse = (JSONObject) msg.obj;
                    // A reply without result, or with a result that has neither a success status
                    // nor a reason, closes the dialog and does nothing else.
                    if(jsonResponse.has("result"))
                    {
                        JSONObject jsonResult = jsonResponse.getJSONObject("result");
                         if(jsonResult != null)
                        {
                            // "reason" is shown whenever the status is not "success"; the
                            // listener is not called then.
                            if(jsonResult.has("status") && jsonResult.getString("status").equalsIgnoreCase("success"))
                            {
                                String sStatus = jsonResult.getString("status");
                                if(sStatus.equalsIgnoreCase("success"))
                                {
                                    // id, message_text and message_heading are all required. If
                                    // message_heading is missing, getString throws after csId and
                                    // csMessageText have already changed; the exception text is
                                    // then shown and onUpdate is not called.
                                    business.csId = jsonResult.getString("id");

                                    business.csMessageText                  =   jsonResult.getString("message_text");
                                    business.csMessageHeading               =   jsonResult.getString("message_heading");
                                    addEditInfoListener.onUpdate(business);
                                }
                            }
                            else if(jsonResult.has("reason"))
                            {
                               // code must be present along with reason. Otherwise getString
                               // throws and the exception text is shown instead of the reason.
                               String errorCode  = jsonResult.getString("code");
                               String errorReason  = jsonResult.getString("reason");
                               // The code gen_update, in any letter case, selects
                               // showUpdateMessageBox. Every other code uses the plain message
                               // box.
                               if(errorCode.equalsIgnoreCase("gen_update")) {
                                   CommonMethods.showUpdateMessageBox("", errorReason, myContext);
                               }else {
                                   CommonMethods.showMessageBox("", errorReason, myContext);
                               }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Parse problems are shown to the user, but the listener gets no callback.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                // what 0 always carries a String that is ready to show.
                String errorMesssage = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMesssage, myContext);
            }
        }

    };

    /**
     * Handles callDraftApi replies and leaves progressDialog alone, since callDraftApi never shows
     * one.
     */
    Handler draftUpdateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            if(msg.what == 1)
            {
                try {
                    JSONObject jsonResponse = (JSONObject) msg.obj;
                    if(jsonResponse.has("result"))
                    {
                        JSONObject jsonResult = jsonResponse.getJSONObject("result");
                        if(jsonResult != null)
                        {
                            // Unlike addUpdateHandler, a status other than success leads to
                            // nothing being done, and reason is looked at only when status is
                            // missing.
                            if(jsonResult.has("status"))
                            {
                                String sStatus = jsonResult.getString("status");
                                if(sStatus.equalsIgnoreCase("success"))
                                {
                                    // Success writes the same three fields as addUpdateHandler
                                    // does. A draft reply therefore also changes csId, which later
                                    // add or draft calls send as BusinessProfileId.
                                    business.csId = jsonResult.getString("id");
                                    business.csMessageHeading = jsonResult.getString("message_heading");
                                    business.csMessageText = jsonResult.getString("message_text");
                                    // This is the same onUpdate used for full saves, so it also
                                    // runs after a background draft.
                                    addEditInfoListener.onUpdate(business);
                                }
                            }
                            else if(jsonResult.has("reason"))
                            {
                                String sReason  = jsonResult.getString("reason");

                            }
                        }
                    }
                } catch (JSONException e) {
                    // Draft saves run in the background, so parse errors are not shown
                }
            }
            else if(msg.what == 0)
            {
                String errorMesssage = (String) msg.obj;
            }
        }

    };

    /**
     * Handles getListingInfo replies. It reads the first element of the data array and rebuilds
     * the business's contact, address, options and digital shop from it.
     */
    Handler getListingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();

            if(msg.what == 1)
            {
                try {
                    JSONObject jsonResponse = (JSONObject) msg.obj;
                    if(jsonResponse.has("data"))
                    {

                        // Only index 0 is used. An empty data array throws JSONException, which
                        // shows the message and calls onError.
                        JSONArray jsonData = jsonResponse.getJSONArray("data");

                        JSONObject jsonBusiness =  jsonData.getJSONObject(0);

                        // Each getString throws if its key is missing, so any absent field ends
                        // the whole load in the catch below. No JSON value is written into
                        // business until all of these reads succeed.
                        String sUserId                          = jsonBusiness.getString("userid");
                        String sBusinessTypeId                  = jsonBusiness.getString("BusinessTypeId");
                        String sRegNumber                       = jsonBusiness.getString("BusinessNumber");
                        String sName                            = jsonBusiness.getString("name");
                        String description                      = jsonBusiness.getString("description");
                        String phone                            = jsonBusiness.getString("phone");
                        String email                            = jsonBusiness.getString("email");
                        String website                          = jsonBusiness.getString("website");
                        String enquiryOptionId                  = jsonBusiness.getString("PostEnquiriesToInd");
                        String address                          = jsonBusiness.getString("address");
                        String streetAddress                    = jsonBusiness.getString("street_address");
                        String showStreetInd                    = jsonBusiness.getString("show_street_address");
                        String latitude                         = jsonBusiness.getString("latitude");
                        String longitude                        = jsonBusiness.getString("longitude");
                        String visibilityOptionId               = jsonBusiness.getString("ProfileVisibilityTypeId");
                        String jobAdderClientId                 = jsonBusiness.getString("JobAdderClientId");
                        String listingLanguage                  = jsonBusiness.getString("ProfileLanguage");
                        String status                           = jsonBusiness.getString("status");
                        // has_listings is read as a boolean here, either JSON true/false or the
                        // text "true"/"false", while getViewListingHandler reads the same key as
                        // an int compared with 1.
                        boolean hasListing                      = jsonBusiness.getBoolean("has_listings");
                        // postdate must be a number or numeric text. It is stored unchanged in
                        // createdDate.
                        long   postDate                         = jsonBusiness.getLong("postdate");
                        String city                             = jsonBusiness.getString("city");
                        String state                            = jsonBusiness.getString("state");
                        String country                          = jsonBusiness.getString("country");
                        String area                             = jsonBusiness.getString("area");
                        String postalCode                       = jsonBusiness.getString("postcode");

                        // get takes whatever the key holds. A missing key throws, but a value that
                        // is not an object, such as text or an array, is allowed and simply yields
                        // no digital shop.
                        Object digitalShopObj                   = jsonBusiness.get("digitalShopElem");
                        DigitalShop digitalShop = null;
                        // A shop is built only when digitalShopElem is an object that has
                        // paypalemail. Otherwise digitalShop stays null and still replaces any
                        // shop the business had before.
                        if((digitalShopObj instanceof JSONObject) && (((JSONObject)digitalShopObj).has("paypalemail")))
                        {
                            digitalShop = new DigitalShop();

                            JSONObject jsonDigitalShop              =   (JSONObject)digitalShopObj;
                            String teamMemberUserId         =jsonDigitalShop.getString("TeamMemberUserId");
                            String teamMemberName           =jsonDigitalShop.getString("TeamMemberName");
                            String teamMemberEmail          =jsonDigitalShop.getString("TeamMemberEmail");
                            String teamMemberCountryId      =jsonDigitalShop.getString("TeamMemberCountry");
                            String teamMemberDialingCode    =jsonDigitalShop.getString("TeamMemberDialingCode");
                            String teamMemberPhoneNo        =jsonDigitalShop.getString("TeamMemberPhoneNo");
                            String userPaymentGatewayId     =jsonDigitalShop.getString("UserPaymentGatewayId");
                            String paymentGatewayId         =jsonDigitalShop.getString("PaymentGatewayId");
                            String paypalEmail              =jsonDigitalShop.getString("paypalemail");
                            String paypalCurrencyCountryId  =jsonDigitalShop.getString("PaypalCurrencyCountryId");
                            String currencyCode             =jsonDigitalShop.getString("CurrencyCode");
                            String currencySymbol           =jsonDigitalShop.getString("CurrencySymbol");
                            String deliverChargeInd         =jsonDigitalShop.getString("DeliveryChargeOptionInd");
                            String deliveryChargeTypeId     =jsonDigitalShop.getString("DeliveryChargeTypeId");
                            String countryWideChargeAmt     =jsonDigitalShop.getString("CountryWideDeliveryChargeAmt");
                            String internationalChargeAmt   =jsonDigitalShop.getString("InternationalDeliveryChargeAmt");

                            // The single team member comes from the TeamMember* fields. Its name
                            // goes to csFirstName and its email to csUserName.
                            TeamMember teamMember = new TeamMember();
                            teamMember.csUserID = teamMemberUserId;
                            teamMember.csFirstName = teamMemberName;
                            teamMember.csUserName = teamMemberEmail;
                            teamMember.contactInfo.csDialCode = teamMemberDialingCode;
                            teamMember.contactInfo.csPhoneNumber = teamMemberPhoneNo;

                            // When a shop is present, teamMembers always holds exactly one member.
                            ArrayList<TeamMember>arrTeamMembers = new ArrayList<>();
                            arrTeamMembers.add(teamMember);

                            DeliveryInfo deliveryInfo = new DeliveryInfo();
                            deliveryInfo.deliveryOption = CommonXRefMethods.getDeliveryChargeOptionInd(deliverChargeInd, myContext);
                            deliveryInfo.deliveryType = CommonXRefMethods.getDeliveryTypeInd(deliveryChargeTypeId, myContext);
                            deliveryInfo.csCountryWideCharges = countryWideChargeAmt;
                            deliveryInfo.csInternationalCharges = internationalChargeAmt;

                            digitalShop.teamMembers = arrTeamMembers;
                            digitalShop.deliveryInfo = deliveryInfo;
                            // Only the gateway id is kept, with an empty label.
                            digitalShop.userPaymentGateway =new OptionType(userPaymentGatewayId, "");

                        }

                        // The id texts are mapped to OptionType values through CommonXRefMethods,
                        // using myContext.
                        OptionType visibilityOptionType = CommonXRefMethods.getVisibility(visibilityOptionId, myContext);
                        OptionType businessTypeOption = CommonXRefMethods.getBusinessType(sBusinessTypeId, myContext);


                        // contactInfo is replaced rather than updated, so csContactId and the
                        // other fields set to empty text here lose any earlier values.
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.csContactId = "";
                        contactInfo.csContactName = "";
                        contactInfo.csCountryCode = "";
                        contactInfo.csDialCode = "";
                        contactInfo.csPhoneNumber = phone;
                        contactInfo.csEmailAddress = email;
                        contactInfo.csWebSite = website;
                        contactInfo.selectedEnquiryOption =CommonXRefMethods.getEnquiryOption(enquiryOptionId, myContext);


                        AddressInfo addressInfo = new AddressInfo();
                        addressInfo.csLocation = address;
                        addressInfo.csStreetAddress = streetAddress;
                        addressInfo.csLatitude = latitude;
                        addressInfo.csLongitude = longitude;
                        addressInfo.csState = state;
                        addressInfo.csArea = area;
                        addressInfo.csPostalCode = postalCode;
                        addressInfo.csCountry = country;
                        addressInfo.csCity = city;
                        // Only the text "0", in any case, gives false. "1", an empty string or any
                        // other text gives true.
                        addressInfo.isShowStreetAddress = showStreetInd.equalsIgnoreCase("0") ? false : true;


                        // From here on the caller's own Business object is changed in place, and
                        // that same object is handed to onUpdate.
                        business.csOwnerID                 = sUserId;
                        business.csRegNumber               = sRegNumber;
                        business.csName                    = sName;
                        business.csDescription             = description;
                        business.businessTypeOption        = businessTypeOption;
                        business.createdDate               = postDate;
                        business.hasListing            = hasListing;
                        business.csJobAdderClientId = jobAdderClientId;

                        business.contactInfo               = contactInfo;
                        business.addressInfo               = addressInfo;
                        business.csListingLanguage         = listingLanguage;
                        // status must be an integer in text form. fromInteger maps the number to a
                        // ListingStatus, and EditInfo later sends it back through getValue.
                        business.eStatus                   = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(status));
                        business.visibilityOption          = visibilityOptionType;
                        business.digitalShop               = digitalShop;


                        Logger.errorLog("Get Business = " + business.toString());

                        addEditInfoListener.onUpdate(business);
                    }
                    else
                    {
                        // A failure reply has no "data"; its text is in result.reason.
                        JSONObject jsonResult = jsonResponse.optJSONObject("result");
                        // optString with a null fallback means onError receives null when the
                        // reply has no result or the result has no reason.
                        addEditInfoListener.onError(jsonResult != null ? jsonResult.optString("reason", null) : null);
                    }
                } catch (JSONException e) {
                    // A parse error both shows a message box and calls onError, so the text
                    // reaches the user and the listener.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    addEditInfoListener.onError(e.getMessage());
                }
            }
            else if(msg.what == 0)
            {
                // Network and status failures likewise go to both the message box and onError.
                String errorMesssage = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMesssage, myContext);
                addEditInfoListener.onError(errorMesssage);
            }
        }

    };

    /**
     * Handles getBusinessView replies. It reads the first businessprofile element and fills the
     * business with view data: flags, likes, rating, share links, team members, logo and media.
     */
    Handler getViewListingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();

            if(msg.what == 1)
            {
                try {
                    JSONObject jsonResponse = (JSONObject) msg.obj;
                    if(jsonResponse.has("businessprofile"))
                    {


                        // Only element 0 is read. An empty array throws, and only a message box
                        // follows.
                        JSONArray jsonData = jsonResponse.getJSONArray("businessprofile");

                        JSONObject jsonBusiness =  jsonData.getJSONObject(0);

                        String sUserId                          = jsonBusiness.getString("userid");
                        String sFirstName                       = jsonBusiness.getString("firstname");
                        String sLastName                        = jsonBusiness.getString("lastname");
                        String sBusinessTypeId                  = jsonBusiness.getString("BusinessTypeId");
                        String sRegNumber                       = jsonBusiness.getString("BusinessNumber");
                        String sName                            = jsonBusiness.getString("name");
                        String description                      = jsonBusiness.getString("description");
                        String phone                            = jsonBusiness.getString("phone");
                        String email                            = jsonBusiness.getString("email");
                        String website                          = jsonBusiness.getString("website");
                        String enquiryOptionId                  = jsonBusiness.getString("PostEnquiriesToInd");
                        String address                          = jsonBusiness.getString("address");
                        String streetAddress                    = jsonBusiness.getString("street_address");

                        String latitude                         = jsonBusiness.getString("latitude");
                        String longitude                        = jsonBusiness.getString("longitude");

                        String paypalEmail              =jsonBusiness.getString("paypalemail");
                        String paypalCurrencyCountryId  =jsonBusiness.getString("PaypalCurrencyCountryId");

                        // The delivery charge fields sit at the top level of this reply, not
                        // inside digitalShopElem as in getListingHandler.
                        String deliverChargeInd         =jsonBusiness.getString("DeliveryChargeOptionInd");
                        String deliveryChargeTypeId     =jsonBusiness.getString("DeliveryChargeTypeId");
                        String countryWideChargeAmt     =jsonBusiness.getString("CountryWideDeliveryChargeAmt");
                        String internationalChargeAmt   =jsonBusiness.getString("InternationalDeliveryChargeAmt");




                        String listingLanguage          = jsonBusiness.getString("ProfileLanguage");

                        // postdate and updatedate must be numeric. They are stored in createdDate
                        // and updateDate.
                        long postDate                   = jsonBusiness.getLong("postdate");
                        long updateDate                 = jsonBusiness.getLong("updatedate");

                        String trackingId               = jsonBusiness.getString("ActivityTrackingId");
                        String ownerInd                 = jsonBusiness.getString("owner");
                        String isEditingAllow           = jsonBusiness.getString("editing_allowed");
                        String status                   = jsonBusiness.getString("status");
                        String shareURL                 = jsonBusiness.getString("share_url");
                        String bitlyShareURL            = jsonBusiness.getString("share_url_bitly");
                        // The street address flag comes from ShowStreetinSearchInd here, not from
                        // show_street_address as in getListingHandler. Only "0" gives false.
                        String showStreetaddressInPF    = jsonBusiness.getString("ShowStreetinSearchInd");


                        // Each has_* and is_* flag is true only for the number 1, so 0, 2 or any
                        // other number gives false. getInt also accepts numeric text such as "1".
                        boolean isListing           =   jsonBusiness.getInt("has_listings") == 1;
                        boolean isPromotion         =   jsonBusiness.getInt("has_promotions") == 1;
                        boolean isJob               =   jsonBusiness.getInt("has_jobs") == 1;
                        boolean isClassified        =   jsonBusiness.getInt("has_classifieds") == 1;
                        boolean isProduct           =   jsonBusiness.getInt("has_products") == 1;
                        boolean isAuto              =   jsonBusiness.getInt("has_autos") == 1;
                        boolean isRV                =   jsonBusiness.getInt("has_rv") == 1;
                        boolean isRealEstate        =   jsonBusiness.getInt("has_realestates") == 1;
                        boolean isTask              =   jsonBusiness.getInt("has_tasks") == 1;
                        boolean isEvent             =   jsonBusiness.getInt("has_events") == 1;
                        boolean isLiked             =   jsonBusiness.getInt("is_liked") == 1;
                        boolean isBookmarked        =   jsonBusiness.getInt("is_bookmarked") == 1;
                        // owner and editing_allowed are read as text, so only "1" makes them true.
                        // A JSON number 1 is also turned into the text "1" by getString.
                        boolean isOwner             =   ownerInd.equalsIgnoreCase("1");
                        boolean isEditingAllowed    =   isEditingAllow.equalsIgnoreCase("1");
                        boolean isSameCountry       =   jsonBusiness.getInt("isSameCountry") == 1;
                        // average_rating is read as an int, so a fractional value is cut toward
                        // zero; for example, 3.7 becomes 3.
                        int averageRating           =   jsonBusiness.getInt("average_rating");
                        int totalLikes              =   jsonBusiness.getInt("total_likes");

                        // logo is first read as text so its form can be tested. It is parsed as an
                        // object only after CommonMethods.isValidJSONObject accepts that text.
                        String logo                 =   jsonBusiness.getString("logo");
                        // mediaInfoLogo is reused. Inside the team loop it holds each member's
                        // avatar, and after the loop it is set again for the business logo, so the
                        // last avatar never ends up in businessLogo.
                        MediaInfo mediaInfoLogo;
                        ArrayList<AppContact> arrTeamMemberArray = new ArrayList<>();

                        // TeamMemberArray must be present, but it may be empty.
                        JSONArray jsonTeamMemberArray           =  jsonBusiness.getJSONArray("TeamMemberArray");
                        for(int nCount = 0; nCount < jsonTeamMemberArray.length(); nCount++) {
                            JSONObject jsonTeamMember = jsonTeamMemberArray.getJSONObject(nCount);
                            String eJabbredId     =  jsonTeamMember.getString("ejabberd_id");
                            String sUserID        =  jsonTeamMember.getString("userid");
                            String sFName         =  jsonTeamMember.getString("firstname");
                            String sLName         =  jsonTeamMember.getString("lastname");
                            String email1      =  jsonTeamMember.getString("username");
                            String mobileNumber1  =  jsonTeamMember.getString("mobilenumber");
                            String isBlockedInd   =  jsonTeamMember.getString("is_blocked");
                            String isContactInd   =  jsonTeamMember.getString("is_contact");

                            // Reset for each member, so a member without a medium avatar gets null
                            // instead of the previous member's picture.
                            mediaInfoLogo = null;

                            // avatar must be present as an object for every member, or the whole
                            // view load fails.
                            JSONObject jsonImageObject = jsonTeamMember.getJSONObject("avatar");
                            if(jsonImageObject.has("medium")) {
                                String imagePath =jsonImageObject.getString("medium");
                                // The medium path fills the thumb, medium and full paths, with an
                                // empty cover and index -1.
                                mediaInfoLogo = new MediaInfo(-1, "", imagePath, imagePath, imagePath);
                            }

                            boolean isBlocked       =  isBlockedInd.equalsIgnoreCase("1");
                            boolean isContactAdded  =  isContactInd.equalsIgnoreCase("1");

                            AppContact contact   =  new AppContact();
                            // The ejabberd_id text is turned into a JID by
                            // MyXMPP.createEntityBareJID before it is stored.
                            contact.csEJabberedId = MyXMPP.createEntityBareJID(eJabbredId);
                            contact.csUserID      = sUserID;
                            contact.csFirstName   = sFName;
                            contact.csLastName    = sLName;
                            contact.csUserName    = email1;
                            contact.mediaInfo    = mediaInfoLogo;
                            contact.isContactAdded = isContactAdded;
                            contact.isBlocked = isBlocked;
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csPhoneNumber =  mobileNumber1;
                            contactInfo.csEmailAddress =  email1;
                            contact.contactInfo = contactInfo;

                            arrTeamMemberArray.add(contact);
                        }

                        // When the logo object has no image_thumb key, businessLogo ends up null.
                        // When image_thumb is present, the other three image keys are required
                        // too.
                        if(CommonMethods.isValidJSONObject(logo)) {
                            mediaInfoLogo = null;

                            JSONObject jsonImageObj = jsonBusiness.getJSONObject("logo");
                            if(jsonImageObj.has("image_thumb")) {
                                String thumbPath = jsonImageObj.getString("image_thumb");
                                String mediumPath = jsonImageObj.getString("image_medium");
                                String fullPath = jsonImageObj.getString("image_full");
                                String coverPath = jsonImageObj.getString("coverimage");

                                mediaInfoLogo = new MediaInfo(-1, coverPath, thumbPath, mediumPath, fullPath);
                            }
                        }
                        else
                        {
                            mediaInfoLogo = null;
                        }
                        // The media list is rebuilt from scratch and replaces mediaInfoList, so
                        // entries that fail the checks below disappear from the business.
                        ArrayList<MediaInfo> arrMediaInfoList = new ArrayList<>();

                        JSONArray jsonImageList = jsonBusiness.getJSONArray("images");
                        for(int nIndex = 0; nIndex < jsonImageList.length(); nIndex++)
                        {
                            JSONObject jsonImage = jsonImageList.getJSONObject(nIndex);

                            String id = jsonImage.getString("id");
                            String imageTitle = jsonImage.getString("title");
                            String thumbPath = jsonImage.getString("image_thumb");
                            String mediumPath = jsonImage.getString("image_medium");
                            String fullPath = jsonImage.getString("image_full");
                            String coverPath = jsonImage.getString("coverimage");
                            String mediaType = jsonImage.getString("image_type");

                            String videoURL = "";
                            // videoUrl is optional. When it is absent, the entry counts as having
                            // an empty URL.
                            if(jsonImage.has(("videoUrl")))
                            {
                                videoURL = jsonImage.getString("videoUrl");
                            }

                            // Order comes from the reply when it is given, otherwise from the
                            // position: the third entry without an order gets 3, whether or not
                            // earlier entries were kept.
                            int nOrder = 0;
                            if(jsonImage.has("order"))
                            {
                                nOrder =  jsonImage.getInt("order");
                            }
                            else
                            {
                                nOrder = nIndex + 1;
                            }

                            // Media type 15 is a video entry
                            if(mediaType.equalsIgnoreCase("15"))
                            {
                                // A video entry with no videoUrl is skipped. A kept one stores its
                                // URL, its cover and its order.
                                if(videoURL.length() > 0) {
                                    MediaInfo mediaInfo = new MediaInfo();
                                    mediaInfo.isImage = false;
                                    mediaInfo.csMediaVideoURL = videoURL;
                                    mediaInfo.csImageCover = coverPath;
                                    mediaInfo.nMediaIndex = nOrder;

                                    arrMediaInfoList.add(mediaInfo);

                                }
                            }
                            else
                            {
                                // Any type other than the video type becomes an image entry,
                                // provided image_full is non-empty.
                                if(fullPath != null && fullPath.length() > 0) {
                                    MediaInfo mediaInfo = new MediaInfo(nOrder, coverPath, thumbPath, mediumPath, fullPath);
                                    arrMediaInfoList.add(mediaInfo);
                                }
                            }
                        }


                        OptionType businessTypeOption = CommonXRefMethods.getBusinessType(sBusinessTypeId, myContext);

                        DeliveryInfo deliveryInfo = new DeliveryInfo();
                        deliveryInfo.deliveryOption = CommonXRefMethods.getDeliveryChargeOptionInd(deliverChargeInd, myContext);
                        deliveryInfo.deliveryType = CommonXRefMethods.getDeliveryTypeInd(deliveryChargeTypeId, myContext);
                        deliveryInfo.csCountryWideCharges = countryWideChargeAmt;
                        deliveryInfo.csInternationalCharges = internationalChargeAmt;


                        // A new DigitalShop is always created here, holding the delivery info from
                        // this reply and a payment gateway looked up for empty text. It replaces
                        // any shop loaded earlier.
                        DigitalShop digitalShop = new DigitalShop();
                        digitalShop.deliveryInfo = deliveryInfo;
                        digitalShop.userPaymentGateway = CommonXRefMethods.getPaymentGateway("", myContext);



                        // csContactId is not set here, unlike in getListingHandler, so it keeps
                        // whatever value a new ContactInfo starts with.
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.csContactName = "";
                        contactInfo.csCountryCode = "";
                        contactInfo.csDialCode = "";
                        contactInfo.csPhoneNumber = phone;
                        contactInfo.csEmailAddress = email;
                        contactInfo.csWebSite = website;
                        contactInfo.selectedEnquiryOption =CommonXRefMethods.getEnquiryOption(enquiryOptionId, myContext);

                        // Only location, street, coordinates and the show flag come from this
                        // reply. Because the new AddressInfo replaces the old one, city, state,
                        // country, area and postal code take the new object's starting values
                        // rather than keeping earlier ones.
                        AddressInfo addressInfo = new AddressInfo();
                        addressInfo.csLocation = address;
                        addressInfo.csStreetAddress = streetAddress;
                        addressInfo.csLatitude = latitude;
                        addressInfo.csLongitude = longitude;
                        addressInfo.isShowStreetAddress = showStreetaddressInPF.equalsIgnoreCase("0") ? false : true;

                        business.csOwnerID                 = sUserId;
                        business.csRegNumber               = sRegNumber;
                        business.csName                    = sName;
                        business.csDescription             = description;
                        business.csTrackingID              = trackingId;
                        business.businessTypeOption        = businessTypeOption;
                        business.createdDate               = postDate;
                        business.updateDate                = updateDate;
                        business.hasListing                = isListing;
                        business.hasPromotion              = isPromotion;
                        business.hasProducts                = isProduct;
                        business.hasAutos                   = isAuto;
                        business.has_rv                     = isRV;
                        business.hasEvents                  = isEvent;
                        business.hasRealEstates             = isRealEstate;
                        business.hasTasks                   = isTask;

                        business.hasJob                     = isJob;
                        business.hasClassified              = isClassified;
                        business.isOwner                    = isOwner;
                        business.isEditing_allowed            = isEditingAllowed;
                        business.isBookmarked               = isBookmarked;
                        business.isLiked                    = isLiked;
                        business.isSameCountry              = isSameCountry;

                        business.totalLikes                 = totalLikes;
                        business.averageRating = averageRating;
                        business.csBitlyURL                 = bitlyShareURL;
                        business.csShareURL                 = shareURL;
                        // Team members are stored in contactInfos as AppContact values.
                        // getListingHandler instead stores its single member in
                        // digitalShop.teamMembers.
                        business.contactInfos = arrTeamMemberArray;

                        business.contactInfo                = contactInfo;
                        business.addressInfo                = addressInfo;

                        business.csListingLanguage          = listingLanguage;
                        business.eStatus                    = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(status));
                        business.digitalShop               = digitalShop;
                        // businessLogo is overwritten even when it is null, so a view reply
                        // without a usable logo clears any logo loaded earlier.
                        business.businessLogo = mediaInfoLogo;




                        business.mediaInfoList = arrMediaInfoList;
                        Logger.errorLog("Get Business = " + business.toString());

                        // onUpdate runs only after every field above has been written.
                        addEditInfoListener.onUpdate(business);
                    }
                    else
                    {
                        // A reply with neither businessprofile nor Error produces no callback at
                        // all.
                        if(jsonResponse.has("Error"))
                        {
                            String sErrorMessage = jsonResponse.getString("Error");
                            addEditInfoListener.onError(sErrorMessage);
                        }
                    }
                } catch (JSONException e) {
                    // Parse errors here only show a message box. Unlike getListingHandler, onError
                    // is not called.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                // Network failures on this path also show a box without calling the listener.
                String errorMesssage = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMesssage, myContext);
            }
        }

    };

    /**
     * Handles the addDigitalShopInfo reply. On success it updates only csId before calling
     * onUpdate, and unlike addUpdateHandler it checks "reason" only when "status" is absent.
     */
    Handler addDigitalHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();

            if(msg.what == 1)
            {
                try {
                    JSONObject jsonResponse = (JSONObject) msg.obj;
                    if(jsonResponse.has("result"))
                    {
                        JSONObject jsonResult = jsonResponse.getJSONObject("result");
                        if(jsonResult != null)
                        {
                            if(jsonResult.has("status"))
                            {
                                String sStatus = jsonResult.getString("status");
                                if(sStatus.equalsIgnoreCase("success"))
                                {
                                    business.csId = jsonResult.getString("id");
                                    addEditInfoListener.onUpdate(business);
                                }
                            }
                            else if(jsonResult.has("reason"))
                            {
                                CommonMethods.showMessageBox("", jsonResult.getString("reason"), myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                String errorMesssage = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMesssage, myContext);
            }
        }

    };
}
