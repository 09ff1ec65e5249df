package com.ixsavel.workapp_v2.listing.community.add_community;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.Country;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.community.Community;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

/**
 * CommunityContactInfoFragment Class is a Fragment and extends from it is the super class.
 * This is used to collect the contact information about a community.
 */
public class CommunityContactInfoFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    //array to store Countries
    public static ArrayList<Country> countryArrayList = new ArrayList<>();

    //instance of ContactLayout
    ContactLayout contactLayout = null;
    //instance of AddressView
    AddressView addressView = null;
    //declare view objects
    TextView text_continue;
    private View parentView;
    private Context myContext;
    private OnFragmentInteractionListener mListener;
    LayoutInflater inflater;
    //instance of Community
    Community community;

    public CommunityContactInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommunityContactInfoFragment.
     */
    public static CommunityContactInfoFragment newInstance(String param1, String param2) {
        CommunityContactInfoFragment fragment = new CommunityContactInfoFragment();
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
        parentView = inflater.inflate(R.layout.fragment_community_contact_info, container, false);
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

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onUpdate(Community community);

        void onContinueButtonPressed(Community community);
    }

    //method used to update community value to screen
    public void setInitValues(Community comm) {
        // Only keeps the reference; the fields are filled later by updateScreenData.
        community = comm;
    }

    /**
     * This is used to initialize this screen
     */
    public void init() {
        // Runs from onCreateView, so the activity is attached and can serve as the context.
        myContext = getActivity();
        //reference context
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //views
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        //load contact information and address layout
        contactInfoInit();
        addressBarInit();
    }

    /**
     * This is used to initialize AddressView Screen
     */
    public void addressBarInit() {
        addressView = new AddressView(myContext);
        View view = parentView.findViewById(R.id.address_layout);
        addressView.AddressViewInit(view);
        addressView.hideStreetOptions();
    }

    /**
     * This is used to initialize ContactLayout Screen
     */
    public void contactInfoInit() {
        contactLayout = new ContactLayout(myContext);
        View view = parentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(view, inflater);
        // This screen keeps only the email, phone and website fields. The enquiry, contact name
        // and contact phone sections are hidden.
        contactLayout.hideEnquiryLayout();
        contactLayout.hideContactNameLayout();
        contactLayout.hideContactPhoneLayout();
        contactLayout.setFromCommunityDeligateNumber(true);
        contactLayout.setEmailEnable();
        contactLayout.setPhoneLabel(getResources().getString(R.string.id_phone_number));
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
        contactLayout.setWebsiteLabel(getResources().getString(R.string.id_website));
    }

    //method to update Address and ContactInfo information to UI layout
    public void updateScreenData(Community community) {
        // Needs the layouts built in init, so it must run after onCreateView.
        this.community = community;
        ArrayList<TeamMember> list = new ArrayList<>();
        // The enquiry spinner gets an empty member list, since its layout is hidden on this
        // screen.
        contactLayout.initEnquireSpinner(list);
        // Contact info is applied only when present, while the address is passed on even when
        // null.
        if (community.contactInfo != null) {
            // The flag is set again before loading, so stored contact info is applied with the
            // same setting as in contactInfoInit.
            contactLayout.setFromCommunityDeligateNumber(true);
            contactLayout.updateContactInfo(community.contactInfo);
        }
        addressView.updateAddressInfo(community.addressInfo);
    }

    //method handles click events
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.text_continue) {
            moveToNextScreen(true);
        }
    }

    //method collects contact info screen values and moves to next screen
    public void moveToNextScreen(boolean isContinueButtonTap) {
        // This screen does no validation. Values are always copied into community before the
        // listener is called, and mListener must be set.
        community = getCommunityInfoForContact();
        if (isContinueButtonTap)
            mListener.onContinueButtonPressed(community);
        else
            mListener.onUpdate(community);
    }

    //method used to get Contact and Address from the UI layout screen
    // and update community object
    public Community getCommunityInfoForContact() {
        // Both fields are overwritten on every call with the current screen values.
        community.contactInfo = contactLayout.getContactInfo(); //Getting Contact Information Object
        community.addressInfo = addressView.getAddressInfo(); //Getting Address Object
        return community;
    }
}
