/*
 * Displays a profile's job listings in a RecyclerView and hands the host the height the list
 * occupies. onCreateView inflates the layout and calls init, which stores the activity and
 * configures the list, so updateScreenData has to wait for the view. updateScreenData fetches job
 * listings through MyProfileResultList. Its onlyGetListing callback stores them, and
 * populateListingAdapter binds a new adapter and reports the height.
 */
package com.ixsavel.workapp_v2.listing.Profile.viewprofile;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.search.SearchListAdapter;
import com.ixsavel.workapp_v2.search.WASearchResult;

import java.util.ArrayList;

public class JobProfileFragment extends Fragment  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private FragmentActivity myContext;
    /**
     * Registered with setListener. It is called without a null check on row taps and when the
     * height is reported, so it has to be set before listings arrive.
     */
    private JobProfileFragment.OnFragmentInteractionListener mListener;
    private View parentView;
    Profile profile;
    RecyclerView recycleListing;
    SearchListAdapter searchListAdapter;
    /**
     * Results from the latest onlyGetListing call; the adapter shows them and their count sets the
     * reported height.
     */
    ArrayList<WASearchResult> searchResultInfos;

    /**
     * The host implements these to receive a tapped result through onBusinessSelected and the
     * list's pixel height through onUpdateHeight.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onBusinessSelected(WASearchResult value);
        void onUpdateHeight(int height);
    }

    /**
     * Stores both strings in the arguments Bundle so they survive the framework recreating the
     * fragment; onCreate reads them back.
     */
    public static JobProfileFragment newInstance(String param1, String param2) {
        JobProfileFragment fragment = new JobProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public JobProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_profile_listing, container, false);
        init();
        return parentView;
    }

    public void init() {
        // Captured once here; getProfileList and populateListingAdapter both read it, which is why
        // listing work must follow onCreateView.
        myContext = getActivity();
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
        NonScrollLayoutManager layoutManager = new NonScrollLayoutManager(myContext);
        layoutManager.setScrollEnabled(true);
        recycleListing.setLayoutManager(layoutManager);
        // Nested scrolling is switched off so the list does not pass its scroll events to an
        // enclosing scrolling parent; the host learns the full height from onUpdateHeight instead.
        recycleListing.setNestedScrollingEnabled(false);
    }
    public void setInitValues() {

    }

    public void updateScreenData(Profile profile) {
        this.profile = profile;
        getProfileList();
    }

    public void getProfileList() {
        MyProfileResultList searchResultList = new MyProfileResultList(myContext, profile);
        searchResultList.enableListing(true);
        searchResultList.setListener(new MyProfileResultList.MyListingListener() {
            @Override
            public void onGetSearchResult(Profile mprofile) {
            }

            @Override
            public void onlyGetListing(ArrayList<WASearchResult> _searchResultInfos) {
                searchResultInfos = _searchResultInfos;
                populateListingAdapter();
            }

            @Override
            public void onProfileVisbilityOFF() {

            }

        });
        // Uses the job option's csOptionID to pick the listings; the results come back through
        // onlyGetListing, which rebuilds the adapter.
        searchResultList.getProfileListings(ListingOptions.getJobOption(myContext).csOptionID);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(JobProfileFragment.OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void populateListingAdapter() {
        searchListAdapter = new SearchListAdapter(searchResultInfos, myContext);
        searchListAdapter.setListener(new SearchListAdapter.OnAdapterListener() {
            @Override
            public void onOpenListing(WASearchResult value) {
                mListener.onBusinessSelected(value);
            }

            @Override
            public void onFacebookMessage(String value) {

                // Points at the app's bundled workapp_share_message drawable through an
                // android.resource URI; that image is what goes to Messenger as a PNG.
                Uri imageUri = Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message");
                ShareToMessengerParamsBuilder builder =
                        ShareToMessengerParams.newBuilder(imageUri, "image/png");
                MessengerUtils.shareToMessenger(
                        myContext,
                        1001,
                        builder.build());


            }

            @Override
            public void onFacebook(String eventId, String description, String searchLevel, String searchId, String url, boolean isEvent) {
            }


            @Override
            public void onBottomReached(int id) {
            }

        });

              searchListAdapter.updateSearchResultList(searchResultInfos);
        recycleListing.setAdapter(searchListAdapter);
        searchListAdapter.notifyDataSetChanged();
        // getDimension returns pixels as a float, and the cast drops any fractional part.
        int searchItemHeight = (int)myContext.getResources().getDimension(R.dimen.search_row_small_height);
        // The reported height is rows times row height plus a 10 dp margin. For example, four jobs
        // with 100 px rows and dpToPx(10) giving 25 yield 4*100+25 = 425. An empty list reports
        // only the margin.
        mListener.onUpdateHeight
                (  searchResultInfos.size() * searchItemHeight + CommonMethods.dpToPx( 10, myContext));

    }
}
