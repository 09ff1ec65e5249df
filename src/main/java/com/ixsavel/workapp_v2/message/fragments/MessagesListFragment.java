/*
 * Lists the chat-mode conversations from the local message store, newest first, and lets the user
 * search them, open one in ChatActivity, or delete one after confirming. onViewCreated hands the
 * inflated view to init, which wires the search button and does the first load. updateListingList
 * fetches and sorts through MessageModuleParser.getInstance() and then rebuilds the adapter and
 * swipe listener. Typing-state broadcasts change a listed row in place, and confirmed deletes
 * remove the row only after DeleteMessages reports success. conversationList is the state these
 * paths share, and rows are found in it by conversation ID.
 */
package com.ixsavel.workapp_v2.message.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class MessagesListFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private EditText editSearch;
    private RecyclerView recycleListing;
    Context myContext;
    /**
     * Each reload points this field at a new list from the parser, so any earlier reference to the
     * list goes stale.
     */
    private ArrayList<Conversation> conversationList = new ArrayList<>();
    MessageModuleParser messageModuleParser = null;
    private MessagesAdapter messagesAdapter = null;
    /**
     * Holds the touch listener attached by the last rebuild, so the next rebuild can detach it
     * before adding its own.
     */
    private SwipeableRecyclerViewTouchListener swipeDeleteListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messeges, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here because the inflated view is passed in and its child views can be looked
        // up.
        init(view);
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Always loads the unfiltered list, ignoring any text left in the search box.
     */
    public void updateScreenData() {
        updateListingList("");
    }

    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed();
    }

    public void init(View view) {
        // The instance parser built here is used for deletes, while loads and broadcast lookups go
        // through MessageModuleParser.getInstance().
        myContext = getContext();
        messageModuleParser = new MessageModuleParser(myContext);

        this.editSearch = (EditText) view.findViewById(R.id.editSearch);
        this.recycleListing = view.findViewById(R.id.recycleListing);

        ImageView imageNext = (ImageView) view.findViewById(R.id.imageNext);
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A search of only spaces trims to empty and loads the full chat list.
                String strSearch = editSearch.getText().toString().trim();
                CommonMethods.hideSoftKeyboard(getActivity());
                updateListingList(strSearch);
            }
        });

        updateListingList("");
    }

    public void initMessagesAdapter() {
        // A fresh adapter is made on every reload, so notify calls elsewhere reach the adapter
        // from the last reload.
        messagesAdapter = new MessagesAdapter(conversationList, getContext());
        recycleListing.setLayoutManager(new LinearLayoutManager(getContext()));
        recycleListing.setAdapter(messagesAdapter);

        messagesAdapter.setListener(new MessagesAdapter.OnAdapterListener() {
            @Override
            public void onRemove(Conversation conversation, int position) {
                removeConversation(conversation, position);
            }

            @Override
            public void onOpenChat(Conversation conversation) {
                Intent openChatIntent = new Intent(getContext(), ChatActivity.class);
                openChatIntent.putExtra("chat_id", conversation.csConversationID);
                startActivity(openChatIntent);
            }
        });

        // Detaching the old listener first stops listeners from piling up, which would make one
        // touch be handled once per earlier reload.
        if (swipeDeleteListener != null) {
            recycleListing.removeOnItemTouchListener(swipeDeleteListener);
        }
        swipeDeleteListener = new SwipeableRecyclerViewTouchListener(recycleListing, new SwipeableRecyclerViewTouchListener.SwipeListener() {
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
        // The pixel width is cast to int before negating, so 96.7 pixels becomes -96.
        swipeDeleteListener.nMaxLeftSwipe = (int) getResources().getDimension(R.dimen.row_trash_bg_width) * -1;
        recycleListing.addOnItemTouchListener(swipeDeleteListener);
    }

    /**
     * strInfo must not be null; an empty string loads every chat thread, and any other value is
     * passed on as a filter.
     */
    public void updateListingList(String strInfo) {
        conversationList.clear();
        if (strInfo.length() > 0) {
            conversationList = MessageModuleParser.getInstance().getFilteredConversations(strInfo, Conversation.ConversationMode.CHAT);
        } else {
            conversationList = MessageModuleParser.getInstance().getAllThreadsFromDB(Conversation.ConversationMode.CHAT);
        }

        // Newest message first; conversations without a message count as time 0
        Collections.sort(conversationList, new Comparator<Conversation>() {
            // Returns 1 when c2 is newer: with c1 at 300 and c2 at 500, l2.compareTo(l1) is
            // positive, so c1 goes after c2.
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

        // The adapter is rebuilt only after sorting, so the new rows appear in their final order.
        initMessagesAdapter();
    }

    /**
     * A non-empty state updates a listed conversation in place and otherwise triggers a full
     * reload. An empty or null state reloads only for a
     * conversation present in the database but missing from the list.
     */
    public void updateListFromBroadcast(String cs_id, String strChatState) {
        Conversation currentConversation = MessageModuleParser.getInstance().getConversationFromDB(cs_id);
        int nConversationIndex = getConversationIndex(currentConversation);

        if (strChatState != null && strChatState.length() > 0) {
            if (strChatState.equalsIgnoreCase(ChatState.composing.toString())) {
                // Only the composing state sets the typing text; any other non-empty state clears
                // it.
                currentConversation.csTypingStatus = getResources().getString(R.string.id_typing);
            } else {
                currentConversation.csTypingStatus = "";
            }

            if (nConversationIndex > -1) {
                // Replacing the row in place and notifying just that row avoids a reload that
                // would drop the typing status.
                conversationList.set(nConversationIndex, currentConversation);
                messagesAdapter.notifyItemChanged(nConversationIndex);
            } else {
                // A conversation that is not listed yet is shown by reloading the whole list.
                updateListingList("");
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
     * Does a linear scan that compares IDs without regard to case and returns the first match, or
     * -1 if the model is null or not found.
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
     * Shows a yes/no dialog; only yes passes the conversation on to deleteConversation, with idx
     * unchanged.
     */
    public void removeConversation( final Conversation model, final int idx) {
        try {
            String strDelete = String.format(myContext.getResources().getString(R.string.id_do_you_want_to_delete_text), myContext.getResources().getString(R.string.id_messages));

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            alertDialogBuilder.setMessage(strDelete);
            alertDialogBuilder.setTitle(myContext.getResources().getString(R.string.id_do_you_want_to_delete));

            alertDialogBuilder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ArrayList<String> selected_ids;
                    selected_ids = new ArrayList<String>();
                    selected_ids.add(model.csConversationID);
                    deleteConversation(selected_ids, model, idx);
                    // The delete request goes out before the dialog closes; the row leaves the
                    // list only when the result arrives.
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
     * removes it from the local database and the list; on failure nothing changes.
     */
    public void deleteConversation(ArrayList<String> selected_ids, final Conversation model, final int idx) {
        DeleteMessages oDelete = new DeleteMessages(myContext, model.eChatType, model.csConversationID);
        oDelete.addListener(new DeleteMessages.DeleteMessagesListener() {
            @Override
            public void OnMessageRemoved(boolean success) {
                if (success) {
                    messageModuleParser.deleteSelectedConversationFromDB(model.csConversationID);
                    // The row is looked up again, since a reload in between may have shifted it.
                    int nIndex = getConversationIndex(model);
                    if (nIndex > -1) {
                        conversationList.remove(nIndex);
                        messagesAdapter.notifyItemRemoved(nIndex);
                        // Rebinds the rows from the removed position onward so their positions
                        // match the shorter list.
                        messagesAdapter.notifyItemRangeChanged(nIndex, conversationList.size());
                    }
                }
            }
        });
        // The listener is attached before this call so that a result reported during or after it
        // is not lost.
        oDelete.deleteMessages(selected_ids, true);
    }
}
