/*
 * Edits a business's digital shop on a screen built inside a fragment. onCreateView inflates the
 * layout and calls init, which builds a DigitalShopView over the embedded view and wires the
 * continue button. On continue, the delivery info from that view is checked for the charges its
 * option requires. It is then copied, with the contact and payment-gateway details, into the
 * shared Business and saved through AddEditBusiness, and success goes to the listener's
 * onUpdateBusiness. Adding a payment method opens PaymentGatewayActivity, and on RESULT_OK the
 * view reloads its gateway list.
 */
package com.ixsavel.workapp_v2.listing.product.add_product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.DigitalShop;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.PaymentGatewayActivity;
import com.ixsavel.workapp_v2.listing.business.AddEditBusiness;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.product.DigitalShopView;

public class ManageDigitalShopFragment extends Fragment
{
    /**
     * Called without a null check when a save succeeds, so setListener must be called before
     * continue can be pressed.
     */
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private View parentView;
    private Context myContext;

    LayoutInflater inflater;
    /**
     * Holds the caller's Business reference, not a copy, so the fields written on continue change
     * the caller's object too.
     */
    Business business;

    /**
     * Stays null until init runs from onCreateView, which is why updateScreenData checks it before
     * touching the view.
     */
    public DigitalShopView digitalShopView = null;


    public static ManageDigitalShopFragment newInstance(String param1, String param2) {
        ManageDigitalShopFragment fragment = new ManageDigitalShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ManageDigitalShopFragment() {}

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
        // init reads parentView, so the inflated view must be stored before init is called.
        parentView = inflater.inflate(R.layout.fragment_manage_digital_shop, container, false);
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

    /**
     * Only stores the reference and touches no views, so it can be called before onCreateView; the
     * continue handler dereferences this business.
     */
    public void setInitValues(Business business)
    {
        this.business = business;
    }

    /**
     * Before the view is built, only the reference is stored; afterwards the digital shop and team
     * members are also pushed into DigitalShopView.
     */
    public void updateScreenData(Business business)
    {
        this.business = business;
        if(digitalShopView != null)
            digitalShopView.updateDigitalShopView(business.digitalShop, business.teamMembers);
    }

    TextView text_continue;

    public void init()
    {
        myContext = getContext();


        // This inflater comes from the system service and is handed to DigitalShopView to build
        // its content inside the embedded view.
        inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        text_continue = parentView.findViewById(R.id.text_continue);

        // The continue handler below reads digitalShopView without a null check, so the view must
        // be built here first.
        businessViewInit();

        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                DeliveryInfo deliveryOption = digitalShopView.getDeliveryInfo();

                // Country-wide charges are required for both COUNTRY_WIDE and
                // COUNTRY_WIDE_INTERNATIONAL, matched case-insensitively. For example, the
                // combined option with empty country-wide charges shows the message and returns
                // before the international check.
                if(deliveryOption.deliveryOption != null
                        && ((deliveryOption.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE)
                                || (deliveryOption.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)))))
                {
                    if(deliveryOption.csCountryWideCharges.length() <= 0)
                    {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_country_wide_charges_missing), myContext);
                        return;
                    }
                }

                // International charges are required for INTERNATIONAL and the combined option, so
                // the combined option must pass both checks.
                if(deliveryOption.deliveryOption != null
                        && ((deliveryOption.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL)
                        || (deliveryOption.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)))))
                {
                    if(deliveryOption.csInternationalCharges.length() <= 0)
                    {
                        CommonMethods.showMessageBox("", getResources().getString(R.string.id_international_charges_missing), myContext);
                        return;
                    }
                }

                // Creates the digital shop on first setup so that the three assignments below have
                // a target.
                if(business.digitalShop == null)
                {
                    business.digitalShop = new DigitalShop();
                }
                business.digitalShop.deliveryInfo = deliveryOption;
                business.digitalShop.contactInfo = digitalShopView.getContactInfo();
                business.digitalShop.userPaymentGateway = digitalShopView.getPaymentGateway();

                // The save runs only after both charge checks pass and all three fields are set.
                addDigitalShop();
            }
        });
    }

    public void businessViewInit()
    {
        digitalShopView = new DigitalShopView(myContext);
        View digitalView = parentView.findViewById(R.id.id_manage_digital_shop_view);

        digitalShopView.DigitalShopInit(digitalView, inflater);

        digitalShopView.setListener(new DigitalShopView.OnDigitalShopViewListener() {
            @Override
            public void onAddPaymentMethod()
            {
                Intent intent = new Intent(getActivity(), PaymentGatewayActivity.class);
                // The request code must match the check in onActivityResult.
                startActivityForResult(intent, AppConstants.INTENT_ADD_PAYMENT_GATEWAY);
            }
        });


    }

    /**
     * Saves through AddEditBusiness over the current business. onError does nothing here, so only
     * a successful update reaches the listener.
     */
    public void addDigitalShop()
    {
        AddEditBusiness addEditBusiness = new AddEditBusiness(myContext, business);
        addEditBusiness.setListener(new AddEditBusiness.AddEditInfoListener() {
            @Override
            public void onUpdate(Business business)
            {
                mListener.onUpdateBusiness(business);
            }

            @Override
            public void onError(String error) {}
        });
        addEditBusiness.addDigitalShopInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Needs both the matching request code and RESULT_OK, so a cancelled payment screen leaves
        // the gateway list as it was.
        if(requestCode == AppConstants.INTENT_ADD_PAYMENT_GATEWAY && resultCode == Activity.RESULT_OK)
        {
            digitalShopView.getPaymentGatewayList();
        }
    }

    public interface OnFragmentInteractionListener
    {
        void onUpdateBusiness(Business business);

        void onFragmentInteraction(Uri uri);
    }
}
