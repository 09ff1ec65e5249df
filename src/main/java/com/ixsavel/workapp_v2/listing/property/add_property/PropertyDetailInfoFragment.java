/*
 * Hosts a PropertyDetailView inside an inflated layout and hands the property info it collects to
 * a listener. The host has to call setListener and setInitValues before the view is created,
 * because onCreateView runs init, which builds the PropertyDetailView from the stored
 * propertyInfo. After that, updateScreenData pushes fresh info into the existing view. The
 * continue tap, or an outside call to moveToNextScreen, reads the info back from the view and
 * reports it through onContinueButtonPressed or onUpdate.
 */
package com.ixsavel.workapp_v2.listing.property.add_property;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.property_fragment_view.PropertyDetailView;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PropertyDetailInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PropertyDetailInfoFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    PropertyDetailView propertyDetailView = null;
    /**
     * Root of the inflated layout. init and viewInit look up their child views in it, so they only
     * work after onCreateView has assigned it.
     */
    View FragmentView;
    TextView text_continue;
    Context myContext;
    PropertyInfo propertyInfo;


    public PropertyDetailInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PropertyDetailInfoFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static PropertyDetailInfoFragment newInstance(String param1, String param2) {
        PropertyDetailInfoFragment fragment = new PropertyDetailInfoFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_property_basic_detail_info, container, false);
        init();
        return FragmentView;
    }

    public void setListener(PropertyDetailInfoFragment.OnFragmentInteractionListener listener)
    {
        this.mListener=listener;
    }

    public void setInitValues(PropertyInfo propertyInfo)
    {
        this.propertyInfo=propertyInfo;
    }

    /**
     * Before the view exists, only the field is replaced, and viewInit applies it later. Once the
     * view exists, the new info is also pushed into it.
     */
    public void updateScreenData(PropertyInfo propertyInfo)
    {
        this.propertyInfo=propertyInfo;

        if(propertyDetailView!=null)
        {
            propertyDetailView.UpdateDetailView(propertyInfo);
        }
    }

    public void init(){
        // The activity is the context handed to PropertyDetailView in viewInit.
        myContext = getActivity();
        text_continue = FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        viewInit();

    }

    public void viewInit(){

        propertyDetailView = new PropertyDetailView(myContext);
        View mainView = FragmentView.findViewById(R.id.property_detail_view);
        // BasicInfoInit receives the stored info even when it is null. UpdateDetailView below runs
        // only for a non-null info.
        propertyDetailView.BasicInfoInit(mainView, propertyInfo);

        if(propertyInfo!=null)
        {
            propertyDetailView.UpdateDetailView(propertyInfo);
        }
    }


    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.text_continue) {
            moveToNextScreen(true);
        }
    }

    /**
     * true comes from the continue tap and reports onContinueButtonPressed; false reports onUpdate
     * instead. If the view returns null, neither callback fires and the stored propertyInfo
     * becomes null.
     */
    public void moveToNextScreen(boolean isContinueClicked){
        propertyInfo = propertyDetailView.getPropertyInfo();

        if (propertyInfo != null) {

            if (isContinueClicked) {
                mListener.onContinueButtonPressed(propertyInfo);
            } else {
                mListener.onUpdate(propertyInfo);
            }
        }

    }

    /**
     * Reads through getBasicInfoForProperty rather than the getPropertyInfo used by
     * moveToNextScreen. It overwrites the stored info and does not notify the listener.
     */
    public PropertyInfo getPropertInfoForDeatil(){
        propertyInfo = propertyDetailView.getBasicInfoForProperty();
        return propertyInfo;
    }

    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(PropertyInfo propertyInfo);

        void onUpdate(PropertyInfo propertyInfo);

        // TODO: Update argument type and name
        public void onFragmentInteraction(Uri uri);
    }
}
