/*
 * Displays one profile's listings for the option from ListingOptions.getWantedPostOption as an
 * embedded list and reports the list's pixel height. onCreateView inflates the layout, then init
 * keeps the activity and sets up the RecyclerView. The host calls setListener and
 * updateScreenData, which makes a MyProfileResultList request the listings. Each batch arriving at
 * onlyGetListing is kept and shown through a new SearchListAdapter. Taps and the height return
 * through OnFragmentInteractionListener, and a Messenger share sends a bundled image.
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
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.search.SearchListAdapter;
import com.ixsavel.workapp_v2.search.WASearchResult;

import java.util.ArrayList;

public class WantedProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Holds the newest batch from onlyGetListing; populateListingAdapter binds it and counts its
     * rows for the height.
     */
    ArrayList<WASearchResult> searchResultInfos;
    RecyclerView recycleListing;
    Profile profile;
    SearchListAdapter searchListAdapter;
    /**
     * Filled by init; fetching, the adapter and the Messenger share all need it, so it is null
     * before onCreateView.
     */
    private FragmentActivity myContext;
    private View parentView;
    private String mParam1;
    private String mParam2;
    /**
     * Given by setListener. populateListingAdapter and taps call it directly, so it has to be set
     * before a listing is delivered; onButtonPressed alone checks for null.
     */
    private OnFragmentInteractionListener mListener;

    public WantedProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Places both strings in the argument Bundle under ARG_PARAM1 and ARG_PARAM2, so onCreate
     * recovers them even after the fragment is recreated.
     */
    public static WantedProfileFragment newInstance(String param1, String param2) {
        WantedProfileFragment fragment = new WantedProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the bare constructor there are no arguments, and both parameter fields stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attaching to root, because the fragment manager adds the returned view to container.
        parentView = inflater.inflate(R.layout.fragment_profile_listing, container, false);

        init();
        return parentView;
    }

    /**
     * Runs inside onCreateView, so myContext and recycleListing are only set after inflation;
     * calling updateScreenData sooner would pass a null myContext into getProfileList.
     */
    public void init() {
        myContext = getActivity();
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
        NonScrollLayoutManager nonScrollLayoutManager = new NonScrollLayoutManager(myContext);
        nonScrollLayoutManager.setScrollEnabled(true);
        recycleListing.setLayoutManager(nonScrollLayoutManager);
        // Nested scrolling is disabled, so the list does not take part in its parent's
        // nested-scroll chain.
        recycleListing.setNestedScrollingEnabled(false);

    }

    public void setInitValues() {

    }

    /**
     * Each call makes a new MyProfileResultList, so repeated calls may each deliver a batch and
     * rebuild the adapter.
     */
    public void updateScreenData(Profile currentProfile) {
        profile = currentProfile;
        getProfileList();
    }

    public void getProfileList() {
        MyProfileResultList searchResultList = new MyProfileResultList(myContext, profile);
        searchResultList.enableListing(true);
        // Only onlyGetListing has a body; the other two callbacks leave the fragment unchanged.
        searchResultList.setListener(new MyProfileResultList.MyListingListener() {
            @Override
            public void onGetSearchResult(Profile profile) {

            }

            @Override
            public void onProfileVisbilityOFF() {

            }

            @Override
            public void onlyGetListing(ArrayList<WASearchResult> searchResultInfos) {
                WantedProfileFragment.this.searchResultInfos = searchResultInfos;
                populateListingAdapter();
            }

        });
        // getWantedPostOption supplies the option ID that picks which category of the profile's
        // listings to request.
        searchResultList.getProfileListings(ListingOptions.getWantedPostOption(myContext).csOptionID);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * A new adapter is made for each batch, and its listener is set before it is attached, so taps
     * work from the first row shown.
     */
    public void populateListingAdapter() {
        searchListAdapter = new SearchListAdapter(searchResultInfos, myContext);

        searchListAdapter.setListener(new SearchListAdapter.OnAdapterListener() {
            @Override
            public void onOpenListing(WASearchResult searchResult) {
                mListener.onBusinessSelected(searchResult);
            }

            @Override
            public void onFacebook(String noteId, String recentSubmissionTimestamp, String
                    businessId, String businessName, String sharePath, boolean presentID) {

            }


            @Override
            public void onBottomReached(int position) {

            }

            // Shares this app's drawable workapp_share_message as image/png through Messenger,
            // with a URI built from the package name.
            @Override
            public void onFacebookMessage(String sharePath) {
                ShareToMessengerParams shareToMessengerParams =
                        ShareToMessengerParams.newBuilder(
                                Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/" + "workapp_share_message"),
                                "image/png")
                                .build();
                MessengerUtils.shareToMessenger(
                        myContext,
                        1001,
                        shareToMessengerParams);
            }

        });
        searchListAdapter.updateSearchResultList(searchResultInfos);
        recycleListing.setAdapter(searchListAdapter);
        searchListAdapter.notifyDataSetChanged();

        // Pixel height: getDimension of search_row_small_height is truncated to int per row, then
        // 10dp converted by dpToPx is added. For example, 2 rows at 72.4px give 2 × 72 = 144, and
        // if dpToPx(10) yields 30 the host gets 174; an empty list gives only the margin.
        int height = searchResultInfos.size() * (int) myContext.getResources().getDimension(R.dimen.search_row_small_height) + CommonMethods.dpToPx(10, myContext);
        mListener.onUpdateHeight(height);
    }

    /**
     * Host receives the tapped row, the updated height, and URI events from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onBusinessSelected(WASearchResult searchResult);

        void onUpdateHeight(int height);

        void onFragmentInteraction(Uri uri);
    }
}
