/*
 * Maps one row of the WA_Message_State table through ORMLite annotations, pairing a message id and
 * a user id with an integer status, with a separate string id as primary key.
 */
package com.ixsavel.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "WA_Message_State")
public class WA_Message_State
{
	@DatabaseField(id = true)
	private String id;
	
	@DatabaseField
	private String messageid;
	
	@DatabaseField
	private String userid;
	
	/**
	 * Plain int code; no conversion to an enum happens in this class.
	 */
	@DatabaseField
	private int message_status;
	
	/** getters and Setters **/
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getMessageId()
	{
		return messageid;
	}
	
	public void setMessageId(String messageid)
	{
		this.messageid = messageid;
	}
	
	public String getUserId()
	{
		return userid;
	}
	
	public void setUserId(String userid)
	{
		this.userid = userid;
	}
	
	public int getStatus()
	{
		return message_status;
	}
	
	public void setStatus(int message_status)
	{
		this.message_status = message_status;
	}
	
}
