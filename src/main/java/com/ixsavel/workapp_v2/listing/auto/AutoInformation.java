/*
 * Holds the vehicle-specific fields of a listing and builds the fixed option lists the user picks
 * those values from. Each static builder returns a new list of new OptionType objects: the IDs are
 * the codes stored in a listing, and the labels come from the given Context's string resources,
 * except the engine capacity labels, which are literal text. getAutoForOption turns a stored sale,
 * rent or lease code back into its option. The nested AutoOptions enum numbers the sections of a
 * listing and converts them to and from ints and section names.
 */
package com.ixsavel.workapp_v2.listing.auto;

import android.content.Context;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.baseListing;

import java.util.ArrayList;

/**
 * Adds vehicle fields to baseListing; the OptionType fields start as null until a value is chosen.
 */
public class AutoInformation  extends baseListing {

    /**
     * Upper bound on images for a vehicle listing; it is a non-final static, so an assignment
     * anywhere changes it for every listing.
     */
    public static int MAX_IMAGES = 6;

    // auto made for, sale 1, rent 2, lease 3
    public static String SALE = "1";
    public static String RENT = "2";
    public static String LEASED = "3";

    /**
     * Condition codes, used as the option IDs in getVehicleConditionList.
     */
    public static String AUTO_NEW = "1";
    public static String AUTO_USED = "2";
    public static String AUTO_DEALER_DEMO = "3";//running at dealer

    /**
     * Has no initialiser, so it stays null until a purpose option is assigned.
     */
    public OptionType opAutoFor;
    public String csRegistration = "";
    public String csAutoYear;         //2007,2008 etc
    public OptionType autoType = null;
    public OptionType autoBusiness = null;
    public OptionType paymentInterval = null;
    public OptionType salePriceType = null;
    public OptionType vehicleCondition = null;
    public boolean isUserInfoCurrencySelected = false; //set selected currency code and symbol from User Info

    public String csCost = "";

    public int updateTime;

    public ArrayList<String> featuresList = new ArrayList<>();


    //default car-auto condition list
    public static  ArrayList<OptionType> getVehicleConditionList(Context context) {

        // The order in which options are added is the order the picker shows them: new, used,
        // dealer demo.
        OptionType op_New = new OptionType(AUTO_NEW, context.getResources().getString(R.string.id_auto_new));
        OptionType op_Used = new OptionType(AUTO_USED, context.getResources().getString(R.string.id_auto_used));
        OptionType op_Dealer_Demo = new OptionType(AUTO_DEALER_DEMO, context.getResources().getString(R.string.id_auto_dealer_demo));

        ArrayList<OptionType> vehicleCondition = new ArrayList<>();

        vehicleCondition.add(op_New);
        vehicleCondition.add(op_Used);
        vehicleCondition.add(op_Dealer_Demo);

        return vehicleCondition;
    }

    /**
     * Index 0 is a placeholder whose ID is empty, so selecting it means no transmission was
     * chosen; automatic has ID "1" and manual has ID "2".
     */
    public static ArrayList<OptionType> getTransmissionModeList(Context context) {
        ArrayList<OptionType> transmissionMode = new ArrayList<>();

        OptionType opForSelected = new OptionType("", context.getString(R.string.id_select));
        OptionType opAutomatic = new OptionType("1", context.getString(R.string.id_automatic));
        OptionType opForManual = new OptionType("2", context.getString(R.string.id_manual));


        transmissionMode.add(opForSelected);
        transmissionMode.add(opAutomatic);
        transmissionMode.add(opForManual);

        return transmissionMode;
    }

    /**
     * Seven entries: an empty-ID placeholder first, then numeric IDs from 0 to 250000 in steps of
     * 50000, each with a resource label.
     */
    public static ArrayList<OptionType> getOdoMeterRangeList(Context context) {

        ArrayList<OptionType> odoMeterRangeList = new ArrayList<>();

        OptionType op_select = new OptionType("", context.getString(R.string.id_select));
        OptionType op_0km = new OptionType("0", context.getString(R.string.id_0km));
        OptionType op_50kkm = new OptionType("50000", context.getString(R.string.id_50kkm));
        OptionType op_100kkm = new OptionType("100000", context.getString(R.string.id_100kkm));
        OptionType op_150kkm = new OptionType("150000", context.getString(R.string.id_150kkm));
        OptionType op_200kkm = new OptionType("200000", context.getString(R.string.id_200kkm));
        OptionType op_250kkm = new OptionType("250000", context.getString(R.string.id_250kkm));

        odoMeterRangeList.add(op_select);
        odoMeterRangeList.add(op_0km);
        odoMeterRangeList.add(op_50kkm);
        odoMeterRangeList.add(op_100kkm);
        odoMeterRangeList.add(op_150kkm);
        odoMeterRangeList.add(op_200kkm);
        odoMeterRangeList.add(op_250kkm);

        return odoMeterRangeList;

    }

    /**
     * Twelve entries with no placeholder: 660, then 1000 to 6000 in steps of 500, for example ID
     * "2500" with label "2500 cc". The labels are built in code rather than read from resources,
     * so they do not change with the app language.
     */
    public static ArrayList<OptionType> getEngineCapicityRangeList(Context context) {

        OptionType op_660cc = new OptionType("660", "660 cc");
        OptionType op_1000cc = new OptionType("1000", "1000 cc");
        OptionType op_1500cc = new OptionType("1500", "1500 cc");
        OptionType op_2000cc = new OptionType("2000", "2000 cc");
        OptionType op_2500cc = new OptionType("2500", "2500 cc");
        OptionType op_3000cc = new OptionType("3000", "3000 cc");
        OptionType op_3500cc = new OptionType("3500", "3500 cc");
        OptionType op_4000cc = new OptionType("4000", "4000 cc");
        OptionType op_4500cc = new OptionType("4500", "4500 cc");
        OptionType op_5000cc = new OptionType("5000", "5000 cc");
        OptionType op_5500cc = new OptionType("5500", "5500 cc");
        OptionType op_6000cc = new OptionType("6000", "6000 cc");


        ArrayList<OptionType> enginCapicityRangeList = new ArrayList<>();

        enginCapicityRangeList.add(op_660cc);
        enginCapicityRangeList.add(op_1000cc);
        enginCapicityRangeList.add(op_1500cc);
        enginCapicityRangeList.add(op_2000cc);
        enginCapicityRangeList.add(op_2500cc);
        enginCapicityRangeList.add(op_3000cc);
        enginCapicityRangeList.add(op_3500cc);
        enginCapicityRangeList.add(op_4000cc);
        enginCapicityRangeList.add(op_4500cc);
        enginCapicityRangeList.add(op_5000cc);
        enginCapicityRangeList.add(op_5500cc);
        enginCapicityRangeList.add(op_6000cc);

        return enginCapicityRangeList;

    }

    /**
     * The IDs reuse SALE, RENT and LEASED, so a stored purpose code can be matched against these
     * options; this list has no placeholder entry.
     */
    public static ArrayList<OptionType> getAutoForList(Context context) {
        ArrayList<OptionType> autoForList = new ArrayList<>();

        OptionType opForSale = new OptionType(SALE, context.getString(R.string.id_sale));
        OptionType opForRent = new OptionType(RENT, context.getString(R.string.id_rent));
        OptionType opForLease = new OptionType(LEASED, context.getString(R.string.id_lease));


        autoForList.add(opForSale);
        autoForList.add(opForRent);
        autoForList.add(opForLease);

        return autoForList;

    }

    /**
     * Rebuilds the list on each call and compares IDs case-insensitively. For example, id "2"
     * returns the rent option. An id that matches nothing, such as "9" or null, returns a new sale
     * option instead.
     */
    public static OptionType getAutoForOption (String id, Context context) {
        ArrayList<OptionType> autoForList = AutoInformation.getAutoForList(context);
        OptionType autoForOption = new OptionType(SALE, context.getString(R.string.id_sale)); // default option
        for (OptionType option : autoForList) {
            if (option.csOptionID.equalsIgnoreCase(id)) {
                autoForOption = option;
                break;
            }
        }

        return autoForOption;
    }

    /**
     * Each constant carries its section index, 0 to 4, which fromInteger and getValue convert in
     * both directions.
     */
    public enum AutoOptions {
        eBasic(0),
        ePricingLocation(1),
        eContact(2),
        ePhotos(3),
        eNone(4);


        private final int value;

        AutoOptions(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any int outside 0 to 4, such as -1 or 7, also maps to eNone.
         */
        public static AutoOptions fromInteger(int value) {
            switch (value) {
                case 0:
                    return eBasic;
                case 1:
                    return ePricingLocation;
                case 2:
                    return eContact;
                case 3:
                    return ePhotos;
                case 4:
                    return eNone;
            }

            return eNone;
        }

        /**
         * A static helper, not an override of Object.toString. eNone has no case and yields "",
         * and passing null throws a NullPointerException from the switch.
         */
        public static String toString(AutoInformation.AutoOptions eOption) {

            switch (eOption) {
                case eBasic:
                    return "basic";
                case ePhotos:
                    return "photos";
                case ePricingLocation:
                    return "pricing_location";
                case eContact:
                    return "contact";
            }
            return "";
        }

    }


}
