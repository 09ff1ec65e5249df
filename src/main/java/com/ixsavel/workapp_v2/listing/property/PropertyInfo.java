/*
 * Holds the fields of a property listing on top of baseListing, together with the string codes for
 * inspection method, sale type, pet policy and sale or rent, which are compared with server values
 * the way MyPropertyInfoList does with SALE. PropertyOptions maps section indices to names, and
 * getPetOptionList builds the localized pet choices from the PET_ codes.
 */
package com.ixsavel.workapp_v2.listing.property;

import android.content.Context;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.baseListing;

import java.util.ArrayList;

public class PropertyInfo extends baseListing
{
	public static final String ID_INSPECTION_BY_DATE_FOR_SALE = "1";
	public static final String ID_INSPECTION_APPOINTMENT_ID_FOR_SALE = "2";
	public static final String ID_INSPECTION_BY_DATE_FOR_NEGOTIATION = "3";
	public static final String ID_INSPECTION_APPOINTMENT_ID_FOR_NEGOTIATION = "4";
	
	public static final String SALE_TYPE_SALE = "1";
	public static final String SALE_TYPE_SALE_NEGOTIATION = "2";
	public static final String SALE_TYPE_AUCTION = "3";
	public static final String SALE_TYPE_TENDER = "4";
	public static final String SALE_TYPE_UNDER_OFFER = "5";

	
	public static final String PET_ALLOWED = "1";
	public static final String PET_NOT_ALLOWED = "0";
	public static final String PET_NEGOTIABLE = "2";
	
	/**
	 * RENT and SALE are the values of the server's RealEstatePostTypeInd field; they are not
	 * final, unlike the other codes.
	 */
	public static String RENT = "2";
    public static String SALE = "1";
    
    public static int MAX_IMAGES = 6;
    
	public String csAuctionLocation = "";
	
	public String csCost = "";
	public String csCostMax = "";
	public String csBondPrice = "";
	
	public String csCurrencyCode = "";
	
	/**
	 * Defaults to sale until set otherwise.
	 */
	public boolean isSale = true;
	
	public boolean isUserInfoCurrencySelected = false;
	
	public long nStartDate = 0; 
	public long nEndDate = 0;
	
	public OptionType businessInfo = null;
	public OptionType SaleType = null;
	public OptionType PropertyType = null;
	public OptionType paymentInterval = null;
	public OptionType inspectionMethodType = null;
	
	public PropertySpecsInfo propertySpecsInfo = new PropertySpecsInfo();
	
	public int updateTime;
	 
	/**
	 * Each constant carries an int that fromInteger maps back to the constant.
	 */
	public enum PropertyOptions 
	{

		eContact(0), eCost(1), eBasic(2), eSpecifications(3), ePhotos(4), eNone(5);

		private final int value;

		PropertyOptions(int value) 
		{
			this.value = value;
		}

		public int getValue() 
		{
			return value;
		}

		/**
		 * Unknown values, such as 7 or -1, fall back to eNone instead of failing.
		 */
		public static PropertyOptions fromInteger(int nValue) 
		{
			switch (nValue) 
			{
				case 0:
					return eContact;
				case 1:
					return eCost;
				case 2:
					return eBasic;
				case 3:
					return eSpecifications;
				case 4:
					return ePhotos;
				case 5:
					return eNone;
			}

			return eNone;
		
		}

		/**
		 * eNone, like any value not listed, gives an empty string.
		 */
		public static String toString(PropertyOptions message) 
		{
			String result = "";

			switch (message) 
			{

				case eContact:
					result = "contact";
					break;
				case eCost:
					result = "cost";
					break;
				case eBasic:
					result = "basic";
					break;
				case eSpecifications:
					result = "specifications";
					break;
				case ePhotos:
					result = "photos";
					break;
				default:
					result = "";
			}

			return (result);
		}
	}
	
	/**
	 * Builds a new list on each call, in which each OptionType pairs a PET_ code with its
	 * localized label.
	 */
	public static ArrayList<OptionType> getPetOptionList(Context context) 
	{
		ArrayList<OptionType> propertyPetOptionsList = new ArrayList<OptionType>();
		
		OptionType petNotAllowed = new OptionType(PropertyInfo.PET_NOT_ALLOWED, context.getResources().getString(R.string.id_not_allowed));
		OptionType petAllowed = new OptionType(PropertyInfo.PET_ALLOWED, context.getResources().getString(R.string.id_allowed));
		OptionType petNegotiable = new OptionType(PropertyInfo.PET_NEGOTIABLE, context.getResources().getString(R.string.id_Negotiable));
		
		// The display order is Negotiable, Allowed, Not allowed, that is codes "2", "1", "0", not
		// numeric order.
		propertyPetOptionsList.add(petNegotiable);
		propertyPetOptionsList.add(petAllowed);
		propertyPetOptionsList.add(petNotAllowed);
		
		return propertyPetOptionsList;
	}
}
