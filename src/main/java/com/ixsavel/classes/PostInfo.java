/*
 * Holds the display data for one post: string identifiers, name, image URL and status, and four
 * integer counters, all copied unchanged from the constructor.
 */
package com.ixsavel.classes;

public class PostInfo
{
	public String csID, csType, csName, csImageURL, csStatus, csPostType;
	public int	nVisitors, nViews, nExpires, nEnquiries;
	
	public PostInfo(String csID, String csType, String csName, String csImageURL, String csStatus, String csPostType, int nVisitors, int nViews, int nExpires, int nEnquiries)
	{
		this.csID	= csID;
		this.csType	= csType;
		this.csName	= csName;
		this.csImageURL	= csImageURL;
		this.csStatus = csStatus;
		this.csPostType = csPostType;
		this.nVisitors	= nVisitors;
		this.nViews		= nViews;
		this.nExpires	= nExpires;
		this.nEnquiries	= nEnquiries;
	}
}
