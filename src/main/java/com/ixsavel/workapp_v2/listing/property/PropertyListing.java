/*
 * Summary form of a property listing, filled by MyPropertyInfoList from the listings response.
 */
package com.ixsavel.workapp_v2.listing.property;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.listing;

import java.util.ArrayList;

public class PropertyListing extends listing {

    public String csPrice = "";

	public boolean isSale = false;
	public OptionType SaleType = null;
	public OptionType PropertyType = null;
	public OptionType paymentInterval = null;
	public PropertySpecsInfo propertySpecsInfo = new PropertySpecsInfo();
	
	/**
	 * Holds media in the order of the response's images array; the "order" value is stored per
	 * entry, not applied as a sort.
	 */
	public ArrayList<MediaInfo> mediaInfo = new ArrayList<MediaInfo>();

}
