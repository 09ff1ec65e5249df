/*
 * Holds one order's header: order and seller IDs, seller name, money amounts as strings, delivery
 * instructions and address, the order date as a long, payment type and status fields, currency, a
 * seller flag, the buyer address, and its OrderItem list.
 */
package com.ixsavel.classes;

import java.util.ArrayList;

public class OrderDetail {
    public String csOrderID = "";
    public String csSellerUserID = "";
    public String csSellerName = "";
    public String csOrderValue = "";
    public String csOrderDeliverCharges = "";
    public String csOrderTaxAmount = "";
    public String csOrderTotalAmount = "";
    public String csOrderDeliverInstructions = "";
    public String csOrderDeliverAddress = "";
    public long   OrderDate = 0l;
    public String PaymentTypeInd = "";
    public String PaymentType = "";
    public String PaymentStatusInd = "";
    public String PaymentStatus = "";
    public String csCurrencyCode = "";
    public boolean isSeller = false;
    public String csBuyerAddress = "";

    public ArrayList<OrderItem> orderItemList = new ArrayList<>();

    /**
     * The value passed as csOrderValue is stored in csOrderTotalAmount; the csOrderValue field and
     * the other amounts keep their empty defaults.
     */
    public OrderDetail(String csOrderID, String csSellerUserID, String csSellerName, String csOrderValue, String csCurrencyCode, long nOrderDate, boolean isSeller) {
        this.csOrderID = csOrderID;
        this.csSellerUserID = csSellerUserID;
        this.csSellerName = csSellerName;
        this.csOrderTotalAmount = csOrderValue;
        this.OrderDate = nOrderDate;
        this.isSeller = isSeller;
        this.csCurrencyCode = csCurrencyCode;
    }
}
