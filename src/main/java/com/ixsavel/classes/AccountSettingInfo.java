/*
 * Holds account-settings form values as public mutable fields that callers read and write
 * directly, and implements Serializable so an instance can be passed or stored whole. Strings
 * start empty, object references start null and both booleans start true, so callers must
 * null-check the reference fields. Java serialization succeeds only if every non-null referenced
 * object is itself serializable.
 */
package com.ixsavel.classes;

import java.io.Serializable;
import java.util.ArrayList;

public class AccountSettingInfo implements Serializable{

	
	public String csFirstName	= "";
	public String csLastName	= "";	
	public String csBiography	= "";
	public String csBirthYear	= "";
	public String csNickNamePayment	= "";
	public String csPaymentGatewayName	= "";
	public String csCurrencySymbol	= "";
	public String csCurrencyName	= "";
	public String csMerchantEmail	= "";
	
	public String csPaymentGatewayId	= "";
	public String csGender	= "";
	
	public String csCurrentPassword	= "";
	public String csNewPassword	= "";
	public String csConfirmPassword	= "";
	
	public String csNewEmail	= "";
	public String csConfirmedEmail	= "";
	
	public MediaInfo profileImage	= null;
	
	public boolean isNotificationEmail	= true;
		
	public boolean isDefault	= true;
	
	public AddressInfo addressInfo	= null;
	public ContactInfo contactInfo	= null;
	
	
	public Country currencyCountry	= null;
	public Country paymentGatewayCurrency	= null;
	
	/**
	 * Created eagerly, so the list is never null on a new instance; each element is another
	 * AccountSettingInfo carrying its own gateway fields.
	 */
	public ArrayList<AccountSettingInfo> paymentGatewayList	= new ArrayList<AccountSettingInfo>();
	
	public OptionType paymentGateway	= null;
	public OptionType visibilityOption	= null;


	public AccountSettingInfo() {
		super();		
	}	
	
	
}
