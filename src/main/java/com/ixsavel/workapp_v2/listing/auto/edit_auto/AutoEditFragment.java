/*
 * Edits an auto listing. The fragment inflates one layout and builds helper views for basic
 * details, price, contact, visibility and a draggable photo grid, and all of them read and write
 * one shared AutoInformation. setInitValues must run before the view is created, because init
 * hands autoInformation to the helpers and sets a listener on imageVideoPicker. Media from the
 * camera, gallery or video recorder arrives through ImageVideoPicker callbacks and goes to
 * PhotoGrid for upload, and edits made in the full-screen viewer come back through an activity
 * result launcher. Continue checks the visibility choice, merges the helpers' values, marks the
 * listing active and saves it through AddEditAutoInfo.
 */
package com.ixsavel.workapp_v2.listing.auto.edit_auto;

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
import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.PhotoGrid;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.auto.AddEditAutoInfo;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.auto.auto_fragment_view.AutoBasicView;
import com.ixsavel.workapp_v2.listing.auto.auto_fragment_view.AutoPriceView;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.io.File;
import java.util.ArrayList;

/**
 * The host must call setListener before the user presses continue, because a successful save
 * reports back through mListener.
 */
public class AutoEditFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys for the arguments bundle written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Root of the inflated layout. Every init helper looks up its child views through it, so none
     * of them may run before onCreateView has inflated it.
     */
    View FragmentView;

    private OnFragmentInteractionListener mListener;
    /**
     * Replaced as a whole by updateScreenData and passed to the contact layout's enquiry spinner.
     */
    ArrayList<TeamMember> teamMembers = new ArrayList<TeamMember>();

    TextView text_continue;
    DNDGridView draggableGridView;
    PhotoGrid photoGrid;
    LayoutInflater inflater;
    /**
     * Set from getActivity in init, so it is only valid while the fragment is attached.
     */
    Context myContext;

    // Listings Information
    AutoInformation autoInformation;

    /**
     * These helpers stay null until init runs. updateScreenData null-checks only the basic and
     * price views, so it must be called after onCreateView.
     */
    AutoBasicView autoBasicView = null;
    AutoPriceView autoPriceView = null;
    public ContactLayout contactLayout = null;
    ListingVisibilityLayout listingVisibilityLayout = null;
    private String mParam1;
    private String mParam2;
    String csTempCameraImagePath = "";

    // Image Picker
    ImageVideoPicker imageVideoPicker = null;
    /**
     * Registered in registerActivityResults and launched by showFullScreenImage. Its results are
     * handled by the callback registered with it.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;

    public AutoEditFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle so they survive fragment re-creation. onCreate
     * reads them back.
     */
    public static AutoEditFragment newInstance(String param1, String param2) {
        AutoEditFragment fragment = new AutoEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the bare constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentView = inflater.inflate(R.layout.fragment_auto_edit_info, container, false);
        // Must follow inflation, because init looks up child views inside FragmentView.
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Call this before the fragment's view is created. init reads autoInformation, including csId
     * for the grid, and calls setListener on imageVideoPicker.
     */
    public void setInitValues(AutoInformation autoInformation, ImageVideoPicker imageVideoPicker) {
        this.autoInformation = autoInformation;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * Replaces the shared listing and team list, then pushes the new data into each helper view
     * and the photo grid.
     */
    public void updateScreenData(AutoInformation autoInformation, ArrayList<TeamMember> teamMember) {
        this.autoInformation = autoInformation;
        this.teamMembers = teamMember;

        if (autoBasicView != null) {
            autoBasicView.UpdateAutoInformation(autoInformation);
        }
        if (autoPriceView != null) {
            autoPriceView.UpdateView(autoInformation);
        }
        contactLayout.initEnquireSpinner(teamMember);

        if (autoInformation.contactInfo != null) {
            contactLayout.updateContactInfo(autoInformation.contactInfo);
        }

        if (autoInformation.visibilityOption != null) {
            listingVisibilityLayout.loadVisibilityOption(autoInformation.visibilityOption.csOptionID);
        }
        // Sorts only a non-empty list. initImageList below still receives the list even when it is
        // null or empty.
        if (autoInformation.mediaInfoList != null && autoInformation.mediaInfoList.size() > 0) {
            CommonMethods.sortImageInfoList(autoInformation.mediaInfoList);
        }
        photoGrid.initImageList(autoInformation.mediaInfoList);
        // The enquiry layout is shown only when a business is selected with a non-empty option id.
        // For example, a csOptionID of "" keeps it hidden.
        boolean isNext = false;
        if (autoInformation.selectedBusiness != null && autoInformation.selectedBusiness.csOptionID.length() > 0) {
            isNext = true;
        }
        contactLayout.setEnquiryLayoutVisibility(isNext);
    }

    /**
     * Only sets the field. moveToNextScreen later replaces addressInfo with the price view's
     * value.
     */
    public void updateAddressInfo(AddressInfo addressInfo) {
        autoInformation.addressInfo = addressInfo;
    }

    public void init() {
        myContext = getActivity();
        // The same inflater is handed to the basic view and the contact layout.
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        // The helper views are built first. initGridView and initPhotoImagePicker then attach to
        // the shared autoInformation and picker, and the full-screen launcher is registered last.
        basicViewInit();
        viewPriceInit();
        contactInfoInit();
        initVisibilitySpinner();
        initGridView();
        initPhotoImagePicker();
        registerActivityResults();
    }

    @Override
    public void onClick(View view) {
        // text_continue is the only view that registers this fragment as its click listener.
        if (view.getId() == R.id.text_continue) {
            moveToNextScreen();
        }
    }

    public void basicViewInit() {
        autoBasicView = new AutoBasicView(myContext);
        View basic_view = FragmentView.findViewById(R.id.auto_basic_view);
        // The basic view receives the shared autoInformation, which it later returns from
        // getAutoInformation.
        autoBasicView.BasicInfoInit(basic_view, autoInformation, inflater);
    }

    public void viewPriceInit() {
        autoPriceView = new AutoPriceView(myContext);
        View price_view = FragmentView.findViewById(R.id.auto_price_view);
        autoPriceView.InfoInit(price_view, autoInformation);
    }

    public void initVisibilitySpinner() {
        listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View visibility_layout = FragmentView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(visibility_layout);
    }

    public void contactInfoInit() {
        contactLayout = new ContactLayout(myContext);
        View contact_view = FragmentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(contact_view, inflater);
        // The phone entry is hidden; only the labels for phone and email are set from string
        // resources.
        contactLayout.hidePhoneLayout();
        contactLayout.setPhoneLabel(getResources().getString(R.string.id_contact_phone_number));
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
    }

    public void moveToNextScreen() {

        // An option id of "-1" means no visibility was chosen. A message is shown and the method
        // returns before anything is merged or saved.
        if (listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return;
        }
        // The basic view's object becomes the base. Only the five fields below are copied from the
        // price view's result.
        autoInformation = autoBasicView.getAutoInformation();

        AutoInformation priceInfo = autoPriceView.getAutoInformation();
        autoInformation.csCost = priceInfo.csCost;
        autoInformation.currencyCountry = priceInfo.currencyCountry;
        // Overwrites any address stored earlier through updateAddressInfo.
        autoInformation.addressInfo = priceInfo.addressInfo;
        autoInformation.paymentInterval = priceInfo.paymentInterval;
        autoInformation.opAutoFor = priceInfo.opAutoFor;


        autoInformation.contactInfo = contactLayout.getContactInfo();
        autoInformation.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;
        // Every save from this screen sets the status to active.
        autoInformation.eStatus = CommonMethods.ListingStatus.eActivate;
        AddEditAutoInfo addEditAutoInfo = new AddEditAutoInfo(myContext, autoInformation);
        addEditAutoInfo.setListener(new AddEditAutoInfo.AddEditAutoInfoListener() {
            @Override
            public void onError(String msg) {

            }

            @Override
            public void onUpdate(AutoInformation autoInformation1) {
                // Hands the saved listing returned by the save to the host.
                mListener.onContinueButtonPressed(autoInformation1);
            }
        });
        // The save starts only after the listener is attached, so its callbacks reach this
        // fragment.
        addEditAutoInfo.addAutoInfo();


    }

    public void initGridView() {
        draggableGridView = (DNDGridView) FragmentView.findViewById(R.id.draggableGridView);
        // The grid is capped at AutoInformation.MAX_IMAGES and is keyed by the auto type and the
        // listing id.
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.AUTO, AutoInformation.MAX_IMAGES, autoInformation.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> realImageList) {
                // Keeps the shared listing's media list in step with the grid after reordering or
                // uploads.
                autoInformation.mediaInfoList = realImageList;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int totalImages) {
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int position) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int position) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int index, boolean isViewOnly) {
                showFullScreenImage(index, isViewOnly);
            }

            @Override
            public void onChangeMediaList(boolean isAnyImageChanged) {
                // Recorded on the listing so the save carries whether any media changed.
                autoInformation.isMediaChanged = isAnyImageChanged;
            }
        });
        photoGrid.initImageList(autoInformation.mediaInfoList);
    }

    public void initPhotoImagePicker() {
        // Picker callbacks route images to photoGrid.startUploading with false and videos to
        // startVideoUploading.
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String selectedImagePath) {
                parseImageCameraResponse(selectedImagePath);
            }

            @Override
            public void onImagePick(ArrayList<String> selectedImages) {
                ArrayList<MediaInfo> realImageListArray = new ArrayList<>();
                for (String imagePath : selectedImages) {
                    MediaInfo imageInfo = new MediaInfo(imagePath, "");
                    realImageListArray.add(imageInfo);
                }

                // An empty selection starts no upload.
                if (realImageListArray.size() > 0) {
                    photoGrid.startUploading(false, realImageListArray);
                }
            }

            @Override
            public void onSingleImagePick(String imageUri) {
                parseImageCameraResponse(imageUri);
            }

            @Override
            public void onRecordVideo(String imagePath) {
                ArrayList<MediaInfo> selectedVideoList = new ArrayList<>();
                if (imagePath != null && imagePath.length() > 0) {
                    // MediaPlayer.create returns null when the file cannot be opened. In that case
                    // the recording is dropped without a message.
                    final MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(imagePath));
                    if (mp == null) {
                        return;
                    }
                    int duration = mp.getDuration();
                    // The player is released as soon as the duration has been read, so its
                    // resources are freed.
                    mp.release();

                    /* Convert millisecond to seconds */
                    if (duration / 1000 > 300) {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    } else {
                        MediaInfo videoInfo = new MediaInfo(imagePath);
                        // Each video is titled with the listing name and flagged as not an image.
                        videoInfo.csMediaTitle = autoInformation.csName;
                        videoInfo.isImage = false;
                        selectedVideoList.add(videoInfo);
                        photoGrid.startVideoUploading(selectedVideoList);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> videoList) {
                // Any failure is only printed, so no video from this pick is uploaded.
                try {
                    ArrayList<MediaInfo> selectedVideo = new ArrayList<>();
                    for (String imagePath : videoList) {
                        MediaInfo videoInfo = new MediaInfo(imagePath);
                        videoInfo.csMediaTitle = autoInformation.csName;
                        videoInfo.isImage = false;
                        selectedVideo.add(videoInfo);
                    }
                    photoGrid.startVideoUploading(selectedVideo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the picked or captured file into the app cache directory under the same name, deletes
     * the source, and uploads the copy. If the copy does not exist afterwards, nothing is
     * uploaded.
     */
    public void parseImageCameraResponse(String path) {
        try {
            File oldFile = new File(path);
            String newPath = myContext.getCacheDir().getAbsolutePath() + "/" + oldFile.getName();
            CommonMethods.copyFile(myContext, path, newPath);
            oldFile.delete();
            File file = new File(newPath);
            if (file.exists()) {
                if (newPath != null && newPath.length() > 0) {
                    ArrayList<String> realImageListArray = new ArrayList<>();
                    realImageListArray.add(newPath);
                    ArrayList<MediaInfo> imageInfoList = new ArrayList<>();
                    // The list holds just the one copied path, so this builds a single MediaInfo.
                    for (String imagePath : realImageListArray) {
                        MediaInfo imageInfo = new MediaInfo(imagePath, "");
                        imageInfoList.add(imageInfo);
                    }
                    // False marks fresh images. The full-screen result path passes true when
                    // re-uploading an edited item.
                    photoGrid.startUploading(false, imageInfoList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*****************************************************************
     * Function to TakePhoto From Gallery
     ****************************************************************/
    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    /*****************************************************************
     * Function to TakePhoto From Camera
     ****************************************************************/
    public void TakePhoto() {
        try {
            // CommonMethods supplies the file the camera writes to. Any failure is only logged,
            // and the camera is not opened.
            File mFile = CommonMethods.getPathForCameraImage(getActivity());
            String mCapturedImageURI = mFile.getAbsolutePath();
            imageVideoPicker.TakePhoto(mCapturedImageURI);
        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    private void recordVideo() {
        // Passes 300, the same bound that onRecordVideo checks in seconds.
        imageVideoPicker.recordVideo(300);
    }

    public void showFullScreenImage(int index, boolean isViewOnly) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", index);
        intent.putExtra("mediaInfoList", autoInformation.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly", isViewOnly);
        // The viewer is marked editable only for a listing that already has a non-empty id.
        if (autoInformation.csId != null && autoInformation.csId.length() > 0) {
            intent.putExtra("isEditable", true);
        }
        // The outcome is handled by the callback set up in registerActivityResults.
        fullScreenActivityResult.launch(intent);
    }

    public void registerActivityResults() {
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Results other than RESULT_OK leave the grid unchanged.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            try {
                                // The returned list replaces the grid's list. If isEdited is set
                                // and nMediaIndex is 0 or more, that one item is re-uploaded. For
                                // example, index 2 re-uploads the third item, while the default of
                                // -1 skips the upload.
                                ArrayList<MediaInfo> imageInfoArrayList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                                photoGrid.updateImageList(imageInfoArrayList);
                                boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                                int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                                if (isEdited && nMediaIndex >= 0) {
                                    ArrayList<MediaInfo> realImageList = new ArrayList<>();
                                    MediaInfo mediaInfo = imageInfoArrayList.get(nMediaIndex);
                                    realImageList.add(mediaInfo);
                                    photoGrid.startUploading(true, realImageList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * Of these callbacks, this fragment calls only onContinueButtonPressed, after a successful
     * save.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(AutoInformation myListingInfo);
    }
}
