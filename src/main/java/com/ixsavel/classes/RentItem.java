/*
 * Holds one rental listing as text, including the price, rent unit, address, payment details,
 * currency country, status, language and coordinates, all copied unchanged from the constructor.
 */
package com.ixsavel.classes;

public class RentItem
{
	/**
	 * Price and coordinates are kept as strings, so any number parsing happens wherever they are
	 * used.
	 */
	public String csId, csName, csDescription, csDeliveryInstructions, csPrice, csRentUnit, csStreetAddress, csAddress, csPaypal, csPaypalEmail, csCurrencyCountry, csStatus, csProfileLanguage,
					csLatitude, csLongitude;

	public RentItem(String csId, String csName, String csDescription, String csDeliveryInstructions, String csPrice, String csRentUnit, String csStreetAddress, String csAddress, String csPaypal, String csPaypalEmail,
					String csCurrencyCountry, String csStatus, String csProfileLanguage, String csLatitude, String csLongitude)
	{
		this.csId		= csId;
		this.csName		= csName;
        this.csDescription = csDescription;
        this.csDeliveryInstructions = csDeliveryInstructions;
        this.csPrice = csPrice;
        this.csRentUnit = csRentUnit;
        this.csStreetAddress = csStreetAddress;
        this.csAddress = csAddress;
        this.csPaypal = csPaypal;
        this.csPaypalEmail = csPaypalEmail;
        this.csCurrencyCountry = csCurrencyCountry;
        this.csStatus = csStatus;
        this.csProfileLanguage = csProfileLanguage;
        this.csLatitude = csLatitude;
        this.csLongitude = csLongitude;
	}
}
