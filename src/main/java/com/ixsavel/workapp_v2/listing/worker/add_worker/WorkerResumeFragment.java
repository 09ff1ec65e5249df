/*
 * Lets the user attach photos and videos to a worker listing through a draggable grid, attach a
 * single resume document, and then save the worker. Picker callbacks wrap chosen paths as
 * MediaInfo items and pass them to PhotoGrid for upload. The grid writes changes back into the
 * shared WorkerInformation, and the resume upload result is stored there too. The continue button
 * saves that record through AddEditWorkerInfo and reports it to the host listener. The host must
 * call setInitValues before the view is created, because init reads the picker, the file explorer
 * and the worker record.
 */
package com.ixsavel.workapp_v2.listing.worker.add_worker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.ixsavel.classes.DocumentInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.PhotoGrid;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.worker.AddEditWorkerInfo;
import com.ixsavel.workapp_v2.listing.worker.WorkerInformation;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WorkerResumeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WorkerResumeFragment extends Fragment implements View.OnClickListener, UploadFile.UploadFileListener{

    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Host callback that receives continue, update and timer-cancel events; set through
     * setListener.
     */
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context myContext;
    /**
     * Worker record shared by every callback here: grid changes, the resume upload, resume removal
     * and the save in moveToNextScreen all read or replace it.
     */
    WorkerInformation workerInformation;
    /**
     * Uploads the resume document; this fragment is its listener, so results arrive in
     * onFileUploadDone.
     */
    UploadFile uploadFile = null;

    ProgressDialog uploadProgressDialog;
    LayoutInflater inflater;
    PhotoGrid photoGrid;
    DNDGridView draggableGridView;
    String csTempCameraImagePath = "";
    TextView text_continue;
    TextView textDocumentPath;
    ImageView imageAdd;
    ImageVideoPicker imageVideoPicker = null;
    /**
     * Created in registerActivityResults during init, so showFullScreenImage only works after
     * onCreateView has run.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;
    FileExplorer fileExplorer = null;

    public WorkerResumeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WorkerResumeFragment.
     */
    public static WorkerResumeFragment newInstance(String param1, String param2) {
        WorkerResumeFragment fragment = new WorkerResumeFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_worker_resume, container, false);
        // parentView must be assigned before init, since init finds every view through it.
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
        this.mListener = listener;
    }
    /**
     * Must run before the fragment's view is created; init dereferences all three values without
     * null checks.
     */
    public void setInitValues(WorkerInformation information,ImageVideoPicker imageVideoPicker,FileExplorer fileExplorer){
            this.workerInformation = information;
            this.imageVideoPicker = imageVideoPicker;
            this.fileExplorer = fileExplorer;
    }
    /**
     * Order matters: the picker and file explorer get their listeners and the result launcher is
     * registered before the grid is built from workerInformation.csId and mediaInfoList.
     */
    public void init(){
        myContext = getContext();
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageAdd = (ImageView) parentView.findViewById(R.id.imageAdd);
        textDocumentPath = (TextView) parentView.findViewById(R.id.textDocumentPath);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(this);
        imageAdd.setOnClickListener(this);

        initPhotoImagePicker();
        registerActivityResults();
        initGridView();
        initFileExplorer();
    }
    public void initGridView(){
        draggableGridView = parentView.findViewById(R.id.draggableGridView);
        // The grid is capped at WorkerInformation.MAX_IMAGES items and tied to this worker's id.
        photoGrid = new PhotoGrid(getActivity(),draggableGridView, AppConstants.WORKER,WorkerInformation.MAX_IMAGES,workerInformation.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }
            @Override
            public void onGetImageFromGallery(int nMaxImageSelectCount) {
                TakePhotoFromMultiSelectGallery(nMaxImageSelectCount);
            }
            @Override
            public void onGetVideoFromCamera(int mediaSizeInMB) {

            }
            @Override
            public void onGetVideoFromGallery(int mediaSizeInMB) {
                takeVideoFromGallery();
            }

            // Keeps the record's change flag in step with the grid so the later save knows media
            // was modified.
            @Override
            public void onChangeMediaList(boolean isMediaChanged) {
                workerInformation.isMediaChanged = isMediaChanged;
            }

            // The grid's reordered or updated list replaces the record's list, which the
            // full-screen viewer and the save both read.
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> updateImageInfoList) {
                workerInformation.mediaInfoList = updateImageInfoList;
            }
            @Override
            public void onOpenFullScreen(int nIndex, boolean isViewOnly) {
                showFullScreenImage(nIndex, isViewOnly);
            }

        });

        // Seeds the grid with media already stored on the worker.
        photoGrid.initImageList(workerInformation.mediaInfoList);
    }
    public void initPhotoImagePicker(){
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {

            @Override
            public void onCaptureImage(String file) {
                parseImageCameraResponse(file);
            }

            @Override
            public void onImagePick(ArrayList<String> files) {
                // Each picked path becomes a MediaInfo with an empty second argument; the uploads
                // use the false flag, unlike re-uploads of edited images, which pass true.
                ArrayList<MediaInfo> photoList = new ArrayList<MediaInfo>();
                for (String fileURI : files)
                    photoList.add(new MediaInfo(fileURI, ""));

                // An empty selection makes no upload call.
                if (photoList.size() > 0) {
                    photoGrid.startUploading(false, photoList);
                }
            }
            @Override
            public void onSingleImagePick(String file) {
            }
            @Override
            public void onRecordVideo(String file) {
                ArrayList<MediaInfo> imageInfo = new ArrayList<MediaInfo>();
                // A null or empty path is ignored, and if MediaPlayer.create cannot open the file
                // it returns null and the video is dropped without a message.
                if (file != null && file.length() > 0) {
                    Uri uri = Uri.parse(file);
                    MediaPlayer mp = MediaPlayer.create(myContext, uri);
                    if (mp == null)
                        return;
                    int duration_millisec = mp.getDuration();
                    mp.release();
                    // Integer division truncates, so 300999 ms gives 300 s and is accepted, while
                    // 301000 ms gives 301 s and shows the five-minute toast.
                    int duration_sec = duration_millisec / 1000;
                    if (duration_sec > 300) {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    } else {
                        // Recorded videos are titled with the worker's name and flagged as
                        // non-images before upload.
                        MediaInfo imageInfo1 = new MediaInfo(file);
                        imageInfo1.csMediaTitle = workerInformation.csName;
                        imageInfo1.isImage = false;
                        imageInfo.add(imageInfo1);
                        photoGrid.startVideoUploading(imageInfo);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> files) {
                try{
                    ArrayList<MediaInfo> imageInfo = new ArrayList<MediaInfo>();
                    for(String uri : files){
                        MediaInfo imageInfo1 = new MediaInfo(uri);
                        imageInfo1.csMediaTitle = workerInformation.csName;
                        imageInfo1.isImage = false;
                        imageInfo.add(imageInfo1);
                    }
                    photoGrid.startVideoUploading(imageInfo);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Parse Image Response after photo take from camera
     *
     * @param csImageFilePath path of the captured image
     */
    public void parseImageCameraResponse(String csImageFilePath) {

        try {
            // Copy the captured image into the cache directory
            File file = new File(csImageFilePath);
            String csTargetPath = myContext.getCacheDir().getAbsolutePath() + "/" + file.getName();

            CommonMethods.copyFile(myContext, csImageFilePath, csTargetPath);

            // Runs only if copyFile returned without throwing; an exception skips both the delete
            // and the upload.
            file.delete();
            File targetFile = new File(csTargetPath);
            if (targetFile.exists() && csTargetPath != null && csTargetPath.length() > 0) {
                ArrayList<String> files = new ArrayList<>();
                files.add(csTargetPath);
                ArrayList<MediaInfo> photoList = new ArrayList<MediaInfo>();
                for (String fileURI : files)
                    photoList.add(new MediaInfo(fileURI, ""));

                photoGrid.startUploading(false, photoList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Opens multi-select image picking; results return through onImagePick.
     */
    public void TakePhotoFromMultiSelectGallery(int nMaxImageSelectCount) {
       imageVideoPicker.pickMultipleImage();
    }
    /**
     * Take Photo from camera
     */
    public void TakePhoto() {
        try {

            // The camera writes to a path from CommonMethods, and onCaptureImage later receives
            // it; any failure is only logged.
            File file = CommonMethods.getPathForCameraImage(getActivity());

            imageVideoPicker.TakePhoto(file.getAbsolutePath());
        } catch (Exception ex) {
            Logger.errorLog("R.id.rlHomeCamera :" + ex.getMessage());
        }
    }
    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    /**
     * Record a video from the camera
     */
    private void recordVideo() {
        imageVideoPicker.recordVideo(300);
    }
    /**
     * Opens the full-screen viewer with the current media list, the start index and the view-only
     * flag; edits come back through the launcher registered in registerActivityResults.
     */
    public void showFullScreenImage(int nIndex, boolean isViewOnly) {
        Intent fullScreenImage = new Intent(myContext, FullScreenImage.class);
        fullScreenImage.putExtra("imageIndex", nIndex);
        fullScreenImage.putExtra("mediaInfoList", workerInformation.mediaInfoList);
        fullScreenImage.putExtra("Title", "");
        fullScreenImage.putExtra("isViewOnly", isViewOnly);
        fullScreenActivityResult.launch(fullScreenImage);
    }

    /**
     * Replaces the record, sorts its media in place when non-empty, reseeds the grid, and when a
     * resume exists shows its name and switches the add icon to a remove icon. Needs init to have
     * run so photoGrid and the views exist.
     */
    public void updateScreenData(WorkerInformation information){
        this.workerInformation = information;
        if(workerInformation.mediaInfoList != null  && workerInformation.mediaInfoList.size() > 0)
        {
            CommonMethods.sortImageInfoList(workerInformation.mediaInfoList);
        }
        photoGrid.initImageList(workerInformation.mediaInfoList);
        if(workerInformation.resumeInfo != null){
            textDocumentPath.setText(workerInformation.resumeInfo.csDocumentName);
            imageAdd.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.cross_gray_filled, myContext));
        }

    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Continue saves the worker and reports it as a continue action rather than a plain
        // update.
        if (id == R.id.text_continue) {
            moveToNextScreen(true);
        } else if (id == R.id.imageAdd) {
            // The same icon works as a toggle: with a resume attached it offers removal, otherwise
            // it opens the file picker.
            if(workerInformation.resumeInfo != null){
                RemoveFileFromList();
            }
            else
                getFileFromStorage();
        }
    }
    /**
     * Saves the worker through AddEditWorkerInfo. A draft listing becomes under review, and the
     * host's timer is cancelled first, but only when a listener is set. The save result goes to
     * onContinueButtonPressed or onUpdate depending on isContinueClicked.
     */
    public void moveToNextScreen(boolean isContinueClicked){
        // Statuses are compared by their numeric values, so only the draft state triggers the
        // change to under review.
        if(mListener != null && workerInformation.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue()){
            mListener.onTimerCancel();
            workerInformation.eStatus = CommonMethods.ListingStatus.eUnderReview;
        }
        AddEditWorkerInfo addEditWorkerInfo = new AddEditWorkerInfo(myContext,workerInformation);
        addEditWorkerInfo.setListener(new AddEditWorkerInfo.AddEditInfoListener() {
            @Override
            public void onUpdate(WorkerInformation basicWorkerInformation) {
                if(isContinueClicked){
                    mListener.onContinueButtonPressed(basicWorkerInformation);
                }
                else
                    mListener.onUpdate(basicWorkerInformation);
            }

            @Override
            public void onError(String error) {
                // Save errors appear in a message box with an empty title.
                CommonMethods.showMessageBox("",error,myContext);
            }
        });
        addEditWorkerInfo.addEditInfo();
    }
    public WorkerInformation getBasicWorkerInformation(){
       return workerInformation;
    }
    @Override
    public void onFileUploadDone(JSONObject response) {
        try{
            // The response must contain largeDocumentURL; if it doesn't, the JSONException message
            // is shown and the record keeps its old resume.
            String documentURl = response.getString("largeDocumentURL");
            String fileName = CommonMethods.getFileNameFromPath(documentURl);
            // The displayed name is taken from the URL's path, and the first DocumentInfo field is
            // left empty.
            workerInformation.resumeInfo = new DocumentInfo("",fileName,documentURl);
            textDocumentPath.setText(workerInformation.resumeInfo.csDocumentName);
            // Switching to the cross icon makes the next tap on imageAdd offer removal instead of
            // upload.
            imageAdd.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.cross_gray_filled, myContext));
        } catch (JSONException e) {
            CommonMethods.showMessageBox("",e.getMessage(),myContext);
        }
    }

    @Override
    public void onFileUploadFailed() {

    }

    @Override
    public void onImageUploadDone(JSONObject response) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(WorkerInformation information);
        void onTimerCancel();
        void onUpdate(WorkerInformation information);
    }
    /**
     * Asks for confirmation and, on yes, deletes the stored resume through AddEditWorkerInfo; no
     * sets nothing and just closes the dialog.
     */
    public void RemoveFileFromList(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(myContext.getResources().getString(R.string.id_delete_file_text));
            builder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The URL is read before the delete starts, while resumeInfo is still set.
                    String filePath = workerInformation.resumeInfo.csDocumentURL;
                    AddEditWorkerInfo worker = new AddEditWorkerInfo(myContext,workerInformation);
                    worker.setListener(new AddEditWorkerInfo.AddEditInfoListener() {
                        @Override
                        public void onUpdate(WorkerInformation information) {
                            // The record returned by the delete replaces the local one, and the
                            // label and icon reset so the next tap picks a file again; errors are
                            // ignored.
                            workerInformation = information;
                            textDocumentPath.setText(getResources().getString(R.string.id_upload_resume));
                            imageAdd.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.new_add_icon, myContext));
                        }

                        @Override
                        public void onError(String error) {

                        }
                    });
                    worker.DeleteFile(filePath);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(myContext.getResources().getString(R.string.id_no),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void getFileFromStorage() {
        // The picker opens on Android 13 or later, or on older versions only when storage
        // permission is already granted; below 13 without permission nothing happens here.
        if (!(CommonMethods.isBuildBelowAndroid13() && !PermissionUtils.checkStoragePermission(myContext)))
            fileExplorer.getFilesList();
    }
    public void initFileExplorer() {
        fileExplorer.setListener(new FileExplorer.FileExplorerListener() {
            @Override
            public void onFileSelect(String fileURL) {
                // The MIME type depends only on the extension: pdf in any letter case sends
                // application/pdf, and anything else, such as docx, sends application/msword.
                File file = new File(fileURL);
                String extension = CommonMethods.getFileExt(file.getName());

                String type;
                if (extension.equalsIgnoreCase("PDF")) {
                    type = "application/pdf";
                } else {
                    type = "application/msword";
                }
                // The upload is filed under the worker category, and its result arrives in
                // onFileUploadDone.
                uploadFile.uploadImageOrFile(file, AppConstants.WORKER, type, extension, false);
            }
        });
    }
    /**
     * Handles the full-screen viewer's result, but only for RESULT_OK. The returned list replaces
     * the grid's contents, and if the viewer marked an item as edited, only that item is uploaded
     * again with the true flag. Missing data or a bad index throws inside the try and is only
     * printed.
     */
    public void registerActivityResults(){
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {

                    try {
                        // Unchecked cast: the extra is expected to be the same ArrayList of
                        // MediaInfo that showFullScreenImage sent.
                        ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                        photoGrid.updateImageList(mediaInfoList);

                        boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                        // The default of -1 means no edited index, so no re-upload happens even if
                        // isEdited is true.
                        int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                        if (isEdited && nMediaIndex >= 0) {
                            ArrayList<MediaInfo> editedMediaList = new ArrayList<MediaInfo>();
                            editedMediaList.add(mediaInfoList.get(nMediaIndex));
                            photoGrid.startUploading(true, editedMediaList);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
