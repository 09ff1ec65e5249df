/*
 * Sends a wanted listing to the server and reads it back. Each request runs on its own background
 * thread, and a Handler for that request kind brings the parsed reply back to the thread that
 * built this object. addWantedInfo, callDraftApi and updateWantedInfo turn the held
 * WantedInformation into JSON, while getWantedInfo and viewWantedInfo send only its csId. Each
 * worker thread posts a message whose what is 1 with the parsed reply, 0 with an error string, or
 * -1 for a non-200 status, and the matching Handler closes the shared progressDialog and reports
 * through a listener. setListener or setUpdateListener must be called before a request whose
 * handler reports through that listener.
 */
package com.ixsavel.workapp_v2.listing.wanted;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppContact;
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
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Context and one WantedInformation for its whole life, and each worker thread reads the
 * listing's fields when it builds its JSON, so edits made before that point are what gets sent.
 */
public class  AddEditWantedInfo {


    /**
     * Used for string and boolean resources, for each HttpAppRequest and as the owner of every
     * progress and message dialog, so it must be able to show dialogs when a request method is
     * called.
     */
    Context myContext = null;

    /**
     * The listing that add, draft and update serialize and that get and view identify by csId.
     * addUpdateHandler and draftUpdateHandler write the server id and messages back into it, while
     * getEditListingHandler and viewListingHandler build a separate object.
     */
    WantedInformation wantedInformation = null;

    /**
     * Shared by addWantedInfo, getWantedInfo, viewWantedInfo and updateWantedInfo, each of which
     * replaces it, and their handlers dismiss whichever dialog the field holds when the reply
     * arrives; callDraftApi neither shows nor dismisses one.
     */
    ProgressDialog progressDialog;



    //Listener Objects
    AddEditWantedInfoListener addEditWantedInfoListener = null;
    /**
     * Receives only updateWantedInfo outcomes, through updateWantedHandler; the add, draft, get
     * and view replies go to addEditWantedInfoListener.
     */
    UpdateWantedListener updateWantedListener = null;

    //Listener Interfaces
    public interface UpdateWantedListener extends EventListener {
        /**
         * Called by updateWantedHandler with the reply's msg string and the held WantedInformation
         * itself, after its message heading and text have been overwritten from the reply.
         */
        void onSuccess(String msg, WantedInformation wantInfo);

        /**
         * Called when the result object has no status but does have a reason, with that reason
         * string.
         */
        void onFailed(String reason);
    }


    /**
     * Must be set before an updateWantedInfo reply reaches updateWantedHandler, which calls this
     * listener directly.
     */
    public void setUpdateListener(UpdateWantedListener listener) {
        updateWantedListener = listener;
    }

    /**
     * Reports add, draft, get and view outcomes on the thread whose Looper the handlers use.
     */
    public interface AddEditWantedInfoListener extends EventListener {
        /**
         * For add and draft this is the held listing carrying its new id and messages; for get and
         * view it is a newly built WantedInformation that shares nothing with the held one.
         */
        void onUpdate(WantedInformation wantedInfo);

        /**
         * viewWantedInfo calls this when the response carries "Error" instead of "wantedpost",
         * addWantedInfo on a failed status or a non-200 reply, and getWantedInfo on any failure.
         */
        void onError(String strError);
    }

    /**
     * Must be set before any add, draft, get or view reply is handled, because those handlers call
     * this listener directly.
     */
    public void setListener(AddEditWantedInfoListener listener) {
        addEditWantedInfoListener = listener;
    }



    /**
     * The four Handler fields are created while this object is constructed, so construction must
     * happen on a thread with a Looper, normally the UI thread, for dialogs and listeners to run
     * there. Both references are stored as given. For add, draft and update, wantedListing needs
     * non-null csId, eStatus, addressInfo, contactInfo, visibilityOption and mediaInfoList, and a
     * null one throws inside the worker thread.
     */
    public AddEditWantedInfo(Context context , WantedInformation wantedListing)
    {
        myContext = context;
        wantedInformation = wantedListing;
    }

    //Create or Update

    public void addWantedInfo() {
        // Shows a saving dialog, then sends the whole listing to /awa on a new thread. An empty
        // csId marks a listing not yet saved, and for it both id and PostStatusInd are left out of
        // the request.
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_saving),
                true);

        // Both ways of cancelling are turned off, so the dialog stays until addUpdateHandler
        // dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The request and the JSON work stay off the calling thread, and the outcome returns only
        // as a message to addUpdateHandler.
        new Thread(new Runnable() {

            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject mainObj = new JSONObject();

                    JSONObject dataObj = new JSONObject();


                        // csId must be non-null. Only a non-empty id sends both id and the status
                        // value from eStatus.
                        if (wantedInformation.csId.length() > 0) {
                            dataObj.put("id", wantedInformation.csId);
                            dataObj.put("PostStatusInd", wantedInformation.eStatus.getValue());
                        }

                        dataObj.put("post_title", wantedInformation.csName);
                        dataObj.put("post_description", wantedInformation.csDescription);
                        dataObj.put("address", wantedInformation.addressInfo.csLocation);
                        dataObj.put("street_address", wantedInformation.addressInfo.csStreetAddress);
                        // Sent as a JSON boolean, whereas the get and view replies carry
                        // show_street_address as a string that is compared with "0".
                        dataObj.put("show_street_address", wantedInformation.addressInfo.isShowStreetAddress);
                        dataObj.put("latitude", wantedInformation.addressInfo.csLatitude);
                        dataObj.put("longitude", wantedInformation.addressInfo.csLongitude);
                        dataObj.put("area", wantedInformation.addressInfo.csArea);
                        dataObj.put("country", wantedInformation.addressInfo.csCountry);
                        dataObj.put("city", wantedInformation.addressInfo.csCity);
                        dataObj.put("state", wantedInformation.addressInfo.csState);
                        dataObj.put("postal_code", wantedInformation.addressInfo.csPostalCode);
                        dataObj.put("phone", wantedInformation.contactInfo.csPhoneNumber);
                        dataObj.put("email", wantedInformation.contactInfo.csEmailAddress);
                        dataObj.put("ListingWebsite", wantedInformation.contactInfo.csWebSite);
                        // The option id is read straight from visibilityOption, so a listing whose
                        // visibility was never matched cannot be sent.
                        dataObj.put("PostVisibilityTypeId", wantedInformation.visibilityOption.csOptionID);
                        dataObj.put("PostLanguage", wantedInformation.csListingLanguage);


                        // Images and videos go into one array. Only images carry an order, and
                        // videos carry MediaDuration instead.
                        JSONArray imageArray = new JSONArray();

                        // The order is i + 1 over the whole list, so skipped entries and videos
                        // leave gaps: with a video at index 0 and images at 1 and 2, the images
                        // are sent with orders 2 and 3.
                        for (int i = 0; i < wantedInformation.mediaInfoList.size(); i++) {

                            MediaInfo mediaInfo = wantedInformation.mediaInfoList.get(i);

                            if (mediaInfo.isImage) {
                                // An image is included only when csMediumPath is non-empty, but
                                // the url sent is csMediaFull, so an entry with a full path and an
                                // empty medium path is dropped.
                                if (mediaInfo.csMediumPath.length() > 0) {
                                    JSONObject imgObj = new JSONObject();
                                    imgObj.put("url", mediaInfo.csMediaFull);
                                    imgObj.put("title", mediaInfo.csMediaTitle);
                                    imgObj.put("type", "image");
                                    imgObj.put("order", i + 1);
                                    imageArray.put(imgObj);
                                }

                            } else {

                                // A video with an empty csMediaVideoURL is left out of the array.
                                if (mediaInfo.csMediaVideoURL.length() > 0) {
                                    JSONObject imgObj = new JSONObject();
                                    imgObj.put("url", mediaInfo.csMediaVideoURL);
                                    imgObj.put("title", mediaInfo.csMediaTitle);
                                    imgObj.put("type", "video");
                                    imgObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                    imageArray.put(imgObj);
                                }
                            }

                        }

                        dataObj.put("images", imageArray);



                    // The R.bool.isTablet resource picks the RecCreatedFromApp value: 6 with
                    // tablet resources, 2 otherwise.
                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        //Tablet
                        dataObj.put("RecCreatedFromApp", 6);
                    } else {
                        //Phone
                        dataObj.put("RecCreatedFromApp", 2);
                    }


                    // The fields are wrapped under data, with the app's language code from
                    // CommonMethods beside them.
                    mainObj.put("data", dataObj);
                    mainObj.put("lang", CommonMethods.getLangCode());


                    Log.e(AppConstants.TAG, "Add wanted Param = "+mainObj.toString());

                    // Sent with putJSONData to the current release mode's base URL plus /awa.
                    // callDraftApi and getWantedInfo use the same path, and the third argument
                    // goes through to HttpAppRequest unchanged.
                    AppResponse httpResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/awa", mainObj.toString(), true);

                    // Only status 200 is parsed. Any other code posts what -1, which
                    // addUpdateHandler turns into onError with the network failure string.
                    if (httpResponse.getStatusCode() == 200) {
                        String response = httpResponse.getContentData();

                        Log.e(AppConstants.TAG,response);


                        // A body that is not a JSON object throws here and ends in the catch
                        // below, like a failed request.
                        JSONObject resultObj = new JSONObject(response);
                        addUpdateHandler.obtainMessage(1, resultObj).sendToTarget();

                    } else {
                        addUpdateHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    // Any exception in the thread ends here: a null field, a JSON build error, a
                    // failed request or an unparsable body. The message posted is always the
                    // network failure string, and addUpdateHandler shows it in a message box
                    // rather than through onError.
                    e.printStackTrace();

                    String str_ResMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    addUpdateHandler.obtainMessage(0, str_ResMsg).sendToTarget();

                }
            }
        }).start();
    }



    /**
     * Sends the same fields as addWantedInfo to /awa, but always includes id and PostStatusInd,
     * shows no dialog, and passes the reply to draftUpdateHandler.
     */
    public void callDraftApi() {


        // No progress dialog is created here, so draftUpdateHandler must not dismiss one; the
        // field may hold a dialog from an earlier request.
        new Thread(new Runnable() {

            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject mainObj = new JSONObject();

                    JSONObject dataObj = new JSONObject();


                    // Unlike addWantedInfo, id and PostStatusInd are sent even when csId is empty.
                    dataObj.put("id", wantedInformation.csId);
                    dataObj.put("PostStatusInd",wantedInformation.eStatus.getValue());

                    dataObj.put("post_title", wantedInformation.csName);
                    dataObj.put("post_description", wantedInformation.csDescription);
                    dataObj.put("address", wantedInformation.addressInfo.csLocation);
                    dataObj.put("street_address", wantedInformation.addressInfo.csStreetAddress);
                    dataObj.put("show_street_address", wantedInformation.addressInfo.isShowStreetAddress);
                    dataObj.put("latitude", wantedInformation.addressInfo.csLatitude);
                    dataObj.put("longitude", wantedInformation.addressInfo.csLongitude);
                    dataObj.put("area", wantedInformation.addressInfo.csArea);
                    dataObj.put("country", wantedInformation.addressInfo.csCountry);
                    dataObj.put("city", wantedInformation.addressInfo.csCity);
                    dataObj.put("state", wantedInformation.addressInfo.csState);
                    dataObj.put("postal_code", wantedInformation.addressInfo.csPostalCode);
                    dataObj.put("phone", wantedInformation.contactInfo.csPhoneNumber);
                    dataObj.put("email", wantedInformation.contactInfo.csEmailAddress);
                    dataObj.put("ListingWebsite", wantedInformation.contactInfo.csWebSite);
                    dataObj.put("PostVisibilityTypeId", wantedInformation.visibilityOption.csOptionID);
                    dataObj.put("PostLanguage", wantedInformation.csListingLanguage);


                    JSONArray imageArray = new JSONArray();

                    // The media rules match addWantedInfo: images need a non-empty csMediumPath
                    // and get order i + 1, and videos need a non-empty URL.
                    for (int i = 0; i < wantedInformation.mediaInfoList.size(); i++) {

                        MediaInfo mediaInfo = wantedInformation.mediaInfoList.get(i);

                        if (mediaInfo.isImage) {
                            if (mediaInfo.csMediumPath.length() > 0) {
                                JSONObject imgObj = new JSONObject();
                                imgObj.put("url", mediaInfo.csMediaFull);
                                imgObj.put("title", mediaInfo.csMediaTitle);
                                imgObj.put("type", "image");
                                imgObj.put("order", i + 1);
                                imageArray.put(imgObj);
                            }

                        } else {

                            if (mediaInfo.csMediaVideoURL.length() > 0) {
                                JSONObject imgObj = new JSONObject();
                                imgObj.put("url", mediaInfo.csMediaVideoURL);
                                imgObj.put("title", mediaInfo.csMediaTitle);
                                imgObj.put("type", "video");
                                imgObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                imageArray.put(imgObj);
                            }
                        }

                    }

                    dataObj.put("images", imageArray);



                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        //Tablet
                        dataObj.put("RecCreatedFromApp", 6);
                    } else {
                        //Phone
                        dataObj.put("RecCreatedFromApp", 2);
                    }


                    mainObj.put("data", dataObj);
                    mainObj.put("lang", CommonMethods.getLangCode());


                    Log.e(AppConstants.TAG, "Add wanted Param = "+mainObj.toString());

                    // Uses the same /awa path as addWantedInfo, so the two requests differ only in
                    // always carrying id and status.
                    AppResponse httpResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/awa", mainObj.toString(), true);

                    // A 200 reply goes to draftUpdateHandler as what 1, and any other status as
                    // what -1.
                    if (httpResponse.getStatusCode() == 200) {
                        String response = httpResponse.getContentData();

                        Log.e(AppConstants.TAG,response);


                        JSONObject resultObj = new JSONObject(response);
                        draftUpdateHandler.obtainMessage(1, resultObj).sendToTarget();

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
     * Loads one listing for editing. It sends only csId to /awa behind a loading dialog, and
     * getEditListingHandler builds a new WantedInformation from the reply.
     */
    public void getWantedInfo()
    {

        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_loading),
                true);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject mainObj = new JSONObject();

                    JSONObject dataObj = new JSONObject();


                    // Unlike a save, data holds nothing but the id, sent on the same /awa path.
                    dataObj.put("id",wantedInformation.csId);


                    mainObj.put("data", dataObj);
                    mainObj.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Worker Param = "+mainObj.toString());

                    // The request is sent without the RecCreatedFromApp field that the save
                    // methods add.
                    AppResponse httpResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/awa", mainObj.toString(), true);

                    // A non-200 status posts what -1, and any exception posts what 0 with the
                    // failure string; getEditListingHandler sends both to onError.
                    if (httpResponse.getStatusCode() == 200) {
                        String response = httpResponse.getContentData();

                        Logger.errorLog(response);


                        JSONObject resultObj = new JSONObject(response);
                        getEditListingHandler.obtainMessage(1, resultObj).sendToTarget();

                    } else {
                        getEditListingHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String str_ResMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getEditListingHandler.obtainMessage(0, str_ResMsg).sendToTarget();

                }
            }
        }).start();


    }


    /**
     * Fetches the display form of a listing from /vwa by csId behind a loading dialog, and passes
     * the reply to viewListingHandler.
     */
    public void viewWantedInfo(boolean isPush)
    {

        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_loading),
                true);

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            public void run() {

                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();


                        // data holds only the id, so csId must already identify a saved listing.
                        dataObj.put("id", wantedInformation.csId);


                    mainObj.put("data", dataObj);
                    mainObj.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Worker Param = " + mainObj.toString());

                    // Uses /vwa, whose reply viewListingHandler reads under the wantedpost key
                    // rather than data.
                    AppResponse httpResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/vwa", mainObj.toString(), true);

                        // Status 200 is parsed and posted as what 1. Other codes post what -1, for
                        // which viewListingHandler only dismisses the dialog.
                        if (httpResponse.getStatusCode() == 200) {
                            String response = httpResponse.getContentData();

                            Logger.errorLog(response);


                            JSONObject resultObj = new JSONObject(response);
                            viewListingHandler.obtainMessage(1, resultObj).sendToTarget();

                        } else {
                            viewListingHandler.sendEmptyMessage(-1);
                        }

                    } catch(Exception e){
                        e.printStackTrace();

                        // Any exception, an unparsable body included, is posted as what 0 and
                        // shown by viewListingHandler in a message box.
                        String str_ResMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                        viewListingHandler.obtainMessage(0, str_ResMsg).sendToTarget();

                    }
                }

        }).start();


    }




    /**
     * Runs on the Looper of the constructing thread. what 1 carries the parsed reply, 0 carries a
     * message string, and -1 (non-200) goes to onError.
     */
    Handler addUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before any branch runs, so every what value closes it,
            // including values that match no branch.
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject jResponse = (JSONObject) msg.obj;

                    // A reply without "result" closes the dialog with no callback and no message;
                    // a "status" other than "success" goes to onError with its reason.
                    if (jResponse.has("result")) {
                        // getJSONObject throws when result is not an object, and the catch below
                        // then shows the parser's message.
                        JSONObject mainObj = jResponse.getJSONObject("result");

                        if(mainObj.has("status")) {

                            if (mainObj.getString("status").equalsIgnoreCase("success")) {
                                // A success reply must hold id, message_heading and message_text.
                                // If heading or text is missing, csId has already been overwritten
                                // when the exception is shown.
                                String PostItemId = mainObj.getString("id");

                                // Writing the returned id back means later saves of this object
                                // send it as an existing post with id and PostStatusInd.
                                wantedInformation.csId = PostItemId;

                                wantedInformation.csMessageHeading = mainObj.getString("message_heading");
                                wantedInformation.csMessageText = mainObj.getString("message_text");

                                // The listener gets the same object this class holds, so it sees
                                // the new id and messages.
                                addEditWantedInfoListener.onUpdate(wantedInformation);

                            } else {
                                addEditWantedInfoListener.onError(mainObj.optString("reason"));
                            }
                        }
                        else if(mainObj.has("reason")){

                            // A result with a reason but no status must also carry code. A code of
                            // gen_update opens CommonMethods' update dialog, any other code opens
                            // a plain message box, and neither path calls the listener.
                            String code = mainObj.getString("code");
                            String reason = mainObj.getString("reason");

                            if (code.equalsIgnoreCase("gen_update")) {
                                CommonMethods.showUpdateMessageBox("", reason, myContext);
                            } else {
                                CommonMethods.showMessageBox("", reason, myContext);
                            }

                        }
                    }
                } catch (JSONException e) {
                    // Parse errors are shown in a message box, not passed to onError.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                // what 0 carries the network failure string posted by the worker's catch block.
                String strRespMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", strRespMsg, myContext);
            } else if (msg.what == -1) {
                // A non-200 reply reaches the listener as the network failure string from
                // resources.
                addEditWantedInfoListener.onError(myContext.getResources().getString(R.string.id_network_response_failure));
            }
        }
    };


    /**
     * Handles callDraftApi replies without touching any dialog. Only a success result reaches the
     * listener, through onUpdate with the held listing.
     */
    Handler draftUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                try {
                    JSONObject jResponse = (JSONObject) msg.obj;

                    // The same result and status structure as addUpdateHandler is expected.
                    if (jResponse.has("result")) {
                        JSONObject mainObj = jResponse.getJSONObject("result");

                        if(mainObj.has("status")) {

                            if (mainObj.getString("status").equalsIgnoreCase("success")) {
                                String PostItemId = mainObj.getString("id");

                                // As in addUpdateHandler, the returned id replaces csId, so a
                                // draft saved for a new listing gives this object an id for later
                                // calls.
                                wantedInformation.csId = PostItemId;

                                wantedInformation.csMessageHeading = mainObj.getString("message_heading");
                                wantedInformation.csMessageText = mainObj.getString("message_text");

                                // The listener cannot tell a draft save from addWantedInfo,
                                // because both call onUpdate with the same object.
                                addEditWantedInfoListener.onUpdate(wantedInformation);

                            }
                        }
                        else if(mainObj.has("reason")){

                            String reason = mainObj.getString("reason");

                        }
                    }
                } catch (JSONException e) {

                }
            } else if (msg.what == 0) {
                String strRespMsg = (String) msg.obj;

            }
        }
    };


    /**
     * Parses only the first element of "data". An empty array, a reply without "data", a JSON
     * error or a network failure dismisses the dialog and calls onError.
     */
    Handler getEditListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed before any branch, so it is closed before onUpdate or
            // onError runs.
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject jResponse = (JSONObject) msg.obj;

                    if (jResponse.has("data")) {
                        JSONArray jDataArray = jResponse.getJSONArray("data");

                        // Only a non-empty array is parsed. An empty one falls through to the
                        // failure report after this block.
                        if (jDataArray.length() > 0) {



                            JSONObject response = jDataArray.getJSONObject(0);


                            // Each getString below throws JSONException when its key is missing,
                            // so one absent field sends the whole reply to onError with that
                            // exception's message.
                            String PostItemId = response.getString("post_sale_item_id");
                            String PostTypeId = response.getString("post_option_id");
                            String PostType = response.getString("post_type");
                            String PostedBy = response.getString("posted_by");
                            String status = response.getString("status");

                            String PostTitle = response.getString("post_title");
                            String PostDescription = response.getString("post_description");

                            String ShowStreetAddress = response.getString("show_street_address");
                            String Address = response.getString("street_address");
                            String Location = response.getString("address");
                            String City = response.getString("city");
                            String State = response.getString("state");
                            String Country = response.getString("country");
                            String Area = response.getString("area");
                            // The reply uses the key postcode, while saves send postal_code.
                            String PostalCode = response.getString("postcode");

                            String Phone = response.getString("phone");
                            String Email = response.getString("email");
                            String Website = response.getString("ListingWebsite");

                            String CountryName = response.getString("countryname");
                            String StateName = response.getString("statename");

                            String Latitude = response.getString("latitude");
                            String Longitude = response.getString("longitude");

                            String CreatedDate = response.getString("post_date");
                            String UpdatedDate = response.getString("update_date");

                            String PostedByUserId = response.getString("userid");
                            String ValidTill = response.getString("expires");
                            String ClassifiedsPostTypeId = response.getString("ClassifiedsPostTypeId");

                            String PostVisibilityTypeId = response.getString("PostVisibilityTypeId");
                            // The language comes back as ProfileLanguage, while saves send
                            // PostLanguage.
                            String PostLanguage = response.getString("ProfileLanguage");


                            // images must be present as an array, even an empty one, or parsing
                            // stops here.
                            JSONArray imgListArray = response.getJSONArray("images");

                            ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

                            // Each element becomes at most one MediaInfo. An image_type of "15"
                            // takes the video branch, and any other value is built as an image.
                            for (int nIndex = 0; nIndex < imgListArray.length(); nIndex++) {
                                JSONObject imgObj = imgListArray.getJSONObject(nIndex);
                                String ImageThumb = imgObj.getString("image_thumb");
                                String ImageMedium = imgObj.getString("image_medium");
                                String ImageFull = imgObj.getString("image_full");
                                String Coverimage = imgObj.getString("coverimage");
                                String ImageType = imgObj.getString("image_type");
                                // videoUrl is optional. Without it the URL stays empty and an
                                // entry of type "15" is dropped.
                                String videoURL = "";

                                if (imgObj.has("videoUrl")) {
                                    videoURL = imgObj.getString("videoUrl");
                                }
                                // The order key overrides the position-based index: element 0
                                // without order gets 1, and element 2 with order 5 gets 5.
                                int mediaIndex = nIndex + 1;
                                if (imgObj.has("order")) {
                                    mediaIndex = imgObj.getInt("order");
                                }

                                if (ImageType.equalsIgnoreCase("15")) {
                                    if (videoURL.length() > 0) {
                                        MediaInfo mediaInfo = new MediaInfo();
                                        mediaInfo.isImage = false;
                                        mediaInfo.csMediaVideoURL = videoURL;
                                        mediaInfo.csImageCover = Coverimage;
                                        mediaInfo.nMediaIndex = mediaIndex;

                                        mediaInfoList.add(mediaInfo);
                                    }
                                } else {
                                    // An image without a full path is skipped, even when thumb or
                                    // medium paths are present.
                                    if (ImageFull != null && ImageFull.length() > 0) {
                                        MediaInfo mediaInfo = new MediaInfo(mediaIndex, Coverimage, ImageThumb, ImageMedium, ImageFull);
                                        mediaInfoList.add(mediaInfo);
                                    }
                                }
                            }


                            Logger.errorLog("Images Array",mediaInfoList.toString());

                            // The same list object is stored in the result afterwards, so any
                            // ordering sortImageInfoList applies carries into the listener's copy.
                            CommonMethods.sortImageInfoList(mediaInfoList);



                            // getVisibility returns null when no option matches, and that null is
                            // stored as visibilityOption; add and update read its csOptionID.
                            OptionType visibilityType = getVisibility(PostVisibilityTypeId);

                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csContactId = PostedByUserId;
                            contactInfo.csPhoneNumber = Phone;
                            contactInfo.csEmailAddress = Email;
                            contactInfo.csWebSite = Website;

                            AddressInfo addressInfo = new AddressInfo();

                            addressInfo.csLocation = Location;
                            addressInfo.csStreetAddress = Address;
                            addressInfo.csLatitude = Latitude;
                            addressInfo.csLongitude = Longitude;
                            addressInfo.csState = State;
                            addressInfo.csArea = Area;
                            addressInfo.csPostalCode = PostalCode;
                            addressInfo.csCountry = Country;
                            addressInfo.csCity = City;


                            // Any value other than "0" counts as shown: "1" gives true and "0"
                            // gives false.
                            addressInfo.isShowStreetAddress = !ShowStreetAddress.equalsIgnoreCase("0");

                            // This local object shadows the field, so the held listing stays
                            // unchanged and the listener gets a separate instance.
                            WantedInformation wantedInformation = new WantedInformation();
                            wantedInformation.csId = PostItemId;
                            wantedInformation.csName = PostTitle;
                            wantedInformation.csDescription = PostDescription;
                            wantedInformation.csListingLanguage = PostLanguage;

                            wantedInformation.visibilityOption =visibilityType;




                            // status must parse as an integer for ListingStatus.fromInteger.
                            wantedInformation.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(status));

                            wantedInformation.addressInfo = addressInfo;
                            wantedInformation.contactInfo = contactInfo;
                            wantedInformation.mediaInfoList = mediaInfoList;

                            addEditWantedInfoListener.onUpdate(wantedInformation);
                            // Returning here skips the failure report below, which is reached only
                            // when data is missing or empty.
                            return;

                        }
                    }
                    // A failed result, no "data" or an empty array.
                    JSONObject result = jResponse.optJSONObject("result");
                    // A result object supplies its reason, which optString gives as an empty
                    // string when absent; without a result the network failure string is used.
                    addEditWantedInfoListener.onError(result != null ? result.optString("reason") : myContext.getResources().getString(R.string.id_network_response_failure));

                    } catch(JSONException e){
                        // JSON errors go to onError with the parser's message, unlike
                        // addUpdateHandler, which shows a message box.
                        addEditWantedInfoListener.onError(e.getMessage());
                    }
                } else if(msg.what == 0){
                    //Network Failure
                    String strRespMsg = (String)msg.obj;
                    // The string comes from the worker's catch block in getWantedInfo.
                    addEditWantedInfoListener.onError(strRespMsg);
                } else if (msg.what == -1) {
                    // Non-200 replies reach onError as the network failure string.
                    addEditWantedInfoListener.onError(myContext.getResources().getString(R.string.id_network_response_failure));
                }
            }
    };



    /**
     * Builds a listing for display from the first element of /vwa's wantedpost array, with social
     * flags, counts and the poster's contact. An empty array, or a reply with neither wantedpost
     * nor Error, closes the dialog with no callback.
     */
    Handler viewListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {



            // The dialog is dismissed for every message, including what -1, which has no branch
            // below.
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject jResponse = (JSONObject) msg.obj;

                    if (jResponse.has("wantedpost")) {
                        JSONArray jDataArray = jResponse.getJSONArray("wantedpost");

                        if (jDataArray.length() > 0) {

                            JSONObject response = jDataArray.getJSONObject(0);


                            String PostItemId = response.getString("post_sale_item_id");
                            String PostTypeId = response.getString("post_option_id");
                            String PostType = response.getString("post_type");
                            String PostedBy = response.getString("posted_by");
                            String status = response.getString("status");

                            String PostTitle = response.getString("post_title");
                            String PostDescription = response.getString("post_description");

                            String ShowStreetAddress = response.getString("show_street_address");
                            String Address = response.getString("street_address");
                            String Location = response.getString("address");
                            String City = response.getString("city");
                            String State = response.getString("state");
                            String Country = response.getString("country");


                            String CountryName = response.getString("countryname");
                            String StateName = response.getString("statename");

                            String Latitude = response.getString("latitude");
                            String Longitude = response.getString("longitude");

                            // post_date and update_date are read as numbers here, while
                            // getEditListingHandler reads them as strings.
                            long CreatedDate = response.getLong("post_date");
                            long UpdatedDate = response.getLong("update_date");

                            String PostedByUserId = response.getString("userid");
                            String PostVisibilityTypeId = response.getString("PostVisibilityTypeId");
                            String PostLanguage = response.getString("ProfileLanguage");


                            String IsContact = response.getString("is_contact");
                            String IsBlockContact = response.getString("is_blocked");
                            String IsOwner = response.getString("owner");
                            String ShareURL = response.getString("share_url");
                            String BitlyURL = response.getString("share_url_bitly");
                            // Flags sent as integers are compared with 1. The string flags below
                            // count any value except "0" as true.
                            boolean isLike = response.getInt("is_liked") == 1;
                            boolean isBookmarked = response.getInt("is_bookmarked") == 1;
                            boolean isOwner = IsOwner.equalsIgnoreCase("1");

                            boolean isSameCountryPost = response.getInt("isSameCountry") == 1;


                            // getInt accepts numbers or numeric strings and throws otherwise,
                            // which leads to the message box in the catch.
                            int AverageRating = response.getInt("average_rating");
                            int TotalLike = response.getInt("total_likes");
                            String trackingID = response.getString("ActivityTrackingId");
                            String MessageThreadId = response.getString("MessageThreadId");

                            JSONArray imgListArray = response.getJSONArray("images");

                            AppContact appContact = null;

                            ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

                            // Media parsing follows the same rules as getEditListingHandler: type
                            // "15" with a URL becomes a video, and other types need image_full.
                            for (int nIndex = 0; nIndex < imgListArray.length(); nIndex++) {
                                JSONObject imgObj = imgListArray.getJSONObject(nIndex);
                                String ImageThumb = imgObj.getString("image_thumb");
                                String ImageMedium = imgObj.getString("image_medium");
                                String ImageFull = imgObj.getString("image_full");
                                String Coverimage = imgObj.getString("coverimage");
                                String ImageType = imgObj.getString("image_type");
                                String videoURL = "";
                                if (imgObj.has("videoUrl")) {
                                    videoURL = imgObj.getString("videoUrl");
                                }
                                int mediaIndex = nIndex + 1;
                                if (imgObj.has("order")) {
                                    mediaIndex = imgObj.getInt("order");
                                }

                                if (ImageType.equalsIgnoreCase("15")) {
                                    if (videoURL.length() > 0) {
                                        MediaInfo mediaInfo = new MediaInfo();
                                        mediaInfo.isImage = false;
                                        mediaInfo.csMediaVideoURL = videoURL;
                                        mediaInfo.csImageCover = Coverimage;
                                        mediaInfo.nMediaIndex = mediaIndex;

                                        mediaInfoList.add(mediaInfo);
                                    }
                                } else {
                                    if (ImageFull != null && ImageFull.length() > 0) {
                                        MediaInfo mediaInfo = new MediaInfo(mediaIndex, Coverimage, ImageThumb, ImageMedium, ImageFull);
                                        mediaInfoList.add(mediaInfo);

                                    }
                                }
                            }


                            CommonMethods.sortImageInfoList(mediaInfoList);

                            OptionType visibilityType = getVisibility(PostVisibilityTypeId);

                            // The poster's contact is parsed by CommonMethods from the same
                            // element and stored as a one-element contactInfos list.
                            appContact = CommonMethods.parseContactFromJson(response);
                            ArrayList<AppContact> appContacts = new ArrayList<AppContact>();
                            appContacts.add(appContact);

                            // Here contactInfo keeps only the poster id; phone, email and website
                            // are not set on it.
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.csContactId = PostedByUserId;


                            // Only location, street address, coordinates and the show flag are
                            // filled in this address.
                            AddressInfo addressInfo = new AddressInfo();

                            addressInfo.csLocation = Location;
                            addressInfo.csStreetAddress = Address;
                            addressInfo.csLatitude = Latitude;
                            addressInfo.csLongitude = Longitude;
                            addressInfo.isShowStreetAddress = !ShowStreetAddress.equalsIgnoreCase("0");

                            WantedInformation wantedInformation = new WantedInformation();
                            wantedInformation.csId = PostItemId;
                            wantedInformation.csOwnerID = PostedByUserId;
                            wantedInformation.csName = PostTitle;
                            wantedInformation.csDescription = PostDescription;
                            wantedInformation.csMessageThreadID = MessageThreadId;
                            wantedInformation.csTrackingID = trackingID;

                            // Blocked and contact flags are true for any string other than "0".
                            wantedInformation.isBlocked = !IsBlockContact.equalsIgnoreCase("0");
                            wantedInformation.isContact = !IsContact.equalsIgnoreCase("0");
                            wantedInformation.isOwner = !IsOwner.equalsIgnoreCase("0");
                            wantedInformation.totalLikes = TotalLike;
                            wantedInformation.averageRating = AverageRating;

                            wantedInformation.csBitlyURL = BitlyURL;
                            wantedInformation.csShareURL = ShareURL;

                            // This overwrites the earlier isOwner value with the "1" comparison:
                            // an owner value of "2" gives true first and false here.
                            wantedInformation.isOwner = isOwner;
                            wantedInformation.isBookmarked = isBookmarked;
                            wantedInformation.isLiked = isLike;
                            wantedInformation.isSameCountry = isSameCountryPost;


                            // Dates are stored as the raw numbers from the reply, without
                            // conversion.
                            wantedInformation.createdDate = CreatedDate;
                            wantedInformation.updateDate = UpdatedDate;

                            wantedInformation.csListingLanguage = PostLanguage;
                            wantedInformation.visibilityOption = visibilityType;


                            wantedInformation.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(status));

                            wantedInformation.addressInfo = addressInfo;
                            wantedInformation.contactInfo = contactInfo;
                            wantedInformation.contactInfos = appContacts;
                            wantedInformation.mediaInfoList = mediaInfoList;

                            // Called with the new object, so the held wantedInformation is left as
                            // it was.
                            addEditWantedInfoListener.onUpdate(wantedInformation);


                        }
                    }
                    else  if (jResponse.has("Error")) {
                        // The Error key is checked only when wantedpost is absent, and its text
                        // goes to onError.
                        String Message = jResponse.getString("Error");
                        addEditWantedInfoListener.onError(Message);

                    }



                } catch (JSONException e) {
                    // JSON errors here show a message box instead of calling onError.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                //Network Failure
                String strRespMsg = (String) msg.obj;
                // Network failures are shown in a message box without notifying the listener.
                CommonMethods.showMessageBox("", strRespMsg, myContext);
            }
        }
    };




    /**
     * Scans xRefTable's profile visibility list for the first option whose csOptionID equals the
     * given id, ignoring case. It returns null when nothing matches or the list is empty, and also
     * for a null id, since equalsIgnoreCase(null) is false.
     */
    public OptionType getVisibility(String VisibilityTypeId) {
        OptionType visibilityType = null;

        ArrayList<OptionType> visibilityList = xRefTable.getProfileVisibilityList(myContext);

        for (OptionType type : visibilityList) {

            if (type.csOptionID.equalsIgnoreCase(VisibilityTypeId)) {
                visibilityType = type;
                break;
            }

        }
        return visibilityType;
    }


    /**
     * Saves one step of the listing to /updatewanted. wantedStep chooses which fields go into
     * data, and step carries its name. Only eBasic, eContact and ePhotos add fields, so any other
     * step sends just RecCreatedFromApp.
     */
    public void updateWantedInfo(final WantedInformation.WantedOptions wantedStep) {
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_saving),
                true);
        // The dialog cannot be cancelled, so it stays until updateWantedHandler dismisses it.
        progressDialog.setCancelable(false);

        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject mainObj = new JSONObject();
                    JSONObject dataObj = new JSONObject();


                    // eBasic sends title, description, coordinates, visibility and language, but
                    // no other address parts.
                    if (wantedStep == WantedInformation.WantedOptions.eBasic) {

                        // For each step, id and PostStatusInd are sent only when csId is
                        // non-empty.
                        if (wantedInformation.csId.length() > 0) {
                            dataObj.put("id", wantedInformation.csId);
                            dataObj.put("PostStatusInd", wantedInformation.eStatus.getValue());


                        }

                        dataObj.put("post_title", wantedInformation.csName);
                        dataObj.put("post_description", wantedInformation.csDescription);
                        dataObj.put("latitude", wantedInformation.addressInfo.csLatitude);
                        dataObj.put("longitude", wantedInformation.addressInfo.csLongitude);
                        dataObj.put("PostVisibilityTypeId", wantedInformation.visibilityOption.csOptionID);
                        dataObj.put("PostLanguage", wantedInformation.csListingLanguage);


                        } else if (wantedStep == WantedInformation.WantedOptions.eContact) {

                        // eContact sends the contact details and the full address, coordinates
                        // included.
                        if (wantedInformation.csId.length() > 0) {
                            dataObj.put("id", wantedInformation.csId);
                            dataObj.put("PostStatusInd", wantedInformation.eStatus.getValue());


                        }
                        dataObj.put("phone", wantedInformation.contactInfo.csPhoneNumber);
                        dataObj.put("email", wantedInformation.contactInfo.csEmailAddress);
                        dataObj.put("ListingWebsite", wantedInformation.contactInfo.csWebSite);
                        dataObj.put("latitude", wantedInformation.addressInfo.csLatitude);
                        dataObj.put("longitude", wantedInformation.addressInfo.csLongitude);
                        dataObj.put("area", wantedInformation.addressInfo.csArea);
                        dataObj.put("country", wantedInformation.addressInfo.csCountry);
                        dataObj.put("city", wantedInformation.addressInfo.csCity);
                        dataObj.put("state", wantedInformation.addressInfo.csState);
                        dataObj.put("postal_code", wantedInformation.addressInfo.csPostalCode);
                        dataObj.put("address", wantedInformation.addressInfo.csLocation);
                        dataObj.put("street_address", wantedInformation.addressInfo.csStreetAddress);
                        dataObj.put("show_street_address", wantedInformation.addressInfo.isShowStreetAddress);


                    }

                    else if (wantedStep == WantedInformation.WantedOptions.ePhotos) {


                        // ePhotos sends isMediaChanged with the media array, and adds id and
                        // status after the array is built.
                        dataObj.put("isMediaChanged", wantedInformation.isMediaChanged);

                        JSONArray imageArray = new JSONArray();

                        // The media rules match addWantedInfo: images need csMediumPath and get
                        // order i + 1, and videos need a URL and carry MediaDuration.
                        for (int i = 0; i < wantedInformation.mediaInfoList.size(); i++) {
                            MediaInfo mediaInfo = wantedInformation.mediaInfoList.get(i);

                            if (mediaInfo.isImage) {
                                if (mediaInfo.csMediumPath.length() > 0) {
                                    JSONObject imgObj = new JSONObject();
                                    imgObj.put("url", mediaInfo.csMediaFull);
                                    imgObj.put("title", mediaInfo.csMediaTitle);
                                    imgObj.put("type", "image");
                                    imgObj.put("order", i + 1);
                                    imageArray.put(imgObj);
                                }

                            } else {

                                if (mediaInfo.csMediaVideoURL.length() > 0) {
                                    JSONObject imgObj = new JSONObject();
                                    imgObj.put("url", mediaInfo.csMediaVideoURL);
                                    imgObj.put("title", mediaInfo.csMediaTitle);
                                    imgObj.put("type", "video");
                                    imgObj.put("MediaDuration", mediaInfo.csMediaDurarion);
                                    imageArray.put(imgObj);
                                }
                            }

                        }
                        if (wantedInformation.csId.length() > 0) {
                            dataObj.put("id", wantedInformation.csId);
                            dataObj.put("PostStatusInd", wantedInformation.eStatus.getValue());


                        }
                        dataObj.put("images", imageArray);

                    }

                    // The tablet flag is added for every step, including steps that add no other
                    // fields.
                    if (myContext.getResources().getBoolean(R.bool.isTablet)) {
                        //Tablet
                        dataObj.put("RecCreatedFromApp", 6);
                    } else {
                        //Phone
                        dataObj.put("RecCreatedFromApp", 2);
                    }




                    mainObj.put("data", dataObj);
                    String LangCode = CommonMethods.getLangCode();
                    // WantedInformation.WantedOptions.toString produces the step name sent beside
                    // data and lang.
                    mainObj.put("step",WantedInformation.WantedOptions.toString(wantedStep));
                    mainObj.put("lang", LangCode);


                    Log.e(AppConstants.TAG, "Update wanted Param = "+mainObj.toString());

                    // Unlike add and draft, updates go to /updatewanted.
                    AppResponse httpResponse = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updatewanted", mainObj.toString(), true);
                    // Status 200 posts the parsed reply as what 1, and other codes post what -1.
                    if (httpResponse.getStatusCode() == 200) {
                        String response = httpResponse.getContentData();

                        Log.e(AppConstants.TAG,response);



                        // A body that is not a JSON object throws and ends in the catch block as
                        // what 0.
                        JSONObject resultObj = new JSONObject(response);
                        updateWantedHandler.obtainMessage(1, resultObj).sendToTarget();

                    } else {
                        updateWantedHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                    String str_ResMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    // Exceptions post the network failure string, which updateWantedHandler shows
                    // in a message box.
                    updateWantedHandler.obtainMessage(0, str_ResMsg).sendToTarget();

                }
            }
        }).start();
    }


    /**
     * Handles updateWantedInfo replies and reports through updateWantedListener, which must be
     * set.
     */
    Handler updateWantedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The dialog is dismissed for every what value, including -1, which has no branch
            // below.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    JSONObject jResponse = (JSONObject) msg.obj;

                    if (jResponse.has("result")) {
                        JSONObject mainObj = jResponse.getJSONObject("result");

                        if(mainObj.has("status")) {
                            // A success reply needs message_heading, message_text and msg. A
                            // status other than success calls neither callback.
                            if (mainObj.getString("status").equalsIgnoreCase("success")) {



                                // Unlike addUpdateHandler, no id is read back, so csId stays as it
                                // was sent.
                                wantedInformation.csMessageHeading = mainObj.getString("message_heading");
                                wantedInformation.csMessageText = mainObj.getString("message_text");

                                updateWantedListener.onSuccess(mainObj.getString("msg"),wantedInformation);
                            }
                        }
                        else  if(mainObj.has("reason")){


                            // A result with a reason but no status goes to onFailed with that
                            // reason.
                            updateWantedListener.onFailed(mainObj.getString("reason"));
                        }



                    }
                } catch (JSONException e) {
                    // JSON errors show a message box instead of calling onFailed.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String strRespMsg = (String) msg.obj;
                // Network failures show a message box without calling either listener method.
                CommonMethods.showMessageBox("", strRespMsg, myContext);
            }
        }
    };
}
