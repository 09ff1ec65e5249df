/*
 * Drives the top area of a home screen: a greeting, a row of listing-type buttons, a refresh
 * control and an embedded WhatsFresh panel. After construction, both addListener and
 * HomeTopViewInit are needed before use, because clicks and panel scroll events go to the
 * TopViewListener without a null check. A listing button click stores the chosen type in
 * eListingType and asks the listener to load it. updateListingButtons then turns every button off,
 * turns the chosen one on and sets the matching title.
 */
package com.ixsavel.workapp_v2.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.shapeimageview.CircularImageView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WhatsFresh;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;

import java.util.EventListener;

public class HomeTopView implements View.OnClickListener {

	//Common
	Context myContext;
	View parentView = null;
	/**
	 * Current listing type; it starts as eMyListing and changes only in onClick.
	 */
	baseHomeList.ListingType eListingType = baseHomeList.ListingType.eMyListing;

	//Top View
	ImageView profile_image;
	TextView text_user_name;
	TextView textListingType;
	LinearLayout refreshAllLayout;
	ImageView imageListing;
	ImageView imageDelegatedListing;
	ImageView imageCartListing;
	ImageView imageBookmarkListing;
	ImageView imageRatingListing;
	ImageView imageShare;

	//whatsfresh
	View whatsFreshView = null;
	WhatsFresh whatsFresh = null;

	TopViewListener topViewListener = null;

	/**
	 * Callbacks to the host: load a listing type, refresh everything, and the panel's scroll-idle
	 * state passed straight through.
	 */
	public interface TopViewListener extends EventListener {
		public void onLoadListing(baseHomeList.ListingType eListingType);
		public void onRefreshAll();
		public void isScrollIdle(boolean isIdle);
	}

	/**
	 * Holds a single listener; a second call replaces the first.
	 */
	public void addListener(TopViewListener topViewListener) {
		this.topViewListener = topViewListener;
	}

	//Constructor
	public HomeTopView(Context context){
		myContext = context;
	}

	/**
	 * rootView must contain every id looked up below, including whatsFreshView; it is kept in
	 * parentView so WhatsFreshViewInit can find the panel.
	 */
	public void HomeTopViewInit(View rootView){

		parentView = rootView;

		//Init views
		profile_image = (CircularImageView) rootView.findViewById(R.id.profile_image_group_member);
		imageShare = (ImageView) rootView.findViewById(R.id.imageShare);
		text_user_name = (TextView) rootView.findViewById(R.id.textUserName);
		textListingType = (TextView) rootView.findViewById(R.id.textListingType);
		refreshAllLayout = (LinearLayout) rootView.findViewById(R.id.refreshAllLayout);
		imageListing = (ImageView) rootView.findViewById(R.id.imageListing);
		imageDelegatedListing = (ImageView) rootView.findViewById(R.id.imageDelegatedListing);
		imageCartListing = (ImageView) rootView.findViewById(R.id.imageCartListing);
		imageBookmarkListing = (ImageView) rootView.findViewById(R.id.imageBookmarkListing);
		imageRatingListing = (ImageView) rootView.findViewById(R.id.imageRatingListing);

		// The greeting reads AppConstants.appContact, which must already be set. An empty first
		// name replaces the greeting with the bare user name, with no "hi" prefix.
		text_user_name.setText(myContext.getResources().getString(R.string.id_hi)+" "+ AppConstants.appContact.csFirstName);

		//Username
		if(AppConstants.appContact.csFirstName.length()<=0)
			text_user_name.setText(AppConstants.appContact.csUserName);

		//Click Listener
		refreshAllLayout.setOnClickListener(this);
		imageListing.setOnClickListener(this);
		imageDelegatedListing.setOnClickListener(this);
		imageCartListing.setOnClickListener(this);
		imageBookmarkListing.setOnClickListener(this);
		imageRatingListing.setOnClickListener(this);
		
		//whatsfresh
		WhatsFreshViewInit();

	}

	public void WhatsFreshViewInit(){
		whatsFreshView = parentView.findViewById(R.id.whatsFreshView);
		whatsFresh = new WhatsFresh(myContext,whatsFreshView);
		// Only the scroll-idle callback is forwarded; the tutorial hint callback is ignored on
		// this screen.
		whatsFresh.setListener(new WhatsFresh.WhatsFreshListener() {

			@Override
			public void isScrollIdle(boolean isIdle) {
				// Fails with a null listener if addListener was not called before the panel
				// reports scrolling.
				topViewListener.isScrollIdle(isIdle);
			}

			@Override
			public void updateTutorialHint() {

			}
		});

		//Whatsfresh init
		whatsFresh.WhatsFreshInit();
	}

	@Override
	public void onClick(View view) {
		// Refresh only notifies the listener; each listing button stores its type, notifies the
		// listener, then redraws the row.
		switch (view.getId()){

			case R.id.refreshAllLayout:{
				topViewListener.onRefreshAll();
				break;
			}

			case R.id.imageListing:{
				eListingType = baseHomeList.ListingType.eMyListing;
				// The type is stored before the listener is told, so updateListingButtons redraws
				// for the same type the load was asked for.
				topViewListener.onLoadListing(eListingType);
				updateListingButtons();
				break;
			}

			case R.id.imageDelegatedListing:{
				eListingType = baseHomeList.ListingType.eDelegated;
				topViewListener.onLoadListing(eListingType);
				updateListingButtons();
				break;
			}

			case R.id.imageCartListing:{
				eListingType = baseHomeList.ListingType.eCart;
				topViewListener.onLoadListing(eListingType);
				updateListingButtons();
				break;
			}

			case R.id.imageBookmarkListing:{
				eListingType = baseHomeList.ListingType.eBookmark;
				topViewListener.onLoadListing(eListingType);
				updateListingButtons();
				break;
			}

			case R.id.imageRatingListing:{
				eListingType = baseHomeList.ListingType.eRating;
				topViewListener.onLoadListing(eListingType);
				updateListingButtons();
				break;
			}


		}

	}
	
	/**
	 * Resets all five buttons to their off drawables and hides refresh, then switches on only what
	 * the current type needs, so exactly one button ends up on. Refresh is shown only for
	 * eMyListing and eDelegated; e.g. choosing eCart leaves it hidden. A type matching none of the
	 * five leaves every button off and the title unchanged.
	 */
	public void updateListingButtons(){
		
		imageListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.listing_off, myContext));
		imageDelegatedListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.delegated_listing_off, myContext));
		imageCartListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.cart_off, myContext));
		imageBookmarkListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.bookmark_off, myContext));
		imageRatingListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.rating_off, myContext));

		refreshAllLayout.setVisibility(View.GONE);

		if(eListingType == baseHomeList.ListingType.eMyListing){
			refreshAllLayout.setVisibility(View.VISIBLE);
			textListingType.setText(myContext.getResources().getString(R.string.id_my_listing));
			imageListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.listing_on, myContext));
		}
		else if(eListingType == baseHomeList.ListingType.eDelegated){
			refreshAllLayout.setVisibility(View.VISIBLE);
			textListingType.setText(myContext.getResources().getString(R.string.id_my_delegated_listing));
			imageDelegatedListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.delegated_listing_on, myContext));
		}
		else if(eListingType == baseHomeList.ListingType.eCart){
			textListingType.setText(myContext.getResources().getString(R.string.id_my_cart));
			imageCartListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.cart_on, myContext));
		}else if(eListingType == baseHomeList.ListingType.eBookmark){
			textListingType.setText(myContext.getResources().getString(R.string.id_my_bookmarks));
			imageBookmarkListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.bookmark_on, myContext));
		}
		else if(eListingType == baseHomeList.ListingType.eRating){
			textListingType.setText(myContext.getResources().getString(R.string.id_my_ratings));
			imageRatingListing.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.rating_on, myContext));
		}
		
	}

}
