/*
 * Groups a shop's delivery settings, contact details, payment gateway option and team members;
 * every field starts null.
 */
package com.ixsavel.classes;

import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class DigitalShop
{
	public DeliveryInfo deliveryInfo = null;
	public ContactInfo contactInfo = null;
	public OptionType userPaymentGateway = null;
	public ArrayList<TeamMember> teamMembers = null;
}
