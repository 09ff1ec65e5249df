/*
 * Lets the user edit a product listing. When the view is created it builds three sub-views from
 * the product: basic info with media, data such as price and stock, and delivery options. If the
 * product already has an id, it reloads the product from the server and refreshes those views with
 * the reply. On continue it checks the name, the description and the delivery charges, copies the
 * sub-views' values back into the product and submits it with an under-review status. The saved
 * product is then passed to the host listener. Photos and videos come through the injected
 * ImageVideoPicker and are handed to the basic view's upload calls, so setInitValues must run
 * before onCreateView.
 */
package com.ixsavel.workapp_v2.listing.product.edit_product;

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

import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.DeliveryOptions;
import com.ixsavel.workapp_v2.listing.product.AddEditProduct;
import com.ixsavel.workapp_v2.listing.product.Product;
import com.ixsavel.workapp_v2.listing.product.product_fragment_view.ProductBasicView;
import com.ixsavel.workapp_v2.listing.product.product_fragment_view.ProductDataView;

import java.io.File;
import java.util.ArrayList;

/**
 * Fragment that edits one Product and reports the saved result through
 * OnFragmentInteractionListener.
 */
public class EditProductFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public EditProductFragment() { }

    /**
     * Stores both strings in the arguments bundle so that onCreate can read them back after the
     * fragment is recreated.
     */
    public static EditProductFragment newInstance(String param1, String param2) {

        EditProductFragment fragment = new EditProductFragment();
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

    private View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated before init() because every init step looks up its child views inside
        // parentView.
        parentView = inflater.inflate(R.layout.edit_fragment_product, container, false);
        init();
        return parentView;
    }
    /**
     * Forwards the uri to the host only when a listener has been set; otherwise the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {

        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * The product being edited; updateScreenData replaces it with the server copy, and
     * moveToNextScreen writes the edited values into it.
     */
    Product product = null;
    /**
     * Must be called before the view is created, because init() dereferences both product and
     * imageVideoPicker.
     */
    public void setInitValues(Product product, ImageVideoPicker imageVideoPicker) {

        this.product = product;
        this.imageVideoPicker = imageVideoPicker;
    }

    private Context parentContext;
    LayoutInflater inflater;
    /**
     * Builds the sub-views before the server reload is started, so that updateScreenData always
     * finds productBasicView, productDataView and deliveryOptions already set.
     */
    public void init() {

        parentContext = getContext();
        // Kept in a field for later inflation; it is taken from the fragment's context, which must
        // be non-null here.
        inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        basicViewInit();
        dataViewInit();
        deliveryOptionInit();
        // Listener registration and launcher registration both happen here, before any picker or
        // full-screen request can be made from the views.
        initPhotoImagePicker();
        registerActivityResults();

        // Only an already saved product (non-empty csId) is reloaded from the server. csId must
        // not be null here. The reply replaces the field and refreshes the views with it.
        if (product.csId.length() > 0) {

            AddEditProduct addEditProduct = new AddEditProduct(parentContext, product);
            addEditProduct.setListener(new AddEditProduct.AddEditInfoListener() {
                @Override
                public void onUpdate(Product info) {
                    // The reply replaces this.product, so later edits and the submit use the
                    // server copy rather than the one given to setInitValues.
                    updateScreenData(info);
                }
                @Override
                public void onError(String message) {

                }
            });
            addEditProduct.getProductData();
        }
    }

    public void updateScreenData(Product product) {

        this.product = product;

        // Each sub-view is refreshed from the same product instance, so they show one consistent
        // state.
        productBasicView.UpdateBasicInfo(product);
        productDataView.UpdateInfo(product);
        deliveryOptions.updateDeliveryInfo(product.deliveryInfo);
    }
    public DeliveryOptions deliveryOptions = null;
    public ProductBasicView productBasicView = null;
    public ProductDataView productDataView = null;

    public void basicViewInit() {

        productBasicView = new ProductBasicView(getActivity());
        View basicInfoView = (View) parentView.findViewById(R.id.id_basic_info_view);
        productBasicView.BasicInfoInit(basicInfoView, product);
        // Routes each media request from the basic view to the matching picker call; the index
        // arguments are not passed on.
        productBasicView.setListener(new ProductBasicView.ProductBasicViewListener() {
            @Override
            public void onGetImageFromCamera() {
                TakePhoto();
            }

            @Override
            public void onGetImageFromGallery(int nIndex) {
                TakePhotoFromMultiSelectGallery();
            }

            @Override
            public void onOpenFullScreen(int nStartIndex, boolean isViewOnly) {
                showFullScreenImage(nStartIndex, isViewOnly);
            }

            @Override
            public void onGetVideoFromGallery(int nIndex) {
                takeVideoFromGallery();
            }

            @Override
            public void onGetVideoFromCamera(int nIndex) {
                recordVideo();
            }
        });
    }
    public void dataViewInit() {

        // Uses the same product reference as the basic view, so both views start from one object.
        productDataView = new ProductDataView(parentContext);
        View basicInfoView = (View) parentView.findViewById(R.id.id_data_view);
        productDataView.BasicInfoInit(basicInfoView, product);
    }
    public void deliveryOptionInit() {

        deliveryOptions = new DeliveryOptions(parentContext);
        View deliveryView = (View) parentView.findViewById(R.id.delivery_options_layout);
        deliveryOptions.DeliveryOptionsInit(deliveryView);
        // Checks the delivery info when the view reports that its list is populated, and stores it
        // in the product only if the required charges are present.
        deliveryOptions.setListener(new DeliveryOptions.DeliveryOptionsListener() {
            @Override
            public void onDeliveryListPopulated() {
                DeliveryInfo deliveryInfo = deliveryOptions.getDeliveryInfo();

                // COUNTRY_WIDE_INTERNATIONAL matches both checks, and the country-wide check runs
                // first. With that option, country-wide charges filled and international charges
                // empty, the first check fails, the second matches and shows the international
                // message.
                if (deliveryInfo.deliveryOption != null &&
                (deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) &&
                        deliveryInfo.csCountryWideCharges.length() <= 0) {

                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_country_wide_charges_missing), parentContext);
                    return;
                }
                else if (deliveryInfo.deliveryOption != null &&
                        (deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL) || deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) &&
                        deliveryInfo.csInternationalCharges.length() <= 0) {

                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_international_charges_missing), parentContext);
                    return;
                }

                // Reached only when no message was shown, so the product never receives delivery
                // info that is missing a required charge from this path.
                product.deliveryInfo = deliveryInfo;
            }
        });
    }

    TextView text_continue;
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.text_continue) {
            moveToNextScreen();
        }
    }

    /**
     * Takes the name and description from the basic view's product, not from this.product, because
     * the basic view holds the edited values.
     */
    public void moveToNextScreen() {

        String csName = productBasicView.getProduct().csName;
        String csDescription = productBasicView.getProduct().csDescription;

        // Both empty gives one combined message. Otherwise the name is checked before the
        // description, so only the first missing field is reported.
        if (csName.length() <= 0 && csDescription.toString().length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), parentContext);
            return;
        }
        else if (csName.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), parentContext);
            return;
        }
        else if (csDescription.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), parentContext);
            return;
        }

        // Repeats the charge checks from onDeliveryListPopulated, because the user may change
        // delivery settings after that callback ran.
        DeliveryInfo deliveryInfo = deliveryOptions.getDeliveryInfo();
        if (deliveryInfo.deliveryOption != null &&
                (deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) &&
                deliveryInfo.csCountryWideCharges.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_country_wide_charges_missing), parentContext);
            return;
        }
        else if (deliveryInfo.deliveryOption != null &&
                (deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL) || deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) &&
                deliveryInfo.csInternationalCharges.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_international_charges_missing), parentContext);
            return;
        }

        // The copying happens only after every check has passed, so a rejected attempt leaves the
        // product unchanged.
        product.csName = csName;
        product.csDescription = csDescription;
        product.mediaInfoList = productBasicView.getProduct().mediaInfoList;
        product.csProductPrice = productDataView.getProduct().csProductPrice;
        product.csStockReceived = productDataView.getProduct().csStockReceived;
        // Delivery info is taken as the view holds it, after the same charge checks used in
        // onDeliveryListPopulated.
        product.deliveryInfo = deliveryInfo;

        AddEditProductInfo();
    }

    /**
     * Marks the listing as under review before sending it, so each successful submit through this
     * fragment carries that status.
     */
    public void AddEditProductInfo() {

        product.eStatus = CommonMethods.ListingStatus.eUnderReview;
        AddEditProduct addEditProduct = new AddEditProduct(parentContext, product);
        addEditProduct.setListener(new AddEditProduct.AddEditInfoListener() {
            @Override
            public void onUpdate(Product info) {

                // Receives the product returned by AddEditProduct; mListener must have been set
                // through setListener before a submit succeeds.
                mListener.onContinueButtonPressed(info);
            }
            @Override
            public void onError(String message) {

            }
        });
        addEditProduct.addInfo();
    }

    // -----------------------  Photos  ---------------------------
    String csTempCameraImagePath = "";
    ImageVideoPicker imageVideoPicker = null;
    public void initPhotoImagePicker() {

        // Each picker result is turned into MediaInfo entries and handed to the basic view's
        // upload calls: images go to photoGrid.startUploading and videos go to
        // startUploadingVideo.
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String imagePath) {

                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onImagePick(ArrayList<String> photos) {

                // Each picked path becomes an image MediaInfo with an empty second argument; an
                // empty selection skips the upload.
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for (String imagePath: photos) {
                    mediaInfoList.add(new MediaInfo(imagePath, ""));
                }

                if (mediaInfoList.size() > 0) {
                    productBasicView.photoGrid.startUploading(false, mediaInfoList);
                }
            }

            @Override
            public void onSingleImagePick(String imagePath) {

                // A single gallery pick goes through the same cache-copy path as a camera capture.
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onRecordVideo(String videoPath) {

                ArrayList<MediaInfo> mediaInfoArrayList = new ArrayList<>();

                if (videoPath != null && videoPath.length() > 0) {

                    // Opens the file only to read its length in milliseconds. If the player cannot
                    // be created, the duration stays 0 and the video is accepted.
                    MediaPlayer mp = MediaPlayer.create(getActivity(), Uri.parse(videoPath));
                    int duration = 0;
                    if (mp != null) {
                        duration = mp.getDuration();
                        mp.release();
                    }

                    // Videos longer than five minutes are rejected
                    if(duration/1000 > 300) {
                        // Integer division drops the remainder, so 300999 ms gives 300 and is
                        // accepted, while 301000 ms gives 301 and is rejected with this message.
                        Toast.makeText(parentContext, parentContext.getResources().getString(R.string.id_video_size_max_five_minutes), Toast.LENGTH_LONG).show();
                    } else {
                        MediaInfo mediaInfo = new MediaInfo(videoPath);
                        // Videos are titled with the product's current name at the moment of
                        // capture.
                        mediaInfo.csMediaTitle = product.csName;
                        mediaInfo.isImage = false;
                        mediaInfoArrayList.add(mediaInfo);
                        productBasicView.startUploadingVideo(mediaInfoArrayList);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> videoList) {
                // Any exception while building or uploading the video list is printed and ignored,
                // so the picker callback never throws.
                try {
                    ArrayList<MediaInfo> mediaInfoArrayList = new ArrayList<>();

                    for (String videoPath: videoList) {
                        MediaInfo mediaInfo = new MediaInfo(videoPath);
                        mediaInfo.csMediaTitle = product.csName;
                        mediaInfo.isImage = false;
                        mediaInfoArrayList.add(mediaInfo);
                    }

                    productBasicView.startUploadingVideo(mediaInfoArrayList);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the picked or captured image into the app cache under the same file name, deletes the
     * source file and uploads the copy. For example, a source file named IMG_1.jpg becomes
     * cacheDir + "/IMG_1.jpg". The upload starts only if that copy exists; any exception is
     * printed and nothing is uploaded.
     */
    public void parseImageCameraResponse(String value) {

        try {
            File pictureFile = new File(value);
            String uriSting = parentContext.getCacheDir().getAbsolutePath() + "/" + pictureFile.getName();
            CommonMethods.copyFile(parentContext, value, uriSting);
            pictureFile.delete();
            File pictureFileNew = new File(uriSting);
            if (pictureFileNew.exists() && uriSting != null && uriSting.length() > 0) {
                ArrayList<String> profileImageList = new ArrayList<>();

                profileImageList.add(uriSting);

                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
                for (String imagePath: profileImageList) {
                    mediaInfoList.add(new MediaInfo(imagePath, ""));
                }
                productBasicView.photoGrid.startUploading(false, mediaInfoList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The gallery result arrives later through onImagePick on the listener set in
     * initPhotoImagePicker.
     */
    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }
    public void TakePhoto() {

        try {
            // The camera writes to this path, and the capture comes back through onCaptureImage. A
            // failure here is only logged.
            File f = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(f.getAbsolutePath());
        }catch(Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :"+e.getMessage());
        }
    }

    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }
    private void recordVideo() {
        // Passes 300, the same number that onRecordVideo uses as its limit in seconds when it
        // checks the recorded file.
        imageVideoPicker.recordVideo(300);
    }

    /**
     * Opens FullScreenImage on the product's current media list. isEditable is added only for a
     * product that already has an id, so a new product never sends it.
     */
    public void showFullScreenImage(int startIndex, boolean isViewOnly) {
        Intent photoGalleryIntent = new Intent(parentContext, FullScreenImage.class);
        photoGalleryIntent.putExtra("imageIndex", startIndex);
        photoGalleryIntent.putExtra("mediaInfoList", product.mediaInfoList);
        photoGalleryIntent.putExtra("Title", "");
        photoGalleryIntent.putExtra("isViewOnly", isViewOnly);
        if (product.csId != null && product.csId.length() > 0) {
            photoGalleryIntent.putExtra("isEditable", true);
        }
        fullScreenActivityResult.launch(photoGalleryIntent);
    }

    ActivityResultLauncher<Intent> fullScreenActivityResult = null;
    /**
     * The launcher is created in init(), so showFullScreenImage works only after the view has been
     * created.
     */
    public void registerActivityResults() {

        fullScreenActivityResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Non-OK results are ignored. A missing nMediaIndex falls back to -1. The returned
                // list, the edit flag and the index go to the basic view together, and any
                // exception, such as missing result data, is printed and ignored.
                if(result.getResultCode() == Activity.RESULT_OK) {
                    try {
                        boolean isEdited = result.getData().getBooleanExtra("isEdited", false);
                        int nMediaIndex = result.getData().getIntExtra("nMediaIndex", -1);
                        ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) result.getData().getSerializableExtra("mediaInfoList");
                        productBasicView.UploadImageList(mediaInfoList, isEdited, nMediaIndex);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    //----------------------------- Photos  -------------------------
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Product product);
    }
}
