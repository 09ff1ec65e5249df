/*
 * Shows contacts and groups in a RecyclerView list where rows can be selected, opened for details
 * or used to start a message, and each action is reported to one ExistingContactListener. The
 * adapter keeps its own selectedItems list. onBindViewHolder reads it to draw the select marker,
 * and the row click handler updates it. Whether more than one row may be selected is fixed once in
 * the constructor. Contact and group details are loaded from MessageModuleParser only when a row's
 * contact or message area is tapped. addListener must be called before any row is tapped, because
 * the handlers call the listener without a null check.
 */
package com.ixsavel.workapp_v2.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.interfaces.ContactInterface;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * This class is used as an adapter for Contact list.
 */
public class ExistingContactAdapter extends RecyclerView.Adapter<ExistingContactAdapter.ViewHolder> {
    private Context myContext = null;
    /**
     * Backing list for the rows; it is the list passed in, not a copy, so changes the caller makes
     * to it show up on the next bind.
     */
    private List<ContactInterface> data;
    private MessageModuleParser messageModuleParser = null;
    private ExistingContactListener existingContactListener = null;
    /**
     * Items the user has ticked; only AppContact instances are ever added, so group rows are
     * reported to the listener but never kept here. Membership uses contains, so it depends on how
     * the items implement equals.
     */
    private List<ContactInterface> selectedItems = new ArrayList<>();
    /**
     * When false, at most one item stays in selectedItems, because tapping an unselected row
     * clears the rest first.
     */
    private boolean canSelectMultiple;

    public ExistingContactAdapter(Context myContext, ArrayList<ContactInterface> data, boolean canSelectMultiple) {
        this.myContext = myContext;
        this.data = data;
        this.canSelectMultiple = canSelectMultiple;
        messageModuleParser = new MessageModuleParser(this.myContext);
    }

    // it is used to add the listener
    public void addListener(ExistingContactAdapter.ExistingContactListener existingContactListener) {
        this.existingContactListener = existingContactListener;
    }

    // it is used to update the adapter
    public void updateExistingContactAdapter(ArrayList<ContactInterface> data) {
        // Swaps in a new list without notifying the adapter, so visible rows keep their old
        // content until a notify call or rebind happens.
        this.data = data;
    }

    @Override
    public ExistingContactAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.existing_contact_row, viewGroup, false);
        if (v != null) {

            return new ExistingContactAdapter.ViewHolder(v);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    @Override
    public void onBindViewHolder(final ExistingContactAdapter.ViewHolder existingContactHolder, final int position) {

        final ContactInterface contactInterface = data.get(position);
        existingContactHolder.textContactName.setText(contactInterface.getName());

        // Rows that are not contacts (groups) get the id_view_group label; contact rows clear it,
        // which also resets recycled views.
        if (!contactInterface.isContact()) {
            existingContactHolder.textViewContact.setText(myContext.getResources().getString(R.string.id_view_group));
        } else {
            existingContactHolder.textViewContact.setText("");
        }

        String profileImage = contactInterface.getImage();

        // A non-empty image path is loaded by CommonMethods.ShowImageWithCrop; otherwise the
        // progress bar is hidden and a single or group placeholder is chosen by isContact.
        if (profileImage != null && profileImage.length() > 0) {
            CommonMethods.ShowImageWithCrop(myContext, existingContactHolder.profileImage, profileImage);
        } else {
            existingContactHolder.imgProgressBar.setVisibility(View.GONE);
            existingContactHolder.profileImage.setImageResource(contactInterface.isContact() ? R.drawable.single_image_placeholder : R.drawable.group_image_placeholder);
        }

        // The marker is set in both branches on every bind, so a recycled view never keeps another
        // row's selection state.
        if (selectedItems.contains(contactInterface))
            existingContactHolder.imageIsContactSelected.setImageResource(R.drawable.circle_select);
        else
            existingContactHolder.imageIsContactSelected.setImageResource(R.drawable.circle_deselect);

        existingContactHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-select mode a tap on another row first deselects the selected ones; a
                // tap on the selected row deselects it below.
                if (!canSelectMultiple && !selectedItems.contains(contactInterface)) {
                    // Example: with row 2 selected and row 5 tapped, the listener first gets
                    // onContactDeselected(2), the list is cleared and all rows are redrawn, then
                    // the code below adds row 5 if it is an AppContact and calls
                    // onContactSelected(5).
                    for (ContactInterface selected : selectedItems)
                        existingContactListener.onContactDeselected(data.indexOf(selected));
                    selectedItems.clear();
                    notifyDataSetChanged();
                }

                if (selectedItems.contains(contactInterface)) {
                    // Deselection is reported with the position captured when this row was bound.
                    existingContactListener.onContactDeselected(position);

                    if (contactInterface instanceof AppContact) {
                        selectedItems.remove(contactInterface);
                        existingContactHolder.imageIsContactSelected.setImageResource(R.drawable.circle_deselect);
                    }
                } else {
                    if (contactInterface instanceof AppContact) {
                        selectedItems.add(contactInterface);
                        existingContactHolder.imageIsContactSelected.setImageResource(R.drawable.circle_select);
                    }

                    // onContactSelected fires even when the item is not an AppContact and so was
                    // not stored, so a second tap on a group row reports selection again.
                    existingContactListener.onContactSelected(position);
                }
            }
        });

        existingContactHolder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Contacts are reloaded from the database by ID before being handed to
                // onViewContact; groups go through getGroupInfoFromDB, and if that throws
                // SQLException no listener method is called.
                if (contactInterface.isContact()) {
                    AppContact appContact = messageModuleParser.getContactFromDB(contactInterface.getId(), false);
                    existingContactListener.onViewContact(appContact);
                } else {
                    try {
                        GroupInfo groupInfo = messageModuleParser.getGroupInfoFromDB(contactInterface.getId());
                        existingContactListener.onViewGroup(groupInfo);
                    } catch (SQLException e) {
                    }

                }
            }
        });

        existingContactHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (contactInterface.isContact()){
                    AppContact appContact = messageModuleParser.getContactFromDB(contactInterface.getId(), false);
                    String csThreadID = appContact.csThreadID;
                    // If the stored contact has no thread ID, one is derived by
                    // CommonMethods.getThreadID from that contact's user ID and the current user's
                    // ID in AppConstants.appContact.
                    if (csThreadID == null || csThreadID.length() <= 0){
                        csThreadID = CommonMethods.getThreadID(appContact.csUserID, AppConstants.appContact.csUserID);
                    }

                    existingContactListener.onMessageClick(csThreadID);
                }else {
                    try {
                        GroupInfo groupInfo = messageModuleParser.getGroupInfoFromDB(contactInterface.getId());
                        // For groups the group ID is passed to onMessageClick in place of a thread
                        // ID.
                        existingContactListener.onMessageClick(groupInfo.csGroupID);
                    }catch (SQLException e){
                    }

                }
            }
        });
    }
    /**
     * Holds the row's views, looked up once per inflated layout so that binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textContactName, textViewContact;
        private ImageView profileImage;
        private ProgressBar imgProgressBar;
        private ImageView userOnlineStatus;
        private ImageView imageIsContactSelected;
        private LinearLayout contactLayout, messageLayout;

        public ViewHolder(View itemView) {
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

    /**
     * Callbacks for row actions; positions are adapter positions taken at bind time, and
     * onMessageClick receives either a thread ID or a group ID.
     */
    public interface ExistingContactListener extends EventListener {
        void onContactSelected(int position);
        void onContactDeselected(int position);
        void onViewContact(AppContact appContact);
        void onMessageClick(String csThreadID);
        void onViewGroup(GroupInfo groupInfo);
    }
}
