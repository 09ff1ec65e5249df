/*
 * Shows the details of one ordered item: its name, unit price, delivery price, quantity and a
 * computed subtotal, with each money value followed by the item's currency code. onCreateView
 * inflates the layout and init looks up the TextViews, so updateScreenData may only be called
 * after the view exists. It then stores the item and fills every field.
 */
package com.ixsavel.workapp_v2.settings.transaction.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.OrderItem;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.shoping_cart.classes.WACart;

public class ItemInfoFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    View FragmentView;
    Context myContext;
    TextView textItemName, textItemPrice, textDeliveryPrice, textItemQuantity, textOrderSubTotal;
    OrderItem currentItem;

    private OnFragmentInteractionListener mListener;

    public ItemInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Stores both strings in the arguments Bundle, which onCreate reads back; Android keeps a
     * fragment's arguments when it recreates the fragment, so these values outlive a configuration
     * change.
     */
    public static ItemInfoFragment newInstance(String param1, String param2) {
        ItemInfoFragment fragment = new ItemInfoFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_settings_transaction_iteminfo, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener)
    {   mListener = listener;   }

    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(WACart wacart);
        void onFragmentInteraction(Uri uri);
    }

    public void updateScreenData(OrderItem orderItem)
    {
        currentItem = orderItem;
        textItemName.setText(orderItem.csItemName);
        textItemPrice.setText(orderItem.csItemPrice + " " + orderItem.csCurrencyCode);
        textDeliveryPrice.setText(orderItem.csDeliveryPrice + " " + orderItem.csCurrencyCode);
        // csQuantity is a String here (it is also passed as the String quantity below), so setText
        // shows it as text rather than treating it as a resource id.
        textItemQuantity.setText(orderItem.csQuantity );
        textOrderSubTotal.setText(calculateOrderSubtotal(orderItem.csItemPrice, orderItem.csQuantity, orderItem.csDeliveryPrice) + " " + orderItem.csCurrencyCode);
    }

    public void init()
    {
        myContext = getActivity();
        textItemName = FragmentView.findViewById(R.id.textItemName);
        textItemPrice = FragmentView.findViewById(R.id.textItemPrice);
        textDeliveryPrice = FragmentView.findViewById(R.id.textDeliveryPrice);
        textItemQuantity = FragmentView.findViewById(R.id.textItemQuantity);
        textOrderSubTotal = FragmentView.findViewById(R.id.textOrderSubTotal);
    }

    /**
     * Parses the three strings as doubles and returns price times quantity plus delivery, rounded
     * to two decimals; for example "12.50", "3" and "4.00" give 37.5 + 4, shown as "41.50". A
     * non-numeric string throws NumberFormatException and a null throws NullPointerException, and
     * %.2f uses the default locale, so the decimal separator may be a comma.
     */
    String calculateOrderSubtotal(String itemPrice, String quantity, String deliveryPrice){
        return String.format("%.2f",(Double.parseDouble(itemPrice)*Double.parseDouble(quantity))+Double.parseDouble(deliveryPrice));
    }

}
