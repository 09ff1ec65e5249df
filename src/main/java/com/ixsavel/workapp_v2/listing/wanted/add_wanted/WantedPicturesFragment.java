/*
 * Runs the pictures step of a wanted listing: a draggable grid where photos and videos are added,
 * viewed and reordered. Media comes from the ImageVideoPicker and goes to PhotoGrid for upload.
 * The grid's callbacks write the resulting list and change flag back into the shared
 * WantedInformation. setInitValues must run before the view is created, since init reads
 * wantedInformation.csId and sets a listener on imageVideoPicker. The continue button either hands
 * the listing straight to the listener or first saves it through AddEditWantedInfo.
 */
package com.ixsavel.workapp_v2.listing.wanted.add_wanted;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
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
import com.ixsavel.workapp_v2.listing.wanted.AddEditWantedInfo;
import com.ixsavel.workapp_v2.listing.wanted.WantedInformation;

import java.io.File;
import java.util.ArrayList;

public class WantedPicturesFragment extends Fragment implements View.OnClickListener {


    private View parentView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Shared listing object, changed in place by grid callbacks and by the save path;
     * updateScreenData replaces it.
     */
    WantedInformation wantedInformation;
    PhotoGrid photoGrid;
    DNDGridView draggableGridView;
    private OnFragmentInteractionListener mListener;
    TextView text_continue;
    private Context myContext;
    /**
     * Stays null until setInitValues supplies it; initPhotoImagePicker dereferences it during
     * onCreateView.
     */
    ImageVideoPicker imageVideoPicker = null;
    String csTempCameraImagePath = "";
    /**
     * Assigned in registerActivityResults during init; showFullScreenImage launches through it, so
     * it must not run before the view exists.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;

    public WantedPicturesFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings only go into the argument bundle; the listing, picker and listener still
     * have to be set through setInitValues and setListener.
     */
    public static WantedPicturesFragment newInstance(String param1, String param2) {
        WantedPicturesFragment fragment = new WantedPicturesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_wanted_pictures, container, false);
        // init looks up views inside parentView, so it can only run after the inflate above.
        init();
        return parentView;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void setInitValues(WantedInformation wantedInformation, ImageVideoPicker imageVideoPicker) {
        this.wantedInformation = wantedInformation;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * The grid is built before the picker listener is set, because the picker callbacks push their
     * results into photoGrid.
     */
    public void init() {
        myContext = getContext();

        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        initGridView();
        initPhotoImagePicker();
        registerActivityResults();
    }

    public void initGridView() {
        draggableGridView = (DNDGridView) parentView.findViewById(R.id.draggableGridView);
        // The grid is tied to the WANTED type, capped at WantedInformation.MAX_IMAGES and given
        // the listing id; wantedInformation must already be non-null here.
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.WANTED, WantedInformation.MAX_IMAGES, wantedInformation.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> imageInfoList) {
                // The grid's list replaces the listing's list, so wantedInformation carries the
                // grid's current order and contents.
                wantedInformation.mediaInfoList = imageInfoList;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int addIndex) {
                // addIndex is not passed on; the picker returns paths and startUploading decides
                // where they go.
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int addIndex) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int addIndex) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int imageIndex, boolean isViewOnly) {
                showFullScreenImage(imageIndex, isViewOnly);
            }

            @Override
            public void onChangeMediaList(boolean isMediaChanged) {
                wantedInformation.isMediaChanged = isMediaChanged;
            }
        });
        // Seeds the grid with whatever media the listing already has.
        photoGrid.initImageList(wantedInformation.mediaInfoList);
    }

    public void updateScreenData(WantedInformation wantedInformation) {
        this.wantedInformation = wantedInformation;
        // Sorts only a non-empty list; a null or empty list is still passed to initImageList
        // unchanged.
        if (wantedInformation.mediaInfoList != null && wantedInformation.mediaInfoList.size() > 0) {
            CommonMethods.sortImageInfoList(wantedInformation.mediaInfoList);
        }
        photoGrid.initImageList(wantedInformation.mediaInfoList);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }
    }

    public void moveToNextScreen(boolean isContinueClicked) {
        // An existing listing (non-empty id) that is not a draft needs no save here, so the
        // listener gets the object directly. Unlike the branch below, mListener is not
        // null-checked.
        if (wantedInformation.csId != null && wantedInformation.csId.length() > 0 && wantedInformation.eStatus.getValue() != CommonMethods.ListingStatus.eDraft.getValue()) {
            if (isContinueClicked)
                mListener.onContinueButtonPressed(wantedInformation);
            else
                mListener.onUpdate(wantedInformation);
        } else {
            // A draft is promoted to eUnderReview and its timer is cancelled before it is saved. A
            // new listing with no id is saved with its current status. A failed save puts the status
            // back, so the next continue saves again.
            final CommonMethods.ListingStatus previousStatus = wantedInformation.eStatus;
            // Only a draft changes status; a new listing keeps whatever status it already had.
            if (mListener != null && wantedInformation.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue()) {
                mListener.onTimerCancel();
                wantedInformation.eStatus = CommonMethods.ListingStatus.eUnderReview;
            }

            // The saver receives the same object, so it sees the eUnderReview status set just
            // above.
            AddEditWantedInfo addEditWantedInfo = new AddEditWantedInfo(myContext, wantedInformation);
            addEditWantedInfo.setListener(new AddEditWantedInfo.AddEditWantedInfoListener() {
                @Override
                public void onUpdate(WantedInformation wantedInformation) {
                    // isContinueClicked picks the same callback as in the no-save branch, but with
                    // the object the saver returns.
                    if (isContinueClicked)
                        mListener.onContinueButtonPressed(wantedInformation);
                    else
                        mListener.onUpdate(wantedInformation);
                }

                @Override
                public void onError(String message) {
                    // Puts back the status captured before the save, e.g. eDraft, so the next
                    // attempt again cancels the timer and promotes it.
                    wantedInformation.eStatus = previousStatus;
                    CommonMethods.showMessageBox("", message, myContext);
                }
            });
            addEditWantedInfo.addWantedInfo();
        }
    }

    public WantedInformation getWantedInfoForPicture() {
        return wantedInformation;
    }

    public void initPhotoImagePicker() {
        // Replaces any listener already on the shared picker, so its results arrive in this
        // fragment's grid.
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onImagePick(ArrayList<String> arrImagePathList) {
                ArrayList<MediaInfo> arrImagePathListTemp = new ArrayList<>();
                for (String imagePath : arrImagePathList) {
                    arrImagePathListTemp.add(new MediaInfo(imagePath, ""));
                }

                // An empty selection starts no upload.
                if (arrImagePathListTemp.size() > 0) {
                    photoGrid.startUploading(false, arrImagePathListTemp);
                }
            }

            @Override
            public void onSingleImagePick(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onRecordVideo(String videoPath) {

                ArrayList<MediaInfo> arrImagePathList = new ArrayList<>();
                if (videoPath != null && videoPath.length() > 0) {
                    // The player is created only to read the clip length and is released at once;
                    // if it cannot open the file, the clip is dropped without a message.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
                    if (mp == null)
                        return;
                    int duration = mp.getDuration();
                    mp.release();
                    // Integer division truncates, so 300999 ms gives 300 and is accepted, while
                    // 301000 ms gives 301 and shows the five-minute message. This matches the 300
                    // passed to recordVideo.
                    if ((duration / 1000) > 300) {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    } else {
                        MediaInfo imageInfo = new MediaInfo(videoPath);
                        imageInfo.csMediaTitle = wantedInformation.csName;
                        imageInfo.isImage = false;
                        arrImagePathList.add(imageInfo);
                        photoGrid.startVideoUploading(arrImagePathList);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> arrImagePathList) {
                // Gallery videos get no length check. Any failure while building the list is
                // printed, and nothing is uploaded.
                try {
                    ArrayList<MediaInfo> tempList = new ArrayList<>();
                    for (String videoPath : arrImagePathList) {
                        MediaInfo imageInfo = new MediaInfo(videoPath);
                        imageInfo.csMediaTitle = wantedInformation.csName;
                        imageInfo.isImage = false;
                        tempList.add(imageInfo);
                    }
                    photoGrid.startVideoUploading(tempList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void parseImageCameraResponse(String imagePath) {
        try {
            File sourceFile = new File(imagePath);
            // Copies the captured image into the app cache under the same file name, e.g.
            // .../IMG_1.jpg becomes <cacheDir>/IMG_1.jpg, then deletes the source.
            String destinationPath = myContext.getCacheDir().getAbsolutePath() + "/" + sourceFile.getName();
            CommonMethods.copyFile(myContext, imagePath, destinationPath);

            sourceFile.delete();
            sourceFile = new File(destinationPath);
            // Uploads only when the copy exists, so a failed copy adds nothing to the grid.
            if (sourceFile.exists()) {
                if (destinationPath != null && destinationPath.length() > 0) {
                    ArrayList<String> arrImagePathList = new ArrayList<>();
                    arrImagePathList.add(destinationPath);

                    ArrayList<MediaInfo> arrImagePathListTemp = new ArrayList<>();
                    for (String imagePath1 : arrImagePathList) {
                        arrImagePathListTemp.add(new MediaInfo(imagePath1, ""));
                    }
                    // New images are started with false; the re-upload of an edited image uses
                    // true.
                    photoGrid.startUploading(false, arrImagePathListTemp);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    public void TakePhoto() {
        try {
            // The camera writes to a file path made here; a failure is only logged, and no capture
            // starts.
            File imageFile = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(imageFile.getAbsolutePath());
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    /**
     * Launching camera app to record video
     */
    private void recordVideo() {
        // 300 is the same five-minute limit checked in onRecordVideo.
        imageVideoPicker.recordVideo(300);
    }

    public void showFullScreenImage(int imageIndex, boolean isViewOnly) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", imageIndex);
        // The whole media list goes to the viewer, which returns a possibly modified copy under
        // the same key.
        intent.putExtra("mediaInfoList", wantedInformation.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly", isViewOnly);

        // isEditable is set only for a listing that already has an id; otherwise the extra is
        // absent.
        if (wantedInformation.csId != null && wantedInformation.csId.length() > 0) {
            intent.putExtra("isEditable", true);
        }
        fullScreenActivityResult.launch(intent);
    }

    public void registerActivityResults() {
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            try {
                                // The returned list replaces the grid's list. A missing data
                                // intent or extra throws here and is printed, leaving the grid as
                                // it was.
                                ArrayList<MediaInfo> mediaInfoArrayList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                                photoGrid.updateImageList(mediaInfoArrayList);

                                boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                                // The default of -1 means no index came back, so no re-upload. A
                                // valid index re-uploads just that item with true, e.g.
                                // nMediaIndex 2 re-sends the third item.
                                int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                                if (isEdited && nMediaIndex >= 0) {
                                    ArrayList<MediaInfo> arrImagePathListTemp = new ArrayList<>();
                                    arrImagePathListTemp.add(mediaInfoArrayList.get(nMediaIndex));
                                    photoGrid.startUploading(true, arrImagePathListTemp);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }


    /**
     * Callbacks for the hosting screen: onContinueButtonPressed and onUpdate carry the listing
     * after this step, and onTimerCancel runs before a draft is promoted.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(WantedInformation wantedInfo);

        void onUpdate(WantedInformation wantedInfo);

        void onTimerCancel();
    }
}
