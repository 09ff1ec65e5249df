/*
 * Holds a wanted listing while it is built across the add-wanted screens. It adds to the base
 * listing a currency-selection flag, a photo limit and the steps of the flow.
 */
package com.ixsavel.workapp_v2.listing.wanted;

import com.ixsavel.workapp_v2.listing.baseListing;

public class WantedInformation extends baseListing
{

    /**
     * A mutable static, so changing it affects every listing.
     */
    public static int MAX_IMAGES = 6 ;
    public boolean isUserInfoCurrencySelected = false ;

    public enum WantedOptions
    {
        eBasic (0),
        eContact(1),
        ePhotos(2),

        eNone(3);

        private final int value;
        private WantedOptions(int value) {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }

        /**
         * Maps a stored step number back to its constant. Any value outside 0 to 3 falls back to
         * eNone.
         */
        public static WantedOptions fromInteger(int x) {
            switch(x) {
                case 0:
                    return eBasic;
                case 1:
                    return eContact;
                case 2:
                    return ePhotos;
                case 3:
                    return eNone;
            }
            return eNone;
        }

        /**
         * eNone maps to an empty string.
         */
        public static String toString(WantedOptions option) {
            switch (option) {
                case eBasic:
                    return "basic";
                case eContact:
                    return "contact";
                case ePhotos:
                    return "photos";
                default:
                    return "";
            }
        }
    }

}
