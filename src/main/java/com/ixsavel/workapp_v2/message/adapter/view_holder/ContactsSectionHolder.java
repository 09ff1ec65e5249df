/*
 * Shows and toggles a contacts-screen section header whose title decides which stored expand flag
 * it uses. setSectionName shows the title and restores the arrow from MyPreferences; expand and
 * collapse later read that title back from the TextView, save the new state under the matching
 * preference and swap the arrow. Three titles are recognised, for groups, individual contacts and
 * requests; for any other title expand and collapse change nothing and setSectionName leaves the
 * arrow as it was.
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

public class ContactsSectionHolder extends GroupViewHolder {

    /**
     * Mirrors only the individual section's state; expanding or collapsing the groups or requests
     * section leaves it unchanged.
     */
    public boolean isContactsExpanded = false;
    public View topView;
    MyPreferences myPreferences = null;
    private Context myContext;
    private TextView textSectionName;
    private ImageView imageExpandCollapse;

    public ContactsSectionHolder(View itemView, Context context) {
        super(itemView);
        this.myContext = context;

        myPreferences = new MyPreferences(this.myContext);

        topView = itemView.findViewById(R.id.topView);
        textSectionName = (TextView) itemView.findViewById(R.id.textSectionName);
        imageExpandCollapse = (ImageView) itemView.findViewById(R.id.imageExpandCollapse);

        // Shows the collapse arrow until setSectionName restores the saved state.
        imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, context));
    }

    public void expand() {
        // Titles are compared ignoring case against the displayed text, so setSectionName must run
        // before this holder is expanded; the expand drawable marks the open state.
        if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_groups))) {
            myPreferences.updateContactGroupExpendList(true);
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
        } else if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_individual))) {
            myPreferences.updateContactIndividualExpendList(true);
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
            isContactsExpanded = true;
        } else if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_requests))) {
            myPreferences.updateContactRequestExpendList(true);
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
        }
    }

    /**
     * Mirrors expand: the same title tests, storing false and showing the collapse arrow.
     */
    public void collapse() {
        if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_groups))) {
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            myPreferences.updateContactGroupExpendList(false);
        } else if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_individual))) {
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            myPreferences.updateContactIndividualExpendList(false);
            isContactsExpanded = false;
        } else if (getSectionName().equalsIgnoreCase(myContext.getResources().getString(R.string.id_requests))) {
            imageExpandCollapse.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
            myPreferences.updateContactRequestExpendList(false);
        }
    }

    /**
     * Runs on every bind, so a recycled header takes the arrow for its new title from the saved
     * flags rather than keeping the one from its last toggle.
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
        }
    }

    /**
     * Read by expand and collapse; returns whatever setSectionName last displayed.
     */
    public String getSectionName() {
        return textSectionName.getText().toString();
    }
}
