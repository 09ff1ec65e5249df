/*
 * Shows the photos and videos of an auto listing in a drag-and-drop grid and lets the user add
 * media from the camera or gallery, view it full screen, and then save the listing. The host must
 * call setInitValues before the view is created, because init reads the shared AutoInformation and
 * ImageVideoPicker without null checks. Picker results are wrapped as MediaInfo and handed to
 * PhotoGrid for upload, and PhotoGrid writes its current list back into
 * autoInformation.mediaInfoList. That shared list is what the full-screen viewer and
 * AddEditAutoInfo later read. On Continue the listing is saved and the host is told through
 * OnFragmentInteractionListener.
 */
package com.ixsavel.workapp_v2.listing.auto.add_auto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.PhotoGrid;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.auto.AddEditAutoInfo;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;

import java.io.File;
import java.util.ArrayList;

public class AutoPicturesFragment extends Fragment implements View.OnClickListener {

    private String mParam1;
    private String mParam2;

    private View parentView;
    private Context myContext;
    private OnFragmentInteractionListener mListener;

    TextView text_continue;
    AutoInformation autoInformation;

    DNDGridView draggableGridView;
    PhotoGrid photoGrid;
    String csTempCameraImagePath = "";
    ImageVideoPicker imageVideoPicker = null;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Stays null until registerActivityResults runs from init, so showFullScreenImage works only
     * after the view has been created.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult=null;

    public AutoPicturesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AutoPicturesFragment.
     */
    public static AutoPicturesFragment newInstance(String param1, String param2) {
        AutoPicturesFragment fragment = new AutoPicturesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_auto_pictures, container, false);
        // init needs parentView, so it runs only after inflation and before the view is returned.
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Must be called before the view is created: initGridView reads autoInformation.csId and
     * mediaInfoList, and initPhotoImagePicker calls setListener on the picker.
     */
    public void setInitValues(AutoInformation autoInformation, ImageVideoPicker imageVideoPicker) {
        this.autoInformation = autoInformation;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(AutoInformation autoInformation);

        void onUpdate(AutoInformation autoInformation);

        void onTimerCancel();
    }

    /**
     * The grid is built before the picker listener is set, because picker callbacks upload through
     * photoGrid. The result launcher is registered here, during view creation, which is before the
     * fragment is started as registerForActivityResult requires.
     */
    public void init() {
        myContext = getContext();
        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        initGridView();
        initPhotoImagePicker();
        registerActivityResults();
    }

    public void initGridView()
    {
        draggableGridView = (DNDGridView) parentView.findViewById(R.id.draggableGridView);
        // The grid is limited to AutoInformation.MAX_IMAGES items and is tied to the listing's id.
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.AUTO, AutoInformation.MAX_IMAGES, autoInformation.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> oMediaInfoList) {
                // Replaces the shared list with the grid's current one, so saving and the
                // full-screen viewer see reorders, removals and finished uploads.
                autoInformation.mediaInfoList=oMediaInfoList;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int nMediaIndex) {
                // The media index is not used for gallery images, videos or recorded video; new
                // items go through the picker callbacks below.
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int nMediaIndex) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int nMediaIndex) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int nMediaIndex, boolean isViewOnly) {
                showFullScreenImage(nMediaIndex, isViewOnly);
            }

            @Override
            public void onChangeMediaList(boolean bIsChanged)
            {
                {
                    Log.d("logTag", "onUpdateImageInfo: ");
                    // The change flag is set whatever value bIsChanged carries, so any list change
                    // marks the media as changed.
                    autoInformation.isMediaChanged=true;
                }
            }
        });
        // Seeds the grid with the media already stored on the listing.
        photoGrid.initImageList(autoInformation.mediaInfoList);
    }

    /**
     * Replaces the listing the fragment edits. The list is sorted only when it has items, and the
     * grid is reset even when the list is null or empty.
     */
    public void updateScreenData(AutoInformation autoInfo) {
        autoInformation = autoInfo;
        if (autoInfo.mediaInfoList != null && autoInfo.mediaInfoList.size() > 0) {
            CommonMethods.sortImageInfoList(autoInformation.mediaInfoList);
        }
        photoGrid.initImageList(autoInfo.mediaInfoList);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }
    }

    /**
     * Before saving, if a host listener is set and the listing is still a draft, the host timer is
     * cancelled and the status moves to under review, so the saved record carries the new status.
     * The save runs even without a listener. Its success callback goes to onContinueButtonPressed
     * when Continue was clicked and to onUpdate otherwise.
     */
    public void moveToNextScreen(final boolean isContinueClicked) {
        if (mListener != null)
        {
            // Statuses are compared by their numeric values, not by enum identity.
            if(autoInformation.eStatus.getValue()==CommonMethods.ListingStatus.eDraft.getValue()) {
                mListener.onTimerCancel();
                autoInformation.eStatus = CommonMethods.ListingStatus.eUnderReview;
            }
        }
        AddEditAutoInfo addEditAutoInfo = new AddEditAutoInfo(myContext, autoInformation);
        addEditAutoInfo.setListener(new AddEditAutoInfo.AddEditAutoInfoListener() {
            @Override
            public void onUpdate(AutoInformation autoInformation1) {
                if (mListener == null) {
                    // With no listener the saved result is dropped.
                    return;
                }
                if (isContinueClicked) {
                    mListener.onContinueButtonPressed(autoInformation1);
                } else {
                    mListener.onUpdate(autoInformation1);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
        // The host hears about the save only through the onUpdate callback above; onError passes
        // nothing on.
        addEditAutoInfo.addAutoInfo();
    }

    public AutoInformation getAutoInfoForPictures() {
        return autoInformation;
    }

    public void initPhotoImagePicker()
    {
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String path) {
                parseImageCameraResponse(path);
            }

            @Override
            public void onImagePick(ArrayList<String> path) {
                // Each gallery path becomes a MediaInfo with an empty second argument. An empty
                // selection uploads nothing.
                ArrayList<MediaInfo> mediaInfoList=new ArrayList<>();
                for (String imagePath: path )
                {
                    mediaInfoList.add(new MediaInfo(imagePath, ""));
                }

                if (mediaInfoList != null && mediaInfoList.size() > 0)
                {
                    // The first argument is false for newly picked images; the full-screen result
                    // handler passes true when it re-uploads an edited item.
                    photoGrid.startUploading(false, mediaInfoList);
                }
            }

            @Override
            public void onSingleImagePick(String path) {
                parseImageCameraResponse(path);
            }

            @Override
            public void onRecordVideo(String path) {
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                // A null or empty path is ignored.
                if(path!=null && path.length()>0)
                {
                    // The player is created only to read the duration and is released at once. If
                    // the file cannot be opened, create returns null and the video is dropped
                    // without any message.
                    MediaPlayer videoPlayer = MediaPlayer.create(myContext, Uri.parse(path));
                    if (videoPlayer == null) {
                        return;
                    }
                    int duration = videoPlayer.getDuration();
                    videoPlayer.release();
                    // videos longer than five minutes are rejected
                    if ((duration / 1000) > 300)
                    {
                        String csTxtNail60sec=myContext.getResources().getString(R.string.id_video_size_max_five_minutes);
                        Toast.makeText(myContext, csTxtNail60sec, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        MediaInfo cMediaInfo=new MediaInfo(path);
                        // Videos are titled with the listing name and marked as non-image so the
                        // grid treats them as video.
                        cMediaInfo.csMediaTitle=autoInformation.csName;
                        cMediaInfo.isImage=false;
                        mediaInfoList.add(cMediaInfo);
                        photoGrid.startVideoUploading(mediaInfoList);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> paths) {
                // Unlike recorded video, gallery videos get no duration check; any exception while
                // wrapping or uploading them is only printed.
                try
                {
                    ArrayList<MediaInfo> mediaInfoList=new ArrayList<>();
                    for (String imagePath: paths)
                    {
                        MediaInfo cMediaInfo=new MediaInfo(imagePath);
                        cMediaInfo.csMediaTitle=autoInformation.csName;
                        cMediaInfo.isImage=false;
                        mediaInfoList.add(cMediaInfo);
                    }
                    photoGrid.startVideoUploading(mediaInfoList);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles both camera captures and single gallery picks. Any failure, such as a null path, is
     * caught and printed, and nothing is uploaded.
     */
    public void parseImageCameraResponse(String path)
    {
        try {
            File oldFile = new File(path);
            File file = null;
            String oldPath = path;
            // The picked image is copied into the app cache under the same file name. The source
            // is deleted only once the copy succeeded, and the copy is uploaded only if it exists.
            String newStrPath = myContext.getCacheDir().getAbsolutePath() + "/" + oldFile.getName();
            if (CommonMethods.copyFile(myContext, oldPath, newStrPath)) {
                oldFile.delete();
            }
            file = new File(newStrPath);
            // If the copy failed but a file with the same name is already in the cache, that
            // cached file is the one uploaded.
            if (file.exists()) {
                if (newStrPath != null && newStrPath.length() > 0) {
                    ArrayList<String> postFiles= new ArrayList<>();
                    postFiles.add(newStrPath);
                    ArrayList<MediaInfo> postInfos=new ArrayList<>();
                    for (String imagePath: postFiles) {
                        postInfos.add(new MediaInfo(imagePath, ""));
                    }
                    photoGrid.startUploading(false, postInfos);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * take photos from gallery
     */
    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    /**
     * Take photo from camera
     */
    public void TakePhoto() {
        try {
            // The target file comes from CommonMethods, and the picker receives its absolute path.
            // Failures are only logged, so the camera does not open.
            File photoFile = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(photoFile.getAbsolutePath());
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    private void recordVideo() {
        // 300 is the same figure that onRecordVideo uses as its limit in seconds.
        imageVideoPicker.recordVideo(300);
    }

    /**
     * The viewer gets the tapped index and the current list. isEditable is added only when the
     * listing already has an id, that is, when it has been saved before. The result comes back
     * through the launcher registered in init.
     */
    public void showFullScreenImage(int nMediaIndex, boolean isViewOnly) {
        Intent oIntent = new Intent(myContext, FullScreenImage.class);
        oIntent.putExtra("imageIndex", nMediaIndex);
        oIntent.putExtra("mediaInfoList", autoInformation.mediaInfoList);
        oIntent.putExtra("Title", "");
        oIntent.putExtra("isViewOnly", isViewOnly);
        if(autoInformation.csId!=null && autoInformation.csId.length()>0)
        {
            oIntent.putExtra("isEditable", true);
        }
        fullScreenActivityResult.launch(oIntent);
    }

    public void registerActivityResults()
    {
        fullScreenActivityResult=registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any result code other than RESULT_OK, for example when the user backs
                        // out, leaves the grid unchanged.
                        if (result.getResultCode()==Activity.RESULT_OK)
                        {
                            try
                            {
                                ArrayList<MediaInfo> mediaInfoList=(ArrayList<MediaInfo>)result.getData().getSerializableExtra("mediaInfoList");
                                // The grid takes the list returned by the viewer, which can differ
                                // from the list that was sent, for example in order or content.
                                photoGrid.updateImageList(mediaInfoList);
                                boolean isEdited=result.getData().getBooleanExtra("isEdited", false);
                                int nMediaIndex=result.getData().getIntExtra("nMediaIndex", -1);
                                // Only an edited item with a valid index is re-uploaded. For
                                // example, isEdited true with nMediaIndex 2 re-uploads
                                // mediaInfoList.get(2) with the true flag.
                                if(isEdited==true && nMediaIndex>=0)
                                {
                                    ArrayList<MediaInfo> oEditedMediaInfoList = new ArrayList<MediaInfo>();
                                    // A missing intent or an index past the end of the returned
                                    // list throws here; the exception is caught and printed, so
                                    // the upload is skipped.
                                    oEditedMediaInfoList.add(mediaInfoList.get(nMediaIndex));
                                    photoGrid.startUploading(true, oEditedMediaInfoList);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

}
