/*
 * Delivery step of checkout: edits one seller's contact details, delivery address and delivery
 * instructions inside a WACart. onCreateView inflates the layout, and init then wraps parts of it
 * in an AddressView and a ContactLayout. updateScreenData copies the seller's stored values into
 * those widgets, and getUpdatedCartFromDelivery writes the edited values back into the same WACart
 * and hands it to the host through onContinueButtonPressed. updateScreenData uses the widgets
 * built in init, so onCreateView must have run first; setInitValues only stores the cart.
 */
package com.ixsavel.workapp_v2.shoping_cart.checkout;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.shoping_cart.classes.WACart;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CheckoutDeliveryFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class CheckoutDeliveryFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    Context myContext;
    /**
     * Filled in init from the activity's system service and passed to ContactLayout; the
     * onCreateView parameter of the same name hides this field inside that method.
     */
    LayoutInflater inflater = null;
    View FragmentView = null;
    AddressView addressView = null;
    ContactLayout contactLayout = null;
    ListingVisibilityLayout listingVisibilityLayout = null;
    EditText editDescription;
    /**
     * Cart being edited; it stays null until setInitValues or updateScreenData supplies it.
     */
    WACart waCart;

    public CheckoutDeliveryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CheckoutDeliveryFragment.
     */
    public static CheckoutDeliveryFragment newInstance(String param1, String param2) {
        CheckoutDeliveryFragment fragment = new CheckoutDeliveryFragment();
        Bundle args = new Bundle();
        // Arguments go in a Bundle because the framework restores a fragment's arguments when it
        // re-creates the fragment through the empty constructor.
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
        FragmentView = inflater.inflate(R.layout.fragment_checkout_delivery, container, false);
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
        // Contact info is pushed only when the seller has some; otherwise the layout keeps
        // whatever it already shows.
        if (waCart.waSeller.contactInfo != null) {
            contactLayout.updateContactInfo(waCart.waSeller.contactInfo);
        }

        addressView.setFocusAutoCompleteText();
        addressView.updateAddressInfo(waCart.waSeller.addressInfo);
        editDescription.setText(waCart.waSeller.csDeliveryInstructions);
    }

    public void init() {
        myContext = getActivity();
        // getActivity returns the host while the fragment is attached, which holds during
        // onCreateView, the only caller of init shown here.
        this.inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        editDescription = FragmentView.findViewById(R.id.editDescription);
        addressBarInit();
        contactInfoInit();
    }

    public void addressBarInit() {
        addressView = new AddressView(myContext);
        // Puts the address widget in its cart mode before AddressViewInit builds the views from
        // address_layout.
        addressView.setAddressChangesForCart(true);
        View addressRow = FragmentView.findViewById(R.id.address_layout);

        addressView.AddressViewInit(addressRow);
        // Street options are hidden and postal-code options shown, so the delivery address is
        // entered through the postal-code fields.
        addressView.hideStreetOptions();
        addressView.showPostalCodeOptions();

    }

    public void contactInfoInit() {
        contactLayout = new ContactLayout(myContext);
        View contactInfoRow = FragmentView.findViewById(R.id.id_contact_layout);

        contactLayout.ContactLayoutInit(contactInfoRow, inflater);
        // Of the contact fields, only phone and email stay visible; email is made editable and
        // both get checkout-specific labels from string resources.
        contactLayout.hideEnquiryLayout();
        contactLayout.hideContactNameLayout();
        contactLayout.hideContactPhoneLayout();
        contactLayout.hideWebsiteLayout();
        contactLayout.hideContactNameLayout();
        contactLayout.setEmailEnable();
        contactLayout.setPhoneLabel(getResources().getString(R.string.id_contact_phone_number));
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
    }

    public void getUpdatedCartFromDelivery() {
        // With no cart, nothing is written and the host is not called.
        if (waCart != null) {
            waCart.waSeller.contactInfo = contactLayout.getContactInfo();
            waCart.waSeller.addressInfo = addressView.getAddressInfo();
            // Instructions are trimmed, so input made only of spaces is stored as an empty string.
            waCart.waSeller.csDeliveryInstructions = editDescription.getText().toString().trim();
            mListener.onContinueButtonPressed(waCart);
        }
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed( WACart waCart);

    }
}
