/*
 * Keeps a three-column draggable grid of media slots (images and videos) for one listing, and
 * uploads new media into it. The grid's adapter reads the shared mediaInfoList directly, and the
 * list normally ends with one blank slot; tapping that slot opens the add-media popup. Queued
 * images are uploaded one at a time: each upload-done callback removes the finished head of
 * UploadMediaList and starts the next one. Videos go to Vimeo, walked by nCurrentUploadVideoIndex.
 * Each result fills the first blank slot, and PhotoGridListener is told every time the list
 * changes. setListener must be called before initImageList, and initImageList must run before any
 * method that refreshes the adapter.
 */
package com.ixsavel.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixsavel.dialogs.VideoProgressDialog;
import com.ixsavel.dndgridview.DNDAdapter;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.dndgridview.DNDViewHolder;
import com.ixsavel.utils.AddPhotoPopup;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.common_api_call.DeleteMediaApiCall;
import com.ixsavel.workapp_v2.vimeo.VimeoVideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGrid implements  UploadFile.UploadFileListener, UploadFile.UploadVideoListener {

    /**
     * Progress dialog for an image batch. Cell clicks also read it: while it is showing and its
     * progress is below max, an image upload counts as in progress.
     */
    ProgressDialog uploadProgressDialog;
    DNDGridView draggableGridView;
    /**
     * Number of grid slots. When the list is empty, initGridView creates this many blank slots,
     * and initImageList sets it to 1 first.
     */
    private int TOTAL_IMAGES = 1;
    GridImageAdapter imageInfoAdapter;
    /**
     * Position in UploadMediaList of the video now uploading. The progress callback uses it to
     * work out how much of the batch is already done.
     */
    private int nCurrentUploadVideoIndex = 0;
    /**
     * Kept from startUploading so that every later image in the queue picks the same upload
     * variant as the first one.
     */
    private boolean bUploadCover = false;
    Activity myContext;
    String csListingType;
    String csListingId;
    /**
     * Backing data of the grid. GridImageAdapter reads this field itself rather than a copy, so
     * assigning a new list here takes effect on the next refresh.
     */
    private ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
    /**
     * The caller's list is used as is, not copied. The image queue is used up from index 0, and
     * the video queue is walked by index.
     */
    private ArrayList<MediaInfo> UploadMediaList = new ArrayList<MediaInfo>();
    PhotoGridListener photoGridListener = null;
    /**
     * One UploadFile instance serves every image and video upload, and this grid is its upload
     * listener from the constructor on.
     */
    UploadFile uploadFile = null;
    VideoProgressDialog videoProgressDialog;
    boolean isCamera = false;
    boolean bCameraPermission = true;
    boolean bStoragePermission = true;
    /**
     * Sets up a single UploadFile for this grid and registers the grid for its upload-done and
     * upload-failed callbacks.
     */
    public PhotoGrid(Activity context, DNDGridView dndGridView, String _csListingType, int _nListingId, String _csListingId){
        myContext = context;
        draggableGridView = dndGridView;
        csListingType = _csListingType;
        csListingId = _csListingId;
        uploadFile  = new UploadFile(myContext);
        uploadFile.setListener(this);
    }

    /**
     * Takes over the caller's list only when its first entry already holds a medium image path or
     * a video URL. In any other case it clears the current list and sets TOTAL_IMAGES to 1, so
     * initGridView shows a single blank slot.
     */
    public void initImageList(ArrayList<MediaInfo> _mediaInfoList){
        if(_mediaInfoList.size()>0 && (_mediaInfoList.get(0).csMediumPath.length()>0 || _mediaInfoList.get(0).csMediaVideoURL.length()>0)){
            mediaInfoList = _mediaInfoList;
            initGridView();
        }else{
            // Clearing here, rather than reusing the given list, leaves the caller's list
            // untouched when it holds no usable media.
            mediaInfoList.clear();
            TOTAL_IMAGES = 1;
            initGridView();
        }

    }

    /**
     * Refills the current list in place from the given one and always appends exactly one blank
     * slot. Three items, for example, become four slots. The adapter, TOTAL_IMAGES, the listener
     * and the grid height are then all refreshed.
     */
    public void updateImageList(ArrayList<MediaInfo> _mediaInfoList){


        mediaInfoList.clear();
        // Copy all items and append one empty slot at the end
        for(int nIndex=0;nIndex<=_mediaInfoList.size();++nIndex){
            if(nIndex<_mediaInfoList.size()){
                mediaInfoList.add(_mediaInfoList.get(nIndex));
            }else{
                    MediaInfo mediaInfo = new MediaInfo();
                    mediaInfoList.add(mediaInfo);
            }
        }

        imageInfoAdapter.notifyDataSetChanged();
        TOTAL_IMAGES = mediaInfoList.size();
        photoGridListener.onUpdateImageInfo(mediaInfoList);
        setGridViewHeight();
    }

    /**
     * Takes over the given list and appends a blank slot unless the last entry already matches a
     * fresh MediaInfo in both medium path and video URL. Unlike updateImageList, it does not
     * update TOTAL_IMAGES and does not notify the listener.
     */
    public void updateImageListInfo(ArrayList<MediaInfo> _mediaInfoList){

        this.mediaInfoList = _mediaInfoList;
        MediaInfo mediaInfo = new MediaInfo();
        if(this.mediaInfoList.size()>0) {
            // The last entry counts as blank only when both its medium path and its video URL
            // equal those of a fresh MediaInfo. An entry that matches on path but has a different
            // video URL still gets a new slot after it.
            if(mediaInfoList.get(mediaInfoList.size()-1).csMediumPath.equalsIgnoreCase(mediaInfo.csMediumPath)){
                if(!mediaInfoList.get(mediaInfoList.size()-1).csMediaVideoURL.equalsIgnoreCase(mediaInfo.csMediaVideoURL)){
                    this.mediaInfoList.add(mediaInfo);
                }
            }else{
                this.mediaInfoList.add(mediaInfo);
            }
         }else{
            this.mediaInfoList.add(mediaInfo);
         }

        imageInfoAdapter.notifyDataSetChanged();
        setGridViewHeight();
    }

    /**
     * Ensures the list ends in a blank slot, creates the adapter and attaches it to the grid, then
     * records the slot count and reports the list. It must come after setListener, because it
     * calls photoGridListener directly.
     */
    private void initGridView() {
        draggableGridView.setNumColumns(3);



        if(mediaInfoList.size()<=0){
            for(int nIndex=0;nIndex<TOTAL_IMAGES;++nIndex){
                MediaInfo mediaInfo = new MediaInfo();
                mediaInfoList.add(mediaInfo);
            }
        }else{

            MediaInfo mediaInfo = new MediaInfo();
                // This is the same trailing-blank test as in updateImageListInfo, which keeps
                // repeated initialisation from stacking up several empty cells.
                if(mediaInfoList.get(mediaInfoList.size()-1).csMediumPath.equalsIgnoreCase(mediaInfo.csMediumPath)){
                    if(!mediaInfoList.get(mediaInfoList.size()-1).csMediaVideoURL.equalsIgnoreCase(mediaInfo.csMediaVideoURL)){
                        mediaInfoList.add(mediaInfo);
                    }
                }else{
                    mediaInfoList.add(mediaInfo);
                }
        }

        imageInfoAdapter = new GridImageAdapter(myContext);
        imageInfoAdapter.setCustomArray(mediaInfoList);
        draggableGridView.setAdapter(imageInfoAdapter);

        // For example, two media entries plus the added blank give TOTAL_IMAGES = 3.
        TOTAL_IMAGES = mediaInfoList.size();
        photoGridListener.onUpdateImageInfo(mediaInfoList);
        setGridViewHeight();

    }

    /**
     * Shows the add-media popup. A gallery image and a camera or gallery video are each passed the
     * index of the first blank slot. A camera image gets no index.
     */
    public void UploadPhoto(){
        AddPhotoPopup addPhotoPopup = new AddPhotoPopup(myContext);
        addPhotoPopup.setListener(new AddPhotoPopup.AddPhotoPopupListener() {
            @Override
            public void onOptionPick(boolean bCamera) {

                if(bCamera){
                    photoGridListener.onGetImageFromCamera();
                }else{
                    photoGridListener.onGetImageFromGallery(getEmptyIndex());
                }

            }

            @Override
            public void onVideoPick(boolean bCamera) {
                if(!bCamera)
                    photoGridListener.onGetVideoFromGallery(getEmptyIndex());
                else
                    photoGridListener.onGetVideoFromCamera(getEmptyIndex());
            }
        });
        addPhotoPopup.UploadPhoto();
    }

    /**
     * Starts an image batch by uploading only the head of the queue. onImageUploadDone uploads
     * each following item after removing the one that finished. The progress dialog's max is set
     * to the size of the queue when the batch starts.
     */
    public void startUploading(boolean isCover,ArrayList<MediaInfo> mediaInfoList){
        // start uploading
        UploadMediaList = mediaInfoList;
        bUploadCover = isCover;
        if(UploadMediaList!=null && UploadMediaList.size()>0) {

            String csImageFilePath = UploadMediaList.get(0).csImageLocalPath;
            String csFileName = CommonMethods.getFileNameFromPath(UploadMediaList.get(0).csImageLocalPath);

            File fileCover = null;

            // Without a stored cover path, the local image path is turned into a file URI and
            // resolved through getRealPathFromURI. That resolved path is written back onto the
            // item and used as the cover file.
            if(UploadMediaList.get(0).csImageCover!=null && UploadMediaList.get(0).csImageCover.length()>0) {
                fileCover = new File(UploadMediaList.get(0).csImageCover);
            } else{
                Uri file = Uri.fromFile(new File(UploadMediaList.get(0).csImageLocalPath));
                UploadMediaList.get(0).csImageCover = CommonMethods.getRealPathFromURI(file, myContext);
                fileCover = new File(UploadMediaList.get(0).csImageCover);
            }

            uploadFile.setShowProgressDialog(false);
            // The missing-media listener is registered again before every batch, so a failed cover
            // upload leads to mediaMissingApiCall.
            mediaMissingEmail();
            // The variant depends on the cover flag and the rotation. With the cover flag and no
            // rotation, only the cover is uploaded. With the cover flag and a rotation, the image
            // is uploaded with its cover. Without the cover flag, the plain server upload is used.
            if(isCover&&UploadMediaList.get(0).nRotateAngle==0) {
                uploadFile.uploadImageCoverOnly(new File(csImageFilePath),csFileName,fileCover, csListingType, "image/jpg",UploadMediaList.get(0).nRotateAngle);
            }else if(isCover&&UploadMediaList.get(0).nRotateAngle!=0){
                uploadFile.uploadImageWithCover(new File(csImageFilePath),csFileName,fileCover, csListingType, "image/jpg",false,UploadMediaList.get(0).nRotateAngle);
            }else {
                uploadFile.uploadImageOnServer(new File(csImageFilePath),fileCover, csListingType, "image/jpg",UploadMediaList.get(0).nRotateAngle);
            }


            uploadProgressDialog = new ProgressDialog(myContext);
            uploadProgressDialog.setMessage(myContext.getResources().getString(R.string.id_uploading_photo_please_wait));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.show();
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.setMax(UploadMediaList.size());
        }
    }

    /**
     * Hooks uploadFile's cover-failure callback up to mediaMissingApiCall, which runs the report
     * request on a background thread.
     */
    public void mediaMissingEmail(){
        uploadFile.setListener(new UploadFile.MediaMissingListener() {
            @Override
            public void onCoverImageFailed(){
                mediaMissingApiCall();
            }
        });
    }

    /**
     * Resets the video position to 0 and uploads the first entry. The first entry is not checked
     * for isImage; onVideoUploadDone skips image entries only when it picks the next item.
     */
    public void startVideoUploading(ArrayList<MediaInfo> mediaInfoList) {
        UploadMediaList = mediaInfoList;
        nCurrentUploadVideoIndex = 0;
        if(UploadMediaList!=null && UploadMediaList.size()>0){

            videoProgressDialog = new VideoProgressDialog(myContext);
            videoProgressDialog.setProgressPercentage(0);
            videoProgressDialog.setVideoProgress(0);
            uploadVideo(UploadMediaList.get(0));

        }
    }

    /**
     * Uploads the video at csMediaFull to Vimeo with the item's title. Before that it updates the
     * dialog's "n of total" count from nCurrentUploadVideoIndex+1 and registers this grid for the
     * video callbacks.
     */
    public void uploadVideo(MediaInfo mediaInfo){
        String csVideoPath = mediaInfo.csMediaFull;
        String csFileName  = CommonMethods.getFileNameFromPath(mediaInfo.csMediaFull);
        uploadFile.initVideoVariable(new File(csVideoPath),"","mp4");
        videoProgressDialog.setVideosCount(UploadMediaList.size(),nCurrentUploadVideoIndex+1);
        videoProgressDialog.show();
        uploadFile.setUploadVideoListener(this);
        uploadFile.uploadVideoOnVimeoServer(csVideoPath,mediaInfo.csMediaTitle);
    }

    @Override
    public void onFileUploadDone(JSONObject response) {


    }

    /**
     * Puts the uploaded video into the first blank slot, adds a new blank after it, then moves on
     * to the next queued entry that is not an image.
     */
    @Override
    public void onVideoUploadDone(VimeoVideoInfo vimeoVideoInfo) {

        // Add media uploaded
        MediaInfo mediaInfo = new MediaInfo(vimeoVideoInfo.csLink,vimeoVideoInfo.csLocalPath,vimeoVideoInfo.csVideoId,false);
        mediaInfo.csMediaTitle = vimeoVideoInfo.csTitle;
        addImageInfo(mediaInfo);
        addImage();

        nCurrentUploadVideoIndex = nCurrentUploadVideoIndex+1;
        // Only videos continue the chain; queued images are skipped here.
        while(nCurrentUploadVideoIndex<UploadMediaList.size() && UploadMediaList.get(nCurrentUploadVideoIndex).isImage){
            nCurrentUploadVideoIndex = nCurrentUploadVideoIndex+1;
        }
        // The loop above stops only on a video or at the end of the queue. When none is left, the
        // dialog closes and a success message is shown.
        if(nCurrentUploadVideoIndex<UploadMediaList.size()){

            boolean isImage = UploadMediaList.get(nCurrentUploadVideoIndex).isImage;
            if(!isImage) {
                uploadVideo(UploadMediaList.get(nCurrentUploadVideoIndex));
            }


        }else{
            videoProgressDialog.dismiss();
            CommonMethods.showMessageBox(myContext.getResources().getString(R.string.id_video_uploaded),myContext.getResources().getString(R.string.id_video_upload_success_message),myContext);

        }
    }

    /**
     * Reads the four image URLs from the server response; if any key is missing, a JSONException
     * shows its message instead. When the item just sent already had a valid URL as csMediaFull,
     * that entry is updated in place and the image cache for its cover URL is reset. Otherwise the
     * result fills the first blank slot.
     */
    @Override
    public void onImageUploadDone(JSONObject response) {
        try {
            String csLargeImageURL  = response.getString("largeImageURL");
            String csMediumImageURL = response.getString("mediumImageURL");
            String csSmallImageURL = response.getString("smallImageURL");
            String csCoverImageURL = response.getString("coverImageURL");
            // Add image Info

            MediaInfo mediaInfo = new MediaInfo(-1,csCoverImageURL,csSmallImageURL,csMediumImageURL,csLargeImageURL);

            if(CommonMethods.isValidURL(UploadMediaList.get(0).csMediaFull)){
                CommonMethods.resetPicassoCache(myContext,csCoverImageURL);
                updateImageInfo(csCoverImageURL);
            }else{
                addImageInfo(mediaInfo);
            }


            // Upload next image if there is any
            if(UploadMediaList!=null && UploadMediaList.size()>0){
                // Removing the finished head makes index 0 the next item, which is uploaded with
                // the variant chosen by the stored bUploadCover.
                UploadMediaList.remove(0);
                if(UploadMediaList.size()>0){
                    String csUploadImagePath = UploadMediaList.get(0).csImageLocalPath; // Getting first index because we will remove from index 0
                    String csFileName = CommonMethods.getFileNameFromPath(csUploadImagePath);
                    File fileCover = null;
                    if(UploadMediaList.get(0).csImageCover!=null && UploadMediaList.get(0).csImageCover.length()>0) {
                        fileCover = new File(UploadMediaList.get(0).csImageCover);
                    } else{
                        Uri file = Uri.fromFile(new File(UploadMediaList.get(0).csImageLocalPath));
                        UploadMediaList.get(0).csImageCover = CommonMethods.getRealPathFromURI(file,myContext);
                        fileCover = new File(UploadMediaList.get(0).csImageCover);
                    }
                    if(bUploadCover&&UploadMediaList.get(0).nRotateAngle==0) {
                        uploadFile.uploadImageCoverOnly(new File(csUploadImagePath),csFileName,fileCover,csListingType,"image/jpg",UploadMediaList.get(0).nRotateAngle);
                    }else if(bUploadCover&&UploadMediaList.get(0).nRotateAngle!=0){
                        uploadFile.uploadImageWithCover(new File(csUploadImagePath),csFileName,fileCover,csListingType,"image/jpg",false,UploadMediaList.get(0).nRotateAngle);
                    }else {
                        uploadFile.uploadImageOnServer(new File(csUploadImagePath),fileCover,csListingType,"image/jpg",UploadMediaList.get(0).nRotateAngle);
                    }
                }
            }
            if(uploadProgressDialog!=null && uploadProgressDialog.isShowing()) {
                // Progress is the number finished, max minus remaining. With three queued images,
                // the first completion leaves two, so progress is 1. The third leaves none, so
                // progress equals max and the dialog is dismissed and set to null.
                int nPos = uploadProgressDialog.getMax() - UploadMediaList.size();
                uploadProgressDialog.setProgress(nPos);
                if(uploadProgressDialog!=null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() == uploadProgressDialog.getMax()){
                    uploadProgressDialog.dismiss();
                    uploadProgressDialog = null;
                }
            }

           // A new blank slot is appended only when the last slot now holds a full-size path,
           // meaning the previous trailing blank was just filled.
           if(mediaInfoList.get(mediaInfoList.size()-1).csMediaFull.length()>0){
               addImage();
           }
        }catch(JSONException exception){
            CommonMethods.showMessageBox("",exception.getMessage(),myContext);
        }
    }

    /**
     * Only the image progress dialog is closed here; no later item in the queue is started.
     */
    @Override
    public void onFileUploadFailed() {

        uploadProgressDialog.dismiss();
    }

    /**
     * Shows the failure message if one was given and closes the video dialog. No further video in
     * the queue is started from here.
     */
    @Override
    public void onVideoUploadFailed(String csMessage) {

        if(csMessage!=null && csMessage.length()>0)
            CommonMethods.showMessageBox("",csMessage,myContext);

        videoProgressDialog.dismiss();
    }

    /**
     * Maps one video's percentage onto the whole batch, using integer division. With three videos
     * and the second (index 1) at 50: 100/3 = 33, times 1 gives 33 as the start. Then 50/3 = 16,
     * so the dialog shows 49.
     */
    @Override
    public void onShowUploadViewProgress(int nProgress) {

        // Overall progress: share of finished videos plus the current video's share
        int nCurrentVideoStart = 0;
        if(nCurrentUploadVideoIndex>0) {
            double nCompleted = (100 / UploadMediaList.size()) * nCurrentUploadVideoIndex;
            nCurrentVideoStart = Double.valueOf(nCompleted).intValue();
        }

        int progress = (nProgress/UploadMediaList.size()) + nCurrentVideoStart;

        videoProgressDialog.setVideoProgress(progress);
        videoProgressDialog.setProgressPercentage(progress);
    }

    /**
     * Stores the item in the first blank slot with a 1-based nMediaIndex. The list must contain a
     * blank slot: if it has none, getEmptyIndex returns the list size, and remove at that index
     * throws IndexOutOfBoundsException.
     */
    public void addImageInfo(MediaInfo mediaInfo){

        int emptyIndex = getEmptyIndex();
        mediaInfo.nMediaIndex = emptyIndex+1;
        mediaInfoList.remove(emptyIndex);
        mediaInfoList.add(emptyIndex,mediaInfo);

        imageInfoAdapter.notifyDataSetChanged();
        photoGridListener.onUpdateImageInfo(mediaInfoList);
        setGridViewHeight();
    }


    /**
     * Finds the first entry whose csMediaFull has the same file name as the given URL, ignoring
     * case. That entry gets the URL as its cover, and its local path is cleared. The listener is
     * notified even when nothing matched, but the adapter is not refreshed here.
     */
    public void updateImageInfo(String csFullImage){
        for(int nIndex=0;nIndex<mediaInfoList.size();++nIndex){

            String csMediaName = CommonMethods.getFileNameFromPath(mediaInfoList.get(nIndex).csMediaFull);
            String csUploadingImageName = CommonMethods.getFileNameFromPath(csFullImage);
            if(csMediaName.equalsIgnoreCase(csUploadingImageName)) {
                mediaInfoList.get(nIndex).csImageCover = csFullImage;
                mediaInfoList.get(nIndex).csImageLocalPath = "";
                break;
            }
        }

        photoGridListener.onUpdateImageInfo(mediaInfoList);
    }

    // Index of the first slot that has neither a thumbnail nor a video
    public int getEmptyIndex(){
        // An entry counts as filled if it has a thumbnail or a video URL. When every entry is
        // filled, the loop runs to the end and the list size is returned.
        int nIndex = 0;
        for(nIndex=0;nIndex<mediaInfoList.size();++nIndex){
            if(!(mediaInfoList.get(nIndex).csMediaThumb.length()>0 || mediaInfoList.get(nIndex).csMediaVideoURL.length()>0)){
                break;
            }
        }

        return nIndex;
    }

    public void setListener(PhotoGridListener listener){
        photoGridListener = listener;
    }

    /**
     * Callbacks the host screen provides to receive list changes, open the camera or gallery for a
     * given slot index, and open an item full screen.
     */
    public interface PhotoGridListener extends EventListener{
        void onUpdateImageInfo(ArrayList<MediaInfo> mediaInfoList);
        void onGetImageFromCamera();
        void onChangeMediaList(boolean isVideo);
        void onGetImageFromGallery(int nMediaIndex);
        void onGetVideoFromCamera(int nMediaIndex);
        void onGetVideoFromGallery(int nMediaIndex);
        void onOpenFullScreen(int nPosition, boolean bCoverImage);
    }
    /**
     * Holds the image, placeholder layout and delete button of one cell, together with the
     * position it was bound at.
     */
    class ViewHolder extends DNDViewHolder {
        ImageView btnDeleteMedia;
        ImageView image;
        RelativeLayout layout_image;

        public ViewHolder(int position) {
            super(position);
        }

    }

    /**
     * Reads mediaInfoList from the outer class for both its count and its cells. getItem returns
     * null, so callers cannot get items through it.
     */
    private class GridImageAdapter extends DNDAdapter {

        public GridImageAdapter(Context context) {
            super(context, R.layout.image_cell);
        }

        @Override
        public int getCount() {
            return mediaInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new cell is inflated on every call, so each view, tag and click listener belongs
            // to just this position.
            View view = View.inflate(getContext(), R.layout.image_cell, null);
            ViewHolder Viewholder = new ViewHolder(position);

            Viewholder.image = (ImageView) view.findViewById(R.id.image);
            Viewholder.layout_image = (RelativeLayout) view.findViewById(R.id.layout_image);
            Viewholder.btnDeleteMedia = (ImageView) view.findViewById(R.id.btnDeleteMedia);

            view.setTag(Viewholder);

            // An image cell counts as filled when it has a medium path. A video cell counts as
            // filled when it has a local path, a video URL or a cover. Filled cells can be dragged
            // and deleted, and they are renumbered to position+1 on every bind, so nMediaIndex
            // follows the drag order. Other cells show the add placeholder.
            if(mediaInfoList.get(position).isImage) {
                if (mediaInfoList.get(position).csMediumPath.length() > 0) {

                    setUpDragNDrop(position, view);
                    Viewholder.layout_image.setVisibility(View.GONE);
                    Viewholder.image.setVisibility(View.VISIBLE);
                    Viewholder.btnDeleteMedia.setVisibility(View.VISIBLE);
                    mediaInfoList.get(position).nMediaIndex = position+1;
                    Logger.errorLog("Position = " + position);
                    Logger.errorLog("Image URL = " + mediaInfoList.get(position).csMediumPath);
                    CommonMethods.ShowImageWithCrop(myContext,Viewholder.image,mediaInfoList.get(position).csMediumPath);
                } else {
                    Viewholder.layout_image.setVisibility(View.VISIBLE);
                    Viewholder.image.setVisibility(View.GONE);
                    Viewholder.btnDeleteMedia.setVisibility(View.GONE);
                }
            }else{
                if (mediaInfoList.get(position).csImageLocalPath.length() > 0 || mediaInfoList.get(position).csMediaVideoURL.length() > 0 || mediaInfoList.get(position).csImageCover.length()>0) {
                    setUpDragNDrop(position, view);
                    mediaInfoList.get(position).nMediaIndex = position+1;
                    Viewholder.layout_image.setVisibility(View.GONE);
                    Viewholder.image.setVisibility(View.VISIBLE);
                    Viewholder.btnDeleteMedia.setVisibility(View.VISIBLE);
                    // A local video file is shown through a micro thumbnail taken from the file. A
                    // video that only has a cover shows the cover image.
                    if(mediaInfoList.get(position).csImageLocalPath.length()>0) {
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaInfoList.get(position).csImageLocalPath,
                                MediaStore.Video.Thumbnails.MICRO_KIND);
                        Viewholder.image.setImageBitmap(bitmap);
                    }else if(mediaInfoList.get(position).csImageCover.length() >0){
                        CommonMethods.ShowImageWithCrop(myContext,Viewholder.image,mediaInfoList.get(position).csImageCover);
                    }
                } else {
                    Viewholder.layout_image.setVisibility(View.VISIBLE);
                    Viewholder.image.setVisibility(View.GONE);
                    Viewholder.btnDeleteMedia.setVisibility(View.GONE);
                }
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mediaInfoList.get(position).csMediumPath.length()>0 || mediaInfoList.get(position).csMediaVideoURL.length()>0){ // If image available and media video Url available


                        if(mediaInfoList.get(position).isImage) {
                            // For images, the second argument is true only while the image upload
                            // dialog is showing and its progress is below max.
                            if (uploadProgressDialog == null || (!uploadProgressDialog.isShowing() || uploadProgressDialog.getProgress() == uploadProgressDialog.getMax())) {
                                photoGridListener.onOpenFullScreen(position, false);
                            } else {
                                photoGridListener.onOpenFullScreen(position, true);
                            }
                        }else {
                            photoGridListener.onOpenFullScreen(position, false);
                        }

                    }else{
                        // Upload Photo



                        if(uploadProgressDialog==null || (!uploadProgressDialog.isShowing() || uploadProgressDialog.getProgress() == uploadProgressDialog.getMax())) {
                            // An empty slot opens the add popup only when no image batch is
                            // running; otherwise a message says an upload is in progress.
                            UploadPhoto();
                        }else {
                            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_image_uploading_in_process), myContext);
                        }
                    }
                }
            });

            // Images are deleted by their csMediaFull value and videos by their csMediaVideoURL.
            // Once the call succeeds, the entry at the position captured when this cell was bound
            // is removed, the grid is refreshed and the listener is notified.
            Viewholder.btnDeleteMedia.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteMediaApiCall call = new DeleteMediaApiCall(myContext);
                    call.setListener(new DeleteMediaApiCall.DeleteMediaListener() {
                        @Override
                        public void onMediaDeleted(int nItemPosition) {
                            mediaInfoList.remove(position);
                            notifyDataSetChanged();
                            photoGridListener.onUpdateImageInfo(mediaInfoList);
                        }

                        @Override
                        public void onDeletionFailed() {

                        }
                    });

                    if(mediaInfoList.get(position).isImage) {
                        String csImageId = mediaInfoList.get(position).csMediaFull;
                        call.deleteMedia(position, csImageId, true, true);
                    }else{
                        String csVideoId = mediaInfoList.get(position).csMediaVideoURL;
                        call.deleteMedia(position, csVideoId, false, true);
                    }
                }
            });

            return view;
        }

    }

    // Sizes the grid to fit the number of rows its items need
    private void setGridViewHeight(){
        // nRows counts the multiples of 3 from 0 up to and including the size, which is the size
        // divided by 3, rounded down, plus 1. For example, four items give 2 rows, six give 3 and
        // seven give 3. Lists of three or fewer items keep 1 row.
        int nRows = 1;
        if(mediaInfoList.size()>3){
            nRows = 0;
            for(int nIndex=0;nIndex<=mediaInfoList.size();nIndex=nIndex+1){
                if(nIndex%3==0){
                    ++nRows;
                }
            }

            int mod = nRows * 3;
            if(mod<mediaInfoList.size()){
                while(mod<=mediaInfoList.size()){
                    ++mod;
                    if(mod%3!=0){
                        ++nRows;
                    }
                }
            }

        }

        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)draggableGridView.getLayoutParams();

        // The height is the integer resource for the item height, converted from dp to pixels and
        // multiplied by the rows, plus 30 dp.
        params.height= CommonMethods.dpToPx(myContext.getResources().getInteger(R.integer.photo_grid_item_height),myContext) * nRows + CommonMethods.dpToPx(30,myContext);

        draggableGridView.setLayoutParams(params);
    }

    /**
     * Appends a blank slot and counts it in TOTAL_IMAGES. It then reports both the new list and
     * onChangeMediaList(true) before refreshing the grid.
     */
    private void addImage(){
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfoList.add(mediaInfo);
        TOTAL_IMAGES = TOTAL_IMAGES +1;
        photoGridListener.onUpdateImageInfo(mediaInfoList);
        photoGridListener.onChangeMediaList(true);
        Log.d("logTag", "addImage: onChangeMediaList");
        imageInfoAdapter.notifyDataSetChanged();
        setGridViewHeight();
    }

    /**
     * On a new background thread, sends a PUT request to the base URL plus "/mediamissingemail".
     * The JSON body carries the listing id, the current time in milliseconds, the listing type and
     * the language code. A 200 response is logged and parsed; any exception is only printed, so
     * the caller never learns the outcome.
     */
    public void mediaMissingApiCall(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);

                try {
                    JSONObject jsonParam = new JSONObject();
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("listing_id", csListingId);
                    jsonData.put("datetime", System.currentTimeMillis());
                    jsonData.put("fromapp", 2);
                    jsonData.put("app_version", 391);
                    jsonData.put("listing_type", csListingType);
                    jsonParam.put("data", jsonData);
                    jsonParam.put("lang", CommonMethods.getLangCode());

                    Logger.errorLog("Get Meida Missing Param = "+jsonParam.toString());

                    AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/mediamissingemail", jsonParam.toString(), true);

                    if (appResponse.getStatusCode() == 200) {

                        String JsonContent = appResponse.getContentData();
                        Logger.errorLog(JsonContent);

                        JSONObject jsonResponse = new JSONObject(JsonContent);

                    }

                    //Handling Exceptions
                } catch (Exception e) {
                    e.printStackTrace();
                    String csMessage = myContext.getResources().getString(R.string.id_network_response_failure);
                }
            }
        });
        thread.start();
    }
}
