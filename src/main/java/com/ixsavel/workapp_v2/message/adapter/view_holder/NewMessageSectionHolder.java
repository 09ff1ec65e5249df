/*
 * Section header for the new-message picker that stores each section's open state.
 * NewMessageAdapter creates it and calls setSectionName on bind, which shows the title and picks
 * the arrow from stored flags. Expand and collapse then match the displayed title against the two
 * new-message section strings, save the flag and swap the arrow. setSectionName also knows the
 * three contacts-screen titles and reads their flags through the same MyPreferences getters as
 * ContactsSectionHolder, so those sections show the state saved from that screen.
 */
package com.ixsavel.workapp_v2.message.adapter.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class NewMessageSectionHolder extends GroupViewHolder {

    MyPreferences myPreferences = null;
    private Context myContext;
    private TextView textSectionName;
    private ImageView imageExpandCollapse;

    /**
     * The collapse arrow is shown until a bind restores the stored state.
     */
    public NewMessageSectionHolder(View itemView, Context context) {
        super(itemView);
        this.myContext = context;
        myPreferences = new MyPreferences(this.myContext);

        textSectionName = (TextView) itemView.findViewById(R.id.textSectionName);
        imageExpandCollapse = (ImageView) itemView.findViewById(R.id.imageExpandCollapse);

        imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, context));
    }

    public void expand() {

        // Only the select-group and select-contacts titles are handled, compared ignoring case; a
        // header with any other title stores nothing and keeps its arrow.
        if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_select_workapp_group))) {
            myPreferences.updateNewMsgGroupExpendList(true);
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
        } else if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_select_workapp_contacts))) {
            myPreferences.updateNewMsgContactExpendList(true);
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
        }
    }

    public void collapse() {

        // Uses the same two titles as expand, writing false and showing the collapse arrow.
        if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_select_workapp_group))) {
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            myPreferences.updateNewMsgGroupExpendList(false);
        } else if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_select_workapp_contacts))) {
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            myPreferences.updateNewMsgContactExpendList(false);

        }
    }

    /**
     * The tests run in order and the first matching title decides which flag is read; e.g. a title
     * equal to id_select_workapp_group ignoring case reads getNewMsgGroupExpendList and shows the
     * expand arrow when it is true. With no match the arrow keeps what the holder last showed,
     * which on a recycled holder may come from another section.
     */
    public void setSectionName(ExpandableGroup group) {
        textSectionName.setText(group.getTitle());

        if (group.getTitle().equalsIgnoreCase(myContext.getResources().getString(R.string.id_groups))) {
            if (myPreferences.getContactGroupExpendList()) {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
            } else {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            }
        } else if (group.getTitle().equalsIgnoreCase(myContext.getResources().getString(R.string.id_individual))) {
            if (myPreferences.getContactIndividualExpendList()) {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
            } else {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            }
        } else if (group.getTitle().equalsIgnoreCase(myContext.getResources().getString(R.string.id_requests))) {
            if (myPreferences.getContactRequestExpendList()) {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
            } else {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            }
        } else if (group.getTitle().equalsIgnoreCase(myContext.getResources().getString(R.string.id_select_workapp_group))) {
            if (myPreferences.getNewMsgGroupExpendList()) {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
            } else {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            }
        } else if (group.getTitle().equalsIgnoreCase(myContext.getResources().getString(R.string.id_select_workapp_contacts))) {
            if (myPreferences.getNewMsgContactExpendList()) {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
            } else {
                imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            }
        }
    }

    /**
     * Read by expand and collapse, so it reflects the last setSectionName call.
     */
    public String getSectionName() {
        return textSectionName.getText().toString();
    }
}
