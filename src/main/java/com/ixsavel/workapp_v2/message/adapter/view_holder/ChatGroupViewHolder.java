/*
 * Holds the view references for a chat group row under an expandable section, looking up the
 * view-group and message tap areas, the name text and the profile image once at construction and
 * exposing them as public fields for an adapter to fill.
 */
package com.ixsavel.workapp_v2.message.adapter.view_holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.workapp.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ChatGroupViewHolder extends ChildViewHolder {

    public LinearLayout viewGroupLayout, messageLayout;
    public TextView textName;
    public ImageView imageProfile;

    public ChatGroupViewHolder(View itemView) {

        super(itemView);

        viewGroupLayout = (LinearLayout) itemView.findViewById(R.id.viewGroupLayout);
        messageLayout = (LinearLayout) itemView.findViewById(R.id.messageLayout);
        textName = (TextView) itemView.findViewById(R.id.textName);
        imageProfile = (ImageView) itemView.findViewById(R.id.imageProfile);
    }
}
