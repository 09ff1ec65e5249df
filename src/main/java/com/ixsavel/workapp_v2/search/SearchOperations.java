/*
 * Fetches the user's saved or recent searches and deletes a search through the server. Each public
 * call shows a non-cancelable progress dialog, then a new thread PUTs a JSON body to an endpoint
 * and posts the outcome to one of three Handlers. The handlers close the dialog, show an error or
 * parse the reply, and pass the result to the listener set through the matching setListener
 * overload. They use the no-argument Handler constructor, so they run on the looper of the thread
 * that creates this object. The public calls show a dialog directly, so they belong on the UI
 * thread as well.
 */
package com.ixsavel.workapp_v2.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.ListingOptions;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchOperations {


    Context       myContext;
    /**
     * Shared by all three calls: each call replaces it with a new dialog, and whichever handler
     * runs next dismisses the current one.
     */
    ProgressDialog progressDialog;
    WorkAppSearch workAppSearch ;

    public SearchOperations(Context context,WorkAppSearch searchObj) {
        this.myContext = context;
        this.workAppSearch = searchObj;
    }

    /**
     * Three overloads, chosen by the listener's type, each fill one of the fields below; setting
     * one listener leaves the others as they were.
     */
    public void setListener(GetRecentSearchesListener getRecentSearchesListener) {
        this.getRecentSearchesListener = getRecentSearchesListener;
    }
    public void setListener(GetSavedSearchesListener getSavedSearchesListener) {
        this.getSavedSearchesListener = getSavedSearchesListener;
    }
    public void setListener(DeleteSearchListener getDeleteSearchListener) {
        this.getDeleteSearchListener = getDeleteSearchListener;
    }

    /**
     * All start null; the handlers call them without a null check, so the matching listener has to
     * be set before a successful reply arrives.
     */
    GetSavedSearchesListener getSavedSearchesListener = null;
    GetRecentSearchesListener getRecentSearchesListener = null;
    DeleteSearchListener getDeleteSearchListener = null;

    /**
     * Message codes: 1 carries the parsed JSON, 0 carries an error string from an exception, and
     * -1 means a non-200 status with no payload. This handler parses 1 and shows a message box for
     * 0 and -1; every code closes the dialog.
     */
    Handler savedSearchesHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            ArrayList<WorkAppSearch> workAppSearchArrayList = new ArrayList<>();
            switch (msg.what) {
                case 0:
                case -1:
                    // Code -1 arrives through sendEmptyMessage with a null obj, so the localized
                    // network-failure text is shown in its place.
                    CommonMethods.showMessageBox("", msg.obj != null ? (String) msg.obj : myContext.getResources().getString(R.string.id_network_response_failure), myContext);
                    break;
                case 1:
                    try {
                        JSONObject jsonData = (JSONObject) msg.obj;
                        // Without a "savedsearches" key nothing happens and the listener is not
                        // called; an empty array gives the listener an empty list.
                        if (jsonData.has("savedsearches")){
                            JSONArray jsonSearches = jsonData.getJSONArray("savedsearches");
                            for(int i=0;i<jsonSearches.length();i++){
                                JSONObject jsonRecentSearch = jsonSearches.getJSONObject(i);
                                WorkAppSearch savedSearch = new WorkAppSearch();
                                // getString throws if an entry lacks id, formatted_address, query
                                // or search_code. The catch only prints the trace, so for that
                                // reply the listener gets nothing, not even the entries already
                                // parsed.
                                savedSearch.csId = jsonRecentSearch.getString("id");
                                AddressInfo addressInfo = new AddressInfo();
                                addressInfo.csLocation= jsonRecentSearch.getString("formatted_address");
                                savedSearch.csKeyWord= jsonRecentSearch.getString("query");
                                // search_code is turned into a listing type through
                                // ListingOptions.getListingType using this object's context.
                                savedSearch.category = ListingOptions.getListingType(jsonRecentSearch.getString("search_code"),myContext);
                                savedSearch.addressInfo=addressInfo;
                                // Entries keep the server's array order.
                                workAppSearchArrayList.add(savedSearch);
                            }
                            getSavedSearchesListener.onGetSavedSearchesList(workAppSearchArrayList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Same message codes and handling as savedSearchesHandler, but it reads the "recentsearches"
     * array and calls the recent-searches listener; a missing key or a malformed entry likewise
     * leaves the listener uncalled.
     */
    Handler recentSearchesHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            ArrayList<WorkAppSearch> workAppSearchArrayList = new ArrayList<>();
            switch (msg.what) {
                case 0:
                case -1:
                    CommonMethods.showMessageBox("", msg.obj != null ? (String) msg.obj : myContext.getResources().getString(R.string.id_network_response_failure), myContext);
                    break;
                case 1:
                    try {
                        JSONObject jsonData = (JSONObject) msg.obj;
                        if (jsonData.has("recentsearches")){
                            JSONArray jsonSearches = jsonData.getJSONArray("recentsearches");
                            for(int i=0;i<jsonSearches.length();i++){
                                JSONObject jsonRecentSearch = jsonSearches.getJSONObject(i);
                                WorkAppSearch recentSearch = new WorkAppSearch();
                                recentSearch.csId = jsonRecentSearch.getString("id");
                                AddressInfo addressInfo = new AddressInfo();
                                addressInfo.csLocation= jsonRecentSearch.getString("formatted_address");
                                recentSearch.csKeyWord= jsonRecentSearch.getString("query");
                                recentSearch.category = ListingOptions.getListingType(jsonRecentSearch.getString("search_code"),myContext);
                                recentSearch.addressInfo=addressInfo;
                                workAppSearchArrayList.add(recentSearch);
                            }
                            getRecentSearchesListener.onGetRecentSearchesList(workAppSearchArrayList);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the result of deleteSearch. Code 0 shows the error string; code -1, sent for a
     * non-200 status, reaches the default case, so only the dialog is closed.
     */
    Handler deletePaymentGatewayListingHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            switch (msg.what) {
                case 0:
                    CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                    break;

                case 1:
                    try {
                        JSONObject jsonData = (JSONObject) msg.obj;
                        if (jsonData.has("result")){

                            JSONObject jsonObjectDeleteListingResult = jsonData.getJSONObject("result");
                            String resultText = null;
                            // A missing status leaves resultText null, and
                            // "success".equalsIgnoreCase(null) is false, so the listener is not
                            // called.
                            if(jsonObjectDeleteListingResult.has("status")){
                                resultText   = jsonObjectDeleteListingResult.getString("status");
                            }
                            if("success".equalsIgnoreCase(resultText)){

                                // The listener is only ever called with true; a reply whose status
                                // is not "success" produces no callback.
                                getDeleteSearchListener.onDeleteSearch(true);

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Sends {"data":{"type":"saved"},"lang":<code>} by PUT to the base URL plus
     * /recentsavedsearches. A 200 reply is parsed on the worker thread and posted as code 1, and
     * any other status posts -1. Any exception, including a network failure or a body that is not
     * JSON, posts code 0 with the network-failure string.
     */
    public void getSavedSearches() {
        // ProgressDialog.show runs on the calling thread before the worker starts, so the dialog
        // is up before any message can dismiss it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_searching), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Network work runs on a new thread; results reach the UI only through the Handler.
        Thread thread = new Thread(new Runnable() {

            public void run() {

                HttpAppRequest mHttpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject wrapUploadImageInfo = new JSONObject();
                    JSONObject wrapData = new JSONObject();
                    wrapData.put("type","saved");
                    wrapUploadImageInfo.put("data", wrapData);
                    wrapUploadImageInfo.put("lang",CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Search Paraam  = " + wrapUploadImageInfo);

                    AppResponse appResponse = mHttpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/recentsavedsearches", wrapUploadImageInfo.toString(), true);
                    if (appResponse.getStatusCode() == 200) {

                        String sResponse = appResponse.getContentData();
                        Log.e(AppConstants.TAG, sResponse);
                        JSONObject jsonObject = new JSONObject(sResponse);
                        // obtainMessage(1, jsonObject) hands the parsed object to the handler as
                        // msg.obj, which case 1 casts back to JSONObject.
                        savedSearchesHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        savedSearchesHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String nullError = myContext.getResources().getString(R.string.id_network_response_failure);
                    // Code 0 carries the same network-failure text whatever the exception was, so
                    // the user sees one message for all errors.
                    savedSearchesHandler.obtainMessage(0, nullError).sendToTarget();
                }
            }
        });
        thread.start();

    }
    /**
     * Same flow as getSavedSearches, with "type":"recent" in the body, answered through
     * recentSearchesHandler.
     */
    public void getRecentSearches() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_searching), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {

            public void run() {

                HttpAppRequest mHttpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject wrapUploadImageInfo = new JSONObject();
                    JSONObject wrapData = new JSONObject();
                    wrapData.put("type","recent");
                    wrapUploadImageInfo.put("data", wrapData);
                    wrapUploadImageInfo.put("lang",CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, "Search Paraam  = " + wrapUploadImageInfo);

                    AppResponse appResponse = mHttpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/recentsavedsearches", wrapUploadImageInfo.toString(), true);
                    if (appResponse.getStatusCode() == 200) {

                        String sResponse = appResponse.getContentData();
                        Log.e(AppConstants.TAG, sResponse);
                        JSONObject jsonObject = new JSONObject(sResponse);
                        recentSearchesHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        recentSearchesHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String nullError = myContext.getResources().getString(R.string.id_network_response_failure);
                    recentSearchesHandler.obtainMessage(0, nullError).sendToTarget();
                }
            }
        });
        thread.start();

    }

    /**
     * Sends {"data":{"id":searchID}} by PUT to the base URL plus /dss, with no lang key. Replies
     * go to deletePaymentGatewayListingHandler with the same 1, -1 and 0 codes as the fetch calls.
     */
    public void deleteSearch(final String searchID) {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_payment_gateway), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {

            public void run() {

                HttpAppRequest mHttpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject wrapUploadImageInfo = new JSONObject();
                    JSONObject data = new JSONObject();
                    data.put("id",searchID);
                    CommonMethods.getLangCode();
                    wrapUploadImageInfo.put("data", data);
                    AppResponse appResponse = mHttpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/dss", wrapUploadImageInfo.toString(), true);
                    if (appResponse.getStatusCode() == 200) {
                        String res = appResponse.getContentData();
                        Logger.errorLog(res);
                        JSONObject jsonObject = new JSONObject(res);
                        deletePaymentGatewayListingHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        deletePaymentGatewayListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String nullError = myContext.getResources().getString(R.string.id_network_response_failure);
                    deletePaymentGatewayListingHandler.obtainMessage(0, nullError).sendToTarget();
                }
            }
        });
        thread.start();

    }

    /**
     * One callback interface per call; each extends EventListener, which adds no methods.
     */
    public interface GetSavedSearchesListener extends EventListener {
        void onGetSavedSearchesList(ArrayList<WorkAppSearch> searchArrayList);
    }
    public interface GetRecentSearchesListener extends EventListener {
        void onGetRecentSearchesList(ArrayList<WorkAppSearch> searchArrayList);
    }
    public interface DeleteSearchListener extends EventListener {
        void onDeleteSearch(boolean result);
    }

}
