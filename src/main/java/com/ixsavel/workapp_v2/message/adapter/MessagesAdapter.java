/*
 * Binds the recent-conversation list: each row shows a title, avatar, last-message preview or
 * typing status, time and an unread marker, all built from one Conversation. The title and avatar
 * come from one of three branches chosen by chat type. These are the other user in a one-to-one
 * chat, a joined list of participants in a multi chat, or the group's own name and image. Opening
 * and deleting a chat are passed to the OnAdapterListener set with setListener, which must be set
 * before rows are tapped.
 */
package com.ixsavel.workapp_v2.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.emoji.widget.EmojiTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is used for binding the recent chat details to message list row.
 */
public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private Context myContext;
    /**
     * The list passed in, kept by reference; getItemCount reads its size directly.
     */
    private ArrayList<Conversation> conversations;
    public OnAdapterListener mListener;

    public MessagesAdapter(ArrayList<Conversation> conversations, Context myContext) {
        this.conversations = conversations;
        this.myContext = myContext;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public MessagesAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.message_row, viewGroup, false);

        if (v != null)
            return new ViewHolder(v);
        else
            return null;
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    @Override
    public void onBindViewHolder(MessagesAdapter.ViewHolder holder, final int position) {
        final Conversation conversation = conversations.get(position);
        List<AppContact> appContactList = conversation.appContactList;

        // All text and the avatar are reset first because views are recycled and several branches
        // below set only some of them.
        holder.textSenderName.setText("");
        holder.textDateTime.setText("");
        holder.textMessage.setText("");
        holder.imageProfile.setImageResource(R.drawable.single_image_placeholder);

        if (conversation.appMessage == null) {
            holder.textDateTime.setText("");
            holder.textMessage.setText("");
        } else {
            // A non-empty typing status replaces the preview and leaves the time blank;
            // csTypingStatus must be non-null whenever appMessage is set.
            if (conversation.csTypingStatus.length() > 0) {
                holder.textMessage.setText(conversation.csTypingStatus);
            } else {
                AppMessage appMessage = conversation.appMessage;
                // A time of zero or less is treated as unset and shows no date.
                if (appMessage.nMessageDateTime <= 0) {
                    holder.textDateTime.setText("");
                } else {
                    holder.textDateTime.setText(CommonMethods.getDateTimeInString(appMessage.getDisplayTime(), false));
                }

                // Only the text, image, audio and video types fill the preview; any other type
                // leaves it blank from the reset above.
                if (appMessage.eAppMessageType == AppMessage.AppMessageType.eText) {
                    holder.textMessage.setText(appMessage.csMessageText);
                } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage) {
                    holder.textMessage.setText(myContext.getResources().getString(R.string.id_msg_image));
                } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio) {
                    holder.textMessage.setText(myContext.getResources().getString(R.string.id_msg_audio));
                } else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo) {
                    holder.textMessage.setText(myContext.getResources().getString(R.string.id_msg_video));
                }
            }
        }
        String contact_name = "";

        if(conversation.eChatType == Conversation.ChatThreadType.eSingle) {
            // The other participant is found by the user ID that CommonMethods.getOtherUserID
            // extracts from the conversation ID, falling back to the conversation's creator.
            String csContactID = CommonMethods.getOtherUserID(conversation.csConversationID);
            AppContact otherUser = CommonMethods.getContact(appContactList, csContactID);
            if (otherUser == null)
                otherUser = CommonMethods.getContact(appContactList, conversation.csConversationCreatedBy);

            // Enquiry conversations that have a thread name show that name instead of the
            // contact's.
            if(conversation.eMode == Conversation.ConversationMode.ENQUIRY && conversation.csThreadName.length() > 0){
                holder.textSenderName.setText(conversation.csThreadName);
            } else if (otherUser != null) {
                contact_name = CommonMethods.getContactName(otherUser);
                holder.textSenderName.setText(contact_name);
            }

            // When neither user is found, nothing below runs, including the read marker, and the
            // click listeners are cleared.
            if(otherUser == null) {
                holder.itemView.setOnClickListener(null);
                holder.btnDelete.setOnClickListener(null);
                return;
            }

            // The medium-size image is loaded with the single-user placeholder passed in, or the
            // placeholder alone is shown when there is no path.
            if (otherUser.mediaInfo != null && otherUser.mediaInfo.csMediumPath.length() > 0) {
                CommonMethods.ShowImageWithPlaceHolder(myContext, holder.imageProfile, otherUser.mediaInfo.csMediumPath, CommonMethods.getAppImageDrawable(R.drawable.single_image_placeholder, myContext));
            } else {
                holder.imageProfile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_image_placeholder, myContext));
            }

        } else if(conversation.eChatType == Conversation.ChatThreadType.eMulti && appContactList.size() > 0){
            // Every participant except the current user is appended as "name, ". Example: members
            // me, X and Y give "X, Y, ", which is trimmed below to "X, Y"; with only the current
            // user the title stays empty.
            for(int i = 0; i < appContactList.size(); i++){
                AppContact appContact = appContactList.get(i);

                if(!appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)){
                    contact_name += CommonMethods.getContactName(appContact) + ", ";
                }
            }
            // strip the trailing separator
            if (contact_name.length() >= 2)
                contact_name = contact_name.substring(0, contact_name.length() - 2);
            holder.textSenderName.setText(contact_name);

            holder.imageProfile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.group_image_placeholder, myContext));
        } else if(conversation.eChatType == Conversation.ChatThreadType.eGroup && appContactList.size() > 0 && conversation.groupInfo!= null){
            // Group rows need a non-empty member list and a non-null groupInfo; a conversation
            // matching none of the three branches keeps the blank title and single-user
            // placeholder from the reset.
            holder.textSenderName.setText(conversation.groupInfo.getName());
            if(conversation.groupInfo.mediaInfo != null && conversation.groupInfo.mediaInfo.csMediumPath.length() > 0) {
                CommonMethods.ShowImageWithPlaceHolder(myContext, holder.imageProfile, conversation.groupInfo.mediaInfo.csMediumPath, CommonMethods.getAppImageDrawable(R.drawable.group_image_placeholder, myContext));
            } else {
                holder.imageProfile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.group_image_placeholder, myContext));
            }
        }

        // Visibility is set in both branches, so recycled rows never keep a stale unread marker.
        if (conversation.isRead) {
            holder.imageRead.setVisibility(View.GONE);
        } else {
            holder.imageRead.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chats open only when the conversation has at least one contact; otherwise the
                // tap does nothing.
                if (appContactList.size() > 0) {
                    mListener.onOpenChat(conversation);
                }
            }
        });

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time, so it can be stale if the list has
                // changed since then without a rebind.
                mListener.onRemove(conversation, position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // consume the long click
                return true;
            }
        });
    }

    /**
     * Holds one row's views; btnDelete is the view with the id imageRemove.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageProfile;
        private ImageView imageRead;
        private TextView textSenderName;
        private TextView textDateTime;
        private EmojiTextView textMessage;
        private ImageView btnDelete;

        public ViewHolder(View convertView) {
            super(convertView);
            imageProfile = convertView.findViewById(R.id.imageProfile);
            imageRead = convertView.findViewById(R.id.imageRead);
            textSenderName = convertView.findViewById(R.id.textSenderName);
            textDateTime = convertView.findViewById(R.id.textDateTime);
            textMessage = convertView.findViewById(R.id.textMessage);
            btnDelete = convertView.findViewById(R.id.imageRemove);
        }
    }

    public void setListener(OnAdapterListener listener) {
        mListener = listener;
    }

    /**
     * onRemove receives the conversation and its bind-time position; onOpenChat is called only for
     * conversations with contacts.
     */
    public interface OnAdapterListener {
        void onOpenChat(Conversation conversation);

        void onRemove(Conversation conversation, int pos);
    }
}
