/*
 * Shows the property listings of one Business in a list, narrows them by a name search, deletes
 * them through ListingOperations and reports each change to the host through
 * OnFragmentInteractionListener. The host hands in the business with setInitValues or
 * updateScreenData. updateScreenData fetches the listings with MyPropertyInfoList, stores them in
 * business.propertyList and rebuilds the visible list. filteredListing is the list the adapter
 * reads, so every filter or delete works on that one ArrayList. Views and myContext are set in
 * init during onCreateView, so updateScreenData and the delete path need the view to exist, and
 * the host's listener must be set before any button or row is tapped.
 */
package com.ixsavel.workapp_v2.listing.property.manage_property;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.ListingOperations;
import com.ixsavel.utils.SwipeableRecyclerViewTouchListener;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.listing;
import com.ixsavel.workapp_v2.listing.property.MyPropertyInfoList;
import com.ixsavel.workapp_v2.listing.property.PropertyListing;

import java.util.ArrayList;

public class ManagePropertyFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private Context myContext;
    private View parentView;
    RecyclerView recycleListing;
    EditText editSearch;
    RelativeLayout btnAddListing;
    Business business;
    TextView textContinue;
    /**
     * Shared by reference with each PropertyListingAdapter built in initListAdapter; holds the
     * entries of business.propertyList that match the current filter, in the same order.
     */
    ArrayList<PropertyListing> filteredListing = new ArrayList<PropertyListing>();
    ImageView imageNext;
    ProgressDialog progressDialog;
    PropertyListingAdapter listingAdapter = null;
    /**
     * The swipe listener last attached to recycleListing, kept so the next initListAdapter can
     * detach it before attaching a new one.
     */
    SwipeableRecyclerViewTouchListener currentSwipeListener = null;

    public ManagePropertyFragment() {

    }

    /**
     * The two strings go into the arguments Bundle so that onCreate reads them back, also when the
     * system recreates the fragment.
     */
    public static ManagePropertyFragment newInstance(String param1, String param2) {
        ManagePropertyFragment fragment = new ManagePropertyFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

        parentView = inflater.inflate(R.layout.fragment_manage_property, container, false);
        init();

        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void setInitValues(Business business) {
        this.business = business;
    }
    /**
     * Replaces the business and starts an asynchronous fetch; the list and the host only change
     * when the fetch's callback runs, and business must be non-null at that point.
     */
    public void updateScreenData(Business business) {
        this.business = business;
        this.getPropertyInfoList();
    }

    /**
     * Runs from onCreateView before the view is returned. The add and continue handlers call
     * mListener directly, so setListener must come before the first tap.
     */
    public void init() {

        myContext = getContext();
        editSearch = parentView.findViewById(R.id.editSearch);
        textContinue = parentView.findViewById(R.id.textContinue);
        btnAddListing = parentView.findViewById(R.id.btnAddListing);
        recycleListing = parentView.findViewById(R.id.recycleListing);
        imageNext = parentView.findViewById(R.id.imageNext);

        btnAddListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onAddListing(null);
            }
        });

        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search text is trimmed, so "  villa " filters as "villa" and a box holding
                // only spaces shows every listing.
                String filter = editSearch.getText().toString().trim();
                updateListingList(filter);
            }
        });

        textContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    mListener.onContinueButtonPressed(business);
            }
        });
    }

    /**
     * Builds a new adapter and swipe listener on every call instead of notifying the old adapter,
     * so each filter change rebinds the whole list.
     */
    public void initListAdapter() {

        listingAdapter = new PropertyListingAdapter(filteredListing, myContext);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(myContext);
        recycleListing.setLayoutManager(mLayoutManager);
        recycleListing.setAdapter(listingAdapter);

        listingAdapter.setListener(new PropertyListingAdapter.OnAdapterListener() {
            @Override
            public void onRemove(String csListingId, int nPosition) {
                // The position from the adapter is an index into filteredListing, because the
                // adapter was built on that list.
                removeListing(csListingId, nPosition);
            }

            @Override
            public void onUpdate(String csListingId, int nPosition) {
            }

            @Override
            public void onOpenListing(PropertyListing propertyListing) {
                // Passes the tapped listing; the add-listing button passes null to the same host
                // call.
                mListener.onAddListing(propertyListing);
            }
        });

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
                    public void onDismissedBySwipeRight(RecyclerView
                                                                recyclerView, int[] reverseSortedPositions) {
                    }

                    @Override
                    public void onRightSwipe(int position) {

                    }
                });

        // getDimension returns pixels as a float and the cast truncates it; for example, a width
        // of 96.7 px stores -96 in nMaxLeftSwipe.
        int swipeableWidth = (int) getResources().getDimension(R.dimen.row_trash_bg_width);
        swipeTouchListener.nMaxLeftSwipe = -1 * swipeableWidth;
        // Without detaching the previous listener, each call would stack another touch listener on
        // the same RecyclerView.
        if (currentSwipeListener != null) {
            recycleListing.removeOnItemTouchListener(currentSwipeListener);
        }
        currentSwipeListener = swipeTouchListener;
        recycleListing.addOnItemTouchListener(swipeTouchListener);
    }

    public void getPropertyInfoList() {

        MyPropertyInfoList myPropertyInfoList = new MyPropertyInfoList(myContext);
        myPropertyInfoList.setListener(new MyPropertyInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<PropertyListing> listingList) {
                // The fetched list replaces business.propertyList outright, and the visible list
                // is reset to no filter even if the search box still holds text.
                business.propertyList = listingList;
                updateListingList("");
                // The host is told only after the visible list has been rebuilt from the new data.
                mListener.onUpdateListing(business);
            }
        });

        myPropertyInfoList.getPropertyInfoList(business.csId);

    }

    public void updateListingList(final String filter) {

        filteredListing.clear();

        // Case-insensitive substring test on csName, which must be non-null: filter "Villa" keeps
        // "Sea villa 2" but drops "Beach house".
        if (filter.length() > 0) {
            for (int i = 0; i < business.propertyList.size(); i++)  {

                PropertyListing listingModal = business.propertyList.get(i);
                if (listingModal.csName.toLowerCase().contains(filter.toLowerCase())) {
                    filteredListing.add(listingModal);
                }
            }
        } else {
            for (int i = 0; i < business.propertyList.size(); i++)  {
                PropertyListing listingModal = business.propertyList.get(i);
                filteredListing.add(listingModal);
            }
        }

        // The adapter is rebuilt on the refilled list, so the RecyclerView shows the new contents.
        initListAdapter();
    }

    /**
     * Sends the delete as a REAL_ESTATE post. Nothing changes locally until it reports success; on
     * failure the row stays where it was.
     */
    public void removeListing(final String csListingId, final int nPosition) {

        ListingOperations listingOperations = new ListingOperations(myContext);
        listingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
            @Override
            public void onOperationDone(boolean bSuccess) {
                if (bSuccess) {
                    // The row is dropped from filteredListing and the adapter at the same index to
                    // keep their counts equal. The same id is then removed from
                    // business.propertyList by csId, because with a filter active its index there
                    // can differ, e.g. visible row 0 may be entry 2 of the full list.
                    filteredListing.remove(nPosition);
                    listingAdapter.notifyItemRemoved(nPosition);
                    removeItemFromList(csListingId);
                    mListener.onUpdateListing(business);
                }
            }
        });

        listingOperations.RemoveListingMessage(AppConstants.REAL_ESTATE, csListingId, listing.ListingType.ePost);
    }

    public void removeItemFromList(String csId) {

        // Only the first entry whose csId matches (ignoring case) is removed. The break stops the
        // loop right after removal, so the shifted indices are never read, and no match leaves the
        // list unchanged.
        for (int i = 0; i < business.propertyList.size(); i++) {

            if (business.propertyList.get(i).csId.equalsIgnoreCase(csId)) {
                business.propertyList.remove(i);
                break;
            }
        }
    }

    /**
     * onUpdateListing receives the business after each fetch and after each successful delete.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Business business);
        void onAddListing(PropertyListing listing);
        void onUpdateListing(Business business);
    }
}
