/*
 * Hosts the basic-information step of the RV/auto listing form. It inflates its layout and hands
 * the form fields to an RVAutoBasicView built over the auto_basic_view container. It then passes
 * the collected RVAutoInformation to its listener. The host must call setInitValues before the
 * view is created, because basicViewInit seeds the form from rvAutoInformation, and must call
 * setListener before the continue button is tapped. Later data arrives through updateScreenData,
 * which reaches the form only once the view exists.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.workapp_v2.listing.rv_auto.rv_auto_fragment_view.RVAutoBasicView;

public class RVAutoBasicInfoFragment extends Fragment implements View.OnClickListener{
    /**
     * Callbacks to the host: continueButtonPressed is sent for a continue tap, and onUpdate when
     * moveToNextScreen is called with false.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed( RVAutoInformation rvAutoInformation);
        void onUpdate( RVAutoInformation rvAutoInformation);
    }
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    View FragmentView;
    private String mParam1;
    private String mParam2;
    Context myContext;

    /**
     * The current listing model. It is set by setInitValues or updateScreenData and replaced by
     * whatever the basic view returns in moveToNextScreen and getAutoInfoForBasic.
     */
    RVAutoInformation rvAutoInformation;
    TextView text_continue;
    RVAutoBasicView autoBasicView=null;
    LayoutInflater inflater=null;

    public static RVAutoBasicInfoFragment newInstance(String param1, String param2) {
        RVAutoBasicInfoFragment fragment = new RVAutoBasicInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    public RVAutoBasicInfoFragment() {
        // Required empty public constructor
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       FragmentView= inflater.inflate(R.layout.fragment_rv_auto_basic_info, container, false);
       init();
       return FragmentView;
    }


    public void setListener( OnFragmentInteractionListener mListener)
    {
        this.mListener = mListener;
    }

    public void setInitValues( RVAutoInformation rvAutoInformation) {
        this.rvAutoInformation = rvAutoInformation;
    }
    public void updateScreenData(RVAutoInformation rvAutoInformation)
    {
        this.rvAutoInformation=rvAutoInformation;
        // Before onCreateView runs there is no form, so the data is only stored here and picked up
        // later by basicViewInit.
        if(autoBasicView!=null)
        {
            autoBasicView.UpdateAutoInformation(rvAutoInformation);
        }
    }
    public void updateAddressInfo(AddressInfo addressInfo)
    {
        // Writes into the current model object, so setInitValues or updateScreenData must have set
        // rvAutoInformation first.
        rvAutoInformation.addressInfo=addressInfo;
    }

    public void init()
    {
        myContext=getContext();
        inflater=(LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text_continue = (TextView)FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        basicViewInit();
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }
    }
    public void basicViewInit()
    {

        autoBasicView=  new RVAutoBasicView(myContext);
        View autoBasicLayout = this.FragmentView.findViewById(R.id.auto_basic_view);
        // The form is seeded with whatever rvAutoInformation holds at this moment, which is null
        // unless setInitValues ran before the view was created.
        autoBasicView.BasicInfoInit(autoBasicLayout,rvAutoInformation,inflater);
    }
    public void populateAutoType()
    {
        if(autoBasicView!=null)
        {
            autoBasicView.populateAutoType();
        }
    }
    public void moveToNextScreen( boolean isContinue)
    {
        // The view supplies the model; a null result stops here and no callback is made.
        rvAutoInformation=autoBasicView.getRvAutoInformation();
        if(rvAutoInformation!=null)
        {
            if(isContinue)
            {
                mListener.continueButtonPressed(rvAutoInformation);
            }else
            {
                mListener.onUpdate(rvAutoInformation);
            }
        }
    }
    public RVAutoInformation getAutoInfoForBasic()
    {
        // Reads through getAutoBasicInformation rather than getRvAutoInformation, and keeps the
        // result as the current model.
        rvAutoInformation= autoBasicView.getAutoBasicInformation();
        return rvAutoInformation;
    }


}
