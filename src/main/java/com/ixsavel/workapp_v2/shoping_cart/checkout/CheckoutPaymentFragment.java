/*
 * Payment step of checkout: lets the buyer choose how to pay one seller, using a spinner.
 * updateScreenData takes the cart, starts from the seller's stored buyer gateway and rebuilds the
 * options. With a seller gateway, the options are the saved gateway if one is set, then the
 * seller's gateway, then pay-to-seller; without one, pay-to-seller is the only option. The option
 * names fill an ArrayAdapter on the spinner, a spinner selection sets selectedPaymentGateway, and
 * getUpdatedCartFromPayment writes that choice into the cart and passes the cart to the host.
 * init, run from onCreateView, must come before updateScreenData because it finds the spinner.
 */
package com.ixsavel.workapp_v2.shoping_cart.checkout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.shoping_cart.classes.WACart;
import com.ixsavel.xRefData.CommonXRefMethods;

import java.util.ArrayList;

public class CheckoutPaymentFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    Spinner spinnerPaymentGateway;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context myContext;
    LinearLayout gatewaySpinnerLayout;
    WACart waCart = null;


    /**
     * Kept parallel to the spinner adapter: spinner index i shows the name of entry i, which the
     * selection listener and loadPaymentGatewayOption rely on.
     */
    ArrayList<OptionType> PaymentGatewayList = new ArrayList<>();
    ArrayAdapter<String> paymentGatewayAdapter = null;
    /**
     * Current choice; it starts as the seller's stored buyer gateway and changes with each spinner
     * selection.
     */
    public OptionType selectedPaymentGateway = null;

    public CheckoutPaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CheckoutPaymentFragment.
     */
    public static CheckoutPaymentFragment newInstance(String param1, String param2) {
        CheckoutPaymentFragment fragment = new CheckoutPaymentFragment();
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
        parentView = inflater.inflate(R.layout.fragment_checkout_payment, container, false);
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

    public void setInitValues(WACart waCart) {
        this.waCart = waCart;
    }


    public void init() {
        myContext = getContext();
        gatewaySpinnerLayout = parentView.findViewById(R.id.gatewaySpinnerLayout);
        spinnerPaymentGateway = (Spinner) parentView.findViewById(R.id.spinnerPaymentGateway);
        // A tap anywhere on the surrounding layout opens the spinner's dropdown.
        gatewaySpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerPaymentGateway.performClick();
            }
        });
    }

    public void updateScreenData(WACart waCart) {
        this.waCart = waCart;
        // Set before the list is rebuilt, so if no option matches, the earlier choice stays in
        // place.
        selectedPaymentGateway = waCart.waSeller.buyerPaymentGateway;
        getPaymentGatewayList();
    }

    public void getPaymentGatewayList() {
        // Cleared first so repeated updateScreenData calls do not stack duplicate options.
        PaymentGatewayList.clear();
        // A seller gateway with a null or empty ID counts as absent and leads to the
        // pay-to-seller-only branch.
        if (waCart.waSeller.sellerPaymentGateway.csOptionID != null && !waCart.waSeller.sellerPaymentGateway.csOptionID.equals("")) {
            // The saved gateway goes first, so it becomes the default entry 0 when the buyer has
            // no stored choice.
            if (waCart.waSeller.savedPaymentgateway.csOptionID != null && !waCart.waSeller.savedPaymentgateway.csOptionID.equals("")) {
                PaymentGatewayList.add(waCart.waSeller.savedPaymentgateway);
            }
            PaymentGatewayList.add(waCart.waSeller.sellerPaymentGateway);
            PaymentGatewayList.add(CommonXRefMethods.getPaymentGateway(AppConstants.PAY_TO_SELLER, myContext));
            // The pay-to-seller entry's ID is replaced with PAY_TO_SELLER_CHANGED_ID, and that is
            // the ID a stored buyer choice must match in loadPaymentGatewayOption.
            PaymentGatewayList.get(PaymentGatewayList.size() - 1).csOptionID = AppConstants.PAY_TO_SELLER_CHANGED_ID;
        } else {
            PaymentGatewayList.clear();
            PaymentGatewayList.add(CommonXRefMethods.getPaymentGateway(AppConstants.PAY_TO_SELLER, myContext));
            PaymentGatewayList.get(0).csOptionID = AppConstants.PAY_TO_SELLER_CHANGED_ID;
        }
        initPaymentGateway();
    }

    public void initPaymentGateway() {
        paymentGatewayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        paymentGatewayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        // Selections made later by setSelection or by the user go through this listener and keep
        // selectedPaymentGateway in step with the spinner.
        spinnerPaymentGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                selectedPaymentGateway = PaymentGatewayList.get(position);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        populatePaymentGateway();
    }

    public void populatePaymentGateway() {
        // Both branches of getPaymentGatewayList add the pay-to-seller entry, so the list is never
        // empty when called from there.
        if (PaymentGatewayList.size() > 0)
            spinnerForPaymentGateway();
    }


    public void spinnerForPaymentGateway() {
        // Names are re-added in list order to keep the adapter parallel to PaymentGatewayList.
        paymentGatewayAdapter.clear();
        for (int i = 0; i < PaymentGatewayList.size(); i++) {
            paymentGatewayAdapter.add(PaymentGatewayList.get(i).csOptionName);
        }
        spinnerPaymentGateway.setAdapter(paymentGatewayAdapter);
        loadPaymentGatewayOption();
    }


    public void loadPaymentGatewayOption() {
        // Matching is by ID, ignoring case, and stops at the first match; with no match the
        // spinner selection is left alone and selectedPaymentGateway keeps the stored buyer
        // gateway.
        if (waCart.waSeller.buyerPaymentGateway != null) {
            for (int i = 0; i < PaymentGatewayList.size(); i++) {
                if (waCart.waSeller.buyerPaymentGateway.csOptionID.equalsIgnoreCase(PaymentGatewayList.get(i).csOptionID)) {
                    selectedPaymentGateway = PaymentGatewayList.get(i);
                    spinnerPaymentGateway.setSelection(i);
                    return;
                }
            }
        } else {
            // With no stored buyer choice, entry 0 is selected: the saved gateway if present,
            // otherwise the seller's gateway or pay-to-seller.
            spinnerPaymentGateway.setSelection(0);
        }
    }

    public void getUpdatedCartFromPayment() {
        if (waCart != null) {
            // Overwrites the seller's buyer gateway in place; with no cart nothing is stored and
            // the host is not called.
            waCart.waSeller.buyerPaymentGateway = selectedPaymentGateway;
            mListener.onContinueButtonPressed(waCart);
        }
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(WACart waCart);
    }
}
