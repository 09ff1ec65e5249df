/*
 * Maps one row of the WA_Users table through ORMLite annotations, keyed by user id, holding name
 * parts, phone number, image, a modified date and three boolean flags. The class only stores and
 * returns values; it does no conversion.
 */
package com.ixsavel.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "WA_Users")
public class WA_Users
{
	@DatabaseField(id = true)
	private String user_id;
	
	/**
	 * DatabaseHelper.onUpgrade adds phone_number for version-1 databases and jabbered_id and
	 * modified_date for versions 1 and 2; no UPDATE fills them, so migrated rows hold NULL in
	 * those columns.
	 */
	@DatabaseField
	private String jabbered_id;
	
	@DatabaseField
	private String user_name;
	
	@DatabaseField
	private String first_name;
	
	@DatabaseField
	private String last_name;
	
	@DatabaseField
	private String nick_name;
	
	@DatabaseField
	private String phone_number;
	
	@DatabaseField
	private String user_image;
	
	@DatabaseField
	private long modified_date;
	
	/**
	 * The three flags are primitive booleans, so a new object reads false for each until set.
	 */
	@DatabaseField
	private boolean is_contact;
	
	@DatabaseField
	private boolean is_blocked;
	
	@DatabaseField
	private boolean is_exist_in_group;
	
	
	/** getters and Setters **/
	
	public String getUserID()
	{
		return user_id;
	}
	
	public void setUserID(String user_id)
	{
		this.user_id = user_id;
	}
	
	public String getJabberedID()
	{
		return jabbered_id;
	}
	
	public void setJabberedID(String jabbered_id)
	{
		this.jabbered_id = jabbered_id;
	}
	
	public String getUserName()
	{
		return user_name;
	}
	
	public void setUserName(String user_name)
	{
		this.user_name = user_name;
	}
	
	public String getFirstName()
	{
		return first_name;
	}
	
	public void setFirstName(String first_name)
	{
		this.first_name = first_name;
	}
	
	public String getLastName()
	{
		return last_name;
	}
	
	public void setLastName(String last_name)
	{
		this.last_name = last_name;
	}
	
	public String getNickName()
	{
		return nick_name;
	}
	
	public void setNickName(String nick_name)
	{
		this.nick_name = nick_name;
	}
	
	public String getPhoneNumber()
	{
		return phone_number;
	}
	
	public void setPhoneNumber(String phone_number)
	{
		this.phone_number = phone_number;
	}
	
	public String getUserImage()
	{
		return user_image;
	}
	
	public void setUserImage(String user_image)
	{
		this.user_image = user_image;
	}
	
	public long getModifiedDate()
	{
		return modified_date;
	}
	
	public void setModifiedDate(long modified_date)
	{
		this.modified_date = modified_date;
	}
	
	public boolean getIsContact()
	{
		return is_contact;
	}
	
	public void setIsContact(boolean is_contact)
	{
		this.is_contact = is_contact;
	}
	
	public boolean getIsBlocked()
	{
		return is_blocked;
	}
	
	public void setIsBlocked(boolean is_blocked)
	{
		this.is_blocked = is_blocked;
	}
	
	public boolean getIsInGroup()
	{
		// getIsInGroup and setIsInGroup read and write the is_exist_in_group column.
		return is_exist_in_group;
	}
	
	public void setIsInGroup(boolean is_exist_in_group)
	{
		this.is_exist_in_group = is_exist_in_group;
	}
	
	
}
