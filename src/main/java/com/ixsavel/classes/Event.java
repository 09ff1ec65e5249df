/*
 * Flat record of one event listing: details, contact data, ticket and PayPal fields, currency
 * country, status, language and coordinates.
 */
package com.ixsavel.classes;

public class Event
{
	/**
	 * Every value, including dates, price and coordinates, is a String with no default, so fields
	 * are null until the constructor sets them and callers must parse numbers or dates themselves.
	 */
	public String csId, csName, csDescription, csEventType, csStartEventDate, csEndEventDate, csPhone, csEmail, csWebsite, csStreetAddress,
			csAddress, csTicketName, csTicketWebsite, csTicketPrice, csPaypal, csPaypalEmail, csCurrencyCountry, csStatus, csProfileLanguage,
			csLatitude, csLongitude;

	/**
	 * Copies all 21 arguments into their same-named fields in order, without checks.
	 */
	public Event(String csId, String csName, String csDescription, String csEventType, String csStartEventDate, String csEndEventDate, String csPhone,
			String csEmail, String csWebsite, String csStreetAddress, String csAddress, String csTicketName, String csTicketWebsite,
			String csTicketPrice, String csPaypal, String csPaypalEmail, String csCurrencyCountry, String csStatus, String csProfileLanguage,
			String csLatitude, String csLongitude)
	{
		this.csId = csId;
		this.csName = csName;
		this.csDescription = csDescription;
		this.csEventType = csEventType;
		this.csStartEventDate = csStartEventDate;
		this.csEndEventDate = csEndEventDate;
		this.csPhone = csPhone;
		this.csEmail = csEmail;
		this.csWebsite = csWebsite;
		this.csStreetAddress = csStreetAddress;
		this.csAddress = csAddress;
		this.csTicketName = csTicketName;
		this.csTicketWebsite = csTicketWebsite;
		this.csTicketPrice = csTicketPrice;
		this.csPaypal = csPaypal;
		this.csPaypalEmail = csPaypalEmail;
		this.csCurrencyCountry = csCurrencyCountry;
		this.csStatus = csStatus;
		this.csProfileLanguage = csProfileLanguage;
		this.csLatitude = csLatitude;
		this.csLongitude = csLongitude;

	}
}
