/*
 * Holds the RV and auto form data for a listing on top of baseListing, plus the fixed codes and
 * pick lists that fill its choices. Vehicle condition codes and listing-purpose codes are the
 * strings 1 to 3, each paired with a localized label in OptionType lists that are built fresh on
 * every call. AutoOptions numbers the form sections and converts them to and from integers and
 * string keys. getAutoForOption looks a purpose code up in its list and falls back to a sale
 * option.
 */
package com.ixsavel.workapp_v2.listing.rv_auto;

import android.content.Context;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.baseListing;

import java.util.ArrayList;

public class RVAutoInformation extends baseListing
{
	public static int MAX_IMAGES = 6;

	public static String AUTO_NEW = "1";
	public static String AUTO_USED = "2";
	public static String AUTO_DEALER_DEMO = "3";
	
	public static String SALE = "1";
	public static String RENT = "2";
	public static String LEASED = "3";
	
	final int autoListingGroupInd = 2;

	public String csAutoYear;
	public String csRegistration = "";
	public OptionType opAutoFor;
	public OptionType autoType = null;
	public OptionType rvAutoBusiness = null;
	public OptionType paymentInterval = null;
	public OptionType salePriceType = null;
	public OptionType vehicleCondition = null;
	public boolean isUserInfoCurrencySelected = false;
	public String csCost = "";
	public int updateTime;
	public ArrayList<String> featuresList = new ArrayList<String>();

	static public enum AutoOptions
	{
		/**
		 * Values 0 to 3 are the sections in order; eNone at 4 is the catch-all.
		 */
		eBasic(0), ePricingLocation(1), eContact(2), ePhotos(3), eNone(4);

		private final int value;

		private AutoOptions(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Any number outside 0 to 3, such as -1 or 9, maps to eNone, so the result is never null.
		 */
		public static AutoOptions fromInteger(int x)
		{
			switch (x)
			{
	        case 0:
	            return eBasic;
	        case 1:
	            return ePricingLocation;
	        case 2:
	            return eContact;
	        case 3:
	            return ePhotos;
	        case 4:
			default:
				return eNone;
			}
		}
		
		/**
		 * A static helper, not an override of Enum.toString, so toString() and name() still give
		 * the constant name; eNone maps to an empty string.
		 */
		static public String toString(AutoOptions autoOptionIndex)
		{
			String title = "";
			switch (autoOptionIndex.getValue())
			{
			case 0: title = "basic"; break;
			case 1: title = "pricing_location"; break;
			case 2: title = "contact"; break;
			case 3: title = "photos"; break;
			case 4: default: title = ""; break;
			}
			return title;
		}
	}

	static public ArrayList<OptionType> getVehicleConditionList(Context context)
	{
		ArrayList<OptionType> vehicleConditionList = new ArrayList<OptionType>(); 
		OptionType item1 = new OptionType(AUTO_NEW, context.getResources().getString(R.string.id_auto_new));
		OptionType item2 = new OptionType(AUTO_USED, context.getResources().getString(R.string.id_auto_used));
		OptionType item3 = new OptionType(AUTO_DEALER_DEMO, context.getResources().getString(R.string.id_auto_dealer_demo));
		vehicleConditionList.add(item1);
		vehicleConditionList.add(item2);
		vehicleConditionList.add(item3);
		return vehicleConditionList;
	}

	static public ArrayList<OptionType> getTransmissionModeList(Context context)
	{
		ArrayList<OptionType> transmissionModeList = new ArrayList<OptionType>();
		// The first entry has an empty id and a select label as the no-choice item; the modes
		// themselves use ids 1 and 2.
		OptionType select = new OptionType("", context.getString(R.string.id_select));
		OptionType auto = new OptionType("1", context.getString(R.string.id_automatic));
		OptionType manual = new OptionType("2", context.getString(R.string.id_manual));
		transmissionModeList.add(select);
		transmissionModeList.add(auto);
		transmissionModeList.add(manual);
		return transmissionModeList;
	}
	
	static public ArrayList<OptionType> getOdoMeterRangeList(Context context)
	{
		ArrayList<OptionType> odoMeterRangeList = new ArrayList<OptionType>();
		OptionType select = new OptionType("", context.getString(R.string.id_select));
		// After the same empty-id entry, ids are raw kilometre values from 0 to 250000 in steps of
		// 50000, each with a resource label.
		OptionType value1 = new OptionType("0", context.getString(R.string.id_0km));
		OptionType value2 = new OptionType("50000", context.getString(R.string.id_50kkm));
		OptionType value3 = new OptionType("100000", context.getString(R.string.id_100kkm));
		OptionType value4 = new OptionType("150000", context.getString(R.string.id_150kkm));
		OptionType value5 = new OptionType("200000", context.getString(R.string.id_200kkm));
		OptionType value6 = new OptionType("250000", context.getString(R.string.id_250kkm));
		odoMeterRangeList.add(select);
		odoMeterRangeList.add(value1);
		odoMeterRangeList.add(value2);
		odoMeterRangeList.add(value3);
		odoMeterRangeList.add(value4);
		odoMeterRangeList.add(value5);
		odoMeterRangeList.add(value6);
		return odoMeterRangeList;
	}

	static public ArrayList<OptionType> getEngineCapicityRangeList(Context context)
	{
		ArrayList<OptionType> engineCapicityRangeList = new ArrayList<OptionType>();
		// This list has no empty-id entry, and its labels are literal cc strings rather than
		// resources.
		OptionType value1 = new OptionType("660", "660 cc");
		OptionType value2 = new OptionType("1000", "1000 cc");
		OptionType value3 = new OptionType("1500", "1500 cc");
		OptionType value4 = new OptionType("2000", "2000 cc");
		OptionType value5 = new OptionType("2500", "2500 cc");
		OptionType value6 = new OptionType("3000", "3000 cc");
		OptionType value7 = new OptionType("3500", "3500 cc");
		OptionType value8 = new OptionType("4000", "4000 cc");
		OptionType value9 = new OptionType("4500", "4500 cc");
		OptionType value10 = new OptionType("5000", "5000 cc");
		OptionType value11 = new OptionType("5500", "5500 cc");
		OptionType value12 = new OptionType("6000","6000 cc");
		engineCapicityRangeList.add(value1);
		engineCapicityRangeList.add(value2);
		engineCapicityRangeList.add(value3);
		engineCapicityRangeList.add(value4);
		engineCapicityRangeList.add(value5);
		engineCapicityRangeList.add(value6);
		engineCapicityRangeList.add(value7);
		engineCapicityRangeList.add(value8);
		engineCapicityRangeList.add(value9);
		engineCapicityRangeList.add(value10);
		engineCapicityRangeList.add(value11);
		engineCapicityRangeList.add(value12);
		return engineCapicityRangeList;
	}

	static public ArrayList<OptionType> getAutoForList(Context context)
	{
		ArrayList<OptionType> listsaleag = new ArrayList<OptionType>();
		OptionType monthly = new OptionType(SALE, context.getString(R.string.id_sale));
		OptionType annually = new OptionType(RENT, context.getString(R.string.id_rent));
		OptionType lease = new OptionType(LEASED, context.getString(R.string.id_lease));
		listsaleag.add(monthly);
		listsaleag.add(annually);
		listsaleag.add(lease);
		return listsaleag;
	}

	/**
	 * Matches the option id ignoring case; when nothing matches, a null id included, a new sale
	 * option is returned. For example "2" gives rent and "9" gives sale, so the result is never
	 * null.
	 */
	static public OptionType getAutoForOption(String csOptionId, Context context)
	{
		ArrayList<OptionType> listsaleag = getAutoForList(context);
		OptionType optionType = new OptionType(SALE, context.getString(R.string.id_sale));
		for(OptionType optType : listsaleag)
		{
			if(optType.csOptionID.equalsIgnoreCase(csOptionId))
			{
				optionType = optType;
				break;
			}
		}
		return optionType;
	}
	
}
