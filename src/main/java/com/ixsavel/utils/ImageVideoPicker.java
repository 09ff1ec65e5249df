package com.ixsavel.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.EventListener;

/**
 * Takes photos and videos with the camera and picks them from the gallery for the activity it is
 * made with. Results come back as file paths through ImageVideoPickerListener, on the main thread,
 * and only when the user did not cancel.
 * The camera writes straight to its file. A picked item is copied from its content Uri into the
 * "picker" folder of the app cache, so the path is a file the app owns: callers may move or delete
 * it, and a video path can be given to MediaPlayer. Copies run off the main thread.
 * Permissions are the caller's job. Results arrive through a headless framework fragment, which
 * works with plain activities as well, so the picker can be made at any time.
 */
public class ImageVideoPicker {

    private static final String FRAGMENT_TAG = "ImageVideoPicker";
    private static final String FILE_PROVIDER_AUTHORITY = "com.ixsavel.workapp.provider";
    private static final String PICKER_FOLDER = "picker";

    // Request codes; each tells onPickerResult which callback to use.
    private static final int TAKE_PHOTO = 1;
    private static final int RECORD_VIDEO = 2;
    private static final int PICK_SINGLE_IMAGE = 3;
    private static final int PICK_MULTIPLE_IMAGE = 4;
    private static final int PICK_VIDEO = 5;
    private static final int PICK_SINGLE_VIDEO = 6;

    private Activity activity;
    private ImageVideoPickerListener imageVideoPickerListener = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * File the camera writes to, kept until its result arrives.
     */
    private String csCameraFilePath = "";

    public ImageVideoPicker(Context context) {
        activity = (Activity) context;
    }

    public void setListener(ImageVideoPickerListener listener) {
        imageVideoPickerListener = listener;
    }

    /**
     * The camera saves the photo to csImagePath (a file under a FileProvider path); the result is
     * onCaptureImage(csImagePath).
     */
    public void TakePhoto(String csImagePath) {
        csCameraFilePath = csImagePath;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(new File(csImagePath)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startPicker(intent, TAKE_PHOTO);
    }

    /**
     * Records at most nMaxSeconds of high-quality video into the picker folder; the result is
     * onRecordVideo(path).
     */
    public void recordVideo(int nMaxSeconds) {
        File videoFile = new File(getPickerFolder(), "VID_" + System.currentTimeMillis() + ".mp4");
        csCameraFilePath = videoFile.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getFileUri(videoFile));
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, nMaxSeconds);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startPicker(intent, RECORD_VIDEO);
    }

    /**
     * Result: onSingleImagePick(path).
     */
    public void pickSingleImage() {
        startPicker(getContentIntent("image/*", false), PICK_SINGLE_IMAGE);
    }

    /**
     * Result: onImagePick(paths).
     */
    public void pickMultipleImage() {
        startPicker(getContentIntent("image/*", true), PICK_MULTIPLE_IMAGE);
    }

    /**
     * Result: onVideoPick(paths).
     */
    public void pickVideoFromGallery() {
        startPicker(getContentIntent("video/*", true), PICK_VIDEO);
    }

    /**
     * Result: onVideoPick with a one-item list.
     */
    public void pickSingleVideoFromGallery() {
        startPicker(getContentIntent("video/*", false), PICK_SINGLE_VIDEO);
    }

    private Intent getContentIntent(String csMimeType, boolean isMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(csMimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isMultiple);
        return intent;
    }

    private Uri getFileUri(File file) {
        return FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
    }

    private File getPickerFolder() {
        File folder = new File(activity.getCacheDir(), PICKER_FOLDER);
        folder.mkdirs();
        return folder;
    }

    /**
     * Starts the intent from the activity's result fragment, adding the fragment on first use.
     */
    @SuppressWarnings("deprecation")
    private void startPicker(Intent intent, int nRequestCode) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        PickerResultFragment resultFragment = (PickerResultFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (resultFragment == null) {
            resultFragment = new PickerResultFragment();
            fragmentManager.beginTransaction().add(resultFragment, FRAGMENT_TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        resultFragment.imageVideoPicker = this;
        resultFragment.startActivityForResult(intent, nRequestCode);
    }

    private void onPickerResult(final int nRequestCode, int nResultCode, Intent data) {
        if (nResultCode != Activity.RESULT_OK || imageVideoPickerListener == null)
            return;

        if (nRequestCode == TAKE_PHOTO) {
            imageVideoPickerListener.onCaptureImage(csCameraFilePath);
            return;
        }

        // Picked items are copied, and some camera apps ignore EXTRA_OUTPUT for video and only
        // return a Uri, so the rest runs off the main thread.
        final String csRecordedPath = csCameraFilePath;
        final ArrayList<Uri> uriList = new ArrayList<Uri>();
        if (data != null && data.getClipData() != null) {
            ClipData clipData = data.getClipData();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uriList.add(clipData.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uriList.add(data.getData());
        }

        new Thread(new Runnable() {
            public void run() {
                final ArrayList<String> pathList = new ArrayList<String>();
                if (nRequestCode == RECORD_VIDEO && new File(csRecordedPath).length() > 0) {
                    pathList.add(csRecordedPath);
                } else {
                    boolean isImage = nRequestCode == PICK_SINGLE_IMAGE || nRequestCode == PICK_MULTIPLE_IMAGE;
                    for (int i = 0; i < uriList.size(); i++) {
                        String csPath = copyToPickerFolder(uriList.get(i), i, isImage);
                        if (csPath != null)
                            pathList.add(csPath);
                    }
                }

                mainHandler.post(new Runnable() {
                    public void run() {
                        deliverResult(nRequestCode, pathList);
                    }
                });
            }
        }).start();
    }

    private void deliverResult(int nRequestCode, ArrayList<String> pathList) {
        if (nRequestCode == PICK_MULTIPLE_IMAGE) {
            imageVideoPickerListener.onImagePick(pathList);
        } else if (nRequestCode == PICK_VIDEO || nRequestCode == PICK_SINGLE_VIDEO) {
            imageVideoPickerListener.onVideoPick(pathList);
        } else if (pathList.size() > 0) {
            if (nRequestCode == PICK_SINGLE_IMAGE)
                imageVideoPickerListener.onSingleImagePick(pathList.get(0));
            else
                imageVideoPickerListener.onRecordVideo(pathList.get(0));
        }
    }

    /**
     * Copies the content of uri into a new file of the picker folder and returns its path, or
     * null when the content cannot be read. The extension follows the MIME type.
     */
    private String copyToPickerFolder(Uri uri, int nIndex, boolean isImage) {
        String csExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(activity.getContentResolver().getType(uri));
        if (csExtension == null)
            csExtension = isImage ? "jpg" : "mp4";
        File file = new File(getPickerFolder(), (isImage ? "IMG_" : "VID_") + System.currentTimeMillis() + "_" + nIndex + "." + csExtension);

        try (InputStream inputStream = activity.getContentResolver().openInputStream(uri);
             OutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int nRead;
            while ((nRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, nRead);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.errorLog("ImageVideoPicker copy failed = " + e.getMessage());
            file.delete();
            return null;
        }
    }

    /**
     * Receives the results of the intents ImageVideoPicker starts. A fragment recreated with its
     * activity has no picker and drops late results.
     */
    @SuppressWarnings("deprecation")
    public static class PickerResultFragment extends Fragment {

        ImageVideoPicker imageVideoPicker = null;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (imageVideoPicker != null)
                imageVideoPicker.onPickerResult(requestCode, resultCode, data);
        }
    }

    /**
     * onCaptureImage: TakePhoto; onRecordVideo: recordVideo; onSingleImagePick: pickSingleImage;
     * onImagePick: pickMultipleImage; onVideoPick: pickVideoFromGallery and
     * pickSingleVideoFromGallery.
     */
    public interface ImageVideoPickerListener extends EventListener {

        void onCaptureImage(String imagePath);

        void onImagePick(ArrayList<String> imagePaths);

        void onRecordVideo(String videoPath);

        void onSingleImagePick(String imagePath);

        void onVideoPick(ArrayList<String> videoPaths);
    }
}
