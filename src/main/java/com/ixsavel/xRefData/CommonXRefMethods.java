/*
 * Resolves a stored option ID into its full OptionType by fetching one reference list and scanning
 * it. Each method is tied to one list source (xRefTable, a listing class or CommonMethods) and
 * passes the Context, and any flag, straight to it. The match ignores case on csOptionID and the
 * first match wins. The result is null when nothing matches, or for a null ID, since
 * equalsIgnoreCase(null) is false; the delivery-charge lookup instead substitutes a default first.
 * No state is kept between calls, so each lookup asks its source for the list again.
 */
package com.ixsavel.xRefData;

import android.content.Context;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.community.Community;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;

import java.util.ArrayList;

/**
 * Common lookups of reference options by their option ID.
 */

public class CommonXRefMethods {

	/**
	 * Example: with options whose IDs are "M" and "W", passing "m" returns the "M" option and
	 * passing "Q" returns null, so callers must handle null.
	 */
	public static OptionType getPaymentIntervalCode(String optionID, Context c) {
		ArrayList<OptionType> myoptions = xRefTable.getPaymentIntervalTypeCode(c);
		// Linear scan: if two entries share an ID apart from case, the one earlier in the list is
		// returned.
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getPropertySaleType(String optionID, Context c) {
		ArrayList<OptionType> myoptions = xRefTable.getPropertySaleType(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getPropertyType(String optionID, Context c) {
		ArrayList<OptionType> myoptions = xRefTable.getPropertyType(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getPetOption(String optionID, Context c) {
		ArrayList<OptionType> myoptions = PropertyInfo.getPetOptionList(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getLandSizeOption(String optionID, Context c) {
		ArrayList<OptionType> myoptions = xRefTable.getLandSizeType(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getVisibility(String optionID, Context c) {
		ArrayList<OptionType> myoptions = xRefTable.getProfileVisibilityList(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getInspectionType(String optionID, Context c) {
		// The sought ID also goes to the list source, wrapped in an OptionType, together with a
		// false flag. The returned list is still filtered here, so only an entry whose ID matches
		// ignoring case comes back.
		ArrayList<OptionType> myoptions = xRefTable.getInspectionOptions(c, new OptionType(optionID, ""), false);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Scans the list from CommonMethods, while getVisibility scans the one from xRefTable, so the
	 * two resolve IDs against different sources.
	 */
	public static OptionType getProfileVisibilityList(String optionID, Context c) {
		ArrayList<OptionType> myoptions = CommonMethods.getProfileVisibilityList(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getTaskCategory(String optionID, Context c) {
		ArrayList<OptionType> myoptions = xRefTable.getTaskCategoryList(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getEnquiryOption(String optionID, Context c) {
		ArrayList<OptionType> myoptions = CommonMethods.getQueryOptionList(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * The flag only decides what the list source is asked for, and the ID is searched only in the
	 * list that call returns.
	 */
	public static OptionType getAutoType(String optionID, Context c, boolean isWorkCar) {
		ArrayList<OptionType> myoptions = xRefTable.getAutoType(c, isWorkCar);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getAutoSalePriceType(String optionID, Context c) {
		ArrayList<OptionType> myoptions = xRefTable.getAutoSalePriceType(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getVehicleCondition(String optionID,
			Context c) {
		ArrayList<OptionType> myoptions = AutoInformation.getVehicleConditionList(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getCommunityListingType(String optionID, Context c) {
		ArrayList<OptionType> myoptions = xRefTable.getCommunityTypeList(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Reads Community's basic type list, while getCommunityListingType reads xRefTable's community
	 * type list, so one ID can resolve differently in the two.
	 */
	public static OptionType getCommunityType(String optionID, Context c) {
		ArrayList<OptionType> myoptions = Community.getCommunityBasicTypeList(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getDeliveryChargeOptionInd(String optionID, Context c) {
		// Missing or zero option falls back to option "2"
		if (optionID == null || optionID.length() <= 0 || optionID.equalsIgnoreCase("0")) {
			optionID = "2";
		}
		// After the substitution, null, an empty ID and "0" all look up option "2". Any other
		// value is searched as given and yields null if the list lacks it.
		ArrayList<OptionType> myoptions = xRefTable.getDeliveryOptionList(c);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}
	
	public static OptionType getDeliveryTypeInd( String optionID,final Context context) {		
		ArrayList<OptionType> myoptions = xRefTable.getDeliveryTypeList(context);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getBusinessType( String optionID,final Context context) {		
		ArrayList<OptionType> myoptions = Business.getBusinessTypeList(context);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}
	
	public static OptionType getPaymentGateway(String optionID,final Context context) {
		ArrayList<OptionType> myoptions = xRefTable.getPaymentGateway(context);
		for (OptionType o : myoptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}

	public static OptionType getEventType(final String optionID,final Context context) {
		ArrayList<OptionType> myOptions = xRefTable.getEventTypeList(context);
		for (OptionType o : myOptions) {
			if (o.csOptionID.equalsIgnoreCase(optionID)) {
				return o;
			}
		}
		return null;
	}
}
