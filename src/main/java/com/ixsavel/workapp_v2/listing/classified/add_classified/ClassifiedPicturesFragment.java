/*
 * Lets a user attach photos and videos to a classified listing through a drag-and-drop grid, then
 * hands the listing back to its host. The host must call setInitValues before the view is built,
 * because init and the grid read the picker and the classified, and must call setListener before
 * Continue is tapped. Grid callbacks start the picker (camera, gallery or video). The picker's
 * results are wrapped as MediaInfo and handed back to the grid to upload, and the grid writes its
 * list back into classified.mediaInfoList. Full-screen viewing goes through an activity-result
 * launcher whose result can refresh the grid and re-upload one edited item.
 */
package com.ixsavel.workapp_v2.listing.classified.add_classified;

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
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.classified.Classified;

import java.io.File;
import java.util.ArrayList;

public class ClassifiedPicturesFragment extends Fragment implements View.OnClickListener{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Listing being edited. The grid callbacks write its media list and change flag, and
     * moveToNextScreen returns it to the host.
     */
    Classified classified = null;

    private Context myContext;
    private View parentView;
    TextView text_continue;
    DNDGridView draggableGridView;
    PhotoGrid photoGrid;
    /**
     * Supplied by the host. initPhotoImagePicker replaces its listener, so picker results are
     * delivered to this fragment.
     */
    ImageVideoPicker imageVideoPicker = null;
    public ClassifiedPicturesFragment() {
        // Required empty public constructor
    }

    public static ClassifiedPicturesFragment newInstance(String param1, String param2) {
        ClassifiedPicturesFragment fragment = new ClassifiedPicturesFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView =  inflater.inflate(R.layout.fragment_classified_pictures, container, false);
        init();
        return parentView;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    public void setListener(OnFragmentInteractionListener mListener){
        this.mListener = mListener;
    }

    /**
     * Must run before onCreateView, because init dereferences both values. It must also run while
     * the fragment is no further than CREATED, since registerForActivityResult throws an
     * IllegalStateException when called later.
     */
    public void setInitValues(Classified classified, ImageVideoPicker imageVideoPicker){
        this.classified = classified;
        this.imageVideoPicker = imageVideoPicker;
        registerActivityResults();
    }
    /**
     * Order matters: the picker listener is installed first, and initGridView needs parentView,
     * which onCreateView has just set.
     */
    public void init(){
        myContext = getContext();
        initPhotoImagePicker();
        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        initGridView();
    }

    public void initGridView() {
        draggableGridView =  parentView.findViewById(R.id.draggableGridView);

        // The grid is capped at Classified.MAX_IMAGES items and is given the listing id, which may
        // be empty for a listing not yet saved.
        photoGrid = new PhotoGrid(getActivity(),draggableGridView, ListingOptions.getClassifiedOption(myContext).csOptionID,Classified.MAX_IMAGES, classified.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> imageInfoList) {
                // The grid's list replaces the classified's own, so classified.mediaInfoList then
                // points at whatever list the grid passed in.
                classified.mediaInfoList = imageInfoList;

            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int nRemainImageCnt) {
                TakePhotoFromMultiSelectGallery(nRemainImageCnt);
            }

            @Override
            public void onGetVideoFromGallery(int nVideoCount) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int remainLength) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int nMediaIndex, boolean isEditable) {

                showFullScreenImage(nMediaIndex, isEditable);
            }

            @Override
            public void onChangeMediaList(boolean isChanged) {
                classified.isMediaChanged = isChanged;
            }
        });
        // Seeds the grid with any media the listing already holds.
        photoGrid.initImageList(classified.mediaInfoList);

    }

    /**
     * Needs the grid built by onCreateView. Sorting is skipped for a null or empty list, but the
     * grid is re-seeded either way.
     */
    public void updateScreenData(Classified classified){
        this.classified = classified;
        if(classified.mediaInfoList != null && classified.mediaInfoList.size() > 0){
            CommonMethods.sortImageInfoList(classified.mediaInfoList);
        }
        photoGrid.initImageList(classified.mediaInfoList);
    }
    @Override
    public void onClick(View view) {
        int nId = view.getId();
        if (nId == R.id.text_continue) {
            moveToNextScreen(true);
        }
    }

    /**
     * A true argument reports through onContinueButtonPressed and false reports through onUpdate.
     * mListener is not null-checked here, so setListener must have been called first.
     */
    public void moveToNextScreen(boolean isContinue){
        if(isContinue){
            mListener.onContinueButtonPressed(classified);
        }
        else{
            mListener.onUpdate(classified);
        }
    }

    public Classified getClassifiedInfoForPictures(){
        return classified;
    }

    /**
     * Callbacks from this fragment to its host, set through {@link #setListener}.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Classified classified);
        void onUpdate(Classified classified);
    }
// Handle ImagePicker
public void initPhotoImagePicker() {
    // Each picker result is turned into MediaInfo entries and passed to the grid, which starts the
    // upload.
    imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
        @Override
        public void onCaptureImage(String strFullPath) {

            parseImageCameraResponse(strFullPath);
        }

        @Override
        public void onImagePick(ArrayList<String> alPaths) {
            ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
            for(String strUrl : alPaths){
                mediaInfoList.add(new MediaInfo(strUrl, ""));
            }
            // An empty selection starts no upload.
            if(mediaInfoList.size() > 0)
                photoGrid.startUploading(false, mediaInfoList);
        }
        @Override
        public void onSingleImagePick(String imagePath) {

        }


        @Override
        public void onRecordVideo(String videoPath) {
            ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
            if(videoPath != null && videoPath.length() > 0){
                // MediaPlayer.create returns null when the file cannot be opened, and in that case
                // the clip is dropped without any message.
                MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
                if(mp == null)
                    return;
                int duration = mp.getDuration();
                // The player is only needed for its duration, so it is released at once.
                mp.release();
                // getDuration is in milliseconds and the division truncates. 301000 ms gives 301
                // and is rejected with a toast, while 300999 ms gives 300 and is accepted.
                if(duration / 1000 > 300){
                    Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                }
                else{
                    MediaInfo mediaInfo = new MediaInfo(videoPath);
                    // A video takes the listing name as its title and is flagged as a non-image
                    // before upload.
                    mediaInfo.csMediaTitle = classified.csName;
                    mediaInfo.isImage = false;
                    mediaInfoList.add(mediaInfo);
                    photoGrid.startVideoUploading(mediaInfoList);
                }
            }

        }

        @Override
        public void onVideoPick(ArrayList<String> alPaths) {
            // Any failure while building the list is printed, and the whole pick is then dropped.
            try {
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for(String strPath : alPaths){
                    MediaInfo mediaInfo = new MediaInfo(strPath);
                    mediaInfo.csMediaTitle = classified.csName;
                    mediaInfo.isImage = false;
                    mediaInfoList.add(mediaInfo);

                }
                photoGrid.startVideoUploading(mediaInfoList);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
}
    public void TakePhotoFromMultiSelectGallery(int nRemainImageCnt){
        imageVideoPicker.pickMultipleImage();
    }
    public void TakePhoto() {
        try {
            File mFile = null;
            // The camera writes to a file path prepared here. If that step fails, the exception is
            // logged and no capture starts.
            mFile = CommonMethods.getPathForCameraImage(getActivity());

            imageVideoPicker.TakePhoto(mFile.getAbsolutePath());
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :"
                    + e.getMessage());
        }
    }
    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    private void recordVideo() {

        // The same 300 appears as the seconds limit checked in onRecordVideo.
        imageVideoPicker.recordVideo(300);

    }
    public void showFullScreenImage(int nMediaIndex, boolean isEditable){
        Intent i = new Intent(myContext, FullScreenImage.class);
        i.putExtra("imageIndex",nMediaIndex);
        i.putExtra("mediaInfoList", classified.mediaInfoList);
        i.putExtra("Title", "");
        i.putExtra("isViewOnly", isEditable);
        // The isEditable extra is added only for a listing whose id is non-empty.
        if(classified.csId != null && classified.csId.length() > 0)
            i.putExtra("isEditable", true);
        // The viewer's result comes back through fullScreenActivityResult, which setInitValues
        // registers.
        fullScreenActivityResult.launch(i);

    }
    public void parseImageCameraResponse(String strFullScreenPath) {
        try {
            File imageFile = new File(strFullScreenPath);
            // The capture is copied into the app cache directory under the same file name and the
            // original is deleted, so the grid uploads the cached copy.
            String destPath = myContext.getCacheDir().getAbsolutePath() + "/" + imageFile.getName();

            CommonMethods.copyFile(myContext, strFullScreenPath, destPath);
            imageFile.delete();

            // The upload starts only if the copy exists, so a failed copy leaves nothing to
            // upload.
            if (new File(destPath).exists() && destPath != null && destPath.length() > 0) {
                ArrayList<String> alImagePath = new ArrayList<>();
                alImagePath.add(destPath);
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for(String strUrl : alImagePath){
                    mediaInfoList.add(new MediaInfo(strUrl, ""));
                }
                photoGrid.startUploading(false, mediaInfoList);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    ActivityResultLauncher<Intent> fullScreenActivityResult = null;
    public void registerActivityResults(){
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Results other than RESULT_OK are ignored. On success the returned list replaces
                // the grid's list. If the viewer reports an edit with an index (the default of -1
                // means none), only that item is uploaded again, with startUploading's first
                // argument set to true. A missing Intent or an out-of-range index throws, and the
                // exception is caught and printed.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        ArrayList<MediaInfo> images = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");

                        photoGrid.updateImageList(images);
                        boolean isUpdated = result.getData().getBooleanExtra("isEdited", false);
                        int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                        if(isUpdated){
                            if(nMediaIndex >= 0){
                                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                                mediaInfoList.add(images.get(nMediaIndex));
                                photoGrid.startUploading(true, mediaInfoList);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        ArrayList<MediaInfo> images = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");

                        photoGrid.updateImageList(images);
                        boolean isUpdated = result.getData().getBooleanExtra("isEdited", false);
                        int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                        if(isUpdated){
                            if(nMediaIndex >= 0){
                                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                                mediaInfoList.add(images.get(nMediaIndex));
                                photoGrid.startUploading(true, mediaInfoList);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

}
