/*
 * Fetches the user's saved payment gateways from the server on a background thread and returns
 * them on the handler's thread as a list of id/nickname options. getMyPaymentGateWays shows a
 * non-cancelable progress dialog, then the worker thread sends a PUT and posts the result to
 * addUpdateHandler: what 1 with the parsed JSON, -1 for a non-200 status, 0 with a failure text on
 * any exception. The handler dismisses the dialog, builds the list and always passes it to the
 * registered MyPaymentGatewaysListener, so setOnGetPaymentGateway must be called before the fetch.
 */
package com.ixsavel.workapp_v2.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPaymentGateways {
    Context myContext;

    ProgressDialog progressDialog;
    MyPaymentGatewaysListener myPaymentGatewaysListener = null;
    AddPaymentGatewayListener addPaymentGatewayListener = null;
    public MyPaymentGateways(Context context)
    {
        myContext = context;
    }
    public void  setOnGetPaymentGateway(MyPaymentGatewaysListener listener)
    {
        myPaymentGatewaysListener = listener;
    }
    public void  setOnAddPaymentGateway(AddPaymentGatewayListener listener)
    {
        addPaymentGatewayListener = listener;
    }
    public void getMyPaymentGateWays()
    {
        // Must run on the UI thread, because the dialog is shown here and dismissed later in
        // addUpdateHandler.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // ------- Thread to fetch the user's payment gateways ------------//
        Thread addUpdateThread = new Thread(new Runnable() {
            public void run() {
                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
                try {
                    // The request body is an empty JSON object, so the endpoint gets no
                    // parameters.
                    JSONObject objData = new JSONObject();
                    AppResponse response = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL()+"/mypaymentgateways", objData.toString(), true);
                    if (response.getStatusCode() == 200) {
                        String responseString = response.getContentData();
                        Log.e(AppConstants.TAG, responseString);
                        JSONObject responseObj = new JSONObject(responseString);


                        // Code 1 carries the already parsed JSONObject, so the handler only reads
                        // fields and does not parse text.
                        addUpdateHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else {
                        // Code -1 carries no text, so the handler shows no message and delivers an
                        // empty list.
                        addUpdateHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    String failureMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    addUpdateHandler.obtainMessage(0, failureMessage).sendToTarget();
                }
            }
        });
        addUpdateThread.start();

    }

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates this object, so MyPaymentGateways must be constructed on the UI thread.
     */
    Handler addUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            // The list is created before any branch, so the listener receives an empty list on
            // failure, never null.
            ArrayList<OptionType> paymentGatewayList = new ArrayList<>();
            if (msg.what == 1) {
                try {

                    JSONObject responseObj = (JSONObject) msg.obj;

                    // A response without the "mypaymentgateways" key is treated as having no
                    // gateways.
                    if (responseObj.has("mypaymentgateways")) {
                        JSONArray jsonArray = responseObj.getJSONArray("mypaymentgateways");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // getString throws if either field is missing; the catch then shows
                            // the error and the entries parsed so far are still delivered, e.g.
                            // three items with the second one broken yield a list of one.
                            String id = jsonObject.getString("UserPaymentGatewayId");
                            String nickName = jsonObject.getString("UserPaymentGatewayNickName");
                            paymentGatewayList.add(new OptionType(id, nickName));
                        }
                    }

                } catch (JSONException jerror) {
                    CommonMethods.showMessageBox("", jerror.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String failureMessage = (String) msg.obj;
                CommonMethods.showMessageBox("", failureMessage, myContext);
            }
             // Runs for every message code, including -1 and 0.
             myPaymentGatewaysListener.onGetPaymentGatewayList(paymentGatewayList);
        }
    };

    public interface  MyPaymentGatewaysListener extends EventListener
    {
        public void onGetPaymentGatewayList(ArrayList<OptionType> paymentGatewayList);
    }
    public interface  AddPaymentGatewayListener extends  EventListener
    {
        public void  addPaymentGatewayListener();
        public void  onFail();
    }

}
