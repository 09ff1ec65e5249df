/*
 * Adds, updates, deletes and lists a user's payment gateways by sending JSON bodies with PUT to
 * the userpaymentgateways path of the configured base URL. Each public operation shows a
 * non-cancelable progress dialog and runs its request on a new worker thread. The worker posts the
 * outcome to that operation's own Handler, which runs on the thread that built this object,
 * dismisses the dialog and calls the matching listener. Add and update take their form values from
 * the AccountSettingInfo given to the constructor, while the list handler builds fresh
 * AccountSettingInfo objects from the reply. Set the matching listener before an operation starts,
 * because its success path calls the listener directly.
 */
package com.ixsavel.workapp_v2.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentGatewayOperations {

    Context myContext;
    GetPaymentGatewayListener getPaymentGatewayListener = null;
    AddPaymentGatewayListener addPaymentGatewayListener = null;
    DeletePaymentGatewayListener deletePaymentGatewayListener = null;
    /**
     * Source of every value AddPaymentGateway sends. It is read inside the worker's run method, so
     * the values it holds when the thread builds the body are the ones sent.
     */
    AccountSettingInfo accountSettingInfo;
    /**
     * Shared by all three operations. Each call replaces it with a new dialog, and whichever
     * handler receives the next message dismisses the dialog stored here.
     */
    ProgressDialog progressDialog;

    public PaymentGatewayOperations(Context context, AccountSettingInfo accountSettingInfo)
    {
        myContext = context;
        this.accountSettingInfo = accountSettingInfo;

    }

    public void setListener(GetPaymentGatewayListener listener)
    {
        this.getPaymentGatewayListener = listener;
    }

    public void setOnAddPaymentGateway(AddPaymentGatewayListener listener)
    {
        this.addPaymentGatewayListener = listener;
    }

    public void setOnDeletePaymentGateway(DeletePaymentGatewayListener listener)
    {
        this.deletePaymentGatewayListener = listener;
    }


    /**
     * Sends an add when the flag is true and an update when it is false. Only the update adds
     * UserPaymentGatewayId, which names the record to change. Example: isDefault true with the
     * flag false gives
     * {data:{...,UserPaymentGatewayDefaultInd:"1",UserPaymentGatewayId:...},lang:...,mode:"update"}.
     */
    public void AddPaymentGateway(final boolean isAddPaymentGateWay)
    {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_payment_gateway), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mRequest = new HttpAppRequest(myContext);
                AppResponse response;
                try {
                    JSONObject paymentGatewayParam = new JSONObject();

                    paymentGatewayParam.put("UserPaymentGatewayAuthRef1", accountSettingInfo.csMerchantEmail);
                    paymentGatewayParam.put("UserPaymentGatewayNickName", accountSettingInfo.csNickNamePayment);
                    // paymentGateway and paymentGatewayCurrency are dereferenced here, so both
                    // must be set on accountSettingInfo before the call.
                    paymentGatewayParam.put("PaymentGatewayId", accountSettingInfo.paymentGateway.csOptionID);
                    paymentGatewayParam.put("UserPaymentGatewayCurrencyCountryId", accountSettingInfo.paymentGatewayCurrency.csCountryID);
                    // The default flag is sent as the string "1" or "0", not as a JSON boolean.
                    paymentGatewayParam.put("UserPaymentGatewayDefaultInd", accountSettingInfo.isDefault ? "1" : "0");
                    if (!isAddPaymentGateWay) {
                        paymentGatewayParam.put("UserPaymentGatewayId", accountSettingInfo.csPaymentGatewayId);
                    }

                    String lang = CommonMethods.getLangCode();

                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("data", paymentGatewayParam);
                    jsonObj1.put("lang", lang);
                    jsonObj1.put("mode", isAddPaymentGateWay ? "add" : "update");

                    // Add, update, delete and list all PUT to this same path. Add, update and
                    // delete differ in their data and mode fields, and the list call sends an
                    // empty object.
                    response = mRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/userpaymentgateways", jsonObj1.toString(), true);

                    // Only a 200 reply is parsed. If its body is not valid JSON, the JSONObject
                    // constructor throws and the catch below posts what = 0 with the
                    // network-failure text instead.
                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);
                        JSONObject jsonResObject = new JSONObject(strResponse);

                        // what = 1 hands the parsed reply to the handler on its Looper thread.
                        addPaymentGatewayListingHandler.obtainMessage(1, jsonResObject).sendToTarget();
                        return;
                    } else {
                        // what = -1 carries no object. The add handler has no branch for it, so
                        // the dialog is dismissed and nothing else happens.
                        addPaymentGatewayListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a JSONException while building the body or parsing
                    // the reply, is turned into what = 0 with a localized failure string.
                    String res = myContext.getResources().getString(R.string.id_network_response_failure);

                    addPaymentGatewayListingHandler.obtainMessage(0, res).sendToTarget();

                }
            }
        }).start();

    }

    /**
     * Sends only the given id with mode delete, and does not read accountSettingInfo.
     */
    public void deletePaymentGateway(final String userPaymentGatewayId)
    {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_payment_gateway), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mRequest = new HttpAppRequest(myContext);
                AppResponse response;
                try {
                    JSONObject paymentGatewayParam = new JSONObject();

                    paymentGatewayParam.put("UserPaymentGatewayId", userPaymentGatewayId);

                    String lang = CommonMethods.getLangCode();

                    JSONObject jsonObj1 = new JSONObject();
                    jsonObj1.put("data", paymentGatewayParam);
                    jsonObj1.put("lang", lang);
                    jsonObj1.put("mode", "delete");

                    response = mRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/userpaymentgateways", jsonObj1.toString(), true);

                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);
                        JSONObject jsonResObject = new JSONObject(strResponse);

                        deletePaymentGatewayListingHandler.obtainMessage(1, jsonResObject).sendToTarget();
                        return;
                    } else {
                        deletePaymentGatewayListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String res = myContext.getResources().getString(R.string.id_network_response_failure);

                    deletePaymentGatewayListingHandler.obtainMessage(0, res).sendToTarget();

                }
            }
        }).start();

    }

    /**
     * Posts an empty JSON object, with no lang, mode or data. Its dialog uses the updating text
     * rather than the payment gateway text.
     */
    public void getPaymentGatewayList()
    {
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_updating), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest mRequest = new HttpAppRequest(myContext);
                AppResponse response;
                try {
                    JSONObject jsonObj = new JSONObject();

                    response = mRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/userpaymentgateways", jsonObj.toString(), true);

                    if (response.getStatusCode() == 200) {
                        String strResponse = response.getContentData();
                        Logger.errorLog(strResponse);
                        JSONObject jsonResObject = new JSONObject(strResponse);

                        getPaymentGatewayListingHandler.obtainMessage(1, jsonResObject).sendToTarget();
                        return;
                    } else {
                        getPaymentGatewayListingHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String res = myContext.getResources().getString(R.string.id_network_response_failure);

                    getPaymentGatewayListingHandler.obtainMessage(0, res).sendToTarget();

                }
            }
        }).start();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * the dialog and listener calls below happen on that thread even though the request ran
     * elsewhere.
     */
    Handler getPaymentGatewayListingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            // The listener is reached only when a what = 1 reply contains paymentgateways. A reply
            // without that key, or a -1 or 0 message, never calls onGetPaymentGatewayList.
            ArrayList<AccountSettingInfo> settingInfos = new ArrayList<>();

            if (msg.what == 1) {
                try {
                    JSONObject jObject = (JSONObject) msg.obj;
                    if (jObject.has("paymentgateways"))
                    {
                        JSONArray paymentGatewayArray = jObject.getJSONArray("paymentgateways");

                        // Each array element becomes one new AccountSettingInfo, and an empty
                        // array passes an empty list to the listener. A missing field in any
                        // element throws JSONException, which leaves the loop, so the listener
                        // gets nothing at all.
                        for (int i = 0; i < paymentGatewayArray.length(); i++)
                        {
                            JSONObject paymentGatewayObject = paymentGatewayArray.getJSONObject(i);

                            AccountSettingInfo accountSettingInfo =
                                    new AccountSettingInfo();
                            accountSettingInfo.csPaymentGatewayId="" +paymentGatewayObject.getString("UserPaymentGatewayId");
                            accountSettingInfo.csNickNamePayment=""+paymentGatewayObject.getString("UserPaymentGatewayNickName");
                            accountSettingInfo.csPaymentGatewayName=""+paymentGatewayObject.getString("PaymentGatewayName");
                            accountSettingInfo.csMerchantEmail=""+paymentGatewayObject.getString("MerchantEmail");
                            accountSettingInfo.csCurrencyName=""+paymentGatewayObject.getString("CurrencyCode");
                            accountSettingInfo.csCurrencySymbol=""+paymentGatewayObject.getString("CurrencySymbol");
                            settingInfos.add(accountSettingInfo);

                        }

                        getPaymentGatewayListener.onGetPaymentGatewayList(settingInfos);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == 0) {
                String res = (String) msg.obj;
                CommonMethods.showMessageBox("", res, myContext);
            }
        }
    };

    /**
     * Calls the listener, always with true, only when status equals success ignoring case. Any
     * other status, a missing status, or a -1 message dismisses the dialog without calling it.
     */
    Handler deletePaymentGatewayListingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            if (msg.what == 1) {
                try {
                    JSONObject jObject = (JSONObject) msg.obj;
                    if (jObject.has("status"))
                    {
                        if (jObject.getString("status").equalsIgnoreCase("success"))
                            deletePaymentGatewayListener.deletePaymentGatewayListener(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what == 0) {
                String res = (String) msg.obj;
                CommonMethods.showMessageBox("", res, myContext);
            }
        }
    };

    /**
     * Uses the same success test as the delete handler. The listener only ever receives true, and
     * a reply whose status is missing or is anything other than success calls nothing.
     */
    Handler addPaymentGatewayListingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();

            // This handler acts on what = 1; a network failure (what = 0) shows the failure
            // message.
            if (msg.what == 1) {
                try {
                    JSONObject jObject = (JSONObject) msg.obj;
                    if (jObject.has("status"))
                    {
                        if (jObject.getString("status").equalsIgnoreCase("success"))
                            addPaymentGatewayListener.addPaymentGatewayListener(true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else if (msg.what == 0) {
                String res = (String) msg.obj;
                CommonMethods.showMessageBox("", res, myContext);
            }
        }
    };


    /**
     * Receives the parsed gateway list on the handler's thread, once per successful list reply.
     */
    public interface GetPaymentGatewayListener extends EventListener
    {
        public void onGetPaymentGatewayList(ArrayList<AccountSettingInfo> accountSettingInfos);

    }

    /**
     * The delete handler calls deletePaymentGatewayListener with true when the server reports
     * success.
     */
    public interface DeletePaymentGatewayListener extends EventListener
    {
        public void deletePaymentGatewayListener(boolean isDeleted);
        public void onFail();


    }

    /**
     * The add handler calls addPaymentGatewayListener with true on success, for both add and
     * update requests.
     */
    public interface AddPaymentGatewayListener extends EventListener
    {
        public void addPaymentGatewayListener(boolean isAdded);
        public void onFail();

    }


}
