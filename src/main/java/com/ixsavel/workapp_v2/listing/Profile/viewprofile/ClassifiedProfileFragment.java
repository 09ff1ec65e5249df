/*
 * Shows a profile's listings for the classified option in a RecyclerView and reports selections
 * and the list's pixel height to a host listener. A host sets the listener, then calls
 * updateScreenData once the view exists. getProfileList asks MyProfileResultList for listings with
 * the classified option's csOptionID. The onlyGetListing callback stores the results and calls
 * populateListingAdapter, which attaches a new adapter and sends the height to the host. The init
 * step, run from onCreateView, sets myContext and recycleListing, which the request and the
 * adapter depend on.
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

public class ClassifiedProfileFragment extends Fragment {

    /**
     * Host callbacks. The height report and the open-listing handler call it unchecked, so it must
     * be set before results come back.
     */
    private OnFragmentInteractionListener mListener;

    private View parentView;
    /**
     * Filled in by init and null before onCreateView. It is passed to ListingOptions,
     * MyProfileResultList, the adapter and the Messenger share.
     */
    private FragmentActivity myContext;
    Profile profile;
    RecyclerView recycleListing;
    SearchListAdapter searchListAdapter;
    /**
     * Overwritten by each onlyGetListing callback; its size determines the reported height.
     */
    ArrayList<WASearchResult> searchResultInfos;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public ClassifiedProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ClassifiedProfileFragment.
     */
    public static ClassifiedProfileFragment newInstance(String param1, String param2) {
        // The params go into the argument Bundle, where onCreate reads them back.
        ClassifiedProfileFragment fragment = new ClassifiedProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params remain null.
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
        // init depends on the inflated parentView to locate recycleListing.
        init();
        return parentView;
    }


    /**
     * Installs a NonScrollLayoutManager with scrolling on and disables nested scrolling, so the
     * list does not pass scroll gestures to a scrolling parent.
     */
    public void init()
    {
        myContext = getActivity();
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
// for scrollview
        NonScrollLayoutManager mLayoutManager = new
                NonScrollLayoutManager(myContext);
        mLayoutManager.setScrollEnabled(true);

        recycleListing.setLayoutManager(mLayoutManager);
        recycleListing.setNestedScrollingEnabled(false);


    }

    /**
     * Requires init first, because getProfileList needs myContext.
     */
    public void updateScreenData(Profile profile)
    {
        this.profile = profile;

        getProfileList();

    }

    /**
     * A new MyProfileResultList and request are made on each call. Only onlyGetListing handles the
     * response.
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
                // The qualifier writes the field, not the callback parameter with the same name.
                ClassifiedProfileFragment.this.searchResultInfos = searchResultInfos;

                populateListingAdapter();
            }

            @Override
            public void onProfileVisbilityOFF() {

            }
        });

        // Filters the request to the classified option through its csOptionID from ListingOptions.
        wpResultList.getProfileListings(ListingOptions.getClassifiedOption(myContext).csOptionID);
    }


    /**
     * Forwards the Uri only when a listener is present.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    /**
     * Call before updateScreenData, since results reach the listener without a check.
     */
    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }



    /**
     * A new adapter is built per call, so a later result set fully replaces the current rows.
     */
    public void populateListingAdapter()
    {

        searchListAdapter = new SearchListAdapter(searchResultInfos, myContext);

        searchListAdapter.setListener(new SearchListAdapter.OnAdapterListener() {

            @Override
            public void onBottomReached(int position) {

            }

            @Override
            public void onFacebook(String name,
                                   String caption,
                                   String description,
                                   String link,
                                   String imageLink,
                                   boolean hasImage) {


            }

            @Override
            public void onOpenListing(WASearchResult searchResultInfo) {
                // Forwards the tapped row to the host.
                mListener.onBusinessSelected(searchResultInfo);
            }


            public void onFacebookMessage (String message){


                // Refers to the packaged drawable workapp_share_message through an
                // android.resource URI built from the package name, typed image/png.
                ShareToMessengerParamsBuilder builder =
                        ShareToMessengerParams.newBuilder(Uri.parse("android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message"), "image/png");

                MessengerUtils.shareToMessenger(
                        myContext,
                        1001,
                        builder.build());
            }


        });
        // Loads the rows before attaching, so the first layout already includes them.
        searchListAdapter.updateSearchResultList(searchResultInfos);

        recycleListing.setAdapter(searchListAdapter);

        searchListAdapter.notifyDataSetChanged();

        // Business row height in pixels; the cast drops the fraction of getDimension's float.
        int searchHeightPerRow = (int) myContext.getResources().getDimension(R.dimen.search_row_business_height);
        // Example: 6 results at 90px plus dpToPx(10) returning 20 gives 560; an empty result gives
        // only the 20.
        int totalSearchHeight = searchResultInfos.size() * searchHeightPerRow + CommonMethods.dpToPx(10, myContext);


        // Lets the host size its container to fit every row.
        this.mListener.onUpdateHeight(totalSearchHeight);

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
        void onUpdateHeight(int heightPixels);

        void onFragmentInteraction(Uri uri);
    }
}
