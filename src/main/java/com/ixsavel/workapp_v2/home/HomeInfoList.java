/*
 * Fetches the user's home-screen data (own or delegated listings, cart, ratings, bookmarks), runs
 * a keyword search over listings and sends a refresh-all request, all against the app's JSON
 * server, then hands parsed model lists to registered callback interfaces. Each public request
 * method starts a background thread that PUTs a JSON body through HttpAppRequest and posts either
 * the parsed reply or an error string to one of three Handlers, so parsing and the callbacks it
 * triggers run on the thread that built this object. Two busy flags stop overlapping search and
 * load calls, and isApiinProgress reports them. The home reply is routed by which top-level key it
 * carries into the populate methods, which also write user profile data into shared AppConstants
 * state.
 */
package com.ixsavel.workapp_v2.home;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.classes.MyBookmark;
import com.ixsavel.workapp_v2.home.classes.MyCart;
import com.ixsavel.workapp_v2.home.classes.MyListing;
import com.ixsavel.workapp_v2.home.classes.MyRating;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.listing;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeInfoList {
    /**
     * Listener Class
     */
    private MyListingSearchListener mySearchListingListener;

    /**
     * Failure sink for the home load, the refresh-all reply, cart parsing and ratings parsing. The
     * code is the server's error code, the refresh reply's UserStatus, or "-1" for a network, HTTP
     * or JSON failure.
     */
    public interface HomeInfoListListener extends EventListener {
        void onCallFail(String code, String message);
    }

    /**
     * One listener of each kind is held at a time. Each add method overwrites the field and does
     * not keep a list, so registering a second listener drops the first.
     */
    HomeInfoListListener homeInfoListListener = null;

    /**
     * Used for both own and delegated listing replies, so the listener cannot tell which mode
     * answered. When the reply carries a summary, totalItemsSummary is called first, before
     * onGetListing or onNoListing.
     */
    public interface MyListingListener extends EventListener {
        void onGetListing(ArrayList<MyListing> myListingArrayList);
        void onNoListing();
        void totalItemsSummary(int totalPages, int totalResults);

    }

    MyListingListener myListingListener = null;

    /**
     * onNoListing arrives both for an empty bookmark array and for bookmark JSON that fails to
     * parse.
     */
    public interface MyBookMarksListener extends EventListener {
        void onGetBookmarks(ArrayList<MyBookmark> myBookmarkArrayList);

        void onNoListing();
    }

    MyBookMarksListener myBookMarksListener = null;

    /**
     * Fed from a bare cart array in the home reply; an empty array goes straight to onNoListing.
     */
    public interface MyCartListener extends EventListener {
        void onGetCartItems(ArrayList<MyCart> myCartArrayList);

        void onNoListing();
    }

    MyCartListener myCartListener = null;

    /**
     * Fed from a bare rating array in the home reply; an empty array goes straight to onNoListing.
     */
    public interface MyRatingsListener extends EventListener {
        void onGetRatings(ArrayList<MyRating> myRatingArrayList);

        void onNoListing();
    }

    MyRatingsListener myRatingListener = null;

    /**
     * Fired only after populateUserData has stored every user field without a JSON error.
     */
    public interface UpdateCountListener extends EventListener {
        void updateCount();
    }

    UpdateCountListener updateCountListener = null;

    /**
     * Class Variables
     */
    ProgressDialog progressDialog;
    /**
     * Busy flag for searchListing alone. It is set on the calling thread and cleared on the worker
     * thread after the outcome is posted.
     */
    boolean isinProgress = false;
    /**
     * Mode used by getListing and refreshAllListing. The constructor always overwrites this
     * default; searchListing takes its mode as a parameter instead.
     */
    baseHomeList.ListingType eListingType = baseHomeList.ListingType.eMyListing;

    /**
     * A Handler built without a Looper binds to the Looper of the thread constructing this object,
     * so HomeInfoList must be created on a Looper thread, and handleMessage and the listener calls
     * run there. The dialog is dismissed first so it closes whatever the outcome.
     */
    Handler getListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            // Workers post what 1 with a parsed JSONObject, or what 0 with a display string. A
            // non-200 reply is also posted as what 0 with the network failure string.
            if (msg.what == 1) {
                //success
                try {
                    JSONObject responseJSON = (JSONObject) msg.obj;
                    // A top-level "result" object marks a status reply, not data. When status is
                    // not "success", code "gen_update" shows the update prompt with the reason,
                    // and any other code goes to onCallFail. A "success" status, or a failure
                    // without a "code" key, triggers no callback.
                    if (responseJSON.has("result")) {
                        JSONObject jsonStatus = responseJSON.getJSONObject("result");
                        if (!jsonStatus.getString("status").equalsIgnoreCase("success")) {
                            if (responseJSON.has("result")) {
                                JSONObject jsonError = responseJSON.getJSONObject("result");
                                if (jsonError.has("code")) {
                                    String errorCode = jsonError.getString("code");
                                    String errorMessage = jsonError.getString("reason");
                                    if (errorCode.equalsIgnoreCase("gen_update")) {
                                        CommonMethods.showUpdateMessageBox("", errorMessage, myContext);
                                    } else
                                        homeInfoListListener.onCallFail(errorCode, errorMessage);
                                }
                            }

                        }
                    } else {
                        // For a data reply, userdata is applied first, so UpdateCountListener
                        // fires before any list callback. The else-if chain then handles only the
                        // first key found, in the order my listings, delegated, cart, rating,
                        // bookmark; any later keys in the same reply are ignored.
                        if (responseJSON.has("userdata")) {
                            JSONObject userdata = responseJSON.getJSONObject("userdata");
                            populateUserData(userdata);
                        }
                        if (responseJSON.has(baseHomeList.ListingType.getString(baseHomeList.ListingType.eMyListing))) {
                            Object mylistingresult = responseJSON.get(baseHomeList.ListingType.getString(baseHomeList.ListingType.eMyListing));
                            // The listing payload must be an object holding a "data" array; any
                            // other type is skipped with no callback. Example: summary
                            // {"totalpages":3,"totalresults":42} gives totalItemsSummary(3, 42),
                            // then the data array is parsed.
                            if (mylistingresult instanceof JSONObject) {
                                if (((JSONObject) mylistingresult).has("summary")) {
                                    JSONObject jsonSummary = ((JSONObject) mylistingresult).getJSONObject("summary");
                                    int totalpages = jsonSummary.getInt("totalpages");
                                    int totalresults = jsonSummary.getInt("totalresults");
                                    myListingListener.totalItemsSummary(totalpages, totalresults);
                                }
                                JSONArray listingArray = ((JSONObject) mylistingresult).getJSONArray("data");
                                if (listingArray.length() > 0) {
                                    populateListingData(listingArray);
                                } else {
                                    myListingListener.onNoListing();
                                }

                            }
                        } else if (responseJSON.has(baseHomeList.ListingType.getString(baseHomeList.ListingType.eDelegated))) {
                            // Same structure and same listener as own listings: optional summary,
                            // then a "data" array or onNoListing when it is empty.
                            Object mylistingresult = responseJSON.get(baseHomeList.ListingType.getString(baseHomeList.ListingType.eDelegated));
                            if (mylistingresult instanceof JSONObject) {
                                if (((JSONObject) mylistingresult).has("summary")) {
                                    JSONObject jsonSummary = ((JSONObject) mylistingresult).getJSONObject("summary");
                                    int totalpages = jsonSummary.getInt("totalpages");
                                    int totalresults = jsonSummary.getInt("totalresults");
                                    myListingListener.totalItemsSummary(totalpages, totalresults);
                                }

                                JSONArray listingArray = ((JSONObject) mylistingresult).getJSONArray("data");
                                if (listingArray.length() > 0) {
                                    populateListingData(listingArray);
                                } else {
                                    myListingListener.onNoListing();
                                }
                            }


                        } else if (responseJSON.has(baseHomeList.ListingType.getString(baseHomeList.ListingType.eCart))) {
                            // Cart, rating and bookmark payloads are bare arrays, unlike listings.
                            // A non-array value is skipped silently, and an empty array triggers
                            // onNoListing here before any populate method runs.
                            if (responseJSON.get(baseHomeList.ListingType.getString(baseHomeList.ListingType.eCart)) instanceof JSONArray) {
                                JSONArray cartArray = responseJSON.getJSONArray(baseHomeList.ListingType.getString(baseHomeList.ListingType.eCart));
                                if (cartArray.length() > 0) {
                                    Logger.errorLog("MYCART", cartArray.toString());
                                    populateCartData(cartArray);
                                } else {
                                    myCartListener.onNoListing();
                                }
                            }

                        } else if (responseJSON.has(baseHomeList.ListingType.getString(baseHomeList.ListingType.eRating))) {
                            if (responseJSON.get(baseHomeList.ListingType.getString(baseHomeList.ListingType.eRating)) instanceof JSONArray) {

                                JSONArray ratingsArray = responseJSON.getJSONArray(baseHomeList.ListingType.getString(baseHomeList.ListingType.eRating));
                                if (ratingsArray.length() > 0) {
                                    populateRatingsData(ratingsArray);
                                } else {
                                    myRatingListener.onNoListing();
                                }
                            }


                        } else if (responseJSON.has(baseHomeList.ListingType.getString(baseHomeList.ListingType.eBookmark))) {
                            if (responseJSON.get(baseHomeList.ListingType.getString(baseHomeList.ListingType.eBookmark)) instanceof JSONArray) {

                                JSONArray bookmarkArray = responseJSON.getJSONArray(baseHomeList.ListingType.getString(baseHomeList.ListingType.eBookmark));
                                if (bookmarkArray.length() > 0) {
                                    populateBookmarkData(bookmarkArray);
                                } else {
                                    // The empty-bookmark call is skipped when no bookmark listener
                                    // is registered.
                                    if (myBookMarksListener != null)
                                        myBookMarksListener.onNoListing();
                                }
                            }


                        }
                    }
                } catch (JSONException e) {
                    // Catches JSONException from the dispatch itself, such as a summary without
                    // totalpages or a listing object without "data". The populate methods catch
                    // their own JSON errors and report them their own way.
                    homeInfoListListener.onCallFail("-1", e.getMessage());
                }


            } else if (msg.what == 0) {
                //Error

                String errormsg = (String) msg.obj;
                // what 0 always carries a String, either the network failure string or nothing
                // else posted by the workers.
                homeInfoListListener.onCallFail("-1", errormsg);
            }
        }
    };
    /**
     * Search results are built inline here rather than through populateListingData, under
     * different field rules: numbers arrive as strings and are parsed with parseInt and parseLong,
     * and a reply without "data" delivers an empty list to onGetListing instead of a no-results
     * callback.
     */
    Handler getSearchListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (msg.what == 1) {
                //success
                try {
                    JSONObject responseJSON = (JSONObject) msg.obj;

                    // The list is filled completely before the callback. One bad item throws out
                    // of the loop and the catch reports a failure, so no partial list is ever
                    // delivered.
                    ArrayList<MyListing> myListingArrayList = new ArrayList<MyListing>();
                    if(responseJSON.has("data")){
                        JSONArray listingArray = responseJSON.getJSONArray("data");
                        for (int nLpIndex = 0; nLpIndex < listingArray.length(); nLpIndex++) {
                        JSONObject listingObject = listingArray.getJSONObject(nLpIndex);

                        // optString returns "" for a missing key, and parseInt then throws
                        // NumberFormatException. The same exception comes from a non-numeric
                        // status, views, enquiries or updatedate. The catch below takes it along
                        // with JSONException.
                        int nRating = Integer.parseInt(listingObject.optString("Rank"));

                        String csID = listingObject.getString("id");
                        String csUpdateDate = listingObject.getString("updatedate");
                        // The timestamp string is stored as a long without unit conversion; a
                        // non-numeric value ends the whole search in the catch.
                        long updateDateMs = Long.parseLong(csUpdateDate);

                        String csStatus = listingObject.getString("status");
                        int nStatus = Integer.parseInt(csStatus);

                        String csListingType = listingObject.getString("type");
                        String csName = listingObject.getString("name");
                        String csVisitors = listingObject.getString("visitors");
                        String csViews = listingObject.getString("views");
                        int expires = listingObject.getInt("expires");
                        String csEnquiries = listingObject.getString("enquiries");
                        String csImageURL = listingObject.getString("image");
                        String csPostPriceMaxAmt = listingObject.optString("PostPriceAmt");
                        String csRating = listingObject.optString("average_rating");
                        String csHasProduct = listingObject.optString("has_products");

                        String encryptedID = listingObject.getString("encrypted_id");

                        MyListing myListing = new MyListing();
                        myListing.nRating = nRating;
                        myListing.csID = csID;
                        myListing.updateDate = updateDateMs;
                        // Status is a numeric string mapped to ListingStatus through fromInteger.
                        myListing.eStatus = CommonMethods.ListingStatus.fromInteger(nStatus);
                        myListing.csName = csName;
                        myListing.nViews = Integer.parseInt(csViews);
                        myListing.nExpires = expires;
                        myListing.nEnquiries = Integer.parseInt(csEnquiries);
                        myListing.csImageURL = csImageURL;
                        myListing.csPostPriceMaxAmt = csPostPriceMaxAmt;
                        myListing.csEncryptedId = encryptedID;
                        // The type string is resolved through ListingOptions with the context. The
                        // checks below compare that option's csOptionID case-insensitively against
                        // each known option.
                        myListing.listingType = ListingOptions.getListingType(csListingType, myContext);

                        // AutoPostTypeInd is required only for auto and RV auto types. For those
                        // it must be present, or getString throws and the whole search fails.
                        if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ||
                                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)) {
                            myListing.isAutoFor = listingObject.getString("AutoPostTypeInd");
                        }
                        // Eight post-style options map to ePost and every other type id maps to
                        // eProfile. populateListingData applies the same rule, so a new post
                        // option must be added in both places.
                        if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ||
                                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID) ||
                                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID) ||
                                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID) ||
                                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID) ||
                                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ||
                                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID) ||
                                myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)) {
                            myListing.eListingType = listing.ListingType.ePost;
                        } else
                            myListing.eListingType = listing.ListingType.eProfile;

                        myListingArrayList.add(myListing);
                    }
                    }
                    // Called even when the list is empty, including when the reply had no "data"
                    // key.
                    mySearchListingListener.onGetListing(myListingArrayList);
                } catch (JSONException | NumberFormatException e) {
                    // The multi-catch takes parse failures from both org.json and the Integer and
                    // Long parsers. Only the exception message reaches the listener.
                    mySearchListingListener.onCallFail(e.getMessage());
                }
            } else if (msg.what == 0) {
                //Error
                String errormsg = (String) msg.obj;

                // Network and HTTP failures arrive as the localized failure string.
                mySearchListingListener.onCallFail(errormsg);
            }
        }
    };
    /**
     * Used for resources, ListingOptions lookups, dialogs and each HttpAppRequest, and held for
     * the object's whole lifetime.
     */
    Context myContext;

    /**
     * Does no work. Register the listeners that a request's reply will reach before starting the
     * request, because the handlers call them directly.
     */
    public HomeInfoList(Context ctx, baseHomeList.ListingType eListingType) {
        myContext = ctx;
        this.eListingType = eListingType;
    }

    /**
     * Returns silently, with no callback, while a search is already running. The mode comes from
     * the listingType argument, not from eListingType. The body is
     * {"data":{"mode":mode,"search":key},"lang":code}.
     */
    public void searchListing(final String csSearchKey, final baseHomeList.ListingType listingType) {
        if (isinProgress)
            return;

        isinProgress = true;

        // The mode string is computed on the calling thread before the worker starts, and the
        // lambda captures it as final.
        final String csMode = baseHomeList.ListingType.getString(listingType);
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest myRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject finalPutJson = new JSONObject();
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("mode", csMode);
                    dataJson.put("search", csSearchKey);
                    finalPutJson.put("data", dataJson);
                    finalPutJson.put("lang", CommonMethods.getLangCode());
                    Log.d("parameters", "run: " + finalPutJson.toString());

                    // Only HTTP 200 counts as success. Any other status, an I/O error or an
                    // unparsable body falls through to the same localized network-failure string.
                    AppResponse response = myRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/searchmylistings", finalPutJson.toString(), true);
                    if (response.getStatusCode() == 200) {
                        String result = response.getContentData();
                        Log.d("response", result);
                        JSONObject reponseJSON = new JSONObject(result);
                        getSearchListingHandler.obtainMessage(1, reponseJSON).sendToTarget();
                        // Cleared after the message is posted but before the handler has run, so
                        // another search can be accepted while this result is still waiting in the
                        // queue.
                        isinProgress = false;
                    } else {
                        isinProgress = false;
                        String errormsg = myContext.getResources().getString(R.string.id_network_response_failure);
                        getSearchListingHandler.obtainMessage(0, errormsg).sendToTarget();
                    }
                } catch (Exception e) {
                    // The flag is reset on every failure path; otherwise later searches would be
                    // refused for good.
                    isinProgress = false;
                    e.printStackTrace();
                    String errormsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getSearchListingHandler.obtainMessage(0, errormsg).sendToTarget();
                }
            }
        });
        workThread.start();
    }


    /**
     * A separate flag from the search flag, so a search and a home load can run at once; each
     * blocks only repeats of itself.
     */
    private boolean isGetListingInProgress = false;

    /**
     * Returns silently while a load is running. The body is
     * {"data":{"location":...,"resultfrom":n,"mode":mode},"lang":code}, sent to the myhV3
     * endpoint; the reply is dispatched by getListingHandler.
     */
    public void getListing(final boolean forceToReload,final int resultfrom) {
        Log.d("mLogs", "getListing: resultfrom = " + resultfrom);
        if (isGetListingInProgress) {
            return;
        }
        isGetListingInProgress = true;

        final String csMode = baseHomeList.ListingType.getString(eListingType);
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest myRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject finalPutJson = new JSONObject();
                    JSONObject dataJson = new JSONObject();
                    JSONObject paramsJson = new JSONObject();
                    // Both coordinates exactly 0.0 are treated as no location and sent as "".
                    // Otherwise Double.toString formatting gives, for latitude 12.5 and longitude
                    // 77.25, the string "(12.5,77.25)".
                    if (AppConstants.latitude == 0.0 && AppConstants.longitude == 0.0) {
                        dataJson.put("location", "");
                    } else {
                        String csCoordinates = "(" + AppConstants.latitude + "," + AppConstants.longitude + ")";
                        dataJson.put("location", csCoordinates);
                    }
                    // resultfrom is sent only in my-listing and delegated modes; cart, rating and
                    // bookmark requests omit the key.
                    if (HomeInfoList.this.eListingType.equals(baseHomeList.ListingType.eMyListing) || HomeInfoList.this.eListingType.equals(baseHomeList.ListingType.eDelegated)) {
                        dataJson.put("resultfrom", resultfrom);
                    }

                    dataJson.put("mode", csMode);
                    finalPutJson.put("data", dataJson);
                    finalPutJson.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("My Home Param myh = " + finalPutJson.toString());
                    long startTime = System.currentTimeMillis();
                    AppResponse response = myRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/myhV3", finalPutJson.toString(), true);
                    long endTime = System.currentTimeMillis();
                    if (response.getStatusCode() == 200) {
                        // The flag is cleared before parsing. If parsing throws, the catch clears
                        // it again and posts the failure string.
                        isGetListingInProgress = false;
                        String result = response.getContentData();

                        Log.e(AppConstants.TAG, "MYH result = " + result);
                        Log.e(AppConstants.TAG, "**************** MYH result ===================================================");

                        JSONObject reponseJSON = new JSONObject(result);
                        getListingHandler.obtainMessage(1, reponseJSON).sendToTarget();
                    } else {
                        isGetListingInProgress = false;
                        String errormsg = myContext.getResources().getString(R.string.id_network_response_failure);
                        getListingHandler.obtainMessage(0, errormsg).sendToTarget();
                    }
                } catch (Exception e) {
                    isGetListingInProgress = false;
                    e.printStackTrace();
                    String errormsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getListingHandler.obtainMessage(0, errormsg).sendToTarget();
                }
            }
        });
        workThread.start();
    }

    /**
     * Public and callable directly, not only from the handler. seller_image is optional and
     * defaults to "", while every other field is required. Any missing field aborts the whole cart
     * and is reported through homeInfoListListener with code "-1", not through the cart listener.
     * Prices and currency stay as received strings.
     */
    public void populateCartData(JSONArray cartArray) {
        if (cartArray.length() <= 0) {
            myCartListener.onNoListing();
            return;
        }
        try {
            ArrayList<MyCart> myCartArrayList = new ArrayList<MyCart>();

            for (int nLoop = 0; nLoop < cartArray.length(); nLoop++) {
                JSONObject cartObject = cartArray.getJSONObject(nLoop);

                String csCartID = cartObject.getString("seller_id");
                String csName = cartObject.getString("seller_name");
                String csImageUrl = "";
                if (cartObject.has("seller_image")) {
                    csImageUrl = cartObject.getString("seller_image");
                }
                String sellerType = cartObject.getString("seller_type");
                String currencyCode = cartObject.getString("CurrencyCode");
                String itemPrice = cartObject.getString("seller_items_value");

                MyCart myCart = new MyCart();
                myCart.csID = csCartID;
                myCart.csName = csName;
                myCart.csImageURL = csImageUrl;
                myCart.sellerType = sellerType;
                myCart.currencyCode = currencyCode;
                myCart.itemPrice = itemPrice;

                myCartArrayList.add(myCart);
            }
            myCartListener.onGetCartItems(myCartArrayList);
        } catch (JSONException e) {

            Logger.errorLog("WACart JSON Exception =  " + e.getMessage());
            homeInfoListListener.onCallFail("-1", e.getMessage());
        }

    }

    /**
     * The image object is required, but image_medium inside it is optional and defaults to "". A
     * JSON error calls onNoListing instead of a failure callback, so malformed bookmark data looks
     * the same as an empty list to the listener.
     */
    public void populateBookmarkData(JSONArray bookmarkArray) {
        if (bookmarkArray.length() <= 0) {
            myBookMarksListener.onNoListing();
            return;
        }

        try {
            ArrayList<MyBookmark> myBookmarkArrayList = new ArrayList<MyBookmark>();

            for (int nLoop = 0; nLoop < bookmarkArray.length(); nLoop++) {
                JSONObject bookMarkObject = bookmarkArray.getJSONObject(nLoop);

                String csEntityID = bookMarkObject.getString("entity_id");
                String csEntityType = bookMarkObject.getString("entity_type");
                String csTitle = bookMarkObject.getString("title");
                String csLocation = bookMarkObject.getString("area");
                String csImageURL = "";
                JSONObject imageObject = bookMarkObject.getJSONObject("image");
                if (imageObject.has("image_medium"))
                    csImageURL = imageObject.getString("image_medium");
                MyBookmark myBookmark = new MyBookmark();
                myBookmark.csID = csEntityID;
                myBookmark.listingType = ListingOptions.getListingType(csEntityType, myContext);
                myBookmark.csName = csTitle;
                myBookmark.csImageURL = csImageURL;
                myBookmark.csLocation = csLocation;
                myBookmarkArrayList.add(myBookmark);
            }
            myBookMarksListener.onGetBookmarks(myBookmarkArrayList);
        } catch (JSONException e) {
            myBookMarksListener.onNoListing();
        }
    }

    /**
     * Every listed field is required, and ratingdate must be readable as a long. A JSON error
     * aborts the whole list and goes to homeInfoListListener with code "-1".
     */
    public void populateRatingsData(JSONArray ratingsArray) {
        if (ratingsArray.length() <= 0) {
            myRatingListener.onNoListing();
            return;
        }

        try {
            ArrayList<MyRating> myRatingArrayList = new ArrayList<MyRating>();

            for (int nLoop = 0; nLoop < ratingsArray.length(); nLoop++) {
                JSONObject bookMarkObject = ratingsArray.getJSONObject(nLoop);
                String csRatingId = bookMarkObject.getString("RatingsReminderId");
                String csRatingUserId = bookMarkObject.getString("RatersUserId");
                String csRatingUsername = bookMarkObject.getString("RatersUserName");
                String csRatingThumbsUp = "0";
                // An empty thumbs value becomes "0"; for example "" gives "0" and "1" stays "1".
                if (!bookMarkObject.getString("RatingThumbsUp").equalsIgnoreCase(""))
                    csRatingThumbsUp = bookMarkObject.getString("RatingThumbsUp");
                String csRatingComment = bookMarkObject.getString("RatingComment");
                String csRatingItemName = bookMarkObject.getString("name");
                long nRatingDatetime = bookMarkObject.getLong("ratingdate");
                String csRatingUserItemId = bookMarkObject.getString("id");
                String csRatingItem = bookMarkObject.getString("type");
                String csImageURL = bookMarkObject.getString("image");


                MyRating myRating = new MyRating();
                myRating.csRatingReminderId = csRatingId;
                myRating.csRatingItemId = csRatingUserItemId;
                myRating.csRatingItemType = csRatingItem;
                myRating.csRatingUserId = csRatingUserId;
                myRating.csRatingUserName = csRatingUsername;
                myRating.nRateDateTime = nRatingDatetime;
                myRating.csRatingItemName = csRatingItemName;
                myRating.csRatingComments = csRatingComment;
                myRating.csRatingThumb = csRatingThumbsUp;
                myRatingArrayList.add(myRating);
            }
            myRatingListener.onGetRatings(myRatingArrayList);
        } catch (JSONException e) {
            homeInfoListListener.onCallFail("-1", e.getMessage());
        }
    }

    /**
     * Writes into the static AppConstants.appContact and ContactRequestCount, which the rest of
     * the app reads. Fields are assigned in order, so a JSONException partway leaves the earlier
     * fields updated. The error is shown in a message box, and updateCount is then not fired.
     */
    public void populateUserData(JSONObject userData) {
        try {

            AppConstants.appContact.csFirstName = userData.getString("firstname");
            AppConstants.appContact.csLastName = userData.getString("lastname");
            AppConstants.appContact.nModifiedDate = userData.getLong("UserModified");
            AppConstants.appContact.csUserEncryptedId = userData.getString("encrypted_userid");
            AppConstants.ContactRequestCount = userData.getInt("ContactRequestsCount");

            JSONObject avatar = userData.getJSONObject("avatar");
            // The avatar is replaced only when a "small" image exists. In that case medium and
            // large are required too, and MediaInfo gets -1 and "" for its first two arguments.
            if (avatar.has("small")) {
                String csAvatarSmall = avatar.getString("small");
                String csAvatarMedium = avatar.getString("medium");
                String csAvatarLarge = avatar.getString("large");
                AppConstants.appContact.mediaInfo = new MediaInfo(-1, "", csAvatarSmall, csAvatarMedium, csAvatarLarge);
            }

            if (updateCountListener != null)
                updateCountListener.updateCount();


        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Required keys are id, type, name, encrypted_id, views, expires, enquiries, image and status.
     * average_rating defaults to 0, the currency and price keys default to "", updatedate defaults
     * to 0, and ImageTypeDesc falls back to optString's "". A JSON error is logged and reported as
     * onNoListing, possibly after totalItemsSummary has already been sent.
     */
    public void populateListingData(JSONArray listingArray) {
        if (listingArray.length() <= 0) {
            myListingListener.onNoListing();
            return;
        }
        try {
            ArrayList<MyListing> myListingArrayList = new ArrayList<MyListing>();
            for (int nLpIndex = 0; nLpIndex < listingArray.length(); nLpIndex++) {
                JSONObject listingObject = listingArray.getJSONObject(nLpIndex);

                String csID = listingObject.getString("id");
                String csListingType = listingObject.getString("type");
                String csName = listingObject.getString("name");
                String encryptedID = listingObject.getString("encrypted_id");
                int nViews = listingObject.getInt("views");
                int nExpires = listingObject.getInt("expires");
                int nEnquiries = listingObject.getInt("enquiries");
                int nRating = 0;
                if (listingObject.has("average_rating"))
                    nRating = listingObject.getInt("average_rating");

                String csCurrencySymbol = "";
                if (listingObject.has("CurrencySymbol"))
                    csCurrencySymbol = listingObject.getString("CurrencySymbol");

                String csPostPriceAmt = "";
                if (listingObject.has("PostPriceAmt"))
                    csPostPriceAmt = listingObject.getString("PostPriceAmt");

                String csPostPriceMaxAmt = "";
                if (listingObject.has("PostPriceMaxAmt"))
                    csPostPriceMaxAmt = listingObject.getString("PostPriceMaxAmt");

                String csImageURL = listingObject.getString("image");
                String csImageTypeDesc = listingObject.optString("ImageTypeDesc");
                String csStatus = listingObject.getString("status");

                long nUpdateDate = 0;
                if (listingObject.has("updatedate"))
                    nUpdateDate = listingObject.getLong("updatedate");

                MyListing myListing = new MyListing();
                myListing.csID = csID;
                myListing.listingType = ListingOptions.getListingType(csListingType, myContext);
                myListing.csName = csName;
                myListing.csImageURL = csImageURL;
                myListing.imageTypeDesc = csImageTypeDesc;
                myListing.csEncryptedId = encryptedID;
                // Status arrives as a string and is parsed to an int before the ListingStatus
                // mapping.
                myListing.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(csStatus));
                myListing.nViews = nViews;
                myListing.nEnquiries = nEnquiries;
                myListing.nExpires = nExpires;
                myListing.updateDate = nUpdateDate;
                myListing.csPrice = csPostPriceAmt;
                myListing.csPostPriceMaxAmt = csPostPriceMaxAmt;
                myListing.csCurrencySymbol = csCurrencySymbol;
                myListing.nRating = nRating;

                // Property listings also require PropertySaleTypeCode and RealEstatePostTypeInd.
                // isSale is true when the indicator equals PropertyInfo.SALE, ignoring case.
                if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
                    myListing.csPropertySaleTypeCode = listingObject.getString("PropertySaleTypeCode");
                    myListing.isSale = listingObject.getString("RealEstatePostTypeInd").equalsIgnoreCase(PropertyInfo.SALE);
                }

                if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ||
                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)) {
                    myListing.isAutoFor = listingObject.getString("AutoPostTypeInd");
                }

                // Same eight-option ePost rule as the search handler; keep the two lists
                // identical.
                if (myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) ||
                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID) ||
                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID) ||
                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getTaskOption(myContext).csOptionID) ||
                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID) ||
                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getJobOption(myContext).csOptionID) ||
                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID) ||
                        myListing.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)) {
                    myListing.eListingType = listing.ListingType.ePost;
                } else
                    myListing.eListingType = listing.ListingType.eProfile;
                myListingArrayList.add(myListing);
            }
            myListingListener.onGetListing(myListingArrayList);
        } catch (JSONException e) {
            Logger.errorLog("ER", e.getMessage());
            myListingListener.onNoListing();
        }
    }

    /**
     * A "success" status reloads the home data through getListing(false, 1), so fresh lists reach
     * the listeners through getListingHandler. If a load is already running, that reload is
     * dropped silently. A non-success status inside "result" produces no callback.
     */
    Handler getRefreshListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            if (msg.what == 1) {
                //success
                try {
                    JSONObject responseJSON = (JSONObject) msg.obj;
                    if (responseJSON.has("result")) {
                        JSONObject jsonStatus = responseJSON.getJSONObject("result");
                        if (jsonStatus.getString("status").equalsIgnoreCase("success")) {
                            getListing(false,1);
                        }
                    } else {

                        JSONObject responeObject = responseJSON.getJSONObject("result");
                        if (!responeObject.getString("status").equalsIgnoreCase("success")) {
                            if (responeObject.has("message")) {
                                String csStatus = responeObject.getString("UserStatus");
                                String csMessage = responeObject.getString("message");
                                homeInfoListListener.onCallFail(csStatus, csMessage);
                            }
                        }
                    }
                } catch (JSONException json) {

                    homeInfoListListener.onCallFail("-1", json.getMessage());
                }

            } else if (msg.what == 0) {
                //Error
                String errormsg = (String) msg.obj;

                homeInfoListListener.onCallFail("-1", errormsg);
            }
        }
    };

    /**
     * Shows a modal dialog, so it must be called on the UI thread. It has no busy flag: each call
     * starts a request and replaces the progressDialog reference. The body is only {"type":mode},
     * with no language code, sent to the refreshall endpoint.
     */
    public void refreshAllListing() {

        final String csMode = baseHomeList.ListingType.getString(eListingType);
        // The dialog is indeterminate and cannot be dismissed by back press or an outside touch;
        // only the refresh handler closes it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_boost_all_listing), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest myRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject finalPutJson = new JSONObject();
                    finalPutJson.put("type", csMode);

                    Logger.errorLog("My Home Refresh All = " + finalPutJson.toString());

                    // Same success rule as the other requests: only HTTP 200 with a parsable body
                    // posts what 1.
                    AppResponse response = myRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/refreshall", finalPutJson.toString(), true);
                    if (response.getStatusCode() == 200) {
                        String result = response.getContentData();

                        Logger.errorLog("MYH Refresh result = " + result);
                        Logger.errorLog("**************** MYH Refresh result ===================================================");

                        JSONObject reponseJSON = new JSONObject(result);
                        getRefreshListingHandler.obtainMessage(1, reponseJSON).sendToTarget();
                    } else {
                        String errormsg = myContext.getResources().getString(R.string.id_network_response_failure);
                        getRefreshListingHandler.obtainMessage(0, errormsg).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errormsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getRefreshListingHandler.obtainMessage(0, errormsg).sendToTarget();
                }
            }
        });
        workThread.start();

    }


    public void addHomeInfoListListener(HomeInfoListListener homeInfoListListener) {
        this.homeInfoListListener = homeInfoListListener;
    }

    public void addMyCartListener(MyCartListener myCartListener) {
        this.myCartListener = myCartListener;
    }

    public void addMyRatingsListener(MyRatingsListener ratingsListener) {
        this.myRatingListener = ratingsListener;
    }

    /**
     * Overwrites the single count listener just as the add methods do; it is the only listener
     * that populateUserData calls.
     */
    public void updateCountListener(UpdateCountListener updateCountListener) {
        this.updateCountListener = updateCountListener;
    }

    public void addBookmarkListener(MyBookMarksListener myBookMarksListener) {
        this.myBookMarksListener = myBookMarksListener;
    }

    public void addLoadListingListener(MyListingListener myListingListener) {
        this.myListingListener = myListingListener;
    }

    public void addSearchListingListener(MyListingSearchListener listener){
        this.mySearchListingListener = listener;
    }

    /**
     * True while a search or a home load is running; refreshAllListing is not tracked. The flags
     * are written on worker threads and read here on the caller's thread.
     */
    public boolean isApiinProgress() {
        return (isinProgress || isGetListingInProgress);
    }

    /**
     * onCallFail receives either the localized network-failure string or a parse exception's
     * message.
     */
    public interface MyListingSearchListener{
        void onCallFail(String errorMessage);
        void onGetListing(ArrayList<MyListing> myListingArrayList);
    }
}
