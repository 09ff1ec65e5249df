/*
 * Shows one user's property listings in a RecyclerView inside a profile screen. After onCreateView
 * has run init, the host passes a Profile to updateScreenData, which starts a MyProfileResultList
 * request for the property listing type. Each onlyGetListing callback rebuilds the adapter and
 * reports the list's total height to the host. The host must set an OnFragmentInteractionListener
 * before results arrive, since listing clicks and height updates call it without a null check.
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

public class PropertyProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private FragmentActivity myContext;



    private OnFragmentInteractionListener mListener;

    SearchListAdapter searchListAdapter;
    RecyclerView recycleListing;
    ArrayList<WASearchResult> searchResultInfos;

    Profile profile;

    public PropertyProfileFragment() {
        // Required empty public constructor
    }

    private View parentView;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PropertyProfileFragment.
     */
    public static PropertyProfileFragment newInstance(String param1, String param2) {
        PropertyProfileFragment fragment = new PropertyProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set through setArguments are kept by the framework when the fragment is
        // recreated, so values passed this way are still there in onCreate.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built with the empty constructor, and the
        // params then stay null.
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
        init();
        return parentView;
    }

    /**
     * Must run before updateScreenData, because it sets myContext and recycleListing, which the
     * request and the adapter use. It is called from onCreateView.
     */
    public void init(){


        myContext = getActivity();
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
        NonScrollLayoutManager layoutManager = new NonScrollLayoutManager(myContext);
        layoutManager.setScrollEnabled(true);
        recycleListing.setLayoutManager(layoutManager);
        // Nested scrolling is turned off so the RecyclerView does not take part in a scrolling
        // parent's nested scroll.
        recycleListing.setNestedScrollingEnabled(false);



    }

    /**
     * Replaces the stored profile and starts a new listings request for it, so profile.csId must
     * be set.
     */
    public void updateScreenData(Profile profile){
        this.profile = profile;
        getProfileList();
    }
    public void setInitValues() {



    }
    public void getProfileList(){

        // A new MyProfileResultList is built on each call on the calling thread, whose Looper its
        // Handlers then use.
        MyProfileResultList profileResultList = new MyProfileResultList(myContext,profile);
        profileResultList.enableListing(true);
        // Only onlyGetListing is acted on; the profile and visibility callbacks are left empty.
        profileResultList.setListener(new MyProfileResultList.MyListingListener() {
            @Override
            public void onGetSearchResult(Profile profile) {
            }

            @Override
            public void onlyGetListing(ArrayList<WASearchResult> searchResultInfos) {
                PropertyProfileFragment.this.searchResultInfos = searchResultInfos;
                populateListingAdapter();
            }

            @Override
            public void onProfileVisbilityOFF() {

            }
        });
        profileResultList.getProfileListings(ListingOptions.getPropertyOption(myContext).csOptionID);
    }
    /**
     * Unlike the other listener calls in this class, this one is skipped when no listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onBusinessSelected(WASearchResult searchResultInfo);
        void onUpdateHeight(int nHeight);
    }
    /**
     * Runs once per category callback, so with several categories it builds a fresh adapter each
     * time over the same growing list.
     */
    public void populateListingAdapter(){

        searchListAdapter = new SearchListAdapter(searchResultInfos,myContext);
        searchListAdapter.setListener(new SearchListAdapter.OnAdapterListener(){

            @Override
            public void onOpenListing(WASearchResult resultInfo) {
                // mListener must be set, because it is called here without a null check.
                mListener.onBusinessSelected(resultInfo);
            }

            @Override
            public void onFacebook(String header,String title,String description,String imgURL, String shareURL, boolean bPortrait) {

            }

            @Override
            public void onFacebookMessage(String url) {
                // Builds an android.resource URI to the bundled workapp_share_message drawable
                // from the package name and shares it to Messenger as a PNG.
                String resourceUri = "android.resource://" + myContext.getPackageName() + "/drawable/workapp_share_message";

                int appId = 1001;
                ShareToMessengerParamsBuilder builder =
                        ShareToMessengerParams.newBuilder(Uri.parse(resourceUri), "image/png");
                MessengerUtils.shareToMessenger(myContext, appId, builder.build());
            }

            @Override
            public void onBottomReached(int index) {

            }
        });

        searchListAdapter.updateSearchResultList(searchResultInfos);

        recycleListing.setAdapter(searchListAdapter);
        searchListAdapter.notifyDataSetChanged();
        // The height reported to the host is one fixed row height per result plus 10 dp, each
        // converted with CommonMethods.dpToPx. For example, 4 results give four row heights plus
        // the 10 dp margin, in pixels.
        mListener.onUpdateHeight(searchResultInfos.size()*CommonMethods.dpToPx(myContext.getResources().getInteger(R.integer.search_big_row_height),myContext)+CommonMethods.dpToPx(10,myContext));


    }

}
