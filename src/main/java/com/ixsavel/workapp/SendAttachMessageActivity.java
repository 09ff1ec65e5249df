package com.ixsavel.workapp;

import android.app.Activity;
import android.content.Intent;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.database.MessageModuleParser;
import com.ixsavel.services.SendMessageService;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.workapp_time.WorkAppTime;

import java.io.File;

/**
 * Preview of a picked or captured photo or video with an optional caption, before it is sent.
 * Extras: chat_id, csTempImagePath, isVideo and nDuration (seconds, videos only).
 * With a chat_id the message is queued in that thread: stored in the database and handed to
 * SendMessageService, which uploads the file and delivers it; the caller reloads the thread on
 * RESULT_OK. With an empty chat_id (a message whose thread does not exist yet) nothing is sent
 * here; the result carries csTempImagePath, csTextMessage, isVideo and nDuration back to the caller.
 */
public class SendAttachMessageActivity extends Activity implements View.OnClickListener {

    SendAttachMessageActivity myContext;

    String csChatID = "";
    String csTempImagePath = "";
    boolean isVideo = false;
    int nDuration = 0;

    ImageView btn_back;
    ImageView btn_send;
    ImageView imageAttachment;
    VideoView videoAttachment;
    EditText editMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_attach_message);

        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        Bundle extras = getIntent().getExtras();
        csChatID = extras.getString("chat_id", "");
        csTempImagePath = extras.getString("csTempImagePath", "");
        isVideo = extras.getBoolean("isVideo", false);
        nDuration = extras.getInt("nDuration", 0);

        init();
    }

    public void init() {
        myContext = this;

        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_send = (ImageView) findViewById(R.id.btn_send);
        imageAttachment = (ImageView) findViewById(R.id.imageAttachment);
        videoAttachment = (VideoView) findViewById(R.id.videoAttachment);
        editMessage = (EditText) findViewById(R.id.editMessage);

        btn_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);

        if (isVideo) {
            imageAttachment.setVisibility(View.GONE);
            videoAttachment.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(myContext);
            mediaController.setAnchorView(videoAttachment);
            videoAttachment.setMediaController(mediaController);
            videoAttachment.setVideoPath(csTempImagePath);
            // Shows the first frame until the user presses play.
            videoAttachment.seekTo(1);
        } else {
            videoAttachment.setVisibility(View.GONE);
            imageAttachment.setVisibility(View.VISIBLE);
            CommonMethods.ShowImageFromDir(myContext, imageAttachment, csTempImagePath);
        }
    }

    @Override
    public void onClick(View v) {
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.btn_send:
                sendAttachment();
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isVideo && videoAttachment.isPlaying())
            videoAttachment.pause();
    }

    public void sendAttachment() {
        String csTextMessage = editMessage.getText().toString().trim();

        if (csChatID == null || csChatID.length() <= 0) {
            Intent data = new Intent();
            data.putExtra("csTempImagePath", csTempImagePath);
            data.putExtra("csTextMessage", csTextMessage);
            data.putExtra("isVideo", isVideo);
            data.putExtra("nDuration", nDuration);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        addMessageToThread(csTextMessage);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The file is copied into the thread's media folder first, so the chat keeps showing it after
     * the temporary file is gone; if the copy fails the temporary path is used.
     */
    public void addMessageToThread(String csTextMessage) {
        String csFileName = CommonMethods.getFileNameFromPath(csTempImagePath);
        String csFilePath = CommonMethods.getLocalPathOfFile(myContext, csFileName, csChatID, true);
        new File(csFilePath).getParentFile().mkdirs();
        if (!CommonMethods.copyFile(myContext, csTempImagePath, csFilePath))
            csFilePath = csTempImagePath;

        // The message id is "<userID>_<UTC seconds>", like the messages typed in the chat.
        long dateTime = WorkAppTime.getUTCDateTimeInSeconds();
        AppMessage message = new AppMessage();
        message.csMessageID = AppConstants.appContact.csUserID + "_" + String.valueOf(dateTime);
        message.csSenderID = AppConstants.appContact.csUserID;
        message.eAppMessageStatus = AppMessage.AppMessageStatus.eSending;
        message.nMessageDateTime = dateTime;
        message.isOwner = true;
        message.isRead = true;
        message.isSystemMsg = false;
        message.csMessageText = csTextMessage;

        if (isVideo) {
            message.eAppMessageType = AppMessage.AppMessageType.eVideo;
            message.documentInfo = new DocumentInfo("", csFileName, csFilePath, DocumentInfo.DocumentType.eVideo, nDuration);
            // SendMessageService uploads this thumbnail, "<clip name>.jpg" in the medium folder, before it sends.
            String thumbnailFilePath = CommonMethods.getLocalPathOfFile(myContext, csFileName.substring(0, csFileName.lastIndexOf(".")) + ".jpg", csChatID, false);
            CommonMethods.putBitmapInDisk(ThumbnailUtils.createVideoThumbnail(csFilePath, MediaStore.Video.Thumbnails.MINI_KIND), thumbnailFilePath);
        } else {
            message.eAppMessageType = AppMessage.AppMessageType.eImage;
            message.mediaInfo = new MediaInfo(csFilePath, csFilePath, csFilePath);
        }

        MessageModuleParser.getInstance().createMessageFromAppMessage(csChatID, message);
        Intent sendMessageIntent = new Intent(myContext, SendMessageService.class);
        startService(sendMessageIntent);
    }
}
