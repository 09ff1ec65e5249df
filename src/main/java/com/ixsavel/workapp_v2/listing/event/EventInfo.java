/*
 * Holds the fields an event listing adds to the base listing: ticket website and price, start and
 * end times, payment and currency flags, and the chosen business, event type and payment gateway.
 * The nested EventOptions enum gives six options the int values 0 to 5 and converts them to and
 * from ints and lowercase strings.
 */
package com.ixsavel.workapp_v2.listing.event;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp_v2.listing.baseListing;

public class EventInfo extends baseListing {

    public static int MAX_IMAGES = 6;
    public String csTicketWebsite= "";
    public String csTicketPrice ="";
    public long nStartDateTime = 0;
    public long nEndDateTime = 0;

    public boolean isSellThroughWorkApp = false;
    public boolean isUserInfoCurrencySelected = false;
    /**
     * Starts as null. EventBasicInfoFragment sets it every time it builds the basic info, and uses
     * an empty OptionType when nothing is chosen.
     */
    public OptionType selectedBusiness = null;
    public OptionType eventType = null;
    public OptionType userPaymentGateway = null;

    public enum EventOptions {
        eBasic(0),
        ePhotos(1),
        eCost(2),
        eTickets(3),
        eContact(4),
        eNone(5);
        private final int value;

        EventOptions(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any value outside 0 to 5, such as -1 or 6, falls through to eNone, so this never returns
         * null. For example, 3 returns eTickets.
         */
        public static EventOptions fromInteger(int nVal) {
            switch (nVal) {
                case 0:
                    return eBasic;
                case 1:
                    return ePhotos;
                case 2:
                    return eCost;
                case 3:
                    return eTickets;
                case 4:
                    return eContact;
                case 5:
                    return eNone;
            }
            return eNone;
        }

        /**
         * eNone gives an empty string, so toString(fromInteger(9)) returns "". A null argument
         * throws a NullPointerException from the enum switch.
         */
        public static String toString(EventOptions eStatus) {
            String csStatus = "";
            switch (eStatus) {
                case eBasic:
                    csStatus = "basic";
                    break;
                case ePhotos:
                    csStatus = "photos";
                    break;
                case eCost:
                    csStatus = "cost";
                    break;
                case eTickets:
                    csStatus = "tickets";
                    break;
                case eContact:
                    csStatus = "contact";
                    break;
                case eNone:
                default:
                    break;
            }
            return csStatus;
        }
    }


}
