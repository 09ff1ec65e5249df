/*
 * Deletes one uploaded file on the server by its URL, optionally after a YES/CANCEL confirmation
 * dialog worded for an image or a video. The delete runs on a worker thread that PUTs to the
 * deletefile path and posts its outcome to a Handler bound to the constructing thread. That
 * handler dismisses the progress dialog and reports back through DeleteMediaListener with the
 * position that was passed in. deleteMedia stores its arguments in fields, which the confirmation
 * dialog and the worker read later.
 */
package com.ixsavel.workapp_v2.common_api_call;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMediaApiCall {

    private Context myContext;
    private ProgressDialog progressDialog;
    private DeleteMediaListener deleteMediaListener;
    private String csMediaUrl="";
    /**
     * Passed back unchanged to onMediaDeleted so the caller can tell which item went. It is never
     * sent to the server.
     */
    private int nPosition=0;
    /**
     * isImage only chooses the dialog wording, and isShowConfirmation decides whether deleteMedia
     * asks before deleting.
     */
    private boolean isImage=true,isShowConfirmation=false;

    public DeleteMediaApiCall(Context context) {
        myContext = context;
    }

    Handler deleteImageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    // Handles two reply shapes: a nested result object with status and an optional
                    // reason, or a flat object that reports an error through code and reason.
                    if(jsonObject.has("result")){
                        JSONObject jObject = jsonObject.getJSONObject("result");
                        // getString throws when status is missing, so a result object without
                        // status ends in the catch, which shows the JSON error text.
                        if (jObject.getString("status").equalsIgnoreCase("success")) {
                            deleteMediaListener.onMediaDeleted(nPosition);
                        } else {
                            if (jObject.has("reason")) {
                                CommonMethods.showMessageBox("", jObject.getString("reason"), myContext);
                            }
                            deleteMediaListener.onDeletionFailed();
                        }
                    }else {
                        // A flat reply with no code key shows nothing and calls neither listener
                        // method.
                        JSONObject jObject = jsonObject;
                        String message = "";
                        if (jObject.has("code")) {
                            // If code is present but reason is missing, this line throws and
                            // control goes to the catch.
                            message = jObject.getString("reason");

                            CommonMethods.showMessageBox("", message, myContext);
                            deleteMediaListener.onDeletionFailed();
                        }
                    }
                } catch (JSONException e) {
                    // A JSON error shows its message but does not call onDeletionFailed.
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }

            } else if (msg.what == 0) {
                String res = (String) msg.obj;
                CommonMethods.showMessageBox("", res, myContext);
            }
        }
    };

    public void setListener(DeleteMediaApiCall.DeleteMediaListener listener) {
        this.deleteMediaListener = listener;
    }

    /**
     * Example: deleteMedia(3, url, false, true) shows the video wording, and on YES posts the
     * delete; a success reply then calls onMediaDeleted(3).
     */
    public void deleteMedia(int nPosition, String csMediaUrl,boolean isImage,boolean isShowConfirmation){
        this.nPosition = nPosition;
        this.csMediaUrl = csMediaUrl;
        this.isShowConfirmation = isShowConfirmation;
        this.isImage=isImage;
        if(isShowConfirmation){
            showConfirmationDialog();
        }else {
            deleteCurrentMedia();
        }
    }

    private void showConfirmationDialog() {
        try {
            String title = "";
            String message = "";

            title = myContext.getResources().getString(R.string.id_confirm_deletion).toUpperCase();
            if(isImage){
                // String.format fills the localized template with the lowercased image or video
                // word.
                message = String.format(
                        myContext.getResources().getString(R.string.id_image_video_deletion_message),myContext.getResources().getString(R.string.id_msg_image).toLowerCase());
            }else {
                message = String.format(
                        myContext.getResources().getString(R.string.id_image_video_deletion_message),myContext.getResources().getString(R.string.id_msg_video).toLowerCase());
            }

            // Wrapping the context in the light device-default dialog theme gives the dialog that
            // theme, whatever theme the calling context has.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));

            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(myContext.getResources().getString(R.string.id_yes).toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The request starts before the confirmation closes. cancel only dismisses the
                    // confirmation.
                    deleteCurrentMedia();
                    dialog.cancel();

                }
            });
            builder.setNegativeButton(myContext.getResources().getString(R.string.id_cancel).toUpperCase(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only printed, so no deletion and
            // no listener call follow.
            e.printStackTrace();
        }
    }

    private void deleteCurrentMedia() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mRequest = new HttpAppRequest(myContext);
                AppResponse response;
                try {
                    JSONObject mainJson=new JSONObject();
                    JSONObject resultJson=new JSONObject();


                    // The server receives the same URL string that was given to deleteMedia.
                    resultJson.put("file",csMediaUrl);

                    mainJson.put("data",resultJson);
                    mainJson.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, mainJson.toString());
                    response = mRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deletefile",
                            mainJson.toString(), true);

                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Log.e(AppConstants.TAG,strResponse);
                        JSONObject jsonResObject = new JSONObject(strResponse);

                        deleteImageHandler.obtainMessage(1, jsonResObject).sendToTarget();
                        return;
                    } else {
                        // The handler has no -1 branch, so a non-200 reply only dismisses the
                        // progress dialog.
                        deleteImageHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the other requests, this reports the raw exception message rather
                    // than a localized string.
                    String res = e.getMessage();
                    deleteImageHandler.obtainMessage(0, res).sendToTarget();
                }
            }
        }).start();
    }

    public interface DeleteMediaListener extends EventListener {
        public void onMediaDeleted(int position);
        public void onDeletionFailed();
    }
}
