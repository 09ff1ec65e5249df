/*
 * Sends the locally stored unsent chat messages in the background. onStartCommand starts a worker
 * thread through startSendMessage. The worker reads the unsent list once and handles each message
 * in turn: text is sent directly, while image, video and audio are first uploaded to signed
 * storage targets and then sent with the returned URLs. populateSendJSON does the delivery, over
 * XMPP for single and group chats and by HTTP PUT for multi-user chats, and each failure marks the
 * message failed and broadcasts a CHAT intent. When a pass ends, sendMessageHandler decides
 * whether to run again, and isUploading keeps passes from overlapping.
 */
package com.ixsavel.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.URLUtil;

import com.j256.ormlite.dao.Dao;
import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.S3Upload;
import com.ixsavel.database.DatabaseHelper;
import com.ixsavel.database.DatabaseManager;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.database.WA_MessageThreads;
import com.ixsavel.database.WA_Messages;
import com.ixsavel.database.WA_Thread_Group_Info;
import com.ixsavel.database.WA_Thread_Users;
import com.ixsavel.database.WA_Users;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.xmpp.XMPPMessageService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;

public class SendMessageService extends IntentService {
    private final static String TAG = "SendMessageService";
    /**
     * Set once by intDBHelper together with the five DAO fields below; the null check there keeps
     * later calls from re-initialising them.
     */
    DatabaseHelper databaseHelper;
    /**
     * The service itself, assigned on every start command and used as the Context for parsing,
     * uploads, HTTP requests and broadcasts, including from the worker thread.
     */
    SendMessageService myContext;
    /**
     * Both this parser and uploadFile are replaced in onStartCommand only while isUploading is
     * false, so a running worker keeps the instances it started with.
     */
    MessageModuleParser messageModuleParser;
    /**
     * The upload methods below always call one of its init methods before createSignedKey and the
     * upload call, and read csFileName from it afterwards.
     */
    UploadFile uploadFile = null;
    /**
     * True from the moment startSendMessage is called until the handler decides no further pass is
     * needed. It is set on the caller's thread before the worker starts, so an immediate second
     * start command sees it and does not launch another worker.
     */
    boolean isUploading = false;
    private Dao<WA_MessageThreads, Integer> waThreadDao;
    private Dao<WA_Thread_Group_Info, Integer> waThreadGroupDao;
    private Dao<WA_Thread_Users, Integer> waThreadUsersDao;
    private Dao<WA_Users, Integer> waUsersDao;
    private Dao<WA_Messages, Integer> waMessagesDao;
    /**
     * Runs on the looper of the thread that created the service. When a worker pass ends, this
     * re-reads the database. If unsent messages exist that the finished pass did not start with,
     * another pass starts; if the pass's own messages are still unsent while the chat is still
     * connecting, they are tried again after 2 s; otherwise
     * isUploading is cleared so the next start command can launch a worker.
     */
    Handler sendMessageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<WA_Messages> unSentMessageList = messageModuleParser.getUnSentMessageList();
            CommonEnum.ConnectionStatus chat = WorkAppApplication.getInstance().getConnectionStatus();
            // msg.obj is the id list the pass began with. Example: a pass started with ids [a, b];
            // if the database now holds [b, c], then c is new, containsAll fails and a pass starts
            // at once. If it holds only [b], the next branch applies. An exception before the
            // snapshot leaves the list empty, so any unsent message then triggers a new pass.
            if (unSentMessageList != null && unSentMessageList.size() > 0
                    && !((List<?>) msg.obj).containsAll(getMessageIds(unSentMessageList))) {
                startSendMessage();
            } else if (unSentMessageList != null && unSentMessageList.size() > 0
                    && (chat == CommonEnum.ConnectionStatus.eConnecting || chat == CommonEnum.ConnectionStatus.eConnected)) {
                // isUploading stays true during the 2 s wait, so start commands arriving meanwhile
                // do not start a parallel worker; when the chat is neither connecting nor
                // connected the loop stops instead of retrying.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSendMessage();
                    }
                }, 2000);
            } else
                isUploading = false;
        }
    };

    public SendMessageService() {
        super("SendMessageService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // Only prepares the database helper and DAOs; sending is driven from onStartCommand.
        intDBHelper();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        myContext = this;
        // Objects are rebuilt only when idle. START_STICKY asks the system to recreate the service
        // after it is killed; the intent is never read, so a null redelivered intent does no harm.
        if (!isUploading) {
            messageModuleParser = new MessageModuleParser(myContext);
            uploadFile = new UploadFile(myContext);
            uploadFile.setShowProgressDialog(false);
        }
        if (!isUploading)
            startSendMessage();
        return START_STICKY;
    }

    private void intDBHelper() {
        try {
            if (databaseHelper == null) {
                // If the helper lookup fails, databaseHelper stays null and the next call tries
                // again; if a DAO lookup fails after it, the remaining DAOs stay null and are not
                // retried.
                DatabaseManager.init(this);
                databaseHelper = DatabaseManager.getInstance().getHelper();
                waThreadDao = databaseHelper.getThreadDao();
                waThreadGroupDao = databaseHelper.getWAThreadGroupDao();
                waThreadUsersDao = databaseHelper.getWAThreadUsersDao();
                waUsersDao = databaseHelper.getWAUsersDao();
                waMessagesDao = databaseHelper.getWAMessagesDao();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the message ids in list order, or an empty list for null input; the handler compares
     * these snapshots with containsAll, which relies on equals of the id objects.
     */
    private List<Object> getMessageIds(List<WA_Messages> messages) {
        List<Object> ids = new ArrayList<>();
        if (messages != null)
            for (WA_Messages message : messages)
                ids.add(message.getMessageId());
        return ids;
    }

    /**
     * Each call starts a new worker. Callers here invoke it only when isUploading is false, or
     * from the handler after a pass has reported back, so passes do not overlap.
     */
    public void startSendMessage() {
        isUploading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts empty so that a failure in the first database read still reports a
                // snapshot to the handler.
                List<Object> passIds = new ArrayList<>();
                try {
                    // The list is read once per pass; messages queued during the pass are picked
                    // up only by the handler's follow-up check.
                    List<WA_Messages> unSentMessageList = messageModuleParser.getUnSentMessageList();
                    passIds = getMessageIds(unSentMessageList);
                    while (unSentMessageList != null && unSentMessageList.size() > 0) {
                        // Always works on the head of the list and then removes it, so each
                        // message is tried at most once per pass whatever its outcome; the upload
                        // methods mark their own failures. A type other than the four handled here
                        // is skipped without any status change.
                        Conversation conversation = messageModuleParser.getConversationFromDB(unSentMessageList.get(0).getThreadId());
                        AppMessage appMessage = unSentMessageList.get(0).toAppMessage(myContext);
                        if (appMessage.eAppMessageType == AppMessage.AppMessageType.eText)
                            populateSendJSON(appMessage, conversation);
                        else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage)
                            uploadMessageImage(appMessage, conversation);
                        else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo)
                            uploadMessageVideo(appMessage, conversation);
                        else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio)
                            uploadMessageAudio(appMessage, conversation);
                        unSentMessageList.remove(unSentMessageList.get(0));
                    }
                    // Hands the snapshot to the handler. The catch does the same, so the handler
                    // also runs when the pass aborts on an exception.
                    sendMessageHandler.obtainMessage(0, passIds).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    sendMessageHandler.obtainMessage(0, passIds).sendToTarget();
                }
            }
        }).start();

    }

    /**
     * The local full-size path is in mediaInfo.csMediaFull. A missing file, a failed upload, or an
     * exception marks the message failed and broadcasts it. On failure the local id goes in
     * both id extras.
     */
    public void uploadMessageImage(AppMessage appMessage, Conversation conversation) {
        MediaInfo mediaInfo = null;
        boolean isSuccess = false;
        try {
            // initImageVariable receives the file, its name taken from the path, and true;
            // uploadImageOnServer then works from that state.
            File uploadedFile = new File(appMessage.mediaInfo.csMediaFull);
            if (uploadedFile.exists()) {
                uploadFile.initImageVariable(uploadedFile, CommonMethods.getFileNameFromPath(appMessage.mediaInfo.csMediaFull), "", true);
                mediaInfo = uploadImageOnServer();
                if (mediaInfo != null) {
                    // The local media info is replaced by the server URLs before sending, so the
                    // sent message carries remote links. isSuccess is set only after
                    // populateSendJSON returns, so an exception thrown while sending also marks
                    // the message failed.
                    appMessage.mediaInfo = mediaInfo;
                    populateSendJSON(appMessage, conversation);
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isSuccess) {
            messageModuleParser.updateMessageStatus(conversation.csConversationID, appMessage.csMessageID, AppMessage.AppMessageStatus.eFailed.getValue());
            Intent intent = new Intent();
            intent.setAction("com.ixsavel.workapp.CHAT");
            intent.putExtra("thread_id", conversation.csConversationID);
            intent.putExtra("Message_id", appMessage.csMessageID);
            intent.putExtra("new_message_id", appMessage.csMessageID);
            intent.putExtra("isAsc", true);
            intent.setPackage(myContext.getPackageName());
            myContext.sendBroadcast(intent);
        }
    }

    /**
     * Requests a signed key for an image/jpg upload under "message", uploads to the targets built
     * from its "aws" object, and turns the reply's result URLs into a MediaInfo. Returns null when
     * the key has no "aws", the upload returns null, the reply lacks "result" or one of its URL
     * keys, or the small URL is invalid; exceptions are printed, not rethrown. The caller must
     * have initialised uploadFile with the file to send first.
     */
    public MediaInfo uploadImageOnServer() {
        MediaInfo mediaInfo = null;

        try {
            String filePath = uploadFile.createSignedKey("message", "image/jpg");
            JSONObject objectKey = new JSONObject(filePath);
            if (objectKey.has("aws")) {
                JSONObject detailWS = objectKey.getJSONObject("aws");
                // The first three arguments to the upload are the small, medium and large targets,
                // in that order.
                S3Upload normalPicture = uploadFile.getS3ForSmall(detailWS);
                S3Upload smallPicture = uploadFile.getS3ForMedium(detailWS);
                S3Upload largePicture = uploadFile.getS3ForLarge(detailWS);
                String strResponse = uploadFile.uploadImageOnServer(normalPicture, smallPicture, largePicture, null);

                if (strResponse != null) {
                    JSONObject responseJSON = new JSONObject(strResponse);
                    String largeImageURL, mediumURL, smallURL;
                    smallURL = largeImageURL = mediumURL = "";
                    if (responseJSON.has("result")) {
                        JSONObject jsonObject = responseJSON.getJSONObject("result");
                        largeImageURL = jsonObject.getString("largeImageURL");
                        mediumURL = jsonObject.getString("mediumImageURL");
                        smallURL = jsonObject.getString("smallImageURL");
                        // Only the small URL is checked; the medium and large ones are taken as
                        // returned. The constructor receives -1, an empty string, then the small,
                        // medium and large URLs.
                        if (URLUtil.isValidUrl(smallURL)) {
                            mediaInfo = new MediaInfo(-1, "", smallURL, mediumURL, largeImageURL);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaInfo;
    }

    /**
     * Uploads the video at documentInfo.csDocumentURL to a single large target, uploads a JPEG
     * thumbnail through uploadImageOnServer, and then sends the message with the remote video URL.
     * A missing key, a null reply or any exception leaves isSuccess false, so the message is
     * marked failed with the local id in both id extras.
     */
    public void uploadMessageVideo(AppMessage appMessage, Conversation conversation) {
        boolean isSuccess = false;
        try {
            // initVideoVariable sets up uploadFile with the video before the signed key is
            // requested.
            uploadFile.initVideoVariable(new File(appMessage.documentInfo.csDocumentURL), CommonMethods.getFileNameFromPath(appMessage.documentInfo.csDocumentURL), "");
            String filePath = uploadFile.createSignedKey("message", "video/mp4");
            // A key reply without "aws" skips the upload and leaves the message failed.
            JSONObject objectKey = new JSONObject(filePath);
            if (objectKey.has("aws")) {
                JSONObject detailWS = objectKey.getJSONObject("aws");
                S3Upload largePicture = uploadFile.getS3ForLarge(detailWS);
                String strResponse = uploadFile.uploadDocumentOnServer(largePicture);
                if (strResponse != null) {
                    JSONObject responseJSON = new JSONObject(strResponse);

                    if (responseJSON.has("result")) {
                        JSONObject jsonObject = responseJSON.getJSONObject("result");
                        String largeDocURL = jsonObject.getString("largeDocumentURL");
                        // docURL is only the file-name part of the returned URL and becomes the
                        // document name; largeDocURL stays the full address.
                        String docURL = CommonMethods.getFileNameFromPath(largeDocURL);

                        // Builds the thumbnail name from the local video path, e.g. "/x/clip.mp4"
                        // gives "clip.jpg". A path with no dot makes substring throw, and the
                        // catch below marks the message failed.
                        String file = CommonMethods.getFileNameFromPath(appMessage.documentInfo.csDocumentURL
                                .substring(0, appMessage.documentInfo.csDocumentURL.lastIndexOf(".")) + ".jpg");
                        // The thumbnail is looked up in the conversation's local file area. An
                        // existing one is reused; otherwise a new one is made.
                        String thumbFilePath = CommonMethods.getLocalPathOfFile(SendMessageService.this,
                                file, conversation.csConversationID, false);

                        MediaInfo mediaInfo = null;
                        File thumbFile = new File(thumbFilePath);
                        if (!thumbFile.exists()) {
                            // createVideoThumbnail returns null when no frame can be read;
                            // compress would then throw, and the message ends up failed.
                            Bitmap thumbBitmap = ThumbnailUtils.createVideoThumbnail(appMessage.documentInfo.csDocumentURL
                                    , MediaStore.Video.Thumbnails.MINI_KIND);
                            // The new thumbnail's name comes from uploadFile.csFileName with its
                            // extension replaced by .jpg.
                            thumbFilePath = CommonMethods.getLocalPathOfFile(SendMessageService.this,
                                    CommonMethods.getFileNameFromPath(uploadFile.csFileName).
                                            substring(0, uploadFile.csFileName.lastIndexOf(".")) + ".jpg",
                                    conversation.csConversationID, false);
                            File newFile = new File(thumbFilePath);
                            FileOutputStream thumbStream = new FileOutputStream(newFile);
                            try {
                                // JPEG at quality 100; the finally closes the stream even if
                                // compression throws.
                                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);
                            } finally {
                                thumbStream.close();
                            }
                            uploadFile.initThumbVariable(newFile, file);
                            // Re-initialises uploadFile with the thumbnail, replacing the video
                            // state set earlier, and reuses the image path, so the thumbnail goes
                            // up under its own signed key.
                            mediaInfo = uploadImageOnServer();

                        } else {
                            uploadFile.initThumbVariable(thumbFile, file);
                            mediaInfo = uploadImageOnServer();
                        }
                        // The message is sent only when both the video URL is valid and the
                        // thumbnail upload returned media info; otherwise it is marked failed.
                        if (URLUtil.isValidUrl(largeDocURL) && mediaInfo != null) {
                            // The duration is carried over from the local document info; the
                            // remote URL replaces the local path.
                            appMessage.documentInfo = new DocumentInfo
                                    ("", docURL,
                                            largeDocURL, DocumentInfo.DocumentType.eVideo,
                                            appMessage.documentInfo.nDuration);
                            populateSendJSON(appMessage, conversation);
                            isSuccess = true;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isSuccess) {
            messageModuleParser.updateMessageStatus(conversation.csConversationID, appMessage.csMessageID, AppMessage.AppMessageStatus.eFailed.getValue());
            Intent intent = new Intent();
            intent.setAction("com.ixsavel.workapp.CHAT");
            intent.putExtra("thread_id", conversation.csConversationID);
            intent.putExtra("Message_id", appMessage.csMessageID);
            intent.putExtra("new_message_id", appMessage.csMessageID);
            intent.putExtra("isAsc", true);
            intent.setPackage(myContext.getPackageName());
            myContext.sendBroadcast(intent);
        }
    }

    public void uploadMessageAudio(AppMessage appMessage, Conversation conversation) {
        boolean isSuccess = false;
        try {
            // The audio file goes through the image initialiser with false as its last argument;
            // the key is requested for audio/mpeg and only the large target is used.
            uploadFile.initImageVariable(new
                    File(appMessage.documentInfo.csDocumentURL), CommonMethods.getFileNameFromPath(appMessage.documentInfo.csDocumentURL), "", false);
            String filePath = uploadFile.createSignedKey("message", "audio/mpeg");
            JSONObject objectKey = new JSONObject(filePath);
            if (objectKey.has("aws")) {
                JSONObject detailWS = objectKey.getJSONObject("aws");
                S3Upload largePicture = uploadFile.getS3ForLarge(detailWS);
                String strResponse = uploadFile.uploadDocumentOnServer(largePicture);
                if (strResponse != null) {
                    JSONObject responseJSON = new JSONObject(strResponse);
                    if (responseJSON.has("result")) {
                        JSONObject jsonObject = responseJSON.getJSONObject("result");
                        String largeDocURL = jsonObject.getString("largeDocumentURL");
                        if (URLUtil.isValidUrl(largeDocURL)) {
                            // The document name is uploadFile.csFileName, the name set by the init
                            // call above.
                            appMessage.documentInfo = new DocumentInfo
                                    ("", uploadFile.csFileName,
                                            largeDocURL, DocumentInfo.DocumentType.eAudio, appMessage.documentInfo.nDuration);
                            populateSendJSON(appMessage, conversation);
                            isSuccess = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!isSuccess) {
            messageModuleParser.updateMessageStatus(conversation.csConversationID, appMessage.csMessageID, AppMessage.AppMessageStatus.eFailed.getValue());
            Intent intent = new Intent();
            intent.setAction("com.ixsavel.workapp.CHAT");
            intent.putExtra("thread_id", conversation.csConversationID);
            intent.putExtra("Message_id", appMessage.csMessageID);
            intent.putExtra("new_message_id", appMessage.csMessageID);
            intent.putExtra("isAsc", true);
            intent.setPackage(myContext.getPackageName());
            myContext.sendBroadcast(intent);
        }
    }

    /**
     * Delivers single and group messages over XMPP, and multi-user messages by HTTP. An empty text with no media and no document is marked
     * failed, the chat is told as on a failed upload, and a message box is shown from the main
     * thread. csMessageText must not be null, since length() is called on it.
     */
    public void populateSendJSON(AppMessage appMessage, Conversation conversation) {
        // Logs an analytics event on every call, text messages included, before any check.
        CommonMethods.addActionPerformedEventSectionOnFlurry
                ("MESSAGE_VIEW", "Message", "Send_Attachments");
        if (appMessage.csMessageText.length() <= 0
                && appMessage.mediaInfo == null && appMessage.documentInfo == null) {
            messageModuleParser.updateMessageStatus(conversation.csConversationID, appMessage.csMessageID, AppMessage.AppMessageStatus.eFailed.getValue());
            Intent intent = new Intent();
            intent.setAction("com.ixsavel.workapp.CHAT");
            intent.putExtra("thread_id", conversation.csConversationID);
            intent.putExtra("Message_id", appMessage.csMessageID);
            intent.putExtra("new_message_id", appMessage.csMessageID);
            intent.putExtra("isAsc", true);
            intent.setPackage(myContext.getPackageName());
            myContext.sendBroadcast(intent);
            // Posted to sendMessageHandler so that the dialog is shown from the handler's thread
            // rather than from the worker.
            sendMessageHandler.post(new Runnable() {
                @Override
                public void run() {
                    CommonMethods.showMessageBox("",
                            getResources().getString(R.string.id_empty_message_detail), myContext);
                }
            });
            return;
        }

        // nodeIds collects the recipients' user ids, but only the multi-user path sends them.
        // entityBareJid is set only for single chats.
        ArrayList<String> nodeIds = new ArrayList<>();
        ArrayList<String> contactNameList = new ArrayList<>();
        EntityBareJid entityBareJid = null;
        if (conversation.eChatType == Conversation.ChatThreadType.eSingle) {
            // The peer is whichever of the first two contacts is not the current user, with ids
            // compared ignoring case: [me, bob] gives bob, and [bob, me] also gives bob. The list
            // needs at least two contacts when the first one is the current user.
            AppContact appContact = conversation.appContactList.get(0);
            entityBareJid = conversation.appContactList.get(0).csEJabberedId;
            if (appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)) {
                appContact = conversation.appContactList.get(1);
                entityBareJid = conversation.appContactList.get(1).csEJabberedId;
            }
            nodeIds.add(appContact.csUserID);
        } else if (conversation.eChatType == Conversation.ChatThreadType.eMulti) {
            for (AppContact appContact : conversation.appContactList) {
                // Every contact except the current user becomes a recipient; duplicate ids are
                // kept.
                if (!appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID))
                    nodeIds.add(appContact.csUserID);
            }
        } else if (conversation.eChatType == Conversation.ChatThreadType.eGroup) {
            for (AppContact appContact : conversation.appContactList) {
                if (!appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID))
                    nodeIds.add(appContact.csUserID);
            }
        }
        if (conversation.eChatType == Conversation.ChatThreadType.eSingle) {
            // ConnectXMPP is called before every single-chat send.
            WorkAppApplication.getInstance().ConnectXMPP();
            WorkAppApplication.getInstance().newMyXMPP.sendMessage(appMessage, conversation.appContactList, entityBareJid, conversation.csConversationID);
        }
        if (conversation.eChatType == Conversation.ChatThreadType.eGroup) {
            // XMPPMessageService is started before the group send. A chat type other than single,
            // group or multi reaches none of these branches, so nothing is sent and the status is
            // left unchanged.
            Intent chatService = new Intent(myContext, XMPPMessageService.class);
            myContext.startService(chatService);
            WorkAppApplication.getInstance().newMyXMPP.sendGroupMessage(appMessage, conversation.appContactList, conversation.csConversationID);
        }
        if (conversation.eChatType == Conversation.ChatThreadType.eMulti) {
            sendMessageToServer(nodeIds, appMessage, conversation.csConversationID);
        }
    }

    /**
     * Sends the message by PUT to the base URL plus "/mnw". On HTTP 200 with status "success",
     * stores the server message_id and RecAddDate with status 2 and broadcasts both ids. Non-200
     * and exceptions mark the message failed. A 200 reply whose status is not "success" changes
     * nothing and broadcasts nothing.
     */
    public void sendMessageToServer(ArrayList<String> nodeIds, AppMessage appMessage, String threadID) {

        HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

        try {

            // Builds {users_to_send:[{id}], groups_to_send:[], emails_to_send:[],
            // forward_messages:[], data:{message, share_type, share_id, images}, thread_id,
            // create_group:"0", group_name:"", lang}; only users_to_send, data and thread_id vary
            // between messages.
            JSONObject jsonObject = new JSONObject();
            JSONObject dataObject = new JSONObject();
            JSONObject imageObject = new JSONObject();
            JSONArray userArray = new JSONArray();
            JSONArray emailArray = new JSONArray();
            JSONArray groupArray = new JSONArray();
            JSONArray imagekArray = new JSONArray();
            JSONArray objectsToFrwdArray = new JSONArray();

            for (int i = 0; i < nodeIds.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("id", nodeIds.get(i));
                userArray.put(object);
            }

            jsonObject.put("users_to_send", userArray);
            jsonObject.put("groups_to_send", groupArray);
            jsonObject.put("emails_to_send", emailArray);
            jsonObject.put("forward_messages", objectsToFrwdArray);
            // images gets at most one entry, since the type checks exclude each other, and a text
            // message sends an empty array. Example: an audio message with nDuration 12 adds {url,
            // title, type:"audio", duration:"12"}. Images always send an empty duration.
            if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage && appMessage.mediaInfo != null) {
                JSONObject jsonObjectCL = new JSONObject();
                jsonObjectCL.put("url", appMessage.mediaInfo.csMediaFull);
                jsonObjectCL.put("title", appMessage.mediaInfo.csMediaTitle);
                jsonObjectCL.put("type", "image");
                jsonObjectCL.put("duration", "");
                imagekArray.put(jsonObjectCL);
            }
            if (appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio && appMessage.documentInfo != null) {
                JSONObject jsonObjectCL = new JSONObject();
                jsonObjectCL.put("url", appMessage.documentInfo.csDocumentURL);
                jsonObjectCL.put("title", appMessage.documentInfo.csDocumentName);
                jsonObjectCL.put("type", "audio");
                jsonObjectCL.put("duration", String.valueOf(appMessage.documentInfo.nDuration));
                imagekArray.put(jsonObjectCL);
            }
            if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo && appMessage.documentInfo != null) {
                JSONObject jsonObjectCL = new JSONObject();
                jsonObjectCL.put("url", appMessage.documentInfo.csDocumentURL);
                jsonObjectCL.put("title", appMessage.documentInfo.csDocumentName);
                jsonObjectCL.put("type", "video");
                jsonObjectCL.put("duration", String.valueOf(appMessage.documentInfo.nDuration));
                imagekArray.put(jsonObjectCL);
            }
            dataObject.put("message", appMessage.csMessageText);

            // share_type falls back to an empty string when no listing type is attached.
            if (appMessage.listingType != null)
                dataObject.put("share_type", appMessage.listingType.csOptionID);
            else
                dataObject.put("share_type", "");

            dataObject.put("share_id", appMessage.csItemID);
            dataObject.put("images", imagekArray);
            jsonObject.put("data", dataObject);
            jsonObject.put("thread_id", threadID);
            jsonObject.put("create_group", "0");
            jsonObject.put("group_name", "");
            jsonObject.put("lang", CommonMethods.getLangCode());

            Log.e(AppConstants.TAG, "Send AppMessage Param =  " + jsonObject.toString());
            AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mnw", jsonObject.toString(), true);

            if (appResponse.getStatusCode() == 200) {

                BufferedReader rd = new BufferedReader(new InputStreamReader(appResponse.getContent()));

                StringBuffer stringBuffer = new StringBuffer("");
                String line = "";
                String LineSeparator = System.getProperty("line.separator");

                try {
                    // Each line is re-joined with the platform line separator; the trailing
                    // separator does not affect JSON parsing.
                    while ((line = rd.readLine()) != null) {
                        stringBuffer.append(line + LineSeparator);
                    }
                } finally {
                    rd.close();
                }

                String result = stringBuffer.toString();
                Log.e(AppConstants.TAG, result);
                JSONObject jsonObjectRes = new JSONObject(result);

                if (jsonObjectRes.has("status") && jsonObjectRes.getString("status").equalsIgnoreCase("success")) {

                    String messageID = jsonObjectRes.getString("message_id");
                    // A missing message_id or RecAddDate throws and lands in the catch, which
                    // marks the message failed even though the server replied success.
                    long recDate = jsonObjectRes.getLong("RecAddDate");

                    // Status 2 is stored with the server id and date. Text stores an empty URL,
                    // and media stores the remote URL filled in by the upload step. A type outside
                    // these four updates nothing but is still broadcast.
                    if (appMessage.eAppMessageType == AppMessage.AppMessageType.eText)
                        messageModuleParser.updateMessageData(threadID, appMessage.csMessageID, messageID, "", recDate, 2);
                    else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eImage)
                        messageModuleParser.updateMessageData(threadID, appMessage.csMessageID, messageID, appMessage.mediaInfo.csMediaFull, recDate, 2);
                    else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eVideo)
                        messageModuleParser.updateMessageData(threadID, appMessage.csMessageID, messageID, appMessage.documentInfo.csDocumentURL, recDate, 2);
                    else if (appMessage.eAppMessageType == AppMessage.AppMessageType.eAudio)
                        messageModuleParser.updateMessageData(threadID, appMessage.csMessageID, messageID, appMessage.documentInfo.csDocumentURL, recDate, 2);

                    Intent intent = new Intent();
                    intent.setAction("com.ixsavel.workapp.CHAT");
                    intent.putExtra("thread_id", threadID);
                    intent.putExtra("Message_id", appMessage.csMessageID);
                    // new_message_id carries the server id here, unlike the failure broadcasts,
                    // which repeat the local id.
                    intent.putExtra("new_message_id", messageID);
                    intent.putExtra("isAsc", true);
                    intent.setPackage(myContext.getPackageName());
                    myContext.sendBroadcast(intent);

                }

            } else {
                messageModuleParser.updateMessageStatus(threadID, appMessage.csMessageID, AppMessage.AppMessageStatus.eFailed.getValue());
                Intent intent = new Intent();
                intent.setAction("com.ixsavel.workapp.CHAT");
                intent.putExtra("thread_id", threadID);
                intent.putExtra("Message_id", appMessage.csMessageID);
                intent.putExtra("new_message_id", appMessage.csMessageID);
                intent.putExtra("isAsc", true);
                intent.setPackage(myContext.getPackageName());
                myContext.sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The try covers building the JSON, the request, and reading and parsing the reply, so
            // a malformed reply also marks the message failed.
            messageModuleParser.updateMessageStatus(threadID, appMessage.csMessageID, AppMessage.AppMessageStatus.eFailed.getValue());
            Intent intent = new Intent();
            intent.setAction("com.ixsavel.workapp.CHAT");
            intent.putExtra("thread_id", threadID);
            intent.putExtra("Message_id", appMessage.csMessageID);
            intent.putExtra("new_message_id", appMessage.csMessageID);
            intent.putExtra("isAsc", true);
            intent.setPackage(myContext.getPackageName());
            myContext.sendBroadcast(intent);
        }
    }
}
