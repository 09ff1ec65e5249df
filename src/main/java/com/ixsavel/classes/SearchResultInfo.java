/*
 * Holds one search result row for display, with text fields, an update timestamp, four property
 * counts and a visibility flag, all copied unchanged from the constructor.
 */
package com.ixsavel.classes;

public class SearchResultInfo
{
	public String csID, csName, csDescription, csType, csPrice, csLocation, csImageURL, csInGroup, csGroupID, csOwner, csDistance, csCurrencyCode, csPostType, csCommunityDesc, csVisibleCountryName;
	public long nUpdateTime;
	/**
	 * Despite the cs prefix, these four counts are ints.
	 */
	public int csBathroomCount, csBedCount, csGarageCount, csSwimmingPoolCount;
	public boolean isVisibilityAllowed;
	
	/**
	 * The parameter order does not follow the field order: nUpdateTime comes after csImageURL, and
	 * csVisibleCountryName comes before the four counts.
	 */
	public SearchResultInfo(String csID, String csName, String csDescription, String csType, String csPrice, String csLocation, String csImageURL, long nUpdateTime, String csInGroup, String csGroupID, String csOwner, 
			String csDistance, String csCurrencyCode, String csPostType, String csCommunityDesc, String csVisibleCountryName, int csBathroomCount, int csBedCount, int csGarageCount, int csSwimmingPoolCount,
			boolean isVisibilityAllowed)
	{
		this.csID 			= csID;
		this.csName 		= csName;
		this.csDescription	= csDescription;
		this.csType 		= csType;
		this.csPrice 		= csPrice;
		this.csLocation 	= csLocation;
		this.nUpdateTime 	= nUpdateTime;
		this.csImageURL		= csImageURL;
		this.csInGroup 		= csInGroup;
		this.csGroupID 		= csGroupID;		
		this.csOwner 		= csOwner;
		this.csDistance 	= csDistance;
		this.csCurrencyCode = csCurrencyCode;
		this.csPostType 	= csPostType;
		this.csCommunityDesc	= csCommunityDesc;
		this.csBathroomCount = csBathroomCount;
		this.csBedCount = csBedCount;
		this.csGarageCount = csGarageCount;
		this.csSwimmingPoolCount = csSwimmingPoolCount;
		this.csVisibleCountryName = csVisibleCountryName;
		this.isVisibilityAllowed = isVisibilityAllowed;
		
	}
}
