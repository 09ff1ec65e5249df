/*
 * Lists a profile's events in a RecyclerView and reports the pixel height that list needs to a
 * host listener. The view must be created first, because init stores the activity and configures
 * the list. A later updateScreenData fetches event listings through MyProfileResultList. When its
 * onlyGetListing callback fires, populateListingAdapter swaps in a new adapter and sizes each row
 * at a fixed 140 dp.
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

public class EventProfileFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private FragmentActivity myContext;
    /**
     * The host's callback target. Only onButtonPressed tests it for null, so setListener must come
     * before listings are delivered or a row is tapped.
     */
    private EventProfileFragment.OnFragmentInteractionListener mListener;
    private View parentView;
    /**
     * Profile last given to updateScreenData; every MyProfileResultList built by getProfileList is
     * tied to it.
     */
    Profile profile;
    RecyclerView recycleListing;
    SearchListAdapter searchListAdapter;
    ArrayList<WASearchResult> searchResultInfos;

    /**
     * The host implements these: onBusinessSelected receives a tapped result, and onUpdateHeight
     * receives the list height in pixels.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onBusinessSelected(WASearchResult value);
        void onUpdateHeight(int height);
    }

    /**
     * Arguments travel in a Bundle rather than through a constructor, so the framework can restore
     * them when it recreates the fragment.
     */
    public static EventProfileFragment newInstance(String param1, String param2) {
        EventProfileFragment fragment = new EventProfileFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public EventProfileFragment() {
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
        // myContext is read by getProfileList and populateListingAdapter, so updateScreenData is
        // usable only after onCreateView has run init.
        myContext = getActivity();
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
        NonScrollLayoutManager layoutManager = new NonScrollLayoutManager(myContext);
        layoutManager.setScrollEnabled(true);

        recycleListing.setLayoutManager(layoutManager);
        recycleListing.setNestedScrollingEnabled(false);
    }
    public void setInitValues() {

    }

    /**
     * Every call replaces the profile and starts a new fetch; the list is rebuilt from whatever
     * that fetch returns.
     */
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
                // The new results replace the old list before the adapter is rebuilt from them.
                searchResultInfos = _searchResultInfos;
                populateListingAdapter();
            }

            @Override
            public void onProfileVisbilityOFF() {

            }

        });
        // The event option's csOptionID selects the listings; unlike the other profile lists, this
        // one sizes its rows at 140 dp each.
        searchResultList.getProfileListings(ListingOptions.getEventOption(myContext).csOptionID);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(EventProfileFragment.OnFragmentInteractionListener mListener) {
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

                // The shared image is the app's bundled workapp_share_message drawable, addressed
                // through an android.resource URI and sent to Messenger as a PNG.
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
        // Event rows use a fixed 140 dp converted to pixels instead of the search_row_small_height
        // dimension.
        int searchItemEventHeight = CommonMethods.dpToPx(140, myContext);
        // Total height is rows times the row height plus a 10 dp margin. For example, if dpToPx
        // gives 280 for 140 and 20 for 10, two events report 2*280+20 = 580. With no events, only
        // the margin is reported.
        mListener.onUpdateHeight
                (  searchResultInfos.size() * searchItemEventHeight + CommonMethods.dpToPx( 10, myContext));

    }
}
