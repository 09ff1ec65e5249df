/*
 * Static helpers that check, request and explain Android runtime permissions for camera, media,
 * storage, audio, phone calls and location. Each request method asks through ActivityCompat with
 * its own request code, so the activity's permission result callback can tell the requests apart.
 * Media access depends on the API level: level 34 and up uses the user-selected visual media
 * permission, level 33 uses separate image and video permissions, and lower levels use external
 * storage read and write. After a result comes back, showDeniedMessage lists in one dialog the
 * permissions the system will no longer ask for, then calls back so the caller can continue.
 */
package com.ixsavel.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.ContextThemeWrapper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixsavel.workapp.R;

import java.util.ArrayList;

public class PermissionUtils {
    /**
     * The codes 541 to 547 are distinct, and the activity matches them in its permission result
     * callback to learn which request finished.
     */
    public static final int PERMISSION_CAMERA_REQUEST_CODE = 541;
    public static final int PERMISSION_STORAGE_REQUEST_CODE = 542;
    public static final int PERMISSION_LOCATION = 543;

    public static final int REQUEST_AUDIO_PERMISSION_CODE = 544;
    public static final int PERMISSION_CAMERA_AUDIO_REQUEST_CODE = 545;
    public static final int PERMISSION_MEDIA_STORAGE_CODE = 546;
    public static final int REQUEST_CALL_PERMISSION_CODE = 547;

    public static void showPermissionDialog() {
    }

    /**
     * permissions holds keys such as "CAMERA" or "MEDIA", matched ignoring case. Unknown keys are
     * skipped, and a repeated key adds its label twice. A label is added only when the permission
     * is not granted and shouldShowRequestPermissionRationale returns false. That method also
     * returns false before the first request, so this is meant to run after a denial result.
     */
    public static void showDeniedMessage(ArrayList<String> permissions, final Activity activity,
                                         final BasicResponse basicResponse) {
        String permission_message = "";
        for (String value : permissions) {
            // CAMERA reuses checkCameraPermission. The other keys call checkSelfPermission inline.
            if (value.equalsIgnoreCase("CAMERA")) {
                if (!checkCameraPermission(activity)) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.CAMERA)) {
                        permission_message = permission_message +
                                activity.getResources().getString(R.string.id_camera) + ", ";
                    }
                }
            } else if (value.equalsIgnoreCase("MEDIA")) {
                // From API 34 only the user-selected visual media permission is checked. API 33
                // checks images and video separately and can list both names. Lower levels fall
                // back to read storage and reuse the storage label.
                if (Build.VERSION.SDK_INT >= 34) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) !=
                            PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
                            permission_message = permission_message +
                                    activity.getResources().getString(R.string.id_media) + ", ";
                        }
                    }
                } else if (Build.VERSION.SDK_INT == 33) {
                    // Both results are read up front, and each denied one adds its own label, so
                    // one pass can add both a photo and a video name.
                    int read_images_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES);
                    int read_video_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO);

                    if (read_images_permission != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_MEDIA_IMAGES)) {
                            permission_message = permission_message +
                                    activity.getResources().getString(R.string.id_photo) + ", ";
                        }
                    }
                    if (read_video_permission != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_MEDIA_VIDEO)) {
                            permission_message = permission_message +
                                    activity.getResources().getString(R.string.id_video) + ", ";
                        }
                    }
                } else {
                    int read_permission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (read_permission != PackageManager.PERMISSION_GRANTED) {
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            permission_message = permission_message +
                                    activity.getResources().getString(R.string.id_storage) + ", ";
                        }
                    }
                }
            } else if (value.equalsIgnoreCase("STORAGE")) {
                // STORAGE tests only the write permission, like checkStoragePermission, even
                // though requestStoragePermission also asks for read.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        permission_message = permission_message +
                                activity.getResources().getString(R.string.id_storage) + ", ";
                    }
                }
            } else if (value.equalsIgnoreCase("AUDIO")) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)) {
                        permission_message = permission_message +
                                activity.getResources().getString(R.string.id_msg_audio) + ", ";
                    }
                }
            } else if (value.equalsIgnoreCase("CALL")) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE)) {
                        permission_message = permission_message +
                                activity.getResources().getString(R.string.id_telephone) + ", ";
                    }
                }
            } else if (value.equalsIgnoreCase("LOCATION")) {
                // Only fine location is tested here, while checkLocationPermission requires both
                // fine and coarse.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        permission_message = permission_message +
                                activity.getResources().getString(R.string.id_location) + ", ";
                    }
                }
            }
        }

        // Each label is followed by ", ", so the final two characters are cut off. For example,
        // "A, B, " becomes "A, B", which then fills the placeholder in the denied-message format
        // string.
        if (permission_message.length() > 0) {
            permission_message = permission_message.substring(0, permission_message.length() - 2);
            permission_message = String.format(activity.getResources().getString(R.string.id_permission_denied_msg), permission_message);
            // The dialog is wrapped in the device default light dialog theme, so it looks the same
            // whatever theme the activity uses.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    activity, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(permission_message);
            builder.setPositiveButton(activity.getResources().getString(R.string.id_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // onSuccess runs even though permissions were denied, letting the
                            // caller continue after the user has read the message. The builder
                            // leaves the dialog cancelable, so closing it with back or an outside
                            // tap does not call onSuccess.
                            if (null != basicResponse) {
                                basicResponse.onSuccess();
                            }
                            dialog.cancel();
                        }
                    });
            builder.show();
        } else {
            // With nothing to report, the callback fires at once and no dialog is shown.
            if (null != basicResponse) {
                basicResponse.onSuccess();
            }
        }
    }

    public static void requestCameraPermission(Activity activity) {
        String cameraPermission = Manifest.permission.CAMERA;
        ActivityCompat.requestPermissions(activity, new String[]{cameraPermission}, PERMISSION_CAMERA_REQUEST_CODE);
    }

    /**
     * The permission set follows the same API split as checkMediaPermission, and all three
     * branches report back under PERMISSION_MEDIA_STORAGE_CODE.
     */
    public static void requestMediaPermission(Activity activity) {
        String readGalleryPermission = "";
        if (Build.VERSION.SDK_INT >= 34) {
            readGalleryPermission = Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED;
            ActivityCompat.requestPermissions(activity, new String[]{readGalleryPermission}, PERMISSION_MEDIA_STORAGE_CODE);
        } else if (Build.VERSION.SDK_INT == 33) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO}, PERMISSION_MEDIA_STORAGE_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_MEDIA_STORAGE_CODE);
        }
    }

    /**
     * Asks for both read and write storage, although checkStoragePermission looks only at write.
     */
    public static void requestStoragePermission(Activity activity) {
        String readGalleryPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        String storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        ActivityCompat.requestPermissions(activity, new String[]{readGalleryPermission, storagePermission},
                PERMISSION_STORAGE_REQUEST_CODE);
    }

    public static void requestAudioPermission(Activity activity) {
        String recordAudioPermission = Manifest.permission.RECORD_AUDIO;
        ActivityCompat.requestPermissions(activity, new String[]{recordAudioPermission}, REQUEST_AUDIO_PERMISSION_CODE);
    }

    public static void requestCallPermission(Activity activity) {
        String callPermission = Manifest.permission.CALL_PHONE;
        ActivityCompat.requestPermissions(activity, new String[]{callPermission}, REQUEST_CALL_PERMISSION_CODE);
    }

    /**
     * Fine and coarse location are requested together because checkLocationPermission returns true
     * only when both are granted.
     */
    public static void requestLocationPermission(Activity activity) {
        String recordAudioPermission = Manifest.permission.ACCESS_FINE_LOCATION;
        String coarsePermission = Manifest.permission.ACCESS_COARSE_LOCATION;

        ActivityCompat.requestPermissions(activity, new String[]{recordAudioPermission,
                coarsePermission}, PERMISSION_LOCATION);
    }

    /**
     * Returns true only when both fine and coarse location are granted. One alone gives false.
     */
    public static boolean checkLocationPermission(Context context) {
        String fineLoc_permission = Manifest.permission.ACCESS_FINE_LOCATION;
        String coarseLoc_permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        if (ContextCompat.checkSelfPermission(context, fineLoc_permission) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, coarseLoc_permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors the API split in requestMediaPermission. On level 33 both image and video are
     * required, and below it both read and write storage.
     */
    public static boolean checkMediaPermission(Context context) {
        if (Build.VERSION.SDK_INT >= 34) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) ==
                    PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else if (Build.VERSION.SDK_INT == 33) {
            int read_images_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES);
            int read_video_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO);
            if (read_images_permission == PackageManager.PERMISSION_GRANTED &&
                    read_video_permission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            int read_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            int write_permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (read_permission == PackageManager.PERMISSION_GRANTED &&
                    write_permission == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static boolean checkCameraPermission(Context context) {
        String permission = Manifest.permission.CAMERA;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Only the write permission decides the result. Read is not checked.
     */
    public static boolean checkStoragePermission(Context context) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean checkAudioPermission(Context context) {
        String permission = Manifest.permission.RECORD_AUDIO;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    public static boolean checkCallPermission(Context context) {
        String callPermission = Manifest.permission.CALL_PHONE;
        if (ContextCompat.checkSelfPermission(context, callPermission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Both microphone and camera must be granted. Missing either one gives false.
     */
    public static boolean checkAudioCameraPermission(Context context) {
        String permission1 = Manifest.permission.RECORD_AUDIO;
        String permission2 = Manifest.permission.CAMERA;
        if (ContextCompat.checkSelfPermission(context, permission1) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, permission2) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
