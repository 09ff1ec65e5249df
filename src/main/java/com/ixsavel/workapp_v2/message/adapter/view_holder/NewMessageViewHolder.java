/*
 * Caches the views of one row in the new-message picker; NewMessageAdapter uses it for both
 * contact and group rows. Each field is found by id once, so binding only sets text, images and
 * listeners.
 */
package com.ixsavel.workapp_v2.message.adapter.view_holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixsavel.workapp.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class NewMessageViewHolder extends ChildViewHolder {

    public TextView textViewContact;
    public TextView textContactName;
    public ImageView profileImage;
    public ImageView userOnlineStatus;
    public ProgressBar imgProgressBar;
    /**
     * Shows circle_select or circle_deselect according to the adapter's selection lists.
     */
    public ImageView imageIsContactSelected;
    /**
     * Tap targets separate from the whole row: the adapter sends contactLayout taps to view the
     * contact or group and messageLayout taps to open a thread.
     */
    public LinearLayout contactLayout, messageLayout;

    public NewMessageViewHolder(View itemView) {

        super(itemView);
        textViewContact = (TextView) itemView.findViewById(R.id.textViewContact);
        textContactName = (TextView) itemView.findViewById(R.id.text_contact_name);
        profileImage = (ImageView) itemView.findViewById(R.id.profile_image_group_member);
        userOnlineStatus = (ImageView) itemView.findViewById(R.id.imageContactOnlineStatus);
        imgProgressBar = (ProgressBar) itemView.findViewById(R.id.img_progress_bar);
        imageIsContactSelected = (ImageView) itemView.findViewById(R.id.imageIsContactSelected);
        contactLayout = (LinearLayout) itemView.findViewById(R.id.contactLayout);
        messageLayout = (LinearLayout) itemView.findViewById(R.id.messageLayout);
    }
}
