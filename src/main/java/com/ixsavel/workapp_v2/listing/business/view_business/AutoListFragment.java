/*
 * Shows a business's autos in a non-scrolling RecyclerView and loads them page by page through
 * MyAutoInfoList. The host calls setInitValues and setListener, then, after the view exists,
 * updateScreenData; that clears business.autoList and requests the first page. Each reply is
 * appended to business.autoList and copied into filteredListing for a freshly built adapter. The
 * business and a computed pixel height then go to the listener so the host can size the list. A
 * search clears the list, swaps in a new loader and starts again with the trimmed text.
 * onBottomReached asks for the next page from the loaded count plus one until totalResults is
 * reached, then hides the loading row.
 */
package com.ixsavel.workapp_v2.listing.business.view_business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.auto.AutoListing;
import com.ixsavel.workapp_v2.listing.auto.MyAutoInfoList;
import com.ixsavel.workapp_v2.listing.auto.view_auto.ViewAutoActivity;
import com.ixsavel.workapp_v2.listing.business.Business;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass listing the autos of a business.
 * Use the {@link AutoListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AutoListFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View parentView;
    private View loadingLayout;
    private Context myContext;
    /**
     * Loader for the current search. Each search replaces it, and getAutoInfoList's callback
     * compares identities so replies to an older loader are recognised.
     */
    private MyAutoInfoList myAutoInfoList;

    ImageView imageNext;
    RecyclerView recycleListing;
    /**
     * Holds autoList, which accumulates every loaded page; the same object is handed back to the
     * host through onUpdateListing.
     */
    Business business;

    boolean isVisible;
    EditText editSearch;

    /**
     * The adapter's backing list. updateListingList refills this one instance in place and passes
     * it to each new adapter.
     */
    ArrayList<AutoListing> filteredListing = new ArrayList<>();
    ViewAutoListAdapter autoListAdapter = null;

    /**
     * Total count from the last reply; onBottomReached compares it with the loaded count to decide
     * whether another page exists.
     */
    private int totalResults = 0;
    /**
     * Pixel height stored after the previous reply, sent as previousHeight with the next one; it
     * starts at 0 and is not reset by a search.
     */
    private int scrollPreviousHeight = 0;

    /**
     * Trimmed text of the current search, reused for every page request; empty until the user
     * searches.
     */
    private String csSearchString = "";

    public AutoListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AutoListFragment.
     */
    public static AutoListFragment newInstance(String param1, String param2) {
        AutoListFragment fragment = new AutoListFragment();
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
        parentView = inflater.inflate(R.layout.fragment_business_item_list, container, false);

        init();

        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }
    public void setInitValues(Business business)
    {
        this.business = business;
    }
    /**
     * Must run after onCreateView, because getAutoInfoList uses the loader and context set up in
     * init. Clearing first makes the first reply replace the old list instead of extending it.
     */
    public void updateScreenData(Business business)
    {
        this.business = business;
        business.autoList.clear();
        getAutoInfoList();
    }
    public void init()
    {
        myContext = getContext();
        loadingLayout = parentView.findViewById(R.id.loadingLayout);
        recycleListing = (RecyclerView) parentView.findViewById(R.id.recycleListing);
        editSearch = (EditText) parentView.findViewById(R.id.editSearch);
        editSearch.setHint(getString(R.string.id_search_auto));

        imageNext = (ImageView) parentView.findViewById(R.id.imageNext);
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                csSearchString = editSearch.getText().toString().trim();
                // Clearing here keeps paging aligned with the new search, since onBottomReached
                // requests from the list size plus one.
                business.autoList.clear();
                // A new instance, so a page still loading for the previous search is ignored.
                myAutoInfoList = new MyAutoInfoList(myContext);
                getAutoInfoList();
            }
        });

        NonScrollLayoutManager nestedScrollLayoutManager  = new NonScrollLayoutManager(myContext);
        nestedScrollLayoutManager.setScrollEnabled(false);
        recycleListing.setLayoutManager(nestedScrollLayoutManager);
        recycleListing.setNestedScrollingEnabled(false);
        // Gives getAutoInfoList and onBottomReached a loader before any search; the search click
        // replaces it.
        myAutoInfoList = new MyAutoInfoList(myContext);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
    }
    /**
     * Builds a new adapter over filteredListing on every call. It keeps the non-scrolling layout
     * manager set in init.
     */
    public void initListAdapter()
    {
        OptionType optionType = new OptionType(business.csId, business.csName);
        autoListAdapter = new ViewAutoListAdapter(filteredListing, optionType, myContext);
        if (recycleListing.getLayoutManager() == null) {
            recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        }
        recycleListing.setAdapter(autoListAdapter);

        autoListAdapter.setListener(new ViewAutoListAdapter.OnAdapterListener() {
            @Override
            public void onOpenListing(AutoListing listing) {
                Intent openListingActivity = new Intent(myContext, ViewAutoActivity.class);
                // Opens the tapped auto in ViewAutoActivity, passing its csId under the key
                // csAutoId.
                openListingActivity.putExtra("csAutoId", listing.csId);
                myContext.startActivity(openListingActivity);
            }
        });
    }
    public void getAutoInfoList()
    {
        // The final local lets the anonymous listener remember which loader made this request. The
        // check below compares it by identity with the field, which a newer search may have
        // replaced.
        final MyAutoInfoList requestList = myAutoInfoList;
        myAutoInfoList.setListener(new MyAutoInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<AutoListing> list, int totalResults) {
                // Results of a replaced search are dropped.
                if (requestList != myAutoInfoList)
                    return;

                // Qualified because the callback parameter of the same name shadows the field.
                AutoListFragment.this.totalResults = totalResults;

                // Replies are appended, so the list grows by each page's size; updateListingList
                // then rebuilds filteredListing and the adapter from the whole list.
                AutoListFragment.this.business.autoList.addAll(list);
                updateListingList();

                mListener.onUpdateListing(business);

                // Pixel height is the search_row_big dimension times the loaded count plus 135 dp.
                // For example, with a 300 px row, 4 autos and dpToPx(135) = 405, it is 300*4+405 =
                // 1605.
                int height = (int)myContext.getResources().getDimension(R.dimen.search_row_big);
                height = height * AutoListFragment.this.business.autoList.size() + CommonMethods.dpToPx(135, myContext);

                mListener.updatedHeight(height, scrollPreviousHeight);

                // Stored for the next reply and computed differently: the search_big_row_height
                // integer in dp times the count, converted to pixels, without the 135 dp extra.
                scrollPreviousHeight = CommonMethods.dpToPx(myContext.getResources().getInteger(R.integer.search_big_row_height) * business.autoList.size(), myContext);
            }
        });

        // True only when the business type's option id equals Business.BUSINESS_AUTO; csOptionID
        // must be non-null, since equals is called on it.
        boolean isAuto = business.businessTypeOption.csOptionID.equals(Business.BUSINESS_AUTO);
        // Starts at 1 here; onBottomReached passes the loaded count plus one, e.g. 21 after 20
        // autos.
        myAutoInfoList.getAutoInfoList(business.csId, csSearchString, 1, false, isAuto);
    }

    public void onBottomReached()
    {
        // More pages remain while the reported total exceeds the loaded count; e.g. a total of 45
        // with 20 loaded requests from position 21.
        if(totalResults > business.autoList.size())
        {
            boolean isAuto = business.businessTypeOption.csOptionID.equals(Business.BUSINESS_AUTO);
            // Skips the request while the loader reports one in flight, so repeated bottom events
            // don't ask for the same page twice.
            if(!myAutoInfoList.isApiinProgress)
                myAutoInfoList.getAutoInfoList(business.csId, csSearchString, business.autoList.size() + 1, false, isAuto);
        }
        else
        {
            // With everything loaded, the loading row is hidden once; the visibility check stops
            // later bottom events from resending the height.
            if(loadingLayout.getVisibility() == View.VISIBLE)
            {
                loadingLayout.setVisibility(View.GONE);

                // Final height is search_big_row_height dp per auto plus 50 dp, each converted to
                // pixels, and is sent as both current and previous height. For example, 100 dp
                // rows and 45 autos give dpToPx(4500) + dpToPx(50).
                int height = myContext.getResources().getInteger(R.integer.search_big_row_height) * AutoListFragment.this.business.autoList.size();
                height = CommonMethods.dpToPx(height, myContext) + CommonMethods.dpToPx(50, myContext);

                mListener.updatedHeight(height, height);
            }
        }
    }

    public void updateListingList()
    {
        filteredListing.clear();
        for(int i=0; i<business.autoList.size(); i++)
        {
            AutoListing au = business.autoList.get(i);
            // Tags are stripped in place on the shared AutoListing objects, so business.autoList
            // ends up holding the cleaned text as well.
            au.csDescription = CommonMethods.replaceHTMLTags(au.csDescription);
            filteredListing.add(au);
        }

        // Each update builds a new adapter over the refilled list rather than notifying the
        // existing one.
        initListAdapter();
    }
    /**
     * Callbacks through which this fragment reports interaction events,
     * updated listings and its content height.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onUpdateListing(Business business);
        /**
         * Both heights are in pixels; previousHeight is the value the fragment computed for its
         * prior state.
         */
        void updatedHeight(int height, int previousHeight);
    }

}
