/*
 * Holds the summary of one order for a history row: TransactionHistoryAdapter compares Type with
 * the id_sale string, formats csOrderDate as a timestamp and passes csOrderId to the detail
 * screen. Fields start as empty strings, zero or false instead of null.
 */
package com.ixsavel.workapp_v2.settings.transaction.classes;

import java.io.Serializable;

public class Transaction implements Serializable {
    public String csOrderId             = "";
    public String Type                  = "";
    public String csOrderAmount         = "";
    public long   csOrderDate            = 0;
    public String csName                = "";
    public String csProduct             = "";
    public String csCurrencySymbol      = "";
    public String csCurrencyCode        = "";
    public String csRatingReminderId    = "";
    public String csRating              = "";
    public boolean bAllowRating         = false;
}
