package com.ixsavel.workapp_v2.listing.property.add_property;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.property_fragment_view.PropertyBasicView;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PropertyBasicInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PropertyBasicInfoFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private View parentView;
    private Context myContext;
    private OnFragmentInteractionListener mListener;
    PropertyBasicView propertyBasicView = null;
    PropertyInfo propertyInfo = null;
    ArrayList<TeamMember> teamMembers = new ArrayList<>();

    LayoutInflater inflater;
    TextView text_continue;


    /**
     * The system recreates fragments through this constructor; only the arguments bundle is
     * restored then, so values passed to setInitValues and setListener must be supplied again.
     */
    public PropertyBasicInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PropertyBasicInfoFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static PropertyBasicInfoFragment newInstance(String param1, String param2) {
        PropertyBasicInfoFragment fragment = new PropertyBasicInfoFragment();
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
        parentView = inflater.inflate(R.layout.fragment_property_basic_info, container, false);
        init();
        return parentView;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(PropertyBasicInfoFragment.OnFragmentInteractionListener listener)
    {
        this.mListener=listener;
    }

    /**
     * Call before the view is created: basicViewInit passes this info to PropertyBasicView. The
     * property info and the member list given here are both stored.
     */
    public void setInitValues(PropertyInfo propertyInfo,  ArrayList<TeamMember> teamMembers)
    {
        this.propertyInfo=propertyInfo;
        this.teamMembers=teamMembers;
    }

    /**
     * Works before or after the view exists. Until basicViewInit has built propertyBasicView, only
     * the info is stored and basicViewInit renders it later. The members given here go straight to
     * the view.
     */
    public void updateScreenData(PropertyInfo propertyInfo,  ArrayList<TeamMember> teamMembers)
    {
        this.propertyInfo=propertyInfo;

        if(propertyBasicView!=null)
        {
            propertyBasicView.UpdateInfo(propertyInfo,teamMembers);
        }
    }
    /**
     * Runs from onCreateView, so parentView is already inflated when the views are looked up.
     */
    public void init() {
        myContext = getContext();

        // This inflater comes from the context and is the one handed to PropertyBasicView, not the
        // one onCreateView received.
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Firstly Initialise UI for this
        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        basicViewInit();
    }

    public void basicViewInit() {
        // A new wrapper is built each time the view is created and is filled from the stored
        // propertyInfo.
        propertyBasicView = new PropertyBasicView(myContext);
        View mainView = parentView.findViewById(R.id.property_basic_view);
        propertyBasicView.BasicInfoInit(mainView, propertyInfo,inflater);

        if(propertyBasicView!=null)
        {
            propertyBasicView.UpdateInfo(propertyInfo,teamMembers);
        }

        propertyBasicView.setPropertyBasicListener(new PropertyBasicView.PropertyBasicListener() {
            @Override
            public void onBusinessSelected(OptionType businessInfo) {
                // The selection is written into the shared info before the listener is told, so
                // the listener sees it applied. Needs a non-null propertyInfo and a listener set
                // first.
                propertyInfo.businessInfo = businessInfo;
                mListener.onBusinessSelected(businessInfo);
            }
        });


    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_continue) {
            moveToNextScreen(true);
        }
    }

    /**
     * True reports through continueButtonPressed, false through onUpdate. If the view returns
     * null, neither fires and the stored info becomes null.
     */
    public void moveToNextScreen(boolean isContinueClicked) {
        if (propertyBasicView != null) {

            propertyInfo = propertyBasicView.getPropertyInfo();
            if(propertyInfo==null)
            {
                return;
            }

            if(isContinueClicked)
            {
                // There is no null check on mListener here, so setListener must have been called.
                mListener.continueButtonPressed(propertyInfo);
            }
            else
            {
                mListener.onUpdate(propertyInfo);
            }

        }

    }

    /**
     * Valid only after onCreateView; before that propertyBasicView is null and this throws
     * NullPointerException.
     */
    public PropertyInfo getPropertyInfoForBasic(){
        propertyInfo = propertyBasicView.getPropertyInfo();
        return propertyInfo;
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void continueButtonPressed(PropertyInfo propertyInfo);
        void onUpdate(PropertyInfo propertyInfo);


        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);

        public void onBusinessSelected(OptionType businessInfo);
    }
}
