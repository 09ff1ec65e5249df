/*
 * Shows a swipeable full-screen pager of images and videos handed in through the launching intent,
 * and hands the possibly changed list back to the caller as the activity result. onCreate reads
 * the list and flags, init drops entries with no image or video path and wires the controls, and
 * populatePageView builds one MyFragment per entry into MyPageAdapter. Deletion goes through a
 * confirmation dialog, then DeleteMediaApiCall, then removePageViewX, which removes the entry from
 * both mediaInfoList and the adapter's fragment list. Editing launches ImageCropActivity, and
 * onActivityResult swaps the edited entry in and finishes. Each fragment either renders its image
 * or resolves its video link into a stream and plays it, offering a retry dialog on failure.
 */
package com.ixsavel.workapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.TouchImageView;
import com.ixsavel.workapp_v2.common_api_call.DeleteMediaApiCall;
import com.ixsavel.workapp_v2.listing.CommonViews.SinglePageViewPager;
import com.ixsavel.workapp_v2.vimeo.videoCacheInfo;
import com.ixsavel.workapp_v2.vimeo.videoStream.OnVimeoExtractionListener;
import com.ixsavel.workapp_v2.vimeo.videoStream.VimeoExtractor;
import com.ixsavel.workapp_v2.vimeo.videoStream.VimeoVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Hosts the pager; mediaInfoList and nPageIndex are the shared state that page changes, deletion
 * and editing all read and update.
 */
public class FullScreenImage extends FragmentActivity {
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Pager whose adapter is replaced after each deletion so that its pages are rebuilt from the
     * updated fragment list.
     */
    SinglePageViewPager container;
    ImageView image_edit, image_remove;
    TextView product_title;
    /**
     * Working list of entries; after populatePageView its indexes line up with the adapter's
     * fragment list. It is returned in the "mediaInfoList" extra when the screen closes.
     */
    ArrayList<MediaInfo> mediaInfoList;
    ArrayList<videoCacheInfo> videoCacheList = new ArrayList<>();
    /**
     * An empty csChatID means there is no chat context, and setImage then skips the local-file
     * lookup.
     */
    String csProductTitle = "", csChatID = "";
    MyPageAdapter pageAdapter = null;
    MyFragment firstFragment = null;
    private DeleteMediaApiCall deleteImageApiCall;
    boolean isViewOnly = false, isEditable = false, isLogo = false;
    /**
     * nPageIndex stays -1 until onCreate reads it; CROP_INTENT is the request code that
     * onActivityResult matches for crop results.
     */
    int nPageIndex = -1, CROP_INTENT = 6;
    FullScreenImage myContext;
    ProgressDialog progressDialog;
    private ScaleGestureDetector scaleGestureDetector;
    private Matrix matrix = new Matrix();
    /**
     * Holds the index of the first non-image entry, taken before empty entries are filtered out;
     * it stays 0 when every entry is an image.
     */
    private int nPreviousVideoFragment = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so that the window is
        // built with it.
        if (CommonMethods.isBuildBelowLollipop())
            setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_gallery);
        Logger.writeErrorLog(this,getClass().getSimpleName()+": class started");
        // Defaults to the first page when the caller passes no index.
        nPageIndex = getIntent().getIntExtra("imageIndex", 0);

        mediaInfoList = (ArrayList<MediaInfo>)
                getIntent().getSerializableExtra("mediaInfoList");

        // When the first lookup returns an empty list, the same key is read again through the
        // extras Bundle.
        if (mediaInfoList.size() <= 0) {
            Bundle extras = getIntent().getExtras();
            mediaInfoList = (ArrayList<MediaInfo>) extras.getSerializable("mediaInfoList");
        }

        csProductTitle = getIntent().getStringExtra("Title");
        isViewOnly = getIntent().getBooleanExtra("isViewOnly", false);
        isEditable = getIntent().getBooleanExtra("isEditable", false);
        isLogo = getIntent().getBooleanExtra("isLogo", false);
        csChatID = getIntent().getStringExtra("csChatID");
        // A missing chat ID becomes an empty string so that the later length checks in setImage
        // stay valid.
        if (csChatID == null)
            csChatID = "";

        init();

    }

    /**
     * Binds the views, filters the list, builds the pages, then sets up the remove and edit
     * buttons according to the isViewOnly and isEditable flags.
     */
    public void init() {
        myContext = this;
        product_title = (TextView) findViewById(R.id.product_title);
        image_edit = (ImageView) findViewById(R.id.image_edit);
        image_remove = (ImageView) findViewById(R.id.image_remove);
        ImageView screen_close = (ImageView) findViewById(R.id.screen_close);
        container = (SinglePageViewPager) findViewById(R.id.container);
        container.setOffscreenPageLimit(0);

        product_title.setText(csProductTitle);
       // The loop breaks at the first video, so later videos do not change the stored index.
       for (int n = 0; n < mediaInfoList.size(); n++) {
           if(!mediaInfoList.get(n).isImage){
               nPreviousVideoFragment = n;
               break;
           }
       }

        // drop entries that have neither an image nor a video path
        for (int nIndex = 0; nIndex < mediaInfoList.size(); nIndex++) {
            // After a removal nIndex is stepped back so that the element shifted into the freed
            // slot is also checked. nPageIndex moves down when the removed entry lay before it.
            // For example, with [A, empty, C] and nPageIndex 2, the empty entry at 1 is removed
            // and nPageIndex becomes 1, which still points at C.
            if (mediaInfoList.get(nIndex).csMediumPath.length() <= 0&&
                    mediaInfoList.get(nIndex).csMediaVideoURL.length()<=0) {
                if (nIndex < nPageIndex)
                    nPageIndex--;
                mediaInfoList.remove(nIndex);
                nIndex--;
            }
        }

        // Closing returns the current list in the same way as the back key.
        screen_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveBackToPreviousScreen();
            }
        });

        container.setOnPageChangeListener(new SinglePageViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps nPageIndex in step with the visible page, because the edit button and
                // onActivityResult both act on that index.
                nPageIndex = position;
                // Editing is offered only for image pages, never for video pages.
                if (isEditable && mediaInfoList.get(nPageIndex).isImage) {
                    image_edit.setVisibility(View.VISIBLE);
                } else {
                    image_edit.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after filtering so that the fragments match the remaining entries; with an empty
        // list this finishes the activity.
        populatePageView(nPageIndex);

        if (!isViewOnly) {
            image_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonMethods.addActionPerformedEventOnFlurry("ENLARGE_IMAGE", "Photo_Deleted");
                    RemoveImageFromList();
                }
            });

        } else {
            image_remove.setVisibility(View.GONE);
        }

        // The nPageIndex >= 0 guard applies here because populatePageView sets nPageIndex to -1
        // when the list is empty.
        if (isEditable && nPageIndex >= 0) {
            image_edit.setVisibility(mediaInfoList.get(nPageIndex).isImage ? View.VISIBLE : View.GONE);
            image_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CommonMethods.addActionPerformedEventOnFlurry("ENLARGE_IMAGE", "Photo_Edit");
                    ArrayList<MediaInfo> photoList = new ArrayList<MediaInfo>();
                    // The crop screen gets a one-item list holding the entry shown at click time,
                    // so it is opened with imageIndex 0.
                    photoList.add((mediaInfoList.get(FullScreenImage.this.nPageIndex)));
                    Intent intent = new Intent(myContext,
                            ImageCropActivity.class);
                    intent.putExtra("UploadImageList", photoList);
                    intent.putExtra("imageIndex", 0);
                    intent.putExtra("isLogo", false);
                    intent.putExtra("isEdit", true);
                    startActivityForResult(intent, CROP_INTENT);


                }
            });
        } else {
            image_edit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        moveBackToPreviousScreen();

    }

    /**
     * Reuses the launching intent, adds the current list so that the caller sees any deletions,
     * and always reports RESULT_OK.
     */
    public void moveBackToPreviousScreen() {
        CommonMethods.addActionPerformedEventOnFlurry("ENLARGE_IMAGE", "Photo_Exit");
        Intent intentResult = getIntent();
        intentResult.putExtra("mediaInfoList", mediaInfoList);
        setResult(Activity.RESULT_OK, intentResult);
        finish();
    }

    /**
     * Asks for confirmation before deleting. Exceptions thrown while building or showing the
     * dialog are only printed.
     */
    public void RemoveImageFromList() {

        try {
            AlertDialog.Builder exitDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            exitDialog.setMessage(getResources().getString(
                    R.string.id_delete_image_text));
            exitDialog.setPositiveButton(getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialogExit, int arg1) {
                            // Reads the position from the pager itself rather than from
                            // nPageIndex.
                            int nMediaIndex = container.getCurrentItem();
                            // Image entries are identified to the server by their full-size path,
                            // and video entries by their video URL.
                            String csMediaPath = mediaInfoList.get(nMediaIndex).isImage ?
                                    mediaInfoList.get(nMediaIndex).csMediaFull :
                                    mediaInfoList.get(nMediaIndex).csMediaVideoURL;
                            deleteImageFromApi(csMediaPath, nMediaIndex,mediaInfoList.get(nMediaIndex).isImage);
                            dialogExit.cancel();
                        }
                    });

            exitDialog.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            exitDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates a fresh DeleteMediaApiCall for each request. On success the listener gets the index
     * back and removes the page; on failure nothing happens, so the page stays.
     */
    void deleteImageFromApi(String csMediumImage, final int nIndex, boolean isImage) {
        deleteImageApiCall = new DeleteMediaApiCall(myContext);
        deleteImageApiCall.setListener(new DeleteMediaApiCall.DeleteMediaListener() {
            @Override
            public void onMediaDeleted(int nMediaIndex) {
                removePageViewX(nMediaIndex);
            }

            @Override
            public void onDeletionFailed() {

            }
        });
        deleteImageApiCall.deleteMedia(nIndex, csMediumImage,isImage,false);
    }

    /**
     * Removes a deleted entry from the list and from the adapter, then reattaches the adapter and
     * picks a neighbouring page to show. The result is undone only when the last remaining entry
     * is deleted, and in that case the screen closes.
     */
    public void removePageViewX(int nIndex) {

        Log.e("PositinView", "" + nIndex);

        mediaInfoList.remove(nIndex);

        // This branch handles every position except the first one.
        if ((nIndex - 1) >= 0) {

            pageAdapter.removeItemAt(nIndex);
            pageAdapter.notifyDataSetChanged();

            // nItemCount is the last valid index after removal, and nDifference is how far the
            // removed position lies before it.
            int nItemCount = (pageAdapter.data.size() - 1);
            this.nPageIndex = nIndex;
            int nDifference = nItemCount - nIndex;
            // Trace with 6 items and deletion at 2: 5 items remain, nItemCount is 4 and
            // nDifference is 2; 2 > 2 is false, so page 1 is shown. With deletion at 3:
            // nDifference is 1 and 3 > 1, so page 3 is shown, which holds the item that followed.
            if (nDifference > 0) {
                if (nIndex > nDifference) {
                    container.setAdapter(pageAdapter);
                    container.setCurrentItem(nIndex, true);
                } else if (nIndex == 0) {
                    container.setAdapter(pageAdapter);
                    container.setCurrentItem(nIndex, true);
                } else {
                    container.setAdapter(pageAdapter);
                    container.setCurrentItem(nIndex - 1, true);
                }

            } else {
                // Reached when the deleted item was at or past the new last index. For example,
                // deleting index 3 of 5 gives nDifference 0 and shows page 3.
                container.setAdapter(pageAdapter);
                container.setCurrentItem(nIndex, true);
            }
        } else {
            // Deleting the first page shows the new first page, or closes the screen with the (now
            // empty) list when nothing is left.
            if (nIndex == 0) {

                pageAdapter.removeItemAt(nIndex);
                pageAdapter.notifyDataSetChanged();
                if (pageAdapter.data.size() > nIndex) {
                    container.setAdapter(pageAdapter);
                    container.setCurrentItem(nIndex, true);
                } else {
                    pageAdapter.removeItemAt(nIndex);
                    pageAdapter.notifyDataSetChanged();
                    moveBackToPreviousScreen();
                }
            }
        }

    }

    /**
     * Clamps the index to the last entry and moves the pager there. With an empty list it finishes
     * with the launching intent unchanged.
     */
    public void removePageView(int nIndex) {

        this.nPageIndex = nIndex;
        if (nIndex >= mediaInfoList.size()) {
            this.nPageIndex = mediaInfoList.size() - 1;
        }

        if (mediaInfoList.size() > 0) {
            container.setCurrentItem(this.nPageIndex, true);
        } else {
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    /**
     * Clamps the requested index and builds a new adapter. For example, nIndex 5 with 3 entries
     * gives page 2. An empty list finishes at once and returns that list.
     */
    public void populatePageView(int nIndex) {
        this.nPageIndex = nIndex;
        if (nIndex >= mediaInfoList.size()) {
            this.nPageIndex = mediaInfoList.size() - 1;
        }
        if (mediaInfoList.size() > 0) {
           pageAdapter = new MyPageAdapter(getSupportFragmentManager());

            // Must run after the clamp, because addFragments compares positions with nPageIndex to
            // pick firstFragment.
            addFragments();

            container.setAdapter(pageAdapter);
            container.setCurrentItem(this.nPageIndex);

        } else {
            Intent intentResult = getIntent();
            intentResult.putExtra("mediaInfoList", mediaInfoList);
            setResult(Activity.RESULT_OK, intentResult);
            finish();
        }


    }
    /**
     * Adds one fragment per entry in list order, so adapter positions equal list indexes, and
     * remembers the fragment for the starting page.
     */
    public void addFragments() {

        for (int i = 0; i < mediaInfoList.size(); i++) {
            MyFragment fragment = new MyFragment(mediaInfoList.get(i), this);
            if (i == nPageIndex) {
                firstFragment = fragment;
            }
            pageAdapter.add(fragment);
        }


    }

    /**
     * Backs the pager with an explicit list of fragment instances; getItem returns the stored
     * instance instead of creating a new one.
     */
    public class MyPageAdapter extends FragmentStatePagerAdapter {
        /**
         * Public so that removePageViewX can read the remaining page count.
         */
        public ArrayList<Fragment> data = new ArrayList<Fragment>();
        public MyPageAdapter(FragmentManager fm) {

            super(fm);
            data = new ArrayList<Fragment>();
        }

        public void add(Fragment myFragment) {

            data.add(myFragment);

        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }

        /**
         * Indexes past the end are ignored rather than throwing.
         */
        public void removeItemAt(int nIndex) {
            if (data.size() > nIndex) {
                data.remove(nIndex);

            }
        }


    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on an OK crop result that carries a non-empty list. A cancelled or empty
        // result leaves the screen open and unchanged.
        if (requestCode == CROP_INTENT) {
            if (resultCode == Activity.RESULT_OK) {
                data.getExtras();
                ArrayList<MediaInfo> returnMediaList = (ArrayList<MediaInfo>) data
                        .getSerializableExtra("mediaInfoList");
                if (returnMediaList != null && returnMediaList.size() > 0) {
                    // The first returned entry replaces the current one at the same position, so
                    // the list order is kept.
                    mediaInfoList.remove(nPageIndex);
                    mediaInfoList.add(nPageIndex, returnMediaList.get(0));

                    // Finishes right after an edit and sends a fresh intent with isEdited true,
                    // the logo flag and the edited position.
                    Intent intentResult = new Intent();
                    intentResult.putExtra("mediaInfoList", mediaInfoList);
                    intentResult.putExtra("isEdited", true);
                    intentResult.putExtra("isLogo", isLogo);
                    intentResult.putExtra("nMediaIndex", nPageIndex);
                    setResult(Activity.RESULT_OK, intentResult);
                    finish();
                }
            }

        }


    }

    /**
     * One pager page, showing either a zoomable image or a streamed video. Being static, it
     * reaches the host only through its activity field.
     */
    public static class MyFragment extends Fragment {
        MediaInfo mediaInfo;
        FullScreenImage activity;
        MediaController mediaController;
        ProgressBar progressBar;
        VideoView videoView ;
        videoCacheInfo videoCacheInfo;
        /**
         * When true, the next seek completion plays for 200 ms and then pauses, leaving a still
         * frame; when false, seeking resumes playback with the controls shown.
         */
        boolean isShowThumbnail = false;
        public MyFragment()
        {}

        public MyFragment(MediaInfo mediaInfo_, FullScreenImage activity_) {
            mediaInfo = mediaInfo_;
            activity = activity_;
            // A retained instance keeps its mediaInfo across configuration changes, because the
            // field is not saved in arguments.
            setRetainInstance(true);
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Rebinds activity to the current host on every attach; the cast requires the host to
            // be FullScreenImage.
            activity = (FullScreenImage) context;
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view=inflater.inflate(R.layout.gallery_page, container, false);
            TouchImageView touchImageView = (TouchImageView) view.findViewById(R.id.touchImageView);
            ImageView  playVideo= (ImageView) view.findViewById(R.id.play_video);
            playVideo.setVisibility(View.GONE);
            View layoutImages =view.findViewById(R.id.layoutImages);
            View layoutVideo =view.findViewById(R.id.layoutVideo);
            videoView = (VideoView) view.findViewById(R.id.videoView);
            progressBar = (ProgressBar) view.findViewById(R.id.progressVideo);
            // A null mediaInfo, as left by the no-argument constructor, falls through to the video
            // layout.
            if(mediaInfo!=null&&mediaInfo.isImage) {
                setImage(touchImageView, mediaInfo);
                layoutImages.setVisibility(View.VISIBLE);
                layoutVideo.setVisibility(View.GONE);
            }else {
                mediaController = new MediaController(getContext());
                layoutImages.setVisibility(View.GONE);
                layoutVideo.setVisibility(View.VISIBLE);
                prepareVideoView();
            }

            return view;
        }

        /**
         * Once prepared, the progress bar is hidden and the seek handler is attached. On error the
         * player is reset and the retry dialog is shown; returning true marks the error as
         * handled, so the completion listener is not called.
         */
        private void prepareVideoView() {
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    videoView.requestFocus();
                    progressBar.setVisibility(View.GONE);
                    setonSeekCompleteListener(mp);
                }
            });
            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mp.reset();
                    confirmRetryVideoLoading(videoView, mediaInfo);
                    return true;
                }
            });
        }

        /**
         * Registered from onPrepared, so it covers the seekTo issued by streamVideo for positions
         * above zero.
         */
        private void setonSeekCompleteListener(MediaPlayer mp) {
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (isShowThumbnail) {
                        videoView.start();
                        mediaController.hide();
                        Handler handler = new Handler();
                        // Playback is paused again 200 ms after it starts.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoView.pause();
                                mediaController.hide();
                                isShowThumbnail = false;
                            }
                        }, 200);
                    } else if (!videoView.isPlaying()) {
                        videoView.start();
                        mediaController.show();
                    }
                }
            });
        }




        /**
         * Shows the progress bar, anchors the controller to the video view, then streams the
         * entry's video URL from position 0. Failures during setup are only logged.
         */
        public void playVideoFromCache() {

            progressBar.setVisibility(View.VISIBLE);
            try {
                // Places the video surface above the window so that it is not hidden behind the
                // page's other views.
                videoView.setZOrderOnTop(true);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                streamVideo(mediaInfo.csMediaVideoURL,0);
            } catch (Exception e) {
                Logger.errorLog("VideoError",e.getMessage());
            }

        }

        /**
         * Asks the extractor to resolve the video link into a playable stream, then takes the best
         * available stream. Any failure, whether synchronous or reported by the callback, leads to
         * the retry dialog.
         */
        public void streamVideo(final String csVideoURL, final Integer seekPosition) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                final VimeoExtractor extractor = VimeoExtractor.getInstance();
                extractor.fetchVideoWithURL(csVideoURL, null, new OnVimeoExtractionListener() {
                    @Override
                    public void onSuccess(final VimeoVideo video) {
                        String hdStream = video.getBestAvailableStream();
                        try {
                            // The extractor callback may arrive off the main thread, so the
                            // VideoView work is posted to the main looper.
                            Handler handler = new Handler(getContext().getMainLooper());
                            final String finalHdStream = hdStream;
                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Uri videoUri = Uri.parse(finalHdStream);
                                        videoView.setVideoURI(videoUri);
                                        videoView.start();
                                        // seekPosition is a boxed Integer, and the comparison
                                        // unboxes it; zero skips the seek.
                                        if (seekPosition > 0) {
                                            videoView.seekTo(seekPosition);
                                        }
                                        // Any focus change, whether gaining or losing focus, stops
                                        // playback.
                                        videoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                            @Override
                                            public void onFocusChange(View v, boolean hasFocus) {
                                                videoView.stopPlayback();
                                            }
                                        });
                                    } catch (Exception ex4) {
                                        progressBar.setVisibility(View.GONE);
                                        confirmRetryVideoLoading(videoView, mediaInfo);

                                    }
                                }
                            };
                            // The resolved stream is played only if the video view has focus at
                            // this moment; otherwise it is dropped.
                            if (videoView.isFocused()) {
                                handler.post(myRunnable);
                            }
                        } catch (Exception e) {
                            confirmRetryVideoLoading(videoView, mediaInfo);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                       Logger.errorLog("StreamFailed", throwable.getMessage());
                        confirmRetryVideoLoading(videoView, mediaInfo);
                    }
                });


            } catch (Exception exe1) {
                confirmRetryVideoLoading(videoView, mediaInfo);
                Logger.errorLog("StreamError", exe1.getMessage());

            }
        }

        /**
         * Posts the dialog to the main looper because callers include background callbacks. Yes
         * restarts playback from the start; No finishes the host directly, without the result
         * extras that moveBackToPreviousScreen adds. Exceptions here, such as a missing context
         * after the fragment is detached, are swallowed silently.
         */
        public void confirmRetryVideoLoading(final VideoView vView, final MediaInfo mediaInfo) {
            try {
                Handler handler1 = new Handler(getContext().getMainLooper());
                Runnable myRunnable1 = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressBar.setVisibility(View.GONE);
                            String csMessage = getContext().getResources().getString(R.string.id_video_loading_failed);
                            AlertDialog.Builder exitDialog = new AlertDialog.Builder(
                                    new ContextThemeWrapper(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog));
                            exitDialog.setMessage(csMessage);
                            exitDialog.setPositiveButton(getContext().getResources().getString(R.string.id_yes),
                                    new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialogExit, int arg1) {
                                            playVideoFromCache();
                                            dialogExit.cancel();
                                        }
                                    });

                            exitDialog.setNegativeButton(getContext().getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    getActivity().finish();
                                }
                            });
                            exitDialog.show();
                        } catch (Exception e2) {
                        }
                    }
                };

                handler1.post(myRunnable1);

            } catch (Exception e) {
            }
        }


        public void setImage(ImageView imageView, MediaInfo mediaInfo) {
            // Clears the previous bitmap so that a recycled view never shows the last image while
            // the new one loads.
            imageView.setImageBitmap(null);
            // In a chat context a locally stored copy is preferred, and the full-size path is
            // loaded only when no local file exists.
            if (activity.csChatID.length() > 0) {

                String csImagePath = CommonMethods.getLocalPathOfFile(activity.myContext, mediaInfo.csMediaFull, activity.csChatID, true);
                File newAssetImg = new File(csImagePath);
                boolean isFileExists = false;
                if (newAssetImg.exists()) {
                    isFileExists = true;
                }
                if (isFileExists)
                    CommonMethods.ShowImageFromDir(activity.myContext, imageView, newAssetImg.getAbsolutePath());
                else
                    CommonMethods.ShowImage(activity.myContext, imageView, mediaInfo.csMediaFull);

            } else {

                // Outside a chat, the full-size path is loaded with the plain full-screen helper.
                CommonMethods.showNormalFullScreenImage(activity.myContext, imageView, mediaInfo.csMediaFull);
            }


        }

        @Override
        public void onResume() {
            // Video pages restart streaming from the beginning each time they resume, because
            // onPause stops playback.
            if(mediaInfo!=null&&!mediaInfo.isImage) {
                playVideoFromCache();
            }
            super.onResume();
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onPause() {
            // videoView is assigned only in onCreateView, so a fragment paused before its view was
            // created has none.
            if(videoView!=null ){
                videoView.stopPlayback();
            }
            super.onPause();
        }
    }



    /**
     * Runs DownloadFile on a new thread, since Android forbids network access on the main thread;
     * errors are only printed.
     */
    public void startDownloadFiles(final String csFileURL, final String DownloadPath) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DownloadFile(csFileURL, DownloadPath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Copies the response body to csDownloadPath, but only on HTTP 200; any other status writes no
     * file. Streams and the connection are released in finally, whatever the outcome.
     */
    public void DownloadFile(String csFileURL, final String csDownloadPath) {

        Logger.errorLog(AppConstants.TAG, "Download URL = " + csFileURL);
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        try {

            URL url = new URL(csFileURL);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                int fileLength = conn.getContentLength();

                is = conn.getInputStream();
                os = new FileOutputStream(csDownloadPath);

                byte data[] = new byte[4096];
                int count;
                // read returns -1 at the end of the stream; each chunk is written with its real
                // length, because the last read may not fill the 4096-byte buffer.
                while ((count = is.read(data)) != -1) {
                    os.write(data, 0, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing is attempted on both streams, and IOExceptions raised while closing are
                // ignored.
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException ignored) {
            }
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Clears the external cache directory after the screen is destroyed; failures are
            // printed and do not propagate.
            CommonMethods.cleanExternalCacheDir(myContext);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
