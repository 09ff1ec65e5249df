/*
 * Binds one seller's header row in checkout, showing the seller's name, subtotal and today's date,
 * and lets the user remove all of that seller's items. CheckOutSellerRowInit must run before
 * populateOverviewInfo because it assigns the views and attaches the delete handler. On delete,
 * MyCheckout is asked to confirm removal of the seller's whole item list, and only the all-items
 * callback is forwarded to the listener, carrying the seller id.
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
import com.ixsavel.workapp_v2.shoping_cart.classes.WASeller;

import java.util.ArrayList;

public class CheckOutSellerRow {

	ImageView btnDelete;
	TextView idSeller, textSellerName, idSubTotal, textSubTotal, idDate,
			textDate;
	View parentView;
	Context myContext;
	MyCheckout mycheckout;
	WASeller waSeller = null;
	public OnSellerRowListener mListener = null;

	public CheckOutSellerRow(View parentView, Context context) {
		this.parentView = parentView;
		this.myContext = context;
	}

	public void setListener(OnSellerRowListener listener) {
		this.mListener = listener;
	}

	/**
	 * Finds the views by id, gives each label a ":" suffix and attaches the delete handler.
	 */
	public void CheckOutSellerRowInit() {
		btnDelete = (ImageView) parentView.findViewById(R.id.imageDelete);

		idSeller = (TextView) parentView.findViewById(R.id.idSeller);
		textSellerName = (TextView) parentView.findViewById(R.id.textSellerName);

		idSubTotal = (TextView) parentView.findViewById(R.id.idSubTotal);
		textSubTotal = (TextView) parentView.findViewById(R.id.textSubTotal);

		idDate = (TextView) parentView.findViewById(R.id.idDate);
		textDate = (TextView) parentView.findViewById(R.id.textDate);

		/* Set TEXT to views */
		idSeller.setText(myContext.getResources().getString(R.string.id_seller)
				+ ":");

		idSubTotal.setText(myContext.getResources().getString(
				R.string.id_sub_total)
				+ ":");

		idDate.setText(myContext.getResources().getString(R.string.id_date)
				+ ":");

		// The date shown is the current date from CommonMethods, not the seller's orderDate.
		textDate.setText(CommonMethods.getCurrentDate());

		btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// If no seller is bound, or null was bound, a press does nothing.
				if (waSeller != null) {
					mycheckout = new MyCheckout(myContext);
					// Holds the same list object as the seller, not a copy, so MyCheckout works on
					// the seller's own items.
					final ArrayList<WAOrderItem> orderitemlist = waSeller.orderItemList;
					mycheckout
							.setOnItemDeleteListener(new MyCheckout.OnItemDeleteListener() {
								@Override
								public void onSingleItemDelete(boolean status) {
								}

								@Override
								public void onAllSellerItemsDelete(boolean status) {
									// Reads waSeller when the callback runs, so if the row has
									// been bound to another seller meanwhile, that seller's id is
									// sent. The listener must already be set.
									mListener.onRemoveClick(waSeller.csSellerId);
								}
							});
					mycheckout.confirmDeleteAllSellerItems(orderitemlist,
							waSeller.csSellerName);

				}
			}
		});

	}

	/**
	 * The subtotal is shown exactly as stored, with no number formatting or currency suffix.
	 * Binding null clears waSeller, which turns off deletion, but leaves the old text on screen.
	 */
	public void populateOverviewInfo(WASeller seller, String currencyCode) {
		waSeller = seller;
		if (waSeller != null) {
			textSellerName.setText(waSeller.csSellerName);
			textSubTotal.setText(waSeller.csSellerItemValue);
		}
	}

	/**
	 * Tells the owner which seller's items were all deleted, by seller id.
	 */
	public interface OnSellerRowListener {
		public void onRemoveClick(String sellerid);
	};
}
