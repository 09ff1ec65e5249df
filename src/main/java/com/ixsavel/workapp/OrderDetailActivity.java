/*
 * Shows one order fetched from the server and, when opened as the seller, lets the user change the
 * order's status and payment status and send them back. onCreate reads the order id and seller
 * flag from the intent, builds the views and both status spinners, then GetOrderDetail posts the
 * id from a worker thread. getOrderDetailHandler parses the reply on the main thread, fills the
 * header fields, moves the spinners to the server's values and inflates one row per order item.
 * The save button sends the current spinner choices through the updateOrderDetailHandler method,
 * whose reply reaches the handler field of the same name; both requests share progressDialog,
 * which each handler dismisses.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.classes.OrderItem;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Assigned in init, so init must run before any listener, worker thread or onBackPressed reads
	 * it.
	 */
	OrderDetailActivity myContext;
	public LayoutInflater inflater;

	TextView text_order_total, text_date, id_seller, text_name, text_deliver_address, text_delivery_instructions, id_payment_method, text_payment_method, seller_total_item_values, seller_total_delivery_charges, seller_total_tax_summary;

	LinearLayout layout_order_total, products_layout, btn_save_changes;

	View navigation;

	ImageView btn_cancel;

	ProgressDialog progressDialog;
	/**
	 * Rebuilt from each order detail reply and read by populateProductList to build the item rows.
	 */
	ArrayList<OrderItem> orderItemList = new ArrayList<OrderItem>();

	Spinner spinner_order_status, spinner_payment_status;
	/**
	 * Parallel to orderStatusAdapter: adapter entry i and option i describe the same status,
	 * because the selection listener maps a spinner position straight to an index here.
	 */
	ArrayList<OptionType> orderStatusOptionList = new ArrayList<OptionType>();
	ArrayList<OptionType> paymentStatusOptionList = new ArrayList<OptionType>();
	ArrayAdapter<String> orderStatusAdapter = null;
	ArrayAdapter<String> paymentStatusAdapter = null;
	/**
	 * Kept current by the spinner listeners and by loadOrderOption/loadPaymentOption; onClick
	 * sends their csOptionID values when saving.
	 */
	OptionType selectedOrderStatus = null, selectedPaymentStatus = null;

	/**
	 * Taken from the intent; sent as "id" when loading and as "orderid" when saving.
	 */
	String csOrderID = "";
	/**
	 * Chooses the seller view (editable statuses, buyer's name) over the read-only buyer view.
	 */
	boolean asSeller = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so the inflated layout picks
		// it up.
		if (CommonMethods.isBuildBelowLollipop())
			setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");

		getIntent().getExtras();

		// Both extras are read before init because init hides or enables controls based on
		// asSeller.
		csOrderID = getIntent().getStringExtra("csOrderID");
		asSeller = getIntent().getBooleanExtra("asSeller", false);

		init();
		navigationBarInit();
		// Loading starts after init, since the reply handler writes into the views and option
		// lists init prepares.
		GetOrderDetail();
	}

	@Override
	public void onBackPressed() {
		// When this screen is the only activity in its task, back asks for confirmation instead of
		// closing at once.
		if (myContext.isTaskRoot()) {
			Log.e(AppConstants.TAG, "This is root activity");
			// close the application
			exitMessage();
		} else {
			super.onBackPressed();
		}
	}

	public void exitMessage() {
		try {
			// The ContextThemeWrapper gives the dialog a light device-default style. Yes finishes
			// the activity; No only closes the dialog. Any exception while building it is printed
			// and the dialog is not shown.
			AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(OrderDetailActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			builder.setTitle(getResources().getString(R.string.id_confirm_exit));
			builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Close the application
					finish();

					dialog.cancel();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();

				}
			});
			builder.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void init() {
		myContext = this;
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		text_order_total = (TextView) findViewById(R.id.text_order_total);
		text_date = (TextView) findViewById(R.id.text_date);
		id_seller = (TextView) findViewById(R.id.id_seller);
		text_name = (TextView) findViewById(R.id.text_name);
		text_deliver_address = (TextView) findViewById(R.id.text_deliver_address);
		text_delivery_instructions = (TextView) findViewById(R.id.text_delivery_instructions);
		id_payment_method = (TextView) findViewById(R.id.id_payment_method);
		text_payment_method = (TextView) findViewById(R.id.text_payment_method);
		seller_total_item_values = (TextView) findViewById(R.id.seller_total_item_values);
		seller_total_delivery_charges = (TextView) findViewById(R.id.seller_total_delivery_charges);
		seller_total_tax_summary = (TextView) findViewById(R.id.seller_total_tax_summary);

		TextView id_total_value = (TextView) findViewById(R.id.id_total_value);
		TextView id_delivery_charges = (TextView) findViewById(R.id.id_delivery_charges);
		TextView id_tax_amount = (TextView) findViewById(R.id.id_tax_amount);

		layout_order_total = (LinearLayout) findViewById(R.id.layout_order_total);
		products_layout = (LinearLayout) findViewById(R.id.products_layout);
		btn_save_changes = (LinearLayout) findViewById(R.id.btn_save_changes);

		spinner_order_status = (Spinner) findViewById(R.id.spinner_order_status);
		spinner_payment_status = (Spinner) findViewById(R.id.spinner_payment_status);

		btn_cancel = (ImageView) findViewById(R.id.btnCancel);

		btn_save_changes.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);

		// The order total block starts hidden and nothing in this class makes it visible again.
		layout_order_total.setVisibility(View.GONE);
		id_payment_method.setText(getResources().getString(R.string.id_payment_method) + ":");

		// A colon is appended to each label's layout text at runtime, e.g. a label reading Total
		// becomes Total:.
		id_total_value.setText(id_total_value.getText().toString() + ":");
		id_delivery_charges.setText(id_delivery_charges.getText().toString() + ":");
		id_tax_amount.setText(id_tax_amount.getText().toString() + ":");

		// A seller sees the buyer's name label and may edit and save; a buyer gets disabled
		// spinners and no save button.
		if (asSeller) {
			id_seller.setText(getResources().getString(R.string.id_buyers_name));
		} else {
			btn_save_changes.setVisibility(View.GONE);
			spinner_order_status.setEnabled(false);
			spinner_payment_status.setEnabled(false);
		}

		// Created empty here; spinnerForOrderStatus fills it and binds it to the spinner.
		orderStatusAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
		spinner_order_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

				// The shown item's text is recoloured black on each selection, and position
				// indexes orderStatusOptionList, which holds the same order as the adapter.
				TextView tv = (TextView) spinner_order_status.getSelectedView().findViewById(android.R.id.text1);
				tv.setTextColor(Color.BLACK);

				selectedOrderStatus = orderStatusOptionList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// Same pattern as the order status spinner, backed by paymentStatusOptionList.
		paymentStatusAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
		spinner_payment_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

				TextView tv = (TextView) spinner_payment_status.getSelectedView().findViewById(android.R.id.text1);
				tv.setTextColor(Color.BLACK);

				selectedPaymentStatus = paymentStatusOptionList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// The lists are filled after the listeners are attached, so selections made from here on
		// are reported to them.
		spinnerForOrderStatus();
		spinnerForPaymentStatus();
	}

	public void navigationBarInit() {
		navigation = (View) findViewById(R.id.navigation);
		// The bar is obtained through the application object, bound to this activity's navigation
		// view, given this screen's event name and told that leaving needs no save.
		BottomNavigationBar bottomNavigationBar = BottomNavigationBar.get(getApplication());
		bottomNavigationBar.navigationBarInit(myContext, navigation);
		bottomNavigationBar.setEventName("CONFIRM_POST");
		bottomNavigationBar.setRequiredSave(false);
	}

	public void spinnerForOrderStatus() {
		// Clearing both the adapter and the option list first keeps them the same length and order
		// if this runs again.
		orderStatusAdapter.clear();
		orderStatusOptionList.clear();

		OptionType optionType1, optionType2, optionType3;

		orderStatusAdapter.add(myContext.getResources().getString(R.string.id_new));
		orderStatusAdapter.add(myContext.getResources().getString(R.string.id_completed));
		orderStatusAdapter.add(myContext.getResources().getString(R.string.id_canceled));

		// The ids "1" to "3" are what loadOrderOption compares against the server's
		// OrderStatusInd.
		optionType1 = new OptionType("1", myContext.getResources().getString(R.string.id_new));
		optionType2 = new OptionType("2", myContext.getResources().getString(R.string.id_completed));
		optionType3 = new OptionType("3", myContext.getResources().getString(R.string.id_canceled));

		orderStatusOptionList.add(optionType1);
		orderStatusOptionList.add(optionType2);
		orderStatusOptionList.add(optionType3);

		spinner_order_status.setAdapter(orderStatusAdapter);
		spinner_order_status.setSelection(0);
	}

	public void loadOrderOption(String csOptionID) {
		// Linear, case-insensitive search on csOptionID; e.g. "3" matches index 2 (canceled) and
		// selects that position. With no match the spinner and selectedOrderStatus keep their
		// previous values.
		for (int j = 0; j < orderStatusOptionList.size(); j++) {
			if (csOptionID.equalsIgnoreCase(orderStatusOptionList.get(j).csOptionID)) {
				selectedOrderStatus = orderStatusOptionList.get(j);
				spinner_order_status.setSelection(j);
				break;
			}
		}
	}

	public void spinnerForPaymentStatus() {
		paymentStatusAdapter.clear();
		paymentStatusOptionList.clear();

		OptionType optionType1, optionType2;

		paymentStatusAdapter.add(myContext.getResources().getString(R.string.id_unpaid));
		paymentStatusAdapter.add(myContext.getResources().getString(R.string.id_paid));

		// Ids "1" (unpaid) and "2" (paid) are matched against the server's PaymentStatusInd by
		// loadPaymentOption.
		optionType1 = new OptionType("1", myContext.getResources().getString(R.string.id_unpaid));
		optionType2 = new OptionType("2", myContext.getResources().getString(R.string.id_paid));

		paymentStatusOptionList.add(optionType1);
		paymentStatusOptionList.add(optionType2);

		spinner_payment_status.setAdapter(paymentStatusAdapter);
		spinner_payment_status.setSelection(0);
	}

	public void loadPaymentOption(String csOptionID) {
		// Same search as loadOrderOption; e.g. "2" selects index 1 (paid), and an unknown id
		// changes nothing.
		for (int j = 0; j < paymentStatusOptionList.size(); j++) {
			if (csOptionID.equalsIgnoreCase(paymentStatusOptionList.get(j).csOptionID)) {
				selectedPaymentStatus = paymentStatusOptionList.get(j);
				spinner_payment_status.setSelection(j);
				break;
			}
		}
	}


	@Override
	public void onClick(View v) {
		// Dispatches by view id: the cancel icon closes the screen, the save button sends the
		// current spinner choices.
		switch (v.getId()) {
			case R.id.btnCancel:
				finish();
				break;
			case R.id.btn_save_changes:
				updateOrderDetailHandler(selectedOrderStatus.csOptionID, selectedPaymentStatus.csOptionID);
				break;
		}
	}

	public void GetOrderDetail() {
		// The modal dialog can't be cancelled by back or by an outside tap, so the screen stays
		// blocked until getOrderDetailHandler dismisses it.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		// The network call runs on a worker thread; results return to the main thread through
		// getOrderDetailHandler messages.
		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObject;
				JSONObject AppData;

				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {
					// Add your data
					jsonObject = new JSONObject();
					AppData = new JSONObject();

					// Request body has the form {"data":{"id":<order id>},"lang":<language code>}.
					AppData.put("id", csOrderID);

					jsonObject.put("data", AppData);
					jsonObject.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "Param Order Detail = " + jsonObject.toString());

					String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/orderdetails";
					AppResponse appResponse = httpAppRequest.putJSONData(url, jsonObject.toString(), true);

					// Only a 200 reply's body is read. Any other status sends -1, which the
					// handler treats as having no data: it only dismisses the dialog and redraws
					// an empty item list.
					if (appResponse.getStatusCode() == 200) {
						BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer response = new StringBuffer("");
						String line = "";
						// Lines are rejoined with the platform separator; whitespace between JSON
						// tokens doesn't affect parsing.
						String NL = System.getProperty("line.separator");
						try {
							while ((line = rd.readLine()) != null) {
								response.append(line + NL);
							}
						} finally {
							rd.close();
						}
						String result = response.toString();
						Log.e(AppConstants.TAG, result);

						JSONObject jsonObj = new JSONObject(result);
						// what 1 carries the parsed object to the main thread.
						getOrderDetailHandler.obtainMessage(1, jsonObj).sendToTarget();
					} else {
						getOrderDetailHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					// Any failure, including unparsable JSON, sends what 0 with a localized
					// network failure text.
					e.printStackTrace();
					String Message = myContext.getResources().getString(R.string.id_network_response_failure);
					getOrderDetailHandler.obtainMessage(0, Message).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the main thread, so
	 * handleMessage can update views.
	 */
	Handler getOrderDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			// Cleared first so each reply replaces the items instead of adding to them.
			orderItemList.clear();

			if (msg.what == 1) {
				JSONObject joAppData, joItem;
				String csMessage = "", csStatus = "";

				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					if (jsonObject.has("orderdetails")) {
						JSONArray joServerList = jsonObject.getJSONArray("orderdetails");

						// Only the first entry of orderdetails is shown.
						joItem = joServerList.getJSONObject(0);

						//load order detail
						joItem.getString("OrderId");

						String csTradingName;
						// The seller sees who bought, the buyer sees who sells.
						if (asSeller) {
							joItem.getString("BuyerUserId");
							csTradingName = joItem.getString("BuyerName");
						} else {
							joItem.getString("SellerUserId");
							csTradingName = joItem.getString("SellerName");
						}


						long csOrderDate = joItem.getLong("OrderDate");
						String csDeliveryAddress = joItem.getString("OrderDeliveryAddress");
						String csDeliveryInstructions = joItem.getString("OrderDeliveryInstructions");
						String csPaymentType = joItem.getString("PaymentTypeInd");
						String csPaymentStatus = joItem.getString("PaymentStatusInd");
						String csOrderStatus = joItem.getString("OrderStatusInd");
						String csOrderValue = joItem.getString("OrderValueAmt");
						String csDeliveryCharges = joItem.getString("OrderDeliveryChargeAmt");
						String csTaxAmount = joItem.getString("OrderTaxAmt");
						String csTotalAmount = joItem.getString("OrderTotalAmt");
						String csCurrencyCode = joItem.getString("CurrencyCode");

						//set data
						text_order_total.setText(String.format("%.2f", Double.parseDouble(csTotalAmount)) + " " + csCurrencyCode);
						text_date.setText(CommonMethods.getDateTimeInString(csOrderDate, true));
						text_name.setText(csTradingName);
						text_deliver_address.setText(csDeliveryAddress);

						// An empty instructions string is replaced by a localized "not available"
						// text.
						if (csDeliveryInstructions != null && csDeliveryInstructions.length() > 0)
							text_delivery_instructions.setText(csDeliveryInstructions);
						else
							text_delivery_instructions.setText(getResources().getString(R.string.id_delivery_instructions_not_available));

						//set total amounts
						seller_total_item_values.setText(String.format("%.2f", Double.parseDouble(csOrderValue)) + " " + csCurrencyCode);
						seller_total_delivery_charges.setText(String.format("%.2f", Double.parseDouble(csDeliveryCharges)) + " " + csCurrencyCode);
						seller_total_tax_summary.setText(String.format("%.2f", Double.parseDouble(csTaxAmount)) + " " + csCurrencyCode);

						// Moves both spinners to the server's stored values so a save starts from
						// the current state.
						loadOrderOption(csOrderStatus);
						loadPaymentOption(csPaymentStatus);

						//set payment method
						if (csPaymentType.equalsIgnoreCase("1")) {
							text_payment_method.setText(getResources().getString(R.string.id_pay_using_paypal));
						} else {
							text_payment_method.setText(getResources().getString(R.string.id_pay_directly_to_seller));
						}

						JSONArray orderItemsArray = joItem.getJSONArray("order_items");
						for (int i = 0; i < orderItemsArray.length(); i++) {
							JSONObject orderItemObject = orderItemsArray.getJSONObject(i);
							String csOrderItemID = orderItemObject.getString("OrderItemId");
							String csItemName = orderItemObject.getString("item_name");
							String csItemPrice = orderItemObject.getString("item_price");
							String csItemQty = orderItemObject.getString("item_qty");
							String csItemType = orderItemObject.getString("item_type");
							orderItemObject.getString("OrderItemTaxRatePerc");
							String csCurrency = orderItemObject.getString("CurrencyCode");
							String csDeliveryChargeType = orderItemObject.getString("DeliveryChargeTypeId");
							String csDeliveryOption = orderItemObject.getString("DeliveryChargeOptionInd");
							String csDeliveryCharges1 = orderItemObject.getString("DeliveryChargeAmt");

							//check delivery charge type
							if (csDeliveryChargeType == null || csDeliveryChargeType.equalsIgnoreCase("null"))
								csDeliveryChargeType = "1";
							if (csDeliveryCharges1 == null || csDeliveryCharges1.equalsIgnoreCase("null"))
								csDeliveryCharges1 = "0";

							JSONObject imageObject = orderItemObject.getJSONObject("item_image");
							MediaInfo mediaInfo = null;
							// An image entry is built only when image_thumb is present; otherwise
							// mediaInfo stays null and the row shows no picture.
							if (imageObject.has("image_thumb")) {
								String csMediaTitle = imageObject.getString("title");
								String csMediaThumb = imageObject.getString("image_thumb");
								String csMediaMedium = imageObject.getString("image_medium");
								String csMediaFull = imageObject.getString("image_full");

								mediaInfo = new MediaInfo(-1, csMediaTitle, csMediaThumb, csMediaMedium, csMediaFull);
							}

							OrderItem orderItem = new OrderItem(csOrderItemID, "", csItemName, csItemPrice, csItemQty, csItemType, "", csCurrency, csDeliveryOption, csDeliveryChargeType, csDeliveryCharges1, "", "", mediaInfo);
							orderItemList.add(orderItem);
						}
					} else if (jsonObject.has("result")) {
						joAppData = jsonObject.getJSONObject("result");
						csStatus = joAppData.getString("status");

						// The reason is shown only when status isn't success and a code is
						// present.
						if (!csStatus.equalsIgnoreCase("success")) {
							if (joAppData.has("code")) {
								joAppData.getString("code");
								csMessage = joAppData.getString("reason");
								CommonMethods.showMessageBox("", csMessage, myContext);
							}
						}
					}
				} catch (JSONException e) {
					// JSON that lacks an expected key or has the wrong type is reported with the
					// parser's message.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}

			// Runs for every message kind; after a failed load the cleared list adds no rows.
			populateProductList();
		}
	};

	public void populateProductList() {
		for (int i = 0; i < orderItemList.size(); i++) {
			addProductLayout(orderItemList.get(i));
		}
	}

	public void addProductLayout(OrderItem orderItem) {
		// Inflated without a parent and appended to products_layout at the end of this method.
		View cart_row_view = inflater.inflate(R.layout.cart_product_row, null);

		LinearLayout layout_delivery_charges = (LinearLayout) cart_row_view.findViewById(R.id.layout_delivery_charges);
		ImageView img_product = (ImageView) cart_row_view.findViewById(R.id.img_product);
		ImageView img_remove = (ImageView) cart_row_view.findViewById(R.id.img_remove);

		TextView id_product = (TextView) cart_row_view.findViewById(R.id.id_product);
		TextView id_item_price = (TextView) cart_row_view.findViewById(R.id.id_item_price);
		TextView id_delivery_charges = (TextView) cart_row_view.findViewById(R.id.id_delivery_charges);
		TextView id_quantity = (TextView) cart_row_view.findViewById(R.id.id_quantity);
		TextView id_sub_total = (TextView) cart_row_view.findViewById(R.id.id_sub_total);
		TextView text_product = (TextView) cart_row_view.findViewById(R.id.text_product);
		TextView item_price = (TextView) cart_row_view.findViewById(R.id.item_price);
		TextView text_quantity = (TextView) cart_row_view.findViewById(R.id.text_quantity);
		TextView text_sub_total = (TextView) cart_row_view.findViewById(R.id.text_sub_total);
		TextView item_delivery_charges = (TextView) cart_row_view.findViewById(R.id.item_delivery_charges);

		LinearLayout add_quantity_layout = (LinearLayout) cart_row_view.findViewById(R.id.add_quantity_layout);

		// Delivery charge type "2" hides the row's delivery charge line.
		if (orderItem.csDeliveryChargesType.equalsIgnoreCase("2"))
			layout_delivery_charges.setVisibility(View.GONE);

		// The cart row is shown read-only: quantity controls and the remove icon are hidden and
		// plain quantity text is shown.
		add_quantity_layout.setVisibility(View.GONE);
		img_remove.setVisibility(View.GONE);
		text_quantity.setVisibility(View.VISIBLE);

		id_product.setText(getResources().getString(R.string.id_product) + ":");
		id_item_price.setText(getResources().getString(R.string.id_item_price) + ":");
		id_delivery_charges.setText(getResources().getString(R.string.id_delivery_charges) + ":");
		id_quantity.setText(getResources().getString(R.string.id_quantity) + ":");
		id_sub_total.setText(getResources().getString(R.string.id_sub_total) + ":");

		text_product.setText(orderItem.csItemName);
		text_quantity.setText(orderItem.csItemQty);

		// Subtotal is quantity times unit price without delivery, e.g. qty "3" and price "2.5"
		// give 7.50.
		int qty = Integer.parseInt(orderItem.csItemQty);
		double price = Double.parseDouble(orderItem.csItemPrice);
		double deliveryCharges = Double.parseDouble(orderItem.csDeliveryCharges);

		item_price.setText(String.format("%.2f", price) + " " + orderItem.csCurrencyCode);
		item_delivery_charges.setText(String.format("%.2f", deliveryCharges) + " " + orderItem.csCurrencyCode);
		text_sub_total.setText(String.format("%.2f", qty * price) + " " + orderItem.csCurrencyCode);

		// The thumbnail is loaded only when an image entry exists and its thumb path is non-empty.
		if (orderItem.mediaInfo != null && orderItem.mediaInfo.csMediaThumb.length() > 0) {
			CommonMethods.ShowImage(myContext, img_product, orderItem.mediaInfo.csMediaThumb);
		}


		products_layout.addView(cart_row_view);
	}

	public void updateOrderDetailHandler(final String csOrderStatus, final String csPaymentStatus) {
		// Same blocking dialog as loading, dismissed by the updateOrderDetailHandler field.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		new Thread(new Runnable() {
			public void run() {
				JSONObject jsonObject;
				JSONObject AppData;

				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try {
					// Add your data
					jsonObject = new JSONObject();
					AppData = new JSONObject();

					// Request body is {"data":{"orderid","orderstatus","paymentstatus"},"lang"}
					// with the chosen option ids, e.g. "2" and "2" for completed and paid.
					AppData.put("orderid", csOrderID);
					AppData.put("orderstatus", csOrderStatus);
					AppData.put("paymentstatus", csPaymentStatus);

					jsonObject.put("data", AppData);
					jsonObject.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "Param Process Order = " + jsonObject.toString());

					String url = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/processorder";
					AppResponse appResponse = httpAppRequest.putJSONData(url, jsonObject.toString(), true);

					// As in GetOrderDetail, only a 200 reply is parsed; other statuses send -1,
					// which only dismisses the dialog.
					if (appResponse.getStatusCode() == 200) {
						BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						StringBuffer response = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						try {
							while ((line = rd.readLine()) != null) {
								response.append(line + NL);
							}
						} finally {
							rd.close();
						}
						String result = response.toString();
						Log.e(AppConstants.TAG, result);

						JSONObject jsonObj = new JSONObject(result);
						// what 1 delivers the parsed reply to the main thread.
						updateOrderDetailHandler.obtainMessage(1, jsonObj).sendToTarget();
					} else {
						updateOrderDetailHandler.sendEmptyMessage(-1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					String Message = myContext.getResources().getString(R.string.id_network_response_failure);
					getOrderDetailHandler.obtainMessage(0, Message).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread like getOrderDetailHandler, so it can show dialogs.
	 */
	Handler updateOrderDetailHandler = new Handler() {
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			orderItemList.clear();

			if (msg.what == 1) {
				JSONObject joAppData;
				String csMessage = "", csStatus = "";

				try {
					JSONObject jsonObject = (JSONObject) msg.obj;
					// A top-level status key shows nothing; only a result whose status isn't
					// success and which has a code shows its reason.
					if (jsonObject.has("status")) {

					} else if (jsonObject.has("result")) {
						joAppData = jsonObject.getJSONObject("result");
						csStatus = joAppData.getString("status");

						if (!csStatus.equalsIgnoreCase("success")) {
							if (joAppData.has("code")) {
								joAppData.getString("code");
								csMessage = joAppData.getString("reason");
								CommonMethods.showMessageBox("", csMessage, myContext);
							}
						}
					}
				} catch (JSONException e) {
					// Parse errors in the reply are shown with the parser's message.
					CommonMethods.showMessageBox("", e.getMessage(), myContext);
				}
			} else if (msg.what == 0) {
				// what 0 carries a ready-made text to display.
				CommonMethods.showMessageBox("", (String) msg.obj, myContext);
			}
		}
	};
}
