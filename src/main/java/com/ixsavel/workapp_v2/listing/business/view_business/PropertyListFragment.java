/*
 * Shows a business's property listings in a non-scrolling list that can be filtered by name. A
 * host creates the fragment, gives it a listener with setListener and a Business with
 * setInitValues or updateScreenData. updateScreenData fetches the business's properties through
 * MyPropertyInfoList, stores them on the Business, refills filteredListing, and reports both the
 * updated Business and a computed list height back to the listener. The search button runs the
 * same filter with the typed text. init runs from onCreateView and sets myContext and the views,
 * so loading and filtering need the view to exist first.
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
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.property.MyPropertyInfoList;
import com.ixsavel.workapp_v2.listing.property.PropertyListing;
import com.ixsavel.workapp_v2.listing.property.view_property.ViewPropertyActivity;

import java.util.ArrayList;

public class PropertyListFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    RecyclerView recycleListing;
    ImageView imageNext;
    EditText editSearch;
    Business business;
    /**
     * A single list shared with every adapter built in initListAdapter; it is cleared and refilled
     * in place and never replaced.
     */
    ArrayList<PropertyListing> filteredListing = new ArrayList<>();
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private View parentView;
    private Context myContext;

    ViewPropertyListAdapter propertyListAdapter = null;

    public PropertyListFragment() {
    }

    /**
     * The framework keeps arguments set here when it recreates the fragment, and onCreate reads
     * them back.
     */
    public static PropertyListFragment newInstance(String param1, String param2) {
        PropertyListFragment fragment = new PropertyListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was made with the bare constructor, which leaves
        // mParam1 and mParam2 null.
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
        // init looks its views up in parentView, so it has to run after the inflate above.
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        // With no listener set, the press is dropped.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the Business; nothing is fetched or shown until updateScreenData or a search
     * runs.
     */
    public void setInitValues(Business _business) {
        business = _business;
    }

    public void updateScreenData(Business _business) {
        business = _business;
        getPropertyInfoList();
    }

    public void init() {
        myContext = getContext();
        recycleListing = parentView.findViewById(R.id.recycleListing);
        editSearch = parentView.findViewById(R.id.editSearch);
        editSearch.setHint(getString(R.string.id_search_auto));
        imageNext = parentView.findViewById(R.id.imageNext);

        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns an entry of only spaces into an empty query, which shows every
                // listing.
                String searchString = editSearch.getText().toString().trim();
                updateListingList(searchString);
            }
        });


        // Scrolling is off here and nested scrolling is off below, so the list depends on the host
        // to give it its full height. getPropertyInfoList reports that height through
        // updatedHeight.
        NonScrollLayoutManager layoutManager = new NonScrollLayoutManager(myContext);
        layoutManager.setScrollEnabled(false);
        recycleListing.setLayoutManager(layoutManager);
        recycleListing.setNestedScrollingEnabled(false);
    }

    /**
     * Every call builds a new adapter over filteredListing. It keeps the NonScrollLayoutManager
     * set in init().
     */
    public void initListAdapter() {
        OptionType optionType = new OptionType(business.csId, business.csName);
        propertyListAdapter = new ViewPropertyListAdapter(filteredListing, optionType, myContext);

        // init already set a layout manager, so this fallback applies only if none is present.
        if (recycleListing.getLayoutManager() == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(myContext);
            recycleListing.setLayoutManager(linearLayoutManager);
        }

        recycleListing.setAdapter(propertyListAdapter);

        propertyListAdapter.setListener(new ViewPropertyListAdapter.OnAdapterListener() {
            @Override
            public void onOpenListing(PropertyListing listing) {
                Intent intent = new Intent(myContext, ViewPropertyActivity.class);
                // ViewPropertyActivity receives the tapped listing's id under the "csPropertyId"
                // key.
                intent.putExtra("csPropertyId", listing.csId);
                myContext.startActivity(intent);
            }
        });
    }


    public void getPropertyInfoList() {
        MyPropertyInfoList myListing = new MyPropertyInfoList(myContext);
        myListing.setListener(new MyPropertyInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<PropertyListing> listings) {
                // The fetched list replaces the Business's own list. An empty query then copies
                // all of it into filteredListing before the listener gets the updated Business.
                business.propertyList = listings;
                updateListingList("");
                mListener.onUpdateListing(business);
                // The height is the row height from R.dimen.search_row_big, cast to whole pixels,
                // times the listing count, plus 75 dp in pixels. With 3 listings, 200 px rows and
                // dpToPx returning 150, it comes to 750.
                int recycleViewHeight = listings.size() * (int) myContext.getResources().getDimension(R.dimen.search_row_big) + CommonMethods.dpToPx(75, myContext);
                mListener.updatedHeight(recycleViewHeight);
            }
        });
        // The listener is attached before the request so the result callback has somewhere to go.
        myListing.getPropertyInfoList(business.csId);
    }

    public void updateListingList(String query) {
        // Cleared rather than reassigned because the current adapter reads this same list object.
        filteredListing.clear();
        int textLength = query.length();
        if (textLength > 0) {
            for (int i = 0; i < business.propertyList.size(); i++) {
                PropertyListing fInfo = business.propertyList.get(i);
                // Matching is a case-insensitive substring test on csName, so "villa" matches
                // "Sunny Villa" but not "Vila".
                if (fInfo.csName.toLowerCase().contains(query.toLowerCase())) {
                    filteredListing.add(fInfo);
                }
            }
        } else {
            for (int i = 0; i < business.propertyList.size(); i++) {
                PropertyListing fInfo = business.propertyList.get(i);
                filteredListing.add(fInfo);
            }

        }
        // A new adapter is built after each filter instead of notifying the old one of changes.
        initListAdapter();
    }

    /**
     * onUpdateListing receives the Business with its refreshed propertyList; updatedHeight
     * receives the list height in pixels.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onUpdateListing(Business business);

        void updatedHeight(int height);
    }
}
