/*
 * Overview step of checkout: lists one seller's items through CheckOutItemsAdapter and keeps the
 * seller total and cart total current. initListAdapter runs both from init and from
 * updateScreenData, and the adapter's callbacks come back here. A quantity change or item removal
 * calls updateSellerAndCartTotal, and a seller left with no items is passed to the host through
 * onSellerRemoved. Totals use the currencyRate map supplied by updateCurrencyRates, and the new
 * cart total goes to the host through onUpdateCartTotal. The WACart comes from the host and is
 * changed in place, not copied.
 */
package com.ixsavel.workapp_v2.shoping_cart.checkout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.shoping_cart.MyCheckout;
import com.ixsavel.workapp_v2.shoping_cart.adapter.CheckOutItemsAdapter;
import com.ixsavel.workapp_v2.shoping_cart.classes.WACart;
import com.ixsavel.workapp_v2.shoping_cart.classes.WAOrderItem;

import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CheckoutOverviewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CheckoutOverviewFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    Context myContext;
    RecyclerView recycleListing;
    View FragmentView = null;
    /**
     * Replaced on every initListAdapter call, and updateSellerAndCartTotal notifies whichever
     * adapter is current.
     */
    CheckOutItemsAdapter checkOutItemsAdapter;
    MyCheckout myCheckout;
    WACart waCart;

    /**
     * Maps an item's currency code to the factor that converts its prices into the cart total; it
     * starts empty until updateCurrencyRates replaces it.
     */
    HashMap<String, Double> currencyRate = new HashMap<>();

    public CheckoutOverviewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CheckoutOverviewFragment.
     */
    public static CheckoutOverviewFragment newInstance(String param1, String param2) {
        CheckoutOverviewFragment fragment = new CheckoutOverviewFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_checkout_overview, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void setInitValues(WACart waCart) {
        this.waCart = waCart;
    }

    public void updateScreenData(WACart waCart) {
        this.waCart = waCart;
        initListAdapter();
    }

    public void init() {
        myContext = getActivity();
        recycleListing = FragmentView.findViewById(R.id.recycleListing);
        initListAdapter();
    }

    public void initListAdapter() {
        // When init runs before any cart is set, no adapter is attached and the list stays empty
        // until updateScreenData.
        if (waCart != null && waCart.waSeller != null) {
            checkOutItemsAdapter = new CheckOutItemsAdapter(waCart.waSeller, waCart.csCurrencyCode, myContext);
            // Item removal and quantity edits both arrive here through the adapter, since the
            // adapter calls onQuantityChanged after removing an item.
            checkOutItemsAdapter.setOnSellerUpdatedListener(new CheckOutItemsAdapter.onSellerUpdatedListener() {
                @Override
                public void onSellerRemoved(String csSellerID) {
                    mListener.onSellerRemoved(csSellerID);
                }

                @Override
                public void onQuantityChanged() {
                    // The check passes for an empty map too; only a null passed to
                    // updateCurrencyRates skips the recomputation.
                    if (currencyRate != null) {
                        updateSellerAndCartTotal();
                    }
                }
            });
            recycleListing.setLayoutManager(new LinearLayoutManager(myContext));
            recycleListing.setAdapter(checkOutItemsAdapter);
        }
    }


    /**
     * Nothing is edited on this step beyond what the adapter already changed in the seller, so the
     * same cart is handed on.
     */
    public void getUpdatedCartFromOverView() {
        if (waCart != null) {
            mListener.onContinueButtonPressed(waCart);
        }
    }

    // Recomputes the seller total in item currency and the cart total converted with currencyRate
    void updateSellerAndCartTotal() {
        // Worked case: one item with quantity "2", price "150", delivery "20" and rate 0.5 gives
        // sellerPrice 300, TotalPrice 320 and cartTotal 150 + 10 = 160; a non-numeric string makes
        // the parse calls throw NumberFormatException.
        double TotalPrice = 0.0;
        // Holds only the current item's line value; each pass assigns it again rather than adding
        // to it.
        double sellerPrice = 0.0;
        double cartTotal = 0.0;
        for (int i = 0; i < waCart.waSeller.orderItemList.size(); i++) {
            WAOrderItem waOrderItem = waCart.waSeller.orderItemList.get(i);

            int qty = Integer.parseInt(waOrderItem.csItemQty);
            double itemValue = Double.parseDouble(waOrderItem.csItemPrice);
            double deliveryCharges = Double.parseDouble(waOrderItem.deliveryInfo.csCountryWideCharges);
            sellerPrice = itemValue * qty;
            // The rate is looked up by each item's own currency code, so items from one seller may
            // convert at different rates.
            double ratePrice = currencyRate.get(waOrderItem.csCurrencyCode);
            TotalPrice += sellerPrice + deliveryCharges;
            cartTotal += sellerPrice * ratePrice + deliveryCharges * ratePrice;
        }
        // "%.0f" rounds to a whole number with no decimals, for example 319.6 becomes "320".
        waCart.waSeller.csSellerItemValue = String.format("%.0f", TotalPrice);
        // Rebinds the rows so the seller header shows the new csSellerItemValue.
        checkOutItemsAdapter.notifyDataSetChanged();
        String strTotal = String.format("%.0f", cartTotal);
        waCart.csCartTotal = strTotal;
        mListener.onUpdateCartTotal(waCart.csCartTotal);

    }

    public void updateCurrencyRates(HashMap<String, Double> currencyRate) {
        this.currencyRate = currencyRate;
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onUpdateCartTotal(String title);

        void onContinueButtonPressed(WACart waCart);

        void onSellerRemoved(String sellerID);
    }
}
