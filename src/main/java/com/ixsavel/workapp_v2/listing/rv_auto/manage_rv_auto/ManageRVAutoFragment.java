/*
 * Shows a business's RV/auto listings in a searchable list with swipeable rows, and passes add,
 * edit, continue and update events to a host listener. The host supplies the business through
 * setInitValues or updateScreenData; updateScreenData fetches the listings through
 * MyRVAutoInfoList, stores them on business.rvAutoList and rebuilds the list on screen.
 * updateListingList copies the matching entries into filteredListing, which the adapter reads
 * directly, and it recreates the adapter and swipe listener each time. A removal runs
 * ListingOperations and, on success, drops the row from both filteredListing and
 * business.rvAutoList before telling the host. init runs from onCreateView and must come before
 * the other methods, because they use the views and context it looks up.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.manage_rv_auto;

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
import com.ixsavel.workapp_v2.listing.rv_auto.MyRVAutoInfoList;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoListing;

import java.util.ArrayList;

public class ManageRVAutoFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Host callback, set through setListener before the screen is used; the click and data
     * callbacks below call it directly.
     */
    private OnFragmentInteractionListener mListener;
    private View parentView;
    EditText editSearch;
    TextView textContinue;
    RelativeLayout btnAddListing;
    ImageView imageNext;
    private Context myContext;
    RecyclerView recycleListing;
    ProgressDialog progressDialog;
    /**
     * The business owns the full rvAutoList, while filteredListing holds only the subset currently
     * shown.
     */
    Business business;
    /**
     * The same list object is handed to every RVAutoListingAdapter built here, so clearing or
     * removing entries here changes what the adapter shows.
     */
    ArrayList<RVAutoListing> filteredListing = new ArrayList<>();
    RVAutoListingAdapter autoListingAdapter=null;
    /**
     * Kept so the previous swipe listener can be detached when the adapter is rebuilt; without it,
     * every rebuild would add another listener to the RecyclerView.
     */
    SwipeableRecyclerViewTouchListener lastSwipeTouchListener = null;
    public ManageRVAutoFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the two strings into the fragment arguments, which the framework restores when it
     * recreates the fragment.
     */
    public static ManageRVAutoFragment newInstance(String param1, String param2) {
        ManageRVAutoFragment fragment = new ManageRVAutoFragment();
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
        parentView = inflater.inflate(R.layout.fragment_manage_rv, container, false);
        // init must run after parentView is assigned, because every view lookup goes through it.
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
     * Only stores the business. Nothing is listed until updateScreenData or a search fills
     * filteredListing.
     */
    public void setInitValues(Business business) {
        this.business = business;
    }
    /**
     * Replaces the business and starts an asynchronous reload. The screen refresh happens later,
     * in the getAutoInfoList callback.
     */
    public void updateScreenData(Business business) {
        this.business = business;
        getAutoInfoList();
    }
    public void init()
    {
        // The cached context is used later to build the adapter, the layout manager and the
        // network helpers.
        myContext = getContext();
        editSearch = parentView.findViewById(R.id.editSearch);
        textContinue = parentView.findViewById(R.id.textContinue);
        btnAddListing = parentView.findViewById(R.id.btnAddListing);
        recycleListing = parentView.findViewById(R.id.recycleListing);
        imageNext = parentView.findViewById(R.id.imageNext);
        btnAddListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing null asks the host for an empty form for a new listing, unlike
                // onOpenListing, which passes an existing item.
                mListener.onAddListing(null);
            }
        });
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, so a search that is only spaces becomes empty and shows
                // every listing.
                String csKeyword = editSearch.getText().toString().trim();
                updateListingList(csKeyword);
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
     * Builds a fresh adapter over filteredListing on every call, wires the row callbacks to this
     * fragment, and replaces the swipe touch listener.
     */
    public void initAutoListAdapter(){
        autoListingAdapter = new RVAutoListingAdapter(filteredListing,myContext);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(myContext);
        recycleListing.setLayoutManager(mLayoutManager);
        recycleListing.setAdapter(autoListingAdapter);
        autoListingAdapter.setListener(new RVAutoListingAdapter.OnAdapterListener() {
            @Override
            public void onUpdate(String csListingId, int nPosition) {

            }

            @Override
            public void onOpenListing(RVAutoListing autoListingInformation) {
                mListener.onAddListing(autoListingInformation);
            }

            @Override
            public void onRemove(String csListingId, int nPosition) {
                removeListing(csListingId,nPosition);
            }
        });
        // Any row may be swiped either way; the dismiss and right-swipe callbacks do nothing here,
        // so a swipe changes no data.
        SwipeableRecyclerViewTouchListener swipeTouchListener =new SwipeableRecyclerViewTouchListener(recycleListing,new SwipeableRecyclerViewTouchListener.SwipeListener() {
            @Override
            public boolean canSwipeLeft(int position) {
                return true;
            }

            @Override
            public boolean canSwipeRight(int position) {
                return true;
            }

            @Override
            public void onDismissedBySwipeLeft(androidx.recyclerview.widget.RecyclerView recyclerView, int[] reverseSortedPositions) {

            }

            @Override
            public void onDismissedBySwipeRight(androidx.recyclerview.widget.RecyclerView recyclerView, int[] reverseSortedPositions) {

            }

            @Override
            public void onRightSwipe(int i) {

            }
        });
        // Sets nMaxLeftSwipe to the negated row_trash_bg_width dimension, truncated to an int; for
        // example, 80.6px gives -80.
        swipeTouchListener.nMaxLeftSwipe = -1 * (int)getResources().getDimension(R.dimen.row_trash_bg_width);
        // Detaches the listener from the previous build before adding the new one.
        if (lastSwipeTouchListener != null) {
            recycleListing.removeOnItemTouchListener(lastSwipeTouchListener);
        }
        lastSwipeTouchListener = swipeTouchListener;
        recycleListing.addOnItemTouchListener(swipeTouchListener);
    }
    /**
     * The callback stores the fetched list on business.rvAutoList, resets the filter to show
     * everything (which rebuilds the adapter), then notifies the host. nCount is not read.
     */
    public void getAutoInfoList()
    {
        MyRVAutoInfoList autoInfoList = new MyRVAutoInfoList(myContext);
        autoInfoList.setListener(new MyRVAutoInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<RVAutoListing> autoListingInformationList,int nCount) {
                business.rvAutoList = autoListingInformationList;
                updateListingList("");
                mListener.onUpdateListing(business);
            }
        });
        // Reads business.csId, so a business must have been supplied first.
        autoInfoList.getAutoInfoList(business.csId,"",0,true);
    }
    /**
     * Rebuilds filteredListing from business.rvAutoList. A non-empty keyword keeps names that
     * contain it, ignoring case; for example, "ford" keeps "Ford F-150" and drops "Chevy Tahoe".
     * An empty keyword copies every entry. Every csName must be non-null.
     */
    public void updateListingList(String csKeyword){
        // Clearing first keeps repeated searches from piling up results.
        filteredListing.clear();
        if(csKeyword.length() > 0) {
            for (int i = 0; i < business.rvAutoList.size(); i++) {
                RVAutoListing autoListingInformation = business.rvAutoList.get(i);
                if (autoListingInformation.csName.toLowerCase().contains(csKeyword.toLowerCase())) {
                    filteredListing.add(autoListingInformation);
                }
            }
        }else {
            for (int i = 0; i < business.rvAutoList.size(); i++) {
                RVAutoListing autoListingInformation = business.rvAutoList.get(i);
                filteredListing.add(autoListingInformation);
            }
        }
        initAutoListAdapter();
    }
    /**
     * Asks ListingOperations to delete the listing by id. Only a successful result changes the
     * local lists and notifies the host.
     */
    public void removeListing(String csListingId,int nPosition)
    {
        ListingOperations listingOperations = new ListingOperations(myContext);
        listingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
            @Override
            public void onOperationDone(boolean isDone) {
                if(isDone){
                    // nPosition indexes filteredListing, which is the adapter's list, not
                    // business.rvAutoList, so the full list is cleaned by id below. The data is
                    // removed before notifyItemRemoved so the adapter's count already matches.
                    filteredListing.remove(nPosition);
                    autoListingAdapter.notifyItemRemoved(nPosition);
                    removeItemFromList(csListingId);
                    mListener.onUpdateListing(business);
                }
            }
        });
        listingOperations.RemoveListingMessage(AppConstants.RV_POST,csListingId, listing.ListingType.ePost);
    }
    /**
     * Scans in order, compares csId ignoring case, removes only the first match and stops. If
     * nothing matches, the list is unchanged.
     */
    public void removeItemFromList(String csListingId)
    {
        for(int i=0;i<business.rvAutoList.size();i++){

            RVAutoListing rvAutoListing = business.rvAutoList.get(i);
            if(rvAutoListing.csId.equalsIgnoreCase(csListingId)){
                business.rvAutoList.remove(i);
                break;
            }
        }
    }
    /**
     * Contract the host implements to receive this screen's events.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Business business);
        void onUpdateListing(Business business);
        void onAddListing(RVAutoListing autoListingInformation);
    }
}
