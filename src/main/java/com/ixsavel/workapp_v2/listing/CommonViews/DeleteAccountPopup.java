/*
 * Deletes the signed-in account in steps. A password dialog leads to a yes/no confirmation, then
 * the delete request runs on a worker thread and its result comes back through
 * deleteAccountHandler. The order is initPopup, then showConfirmMessageBox, then DeleteAccount,
 * then handleMessage; editPassword, progressDialog and mListener are shared between these steps.
 * Message what 1 carries the parsed JSON reply, 0 carries a failure text and -1 marks a reply
 * whose status is not 200.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteAccountPopup {

    Context myContext;
    LayoutInflater inflater;
    /**
     * Created in DeleteAccount and dismissed by the handler for every message it receives.
     */
    ProgressDialog progressDialog = null;

    public DeleteAccountPopup(Context myContext, LayoutInflater inflater){
        this.myContext = myContext;
        this.inflater = inflater;
    }

    /**
     * Kept as a field because DeleteAccount reads the password after the password dialog has been
     * dismissed.
     */
    EditText editPassword;
    ImageView imageEye;

    public void initPopup() {

        View viewInflated = inflater.inflate(R.layout.popup_delete_account, null);

        ImageView btnCancel = (ImageView) viewInflated.findViewById(R.id.btnCancel);
        imageEye = (ImageView) viewInflated.findViewById(R.id.imageEye);
        editPassword = (EditText) viewInflated.findViewById(R.id.editPassword);
        LinearLayout btnDeleteAccount = (LinearLayout) viewInflated.findViewById(R.id.btnDeleteAccount);

        final Dialog deleteAccountDialog = new Dialog(myContext);
        deleteAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteAccountDialog.setContentView(viewInflated);

        // A transparent window background leaves only the inflated layout's own drawing visible
        // around the content.
        deleteAccountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel records an analytics action event with the fixed labels shown, then
                // closes the dialog without deleting anything.
                CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART",
                        "Exit");
                deleteAccountDialog.dismiss();
            }
        });

        imageEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between hidden and visible password input by comparing the whole input
                // type value; any other type is switched to the hidden password type. The cursor
                // is then placed back at the end of the text.
                if (editPassword.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    editPassword.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD));
                } else {
                    editPassword.setInputType((InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                }
                editPassword.setSelection(editPassword.getText().length());
            }
        });

        btnDeleteAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The confirmation opens before the password dialog closes; editPassword still
                // holds the typed text for DeleteAccount.
                showConfirmMessageBox();
                deleteAccountDialog.dismiss();
            }

        });

        deleteAccountDialog.show();
    }

    public void showConfirmMessageBox() {

        try {
            // Uses a light dialog theme. Yes runs DeleteAccount; No only closes the box, and any
            // exception while building it is printed.
            new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog))
                    .setMessage(myContext.getResources().getString(
                            R.string.id_delete_account_confirm_message))
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DeleteAccount();
                                }
                            })
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void DeleteAccount() {
        // The progress dialog cannot be cancelled by the back button or an outside touch, so it
        // stays up until the handler dismisses it.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_delete_account), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        new Thread(new Runnable() {

            public void run() {
                final HttpAppRequest appRequest = new HttpAppRequest(myContext);

                try {
                    // Request body shape: {"data":{"email":the stored user name,"password":the
                    // trimmed password},"lang":the current language code}, sent with putJSONData
                    // to the release base URL plus /deleteworkappuser.
                    final JSONObject params = new JSONObject();

                    final JSONObject mainData = new JSONObject();
                    mainData.put("email", AppConstants.appContact.csUserName);
                    mainData.put("password", editPassword.getText().toString().trim());

                    params.put("data", mainData);
                    params.put("lang", CommonMethods.getLangCode());

                    final AppResponse response = appRequest.putJSONData(
                            WorkAppApplication.RELEASE_MODE.getBaseURL()
                                    + "/deleteworkappuser", params.toString(), true);

                    // A 200 status is parsed and sent as what 1. Any other status sends -1, which
                    // the handler uses only to dismiss the progress dialog.
                    if (response.getStatusCode() == 200) {

                        final String strResult = response.getContentData();

                        Log.e(AppConstants.TAG, strResult);
                        final JSONObject reqObject = new JSONObject(strResult);
                        deleteAccountHandler.obtainMessage(1, reqObject).sendToTarget();


                    } else {
                        deleteAccountHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    // A JSON parse error or any other exception sends what 0 with the localized
                    // network-failure text.
                    ex.printStackTrace();
                    String failure = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteAccountHandler.obtainMessage(0, failure).sendToTarget();

                }
            }
        }).start();
    }

    OnDeleteAccountListener mListener = null;

    public void setListener(OnDeleteAccountListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Created without a looper argument, so it binds to the thread that constructs this popup;
     * results are handled there, not on the worker thread.
     */
    Handler deleteAccountHandler = new Handler() {

        public void handleMessage(Message msg) {
            // Dismissed first for every message, including -1, which shows nothing else.
            progressDialog.dismiss();
            if (msg.what == 1) {
                try {
                    final JSONObject reqObject = (JSONObject) msg.obj;

                    // A success status calls mListener. A non-success reply with a code shows its
                    // reason text. A reply without result, or a non-success without code, shows
                    // nothing.
                    if (reqObject.has("result")) {
                        final JSONObject resultObj = reqObject.getJSONObject("result");

                        if (resultObj.getString("status").equalsIgnoreCase("success") && msg.what == 1) {
                            mListener.onAccountDeleted();
                        } else if (resultObj.has("code")) {
                            resultObj.getString("code");

                            CommonMethods.showMessageBox("", resultObj.getString("reason"), myContext);
                        }
                    }
                } catch (JSONException e) {
                    // A missing status or reason field throws here, and the exception message is
                    // shown instead.
                    CommonMethods.showMessageBox("",e.getMessage(),myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }

    };

    /**
     * Called only after the server reports success for the deletion.
     */
    public interface OnDeleteAccountListener {
        void onAccountDeleted();
    }
}
