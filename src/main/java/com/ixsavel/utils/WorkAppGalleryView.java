/*
 * Drives a media gallery inside an already inflated view: a pager of one fragment per playable
 * entry, a horizontal strip of square thumbnails, an "n of m" counter and back/forward arrows. The
 * constructor wires the views and listeners, then initImageList stores the MediaInfo list,
 * rebuilds the thumbnails with addMedia and the pages with addFragments. Page changes, arrow taps
 * and thumbnail taps all update nSelectedImageIndex and call scroll, which re-centres and
 * re-highlights the matching thumbnail. Each MyFragment shows either an image that opens
 * FullScreenImage on tap, or a Vimeo video streamed by VimeoExtractor with a mute toggle, a media
 * controller and one retry on error. setHideLogoListener and setIsBusinessListing must be called
 * before initImageList, because addFragments copies their current values into each fragment.
 */
package com.ixsavel.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.workapp.FullScreenImage;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.FullScreenMediaController;
import com.ixsavel.workapp_v2.listing.CommonViews.MutableVideoView;
import com.ixsavel.workapp_v2.listing.CommonViews.SinglePageViewPager;
import com.ixsavel.workapp_v2.vimeo.videoCacheInfo;
import com.ixsavel.workapp_v2.vimeo.videoStream.OnVimeoExtractionListener;
import com.ixsavel.workapp_v2.vimeo.videoStream.VimeoExtractor;
import com.ixsavel.workapp_v2.vimeo.videoStream.VimeoVideo;

import java.util.ArrayList;
import java.util.EventListener;

public class WorkAppGalleryView {

  View view_image;
  MyPageAdapter pageAdapter;
  Context myContext;
  SinglePageViewPager view_pager;
  TextView textImagesCounter;
  ImageView backImage, forwardImage;
  /**
   * Shared with every fragment at creation time and replaced by whatever list a fragment reports
   * through UpdateCacheListListener.
   */
  ArrayList<videoCacheInfo> videoCacheInfoList = new ArrayList<>();
  /**
   * Told false when an image page builds its view and true when a video page does, but only for
   * business listings.
   */
  private HideLogoListener hideLogoListener = null;
  private boolean isBusinessListing = false;
  String csTitle;
  RelativeLayout thumbnailLayout;
  HorizontalScrollView thumbnailsScrollView;
  LinearLayout thumbnailsContainer;
  /**
   * Stays null until initImageList; the page listener, arrow listeners and addMedia all read it,
   * so none of them may run before that call.
   */
  ArrayList<MediaInfo> ImageList = null;
  /**
   * Index of the highlighted thumbnail; set on page change and on thumbnail tap.
   */
  int nSelectedImageIndex = 0;
  /**
   * THUMBNAIL Size
   */
  int THUMBNAIL_SIZE = 75;
  /**
   * Both this and THUMBNAIL_PADDING are dp values converted to pixels once in initViewImage; the
   * converted sizes are what layout code uses.
   */
  int THUMBNAIL_MARGIN = 5;
  int THUMBNAIL_PADDING = 2;
  private int thumbnailSize = 0;
  private int thumbnailMargin = 0;
  private int thumbnailPadding = 0;
  /**
   * Screen size in pixels, read once at setup; scroll uses its width to centre thumbnails.
   */
  private Point displayProps;

  /**
   * The context must be a FragmentActivity, because initViewImage casts it to get the support
   * FragmentManager for the pager adapter.
   */
  public WorkAppGalleryView(Context context, View view) {
    this.myContext = context;
    this.view_image = view;

    initViewImage();
  }

  public void initViewImage() {
    view_pager = (SinglePageViewPager) view_image.findViewById(R.id.view_pager);
    thumbnailLayout = (RelativeLayout) view_image.findViewById(R.id.thumbnailLayout);
    thumbnailsScrollView = (HorizontalScrollView) view_image.findViewById(R.id.thumbnailsScrollView);
    thumbnailsContainer = (LinearLayout) view_image.findViewById(R.id.thumbnailsContainer);
    textImagesCounter = (TextView) view_image.findViewById(R.id.textImagesCounter);
    textImagesCounter.setVisibility(View.INVISIBLE);
    backImage = (ImageView) view_image.findViewById(R.id.back);
    forwardImage = (ImageView) view_image.findViewById(R.id.forward);

    // Runs every time a gallery is constructed, before any media is loaded.
    CommonMethods.cleanExternalCacheDir(myContext);

    thumbnailSize = CommonMethods.dpToPx(THUMBNAIL_SIZE, myContext);
    thumbnailMargin = CommonMethods.dpToPx(THUMBNAIL_MARGIN, myContext);
    thumbnailPadding = CommonMethods.dpToPx(THUMBNAIL_PADDING, myContext);
    displayProps = getDisplaySize();

    nSelectedImageIndex = 0;
    // The adapter starts empty; pages only appear after initImageList calls addFragments.
    pageAdapter = new MyPageAdapter(((FragmentActivity) myContext).getSupportFragmentManager());
    view_pager.setOffscreenPageLimit(0);
    view_pager.setAdapter(pageAdapter);

    view_pager.setOnPageChangeListener(new SinglePageViewPager.OnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
        // Treats the page position as an ImageList index; video entries hide the counter with
        // GONE, images show it.
        if (!ImageList.get(position).isImage) {
          textImagesCounter.setVisibility(View.GONE);
        } else {
          textImagesCounter.setVisibility(View.VISIBLE);
        }

        // Formats a one-based position, e.g. position 2 in a 5-item list gives "3" and "5" to the
        // id_counter string.
        textImagesCounter.setText(String.format(myContext.getResources().getString(R.string.id_counter), String.valueOf(position + 1), String.valueOf(ImageList.size())));
        textImagesCounter.bringToFront();
        nSelectedImageIndex = position;

        // Centres and highlights the thumbnail at the same index, keeping the strip in step with
        // swipes.
        scroll(thumbnailsContainer.getChildAt(nSelectedImageIndex));
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    backImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clamps at the first page, so tapping back on page 0 re-selects page 0 instead of going
        // negative.
        int nCurrentIndex = view_pager.getCurrentItem();
        if (nCurrentIndex > 0) {
          nCurrentIndex--;
        }
        view_pager.setCurrentItem(nCurrentIndex);
      }
    });

    forwardImage.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int nCurrentIndex = view_pager.getCurrentItem();
        // Clamps at the last ImageList index; on the last item the current page is simply
        // re-selected.
        if (nCurrentIndex < ImageList.size() - 1) {
          nCurrentIndex++;
        }
        view_pager.setCurrentItem(nCurrentIndex);
      }
    });
  }

  /**
   * Must run after setHideLogoListener and setIsBusinessListing if those are used, since fragments
   * built here capture their values.
   */
  public void initImageList(ArrayList<MediaInfo> mediaInfoList) {
    ImageList = mediaInfoList;

    //set Counter
    textImagesCounter.setText(String.format(myContext.getResources().getString(R.string.id_counter), String.valueOf(1), String.valueOf(mediaInfoList.size())));
    // A single item hides the counter with INVISIBLE, keeping its layout space; with several items
    // it is shown unless the first entry is a video, which uses GONE.
    if (mediaInfoList.size() == 1) {
      textImagesCounter.setVisibility(View.INVISIBLE);
    } else {
      textImagesCounter.setVisibility(View.VISIBLE);

      if (!mediaInfoList.get(0).isImage) {
        textImagesCounter.setVisibility(View.GONE);
      } else {
        textImagesCounter.setVisibility(View.VISIBLE);
      }
    }

    // Thumbnails are built for every list entry, including ones addFragments later skips.
    addMedia();


    // Old fragments are dropped before new ones are added, then one notify lets the pager rebuild
    // its pages.
    pageAdapter.removeAll();
    addFragments();
    pageAdapter.notifyDataSetChanged();

    view_pager.setCurrentItem(0);
    // The strip is filled by addMedia but its container layout is hidden here after each load.
    thumbnailLayout.setVisibility(View.GONE);
  }

  public void addMedia() {
    // Fails fast with a message when no list has been set.
    if (ImageList == null) {
      throw new NullPointerException("Infos may not be null!");
    }

    // Clearing first keeps child index i equal to list index i, which getChildAt(i) below and the
    // thumbnail click listener rely on.
    thumbnailsContainer.removeAllViews();

    for (int i = 0; i < ImageList.size(); i++) {
      MediaInfo info = ImageList.get(i);
      ImageView thumbnailView = addThumbnail(i);

      // Images thumbnail their medium path; videos use the cover image, cropped, and keep a plain
      // background when the cover is empty or null.
      if (info.isImage) {
        // Add thumb
        CommonMethods.ShowImage(myContext, thumbnailView, info.csMediumPath);
      } else {
        if (info.csImageCover != null && info.csImageCover.length() > 0) {
          CommonMethods.ShowImageWithCrop(myContext, thumbnailView, info.csImageCover);
        }
      }

      // Only the first thumbnail starts fully opaque on white, matching the first page selected in
      // initImageList; the rest are dimmed to half alpha on blue.
      if (i == 0) {
        thumbnailView.setAlpha(1f);
        thumbnailView.setBackgroundColor(Color.WHITE);
      } else {

        thumbnailView.setBackgroundColor(Color.BLUE);
        thumbnailsContainer.getChildAt(i).setAlpha(0.5f);

      }
      pageAdapter.notifyDataSetChanged();
    }
  }

  private ImageView addThumbnail(int id) {
    // thumbnails are square
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
    // Left and top use the converted margin; right and bottom are 2 raw pixels.
    params.setMargins(thumbnailMargin, thumbnailMargin, 2, 2);

    ImageView imageView = createThumbnailView(params, id);
    thumbnailsContainer.addView(imageView);
    return imageView;
  }

  private ImageView createThumbnailView(LinearLayout.LayoutParams params, final int id) {
    ImageView imageView = new ImageView(myContext);
    imageView.setLayoutParams(params);
    // The view id is the list index; thumbnailOnClickListener maps it back to a page with
    // pagePositionFor.
    imageView.setId(id);
    imageView.setOnClickListener(thumbnailOnClickListener);
    // CENTER scaling does not resize the bitmap, so how much shows depends on the loaded image
    // size.
    imageView.setScaleType(ImageView.ScaleType.CENTER);
    imageView.setCropToPadding(true);
    imageView.setPadding(thumbnailPadding, thumbnailPadding, thumbnailPadding, thumbnailPadding);
    imageView.setBackgroundColor(Color.WHITE);
    return imageView;
  }

  private Bitmap createThumbnail(Bitmap bitmap) {
    return ThumbnailUtils.extractThumbnail(bitmap, thumbnailSize, thumbnailSize);
  }

  private final View.OnClickListener thumbnailOnClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      scroll(view);
      // Translates the tapped list index into a page index, because pages exist only for entries
      // with a medium path.
      nSelectedImageIndex = pagePositionFor(view.getId());
      view_pager.setCurrentItem(nSelectedImageIndex, true);
    }
  };

  /**
   * Example: for entries A (path), B (null path), C (path), tapping C (id 2) counts only A and
   * returns page 1, which is C's page.
   */
  private int pagePositionFor(int listIndex) {
    // Counts the entries before listIndex that addFragments turned into pages.
    int position = 0;
    for (int i = 0; i < listIndex; i++) {
      MediaInfo info = ImageList.get(i);
      if (info != null && info.csMediumPath != null) {
        position++;
      }
    }
    return position;
  }

  private Bitmap getDefaultThumbnail() {
    return ((BitmapDrawable) myContext.getResources().getDrawable(R.drawable.single_image_placeholder)).getBitmap();
  }

  /**
   * Scrolls the strip so the view's centre sits at the screen centre, then dims all thumbnails and
   * highlights only this one.
   */
  private void scroll(View view) {
    int[] viewPos = new int[2];
    view.getLocationOnScreen(viewPos);

    int viewWidth = thumbnailSize;
    // Uses thumbnailSize rather than the measured width, since every thumbnail is created square
    // at that size.
    int x = viewPos[0] + viewWidth / 2;
    int screenWidth = displayProps.x;
    // Example: screen width 1080, thumbnail left at 900, size 200 gives x = 1000 and diff = 540 -
    // 1000 = -460, so the strip scrolls right by 460 pixels.
    int diff = screenWidth / 2 - x;
    thumbnailsScrollView.smoothScrollBy(-diff, 0);

    // Casting each child to ImageView assumes the container holds only views made by
    // createThumbnailView.
    for (int i = 0; i < thumbnailsContainer.getChildCount(); i++) {
      thumbnailsContainer.getChildAt(i).setAlpha(0.5f);
      ((ImageView) thumbnailsContainer.getChildAt(i)).setBackgroundColor(Color.BLUE);
    }

    view.setAlpha(1f);
    ((ImageView) view).setBackgroundColor(Color.WHITE);
  }

  /**
   * Reads the default display size in pixels through WindowManager.
   */
  private Point getDisplaySize() {
    WindowManager w = (WindowManager) myContext.getSystemService(Context.WINDOW_SERVICE);
    Display d = w.getDefaultDisplay();
    Point size = new Point();
    d.getSize(size);
    return size;
  }

  /**
   * Lets the host react when the shown page switches between image and video on business listings.
   */
  public interface HideLogoListener extends EventListener {
    void onHideLogo(boolean isHideLogo);
  }

  /**
   * Pages are created only for non-null entries with a non-null medium path; each fragment keeps
   * its list index, not its page position, as nCurrentFragment.
   */
  public void addFragments() {
    for (int i = 0; i < ImageList.size(); i++) {
      MediaInfo mediaInfo = ImageList.get(i);
      if (mediaInfo == null || mediaInfo.csMediumPath == null) {
        continue;
      } else {
        // The fragment gets references to the full list and current cache list, plus the business
        // flag and logo listener as they are at this moment.
        MyFragment fragment = new MyFragment(ImageList, mediaInfo, csTitle, i, videoCacheInfoList, isBusinessListing, hideLogoListener, myContext);
        // Whatever list a fragment reports replaces the gallery's cache list, so fragments created
        // by a later call receive the reported list.
        fragment.setVideoCacheListener(new MyFragment.UpdateCacheListListener() {
          @Override
          public void onUpdateCacheList(ArrayList<videoCacheInfo> updateCacheInfoList) {
            videoCacheInfoList = updateCacheInfoList;
          }
        });

        pageAdapter.add(fragment);
      }
    }
  }

  /**
   * Pager page that shows a single image or video
   */
  public static class MyFragment extends Fragment {

    /**
     * Holds the video view, its progress bar and the mute icon; hidden for image pages.
     */
    RelativeLayout layoutVideo;
    ArrayList<MediaInfo> ImageList = null;
    boolean isShowThumbnail = false;
    MutableVideoView videoView;
    ImageView imageSound;
    MediaInfo mediaInfo;
    String csTitle;

    ProgressBar videoProgressBar;
    View fullScreenView;
    ImageButton btnFullScreen;
    videoCacheInfo videoCacheInfo;
    UpdateCacheListListener updateCacheListListener;
    int nPreviousVideoFragmentIndex;
    FullScreenMediaController mediaController;
    View convertView;
    int nCurrentFragment;
    boolean isBusinessListing = false;
    HideLogoListener hideLogoListener = null;
    /**
     * Starts muted; onPrepared resets it to true on every new prepare.
     */
    boolean isMute = true;
    /**
     * Limits error recovery to one restart per successful prepare; see the error listener in
     * prepareVideoView.
     */
    boolean retriedAfterError = false;
    Context context;
    /**
     * Passed back to the gallery through updateCacheListListener in streamVideo.
     */
    ArrayList<videoCacheInfo> videoCacheInfosList = new ArrayList<>();

    /**
     * Needed so the framework can recreate the fragment; an instance built this way has null media
     * info, so onCreateView and onResume do nothing media-specific.
     */
    public MyFragment() {
    }

    public MyFragment(ArrayList<MediaInfo> imageList, MediaInfo info, String title, int nCurrentFragment, ArrayList<videoCacheInfo> videoCacheInfosList, boolean isBusinessListing, HideLogoListener hideLogoListener, Context context) {
      ArrayList<String> mPath = new ArrayList<>();
      ImageList = imageList;
      this.mediaInfo = info;
      csTitle = title;
      this.nCurrentFragment = nCurrentFragment;
      this.context = context;
      this.videoCacheInfosList = videoCacheInfosList;
      this.isBusinessListing = isBusinessListing;
      this.hideLogoListener = hideLogoListener;

      // Retaining the instance keeps the constructor-set fields across configuration changes,
      // since they are not saved in a Bundle.
      setRetainInstance(true);
    }

    @Override
    public void onStart() {
      super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_image_fragment, container, false);
      ImageView imageView = ((ImageView) convertView.findViewById(R.id.image_view));
      imageSound = (ImageView) convertView.findViewById(R.id.imageSound);

      videoView = (MutableVideoView) convertView.findViewById(R.id.videoView);
      layoutVideo = (RelativeLayout) convertView.findViewById(R.id.layoutVideo);
      videoProgressBar = (ProgressBar) convertView.findViewById(R.id.progressVideo);

      fullScreenView = (View) convertView.findViewById(R.id.fullScreenView);
      btnFullScreen = new ImageButton(getContext());
      btnFullScreen.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.expand, getContext()));

      // When mediaInfo is null, the inflated layout is returned without setup.
      if (mediaInfo != null) {
        if (mediaInfo.isImage) {

          layoutVideo.setVisibility(View.GONE);

          // The cover image is preferred; the medium path is used only when the cover is null or
          // empty.
          if (mediaInfo.csImageCover != null && mediaInfo.csImageCover.length() > 0) {
            CommonMethods.showImageGalleryView(context, imageView, mediaInfo.csImageCover, false, null);
          } else if (mediaInfo.csMediumPath != null && mediaInfo.csMediumPath.length() > 0) {
            CommonMethods.showImageGalleryView(context, imageView, mediaInfo.csMediumPath, false, null);
          }

          // Opens FullScreenImage at this entry's list index with the whole list, title and
          // view-only flag.
          imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent imgIntent = new Intent(context, FullScreenImage.class);

              imgIntent.putExtra("imageIndex", nCurrentFragment);
              imgIntent.putExtra("mediaInfoList", ImageList);
              imgIntent.putExtra("Title", csTitle);
              imgIntent.putExtra("isViewOnly", true);
              startActivity(imgIntent);

            }
          });

          // Image pages report false to the logo listener; video pages below report true.
          if (isBusinessListing && hideLogoListener != null) {
            hideLogoListener.onHideLogo(false);
          }

        } else {
          imageView.setVisibility(View.GONE);
          layoutVideo.setVisibility(View.VISIBLE);

          /**
           * init media controller
           */
          mediaController = new FullScreenMediaController(context);
          // Listeners must be attached before streaming starts in onResume, so that onPrepared and
          // onError reach this fragment.
          prepareVideoView();

          mediaController.setFullScreenListener(new FullScreenMediaController.FullScreenListener() {
            @Override
            public void onFullScreenClicked() {
              Intent videoIntent = new Intent(context, FullScreenImage.class);
              videoIntent.putExtra("imageIndex", nCurrentFragment);
              Bundle bundle = new Bundle();
              bundle.putSerializable("mediaInfoList", ImageList);

              // The list goes in both as an extra and through a bundle under the same key, with an
              // empty title; the activity is started from the stored context.
              videoIntent.putExtra("mediaInfoList", ImageList);
              videoIntent.putExtra("Title", "");
              videoIntent.putExtras(bundle);
              videoIntent.putExtra("isViewOnly", true);
              context.startActivity(videoIntent);

            }
          });

          // Flips isMute first so updateVolumeUI shows the icon for the new state.
          imageSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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


          if (isBusinessListing && hideLogoListener != null) {
            hideLogoListener.onHideLogo(true);
          }

        }
      }

      return convertView;
    }

    // Prepare MutableVideoView for playing and attach callbacks to it
    private void prepareVideoView() {
      // Listener for onPrepared() event (runs after the media is prepared)
      videoView.setOnPreparedListener(
          new MediaPlayer.OnPreparedListener() {
            // Every successful prepare forces mute, clears the retry flag and hides the spinner
            // before the seek-bar hook, tap toggle and sound icon are installed.
            public void onPrepared(MediaPlayer mediaPlayer) {

              isMute = true;
              retriedAfterError = false;
              // Hands the player to MutableVideoView before muting, since mute and unmute act
              // through that view.
              videoView.onPrepared(mediaPlayer);
              videoView.mute();
              updateVolumeUI();

              videoProgressBar.setVisibility(View.GONE);

              setMediaControllerSeekChange();

              attachMediaControllerShowHideListener();

              imageSound.setVisibility(View.VISIBLE);
            }
          }
      );

      videoView.setOnErrorListener(
          new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
              // A player error restarts streaming from the page URL and seeks to 1000 ms, once
              // until the next successful prepare. Returning true marks the error as handled, so
              // MediaPlayer does not also fire its completion listener.
              if (!retriedAfterError) {
                retriedAfterError = true;
                streamVideo(mediaInfo.csMediaVideoURL, 1000);
              } else {
                videoProgressBar.setVisibility(View.GONE);
              }
              return true;
            }
          }
      );
    }

    /**
     * This method is used for update mute and unmute sound icon
     */
    private void updateVolumeUI() {
      // volume_off is shown while muted, volume_on otherwise.
      if (isMute) {
        imageSound.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.volume_off, context));
      } else {
        imageSound.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.volume_on, context));
      }
    }

    /**
     * This method is used for listen seek complete
     *
     * @param mediaPlayer player to listen on
     */
    private void setonSeekCompleteListener(MediaPlayer mediaPlayer) {
      mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
          if (isShowThumbnail) {
            videoView.start();
            mediaController.setVisibility(View.GONE);
            mediaController.hide();
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                videoView.pause();
                mediaController.setVisibility(View.GONE);
                mediaController.hide();
                isShowThumbnail = false;
              }
            }, 200);
          } else if (!videoView.isPlaying()) {
            videoView.start();
          }
        }
      });
    }

    /**
     * This method is used for attach MediaController Show Hide Listener
     */
    private void attachMediaControllerShowHideListener() {
      // Tapping the overlay toggles the controller; it counts as shown if either its visibility is
      // VISIBLE or isShowing reports true.
      fullScreenView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          if (mediaController != null) {
            if (mediaController.getVisibility() == View.VISIBLE || mediaController.isShowing()) {
              mediaController.setVisibility(View.GONE);
              mediaController.hide();
            } else {
              mediaController.show();
              mediaController.setVisibility(View.VISIBLE);
            }
          }
        }
      });
    }

    /**
     * Attaches the media controller and streams the video
     */
    private void playVideoFromCache() {
      // Runs from onResume on each resume, so the spinner shows until onPrepared or a second error
      // hides it.
      videoProgressBar.setVisibility(View.VISIBLE);
      try {
        mediaController.setAnchorView(layoutVideo);
        videoView.setMediaController(mediaController);
        // Moves the controller into layoutVideo before streaming so it is in place when playback
        // starts.
        bindMediaControllerWithVideoView();
        // Streams from the entry's page URL and seeks to 1000 ms once started.
        streamVideo(mediaInfo.csMediaVideoURL, 1000);
      } catch (Exception e) {
        Logger.errorLog("VideoError", e.getMessage());
      }
    }

    /**
     * This method is used for stream Video from URL
     *
     * @param vimeoUrl video page URL
     * @param NValue   position to seek to after starting
     */
    public void streamVideo(String vimeoUrl, final Integer NValue) {
      // NValue is unboxed in the comparison below, so it must be non-null; both callers pass 1000.
      try {
        videoProgressBar.setVisibility(View.VISIBLE);
        // Extraction runs asynchronously; only onSuccess touches the video view, and onFailure
        // just logs.
        VimeoExtractor.getInstance().fetchVideoWithURL(vimeoUrl, null, new OnVimeoExtractionListener() {
          @Override
          public void onSuccess(VimeoVideo video) {
            // Picks the best stream the extractor reports for the video.
            final String hdStream = video.getBestAvailableStream();
            try {
              // Playback calls are posted to the main looper, since the extractor callback may
              // arrive on another thread.
              final Handler handler = new Handler(getContext().getMainLooper());
              final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                  try {
                    Uri video = Uri.parse(hdStream);

                    // A throwing setVideoURI is called once more with the same URI; a second
                    // failure reaches the outer catch, which hides the spinner.
                    try {
                      videoView.setVideoURI(video);
                    } catch (Exception e) {
                      videoView.setVideoURI(video);
                    }

                    videoView.start();
                    // Seeks only for positive values, e.g. 1000 starts playback one second in.
                    if (NValue > 0) {
                      videoView.seekTo(NValue);
                    }

                  } catch (Exception e) {
                    videoProgressBar.setVisibility(View.GONE);
                  }
                }
              };

              // Reports the fragment's cache list before playback is queued; the gallery then
              // keeps that list.
              updateCacheListListener.onUpdateCacheList(videoCacheInfosList);
              // The runnable is posted only while the video view has focus; otherwise nothing is
              // started and the spinner stays visible.
              if (videoView.isFocused()) {
                handler.post(runnable);
              }

            } catch (Exception e) {

            }
          }

          @Override
          public void onFailure(Throwable throwable) {
            Logger.errorLog("StreamFailed", throwable.getMessage());
          }
        });
      } catch (Exception e) {
        Logger.errorLog("StreamError", e.getMessage());
      }
    }

    @Override
    public void onResume() {
      // Video pages start streaming on every resume; image pages need no work here.
      if (mediaInfo != null) {
        if (!mediaInfo.isImage) {
          playVideoFromCache();
        }
      }

      super.onResume();
    }

    @Override
    public void onDestroy() {

      super.onDestroy();
    }

    @Override
    public void onPause() {
      if (videoView != null) {
        // stopPlayback ends the current stream, so the next onResume streams again from the URL.
        videoView.stopPlayback();
      }
      super.onPause();
    }

    /**
     * This method is used for Bind MediaController With VideoView
     */
    private void bindMediaControllerWithVideoView() {
      ((ViewGroup) mediaController.getParent()).removeView(mediaController);

      // The controller is re-parented into layoutVideo, full width and aligned to the bottom.
      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

      mediaController.setLayoutParams(params);
      layoutVideo.addView(mediaController);
      // Starts hidden; the overlay tap listener shows it.
      mediaController.setVisibility(View.GONE);
      mediaController.hide();
    }

    /**
     * This method is used for listen MediaController SeekBar Change
     */
    private void setMediaControllerSeekChange() {
      // Looks up the progress bar id from the android package, which names the seek bar inside the
      // platform MediaController layout.
      int seekResourceId = getResources().getIdentifier("mediacontroller_progress", "id", "android");
      SeekBar seekBar = (SeekBar) mediaController.findViewById(seekResourceId);
      seekBar.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
              // While dragging, startMediaControllerTimeOut is called with true; lifting the
              // finger calls show.
              mediaController.startMediaControllerTimeOut(true);
              break;
            case MotionEvent.ACTION_UP:
              mediaController.show();
              break;
          }
          // Returning false lets the SeekBar still handle the touch for seeking.
          return false;
        }
      });
    }

    /**
     * Must be set before streamVideo succeeds, since onSuccess calls this listener directly.
     */
    public void setVideoCacheListener(UpdateCacheListListener listener) {
      this.updateCacheListListener = listener;
    }

    /**
     * Hands a cache list back to the gallery, which replaces its own with it.
     */
    public interface UpdateCacheListListener extends EventListener {
      public void onUpdateCacheList(ArrayList<videoCacheInfo> updateCacheInfoList);
    }
  }

  /**
   * Takes effect only for fragments built by later calls to initImageList.
   */
  public void setHideLogoListener(HideLogoListener listener) {
    this.hideLogoListener = listener;
  }

  /**
   * Like the logo listener, read when addFragments builds fragments.
   */
  public void setIsBusinessListing(boolean isBusinessListing) {
    this.isBusinessListing = isBusinessListing;
  }

  /**
   * Serves ready-made fragments from a list instead of creating them in getItem.
   */
  public class MyPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Order in the list is page order; getItem returns the stored instance.
     */
    public ArrayList<Fragment> data = new ArrayList<>();

    public MyPageAdapter(FragmentManager fm) {
      super(fm);
      data = new ArrayList<>();
    }

    public void add(Fragment item) {
      data.add(item);
    }

    @Override
    public int getCount() {
      return data.size();
    }

    /**
     * Returns the same value as getCount.
     */
    public int getRealCount() {
      return data.size();
    }

    @Override
    public Fragment getItem(int position) {
      return data.get(position);
    }

    /**
     * Out-of-range positions are ignored, but the pager is still notified.
     */
    public void removeItemAt(int position) {
      if (data.size() > position) {
        data.remove(position);
      }
      notifyDataSetChanged();
    }

    /**
     * Notifies right away so the pager drops its pages before new fragments are added.
     */
    public void removeAll() {
      data.clear();
      notifyDataSetChanged();
    }
  }
}
