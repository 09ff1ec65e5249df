/*
 * Saves a product listing and loads it back, either for editing or for display, by posting JSON to
 * the server on a background thread and handing the reply to a Handler. Each of addInfo,
 * getProductData and viewProductData shows the shared progress dialog and builds a request around
 * the product. It then posts message 1 with the parsed reply, 0 with a failure text, or -1 on a
 * non-200 status. The matching handler dismisses the dialog, copies the reply into the same
 * Product instance and passes it to the listener's onUpdate; server errors become message boxes or
 * onError. The handlers call the listener directly, so setListener has to be called before any
 * reply arrives.
 */
package com.ixsavel.workapp_v2.listing.product;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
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
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEditProduct {
    /**
     * Used to show dialogs, read resources and build HTTP requests, so it must be a context that
     * can host a dialog window.
     */
    Context myContext;
    /**
     * Read to build each request and overwritten in place by each handler, so the caller's
     * reference sees the new values and the same instance is the one passed to onUpdate.
     */
    Product product;

    /**
     * Shared by all three requests; each handler dismisses whichever dialog this field holds when
     * its reply arrives.
     */
    ProgressDialog progressDialog;

    /**
     * Stays null until setListener is called.
     */
    AddEditInfoListener addEditInfoListener = null;

    public AddEditProduct(Context context, Product product) {
        myContext = context;
        this.product = product;
    }

    /**
     * Results are delivered from the handlers. onUpdate receives the product given to the
     * constructor, now updated; onError receives the server's "Error" text and is only used by the
     * viewProductData reply.
     */
    public interface AddEditInfoListener extends EventListener {

        void onUpdate(Product product);

        void onError(String strError);
    }

    public void setListener(AddEditInfoListener listener) {
        addEditInfoListener = listener;
    }

    /**
     * Always shows a new non-cancelable "saving" dialog, so the user cannot interact until
     * addInfoHandler dismisses it.
     */
    public void addInfo() {
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Only request building and the HTTP call run on this thread; every outcome is posted to
        // addInfoHandler instead of touching the UI here.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = null;
                    JSONObject jsonDataObject = new JSONObject();
                    JSONObject jsonObject1 = new JSONObject();
                    // The success handler later overwrites csId with the id the server returns.
                    jsonDataObject.put("id", product.csId);
                    // product.business, deliveryInfo, currencyCountry and mediaInfoList are all
                    // dereferenced here; a null in any of them throws, and the catch below reports
                    // it as the generic network failure message.
                    jsonDataObject.put("businessid", product.business.csId);
                    jsonDataObject.put("name", product.csName);
                    jsonDataObject.put("description", product.csDescription);
                    jsonDataObject.put("quantity", product.csStockReceived);
                    jsonDataObject.put("price", product.csProductPrice);

                    // When no option is selected, an empty string is sent so the key is always
                    // present in the request.
                    if (product.deliveryInfo.deliveryOption != null)
                        jsonDataObject.put(
                                "DeliveryChargeOptionInd",
                                product.deliveryInfo.deliveryOption.csOptionID);
                    else
                        jsonDataObject.put("DeliveryChargeOptionInd", "");


                    // Same rule as the delivery option: the type id, or an empty string when no
                    // type is selected.
                    if (product.deliveryInfo.deliveryType != null) {
                        jsonDataObject.put(
                                "DeliveryChargeTypeId",
                                product.deliveryInfo.deliveryType.csOptionID);
                    } else
                        jsonDataObject.put("DeliveryChargeTypeId", "");

                    jsonDataObject.put("CountryWideDeliveryChargeAmt", product.deliveryInfo.csCountryWideCharges);
                    jsonDataObject.put("InternationalDeliveryChargeAmt", product.deliveryInfo.csInternationalCharges);

                    jsonDataObject.put("currency", product.currencyCountry.csCountryID);

                    // Media entries become the "images" array. Skipped entries still use up a
                    // position, because order comes from the list index. For example, a list of
                    // [image, image with an empty medium path, image] is sent with orders 1 and 3.
                    JSONArray jPhotoSet = new JSONArray();
                    for (int i = 0; i < product.mediaInfoList.size(); i++) {
                        MediaInfo subMediaInfo = product.mediaInfoList.get(i);


                        // Images are included only when a medium path exists, but the URL sent is
                        // the full path. Videos need a non-empty video URL and are sent with a
                        // duration and no order key.
                        if (subMediaInfo.isImage == true) {
                            if (subMediaInfo.csMediumPath.length() > 0) {
                                JSONObject photoInfo = new JSONObject();
                                photoInfo.put("url", subMediaInfo.csMediaFull);
                                photoInfo.put("title", subMediaInfo.csMediaTitle);
                                photoInfo.put("type", "image");
                                photoInfo.put("order", (i + 1));
                                jPhotoSet.put(photoInfo);
                            }
                        } else {
                            if (subMediaInfo.csMediaVideoURL.length() > 0) {
                                JSONObject photoInfo = new JSONObject();
                                photoInfo.put("url", subMediaInfo.csMediaVideoURL);
                                photoInfo.put("title", subMediaInfo.csMediaTitle);
                                photoInfo.put("type", "video");
                                photoInfo.put("MediaDuration", subMediaInfo.csMediaDurarion);

                                jPhotoSet.put(photoInfo);
                            }
                        }

                    }

                    // The "images" key is left out entirely when no entry qualifies, rather than
                    // sent as an empty array.
                    if (jPhotoSet.length() > 0)
                        jsonDataObject.put("images", jPhotoSet);

                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        jsonDataObject.put("RecCreatedFromApp", 6);
                    } else
                        // tablets report 6, phones report 2
                        jsonDataObject.put("RecCreatedFromApp", 2);

                    // Envelope shared by all three requests: {"data": {...}, "lang": code}.
                    jsonObject1.put("data", jsonDataObject);
                    jsonObject1.put("lang", CommonMethods.getLangCode());

                    // The whole request body is written to the log at error level.
                    Log.e(AppConstants.TAG, "Add ItemInfo Param =  "
                            + jsonObject1.toString());
                    // make network call.
                    AppResponse appResponse = httpReq.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apr",
                            jsonObject1.toString(),true);
                    // Only exactly 200 counts as success. Any other status posts -1, which the
                    // handler uses only to dismiss the dialog. A body that is not valid JSON
                    // throws and ends up as message 0.
                    if (appResponse.getStatusCode() == 200) {
                        String strResponse = appResponse.getContentData();
                        Logger.errorLog(strResponse);
                        jsonObject = new JSONObject(strResponse);
                        addInfoHandler.obtainMessage(1, jsonObject)
                                .sendToTarget();
                    } else {
                        addInfoHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    // Every failure in the block takes this path and posts the same localized
                    // network-failure text as message 0: building the JSON, the network call,
                    // parsing, or a null field.
                    e.printStackTrace();
                    String strMsg = myContext.getResources().getString(
                            R.string.id_network_response_failure);
                    addInfoHandler.obtainMessage(0, strMsg).sendToTarget();
                }
            }
        });
        thread.start();

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * handleMessage runs there and can dismiss the dialog and show message boxes; the object must
     * be created on a thread that has a Looper.
     */
    Handler addInfoHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs for every message value, including -1, so the dialog never outlives the
            // request.
            progressDialog.dismiss();
            if (msg.what == 1) {
                String strReason, strCode = "";
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // The expected reply is {"result": {"status", "id", "message_heading",
                    // "message_text"}}. When "status" is present but is not "success", nothing is
                    // shown and onUpdate is not called. "reason" is only looked at when "status"
                    // is absent.
                    if (jsonObject.has("result")) {
                        JSONObject jsonDataObject = jsonObject
                                .getJSONObject("result");
                        if (jsonDataObject.has("status")) {
                            String strStatus = jsonDataObject
                                    .getString("status");

                            if (strStatus.equalsIgnoreCase("success")) {
                                // All three keys must be present; a missing one throws
                                // JSONException before onUpdate, and its message is shown instead.
                                product.csId = jsonDataObject.getString("id");
                                product.csMessageHeading = jsonDataObject.getString("message_heading");
                                product.csMessageText = jsonDataObject.getString("message_text");
                                addEditInfoListener.onUpdate(product);
                            }
                        } else if (jsonDataObject.has("reason")) {
                            // A reply carrying "reason" must also carry "code", or getString
                            // throws into the JSONException branch.
                            strCode = jsonDataObject.getString("code");
                            strReason = jsonDataObject.getString("reason");
                            // The code "gen_update" (case-insensitive) opens the update message
                            // box; any other code shows the reason in a plain message box.
                            if (strCode.equalsIgnoreCase("gen_update")) {
                                CommonMethods.showUpdateMessageBox(
                                        "", strReason, myContext);
                            } else {
                                CommonMethods.showMessageBox(
                                        "", strReason, myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Raw parser text is shown, for example when a required key is missing from
                    // the reply.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // Message 0 carries the failure text built on the worker thread. A -1 message
                // reaches neither branch, so only the dismissal happens.
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    /**
     * Loads the product's editable fields by id. A dialog that is already showing is reused rather
     * than stacked, and the reply is handled by getProdcutHandler.
     */
    public void getProductData() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // Same thread-and-handler pattern as addInfo; only the id is needed from the product, so
        // csId must already be set.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);

                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonDataObject = new JSONObject();
                    // get item info
                    jsonDataObject.put("id", product.csId);
                    jsonObject.put("data", jsonDataObject);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "get Prodcut Param = " + jsonObject.toString());
                    // make network call.
                    AppResponse appResponse = httpReq.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apr", jsonObject.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        // The body is read line by line from the raw stream, with the platform
                        // line separator appended after each line; the parser treats the
                        // separators as whitespace. The reader is closed in finally even if
                        // readLine throws, and the exception then reaches the outer catch.
                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(appResponse.getContent()));
                        StringBuffer jsonString = new StringBuffer("");
                        String line = "";
                        String newLine = System.getProperty("line.separator");
                        try {
                            while ((line = reader.readLine()) != null) {
                                jsonString.append((line + newLine));
                            }
                        } finally {
                            reader.close();
                        }
                        String strResponse = jsonString.toString();
                        jsonObject = new JSONObject(strResponse);
                        Log.e(AppConstants.TAG, strResponse);
                        getProdcutHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        getProdcutHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    String strMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    e.printStackTrace();
                    getProdcutHandler.obtainMessage(0, strMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Handles the getProductData reply on the constructing thread, in the same order: dismiss,
     * then parse, then report.
     */
    Handler getProdcutHandler = new Handler() {
        public void handleMessage(Message message) {
            progressDialog.dismiss();

            if (message.what == 1) {
                try {
                    JSONObject jsonResponse = (JSONObject) message.obj;
                    String strStatus = "success";
                    String strCode = "";

                    // Only the first element of "data" is used; an empty array makes
                    // getJSONObject(0) throw, which shows the parser message.
                    if (jsonResponse.has("data")) {
                        JSONArray jsonArray = jsonResponse.getJSONArray("data");
                        JSONObject productInfo = jsonArray.getJSONObject(0);
                        // Every key read here must exist, including "shipping", "sold" and
                        // "TaxRatePerc", or the whole reply is rejected through the JSONException
                        // branch.
                        String businessId = productInfo.getString("businessid");
                        String productName = productInfo.getString("name");

                        String description = productInfo.getString("description");
                        String deliveryOptionCode = productInfo.getString("DeliveryChargeOptionInd");
                        String deliveryTypeCode = productInfo.getString("DeliveryChargeTypeId");
                        String countryWideCharges = productInfo.getString("CountryWideDeliveryChargeAmt");
                        String internationalCharges = productInfo.getString("InternationalDeliveryChargeAmt");
                        String stockReceived = productInfo.getString("quantity");
                        String productCost = productInfo.getString("price");
                        String shippingCharges = productInfo.getString("shipping");
                        String sold = productInfo.getString("sold");
                        String currencyCode = productInfo.getString("currency");
                        String taxPercentage = productInfo.getString("TaxRatePerc");


                        if (stockReceived.length() > 0)
                            Integer.parseInt(stockReceived);

                        if (sold.length() > 0)
                            Integer.parseInt(sold);

                        // The delivery codes are resolved back into option objects through the
                        // cross-reference lookups, while the charge amounts stay as the strings
                        // the server sent.
                        DeliveryInfo deliveryInfo = new DeliveryInfo();
                        deliveryInfo.csInternationalCharges = internationalCharges;
                        deliveryInfo.csCountryWideCharges = countryWideCharges;

                        deliveryInfo.deliveryOption = CommonXRefMethods.getDeliveryChargeOptionInd(deliveryOptionCode, myContext);
                        deliveryInfo.deliveryType = CommonXRefMethods.getDeliveryTypeInd(deliveryTypeCode, myContext);


                        // "images" is optional in this reply and defaults to an empty array, which
                        // gives an empty media list.
                        JSONArray photosArray = new JSONArray();
                        if (productInfo.has("images")) {
                            photosArray = productInfo.getJSONArray("images");
                        }

                        ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
                        for (int i = 0; i < photosArray.length(); i++) {
                            JSONObject photoObject = photosArray.getJSONObject(i);
                            String title = photoObject.getString("title");
                            String smallPath = photoObject.getString("image_thumb");
                            String mediumPath = photoObject.getString("image_medium");
                            String fullPath = photoObject.getString("image_full");
                            // An image_type of "15" takes the video branch, which keeps the entry
                            // only when "videoUrl" is non-empty. Every other type needs a
                            // non-empty "image_full".
                            String imageType = photoObject.getString("image_type");
                            String videoURL = "";

                            if (photoObject.has("videoUrl")) {
                                videoURL = photoObject.getString("videoUrl");
                            }
                            String coverImage = photoObject.getString("coverimage");
                            // Without an "order" key the position is 1-based, so the third element
                            // becomes 3.
                            int order = (i + 1);
                            if (photoObject.has("order"))
                                order = photoObject.getInt("order");

                            if (title != null && !title.equalsIgnoreCase("null"))
                                title = title;
                            else
                                title = "";
                            if (imageType.equalsIgnoreCase("15")) {
                                if (videoURL.length() > 0) {
                                    MediaInfo mediaInfo = new MediaInfo();
                                    mediaInfo.isImage = false;
                                    mediaInfo.csMediaVideoURL = videoURL;
                                    mediaInfo.csImageCover = coverImage;
                                    mediaInfo.nMediaIndex = order;

                                    mediaInfoList.add(mediaInfo);
                                }
                            } else {

                                if (fullPath != null && fullPath.length() > 0) {

                                    // Image entries carry order, cover flag, thumb, medium and
                                    // full paths.
                                    MediaInfo mediaInfo = new MediaInfo(order, coverImage, smallPath, mediumPath, fullPath);
                                    mediaInfoList.add(mediaInfo);
                                }
                            }


                        }
                        // Sorting after collection means the final list order is decided by
                        // sortImageInfoList, not by the order of the server's array.
                        CommonMethods.sortImageInfoList(mediaInfoList);

                        // The Business holds only the id, because this reply has no business name;
                        // any name held earlier is lost with the old object.
                        Business business = new Business();
                        business.csId = businessId;


                        // The product is written only after every field above parsed, so a parse
                        // failure leaves it unchanged.
                        product.business = business;
                        product.csName = productName;
                        product.currencyCountry = CommonMethods.getSelectedCountry(currencyCode, myContext);
                        product.csDescription = description;
                        product.csProductPrice = productCost;
                        product.csStockReceived = stockReceived;
                        product.mediaInfoList = mediaInfoList;
                        product.deliveryInfo = deliveryInfo;

                        addEditInfoListener.onUpdate(product);
                    } else if (jsonResponse.has("result")) {
                        JSONObject jsonObject = jsonResponse.getJSONObject("result");
                        strStatus = jsonObject.getString("status");
                        if(strStatus.equalsIgnoreCase("success")==false) {
                            if (jsonObject.has("code")) {
                                strCode = jsonObject.getString("code");
                                strStatus = jsonObject.getString("reason");
                                CommonMethods.showMessageBox(
                                        "", strStatus,
                                        myContext);
                            }
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (message.what == 0) {
                CommonMethods.showMessageBox("", (String) message.obj, myContext);
            }
        }
    };

    /**
     * Loads the full display view of the listing from "/vsi", including owner flags, address,
     * contacts and counters, and parses it in getItemtHandler. Dialog reuse works as in
     * getProductData.
     */
    public void viewProductData() {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(myContext, "",
                    myContext.getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpReq = new HttpAppRequest(myContext);

                try {
                    JSONObject jsonObject = null;
                    JSONObject jsonDataObject = new JSONObject();
                    JSONObject jsonrequest = new JSONObject();
                    jsonDataObject.put("id", product.csId);
                    jsonrequest.put("data", jsonDataObject);
                    jsonrequest.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "View Shop Item Param = " + jsonrequest.toString());
                    // make network call.
                    AppResponse appResponse = httpReq.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vsi", jsonrequest.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        // This reply is read through getContentData, unlike the stream reading in
                        // getProductData.
                        String strResponse = appResponse.getContentData();
                        Log.e(AppConstants.TAG, strResponse);
                        jsonObject = new JSONObject(strResponse);
                        getItemtHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        getItemtHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String strMsg = myContext.getResources().getString(
                            R.string.id_network_response_failure);
                    getItemtHandler.obtainMessage(0, strMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Handles the view reply: a "shopitemdetails" array on success, otherwise "code"/"Error"
     * fields that are passed to onError.
     */
    Handler getItemtHandler = new Handler() {
        public void handleMessage(Message message) {
            progressDialog.dismiss();

            if (message.what == 1) {
                String strMessage = "";
                String strCode = "";

                try {
                    JSONObject jsonResponse = (JSONObject) message.obj;
                    if (jsonResponse.has("shopitemdetails")) {

                        JSONArray jsonArray = jsonResponse
                                .getJSONArray("shopitemdetails");
                        // Only the first item is used; every key read from it must be present or
                        // the reply is rejected with the parser message, and the product is left
                        // untouched.
                        JSONObject jObj = jsonArray.getJSONObject(0);
                        String userId = jObj.getString("userid");
                        String businessId = jObj.getString("businessid");
                        String businessName = jObj.getString("business_name");
                        String name = jObj.getString("name");
                        String description = jObj.getString("description");
                        String productPrice = jObj.getString("price");

                        String showStreetOption = jObj.getString("ShowStreetinSearchInd");
                        String streetAddress = jObj.getString("street_address");
                        String location = jObj.getString("address");
                        String latitude = jObj.getString("latitude");
                        String longitude = jObj.getString("longitude");
                        String website = jObj.getString("website");
                        String phone = jObj.getString("phone");
                        String responseOptionCode = jObj.getString("PostEnquiriesToInd");
                        String productOwner = jObj.getString("owner");
                        String productEditingAllowed = jObj.getString("editing_allowed");

                        JSONArray cartInfoArray = jObj.getJSONArray("cart_items");


                        String trackingId = jObj.getString("ActivityTrackingId");
                        String deliveryOptionCode = jObj.getString("DeliveryChargeOptionInd");
                        String deliveryTypeCode = jObj.getString("DeliveryChargeTypeId");
                        String countryWideCharges = jObj.getString("CountryWideDeliveryChargeAmt");
                        String internationalCharges = jObj.getString("InternationalDeliveryChargeAmt");
                        String currencyCode = jObj.getString("currency");
                        String currencySymbol = jObj.getString("CurrencySymbol");
                        String messageThreadId = jObj.getString("MessageThreadId");
                        String productStatus = jObj.getString("status");
                        // Dates are read as longs and copied unchanged into createdDate and
                        // updateDate.
                        long createdDate = jObj.getLong("postdate");
                        long updateDate = jObj.getLong("updatedate");
                        String shareURL = jObj.getString("share_url");
                        String bitlyURL = jObj.getString("share_url_bitly");
                        // These flags are numbers: exactly 1 becomes true and any other value
                        // false. getInt throws if a flag is missing or not numeric.
                        boolean isBlocked = false;
                        if (jObj.getInt("is_blocked") == 1)
                            isBlocked = true;
                        boolean isLiked = false;
                        if (jObj.getInt("is_liked") == 1)
                            isLiked = true;

                        boolean isBookmarked = false;
                        if (jObj.getInt("is_bookmarked") == 1)
                            isBookmarked = true;

                        boolean ownerProduct = false;
                        // owner and editing_allowed are compared as the text "1", not read as
                        // integers.
                        if (productOwner.equalsIgnoreCase("1")) {
                            ownerProduct = true;
                        }

                        boolean editingAllowed = false;
                        if (productEditingAllowed.equalsIgnoreCase("1")) {
                            editingAllowed = true;
                        }
                        boolean isSameCountry = false;
                        if (jObj.getInt("isSameCountry") == 1)
                            isSameCountry = true;

                        int rating = jObj.getInt("average_rating");
                        int totalLikes = jObj.getInt("total_likes");

                        // Here "images" is required, unlike in getProductData. The media rules are
                        // otherwise the same, except that no title is read.
                        JSONArray photosArray = jObj.getJSONArray("images");

                        ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

                        for (int i = 0; i < photosArray.length(); i++) {
                            JSONObject photoObject = photosArray.getJSONObject(i);
                            String small = photoObject.getString("image_thumb");
                            String medium = photoObject.getString("image_medium");
                            String fullPath = photoObject.getString("image_full");
                            String coverImage = photoObject.getString("coverimage");
                            String imageType = photoObject.getString("image_type");
                            String videoURL = "";
                            if (photoObject.has("videoUrl")) {
                                videoURL = photoObject.getString("videoUrl");
                            }
                            int order = (i + 1);
                            if (photoObject.has("order"))
                                order = photoObject.getInt("order");

                            if (imageType.equalsIgnoreCase("15")) {
                                if (videoURL.length() > 0) {
                                    MediaInfo mediaInfo = new MediaInfo();
                                    mediaInfo.isImage = false;
                                    mediaInfo.csMediaVideoURL = videoURL;
                                    mediaInfo.csImageCover = coverImage;
                                    mediaInfo.nMediaIndex = order;
                                    mediaInfoList.add(mediaInfo);
                                }
                            } else {
                                if (fullPath != null && fullPath.length() > 0) {

                                    MediaInfo mediaInfo = new MediaInfo(order, coverImage, small, medium, fullPath);
                                    mediaInfoList.add(mediaInfo);
                                }
                            }
                        }
                        CommonMethods.sortImageInfoList(mediaInfoList);
                        // product details
                        OptionType deliveryOption = CommonXRefMethods.getDeliveryChargeOptionInd(deliveryOptionCode, myContext);

                        OptionType deliveryType = CommonXRefMethods.getDeliveryTypeInd(deliveryTypeCode, myContext);
                        OptionType optionList = null;
                        // The business option for selection is built only when the business name
                        // is non-empty. The Business object is built only when the id is
                        // non-empty; otherwise product.business becomes null.
                        if (businessId != null && businessName.length() > 0) {
                            optionList = new OptionType(businessId, businessName);
                        }
                        Business business = null;
                        if (businessId.length() > 0) {
                            business = new Business();
                            business.csId = businessId;
                            business.csName = businessName;
                        }
                        AddressInfo addressInfo = new AddressInfo();
                        addressInfo.csLocation = location;
                        addressInfo.csStreetAddress = streetAddress;
                        addressInfo.csLatitude = latitude;
                        addressInfo.csLongitude = longitude;
                        // The street is shown unless the flag is exactly "0", so an empty value
                        // also counts as shown.
                        addressInfo.isShowStreetAddress = !showStreetOption.equalsIgnoreCase("0");

                        DeliveryInfo deliveryInfo = new DeliveryInfo();
                        deliveryInfo.deliveryOption = deliveryOption;
                        deliveryInfo.deliveryType = deliveryType;
                        deliveryInfo.csCountryWideCharges = countryWideCharges;
                        deliveryInfo.csInternationalCharges = internationalCharges;


                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.csWebSite = website;
                        contactInfo.csPhoneNumber = phone;
                        // The enquiry preference code is turned into its option through the
                        // cross-reference lookup.
                        contactInfo.selectedEnquiryOption = CommonXRefMethods.getEnquiryOption(responseOptionCode, myContext);

                        product.csOwnerID = userId;
                        product.csName = name;
                        product.csDescription = description;
                        product.business = business;
                        product.createdDate = createdDate;
                        product.updateDate = updateDate;
                        product.totalLikes = totalLikes;
                        product.averageRating = rating;
                        // Listing language and visibility are reset on every view load instead of
                        // being kept from earlier calls.
                        product.csListingLanguage = "";
                        product.visibilityOption = null;
                        product.csTrackingID = trackingId;
                        product.csMessageThreadID = messageThreadId;
                        product.csBitlyURL = bitlyURL;
                        product.csShareURL = shareURL;
                        product.isOwner = ownerProduct;
                        product.isEditing_allowed = editingAllowed;
                        product.isBookmarked = isBookmarked;
                        product.isLiked = isLiked;
                        product.isSameCountry = isSameCountry;

                        // The status text is parsed as an integer and mapped to a ListingStatus
                        // value.
                        product.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(productStatus));

                        // The view price goes into csCost, while getProductData stores the price
                        // in csProductPrice.
                        product.csCost = productPrice;

                        // The server's currency symbol is applied only when the country lookup
                        // finds a match; otherwise currencyCountry stays null.
                        product.currencyCountry = CommonMethods.getSelectedCountry(currencyCode, myContext);
                        if (product.currencyCountry != null)
                            product.currencyCountry.csCurrencySymbol = currencySymbol;
                        product.deliveryInfo = deliveryInfo;
                        product.addressInfo = addressInfo;

                        product.mediaInfoList = mediaInfoList;

                        product.selectedBusiness = optionList;
                        // "TeamMemberArray" is required and becomes the contact list. The separate
                        // contactInfo holds the listing's own website, phone and enquiry option.
                        JSONArray contactArray = jObj.getJSONArray("TeamMemberArray");
                        product.contactInfos = CommonMethods.getTeamMemberList(contactArray);
                        product.contactInfo = contactInfo;

                        addEditInfoListener.onUpdate(product);
                    } else if (jsonResponse.has("code")) {
                        strCode = jsonResponse.getString("code");
                        strMessage = jsonResponse.getString("Error");
                        addEditInfoListener.onError(strMessage);

                    }else if (jsonResponse.has("Error")) {
                        strMessage = jsonResponse.getString("Error");
                        addEditInfoListener.onError(strMessage);
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (message.what == 0) {
                // Network and other failures arrive here as message 0 and are shown as the generic
                // failure text; -1 only dismisses the dialog.
                CommonMethods.showMessageBox("", (String) message.obj, myContext);
            }
        }
    };
}
