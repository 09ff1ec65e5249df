/*
 * Runs the message composer bar of a chat screen. It wires the text field and the send, attach and
 * microphone buttons, and sends each tap to text sending, an attachment picker or a 30-second
 * voice recorder. Every outgoing message is built by populateMessageObject. sendMessage then
 * either asks the XMPP layer to create a pending group chat, or stores the message through
 * MessageModuleParser and starts SendMessageService. sendMessageViewInit must run first, then
 * UpdateConversationData, because later calls touch both the bound views and the conversation.
 * Typing and focus changes push composing and paused chat states to the peer or group room, and a
 * tap on a blocked one-to-one contact first unblocks it, then replays the intended action.
 */
package com.ixsavel.workapp_v2.message.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.emoji.widget.EmojiEditText;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.SendMessageService;
import com.ixsavel.utils.ActivityTracking;
import com.ixsavel.utils.AppAnimation;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.home.classes.MyListing;
import com.ixsavel.workapp_v2.home.views.MyListingView;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.listing;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.UpdateContact;
import com.ixsavel.workapp_v2.settings.enquiry.Enquiry;
import com.ixsavel.workapp_v2.workapp_time.WorkAppTime;
import com.ixsavel.xmpp.MyXMPP;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EventListener;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;

/**
 * One instance serves one composer bar. It acts as the click listener for its buttons and talks
 * back to the host activity only through SendMessageListener.
 */
public class SendMessageView implements View.OnClickListener {

    private AppContact appContact;
    private Activity myContext;
    private Conversation conversation;

    private EmojiEditText editMessage;
    private TextView textDuration;
    private RelativeLayout editMessageLayout;
    private RelativeLayout audioLeftLayout;
    private RelativeLayout audioPlayLayout;
    private RelativeLayout audioRightLayout;
    private ImageView imageMessageSend;
    private ImageView imgAttach;
    private ImageView imgAudioCancel;
    private ImageView imgMic;
    private ImageView imagePlayRecording;
    private ImageView imageAudioPlay;
    private ImageView imageAudioStop;
    private ImageView imageAudioSend;
    private RelativeLayout audioLayout;
    private RelativeLayout leftCell;

    /**
     * The action to replay once an unblock succeeds. onClick sets it just before unblockContact,
     * and the unblock callback reads it.
     */
    private CommonEnum.SendMessageOptions eSendMessageOptions = CommonEnum.SendMessageOptions.eText;

    /**
     * ListingType and csItemId are copied onto every new message by populateMessageObject.
     * Choosing a listing in the share popup overwrites both, so later messages carry that listing.
     */
    private OptionType ListingType = null;
    private String csItemId = "";
    /**
     * Reported once, with the first message sent after it is set, and then emptied so later
     * messages are not tracked.
     */
    private String csTrackingId = "";
    private SendMessageListener sendMessageListener = null;
    /**
     * Passed to the XMPP layer only when a group chat is created from its first message.
     */
    private String csChatOwnerID;

    /**
     * The modal spinner shown while listings are fetched. GetMyHomeHandler dismisses it when any
     * result arrives.
     */
    private ProgressDialog progressDialog;

    /**
     * File path of the current voice clip. showRecordingLayout builds a fresh name, and a cancel
     * or a failed start resets it to empty, which blocks playback.
     */
    private String csAudioPath = "";
    /**
     * Seconds left on the recording countdown, as of its last tick.
     */
    private int nAudioRecordTimer = 0;
    /**
     * Recorded length in seconds, worked out as 30 minus the seconds left. For example, stopping
     * with 12 seconds left gives 18. Sending a clip needs it above zero.
     */
    private int nDuration = 0;
    /**
     * These start true and are set from the permission checks on each attachment attempt.
     */
    private boolean bCameraPermission = true;
    /**
     * For storage picks, proceedSend reads only this flag. bCameraPermission keeps whatever the
     * last camera attempt set.
     */
    private boolean bMediaPermission = true;

    /**
     * Created lazily in showRecordingLayout, and released and nulled on stop, cancel or a failed
     * start. Non-null therefore means a recorder is still held.
     */
    private MediaRecorder audioRecorder = null;
    private MediaPlayer audioPlayer = null;

    /**
     * Stays null until the first recording starts, and is replaced on each new recording.
     */
    private CountDownTimer countDowntimer = null;
    /**
     * The listing picker. It closes on skip, on a row tap, or once a listing has been put in the
     * text field.
     */
    Dialog profileDialog;
    /**
     * Kept from sendMessageViewInit so showListingView can inflate the popup later.
     */
    LayoutInflater inflater;

    /**
     * Set by TakeOrBrowse before any permission check. proceedSend reads it to decide which
     * attachment flow to request.
     */
    private CommonEnum.AttachmentOption eAttachmentOption = CommonEnum.AttachmentOption.eCameraPhoto;

    /**
     * Emptied at the start of each fetch and filled first by populateProfileData, then by
     * populatePostData. ListingAdapter reads its rows from this same list.
     */
    ArrayList<MyListing> myListings = new ArrayList<>();
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates this
     * view. The worker thread in GetMyListings posts its results through it.
     */
    private Handler getMyHomeHandler = new GetMyHomeHandler(this);

    /**
     * Only stores the activity. No view is touched until sendMessageViewInit runs.
     */
    public SendMessageView(Activity myContext) {
        this.myContext = myContext;
    }

    /**
     * Holds a single listener, and a later call replaces the earlier one. onClick, focus changes
     * and sendMessage call it without a null check, so it has to be set before the user can
     * interact.
     */
    public void addListener(SendMessageListener sendMessageListener) {
        this.sendMessageListener = sendMessageListener;
    }

    /**
     * Stores the chat context used by every later send and chat-state call. The fields are
     * assigned before setText on purpose: setText fires the text watcher, which reads conversation
     * and appContact to send a composing state.
     */
    public void UpdateConversationData(
            Conversation conversation,
            AppContact appContact,
            String csDraftText,
            String csItemId,
            String csTrackingId,
            OptionType ListingType,
            String csChatOwnerID) {

        this.conversation = conversation;
        this.appContact = appContact;
        this.ListingType = ListingType;
        this.csItemId = csItemId;
        this.csTrackingId = csTrackingId;
        this.csChatOwnerID = csChatOwnerID;

        // Only a non-empty draft is restored. It is shown with the send button in place of the
        // left cell, as when the user types.
        if (csDraftText != null && csDraftText.length() > 0) {
            editMessage.setText(csDraftText);
            leftCell.setVisibility(View.GONE);
            imageMessageSend.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the whole input area once the local user, identified by AppConstants.appContact, is
     * recorded as having left this conversation. Nothing here shows it again.
     */
    public void updateUserLeftUI() {
        if (MessageModuleParser
                .getInstance()
                .isUserHasLeft(conversation.csConversationID, AppConstants.appContact.csUserID)) {
            editMessageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before UpdateConversationData and before any click, since those use the views bound
     * here.
     */
    public void sendMessageViewInit(View myContainer, LayoutInflater inflater) {
        this.inflater = inflater;
        textDuration = myContainer.findViewById(R.id.textDuration);
        editMessage = myContainer.findViewById(R.id.editMessage);
        imageMessageSend = myContainer.findViewById(R.id.imageMessageSend);
        imgAttach = myContainer.findViewById(R.id.imgAttach);
        imgMic = myContainer.findViewById(R.id.imgMic);
        imgAudioCancel = myContainer.findViewById(R.id.imgAudioCancel);
        imagePlayRecording = myContainer.findViewById(R.id.imagePlayRecording);
        imageAudioPlay = myContainer.findViewById(R.id.imageAudioPlay);
        imageAudioStop = myContainer.findViewById(R.id.imageAudioStop);
        imageAudioSend = myContainer.findViewById(R.id.imageAudioSend);
        leftCell = myContainer.findViewById(R.id.leftCell);

        audioLayout = myContainer.findViewById(R.id.audioLayout);
        audioLeftLayout = myContainer.findViewById(R.id.audioLeftLayout);
        audioPlayLayout = myContainer.findViewById(R.id.audioPlayLayout);
        audioRightLayout = myContainer.findViewById(R.id.audioRightLayout);
        editMessageLayout = myContainer.findViewById(R.id.editMessageLayout);

        // This object is the click listener for all seven buttons, and onClick tells them apart by
        // view ID.
        imageMessageSend.setOnClickListener(this);
        imgAttach.setOnClickListener(this);
        imgMic.setOnClickListener(this);
        imageAudioPlay.setOnClickListener(this);
        imageAudioStop.setOnClickListener(this);
        imageAudioSend.setOnClickListener(this);
        imgAudioCancel.setOnClickListener(this);

        // Attached last, after every view the watcher touches has been bound.
        addEditMessageListeners();
    }

    @Override
    public void onClick(View v) {
        // Every tap first closes the host's popups and tells the other side typing has paused. The
        // state is sent even when the tap itself then sends a message.
        sendMessageListener.hidePopups();
        pauseChat();
        switch (v.getId()) {

            // Ends recording early. stopAudioRecording works out nDuration from the seconds still
            // left.
            case R.id.text_tap_send:
                countDowntimer.cancel();
                stopAudioRecording();
                break;

            case R.id.imgAttach:
                // In a one-to-one chat with a blocked contact, the attach, send and microphone
                // taps all go through unblockContact, which replays the remembered action once
                // unblocking succeeds.
                if (conversation.eChatType == Conversation.ChatThreadType.eSingle && appContact.isBlocked) {
                    this.eSendMessageOptions = CommonEnum.SendMessageOptions.eCamera;
                    unblockContact();
                } else {
                    AddImageOrVideo();
                }
                break;
            case R.id.imageMessageSend:
                if (conversation.eChatType == Conversation.ChatThreadType.eSingle && appContact.isBlocked) {
                    this.eSendMessageOptions = CommonEnum.SendMessageOptions.eText;
                    unblockContact();
                } else
                    sendTextMessage();
                break;
            case R.id.imgMic:
                if (conversation.eChatType == Conversation.ChatThreadType.eSingle && appContact.isBlocked) {
                    this.eSendMessageOptions = CommonEnum.SendMessageOptions.eAudio;
                    unblockContact();
                } else {
                    // Recording starts only while the text input area is visible. updateUserLeftUI
                    // hides it for users who have left.
                    if (editMessageLayout.getVisibility() == View.VISIBLE)
                        showRecordingLayout();
                }
                break;
            // Drops the clip: stops any playback, frees the recorder, empties the path and slides
            // the panel out. The buttons are reset to the recording set so the next opening starts
            // in recording mode.
            case R.id.imgAudioCancel:
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                }
                audioPlayer = null;
                cancelAudioRecording();
                hideRecordingLayout();
                if (countDowntimer != null) {
                    countDowntimer.cancel();
                }
                showRecordingLayoutOptions();
                break;
            case R.id.imageAudioPlay:
                try {

                    // A second tap during playback stops and frees the player. Otherwise a fresh
                    // player is made for the recorded file, and any idle earlier player is
                    // released first.
                    if (audioPlayer != null && audioPlayer.isPlaying()) {
                        audioPlayer.stop();
                        audioPlayer.release();
                        audioPlayer = null;
                    } else if (csAudioPath != null && csAudioPath.length() > 0) {
                        if (audioPlayer != null)
                            audioPlayer.release();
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


                } catch (IOException e) {
                    // A file that cannot be read is only logged, and the panel stays as it was.
                    Logger.errorLog("IO EXCEPTION = " + e.getMessage());
                }
                break;
            // After a manual stop the panel switches to play, send and cancel.
            case R.id.imageAudioStop:
                stopAudioRecording();
                showPlayLayoutOptions();
                break;
            case R.id.imageAudioSend:
                if (audioPlayer != null) {
                    audioPlayer.stop();
                    audioPlayer.release();
                }
                audioPlayer = null;
                // With a zero duration nothing is sent and the panel stays open. A clip stopped
                // with 22 seconds left has nDuration 8 and is sent as an 8-second audio message.
                if (nDuration > 0) {
                    uploadAudioOnServer(csAudioPath, nDuration);
                    hideRecordingLayout();
                    showRecordingLayoutOptions();
                }
                break;
        }
    }

    /**
     * Does nothing while the conversation is in a non-DEFAULT state, such as a group that
     * sendMessage has yet to create. When the XMPP session is not logged in, a reconnect is
     * requested first. The state is skipped if no XMPP object exists yet.
     */
    public void pauseChat() {

        if (conversation != null && conversation.eState != Conversation.ConversationState.DEFAULT) {
            return;
        }

        // A one-to-one paused state needs the conversation ID and the contact's Jabber ID. Without
        // them, and outside a group chat, nothing is sent.
        if (conversation != null &&
                conversation.csConversationID != null &&
                conversation.eChatType == Conversation.ChatThreadType.eSingle &&
                appContact != null &&
                appContact.csEJabberedId != null) {

            if (WorkAppApplication.getInstance().getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {
                WorkAppApplication.getInstance().ConnectXMPP();
            }

            if (WorkAppApplication.getInstance().newMyXMPP != null) {
                WorkAppApplication.getInstance().newMyXMPP.sendChatState(
                        conversation.csConversationID,
                        appContact.csEJabberedId,
                        ChatState.paused,
                        Message.Type.chat);

            }

        } else if (conversation != null && conversation.eChatType == Conversation.ChatThreadType.eGroup) {

            if (WorkAppApplication.getInstance().getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {
                WorkAppApplication.getInstance().ConnectXMPP();
            }

            // The room JID is the conversation ID with "@conference." and the XMPP domain
            // appended, unless the ID already contains that suffix. For example, an ID "abc"
            // becomes "abc@conference." followed by the domain.
            EntityBareJid chatId;
            if (!conversation.csConversationID.toString().contains("@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL()))
                chatId = MyXMPP.createEntityBareJID(conversation.csConversationID.toString() + "@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL());
            else
                chatId = MyXMPP.createEntityBareJID(conversation.csConversationID);
            if (WorkAppApplication.getInstance().newMyXMPP != null) {
                WorkAppApplication.getInstance().newMyXMPP.sendChatState(
                        conversation.csConversationID,
                        chatId,
                        ChatState.paused,
                        Message.Type.groupchat);
            }
        }
    }

    private void addEditMessageListeners() {
        // The watcher also fires for text set in code, such as the draft restore, the listing
        // share text and the clearing after a send. Clearing therefore brings the left cell back
        // and sends one more composing state.
        editMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The send button and the left cell are shown in turn: any text shows send, and an
                // empty field shows the left cell.
                if (editMessage.getText().toString().length() > 0) {
                    leftCell.setVisibility(View.GONE);
                    imageMessageSend.setVisibility(View.VISIBLE);
                } else {
                    leftCell.setVisibility(View.VISIBLE);
                    imageMessageSend.setVisibility(View.GONE);
                }

                if (WorkAppApplication.getInstance().getConnectionStatus() != CommonEnum.ConnectionStatus.eLoggedIn) {
                    WorkAppApplication.getInstance().ConnectXMPP();
                }

                // Composing states go out only for conversations in the DEFAULT state, the same
                // rule pauseChat applies to paused states.
                if (conversation.eState == Conversation.ConversationState.DEFAULT) {

                    // One-to-one chats address the contact's Jabber ID with a chat-type message,
                    // and groups address the room JID with a groupchat-type message.
                    if (conversation.eChatType == Conversation.ChatThreadType.eSingle &&
                            appContact != null) {

                        EntityBareJid chatwith = appContact.csEJabberedId;
                        if (WorkAppApplication.getInstance().newMyXMPP != null) {
                            WorkAppApplication.getInstance().newMyXMPP.sendChatState(
                                    conversation.csConversationID,
                                    chatwith,
                                    ChatState.composing,
                                    Message.Type.chat);

                        }
                    }

                    if (conversation.eChatType == Conversation.ChatThreadType.eGroup) {

                        // Group conversation IDs may lack the conference domain suffix
                        EntityBareJid chatwith = null;
                        if (!conversation.csConversationID.toString().contains("@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL()))
                            chatwith = MyXMPP.createEntityBareJID(conversation.csConversationID.toString() + "@conference." + WorkAppApplication.RELEASE_MODE.getXMPPDomainURL());
                        else
                            chatwith = MyXMPP.createEntityBareJID(conversation.csConversationID);

                        if (WorkAppApplication.getInstance().newMyXMPP != null) {
                            WorkAppApplication.getInstance().newMyXMPP.sendChatState(
                                    conversation.csConversationID,
                                    chatwith,
                                    ChatState.composing,
                                    Message.Type.groupchat);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Gaining focus closes the host's popups. Losing it reports the paused state through
        // pauseChat.
        editMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    sendMessageListener.hidePopups();
                } else {
                    pauseChat();
                }
            }
        });
    }

    /**
     * Asks UpdateContact to unblock appContact. Only a successful result replays the action saved
     * in eSendMessageOptions. A cancel or a failure drops it, and the user has to tap again.
     */
    private void unblockContact() {
        UpdateContact unBlockContact = new UpdateContact(myContext, this.appContact, CommonEnum.ContactUpdateOptions.eUnBlock);
        unBlockContact.addListener(new UpdateContact.UpdateContactListener() {
            @Override
            public void OnCancelUpdate() {
            }

            @Override
            public void OnContactUpdate(boolean isSuccess) {
                if (isSuccess) {
                    if (eSendMessageOptions == CommonEnum.SendMessageOptions.eText) {
                        sendTextMessage();
                    } else if (eSendMessageOptions == CommonEnum.SendMessageOptions.eCamera) {
                        AddImageOrVideo();
                    } else if (eSendMessageOptions == CommonEnum.SendMessageOptions.eAudio) {
                        // The audio replay keeps the same visibility rule as a direct microphone
                        // tap.
                        if (editMessageLayout.getVisibility() == View.VISIBLE)
                            showRecordingLayout();
                    }
                }
            }
        });
        unBlockContact.UnBlockMessage();
    }

    /**
     * Sends the field's text with leading and trailing whitespace trimmed, as a text-type message
     * with the shared fields from populateMessageObject.
     */
    private void sendTextMessage() {
        AppMessage message = populateMessageObject();
        message.csMessageText = editMessage.getText().toString().trim();
        message.eAppMessageType = AppMessage.AppMessageType.eText;
        sendMessage(message);
    }

    /**
     * Moves the finished clip into the conversation's local file location, wraps that path and the
     * duration in a DocumentInfo of audio type, and sends it as an audio message.
     */
    private void uploadAudioOnServer(String csAudioPath, int audioDuration) {
        File tempImageFile = new File(csAudioPath);
        UploadFile uploadFile = new UploadFile(myContext);
        uploadFile.initImageVariable(tempImageFile, "", "", false);

        String csFilePath = CommonMethods.getLocalPathOfFile(
                myContext,
                uploadFile.csFileName,
                conversation.csConversationID, true);
        File localImageFile = new File(csFilePath);
        // The copy target's folder may not exist yet for a new conversation, so it is created
        // before copying.
        localImageFile.getParentFile().mkdirs();

        // The temporary recording is deleted only after a successful copy. When the copy fails,
        // the temporary file stays on disk.
        if (CommonMethods.copyFile(myContext, csAudioPath, csFilePath))
            tempImageFile.delete();

        DocumentInfo documentInfo = new DocumentInfo("",
                uploadFile.csFileName,
                csFilePath,
                DocumentInfo.DocumentType.eAudio,
                audioDuration
        );
        AppMessage message = populateMessageObject();
        message.eAppMessageType = AppMessage.AppMessageType.eAudio;
        message.documentInfo = documentInfo;
        sendMessage(message);
    }

    /**
     * Fills the fields every outgoing message shares. The ID joins the local user ID and the
     * current UTC time in seconds, so user "u42" at second 1000 gets "u42_1000". The message
     * starts as sending, owned by the user and already read.
     */
    private AppMessage populateMessageObject() {
        long dateTime = WorkAppTime.getUTCDateTimeInSeconds();
        AppMessage message = new AppMessage();
        message.csMessageID = AppConstants.appContact.csUserID + "_" + String.valueOf(dateTime);
        message.csSenderID = AppConstants.appContact.csUserID;
        message.eAppMessageStatus = AppMessage.AppMessageStatus.eSending;
        message.nMessageDateTime = dateTime;
        message.isOwner = true;
        message.isRead = true;
        message.isSystemMsg = false;
        message.csItemID = csItemId;

        // When no listing type is set, the message keeps the AppMessage default.
        if (ListingType != null) {
            message.listingType = ListingType;
        }
        return message;
    }

    /**
     * Forces an XMPP connect and hands the first message, the member list, the group info, the
     * conversation ID and the owner ID to the XMPP layer to create the group chat.
     */
    public void createChatGroup(AppMessage message) {

        String csConversationID = conversation.csConversationID;
        WorkAppApplication.getInstance().ConnectXMPP();
        WorkAppApplication.getInstance().newMyXMPP.createChat(message, conversation.appContactList, conversation.groupInfo, csConversationID, csChatOwnerID);
    }

    /**
     * Groups outside the DEFAULT state are created with this message. Every other message is
     * stored locally, and SendMessageService is started to deliver what is stored. Either way the
     * field is cleared and the host is told to refresh.
     */
    private void sendMessage(AppMessage message) {
        if (conversation.eChatType == Conversation.ChatThreadType.eGroup &&
                conversation.eState != Conversation.ConversationState.DEFAULT) {
            createChatGroup(message);
        } else {
            MessageModuleParser.getInstance().createMessageFromAppMessage(conversation.csConversationID, message);
            Intent sendMessageIntent = new Intent(myContext, SendMessageService.class);
            myContext.startService(sendMessageIntent);
        }
        editMessage.setText("");

        // Tracking runs once. Emptying csTrackingId after the report keeps later messages from
        // sending the same enquiry action.
        if (csTrackingId != null && csTrackingId.length() > 0) {
            ActivityTracking tracking = new ActivityTracking(myContext);
            tracking.sendAction(csTrackingId, Enquiry.ENQUIRY_TYPE_MESSAGE, message.csMessageID);
            csTrackingId = "";
        }
        sendMessageListener.OnUpdateConversation();
    }

    /**
     * Offers three choices. Index 0 fetches the user's listings to share, index 1 starts the photo
     * flow and index 2 the video flow. The cancel entry is a plain button with no action.
     */
    private void AddImageOrVideo() {
        CharSequence[] options = new CharSequence[3];
        options[0] = myContext.getResources().getString(R.string.id_share_my_listing);
        options[1] = myContext.getResources().getString(R.string.id_send_photo);
        options[2] = myContext.getResources().getString(R.string.id_send_video);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    GetMyListings();
                } else {
                    boolean isImage = item == 1;
                    TakeOrBrowse(isImage);
                }
                dialog.dismiss();
            }
        }).setPositiveButton(myContext.getResources().getString(android.R.string.cancel), null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Maps camera or device storage, combined with photo or video, to one of four attachment
     * options. Camera choices check the camera permission first. Storage choices skip it and check
     * only the storage or media permission for the running Android version.
     */
    private void TakeOrBrowse(final boolean isImage) {
        CharSequence[] options = new CharSequence[2];
        options[0] = myContext.getResources().getString(R.string.id_choose_from_camera);
        options[1] = myContext.getResources().getString(R.string.id_choose_device_storage);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0 && isImage) {
                    eAttachmentOption = CommonEnum.AttachmentOption.eCameraPhoto;
                    TakePhotoPermission();
                } else if (item == 0 && !isImage) {
                    eAttachmentOption = CommonEnum.AttachmentOption.eCameraVideo;
                    TakePhotoPermission();
                } else if (item == 1 && isImage) {
                    eAttachmentOption = CommonEnum.AttachmentOption.eStoragePhoto;
                    if (CommonMethods.isBuildBelowAndroid13())
                        TakeStoragePermission();
                    else
                        PickPhotoPermission();
                } else if (item == 1 && !isImage) {
                    eAttachmentOption = CommonEnum.AttachmentOption.eStorageVideo;
                    if (CommonMethods.isBuildBelowAndroid13())
                        TakeStoragePermission();
                    else
                        PickPhotoPermission();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(myContext.getResources().getString(android.R.string.cancel), null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void TakePhotoPermission() {
        // The camera check only records its result. The storage or media check still runs, and
        // proceedSend then decides.
        bCameraPermission = PermissionUtils.checkCameraPermission(myContext);
        // Below Android 13 the storage permission is checked. From 13 on, the media permission is
        // checked instead.
        if(CommonMethods.isBuildBelowAndroid13()){
            TakeStoragePermission();
        }else {
            PickPhotoPermission();
        }

    }

    /**
     * Records the media permission result and lets proceedSend decide. Storage picks on Android 13
     * and later also come here.
     */
    public void PickPhotoPermission() {
        bMediaPermission = PermissionUtils.checkMediaPermission(myContext);
        proceedSend();
    }

    /**
     * Records the storage permission result and lets proceedSend decide. This is the
     * pre-Android-13 path.
     */
    public void TakeStoragePermission() {
        bMediaPermission = PermissionUtils.checkStoragePermission(myContext);
        proceedSend();
    }


    /**
     * Camera options need both flags true. Storage options need only bMediaPermission. Any other
     * case shows the permission notice, and no attachment is requested.
     */
    public void proceedSend() {
        if (bCameraPermission && bMediaPermission && (eAttachmentOption == CommonEnum.AttachmentOption.eCameraPhoto || eAttachmentOption == CommonEnum.AttachmentOption.eCameraVideo)) {
            sendMessageListener.onAddAttachment(eAttachmentOption);
        } else if (bMediaPermission && (eAttachmentOption == CommonEnum.AttachmentOption.eStoragePhoto || eAttachmentOption == CommonEnum.AttachmentOption.eStorageVideo)) {
            sendMessageListener.onAddAttachment(eAttachmentOption);
        } else {
            showPermissionPopup(false);
        }
    }

    /**
     * Lists camera and media, plus storage on builds below Android 13. Both callbacks are empty,
     * so nothing follows once the notice is closed.
     */
    private void showPermissionPopup(boolean audioRequired) {
        ArrayList<String> permissionArray = new ArrayList<>();
        permissionArray.add("CAMERA");
        permissionArray.add("MEDIA");
        if(CommonMethods.isBuildBelowAndroid13()){
            permissionArray.add("STORAGE");
        }
        PermissionUtils.showDeniedMessage(permissionArray, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String msg) {

            }
        });
    }

    /**
     * Clears the old list and shows a modal spinner that cannot be cancelled. The request runs on
     * a worker thread, because a network call on the main thread is not allowed on Android. The
     * outcome goes back through getMyHomeHandler.
     */
    private void GetMyListings() {
        myListings.clear();
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final HttpAppRequest appRequest = new HttpAppRequest(myContext);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("lang", CommonMethods.getLangCode());
                    Logger.errorLog("My Listing mpp = " + jsonObject.toString());
                    // A PUT to the base URL plus "/mpp", carrying only the language code.
                    AppResponse appResponse = appRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mpp", jsonObject.toString(), true);
                    // A 200 response posts the parsed JSON with code 1. Any other status posts
                    // code -1, which only closes the spinner. Any exception posts code 0 with the
                    // network failure text.
                    if (appResponse.getStatusCode() == 200) {
                        String result = appResponse.getContentData();
                        Log.e(AppConstants.TAG, "**************** MYH result ===================================================");
                        JSONObject jsonResponse = new JSONObject(result);
                        getMyHomeHandler.obtainMessage(1, jsonResponse).sendToTarget();
                    } else {
                        getMyHomeHandler.sendEmptyMessage(-1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String error = myContext.getResources().getString(R.string.id_network_response_failure);
                    getMyHomeHandler.obtainMessage(0, error).sendToTarget();
                }
            }
        });
        thread.start();
    }

    /**
     * Checks the microphone permission again when the slide-in ends, since the permission can
     * change while the panel is animating.
     */
    private void RecordAudio() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            StartAudioRecording();
        } else {
            showPermissionPopup(true);
        }
    }

    /**
     * MediaRecorder must be configured in this order: source, output format, encoder, output file,
     * then prepare and start. Here that means MPEG-4 with AAC from the microphone. On any failure
     * the recorder is freed, the path emptied, the panel hidden and the error text shown.
     */
    private void StartAudioRecording() {
        try {
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            audioRecorder.setOutputFile(csAudioPath);
            audioRecorder.prepare();
            audioRecorder.start();
            audioRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mediaRecorder, int i, int i1) {

                }
            });
            audioRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mediaRecorder, int i, int i1) {

                }
            });
            // The countdown starts only once the recorder has actually started, so nDuration
            // measures real recording time.
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
            if (audioRecorder != null) {
                audioRecorder.reset();
                audioRecorder.release();
                audioRecorder = null;
            }
            csAudioPath = "";
            hideRecordingLayout();
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Counts down 30 seconds, ticking each second. Each tick stores the whole seconds left and
     * shows them as "00:SS", so 7800 ms left becomes 7 and shows "00:07".
     */
    private void startTimer() {
        countDowntimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                nAudioRecordTimer = (int) (millisUntilFinished / 1000);
                String csTime = "";
                if (nAudioRecordTimer < 10)
                    csTime = "0" + nAudioRecordTimer;
                else
                    csTime = String.valueOf(nAudioRecordTimer);
                textDuration.setText("00:" + csTime);
            }

            @Override
            public void onFinish() {
                // The guard skips the auto-stop when a manual stop or cancel has already released
                // the recorder.
                if (audioRecorder != null) {
                    // The full 30 seconds were recorded. The panel stays open with play, send
                    // and cancel, as after the stop button, so the clip can still be sent.
                    nAudioRecordTimer = 0;
                    stopAudioRecording();
                    showPlayLayoutOptions();
                }
            }
        }.start();
    }

    /**
     * Stops, resets and frees the recorder, then works out nDuration from the seconds left. When
     * the countdown ran out, onFinish has set that to 0, which gives 30. If stop throws, the later
     * lines are skipped, so the recorder stays set and nDuration keeps its earlier value.
     */
    private void stopAudioRecording() {
        try {
            audioRecorder.stop();
            audioRecorder.reset();
            audioRecorder.release();
            audioRecorder = null;
            nDuration = 30 - nAudioRecordTimer;
            nAudioRecordTimer = 0;
            // Cancelling the countdown keeps later ticks from overwriting the label after
            // recording has ended. This also holds when it is called from onFinish.
            countDowntimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees the recorder if one is held and empties the path, so play and send have no file to
     * work with.
     */
    private void cancelAudioRecording() {
        try {
            if (audioRecorder != null) {
                audioRecorder.stop();
                audioRecorder.reset();
                audioRecorder.release();
                audioRecorder = null;
            }
            csAudioPath = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without the microphone permission only the notice is shown. Otherwise the panel becomes
     * visible, a recorder is created if none is held and a new file name is chosen. Recording
     * starts from the slide-in's end callback, so it begins once the panel is in place.
     */
    private void showRecordingLayout() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            audioLayout.setVisibility(View.VISIBLE);
            if (audioRecorder == null)
                audioRecorder = new MediaRecorder();

            csAudioPath = CommonMethods.getExternalWorkAppFolderPath(myContext) + "/" + CommonMethods.generateFileName(AppConstants.AUDIO_FILE_EXTENSION);
            Animation inFromRight = AppAnimation.inFromRightAnimation();
            inFromRight.setAnimationListener(new Animation.AnimationListener() {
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
            audioLayout.startAnimation(inFromRight);
        } else {
            showPermissionPopup(true);
        }
    }

    /**
     * The panel is set to GONE only when the slide-out ends, which leaves the animation visible. A
     * tap during the animation still reaches the panel's buttons.
     */
    private void hideRecordingLayout() {
        Animation outToRight = AppAnimation.outToRightAnimation();
        outToRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                audioLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        audioLayout.startAnimation(outToRight);
    }

    /**
     * Button set shown while recording: the countdown and the stop button.
     */
    private void showRecordingLayoutOptions() {
        textDuration.setVisibility(View.VISIBLE);
        imageAudioStop.setVisibility(View.VISIBLE);
        imgAudioCancel.setVisibility(View.GONE);
        imageAudioSend.setVisibility(View.GONE);
        imageAudioPlay.setVisibility(View.GONE);
    }

    /**
     * Button set shown after recording: play, send and cancel, with the countdown hidden.
     */
    private void showPlayLayoutOptions() {
        textDuration.setVisibility(View.GONE);
        imageAudioStop.setVisibility(View.GONE);
        imgAudioCancel.setVisibility(View.VISIBLE);
        imageAudioSend.setVisibility(View.VISIBLE);
        imageAudioPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Turns each row into a MyListing marked as a profile and appends it to myListings. A missing
     * key throws JSONException, which ends the loop, keeps the rows already added and shows the
     * error text.
     */
    public void populateProfileData(JSONArray data) {
        if (data.length() <= 0) {
            return;
        }

        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);

                String csID = row.getString("id");
                String csType = row.getString("type");
                String csName = row.getString("name");
                int nVisitors = row.getInt("visitors");
                int nViews = row.getInt("views");
                int nExpires = row.getInt("expires");
                int nEnquiries = row.getInt("enquiries");
                String csImageURL = row.getString("image");
                String csStatus = row.getString("status");
                String listingShop = row.getString("shop");
                String communitySector = row.getString("community_org_type");
                String communityTypeDesc = row.getString("CommunityTypeDesc");

                String csUpdateDate = row.getString("updatedate");
                // The update date comes as a string and is parsed to a long. The status string is
                // parsed to an int for ListingStatus.
                long lUpdateDate = Long.valueOf(csUpdateDate);

                MyListing myListing = new MyListing();
                myListing.csID = csID;
                myListing.listingType = ListingOptions.getListingType(csType, myContext);
                myListing.csName = csName;
                myListing.csImageURL = csImageURL;
                myListing.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(csStatus));
                myListing.nViews = nViews;
                myListing.nEnquiries = nEnquiries;
                myListing.nExpires = nExpires;
                myListing.updateDate = lUpdateDate;
                myListing.eListingType = listing.ListingType.eProfile;

                myListings.add(myListing);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }

    }

    /**
     * Same as populateProfileData for post rows, except that entries are marked as posts. Rows are
     * appended after the profile rows.
     */
    public void populatePostData(JSONArray data) {
        if (data.length() <= 0) {
            return;
        }

        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject row = data.getJSONObject(i);

                String csID = row.getString("id");
                String csType = row.getString("type");
                String csName = row.getString("name");
                int nVisitors = row.getInt("visitors");
                int nViews = row.getInt("views");
                int nExpires = row.getInt("expires");
                int nEnquiries = row.getInt("enquiries");
                String csImageURL = row.getString("image");
                String csStatus = row.getString("status");
                String csPostType = row.getString("post_type");
                String csUpdateDate = row.getString("updatedate");
                long lUpdateDate = Long.valueOf(csUpdateDate);

                MyListing myListing = new MyListing();
                myListing.csID = csID;
                myListing.listingType = ListingOptions.getListingType(csType, myContext);
                myListing.csName = csName;
                myListing.csImageURL = csImageURL;
                myListing.eStatus = CommonMethods.ListingStatus.fromInteger(Integer.parseInt(csStatus));
                myListing.nViews = nViews;
                myListing.nEnquiries = nEnquiries;
                myListing.nExpires = nExpires;
                myListing.updateDate = lUpdateDate;
                myListing.eListingType = listing.ListingType.ePost;

                myListings.add(myListing);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }

    }

    /**
     * Builds the listing picker over myListings. The window is set to full width and 400 dp high,
     * and tablets replace both with the group popup size constants. The window attributes are
     * applied after show, when the dialog window has been set up.
     */
    public void showListingView() {
        View addMembersDialog = inflater.inflate(R.layout.add_business_popup, null);
        TextView title = addMembersDialog.findViewById(R.id.popup_title);
        ListView membersList = addMembersDialog.findViewById(R.id.business_list);
        TextView skip = addMembersDialog.findViewById(R.id.text_skip);

        title.setText(myContext.getResources().getString(R.string.id_select_listing));
        ListingAdapter listingAdapter = new ListingAdapter(myContext, myListings);
        membersList.setAdapter(listingAdapter);
        listingAdapter.setNotifyOnChange(true);
        profileDialog = new Dialog(myContext);
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(addMembersDialog);
        profileDialog.show();
        profileDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(profileDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = CommonMethods.dpToPx(400, myContext);
        profileDialog.show();
        profileDialog.getWindow().setAttributes(lp);

        if (myContext.getResources().getBoolean(R.bool.isTablet)) {
            profileDialog.getWindow().setLayout(
                    CommonMethods.dpToPx(AppConstants.GROUP_POPUP_WIDTH_TABLET, myContext),
                    CommonMethods.dpToPx(AppConstants.GROUP_POPUP_HEIGHT_TABLET, myContext));
        }

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDialog.dismiss();
            }
        });

        // A row tap only closes the dialog. Sharing a listing happens through MyListingView's
        // getListingInfo callback instead.
        membersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                profileDialog.dismiss();
            }
        });
    }

    /**
     * Runs on the Looper the handler was built on and receives the fetch outcome. Code 1 carries
     * the JSON, 0 carries an error text, and -1 carries nothing. Each code closes the spinner, and
     * the picker opens only when at least one listing was loaded.
     */
    private class GetMyHomeHandler extends Handler {
        WeakReference<SendMessageView> sendMessageViewWeakReference;

        private GetMyHomeHandler(SendMessageView view) {
            sendMessageViewWeakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            SendMessageView sendMessageView = sendMessageViewWeakReference.get();
            if (sendMessageView.progressDialog != null &&
                    sendMessageView.progressDialog.isShowing()) {
                sendMessageView.progressDialog.dismiss();
            }

            if (msg.what == 1) {
                try {
                    final JSONObject jsonObject = (JSONObject) msg.obj;
                    // A "result" object marks a server-side outcome, and no listing arrays are
                    // read in that case. A reason is shown only when the status is not success and
                    // a "code" field is present.
                    if (jsonObject.has("result")) {
                        JSONObject objResult = jsonObject.getJSONObject("result");
                        if (!objResult.getString("status").equalsIgnoreCase("success")) {
                            if (objResult.has("code")) {
                                String code = objResult.getString("code");
                                CommonMethods.showMessageBox("", objResult.getString("reason"), sendMessageView.myContext);
                            }
                        }
                    } else {

                        // Profile rows are read before post rows, so profiles appear first in the
                        // picker. Each array is used only when it really is an array with at least
                        // one row.
                        if (jsonObject.has("profiledata") &&
                                jsonObject.get("profiledata") instanceof JSONArray) {
                            JSONArray jsonarray = jsonObject.getJSONArray("profiledata");
                            if (jsonarray.length() > 0) {
                                populateProfileData(jsonarray);
                            }
                        }

                        if (jsonObject.has("postdata") &&
                                jsonObject.get("postdata") instanceof JSONArray) {
                            JSONArray jsonarray = jsonObject.getJSONArray("postdata");
                            if (jsonarray.length() > 0) {
                                populatePostData(jsonarray);
                            }
                        }


                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), sendMessageView.myContext);
                }

            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, sendMessageView.myContext);
            }

            // After an error or a non-200 reply the list is still the empty one GetMyListings
            // cleared, so no picker opens.
            if (myListings.size() > 0)
                showListingView();
        }
    }

    /**
     * Each getView inflates a new row and sets up a MyListingView in popup mode, reading the entry
     * by position from the outer myListings. Only getListingInfo among the row callbacks has an
     * effect.
     */
    public class ListingAdapter extends ArrayAdapter<MyListing> {
        Context myContext;

        public ListingAdapter(Context context, ArrayList<MyListing> listing) {
            super(context, 0, listing);
            myContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final MyListing listingRow = myListings.get(position);

            View v = LayoutInflater.from(getContext()).inflate(R.layout.my_listing_row, parent, false);
            MyListingView myListingView = new MyListingView(v, myContext);
            myListingView.isForPopup = true;
            myListingView.init(listingRow);
            myListingView.setListener(new MyListingView.MyListingListener() {
                @Override
                public void onListingRemove() {

                }

                @Override
                public void updateRefresh() {

                }

                @Override
                public void onActivateDeActivateListing(CommonMethods.ListingStatus eListingStatus) {

                }

                // Makes the chosen listing the item for later messages, fills the field with the
                // formatted share text and closes the picker. Nothing is sent until the user taps
                // send.
                @Override
                public void getListingInfo(String csListingID, String csListingName, OptionType listingType) {
                    csItemId = csListingID;
                    ListingType = listingType;
                    String text = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), ListingType.csOptionName, csListingName);
                    editMessage.setText(text);
                    leftCell.setVisibility(View.GONE);
                    imageMessageSend.setVisibility(View.VISIBLE);
                    profileDialog.dismiss();
                }

                @Override
                public void onSwipeDown() {
                }

                @Override
                public void onSwipeUp() {
                }
            });
            return v;
        }
    }

    /**
     * The host activity implements this. onAddAttachment starts the chosen capture or pick flow,
     * hidePopups closes its popups before input, and OnUpdateConversation refreshes the thread
     * after each send.
     */
    public interface SendMessageListener extends EventListener {
        public void onAddAttachment(CommonEnum.AttachmentOption eAttachmentOption);

        public void hidePopups();

        public void OnUpdateConversation();
    }
}
