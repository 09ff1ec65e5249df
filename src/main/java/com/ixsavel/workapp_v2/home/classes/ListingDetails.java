/*
 * A plain record of a listing's id, name, type, owner, parent business and status, all stored as
 * Strings.
 */
package com.ixsavel.workapp_v2.home.classes;

public class ListingDetails {
     /**
      * The fields are public and non-final, so any holder can overwrite them after the constructor
      * has copied its six arguments.
      */
     public String listing_id;
     public String listing_name;
     public String listing_type;
     public String owner_name;
     public String parent_business;
     public String listing_status;

    public ListingDetails(String listing_id, String listing_name, String listing_type, String owner_name, String parent_business, String listing_status) {
        this.listing_id = listing_id;
        this.listing_name = listing_name;
        this.listing_type = listing_type;
        this.owner_name = owner_name;
        this.parent_business = parent_business;
        this.listing_status = listing_status;
    }
}
