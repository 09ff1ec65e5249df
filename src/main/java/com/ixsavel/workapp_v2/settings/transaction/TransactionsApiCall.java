/*
 * Fetches a user's sales and purchase history and single-order details, and submits order status
 * changes, through a JSON HTTP API. Each public request method first shows a non-cancelable
 * progress dialog. It then builds a body of the form {"lang": code, "data": {...}} and sends it on
 * a new background thread. The parsed reply, or an error string, goes as a Message to the Handler
 * paired with that request. That Handler dismisses the dialog, turns the JSON into Transaction or
 * OrderInfo objects and reports to the registered listener. The listeners must be set before the
 * matching request is made, because the handlers call them without checking.
 */
package com.ixsavel.workapp_v2.settings.transaction;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.OrderItem;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.settings.transaction.classes.OrderInfo;
import com.ixsavel.workapp_v2.settings.transaction.classes.Transaction;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance holds a single Context, used for the dialogs, string resources, HTTP requests and
 * message boxes, plus one listener of each kind.
 */
public class TransactionsApiCall {
    Context myContext;
    /**
     * Used only by the history handler; set through setTransactionHistoryListener.
     */
    private TransactionHistoryListener myTransactionsListener;
    /**
     * Used only by the order details handler; set through setOrderDetailsListener.
     */
    private OrderDetailsListener orderDetailsListener;

    /**
     * Shared by all three request methods: each call replaces it, and whichever handler runs next
     * dismisses the dialog stored here at that moment.
     */
    ProgressDialog progressDialog;
    public TransactionsApiCall(Context context) {
        this.myContext = context;
    }

    public void setOrderDetailsListener(OrderDetailsListener listener) {
        this.orderDetailsListener = listener;
    }
    public void setTransactionHistoryListener(TransactionHistoryListener listener) {
        this.myTransactionsListener = listener;
    }



    /**
     * Created with the no-argument Handler constructor, so handleMessage runs on the looper of the
     * thread that built this object, not on the worker thread. The worker sends what=1 with a
     * parsed JSONObject, or what=0 with a localized error string.
     */
    Handler gettransactionhistoryhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if(msg.what == 1) {
                try {
                    JSONObject jResponse = (JSONObject) msg.obj;
                    Logger.errorLog("TRAN", ""+jResponse.toString());
                    // When the reply has no "myorders" key, the dialog is dismissed but no
                    // listener method is called.
                    if(jResponse.has("myorders")) {
                        JSONObject jsonObject = jResponse.getJSONObject("myorders");
                        // Page counts stay 0 when the server leaves them out; that 0 is passed
                        // straight to the listener.
                        int iSaleTotalPages = 0;
                        int iPurchaseTotalPages = 0;
                        if(jsonObject.has("total_sale_pages"))
                            iSaleTotalPages = jsonObject.getInt("total_sale_pages");
                        if(jsonObject.has("total_purchase_pages"))
                            iPurchaseTotalPages = jsonObject.getInt("total_purchase_pages");
                        // Sales and purchases are handled independently, so one reply can trigger
                        // both callbacks, sales first.
                        if(jsonObject.has("sales")){
                            JSONArray jArray = new JSONArray();
                            jArray = jsonObject.getJSONArray("sales");
                            List<Transaction> lst = new ArrayList<>();

                            for(int i=0;i<jArray.length();i++){
                                JSONObject c = jArray.getJSONObject(i);
                                Transaction item = new Transaction();
                                // getString and getLong throw JSONException on a missing key,
                                // which jumps to the catch. One malformed entry therefore drops
                                // the whole list and reports failure instead.
                                item.csOrderId = c.getString("OrderId");
                                item.csOrderAmount = c.getString("OrderTotalAmt");
                                item.csOrderDate = c.getLong("OrderDate");
                                item.csCurrencySymbol = c.getString("CurrencySymbol");
                                item.csName = c.getString("BuyerName");
                                item.csCurrencyCode = c.getString("CurrencyCode");
                                // The type label comes from a local string resource, not from the
                                // reply.
                                item.Type = myContext.getResources().getString(R.string.id_sale);
                                item.csProduct = c.getString("item_names");

                                lst.add(item);
                            }
                            // Passes the list even when the array is empty, so the listener
                            // receives an empty list with the page count.
                            myTransactionsListener.onGetSalesHistory(lst, iSaleTotalPages);
                        }
                        if(jsonObject.has("purchases")){
                            JSONArray jArray = new JSONArray();
                            jArray = jsonObject.getJSONArray("purchases");
                            List<Transaction> lst = new ArrayList<>();

                            // If parsing purchases fails here, onGetSalesHistory may already have
                            // run, so the listener can get a sales result followed by
                            // onGetHistoryFailed.
                            for(int i=0;i<jArray.length();i++){
                                JSONObject c = jArray.getJSONObject(i);
                                Transaction item = new Transaction();
                                item.csOrderId = c.getString("OrderId");
                                item.csOrderAmount = c.getString("OrderTotalAmt");
                                item.csOrderDate = c.getLong("OrderDate");
                                // Purchases read "SellerName" where sales read "BuyerName"; both
                                // end up in csName.
                                item.csName = c.getString("SellerName");
                                item.csCurrencySymbol = c.getString("CurrencySymbol");
                                item.csCurrencyCode = c.getString("CurrencyCode");
                                item.Type = myContext.getResources().getString(R.string.id_purchase);
                                item.csProduct = c.getString("item_names");
                                lst.add(item);
                            }
                            myTransactionsListener.onGetPurchaseHistory(lst, iPurchaseTotalPages);
                        }
                    }
                }
                catch (Exception e) {
                    // Shows the exception's own message to the user, then reports failure.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    myTransactionsListener.onGetHistoryFailed();
                }
            }
            else if(msg.what == 0)
            {
                // what=0 carries the network failure text built on the worker thread.
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                myTransactionsListener.onGetHistoryFailed();
            }
        }
    };

    /**
     * Requests one page of history. "mode" is added only for pages above 1. For example,
     * Pagenumber 1 sends data {"page":1} whatever Mode is, while Pagenumber 3 with Mode m sends
     * {"page":3,"mode":m}.
     */
    public void getTransactionHistory(final int Pagenumber, final String Mode) {
        // The dialog is shown on the calling thread before the worker starts, so it is already
        // stored when the handler dismisses it.
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The HTTP request runs on this new thread, keeping network I/O off the calling
                // thread.
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jRoot = new JSONObject();
                    JSONObject jData = new JSONObject();
                    jData.put("page",Pagenumber);
                    if(Pagenumber > 1)
                        jData.put("mode", Mode);
                    jRoot.put("lang", CommonMethods.getLangCode());
                    jRoot.put("data", jData);

                    Logger.errorLog("Transaction Param = " + jRoot.toString());
                    // Sends the body to the base URL of the current release mode plus "/myorders".
                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/myorders", jRoot.toString(), true);
                    // Only a 200 status is parsed; any other status sends what=-1.
                    if (response.getStatusCode() == 200) {
                        String data = response.getContentData();
                        Logger.errorLog(data);

                        JSONObject obj_result = new JSONObject(data);
                        // obtainMessage(...).sendToTarget() hands the JSON to the handler's
                        // looper, so listeners and dialogs are touched only there.
                        gettransactionhistoryhandler.obtainMessage(1, obj_result).sendToTarget();
                    } else
                        gettransactionhistoryhandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including an unparseable body, is reported with the same
                    // network failure string.
                    String response = myContext.getResources().getString(R.string.id_network_response_failure);
                    gettransactionhistoryhandler.obtainMessage(0, response).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Mirrors the history handler but builds one OrderInfo and reports to orderDetailsListener.
     */
    Handler getorderdetailshandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if(msg.what == 1) {
                try {
                    JSONObject jResponse = (JSONObject) msg.obj;
                    Logger.errorLog("ORDER DETAIL", ""+jResponse.toString());
                    if(jResponse.has("orderdetails")) {
                        // Only the first element of "orderdetails" is used. An empty array makes
                        // getJSONObject(0) throw, so the catch reports failure.
                        JSONArray jArray = jResponse.getJSONArray("orderdetails");
                        JSONObject jsonObject = jArray.getJSONObject(0);
                        OrderInfo item = new OrderInfo();
                        // "UserData" is optional; without it item.contact is left as OrderInfo
                        // sets it.
                        if(jsonObject.has("UserData")) {
                            JSONObject jUserData = new JSONObject();
                            jUserData = jsonObject.getJSONObject("UserData");
                            item.contact = CommonMethods.parseContactFromJson(jUserData);
                        }


                        // From here on each key is read with a getter that throws when the key is
                        // absent. Missing any one of them sends control to the catch and
                        // onGetDetailsFailed.
                        item.isSameCountry = jsonObject.getInt("isSameCountry");
                        item.csSellerItemId = jsonObject.getString("SellerSourceItemId");
                        item.csSellerItemType = jsonObject.getString("SellerSourceItemTypeId");
                        item.csOrderAmount = jsonObject.getString("OrderTotalAmt");
                        item.csDeliveryAddress = jsonObject.getString("OrderDeliveryAddress");
                        item.csDeliveryNotes = jsonObject.getString("OrderDeliveryInstructions");
                        item.csPaymentMethod = jsonObject.getString("PaymentType");
                        item.csOrderStatus = jsonObject.getString("OrderStatus");
                        item.csPaymentStatus = jsonObject.getString("PaymentStatus");

                        item.SellerRating = jsonObject.getInt("average_rating");
                        item.csOrderDate = jsonObject.getLong("OrderDate");
                        item.csCurrencyCode = jsonObject.getString("CurrencyCode");
                        item.csCurrencySymbol = jsonObject.getString("CurrencySymbol");

                        item.csRatingReminderId = jsonObject.getString("RatingsReminderId");
                        item.csRating = jsonObject.getString("rating");
                        // getBoolean also accepts the strings "true" and "false", in any case, per
                        // org.json.
                        item.bAllowRating = jsonObject.getBoolean("allow_rating");

                        // "order_items" is optional. Each entry becomes an OrderItem appended to
                        // item.items, in array order.
                        if(jsonObject.has("order_items")){
                            JSONArray jArr = new JSONArray();
                            jArr = jsonObject.getJSONArray("order_items");

                            for(int i=0;i<jArr.length();i++){
                                JSONObject c = jArr.getJSONObject(i);
                                OrderItem order = new OrderItem();
                                order.csItemName = c.getString("item_name");
                                order.csItemPrice = c.getString("item_price");
                                order.csDeliveryPrice = c.getString("DeliveryChargeAmt");
                                order.csCurrencyCode = c.getString("CurrencyCode");
                                order.csCurrencySymbol = c.getString("CurrencySymbol");
                                order.csQuantity = c.getString("item_qty");

                                item.items.add(order);
                            }
                        }
                        // Called only after every field and item has parsed.
                        orderDetailsListener.onGetOrderDetails(item);
                    }
                }
                catch (Exception e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                    orderDetailsListener.onGetDetailsFailed();
                }
            }
            else if(msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
                orderDetailsListener.onGetDetailsFailed();
            }
        }
    };

    /**
     * Sends data {"id": orderId} to "/orderdetails". Otherwise it uses the same dialog, thread and
     * status handling as getTransactionHistory.
     */
    public void getOrderDetails(final String orderId) {
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jRoot = new JSONObject();
                    JSONObject jData = new JSONObject();
                    jData.put("id", orderId);
                    String csLangCode = CommonMethods.getLangCode();
                    jRoot.put("data", jData);
                    jRoot.put("lang", csLangCode);

                    Logger.errorLog("Order Detail Param = " + jRoot.toString());
                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/orderdetails", jRoot.toString(), true);
                    if (response.getStatusCode() == 200) {
                        String data = response.getContentData();
                        Logger.errorLog(data);

                        JSONObject obj_result = new JSONObject(data);
                        getorderdetailshandler.obtainMessage(1, obj_result).sendToTarget();
                    } else
                        getorderdetailshandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    String response = myContext.getResources().getString(R.string.id_network_response_failure);
                    getorderdetailshandler.obtainMessage(0, response).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Reports only through message boxes; no listener is called on success or failure.
     */
    Handler changeorderstatushandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.dismiss();
            if(msg.what == 1) {
                try {
                    JSONObject jResponse = (JSONObject) msg.obj;
                    Logger.errorLog("ORDER STATUS", ""+jResponse.toString());
                    if(jResponse.has("status")) {
                        // The "success" check ignores case. A reply without a "status" key shows
                        // nothing beyond dismissing the dialog.
                        if(jResponse.getString("status").equalsIgnoreCase("success"))
                            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_saved) , myContext);
                        else
                            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_failed) , myContext);
                    }
                }
                catch (Exception e) {
                    // Reached when the reply's "status" is not a string.
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            }
            else if(msg.what == 0)
            {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
        }
    };
    /**
     * Sends an order and payment status change to "/processorder", optionally with a rating.
     */
    public void changeOrderStatus(final String orderId, final int orderStatus, final int paymentStatus, final String csRatingReminderId, final String csRatingThumbs, final boolean bAllowRating) {
        progressDialog = ProgressDialog.show(myContext, "",
                myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpAppRequest httpRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jRoot = new JSONObject();
                    JSONObject jData = new JSONObject();
                    jData.put("orderid", orderId);
                    jData.put("orderstatus", orderStatus);
                    jData.put("paymentstatus", paymentStatus);
                    // Rating fields are filled only when rating is allowed and the reminder id is
                    // non-empty; otherwise both keys are still sent as empty strings. For example,
                    // bAllowRating true with reminder id "" sends "RatingsReminderId":"" and
                    // "ratingthumbs":"", dropping csRatingThumbs.
                    if(bAllowRating && csRatingReminderId != null && csRatingReminderId.length() > 0) {
                        jData.put("RatingsReminderId", csRatingReminderId);
                        jData.put("ratingthumbs", csRatingThumbs);
                    }
                    else{
                        jData.put("RatingsReminderId", "");
                        jData.put("ratingthumbs", "");
                    }
                    String csLangCode = CommonMethods.getLangCode();
                    jRoot.put("data", jData);
                    jRoot.put("lang", csLangCode);

                    Logger.errorLog("Order Status Param = " + jRoot.toString());
                    // The status codes go as integers; how they map to states is decided by the
                    // server.
                    AppResponse response = httpRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/processorder", jRoot.toString(), true);
                    if (response.getStatusCode() == 200) {
                        String data = response.getContentData();
                        Logger.errorLog(data);

                        JSONObject obj_result = new JSONObject(data);
                        changeorderstatushandler.obtainMessage(1, obj_result).sendToTarget();
                    } else
                        changeorderstatushandler.sendEmptyMessage(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                    String response = myContext.getResources().getString(R.string.id_network_response_failure);
                    changeorderstatushandler.obtainMessage(0, response).sendToTarget();
                }
            }
        });
        thread.start();
    }



    /**
     * Implemented by the screen showing history. Sales and purchases arrive through separate
     * callbacks, each with its own total page count.
     */
    public interface TransactionHistoryListener extends EventListener {
        void onGetSalesHistory(List<Transaction> lst, int iTotalPages);
        void onGetPurchaseHistory(List<Transaction> lst, int iTotalPages);
        void onGetHistoryFailed();
    }

    /**
     * Implemented by the screen showing one order. onGetDetailsFailed covers both network errors
     * and replies that fail to parse.
     */
    public interface OrderDetailsListener extends EventListener {
        void onGetOrderDetails(OrderInfo myOrder);
        void onGetDetailsFailed();
    }
}
