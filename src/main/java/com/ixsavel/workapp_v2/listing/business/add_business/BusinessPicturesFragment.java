/*
 * Lets the user set a business logo and a gallery of pictures and videos while adding or editing a
 * business, then sends the image list to the server. init wires the views, an UploadFile that
 * uploads the logo, the injected ImageVideoPicker and a PhotoGrid that manages the gallery. Picker
 * callbacks send each chosen image either to the logo upload or to the grid, depending on the
 * shared isProfileImage flag. updateScreenData either shows the images the Business already holds
 * or fetches them from getbusinessimages, and continuing either hands the business straight to the
 * listener or first posts the list to updatebusinessimages.
 */
package com.ixsavel.workapp_v2.listing.business.add_business;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.PhotoGrid;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.utils.AddPhotoPopup;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.PathUtils;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.business.Business;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives logo upload results from UploadFile through UploadFileListener. setInitValues and
 * setImagePicker must be called before the view is created, because init reads business and
 * registers a listener on the picker.
 */
public class BusinessPicturesFragment extends Fragment implements View.OnClickListener, UploadFile.UploadFileListener {

  TextView                  text_continue;
  ImageView                 img_business_logo;
  /**
   * The single Business object that every method reads and changes; grid callbacks, upload results
   * and server responses all write into it.
   */
  Business                  business               = null;
  /**
   * Set only by updateScreenData; together with the listing status it decides whether images are
   * fetched from the server.
   */
  boolean                   isEdit                 = false;
  private View              parentView;
  UploadFile                uploadFile             = null;
  String                    csTempCameraImagePath  = "";
  /**
   * Routes the next picked or captured image: true sends it to the logo upload in startUploading,
   * false sends it to the grid. onImageUploadDone also reads it to decide whether a response is a
   * logo.
   */
  boolean                   isProfileImage         = false;
  boolean                   isCamera               = false;
  boolean                   bCameraPermission      = true;
  boolean                   bStoragePermission     = true;
  /**
   * Argument keys that newInstance writes and onCreate reads back.
   */
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  PhotoGrid photoGrid;
  DNDGridView draggableGridView;

  private String mParam1;
  private String mParam2;

  private OnFragmentInteractionListener mListener;
  private Context myContext;
  ImageVideoPicker imageVideoPicker;
  PathUtils pathUtils;
  ProgressDialog uploadProgressDialog;

  /**
   * onContinueButtonPressed receives the business when this step is finished;
   * onFragmentInteraction is called only from onButtonPressed.
   */
  public interface OnFragmentInteractionListener {
    void onContinueButtonPressed(Business business);

    void onFragmentInteraction(Uri uri);
  }

  public BusinessPicturesFragment() {
  }

  /**
   * Only the two strings travel in the arguments Bundle; the business, listener and picker are
   * supplied afterwards through the setters.
   */
  public static BusinessPicturesFragment newInstance(String param1, String param2) {
    BusinessPicturesFragment fragment = new BusinessPicturesFragment();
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
    // Inflate the layout for this fragment
    parentView = inflater.inflate(R.layout.fragment_business_pictures, container, false);
    // init looks up views in parentView, so it must run after the inflate above.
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
   * Must be called before onCreateView, because initGridView reads business.csId and
   * business.mediaInfoList.
   */
  public void setInitValues(Business businessInfo) {
    this.business = businessInfo;
  }

  /**
   * Must be called before onCreateView, because initPhotoImagePicker calls setListener on this
   * picker.
   */
  public void setImagePicker(ImageVideoPicker imageVideoPicker) {
    this.imageVideoPicker = imageVideoPicker;
  }

  /**
   * Order matters: the picker listener and the result launcher are set up before the grid, and the
   * grid is built from the business set earlier.
   */
  public void init() {
    myContext = getContext();
    img_business_logo = parentView.findViewById(R.id.img_business_logo);
    draggableGridView = (DNDGridView)parentView.findViewById(R.id.draggableGridView);

    text_continue = parentView.findViewById(R.id.text_continue);
    text_continue.setOnClickListener(this);
    img_business_logo.setOnClickListener(this);


    uploadFile = new UploadFile(myContext);
    uploadFile.setListener(this);

    pathUtils = new PathUtils(myContext);

    initPhotoImagePicker();
    registerActivityResults();
    initGridView();
  }

  /**
   * A new listing that is not a draft shows the logo and list already held in memory. Edit mode or
   * draft status reloads everything from the server by csId. For example, isEdit false with status
   * eDraft takes the getImagesInfo branch.
   */
  public void updateScreenData(Business businessInfo, boolean isEdit) {
    this.business = businessInfo;
    this.isEdit =  isEdit;
    if (!isEdit && businessInfo.eStatus.getValue() != CommonMethods.ListingStatus.eDraft.getValue()) {
      if (this.business.businessLogo != null) {
        // The add_photo placeholder shows until the cached logo loads, and the same drawable is
        // passed as the fallback.
        img_business_logo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.add_photo, myContext));
        CommonMethods.ShowImageCacheStatus(myContext, img_business_logo, this.business.businessLogo.csMediumPath, false, CommonMethods.getAppImageDrawable(R.drawable.add_photo, myContext));
      } else {
        img_business_logo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.add_photo, myContext));
      }

      if (businessInfo.mediaInfoList != null && businessInfo.mediaInfoList.size() > 0) {
        // Sorts the list in place, so the grid below and later saves see the same order.
        CommonMethods.sortImageInfoList(businessInfo.mediaInfoList);
      }

      photoGrid.initImageList(businessInfo.mediaInfoList);
    }
    else{
      getImagesInfo();
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {

      case R.id.img_business_logo:
        // Logo actions need both app keys to be non-empty; otherwise the register dialog is shown.
        if (AppConstants.appContact.csPublicKey.length() > 0 && AppConstants.appContact.csPrivateKey.length() > 0) {
          if (!CommonMethods.isNetworkAvailable(myContext)) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error), myContext);
            return;
          }

          // With a logo already set, the full-screen viewer opens in logo mode at index 0.
          // Otherwise the flag is raised so that the picked image becomes the logo.
          if (this.business.businessLogo != null) {
            ArrayList<MediaInfo> tempMediaInfoList = new ArrayList<>();
            tempMediaInfoList.add(this.business.businessLogo);
            showFullScreenImage(0, false, true);

          } else {
            isProfileImage = true;
            UploadPhoto();
          }
        } else {
          CommonMethods.showRegisterDialog(myContext);
        }
        break;

      case R.id.text_continue:
        moveToNextScreen();
        break;
    }

  }

  /**
   * When an id exists, the listener is called only from addUpdateHandler after the server reports
   * success.
   */
  public void moveToNextScreen() {
    // A business that no draft save has stored yet has no id to save pictures to; they go with
    // the business when the options page saves it.
    if (business.csId.length() <= 0)
      mListener.onContinueButtonPressed(business);
    else
      updateImageInfo();
  }

  /**
   * Returns the same Business object this fragment edits, not a copy.
   */
  public Business getBusinessInfoForPictures() {

    return this.business;
  }

  @Override
  public void onFileUploadDone(JSONObject jsonObject) {

  }

  /**
   * For a logo, the four URLs from the response build a MediaInfo with order -1. The cover URL is
   * shown when it is non-empty and the medium URL otherwise; for example, coverImageURL ""
   * displays mediumImageURL.
   */
  @Override
  public void onImageUploadDone(JSONObject jsonObject) {
    try {
      if (isProfileImage) {
        String largeImage = jsonObject.getString("largeImageURL");
        String mediumImage = jsonObject.getString("mediumImageURL");
        String smallImage = jsonObject.getString("smallImageURL");
        String coverImage = jsonObject.getString("coverImageURL");

        this.business.businessLogo = new MediaInfo(-1, coverImage, smallImage, mediumImage, largeImage);
        if (coverImage.length() > 0) {
          CommonMethods.ShowImage(myContext, img_business_logo, coverImage);
        } else {

          CommonMethods.ShowImage(myContext, img_business_logo, mediumImage);
        }
      }
      else{
        photoGrid.onFileUploadFailed();
      }
      // Closes the dialog opened by startUploading.
      uploadProgressDialog.dismiss();
      uploadProgressDialog = null;

    } catch (JSONException e) {
      CommonMethods.showMessageBox("", e.getMessage(), myContext);
    }
  }

  @Override
  public void onFileUploadFailed() {

  }

  /**
   * The popup offers pictures only: camera goes to TakePhoto, gallery to a single-image pick, and
   * both results come back through parseImageCameraResponse.
   */
  public void UploadPhoto() {
    AddPhotoPopup addPhotoPopup = new AddPhotoPopup(getActivity());
    addPhotoPopup.setListener(new AddPhotoPopup.AddPhotoPopupListener() {
      @Override
      public void onVideoPick(boolean pickForVideo) {

      }

      @Override
      public void onOptionPick(boolean isCamera) {

        if (isCamera) {
          TakePhoto();
        } else {
          TakePhotoFromSingleSelectGallery();
        }
      }
    });
    addPhotoPopup.uploadPictureOnly();
  }

  /**
   * Uploads one image as the business logo. The cover file is taken from csImageCover when it is
   * set; otherwise it is resolved from csImageLocalPath. isEdit true sends only a replacement
   * cover for an existing file name, while false uploads the full image with its cover. Each path
   * passes the rotation angle.
   */
  public void startUploading(MediaInfo mediaInfo, boolean isEdit) {
    if (mediaInfo != null) {
      String uploadFilePath = mediaInfo.csMediaFull;
      String fileName = CommonMethods.getFileNameFromPath(mediaInfo.csMediaFull);
      File imageCoverFile;

      if (mediaInfo.csImageCover != null && mediaInfo.csImageCover.length() > 0) {
        imageCoverFile = new File(mediaInfo.csImageCover);

      } else {
        // The resolved path is written back into csImageCover, so the same MediaInfo reuses it if
        // it is uploaded again.
        Uri photoURI = Uri.fromFile(new File(mediaInfo.csImageLocalPath));
        mediaInfo.csImageCover = CommonMethods.getRealPathFromURI(photoURI, myContext);
        imageCoverFile = new File(mediaInfo.csImageCover);
      }

      // The fragment shows its own horizontal dialog below, so UploadFile's dialog is turned off.
      uploadFile.setShowProgressDialog(false);
      if (isEdit) {
        uploadFile.uploadImageCoverOnly(new File(uploadFilePath), fileName, imageCoverFile, AppConstants.BUSINESS, "image/jpg", mediaInfo.nRotateAngle);
      } else {
        uploadFile.uploadImageOnServer(new File(uploadFilePath), imageCoverFile, AppConstants.BUSINESS, "image/jpg", mediaInfo.nRotateAngle);
      }

      // Not cancelable, with a maximum of 1; it is closed only by onImageUploadDone.
      uploadProgressDialog = new ProgressDialog(myContext);
      uploadProgressDialog.setMessage(getResources().getString(R.string.id_uploading_photo_please_wait));
      uploadProgressDialog.setIndeterminate(false);
      uploadProgressDialog.setCancelable(false);
      uploadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      uploadProgressDialog.show();
      uploadProgressDialog.setProgress(0);
      uploadProgressDialog.setMax(1);
    }
  }

  /**
   * PhotoGrid receives the business type, the Business.MAX_IMAGES limit and the business id. Its
   * listener writes the edited list and the change flag back into business and asks the fragment
   * to launch pickers or the viewer.
   */
  public void initGridView() {
    draggableGridView = (DNDGridView)parentView.findViewById(R.id.draggableGridView);
    photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.BUSINESS, Business.MAX_IMAGES, business.csId);
    photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
      @Override
      public void onUpdateImageInfo(ArrayList<MediaInfo> mediaInfoList) {
        // Replaces business.mediaInfoList with the grid's list; updateImageInfo later sends that
        // list to the server.
        business.mediaInfoList = mediaInfoList;
      }


      @Override
      public void onGetImageFromCamera() {
        // Cleared so that the captured image goes to the grid and not to the logo.
        isProfileImage = false;
        TakePhoto();
      }


      @Override
      public void onGetImageFromGallery(int maxSelection) {
        isProfileImage = false;
        TakePhotoFromMultiSelectGallery();
      }

      @Override
      public void onGetVideoFromGallery(int maxSelection) {
        takeVideoFromGallery();
      }

      @Override
      public void onGetVideoFromCamera(int maxRecord) {
        recordVideo();
      }

      @Override
      public void onOpenFullScreen(int index, boolean isViewOnly) {
        showFullScreenImage(index, isViewOnly, false);
      }

      @Override
      public void onChangeMediaList(boolean isMediaChanged) {
        // Sent to the server as isMediaChanged by updateImageInfo.
        business.isMediaChanged = isMediaChanged;
      }
    });

    photoGrid.initImageList(business.mediaInfoList);
  }

  /**
   * One listener handles every picker result. Single picks and camera captures go through
   * parseImageCameraResponse so that they honour isProfileImage. Multi-picks always go straight to
   * the grid without being copied.
   */
  public void initPhotoImagePicker() {
    imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
      @Override
      public void onVideoPick(ArrayList<String> videoPaths) {
        try {
          ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
          for (String videoPath : videoPaths) {
            MediaInfo mediaInfo = new MediaInfo(videoPath);
            // Each picked video takes the business name as its title.
            mediaInfo.csMediaTitle = business.csName;
            mediaInfo.isImage = false;
            mediaInfoList.add(mediaInfo);
          }

          photoGrid.startVideoUploading(mediaInfoList);
        } catch (Exception exception) {
          exception.printStackTrace();
        }
      }

      @Override
      public void onRecordVideo(String videoPath) {
        ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
        if (videoPath != null && videoPath.length() > 0) {
          // MediaPlayer.create returns null when the file cannot be opened; the recording is then
          // dropped with no message.
          MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
          if (mp == null)
            return;
          int duration = mp.getDuration();
          mp.release();
          // Milliseconds are converted to whole seconds by integer division, so 301000 ms gives
          // 301 and is rejected, while 300999 ms gives 300 and is accepted.
          int dur = duration / 1000;
          if (dur > 5 * 60) {
            Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
          } else {
            MediaInfo mediaInfo = new MediaInfo(videoPath);
            mediaInfo.csMediaTitle = business.csName;
            mediaInfo.isImage = false;
            mediaInfoList.add(mediaInfo);
            photoGrid.startVideoUploading(mediaInfoList);
          }
        }
      }

      @Override
      public void onSingleImagePick(String imagePath) {
        parseImageCameraResponse(imagePath);
      }

      @Override
      public void onImagePick(ArrayList<String> imagePaths) {
        ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
        for(String imagePath : imagePaths){
          // Each path is wrapped with an empty second argument, and the grid upload starts only
          // when the picker returned at least one path.
          mediaInfoList.add(new MediaInfo(imagePath, ""));
        }
        if (mediaInfoList.size() > 0)
          photoGrid.startUploading(false, mediaInfoList);
      }

      @Override
      public void onCaptureImage(String imagePath) {
        parseImageCameraResponse(imagePath);
      }
    });
  }

  /**
   * Copies the picked or captured file into the app cache directory under the same file name,
   * deletes the source, and wraps the copy in a one-item list. The copy goes to startUploading as
   * a new logo when isProfileImage is set, and to the grid otherwise. Any exception is only
   * printed.
   */
  public void parseImageCameraResponse(String filePath) {
    try {

      File file = new File(filePath);
      String tempFilePath = myContext.getCacheDir().getAbsolutePath() + "/" + file.getName();

      CommonMethods.copyFile(myContext, filePath, tempFilePath);
      file.delete();

      File realFile = new File(tempFilePath);
      // Uploads only when the copy actually produced a file.
      if (realFile.exists() && tempFilePath != null && tempFilePath.length() > 0) {
        ArrayList<String> imagePaths = new ArrayList<>();
        imagePaths.add(tempFilePath);
        ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
        for(String imagePath : imagePaths){
          mediaInfoList.add(new MediaInfo(imagePath, ""));
        }
        if (isProfileImage) {
          startUploading(mediaInfoList.get(0), false);
        } else {
          photoGrid.startUploading(false, mediaInfoList);
        }
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public void TakePhotoFromMultiSelectGallery() {
    imageVideoPicker.pickMultipleImage();
  }

  public void TakePhotoFromSingleSelectGallery() {
    imageVideoPicker.pickSingleImage();
  }

  /**
   * Asks CommonMethods for a destination file and passes its absolute path to the picker; the
   * result arrives in onCaptureImage.
   */
  public void TakePhoto() {
    try {
      File file = CommonMethods.getPathForCameraImage(getActivity());
      imageVideoPicker.TakePhoto(file.getAbsolutePath());
    } catch (Exception e) {
      Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
    }
  }
  public void takeVideoFromGallery() {
    imageVideoPicker.pickVideoFromGallery();
  }

  private void recordVideo() {
    // 5 * 60 = 300 seconds, the same limit onRecordVideo checks.
    imageVideoPicker.recordVideo(5 * 60);
  }


  /**
   * Created in registerActivityResults; showFullScreenImage needs init to have run first, or this
   * is still null.
   */
  ActivityResultLauncher<Intent> fullScreenActivityResult = null;

  /**
   * Opens FullScreenImage at nIndex. isEditable is added only when the business has a non-empty
   * id. Logo mode wraps the logo in a one-item list; grid mode passes business.mediaInfoList. The
   * result is handled by the callback registered in registerActivityResults.
   */
  public void showFullScreenImage(int nIndex, boolean isViewOnly, boolean isLogo) {

    Intent fullScreenImageIntent = new Intent(myContext, FullScreenImage.class);
    fullScreenImageIntent.putExtra("imageIndex", nIndex);
    fullScreenImageIntent.putExtra("Title", "");
    fullScreenImageIntent.putExtra("isViewOnly", isViewOnly);
    fullScreenImageIntent.putExtra("isLogo", isLogo);

    if (business.csId != null && business.csId.length() > 0) {
      fullScreenImageIntent.putExtra("isEditable", true);
    }

    if (isLogo) {
      ArrayList<MediaInfo> logoMediaInfoList = new ArrayList<>();
      logoMediaInfoList.add(business.businessLogo);
      fullScreenImageIntent.putExtra("mediaInfoList", logoMediaInfoList);

    } else {
      fullScreenImageIntent.putExtra("mediaInfoList", business.mediaInfoList);
    }

    fullScreenActivityResult.launch(fullScreenImageIntent);

  }

  /**
   * Shared by getImagesInfo and updateImageInfo; the matching handler dismisses it.
   */
  ProgressDialog progressDialog = null;

  /**
   * Shows a non-cancelable loading dialog, then on a worker thread sends {data:{id}, lang} to
   * getbusinessimages. The outcome goes to getListingHandler: what 1 carries the parsed JSON, -1
   * means a non-200 status, and 0 carries a failure message after any exception.
   */
  public void getImagesInfo() {
    progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);

    final Thread getListingThread = new Thread(new Runnable() {
      @Override
      public void run() {

        HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
        try {
          JSONObject param = new JSONObject();
          JSONObject data = new JSONObject();
          data.put("id", business.csId);
          param.put("data", data);
          param.put("lang", CommonMethods.getLangCode());

          Logger.errorLog("Get Business = " + param.toString());
          AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getbusinessimages", param.toString(), true);

          if (appResponse.getStatusCode() == 200) {
            String response = appResponse.getContentData();

            Logger.errorLog(response);
            JSONObject resultJson = new JSONObject(response);
            getListingHandler.obtainMessage(1, resultJson).sendToTarget();

          } else {
            getListingHandler.sendEmptyMessage(-1);
          }

        } catch (Exception ex) {
          ex.printStackTrace();
          String response = myContext.getResources().getString(R.string.id_network_response_failure);
          getListingHandler.obtainMessage(0, response).sendToTarget();
        }
      }
    });

    getListingThread.start();
  }

  /**
   * Created with the no-argument constructor, so messages are handled on the looper of the thread
   * that built the fragment, not on the worker thread.
   */
  Handler getListingHandler = new Handler() {
    public void handleMessage(Message msg) {

      // Dismissed for every message; what -1 does nothing more.
      progressDialog.dismiss();
      if (msg.what == 1) {
        try {
          // Clears the list in place before refilling it from the response.
          business.mediaInfoList.clear();
          JSONObject jsonObject = (JSONObject) msg.obj;
          if (jsonObject.has("images")) {
            JSONArray imagesArray = jsonObject.getJSONArray("images");
            for (int nIndex = 0; nIndex < imagesArray.length(); nIndex++) {
              JSONObject imageObject = imagesArray.getJSONObject(nIndex);
              String imageTitle = imageObject.getString("title");
              String thumbImage = imageObject.getString("image_thumb");
              String mediumImage = imageObject.getString("image_medium");
              String fullImage = imageObject.getString("image_full");
              String imageCover = imageObject.getString("coverimage");
              String imageType = imageObject.getString("image_type");
              String videoUrl = "";
              if (imageObject.has("videoUrl"))
                videoUrl = imageObject.getString("videoUrl");

              // Without an "order" key, the 1-based position is used; for example, the third entry
              // becomes order 3.
              int nOrder = nIndex + 1;
              if (imageObject.has("order")) {
                nOrder = imageObject.getInt("order");
              }

              // A JSON null title read as the text "null" becomes empty.
              if (imageTitle == null || imageTitle.equalsIgnoreCase("null"))
                imageTitle = "";

              // Type "15" marks a video entry
              if (imageType.equalsIgnoreCase("15")) {
                // A video needs a non-empty videoUrl and an image needs a non-empty full URL;
                // entries missing these are skipped.
                if (videoUrl.length() > 0) {
                  MediaInfo mediaInfo = new MediaInfo();
                  mediaInfo.isImage = false;
                  mediaInfo.csMediaVideoURL = videoUrl;
                  mediaInfo.csImageCover = imageCover;
                  mediaInfo.csMediaTitle = imageTitle;
                  business.mediaInfoList.add(mediaInfo);
                }
              } else {
                if (fullImage != null && fullImage.length() > 0) {
                  MediaInfo mediaInfo = new MediaInfo(nOrder, imageCover, thumbImage, mediumImage, fullImage);
                  business.mediaInfoList.add(mediaInfo);
                }
              }
            }

            // The grid is refreshed once, after the whole array has been parsed.
            photoGrid.updateImageListInfo(business.mediaInfoList);

            // "logo" is read as a string and validated before being read as an object; if the key
            // is missing, getString throws and the message box in the catch is shown.
            if (CommonMethods.isValidJSONObject(jsonObject.getString("logo"))) {
              JSONObject logoObject = jsonObject.getJSONObject("logo");
              if (logoObject.has("small")){
                String thumbImage = logoObject.getString("small");
                String mediumImage = logoObject.getString("medium");
                String fullImage = logoObject.getString("large");

                int nOrder = -1;
                if (logoObject.has("order")) {
                  nOrder = logoObject.getInt("order");
                }

                // The medium URL is also used as the cover, and the order defaults to -1 as it
                // does for uploaded logos.
                business.businessLogo = new MediaInfo(nOrder, mediumImage, thumbImage, mediumImage, fullImage);
                if (business.businessLogo.csImageCover != null && business.businessLogo.csImageCover.length() > 0) {
                  CommonMethods.ShowImageWithCrop(myContext, img_business_logo, mediumImage);
                } else {
                  CommonMethods.ShowImageWithCrop(myContext, img_business_logo, mediumImage);
                }
              }
            }
          }

        } catch (JSONException e) {
          CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }

      } else if (msg.what == 0) {
        String errorMessage = (String) msg.obj;
        CommonMethods.showMessageBox("", errorMessage, myContext);
      }
    }
  };

  /**
   * Builds an images array and sends it with the id and isMediaChanged to updatebusinessimages on
   * a worker thread; the outcome goes to addUpdateHandler as what 1, -1 or 0. The logo, when it
   * has a full URL, goes first as type "logo" with no order.
   */
  public void updateImageInfo() {
    progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_saving), true);
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);
    final Thread updateListingThread = new Thread(new Runnable() {
      @Override
      public void run() {
        HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
        try {
          JSONObject param = new JSONObject();
          JSONObject data = new JSONObject();
          data.put("id", business.csId);

          JSONArray imagesArray = new JSONArray();

          if(business.businessLogo != null && (business.businessLogo.csMediaFull != null && business.businessLogo.csMediaFull.length() > 0)) {
            JSONObject imageObject = new JSONObject();
            imageObject.put("url", business.businessLogo.csMediaFull);
            imageObject.put("title", business.businessLogo.csMediaTitle);
            imageObject.put("type", "logo");
            imagesArray.put(imageObject);
          }

          // order is the list position plus one, even when earlier items are skipped. For example,
          // [image, video with no URL, image] sends orders 1 and 3.
          for (int nIndex = 0; nIndex < business.mediaInfoList.size(); nIndex++) {
            MediaInfo mediaInfo = business.mediaInfoList.get(nIndex);

            if (mediaInfo.isImage) {
              // An image is sent only if it has a medium path, and its full URL is what gets sent.
              if (mediaInfo.csMediumPath.length() > 0) {
                JSONObject imageObject = new JSONObject();
                imageObject.put("url", mediaInfo.csMediaFull);
                imageObject.put("title", mediaInfo.csMediaTitle);
                imageObject.put("type", "image");
                imageObject.put("order", nIndex + 1);
                imagesArray.put(imageObject);
              }
            } else {
              if (mediaInfo.csMediaVideoURL.length() > 0) {
                JSONObject imageObject = new JSONObject();
                imageObject.put("url", mediaInfo.csMediaVideoURL);
                imageObject.put("title", mediaInfo.csMediaTitle);
                imageObject.put("type", "video");
                imageObject.put("MediaDuration", mediaInfo.csMediaDurarion);
                imageObject.put("order", nIndex + 1);
                imagesArray.put(imageObject);
              }
            }
          }

          data.put("images", imagesArray);
          data.put("isMediaChanged", business.isMediaChanged);
          param.put("data", data);
          param.put("lang", CommonMethods.getLangCode());

          Logger.errorLog("ABU Param = " + param.toString());
          AppResponse appResponse = httpAppRequest.putJSONData(WorkAppApplication.RELEASE_MODE.getBaseURL() + "/updatebusinessimages", param.toString(), true);
          Logger.errorLog("Res", appResponse.toString());
          if (appResponse.getStatusCode() == 200) {
            String response = appResponse.getContentData();
            Logger.errorLog(response);
            JSONObject resultJson = new JSONObject(response);
            addUpdateHandler.obtainMessage(1, resultJson).sendToTarget();

          } else {
            addUpdateHandler.sendEmptyMessage(-1);
          }

        } catch (Exception ex) {
          ex.printStackTrace();
          String response = myContext.getResources().getString(R.string.id_network_response_failure);
          addUpdateHandler.obtainMessage(0, response).sendToTarget();
        }
      }
    });

    updateListingThread.start();

  }

  /**
   * On "success", the heading and text are copied onto the business and the listener is told to
   * continue; mListener must have been set through setListener. A status other than success shows
   * the "reason", or a general failure message when there is none. Without a status, "reason" is
   * shown when present.
   */
  Handler addUpdateHandler = new Handler() {
    public void handleMessage(Message msg) {

      // Dismissed first for every message; what -1 shows nothing.
      progressDialog.dismiss();
      if (msg.what == 1) {
        try {
          JSONObject JResult = (JSONObject) msg.obj;
          if (JResult.has("result")) {
            JSONObject jsonObject = JResult.getJSONObject("result");
            if (jsonObject.has("status")) {
              String status = jsonObject.getString("status");
              if (status.equalsIgnoreCase("success")) {
                business.csMessageHeading = jsonObject.getString("message_heading");
                business.csMessageText = jsonObject.getString("message_text");

                mListener.onContinueButtonPressed(business);
              } else {
                String reason = jsonObject.optString("reason", myContext.getResources().getString(R.string.id_network_response_failure));
                CommonMethods.showMessageBox("", reason, myContext);
              }
            } else if (jsonObject.has("reason")) {
              String reason = jsonObject.getString("reason");
              CommonMethods.showMessageBox("", reason, myContext);
            }
          }
        } catch (JSONException e) {
          CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
      } else if (msg.what == 0) {
        String errorMessage = (String) msg.obj;
        CommonMethods.showMessageBox("", errorMessage, myContext);
      }
    }
  };

  /**
   * Handles results from FullScreenImage and ignores anything but RESULT_OK. An edited logo (valid
   * index, non-empty list) is uploaded again as a cover-only replacement. A logo list returned
   * empty removes the logo and restores the placeholder. For the grid, the returned list replaces
   * the grid's list, and an edited item at nMediaIndex is uploaded again through the grid.
   * Exceptions, such as missing data, are only printed.
   */
  public void registerActivityResults() {
    fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
      @Override
      public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
          try {

            ArrayList<MediaInfo> tempMediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
            boolean isEdit = result.getData().getBooleanExtra("isEdited", false);
            boolean isLogo = result.getData().getBooleanExtra("isLogo", false);
            int nIndex = result.getData().getIntExtra("nMediaIndex", -1);

            if (isLogo) {
              if (isEdit && nIndex >= 0 && tempMediaInfoList.size() > 0) {
                // Makes onImageUploadDone treat the coming response as the logo.
                isProfileImage = true;
                startUploading(tempMediaInfoList.get(0), isEdit);
              } else {
                if (tempMediaInfoList.size() == 0) {
                  business.businessLogo = null;
                  img_business_logo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.add_photo, myContext));
                }
              }
            } else {
              photoGrid.updateImageList(tempMediaInfoList);
              if (isEdit && nIndex >= 0) {
                ArrayList<MediaInfo> temp = new ArrayList<>();
                temp.add(tempMediaInfoList.get(nIndex));

                photoGrid.startUploading(true, temp);
              }
            }

          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    });
  }

}
