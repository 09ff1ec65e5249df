/*
 * Holds the editable fields of a product on top of baseListing: an owning business, cost, delivery
 * info, received stock and price. Strings default to empty and objects to null. The longer
 * constructor fills the name, description, delivery info, stock and price.
 */
package com.ixsavel.workapp_v2.listing.product;

import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.workapp_v2.listing.baseListing;
import com.ixsavel.workapp_v2.listing.business.Business;

public class Product extends baseListing{

	/**
	 * Public, static and not final, so any code can change the image limit at runtime.
	 */
	public static int MAX_IMAGES=6;

	public Business business = null;
	public String csCost = "";
	public DeliveryInfo deliveryInfo = null;
	public String csStockReceived = "";
	public String csProductPrice = "";

	
	public Product(){
		
	}

	public Product( String csId, String csOwnerId, String csName,
			String csDescription, DeliveryInfo deliveryInfo,
			String csStockReceived, String csProductPrice, String csImage, String csLocation,String csStreetAddress ) {
		super();

		this.csName = csName;
		this.csDescription = csDescription;
		this.deliveryInfo = deliveryInfo;
		this.csStockReceived = csStockReceived;
		this.csProductPrice = csProductPrice;


	}
	
	
	}
