/*
 * Shows a dialog for adding one listing to the cart, with a quantity stepper, and saves the chosen
 * quantity to the server. initPopup stores the listing values in fields, works out the unit price
 * plus a delivery charge, fills the views and wires the buttons. Save and Check Out both call
 * SaveToCart, which shows a blocking progress dialog and sends the request on a worker thread. The
 * worker reports back through saveCartHandler by message code, and on a successful checkout the
 * handler passes the seller id and type to the listener given to setListener. The listing fields
 * written by initPopup are read later by that worker thread.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class AddCartPopup {
	
	Context myContext;
	LayoutInflater inflater;
	/**
	 * These values are kept in fields because the worker thread in SaveToCart reads csListingId
	 * and csListingType after initPopup has returned.
	 */
	String csListingId = "";
	String csListingName = "";
	String csListingType = "";
	String csPrice = "";
	String csCurrencyName = "";
	boolean isSameCountry = false;
	DeliveryInfo deliveryInfo = null;
	ProgressDialog progressDialog = null;
	/**
	 * Stays null until setListener is called, and must be set before a checkout response succeeds,
	 * since the handler calls it directly.
	 */
	OnAddCartListener  mListener = null;

	public AddCartPopup(Context context, LayoutInflater inflater){
		this.myContext = context;
		this.inflater = inflater;
	}
	
	/**
	 * onCheckOut receives the seller_id and seller_type strings taken from the "data" object of a
	 * successful checkout response.
	 */
	public interface OnAddCartListener {
		public void onCheckOut(String id, String ids);
	}
	
	/**
	 * Preconditions: price must parse as a double once commas are removed, deliveryType and its
	 * deliveryOption must be non-null, and the chosen charge string must be numeric unless the
	 * option is pickup-only or free; otherwise a runtime exception is thrown before the dialog is
	 * shown.
	 */
	public void initPopup(String id, String name, String type, String price, String currencyName, boolean isSameCountry, DeliveryInfo deliveryType){
		this.csListingId = id;
		this.csListingName = name;
		this.csListingType = type;
		this.csPrice = price;
		this.csCurrencyName = currencyName;
		this.isSameCountry = isSameCountry;
		this.deliveryInfo = deliveryType;
		
		View view = this.inflater.inflate(R.layout.add_cart_popup, null);
		
		ImageView btnCancel = (ImageView)view.findViewById(R.id.btnCancel);
		ImageView imageMinus = (ImageView)view.findViewById(R.id.imageMinus);
		ImageView imagePlus = (ImageView)view.findViewById(R.id.imagePlus);
		
		TextView textName = (TextView)view.findViewById(R.id.textName);
		TextView textPrice = (TextView)view.findViewById(R.id.textPrice);
		TextView textDeliveryCharges = (TextView)view.findViewById(R.id.textDeliveryCharges);
		
		TextView idQuantity = (TextView)view.findViewById(R.id.idQuantity);
		TextView idSubTotal = (TextView)view.findViewById(R.id.idSubTotal);
		
		TextView itemPrice = (TextView)view.findViewById(R.id.itemPrice);
		TextView itemDeliveryCharges = (TextView)view.findViewById(R.id.itemDeliveryCharges);
		TextView textQty = (TextView)view.findViewById(R.id.textQty);
		TextView textSubTotal = (TextView)view.findViewById(R.id.textSubTotal);
		
		LinearLayout layoutDeliveryCharges = (LinearLayout)view.findViewById(R.id.layout_delivery_charges);
		LinearLayout btnSave = (LinearLayout)view.findViewById(R.id.btn_save);
		LinearLayout btnCheckOut = (LinearLayout)view.findViewById(R.id.btn_check_out);

		// Appends a colon to the label text that comes from the layout.
		textPrice.setText(textPrice.getText().toString() + ":");
		textDeliveryCharges.setText(deliveryType.deliveryOption.csOptionName + ":");
		
		idQuantity.setText(idQuantity.getText().toString() + ":");
		idSubTotal.setText(idSubTotal.getText().toString() + ":");
		
		// Commas are removed before parsing, so "1,250.50" becomes 1250.50.
		double nItemUnitPrice = Double.parseDouble(csPrice.replace(",", ""));
		double nItemUnitDeliverCharges = 0;
		
		// The charge stays 0 for pickup-only or free options. Otherwise it is the country-wide
		// charge when isSameCountry is true and the international charge when it is false.
		if(!deliveryType.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.PICKUP_ONLY) && 
				!deliveryType.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.FREE))
			nItemUnitDeliverCharges = Double.parseDouble(isSameCountry ? deliveryType.csCountryWideCharges:deliveryType.csInternationalCharges);
			
		// This starting subtotal counts one unit. textQty keeps its text from the layout, and the
		// plus and minus handlers parse that text as an int.
		double nSubTotal = nItemUnitPrice + nItemUnitDeliverCharges;

		textName.setText(name);
		itemPrice.setText(String.format("%.2f", nItemUnitPrice) + " " + this.csCurrencyName);
		itemDeliveryCharges.setText(String.format("%.2f", nItemUnitDeliverCharges) + " " + this.csCurrencyName);
		textSubTotal.setText(String.format("%.2f", nSubTotal) + " " + this.csCurrencyName);

		final Dialog uploadDocumentDialog = new Dialog(myContext);
		uploadDocumentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		uploadDocumentDialog.setContentView(view);
		uploadDocumentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Exit");
				uploadDocumentDialog.dismiss();
			}
		});
		
		// Final copies let the anonymous click listeners use the computed price and charge.
		final double nItemPriceValue = nItemUnitPrice;
		final double nItemDeliverValue = nItemUnitDeliverCharges;
		
		imagePlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int nCurrentValue = Integer.parseInt(textQty.getText().toString()) + 1;
				// The delivery charge is added once, not per unit: with a price of 1250.50, a
				// charge of 10 and a new quantity of 2, the subtotal is 10 + 1250.50 × 2 =
				// 2511.00.
				double nSubTotal = nItemDeliverValue + nItemPriceValue * nCurrentValue;
				
				textQty.setText(String.valueOf(nCurrentValue));
				textSubTotal.setText(String.format("%.2f", nSubTotal) + " " + csCurrencyName);
			}
		});

		imageMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				int nCurrentValue = Integer.parseInt(textQty.getText().toString());
				// The quantity never drops below 1. At 1 the subtotal is recomputed but does not
				// change.
				if(nCurrentValue > 1)
					nCurrentValue -= 1;
				
				double nSubTotal = nItemDeliverValue + nItemPriceValue * nCurrentValue;
				
				textQty.setText(String.valueOf(nCurrentValue));
				textSubTotal.setText(String.format("%.2f", nSubTotal) + " " + csCurrencyName);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Save_The_Cart");
				// The popup is dismissed at once; the save result arrives later in saveCartHandler
				// and is not awaited here.
				SaveToCart(textQty.getText().toString(), false);
				uploadDocumentDialog.dismiss();
			}
		});

		btnCheckOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonMethods.addActionPerformedEventOnFlurry("ADD_TO_CART", "Proceed_To_Checkout");
				SaveToCart(textQty.getText().toString(), true);
				uploadDocumentDialog.dismiss();
			}
		});

		uploadDocumentDialog.show();
	}
	
	public void SaveToCart(String quantity, final boolean isCheckout){
		// The progress dialog cannot be cancelled and stays up until saveCartHandler dismisses it.
		// Every path of the worker below sends that handler a message.
		this.progressDialog = ProgressDialog.show(this.myContext, "", this.myContext.getResources().getString(R.string.id_saving), true);
		this.progressDialog.setCancelable(false);
		this.progressDialog.setCanceledOnTouchOutside(false);
		
		final String csQty = quantity;
		
		Thread uploadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {
					// Request body:
					// {"data":{"item":[{"id","item_type","item_qty"}]},"lang":...,"mode":"add"},
					// with a single item whose quantity is sent as a string.
					JSONObject jsonObject = new JSONObject();
					
					JSONObject dataObject = new JSONObject();
					JSONObject itemData = new JSONObject();
					itemData.put("id", csListingId);
					itemData.put("item_type", csListingType);
					itemData.put("item_qty", csQty);
			
					JSONArray itemArray = new JSONArray();
					itemArray.put(itemData);
					dataObject.put("item", itemArray);
					
					jsonObject.put("data", dataObject);
					jsonObject.put("lang", CommonMethods.getLangCode());
					
					jsonObject.put("mode", "add");
					
					Log.e(AppConstants.TAG,"Save WACart Param = " + jsonObject.toString());
					
					String csURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/atc";
					AppResponse appResponse = httpAppRequest.putJSONData(csURL, jsonObject.toString(), true);
					if (appResponse.getStatusCode() == HttpURLConnection.HTTP_OK) {

						String csResponse = appResponse.getContentData();
						Log.e(AppConstants.TAG, csResponse);
						
						JSONObject jObject = new JSONObject(csResponse);
						Message message = null;
						// The message code tells the handler which button started the save: 1 for
						// checkout, 2 for save only.
						if (isCheckout)
							message = saveCartHandler.obtainMessage(1, jObject);
						else
							message = saveCartHandler.obtainMessage(2, jObject);

						message.sendToTarget();

					} else {
						// A non-200 status sends what=0 carrying a user-facing message.
						saveCartHandler.obtainMessage(0, myContext.getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}

				} catch (Exception e) {
					// Any exception, including a response body that is not valid JSON, leads to
					// the same failure message as a non-200 status.
					e.printStackTrace();
					String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
					Message message = saveCartHandler.obtainMessage(0, csMessage);
					message.sendToTarget();
				}
				
			}
		});

		uploadThread.start();
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * handleMessage, and the dialogs it shows, run on that thread.
	 */
	Handler saveCartHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			// Only what=1 (checkout) and what=0 (error) show anything. For 2, the progress
			// dialog is simply dismissed.
			if (msg.what == 1) {
				
				try {
					
					JSONObject jObject = (JSONObject) msg.obj;
					// A response with "data" calls the listener only when status is "success";
					// other statuses show nothing. A response with "result" shows the "reason"
					// text only when its status is not success and a "code" is present.
					if(jObject.has("data")){
						JSONObject dataObject  = jObject.getJSONObject("data");
						if(dataObject.getString("status").equalsIgnoreCase("success")){
							if(msg.what == 1){
								String csItemId = dataObject.getString("seller_id");
								String csItemType = dataObject.getString("seller_type");
								mListener.onCheckOut(csItemId, csItemType);
							}
						}
					}else if(jObject.has("result")){
						JSONObject resultObject = jObject.getJSONObject("result");
						if(!resultObject.getString("status").equalsIgnoreCase("success")){
							if(resultObject.has("code")){
								resultObject.getString("code");
								CommonMethods.showMessageBox("", resultObject.getString("reason"), myContext);
							}
						}
					}
				} catch (JSONException e) {
					// Parse errors are shown to the user using the exception's own message.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			}
			else if (msg.what == 0) {
				String csMessage = (String)msg.obj;
				CommonMethods.showMessageBox("", csMessage, myContext);
			}
			
		};
	};
	
	public void setListener(OnAddCartListener l){
		mListener = l;
	}
	
}
