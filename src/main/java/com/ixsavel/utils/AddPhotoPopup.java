/*
 * Guides the user through choosing a photo or video source in two dialog lists, then passes the
 * choice to a listener once the needed permission is held. UploadPhoto first asks photo or video
 * and sets isVideo, then showSubOptions asks camera or device storage and sets isCamera;
 * uploadPictureOnly skips the first list. The camera entry checks the camera permission. The
 * storage entry checks the storage permission below Android 13 and media access otherwise. When
 * the permission is held, onVideoPick or onOptionPick receives isCamera; when it is not, a
 * denied-permissions message is shown instead and the listener is not called.
 */
package com.ixsavel.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.ContextThemeWrapper;

import androidx.core.content.ContextCompat;

import com.ixsavel.workapp.R;

import java.util.ArrayList;
import java.util.EventListener;

public class AddPhotoPopup {

    private boolean isCamera = false;
    private boolean bCameraPermission = true, bStoragePermission = true;
    private boolean isVideo = false;
    private boolean isImage = false;
    Activity myContext;
    /**
     * Both arrays are read from resources once, in the constructor. Their positions 0 and 1 are
     * the which values that the click handlers compare against.
     */
    private CharSequence mainOptions[], subOptions[];
    private AddPhotoPopupListener addPhotoPopupListener = null;

    public AddPhotoPopup(Activity context) {
        this.myContext = context;
        mainOptions = new CharSequence[]{myContext.getResources().getString(R.string.id_choose_a_photo), myContext.getResources().getString(R.string.id_choose_video)};
        subOptions = new CharSequence[]{myContext.getResources().getString(R.string.id_choose_from_camera), myContext.getResources().getString(R.string.id_choose_device_storage)};
    }

    public void setListener(AddPhotoPopupListener addPhotoPopupListener) {
        this.addPhotoPopupListener = addPhotoPopupListener;
    }

    public void UploadPhoto() {
        ContextThemeWrapper mContext = new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
        new android.app.AlertDialog.Builder(mContext).setItems(mainOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped position in mainOptions: 0 is the photo entry and 1 is the
                // video entry. Either choice leads on to the same source list.
                if (which == 0) {
                    isVideo = false;
                    isImage = true;
                    showSubOptions();
                } else if (which == 1) {
                    isVideo = true;
                    showSubOptions();
                }
                // Dismissing after showSubOptions only closes this first dialog, because the
                // source list is a separate dialog from its own builder.
                dialog.dismiss();
            }
        }).setPositiveButton(myContext.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).show();
    }

    /**
     * Follows the same path as picking the photo entry in UploadPhoto, but without showing the
     * first list.
     */
    public void uploadPictureOnly() {
        isVideo = false;
        isImage = true;
        showSubOptions();
    }

    public void removeChooseVideoOption() {
    }

    public void showSubOptions() {
        ContextThemeWrapper mContext = new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog);
        new android.app.AlertDialog.Builder(mContext).setItems(subOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // 0 is the camera entry and 1 is device storage. isCamera is kept on the instance
                // so that the permission methods can pass it on to the listener.
                if (which == 0) {
                    isCamera = true;
                    TakePhotoPermission();
                } else if (which == 1) {
                    isCamera = false;
                    // Android 13 replaced the broad storage permission with per-media permissions.
                    // Older builds therefore check storage access and newer builds check media
                    // access.
                    if (CommonMethods.isBuildBelowAndroid13())
                        TakeStoragePermission();
                    else PickPhotoPermission();
                }
                dialog.dismiss();
            }
        }).setPositiveButton(myContext.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        }).show();
    }

    /**
     * Only checks the permission and makes no runtime request. A missing camera permission leads
     * to showPermissionPopup alone.
     */
    public void TakePhotoPermission() {
        if (ContextCompat.checkSelfPermission(myContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Camera permission is not granted
            bCameraPermission = false;
            showPermissionPopup();
        } else {
            // The listener is used without a null check, so setListener must be called before the
            // user can reach this point.
            if (isVideo)
                addPhotoPopupListener.onVideoPick(isCamera);

            else
                addPhotoPopupListener.onOptionPick(isCamera);

        }
    }


    public void PickPhotoPermission() {
        if (!PermissionUtils.checkMediaPermission(myContext)) {
            // Media permission is not granted
            showPermissionPopup();
        } else {
            if (isVideo)
                addPhotoPopupListener.onVideoPick(isCamera);
            else
                addPhotoPopupListener.onOptionPick(isCamera);
        }
    }

    public void TakeStoragePermission() {
        if (!PermissionUtils.checkStoragePermission(myContext)) {
            // Storage permission is not granted
            showPermissionPopup();
        } else {
            if (isVideo)
                addPhotoPopupListener.onVideoPick(isCamera);
            else
                addPhotoPopupListener.onOptionPick(isCamera);
        }
    }

    /**
     * Lists every permission the flow can need, not just the one that was missing. STORAGE is
     * added only below Android 13, matching the branch in showSubOptions. Both callbacks are
     * empty, so closing the message does not resume the pick.
     */
    public void showPermissionPopup() {
        ArrayList<String> stringArrayList = new ArrayList<>();
        stringArrayList.add("CAMERA");
        stringArrayList.add("MEDIA");
        if (CommonMethods.isBuildBelowAndroid13())
            stringArrayList.add("STORAGE");
        PermissionUtils.showDeniedMessage(stringArrayList, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String failureMessage) {

            }
        });
    }

    /**
     * isCamera is true when the user chose the camera entry and false when they chose device
     * storage.
     */
    public interface AddPhotoPopupListener extends EventListener {
        void onVideoPick(boolean isCamera);

        void onOptionPick(boolean isCamera);
    }
}
