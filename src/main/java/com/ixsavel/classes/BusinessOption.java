/*
 * Holds four on/off business listing options, all false by default; the no-argument constructor
 * keeps those defaults.
 */
package com.ixsavel.classes;

public class BusinessOption
{
	public boolean isOptionEnable=false, isTeamAdd=false, isPromotionAdd=false, isJobAdd=false;

	public BusinessOption(boolean isOptionEnable, boolean isTeamAdd, boolean isPromotionAdd, boolean isJobAdd,
			boolean isOptionExtra1, boolean isOptionExtra2)
	{
		this.isOptionEnable = isOptionEnable;
		this.isTeamAdd = isTeamAdd;
		this.isPromotionAdd = isPromotionAdd;
		this.isJobAdd = isJobAdd;
	}
	
	public BusinessOption()
	{
	}
}
