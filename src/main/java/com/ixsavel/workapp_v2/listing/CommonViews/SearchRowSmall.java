/*
 * Binds a search result to the compact listing row and keeps the row's views for reuse.
 * SearchRowSmallInit looks up the views, the real-estate controls and the activity bar, and
 * attaches the row click. updateSearchRow must come after it; it fills the row and calls
 * updateRealEstate, updateRating and getLastRefreshedDate, which all read the result stored in
 * waSearchResult. Property listings swap the description for bed, bath, garage and pool counts,
 * and ratings show as up to five stars. Clicks and share events reach the OnSearchSmallListener
 * set through setListener.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.TimeDifference;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.search.WASearchResult;

public class SearchRowSmall {

    ImageView profileImage;
    TextView textName;
    TextView textBusinessName;
    TextView textType;
    TextView textDescription;
    TextView textPrice;
    TextView textLastUpdate;
    TextView textAddress;
    ViewActivityBar viewActivityBar;
    public OnSearchSmallListener mListener = null;
    View parentView;
    Context myContext;
    /**
     * Result bound by the last updateSearchRow call; the click handler, the like callback and the
     * update helpers all read it.
     */
    WASearchResult waSearchResult = null;
    ImageView star_1;
    ImageView star_2;
    ImageView star_3;
    ImageView star_4;
    ImageView star_5;
    LinearLayout ratingLayout;


    /**
     * Real-estate block, shown only for property listings. Each count has its own layout so that a
     * zero count can be hidden on its own.
     */
    LinearLayout bedLayout;
    LinearLayout bathLayout;
    LinearLayout GarageLayout;
    LinearLayout poolLayout;
    LinearLayout realEstateLayout;
    TextView textBedCount;
    TextView textBathCount;
    TextView textGarageCount;
    TextView textPoolCount;

    /**
     * Stores the row view and context only; SearchRowSmallInit must run before any update method.
     */
    public SearchRowSmall(View view, Context mContext) {
        super();
        this.parentView = view;
        this.myContext = mContext;
    }


    public interface OnSearchSmallListener {

        public void onOpenListing(String listingTypeID, String csId);

        public void onFacebook(String strImageLink, String strTitle, String strDescription, String strCaption, String strSiteLink, boolean hasShare);

        public void onFacebookMessage(String strLink);
    }

    public void setListener(OnSearchSmallListener listener) {
        mListener = listener;
    }

    /**
     * Looks up each view once per row view. initRealEstateControls and initListingActivityBar run
     * here, so the real-estate fields and the activity bar exist before updateSearchRow uses them.
     */
    public void SearchRowSmallInit() {

        ratingLayout = (LinearLayout) parentView.findViewById(R.id.ratingLayout);
        textName = (TextView) parentView.findViewById(R.id.textName);
        textBusinessName = (TextView) parentView.findViewById(R.id.textBusinessName);
        textType = (TextView) parentView.findViewById(R.id.textType);
        textDescription = (TextView) parentView.findViewById(R.id.textDescription);
        textPrice = (TextView) parentView.findViewById(R.id.textPrice);
        textLastUpdate = (TextView) parentView.findViewById(R.id.textLastUpdate);
        textAddress = (TextView) parentView.findViewById(R.id.textAddress);
        profileImage = (ImageView) parentView.findViewById(R.id.profileImage);
        star_1 = (ImageView) parentView.findViewById(R.id.star_1);
        star_2 = (ImageView) parentView.findViewById(R.id.star_2);
        star_3 = (ImageView) parentView.findViewById(R.id.star_3);
        star_4 = (ImageView) parentView.findViewById(R.id.star_4);
        star_5 = (ImageView) parentView.findViewById(R.id.star_5);
        initRealEstateControls();
        initListingActivityBar();
        // The handler reads waSearchResult at click time, so it reports the result bound last.
        parentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onOpenListing(waSearchResult.listingType.csOptionID, waSearchResult.csId);
                }
            }
        });
    }


    public void initRealEstateControls() {
        realEstateLayout = (LinearLayout) parentView.findViewById(R.id.realEstateLayout);
        bedLayout = (LinearLayout) parentView.findViewById(R.id.bedLayout);
        bathLayout = (LinearLayout) parentView.findViewById(R.id.bathLayout);
        GarageLayout = (LinearLayout) parentView.findViewById(R.id.GarageLayout);
        poolLayout = (LinearLayout) parentView.findViewById(R.id.poolLayout);
        textBedCount = (TextView) parentView.findViewById(R.id.textBedCount);
        textBathCount = (TextView) parentView.findViewById(R.id.textBathCount);
        textGarageCount = (TextView) parentView.findViewById(R.id.textGarageCount);
        textPoolCount = (TextView) parentView.findViewById(R.id.textPoolCount);


    }

    /**
     * Chooses between the description and the real-estate block. Non-property listings hide the
     * block and show the description; property listings do the reverse and show each count only
     * when it is above zero. For example, 3 beds, 0 baths, 1 garage and 0 pools show a bed count
     * of 3 and a garage count of 1, with the other two layouts gone.
     */
    public void updateRealEstate() {

        if (waSearchResult.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID) == false) {
            realEstateLayout.setVisibility(View.GONE);
            textDescription.setVisibility(View.VISIBLE);

        } else {
            realEstateLayout.setVisibility(View.VISIBLE);
            textDescription.setVisibility(View.GONE);

            if (waSearchResult.nBedCount > 0) {
                bedLayout.setVisibility(View.VISIBLE);
                textBedCount.setText(String.valueOf(waSearchResult.nBedCount));
            } else {
                bedLayout.setVisibility(View.GONE);
            }

            if (waSearchResult.nBathCount > 0) {
                bathLayout.setVisibility(View.VISIBLE);
                textBathCount.setText(String.valueOf(waSearchResult.nBathCount));
            } else {
                bathLayout.setVisibility(View.GONE);
            }

            if (waSearchResult.nGarageCount > 0) {
                GarageLayout.setVisibility(View.VISIBLE);
                textGarageCount.setText(String.valueOf(waSearchResult.nGarageCount));
            } else {
                GarageLayout.setVisibility(View.GONE);
            }

            if (waSearchResult.nPoolCount > 0) {
                poolLayout.setVisibility(View.VISIBLE);
                textPoolCount.setText(String.valueOf(waSearchResult.nPoolCount));
            } else {
                poolLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Shows the business-name line and limits the type label to a single line. updateSearchRow
     * changes neither setting, so both hold for every result later bound to this row.
     */
    public void showBusinessName() {
        textBusinessName.setVisibility(View.VISIBLE);
        textType.setSingleLine(true);
    }


    /**
     * Creates the activity bar with an inflater taken from the context and sets it up inside
     * activityLayout. It then routes the bar's events: likes change the stored count, share events
     * go to mListener, and more-options and bookmark events do nothing here.
     */
    public void initListingActivityBar() {
        viewActivityBar = new ViewActivityBar(myContext, (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View view = parentView.findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(view);

        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {

            @Override
            public void onMoreOptionsClicked() {

            }
            @Override
            public void onLiked(boolean status) {

                // Adjusting nTotalLikes on the stored result means the next bind of the same
                // object passes the new total to the bar; for example, 7 likes become 8 after a
                // like.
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
     * Stores the result first, since updateRealEstate, updateRating and setting the texts all read
     * waSearchResult rather than taking it as an argument.
     */
    public void updateSearchRow(WASearchResult searchResult) {
        waSearchResult = searchResult;

        updateRealEstate();

        textName.setText(waSearchResult.csName);

        // Wanted-post listings are labelled with the wanted option's name, classifieds with a
        // fixed localized label, and every other type with its own option name.
        if (waSearchResult.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getWantedPostOption(myContext).csOptionID)) {
            textType.setText(ListingOptions.getWantedOption(myContext).csOptionName);
        } else if (waSearchResult.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
            textType.setText(myContext.getResources().getString(R.string.whatsfresh_classifieds));
        } else {
            textType.setText(waSearchResult.listingType.csOptionName);
        }

        // Markup in the description is stripped before display, so a description of <b>Sale</b>
        // shows as Sale.
        textDescription.setText(String.valueOf(stripHtml(waSearchResult.csDescription)));

        // Product listings show no last-refreshed text, so textLastUpdate is cleared for them.
        if (!waSearchResult.listingType.csOptionID.equalsIgnoreCase(ListingOptions.getProductOption(myContext).csOptionID)) {
            // nUpdateDate is turned into milliseconds with long arithmetic before the age is
            // worked out.
            String differenceString = getLastRefreshedDate(((long) waSearchResult.nUpdateDate) * 1000);
            textLastUpdate.setText(differenceString);
        } else {
            textLastUpdate.setText("");
        }

        String strLocation = (waSearchResult.isShowStreetAddress) ? waSearchResult.csStreetAddress + " " + waSearchResult.csLocation : waSearchResult.csLocation;
        textAddress.setText(strLocation);


        // With no image the view is made INVISIBLE rather than GONE, so the row keeps the image's
        // space.
        if (waSearchResult.csImage.length() > 0) {
            CommonMethods.showImageGalleryView(myContext, profileImage, waSearchResult.csImage, false, null);
            profileImage.setVisibility(View.VISIBLE);
        } else {
            profileImage.setVisibility(View.INVISIBLE);
        }

        updateRating();

        CommonMethods.updatePriceInSearcRow(waSearchResult,textPrice,myContext);

        // Ownership compares the owner id with the signed-in contact's user id, ignoring case, and
        // the flag fills two arguments of the activity bar update.
        boolean isAddedByMe = waSearchResult.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID);
        viewActivityBar.updateListingActivityInfo(waSearchResult.isBookmark, waSearchResult.isLike, isAddedByMe, isAddedByMe, waSearchResult.nTotalLikes, waSearchResult.csId, waSearchResult.csName, waSearchResult.listingType.csOptionID, waSearchResult.csShareURL, "");
    }

    /**
     * Builds the last-refreshed text. The age in days is a float from the millisecond difference,
     * and anything under one day, including an update time in the future, counts as 0. After
     * rounding, ages above 30 days return the fixed over-30-days string; otherwise the lower-cased
     * TimeDifference text goes into the id_refreshed_ago format. For example, 30.4 days rounds to
     * 30 and gets the detailed text, while 30.6 days rounds to 31 and gets the fixed one.
     */
    private String getLastRefreshedDate(long dateInMillis) {

        long currTime = System.currentTimeMillis();
        float diff = (currTime - dateInMillis) / (float) (24 * 60 * 60 * 1000);
        if (diff < 1.0) {
            diff = 0;
        }

        int totalOverdays = Math.round(diff);
        if (totalOverdays > 30) {
            return myContext.getResources().getString(R.string.id_over_xx_days_ago);
        }
        String differenceString = null;

        TimeDifference timeDiffernce = new TimeDifference(currTime, dateInMillis, false, myContext);
        differenceString = timeDiffernce.getDifferenceString().toLowerCase();
        return String.format(myContext.getResources().getString(R.string.id_refreshed_ago), differenceString);
    }

    public String stripHtml(String html) {

        // From API level 24 the flag-taking fromHtml is used with legacy mode; older releases only
        // have the single-argument form. In both cases toString keeps the text and drops the
        // formatting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            return Html.fromHtml(html).toString();
        }
    }


    /**
     * Hides the rating block and all five stars first, which clears stars left from an earlier
     * result in a reused row. It then shows the block when nRating is above zero, plus each star
     * whose threshold the rating reaches: a rating of 3 shows stars 1 to 3.
     */
    public void updateRating() {
        ratingLayout.setVisibility(View.GONE);
        star_1.setVisibility(View.GONE);
        star_2.setVisibility(View.GONE);
        star_3.setVisibility(View.GONE);
        star_4.setVisibility(View.GONE);
        star_5.setVisibility(View.GONE);

        if (waSearchResult.nRating > 0) {
            ratingLayout.setVisibility(View.VISIBLE);

            if (waSearchResult.nRating >= 1) {
                star_1.setVisibility(View.VISIBLE);
            }

            if (waSearchResult.nRating >= 2) {
                star_2.setVisibility(View.VISIBLE);
            }

            if (waSearchResult.nRating >= 3) {
                star_3.setVisibility(View.VISIBLE);
            }


            if (waSearchResult.nRating >= 4) {
                star_4.setVisibility(View.VISIBLE);
            }

            if (waSearchResult.nRating >= 5) {
                star_5.setVisibility(View.VISIBLE);
            }
        }
    }

}
