package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.SendMessageService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.workapp_v2.message.classes.GroupInfo;
import com.ixsavel.xmpp.BlockUnBlockContact;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat thread screen: handles every tap on the thread, the results of media uploads and the
 * results of block/unblock requests for the contact in selectedAppContact.
 */
public class ViewMessagesActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener,
        BlockUnBlockContact.BlockUnBlockListener {

    RelativeLayout left_cell, text_camera_layout;
    ImageView img_camera, img_mic, img_audio_play, img_audio_stop, img_audio_send, img_audio_cancel;
    TextView text_tap_send, text_send;
    EditText edit_message;
    RelativeLayout edit_message_layout, forward_remove_layout;
    ViewMessagesActivity myContext;
    MessageModuleParser messageModuleParser;
    LinearLayout call_layout, view_group_layout, add_group_layout, block_contact_layout, unblock_contact_layout,
            add_contact_layout, delete_conversation_layout, msg_option_popup, copy_layout, forward_msg_layout,
            delete_msg_layout, save_layout;
    ImageView img_forward, img_remove, img_message_settings;
    LinearLayout settings_popup;
    Conversation conversation;
    ListView message_list;
    RelativeLayout layout_last_message;
    ArrayList<GroupInfo> addGroupInfoList = new ArrayList<>();
    ArrayList<GroupInfo> userAddedGroupList = new ArrayList<>();
    ArrayList<AppMessage> messageList = new ArrayList<>();
    ConversationAdapter conversationAdapter;
    BlockUnBlockContact blockUnBlockContact = null;
    AppContact selectedAppContact = null, groupOwner = null;
    AppMessage selectedMessage = null;
    public ContactUpdateOptions eContactUpdateOption = ContactUpdateOptions.eNone;
    public SendMessageOptions eSendMessageOptions = SendMessageOptions.eText;

    String csTitle = "", csChatID = "", csType = "", csItemID = "", csCopiedMessage = "";
    String csGroupName = "",csAudioPath = "", csTrackingID = "", csGroupID;
    boolean isEditMode = false, bIsAudio = false;
    /**
     * Request codes passed to startActivityForResult for the group details and contact edit
     * screens.
     */
    int GROUP_INFO_INTENT = 6, EDIT_CONTACT_INTENT = 7;
    int nAudioRecordTimer = 0;
    boolean isMessageProgess = false;
    int nDuration = 0;
    MediaPlayer audioPlayer = null;
    CountDownTimer countDowntimer = null;

    /**
     * Records which contact action is in progress. eNone means none.
     */
    public enum ContactUpdateOptions
    {
        eAdd,
        eBlock,
        eUnBlock,
        eNone,
    }

    /**
     * Records which send action was interrupted by the unblock prompt.
     */
    public enum SendMessageOptions
    {
        eText,
        eCamera,
        eAudio
    }

    @Override
    public void onClick(View view) {


        // Every tap first hides the per-message option popup and calls pauseChat(), whichever view
        // was tapped.
        int viewID = view.getId();

        msg_option_popup.setVisibility(View.INVISIBLE);

        pauseChat();
        switch (viewID) {
            case R.id.add_contact_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "Add_To_Contact");

                settings_popup.setVisibility(View.GONE);
                eContactUpdateOption = ContactUpdateOptions.eAdd;
                isMessageProgess = false;
                addInContacts();
                break;
            case R.id.add_group_layout:
                settings_popup.setVisibility(View.GONE);
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "Add_To_Group");
                addGroupInfoList = messageModuleParser.getUserGroupsFromDB(selectedAppContact.csUserID, false, "");
                // The "-1" entry is the create-new choice. It is appended after the user's own
                // groups, so it is always the last row offered.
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

                blockUnBlockContact.blockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());

                break;
            case R.id.copy_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_SELECT",
                        "DropDown_Functions", "Copy");

                settings_popup.setVisibility(View.GONE);
                msg_option_popup.setVisibility(View.INVISIBLE);
                csCopiedMessage = selectedMessage.csMessageText;
                CommonMethods.addToClipBoard(csCopiedMessage, myContext);
                break;
            case R.id.call_layout:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW_OPTION",
                        "DropDown_Functions", "Call");
                settings_popup.setVisibility(View.GONE);
                try {
                    CallOnPhone();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
            case R.id.btnCancel:
                CommonMethods.addActionPerformedEventSectionOnFlurry("MESSAGE_VIEW",
                        "Header_Tab_Bar", "Close");

                settings_popup.setVisibility(View.GONE);
                // In selection mode the close button only leaves selection mode and clears every
                // selection flag. The activity finishes only when no selection is active.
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
                isEditMode = true;

                // Delete and forward both enter the same selection mode, with the long-pressed
                // message preselected. The action itself runs later from img_remove or img_forward
                // on whatever is selected then.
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
                isEditMode = true;


                selectedMessage.isSelected=true;

                msg_option_popup.setVisibility(View.INVISIBLE);

                conversationAdapter.notifyDataSetChanged();
                edit_message_layout.setVisibility(View.INVISIBLE);
                forward_remove_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.img_camera:
                // In a one-to-one chat with a blocked contact, the chosen send action is stored in
                // eSendMessageOptions and an unblock prompt is shown instead of sending.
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
                    // The recorder opens only while the camera/text row is visible, so a second
                    // tap during recording does not open it again.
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
                // Only selected text messages are forwarded; selected media is dropped. If no text
                // message is selected, nothing opens.
                for (AppMessage message : messageList) {
                    if (message.isSelected) {
                        if (message.eAppMessageType == AppMessage.AppMessageType.eText) {
                            forwardMessages.add(message);
                        }
                    }
                }
                if (forwardMessages.size() > 0) {
                    ArrayList<AppContact> appContacts = new ArrayList<>();
                    Intent intent = new Intent(myContext, NewMessageActivity.class);
                    // An empty contact list is passed, so the recipients are chosen on the next
                    // screen.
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
                // Unlike forward, delete collects the IDs of selected messages of every type.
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
                // Save acts only on image messages; other types are ignored.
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
                // Preview playback is stopped before upload. A recording with nDuration 0 is
                // neither sent nor hidden.
                if(audioPlayer != null) {
                    audioPlayer.stop();
                }
                audioPlayer = null;
                if(nDuration>0) {
                    // bIsAudio tells onFileUploadDone to build an audio message rather than a
                    // video one.
                    bIsAudio = true;
                    uploadAudioOnServer(csAudioPath, nDuration);
                    hideRecordingLayout();
                    showRecordingLayoutOptions();
                }
                break;
            }
            case R.id.img_audio_stop:
            {
                stopAudioRecording();
                showPlayLayoutOptions();
                break;
            }
            case R.id.img_audio_cancel:
            {
                if(audioPlayer != null) {
                    audioPlayer.stop();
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
                    // Play works as a toggle: a tap during playback stops and drops the player,
                    // otherwise a new player is built for csAudioPath.
                    if(audioPlayer != null && audioPlayer.isPlaying())
                    {
                        audioPlayer.stop();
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
                    // A failure to read the file is only logged; the recording layout stays as it
                    // is.
                    break;
                } catch (IOException ex) {
                    Logger.errorLog("IO EXCEPTION = "+ex.getMessage());
                }
                break;
            }
            case R.id.text_tap_send:
            {
                // Tapping the label ends the countdown before recording stops.
                countDowntimer.cancel();
                stopAudioRecording();
                break;
            }
            case R.id.layout_last_message:
                // Jumps to the newest row and hides the jump shortcut.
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
                blockUnBlockContactHandler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void onFileUploadDone(JSONObject jsonObject) {
        try {
            // A response without "largeDocumentURL" throws. The catch then shows the error, resets
            // the recording timer and restores the mic and the text input.
            String csFileUrl = jsonObject.getString("largeDocumentURL");
            String fileName = CommonMethods.getFileNameFromPath(csFileUrl);
            // bIsAudio picks audio or video. It is reset afterwards, so any upload not flagged as
            // audio is sent as video. The message ID is empty and the timestamp is in seconds.
            if(bIsAudio) {
                DocumentInfo documentInfo = new DocumentInfo("", fileName, csFileUrl, DocumentInfo.DocumentType.eAudio, nDuration);
                selectedMessage = new AppMessage("", AppConstants.appContact.csUserID, "", documentInfo, AppMessage.AppMessageType.eAudio, System.currentTimeMillis()/1000, AppMessage.AppMessageStatus.eSending, true, true, false);
            } else if (!bIsAudio) {
                DocumentInfo documentInfo = new DocumentInfo("", fileName, csFileUrl, DocumentInfo.DocumentType.eVideo, nDuration);
                selectedMessage = new AppMessage("", AppConstants.appContact.csUserID, "", documentInfo, AppMessage.AppMessageType.eVideo, System.currentTimeMillis()/1000, AppMessage.AppMessageStatus.eSending, true, true, false);
            }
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
            // The image message is built and sent only when the small URL is a valid URL.
            // Otherwise nothing is sent and the input row is not restored.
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
        // After a failed upload the mic and input row come back. The send button shows again if
        // text is still typed.
        nAudioRecordTimer =0;
        img_mic.setVisibility(View.VISIBLE);
        enableEditMessageLayout();
        if(edit_message.getText().toString().length()>0){
            left_cell.setVisibility(View.GONE);
            text_send.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the full-size image of selectedMessage into the app's external folder. Without the
     * write permission, this call only requests it with code 400 and downloads nothing.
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
     * Asks before unblocking a blocked contact. Only the positive button sends the unblock
     * request; the negative button just closes the dialog.
     */
    public void UnBlockMessage() {

        try {
            String csMessage = "", csContactName = CommonMethods.getContactName(selectedAppContact);

            // The resource string gets the contact's display name as its single format argument.
            csMessage = String.format(getResources().getString(R.string.id_unblock_and_proceed), csContactName);

            AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            confirmBuilder.setMessage(csMessage);
            confirmBuilder.setPositiveButton(this.getResources().getString(R.string.id_unblock), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // isMessageProgess is true only on this path; the menu block/unblock paths set
                    // it to false. This separates an unblock made to send a message from one made
                    // from the menu.
                    isMessageProgess = true;

                    eContactUpdateOption = ContactUpdateOptions.eUnBlock;
                    blockUnBlockContact.unblockXMPPUser(selectedAppContact.csUserID, selectedAppContact.csFirstName, selectedAppContact.csEJabberedId.toString());
                    // addInContacts() also runs right after the unblock request, without waiting
                    // for onBlockUnBlockResult.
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
     * Builds a text message from the input box, stores it in the thread, reloads the list, clears
     * the input and starts SendMessageService.
     */
    public void sendTextMessage() {

        settings_popup.setVisibility(View.GONE);

        // Timestamps are whole seconds, not milliseconds.
        long nCurrentTimeStamp = System.currentTimeMillis()/1000;

        // The message ID is the sender ID joined to the seconds timestamp; user "42" at 1700000000
        // gives "42_1700000000". The text is trimmed before storing.
        selectedMessage = new AppMessage(AppConstants.appContact.csUserID + "_" + String.valueOf(nCurrentTimeStamp), AppConstants.appContact.csUserID, edit_message.getText().toString().trim(), AppMessage.AppMessageType.eText, nCurrentTimeStamp, AppMessage.AppMessageStatus.eSending, true, true, false);
        // csItemID belongs to this one message; it is cleared below, so the next message carries
        // none.
        selectedMessage.csItemID = csItemID;
        CommonMethods.hideSoftKeyboard(myContext);

        // The message is written to the local store and the list reloaded before the input is
        // cleared and the service started.
        messageModuleParser.createMessageFromAppMessage(csChatID, selectedMessage);


        getConversationFromDB(true, false);


        edit_message.setText("");
        csItemID = "";
        csType = "";

        Intent serviceIntent = new Intent(myContext, SendMessageService.class);
        myContext.startService(serviceIntent);

        // The tracking ID applies to one send only and is cleared afterwards.
        if(csTrackingID != null && csTrackingID.length() > 0){
            csTrackingID = "";
        }


    }



}
