/*
 * Builds the body of an image chat message inside the row made by MessageBaseCell. The constructor
 * builds the row. getImageMessageCell inflates the image layout and shows the medium-size picture
 * from disk when it is present. Otherwise it queues downloads of both the full and the medium
 * image through DownloadFileService and loads the medium image from its URL in the meantime.
 */
package com.ixsavel.workapp_v2.message.message_cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixsavel.classes.AppContact;
import com.ixsavel.services.DownloadFileService;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.message.classes.AppMessage;
import com.ixsavel.workapp_v2.message.classes.Conversation;

import java.io.File;

public class ImageMessageCell extends MessageBaseCell {

    private final Context myContext;
    private View containerView;
    private final ViewGroup viewGroup;
    private final AppMessage appMessage;

    View parentMessageCell = null;

    public ImageMessageCell(Context context, AppMessage appMessage, ViewGroup parent, Conversation.ChatThreadType chatThreadType, AppContact appContact, boolean isShowProfile, boolean isEditMode) {
        super(context, appMessage, parent, chatThreadType, appContact, isShowProfile, isEditMode);
        myContext = context;
        this.appMessage = appMessage;
        viewGroup = parent;
        // containerLayout, used in getImageMessageCell, is assigned by getMessageRow only for
        // non-system messages.
        parentMessageCell = getMessageRow();
    }

    public View getImageMessageCell() {

        containerView = LayoutInflater.from(myContext).inflate(R.layout.msg_image_cell, viewGroup, false);

        ImageView imageMessage = containerView.findViewById(R.id.imageMessage);

        // Only the medium image is checked here, with the contact-file flag off; the full image is
        // not checked on this path.
        File file = new File(CommonMethods.getLocalFilePath(myContext,appMessage.mediaInfo.csMediumPath,appMessage.csThreadID,false));

        if(file.exists()){
            CommonMethods.ShowImageFromDir(myContext,imageMessage,file.getAbsolutePath());
        }else{
            // The two downloads pass different contact-file flags to getLocalFilePath; the medium
            // one resolves to the same path that is checked above.
            DownloadFileFromURL(appMessage.mediaInfo.csMediaFull, true);
            DownloadFileFromURL(appMessage.mediaInfo.csMediumPath, false);

            // Loads from the remote URL so the cell shows the picture while the downloads run.
            CommonMethods.ShowImage(myContext,imageMessage,appMessage.mediaInfo.csMediumPath);
        }

        containerLayout.addView(containerView);
        containerLayout.setVisibility(View.VISIBLE);
        return parentMessageCell;
    }

    /**
     * Returns the absolute path if the file already exists; otherwise it starts
     * DownloadFileService and returns an empty string. getImageMessageCell ignores the result.
     */
    public String DownloadFileFromURL(String downloadUrl, boolean isContactFile) {

        File f = new File(CommonMethods.getLocalFilePath(myContext,downloadUrl,appMessage.csThreadID,isContactFile));

        if (!f.exists()) {

            f.getParentFile().mkdirs();

            //call download service
            Intent intent_service = new Intent(myContext, DownloadFileService.class);
            intent_service.putExtra("fileURL", downloadUrl);
            intent_service.putExtra("downloadPath", f.getAbsoluteFile().toString());
            myContext.startService(intent_service);

            return "";
        } else {
            return f.getAbsoluteFile().toString();
        }
    }

}
