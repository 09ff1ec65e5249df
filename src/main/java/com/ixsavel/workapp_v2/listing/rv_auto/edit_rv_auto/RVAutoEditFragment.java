/*
 * Fragment that edits an RV/auto listing by building helper views (basic info, price, contact,
 * visibility, photo grid) inside the inflated layout and feeding them one shared
 * RVAutoInformation. setInitValues must run before the view is created, because init reads the
 * listing's id and media list and attaches a listener to the supplied ImageVideoPicker.
 * updateScreenData needs the view to exist, since it calls the helper views directly. Media flows
 * in a loop: PhotoGrid callbacks start picker or camera actions, picker callbacks queue uploads
 * back into the grid, and the full-screen viewer's result replaces the grid list and can re-upload
 * an edited item. On continue, values from the sub-views are merged into one object, submitted
 * through AddEditRVAutoInfo, and the saved result is handed to the listener.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.edit_rv_auto;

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
import com.ixsavel.workapp_v2.listing.rv_auto.AddEditRVAutoInfo;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.workapp_v2.listing.rv_auto.rv_auto_fragment_view.RVAutoBasicView;
import com.ixsavel.workapp_v2.listing.rv_auto.rv_auto_fragment_view.RVAutoPriceView;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.io.File;
import java.util.ArrayList;

public class RVAutoEditFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys shared by newInstance, which writes the arguments, and onCreate, which reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Context myContext;
    private OnFragmentInteractionListener mListener;
    private TextView text_continue;
    private RVAutoInformation rvAutoInformation;
    private View FragmentView;
    private LayoutInflater inflater;
    /**
     * Starts empty and is replaced as a whole by updateScreenData, not appended to.
     */
    private ArrayList<TeamMember> teamMembers = new ArrayList<>();

    /**
     * Null until init builds them in onCreateView; updateScreenData skips these two while they are
     * still null.
     */
    private RVAutoBasicView autoBasicView = null;
    private RVAutoPriceView rvAutoPriceView = null;

    private ContactLayout contactLayout = null;
    private ListingVisibilityLayout listingVisibilityLayout = null;

    private String mParam1;
    private String mParam2;

    private PhotoGrid photoGrid;
    private DNDGridView draggableGridView;
    private String csTempCameraImagePath = "";

    public RVAutoEditFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both strings into the arguments bundle so they outlive recreation of the fragment;
     * onCreate restores them into mParam1 and mParam2.
     */
    public static RVAutoEditFragment newInstance(String param1, String param2) {
        RVAutoEditFragment fragment = new RVAutoEditFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_rv_edit_info, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Call this before the fragment's view is created: init reads rvAutoInformation.csId and
     * mediaInfoList, and initPhotoImagePicker calls setListener on imageVideoPicker.
     */
    public void setInitValues(RVAutoInformation rvAutoInformation, ImageVideoPicker imageVideoPicker) {
        this.rvAutoInformation = rvAutoInformation;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * Pushes fresh listing data into every helper view. contactLayout, listingVisibilityLayout and
     * photoGrid are used without a null check, so the view must already have been created.
     */
    public void updateScreenData(RVAutoInformation rvAutoInformation, ArrayList<TeamMember> teamMembers) {
        this.rvAutoInformation = rvAutoInformation;
        this.teamMembers = teamMembers;
        if (autoBasicView != null)
            autoBasicView.UpdateAutoInformation(rvAutoInformation);
        if (rvAutoPriceView != null)
            rvAutoPriceView.UpdateView(rvAutoInformation);

        contactLayout.initEnquireSpinner(teamMembers);
        if (rvAutoInformation.contactInfo != null)
            contactLayout.updateContactInfo(rvAutoInformation.contactInfo);

        if (rvAutoInformation.visibilityOption != null)
            listingVisibilityLayout.loadVisibilityOption(rvAutoInformation.visibilityOption.csOptionID);

        // Sorting runs only for a non-empty list, but initImageList still receives the list even
        // when it is null or empty.
        if (rvAutoInformation.mediaInfoList != null && rvAutoInformation.mediaInfoList.size() > 0) {
            CommonMethods.sortImageInfoList(rvAutoInformation.mediaInfoList);
        }
        photoGrid.initImageList(rvAutoInformation.mediaInfoList);
        // The enquiry layout is shown only when a business is selected with a non-empty option id;
        // for example, csOptionID "" keeps isSelectBusinessHide true, so the visibility passed is
        // false.
        boolean isSelectBusinessHide = true;
        if (rvAutoInformation.selectedBusiness != null && rvAutoInformation.selectedBusiness.csOptionID.length() > 0) {
            isSelectBusinessHide = false;
        }
        contactLayout.setEnquiryLayoutVisibility(!isSelectBusinessHide);
    }

    /**
     * Changes only the stored object. moveToNextScreen later overwrites addressInfo with the price
     * view's value.
     */
    public void updateAddressInfo(AddressInfo addressInfo) {
        rvAutoInformation.addressInfo = addressInfo;
    }

    /**
     * Context and inflater are set first because every helper view is built with them. The
     * launcher registration comes last, and showFullScreenImage depends on it.
     */
    public void init() {
        myContext = getActivity();
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text_continue = FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        basicViewInit();
        viewPriceInit();
        contactInfoInit();
        initVisibilitySpinner();
        initGridView();
        initPhotoImagePicker();
        registerActivityResults();
    }

    @Override
    public void onClick(View v) {
        // Only the continue button is handled; clicks from any other view fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.text_continue: {
                moveToNextScreen();
                break;
            }
        }
    }

    /**
     * Builds the basic-info section over the auto_basic_view layout and fills it from the current
     * rvAutoInformation.
     */
    public void basicViewInit() {
        autoBasicView = new RVAutoBasicView(myContext);
        View view = FragmentView.findViewById(R.id.auto_basic_view);
        autoBasicView.BasicInfoInit(view, rvAutoInformation, inflater);
    }

    /**
     * Builds the price section over auto_price_view from the same rvAutoInformation, which
     * moveToNextScreen later reads back.
     */
    public void viewPriceInit() {
        rvAutoPriceView = new RVAutoPriceView(myContext);
        View view = FragmentView.findViewById(R.id.auto_price_view);
        rvAutoPriceView.InfoInit(view, rvAutoInformation);
    }

    public void initVisibilitySpinner() {
        listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View visibilityView = FragmentView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(visibilityView);
    }

    public void contactInfoInit() {
        contactLayout = new ContactLayout(myContext);
        View contactLayoutView = FragmentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(contactLayoutView, inflater);
        // The phone block is hidden for this listing type, while its labels are still set from
        // string resources.
        contactLayout.hidePhoneLayout();
        contactLayout.setPhoneLabel(getResources().getString(R.string.id_contact_phone_number));
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
    }

    /**
     * The option id "-1" means no visibility has been chosen, so a message box is shown and
     * nothing is submitted.
     */
    public void moveToNextScreen() {
        if (listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return;
        }
        // The basic view supplies the object that will be submitted. A null result stops the flow
        // silently.
        rvAutoInformation = autoBasicView.getRvAutoInformation();
        if (rvAutoInformation == null)
            return;
        // Price fields come from a separate object and are copied one by one onto the basic view's
        // object. Exactly these five fields are taken from the price view.
        RVAutoInformation priceAutoInformation = rvAutoPriceView.getRvAutoInformation();
        rvAutoInformation.csCost = priceAutoInformation.csCost;
        rvAutoInformation.currencyCountry = priceAutoInformation.currencyCountry;
        rvAutoInformation.addressInfo = priceAutoInformation.addressInfo;
        rvAutoInformation.paymentInterval = priceAutoInformation.paymentInterval;
        rvAutoInformation.opAutoFor = priceAutoInformation.opAutoFor;

        rvAutoInformation.contactInfo = contactLayout.getContactInfo();

        rvAutoInformation.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;
        // Every submission from this screen marks the listing as active.
        rvAutoInformation.eStatus = CommonMethods.ListingStatus.eActivate;

        AddEditRVAutoInfo addEditRVAutoInfo = new AddEditRVAutoInfo(myContext, rvAutoInformation);
        // Only a successful update reaches the fragment listener, which receives the object
        // returned by AddEditRVAutoInfo.
        addEditRVAutoInfo.setListener(new AddEditRVAutoInfo.AddEditAutoInfoListener() {
            @Override
            public void onUpdate(RVAutoInformation rvAutoInformation) {
                mListener.onContinueButtonPressed(rvAutoInformation);
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
        addEditRVAutoInfo.addAutoInfo();
    }

    /**
     * Implemented by the host, which is registered through setListener; the continue callback
     * delivers the saved listing.
     */
    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(RVAutoInformation rvAutoInformation);

        void onFragmentInteraction(Uri uri);
    }

    /**
     * The grid is capped at RVAutoInformation.MAX_IMAGES and tied to the listing's csId. Its
     * callbacks map one-to-one onto the picker, camera and full-screen methods of this fragment.
     */
    public void initGridView() {
        draggableGridView = (DNDGridView) FragmentView.findViewById(R.id.draggableGridView);
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.AUTO, RVAutoInformation.MAX_IMAGES, rvAutoInformation.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> mediaInfoList) {
                // Replaces the listing's media list reference with the grid's current list, so the
                // submitted data matches what the grid shows.
                rvAutoInformation.mediaInfoList = mediaInfoList;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int photoCount) {
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onGetVideoFromGallery(int selectedImagePosition) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int selectedImagePosition) {
                recordVideo();
            }

            @Override
            public void onOpenFullScreen(int nImageIndex, boolean isOnlyView) {
                showFullScreenImage(nImageIndex, isOnlyView);
            }

            @Override
            public void onChangeMediaList(boolean isPhotoDeleted) {
                // Stores the grid's flag directly, so a later call with false clears an earlier
                // true.
                rvAutoInformation.isMediaChanged = isPhotoDeleted;
            }
        });
        photoGrid.initImageList(rvAutoInformation.mediaInfoList);
    }

    /**
     * Supplied by setInitValues; it must be non-null before init calls initPhotoImagePicker.
     */
    ImageVideoPicker imageVideoPicker = null;

    /**
     * Routes every picker result back into photoGrid as an upload: images through startUploading
     * and videos through startVideoUploading.
     */
    public void initPhotoImagePicker() {
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onImagePick(ArrayList<String> mArrayUri) {
                // Each picked path becomes an image MediaInfo with an empty second argument. An
                // empty selection starts no upload.
                ArrayList<MediaInfo> mediaInfoArrayList = new ArrayList<>();
                for (String str : mArrayUri) {
                    mediaInfoArrayList.add(new MediaInfo(str, ""));
                }
                if (mediaInfoArrayList.size() > 0) {
                    photoGrid.startUploading(false, mediaInfoArrayList);
                }
            }

            @Override
            public void onSingleImagePick(String filePath) {
                parseImageCameraResponse(filePath);
            }

            @Override
            public void onRecordVideo(String fileUri) {
                ArrayList<MediaInfo> mArrayUri = new ArrayList<>();
                if (fileUri != null && fileUri.length() > 0) {
                    Uri uri = Uri.parse(fileUri);
                    // The recorded file is opened with MediaPlayer only to read its length. If the
                    // player cannot be created, the recording is dropped without a message.
                    MediaPlayer mp = MediaPlayer.create(myContext, uri);
                    if (mp == null)
                        return;
                    int duration = mp.getDuration();
                    // The player is released before the length check so that neither branch leaves
                    // it open.
                    mp.release();
                    // The duration in milliseconds is divided with integer division. For example,
                    // 300999 ms gives 300, which is accepted, while 301000 ms gives 301, which is
                    // rejected with a toast.
                    if (duration / 1000 > 300) {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    } else {
                        MediaInfo mediaInfo = new MediaInfo(fileUri);
                        // Videos take the listing name as their title and are flagged as
                        // non-images, so the grid treats them as video.
                        mediaInfo.csMediaTitle = (rvAutoInformation).csName;
                        mediaInfo.isImage = false;
                        mArrayUri.add(mediaInfo);
                        photoGrid.startVideoUploading(mArrayUri);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> mArrayUri) {
                // Any exception while building the list is only printed, and in that case no
                // upload starts.
                try {
                    ArrayList<MediaInfo> mediaInfoArrayList = new ArrayList<>();
                    for (String str : mArrayUri) {
                        MediaInfo mediaInfo = new MediaInfo(str);
                        mediaInfo.csMediaTitle = (rvAutoInformation).csName;
                        mediaInfo.isImage = false;
                        mediaInfoArrayList.add(mediaInfo);
                    }
                    photoGrid.startVideoUploading(mediaInfoArrayList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Copies the picked or captured file into the app cache under the same name, deletes the
     * source, and uploads the copy. For example, /x/IMG_1.jpg becomes <cacheDir>/IMG_1.jpg.
     */
    public void parseImageCameraResponse(String filePath) {
        try {
            File fp = new File(filePath);
            String fileName = fp.getName();
            String imagePath = myContext.getCacheDir().getAbsolutePath() + "/" + fileName;
            CommonMethods.copyFile(myContext, filePath, imagePath);
            fp.delete();
            File file = null;
            file = new File(imagePath);
            // The upload is queued only if the copy actually exists. Otherwise the image is
            // dropped, even though the source has already been deleted.
            if (file.exists()) {
                String filename = imagePath;
                if (filename != null && filename.length() > 0) {
                    ArrayList<String> mArrayUri = new ArrayList<String>();
                    mArrayUri.add(filename);
                    ArrayList<MediaInfo> mediaInfoArrayList = new ArrayList<>();
                    for (String str : mArrayUri) {
                        mediaInfoArrayList.add(new MediaInfo(str, ""));
                    }
                    photoGrid.startUploading(false, mediaInfoArrayList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    /**
     * The capture target path comes from CommonMethods. Any failure is logged, and no picker call
     * is made.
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

    /**
     * The 300-second limit passed here matches the 300-second check in onRecordVideo.
     */
    private void recordVideo() {
        // maximum recording length in seconds
        imageVideoPicker.recordVideo(300);
    }

    /**
     * Opens the full-screen viewer with the whole media list and the tapped index. isEditable is
     * sent only when the listing already has an id.
     */
    public void showFullScreenImage(int nImageIndex, boolean isOnlyView) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", nImageIndex);
        intent.putExtra("mediaInfoList", rvAutoInformation.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly", isOnlyView);
        if (rvAutoInformation.csId != null && rvAutoInformation.csId.length() > 0)
            intent.putExtra("isEditable", true);
        // Depends on registerActivityResults having run during init; before that the launcher is
        // null.
        fullScreenActivityResult.launch(intent);
    }

    ActivityResultLauncher<Intent> fullScreenActivityResult = null;

    /**
     * Registered during onCreateView through init. The callback reads the viewer's returned media
     * list and edit flags.
     */
    public void registerActivityResults() {
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Any result code other than RESULT_OK is ignored, so the grid keeps its current
                // list.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                        // The returned list replaces the grid's list before any re-upload. The
                        // edited item is then taken from that same list.
                        photoGrid.updateImageList(mediaInfoList);
                        boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                        int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                        // Re-uploads only the single edited item, and only when a valid index was
                        // returned; the default of -1 skips it. The first argument of
                        // startUploading is true here, unlike fresh picks.
                        if (isEdited && nMediaIndex >= 0) {
                            ArrayList<MediaInfo> editedMediaInfo = new ArrayList<>();
                            editedMediaInfo.add(mediaInfoList.get(nMediaIndex));
                            photoGrid.startUploading(true, editedMediaInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
