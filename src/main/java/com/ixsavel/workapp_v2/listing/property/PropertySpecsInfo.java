/*
 * Serializable group of a property's sizes, size units, pet option and room counts, defaulting to
 * zero counts and empty sizes.
 */
package com.ixsavel.workapp_v2.listing.property;

import com.ixsavel.classes.OptionType;

import java.io.Serializable;

public class PropertySpecsInfo implements Serializable
{
	public OptionType landSizeUnit = null;
	public OptionType buildingSizeUnit = null;
	public OptionType PetOption = null;
	
	public String csLandSize = "";
	public String csBuildingSize = "";
	
	public int nBed = 0;
	public int nPool = 0;
	public int nBath = 0;
	public int nGarage = 0;
	
	/**
	 * Declared void, so this is an ordinary method, not a constructor; new PropertySpecsInfo()
	 * relies only on the field defaults.
	 */
	public void PropertySpecsInfo() {
		
	}
	
}
