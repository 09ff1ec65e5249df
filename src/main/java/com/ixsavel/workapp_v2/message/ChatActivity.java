/*
 * Runs one chat screen. It loads the thread named by the chat_id extra from the local message
 * database, keeps the messages in memory in ascending time order and shows them through
 * ChatAdapter in a RecyclerView that stacks from the bottom. Database reads, XMPP archive queries
 * and last-seen lookups run on worker threads. The database and archive loads report back through
 * two Handlers created with the activity, which refresh the title, stop the pull-to-refresh
 * spinner and rebuild or notify the adapter. A BroadcastReceiver, registered only between onResume
 * and onPause, merges message updates, typing states and presence for this thread. Helper views
 * for sending, settings, long-press options and forward/delete share the fields here, and onCreate
 * starts a chain of permission requests that onRequestPermissionsResult carries on step by step.
 */
package com.ixsavel.workapp_v2.message;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.OptionType;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SendAttachMessageActivity;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.message.adapter.ChatAdapter;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.DeleteMessages;
import com.ixsavel.workapp_v2.message.classes.ListingInfo;
import com.ixsavel.workapp_v2.message.views.EnquireMessageSettingsView;
import com.ixsavel.workapp_v2.message.views.MessageForwardDeleteView;
import com.ixsavel.workapp_v2.message.views.MessageOptionView;
import com.ixsavel.workapp_v2.message.views.MessageSettingsView;
import com.ixsavel.workapp_v2.message.views.SendMessageView;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xmpp.MyXMPP;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

/**
 * Serves as its own click listener for the back button, the settings icon and the title text, and
 * implements the geolocation listener with two empty callbacks.
 */
public class ChatActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {

    /**
     * Captures or picks photos and videos; the listener set in initPhotoImagePicker sends each
     * usable result to SendAttachMessageActivity.
     */
    ImageVideoPicker imageVideoPicker;
    /**
     * Points at this activity and serves as the Context for views, dialogs, intents and permission
     * checks, including inside anonymous classes where this names the inner object.
     */
    ChatActivity myContext;
    private MessageModuleParser messageModuleParser;
    private RecyclerView recyclerView;
    private LayoutInflater inflater;
    private TextView textUserName;
    private MessageOptionView messageOptionView;
    private View messageOptionPopup;
    /**
     * Text of the message last copied from the long-press popup; it is also placed on the
     * clipboard.
     */
    private String csCopiedMessage = "";
    private String csTitle = "";
    /**
     * Last-seen time of the single-chat contact in seconds since the epoch, as updateLastSeen
     * reads it: 0 shows online, a positive value a time, and the initial -1 hides the status line.
     */
    private long nLastSeen = -1;
    /**
     * Thread id from the chat_id extra; it keys every database query and filters incoming CHAT
     * broadcasts.
     */
    private String csChatID = "";
    /**
     * Prefilled text from the message extra, handed to SendMessageView by updateTitle and cleared
     * when SendMessageView reports OnUpdateConversation.
     */
    private String csMessages = "";
    private String csTempCameraImagePath = "";
    private String csTrackingID = "";
    private TextView text_typing;
    private ChatAdapter chatAdapter;
    private RelativeLayout centerLayout;
    private View messageSettingsPopup;
    private View enquireSettingsPopup;
    private EnquireMessageSettingsView enquireMessageSettingsView;
    /**
     * Messages on screen, oldest first; it is passed to ChatAdapter, and after each change here
     * the adapter is notified or given the list again.
     */
    private ArrayList<AppMessage> messageList = new ArrayList<AppMessage>();
    /**
     * Messages picked in edit mode; forward sends the list whole, delete turns it into ids, and it
     * is cleared whenever edit mode ends.
     */
    private ArrayList<AppMessage> selectedMessagesList = new ArrayList<AppMessage>();
    /**
     * Thread loaded synchronously in init; almost every method branches on its chat type (single,
     * group or multi) or its mode.
     */
    private Conversation conversation;
    private MessageSettingsView messageSettingsView;
    private View sendMessageLayout;
    private View forwardDeleteLayout;
    private SendMessageView sendMessageView;
    /**
     * The other participant of a single chat, chosen by updateSelectedContactSingleChat; presence,
     * last seen, blocking and single-chat archive queries use it.
     */
    private AppContact selectedAppContact = null;
    /**
     * Message last long-pressed; the popup's copy, save, forward and delete actions all act on it.
     */
    private AppMessage selectedMessage = null;
    /**
     * Creator of a group or multi chat, looked up during the background load and passed to
     * GroupDetailActivity.
     */
    private AppContact groupOwner = null;
    /**
     * Listing item id from the id extra, empty when absent; with listingOption and csTrackingID it
     * goes to SendMessageView until OnUpdateConversation clears all three.
     */
    private String csItemID = "";
    /**
     * Listing type resolved from the type extra, or null when the extra is missing.
     */
    private OptionType listingOption = null;
    /**
     * True while messages are being selected for forward or delete; back handling, the bottom bars
     * and the adapter's mode follow it.
     */
    private boolean isEditMode=false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private IntentFilter intentFilter;
    private MyReceiver myReceiver;
    /**
     * Last measured gap between the root view and the main layout, so the layout listener reacts
     * only when that gap changes.
     */
    private int nHighDiff=0;
    /**
     * Counts pull-to-refresh gestures; reset to 0 in onCreate.
     */
    private int refreshCount=0;
    View navigation;
    View menu_navigation;
    MenuNavigationPanel menuNavigationPanel;
    /**
     * Bar obtained in navigationBarInit on every resume; it stays null until the first resume,
     * which is why onDestroy checks it.
     */
    BottomNavigationBar bottomNavigationBar=null;

    /**
     * Launcher for SendAttachMessageActivity; on RESULT_OK it calls updateDBAndUI. All launchers
     * are registered from init during onCreate, since registerForActivityResult has to be called
     * before the activity starts.
     */
    ActivityResultLauncher<Intent> sendMessageActivityResult = null;

    /**
     * Launcher for group details, used by the title click and by both settings popups; an
     * isUpdated result reloads group info and newer messages.
     */
    ActivityResultLauncher<Intent> groupInfoActivityResult = null;

    ActivityResultLauncher<Intent> editContactActivityResult = null;

    /**
     * Launcher for ViewContactActivity, opened from the title in a single chat; an isUpdated
     * result reloads newer messages.
     */
    ActivityResultLauncher<Intent> viewContactActivityResult = null;

    /**
     * Side menu drawer, locked closed so it cannot be swiped open; it opens only through the
     * bottom bar's menu button and closes through back, that button or the panel's close callback.
     */
    DrawerLayout drawer;
    /**
     * Owner id from the csChatOwnerID extra, passed to both settings views and to SendMessageView.
     */
    private String csChatOwnerID;

    /**
     * Handles the end of archive and older-page loads: refreshes the title and stops the refresh
     * spinner on the UI thread, where the activity creates it. The weak reference keeps this
     * static handler from holding the activity itself.
     */
    private static class GetOldMessageDBHandler extends Handler
    {
        WeakReference<ChatActivity> activityWeakReference;

        private GetOldMessageDBHandler(ChatActivity activity)
        {
            activityWeakReference=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatActivity chatActivity=activityWeakReference.get();
            chatActivity.updateTitle();
            chatActivity.swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Shared by getArchiveMessages and getOldMessages; the message code is not read.
     */
    Handler getOldMSgDBHandler = new GetOldMessageDBHandler(this);

    /**
     * Receives the results of getConversationFromDB and getOldMessages. A what of 1 carries a
     * scroll position in obj and updates the adapter; a what of 0 only refreshes the title, unread
     * badge and single-chat status. As an inner class it also reaches the outer activity directly,
     * as in the ShowNewArrivedMessage call.
     */
    private class ThreadFromDBHandler extends Handler
    {

        WeakReference<ChatActivity> activityWeakReference;

        private ThreadFromDBHandler(ChatActivity activity)
        {
            activityWeakReference=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            ChatActivity chatActivity = activityWeakReference.get();
            chatActivity.updateTitle();
            chatActivity.swipeRefreshLayout.setRefreshing(false);
            // getConversationFromDB marks the thread read before posting here, so the badge drops
            // this thread's unread count.
            chatActivity.bottomNavigationBar.updateUnReadMessage();

            if (msg.what == 1) {

                // Set from getConversationFromDB or getOldMessages; -1 means no scroll target, and
                // then the adapter is only notified, unless the chat opened empty and has none.
                int nScrollPos = (Integer) msg.obj;
                chatActivity.bottomNavigationBar.updateUnReadMessage();
                // Runs before the adapter update, against a list already grown by the posted
                // merge; for example, 10 shown with the last visible at index 9, plus one new
                // message, makes 11 and scrolls to index 10.
                ShowNewArrivedMessage();
                if (nScrollPos >= 0 || chatActivity.chatAdapter == null) {
                    chatActivity.populateMessageListAdapter();
                } else {
                    chatActivity.chatAdapter.notifyDataSetChanged();
                }
            }

            // Returns at once for group and multi chats; single chats also refresh last seen and
            // block status.
            chatActivity.updateTopLeftMenu();
        }
    }

    Handler threadFromDBHandler = new ThreadFromDBHandler(this);

    /**
     * Handles two actions for the open thread. CHAT broadcasts for other thread ids are ignored;
     * for this one, a message id replaces or inserts that message, a chat state shows typing or
     * restores last seen, and anything else reloads messages. CHAT_PRESENCE shows offline when the
     * single-chat contact becomes unavailable.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if(action != null && action.equalsIgnoreCase("com.ixsavel.workapp.CHAT")) {
                Logger.errorLog("MyReceiver csChatId = " + csChatID);
                String csChatId = intent.getExtras().getString("thread_id");
                String csOwnerId = intent.getExtras().getString("user_id");
                String csMessageId = intent.getExtras().getString("Message_id");
                // The isAsc extra becomes isLatestMessage for getConversationFromDB: true loads
                // messages newer than the last shown one, false older than the first.
                boolean isArchiveBacch = intent.getExtras().getBoolean("isAsc",false);
                String chatStatus = intent.getExtras().getString("ChatState");

                if (csChatId != null && csChatId.equalsIgnoreCase(csChatID)) {

                    // With no adapter built yet, a message-id broadcast skips this branch and
                    // falls to the chat-state test or, with no state, to a reload from the
                    // database.
                    if (csMessageId != null && csMessageId.length() > 0 && chatAdapter != null) {

                        // The stored copy is read back by thread and message id, since the
                        // broadcast carries only ids.
                        AppMessage appMessage = messageModuleParser.getMessageFromID(csChatId, csMessageId);

                        if(appMessage != null) {

                            updateMessage(csMessageId, appMessage);
                        }
                    }
                    else if(chatStatus != null && chatStatus.length() > 0) {

                        // Only the composing state shows typing text; every other chat state
                        // replaces it with the last-seen line.
                        if(chatStatus.equalsIgnoreCase(ChatState.composing.toString())) {

                            String csName = "";

                            if (csOwnerId != null) {

                                // In group chats the sender's first name and a space come before
                                // the typing text; single and multi chats show the text alone.
                                if (conversation.eChatType == Conversation.ChatThreadType.eGroup) {

                                    AppContact appContact = messageModuleParser.getContactFromDB(csOwnerId, false);

                                    if (appContact != null) {
                                        csName = appContact.csFirstName + " ";
                                    }
                                }
                            }

                            String csText = csName + getResources().getString(R.string.id_typing);
                            text_typing.setText(csText);
                            text_typing.setVisibility(View.VISIBLE);
                        }
                        else {

                            updateLastSeen();
                        }
                    }
                    else {

                        // Neither a message id nor a chat state: the thread changed in some other
                        // way, so messages are reloaded without the unread-based scroll.
                        getConversationFromDB(isArchiveBacch,true);
                    }
                }
            }
            else if(action != null && action.equalsIgnoreCase("com.ixsavel.workapp.CHAT_PRESENCE")) {

                String csJabberId = intent.getExtras().getString("jabber_id");
                String csPresenceType = intent.getExtras().getString("presence_type");

                // Only single chats follow presence, and only for the other participant's JID
                // compared without case; presence types other than unavailable leave the status
                // line as it is.
                if(conversation.eChatType == Conversation.ChatThreadType.eSingle && csJabberId.equalsIgnoreCase(selectedAppContact.csEJabberedId.toString()))
                {
                    if(csPresenceType.equalsIgnoreCase(Presence.Type.unavailable.toString())) {

                        String csText = getResources().getString(R.string.id_offline);
                        text_typing.setText(csText);
                        text_typing.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

    }


    /**
     * Registers the receiver for the visible period, hides the send bar when the current user has
     * left the thread, and reattaches the bottom bar, whose receiver onPause unregisters.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        registerReceiver(myReceiver, intentFilter);

        if(messageModuleParser.isUserHasLeft(csChatID,AppConstants.appContact.csUserID)) {

            sendMessageLayout.setVisibility(View.GONE);
        }
        navigationBarInit();
    }

    /**
     * Reads the thread and listing extras, builds all views through init and the side menu,
     * prepares the receiver filter, watches layout changes for the soft keyboard and starts the
     * first background load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The Holo theme has to be set before super.onCreate and setContentView, or it does not
        // apply to the inflated views.
        if(CommonMethods.isBuildBelowLollipop()) {

            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acivity_chat);

        refreshCount=0;
        csChatID = getIntent().getStringExtra("chat_id");
        csMessages = getIntent().getStringExtra("message");
        csTrackingID = getIntent().getStringExtra("csTrackingID");
        csItemID = getIntent().getStringExtra("id");
        String csType = getIntent().getStringExtra("type");
        csChatOwnerID= getIntent().getStringExtra("csChatOwnerID");
        // Publishes the open thread in a static field of CommonMethods.
        CommonMethods.csCurrentChatId = csChatID;

        myContext = this;

        if(csType == null) {

            listingOption = null;
        }
        else {

            listingOption = ListingOptions.getListingType(csType, this);
        }

        // A missing id extra becomes an empty string, so later length checks and string passing
        // see no null.
        if(csItemID == null) {

            csItemID = "";
        }

        // init runs before the menu setup and before any background load, because it loads
        // conversation, which the loads and receiver read.
        init();
        MenuNavigationInit();

        // Created and given both actions here, but registered only in onResume and unregistered in
        // onPause.
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter("com.ixsavel.workapp.CHAT");
        intentFilter.addAction("com.ixsavel.workapp.CHAT_PRESENCE");

        final RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.main);

        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // heightDiff is the part of the root view not covered by the main layout, and
                // contentViewTop is the bottom edge of the content frame; a gap wider than that
                // edge is read as the keyboard being open.
                int heightDiff = mainLayout.getRootView().getHeight() - mainLayout.getHeight();
                int contentViewTop = getWindow().findViewById(android.R.id.content).getBottom();

                // Acting only on a changed gap keeps repeated layout passes from toggling the same
                // views again.
                if (nHighDiff != heightDiff) {

                    nHighDiff=heightDiff;
                    // Soft keyboard is shown: hide the bottom bar and popups
                    if (heightDiff > contentViewTop) {

                        navigation.setVisibility(View.GONE);
                        messageSettingsPopup.setVisibility(View.GONE);
                        enquireSettingsPopup.setVisibility(View.GONE);
                        messageOptionPopup.setVisibility(View.INVISIBLE);
                    } else {

                        // Keyboard closed: the bottom bar returns and the send view's pauseChat is
                        // called.
                        navigation.setVisibility(View.VISIBLE);

                        sendMessageView.pauseChat();

                        getResources().getBoolean(R.bool.isTablet);
                    }
                }
            }
        });

        // isLatestMessage true with a still empty messageList makes the worker read the latest
        // batch; bFromService false lets it compute a scroll position from the unread count.
        getConversationFromDB(true, false);
    }

    /**
     * Mirrors onResume: this screen's receiver and the bar's receiver are both unregistered, so no
     * broadcasts reach a paused screen.
     */
    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(myReceiver);
        bottomNavigationBar.unRegisterBroadCastReciver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {


        // Back closes the drawer first, then leaves edit mode, and only then leaves the screen.
        if(drawer.isDrawerOpen(menu_navigation)){

            drawer.closeDrawer(menu_navigation);
        }
        else {


            // Same clean-up as the header back button: selection cleared, adapter told, send bar
            // shown, forward/delete bar hidden.
            if (isEditMode) {

                isEditMode = false;
                selectedMessagesList.clear();
                chatAdapter.updateEditMode(isEditMode);
                chatAdapter.notifyDataSetChanged();
                sendMessageLayout.setVisibility(View.VISIBLE);
                forwardDeleteLayout.setVisibility(View.GONE);
            } else {

                // As the task root, finishing would leave the app, so a confirmation dialog comes
                // first.
                if (myContext.isTaskRoot()) {
                    Log.e(AppConstants.TAG, "This is root activity");
                    exitMessage();
                } else {
                    super.onBackPressed();
                }

            }
        }
    }

    /**
     * Light-themed dialog: Yes finishes the activity, No only dismisses; an exception while
     * building it is printed and the screen stays open.
     */
    public void exitMessage() {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    finish();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
        catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Builds the parser, picker and child views, reads the conversation synchronously, sets the
     * title, queues archive fetches, wires pull-to-refresh, starts the permission chain and
     * registers the result launchers.
     */
    public void init() {

        messageModuleParser = new MessageModuleParser(myContext);
        imageVideoPicker = new ImageVideoPicker(this);

        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        ImageView imageSettings = (ImageView) findViewById(R.id.imageSettings);
        centerLayout = (RelativeLayout) findViewById(R.id.centerLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        text_typing = (TextView) findViewById(R.id.text_typing);
        textUserName = (TextView) findViewById(R.id.textUserName);
        textUserName.setSelected(true);
        textUserName.setOnClickListener(this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // The child views must exist before updateTitle below, which pushes conversation data into
        // sendMessageView and the settings views.
        sendMessageViewInit();
        messageSettingsInit();
        enquireMessageSettingsInit();
        messageOptionView();
        messageForwardDeleteView();

        NonScrollLayoutManager layoutManager = new NonScrollLayoutManager(myContext);
        // Stacking from the end keeps the newest message at the bottom and lets a short list sit
        // against the send bar.
        layoutManager.setStackFromEnd(true);

        recyclerView.setLayoutManager(layoutManager);
        // Any change of scroll state hides all three popups.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {

                messageOptionPopup.setVisibility(View.INVISIBLE);
                messageSettingsPopup.setVisibility(View.GONE);
                enquireSettingsPopup.setVisibility(View.GONE);

                super.onScrollStateChanged(rv, newState);
            }
        });

        // Loaded on the UI thread before any worker starts, so every later read of conversation
        // finds it set.
        conversation = messageModuleParser.getConversationFromDB(csChatID);

        // Enquiry threads fetch their listing name in the background, and the callback replaces
        // the title.
        if(conversation.eMode == Conversation.ConversationMode.ENQUIRY) {

            updateThreadName();
        }
        updateTitle();

        // With a last message known, archive requests start: older history as well when the
        // database holds at most one message, and newer history after that message's time in every
        // case; a count of 1 sends both, a count of 5 only the newer one.
        if(conversation.appMessage != null) {

            long nTotalMessageCount = messageModuleParser.getTotalMessageCount(csChatID);

            if(nTotalMessageCount <= 1) {

                getArchiveMessages(true, conversation.appMessage.nMessageDateTime);
            }
            getArchiveMessages(false,conversation.appMessage.nMessageDateTime);
        }

        btnBack.setOnClickListener(this);
        imageSettings.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        getOldMessages();
                        refreshCount++;
                    }
                }
        );

        // A 10 px pull is enough to start getOldMessages.
        swipeRefreshLayout.setDistanceToTriggerSync(10);
        // Starts the permission chain; onRequestPermissionsResult carries it on after each answer.
        TakePhotoPermission();
        initPhotoImagePicker();
        // Called during onCreate, which registerForActivityResult requires.
        registerActivityResults();
    }

    /**
     * Wires the side menu: locked closed, panel initialised with an event name, and the panel's
     * close callback closes the drawer.
     */
    public void MenuNavigationInit() {

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = (View) findViewById(R.id.menu_navigation_panel);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("VIEW_WORKER_PROFILE");

        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {

                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    /**
     * Popup for single and multi chats; group chats use the enquiry popup instead. Its listener
     * opens group details through groupInfoActivityResult, finishes on exit and hides popups on
     * request.
     */
    public void messageSettingsInit() {

        messageSettingsView = new MessageSettingsView(myContext);

        messageSettingsPopup = findViewById(R.id.messageSettingsPopup);
        messageSettingsView.MessageSettingsViewInit(messageSettingsPopup,csChatOwnerID);
        messageSettingsView.addListener(new MessageSettingsView.MessageSettingsListener() {
            @Override
            public void OnOpenViewGroup(Intent myInt) {

                groupInfoActivityResult.launch(myInt);

            }

            @Override
            public void OnExit() {

                finish();
            }

            @Override
            public void hidePopups() {

                sendMessageView.pauseChat();
                messageSettingsPopup.setVisibility(View.GONE);
                messageOptionPopup.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Takes csChatID and csChatOwnerID at construction, so it must run after onCreate reads the
     * extras, as it does through init.
     */
    public void enquireMessageSettingsInit() {

        enquireMessageSettingsView = new EnquireMessageSettingsView(myContext,csChatID,csChatOwnerID);

        enquireSettingsPopup = findViewById(R.id.enquireSettingsPopup);
        enquireMessageSettingsView.EnquireMessageSettingsViewInit(enquireSettingsPopup);
        enquireMessageSettingsView.addListener(new EnquireMessageSettingsView.MessageSettingsListener() {
            @Override
            public void OnOpenViewGroup(Intent myInt) {

                groupInfoActivityResult.launch(myInt);
            }

            @Override
            public void OnExit() {
                finish();
            }

            @Override
            public void hidePopups() {

                sendMessageView.pauseChat();
                enquireSettingsPopup.setVisibility(View.GONE);
                messageOptionPopup.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Hooks the long-press popup. Copy puts selectedMessage's text on the clipboard, save
     * downloads its image, and forward and delete both enter edit mode with selectedMessage
     * already chosen; the action itself then comes from the forward/delete bar.
     */
    public void messageOptionView() {

        messageOptionView = new MessageOptionView(myContext);

        messageOptionPopup = findViewById(R.id.messageOptionPopup);
        messageOptionView.MessageOptionViewInit(messageOptionPopup);
        messageOptionView.addListener(new MessageOptionView.MessageOptionListener() {
            @Override
            public void OnCopyClick() {

                // Records an analytics event for the copy before the popups close.
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_SELECT","DropDown_Functions","Copy");

                messageOptionPopup.setVisibility(View.INVISIBLE);
                messageSettingsPopup.setVisibility(View.GONE);
                csCopiedMessage = selectedMessage.csMessageText;
                CommonMethods.addToClipBoard(csCopiedMessage, myContext);
            }

            @Override
            public void OnSaveClick() {

                messageOptionPopup.setVisibility(View.INVISIBLE);
                messageSettingsPopup.setVisibility(View.GONE);
                downloadImage();
            }

            @Override
            public void OnForwardClick() {

                messageOptionPopup.setVisibility(View.INVISIBLE);
                messageSettingsPopup.setVisibility(View.GONE);

                sendMessageLayout.setVisibility(View.GONE);
                forwardDeleteLayout.setVisibility(View.VISIBLE);

                // Forward and delete start identically; further messages join through the
                // adapter's select callbacks while edit mode lasts.
                selectedMessagesList.add(selectedMessage);
                isEditMode = true;
                chatAdapter.updateEditMode(isEditMode);
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnDeleteClick() {

                messageOptionPopup.setVisibility(View.INVISIBLE);
                messageSettingsPopup.setVisibility(View.GONE);

                sendMessageLayout.setVisibility(View.GONE);
                forwardDeleteLayout.setVisibility(View.VISIBLE);

                selectedMessagesList.add(selectedMessage);
                isEditMode = true;
                chatAdapter.updateEditMode(isEditMode);
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Bar shown in edit mode. Forward hands the whole selection to ShareMessageActivity and leaves
     * edit mode on; delete collects the ids and asks for confirmation, and does nothing when
     * nothing is selected.
     */
    public void messageForwardDeleteView() {

        MessageForwardDeleteView messageForwardDeleteView = new MessageForwardDeleteView(myContext);

        forwardDeleteLayout = findViewById(R.id.forwardDeleteLayout);
        messageForwardDeleteView.MessageForwardDeleteViewInit(forwardDeleteLayout);
        messageForwardDeleteView.addListener(new MessageForwardDeleteView.MessageForwardDeleteListener() {
            @Override
            public void OnForwardClick() {

                Intent myInt = new Intent(myContext, ShareMessageActivity.class);
                // The ArrayList goes as a Serializable extra, so each AppMessage has to be
                // serializable as well.
                myInt.putExtra("messagesList", selectedMessagesList);
                myInt.putExtra("isForward", true);
                startActivity(myInt);
            }

            @Override
            public void OnDeleteClick() {

                if (selectedMessagesList.size()>0){

                    ArrayList<String> csMessageIDs = new ArrayList<>();

                    for (AppMessage appMessage:selectedMessagesList){

                        csMessageIDs.add(appMessage.csMessageID);
                    }
                    removeMessages(csMessageIDs);
                }
            }
        });
    }

    /**
     * OnUpdateConversation clears the listing context and reloads newer messages; attachment
     * choices route to the camera, gallery and video methods here.
     */
    public void sendMessageViewInit() {

        sendMessageView = new SendMessageView(myContext);

        sendMessageLayout = findViewById(R.id.sendMessageLayout);
        sendMessageView.sendMessageViewInit(sendMessageLayout, inflater);
        sendMessageView.addListener(new SendMessageView.SendMessageListener() {

            @Override
            public void OnUpdateConversation() {

                // Cleared before updateDBAndUI, so the updateTitle that its reload triggers passes
                // empty values to SendMessageView.
                csMessages = "";
                csItemID = "";
                csTrackingID="";
                listingOption = null;

                updateDBAndUI();
            }

            @Override
            public void hidePopups() {

                sendMessageView.pauseChat();
                messageSettingsPopup.setVisibility(View.GONE);
            }

            @Override
            public void onAddAttachment(CommonEnum.AttachmentOption type) {

                switch (type) {

                    case eCameraPhoto:
                        TakePhoto();
                        break;
                    case eStoragePhoto:
                        takePhotoFromGallery();
                        break;
                    case eCameraVideo:
                        recordVideo();
                        break;
                    case eStorageVideo:
                        takeVideoFromGallery();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Runs on every resume: finds the bottom bar view, attaches the bar to this screen with the
     * message tab selected, and makes its menu button toggle the side drawer.
     */
    public void navigationBarInit() {

        navigation =  findViewById(R.id.navigation);

        // Obtained from the application each time rather than created here.
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext,navigation);
        bottomNavigationBar.setEventName("MESSAGE_VIEW");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMessage);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarOptions) {

            }

            @Override
            public void onMenuClick() {

                if(drawer.isDrawerOpen(menu_navigation)){

                    drawer.closeDrawer(menu_navigation);
                }
                else {

                    drawer.openDrawer(menu_navigation);
                }
            }
        });
    }

    /**
     * Every click first hides the option popup and calls pauseChat, then dispatches by view id.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        messageOptionPopup.setVisibility(View.INVISIBLE);
        sendMessageView.pauseChat();

        // Matches onBackPressed's edit-mode branch, but outside edit mode it finishes at once
        // without the root-task dialog.
        if (id == R.id.btn_back) {

            CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW","Header_Tab_Bar","Close");

            messageSettingsPopup.setVisibility(View.GONE);

            if (isEditMode) {

                isEditMode = false;
                selectedMessagesList.clear();
                chatAdapter.updateEditMode(isEditMode);
                chatAdapter.notifyDataSetChanged();
                sendMessageLayout.setVisibility(View.VISIBLE);
                forwardDeleteLayout.setVisibility(View.GONE);
            } else {

                finish();
            }
        } else if (id == R.id.imageSettings) {

            // Group chats toggle the enquiry popup; single and multi chats toggle the message
            // settings popup.
            if(conversation.eChatType == Conversation.ChatThreadType.eGroup)
            {
                if (enquireSettingsPopup.getVisibility() == View.VISIBLE) {

                    enquireSettingsPopup.setVisibility(View.GONE);
                }
                else {

                    enquireSettingsPopup.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if (messageSettingsPopup.getVisibility() == View.VISIBLE) {

                    messageSettingsPopup.setVisibility(View.GONE);
                }
                else {

                    messageSettingsPopup.setVisibility(View.VISIBLE);
                }
            }
        }
        else if (id == R.id.textUserName) {

            // Group and multi chats open GroupDetailActivity with members, owner, group data,
            // state, creation date and mode; single chats open the other contact.
            if (conversation.eChatType != Conversation.ChatThreadType.eSingle) {

                Intent intent = new Intent(myContext, GroupDetailActivity.class);
                intent.putExtra("appContacts", conversation.appContactList);
                intent.putExtra("csChatID", csChatID);
                intent.putExtra("groupOwner", groupOwner);

                // Without group info the current title goes as the group name, with an empty id
                // and image.
                if (conversation.groupInfo != null) {

                    intent.putExtra("csGroupName", conversation.groupInfo.csGroupName);
                    intent.putExtra("csGroupID", conversation.groupInfo.csGroupID);
                    intent.putExtra("csGroupImage",conversation.groupInfo.mediaInfo != null ? conversation.groupInfo.mediaInfo.csMediumPath : "");
                }
                else {

                    intent.putExtra("csGroupName", csTitle);
                    intent.putExtra("csGroupID", "");
                    intent.putExtra("csGroupImage","");
                }

                int eConversationState = conversation.eState.getValue();
                intent.putExtra("eConversationState",conversation.eState.getValue());
                intent.putExtra("created_date",conversation.createdDate);

                intent.putExtra("eChatMode",conversation.eMode.getValue());

                groupInfoActivityResult.launch(intent);

            }
            else {

                Intent myInt = new Intent(myContext, ViewContactActivity.class);
                myInt.putExtra("appContact", selectedAppContact);
                myInt.putExtra("csChatID", csChatID);
                myInt.putExtra("eChatMode",conversation.eMode.getValue());
                viewContactActivityResult.launch(myInt);

            }
        }
    }

    /**
     * Sets the picker callbacks. Captured and picked images go to SendAttachMessageActivity
     * through sendMessageActivityResult; videos are measured first and sent only at 30 seconds or
     * less; multi-image picks do nothing.
     */
    public void initPhotoImagePicker() {

        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {

            @Override
            public void onCaptureImage(String imagePath) {

                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onSingleImagePick(String imagePath) {

                // An empty or null path sends nothing.
                if (imagePath != null && imagePath.length() > 0) {

                    Intent intent = new Intent(myContext, SendAttachMessageActivity.class);
                    intent.putExtra("chat_id", csChatID);
                    intent.putExtra("csTempImagePath", imagePath);
                    intent.putExtra("isVideo", false);
                    sendMessageActivityResult.launch(intent);
                }
            }

            @Override
            public void onImagePick(ArrayList<String> imageList) {


            }

            @Override
            public void onRecordVideo(String videoPath) {

                ArrayList<String> imageList = new ArrayList<String>();

                if (videoPath != null && videoPath.length() > 0) {

                    // MediaPlayer.create returns null when the file cannot be prepared, and the
                    // callback then ends with nothing sent; a created player is released right
                    // after its duration is read.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
                    if (mp == null) {
                        return;
                    }
                    int duration = mp.getDuration();
                    mp.release();
                    // Integer division drops the remainder, so a 30.9 s video gives 30 and is
                    // sent, while a 31.0 s one gives 31 and shows the error toast.
                    int nDuration = duration / 1000;

                    if (nDuration > 30) {

                        String eMsg = myContext.getResources().getString(R.string.id_max_size_video_error);

                        Toast.makeText(myContext, eMsg, Toast.LENGTH_LONG).show();

                    } else {

                        Intent intent = new Intent(myContext, SendAttachMessageActivity.class);
                        intent.putExtra("chat_id", csChatID);
                        intent.putExtra("csTempImagePath", videoPath);
                        intent.putExtra("isVideo", true);
                        intent.putExtra("nDuration", nDuration);
                        sendMessageActivityResult.launch(intent);
                    }

                }
            }

            // Only the first video in the list is used; any exception while measuring it is caught
            // and printed.
            @Override
            public void onVideoPick(ArrayList<String> videoList) {

                try {

                    if (videoList.size() > 0) {

                        String videoPath = videoList.get(0);

                        if (videoPath != null && videoPath.length() > 0) {

                            MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
                            int duration = mp.getDuration();
                            mp.release();
                            int nDuration = duration / 1000;

                            if (nDuration > 30) {

                                String eMsg = getResources().getString(R.string.id_max_size_video_error);

                                Toast.makeText(myContext, eMsg, Toast.LENGTH_LONG).show();

                            } else {

                                nDuration = duration / 1000;
                                Intent intent = new Intent(myContext, SendAttachMessageActivity.class);
                                intent.putExtra("chat_id", csChatID);
                                intent.putExtra("csTempImagePath", videoPath);
                                intent.putExtra("isVideo", true);
                                intent.putExtra("nDuration", nDuration);
                                sendMessageActivityResult.launch(intent);
                            }

                        }
                    }
                }
                catch (Exception e){

                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Only an existing, non-empty file is sent on; in any other case nothing happens, and
     * exceptions are printed.
     */
    public void parseImageCameraResponse(String imagePath) {

        try {

            File file = new File(imagePath);

            if (file.exists() && file.length() > 0) {

                Intent intent = new Intent(myContext, SendAttachMessageActivity.class);
                intent.putExtra("chat_id", csChatID);
                intent.putExtra("csTempImagePath", imagePath);
                intent.putExtra("isVideo", false);
                sendMessageActivityResult.launch(intent);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void takePhotoFromGallery() {

        imageVideoPicker.pickSingleImage();
    }

    /**
     * Gets the target file from CommonMethods and passes its absolute path to the picker; a
     * failure is logged rather than thrown.
     */
    public void TakePhoto() {

        try {

            File file = CommonMethods.getPathForCameraImage(this);
            imageVideoPicker.TakePhoto(file.getAbsolutePath());

        } catch (Exception e) {

            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    public void takeVideoFromGallery() {

        imageVideoPicker.pickSingleVideoFromGallery();
    }

    /**
     * The 30-second limit given to the recorder matches the check in onRecordVideo.
     */
    private void recordVideo() {

        int nDuration = 30;

        imageVideoPicker.recordVideo(nDuration);
    }

    /**
     * Pull-to-refresh path on the UI thread. It pages older messages from the database before the
     * first shown one, and asks the server archive only when the database has none. With an empty
     * list there is no anchor time, so the spinner just stops.
     */
    public void getOldMessages() {

        if (messageList.size() == 0) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        ArrayList<AppMessage> appMessageList = messageModuleParser.getMessageList(csChatID, messageList.get(0).nMessageDateTime, true);

        if (appMessageList.size() > 0) {

            messageList.addAll(0, appMessageList);
            // The last index of the prepended batch; 20 older messages give 19, so the handler
            // gives the adapter the full list again.
            int nScrollPos = appMessageList.size() - 1;
            threadFromDBHandler.obtainMessage(1,nScrollPos).sendToTarget();
            // Both handlers are posted: the first updates the list and title, the second stops the
            // spinner.
            getOldMSgDBHandler.sendEmptyMessage(1);
        }
        else {
            getArchiveMessages(true,messageList.get(0).nMessageDateTime);
        }
    }

    /**
     * Runs the XMPP archive query on a new thread. isOld chooses history before or after
     * nMessageDateTime; single chats query the contact's JID, group and multi chats a JID built
     * from the conversation id, with the group flag set. Nothing comes back to this method.
     */
    public void getArchiveMessages(final boolean isOld, final long nMessageDateTime) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if(WorkAppApplication.getInstance().newMyXMPP != null) {

                    // In a single chat, selectedAppContact is set by the updateTitle call in init
                    // before init first calls this method.
                    if (conversation.eChatType == Conversation.ChatThreadType.eSingle) {

                        AppContact appContact = selectedAppContact;
                        WorkAppApplication.getInstance().newMyXMPP.getArchiveMessages(appContact.csEJabberedId, "fsddsf", nMessageDateTime, false,isOld);
                    }
                    else if (conversation.eChatType == Conversation.ChatThreadType.eGroup || conversation.eChatType == Conversation.ChatThreadType.eMulti) {
                        Jid jid = MyXMPP.createJID(conversation.csConversationID);
                        WorkAppApplication.getInstance().newMyXMPP.getArchiveMessages(jid, "fsddsf", nMessageDateTime, true,isOld);
                    }

                }

                // Posted whether or not the XMPP client exists, so the refresh spinner is
                // always stopped.
                getOldMSgDBHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * Loads a batch on a worker thread. isLatestMessage true reads messages newer than the last
     * shown one, false older than the first, and an empty list reads the latest batch. Received
     * messages get displayed markers, the batch is merged on the UI thread, the thread is marked
     * read and a handler message carries the scroll position; bFromService true skips the
     * unread-based position.
     */
    public void getConversationFromDB(final boolean isLatestMessage, final boolean bFromService) {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Without a loaded conversation nothing is read or posted.
                if (conversation == null) {
                    return;
                }

                ArrayList<AppMessage> appMessageList = new ArrayList<>();
                int nScrollPos = -1;

                // With messages shown and isLatestMessage false, messages older than the first
                // shown time are read, and the scroll position is the last index of that batch.
                if (!isLatestMessage && messageList.size() > 0) {

                    appMessageList = messageModuleParser.getMessageList(csChatID, messageList.get(0).nMessageDateTime, true);
                    nScrollPos = appMessageList.size() - 1;

                }
                else if (isLatestMessage && messageList.size() > 0) {

                    appMessageList = messageModuleParser.getMessageList(csChatID, messageList.get(messageList.size()-1).nMessageDateTime, false);


                }
                else {

                    appMessageList = messageModuleParser.getLatestMessages(csChatID);
                }

                for (AppMessage appMessage : appMessageList) {

                    // Markers go out here on the worker thread for every received message in the
                    // batch, before the merge.
                    updateMessageStatusAsDisplayed(appMessage);
                }

                // Every batch is inserted at the front whatever its direction, and sortMessageList
                // puts older and newer batches back into ascending time order. Both run on the UI
                // thread, which the adapter and the receiver read and change the list on, ahead of
                // the handler's message below.
                final ArrayList<AppMessage> loadedList = appMessageList;
                // Sized from both lists before the posted merge runs, so it already counts the
                // batch though messageList has not grown yet.
                int nListSize = messageList.size() + appMessageList.size();
                threadFromDBHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        messageList.addAll(0, loadedList);
                        sortMessageList();
                    }
                });

                // Example: 40 shown plus 10 loaded gives 50; with 3 unread the position is 47, the
                // first unread message, and with none it is 49, the last.
                if(nScrollPos == -1) {

                    if (nListSize > 0 && !bFromService) {

                        long nDBUnRead = messageModuleParser.getUnReadMessageCountForThread(csChatID);
                        int nRemainingSize = (int) nDBUnRead;

                        if (nRemainingSize <= 0) {

                            nScrollPos = nListSize - 1;
                        }
                        else {

                            nScrollPos = nListSize - nRemainingSize;
                        }
                    }
                }

                // For group and multi chats the creator is looked up, passing whether the creator
                // has left the thread; if no contact comes back and the creator is the current
                // user, the user's own contact is used.
                if (conversation.eChatType != Conversation.ChatThreadType.eSingle) {

                    boolean isUserHasLeft = messageModuleParser.isUserHasLeft(csChatID,conversation.csConversationCreatedBy);

                    groupOwner = messageModuleParser.getContactFromDB(conversation.csConversationCreatedBy,isUserHasLeft);

                    if(groupOwner == null) {

                        if(conversation.csConversationCreatedBy.equalsIgnoreCase(AppConstants.appContact.csUserID)) {

                            groupOwner = AppConstants.appContact;
                        }
                    }
                }

                // Marking the thread read here is what the handler's badge refresh then shows.
                messageModuleParser.updateSelectedTreadAsReadInDB(csChatID);

                // Nothing is posted when an older-page read is empty and the database reports
                // history not fully downloaded; otherwise an empty batch posts what 0 and a
                // non-empty one what 1.
                if (appMessageList.size() > 0 || isLatestMessage || messageModuleParser.isAllMessagesDownloaded(csChatID)) {

                    if (appMessageList.size() <= 0) {

                        threadFromDBHandler.obtainMessage(0, nScrollPos).sendToTarget();
                    }
                    else {

                        threadFromDBHandler.obtainMessage(1, nScrollPos).sendToTarget();
                    }
                }
            }
        }).start();
    }

    /**
     * Creates ChatAdapter and its listener on the first call, and later only hands it messageList
     * and notifies. The listener opens listings, tracks selection, syncs edit mode, shows the
     * option popup on long press and hides popups.
     */
    public void populateMessageListAdapter() {

        if (chatAdapter != null) {

            chatAdapter.updateMessagesList(messageList);
            chatAdapter.notifyDataSetChanged();
        }
        else {

            chatAdapter = new ChatAdapter(messageList, conversation, myContext);
            recyclerView.setAdapter(chatAdapter);

            chatAdapter.addChatAdapterListener(new ChatAdapter.ChatAdapterListener() {
                @Override
                public void onOpenListing(AppMessage appMessage) {

                    // Listings for which no intent is built are ignored.
                    Intent openListing = ListingOptions.getViewListingIntent(appMessage.csItemID,"",appMessage.listingType,myContext);
                    if(openListing != null) {

                        startActivity(openListing);
                    }
                }

                @Override
                public void onMessageSelect(AppMessage message) {

                    selectedMessagesList.add(message);
                }

                @Override
                public void onMessageUnSelect(AppMessage message) {

                    // Matches ids without case and removes only the first match; breaking right
                    // after the remove ends the for-each before it touches the changed list.
                    for (AppMessage appMessage : selectedMessagesList) {

                        if(appMessage.csMessageID.equalsIgnoreCase(message.csMessageID)) {

                            selectedMessagesList.remove(appMessage);
                            break;
                        }
                    }
                }

                @Override
                public void onUpdateEditMode(boolean isEdit) {

                    // The adapter changed edit mode itself, so only the flag and the rows are
                    // updated; the bottom bars stay as they are.
                    isEditMode = isEdit;

                    chatAdapter.notifyDataSetChanged();
                }

                @Override
                public void onLongPress(int nCenterY,int nTop,int nLeft,AppMessage appMessage) {

                    selectedMessage = appMessage;
                    updateMessagePopup(nCenterY,nTop,appMessage);
                }

                @Override
                public void onHidePopup() {

                    messageOptionPopup.setVisibility(View.INVISIBLE);
                    messageSettingsPopup.setVisibility(View.INVISIBLE);
                }


            });
        }
    }

    /**
     * Positions the long-press popup inside centerLayout. When the popup fits below the message
     * top it is placed 30 dp above nTop in one style; otherwise it is placed in the other style
     * around nCenterY. The left margin is 80 dp for other people's messages and 50 dp for the
     * user's own.
     */
    public void updateMessagePopup(int nCenterY, int nTop, AppMessage appMessage) {

        int nCenterViewHeight = centerLayout.getHeight();
        messageOptionPopup.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) messageOptionPopup.getLayoutParams();

        boolean isTablet = getResources().getBoolean(R.bool.isTablet);

        Logger.errorLog("nCenterViewHeight = " + nCenterViewHeight);

        int nLeftMargin;

        if(!appMessage.isOwner) {

            nLeftMargin = 80;
        }
        else {

            nLeftMargin = 50;
        }

        // Example: with a 1000 px center area and a 200 px popup, nTop 700 gives 900 and fits
        // below, while nTop 850 gives 1050 and takes the other branch.
        if(nTop + (layoutParams.height) < nCenterViewHeight) {

            messageOptionView.updateView(false);

            if(isTablet) {

                layoutParams.setMargins(CommonMethods.dpToPx(nLeftMargin, myContext), nTop - (CommonMethods.dpToPx(30, myContext)), 0, 0);
            }
            else {

                layoutParams.setMargins(CommonMethods.dpToPx(nLeftMargin, myContext), nTop - (CommonMethods.dpToPx(30, myContext)), 0, 0);
            }
        }
        else {

            messageOptionView.updateView(true);

            if(isTablet) {

                // Tablets place the popup 40 dp above the center line; phones centre it on that
                // line, for example 100 px above it for a 200 px popup.
                layoutParams.setMargins(CommonMethods.dpToPx(nLeftMargin, myContext), nCenterY - (CommonMethods.dpToPx(40,myContext)), 0, 0);
            }
            else {

                layoutParams.setMargins(CommonMethods.dpToPx(nLeftMargin, myContext), nCenterY - (layoutParams.height/2), 0, 0);
            }
        }

        if (appMessage.eAppMessageType != AppMessage.AppMessageType.eImage) {

            // message is not a image, So hide save option
            messageOptionView.hideSaveView();
        }
        else {

            // message is image, So show save option
            messageOptionView.showSaveView();
        }

        // The margins change only after setLayoutParams, which requests the new layout.
        messageOptionPopup.setLayoutParams(layoutParams);
    }

    /**
     * Chooses the title by chat type, lets a non-empty thread name override it for enquiry
     * threads, and pushes conversation and listing context to SendMessageView and to the settings
     * view for that chat type. Single chats first trim the contact list and refresh
     * selectedAppContact.
     */
    public void updateTitle() {

        if(conversation.eChatType == Conversation.ChatThreadType.eSingle) {

            // More than two contacts in a single chat triggers removeContactFromSingleChat.
            if(conversation.appContactList.size() > 2) {

                removeContactFromSingleChat();
            }

            updateSelectedContactSingleChat();

            csTitle = CommonMethods.getContactName(selectedAppContact);
        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eMulti) {

            csTitle = getResources().getString(R.string.id_multiple_recipients);
            String csNames = getResources().getString(R.string.id_to) + " ";

            for (int n = 0; n < conversation.appContactList.size(); n++) {

                AppContact appContact = conversation.appContactList.get(n);

                if(!appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {

                    csNames = csNames + CommonMethods.getContactName(appContact) + ", ";
                }
            }

            csNames = csNames.substring(0,csNames.length() - 2);
        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eGroup) {

            // Group titles come from the group info, which this path expects to be present.
            csTitle = conversation.groupInfo.getName();
        }

        if(conversation.eMode == Conversation.ConversationMode.ENQUIRY) {
            if (conversation.csThreadName.length() > 0) {
                csTitle = conversation.csThreadName;
            }
        }


        sendMessageView.UpdateConversationData(conversation,selectedAppContact,csMessages,csItemID,csTrackingID,listingOption,csChatOwnerID);
        // Group chats configure the enquiry settings view, single chats the message settings view
        // with the other contact, and multi chats the message settings view with the current
        // user's contact.
        if(conversation.eChatType == Conversation.ChatThreadType.eGroup)
        {
            enquireMessageSettingsView.UpdateConversationType(conversation,csTrackingID);
        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eSingle)
        {
            messageSettingsView.UpdateConversationType(conversation,selectedAppContact,csTrackingID);
        }
        else {

            messageSettingsView.UpdateConversationType(conversation,AppConstants.appContact,csTrackingID);
        }
        textUserName.setText(csTitle);
    }

    /**
     * Only single chats continue: the contact list is trimmed, the selected contact refreshed,
     * last seen fetched and the block status copied onto the contact.
     */
    public void updateTopLeftMenu() {

        if(conversation.eChatType != Conversation.ChatThreadType.eSingle) {

            return;
        }

        if(conversation.eChatType == Conversation.ChatThreadType.eSingle) {

            if(conversation.appContactList.size() > 2) {

                removeContactFromSingleChat();
            }

            updateSelectedContactSingleChat();

            getLastSeen();

            boolean isUserBlocked = MyXMPP.isUserBlocked(selectedAppContact.csEJabberedId.toString());

            selectedAppContact.isBlocked = isUserBlocked;
        }
    }


    /**
     * The other user's id is derived from the conversation id by CommonMethods; when no contact
     * matches it, the thread creator is used instead.
     */
    public void updateSelectedContactSingleChat() {

        String csOtherUserID = CommonMethods.getOtherUserID(conversation.csConversationID);

        selectedAppContact = CommonMethods.getContact(conversation.appContactList,csOtherUserID);

        if (selectedAppContact == null) {

            selectedAppContact = CommonMethods.getContact(conversation.appContactList,conversation.csConversationCreatedBy);
        }
    }

    /**
     * Removes the current user's entry, from the database and from memory, only when it is also
     * the id derived as the other user; breaking after the remove stops the for-each over the
     * changed list.
     */
    public void removeContactFromSingleChat() {

        String csOtherUserID = CommonMethods.getOtherUserID(conversation.csConversationID);

        for(AppContact appContact : conversation.appContactList) {

            if(appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {

                if(appContact.csUserID.equalsIgnoreCase(csOtherUserID)) {

                    messageModuleParser.removeUserFromThread(conversation.csConversationID,appContact.csUserID);

                    conversation.appContactList.remove(appContact);

                    break;
                }
            }
        }
    }

    /**
     * Worker thread: reconnects XMPP when not logged in, adds the contact to the roster, reads
     * last seen and updates the text on the UI thread; with no XMPP client it ends without
     * updating.
     */
    public void getLastSeen() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                if (WorkAppApplication.getInstance().getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {

                    WorkAppApplication.getInstance().ConnectXMPP();
                }

                if (WorkAppApplication.getInstance().newMyXMPP == null) {
                    return;
                }

                WorkAppApplication.getInstance().newMyXMPP.addJabberIdAsRoaster(selectedAppContact.csEJabberedId);
                nLastSeen = WorkAppApplication.getInstance().newMyXMPP.getLastSeen(selectedAppContact.csEJabberedId);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        updateLastSeen();
                    }
                });
            }
        }).start();
    }

    /**
     * Turns nLastSeen into status text: 0 is online, a positive value becomes today, yesterday or
     * last seen with a time, and a negative value hides the line.
     */
    public void updateLastSeen() {

        text_typing.setVisibility(View.VISIBLE);

        if(nLastSeen == 0) {

            String csText = getResources().getString(R.string.id_online);
            text_typing.setText(csText);
        }
        else if(nLastSeen > 0) {

            // Now in seconds, matching nLastSeen; both are multiplied by 1000 for Date.
            long nCurrentTimeStamp = System.currentTimeMillis() / 1000;

            String csTime = " " + getResources().getString(R.string.id_at) + " " + CommonMethods.getTimeInString(nLastSeen);
            String csStatusText = "";

            Date lastSeenDate = new Date(nLastSeen * 1000);
            Date currentDate = new Date(nCurrentTimeStamp * 1000);

            if(CommonMethods.isDateEqual(lastSeenDate, currentDate, true)) {

                csStatusText = getResources().getString(R.string.id_today) + csTime;
            }
            else if(CommonMethods.isDateEqual(lastSeenDate, new Date((nCurrentTimeStamp - (60 * 60 * 24)) * 1000), true)) {

                csStatusText = getResources().getString(R.string.id_yesterday) + csTime;
            }
            else {

                csStatusText = getResources().getString(R.string.id_last_seen) + csTime;
            }

            text_typing.setText(csStatusText);
        } else {

            text_typing.setVisibility(View.GONE);
        }
    }

    /**
     * First step of the chain: camera, then media, then storage below Android 13, then audio, then
     * call, ending in showPermissionPopup. Each step either requests and waits for
     * onRequestPermissionsResult, or, when already granted, moves straight to the next.
     */
    public void TakePhotoPermission() {

        if (!PermissionUtils.checkCameraPermission(myContext)) {

            PermissionUtils.requestCameraPermission(myContext);
        } else {

            PickPhotoPermission();
        }
    }

    public void PickPhotoPermission() {

        if (!PermissionUtils.checkMediaPermission(myContext)) {

            PermissionUtils.requestMediaPermission(myContext);
        }
        else {

            // Storage is requested only below Android 13; newer versions skip to audio.
            if(CommonMethods.isBuildBelowAndroid13()) {

                TakeStoragePermission();
            }
            else {

                TakeAudioPermission();
            }

        }
    }

    public void TakeStoragePermission() {

        if (!PermissionUtils.checkStoragePermission(myContext)) {

            PermissionUtils.requestStoragePermission(myContext);
        }
        else {

            TakeAudioPermission();
        }
    }

    public void TakeAudioPermission() {

        if (!PermissionUtils.checkAudioPermission(myContext)) {

            // When a rationale is to be shown, the app settings screen is opened instead of a
            // system request, and the chain goes straight on to the call permission.
            if (ActivityCompat.shouldShowRequestPermissionRationale(myContext, "android.permission.RECORD_AUDIO")) {

                String eTitle = getResources().getString(R.string.id_audio_permission_msg);

                CommonMethods.openAppSettings(eTitle, myContext);
                TakeCallPermission();

            } else {

                PermissionUtils.requestAudioPermission(myContext);
            }

        } else {

            TakeCallPermission();
        }
    }

    /**
     * Last request of the chain; once it is granted, or answered, the summary popup follows.
     */
    public void TakeCallPermission() {

        if (!PermissionUtils.checkCallPermission(myContext)) {

            PermissionUtils.requestCallPermission(myContext);
        } else {

            showPermissionPopup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Continue the permission chain regardless of the user's answer
        switch (requestCode) {

            // Each request code resumes the chain at the step after the request that returned: camera
            // resumes at media, media at storage or audio, storage at audio, audio at call and call at
            // the popup.
            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE: {

                PickPhotoPermission();
                break;
            }

            case PermissionUtils.PERMISSION_STORAGE_REQUEST_CODE: {

                TakeAudioPermission();
                break;
            }

            case PermissionUtils.REQUEST_AUDIO_PERMISSION_CODE: {

                TakeCallPermission();
                break;
            }

            // Takes the same version branch as PickPhotoPermission.
            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE: {

                if(CommonMethods.isBuildBelowAndroid13()) {
                    TakeStoragePermission();
                }
                else {
                    TakeAudioPermission();
                }

                break;
            }

            case PermissionUtils.REQUEST_CALL_PERMISSION_CODE: {

                showPermissionPopup();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Passes every permission of the chain, with STORAGE only below Android 13, to
     * PermissionUtils.showDeniedMessage; both callbacks are empty, so nothing here follows from
     * its result.
     */
    public void showPermissionPopup() {

        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add("CAMERA");
        permissionList.add("MEDIA");
        permissionList.add("CALL");
        permissionList.add("AUDIO");

        if(CommonMethods.isBuildBelowAndroid13()) {

            permissionList.add("STORAGE");
        }

        PermissionUtils.showDeniedMessage(permissionList, myContext, new BasicResponse(){

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Replaces every list entry whose id matches, ignoring case. A message not found is marked
     * displayed, appended and the list sorted by time. A system message then reloads newer
     * messages instead of only notifying the adapter.
     */
    public void updateMessage(String csMessageID, AppMessage appMessage) {

        boolean isFound = false;

        for(int n = 0; n < messageList.size(); n++) {

            if(messageList.get(n).csMessageID.equalsIgnoreCase(csMessageID)) {

                // Removing and adding at the same index keeps the message at its place in the
                // list.
                messageList.remove(n);
                messageList.add(n, appMessage);

                isFound = true;
            }
        }

        if(appMessage != null) {

            if(!isFound) {

                updateMessageStatusAsDisplayed(appMessage);
                messageList.add(appMessage);
                sortMessageList();
                ShowNewArrivedMessage();
            }
        }

        if(appMessage != null && AppMessage.AppMessageType.eSystem.equals(appMessage.eAppMessageType)) {

            getConversationFromDB(true,false);
        }
        else {

            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only messages in the received state get a marker. Single chats send it to whichever of the
     * first two contacts is not the current user; group and multi chats send it to the sender.
     * After a reconnect when logged out, the marker is sent and the stored status set to
     * displayed, only for messages from someone else and only when an XMPP client exists.
     */
    public void updateMessageStatusAsDisplayed(AppMessage appMessage) {

        if (appMessage.eAppMessageStatus != AppMessage.AppMessageStatus.eReceived) {

            return;
        }

        EntityBareJid csEJabberedId = null;

        if(conversation.eChatType == Conversation.ChatThreadType.eSingle) {

            if(conversation.appContactList.size() > 2) {

                removeContactFromSingleChat();
            }

            // Example: contacts [current user, other] give index 1, while [other, current user]
            // keep index 0.
            AppContact appContact = conversation.appContactList.get(0);
            csEJabberedId = conversation.appContactList.get(0).csEJabberedId;

            if (appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {

                appContact = conversation.appContactList.get(1);
                csEJabberedId = conversation.appContactList.get(1).csEJabberedId;
            }
        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eGroup || conversation.eChatType == Conversation.ChatThreadType.eMulti) {

            // In groups and multi-recipient chats the marker goes to the message sender. A sender
            // no longer in the contact list gets no marker.
            AppContact appContact = CommonMethods.getContact(conversation.appContactList,appMessage.csSenderID);

            if (appContact == null) {
                return;
            }
            csEJabberedId = appContact.csEJabberedId;
        }

        if (WorkAppApplication.getInstance().getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {

            WorkAppApplication.getInstance().ConnectXMPP();
        }

        if(!appMessage.csSenderID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {

            if (WorkAppApplication.getInstance().newMyXMPP != null) {

                WorkAppApplication.getInstance().newMyXMPP.sendNormalMessage(AppConstants.appContact.csEJabberedId, csEJabberedId, appMessage.csMessageID, conversation.csConversationID, MyXMPP.MARKER_DISPLAYED, false);
                messageModuleParser.updateMessageStatus(appMessage.csMessageID, conversation.csConversationID, AppMessage.AppMessageStatus.eDisplayed);
            }
        }
    }

    /**
     * Sorts ascending by nMessageDateTime; Collections.sort is stable, so messages with equal
     * times keep their current relative order.
     */
    public void sortMessageList() {

        Collections.sort(messageList, new Comparator<AppMessage>() {

            @Override
            public int compare(AppMessage lhs, AppMessage rhs) {

                Long lhsTime = lhs.nMessageDateTime;
                Long rhsTime = rhs.nMessageDateTime;

                if (lhsTime.compareTo(rhsTime) < 0) {
                    return -1;
                } else if (lhsTime.compareTo(rhsTime) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    public void downloadImage() {

        // Below Android 13, saving requires the legacy write permission. Without it, the
        // permission popup is shown instead.
        if (CommonMethods.isBuildBelowAndroid13() && ContextCompat.checkSelfPermission(myContext, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {

            showPermissionPopup();
        }
        else {

            // Saves selectedMessage's full-size media into the app's external folder, under the
            // file name taken from its path.
            String csFileName = CommonMethods.getFileNameFromPath(selectedMessage.mediaInfo.csMediaFull);
            String csDirectory = CommonMethods.getExternalWorkAppFolderPath(this).getAbsolutePath();
            CommonMethods.downloadFile(selectedMessage.mediaInfo.csMediaFull, csDirectory, csFileName, myContext);
        }
    }

    /**
     * Asks before deleting: Yes hands the ids to deleteSelectedMessages, No only closes the
     * dialog; an exception while building it is printed.
     */
    public void removeMessages(final ArrayList<String> csMessageIDs) {

        try {

            String csMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_messages));

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMessage);
            builder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    deleteSelectedMessages(csMessageIDs);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a send: reloads newer messages, hides the keyboard, and moves a TEMP or
     * UNSPECIFIED thread to DEFAULT, saving it through the parser's shared instance.
     */
    public void updateDBAndUI() {

        getConversationFromDB(true, false);

        CommonMethods.hideSoftKeyboard(myContext);

        switch (conversation.eState) {

            case TEMP:
            case UNSPECIFIED:
                conversation.eState = Conversation.ConversationState.DEFAULT;
                MessageModuleParser.getInstance().addUpdateWAMessageThread(conversation.toMessageThread());
                break;
             default:
                break;
        }
    }

    /**
     * DeleteMessages performs the removal for this chat type and conversation; only on success are
     * the rows deleted locally, the list trimmed, edit mode ended and the adapter refreshed.
     */
    public void deleteSelectedMessages(final ArrayList<String> csMessageIDs) {

        DeleteMessages deleteMessages = new DeleteMessages(myContext,conversation.eChatType,conversation.csConversationID);
        deleteMessages.addListener(new DeleteMessages.DeleteMessagesListener() {
            @Override
            public void OnMessageRemoved(boolean isRemove) {

                if (isRemove) {

                    messageModuleParser.deleteSelectedMessagesFromDB(conversation.csConversationID, csMessageIDs);
                    removeMessageFromList(csMessageIDs);
                    isEditMode = false;
                    selectedMessagesList.clear();
                    chatAdapter.updateEditMode(isEditMode);
                    sendMessageLayout.setVisibility(View.VISIBLE);
                    forwardDeleteLayout.setVisibility(View.GONE);
                    populateMessageListAdapter();
                }
            }
        });
        deleteMessages.deleteMessages(csMessageIDs,false);
    }

    /**
     * Fetches the listing's name when the conversation has a listing id and type. The callback
     * sets the title, stores the name as the thread name and, for groups with group info, as the
     * group name as well.
     */
    public void updateThreadName() {

        String csListingID = conversation.getListingId();
        OptionType listingType = conversation.getListingType(myContext);

        if(csListingID.length() > 0 && listingType != null) {

            ListingInfo listingInfo = new ListingInfo(myContext);
            listingInfo.addListener(new ListingInfo.ListingInfoListener() {
                @Override
                public void OnListingInfo(String csListingName) {

                    textUserName.setText(csListingName);

                    conversation.csThreadName = csListingName;
                    messageModuleParser.addUpdateWAMessageThread(conversation.toMessageThread());

                    if(conversation.eChatType == Conversation.ChatThreadType.eGroup) {

                        if(conversation.groupInfo != null) {

                            conversation.groupInfo.csGroupName = csListingName;
                            messageModuleParser.addUpdateGroupInfoInDB(conversation.groupInfo.csGroupID, conversation.groupInfo.csGroupName, conversation.groupInfo.getImage());
                        }
                    }
                }
            });
            listingInfo.getListingInfo(csListingID, listingType.csOptionID);
        }
    }

    /**
     * For each id removes at most the first matching message; the break ends the inner loop before
     * the shifted indices are visited.
     */
    public void removeMessageFromList(ArrayList<String> csMessageList) {

        for (int n = 0; n < csMessageList.size(); n++) {

            for (int m = 0; m < messageList.size(); m++) {

                if (messageList.get(m).csMessageID.equalsIgnoreCase(csMessageList.get(n))) {

                    messageList.remove(m);
                    break;
                }
            }
        }
    }

    /**
     * Scrolls to the newest message only when the user was at the bottom before it arrived, that
     * is when the last visible position equals size minus 2; with 11 messages and position 9 it
     * scrolls to 10, and with position 5 nothing moves.
     */
    public void ShowNewArrivedMessage() {

        NonScrollLayoutManager layoutManager = (NonScrollLayoutManager)recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findLastVisibleItemPosition();

        if (messageList.size()-2 == firstVisible) {

            recyclerView.scrollToPosition(messageList.size() - 1);
        }
    }

    /**
     * The bar may never have been set if the activity did not resume.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(bottomNavigationBar!=null){

            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }

    /**
     * Registers the launchers; each callback acts only on RESULT_OK and catches exceptions, such
     * as a missing result intent or extras, by printing them.
     */
    public void registerActivityResults() {

        sendMessageActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if(result.getResultCode() == RESULT_OK) {

                            try {
                                updateDBAndUI();
                            }catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                });

        groupInfoActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if(result.getResultCode() == RESULT_OK) {

                            try {
                                Intent data = result.getData();
                                boolean isUpdate = data.getExtras().getBoolean("isUpdated");
                                if(isUpdate){
                                    // Group info is read again from the database by its id before
                                    // the reload, so the title shows the edited group.
                                    conversation.groupInfo = messageModuleParser.getGroupInfoFromDB(conversation.groupInfo.csGroupID);
                                    getConversationFromDB(true, false);
                                }
                            }catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                });


        editContactActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if(result.getResultCode() == RESULT_OK) {

                            try {
                                Intent data = result.getData();
                                boolean isUpdate = data.getExtras().getBoolean("isUpdated");

                                if(isUpdate)
                                    getConversationFromDB(true, false);

                            }catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                });

        viewContactActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        if(result.getResultCode() == RESULT_OK) {

                            try {
                                Intent data = result.getData();
                                boolean isUpdate = data.getExtras().getBoolean("isUpdated");

                                if(isUpdate) {

                                    getConversationFromDB(true, false);
                                    Toast.makeText(myContext,"Back from View Contact Activity", Toast.LENGTH_LONG).show();
                                }

                            }catch (Exception e) {

                                e.printStackTrace();
                            }
                        }
                    }
                });

    }

    /**
     * Geolocation callbacks required by the interface; both are empty.
     */
    @Override
    public void onGetGeoLocation(JSONObject jsonMessage) {

    }

    @Override
    public void onGetGeoLocationFailed(String eTitle) {

    }
}
