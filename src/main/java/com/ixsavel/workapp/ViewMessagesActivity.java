package com.ixsavel.workapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixsavel.classes.AppContact;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.xmpp.BlockUnBlockContact;
import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single chat thread. Server and database work reports back through the Handler
 * fields below, which run on the thread that created the activity. UploadFile and
 * BlockUnBlockContact callbacks are received through the implemented listeners.
 */
public class ViewMessagesActivity extends Activity implements View.OnClickListener,UploadFile.UploadFileListener,BlockUnBlockContact.BlockUnBlockListener
{
    /**
     * Tells the contact handlers which change to apply to selectedAppContact when the server
     * reports success. eNone means no change is pending.
     */
    public enum ContactUpdateOptions
    {
        eAdd,
        eBlock,
        eUnBlock,
        eNone
    }
    /**
     * Remembers which kind of send to run again once the contact has been unblocked.
     */
    public enum  SendMessageOptions
    {
        eText,
        eCamera,
        eAudio
    }


    /**
     * Set before starting an add, block or unblock request, because the handlers decide on this
     * value alone.
     */
    public ContactUpdateOptions eContactUpdateOption = ContactUpdateOptions.eNone;
    public SendMessageOptions eSendMessageOptions = SendMessageOptions.eText;

    TextView text_send, text_user_name, text_recipient_names,text_typing, text_duration;
    TextView text_last_message, text_tap_send;
    EditText edit_message;
    ImageView img_message_settings, img_audio_send, img_audio_cancel, img_audio_play, img_audio_stop;
    ImageView img_camera, img_mic,img_mic_gray;
    ImageView btn_cancel;
    ListView message_list;
    LinearLayout add_contact_layout, block_contact_layout, unblock_contact_layout, settings_popup;
    RelativeLayout text_camera_layout, audio_layout,forward_remove_layout;
    RelativeLayout left_cell,edit_message_layout,layout_last_message;
    LinearLayout view_group_layout, add_group_layout, delete_conversation_layout;

    LinearLayout save_layout,copy_layout, forward_msg_layout, delete_msg_layout;
    LinearLayout call_layout, layout_recipients;
    LinearLayout msg_option_popup;
    ImageView img_forward, img_remove;

    BottomNavigationBar bottomNavigationBar;
    View navigation;
    SwipeRefreshLayout swipeRefreshLayout;

    MessageModuleParser messageModuleParser;

    Intent mXMPPServiceIntent = null;
    ViewMessagesActivity myContext;
    LayoutInflater inflater;
    ArrayList<GroupInfo> addGroupInfoList = new ArrayList<GroupInfo>();
    ArrayList<GroupInfo> userAddedGroupList = new ArrayList<GroupInfo>();
    ArrayList<AppMessage> messageList = new ArrayList<AppMessage>();

    BlockUnBlockContact blockUnBlockContact = null;
    UploadFile uploadFile = null;
    MyReceiver myReceiver;
    IntentFilter intentFilter;

    AppContact selectedAppContact = null;
    AppMessage selectedMessage = null;
    AppContact groupOwner = null;
    Conversation conversation;

    String csTitle = "", csChatID = "", csType = "", csItemID = "", csMessages = "", csCopiedMessage = "", csGroupName = "";
    String csAudioPath = "", csTempCameraImagePath = "", csTrackingID = "";
    String csGroupID;

    boolean isPhoto = false, isCamera = false, isEditMode = false,isLongPressed = false, bShowInGroup = false;
    boolean bIsAudio = false;

    /**
     * Codes telling the results of started intents apart. Keep each value unique.
     */
    int SEND_MESSAGE = 1, PHOTO_INTENT = 2, GALLERY_INTENT = 3, REQUEST_TAKE_VIDEO = 4, GALLERY_VIDEO_INTENT =5;
    int GROUP_INFO_INTENT = 6, EDIT_CONTACT_INTENT = 7 ;
    boolean mIsScrolling;
    int nAudioRecordTimer = 0;
    long nLastSeen = -1;
    int nHighDiff = 0;
    int RefreshCount = 0;
    boolean isMessageProgess = false;
    int nDuration = 0;

    MediaRecorder audioRecorder = null;
    MediaPlayer audioPlayer = null;

    ProgressDialog progressDialog;
    CountDownTimer countDowntimer = null;
    ConversationAdapter conversationAdapter;

    private Dialog groupDialog;
    private Dialog profileDialog;

    /**
     * Ends the pull-to-refresh spinner once older messages have been loaded.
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
     * Applies messages loaded from the database to the title, the unread badge, the list and the
     * top-left menu.
     */
    @SuppressLint("HandlerLeak")
    Handler ThreadFromDBHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            updateTitle();
            swipeRefreshLayout.setRefreshing(false);
            // The settings icon is only kept for one-to-one chats.
            if(conversation.eChatType != Conversation.ChatThreadType.eSingle)
            {
                img_message_settings.setVisibility(View.GONE);
            }

            // The adapter is created once and reused by later loads. The negative-index path below
            // replaces it.
            if (conversationAdapter == null) {
                conversationAdapter = new ConversationAdapter(myContext, messageList);
                conversationAdapter.setNotifyOnChange(true);
            }
            bottomNavigationBar.updateUnReadMessage();
            if(msg.what == 1) {
                // msg.obj must hold a boxed Integer when what is 1; unboxing a null or non-Integer
                // object throws here. A value of 0 or more is the row to jump to. A negative value
                // keeps the user's current scroll position.
                int index = (int) msg.obj;
                bottomNavigationBar.updateUnReadMessage();
                if(index >=0) {
                    message_list.setAdapter(conversationAdapter);
                    conversationAdapter.notifyDataSetChanged();
                    message_list.setSelection(index);
                }
                else{
                    int firstVisiblePgm = message_list.getFirstVisiblePosition();
                    int lastVisiblePgm = message_list.getLastVisiblePosition();

                    // If the second-to-last row was the last one visible, the user was at the
                    // bottom, so the view follows the new message. Example: with 20 messages and
                    // last visible row 18 (20 - 2), the selection moves to row 19.
                    if(lastVisiblePgm == messageList.size() - 2)
                    {
                        firstVisiblePgm = lastVisiblePgm + 1;
                    }

                    else
                    {
                        // When the user is scrolled up, the newest message appears as a preview
                        // banner instead of moving the list. This branch reads the last element,
                        // so messageList must not be empty here.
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

                    // Setting the adapter again resets the list's scroll, so the saved
                    // first-visible row is restored right after.
                    conversationAdapter = new ConversationAdapter(myContext, messageList);
                    conversationAdapter.setNotifyOnChange(true);
                    message_list.setAdapter(conversationAdapter);

                    message_list.setSelection(firstVisiblePgm);
                }
            }

            updateTopLeftMenu();
        }
    };

    /**
     * Applies the server's reply to the message in selectedMessage and restores the input row.
     */
    @SuppressLint("HandlerLeak")
    Handler sendMessageHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Recording and attachment state are reset before the result is read, so a failed send
            // also returns the input row to its idle state.
            nAudioRecordTimer = 0;
            img_mic.setVisibility(View.VISIBLE);
            csType = "" ;
            csItemID ="";
            // The send button returns only if text is still left in the box. Otherwise the left
            // cell stays as enableEditMessageLayout leaves it.
            if(edit_message.getText().toString().length()>0) {
                left_cell.setVisibility(View.GONE);
                text_send.setVisibility(View.VISIBLE);
            }
            enableEditMessageLayout();

            if (msg.what == 1) {
                try {
                    JSONObject parentjson = (JSONObject) msg.obj;
                    // There are two reply shapes. A top-level "status" marks the message
                    // delivered. A nested "result" with status "failed" marks it failed and shows
                    // "reason". selectedMessage must be set before the send starts.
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
            conversationAdapter.notifyDataSetChanged();
            // After every send result, with or without success, the list jumps to the last row.
            message_list.setSelection(conversationAdapter.getCount() - 1);
        }
    };

    @SuppressLint("HandlerLeak")
    Handler addInGroupHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if(msg.what == 1)
            {

            }
            else
            {

            }
        }
    };

    /**
     * Success (what 1) copies the new block state to the contact object and to the database, then
     * shows only the layout for the opposite action.
     */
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

                    // The send chosen in eSendMessageOptions runs again only when isMessageProgess
                    // is set. The flag is cleared afterwards, whether or not a send ran.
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
                            // Audio recording reopens only if the text/camera input row is still
                            // the one showing.
                            if( text_camera_layout.getVisibility() == View.VISIBLE)
                            {
                                showRecordingLayout();
                            }
                        }
                    }

                    isMessageProgess = false;
                }
            }
            else if (msg.what == 0)
            {

            }
            else if(msg.what == 0)
            {
                String strResult = (String) msg.obj;
                CommonMethods.showMessageBox("", strResult, myContext);
            }
        }
    };

    /**
     * Handles the reply for add, block and unblock requests sent to the contacts service. Errors
     * arrive as top-level "code" and "Error".
     */
    @SuppressLint("HandlerLeak")
    Handler updateContactHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The progress dialog is dismissed here only for an add request. Block and unblock
            // results leave any dialog open.
            if(eContactUpdateOption == ContactUpdateOptions.eAdd)
            {
                progressDialog.dismiss();
            }

            if (msg.what == 1)
            {
                try {
                    JSONObject parentjson = (JSONObject) msg.obj;
                    if(parentjson.has("contacts"))
                    {
                        JSONObject contactOjjt = parentjson.getJSONObject("contacts");
                        if (contactOjjt.has("status")) {
                            String strStatus = contactOjjt.getString("status");
                            if (strStatus.equalsIgnoreCase("success"))
                            {
                                if(eContactUpdateOption == ContactUpdateOptions.eAdd)
                                {
                                    // The in-memory contact and the stored row are both updated so
                                    // they stay in agreement.
                                    selectedAppContact.isContactAdded = true;
                                    messageModuleParser.updateUserContactInDB(selectedAppContact.csUserID, true);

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

                                    // This is the same replay as in blockUnBlockContactHandler, so
                                    // keep the two in step.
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

    /**
     * Deletes the whole thread. Only a successful reply removes local data and closes the screen.
     */
    @SuppressLint("HandlerLeak")
    Handler deleteConversationHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The dialog closes first so it never stays up, whatever the outcome.
            progressDialog.dismiss();
            if (msg.what == 1)
            {
                try {
                    JSONObject parentjson = (JSONObject) msg.obj;

                    if (parentjson.has("status")) {
                        String strStatus = parentjson.getString("status");
                        if (strStatus.equalsIgnoreCase("success"))
                        {
                            // The local copy is removed before finish(), so the thread is already
                            // gone from the database when the previous screen resumes.
                            messageModuleParser.deleteSelectedConversationFromDB(csChatID);
                            finish();
                        }
                    }
                    // This check is separate from the success check, so a reply with both keys
                    // finishes the activity and also shows the error.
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
     * Handles the reply for a single-message delete.
     */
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
                    // A reply without "isConversation" throws JSONException, and its message is
                    // shown to the user.
                    boolean bDeleteConversation = parentjson.getBoolean("isConversation");
                    if (json.has("status")) {
                        String strStatus = json.getString("status");
                        if (strStatus.equalsIgnoreCase("success"))    {
                            // When isConversation is true, the activity closes instead of
                            // refreshing the list.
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

}
