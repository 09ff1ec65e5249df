/*
 * Binds one search result into a large list row: name, a type and sale label, description, price,
 * time since last update, address, star rating, property counts, an activity bar and a paging
 * strip of images and videos. The owner builds the object with a row view and a context, calls
 * SearchRowSmallInit once to look up views and wire clicks, then calls updateSearchRow for each
 * result to show. Row, image and video clicks, plus the activity bar's share actions, are
 * forwarded to mListener, so it must be set before the user can tap. updateSearchRow calls
 * updateRating, and updateRating rebuilds the pager, so each bind resets the media strip to its
 * first page. Video pages fetch a stream through VimeoExtractor and start muted, looping playback
 * on the main looper.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.search.WASearchResult;
import com.ixsavel.workapp_v2.vimeo.videoStream.OnVimeoExtractionListener;
import com.ixsavel.workapp_v2.vimeo.videoStream.VimeoExtractor;
import com.ixsavel.workapp_v2.vimeo.videoStream.VimeoVideo;

import java.util.ArrayList;

public class SearchRowBig {
	/**
	 * Set by updateSearchRow; every click and activity-bar handler reads this field when it fires,
	 * so they always act on the most recently bound result, not the one bound when they were
	 * created.
	 */
	WASearchResult waSearchResult = null;
	Context myContext = null;
	View parentView = null;
	// Listener
	public OnSearchBigListener mListener = null;
	/**
	 * Implemented by the owner of the row; every user action this row does not handle itself is
	 * passed out through these three calls.
	 */
	public interface OnSearchBigListener{
		public void onOpenListing(String csListingOptionID,String csListingID);
		public void onFacebookMessage(String string);
		public void onFacebook(String csShareURL, String csTitle, String csDescription,
							   String csImage, String csHashTags,boolean isFacebook);

		 }
	public void setListener(OnSearchBigListener _onSearchBigListener){
		mListener = _onSearchBigListener;
	}
	// Views
	TextView textName;
	TextView textType;
	TextView textDescription;
	TextView textLastUpdate;
	TextView textAddress;
	TextView textPrice;
	TextView textBusinessName;
	TextView textImagesCounter;
	TextView textBedCount;
	TextView textBathCount;
	TextView textGarageCount;
	TextView textPoolCount;
	//Layouts
	LinearLayout ratingLayout;
	LinearLayout realEstateLayout;
	LinearLayout bedLayout;
	LinearLayout bathLayout;
	LinearLayout GarageLayout;
	LinearLayout poolLayout;
	//ViewPager
	SinglePageViewPager imagesViewPager;
	//Buttons
	ImageView btnNextImage;
	ImageView btnPreviousImage;
	// Rating stars
	ImageView star_1;
	ImageView star_2;
	ImageView star_3;
	ImageView star_4;
	ImageView star_5;
	/**
	 * Pager index last recorded by nextImage or previousImage; onPageSelected compares the newly
	 * selected index with it to decide which way the user paged.
	 */
	int imagePosition = 0;
	ViewActivityBar viewActivityBar;
	TextView textNoImage;
	public SearchRowBig(View _parentView,Context _myContext){
		parentView = _parentView;
		myContext = _myContext;
	}
	/**
	 * Must run once before updateSearchRow, because updateSearchRow and its helpers write into the
	 * views found here and use the activity bar created below.
	 */
	public void SearchRowSmallInit(){
		// Assign your variables here
		ratingLayout = parentView.findViewById(R.id.ratingLayout);
		realEstateLayout = parentView.findViewById(R.id.realEstateLayout);
		bedLayout = parentView.findViewById(R.id.bedLayout);
		bathLayout = parentView.findViewById(R.id.bathLayout);
		GarageLayout = parentView.findViewById(R.id.GarageLayout);
		poolLayout = parentView.findViewById(R.id.poolLayout);
		textBusinessName = parentView.findViewById(R.id.textBusinessName);
		textNoImage = parentView.findViewById(R.id.textNoImage);
		textName = parentView.findViewById(R.id.textName);
		textType = parentView.findViewById(R.id.textType);
		textDescription = parentView.findViewById(R.id.textDescription);
		textLastUpdate = parentView.findViewById(R.id.textLastUpdate);
		textAddress = parentView.findViewById(R.id.textAddress);
		textPrice = parentView.findViewById(R.id.textPrice);
		textImagesCounter = parentView.findViewById(R.id.textImagesCounter);
		textBedCount = parentView.findViewById(R.id.textBedCount);
		textBathCount = parentView.findViewById(R.id.textBathCount);
		textGarageCount = parentView.findViewById(R.id.textGarageCount);
		textPoolCount = parentView.findViewById(R.id.textPoolCount);
		btnNextImage = parentView.findViewById(R.id.btnNextImage);
		btnPreviousImage = parentView.findViewById(R.id.btnPreviousImage);
		imagesViewPager = parentView.findViewById(R.id.imagesViewPager);
		star_1 = parentView.findViewById(R.id.star_1);
		star_2 = parentView.findViewById(R.id.star_2);
		star_3 = parentView.findViewById(R.id.star_3);
		star_4 = parentView.findViewById(R.id.star_4);
		star_5 = parentView.findViewById(R.id.star_5);
		initListingActivityBar();
		/*************** Click events *****************/
		// On search result click
		parentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the option ID and listing ID when the tap happens, so reusing the row
				// for another result needs no new listener.
				mListener.onOpenListing(waSearchResult.listingType.csOptionID,waSearchResult.csId);
			}
		});
	}
	/*************** Activity bar *****************/
	public void initListingActivityBar(){
			// The activity bar gets its own inflater from the context and reads its views from the
			// activityLayout child of this row.
			viewActivityBar = new ViewActivityBar(
					myContext,
					( LayoutInflater ) myContext.getSystemService( Context.LAYOUT_INFLATER_SERVICE )
			);
			// Get root view to read all required views
			View rootViewActivity = parentView.findViewById(R.id.activityLayout);
			// Init view
			viewActivityBar.ViewActivityBarInit(rootViewActivity);
		viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
			@Override
			public void onLiked(boolean like_dislike) {
				// Only the local like count is adjusted; updateSearchRow passes this count to the
				// bar the next time the same result object is bound.
				if(like_dislike){waSearchResult.nTotalLikes += 1;}
				else{waSearchResult.nTotalLikes -= 1;}
			}

			@Override
			public void onMoreOptionsClicked() {
			}

			@Override
			public void onFacebook(String csListingID, String csListingTitle, String csListingOptionID, String csShareURL, String companyID, boolean isFacebookApp) {
				// The six values from the activity bar are passed through in the same order they
				// arrive.
				mListener.onFacebook( csListingID,  csListingTitle,  csListingOptionID,  csShareURL,  companyID,isFacebookApp);
			}

			@Override
			public void onFacebookMessage(String messengerAppId) {
				mListener.onFacebookMessage(messengerAppId);
			}

			@Override
			public void onBookmark(boolean isBookmark) {
			}
		});
	}
	/*************** Update search row with data ******************/
	public void updateSearchRow(WASearchResult _waSearchResult){
		waSearchResult = _waSearchResult;
		if(waSearchResult.businessOption != null)
			textBusinessName.setText(waSearchResult.businessOption.csOptionName);
		else
			textBusinessName.setText("");
		textName.setText(waSearchResult.csName);
		// For auto listings, autoFor picks sale, rent, or lease for any other value; for every
		// other type, isSale picks sale or rental. Example: a non-auto listing with isSale false
		// gets the rental string.
		String saleType = waSearchResult.listingType.csOptionID.equalsIgnoreCase(
				ListingOptions.getAutoOption(myContext).csOptionID)?
				(waSearchResult.autoFor.equalsIgnoreCase(AutoInformation.SALE)?
						myContext.getResources().getString(R.string.id_sale):
						waSearchResult.autoFor.equalsIgnoreCase(AutoInformation.RENT)?
								myContext.getResources().getString(R.string.id_rent):
								myContext.getResources().getString(R.string.id_lease)
				):
				waSearchResult.isSale?
						myContext.getResources().getString(R.string.id_sale):
						myContext.getResources().getString(R.string.id_rental);

		// Property listings that are for sale may replace the label with their own SaleType name;
		// a null SaleType keeps the label chosen above.
		if(waSearchResult.listingType.csOptionID.equalsIgnoreCase(
				ListingOptions.getPropertyOption(myContext).csOptionID) &&
				waSearchResult.isSale){
			if (waSearchResult.SaleType != null)
				saleType = waSearchResult.SaleType.csOptionName;
		}
		// Shown as the listing type name, a dash, then the sale label, for example "<type name> -
		// <sale label>".
		textType.setText(waSearchResult.listingType.csOptionName+" - "
				+saleType);
		// String.valueOf turns a null description into the text "null" instead of throwing.
		textDescription.setText(String.valueOf(waSearchResult.csDescription));
		CommonMethods.updatePriceInSearcRow(waSearchResult,textPrice,myContext);

		// nUpdateDate is in seconds and is scaled to milliseconds; the 1000L makes this a long
		// multiply, since for example 1,700,000,000 s times 1000 is far past the int range.
		TimeDifference in= new TimeDifference(
				System.currentTimeMillis(),
				1000L*waSearchResult.nUpdateDate,
				true,myContext);
		textLastUpdate.setText(
				in.getDifferenceString()+ " " +
				myContext.getString(R.string.id_ago));
		// The street address is prepended to the location only when the result allows it to be
		// shown.
		String csAddress = waSearchResult.isShowStreetAddress?
				waSearchResult.csStreetAddress+" "+ waSearchResult.csLocation
				:waSearchResult.csLocation;
		textAddress.setText(csAddress);

		// updateRating also rebuilds the image pager, so calling it here refreshes the media strip
		// for the new result.
		updateRating();
		updateRealEstate();

		// Update activity bar
		boolean isOwner = waSearchResult.csOwnerID.equalsIgnoreCase(
				AppConstants.appContact.csUserID);
		viewActivityBar.updateListingActivityInfo(
				waSearchResult.isBookmark,waSearchResult.isLike,
				isOwner,
				isOwner,
				waSearchResult.nTotalLikes,
				waSearchResult.csId,
				waSearchResult.csName,
				waSearchResult.listingType.csOptionID,
				waSearchResult.csShareURL,
				"");
	}
	// Update real estate row
	public void updateRealEstate(){
		// The counts row is shown only for property listings; inside it, each of bed, bath, garage
		// and pool is hidden when its count is zero or less.
		if(!waSearchResult.listingType.csOptionID.equalsIgnoreCase(
				ListingOptions.getPropertyOption(myContext).csOptionID))
			realEstateLayout.setVisibility(View.GONE);
		else{
			realEstateLayout.setVisibility(View.VISIBLE);
			// Bed
			if(waSearchResult.nBedCount >0){
				bedLayout.setVisibility(View.VISIBLE);
				textBedCount.setText(String.valueOf(waSearchResult.nBedCount));
			}else{
				bedLayout.setVisibility(View.GONE);
			}
			// Bath
			if(waSearchResult.nBathCount >0){
				bathLayout.setVisibility(View.VISIBLE);
				textBathCount.setText(String.valueOf(waSearchResult.nBathCount));
			}else{
				bathLayout.setVisibility(View.GONE);
			}
			// Garage
			if(waSearchResult.nGarageCount >0){
				GarageLayout.setVisibility(View.VISIBLE);
				textGarageCount.setText(String.valueOf(waSearchResult.nGarageCount));
			}else{
				GarageLayout.setVisibility(View.GONE);
			}
			// Pool
			if(waSearchResult.nPoolCount >0){
				poolLayout.setVisibility(View.VISIBLE);
				textPoolCount.setText(String.valueOf(waSearchResult.nPoolCount));
			}else{
				poolLayout.setVisibility(View.GONE);
			}
		}
	}
	// Update rating
	public void updateRating(){
		// Every star is hidden first because the row may be rebound to another result. Example:
		// nRating 3 shows stars 1 to 3 and leaves 4 and 5 gone; a rating of 0 keeps the layout
		// INVISIBLE so it still takes space; ratings above 5 show five stars.
		ratingLayout.setVisibility(View.INVISIBLE);
		star_1.setVisibility(View.GONE);
		star_2.setVisibility(View.GONE);
		star_3.setVisibility(View.GONE);
		star_4.setVisibility(View.GONE);
		star_5.setVisibility(View.GONE);
		if(waSearchResult.nRating > 0 ){
			ratingLayout.setVisibility(View.VISIBLE);
			if(waSearchResult.nRating>=1)
				star_1.setVisibility(View.VISIBLE);
			if(waSearchResult.nRating>=2)
				star_2.setVisibility(View.VISIBLE);
			if(waSearchResult.nRating>=3)
				star_3.setVisibility(View.VISIBLE);
			if(waSearchResult.nRating>=4)
				star_4.setVisibility(View.VISIBLE);
			if(waSearchResult.nRating>=5)
				star_5.setVisibility(View.VISIBLE);
		}
		// Init images view pager
		initImagesViewPager();
	}
	/*************** Initial Images View Pager ******************/
	private void initImagesViewPager() {
		// Init image counter
		if (waSearchResult.mediaInfo.size() > 0) {
			// The counter starts at the first item, formatted through the id_counter string with
			// the position and the media count.
			textImagesCounter.setText(
					String.format(
							myContext.getResources().getString(R.string.id_counter),
							String.valueOf(1),
							String.valueOf(waSearchResult.mediaInfo.size())));
			// Init view pager
			ViewPagerAdapter adapter = new ViewPagerAdapter(waSearchResult.mediaInfo);
			imagesViewPager.setOffscreenPageLimit(0);
			imagesViewPager.setAdapter(adapter);
			imagesViewPager.setCurrentItem(0);
			// Reset together with the pager so the first page change is compared against index 0.
			imagePosition = 0;
			// Set it to visible
			textNoImage.setVisibility(View.GONE);
			imagesViewPager.setVisibility(View.VISIBLE);
			textImagesCounter.setVisibility(View.VISIBLE);
			btnNextImage.setVisibility(View.VISIBLE);
			// On the first page there is nothing before it, so only the next button is shown.
			btnPreviousImage.setVisibility(View.GONE);
			// Handle next and previous buttons
			imagesViewPager.setOnPageChangeListener(new SinglePageViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					textImagesCounter.setText(
							String.format(myContext.getResources().getString(R.string.id_counter),
									String.valueOf(position + 1),
									String.valueOf(waSearchResult.mediaInfo.size())));
					// Passing true tells the helpers that the pager has already moved, so they
					// only record the index and adjust the buttons instead of moving again.
					if (position > imagePosition) nextImage(true);
					else previousImage(true);
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			// Next Image
			btnNextImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					nextImage(false);
				}
			});
			// Previous Image
			btnPreviousImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previousImage(false);
				}
			});
			// Tapping the media strip opens the same listing as tapping the row.
			imagesViewPager.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListener.onOpenListing(waSearchResult.listingType.csOptionID,waSearchResult.csId);
				}
			});

			// Hide buttons if one image only
			if (waSearchResult.mediaInfo.size() == 1) {
				btnNextImage.setVisibility(View.GONE);
				btnPreviousImage.setVisibility(View.GONE);
			}
		} else {
			// With no media, the "no image" text takes the pager's place and the counter and
			// buttons are hidden.
			imagesViewPager.setVisibility(View.GONE);
			textNoImage.setVisibility(View.VISIBLE);
			textImagesCounter.setVisibility(View.GONE);
			btnPreviousImage.setVisibility(View.GONE);
			btnNextImage.setVisibility(View.GONE);
		}

	}
	// show next image
	private void nextImage(boolean fromViewPager){
		// On a button tap the pager moves one page forward. Example with three items at index 1:
		// the tap moves to index 2, which equals size - 1, so next is hidden and previous shown.
		// The next button is hidden on the last page, so a tap never steps past the end.
		int currentItem = imagesViewPager.getCurrentItem();
		imagePosition  = currentItem;
		if(!fromViewPager){
			currentItem++;
			imagesViewPager.setCurrentItem(currentItem);
			imagePosition  = currentItem;
		}
		if(currentItem  == waSearchResult.mediaInfo.size()-1){
			btnNextImage.setVisibility(View.GONE);
			btnPreviousImage.setVisibility(View.VISIBLE);
		}else{
			btnPreviousImage.setVisibility(View.VISIBLE);
		}
	}
	// Show previous image
	private void previousImage(boolean fromViewPager){
		// Mirror of nextImage: a button tap steps back one page, and reaching index 0 hides the
		// previous button; any other index keeps previous visible and shows next.
		int currentItem = imagesViewPager.getCurrentItem();
		imagePosition  = currentItem;
		if(!fromViewPager){
			currentItem--;
			imagesViewPager.setCurrentItem(currentItem);
			imagePosition  = currentItem;
		}
		if(currentItem  == 0){
			btnPreviousImage.setVisibility(View.GONE);
			btnNextImage.setVisibility(View.VISIBLE);
		}else{
			btnNextImage.setVisibility(View.VISIBLE);
		}
	}
	// Adapter to handle view pager
	private class ViewPagerAdapter extends PagerAdapter {
		/**
		 * videoView, videoProgress, layoutVideo and currentMediaObject are overwritten by every
		 * instantiateItem call and by a video error. The video callbacks keep the page they were
		 * set on.
		 */
		ArrayList<MediaInfo> allImages = new ArrayList<>();
		/**
		 * Holds the media item of the page built most recently; the error handler restores it to
		 * its own page before retrying.
		 */
		MediaInfo currentMediaObject = new MediaInfo();
		// Video
		MutableVideoView videoView;
		RelativeLayout layoutVideoView;
		RelativeLayout layoutVideo;
		FullScreenMediaController mediaController;
		ProgressBar videoProgress;
		View fullScreenVideoClick;
		private ViewPagerAdapter(ArrayList<MediaInfo> _allImages) {
			allImages = _allImages;
		}

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated layout itself as the page key, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page inflates its own layout from fragment_big_row_image and then stores that
			// page's views in the shared fields below.
			currentMediaObject = allImages.get(position);
			LayoutInflater inflater = LayoutInflater.from(myContext);
			View layout = inflater.inflate(R.layout.fragment_big_row_image, container, false);
			ImageView imgDisplay = (ImageView) layout.findViewById(R.id.imageListing);
			videoView = (MutableVideoView)layout.findViewById(R.id.videoView);
			videoProgress = (ProgressBar)layout.findViewById(R.id.progressVideo);
			fullScreenVideoClick = layout.findViewById(R.id.fullScreenView);
			layoutVideo = (RelativeLayout)layout.findViewById(R.id.layoutVideo);

			// Images prefer the cover path and fall back to the medium path; when both are null or
			// empty the image view stays empty.
			if(currentMediaObject.isImage){
				layoutVideo.setVisibility(View.GONE);
				imgDisplay.setVisibility(View.VISIBLE);
				//Load image
				if (currentMediaObject.csImageCover != null &&
						currentMediaObject.csImageCover.length()>0){
						CommonMethods.ShowImageWithCrop(myContext, imgDisplay,currentMediaObject.csImageCover);
				}else if (currentMediaObject.csMediumPath != null &&
						currentMediaObject.csMediumPath.length()>0) {
						CommonMethods.ShowImageWithCrop(myContext, imgDisplay,currentMediaObject.csMediumPath);
				}
			}else{
				// Video pages hide the spinner, attach prepare and error handlers, then start
				// streaming from the beginning unless the view is already playing.
				imgDisplay.setVisibility(View.GONE);
				layoutVideo.setVisibility(View.VISIBLE);
				videoProgress.setVisibility(View.GONE);
				//Prepare video view
				prepareVideoView();
				//Open listing on video click
				videoView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onOpenListing(waSearchResult.listingType.csOptionID,waSearchResult.csId);
					}
				});
				layoutVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onOpenListing(waSearchResult.listingType.csOptionID,waSearchResult.csId);
					}
				});
				if(videoView != null)
					if(!videoView.isPlaying())
						streamVideo(currentMediaObject.csMediaVideoURL,0);
			}
			// Set on every page; on video pages the image view is hidden, so the video and layout
			// listeners above handle taps there.
			imgDisplay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    mListener.onOpenListing(waSearchResult.listingType.csOptionID,waSearchResult.csId);
				}
			});
			// The layout must be added to the container here before it is returned as the page
			// key.
			container.addView(layout);
			return layout;
		}
		// Video view preparation
		private void prepareVideoView(){
			// Final copies pin the handlers to this page's views and media item, because the
			// shared fields change with each later instantiateItem call.
			final MutableVideoView pageVideoView = videoView;
			final ProgressBar pageVideoProgress = videoProgress;
			final MediaInfo pageMediaObject = currentMediaObject;
			// A one-element array lets both anonymous listeners read and change the same flag,
			// since captured locals must stay effectively final.
			final boolean[] retriedAfterError = {false};
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// Playback loops and is muted; clearing the flag after a successful prepare
					// allows one more retry if a later error occurs.
					mp.setLooping(true);
					retriedAfterError[0] = false;
					pageVideoView.onPrepared(mp);
					pageVideoView.mute();
					pageVideoProgress.setVisibility(View.GONE);
					setMediaControllerSeekChange();
					attachMediaControllerShowHideListener();

				}
			});
			//On video error
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// This restarts the stream with an offset of 1000, once until the next successful
					// prepare. Returning true marks the error as handled, so the MediaPlayer does not
					// go on to call a completion listener.
					if(retriedAfterError[0]){
						pageVideoProgress.setVisibility(View.GONE);
						return true;
					}
					retriedAfterError[0] = true;
					// streamVideo reads videoView and videoProgress from the shared fields, so
					// they are pointed back at this page before the retry.
					videoView = pageVideoView;
					videoProgress = pageVideoProgress;
					currentMediaObject = pageMediaObject;
					streamVideo(pageMediaObject.csMediaVideoURL,1000);
					return true;
				}
			});
		}
		//Stream video
		public void streamVideo(String csVideoURL, final Integer second){
			// Captured at call time so the asynchronous callback drives the page that started the
			// request, even if the fields change before it returns.
			final MutableVideoView pageVideoView = videoView;
			final ProgressBar pageVideoProgress = videoProgress;
			try{
				videoProgress.setVisibility(View.VISIBLE);
				bindMediaControllerWithVideoView();
				// On success the best available stream from the extracted video is used.
				VimeoExtractor.getInstance().fetchVideoWithURL(csVideoURL, null, new OnVimeoExtractionListener() {
					@Override
					public void onSuccess(VimeoVideo video) {

						final String hdStream = video.getBestAvailableStream();
						try {
							// The playback calls are posted to the main looper so the video view
							// is touched on the UI thread.
							Handler handler = new Handler(myContext.getMainLooper());
							Runnable myRunnable = new Runnable() {
								public void run() {
									try {
										Uri videoUri = Uri.parse(hdStream);
										try {
											pageVideoView.setVideoURI(videoUri);
										}catch (Exception e){
											pageVideoView.setVideoURI(videoUri);
										}
										pageVideoView.start();
										// seekTo takes milliseconds, so the retry offset of 1000
										// resumes one second in; the first start passes 0 and does
										// not seek.
										if(second >0)
											pageVideoView.seekTo(second);


									}catch (Exception e){
										pageVideoProgress.setVisibility(View.GONE);
									}

								}
							};
							// Playback is started only when this page's video view holds focus at
							// callback time; otherwise the runnable is not posted.
							if(pageVideoView.isFocused())
								handler.post(myRunnable);
						}catch (Exception e){

						}
					}
					@Override
					public void onFailure(Throwable throwable) {
						// A failed extraction is logged and the spinner is hidden, leaving the
						// video page without playback.
						Logger.errorLog("StreamFailed",throwable.getMessage());
						pageVideoProgress.setVisibility(View.GONE);
					}
				});
			}catch (Exception e){
				Logger.errorLog("StreamError",e.getMessage());
			}
		}
		private void setMediaControllerSeekChange(){

		}
		private void attachMediaControllerShowHideListener(){

		}
		private void bindMediaControllerWithVideoView(){

		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view from the pager when it leaves the kept range.
			imagesViewPager.removeView((View) object);
		}
	}
}
