/*
 * Fills a listing's header. It binds its child views once, then on each update shows the image
 * gallery, the business name, the star rating and, for properties, the bed, bath, garage and pool
 * counts. ViewGalleryLayoutInit must run first, because it looks up every view and creates the
 * WorkAppGalleryView that later methods use. updateGalleryView stores the media list, name and
 * rating in fields, then ends by calling updateRealEstate and updateRating so both repaint from
 * the newest values. The caller wires the rating-strip click, the business-name click and the logo
 * listener separately; the clicks launch ViewRatingActivity or ViewBusinessActivity through the
 * stored Context.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.imagegallery.PicassoImageLoader;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.WorkAppGalleryView;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.ViewRatingActivity;
import com.ixsavel.workapp_v2.listing.business.view_business.ViewBusinessActivity;
import com.ixsavel.workapp_v2.listing.property.PropertySpecsInfo;

import java.util.ArrayList;
import java.util.List;

public class ViewGalleryLayout
{
    // region - Variables
    public View viewLayout;

    /**
     * Context used for resources, dp conversion, image loading and launching the rating and
     * business screens.
     */
    Context myContext;
    WorkAppGalleryView workAppGalleryView = null;
    /**
     * Holds the same list object passed to the last updateGalleryView call, not a copy; ViewImage
     * reads it.
     */
    ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
    LinearLayout ratingLayout, galleryView, realEstateLayout;
    LinearLayout bedLayout, bathLayout, GarageLayout, poolLayout;
    /**
     * Last rating stored by updateGalleryView; updateRating reads it to decide how many stars to
     * show.
     */
    int nAverageRating = 0;

    TextView textBusinessName, textBedCount, textBathCount, textGarageCount, textPoolCount;
    ImageView imageLogo, star_1, star_2, star_3, star_4, star_5;
    String csBusinessName;

    /**
     * The ratingsView container, which updateGalleryView recolours grey for property listings.
     */
    private View ratingsViewForRealEstate;

    FragmentManager fragmentManager = null;

    /**
     * Read by the hide-logo listener; the logo is shown only while this is non-null.
     */
    MediaInfo businessLogo;
    // endregion

    // region - Constructor
    public ViewGalleryLayout(Context context) {
        myContext = context;
    }
    // endregion

    // region - Gallery View
    public void ViewGalleryLayoutInit(View viewParent,FragmentManager fragmentManager)
    {
        // Every lookup below comes from this parent, and every later method relies on the fields
        // set here, so this must run before any of them.
        viewLayout = viewParent;
        this.fragmentManager = fragmentManager;

        ratingsViewForRealEstate = viewLayout.findViewById(R.id.ratingsView);
        ratingLayout = viewLayout.findViewById(R.id.ratingLayout);
        galleryView = viewLayout.findViewById(R.id.galleryView);
        realEstateLayout = viewLayout.findViewById(R.id.realEstateLayout);
        bedLayout = viewLayout.findViewById(R.id.bedLayout);
        bathLayout = viewLayout.findViewById(R.id.bathLayout);
        GarageLayout = viewLayout.findViewById(R.id.GarageLayout);
        poolLayout = viewLayout.findViewById(R.id.poolLayout);
        textBusinessName = viewLayout.findViewById(R.id.textBusinessName);
        textBedCount = viewLayout.findViewById(R.id.textBedCount);
        textBathCount = viewLayout.findViewById(R.id.textBathCount);
        textGarageCount = viewLayout.findViewById(R.id.textGarageCount);
        textPoolCount = viewLayout.findViewById(R.id.textPoolCount);
        imageLogo = viewLayout.findViewById(R.id.imageLogo);
        star_1 = viewLayout.findViewById(R.id.star_1);
        star_2 = viewLayout.findViewById(R.id.star_2);
        star_3 = viewLayout.findViewById(R.id.star_3);
        star_4 = viewLayout.findViewById(R.id.star_4);
        star_5 = viewLayout.findViewById(R.id.star_5);

        // The gallery is built on the same parent view; updateGalleryView feeds it images and the
        // business-listing setup registers its hide-logo callback on it.
        workAppGalleryView = new WorkAppGalleryView(myContext,viewParent);
    }

    /**
     * Preconditions: ViewGalleryLayoutInit has run, and mediaInfoList and csBusinessName are
     * non-null because their size and length are read. propertySpecsInfo may be null for listings
     * that are not properties.
     */
    public void updateGalleryView(MediaInfo firstImage, ArrayList<MediaInfo> mediaInfoList, String csBusinessName, int nAverageRating, PropertySpecsInfo propertySpecsInfo)
    {
        Log.d("mLogs","updateGalleryView: csBusinessName = "+csBusinessName+" nAverageRating = "+nAverageRating);

        // for real estate listings
        if(propertySpecsInfo != null) {
            ratingsViewForRealEstate.setBackgroundColor(myContext.getResources().getColor(R.color.grey_slab_color));
        }

        // The field and the parameter share one reference, so inserting firstImage below changes
        // the caller's list. Calling again with the same list and a non-null first image inserts
        // it a second time.
        this.mediaInfoList = mediaInfoList;

        // region - Adding firstImage in mediaInfoList for showing in galleryView
        if(firstImage != null) {
            // The first image goes to index 0, so it leads the gallery list.
            mediaInfoList.add(0,firstImage);
            firstImage = null;
        }
        // endregion

        this.csBusinessName = csBusinessName;
        this.nAverageRating = nAverageRating;

        // region - Set Logo Image
        if(firstImage != null) {
            imageLogo.setVisibility(View.VISIBLE);

            // region - No Gallery View
            if(mediaInfoList.size() == 0) {
                CommonMethods.ShowImageRoundedCorner(myContext,imageLogo,firstImage.csImageCover);

                // Margins are computed in pixels from dp: 3 dp on top, right and bottom, and 10 dp
                // on the left. Padding is cleared so only these margins space the logo.
                int padding = CommonMethods.dpToPx(3, myContext);
                int left = CommonMethods.dpToPx(10, myContext);

                Log.d("mLogs","updateGalleryView: setting padding again");
                imageLogo.setPadding(0, 0, 0, 0);
                // This cast requires imageLogo's parent to be a RelativeLayout, or it throws.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageLogo.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.setMargins(left,padding,padding,padding);
                imageLogo.setLayoutParams(params);

            }
            // endregion

            else {
                CommonMethods.ShowImageWithoutCache(myContext,imageLogo,firstImage.csImageCover);
            }

        } // firstImage != null
        else {
            imageLogo.setVisibility(View.GONE);
        }
        // endregion

        // region - Show gallery view if images exist
        if(mediaInfoList.size() > 0) {
            // The gallery shows only when at least one item exists, counting an inserted first
            // image; otherwise the whole container is hidden.
            galleryView.setVisibility(View.VISIBLE);
            workAppGalleryView.initImageList(mediaInfoList);
        }
        else {
            galleryView.setVisibility(View.GONE);
        }
        // endregion

        textBusinessName.setText(csBusinessName);
        // An empty name hides the label; a null name throws on length() here.
        textBusinessName.setVisibility(csBusinessName.length() == 0 ? View.GONE : View.VISIBLE);

        // These calls run last so the property rows and the stars use the values just stored;
        // updateRating reads the nAverageRating field set above.
        updateRealEstate(propertySpecsInfo);
        updateRating();
    }
    // endregion

    // Business Gallery Photo View
    public void ViewImage()
    {
        List<com.ixsavel.imagegallery.MediaInfo> list = new ArrayList<>();
        for (MediaInfo mediaInfo: mediaInfoList)
        {
            // Only items with a non-empty full-size path become gallery entries, each loaded
            // through a Picasso loader built from that path; csMediaFull must be non-null.
            if(mediaInfo.csMediaFull.length() > 0) {
                PicassoImageLoader imageLoader = new PicassoImageLoader(mediaInfo.csMediaFull);
                com.ixsavel.imagegallery.MediaInfo media = com.ixsavel.imagegallery.MediaInfo.mediaLoader(imageLoader, mediaInfo.csMediaFull);
                list.add(media);
            }
        }
    }

    // region - Rating Views
    public void updateRatingClick(final String csId,final String csType)
    {
        // Replaces any earlier click listener on the rating strip. The id and type are captured
        // here and sent as the extras "csID" and "csType" on tap.
        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent myIntent = new Intent(myContext, ViewRatingActivity.class);
                myIntent.putExtra("csID", csId);
                myIntent.putExtra("csType", csType);
                myContext.startActivity(myIntent);
            }
        });
    }

    public void updateRating()
    {
        // All stars are reset first, so a lower rating after a higher one leaves no extra stars
        // lit. INVISIBLE keeps each star's space, so the row width does not change with the
        // rating.
        ratingLayout.setVisibility(View.GONE);
        star_1.setVisibility(View.INVISIBLE);
        star_2.setVisibility(View.INVISIBLE);
        star_3.setVisibility(View.INVISIBLE);
        star_4.setVisibility(View.INVISIBLE);
        star_5.setVisibility(View.INVISIBLE);

        // Example: a rating of 3 shows stars 1 to 3 and leaves 4 and 5 invisible, and a rating of
        // 7 shows all five. A rating of 0 or less keeps the whole strip hidden.
        if(nAverageRating > 0)
        {
            ratingLayout.setVisibility(View.VISIBLE);

            if(nAverageRating >= 1) {
                star_1.setVisibility(View.VISIBLE);
            }

            if(nAverageRating >= 2) {
                star_2.setVisibility(View.VISIBLE);
            }
            if(nAverageRating >= 3) {
                star_3.setVisibility(View.VISIBLE);
            }
            if(nAverageRating >= 4) {
                star_4.setVisibility(View.VISIBLE);
            }
            if(nAverageRating >= 5) {
                star_5.setVisibility(View.VISIBLE);
            }
        }
    }
    // endregion

    // region - RealEstate
    public void updateRealEstate(PropertySpecsInfo propertySpecsInfo)
    {
        // null hides the whole property block, so listings that are not properties show none of
        // the rows.
        if(propertySpecsInfo == null)
        {
            realEstateLayout.setVisibility(View.GONE);
        }
        else
        {
            realEstateLayout.setVisibility(View.VISIBLE);

            // region - Bed
            if(propertySpecsInfo.nBed > 0) {
                bedLayout.setVisibility(View.VISIBLE);
                textBedCount.setText(String.valueOf(propertySpecsInfo.nBed));
            }
            else {
                bedLayout.setVisibility(View.GONE);
            }
            // endregion

            // region - Bath
            if(propertySpecsInfo.nBath > 0) {
                bathLayout.setVisibility(View.VISIBLE);
                textBathCount.setText(String.valueOf(propertySpecsInfo.nBath));
            }
            else {
                bathLayout.setVisibility(View.GONE);
            }
            // endregion

            // region - Garage
            if(propertySpecsInfo.nGarage > 0) {
                GarageLayout.setVisibility(View.VISIBLE);
                textGarageCount.setText(String.valueOf(propertySpecsInfo.nGarage));
            }
            else {
                GarageLayout.setVisibility(View.GONE);
            }
            // endregion

            // region - Pool
            if(propertySpecsInfo.nPool > 0) {
                poolLayout.setVisibility(View.VISIBLE);
                textPoolCount.setText(String.valueOf(propertySpecsInfo.nPool));
            }
            else {
                poolLayout.setVisibility(View.GONE);
            }
            // endregion

        }
    }
    // endregion

    // region - Business Listings
    public void setLogoListenerForBusinessListingsOnly()
    {
        // Marks the gallery as a business listing before registering the listener, which the
        // gallery calls to report whether the logo should hide.
        workAppGalleryView.setIsBusinessListing(true);
        workAppGalleryView.setHideLogoListener(new WorkAppGalleryView.HideLogoListener() {
            @Override
            public void onHideLogo(boolean hideLogo) {
                // The logo shows only when the gallery does not ask to hide it and a logo is set;
                // every other case hides it.
                if(hideLogo == false && businessLogo != null) {
                    imageLogo.setVisibility(View.VISIBLE);
                }
                else {
                    imageLogo.setVisibility(View.GONE);
                }

            }
        });
    }
    // endregion

    // region - Business Listings
    public void setBussinessListing(OptionType optionType, OptionType selectedBusiness)
    {
        // Gives the name the link text colour and makes a tap open the business page.
        textBusinessName.setTextColor(myContext.getResources().getColor(R.color.color_text_url));
        textBusinessName.setOnClickListener(view -> {
            // selectedBusiness is captured when this method is called. A null business or the id
            // "0" only logs an error and opens nothing.
            if (selectedBusiness == null) {
                Logger.errorLog("setBussinessListing: selectedBusiness = null");
            } else if (selectedBusiness.csOptionID.equals("0")) {
                Logger.errorLog("setBussinessListing: selectedBusiness.csOptionID = 0");
            }
            else {
                Intent myIntent = new Intent(myContext, ViewBusinessActivity.class);
                // The business id is sent under the extra key "csBusinessID".
                myIntent.putExtra("csBusinessID", selectedBusiness.csOptionID);
                myContext.startActivity(myIntent);
            }
        });
    }
    // endregion
}
