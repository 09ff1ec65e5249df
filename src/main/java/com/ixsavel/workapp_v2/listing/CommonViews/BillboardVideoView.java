/*
 * Plays one billboard video and handles its controls. After initVideoView wires the sound toggle
 * and the click-through label, streamVideo turns the billboard's Image value into a stream through
 * VimeoExtractor and starts playback on the main thread. The prepared listener turns on looping,
 * forces mute, hides the spinner and hooks up the controller's seek bar and tap toggle. The error
 * listener restarts streaming once, at a 1000 ms offset. isMute and retriedAfterError are shared
 * across these callbacks, and streamVideo needs the mediaController that only initVideoView
 * creates, so initVideoView must run first.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsavel.classes.BillBoard;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.AddActivity;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.search.QuickSearchActivity;
import com.ixsavel.workapp_v2.vimeo.videoStream.OnVimeoExtractionListener;
import com.ixsavel.workapp_v2.vimeo.videoStream.VimeoExtractor;
import com.ixsavel.workapp_v2.vimeo.videoStream.VimeoVideo;

public class BillboardVideoView {

    Context myContext;
    ProgressBar videoProgressBar;
    MutableVideoView videoView;
    RelativeLayout layoutVideoView;
    ImageView imageSound;

    View fullScreenView;
    FullScreenMediaController mediaController;
    /**
     * Starts true and is set back to true on every prepare, so each newly prepared video begins
     * muted; the sound button flips it.
     */
    boolean isMute = true;

    BillBoard billBoard = null;
    TextView textClick;
    /**
     * Set once the error listener has restarted the stream; a successful prepare clears it, so a
     * later failure gets one more retry.
     */
    boolean retriedAfterError = false;


    /**
     * Only stores the views and the billboard and sets the label to the billboard's button title
     * followed by the localized learn-more string; nothing plays until initVideoView is called.
     */
    public BillboardVideoView(TextView textClick, RelativeLayout layoutVideoView, View fullScreenView, ImageView imageSound, MutableVideoView videoView, ProgressBar videoProgressBar, BillBoard billBoard, Context myContext) {

        this.textClick = textClick;
        this.imageSound = imageSound;
        this.fullScreenView = fullScreenView;
        this.videoView = videoView;
        this.layoutVideoView = layoutVideoView;

        this.videoProgressBar = videoProgressBar;
        this.billBoard = billBoard;


        this.myContext = myContext;

        textClick.setText(billBoard.csButtonTitle + " " + myContext.getResources().getString(R.string.id_learn_more));
    }

    public void initVideoView() {
        // The controller must exist before prepareVideoView and streamVideo run, because both use
        // it.
        mediaController = new FullScreenMediaController(myContext);
        prepareVideoView();
        imageSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is refreshed after each flip, so it always matches isMute.
                if (isMute) {
                    isMute = false;
                    videoView.unmute();
                    updateVolumeUI();
                } else {
                    isMute = true;
                    videoView.mute();
                    updateVolumeUI();
                }
            }
        });

        textClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBillboardClick();
            }
        });

        // Streaming starts at position 0 only when the view is not already playing, so a view that
        // is already playing keeps its current stream.
        if (videoView != null && !videoView.isPlaying()) {
            streamVideo(billBoard.Image, 0);
        }


    }

    /**
     * Registers both listeners before the first streamVideo call, so they also see the first
     * prepare or error.
     */
    private void prepareVideoView() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Every prepare, including one that follows an error retry, starts muted and
                // resets the retry flag.
                isMute = true;
                retriedAfterError = false;
                mp.setLooping(true);
                videoView.onPrepared(mp);
                videoView.mute();
                updateVolumeUI();
                videoProgressBar.setVisibility(View.GONE);

                // The seek bar hook and the tap toggle are attached only after a video has
                // prepared, never before the first successful prepare.
                setMediaControllerSeekChange();
                attachMediaControllerShowHideListener();
                imageSound.setVisibility(View.VISIBLE);
            }
        });

        // On playback error, stream the video again once after a short offset, until the next
        // successful prepare
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Example: the first error restarts streaming at 1000 ms; a second error before
                // any successful prepare only hides the spinner. Returning true marks the error as
                // handled, so MediaPlayer does not also call a completion listener.
                if (!retriedAfterError) {
                    retriedAfterError = true;
                    streamVideo(billBoard.Image, 1000);
                } else {
                    videoProgressBar.setVisibility(View.GONE);
                }
                return true;
            }

        });

    }

    /**
     * Detaches the controller from its current parent and adds it back inside layoutVideoView at
     * full width, pinned to the bottom and hidden; streamVideo calls this on every stream attempt.
     */
    private void bindMediaControllerWithVideoView() {
        ((ViewGroup) mediaController.getParent()).removeView(mediaController);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        mediaController.setLayoutParams(layoutParams);
        layoutVideoView.addView(mediaController);
        mediaController.setVisibility(View.GONE);
        mediaController.hide();
    }

    private void attachMediaControllerShowHideListener() {
        fullScreenView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap shows the controller only when it is both not visible and not showing; any
                // other state hides it, so taps alternate between the two.
                if (mediaController != null) {
                    if (mediaController.getVisibility() != View.VISIBLE
                            && !mediaController.isShowing()) {
                        mediaController.show();
                        mediaController.setVisibility(View.VISIBLE);

                    } else {
                        mediaController.setVisibility(View.GONE);
                        mediaController.hide();

                    }
                }
            }
        });
    }

    private void setMediaControllerSeekChange() {
        // Looks up the seek bar through the platform's own mediacontroller_progress id inside the
        // controller.
        int seekBarId = myContext.getResources().getIdentifier("mediacontroller_progress",
                "id", "android"); // MediaController SeekBar id
        SeekBar seekBar = (SeekBar) mediaController.findViewById(seekBarId);
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // While dragging, each move calls startMediaControllerTimeOut(true); on release
                // the controller is shown again.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP: {
                        mediaController.show();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        mediaController.startMediaControllerTimeOut(true);
                        break;
                    }
                }
                // Returning false leaves the seek bar's own touch handling in place, so seeking
                // still works.
                return false;
            }
        });
    }

    private void updateVolumeUI() {
        if (isMute) {
            imageSound.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.volume_off, myContext));

        } else {
            imageSound.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.volume_on, myContext));
        }
    }


    /**
     * duration is a start position in milliseconds for seekTo: initVideoView passes 0, which plays
     * from the start, and the error retry passes 1000. Each call shows the spinner and rebinds the
     * controller before fetching.
     */
    public void streamVideo(String videoID, final Integer duration) {

        try {

            videoProgressBar.setVisibility(View.VISIBLE);
            mediaController.setAnchorView(layoutVideoView);
            videoView.setMediaController(mediaController);
            bindMediaControllerWithVideoView();

            VimeoExtractor.getInstance().fetchVideoWithURL(videoID, null, new OnVimeoExtractionListener() {

                @Override
                public void onSuccess(VimeoVideo video) {
                    final String hdStream = video.getBestAvailableStream();

                    try {
                        // The view work is posted to the main looper, so it runs on the UI thread
                        // whichever thread delivers the extraction result.
                        Handler mainHandler = new Handler(myContext.getMainLooper());
                        Runnable myRunnable = new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    Uri videoURI = Uri.parse(hdStream);
                                    try {
                                        videoView.setVideoURI(videoURI);
                                    } catch (Exception ex) {
                                        videoView.setVideoURI(videoURI);
                                    }

                                    videoView.start();
                                    // Seeks only for a positive offset; 0 keeps the start
                                    // position.
                                    if (duration > 0)
                                        videoView.seekTo(duration);
                                } catch (Exception exx) {
                                    // If parsing the URI, setting it or starting playback throws,
                                    // only the spinner is hidden.
                                    videoProgressBar.setVisibility(View.GONE);
                                }
                            }
                        };
                        // The playback runnable is posted only while videoView has focus;
                        // otherwise this result is dropped and the spinner stays visible.
                        if (videoView.isFocused())
                            mainHandler.post(myRunnable);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // A failed extraction is only logged; the spinner is left as it is.
                    Logger.errorLog("StreamFailed", throwable.getMessage());
                }
            });
        } catch (Exception ex) {
            Logger.errorLog("StreamError", ex.getMessage());
        }
    }

    private void onBillboardClick() {

        // Nothing happens unless Url passes isValidURL. The click is reported only when the
        // network is available.
        if (CommonMethods.isValidURL(billBoard.Url)) {
            Log.e("logTag", "onClick: " + billBoard.Url);
            try {

                if (CommonMethods.isNetworkAvailable(myContext)) {
                    CommonMethods.updateBillBoardClick(myContext, billBoard.csAdImageId);
                }

                // A billboard with a non-empty csID and csListingType opens its listing. Otherwise
                // a Url containing the checked host text goes to quick search when ListingOptions
                // recognizes it, to AddActivity when it ends with /add, and to a plain view intent
                // in every other case.
                if (billBoard.csID.length() > 0 && billBoard.csListingType.length() > 0) {
                    CommonMethods.ViewListing(myContext, billBoard);
                } else {
                    if (billBoard.Url.contains("workapp.link")) {
                        if (ListingOptions.isForSearchScreen(billBoard.Url)) {
                            Log.e("isForSearch", "onResponse: " + ListingOptions.isForSearchScreen(billBoard.Url));
                            Intent intent = new Intent(myContext, QuickSearchActivity.class);
                            // NEW_TASK with CLEAR_TASK starts the search screen as the only
                            // activity in a fresh task; NEW_TASK also allows starting from a
                            // context that is not an activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.putExtra("optionType", ListingOptions.SearchingScreenFor(billBoard.Url, myContext));
                            myContext.startActivity(intent);

                        } else if (billBoard.Url.endsWith("/add")) {
                            Intent intent = new Intent(myContext, AddActivity.class);
                            // Passes an empty csAddType to the add screen.
                            intent.putExtra("csAddType", "");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            myContext.startActivity(intent);
                        } else {
                            String url = billBoard.Url;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            myContext.startActivity(i);
                        }
                    } else {
                        String url = billBoard.Url;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        myContext.startActivity(i);
                    }
                }
            } catch (Exception ex) {
                // Any exception on the routing path, including a null csID or csListingType, falls
                // back to opening Url with a plain view intent.
                String url = billBoard.Url;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                myContext.startActivity(i);
            }
        }
    }
}
