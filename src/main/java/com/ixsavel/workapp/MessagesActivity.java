/*
 * Shows the user's chat conversations as a list, ordered by newest last message, with a search
 * box, an option bar that slides out of view as the list scrolls, and a bottom navigation bar.
 * Conversations are read from the local message database through MessageModuleParser into
 * conversationList, which the inner adapter renders, and every reload goes through
 * getConversationsFromDB and its handler. A broadcast receiver is registered only between onResume
 * and onPause; it updates typing indicators in place or triggers a reload when chat events arrive.
 * Long-pressing a row asks for confirmation, sends a delete request to the server on a worker
 * thread, removes the thread from the database on success and reports back through a second
 * handler.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.MessageService;
import com.ixsavel.shapeimageview.CircularImageView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the three header controls (new group, invite, new message), which
 * onClick tells apart by view id.
 */
public class MessagesActivity extends Activity implements View.OnClickListener
{
        ImageView btn_new_message ;
        ImageView img_clear ;
        EditText edit_search_message ;
        TextView text_new_group ;
        TextView text_invite ;
        ListView list_messages;

        /**
         * Assigned in init; most members use it as their Context, so init must run before anything
         * that reads it.
         */
        MessagesActivity myContext ;
        RecyclerView recyclerView;
        MessageModuleParser messageModuleParser ;
        MyMessageAdapter myMessageAdapter = null ;
        /**
         * Replaced as a whole on every reload rather than edited in place; the adapter reads this
         * field on every call, so reassigning it and then notifying the adapter is enough to show
         * the new data.
         */
        ArrayList<Conversation> conversationList = new ArrayList<> ();
        SwipeRefreshLayout swipeRefreshLayout;

        /**
         * Both are created in onCreate, before the first onResume registers the receiver with this
         * filter.
         */
        MyReceiver myReceiver ;
        IntentFilter intentFilter ;
        LinearLayout option_bar_container;
        RelativeLayout layout_message_search_row;
        boolean bRefresh = true ;
        /**
         * How far the option bar is currently pushed up, in pixels; clipToolbarOffset keeps it
         * between 0 (fully shown) and mToolbarHeight (fully hidden).
         */
        private int mToolbarOffset = 0;
        private boolean mControlsVisible = true;
        private int mTotalScrolledDistance;
        /**
         * Height of the option bar from the message_options_height dimension; it also serves as
         * the list's top padding so the first row starts below the bar.
         */
        private int mToolbarHeight = 0;
        /**
         * The current search filter; an empty string means the full, unfiltered conversation list
         * is loaded.
         */
        String csSearchString = "" ;
        BottomNavigationBar bottomNavigationBar = null ;
        View navigation ;

        @Override
        protected void onResume()
        {
            super.onResume();
            // Registered here and unregistered in onPause, so chat broadcasts only touch the list
            // while the screen is in the foreground.
            registerReceiver(myReceiver, intentFilter);
            navigationBarInit();
            mToolbarHeight = (int) getResources().getDimension(R.dimen.message_options_height);
            mToolbarOffset = 0 ;
            // Reloads on every resume, so changes made in a chat screen are visible when the user
            // comes back to this list.
            getConversationsFromDB();
        }
        @Override
        protected void onPause()
        {
            super.onPause();
            unregisterReceiver(myReceiver);
        }

        @Override
        protected void onCreate(final Bundle savedInstanceState)
        {
            // The theme has to be set before super.onCreate and setContentView for the inflated
            // views to use it; it is only applied on builds older than Lollipop.
            if(CommonMethods.isBuildBelowLollipop())
                setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_messages);

            Logger.writeErrorLog(MessagesActivity.this, getClass().getSimpleName() + ": class started");

            Bundle bundle = getIntent().getExtras();
            // A non-empty thread_id extra makes this screen open that chat straight away, once the
            // list has been set up.
            String threadID = getIntent().getStringExtra("thread_id");
            // init must come before navigationBarInit and the receiver setup, because both depend
            // on myContext, which init assigns.
            init();
            navigationBarInit();
            myReceiver = new MyReceiver();
            intentFilter = new IntentFilter("com.ixsavel.workapp.CHAT");
            csSearchString = "" ;
            getConversationsFromDB();

            if(threadID != null && threadID.length() > 0)
            {
                // The thread id is passed on under the key chat_id, the same key a row click uses
                // to open a conversation.
                Intent pushIntent = new Intent(myContext, ViewMessagesActivity.class);
                pushIntent.putExtra("chat_id", threadID);
                bRefresh = true ;
                startActivity(pushIntent);
            }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item)
        {
            int id = item.getItemId();

            // The settings item is marked as handled but does nothing; every other item falls
            // through to the default handling.
            if (id == R.id.action_settings)
            {
                return true;
            }
            else
            {
                return super.onOptionsItemSelected (item);
            }
        }

        @Override
        public void onBackPressed()
        {
            // Only when this activity is the root of its task would Back leave the app, so the
            // user is asked to confirm first; otherwise the default Back returns to the previous
            // activity.
            if(myContext.isTaskRoot ())
            {
                Log.e(AppConstants.TAG,"This is root activity");
                exitMessage ();
            }
            else
            {
                super.onBackPressed ();
            }
        }

        /**
         * Yes finishes the activity and No only closes the dialog; if building or showing the
         * dialog throws, the stack trace is printed and no dialog appears.
         */
        public void exitMessage()
        {
            try
            {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

                alertDialogBuilder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
                alertDialogBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));
                alertDialogBuilder
                        .setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                finish();
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });
                android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert dialog
                alertDialog.show();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }



        /*************************
         * init() method is used for initialization the required controls
         *************************/
        public void init()
        {
            // Must be the first assignment, because the listeners and helpers set up below all use
            // myContext.
            myContext = MessagesActivity.this;
            messageModuleParser = new MessageModuleParser(MessagesActivity.this);
            btn_new_message = (ImageView) findViewById(R.id.btn_new_message);
            img_clear = (ImageView) findViewById(R.id.img_clear);
            edit_search_message = (EditText) findViewById(R.id.edit_search_message);
            text_new_group = (TextView) findViewById(R.id.text_new_group);
            text_invite = (TextView) findViewById(R.id.text_invite);
            list_messages = (ListView) findViewById(R.id.list_messages);
            recyclerView = (RecyclerView)  findViewById(R.id.recyclerView);
            option_bar_container  = (LinearLayout) findViewById(R.id.option_bar_container);
            layout_message_search_row  = (RelativeLayout) findViewById(R.id.layout_message_search_row);
            swipeRefreshLayout  = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            /*************************
             * text_new_group is used for open new group chat activity for selecting the contact list for sending the message
             *************************/
            text_new_group.setOnClickListener(this);

            /*************************
             * text_invite is used for open the popup dialog in which user can select the option to invite friend either from address book or from email account
             *************************/
            text_invite.setOnClickListener(this);

            /*************************
             * btn_new_message is used for open the create new message activity in which user can select the contact list for send the message
             *************************/
            btn_new_message.setOnClickListener(this);
            // The bar height is read here as well as in onResume, so the scroll listener has a
            // valid limit before the first resume.
            mToolbarHeight = (int) getResources().getDimension(R.dimen.message_options_height);
            mToolbarOffset = 0 ;
            // A pull only starts MessageService and then stops the spinner at once; the indicator
            // does not wait for the service to finish.
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh()
                        {
                            Intent mIntent = new Intent(myContext, MessageService.class);
                            myContext.startService(mIntent);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
            );
            // The trigger distance is in pixels, so a pull of just 10 pixels is enough to start a
            // refresh.
            swipeRefreshLayout.setDistanceToTriggerSync(10);
            // Moves the option bar up and down along with the list's scrolling, by tracking
            // mToolbarOffset.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The offset is clipped before it is applied, so the translation always stays
                    // between 0 and the bar height. The dy of this event is added afterwards,
                    // which means it only takes effect on the next scroll event.
                    clipToolbarOffset();
                    onMoved(mToolbarOffset);

                    // dy is added only while there is room to move in that direction. Example with
                    // a height of 120: an offset of 100 plus dy 30 gives 130, which the next event
                    // clips to 120; at an offset of 0, an upward dy of -20 is ignored.
                    if ((mToolbarOffset < mToolbarHeight && dy > 0) || (mToolbarOffset > 0 && dy < 0)) {
                        mToolbarOffset += dy;
                    }
                    // The running total is reset to zero only on the event after it went negative;
                    // otherwise each dy is added to it.
                    if (mTotalScrolledDistance < 0) {
                        mTotalScrolledDistance = 0;
                    } else {
                        mTotalScrolledDistance += dy;
                    }
                }
            });
            // The clear icon stays hidden until the search box contains text.
            img_clear.setVisibility(View.GONE);
            img_clear.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Clearing the text fires afterTextChanged, and that is what resets the filter
                    // and reloads the full list.
                    CommonMethods.hideSoftKeyboard(myContext);
                    edit_search_message.setText("");
                }
            });
            edit_search_message.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    // The text is trimmed, so input made only of spaces counts as empty and shows
                    // the unfiltered list.
                    String csSearch = edit_search_message.getText().toString().trim();

                    // Every change to the text runs a new database query with the current filter.
                    if(csSearch.length() > 0)
                    {
                        csSearchString = csSearch ;
                        getConversationsFromDB();
                        img_clear.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE","Message_List","Searching");
                        img_clear.setVisibility(View.GONE);
                        csSearchString = "" ;
                        getConversationsFromDB();
                    }
                }
            });
        }
        /**
         * Keeps mToolbarOffset between 0 and mToolbarHeight. With a height of 120: 150 becomes
         * 120, -10 becomes 0, and 60 is left unchanged.
         */
        private void clipToolbarOffset() {
            if (mToolbarOffset > mToolbarHeight) {
                mToolbarOffset = mToolbarHeight;
            } else if (mToolbarOffset < 0) {
                mToolbarOffset = 0;
            }
        }
        /**
         * Animates the bar back into view only if it is partly hidden, then marks it as fully
         * shown.
         */
        private void setVisible() {
            if (mToolbarOffset > 0)
            {
                onShow();
                mToolbarOffset = 0;
            }
            mControlsVisible = true;
        }
        /**
         * Animates the bar fully out of view only if it is not already fully hidden, then records
         * the offset as the full bar height.
         */
        private void setInvisible() {
            if (mToolbarOffset < mToolbarHeight)
            {
                onHide();
                mToolbarOffset = mToolbarHeight;
            }
            mControlsVisible = false;
        }
        /**
         * A negative Y translation moves the bar upward: a distance of 0 leaves it fully visible
         * and a distance equal to mToolbarHeight hides it completely.
         */
        public void onMoved(int distance)
        {
            option_bar_container.setTranslationY(-distance);
        }
        /**
         * The decelerating interpolator eases the bar into place at the top.
         */
        public void onShow()
        {
            option_bar_container.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        }

        /**
         * The accelerating interpolator speeds the bar up as it moves out above the top.
         */
        public void onHide()
        {
            option_bar_container.animate().translationY(-mToolbarHeight).setInterpolator(new AccelerateInterpolator(2)).start();
        }

        /*************************
         * navigationBarInit method for show the bottom navigation bar on view
         *************************/
        public void navigationBarInit()
        {
            // Runs again on every onResume, binding the bar to this activity's navigation view,
            // marking the Message tab as selected and turning off saving.
            navigation = findViewById(R.id.navigation);
            bottomNavigationBar = BottomNavigationBar.get(getApplication());
            bottomNavigationBar.navigationBarInit(myContext, navigation);
            bottomNavigationBar.setEventName("MESSAGE");
            bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);
            bottomNavigationBar.setRequiredSave(false);
        }
        /**
         * The soft keyboard is hidden before every header click, whichever control was tapped.
         */
        public void onClick(View view)
        {
            int nViewID = view.getId();
            Intent intent ;

            CommonMethods.hideSoftKeyboard(myContext);

            switch(nViewID)
            {
                /*************************
                 * text_new_group is used for open new group chat activity for selecting the contact list for sending the message
                 *************************/
                case R.id.text_new_group:
                    ArrayList<AppContact> appContactArrayList = new ArrayList<> ();
                    // A user without a phone number is first sent to RegisterMobileActivity with
                    // an empty contact list; isMoveToGroup tells that screen where to continue
                    // afterwards.
                    if(AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0)
                    {
                        intent = new Intent(myContext,RegisterMobileActivity.class);
                        intent.putExtra("appContacts", appContactArrayList);
                        intent.putExtra("isMoveToGroup", true);
                        startActivity(intent);
                    }
                    else
                    {
                        // With a phone number on record, the group creation screen opens directly,
                        // with this user marked as the group owner.
                        intent = new Intent(myContext,AddGroup.class);
                        intent.putExtra("isFromMessage", true);
                        intent.putExtra("isGroupOwner", true);
                        intent.putExtra("isMoveToContacts", true);
                        startActivity(intent);
                    }
                    break;

                /*************************
                 * text_invite is used for open the popup dialog in which user can select the option to invite friend either from address book or from email account
                 *************************/
                case R.id.text_invite:
                    popupForInvite ();
                    break;

                /*************************
                 * btn_new_message is used for open the create new message activity in which user can select the contact list for send the message
                 *************************/
                case R.id.btn_new_message:
                    CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE","Header_Tab_Bar","New_Message");

                    bRefresh = true ;
                    ArrayList<AppContact> appContacts = new ArrayList<>() ;
                    // Uses the same phone-number check as the new-group case, but passes
                    // isMoveToContacts so registration continues to the contact picker.
                    if(AppConstants.appContact.contactInfo.csPhoneNumber.length() <= 0)
                    {
                        intent = new Intent(myContext,RegisterMobileActivity.class);
                        intent.putExtra("appContacts", appContacts);
                        intent.putExtra("isMoveToContacts", true);
                        startActivity(intent);
                    }
                    else
                    {
                        intent = new Intent(myContext, ContactsGroupsActivity.class);
                        intent.putExtra("appContacts", appContacts);
                        intent.putExtra("isNewGroup", false);
                        startActivity(intent);
                    }
                    break;
            }
        }

        /*************************
         * getConversationsFromDB show the list of thread messages and last message from each thread
         *************************/
        public void getConversationsFromDB()
        {
            // The worker thread only posts message 1 with an empty payload. The query, the sort
            // and the view updates all run in ThreadFromDBHandler, which was created without a
            // looper while the activity was being built, so it runs on the main thread.
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    ThreadFromDBHandler.obtainMessage(1, "").sendToTarget();
                }
            });
            t.start();
        }
        Handler ThreadFromDBHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // A non-empty search string uses the filtered query; both queries ask only for
                // conversations in CHAT mode.
                if(csSearchString.length() > 0)
                    conversationList = messageModuleParser.getFilteredConversations(csSearchString, Conversation.ConversationMode.CHAT);
                else
                    conversationList = messageModuleParser.getAllThreadsFromDB(Conversation.ConversationMode.CHAT);
                // Sorts newest first, with a conversation that has no last message counted as time
                // 0 and so placed last. Example: compare(100, 200) evaluates 200 compareTo 100,
                // which is greater than 0, so it returns 1 and the 200 conversation comes first.
                Collections.sort(conversationList, new Comparator<Conversation>()
                {
                    public int compare(Conversation o1, Conversation o2)
                    {
                        Long mydate = o1.appMessage == null ? 0 : o1.appMessage.nMessageDateTime;
                        Long otherdate = o2.appMessage == null ? 0 : o2.appMessage.nMessageDateTime;

                        if (otherdate.compareTo(mydate) < 0)
                            return -1;
                        else if (otherdate.compareTo(mydate) > 0)
                            return 1;
                        else
                            return 0;
                    }
                });
                // Sets the top padding to the bar height so the first row sits below the option
                // bar instead of under it.
                int nTop = mToolbarHeight ;
                layout_message_search_row.setVisibility(View.VISIBLE);
                recyclerView.setPadding (recyclerView.getPaddingLeft(), nTop, recyclerView.getPaddingRight(),recyclerView.getPaddingBottom ());
                // The adapter, layout manager and animator are created only on the first load;
                // later loads just tell the existing adapter that the data changed.
                if(myMessageAdapter == null)
                {
                    myMessageAdapter = new MyMessageAdapter () ;
                    recyclerView.setAdapter(myMessageAdapter);
                    recyclerView.setLayoutManager(new LinearLayoutManager(myContext));
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                }
                else
                {
                    myMessageAdapter.notifyDataSetChanged ();
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager ();
                // Resets the offset and places row 0 one search-bar height below the padded top,
                // so each reload starts with the list scrolled to the top.
                mToolbarOffset = 0 ;
                if (layoutManager instanceof LinearLayoutManager) {
                    ((LinearLayoutManager)layoutManager).scrollToPositionWithOffset(0,(int) getResources().getDimension(R.dimen.message_search_bar_height));
                }
            }
        };

        /*************************
         * getContactName return the contact of valid contact from the list according the contact id
         *************************/
        public String getContactName(List<AppContact> appContacts,String csContactID)
        {
            // Looks through the given list in order and returns the display name of the first
            // contact whose user ID matches, ignoring case; it returns an empty string when none
            // matches.
            String csTitle = "";
            for(int i = 0 ; i < appContacts.size(); i++)
            {
                AppContact currentAppContact = appContacts.get(i);
                if(currentAppContact.csUserID.equalsIgnoreCase(csContactID))
                {
                    csTitle = CommonMethods.getContactName(currentAppContact) ;
                    break;
                }
            }

            return csTitle ;
        }

        /**
         * Handles chat broadcasts: a broadcast with a chat state updates one row's typing text in
         * place, a broadcast about a thread not yet listed reloads the list, and a broadcast
         * without a thread id always reloads.
         */
        public class MyReceiver extends BroadcastReceiver
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();

                // Only the CHAT action is handled, and the action is compared without regard to
                // case.
                if(action != null && action.equalsIgnoreCase("com.ixsavel.workapp.CHAT"))
                {
                    String threadid  = intent.getExtras().getString("thread_id");
                    String userId = intent.getExtras().getString("user_id");
                    intent.getExtras().getString("Message_id");
                    intent.getExtras().getBoolean("isAsc",false);
                    String chatState  = intent.getExtras().getString("ChatState");

                    if(threadid != null && threadid.length() > 0)
                    {
                        // A thread id that is not found in the database is ignored.
                        Conversation conversation = messageModuleParser.getConversationFromDB(threadid);
                        if(conversation == null)
                            return;
                        int nIndex = getConversationIndex(conversation);
                        // A broadcast that carries a chat state only changes the typing text and
                        // never reloads from the database.
                        if(chatState != null && chatState.length() > 0)
                        {
                            if(chatState.equalsIgnoreCase( ChatState.composing.toString()))
                            {
                                String csTypingStatus = "";
                                // In group chats with a known sender, the typing text is prefixed
                                // with that contact's first name and a space, for example "Sam "
                                // followed by the typing string; other chats show only the typing
                                // string.
                                if (userId != null && conversation.eChatType == Conversation.ChatThreadType.eGroup)
                                {
                                    AppContact typingContact = messageModuleParser.getContactFromDB(userId, false);
                                    csTypingStatus = typingContact != null ? typingContact.csFirstName+" " : "";
                                }
                                csTypingStatus += getResources().getString(R.string.id_typing) ;
                                conversation.csTypingStatus = csTypingStatus ;
                            }
                            else   {
                                conversation.csTypingStatus = "";
                            }

                            // The conversation is swapped in at the same index so the list order
                            // stays the same; a conversation that is not already listed is not
                            // added here.
                            if(nIndex > -1)
                            {
                                conversationList.remove(nIndex);
                                conversationList.add(nIndex, conversation);
                            }
                            myMessageAdapter.notifyDataSetChanged ();
                        }

                        else
                        {
                            // Without a chat state, the list is reloaded only for a thread that is
                            // not yet shown; threads already listed are left untouched.
                            if (conversation != null && nIndex < 0)
                            {
                                getConversationsFromDB();
                            }
                        }
                    }
                    else
                    {
                        // A broadcast without a thread id causes a full reload.
                        getConversationsFromDB();
                    }
                }
            }
        }
        /**
         * Renders conversationList directly; each row shows a title, an avatar, the last message
         * or typing text, its time and an unread marker.
         */
        public class MyMessageAdapter extends RecyclerView.Adapter<MyMessageAdapter.ViewHolder>
        {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
            {
                // Inflated against the parent for its layout parameters but not attached, since
                // the RecyclerView attaches the row itself.
                View v = LayoutInflater.from(myContext).inflate(R.layout.message_row, parent, false);
                ViewHolder vh = new ViewHolder(v);
                return vh;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, final int position)
            {
                final Conversation conversation = conversationList.get(position);
                final List<AppContact> appContactList = conversation.appContactList;
                // Holders are reused, so every field is cleared and the placeholder image restored
                // first; otherwise text from a previously bound row could remain.
                holder.text_sender_name.setText("");
                holder.text_date_time.setText("");
                holder.text_Message.setText("");
                holder.profile_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_image_placeholder,myContext));
                    if(conversation.appMessage == null)
                    {
                        holder.text_date_time.setText("");
                        holder.text_Message.setText("");
                    }
                    else
                    {
                        // Typing text takes priority over the last message, and the date stays
                        // blank while someone is typing.
                        if(conversation.csTypingStatus.length() > 0)
                        {
                            holder.text_Message.setText(conversation.csTypingStatus);
                        }
                        else
                        {

                            AppMessage appMessage = conversation.appMessage ;
                            // A timestamp of zero or less shows no date.
                            if(appMessage.nMessageDateTime <= 0)
                                holder.text_date_time.setText("");
                            else
                                holder.text_date_time.setText(CommonMethods.getDateTimeInString(appMessage.nMessageDateTime,false));

                            // Only text, image, audio and video messages are covered; any other
                            // type leaves the message line blank.
                            if(appMessage.eAppMessageType == AppMessage.AppMessageType.eText)
                            {
                                holder.text_Message.setText(appMessage.csMessageText);
                            }
                            else if(appMessage.eAppMessageType == AppMessage.AppMessageType.eImage)
                            {
                                holder.text_Message.setText(getResources().getString(R.string.id_msg_image));
                            }
                            else if(appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio)
                            {
                                holder.text_Message.setText(getResources().getString(R.string.id_msg_audio));
                            }
                            else if(appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo)
                            {
                                holder.text_Message.setText(getResources().getString(R.string.id_msg_video));
                            }
                        }

                    }


                // A single chat needs at least two participants, and the other party is found from
                // the conversation ID rather than from the list.
                if(conversation.eChatType == Conversation.ChatThreadType.eSingle && appContactList.size() >= 2)
                {
                    AppContact appContact = appContactList.get(0);
                    String csAddressID = "" ;
                    // The ID is split at "_" and the part that is not the current user is kept.
                    // For "u1_u2", current user u1 gives u2, and current user u2 keeps u1. An ID
                    // without "_" leaves the address empty.
                    String []array = conversation.csConversationID.split("_");
                    if(array.length > 1 )
                    {
                        csAddressID = array[0];
                        if(csAddressID.equalsIgnoreCase(AppConstants.appContact.csUserID))
                            csAddressID = array[1];
                    }
                    AppContact myAppContact = messageModuleParser.getContactFromDB(csAddressID, false);
                    if(myAppContact !=null)
                    {
                        // The title is taken from the conversation's own contact list, so it stays
                        // blank if the other party is not a member of that list.
                        String csTitle = getContactName(appContactList, myAppContact.csUserID);
                        holder.text_sender_name.setText(csTitle);
                        if(myAppContact.mediaInfo != null && myAppContact.mediaInfo.csMediumPath.length() > 0)
                        {
                            CommonMethods.ShowImage(myContext,holder.profile_image,myAppContact.mediaInfo.csMediumPath);
                        }
                        else
                        {
                            holder.profile_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_image_placeholder,myContext));
                        }
                    }

                }
                else if(conversation.eChatType == Conversation.ChatThreadType.eMulti && appContactList.size() > 0 )
                {
                    // Joins the names of every participant except the current user, with ", "
                    // between them. For example, contacts (me, A, B) give "A, B, ", which then has
                    // its last two characters cut to "A, B".
                    String csTitle = "" ;
                    for(int i = 0 ; i < appContactList.size(); i++)
                    {
                        AppContact currentAppContact = appContactList.get(i);
                        if(!currentAppContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID))
                        {
                            csTitle += getContactName(appContactList, currentAppContact.csUserID) + ", ";
                        }
                    }
                    // strip the trailing ", " separator
                    if(csTitle.length() >= 2)
                        csTitle = csTitle.substring(0,csTitle.length() - 2);

                    holder.text_sender_name.setText(csTitle);
                    holder.profile_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.group_image_placeholder,myContext));
                }
                else if(conversation.eChatType == Conversation.ChatThreadType.eGroup && appContactList.size() > 0 )
                {
                    // A group row takes its name and image from groupInfo; if groupInfo is null,
                    // the row keeps its blank title and placeholder image.
                    if(conversation.groupInfo != null)
                    {
                        holder.text_sender_name.setText(conversation.groupInfo.csGroupName);
                        if(conversation.groupInfo.mediaInfo != null && conversation.groupInfo.mediaInfo.csMediumPath.length() > 0)
                        {
                            CommonMethods.ShowImage(myContext,holder.profile_image,conversation.groupInfo.mediaInfo.csMediumPath);
                        }
                        else
                        {
                            holder.profile_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.group_image_placeholder,myContext));
                        }
                    }
                }

                // The unread marker is shown only when the conversation has not been read.
                if(conversation.isRead)
                    holder.img_read.setVisibility(View.GONE);
                else
                    holder.img_read.setVisibility(View.VISIBLE);

                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A chat is opened only when its participant list is not empty; otherwise
                        // the tap does nothing.
                        if (appContactList.size() > 0)
                        {
                            bRefresh = true;
                            Intent intent = new Intent(myContext, ViewMessagesActivity.class);
                            intent.putExtra("chat_id", conversation.csConversationID);
                            startActivity(intent);
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press asks before deleting the conversation; returning true
                        // consumes the event so the normal click does not also fire.
                        removeConversationMessage(conversation);
                        return true;
                    }
                });
            }

            @Override
            public int getItemCount() {
                return conversationList.size();
            }

            /**
             * Caches the five child views of a row so binding does not look them up every time.
             */
            public class ViewHolder extends RecyclerView.ViewHolder
            {
                TextView text_sender_name ;
                TextView text_date_time ;
                TextView text_Message ;
                ImageView profile_image;
                ImageView img_read;
                ViewHolder(View itemView) {
                    super(itemView);
                    text_sender_name = (TextView) itemView.findViewById(R.id.textSenderName);
                    text_date_time = (TextView) itemView.findViewById(R.id.textDateTime);
                    text_Message = (TextView) itemView.findViewById(R.id.textMessage);
                    // The view is cast to CircularImageView but stored as a plain ImageView field.
                    profile_image  = (CircularImageView) itemView.findViewById(R.id.profile_image_group_member);
                    img_read = (ImageView) itemView.findViewById(R.id.imageRead);
                }
            }
        }
        /**
         * Yes starts deleteConversation for this conversation, and No only closes the dialog; an
         * exception while building the dialog is printed instead of being shown.
         */
        public void removeConversationMessage(final Conversation conversation)
        {
            try
            {
                // Inserts the string for "message" into the placeholder of the delete confirmation
                // text.
                String csMessage = String.format(getResources ().getString (R.string.id_do_you_want_to_delete_text),getResources ().getString (R.string.id_message));
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        new ContextThemeWrapper(myContext,
                                android.R.style.Theme_DeviceDefault_Light_Dialog));

                alertDialogBuilder.setMessage(csMessage);
                alertDialogBuilder.setTitle(getResources ().getString (R.string.id_do_you_want_to_delete));
                alertDialogBuilder
                        .setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                deleteConversation(conversation);
                                dialog.cancel();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.cancel();
                            }
                        });
                android.app.AlertDialog alertDialog = alertDialogBuilder.create();
                // show alert dialog
                alertDialog.show();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    /**
     * Shared by deleteConversation, which shows it, and deleteConversationHandler, which dismisses
     * it for every result code.
     */
    ProgressDialog progressDialog ;
        public void deleteConversation(final Conversation conversation)
        {
            // A list of a single ID, which becomes the JSON ids array in the request.
            final ArrayList<String> conversationIds = new ArrayList<>() ;
            conversationIds.add(conversation.csConversationID);
            // The dialog cannot be cancelled or dismissed by touch, so the screen stays blocked
            // until the handler dismisses it.
            progressDialog = ProgressDialog.show(MessagesActivity.this, "", getResources().getString(R.string.id_deleting), true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            Thread t = new Thread(new Runnable() {
                @Override
                public void run()
                {
                    HttpAppRequest request = new HttpAppRequest (myContext);

                    try
                    {
                        JSONObject jsonRootObject = new JSONObject();
                        JSONObject jsonObject = new JSONObject();
                        JSONArray idArray = new JSONArray();
                        for(String currentGroupID : conversationIds)
                        {
                            idArray.put(currentGroupID);
                        }
                        // Group threads are sent as groupchat; single and multi chats are both
                        // sent as chat.
                        if(conversation.eChatType == Conversation.ChatThreadType.eGroup)
                            jsonObject.put("type", "groupchat");
                        else
                            jsonObject.put("type","chat");
                        jsonObject.put("mode", "threads");
                        jsonObject.put("ids", idArray);
                        jsonRootObject.put("data",jsonObject);
                        jsonRootObject.put("lang", CommonMethods.getLangCode());
                        Log.e(AppConstants.TAG, "AppMessage Delete Param = " + jsonRootObject.toString());
                        // The body has the form
                        // {"data":{"type":...,"mode":"threads","ids":[id]},"lang":...} and is sent
                        // as a PUT to the deletexmppmessage endpoint under the release base URL.
                        AppResponse appResponse = request.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deletexmppmessage", jsonRootObject.toString(), true);

                        // Only a 200 response is parsed; any other status skips parsing.
                        if(appResponse.getStatusCode() == 200)
                        {
                            String csData = appResponse.getContentData();
                            Log.e(AppConstants.TAG,csData);
                            jsonRootObject = new JSONObject(csData);
                            JSONObject jsonResult = jsonRootObject.getJSONObject("result");

                            // The local copy is deleted only after the server reports success, and
                            // the parsed reply is then flagged with isConversation before being
                            // handed to the handler.
                            if(jsonResult.has("status") && jsonResult.getString("status").equalsIgnoreCase("success"))
                            {
                                messageModuleParser.deleteSelectedConversationFromDB(conversation.csConversationID);
                                jsonRootObject.put("isConversation", true);
                                deleteConversationHandler.obtainMessage(1, jsonRootObject).sendToTarget ();
                            }
                            else
                            {
                                // still report back so the progress dialog is dismissed
                                deleteConversationHandler.obtainMessage(1, jsonRootObject).sendToTarget ();
                            }
                        }
                        else
                        {
                            // A status other than 200 sends code -1, which the handler handles
                            // only by dismissing the progress dialog, without showing any message.
                            deleteConversationHandler.sendEmptyMessage(-1);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // Any exception, including a reply that is not valid JSON, is reported to
                        // the user with the network failure text under code 0.
                        String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                        deleteConversationHandler.obtainMessage(0, csMessage).sendToTarget();
                    }
                }
            });
            t.start();
        }
        /**
         * Created on the main thread while the activity is built, so the dialog and list updates
         * posted from the delete thread run on the UI thread.
         */
        Handler deleteConversationHandler = new Handler() {
            @Override
            public void handleMessage(Message msg)
            {
                // The progress dialog is dismissed before any code is handled, so it closes
                // whatever the result.
                progressDialog.dismiss();
                switch (msg.what) {

                    case 1:
                        try
                        {
                            JSONObject jsonRoot = (JSONObject) msg.obj;
                            JSONObject jsonObject = jsonRoot.getJSONObject("result");
                            // On success the list is reloaded from the database, where the thread
                            // has already been deleted, so the row disappears.
                            if(jsonObject.has("status"))
                            {
                                String csStatus = jsonObject.getString("status");
                                if(csStatus.equalsIgnoreCase("success"))
                                    getConversationsFromDB();
                            }
                            // A top-level Error field, if present, is shown to the user in a
                            // message box.
                            if(jsonRoot.has("Error"))
                            {
                                jsonRoot.getString("code");
                                CommonMethods.showMessageBox("", jsonRoot.getString("Error"), myContext);
                            }

                        }
                        catch (JSONException e)
                        {
                            CommonMethods.showMessageBox("",e.getMessage(),myContext);
                        }
                        break;
                    case 0:
                        String msgs = (String)msg.obj;
                        CommonMethods.showMessageBox("",msgs,myContext) ;
                        break;
                }
            }
        };
        /**
         * Returns the position of the first listed conversation whose ID matches, ignoring case,
         * or -1 if there is none; the receiver uses this to replace a conversation in place.
         */
        public int getConversationIndex(Conversation conversation)
        {
            int nIndex = -1 ;
            for(int i = 0 ;i < conversationList.size(); i++)
            {
                Conversation currentConversation = conversationList.get(i);
                if(currentConversation.csConversationID.equalsIgnoreCase(conversation.csConversationID))
                {
                    nIndex = i ;
                    break;
                }
            }
            return nIndex ;
        }

        /*************************
         * popupForInvite is used for show the options for select the datasource from address book or from email account
         *************************/
        public void popupForInvite()
        {
            // Item order matters: index 0 is the address book and index 1 is email, which the
            // click handler below depends on.
            CharSequence[] colors = {getResources().getString(R.string.id_address_book),getResources().getString(R.string.id_email_address)};
            AlertDialog.Builder sortByBuilder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext,
                            android.R.style.Theme_DeviceDefault_Light_Dialog));
            sortByBuilder.setTitle(getResources().getString(R.string.id_invite_your_friends_to_workapp));
            sortByBuilder.setItems(colors, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Opens the matching invite screen and then closes the chooser.
                            if(which == 0)
                            {
                                Intent intent = new Intent(myContext, InviteContactActivity.class);
                                startActivity(intent);
                            }
                            else if(which == 1)
                            {
                                Intent intent = new Intent(myContext, InviteEmailActivity.class);
                                startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            sortByBuilder.show();
        }
    }
