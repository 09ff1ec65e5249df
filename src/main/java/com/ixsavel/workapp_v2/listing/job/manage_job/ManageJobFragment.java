/*
 * Lists a business's job listings with a name filter, add and open actions, and swipe-to-remove,
 * and reports changes back to its host. updateScreenData stores the business and fetches its jobs.
 * The result is saved into business.jobList, copied into filteredListing by updateListingList, and
 * shown through a newly built adapter. Removing a row calls the server first, and only then drops
 * the listing from both lists and reports the changed business. The host must call setListener,
 * and the business must be set, before the buttons or fetches are used; fetching also needs init
 * to have run for the context.
 */
package com.ixsavel.workapp_v2.listing.job.manage_job;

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

import com.ixsavel.utils.ListingOperations;
import com.ixsavel.utils.SwipeableRecyclerViewTouchListener;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.job.JobListing;
import com.ixsavel.workapp_v2.listing.job.MyJobInfoList;
import com.ixsavel.workapp_v2.listing.listing;

import java.util.ArrayList;

public class ManageJobFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView textContinue;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;

    private View parentView;
    private Context myContext;
    EditText editSearch;
    RelativeLayout btnAddListing;
    RecyclerView recycleListing;
    /**
     * Working list shown by the adapter. It is cleared and refilled from business.jobList, which
     * stays the full set.
     */
    ArrayList<JobListing> filteredListing = new ArrayList<>();
    ImageView imageNext;
    ProgressDialog progressDialog;
    JobListingAdapter jobListingAdapter = null;
    Business business;
    /**
     * Kept so initListAdapter can detach the previous swipe listener; without that, each rebuild
     * would add one more listener to the same RecyclerView.
     */
    private SwipeableRecyclerViewTouchListener currentSwipeListener;

    public ManageJobFragment() {
        // Required empty public constructor
    }

    public static ManageJobFragment newInstance(String param1, String param2) {
        ManageJobFragment fragment = new ManageJobFragment();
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
        parentView = inflater.inflate(R.layout.fragment_manage_job, container, false);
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

    /**
     * Only stores the business; nothing is fetched until updateScreenData.
     */
    public void setInitValues(Business business) {
        this.business = business;
    }

    /**
     * Needs myContext from init, so call it only after onCreateView.
     */
    public void updateScreenData(Business business) {
        this.business = business;
        getJobInfoList();
    }

    /**
     * Wires the buttons only; the list adapter is built later, when data arrives through
     * updateListingList.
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
                // Passes null here, whereas opening a row passes that row's JobListing.
                mListener.onAddListing(null);
            }
        });
        // Filtering runs only when this icon is tapped, not as the text changes, and the search
        // text is trimmed first.
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchString = editSearch.getText().toString().trim();
                updateListingList(searchString);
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
     * Rebuilt on every filter, giving a new adapter over the same filteredListing list and a new
     * swipe listener.
     */
    public void initListAdapter() {
        jobListingAdapter = new JobListingAdapter(filteredListing, myContext);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(myContext);
        recycleListing.setLayoutManager(layoutManager);
        recycleListing.setAdapter(jobListingAdapter);
        jobListingAdapter.setListener(new JobListingAdapter.OnAdapterListener() {
            @Override
            public void onRemove(final String csListingId, final int position) {
                removeListing(csListingId, position);
            }

            @Override
            public void onOpenListing(JobListing jobInfo) {
                mListener.onAddListing(jobInfo);
            }

            @Override
            public void onUpdate(String csListingId, int position) {
            }
        });
        final SwipeableRecyclerViewTouchListener swipeTouchListener =
                new SwipeableRecyclerViewTouchListener(recycleListing,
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
                            public void onRightSwipe(int pos) {
                            }
                        });
        // The left swipe limit is the negative width of the trash background. The cast binds to
        // getDimension before the multiply, so a width of 72.5 px becomes 72 and then -72.
        swipeTouchListener.nMaxLeftSwipe = (int) getResources().getDimension(R.dimen.row_trash_bg_width) * -1;
        if (currentSwipeListener != null) {
            recycleListing.removeOnItemTouchListener(currentSwipeListener);
        }
        currentSwipeListener = swipeTouchListener;
        recycleListing.addOnItemTouchListener(swipeTouchListener);
    }

    /**
     * Each call starts a new request. The callback replaces business.jobList and reloads with an
     * empty filter, so any search text is dropped and the full list is shown.
     */
    public void getJobInfoList() {
        MyJobInfoList myListing = new MyJobInfoList(myContext);
        myListing.setListener(new MyJobInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<JobListing> jobInfoList) {
                business.jobList = jobInfoList;
                updateListingList("");
                mListener.onUpdateListing(business);
            }
        });
        myListing.getListingInfoList(business.csId);
    }

    /**
     * Matching is a case-insensitive substring test on csName, and an empty string shows every
     * job. For example, searching "dev" keeps "Web Developer" but not "Driver". business.jobList
     * must be non-null.
     */
    public void updateListingList(String searchString) {
        filteredListing.clear();
        if (searchString.length() > 0) {
            for (int i = 0; i < business.jobList.size(); i++) {
                JobListing jobInfo = business.jobList.get(i);
                if (jobInfo.csName.toLowerCase().contains(searchString.toLowerCase()))
                    filteredListing.add(jobInfo);
            }
        } else {
            for (int i = 0; i < business.jobList.size(); i++) {
                JobListing jobInfo = business.jobList.get(i);
                filteredListing.add(jobInfo);
            }
        }
        initListAdapter();
    }

    /**
     * Nothing changes locally until the server call reports back.
     */
    public void removeListing(String csListingId, final int nPosition) {
        ListingOperations listingOperations = new ListingOperations(myContext);
        listingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
            @Override
            public void onOperationDone(boolean bResult) {
                if (bResult) {
                    // The row is found by id in the filtered list, because the list may have
                    // changed before the server confirmed. Nothing is removed when bResult is
                    // false.
                    for (int i = 0; i < filteredListing.size(); i++) {
                        if (filteredListing.get(i).csId.equalsIgnoreCase(csListingId)) {
                            filteredListing.remove(i);
                            jobListingAdapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                    removeItemFromList(csListingId);
                    mListener.onUpdateListing(business);
                }
            }
        });
        listingOperations.RemoveListingMessage(ListingOptions.getJobOption(myContext).csOptionID, csListingId, listing.ListingType.ePost);
    }

    /**
     * Ids are compared ignoring case, and only the first match is removed.
     */
    public void removeItemFromList(String csId) {
        for (int i = 0; i < business.jobList.size(); i++) {
            JobListing listing = business.jobList.get(i);
            if (listing.csId.equalsIgnoreCase(csId)) {
                business.jobList.remove(i);
                break;
            }
        }
    }

    /**
     * onUpdateListing receives the business after each fetch and after each successful removal.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onAddListing(JobListing jobInfo);

        void onContinueButtonPressed(Business business);

        void onUpdateListing(Business business);
    }

}
