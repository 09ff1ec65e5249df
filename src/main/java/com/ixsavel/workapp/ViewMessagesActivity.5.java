package com.ixsavel.workapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.DownloadFileService;
import com.ixsavel.services.SendMessageService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;
import com.ixsavel.xmpp.BlockUnBlockContact;
import com.ixsavel.xmpp.MyXMPP;
import com.ixsavel.xmpp.XMPPMessageService;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import org.jxmpp.jid.Jid;

/**
 * Chat screen for one conversation: loads messages from the local DB and the server archive,
 * queues outgoing image, audio and video messages, and shows the title, recipients and last-seen
 * state.
 */
public class ViewMessagesActivity extends Activity implements View.OnClickListener, UploadFile.UploadFileListener,BlockUnBlockContact.BlockUnBlockListener
{
    ViewMessagesActivity myContext = null;

    Conversation conversation = null;

    LinearLayout layout_recipients;
    TextView text_recipient_names;

    TextView text_user_name;

    TextView text_typing;

    MessageModuleParser messageModuleParser = null;
    EditText edit_message;
    Intent mXMPPServiceIntent = null;

    ArrayList<AppMessage> messageList = new ArrayList<>();

    UploadFile uploadFile = null;
    AppContact selectedAppContact = null;

    AppMessage selectedMessage = null;
    AppContact groupOwner = null;

    String csTitle = "";

    /**
     * Chat ID used both as the DB key for this thread's messages and to build local paths for its
     * media files.
     */
    String csChatID = "";

    /**
     * Cleared after every media message is queued, so a pending item reference is sent at most
     * once.
     */
    String csType = "";
    String csItemID = "";

    /**
     * Seconds since epoch; 0 means online and any negative value (the initial -1) hides the status
     * line.
     */
    long nLastSeen = -1;

    /**
     * Queues an image message: writes a medium and a maximum resized copy, stores the message as
     * sending, then starts the sender service.
     */
    public void uploadImageOnServer(String filePath)
    {

        // Must run first, because the local paths below are built from the csFileName it sets.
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

        // Seconds, not milliseconds; the same value is the message time and the ID suffix.
        long nDateTime = System.currentTimeMillis()/1000;

        // The ID is the user ID, "_" and the second, e.g. user "42" at 1000 gives "42_1000", so
        // two messages from one user in the same second share an ID.
        selectedMessage = new AppMessage(AppConstants.appContact.csUserID+"_"+String.valueOf(nDateTime),AppConstants.appContact.csUserID,"",mediaInfo,AppMessage.AppMessageType.eImage,nDateTime,AppMessage.AppMessageStatus.eSending,true,true,false);

        // The row is written before the list refresh and before the sender service starts, so both
        // see it.
        messageModuleParser.createMessageFromAppMessage(csChatID, selectedMessage);

        getConversationFromDB(true, false);

        edit_message.setText("");

        csItemID = "";
        csType = "";

        Intent mIntent= new Intent(myContext,SendMessageService.class);
        myContext.startService(mIntent);
    }

    /**
     * Queues an audio message from a recorded file; duration is stored with the document info.
     */
    public void uploadAudioOnServer(String filePath,int duration)
    {
        File file = new File(filePath);

        uploadFile.initImageVariable(file, "", "", false);

        String localPath = CommonMethods.getLocalPathOfFile(uploadFile.csFileName,csChatID,true);
        new File(localPath).getParentFile().mkdirs();
        // The source file is deleted only when the copy succeeded; on failure it is kept, but the
        // message still points at localPath.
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
     * Queues a video message: copies it locally, writes a JPEG thumbnail, stores the message as
     * sending and starts the sender service.
     */
    public void uploadVideoOnServer(String filePath,int duration)
    {
        uploadFile.initVideoVariable(new File(filePath),"","mp4");

        String localPath = CommonMethods.getLocalPathOfFile(uploadFile.csFileName,csChatID,true);
        new File(localPath).getParentFile().mkdirs();
        CommonMethods.copyFile(myContext, filePath,localPath);

        // Built from the local copy; ThumbnailUtils returns null when no frame can be read.
        Bitmap thumbnailImageBitmap = ThumbnailUtils.createVideoThumbnail(localPath, MediaStore.Video.Thumbnails.MINI_KIND);

        // Swaps the video's extension for ".jpg"; csFileName must contain a dot, or lastIndexOf
        // gives -1 and substring throws.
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
     * server archive. messageList must not be empty, or get(0) throws.
     */
    public void getOldMessages()
    {

        ArrayList<AppMessage> messageData = messageModuleParser.getMessageList(csChatID, messageList.get(0).nMessageDateTime, true);

        if (messageData.size() > 0){

            // Older messages go in front; selection size-1 is the last of the new block, the row
            // just above the previous top.
            messageList.addAll(0,messageData);

            int selection = messageData.size() - 1;
            ThreadFromDBHandler.obtainMessage(1, selection).sendToTarget();

            getOldMSgDBHandler.sendEmptyMessage(1);

        }
        else{

            // Nothing older in the DB, so the archive is asked for messages before the oldest one
            // shown.
            getArchiveMessages(true, messageList.get(0).nMessageDateTime);
        }

    }

    /**
     * Runs on a worker thread because the XMPP call blocks. Single chats query the contact's JID,
     * group and multi chats the conversation ID as a JID.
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

                // Sent whether or not the archive returned anything, so the refresh spinner always
                // stops.
                getOldMSgDBHandler.sendEmptyMessage(1);

            }
        }).start();

    }

    /**
     * Created while the activity is constructed, so it is bound to the main looper and may touch
     * views.
     */
    Handler getOldMSgDBHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            updateTitle();

            swipeRefreshLayout.setRefreshing(false);
        }
    };

    /**
     * Loads messages on a worker thread. isLatestMessages false with a non-empty list loads older
     * messages, true loads newer ones, and an empty list loads the latest page. bFromService
     * leaves the selection at -1.
     */
    public void getConversationFromDB(final boolean isLatestMessages, final boolean bFromService) {

        new Thread(new Runnable() {

            int nProbableSelection = -1;


            public void run() {

                ArrayList<AppMessage> messageData = null;

                if(conversation == null){
                    return;
                }



                if (isLatestMessages == false && messageList.size() > 0) {


                    messageData = messageModuleParser.getMessageList(csChatID, messageList.get(0).nMessageDateTime, true);

                    // Stays -1 when nothing older exists, which lets the unread-based selection
                    // below apply.
                    nProbableSelection = messageData.size() - 1;

                }
                else if (isLatestMessages == true && messageList.size() > 0) {

                    messageData = messageModuleParser.getMessageList(csChatID, messageList.get(messageList.size() - 1).nMessageDateTime, false);

                }else {
                    messageData = messageModuleParser.getLatestMessages(csChatID);
                }

                for (AppMessage message : messageData) {

                    UpdateMessageStatusAsDisplayed(message);

                }
                // Newer messages are also put in front here; sortMessageList below restores the
                // order.
                messageList.addAll(0,messageData);

                int selection = -1;
                if (nProbableSelection == -1 && messageList.size() > 0) {

                   if(!bFromService){
                       // Read before the thread is marked read below; swapping the two would
                       // always give 0.
                       int nCount = (int) messageModuleParser.getUnReadMessageCountForThread(csChatID);
                       if (nCount <= 0) {
                           selection = messageList.size() - 1;
                       } else {
                           // Points at the first unread message: 20 loaded with 3 unread gives
                           // index 17.
                           selection = messageList.size() - nCount;
                       }
                   }

                } else {
                    selection = nProbableSelection;
                }


                if (conversation.eChatType != Conversation.ChatThreadType.eSingle) {

                    boolean isGroupOwnerLeft =  messageModuleParser.isUserHasLeft(csChatID,conversation.csConversationCreatedBy);
                    groupOwner = messageModuleParser.getContactFromDB(conversation.csConversationCreatedBy,isGroupOwnerLeft);
                    if (groupOwner == null)
                    {

                        // A creator missing from the contact DB is taken to be the current user
                        // when the IDs match; otherwise groupOwner stays null.
                        if(conversation.csConversationCreatedBy.equalsIgnoreCase(AppConstants.appContact.csUserID)){
                            groupOwner = AppConstants.appContact;
                        }
                    }
                }

                sortMessageList();

                messageModuleParser.updateSelectedTreadAsReadInDB(csChatID);

                // what=1 means new rows and 0 means none. An older-page load with no rows posts
                // nothing while the thread is not fully downloaded.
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


        }).start();
    }

    public void updateTitle()
    {


        // For a single chat this also sets selectedAppContact to the first participant that is not
        // the current user.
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

            // Builds "To A, B": each other participant is followed by ", " and the last two
            // characters are cut off.
            String recipientNamesText = getResources().getString(R.string.id_to)+" ";

            for (int i=0;i<conversation.appContactList.size();i++)
            {
                AppContact appContact = conversation.appContactList.get(i);

                if (!appContact.csUserID.equalsIgnoreCase(AppConstants.appContact.csUserID)){
                    recipientNamesText = recipientNamesText + CommonMethods.getContactName(appContact);
                    recipientNamesText = recipientNamesText+", ";
                }
            }

            recipientNamesText =  recipientNamesText.substring(0,recipientNamesText.length()-2);

            text_recipient_names.setText(recipientNamesText);

        }
        else if(conversation.eChatType == Conversation.ChatThreadType.eGroup){
            csTitle = conversation.groupInfo.csGroupName;
            layout_recipients.setVisibility(View.GONE);
        }

        text_user_name.setText(csTitle);

    }

    public void updateTopLeftMenu()
    {

        if(conversation.eChatType == Conversation.ChatThreadType.eSingle){

            // The menu is set up only when exactly two participants exist, the current user and
            // one other.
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

                selectedAppContact.isBlocked = MyXMPP.isUserBlocked(selectedAppContact.csEJabberedId.toString());

                // Only hidden here and never shown again on this screen.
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

    LinearLayout block_contact_layout;
    LinearLayout unblock_contact_layout;
    LinearLayout add_contact_layout;





    /**
     * Starts the XMPP service at most once per screen, adds the contact to the roster before
     * asking for last seen, then updates the view on the UI thread.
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
     * nLastSeen is in seconds, so it is multiplied by 1000 for Date. "Yesterday" compares against
     * now minus 86400 seconds.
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
     * Opens the screen for a linked item by type, matched case-insensitively. Unknown types do
     * nothing.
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

            // For "CartChat" the id is a Jabber ID. An existing thread is opened; otherwise a new
            // message is started to that contact, and nothing happens if the contact is not in the
            // DB. This screen finishes either way.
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
     * Returns "" when no participant matches; the IDs are compared case-insensitively.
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

}
