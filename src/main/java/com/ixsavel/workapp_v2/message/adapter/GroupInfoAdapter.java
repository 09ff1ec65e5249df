/*
 * Lists a group's members in a RecyclerView, marks the group owner, shows who has left, and gives
 * the owner rejoin and remove actions through a GroupInfoListener. The constructor works out once
 * whether the current user (AppConstants.appContact) owns the group. Each bind then combines that
 * flag with MessageModuleParser's record of departed members to choose the row's label and
 * handlers. Tapping any member opens ViewProfileActivity directly instead of going through the
 * listener. addListener must be called before rows of departed members are bound, since those
 * paths call the listener.
 */
package com.ixsavel.workapp_v2.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.Profile.viewprofile.ViewProfileActivity;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * It is an adapter for Group Info contacts.
 */

public class GroupInfoAdapter extends RecyclerView.Adapter<GroupInfoAdapter.ViewHolder>{
    private Context myContext;
    private Conversation.ConversationMode eChatMode;
    private ArrayList<AppContact> appContacts;
    private AppContact groupOwner;
    private GroupInfo groupInfo;
    private MessageModuleParser messageModuleParser;
    /**
     * True only when groupOwner is non-null and its csUserID matches the current user's, ignoring
     * case.
     */
    private boolean isGroupOwner = false;
    private GroupInfoListener groupInfoListener = null;

    public GroupInfoAdapter(Context myContext, ArrayList<AppContact> appContacts, AppContact groupOwner, GroupInfo groupInfo, Conversation.ConversationMode eChatMode) {
        this.appContacts = appContacts;
        this.myContext = myContext;
        this.groupOwner = groupOwner;
        this.groupInfo = groupInfo;
        this.eChatMode = eChatMode;
        messageModuleParser  = new MessageModuleParser(myContext);

        if(groupOwner != null) {
            if (groupOwner.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID))
                isGroupOwner = true;
        }
    }

    // it is used to add the listener
    public void addListener(GroupInfoListener groupInfoListener) {
        this.groupInfoListener = groupInfoListener;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public GroupInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.group_contact_row_v2, viewGroup, false);

        if(v != null) {
            return new GroupInfoAdapter.ViewHolder(v);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return appContacts.size();
    }

    @Override
    public void onBindViewHolder(GroupInfoAdapter.ViewHolder groupHolder, final int position) {
        final AppContact appContact = appContacts.get(position);

        // A non-empty nickname wins; otherwise the name is the first name plus the last name, with
        // the space added only if the last name is non-empty. Example: first "A" and last "" give
        // "A"; last "B" gives "A B". csLastName must be non-null here.
        String contact_name= "";
        if (appContact.csNickName != null && appContact.csNickName.length() > 0)
            contact_name= appContact.csNickName;
        else
            contact_name = appContact.csFirstName + (appContact.csLastName.length() > 0 ? " " + appContact.csLastName : "");


        groupHolder.text_contact_name.setText(contact_name);
        // Needs a non-empty thumbnail path; otherwise the layout's original drawable, saved in the
        // ViewHolder, is restored and the progress bar is hidden.
        if(appContact.mediaInfo !=null && appContact.mediaInfo.csMediaThumb.length() > 0) {
            CommonMethods.ShowImage(myContext, groupHolder.profile_image, appContact.mediaInfo.csMediaThumb);
        } else {
            groupHolder.profile_image.setImageDrawable(groupHolder.default_profile_image);
            groupHolder.img_progress_bar.setVisibility(View.GONE);
        }

        groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile screen as another user's profile, with the conversation mode
                // passed through eChatMode.getValue().
                Intent profileIntent = new Intent(myContext, ViewProfileActivity.class);
                profileIntent.putExtra("csProfileId", appContact.csUserID);
                profileIntent.putExtra("csProfileName", appContact.getContactName());
                profileIntent.putExtra("isMyOwnProfile", false);
                profileIntent.putExtra("eChatMode", eChatMode.getValue());
                myContext.startActivity(profileIntent);
            }
        });

        // The owner's row shows the layout's original admin label with no click action; the label
        // is restored from the ViewHolder because other rows overwrite this TextView's text.
        if(groupOwner != null && appContact.csUserID.equalsIgnoreCase(groupOwner.csUserID)) {
            groupHolder.text_admin.setText(groupHolder.default_admin_text);
            groupHolder.text_admin.setOnClickListener(null);
            groupHolder.text_admin.setVisibility(View.VISIBLE);
        } else {
            // Other rows start hidden with no listener, so a recycled view does not keep a rejoin
            // or has-left label from a previous row.
            groupHolder.text_admin.setOnClickListener(null);
            groupHolder.text_admin.setVisibility(View.GONE);
            // A member counts as departed only when the group has an ID and
            // MessageModuleParser.isUserHasLeft reports it; the owner then gets a rejoin action,
            // and everyone else sees a plain has-left label.
            if(groupInfo.csGroupID!= null && messageModuleParser.isUserHasLeft(groupInfo.csGroupID,appContact.csUserID)){
                if (isGroupOwner) {
                    groupHolder.text_admin.setText(myContext.getResources().getString(R.string.id_rejoin));
                    groupHolder.text_admin.setVisibility(View.VISIBLE);
                    groupHolder.text_admin.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            groupInfoListener.onRejoinContact(appContact, position);
                        }
                    });
                }else{
                    groupHolder.text_admin.setText(myContext.getResources().getString(R.string.id_has_left));
                    groupHolder.text_admin.setVisibility(View.VISIBLE);
                    // This callback runs during binding, not in response to a tap, once for each
                    // departed member's row bound while the owner is unknown.
                    if(groupOwner == null)
                        groupInfoListener.onGroupOwnerNull();
                }
            }

            // only the group owner may remove members
            if(groupOwner != null && groupOwner.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID))
            {
                groupHolder.itemView.setLongClickable(true);
                groupHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Removal needs a network: without one an error box is shown and false is
                        // returned, leaving the long click unconsumed; otherwise onRemoveContact
                        // gets the contact and its bind-time position.
                        if (!CommonMethods.isNetworkAvailable(myContext)) {
                            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_network_error), myContext);
                            return false;
                        }
                        groupInfoListener.onRemoveContact(appContact, position);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * The layout's initial admin text and profile drawable are captured here so that binds can
     * restore them after other rows change these views.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView text_contact_name;
        TextView text_admin;

        ImageView profile_image;
        ImageView user_online_status;
        ProgressBar img_progress_bar;
        CharSequence default_admin_text;
        Drawable default_profile_image;

        public ViewHolder(View itemView) {
            super(itemView);
            text_contact_name = (TextView)itemView.findViewById(R.id.text_contact_name);
            text_admin = (TextView)itemView.findViewById(R.id.text_admin);
            profile_image = (ImageView)itemView.findViewById(R.id.profile_image_group_member);
            user_online_status = (ImageView)itemView.findViewById(R.id.image_group_member_online_status);
            img_progress_bar = (ProgressBar) itemView.findViewById(R.id.img_progress_bar);
            default_admin_text = text_admin.getText();
            default_profile_image = profile_image.getDrawable();
        }
    }

    /**
     * onGroupOwnerNull is called from binding, not from a user action; the other two callbacks
     * pass the member and its bind-time position.
     */
    public interface GroupInfoListener extends EventListener {
        void onRemoveContact(AppContact appContact, int position);
        void onRejoinContact(AppContact appContact, int position);
        void onGroupOwnerNull();
    }
}
