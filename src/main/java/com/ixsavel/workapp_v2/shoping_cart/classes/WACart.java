/*
 * Holds cart-level values: a text total, currency code, country, symbol and one seller. All start
 * empty or null, and nothing here fills them.
 */
package com.ixsavel.workapp_v2.shoping_cart.classes;

import com.ixsavel.classes.Country;

public class WACart {

	public String csCartTotal = "";
	public String csCurrencyCode = null;
	public Country currencyCountry = null;
	public WASeller waSeller = null;
	public String currencySymbol = null;

	public WACart() {
	}

}
