/*
 * A lightweight holder for a listing summary with public mutable fields. Unlike baseListing, its
 * status starts at eActivate. ListingType maps each listing kind to a fixed integer.
 */
package com.ixsavel.workapp_v2.listing;

import com.ixsavel.utils.CommonMethods;

public class listing {
	public String csOwnerID = "";
	public String csId = "";
	public String csName = "";
	public String csDescription = "";
	public String csCurrencyCode = "";
	public String csCurrencySymbol = "";
	public String csStreetAddress = "";
	public String csLocation = "";
	public String csImage = "";
	public String csShareURL = "";
	public String csBitlyURL = "";
	public int nTotalLikes = 0;
	public int nRating = 0;
	public boolean isBookmark = false;
	public boolean isLike = false;
	public boolean isShowStreetAddress = false;
	public String autoFor = "";
	public boolean isSale = false;
	public boolean isFakeData = false;
	public CommonMethods.ListingStatus eStatus = CommonMethods.ListingStatus.eActivate;
	public long nUpdateDate = 0;
	
	public enum ListingType{
		eProfile(0),
		ePost(1),
		eProduct(2),
		ePromotion(3);
	    
	    private final int value;
	    private ListingType(int value) {
	        this.value = value;
	    }

	    public int getValue() {
	        return value;
	    }
	    /**
	     * Reverses getValue for 0 to 3. Any other integer, for example 7 or -1, returns eProfile,
	     * so an unknown value cannot be told apart from a real 0.
	     */
	    public static ListingType fromInteger(int x) {
	        switch(x) {
		        case 0:
		            return eProfile;
	        	case 1:
	            return ePost;
		        case 2:
		            return eProduct;
		        case 3:
		            return ePromotion;
	        }
	        return eProfile;
		}
	}
}
