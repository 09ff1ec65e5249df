/*
 * Drives the pictures step of adding or editing a community listing: it shows a drag-and-drop
 * photo grid, adds camera and gallery images and videos to it, opens a full-screen viewer and
 * saves or forwards the listing. The grid callbacks send add requests to the ImageVideoPicker, and
 * the picker callbacks turn the chosen paths into MediaInfo lists that the PhotoGrid uploads. The
 * grid in turn writes its media list and a changed flag back onto the shared Community.
 * setInitValues must run before the view is created, because init reads the community id and
 * registers a listener on the picker.
 */
package com.ixsavel.workapp_v2.listing.community.add_community;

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
import com.ixsavel.workapp_v2.listing.community.AddEditCommunity;
import com.ixsavel.workapp_v2.listing.community.Community;

import java.io.File;
import java.util.ArrayList;

public class CommunityPicturesFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Path of the last camera capture, empty until the first one; parseImageCameraResponse deletes
     * its source file only when the path matches this one.
     */
    String csTempCameraImagePath = "";
    private Context myContext;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;

    DNDGridView draggableGridView;
    Community community;
    TextView text_continue;

    PhotoGrid photoGrid;
    /**
     * Supplied by the host through setInitValues; initPhotoImagePicker calls setListener on it
     * during onCreateView, so it must already be set by then.
     */
    ImageVideoPicker imageVideoPicker = null;
    /**
     * Assigned by registerActivityResults during init; showFullScreenImage launches the viewer
     * through it.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;

    public CommunityPicturesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommunityPicturesFragment.
     */
    public static CommunityPicturesFragment newInstance(String param1, String param2) {
        CommunityPicturesFragment fragment = new CommunityPicturesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are absent when the fragment is built with the plain constructor instead
        // of newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_community_pictures, container, false);
        // init looks up views on parentView, so it can only run after the layout has been
        // inflated.
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    /**
     * Call before the view is created: initGridView reads community.csId and mediaInfoList, and
     * initPhotoImagePicker dereferences the picker.
     */
    public void setInitValues(Community community, ImageVideoPicker imageVideoPicker)
    {
        this.community = community;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * Needs the view to exist, since photoGrid is only built in init; the grid is reloaded even
     * when the list is null or empty, and only the sort is skipped then.
     */
    public void updateScreenData(Community community)
    {
        this.community = community;

        if(community.mediaInfoList != null && community.mediaInfoList.size() > 0)
            CommonMethods.sortImageInfoList(community.mediaInfoList);

        photoGrid.initImageList(community.mediaInfoList);
    }

    public void init(){

        myContext = getContext();
        draggableGridView = (DNDGridView)parentView.findViewById(R.id.draggableGridView);
        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        initGridView();
        initPhotoImagePicker();
        registerActivityResults();
    }

    public void initGridView()
    {
        draggableGridView = (DNDGridView)parentView.findViewById(R.id.draggableGridView);
        // The grid is tied to the community type, capped at Community.MAX_IMAGES and keyed by the
        // listing id, which is null or empty for a new listing.
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.COMMUNITY, Community.MAX_IMAGES, community.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> mediaInfos) {
                // The grid's list replaces the community's, so a later save and the full-screen
                // viewer both see the grid's current order and contents.
                community.mediaInfoList = mediaInfos;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int nTotalImageCnt) {
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int nTotalVideoCnt) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int nTotalVideoCnt) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int index, boolean viewOnly) {
                showFullScreenImage(index, viewOnly);
            }

            @Override
            public void onChangeMediaList(boolean isMediaListChanged) {
                // Records whether the grid reports a change to its media, as a flag on the shared
                // community.
                community.isMediaChanged = isMediaListChanged;
            }
        });

        photoGrid.initImageList(community.mediaInfoList);
    }

    @Override
    public void onClick(View view) {

        int nId = view.getId();
        if(nId == R.id.text_continue)
        {
            moveToNextScreen(true);
        }
    }

    /**
     * Takes one of two paths. For a saved listing that is no longer a draft, the community goes
     * straight to the host: onContinueButtonPressed for the continue button, otherwise onUpdate.
     * For a new listing or a draft, it is first saved through AddEditCommunity, and the host is
     * told only in the save's onUpdate callback.
     */
    public void moveToNextScreen(boolean isContinueClicked)
    {

        // an existing, non-draft listing needs no save before moving on
        if(community.csId != null && community.csId.length() > 0
                && community.eStatus.getValue() != CommonMethods.ListingStatus.eDraft.getValue()){
            if(isContinueClicked)
                mListener.onContinueButtonPressed(community);
            else
                mListener.onUpdate(community);
        }
        else
        {
            // Kept so a failed save can undo the promotion below, for example from eDraft to
            // eUnderReview and back to eDraft on onError.
            final CommonMethods.ListingStatus previousStatus = community.eStatus;
            // Only a draft is promoted, and only when a host is attached; the host is asked to
            // cancel its timer before the status changes.
            if(mListener != null && community.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue()){
                mListener.onTimerCancel();
                community.eStatus = CommonMethods.ListingStatus.eUnderReview;
            }
            AddEditCommunity addEditCommunity = new AddEditCommunity(myContext, community);
            addEditCommunity.setListener(new AddEditCommunity.AddEditInfoListener() {
                @Override
                public void onUpdate(Community communityInfo) {
                    if(isContinueClicked)
                        mListener.onContinueButtonPressed(communityInfo);
                    else
                        mListener.onUpdate(communityInfo);
                }

                @Override
                public void onError(String csErrorCode) {
                    community.eStatus = previousStatus;
                }
            });
            // Starts the save; the result arrives only through the listener registered above.
            addEditCommunity.addEditInfo();
        }
    }

    public Community getCommunityInfoForPictures()
    {
        return community;
    }

    public void initPhotoImagePicker(){

        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String csPath) {
                // Remembered before parsing so that the camera original is deleted once its cache
                // copy exists.
                csTempCameraImagePath = csPath;
                parseImageCameraResponse(csPath);
            }

            @Override
            public void onImagePick(ArrayList<String> mSelectedImagePaths) {

                // Gallery images get an empty orientation and are uploaded with the false flag,
                // while edited media from the full-screen viewer pass true.
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for (String csURL : mSelectedImagePaths) {
                    MediaInfo mediaInfo = new MediaInfo(csURL, "");
                    mediaInfoList.add(mediaInfo);
                }

                // An empty selection uploads nothing.
                if (mediaInfoList.size() > 0)
                    photoGrid.startUploading(false, mediaInfoList);
            }

            @Override
            public void onSingleImagePick(String csSingleImagePath) {
                parseImageCameraResponse(csSingleImagePath);
            }

            @Override
            public void onRecordVideo(String csPath) {
                ArrayList<MediaInfo> listMediaInfo = new ArrayList<>();
                // A null or empty recording path ends the callback without upload or message.
                if(csPath != null && csPath.length() > 0){

                    // MediaPlayer.create returns null when the file cannot be opened; the
                    // recording is then dropped silently.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(csPath));
                    if(mp == null)
                        return;
                    int duration = mp.getDuration();
                    mp.release();
                    // Milliseconds become whole seconds by integer division: 300999 ms gives 300
                    // and is accepted, while 301000 ms gives 301 and is rejected.
                    duration = duration/1000;

                    if(duration > 300)
                    {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        MediaInfo mediaInfo = new MediaInfo(csPath);
                        // Videos take the community name as their title and are marked as
                        // non-images for the grid.
                        mediaInfo.csMediaTitle = community.csName;
                        mediaInfo.isImage = false;
                        listMediaInfo.add(mediaInfo);
                        photoGrid.startVideoUploading(listMediaInfo);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> mSelectedVideoPaths) {
                // If any step throws, the catch below ends the whole handler, and none of this
                // batch is uploaded, not even videos already accepted.
                try {
                    ArrayList<MediaInfo> listMediaInfo = new ArrayList<>();
                    for (String path : mSelectedVideoPaths) {
                        MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(path));
                        int duration = mp.getDuration();
                        mp.release();
                        // Same limit as for recordings: 300 whole seconds, after dividing the
                        // milliseconds by 1000 with integer division.
                        duration = duration/1000;

                        // An over-limit video is skipped with a message; the other picked videos
                        // are still uploaded.
                        if(duration > 300) {
                            Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                            continue;
                        }

                        MediaInfo mediaInfo = new MediaInfo(path);
                        mediaInfo.csMediaTitle = community.csName;
                        mediaInfo.isImage = false;
                        listMediaInfo.add(mediaInfo);
                    }
                    photoGrid.startVideoUploading(listMediaInfo);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Camera and single-pick images are copied into the cache directory under the same file name.
     * A camera original is deleted once the copy exists, and only the copy is uploaded, as a one-item list.
     */
    public void parseImageCameraResponse(String path) {
        try
        {
            File source= new File(path);
            // The copy goes to the cache root under the source's bare file name, so the source's
            // directory is not kept.
            String newPath = myContext.getCacheDir().getAbsolutePath() + "/" + source.getName();
            CommonMethods.copyFile(myContext, path, newPath);

            File file = new File(newPath);
            // If the copy did not land, nothing is uploaded and the source is kept.
            if(file.exists()){
                // Gallery picks keep their files, because only a path equal to the last camera
                // capture is deleted.
                if(path.equals(csTempCameraImagePath))
                    source.delete();

                // No orientation is read, and an empty one is passed just as for gallery picks.
                String mOrientation = "";

                if(newPath != null && newPath.length() > 0)
                {
                    ArrayList<String> mSelectedImagePaths = new ArrayList<>();
                    mSelectedImagePaths.add(newPath);
                    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                    for (String csURL : mSelectedImagePaths) {
                        MediaInfo mediaInfo = new MediaInfo(csURL, mOrientation);
                        mediaInfoList.add(mediaInfo);
                    }

                    photoGrid.startUploading(false, mediaInfoList);
                }
            }

        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    public void TakePhoto() {
        try {

            // When getting the camera file path or launching the camera throws, the error is
            // logged and no capture starts.
            File tempFile = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(tempFile.getAbsolutePath());
        } catch (Exception ex) {
            Logger.errorLog("R.id.rlHomeCamera :" + ex.getMessage());
        }
    }

    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    private void recordVideo() {
        // The same 300 used as the seconds limit in onRecordVideo is passed to the recorder.
        imageVideoPicker.recordVideo(300);
    }

    public void showFullScreenImage(int nSelectImageIndex, boolean isViewOnly)
    {
        // FullScreenImage receives the start index, the whole media list, an empty title and the
        // view-only flag.
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", nSelectImageIndex);
        intent.putExtra("mediaInfoList", community.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly", isViewOnly);

        if(community.csId != null && community.csId.length() > 0){
            // isEditable is only added for a listing that already has an id.
            intent.putExtra("isEditable", true);
        }
        fullScreenActivityResult.launch(intent);
    }

    /**
     * Runs from init inside onCreateView; the launcher must be registered before
     * showFullScreenImage can use it.
     */
    public void registerActivityResults(){

        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any other result code leaves the grid unchanged.
                        if(result.getResultCode() == Activity.RESULT_OK){
                            try {
                                ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                                // The viewer's returned list replaces the grid's, so deletions or
                                // reordering made there take effect.
                                photoGrid.updateImageList(mediaInfoList);
                                boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                                int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                                // The -1 default means the viewer sent no index; only an edited
                                // item with an index is re-uploaded, alone and with the true flag.
                                if(isEdited && nMediaIndex >= 0){
                                    ArrayList<MediaInfo> mediaInfos = new ArrayList<>();
                                    mediaInfos.add(mediaInfoList.get(nMediaIndex));
                                    photoGrid.startUploading(true, mediaInfos);
                                }
                            }
                            catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Community communityInfo);
        void onUpdate(Community communityInfo);
        void onTimerCancel();
    }
}
