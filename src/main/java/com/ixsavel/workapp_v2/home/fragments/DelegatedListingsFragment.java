/*
 * Shows the user's delegated listings in a non-scrolling RecyclerView and reports the pixel height
 * its content needs to a host listener, which also receives no-listing, end-of-call and
 * clear-search events. MyHomeListing creates a HomeInfoList loader and registers callbacks that
 * append pages to myListings and refill filteredListing, the list the adapter is bound to.
 * Searches replace filteredListing with server results, while myListings keeps every loaded row.
 * totalResults, set from the loader's summary, is compared with myListings.size() to decide
 * whether more pages remain, and canLoadMoreListings gates paging on that, on visibility and on
 * search state. setListener and MyHomeListing must run before the data methods, since mListener,
 * homeInfoList and the adapter are used directly there.
 */
package com.ixsavel.workapp_v2.home.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ListingOperations;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.utils.ShimmerLayout;
import com.ixsavel.utils.UserStatusEmail;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.home.HomeInfoList;
import com.ixsavel.workapp_v2.home.adapters.DelegatedListingsAdapter;
import com.ixsavel.workapp_v2.home.classes.MyListing;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;
import com.ixsavel.workapp_v2.listing.CommonViews.NoListingLayout;
import com.ixsavel.workapp_v2.listing.auto.AutoListing;
import com.ixsavel.workapp_v2.listing.listing;

import java.util.ArrayList;

public class DelegatedListingsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Every row loaded so far across pages; its size is both the paging offset and the count
     * compared with totalResults.
     */
    ArrayList<MyListing> myListings = new ArrayList<>();
    /**
     * Rows currently shown; the adapter holds this same list instance, so it is only changed in
     * place (clear, addAll, remove) and each change is followed by a notify call.
     */
    ArrayList<MyListing> filteredListing = new ArrayList<>();
    DelegatedListingsAdapter delegatedListingsAdapter = null;
    /**
     * Server-reported total. Starting at 1 means an empty list counts as having more to load until
     * totalItemsSummary arrives, and each removal decrements it.
     */
    private int totalResults = 1;
    /**
     * True while a non-empty search is applied; paging is blocked then because filteredListing
     * holds search results, not myListings.
     */
    private boolean isSearching = false;
    /**
     * Set from setUserVisibleHint so only the visible page triggers paging.
     */
    private boolean isFragmentVisible = false;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private Context myContext;

    RecyclerView recycleListing;
    private View parentView, loadingLayout;
    LinearLayout listingRootView;
    /**
     * Replaced by a new instance on every MyHomeListing call; paging, searching and
     * canLoadMoreListings use whichever instance is current.
     */
    private HomeInfoList homeInfoList;

    private ShimmerLayout shimmerLayout;
    /**
     * Original children of listingRootView saved while the no-listing view replaces them; empty
     * when the normal layout is in place.
     */
    private ArrayList<View> listingViews = new ArrayList<>();

    public DelegatedListingsFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments Bundle so they survive recreation; onCreate reads them
     * back.
     */
    public static DelegatedListingsFragment newInstance(String param1, String param2) {
        DelegatedListingsFragment fragment = new DelegatedListingsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_home_my_listing, container, false);

        listingRootView = parentView.findViewById(R.id.listingRootView);

        // init looks up child views from parentView, so parentView must be assigned first.
        init();

        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Plain reload: clears the current rows and fetches page 1, passing refresh on to the loader.
     */
    public void updateScreenData(boolean refresh){

        MyHomeListing(refresh, false);
    }

    public void loadMoreDelegatedListings() {
        // The offset is 1-based: with 20 rows loaded this requests from item 21.
        homeInfoList.getListing(true, myListings.size() + 1);
    }

    public void init() {
        myContext = getContext();

        recycleListing = parentView.findViewById(R.id.recycleListing);
        loadingLayout = parentView.findViewById(R.id.loadingLayout);

        shimmerLayout = parentView.findViewById(R.id.shimmerLayout);
        shimmerLayout.setShimmerColor(getResources().getColor(R.color.loading_animation_color));
        shimmerLayout.setAlpha(0.4f);
        shimmerLayout.setShimmerAngle(10);


        // Placeholder animation stays until the first batch or the no-listing callback hides it.
        CommonMethods.showShimmerLayout(shimmerLayout);
    }

    public void initListAdapter(){

        // The adapter is created once; later calls only rebind, since it already points at
        // filteredListing.
        if(delegatedListingsAdapter != null) {
            delegatedListingsAdapter.notifyDataSetChanged();
            return;
        }
        
        delegatedListingsAdapter = new DelegatedListingsAdapter(filteredListing, myContext);

        // Scrolling is turned off so every row is laid out, and the host, told the height through
        // updatedHeight, does the scrolling.
        NonScrollLayoutManager linearLayoutManager = new NonScrollLayoutManager(myContext);
        linearLayoutManager.setScrollEnabled(false);
        recycleListing.setLayoutManager(linearLayoutManager);
        recycleListing.setNestedScrollingEnabled(false);

        recycleListing.setAdapter(delegatedListingsAdapter);

        delegatedListingsAdapter.setListener(new DelegatedListingsAdapter.OnAdapterListener() {
            @Override
            public void onOpenListing(AutoListing autoListing) {

            }

            @Override
            public void onUpdate(String listingId, int nPosition) {

            }

            @Override
            public void onRemove(String listingId, int nPosition) {
                // Updates both lists and totalResults; the range notify then rebinds the rows
                // after the removed one so their positions shift.
                removeListing(nPosition);
                delegatedListingsAdapter.notifyItemRangeChanged(nPosition, filteredListing.size());
                if(filteredListing.size() > 0) {
                    // Row height × rows + 20dp + 70dp; e.g. 100px rows, 3 rows, density 2 gives
                    // 300 + 40 + 140 = 480px.
                    mListener.updatedHeight((int) myContext.getResources().getDimension(R.dimen.my_listing_row_height) * filteredListing.size() + CommonMethods.dpToPx(20, myContext) + +CommonMethods.dpToPx(70, myContext));
                } else if (myListings.size() > 0) {
                    updateFilteredListing("");
                    mListener.clearSearchString();
                } else {
                    setNoListingLayout();
                }
            }
        });

    }

    public void MyHomeListing(boolean refresh, boolean refreshAll){

        homeInfoList = new HomeInfoList(myContext, baseHomeList.ListingType.eDelegated);
        // A refreshAll keeps the rows held until its page 1 arrives, which then replaces them.
        final boolean[] replaceHeldRows = {refreshAll};

        homeInfoList.addLoadListingListener(new HomeInfoList.MyListingListener() {
            @Override
            public void onGetListing(ArrayList<MyListing> listing) {

                if (replaceHeldRows[0]) {
                    replaceHeldRows[0] = false;
                    myListings.clear();
                }
                myListings.addAll(listing);
                // The loading footer shows while fewer rows are loaded than the server reports;
                // canLoadMoreListings hides it once all have arrived.
                if (totalResults > myListings.size()) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
                recycleListing.setVisibility(View.VISIBLE);
                CommonMethods.hideShimmerLayout(shimmerLayout);
                // The adapter must exist before updateFilteredListing, which notifies it; the
                // empty filter then posts a refill with all rows.
                initListAdapter();
                updateFilteredListing("");
                mListener.onAPICallEnd();
            }

            @Override
            public void totalItemsSummary(int items, int totalItems) {
                totalResults = totalItems;
            }

            @Override
            public void onNoListing() {
                CommonMethods.hideShimmerLayout(shimmerLayout);
                setNoListingLayout();
            }
        });

        homeInfoList.addHomeInfoListListener(new HomeInfoList.HomeInfoListListener() {
            @Override
            public void onCallFail(String returnCode, String message) {

                // Return code "0" leads to the inactive-account dialog; any other failure shows
                // the message and logs out.
                if (returnCode.equalsIgnoreCase("0")) {
                    popupInActiveUserStatus(message);
                } else {
                    showMessageBox("", message, myContext);
                    CommonMethods.callLogout(myContext);
                }
            }
        });

        // Puts the list views back if an earlier load swapped in the no-listing layout.
        restoreListingViews();
        // refreshAll leaves the current rows on screen until the replacement page arrives;
        // otherwise rows are cleared now and the shimmer shows while page 1 loads.
        if (refreshAll) {
            homeInfoList.refreshAllListing();
        } else {
            myListings.clear();
            // The adapter is still null before the first batch has ever arrived.
            if (delegatedListingsAdapter != null) {
                delegatedListingsAdapter.notifyDataSetChanged();
            }
            recycleListing.setVisibility(View.GONE);
            CommonMethods.showShimmerLayout(shimmerLayout);
            homeInfoList.getListing(refresh, 1);
        }
    }

    public void popupInActiveUserStatus(String message) {

        try {
            // Submit sends a status email and logs out once it finishes; cancel logs out directly.
            // Any exception while building or showing the dialog is printed and swallowed.
            new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                    .setMessage(message).setPositiveButton(R.string.id_submit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            sendInActiveEmail();
                        }
                    }).setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            CommonMethods.callLogout(myContext);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendInActiveEmail() {
        UserStatusEmail userStatusEmail = new UserStatusEmail(myContext);
        userStatusEmail.setListener(new UserStatusEmail.UserStatusEmailListener() {

            @Override
            public void onSendEmail(boolean emailStatus) {
                // Logs out whatever emailStatus is.
                CommonMethods.callLogout(myContext);
            }
        });

        userStatusEmail.popupSendStatusEmail(AppConstants.appContact.csUserName);
    }

    public void removeListing(String details, final int nPosition) {

        ListingOperations operation = new ListingOperations(myContext);
        operation.setListener(new ListingOperations.APostListingOperationsListener() {
            @Override
            public void onOperationDone(boolean result) {
                if(result){

                    // Here nPosition indexes myListings, not filteredListing; the removed row is
                    // then looked up by object in the shown list and removed there only if it is
                    // visible.
                    MyListing removed = myListings.remove(nPosition);
                    int shownPosition = filteredListing.indexOf(removed);
                    if (shownPosition >= 0) {
                        filteredListing.remove(shownPosition);
                        delegatedListingsAdapter.notifyItemRemoved(shownPosition);
                    }
                }
            }
        });

        operation.RemoveListingMessage(AppConstants.AUTO, details, listing.ListingType.ePost);
    }

    void setNoListingLayout() {

        NoListingLayout noListingLayout = new NoListingLayout(myContext);
        noListingLayout.setNoListingText(myContext.getResources().getString(R.string.id_no_current_delegated_listings));
        // Children are saved only when none are saved yet, so a repeat call does not overwrite
        // them with the no-listing view itself.
        if (listingViews.isEmpty()) {
            for (int i = 0; i < listingRootView.getChildCount(); i++) {
                listingViews.add(listingRootView.getChildAt(i));
            }
        }
        listingRootView.removeAllViews();
        listingRootView.addView(noListingLayout);

        // Fixed height of 210dp, converted to pixels, for the no-listing view.
        mListener.updatedHeight(CommonMethods.dpToPx(200, myContext) + CommonMethods.dpToPx(10, myContext));
        mListener.onNoListingFound();
        mListener.onAPICallEnd();
    }

    private void restoreListingViews() {
        if (listingViews.isEmpty()) {
            return;
        }
        listingRootView.removeAllViews();
        for (View view : listingViews) {
            listingRootView.addView(view);
        }
        // Clearing the saved list lets the next setNoListingLayout capture the children again.
        listingViews.clear();
    }

    public void updateFilteredListing(String searchString) {

        filteredListing.clear();
        this.filteredListing.clear();
        // Requires the adapter to exist; initListAdapter creates it on the first data.
        delegatedListingsAdapter.notifyDataSetChanged();

        isSearching = searchString.length() > 0;
        if (searchString.length() <= 0) {
            // The refill is posted to this thread's Looper, so it runs after the current callback
            // returns rather than inline.
            Handler h1 = new Handler();
            h1.post(new Runnable() {
                @Override
                public void run() {
                    filteredListing.addAll(myListings);
                    notifyAdapterChange();

                }
            });

            return;
        }

        // A listener is registered on every search; results replace filteredListing completely and
        // myListings is left untouched.
        homeInfoList.addSearchListingListener(new HomeInfoList.MyListingSearchListener() {
            @Override
            public void onGetListing(ArrayList<MyListing> searchResults) {
                Log.d("logTag", "onGetListing: on my delegate listing");

                filteredListing.clear();
                filteredListing.addAll(searchResults);

                // If the fragment is detached, the list is already replaced but no UI update or
                // dialog is shown.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (filteredListing.size() <= 0) {
                            // The dialog's OK resets the filter to all rows and clears the host's
                            // search string.
                            showMessageBox("", getString(R.string.no_results_found), myContext);
                        }
                        notifyAdapterChange();

                    }
                });

            }

            @Override
            public void onCallFail(String message) {

                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showMessageBox("", message, myContext);
                    }
                });
            }
        });

        homeInfoList.searchListing(searchString, baseHomeList.ListingType.eDelegated);
    }

    private void notifyAdapterChange() {

        int draftCount = CommonMethods.getDraftCount(filteredListing,myContext);

        // Same formula as after a removal, minus draftCount; e.g. 100px rows, 3 rows, density 2,
        // draftCount 1 gives 300 + 40 − 1 + 140 = 479px.
        mListener.updatedHeight((int) myContext.getResources().getDimension(R.dimen.my_listing_row_height) * filteredListing.size() + CommonMethods.dpToPx(20, myContext) - draftCount + CommonMethods.dpToPx(70, myContext));
        if (delegatedListingsAdapter != null) {
            delegatedListingsAdapter.notifyDataSetChanged();
        }
    }

    public void showMessageBox(String title, String message, Context _context) {
        try {
            new AlertDialog.Builder(new ContextThemeWrapper(_context, android.R.style.Theme_DeviceDefault_Light_Dialog))
                    .setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Every message box ends by restoring the full list, failure messages
                            // included.
                            updateFilteredListing("");
                            mListener.clearSearchString();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Host callbacks; the heights passed to updatedHeight are in pixels.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void updatedHeight(int height);
        void onNoListingFound();

        void onAPICallEnd();

        void clearSearchString();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isFragmentVisible = isVisibleToUser;
        Log.e("logTag", "DelegatedListingsFragment setUserVisibleHint: " + isVisibleToUser);
    }

    public boolean canLoadMoreListings() {

        // Example: total 25 with 20 loaded returns true; with 25 loaded it returns false.
        if (homeInfoList.isApiinProgress() || isSearching || !isFragmentVisible) {
            return false;
        }
        if(totalResults > myListings.size()) {

            return true;
        } else if (loadingLayout.getVisibility() == View.VISIBLE) {

            loadingLayout.setVisibility(View.GONE);
            CommonMethods.hideShimmerLayout(shimmerLayout);
            int draftCount = CommonMethods.getDraftCount(filteredListing,myContext);
            mListener.updatedHeight((int)myContext.getResources().getDimension(R.dimen.my_listing_row_height) * filteredListing.size() + CommonMethods.dpToPx(20, myContext) - draftCount);
        }
        return  false;
    }

    public void removeListing(int position) {

        // Keeps totalResults in step with the loaded count; e.g. total 25 and loaded 20 become 24
        // and 19, so paging still sees 5 remaining.
        totalResults --;
        MyListing listing = filteredListing.get(position);
        // position indexes filteredListing; the row is removed from myListings by equals, so this
        // works whether or not a search is active.
        myListings.remove(listing);
        filteredListing.remove(position);

        delegatedListingsAdapter.notifyItemRemoved(position);
    }
}
