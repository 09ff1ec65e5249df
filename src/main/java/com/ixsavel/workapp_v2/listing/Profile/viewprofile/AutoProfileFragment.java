/*
 * Shows a profile's listings for the auto option in a RecyclerView and reports selections and the
 * list's pixel height to a host listener. The host calls setListener and then updateScreenData
 * once the view exists. getProfileList passes the auto option's csOptionID from ListingOptions to
 * MyProfileResultList. The onlyGetListing callback stores the results and calls
 * populateListingAdapter, which builds the adapter and sends the computed height to the host. The
 * init step, run from onCreateView, sets myContext and recycleListing, which later steps need.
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

public class AutoProfileFragment extends Fragment {

    /**
     * Host callbacks. populateListingAdapter and the open-listing handler call it without a check,
     * so it must be set before results arrive.
     */
    private OnFragmentInteractionListener mListener;

    private View parentView;
    /**
     * Set in init and null before onCreateView. ListingOptions, MyProfileResultList, the adapter
     * and the Messenger share all use it.
     */
    private FragmentActivity myContext;
    Profile profile;
    RecyclerView recycleListing;
    SearchListAdapter searchListAdapter;
    /**
     * Replaced on each onlyGetListing callback; its size sets the reported height.
     */
    ArrayList<WASearchResult> searchResultInfos;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public AutoProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AutoProfileFragment.
     */
    public static AutoProfileFragment newInstance(String param1, String param2) {
        // The params go into the argument Bundle, so onCreate can read them back after the
        // fragment is recreated.
        AutoProfileFragment fragment = new AutoProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both params stay null.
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
        // init needs the inflated parentView to find recycleListing.
        init();
        return parentView;
    }


    /**
     * Sets a NonScrollLayoutManager with scrolling enabled and turns off nested scrolling, so the
     * list does not coordinate scrolling with a scrolling parent.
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
     * Requires init to have run first, because getProfileList reads myContext.
     */
    public void updateScreenData(Profile profile)
    {
        this.profile = profile;

        getProfileList();

    }

    /**
     * Each call makes a new MyProfileResultList and a new request. Only onlyGetListing acts on the
     * response; the other two callbacks do nothing.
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
                // The outer-class qualifier targets the field rather than the callback parameter
                // of the same name.
                AutoProfileFragment.this.searchResultInfos = searchResultInfos;

                populateListingAdapter();
            }

            @Override
            public void onProfileVisbilityOFF() {

            }
        });

        // Narrows the request to the auto option by passing its csOptionID, looked up from
        // ListingOptions with myContext.
        wpResultList.getProfileListings(ListingOptions.getAutoOption(myContext).csOptionID);
    }


    /**
     * Forwards the Uri only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    /**
     * Call before updateScreenData, since the result path calls this listener unchecked.
     */
    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }



    /**
     * Builds a new adapter on every call, so each result set fully replaces the previous rows.
     */
    public void populateListingAdapter()
    {

        searchListAdapter = new SearchListAdapter(searchResultInfos, myContext);

        searchListAdapter.setListener(new SearchListAdapter.OnAdapterListener() {


            @Override
            public void onOpenListing(WASearchResult searchResultInfo) {
                // Forwards the tapped row to the host.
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


                // Points at the packaged drawable workapp_share_message through an
                // android.resource URI made from the package name, typed image/png.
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
        // Loads the rows before attaching the adapter, so the first layout shows them all.
        searchListAdapter.updateSearchResultList(searchResultInfos);

        recycleListing.setAdapter(searchListAdapter);

        searchListAdapter.notifyDataSetChanged();

        // Uses the business row height. getDimension gives float pixels, which the cast truncates.
        int searchHeightPerRow = (int) myContext.getResources().getDimension(R.dimen.search_row_business_height);
        // Example: 4 results at 90px each, plus dpToPx(10) returning 20, gives 380; an empty list
        // yields only the 20.
        int totalSearchHeight = searchResultInfos.size() * searchHeightPerRow + CommonMethods.dpToPx(10, myContext);


        // The host uses this to size the container around every row.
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
