package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;
import com.ixsavel.xmpp.XMPPMessageService;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;

// Chat conversation screen: sets up the views and listeners, handles the lifecycle callbacks,
// the exit dialog, and the chat-state notifications sent while the user types or leaves the
// conversation.
public class ViewMessagesActivity extends Activity 
implements View.OnClickListener, UploadFile.UploadFileListener , BlockUnBlockContact.BlockUnBlockListener {

    Intent mXMPPServiceIntent = null;
    ProgressDialog progressDialog;
    LayoutInflater inflater;

    ViewMessagesActivity myContext;

    LinearLayout call_layout;
    LinearLayout add_contact_layout;
    LinearLayout block_contact_layout;
    LinearLayout unblock_contact_layout;
    LinearLayout view_group_layout;
    LinearLayout add_group_layout;
    LinearLayout delete_conversation_layout;
    LinearLayout settings_popup;
    LinearLayout layout_recipients;
    LinearLayout msg_option_popup;
    LinearLayout save_layout;
    LinearLayout copy_layout;
    LinearLayout forward_msg_layout;
    LinearLayout delete_msg_layout;

    RelativeLayout edit_message_layout;
    RelativeLayout forward_remove_layout;
    RelativeLayout left_cell;
    RelativeLayout layout_last_message;
    RelativeLayout text_camera_layout;
    RelativeLayout audio_layout;

    TextView text_user_name;
    TextView text_recipient_names;
    TextView text_typing;
    TextView text_send;
    TextView text_tap_send;
    TextView text_duration;
    TextView text_last_message;
    EditText edit_message;

    ImageView img_camera;
    ImageView img_mic;
    ImageView img_mic_gray;
    ImageView img_message_settings;
    ImageView btn_cancel;
    ImageView img_audio_cancel;
    ImageView img_audio_send;
    ImageView img_audio_stop;
    ImageView img_audio_play;
    ImageView img_remove;
    ImageView img_forward;

    BlockUnBlockContact blockUnBlockContact = null;
    ListView message_list;

    UploadFile uploadFile = null;

    SwipeRefreshLayout swipeRefreshLayout;
    MessageModuleParser messageModuleParser;
    AppContact selectedAppContact = null;
    Conversation conversation;

    MyReceiver myReceiver;
    IntentFilter intentFilter;

    String csChatID = "";
    String csType = "";
    String csItemID = "";
    String csMessages = "";
    String csTrackingID = "";

    View navigation;
    BottomNavigationBar bottomNavigationBar;

    int nHighDiff = 0;
    int RefreshCount = 0;

    public void exitMessage() {
        try {
            // The wrapper gives the dialog the device-default light dialog theme whatever the
            // activity theme is.
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
            builder.setTitle(getResources().getString(R.string.id_confirm_exit));
            builder.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            finish();
                            dialog.cancel();
                        }
                    }
            );
            builder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
            );

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void init() {
        myContext = this;

        messageModuleParser = new MessageModuleParser(myContext);
        inflater =
                (LayoutInflater)
                        myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The XMPP service is started as soon as the screen initialises, so chat states can be
        // sent from the first keystroke.
        mXMPPServiceIntent = new Intent(myContext, XMPPMessageService.class);
        myContext.startService(mXMPPServiceIntent);

        edit_message_layout = findViewById(R.id.edit_message_layout);
        forward_remove_layout = findViewById(R.id.forward_remove_layout);
        left_cell = findViewById(R.id.left_cell);
        layout_last_message = findViewById(R.id.layout_last_message);
        text_camera_layout = findViewById(R.id.text_camera_layout);
        audio_layout = findViewById(R.id.audio_layout);

        text_recipient_names = findViewById(R.id.text_recipient_names);
        text_user_name = findViewById(R.id.textUserName);
        text_typing = findViewById(R.id.text_typing);
        text_send = findViewById(R.id.text_send);
        text_tap_send = findViewById(R.id.text_tap_send);
        text_duration = findViewById(R.id.text_duration);
        text_last_message = findViewById(R.id.text_last_message);
        edit_message = findViewById(R.id.edit_message);
        img_camera = findViewById(R.id.img_camera);
        img_mic = findViewById(R.id.img_mic);
        img_mic_gray = findViewById(R.id.img_mic_gray);
        img_message_settings = findViewById(R.id.img_message_settings);
        btn_cancel = findViewById(R.id.btnCancel);
        img_audio_cancel = findViewById(R.id.img_audio_cancel);
        img_audio_send = findViewById(R.id.img_audio_send);
        img_audio_stop = findViewById(R.id.img_audio_stop);
        img_audio_play = findViewById(R.id.img_audio_play);
        img_remove = findViewById(R.id.img_remove);
        img_forward = findViewById(R.id.img_forward);

        message_list =
                (ListView) findViewById(R.id.message_list);

        call_layout = findViewById(R.id.call_layout);
        add_contact_layout = findViewById(R.id.add_contact_layout);
        block_contact_layout = findViewById(R.id.block_contact_layout);
        unblock_contact_layout = findViewById(R.id.unblock_contact_layout);
        view_group_layout =
                findViewById(R.id.view_group_layout);
        add_group_layout = findViewById(R.id.add_group_layout);
        delete_conversation_layout = findViewById(R.id.delete_conversation_layout);
        settings_popup = findViewById(R.id.settings_popup);
        layout_recipients = findViewById(R.id.layout_recipients);
        msg_option_popup = findViewById(R.id.msg_option_popup);
        save_layout = findViewById(R.id.save_layout);
        copy_layout = findViewById(R.id.copy_layout);
        forward_msg_layout = findViewById(R.id.forward_msg_layout);
        delete_msg_layout = findViewById(R.id.delete_msg_layout);

        btn_cancel.setOnClickListener(myContext);
        text_send.setOnClickListener(myContext);
        text_user_name.setOnClickListener(myContext);
        img_camera.setOnClickListener(myContext);
        img_mic.setOnClickListener(myContext);
        img_mic_gray.setOnClickListener(myContext);
        img_message_settings.setOnClickListener(myContext);

        call_layout.setOnClickListener(myContext);
        add_contact_layout.setOnClickListener(myContext);
        block_contact_layout.setOnClickListener(myContext);
        unblock_contact_layout.setOnClickListener(myContext);
        img_message_settings.setOnClickListener(myContext);
        view_group_layout.setOnClickListener(myContext);
        add_group_layout.setOnClickListener(myContext);
        delete_conversation_layout.setOnClickListener(myContext);
        layout_last_message.setOnClickListener(myContext);
        save_layout.setOnClickListener(myContext);
        copy_layout.setOnClickListener(myContext);
        forward_msg_layout.setOnClickListener(myContext);
        delete_msg_layout.setOnClickListener(myContext);
        img_audio_send.setOnClickListener(myContext);
        img_audio_cancel.setOnClickListener(myContext);
        img_audio_stop.setOnClickListener(myContext);
        img_audio_play.setOnClickListener(myContext);
        img_remove.setOnClickListener(myContext);
        img_forward.setOnClickListener(myContext);

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);

        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);
        // Uploads from this screen show no progress dialog of their own.
        uploadFile.setShowProgressDialog(false);

        blockUnBlockContact = new BlockUnBlockContact(myContext);
        blockUnBlockContact.setListener(this);

        // The conversation is loaded by csChatID, so csChatID must be set before init() runs. init
        // reads conversation.appMessage directly, so a stored conversation for that chat is
        // required.
        conversation =
                messageModuleParser.getConversationFromDB(csChatID);

        long nTotalMessages =
                messageModuleParser.getTotalMessageCount(csChatID);
        updateTitle();

        // Both archive requests start from the stored last message's timestamp. The call with true
        // runs only when at most one message is stored locally, and the call with false always
        // runs.
        if (nTotalMessages <= 1)
            getArchiveMessages(true, conversation.appMessage.nMessageDateTime);
        getArchiveMessages(false, conversation.appMessage.nMessageDateTime);

        // csMessages can be null here because onCreate does not default it. A prefilled message
        // swaps the camera/mic cell for the send button, the same way typing does.
        if (csMessages != null && csMessages.length() > 0) {
            edit_message.setText(csMessages);
            left_cell.setVisibility(View.GONE);
            text_send.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getOldMessages();
                        // Counts pulls since onCreate, which resets it to 0.
                        RefreshCount++;
                    }
                }
        );

        // Distance is in pixels, so a very short pull starts loading older messages.
        swipeRefreshLayout.setDistanceToTriggerSync(10);

        edit_message.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                Logger.errorLog("afterTextChanged");
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // An empty field shows the camera/mic cell, and any text shows the send button.
                if (edit_message.getText().toString().length() > 0) {
                    left_cell.setVisibility(View.GONE);
                    text_send.setVisibility(View.VISIBLE);
                } else {
                    left_cell.setVisibility(View.VISIBLE);
                    text_send.setVisibility(View.GONE);
                }

                if (mXMPPServiceIntent == null) {
                    mXMPPServiceIntent =
                            new Intent(myContext, XMPPMessageService.class);
                    myContext.startService(mXMPPServiceIntent);
                }
                // Every text change sends a composing state. Single chats send it to the selected
                // contact's JID with type chat and skip it when no contact is selected. Group
                // chats send it to a JID built from the conversation ID with type groupchat.
                if (conversation.eChatType ==
                        Conversation.ChatThreadType.eSingle) {
                    if (selectedAppContact != null) {
                        EntityBareJid jid = selectedAppContact.csEJabberedId;
                        WorkAppApplication.getInstance().newMyXMPP.sendChatState(
                                conversation.csConversationID, jid, ChatState.composing,
                                org.jivesoftware.smack.packet.Message.Type.chat);
                    }
                }
                if (conversation.eChatType ==
                        Conversation.ChatThreadType.eGroup) {
                    EntityBareJid jid = MyXMPP.
                            createEntityBareJID(conversation.csConversationID);
                    WorkAppApplication.getInstance().newMyXMPP.sendChatState(
                            conversation.csConversationID, jid, ChatState.composing,
                            org.jivesoftware.smack.packet.Message.Type.groupchat);
                }
            }

        });

        // Losing focus sends a paused chat state. Gaining focus closes the popups.
        edit_message.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    msg_option_popup.setVisibility(View.INVISIBLE);
                    settings_popup.setVisibility(View.GONE);
                } else {
                    pauseChat();
                }
            }
        });

        message_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                // Any scroll state change closes both popups.
                msg_option_popup.setVisibility(View.INVISIBLE);
                settings_popup.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemsCount) {
                // Hides the last-message banner once the final row is visible. For example, first
                // 10 + visible 5 == total 15. An empty list (0 + 0 == 0) also hides it.
                if (firstVisibleItem + visibleItemCount == totalItemsCount) {
                    layout_last_message.setVisibility(View.GONE);
                }
            }
        });
    }

    public void navigationBarInit() {
        navigation = (View) findViewById(R.id.navigation);

        bottomNavigationBar = BottomNavigationBar.get(this.getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.setEventName("MESSAGE_VIEW");
        bottomNavigationBar.selectButton(
                BottomNavigationBar.BottomBarOptions.eMessage);
        bottomNavigationBar.setRequiredSave(false);
    }

    // Tells the other side(s) of the conversation that the user stopped typing.
    public void pauseChat() {
        // Does nothing when there is no conversation, or when a single chat has no selected
        // contact.
        if (conversation != null
                && conversation.eChatType == Conversation.ChatThreadType.eSingle
                && selectedAppContact != null) {
            if (mXMPPServiceIntent == null) {
                mXMPPServiceIntent =
                        new Intent(myContext, XMPPMessageService.class);
                myContext.startService(mXMPPServiceIntent);
            }
            WorkAppApplication.getInstance().newMyXMPP.sendChatState(
                    conversation.csConversationID, selectedAppContact.csEJabberedId, ChatState.paused,
                    org.jivesoftware.smack.packet.Message.Type.chat);
        } else if (conversation != null
                && conversation.eChatType == Conversation.ChatThreadType.eGroup) {
            if (mXMPPServiceIntent == null) {
                mXMPPServiceIntent =
                        new Intent(myContext, XMPPMessageService.class);
                myContext.startService(mXMPPServiceIntent);
            }
            EntityBareJid jid = MyXMPP.
                    createEntityBareJID(conversation.csConversationID);
            WorkAppApplication.getInstance().newMyXMPP.sendChatState(
                    conversation.csConversationID, jid, ChatState.paused,
                    org.jivesoftware.smack.packet.Message.Type.groupchat);
        }
    }

    /* **************** onCreate Method starts here **************** */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setTheme must come before super.onCreate and setContentView, or the theme is not applied
        // to the inflated views.
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_messages);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");

        RefreshCount = 0;

        // Missing extras come back as null. Only csType and csItemID are defaulted to "" below.
        csChatID = getIntent().getStringExtra("chat_id");
        csMessages = getIntent().getStringExtra("message");
        csType = getIntent().getStringExtra("type");
        csItemID = getIntent().getStringExtra("id");
        csTrackingID = getIntent().getStringExtra("csTrackingID");
        // Stores the open chat's ID in a shared static field of CommonMethods.
        CommonMethods.csCurrentChatId = csChatID;
        if (csType == null) csType = "";
        if (csItemID == null) csItemID = "";

        // init must run before navigationBarInit, because init assigns myContext, which
        // navigationBarInit passes to the bar.
        init();

        navigationBarInit();

        // The receiver and filter are built once here and registered in onResume, so they exist
        // before the first registration.
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter("com.ixsavel.workapp.CHAT");
        intentFilter.addAction("com.ixsavel.workapp.CHAT_PRESENCE");

        RelativeLayout mainLayout =
                (RelativeLayout) findViewById(R.id.main);
        mainLayout.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The root view keeps the full window height while the main layout shrinks
                        // when the window is resized. For example, a root of 1920 and a main
                        // layout of 1800 give 120.
                        int heightDiff =
                                mainLayout.getRootView().getHeight() - mainLayout.getHeight();
                        int contentViewTop =
                                ViewMessagesActivity.this.getWindow().
                                        findViewById(android.R.id.content).getBottom();

                        Logger.errorLog("contentViewTop = " + contentViewTop);
                        Logger.errorLog("heightDiff = " + heightDiff);
                        // onGlobalLayout runs on every layout pass, so the cached height
                        // difference makes the keyboard branches run only when the difference
                        // actually changes. Without it, pauseChat would send a paused state on
                        // every relayout.
                        if (nHighDiff != heightDiff) {
                            nHighDiff = heightDiff;
                            if (heightDiff > contentViewTop) { // Means Keyboard is opened...
                                navigation.setVisibility(View.GONE);
                                msg_option_popup.setVisibility(View.INVISIBLE);
                                settings_popup.setVisibility(View.GONE);
                            } else {
                                // When the keyboard is closed, the navigation bar comes back and
                                // the other side gets a paused chat state.
                                navigation.setVisibility(View.VISIBLE);
                                pauseChat();
                                getResources().getBoolean(R.bool.isTablet);
                            }
                        }
                    }
                });

        getConversationFromDB(true, false);
    }


    @Override
    public void onBackPressed() {
        // When this screen is the only activity in its task, back asks for confirmation before
        // finishing. Otherwise default back navigation applies.
        if (myContext.isTaskRoot()) {
            Log.e(AppConstants.TAG, "This is root activity");
            exitMessage();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here pairs with unregisterReceiver in onPause. Unregistering a receiver
        // that is not registered throws IllegalArgumentException, so the two must stay paired.
        registerReceiver(myReceiver, intentFilter);
        // If the current user has left this chat, the input area is hidden. Nothing in this class
        // shows it again.
        if (messageModuleParser.isUserHasLeft(csChatID,
                AppConstants.appContact.csUserID)) {
            edit_message_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(myReceiver);
    }

    /**
     * Created while the activity is constructed on the main thread, so messages are handled on the
     * main looper. what == 1 carries a JSONObject, and what == 0 carries an error String. Any
     * other value only stops the spinner and the progress dialog.
     */
    Handler getMyHomeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The refresh spinner and progress dialog are cleared before the result is inspected,
            // so they stop even when parsing fails.
            swipeRefreshLayout.setRefreshing(false);
            if ((progressDialog != null)
                    && (progressDialog.isShowing())) progressDialog.dismiss();
            if (msg.what == 1) { // Success
                try {
                    JSONObject result = (JSONObject) msg.obj;
                    // A response without "result" carries data. With "result", a message is shown
                    // only when the status is not success and a code is present. A missing
                    // "reason" throws and is reported by the catch below.
                    if (!result.has("result")) {
                        if (result.has("profiledata")
                                && result.get("profiledata") instanceof JSONArray) {
                            JSONArray profiledata = result.getJSONArray("profiledata");
                            // Empty arrays are skipped.
                            if (profiledata.length() > 0) populateProfileData(profiledata);
                        }
                        if (result.has("postdata")
                                && result.get("postdata") instanceof JSONArray) {
                            JSONArray postdata = result.getJSONArray("postdata");
                            if (postdata.length() > 0) populatePostData(postdata);
                        }
                    } else {
                        JSONObject resultset = result.getJSONObject("result");
                        String status = resultset.getString("status");
                        if (!status.equalsIgnoreCase("success")
                                && resultset.has("code")) {
                            String csCode = resultset.getString("code");
                            String error = resultset.getString("reason");
                            CommonMethods.showMessageBox("", error, myContext);
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                String csError = (String) msg.obj;
                CommonMethods.showMessageBox("", csError, myContext);
            }
        }
    };

}
