/*
 * A baseHomeList row for the user's own listings. Its defaults describe an activated post with
 * zero views, expiry, enquiries and rating.
 */
package com.ixsavel.workapp_v2.home.classes;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp_v2.listing.listing;

public class MyListing extends baseHomeList {
    public CommonMethods.ListingStatus eStatus = CommonMethods.ListingStatus.eActivate ;
    public int nViews = 0 ;
    public int nExpires = 0 ;
    public int nEnquiries = 0 ;
    public int nRating = 0 ;
    public listing.ListingType eListingType = listing.ListingType.ePost ;
}
