/*
 * Shows one billboard in a layout that holds both an image area and a video area.
 * BillboardViewInit must run first to look up the views under parentView; updateBillboardImage
 * then shows one area and hides the other. Video billboards are handed to a new
 * BillboardVideoView, and image billboards are filled through CommonMethods.populateBillBoard with
 * a spinner.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsavel.classes.BillBoard;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

public class BillboardView {
    Context myContext;
    ImageView imageSound, img_billboard;
    MutableVideoView videoView;
    TextView textClick;
    RelativeLayout layoutImage, layoutVideo, layoutVideoView;
    View fullScreenView;
    ProgressBar videoProgressBar;

    View parentView;
    private ProgressBar progressBar;

    public BillboardView(View parentView, Context myContext) {
        this.parentView = parentView;
        this.myContext = myContext;
    }

    /**
     * Must be called before updateBillboardImage, because every view field stays null until it
     * runs.
     */
    public void BillboardViewInit() {
        img_billboard = (ImageView) parentView.findViewById(R.id.img_billboard);
        imageSound = (ImageView) parentView.findViewById(R.id.imageSound);
        videoView = (MutableVideoView) parentView.findViewById(R.id.videoView);
        textClick = (TextView) parentView.findViewById(R.id.textClick);
        layoutImage = (RelativeLayout) parentView.findViewById(R.id.layoutImage);
        layoutVideo = (RelativeLayout) parentView.findViewById(R.id.layoutVideo);
        layoutVideoView = (RelativeLayout) parentView.findViewById(R.id.layoutVideoView);
        fullScreenView = (View) parentView.findViewById(R.id.fullScreenView);
        videoProgressBar = (ProgressBar) parentView.findViewById(R.id.progressVideo);
        progressBar = (ProgressBar) parentView.findViewById(R.id.progressBar);

    }

    /**
     * A null billboard leaves the layout unchanged.
     */
    public void updateBillboardImage(BillBoard billBoard) {

        if (billBoard != null) {

            if (billBoard.isVideo) {

                layoutImage.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.VISIBLE);

                //Update Billboard as Video
                BillboardVideoView billboardViewInit = new BillboardVideoView(textClick, layoutVideoView, fullScreenView,
                        imageSound, videoView, videoProgressBar, billBoard, myContext);

                billboardViewInit.initVideoView();

            } else {
                // The spinner is made visible before loading, and it is passed to
                // populateBillBoard together with the image view.
                progressBar.setVisibility(View.VISIBLE);
                layoutVideo.setVisibility(View.GONE);
                layoutImage.setVisibility(View.VISIBLE);
                //Update Billboard as Image
                CommonMethods.populateBillBoard(img_billboard, billBoard, this.myContext, false,progressBar);
            }
        }

    }


}
