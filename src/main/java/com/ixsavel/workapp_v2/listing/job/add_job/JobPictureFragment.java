/*
 * Lets the user attach photos and videos to a job listing, then saves the job or hands it on.
 * setInitValues must supply the JobInfo and ImageVideoPicker before the view is built, because
 * init wires a listener onto the picker and builds a PhotoGrid over the job's media list. Picker
 * results from the camera, gallery or video recorder become MediaInfo items that go to the grid
 * for upload, and the grid writes its list back into the shared JobInfo. The full-screen viewer
 * opens through an activity-result launcher, and the list it returns replaces the grid's list.
 * Continue saves a new or draft job through AddEditJobInfo before notifying the listener.
 */
package com.ixsavel.workapp_v2.listing.job.add_job;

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
import com.ixsavel.workapp_v2.listing.job.AddEditJobInfo;
import com.ixsavel.workapp_v2.listing.job.JobInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * mListener gets the save and continue results. It must be set before moveToNextScreen runs,
 * because that method calls its onUpdate and onContinueButtonPressed directly.
 */
public class JobPictureFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context myContext;
    ImageVideoPicker imageVideoPicker;
    PhotoGrid photoGrid;
    String csTempCameraImagePath = "";
    JobInfo jobInfo;
    DNDGridView draggableGridView;
    TextView text_continue;
    /**
     * Stays null until registerActivityResults runs inside init, so showFullScreenImage can only
     * launch after the view has been created.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;

    public JobPictureFragment() {
    }

    /**
     * The arguments go into a Bundle so they survive fragment recreation, and onCreate reads them
     * back from there.
     */
    public static JobPictureFragment newInstance(String param1, String param2) {
        JobPictureFragment fragment = new JobPictureFragment();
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
        parentView = inflater.inflate(R.layout.fragment_job_picture, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Call this before the fragment's view is inflated. init calls initPhotoImagePicker and
     * initGridView, which read imageVideoPicker and jobInfo.csId.
     */
    public void setInitValues(JobInfo _jobInfo, ImageVideoPicker imageVideoPicker) {
        this.jobInfo = _jobInfo;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * moveToNextScreen's isContinueClicked flag decides between onContinueButtonPressed and
     * onUpdate. onTimerCancel fires only when a draft job is promoted before saving.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onUpdate(JobInfo jobInfo);

        void onContinueButtonPressed(JobInfo jobInfo);

        void onTimerCancel();
    }

    /**
     * Runs from onCreateView after parentView is inflated, so every findViewById here and in
     * initGridView needs that inflation to happen first.
     */
    public void init() {
        myContext = getContext();
        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        initPhotoImagePicker();
        initGridView();
        registerActivityResults();
    }

    //To show dynamic photo grid
    public void initGridView() {
        draggableGridView = parentView.findViewById(R.id.draggableGridView);
        // Passes JobInfo.MAX_IMAGES and the job id to the grid along with the draggable view it
        // renders into.
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.AUTO, JobInfo.MAX_IMAGES, jobInfo.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> mediaInfos) {
                // The grid pushes its current list into jobInfo, so a later save sends whatever
                // the grid shows.
                jobInfo.mediaInfoList = mediaInfos;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();

            }

            @Override
            public void onGetImageFromGallery(int column_count) {
                TakePhotoFromMultiSelectGallery();

            }

            @Override
            public void onGetVideoFromGallery(int column_count) {
                takeVideoFromGallery();

            }

            @Override
            public void onGetVideoFromCamera(int column_count) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int localPos, boolean isFromEdit) {
                showFullScreenImage(localPos, isFromEdit);
            }

            @Override
            public void onChangeMediaList(boolean isEdit) {
                // Stores the grid's edit flag on the job itself.
                jobInfo.isMediaChanged = isEdit;
            }
        });
        // Seeds the grid with any media the job already has.
        photoGrid.initImageList(jobInfo.mediaInfoList);
    }

    public void updateScreenData(JobInfo _jobInfo) {
        this.jobInfo = _jobInfo;
        // Sorts only a non-empty list, then re-seeds the grid. photoGrid must already exist, so
        // this only works after the view has been created.
        if (_jobInfo.mediaInfoList != null && jobInfo.mediaInfoList.size() > 0) {
            CommonMethods.sortImageInfoList(jobInfo.mediaInfoList);
        }

        photoGrid.initImageList(jobInfo.mediaInfoList);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_continue) {
            moveToNextScreen(true);
        }
    }

    public void moveToNextScreen(boolean isContinueClicked) {
        // Saves first when the job has no id yet or is still a draft. An already-saved, non-draft
        // job skips the save and goes straight to the listener.
        if (jobInfo.csId == null || jobInfo.csId.length() <= 0 || jobInfo.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue()) {
            // Kept so onError can roll the status back if the save fails.
            final CommonMethods.ListingStatus previousStatus = jobInfo.eStatus;
            // A draft turns into eUnderReview before saving, but only when a listener is set. For
            // example, draft becomes under review, and stays under review if the save succeeds.
            if (mListener != null && jobInfo.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue()) {
                mListener.onTimerCancel();
                jobInfo.eStatus = CommonMethods.ListingStatus.eUnderReview;
            }
            AddEditJobInfo addEditJobInfo = new AddEditJobInfo(myContext, jobInfo);
            addEditJobInfo.setListener(new AddEditJobInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(JobInfo _jobInfo) {
                    if (isContinueClicked) {
                        mListener.onContinueButtonPressed(_jobInfo);
                    } else {
                        mListener.onUpdate(_jobInfo);
                    }
                }

                @Override
                public void onError(String error_message) {
                    // Restores the status captured before the save attempt. In the example above,
                    // a failed save puts the job back to draft, and neither listener callback
                    // fires.
                    jobInfo.eStatus = previousStatus;
                }
            });
            addEditJobInfo.addEditInfo();
        } else {
            if (isContinueClicked) {
                mListener.onContinueButtonPressed(jobInfo);
            } else {
                mListener.onUpdate(jobInfo);
            }
        }
    }

    public JobInfo getJobInfoForPicture() {
        return jobInfo;
    }

    public void initPhotoImagePicker() {
        // Every picker result arrives here. Images go through startUploading with false, and
        // videos go through startVideoUploading.
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onImagePick(ArrayList<String> imagePathList) {
                // Each gallery path is wrapped with an empty second argument, and no upload starts
                // when the list is empty.
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for (String imgPath : imagePathList) {
                    mediaInfoList.add(new MediaInfo(imgPath, ""));
                }
                if (mediaInfoList.size() > 0)
                    photoGrid.startUploading(false, mediaInfoList);
            }

            @Override
            public void onSingleImagePick(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onRecordVideo(String videoURI) {
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                if (videoURI != null && videoURI.length() > 0) {
                    // Reads the duration in milliseconds from a temporary MediaPlayer and releases
                    // it right away.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoURI));
                    int duration = mp.getDuration();
                    mp.release();
                    // Integer division drops the remainder. 300999 ms gives 300 s and is accepted,
                    // while 301000 ms gives 301 s and is rejected with a toast.
                    int seconds = duration / 1000;
                    if (seconds > 300) {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    } else {
                        MediaInfo mediaInfo = new MediaInfo(videoURI);
                        // Recorded and picked videos take the job's name as their title and are
                        // flagged as non-images.
                        mediaInfo.csMediaTitle = jobInfo.csName;
                        mediaInfo.isImage = false;
                        mediaInfoList.add(mediaInfo);
                        photoGrid.startVideoUploading(mediaInfoList);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> videoPathList) {
                // Any exception while wrapping or starting the upload is printed and then ignored.
                try {
                    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                    for (String videoPath : videoPathList) {
                        MediaInfo mediaInfo = new MediaInfo(videoPath);
                        mediaInfo.csMediaTitle = jobInfo.csName;
                        mediaInfo.isImage = false;
                        mediaInfoList.add(mediaInfo);
                    }
                    photoGrid.startVideoUploading(mediaInfoList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void parseImageCameraResponse(String filePath) {
        try {
            File source = new File(filePath);
            // Copies the file into the app cache under its original file name, then deletes the
            // source, so later steps use only the cached copy.
            String path = myContext.getCacheDir().getAbsolutePath() + "/" + source.getName();
            CommonMethods.copyFile(myContext, filePath, path);
            source.delete();
            File f = new File(path);
            // Uploads only when the cached copy exists. A failed copy or any exception leaves the
            // grid unchanged.
            if (f.exists() && path != null && path.length() > 0) {
                ArrayList<String> list = new ArrayList<>();
                list.add(path);
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for (String imgPath : list) {
                    mediaInfoList.add(new MediaInfo(imgPath, ""));
                }
                photoGrid.startUploading(false, mediaInfoList);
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
            // Builds a fresh file location for the camera to write into. Failures are only logged,
            // so the camera does not open.
            File file = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(file.getAbsolutePath());
        } catch (Exception ignored) {
            Logger.errorLog("R.id.rlHomeCamera :" + ignored.getMessage());
        }
    }

    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    private void recordVideo() {
        // Passes the same 300 that onRecordVideo uses as its cap in seconds.
        imageVideoPicker.recordVideo(300);
    }

    public void showFullScreenImage(int localPos, boolean isFromEdit) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", localPos);
        intent.putExtra("mediaInfoList", jobInfo.mediaInfoList);
        intent.putExtra("Title", "");

        // Whatever isFromEdit the grid passed in is sent as the view-only flag.
        intent.putExtra("isViewOnly", isFromEdit);
        // isEditable is added only for a job that already has an id. For a new job the extra is
        // left out.
        if (jobInfo.csId != null && jobInfo.csId.length() > 0) {
            intent.putExtra("isEditable", true);
        }
        fullScreenActivityResult.launch(intent);
    }

    public void registerActivityResults() {
        fullScreenActivityResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Cancelled results are ignored, so the grid keeps its list.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            try {
                                // The returned list always replaces the grid's list. If isEdited
                                // is set and nMediaIndex is zero or more, just that item is
                                // uploaded again with the true flag. Missing data or a bad index
                                // throws, and the exception is printed and ignored.
                                ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                                photoGrid.updateImageList(mediaInfoList);
                                boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                                int updatedPosition = result.getData().getIntExtra("nMediaIndex", -1);
                                if (isEdited && updatedPosition >= 0) {
                                    ArrayList<MediaInfo> changesList = new ArrayList<>();
                                    changesList.add(mediaInfoList.get(updatedPosition));
                                    photoGrid.startUploading(true, changesList);
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }
}
