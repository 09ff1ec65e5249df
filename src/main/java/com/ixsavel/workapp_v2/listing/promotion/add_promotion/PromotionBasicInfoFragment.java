/*
 * Android fragment for the first step of adding or editing a promotion: it collects a name, a
 * description, an expiry time in seconds and one image, all kept in the shared promotionInfo
 * object. The host must call setInitValues before the view is created, because init reads
 * promotionInfo, and must call initPhotoImagePicker so that picker results reach this fragment. An
 * image choice runs through UploadPhoto, the permission checks and proceedImage to the picker, and
 * the result is queued in UploadImageList. startUploading sends the head of that queue, and
 * onImageUploadDone sends each following entry. Continue checks the text fields, writes them into
 * promotionInfo, saves through AddEditPromotionInfo and hands the result to the listener.
 */
package com.ixsavel.workapp_v2.listing.promotion.add_promotion;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.promotion.AddEditPromotionInfo;
import com.ixsavel.workapp_v2.listing.promotion.PromotionInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, upload and date-picker listener interfaces so that init can register this
 * fragment as the callback for all three.
 */
public class PromotionBasicInfoFragment extends Fragment implements View.OnClickListener, UploadFile.UploadFileListener, DateTimePicker.DateTimePickerListener {

    ImageView img_promotion;
    TextView text_expire_date;
    TextView text_continue;
    EditText edit_name;
    EditText edit_description;
    private Context myContext;
    DateTimePicker dateTimePicker = null;
    PromotionInfo promotionInfo;
    ProgressDialog uploadProgressDialog;
    int MAX_IMAGES = 6;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    UploadFile uploadFile = null;
    String csTempCameraImagePath = "";
    /**
     * Set by the choice in UploadPhoto and read by proceedImage to pick between the camera and the
     * gallery.
     */
    boolean isCamera = false;
    /**
     * Both permission flags start true, and proceedImage opens a picker only while both are still
     * true.
     */
    boolean bCameraPermission = true;
    boolean bStoragePermission = true;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    /**
     * Supplied by the host through setInitValues and never created here, so picking fails unless
     * the host passes one in.
     */
    ImageVideoPicker imageVideoPicker;
    /**
     * Upload queue whose entry at index 0 is the image being uploaded; onImageUploadDone removes
     * that entry and starts the next one.
     */
    ArrayList<MediaInfo> UploadImageList = new ArrayList<>();

    public PromotionBasicInfoFragment() {

    }

    /**
     * Puts both strings in the arguments bundle, where onCreate reads them back, including after
     * the fragment is recreated.
     */
    public static PromotionBasicInfoFragment newInstance(String param1, String param2) {
        PromotionBasicInfoFragment fragment = new PromotionBasicInfoFragment();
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
        // parentView has to be set before init runs, because init looks up every view through it.
        parentView = inflater.inflate(R.layout.fragment_promotion_busic_info, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Must be called before onCreateView, since init dereferences promotionInfo to fill the
     * fields.
     */
    public void setInitValues(PromotionInfo promotionInfo, ImageVideoPicker imageVideoPicker) {
        this.promotionInfo = promotionInfo;
        this.imageVideoPicker = imageVideoPicker;
        // Always overwrites the expiry with the current time in whole seconds, for example 5,250
        // ms becomes 5. updateScreenData only fills in the time when the stored value is zero or
        // below.
        promotionInfo.nExpireDate = System.currentTimeMillis() / 1000;
    }

    /**
     * Binds the views, registers click listeners, fills the fields from promotionInfo, and creates
     * the UploadFile and DateTimePicker helpers with this fragment as their listener.
     */
    public void init() {
        myContext = getContext();
        img_promotion = (ImageView) parentView.findViewById(R.id.img_promotion);
        text_expire_date = (TextView) parentView.findViewById(R.id.text_expire_date);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);

        edit_name = (EditText) parentView.findViewById(R.id.edit_name);
        edit_description = (EditText) parentView.findViewById(R.id.edit_description);

        img_promotion.setOnClickListener(this);
        text_expire_date.setOnClickListener(this);
        text_continue.setOnClickListener(this);

        edit_name.setText(promotionInfo.csName);
        edit_description.setText(promotionInfo.csDescription);
        text_expire_date.setText(CommonMethods.getDateTimeInString(promotionInfo.nExpireDate, true));

        uploadFile = new UploadFile(myContext);
        uploadFile.setListener(this);
        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.setListener(this);
    }

    /**
     * Needs init to have run already, since it writes straight into the bound views. It replaces
     * the shared promotionInfo with the one passed in.
     */
    public void updateScreenData(PromotionInfo promotionInfo) {
        this.promotionInfo = promotionInfo;
        // An expiry of zero or below is treated as unset and becomes the current time in seconds.
        if (promotionInfo.nExpireDate <= 0) {
            this.promotionInfo.nExpireDate = System.currentTimeMillis() / 1000;
        }
        edit_name.setText(promotionInfo.csName);
        edit_description.setText(promotionInfo.csDescription);
        text_expire_date.setText(CommonMethods.getDateTimeInString(promotionInfo.nExpireDate, true));

        // The medium-size path is shown when an image exists; otherwise the add-photo placeholder
        // returns.
        if (promotionInfo.promotionImage != null) {
            CommonMethods.ShowImage(myContext, img_promotion, promotionInfo.promotionImage.csMediumPath);
        } else {
            img_promotion.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.add_photo, myContext));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_promotion:
                UploadPhoto();
                break;
            case R.id.text_expire_date:
                // Passes the current expiry in seconds; the chosen value comes back through
                // onGetDateTimeFromPicker.
                dateTimePicker.showDateTimePicker(promotionInfo.nExpireDate, true);
                break;
            case R.id.text_continue:
                moveToNextScreen();
                break;
        }
    }


    /**
     * The checks run in a fixed order, with the combined message first. Example: name "  " with
     * description "x" trims to an empty name and shows only the name message.
     */
    public void moveToNextScreen() {
        String strName = edit_name.getText().toString().trim();
        String strDescription = edit_description.getText().toString().trim();
        if (strName.length() <= 0 && strDescription.toString().length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), myContext);
            return;
        }
        if (strName.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
            return;
        }

        if (strDescription.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
            return;
        }

        // The fields are cleared before the save request goes out, and promotionInfo keeps the
        // trimmed values.
        edit_name.setText("");
        edit_description.setText("");
        promotionInfo.csName = strName;
        promotionInfo.csDescription = strDescription;

        // AddEditPromotionInfo performs the save, and its onUpdate callback forwards the result to
        // mListener, so setListener must have been called before Continue is pressed.
        AddEditPromotionInfo addEit = new AddEditPromotionInfo(myContext, promotionInfo);
        addEit.setListener(new AddEditPromotionInfo.AddEditInfoListener() {
            @Override
            public void onUpdate(PromotionInfo promotionInfo) {
                mListener.onContinueButtonPressed(promotionInfo);
            }
        });
        addEit.addEditInfo();
    }

    @Override
    public void onGetDateTimeFromPicker(long lTimeInSeconds, Dialog dialog) {
        dialog.dismiss();
        promotionInfo.nExpireDate = lTimeInSeconds;
        text_expire_date.setText(CommonMethods.getDateTimeInString(promotionInfo.nExpireDate, true));
    }

    @Override
    public void onCancelDateTimePicker() {

    }

    @Override
    public void onFileUploadDone(JSONObject jsonObject) {

    }

    @Override
    public void onFileUploadFailed() {

    }

    @Override
    public void onImageUploadDone(JSONObject jsonObject) {
        // getString throws JSONException when any of the four keys is missing. The catch then
        // shows its message and skips both the queue advance and the progress update.
        try {

            String csLargeURL = jsonObject.getString("largeImageURL");
            String csMediumURL = jsonObject.getString("mediumImageURL");
            String csSmallURL = jsonObject.getString("smallImageURL");
            String csCoverURL = jsonObject.getString("coverImageURL");
            // Each finished upload replaces promotionImage with id -1, so when several images are
            // queued only the last one stays on the promotion.
            promotionInfo.promotionImage = new MediaInfo(-1, csCoverURL, csSmallURL, csMediumURL, csLargeURL);
            // The cover URL is shown when it is not empty; otherwise the medium URL is used.
            if (csCoverURL.length() > 0)
                CommonMethods.ShowImage(myContext, img_promotion, csCoverURL);
            else
                CommonMethods.ShowImage(myContext, img_promotion, csMediumURL);

            // Drop the finished image and start uploading the next queued one, if any
            if (UploadImageList != null && UploadImageList.size() > 0) {
                UploadImageList.remove(0);
                if (UploadImageList.size() > 0) {
                    String csImagePath = UploadImageList.get(0).csMediaFull;
                    File fileCompressCover = null;
                    if (UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0)
                        fileCompressCover = new File(UploadImageList.get(0).csImageCover);
                    uploadFile.uploadImageOnServer(new File(csImagePath), fileCompressCover, AppConstants.PROMOTION,
                            "image/jpg", UploadImageList.get(0).nRotateAngle);
                }
            }

            if (uploadProgressDialog != null && uploadProgressDialog.isShowing()) {
                // The dialog max is the queue size when the upload starts. Example with 3 images:
                // after the first, 2 remain and progress is 1; after the last, 0 remain and
                // progress is 3, which equals the max and closes the dialog.
                int nCurrentProgress = uploadProgressDialog.getMax() - UploadImageList.size();
                uploadProgressDialog.setProgress(nCurrentProgress);
                if (uploadProgressDialog != null && uploadProgressDialog.isShowing() && uploadProgressDialog.getProgress() == uploadProgressDialog.getMax()) {
                    uploadProgressDialog.dismiss();
                    uploadProgressDialog = null;
                }
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    /**
     * Item 0 picks from the gallery and item 1 uses the camera. The gallery path checks storage
     * permission below Android 13 and media permission from 13 on.
     */
    public void UploadPhoto() {
        final CharSequence[] items = {getResources().getString(R.string.id_choose_a_photo), getResources().getString(R.string.id_choose_from_camera)};
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            isCamera = false;
                            if (CommonMethods.isBuildBelowAndroid13()) {
                                TakeStoragePermission();
                            } else {
                                PickPhotoPermission();
                            }
                        } else {
                            isCamera = true;
                            TakePhotoPermission();
                        }
                        dialog.dismiss();
                    }

                }
        );
        // The cancel entry sits in the positive button slot and only closes the dialog.
        builder.setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * When checkCameraPermission returns true, bCameraPermission is cleared, and proceedImage will
     * then show the permission popup. bCameraPermission is never set back to true in this class, so
     * once cleared it holds for the fragment's lifetime.
     */
    public void TakePhotoPermission() {
        // Both branches then run the same storage or media check; the only difference is whether
        // the camera flag gets cleared.
        if (PermissionUtils.checkCameraPermission(getActivity())) {
            bCameraPermission = false;
            if (CommonMethods.isBuildBelowAndroid13()) {
                TakeStoragePermission();
            } else {
                PickPhotoPermission();
            }
        } else {
            if (CommonMethods.isBuildBelowAndroid13()) {
                TakeStoragePermission();
            } else {
                PickPhotoPermission();
            }
        }
    }

    /**
     * Only clears bStoragePermission and never sets it back, so a single denial here keeps
     * proceedImage showing the popup for the rest of the fragment's life.
     */
    public void TakeStoragePermission() {
        int hasStoragePermission = ContextCompat.checkSelfPermission(myContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            bStoragePermission = false;
        }
        proceedImage();
    }

    /**
     * On Android 13 and above, the flag follows the current media permission. proceedImage runs
     * either way and shows the popup when it is missing.
     */
    public void PickPhotoPermission() {
        if (!PermissionUtils.checkMediaPermission(myContext)) {
            bStoragePermission = false;
        } else {
            bStoragePermission = true;
        }
        proceedImage();
    }

    /**
     * With both flags true, the camera choice goes to TakePhoto and the gallery choice to
     * pickSingleImage; otherwise only the denied-permission popup appears.
     */
    private void proceedImage() {
        if (bCameraPermission && bStoragePermission) {
            if (isCamera) {
                TakePhoto();
            } else {
                TakePhotoFromGallery();
            }
        } else {

            showPermissionPopup();
        }
    }

    /**
     * CAMERA and MEDIA are always listed, and STORAGE is added only below Android 13. Both
     * callbacks are empty, so nothing is retried from here.
     */
    public void showPermissionPopup() {
        ArrayList<String> permissionArray = new ArrayList<>();
        permissionArray.add("CAMERA");
        permissionArray.add("MEDIA");
        if (CommonMethods.isBuildBelowAndroid13()) {
            permissionArray.add("STORAGE");
        }
        PermissionUtils.showDeniedMessage(permissionArray, getActivity(), new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    /**
     * Must be called before any picking, since the picker reports only to the listener set here. A
     * single pick and a camera capture both go through parseImageCameraResponse, and video results
     * are ignored.
     */
    public void initPhotoImagePicker() {
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onRecordVideo(String video_path) {

            }

            @Override
            public void onSingleImagePick(String path) {
                parseImageCameraResponse(path);
            }

            @Override
            public void onCaptureImage(String image_path) {
                parseImageCameraResponse(image_path);
            }

            @Override
            public void onImagePick(ArrayList<String> image_pathArray) {
                // Clearing first means a new batch replaces any leftover queue instead of being
                // added to it.
                UploadImageList.clear();
                for (String image_path : image_pathArray) {
                    MediaInfo mediaInfo = new MediaInfo(image_path, "");
                    UploadImageList.add(mediaInfo);
                }
                startUploading(false);
            }

            @Override
            public void onVideoPick(ArrayList<String> video_pathArray) {
            }
        });
    }

    /**
     * Copies the image into the app cache under the same file name, deletes the source file and
     * queues the copy as the only upload. Any exception is printed and dropped, and then nothing
     * is uploaded.
     */
    public void parseImageCameraResponse(String image_path) {
        try {
            // Copy the picked image into the app cache and delete the original
            File f = new File(image_path);
            String internalLocationImage = myContext.getCacheDir().getAbsolutePath() + "/" + f.getName();
            CommonMethods.copyFile(myContext, image_path, internalLocationImage);
            f.delete();
            // The upload starts only if the copy really exists in the cache.
            if (new File(internalLocationImage).exists() && internalLocationImage != null && internalLocationImage.length() > 0) {
                ArrayList<String> resultMedia = new ArrayList<>();
                resultMedia.add(internalLocationImage);
                UploadImageList.clear();
                for (String image_path1 : resultMedia) {
                    MediaInfo mediaInfo = new MediaInfo(image_path1, "");
                    UploadImageList.add(mediaInfo);
                }
                startUploading(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void TakePhotoFromGallery() {
        imageVideoPicker.pickSingleImage();
    }

    /**
     * CommonMethods supplies the target file and the picker captures into that path. A failure is
     * only logged, with no message to the user.
     */
    public void TakePhoto() {
        try {
            File photoFile = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(photoFile.getAbsolutePath());
        } catch (Exception photo) {
            Logger.errorLog("R.id.rlHomeCamera :" + photo.getMessage());
        }
    }

    /**
     * Sends only the head of the queue; onImageUploadDone sends the rest one at a time. bCover
     * selects uploadImageCoverOnly, which also takes the file name; the callers shown always pass
     * false. An empty queue does nothing.
     */
    public void startUploading(boolean bCover) {
        if (UploadImageList != null && UploadImageList.size() > 0) {
            String uploadFilePath = UploadImageList.get(0).csMediaFull;
            File fileCompressCover = null;
            String csImageName = CommonMethods.getFileNameFromPath(UploadImageList.get(0).csMediaFull);
            if (UploadImageList.get(0).csImageCover != null && UploadImageList.get(0).csImageCover.length() > 0) {
                fileCompressCover = new File(UploadImageList.get(0).csImageCover);
            }
            // Turns off UploadFile's own progress dialog so that only the dialog below is shown.
            uploadFile.setShowProgressDialog(false);
            if (bCover) {
                uploadFile.uploadImageCoverOnly(new File(uploadFilePath), csImageName, fileCompressCover, AppConstants.PROMOTION,
                        "image/jpg", UploadImageList.get(0).nRotateAngle);
            } else {
                uploadFile.uploadImageOnServer(new File(uploadFilePath), fileCompressCover, AppConstants.PROMOTION,
                        "image/jpg", UploadImageList.get(0).nRotateAngle);
            }
            // The dialog cannot be cancelled, so it stays until onImageUploadDone sees progress
            // equal to the max.
            uploadProgressDialog = new ProgressDialog(myContext);
            uploadProgressDialog.setMessage(getResources().getString(R.string.id_uploading_photo_please_wait));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.show();
            uploadProgressDialog.setProgress(0);
            // The max is the number of queued images, and each completed upload moves progress up
            // by one.
            uploadProgressDialog.setMax(UploadImageList.size());
        }
    }


    /**
     * Implemented by the host and set through setListener. onContinueButtonPressed receives the
     * promotion after AddEditPromotionInfo reports the update.
     */
    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(PromotionInfo promotionInfo);

        void onFragmentInteraction(Uri uri);
    }
}
