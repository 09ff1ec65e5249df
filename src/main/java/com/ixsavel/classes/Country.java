/*
 * Serializable record of one country with its codes, dial code, currency and a PayPal support
 * indicator, all kept as strings.
 */
package com.ixsavel.classes;

import java.io.Serializable;

public class Country implements Serializable
{
	public String csCountryID, csCountryCode, csCountryISO1Code, csCountryName, csCountryDialCode, csCurrencyName, csCurrencySymbol, paypalSupportedInd;
	
	/**
	 * Assigns in a different order from the parameter list, but each of the eight arguments lands
	 * in its same-named field.
	 */
	public Country(String csCountryID, String csCountryCode, String csCountryISO1Code, String csCountryName, String csCountryDialCode, String csCurrencyName, String csCurrencySymbol, String paypalSupportedInd)
	{
		this.csCountryCode = csCountryCode;
		this.csCountryISO1Code = csCountryISO1Code;
		this.csCountryName = csCountryName;
		this.csCountryDialCode = csCountryDialCode;
		this.csCurrencyName = csCurrencyName;
		this.csCurrencySymbol = csCurrencySymbol;
		this.paypalSupportedInd = paypalSupportedInd;
		this.csCountryID = csCountryID;
	}
}
