/*
 * Shows the user's saved searches for the current search context in a swipeable list and lets the
 * user rerun or delete one. The host supplies a `WorkAppSearch` through `setInitValues` or
 * `updateScreenData`, and the latter fetches the saved list through `SearchOperations`. Each
 * delivered list rebuilds the adapter and swaps in a new swipe listener. A rerun is handed to the
 * host's `onStartSearch` only when a listener is set. A delete is confirmed in a dialog, then the
 * entry is removed locally by id, the adapter is notified at the index it had and the list is
 * fetched again. `init`, which `onCreateView` calls, must run before any fetch.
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

public class SaveSearchesFragment extends Fragment {

    /**
     * This field is replaced by each fetched list, and the adapter is built over this same list
     * object, so local removals are visible to it.
     */
    ArrayList<WorkAppSearch> saveSearchList = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    private View parentView;
    /**
     * `parentContext` holds the application context and is used only for the dialog's
     * negative-button label. `myContext` serves everything else.
     */
    private Context myContext, parentContext;
    RecyclerView recycleListing;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    SearchListAdapter listingAdapter = null;
    WorkAppSearch workAppSearch;
    ProgressDialog progressDialog;
    /**
     * Keeps the swipe listener currently attached, so the next rebuild can detach it.
     */
    private SwipeableRecyclerViewTouchListener mSwipeTouchListener;

    public SaveSearchesFragment() {

    }

    /**
     * The two strings travel in the fragment's argument bundle and are read back in `onCreate`.
     */
    public static SaveSearchesFragment newInstance(String param1, String param2) {
        SaveSearchesFragment fragment = new SaveSearchesFragment();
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
        parentView = inflater.inflate(R.layout.fragment_save_search, container, false);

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
     * Needs the fragment attached to an activity and the layout already inflated, because it reads
     * the activity's application context and looks up the list inside `parentView`.
     */
    public void init() {
        myContext = getContext();
        parentContext = getActivity().getApplicationContext();

        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);

    }

    public void setInitValues(WorkAppSearch workAppSearchDetails) {
        this.workAppSearch = workAppSearchDetails;
    }

    /**
     * Stores the new search context and reloads the saved list at once.
     */
    public void updateScreenData(WorkAppSearch workAppSearch) {
        this.workAppSearch = workAppSearch;
        getSaveSearchList();
    }

    /**
     * Runs on every fetch result and builds a new adapter and layout manager each time.
     */
    public void initListAdapter(ArrayList<WorkAppSearch> workAppSearches) {

        saveSearchList = workAppSearches;

        listingAdapter = new SearchListAdapter(saveSearchList, myContext);
        recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        recycleListing.setAdapter(listingAdapter);

        listingAdapter.setListener(new SearchListAdapter.OnAdapterListener() {
            @Override
            public void onRemove(String csId, int position) {
                removeListing(csId, position);
            }

            @Override
            public void onSearch(WorkAppSearch workAppSearch) {
                // Without a host listener, a tap on rerun is ignored.
                if (mListener != null)
                    mListener.onStartSearch(workAppSearch);

            }
        });


        // The swipe listener allows swiping both ways for every row, but its dismiss and
        // right-swipe hooks are empty, so swiping never removes a row by itself.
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

        // The value is cast before it is negated, so a width of 80.6 px becomes -80, a negative
        // whole-pixel limit for the left swipe.
        swipeTouchListener.nMaxLeftSwipe = (int) myContext.getResources().getDimension(R.dimen.row_trash_bg_width) * (-1);


        // Detaching the previous listener keeps reloads from piling up touch listeners on the same
        // list.
        if (mSwipeTouchListener != null)
            recycleListing.removeOnItemTouchListener(mSwipeTouchListener);
        mSwipeTouchListener = swipeTouchListener;
        recycleListing.addOnItemTouchListener(swipeTouchListener);
    }


    /**
     * Uses a new `SearchOperations` per call and rebuilds the list only when the saved-searches
     * callback delivers a result.
     */
    public void getSaveSearchList() {

        SearchOperations searchOperations = new SearchOperations(myContext, workAppSearch);
        searchOperations.setListener(new SearchOperations.GetSavedSearchesListener() {
            @Override
            public void onGetSavedSearchesList(ArrayList<WorkAppSearch> workAppSearches) {
                saveSearchList = workAppSearches;
                initListAdapter(saveSearchList);
            }
        });
        searchOperations.getSavedSearches();
    }

    /**
     * The delete is sent only after the user confirms. An exception while building or showing the
     * dialog is printed and no dialog appears.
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

                            SearchOperations generalOperations = new SearchOperations(myContext, workAppSearch);
                            generalOperations.setListener(new SearchOperations.DeleteSearchListener() {
                                @Override
                                public void onDeleteSearch(boolean isSuccess) {
                                    if (isSuccess) {

                                        // Finds the index before removing, because the adapter
                                        // must be told the position the row held. For example,
                                        // with ids a, b and c, deleting "B" matches index 1
                                        // without regard to case, so that entry is removed and
                                        // index 1 is notified.
                                        int removedIndex = -1;
                                        for (int nCount = 0; nCount < saveSearchList.size(); nCount++) {
                                            if (saveSearchList.get(nCount).csId.equalsIgnoreCase(csId)) {
                                                removedIndex = nCount;
                                                break;
                                            }
                                        }
                                        removeItemFromList(csId);
                                        // If no entry matches the id, nothing is removed and no
                                        // removal is reported to the adapter.
                                        if (removedIndex >= 0)
                                            listingAdapter.notifyItemRemoved(removedIndex);

                                        // Fetching again after every successful delete replaces
                                        // the list and adapter with the stored state.
                                        getSaveSearchList();
                                    }
                                }
                            });

                            generalOperations.deleteSearch(csId);
                            dialog.cancel();
                        }
                    });
            builder.setNegativeButton(parentContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {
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
     * Removes only the first entry whose id matches without regard to case. It does nothing if no
     * entry matches.
     */
    public void removeItemFromList(String csId) {

        for (int nCount = 0; nCount < saveSearchList.size(); nCount++) {
            if (saveSearchList.get(nCount).csId.equalsIgnoreCase(csId)) {
                saveSearchList.remove(nCount);
                break;
            }
        }

    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);

        void onStartSearch(WorkAppSearch workAppSearch);
    }

}
