/*
 * Fetches the job posts for one business ID from the server and hands them to a listener as
 * JobListing objects. getListingInfoList shows a non-cancelable progress dialog and posts JSON on
 * a background thread. The result reaches getListingHandler as message 1 with the parsed body, -1
 * for a non-200 status, or 0 with an error text. The handler closes the dialog, builds the list
 * and calls the listener in every case, with an empty or partial list on failure. setListener must
 * be called before a response arrives.
 */
package com.ixsavel.workapp_v2.listing.job;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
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

public class MyJobInfoList {

    Context myContext;
    /**
     * Shared between getListingInfoList, which shows it, and the handler, which dismisses it, so
     * each fetch replaces the dialog of the previous one.
     */
    ProgressDialog progressDialog;

    public MyJobInfoList(Context context)
    {
        this.myContext = context;
    }

    MyListingListener myListingListener = null;
    public interface MyListingListener extends EventListener
    {
        public void onGetMyList(ArrayList<JobListing> arrJobListing);
    }
    public void setListener(MyListingListener listingListener)
    {
        this.myListingListener = listingListener;
    }

    /**
     * The argument is sent to the server as business_id, together with the current language code.
     */
    public void getListingInfoList(String csForUserID)
    {
        final String csBusinessId = csForUserID;
        // Made non-cancelable so it stays up until the handler dismisses it, whatever the outcome.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread mThread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest mRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("business_id",csBusinessId);
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    AppResponse appResponse = mRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+ "/mjpo",
                            jsonObject.toString(),true);
                    // Only status 200 counts as success. Any other status sends -1, which the
                    // handler treats like an empty result: no message box, and an empty list for
                    // the listener.
                    if (appResponse.getStatusCode() == 200) {

                        String result = appResponse.getContentData();
                        Logger.errorLog(result);
                        JSONObject jobj = new JSONObject(result);
                        getListingHandler.obtainMessage(1, jobj)
                                .sendToTarget();
                    } else {
                        getListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String error_str = myContext.getResources()
                            .getString(R.string.id_network_response_failure);
                    getListingHandler.obtainMessage(0, error_str)
                            .sendToTarget();
                }
            }
        });
        mThread.start();
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs MyJobInfoList, so
     * handleMessage, the dialog dismissal and the listener call run there rather than on the
     * worker thread.
     */
    Handler getListingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            ArrayList<JobListing> arrJobListing = new ArrayList<>();
            if(msg.what == 1)
            {
                try {
                    JSONObject jres = (JSONObject) msg.obj;
                    // A response without "posts" yields an empty list rather than an error.
                    if (jres.has("posts")) {

                        JSONArray jsonArray = jres.getJSONArray("posts");

                        // A missing or mistyped key throws JSONException and stops the loop. Posts
                        // already added stay in the list, the exception text is shown, and the
                        // listener still gets the partial list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jobj = jsonArray.getJSONObject(i);
                            String csPostId = jobj.getString("id");
                            String csPostName = jobj.getString("name");
                            String csPostPrice = jobj.getString("price");
                            String csPaymentId = jobj.getString("PaymentIntervalTypeId");
                            long nClosingDate = jobj.getLong("JobClosingDate");
                            String csAddress = jobj.getString("PostAddress");
                            String csImage = jobj.getString("image");
                            jobj.getString("post_type");
                            String csCurrencyCode = jobj.getString("CurrencyCode"); //USD
                            String csCurrencySymbol = jobj.getString("CurrencySymbol"); //$
                            String csShowStreetInSearchInd = jobj.getString("ShowStreetinSearchInd");
                            String csStreetAddress = jobj.getString("PostStreetAddress");
                            String csPostAddress = jobj.getString("PostAddress");
                            // Only the value 1 means liked or bookmarked; any other integer is
                            // false.
                            boolean isLike = jobj.getInt("is_liked") == 1;
                            boolean isBookmark = jobj.getInt("is_bookmarked") == 1;
                            int nRating = jobj.getInt("average_rating");
                            int nTotalLikes = jobj.getInt("total_likes");
                            long nUpdateDate = jobj.getLong("updatedate");

                            JobListing listing = new JobListing();
                            listing.csId = csPostId;
                            listing.csName = csPostName;
                            listing.csPrice = csPostPrice;
                            listing.csLocation = csAddress;
                            listing.csCurrencyCode = csCurrencyCode;
                            listing.csCurrencySymbol = csCurrencySymbol;
                            listing.paymentInterval = CommonXRefMethods.getPaymentIntervalCode(csPaymentId, myContext);
                            listing.csImage = csImage;
                            listing.nEndDate = nClosingDate;
                            // Only "0", in any letter case, hides the street address; for example
                            // "1" or "" shows it.
                            listing.isShowStreetAddress = !csShowStreetInSearchInd.equalsIgnoreCase("0");
                            listing.csStreetAddress = csStreetAddress;
                            listing.csLocation = csPostAddress;
                            listing.isLike = isLike;
                            listing.isBookmark = isBookmark;
                            listing.nTotalLikes = nTotalLikes;
                            listing.nRating = nRating;
                            listing.nUpdateDate = nUpdateDate;

                            arrJobListing.add(listing);
                        }
                    }
                }
                catch(JSONException ex)
                {
                    CommonMethods.showMessageBox("", ex.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                String error_str = (String) msg.obj;
                CommonMethods.showMessageBox("",error_str,myContext);
            }

            // Reached after every message, so setListener must have been called, or this
            // dereferences null.
            myListingListener.onGetMyList(arrJobListing);
        }
    };
}
