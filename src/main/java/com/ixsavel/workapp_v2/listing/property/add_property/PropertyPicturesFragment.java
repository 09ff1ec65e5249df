/*
 * Runs the photo and video step of the property flow. A PhotoGrid over a drag-and-drop grid holds
 * up to MAX_IMAGES media items for propertyInfo, and an ImageVideoPicker supplied by the host
 * delivers camera, gallery and video results. Each result is turned into a list of MediaInfo items
 * and handed to the grid's upload methods. The grid's listener writes the changed media list and
 * change flag back into propertyInfo and routes camera, gallery, video and full-screen requests to
 * this fragment. setInitValues must run before the view is created, because init uses both
 * propertyInfo and the picker. On continue, a listing with an id that is not a draft is reported
 * at once; any other listing is first saved through AddEditPropertyInfo and reported only after a
 * successful save.
 */
package com.ixsavel.workapp_v2.listing.property.add_property;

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
import com.ixsavel.workapp_v2.listing.property.AddEditPropertyInfo;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PropertyPicturesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PropertyPicturesFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private View parentView;

    private Context myContext;

    private OnFragmentInteractionListener mListener;
    PropertyInfo propertyInfo=null;

    TextView text_continue;

    DNDGridView draggableGridView;
    PhotoGrid photoGrid;
    /**
     * Item limit passed to PhotoGrid when it is built in initGridView.
     */
    int MAX_IMAGES = 6;


    String csTempCameraImagePath = "";
    ImageVideoPicker imageVideoPicker=null;

    /**
     * Assigned in registerActivityResults during init. showFullScreenImage launches through it, so
     * it must not be called before the view is created.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult=null;


    public PropertyPicturesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PropertyPicturesFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static PropertyPicturesFragment newInstance(String param1, String param2) {
        PropertyPicturesFragment fragment = new PropertyPicturesFragment();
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
        parentView = inflater.inflate(R.layout.fragment_property_pictures, container, false);
        init();
        return parentView;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(PropertyPicturesFragment.OnFragmentInteractionListener listener)
    {
        this.mListener=listener;
    }

    public void setInitValues(PropertyInfo propertyInfo, ImageVideoPicker imageVideoPicker )
    {
        this.propertyInfo=propertyInfo;
        this.imageVideoPicker=imageVideoPicker;
    }

    /**
     * Needs photoGrid, so it only works after onCreateView, and it needs a non-null propertyInfo.
     * The media list is sorted only when it holds at least one item, then loaded into the grid.
     */
    public void updateScreenData(PropertyInfo propertyInfo)
    {
        this.propertyInfo=propertyInfo;

        if (propertyInfo.mediaInfoList != null && propertyInfo.mediaInfoList.size()>0)
            CommonMethods.sortImageInfoList(propertyInfo.mediaInfoList);

        photoGrid.initImageList(propertyInfo.mediaInfoList);
    }
    /**
     * Order matters: the grid is built before the picker listener is set, because every picker
     * callback hands its results to photoGrid. Registering the result launcher here happens during
     * view creation, before the fragment starts, as the activity result API requires.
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

        // propertyInfo must already be set, since its id goes to the grid. The grid is tagged with
        // the REAL_ESTATE type.
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.REAL_ESTATE, MAX_IMAGES, propertyInfo.csId);

        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> mediaInfoArrayList) {
                // The grid's list replaces the one in propertyInfo. A later save or full-screen
                // view therefore uses the grid's current order and contents.
                propertyInfo.mediaInfoList = mediaInfoArrayList;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int position) {
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int position) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int position) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int position, boolean isViewOnly) {
                showFullScreenImage(position, isViewOnly);
            }

            @Override
            public void onChangeMediaList(boolean isImagesChanged) {
                propertyInfo.isMediaChanged = isImagesChanged;
            }
        });
        // Loads the existing media into the grid, so an edited listing shows its current pictures.
        photoGrid.initImageList(propertyInfo.mediaInfoList);
    }


    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.text_continue) {
            moveToNextScreen(true);
        }
    }

    public void moveToNextScreen(boolean isContinueClicked){

        // The direct path needs a non-empty id and a status other than eDraft. For example, an id
        // of "" or a status of eDraft takes the save path below.
        if(propertyInfo.csId!=null && propertyInfo.csId.length()>0 && propertyInfo.eStatus.getValue() != CommonMethods.ListingStatus.eDraft.getValue())
        {
            if (isContinueClicked) {
                mListener.onContinueButtonPressed(propertyInfo);
            } else {
                mListener.onUpdate(propertyInfo);
            }

        }
        else
        {
            //---> Save the listing first, then move to the next screen

            final CommonMethods.ListingStatus previousStatus = propertyInfo.eStatus;
            // A draft is promoted to eUnderReview before saving, and the host is told to cancel
            // its timer first. A listing without an id that is not a draft keeps its status.
            if(mListener!=null && propertyInfo.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue())
            {
                mListener.onTimerCancel();
                propertyInfo.eStatus = CommonMethods.ListingStatus.eUnderReview;
            }

            // The listener receives the info returned by the save, not the local propertyInfo.
            AddEditPropertyInfo addEditPropertyInfo = new AddEditPropertyInfo(myContext,propertyInfo);
            addEditPropertyInfo.setListener(new AddEditPropertyInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(PropertyInfo info) {
                    if (isContinueClicked) {
                        mListener.onContinueButtonPressed(info);
                    } else {
                        mListener.onUpdate(info);
                    }
                }

                // A failed save puts the status back and shows the reason, so the user stays on
                // this screen and the next continue saves again.
                @Override
                public void onError(String error) {
                    propertyInfo.eStatus = previousStatus;
                    CommonMethods.showMessageBox("", error, myContext);
                }
            });

            addEditPropertyInfo.addEditInfo();
        }
    }

    /**
     * Returns the stored info without asking the grid. The grid listener keeps its media list
     * current.
     */
    public PropertyInfo getPropertInfoForPictures(){
        return propertyInfo;
    }




    public void initPhotoImagePicker() {

        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String mediaPath) {
                parseImageCameraResponse(mediaPath);
            }

            @Override
            public void onImagePick(ArrayList<String> mediaList) {
                // Each picked path is wrapped with an empty second argument. An empty selection
                // uploads nothing.
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for (String path : mediaList) {
                    mediaInfoList.add(new MediaInfo(path, ""));
                }
                if (mediaInfoList.size() > 0) {
                    photoGrid.startUploading(false, mediaInfoList);
                }
            }

            @Override
            public void onSingleImagePick(String mediaPath) {
                parseImageCameraResponse(mediaPath);
            }

            @Override
            public void onRecordVideo(String mediaPath) {
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                // The duration is read by opening the file with MediaPlayer, which is released at
                // once. If the file cannot be opened, the video is dropped silently.
                if (mediaPath != null && mediaPath.length() > 0) {
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(mediaPath));
                    if (mp == null) {
                        return;
                    }
                    int duration = mp.getDuration();
                    mp.release();
                    // Milliseconds are divided by 1000 with integer division. For example, 301000
                    // ms gives 301, which is over 300, so a toast is shown; 300999 ms gives 300
                    // and is accepted. This matches the 300 passed to recordVideo.
                    if (duration / 1000 > 300) {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    } else {
                        MediaInfo mediaInfo = new MediaInfo(mediaPath);
                        // Each video is titled with the listing name.
                        mediaInfo.csMediaTitle = propertyInfo.csName;
                        mediaInfo.isImage = false;
                        mediaInfoList.add(mediaInfo);
                        photoGrid.startVideoUploading(mediaInfoList);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> mediaList) {
                // An exception while building the list is printed, and then nothing is uploaded.
                try {
                    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                    for (String mediaPath : mediaList) {
                        MediaInfo mediaInfo = new MediaInfo(mediaPath);
                        mediaInfo.csMediaTitle = propertyInfo.csName;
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

    /**
     * Copies the file into the app cache directory under the same file name and deletes the
     * source. For example, a path ending in IMG_1.jpg becomes the cache directory plus /IMG_1.jpg.
     * Only a copy that exists is uploaded, as a single item.
     */
    public void parseImageCameraResponse(String mediaPath) {
        try {
            File source = new File(mediaPath);
            String path =myContext.getCacheDir().getAbsolutePath()+"/" + source.getName();
            CommonMethods.copyFile(myContext,mediaPath,path);

            source.delete();
            File dest = new File(path);

            if (dest.exists() && path != null && path.length() > 0) {
                ArrayList<String> mediaInfoList = new ArrayList<>();
                mediaInfoList.add(path);
                ArrayList<MediaInfo> mediaList = new ArrayList<>();
                for(String mPath : mediaInfoList)
                {
                    mediaList.add(new MediaInfo(mPath, ""));
                }

                photoGrid.startUploading(false,mediaList);
            }
        } catch (Exception excp) {
            // Any failure in copying or uploading is printed, and the picture is not added.
            excp.printStackTrace();
        }

    }

    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    /**
     * Gets a target file from CommonMethods and has the picker capture into it. The picture comes
     * back later through onCaptureImage. Failures are only logged.
     */
    public void TakePhoto(){
        try
        {
            File photoFile = CommonMethods.getPathForCameraImage(getActivity());
            String path = photoFile.getAbsolutePath();
            imageVideoPicker.TakePhoto(path);
        }
        catch (Exception e)
        {
            Logger.errorLog("R.id.rlHomeCamera :"+e.getMessage());
        }
    }

    public void takeVideoFromGallery()
    {
        imageVideoPicker.pickVideoFromGallery();

    }

    /**
     * The 300 passed to the picker is the same limit that onRecordVideo checks for picked
     * recordings.
     */
    private void recordVideo() {

        //---> For time interval - 300
        imageVideoPicker.recordVideo(300);
    }

    /**
     * Passes the whole media list and the tapped index. isEditable is added only for a listing
     * with a non-empty id; otherwise the extra is absent. The result returns through
     * fullScreenActivityResult.
     */
    public void showFullScreenImage(int imageIndex,boolean isViewOnly) {

        Intent fullscreenImageIntent = new Intent(myContext, FullScreenImage.class);
        fullscreenImageIntent.putExtra("imageIndex", imageIndex);
        fullscreenImageIntent.putExtra("mediaInfoList", propertyInfo.mediaInfoList);
        fullscreenImageIntent.putExtra("Title", "");
        fullscreenImageIntent.putExtra("isViewOnly", isViewOnly);
        if(propertyInfo.csId!=null && propertyInfo.csId.length()>0) {
            fullscreenImageIntent.putExtra("isEditable", true);
        }
        fullScreenActivityResult.launch(fullscreenImageIntent);
    }

    public void registerActivityResults()
    {
        //---> Register for activity result
        fullScreenActivityResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Results other than RESULT_OK are ignored, so a cancelled full-screen
                        // view leaves the grid unchanged.
                        if(result.getResultCode()==Activity.RESULT_OK)
                        {
                            try
                            {
                                ArrayList<MediaInfo> updateMediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                                // The grid list is replaced by the one returned from the
                                // full-screen screen.
                                photoGrid.updateImageList(updateMediaInfoList);
                                boolean isEdited = result.getData().getBooleanExtra("isEdited",false);
                                int nMediaIndex = result.getData().getIntExtra("nMediaIndex",-1);
                                // If the screen reports an edit with a valid index, only that one
                                // item is uploaded again. It is the only call that passes true to
                                // startUploading. Missing data or a bad index throws and is
                                // printed.
                                if(isEdited && nMediaIndex>=0) {
                                    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                                    mediaInfoList.add(updateMediaInfoList.get(nMediaIndex));
                                    photoGrid.startUploading(true, mediaInfoList);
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(PropertyInfo propertyInfo);
        void onUpdate(PropertyInfo propertyInfo);
        /**
         * Called only just before a draft is promoted to eUnderReview and saved.
         */
        void onTimerCancel();
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

}
