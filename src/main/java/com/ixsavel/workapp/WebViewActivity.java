/*
 * Hosts a payment page in a WebView and reports to the server how the payment ended. The payment,
 * success and cancel URLs come from intent extras. AppWebClient watches each navigated URL for
 * known fragments, sets isSuccess and calls updateServer with the success or cancel URL; the
 * cancel image and the exit dialog make the same call using the current isSuccess. updateServer
 * sends a GET from a background thread, and searchResultHandler then either finishes with isPaid
 * false, or shows a success dialog whose OK finishes with isPaid true, both with RESULT_OK.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;

/**
 * this webview shows the payment page and reports a successful or cancelled payment to the server
 **/
public class WebViewActivity extends Activity {

    // Activity Instance
    WebViewActivity myContext;

    //Buttons
    ImageView btn_cancel;

    // String
    String csPaymentURL = "", csSuccessURL = "", csCancelURL = "";

    /**
     * Set by AppWebClient when it sees a success or cancel URL. It decides which URL updateServer
     * reports and whether the result says isPaid true.
     */
    boolean isSuccess = false;

    //Webview
    WebView webView;

    // Progress Dialog
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonMethods.isBuildBelowLollipop()) {
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");
        // All three URLs must be supplied as extras; csPaymentURL is loaded in init, and the other
        // two are only requested through updateServer.
        Bundle bundle = getIntent().getExtras();
        csPaymentURL = bundle.getString("csPaymentURL");
        csSuccessURL = bundle.getString("csSuccessURL");
        csCancelURL = bundle.getString("csCancelURL");
        init();
    }

    /*
    * *************************************************************************************
    * Method      : OnBackPressed
    * Description :automatically call when Android back button click and this will go back
    *                to previous activity
    * return      : void
    * **************************************************************************************
    */
    @Override
    public void onBackPressed() {
        // The exit dialog is shown only when this is the task root; otherwise back pops the screen
        // without telling the server anything.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else
            super.onBackPressed();
    }

    /*
    * *************************************************************************************
    * Method      : exitMessage
    * Description :Give you exit message whether you want to exit or not
    * return      : void
    * **************************************************************************************
    */
    public void exitMessage() {
        try {
            ContextThemeWrapper builderContext = new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
            AlertDialog.Builder alert = new AlertDialog.Builder(builderContext);
            alert.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            alert.setTitle(getResources().getString(R.string.id_confirm_exit));
            alert.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Yes does not finish directly: it reports to the server, and the handler
                    // finishes the activity once that request returns 200.
                    if (isSuccess)
                        updateServer(csSuccessURL);
                    else
                        updateServer(csCancelURL);
                }
            });
            alert.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    * *************************************************************************************
    * Method      : init
    * Description : this function is used to init all variable and get Intent parameter here
    *               and called in onCreate method of this activity
    * return      : void
    * **************************************************************************************
    */
    public void init() {
        myContext = this;
        btn_cancel = (ImageView) findViewById(R.id.btnCancel);
        webView = (WebView) findViewById(R.id.webView);
        // Fits the page to the screen width and allows pinch zoom while hiding the on-screen zoom
        // buttons.
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // The client is set before loadUrl, so navigations from the payment page go through
        // AppWebClient.
        webView.setWebViewClient(new AppWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Cancel reports the outcome seen so far instead of closing at once; the handler decides
        // whether to finish or show the success dialog.
        btn_cancel.setOnClickListener((View view) -> {
            if (isSuccess)
                updateServer(csSuccessURL);
            else
                updateServer(csCancelURL);

        });
        webView.loadUrl(csPaymentURL);
    }

    /*
    * *************************************************************************************
    * Method      : updateServer
    * Description : Get status from portal after success and cancel of payment
    * return      : void
    * **************************************************************************************
    */
    public void updateServer(String csURL) {
        // show progress dialog
        if (progressDialog != null && progressDialog.isShowing()) {
            // Any earlier dialog is dismissed first, because several triggers can call
            // updateServer one after another and only the newest dialog is kept in the field.
            progressDialog.dismiss();
        }
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Only the response status is checked. 200 posts what 1; any other status, or an
        // exception, posts what 0 with the network-failure text.
        new Thread(() -> {
            // Create object of web service request class
            HttpAppRequest httpJsonRequest = new HttpAppRequest(myContext);
            try {
                if (httpJsonRequest.getJSONData(csURL, true).getStatusCode() == 200) {
                    searchResultHandler.sendEmptyMessage(1);
                } else {
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    searchResultHandler.obtainMessage(0, errorMsg).sendToTarget();
                }

            } catch (Exception exc) {
                exc.printStackTrace();

                //Network error Message
                String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                searchResultHandler.obtainMessage(0, errorMsg).sendToTarget();
            }
        }).start();
    }

    /*
    * *************************************************************************************
    * Method       : searchResultHandler
    * Description  : This handler is used for Receiving messages from other threads and
    *                this handler is associated with main thread and as soon as
    *                it receives data from other background threads then it
    *                update corresponding data on UI
    * Param       : message
    *                1. Message object
    * return      : void
    * **************************************************************************************
    */

    Handler searchResultHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            // hide progress dialog
            progressDialog.dismiss();
            // On what 1, isSuccess false returns isPaid false at once; otherwise the user must
            // confirm the success dialog before the result is set.
            if (message.what == 1) {
                if (!isSuccess) {
                    Intent intent = getIntent();
                    intent.putExtra("isPaid", false);
                    setResult(RESULT_OK, intent);
                    finish();
                } else
                    showSuccessPaymentMessage();
            } else if (message.what == 0) {
                //Network error Message
                String msg = (String) message.obj;
                // After a failure the page stays open, so the user can try again through cancel or
                // back.
                CommonMethods.showMessageBox("", msg, myContext);
            }
        }
    };

    /*
    * *************************************************************************************
    * Method      : showSuccessPaymentMessage
    * Description : Show Success message that your Payment is successful
    * return      : void
    * **************************************************************************************
    */
    public void showSuccessPaymentMessage() {
        // The dialog uses the same light device-default dialog theme as the exit prompt.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

        builder.setTitle(getResources().getString(R.string.id_my_cart_checkout))
                .setMessage(getResources().getString(R.string.id_checkout_order_processed_successfully))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The launching intent is reused as the result, so it carries its original
                        // extras plus isPaid.
                        Intent intent = getIntent();
                        intent.putExtra("isPaid", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Routes every link the page follows back into this WebView, and reports the payment outcome
     * when a URL matches one of the cancel or success fragments below.
     */
    public class AppWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e(AppConstants.TAG, "WEB URL =   " + url);
            // A URL containing any of these cancel fragments sets isSuccess false and reports the
            // cancel URL; the page keeps loading either way.
            if (url.contains("expresscheckoutincontextremembermeflow?execution=e1s3") || url.contains("expresscheckoutincontextremembermeflow?execution=e2s3")
                    || url.contains("_eventId_cancel") || url.contains("closewindow?execution=e3s1") || url.contains("rapi/cancelpayment?")) {
                isSuccess = false;
                updateServer(csCancelURL);
            }
            // A URL containing either success fragment sets isSuccess true and reports the success
            // URL.
            if (url.contains("corepay?execution=e2s2") || url.contains("rapi/updatepayment?")) {
                isSuccess = true;
                updateServer(csSuccessURL);

            }
            // The URL is loaded in this WebView and true is returned, so links are handled here
            // and do not open in another app.
            view.loadUrl(url);
            return true;
        }
    }
}
