/*
 * Carries one address as strings plus a flag for showing the street line; the five-argument
 * constructor sets coordinates, street, location and flag and leaves the other parts empty.
 */
package com.ixsavel.classes;

import java.io.Serializable;

public class AddressInfo implements Serializable{
	
	public String csLatitude = "";
	public String csLongitude = "";
	public String csCountry = "";
	public String csCity = "";
	public String csState = "";
	public String csArea = "";
	public String csPostalCode = "";
	public String csStreetAddress = "";
	public String csLocation = "";
	public boolean isShowStreetAddress = false;
	
	public AddressInfo() {
		super();
	}
	
	public AddressInfo (String lat, String lon, String streetAddress, String location, boolean isShowAddress)
	{
		csLatitude = lat;
		csLongitude = lon;
		csStreetAddress = streetAddress;
		csLocation = location;
		isShowStreetAddress = isShowAddress;
	}
	

/**
 * Parses with Double.valueOf, so an empty or non-numeric csLatitude throws NumberFormatException;
 * getLongitude behaves the same way.
 */
public double getLatitude()
{
	return Double.valueOf(csLatitude);
}

public double getLongitude()
	{
		return Double.valueOf(csLongitude);
	}
}
