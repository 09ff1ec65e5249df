/*
 * Holds one seller's part of an order: seller and business details, the grand total and currency,
 * the buyer's contact data, the delivery and payment choice, and the ordered items.
 */
package com.ixsavel.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class Seller implements Serializable 
{
	/**
	 * Defaults of "" apply only until the constructor assigns them, so a null argument still ends
	 * up as null.
	 */
	public String csSellerId = "", csSellerName = "", csBusinessName = "", csBusinessAddress = "", csSellerGrandTotalValue = "", csCurrencyCode = "", csPaymentMethod = "", csDeliveryInstructions = "", 
			csBuyerPhone = "", csBuyerEmail = "", csBuyerAddress = "";
	/**
	 * The constructor replaces this empty list with the caller's list reference, so later changes
	 * through either side are shared. Serializing a Seller also serializes each OrderItem, so
	 * those must be serializable too.
	 */
	public ArrayList<OrderItem> orderItemList = new ArrayList<OrderItem>();
	
	public Seller(String csSellerId, String csSellerName, String csBusinessName, String csBusinessAddress, String csSellerGrandTotalValue, String csCurrencyCode, 
				  String csBuyerPhone, String csBuyerEmail, String csBuyerAddress, String csDeliveryInstructions, String csPaymentMethod, ArrayList<OrderItem> orderItemList)
	{
		this.csSellerId = csSellerId;
		this.csSellerName = csSellerName;
		this.csBusinessName = csBusinessName;
		this.csBusinessAddress = csBusinessAddress;
		this.csSellerGrandTotalValue = csSellerGrandTotalValue;
		this.csCurrencyCode = csCurrencyCode;
		this.csPaymentMethod = csPaymentMethod;		   
		this.csDeliveryInstructions = csDeliveryInstructions;
		this.csBuyerPhone = csBuyerPhone;
		this.csBuyerEmail = csBuyerEmail;
		this.csBuyerAddress = csBuyerAddress;		   
 		this.orderItemList = orderItemList; 
	}
}
