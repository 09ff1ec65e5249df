/*
 * Pairs one ListingDetails with its ListingInsight; the constructor stores both references as
 * given and the getters return them unchanged.
 */
package com.ixsavel.workapp_v2.home.classes;

public class InSightModel {

    ListingDetails listingDetails;
    ListingInsight listingInsight;

    public InSightModel(ListingDetails listingDetails,ListingInsight listingInsight ) {

        this.listingDetails = listingDetails;
        this.listingInsight = listingInsight;

    }


    public ListingDetails getListingDetails() {
        return listingDetails;
    }

    public ListingInsight getListingInsight() {
        return listingInsight;
    }


}
