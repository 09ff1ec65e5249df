/*
 * Shows the message contacts screen as expandable sections of pending requests, chat groups and
 * individual contacts, built from the local database and topped up from a paged server call.
 * updateListingList fills msgContactGroups from the database and rebuilds the adapter, while
 * getMessageRequests fetches requests and contact pages whose callbacks splice new sections into
 * that same list. A requests section is inserted at index 0, and the accept and decline handlers
 * rely on that position when removing it. Taps on rows open contact, group or chat screens, and
 * accepting a request stores the contact and offers to start a chat at once.
 */
package com.ixsavel.workapp_v2.message.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.MyPreferences;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v2.message.GroupDetailActivity;
import com.ixsavel.workapp_v2.message.ViewContactActivity;
import com.ixsavel.workapp_v2.message.adapter.ContactsAdapter;
import com.ixsavel.workapp_v2.message.adapter.view_holder.ContactsSectionHolder;
import com.ixsavel.workapp_v2.message.classes.ChatContactInfo;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.message.classes.MessageRequestApiCall;
import com.ixsavel.workapp_v2.message.classes.MsgContactGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ContactsListFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private Context myContext;
    private EditText editSearch;
    private RecyclerView recycleListing;
    /**
     * Contacts backing the individual section; replaced from the database on each listing rebuild
     * and appended to page by page, so its size also sets the next server offset.
     */
    ArrayList<ChatContactInfo> individualChatContactInfos = new ArrayList<>();
    /**
     * Sections handed to the adapter, in display order; the adapter is built over this same list,
     * so edits here show after a notify or an adapter rebuild.
     */
    private ArrayList<MsgContactGroup> msgContactGroups = new ArrayList<>();

    private MessageModuleParser messageModuleParser;
    /**
     * Current pending requests; its identity is compared with section 0's items to tell whether a
     * requests section is shown.
     */
    private ArrayList<ChatContactInfo> requestsList = new ArrayList<>();
    /**
     * Request code that onActivityResult matches to recognise a return from the group detail
     * screen.
     */
    private int GROUP_INFO_INTENT = 101;
    ContactsAdapter contactsAdapter = null;
    MyPreferences myPreferences = null;
    /**
     * Kept so a later contacts page can find and remove the exact individual section object it
     * replaces.
     */
    MsgContactGroup msgIndividualSection;

    /**
     * True from the start of a server fetch until contacts or a failure come back, which blocks
     * the scroll listener from starting a second fetch.
     */
    boolean isLoading = false;
    /**
     * Starts at 1 so an empty contact list (size 0 < 1) still allows the first scroll-triggered
     * fetch; afterwards it holds the total reported by the server.
     */
    public int totalresults =1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messeges, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);


    }

    /**
     * Must be set before request data arrives or a request is accepted or declined, since those
     * paths call the listener without a null check.
     */
    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the local sections from the database with no search filter, then fetches requests
     * and the first contacts page from the server. Requests come only with the first page, whose
     * contacts then replace the stored ones shown.
     */
    public void updateScreenData() {
        updateListingList("");

        // Emptying the list makes the next fetch start at offset 1; the individual section still
        // holds the database list until the first page arrives and replaces it.
        individualChatContactInfos = new ArrayList<>();
        getMessageRequests();
    }

    /**
     * Called from onViewCreated, so the views exist; the search button reruns the database query
     * with the trimmed text, and an empty string lists everything.
     */
    public void init(View view) {
        myContext = getContext();
        messageModuleParser = new MessageModuleParser(myContext);
        myPreferences = new MyPreferences(myContext);

        editSearch = view.findViewById(R.id.editSearch);
        recycleListing = view.findViewById(R.id.recycleListing);
        ImageView imageNext = view.findViewById(R.id.imageNext);

        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mysearch = editSearch.getText().toString().trim();
                updateListingList(mysearch);
            }
        });

        updateListingList("");
    }

    /**
     * Builds a fresh adapter over msgContactGroups each call, so it runs after every full section
     * rebuild; all listeners below are attached to that new adapter.
     */
    public void initMessagesAdapter() {
        contactsAdapter = new ContactsAdapter(msgContactGroups, myContext);
        recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        recycleListing.setAdapter(contactsAdapter);
        // After the first layout, section headers whose saved preference says expanded are clicked
        // once to reopen them, restoring the expansion state the user left.
        recycleListing.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        List<GroupViewHolder> groupViewHolderList = contactsAdapter.getGroupViewHolders();
                        for (GroupViewHolder holder : groupViewHolderList) {
                            ContactsSectionHolder currentholder = ((ContactsSectionHolder) holder);
                            if (currentholder.getSectionName().equalsIgnoreCase(getResources().getString(R.string.id_groups))) {
                                if(myPreferences.getContactGroupExpendList()){
                                holder.itemView.callOnClick();
                                }
                            } else if (currentholder.getSectionName().equalsIgnoreCase(getResources().getString(R.string.id_individual))) {
                                if(myPreferences.getContactIndividualExpendList()) {
                                    holder.itemView.callOnClick();
                                }
                            } else if (currentholder.getSectionName().equalsIgnoreCase(getResources().getString(R.string.id_requests))) {
                                if(myPreferences.getContactRequestExpendList()) {
                                    holder.itemView.callOnClick();
                                }
                            }
                        }
                        // Removing itself stops the saved expansion from being toggled again on
                        // every later layout pass.
                        recycleListing.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
        );
        // Loads the next contacts page only when the individual section is expanded, no fetch is
        // in flight, fewer contacts are loaded than the reported total, and the last row is fully visible.
        recycleListing.clearOnScrollListeners();
        // The scroll listeners were cleared just before, so repeated adapter rebuilds keep only
        // one listener and never trigger duplicate fetches.
        recycleListing.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.e("loadmore", "onScrolled: load more called " );
                List<GroupViewHolder> groupViewHolderList = contactsAdapter.getGroupViewHolders();
                for (GroupViewHolder holder : groupViewHolderList) {
                    ContactsSectionHolder currentholder = ((ContactsSectionHolder) holder);
                    if (currentholder.getSectionName().equalsIgnoreCase(getResources().getString(R.string.id_individual))) {
                        if(!isLoading){
                            if(currentholder.isContactsExpanded){
                                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                                if (layoutManager != null && individualChatContactInfos.size() < totalresults
                                        && layoutManager.findLastCompletelyVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                                    getMessageRequests();

                                }
                            }
                        }
                    }
                }

            }
        });

        contactsAdapter.setListener(new ContactsAdapter.OnAdapterListener() {
            @Override
            public void onViewContact(AppContact appContact) {
                Intent intent = new Intent(myContext, ViewContactActivity.class);
                intent.putExtra("appContact", appContact);
                intent.putExtra("csChatID", appContact.csThreadID);
                startActivity(intent);
            }

            @Override
            public void onViewGroup(GroupInfo group) {
                // Group rows carry only an ID, so the full conversation and its creator are read
                // back from the database before the detail screen opens.
                Conversation currentChatGroup = messageModuleParser.getConversationFromDB(group.csGroupID);
                AppContact groupOwner = messageModuleParser.getContactFromDB(currentChatGroup.csConversationCreatedBy, false);

                // The current user is not stored as a contact, so a group created by the user gets
                // the user's own contact as owner; any other missing creator stays null.
                if (groupOwner == null){
                    if (currentChatGroup.csConversationCreatedBy.equalsIgnoreCase(AppConstants.appContact.csUserID))
                        groupOwner = AppConstants.appContact;
                }


                Intent intent = new Intent(myContext, GroupDetailActivity.class);
                intent.putExtra("appContacts", currentChatGroup.appContactList);
                intent.putExtra("csChatID", currentChatGroup.csConversationID);
                intent.putExtra("groupOwner", groupOwner);

                // Without stored group info the detail screen gets empty strings, so its extras
                // are always present.
                if (currentChatGroup.groupInfo != null) {
                    intent.putExtra("csGroupName", currentChatGroup.groupInfo.csGroupName);
                    intent.putExtra("csGroupID", currentChatGroup.groupInfo.csGroupID);
                    intent.putExtra("csGroupImage", currentChatGroup.groupInfo.mediaInfo != null ? currentChatGroup.groupInfo.mediaInfo.csMediumPath : "");
                } else {
                    intent.putExtra("csGroupName", "");
                    intent.putExtra("csGroupID", "");
                    intent.putExtra("csGroupImage", "");
                }
                currentChatGroup.eState.getValue();
                intent.putExtra("eConversationState", currentChatGroup.eState.getValue());
                intent.putExtra("created_date", currentChatGroup.createdDate);
                // Started for a result so onActivityResult can rebuild the listing when the group
                // was changed there.
                startActivityForResult(intent, GROUP_INFO_INTENT);
            }

            @Override
            public void onMessageClick(String threadId) {
                Intent intent = new Intent(myContext, ChatActivity.class);
                intent.putExtra("chat_id", threadId);
                startActivity(intent);
            }
        });
        contactsAdapter.setRequestStatusListener(new ContactsAdapter.RequestStatusListener() {
            @Override
            public void onAcceptRequest(int position) {
                AppContact appContact = requestsList.get(position).appContact;
                if(requestsList.size()>0) {
                    // Accepting clears the pending flag; the contact joins the individual list
                    // only if it is not already added, which avoids a duplicate row.
                    requestsList.get(position).appContact.isRequested = false;
                    if (!requestsList.get(position).appContact.isContactAdded) {
                        requestsList.get(position).appContact.isContactAdded = true;
                        individualChatContactInfos.add(requestsList.get(position));
                    }
                    // The contact is saved before it leaves requestsList, so a later database
                    // rebuild still shows it.
                    messageModuleParser.addUpdateContactInDB(requestsList.get(position).appContact,true);
                    requestsList.remove(position);
                    if (requestsList.size() == 0) {
                        // Index 0 is where the requests section is inserted, so once the last
                        // request goes the whole section is dropped.
                        msgContactGroups.remove(0);
                    }
                    // The list shows section headers too, so a row index is no adapter position.
                    contactsAdapter.notifyDataSetChanged();

                }
                // Recounts the received requests left and then tells the host, so a badge shown
                // there follows the new count.
                sortReceivedRequest(requestsList);
                mListener.onUpdateContactCount();
                // The dialog is built from the contact taken before removal, so it still names the
                // accepted person.
                startChatAfterAccept(appContact);
            }

            @Override
            public void onDeclineRequest(int position) {
                if(requestsList.size()>0) {
                    requestsList.remove(position);
                    if (requestsList.size() == 0) {
                        msgContactGroups.remove(0);
                    }
                    contactsAdapter.notifyDataSetChanged();
                }
                // Declining changes neither the database nor the individual list; it only drops
                // the row and refreshes the request count.
                sortReceivedRequest(requestsList);
                mListener.onUpdateContactCount();
            }

            @Override
            public void onResendRequest() {
                // Refetches from the server so a resent request shows its new state.
                getMessageRequests();
            }

            @Override
            public void onFailure(String message) {
                CommonMethods.showMessageBox("", message, myContext);
            }
        });
    }

    /**
     * Asks whether to message the new contact; Send opens the chat, while No instead refetches
     * requests and the next contacts page.
     */
    public void startChatAfterAccept(AppContact currentContact) {
        String msg = "";
        try {
            msg = String.format(getResources().getString(R.string.id_accept_send_start_chat), currentContact.getContactName());
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(msg);
            builder.setPositiveButton(getResources().getString(R.string.id_send_message), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    StartChatSession(currentContact);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    getMessageRequests();
                }
            });
            builder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Rebuilds groups and individual sections from the database with the given filter; the
     * requests section is dropped and comes back only after a server fetch.
     */
    public void updateListingList(String mysearch) {
        msgContactGroups.clear();
        ArrayList<ChatContactInfo> chatContactInfoArrayList = messageModuleParser.getUserGroupsListFromDB(AppConstants.appContact.csUserID, true, mysearch);
        individualChatContactInfos = messageModuleParser.getMyContactsInfoFromDB(mysearch);
        MsgContactGroup messages = new MsgContactGroup(getResources().getString(R.string.id_groups), chatContactInfoArrayList);
        msgIndividualSection = new MsgContactGroup(getResources().getString(R.string.id_individual), individualChatContactInfos);

        // Empty sections are left out, so an empty database or a search with no matches shows no
        // headers at all.
        if (messages.getItems().size() > 0) msgContactGroups.add(messages);
        if (msgIndividualSection.getItems().size() > 0) msgContactGroups.add(msgIndividualSection);
        initMessagesAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The listing is rebuilt only when the group screen returned OK and reported a change
        // through the isUpdated extra.
        if (requestCode == GROUP_INFO_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bn = data.getExtras();
                boolean isUpdate = bn.getBoolean("isUpdated");
                if (isUpdate) {
                    updateListingList("");
                }
            }


        }
    }

    public interface OnFragmentInteractionListener {
        void onUpdateContactCount();

        void onContinueButtonPressed();
    }

    /**
     * One call returns requests and a page of contacts through separate callbacks; isLoading is
     * set first so scrolling cannot start another call meanwhile.
     */
    private void getMessageRequests() {
        isLoading=true;
        MessageRequestApiCall messageRequestApiCall = new MessageRequestApiCall(myContext, AppConstants.appContact.csUserID);
        messageRequestApiCall.setGetMessageRequestsListener(new MessageRequestApiCall.GetMessageRequestsListener() {
            @Override
            public void onGetRequestsList(ArrayList<ChatContactInfo> requestsList) {
                // An empty request list leaves any shown requests section and requestsList
                // unchanged.
                if (requestsList.size() > 0) {
                    // Checked before requestsList is reassigned, because the identity test needs
                    // the old list that section 0 was built from.
                    boolean hasRequestSection = !msgContactGroups.isEmpty()
                            && msgContactGroups.get(0).getItems() == ContactsListFragment.this.requestsList;
                    ContactsListFragment.this.requestsList = requestsList;
                    sortReceivedRequest(ContactsListFragment.this.requestsList);
                    mListener.onUpdateContactCount();

                    MsgContactGroup msgRequestSection = new MsgContactGroup(myContext.getResources().getString(R.string.id_requests), ContactsListFragment.this.requestsList);
                    // The requests section is inserted at the front when it is not shown yet.
                    // Otherwise the existing one is replaced.
                    if (hasRequestSection)
                        msgContactGroups.set(0, msgRequestSection);
                    else
                        msgContactGroups.add(0, msgRequestSection);
                    initMessagesAdapter();
                }
            }

            @Override
            public void onGetContactsList(ArrayList<ChatContactInfo> contactList, int total) {
                // Clearing the flag here lets the scroll listener request the following page once
                // the user reaches the bottom again.
                isLoading=false;
                totalresults = total;
                individualChatContactInfos.addAll(contactList);

                // Every loaded contact is written, not just the new page, so earlier pages are
                // saved again on each page.
                for (int i = 0; i < individualChatContactInfos.size(); i++)
                    messageModuleParser.addUpdateContactInDB(individualChatContactInfos.get(i).appContact,true);

                // The old section object is removed by identity and the new one appended, so the
                // individual section ends up last, after requests and groups.
                MsgContactGroup previousIndividualSection = msgIndividualSection;
                msgIndividualSection = new MsgContactGroup(getResources().getString(R.string.id_individual), individualChatContactInfos);

                // replace the individual section, when shown, with the updated one
                msgContactGroups.remove(previousIndividualSection);
                msgContactGroups.add(msgIndividualSection);
                contactsAdapter.notifyDataSetChanged();
                // A page with more than one contact asks the adapter to act on the individual
                // section so the new rows are shown.
                if(contactList.size()>1)  contactsAdapter.performClickonIndividual();
            }

            @Override
            public void onFailure() {
                // Only the flag is reset on failure; the next scroll to the bottom retries with
                // the same offset.
                isLoading=false;

            }
        });
        // next page starts after the contacts already loaded
        int offset = 1;
        // The offset is 1-based: with 0 contacts loaded it stays 1, and with 20 loaded it becomes
        // 21, the first row not yet fetched.
        if (individualChatContactInfos.size() >= 1) {
            offset = 1 + individualChatContactInfos.size();
        }
        messageRequestApiCall.getMessageRequests(offset);
    }


    /**
     * Opens a one-to-one chat, creating the thread in the database first when none exists, so the
     * chat screen can load it by ID.
     */
    public void StartChatSession(AppContact appContactCurrent) {
        String threadId = appContactCurrent.csThreadID;
        // A contact without a stored thread gets an ID derived from both user IDs, so the same
        // pair maps to the same thread.
        if (threadId == null || threadId.length() <= 0) {
            threadId = CommonMethods.getThreadID(appContactCurrent.csUserID, AppConstants.appContact.csUserID);
        }

        // A new thread starts in TEMP state with the contact and the current user both registered
        // as members and empty group info.
        if (MessageModuleParser.getInstance().getWAMessageThreads(threadId) == null) {
            long time = System.currentTimeMillis();

            ArrayList<AppContact> appContactArrayList = new ArrayList<>();
            appContactArrayList.add(appContactCurrent);

            final Conversation conversation = new Conversation(threadId, AppConstants.appContact.csUserID, Conversation.ChatThreadType.eSingle,
                    Conversation.ConversationState.TEMP, Conversation.ConversationMode.CHAT,
                    time, time, null, appContactArrayList, null, true);

            MessageModuleParser.getInstance().addUpdateWAMessageThread(conversation.toMessageThread());

            for (AppContact appContact : appContactArrayList)
                MessageModuleParser.getInstance().addUpdateThreadUserInDB(threadId, appContact.csUserID, false);


            MessageModuleParser.getInstance().addUpdateThreadUserInDB(threadId, AppConstants.appContact.csUserID, false);

            MessageModuleParser.getInstance().addUpdateGroupInfoInDB(threadId, "", "");
        }
        Intent i = new Intent(myContext, ChatActivity.class);
        i.putExtra("chat_id", threadId);
        startActivity(i);
    }

    /**
     * Counts requests whose type is received, ignoring case; the list order is left unchanged and
     * sent requests are not counted.
     */
    public void sortReceivedRequest(List<ChatContactInfo> requestsList) {
        int i = 0;

        for (int j = 0; j < requestsList.size(); j++) {
            if (requestsList.get(j).appContact.csRequest_type.equalsIgnoreCase("received")) {
                i++;
            }
        }
        // The count goes to a shared static, where other screens read the received-request badge
        // value.
        AppConstants.ContactRequestCount = i;
    }
}
