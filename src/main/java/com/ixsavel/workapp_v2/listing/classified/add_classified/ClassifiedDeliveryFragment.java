/*
 * Collects a classified's address, delivery options, listing visibility and payment gateway in one
 * wizard step. onCreateView runs init, which sets the context, builds the address, delivery and
 * visibility helpers, and creates a first spinner adapter; updateScreenData then loads the
 * Classified's values into them and starts an asynchronous gateway fetch. The fetch callback puts
 * a None option first, fills the spinner, selects the listing's gateway and asks the user to add
 * one when there are none. Spinner picks and the continue button write straight into the shared
 * Classified before it is passed to the host listener.
 */
package com.ixsavel.workapp_v2.listing.classified.add_classified;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.MyPaymentGateways;
import com.ixsavel.workapp_v2.account.PaymentGatewayActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.DeliveryOptions;
import com.ixsavel.workapp_v2.listing.classified.Classified;

import java.util.ArrayList;

public class ClassifiedDeliveryFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    View FragmentView;
    TextView text_continue;
    Context myContext;
    Classified classified;
    public DeliveryOptions deliveryOptions = null;
    public Country selectedCurrencyCountry = null;
    AddressView addressView = null;
    ListingVisibilityLayout listingVisibilityLayout = null;

    private OnFragmentInteractionListener mListener;
    private LinearLayout onlineTicketLayout;
    private Spinner spinnerPaymentGateway;
    /**
     * Spinner source list: spinner position i is entry i here, and once the gateway fetch returns,
     * the None option sits at index 0.
     */
    private ArrayList<OptionType> PaymentGatewayList = new ArrayList<>();
    /**
     * Created by initPaymentGateway; spinnerForPaymentGateway clears and refills it, so it must
     * exist before a gateway result arrives.
     */
    private ArrayAdapter<String> paymentGatewayAdapter = null;

    public ClassifiedDeliveryFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments Bundle, which the framework keeps on recreation, and
     * onCreate reads them back with the same keys.
     */
    public static ClassifiedDeliveryFragment newInstance(String param1, String param2) {
        ClassifiedDeliveryFragment fragment = new ClassifiedDeliveryFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_classified_delivery, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void setInitValues(Classified classified) {
        this.classified = classified;
    }

    /**
     * Needs init to have run, since it uses the helper views; each call starts a new gateway
     * fetch.
     */
    public void updateScreenData(Classified classified) {
        this.classified = classified;

        addressView.updateAddressInfo(classified.addressInfo);
        deliveryOptions.updateDeliveryInfo(classified.deliveryInfo);
        // A null visibility option keeps the picker's current choice, though the title is reset
        // below either way.
        if (classified.visibilityOption != null) {
            listingVisibilityLayout.loadVisibilityOption(classified.visibilityOption.csOptionID);
        }
        listingVisibilityLayout.setVisibilityTitle(myContext.getResources().getString(R.string.id_listing_visibility));
        getPaymentGatewayList();
    }

    public void getPaymentGatewayList() {
        MyPaymentGateways myPaymentGateways = new MyPaymentGateways(myContext);
        myPaymentGateways.setOnGetPaymentGateway(new MyPaymentGateways.MyPaymentGatewaysListener() {
            @Override
            public void onGetPaymentGatewayList(ArrayList<OptionType> list) {
                // Replaces the list with the fetched one; index 0 then gets the None option so
                // spinner positions match list indices.
                PaymentGatewayList = list;
                PaymentGatewayList.add(0, CommonMethods.getNoneOptionType(myContext));
                populatePaymentGateway();
            }
        });
        myPaymentGateways.getMyPaymentGateWays();

    }

    public void populatePaymentGateway() {
        if (PaymentGatewayList.size() > 0) {
            // A listing without a gateway, either null or with an empty ID, defaults to entry 0,
            // the None option.
            if(classified.userPaymentGateway ==null || classified.userPaymentGateway.csOptionID.length()==0) {
                classified.userPaymentGateway = PaymentGatewayList.get(0);
            }
            spinnerForPaymentGateway();
        }
        // Only the None entry: the user has no gateway yet.
        if (PaymentGatewayList.size() < 2) {
            // For example, two fetched gateways give [None, G1, G2], size 3, and no prompt; zero
            // give [None], size 1, and the dialog opens.
            confirmAddPaymentMethod();
        }


        initPaymentGateway();
    }

    public void initPaymentGateway() {
        paymentGatewayAdapter = new ArrayAdapter<String>(myContext,
                R.layout.spinner_text);
        // Position i maps straight to PaymentGatewayList.get(i), which relies on
        // spinnerForPaymentGateway adding names in list order.
        spinnerPaymentGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                classified.userPaymentGateway = PaymentGatewayList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    public void confirmAddPaymentMethod() {
        // Any exception while building or showing the dialog is printed and swallowed, so the step
        // goes on without the prompt.
        try {
            String messageBody = myContext.getResources().getString(R.string.id_you_dont_have_any_payment_gateway);
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(messageBody);
            builder.setTitle(myContext.getResources().getString(R.string.id_add_payment_gateway));
            builder.setPositiveButton(myContext.getResources().getString(R.string.id_yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(getActivity(), PaymentGatewayActivity.class);
                            // Because the fragment starts the activity, the result comes back to
                            // this fragment with request code INTENT_ADD_PAYMENT_GATEWAY.
                            startActivityForResult(intent, AppConstants.INTENT_ADD_PAYMENT_GATEWAY);
                            dialog.cancel();
                        }
                    });

            builder.setNegativeButton(myContext.getResources().getString(R.string.id_no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

            builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void spinnerForPaymentGateway() {
        // Clears the adapter before refilling, so repeated fetches do not duplicate names.
        paymentGatewayAdapter.clear();
        for (int i = 0; i < PaymentGatewayList.size(); i++) {
            paymentGatewayAdapter.add(PaymentGatewayList.get(i).csOptionName);
        }

        spinnerPaymentGateway.setAdapter(paymentGatewayAdapter);
        // Selection is applied after setAdapter, so the chosen position exists among the adapter's
        // items.
        loadPaymentGatewayOption();

    }

    public void loadPaymentGatewayOption() {
        // Matches gateways by ID, ignoring case, and takes the first match; if none matches, the
        // spinner keeps its current position, and a null gateway selects position 0.
        if (classified.userPaymentGateway != null) {
            for (int i = 0; i < PaymentGatewayList.size(); i++) {
                if (classified.userPaymentGateway.csOptionID.equalsIgnoreCase(PaymentGatewayList.get(i).csOptionID)) {
                    spinnerPaymentGateway.setSelection(i);
                    return;
                }
            }
        } else
            spinnerPaymentGateway.setSelection(0);
    }

    public void init() {

        // The activity serves as the context, and every helper below is built with it, so this
        // assignment must come first.
        myContext = getActivity();
        onlineTicketLayout = (LinearLayout) FragmentView.findViewById(R.id.onlineTicketLayout);
        spinnerPaymentGateway = (Spinner) FragmentView.findViewById(R.id.spinnerPaymentGateway);
        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        addressBarInit();
        deliveryBarInit();
        initVisibilitySpinner();
        // Creating the adapter here lets spinnerForPaymentGateway clear it when the first gateway
        // result comes in.
        initPaymentGateway();
    }

    public void initVisibilitySpinner() {
        listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View VisibilityLayout = FragmentView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(VisibilityLayout);
        listingVisibilityLayout.setVisibilityTitle(myContext.getResources().getString(R.string.id_listing_visibility));
    }

    public void addressBarInit() {
        addressView = new AddressView(myContext);
        View AddressLayout = FragmentView.findViewById(R.id.address_layout);
        addressView.AddressViewInit(AddressLayout);
    }

    public void deliveryBarInit() {
        deliveryOptions = new DeliveryOptions(myContext);
        View DeliveryLayout = FragmentView.findViewById(R.id.delivery_options_layout);
        deliveryOptions.DeliveryOptionsInit(DeliveryLayout);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_continue) {
            moveToNextScreen(true);
        } else if (id == R.id.gatewaySpinnerLayout) {
            // A click carrying the gateway row's ID opens the spinner's dropdown.
            spinnerPaymentGateway.performClick();
        }
    }

    /**
     * Nothing is validated here; true sends the listing on through onContinueButtonPressed, false
     * through onUpdate, and a listener must already be set.
     */
    public void moveToNextScreen(boolean id_action_continue) {
        classified = getClassifiedInfoForDelivery();
        if (id_action_continue)
            mListener.onContinueButtonPressed(classified);
        else
            mListener.onUpdate(classified);
    }

    /**
     * Writes the helper views' values into the shared classified and returns the same instance;
     * userPaymentGateway stays as the spinner last set it.
     */
    public Classified getClassifiedInfoForDelivery() {
        classified.addressInfo = addressView.getAddressInfo();
        classified.deliveryInfo = deliveryOptions.getDeliveryInfo();
        classified.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;
        return classified;
    }

    /**
     * Callbacks the host implements; this fragment calls only onContinueButtonPressed and
     * onUpdate.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(Classified info);

        void onUpdate(Classified info);

        void onTimerCancel();
    }
}
