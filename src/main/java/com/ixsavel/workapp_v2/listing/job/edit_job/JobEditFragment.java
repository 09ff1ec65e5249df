/*
 * Hosts the screen for editing a job listing. It builds a basic-info view, a salary and data view,
 * a contact layout and a draggable photo grid inside one inflated layout, all working on a shared
 * JobInfo. Media chosen from the camera, gallery or file explorer flows through the injected
 * ImageVideoPicker and FileExplorer into the photo grid or the basic view. The continue button
 * merges the edited fields into one JobInfo, submits it through AddEditJobInfo, and passes the
 * server's reply to the listener. setInitValues must run before the view is created, and
 * updateScreenData must run only after that.
 */
package com.ixsavel.workapp_v2.listing.job.edit_job;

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

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.PhotoGrid;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.job.AddEditJobInfo;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.job.job_fragment_view.JobBasicView;
import com.ixsavel.workapp_v2.listing.job.job_fragment_view.JobDataView;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps the views and the picker helpers it creates as fields, so later callbacks and
 * updateScreenData can reach them after init has run.
 */
public class JobEditFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Public and null until contactInfoInit runs, so callers outside the fragment may read it only
     * after onCreateView.
     */
    public  ContactLayout contactLayout = null;
    View FragmentView;
    Context myContext;
    LayoutInflater inflater;
    TextView text_continue;
    /**
     * Every sub-view reads this shared job and several callbacks write to it, so replacing the
     * reference changes what later callbacks modify.
     */
    JobInfo jobInfo;
    ArrayList<TeamMember> teamMembers = new ArrayList<>();
    JobBasicView jobBasicView = null;
    JobDataView jobDataView = null;
    DNDGridView draggableGridView;
    String csTempCameraImagePath = "";
    PhotoGrid photoGrid;
    ImageVideoPicker imageVideoPicker = null;
    /**
     * Stays null until registerActivityResults runs, so showFullScreenImage depends on that method
     * having been called first.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;
    FileExplorer fileExplorer = null;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    public JobEditFragment() {

    }

    /**
     * Stores both strings in the argument bundle, so they survive the fragment being recreated and
     * are read back in onCreate.
     */
    public static JobEditFragment newInstance(String param1, String param2) {
        JobEditFragment fragment = new JobEditFragment();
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
        // The root view is stored before init, because every init step looks up its child views
        // through FragmentView.
        FragmentView= inflater.inflate(R.layout.fragment_job_edit_info, container, false);
        init();
        return FragmentView;
    }

    /**
     * The listener is not checked for null when a save succeeds, so it should be set before the
     * continue button can be pressed.
     */
    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Must run before onCreateView. initGridView dereferences jobInfo, and initPhotoImagePicker
     * dereferences imageVideoPicker. The fileExplorer, made by the activity while it was created,
     * gets its listener in initFileExplorer.
     */
    public void setInitValues(JobInfo job, ImageVideoPicker imageVideoPicker, FileExplorer fileExplorer) {
        jobInfo = job;
        this.imageVideoPicker = imageVideoPicker;
        this.fileExplorer = fileExplorer;
    }

    /**
     * Dereferences contactLayout and photoGrid without checks, so it may only run after
     * onCreateView has built them; the two sub-views are null-checked.
     */
    public void updateScreenData(JobInfo job, ArrayList<TeamMember> members) {
        this.jobInfo = job;
        this.teamMembers = members;

        if (this.jobBasicView != null) {
            this.jobBasicView.UpdateInfo(job);
        }
        if (this.jobDataView != null) {
            this.jobDataView.UpdateInfo(job);
        }

        this.contactLayout.initEnquireSpinner(members);
        if(job.contactInfo != null) {
            this.contactLayout.updateContactInfo(job.contactInfo);
        }

        // Sorts the media list in place before the grid shows it, so the grid and jobInfo share
        // the sorted order; an empty or null list skips sorting.
        if(job.mediaInfoList != null && job.mediaInfoList.size()>0)
        {
            CommonMethods.sortImageInfoList(job.mediaInfoList);
        }
        this.photoGrid.initImageList(job.mediaInfoList);
    }

    public void updateAddressInfo(AddressInfo addressInfo) {
        jobInfo.addressInfo = addressInfo;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(JobInfo myJob);
    }

    /**
     * The order matters: myContext and inflater are set first because each later step uses them,
     * and the grid and picker steps need jobInfo and imageVideoPicker from setInitValues.
     */
    public void init()
    {
        myContext=getActivity();
        inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        text_continue=(TextView)FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        basicViewInit();
        viewPriceInit();
        contactInfoInit();
        initGridView();
        initPhotoImagePicker();
        initFileExplorer();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_continue) {
            moveToNextScreen();
        }
    }

    /**
     * Builds the basic info view over the job, passing true to BasicInfoInit, and routes its
     * attachment request to the file explorer through getFileFromStorage.
     */
    public void basicViewInit() {
        jobBasicView = new JobBasicView(myContext);
        View basicJobView = (View) FragmentView.findViewById(R.id.job_basic_view);
        jobBasicView.BasicInfoInit(basicJobView,jobInfo, true);

        if(jobBasicView != null)
        {
            jobBasicView.UpdateInfo(jobInfo);
        }
        jobBasicView.setListener(new JobBasicView.JobBasicInfoListener() {
            @Override
            public void onAttachmentOption() {
                getFileFromStorage();
            }
        });
    }

    /**
     * The data view gets the same job, and moveToNextScreen later copies its salary, address,
     * closing date and visibility fields back out.
     */
    public void viewPriceInit() {
        jobDataView = new JobDataView(myContext);
        View basicJobView = (View) FragmentView.findViewById(R.id.job_data_view);
        jobDataView.dataInfoInit(basicJobView,jobInfo);
    }

    /**
     * Sets up the contact layout with its phone section hidden and its labels taken from string
     * resources; the enquire spinner and contact values are filled later by updateScreenData.
     */
    public void contactInfoInit()
    {
        contactLayout = new ContactLayout(myContext);
        View contactView	= FragmentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(contactView,inflater);
        contactLayout.hidePhoneLayout();
        contactLayout.setContactNameLabel(getResources().getString(R.string.id_contact_name));
        contactLayout.setContactPhoneLabel(getResources().getString(R.string.id_contact_phone_number));
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
        contactLayout.setWebsiteLabel(getResources().getString(R.string.id_contact_website));
    }

    /**
     * Takes the basic view's JobInfo as the base and overlays the salary, address, closing date
     * and visibility fields from the data view, plus the contact fields. If either view returns
     * null, the save is abandoned without a message.
     */
    public void moveToNextScreen()
    {
        if (jobBasicView.getJobInfo() != null) {
            jobInfo = jobBasicView.getJobInfo();
            if (jobInfo == null) {
                return;
            }

            JobInfo jobDataInfo = jobDataView.getJobInfo();
            if (jobDataInfo == null) {
                return;
            }

            jobInfo.nSalary = jobDataInfo.nSalary;
            jobInfo.nJobMinSalary = jobDataInfo.nJobMinSalary;
            jobInfo.nJobMaxSalary = jobDataInfo.nJobMaxSalary;
            jobInfo.paymentInterval = jobDataInfo.paymentInterval;
            jobInfo.currencyCountry = jobDataInfo.currencyCountry;

            jobInfo.addressInfo = jobDataInfo.addressInfo;
            jobInfo.nClosingDateTime = jobDataInfo.nClosingDateTime;
            jobInfo.visibilityOption = jobDataInfo.visibilityOption;
            jobInfo.contactInfo = contactLayout.getContactInfo();
            // Each save from this screen marks the listing as under review, whatever its earlier
            // status.
            jobInfo.eStatus = CommonMethods.ListingStatus.eUnderReview;

            // The save runs through AddEditJobInfo, and only its onUpdate callback forwards the
            // returned job to the listener; an error reaches onError, which does nothing.
            final AddEditJobInfo addEditJobInfo = new AddEditJobInfo(myContext,jobInfo);
            addEditJobInfo.setListener(new AddEditJobInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(JobInfo responseJob) {
                    mListener.onContinueButtonPressed(responseJob);
                }
                @Override
                public void onError(String error) {
                }
            });
            addEditJobInfo.addEditInfo();
        }
    }

    /**
     * Creates the photo grid with the job option id, the image limit from JobInfo and the job id,
     * and sends each grid request to the matching picker method. Grid changes are written straight
     * back into jobInfo.
     */
    public void initGridView()
    {
        draggableGridView = (DNDGridView)FragmentView.findViewById(R.id.draggableGridView);
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, ListingOptions.getJobOption(myContext).csOptionID, JobInfo.MAX_IMAGES, jobInfo.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> mediaInfoList) {
                jobInfo.mediaInfoList = mediaInfoList;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int availableLength) {
                // The available slot count passed by the grid is not forwarded, so the
                // multi-select picker receives no limit from here.
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int currentSize) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int currentSize) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int index, boolean isViewOnly) {
                showFullScreenImage(index, isViewOnly);
            }

            @Override
            public void onChangeMediaList(boolean isMediaChanged) {
                jobInfo.isMediaChanged = isMediaChanged;
            }
        });
        photoGrid.initImageList(jobInfo.mediaInfoList);
    }

    /**
     * Replaces any earlier listener on the shared picker, so results reach this fragment's grid
     * only while it is the latest to call this.
     */
    public void initPhotoImagePicker() {
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String path) {
                parseImageCameraResponse(path);
            }

            // Every picked path becomes a MediaInfo with an empty second argument, and an empty
            // pick uploads nothing.
            @Override
            public void onImagePick(ArrayList<String> imagesList) {
                ArrayList<MediaInfo> imageInfoList = new ArrayList<>();
                for(String imagePath : imagesList){
                    imageInfoList.add(new MediaInfo(imagePath, ""));
                }
                if(imageInfoList.size() > 0)
                    photoGrid.startUploading(false, imageInfoList);
            }

            @Override
            public void onSingleImagePick(String path) {
                parseImageCameraResponse(path);
            }

            @Override
            public void onRecordVideo(String videoPath) {
                ArrayList<MediaInfo> videoInfoList = new ArrayList<>();
                if (videoPath != null && videoPath.length() > 0) {

                    // MediaPlayer.create returns null when the file cannot be opened, and in that
                    // case the recorded video is dropped without a message.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
                    if (mp == null) {
                        return;
                    }
                    // The duration is in milliseconds and integer division truncates it, so 300900
                    // ms counts as 300 seconds and is accepted, while 301000 ms gives 301 and is
                    // rejected.
                    int duration = mp.getDuration();
                    mp.release();
                    // Videos longer than five minutes are rejected
                    if ((duration / 1000) > 300) {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    } else {
                        MediaInfo imgbj = new MediaInfo(videoPath);
                        // Videos take the job's name as their media title, and isImage is cleared
                        // so the grid treats them as video.
                        imgbj.csMediaTitle = jobInfo.csName;
                        imgbj.isImage = false;
                        videoInfoList.add(imgbj);
                        photoGrid.startVideoUploading(videoInfoList);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> videosList) {
                // A single video over 300 seconds ends the whole pick with no toast, and none of
                // the list is uploaded, including videos checked before it; a failure while
                // reading a file is caught and printed.
                try {
                    ArrayList<MediaInfo> videoInfoList = new ArrayList<>();
                    for(String videoPath : videosList){
                        MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
                        int duration = mp.getDuration();
                        mp.release();
                        if ((duration / 1000) > 300) {
                            return;
                        } else {
                            MediaInfo imgbj = new MediaInfo(videoPath);
                            imgbj.csMediaTitle = jobInfo.csName;
                            imgbj.isImage = false;
                            videoInfoList.add(imgbj);
                        }
                    }
                    photoGrid.startVideoUploading(videoInfoList);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the captured or picked image into the app cache directory under the same file name,
     * deletes the source, and uploads the cached copy as a one-item list. For example, a source
     * named img_01.jpg becomes the cache path ending in /img_01.jpg.
     */
    public void parseImageCameraResponse(String path)
    {
        try
        {
            File file = new File(path);
            String cachePath = myContext.getCacheDir().getAbsolutePath() +"/"+file.getName();

            CommonMethods.copyFile(myContext, path, cachePath);
            file.delete();

            File cacheFile = new File(cachePath);
            // Uploads only if the copy produced a file, so a failed copy leaves the grid unchanged
            // while the source has already been deleted.
            if(cacheFile.exists()) {
                if (cachePath != null && cachePath.length() > 0) {
                    ArrayList<String> imagesList = new ArrayList<>();
                    imagesList.add(cachePath);
                    ArrayList<MediaInfo> imageInfoList = new ArrayList<>();
                    for(String imagePath : imagesList){
                        imageInfoList.add(new MediaInfo(imagePath, ""));
                    }
                    photoGrid.startUploading(false, imageInfoList);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    /**
     * Asks CommonMethods for a camera output file and hands its absolute path to the picker; any
     * failure is only logged, so no photo is taken.
     */
    public void TakePhoto() {
        try {
            File profileImageFile = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(profileImageFile.getAbsolutePath());
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    private void recordVideo() {
        // The 300 passed here matches the 300-second limit that onRecordVideo checks after
        // recording.
        imageVideoPicker.recordVideo(300);
    }

    /**
     * Sends the current media list and the chosen index to the full-screen viewer. isEditable is
     * only added when the job already has a non-empty id, so a new job's media opens without that
     * extra.
     */
    public void showFullScreenImage(int selectedPos, boolean isViewOnly) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", selectedPos);
        intent.putExtra("mediaInfoList", jobInfo.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly", isViewOnly);
        if (jobInfo.csId != null && jobInfo.csId.length() > 0) {
            intent.putExtra("isEditable", true);
        }
        fullScreenActivityResult.launch(intent);
    }

    /**
     * registerForActivityResult must be called before the fragment is created, so this method has
     * to run early in the fragment's life for the launcher to be usable.
     */
    public void registerActivityResults() {
        fullScreenActivityResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            try {
                                // The viewer returns the whole media list, which replaces the
                                // grid's list before any single item is uploaded again.
                                ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                                photoGrid.updateImageList(mediaInfoList);

                                boolean isEditDelete = result.getData().getBooleanExtra("isEdited", false);
                                int mediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                                // Only when the viewer reports an edit and a valid index is that
                                // one item uploaded again, with true passed as the first argument
                                // to mark it as a modified item.
                                if(isEditDelete && mediaIndex >= 0)
                                {
                                    ArrayList<MediaInfo> modifiedMediaList = new ArrayList<>();
                                    modifiedMediaList.add(mediaInfoList.get(mediaIndex));
                                    photoGrid.startUploading(true, modifiedMediaList);
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Below Android 13 the file list is opened only if the storage permission check passes, and
     * nothing else happens here when it fails. From Android 13 on, the list opens without that
     * check.
     */
    public void getFileFromStorage()
    {
        if (CommonMethods.isBuildBelowAndroid13()) {
            if (PermissionUtils.checkStoragePermission(myContext)) {
                fileExplorer.getFilesList();
            }
        } else {
            fileExplorer.getFilesList();
        }
    }

    /**
     * A selected file is handed to the basic view with the extension taken from its name, so the
     * upload happens through that view rather than the photo grid.
     */
    public void initFileExplorer() {
        fileExplorer.setListener(new FileExplorer.FileExplorerListener() {
            @Override
            public void onFileSelect(String filePath) {
                File file = new File(filePath);
                jobBasicView.UploadJobFile(filePath, CommonMethods.getFileExt(file.getName()));
            }
        });
    }
}
