/*
 * Holds the data model for a classified listing, built on baseListing. It adds the listing's
 * price, delivery details and payment gateway fields. The nested ClassifiedOptions enum converts
 * between integer codes, enum values and lowercase option keys.
 */
package com.ixsavel.workapp_v2.listing.classified;

import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.baseListing;

/**
 * Stores the price as text, the same form the server and the price field use. Delivery and gateway
 * fields stay null or empty until something sets them.
 */
public class Classified extends baseListing {

    public String csCost ="";
    public DeliveryInfo deliveryInfo = null ;

    public OptionType userPaymentGateway = null ;
    public String paymentGatewayId = "";

    /**
     * Static but not final, so any code can change the image limit at runtime.
     */
    public static int MAX_IMAGES = 9;

    public enum ClassifiedOptions
    {
        eBasic(0), ePhotos(1),  eDelivery(2) , eContact(3) , eNone(4);
        private final int value;
        ClassifiedOptions(int value)
        {
            this.value = value;
        }
        public int getValue() { return value; }
         /**
          * Maps a code to its option; any code outside 0–4 falls back to eNone, so fromInteger(7)
          * gives eNone.
          */
         static public ClassifiedOptions fromInteger(int value) {
            switch (value)
            {
                case 0:
                    return ClassifiedOptions.eBasic;
                case 1:
                    return ClassifiedOptions.ePhotos;

                case 2:
                    return ClassifiedOptions.eDelivery;

                case 3:
                    return ClassifiedOptions.eContact;

                case 4:
                    return ClassifiedOptions.eNone;

                default:
                    return ClassifiedOptions.eNone;
            }
        }

        /**
         * Gives the lowercase key for each option; eNone has no key and maps to an empty string.
         */
        public static String toString(ClassifiedOptions value) {
           switch (value)
           {
               case eBasic:
                   return "basic";
               case ePhotos:
                   return "photos";
               case eDelivery:
                   return "delivery";
               case eContact:
                   return "contact";
               default:
                   return "";
           }
        }
    }
}
