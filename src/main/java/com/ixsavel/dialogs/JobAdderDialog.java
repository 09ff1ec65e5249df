/*
 * Asks for a client id and checks it against the server together with the business id given at
 * construction, then reports the outcome through OnChangeListener. Submitting a non-empty id
 * starts callForJobAdder and dismisses this dialog at once. callForJobAdder shows a blocking
 * progress dialog and sends the request on a new thread. The thread posts the result to
 * jobAdderHandler: what 1 carries the parsed response, 0 an exception message, and -1 means a
 * non-200 status. The handler closes the progress dialog and opens a success alert, which leads to
 * onSubmit, or a retry alert, which leads to onFailed.
 */
package com.ixsavel.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class JobAdderDialog extends Dialog {

    private EditText editText;
    private TextView submit;
    private TextView skip;
    private LinearLayout btnSubmit;
    private LinearLayout btnSkip;
    private OnChangeListener listener = null;
    /**
     * Created in callForJobAdder and dismissed by jobAdderHandler when any result message arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * Context from the constructor; the progress dialog, both alerts, resource strings and the
     * HTTP request are all built on it.
     */
    private Context myContext;
    /**
     * Trimmed id taken from the field on submit and read by the background thread when it builds
     * the request body.
     */
    String csClientId;
    private String csBusinessId;


    public JobAdderDialog(Context context, String businessId) {
        super(context);
        this.myContext = context;
        this.csBusinessId = businessId;
        init();
    }

    public interface OnChangeListener {
        void onSkip();

        void onSubmit();

        /**
         * isResend is true when the user answers yes to trying again, and false when they choose
         * skip.
         */
        void onFailed(boolean isResend);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.jobadderdialog, null);
        editText = (EditText) view.findViewById(R.id.editText);
        skip = (TextView) view.findViewById(R.id.skip);
        submit = (TextView) view.findViewById(R.id.submit);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSkip = (LinearLayout) view.findViewById(R.id.btnSkip);


        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(view);

        getWindow().setLayout(CommonMethods.dpToPx(360, getContext()), CommonMethods.dpToPx(200, getContext()));

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                csClientId = editText.getText().toString().trim();
                // An empty id ignores the tap: no request is sent, no listener call is made, and
                // the dialog stays open.
                if (!CommonMethods.isEmpty(csClientId)) {
                    // The request starts before this dialog is dismissed; its progress and result
                    // dialogs are separate windows on myContext.
                    callForJobAdder();
                    dismiss();
                }
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip notifies the listener and closes without contacting the server.
                if (listener != null) {
                    listener.onSkip();
                }

                dismiss();

            }
        });


    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public void setJobAdderId(String id) {
        // Pre-fills the id field; submit still reads and trims whatever the field holds at tap
        // time.
        editText.setText(id);
    }

    public void callForJobAdder() {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        // Not cancelable by back or touch-outside, so only jobAdderHandler closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // The network call runs off the main thread, because Android rejects network access on the
        // UI thread.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                HttpAppRequest request = new HttpAppRequest(myContext);
                try {
                    // The body takes the form
                    // {"data":{"clientid":…,"BusinessProfileId":…},"lang":…}.
                    JSONObject reqObj = new JSONObject();
                    JSONObject clientIdObj = new JSONObject();
                    clientIdObj.put("clientid", csClientId);
                    clientIdObj.put("BusinessProfileId", csBusinessId);
                    reqObj.put("data", clientIdObj);
                    reqObj.put("lang", CommonMethods.getLangCode());
                    Log.e(AppConstants.TAG, reqObj.toString());
                    AppResponse appResponse = request
                            .putJSONData(
                                    WorkAppApplication.RELEASE_MODE.getBaseURL()
                                            + "/checkjobadderclientid",
                                    reqObj.toString(), true);
                    // Only status 200 is parsed. Any other code sends -1 with no payload, and the
                    // handler then only closes the progress dialog.
                    if (appResponse.getStatusCode() == 200) {
                        String response = appResponse.getContentData();
                        Log.e(AppConstants.TAG, response);
                        // Parsing happens on the worker thread; a malformed body lands in the
                        // catch below as what 0.
                        JSONObject obj = new JSONObject(response);
                        jobAdderHandler.obtainMessage(1, obj).sendToTarget();
                    } else {
                        jobAdderHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    jobAdderHandler.obtainMessage(0, e.getMessage())
                            .sendToTarget();
                }

            }
        });
        thread.start();

    }

    /**
     * A Handler built with no looper argument binds to the thread that constructs the dialog, so
     * handleMessage runs there rather than on the worker.
     */
    Handler jobAdderHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first for every message code, including -1, so the progress spinner never
            // stays up.
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject responseObj = (JSONObject) msg.obj;
                    // A response without "result" shows nothing and calls no listener method.
                    if (responseObj.has("result")) {
                        JSONObject resultObject = responseObj.getJSONObject("result");
                        String status = resultObject.getString("status");
                        String message = resultObject.getString("message");
                        // Compared case-insensitively, so "SUCCESS" also counts as success. In
                        // that case the server's message becomes the alert title.
                        if (status.equalsIgnoreCase("success")) {
                            alertDialogJobberSuccess(message, myContext.getResources().getString(R.string.id_jobadder_added));
                        } else {
                            // Any other status shows the not-found alert; the server's message is
                            // not used.
                            alertDialogJobber(myContext.getResources().getString(R.string.id_jobadder_not_found), myContext.getResources().getString(R.string.id_add_jobadder_again));
                        }
                    }
                } catch (JSONException e) {
                    // Raised when "result", "status" or "message" is missing or has the wrong
                    // type; the parser's message is shown.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };

    /**
     * The positive button, labelled skip, reports onFailed(false). The negative button, labelled
     * yes, reports onFailed(true) so the caller can ask for the id again.
     */
    public void alertDialogJobber(String title, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(myContext);

        alertDialog
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(
                        myContext.getResources().getString(R.string.id_skip),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onFailed(false);
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(
                        myContext.getResources().getString(R.string.id_yes),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onFailed(true);
                                }
                                dialog.dismiss();
                            }
                        }).setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alert = alertDialog.create();

        alert.show();
    }


    /**
     * Its only button, labelled OK, reports onSubmit, so a successful check is confirmed to the
     * caller only after the user acknowledges it.
     */
    public void alertDialogJobberSuccess(String title, String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(myContext);

        alertDialog
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(
                        myContext.getResources().getString(R.string.id_ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onSubmit();
                                }
                                dialog.dismiss();
                            }
                        });

        AlertDialog alert = alertDialog.create();

        alert.show();
    }
}
