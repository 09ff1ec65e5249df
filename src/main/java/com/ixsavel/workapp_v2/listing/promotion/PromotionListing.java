/*
 * Listing subtype that adds one end-date value, starting at zero.
 */
package com.ixsavel.workapp_v2.listing.promotion;

import com.ixsavel.workapp_v2.listing.listing;

public class PromotionListing extends listing {
    public long nEndDate = 0;

    public PromotionListing() {
    }
}
