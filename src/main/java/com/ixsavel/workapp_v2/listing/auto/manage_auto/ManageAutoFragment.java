/*
 * Lists a business's auto listings in a RecyclerView and supports name search, opening a listing
 * to add or edit it, removing a listing, and continuing. updateScreenData stores the business and
 * fetches its listings. The result goes into business.autoList, is copied into filteredListing and
 * is sent back to the host through onUpdateListing. filteredListing is the list object given to
 * every AutoListingAdapter, and each search rebuilds the adapter. Most handlers call mListener
 * without a null check, so setListener must come before any load or click.
 */
package com.ixsavel.workapp_v2.listing.auto.manage_auto;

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
import com.ixsavel.workapp_v2.listing.auto.AutoListing;
import com.ixsavel.workapp_v2.listing.auto.MyAutoInfoList;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.listing;

import java.util.ArrayList;

public class ManageAutoFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context myContext;
    EditText editSearch;
    RelativeLayout btnAddListing;
    RecyclerView recycleListing;
    /**
     * Cleared and refilled in place, so the adapter always sees the same list object.
     */
    ArrayList<AutoListing> filteredListing = new ArrayList<>();
    AutoListingAdapter autoListingAdapter = null;
    Business business;
    ImageView imageNext;
    ProgressDialog progressDialog;
    TextView textContinue;
    /**
     * Kept so the previous swipe listener can be removed before a new one is added.
     */
    SwipeableRecyclerViewTouchListener swipeTouchListener = null;

    public ManageAutoFragment() {
    }

    
    public static ManageAutoFragment newInstance(String param1, String param2) {
        ManageAutoFragment fragment = new ManageAutoFragment();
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
        parentView = inflater.inflate(R.layout.fragment_manage_auto, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }

    /**
     * Stores the business without loading its listings; updateScreenData does the load.
     */
    public void setInitValues( Business business){
        this.business = business;
    }

    /**
     * business must be non-null and have csId and businessTypeOption set, because the fetch reads
     * them.
     */
    public void updateScreenData( Business business){
        this.business = business;
        getAutoInfoList();
    }

    /**
     * Sets up the views and click handlers only; the list adapter is created by the first
     * updateListingList call.
     */
    public void init() {
        myContext = getContext();
        editSearch = (EditText) parentView.findViewById(R.id.editSearch);
        btnAddListing = (RelativeLayout) parentView.findViewById(R.id.btnAddListing);
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
        imageNext = (ImageView) parentView.findViewById(R.id.imageNext);
        textContinue = (TextView) parentView.findViewById(R.id.textContinue);

        btnAddListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null means a new listing; onOpenListing passes an existing one.
                mListener.onAddListing(null);
            }
        });

        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search text is trimmed, so a blank query shows every listing.
                String search = editSearch.getText().toString().trim();
                updateListingList(search);
            }
        });

        textContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onContinueButtonPressed(business);
            }
        });

    }


    /**
     * Runs after every filter, each time creating a new adapter and layout manager over
     * filteredListing.
     */
    public void initAutoListAdapter() {
        autoListingAdapter = new AutoListingAdapter(filteredListing, myContext);
        recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        recycleListing.setAdapter(autoListingAdapter);

        autoListingAdapter.setListener(new AutoListingAdapter.OnAdapterListener() {
            @Override
            public void onRemove(String csListingId, int nPosition) {
                removeListing(csListingId, nPosition);
            }

            @Override
            public void onUpdate(String csListingId, int nPosition) {

            }

            @Override
            public void onOpenListing(AutoListing autoInformation) {
                mListener.onAddListing(autoInformation);
            }
        });


        // All swipe callbacks here do nothing; the listener is configured only through
        // nMaxLeftSwipe.
        final SwipeableRecyclerViewTouchListener listener = new SwipeableRecyclerViewTouchListener(recycleListing, new SwipeableRecyclerViewTouchListener.SwipeListener() {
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
        // getDimension returns pixels as a float; the value is truncated, then negated, so a width
        // of 96.7px gives -96.
        listener.nMaxLeftSwipe = ((int) getResources().getDimension(R.dimen.row_trash_bg_width)) * -1;
        // Without this step, every search would add another touch listener to the same
        // RecyclerView.
        if (swipeTouchListener != null) {
            recycleListing.removeOnItemTouchListener(swipeTouchListener);
        }
        swipeTouchListener = listener;
        recycleListing.addOnItemTouchListener(listener);
    }

    public void getAutoInfoList() {
        MyAutoInfoList myAutoInfoList = new MyAutoInfoList(myContext);
        myAutoInfoList.setListener(new MyAutoInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<AutoListing> myList, int entity) {
                // Replaces the whole list and shows every listing, whatever text is in the search
                // box.
                business.autoList = myList;
                updateListingList("");
                mListener.onUpdateListing(business);
            }
        });
        // The last argument is true only when the business type option id equals
        // Business.BUSINESS_AUTO.
        myAutoInfoList.getAutoInfoList(business.csId, "", 0, true, business.businessTypeOption.csOptionID.equals(Business.BUSINESS_AUTO));
    }


    /**
     * Keeps listings whose csName contains the query, ignoring case, and keeps their order. For
     * example, "civ" keeps "Honda Civic" and drops "Corolla". An empty query copies every listing.
     */
    public void updateListingList(String query) {
        filteredListing.clear();
        if (query.length() > 0) {
            AutoListing autoListing;
            for (int i = 0; i < business.autoList.size(); i++) {
                autoListing = business.autoList.get(i);
                if (autoListing.csName.toLowerCase().contains(query.toLowerCase())) {
                    filteredListing.add(autoListing);
                }
            }
        } else {
            AutoListing autoListing;
            for (int i = 0; i < business.autoList.size(); i++) {
                autoListing = business.autoList.get(i);
                filteredListing.add(autoListing);
            }
        }
        initAutoListAdapter();
    }

    /**
     * The row is removed only after ListingOperations reports success, and nothing changes on
     * failure. nPosition is an index into filteredListing, which is the list the adapter shows.
     */
    public  void removeListing(final String csListingId, final int nPosition) {
        ListingOperations listingOperations = new ListingOperations(myContext);
        listingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
            @Override
            public void onOperationDone(boolean bResult) {
                if (bResult) {
                    // nPosition is an int, so remove(int) removes by index, not by object.
                    filteredListing.remove(nPosition);
                    autoListingAdapter.notifyItemRemoved(nPosition);
                    // The master list is searched by id because indexes in filteredListing differ
                    // from those in business.autoList while a search is active.
                    removeItemFromList(csListingId);
                    mListener.onUpdateListing(business);
                }
            }
        });
        listingOperations.RemoveListingMessage(AppConstants.AUTO, csListingId, listing.ListingType.ePost);
    }

    /**
     * Removes only the first listing whose id matches, ignoring case; break ends the loop right
     * after the removal. Without a match the list is unchanged.
     */
    public  void removeItemFromList(String csListingId) {
        for (int i = 0; i < business.autoList.size(); i++) {
            if (business.autoList.get(i).csId.equalsIgnoreCase(csListingId)) {
                business.autoList.remove(i);
                break;
            }
        }
    }
    /**
     * The host implements this; onFragmentInteraction is called only through onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onAddListing(AutoListing autoInformation);
        void onContinueButtonPressed(Business business);
        void onUpdateListing(Business business);
    }


}
