/*
 * Serializable record of one seller's part of an order: seller and order ids, payment email,
 * delivery instructions, address and contact objects, three payment-gateway options, an order date
 * and the seller's ordered items. Strings default to empty, objects to null, the date to 0, and
 * the item list starts empty.
 */
package com.ixsavel.workapp_v2.shoping_cart.classes;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.OptionType;

import java.io.Serializable;
import java.util.ArrayList;

public class WASeller implements Serializable {

	public String csSellerId = "";
	public String csSellerName = "";
	public String csSellerType = "";
	public String csOrderId = "";
	/**
	 * CheckOutSellerRow shows this text unchanged as the seller's subtotal.
	 */
	public String csSellerItemValue = "";
	public String csPaymentEmail = "";
	public String csDeliveryInstructions = "";

	public AddressInfo addressInfo = null;
	public ContactInfo contactInfo = null;

	public OptionType buyerPaymentGateway = null;
	public OptionType sellerPaymentGateway = null;
	public OptionType savedPaymentgateway = null;

	public long orderDate = 0;

	/**
	 * CheckOutSellerRow passes this same list to MyCheckout when the user deletes all of a
	 * seller's items.
	 */
	public ArrayList<WAOrderItem> orderItemList = new ArrayList<WAOrderItem>();

	public WASeller() {
	}
}
