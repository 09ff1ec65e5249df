package com.ixsavel.classes;

public class ProfilePopupInfo
{
	/**
	 * The optional fields default to "", so the three-argument constructor leaves them empty
	 * rather than null.
	 */
	public String csID, csType, csName, csImageURL="", csAddress="", csPhoneNumber="", csStatus="", csEmail="", csWebsite="", csLatitude="", csLongitude="";
	public int nExpires=0;
	
	public ProfilePopupInfo(String csID, String csType, String csName)
	{
		this.csID		= csID;
		this.csType		= csType;
		this.csName		= csName;
	}

	/**
	 * The parameter order (email, website, status) differs from the field order (status, email),
	 * so callers must follow the parameter list.
	 */
	public ProfilePopupInfo(String csID, String csType, String csName, String csImageURL, String csAddress, String csPhoneNumber, String csEmail, String csWebsite, String csStatus, String csLatitude, String csLongitude,int nExpires)
	{
		this.csID			= csID;
		this.csType			= csType;
		this.csName			= csName;
		this.csImageURL		= csImageURL;
		this.csAddress		= csAddress;
		this.csPhoneNumber	= csPhoneNumber;
		this.csEmail		= csEmail;
		this.csWebsite		= csWebsite;
		this.csStatus		= csStatus;
		this.csLatitude		= csLatitude;
		this.csLongitude	= csLongitude;
		this.nExpires		= nExpires;
	}
}
