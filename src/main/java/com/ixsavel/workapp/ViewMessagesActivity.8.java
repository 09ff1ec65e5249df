package com.ixsavel.workapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.AppMessage.AppMessageStatus;
import com.ixsavel.workapp_v2.message.classes.AppMessage.AppMessageType;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.Conversation.ChatThreadType;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.xmpp.BlockUnBlockContact;
import java.io.File;
import java.util.ArrayList;

/**
 * Screen for one chat thread's messages. Its adapters read the activity's lists directly. The row
 * listeners share the popup views and flags declared at the end of the class.
 */
public class ViewMessagesActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, BlockUnBlockContact.BlockUnBlockListener{
	
	ViewMessagesActivity myContext;

	ArrayList<GroupInfo> addGroupInfoList = new ArrayList<GroupInfo>();
	ArrayList<GroupInfo> userAddedGroupList = new ArrayList<GroupInfo>();

	/**
	 * Backs ConversationAdapter. Both the count and the rows come from this list, not from the
	 * list given to the adapter's constructor, so changes must be made here before the adapter is
	 * notified.
	 */
	ArrayList<AppMessage> messageList = new ArrayList<AppMessage>();
	
	AppMessage selectedMessage = null;
	/**
	 * Chat identifier used to build local media file paths and passed to FullScreenMediaActivity.
	 * It must be set before rows are bound.
	 */
	String csChatID = "";
	String csGroupName = "";
	
	Conversation conversation;
	
	/**
	 * In edit mode rows show a selection tick, a long press does not open the option popup, and
	 * tapping an image does not open it full screen.
	 */
	boolean isEditMode = false;

	public class ConversationAdapter extends ArrayAdapter<AppMessage> {
		
		Context messagesContext;
		
	    public ConversationAdapter(Context context, ArrayList<AppMessage> conversation) {
	        super(context, 0, conversation);
	        messagesContext = context;
	    }

	    @Override
		public int getCount() {
			// Tied to messageList rather than to the constructor argument. getView indexes the
			// same list, so the two stay in step.
			return messageList.size();
		}
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // Get the data item for this position
	    	final AppMessage conversation = messageList.get(position);
	    	
	    	// A new row is inflated on every call and convertView is not reused. The three row
	    	// layouts (system, other, own) therefore never get mixed, and every listener below
	    	// captures only this position's message.
	    	View messageView = null;
	    	
			if(conversation.isSystemMsg) {
				messageView = LayoutInflater.from(getContext()).inflate(R.layout.system_msg_row, parent, false);
				TextView txtMessageText = (TextView) messageView.findViewById(R.id.text_message);
				txtMessageText.setText(conversation.csMessageText);
				txtMessageText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A system message reacts to taps only when it carries a rating reminder
						// id. A null or empty id does nothing.
						if(conversation.csRatingReminderID!= null && conversation.csRatingReminderID.length() >0){
							Intent intent = new Intent(myContext, AddRatingActivity.class);
							intent.putExtra("csRatingID", conversation.csRatingReminderID);
							startActivity(intent);
						}
					}
				});
			}
			else {
				if(!conversation.isOwner)
					messageView = LayoutInflater.from(getContext()).inflate(R.layout.other_message_row, parent, false);
		        else
		        	messageView = LayoutInflater.from(getContext()).inflate(R.layout.my_message_row, parent, false);
				
				// Final copy so the long-press listener can read the row's top and bottom at the
				// moment of the press.
				final View tempView = messageView;
				RelativeLayout videoLayout = (RelativeLayout) messageView.findViewById(R.id.video_layout);
				RelativeLayout audioLayout = (RelativeLayout) messageView.findViewById(R.id.audio_layout);
				final RelativeLayout layoutMessagePopup = (RelativeLayout) messageView.findViewById(R.id.message_popup_layout);

				ImageView imgMessage = (ImageView) messageView.findViewById(R.id.img_message);
				final ImageView imgSelect = (ImageView) messageView.findViewById(R.id.img_select);
				ImageView imgVideo = (ImageView) messageView.findViewById(R.id.image_video);
				ImageView imgPlayVideo = (ImageView) messageView.findViewById(R.id.play_video);
				
				TextView txtContactName = (TextView) messageView.findViewById(R.id.text_contact_name);
				TextView txtConversationDate = (TextView) messageView.findViewById(R.id.text_message_date);
				TextView txtMessageText = (TextView) messageView.findViewById(R.id.text_message);
				TextView txtUpdateStatus = (TextView) messageView.findViewById(R.id.text_status);
				TextView txtVideoDuration = (TextView) messageView.findViewById(R.id.text_video_duration);
				TextView txtSharedByMe = (TextView) messageView.findViewById(R.id.text_message_share);

				final AudioPlayRow audioPlayRow;
				
				String textStatus = "";
		        
				if(conversation.eAppMessageStatus == AppMessageStatus.eSending)
					textStatus = getResources().getString(R.string.id_sending);
				else if(conversation.eAppMessageStatus == AppMessageStatus.eSent)
					textStatus = "Sent";
				else if(conversation.eAppMessageStatus == AppMessageStatus.eDelivered)
					textStatus = getResources().getString(R.string.id_delivered);
				else if (conversation.eAppMessageStatus == AppMessageStatus.eDisplayed)
					textStatus = getResources().getString(R.string.id_read);
				else if (conversation.eAppMessageStatus == AppMessageStatus.eFailed)
					textStatus = getResources().getString(R.string.id_failed);

				// Status is shown only on the user's own messages and only for the five listed
				// states. Any other state hides the field.
				if(textStatus.length() > 0 && conversation.isOwner)
					txtUpdateStatus.setText(textStatus);
				else
					txtUpdateStatus.setVisibility(View.GONE);
				
				// The outer activity's conversation is the chat thread, while the local
				// conversation here is the message and shadows it. Sender names appear only in
				// non-single chats and only on other people's messages.
				if(ViewMessagesActivity.this.conversation.eChatType != ChatThreadType.eSingle && !conversation.isOwner && !conversation.isSystemMsg)
					txtContactName.setVisibility(View.VISIBLE);
				else
					txtContactName.setVisibility(View.GONE);
				
				txtContactName.setText(getContactName(conversation.csSenderID));

				txtConversationDate.setText(" " + CommonMethods.getMessageDateTimeInString(conversation.nMessageDateTime));

				if(conversation.isSelected)
					imgSelect.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_tick, myContext));
				else
					imgSelect.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_untick, myContext));
				
				if(isEditMode)
					imgSelect.setVisibility(View.VISIBLE);
				else
					imgSelect.setVisibility(View.GONE);
					
				if(conversation.eAppMessageType == AppMessageType.eText) {
					txtMessageText.setVisibility(View.VISIBLE);
					txtMessageText.setText(conversation.csMessageText);
					imgMessage.setVisibility(View.GONE);
					audioLayout.setVisibility(View.GONE);
					videoLayout.setVisibility(View.GONE);
				}
				else if(conversation.eAppMessageType == AppMessageType.eImage) {
					imgMessage.setVisibility(View.VISIBLE);
					audioLayout.setVisibility(View.GONE);
					videoLayout.setVisibility(View.GONE);
					if(conversation.csMessageText!= null && conversation.csMessageText.length() > 0) {
						txtMessageText.setVisibility(View.VISIBLE);
						txtMessageText.setText(conversation.csMessageText);
					}
					else {
						txtMessageText.setVisibility(View.GONE);
						// With no caption the bubble background is made transparent, so only the
						// image shows.
						layoutMessagePopup.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
					}
					
					final File imgFile = new File(CommonMethods.getLocalFilePath(conversation.mediaInfo.csMediumPath, csChatID, false));

					// A cached medium-size file is shown from disk. Otherwise both sizes are
					// requested, and the medium one is shown from its URL in the meantime.
					if(imgFile.exists()) {
						CommonMethods.ShowImageFromDir(myContext, imgMessage, imgFile.getAbsolutePath());
					}
					else {
						DownloadFileFromURL(conversation.mediaInfo.csMediaFull, true);
						DownloadFileFromURL(conversation.mediaInfo.csMediumPath, false);
						CommonMethods.ShowImage(myContext, imgMessage, conversation.mediaInfo.csMediumPath);
					}
				}
				else if (conversation.eAppMessageType == AppMessageType.eAudio) {
					
					txtMessageText.setVisibility(View.GONE);
					imgMessage.setVisibility(View.GONE);
					videoLayout.setVisibility(View.GONE);
					audioLayout.setVisibility(View.VISIBLE);
					
					
					final File audioFile = new File(CommonMethods.getLocalFilePath(conversation.documentInfo.csDocumentURL, csChatID, true));
					if(!audioFile.exists())
						DownloadFileFromURL(conversation.documentInfo.csDocumentURL, true);
					
					audioPlayRow = new AudioPlayRow(myContext, conversation, messageView);
					audioPlayRow.initAudioPlayRow(csChatID);
					
				}
				else if (conversation.eAppMessageType == AppMessageType.eVideo) {
					
					txtMessageText.setVisibility(View.GONE);
					imgMessage.setVisibility(View.GONE);
					audioLayout.setVisibility(View.GONE);
					videoLayout.setVisibility(View.VISIBLE);
					
					if(conversation.csMessageText != null && conversation.csMessageText.length() > 0) {
						txtMessageText.setVisibility(View.VISIBLE);
						txtMessageText.setText(conversation.csMessageText);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtMessageText.getLayoutParams();
						RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
						// Puts the caption under the video block instead of overlapping it.
						params.addRule(RelativeLayout.BELOW, R.id.video_layout);
						txtMessageText.setLayoutParams(params);
					}
					else {
						txtMessageText.setVisibility(View.GONE);
						layoutMessagePopup.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
					}
					
					// The cover image path is the video path with its extension swapped for .jpg,
					// e.g. "clip.mp4" becomes "clip.jpg". The path must contain a "."; with none,
					// lastIndexOf returns -1 and substring throws.
					String csCoverImage = conversation.documentInfo.csDocumentURL.substring(0, conversation.documentInfo.csDocumentURL.lastIndexOf("."));
					csCoverImage +=".jpg";

					final File videoFile = new File(CommonMethods.getLocalFilePath(conversation.documentInfo.csDocumentURL, csChatID, true));
					File videoCoverFile = new File(CommonMethods.getLocalFilePath(csCoverImage, csChatID, false));
					
					if(!videoFile.exists())
						DownloadFileFromURL(conversation.documentInfo.csDocumentURL, true);
					
					if(videoCoverFile.exists())
						CommonMethods.ShowImageFromDir(myContext, imgVideo, videoCoverFile.getAbsolutePath());
					else {
						DownloadFileFromURL(csCoverImage, false);
						CommonMethods.ShowImage(myContext, imgVideo, csCoverImage);
					}

					// Pads single-digit seconds: 7 shows as "00:07" and 42 as "00:42".
					if(conversation.documentInfo.nDuration < 10)
						txtVideoDuration.setText("00:0" + conversation.documentInfo.nDuration);
					else
						txtVideoDuration.setText("00:" + conversation.documentInfo.nDuration);
					
					imgPlayVideo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Checked at tap time, not at bind time, so a download that finished
							// after binding is picked up.
							if(!videoFile.exists()) {
								CommonMethods.showMessageBox("", getResources().getString(R.string.id_download_in_progress), myContext);
							}
							else {
								Intent intent = new Intent(myContext, FullScreenMediaActivity.class);
								intent.putExtra("csChatID", csChatID);
								intent.putExtra("csMessageID", conversation.csMessageID);
								startActivity(intent);
							}
						}
					});
				}

				imgSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msg_option_popup.setVisibility(View.INVISIBLE);
						if(isEditMode) {
							settings_popup.setVisibility(View.GONE);
							// Selection is stored on the message and the tick is updated in place,
							// so the state survives rebinding without a full refresh.
							conversation.isSelected = !conversation.isSelected;
							if(conversation.isSelected)
								imgSelect.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_tick, myContext));
							else
								imgSelect.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_untick, myContext));
						}
					}
				});
				
				layoutMessagePopup.setOnLongClickListener(new View.OnLongClickListener()
			    {
			        @Override
			        public boolean onLongClick(View v) 
			        {
				        settings_popup.setVisibility(View.GONE);
				        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
				        // The option popup is offered only outside edit mode. The press is
				        // consumed either way.
				        if(!isEditMode) {
				        	
					        int nBottomPosition = tempView.getBottom();
					        int nTopPosition = tempView.getTop();
					        
				        	// The save option is offered only for images.
				        	if(conversation.eAppMessageType == AppMessageType.eImage)
				        		save_layout.setVisibility(View.VISIBLE);
				        	else
				        		save_layout.setVisibility(View.GONE);

				        	msg_option_popup.setVisibility(View.INVISIBLE);
					        msg_option_popup.setVisibility(View.VISIBLE);
				        	
				        	LinearLayout.LayoutParams popupLayoutParams = (LinearLayout.LayoutParams) layoutMessagePopup.getLayoutParams();
				        	
				        	int nLeftPosition = popupLayoutParams.leftMargin;
				        	int nRightPosition = popupLayoutParams.rightMargin;
				        	
				        	
				        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msg_option_popup.getLayoutParams();
				        	// Before the popup has ever been laid out this is 0, so the
				        	// above-the-row placement is chosen for any row whose top is positive.
				        	int nPopupHeight = msg_option_popup.getHeight();
				        	
				        	// Set before the popup is placed so the menu actions act on the
				        	// pressed message.
				        	selectedMessage = conversation;
					        
				        	// Show the popup above the row when there is room for it, otherwise below
				        	if(nPopupHeight < nTopPosition) {
				        		
				        		// Popup above the row: the top margin is the row top minus 60dp on
				        		// tablets or 120dp on phones. For example, at density 2 a phone
				        		// row with top 400px puts the popup at 400 - 240 = 160px.
				        		CommonMethods.setViewBackground(msg_option_popup, R.drawable.confirm_menu_down, myContext);

				        		// Other people's messages anchor the popup to the left edge with a
				        		// 10dp left margin. Own messages anchor it to the right with a
				        		// 10dp right margin. Width is 250dp on tablets and 170dp on
				        		// phones.
				        		if(!conversation.isOwner) {
				        			if(isTablet) {
							        	layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(250, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							            layoutParams.setMargins(CommonMethods.dpToPx(10, myContext), nTopPosition - CommonMethods.dpToPx(60, myContext), 0, 0);
				        			}
				        			else {
							        	layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(170, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							            layoutParams.setMargins(CommonMethods.dpToPx(10, myContext), nTopPosition - CommonMethods.dpToPx(120, myContext), 0, 0);
				        			}
				        		}
				        		else {
				        			if(isTablet) {
						        		layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(250, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							            layoutParams.setMargins(0, nTopPosition - CommonMethods.dpToPx(60, myContext), CommonMethods.dpToPx(10, myContext), 0);
				        			}
				        			else {
						        		layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(170, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							            layoutParams.setMargins(0, nTopPosition - CommonMethods.dpToPx(120, myContext), CommonMethods.dpToPx(10, myContext), 0);
				        			}
				        		}
				        	}
				        	else 	{
				        		// Popup below the row: the top margin is the row top plus 60dp on
				        		// both tablets and phones.
				        		CommonMethods.setViewBackground(msg_option_popup, R.drawable.confirm_menu, myContext);

				        		if(!conversation.isOwner) {
				        			if(isTablet) {
							        	layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(250, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							            layoutParams.setMargins(CommonMethods.dpToPx(10, myContext), CommonMethods.dpToPx(60, myContext) + nTopPosition, 0, 0);
				        			}
				        			else {
							        	layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(170, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							            layoutParams.setMargins(CommonMethods.dpToPx(10, myContext), CommonMethods.dpToPx(60, myContext) + nTopPosition, 0, 0);
				        			}
				        		}
				        		else {
				        			if(isTablet) {
						        		layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(250, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							            layoutParams.setMargins(0, CommonMethods.dpToPx(60, myContext) + nTopPosition , CommonMethods.dpToPx(10, myContext), 0);
				        			}
				        			else {
						        		layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(170, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							            layoutParams.setMargins(0, CommonMethods.dpToPx(60, myContext) + nTopPosition, CommonMethods.dpToPx(10, myContext), 0);
				        			}
				        		}
				        		
				        	}
					        msg_option_popup.setLayoutParams(layoutParams);
					        isLongPressed = true;
					        Log.e(AppConstants.TAG, "nTopPosition = "+ nTopPosition);
					        Log.e(AppConstants.TAG, "nBottomPosition = "+ nBottomPosition);
					        Log.e(AppConstants.TAG, "nLeftPosition = "+ nLeftPosition);
					        Log.e(AppConstants.TAG, "nRightPosition = "+ nRightPosition);
				        }
			            // Returning true consumes the long press, so the click listener on the
			            // same view does not also fire.
			            return true;
			        }
			    });	
				
				layoutMessagePopup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A rating reminder takes priority over opening an image. After either
						// path the popups are closed and the keyboard hidden.
						if(conversation.csRatingReminderID != null && conversation.csRatingReminderID.length() > 0){
							Intent intent = new Intent(myContext, AddRatingActivity.class);
							intent.putExtra("csRatingID", conversation.csRatingReminderID);
							startActivity(intent);
						}
						else if(conversation.eAppMessageType == AppMessageType.eImage && !isEditMode) {
							File imgFile = new  File(CommonMethods.getLocalFilePath(conversation.mediaInfo.csMediumPath, csChatID, false));
							if(!imgFile.exists()) {
								CommonMethods.showMessageBox("", getResources().getString(R.string.id_download_in_progress), myContext);
							}
							else {
								Intent intent = new Intent(myContext, FullScreenMediaActivity.class);
								intent.putExtra("csChatID", csChatID);
								intent.putExtra("csMessageID", conversation.csMessageID);
								startActivity(intent);
							}
						}
						

						msg_option_popup.setVisibility(View.INVISIBLE);
						settings_popup.setVisibility(View.GONE);
						CommonMethods.hideSoftKeyboard(myContext);
						isLongPressed = false;
					}
				});
				// Tapping anywhere else on the row only dismisses the popups and the keyboard.
				messageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msg_option_popup.setVisibility(View.INVISIBLE);
						settings_popup.setVisibility(View.GONE);
						CommonMethods.hideSoftKeyboard(myContext);
					}
				});
			}			
			return messageView;
		}
	}
	
	/**
	 * Rows come from userAddedGroupList while the count comes from the list given to the
	 * constructor. That list must not be longer than userAddedGroupList, or getView indexes past
	 * its end.
	 */
	public class ViewGroupAdapter extends ArrayAdapter<GroupInfo> {
		
		Context myGroupsContext;
		
	    public ViewGroupAdapter(Context context, ArrayList<GroupInfo> groupInfoList) {
	        super(context, 0, groupInfoList);
	        myGroupsContext = context;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // Get the data item for this position
	    	GroupInfo groupInfo = userAddedGroupList.get(position);
	        
	        View groupView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);

	        TextView txtGroupName = (TextView) groupView.findViewById(R.id.txt_group_name);

	        txtGroupName.setText(groupInfo.csGroupName);

			return groupView;
		}
	}
	
	/**
	 * Rows come from addGroupInfoList while the count comes from the list given to the
	 * constructor. That list must not be longer than addGroupInfoList, or getView indexes past its
	 * end.
	 */
	public class addGroupAdapter extends ArrayAdapter<GroupInfo> {
		
		Context myGroupsContext;
		
	    public addGroupAdapter(Context context, ArrayList<GroupInfo> groupInfoList) {
	        super(context, 0, groupInfoList);
	        myGroupsContext = context;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // Get the data item for this position
	    	GroupInfo groupInfo = addGroupInfoList.get(position);
	        
	        View groupView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);

	        TextView txtGroupName = (TextView) groupView.findViewById(R.id.txt_group_name);

	        txtGroupName.setText(groupInfo.csGroupName);

			return groupView;
		}
	}
	
	public static enum ContactUpdateOptions {
		eAdd, eBlock, eUnBlock, eNone;
	}	
	public static enum SendMessageOptions {
		eText, eCamera, eAudio;
	}
	RelativeLayout audio_layout;
	LinearLayout settings_popup,msg_option_popup,save_layout;
	/**
	 * Set when the option popup is opened by a long press and cleared when the bubble is tapped.
	 */
	boolean isLongPressed = false;
	int nDuration=0;
}
