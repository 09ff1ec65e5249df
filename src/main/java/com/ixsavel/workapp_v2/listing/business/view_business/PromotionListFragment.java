/*
 * Shows one business's promotions in a list that does not scroll by itself, with a name search and
 * no share actions. The host passes in the Business and a listener, then calls updateScreenData.
 * That logs the product count and starts an asynchronous promotion load. The result replaces
 * business.promotionList, refilters and hands the Business back through onUpdateListing. Each
 * refilter builds a new adapter, measures the list, and reports a height through updatedHeight.
 * The adapter can also report a height of its own through onSetHeight, so the host may receive
 * more than one height.
 */
package com.ixsavel.workapp_v2.listing.business.view_business;

import android.content.Context;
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

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.NonScrollLayoutManager;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.promotion.MyPromotionList;
import com.ixsavel.workapp_v2.listing.promotion.PromotionInfo;
import com.ixsavel.workapp_v2.listing.promotion.manage_promotion.PromotionListingAdapter;

import java.util.ArrayList;

public class PromotionListFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View parentView;
    private String mParam1, mParam2;
    /**
     * Taken from getContext in init; loading and adapter creation need it, so they only work after
     * onCreateView.
     */
    private Context myContext;
    RecyclerView recycleListing;
    EditText editSearch;
    ImageView imageNext;
    /**
     * Cleared and refilled in place on each refilter and given to each new adapter.
     */
    ArrayList<PromotionInfo> filteredListing = new ArrayList<>();
    PromotionListingAdapter promotionListingAdapter = null;
    private OnFragmentInteractionListener mListener;
    /**
     * Shared with the host; the load callback writes promotionList into it.
     */
    Business business;

    public PromotionListFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PromotionListFragment.
     */
    public static PromotionListFragment newInstance(String param1, String param2) {
        PromotionListFragment fragment = new PromotionListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the plain constructor was used; both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view; init searches this
        // root for its children.
        parentView = inflater.inflate(R.layout.fragment_business_item_list, container, false);
        init();
        return parentView;
    }

    /**
     * Calls the listener only when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(PromotionListFragment.OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Stores the business without loading anything.
     */
    public void setInitValues(Business business) {
        this.business = business;
    }

    public void updateScreenData(Business business) {
        this.business = business;
        // business.productInfoList must be non-null, because its size is read here even though
        // this screen lists promotions.
        Logger.errorLog("ItemInfo List size = " + business.productInfoList.size());

        getPromotionList();
    }

    /**
     * Must run after inflation, since every view is looked up in parentView.
     */
    public void init() {
        myContext = getContext();
        recycleListing = parentView.findViewById(R.id.recycleListing);
        editSearch = parentView.findViewById(R.id.editSearch);
        editSearch.setHint(getString(R.string.id_search_auto));
        imageNext = parentView.findViewById(R.id.imageNext);
        imageNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimmed so a blank query shows every promotion.
                String searchString = editSearch.getText().toString().trim();
                updateListingList(searchString);
            }
        });
        // Scrolling is off on the manager and nested scrolling is off on the view, so the rows
        // move with the enclosing layout.
        NonScrollLayoutManager manager = new NonScrollLayoutManager(myContext);
        manager.setScrollEnabled(false);
        recycleListing.setLayoutManager(manager);
        recycleListing.setNestedScrollingEnabled(false);
    }

    /**
     * Runs on every refilter and replaces the adapter. The null check keeps the non-scrolling
     * manager set in init.
     */
    public void initPromoListAdapter() {
        promotionListingAdapter = new PromotionListingAdapter(filteredListing, true, myContext);
        if (recycleListing.getLayoutManager() == null) {
            recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        }
        recycleListing.setAdapter(promotionListingAdapter);
        promotionListingAdapter.setListener(new PromotionListingAdapter.OnAdapterListener() {
            @Override
            public void onSetHeight(int height) {
                // Heights reported by the adapter reach the host with CommonMethods.dpToPx(50,
                // myContext) added.
                mListener.updatedHeight(height + CommonMethods.dpToPx(50, myContext));
            }
            @Override
            public void onOpenListing(PromotionInfo promoInfo) {
            }

            @Override
            public void onRemove(String title, int pos) {
            }

            @Override
            public void onUpdate(String title, int pos) {
            }
        });
        // Measures with the current width fixed and the height unbounded, so the measured height
        // can cover all rows instead of a clipped window.
        recycleListing.measure(View.MeasureSpec.makeMeasureSpec(recycleListing.getWidth(),
                View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        // The measured height plus CommonMethods.dpToPx(60, myContext) goes straight to the host.
        // mListener must be set before any refilter.
        mListener.updatedHeight(recycleListing.getMeasuredHeight() + CommonMethods.dpToPx(60, myContext));
    }

    /**
     * The listener is registered before requesting by business.csId; results arrive only through
     * that callback.
     */
    public void getPromotionList() {
        MyPromotionList promoList = new MyPromotionList(myContext);
        promoList.setListener(new MyPromotionList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<PromotionInfo> promotionInfoList) {
                business.promotionList = promotionInfoList;
                // Refilters with an empty query first, so the host is told about the Business
                // after the new list is drawn.
                updateListingList("");
                mListener.onUpdateListing(business);
            }
        });
        promoList.getPromotionList(business.csId);
    }

    /**
     * Keeps promotions whose csName contains the query ignoring case, so "sale" matches "Summer
     * Sale". An empty query copies all of them. business.promotionList must be non-null.
     */
    public void updateListingList(String searchString) {
        filteredListing.clear();
        if (searchString.length() > 0) {
            for (int i = 0; i < business.promotionList.size(); i++) {
                PromotionInfo listing = business.promotionList.get(i);
                if (listing.csName.toLowerCase().contains(searchString.toLowerCase())) {
                    filteredListing.add(listing);
                }
            }
        } else {
            for (int i = 0; i < business.promotionList.size(); i++) {
                PromotionInfo listing = business.promotionList.get(i);
                filteredListing.add(listing);
            }
        }
        initPromoListAdapter();
    }

    /**
     * onUpdateListing receives the refreshed Business, and updatedHeight receives the pixel
     * heights computed in initPromoListAdapter.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onUpdateListing(Business business);
        void updatedHeight(int height);
    }
}
