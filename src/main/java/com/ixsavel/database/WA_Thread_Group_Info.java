/*
 * Maps one row of the WA_Thread_Group_Info table, keyed by group id, and converts it into a
 * GroupInfo object for the messaging layer.
 */
package com.ixsavel.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

@DatabaseTable(tableName = "WA_Thread_Group_Info")
public class WA_Thread_Group_Info
{
	/**
	 * The group id doubles as the primary key, and toGroupInfo copies it into csGroupID.
	 */
	@DatabaseField(id = true)
	private String group_id;
	
	@DatabaseField
	private String group_name;
	
	@DatabaseField
	private String group_image;
	
	/** getters and Setters **/
	
	public String getGroupID()
	{
		return group_id;
	}
	
	public void setGroupID(String group_id)
	{
		this.group_id = group_id;
	}
	
	public String getGroupName()
	{
		return group_name;
	}
	
	public void setGroupName(String group_name)
	{
		this.group_name = group_name;
	}
	
	public String getGroupImage()
	{
		return group_image;
	}
	
	public void setGroupImage(String group_image)
	{
		this.group_image = group_image;
	}
	
	public GroupInfo toGroupInfo()
	{
		MediaInfo mediaInfo = null;
		// A MediaInfo is built only for a non-empty image value; a null or empty group_image
		// leaves groupInfo.mediaInfo null.
		if(group_image != null && group_image.length() > 0)
		{
			mediaInfo = new MediaInfo(group_image);	
		}
		
		GroupInfo groupInfo = new GroupInfo();
		groupInfo.csGroupID = group_id;
		groupInfo.csGroupName = group_name;
		groupInfo.mediaInfo = mediaInfo;
		
		return groupInfo;
	}
	
}
