/*
 * The adapter turns each MsgContactGroup section into a header row and each ChatContactInfo item
 * into one of three child row types, chosen in getChildViewType and matched again by
 * onCreateChildViewHolder and onBindChildViewHolder through the same view-type constants.
 * onCreateGroupViewHolder records each header holder in groupViewHolders, so
 * performClickonIndividual can later find the individual section and open it. Contact and group
 * rows pass taps to OnAdapterListener, and a contact's message tap may first write a temporary
 * single-chat thread through MessageModuleParser. Request rows go through changeRequestStatus,
 * which starts a MessageRequestApiCall and maps its result to RequestStatusListener. Both
 * listeners are plain fields set after construction and read inside click handlers.
 */
package com.ixsavel.workapp_v2.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.dialogs.ViewRequestDialog;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.adapter.view_holder.ChatGroupViewHolder;
import com.ixsavel.workapp_v2.message.adapter.view_holder.ContactViewHolder;
import com.ixsavel.workapp_v2.message.adapter.view_holder.ContactsSectionHolder;
import com.ixsavel.workapp_v2.message.adapter.view_holder.RequestsViewHolder;
import com.ixsavel.workapp_v2.message.classes.ChatContactInfo;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.message.classes.MessageRequestApiCall;
import com.ixsavel.workapp_v2.message.classes.MsgContactGroup;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

/**
 * Expandable contacts list: the sections (requests, groups, individual) hold ChatContactInfo
 * rows. A chat group is a group row, a contact with a pending message request a request row,
 * any other contact a contact row. Request rows accept, decline, resend or cancel the request
 * on the server and report the outcome through RequestStatusListener, with the row's index in
 * its section.
 */
public class ContactsAdapter extends MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder, ChildViewHolder> {

    /**
     * These must differ from ExpandableListPosition.GROUP, so isGroup and isChild never accept the
     * same row.
     */
    private static final int CONTACT_VIEW_TYPE = 101;
    private static final int GROUP_VIEW_TYPE = 102;
    private static final int REQUEST_VIEW_TYPE = 103;

    // Status codes of the interactonmessagerequest call.
    private static final int STATUS_ACCEPT = 1;
    private static final int STATUS_DECLINE = 2;
    private static final int STATUS_RESEND = 3;
    private static final int STATUS_CANCEL = 4;

    /**
     * Used for string resources, image loading, the request dialog and the request API call.
     */
    private Context myContext;
    /**
     * Holds the saved expanded state of the individual section, which performClickonIndividual
     * reads through getContactIndividualExpendList.
     */
    private MyPreferences myPreferences;

    /**
     * Every section holder created is appended here and none is removed.
     */
    private List<GroupViewHolder> groupViewHolders = new ArrayList<>();
    private OnAdapterListener mListener = null;
    private RequestStatusListener requestStatusListener = null;

    /**
     * The sections are passed to the library adapter, which builds the flat row positions from
     * them. They are read back as MsgContactGroup holding ChatContactInfo items in
     * getChildViewType and onBindChildViewHolder.
     */
    public ContactsAdapter(ArrayList<MsgContactGroup> groups, Context context) {
        super(groups);
        this.myContext = context;
        this.myPreferences = new MyPreferences(context);
    }

    /**
     * Returns the field itself, not a copy, so callers see later additions, including holders
     * RecyclerView no longer shows.
     */
    public List<GroupViewHolder> getGroupViewHolders() {
        return groupViewHolders;
    }

    /**
     * Must be set before any row is tapped; the click handlers call it without a null check.
     */
    public void setListener(OnAdapterListener listener) {
        mListener = listener;
    }

    /**
     * Must be set before a request row is answered.
     */
    public void setRequestStatusListener(RequestStatusListener listener) {
        requestStatusListener = listener;
    }

    /**
     * Opens the individual section by clicking its header, when it is shown collapsed although
     * its saved state is expanded (the header click also updates the icon and the saved state).
     */
    public void performClickonIndividual() {
        // Section titles and holder section names are both compared with this string, ignoring
        // case.
        String csIndividual = myContext.getResources().getString(R.string.id_individual);
        // If the saved state is collapsed, nothing is opened.
        if (!myPreferences.getContactIndividualExpendList()) {
            return;
        }
        // If the individual section is already expanded, a header click would collapse it, so the
        // method stops here.
        for (ExpandableGroup group : getGroups()) {
            if (group.getTitle().equalsIgnoreCase(csIndividual) && isGroupExpanded(group)) {
                return;
            }
        }
        // The holders are searched, not the groups, because opening has to go through the header's
        // click handler. Holders with NO_POSITION are not bound to a row and are skipped. The cast
        // holds because onCreateGroupViewHolder creates only ContactsSectionHolder.
        for (GroupViewHolder holder : groupViewHolders) {
            if (holder.getAdapterPosition() != RecyclerView.NO_POSITION
                    && ((ContactsSectionHolder) holder).getSectionName().equalsIgnoreCase(csIndividual)) {
                // Only the first bound holder whose name matches is clicked.
                holder.itemView.performClick();
                return;
            }
        }
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // All sections share one layout, so viewType is not read here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_message_section_row, parent, false);
        ContactsSectionHolder holder = new ContactsSectionHolder(view, myContext);
        // Each header holder is recorded so performClickonIndividual can search it later.
        groupViewHolders.add(holder);
        return holder;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Each case matches a value returned by getChildViewType. Any other view type throws.
        switch (viewType) {
            case CONTACT_VIEW_TYPE:
                return new ContactViewHolder(inflater.inflate(R.layout.contacts_contact_row, parent, false));

            case GROUP_VIEW_TYPE:
                return new ChatGroupViewHolder(inflater.inflate(R.layout.contacts_group_row, parent, false));

            case REQUEST_VIEW_TYPE:
                return new RequestsViewHolder(inflater.inflate(R.layout.contacts_request_row, parent, false));

            default:
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        ((ContactsSectionHolder) holder).setSectionName(group);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {
        // childIndex indexes this section's own items, not the flat adapter list.
        ChatContactInfo chatContactInfo = ((MsgContactGroup) group).getItems().get(childIndex);

        // The type is derived from the position again, giving the value getChildViewType returns
        // for this item, so each cast below matches the holder class created for it.
        switch (getItemViewType(flatPosition)) {
            case CONTACT_VIEW_TYPE:
                populateContactViewHolder(chatContactInfo.appContact, (ContactViewHolder) holder);
                break;

            case GROUP_VIEW_TYPE:
                populateChatGroupViewHolder(chatContactInfo.groupInfo, (ChatGroupViewHolder) holder);
                break;

            case REQUEST_VIEW_TYPE:
                // childIndex is captured as the position that request callbacks report, so
                // listeners receive the index inside the section, not the adapter position.
                populateRequestViewHolder(chatContactInfo.appContact, (RequestsViewHolder) holder, childIndex);
                break;
        }
    }

    @Override
    public int getChildViewType(int flatPosition, ExpandableGroup group, int childIndex) {
        ChatContactInfo chatContactInfo = ((MsgContactGroup) group).getItems().get(childIndex);
        // Group items are classified without reading appContact. Every other item reads
        // appContact.isRequested, so appContact must be set on them. For example, an eGroup item
        // gives 102 whatever its contact fields hold, a requested contact gives 103, and any other
        // contact gives 101.
        if (chatContactInfo.eContactType == ChatContactInfo.ContactType.eGroup) {
            return GROUP_VIEW_TYPE;
        } else if (chatContactInfo.appContact.isRequested) {
            return REQUEST_VIEW_TYPE;
        } else {
            return CONTACT_VIEW_TYPE;
        }
    }

    @Override
    public boolean isChild(int viewType) {
        return viewType == CONTACT_VIEW_TYPE || viewType == GROUP_VIEW_TYPE || viewType == REQUEST_VIEW_TYPE;
    }

    @Override
    public boolean isGroup(int viewType) {
        // Only the library's GROUP type is treated as a section header.
        return viewType == ExpandableListPosition.GROUP;
    }

    private void showImage(ImageView imageView, String csImagePath, int placeholderRes) {
        // A null or empty path shows the given placeholder drawable. Any other path is loaded as a
        // cropped image.
        if (csImagePath != null && csImagePath.length() > 0) {
            CommonMethods.ShowImageWithCrop(myContext, imageView, csImagePath);
        } else {
            imageView.setImageDrawable(CommonMethods.getAppImageDrawable(placeholderRes, myContext));
        }
    }

    private void populateContactViewHolder(final AppContact appContact, ContactViewHolder holder) {
        holder.bind(appContact);
        showImage(holder.imageProfile, appContact.getImage(), R.drawable.single_image_placeholder);

        holder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onViewContact(appContact);
            }
        });

        holder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the stored thread id, or derives it from both user ids; a thread not yet
                // stored is created as a temporary single chat with both users.
                String csThreadID = appContact.csThreadID;
                // For example, an empty csThreadID is replaced by the id CommonMethods.getThreadID
                // derives from the contact's csUserID and the csUserID held in
                // AppConstants.appContact.
                if (csThreadID == null || csThreadID.length() <= 0)
                    csThreadID = CommonMethods.getThreadID(appContact.csUserID, AppConstants.appContact.csUserID);
                if (MessageModuleParser.getInstance().getWAMessageThreads(csThreadID) == null) {
                    // The same timestamp fills both time fields of the new conversation.
                    long lastTimestamp = System.currentTimeMillis();
                    ArrayList<AppContact> threadUsers = new ArrayList<>();
                    threadUsers.add(appContact);
                    Conversation conversation = new Conversation(csThreadID, AppConstants.appContact.csUserID,
                            Conversation.ChatThreadType.eSingle, Conversation.ConversationState.TEMP,
                            Conversation.ConversationMode.CHAT, lastTimestamp, lastTimestamp, null,
                            threadUsers, null, true);
                    // The thread, both of its users and an empty group-info row are stored before
                    // the listener is told to open the thread.
                    MessageModuleParser.getInstance().addUpdateWAMessageThread(conversation.toMessageThread());
                    MessageModuleParser.getInstance().addUpdateThreadUserInDB(csThreadID, appContact.csUserID, false);
                    MessageModuleParser.getInstance().addUpdateThreadUserInDB(csThreadID, AppConstants.appContact.csUserID, false);
                    MessageModuleParser.getInstance().addUpdateGroupInfoInDB(csThreadID, "", "");
                }
                // The listener receives the thread id whether it was stored already or was just
                // created.
                mListener.onMessageClick(csThreadID);
            }
        });
    }

    private void populateChatGroupViewHolder(final GroupInfo groupInfo, ChatGroupViewHolder holder) {
        holder.textName.setText(groupInfo.getName());
        showImage(holder.imageProfile, groupInfo.getImage(), R.drawable.group_image_placeholder);

        holder.viewGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onViewGroup(groupInfo);
            }
        });
        holder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The group id is the thread id of the group chat.
                mListener.onMessageClick(groupInfo.csGroupID);
            }
        });
    }

    /**
     * A received request can be accepted or declined, a sent one cancelled; the request message
     * opens in ViewRequestDialog, where a sent request can also be resent.
     */
    private void populateRequestViewHolder(final AppContact appContact, RequestsViewHolder holder, final int position) {
        // Only a type equal to "sent", ignoring case, counts as sent. Every other value is handled
        // as a received request. csRequest_type must not be null.
        final boolean isSent = appContact.csRequest_type.equalsIgnoreCase("sent");

        holder.textName.setText(appContact.getContactName());
        // A sent request shows the pending label, a received one shows the sender's request
        // message.
        holder.textType.setText(isSent ? myContext.getResources().getString(R.string.id_request_pending) : appContact.csRequestMessage);
        showImage(holder.imageProfile, appContact.getImage(), R.drawable.single_image_placeholder);

        // Visibility is set in both directions on every bind because reused holders may switch
        // between sent and received rows.
        holder.acceptLayout.setVisibility(isSent ? View.GONE : View.VISIBLE);
        holder.declineLayout.setVisibility(isSent ? View.GONE : View.VISIBLE);
        holder.textCancel.setVisibility(isSent ? View.VISIBLE : View.GONE);

        holder.acceptLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRequestStatus(STATUS_ACCEPT, appContact, position);
            }
        });
        holder.declineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRequestStatus(STATUS_DECLINE, appContact, position);
            }
        });
        holder.textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeRequestStatus(STATUS_CANCEL, appContact, position);
            }
        });
        holder.imageViewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onViewContact(appContact);
            }
        });
        holder.layoutMessageRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built for each tap and dismissed before any action it triggers.
                final ViewRequestDialog dialog = new ViewRequestDialog(myContext);
                dialog.setMessageBody(appContact.csRequestMessage, appContact.csRequest_type);
                dialog.setOnChangeListener(new ViewRequestDialog.OnChangeListener() {
                    @Override
                    public void onViewProfile() {
                        dialog.dismiss();
                        mListener.onViewContact(appContact);
                    }

                    @Override
                    public void onAcceptRequest() {
                        dialog.dismiss();
                        // The dialog's accept action resends a sent request (3) and accepts a
                        // received one (1).
                        changeRequestStatus(isSent ? STATUS_RESEND : STATUS_ACCEPT, appContact, position);
                    }

                    @Override
                    public void onDeclineRequest() {
                        dialog.dismiss();
                        // The dialog's decline action cancels a sent request (4) and declines a
                        // received one (2).
                        changeRequestStatus(isSent ? STATUS_CANCEL : STATUS_DECLINE, appContact, position);
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Accept reports onAcceptRequest, resend onResendRequest, and decline or cancel (both drop
     * the request) onDeclineRequest.
     */
    private void changeRequestStatus(final int nStatus, AppContact appContact, final int position) {
        // A new API object is created for each status change, tied to the contact's user id.
        MessageRequestApiCall messageRequestApiCall = new MessageRequestApiCall(myContext, appContact.csUserID);
        messageRequestApiCall.setMessageRequestListener(new MessageRequestApiCall.MessageRequestListener() {
            @Override
            public void onSuccess() {
                // Any status other than accept or resend, that is decline (2) or cancel (4), ends
                // in onDeclineRequest.
                if (nStatus == STATUS_ACCEPT)
                    requestStatusListener.onAcceptRequest(position);
                else if (nStatus == STATUS_RESEND)
                    requestStatusListener.onResendRequest();
                else
                    requestStatusListener.onDeclineRequest(position);
            }

            @Override
            public void onFailure(String msg) {
                // The failure message is passed on unchanged, whatever status was requested.
                requestStatusListener.onFailure(msg);
            }
        });
        // The result listener is attached before the call starts, so the outcome reaches
        // requestStatusListener.
        messageRequestApiCall.changeRequestStatus(nStatus, appContact);
    }

    /**
     * onMessageClick receives either a contact's thread id, stored or derived, or a group's
     * csGroupID.
     */
    public interface OnAdapterListener extends EventListener {
        void onMessageClick(String threadId);

        void onViewContact(AppContact appContact);

        void onViewGroup(GroupInfo groupInfo);
    }

    /**
     * Positions are section indexes captured when the row was bound. Resend carries no position.
     */
    public interface RequestStatusListener extends EventListener {
        void onAcceptRequest(int position);

        void onDeclineRequest(int position);

        void onResendRequest();

        void onFailure(String message);
    }
}
