/*
 * Maps one row of the WA_MessageThreads table to a Java object through ORMLite field annotations,
 * and turns that row into a Conversation for the messaging layer. toConversation copies the stored
 * fields, converts the type, state and mode codes into Conversation enums, and pulls group info,
 * thread contacts, the latest message and the unread count through the MessageModuleParser
 * singleton. Lookup failures there are absorbed, so a Conversation is still returned when related
 * data can't be read.
 */
package com.ixsavel.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixsavel.classes.AppContact;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.sql.SQLException;
import java.util.ArrayList;

@DatabaseTable(tableName = "WA_MessageThreads")
public class WA_MessageThreads
{
	/**
	 * String primary key for the row; thread_id is stored in its own separate column.
	 */
	@DatabaseField(id = true)
	private String id;
	
	@DatabaseField
	private String thread_id;
	
	@DatabaseField
	private String appuser_id;
	
	@DatabaseField
	private String group_id;
	
	@DatabaseField
	private String thread_created_by_id;
	
	@DatabaseField
	private Long thread_create_date;
	
	@DatabaseField
	private Long lastupdatedate;
	
	@DatabaseField
	private boolean bAllOldMessagesReceived;
	
	/**
	 * thread_state, thread_mode and thread_name were added by the case 3 block of
	 * DatabaseHelper.onUpgrade; rows migrated there get 0 for the two ints, while thread_name
	 * stays NULL.
	 */
	@DatabaseField
	private int thread_state;
	
	@DatabaseField
	private int thread_mode;
	
	@DatabaseField
	private String thread_name;
	
	@DatabaseField
	private String thread_type;
	
	/** getters and Setters **/
	
	public String getID()
	{
		return id;
	}
	
	public void setID(String id)
	{
		this.id = id;
	}
	
	public String getThreadID()
	{
		return thread_id;
	}
	
	public void setThreadID(String thread_id)
	{
		this.thread_id = thread_id;
	}
	
	public String getAppUserID()
	{
		return appuser_id;
	}
	
	public void setAppUserID(String appuser_id)
	{
		this.appuser_id = appuser_id;
	}
	
	public String getGroupID()
	{
		return group_id;
	}
	
	public void setGroupID(String group_id)
	{
		this.group_id = group_id;
	}
	
	public String getThreadName()
	{
		// Null maps to an empty string, so callers such as toConversation never get null for the
		// name, even for rows migrated without one.
		if(thread_name == null)
			return "";
		return thread_name;
	}
	
	public void setThreadName(String thread_name)
	{
		this.thread_name = thread_name;
	}
	
	public String getThreadType()
	{
		return thread_type;
	}
	
	public void setThreadType(String thread_type)
	{
		this.thread_type = thread_type;
	}
	
	public String getUserId()
	{
		return thread_created_by_id;
	}
	
	public void setUserId(String thread_created_by_id)
	{
		this.thread_created_by_id = thread_created_by_id;
	}
	
	public long getCreatedDate()
	{
		// Auto-unboxes the Long column, so an object with no create date throws
		// NullPointerException here; getUpdateDate behaves the same for lastupdatedate.
		return thread_create_date;
	}
	
	public void setCreatedDate(long thread_create_date)
	{
		this.thread_create_date = thread_create_date;
	}
	
	public long getUpdateDate()
	{
		return lastupdatedate;
	}
	
	public void setUpdateDate(long lastupdatedate)
	{
		this.lastupdatedate = lastupdatedate;
	}
	
	public boolean getIsAllOldMessagesReceived()
	{
		return bAllOldMessagesReceived;
	}
	
	public void setIsAllOldMessagesReceived(boolean bAllOldMessagesReceived)
	{
		this.bAllOldMessagesReceived = bAllOldMessagesReceived;
	}
	
	public int getThreadState()
	{
		return thread_state;
	}
	
	public void setThreadState(int thread_state)
	{
		this.thread_state = thread_state;
	}
	
	public int getThreadMode()
	{
		return thread_mode;
	}
	
	public void setThreadMode(int thread_mode)
	{
		this.thread_mode = thread_mode;
	}
	
	
	public Conversation toConversation()
	{
		Conversation conversation = new Conversation();
		
		String threadId = getThreadID();
		String groupId = getGroupID();
		String csConversationCreatedBy = getUserId();
		long createdDate = getCreatedDate();
		long updateDate = getUpdateDate();
		Conversation.ChatThreadType eChatType = Conversation.ChatThreadType.fromString(getThreadType());
		Conversation.ConversationState eState = Conversation.ConversationState.getConversationStateById(getThreadState());
		Conversation.ConversationMode eMode = Conversation.ConversationMode.getConversationModeById(getThreadMode());
		
		GroupInfo groupInfo = null;
		// Group info is looked up only for a non-empty group id; an SQLException leaves groupInfo
		// null.
		if(groupId != null && groupId.length() > 0)
		{
			try
			{
				groupInfo = MessageModuleParser.getInstance().getGroupInfoFromDB(groupId);
			}
			catch (SQLException e) 
			{
			}
		}
		
		ArrayList<AppContact> appContactList = null;
		try
		{
			appContactList = MessageModuleParser.getInstance().getThreadContactsInfoFromDB(threadId, eChatType, csConversationCreatedBy);
		} 
		catch (SQLException e)
		{
			// On failure the contacts fall back to an empty list rather than null.
			appContactList = new ArrayList<AppContact>();
		}
		
		AppMessage appMessage = null;
		try
		{
			// A failed lookup is ignored and leaves appMessage null.
			appMessage = MessageModuleParser.getInstance().getLatestMessage(threadId);
		} 
		catch (SQLException e) 
		{
		}
		
		long unreadMessagesForthread = MessageModuleParser.getInstance().getUnReadMessageCountForThread(threadId);
		// A thread counts as read only when its unread count is zero or less; for example, 3
		// unread messages give isRead false.
		boolean isRead = (unreadMessagesForthread > 0) ? false: true;
		
		conversation.csConversationID = threadId;
		conversation.csThreadName = getThreadName();
		conversation.csConversationCreatedBy = csConversationCreatedBy;
		conversation.eChatType = eChatType;
		conversation.eState = eState;
		conversation.eMode = eMode;
		conversation.createdDate = createdDate;
		conversation.updateDate = updateDate;
		conversation.appMessage = appMessage;
		conversation.appContactList = appContactList;
		conversation.groupInfo = groupInfo;
		conversation.isRead = isRead;
		
		return conversation;
	}
	
	
}
