/*
 * The base row shared by MyBookmark, MyCart and MyListing, holding id, name, image, price and sale
 * fields. It also holds the ListingType enum that names each home list.
 */
package com.ixsavel.workapp_v2.home.classes;

import com.ixsavel.classes.OptionType;

public class baseHomeList {

    public String csID = "" ;
    public String csName = "" ;
    public String csImageURL = "" ;
    public String imageTypeDesc = "" ;
    public String csEncryptedId = "" ;
    public String csPrice = "" ;
    public String csPostPriceMaxAmt = "" ;
    public String csCurrencySymbol = "" ;
    public String csPropertySaleTypeCode = "" ;
    public String isAutoFor;
    public boolean isSale = true ;
    public OptionType listingType = null;
    public long updateDate = 0;

    /**
     * The match ignores case, so "Video" also counts. With the default empty description the
     * method returns false.
     */
    public boolean isImageTypeDescVideo()
    {
        return imageTypeDesc.equalsIgnoreCase( "video" );
    }

    public enum ListingType {
        eMyListing,
        eDelegated,
        eCart,
        eBookmark,
        eRating;

        /**
         * The value is the constant's declaration position, so eMyListing gives 0 and eRating
         * gives 4. Reordering the constants changes every value handed out.
         */
        private final int value = ordinal();

        public int getValue() {
            return value;
        }

        /**
         * eMyListing has no case of its own, so it reaches the default and returns "mylistings".
         */
        public static String getString(ListingType eLt) {
            String cs;
            switch (eLt) {
                case eDelegated:
                    cs = "mydelegatelistings";
                    break;
                case eCart:
                    cs = "mycart";
                    break;
                case eBookmark:
                    cs = "mybookmarks";
                    break;
                case eRating:
                    cs = "myratings";
                    break;
            default:
                cs = "mylistings";
                break;
            }

            return cs;
        }

    }

}
