/*
 * Shows a profile's listings for the business option in a RecyclerView and reports selections and
 * the list's pixel height to a host listener. The host calls setListener, then updateScreenData
 * after the view is created. getProfileList requests listings from MyProfileResultList with the
 * business option's csOptionID. Its onlyGetListing callback stores the results and runs
 * populateListingAdapter, which attaches a new adapter and passes the height to onupdateHeight.
 * The init step, run from onCreateView, supplies myContext and recycleListing for all later steps.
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

public class BusinessProfileFragment extends Fragment {

    /**
     * Host callbacks. populateListingAdapter and the open-listing handler use it without a check,
     * so setListener has to come before any results.
     */
    private OnFragmentInteractionListener mListener;

    private View parentView;
    /**
     * Assigned in init and null until onCreateView. It feeds ListingOptions, MyProfileResultList,
     * the adapter and the Messenger share.
     */
    private FragmentActivity myContext;
    Profile profile;
    RecyclerView recycleListing;
    SearchListAdapter searchListAdapter;
    /**
     * Replaced by each onlyGetListing callback; its size drives the reported height.
     */
    ArrayList<WASearchResult> searchResultInfos;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public BusinessProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BusinessProfileFragment.
     */
    public static BusinessProfileFragment newInstance(String param1, String param2) {
        // The params are stored in the argument Bundle so onCreate can read them back.
        BusinessProfileFragment fragment = new BusinessProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both params remain null when no arguments were set.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_profile_listing, container, false);
        // Runs after inflation, because init looks up recycleListing in parentView.
        init();
        return parentView;
    }


    /**
     * The layout manager here has scrolling disabled and nested scrolling is off, so the list
     * itself does not scroll. The host is expected to size it to the full height from
     * onupdateHeight.
     */
    public void init()
    {
        myContext = getActivity();
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
// for scrollview
        NonScrollLayoutManager mLayoutManager = new
                NonScrollLayoutManager(myContext);
        mLayoutManager.setScrollEnabled(false);

        recycleListing.setLayoutManager(mLayoutManager);
        recycleListing.setNestedScrollingEnabled(false);


    }

    /**
     * init must have run first, because getProfileList reads myContext.
     */
    public void updateScreenData(Profile profile)
    {
        this.profile = profile;

        getProfileList();

    }

    /**
     * Every call builds a new MyProfileResultList and issues another request. Only onlyGetListing
     * reacts; the other callbacks are empty.
     */
    public void getProfileList() {
        MyProfileResultList wpResultList = new MyProfileResultList(myContext, this.profile);
        wpResultList.enableListing(true);
        wpResultList.setListener(new MyProfileResultList.MyListingListener() {
            @Override
            public void onGetSearchResult(Profile profile) {

            }

            @Override
            public void onlyGetListing(ArrayList<WASearchResult> searchResultInfos) {
                // The qualifier writes the field instead of the same-named parameter.
                BusinessProfileFragment.this.searchResultInfos = searchResultInfos;

                populateListingAdapter();
            }

            @Override
            public void onProfileVisbilityOFF() {

            }
        });

        // Limits the request to the business option through its csOptionID from ListingOptions.
        wpResultList.getProfileListings(ListingOptions.getBusinessOption(myContext).csOptionID);
    }


    /**
     * Forwards the Uri only if a listener exists.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    /**
     * Must be called before updateScreenData, since the result path uses the listener unchecked.
     */
    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }



    /**
     * Creates a new adapter on each call, so a later result set fully replaces the rows shown.
     */
    public void populateListingAdapter()
    {

        searchListAdapter = new SearchListAdapter(searchResultInfos, myContext);

        searchListAdapter.setListener(new SearchListAdapter.OnAdapterListener() {


            @Override
            public void onOpenListing(WASearchResult searchResultInfo) {
                // The tapped row goes straight to the host.
                mListener.onBusinessSelected(searchResultInfo);
            }

            @Override
            public void onFacebook(String name,
                                   String caption,
                                   String description,
                                   String link,
                                   String imageLink,
                                   boolean hasImage) {


            }

            public void onFacebookMessage (String message){


                // Builds an android.resource URI to the packaged drawable workapp_share_message
                // from the package name, shared as image/png.
                ShareToMessengerParamsBuilder builder =
                        ShareToMessengerParams.newBuilder(Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message"), "image/png");

                MessengerUtils.shareToMessenger(
                        myContext,
                        1001,
                        builder.build());
            }


            @Override
            public void onBottomReached(int position) {

            }


        });
        // The rows are loaded before the adapter is attached, so the first layout includes them.
        searchListAdapter.updateSearchResultList(searchResultInfos);

        recycleListing.setAdapter(searchListAdapter);

        searchListAdapter.notifyDataSetChanged();

        // Business row height in pixels; the float from getDimension is truncated by the cast.
        int searchHeightPerRow = (int) myContext.getResources().getDimension(R.dimen.search_row_business_height);
        // Example: 3 results at 90px plus dpToPx(10) returning 20 gives 290. With no results the
        // height is just the 20.
        int totalSearchHeight = searchResultInfos.size() * searchHeightPerRow + CommonMethods.dpToPx(10, myContext);


        // Because this list cannot scroll itself, this height is what lets the host make every row
        // visible.
        this.mListener.onupdateHeight(totalSearchHeight);

    }

    public void setInitValues() {
    }

    /**
     * Callbacks from this fragment to the listener set with {@link #setListener}.
     */
    public interface OnFragmentInteractionListener {

        void onBusinessSelected(WASearchResult searchResultInfo);
        /**
         * Receives the pixel height computed in populateListingAdapter.
         */
        void onupdateHeight(int heightPixels);

        void onFragmentInteraction(Uri uri);
    }
}
