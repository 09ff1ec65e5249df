/*
 * Holds a freebie's name, description, delivery, currency country and address details, plus a list
 * of its media.
 */
package com.ixsavel.classes;

import java.util.ArrayList;

public class FreebieInformation {
	public String csName = "";
	public String csDescription = "";
	public DeliveryInfo deliveryInfo = null;
	public Country currencyCountry = null;
	public AddressInfo addressInfo = null;
	public ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();


}
