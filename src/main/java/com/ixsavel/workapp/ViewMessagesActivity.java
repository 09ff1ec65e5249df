/*
 * Android chat screen for one conversation, keyed by the chat_id extra. It loads the thread's
 * messages from the local database into messageList, asks the XMPP layer for archived ones, and
 * draws them through ConversationAdapter. The user can send text, photos, videos and short audio
 * recordings, add, block, unblock or call the other contact, and delete messages or the whole
 * thread. Text, image, audio and video sends made here are written to the database as sending and
 * handed to SendMessageService, while upload callbacks post straight to the server through
 * populateSendJSON and sendMessageToServer. Worker threads do the database and HTTP work and
 * report to Handler fields. A BroadcastReceiver, live between onResume and onPause, feeds in new
 * messages, chat states and presence. selectedMessage, selectedAppContact and several mode flags
 * are shared state that the click handlers, result handlers and row listeners all read and write.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.URLUtil;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.PostInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.DownloadFileService;
import com.ixsavel.services.SendMessageService;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppAnimation;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.AppMessage.AppMessageStatus;
import com.ixsavel.workapp_v2.message.classes.AppMessage.AppMessageType;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation.ChatThreadType;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;
import com.ixsavel.xmpp.XMPPMessageService;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;

/**
 * Screen for a single chat thread. Server and database work reports back through the Handler
 * fields below, which run on the thread that created the activity. UploadFile and
 * BlockUnBlockContact callbacks are received through the implemented listeners.
 *
 * Chat conversation screen: sets up the views and listeners, handles the lifecycle callbacks,
 * the exit dialog, and the chat-state notifications sent while the user types or leaves the
 * conversation.
 *
 * Chat thread screen: handles every tap on the thread, the results of media uploads and the
 * results of block/unblock requests for the contact in selectedAppContact.
 *
 * Chat screen for one conversation: loads messages from the local DB and the server archive,
 * queues outgoing image, audio and video messages, and shows the title, recipients and last-seen
 * state.
 *
 * Screen for one conversation. It sends messages, adds, blocks or unblocks the contact, deletes
 * messages or threads, and handles permission results. Each network call runs on its own thread
 * and reports to a handler: what=1 carries the parsed JSON response, 0 carries an error string
 * after an exception, and -1 means a non-200 status.
 *
 * Screen for one chat thread's messages. Its adapters read the activity's lists directly. The row
 * listeners share the popup views and flags declared among the fields.
 */
public class ViewMessagesActivity extends Activity implements View.OnClickListener,UploadFile.UploadFileListener,BlockUnBlockContact.BlockUnBlockListener
{
    /**
     * Tells the contact handlers which change to apply to selectedAppContact when the server
     * reports success. eNone means no change is pending.
     * Records which contact action is in progress. eNone means none.
     */
    public enum ContactUpdateOptions
    {
        /**
         * Chosen by the add-contact row in the settings popup. addInContacts then sends mode
         * "add", and on success updateContactHandler marks selectedAppContact as added in memory
         * and in the DB, hides the add row and shows the block row.
         */
        eAdd,
        /**
         * Chosen by the block row before blockXMPPUser runs. When the server later confirms, the
         * handlers set isBlocked, store it in the DB and swap the block row for the unblock row.
         */
        eBlock,
        /**
         * Chosen by the unblock row and by the confirm button of the UnBlockMessage prompt. Its
         * success branch in the handlers is the only place where a send interrupted by the prompt
         * is replayed.
         */
        eUnBlock,
        eNone
    }
    /**
     * Remembers which kind of send to run again once the contact has been unblocked.
     * Records which send action was interrupted by the unblock prompt.
     */
    public enum  SendMessageOptions
    {
        /**
         * Replayed by calling sendTextMessage again, which takes whatever text is still in
         * edit_message, because the box is not cleared while the prompt is showing.
         */
        eText,
        /**
         * Replayed by hiding the settings popup and reopening the attachment chooser in
         * AddImageOrVideo, so the user picks the media again.
         */
        eCamera,
        /**
         * Replayed by showRecordingLayout, but only while text_camera_layout is visible, the same
         * check the mic tap makes before recording.
         */
        eAudio
    }


    /**
     * Set before starting an add, block or unblock request, because the handlers decide on this
     * value alone.
     * Picks both the progress text and the "mode" sent by addInContacts. Any value other than eAdd
     * or eBlock, eNone included, is treated as unblock.
     */
    public ContactUpdateOptions eContactUpdateOption = ContactUpdateOptions.eNone;
    /**
     * Written only in onClick, just before UnBlockMessage shows its prompt for a blocked
     * single-chat contact. The two contact handlers read it only when isMessageProgess is true, so
     * an old value is harmless once that flag is cleared.
     */
    public SendMessageOptions eSendMessageOptions = SendMessageOptions.eText;

    /**
     * text_typing is shared by several states: "typing" from the receiver, online or last seen
     * from updateLastSeen, and offline from presence broadcasts. text_duration shows the recording
     * countdown as 00:SS.
     */
    TextView text_send, text_user_name, text_recipient_names,text_typing, text_duration;
    TextView text_last_message, text_tap_send;
    /**
     * Its text watcher swaps the attach controls for the send button and sends a composing chat
     * state on every change. Losing focus sends a paused state through pauseChat.
     */
    EditText edit_message;
    ImageView img_message_settings, img_audio_send, img_audio_cancel, img_audio_play, img_audio_stop;
    ImageView img_camera, img_mic,img_mic_gray;
    ImageView btn_cancel;
    /**
     * Backed by ConversationAdapter, whose getCount and getView read messageList directly. Changes
     * to that list therefore show after notifyDataSetChanged with no need to rebuild the adapter.
     */
    ListView message_list;
    /**
     * Rows of settings_popup for the other contact. The handlers and updateTopLeftMenu set one of
     * the block and unblock rows visible and the other gone, so the menu offers the action that
     * fits the current block state.
     */
    LinearLayout add_contact_layout, block_contact_layout, unblock_contact_layout, settings_popup;
    /**
     * forward_remove_layout takes the place of edit_message_layout while edit mode is on.
     * audio_layout holds the record, stop, play, send and cancel controls and slides in and out
     * with an animation.
     */
    RelativeLayout text_camera_layout, audio_layout,forward_remove_layout;
    /**
     * left_cell holds the attach and mic controls and is hidden whenever there is text to send.
     * layout_last_message is a banner with the newest message, shown when one arrives while the
     * user is reading further up, and hidden on tap or when the bottom row scrolls into view.
     */
    RelativeLayout left_cell,edit_message_layout,layout_last_message;
    LinearLayout view_group_layout, add_group_layout, delete_conversation_layout;

    /**
     * Rows of msg_option_popup, the per-message menu opened by a long press. Each one acts on
     * selectedMessage, which the long-press listener sets. save_layout is shown only for image
     * messages.
     */
    LinearLayout save_layout,copy_layout, forward_msg_layout, delete_msg_layout;
    LinearLayout call_layout, layout_recipients;
    LinearLayout msg_option_popup;
    ImageView img_forward, img_remove;

    /**
     * Shared bar returned by BottomNavigationBar.get for the application. navigationBarInit binds
     * it to this screen, and ThreadFromDBHandler refreshes its unread count after each load.
     */
    BottomNavigationBar bottomNavigationBar;
    View navigation;
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Local database access for messages, conversations, contacts and groups. Several calls are
     * made from worker threads in getConversationFromDB, addContactInGroup and deleteMessages.
     */
    MessageModuleParser messageModuleParser;

    /**
     * Non-null once init has started XMPPMessageService. The null checks in the text watcher,
     * pauseChat, getLastSeen and UpdateMessageStatusAsDisplayed start the service only if this was
     * never set, so in practice it is started once per screen.
     */
    Intent mXMPPServiceIntent = null;
    /**
     * Set to this as the first step of init. Every handler, listener, dialog and Intent uses it as
     * the context, so nothing that touches it may run before init.
     */
    ViewMessagesActivity myContext;
    LayoutInflater inflater;
    /**
     * Groups offered in the add-to-group dialog, read again from the DB on every tap. A "create
     * new" entry with ID "-1" is appended last, and showAddGroupView treats that ID as a request
     * to open the create-group screen.
     */
    ArrayList<GroupInfo> addGroupInfoList = new ArrayList<GroupInfo>();
    /**
     * Groups that already contain selectedAppContact, read from the DB when view-group is tapped.
     * ViewGroupAdapter and the dialog's item listener read this field by position.
     */
    ArrayList<GroupInfo> userAddedGroupList = new ArrayList<GroupInfo>();
    /**
     * Every message on screen. getConversationFromDB and updateMessage re-sort it by
     * nMessageDateTime after adding. getOldMessages prepends rows that are already older, and
     * populateSendJSON appends the message being sent.
     */
    ArrayList<AppMessage> messageList = new ArrayList<AppMessage>();

    /**
     * Sends block and unblock requests over XMPP for one user. Its result comes back through
     * onBlockUnBlockResult, which passes the server side of the change to addInContacts.
     */
    BlockUnBlockContact blockUnBlockContact = null;
    /**
     * Resizes and describes media files for this chat. init registers this activity as its
     * listener and turns off its own progress dialog, so upload results arrive in
     * onImageUploadDone, onFileUploadDone or onFileUploadFailed.
     */
    UploadFile uploadFile = null;
    /**
     * Registered with intentFilter in onResume and unregistered in onPause, so new messages, chat
     * states and presence only reach the screen while it is in the foreground.
     */
    MyReceiver myReceiver;
    IntentFilter intentFilter;

    /**
     * The other person in a single chat: updateTitle and updateTopLeftMenu pick the first member
     * whose user ID differs from the signed-in user's. Send, block, call, group and last-seen code
     * all read it. For group and multi chats nothing here assigns it.
     */
    AppContact selectedAppContact = null;
    /**
     * The message the current action works on. It is either the row last long-pressed, set by the
     * adapter, or the message just built for sending by sendTextMessage, the upload methods or the
     * upload callbacks. sendMessageToServer and sendMessageHandler both read and write its status.
     */
    AppMessage selectedMessage = null;
    /**
     * Creator of a group or multi chat, resolved in getConversationFromDB and passed to
     * GroupDetailActivity. When the creator is not in the DB and is the signed-in user,
     * AppConstants.appContact stands in. In every other case it may stay null.
     */
    AppContact groupOwner = null;
    /**
     * Read from the DB in init, and updateTitle reads it at once. Handlers, the receiver and most
     * actions dereference its type, members and group info. getConversationFromDB returns early
     * when it is null.
     */
    Conversation conversation;

    /**
     * csChatID:
     * Sent as "chat_id" with every attachment so the send screen targets this chat.
     * Chat ID used both as the DB key for this thread's messages and to build local paths for its
     * media files.
     * Chat identifier used to build local media file paths and passed to FullScreenMediaActivity.
     * It must be set before rows are bound.
     * csType:
     * Cleared after every media message is queued, so a pending item reference is sent at most
     * once.
     */
    String csTitle = "", csChatID = "", csType = "", csItemID = "", csMessages = "", csCopiedMessage = "", csGroupName = "";
    /**
     * csAudioPath is the recording file, named anew by showRecordingLayout and cleared by
     * cancelAudioRecording. csTempCameraImagePath is where the camera app writes a photo;
     * onActivityResult copies that file to the cache dir. csTrackingID comes from the launch
     * intent, goes with the call action, and is cleared after a send.
     */
    String csAudioPath = "", csTempCameraImagePath = "", csTrackingID = "";
    String csGroupID;

    /**
     * isEditMode:
     * In edit mode rows show a selection tick, a long press does not open the option popup, and
     * tapping an image does not open it full screen.
     * isLongPressed:
     * Set when the option popup is opened by a long press and cleared when the bubble is tapped.
     */
    boolean isPhoto = false, isCamera = false, isEditMode = false,isLongPressed = false, bShowInGroup = false;
    /**
     * Read by onFileUploadDone to label the uploaded file as audio instead of video, and reset
     * there. The audio send button and the video result paths set it before use.
     */
    boolean bIsAudio = false;

    /**
     * Codes telling the results of started intents apart. Keep each value unique.
     * Request codes must stay distinct, because onActivityResult dispatches on them alone.
     * SEND_MESSAGE is used for every SendAttachMessageActivity launch.
     */
    int SEND_MESSAGE = 1, PHOTO_INTENT = 2, GALLERY_INTENT = 3, REQUEST_TAKE_VIDEO = 4, GALLERY_VIDEO_INTENT =5;
    /**
     * Request codes for the group-detail and edit-contact screens. A RESULT_OK from either reloads
     * newer messages only when the returned extra isUpdated is true.
     */
    int GROUP_INFO_INTENT = 6, EDIT_CONTACT_INTENT = 7 ;
    boolean mIsScrolling;
    /**
     * Seconds left on the 30-second recording countdown, written on each timer tick.
     * stopAudioRecording turns the value into nDuration and zeroes it, and sendMessageHandler and
     * the upload failure paths zero it as well.
     */
    int nAudioRecordTimer = 0;
    /**
     * Last-seen value from the XMPP layer. In updateLastSeen 0 means online, a positive value is a
     * Unix time in seconds, and a negative value, including the initial -1, hides the label.
     */
    long nLastSeen = -1;
    /**
     * Last measured difference between the root view height and the main layout height. The global
     * layout listener acts only when this changes, so the keyboard logic runs once per open or
     * close rather than on every layout pass.
     */
    int nHighDiff = 0;
    /**
     * Counts pull-to-refresh gestures and is reset to 0 in onCreate; nothing in this class reads
     * it back.
     */
    int RefreshCount = 0;
    /**
     * True from the moment the user confirms the unblock prompt until an unblock success has
     * replayed the send. The add, block and unblock menu taps clear it, so a later success there
     * does not replay an old send.
     */
    boolean isMessageProgess = false;
    /**
     * Length in seconds of the media being sent. For audio it is 30 minus the seconds left:
     * stopping with 18 left gives 12. For video it is the clip length measured in
     * onActivityResult. The audio send button sends only when it is positive.
     */
    int nDuration = 0;

    /**
     * Created lazily by showRecordingLayout. Stopping or cancelling stops, resets and releases it,
     * then sets it to null, so each recording gets a new recorder.
     */
    MediaRecorder audioRecorder = null;
    /**
     * Plays the recorded clip back before sending. The play button toggles it, and send, cancel or
     * a second play tap release it and set it to null.
     */
    MediaPlayer audioPlayer = null;

    /**
     * One field reused by the contact, delete and listings requests. Each result handler dismisses
     * it, so it always refers to the dialog most recently shown.
     */
    ProgressDialog progressDialog;
    /**
     * Timer from startTimer. It is cancelled on stop, on cancel and in stopAudioRecording, and its
     * onFinish ends the recording when 30 seconds have passed.
     */
    CountDownTimer countDowntimer = null;
    ConversationAdapter conversationAdapter;

    /**
     * The group dialog opened last, so the list and cancel listeners in showViewGroupPopup and
     * showAddGroupView can dismiss it.
     */
    private Dialog groupDialog;
    private Dialog profileDialog;
    /**
     * Held by each getConversationFromDB worker for its whole snapshot, query and insert sequence.
     * Two loads therefore cannot interleave, and the second one snapshots the list after the first
     * has added its rows.
     */
    private final Object messageLoadLock = new Object();

    /**
     * Ends the pull-to-refresh spinner once older messages have been loaded.
     * Created while the activity is constructed, so it is bound to the main looper and may touch
     * views.
     */
    @SuppressLint("HandlerLeak")
    Handler getOldMSgDBHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            updateTitle();
            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Applies a load result on the UI thread, posted by getConversationFromDB and getOldMessages.
     * With what=1, msg.obj is a row index: 0 or more jumps to that row, and -1 keeps the user's
     * scroll position. what=0 only refreshes the title, the settings button, the unread count and
     * the contact menu.
     */
    @SuppressLint("HandlerLeak")
    Handler ThreadFromDBHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            updateTitle();
            swipeRefreshLayout.setRefreshing(false);
            // The settings menu button stays visible only in single chats; group and multi chats
            // hide it after each load.
            if(conversation.eChatType != Conversation.ChatThreadType.eSingle)
            {
                img_message_settings.setVisibility(View.GONE);
            }

            // The first load creates the adapter. Later loads reuse it unless the index is -1, in
            // which case the branch below builds a fresh one.
            if (conversationAdapter == null) {
                conversationAdapter = new ConversationAdapter(myContext, messageList);
                conversationAdapter.setNotifyOnChange(true);
            }
            bottomNavigationBar.updateUnReadMessage();
            if(msg.what == 1) {
                int index = (int) msg.obj;
                bottomNavigationBar.updateUnReadMessage();
                // A target row was chosen, for example the first unread message or the last of the
                // older rows just loaded. The list is bound to the adapter and scrolled there.
                if(index >=0) {
                    message_list.setAdapter(conversationAdapter);
                    conversationAdapter.notifyDataSetChanged();
                    message_list.setSelection(index);
                }
                else{
                    // No target row was chosen, which is the case for loads started by the
                    // receiver. The user's position is kept while new rows arrive at the end.
                    int firstVisiblePgm = message_list.getFirstVisiblePosition();
                    int lastVisiblePgm = message_list.getLastVisiblePosition();

                    // If the second-to-last row was the last visible one, the user was at the
                    // bottom before the new message arrived, so the list follows it. With 10 rows
                    // and 1 new one the size is 11; last visible 9 equals 11 - 2, so row 10 is
                    // selected.
                    if(lastVisiblePgm == messageList.size() - 2)
                    {
                        firstVisiblePgm = lastVisiblePgm + 1;
                    }

                    else
                    {
                        // The user is reading further up. The newest message is shown in the
                        // banner instead of scrolling, as its text or as a type label for image,
                        // audio and video.
                        AppMessage lastMessage = messageList.get(messageList.size()-1);
                        if(lastMessage.eAppMessageType == AppMessage.AppMessageType.eText)
                        {
                            text_last_message.setText(lastMessage.csMessageText);
                        }
                        else if(lastMessage.eAppMessageType == AppMessage.AppMessageType.eImage)
                        {
                            text_last_message.setText(getResources().getString(R.string.id_msg_image));
                        }
                        else if(lastMessage.eAppMessageType == AppMessage.AppMessageType.eAudio)
                        {
                            text_last_message.setText(getResources().getString(R.string.id_msg_audio));
                        }
                        else if(lastMessage.eAppMessageType == AppMessage.AppMessageType.eVideo)
                        {
                            text_last_message.setText(getResources().getString(R.string.id_msg_video));
                        }
                        layout_last_message.setVisibility(View.VISIBLE);
                    }

                    // Setting a new adapter resets the scroll, so the saved first visible row is
                    // selected again right after.
                    conversationAdapter = new ConversationAdapter(myContext, messageList);
                    conversationAdapter.setNotifyOnChange(true);
                    message_list.setAdapter(conversationAdapter);

                    message_list.setSelection(firstVisiblePgm);
                }
            }

            // Re-syncs the contact rows and starts the last-seen lookup, because updateTitle may
            // have chosen the contact again.
            updateTopLeftMenu();
        }
    };

    @SuppressLint("HandlerLeak")
    Handler sendMessageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            nAudioRecordTimer = 0;
            img_mic.setVisibility(View.VISIBLE);
            // The shared item from the launch intent goes out with at most one message, so it is
            // cleared once any send finishes.
            csType = "" ;
            csItemID ="";
            // If the user typed during the upload, the send button stays in place of the attach
            // controls.
            if(edit_message.getText().toString().length()>0) {
                left_cell.setVisibility(View.GONE);
                text_send.setVisibility(View.VISIBLE);
            }
            enableEditMessageLayout();

            if (msg.what == 1) {
                try {
                    JSONObject parentjson = (JSONObject) msg.obj;
                    // The reply has one of two shapes: a top-level status, where "success" marks
                    // the message delivered, or a result object whose "failed" status carries a
                    // code and a reason shown to the user.
                    if (parentjson.has("status")) {
                        String strStatus = parentjson.getString("status");
                        if (strStatus.equalsIgnoreCase("success")) {
                            selectedMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eDelivered;

                            if(csTrackingID != null && csTrackingID.length() >0)
                            {
                                csTrackingID = "";
                            }
                        }
                    } else if (parentjson.has("result")) {
                        JSONObject json = parentjson.getJSONObject("result");
                        String strStatus = json.getString("status");
                        // Only a "failed" status changes the message, to eFailed. Any other status
                        // inside result leaves it as sending.
                        if (json.has("status") && strStatus.equalsIgnoreCase("failed")) {
                            String errorCode = json.getString("code");
                            String Error = json.getString("reason");
                            CommonMethods.showMessageBox("", Error, myContext);

                            selectedMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eFailed;
                        }
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            } else if (msg.what == 0) {
                String st = (String) msg.obj;
                CommonMethods.showMessageBox("", st, myContext);
            }
            // Redraws so the new status label shows on the message, then scrolls to the last row.
            conversationAdapter.notifyDataSetChanged();
            message_list.setSelection(conversationAdapter.getCount() - 1);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler addInGroupHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // 1 when the contact was added to the group, 0 otherwise; nothing further is done with it
            if(msg.what == 1)
            {

            }
            else
            {

            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler blockUnBlockContactHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                if(eContactUpdateOption == ContactUpdateOptions.eBlock)
                {
                    selectedAppContact.isBlocked = true;
                    messageModuleParser.updateUserBlockInDB(selectedAppContact.csUserID, true);
                    add_contact_layout.setVisibility(View.GONE);
                    block_contact_layout.setVisibility(View.GONE);
                    unblock_contact_layout.setVisibility(View.VISIBLE);
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_contact_blocked_success), myContext);
                }
                else if(eContactUpdateOption == ContactUpdateOptions.eUnBlock)
                {
                    selectedAppContact.isBlocked = false;
                    messageModuleParser.updateUserBlockInDB(selectedAppContact.csUserID, false);

                    add_contact_layout.setVisibility(View.GONE);
                    block_contact_layout.setVisibility(View.VISIBLE);
                    unblock_contact_layout.setVisibility(View.GONE);
                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_contact_unblocked_success), myContext);

                    // A send was waiting on this unblock. It is replayed with the option saved
                    // when the prompt appeared: text is sent again, the attachment chooser
                    // reopens, or recording starts.
                    if(isMessageProgess)
                    {
                        if(eSendMessageOptions == SendMessageOptions.eText)
                        {
                            sendTextMessage();
                        }
                        else if(eSendMessageOptions == SendMessageOptions.eCamera)
                        {
                            settings_popup.setVisibility(View.GONE);
                            AddImageOrVideo();
                        }
                        else if(eSendMessageOptions == SendMessageOptions.eAudio)
                        {
                            if( text_camera_layout.getVisibility() == View.VISIBLE)
                            {
                                showRecordingLayout();
                            }
                        }
                    }

                    // Cleared even when no send was waiting, so a later unblock never replays this
                    // one.
                    isMessageProgess = false;
                }
            }
            else if(msg.what == 0)
            {
                String strResult = (String) msg.obj;
                CommonMethods.showMessageBox("", strResult, myContext);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler updateContactHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The progress dialog shown by addInContacts is dismissed here for every request.
            progressDialog.dismiss();

            if (msg.what == 1)
            {
                try {
                    JSONObject parentjson = (JSONObject) msg.obj;
                    // A successful reply nests its status under "contacts". An error reply carries
                    // code and Error at the top level, and Error is shown. A reply with neither
                    // does nothing beyond dismissing the dialog.
                    if(parentjson.has("contacts"))
                    {
                        JSONObject contactOjjt = parentjson.getJSONObject("contacts");
                        if (contactOjjt.has("status")) {
                            String strStatus = contactOjjt.getString("status");
                            if (strStatus.equalsIgnoreCase("success"))
                            {
                                if(eContactUpdateOption == ContactUpdateOptions.eAdd)
                                {
                                    selectedAppContact.isContactAdded = true;
                                    messageModuleParser.updateUserContactInDB(selectedAppContact.csUserID, true);

                                    // After adding, the add row goes and the block row appears,
                                    // because an added contact is not blocked by this step.
                                    add_contact_layout.setVisibility(View.GONE);
                                    block_contact_layout.setVisibility(View.VISIBLE);
                                    unblock_contact_layout.setVisibility(View.GONE);
                                }
                                else if(eContactUpdateOption == ContactUpdateOptions.eBlock)
                                {
                                    selectedAppContact.isBlocked = true;
                                    messageModuleParser.updateUserBlockInDB(selectedAppContact.csUserID, true);
                                    add_contact_layout.setVisibility(View.GONE);
                                    block_contact_layout.setVisibility(View.GONE);
                                    unblock_contact_layout.setVisibility(View.VISIBLE);
                                }
                                else if(eContactUpdateOption == ContactUpdateOptions.eUnBlock)
                                {
                                    selectedAppContact.isBlocked = false;
                                    messageModuleParser.updateUserBlockInDB(selectedAppContact.csUserID, false);

                                    add_contact_layout.setVisibility(View.GONE);
                                    block_contact_layout.setVisibility(View.VISIBLE);
                                    unblock_contact_layout.setVisibility(View.GONE);

                                    // The unblock started from UnBlockMessage ends here when the
                                    // server confirms, so this is where a text, camera or audio
                                    // send interrupted by the prompt resumes.
                                    if(isMessageProgess)
                                    {
                                        if(eSendMessageOptions == SendMessageOptions.eText)
                                        {
                                            sendTextMessage();
                                        }
                                        else if(eSendMessageOptions == SendMessageOptions.eCamera)
                                        {
                                            settings_popup.setVisibility(View.GONE);
                                            AddImageOrVideo();
                                        }
                                        else if(eSendMessageOptions == SendMessageOptions.eAudio)
                                        {
                                            if( text_camera_layout.getVisibility() == View.VISIBLE)
                                            {
                                                showRecordingLayout();
                                            }
                                        }
                                    }
                                    isMessageProgess = false;
                                }

                            }
                        }
                    }
                    else if(parentjson.has("code"))
                    {
                        String errorCode = parentjson.getString("code");
                        String Error = parentjson.getString("Error");
                        CommonMethods.showMessageBox("", Error, myContext);
                    }
                }
                catch (JSONException e)
                {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            }
            else if (msg.what == 0)
            {
                String st = (String)msg.obj;
                CommonMethods.showMessageBox("", st, myContext);
            }
            else if(msg.what == 0)
            {
                String strResult = (String) msg.obj;
                CommonMethods.showMessageBox("", strResult, myContext);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler deleteConversationHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try {
                    JSONObject parentjson = (JSONObject) msg.obj;

                    if (parentjson.has("status")) {
                        String strStatus = parentjson.getString("status");
                        if (strStatus.equalsIgnoreCase("success"))
                        {
                            messageModuleParser.deleteSelectedConversationFromDB(csChatID);
                            finish();
                        }
                    }
                    // Checked separately from status, so a reply carrying both a success status
                    // and an Error both closes the screen and shows the error.
                    if(parentjson.has("Error"))
                    {
                        String errorCode = parentjson.getString("code");
                        String Error = parentjson.getString("Error");
                        CommonMethods.showMessageBox("", Error, myContext);
                    }
                }
                catch (JSONException e)
                {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            }
            else if (msg.what == 0)
            {
                String st = (String)msg.obj;
                CommonMethods.showMessageBox("", st, myContext);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    Handler deleteMessageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try {
                    JSONObject parentjson = (JSONObject) msg.obj;
                    JSONObject json = parentjson.getJSONObject("result");
                    boolean bDeleteConversation = parentjson.getBoolean("isConversation");
                    if (json.has("status")) {
                        String strStatus = json.getString("status");
                        if (strStatus.equalsIgnoreCase("success"))    {
                            if(bDeleteConversation) {
                                finish();
                            }
                            else
                            {
                                conversationAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    if(parentjson.has("Error"))
                    {
                        String errorCode = parentjson.getString("code");
                        String Error = parentjson.getString("Error");
                        CommonMethods.showMessageBox("", Error, myContext);
                    }
                }
                catch (JSONException e)
                {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }

            }
            else if (msg.what == 0)
            {
                String st = (String)msg.obj;
                CommonMethods.showMessageBox("", st, myContext);
            }
        }
    };


    /**
     * Confirmation used by onBackPressed when this activity is the root of its task. Yes finishes
     * the screen and No only closes the dialog. Any exception while building the dialog is printed
     * and swallowed.
     */
    public void exitMessage() {
        try {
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

    /**
     * Builds the screen in an order the rest of the class depends on. myContext comes first, then
     * the parser, the views and click listeners, and then the upload and block helpers. The
     * conversation comes last, because updateTitle and the archive requests read it at once.
     * csChatID must already be set from the intent.
     */
    public void init() {
        myContext = this;

        messageModuleParser = new MessageModuleParser(myContext);
        inflater =
                (LayoutInflater)
                        myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts the XMPP service and keeps the Intent, so the lazy null checks elsewhere do not
        // start it again.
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

        // UploadFile reports through this activity's listener methods, and its own progress dialog
        // is off because the compose row shows the upload state.
        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(myContext);
        uploadFile.setShowProgressDialog(false);

        // Results come back through onBlockUnBlockResult on this activity.
        blockUnBlockContact = new BlockUnBlockContact(myContext);
        blockUnBlockContact.setListener(this);

        // Needs csChatID, which onCreate reads from the chat_id extra before calling init.
        conversation =
                messageModuleParser.getConversationFromDB(csChatID);

        long nTotalMessages =
                messageModuleParser.getTotalMessageCount(csChatID);
        updateTitle();

        // With at most one stored message, the archive is also asked for messages before the last
        // known time, to fill in history. The request for messages after that time is made in
        // every case.
        if (nTotalMessages <= 1)
            getArchiveMessages(true, conversation.appMessage.nMessageDateTime);
        getArchiveMessages(false, conversation.appMessage.nMessageDateTime);

        // Text passed in the launch intent is pre-filled, and the send button replaces the attach
        // controls at once.
        if (csMessages != null && csMessages.length() > 0) {
            edit_message.setText(csMessages);
            left_cell.setVisibility(View.GONE);
            text_send.setVisibility(View.VISIBLE);
        }

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull to refresh loads older messages from the DB, falling back to the
                        // archive.
                        getOldMessages();
                        RefreshCount++;
                    }
                }
        );

        // Starts the refresh after a pull of only 10 pixels.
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
                // Each change swaps between the send button and the attach controls depending on
                // whether the box has text.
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
                // Sends a composing state to the other contact in a single chat or to the room JID
                // in a group chat. Multi chats send no typing state. In a single chat nothing is
                // sent while selectedAppContact is still null.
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

        // Focus closes both popups so they do not cover the keyboard. Losing focus tells the other
        // side that typing has paused.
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
                // Any scroll closes the message menu and the settings popup, because their
                // positions were computed for the old scroll offset.
                msg_option_popup.setVisibility(View.INVISIBLE);
                settings_popup.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemsCount) {
                // True when the last row is on screen: first visible 5 plus 8 visible equals 13 of
                // 13 rows. The newest-message banner is then no longer needed.
                if (firstVisibleItem + visibleItemCount == totalItemsCount) {
                    layout_last_message.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds the shared bottom bar to this screen with the message tab selected and saving turned
     * off. It uses myContext, so onCreate calls it after init.
     */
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
        // Sends a paused state to the contact in a single chat or to the room JID in a group chat.
        // Multi chats send nothing, and nothing is sent when the conversation or the single-chat
        // contact is null.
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

        // Pre-Lollipop devices get a Holo theme. It is set before super.onCreate so the window is
        // built with it.
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_messages);
        Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");

        RefreshCount = 0;

        // Only chat_id is needed for loading. message, type, id and csTrackingID are optional, and
        // type and id are turned from null into empty strings below.
        csChatID = getIntent().getStringExtra("chat_id");
        csMessages = getIntent().getStringExtra("message");
        csType = getIntent().getStringExtra("type");
        csItemID = getIntent().getStringExtra("id");
        csTrackingID = getIntent().getStringExtra("csTrackingID");
        // Publishes the open chat ID in a static field of CommonMethods.
        CommonMethods.csCurrentChatId = csChatID;
        // type and id are sent as share_type and share_id with the next message, so null becomes
        // an empty string.
        if (csType == null) csType = "";
        if (csItemID == null) csItemID = "";

        // init needs csChatID from above, and navigationBarInit needs myContext from init, so the
        // order matters.
        init();

        navigationBarInit();

        // One receiver listens for both actions: CHAT carries new messages, status changes and
        // chat states, and CHAT_PRESENCE carries presence. It is registered in onResume.
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter("com.ixsavel.workapp.CHAT");
        intentFilter.addAction("com.ixsavel.workapp.CHAT_PRESENCE");

        RelativeLayout mainLayout =
                (RelativeLayout) findViewById(R.id.main);
        mainLayout.getViewTreeObserver().
                addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The root view stays full height while this layout shrinks when the soft
                        // keyboard opens, so a larger difference means the keyboard is up.
                        int heightDiff =
                                mainLayout.getRootView().getHeight() - mainLayout.getHeight();
                        int contentViewTop =
                                ViewMessagesActivity.this.getWindow().
                                        findViewById(android.R.id.content).getBottom();

                        Logger.errorLog("contentViewTop = " + contentViewTop);
                        Logger.errorLog("heightDiff = " + heightDiff);
                        // Global layout callbacks fire often, so the handler acts only when the
                        // difference changes.
                        if (nHighDiff != heightDiff) {
                            nHighDiff = heightDiff;
                            // Keyboard up: the bottom bar and both popups are hidden. Keyboard
                            // down: the bar returns and a paused chat state is sent.
                            if (heightDiff > contentViewTop) { // Means Keyboard is opened...
                                navigation.setVisibility(View.GONE);
                                msg_option_popup.setVisibility(View.INVISIBLE);
                                settings_popup.setVisibility(View.GONE);
                            } else {
                                navigation.setVisibility(View.VISIBLE);
                                pauseChat();
                                getResources().getBoolean(R.bool.isTablet);
                            }
                        }
                    }
                });

        // First load: the newest messages from the DB, not started by a service, so the list
        // scrolls to the first unread row.
        getConversationFromDB(true, false);
    }


    @Override
    public void onBackPressed() {
        // Only the root activity of a task gets the exit prompt. Otherwise the back press returns
        // to the previous screen.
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
        registerReceiver(myReceiver, intentFilter);
        // If the signed-in user has left this chat, the compose row is hidden every time the
        // screen resumes.
        if (messageModuleParser.isUserHasLeft(csChatID,
                AppConstants.appContact.csUserID)) {
            edit_message_layout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceiver in onResume, so the receiver is never registered twice.
        unregisterReceiver(myReceiver);
    }

    /**
     * Result of GetMyListings. It stops the refresh spinner and the progress dialog. A body
     * without "result" is parsed for profiledata and postdata arrays. A result with a non-success
     * status and a code shows the server's reason.
     */
    Handler getMyHomeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            swipeRefreshLayout.setRefreshing(false);
            if ((progressDialog != null)
                    && (progressDialog.isShowing())) progressDialog.dismiss();
            if (msg.what == 1) { // Success
                try {
                    JSONObject result = (JSONObject) msg.obj;
                    if (!result.has("result")) {
                        if (result.has("profiledata")
                                && result.get("profiledata") instanceof JSONArray) {
                            JSONArray profiledata = result.getJSONArray("profiledata");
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


    @Override
    public void onClick(View view) {


        // Every tap first closes the message menu and sends a paused chat state, then does the
        // action for the tapped view.
        int viewID = view.getId();

        msg_option_popup.setVisibility(View.INVISIBLE);

        pauseChat();
        switch (viewID) {
            case R.id.add_contact_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "Add_To_Contact");

                settings_popup.setVisibility(View.GONE);
                // Set before the request because updateContactHandler decides from this value
                // alone. Clearing isMessageProgess stops an old send from being replayed.
                eContactUpdateOption = ContactUpdateOptions.eAdd;
                isMessageProgess = false;
                addInContacts();
                break;
            case R.id.add_group_layout:
                settings_popup.setVisibility(View.GONE);
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "Add_To_Group");
                addGroupInfoList = messageModuleParser.getUserGroupsFromDB(selectedAppContact.csUserID, false, "");
                // The "-1" entry makes "create new" always available. showAddGroupView recognises
                // that ID and opens AddGroup instead of adding the contact.
                GroupInfo groupInfo1 = new GroupInfo("-1", this.getResources().getString(R.string.id_create_new), "", "", null, AppConstants.CONTACT_GROUP);
                addGroupInfoList.add(groupInfo1);
                if (addGroupInfoList.size() > 0)
                    showAddGroupView();
                break;
            case R.id.block_contact_layout:
                isMessageProgess = false;
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "Block_Contact");
                settings_popup.setVisibility(View.GONE);
                eContactUpdateOption = ContactUpdateOptions.eBlock;

                // The XMPP block runs first. On success onBlockUnBlockResult calls addInContacts
                // to tell the server, and the menu changes in updateContactHandler.
                blockUnBlockContact.blockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());

                break;
            case R.id.copy_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_SELECT",
                        "DropDown_Functions", "Copy");

                settings_popup.setVisibility(View.GONE);
                msg_option_popup.setVisibility(View.INVISIBLE);
                // Copies the long-pressed message's text, which for media messages is their
                // caption and may be empty.
                csCopiedMessage = selectedMessage.csMessageText;
                CommonMethods.addToClipBoard(csCopiedMessage, myContext);
                break;
            case R.id.call_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "Call");
                settings_popup.setVisibility(View.GONE);
                try {
                    // CallOnPhone asks for the call permission first, and any exception from the
                    // call path is printed, not shown.
                    CallOnPhone();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW",
                        "Header_Tab_Bar", "Close");

                settings_popup.setVisibility(View.GONE);
                // In edit mode, Cancel leaves edit mode, clears every selection and brings the
                // compose row back. Otherwise it closes the screen.
                if (isEditMode) {
                    isEditMode = false;
                    for (AppMessage message : messageList) {
                        message.isSelected = false;

                    }
                    conversationAdapter.notifyDataSetChanged();
                    edit_message_layout.setVisibility(View.VISIBLE);
                    forward_remove_layout.setVisibility(View.GONE);
                } else {
                    finish();
                }

                break;
            case R.id.delete_conversation_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "Delete_Conversation");
                settings_popup.setVisibility(View.GONE);
                removeConversation(false, csChatID);
                break;
            case R.id.delete_msg_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_SELECT",
                        "DropDown_Functions", "Delete_Message");
                settings_popup.setVisibility(View.GONE);
                // Delete starts edit mode with the long-pressed message already ticked. The user
                // can tick more, and the remove button then deletes every ticked message.
                isEditMode = true;

                selectedMessage.isSelected = true;


                msg_option_popup.setVisibility(View.INVISIBLE);

                conversationAdapter.notifyDataSetChanged();
                edit_message_layout.setVisibility(View.INVISIBLE);
                forward_remove_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.forward_msg_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_SELECT",
                        "DropDown_Functions", "Forward_Message");
                settings_popup.setVisibility(View.GONE);
                // Forward starts edit mode the same way. The forward button later sends only the
                // ticked text messages.
                isEditMode = true;


                selectedMessage.isSelected=true;

                msg_option_popup.setVisibility(View.INVISIBLE);

                conversationAdapter.notifyDataSetChanged();
                edit_message_layout.setVisibility(View.INVISIBLE);
                forward_remove_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.img_camera:
                // A blocked single-chat contact must be unblocked first. The chosen action is
                // saved so a handler can replay it after the unblock succeeds.
                if (conversation.eChatType == Conversation.ChatThreadType.eSingle && selectedAppContact.isBlocked) {
                    eSendMessageOptions = SendMessageOptions.eCamera;
                    UnBlockMessage();
                } else {
                    settings_popup.setVisibility(View.GONE);
                    AddImageOrVideo();
                }
                break;
            case R.id.img_mic:
                if (conversation.eChatType == Conversation.ChatThreadType.eSingle && selectedAppContact.isBlocked) {
                    eSendMessageOptions = SendMessageOptions.eAudio;
                    UnBlockMessage();
                } else {
                    // Recording only starts from the normal compose row, not while another layout
                    // has replaced it.
                    if (text_camera_layout.getVisibility() == View.VISIBLE) {
                        showRecordingLayout();
                    }
                }
                break;
            case R.id.img_message_settings:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW",
                        "DropDown_Menu", "Used");
                if (settings_popup.getVisibility() == View.VISIBLE) {
                    settings_popup.setVisibility(View.GONE);
                } else {
                    settings_popup.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.img_forward:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_DELETE_&_FARWARD",
                        "Message", "Forward");
                settings_popup.setVisibility(View.GONE);
                ArrayList<AppMessage> forwardMessages = new ArrayList<>();
                // Only ticked text messages are forwarded; ticked image, audio and video messages
                // are left out.
                for (AppMessage message : messageList) {
                    if (message.isSelected) {
                        if (message.eAppMessageType == AppMessage.AppMessageType.eText) {
                            forwardMessages.add(message);
                        }
                    }
                }
                if (forwardMessages.size() > 0) {
                    ArrayList<AppContact> appContacts = new ArrayList<>();
                    // Forwarding opens the new-message screen with an empty recipient list, so the
                    // user chooses recipients there.
                    Intent intent = new Intent(myContext, NewMessageActivity.class);
                    intent.putExtra("appContacts", appContacts);
                    intent.putExtra("forwardMessages", forwardMessages);
                    startActivity(intent);
                }
                break;
            case R.id.img_remove:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_DELETE_&_FARWARD",
                        "Message", "Delete");
                settings_popup.setVisibility(View.GONE);
                ArrayList<String> messageIDs = new ArrayList<>();
                // Collects the IDs of every ticked row. removeMessages confirms before anything is
                // deleted.
                for (AppMessage message : messageList) {
                    if (message.isSelected) {
                        messageIDs.add(message.csMessageID);
                    }
                }
                if (messageIDs.size() > 0) {
                    removeMessages(messageIDs);
                }
                break;
            case R.id.save_layout:
                // Save acts only on image messages; for other types the tap does nothing.
                if (selectedMessage.eAppMessageType == AppMessage.AppMessageType.eImage) {

                    DownloadImage();
                }


                break;
            case R.id.text_send:
                if (conversation.eChatType == Conversation.ChatThreadType.eSingle && selectedAppContact.isBlocked) {
                    eSendMessageOptions = SendMessageOptions.eText;
                    UnBlockMessage();
                } else {
                    sendTextMessage();
                }
                break;
            case R.id.view_group_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "View_Group");

                settings_popup.setVisibility(View.GONE);

                userAddedGroupList = messageModuleParser.getUserGroupsFromDB(selectedAppContact.csUserID, true, "");

                if (userAddedGroupList.size() > 0) {
                    showViewGroupPopup();
                }
                break;
            case R.id.unblock_contact_layout:
                isMessageProgess = false;
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "Block_Contact");
                settings_popup.setVisibility(View.GONE);
                eContactUpdateOption = ContactUpdateOptions.eUnBlock;


                blockUnBlockContact.unblockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());

                break;
            case R.id.textUserName:
                // Tapping the name opens group details for group and multi chats, using the title
                // when there is no group info, or the contact editor for a single chat. Both
                // return isUpdated, which triggers a reload in onActivityResult.
                if (conversation.eChatType != Conversation.ChatThreadType.eSingle) {

                    Intent intent = new Intent(myContext, GroupDetailActivity.class);
                    intent.putExtra("appContacts", conversation.appContactList);
                    intent.putExtra("csChatID", csChatID);
                    intent.putExtra("groupOwner", groupOwner);

                    if (conversation.groupInfo != null) {
                        intent.putExtra("csGroupName", conversation.groupInfo.csGroupName);
                        intent.putExtra("csGroupID", conversation.groupInfo.csGroupID);
                        intent.putExtra("csGroupImage", conversation.groupInfo.mediaInfo != null ? conversation.groupInfo.mediaInfo.csMediumPath : "");
                    } else {
                        intent.putExtra("csGroupName", csTitle);
                        intent.putExtra("csGroupID", "");
                        intent.putExtra("csGroupImage", "");

                    }

                    intent.putExtra("conversation_type", Conversation.ChatThreadType.toString(conversation.eChatType));
                    intent.putExtra("created_date", conversation.createdDate);
                    startActivityForResult(intent, GROUP_INFO_INTENT);
                } else {
                    Intent intent = new Intent(myContext, EditContactActivity.class);
                    intent.putExtra("appContact", selectedAppContact);
                    intent.putExtra("csChatID", csChatID);
                    startActivityForResult(intent, EDIT_CONTACT_INTENT);
                }
                break;
            case R.id.img_audio_send:
            {
                // Stops any preview playback first. The recording is queued only when
                // stopAudioRecording has left a positive nDuration, and the controls then go back
                // to recording mode for next time.
                if(audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                }
                audioPlayer = null;
                if(nDuration>0) {
                    bIsAudio = true;
                    uploadAudioOnServer(csAudioPath, nDuration);
                    hideRecordingLayout();
                    showRecordingLayoutOptions();
                }
                break;
            }
            case R.id.img_audio_stop:
            {
                // Stopping fixes nDuration from the timer and shows the play, send and cancel
                // buttons.
                stopAudioRecording();
                showPlayLayoutOptions();
                break;
            }
            case R.id.img_audio_cancel:
            {
                // Cancel stops playback and recording, clears the file path, stops the timer and
                // resets the controls to recording mode.
                if(audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                }
                audioPlayer = null;
                cancelAudioRecording();
                hideRecordingLayout();
                if(countDowntimer != null)
                {
                    countDowntimer.cancel();
                }
                showRecordingLayoutOptions();
                break;
            }
            case R.id.img_audio_play:
            {
                try {
                    // Play works as a toggle: a tap while playing stops and releases the player,
                    // and otherwise a new player is loaded with the recorded file.
                    if(audioPlayer != null && audioPlayer.isPlaying())
                    {
                        audioPlayer.stop();
                        audioPlayer.release();
                        audioPlayer = null;
                    }else {
                        if (csAudioPath != null && csAudioPath.length() > 0) {
                            audioPlayer = new MediaPlayer();
                            audioPlayer.setDataSource(csAudioPath);
                            audioPlayer.prepare();
                            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(MediaPlayer mp) {
                                    audioPlayer.start();
                                }
                            });
                        }
                    }
                    break;
                } catch (IOException ex) {
                    Logger.errorLog("IO EXCEPTION = "+ex.getMessage());
                }
                break;
            }
            case R.id.text_tap_send:
            {
                countDowntimer.cancel();
                stopAudioRecording();
                break;
            }
            case R.id.layout_last_message:
                // Jumps to the newest row and hides the banner that pointed to it.
                message_list.setSelection(messageList.size()-1);
                layout_last_message.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBlockUnBlockResult(boolean bResult, boolean bBlock, String csUserID, String csName, String csJabberID) {
        if (csUserID.equalsIgnoreCase(selectedAppContact.csUserID)) {
            if (bResult) {
                addInContacts();
            } else {
                blockUnBlockContactHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
            }
        }
    }

    @Override
    public void onFileUploadDone(JSONObject jsonObject) {
        try {
            String csFileUrl = jsonObject.getString("largeDocumentURL");
            String fileName = CommonMethods.getFileNameFromPath(csFileUrl);
            if(bIsAudio) {
                DocumentInfo documentInfo = new DocumentInfo("", fileName, csFileUrl, DocumentInfo.DocumentType.eAudio, nDuration);
                selectedMessage = new AppMessage("", AppConstants.appContact.csUserID, "", documentInfo, AppMessage.AppMessageType.eAudio, System.currentTimeMillis()/1000, AppMessage.AppMessageStatus.eSending, true, true, false);
            } else if (!bIsAudio) {
                DocumentInfo documentInfo = new DocumentInfo("", fileName, csFileUrl, DocumentInfo.DocumentType.eVideo, nDuration);
                selectedMessage = new AppMessage("", AppConstants.appContact.csUserID, "", documentInfo, AppMessage.AppMessageType.eVideo, System.currentTimeMillis()/1000, AppMessage.AppMessageStatus.eSending, true, true, false);
            }
            // Reset so the next upload is treated as video unless audio sets the flag again.
            bIsAudio = false;
            populateSendJSON(false);
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
            nAudioRecordTimer =0;
            img_mic.setVisibility(View.VISIBLE);
            enableEditMessageLayout();
        }
    }

    @Override
    public void onImageUploadDone(JSONObject jsonObject) {
        try {
            String csLargeURL = jsonObject.getString("largeImageURL");
            String csMediumURL = jsonObject.getString("mediumImageURL");
            String csSmallURL = jsonObject.getString("smallImageURL");
            if(URLUtil.isValidUrl(csSmallURL)) {
                MediaInfo mediaInfo = new MediaInfo(-1, "", csSmallURL, csMediumURL, csLargeURL);
                selectedMessage = new AppMessage("", AppConstants.appContact.csUserID, "", mediaInfo, AppMessage.AppMessageType.eImage, System.currentTimeMillis()/1000, AppMessage.AppMessageStatus.eSending, true, true, false);
                populateSendJSON(false);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
            nAudioRecordTimer =0;
            img_mic.setVisibility(View.VISIBLE);
            enableEditMessageLayout();
        }
    }

    @Override
    public void onFileUploadFailed() {
        nAudioRecordTimer =0;
        img_mic.setVisibility(View.VISIBLE);
        enableEditMessageLayout();
        if(edit_message.getText().toString().length()>0){
            left_cell.setVisibility(View.GONE);
            text_send.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the long-pressed image's full-size URL into the app's external folder under its own
     * file name. Without write permission it asks with code 400, and onRequestPermissionsResult
     * repeats the download when permission is granted.
     */
    public void DownloadImage() {

        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    400);
        } else {
            String fileName = CommonMethods.getFileNameFromPath(selectedMessage.mediaInfo.csMediaFull);
            String folderName = CommonMethods.getExternalWorkAppFolderPath().getAbsolutePath();
            CommonMethods.downloadFile(selectedMessage.mediaInfo.csMediaFull, folderName, fileName, myContext);
        }
    }

    /**
     * Prompt shown before a send to a blocked contact, naming the contact. On confirm it sets
     * isMessageProgess so a handler will replay the send saved in eSendMessageOptions, starts the
     * XMPP unblock and also calls addInContacts for the server side. Any exception is printed.
     */
    public void UnBlockMessage() {

        try {
            String csMessage = "", csContactName = CommonMethods.getContactName(selectedAppContact);

            csMessage = String.format(getResources().getString(R.string.id_unblock_and_proceed), csContactName);

            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            confirmBuilder.setMessage(csMessage);
            confirmBuilder.setPositiveButton(this.getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    isMessageProgess = true;

                    eContactUpdateOption = ContactUpdateOptions.eUnBlock;
                    blockUnBlockContact.unblockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());
                    addInContacts();
                    dialog.cancel();
                }
            });
            confirmBuilder.setNegativeButton(this.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = confirmBuilder.create();
            alert.show();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Queues a text message rather than posting it here. The message is written to the DB as
     * sending, the list reloads from the DB to show it, the box and the shared item are cleared,
     * and SendMessageService is started to deliver it.
     */
    public void sendTextMessage() {

        settings_popup.setVisibility(View.GONE);

        long nCurrentTimeStamp = System.currentTimeMillis()/1000;

        // The ID is the user ID, an underscore and the Unix second: user 42 sending at second
        // 1700000000 gets "42_1700000000". The trimmed text of the box becomes the body.
        selectedMessage = new AppMessage(AppConstants.appContact.csUserID + "_" + String.valueOf(nCurrentTimeStamp), AppConstants.appContact.csUserID, edit_message.getText().toString().trim(), AppMessage.AppMessageType.eText, nCurrentTimeStamp, AppMessage.AppMessageStatus.eSending, true, true, false);
        // Attaches the shared item ID from the launch intent. It is cleared a few lines below so
        // it goes out with this message only.
        selectedMessage.csItemID = csItemID;
        CommonMethods.hideSoftKeyboard(myContext);

        messageModuleParser.createMessageFromAppMessage(csChatID, selectedMessage);


        // The newer-messages load finds the row just written because its time is after the last
        // loaded message.
        getConversationFromDB(true, false);


        edit_message.setText("");
        csItemID = "";
        csType = "";

        Intent serviceIntent = new Intent(myContext, SendMessageService.class);
        myContext.startService(serviceIntent);

        if(csTrackingID != null && csTrackingID.length() > 0){
            csTrackingID = "";
        }


    }



    /**
     * Rows for the view-group dialog. getView reads userAddedGroupList by position instead of the
     * list handed to the super class, and inflates a new row on every call.
     */
    public class ViewGroupAdapter extends ArrayAdapter<GroupInfo> {

        Context myGroupsContext;

        public ViewGroupAdapter(@NonNull Context context, ArrayList<GroupInfo> groupsInfoArrayList) {
            super(context, 0, groupsInfoArrayList);
            myGroupsContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            final GroupInfo groupInfo = userAddedGroupList.get(position);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);

            TextView txtGroupName = (TextView) convertView.findViewById(R.id.txt_group_name);
            txtGroupName.setText(groupInfo.csGroupName);

            return convertView;
        }
    }

    /**
     * Rows for the add-to-group dialog, built like ViewGroupAdapter but reading addGroupInfoList,
     * so the "create new" entry appears as its last row.
     */
    public class addGroupAdapter extends ArrayAdapter<GroupInfo> {

        Context myGroupsContext;

        public addGroupAdapter(@NonNull Context context,ArrayList<GroupInfo> groupsInfoArrayList) {
            super(context, 0, groupsInfoArrayList);
            myGroupsContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            final GroupInfo groupInfo = addGroupInfoList.get(position);
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.add_group_row, parent, false);

            TextView txtGroupName = (TextView) convertView.findViewById(R.id.txt_group_name);
            txtGroupName.setText(groupInfo.csGroupName);

            return convertView;
        }
    }

    /**
     * Dialog listing the groups that already contain the contact. Choosing one dismisses the
     * dialog and opens ManageGroupActivity with that group's ID and name as a contact group.
     */
    public void showViewGroupPopup() {

        LayoutInflater layoutInflater
                = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.add_group_popup, null);

        ListView group_list = popupView.findViewById(R.id.group_list);

        ImageView btnCancel = popupView.findViewById(R.id.btn_popup_cancel);

        ViewGroupAdapter addGroupAdapter = new ViewGroupAdapter(myContext, userAddedGroupList);
        group_list.setAdapter(addGroupAdapter);
        addGroupAdapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(popupView);
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupDialog.dismiss();
            }
        });

        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                groupDialog.dismiss();

                GroupInfo groupInfo  = userAddedGroupList.get(i);

                Intent i1 = new Intent(myContext,ManageGroupActivity.class);
                i1.putExtra ("csGroupID", groupInfo.csGroupID);
                i1.putExtra ("csGroupName", groupInfo.csGroupName);
                i1.putExtra("csGroupType", AppConstants.CONTACT_GROUP);

                startActivity(i1);
            }
        });

    }


    /**
     * Dialog listing groups the contact can be added to. A real group adds the contact through
     * addContactInGroup, and the "-1" entry opens AddGroup to create one, flagged as opened from
     * messages by the group owner.
     */
    public void showAddGroupView() {

        LayoutInflater layoutInflater
                = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.add_group_popup, null);

        ListView group_list = popupView.findViewById(R.id.group_list);

        ImageView btnCancel = popupView.findViewById(R.id.btn_popup_cancel);

        addGroupAdapter addGroupAdapter = new addGroupAdapter(myContext, addGroupInfoList);
        group_list.setAdapter(addGroupAdapter);
        addGroupAdapter.setNotifyOnChange(true);

        groupDialog = new Dialog(myContext);
        groupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        groupDialog.setContentView(popupView);
        groupDialog.show();
        groupDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                groupDialog.dismiss();
            }
        });

        group_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                groupDialog.dismiss();

                GroupInfo groupInfo  = addGroupInfoList.get(i);

                if(!groupInfo.csGroupID.equalsIgnoreCase("-1")) {

                    addContactInGroup(groupInfo.csGroupID);
                }
                else {

                    Intent intent = new Intent(myContext, AddGroup.class);
                    intent.putExtra("isFromMessage", true);
                    intent.putExtra("isMoveToContacts", false);
                    intent.putExtra("isGroupOwner", true);

                    startActivity(intent);
                }
            }
        });

    }

    /**
     * On a worker thread, loads the group's conversation and asks the XMPP layer to add
     * selectedAppContact, passing the time of a system message built for the event. On success the
     * contact is added only to the in-memory member list, and the outcome goes to
     * addInGroupHandler as 1 or 0. Nothing happens when the conversation is not in the DB.
     */
    public void addContactInGroup(final String csThreadID) {
        Thread readHistoryThread = new Thread(new Runnable() {

            @Override
            public void run() {
                Conversation updatedConversation = messageModuleParser.getConversationFromDB(csThreadID);
                if (updatedConversation != null) {


                    String csAddedUserId = selectedAppContact.csFirstName;
                    String csMessage = String.format(getResources().getString(R.string.id_owner_has_added_user_id), csAddedUserId);
                    long nMessageTime = System.currentTimeMillis() / 1000L;
                    // The system message ID is the Unix second as text, for example "1700000000".
                    String csMessageID = String.valueOf(nMessageTime);
                    AppMessage chatMessage = new AppMessage(
                            csMessageID,
                            AppConstants.appContact.csUserID,
                            csMessage,
                            AppMessage.AppMessageType.eSystem,
                            nMessageTime,
                            AppMessage.AppMessageStatus.eSending,
                            true,
                            true,
                            false);
                    chatMessage.isSystemMsg = true;
                    chatMessage.csItemID = "";

                    Intent serviceIntent = new Intent(myContext, XMPPMessageService.class);
                    myContext.startService(serviceIntent);
                    if (WorkAppApplication.getInstance().newMyXMPP.addUserInGroup(updatedConversation.csConversationID, selectedAppContact.csEJabberedId.toString(), selectedAppContact.csUserID, selectedAppContact.csUserName, chatMessage.nMessageDateTime, AppConstants.appContact.csUserID)) {

                        updatedConversation.appContactList.add(selectedAppContact);
                        addInGroupHandler.sendEmptyMessage(1);
                    } else {

                        addInGroupHandler.sendEmptyMessage(0);

                    }
                }
            }
        });
        readHistoryThread.start();
    }




    /**
     * Attachment chooser: position 0 loads the user's listings, 1 goes on to pick a photo and 2 a
     * video, both through TakeOrBrowse. Cancel only closes the dialog.
     */
    public void AddImageOrVideo(){
        CharSequence[] attachOptionsList = {
                getResources().getString(R.string.id_share_my_listing),
                getResources().getString(R.string.id_photo),
                getResources().getString(R.string.id_video)};

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

        builder.setItems(attachOptionsList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                if (position == 0){
                    GetMyListings();
                }
                else if(position == 1) {
                    TakeOrBrowse(true);
                }
                else if(position == 2) {
                    TakeOrBrowse(false);
                }
                dialog.dismiss();
            }
        }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Without the call permission it asks with code 500, and onRequestPermissionsResult continues
     * to confirmCallOnMobile when permission is granted.
     */
    public void CallOnPhone(){
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,new String[]{Manifest.permission.CALL_PHONE},500);
        } else {
            confirmCallOnMobile();
        }
    }


    /**
     * Warns about local or international charges depending on whether the contact's number starts
     * with the user's own dial code, then places the call on Proceed. Any exception is printed.
     */
    public void confirmCallOnMobile(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            if(selectedAppContact.contactInfo.csPhoneNumber.startsWith(AppConstants.appContact.contactInfo.csDialCode)){
                builder.setMessage(getResources().getString(R.string.id_local_call_mobile_charges));
            }else{
                builder.setMessage(getResources().getString(R.string.id_international_call_mobile_charges));
            }
            builder.setPositiveButton(getResources().getString(R.string.id_proceed), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    callOnMobile();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.id_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Places a direct call when the contact has a number, showing the error in a toast on failure.
     * The call action is then sent with csTrackingID even when the number is empty.
     */
    public void callOnMobile(){
        CommonMethods.addActionPerformedEventSectionOnFlurry("VIEW_AN_EVENT", "Call","Enquired");
        if(selectedAppContact.contactInfo.csPhoneNumber.length()>0){
            try {
                Intent i = new Intent(Intent.ACTION_CALL);
                i.setData(Uri.parse("tel:"+selectedAppContact.contactInfo.csPhoneNumber));
                startActivity(i);
            }catch (SecurityException e){
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
            catch (Exception e) {
                Toast.makeText(myContext, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        ActivityTracking activityTracking = new ActivityTracking(this);
        activityTracking.sendAction(csTrackingID, Enquiry.ENQUIRY_TYPE_Call,selectedAppContact.contactInfo.csPhoneNumber);
    }

    /**
     * The choice is stored in isPhoto and isCamera before any permission prompt, because
     * onRequestPermissionsResult reads those fields to finish the flow after the system dialog.
     */
    public void TakeOrBrowse(final boolean isPhoto){
        CharSequence[] mediaOptionsList = {getResources().getString(R.string.id_choose_from_camera),
                getResources().getString(R.string.id_choose_device_storage)};

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(mediaOptionsList, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                if( position==0 && isPhoto ){
                    ViewMessagesActivity.this.isPhoto=true;
                    ViewMessagesActivity.this.isCamera=true;
                    TakePhotoPermission();
                }else if(position==0 && !isPhoto){
                    ViewMessagesActivity.this.isPhoto=false;
                    ViewMessagesActivity.this.isCamera=true;
                    TakePhotoPermission();
                }else if(position==1 && isPhoto){
                    ViewMessagesActivity.this.isPhoto=true;
                    ViewMessagesActivity.this.isCamera=false;
                    TakeStoragePermission();
                }else if(position==1 && !isPhoto){
                    ViewMessagesActivity.this.isPhoto=false;
                    ViewMessagesActivity.this.isCamera=false;
                    TakeStoragePermission();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Camera permission is checked first with code 200, then storage. Each grant moves on to the
     * next step, so a camera capture needs both permissions.
     */
    public void TakePhotoPermission(){
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,new String[]{Manifest.permission.CAMERA},200);
        }else{
            TakeStoragePermission();
        }
    }
    /**
     * Storage read permission uses code 300. Once it is held, isCamera and isPhoto pick one of
     * four actions: camera photo, camera video, gallery photo or gallery video.
     */
    public void TakeStoragePermission(){
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},300);
        }else{
            if(isCamera) {
                if (isPhoto) {
                    TakePhoto();
                } else if (!isPhoto) {
                    RecordVideo();
                }
            }else{
                if (isPhoto) {
                    TakePhotoFromGallery();
                } else if (!isPhoto) {
                    TakeVideoFromGallery();
                }
            }
        }
    }

    public void TakePhotoFromGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");

        // The picked image returns under GALLERY_INTENT and is passed to the send screen.
        startActivityForResult(intent, GALLERY_INTENT);
    }

    public void TakeVideoFromGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");

        startActivityForResult(intent,GALLERY_VIDEO_INTENT);
    }
    /**
     * Asks the camera app for a clip of at most 30 seconds at high quality. onActivityResult
     * checks the length again because the limit is only a request to the camera app.
     */
    public void RecordVideo(){
        Intent recordVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        recordVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30); // at most 30 seconds
        // high quality
        recordVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(recordVideoIntent, REQUEST_TAKE_VIDEO);
    }
    /**
     * The camera app writes straight into a file from CommonMethods, so its path is kept in
     * csTempCameraImagePath for the result. Nothing starts when no file could be made, and
     * exceptions are logged.
     */
    public void TakePhoto(){
        try {
            File f = CommonMethods.getPathForCameraImage(this);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (f != null) {
                csTempCameraImagePath =f.getAbsolutePath();
                Uri fileUri;
                // Pre-Lollipop builds pass a plain file URI. Newer ones pass a content URI from
                // the FileProvider authority so the camera app can write to the file.
                if(CommonMethods.isBuildBelowLollipop()){
                    fileUri = Uri.fromFile(new File(csTempCameraImagePath));
                }else{
                    fileUri = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", f);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                startActivityForResult(intent, PHOTO_INTENT);
            }
        }catch (Exception e){
            Logger.errorLog("R.id.rlHomeCamera :"+e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.e(AppConstants.TAG,"Result Code = "+resultCode);
        Log.e(AppConstants.TAG,"requestCode = "+requestCode);

        if (requestCode == SEND_MESSAGE) {
            if(resultCode == RESULT_OK){
                getConversationFromDB(true, false);
            }
        } else if (requestCode == GALLERY_INTENT) {
            if (resultCode == RESULT_OK) {
                String csPhotoPath = CommonMethods.getRealPathFromURI(data.getData(),myContext);
                if (csPhotoPath!=null && csPhotoPath.length()>0) {
                    Intent i1 = new Intent(myContext, SendAttachMessageActivity.class);
                    i1.putExtra("chat_id", csChatID);
                    i1.putExtra("csTempImagePath", csPhotoPath);
                    i1.putExtra("isVideo", false);
                    startActivityForResult(i1, SEND_MESSAGE);
                }
            }
        } else if (requestCode == PHOTO_INTENT) {
            if (resultCode == RESULT_OK) {
                // The photo is copied into the cache dir and the original deleted, so the send
                // screen gets the copy. The copy must exist before that screen is opened.
                File fileSource = new File(csTempCameraImagePath);
                String destinationPath = myContext.getCacheDir().getAbsolutePath()+"/"+fileSource.getName();
                CommonMethods.copyFile(myContext,csTempCameraImagePath,destinationPath);
                fileSource.delete();
                if (new File(destinationPath).exists() && destinationPath!=null && destinationPath.length()>0){
                    Intent i1 = new Intent(myContext, SendAttachMessageActivity.class);
                    i1.putExtra("chat_id", csChatID);
                    i1.putExtra("csTempImagePath", destinationPath);
                    i1.putExtra("isVideo", false);
                    startActivityForResult(i1, SEND_MESSAGE);
                }
            }
        } else if (requestCode == REQUEST_TAKE_VIDEO) {
            if (resultCode == RESULT_OK){
                String videoPathFromBlob = CommonMethods.getRealPathFromURI(data.getData(),myContext);
                if (videoPathFromBlob!=null && videoPathFromBlob.length()>0) {
                    // Length is measured with a MediaPlayer in whole seconds: 31500 ms gives 31,
                    // over the 30-second limit, while 30999 ms gives 30 and passes. A passing clip
                    // sets nDuration and goes to the send screen as a video.
                    MediaPlayer mp = MediaPlayer.create(this, Uri.parse(videoPathFromBlob));
                    int duration = mp.getDuration();
                    mp.release();
                    int nTimeInSec = duration / 1000;
                    if (nTimeInSec > 30) {
                        Toast.makeText(myContext, getResources().getString(R.string.id_max_size_video_error), Toast.LENGTH_LONG).show();
                    } else {
                        nDuration = nTimeInSec;
                        bIsAudio = false;
                        Intent i1 = new Intent(myContext, SendAttachMessageActivity.class);
                        i1.putExtra("chat_id", csChatID);
                        i1.putExtra("csTempImagePath", videoPathFromBlob);
                        i1.putExtra("isVideo", true);
                        i1.putExtra("nDuration", nDuration);
                        startActivityForResult(i1, SEND_MESSAGE);
                    }
                }
            }
        } else if (requestCode == GALLERY_VIDEO_INTENT) {
            if (resultCode == RESULT_OK) {
                String videoPathFromBlob = CommonMethods.getRealPathFromURI(data.getData(),myContext);
                try {
                    if (videoPathFromBlob!=null && videoPathFromBlob.length()>0){
                        MediaPlayer mp = MediaPlayer.create(this, Uri.parse(videoPathFromBlob));
                        int duration = mp.getDuration();
                        mp.release();
                        int nTimeInSec = duration / 1000;
                        if (nTimeInSec > 30) {
                            Toast.makeText(myContext, getResources().getString(R.string.id_max_size_video_error), Toast.LENGTH_LONG).show();
                        } else {
                            nDuration = nTimeInSec;
                            bIsAudio = false;
                            Intent i1 = new Intent(myContext, SendAttachMessageActivity.class);
                            i1.putExtra("chat_id", csChatID);
                            i1.putExtra("csTempImagePath", videoPathFromBlob);
                            i1.putExtra("isVideo", true);
                            i1.putExtra("nDuration", nDuration);
                            startActivityForResult(i1, SEND_MESSAGE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if (requestCode == GROUP_INFO_INTENT) {
            if(resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                // Reloads only when the group screen reports a change.
                if(extras.getBoolean("isUpdated")){
                    getConversationFromDB(true, false);
                }
            }
        }else if (requestCode == EDIT_CONTACT_INTENT) {
            if(resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if(extras.getBoolean("isUpdated")){
                    getConversationFromDB(true, false);
                }
            }
        }
    }


    /**
     * Makes medium and maximum resized copies of the image under this chat's local media folder
     * and stores an image message pointing at them as sending. It then clears the box and the
     * shared item and starts SendMessageService.
     */
    public void uploadImageOnServer(String filePath)
    {

        uploadFile.initImageVariable(new File(filePath), "", "", true);

        String mediumPath = CommonMethods.getLocalPathOfFile(uploadFile.csFileName,csChatID,false);
        String maximumPath = CommonMethods.getLocalPathOfFile(uploadFile.csFileName,csChatID,true);

        int nCorrectWidth = uploadFile.MEDIUM_IMAGE_WIDTH;
        int nCorrectHeight = uploadFile.MEDIUM_IMAGE_HEIGHT;

        File mediumOutImage = uploadFile.ResizeImage(filePath,mediumPath,nCorrectWidth,nCorrectHeight,false,true);

        nCorrectWidth = uploadFile.MAXIMUM_IMAGE_WIDTH;
        nCorrectHeight = uploadFile.MAXIMUM_IMAGE_HEIGHT;

        File maximumOutImage = uploadFile.ResizeImage(filePath,maximumPath,nCorrectWidth,nCorrectHeight,false,true);

        mediumOutImage.getParentFile().mkdirs();
        maximumOutImage.getParentFile().mkdirs();

        MediaInfo mediaInfo = new MediaInfo(-1,"","",mediumOutImage.getAbsolutePath(),maximumOutImage.getAbsolutePath());

        long nDateTime = System.currentTimeMillis()/1000;

        selectedMessage = new AppMessage(AppConstants.appContact.csUserID+"_"+String.valueOf(nDateTime),AppConstants.appContact.csUserID,"",mediaInfo,AppMessage.AppMessageType.eImage,nDateTime,AppMessage.AppMessageStatus.eSending,true,true,false);

        messageModuleParser.createMessageFromAppMessage(csChatID, selectedMessage);

        getConversationFromDB(true, false);

        edit_message.setText("");

        csItemID = "";
        csType = "";

        Intent mIntent= new Intent(myContext,SendMessageService.class);
        myContext.startService(mIntent);
    }

    /**
     * Copies the recording into this chat's local media folder and deletes the original only if
     * the copy succeeded. It then stores an audio message with the given duration as sending,
     * clears the box and the shared item, and starts SendMessageService.
     */
    public void uploadAudioOnServer(String filePath,int duration)
    {
        File file = new File(filePath);

        uploadFile.initImageVariable(file, "", "", false);

        String localPath = CommonMethods.getLocalPathOfFile(uploadFile.csFileName,csChatID,true);
        new File(localPath).getParentFile().mkdirs();
        boolean bFlag = CommonMethods.copyFile(myContext, filePath,localPath);
        if (bFlag)
        {
            file.delete();
        }

        long nDateTime = System.currentTimeMillis()/1000;

        DocumentInfo documentInfo = new DocumentInfo("",uploadFile.csFileName,localPath, DocumentInfo.DocumentType.eAudio,duration);

        selectedMessage = new AppMessage(AppConstants.appContact.csUserID+"_"+String.valueOf(nDateTime), AppConstants.appContact.csUserID, "", documentInfo, AppMessage.AppMessageType.eAudio, nDateTime, AppMessage.AppMessageStatus.eSending, true, true, false);

        messageModuleParser.createMessageFromAppMessage(csChatID, selectedMessage);

        getConversationFromDB(true, false);

        edit_message.setText("");

        csItemID = "";
        csType = "";

        Intent mIntent= new Intent(myContext,SendMessageService.class);
        myContext.startService(mIntent);
    }

    /**
     * Copies the video into this chat's local media folder and writes a .jpg thumbnail named after
     * it. It then stores a video message with the given duration as sending and starts
     * SendMessageService.
     */
    public void uploadVideoOnServer(String filePath,int duration)
    {
        uploadFile.initVideoVariable(new File(filePath),"","mp4");

        String localPath = CommonMethods.getLocalPathOfFile(uploadFile.csFileName,csChatID,true);
        new File(localPath).getParentFile().mkdirs();
        CommonMethods.copyFile(myContext, filePath,localPath);

        Bitmap thumbnailImageBitmap = ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Video.Thumbnails.MINI_KIND);

        // The thumbnail takes the video's name with its extension swapped, so clip.mp4 becomes
        // clip.jpg, saved as a non-full-size local file.
        String thumbnailFilePath = CommonMethods.getLocalPathOfFile(CommonMethods.getFileNameFromPath(uploadFile.csFileName).substring(0, uploadFile.csFileName.lastIndexOf(".")) + ".jpg",csChatID,false);
        new File(thumbnailFilePath).getParentFile().mkdirs();
        CommonMethods.putBitmapInDisk(thumbnailImageBitmap, new File(thumbnailFilePath).getAbsolutePath());

        long nDateTime = System.currentTimeMillis()/1000;

        DocumentInfo documentInfo = new DocumentInfo("",uploadFile.csFileName,localPath, DocumentInfo.DocumentType.eVideo,duration);

        selectedMessage = new AppMessage(AppConstants.appContact.csUserID+"_"+String.valueOf(nDateTime),AppConstants.appContact.csUserID,"",documentInfo,AppMessage.AppMessageType.eVideo,nDateTime,AppMessage.AppMessageStatus.eSending,true,true,false);

        messageModuleParser.createMessageFromAppMessage(csChatID, selectedMessage);

        getConversationFromDB(true, false);

        edit_message.setText("");

       csItemID = "";
        csType = "";
       Intent mIntent= new Intent(myContext,SendMessageService.class);
        myContext.startService(mIntent);
    }



    /**
     * Pull-to-refresh path: loads messages older than the first loaded one, falling back to the
     * server archive. With an empty messageList it only stops the refresh spinner.
     */
    public void getOldMessages()
    {
        if (messageList.isEmpty()) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Reads DB messages from before the earliest loaded one. They are all older, so putting
        // them at the front keeps the list in time order without sorting.
        ArrayList<AppMessage> messageData = messageModuleParser.getMessageList(csChatID, messageList.get(0).nMessageDateTime, true);

        if (messageData.size() > 0){

            messageList.addAll(0,messageData);

            // Targets the last of the new older rows: 20 loaded gives index 19, so the row the
            // user was reading sits just below it.
            int selection = messageData.size() - 1;
            ThreadFromDBHandler.obtainMessage(1, selection).sendToTarget();

            getOldMSgDBHandler.sendEmptyMessage(1);

        }
        else{

            // Nothing older in the DB, so the archive is asked. Its thread stops the spinner when
            // it finishes.
            getArchiveMessages(true, messageList.get(0).nMessageDateTime);
        }

    }

    /**
     * On a worker thread, asks the XMPP layer for archived messages around nMessageDateTime, using
     * the contact's JID for single chats or the room JID for group and multi chats. isOld chooses
     * older or newer. This method adds nothing to messageList; it only stops the spinner through
     * getOldMSgDBHandler afterwards.
     */
    public void getArchiveMessages(final boolean isOld, final long nMessageDateTime)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {


                if(conversation.eChatType == Conversation.ChatThreadType.eSingle){

                    WorkAppApplication.getInstance().newMyXMPP.getArchiveMessages(selectedAppContact.csEJabberedId,"fsddsf",nMessageDateTime,false,isOld);
                }
                else if(conversation.eChatType == Conversation.ChatThreadType.eGroup || conversation.eChatType == Conversation.ChatThreadType.eMulti){

                    Jid jid = MyXMPP.createJID(conversation.csConversationID);
                    WorkAppApplication.getInstance().newMyXMPP.getArchiveMessages(jid,"fsddsf",nMessageDateTime,true,isOld);

                }

                getOldMSgDBHandler.sendEmptyMessage(1);

            }
        }).start();

    }

    /**
     * Loads messages into messageList on a worker thread in one of three modes: older than the
     * first row, newer than the last row, or the latest page when the list is empty. It sends
     * displayed markers, picks a scroll target, resolves the group owner and marks the thread
     * read. Finally it posts to ThreadFromDBHandler. bFromService suppresses the scroll target.
     */
    public void getConversationFromDB(final boolean isLatestMessages, final boolean bFromService) {

        new Thread(new Runnable() {

            // Set only by the older-messages branch, to the index of the last older row.
            int nProbableSelection = -1;


            public void run() {

                ArrayList<AppMessage> messageData = null;

                if(conversation == null){
                    return;
                }



                synchronized (messageLoadLock) {
                // The list is read and changed only on the UI thread, which the adapter also reads.
                final ArrayList<AppMessage> currentList = new ArrayList<AppMessage>();
                // A copy is taken on the UI thread, where messageList is changed, so the DB
                // queries below can run on this thread.
                runOnUiThreadAndWait(new Runnable() {
                    public void run() {
                        currentList.addAll(messageList);
                    }
                });

                if (isLatestMessages == false && currentList.size() > 0) {


                    messageData = messageModuleParser.getMessageList(csChatID, currentList.get(0).nMessageDateTime, true);

                    nProbableSelection = messageData.size() - 1;

                }
                else if (isLatestMessages == true && currentList.size() > 0) {

                    messageData = messageModuleParser.getMessageList(csChatID, currentList.get(currentList.size() - 1).nMessageDateTime, false);

                }else {
                    messageData = messageModuleParser.getLatestMessages(csChatID);
                }

                // Received messages get a displayed marker and status before they are shown.
                for (AppMessage message : messageData) {

                    UpdateMessageStatusAsDisplayed(message);

                }
                // Newer messages are also put in front here; sortMessageList right after restores
                // the order.
                final ArrayList<AppMessage> loadedData = messageData;
                final int[] nListSize = new int[1];
                runOnUiThreadAndWait(new Runnable() {
                    public void run() {
                        // New rows are put at the front, then sorted by time, so newer rows end up
                        // at the end. The adapter is told while still on the UI thread.
                        messageList.addAll(0, loadedData);
                        sortMessageList();
                        nListSize[0] = messageList.size();
                        if (conversationAdapter != null) {
                            conversationAdapter.notifyDataSetChanged();
                        }
                    }
                });

                int selection = -1;
                // For latest and newer loads, the target is the first unread row: 50 rows with 3
                // unread gives 47. With nothing unread it is the last row. Loads started by the
                // receiver leave -1 so the user's position is kept.
                if (nProbableSelection == -1 && nListSize[0] > 0) {

                   if(!bFromService){
                       int nCount = (int) messageModuleParser.getUnReadMessageCountForThread(csChatID);
                       if (nCount <= 0) {
                           selection = nListSize[0] - 1;
                       } else {
                           selection = nListSize[0] - nCount;
                       }
                   }

                } else {
                    selection = nProbableSelection;
                }


                if (conversation.eChatType != Conversation.ChatThreadType.eSingle) {

                    // The owner is looked up with their left status so a creator who left the
                    // group can still be found.
                    boolean isGroupOwnerLeft =  messageModuleParser.isUserHasLeft(csChatID,conversation.csConversationCreatedBy);
                    groupOwner = messageModuleParser.getContactFromDB(conversation.csConversationCreatedBy,isGroupOwnerLeft);
                    if (groupOwner == null)
                    {

                        if(conversation.csConversationCreatedBy.equalsIgnoreCase(AppConstants.appContact.csUserID)){
                            groupOwner = AppConstants.appContact;
                        }
                    }
                }

                // The thread is marked read only after the unread count above has been used for
                // the scroll target.
                messageModuleParser.updateSelectedTreadAsReadInDB(csChatID);

                // Posts only if there are new rows, or this was a latest load, or the archive is
                // fully downloaded. what=1 updates the list and what=0 only the title and menus.
                if (messageData != null && (messageData.size() > 0 || isLatestMessages || messageModuleParser.isAllMessagesDownloaded(csChatID))) {

                    if(messageData  != null && messageData.size() >0)
                    {
                        ThreadFromDBHandler.obtainMessage(1,selection).sendToTarget();
                    }
                    else
                    {
                        ThreadFromDBHandler.obtainMessage(0,selection).sendToTarget();

                    }
                }
                }


            }


        }).start();
    }

    /**
     * Sets the header for the chat type. A single chat uses the other member's name and also sets
     * selectedAppContact. A multi chat uses a fixed label plus a recipients line. A group chat
     * uses the group name and hides the recipients line.
     */
    public void updateTitle()
    {


        if(conversation.eChatType == Conversation.ChatThreadType.eSingle){


            for(AppContact appContact : conversation.appContactList)
            {
                if(!appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)){

                   csTitle = getContactName(appContact.csUserID);
                   selectedAppContact = appContact;

                    break;
                }
            }

            text_user_name.setText(csTitle);
        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eMulti){

            csTitle = getResources().getString(R.string.id_multiple_recipients);
            layout_recipients.setVisibility(View.VISIBLE);

            String recipientNamesText = getResources().getString(R.string.id_to)+" ";

            for (int i=0;i<conversation.appContactList.size();i++)
            {
                AppContact appContact = conversation.appContactList.get(i);

                if (!appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)){
                    recipientNamesText = recipientNamesText + CommonMethods.getContactName(appContact);
                    recipientNamesText = recipientNamesText+", ";
                }
            }

            // Removes the trailing comma and space, so "To X, Y, " becomes "To X, Y".
            recipientNamesText =  recipientNamesText.substring(0,recipientNamesText.length()-2);

            text_recipient_names.setText(recipientNamesText);

        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eGroup){
            csTitle = conversation.groupInfo.csGroupName;
            layout_recipients.setVisibility(View.GONE);
        }

        text_user_name.setText(csTitle);

    }

    /**
     * For a single chat with exactly two members, picks the other contact again, starts the
     * last-seen lookup and sets the add, block and unblock rows. The add row is hidden when the
     * contact is already added.
     */
    public void updateTopLeftMenu()
    {

        if(conversation.eChatType == Conversation.ChatThreadType.eSingle){

            if(conversation.appContactList.size() == 2)
            {

                for(AppContact appContact : conversation.appContactList)
                {
                    if(!appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)){

                        selectedAppContact = appContact;
                        getLastSeen();
                        break;
                    }
                }

                // The block state is read from MyXMPP, not the DB, and overwrites the contact's
                // stored flag.
                selectedAppContact.isBlocked = MyXMPP.isUserBlocked(selectedAppContact.csEJabberedId.toString());

                if(selectedAppContact.isContactAdded)
                {
                    add_contact_layout.setVisibility(View.GONE);
                }
                if(selectedAppContact.isBlocked)
                {
                    block_contact_layout.setVisibility(View.GONE);
                    unblock_contact_layout.setVisibility(View.VISIBLE);
                }
                else{

                    block_contact_layout.setVisibility(View.VISIBLE);
                    unblock_contact_layout.setVisibility(View.GONE);
                }
            }
        }


    }





    /**
     * Worker thread that calls addJabberIdAsRoaster for the contact and fetches its last-seen
     * value into nLastSeen. It then shows the value on the UI thread through updateLastSeen.
     */
    public void getLastSeen()
    {

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                if (mXMPPServiceIntent == null)
                {
                    mXMPPServiceIntent = new Intent(myContext, XMPPMessageService.class);
                    myContext.startService(mXMPPServiceIntent);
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
     * Turns nLastSeen into the label under the name. 0 shows online. A positive time shows today,
     * yesterday or last seen, followed by the time. A negative value hides the label.
     */
    public void updateLastSeen()
    {

        text_typing.setVisibility(View.VISIBLE);

        if (nLastSeen == 0)
        {
            text_typing.setText(getResources().getString(R.string.id_online));
        }else if (nLastSeen > 0)
        {
            long nCurrentTime = System.currentTimeMillis()/1000;

            String dateTimeString  = " "+
                    getResources().getString(R.string.id_at)+" "+ CommonMethods.getTimeInString(nLastSeen);

            String lastSeenString = "";
            if (CommonMethods.isDateEqual(new Date((nLastSeen)*1000), new Date((nCurrentTime)*1000),true))
            {
                lastSeenString = getResources().getString(R.string.id_today)+dateTimeString;
            }else if (CommonMethods.isDateEqual(new Date((nLastSeen)*1000), new Date((nCurrentTime-(24*60*60))*1000),true))
            {
                lastSeenString = getResources().getString(R.string.id_yesterday)+dateTimeString;
            }else {
                lastSeenString = getResources().getString(R.string.id_last_seen)+dateTimeString;
            }

            text_typing.setText(lastSeenString);
        }else {
            text_typing.setVisibility(View.GONE);
        }
    }




    // Download the file if it is not present, otherwise return the path of the existing file




    public String DownloadFileFromURL(String csURL, boolean bIsThumbnail)
    {

        // The local path is built from the URL, this chat and the thumbnail flag. An empty return
        // tells the caller a download has been handed to DownloadFileService and the file is not
        // there yet.
        File mediaFile = new File(CommonMethods.getLocalFilePath(csURL,csChatID,bIsThumbnail));

        if (mediaFile.exists() == false)
        {
            mediaFile.getParentFile().mkdirs();

            Intent mIntent= new Intent(myContext,DownloadFileService.class);
            mIntent.putExtra("fileURL",csURL);
            mIntent.putExtra("downloadPath",mediaFile.getAbsoluteFile().toString());
            myContext.startService(mIntent);

            return "";
        }else {
            return mediaFile.getAbsoluteFile().toString();
        }

    }

    /**
     * Opens the screen for a shared item by its type constant, putting the ID under the key that
     * screen reads. For CartChat, id is a Jabber ID: it reopens this screen for an existing single
     * chat or starts a new enquiry message to that contact, then finishes.
     */
    public void openViewItem(String type, String id){

        if(type.equalsIgnoreCase(AppConstants.JOB)){
            Intent intent = new Intent(myContext,ViewJobActivity.class);
            intent.putExtra("csJobID",id);
            startActivity(intent);
        }
        else if(type.equalsIgnoreCase(AppConstants.EVENT)){
            Intent intent = new Intent(myContext,ViewEventActivity.class);
            intent.putExtra("csEventID",id);
            startActivity(intent);
        }
        else if(type.equalsIgnoreCase(AppConstants.SALE)){
            Intent intent = new Intent(myContext,ViewSaleItemActivity.class);
            intent.putExtra("csSaleItemID",id);
            startActivity(intent);
        }
        else if(type.equalsIgnoreCase(AppConstants.RENT)){
            Intent intent = new Intent(myContext,ViewRentItemActivity.class);
            intent.putExtra("csRentItemID",id);
            startActivity(intent);
        }
        else if(type.equalsIgnoreCase(AppConstants.BUSINESS)){
            Intent intent = new Intent(myContext,ViewBusinessProfileActivity.class);
            intent.putExtra("csBusinessID",id);
            startActivity(intent);
        }
        else if(type.equalsIgnoreCase(AppConstants.WORKER)){
            Intent intent = new Intent(myContext,ViewWorkerProfileActivity.class);
            intent.putExtra("csWorkerID",id);
            startActivity(intent);
        }
        else if(type.equalsIgnoreCase(AppConstants.MACHINERY)){
            Intent intent = new Intent(myContext,ViewMachineryProfileActivity.class);
            intent.putExtra("csMachineryID",id);
            startActivity(intent);
        }
        else if(type.equalsIgnoreCase(AppConstants.COMMUNITY)){
            Intent intent = new Intent(myContext,ViewCommunityProfileActivity.class);
            intent.putExtra("csCommunityID",id);
            startActivity(intent);
        }
        else if(type.equalsIgnoreCase(AppConstants.PRODUCT)){
            Intent intent = new Intent(myContext,ViewShopItemActivity.class);
            intent.putExtra("csProductID",id);
            startActivity(intent);
        }else if(type.equalsIgnoreCase(AppConstants.TASK)){
            Intent intent = new Intent(myContext,ViewTaskActivity.class);
            intent.putExtra("csTaskID",id);
            startActivity(intent);
        }else if(type.equalsIgnoreCase("Rating")){
            Intent intent = new Intent(myContext,AddRatingActivity.class);
            intent.putExtra("csRatingID",id);
            startActivity(intent);
        }else if(type.equalsIgnoreCase("CartChat")){

            // The thread exists in the DB, so this screen reopens on it and the current one
            // finishes.
            String chatID = MyXMPP.getSingleChatId(id);

            if (messageModuleParser.isConversationInDB(chatID)) {

                Intent intent = new Intent(myContext,ViewMessagesActivity.class);
                intent.putExtra("chat_id",chatID);
                startActivity(intent);
                finish();


            }
            else
            {

                // Get the other contact from the local database

                ArrayList<AppContact> contactList = new ArrayList<AppContact>();
                // No thread yet, so a new enquiry goes to the contact found by Jabber ID. Nothing
                // happens if that contact is not in the DB.
                AppContact otherContact = messageModuleParser.getContactViaJabberIdFromDB(id);

                if(otherContact!=null) {

                    contactList.add(otherContact);

                    Intent intent = new Intent(myContext,NewMessageActivity.class);
                    intent.putExtra("appContacts",contactList);
                    intent.putExtra("group_name","");
                    intent.putExtra("message","");
                    intent.putExtra("type","");
                    intent.putExtra("id","");
                    intent.putExtra("csGroupImage","");
                    intent.putExtra("isEnquire",true);
                    startActivity(intent);
                    finish();
                }
            }
        }

}
    /**
     * Searches only this conversation's members and returns an empty string for a user who is not
     * among them.
     */
    public String getContactName(String csUserID)
    {

        String csContactName = "";

        for(int i=0;i<conversation.appContactList.size();i++){

            AppContact appContact = conversation.appContactList.get(i);

            if(appContact.csUserID.equalsIgnoreCase(csUserID)){

                csContactName = CommonMethods.getContactName(appContact);
                break;
            }

        }

        return csContactName;

    }


    /**
     * Last step for uploaded media. An empty message is rejected and the compose row restored.
     * Otherwise the message is appended to messageList, recipients are built from the chat type
     * and the request goes to sendMessageToServer. A single chat sends to the contact, a multi
     * chat to every member but the user, and a group chat to the group ID.
     */
    public void populateSendJSON(boolean isFromTextMessage)
    {

        CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW", "Message","Send_Attachments");

        edit_message.clearFocus();

        // A message can be sent when it has text, media or a document.
        if((selectedMessage.csMessageText.length() > 0) || (selectedMessage.mediaInfo != null) || (selectedMessage.documentInfo != null))
        {

        }
        else
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_empty_message_detail), myContext);
            if(edit_message.getText().toString().length() > 0)
            {
                edit_message.setText("");
            }
            enableEditMessageLayout();
            return;
        }

        messageList.add(selectedMessage);

        // Scrolls to the appended message, which is the last row.
        message_list.setSelection(conversationAdapter.getCount() - 1);

        if(isFromTextMessage == true)
        {
            // Clear the View
            edit_message.setText("");
        }

        ArrayList<String> userArrayList = new ArrayList<String>();
        ArrayList<String> groupArrayList = new ArrayList<String>();
        ArrayList<String> emailArrayList = new ArrayList<String>();
        if(conversation.eChatType == Conversation.ChatThreadType.eSingle)
        {
            userArrayList.add(selectedAppContact.csUserID);
        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eMulti)
        {
            for(AppContact appContact:conversation.appContactList)
            {
                if(appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID))
                {
                    continue;
                }
                userArrayList.add(appContact.csUserID);
            }
        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eGroup)
        {
            groupArrayList.add(conversation.groupInfo.csGroupID);
        }

        // The mic stays hidden while sending. sendMessageHandler or an upload failure shows it
        // again.
        img_mic.setVisibility(View.GONE);
        sendMessageToServer(userArrayList,emailArrayList,groupArrayList);

    }


    /**
     * Worker thread that PUTs the message to /mnw. The body holds the user recipients, an images
     * array with one entry for an image, audio or video attachment, the text, the shared item type
     * and ID, and the thread ID. A 200 reply is parsed and posted as what=1. Another status posts
     * -1, and an exception posts what=0 with selectedMessage marked failed.
     */
    public void sendMessageToServer(final ArrayList userIDsArrayList,final ArrayList emailArrayList,final ArrayList groupArrayList)
    {
        new Thread(new Runnable()
            {
                public void run()
                {
                    HttpAppRequest jsonRequest = new HttpAppRequest(myContext);
                    try
                    {
                        JSONObject paramObject = new JSONObject();

                        JSONObject dataObject = new JSONObject();
                        JSONObject threadObject = new JSONObject();

                        JSONArray userArray = new JSONArray();
                        JSONArray emailArray = new JSONArray();
                        JSONArray groupArray = new JSONArray();
                        JSONArray imageArray = new JSONArray();
                        JSONArray forwardArray = new JSONArray();


                        for(int i = 0;i < userIDsArrayList.size();i++)
                        {
                            JSONObject userObject = new JSONObject();
                            userObject.put("id", userIDsArrayList.get(i));
                            userArray.put(userObject);
                        }

                        paramObject.put("users_to_send", userArray);
                        paramObject.put("groups_to_send", groupArray);
                        paramObject.put("emails_to_send", emailArray);
                        paramObject.put("forward_messages", forwardArray);

                        if (selectedMessage.eAppMessageType == AppMessage.AppMessageType.eImage && selectedMessage.mediaInfo != null)
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", selectedMessage.mediaInfo.csMediaFull);
                            jsonObject.put("title", selectedMessage.mediaInfo.csMediaTitle);
                            jsonObject.put("type", "image");
                            jsonObject.put("duration", "");
                            imageArray.put(jsonObject);
                        }

                        if (selectedMessage.eAppMessageType == AppMessage.AppMessageType.eAudio && selectedMessage.documentInfo != null)
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", selectedMessage.documentInfo.csDocumentURL);
                            jsonObject.put("title", selectedMessage.documentInfo.csDocumentName);
                            jsonObject.put("type", "audio");
                            jsonObject.put("duration", String.valueOf(selectedMessage.documentInfo.nDuration));
                            imageArray.put(jsonObject);
                        }

                        if (selectedMessage.eAppMessageType == AppMessage.AppMessageType.eVideo && selectedMessage.documentInfo != null)
                        {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", selectedMessage.documentInfo.csDocumentURL);
                            jsonObject.put("title", selectedMessage.documentInfo.csDocumentName);
                            jsonObject.put("type", "video");
                            jsonObject.put("duration", String.valueOf(selectedMessage.documentInfo.nDuration));
                            imageArray.put(jsonObject);
                        }

                        dataObject.put("message", selectedMessage.csMessageText);
                        // csType and csItemID are read here, before sendMessageHandler clears
                        // them.
                        dataObject.put("share_type", csType);
                        dataObject.put("share_id", csItemID);
                        dataObject.put("images",imageArray);
                        paramObject.put("data", dataObject);
                        paramObject.put("thread_id", csChatID);
                        paramObject.put("create_group","0");
                        paramObject.put("group_name","");
                        paramObject.put("lang", CommonMethods.getLangCode());

                        Log.e(AppConstants.TAG, "Send AppMessage Param =  " + paramObject.toString());

                        AppResponse jsonResponse = jsonRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mnw", paramObject.toString(), true);

                        if(jsonResponse.getStatusCode() == 200)
                        {
                            InputStream stream = jsonResponse.getContent();
                            BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));
                            StringBuffer responseStrBuilder = new StringBuffer("");

                            String inputStr;

                            String newLine = System.getProperty("line.separator");

                            try {
                                // Lines are joined with the platform separator before the text is
                                // parsed as JSON.
                                while ((inputStr = streamReader.readLine()) != null)


                                    responseStrBuilder.append(inputStr + newLine);
                            } finally {
                                streamReader.close();
                            }

                            String content = responseStrBuilder.toString();
                            Log.e(AppConstants.TAG, content);

                            JSONObject responseObj = new JSONObject(content);

                            sendMessageHandler.obtainMessage(1,responseObj).sendToTarget();

                        }
                        else
                        {
                            sendMessageHandler.sendEmptyMessage(-1);
                            selectedMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eFailed;
                        }

                    }
                    catch(Exception e)
                    {

                        e.printStackTrace();
                        selectedMessage.eAppMessageStatus = AppMessage.AppMessageStatus.eFailed;
                        String errMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                        sendMessageHandler.obtainMessage(0,errMessage).sendToTarget();

                    }
                }
            }).start();
    }


    /**
     * Shows a progress dialog worded for eContactUpdateOption, then PUTs the contact's ID and a
     * mode of add, block or unblock to /cbu on a worker thread. The reply goes to
     * updateContactHandler, which dismisses the dialog.
     */
    public void addInContacts()
    {
        if(eContactUpdateOption == ContactUpdateOptions.eAdd)
            progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_adding_contact), true);
        else if(eContactUpdateOption == ContactUpdateOptions.eBlock)
            progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_block_contact), true);
        else
            progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_unblock_contact), true);


        // Only the add request makes its dialog impossible to cancel; block and unblock dialogs
        // can be dismissed.
        if(eContactUpdateOption == ContactUpdateOptions.eAdd)
        {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        new Thread(new Runnable()
            {
                public void run()
                {
                    HttpAppRequest jsonRequest = new HttpAppRequest(myContext);
                    try
                    {
                        JSONObject paramObject = new JSONObject();
                        JSONObject dataObject = new JSONObject();
                        JSONObject threadObject = new JSONObject();

                        JSONArray userArray = new JSONArray();
                        JSONObject userObject = new JSONObject();
                        userObject.put("id", selectedAppContact.csUserID);
                        userArray.put(userObject);

                        paramObject.put("data", userArray);
                        paramObject.put("lang", CommonMethods.getLangCode());
                        if(eContactUpdateOption == ContactUpdateOptions.eAdd)
                            paramObject.put("mode", "add");
                        else if(eContactUpdateOption == ContactUpdateOptions.eBlock)
                            paramObject.put("mode", "block");
                        else
                            paramObject.put("mode", "unblock");

                        Log.e(AppConstants.TAG, "Send AppMessage Param =  " + paramObject.toString());

                        AppResponse jsonResponse = jsonRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/cbu", paramObject.toString(), true);

                        if (jsonResponse.getStatusCode() == 200)
                        {
                            InputStream stream = jsonResponse.getContent();
                            BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));
                            StringBuffer responseStrBuilder = new StringBuffer("");

                            String inputStr;

                            String newLine = System.getProperty("line.separator");

                            try {
                                while ((inputStr = streamReader.readLine()) != null)


                                    responseStrBuilder.append(inputStr + newLine);
                            } finally {
                                streamReader.close();
                            }

                            String content = responseStrBuilder.toString();

                            JSONObject responseObj = new JSONObject(content);
                            Log.e(AppConstants.TAG, content);
                            updateContactHandler.obtainMessage(1, responseObj).sendToTarget();
                        } else
                            updateContactHandler.sendEmptyMessage(-1);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        String errMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                        updateContactHandler.obtainMessage(0,errMessage).sendToTarget();
                    }
                }
            }).start();
    }


    /**
     * Confirms, then deletes the whole thread through deleteMessages with isConversation true. The
     * thread deleted is always csChatID. Any exception while building the dialog is printed.
     */
    public void removeConversation(boolean isConversation,String csMessageID )
    {
        try
        {
            String messageStr = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_messages));

            final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));


            alert.setMessage(messageStr);
            alert.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));

            alert.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    ArrayList<String> selectedId = new ArrayList<String>();
                    selectedId.add(csChatID);
                    deleteMessages(selectedId,true);
                    dialog.cancel();
                }
            });


            alert.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            alert.show();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * PUTs a delete of one ID to /mdf behind a non-cancelable progress dialog, with type "message"
     * when isConversation is true and "chat" otherwise. The reply goes to
     * deleteConversationHandler.
     */
    public void deleteConversation(boolean isConversation,String csMessageID )
    {
        progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest jsonRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject paramObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject threadObject = new JSONObject();

                    if(isConversation)
                    {
                        dataObject.put("type", "message");
                    }
                    else
                    {
                        dataObject.put("type", "chat");
                    }
                    paramObject.put("data",dataObject);


                    JSONArray userArray = new JSONArray();
                    JSONObject userObject = new JSONObject();
                    userObject.put("id", csMessageID);
                    userArray.put(userObject);



                    paramObject.put("message_id", userArray);

                    paramObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "AppMessage Delete Param = " + paramObject.toString());

                    AppResponse jsonResponse = jsonRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mdf", paramObject.toString(), true);

                    if (jsonResponse.getStatusCode() == 200) {
                        InputStream stream = jsonResponse.getContent();
                        BufferedReader streamReader = new BufferedReader(new InputStreamReader(stream));
                        StringBuffer responseStrBuilder = new StringBuffer("");
                        String inputStr;
                        String newLine = System.getProperty("line.separator");
                        try {
                            while ((inputStr = streamReader.readLine()) != null)
                                responseStrBuilder.append(inputStr + newLine);
                        } finally {
                            streamReader.close();
                        }
                        String content = responseStrBuilder.toString();
                        Log.e(AppConstants.TAG, content);
                        JSONObject responseObj = new JSONObject(content);
                        Log.e(AppConstants.TAG, content);
                        deleteConversationHandler.obtainMessage(1, responseObj).sendToTarget();
                    } else
                        deleteConversationHandler.sendEmptyMessage(-1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    String errMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteConversationHandler.obtainMessage(0,errMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Walks the view tree recursively, descending into every ViewGroup and stopping at EditText
     * views. It changes nothing on the views it visits.
     */
    public void setupUI(View view)
    {
        if (view instanceof EditText)
        {

        }
        else
        {
            if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    View innerView = ((ViewGroup) view).getChildAt(i);
                    setupUI(innerView);
                }
            }
        }

    }

    /**
     * Confirms before deleting the ticked message IDs through deleteMessages.
     */
    public void removeMessages(final ArrayList<String> selectedId )
    {
        try
        {
            String messageStr = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), getResources().getString(R.string.id_messages));

            final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

            alert.setMessage(messageStr);
            alert.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));

            alert.setPositiveButton(getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    deleteMessages(selectedId,false);
                    dialog.cancel();
                }
            });


            alert.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener()
            {

                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.cancel();
                }
            });
            alert.show();

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * PUTs the IDs to /deletexmppmessage with type groupchat or chat and mode threads or messages.
     * On success it deletes the thread from the DB, or removes the ticked rows on the UI thread
     * and then the messages from the DB. It passes the reply, with isConversation added, to
     * deleteMessageHandler.
     */
    public void deleteMessages(final ArrayList<String> selectedId, boolean isConversation)
    {
        progressDialog = ProgressDialog.show(ViewMessagesActivity.this, "", getResources().getString(R.string.id_deleting), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        new Thread(new Runnable()
        {
            public void run()
            {
                HttpAppRequest jsonRequest = new HttpAppRequest(myContext);
                try
                {
                    JSONObject paramObject = new JSONObject();
                    JSONObject dataObject = new JSONObject();
                    JSONObject threadObject = new JSONObject();

                    JSONArray userArray = new JSONArray();

                    for(String csMessageID : selectedId)
                    {
                        userArray.put(csMessageID);
                    }

                    if(conversation.eChatType == Conversation.ChatThreadType.eGroup)
                    {
                        dataObject.put("type", "groupchat");
                    }
                    else
                    {
                        dataObject.put("type", "chat");
                    }

                    if(isConversation)
                    {
                        dataObject.put("mode", "threads");
                    }
                    else
                    {
                        dataObject.put("mode", "messages");
                    }

                    dataObject.put("ids", userArray);

                    paramObject.put("data",dataObject);


                    paramObject.put("lang", CommonMethods.getLangCode());

                    Log.e(AppConstants.TAG, "AppMessage Delete Param = " + paramObject.toString());

                    AppResponse jsonResponse = jsonRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/deletexmppmessage", paramObject.toString(), true);

                    if (jsonResponse.getStatusCode() == 200) {
                        String content = jsonResponse.getContentData();
                        Log.e(AppConstants.TAG, content);
                        JSONObject resultObject = new JSONObject(content);

                        JSONObject statusObject = resultObject.getJSONObject("result");
                        if (statusObject.has("status") && statusObject.getString("status").equalsIgnoreCase("success"))
                        {
                            if(isConversation)
                            {
                                messageModuleParser.deleteSelectedConversationFromDB(csChatID);
                                resultObject.put("isConversation",true);
                            }
                            else
                            {

                                // Removal runs on the UI thread and the worker waits, because the
                                // adapter reads messageList there.
                                runOnUiThreadAndWait(new Runnable() {
                                    public void run() {
                                for(int i = 0;i < messageList.size();i++)
                                {

                                    if(messageList.get(i).isSelected)
                                    {
                                        messageList.remove(i);
                                        // Steps back after a removal so the next element, now at
                                        // index i, is checked. Removing index 2 of [a, b, c, d]
                                        // moves d to index 2.
                                        i = i - 1;
                                    }
                                }
                                        conversationAdapter.notifyDataSetChanged();
                                    }
                                });

                                messageModuleParser.deleteSelectedMessagesFromDB(csChatID, selectedId);
                                resultObject.put("isConversation",false);
                            }

                            Log.e(AppConstants.TAG, content);
                            deleteMessageHandler.obtainMessage(1, resultObject).sendToTarget();
                        }
                        else
                        {
                            deleteMessageHandler.sendEmptyMessage(-1);
                        }


                    } else
                        deleteMessageHandler.sendEmptyMessage(-1);
                } catch (Exception e)
                {
                    e.printStackTrace();
                    String errMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                    deleteMessageHandler.obtainMessage(0,errMessage).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * If permission is missing, shouldShowRequestPermissionRationale decides the path. When it
     * returns true this opens the app settings instead of the system prompt; otherwise the
     * permission is requested.
     */
    public void RecordAudio()
    {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.RECORD_AUDIO))
            {
                CommonMethods.openAppSettings(getResources().getString(R.string.id_audio_permission_msg), myContext);
            }
            else
            {
                ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.RECORD_AUDIO}, 100);
            }
        }
        else
        {
            StartAudioRecording();
        }
    }

    /**
     * Continues the flow behind each request code. 100 starts recording, 500 confirms a call, 200
     * moves from camera to storage, 300 runs the capture or pick chosen in TakeOrBrowse, and 400
     * downloads the long-pressed image. A denial or an empty result goes to showPermissionPopup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case 100:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    StartAudioRecording();
                }
                else
                {
                    showPermissionPopup(true, false);
                }
                break;
            }
            case 500:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    confirmCallOnMobile();
                } else
                {
                    showPermissionPopup(false, true);
                }

                break;
            }
            case 200:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    TakeStoragePermission();

                }
                else
                {
                    showPermissionPopup(false, false);
                }
                break;
            }
            case 300:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    if(isCamera)
                    {
                        if(isPhoto)
                        {
                            TakePhoto();
                        }
                        else if(!isPhoto)
                        {
                            RecordVideo();
                        }
                    }
                    else
                    {
                        if(isPhoto)
                        {
                            TakePhotoFromGallery();
                        }
                        else if(!isPhoto)
                        {
                            TakeVideoFromGallery();
                        }
                    }
                }
                else
                {
                    showPermissionPopup(false, false);
                }
                break;
            }
            case 400: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)

                {
                    String fileName = CommonMethods.getFileNameFromPath(selectedMessage.mediaInfo.csMediaFull);
                    String downloadPath = CommonMethods.getExternalWorkAppFolderPath().getAbsolutePath();
                    CommonMethods.downloadFile(selectedMessage.mediaInfo.csMediaFull,downloadPath,fileName,myContext);

                } else {
                    showPermissionPopup(false, false);
                }
                break;
            }
        }
    }



    /**
     * Lists the permissions that are denied and will not be asked for again, because no rationale
     * may be shown. Nothing is shown when the list is empty. Media flows check the camera only
     * when isPhoto is set, plus write storage.
     */
    public void showPermissionPopup(boolean isAudio, boolean isCall) {
        String csPermissions = "";

        if (isAudio) {
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.RECORD_AUDIO)) {
                csPermissions = getResources().getString(R.string.id_msg_audio) + ", ";
            }
        } else if (isCall) {
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE)) {
                csPermissions = getResources().getString(R.string.id_telephone) + ", ";
            }
        } else {
            if (isPhoto && ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)) {
                csPermissions = getResources().getString(R.string.id_camera) + ", ";
            }
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                csPermissions += getResources().getString(R.string.id_storage) + ", ";
            }
        }

        if (csPermissions.length() > 0) {
            // Removes the trailing comma and space before the names go into the message.
            csPermissions = csPermissions.substring(0, csPermissions.length() - 2);

            String csMessage = String.format(getResources().getString(R.string.id_permission_denied_msg), csPermissions);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(csMessage);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder
                    .show();
        }
    }

    /**
     * Sets the recorder to MPEG-4 with AAC from the microphone into csAudioPath, starts it and
     * starts the 30-second timer. showRecordingLayout must run first to create the recorder and
     * the path. Errors are printed.
     */
    public void StartAudioRecording() {

        try {
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            audioRecorder.setOutputFile(csAudioPath);
            audioRecorder.prepare();

            audioRecorder.start();   // Recording is now started


            audioRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {

                }
            });

            audioRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {

                }
            });

            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts down 30 seconds in 1-second ticks and shows the time left as 00:SS, so 7 seconds left
     * reads "00:07". At zero it stops recording and hides the controls.
     */
    public void startTimer() {
        countDowntimer = new CountDownTimer(30 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                nAudioRecordTimer = (int) (millisUntilFinished / 1000);
                String csSeconds = (nAudioRecordTimer < 10) ? "0" + nAudioRecordTimer : String.valueOf(nAudioRecordTimer);
                text_duration.setText("00:" + csSeconds);
            }

            public void onFinish() {
                if (audioRecorder != null) {
                    nAudioRecordTimer = 0;
                    stopAudioRecording();
                    hideRecordingLayout();
                }
            }
        }.start();
    }

    /**
     * Stops and releases the recorder and sets nDuration from the seconds left: 30 - 18 = 12. When
     * the timer runs out, onFinish zeroes the count first, so the duration becomes 30.
     */
    public void stopAudioRecording() {
        try {
            audioRecorder.stop();
            audioRecorder.reset();   // You can reuse the object by going back to setAudioSource() step
            audioRecorder.release(); // Now the object cannot be reused
            audioRecorder = null;
            nDuration = 30 - nAudioRecordTimer;
            nAudioRecordTimer = 0;
            countDowntimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Discards the recording: the recorder is released if it exists, and the path is cleared so
     * play and send have nothing to use.
     */
    public void cancelAudioRecording() {
        try {
            if (audioRecorder != null) {
                audioRecorder.stop();
                audioRecorder.reset();   // You can reuse the object by going back to setAudioSource() step
                audioRecorder.release(); // Now the object cannot be reused
                audioRecorder = null;
            }
            csAudioPath = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Names a new output file in the app folder, slides the recording controls in, and checks the
     * microphone permission only after the animation ends.
     */
    public void showRecordingLayout() {
        audio_layout.setVisibility(View.VISIBLE);
        if (audioRecorder == null) {
            audioRecorder = new MediaRecorder();
        }
        csAudioPath = CommonMethods.getExternalWorkAppFolderPath() + "/" + CommonMethods.generateFileName(AppConstants.AUDIO_FILE_EXTENSION);
        Animation enterAnim = AppAnimation.inFromRightAnimation();
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                RecordAudio();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        audio_layout.startAnimation(enterAnim);
    }

    /**
     * Slides the controls out and hides them once the animation ends, so they stay visible while
     * sliding.
     */
    public void hideRecordingLayout() {
        Animation enterAnim = AppAnimation.outToRightAnimation();
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                audio_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        audio_layout.startAnimation(enterAnim);
    }

    /**
     * Recording state: the countdown and stop button show, and the playback buttons are hidden.
     */
    public void showRecordingLayoutOptions() {
        text_duration.setVisibility(View.VISIBLE);
        img_audio_stop.setVisibility(View.VISIBLE);
        img_audio_cancel.setVisibility(View.GONE);
        img_audio_send.setVisibility(View.GONE);
        img_audio_play.setVisibility(View.GONE);
    }

    /**
     * After stopping: play, send and cancel show, and the countdown and stop button are hidden.
     */
    public void showPlayLayoutOptions() {
        text_duration.setVisibility(View.GONE);
        img_audio_stop.setVisibility(View.GONE);
        img_audio_cancel.setVisibility(View.VISIBLE);
        img_audio_send.setVisibility(View.VISIBLE);
        img_audio_play.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the compose and audio controls back on after a send or a failure.
     * disableEditMessageLayout turns the same set off.
     */
    public void enableEditMessageLayout() {
        img_camera.setEnabled(true);
        edit_message.setEnabled(true);
        text_send.setEnabled(true);
        img_mic_gray.setEnabled(true);
        text_tap_send.setEnabled(true);
        img_audio_send.setEnabled(true);
        img_mic.setEnabled(true);
    }

    public void disableEditMessageLayout() {
        img_camera.setEnabled(false);
        edit_message.setEnabled(false);
        text_send.setEnabled(false);
        img_mic_gray.setEnabled(false);
        text_tap_send.setEnabled(false);
        img_audio_send.setEnabled(false);
        img_mic.setEnabled(false);
    }

    /**
     * Replaces every list entry with a matching ID. A message not yet in the list is marked
     * displayed, appended and sorted instead. System messages trigger a full newer-message reload,
     * which also refreshes the title and menus.
     */
    public void updateMessage(String csMessageID, AppMessage appMessage) {
        boolean bIsFound = false;
        for (int i = 0; i < messageList.size(); i++) {
            if (messageList.get(i).csMessageID.equalsIgnoreCase(csMessageID)) {
                messageList.remove(i);
                messageList.add(i, appMessage);
                bIsFound = true;
            }
        }

        if ((appMessage != null) && !bIsFound) {
            UpdateMessageStatusAsDisplayed(appMessage);
            messageList.add(appMessage);
            sortMessageList();
        }

        if (appMessage.eAppMessageType == AppMessage.AppMessageType.eSystem) {
            getConversationFromDB(true, false);
        } else {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For a received message from someone else, sends a displayed marker and stores the displayed
     * status. The marker goes to the other member in a single chat or to the sender in a group
     * chat. Other statuses and the user's own messages are left alone.
     */
    public void UpdateMessageStatusAsDisplayed(AppMessage appMessage) {
        if (appMessage.eAppMessageStatus == AppMessage.AppMessageStatus.eReceived) {
            EntityBareJid recieverJid = null;
            boolean isGroup = false;
            if (conversation.eChatType == Conversation.ChatThreadType.eSingle) {
                AppContact appContact = conversation.appContactList.get(0);
                isGroup = false;
                recieverJid = conversation.appContactList.get(0).csEJabberedId;
                // The member list holds both people in a single chat, so when the first is the
                // user, the second is the receiver.
                if (appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                    appContact = conversation.appContactList.get(1);
                    recieverJid = conversation.appContactList.get(1).csEJabberedId;
                }
            } else if (conversation.eChatType == Conversation.ChatThreadType.eGroup) {
                AppContact appContact = CommonMethods.getContact(conversation.appContactList, appMessage.csSenderID);
                recieverJid = appContact.csEJabberedId;
                isGroup = true;
            }
            if (mXMPPServiceIntent == null) {
                mXMPPServiceIntent = new Intent(myContext, XMPPMessageService.class);
                myContext.startService(mXMPPServiceIntent);
            }

            if (WorkAppApplication.getInstance().newMyXMPP != null && !appMessage.csSenderID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                WorkAppApplication.getInstance().newMyXMPP.sendNormalMessage(AppConstants.appContact.csEJabberedId, recieverJid, appMessage.csMessageID, conversation.csConversationID, MyXMPP.MARKER_DISPLAYED, isGroup);
                messageModuleParser.updateMessageStatus(appMessage.csMessageID, conversation.csConversationID, AppMessage.AppMessageStatus.eDisplayed);
            }
        }
    }

    /**
     * Ascending sort by nMessageDateTime. Collections.sort is stable, so messages with the same
     * second keep their current order.
     */
    public void sortMessageList() {
        Collections.sort(messageList, new Comparator<AppMessage>() {
            public int compare(AppMessage app1, AppMessage app2) {
                Long date1 = app1.nMessageDateTime;
                Long date2 = app2.nMessageDateTime;
                if (date1.compareTo(date2) < 0) {
                    return -1;
                } else if (date1.compareTo(date2) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Runs the task on the UI thread and blocks the caller until it has finished, even if it
     * throws. On the UI thread itself runOnUiThread runs the task at once, so there is no wait. An
     * interrupt restores the flag and returns without waiting.
     */
    private void runOnUiThreadAndWait(final Runnable task) {
        final CountDownLatch latch = new CountDownLatch(1);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * PUTs the language code to /mpp on a worker thread behind a progress dialog that cannot be
     * cancelled. The reply goes to getMyHomeHandler, which dismisses the dialog.
     */
    public void GetMyListings() {
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        new Thread(new Runnable() {
            public void run() {
                HttpAppRequest appRequest = new HttpAppRequest(myContext);
                JSONObject inputData = null;
                try {
                    inputData = new JSONObject();
                    inputData.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("My Listing mpp = " + inputData.toString());
                    String csAppURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mpp";
                    AppResponse appResponse = appRequest.putJSONData(csAppURL, inputData.toString(), true);

                    if (appResponse.getStatusCode() == 200) {
                        String csResult = appResponse.getContentData();

                        Log.e(AppConstants.TAG, "**************** MYH result ===================================================");

                        JSONObject jsonObject = new JSONObject(csResult);
                        getMyHomeHandler.obtainMessage(1, jsonObject).sendToTarget();
                    } else {
                        getMyHomeHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String csError = getResources().getString(R.string.id_network_response_failure);
                    getMyHomeHandler.obtainMessage(0, csError).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Reads each listing's fields. A missing key throws and shows the JSON error. Entries are
     * split by whether shop equals "1", and nothing is stored or shown from them.
     */
    public void populateProfileData(JSONArray jsonArray) {
        if (jsonArray.length() <= 0)
            return;

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String csListingId = jsonObject.getString("id");
                String csListingType = jsonObject.getString("type");
                String csListingName = jsonObject.getString("name");

                int nListingVisitors = jsonObject.getInt("visitors");
                int nListingViews = jsonObject.getInt("views");
                int nListingExpires = jsonObject.getInt("expires");
                int nListingEnquiries = jsonObject.getInt("enquiries");

                String csListingImage = jsonObject.getString("image");
                String csListingStatus = jsonObject.getString("status");
                String nShop = jsonObject.getString("shop");
                String csCommunityOrgType = jsonObject.getString("community_org_type");
                String csCommunityOrgTypeDesc = jsonObject.getString("CommunityTypeDesc");
                Long nListingLastUpdateDateTime = Long.valueOf(jsonObject.getString("updatedate").toString());

                if ((csListingImage == null) || csListingImage.equalsIgnoreCase("null")) {
                    csListingImage = "";
                }

                if ((nShop == null) || (nShop.length() <= 0)) {
                    nShop = "";
                }

                if (nShop.equalsIgnoreCase("1")) { // This is Shop

                } else { // This is Profile

                }
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Parses each post into a PostInfo. A missing key throws and shows the JSON error, and the
     * objects are not kept.
     */
    public void populatePostData(JSONArray jsonArray) {
        if (jsonArray.length() <= 0)
            return;

        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String csListingId = jsonObject.getString("id");
                String csListingType = jsonObject.getString("type");
                String csListingName = jsonObject.getString("name");

                int nListingVisitors = jsonObject.getInt("visitors");
                int nListingViews = jsonObject.getInt("views");
                int nListingExpires = jsonObject.getInt("expires");
                int nListingEnquiries = jsonObject.getInt("enquiries");

                String csListingImage = jsonObject.getString("image");
                String csListingStatus = jsonObject.getString("status");
                String csListingPostType = jsonObject.getString("post_type");
                if ((csListingImage == null) || csListingImage.equalsIgnoreCase("null")) {
                    csListingImage = "";
                }


                PostInfo postInfo = new PostInfo(csListingId, csListingType, csListingName, csListingImage, csListingStatus, csListingPostType, nListingVisitors, nListingViews, nListingExpires, nListingEnquiries);

            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Dialog for choosing a listing, sized in dp on tablets. Skip closes it.
     */
    public void showListingView() {

        View addProfileView = inflater.inflate(R.layout.add_business_popup, null);

        TextView popup_title = (TextView) addProfileView.findViewById(R.id.popup_title);
        ListView business_list = (ListView) addProfileView.findViewById(R.id.business_list);
        TextView text_skip = (TextView) addProfileView.findViewById(R.id.text_skip);

        // ----------------------- Set Popup Title ---------------------------------------
        popup_title.setText(getResources().getString(R.string.id_select_listing));
        // ----------------------- Initialize Group Popup ---------------------------------
        profileDialog = new Dialog(myContext);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(addProfileView);
        profileDialog.show();
        profileDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (getResources().getBoolean(R.bool.isTablet)) {
            profileDialog.getWindow().setLayout(CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext), CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));
        }
        text_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                profileDialog.dismiss();
            }
        });
    }

    @Override
    public void onBlockListUpdate(boolean bSuccess) {
    }

    /**
     * Handles broadcasts for this chat only. A message ID updates that message, a composing state
     * shows who is typing, another chat state returns to last seen, and anything else reloads from
     * the DB in the direction isAsc gives. Presence broadcasts show offline when the single-chat
     * contact becomes unavailable.
     */
    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action != null) && action.equalsIgnoreCase("com.ixsavel.workapp.CHAT")) {
                Logger.errorLog("MyReceiver csChatId = " + csChatID);
                String csThreadID = intent.getExtras().getString("thread_id");
                String csReceiverID = intent.getExtras().getString("user_id");

                String csMessageID = intent.getExtras().getString("Message_id");
                boolean isAsc = intent.getExtras().getBoolean("isAsc", false);
                String chatState = intent.getExtras().getString("ChatState");


                if ((csThreadID != null) && csThreadID.equalsIgnoreCase(csChatID)) {
                    // The adapter must exist, because updateMessage redraws through it.
                    if ((csMessageID != null) && (csMessageID.length() > 0) && (conversationAdapter != null)) {
                        AppMessage appMessage = messageModuleParser.getMessageFromID(csThreadID, csMessageID);
                        if (appMessage != null) {
                            updateMessage(csMessageID, appMessage);
                        }
                    } else if ((chatState != null) && (chatState.length() > 0)) {
                        if (chatState.equalsIgnoreCase(ChatState.composing.toString())) {
                            String csSenderName = "";
                            // In group chats the typing label starts with the sender's first name,
                            // looked up in the DB.
                            if ((csReceiverID != null) && (conversation.eChatType == Conversation.ChatThreadType.eGroup)) {
                                AppContact appContact = messageModuleParser.getContactFromDB(csReceiverID, false);
                                if (appContact != null) {
                                    csSenderName = appContact.csFirstName + " ";
                                }
                            }
                            csSenderName += getResources().getString(R.string.id_typing);
                            text_typing.setText(csSenderName);
                            text_typing.setVisibility(View.VISIBLE);
                        } else {
                            updateLastSeen();
                        }
                    } else {
                        getConversationFromDB(isAsc, true);
                    }
                }
            } else if ((action != null) && action.equalsIgnoreCase("com.ixsavel.workapp.CHAT_PRESENCE")) {

                String csSenderID = intent.getExtras().getString("jabber_id");
                String type = intent.getExtras().getString("presence_type");

                if (conversation.eChatType == Conversation.ChatThreadType.eSingle) {
                    if ((csSenderID.equalsIgnoreCase(selectedAppContact.csEJabberedId.toString())) && (type.equalsIgnoreCase(Presence.Type.unavailable.toString()))) {
                        text_typing.setText(getResources().getString(R.string.id_offline));
                        text_typing.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }


	/**
	 * Builds rows for messageList. It inflates a new row on each call, using the system layout,
	 * the incoming layout or the user's own layout. It fills in status, sender, date, selection
	 * and content by type, and attaches the tick, long-press menu, tap and video listeners.
	 */
	public class ConversationAdapter extends ArrayAdapter<AppMessage> {
		
		Context messagesContext;
		
	    public ConversationAdapter(Context context, ArrayList<AppMessage> conversation) {
	        super(context, 0, conversation);
	        messagesContext = context;
	    }

	    @Override
		public int getCount() {
			// Counts the activity's list, so the rows follow messageList whatever list the adapter
			// was built with.
			return messageList.size();
		}
	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // Get the data item for this position
	    	final AppMessage conversation = messageList.get(position);
	    	
	    	View messageView = null;
	    	
			if(conversation.isSystemMsg) {
				messageView = LayoutInflater.from(getContext()).inflate(R.layout.system_msg_row, parent, false);
				TextView txtMessageText = (TextView) messageView.findViewById(R.id.text_message);
				txtMessageText.setText(conversation.csMessageText);
				txtMessageText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(conversation.csRatingReminderID!= null && conversation.csRatingReminderID.length() >0){
							Intent intent = new Intent(myContext, AddRatingActivity.class);
							intent.putExtra("csRatingID", conversation.csRatingReminderID);
							startActivity(intent);
						}
					}
				});
			}
			else {
				if(!conversation.isOwner)
					messageView = LayoutInflater.from(getContext()).inflate(R.layout.other_message_row, parent, false);
		        else
		        	messageView = LayoutInflater.from(getContext()).inflate(R.layout.my_message_row, parent, false);
				
				final View tempView = messageView;
				RelativeLayout videoLayout = (RelativeLayout) messageView.findViewById(R.id.video_layout);
				RelativeLayout audioLayout = (RelativeLayout) messageView.findViewById(R.id.audio_layout);
				final RelativeLayout layoutMessagePopup = (RelativeLayout) messageView.findViewById(R.id.message_popup_layout);

				ImageView imgMessage = (ImageView) messageView.findViewById(R.id.img_message);
				final ImageView imgSelect = (ImageView) messageView.findViewById(R.id.img_select);
				ImageView imgVideo = (ImageView) messageView.findViewById(R.id.image_video);
				ImageView imgPlayVideo = (ImageView) messageView.findViewById(R.id.play_video);
				
				TextView txtContactName = (TextView) messageView.findViewById(R.id.text_contact_name);
				TextView txtConversationDate = (TextView) messageView.findViewById(R.id.text_message_date);
				TextView txtMessageText = (TextView) messageView.findViewById(R.id.text_message);
				TextView txtUpdateStatus = (TextView) messageView.findViewById(R.id.text_status);
				TextView txtVideoDuration = (TextView) messageView.findViewById(R.id.text_video_duration);
				TextView txtSharedByMe = (TextView) messageView.findViewById(R.id.text_message_share);

				final AudioPlayRow audioPlayRow;
				
				String textStatus = "";
		        
				// Status label for the user's own messages. Incoming rows hide it.
				if(conversation.eAppMessageStatus == AppMessageStatus.eSending)
					textStatus = getResources().getString(R.string.id_sending);
				else if(conversation.eAppMessageStatus == AppMessageStatus.eSent)
					textStatus = "Sent";
				else if(conversation.eAppMessageStatus == AppMessageStatus.eDelivered)
					textStatus = getResources().getString(R.string.id_delivered);
				else if (conversation.eAppMessageStatus == AppMessageStatus.eDisplayed)
					textStatus = getResources().getString(R.string.id_read);
				else if (conversation.eAppMessageStatus == AppMessageStatus.eFailed)
					textStatus = getResources().getString(R.string.id_failed);

				if(textStatus.length() > 0 && conversation.isOwner)
					txtUpdateStatus.setText(textStatus);
				else
					txtUpdateStatus.setVisibility(View.GONE);
				
				// Sender names appear only on incoming messages in group and multi chats.
				if(ViewMessagesActivity.this.conversation.eChatType != ChatThreadType.eSingle && !conversation.isOwner && !conversation.isSystemMsg)
					txtContactName.setVisibility(View.VISIBLE);
				else
					txtContactName.setVisibility(View.GONE);
				
				txtContactName.setText(getContactName(conversation.csSenderID));

				txtConversationDate.setText(" " + CommonMethods.getMessageDateTimeInString(conversation.nMessageDateTime));

				if(conversation.isSelected)
					imgSelect.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_tick, myContext));
				else
					imgSelect.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_untick, myContext));
				
				if(isEditMode)
					imgSelect.setVisibility(View.VISIBLE);
				else
					imgSelect.setVisibility(View.GONE);
					
				if(conversation.eAppMessageType == AppMessageType.eText) {
					txtMessageText.setVisibility(View.VISIBLE);
					txtMessageText.setText(conversation.csMessageText);
					imgMessage.setVisibility(View.GONE);
					audioLayout.setVisibility(View.GONE);
					videoLayout.setVisibility(View.GONE);
				}
				else if(conversation.eAppMessageType == AppMessageType.eImage) {
					imgMessage.setVisibility(View.VISIBLE);
					audioLayout.setVisibility(View.GONE);
					videoLayout.setVisibility(View.GONE);
					if(conversation.csMessageText!= null && conversation.csMessageText.length() > 0) {
						txtMessageText.setVisibility(View.VISIBLE);
						txtMessageText.setText(conversation.csMessageText);
					}
					else {
						txtMessageText.setVisibility(View.GONE);
						layoutMessagePopup.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
					}
					
					// Shows the cached medium image when present. Otherwise it starts downloads of
					// both sizes and meanwhile loads the medium image from its URL.
					final File imgFile = new File(CommonMethods.getLocalFilePath(conversation.mediaInfo.csMediumPath, csChatID, false));

					if(imgFile.exists()) {
						CommonMethods.ShowImageFromDir(myContext, imgMessage, imgFile.getAbsolutePath());
					}
					else {
						DownloadFileFromURL(conversation.mediaInfo.csMediaFull, true);
						DownloadFileFromURL(conversation.mediaInfo.csMediumPath, false);
						CommonMethods.ShowImage(myContext, imgMessage, conversation.mediaInfo.csMediumPath);
					}
				}
				else if (conversation.eAppMessageType == AppMessageType.eAudio) {
					
					txtMessageText.setVisibility(View.GONE);
					imgMessage.setVisibility(View.GONE);
					videoLayout.setVisibility(View.GONE);
					audioLayout.setVisibility(View.VISIBLE);
					
					
					// The audio file is downloaded when missing, and AudioPlayRow handles playback
					// of this row.
					final File audioFile = new File(CommonMethods.getLocalFilePath(conversation.documentInfo.csDocumentURL, csChatID, true));
					if(!audioFile.exists())
						DownloadFileFromURL(conversation.documentInfo.csDocumentURL, true);
					
					audioPlayRow = new AudioPlayRow(myContext, conversation, messageView);
					audioPlayRow.initAudioPlayRow(csChatID);
					
				}
				else if (conversation.eAppMessageType == AppMessageType.eVideo) {
					
					txtMessageText.setVisibility(View.GONE);
					imgMessage.setVisibility(View.GONE);
					audioLayout.setVisibility(View.GONE);
					videoLayout.setVisibility(View.VISIBLE);
					
					if(conversation.csMessageText != null && conversation.csMessageText.length() > 0) {
						txtMessageText.setVisibility(View.VISIBLE);
						txtMessageText.setText(conversation.csMessageText);
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtMessageText.getLayoutParams();
						RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoLayout.getLayoutParams();
						params.addRule(RelativeLayout.BELOW, R.id.video_layout);
						txtMessageText.setLayoutParams(params);
					}
					else {
						txtMessageText.setVisibility(View.GONE);
						layoutMessagePopup.setBackgroundColor(CommonMethods.getAppColor(android.R.color.transparent, myContext));
					}
					
					// The cover image URL is the video URL with its extension replaced by .jpg,
					// the same naming uploadVideoOnServer uses for local thumbnails.
					String csCoverImage = conversation.documentInfo.csDocumentURL.substring(0, conversation.documentInfo.csDocumentURL.lastIndexOf("."));
					csCoverImage +=".jpg";

					final File videoFile = new File(CommonMethods.getLocalFilePath(conversation.documentInfo.csDocumentURL, csChatID, true));
					File videoCoverFile = new File(CommonMethods.getLocalFilePath(csCoverImage, csChatID, false));
					
					if(!videoFile.exists())
						DownloadFileFromURL(conversation.documentInfo.csDocumentURL, true);
					
					if(videoCoverFile.exists())
						CommonMethods.ShowImageFromDir(myContext, imgVideo, videoCoverFile.getAbsolutePath());
					else {
						DownloadFileFromURL(csCoverImage, false);
						CommonMethods.ShowImage(myContext, imgVideo, csCoverImage);
					}

					// Minutes and seconds, padded: 7 shows as "00:07" and 75 as "01:15".
					txtVideoDuration.setText(CommonMethods.getDurationText(conversation.documentInfo.nDuration));
					
					imgPlayVideo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Playback waits until the local video file exists. Until then a
							// download-in-progress message is shown.
							if(!videoFile.exists()) {
								CommonMethods.showMessageBox("", getResources().getString(R.string.id_download_in_progress), myContext);
							}
							else {
								Intent intent = new Intent(myContext, FullScreenMediaActivity.class);
								intent.putExtra("csChatID", csChatID);
								intent.putExtra("csMessageID", conversation.csMessageID);
								startActivity(intent);
							}
						}
					});
				}

				// The tick only works in edit mode. It flips isSelected on this message, which the
				// forward and remove buttons read.
				imgSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msg_option_popup.setVisibility(View.INVISIBLE);
						if(isEditMode) {
							settings_popup.setVisibility(View.GONE);
							conversation.isSelected = !conversation.isSelected;
							if(conversation.isSelected)
								imgSelect.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_tick, myContext));
							else
								imgSelect.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_untick, myContext));
						}
					}
				});
				
				// A long press outside edit mode opens the message menu for this message, sets
				// selectedMessage and places the menu above or below the row.
				layoutMessagePopup.setOnLongClickListener(new View.OnLongClickListener()
			    {
			        @Override
			        public boolean onLongClick(View v) 
			        {
				        settings_popup.setVisibility(View.GONE);
				        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
				        if(!isEditMode) {
				        	
					        int nBottomPosition = tempView.getBottom();
					        int nTopPosition = tempView.getTop();
					        
				        	if(conversation.eAppMessageType == AppMessageType.eImage)
				        		save_layout.setVisibility(View.VISIBLE);
				        	else
				        		save_layout.setVisibility(View.GONE);

				        	msg_option_popup.setVisibility(View.INVISIBLE);
					        msg_option_popup.setVisibility(View.VISIBLE);
				        	
				        	LinearLayout.LayoutParams popupLayoutParams = (LinearLayout.LayoutParams) layoutMessagePopup.getLayoutParams();
				        	
				        	int nLeftPosition = popupLayoutParams.leftMargin;
				        	int nRightPosition = popupLayoutParams.rightMargin;
				        	
				        	
				        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) msg_option_popup.getLayoutParams();
				        	int nPopupHeight = msg_option_popup.getHeight();
				        	
				        	selectedMessage = conversation;
					        
				        	// Show the popup above the row when there is room for it, otherwise below
				        	if(nPopupHeight < nTopPosition) {
				        		
				        		// Enough room above the row. With a 180 px menu and a row top of
				        		// 400 px, the menu goes above with a top margin of 400 minus 120
				        		// dp on phones, on the left for incoming rows and on the right for
				        		// the user's own.
				        		CommonMethods.setViewBackground(msg_option_popup, R.drawable.confirm_menu_down, myContext);

				        		if(!conversation.isOwner) {
				        			if(isTablet) {
							        	layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(250, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							            layoutParams.setMargins(CommonMethods.dpToPx(10, myContext), nTopPosition - CommonMethods.dpToPx(60, myContext), 0, 0);
				        			}
				        			else {
							        	layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(170, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							            layoutParams.setMargins(CommonMethods.dpToPx(10, myContext), nTopPosition - CommonMethods.dpToPx(120, myContext), 0, 0);
				        			}
				        		}
				        		else {
				        			if(isTablet) {
						        		layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(250, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							            layoutParams.setMargins(0, nTopPosition - CommonMethods.dpToPx(60, myContext), CommonMethods.dpToPx(10, myContext), 0);
				        			}
				        			else {
						        		layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(170, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							            layoutParams.setMargins(0, nTopPosition - CommonMethods.dpToPx(120, myContext), CommonMethods.dpToPx(10, myContext), 0);
				        			}
				        		}
				        	}
				        	else 	{
				        		// Not enough room above, so the menu goes below the row's top,
				        		// offset by 60 dp.
				        		CommonMethods.setViewBackground(msg_option_popup, R.drawable.confirm_menu, myContext);

				        		if(!conversation.isOwner) {
				        			if(isTablet) {
							        	layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(250, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							            layoutParams.setMargins(CommonMethods.dpToPx(10, myContext), CommonMethods.dpToPx(60, myContext) + nTopPosition, 0, 0);
				        			}
				        			else {
							        	layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(170, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							            layoutParams.setMargins(CommonMethods.dpToPx(10, myContext), CommonMethods.dpToPx(60, myContext) + nTopPosition, 0, 0);
				        			}
				        		}
				        		else {
				        			if(isTablet) {
						        		layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(250, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							            layoutParams.setMargins(0, CommonMethods.dpToPx(60, myContext) + nTopPosition , CommonMethods.dpToPx(10, myContext), 0);
				        			}
				        			else {
						        		layoutParams = new RelativeLayout.LayoutParams(CommonMethods.dpToPx(170, myContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
						        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							            layoutParams.setMargins(0, CommonMethods.dpToPx(60, myContext) + nTopPosition, CommonMethods.dpToPx(10, myContext), 0);
				        			}
				        		}
				        		
				        	}
					        msg_option_popup.setLayoutParams(layoutParams);
					        isLongPressed = true;
					        Log.e(AppConstants.TAG, "nTopPosition = "+ nTopPosition);
					        Log.e(AppConstants.TAG, "nBottomPosition = "+ nBottomPosition);
					        Log.e(AppConstants.TAG, "nLeftPosition = "+ nLeftPosition);
					        Log.e(AppConstants.TAG, "nRightPosition = "+ nRightPosition);
				        }
			            return true;
			        }
			    });	
				
				// A tap opens the rating screen for a reminder message, or outside edit mode opens
				// a downloaded image full screen. In every case it closes both popups and the
				// keyboard and clears isLongPressed.
				layoutMessagePopup.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(conversation.csRatingReminderID != null && conversation.csRatingReminderID.length() > 0){
							Intent intent = new Intent(myContext, AddRatingActivity.class);
							intent.putExtra("csRatingID", conversation.csRatingReminderID);
							startActivity(intent);
						}
						else if(conversation.eAppMessageType == AppMessageType.eImage && !isEditMode) {
							File imgFile = new  File(CommonMethods.getLocalFilePath(conversation.mediaInfo.csMediumPath, csChatID, false));
							if(!imgFile.exists()) {
								CommonMethods.showMessageBox("", getResources().getString(R.string.id_download_in_progress), myContext);
							}
							else {
								Intent intent = new Intent(myContext, FullScreenMediaActivity.class);
								intent.putExtra("csChatID", csChatID);
								intent.putExtra("csMessageID", conversation.csMessageID);
								startActivity(intent);
							}
						}
						

						msg_option_popup.setVisibility(View.INVISIBLE);
						settings_popup.setVisibility(View.GONE);
						CommonMethods.hideSoftKeyboard(myContext);
						isLongPressed = false;
					}
				});
				// A tap anywhere else on the row only closes the popups and the keyboard.
				messageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						msg_option_popup.setVisibility(View.INVISIBLE);
						settings_popup.setVisibility(View.GONE);
						CommonMethods.hideSoftKeyboard(myContext);
					}
				});
			}			
			return messageView;
		}
	}
}
