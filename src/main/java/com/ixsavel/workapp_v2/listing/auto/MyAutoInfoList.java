/*
 * Fetches one page of auto or RV listings for a business from the server and passes them to a
 * registered listener as AutoListing objects. getAutoInfoList can show a blocking progress dialog,
 * then posts a JSON request on a background thread. It sends the outcome to getListingHandler as
 * message what 1 with the parsed response, what -1 for a non-200 status, or what 0 with an error
 * text. The handler dismisses the dialog, parses each post and its media, and calls the listener
 * with the list and the server's total count. isApiinProgress turns on when a request starts and
 * turns off two seconds after it ends. The context must be an Activity, and setListener must be
 * called before a response is handled.
 */
package com.ixsavel.workapp_v2.listing.auto;

import android.app.Activity;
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
import com.ixsavel.xRefData.CommonXRefMethods;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAutoInfoList {

    Context myContext;
    /**
     * nCount is the server's total result count from the summary object, not the size of the list
     * passed with it.
     */
    public interface MyListingListener extends EventListener {
        public void onGetMyList(ArrayList<AutoListing> myPostlList, int nCount);
    }

    /**
     * Set only when a request asks for progress; the handler checks for null and isShowing before
     * dismissing it.
     */
    ProgressDialog progressDialog;
    public boolean isApiinProgress;
    /**
     * Null until setListener is called; handleMessage calls it without a null check.
     */
    MyListingListener myListingListener = null;



    public MyAutoInfoList(Context context) {

        this.myContext = context;

    }


    /**
     * Returns at once; the result arrives later through the listener. resultfrom of 0 requests the
     * first page, and isAuto picks the auto endpoint over the RV endpoint.
     */
    public void getAutoInfoList(final String csBusinessId,
                                final String csSearchString,
                                final int resultfrom,
                                final boolean showProgress, final boolean isAuto) {

        // Set before the thread starts, so a caller that checks the flag right after this call
        // already sees true.
        isApiinProgress = true;

        if (showProgress) {
            // ProgressDialog.show needs an Activity context. The dialog can be closed neither by
            // back nor by an outside touch, so only the handler dismisses it.
            progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
            progressDialog.setCancelable(false);

            progressDialog.setCanceledOnTouchOutside(false);

        }


        // The request runs off the main thread because Android does not allow network calls on it;
        // the results go back through getListingHandler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext); //class to send raw data to the server.

                try {

                    JSONObject jsonObject = new JSONObject();

                    jsonObject.put("business_id", csBusinessId);
                    // For example, resultfrom 20 is sent to fetch the next records, while 0 leaves
                    // the key out entirely.
                    if (resultfrom != 0) // for next records
                        jsonObject.put("resultfrom", resultfrom);
                    jsonObject.put("searchlisting", csSearchString);
                    jsonObject.put("lang", CommonMethods.getLangCode());

                    String csListingType = "/rvlistings";
                    if (isAuto)
                        csListingType = "/autolistings";


                    // The endpoint is the release base URL plus "/autolistings" when isAuto is
                    // true, otherwise "/rvlistings".
                    String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + csListingType;

                    AppResponse response = request.putJSONData(csURL, jsonObject.toString(), false);

                    // Only status 200 counts as success; any other status sends what -1, which the
                    // handler turns into an empty result with no message.
                    if (response.getStatusCode() == 200) {
                        String resData = response.getContentData();
                        Logger.errorLog(resData);
                        JSONObject jObjResponse = new JSONObject(resData);

                        // The body is parsed on this thread, so a body that is not valid JSON
                        // throws here and goes to the catch block below.
                        getListingHandler.obtainMessage(1, jObjResponse).sendToTarget();


                    } else {
                        getListingHandler.sendEmptyMessage(-1);
                    }
                    // Called after the message is sent, so the flag clears about two seconds after
                    // the result reaches the handler.
                    setApiStatus();

                } catch (Exception e) {
                    // Any exception, whether from the request or from parsing, is reported to the
                    // user as a generic network failure through message what 0.
                    e.printStackTrace();
                    setApiStatus();
                    getListingHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
                }
            }
        }).start();
    }

    //Resets the in-progress flag after a delay.

    public void setApiStatus() {
        ((Activity) myContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creating the Handler inside runOnUiThread ties it to the main looper, so the
                // delayed reset of the flag runs on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isApiinProgress = false;
                    }
                }, 2000);
            }
        });
    }


    //Handler Code

    Handler getListingHandler = new Handler() {
        // The Handler has no explicit looper, so it uses the looper of the thread that constructs
        // MyAutoInfoList; this method runs there, not on the request thread.
        @Override
        public void handleMessage(Message msg) {

            // The dialog is dismissed before the message is checked, so it closes for every
            // outcome.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // These defaults are what the listener receives on failure, or when the response has
            // no "posts" key.
            int nTotalResults = 0;
            ArrayList<AutoListing> myAutoInfoList = new ArrayList<>();

            if (msg.what == 1) {

                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;

                    if (jsonObject.has("posts")) {

                        JSONArray arrSearchListJsonArray = jsonObject.getJSONArray("posts");

                        // Each getString, getInt or getLong throws a JSONException if its key is
                        // missing, which stops parsing of this post and of every post after it.
                        for (int n = 0; n < arrSearchListJsonArray.length(); n++) {

                            //default json
                            JSONObject jsonObjPost = arrSearchListJsonArray.getJSONObject(n);
                            String csId = jsonObjPost.getString("id");
                            String csName = jsonObjPost.getString("name");
                            String csDesc = jsonObjPost.getString("description");
                            String csPrice = jsonObjPost.getString("price");
                            String csPaymentIntervalType = jsonObjPost.getString("PaymentIntervalTypeId");
                            String csPostAddress = jsonObjPost.getString("PostAddress");
                            String csAutoPostTypeInd = jsonObjPost.getString("AutoPostTypeInd");
                            jsonObjPost.getString("PaymentIntervalType");
                            String csCurrencyCode = jsonObjPost.getString("CurrencyCode");
                            String csCurrencyCodeSymbol = jsonObjPost.getString("CurrencySymbol");

                            //Address
                            String csShowPostAddress = jsonObjPost.getString("ShowStreetinSearchInd");
                            String csStreetAddress = jsonObjPost.getString("PostStreetAddress");
                            String csPostStreetAddress = jsonObjPost.getString("PostAddress");

                            boolean isMeLiked = false;
                            // Only the value 1 counts as liked; 0 or any other number gives false.
                            // The bookmark flag below follows the same rule.
                            int isme_liked = jsonObjPost.getInt("is_liked"); // either 1 or 0
                            if (isme_liked == 1) {
                                isMeLiked = true;
                            }
                            boolean isMeBookMark = false;
                            int isme_bookmark = jsonObjPost.getInt("is_bookmarked"); // either 1 or 0
                            if (isme_bookmark == 1) {
                                isMeBookMark = true;
                            }
                            int nAvgRating = jsonObjPost.getInt("average_rating");
                            int n_rating_counts = jsonObjPost.getInt("total_likes");
                            long nUpdateDate = jsonObjPost.getLong("updatedate");


                            // Turns the interval type ID into an option so the listing keeps both
                            // code and label.
                            OptionType paymentIntervalOption = CommonXRefMethods.getPaymentIntervalCode(csPaymentIntervalType, myContext);

                            AutoListing autoListingDetail = new AutoListing();
                            autoListingDetail.csId = csId;
                            autoListingDetail.csName = csName;
                            autoListingDetail.csDescription = csDesc;
                            autoListingDetail.csPrice = csPrice;
                            autoListingDetail.csLocation = csPostAddress;
                            autoListingDetail.csCurrencyCode = csCurrencyCode;
                            autoListingDetail.csCurrencySymbol = csCurrencyCodeSymbol;
                            autoListingDetail.paymentIntervalOption = paymentIntervalOption;
                            autoListingDetail.autoFor = csAutoPostTypeInd;
                            // Any value other than "0" shows the street address, so "1" gives true
                            // and "0" gives false.
                            autoListingDetail.isShowStreetAddress = !csShowPostAddress.equalsIgnoreCase("0");
                            autoListingDetail.csStreetAddress = csStreetAddress;
                            autoListingDetail.csLocation = csPostStreetAddress;

                            autoListingDetail.isLike = isMeLiked;
                            autoListingDetail.isBookmark = isMeBookMark;
                            autoListingDetail.csCurrencyCode = csCurrencyCode;
                            autoListingDetail.csCurrencySymbol = csCurrencyCodeSymbol;
                            autoListingDetail.nTotalLikes = n_rating_counts;
                            autoListingDetail.nRating = nAvgRating;
                            autoListingDetail.nUpdateDate = nUpdateDate;

                            //image data from json

                            JSONArray paramsJsonArray = new JSONArray();
                            // A post without an "images" array throws here, so that post is not
                            // added.
                            paramsJsonArray = jsonObjPost.getJSONArray("images");
                            for (int p = 0; p < paramsJsonArray.length(); p++) {
                                JSONObject jsonObjOptions = paramsJsonArray.getJSONObject(p);
                                String image_medium = jsonObjOptions.getString("image_medium");
                                String image_full = jsonObjOptions.getString("image_full");
                                String csMediaCover = jsonObjOptions.getString("coverimage");
                                String csImageType = jsonObjOptions.getString("image_type");
                                String csVideoURL = "";
                                if (jsonObjOptions.has("videoUrl"))
                                    csVideoURL = jsonObjOptions.getString("videoUrl");
                                // The default order is 1-based by position, so the third entry
                                // gets 3 unless it carries its own "order" value.
                                int nOrder = p + 1;
                                if (jsonObjOptions.has("order")) {
                                    nOrder = jsonObjOptions.getInt("order");
                                }

                                // Entries with image_type "15" become media with isImage false.
                                // They are kept only if they have a non-empty videoUrl; otherwise
                                // they are skipped.
                                if (csImageType.equalsIgnoreCase("15") ) // video
                                {
                                    if (csVideoURL.length() > 0) {
                                        MediaInfo amenityInfo = new MediaInfo();
                                        amenityInfo.isImage = false;
                                        amenityInfo.csMediaVideoURL = csVideoURL;
                                        amenityInfo.csImageCover = csMediaCover;
                                        amenityInfo.nMediaIndex = nOrder;

                                        autoListingDetail.mediaInfo.add(amenityInfo);
                                    }
                                } else {
                                    //image
                                    if (image_full != null) {
                                        // An image entry is kept only when image_full is
                                        // non-empty.
                                        if (image_full.length() > 0) {
                                            MediaInfo mediaInfo = new MediaInfo(nOrder, csMediaCover, image_full, image_medium, image_full);
                                            autoListingDetail.mediaInfo.add(mediaInfo);
                                        }
                                    }
                                }

                            }

                            myAutoInfoList.add(autoListingDetail);
                        }

                        // The summary is read only after every post has been parsed, so a failure
                        // in any post leaves the total at 0.
                        JSONObject jsonObjSummary = jsonObject.getJSONObject("summary");
                        nTotalResults = jsonObjSummary.getInt("totalresults");

                    }

                } catch (JSONException e) {
                    // After this message the listener is still called, with the posts parsed
                    // before the error and a total of 0.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);

                }


            } else if (msg.what == 0) {
                // Message what 0 carries the error text as its obj.
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }

            // The listener is reached for what 1, 0 and -1; the -1 case gets an empty list and 0
            // without any message shown.
            myListingListener.onGetMyList(myAutoInfoList, nTotalResults);

        }
    };


    /**
     * Only one listener is held, and each call replaces the previous one.
     */
    public void setListener(MyListingListener unsetFilterListener) {
        this.myListingListener = unsetFilterListener;
    }


}
