/*
 * Shows a list of chat messages in a RecyclerView, rebuilding each row on bind by choosing a
 * message cell for text, image, audio or video and inserting that cell's view into the row's
 * container. Row taps, long presses and clicks forwarded from the cells all lead to
 * OnMessageClick, viewContactProfile or the registered ChatAdapterListener. A listener must be
 * registered before any row is touched, because the listener is called without a null check. In
 * edit mode a tap toggles and reports the message's selection; otherwise a tap opens a rating
 * screen, a listing or full-screen media, depending on which message fields are filled.
 */
package com.ixsavel.workapp_v2.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.FullScreenMediaActivity;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.ViewProfileActivity;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.message_cell.AudioMessageCell;
import com.ixsavel.workapp_v2.message.message_cell.ImageMessageCell;
import com.ixsavel.workapp_v2.message.message_cell.MessageBaseCell;
import com.ixsavel.workapp_v2.message.message_cell.VideoMessageCell;
import com.ixsavel.workapp_v2.settings.AddRatingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder>
{
    Context myContext;
    /**
     * The constructor replaces this list, so the empty list it starts with is only a placeholder
     * until construction ends.
     */
    ArrayList<AppMessage> messageList = new ArrayList<>();
    Conversation conversation;
    /**
     * Passed into every cell at bind time, and it also changes what OnMessageClick does; rows that
     * are already bound keep the old value until they are bound again.
     */
    boolean isEditMode = false;
    ChatAdapterListener chatAdapterListener = null;

    public ChatAdapter(ArrayList<AppMessage> messageList, Conversation conversation,Context myContext)
    {
        this.messageList = messageList;
        this.conversation = conversation;
        this.myContext = myContext;
    }

    public void addChatAdapterListener(ChatAdapter.ChatAdapterListener listener)
    {
        this.chatAdapterListener = listener;
    }

    /**
     * Only the reference is swapped; the caller must call a notify method afterwards for the
     * RecyclerView to redraw.
     */
    public void updateMessagesList(ArrayList<AppMessage> messageList)
    {
        this.messageList = messageList;
    }

    public void updateEditMode(boolean isEdit)
    {
        this.isEditMode = isEdit;
    }

    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_base_row, parent, false);
        if (view != null)
            return new ChatViewHolder(view);
        else
            return null;
    }

    @Override
    public int getItemCount()
    {
        // Reads the current list reference, so it follows whatever updateMessagesList last set.
        Logger.errorLog("Item count = " + messageList.size());
        return messageList.size();
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so a message's id shifts when messages are inserted above
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every position gets its own view type, so a holder created for one position is not
        // handed to a different position.
        return position;
    }

    @Override
    public void onBindViewHolder(final ChatViewHolder holder, final int position)
    {
        final AppMessage appMessage = messageList.get(position);
        ArrayList<AppContact> appContactList = conversation.appContactList;

        // A holder may still contain the cell view from an earlier bind; clearing it stops cells
        // from stacking inside one row.
        holder.chatBaseLayout.removeAllViews();
        // Looks up the sender among the conversation's contacts by the message's sender id; the
        // result is passed to the cell and to profile clicks.
        final AppContact appContact = CommonMethods.getContact(appContactList,appMessage.csSenderID);

        Logger.errorLog("POSITION = "+position);
        Logger.errorLog("AppMessage ID = "+appMessage.csMessageID);
        Logger.errorLog("AppMessage Message = "+appMessage.csMessageText);
        Logger.errorLog("AppMessage Type = "+appMessage.eAppMessageType.toString());

        final boolean isShowProfile;
        // The profile is hidden when the previous message has the same sender, compared ignoring
        // case. For senders A, A, B, rows 0 and 2 show the profile and row 1 hides it; row 0
        // always shows it.
        if (position > 0 && messageList.get(position - 1).csSenderID.equalsIgnoreCase(appMessage.csSenderID))
            isShowProfile = false;
        else
            isShowProfile = true;

        Logger.errorLog("isShowProfile = "+isShowProfile);

        if (appMessage.eAppMessageType == AppMessage.AppMessageType.eText)
        {
            final MessageBaseCell messageBaseCell = new MessageBaseCell(myContext, appMessage,holder.chatBaseLayout, conversation.eChatType, appContact,isShowProfile,isEditMode);
            View messageView = messageBaseCell.getMessageRow();
            holder.chatBaseLayout.addView(messageView);

            // All four cell types use the same listener: a tap goes to OnMessageClick and a
            // profile tap goes to viewContactProfile, so the click logic lives only in this
            // adapter.
            messageBaseCell.addMessageBaseCellListener(new MessageBaseCell.MessageBaseCellListener()
            {
                @Override
                public void onItemClick()
                {
                    OnMessageClick(appMessage);
                }

                @Override
                public void onProfileImageClick(AppContact appContact)
                {
                    viewContactProfile(appContact);
                }
            });
        }
        else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage)
        {
            ImageMessageCell imageView = new ImageMessageCell(myContext, appMessage,holder.chatBaseLayout, conversation.eChatType, appContact,isShowProfile,isEditMode);
            final View imageMessageView = imageView.getImageMessageCell();

            imageView.addMessageBaseCellListener(new MessageBaseCell.MessageBaseCellListener()
            {
                @Override
                public void onItemClick()
                {
                    OnMessageClick(appMessage);
                }

                @Override
                public void onProfileImageClick(AppContact appContact)
                {
                    viewContactProfile(appContact);
                }
            });


            holder.chatBaseLayout.addView(imageMessageView);
        }
        else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio)
        {
            AudioMessageCell audioCell = new AudioMessageCell(myContext, appMessage,holder.chatBaseLayout, conversation.eChatType, appContact,isShowProfile,isEditMode);
            final View audioMessageView = audioCell.getAudioMessageCell();

            audioCell.addMessageBaseCellListener(new MessageBaseCell.MessageBaseCellListener()
            {
                @Override
                public void onItemClick()
                {
                    OnMessageClick(appMessage);
                }

                @Override
                public void onProfileImageClick(AppContact appContact)
                {
                   viewContactProfile(appContact);
                }
            });

            holder.chatBaseLayout.addView(audioMessageView);
        }
        else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo)
        {
            VideoMessageCell documentView = new VideoMessageCell(myContext, appMessage,holder.chatBaseLayout, conversation.eChatType, appContact,isShowProfile,isEditMode);
            final View documentVisibleView = documentView.getVideoMessageCell();
            documentView.addMessageBaseCellListener(new MessageBaseCell.MessageBaseCellListener()
            {
                @Override
                public void onItemClick()
                {
                    OnMessageClick(appMessage);
                }

                @Override
                public void onProfileImageClick(AppContact appContact)
                {
                   viewContactProfile(appContact);
                }
            });

            holder.chatBaseLayout.addView(documentVisibleView);
        }

        // A tap on the row container, outside the cell, is also handled as a message tap.
        holder.chatBaseLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OnMessageClick(appMessage);
            }
        });

        holder.chatBaseLayout.setLongClickable(true);
        // The message is marked selected before the listener runs, so the listener already sees
        // isSelected as true.
        holder.chatBaseLayout.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                int nTopPosition, nBottomPosition;

                // Top and bottom are the row's pixel edges inside its parent, so the host can
                // place a popup beside this row.
                nTopPosition = holder.chatBaseLayout.getTop();
                nBottomPosition = holder.chatBaseLayout.getBottom();
                appMessage.isSelected = true;
                // The position is the one captured at bind time, not a position looked up again
                // when the long press happens.
                chatAdapterListener.onLongPress(nTopPosition, nBottomPosition, position, appMessage);
                Logger.errorLog("nTopPosition = "+nTopPosition);
                Logger.errorLog("nBottomPosition = "+nBottomPosition);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    /**
     * Reports the message's current selection state, so it must be called after the flag has been
     * changed.
     */
    public void updateMessageSelection(AppMessage appMessage)
    {
        if (appMessage.isSelected)
            chatAdapterListener.onMessageSelect(appMessage);
        else
            chatAdapterListener.onMessageUnSelect(appMessage);

    }

    public void OnMessageClick(AppMessage appMessage)
    {
        // Every tap first closes any open popup, whatever the tap then does.
        chatAdapterListener.onHidePopup();

        if (isEditMode)
        {
            // Toggles the selection: a selected message becomes unselected, and the other way
            // round.
            if (appMessage.isSelected)
                appMessage.isSelected = false;
            else
                appMessage.isSelected = true;

            // Redraws every row so each cell picks up the new selection state, then reports the
            // change to the listener.
            notifyDataSetChanged();
            updateMessageSelection(appMessage);
        }
        else if ((appMessage.csRatingReminderID != null) && (appMessage.csRatingReminderID.length() > 0))
        {
            Intent intent = new Intent(myContext, AddRatingActivity.class);
            intent.putExtra("csRatingID", appMessage.csRatingReminderID);
            myContext.startActivity(intent);
        }
        else if ((appMessage.csItemID != null) && (appMessage.csItemID.length() > 0) && (appMessage.listingType != null))
        {
            chatAdapterListener.onOpenListing(appMessage);
        }
        else if ((appMessage.eAppMessageType == AppMessage.AppMessageType.eImage) || (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo))
        {
            File localFile;
            // Images use the medium path from mediaInfo with flag false, and videos use the
            // document URL from documentInfo with flag true; both paths are resolved under the
            // message's thread id.
            if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage)
                localFile = new File(CommonMethods.getLocalFilePath(myContext, appMessage.mediaInfo.csMediumPath, appMessage.csThreadID, false));
            else
                localFile = new File(CommonMethods.getLocalFilePath(myContext, appMessage.documentInfo.csDocumentURL, appMessage.csThreadID, true));

            // If the file is not on disk yet, a download-in-progress notice is shown instead of
            // the viewer.
            if (!localFile.exists())
                CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_download_in_progress), myContext);
            else
            {
                if (!isEditMode)
                {
                    Intent intent = new Intent(myContext, FullScreenMediaActivity.class);
                    // The viewer receives the chat id and the message id, not the file path.
                    intent.putExtra("csChatID", appMessage.csThreadID);
                    intent.putExtra("csMessageID", appMessage.csMessageID);

                    myContext.startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens the contact's profile as someone else's profile, passing along the conversation mode's
     * value.
     */
    public void viewContactProfile(AppContact appContact)
    {
        Intent intent = new Intent(myContext, ViewProfileActivity.class);
        intent.putExtra("csProfileId", appContact.csUserID);
        intent.putExtra("csProfileName", appContact.getContactName());
        intent.putExtra("isMyOwnProfile", false);
        intent.putExtra("eChatMode", conversation.eMode.getValue());
        myContext.startActivity(intent);
    }

    /**
     * Callbacks the host implements; the adapter calls them for selection changes, popup hiding,
     * opening listings and long presses.
     */
    public interface ChatAdapterListener extends EventListener
    {
        public void onUpdateEditMode(boolean mode);

        public void onMessageSelect(AppMessage array);

        public void onMessageUnSelect(AppMessage array);

        public void onHidePopup();

        public void onOpenListing(AppMessage appMessage);

        /**
         * The top and bottom values are the row's edges as read in the long-press handler.
         */
        public void onLongPress(int nTopPosition,int nBottomPosition,int position,AppMessage appMessage);
    }

    /**
     * Holds only the container that each bind clears and refills.
     */
    public class ChatViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout chatBaseLayout;

        public ChatViewHolder(View itemView)
        {
            super(itemView);
            // The cast requires the chatBaseLayout view in chat_base_row to be a LinearLayout.
            chatBaseLayout = (LinearLayout) itemView.findViewById(R.id.chatBaseLayout);
        }
    }
}
