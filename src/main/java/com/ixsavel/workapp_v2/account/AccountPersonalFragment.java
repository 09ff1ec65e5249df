/*
 * Edits the personal part of an account setting: first and last name, biography, birth year,
 * gender and a profile picture. The host hands over the shared AccountSettingInfo and an
 * ImageVideoPicker through setInitValues before the view is built, because init wires the picker
 * at once. updateScreenData then copies the model into the widgets. A picked or captured photo is
 * copied into the cache directory and passed to UploadFile, and onImageUploadDone stores the
 * returned image URLs in the model and shows the picture. Continue validates the fields, writes
 * them into the model and passes it to the listener.
 */
package com.ixsavel.workapp_v2.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AddPhotoPopup;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.GenderView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPersonalFragment extends Fragment implements View.OnClickListener, UploadFile.UploadFileListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context parentContext, myContext;

    ImageView editImage;
    LinearLayout year_layout;
    EditText firstName;
    EditText lastName;
    EditText textBiography;
    TextView textBirthYear;
    TextView textContinue;
    View includeYearArrow;
    ImageView imgLeft, imgRight, imageViewPic;
    String csTempCameraImagePath = "";
    UploadFile uploadFile = null;
    /**
     * Created anew by each startUploading call and dismissed and cleared in onImageUploadDone.
     */
    ProgressDialog uploadProgressDialog;
    /**
     * Shared model held by reference; edits are written straight into it, so the host's object
     * changes without any copy being returned.
     */
    AccountSettingInfo accountSettingInfo;
    private GenderView genderView;
    BirthCalenderView birthCalenderView;
    public AccountPersonalFragment() {
        // Required empty public constructor
    }

    public static AccountPersonalFragment newInstance(String param1, String param2) {
        AccountPersonalFragment fragment = new AccountPersonalFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards to the listener only when one has been set; with no listener the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_editpersonal_setting, container, false);
        init();
        return parentView;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void continueButtonPressed(AccountSettingInfo accountSettingInfo);

        void onUpdateAndExit(AccountSettingInfo accountSettingInfo);
    }

    /**
     * Runs from onCreateView after inflation, so every findViewById resolves against this
     * fragment's layout; it needs imageVideoPicker to be set already.
     */
    public void init() {
        parentContext = getContext();
        myContext = getActivity().getApplicationContext();
        textBirthYear = parentView.findViewById(R.id.textBirthYear);
        textContinue = parentView.findViewById(R.id.text_continue);
        imgLeft = parentView.findViewById(R.id.img_left);
        imgRight = parentView.findViewById(R.id.img_right);
        editImage = parentView.findViewById(R.id.editPic);
        firstName = parentView.findViewById(R.id.firstNameText);
        lastName = parentView.findViewById(R.id.lastNameText);
        textBiography = parentView.findViewById(R.id.biographyText);

        // Keeps the EditText returned by CommonMethods, so later reads and writes of the biography
        // use that returned view.
        textBiography = CommonMethods.getVerticalScrollableEdittext(textBiography, getContext());
        includeYearArrow = parentView.findViewById(R.id.inlcude_yeararrow);
        imageViewPic = parentView.findViewById(R.id.imageViewPic);
        View view = parentView.findViewById(R.id.genderView);
        genderView = new GenderView(myContext, view);
        genderView.setListner(new GenderView.GenderListner() {
            @Override
            public void updateGender(String csGender) {
                Log.d("mLogs", this.getClass().getSimpleName() + "updateGender: csGender" + csGender);
                // The model can still be null here if a gender is picked before setInitValues or
                // updateScreenData supplies one, so the choice is dropped in that case.
                if(accountSettingInfo != null) {
                    accountSettingInfo.csGender = csGender;
                }
            }
        });
        includeYearArrow.setOnClickListener(this);
        editImage.setOnClickListener(this);
        textContinue.setOnClickListener(this);
        imageViewPic.setOnClickListener(this);
        // This fragment is the upload listener, so server results come back through
        // onImageUploadDone.
        uploadFile = new UploadFile(parentContext);
        uploadFile.setListener(this);
        initPhotoImagePicker();
        // Registered during view creation, so the launcher exists before the picture can be tapped
        // and showFullScreenImage can launch it.
        registerActivityResults();
        initCalenderView();
    }

    /**
     * The year picked in BirthCalenderView is written into textBirthYear, which is the only source
     * savePersonalInfo reads and validates for the birth year.
     */
    public void initCalenderView() {
        year_layout = parentView.findViewById(R.id.year_layout);
        birthCalenderView = new BirthCalenderView(parentContext);
        birthCalenderView.setListener(new BirthCalenderView.birthCalenderInfoListener() {
            @Override
            public void onYearSelected(String birthDate) {
                textBirthYear.setText(birthDate);
            }
        });
        birthCalenderView.BirthCalenderInit(year_layout);
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Must be called before the view is created: init calls initPhotoImagePicker, which calls
     * setListener on imageVideoPicker.
     */
    public void setInitValues(AccountSettingInfo _accountSettingInfo, ImageVideoPicker _imageVideoPicker) {
        accountSettingInfo = _accountSettingInfo;
        imageVideoPicker = _imageVideoPicker;
    }


    /**
     * Needs the view to exist because it writes to the widgets; it also replaces the model
     * reference. With no profileImage the picture view keeps whatever it showed before.
     */
    public void updateScreenData(AccountSettingInfo _accountSettingInfo) {
        accountSettingInfo = _accountSettingInfo;
        firstName.setText(accountSettingInfo.csFirstName);
        lastName.setText(accountSettingInfo.csLastName);
        textBiography.setText(accountSettingInfo.csBiography);
        textBirthYear.setText(accountSettingInfo.csBirthYear);
        genderView.updateData(accountSettingInfo.csGender);
        if(accountSettingInfo.profileImage != null) {
            CommonMethods.ShowImage(myContext, imageViewPic, accountSettingInfo.profileImage.csMediumPath);
        }

    }

    @Override
    public void onClick(View v) {
        int nViewId = v.getId();
        switch (nViewId) {
            case R.id.editPic:
                UploadPhoto();
                break;
            case R.id.text_continue:
                savePersonalInfo(true);
                break;
            case R.id.inlcude_yeararrow:
                birthCalenderView.checkCalenderVisibility();
                break;
            // The viewer opens only when a profile picture exists; it opens view-only at index 0
            // because the list it receives holds just that one image.
            case R.id.imageViewPic:
                if(accountSettingInfo.profileImage != null) {
                    ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
                    mediaInfoList.add(accountSettingInfo.profileImage);
                    showFullScreenImage(0, true, true);
                }
                break;
        }
    }

    /**
     * The popup offers pictures only; a camera choice goes to TakePhoto and anything else to the
     * gallery, while the video callback does nothing.
     */
    public void UploadPhoto() {
        AddPhotoPopup addPhotoPopup = new AddPhotoPopup(getActivity());
        addPhotoPopup.setListener(new AddPhotoPopup.AddPhotoPopupListener() {
            @Override
            public void onOptionPick(boolean isPhotoCamera) {
                if (isPhotoCamera) {
                    TakePhoto();
                } else {
                    TakePhotoFromGallery();
                }
            }

            @Override
            public void onVideoPick(boolean isVideoCamera) {

            }
        });
        addPhotoPopup.removeChooseVideoOption();
        addPhotoPopup.uploadPictureOnly();
    }

    /**
     * A single gallery pick and a camera capture both end in parseImageCameraResponse; the
     * multi-image and video callbacks are left empty.
     */
    public void initPhotoImagePicker() {
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onImagePick(ArrayList<String> arrImageList) {
            }

            @Override
            public void onSingleImagePick(String strPath) {
                parseImageCameraResponse(strPath);
            }

            @Override
            public void onCaptureImage(String strPath) {
                parseImageCameraResponse(strPath);
            }

            @Override
            public void onVideoPick(ArrayList<String> arrImageList) {
            }

            @Override
            public void onRecordVideo(String strFilePath) {
            }
        });
    }

    /**
     * Stays null until setInitValues assigns it.
     */
    ImageVideoPicker imageVideoPicker = null;

    /**
     * Assigned in registerActivityResults and launched only by showFullScreenImage.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;

    /**
     * Copies the picked or captured file into the cache directory under the same name, deletes the
     * source, then uploads the copy. A failed copy shows a message box and uploads nothing. Any
     * exception is only printed, so nothing is uploaded and no dialog appears.
     */
    public void parseImageCameraResponse(String csPath) {
        try {
            File file = new File(csPath);
            String csNewFileName = myContext.getCacheDir().getAbsolutePath() + "/" + file.getName();
            boolean isCopied = CommonMethods.copyFile(myContext, csPath, csNewFileName);
            file.delete();
            if (!isCopied) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_failed), parentContext);
                return;
            }
            File fNewFile = new File(csNewFileName);
            if (fNewFile.exists()) {
                if (csNewFileName != null && csNewFileName.length() > 0) {
                    // The single cached path is wrapped into a list and turned into MediaInfo
                    // objects; index 0 is therefore the newly copied file.
                    ArrayList<String> imageList = new ArrayList<String>();
                    imageList.add(csNewFileName);
                    final ArrayList<MediaInfo> arrMediaInfo = new ArrayList<MediaInfo>();
                    {
                        for (String csImagePath : imageList) {
                            MediaInfo mediaInfo = new MediaInfo(csImagePath, "");
                            arrMediaInfo.add(mediaInfo);
                        }
                        MediaInfo mediaInfo = arrMediaInfo.get(0);
                        // False selects the full image upload rather than the cover-only upload
                        // used for edited images.
                        startUploading(mediaInfo, false);
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void TakePhotoFromGallery() {
        imageVideoPicker.pickSingleImage();
    }

    /**
     * The capture target file comes from CommonMethods; if it cannot be made, the error is only
     * logged and no camera starts.
     */
    public void TakePhoto() {
        try {
            File file = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(file.getAbsolutePath());
        } catch (Exception exception) {
            Logger.errorLog("R.id.rlHomeCamera :" + exception.getMessage());
        }
    }

    /**
     * With isLogo set, a list holding only the profile image is sent as mediaInfoList and nIndex
     * picks from it. The result is handled by the callback in registerActivityResults.
     */
    public void showFullScreenImage(int nIndex, boolean isViewOnly, boolean isLogo) {
        Intent _Intent = new Intent(myContext, FullScreenImage.class);
        _Intent.putExtra("imageIndex", nIndex);
        _Intent.putExtra("Title", "");
        _Intent.putExtra("isViewOnly", isViewOnly);
        _Intent.putExtra("isLogo", isLogo);
        if(isLogo) {
            ArrayList<MediaInfo> mediaInfo = new ArrayList<MediaInfo>();
            mediaInfo.add(accountSettingInfo.profileImage);
            _Intent.putExtra("mediaInfoList", mediaInfo);
        }
        fullScreenActivityResult.launch(_Intent);
    }

    /**
     * Only RESULT_OK results that carry isLogo are handled. The cover is uploaded again only when
     * isEdited is true, nMediaIndex is not negative and the list is non-empty; a missing index
     * reads as -1, so nothing is uploaded. Any exception, such as missing result data, is only
     * printed.
     */
    public void registerActivityResults() {
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            try {
                                ArrayList<MediaInfo> _arrListMediaInfo = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                                boolean isEditingDone = result.getData().getBooleanExtra("isEdited", false);
                                boolean isLogo = result.getData().getBooleanExtra("isLogo", false);
                                int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                                if (isLogo) {
                                    if(isEditingDone && nMediaIndex >= 0 && _arrListMediaInfo.size() > 0) {
                                        final MediaInfo mediaInfoReturned = _arrListMediaInfo.get(0);
                                        startUploading(mediaInfoReturned, true);
                                    }

                                    return;

                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }

                        }
                    }
                });
    }


    /**
     * A null mediaInfo does nothing. The cover file is csImageCover when that is non-empty;
     * otherwise a path is resolved from csImageLocalPath and stored back into csImageCover.
     * isEdited true sends only the cover, named after csMediaFull; false sends full image and
     * cover together, both with the item's rotation angle.
     */
    public void startUploading(MediaInfo mediaInfo, boolean isEdited) {
        if (mediaInfo != null) {
            String csImageFilePath = mediaInfo.csMediaFull;
            final String csFileName = CommonMethods.getFileNameFromPath(mediaInfo.csMediaFull);
            File file = null;
            if (mediaInfo.csImageCover != null && mediaInfo.csImageCover.length() > 0) {
                file = new File(mediaInfo.csImageCover);
            } else {
                mediaInfo.csImageCover = CommonMethods.getRealPathFromURI(Uri.fromFile(new File(mediaInfo.csImageLocalPath)), myContext);
                file = new File(mediaInfo.csImageCover);
            }
            // UploadFile's own dialog is turned off because this method shows its own progress
            // dialog below.
            uploadFile.setShowProgressDialog(false);
            if (isEdited) {
                uploadFile.uploadImageCoverOnly(new File(csImageFilePath), csFileName, file, AppConstants.BUSINESS, "image/jpg", mediaInfo.nRotateAngle);
            } else {
                uploadFile.uploadImageOnServer(new File(csImageFilePath), file, AppConstants.BUSINESS, "image/jpg", mediaInfo.nRotateAngle);
            }

            // The dialog cannot be cancelled; progress 0 of a maximum of 1 leaves the bar empty
            // until onImageUploadDone dismisses it.
            uploadProgressDialog = new ProgressDialog(parentContext);
            uploadProgressDialog.setMessage(getResources().getString(R.string.id_uploading_photo_please_wait));
            uploadProgressDialog.setIndeterminate(false);
            uploadProgressDialog.setCancelable(false);
            uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            uploadProgressDialog.show();
            uploadProgressDialog.setProgress(0);
            uploadProgressDialog.setMax(1);
        }
    }

    @Override
    public void onFileUploadDone(JSONObject responseObject) {

    }

    @Override
    public void onFileUploadFailed() {

    }

    /**
     * Expects four URL keys in the response; getString throws JSONException for a missing key,
     * which is shown in a message box. The cover URL is shown when non-empty, for example an empty
     * coverImageURL falls back to mediumImageURL.
     */
    @Override
    public void onImageUploadDone(JSONObject responseObject) {
        try {
            String csLargePath = responseObject.getString("largeImageURL");
            String csMediumPath = responseObject.getString("mediumImageURL");
            String csSmallPath = responseObject.getString("smallImageURL");
            String csCoverPath = responseObject.getString("coverImageURL");
            accountSettingInfo.profileImage = new MediaInfo(-1, csCoverPath, csSmallPath
                    , csMediumPath, csLargePath);
            if(csCoverPath.length() > 0) {
                CommonMethods.ShowImage(myContext, imageViewPic, csCoverPath);
            } else {
                CommonMethods.ShowImage(myContext, imageViewPic, csMediumPath);
            }
            uploadProgressDialog.dismiss();
            uploadProgressDialog = null;
        } catch (JSONException jsonException) {
            CommonMethods.showMessageBox("", jsonException.getMessage(), myContext);

        }
    }

    /**
     * Trimmed fields are written into the model before validation, so rejected input still stays
     * in the model. The birth year must be non-empty and lie between 1901 and the current year
     * minus 13, both inclusive: a year exactly 13 below the current one passes, 12 below fails,
     * and 1900 fails. Both names must be non-empty. Gender is not read here because the GenderView
     * callback updates the model directly. A listener must have been set.
     */
    public void savePersonalInfo(boolean isContinue) {
        accountSettingInfo.csFirstName = firstName.getText().toString().trim();
        accountSettingInfo.csLastName = lastName.getText().toString().trim();
        accountSettingInfo.csBiography = textBiography.getText().toString().trim();
        accountSettingInfo.csBirthYear = textBirthYear.getText().toString().trim();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if(textBirthYear.getText().toString().trim().length() <=0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_year_of_birth), parentContext);
            return;
        }
        int birthYear = Integer.parseInt(textBirthYear.getText().toString().trim());
        currentYear = currentYear - 13;
        if (birthYear > currentYear || birthYear < 1901) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_year_of_birth), parentContext);
            return;
        }

        if(accountSettingInfo.csFirstName.length() <=0 || accountSettingInfo.csLastName.toString().length() <= 0) {
            CommonMethods.showMessageBox(getResources().getString(R.string.id_account_settings), getResources().getString(R.string.id_provide_first_last_name), parentContext);
            return;
        }

        // Continue and update-and-exit differ only in which listener method receives the model.
        if (isContinue) {
            mListener.continueButtonPressed(accountSettingInfo);
        } else {
            mListener.onUpdateAndExit(accountSettingInfo);
        }
    }
}
