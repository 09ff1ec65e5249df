/*
 * Runs the basic-information step of adding a product. It builds a ProductBasicView over the
 * inflated layout, checks the name and description when continue is tapped, and hands the product
 * to the listener. Media requests from the view are forwarded to the shared ImageVideoPicker or to
 * a FullScreenImage activity. Picked results come back through the picker listener, are wrapped as
 * MediaInfo, and are passed to the view's upload methods. setInitValues must be called before the
 * view is created, because init uses the picker and product it stores.
 */
package com.ixsavel.workapp_v2.listing.product.add_product;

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

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.product.Product;
import com.ixsavel.workapp_v2.listing.product.product_fragment_view.ProductBasicView;

import java.io.File;
import java.util.ArrayList;

public class ProductBasicInfoFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View parentView;
    String csTempCameraImagePath = "";
    private Context parentContext, myContext;

    Product product;
    String csBusinessTitle;

    ProductBasicView productBasicView;

    ImageVideoPicker imageVideoPicker;
    TextView text_continue;
    /**
     * Stays null until registerActivityResults runs from onCreateView; showFullScreenImage
     * launches through it, so it can only be used after the view exists.
     */
    ActivityResultLauncher<Intent> fullScreenActivityResult=null;

    public ProductBasicInfoFragment() {}


    /**
     * The two strings go into the arguments bundle, which Android keeps across fragment
     * recreation, and onCreate reads them back into mParam1 and mParam2.
     */
    public static ProductBasicInfoFragment newInstance(String param1, String param2) {
        ProductBasicInfoFragment fragment = new ProductBasicInfoFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_product_busic_info, container, false);
        // init looks up views inside parentView, so it has to run after the inflation above has
        // assigned it.
        init();
        return parentView;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * Receives the same Product instance this fragment holds, after the name and description
         * have passed validation.
         */
        void continueButtonPressed(Product product);
    }

    //--------------------------------------------------------------------------------------------------------------

    public void setInitValues(Product product,String csBusinessTitle,ImageVideoPicker imageVideoPicker) {
        // Must run before onCreateView: basicViewInit passes product to the view, and
        // initPhotoImagePicker calls setListener on imageVideoPicker.
        this.product = product;
        this.csBusinessTitle = csBusinessTitle;
        this.imageVideoPicker = imageVideoPicker;
    }

    public void init()
    {
        parentContext = getContext();
        // The application context, not the activity, is used for the media player, cache
        // directory, toast and full-screen intent.
        myContext = getActivity().getApplicationContext();

        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        // The order matters: productBasicView has to exist before the picker callbacks set up next
        // can upload through it.
        basicViewInit();
        initPhotoImagePicker();
        registerActivityResults();
    }

    public void basicViewInit()
    {
        productBasicView = new ProductBasicView(getActivity());
        View basicInfoView = parentView.findViewById(R.id.id_basic_info_view);
        productBasicView.BasicInfoInit(basicInfoView,product);

        // Each view request maps to one picker or full-screen action; the position arguments of
        // the gallery and video callbacks are not used.
        productBasicView.setListener(new ProductBasicView.ProductBasicViewListener() {
            @Override
            public void onGetImageFromCamera() {TakePhoto();}

            @Override
            public void onGetImageFromGallery(int nPosition) {TakePhotoFromMultiSelectGallery();}

            @Override
            public void onOpenFullScreen(int nMediaIndex, boolean isViewOnly) {showFullScreenImage(nMediaIndex,isViewOnly);}

            @Override
            public void onGetVideoFromGallery(int position) {takeVideoFromGallery();}

            @Override
            public void onGetVideoFromCamera(int position) {recordVideo();}
        });
    }

    //Update data on view
    public void updateScreenData(Product product)
    {
        // Swaps the held product reference and redraws the view from it, so later validation and
        // uploads use the new object.
        this.product = product;
        productBasicView.UpdateBasicInfo(this.product);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_continue)
            moveToNextScreen();
    }

    public void moveToNextScreen()
    {
        // The values are read from the view's own product, not from this.product, and are copied
        // back only after every check passes.
        String csGetTitle = productBasicView.getProduct().csName;
        String csGetDescription = productBasicView.getProduct().csDescription;

        // The combined check comes first so that only one message appears when both are blank; for
        // an empty name with description "x", it is skipped and the name-only message shows
        // instead.
        if (csGetTitle.length() <= 0 && csGetDescription.toString().length() <= 0) {
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_please_enter_name_and_description),parentContext);
            return;
        }

        if (csGetTitle.length() <= 0) {
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_please_enter_name),parentContext);
            return;
        }

        if (csGetDescription.length() <= 0) {
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_please_enter_description),parentContext);
            return;
        }

        product.csName = csGetTitle;
        product.csDescription = csGetDescription;

        // No navigation happens here; moving on is left to the listener.
        mListener.continueButtonPressed(product);
    }

    //==========================================================================================================================
    /**  Get image from camera and gallery and start uploading  **/
    public void initPhotoImagePicker() {

        // Every camera, gallery and video result from the picker arrives through these callbacks.
        imageVideoPicker.setListener(new ImageVideoPicker.ImageVideoPickerListener() {
            @Override
            public void onCaptureImage(String imagePath) {
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onImagePick(ArrayList<String> arrayListImages) {

                // Each gallery path becomes a MediaInfo with an empty second argument; when
                // nothing was picked, the list stays empty and no upload starts.
                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();

                for (String imagePath : arrayListImages)
                    mediaInfoList.add(new MediaInfo(imagePath.toString(), ""));

                //---- image send to server and update list -----
                if (mediaInfoList.size() > 0)
                    productBasicView.photoGrid.startUploading(false, mediaInfoList);
            }

            @Override
            public void onSingleImagePick(String imagePath) {
                // A single picked image goes through the same copy-to-cache path as a camera
                // photo.
                parseImageCameraResponse(imagePath);
            }

            @Override
            public void onRecordVideo(String videoPath) {

                ArrayList<MediaInfo> videoUrlList = new ArrayList<>();

                if (videoPath != null && videoPath.length() > 0) {

                    // If MediaPlayer cannot open the file, create returns null and the video is
                    // dropped without any message.
                    MediaPlayer mp = MediaPlayer.create(myContext, Uri.parse(videoPath));
                    if (mp == null)
                        return;
                    int duration = mp.getDuration();
                    mp.release();

                    /* convert millis to appropriate time */
                    int nVideoSeconds = duration / 1000;

                    // This 300-second limit matches the value passed to recordVideo.
                    if (nVideoSeconds > 300) //validate video duration maximum 300 seconds
                    {
                        Toast.makeText(myContext, myContext.getResources().getString(R.string.id_video_size_max_five_minutes)  , Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        MediaInfo info = new MediaInfo(videoPath);
                        // The video title is taken from the product name as it stands now, which
                        // may still be blank at this step.
                        info.csMediaTitle = product.csName;
                        info.isImage = false;
                        videoUrlList.add(info);
                        productBasicView.startUploadingVideo(videoUrlList);
                    }
                }
            }

            @Override
            public void onVideoPick(ArrayList<String> arrayListVideos) {

                try {

                    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();

                    for (String videoPath : arrayListVideos)
                    {
                        // Unlike recorded videos, gallery videos get no duration check, and the
                        // list is passed to the view even when it is empty.
                        MediaInfo info = new MediaInfo(videoPath);
                        info.csMediaTitle = product.csName;
                        info.isImage = false;
                        mediaInfoList.add(info);
                    }

                    //---- video send to server and update list -----
                    productBasicView.startUploadingVideo(mediaInfoList);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Copies the image into the app cache directory under its own file name, deletes the source
     * file, and uploads only if the copy is found. For example, a path ending in IMG_1.jpg becomes
     * the cache path plus "/IMG_1.jpg". Any exception is printed and nothing is uploaded.
     */
    public void parseImageCameraResponse(String imagePath) {
        try {
            File fileimage = new File(imagePath);
            String csCopyPath = myContext.getCacheDir().getAbsolutePath() + "/" + fileimage.getName();
            CommonMethods.copyFile(myContext, imagePath, csCopyPath);
            fileimage.delete();

            if (new File(csCopyPath).exists() && csCopyPath != null && csCopyPath.length()>0) {
                ArrayList<String> arrayListImages = new ArrayList<>();
                arrayListImages.add(csCopyPath);

                ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();

                for (String imagePathNew : arrayListImages)
                    mediaInfoList.add(new MediaInfo(imagePathNew.toString(), ""));

                //---- image send to server and update list -----
                productBasicView.photoGrid.startUploading(false, mediaInfoList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**  Take photo from multiselect gallery code  **/
    public void TakePhotoFromMultiSelectGallery() {
        imageVideoPicker.pickMultipleImage();
    }

    /**  Take photo from camera code  **/
    public void TakePhoto() {

        try {

            // CommonMethods supplies the target file; the picker is given its absolute path, and
            // the result comes back through onCaptureImage.
            File mainFile = CommonMethods.getPathForCameraImage(getActivity());
            imageVideoPicker.TakePhoto(mainFile.getAbsolutePath());

        } catch (Exception e) {
            Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
        }
    }

    /** Get video from gallery **/
    public void takeVideoFromGallery() {
        imageVideoPicker.pickVideoFromGallery();
    }

    /** Record a video from camera **/
    private void recordVideo() {
        // 300 is the same limit that onRecordVideo checks in seconds.
        imageVideoPicker.recordVideo(300);
    }

    /**  Show image in full screen  **/
    public void showFullScreenImage(int nMediaIndex, boolean isViewOnly) {

        Intent intent = new Intent(myContext, FullScreenImage.class);
        intent.putExtra("imageIndex", nMediaIndex);
        // The whole media list is sent along with the tapped index, so the viewer can page through
        // every item.
        intent.putExtra("mediaInfoList", product.mediaInfoList);
        intent.putExtra("Title", "");
        intent.putExtra("isViewOnly", isViewOnly);

        // isEditable is added only for a product with a non-empty id; for a product without one,
        // the extra is left out.
        if(product.csId != null && product.csId.length()>0)
            intent.putExtra("isEditable", true);

        fullScreenActivityResult.launch(intent);
    }

    public void registerActivityResults() {
        // registerForActivityResult has to be called before the fragment is started, which is why
        // this runs from onCreateView instead of on the first tap.
        fullScreenActivityResult = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Only RESULT_OK is handled. A missing isEdited extra defaults to false
                        // and a missing nMediaIndex to -1, and the view receives all three values
                        // together.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            try {
                                Intent data = result.getData();

                                boolean isListEdited = data.getBooleanExtra("isEdited", false);
                                int mediaIndex = data.getIntExtra("nMediaIndex", -1);

                                final ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>) data.getSerializableExtra("mediaInfoList");
                                productBasicView.UploadImageList(mediaInfoList,isListEdited,mediaIndex);


                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }
                });
    }

}
