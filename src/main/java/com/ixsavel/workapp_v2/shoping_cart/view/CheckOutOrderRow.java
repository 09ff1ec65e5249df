/*
 * Binds one ordered item to a checkout row layout and lets the user change its quantity or delete
 * it. CheckOutSellerRowInit must run first: it looks up the views, sets the labels and attaches
 * the button handlers, and populateOverviewInfo then fills the row. The plus and minus buttons
 * compute a subtotal of unit price times quantity plus the delivery charge shown in the row, write
 * the new quantity back into the item and notify the listener. Delete opens a confirmation through
 * MyCheckout and forwards only a single-item deletion to the listener.
 */
package com.ixsavel.workapp_v2.shoping_cart.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.shoping_cart.MyCheckout;
import com.ixsavel.workapp_v2.shoping_cart.classes.WAOrderItem;

public class CheckOutOrderRow {

	ImageView btnDelete, btnMinusQuantity, btnPlusQuantity;
	TextView idProduct, textProductName, idQuantity, textQty, idSubTotal,
			textSubTotal, idItemPrice, textItemPrice, idDeliveryCharges,
			textDeliverCharges;
	View parentView;
	Context myContext;
	MyCheckout myCheckout;
	/**
	 * Parsed again from csItemPrice on every quantity change, so it follows the item rather than
	 * any earlier value.
	 */
	double nItemUnitPrice;
	WAOrderItem waOrderItem = null;
	public OnSellerRowListener mListener = null;

	public CheckOutOrderRow(View parentView, Context context) {
		this.parentView = parentView;
		this.myContext = context;
	}

	public void setListener(OnSellerRowListener listener) {
		this.mListener = listener;
	}

	/**
	 * Assigns the TextViews that populateOverviewInfo and the quantity methods write to, so
	 * calling those first would fail on null views. Each label gets a ":" suffix.
	 */
	public void CheckOutSellerRowInit() {
		btnDelete = (ImageView) parentView.findViewById(R.id.imageDelete);
		btnMinusQuantity = (ImageView) parentView
				.findViewById(R.id.btnMinusQuantity);
		btnPlusQuantity = (ImageView) parentView
				.findViewById(R.id.btnPlusQuantity);

		idProduct = (TextView) parentView.findViewById(R.id.idProduct);
		textProductName = (TextView) parentView
				.findViewById(R.id.textProductName);

		idItemPrice = (TextView) parentView.findViewById(R.id.idItemPrice);
		textItemPrice = (TextView) parentView.findViewById(R.id.textItemPrice);

		idDeliveryCharges = (TextView) parentView
				.findViewById(R.id.idDeliveryCharges);
		textDeliverCharges = (TextView) parentView
				.findViewById(R.id.textDeliverCharges);

		idQuantity = (TextView) parentView.findViewById(R.id.idQuantity);
		textQty = (TextView) parentView.findViewById(R.id.textQty);

		idSubTotal = (TextView) parentView.findViewById(R.id.idSubTotal);
		textSubTotal = (TextView) parentView.findViewById(R.id.textSubTotal);

		/* Set TEXT to views */
		idProduct
				.setText(myContext.getResources().getString(R.string.id_product)
						+ ":");

		idItemPrice.setText(myContext.getResources().getString(
				R.string.id_item_price)
				+ ":");

		idDeliveryCharges.setText(myContext.getResources().getString(
				R.string.id_delivery_charges)
				+ ":");

		idQuantity.setText(myContext.getResources().getString(
				R.string.id_quantity)
				+ ":");

		idSubTotal.setText(myContext.getResources().getString(
				R.string.id_sub_total)
				+ ":");

		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DeleteItem();
			}
		});

		btnPlusQuantity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				plusQuantity();
			}
		});

		btnMinusQuantity.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Decrements only when the stored quantity is above 1, so this button never takes
				// an item below 1. parseInt throws if no item is bound yet or csItemQty is not an
				// integer.
				if (Integer.parseInt(waOrderItem.csItemQty) > 1)
					minusQuantity();
			}
		});

	}

	/**
	 * The currency suffix comes from the item's own csCurrencyCode. When the item is null the row
	 * keeps whatever text it already showed.
	 */
	public void populateOverviewInfo(WAOrderItem orderItem,
			String currencyCode) {
		waOrderItem = orderItem;

		if (waOrderItem != null) {

			int nItemQuantity = Integer.parseInt(waOrderItem.csItemQty);
			double dItemPrice = Double.parseDouble(waOrderItem.csItemPrice);
			// For example, quantity 3, price 4.50 and delivery charges 2.00 give 3 × 4.50 + 2.00 =
			// 15.50, shown as "15.50 EUR".
			double dItemSubTotal = nItemQuantity * dItemPrice
					+ Double
							.parseDouble(waOrderItem.deliveryInfo.csCountryWideCharges);

			textProductName.setText(waOrderItem.csItemName);

			textItemPrice.setText(String.format("%.2f", dItemPrice) + " "
					+ waOrderItem.csCurrencyCode);

			// Shown as raw text without formatting. The quantity methods parse this TextView back
			// as a double, so it must hold a plain number.
			textDeliverCharges
					.setText(waOrderItem.deliveryInfo.csCountryWideCharges);

			textQty.setText(waOrderItem.csItemQty);

			textSubTotal.setText(String.format("%.2f", dItemSubTotal) + " "
					+ waOrderItem.csCurrencyCode);
		}
	}

	/**
	 * Takes the current quantity from the displayed text rather than from the item. For example,
	 * quantity 2, price 5 and a delivery charge of 1 become 1 × 5 + 1, shown as "6.00".
	 */
	void minusQuantity() {
		CommonMethods.addActionPerformedEventOnFlurry(
				"CHECKOUT_WITH_PAY_PAL", "Quantity_Changed");
		int nQuantity = Integer.parseInt(textQty.getText().toString());
		if (nQuantity > 1) {
			nQuantity -= 1;
		}
		nItemUnitPrice = Double.parseDouble(waOrderItem.csItemPrice);
		double dItemSubTotal = nItemUnitPrice * nQuantity;

		double dDeliveryCharges = Double.parseDouble(textDeliverCharges
				.getText().toString());
		dItemSubTotal += dDeliveryCharges;

		textItemPrice.setText(String.format("%.2f", nItemUnitPrice) + " "
				+ waOrderItem.csCurrencyCode);
		textQty.setText(String.valueOf(nQuantity));
		textSubTotal.setText(String.format("%.2f", dItemSubTotal) + " "
				+ waOrderItem.csCurrencyCode);

		// Written back before notifying, so the listener and the minus-button guard see the new
		// quantity.
		waOrderItem.csItemQty = textQty.getText().toString();

		// Called without a null check, so setListener must be called before any quantity button is
		// pressed.
		mListener.onQuantityChanged();

	}

	/**
	 * Has no upper limit. For example, quantity 1, price 5 and a delivery charge of 1 become 2 × 5
	 * + 1, shown as "11.00".
	 */
	void plusQuantity() {
		CommonMethods.addActionPerformedEventOnFlurry(
				"CHECKOUT_WITH_PAY_PAL", "Quantity_Changed");
		int nQuantity = Integer.parseInt(textQty.getText().toString());
		nQuantity += 1;

		nItemUnitPrice = Double.parseDouble(waOrderItem.csItemPrice);
		double dItemSubTotal = nItemUnitPrice * nQuantity;

		double dDeliveryCharges = Double.parseDouble(textDeliverCharges
				.getText().toString());
		dItemSubTotal += dDeliveryCharges;

		textItemPrice.setText(String.format("%.2f", nItemUnitPrice) + " "
				+ waOrderItem.csCurrencyCode);
		textQty.setText(String.valueOf(nQuantity));
		textSubTotal.setText(String.format("%.2f", dItemSubTotal) + " "
				+ waOrderItem.csCurrencyCode);

		waOrderItem.csItemQty = textQty.getText().toString();

		mListener.onQuantityChanged();

	}

	/**
	 * Does nothing until a non-null item is bound. A new MyCheckout is made on each press, and its
	 * delete listener is set before the confirmation is requested so that the result can reach
	 * this row.
	 */
	void DeleteItem() {

		if (waOrderItem != null) {

			myCheckout = new MyCheckout(myContext);
			myCheckout
					.setOnItemDeleteListener(new MyCheckout.OnItemDeleteListener() {

						@Override
						public void onSingleItemDelete(boolean status) {
							// Forwards the item bound at callback time, so the owner can remove it
							// from its list and its row.
							mListener.onRemoveClick(waOrderItem);
						}

						@Override
						public void onAllSellerItemsDelete(boolean status) {
						}
					});
			myCheckout.confirmDeleteSingleItemFromCart(waOrderItem.csOrderItemId, waOrderItem.csItemName);
		}

	}

	/**
	 * onRemoveClick receives the item the user confirmed for deletion. onQuantityChanged fires
	 * after the new quantity has been stored in the item.
	 */
	public interface OnSellerRowListener {
		public void onRemoveClick(WAOrderItem waOrderItem);

		public void onQuantityChanged();
	};
}
