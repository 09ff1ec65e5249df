/*
 * Binds a search result to a profile-style row. SearchRowSmallInit finds the name, category,
 * description, address and image views and attaches the row click. updateSearchRow, which must run
 * after it, fills those views and keeps the result, so a click reports that result's listing type
 * id and id to the OnSearchProfileListener.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.search.WASearchResult;

public class SearchRowProfile {

    public OnSearchProfileListener mListener = null;
    View parentView;
    Context myContext;
    ImageView profileImage;
    TextView textName;
    TextView textDescription;
    TextView textAddress;
    TextView textType;
    /**
     * Result bound last; the click handler reads it at click time.
     */
    WASearchResult waSearchResult = null;

    public SearchRowProfile(View view, Context mContext) {
        super();
        this.parentView = view;
        this.myContext = mContext;
    }

    public interface OnSearchProfileListener {
        public void onOpenListing(String listingTypeID, String csId);

        public void onFacebook(String strLink);
    }

    public void setListener(SearchRowProfile.OnSearchProfileListener listener) {
        mListener = listener;
    }

    /**
     * Looks up the views once per row view; updateSearchRow relies on these fields being set.
     */
    public void SearchRowSmallInit() {

        textName = (TextView) parentView.findViewById(R.id.textName);
        textType = (TextView) parentView.findViewById(R.id.textCategoryName);
        textDescription = (TextView) parentView.findViewById(R.id.textDescription);
        textAddress = (TextView) parentView.findViewById(R.id.textAddress);
        profileImage = (ImageView) parentView.findViewById(R.id.profileImage);

        parentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.onOpenListing(waSearchResult.listingType.csOptionID, waSearchResult.csId);
            }
        });
    }


    public void updateSearchRow(WASearchResult searchResult) {
        waSearchResult = searchResult;

        textName.setText(waSearchResult.csName);
        textType.setText(waSearchResult.listingType.csOptionName);
        // String.valueOf turns a null description into the text null instead of failing.
        textDescription.setText(String.valueOf(waSearchResult.csDescription));
        // When isShowStreetAddress is set, the street address and location are joined with a
        // space; otherwise only the location is shown.
        String strLocation = (waSearchResult.isShowStreetAddress) ? waSearchResult.csStreetAddress + " " + waSearchResult.csLocation : waSearchResult.csLocation;
        textAddress.setText(strLocation);

        // A non-empty csImage is loaded through the gallery image helper, and an empty one shows
        // the group placeholder. The visibility of profileImage is not changed here.
        if (waSearchResult.csImage.length() > 0) {
            CommonMethods.showImageGalleryView(myContext, profileImage, waSearchResult.csImage, false, null);
        } else {
            profileImage.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.group_image_placeholder, myContext));
        }
    }

}
