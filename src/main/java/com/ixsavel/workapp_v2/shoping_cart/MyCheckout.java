/*
 * Talks to the cart checkout service: it loads one seller's checkout details, saves or submits a
 * checkout, and deletes cart items. Each request method shows a progress dialog that the user
 * cannot cancel, builds a JSON body and sends it with HttpAppRequest.putJSONData on a new
 * background thread. It then posts the outcome to the Handler that belongs to that request: 1 or 2
 * carries the parsed reply, 0 carries a localized failure text, and -1 marks a status other than
 * HTTP OK. The handlers run on the thread that built this object, dismiss the shared dialog, read
 * the reply and call the registered listener. Register the listeners before starting the matching
 * request, because the handlers call them without null checks.
 */
package com.ixsavel.workapp_v2.shoping_cart;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.shoping_cart.classes.WACart;
import com.ixsavel.workapp_v2.shoping_cart.classes.WAOrderItem;
import com.ixsavel.workapp_v2.shoping_cart.classes.WASeller;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCheckout {
	// Variables Declaration
	Handler getCheckoutHandler, saveCheckoutHandler, deletefromcarthandler, deletesellerfromcarthandler,saveCheckoutHandlernew;
	Context myContext;
	/**
	 * One field is shared by every request: each request method stores its new dialog here, and
	 * whichever reply arrives next dismisses the dialog the field holds at that moment.
	 */
	ProgressDialog progressDialog;
	/**
	 * The three listener fields stay null until their setters run; a handler that reaches a
	 * listener call while its field is still null throws a NullPointerException on the handler
	 * thread.
	 */
	MyCheckOutListener myCheckOutListener = null;
	OnCheckOutListener onCheckOutListener = null;
	OnItemDeleteListener onItemDeleteListener = null;
	/**
	 * Keeps the rates from every getCheckoutInfo reply: a code seen again overwrites its old rate,
	 * and codes missing from a later reply keep their earlier value. The listener receives this
	 * same map instance, not a snapshot.
	 */
	HashMap<String, Double> currencyRate = new HashMap<String, Double>();

	/**
	 * Only stores the context and creates the five handlers; no network work starts until one of
	 * the request methods is called.
	 */
	public MyCheckout(Context context) {
		myContext = context;
		getCheckoutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is dismissed before any parsing, so it closes even when the reply is
				// malformed or the listener throws.
				progressDialog.dismiss();
				// A -1 message, sent for a status other than OK, matches neither branch here, so
				// its only effect is the dismissal above.
				if (msg.what == 1) {
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						WACart cart = new WACart();
						// buyer_details is optional; when it is absent, the cart's currency code
						// and symbol keep whatever a new WACart holds.
						if(jsonObject.has("buyer_details")){
							JSONObject buyerDetails = jsonObject.getJSONObject("buyer_details");
							cart.csCurrencyCode = buyerDetails.getString("CurrencyCode");
							cart.currencySymbol = buyerDetails.getString("CurrencySymbol");
						}
						// cart_total is required: getString throws JSONException when it is
						// missing, the catch below shows the exception text, and no listener is
						// called.
						cart.csCartTotal = jsonObject.getString("cart_total");
						if(jsonObject.has("sellers")) {
							JSONArray jSellers = jsonObject.getJSONArray("sellers");
							// Only the first entry of sellers is turned into a WASeller, and any
							// later entries are ignored. An empty array makes getJSONObject(0)
							// throw, which ends in the message box below.
							JSONObject jSeller = jSellers.getJSONObject(0);
							WASeller waSeller = new WASeller();
							waSeller.csSellerId = jSeller.getString("seller_id");
							waSeller.csSellerName = jSeller.getString("seller_name");
							waSeller.csSellerType = jSeller.getString("seller_type");
							waSeller.csSellerItemValue = jSeller.getString("seller_items_value");
							waSeller.csDeliveryInstructions = jSeller.getString("OrderDeliveryInstructions");
							String sellergatewayId = jSeller.getString("UserPaymentGatewayId");
							String sellergatewayname = jSeller.getString("PaymentGatewayName");
							// The reply carries two gateway pairs, the seller's current one and a
							// saved one; each is wrapped as OptionType(id, name).
							OptionType sellerGateWay = new OptionType(sellergatewayId,sellergatewayname);
							String sellergatewayIdSaved = jSeller.getString("SavedUserPaymentGatewayId");
							String sellergatewaynameSaved = jSeller.getString("SavedUserPaymentGatewayName");
							OptionType sellerSavedGateWay = new OptionType(sellergatewayIdSaved,sellergatewaynameSaved);
							AddressInfo addressInfo = new AddressInfo();
							addressInfo.csLocation = jSeller.getString("OrderDeliveryAddress");
							addressInfo.csStreetAddress = jSeller.getString("OrderDeliveryStreetAddress");
							addressInfo.csArea = jSeller.getString("OrderDeliveryArea");
							addressInfo.csCity = jSeller.getString("OrderDeliveryCity");
							addressInfo.csPostalCode = jSeller.getString("OrderDeliveryPostCode");
							addressInfo.csState = jSeller.getString("OrderDeliveryState");
							addressInfo.csCountry = jSeller.getString("OrderDeliveryCountry");
							ContactInfo contactInfo = new ContactInfo();
							contactInfo.csPhoneNumber = jSeller.getString("OrderPhoneNumber");
							contactInfo.csEmailAddress = jSeller.getString("OrderEmailAddress");
							// The buyer's gateway does not come from the reply: it is looked up
							// locally with the fixed id "1". The save methods send its csOptionID
							// as the payment method.
							OptionType buyergatewaySeller = CommonXRefMethods.getPaymentGateway("1",myContext);
							waSeller.addressInfo = addressInfo;
							waSeller.contactInfo = contactInfo;
							waSeller.sellerPaymentGateway = sellerGateWay;
							waSeller.savedPaymentgateway = sellerSavedGateWay;
							waSeller.buyerPaymentGateway = buyergatewaySeller;
							Log.e("CART OBJECT",waSeller.savedPaymentgateway.csOptionName);
							Log.e("CART OBJECT",waSeller.sellerPaymentGateway.csOptionName);
							// seller_items is required. Each entry becomes one WAOrderItem,
							// appended to the seller's list in array order.
							JSONArray jSellerItems = jSeller.getJSONArray("seller_items");
							for (int j = 0; j < jSellerItems.length(); j++) {
								JSONObject jItem = jSellerItems.getJSONObject(j);
								String csOrderItemId = jItem.getString("OrderItemId");
								String csItemId = jItem.getString("item_id");
								String csItemName = jItem.getString("item_name");
								String csItemPrice = jItem.getString("item_price");
								String csItemQty = jItem.getString("item_qty");
								String csItemTypeId = jItem.getString("item_type");
								String csItemTypeName = jItem.getString("item_type_name");
								String csCurrencyCode = jItem.getString("CurrencyCode");
								String DeliveryChargeOptionInd = jItem.getString("DeliveryChargeOptionInd");
								// An empty DeliveryChargeAmt becomes "0". For example, "" gives
								// "0" and "25" stays "25".
								String DeliveryChargeAmt = "0";
								if(!jItem.getString("DeliveryChargeAmt").equalsIgnoreCase("")) {
									DeliveryChargeAmt = jItem.getString("DeliveryChargeAmt");
								}
								String DeliveryChargeTypeId = jItem.getString("DeliveryChargeTypeId");
								String DeliveryType = "1";
								// DeliveryType defaults to "1" and takes the reply's value only
								// when it is non-empty and not the text "null" in any case. For
								// example, "" gives "1", "NULL" gives "1", and "3" gives "3".
								if(DeliveryChargeTypeId.length()>0 && DeliveryChargeTypeId != null && !DeliveryChargeTypeId.equalsIgnoreCase("null")) {
									DeliveryType = DeliveryChargeTypeId;
								}
								DeliveryInfo deliveryInfo = new DeliveryInfo();
								// The raw indicator strings are resolved into OptionType objects
								// through the lookup methods; saveCheckOut later sends their
								// csOptionID values back.
								deliveryInfo.deliveryOption = CommonXRefMethods.getDeliveryChargeOptionInd(DeliveryChargeOptionInd,myContext);
								deliveryInfo.deliveryType = CommonXRefMethods.getDeliveryTypeInd(DeliveryType,myContext);
								// The single charge amount is stored as the country-wide charge,
								// and both save methods send that field as DeliveryChargeAmt.
								deliveryInfo.csCountryWideCharges = DeliveryChargeAmt;
								WAOrderItem orderItem = new WAOrderItem();
								orderItem.csOrderItemId = csOrderItemId;
								orderItem.csItemId = csItemId;
								orderItem.csItemName = csItemName;
								orderItem.csItemPrice = csItemPrice;
								orderItem.csItemQty = csItemQty;
								orderItem.csItemTypeId = csItemTypeId;
								orderItem.csItemTypeName = csItemTypeName;
								orderItem.csCurrencyCode = csCurrencyCode;
								orderItem.deliveryInfo = deliveryInfo;
								waSeller.orderItemList.add(orderItem);
							}
							cart.waSeller = waSeller;
							// onUpdate fires only when sellers is present, and it fires before the
							// currency rates are read. A reply that has both therefore reaches
							// onUpdate first and onGetCurrencyRates second.
							myCheckOutListener.onUpdate(cart);
						}
						if(jsonObject.has("currency_rates")){
							JSONArray jCurrencyRates = jsonObject.getJSONArray("currency_rates");
							// Rates are added one at a time. If a later entry fails to parse, the
							// rates already stored stay in the map, and onGetCurrencyRates is not
							// called for that reply.
							for (int i = 0; i < jCurrencyRates.length(); i++) {
								JSONObject jItem = jCurrencyRates.getJSONObject(i);
								String currencycode = jItem.getString("CurrencyCode");
								// getDouble also accepts a numeric string such as "3.75"; a value
								// that cannot be read as a number throws and goes to the catch
								// below.
								double convertrate = jItem.getDouble("ConvertRate");
								currencyRate.put(currencycode,convertrate);
							}
							myCheckOutListener.onGetCurrencyRates(currencyRate);
						}
					}
					catch(JSONException exe) {
						// The catch ends all further processing of the reply; listener calls that
						// already ran are not undone.
						CommonMethods.showMessageBox("", exe.getMessage(), myContext);
					}
				}
				else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, myContext);
				}
			}
		};

		saveCheckoutHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// Code 1 comes from a save and 2 from a checkout in saveCheckOut. This handler
				// only looks at status, calls no listener, and surfaces errors only as message
				// boxes.
				if (msg.what == 1 || msg.what == 2) {
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						if(jsonObject.has("status")) {
							if(jsonObject.getString("status").equalsIgnoreCase("success")) {

							}
						}
					}
					catch(JSONException exe) {
						CommonMethods.showMessageBox("", exe.getMessage(), myContext);
					}
				}
				else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, myContext);
				}
				else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, myContext);
				}
			}
		};
		saveCheckoutHandlernew = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				// Code 1, a save, leads to onSaveCheckOut(true). Code 2, a checkout, leads to
				// instantCheckOut with the whole reply object. Any other status leads to
				// onCheckOutFailed. A reply with no status key calls no listener at all.
				if (msg.what == 1 || msg.what == 2) {
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						if(jsonObject.has("status")) {
							if(jsonObject.getString("status").equalsIgnoreCase("success")) {
								if(msg.what == 1) {
									onCheckOutListener.onSaveCheckOut(true);
								}
								else if(msg.what == 2) {
									// The listener's second parameter receives the entire reply,
									// not one extracted field, so the receiver picks out what it
									// needs.
									onCheckOutListener.instantCheckOut(true, jsonObject);
								}
							}
							else {
								onCheckOutListener.onCheckOutFailed();
							}
						}
					}
					catch(JSONException exe) {
						CommonMethods.showMessageBox("", exe.getMessage(), myContext);
					}
				}
				else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, myContext);
				}
				else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, myContext);
				}
			}
		};

		deletefromcarthandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if (msg.what == 1) {
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						// The reply must contain a data object; a missing data key throws and is
						// shown through the catch below.
						JSONObject jsonObject1 = jsonObject.getJSONObject("data");
						Logger.errorLog("DeleteResult",jsonObject1.toString());
						// Success is judged by data.status. The error details, code and reason,
						// are read from the top-level object instead; when that object has no
						// code, nothing is shown and the delete listener is not called.
						if(jsonObject1.has("status")) {
							if(jsonObject1.getString("status").equalsIgnoreCase("success")) {
								Toast.makeText(myContext, "Successfully Deleted", Toast.LENGTH_LONG).show();
								onItemDeleteListener.onSingleItemDelete(true);
							}
							else if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");
								String reason = jsonObject.getString("reason");
								// The message joins the full reply JSON, the code, the localized
								// reason label and the reason text.
								CommonMethods.showMessageBox("", jsonObject + " " + code + "\n"
										+ myContext.getResources().getString(R.string.id_error_reason) + " "
										+ reason, myContext);
								onItemDeleteListener.onSingleItemDelete(false);
							}
						}
					} catch (JSONException exe) {
						CommonMethods.showMessageBox("", exe.getMessage(), myContext);
					}
				}
				else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, myContext);
				}
				else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, myContext);
				}
			}
		};

		// Follows the same flow as the single-item delete handler, but reports through
		// onAllSellerItemsDelete.
		deletesellerfromcarthandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				if (msg.what == 1) {
					try {
						JSONObject jsonObject = (JSONObject) msg.obj;
						// As in the single-item handler, data.status decides success while code
						// and reason come from the top level of the reply.
						JSONObject jsonObject1 = jsonObject.getJSONObject("data");
						Logger.errorLog("DeleteResult",jsonObject1.toString());
						if(jsonObject1.has("status")) {
							if(jsonObject1.getString("status").equalsIgnoreCase("success")) {
								Toast.makeText(myContext, "Successfully Deleted", Toast.LENGTH_LONG).show();
								onItemDeleteListener.onAllSellerItemsDelete(true);
							}
							else if (jsonObject.has("code")) {
								String code = jsonObject.getString("code");
								String reason = jsonObject.getString("reason");
								CommonMethods.showMessageBox("", jsonObject + " " + code + "\n"
										+ myContext.getResources().getString(R.string.id_error_reason) + " "
										+ reason, myContext);
								onItemDeleteListener.onAllSellerItemsDelete(false);
							}
						}
					} catch (JSONException exe) {
						CommonMethods.showMessageBox("", exe.getMessage(), myContext);
					}
				}
				else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, myContext);
				}
				else if (msg.what == 0) {
					CommonMethods.showMessageBox("", (String) msg.obj, myContext);
				}
			}
		};
	}

	/**
	 * onUpdate receives a cart built from the first seller in the reply; onGetCurrencyRates
	 * receives the map of rates gathered so far.
	 */
	public interface MyCheckOutListener extends EventListener {
		void onUpdate(WACart cartObject);
		void onGetCurrencyRates(HashMap<String, Double> Obj);

	}

	public void setListener(MyCheckOutListener myCheckOutCallBack) {
		myCheckOutListener = myCheckOutCallBack;
	}

	/**
	 * One of these methods is called after a delete request finishes, with true on success and
	 * false when the reply carries an error code.
	 */
	public interface OnItemDeleteListener extends EventListener {
		void onSingleItemDelete(boolean status);
		void onAllSellerItemsDelete(boolean status);
	}

	public void setOnItemDeleteListener(OnItemDeleteListener callBack) {
		onItemDeleteListener = callBack;
	}

	/**
	 * Used only by saveCheckOutnew's handler: onSaveCheckOut for a successful save,
	 * instantCheckOut for a successful checkout, and onCheckOutFailed for any other status.
	 */
	public interface OnCheckOutListener extends EventListener {
		void instantCheckOut(boolean status ,JSONObject paymentUrl);
		void onSaveCheckOut(boolean status);
		void onCheckOutFailed();
	}

	public void setOnCheckOutListener(OnCheckOutListener callBack) {
		onCheckOutListener = callBack;
	}
	
	/**
	 * Sends {"data":{"seller_id","seller_type"},"lang"} to the base URL plus "/checkout". The
	 * reply body is parsed on the background thread, so the handler receives a ready JSONObject.
	 */
	public void getCheckoutInfo(final String csSellerId, final String csSellerType) {
		// The dialog is created on the calling thread, so call this from the UI thread. Because it
		// cannot be cancelled, only the handler closes it.
		progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest appRequest = new HttpAppRequest(myContext);
				try {
					JSONObject param = new JSONObject();
					JSONObject data = new JSONObject();
					data.put("seller_id", csSellerId);
					data.put("seller_type", csSellerType);
					param.put("data", data);
					param.put("lang", CommonMethods.getLangCode());
					Logger.errorLog("Get Checkout Param = " + param.toString());
					AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/checkout", param.toString(), true);
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						String output = appResponse.getContentData();
						Logger.errorLog(output);
						JSONObject jsonObject = new JSONObject(output);
						getCheckoutHandler.obtainMessage(1, jsonObject).sendToTarget();
					}
					else {
						// A status other than HTTP OK is sent as the bare code -1 with no object
						// attached.
						getCheckoutHandler.sendEmptyMessage(-1);
					}
				}
				catch (Exception e) {
					// Any exception, whether a network error, a JSON build or parse error or a
					// runtime error, is reported with the same localized network-failure text
					// under code 0.
					e.printStackTrace();
					String msg = myContext.getResources().getString(R.string.id_network_response_failure);
					getCheckoutHandler.obtainMessage(0, msg).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Serializes every seller in the list into one request to "/savecheckout". The mode is
	 * "checkout" or "save", and the reply goes to saveCheckoutHandler as code 2 or 1 to match.
	 */
	public void saveCheckOut(final ArrayList<WASeller> sellerArray, final boolean checkOutTransaction) {
		if (checkOutTransaction) {
			progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_checkout), true);
		}
		else {
			progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_save), true);
		}
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest appRequest = new HttpAppRequest(myContext);
				try {
					JSONObject param = new JSONObject();
					JSONObject data = new JSONObject();
					JSONObject seller = new JSONObject();
					JSONArray sellers = new JSONArray();
					for (int i = 0; i <sellerArray.size(); i++) {
						WASeller wa_Seller= sellerArray.get(i);
						JSONObject jSeller = new JSONObject();
						jSeller.put("seller_id", wa_Seller.csSellerId);
						// A null contactInfo or buyerPaymentGateway sends an empty string instead
						// of failing the request.
						jSeller.put("delivery_phone", wa_Seller.contactInfo == null ? "" : wa_Seller.contactInfo.csPhoneNumber);
						jSeller.put("delivery_email", wa_Seller.contactInfo == null ? "" : wa_Seller.contactInfo.csEmailAddress);
						jSeller.put("payment_method", wa_Seller.buyerPaymentGateway == null ? "" : wa_Seller.buyerPaymentGateway.csOptionID);
						JSONArray jSellerItems = new JSONArray();

						for (int j = 0; j < wa_Seller.orderItemList.size(); j++) {
							WAOrderItem orderitem = wa_Seller.orderItemList.get(j);
							JSONObject jItem = new JSONObject();
							jItem.put("OrderItemId",orderitem .csOrderItemId);
							jItem.put("item_price",orderitem.csItemPrice);
							jItem.put("item_qty",orderitem.csItemQty);
							// The tax rate is always sent as "0", whatever the item holds.
							jItem.put("OrderItemTaxRatePerc", "0");
							// Each item's deliveryInfo, with its deliveryOption and deliveryType,
							// must be non-null. Otherwise the NullPointerException is caught below
							// and reported as a network failure.
							jItem.put("DeliveryChargeAmt",orderitem.deliveryInfo.csCountryWideCharges);
							jItem.put("CurrencyCode",orderitem.csCurrencyCode);
							jItem.put("item_type",orderitem.csItemTypeId);
							jItem.put("DeliveryChargeOptionInd",orderitem.deliveryInfo.deliveryOption.csOptionID);
							jItem.put("DeliveryChargeTypeId",orderitem.deliveryInfo.deliveryType.csOptionID);
							jSellerItems.put(jItem);
						}
						jSeller.put("seller_items", jSellerItems);
						jSeller.put("delivery_instructions", wa_Seller.csDeliveryInstructions);
						jSeller.put("delivery_address", wa_Seller.addressInfo);
						sellers.put(jSeller);
					}
					data.put("sellers", sellers);
					param.put("data", data);
					param.put("lang", CommonMethods.getLangCode());
					if (checkOutTransaction) {
						param.put("mode", "checkout");
					}
					else {
						param.put("mode", "save");
					}
					Log.e(AppConstants.TAG, "Checkout Param = " + param.toString());
					AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/savecheckout", param.toString(), true);
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						// The body is read line by line, with the platform line separator added
						// after each line. Those separators are whitespace to the JSON parser, so
						// the result parses the same as the raw body. The finally block closes the
						// reader even if readLine throws.
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer responseOut = new StringBuffer("");
						String LineSeparator = System.getProperty("line.separator");
						String line = null;
						try {
							while ((line = reader.readLine()) != null) {
								responseOut.append(line + LineSeparator);
							}
						}
						finally {
							reader.close();
						}
						String msg = responseOut.toString();
						Log.e(AppConstants.TAG, msg);
						JSONObject jsonObject = new JSONObject(msg);
						// The message code tells the handler which mode was sent: 2 for checkout,
						// 1 for save.
						if (checkOutTransaction) {
							saveCheckoutHandler.obtainMessage(2, jsonObject).sendToTarget();
						}
						else {
							saveCheckoutHandler.obtainMessage(1, jsonObject).sendToTarget();
						}
					}
					else {
						saveCheckoutHandler.sendEmptyMessage(-1);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Logger.errorLog("Save Checkout Exception = " + e.getMessage());
					String msg = myContext.getResources().getString(R.string.id_network_response_failure);
					saveCheckoutHandler.obtainMessage(0, msg).sendToTarget();
				}
			}
		}).start();
	}
	/**
	 * Sends the single seller held by the cart to "/savecheckout", adding seller_type and address
	 * fields flattened into separate keys. The reply goes to saveCheckoutHandlernew, which reports
	 * through OnCheckOutListener. Unlike saveCheckOut, items here carry no delivery option or
	 * delivery type ids.
	 */
	public void saveCheckOutnew(final WACart waCartObject, final boolean checkOutTransaction) {
		if (checkOutTransaction) {
			progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_checkout), true);
		}
		else {
			progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_save), true);
		}
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest appRequest = new HttpAppRequest(myContext);
				try {
					JSONObject param = new JSONObject();
					JSONObject data = new JSONObject();
					JSONObject seller = new JSONObject();
					JSONArray sellers = new JSONArray();
						// waCartObject.waSeller must be set, as getCheckoutInfo's handler does; a
						// null seller throws, which is reported as a network failure.
						WASeller wa_Seller= waCartObject.waSeller;
						JSONObject jSeller = new JSONObject();
						jSeller.put("seller_id", wa_Seller.csSellerId);
						jSeller.put("seller_type", wa_Seller.csSellerType);
						jSeller.put("delivery_phone", wa_Seller.contactInfo == null ? "" : wa_Seller.contactInfo.csPhoneNumber);
						jSeller.put("delivery_email", wa_Seller.contactInfo == null ? "" : wa_Seller.contactInfo.csEmailAddress);
						jSeller.put("payment_method", wa_Seller.buyerPaymentGateway == null ? "" : wa_Seller.buyerPaymentGateway.csOptionID);
						JSONArray jSellerItems = new JSONArray();

						for (int j = 0; j < wa_Seller.orderItemList.size(); j++) {
							WAOrderItem orderitem = wa_Seller.orderItemList.get(j);
							JSONObject jItem = new JSONObject();
							jItem.put("OrderItemId",orderitem .csOrderItemId);
							jItem.put("item_price",orderitem.csItemPrice);
							jItem.put("item_qty",orderitem.csItemQty);
							jItem.put("OrderItemTaxRatePerc", "0");
							jItem.put("DeliveryChargeAmt",orderitem.deliveryInfo.csCountryWideCharges);
							jItem.put("CurrencyCode",orderitem.csCurrencyCode);
							jItem.put("item_type",orderitem.csItemTypeId);
							jSellerItems.put(jItem);
						}
						jSeller.put("seller_items", jSellerItems);
						jSeller.put("delivery_instructions", wa_Seller.csDeliveryInstructions);
						// addressInfo is read here without a null guard, so a seller without an
						// address fails the whole request through the catch below.
						jSeller.put("delivery_area", wa_Seller.addressInfo.csArea);
						jSeller.put("delivery_city", wa_Seller.addressInfo.csCity);
						jSeller.put("delivery_state", wa_Seller.addressInfo.csState);
						jSeller.put("delivery_postcode", wa_Seller.addressInfo.csPostalCode);
						jSeller.put("delivery_country", wa_Seller.addressInfo.csCountry);
						jSeller.put("delivery_street_address", wa_Seller.addressInfo.csStreetAddress);
						// JSONObject.put replaces the value under an existing key, so these lines
						// overwrite the phone and email written earlier, and they read contactInfo
						// without the earlier null guard.
						jSeller.put("delivery_phone",wa_Seller.contactInfo.csPhoneNumber);
						jSeller.put("delivery_email", wa_Seller.contactInfo.csEmailAddress);
						// The same buyer gateway id is sent under two keys, payment_method and
						// UserPaymentGatewayId.
						jSeller.put("UserPaymentGatewayId", wa_Seller.buyerPaymentGateway.csOptionID);
						sellers.put(jSeller);

					data.put("sellers", sellers);
					param.put("data", data);
					param.put("lang", CommonMethods.getLangCode());
					if (checkOutTransaction) {
						param.put("mode", "checkout");
					}
					else {
						param.put("mode", "save");
					}
					Log.e(AppConstants.TAG, "Checkout Param = " + param.toString());
					AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/savecheckout", param.toString(), true);
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer responseOut = new StringBuffer("");
						String LineSeparator = System.getProperty("line.separator");
						String line = null;
						try {
							while ((line = reader.readLine()) != null) {
								responseOut.append(line + LineSeparator);
							}
						}
						finally {
							reader.close();
						}
						String msg = responseOut.toString();
						Log.e(AppConstants.TAG, msg);
						JSONObject jsonObject = new JSONObject(msg);
						if (checkOutTransaction) {
							// Code 2 makes the handler call instantCheckOut and code 1 makes it
							// call onSaveCheckOut, once the reply's status is success.
							saveCheckoutHandlernew.obtainMessage(2, jsonObject).sendToTarget();
						}
						else {
							saveCheckoutHandlernew.obtainMessage(1, jsonObject).sendToTarget();
						}
					}
					else {
						saveCheckoutHandlernew.sendEmptyMessage(-1);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Logger.errorLog("Save Checkout Exception = " + e.getMessage());
					String msg = myContext.getResources().getString(R.string.id_network_response_failure);
					saveCheckoutHandlernew.obtainMessage(0, msg).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Asks for confirmation before deleting one cart item; only the confirm button starts the
	 * request. An exception while building the dialog is printed and swallowed, so in that case
	 * nothing appears and nothing is deleted.
	 */
	public void confirmDeleteSingleItemFromCart(final String csItemOrderId, String csProductName) {
		try {
			// The localized template receives the product name through String.format, so the
			// template must hold a matching format specifier.
			String messageInfo =String.format(myContext.getResources().getString(R.string.id_you_are_about_to_delete_cart_item),csProductName);
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			builder.setMessage(messageInfo);
			builder.setPositiveButton(myContext.getResources().getString(R.string.id_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The delete starts before this dialog is cancelled; the delete then shows its
					// own progress dialog.
					deleteSingleItemfromCart(csItemOrderId);
					dialog.cancel();
				}
			});
			builder.setNegativeButton(myContext.getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			builder.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for confirmation before deleting every item in the given list; the list is captured as
	 * is and passed unchanged when the user chooses yes.
	 */
	public void confirmDeleteAllSellerItems(final ArrayList<WAOrderItem>  itemstoDelete,String sellerName) {
		try {
			String messageInfo =String.format(myContext.getResources().getString(R.string.id_do_you_want_to_delete_all_seller_items),sellerName);
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			builder.setMessage(messageInfo);
			builder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					deleteAllSellerItemsFromCart(itemstoDelete);
					dialog.cancel();
				}
			});
			builder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			builder.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Delete from cart
	public void deleteSingleItemfromCart(final String csItemOrderId) {
		// Sends {"data":{"item":[{"OrderItemId":id}],"lang":code}} to "/dfc". Here lang sits
		// inside data, whereas the checkout requests put it at the top level. The reply reaches
		// deletefromcarthandler as code 1.
		progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_delete), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@SuppressWarnings("unused")
			@Override
			public void run() {
				// These locals are declared outside the try so the reading loop below can use
				// them. The @SuppressWarnings annotation above only silences compiler warnings.
				String LineSeparator = System.getProperty("line.separator");
				String line = null;
				String langCode = CommonMethods.getLangCode();
				HttpAppRequest appRequest = new HttpAppRequest(myContext);
				try {
					JSONObject param = new JSONObject();
					JSONObject data = new JSONObject();
					JSONArray item = new JSONArray();
					JSONObject obj = new JSONObject();
					obj.put("OrderItemId", csItemOrderId);
					item.put(obj);
					data.put("item", item);
					data.put("lang", langCode);
					param.put("data", data);
					Log.e(AppConstants.TAG, "Delete Item param = " + param.toString());
					AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/dfc", param.toString(), true);
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer responseOut = new StringBuffer("");
						try {
							while ((line = reader.readLine()) != null) {
								responseOut.append(line + LineSeparator);
							}
						}
						finally {
							reader.close();
						}
						String msg = responseOut.toString();
						Log.e(AppConstants.TAG, msg);
						JSONObject jObject = new JSONObject(msg);
						deletefromcarthandler.obtainMessage(1, jObject).sendToTarget();
					}
					else {
						deletefromcarthandler.sendEmptyMessage(-1);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Logger.errorLog("Delete From Cart = " + e.getMessage());
					String msg = myContext.getResources().getString(R.string.id_network_response_failure);
					deletefromcarthandler.obtainMessage(0, msg).sendToTarget();
				}
			}
		}).start();

	}

	// Delete all of a seller's items from cart
	public void deleteAllSellerItemsFromCart(final ArrayList<WAOrderItem> itemsToDelete ) {

		// Uses the same "/dfc" request as the single delete, with one {"OrderItemId"} entry per
		// list element; an empty list sends an empty item array. The reply goes to
		// deletesellerfromcarthandler, which reports through onAllSellerItemsDelete.
		progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_delete), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String LineSeparator = System.getProperty("line.separator");
				String line = null;
				String langCode = CommonMethods.getLangCode();
				HttpAppRequest appRequest = new HttpAppRequest(myContext);
				try {
					JSONObject param = new JSONObject();
					JSONObject data = new JSONObject();
					JSONArray items = new JSONArray();
					for(int i =0; i< itemsToDelete.size();i++) {
						JSONObject obj = new JSONObject();
						// Only csOrderItemId is read from each item, so the other fields of the
						// list entries may be empty.
						obj.put("OrderItemId", itemsToDelete.get(i).csOrderItemId);
						items.put(obj);
					}
					data.put("item", items);
					data.put("lang", langCode);
					param.put("data", data);
					Log.e(AppConstants.TAG, "Checkout Param = " + param.toString());
					AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/dfc", param.toString(), true);
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer responseOut = new StringBuffer("");
						try {
							while ((line = reader.readLine()) != null) {
								responseOut.append(line + LineSeparator);
							}
						}
						finally {
							reader.close();
						}
						String msg = responseOut.toString();
						Log.e(AppConstants.TAG, msg);
						JSONObject jObject = new JSONObject(msg);
						// Code 1 carries the parsed reply. A status other than OK below sends -1,
						// and any exception sends 0 with the localized failure text.
						deletesellerfromcarthandler.obtainMessage(1, jObject).sendToTarget();

					}
					else {
						deletesellerfromcarthandler.sendEmptyMessage(-1);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					Logger.errorLog("Delete From Cart = " + e.getMessage());
					String msg = myContext.getResources().getString(R.string.id_network_response_failure);
					deletesellerfromcarthandler.obtainMessage(0, msg).sendToTarget();
				}
			}
		}).start();

	}
}
