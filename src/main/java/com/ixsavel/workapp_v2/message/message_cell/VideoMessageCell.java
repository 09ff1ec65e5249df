/*
 * Builds the video variant of a chat message row: it inflates a video layout, fills in the
 * thumbnail and duration, places that view inside the base cell's container and returns the whole
 * row. Local copies of the video and its thumbnail are looked up by URL and thread ID, and any
 * that are missing are fetched by starting a download service. The constructor captures the row
 * from the base class, so getVideoMessageCell relies on it having run first.
 */
package com.ixsavel.workapp_v2.message.message_cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.services.DownloadFileService;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;

import java.io.File;

public class VideoMessageCell extends MessageBaseCell {

    private Context myContext;
    private AppMessage appMessage;
    private View containerView;
    private ViewGroup viewGroup;

    View parentMessageCell = null;


    public VideoMessageCell(Context context, AppMessage appMessage, ViewGroup viewGroup, Conversation.ChatThreadType chatThreadType, AppContact appContact, boolean isGroupMessage, boolean shouldDisplayAvatarAndTimeForConversation) {
        super(context, appMessage, viewGroup, chatThreadType, appContact, isGroupMessage, shouldDisplayAvatarAndTimeForConversation);
        this.myContext = context;
        this.appMessage = appMessage;
        this.viewGroup = viewGroup;
        // This row is the view that getVideoMessageCell fills and returns.
        parentMessageCell = getMessageRow();
    }


    public View getVideoMessageCell() {

        // Passing false for attachToRoot uses viewGroup only for layout parameters; the view is
        // attached to containerLayout further down.
        containerView = LayoutInflater.from(myContext).inflate(R.layout.msg_video_cell, viewGroup, false);


        ImageView imageVideo = (ImageView) containerView.findViewById(R.id.imageVideo);
        ImageView playVideo = (ImageView) containerView.findViewById(R.id.playVideo);
        TextView textDuration = (TextView) containerView.findViewById(R.id.textDuration);

        // The thumbnail shares the video's URL with a ".jpg" extension
        String videoThumbnailURL = appMessage.documentInfo.csDocumentURL.substring(0, appMessage.documentInfo.csDocumentURL.lastIndexOf(".")) + ".jpg";
        // The final flag is true for the video path and false for the thumbnail path, and the same
        // flag goes to DownloadFileFromURL, so the download target matches the file checked here.
        File videoFile = new File(CommonMethods.getLocalFilePath(myContext, appMessage.documentInfo.csDocumentURL, appMessage.csThreadID, true));
        File thumbnailFile = new File(CommonMethods.getLocalFilePath(myContext, videoThumbnailURL, appMessage.csThreadID, false));

        // The download is only started here, not awaited; the cell itself shows just the
        // thumbnail.
        if (!videoFile.exists())
            DownloadFileFromURL(appMessage.documentInfo.csDocumentURL, true);

        if (thumbnailFile.exists()) {
            CommonMethods.ShowImageFromDir(myContext, imageVideo, thumbnailFile.getAbsolutePath());
        } else {
            // While the thumbnail downloads for later use, the image is loaded from its remote URL
            // so the cell shows something now.
            DownloadFileFromURL(videoThumbnailURL, false);
            CommonMethods.ShowImage(myContext, imageVideo, videoThumbnailURL);
        }

        // Shows the duration as minutes and seconds, zero-padding single digits: 7 gives
        // "00:07", 75 gives "01:15".
        textDuration.setText(CommonMethods.getDurationText(appMessage.documentInfo.nDuration));

        playVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping play only notifies the base-class listener; this class does no playback.
                mListener.onItemClick();
            }
        });


        // Each call inflates and adds a new child view to containerLayout.
        containerLayout.addView(containerView);
        containerLayout.setVisibility(View.VISIBLE);
        return parentMessageCell;
    }


    /**
     * Returns the absolute local path if the file already exists, or an empty string after
     * starting a download; the calls in this class ignore the result.
     */
    public String DownloadFileFromURL(String csURL, boolean isForVideo) {

        File localFile = new File(CommonMethods.getLocalFilePath(myContext, csURL, appMessage.csThreadID, isForVideo));

        if (!localFile.exists()) {
            String csDirPath = localFile.getParentFile().toString();
            File myDir = new File(csDirPath);
            // The parent directory must exist before the service writes the file there; the return
            // value of mkdirs is not checked.
            myDir.mkdirs();

            Intent downloader = new Intent(myContext, DownloadFileService.class);
            downloader.putExtra("fileURL", csURL);
            // The service receives the remote URL and the absolute destination path under these
            // two extra keys.
            downloader.putExtra("downloadPath", localFile.getAbsoluteFile().toString());
            myContext.startService(downloader);
            return "";
        } else {
            return localFile.getAbsoluteFile().toString();
        }
    }

}
