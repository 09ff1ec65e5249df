/*
 * Adds the business id, stock count and price that MyProductInfoList fills in for each fetched
 * item.
 */
package com.ixsavel.workapp_v2.listing.product;

import com.ixsavel.workapp_v2.listing.listing;

public class ProductListing extends listing {

	public  String csBusinessID="";
	public int nStock=0;
	public  double nPrice=0.0d;


}
