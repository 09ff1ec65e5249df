/*
 * Holds delivery option and type plus national and international charges as text, and builds
 * option codes for the three delivery choices.
 */
package com.ixsavel.classes;

public class DeliveryInfo
{

	public OptionType deliveryOption, deliveryType;
	public String csCountryWideCharges, csInternationalCharges;
	
	public DeliveryInfo(OptionType deliveryOption, OptionType deliveryType, String csCountryWideCharges, String csInternationalCharges)
	{
		this.deliveryOption = deliveryOption;
		this.deliveryType = deliveryType;
		this.csCountryWideCharges = csCountryWideCharges;
		this.csInternationalCharges = csInternationalCharges;
	}
	
	/**
	 * Options start null and charges empty.
	 */
	public DeliveryInfo()
	{
		this.deliveryOption = null;
		this.deliveryType = null;
		this.csCountryWideCharges = "";
		this.csInternationalCharges = "";
	}

	/**
	 * Each of these three factories returns a new OptionType with a fixed code and an empty second
	 * argument.
	 */
	public static OptionType getNationalAndInternational()
	{
		return new OptionType("5", "");
	}

	public static OptionType getNationalDeliveryOption()
	{
		return new OptionType("3", "");
	}

	public static OptionType getInternationalDeliveryOption()
	{
		return new OptionType("4", "");
	}
}
