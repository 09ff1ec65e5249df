/*
 * Shows a profile's listings in a RecyclerView and reports each row selection and the list's pixel
 * height to a host listener. The host attaches the fragment, calls setListener, then calls
 * updateScreenData. getProfileList asks MyProfileResultList for listings with an empty option ID.
 * Its onlyGetListing callback stores the results and calls populateListingAdapter, which builds
 * the adapter and sends the computed height to the host. The init step, run from onCreateView,
 * sets myContext and recycleListing, which every later step reads.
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
import com.ixsavel.workapp_v2.search.SearchListAdapter;
import com.ixsavel.workapp_v2.search.WASearchResult;

import java.util.ArrayList;

public class AllProfileFragment extends Fragment {

    /**
     * Host callbacks, set through setListener. populateListingAdapter and the open-listing handler
     * call it directly, so it must be set before any listings arrive.
     */
    private OnFragmentInteractionListener mListener;

    private View parentView;
    /**
     * The owning activity, captured in init and null until onCreateView has run. It is passed to
     * MyProfileResultList, the adapter and the Messenger share.
     */
    private FragmentActivity myContext;
    Profile profile;
    RecyclerView recycleListing;
    SearchListAdapter searchListAdapter;
    /**
     * The latest list from onlyGetListing. Each callback replaces it, and populateListingAdapter
     * reads its size for the height.
     */
    ArrayList<WASearchResult> searchResultInfos;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public AllProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_all_profile, container, false);
        // Must follow inflation, because init looks up recycleListing inside parentView.
        init();
        return parentView;
    }


    /**
     * Gives the list a NonScrollLayoutManager with scrolling enabled and turns off nested
     * scrolling. The RecyclerView then does not take part in nested scrolling with an enclosing
     * scroll container.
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
     * Requires init to have run, because getProfileList passes myContext into MyProfileResultList.
     */
    public void updateScreenData(Profile profile)
    {
        this.profile = profile;

        getProfileList();

    }

    /**
     * Creates a new MyProfileResultList on each call, so every update issues its own request. Of
     * the callbacks, only onlyGetListing does any work.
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
                // Qualified with the outer class so the field is set, not the same-named callback
                // parameter.
                AllProfileFragment.this.searchResultInfos = searchResultInfos;

                populateListingAdapter();
            }

            @Override
            public void onProfileVisbilityOFF() {

            }
        });

        // The empty string is the option ID for this request; results come back through
        // onlyGetListing above.
        wpResultList.getProfileListings("");
    }


    /**
     * Builds a fresh adapter on each call, so a second result set fully replaces the rows already
     * shown.
     */
    public void populateListingAdapter()
    {

        searchListAdapter = new SearchListAdapter(searchResultInfos, myContext);

        searchListAdapter.setSearchForAll(true);
        searchListAdapter.setListener(new SearchListAdapter.OnAdapterListener() {


            @Override
            public void onOpenListing(WASearchResult searchResultInfo) {
                // Row taps go straight to the host.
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

            public void onFacebookMessage(String message) {


                // Addresses the packaged drawable workapp_share_message through an
                // android.resource URI built from the app's package name, sent as image/png.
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
        // The list is loaded into the adapter before it is attached, so the first layout already
        // has every row.
        searchListAdapter.updateSearchResultList(searchResultInfos);

        recycleListing.setAdapter(searchListAdapter);

        searchListAdapter.notifyDataSetChanged();

        // getDimension returns pixels as a float, and the cast truncates it, so 59.7 becomes 59.
        int searchHeightPerRow = (int) myContext.getResources().getDimension(R.dimen.search_row_small_height);
        // Rows times row height, plus CommonMethods.dpToPx(10, myContext). Example: 5 results at
        // 60px each, with dpToPx returning 20, gives 320; an empty list gives just the 20.
        int totalSearchHeight = searchResultInfos.size() * searchHeightPerRow + CommonMethods.dpToPx(10, myContext);


        // Lets the host size its container to fit every row.
        this.mListener.onUpdateHeight(totalSearchHeight);

    }


    /**
     * Forwards the Uri only when a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }



    /**
     * Call before updateScreenData, since the height and selection callbacks use this listener
     * without checking it.
     */
    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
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
