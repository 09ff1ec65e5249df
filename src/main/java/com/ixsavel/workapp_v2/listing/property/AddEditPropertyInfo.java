/*
 * Sends a real-estate listing to the server and reads it back. Each public call starts a worker
 * thread that builds a JSON body from the shared propertyInfo and PUTs it to an endpoint under the
 * release base URL through HttpAppRequest. The worker then posts a Message to one of the Handler
 * fields: what 1 carries the parsed JSONObject, 0 carries a failure text and -1 marks a non-200
 * reply. The handlers run on the thread that built this object, dismiss the shared progressDialog
 * and then call the listener that matches the call. The listener has to be set before the call,
 * because the handlers call it directly.
 */
package com.ixsavel.workapp_v2.listing.property;

import android.app.Activity;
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
import com.ixsavel.workapp_v2.listing.property.view_property.ViewPropertyActivity;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ties one listing and one context to a set of request builders and the reply handlers that pair
 * with them. The Handler fields are instance initializers, so they run when the object is
 * constructed. The no-argument Handler constructor binds each one to the Looper of the
 * constructing thread, so the object must be built on a thread that has a Looper, normally the
 * main thread. Otherwise the Handler constructor throws.
 */
public class AddEditPropertyInfo
{
    /**
     * The listing that every request body is built from. addAutoHandler and draftUpdateHandler
     * write csId and the message fields back into it on success, and updateRealEstateHanlder
     * writes the message fields. The fetch handlers leave it alone and build a new PropertyInfo
     * instead.
     */
    PropertyInfo propertyInfo;
    /**
     * Used to show the ProgressDialog, read string and bool resources, show message boxes and
     * build HttpAppRequest, and it is passed to every cross-reference lookup. ProgressDialog.show
     * needs a context that can host a window, such as an Activity, so an application context would
     * fail once a dialog is shown.
     */
    Context myContext;
    /**
     * Holds only the most recently shown dialog. Each handler dismisses whatever this field holds
     * when its message arrives, so two dialog-showing calls in flight at once would both dismiss
     * the second dialog. Only viewListingHandler checks it for null before dismissing.
     */
    ProgressDialog progressDialog;
    /**
     * Called by addAutoHandler, draftUpdateHandler, getEditListingHandler and viewListingHandler.
     * None of them check it for null, so set it before addEditInfo, callForApiDraft,
     * getListingInfo or viewPropertyListingInfo.
     */
    AddEditInfoListener addEditInfoListener = null;
    /**
     * Called only by viewListingHandlerForEdit, which is fed by addPropertyDetailForEdit. It must
     * be set before that call.
     */
    AddEditInfoListenerForEdit addEditInfoListenerForEdit = null;
    /**
     * Called only by updateRealEstateHanlder, the reply handler for updatePropertyData. It must be
     * set before that call.
     */
    UpdateListener updateListener = null;

    /**
     * Only stores the two references; no request starts here. The calls that fetch by id
     * (getListingInfo, viewPropertyListingInfo and addPropertyDetailForEdit) read info.csId when
     * their worker runs, not at construction.
     */
    public AddEditPropertyInfo(Context context, PropertyInfo info)
    {
        myContext = context;
        propertyInfo = info;
    }

    /**
     * Replaces any earlier update listener. The last listener set before updateRealEstateHanlder
     * receives its message is the one called.
     */
    public void setUpdateListener(UpdateListener listener)
    {
        updateListener = listener;
    }

    /**
     * Shared by the add, draft, fetch and view flows, so one listener receives the results of all
     * four.
     */
    public void setListener(AddEditInfoListener listener)
    {
        addEditInfoListener = listener;
    }

    /**
     * Separate from setListener so the edit-detail fetch can report to a different receiver than
     * the view fetch. Both fetches read the same "realesatepost" reply shape.
     */
    public void setListenerForEdit(AddEditInfoListenerForEdit listener)
    {
        addEditInfoListenerForEdit = listener;
    }

    /**
     * Receives the single message posted by the addEditInfo worker. On a successful status it
     * copies the server's id and messages into propertyInfo. It shows JSON and exception failures
     * in a message box and reports a failed status or a non-200 reply through onError.
     */
    Handler addAutoHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Runs before any branch so the saving dialog closes on every outcome, including a
            // JSONException while reading the reply.
            progressDialog.dismiss();

            if (msg.what == 1)
            {
                try
                {
                    // Only the worker's HTTP 200 branch posts what 1, and it always attaches a
                    // JSONObject parsed from the body, so this cast matches the sender.
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if(responseObj.has("result"))
                    {
                        JSONObject responseData = responseObj.getJSONObject("result");
                        // A reason is shown only when the result has no status. A status other
                        // than "success" goes to onError with its reason.
                        if(responseData.has("status"))
                        {
                            String status = responseData.getString("status");
                            if(status.equalsIgnoreCase("success"))
                            {
                                // getString throws when "id", "message_heading" or "message_text"
                                // is missing. The catch below then shows the exception text in a
                                // box and skips onUpdate. The stored id makes later calls such as
                                // updatePropertyData and getListingInfo address the record the
                                // server just saved.
                                propertyInfo.csId = responseData.getString("id");

                                propertyInfo.csMessageHeading = responseData.getString("message_heading");
                                propertyInfo.csMessageText = responseData.getString("message_text");

                                // Passes the same shared propertyInfo, not a copy, so the listener
                                // sees the new csId and message fields that were just written.
                                addEditInfoListener.onUpdate(propertyInfo);
                            }
                            else
                            {
                                // optString returns an empty string when "reason" is absent. A
                                // failed status with no reason therefore reaches onError as "".
                                addEditInfoListener.onError(responseData.optString("reason"));
                            }
                        }
                        else if(responseData.has("reason"))
                        {
                            String reason = responseData.getString("reason");
                            CommonMethods.showMessageBox("", reason, myContext);
                        }
                    }
                } catch (JSONException e)
                {
                    // A malformed or incomplete success reply goes to a message box rather than to
                    // onError. The listener gets no callback in this case.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                // what 0 comes only from the worker's catch block and always carries the
                // network-failure string from resources.
                String str = (String) msg.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
            else if (msg.what == -1)
            {
                // what -1 comes from a reply whose HTTP status was not 200. It carries no payload,
                // so the listener gets the generic network-failure string.
                addEditInfoListener.onError(myContext.getResources().getString(R.string.id_network_response_failure));
            }
        }
    };

    /**
     * Receives the result of callForApiDraft. No dialog is dismissed because that call shows none.
     * A successful status updates propertyInfo the same way the add flow does and reports through
     * addEditInfoListener.onUpdate.
     */
    Handler draftUpdateHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                try
                {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if(responseObj.has("result"))
                    {
                        JSONObject responseData = responseObj.getJSONObject("result");
                        if(responseData.has("status"))
                        {
                            String status = responseData.getString("status");
                            // Only a case-insensitive "success" updates propertyInfo. For example,
                            // "Success" matches, while "failed" leaves propertyInfo unchanged and
                            // calls no listener.
                            if(status.equalsIgnoreCase("success"))
                            {
                                propertyInfo.csId = responseData.getString("id");

                                propertyInfo.csMessageHeading = responseData.getString("message_heading");
                                propertyInfo.csMessageText = responseData.getString("message_text");

                                addEditInfoListener.onUpdate(propertyInfo);
                            }
                        }
                        else if(responseData.has("reason"))
                        {
                            // The "code" value picks the dialog type: "gen_update" in any letter
                            // case opens showUpdateMessageBox, and any other code opens the plain
                            // message box with the same reason text.
                            String error_code = responseData.getString("code");
                            String reason = responseData.getString("reason");

                            if(error_code.equalsIgnoreCase("gen_update"))
                            {
                                CommonMethods.showUpdateMessageBox("", reason, myContext);
                            }
                            else
                            {
                                CommonMethods.showMessageBox("", reason, myContext);
                            }
                        }
                    }
                } catch (JSONException e)
                {}
            }
            else if (msg.what == 0)
            {
                String str = (String) msg.obj;
            }
        }
    };
    /**
     * Saves the whole listing with PostStatusInd set to the eActivate value by PUT to /are. The
     * reply arrives in addAutoHandler. Every nested object read below must be non-null, or the
     * worker fails before sending and the user sees the network-failure message.
     */
    public void addEditInfo()
    {
        // The dialog is shown on the calling thread before the worker starts, so it exists by the
        // time addAutoHandler dismisses it. Making it non-cancelable keeps it on screen until a
        // reply or failure arrives.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Network I/O runs on a plain worker thread because Android throws
        // NetworkOnMainThreadException for network calls on the main thread. Results come back
        // only through addAutoHandler.
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                // A new HttpAppRequest is built for each call on the worker thread, so no request
                // object is shared between calls.
                HttpAppRequest httpReq = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonParam = new JSONObject();

                    JSONObject reqData = new JSONObject();
                    // csId is sent as stored. After a successful save the server's "id" replaces
                    // it in addAutoHandler.
                    reqData.put("id", propertyInfo.csId);
                    // businessInfo, contactInfo and its selectedEnquiryOption, addressInfo,
                    // currencyCountry, SaleType, PropertyType, propertySpecsInfo and
                    // visibilityOption are all dereferenced without checks. Any of them being null
                    // throws NullPointerException, which the broad catch turns into a what 0
                    // message.
                    reqData.put("BusinessProfileId", propertyInfo.businessInfo.csOptionID);
                    reqData.put("TeamMemberUserId",propertyInfo.contactInfo.csContactId);
                    reqData.put("TeamMemberEmail",propertyInfo.contactInfo.csEmailAddress);
                    reqData.put("TeamMemberCountry",propertyInfo.contactInfo.csCountryCode);
                    reqData.put("TeamMemberDialingCode",propertyInfo.contactInfo.csDialCode);
                    reqData.put("TeamMemberPhoneNo",propertyInfo.contactInfo.csPhoneNumber);
                    reqData.put("PostEnquiriesToInd",propertyInfo.contactInfo.selectedEnquiryOption.csOptionID);
                    reqData.put("ListingWebsite",propertyInfo.contactInfo.csWebSite);
                    reqData.put("PostTitle", propertyInfo.csName);
                    reqData.put("PostDesc", propertyInfo.csDescription);
                    reqData.put("PostStreetAddress", propertyInfo.addressInfo.csStreetAddress);
                    reqData.put("PostAddress", propertyInfo.addressInfo.csLocation);
                    // The boolean goes to the server as the string "1" or "0". The fetch handlers
                    // read it back, treating "0" as false and any other value as true.
                    reqData.put("ShowStreetinSearchInd",propertyInfo.addressInfo.isShowStreetAddress?"1":"0");
                    reqData.put("PostLatitude",propertyInfo.addressInfo.csLatitude);
                    reqData.put("PostLongitude",propertyInfo.addressInfo.csLongitude);
                    reqData.put("area",propertyInfo.addressInfo.csArea);
                    reqData.put("country",propertyInfo.addressInfo.csCountry);
                    reqData.put("city",propertyInfo.addressInfo.csCity);
                    reqData.put("state",propertyInfo.addressInfo.csState);
                    reqData.put("postal_code",propertyInfo.addressInfo.csPostalCode);
                    reqData.put("PostCurrencyCountryId", propertyInfo.currencyCountry.csCountryID);
                    // Sends PropertyInfo.SALE when isSale is true and PropertyInfo.RENT otherwise.
                    // The fetch handlers rebuild isSale by comparing the reply with SALE, ignoring
                    // case.
                    reqData.put("RealEstatePostTypeInd", propertyInfo.isSale? PropertyInfo.SALE:PropertyInfo.RENT);
                    reqData.put("PropertySaleTypeId", propertyInfo.SaleType.csOptionID);
                    reqData.put("PropertyTypeId", propertyInfo.PropertyType.csOptionID);
                    reqData.put("PostPriceAmt", propertyInfo.csCost);
                    reqData.put("PostPriceMaxAmt", propertyInfo.csCostMax);
                    reqData.put("AuctionStreetAddress", propertyInfo.csAuctionLocation);

                    // Sale listings send an empty payment interval, so paymentInterval may be null
                    // for sales. A rental must have paymentInterval set, or the dereference
                    // throws.
                    reqData.put("PaymentIntervalTypeId", (propertyInfo.isSale)? "" : propertyInfo.paymentInterval.csOptionID);
                    reqData.put("RentalBondAmt", propertyInfo.csBondPrice);
                    // Sale types "4" and "3" send both dates as empty strings. Any other type
                    // sends nStartDate and nEndDate as numbers. For example, with SaleType "1" and
                    // nStartDate 1000, StartDate is 1000; the same values with SaleType "3" send
                    // "".
                    if (propertyInfo.SaleType.csOptionID.equalsIgnoreCase("4"))
                    {
                        reqData.put("StartDate", "");
                        reqData.put("EndDate", "");
                    }
                    else if (propertyInfo.SaleType.csOptionID.equalsIgnoreCase("3"))
                    {
                        reqData.put("StartDate", "");
                        reqData.put("EndDate", "");
                    }
                    else
                    {
                        reqData.put("StartDate", propertyInfo.nStartDate);
                        reqData.put("EndDate", propertyInfo.nEndDate);
                    }

                    reqData.put("BedRoomCount", propertyInfo.propertySpecsInfo.nBed);
                    reqData.put("BathRoomCount", propertyInfo.propertySpecsInfo.nBath);
                    reqData.put("GarageCount", propertyInfo.propertySpecsInfo.nGarage);
                    reqData.put("SwimmingPoolCount", propertyInfo.propertySpecsInfo.nPool);
                    // Like the payment interval, the pet option is blank for sales and required
                    // for rentals, where PetOption must be non-null.
                    reqData.put("PetsAllowedInd", (propertyInfo.isSale)? "" : propertyInfo.propertySpecsInfo.PetOption.csOptionID);
                    // Both size units are dereferenced directly here. callForApiDraft checks them
                    // for null and sends "" instead, so a listing with no unit chosen can be saved
                    // as a draft but makes this call fail before sending.
                    reqData.put("LandsizeUnitTypeId", propertyInfo.propertySpecsInfo.landSizeUnit.csOptionID);
                    reqData.put("LandsizeQty", propertyInfo.propertySpecsInfo.csLandSize);
                    reqData.put("BuildingSizeUnitTypeId", propertyInfo.propertySpecsInfo.buildingSizeUnit.csOptionID);
                    reqData.put("BuildingSizeQty", propertyInfo.propertySpecsInfo.csBuildingSize);
                    reqData.put("PostLanguage", propertyInfo.csListingLanguage);
                    // The status is fixed to the eActivate value whatever propertyInfo.eStatus
                    // holds. callForApiDraft uses eDraft and updatePropertyData uses the listing's
                    // own eStatus.
                    reqData.put("PostStatusInd",  CommonMethods.ListingStatus.eActivate.getValue());
                    reqData.put("PostVisibilityTypeId", propertyInfo.visibilityOption.csOptionID);
                    // inspectionMethodType is optional. When it is absent the literal "0" is sent
                    // instead of an empty string.
                    if(propertyInfo.inspectionMethodType!=null)
                    {
                        reqData.put("PropertySaleOptionId", propertyInfo.inspectionMethodType.csOptionID);
                    }
                    else
                    {
                        reqData.put("PropertySaleOptionId", "0");
                    }

                    // Builds the media list in list order. An image is kept only when csMediumPath
                    // is non-empty, but its url is csMediaFull. A video is kept only when
                    // csMediaVideoURL is non-empty. Images get order = list position + 1 and
                    // videos get no order. For a list of [video, image], the image gets order 2. A
                    // skipped entry still uses its position: for [image with empty medium path,
                    // image], one entry is sent with order 2.
                    JSONArray imageArray = new JSONArray();

                    for(int i=0; i<propertyInfo.mediaInfoList.size(); i++)
                    {
                        MediaInfo mediaInfo = propertyInfo.mediaInfoList.get(i);
                        if(mediaInfo.isImage)
                        {
                            // csMediumPath must be non-null for every image, because length() on
                            // null throws and the whole save is reported as a network failure.
                            if(mediaInfo.csMediumPath.length() > 0)
                            {
                                JSONObject imageObj = new JSONObject();
                                imageObj.put("url", mediaInfo.csMediaFull);
                                imageObj.put("title", mediaInfo.csMediaTitle);
                                imageObj.put("type", "image");
                                imageObj.put("order", i+1);
                                imageArray.put(imageObj);
                            }
                        }
                        else
                        {
                            if(mediaInfo.csMediaVideoURL.length() > 0)
                            {
                                JSONObject imageObj = new JSONObject();
                                imageObj.put("url", mediaInfo.csMediaVideoURL);
                                imageObj.put("title", mediaInfo.csMediaTitle);
                                imageObj.put("type", "video");
                                // A video carries its duration from csMediaDurarion in place of
                                // the order field that images carry.
                                imageObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                imageArray.put(imageObj);
                            }
                        }
                    }
                    // The "images" key is omitted entirely when no entry qualifies.
                    // updatePropertyData in ePhotos mode sends an empty array instead.
                    if(imageArray.length() > 0)
                    {
                        reqData.put("images", imageArray);
                    }
                    // The bool resource R.bool.isTablet picks the RecCreatedFromApp value: 6 when
                    // it is true and 2 otherwise. The same choice is repeated in every call that
                    // writes a listing.
                    if(myContext.getResources().getBoolean(R.bool.isTablet))
                    {
                        reqData.put("RecCreatedFromApp", 6);
                    }
                    else
                    {
                        reqData.put("RecCreatedFromApp", 2);
                    }
                    // The server body always wraps the listing fields under "data" and adds the
                    // "lang" code from CommonMethods.getLangCode alongside it.
                    jsonParam.put("data", reqData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    // Logs the full request body, including contact email and phone, through
                    // Logger.errorLog.
                    Logger.errorLog("Add RE Param = " + jsonParam.toString());

                    // /are is also used by callForApiDraft, getListingInfo and
                    // addPropertyDetailForEdit. The body alone tells the server whether this is a
                    // save, a draft or a fetch.
                    String apiName = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/are";
                    AppResponse appResponse = httpReq.putJSONData(apiName, jsonParam.toString(), true);
                    // Only HTTP 200 is parsed. Any other status posts what -1, which the handler
                    // passes to onError after dismissing the dialog.
                    if(appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        String responseStr = appResponse.getContentData();
                        Logger.errorLog(responseStr);
                        // A 200 reply whose body is not valid JSON throws here on the worker
                        // thread. The catch below then posts what 0, so the user sees the
                        // network-failure text rather than a parse message.
                        JSONObject jObject = new JSONObject(responseStr);
                        addAutoHandler.obtainMessage(1, jObject).sendToTarget();
                    }
                    else
                    {
                        addAutoHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e)
                {
                    // Every exception type lands here, including NullPointerException from missing
                    // listing parts and JSONException from building or parsing. Each one is
                    // reported the same way, as what 0 with the network-failure string.
                    e.printStackTrace();

                    String strMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addAutoHandler.obtainMessage(0, strMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Sends the listing to /are with PostStatusInd set to the eDraft value and shows no dialog.
     * The result arrives in draftUpdateHandler. The body matches addEditInfo except that it has no
     * PostPriceMaxAmt key and tolerates null size units.
     */
    public void callForApiDraft()
    {
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonParam = new JSONObject();

                    JSONObject reqData = new JSONObject();
                    reqData.put("id", propertyInfo.csId);
                    reqData.put("BusinessProfileId", propertyInfo.businessInfo.csOptionID);
                    reqData.put("TeamMemberUserId",propertyInfo.contactInfo.csContactId);
                    reqData.put("TeamMemberEmail",propertyInfo.contactInfo.csEmailAddress);
                    reqData.put("TeamMemberCountry",propertyInfo.contactInfo.csCountryCode);
                    reqData.put("TeamMemberDialingCode",propertyInfo.contactInfo.csDialCode);
                    reqData.put("TeamMemberPhoneNo",propertyInfo.contactInfo.csPhoneNumber);
                    reqData.put("PostEnquiriesToInd",propertyInfo.contactInfo.selectedEnquiryOption.csOptionID);
                    reqData.put("ListingWebsite",propertyInfo.contactInfo.csWebSite);
                    reqData.put("PostTitle", propertyInfo.csName);
                    reqData.put("PostDesc", propertyInfo.csDescription);
                    reqData.put("PostStreetAddress", propertyInfo.addressInfo.csStreetAddress);
                    reqData.put("PostAddress", propertyInfo.addressInfo.csLocation);
                    reqData.put("ShowStreetinSearchInd",propertyInfo.addressInfo.isShowStreetAddress?"1":"0");
                    reqData.put("PostLatitude",propertyInfo.addressInfo.csLatitude);
                    reqData.put("PostLongitude",propertyInfo.addressInfo.csLongitude);
                    reqData.put("area",propertyInfo.addressInfo.csArea);
                    reqData.put("country",propertyInfo.addressInfo.csCountry);
                    reqData.put("city",propertyInfo.addressInfo.csCity);
                    reqData.put("state",propertyInfo.addressInfo.csState);
                    reqData.put("postal_code",propertyInfo.addressInfo.csPostalCode);
                    reqData.put("PostCurrencyCountryId", propertyInfo.currencyCountry.csCountryID);
                    reqData.put("RealEstatePostTypeInd", propertyInfo.isSale? PropertyInfo.SALE:PropertyInfo.RENT);
                    reqData.put("PropertySaleTypeId", propertyInfo.SaleType.csOptionID);
                    reqData.put("PropertyTypeId", propertyInfo.PropertyType.csOptionID);
                    reqData.put("PostPriceAmt", propertyInfo.csCost);
                    // Unlike addEditInfo, the draft body carries no PostPriceMaxAmt, so a maximum
                    // price entered before a draft save is not part of this request.
                    reqData.put("AuctionStreetAddress", propertyInfo.csAuctionLocation);
                    reqData.put("PaymentIntervalTypeId", (propertyInfo.isSale)? "" : propertyInfo.paymentInterval.csOptionID);
                    reqData.put("RentalBondAmt", propertyInfo.csBondPrice);
                    // Uses the same date rule as the save: sale types "4" and "3" send empty
                    // dates, and any other type sends the stored numbers.
                    if (propertyInfo.SaleType.csOptionID.equalsIgnoreCase("4"))
                    {
                        reqData.put("StartDate", "");
                        reqData.put("EndDate", "");
                    }
                    else if (propertyInfo.SaleType.csOptionID.equalsIgnoreCase("3"))
                    {
                        reqData.put("StartDate", "");
                        reqData.put("EndDate", "");
                    }
                    else
                    {
                        reqData.put("StartDate", propertyInfo.nStartDate);
                        reqData.put("EndDate", propertyInfo.nEndDate);
                    }

                    reqData.put("BedRoomCount", propertyInfo.propertySpecsInfo.nBed);
                    reqData.put("BathRoomCount", propertyInfo.propertySpecsInfo.nBath);
                    reqData.put("GarageCount", propertyInfo.propertySpecsInfo.nGarage);
                    reqData.put("SwimmingPoolCount", propertyInfo.propertySpecsInfo.nPool);
                    reqData.put("PetsAllowedInd", (propertyInfo.isSale)? "" : propertyInfo.propertySpecsInfo.PetOption.csOptionID);
                    // A missing land or building unit is sent as an empty string instead of
                    // throwing. This lets a draft go out before the specifications step has been
                    // filled in.
                    if(propertyInfo.propertySpecsInfo.landSizeUnit != null)
                    {
                        reqData.put("LandsizeUnitTypeId", propertyInfo.propertySpecsInfo.landSizeUnit.csOptionID);
                    }
                    else
                    {
                        reqData.put("LandsizeUnitTypeId", "");
                    }

                    if(propertyInfo.propertySpecsInfo.buildingSizeUnit != null)
                    {
                        reqData.put("BuildingSizeUnitTypeId", propertyInfo.propertySpecsInfo.buildingSizeUnit.csOptionID);
                    }
                    else
                    {
                        reqData.put("BuildingSizeUnitTypeId", "");
                    }

                    reqData.put("LandsizeQty", propertyInfo.propertySpecsInfo.csLandSize);
                    reqData.put("BuildingSizeQty", propertyInfo.propertySpecsInfo.csBuildingSize);

                    reqData.put("PostLanguage", propertyInfo.csListingLanguage);
                    // Draft status comes from the eDraft value, not from propertyInfo.eStatus, so
                    // saving a draft always marks the record as a draft.
                    reqData.put("PostStatusInd",  CommonMethods.ListingStatus.eDraft.getValue());
                    reqData.put("PostVisibilityTypeId", propertyInfo.visibilityOption.csOptionID);
                    if(propertyInfo.inspectionMethodType!=null)
                    {
                        reqData.put("PropertySaleOptionId", propertyInfo.inspectionMethodType.csOptionID);
                    }
                    else
                    {
                        reqData.put("PropertySaleOptionId", "0");
                    }

                    JSONArray imageArray = new JSONArray();

                    for(int i=0; i<propertyInfo.mediaInfoList.size(); i++)
                    {
                        MediaInfo mediaInfo = propertyInfo.mediaInfoList.get(i);
                        if(mediaInfo.isImage)
                        {
                            if(mediaInfo.csMediumPath.length() > 0)
                            {
                                JSONObject imageObj = new JSONObject();
                                imageObj.put("url", mediaInfo.csMediaFull);
                                imageObj.put("title", mediaInfo.csMediaTitle);
                                imageObj.put("type", "image");
                                imageObj.put("order", i+1);
                                imageArray.put(imageObj);
                            }
                        }
                        else
                        {
                            if(mediaInfo.csMediaVideoURL.length() > 0)
                            {
                                JSONObject imageObj = new JSONObject();
                                imageObj.put("url", mediaInfo.csMediaVideoURL);
                                imageObj.put("title", mediaInfo.csMediaTitle);
                                imageObj.put("type", "video");
                                imageObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                imageArray.put(imageObj);
                            }
                        }
                    }
                    if(imageArray.length() > 0)
                    {
                        reqData.put("images", imageArray);
                    }
                    if(myContext.getResources().getBoolean(R.bool.isTablet))
                    {
                        reqData.put("RecCreatedFromApp", 6);
                    }
                    else
                    {
                        reqData.put("RecCreatedFromApp", 2);
                    }
                    jsonParam.put("data", reqData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Add RE Param = " + jsonParam.toString());

                    String apiName = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/are";
                    AppResponse appResponse = httpReq.putJSONData(apiName, jsonParam.toString(), true);
                    if(appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        String responseStr = appResponse.getContentData();
                        Logger.errorLog(responseStr);
                        JSONObject jObject = new JSONObject(responseStr);
                        // A successful draft reply goes to draftUpdateHandler, which writes the
                        // server id back into propertyInfo. A later addEditInfo then sends that
                        // id.
                        draftUpdateHandler.obtainMessage(1, jObject).sendToTarget();
                    }
                    else
                    {
                        draftUpdateHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    //------ GET LISTING INFO -----//
    Handler getEditListingHandler = new Handler()
    {
        // Handles getListingInfo results. The first element of the "data" array is parsed into a
        // new PropertyInfo, and the wrapped propertyInfo is left unchanged. Most keys are
        // required, and any missing one aborts the parse and goes to onError. PropertySaleOptionId,
        // PostPriceMaxAmt, videoUrl and order are optional. Every failure calls onError once.
        public void handleMessage(Message msg)
        {
            // Dismisses the loading dialog from getListingInfo before parsing, so a parse failure
            // does not leave it on screen.
            progressDialog.dismiss();

            if (msg.what == 1)
            {
                try
                {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // Only the first element of the "data" array is read. A second listing in the
                    // same reply is ignored.
                    if(responseObj.has("data"))
                    {
                        JSONArray jsonArray = responseObj.getJSONArray("data");
                        if(jsonArray.length() > 0)
                        {
                            JSONObject responseData = jsonArray.getJSONObject(0);

                            // Every getString, getInt, getLong and getJSONArray below throws
                            // JSONException when its key is absent. That aborts the whole parse
                            // and reaches the catch, which calls onError with the exception
                            // message.
                            String postId = responseData.getString("RealEstatePostId");
                            String businessId = responseData.getString("BusinessProfileId");
                            String businessName = responseData.getString("BusinessProfileName");
                            String contactId = responseData.getString("TeamMemberUserId");
                            String userName =  responseData.getString("TeamMemberName");
                            String userEmailId = responseData.getString("TeamMemberEmail");
                            String userCountryId = responseData.getString("TeamMemberCountry");
                            String userDialingId = responseData.getString("TeamMemberDialingCode");
                            String userPhoneNo = responseData.getString("TeamMemberPhoneNo");
                            String listingWebsite = responseData.getString("ListingWebsite");

                            String postType = responseData.getString("RealEstatePostTypeInd");
                            String postProperty = responseData.getString("PropertySaleTypeId");
                            String propertyType = responseData.getString("PropertyTypeId");
                            // Stays empty when the key is absent. The empty string then both
                            // blocks the date reads below and is passed to getInspectionType.
                            String enquiryKey = "";
                            if(responseData.has("PropertySaleOptionId"))
                            {
                                enquiryKey = responseData.getString("PropertySaleOptionId");
                            }
                            String currencyCode = responseData.getString("PostCurrencyCountryId");
                            String auctionLocation = responseData.getString("AuctionStreetAddress");
                            // Dates default to 0. Sale type "3" reads only StartDate. Types "1"
                            // and "2" read both dates only when the sale option key is "1" or "3".
                            // For example, type "2" with key "3" reads both, while type "2" with
                            // key "2" keeps 0 and 0.
                            long startDate = 0, endDate = 0;
                            if (postProperty.equalsIgnoreCase("3"))
                            {
                                startDate = responseData.getLong("StartDate");
                            }

                            // Sale type "4" takes neither date branch, so both dates stay 0. This
                            // mirrors the empty dates the save sends for that type.
                            if (postProperty.equalsIgnoreCase("4"))
                            {

                            }
                            else if (postProperty.equals("1") || postProperty.equalsIgnoreCase("2"))
                            {
                                if (enquiryKey.equalsIgnoreCase("1") || enquiryKey.equalsIgnoreCase("3"))
                                {
                                    startDate = responseData.getLong("StartDate");
                                    endDate = responseData.getLong("EndDate");
                                }
                            }

                            String postCost = responseData.getString("PostPriceAmt");
                            // The maximum price is optional in this reply and falls back to "".
                            // The view handlers require it.
                            String postMaxCost = "";
                            if(responseData.has("PostPriceMaxAmt"))
                            {
                                postMaxCost = responseData.getString("PostPriceMaxAmt");
                            }
                            String paymentType = responseData.getString("PaymentIntervalTypeId");
                            String bondPrice = responseData.getString("RentalBondAmt");

                            String postTitle = responseData.getString("PostTitle");
                            String postDesc = responseData.getString("PostDesc");
                            String postStreetAddress = responseData.getString("PostStreetAddress");
                            String postLocation = responseData.getString("PostAddress");
                            String showAddress = responseData.getString("ShowStreetinSearchInd");
                            String latitude = responseData.getString("PostLatitude");
                            String longitude = responseData.getString("PostLongitude");
                            String postCity = responseData.getString("PostCity");
                            String postArea = responseData.getString("PostArea");
                            String postState = responseData.getString("PostState");
                            String postPostcode = responseData.getString("PostPostcode");
                            String postCountry = responseData.getString("PostCountry");

                            // org.json's getInt also accepts a numeric string such as "3". A
                            // non-numeric value throws JSONException and aborts the parse.
                            int bedRoomCount = responseData.getInt("BedRoomCount");
                            int bathRoomCount = responseData.getInt("BathRoomCount");
                            int garageCount = responseData.getInt("GarageCount");
                            int swimmingPoolCount = responseData.getInt("SwimmingPoolCount");
                            String petOption = responseData.getString("PetsAllowedInd");

                            String landUnitCode = responseData.getString("LandsizeUnitTypeId");
                            String landSize = responseData.getString("LandsizeQty");
                            String buildingUnitCode = responseData.getString("BuildingSizeUnitTypeId");
                            String buildingSize = responseData.getString("BuildingSizeQty");

                            String postUserId = responseData.getString("PostedByUserId");
                            String postStatus = responseData.getString("PostStatusInd");
                            String visibilityCode = responseData.getString("PostVisibilityTypeId");
                            String listingLang = responseData.getString("RecLanguageId");

                            // The "images" array is required, and each entry must carry
                            // image_thumb, image_medium, image_full, coverimage and image_type.
                            // Only videoUrl and order may be missing.
                            JSONArray imageArray = responseData.getJSONArray("images");
                            ArrayList<MediaInfo> arrPropMediaArray = new ArrayList<>();
                            for(int j=0; j<imageArray.length(); j++)
                            {
                                JSONObject imageObj = imageArray.getJSONObject(j);
                                String imageThumb = imageObj.getString("image_thumb");
                                String imageMedium = imageObj.getString("image_medium");
                                String imageFull = imageObj.getString("image_full");
                                String imageCover = imageObj.getString("coverimage");
                                String imageType = imageObj.getString("image_type");
                                String csVideoUrl = "";
                                if(imageObj.has("videoUrl"))
                                {
                                    csVideoUrl = imageObj.getString("videoUrl");
                                }
                                // The position in the reply plus one is the default index, and a
                                // server "order" value overrides it. For example, the third entry
                                // gets index 3 unless it carries "order": 1.
                                int nImageIndex = j+1;
                                if(imageObj.has("order"))
                                {
                                    nImageIndex = imageObj.getInt("order");
                                }

                                // An entry whose image_type equals "15" goes down the video branch
                                // and is kept only if it has a non-empty videoUrl. It keeps only
                                // the video URL, cover image and index.
                                if(imageType.equalsIgnoreCase("15"))
                                {
                                    if(csVideoUrl.length() > 0)
                                    {
                                        MediaInfo videImageInfo = new MediaInfo();
                                        videImageInfo.isImage =  false;
                                        videImageInfo.csMediaVideoURL = csVideoUrl;
                                        videImageInfo.csImageCover = imageCover;
                                        videImageInfo.nMediaIndex = nImageIndex;
                                        arrPropMediaArray.add(videImageInfo);
                                    }
                                }
                                else
                                {
                                    // Any other entry becomes an image through the five-argument
                                    // MediaInfo constructor, but only when image_full is
                                    // non-empty. Entries without a full image URL are dropped.
                                    if(imageFull!= null && imageFull.length() > 0)
                                    {
                                        arrPropMediaArray.add(new MediaInfo(nImageIndex, imageCover, imageThumb, imageMedium, imageFull));
                                    }
                                }
                            }
                            // The list is handed to CommonMethods.sortImageInfoList after every
                            // entry has its nMediaIndex, before it is stored on the new listing.
                            CommonMethods.sortImageInfoList(arrPropMediaArray);

                            // Any value other than the SALE constant, compared case-insensitively,
                            // makes the listing a rental.
                            boolean isSale = postType.equalsIgnoreCase(PropertyInfo.SALE)?true:false;

                            final OptionType businessType;
                            // An empty BusinessProfileId leaves businessInfo null on the returned
                            // listing. That listing must be given a business before it goes back
                            // through addEditInfo or the eContact update, which dereference
                            // businessInfo.
                            if (businessId != null && businessId.length()>0)
                            {
                                businessType = new OptionType(businessId, businessName);
                            } else {
                                businessType = null;
                            }

                            // The contact fields are copied both into this ContactInfo and into a
                            // TeamMember stored as selectedTeamMember, so either view of the
                            // contact can be edited later.
                            final ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csContactId = contactId;
                            contactInfo.csContactName = userName;
                            contactInfo.csCountryCode = userCountryId;
                            contactInfo.csDialCode = userDialingId;
                            contactInfo.csPhoneNumber = userPhoneNo;
                            contactInfo.csEmailAddress = userEmailId;
                            contactInfo.csWebSite = listingWebsite;

                            TeamMember teamMember = new TeamMember();
                            teamMember.csUserID = contactId;
                            teamMember.csUserName = userName;
                            teamMember.contactInfo.csEmailAddress = userEmailId;
                            teamMember.contactInfo.csCountryCode = userCountryId;
                            teamMember.contactInfo.csDialCode = userDialingId;
                            teamMember.contactInfo.csPhoneNumber = userPhoneNo;

                            // The edit fetch fills the full address, including city, area, state
                            // and postal code. The view handlers fill only location, street and
                            // coordinates.
                            final AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = postLocation;
                            addressInfo.csStreetAddress = postStreetAddress;
                            addressInfo.csLatitude = latitude;
                            addressInfo.csLongitude = longitude;
                            addressInfo.csCity = postCity;
                            addressInfo.csCountry = postCountry;
                            addressInfo.csArea = postArea;
                            addressInfo.csState = postState;
                            addressInfo.csPostalCode = postPostcode;
                            // Only the exact string "0" hides the street address. Any other value,
                            // including an empty string, shows it.
                            addressInfo.isShowStreetAddress = (showAddress.equalsIgnoreCase("0"))? false:true;

                            PropertySpecsInfo propertySpecsInfo = new PropertySpecsInfo();
                            propertySpecsInfo.nBed = bedRoomCount;
                            propertySpecsInfo.nBath = bathRoomCount;
                            propertySpecsInfo.nGarage = garageCount;
                            propertySpecsInfo.nPool = swimmingPoolCount;
                            // The cross-reference lookups turn server codes into option objects.
                            // Land and building units both go through getLandSizeOption, so they
                            // share one option list.
                            propertySpecsInfo.PetOption = CommonXRefMethods.getPetOption(petOption, myContext);
                            propertySpecsInfo.landSizeUnit = CommonXRefMethods.getLandSizeOption(landUnitCode, myContext);
                            propertySpecsInfo.csLandSize = landSize;
                            propertySpecsInfo.buildingSizeUnit = CommonXRefMethods.getLandSizeOption(buildingUnitCode, myContext);
                            propertySpecsInfo.csBuildingSize = buildingSize;

                            // The new PropertyInfo is separate from the wrapped propertyInfo. The
                            // listener must adopt it itself, for example by building a new
                            // AddEditPropertyInfo around it for later saves.
                            final PropertyInfo listingInfo = new PropertyInfo();
                            listingInfo.csId = postId;
                            listingInfo.csName = postTitle;
                            listingInfo.csDescription = postDesc;
                            listingInfo.isSale = isSale;
                            listingInfo.businessInfo = businessType;
                            listingInfo.contactInfo = contactInfo;
                            listingInfo.addressInfo = addressInfo;
                            listingInfo.propertySpecsInfo = propertySpecsInfo;

                            listingInfo.isSale = isSale;
                            listingInfo.SaleType = CommonXRefMethods.getPropertySaleType(postProperty, myContext);
                            listingInfo.PropertyType = CommonXRefMethods.getPropertyType(propertyType, myContext);
                            listingInfo.csCost = postCost;
                            listingInfo.csCostMax = postMaxCost;
                            listingInfo.csBondPrice = bondPrice;
                            listingInfo.paymentInterval = CommonXRefMethods.getPaymentIntervalCode(paymentType, myContext);
                            listingInfo.csAuctionLocation = auctionLocation;
                            listingInfo.nStartDate = startDate;
                            listingInfo.nEndDate = endDate;
                            listingInfo.currencyCountry = CommonMethods.getSelectedCountry(currencyCode, myContext);
                            listingInfo.visibilityOption = CommonXRefMethods.getVisibility(visibilityCode, myContext);
                            listingInfo.csListingLanguage = listingLang;
                            listingInfo.inspectionMethodType = CommonXRefMethods.getInspectionType(enquiryKey, myContext);

                            // PostStatusInd is parsed as a decimal integer and mapped through
                            // ListingStatus.fromInteger. For example, "1" becomes whatever status
                            // fromInteger returns for 1.
                            listingInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(postStatus));
                            listingInfo.mediaInfoList = arrPropMediaArray;
                            listingInfo.selectedTeamMember = teamMember;
                            addEditInfoListener.onUpdate(listingInfo);
                            // The early return keeps the fallback error below from running after a
                            // successful parse, so onUpdate and onError are never both called for
                            // one reply.
                            return;
                        }
                    }
                    // A failed result, no "data" or an empty array.
                    JSONObject result = responseObj.optJSONObject("result");
                    // For a reply of {"result":{"reason":"x"}}, onError receives "x". For a reply
                    // with neither "data" nor "result", onError receives the network-failure
                    // string from resources.
                    addEditInfoListener.onError(result != null ? result.optString("reason") : myContext.getResources().getString(R.string.id_network_response_failure));
                } catch (JSONException e)
                {
                    // Reports the JSON library's message text, for example the name of the missing
                    // key, rather than a localized message.
                    addEditInfoListener.onError(e.getMessage());
                }
            }
            else if (msg.what == 0)
            {
                String str = (String) msg.obj;
                // what 0 comes from the worker's catch block and carries the network-failure
                // string, which is forwarded to the listener unchanged.
                addEditInfoListener.onError(str);
            }
            else if (msg.what == -1)
            {
                // A non-200 reply carries no text, so the generic network-failure string is used.
                addEditInfoListener.onError(myContext.getResources().getString(R.string.id_network_response_failure));
            }
        }
    };

    /**
     * Fetches one listing for editing by sending only its id and the language code to /are. The
     * reply is parsed by getEditListingHandler into a new PropertyInfo delivered through onUpdate.
     */
    public void getListingInfo()
    {
        // Uses the loading text, where the save calls use the saving text. The dialog is shown
        // before the thread starts so the handler always has one to dismiss.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonParam = new JSONObject();

                    JSONObject reqData = new JSONObject();
                    // Only csId is read from propertyInfo, so the wrapped listing can be a bare
                    // object holding just an id.
                    reqData.put("id",propertyInfo.csId);
                    jsonParam.put("data", reqData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get RE Param = " + jsonParam.toString());

                    String apiName = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/are";
                    AppResponse appResponse = httpReq.putJSONData(apiName, jsonParam.toString(), true);
                    if(appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        String responseStr = appResponse.getContentData();
                        Logger.errorLog(responseStr);
                        JSONObject jObject = new JSONObject(responseStr);
                        getEditListingHandler.obtainMessage(1, jObject).sendToTarget();
                    }
                    else
                    {
                        getEditListingHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    String strMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, strMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    //------ GET PROPERTY LISTING INFO -----//
    Handler viewListingHandler = new Handler()
    {
        // Parses the /vare reply from its "realesatepost" array into a new PropertyInfo for
        // display. It adds social, sharing and ownership fields that the edit fetch does not read,
        // and it requires more keys, including PostPriceMaxAmt, postdate, updatedate and
        // TeamMemberArray.
        public void handleMessage(Message msg)
        {
            // The dialog is only shown when the context is a live ViewPropertyActivity
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }

            if (msg.what == 1)
            {
                try
                {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if(responseObj.has("realesatepost"))
                    {
                        JSONArray jsonArray = responseObj.getJSONArray("realesatepost");
                        if(jsonArray.length() > 0)
                        {
                            JSONObject responseData = jsonArray.getJSONObject(0);

                            String postId = responseData.getString("RealEstatePostId");
                            String businessId = responseData.getString("BusinessProfileId");
                            String businessName = responseData.getString("BusinessProfileName");
                            // The business phone is the only optional business field here. It
                            // defaults to "" and is passed to the three-argument OptionType when
                            // the listing has a business.
                            String businessPhone = responseData.has("BusinessProfilePhoneNo")?responseData.getString("BusinessProfilePhoneNo"):"";
                            String listingWebsite = responseData.getString("ListingWebsite");
                            String postType = responseData.getString("RealEstatePostTypeInd");
                            String postProperty = responseData.getString("PropertySaleTypeId");
                            String propertyType = responseData.getString("PropertyTypeId");
                            String enquiryKey = "";
                            if(responseData.has("PropertySaleOptionId"))
                            {
                                enquiryKey = responseData.getString("PropertySaleOptionId");
                            }
                            String currencyCode = responseData.getString("PostCurrencyCountryId");
                            String auctionLocation = responseData.getString("AuctionStreetAddress");
                            long startDate = 0, endDate = 0;
                            // Uses case-sensitive equals where the edit fetch ignores case. For
                            // digit codes the two give the same result. Type "3" reads only
                            // StartDate, and types "1" and "2" need sale option key "1" or "3" for
                            // both dates.
                            if (postProperty.equals("3"))
                            {
                                startDate = responseData.getLong("StartDate");
                            }
                            else if (postProperty.equals("1") || postProperty.equals("2"))
                            {
                                if (enquiryKey.equalsIgnoreCase("3") || enquiryKey.equalsIgnoreCase("1"))
                                {
                                    startDate = responseData.getLong("StartDate");
                                    endDate = responseData.getLong("EndDate");
                                }
                            }

                            String postCost = responseData.getString("PostPriceAmt");
                            String postMaxCost = responseData.getString("PostPriceMaxAmt");
                            String paymentType = responseData.getString("PaymentIntervalTypeId");
                            String bondPrice = responseData.getString("RentalBondAmt");
                            // Both timestamps are required longs and end up in createdDate and
                            // updateDate.
                            long postDate = responseData.getLong("postdate");
                            long updateDate = responseData.getLong("updatedate");

                            String postTitle = responseData.getString("PostTitle");
                            String postDesc = responseData.getString("PostDesc");
                            String postStreetAddress = responseData.getString("PostStreetAddress");
                            String postLocation = responseData.getString("PostAddress");
                            String showAddress = responseData.getString("ShowStreetinSearchInd");
                            String latitude = responseData.getString("PostLatitude");
                            String longitude = responseData.getString("PostLongitude");


                            int bedRoomCount = responseData.getInt("BedRoomCount");
                            int bathRoomCount = responseData.getInt("BathRoomCount");
                            int garageCount = responseData.getInt("GarageCount");
                            int swimmingPoolCount = responseData.getInt("SwimmingPoolCount");
                            String petOption = responseData.getString("PetsAllowedInd");

                            String landUnitCode = responseData.getString("LandsizeUnitTypeId");
                            String landSize = responseData.getString("LandsizeQty");
                            String buildingUnitCode = responseData.getString("BuildingSizeUnitTypeId");
                            String buildingSize = responseData.getString("BuildingSizeQty");

                            Log.e("logTag","handleMessage: csLandSize  :" + landSize + "  csBuildingSize: " + buildingSize);
                            // An empty size becomes "0.0", so csLandSize and csBuildingSize are
                            // never empty on this path. The edit fetch keeps the empty string as
                            // it came.
                            if(landSize.equals("")){
                                landSize = "0.0";
                            }
                            if(buildingSize.equals("")){
                                buildingSize = "0.0";
                            }

                            String postUserId = responseData.getString("PostedByUserId");
                            String postStatus = responseData.getString("PostStatusInd");
                            String visibilityCode = responseData.getString("PostVisibilityTypeId");
                            String listingLang = responseData.getString("RecLanguageId");

                            // Two separate flags: editing_allowed "1" gives isEditing_allowed, and
                            // owner "1" gives isOwner. Both comparisons ignore case.
                            boolean canEdit = responseData.getString("editing_allowed").equalsIgnoreCase("1");
                            String editingAllow = responseData.getString("owner");

                            String csActivityTrackingId = responseData.getString("ActivityTrackingId");
                            String postEnquiry = responseData.getString("PostEnquiriesToInd");
                            String shareUrl = responseData.getString("share_url");
                            String shareUrlBitly = responseData.getString("share_url_bitly");
                            String currencySymbol = responseData.getString("CurrencySymbol");

                            // These four flags are read as integers and are true only for exactly
                            // 1. For example, 2 gives false.
                            boolean isLiked = (responseData.getInt("is_liked") == 1)?true:false;
                            boolean isBookmarked = (responseData.getInt("is_bookmarked") == 1)?true:false;
                            boolean isOwner = (editingAllow.equalsIgnoreCase("1"))?true:false;
                            boolean isSameCountry = (responseData.getInt("isSameCountry") == 1)?true:false;

                            // The rating is read with getInt, so org.json truncates a fractional
                            // value. For example, 4.7 becomes 4.
                            int averageRating = responseData.getInt("average_rating");
                            int totalLikes = responseData.getInt("total_likes");

                            // The media parsing is the same as in the edit fetch: "15" entries
                            // with a video URL become videos, entries with a full image become
                            // images, and the default index is position + 1 unless "order" is
                            // given.
                            JSONArray imageArray = responseData.getJSONArray("images");
                            ArrayList<MediaInfo> arrPropMediaArray = new ArrayList<>();
                            for(int j=0; j<imageArray.length(); j++)
                            {
                                JSONObject imageObj = imageArray.getJSONObject(j);
                                String imageThumb = imageObj.getString("image_thumb");
                                String imageMedium = imageObj.getString("image_medium");
                                String imageFull = imageObj.getString("image_full");
                                String imageCover = imageObj.getString("coverimage");
                                String imageType = imageObj.getString("image_type");

                                String csVideoUrl = "";
                                if(imageObj.has("videoUrl"))
                                {
                                    csVideoUrl = imageObj.getString("videoUrl");
                                }
                                int nImageIndex = j+1;
                                if(imageObj.has("order"))
                                {
                                    nImageIndex = imageObj.getInt("order");
                                }

                                if(imageType.equalsIgnoreCase("15"))
                                {
                                    if(csVideoUrl.length() > 0)
                                    {
                                        MediaInfo videImageInfo = new MediaInfo();
                                        videImageInfo.isImage =  false;
                                        videImageInfo.csMediaVideoURL = csVideoUrl;
                                        videImageInfo.csImageCover = imageCover;
                                        videImageInfo.nMediaIndex = nImageIndex;
                                        arrPropMediaArray.add(videImageInfo);
                                    }
                                }
                                else
                                {
                                    if(imageFull!= null && imageFull.length() > 0)
                                    {
                                        arrPropMediaArray.add(new MediaInfo(nImageIndex, imageCover, imageThumb, imageMedium, imageFull));
                                    }
                                }
                            }
                            CommonMethods.sortImageInfoList(arrPropMediaArray);

                            boolean isSale = postType.equalsIgnoreCase(PropertyInfo.SALE)?true:false;

                            final OptionType businessType;
                            // A business id of "0" gets the localized private-listing title in
                            // place of the server's name. Any other id, including an empty one,
                            // keeps the server's name and phone, so businessInfo is never null on
                            // this path.
                            if (businessId != null && businessId.equalsIgnoreCase("0"))
                            {
                                String strTitle = myContext.getResources().getString(R.string.private_listing);
                                businessType = new OptionType(businessId, strTitle);
                            } else {
                                businessType = new OptionType(businessId, businessName, businessPhone);
                            }

                            // This ContactInfo holds only the website and the enquiry option. The
                            // team members come from TeamMemberArray into contactInfos instead.
                            final ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csWebSite = listingWebsite;
                            contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(postEnquiry, myContext);

                            // Only location, street, coordinates and the show-street flag are
                            // filled in. City, area, state and postal code stay at whatever
                            // AddressInfo sets by default.
                            final AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = postLocation;
                            addressInfo.csStreetAddress = postStreetAddress;
                            addressInfo.csLatitude = latitude;
                            addressInfo.csLongitude = longitude;
                            addressInfo.isShowStreetAddress = (showAddress.equalsIgnoreCase("0"))? false:true;

                            PropertySpecsInfo propertySpecsInfo = new PropertySpecsInfo();
                            propertySpecsInfo.nBed = bedRoomCount;
                            propertySpecsInfo.nBath = bathRoomCount;
                            propertySpecsInfo.nGarage = garageCount;
                            propertySpecsInfo.nPool = swimmingPoolCount;
                            propertySpecsInfo.PetOption = CommonXRefMethods.getPetOption(petOption, myContext);
                            propertySpecsInfo.landSizeUnit = CommonXRefMethods.getLandSizeOption(landUnitCode, myContext);
                            propertySpecsInfo.csLandSize = landSize;
                            propertySpecsInfo.buildingSizeUnit = CommonXRefMethods.getLandSizeOption(buildingUnitCode, myContext);
                            propertySpecsInfo.csBuildingSize =buildingSize;

                            final PropertyInfo listingInfo = new PropertyInfo();
                            listingInfo.csId = postId;
                            listingInfo.csOwnerID = postUserId;

                            listingInfo.csName = postTitle;
                            listingInfo.csDescription = postDesc;
                            listingInfo.isEditing_allowed = canEdit;
                            listingInfo.businessInfo = businessType;

                            listingInfo.addressInfo = addressInfo;
                            listingInfo.contactInfo = contactInfo;
                            listingInfo.propertySpecsInfo = propertySpecsInfo;

                            listingInfo.csTrackingID = csActivityTrackingId;
                            listingInfo.csBitlyURL = shareUrlBitly;
                            listingInfo.csShareURL = shareUrl;
                            listingInfo.isOwner = isOwner;
                            listingInfo.isSale = isSale;
                            listingInfo.isLiked = isLiked;
                            listingInfo.isBookmarked = isBookmarked;
                            listingInfo.isSameCountry = isSameCountry;
                            // getTeamMemberList receives the required TeamMemberArray. A missing
                            // array throws JSONException and aborts the parse.
                            listingInfo.contactInfos = CommonMethods.getTeamMemberList(responseData.getJSONArray("TeamMemberArray"));
                            listingInfo.totalLikes = totalLikes;
                            listingInfo.averageRating = averageRating;
                            listingInfo.updateDate = updateDate;
                            listingInfo.createdDate= postDate;


                            listingInfo.isSale = isSale;
                            listingInfo.SaleType = CommonXRefMethods.getPropertySaleType(postProperty, myContext);
                            OptionType PropertyType = CommonXRefMethods.getPropertyType(propertyType, myContext);
                            listingInfo.csCost = postCost;
                            listingInfo.csCostMax = postMaxCost;
                            listingInfo.csBondPrice = bondPrice;
                            listingInfo.paymentInterval = CommonXRefMethods.getPaymentIntervalCode(paymentType, myContext);
                            listingInfo.csAuctionLocation = auctionLocation;
                            listingInfo.nStartDate = startDate;
                            listingInfo.nEndDate = endDate;
                            listingInfo.PropertyType = PropertyType;
                            // csCurrencyCode receives the CurrencySymbol value, while
                            // currencyCountry is looked up from PostCurrencyCountryId.
                            listingInfo.csCurrencyCode = currencySymbol;
                            listingInfo.currencyCountry = CommonMethods.getSelectedCountry(currencyCode, myContext);
                            listingInfo.visibilityOption = CommonXRefMethods.getVisibility(visibilityCode, myContext);
                            listingInfo.inspectionMethodType = CommonXRefMethods.getInspectionType(enquiryKey, myContext);
                            listingInfo.csListingLanguage = listingLang;
                            listingInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(postStatus));
                            listingInfo.mediaInfoList = arrPropMediaArray;
                            // On success the handler ends here. The "Error" check below is only
                            // reached when "realesatepost" is absent.
                            addEditInfoListener.onUpdate(listingInfo);
                        }
                    }
                    else if(responseObj.has("Error"))
                    {
                        // A top-level "Error" string goes to onError. A "realesatepost" array that
                        // is present but empty produces no callback.
                        String error = responseObj.getString("Error");
                        addEditInfoListener.onError(error);
                    }

                } catch (JSONException e)
                {
                    // Parse failures on this path are shown in a message box rather than sent to
                    // onError.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                String str = (String) msg.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
        }
    };

    /**
     * Loads a listing for display from /vare and reports it through addEditInfoListener. The
     * dialog is shown only when the context is a ViewPropertyActivity that has not been destroyed.
     * This avoids opening a window for a finished activity, which is why this call's handler
     * checks progressDialog for null.
     */
    public void viewPropertyListingInfo()
    {
        if(myContext instanceof ViewPropertyActivity && !((Activity) myContext).isDestroyed()) {
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonParam = new JSONObject();

                    JSONObject reqData = new JSONObject();
                    // Only the id and the language code go to the server. The per-user flags in
                    // the reply, such as is_liked or owner, depend on what HttpAppRequest sends
                    // along with the request.
                    reqData.put("id",propertyInfo.csId);
                    jsonParam.put("data", reqData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get RE Param = " + jsonParam.toString());

                    // /vare is the view endpoint. Its reply holds the "realesatepost" array that
                    // viewListingHandler parses.
                    String apiName = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vare";
                    AppResponse appResponse = httpReq.putJSONData(apiName, jsonParam.toString(), true);
                    if(appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        String responseStr = appResponse.getContentData();
                        Logger.errorLog(responseStr);
                        JSONObject jObject = new JSONObject(responseStr);
                        viewListingHandler.obtainMessage(1, jObject).sendToTarget();
                    }
                    else
                    {
                        viewListingHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    String strMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    viewListingHandler.obtainMessage(0, strMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }
    /**
     * Sends one section of an existing listing to /updaterealestate. The propertyOption picks
     * which fields go into "data", and the same value, converted by PropertyOptions.toString, is
     * sent as "step". The reply goes to updateRealEstateHanlder and then to updateListener.
     */
    public void updatePropertyData(final PropertyInfo.PropertyOptions propertyOption)
    {
        progressDialog =  ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);
                // Built outside the try block. Only the body fields and the request itself can
                // fail, and every failure is reported as what 0.
                JSONObject jsonParam = new JSONObject();

                try
                {
                    JSONObject reqData = new JSONObject();
                    // Each of the five branches sends "id" with its own fields. Any other option
                    // value sends only PostStatusInd and RecCreatedFromApp, without an id.
                    if(propertyOption == PropertyInfo.PropertyOptions.eContact)
                    {
                        // The contact step requires businessInfo, contactInfo and
                        // selectedEnquiryOption to be non-null. A listing loaded with an empty
                        // business id has a null businessInfo and fails here before sending.
                        reqData.put("id",propertyInfo.csId);
                        reqData.put("BusinessProfileId",propertyInfo.businessInfo.csOptionID);
                        reqData.put("TeamMemberUserId",propertyInfo.contactInfo.csContactId);
                        reqData.put("TeamMemberEmail",propertyInfo.contactInfo.csEmailAddress);
                        reqData.put("TeamMemberCountry",propertyInfo.contactInfo.csCountryCode);
                        reqData.put("TeamMemberDialingCode",propertyInfo.contactInfo.csDialCode);
                        reqData.put("TeamMemberPhoneNo",propertyInfo.contactInfo.csPhoneNumber);
                        reqData.put("ListingWebsite",propertyInfo.contactInfo.csWebSite);
                        reqData.put("PostEnquiriesToInd",propertyInfo.contactInfo.selectedEnquiryOption.csOptionID);
                    }
                    else if(propertyOption == PropertyInfo.PropertyOptions.eCost)
                    {
                        // The cost step repeats the pricing and date rules of the full save: blank
                        // payment interval for sales, "0" when there is no inspection method, and
                        // empty dates for sale types "4" and "3".
                        reqData.put("id", propertyInfo.csId);
                        reqData.put("RealEstatePostTypeInd", propertyInfo.isSale? PropertyInfo.SALE:PropertyInfo.RENT);
                        reqData.put("PropertySaleTypeId", propertyInfo.SaleType.csOptionID);
                        reqData.put("PropertyTypeId", propertyInfo.PropertyType.csOptionID);
                        reqData.put("PostPriceAmt", propertyInfo.csCost);
                        reqData.put("PostPriceMaxAmt", propertyInfo.csCostMax);
                        reqData.put("PaymentIntervalTypeId", propertyInfo.isSale? "" : propertyInfo.paymentInterval.csOptionID);
                        reqData.put("PostCurrencyCountryId", propertyInfo.currencyCountry.csCountryID);

                        if(propertyInfo.inspectionMethodType!=null)
                        {
                            reqData.put("PropertySaleOptionId", propertyInfo.inspectionMethodType.csOptionID);
                        }
                        else
                        {
                            reqData.put("PropertySaleOptionId", "0");
                        }

                        reqData.put("RentalBondAmt", propertyInfo.csBondPrice);

                        if(propertyInfo.SaleType.csOptionID.equalsIgnoreCase("4"))
                        {
                            reqData.put("StartDate", "");
                            reqData.put("EndDate", "");
                        }
                        else if(propertyInfo.SaleType.csOptionID.equalsIgnoreCase("3"))
                        {
                            reqData.put("StartDate", "");
                            reqData.put("EndDate", "");
                        }
                        else
                        {
                            reqData.put("StartDate", propertyInfo.nStartDate);
                            reqData.put("EndDate", propertyInfo.nEndDate);
                        }

                        reqData.put("AuctionStreetAddress", propertyInfo.csAuctionLocation);
                    }
                    else if(propertyOption == PropertyInfo.PropertyOptions.eBasic)
                    {
                        // The basic step sends title, description, the full address, visibility
                        // and language. visibilityOption and addressInfo must be non-null.
                        reqData.put("id",propertyInfo.csId);
                        reqData.put("PostTitle", propertyInfo.csName);
                        reqData.put("PostDesc", propertyInfo.csDescription);
                        reqData.put("PostStreetAddress",propertyInfo.addressInfo.csStreetAddress);
                        reqData.put("PostAddress",propertyInfo.addressInfo.csLocation);
                        reqData.put("ShowStreetinSearchInd",propertyInfo.addressInfo.isShowStreetAddress?"1":"0");
                        reqData.put("PostLatitude",propertyInfo.addressInfo.csLatitude);
                        reqData.put("PostLongitude",propertyInfo.addressInfo.csLongitude);
                        reqData.put("area",propertyInfo.addressInfo.csArea);
                        reqData.put("country",propertyInfo.addressInfo.csCountry);
                        reqData.put("city",propertyInfo.addressInfo.csCity);
                        reqData.put("state",propertyInfo.addressInfo.csState);
                        reqData.put("postal_code",propertyInfo.addressInfo.csPostalCode);

                        reqData.put("PostVisibilityTypeId", propertyInfo.visibilityOption.csOptionID);
                        reqData.put("PostLanguage", propertyInfo.csListingLanguage);
                    }
                    else if(propertyOption == PropertyInfo.PropertyOptions.eSpecifications)
                    {
                        // The specifications step dereferences both size units directly. For sales
                        // PetOption is not read, so it may be null there.
                        reqData.put("id",propertyInfo.csId);
                        reqData.put("BedRoomCount", propertyInfo.propertySpecsInfo.nBed);
                        reqData.put("BathRoomCount", propertyInfo.propertySpecsInfo.nBath);
                        reqData.put("GarageCount", propertyInfo.propertySpecsInfo.nGarage);
                        reqData.put("SwimmingPoolCount", propertyInfo.propertySpecsInfo.nPool);
                        reqData.put("PetsAllowedInd", (propertyInfo.isSale)? "" : propertyInfo.propertySpecsInfo.PetOption.csOptionID);
                        reqData.put("LandsizeUnitTypeId", propertyInfo.propertySpecsInfo.landSizeUnit.csOptionID);
                        reqData.put("LandsizeQty", propertyInfo.propertySpecsInfo.csLandSize);
                        reqData.put("BuildingSizeUnitTypeId", propertyInfo.propertySpecsInfo.buildingSizeUnit.csOptionID);
                        reqData.put("BuildingSizeQty", propertyInfo.propertySpecsInfo.csBuildingSize);
                    }
                    else if(propertyOption == PropertyInfo.PropertyOptions.ePhotos)
                    {
                        // The photos step sends the isMediaChanged flag with the list. It keeps
                        // images with a non-empty medium path (sending their full URL) and videos
                        // with a URL, the same as the save.
                        reqData.put("isMediaChanged", propertyInfo.isMediaChanged);
                        reqData.put("id",propertyInfo.csId);
                        JSONArray imageArray = new JSONArray();

                        for(int i=0; i<propertyInfo.mediaInfoList.size(); i++)
                        {
                            MediaInfo mediaInfo = propertyInfo.mediaInfoList.get(i);
                            if(mediaInfo.isImage)
                            {
                                if(mediaInfo.csMediumPath.length() > 0)
                                {
                                    JSONObject imageObj = new JSONObject();
                                    imageObj.put("url", mediaInfo.csMediaFull);
                                    imageObj.put("title", mediaInfo.csMediaTitle);
                                    imageObj.put("type", "image");
                                    imageObj.put("order", i+1);
                                    imageArray.put(imageObj);
                                }
                            }
                            else
                            {
                                if(mediaInfo.csMediaVideoURL.length() > 0)
                                {
                                    JSONObject imageObj = new JSONObject();
                                    imageObj.put("url", mediaInfo.csMediaVideoURL);
                                    imageObj.put("title", mediaInfo.csMediaTitle);
                                    imageObj.put("type", "video");
                                    imageObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                    imageArray.put(imageObj);
                                }
                            }
                        }
                        // Unlike addEditInfo, the images key is always present here. An empty list
                        // sends an empty array.
                        reqData.put("images", imageArray);
                    }
                    // The listing's current eStatus is sent unchanged, so eStatus must be
                    // non-null. Updating a section does not switch a draft to active or the
                    // reverse.
                    reqData.put("PostStatusInd", propertyInfo.eStatus.getValue());
                    if(myContext.getResources().getBoolean(R.bool.isTablet))
                    {
                        reqData.put("RecCreatedFromApp", 6);
                    }
                    else
                    {
                        reqData.put("RecCreatedFromApp", 2);
                    }

                    jsonParam.put("data", reqData);
                    jsonParam.put("step", PropertyInfo.PropertyOptions.toString(propertyOption));
                    // A fixed "0" is sent as the debug flag on every update.
                    jsonParam.put("debug","0");
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Update RE Param = " + jsonParam.toString());

                    String apiName = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updaterealestate";
                    AppResponse appResponse = httpReq.putJSONData(apiName, jsonParam.toString(), true);
                    if(appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        String responseStr = appResponse.getContentData();
                        Logger.errorLog(responseStr);
                        JSONObject jObject = new JSONObject(responseStr);
                        // updateRealEstateHanlder is declared below this method, but it is an
                        // instance field. It is created at construction, before any public method
                        // can run.
                        updateRealEstateHanlder.obtainMessage(1, jObject).sendToTarget();
                    }
                    else
                    {
                        updateRealEstateHanlder.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    String strMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    updateRealEstateHanlder.obtainMessage(0, strMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Handles the /updaterealestate reply. On a "success" status it copies message_heading and
     * message_text into the shared propertyInfo and passes the reply's "msg" text with it to
     * onSuccess. A result with no status but a reason goes to onFailure.
     */
    Handler updateRealEstateHanlder = new Handler()
    {
        public void handleMessage(Message msg)
        {
            // Dismisses the saving dialog shown by updatePropertyData before any branch runs.
            progressDialog.dismiss();

            if (msg.what == 1)
            {
                try
                {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if(responseObj.has("result"))
                    {
                        JSONObject responseData = responseObj.getJSONObject("result");
                        if(responseData.has("status"))
                        {
                            String status = responseData.getString("status");
                            if(status.equalsIgnoreCase("success"))
                            {
                                // "message_heading", "message_text" and "msg" are all required. If
                                // any is missing, the JSONException goes to the message box and
                                // onSuccess is not called, although the fields read before the
                                // failure are already written.
                                propertyInfo.csMessageHeading = responseData.getString("message_heading");
                                propertyInfo.csMessageText = responseData.getString("message_text");
                                updateListener.onSuccess(responseData.getString("msg"), propertyInfo);
                            }
                        }
                        else if(responseData.has("reason"))
                        {
                            // onFailure is reached only when the result has no "status" key. A
                            // status other than "success" reaches neither callback.
                            updateListener.onFailure(responseData.getString("reason"));
                        }
                    }
                } catch (JSONException e)
                {
                    // Parse failures show the exception text in a message box, not through
                    // onFailure.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                // what 0 comes from the worker's catch block with the network-failure string and
                // is shown directly to the user.
                String str = (String) msg.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
        }
    };

    //------ Add PROPERTY FOR EDIT -----//
    Handler viewListingHandlerForEdit = new Handler()
    {
        // Parses the same "realesatepost" shape as viewListingHandler, with the same required
        // keys, defaults and media rules. The results go to addEditInfoListenerForEdit instead.
        // progressDialog is dismissed without a null check, so this handler relies on
        // addPropertyDetailForEdit having shown one.
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();

            if (msg.what == 1)
            {
                try
                {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    if(responseObj.has("realesatepost"))
                    {
                        JSONArray jsonArray = responseObj.getJSONArray("realesatepost");
                        if(jsonArray.length() > 0)
                        {
                            JSONObject responseData = jsonArray.getJSONObject(0);

                            String postId = responseData.getString("RealEstatePostId");
                            String businessId = responseData.getString("BusinessProfileId");
                            String businessName = responseData.getString("BusinessProfileName");
                            String businessPhone = responseData.has("BusinessProfilePhoneNo")?responseData.getString("BusinessProfilePhoneNo"):"";
                            String listingWebsite = responseData.getString("ListingWebsite");
                            String postType = responseData.getString("RealEstatePostTypeInd");
                            String postProperty = responseData.getString("PropertySaleTypeId");
                            String propertyType = responseData.getString("PropertyTypeId");
                            String enquiryKey = "";
                            if(responseData.has("PropertySaleOptionId"))
                            {
                                enquiryKey = responseData.getString("PropertySaleOptionId");
                            }
                            String currencyCode = responseData.getString("PostCurrencyCountryId");
                            String auctionLocation = responseData.getString("AuctionStreetAddress");
                            long startDate = 0, endDate = 0;
                            // Uses the same date rule as the view handler: sale type "3" reads
                            // only StartDate, and types "1" and "2" read both only for sale option
                            // key "1" or "3".
                            if (postProperty.equals("3"))
                            {
                                startDate = responseData.getLong("StartDate");
                            }
                            else if (postProperty.equals("1") || postProperty.equals("2"))
                            {
                                if (enquiryKey.equalsIgnoreCase("3") || enquiryKey.equalsIgnoreCase("1"))
                                {
                                    startDate = responseData.getLong("StartDate");
                                    endDate = responseData.getLong("EndDate");
                                }
                            }

                            String postCost = responseData.getString("PostPriceAmt");
                            String postMaxCost = responseData.getString("PostPriceMaxAmt");
                            String paymentType = responseData.getString("PaymentIntervalTypeId");
                            String bondPrice = responseData.getString("RentalBondAmt");
                            long postDate = responseData.getLong("postdate");
                            long updateDate = responseData.getLong("updatedate");

                            String postTitle = responseData.getString("PostTitle");
                            String postDesc = responseData.getString("PostDesc");
                            String postStreetAddress = responseData.getString("PostStreetAddress");
                            String postLocation = responseData.getString("PostAddress");
                            String showAddress = responseData.getString("ShowStreetinSearchInd");
                            String latitude = responseData.getString("PostLatitude");
                            String longitude = responseData.getString("PostLongitude");


                            int bedRoomCount = responseData.getInt("BedRoomCount");
                            int bathRoomCount = responseData.getInt("BathRoomCount");
                            int garageCount = responseData.getInt("GarageCount");
                            int swimmingPoolCount = responseData.getInt("SwimmingPoolCount");
                            String petOption = responseData.getString("PetsAllowedInd");

                            String landUnitCode = responseData.getString("LandsizeUnitTypeId");
                            String landSize = responseData.getString("LandsizeQty");
                            String buildingUnitCode = responseData.getString("BuildingSizeUnitTypeId");
                            String buildingSize = responseData.getString("BuildingSizeQty");

                            Log.e("logTag","handleMessage: csLandSize  :" + landSize + "  csBuildingSize: " + buildingSize);
                            // Empty sizes become "0.0" here too, so a listing loaded for editing
                            // never carries an empty size string.
                            if(landSize.equals("")){
                                landSize = "0.0";
                            }
                            if(buildingSize.equals("")){
                                buildingSize = "0.0";
                            }

                            String postUserId = responseData.getString("PostedByUserId");
                            String postStatus = responseData.getString("PostStatusInd");
                            String visibilityCode = responseData.getString("PostVisibilityTypeId");
                            String listingLang = responseData.getString("RecLanguageId");

                            boolean canEdit = responseData.getString("editing_allowed").equalsIgnoreCase("1");
                            String editingAllow = responseData.getString("owner");

                            String csActivityTrackingId = responseData.getString("ActivityTrackingId");
                            String postEnquiry = responseData.getString("PostEnquiriesToInd");
                            String shareUrl = responseData.getString("share_url");
                            String shareUrlBitly = responseData.getString("share_url_bitly");
                            String currencySymbol = responseData.getString("CurrencySymbol");

                            boolean isLiked = (responseData.getInt("is_liked") == 1)?true:false;
                            boolean isBookmarked = (responseData.getInt("is_bookmarked") == 1)?true:false;
                            boolean isOwner = (editingAllow.equalsIgnoreCase("1"))?true:false;
                            boolean isSameCountry = (responseData.getInt("isSameCountry") == 1)?true:false;

                            int averageRating = responseData.getInt("average_rating");
                            int totalLikes = responseData.getInt("total_likes");

                            JSONArray imageArray = responseData.getJSONArray("images");
                            ArrayList<MediaInfo> arrPropMediaArray = new ArrayList<>();
                            for(int j=0; j<imageArray.length(); j++)
                            {
                                JSONObject imageObj = imageArray.getJSONObject(j);
                                String imageThumb = imageObj.getString("image_thumb");
                                String imageMedium = imageObj.getString("image_medium");
                                String imageFull = imageObj.getString("image_full");
                                String imageCover = imageObj.getString("coverimage");
                                String imageType = imageObj.getString("image_type");

                                String csVideoUrl = "";
                                if(imageObj.has("videoUrl"))
                                {
                                    csVideoUrl = imageObj.getString("videoUrl");
                                }
                                int nImageIndex = j+1;
                                if(imageObj.has("order"))
                                {
                                    nImageIndex = imageObj.getInt("order");
                                }

                                if(imageType.equalsIgnoreCase("15"))
                                {
                                    if(csVideoUrl.length() > 0)
                                    {
                                        MediaInfo videImageInfo = new MediaInfo();
                                        videImageInfo.isImage =  false;
                                        videImageInfo.csMediaVideoURL = csVideoUrl;
                                        videImageInfo.csImageCover = imageCover;
                                        videImageInfo.nMediaIndex = nImageIndex;
                                        arrPropMediaArray.add(videImageInfo);
                                    }
                                }
                                else
                                {
                                    if(imageFull!= null && imageFull.length() > 0)
                                    {
                                        arrPropMediaArray.add(new MediaInfo(nImageIndex, imageCover, imageThumb, imageMedium, imageFull));
                                    }
                                }
                            }
                            CommonMethods.sortImageInfoList(arrPropMediaArray);

                            boolean isSale = postType.equalsIgnoreCase(PropertyInfo.SALE)?true:false;

                            final OptionType businessType;
                            // As in the view handler, a business id of "0" becomes the localized
                            // private-listing option. Any other id keeps the server's name and
                            // phone, so businessInfo is always set.
                            if (businessId != null && businessId.equalsIgnoreCase("0"))
                            {
                                String strTitle = myContext.getResources().getString(R.string.private_listing);
                                businessType = new OptionType(businessId, strTitle);
                            } else {
                                businessType = new OptionType(businessId, businessName, businessPhone);
                            }

                            final ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csWebSite = listingWebsite;
                            contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(postEnquiry, myContext);

                            final AddressInfo addressInfo = new AddressInfo();
                            addressInfo.csLocation = postLocation;
                            addressInfo.csStreetAddress = postStreetAddress;
                            addressInfo.csLatitude = latitude;
                            addressInfo.csLongitude = longitude;
                            addressInfo.isShowStreetAddress = (showAddress.equalsIgnoreCase("0"))? false:true;

                            PropertySpecsInfo propertySpecsInfo = new PropertySpecsInfo();
                            propertySpecsInfo.nBed = bedRoomCount;
                            propertySpecsInfo.nBath = bathRoomCount;
                            propertySpecsInfo.nGarage = garageCount;
                            propertySpecsInfo.nPool = swimmingPoolCount;
                            propertySpecsInfo.PetOption = CommonXRefMethods.getPetOption(petOption, myContext);
                            propertySpecsInfo.landSizeUnit = CommonXRefMethods.getLandSizeOption(landUnitCode, myContext);
                            propertySpecsInfo.csLandSize = landSize;
                            propertySpecsInfo.buildingSizeUnit = CommonXRefMethods.getLandSizeOption(buildingUnitCode, myContext);
                            propertySpecsInfo.csBuildingSize =buildingSize;

                            final PropertyInfo listingInfo = new PropertyInfo();
                            listingInfo.csId = postId;
                            listingInfo.csOwnerID = postUserId;

                            listingInfo.csName = postTitle;
                            listingInfo.csDescription = postDesc;
                            listingInfo.isEditing_allowed = canEdit;
                            listingInfo.businessInfo = businessType;

                            listingInfo.addressInfo = addressInfo;
                            listingInfo.contactInfo = contactInfo;
                            listingInfo.propertySpecsInfo = propertySpecsInfo;

                            listingInfo.csTrackingID = csActivityTrackingId;
                            listingInfo.csBitlyURL = shareUrlBitly;
                            listingInfo.csShareURL = shareUrl;
                            listingInfo.isOwner = isOwner;
                            listingInfo.isSale = isSale;
                            listingInfo.isLiked = isLiked;
                            listingInfo.isBookmarked = isBookmarked;
                            listingInfo.isSameCountry = isSameCountry;
                            listingInfo.contactInfos = CommonMethods.getTeamMemberList(responseData.getJSONArray("TeamMemberArray"));
                            listingInfo.totalLikes = totalLikes;
                            listingInfo.averageRating = averageRating;
                            listingInfo.updateDate = updateDate;
                            listingInfo.createdDate= postDate;


                            listingInfo.isSale = isSale;
                            listingInfo.SaleType = CommonXRefMethods.getPropertySaleType(postProperty, myContext);
                            OptionType PropertyType = CommonXRefMethods.getPropertyType(propertyType, myContext);
                            listingInfo.csCost = postCost;
                            listingInfo.csCostMax = postMaxCost;
                            listingInfo.csBondPrice = bondPrice;
                            listingInfo.paymentInterval = CommonXRefMethods.getPaymentIntervalCode(paymentType, myContext);
                            listingInfo.csAuctionLocation = auctionLocation;
                            listingInfo.nStartDate = startDate;
                            listingInfo.nEndDate = endDate;
                            listingInfo.PropertyType = PropertyType;
                            listingInfo.csCurrencyCode = currencySymbol;
                            listingInfo.currencyCountry = CommonMethods.getSelectedCountry(currencyCode, myContext);
                            listingInfo.visibilityOption = CommonXRefMethods.getVisibility(visibilityCode, myContext);
                            listingInfo.inspectionMethodType = CommonXRefMethods.getInspectionType(enquiryKey, myContext);
                            listingInfo.csListingLanguage = listingLang;
                            listingInfo.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(postStatus));
                            listingInfo.mediaInfoList = arrPropMediaArray;
                            // Only this handler calls addEditInfoListenerForEdit.onUpdate, passing
                            // the newly built listing.
                            addEditInfoListenerForEdit.onUpdate(listingInfo);
                        }
                    }
                    else if(responseObj.has("Error"))
                    {
                        // A top-level "Error" is the only reply that reaches
                        // addEditInfoListenerForEdit.onError. Parse failures and network failures
                        // go to message boxes instead.
                        String error = responseObj.getString("Error");
                        addEditInfoListenerForEdit.onError(error);
                    }

                } catch (JSONException e)
                {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if (msg.what == 0)
            {
                String str = (String) msg.obj;
                CommonMethods.showMessageBox("", str, myContext);
            }
        }
    };

    /**
     * Fetches a listing for editing by sending its id with post_option REAL_ESTATE and mode "get"
     * to /are. viewListingHandlerForEdit expects the reply to hold a "realesatepost" array, which
     * differs from the "data" array that getListingInfo reads from the same endpoint.
     */
    public void addPropertyDetailForEdit()
    {
        // Shows the saving text although this call only reads. The dialog must exist before the
        // worker posts, because viewListingHandlerForEdit dismisses it without a null check.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread thread = new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);
                try
                {
                    JSONObject jsonParam = new JSONObject();

                    JSONObject reqData = new JSONObject();
                    reqData.put("id",propertyInfo.csId);
                    reqData.put("post_option", AppConstants.REAL_ESTATE);

                    jsonParam.put("data", reqData);
                    jsonParam.put("lang", CommonMethods.getLangCode());
                    // The "mode" value "get" and the "post_option" key are what set this body
                    // apart from getListingInfo's body. That one sends only the id and the
                    // language code.
                    jsonParam.put("mode", "get");

                    String apiName = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/are";
                    AppResponse appResponse = httpReq.putJSONData(apiName, jsonParam.toString(), true);
                    if(appResponse.getStatusCode() == HttpURLConnection.HTTP_OK)
                    {
                        String responseStr = appResponse.getContentData();
                        // The reply is logged through android.util.Log under AppConstants.TAG,
                        // where the other calls use Logger.errorLog.
                        Log.e(AppConstants.TAG, responseStr);
                        JSONObject jObject = new JSONObject(responseStr);
                        viewListingHandlerForEdit.obtainMessage(1, jObject).sendToTarget();
                    }
                    else
                    {
                        viewListingHandler.sendEmptyMessage(-1);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    String strMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    // Exceptions on this path go to viewListingHandlerForEdit as what 0, which
                    // shows the network-failure text in a message box.
                    viewListingHandlerForEdit.obtainMessage(0, strMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Receives the results of the add, fetch and view calls. onError is called from the view path,
     * for a failed status or non-200 reply to addEditInfo, and for any failure of getListingInfo.
     */
    public interface AddEditInfoListener extends EventListener
    {
        /**
         * Receives the shared propertyInfo after an add or draft save, or a newly built
         * PropertyInfo after a fetch or view.
         */
        void onUpdate(PropertyInfo propertyInfo);
        /**
         * Carries a server reason, a JSON exception message or the localized network-failure
         * string, depending on the path.
         */
        void onError(String error_);
    }
    /**
     * Used only by the edit-detail fetch. Its onError is called only for a top-level "Error"
     * string in the reply.
     */
    public interface AddEditInfoListenerForEdit extends EventListener
    {
        void onUpdate(PropertyInfo propertyInfo);
        void onError(String error);
    }
    /**
     * Reports the outcome of updatePropertyData.
     */
    public interface UpdateListener extends EventListener
    {
        /**
         * msg is the reply's "msg" text. propertyInfo is the shared listing, already updated with
         * message_heading and message_text.
         */
        void onSuccess(String msg, PropertyInfo propertyInfo);
        /**
         * Called only when the result has no "status" key but does have a "reason".
         */
        void onFailure(String reason);
    }
}
