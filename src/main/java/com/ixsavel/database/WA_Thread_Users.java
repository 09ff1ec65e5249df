package com.ixsavel.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Membership of a user in a chat thread. The id is thread_id + ":" + user_id, so a user has one
 * row per thread. leave_status is true once the user has left the group; the row is kept so the
 * thread still shows the member.
 */
@DatabaseTable(tableName = "WA_Thread_Users")
public class WA_Thread_Users
{
	@DatabaseField(id = true)
	private String id;

	@DatabaseField
	private String thread_id;

	@DatabaseField
	private String user_id;

	@DatabaseField
	private boolean leave_status;

	/** getters and Setters **/

	public void setId(String id)
	{
		this.id = id;
	}

	public String getThreadId()
	{
		return thread_id;
	}

	public void setThreadId(String thread_id)
	{
		this.thread_id = thread_id;
	}

	public String getUserId()
	{
		return user_id;
	}

	public void setUserId(String user_id)
	{
		this.user_id = user_id;
	}

	public boolean getHasLeft()
	{
		return leave_status;
	}

	public void setHasLeft(boolean leave_status)
	{
		this.leave_status = leave_status;
	}
}
