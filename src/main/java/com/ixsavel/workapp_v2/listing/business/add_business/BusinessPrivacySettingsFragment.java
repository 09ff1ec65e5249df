package com.ixsavel.workapp_v2.listing.business.add_business;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.business_fragment_view.BusinessPrivacyView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BusinessPrivacySettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusinessPrivacySettingsFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    private View parentView;
    private Context myContext;

    /**
     * Null until onCreateView has run init.
     */
    BusinessPrivacyView businessPrivacyVew;
    Business business=null;
    TextView text_continue;

    private String mParam1;
    private String mParam2;

    public BusinessPrivacySettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BusinessPrivacySettingsFragment.
     */
    public static BusinessPrivacySettingsFragment newInstance(String param1, String param2) {
        BusinessPrivacySettingsFragment fragment = new BusinessPrivacySettingsFragment();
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
        parentView = inflater.inflate(R.layout.fragment_business_privacy_settings, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener=listener;
    }

    /**
     * This can arrive before the view exists. Then it only stores business and the privacy view is
     * filled later by updateScreenData. With no addressInfo, the street address flag is shown as
     * false.
     */
    public void setInitValues(Business info){
        business =info;
        boolean isShowStreetAddress = false;
        if(business.addressInfo != null)
            isShowStreetAddress = business.addressInfo.isShowStreetAddress;
        if(businessPrivacyVew !=null){
            businessPrivacyVew.UpdatePrivacyInfo(isShowStreetAddress, business.visibilityOption);
        }
    }

    public void init(){
        myContext=getContext();
        text_continue=parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        businessViewInit();
    }

    public void businessViewInit(){
        // Wraps the included layout found by id_business_privacy_view.
        businessPrivacyVew =new BusinessPrivacyView(myContext);
        View view=parentView.findViewById(R.id.id_business_privacy_view);
        businessPrivacyVew.BusinessPrivacyInit(view);
    }

    public void updateScreenData(Business info){
        business =info;
        boolean isShowStreetAddress=false;
        if(business.addressInfo != null)
            isShowStreetAddress=business.addressInfo.isShowStreetAddress;
        // Unlike setInitValues there is no null check, so this must only be called after
        // onCreateView.
        businessPrivacyVew.UpdatePrivacyInfo(isShowStreetAddress, business.visibilityOption);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_continue:{
                moveToNextScreen();
                break;
            }
        }
    }

    public void moveToNextScreen(){
        // Continue does nothing until a visibility type is chosen, and no message is shown.
        if(businessPrivacyVew.getVisibilityType()==null){
            return;
        }
        business=getBusinessInfoForPrivacy();
        mListener.onContinueButtonPressed(business);
    }

    /**
     * Writes into the same business object it was given. Without addressInfo the street address
     * choice is dropped.
     */
    public Business getBusinessInfoForPrivacy(){
        business.visibilityOption= businessPrivacyVew.getVisibilityType();
        if(business.addressInfo != null)
            (business.addressInfo).isShowStreetAddress = businessPrivacyVew.getIsShowStreetAddress();
        return business;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Business info);
    }
}
