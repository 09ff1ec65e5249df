/*
 * Shows rating statistics for one listing: a header with the listing name, an insight caption, the
 * owner or parent business and a five-star average, above a list of individual ratings. The host
 * first calls setInitial to store the listing data and a Context, then getRatingCall, whose
 * StatisticsApiCall callback replaces myRating and ratingArrayList and runs updateValue.
 * updateValue fills the header views that init bound during onCreateView, draws the average with
 * updateRatingThumbs, and rebuilds the list through initRatingAdapter. RatingAdapter reads the
 * fragment's ratingArrayList directly and draws each row's stars with the five-view overload of
 * updateRatingThumbs. Star drawables, the adapter, row captions and the AddRatingActivity launch
 * all use myContext, which only setInitial assigns, so it must run before a result arrives.
 */
package com.ixsavel.workapp_v3.insight.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.OptionType;
import com.ixsavel.classes.Rating;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.classes.MyRating;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.settings.AddRatingActivity;
import com.ixsavel.workapp_v3.insight.StatisticsApiCall;

import java.util.ArrayList;
import java.util.EventListener;

public class RatingFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Root inflated in onCreateView; init looks up every header view inside it.
     */
    private View parentView;
    /**
     * Header stars for the average rating, filled left to right by updateRatingThumbs(int).
     */
    private ImageView image_1;
    private ImageView image_2;
    private ImageView image_3;
    private ImageView image_4;
    private ImageView image_5;
    private TextView textListingName;
    private TextView textListingStatisticsOwner;
    private TextView textListingStatistics;
    /**
     * Shown only when ratingArrayList has entries; otherwise textNoRating takes its place, as
     * decided in initRatingAdapter.
     */
    ListView ratingList;
    /**
     * Latest summary from the statistics call; it stays null until the first success, which keeps
     * updateValue from touching any view before then.
     */
    MyRating myRating;
    private TextView textNoRating;
    /**
     * Set by setInitial together with csId.
     */
    private String csListingName = "";
    private String csId = "";
    /**
     * Set through setRatingListener; null until a host provides one.
     */
    RatingListener ratingListener= null;
    /**
     * Replaced by reference on each successful call, not copied; RatingAdapter's getCount and
     * getView read this field rather than their own list.
     */
    ArrayList<Rating> ratingArrayList = new ArrayList<>();
    RatingAdapter ratingAdapter = null;
    /**
     * Context passed to setInitial; used for star drawables, adapter inflation, row caption
     * strings and starting AddRatingActivity.
     */
    private Context myContext;

    public void setRatingListener(RatingListener listener) {
        this.ratingListener = listener;
    }

    /**
     * Packs both strings into the arguments bundle under ARG_PARAM1 and ARG_PARAM2, which Android
     * keeps when it re-creates the fragment.
     */
    public static RatingFragment newInstance(String param1, String param2) {
        RatingFragment fragment = new RatingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_rating, container, false);
        // init has to run right after inflation so the view fields are bound before updateValue
        // can reach them.
        init();
        return parentView;
    }

    /**
     * Binds the caption, owner, empty-message, list and five star views from parentView; each id
     * must exist in fragment_rating or findViewById returns null for it.
     */
    public void init() {

        textListingStatistics = (TextView) parentView.findViewById(R.id.textListingStatistics);
        textListingName = (TextView) parentView.findViewById(R.id.textListingName);
        textListingStatisticsOwner = (TextView) parentView.findViewById(R.id.textListingStatisticsOwner);
        textNoRating = (TextView) parentView.findViewById(R.id.textNoRating);
        ratingList = (ListView) parentView.findViewById(R.id.ratingList);
        image_1 = (ImageView) parentView.findViewById(R.id.image_1);
        image_2 = (ImageView) parentView.findViewById(R.id.image_2);
        image_3 = (ImageView) parentView.findViewById(R.id.image_3);
        image_4 = (ImageView) parentView.findViewById(R.id.image_4);
        image_5 = (ImageView) parentView.findViewById(R.id.image_5);
    }

    /**
     * It returns without touching the views until a rating has been received, and while the
     * fragment has no view (not created yet, or destroyed after the user left the screen).
     */
    public void updateValue() {

        // getView() is non-null only between onCreateView and onDestroyView, so past this check
        // the fields bound by init belong to the live layout.
        if (myRating == null || getView() == null) return;

        textListingName.setText(myRating.csListingName);
        // For example a csListingType of "Hotel" gives the id_insights_for text, a space, then
        // "Hotel :".
        String insightString = getString(R.string.id_insights_for) + " " +myRating.csListingType + " :";
        textListingStatistics.setText(insightString);


        // A non-empty parent business name wins; only an empty one falls back to the owner, and
        // either is wrapped in parentheses, e.g. "X" becomes "(X)". csParentBusiness must be
        // non-null because length() is called on it.
        if (myRating.csParentBusiness.length() > 0) {
            textListingStatisticsOwner.setText("(" + myRating.csParentBusiness + ")");
        } else {
            textListingStatisticsOwner.setText("(" + myRating.csListingOwner + ")");
        }
        // The average arrives as an int; 0 to 5 are drawn, any other value leaves the header stars
        // as they were.
        updateRatingThumbs(myRating.csAverageRating);
        // Rebuilt on every result so the newly assigned ratingArrayList is what the list shows.
        initRatingAdapter();
    }

// Update thumbs

    public void updateRatingThumbs(int iThumb) {

        // Fills the first iThumb stars with star_vertical_1 and the rest with single_star_black,
        // e.g. 3 gives three filled stars followed by two black ones. Values outside 0 to 5 match
        // no branch and change nothing, and unlike the row overload no star is ever hidden here.
        if (iThumb == 0) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if (iThumb == 1) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if (iThumb == 2) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if (iThumb == 3) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if (iThumb == 4) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
        } else if (iThumb == 5) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
        }
    }

    /* Adapter */
    public class RatingAdapter extends ArrayAdapter<Rating> {
        Context messagesContext;


        /**
         * Layout id 0 is passed because getView inflates rating_row_v2 itself and never uses
         * ArrayAdapter's default row layout.
         */
        public RatingAdapter(Context context, ArrayList<Rating> messages) {
            super(context, 0, messages);
            this.messagesContext = context;

        }
        @Override
        public int getCount() {
            // Counts the fragment's field rather than the constructor's list; initRatingAdapter
            // passes that same field, so the two agree for the adapter it builds.
            return ratingArrayList.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Get the data item for this position
            final Rating ratingData = ratingArrayList.get(position);
            // A new row view is always inflated
            View listItemView = LayoutInflater.from(getContext()).inflate(R.layout.rating_row_v2, parent, false);

            // Rate-back area: it gets a click handler only when the rating allows rating back,
            // otherwise it is removed from the row.
            LinearLayout btnRatting = (LinearLayout) listItemView.findViewById(R.id.btnRatting);

            ImageView image_1 = (ImageView) listItemView.findViewById(R.id.image_1);
            ImageView image_2 = (ImageView) listItemView.findViewById(R.id.image_2);
            ImageView image_3 = (ImageView) listItemView.findViewById(R.id.image_3);
            ImageView image_4 = (ImageView) listItemView.findViewById(R.id.image_4);
            ImageView image_5 = (ImageView) listItemView.findViewById(R.id.image_5);



            TextView textRateName = (TextView) listItemView.findViewById(R.id.textRateName);
            TextView textNameDate = (TextView) listItemView.findViewById(R.id.textNameDate);
            TextView textRatingComments = (TextView) listItemView.findViewById(R.id.textRatingComments);

            // Row subtitle in the form "name - date", e.g. user "X" gives "X - " followed by the
            // text getDateTimeInString returns for nRateDateTime with its flag set to true.
            textNameDate.setText(String.format("%1$s - %2$s", ratingData.csRatingUserName, CommonMethods.getDateTimeInString(ratingData.nRateDateTime, true)));
            textRatingComments.setText(ratingData.csRatingComments);
            // csRatingThumb holds the score as a string; "4" draws four filled stars and hides the
            // fifth, while a string that is not a decimal integer makes parseInt throw
            // NumberFormatException.
            updateRatingThumbs(image_1, image_2, image_3, image_4, image_5, Integer.parseInt(ratingData.csRatingThumb));

            // Default caption from the id_rated format string with the rater's first name; it is
            // replaced below when rating back is allowed.
            String strToDisplay = String.format(RatingFragment.this.myContext.getResources().getString(R.string.id_rated), ratingData.csFirstName);

            // The rate-back case swaps in the id_rate caption and makes the area open
            // AddRatingActivity.
            if (ratingData.isRateBackAllow) {
                strToDisplay = String.format(RatingFragment.this.myContext.getResources().getString(R.string.id_rate), ratingData.csFirstName);
                btnRatting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The extras give AddRatingActivity the reminder id under "csRatingID" and
                        // isRateBack, which is always true inside this branch.
                        Intent addRatingIntent = new Intent(myContext, AddRatingActivity.class);
                        addRatingIntent.putExtra("csRatingID", ratingData.csRatingsReminderId);
                        addRatingIntent.putExtra("isRateBack", ratingData.isRateBackAllow);
                        myContext.startActivity(addRatingIntent);
                    }
                });
            } else {
                // GONE removes the area from layout, so the row closes the gap instead of leaving
                // blank space.
                btnRatting.setVisibility(View.GONE);
            }
            textRateName.setText(strToDisplay);
            return listItemView;
        }


    }

    /**
     * Builds a fresh adapter over the current list on every call. A non-empty list hides
     * textNoRating and shows the ListView; an empty list does the reverse and leaves the old
     * adapter in place on the hidden ListView.
     */
    void initRatingAdapter() {
        if (ratingArrayList.size() > 0) {
            textNoRating.setVisibility(View.GONE);
            ratingList.setVisibility(View.VISIBLE);
            ratingAdapter = new RatingAdapter(myContext, ratingArrayList);
            ratingList.setAdapter(ratingAdapter);
        } else {
            ratingList.setVisibility(View.GONE);
            textNoRating.setVisibility(View.VISIBLE);
        }
    }

    public void onButtonPressed(Uri uri) {
        // Forwards the uri only when mListener is set; otherwise the call does nothing.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /*
    * Initial objects
    * */
    public void setInitial(int nAllDateType, String csListingId, String csListingName, OptionType fragmentOpenFrom, Context context) {

        // Only stores values; nothing is loaded or drawn until getRatingCall delivers a result.
        csId = csListingId;
        this.csListingName = csListingName;
        this.listingType = fragmentOpenFrom;
        this.eListingType = nAllDateType;
        // The only assignment of myContext, which the drawables, adapter and row captions all
        // depend on.
        this.myContext = context;
    }


    /*
    * Rating API call to get feedback
    * */
    public void getRatingCall(String endData, String disData, ListingOptions.StatisticsOptions nTypeOfData, OptionType fragmentOpenFrom) {
        // A new StatisticsApiCall is made per request, bound to the host Activity.
        StatisticsApiCall statisticsApiCall = new StatisticsApiCall(getActivity());
        statisticsApiCall.setRatingListener(new StatisticsApiCall.StatisticsRatingListener() {
            @Override
            public void onSuccess(ArrayList<Rating> ratingArrayLists, MyRating rating) {
                // Keeps the summary and takes the returned list as is, then redraws; if the view
                // is already gone, updateValue skips the drawing but the data stays stored for a
                // later updateValue call.
                myRating = rating;
                ratingArrayList = ratingArrayLists;

                updateValue();
            }
        });

        // All four arguments pass to statisticsRatingCall unchanged; results come back later
        // through onSuccess above.
        statisticsApiCall.statisticsRatingCall(endData, disData, nTypeOfData, fragmentOpenFrom);


    }

    /*
    * Update star value
    * */
    public void updateRatingThumbs(ImageView image_1, ImageView image_2, ImageView image_3, ImageView image_4, ImageView image_5, int iThumb) {

        // Same fill rule as the header overload, but unfilled stars are also set GONE so a row
        // shows only the earned stars, e.g. 2 shows two filled stars and hides three, 0 hides all
        // five and 5 hides none. Stars are never made VISIBLE again, which holds only because
        // getView inflates a fresh row each time. Values outside 0 to 5 change nothing.
        if (iThumb == 0) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));

            image_1.setVisibility(View.GONE);
            image_2.setVisibility(View.GONE);
            image_3.setVisibility(View.GONE);
            image_4.setVisibility(View.GONE);
            image_5.setVisibility(View.GONE);
        } else if (iThumb == 1) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_2.setVisibility(View.GONE);
            image_3.setVisibility(View.GONE);
            image_4.setVisibility(View.GONE);
            image_5.setVisibility(View.GONE);
        } else if (iThumb == 2) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_3.setVisibility(View.GONE);
            image_4.setVisibility(View.GONE);
            image_5.setVisibility(View.GONE);
        } else if (iThumb == 3) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_4.setVisibility(View.GONE);
            image_5.setVisibility(View.GONE);
        } else if (iThumb == 4) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.single_star_black, myContext));
            image_5.setVisibility(View.GONE);
        } else if (iThumb == 5) {
            image_1.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_2.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_3.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_4.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
            image_5.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.star_vertical_1, myContext));
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Copies of setInitial's nAllDateType and fragmentOpenFrom.
     */
    private int eListingType;
    private OptionType listingType;

    /**
     * Callback type stored through setRatingListener; implementers receive a user type string and
     * a flag for a plus click.
     */
    public interface RatingListener extends EventListener {

        void onViewRating(String csUserType, boolean isPlusClick);
    }

    private OnFragmentInteractionListener mListener;

    /**
     * Host callback that onButtonPressed invokes with the given uri.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
