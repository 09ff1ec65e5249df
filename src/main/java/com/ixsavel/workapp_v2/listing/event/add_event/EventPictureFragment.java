/*
 * Lets the user attach photos and videos to an event in an add-event flow and reports the event
 * back to a listener. setInitValues must supply the EventInfo and ImageVideoPicker before the view
 * is built, because init reads both. A PhotoGrid shows the media list and routes its camera,
 * gallery, video and full-screen requests to the picker or the full-screen screen. It also writes
 * list changes into the held EventInfo. Picker results become MediaInfo lists that the grid
 * uploads, and the full-screen result replaces the grid list and may re-upload one edited item.
 */
package com.ixsavel.workapp_v2.listing.event.add_event;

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
import com.ixsavel.workapp_v2.listing.event.EventInfo;

import java.io.File;
import java.util.ArrayList;

public class EventPictureFragment extends Fragment implements View.OnClickListener {


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    TextView text_continue;
    String csTempCameraImagePath = "";
    /**
     * Shared event object. The grid listener writes mediaInfoList and isMediaChanged into it, and
     * Continue passes this same object on.
     */
    EventInfo eventInfo;
    private OnFragmentInteractionListener mListener;
    private Context myContext;
    private View parentView;
    DNDGridView draggableGridView;
    /**
     * Supplied from outside through setInitValues. initPhotoImagePicker sets this fragment's
     * handlers as its listener.
     */
    ImageVideoPicker imageVideoPicker = null;
    /**
     * Set in registerActivityResults during view creation; showFullScreenImage launches through
     * it.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;
    PhotoGrid photoGrid;

    public EventPictureFragment() {
        // Required empty public constructor
    }

    public static EventPictureFragment newInstance(String param1, String param2) {
        EventPictureFragment fragment = new EventPictureFragment();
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

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void setInitValues(EventInfo eventInfo, ImageVideoPicker imageVideoPicker) {
        this.eventInfo = eventInfo;
        this.imageVideoPicker = imageVideoPicker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_event_picture, container, false);

        init();

        return parentView;
    }

    /**
     * Runs from onCreateView, after parentView is inflated. The grid is built before the picker
     * listener because those handlers upload through photoGrid. Registering the result launcher
     * here satisfies the rule that registerForActivityResult is called before the fragment is
     * started.
     */
    public void init() {

        myContext = getContext();
        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        initGridView();
        initPhotoImagePicker();
        registerActivityResults();
    }

    /**
     * Forwards a Uri to the listener only when one is set, whereas moveToNextScreen calls the
     * listener without a check.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Builds the grid with the event id and EventInfo.MAX_IMAGES, loads the event's existing
     * media, and maps each grid request to a handler in this fragment.
     */
    public void initGridView() {
        draggableGridView = (DNDGridView) parentView.findViewById(R.id.draggableGridView);
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.TASK, EventInfo.MAX_IMAGES, eventInfo.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> mediaInfoList) {
                eventInfo.mediaInfoList = mediaInfoList;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int nRequestNumImages) {
                // The requested count is not passed on; the picker's multi-select call takes no
                // arguments here.
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int nRequestedVideoCount) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int nRequestedVideoCount) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int position, boolean isViewOnly) {
                showFullScreenImage(position, isViewOnly);
            }

            @Override
            public void onChangeMediaList(boolean isMediaChanged) {
                eventInfo.isMediaChanged = isMediaChanged;
            }
        });
        photoGrid.initImageList(eventInfo.mediaInfoList);
    }


    @Override
    public void onClick(View v) {
        int target_id = v.getId();
        switch (target_id) {

            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }
    }

    /**
     * Needs photoGrid, so it must run after onCreateView. A non-empty list is sorted in place
     * before the grid reloads it.
     */
    public void updateScreenData(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
        if (eventInfo.mediaInfoList != null && eventInfo.mediaInfoList.size() > 0)
            CommonMethods.sortImageInfoList(eventInfo.mediaInfoList);

        photoGrid.initImageList(eventInfo.mediaInfoList);
    }


    /**
     * Sends eventInfo as held. Its media list is already current because onUpdateImageInfo writes
     * each grid change into it.
     */
    public void moveToNextScreen(boolean isContinue) {
        if (isContinue) {
            mListener.onContinueButtonPressed(eventInfo);
        } else {
            mListener.onUpdate(eventInfo);
        }
    }

    public EventInfo getEventInfoForPicture() {
        return eventInfo;
    }

    public void initPhotoImagePicker() {
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String csImagePath) {
                parseImageCameraResponse(csImagePath);
            }

            @Override
            public void onImagePick(ArrayList<String> listOfImageUris) {
                // Each picked path becomes a MediaInfo with an empty second argument. Nothing is
                // uploaded for an empty pick.
                ArrayList<MediaInfo> listOfImageInfo = new ArrayList<>();
                for (String imagePath : listOfImageUris) {
                    listOfImageInfo.add(new MediaInfo(imagePath, ""));
                }
                if (listOfImageInfo.size() > 0) {
                    photoGrid.startUploading(false, listOfImageInfo);
                }
            }

            @Override
            public void onSingleImagePick(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onRecordVideo(String videoUri) {
                ArrayList<MediaInfo> listOfMediaInfo = new ArrayList<>();
                if (videoUri != null && videoUri.length() > 0) {
                    // MediaPlayer.create returns null when the file can't be prepared, and the
                    // video is then dropped without a message.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoUri));
                    if (mp == null) {
                        return;
                    }
                    int duration = mp.getDuration();
                    mp.release();
                    // The duration is in milliseconds, and integer division sets the limit: 300999
                    // ms gives 300 and is accepted, while 301000 ms gives 301 and is rejected with
                    // a toast.
                    if (duration / 1000 > 300) {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    } else {
                        MediaInfo mediaInfo = new MediaInfo(videoUri);
                        mediaInfo.csMediaTitle = eventInfo.csName;
                        mediaInfo.isImage = false;
                        listOfMediaInfo.add(mediaInfo);
                        photoGrid.startVideoUploading(listOfMediaInfo);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> listOfUris) {
                // Each uri becomes a non-image MediaInfo titled with the event name, and the whole
                // list goes to the grid in one call. Any exception is printed and nothing is
                // uploaded.
                try {
                    ArrayList<MediaInfo> listOfMediaInfo = new ArrayList<>();
                    for (String videoUri : listOfUris) {
                        MediaInfo mediaInfo = new MediaInfo(videoUri);
                        mediaInfo.csMediaTitle = eventInfo.csName;
                        mediaInfo.isImage = false;
                        listOfMediaInfo.add(mediaInfo);
                    }
                    photoGrid.startVideoUploading(listOfMediaInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies a camera or single-gallery image into the app cache under its own file name and
     * uploads that copy as a one-item list. Any exception is printed and nothing is uploaded.
     */
    public void parseImageCameraResponse(String uri) {
        try {
            ArrayList<String> finalImageArray = new ArrayList<>();
            String outputfilePath;
            File imageFile;
            String imagePath = uri;
            imageFile = new File(imagePath);
            outputfilePath = myContext.getCacheDir().getAbsolutePath() + "/" + imageFile.getName();
            // The source is deleted once the copy succeeded. From here on, only the cache copy is
            // used.
            if (CommonMethods.copyFile(myContext, imagePath, outputfilePath)) {
                imageFile.delete();
            }
            imageFile = new File(outputfilePath);
            // The upload runs only when a file exists at the cache path; the copy's result does
            // not decide this by itself.
            if (imageFile.exists() && outputfilePath != null && outputfilePath.length() > 0) {
                finalImageArray.add(outputfilePath);
                ArrayList<MediaInfo> listOfImageInfo = new ArrayList<>();
                for (String imageUri : finalImageArray) {
                    listOfImageInfo.add(new MediaInfo(imageUri, ""));
                }
                photoGrid.startUploading(false, listOfImageInfo);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    /**
     * Gets a target file from CommonMethods and asks the picker to capture into its absolute path.
     * Failures are only logged.
     */
    public void TakePhoto() {
        try {
            File imagePath = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(imagePath.getAbsolutePath());
        } catch (Exception ex) {
            Logger.errorLog("R.id.rlHomeCamera :" + ex.getMessage());
        }
    }

    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    private void recordVideo() {
        // The 300 matches the 300-second length check in onRecordVideo.
        imageVideoPicker.recordVideo(300);
    }

    /**
     * Opens the full-screen viewer at the given index with the current media list. Editing is
     * offered only for an event that already has a non-empty id. The result returns to the
     * launcher set up in registerActivityResults.
     */
    public void showFullScreenImage(int imageIndex, boolean isViewOnly) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", imageIndex);
        intent.putExtra("mediaInfoList", eventInfo.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly", isViewOnly);
        if (eventInfo.csId != null && !eventInfo.csId.isEmpty())
            intent.putExtra("isEditable", true);
        fullScreenActivityResult.launch(intent);
    }

    public void registerActivityResults() {
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only RESULT_OK is handled. A missing result intent or an out-of-range index
                // throws inside the try and is printed, and any steps already done stay in effect.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {

                        ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                        photoGrid.updateImageList(mediaInfoList);
                        boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                        int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                        // An edited item is re-uploaded alone, with true as startUploading's first
                        // argument, unlike the false used for new picks.
                        if (isEdited && nMediaIndex >= 0) {
                            ArrayList<MediaInfo> listOfMediaInfo = new ArrayList<>();
                            listOfMediaInfo.add(mediaInfoList.get(nMediaIndex));
                            photoGrid.startUploading(true, listOfMediaInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(EventInfo eventInfo);

        void onUpdate(EventInfo eventInfo);
    }
}
