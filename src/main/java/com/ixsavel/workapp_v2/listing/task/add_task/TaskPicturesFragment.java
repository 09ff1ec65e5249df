/*
 * Runs the pictures step of adding or editing a task: it shows the task's images and videos in a
 * drag-and-drop grid, sends the grid's requests for camera, gallery, recording and full-screen
 * viewing to the shared picker or a full-screen activity, and hands picked files back to the grid
 * for upload. The grid's callbacks write the media list and change flag straight into the shared
 * taskInfo object, which the continue step later saves or passes on. setInitValues has to be
 * called before the view is created, because init reads both taskInfo and imageVideoPicker. When
 * the task is new or still a draft, continuing saves it first through AddEditTaskInfo; an existing
 * non-draft task goes straight to the listener.
 */
package com.ixsavel.workapp_v2.listing.task.add_task;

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
import com.ixsavel.workapp_v2.listing.task.AddEditTaskInfo;
import com.ixsavel.workapp_v2.listing.task.TaskInfo;

import java.io.File;
import java.util.ArrayList;

public class TaskPicturesFragment extends Fragment implements View.OnClickListener
{
    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String csTempCameraImagePath = "";
    TextView text_continue;
    private View parentView;

    DNDGridView draggableGridView;
    PhotoGrid photoGrid;

    private Context myContext;

    TaskInfo taskInfo;
    ImageVideoPicker imageVideoPicker;
    /**
     * Set by registerActivityResults during onCreateView; showFullScreenImage launches through it,
     * so it stays null until the view exists.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;

    private OnFragmentInteractionListener mListener;

    public TaskPicturesFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with both strings in its arguments bundle, so they survive the fragment
     * being recreated.
     */
    public static TaskPicturesFragment newInstance(String param1, String param2) {
        TaskPicturesFragment fragment = new TaskPicturesFragment();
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
                             Bundle savedInstanceState)
    {

        // The layout is inflated before init because init looks up every view through parentView.
        parentView = inflater.inflate(R.layout.fragment_task_pictures, container, false);
        init();
        return parentView;
    }

    /**
     * Forwards the uri only when a listener has been set; otherwise the call does nothing.
     */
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
     * Must run before the view is created, since init, initGridView and initPhotoImagePicker
     * dereference both fields.
     */
    public void setInitValues(TaskInfo taskInfo, ImageVideoPicker imageVideoPicker)
    {
        this.taskInfo = taskInfo;
        this.imageVideoPicker = imageVideoPicker;
    }
    /**
     * Wires the continue button, then the grid (which needs taskInfo), then the picker callbacks,
     * then the full-screen result launcher.
     */
    public void init()
    {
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

        // The grid is limited to TaskInfo.MAX_IMAGES items and is tied to the task's id, which is
        // empty for a task not yet saved.
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.TASK, TaskInfo.MAX_IMAGES, taskInfo.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener()
        {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> mediaList)
            {
                // The grid owns the list; each update replaces taskInfo's list with the grid's
                // current one, so later saves see the new order and contents.
                taskInfo.mediaInfoList = mediaList;
            }

            @Override
            public void onGetImageFromCamera()
            {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int count)
            {
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int videoCount)
            {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int videoCount)
            {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int position, boolean isViewOnly)
            {
                showFullScreenImage(position, isViewOnly);
            }

            @Override
            public void onChangeMediaList(boolean isMediaChanged)
            {
                taskInfo.isMediaChanged = isMediaChanged;
            }
        });
    }

    /**
     * Swaps in a new task and reloads the grid; sorting is skipped for a null or empty list, and
     * the list is passed to the grid as it is.
     */
    public void updateScreenData(TaskInfo taskInfo)
    {
        this.taskInfo = taskInfo;
        if(taskInfo.mediaInfoList != null && taskInfo.mediaInfoList.size() > 0)
        {
            CommonMethods.sortImageInfoList(taskInfo.mediaInfoList);
        }
        photoGrid.initImageList(taskInfo.mediaInfoList);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_continue) {
            moveToNextScreen(true);
        }
    }

    /**
     * An existing task (non-empty id) whose status is not draft goes straight to the listener with
     * no save. Any other task is saved first. For example, a new task with an empty id and draft
     * status cancels the timer, becomes eUnderReview and is saved, and the listener is called only
     * after the save succeeds. isContinueClicked decides between onContinueButtonPressed and
     * onUpdate.
     */
    public void moveToNextScreen(boolean isContinueClicked)
    {
        if(taskInfo.csId != null && taskInfo.csId.length() > 0 && taskInfo.eStatus.getValue() != CommonMethods.ListingStatus.eDraft.getValue())
        {
            if (isContinueClicked)
            {
                mListener.onContinueButtonPressed(taskInfo);
            } else
            {
                mListener.onUpdate(taskInfo);
            }

        }
        else
        {
            // Captured so onError can put the status back if the save fails after a draft was
            // promoted.
            final CommonMethods.ListingStatus previousStatus = taskInfo.eStatus;
            // Only a draft is promoted to under review; a new task with another status keeps it
            // and is still saved.
            if(mListener != null && taskInfo.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue())
            {
                mListener.onTimerCancel();
                taskInfo.eStatus = CommonMethods.ListingStatus.eUnderReview;
            }
            AddEditTaskInfo addEditTaskInfo = new AddEditTaskInfo(myContext, taskInfo);
            addEditTaskInfo.setListener(new AddEditTaskInfo.AddEditInfoListener()
            {
                @Override
                public void onUpdate(TaskInfo taskInfo) {

                    if (isContinueClicked) {
                        mListener.onContinueButtonPressed(taskInfo);
                    } else {
                        mListener.onUpdate(taskInfo);
                    }
                }

                @Override
                public void onError(String message) {
                    // Rolls back the draft-to-review change so a retry sees the original status
                    // again.
                    taskInfo.eStatus = previousStatus;
                    CommonMethods.showMessageBox("", message, myContext);
                }
            });

            addEditTaskInfo.addEditInfo();
        }
    }
    public TaskInfo getTaskInfoForPictures()
    {
        return taskInfo;
    }

    public void initPhotoImagePicker()
    {
        // Every result from the picker comes back through these callbacks and ends in one of the
        // grid's upload calls.
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String responseUri) {

                parseImageCameraResponse(responseUri);
            }

            @Override
            public void onImagePick(ArrayList<String> arrOfPath)
            {
                // Each picked path is wrapped as a MediaInfo with an empty second argument;
                // nothing is uploaded when the list is empty.
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for(String path: arrOfPath)
                {
                    mediaInfoList.add(new MediaInfo(path, ""));
                }

                if(mediaInfoList.size() > 0)
                {
                    // Uses the false flag, unlike the true passed for edited media in the
                    // full-screen result handler.
                    photoGrid.startUploading(false, mediaInfoList);
                }
            }

            @Override
            public void onSingleImagePick(String response)
            {
                parseImageCameraResponse(response);
            }

            @Override
            public void onRecordVideo(String videoPath)
            {
                ArrayList<MediaInfo> arrMediaInfo = new ArrayList<>();
                if (videoPath != null && videoPath.length() > 0)
                {
                    // MediaPlayer is used only to read the duration; a null player means the file
                    // could not be opened, and the video is dropped without any message.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
                    if (mp == null)
                    {
                        return;
                    }
                    int duration = mp.getDuration();
                    mp.release();
                    // getDuration returns milliseconds and the division is integer. For example,
                    // 300999 ms gives 300 and is accepted, while 301000 ms gives 301 and shows the
                    // toast.
                    long oneSecond = 1000;
                    // videos longer than five minutes are rejected
                    if (duration / oneSecond > 300)
                    {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        MediaInfo mediaInfo = new MediaInfo(videoPath);
                        mediaInfo.csMediaTitle = taskInfo.csName;
                        mediaInfo.isImage = false;
                        arrMediaInfo.add(mediaInfo);
                        photoGrid.startVideoUploading(arrMediaInfo);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> arrOfPath)
            {
                // Any exception while building the list is printed and nothing is uploaded.
                try
                {
                    ArrayList<MediaInfo> arrMediaInfo = new ArrayList<>();
                    for(String path: arrOfPath)
                    {
                        MediaInfo mediaInfo = new MediaInfo(path);
                        mediaInfo.csMediaTitle = taskInfo.csName;
                        mediaInfo.isImage = false;
                        arrMediaInfo.add(mediaInfo);
                    }
                    photoGrid.startVideoUploading(arrMediaInfo);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the captured or picked file into the app's cache directory under the same name,
     * deletes the source, then uploads the copy only if it exists. Exceptions are printed and the
     * image is skipped.
     */
    public void parseImageCameraResponse(String responseUri)
    {
        try {
            File file = new File(responseUri);
            String fullFilePath = myContext.getCacheDir().getAbsolutePath() + "/" + file.getName();
            CommonMethods.copyFile(myContext, responseUri , fullFilePath);
            file.delete();

            ArrayList<String> arrOfImagePath = new ArrayList<>();
            File file1 = new File(fullFilePath);

            if (file1.exists() && fullFilePath != null && fullFilePath.length() > 0) {
                arrOfImagePath.add(fullFilePath);

                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for(String path: arrOfImagePath)
                {
                    mediaInfoList.add(new MediaInfo(path, ""));
                }
                photoGrid.startUploading(false, mediaInfoList);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Selected images come back through onImagePick.
     */
    public void TakePhotoFromMultiSelectGallery()
    {
        imageVideoPicker.pickMultipleImage();
    }
    /**
     * Asks CommonMethods for a target file and hands its absolute path to the picker; the result
     * arrives through onCaptureImage. Failures are logged, not rethrown.
     */
    public void TakePhoto()
    {
        try {
            File photoFile = null;

            photoFile = CommonMethods.getPathForCameraImage(getActivity());

            imageVideoPicker.TakePhoto(photoFile.getAbsolutePath());
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    public void takeVideoFromGallery()
    {
        imageVideoPicker.pickVideoFromGallery();
    }

    /**
     * The limit of 300 passed here is the same figure as the seconds limit checked in
     * onRecordVideo.
     */
    private void recordVideo()
    {
        imageVideoPicker.recordVideo(300);
    }

    /**
     * Passes the task's whole media list and the tapped index. isEditable is added only for a task
     * that already has an id, so the extra is missing for new tasks.
     */
    public void showFullScreenImage(int imageIndex, boolean isViewOnly)
    {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", imageIndex);
        intent.putExtra("mediaInfoList", taskInfo.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly", isViewOnly);
        if(taskInfo.csId != null && taskInfo.csId.length() > 0)
        {
            intent.putExtra("isEditable", true);
        }
        fullScreenActivityResult.launch(intent);
    }

    /**
     * On RESULT_OK the grid's list is replaced by the one returned from the full-screen activity.
     * If the item at nMediaIndex was edited, it alone is uploaded again with the true flag. Other
     * result codes are ignored, and exceptions such as missing result data are printed.
     */
    public void registerActivityResults()
    {
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result)
            {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                        photoGrid.updateImageList(mediaInfoList);

                        boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                        int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);

                        if(isEdited && nMediaIndex >= 0)
                        {
                            ArrayList<MediaInfo> editedMediaList = new ArrayList<>();
                            editedMediaList.add(mediaInfoList.get(nMediaIndex));
                            photoGrid.startUploading(true, editedMediaList);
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
     * Callbacks the host implements to get the result of this step. onTimerCancel is called only
     * when a draft task is promoted during continue.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(TaskInfo taskInfo);

        void onTimerCancel();

        void onUpdate(TaskInfo taskInfo);
    }
}
