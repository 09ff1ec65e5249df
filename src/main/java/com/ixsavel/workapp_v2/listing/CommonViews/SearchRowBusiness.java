/*
 * Binds one search result to a business-style list row that is reused for many results.
 * searchBussinessRowInit looks up the row's views, clears the texts, and attaches the row click
 * and a ViewActivityBar. updateSearchRow then fills the row for each result, so it must come after
 * the init call, because it writes to views found there. The result passed in is kept in
 * waSearchResult, which the click handler, the like callback and setViewsForNoImageAwailable read
 * later. Clicks, Facebook shares and Facebook messages are handed to the OnSearchSmallListener set
 * through setListener.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.search.WASearchResult;

public class SearchRowBusiness {

    /**
     * Receives row clicks and the share requests forwarded from the activity bar; set through
     * setListener.
     */
    public SearchRowBusiness.OnSearchSmallListener mListener = null;

    /**
     * Result bound by the last updateSearchRow call; null until then.
     */
    private WASearchResult waSearchResult = null;
    /**
     * Like, bookmark and share bar built over the row's activityLayout in initListingActivityBar.
     */
    private ViewActivityBar viewActivityBar;
    private Context myContext;
    private View convertView;
    private ImageView fresh_profile_image = null, group_image = null;
    private TextView text_type = null, text_name = null, text_address = null, text_time = null;
    private TextView tvListingName, textPrice;

    /**
     * Only stores the row view and context; no child view is looked up until
     * searchBussinessRowInit runs.
     */
    public SearchRowBusiness(View convertView, Context mContext) {
        super();
        this.convertView = convertView;
        this.myContext = mContext;
    }

    /**
     * Callbacks the host implements: onOpenListing gets the listing type id and the listing id,
     * and the Facebook methods receive the share data the activity bar produces.
     */
    public interface OnSearchSmallListener {
        public void onOpenListing(String listingTypeID, String csId);

        public void onFacebook(String strImageLink, String strTitle, String strDescription, String strCaption, String strSiteLink, boolean hasShare);

        public void onFacebookMessage(String strLink);
    }

    public void setListener(SearchRowBusiness.OnSearchSmallListener listener) {
        mListener = listener;
    }


    /**
     * Looks up each child view once per row view and resets the texts, so a recycled row shows no
     * text from an earlier result until updateSearchRow fills it. The avatar drawable is the image
     * shown before any result is bound.
     */
    public void searchBussinessRowInit() {
        fresh_profile_image = (ImageView) convertView.findViewById(R.id.layout_2_fresh_profile_image);
        group_image = (ImageView) convertView.findViewById(R.id.layout_2_group_image);
        text_type = (TextView) convertView.findViewById(R.id.layout_2_text_type);
        text_name = (TextView) convertView.findViewById(R.id.layout_2_text_name);
        text_address = (TextView) convertView.findViewById(R.id.layout_2_text_address);
        text_time = (TextView) convertView.findViewById(R.id.layout_2_text_time);
        textPrice = convertView.findViewById(R.id.textPrice2);
        tvListingName = convertView.findViewById(R.id.tvListingName);
        text_type.setText("");
        text_name.setText("");
        text_address.setText("");
        text_time.setText("");
        // The price starts visible. updateSearchRow shows it for classified rows and hides it
        // for the rest.
        textPrice.setVisibility(View.VISIBLE);
        fresh_profile_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.avatar, myContext));
        initListingActivityBar();

        // The handler reads waSearchResult when the row is clicked, not when the handler is
        // attached, so it opens the listing bound most recently.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOpenListing(waSearchResult.listingType.csOptionID, waSearchResult.csId);
                }
            }
        });
    }

    /**
     * Builds the activity bar with a layout inflater taken from the context and lets it set itself
     * up inside activityLayout. It then routes the bar's events: likes adjust the stored result's
     * count, shares go to mListener, and more-options and bookmark events do nothing here.
     */
    public void initListingActivityBar() {
        viewActivityBar = new ViewActivityBar(myContext, (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = convertView.findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(view);

        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {

            @Override
            public void onMoreOptionsClicked() {

            }

            @Override
            public void onLiked(boolean status) {

                // Changing nTotalLikes on the stored result keeps the count in step, so binding
                // the same result object again passes the updated total to the activity bar.
                // Liking a result with 4 likes leaves 5; unliking it then returns it to 4.
                if (status == true) {
                    waSearchResult.nTotalLikes++;
                } else {
                    waSearchResult.nTotalLikes--;
                }
            }

            @Override
            public void onFacebook(String strImageLink, String strTitle, String strDescription, String strCaption, String strSiteLink, boolean hasShare) {
                mListener.onFacebook(strImageLink, strTitle, strDescription, strCaption, strSiteLink, hasShare);
            }

            @Override
            public void onFacebookMessage(String strLink) {
                mListener.onFacebookMessage(strLink);
            }

            @Override
            public void onBookmark(boolean status) {

            }
        });
    }


    /**
     * Fills the row from one result, and the order matters. The result is stored first because
     * setViewsForNoImageAwailable reads its name. The placeholder image is set before the branches
     * so it stays whenever a branch loads no picture.
     */
    public void updateSearchRow(WASearchResult searchResult) {
        waSearchResult = searchResult;
        text_name.setText(waSearchResult.csName);
        text_address.setText(waSearchResult.csLocation);
        fresh_profile_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_image_placeholder, myContext));
        group_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.ungroup_icon, myContext));

        // nUpdateDate is cast to long before the multiplication, so the seconds-to-milliseconds
        // product cannot overflow int: 3,000,000 seconds become 3,000,000,000 ms, above the int
        // maximum of 2,147,483,647.
        TimeDifference timeDiffernce = new TimeDifference(System.currentTimeMillis(), ((long) waSearchResult.nUpdateDate * 1000), false, myContext);
        String differenceString = timeDiffernce.getDifferenceString().toLowerCase();
        // The difference text is lower-cased and then followed by a space and the id_ago string. A
        // difference string of 2 Hours would therefore read 2 hours followed by that word.
        differenceString += " " + myContext.getResources().getString(R.string.id_ago);
        text_time.setText(differenceString);

        // Three image cases follow: fake results show the logo, auto and RV auto listings use
        // their media list, and all other types use csImage.
        if (waSearchResult.isFakeData) {

            // Set fresh Logo
            fresh_profile_image.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.workapplogo_whatsfresh, myContext));
            fresh_profile_image.setVisibility(View.VISIBLE);
            tvListingName.setVisibility(View.GONE);
        } else if (waSearchResult.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID) || waSearchResult.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getRvAutoOption(myContext).csOptionID)) {
            if (waSearchResult.mediaInfo.size() > 0) {
                // Each image entry is shown in turn, so the last image in mediaInfo is the one
                // left showing. If there are entries but none is an image, the placeholder set
                // above stays visible and tvListingName is hidden.
                fresh_profile_image.setVisibility(View.VISIBLE);
                tvListingName.setVisibility(View.GONE);
                for (int i = 0; i < waSearchResult.mediaInfo.size(); i++) {
                    if (waSearchResult.mediaInfo.get(i).isImage) {
                        CommonMethods.showImage(myContext, fresh_profile_image, waSearchResult.mediaInfo.get(i).csImageCover);
                        fresh_profile_image.setVisibility(View.VISIBLE);
                        tvListingName.setVisibility(View.GONE);
                    }
                }
            } else {
                setViewsForNoImageAwailable();
            }
        } else {
            // An empty csImage means there is no picture, so the initials badge is shown instead.
            if (waSearchResult.csImage.length() > 0) {
                CommonMethods.showImage(myContext, fresh_profile_image, waSearchResult.csImage);
                fresh_profile_image.setVisibility(View.VISIBLE);
                tvListingName.setVisibility(View.GONE);
            } else {
                setViewsForNoImageAwailable();
            }
        }

        // Classified rows get a fixed localized label; every other type shows its own option name.
        if (waSearchResult.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
            text_type.setText(myContext.getResources().getString(R.string.whatsfresh_classifieds));
        } else {
            text_type.setText(waSearchResult.listingType.csOptionName);
        }

        //Set value for classifieds
        if (waSearchResult.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
            String strCurrencycode = null;
            OptionType paymentTimeInterval = waSearchResult.paymentInterval;
            String strSalePayment = CommonMethods.getFormattedPriceWhatsFresh(waSearchResult.csPrice, waSearchResult.csCurrencyCode, paymentTimeInterval, waSearchResult.isSale, false, strCurrencycode);
            textPrice.setText(waSearchResult.csCurrencySymbol + " " + strSalePayment);
            textPrice.setVisibility(View.VISIBLE);
            textPrice.setTypeface(Typeface.DEFAULT);
        } else {
            textPrice.setVisibility(View.GONE);
        }

        // Ownership compares the owner id with the signed-in contact's user id, ignoring case. The
        // same flag fills two arguments of the activity bar update.
        boolean isAddedByMe = waSearchResult.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID);
        viewActivityBar.updateListingActivityInfo(waSearchResult.isBookmark, waSearchResult.isLike, isAddedByMe, isAddedByMe, waSearchResult.nTotalLikes, waSearchResult.csId, waSearchResult.csName, waSearchResult.listingType.csOptionID, waSearchResult.csShareURL, "");
    }


    /**
     * Replaces the image with a text badge. The image becomes INVISIBLE, so it keeps its space in
     * the layout, and tvListingName shows the short form CommonMethods makes from csName on a
     * random background colour. A new colour is drawn on each call, so a rebound row may change
     * colour.
     */
    private void setViewsForNoImageAwailable() {
        fresh_profile_image.setVisibility(View.INVISIBLE);
        tvListingName.setVisibility(View.VISIBLE);
        tvListingName.setVisibility(View.VISIBLE);
        int color = CommonMethods.getRandomColor();
        tvListingName.setBackgroundColor(color);
        final String shortName = CommonMethods.getShortName(waSearchResult.csName);
        tvListingName.setText(shortName);
    }
}
