/*
 * Lists a business's products with search, open, add and remove actions. updateScreenData stores
 * the Business and calls getProductList. That method loads the products for business.csId through
 * MyProductInfoList, stores them in business.productInfoList and shows the full list.
 * updateProductList refills filteredListing, which every adapter shares, by case-insensitive name
 * match, then rebuilds the adapter and swipe listener. Removal goes through ListingOperations and,
 * once complete, drops the item from both lists before notifying the listener. Add, open and
 * continue are forwarded to the listener.
 */
package com.ixsavel.workapp_v2.listing.product.add_product;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.SwipeableRecyclerViewTouchListener;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.listing;
import com.ixsavel.workapp_v2.listing.product.MyProductInfoList;
import com.ixsavel.workapp_v2.listing.product.ProductListing;

import java.util.ArrayList;

public class ManageProductFragment extends Fragment
{
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private View parentView;
    private Context myContext;

    /**
     * Set by setInitValues or updateScreenData. The search, remove and continue handlers
     * dereference it and its productInfoList without null checks, so both must be set before those
     * handlers run.
     */
    Business business;

    TextView textContinue;
    EditText editSearch;
    ImageView imageNext;

    RelativeLayout btnAddListing;
    RecyclerView recycleListing;
    /**
     * Replaced on every updateProductList, so removeListing's callback notifies whichever adapter
     * is current when the removal completes.
     */
    ProductListingAdapter productListingAdapter = null;
    /**
     * The same list instance is handed to each new adapter; it is cleared and refilled in place,
     * never reassigned.
     */
    ArrayList<ProductListing> filteredListing = new ArrayList<>();
    /**
     * Remembers the attached swipe listener so initListAdapter can detach it first; otherwise each
     * rebuild would stack another touch listener on the RecyclerView.
     */
    private SwipeableRecyclerViewTouchListener activeSwipeListener = null;
    public ManageProductFragment()
    {
    }

    public static ManageProductFragment newInstance(String param1, String param2) {
        ManageProductFragment fragment = new ManageProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_manage_product, container, false);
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

    public void setInitValues(Business business)
    {
        this.business = business;
    }

    public void updateScreenData(Business business)
    {
        this.business = business;

        // Dereferences productInfoList, so the Business passed in must already carry a non-null
        // list, even though getProductList replaces it afterwards.
        Logger.errorLog("ItemInfo List size = " + this.business.productInfoList.size());
        getProductList();
    }

    public void init()
    {
        myContext = getContext();

        textContinue = parentView.findViewById(R.id.textContinue);
        editSearch = parentView.findViewById(R.id.editSearch);

        btnAddListing = parentView.findViewById(R.id.btnAddListing);
        recycleListing = parentView.findViewById(R.id.recycleListing);

        imageNext = parentView.findViewById(R.id.imageNext);
        // The next icon reruns the same trimmed filter that typing triggers.
        imageNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String strSearch = editSearch.getText().toString().trim();
                updateProductList(strSearch);
            }
        });

        btnAddListing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A null listing asks the listener for a new product, while onOpenListing passes
                // an existing one.
                mListener.onAddProduct(null);
            }
        });

        // The list is filtered again on every text change; the text is read from the field itself,
        // which holds the same text as s.
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String strSearch = editSearch.getText().toString().trim();
                updateProductList(strSearch);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mListener.onContinueButtonPressed(business);
            }
        });
    }

    /**
     * Runs after every filter change, creating a new adapter, layout manager and swipe listener
     * each time.
     */
    public void initListAdapter()
    {
        productListingAdapter = new ProductListingAdapter(filteredListing, myContext);
        recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
        recycleListing.setAdapter(productListingAdapter);

        productListingAdapter.setListener(new ProductListingAdapter.OnAdapterListener() {
            @Override
            public void onUpdate(String csListingId, int nPosition) {
            }

            @Override
            public void onOpenListing(ProductListing listing)
            {
                mListener.onAddProduct(listing);
            }

            @Override
            public void onRemove(String csListingId, int nPosition) {
                removeListing(csListingId, nPosition);
            }
        });

        // Both swipe directions are allowed, but the dismiss callbacks are empty. In this class,
        // rows leave the list only through the adapter's onRemove path.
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

        // Stored as negative because it limits leftward travel. For example, a dimension of 80.6
        // px is truncated to 80 and stored as -80.
        swipeTouchListener.nMaxLeftSwipe = ((int)getResources().getDimension(R.dimen.row_trash_bg_width)) * (-1);
        if (activeSwipeListener != null)
            recycleListing.removeOnItemTouchListener(activeSwipeListener);
        activeSwipeListener = swipeTouchListener;
        recycleListing.addOnItemTouchListener(swipeTouchListener);
    }

    public void getProductList()
    {
        // The list arrives through the callback. It replaces business.productInfoList and is shown
        // unfiltered, even if the search field still holds text.
        MyProductInfoList myProductInfoList = new MyProductInfoList(myContext);
        myProductInfoList.setListener(new MyProductInfoList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<ProductListing> myAutoList)
            {
                business.productInfoList = myAutoList;
                updateProductList("");
            }
        });
        myProductInfoList.getInfoList(business.csId);
    }
    public void updateProductList(String strSearch)
    {
        // Cleared in place so that an adapter already holding this list sees the new contents.
        filteredListing.clear();
        // An empty search shows every product. Otherwise both sides are lowercased, so "mug"
        // matches "Coffee Mug".
        if(strSearch.length() > 0)
        {
            for(int i = 0; i < business.productInfoList.size(); i++)
            {
                ProductListing listing = business.productInfoList.get(i);
                if(listing.csName.toLowerCase().contains(strSearch.toLowerCase()))
                {
                    filteredListing.add(listing);
                }
            }
        }
        else
        {
            for(int i = 0; i < business.productInfoList.size(); i++)
            {
                ProductListing listing = business.productInfoList.get(i);
                filteredListing.add(listing);
            }
        }

        initListAdapter();
    }

    public void removeListing(String csListingId, int nPosition)
    {
        ListingOperations listingOperations = new ListingOperations(myContext);
        // Captured by position now, while nPosition still matches the visible list.
        final ProductListing removedItem = filteredListing.get(nPosition);
        listingOperations.setListener(new ListingOperations.APostListingOperationsListener() {
            @Override
            public void onOperationDone(boolean bComplete)
            {
                if (bComplete)
                {
                    // The row is looked up again by object, since the filter may have changed
                    // before the callback arrives.
                    int nIndex = filteredListing.indexOf(removedItem);
                    if (nIndex >= 0)
                    {
                        filteredListing.remove(nIndex);
                        productListingAdapter.notifyItemRemoved(nIndex);
                    }

                    // The business list is updated by id, independent of whether the row was still
                    // shown in the filtered view.
                    removeItemFromList(csListingId);
                    mListener.onUpdateListing(business);
                }
            }
        });

        // Starts the removal; the callback above runs only when the operation reports completion.
        listingOperations.RemoveListingMessage(AppConstants.PRODUCT, csListingId, listing.ListingType.eProduct);
    }

    /**
     * Removes only the first entry whose csId matches ignoring case; with no match the list is
     * left unchanged.
     */
    public void removeItemFromList(String csId)
    {
        for(int i = 0; i < business.productInfoList.size(); i++)
        {
            if(business.productInfoList.get(i).csId.equalsIgnoreCase(csId))
            {
                business.productInfoList.remove(i);
                break;
            }
        }
    }

    public interface OnFragmentInteractionListener
    {
        void onUpdateListing(Business business);
        void onContinueButtonPressed(Business business);
        void onAddProduct(ProductListing listing);
        void onFragmentInteraction(Uri uri);
    }
}
