/*
 * Shows the user's own listings in a RecyclerView that cannot scroll, placed inside a host screen
 * that does the scrolling. Pages arrive through a HomeInfoList and are appended to allListings.
 * updateFilteredListing then copies them, or server search results, into filteredListing, which is
 * the list the adapter displays. Because the list never scrolls, each content change sends a pixel
 * height to the host through updatedHeight. The host pages by calling canLoadMoreListings and then
 * loadMoreMyListings. When nothing is found, the root's children are swapped for an empty-state
 * view and are put back when data arrives.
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
import android.view.MotionEvent;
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
import com.ixsavel.workapp_v2.home.adapters.MyListingsAdapter;
import com.ixsavel.workapp_v2.home.classes.MyListing;
import com.ixsavel.workapp_v2.home.classes.baseHomeList;
import com.ixsavel.workapp_v2.listing.CommonViews.NoListingLayout;
import com.ixsavel.workapp_v2.listing.auto.AutoListing;
import com.ixsavel.workapp_v2.listing.listing;

import java.util.ArrayList;
import java.util.EventListener;

public class MyListingsFragment extends Fragment {

    /**
     * Bundle keys for the two strings that newInstance stores and onCreate reads back into mParam1
     * and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LinearLayout listingRootView;
    RecyclerView recycleListing;
    View loadingLayout;
    /**
     * Every listing loaded so far, in page order. Its size sets the start index of the next page
     * request.
     */
    ArrayList<MyListing> allListings = new ArrayList<MyListing>();
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    ArrayList<MyListing> filteredListing = new ArrayList<>();
    MyListingsAdapter myListingsAdapter = null;

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context myContext;
    private HomeInfoList homeInfoList;
    private ShimmerLayout shimmerLayout;
    /**
     * Stays 1 until totalItemsSummary reports the server total. removeListing decrements it so
     * "more remain" still means totalresults > allListings.size(); for example, 25 against 10
     * loaded leaves more pages.
     */
    private int totalresults = 1;
    /**
     * True while a non-empty search text is applied; canLoadMoreListings refuses to page during a
     * search.
     */
    private boolean isSearching = false;
    private boolean isFragmentVisible = false;
    private OnUpdateCount onUpdateCount;
    /**
     * Original children of listingRootView, saved while the empty-state view replaces them; null
     * means they are attached.
     */
    private ArrayList<View> rootChildViews = null;

    public MyListingsFragment() {
        // Required empty public constructor
    }

    public static MyListingsFragment newInstance(String param1, String param2) {
        MyListingsFragment fragment = new MyListingsFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_home_my_listing, container, false);

        listingRootView = parentView.findViewById(R.id.listingRootView);
        // init reads parentView, so the inflate above must run first.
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
     * Runs a full reload, which clears the rows and shows the shimmer; forceRefresh is passed
     * through to getListing.
     */
    public void updateScreenData(boolean forceRefresh) {
        MyHomeListing(forceRefresh, false);
    }

    /**
     * MyHomeListing runs before initListAdapter, so the adapter is still null during the first
     * reload. Rows only arrive through a one-second delayed post, and by then the adapter exists.
     */
    public void init() {
        myContext = getActivity();
        shimmerLayout = parentView.findViewById(R.id.shimmerLayout);
        shimmerLayout.setShimmerColor(getResources().getColor(R.color.loading_animation_color));
        shimmerLayout.setAlpha(0.4f);
        shimmerLayout.setShimmerAngle(10);

        CommonMethods.showShimmerLayout(shimmerLayout);

        if (mListener != null) {
            // Placeholder height of 20dp plus 390dp, so the shimmer has room before any rows are
            // measured.
            mListener.updatedHeight(CommonMethods.dpToPx(20, myContext) + CommonMethods.dpToPx(390, myContext));
        }
        recycleListing = parentView.findViewById(R.id.recycleListing);
        loadingLayout = parentView.findViewById(R.id.loadingLayout);
        MyHomeListing(false, false);
        initListAdapter();
    }

    public void initListAdapter() {
        myListingsAdapter = new MyListingsAdapter(filteredListing, myContext);
        NonScrollLayoutManager temp = new NonScrollLayoutManager(myContext);
        // Scrolling and nested scrolling are off, so the host's container scrolls. The heights
        // sent through updatedHeight are what make every row visible.
        temp.setScrollEnabled(false);
        recycleListing.setLayoutManager(temp);
        recycleListing.setNestedScrollingEnabled(false);
        recycleListing.setAdapter(myListingsAdapter);

        myListingsAdapter.setListener(new MyListingsAdapter.OnAdapterListener() {
            @Override
            public void onOpenListing(AutoListing autoListing) {

            }

            @Override
            public void onUpdate(String listId, int position) {

            }

            @Override
            public void onRemove(final String ListId, final int position) {

                // Removes the row locally only; the two-argument overload first asks
                // ListingOperations to delete it on the server.
                removeListing(position);
                // Rebinds every row from the removed position onward so each keeps a correct
                // position after the shift.
                myListingsAdapter.notifyItemRangeChanged(position, filteredListing.size());

                if (filteredListing.size() > 0) {
                    int nDrafts = CommonMethods.getDraftCount(filteredListing, myContext);
                    // The height is rows × row height, plus 20dp and 70dp in pixels, minus the raw
                    // draft count. For example, 3 rows of 100px with 1 draft give 300 − 1 plus the
                    // two paddings. mListener is dereferenced here, so a listener must be set
                    // before rows can be removed.
                    mListener.updatedHeight(filteredListing.size() * (int) myContext.getResources().getDimension(R.dimen.my_listing_row_height) + CommonMethods.dpToPx(20, myContext) - nDrafts + CommonMethods.dpToPx(70, myContext));
                } else {

                    // The search results emptied but other listings remain, so the full list comes
                    // back and the host's search text is cleared.
                    if (allListings.size() > 0) {
                        updateFilteredListing("");
                        mListener.updatedHeight(filteredListing.size() * (int) myContext.getResources().getDimension(R.dimen.my_listing_row_height) + CommonMethods.dpToPx(20, myContext) + CommonMethods.dpToPx(70, myContext));
                        mListener.clearSearchString();
                    } else {
                        setNoListingLayout();
                    }
                }
            }

            @Override
            public void onSwipeUp() {
                mListener.onSwipeUp();
            }

            @Override
            public void onSwipeDown() {
                mListener.onSwipeDown();
            }
        });

        recycleListing.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Asked on every intercepted event so the parent does not take the gesture.
                // Returning false leaves normal handling to the RecyclerView.
                rv.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    public void loadMoreMyListings() {
        // The start index is 1-based, matching the 1 used for the first page: with 10 loaded, the
        // request starts at 11. It goes through the HomeInfoList built by the latest
        // MyHomeListing, whose listener appends to allListings.
        homeInfoList.getListing(true, allListings.size() + 1);
    }

    /**
     * Builds a new HomeInfoList on each call and wires its callbacks to this fragment. A
     * state-change call keeps the current rows and calls refreshAllListing. Any other call empties
     * the list, shows the shimmer and requests page 1.
     */
    public void MyHomeListing(boolean isForcedRefresh, boolean isStateChangeEvent) {
        homeInfoList = new HomeInfoList(myContext, baseHomeList.ListingType.eMyListing);
        // A state-change refresh keeps the rows held until its page 1 arrives, which then replaces them.
        final boolean[] replaceHeldRows = {isStateChangeEvent};

        homeInfoList.addLoadListingListener(new HomeInfoList.MyListingListener() {
            @Override
            public void onGetListing(final ArrayList<MyListing> listings) {
                // The update runs one second later on a Handler bound to the looper of the thread
                // delivering the callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Pages are appended here; a full reload empties allListings beforehand,
                        // and a state-change refresh empties it when its page 1 arrives.
                        if (replaceHeldRows[0]) {
                            replaceHeldRows[0] = false;
                            allListings.clear();
                        }
                        allListings.addAll(listings);
                        if (totalresults > allListings.size()) {
                            // Shows the loading footer while the server total exceeds what is
                            // loaded; canLoadMoreListings hides it once all pages are in.
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                        // Puts back the original children if the empty-state view had replaced
                        // them.
                        restoreListingRootViews();
                        recycleListing.setVisibility(View.VISIBLE);
                        CommonMethods.hideShimmerLayout(shimmerLayout);
                        // Rebuilds filteredListing from allListings and reports the new height, so
                        // any active search filter is dropped.
                        updateFilteredListing("");
                        if (mListener != null) {
                            mListener.onAPICallEnd();
                        }
                    }
                }, 1000);
            }

            @Override
            public void onNoListing() {
                CommonMethods.hideShimmerLayout(shimmerLayout);
                setNoListingLayout();
            }

            @Override
            public void totalItemsSummary(int totalPages, int totalItems) {
                Log.e("totlPages", "totalItemsSummary: " + totalPages);
                // Stores the server's item count, which the footer and paging checks compare
                // against; totalPages is only logged.
                totalresults = totalItems;
            }
        });

        homeInfoList.addHomeInfoListListener(new HomeInfoList.HomeInfoListListener() {
            @Override
            public void onCallFail(String code, String description) {
                // Code "0" offers the inactive-user dialog. Any other code shows the description
                // and then logs out.
                if (!code.equalsIgnoreCase("0")) {
                    CommonMethods.showMessageBox("", description, myContext);
                    CommonMethods.callLogout(myContext);
                } else popupInActiveUserStatus(description);


            }
        });

        homeInfoList.updateCountListener(new HomeInfoList.UpdateCountListener() {

            @Override
            public void updateCount() {
                if (onUpdateCount != null) {
                    onUpdateCount.updateCount();
                }
            }
        });

        if (isStateChangeEvent) {
            homeInfoList.refreshAllListing();
        } else {
            allListings.clear();
            // The null check covers the first call from init, which runs before initListAdapter.
            if (myListingsAdapter != null) myListingsAdapter.notifyDataSetChanged();
            CommonMethods.showShimmerLayout(shimmerLayout);
            recycleListing.setVisibility(View.GONE);

            if (mListener != null) {
                // Same placeholder height as in init while the shimmer is shown.
                mListener.updatedHeight(CommonMethods.dpToPx(20, myContext) + CommonMethods.dpToPx(390, myContext));
            }

            homeInfoList.getListing(isForcedRefresh, 1);
        }
    }

    /**
     * Empty text restores every loaded row; any other text runs a server search whose results
     * replace the shown rows. The clear is announced to the adapter at once. The refill for empty
     * text runs in a later Handler message, after this method returns.
     */
    public void updateFilteredListing(String filterText) {

        filteredListing.clear();
        myListingsAdapter.notifyDataSetChanged();

        isSearching = filterText.length() > 0;
        if (filterText.length() <= 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    filteredListing.addAll(allListings);
                    notifyAdapterChange();
                }
            });
        } else {
            // A search listener is registered on the current HomeInfoList on every non-empty
            // search.
            homeInfoList.addSearchListingListener(new HomeInfoList.MyListingSearchListener() {
                @Override
                public void onGetListing(final ArrayList<MyListing> listingsFromSearch) {
                    Log.d("logTag", "onGetListing: in my listings");
                    filteredListing.clear();
                    // The list is refilled on the callback's thread; only the dialog and adapter
                    // notification move to the UI thread.
                    filteredListing.addAll(listingsFromSearch);

                    // If the fragment is detached, no UI update is attempted.
                    if (getActivity() == null) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (filteredListing.size() <= 0) {
                                // With no matches, the dialog appears, and its OK button restores
                                // the full list.
                                showMessageBox("", getString(R.string.no_results_found), myContext);
                            }
                            notifyAdapterChange();
                        }
                    });
                }

                @Override
                public void onCallFail(String description) {
                    showMessageBox("", description, myContext);
                }
            });
            homeInfoList.searchListing(filterText, baseHomeList.ListingType.eMyListing);
        }
    }

    private void notifyAdapterChange() {
        if (myListingsAdapter != null) {
            int nDrafts = CommonMethods.getDraftCount(filteredListing, myContext);
            // Same height formula as after a removal. It runs only when the adapter exists, and it
            // needs mListener to be set.
            mListener.updatedHeight(filteredListing.size() * (int) myContext.getResources().getDimension(R.dimen.my_listing_row_height) + CommonMethods.dpToPx(20, myContext) - nDrafts + CommonMethods.dpToPx(70, myContext));
            myListingsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pressing OK always resets the filter to all rows and clears the host's search text,
     * including when the dialog reports a failure. Exceptions from building or showing the dialog
     * are caught and printed.
     */
    public void showMessageBox(String title, String message, final Context packageContext) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(packageContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            updateFilteredListing("");
                            mListener.clearSearchString();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Submit sends the status email and then logs out. Cancel logs out at once.
     */
    public void popupInActiveUserStatus(String errorDescription) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(errorDescription)
                    .setPositiveButton(R.string.id_submit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            sendInActiveEmail();
                        }
                    })
                    .setNegativeButton(R.string.id_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CommonMethods.callLogout(myContext);
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void sendInActiveEmail() {
        UserStatusEmail UserStatusEmail = new UserStatusEmail(myContext);
        UserStatusEmail.setListener(new UserStatusEmail.UserStatusEmailListener() {
            @Override
            public void onSendEmail(boolean bSuccess) {
                // Logs out whether or not the email was sent.
                CommonMethods.callLogout(myContext);
            }
        });
        UserStatusEmail.popupSendStatusEmail(AppConstants.appContact.csUserName);
    }

    /**
     * Deletes the listing on the server as an AUTO post. Only on success is the row removed
     * locally at nPosition, the position captured when the request was made.
     */
    public void removeListing(final String ListId, final int nPosition) {
        ListingOperations ListingOperations = new ListingOperations(myContext);
        ListingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
            @Override
            public void onOperationDone(boolean bSuccess) {
                if (bSuccess) {
                    removeListing(nPosition);
                }
            }
        });
        ListingOperations.RemoveListingMessage(AppConstants.AUTO,
                ListId, listing.ListingType.ePost);
    }

    public void removeListing(int position) {
        // Keeps the server total in step, so paging does not ask for a row that no longer exists.
        totalresults--;
        // The row is read before either removal, because it is removed from allListings by object
        // but from filteredListing by index.
        MyListing toDeleteMyListing = filteredListing.get(position);
        allListings.remove(toDeleteMyListing);
        filteredListing.remove(position);
        myListingsAdapter.notifyItemRemoved(position);
    }

    /**
     * Replaces the root's children with a "no current listings" view and reports a height of 200dp
     * plus 10dp.
     */
    void setNoListingLayout() {
        NoListingLayout NoListingLayout = new NoListingLayout(myContext);
        NoListingLayout.setNoListingText(myContext.getResources().getString(R.string.id_no_current_listings));
        // Children are saved only while none are held, so a second call does not save the
        // empty-state view in their place.
        if (rootChildViews == null) {
            rootChildViews = new ArrayList<>();
            for (int i = 0; i < listingRootView.getChildCount(); i++) {
                rootChildViews.add(listingRootView.getChildAt(i));
            }
        }
        listingRootView.removeAllViews();
        listingRootView.addView(NoListingLayout);
        // Needs mListener set. The host is then told that nothing was found and that the call has
        // ended.
        mListener.updatedHeight(CommonMethods.dpToPx(200, myContext) + CommonMethods.dpToPx(10, myContext));
        mListener.onNoListingFound();
        mListener.onAPICallEnd();
    }

    public void updateCountListener(OnUpdateCount listener) {
        onUpdateCount = listener;
    }

    private void restoreListingRootViews() {
        if (rootChildViews == null) return;
        listingRootView.removeAllViews();
        for (View child : rootChildViews) {
            listingRootView.addView(child);
        }
        // Cleared so a later empty state saves the children afresh.
        rootChildViews = null;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Read by canLoadMoreListings; paging only happens while the host reports this fragment as
        // visible.
        isFragmentVisible = isVisibleToUser;
        Log.e("logTag", "MyListingsFragment setUserVisibleHint: " + isVisibleToUser);
    }

    /**
     * Returns true only when no request is running, no search is active, the fragment is visible,
     * at least one row is loaded and the server total exceeds it. For example, 25 of 40 loaded
     * gives true. Otherwise, if the footer is still visible, it is hidden and the height is
     * reported without the 70dp term.
     */
    public boolean canLoadMoreListings() {
        if (!homeInfoList.isApiinProgress() && !isSearching && isFragmentVisible) {
            if (allListings.size() > 0 && totalresults > allListings.size()) {
                return true;
            } else if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
                CommonMethods.hideShimmerLayout(shimmerLayout);
                int nDrafts = CommonMethods.getDraftCount(filteredListing, myContext);
                mListener.updatedHeight(filteredListing.size() * (int) myContext.getResources().getDimension(R.dimen.my_listing_row_height) + CommonMethods.dpToPx(20, myContext) - nDrafts);
            }

        }
        return false;
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        /**
         * Receives the pixel height the host should give the list area; sent after every change to
         * the shown rows.
         */
        void updatedHeight(int height);

        void onNoListingFound();

        void onSwipeUp();

        void onSwipeDown();

        void onAPICallEnd();

        /**
         * Asks the host to empty its search text after the full list is restored.
         */
        void clearSearchString();

    }

    /**
     * Notified whenever the HomeInfoList from MyHomeListing fires its updateCount callback.
     */
    public interface OnUpdateCount extends EventListener {
        void updateCount();
    }

}
