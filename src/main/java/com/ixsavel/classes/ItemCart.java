/*
 * Summarises a cart: the seller count, item count, value and currency are all strings, plus a flag
 * that says whether PayPal is enabled.
 */
package com.ixsavel.classes;

public class ItemCart {
    public String csNoOfSellers;
    public String csNoOfItems;
    public String csItemValue;
    public String csItemCurrency;
    public boolean isPaypalEnable;

    public ItemCart(String csNoOfSellers, String csNoOfItems, String csItemValue, String csItemCurrency, boolean isPaypalEnable) {
        this.csNoOfSellers = csNoOfSellers;
        this.csNoOfItems = csNoOfItems;
        this.csItemValue = csItemValue;
        this.isPaypalEnable = isPaypalEnable;
        this.csItemCurrency = csItemCurrency;
    }
}
