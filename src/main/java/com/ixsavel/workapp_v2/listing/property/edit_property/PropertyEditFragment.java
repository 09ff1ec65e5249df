/*
 * Lets the user edit a property listing through four sub-views (basic, price, detail, specs) and a
 * draggable media grid, then merges their values into one PropertyInfo and saves it. The host must
 * call setInitValues before the view is created, because init reads both propertyInfo and
 * imageVideoPicker. It must also call registerActivityResults before any full-screen request, or
 * the launcher is null. Picker results become MediaInfo items that PhotoGrid uploads, and grid
 * callbacks write back into the shared propertyInfo. On continue, moveToNextScreen reads each
 * sub-view in turn, marks the listing under review, saves it through AddEditPropertyInfo and hands
 * the result to the listener.
 */
package com.ixsavel.workapp_v2.listing.property.edit_property;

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
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.PhotoGrid;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.property.AddEditPropertyInfo;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.PropertySpecsInfo;
import com.ixsavel.workapp_v2.listing.property.property_fragment_view.PropertyBasicView;
import com.ixsavel.workapp_v2.listing.property.property_fragment_view.PropertyDetailView;
import com.ixsavel.workapp_v2.listing.property.property_fragment_view.PropertyPriceView;
import com.ixsavel.workapp_v2.listing.property.property_fragment_view.PropertySpecsView;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.io.File;
import java.util.ArrayList;

public class PropertyEditFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments in onCreate; nothing else in this class reads them.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Receives the saved listing from moveToNextScreen; it is set only through setListener, so it
     * must be set before the save completes or onUpdate dereferences null.
     */
    private OnFragmentInteractionListener mListener;

    Context myContext;
    View FragmentView;
    LayoutInflater inflater;
    /**
     * Shared model: the sub-views read from it, grid callbacks write into it, and moveToNextScreen
     * replaces it with the basic view's result.
     */
    PropertyInfo propertyInfo;

    DNDGridView draggableGridView;
    /**
     * Built in initGridView; updateScreenData uses it without a null check, so that method needs
     * the view to exist.
     */
    PhotoGrid photoGrid;

    TextView text_continue;
    /**
     * Passed to the basic view; it stays empty until updateScreenData supplies a list.
     */
    ArrayList<TeamMember> teamMembers = new ArrayList<>();

    PropertyBasicView propertyBasicView = null;
    PropertyPriceView propertyPriceView = null;
    PropertyDetailView propertyDetailView = null;
    PropertySpecsView propertySpecsView = null;

    String csTempCameraImagePath = "";
    /**
     * Supplied by setInitValues; initPhotoImagePicker dereferences it, so it must be set before
     * onCreateView.
     */
    ImageVideoPicker imageVideoPicker = null;

    /**
     * Stays null until registerActivityResults runs.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult = null;

    public PropertyEditFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static PropertyEditFragment newInstance(String param1, String param2) {
        PropertyEditFragment fragment = new PropertyEditFragment();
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
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        FragmentView = inflater.inflate(R.layout.fragment_property_edit_info, container, false);
        // init looks up every child through FragmentView, so it must run after the inflate.
        init();

        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Must run before the view is created, since init and the sub-view setup use both values.
     */
    public void setInitValues(PropertyInfo propertyInfo, ImageVideoPicker imageVideoPicker) {
        this.propertyInfo = propertyInfo;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * Refreshes only the sub-views already built. When isloadSelectedBusiness is true, the basic
     * view also loads only the listing's selected business. photoGrid is called unconditionally,
     * so this is for use after onCreateView.
     */
    public void updateScreenData(PropertyInfo propertyInfo, ArrayList<TeamMember> teamMembers, boolean isloadSelectedBusiness) {
        this.propertyInfo = propertyInfo;
        this.teamMembers = teamMembers;

        if(propertyBasicView != null)
        {
            propertyBasicView.UpdateInfo(propertyInfo, teamMembers);
            if(isloadSelectedBusiness)
            {
                propertyBasicView.loadOnlySelectedBusiness(propertyInfo);
            }
        }
        if(propertyPriceView != null)
        {
            propertyPriceView.UpdatePriceView(propertyInfo);
        }
        if(propertyDetailView != null)
        {
            propertyDetailView.UpdateDetailView(propertyInfo);
        }
        if(propertySpecsView != null)
        {
            PropertySpecsInfo propertySpecsInfo = propertyInfo.propertySpecsInfo;
            propertySpecsView.UpdateInfo(propertySpecsInfo, propertyInfo.isSale);
        }

        photoGrid.initImageList(propertyInfo.mediaInfoList);
    }

    /**
     * Changes only the model; the detail view is not refreshed, and moveToNextScreen later
     * overwrites addressInfo with the detail view's value.
     */
    public void updateAddressInfo(AddressInfo addressInfo)
    {
        propertyInfo.addressInfo = addressInfo;
    }


    /**
     * Context and inflater are set first because every sub-view init uses them; then come the four
     * sub-views, the media grid, and finally the picker listener.
     */
    public void init()
    {
        myContext = getActivity();
        // Uses the activity's system inflater; the onCreateView parameter of the same name shadows
        // this field and is not stored.
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        text_continue = FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        basicViewInit();
        priceViewInit();
        detailViewInit();
        specsViewInit();

        // property images
        initGridView();

        initPhotoImagePicker();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.text_continue)
        {
            moveToNextScreen();
        }
    }

    /**
     * Binds the basic sub-view to its layout section and fills it from propertyInfo and the
     * current teamMembers.
     */
    public void basicViewInit()
    {
        propertyBasicView = new PropertyBasicView(myContext);
        View viewBasicInfo = FragmentView.findViewById(R.id.property_basic_view);
        propertyBasicView.BasicInfoInit(viewBasicInfo, propertyInfo, inflater);

        if(propertyBasicView != null) {
            propertyBasicView.UpdateInfo(propertyInfo, teamMembers);
        }
    }

    public void priceViewInit()
    {
        propertyPriceView = new PropertyPriceView(myContext);
        View viewPriceInfo = FragmentView.findViewById(R.id.property_price_view);
        propertyPriceView.BasicInfoInit(viewPriceInfo, propertyInfo);

        if(propertyPriceView != null)
        {
            propertyPriceView.UpdatePriceView(propertyInfo);
        }

        // Passes each sale/rent switch to the specs view. The null check matters because
        // specsViewInit runs after this method, so a switch reported before then finds no specs
        // view.
        propertyPriceView.setListener(new PropertyPriceView.PropertyPriceViewListener() {
            @Override
            public void onPriceTypeUpdate(boolean isSale) {
                if(propertySpecsView != null)
                {
                    propertySpecsView.updatePriceType(isSale);
                }
            }
        });
    }

    public void detailViewInit()
    {
        propertyDetailView = new PropertyDetailView(myContext);
        View viewDetailInfo = FragmentView.findViewById(R.id.property_detail_view);
        propertyDetailView.BasicInfoInit(viewDetailInfo, propertyInfo);

        // propertyInfo must already be non-null, since BasicInfoInit above reads it.
        if(propertyInfo != null)
        {
            propertyDetailView.UpdateDetailView(propertyInfo);
        }
    }

    public void specsViewInit()
    {
        propertySpecsView = new PropertySpecsView(myContext);
        View viewSpecsInfo = FragmentView.findViewById(R.id.property_specs_view);
        // propertyInfo is dereferenced here for its specs and sale flag before the null check
        // below, so a null model fails at this line.
        propertySpecsView.BasicInfoInit(viewSpecsInfo, propertyInfo.propertySpecsInfo, propertyInfo.isSale);

        if(propertyInfo != null)
        {
            propertySpecsView.UpdateInfo(propertyInfo.propertySpecsInfo, propertyInfo.isSale);
        }
    }

    /**
     * Builds the final model in a fixed order: basic, then price, then detail, then specs. A null
     * result from any sub-view ends the method without saving.
     */
    public void moveToNextScreen()
    {
        propertyInfo = propertyBasicView.getPropertyInfo();
        if (propertyInfo == null) {
            return;
        }

        PropertyInfo paymentInfo = propertyPriceView.getPropertyInfo();
        // Sale types with option id "1" or "2" need an inspection method other than the
        // placeholder "select" option. For example, SaleType "2" with the inspection still at the
        // placeholder shows a message and stops.
        if((propertyPriceView.getPropertyInfo().SaleType.csOptionID.equalsIgnoreCase("1") || propertyPriceView.getPropertyInfo().SaleType.csOptionID.equalsIgnoreCase("2"))
                && propertyPriceView.getPropertyInfo().inspectionMethodType.csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID))
        {
            CommonMethods.showMessageBox("",  myContext.getResources().getString(R.string.id_inspection_option_choose_message), myContext);
            return;
        }

        if (paymentInfo == null) {
            return;
        }

        // Only the price-related fields are copied onto the basic view's model; everything else
        // comes from the basic view.
        propertyInfo.nStartDate = paymentInfo.nStartDate;
        propertyInfo.nEndDate = paymentInfo.nEndDate;
        propertyInfo.currencyCountry = paymentInfo.currencyCountry;
        propertyInfo.SaleType = paymentInfo.SaleType;
        propertyInfo.PropertyType = paymentInfo.PropertyType;
        propertyInfo.paymentInterval = paymentInfo.paymentInterval;
        propertyInfo.isSale = paymentInfo.isSale;
        propertyInfo.csAuctionLocation = paymentInfo.csAuctionLocation;
        propertyInfo.inspectionMethodType = paymentInfo.inspectionMethodType;

        PropertyInfo detailInfo = propertyDetailView.getPropertyInfo();
        if (detailInfo == null) {
            return;
        }

        // Name, description and address come from the detail view, overriding anything set earlier
        // by updateAddressInfo.
        propertyInfo.csName = detailInfo.csName;
        propertyInfo.csDescription = detailInfo.csDescription;
        propertyInfo.addressInfo = detailInfo.addressInfo;

        PropertySpecsInfo specsInfo = propertySpecsView.getPropertySpecsInfo();
        propertyInfo.propertySpecsInfo = specsInfo;
        // Every submission is marked under review, whatever its status was before.
        propertyInfo.eStatus = CommonMethods.ListingStatus.eUnderReview;

        AddEditPropertyInfo addEditPropertyInfo = new AddEditPropertyInfo(myContext, propertyInfo);
        // Errors are ignored here; only a successful update is forwarded to mListener with the
        // model the save returns.
        addEditPropertyInfo.setListener(new AddEditPropertyInfo.AddEditInfoListener() {
            @Override
            public void onError(String errorMessage) {
            }

            @Override
            public void onUpdate(PropertyInfo updatedPropertyInfo)
            {
                mListener.onContinueButtonPressed(updatedPropertyInfo);
            }
        });
        // The save runs asynchronously; the result arrives only through the listener above.
        addEditPropertyInfo.addEditInfo();
    }

    public void initGridView() {
        draggableGridView = (DNDGridView) FragmentView.findViewById(R.id.draggableGridView);
        // The grid is capped at PropertyInfo.MAX_IMAGES and tied to the real-estate category and
        // this listing's id.
        photoGrid = new PhotoGrid(getActivity(), draggableGridView, AppConstants.REAL_ESTATE, PropertyInfo.MAX_IMAGES, propertyInfo.csId);

        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> arrayList) {
                // Whenever the grid's contents change, the model's media list is replaced with the
                // grid's current list.
                propertyInfo.mediaInfoList = arrayList;
            }

            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int position) {
                // The position is ignored; the user picks several images at once.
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
            public void onOpenFullScreen(int imageIndex, boolean isViewOnly) {
                showFullScreenImage(imageIndex, isViewOnly);
            }

            @Override
            public void onChangeMediaList(boolean isMediaChanged) {
                // Stored on the model so the save can tell whether the media changed.
                propertyInfo.isMediaChanged = isMediaChanged;
            }
        });
        // Fills the grid with the listing's existing media.
        photoGrid.initImageList(propertyInfo.mediaInfoList);
    }

    public void initPhotoImagePicker() {
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onSingleImagePick(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onImagePick(ArrayList<String> imageList) {
                // Each path becomes a MediaInfo with an empty second argument; nothing is uploaded
                // when the list is empty.
                ArrayList<MediaInfo> uploadImageItems = new ArrayList<>();

                for (String path : imageList) {
                    MediaInfo imageInfo = new MediaInfo(path, "");
                    uploadImageItems.add(imageInfo);
                }

                if (uploadImageItems.size() > 0) {
                    photoGrid.startUploading(false, uploadImageItems);
                }
            }

            @Override
            public void onRecordVideo(String videoPath) {
                ArrayList<MediaInfo> videoInfoList = new ArrayList<>();
                if (videoPath != null && videoPath.length() > 0) {
                    // create returns null when the file cannot be opened, and the recording is
                    // then dropped without a message.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
                    if (mp == null) {
                        return;
                    }
                    int duration = mp.getDuration();
                    // The player is released at once because only its duration is needed.
                    mp.release();

                    // The duration is in milliseconds and is divided with integer division. For
                    // example, 300999 ms gives 300, which is accepted; 301000 ms gives 301, which
                    // shows the toast.
                    if (duration / (1000) <= 5 * 60) {
                        MediaInfo videoItem = new MediaInfo(videoPath);
                        // The video is titled with the listing name as it is at pick time.
                        videoItem.csMediaTitle = propertyInfo.csName;
                        videoItem.isImage = false;
                        videoInfoList.add(videoItem);

                        photoGrid.startVideoUploading(videoInfoList);
                    } else {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> videoList) {
                // Gallery videos get no duration check, unlike recorded ones.
                try {
                    ArrayList<MediaInfo> videoInfoList = new ArrayList<>();
                    for (String path : videoList) {
                        MediaInfo videoItem = new MediaInfo(path);
                        videoItem.csMediaTitle = propertyInfo.csName;
                        videoItem.isImage = false;
                        videoInfoList.add(videoItem);
                    }
                    photoGrid.startVideoUploading(videoInfoList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the image into the app cache dir under the same file name, deletes the source, and
     * uploads the copy if it exists. For example, /x/IMG_1.jpg becomes <cache>/IMG_1.jpg. Any
     * exception is printed, and nothing is uploaded.
     */
    public void parseImageCameraResponse(String imagePath) {
        try {
            File myFile = new File(imagePath);
            String newFilePath = myContext.getCacheDir().getAbsolutePath() + "/" + myFile.getName();
            CommonMethods.copyFile(myContext, imagePath, newFilePath);

            myFile.delete();
            myFile = new File(newFilePath);
            if (myFile.exists() && newFilePath != null && newFilePath.length() > 0) {
                ArrayList<String> imageList = new ArrayList<>();
                imageList.add(newFilePath);

                ArrayList<MediaInfo> uploadImageItems = new ArrayList<>();

                for (String path : imageList) {
                    MediaInfo imageInfo = new MediaInfo(path, "");
                    uploadImageItems.add(imageInfo);
                }

                photoGrid.startUploading(false, uploadImageItems);
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    /**
     * Gets a target file from CommonMethods and hands its path to the picker; the captured image
     * comes back through onCaptureImage.
     */
    public void TakePhoto() {
        try {
            File finalImageFile = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(finalImageFile.getAbsolutePath());
        } catch (Exception ex) {
            Logger.errorLog("R.id.rlHomeCamera :" + ex.getMessage());
        }
    }

    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    private void recordVideo() {
        // 300 is the same value as the 5 * 60 ceiling checked in onRecordVideo.
        imageVideoPicker.recordVideo(300);
    }

    /**
     * Sends the index, the whole media list and the view-only flag. isEditable is added only for a
     * listing that has a non-empty csId.
     */
    public void showFullScreenImage(int position, boolean isViewOnly) {
        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", position);
        intent.putExtra("mediaInfoList", propertyInfo.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly",isViewOnly);
        if (propertyInfo.csId != null && propertyInfo.csId.length() > 0) {
            intent.putExtra("isEditable",true);
        }
        // Throws if registerActivityResults has not run, since the launcher is still null.
        fullScreenActivityResult.launch(intent);
    }

    public void registerActivityResults() {
        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only RESULT_OK is handled; a cancel leaves the grid unchanged. The returned list
                // replaces the grid's list. If isEdited is true and nMediaIndex is, say, 2, then
                // mediaInfos.get(2) is uploaded again with the flag set to true. Exceptions such
                // as a missing result intent are caught and printed.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        ArrayList<MediaInfo> mediaInfos = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                        photoGrid.updateImageList(mediaInfos);
                        boolean csEditRequest = result.getData().getBooleanExtra("isEdited", false);
                        int nEditIndex = result.getData().getIntExtra("nMediaIndex", -1);
                        if(csEditRequest && nEditIndex >= 0)
                        {
                            ArrayList<MediaInfo> uploadImageItems = new ArrayList<>();
                            uploadImageItems.add(mediaInfos.get(nEditIndex));
                            photoGrid.startUploading(true, uploadImageItems);
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Implemented by the host; this class calls only onContinueButtonPressed, after a successful
     * save.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(PropertyInfo propertyInfo);
    }
}
