/*
 * Lists the enquiry-mode conversations from the local message store, newest first, and lets the
 * user filter them by a search term, open one in ChatActivity, or delete one after confirming.
 * onCreateView inflates the layout and calls init, which wires the search button and does the
 * first load. Every load goes through updateListingList, which fetches and sorts the rows and then
 * rebuilds the adapter and swipe listener in initMessagesAdapter. Chat-state broadcasts and delete
 * results change conversationList, the state shared by all these paths, and rows are matched by
 * conversation ID rather than by stored position.
 */
package com.ixsavel.workapp_v2.message.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.SwipeableRecyclerViewTouchListener;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.ChatActivity;
import com.ixsavel.workapp_v2.message.adapter.MessagesAdapter;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.DeleteMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jivesoftware.smackx.chatstates.ChatState;

public class EnquireListFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Filled from the arguments Bundle in onCreate; stays null when the fragment was created
     * without arguments.
     */
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    ImageView imageNext;
    EditText editSearch;
    RecyclerView recycleListing;
    ProgressDialog progressDialog;
    private Context myContext;
    /**
     * Each reload replaces this reference with the list the parser returns instead of refilling
     * the old list, so code must read the field again after any reload rather than keep an earlier
     * reference.
     */
    ArrayList<Conversation> conversationList = new ArrayList<>();
    MessageModuleParser messageModuleParser;
    MessagesAdapter messagesAdapter = null;
    /**
     * Remembers the touch listener attached by the last rebuild, so the next rebuild can detach it
     * first.
     */
    private SwipeableRecyclerViewTouchListener currentSwipeListener = null;
    public EnquireListFragment() {
        // Required empty public constructor
    }

    /**
     * The strings go into the arguments Bundle rather than into fields, because the framework
     * keeps arguments when it recreates the fragment; onCreate reads them back.
     */
    public static EnquireListFragment newInstance(String param1, String param2) {
        EnquireListFragment fragment = new EnquireListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_messeges, container, false);
        // init must run after inflation, since it finds its views through parentView.
        init();
        return parentView;
    }

    /**
     * Does nothing until setListener has supplied a listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Always loads the unfiltered list, even if a search term is still in editSearch.
     */
    public void updateScreenData() {
        updateListingList("");
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed();
    }

    public void init() {

        // The parser is built from this context, so init must run while the fragment is attached
        // and getContext is non-null.
        myContext = getContext();
        messageModuleParser = new MessageModuleParser(myContext);

        this.editSearch = (EditText) parentView.findViewById(R.id.editSearch);
        this.recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);

        imageNext = (ImageView) parentView.findViewById(R.id.imageNext);
        this.imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a search of only spaces becomes empty and loads the full list
                // instead of a filtered one.
                String strSearch = editSearch.getText().toString().trim();
                CommonMethods.hideSoftKeyboard(getActivity());
                updateListingList(strSearch);
            }
        });

        updateListingList("");
    }

    public void initMessagesAdapter() {
        // A new adapter is built on each reload, so notify calls elsewhere go to whichever adapter
        // the last reload created.
        messagesAdapter = new MessagesAdapter(conversationList, myContext);
        recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        recycleListing.setAdapter(messagesAdapter);

        messagesAdapter.setListener(new MessagesAdapter.OnAdapterListener() {
            @Override
            public void onRemove(Conversation conversation, int position) {
                removeConversation(conversation, position);
            }

            @Override
            public void onOpenChat(Conversation conversation) {
                Intent openChatIntent = new Intent(myContext, ChatActivity.class);
                openChatIntent.putExtra("chat_id", conversation.csConversationID);
                startActivity(openChatIntent);
            }
        });

        // The swipe callbacks allow both directions but handle no dismissal, so a swipe only moves
        // the row and never removes it from conversationList.
        SwipeableRecyclerViewTouchListener swipeDeleteListener = new SwipeableRecyclerViewTouchListener(recycleListing, new SwipeableRecyclerViewTouchListener.SwipeListener() {
            @Override
            public boolean canSwipeLeft(int position) {
                return true;
            }

            @Override
            public boolean canSwipeRight(int position) {
                return true;
            }

            @Override
            public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {

            }
            @Override
            public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {
                // Called after a swipe to the right that dismisses the item.
            }

            @Override
            public void onRightSwipe(int position) {

            }
        });
        // The dimension is read in pixels, truncated to int, then negated; a width of 96.7 pixels
        // becomes 96 and then -96.
        swipeDeleteListener.nMaxLeftSwipe = (int) getResources().getDimension(R.dimen.row_trash_bg_width) * -1;
        // Without this step each reload would leave one more touch listener on the RecyclerView,
        // and every touch would be handled once per earlier reload.
        if (currentSwipeListener != null) {
            recycleListing.removeOnItemTouchListener(currentSwipeListener);
        }
        currentSwipeListener = swipeDeleteListener;
        recycleListing.addOnItemTouchListener(swipeDeleteListener);
    }

    /**
     * strInfo must not be null; an empty string loads every enquiry thread, and any other value
     * goes to the parser as a filter.
     */
    public void updateListingList(String strInfo) {
        // Empties the previous list before the field is pointed at the fresh one from the parser.
        conversationList.clear();
        if (strInfo.length() > 0) {
            conversationList = messageModuleParser.getFilteredConversations(strInfo, Conversation.ConversationMode.ENQUIRY);
        } else {
            conversationList = messageModuleParser.getAllThreadsFromDB(Conversation.ConversationMode.ENQUIRY);
        }

        // Newest message first; conversations without a message count as time 0
        Collections.sort(conversationList, new Comparator<Conversation>() {
            // Compares l2 to l1 to get descending order: with c1 at 300 and c2 at 500,
            // l2.compareTo(l1) is positive, so 1 is returned and c1 sorts after the newer c2.
            public int compare(Conversation c1, Conversation c2) {
                Long l1 = 0L;
                if (c1.appMessage != null) {
                    l1 = c1.appMessage.nMessageDateTime;
                }
                Long l2 = 0L;
                if (c2.appMessage != null) {
                    l2 = c2.appMessage.nMessageDateTime;
                }
                if (l2.compareTo(l1) < 0) {
                    return -1;
                } else if (l2.compareTo(l1) > 0) {
                    return 1;
                }
                return 0;
            }
        });

        // The adapter and swipe listener are rebuilt only after sorting, so the rows appear in
        // their final order.
        initMessagesAdapter();
    }

    /**
     * Loads the conversation from the database by ID. A non-empty state sets its typing text,
     * reloads the whole list, and puts this object back at its new row. An empty or null state
     * reloads only when the conversation exists in the database but is not yet listed.
     */
    public void updateListFromBroadcast(String cs_id, String strChatState) {
        Conversation currentConversation = messageModuleParser.getConversationFromDB(cs_id);
        int nConversationIndex = getConversationIndex(currentConversation);

        if (strChatState != null && strChatState.length() > 0) {
            if (strChatState.equalsIgnoreCase(ChatState.composing.toString())) {
                // Only the composing state shows the typing text; any other non-empty state clears
                // it.
                currentConversation.csTypingStatus = getResources().getString(R.string.id_typing);
            } else {
                currentConversation.csTypingStatus = "";
            }

            // The reload builds fresh objects from the database that have no typing status, which
            // is why the edited object is put back afterwards.
            updateListingList("");

            // The index is looked up again because sorting the reloaded list may have moved the
            // row.
            nConversationIndex = getConversationIndex(currentConversation);
            if (nConversationIndex > -1) {
                conversationList.remove(nConversationIndex);
                // Removing and then inserting at the same index keeps the row's position and swaps
                // in the object that carries the typing status.
                conversationList.add(nConversationIndex, currentConversation);
                messagesAdapter.notifyItemChanged(nConversationIndex);
            }
        } else {
            if (currentConversation != null) {
                if (nConversationIndex < 0) {
                    updateListingList("");
                }
            }
        }
    }

    /**
     * Does a linear scan that compares IDs without regard to case and returns the first match. It
     * returns -1 for a null model or an ID not in the list.
     */
    public int getConversationIndex(Conversation model) {
        if (model == null) {
            return -1;
        }
        for (int i = 0; i < conversationList.size(); i++) {
            if ( conversationList.get(i).csConversationID.equalsIgnoreCase(model.csConversationID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only asks for confirmation; idx is passed through unchanged, and nothing is deleted unless
     * the user picks yes.
     */
    public void removeConversation( final Conversation model, final int idx) {
        try {
            // The delete prompt is built by inserting the messages label into the format string.
            String strDelete = String.format(myContext.getResources().getString(R.string.id_do_you_want_to_delete_text), myContext.getResources().getString(R.string.id_messages));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(strDelete);
            alertDialogBuilder.setTitle(myContext.getResources().getString(R.string.id_do_you_want_to_delete));

            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ArrayList<String> selected_ids;
                    selected_ids = new ArrayList<String>();
                    selected_ids.add(model.csConversationID);
                    // The delete request starts before the dialog closes; the list changes only
                    // later, when DeleteMessages reports its result.
                    deleteConversation(selected_ids, model, idx);
                    dialog.cancel();
                }
            });

            alertDialogBuilder.setNegativeButton(myContext.getResources().getString(R.string.id_no),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    dialog.cancel();
                }
            });

            alertDialogBuilder.show();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs DeleteMessages for this conversation's chat type and ID. Only a successful result
     * removes it from the local database and from the list; a failure leaves both unchanged.
     */
    public void deleteConversation(ArrayList<String> selected_ids, final Conversation model, final int idx) {
        DeleteMessages oDelete = new DeleteMessages(myContext, model.eChatType, model.csConversationID);
        oDelete.addListener(new DeleteMessages.DeleteMessagesListener() {
            @Override
            public void OnMessageRemoved(boolean success) {
                if (success) {
                    messageModuleParser.deleteSelectedConversationFromDB(model.csConversationID);
                    // The position is looked up again here, because the list may have been
                    // reloaded or reordered since the remove request.
                    int nIndex = getConversationIndex(model);
                    if (nIndex > -1) {
                        conversationList.remove(nIndex);
                        messagesAdapter.notifyItemRemoved(nIndex);
                        // Rebinds the rows from the removed position onward so their bound
                        // positions match the shorter list.
                        messagesAdapter.notifyItemRangeChanged(nIndex, conversationList.size());
                    }
                }
            }
        });
        // The listener is added before this call so that a result reported during or after the
        // call still reaches it.
        oDelete.deleteMessages(selected_ids, true);
    }
}
