/*
 * Shows a profile's community listings in a RecyclerView and tells the host how tall that list
 * must be. onCreateView inflates the layout, and init captures the activity and sets up the list,
 * so updateScreenData only works after the view exists. updateScreenData stores the Profile and
 * asks MyProfileResultList for listings under the community option. Its onlyGetListing callback
 * saves the results, and populateListingAdapter then binds a fresh adapter and reports the height
 * through the listener.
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

public class CommunityProfileFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private FragmentActivity myContext;
    /**
     * Set through setListener; onButtonPressed checks it for null, but the adapter callbacks and
     * populateListingAdapter call it directly, so it must be set before any listings load.
     */
    private CommunityProfileFragment.OnFragmentInteractionListener mListener;
    private View parentView;
    Profile profile;
    RecyclerView recycleListing;
    SearchListAdapter searchListAdapter;
    /**
     * Latest results handed over by onlyGetListing; its size drives the height sent to the host.
     */
    ArrayList<WASearchResult> searchResultInfos;

    /**
     * Implemented by the host: a tapped row arrives through onBusinessSelected, and onUpdateHeight
     * receives the pixel height computed in populateListingAdapter.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onBusinessSelected(WASearchResult value);
        void onUpdateHeight(int height);
    }

    /**
     * The two strings go into the arguments Bundle, which the framework keeps when it recreates
     * the fragment, and onCreate reads them back.
     */
    public static CommunityProfileFragment newInstance(String param1, String param2) {
        CommunityProfileFragment fragment = new CommunityProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CommunityProfileFragment() {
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
        // The activity is captured only here, and both getProfileList and populateListingAdapter
        // depend on it, so neither can run before onCreateView.
        myContext = getActivity();
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
        NonScrollLayoutManager layoutManager = new NonScrollLayoutManager(myContext);
        layoutManager.setScrollEnabled(true);
        recycleListing.setLayoutManager(layoutManager);
        // With nested scrolling off, the list does not pass its scroll events to an enclosing
        // scrolling parent; its full height goes to the host through onUpdateHeight instead.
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
        // The community option's csOptionID decides which listings come back; the results arrive
        // through onlyGetListing above, which rebuilds the adapter.
        searchResultList.getProfileListings(ListingOptions.getCommunityOption(myContext).csOptionID);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(CommunityProfileFragment.OnFragmentInteractionListener mListener) {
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

                // Builds an android.resource URI for the app's own workapp_share_message drawable,
                // which is shared to Messenger as a PNG.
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
        int searchItemHeight = (int)myContext.getResources().getDimension(R.dimen.search_row_small_height);
        // The height is rows times the row dimension plus a 10 dp margin. For example, with 3
        // results, a row of 120 px and dpToPx(10) giving 30, the host receives 3*120+30 = 390. An
        // empty list yields only the margin.
        mListener.onUpdateHeight
                (  searchResultInfos.size() * searchItemHeight + CommonMethods.dpToPx( 10, myContext));

    }
}
