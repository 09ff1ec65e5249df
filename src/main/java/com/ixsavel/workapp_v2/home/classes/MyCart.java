/*
 * A baseHomeList row that adds price, currency code and seller type, each null until set.
 */
package com.ixsavel.workapp_v2.home.classes;

public class MyCart extends baseHomeList {
    public String itemPrice;
    public String currencyCode;
    public String sellerType;
}
