/*
 * Drives a two-level expandable picker for starting a new message: section headers built from
 * MsgContactGroup lists, and under each header one row per ChatContactInfo, drawn either as a
 * contact or as a chat group. getChildViewType picks the row kind, onCreateChildViewHolder
 * inflates the row and onBindChildViewHolder fills it, wiring three tap targets per row to a
 * single NewMessageAdapterListener. Selected contacts and groups are kept in two lists; the bind
 * methods read them to draw each checkmark and the click handlers change them. With multiple
 * selection off, a tap on an unselected row clears both lists first. Tapping the message area of a
 * contact with no stored thread writes a temporary single-chat thread to the database before the
 * thread ID is reported.
 */
package com.ixsavel.workapp_v2.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.adapter.view_holder.NewMessageSectionHolder;
import com.ixsavel.workapp_v2.message.adapter.view_holder.NewMessageViewHolder;
import com.ixsavel.workapp_v2.message.classes.ChatContactInfo;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.message.classes.MsgContactGroup;
import com.thoughtbot.expandablerecyclerview.MultiTypeExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;

public class NewMessageAdapter extends MultiTypeExpandableRecyclerViewAdapter<GroupViewHolder, ChildViewHolder> {

    /**
     * Child view types; they must differ from the library's ExpandableListPosition.GROUP so that
     * isChild and isGroup can tell header rows from child rows.
     */
    private static final int CONTACT_VIEW_TYPE = 101;
    private static final int GROUP_VIEW_TYPE = 102;

    CommonEnum.ContactUpdateOptions contactUpdateOptions = CommonEnum.ContactUpdateOptions.eAdd;
    private Context myContext = null;

    /**
     * Every header holder the adapter creates is appended here and exposed through
     * getGroupViewHolders; nothing in this class removes entries, so the list grows with each
     * header holder RecyclerView asks for.
     */
    private List<GroupViewHolder> groupViewHolders = new ArrayList<>();
    /**
     * Selection survives rebinding because each bind redraws the checkmark from these two lists;
     * membership is tested with contains, so it follows the equality of AppContact and GroupInfo.
     */
    private List<AppContact> selectedItems = new ArrayList<>();             // selected contacts
    private List<GroupInfo> selectedGroups = new ArrayList<>();
    /**
     * Fixed at construction and read only by the row click handlers.
     */
    private boolean canSelectMultiple;

    /**
     * Set by addListener, which replaces any earlier listener; the row handlers call it without a
     * null check, so it must be set before any row is tapped.
     */
    private NewMessageAdapterListener existingContactListener = null;

    /**
     * The groups list is handed to the library, which builds the flat list of headers and children
     * from it in the caller's order.
     */
    public NewMessageAdapter(ArrayList<MsgContactGroup> groups, Context context, boolean canSelectMultiple) {
        super(groups);
        this.myContext = context;
        this.canSelectMultiple = canSelectMultiple;
    }

    public List<GroupViewHolder> getGroupViewHolders() {
        return groupViewHolders;
    }

    public void addListener(NewMessageAdapterListener listener) {
        this.existingContactListener = listener;
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // Every header uses the same layout whatever the viewType, and each new holder is recorded
        // in groupViewHolders before it is returned.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_message_section_row, parent, false);
        NewMessageSectionHolder holder = new NewMessageSectionHolder(view, myContext);
        groupViewHolders.add(holder);
        return holder;
    }

    @Override
    public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // Both child kinds inflate the same row layout. Two view types are still needed because
        // RecyclerView only reuses a holder for rows of its own type, so the group label set on
        // textViewContact never shows up on a contact row, which does not reset it.
        switch (viewType) {
            case CONTACT_VIEW_TYPE:
                View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.existing_contact_row, parent, false);
                return new NewMessageViewHolder(contactView);

            case GROUP_VIEW_TYPE:
                View chatGroupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.existing_contact_row, parent, false);
                return new NewMessageViewHolder(chatGroupView);

            default:
                // Reached only for a type that getChildViewType never returns.
                throw new IllegalArgumentException("Invalid viewType");
        }
    }

    @Override
    public void onBindGroupViewHolder(GroupViewHolder holder, int flatPosition, ExpandableGroup group) {
        ((NewMessageSectionHolder) holder).setSectionName(group);
    }

    @Override
    public void onBindChildViewHolder(ChildViewHolder holder, int flatPosition, ExpandableGroup group, int childIndex) {

        // Reads the row type again through the library's getItemViewType, which for a child
        // position comes from getChildViewType below, so binding takes the same branch that chose
        // the holder.
        final int viewType = getItemViewType(flatPosition);
        final MsgContactGroup msgContactGroup = (MsgContactGroup) group;
        ChatContactInfo chatContactInfo = msgContactGroup.getItems().get(childIndex);

        switch (viewType) {
            case CONTACT_VIEW_TYPE:
                populateContactViewHolder(chatContactInfo, (NewMessageViewHolder) holder);
                break;

            case GROUP_VIEW_TYPE:
                populateChatGroupViewHolder(chatContactInfo, (NewMessageViewHolder) holder);
                break;
        }
    }

    @Override
    public int getChildViewType(int flatPosition, ExpandableGroup group, int childIndex) {
        final MsgContactGroup msgContactGroup = (MsgContactGroup) group;

        ChatContactInfo chatContactInfo = msgContactGroup.getItems().get(childIndex);
        AppContact appContact = chatContactInfo.appContact;
        // A row is drawn as a contact only when it carries an AppContact that is added and not
        // requested; every other row takes the group layout and is bound from groupInfo. For
        // example, isContactAdded true with isRequested true gives GROUP_VIEW_TYPE.
        if (appContact != null && appContact.isContactAdded && !appContact.isRequested) {
            return CONTACT_VIEW_TYPE;
        } else {
            return GROUP_VIEW_TYPE;
        }
    }

    @Override
    public boolean isChild(int viewType) {
        return viewType == CONTACT_VIEW_TYPE || viewType == GROUP_VIEW_TYPE;
    }

    @Override
    public boolean isGroup(int viewType) {
        // Header rows carry the library's own group type rather than one of the two child
        // constants.
        return viewType == ExpandableListPosition.GROUP;
    }

    /**
     * Redraws a possibly recycled holder for one contact and replaces all three click listeners,
     * so the handlers capture this row's contact rather than one bound earlier.
     */
    private void populateContactViewHolder(final ChatContactInfo chatContactInfo, final NewMessageViewHolder holder) {
        final AppContact appContact = chatContactInfo.appContact;
        // The nickname is used when non-empty; otherwise first and last name are joined by one
        // space, e.g. empty nickname, first "A", last "B" gives "A B". csNickName must not be null
        // here.
        if (appContact.csNickName.length() > 0) {
            holder.textContactName.setText(appContact.csNickName);
        } else {
            holder.textContactName.setText(appContact.csFirstName + " " + appContact.csLastName);
        }

        String imagePath = appContact.getImage();
        // The progress bar is hidden only on the placeholder path; with an image path,
        // CommonMethods.ShowImageWithCrop loads into profileImage.
        if (imagePath != null && imagePath.length() > 0) {
            CommonMethods.ShowImageWithCrop(myContext, holder.profileImage, imagePath);
        } else {
            holder.imgProgressBar.setVisibility(View.GONE);
            holder.profileImage.setImageResource(R.drawable.single_image_placeholder);
        }

        // The checkmark comes from selectedItems, not from the holder, so a row scrolled back into
        // view shows its current state.
        holder.imageIsContactSelected.setImageResource(selectedItems.contains(appContact) ? R.drawable.circle_select :
                R.drawable.circle_deselect);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In single-select mode a tap on another contact first deselects the selected
                // contacts and groups; a tap on the selected contact deselects it below.
                if (!canSelectMultiple && !selectedItems.contains(appContact)) {
                    deselectAll();
                }

                // In single-select mode deselectAll has just emptied the list, so this test is
                // false and the tapped contact becomes the only selection.
                if (selectedItems.contains(appContact)) {
                    existingContactListener.onContactDeselected(appContact);
                    selectedItems.remove(appContact);
                    holder.imageIsContactSelected.setImageResource(R.drawable.circle_deselect);
                } else {
                    selectedItems.add(appContact);
                    holder.imageIsContactSelected.setImageResource(R.drawable.circle_select);
                    existingContactListener.onContactSelected(appContact);
                }
            }
        });

        holder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                existingContactListener.onViewContact(appContact);
            }
        });

        holder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String csThreadID = appContact.csThreadID;
                // Without a stored thread ID, one is derived from the contact's user ID and the
                // user ID in AppConstants.appContact via CommonMethods.getThreadID.
                if (csThreadID == null || csThreadID.length() <= 0)
                    csThreadID = CommonMethods.getThreadID(appContact.csUserID, AppConstants.appContact.csUserID);
                // No stored thread yet: create a temporary single chat thread with its users
                if (MessageModuleParser.getInstance().getWAMessageThreads(csThreadID) == null) {
                    // Creation and last-activity timestamps are both set to the current time in
                    // milliseconds.
                    long lastTimestamp = System.currentTimeMillis();
                    // Holds only the tapped contact; it is passed to Conversation and then used to
                    // write one thread-user row per member.
                    ArrayList<AppContact> arrRemovedUsers = new ArrayList<>();
                    arrRemovedUsers.add(chatContactInfo.appContact);
                    Conversation conversation = new Conversation(csThreadID, AppConstants.appContact.csUserID,
                                    Conversation.ChatThreadType.eSingle, Conversation.ConversationState.TEMP,
                                    Conversation.ConversationMode.CHAT, lastTimestamp, lastTimestamp, null,
                                    arrRemovedUsers, null, true);
                    // The thread record is written first, then thread-user rows for the contact
                    // and for the AppConstants.appContact user, then group info, all keyed by
                    // csThreadID.
                    MessageModuleParser.getInstance().addUpdateWAMessageThread(conversation.toMessageThread());
                    for (AppContact _appContact : arrRemovedUsers)
                        MessageModuleParser.getInstance().addUpdateThreadUserInDB(csThreadID, _appContact.csUserID, false);

                    MessageModuleParser.getInstance().addUpdateThreadUserInDB(csThreadID, AppConstants.appContact.csUserID, false);
                    MessageModuleParser.getInstance().addUpdateGroupInfoInDB(csThreadID, "", "");
                }
                // Reached on both paths with the same csThreadID, whether the thread was found or
                // just written.
                existingContactListener.onMessageClick(csThreadID);
            }
        });
    }

    /**
     * Group counterpart of populateContactViewHolder: draws the name, a fixed view-group label,
     * the thumbnail or group placeholder and the checkmark, and rebinds the three listeners for
     * this GroupInfo.
     */
    private void populateChatGroupViewHolder(final ChatContactInfo chatContactInfo, final NewMessageViewHolder holder) {
        final GroupInfo groupInfo = chatContactInfo.groupInfo;

        holder.textContactName.setText(groupInfo.getName());
        holder.textViewContact.setText(myContext.getResources().getString(R.string.id_view_group));

        // Starts empty so a group without mediaInfo falls through to the placeholder; a null
        // csMediaThumb is caught by the next test as well.
        String csImagePath = "";
        if (groupInfo.mediaInfo != null)
            csImagePath = groupInfo.mediaInfo.csMediaThumb;
        if (csImagePath != null && csImagePath.length() > 0) {
            CommonMethods.ShowImageWithCrop(myContext, holder.profileImage, csImagePath);
        } else {
            holder.imgProgressBar.setVisibility(View.GONE);
            holder.profileImage.setImageResource(R.drawable.group_image_placeholder);
        }

        holder.imageIsContactSelected.setImageResource(selectedGroups.contains(chatContactInfo.groupInfo) ? R.drawable.circle_select :
                R.drawable.circle_deselect);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same single-select rule as contacts: a selected contact is deselected too, so
                // one contact or one group stays selected.
                if (!canSelectMultiple && !selectedGroups.contains(groupInfo)) {
                    deselectAll();
                }

                if (selectedGroups.contains(groupInfo)) {
                    existingContactListener.onGroupDeselected(groupInfo);
                    selectedGroups.remove(groupInfo);
                    holder.imageIsContactSelected.setImageResource(R.drawable.circle_deselect);
                } else {
                    selectedGroups.add(groupInfo);
                    holder.imageIsContactSelected.setImageResource(R.drawable.circle_select);
                    existingContactListener.onGroupSelected(groupInfo);
                }
            }
        });
        holder.contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                existingContactListener.onViewGroup(groupInfo);
            }
        });
        holder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Groups report csGroupID as the thread ID directly; no database thread is created
                // on this path.
                existingContactListener.onMessageClick(groupInfo.csGroupID);
            }
        });
    }

    /** Single select: deselects every selected contact and group, telling the listener of each. */
    private void deselectAll() {
        for (AppContact selected : selectedItems)
            existingContactListener.onContactDeselected(selected);
        for (GroupInfo selected : selectedGroups)
            existingContactListener.onGroupDeselected(selected);
        // The lists are cleared only after the loops, since removing entries while iterating them
        // with for-each would throw ConcurrentModificationException.
        selectedItems.clear();
        selectedGroups.clear();
        // Full rebind so every previously selected row, including ones off screen, redraws
        // deselected; the tapped row's own checkmark is then set by its handler.
        notifyDataSetChanged();
    }

    /**
     * Callbacks for the host: selection changes per contact or group, taps on a row's
     * contactLayout to view it, and taps on messageLayout carrying the thread ID to open.
     */
    public interface NewMessageAdapterListener extends EventListener {
        public void onMessageClick(String threadID);

        public void onViewContact(AppContact appContact);

        public void onViewGroup(GroupInfo groupInfo);

        public void onContactSelected(AppContact appContact);

        public void onContactDeselected(AppContact appContact);

        public void onGroupSelected(GroupInfo groupInfo);

        public void onGroupDeselected(GroupInfo groupInfo);
    }
}
