/*
 * Describes one line of an order: item identity, price and quantity as strings, currency, delivery
 * charge option, type and amount, a PayPal flag and email, and an optional MediaInfo picture.
 * OrderItem and MediaInfo are both Serializable.
 */
package com.ixsavel.classes;

import java.io.Serializable;

public class OrderItem implements Serializable {
    public String csOrderItemId = "";
    public String csItemId = "";
    public String csItemName = "";
    public String csItemPrice = "";
    /**
     * Separate from csItemQty; the full constructor fills only csItemQty.
     */
    public String csQuantity= "";
    public String csItemQty = "";
    public String csItemType = "";
    public String csItemTypeName = "";
    public String csCurrencySymbol = "";
    public String csCurrencyCode = "";
    public String csDeliveryChargeOptionId = "";
    public String csDeliveryChargesType = "";
    public String csDeliveryCharges = "";
    public String csPaypalEnableInd = "";
    public String csPaypalEmail = "";
    /**
     * Has no default, so it stays null unless assigned, unlike the other strings.
     */
    public String csDeliveryPrice;
    public MediaInfo mediaInfo = null;

    public OrderItem() {
    }

    /**
     * csCurrencySymbol is not a parameter and keeps its empty default.
     */
    public OrderItem(String csOrderItemId, String csItemId, String csItemName,
                     String csItemPrice, String csItemQty, String csItemType,
                     String csItemTypeName, String csCurrencyCode, String csDeliveryChargeOptionId,
                     String csDeliveryChargesType, String csDeliveryCharges, String csPaypalEnableInd,
                     String csPaypalEmail, MediaInfo mediaInfo) {
        this.csOrderItemId = csOrderItemId;
        this.csItemId = csItemId;
        this.csItemName = csItemName;
        this.csItemPrice = csItemPrice;
        this.csItemQty = csItemQty;
        this.csItemType = csItemType;
        this.csItemTypeName = csItemTypeName;
        this.csCurrencyCode = csCurrencyCode;
        this.csDeliveryCharges = csDeliveryCharges;
        this.csDeliveryChargeOptionId = csDeliveryChargeOptionId;
        this.csDeliveryChargesType = csDeliveryChargesType;
        this.csPaypalEnableInd = csPaypalEnableInd;
        this.csPaypalEmail = csPaypalEmail;
        this.mediaInfo = mediaInfo;
    }
}
