/*
 * Holds the parameters of one search as strings, including query, location, coordinates, price
 * range, sort, distance and flags.
 */
package com.ixsavel.classes;

import java.io.Serializable;

/**
 * Serializable, so a Search can be written with Java serialization; all of its fields are strings.
 */
public class Search implements Serializable
{
	public String csSearchID, csQuery, csLocation, csSearchType, csLatitude, csLongitude, maxPrice, minPrice, csSortType, distance, csWorldWide, csSaveSearch, csOrder, csPlaceID;
	
	/**
	 * Every field starts as "" rather than null, so code reading a fresh Search can call string
	 * methods safely.
	 */
	public Search()
	{
		csSearchID	= "";
		csQuery		= "";
		csLocation	= "";
		csSearchType = "";
		csLatitude 	= "";
		csLongitude = "";
		maxPrice 	= "";
		minPrice 	= "";
		csSortType 	= "";
		distance 	= "";
		csWorldWide = "";
		csSaveSearch = "";
		csOrder 	= ""; 
		csPlaceID 	= "";
	}
	
	/**
	 * csOrder comes before csWorldWide in the parameters, unlike the field declaration, so callers
	 * must follow the parameter list.
	 */
	public Search(String csSearchID, String csQuery, String csLocation, String csSearchType, String csLatitude, String csLongitude, String maxPrice, String minPrice, String csSortType, String distance, String csOrder,
			String csWorldWide, String csSaveSearch, String csPlaceID)
	{
		this.csSearchID 	= csSearchID;
		this.csQuery 		= csQuery;
		this.csLocation		= csLocation;
		this.csSearchType 	= csSearchType;
		this.csLatitude 	= csLatitude;
		this.csLongitude 	= csLongitude;
		this.maxPrice 		= maxPrice;
		this.minPrice 		= minPrice;
		this.csSortType 	= csSortType;
		this.distance 		= distance;
		this.csOrder		= csOrder;
		this.csWorldWide 	= csWorldWide;
		this.csSaveSearch 	= csSaveSearch;
		this.csPlaceID 		= csPlaceID;
	}	
}
