/*
 * Shows the recent searches for the current search context in a swipeable list and lets the user
 * rerun or delete one. The host calls `setInitValues` or `updateScreenData` to give it a
 * `WorkAppSearch`. `updateScreenData` also fetches the recent list through `SearchOperations`.
 * Each delivered list rebuilds the adapter, the layout manager and the swipe listener. The
 * adapter's callbacks route a rerun to the host's `onStartSearch`. A remove goes through a
 * confirmation dialog, a delete request and a fresh fetch. `init` must run before any fetch,
 * because the fetch uses `myContext` and `recycleListing`, and `onCreateView` is where `init` is
 * called.
 */
package com.ixsavel.workapp_v2.search.search_option;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.SwipeableRecyclerViewTouchListener;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.search.SearchOperations;
import com.ixsavel.workapp_v2.search.WorkAppSearch;

import java.util.ArrayList;

public class RecentSearchesFragment extends Fragment {

    /**
     * This field is replaced by each fetched list, and the adapter is built over that same list
     * object, so removals made here change what the adapter reports.
     */
    ArrayList<WorkAppSearch> recentSearchList = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    private View parentView;
    private Context myContext;
    RecyclerView recycleListing;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    SearchListAdapter listingAdapter = null;
    /**
     * Keeps the swipe listener currently attached, so the next rebuild can detach it before
     * attaching its replacement.
     */
    private SwipeableRecyclerViewTouchListener mSwipeTouchListener;
    WorkAppSearch workAppSearch;
    ProgressDialog progressDialog;

    public RecentSearchesFragment() {

    }

    /**
     * Stores the two strings in the fragment's argument bundle, so they survive recreation.
     * `onCreate` reads them back.
     */
    public static RecentSearchesFragment newInstance(String param1, String param2) {
        RecentSearchesFragment fragment = new RecentSearchesFragment();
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
        parentView = inflater.inflate(R.layout.fragment_recent_search, container, false);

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
     * Must run after the layout is inflated, because it looks up the list view inside
     * `parentView`.
     */
    public void init() {
        myContext = getContext();

        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);

    }

    /**
     * Only stores the search context without fetching anything. `updateScreenData` stores it and
     * also reloads the list.
     */
    public void setInitValues(WorkAppSearch workAppSearch) {

        this.workAppSearch = workAppSearch;
    }

    public void updateScreenData(WorkAppSearch workAppSearch) {
        this.workAppSearch = workAppSearch;
        getSaveSearchList();
    }

    /**
     * Called on every fetch result, so it creates a new adapter and layout manager each time
     * rather than updating the old ones.
     */
    public void initListAdapter(ArrayList<WorkAppSearch> workAppSearches) {
        recentSearchList = workAppSearches;

        listingAdapter = new SearchListAdapter(recentSearchList, myContext);
        recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        recycleListing.setAdapter(listingAdapter);

        listingAdapter.setListener(new SearchListAdapter.OnAdapterListener() {
            @Override
            public void onRemove(String csId, int position) {
                removeListing(csId, position);
            }

            @Override
            public void onSearch(WorkAppSearch workAppSearch) {

                mListener.onStartSearch(workAppSearch);
            }
        });


        // The swipe listener allows swiping in both directions for every row. Its dismiss and
        // right-swipe hooks do nothing, so a swipe by itself never removes a row.
        SwipeableRecyclerViewTouchListener swipeTouchListener = new SwipeableRecyclerViewTouchListener(recycleListing,
                new SwipeableRecyclerViewTouchListener.SwipeListener() {
                    @Override
                    public boolean canSwipeLeft(int position) {

                        return true;
                    }

                    @Override
                    public boolean canSwipeRight(int position) {
                        return true;
                    }

                    @Override
                    public void onDismissedBySwipeLeft(RecyclerView recyclerView, int[] reverseSortedPositions) {

                    }

                    @Override
                    public void onDismissedBySwipeRight(RecyclerView recyclerView, int[] reverseSortedPositions) {

                    }

                    @Override
                    public void onRightSwipe(int position) {

                    }
                });

        // The cast applies to the dimension before negation, so the limit is a negative whole
        // pixel count. For example, a width of 80.6 px becomes 80, then -80.
        swipeTouchListener.nMaxLeftSwipe = (int) myContext.getResources().getDimension(R.dimen.row_trash_bg_width) * (-1);


        // Detaches the earlier listener first. Without this step, each reload would stack another
        // touch listener on the same list and every gesture would be handled several times.
        if (mSwipeTouchListener != null) {
            recycleListing.removeOnItemTouchListener(mSwipeTouchListener);
        }
        mSwipeTouchListener = swipeTouchListener;
        recycleListing.addOnItemTouchListener(swipeTouchListener);
    }

    /**
     * Uses a new `SearchOperations` for each call and rebuilds the list only when the
     * recent-searches callback delivers a result.
     */
    public void getSaveSearchList() {

        SearchOperations searchOperations = new SearchOperations(myContext, workAppSearch);
        searchOperations.setListener(new SearchOperations.GetRecentSearchesListener() {
            @Override
            public void onGetRecentSearchesList(ArrayList<WorkAppSearch> workAppSearches) {
                recentSearchList = workAppSearches;
                initListAdapter(recentSearchList);
            }
        });
        searchOperations.getRecentSearches();
    }

    /**
     * Asks for confirmation first. The delete request is sent only from the positive button, and
     * any exception while building or showing the dialog is printed instead of being thrown.
     */
    public void removeListing(String csId, int position) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(myContext.getResources().getString(R.string.id_delete_payment_gateway));
            builder.setPositiveButton(myContext.getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // On a successful delete, the local list and adapter are updated and
                            // the list is then fetched again. A failed delete leaves the list
                            // unchanged.
                            SearchOperations generalOperations = new SearchOperations(myContext, workAppSearch);
                            generalOperations.setListener(new SearchOperations.DeleteSearchListener() {
                                @Override
                                public void onDeleteSearch(boolean isSuccess) {
                                    if (isSuccess) {

                                        recentSearchList.remove(position);
                                        listingAdapter.notifyItemRemoved(position);
                                        removeItemFromList(csId);

                                        getSaveSearchList();
                                    }
                                }
                            });

                            generalOperations.deleteSearch(csId);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                }
            });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches ids without regard to case and removes only the first matching entry. If nothing
     * matches, the list is left as it was.
     */
    public void removeItemFromList(String csId) {

        for (int nCount = 0; nCount < recentSearchList.size(); nCount++) {
            if (recentSearchList.get(nCount).csId.equalsIgnoreCase(csId)) {
                recentSearchList.remove(nCount);
                break;
            }
        }
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);

        void onStartSearch(WorkAppSearch workAppSearch);
    }

}
