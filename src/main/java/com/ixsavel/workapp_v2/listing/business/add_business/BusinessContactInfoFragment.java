/*
 * Shows the contact and address step of adding a business. It uses a ContactLayout set up for
 * business phone, email and website, and an AddressView without street options. The host supplies
 * the Business through setInitValues or updateScreenData and a listener through setListener.
 * Tapping continue copies address and contact info from both views into that Business and passes
 * it to continueButtonPressed, with no validation. Both views are built in onCreateView.
 */
package com.ixsavel.workapp_v2.listing.business.add_business;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressView;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.business.Business;

/**
 * A simple {@link Fragment} subclass for the contact info of a business.
 * Interaction events go to the
 * {@link BusinessContactInfoFragment.OnFragmentInteractionListener} set with setListener.
 * Use the {@link BusinessContactInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusinessContactInfoFragment extends Fragment implements View.OnClickListener
{

    /**
     * Created in contactInfoInit when the view is built; it is null before then.
     */
    public ContactLayout contactLayout = null;
    AddressView addressView = null;
    /**
     * Owned by the host and changed in place by getBusinessInfoForContact.
     */
    Business business;


    private OnFragmentInteractionListener mListener;
    private View parentView;
    LayoutInflater inflater;
    private Context parentContext;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView text_continue;

    private String mParam1;
    private String mParam2;

    public BusinessContactInfoFragment() {
        // Required empty public constructor
    }
    public static BusinessContactInfoFragment newInstance(String param1, String param2) {
        BusinessContactInfoFragment fragment = new BusinessContactInfoFragment();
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
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_business_contact_info, container, false);
        // Must follow inflation, because init looks up its views inside parentView.
        init();

        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }


    public void setInitValues(Business business)
    {
        this.business = business;

    }

    public void init()
    {
        parentContext = getContext();
        inflater = (LayoutInflater) parentContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        contactInfoInit();
        addressBarInit();


    }
    public void contactInfoInit()
    {

        contactLayout = new ContactLayout(parentContext);
        View layout = parentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(layout, inflater);

        // Keeps only the business-level phone, email and website inputs and relabels them; the
        // enquiry, contact-name and contact-phone parts are hidden.
        contactLayout.hideEnquiryLayout();
        contactLayout.hideContactNameLayout();
        contactLayout.hideContactPhoneLayout();
        contactLayout.showPhoneLayout();
        contactLayout.setEmailEnable();
        contactLayout.setPhoneLabel(getResources().getString(R.string.id_business_phone));
        contactLayout.setEmailLabel(getResources().getString(R.string.id_business_email));
        contactLayout.setWebsiteLabel(getResources().getString(R.string.id_business_website));
    }

    public void addressBarInit()
    {
        addressView = new AddressView(parentContext);
        View addressLayout = parentView.findViewById(R.id.address_layout);
        addressView.AddressViewInit(addressLayout);
        // Hides the street options of the address form for this step.
        addressView.hideStreetOptions();

    }
    /**
     * Touches the views directly, so it needs the view to exist; it does not wait for it the way
     * the basic-info step does. A null contactInfo or addressInfo leaves the current view values
     * in place.
     */
    public void updateScreenData(Business business)
    {
        this.business = business;
        if (business.contactInfo!=null)
         contactLayout.updateContactInfo(business.contactInfo);
        if (business.addressInfo!=null)
            addressView.updateAddressInfo(business.addressInfo);
    }


    /**
     * Callbacks that pass interaction events of this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
        public void continueButtonPressed(Business business);

    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        switch(id)
        {
            case R.id.text_continue:
                moveToNextScreen();

                break;

        }


    }


    public void moveToNextScreen()
    {
        // No checks are made here: whatever the views return is stored and passed on.
        business= getBusinessInfoForContact();
        mListener.continueButtonPressed(business);
    }

    public Business getBusinessInfoForContact(){
        // Overwrites both fields of the shared Business with the views' current state, replacing
        // any values loaded by updateScreenData.
        business.addressInfo = addressView.getAddressInfo();
        business.contactInfo = contactLayout.getContactInfo();
        return business;

    }

}
