/*
 * Shows a searchable, sectioned list of the user's chat groups and contacts, read from a local
 * database through MessageModuleParser, in an expandable RecyclerView. init finds the views and
 * wires the invite popup, then updateListingList queries groups and contacts with the search text,
 * wraps each non-empty result in a section and builds a new adapter. Adapter callbacks either
 * collect picked contacts and groups, which the host reads through the getters, or open chat,
 * group detail and contact screens. hideInviteOption only has an effect if it is called before the
 * view is created, while the forward flag and the payload are read later, when a group is tapped.
 */
package com.ixsavel.workapp_v2.message.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.InvitePopup;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v2.message.GroupDetailActivity;
import com.ixsavel.workapp_v2.message.InviteByEmailActivity;
import com.ixsavel.workapp_v2.message.InviteContactActivity;
import com.ixsavel.workapp_v2.message.ViewContactActivity;
import com.ixsavel.workapp_v2.message.adapter.NewMessageAdapter;
import com.ixsavel.workapp_v2.message.adapter.view_holder.NewMessageSectionHolder;
import com.ixsavel.workapp_v2.message.classes.ChatContactInfo;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.message.classes.MsgContactGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewMessageFragment extends Fragment
{
    /**
     * UI
     */
    private View parentView;
    RecyclerView newMessageRecycleView;
    RelativeLayout btnInvite;
    Context myContext;
    private EditText editSearch;
    /**
     * objects
     */
    private ArrayList<AppContact> appContacts = new ArrayList<>();
    /**
     * Groups collected while forwarding; onGroupSelected adds to this list only when
     * isForwardMessage is true and otherwise opens the chat straight away.
     */
    private ArrayList<GroupInfo> groupInfos = new ArrayList<>();
    private ArrayList<MsgContactGroup> msgContactGroups = new ArrayList<>();
    private InvitePopup invitePopup;
    private MessageModuleParser messageModuleParser;
    MyPreferences myPreferences;
    /**
     * Read once, in init, so hideInviteOption must be called before onCreateView to hide the
     * invite button.
     */
    boolean isHideInvite = false;
    /**
     * Checked on each group tap to choose between opening that group's chat and adding the group
     * to groupInfos.
     */
    boolean isForwardMessage = false;
    /**
     * Payload that startChatActivity passes to ChatActivity as the "message", "id" and "type"
     * extras; all three stay empty strings unless updatePayload is called.
     */
    String csMessage = "",csListingId = "", csListingType = "";
    /**
     * Request code for the group detail screen; onActivityResult matches it to decide whether to
     * reload the list.
     */
    private int GROUP_INFO_INTENT = 101;
    public NewMessageFragment()
    {}

    /**
     * Returns the field itself, which the adapter callbacks keep changing: a contact is added on
     * select and removed on deselect.
     */
    public ArrayList<AppContact> getAppContacts()
    {
        return appContacts;
    }

    public ArrayList<GroupInfo> getGroupInfos()
    {
        return groupInfos;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it to the container.
        parentView = inflater.inflate(R.layout.fragment_messages_new_message, container, false);
        // init reads from parentView, so it must run after inflation.
        init();
        return parentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Initializes the views and listeners and loads the contact list
     */
    public void init()
    {
        // Stored in a field because updateListingList and the adapter setup use this context
        // later.
        myContext = getContext();
        messageModuleParser = new MessageModuleParser(myContext);
        myPreferences = new MyPreferences(myContext);
        invitePopup = new InvitePopup(myContext);

        btnInvite = parentView.findViewById(R.id.btnInvite);
        newMessageRecycleView = parentView.findViewById(R.id.newMessageRecycleView);
        // These two image fields are declared lower in the class; here they are only looked up.
        imageSelectContacts = parentView.findViewById(R.id.imgSelectContacts);
        imageSelectGroups = parentView.findViewById(R.id.imgSelectGroups);
        editSearch = parentView.findViewById(R.id.editSearch);

        btnInvite.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                invitePopup.showPopup();
            }
        });

        // Because the flag is read only here, a later call to hideInviteOption leaves the button
        // visible.
        if (isHideInvite)
            btnInvite.setVisibility(View.GONE);

        // The popup offers two choices, and each one opens its own invite screen.
        invitePopup.setListener(new InvitePopup.InviteListener()
        {
            @Override
            public void onInviteByEmail()
            {
                Intent intent = new Intent(myContext, InviteByEmailActivity.class);
                startActivity(intent);
            }

            @Override
            public void onInviteByPhone()
            {
                Intent inviteIntent = new Intent(myContext, InviteContactActivity.class);
                startActivity(inviteIntent);
            }
        });

        ImageView imageNext = parentView.findViewById(R.id.imageNext);
        imageNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Searching runs only when the next image is tapped, using the trimmed text;
                // typing alone does not filter the list.
                String csSearchText = editSearch.getText().toString().trim();
                updateListingList(csSearchText);
            }
        });

        // The first load passes an empty search text.
        updateListingList("");
    }

    public void updateListingList(String csSearchText){
        // The section list is cleared first, so repeated searches replace the old sections instead
        // of adding to them.
        msgContactGroups.clear();

        // Gets the context and parser again when myContext is null, because the queries and string
        // lookups below need both.
        if (myContext == null)
        {
            myContext = getContext();
            messageModuleParser = new MessageModuleParser(myContext);
        }
        // The groups section is built from ChatContactInfo rows, while getGroups returns GroupInfo
        // objects.
        ArrayList<ChatContactInfo> groupList = messageModuleParser.getUserGroupsListFromDB(AppConstants.appContact.csUserID, true,csSearchText);

        individualChatContactInfos = messageModuleParser.getMyContactsInfoFromDB(csSearchText);
        MsgContactGroup groupSection = new MsgContactGroup(myContext.getResources().getString(R.string.id_select_workapp_group), groupList);
        msgIndividualSection = new MsgContactGroup(getResources().getString(R.string.id_select_workapp_contacts), individualChatContactInfos);
        // Empty sections are dropped. For example, a search matching 0 groups and 3 contacts gives
        // a list with one section, the contacts.
        if (groupSection.getItems().size() > 0)
            msgContactGroups.add(groupSection);

        if (msgIndividualSection.getItems().size() > 0)
            msgContactGroups.add(msgIndividualSection);
        // A new adapter is built on every reload; true is passed as isFromNext.
        initExistingContactsAdapter(msgContactGroups,true);
    }
    /**
     * The values are only stored here and take effect when a group is later tapped outside forward
     * mode.
     */
    public void updatePayload(String csMessage,String csListingId, String csListingType){
        this.csMessage = csMessage;
        this.csListingId = csListingId;
        this.csListingType = csListingType;
    }

    public void hideInviteOption(){
        isHideInvite = true;
    }
    public void updateIsForwardScreen(boolean isForwardMessage){
        this.isForwardMessage = isForwardMessage;
    }

    MsgContactGroup msgIndividualSection;
    ImageView imageSelectGroups,imageSelectContacts;

    /**
     * Returns the user's groups sorted by name; the comparator turns String.compareTo into -1, 0
     * or 1, so the order is case-sensitive, e.g. "Zeta" sorts before "alpha". Any exception is
     * swallowed, leaving whatever list was assigned before it occurred.
     */
    private List<GroupInfo> getGroups(String csSearchtext) {
        List<GroupInfo> groups = new ArrayList<>();
        try {
            groups = messageModuleParser.getUserGroupsFromDB(AppConstants.appContact.csUserID, true,csSearchtext);

            Collections.sort(groups, new Comparator<GroupInfo>() {
                @Override
                public int compare(GroupInfo chatContactInfo1, GroupInfo chatContactInfo2) {
                    final String personInfoIndividualName1 = chatContactInfo1.csGroupName;
                    final String personInfoIndividualName2 = chatContactInfo2.csGroupName;

                    return personInfoIndividualName1.compareTo(personInfoIndividualName2) < 0 ? -1 : personInfoIndividualName1.compareTo(personInfoIndividualName2) > 0 ? 1 : 0;
                }
            });
        } catch (Exception e) {
        }
        return groups;
    }

    NewMessageAdapter newMessageAdapter = null;
    ArrayList<ChatContactInfo> individualChatContactInfos;
    /**
     * The parameter shares its name with the field above it but holds the list of sections, not
     * contacts.
     */
    void initExistingContactsAdapter(ArrayList<MsgContactGroup> individualChatContactInfos, boolean isFromNext)
    {
        newMessageAdapter = new NewMessageAdapter(individualChatContactInfos, myContext,isFromNext);
        newMessageRecycleView.setLayoutManager(new LinearLayoutManager(myContext));
        newMessageRecycleView.setAdapter(newMessageAdapter);
        // This listener waits until the RecyclerView has laid out its section headers, so that
        // their holders exist before they are clicked.
        newMessageRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Restore the saved expanded state of each section once the list is laid out
                for (GroupViewHolder groupViewHolder : newMessageAdapter.getGroupViewHolders()) {
                    // The cast requires the adapter to create NewMessageSectionHolder instances
                    // for its section headers.
                    NewMessageSectionHolder holder = (NewMessageSectionHolder)groupViewHolder;
                    // Section names are compared case-insensitively with string resources, and a
                    // matching header gets a simulated tap when its saved preference is true.
                    if(holder.getSectionName().equalsIgnoreCase(getResources().getString(R.string.id_groups)))
                    {
                        if (myPreferences.getContactGroupExpendList())
                            groupViewHolder.itemView.callOnClick();
                    }
                    else  if(holder.getSectionName().equalsIgnoreCase(getResources().getString(R.string.id_individual)))
                    {
                        if (myPreferences.getContactIndividualExpendList())
                            groupViewHolder.itemView.callOnClick();
                    }
                    else  if(holder.getSectionName().equalsIgnoreCase(getResources().getString(R.string.id_requests)))
                    {
                        if (myPreferences.getContactRequestExpendList())
                            groupViewHolder.itemView.callOnClick();
                    }
                }
                // Removing the listener after the first pass stops the headers being tapped again
                // on every later layout, which would keep toggling them.
                newMessageRecycleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        newMessageAdapter.addListener(new NewMessageAdapter.NewMessageAdapterListener() {
            @Override
            public void onContactSelected(AppContact appContact) {
                appContacts.add(appContact);
            }

            @Override
            public void onContactDeselected(AppContact appContact) {
                appContacts.remove(appContact);
            }

            @Override
            public void onGroupSelected(GroupInfo groupInfo) {
                // Outside forward mode a group tap opens its chat with the stored payload instead
                // of recording a selection.
                if(!isForwardMessage) startChatActivity(groupInfo.csGroupID);
                else {
                    groupInfos.add(groupInfo);
                }
            }

            @Override
            public void onGroupDeselected(GroupInfo groupInfo) {
                groupInfos.remove(groupInfo);
            }

            @Override
            public void onMessageClick(String csChatID) {
                Intent intentChatActivity = new Intent(myContext, ChatActivity.class);
                intentChatActivity.putExtra("chat_id", csChatID);
                startActivity(intentChatActivity);
            }

            @Override
            public void onViewGroup(GroupInfo groupInfo) {
                // Loads the group's conversation and its creator; if the creator is not in the
                // contacts table but is the current user, the current user's contact is used.
                Conversation conversation = messageModuleParser.getConversationFromDB(groupInfo.csGroupID);
                AppContact AppContactCreatedBy = messageModuleParser.getContactFromDB(conversation.csConversationCreatedBy, false);
                if (AppContactCreatedBy == null && conversation.csConversationCreatedBy.equalsIgnoreCase(AppConstants.appContact.csUserID))
                    AppContactCreatedBy = AppConstants.appContact;
                Intent groupDetailActivity = new Intent(myContext, GroupDetailActivity.class);
                groupDetailActivity.putExtra("appContacts", conversation.appContactList);
                groupDetailActivity.putExtra("csChatID", conversation.csConversationID);
                groupDetailActivity.putExtra("groupOwner", AppContactCreatedBy);

                // When the conversation has no group info, empty strings are sent so the detail
                // screen still receives every key; the image falls back to "" when there is no
                // media.
                if (conversation.groupInfo != null)
                {
                    groupDetailActivity.putExtra("csGroupName", conversation.groupInfo.csGroupName);
                    groupDetailActivity.putExtra("csGroupID", conversation.groupInfo.csGroupID);
                    groupDetailActivity.putExtra("csGroupImage", conversation.groupInfo.mediaInfo != null ? conversation.groupInfo.mediaInfo.csMediumPath : "");
                }
                else
                {
                    groupDetailActivity.putExtra("csGroupName", "");
                    groupDetailActivity.putExtra("csGroupID", "");
                    groupDetailActivity.putExtra("csGroupImage", "");
                }

                conversation.eState.getValue();
                // The conversation state is sent as its value rather than as the enum itself.
                groupDetailActivity.putExtra("eConversationState", conversation.eState.getValue());
                groupDetailActivity.putExtra("created_date", conversation.createdDate);
                // Started for a result so that onActivityResult can reload the list after the
                // group is edited.
                startActivityForResult(groupDetailActivity,GROUP_INFO_INTENT);
            }

            @Override
            public void onViewContact(AppContact appContact) {

                Intent connectedPeopleIntent = new Intent(myContext, ViewContactActivity.class);
                connectedPeopleIntent.putExtra("appContact", appContact);
                // The contact's thread id is passed as the chat id for the contact screen.
                connectedPeopleIntent.putExtra("csChatID",appContact.csThreadID );
                startActivity(connectedPeopleIntent);
            }
        });
    }

    private void startChatActivity(String csChatID){
        // Uses getContext() directly rather than the cached myContext.
        Intent intentChatActivity = new Intent(getContext(), ChatActivity.class);
        intentChatActivity.putExtra("chat_id", csChatID);
        intentChatActivity.putExtra("message",csMessage);
        intentChatActivity.putExtra("id", csListingId);
        intentChatActivity.putExtra("type", csListingType);
        startActivity(intentChatActivity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Reloads only for the group detail request code with RESULT_OK and an "isUpdated" flag;
        // the search text is reused untrimmed, unlike the next button.
        if(requestCode == GROUP_INFO_INTENT && resultCode == Activity.RESULT_OK){
            Bundle extras = data.getExtras();
            boolean isGroupUpdated = extras.getBoolean("isUpdated");
            if(isGroupUpdated){
                updateListingList(editSearch.getText().toString());
            }
        }
    }

    /**
     * Shows or hides the given list and sets the header icon to match: the collapse drawable when
     * hidden, the expand drawable when visible.
     */
    private void hideShowSection(RecyclerView recyclerView, ImageView imageView, boolean isVisiblesection) {
        if (!isVisiblesection) {
            recyclerView.setVisibility(View.GONE);
            imageView.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.collapse, myContext));
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, myContext));
        }
    }
}
