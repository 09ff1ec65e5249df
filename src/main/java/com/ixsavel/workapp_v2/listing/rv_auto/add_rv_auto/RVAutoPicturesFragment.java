/*
 * Runs the pictures-and-videos step of adding or editing a listing, on top of one listing
 * information object that it shares with its caller. Camera, gallery and video results from the
 * ImageVideoPicker become MediaInfo lists that are handed to a PhotoGrid, and the grid writes its
 * current list back into the listing. Continue or update either passes the listing straight on or
 * saves it first through AddEditRVAutoInfo. setInitValues must run before the view is created,
 * because init reads both the listing and the picker.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto;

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
import com.ixsavel.workapp_v2.listing.rv_auto.AddEditRVAutoInfo;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;

import java.io.File;
import java.util.ArrayList;

public class RVAutoPicturesFragment extends Fragment implements View.OnClickListener
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private Context myContext;
    private View parentView;

    TextView text_continue;
    /**
     * Shared listing state: the grid callbacks replace its mediaInfoList and set isMediaChanged,
     * and the save path may change eStatus.
     */
    RVAutoInformation rvAutoInformation;
    PhotoGrid photoGrid;
    DNDGridView draggableGridView;
    String csTempCameraImagePath = "";
    ImageVideoPicker imageVideoPicker = null;
    /**
     * Registered in init during onCreateView, so it exists before the grid can ask for a
     * full-screen view.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;

    public RVAutoPicturesFragment()
    {
    }

    public static RVAutoPicturesFragment newInstance(String param1, String param2)
    {
        RVAutoPicturesFragment fragment = new RVAutoPicturesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_auto_pictures, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener)
    {
        this.mListener = mListener;
    }

    /**
     * Only the references are stored, so later grid updates land in the caller's listing object;
     * both arguments are dereferenced in init.
     */
    public void setInitValues(RVAutoInformation rvAutoInformation , ImageVideoPicker imageVideoPicker)
    {
        this.rvAutoInformation = rvAutoInformation;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * The picker listener is attached before the grid exists, so its callbacks depend on photoGrid
     * being set by the time any result arrives.
     */
    public void init()
    {
        myContext = getContext();
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        initPhotoImagePicker();
        initGridView();
        registerActivityResults();
    }

    public void initGridView()
    {
        draggableGridView = (DNDGridView) parentView.findViewById(R.id.draggableGridView);
        // The grid is capped at RVAutoInformation.MAX_IMAGES and is given the listing id, which
        // can be null or empty for a new listing.
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.AUTO, RVAutoInformation.MAX_IMAGES, rvAutoInformation.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener()
        {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> mediaInfoList)
            {
                // The grid hands over its whole current list, so the listing always holds the
                // grid's latest order and contents.
                rvAutoInformation.mediaInfoList = mediaInfoList;
            }

            @Override
            public void onGetImageFromCamera()
            {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int nImageCount)
            {
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int nVideoCount)
            {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int nVideoCount)
            {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int nIndex, boolean isHideEdit)
            {
                showFullScreenImage(nIndex, isHideEdit);
            }

            @Override
            public void onChangeMediaList(boolean isMediaChanged)
            {
                Log.d("logTag", "onUpdateImageInfo: ");
                // Any change in the grid marks the listing's media as changed, whatever the
                // argument says.
                rvAutoInformation.isMediaChanged = true;
            }
        });
        // Seeds the grid with whatever media the listing already holds; this can be null for a new
        // listing.
        photoGrid.initImageList(rvAutoInformation.mediaInfoList);
    }

    /**
     * Needs photoGrid, so it works only after the view has been created; an empty or null list
     * skips sorting but still resets the grid.
     */
    public void updateScreenData(RVAutoInformation rvAutoInformation)
    {
        this.rvAutoInformation = rvAutoInformation;
        if (rvAutoInformation.mediaInfoList != null && rvAutoInformation.mediaInfoList.size() > 0)
        {
            CommonMethods.sortImageInfoList(rvAutoInformation.mediaInfoList);
        }
        photoGrid.initImageList(rvAutoInformation.mediaInfoList);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }
    }

    /**
     * isContinueClicked only chooses which listener method is called at the end:
     * onContinueButtonPressed when true, onUpdate when false.
     */
    public void moveToNextScreen(boolean isContinueClicked)
    {
        // An already saved, non-draft listing is passed on directly; otherwise it is saved first
        if (rvAutoInformation.csId != null && rvAutoInformation.csId.length() > 0 && rvAutoInformation.eStatus.getValue() != CommonMethods.ListingStatus.eDraft.getValue())
        {
            if (isContinueClicked)
            {
                mListener.onContinueButtonPressed(rvAutoInformation);
            }
            else
            {
                mListener.onUpdate(rvAutoInformation);
            }
        }
        else
        {
            // Kept so that onError can restore the status if the save fails after a draft was
            // moved to under review.
            final CommonMethods.ListingStatus previousStatus = rvAutoInformation.eStatus;
            // A draft has its timer cancelled and is submitted as under review; any other status
            // is saved unchanged.
            if (mListener != null && rvAutoInformation.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue())
            {
                mListener.onTimerCancel();
                rvAutoInformation.eStatus = CommonMethods.ListingStatus.eUnderReview;
            }
            AddEditRVAutoInfo addAutoInfo = new AddEditRVAutoInfo(myContext, rvAutoInformation);
            // The listener is only told after the save reports back. After a failed save onError
            // puts the status back and shows the reason, and neither continue nor update is
            // signalled.
            addAutoInfo.setListener(new AddEditRVAutoInfo.AddEditAutoInfoListener()
            {
                @Override
                public void onUpdate(RVAutoInformation rvAutoInformation)
                {
                    if (isContinueClicked)
                    {
                        mListener.onContinueButtonPressed(rvAutoInformation);
                    }
                    else
                    {
                        mListener.onUpdate(rvAutoInformation);
                    }
                }

                @Override
                public void onError(String csError)
                {
                    rvAutoInformation.eStatus = previousStatus;
                    CommonMethods.showMessageBox("", csError, myContext);
                }
            });
            // Starts the save; the result reaches this fragment only through the listener set
            // above.
            addAutoInfo.addAutoInfo();
        }
    }

    public RVAutoInformation getAutoInfoForPictures()
    {
        return rvAutoInformation;
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(RVAutoInformation rvAutoInfo);

        void onUpdate(RVAutoInformation rvAutoInfo);

        void onTimerCancel();
    }

    /**
     * Each picker result is turned into a list of MediaInfo and passed to the grid, which does the
     * uploading.
     */
    public void initPhotoImagePicker()
    {
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener()
        {
            @Override
            public void onCaptureImage(String cameraImagePath)
            {
                parseImageCameraResponse(cameraImagePath);
            }

            @Override
            public void onImagePick(ArrayList<String> mySelectedImage)
            {
                // An empty selection builds an empty list, and nothing is uploaded.
                ArrayList<MediaInfo> imageInfoList = new ArrayList<>();
                for (String imagePath : mySelectedImage)
                {
                    MediaInfo imageInfo = new MediaInfo(imagePath, "");
                    imageInfoList.add(imageInfo);
                }
                if (imageInfoList.size() > 0)
                {
                    photoGrid.startUploading(false, imageInfoList);
                }
            }

            @Override
            public void onSingleImagePick(String imagePath)
            {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onRecordVideo(String VideoPath)
            {
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                if (VideoPath != null && VideoPath.length() > 0)
                {
                    // The player is used only to read the duration and is released at once; if the
                    // file cannot be opened it returns null and the video is dropped without a
                    // message.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(VideoPath));
                    if (mp == null)
                    {
                        return;
                    }
                    int duration = mp.getDuration();
                    mp.release();

                    // The duration is in milliseconds and integer division truncates it, so 300999
                    // ms gives 300 and is accepted, while 301000 ms gives 301 and is rejected;
                    // this matches the 300-second recording limit.
                    if (duration / 1000 > 300)
                    {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Videos carry the listing name as their title and are marked as not
                        // images, so the grid uploads them as video.
                        MediaInfo mediaInfo = new MediaInfo(VideoPath);
                        mediaInfo.csMediaTitle = rvAutoInformation.csName;
                        mediaInfo.isImage = false;
                        mediaInfoList.add(mediaInfo);
                        photoGrid.startVideoUploading(mediaInfoList);
                    }
                }
            }

            // All picked videos go to the grid in one call; an exception while building the list
            // is only printed, and nothing is uploaded.
            @Override
            public void onVideoPick(ArrayList<String> myVideoURIList)
            {
                try
                {
                    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                    for (String videoPath : myVideoURIList)
                    {
                        MediaInfo mediaInfo = new MediaInfo(videoPath);
                        mediaInfo.csMediaTitle = rvAutoInformation.csName;
                        mediaInfo.isImage = false;
                        mediaInfoList.add(mediaInfo);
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

    public void parseImageCameraResponse(String path)
    {
        try
        {
            File file = new File(path);
            // The copy keeps the source file name under the app cache directory, so a path ending
            // in IMG_1.jpg becomes cacheDir/IMG_1.jpg. The source is deleted once the copy
            // succeeded, so the grid only ever sees the cached copy.
            String csCopyPicPath = myContext.getCacheDir().getAbsolutePath() + "/" + file.getName();
            if (CommonMethods.copyFile(myContext, path, csCopyPicPath))
            {
                file.delete();
            }

            // Uploads only when the cached copy exists, so if the copy fails the source is kept
            // and nothing reaches the grid.
            if (new File(csCopyPicPath).exists())
            {
                if (csCopyPicPath != null && csCopyPicPath.length() > 0)
                {
                    ArrayList<String> mySelectedImage = new ArrayList<>();
                    mySelectedImage.add(csCopyPicPath);
                    ArrayList<MediaInfo> imageInfoList = new ArrayList<>();
                    for (String imagePath : mySelectedImage)
                    {
                        MediaInfo imageInfo = new MediaInfo(imagePath, "");
                        imageInfoList.add(imageInfo);
                    }
                    photoGrid.startUploading(false, imageInfoList);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //method to pick multiple images from gallery
    public void TakePhotoFromMultiSelectGallery()
    {
        imageVideoPicker.pickMultipleImage();
    }

    /**
     * A fresh target file is created for the camera to write into; the captured path comes back
     * through onCaptureImage.
     */
    public void TakePhoto()
    {
        try
        {
            File imageFiles = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(imageFiles.getAbsolutePath());
        }
        catch (Exception e)
        {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    public void takeVideoFromGallery()
    {
        imageVideoPicker.pickVideoFromGallery();
    }

    private void recordVideo()
    {
        // The 300-second limit equals the five-minute check applied in onRecordVideo.
        imageVideoPicker.recordVideo(300); //limit in seconds
    }

    /**
     * The viewer gets the whole media list plus the tapped index; isEditable is sent only for a
     * listing that already has an id.
     */
    public void showFullScreenImage(int mediaIndex, boolean isHideEdit)
    {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", mediaIndex);
        intent.putExtra("mediaInfoList", rvAutoInformation.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly", isHideEdit);
        if (rvAutoInformation.csId != null && rvAutoInformation.csId.length() > 0)
        {
            intent.putExtra("isEditable", true);
        }
        fullScreenActivityResult.launch(intent);
    }

    public void registerActivityResults()
    {
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
        {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                // Any result other than OK, such as a cancelled viewer, leaves the grid untouched.
                if (result.getResultCode() == getActivity().RESULT_OK)
                {
                    try
                    {
                        // The viewer's returned list replaces the grid's list, which carries over
                        // deletions or reordering made there.
                        ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                        photoGrid.updateImageList(mediaInfoList);

                        boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                        int nEditedIndex = result.getData().getIntExtra("nMediaIndex", -1);
                        // The default index of -1 means no item was reported, so only a valid
                        // edited index re-uploads that single item; an index past the list end
                        // throws and is swallowed below.
                        if (isEdited && nEditedIndex >= 0)
                        {
                            ArrayList<MediaInfo> imageInfoList = new ArrayList<>();
                            MediaInfo imageInfo = mediaInfoList.get(nEditedIndex);
                            imageInfoList.add(imageInfo);
                            photoGrid.startUploading(true, imageInfoList);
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
