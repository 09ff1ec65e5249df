/*
 * Shows the first step of adding or editing a business: name, description, registration number and
 * business type, edited through a BusinessBasicInfoVew. The host supplies the Business through
 * setInitValues or updateScreenData and a listener through setListener. Tapping continue runs
 * moveToNextScreen, which validates input, writes it into that same Business and passes it to
 * continueButtonPressed. The view helper is built in onCreateView, so methods reading it work only
 * after the view exists.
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

import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.business_fragment_view.BusinessBasicInfoVew;

/**
 * A simple {@link Fragment} subclass for the basic info of a business.
 * Interaction events go to the
 * {@link BusinessBasicInfoFragment.OnFragmentInteractionListener} set with setListener.
 * Use the {@link BusinessBasicInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BusinessBasicInfoFragment extends Fragment implements View.OnClickListener
{

    /**
     * Owned by the host and changed in place; it must be set before continue is pressed or
     * getBusinessInfoForBasic is called.
     */
    Business business;

    /**
     * Must be set before continue is pressed, since moveToNextScreen calls it without a null
     * check.
     */
    private OnFragmentInteractionListener mListener;
    private View parentView;
    LayoutInflater inflater;
    private Context parentContext;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    BusinessBasicInfoVew businessBasicInfoVew;

    private String mParam1;
    private String mParam2;
    TextView text_continue;
    public BusinessBasicInfoFragment() {
        // Required empty public constructor
    }
    /**
     * The two strings travel in the arguments bundle, so they are restored when the system
     * recreates the fragment.
     */
    public static BusinessBasicInfoFragment newInstance(String param1, String param2) {
        BusinessBasicInfoFragment fragment = new BusinessBasicInfoFragment();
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
        parentView = inflater.inflate(R.layout.fragment_business_basic_info, container, false);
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
        businessViewInit();
        // Pre-fills the fields only if setInitValues ran before the view was created; otherwise
        // they stay blank until updateScreenData is called.
        if (business != null)
            businessBasicInfoVew.UpdateInfo(business.csName,business.csDescription,business.csRegNumber,business.businessTypeOption,business.hasListing);

    }

    /**
     * May be called before the view exists: the business is stored, and the fields are filled once
     * the view has been built.
     */
    public void updateScreenData(Business business)
    {
        this.business = business;
        if(businessBasicInfoVew != null)
        {
            businessBasicInfoVew.UpdateInfo(business.csName,business.csDescription,business.csRegNumber, business.businessTypeOption, business.hasListing);
        }
    }

    public void businessViewInit()
    {
        // Binds the helper to the included id_basic_info_view layout; replaced each time the view
        // is recreated.
        businessBasicInfoVew = new BusinessBasicInfoVew(parentContext);
        View businessView = parentView.findViewById(R.id.id_basic_info_view);
        businessBasicInfoVew.BusinessBasicInfoInit(businessView);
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
        String str_name = businessBasicInfoVew.getName();
        String str_desc = businessBasicInfoVew.getDescription();
        String str_reg_number = businessBasicInfoVew.getRistrationNumber();
        // Checks run in a fixed order: both fields empty gives the combined message, then name,
        // then description. For example, name "Acme" with an empty description shows only the
        // description message. On any failure nothing is written to business.
        if(str_name.length() <= 0 && str_desc.toString().length() <= 0)
        {
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_please_enter_name_and_description),parentContext);
            return;
        }
        else if (str_name.length() <= 0) {
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_please_enter_name),parentContext);

            return;
        }
        else if (str_desc.length() <=0)
        {
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_please_enter_description),parentContext);
            return;
        }
        // A type whose id matches the placeholder "select" option, ignoring case, is rejected. A
        // null type passes and is stored as null.
        if (businessBasicInfoVew.getBusinessType() != null && businessBasicInfoVew.getBusinessType().csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(parentContext).csOptionID)){
            CommonMethods.showMessageBox("",parentContext.getResources().getString(R.string.id_please_select_business_type),parentContext);
            return;
        }
          // The view values overwrite the shared Business, and the same instance is handed to the
          // host.
          business.csName=str_name;
        business.csDescription=str_desc;
        business.businessTypeOption =businessBasicInfoVew.getBusinessType();
        business.csRegNumber = businessBasicInfoVew.getRistrationNumber();
        mListener.continueButtonPressed(business);

    }
    /**
     * Copies the current view values into business without validation, so an empty name or the
     * placeholder type can be stored.
     */
    public Business getBusinessInfoForBasic(){
        String str_name = businessBasicInfoVew.getName();
        String str_desc = businessBasicInfoVew.getDescription();
        String str_reg_number = businessBasicInfoVew.getRistrationNumber();
        business.csName=str_name;
        business.csDescription=str_desc;
        business.businessTypeOption =businessBasicInfoVew.getBusinessType();
        business.csRegNumber = businessBasicInfoVew.getRistrationNumber();
        return business;

    }


}
