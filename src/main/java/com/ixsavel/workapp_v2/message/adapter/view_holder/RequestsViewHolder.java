/*
 * Caches the views of a request row under an expandable section (accept, decline and message tap
 * areas, contact and profile images, and name, type and cancel texts), all looked up by id once in
 * the constructor and left public for the binding adapter.
 */
package com.ixsavel.workapp_v2.message.adapter.view_holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.workapp.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class RequestsViewHolder extends ChildViewHolder {

    public LinearLayout acceptLayout, declineLayout, layoutMessageRequest;
    public ImageView imageViewContact, imageProfile;
    public TextView textName, textType, textCancel;

    public RequestsViewHolder(View itemView) {

        super(itemView);

        // findViewById returns null for any id the inflated layout lacks, so the row layout must
        // contain all eight ids before these fields are used.
        acceptLayout = (LinearLayout) itemView.findViewById(R.id.acceptLayout);
        declineLayout = (LinearLayout) itemView.findViewById(R.id.declineLayout);
        layoutMessageRequest = (LinearLayout) itemView.findViewById(R.id.layoutMessageRequest);
        imageViewContact = (ImageView) itemView.findViewById(R.id.imageViewContact);
        textName = (TextView) itemView.findViewById(R.id.textName);
        textType = (TextView) itemView.findViewById(R.id.textType);
        textCancel = (TextView) itemView.findViewById(R.id.textCancel);
        imageProfile = (ImageView) itemView.findViewById(R.id.imageProfile);
    }
}
