/*
 * Plain record of one state or region: id, name, abbreviation and the country value it belongs to.
 */
package com.ixsavel.classes;

public class CountryState
{
	public String csStateID, csStateName, csAbbreviation, csCountry;
	public CountryState(String csStateID, String csStateName, String csAbbreviation, String csCountry)
	{
		this.csStateID = csStateID;
		this.csStateName = csStateName;
		this.csAbbreviation = csAbbreviation;
		this.csCountry = csCountry;
	}
}
