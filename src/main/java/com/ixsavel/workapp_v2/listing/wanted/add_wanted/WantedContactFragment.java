/*
 * Second step of adding a wanted listing. It shows an address picker and a contact layout cut down
 * to email. On continue it copies both into the shared WantedInformation and hands it to the
 * listener without any checks. init builds both sub-views during onCreateView, so updateScreenData
 * and getWantedInfoForContact need the view to exist. setInitValues must supply the object before
 * continue is pressed.
 */
package com.ixsavel.workapp_v2.listing.wanted.add_wanted;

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
import com.ixsavel.workapp_v2.listing.wanted.WantedInformation;

public class WantedContactFragment extends Fragment  {

    Context myContext;
    AddressView addressView = null;
    WantedInformation wantedInformation;
    TextView text_continue ;
    View FragmentView;
    ContactLayout contactLayout;
    /**
     * Taken from the activity's system service in init and passed to the contact layout when it is
     * built.
     */
    LayoutInflater inflater;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    public WantedContactFragment() {

    }

    public static WantedContactFragment newInstance(String param1, String param2) {
        WantedContactFragment fragment = new WantedContactFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentView = layoutInflater.inflate(R.layout.fragment_wanted_contact, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void setInitValues(WantedInformation wantedInformation) {
        this.wantedInformation = wantedInformation ;
    }

    /**
     * Fills both sub-views from an existing listing. Needs init to have created them.
     */
    public void updateScreenData(WantedInformation wantedInformation)
    {
        this.wantedInformation = wantedInformation;
        contactLayout.updateContactInfo( wantedInformation.contactInfo );
        addressView.updateAddressInfo( wantedInformation.addressInfo );
    }

    public void init()
    {
        myContext = getActivity();
        // Read here because ContactLayoutInit in initContactLayout receives it.
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue ) ;
        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                moveToNextScreen(true);
            }
        });
        addressBarInit();
        initContactLayout() ;
    }

    public void initContactLayout() {
        contactLayout = new ContactLayout(myContext);

        View vContactInfo = FragmentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(vContactInfo, inflater);

        // Phone, name and enquiry sections are hidden, leaving the email entry in the contact
        // area.
        contactLayout.hideContactPhoneLayout() ;
        contactLayout.hideContactNameLayout() ;
        contactLayout.hideEnquiryLayout() ;

        contactLayout.setEmailEnable() ;

        contactLayout.setPhoneLabel( getResources().getString(R.string.contact_phone) );
        contactLayout.setEmailLabel( getResources().getString(R.string.id_contact_email) );
    }

    public void addressBarInit()
    {
        addressView = new AddressView(myContext) ;
        View view = FragmentView.findViewById(R.id.address_layout) ;
        addressView.AddressViewInit(view);
    }

    /**
     * The isContinue flag chooses the callback: true calls continueButtonPressed, false calls
     * onUpdate.
     */
    public void moveToNextScreen(boolean isContinue) {
        wantedInformation = getWantedInfoForContact();
        if (isContinue) {
            mListener.continueButtonPressed(wantedInformation);
        } else {
            mListener.onUpdate(wantedInformation);
        }
    }

    /**
     * Replaces contactInfo and addressInfo with what the two sub-views return, then returns the
     * same object.
     */
    public WantedInformation getWantedInfoForContact() {
        wantedInformation.contactInfo = contactLayout.getContactInfo() ;
        wantedInformation.addressInfo = addressView.getAddressInfo() ;
        return wantedInformation ;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);

        void onUpdate(WantedInformation wantedInformation);

        void continueButtonPressed(WantedInformation wantedInformation);

    }
}
