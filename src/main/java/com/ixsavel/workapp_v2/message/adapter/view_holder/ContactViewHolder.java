/*
 * Caches a contact row's two tap areas, name and profile image, and fills the name from an
 * AppContact in bind.
 */
package com.ixsavel.workapp_v2.message.adapter.view_holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.workapp.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class ContactViewHolder extends ChildViewHolder {

    public LinearLayout contactLayout, messageLayout;
    public TextView textName;
    public ImageView imageProfile;

    public ContactViewHolder(View itemView) {

        super(itemView);

        contactLayout = (LinearLayout) itemView.findViewById(R.id.contactLayout);
        messageLayout = (LinearLayout) itemView.findViewById(R.id.messageLayout);
        textName = (TextView) itemView.findViewById(R.id.textName);
        imageProfile = (ImageView) itemView.findViewById(R.id.imageProfile);
    }

    /**
     * Uses the nickname unless it is null or empty, in which case first and last name are joined
     * by one space; e.g. a null nickname with first "A" and last "B" shows "A B".
     */
    public void bind(AppContact appContact) {

        String name = appContact.csNickName;
        if (name == null || name.length() <= 0) {
            name = appContact.csFirstName + " " + appContact.csLastName;
        }
        textName.setText(name);
    }
}
