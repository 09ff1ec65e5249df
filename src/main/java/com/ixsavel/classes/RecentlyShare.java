/*
 * Holds the id, item id, item name and item type of one recent share.
 */
package com.ixsavel.classes;

public class RecentlyShare
{
	public String csMid, csItemID, csItemName, csItemType;
	
	public RecentlyShare(String csMid,String csItemID,String csItemName,String csItemType)
	{
		this.csMid = csMid;
		this.csItemID = csItemID;
		this.csItemName = csItemName;
		this.csItemType = csItemType;
	}
}
