/*
 * Shows a yes/no confirmation for deleting a post, profile, product or promotion, and on yes runs
 * the matching delete request against the server on a background thread. Each delete method shows
 * a non-cancelable progress dialog, builds its request and reports back through the shared
 * deleteListingHandler. The message code is 1 for a parsed 200 response, -1 for any other status,
 * or 0 for an exception. The handler dismisses the current progress dialog and turns the server's
 * result into a call on the registered listener or a message box. Because progressDialog is a
 * single field, one delete at a time is expected: starting another replaces the dialog the handler
 * will dismiss.
 */
package com.ixsavel.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.listing;

import java.net.URLEncoder;
import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances need to be created on a thread with a Looper, normally the UI thread, because the
 * deleteListingHandler field initializer uses the no-argument Handler constructor, which binds to
 * the creating thread; all responses are then handled there.
 */
public class ListingOperations {
    /**
     * Shared by all four delete methods: each assigns a new dialog here, and the handler dismisses
     * whatever this holds when a response arrives.
     */
    ProgressDialog progressDialog;
    /**
     * Used on the UI thread for dialogs and resources, and on the worker threads for
     * HttpAppRequest and the failure string.
     */
    Context myContext;
    /**
     * The handler calls this without a null check for a success result, a failure result and a
     * non-200 response, so setListener must be called before any delete is started.
     */
    APostListingOperationsListener postListingOperationsListener = null;

    public ListingOperations(Context context) {
        this.myContext = context;
    }

    public void setListener(APostListingOperationsListener pListener) {
        this.postListingOperationsListener = pListener;
    }

    /**
     * Display message box with Yes/No for delete post/profile
     */
    public void RemoveListingMessage(final String csListingType,
                                     final String csListingId, final listing.ListingType eListingType) {
        // Any exception while building or showing the dialog is only printed; no delete is started
        // and the listener is not called.
        try {
            // The listing type is inserted into the localized question through String.format, so
            // the string resource is expected to contain one %s placeholder.
            String message = String.format(
                    myContext.getResources().getString(
                            R.string.id_do_you_want_to_delete_text), csListingType);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog));

            // set dialog message
            alertDialogBuilder
                    .setMessage(message)
                    .setTitle(
                            myContext.getResources().getString(
                                    R.string.id_do_you_want_to_delete))
                    .setPositiveButton(
                            myContext.getResources().getString(R.string.id_yes),
                            new DialogInterface.OnClickListener() {
                                // Runs on the UI thread when the user confirms: it records an
                                // analytics event, routes by eListingType to one delete method,
                                // then closes the dialog while that request continues in the
                                // background.
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    CommonMethods
                                            .addActionPerformedEventSectionOnFlurry(
                                                    "DELETE_PROFILE_ALERT",
                                                    "Request", "Deleted");
                                    // For posts the listing type string itself becomes the JSON
                                    // key sent to the server, except that RV_POST (compared
                                    // ignoring case) is sent as AUTO.
                                    if (eListingType == listing.ListingType.ePost) {
                                        String csOperationType = csListingType;
                                        if (csOperationType
                                                .equalsIgnoreCase(AppConstants.RV_POST)) {
                                            csOperationType = AppConstants.AUTO;
                                        }
                                        deletePostListingItem(csOperationType,
                                                csListingId);
                                    } else if (eListingType == listing.ListingType.eProfile) {
                                        // Profiles map their type to a short path segment:
                                        // BUSINESS to abu, COMMUNITY to aco, WORKER to awo. For
                                        // example, a type of business in any letter case with id
                                        // 42 leads to a DELETE on the base URL plus
                                        // /abu/lang/<lang>/id/42.
                                        String csOperationType = "";
                                        if (csListingType
                                                .equalsIgnoreCase(AppConstants.BUSINESS)) {
                                            csOperationType = "abu";
                                        } else if (csListingType
                                                .equalsIgnoreCase(AppConstants.COMMUNITY)) {
                                            csOperationType = "aco";
                                        } else if (csListingType
                                                .equalsIgnoreCase(AppConstants.WORKER)) {
                                            csOperationType = "awo";
                                        }
                                        // An unrecognized profile type leaves the code empty, so
                                        // no request is sent, no progress dialog appears and the
                                        // listener is never called.
                                        if (csOperationType.length() > 0) {
                                            deleteProfileData(csOperationType,
                                                    csListingId);
                                        }
                                    } else if (eListingType == listing.ListingType.eProduct) {
                                        deleteProductData(csListingId);
                                    } else if (eListingType == listing.ListingType.ePromotion) {
                                        deletePromotionListing(csListingId);
                                    }
                                    // Closing the confirmation does not affect the delete already
                                    // running on its worker thread.
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton(
                            myContext.getResources().getString(R.string.id_no),
                            new DialogInterface.OnClickListener() {
                                // Declining only records the analytics event and closes the
                                // dialog; the listener is not notified.
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    CommonMethods
                                            .addActionPerformedEventSectionOnFlurry(
                                                    "DELETE_PROFILE_ALERT",
                                                    "Request", "Cancel");
                                    dialog.cancel();
                                }
                            });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Function for delete posts
    public void deletePostListingItem(final String csPostType,
                                      final String csPostId) {
        // Shown before the thread starts and dismissed by deleteListingHandler. It cannot be
        // cancelled by back press or an outside touch, so the user waits for one of the handler's
        // outcomes.
        progressDialog = ProgressDialog
                .show(myContext,
                        "",
                        myContext
                                .getResources()
                                .getString(
                                        R.string.id_delete),
                        true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            public void run() {
                // Initialize HTTP request
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    String csLang = CommonMethods.getLangCode();
                    // Builds a body such as {"data":{"<type>":"42"},"lang":"<lang>"}, where the
                    // post type chosen in RemoveListingMessage is the key and the post id is its
                    // value.
                    JSONObject postObject = new JSONObject();
                    JSONObject jsonCategory = new JSONObject();
                    jsonCategory.put(csPostType, csPostId);
                    postObject.put("data", jsonCategory);
                    postObject.put("lang", csLang);
                    // Initialize response from server
                    AppResponse appResponse = httpRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + "/deleteposts",
                            postObject.toString(), true);
                    // Only status 200 is parsed. Any other code sends the empty -1 message, which
                    // the handler reports as a network failure and a failed operation.
                    if (appResponse.getStatusCode() == 200) {
                        String csContentData = appResponse.getContentData();
                        Logger.errorLog(csContentData);
                        // Convert content data to JSON object
                        JSONObject jsonResObj = new JSONObject(csContentData);
                        // Carries the parsed object to the handler's thread as msg.obj with what
                        // set to 1.
                        deleteListingHandler.obtainMessage(1, jsonResObj)
                                .sendToTarget();
                    } else {
                        deleteListingHandler.sendEmptyMessage(-1);
                    }

                } catch (Exception e) {
                    // Network errors and unparsable 200 bodies both land here and are reported
                    // with the same localized failure text under code 0, which shows a message box
                    // but does not call the listener.
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(
                            R.string.id_network_response_failure);
                    deleteListingHandler.obtainMessage(0, errorMsg)
                            .sendToTarget();
                }
            }
        }).start();
    }

    // Create a handler when the server response
    @SuppressLint("HandlerLeak")
    Handler deleteListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first for every code, so each response closes the dialog of the most
            // recently started delete.
            progressDialog.dismiss();
            // Check message result
            if (msg.what == 1) {
                try {
                    JSONObject resultObject = (JSONObject) msg.obj;
                    // A response without a result object is dropped after dismissal: no message
                    // box and no listener call.
                    if (resultObject.has("result")) {
                        JSONObject jsonObj = resultObject
                                .getJSONObject("result");
                        String csResult = jsonObj.getString("status");
                        // The status is compared ignoring case, so SUCCESS or Success also count;
                        // any other value is treated as a failure.
                        if (csResult.equalsIgnoreCase("success")) {
                            postListingOperationsListener
                                    .onOperationDone(true);
                        } else {
                            // The reason is shown only when the result also has a code key;
                            // without it, the failure reaches the listener with no message to the
                            // user.
                            if (jsonObj.has("code")) {
                                jsonObj.getString("code");
                                CommonMethods.showMessageBox("",
                                        jsonObj.getString("reason"),
                                        myContext);
                            }
                            postListingOperationsListener
                                    .onOperationDone(false);
                        }
                    }
                    // If JSON data is not available
                } catch (JSONException e) {
                    // Reached when result lacks status or reason, or when either is not usable as
                    // read; the parser's message is shown and the listener is not called.
                    CommonMethods.showMessageBox("", e.getMessage(),
                            myContext);
                }
            }
            // If message response is error
            else if (msg.what == 0) {
                // Code 0 already carries a localized string built on the worker thread.
                String errorMsg = (String) msg.obj;
                CommonMethods.showMessageBox("", errorMsg, myContext);
            }
            // If server returned a non-200 status
            else if (msg.what == -1) {
                // Code -1 has no payload, so the generic failure text is looked up here.
                CommonMethods.showMessageBox("", myContext.getResources()
                        .getString(R.string.id_network_response_failure),
                        myContext);
                postListingOperationsListener.onOperationDone(false);
            }
        }
    };

    // Delete profile data from server
    public void deleteProfileData(final String csOperation, final String csId) {
        // Same flow as deletePostListingItem, but as an HTTP DELETE with everything in the URL
        // path and no request body.
        progressDialog = ProgressDialog
                .show(myContext,
                        "",
                        myContext.getResources().getString(
                                R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    String langCode = CommonMethods.getLangCode();
                    // Example: operation abu, language en and id 42 give /abu/lang/en/id/42,
                    // appended to the release base URL.
                    String appRequest = "/" + csOperation + "/lang/"
                            + langCode + "/id/" + csId;
                    AppResponse appResponse = httpRequest
                            .deleteJSONData(
                                    WorkAppApplication.RELEASE_MODE
                                            .getBaseURL()
                                            + appRequest, true);

                    if (appResponse.getStatusCode() == 200) {
                        String csContentData = appResponse.getContentData();
                        JSONObject jsonres = new JSONObject(csContentData);
                        // The body is logged only after it parsed; a body that is not JSON goes to
                        // the catch and is reported as a network failure.
                        Log.e(AppConstants.TAG, csContentData);
                        deleteListingHandler.obtainMessage(1, jsonres)
                                .sendToTarget();
                    } else {
                        deleteListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(
                            R.string.id_network_response_failure);
                    deleteListingHandler.obtainMessage(0, errorMsg)
                            .sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Deletes a product by id. The request path carries the stored user name and password from
     * AppConstants.appContact as URL-encoded segments, alongside the language and the id.
     */
    public void deleteProductData(final String csProductId) {
        progressDialog = ProgressDialog
                .show(myContext,
                        "",
                        myContext.getResources().getString(
                                R.string.id_delete_product), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    String langCode = CommonMethods.getLangCode();
                    // Resulting shape:
                    // /apr/username/<name>/password/<password>/lang/<lang>/id/<id>. URLEncoder
                    // turns spaces into + and escapes slashes, so each value stays in one path
                    // segment.
                    String productRequest = "/apr/" + "username/"
                            + (URLEncoder.encode(
                            AppConstants.appContact.csUserName, "utf-8"))
                            + "/password/"
                            + (URLEncoder
                            .encode(AppConstants.appContact.csPassword))
                            + "/lang/" + langCode + "/id/" + csProductId;
                    AppResponse appResponse = httpRequest.deleteJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + productRequest, true);
                    // Responses flow into the same handler as post and profile deletes, so success
                    // here also needs result.status to equal success.
                    if (appResponse.getStatusCode() == 200) {
                        String csContentData = appResponse.getContentData();
                        JSONObject jsonres = new JSONObject(csContentData);
                        Log.e(AppConstants.TAG, csContentData);
                        deleteListingHandler.obtainMessage(1, jsonres)
                                .sendToTarget();
                    } else {
                        deleteListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(
                            R.string.id_network_response_failure);
                    deleteListingHandler.obtainMessage(0, errorMsg)
                            .sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Works like deleteProductData except for the apm path prefix, the progress text and the
     * promotion id in the last segment.
     */
    public void deletePromotionListing(final String csPromotionID) {
        progressDialog = ProgressDialog
                .show(myContext,
                        "",
                        myContext.getResources().getString(
                                R.string.id_delete_promotion), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {

            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    String langCode = CommonMethods.getLangCode();
                    String promotionsRequest = "/apm/"
                            + "username/"
                            + (URLEncoder.encode(
                            AppConstants.appContact.csUserName, "utf-8"))
                            + "/password/"
                            + (URLEncoder
                            .encode(AppConstants.appContact.csPassword))
                            + "/lang/" + langCode + "/id/" + csPromotionID;
                    AppResponse appResponse = httpRequest.deleteJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + promotionsRequest, true);
                    if (appResponse.getStatusCode() == 200) {
                        String csContentData = appResponse.getContentData();
                        JSONObject jsonObject = new JSONObject(csContentData);
                        Log.e(AppConstants.TAG, csContentData);
                        deleteListingHandler.obtainMessage(1, jsonObject)
                                .sendToTarget();
                    } else {
                        deleteListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String errorMsg = myContext.getResources().getString(
                            R.string.id_network_response_failure);
                    deleteListingHandler.obtainMessage(0, errorMsg)
                            .sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Post response listener Event
     */
    public interface APostListingOperationsListener extends EventListener {
        /**
         * Called on the handler's thread. It receives true only when result.status is success, and
         * false for any other status or a non-200 response.
         */
        void onOperationDone(boolean isSuccess);
    }

}
