package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.PostInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.utils.AppAnimation;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;
import com.ixsavel.xmpp.XMPPMessageService;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.chatstates.ChatState;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;

public class ViewMessagesActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, BlockUnBlockContact.BlockUnBlockListener {

    MessageModuleParser messageModuleParser;

    LayoutInflater inflater;
    ViewMessagesActivity myContext;
    Intent mXMPPServiceIntent = null;
    Conversation conversation;
    ArrayList<AppMessage> messageList = new ArrayList<AppMessage>();
    ProgressDialog progressDialog;
    ConversationAdapter conversationAdapter;
    AppContact selectedAppContact = null;
    String csChatID = "";
    String csAudioPath = "";
    boolean isPhoto = false;
    MediaRecorder audioRecorder = null;
    CountDownTimer countDowntimer = null;
    int nAudioRecordTimer = 0, nDuration = 0;

    RelativeLayout audio_layout;
    EditText edit_message;
    ImageView img_audio_cancel;
    ImageView img_audio_play;
    ImageView img_audio_send;
    ImageView img_audio_stop;
    ImageView img_camera;
    ImageView img_mic;
    ImageView img_mic_gray;
    TextView text_duration;
    TextView text_send;
    TextView text_tap_send;
    TextView text_typing;

    private Dialog profileDialog;


    public void showPermissionPopup(boolean isAudio, boolean isCall) {
        String csPermissions = "";

        if (isAudio) {
            // A permission is listed only when it is not granted and Android reports that no
            // rationale should be shown.
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.RECORD_AUDIO)) {
                // Each branch starts the list with "=", so the message names permissions from only
                // one branch. Only storage appends with "+=".
                csPermissions = getResources().getString(R.string.id_msg_audio) + ", ";
            }
        } else if (isCall) {
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CALL_PHONE)) {
                csPermissions = getResources().getString(R.string.id_telephone) + ", ";
            }
        } else {
            // Camera is checked only when isPhoto is set. Storage is checked either way.
            if (isPhoto && ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.CAMERA)) {
                csPermissions = getResources().getString(R.string.id_camera) + ", ";
            }
            if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(myContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                csPermissions += getResources().getString(R.string.id_storage) + ", ";
            }
        }

        if (csPermissions.length() > 0) {
            // Drops the trailing ", " left by the last entry, so "Camera, Storage, " becomes
            // "Camera, Storage".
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

    public void StartAudioRecording() {

        try {
            // MediaRecorder must be configured in this order: source, format, encoder, output
            // file, then prepare and start. Moving setAudioEncoder before setOutputFormat makes
            // MediaRecorder throw IllegalStateException.
            audioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            audioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            audioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // csAudioPath is set in showRecordingLayout before the slide-in animation ends and
            // starts the recording.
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

            // The countdown starts only if every recorder step above succeeded. Any exception
            // skips it.
            startTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startTimer() {
        // Recording is capped at 30 seconds and the label counts down once per second. For
        // example, 9400 ms remaining gives 9, shown as "00:09".
        countDowntimer = new CountDownTimer(30 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                nAudioRecordTimer = (int) (millisUntilFinished / 1000);
                String csSeconds = (nAudioRecordTimer < 10) ? "0" + nAudioRecordTimer : String.valueOf(nAudioRecordTimer);
                text_duration.setText("00:" + csSeconds);
            }

            public void onFinish() {
                // A cancel nulls the recorder without stopping this timer. This check keeps a
                // later onFinish from stopping a released recorder.
                if (audioRecorder != null) {
                    nAudioRecordTimer = 30;
                    stopAudioRecording();
                    hideRecordingLayout();
                }
            }
        }.start();
    }

    public void stopAudioRecording() {
        try {
            audioRecorder.stop();
            audioRecorder.reset();   // You can reuse the object by going back to setAudioSource() step
            audioRecorder.release(); // Now the object cannot be reused
            audioRecorder = null;
            // Seconds recorded are taken from the time left on the countdown. Stopping with 12
            // seconds left gives nDuration 18.
            nDuration = 30 - nAudioRecordTimer;
            nAudioRecordTimer = 0;
            countDowntimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelAudioRecording() {
        try {
            if (audioRecorder != null) {
                audioRecorder.stop();
                audioRecorder.reset();   // You can reuse the object by going back to setAudioSource() step
                audioRecorder.release(); // Now the object cannot be reused
                audioRecorder = null;
            }
            // The path is cleared even when no recorder was active.
            csAudioPath = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showRecordingLayout() {
        audio_layout.setVisibility(View.VISIBLE);
        // stopAudioRecording and cancelAudioRecording null the recorder after release, so a new
        // one is created only in that case. Otherwise the existing instance is reused.
        if (audioRecorder == null) {
            audioRecorder = new MediaRecorder();
        }
        // Each recording gets a newly generated file name in the work app folder.
        csAudioPath = CommonMethods.getExternalWorkAppFolderPath() + "/" + CommonMethods.generateFileName(AppConstants.AUDIO_FILE_EXTENSION);
        Animation enterAnim = AppAnimation.inFromRightAnimation();
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // RecordAudio runs only after the slide-in animation has finished.
                RecordAudio();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        audio_layout.startAnimation(enterAnim);
    }

    public void hideRecordingLayout() {
        Animation enterAnim = AppAnimation.outToRightAnimation();
        enterAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout is set to GONE only when the slide-out ends, so the animation stays
                // visible.
                audio_layout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        audio_layout.startAnimation(enterAnim);
    }

    public void showRecordingLayoutOptions() {
        text_duration.setVisibility(View.VISIBLE);
        img_audio_stop.setVisibility(View.VISIBLE);
        img_audio_cancel.setVisibility(View.GONE);
        img_audio_send.setVisibility(View.GONE);
        img_audio_play.setVisibility(View.GONE);
    }

    public void showPlayLayoutOptions() {
        text_duration.setVisibility(View.GONE);
        img_audio_stop.setVisibility(View.GONE);
        img_audio_cancel.setVisibility(View.VISIBLE);
        img_audio_send.setVisibility(View.VISIBLE);
        img_audio_play.setVisibility(View.VISIBLE);
    }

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

    public void updateMessage(String csMessageID, AppMessage appMessage) {
        boolean bIsFound = false;
        for (int i = 0; i < messageList.size(); i++) {
            // IDs match case-insensitively. A match is replaced in place so it keeps its position.
            // The loop keeps going, so every entry with that ID is replaced.
            if (messageList.get(i).csMessageID.equalsIgnoreCase(csMessageID)) {
                messageList.remove(i);
                messageList.add(i, appMessage);
                bIsFound = true;
            }
        }

        // A message not already in the list is marked displayed, appended, and the list is
        // re-sorted by time.
        if ((appMessage != null) && !bIsFound) {
            UpdateMessageStatusAsDisplayed(appMessage);
            messageList.add(appMessage);
            sortMessageList();
        }

        // System messages reload the conversation from the database. Other messages only refresh
        // the adapter.
        if (appMessage.eAppMessageType == AppMessage.AppMessageType.eSystem) {
            getConversationFromDB(true, false);
        } else {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    public void UpdateMessageStatusAsDisplayed(AppMessage appMessage) {
        // Only messages with status eReceived get a displayed marker.
        if (appMessage.eAppMessageStatus == AppMessage.AppMessageStatus.eReceived) {
            EntityBareJid recieverJid = null;
            boolean isGroup = false;
            // In a single chat the contact list holds both participants. The marker goes to entry
            // 0 unless that is the current user, in which case it goes to entry 1.
            if (conversation.eChatType == Conversation.ChatThreadType.eSingle) {
                AppContact appContact = conversation.appContactList.get(0);
                isGroup = false;
                recieverJid = conversation.appContactList.get(0).csEJabberedId;
                if (appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                    appContact = conversation.appContactList.get(1);
                    recieverJid = conversation.appContactList.get(1).csEJabberedId;
                }
            } else if (conversation.eChatType == Conversation.ChatThreadType.eGroup) {
                // In a group the marker goes to the contact who sent this message.
                AppContact appContact = CommonMethods.getContact(conversation.appContactList, appMessage.csSenderID);
                recieverJid = appContact.csEJabberedId;
                isGroup = true;
            }
            // The service is started once per activity, and the Intent is kept to show it has been
            // started.
            if (mXMPPServiceIntent == null) {
                mXMPPServiceIntent = new Intent(myContext, XMPPMessageService.class);
                myContext.startService(mXMPPServiceIntent);
            }

            // The marker is sent and the stored status becomes eDisplayed only when the XMPP
            // object exists and the message is not from the current user. Otherwise the status
            // stays eReceived.
            if (WorkAppApplication.getInstance().newMyXMPP != null && !appMessage.csSenderID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                WorkAppApplication.getInstance().newMyXMPP.sendNormalMessage(AppConstants.appContact.csEJabberedId, recieverJid, appMessage.csMessageID, conversation.csConversationID, MyXMPP.MARKER_DISPLAYED, isGroup);
                messageModuleParser.updateMessageStatus(appMessage.csMessageID, conversation.csConversationID, AppMessage.AppMessageStatus.eDisplayed);
            }
        }
    }

    public void sortMessageList() {
        // Sorts in ascending order of nMessageDateTime. Collections.sort is stable, so messages
        // with equal timestamps keep their insertion order.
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

    public void GetMyListings() {
        // The non-cancelable dialog blocks input while the request runs on a background thread.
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

                    // The handler receives 1 with the parsed JSON on HTTP 200, -1 on any other
                    // status, and 0 with an error string on any exception.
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

    public void populateProfileData(JSONArray jsonArray) {
        // An empty array returns without doing anything.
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
                // updatedate arrives as a string. Long.valueOf throws NumberFormatException on a
                // non-numeric value, and the JSONException handler below does not catch it.
                Long nListingLastUpdateDateTime = Long.valueOf(jsonObject.getString("updatedate").toString());

                // getString turns a JSON null into the text "null", so that text is mapped to an
                // empty image value.
                if ((csListingImage == null) || csListingImage.equalsIgnoreCase("null")) {
                    csListingImage = "";
                }

                if ((nShop == null) || (nShop.length() <= 0)) {
                    nShop = "";
                }

                // A shop value of "1" marks a shop. Anything else, including missing or empty, is
                // a profile.
                if (nShop.equalsIgnoreCase("1")) { // This is Shop

                } else { // This is Profile

                }
            }
        } catch (JSONException e) {
            // A missing key or wrong type stops the loop at that entry. Entries before it have
            // already been read.
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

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

    public void showListingView() {

        View addProfileView = inflater.inflate(R.layout.add_business_popup, null);

        TextView popup_title = (TextView) addProfileView.findViewById(R.id.popup_title);
        ListView business_list = (ListView) addProfileView.findViewById(R.id.business_list);
        TextView text_skip = (TextView) addProfileView.findViewById(R.id.text_skip);

        // ----------------------- Set Popup Title ---------------------------------------
        popup_title.setText(getResources().getString(R.string.id_select_listing));
        // ----------------------- Initialize Group Popup ---------------------------------
        profileDialog = new Dialog(myContext);
        // requestWindowFeature must be called before setContentView, or Android throws
        // AndroidRuntimeException.
        profileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        profileDialog.setContentView(addProfileView);
        profileDialog.show();
        // These window settings are applied after show(). The fixed size is set only on tablets.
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

    public class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is compared case-insensitively.
            if ((action != null) && action.equalsIgnoreCase("com.ixsavel.workapp.CHAT")) {
                Logger.errorLog("MyReceiver csChatId = " + csChatID);
                String csThreadID = intent.getExtras().getString("thread_id");
                String csReceiverID = intent.getExtras().getString("user_id");

                String csMessageID = intent.getExtras().getString("Message_id");
                boolean isAsc = intent.getExtras().getBoolean("isAsc", false);
                String chatState = intent.getExtras().getString("ChatState");


                // Only events for the chat thread that is currently open are handled.
                if ((csThreadID != null) && csThreadID.equalsIgnoreCase(csChatID)) {
                    // A message ID takes priority, then a chat state. An event with neither
                    // reloads the conversation. Message updates are skipped until the adapter
                    // exists.
                    if ((csMessageID != null) && (csMessageID.length() > 0) && (conversationAdapter != null)) {
                        AppMessage appMessage = messageModuleParser.getMessageFromID(csThreadID, csMessageID);
                        if (appMessage != null) {
                            updateMessage(csMessageID, appMessage);
                        }
                    } else if ((chatState != null) && (chatState.length() > 0)) {
                        // Composing shows the typing text. In a group chat the sender's first name
                        // is put in front of it when the contact is found. Any other chat state
                        // refreshes the last-seen text.
                        if (chatState.equalsIgnoreCase(ChatState.composing.toString())) {
                            String csSenderName = "";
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
            } else if ((action != null) && action.equalsIgnoreCase("com.ixsavel.CHAT_PRESENCE")) {

                String csSenderID = intent.getExtras().getString("jabber_id");
                String type = intent.getExtras().getString("presence_type");

                // Presence is handled only in single chats. "Offline" is shown only when the JID
                // matches the selected contact and the type is unavailable.
                if (conversation.eChatType == Conversation.ChatThreadType.eSingle) {
                    if ((csSenderID.equalsIgnoreCase(selectedAppContact.csEJabberedId.toString())) && (type.equalsIgnoreCase(Presence.Type.unavailable.toString()))) {
                        text_typing.setText(getResources().getString(R.string.id_offline));
                        text_typing.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

}
