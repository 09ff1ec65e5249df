/*
 * Extends the Transaction summary with the full details of one order, such as delivery, payment
 * and status fields, a contact and the ordered items. Being Serializable with its inherited
 * fields, it can only be serialized if the AppContact and OrderItem objects it holds are
 * serializable too.
 */
package com.ixsavel.workapp_v2.settings.transaction.classes;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.OrderItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderInfo extends Transaction implements Serializable {
    public String      csDeliveryAddress          =   "";
    public AppContact contact                   =   null;
    public int isSameCountry                    =   0;
    public String csDeliveryNotes               =   "";
    public String csPaymentMethod               =   "";
    public String csOrderStatus                 =   "";
    public String csPaymentStatus               =   "";
    public String csSellerItemId                =   "";
    public String csSellerItemType              =   "";
    public int SellerRating                     =   0;
    /**
     * Starts as an empty list, so items can be added without a null check.
     */
    public List<OrderItem> items                =   new ArrayList<OrderItem>();
}
