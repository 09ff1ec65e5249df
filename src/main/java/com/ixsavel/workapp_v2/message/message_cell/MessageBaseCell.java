/*
 * Builds the shared frame of one chat row, which the typed message cells then fill in.
 * getMessageRow inflates either a plain system-message row or a sent or received bubble, chosen by
 * comparing the signed-in user ID with the sender ID. It then sets the name, time, text, delivery
 * status, avatar and edit-mode selection marker. Subclasses call it from their constructors and
 * add their own views into containerLayout. Taps on the bubble, on the selection marker or on
 * another user's avatar go to the single listener set by addMessageBaseCellListener, and showTime
 * logs the milliseconds between build steps.
 */
package com.ixsavel.workapp_v2.message.message_cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.emoji.widget.EmojiTextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.AddRatingActivity;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;

import java.util.EventListener;

public class MessageBaseCell {
    private Context context;
    private View containerView;
    private final ViewGroup viewGroup;
    private final AppMessage appMessage;
    private final Conversation.ChatThreadType eChatType;
    private final AppContact appContact;
    private final boolean isShowProfile;
    private final boolean isEditMode;
    /**
     * Holds a single listener, and a later add replaces it. It must be set before the user taps a
     * bubble, marker or avatar, because the click handlers call it without a null check.
     */
    MessageBaseCellListener mListener;
    private ImageView imageOption;

    /**
     * Package-visible so subclasses can add their views to it; assigned only for non-system
     * messages.
     */
    LinearLayout containerLayout;
    private LinearLayout messageLayout;
    private LinearLayout backgroundColorLayout;

    private RelativeLayout imageLayout;
    private ImageView imageProfile;
    private TextView textName,textDateTime, textStatus;
    private EmojiTextView textMessage;

    /**
     * Set in getMessageRow; stays false for system messages.
     */
    protected boolean isMyMessage = false;

/**
 * Timestamp of the previous showTime call, starting at construction.
 */
long oldTime = 0;
    public MessageBaseCell(Context context, AppMessage appMessage, ViewGroup parent, Conversation.ChatThreadType chatThreadType, AppContact appContact, boolean isShowProfile, boolean isEditMode) {
        this.context = context;
        this.appMessage = appMessage;
        this.viewGroup = parent;
        this.eChatType = chatThreadType;
        this.isShowProfile = isShowProfile;
        this.isEditMode = isEditMode;
        this.appContact = appContact;
        oldTime = System.currentTimeMillis();

    }
    private final String emo_regex = "([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])";

    public void addMessageBaseCellListener(MessageBaseCellListener listener) {
        mListener = listener;
    }

    /**
     * Every view field is filled here, so none may be used before this call. For system messages
     * only containerView is set, and the other view fields stay null.
     */
    public View getMessageRow() {
        showTime("Gemt Message Row");

        if (appMessage.isSystemMsg) {
            containerView = LayoutInflater.from(context).inflate(R.layout.system_msg_row, viewGroup, false);
            TextView textMessage = containerView.findViewById(R.id.text_message);
            textMessage.setText(appMessage.csMessageText);

            textMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a system message with a non-empty rating reminder ID opens the rating
                    // screen; other taps do nothing.
                    if(appMessage.csRatingReminderID !=null && appMessage.csRatingReminderID.length()>0){
                        Intent intent = new Intent(context, AddRatingActivity.class);
                        intent.putExtra("csRatingID",appMessage.csRatingReminderID);
                        context.startActivity(intent);
                    }
                }
            });

        } else {

            isMyMessage = AppConstants.appContact.csUserID.equalsIgnoreCase(appMessage.csSenderID);
            if (isMyMessage) {
                containerView = LayoutInflater.from(context).inflate(R.layout.my_chat_row, viewGroup, false);

            } else {
                containerView = LayoutInflater.from(context).inflate(R.layout.other_chat_row, viewGroup, false);
            }

            showTime("Load layout");

            messageLayout = containerView.findViewById(R.id.messageLayout);
            backgroundColorLayout = containerView.findViewById(R.id.backgroundColorLayout);
            imageLayout = containerView.findViewById(R.id.imageLayout);
            imageOption = containerView.findViewById(R.id.imageOption);
            imageProfile = containerView.findViewById(R.id.imageProfile);
            textName = containerView.findViewById(R.id.textName);
            textDateTime = containerView.findViewById(R.id.textDateTime);
            textMessage = containerView.findViewById(R.id.textMessage);
            textStatus = containerView.findViewById(R.id.textStatus);

            // Image and video bubbles get a transparent background, and their text colour is left
            // as the layout sets it.
            if(appMessage.eAppMessageType == AppMessage.AppMessageType.eImage ||appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo){
                backgroundColorLayout.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }else{
                if (AppConstants.appContact.csUserID.equalsIgnoreCase(appMessage.csSenderID)) {
                    backgroundColorLayout.setBackgroundResource(R.drawable.my_chat_row);
                    textMessage.setTextColor(context.getResources().getColor(R.color.white));
                }else {
                    backgroundColorLayout.setBackgroundResource(R.drawable.other_chat_row);
                    textMessage.setTextColor(context.getResources().getColor(R.color.black));
                }
            }

            containerLayout = containerView.findViewById(R.id.containerLayout);

            showTime("Init layout");

            if(appContact != null)
                textName.setText(CommonMethods.getContactName(appContact));
            textDateTime.setText(CommonMethods.getMessageRowDateTimeInString(appMessage.getDisplayTime()));

            // INVISIBLE keeps the avatar's space in the layout, while GONE removes the name's
            // space.
            if(!isShowProfile){
                imageProfile.setVisibility(View.INVISIBLE);
                textName.setVisibility(View.GONE);
            }else {
                imageProfile.setVisibility(View.VISIBLE);
                textName.setVisibility(View.VISIBLE);
            }


            if(appMessage.csMessageText !=null && appMessage.csMessageText.length()>0){
                String text = appMessage.csMessageText.trim();
                // Counts whitespace-separated words after trimming: "hi there" gives 2. Text that
                // is only whitespace trims to empty and gives 0, which still enters the emoji
                // check below.
                int len = text.isEmpty()?0:text.split("\\s+").length;

                // A single word made of at most three emojis gets a larger text size
                if(len<=1) {

                    boolean containsOnlyEmojis = false;
                    String[] wordArray = text.split("\\s+");

                    // Every word must pass. The first word that is not an emoji, or holds more
                    // than three, clears the flag and ends the loop. Since len is at most 1 there
                    // is one word, so three emojis in a row pass and four do not.
                    for(String word: wordArray) {
                        if(CommonMethods.isEmoji(word) && CommonMethods.countEmjis(word)<=3) {
                            containsOnlyEmojis = true;
                        } else {
                            containsOnlyEmojis = false;
                            break;
                        }
                    }

                    if(containsOnlyEmojis)
                        textMessage.setTextSize(CommonMethods.dpToPx(14, context));
                }


                // The original text is shown, not the trimmed copy used for counting.
                textMessage.setText(appMessage.csMessageText);
                textMessage.setVisibility(View.VISIBLE);
            }else{
                textMessage.setVisibility(View.GONE);
            }

            // Stays empty for any status not listed below, which hides the status view.
            String csStatus = "";
            if (appMessage.eAppMessageStatus == AppMessage.AppMessageStatus.eSending) {
                csStatus = context.getResources().getString(R.string.id_sending);
            } else if (appMessage.eAppMessageStatus == AppMessage.AppMessageStatus.eSent) {
                csStatus = context.getResources().getString(R.string.id_sent);
            } else if (appMessage.eAppMessageStatus == AppMessage.AppMessageStatus.eDelivered) {
                csStatus = context.getResources().getString(R.string.id_delivered);
            } else if (appMessage.eAppMessageStatus == AppMessage.AppMessageStatus.eDisplayed) {
                csStatus = context.getResources().getString(R.string.id_read);
            } else if (appMessage.eAppMessageStatus == AppMessage.AppMessageStatus.eFailed) {
                csStatus = context.getResources().getString(R.string.id_failed);
            }

            // Status text is shown only on the owner's own messages, and only when one of the
            // statuses above matched.
            if (csStatus.length() > 0 && appMessage.isOwner) {
                textStatus.setText(csStatus);
            } else {
                textStatus.setVisibility(View.GONE);
            }

            boolean isSingleThread = (eChatType == Conversation.ChatThreadType.eSingle ? true : false);

            // Without a contact or its media info, an empty URL is passed to the same loader.
            if(appContact != null && appContact.mediaInfo != null){
                CommonMethods.showCircularImageFromURL(context, imageProfile, appContact.mediaInfo.csMediumPath,isSingleThread);
            }else {
                CommonMethods.showCircularImageFromURL(context, imageProfile, "",isSingleThread);
            }

            // Edit mode hides the status and avatar even if they were shown above, and shows the
            // selection marker according to appMessage.isSelected.
            if(isEditMode){
                textStatus.setVisibility(View.GONE);
                imageProfile.setVisibility(View.GONE);
                imageOption.setVisibility(View.VISIBLE);

                if(appMessage.isSelected){
                    imageOption.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.circle_select,context));
                }else {
                    imageOption.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.circle_deselect,context));
                }

                if (isMyMessage) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            messageLayout.getLayoutParams();
                    // Only the user's own messages get the 20 dp right margin; the existing layout
                    // params object is changed in place.
                    layoutParams.rightMargin = CommonMethods.dpToPx(20,context);
                }
            }

            // The marker and the bubble report the same onItemClick, which takes no arguments.
            imageOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick();
                }
            });

            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick();
                }
            });

            imageProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping your own avatar, or an avatar that has no contact, does nothing.
                    if(appContact != null && !appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)){
                        mListener.onProfileImageClick(appContact);
                    }

                }
            });
        }

        return containerView;
    }

    public interface MessageBaseCellListener extends EventListener {
        void onItemClick();
        void onProfileImageClick(AppContact appContact);
    }

    /**
     * Logs the milliseconds since the previous call, or since construction, and then resets the
     * mark, so each entry times one step. For example, a cell built at 1000 and called at 1012
     * logs 12.
     */
    public void showTime(String message){
        long currentTime = System.currentTimeMillis();
        Logger.errorLog("Message Cell = " + message + ", Time Difference = " + (currentTime- oldTime));
        oldTime = currentTime;
    }
}
