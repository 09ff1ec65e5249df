/*
 * Holds the display data for one profile, which is the same shape as a post plus an organisation
 * type, a community description and a digital-shop flag, all copied unchanged from the
 * constructor.
 */
package com.ixsavel.classes;

public class ProfileInfo
{
	public String csID, csType, csName, csStatus, csImageURL, csOrgType, communityTypeDesc;
	public int	nVisitors, nViews, nExpires, nEnquiries;
	public boolean	isDigitalShop;
	
	public ProfileInfo(String csID, String csType, String csName, String csStatus, String csImageURL, String csOrgType, String communityTypeDesc, int nVisitors, int nViews, int nExpires, int nEnquiries, boolean isDigitalShop)
	{
		this.csID		= csID;
		this.csType		= csType;
		this.csName		= csName;
		this.csStatus	= csStatus;
		this.csImageURL	= csImageURL;
		this.csOrgType	= csOrgType;
		this.communityTypeDesc	= communityTypeDesc;
		this.nVisitors	= nVisitors;
		this.nViews		= nViews;
		this.nExpires	= nExpires;
		this.nEnquiries	= nEnquiries;
		this.isDigitalShop = isDigitalShop;
	}
}
