/*
 * Maps one row of the WA_Messages table through ORMLite annotations and converts it into an
 * AppMessage for display. toAppMessage copies the plain fields, resolves the source item into a
 * rating id or a listing type, and marks messages sent by the current user as owned. It also maps
 * the stored type string and status code onto AppMessage enums, then attaches image paths or audio
 * and video details.
 */
package com.ixsavel.database;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.message.classes.AppMessage;

import java.sql.SQLException;

@DatabaseTable(tableName = "WA_Messages")
public class WA_Messages
{
	@DatabaseField(id = true)
	private String id;
	
	@DatabaseField
	private String message_id;
	
	@DatabaseField
	private String thread_id;
	
	@DatabaseField
	private String message_sender_id;
	
	/**
	 * Stored as a long and copied unchanged into nMessageDateTime.
	 */
	@DatabaseField
	private long message_send_date;
	
	@DatabaseField
	private String message_text;
	
	@DatabaseField
	private String message_type;
	
	@DatabaseField
	private String rating_id;
	
	@DatabaseField
	private String source_item_id;
	
	@DatabaseField
	private String source_item_type;
	
	@DatabaseField
	private String media_path;
	
	@DatabaseField
	private String media_type;
	
	@DatabaseField
	private String media_duration;
	
	@DatabaseField
	private boolean has_read;
	
	@DatabaseField
	private boolean system_message;
	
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
		return message_id;
	}
	
	public void setMessageId(String message_id)
	{
		this.message_id = message_id;
	}
	
	public String getThreadId()
	{
		return thread_id;
	}
	
	public void setThreadId(String thread_id)
	{
		this.thread_id = thread_id;
	}
	
	public String getSenderId()
	{
		return message_sender_id;
	}
	
	public void setSenderId(String message_sender_id)
	{
		this.message_sender_id = message_sender_id;
	}
	
	public long getSendDate()
	{
		return message_send_date;
	}
	
	public void setSendDate(long message_send_date)
	{
		this.message_send_date = message_send_date;
	}
	
	public String getMessageText()
	{
		return message_text;
	}
	
	public void setMessageText(String message_text)
	{
		this.message_text = message_text;
	}
	
	public String getMessageType()
	{
		return message_type;
	}
	
	public void setMessageType(String message_type)
	{
		this.message_type = message_type;
	}
	
	public String getRatingId()
	{
		return rating_id;
	}
	
	public void setRatingId(String rating_id)
	{
		this.rating_id = rating_id;
	}
	
	public String getSourceItemId()
	{
		return source_item_id;
	}
	
	public void setSourceItemId(String source_item_id)
	{
		this.source_item_id = source_item_id;
	}
	
	public String getSourceItemType()
	{
		return source_item_type;
	}
	
	public void setSourceItemType(String source_item_type)
	{
		this.source_item_type = source_item_type;
	}
	
	public String getMediaPath()
	{
		return media_path;
	}
	
	public void setMediaPath(String media_path)
	{
		this.media_path = media_path;
	}
	
	public String getMediaType()
	{
		return media_type;
	}
	
	public void setMediaType(String media_type)
	{
		this.media_type = media_type;
	}
	
	public String getMediaDuration()
	{
		return media_duration;
	}
	
	public void setMediaDuration(String media_duration)
	{
		this.media_duration = media_duration;
	}
	
	public boolean getHasRead()
	{
		return has_read;
	}
	
	public void setHasRead(boolean has_read)
	{
		this.has_read = has_read;
	}
	
	public boolean getSystemMessage()
	{
		return system_message;
	}
	
	public void setSystemMessage(boolean system_message)
	{
		this.system_message = system_message;
	}
	
	public int getMessageStatus()
	{
		return message_status;
	}
	
	public void setMessageStatus(int message_status)
	{
		this.message_status = message_status;
	}
	
	/**
	 * Preconditions: message_type, source_item_type and message_sender_id must be non-null. For
	 * audio or video messages, media_duration must be non-null and either empty or an integer
	 * string; otherwise a runtime exception is thrown.
	 */
	public AppMessage toAppMessage(Context context) throws SQLException
	{
		
		String messageType = getMessageType();
		int message_delivery_status = getMessageStatus();
		String mediaPath = getMediaPath();
		
		AppMessage appMessage = new AppMessage();
		appMessage.csThreadID = getThreadId();
		appMessage.csMessageID = getMessageId();
		appMessage.csSenderID = getSenderId();
		appMessage.csMessageText = getMessageText();
		appMessage.nMessageDateTime = getSendDate();
		appMessage.isRead = getHasRead();
		appMessage.isSystemMsg = getSystemMessage();
		
		appMessage.csRatingReminderID = getRatingId();
		appMessage.csItemID = getSourceItemId();
		// An empty source type clears listingType. Type "Rating" in any letter case replaces the
		// rating id with the source item id and leaves listingType as AppMessage set it; any other
		// type is resolved by ListingOptions.
		if (getSourceItemType().length() > 0)
		{
			if (getSourceItemType().equalsIgnoreCase("Rating"))
			{
				appMessage.csRatingReminderID = getSourceItemId();
			} 
			else
			{
				appMessage.listingType = ListingOptions.getListingType(getSourceItemType(), context);
			}
		}
		else
		{
			appMessage.listingType = null;
		}
		
		// Ownership is a case-insensitive match of the sender against the current user's id held
		// in AppConstants.appContact.
		appMessage.isOwner = (appMessage.csSenderID.equalsIgnoreCase(AppConstants.appContact.csUserID) ? true : false);
	
		// Only image, audio and video strings set a type here; any other value keeps the
		// eAppMessageType that AppMessage starts with.
		if(messageType.equalsIgnoreCase(AppMessage.MESSAGE_IMAGE))
		{
			appMessage.eAppMessageType = AppMessage.AppMessageType.eImage;
		}
		else if(messageType.equalsIgnoreCase(AppMessage.MESSAGE_AUDIO))
		{
			appMessage.eAppMessageType = AppMessage.AppMessageType.eAudio;
		}
		else if(messageType.equalsIgnoreCase(AppMessage.MESSAGE_VIDEO))
		{
			appMessage.eAppMessageType = AppMessage.AppMessageType.eVideo;
		}
		
		
		
		// The stored int is compared against each status's getValue(); a code matching none of the
		// six leaves eAppMessageStatus unchanged.
		if(message_delivery_status == AppMessage.AppMessageStatus.eSending.getValue())
		{
			appMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eSending;
		}
		else if(message_delivery_status == AppMessage.AppMessageStatus.eSent.getValue())
		{
			appMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eSent;
		}
		else if(message_delivery_status == AppMessage.AppMessageStatus.eDelivered.getValue())
		{
			appMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eDelivered;
		}
		else if(message_delivery_status == AppMessage.AppMessageStatus.eDisplayed.getValue())
		{
			appMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eDisplayed;
		}
		else if(message_delivery_status == AppMessage.AppMessageStatus.eReceived.getValue())
		{
			appMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eReceived;
		}
		else if(message_delivery_status == AppMessage.AppMessageStatus.eFailed.getValue())
		{
			appMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eFailed;
		}
		
		
		if(appMessage.eAppMessageType == AppMessage.AppMessageType.eImage && mediaPath != null && mediaPath.length() > 0)
		{
			// Smaller sizes are derived by swapping the /large/ path segment: .../large/a.jpg
			// gives .../small/a.jpg and .../medium/a.jpg. Every occurrence is replaced, and a path
			// without that segment yields three identical paths.
			String smallImagePath = mediaPath.replace("/large/", "/small/");
			String mediumImagePath = mediaPath.replace("/large/", "/medium/");
			MediaInfo mediaInfo = new MediaInfo(-1, "", smallImagePath, mediumImagePath, mediaPath);
			appMessage.mediaInfo = mediaInfo;
			// Messages carrying media are never flagged as system messages, whatever the stored
			// flag said.
			appMessage.isSystemMsg = false;
			
		}
		else if(appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio || appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo)
		{
			String media_duration = getMediaDuration();
			long nDuration = 0;
			DocumentInfo.DocumentType documentType = DocumentInfo.DocumentType.eVideo;
			// An empty duration keeps 0; otherwise the text is parsed as an int, so "45" gives 45
			// and a non-numeric value throws NumberFormatException.
			if(media_duration.length() > 0)
			{
				nDuration = Integer.parseInt(media_duration);
			}
			// The document type defaults to video and becomes audio only when the stored type
			// equals the literal "audio" ignoring case, a check separate from the MESSAGE_AUDIO
			// comparison above.
			if(messageType.equalsIgnoreCase("audio"))
			{
				documentType = DocumentInfo.DocumentType.eAudio;
			}
			
			DocumentInfo documentInfo = new DocumentInfo("", "", mediaPath, documentType , (int)nDuration);
			appMessage.documentInfo = documentInfo;
			appMessage.isSystemMsg = false;
		}
		
		
		return appMessage;
	}
}
