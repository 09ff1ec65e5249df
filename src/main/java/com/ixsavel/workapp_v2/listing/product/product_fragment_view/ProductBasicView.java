/*
 * Binds a product's name and description fields and a draggable photo grid to a Product object.
 * BasicInfoInit must run first: it stores the product and root view, looks up the fields and
 * builds the PhotoGrid in initGridView. Grid callbacks write the media list and the media-changed
 * flag back onto the current product. Camera, gallery and full-screen requests are passed on to
 * the listener given to setListener. getProduct copies the trimmed text fields into that same
 * product and returns it.
 */
package com.ixsavel.workapp_v2.listing.product.product_fragment_view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.PhotoGrid;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.product.Product;

import java.util.ArrayList;
import java.util.EventListener;

public class ProductBasicView {

    View basicInfoView = null;
    EditText edit_name;
    EditText edit_description;
    DNDGridView draggableGridView = null;
    /**
     * Null until initGridView runs, so UpdateBasicInfo, UploadImageList and startUploadingVideo
     * all require BasicInfoInit to have been called first.
     */
    public PhotoGrid photoGrid;
    Product product;
    Activity myContext;
    /**
     * Must be set before the grid raises any camera, gallery or full-screen request, because those
     * callbacks call it directly.
     */
    ProductBasicViewListener productBasicViewListener = null;
    // constructor

    public ProductBasicView(Activity context) {
        myContext = context;
    }

    /**
     * product and basicInfoView are assigned before initGridView because it reads both the view
     * and product.csId and product.mediaInfoList.
     */
    public void BasicInfoInit(View view, Product prod) {
        product = prod;
        basicInfoView = view;
        edit_name = basicInfoView.findViewById(R.id.edit_name);
        edit_description = basicInfoView.findViewById(R.id.edit_description);
        draggableGridView = basicInfoView.findViewById(R.id.draggableGridView);
        initGridView();
    }

    /**
     * Replaces the product reference, so later grid callbacks and getProduct write into prod
     * rather than the earlier object.
     */
    public void UpdateBasicInfo(Product prod) {
        product = prod;
        edit_name.setText(prod.csName);
        edit_description.setText(prod.csDescription);
        photoGrid.updateImageListInfo(prod.mediaInfoList);
    }



    // init grid view
    public void initGridView() {
        draggableGridView = basicInfoView.findViewById(R.id.draggableGridView);
        // The grid is tied to the product type, capped at Product.MAX_IMAGES, and keyed by this
        // product's id.
        photoGrid = new PhotoGrid(myContext, draggableGridView, AppConstants.PRODUCT, Product.MAX_IMAGES, product.csId);
        photoGrid.setListener(new PhotoGrid.PhotoGridListener() {
            @Override
            public void onUpdateImageInfo(ArrayList<MediaInfo> imageList) {
                // Grid edits are written straight onto whichever product is current, so no
                // separate sync step is needed before getProduct.
                product.mediaInfoList = imageList;
            }

            @Override
            public void onGetImageFromCamera() {
                productBasicViewListener.onGetImageFromCamera();
            }

            @Override
            public void onGetImageFromGallery(int position) {
                productBasicViewListener.onGetImageFromGallery(position);
            }

            @Override
            public void onGetVideoFromGallery(int position) {
                productBasicViewListener.onGetVideoFromGallery(position);
            }

            @Override
            public void onGetVideoFromCamera(int position) {
                productBasicViewListener.onGetVideoFromCamera(position);
            }

            @Override
            public void onOpenFullScreen(int imgPos, boolean isFromAddScreen) {
                productBasicViewListener.onOpenFullScreen(imgPos, isFromAddScreen);
            }

            @Override
            public void onChangeMediaList(boolean isMediaChanged) {
                product.isMediaChanged = isMediaChanged;
            }
        });

        // Seeds the grid with the media the product already has.
        photoGrid.initImageList(product.mediaInfoList);
    }

    // update image list; uploads the image at position right away when it came from the camera
    public void UploadImageList(ArrayList<MediaInfo> imageList, boolean imageFromCamera, int position) {
        photoGrid.updateImageList(imageList);
        // Only camera captures are uploaded immediately, as a one-item list; gallery picks only
        // refresh the grid. For example, camera true and position 2 uploads imageList.get(2),
        // while position -1 skips the upload.
        if (imageFromCamera && position >= 0) {
            ArrayList<MediaInfo> singleImageInfo = new ArrayList<>();
            singleImageInfo.add(imageList.get(position));
            photoGrid.startUploading(true, singleImageInfo);
        }
    }

    public void startUploadingVideo(ArrayList<MediaInfo> mediaInfoArrayList) {

        photoGrid.startVideoUploading(mediaInfoArrayList);
    }

    /**
     * Trims both fields, so "  Chair " is stored as "Chair". Mutates and returns the same product
     * instance rather than a copy.
     */
    public Product getProduct() {
        String name = edit_name.getText().toString().trim();
        String description = edit_description.getText().toString().trim();

        product.csName = name;
        product.csDescription = description;

        return product;
    }


    // interface product info view listener
    public interface ProductBasicViewListener extends EventListener {
        void onGetImageFromCamera();

        void onGetImageFromGallery(int position);

        void onGetVideoFromGallery(int position);

        void onGetVideoFromCamera(int position);

        void onOpenFullScreen(int position, boolean isFromAddScreen);

    }

    public void setListener(ProductBasicViewListener productBasicViewListener) {
        this.productBasicViewListener = productBasicViewListener;
    }

}
