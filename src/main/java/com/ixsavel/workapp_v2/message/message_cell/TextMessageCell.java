/*
 * A text message needs no extra body views, so the constructor builds the whole row from
 * MessageBaseCell, which already shows the message text, and getTextMessageCell returns that saved
 * row.
 */
package com.ixsavel.workapp_v2.message.message_cell;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixsavel.classes.AppContact;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;

public class TextMessageCell extends MessageBaseCell {

    private final Context context;
    private View containerView;
    private final ViewGroup viewGroup;
    private final AppMessage appMessage;

    View parentMessageCell = null;

    public TextMessageCell(Context context, AppMessage appMessage, ViewGroup parent, Conversation.ChatThreadType chatThreadType, AppContact appContact, boolean isShowProfile, boolean isEditMode) {
        super(context, appMessage, parent, chatThreadType, appContact, isShowProfile, isEditMode);
        this.context = context;
        this.appMessage = appMessage;
        this.viewGroup = parent;

        // The row is built once, here, and every call to getTextMessageCell returns this same
        // view.
        parentMessageCell = getMessageRow();
    }

    public View getTextMessageCell() {
        return parentMessageCell;
    }
}
