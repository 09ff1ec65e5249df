/*
 * Holds one item offered for sale, with every value kept as a string, including price, charges,
 * the free flag and the coordinates. The constructor copies each of its eighteen arguments into
 * the public field of the same name, in the same order, and does no parsing or checking. Callers
 * that need numbers must parse fields such as csPrice or csLatitude themselves and handle text
 * that is null or not numeric.
 */
package com.ixsavel.workapp_v2.shoping_cart.classes;

public class SaleItem {

	public String csId;
	public String csName;
	public String csDescription;
	public String csDeliveryInstructions;
	public String csIsFree;
	public String csPrice;
	public String csStreetAddress;
	public String csAddress;
	public String csDeliveryOption;
	public String csCountryWideCharges;
	public String csInternationalCharges;
	public String csPaypal;
	public String csPaypalEmail;
	public String csCurrencyCountry;
	public String csStatus;
	public String csProfileLanguage;
	public String csLatitude;
	public String csLongitude;

	public SaleItem(String csId, String csName, String csDescription,
			String csDeliveryInstructions, String csIsFree, String csPrice,
			String csStreetAddress, String csAddress,
			String csDeliveryOption, String csCountryWideCharges,
			String csInternationalCharges, String csPaypal,
			String csPaypalEmail, String csCurrencyCountry, String csStatus,
			String csProfileLanguage, String csLatitude,
			String csLongitude) {
		this.csId = csId;
		this.csName = csName;
		this.csDescription = csDescription;
		this.csDeliveryInstructions = csDeliveryInstructions;
		this.csIsFree = csIsFree;
		this.csPrice = csPrice;
		this.csStreetAddress = csStreetAddress;
		this.csAddress = csAddress;
		this.csDeliveryOption = csDeliveryOption;
		this.csCountryWideCharges = csCountryWideCharges;
		this.csInternationalCharges = csInternationalCharges;
		this.csPaypal = csPaypal;
		this.csPaypalEmail = csPaypalEmail;
		this.csCurrencyCountry = csCurrencyCountry;
		this.csStatus = csStatus;
		this.csProfileLanguage = csProfileLanguage;
		this.csLatitude = csLatitude;
		this.csLongitude = csLongitude;
	}
}
