/*
 * Serializable record of one ordered item whose values are strings defaulting to empty, with
 * delivery and media details held in separate objects that start null.
 */
package com.ixsavel.workapp_v2.shoping_cart.classes;

import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.MediaInfo;

import java.io.Serializable;

public class WAOrderItem implements Serializable {

	public String csOrderItemId = "";
	public String csItemId = "";
	public String csItemName = "";
	public String csItemPrice = "";
	public String csItemQty = "";
	public String csItemTypeId = "";
	public String csItemTypeName = "";
	public String csCurrencyCode = "";

	/**
	 * CheckOutOrderRow reads deliveryInfo.csCountryWideCharges without a null check and parses it
	 * as a number, so this must be set before the item is displayed.
	 */
	public DeliveryInfo deliveryInfo = null;
	public MediaInfo mediaInfo = null;

	public WAOrderItem() {
	}
}
