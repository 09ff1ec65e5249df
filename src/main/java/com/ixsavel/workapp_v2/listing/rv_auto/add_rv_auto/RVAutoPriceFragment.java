/*
 * Runs the price step of adding or editing a listing. RVAutoPriceView owns the form inputs and
 * holds the listing information; this fragment only hosts it and reads it back when continue or
 * update is triggered. setInitValues should run before the view is created, because ViewInit binds
 * the view to the stored listing.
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

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.workapp_v2.listing.rv_auto.rv_auto_fragment_view.RVAutoPriceView;

public class RVAutoPriceFragment extends Fragment implements View.OnClickListener
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    Context myContext;
    TextView text_continue;
    private String mParam1;
    private String mParam2;
    View FragmentView;

    RVAutoInformation rvAutoInformation;

    private RVAutoPriceFragment.OnFragmentInteractionListener mListener;
    RVAutoPriceView autoPriceView;

    public RVAutoPriceFragment()
    {
    }

    public static RVAutoPriceFragment newInstance(String param1, String param2) {
        RVAutoPriceFragment fragment = new RVAutoPriceFragment();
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

        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        FragmentView =  inflater.inflate(R.layout.fragment_rv_price, container, false);
        init();
        return FragmentView;
    }

    public void setListener( OnFragmentInteractionListener mListener)
    {
        this.mListener = mListener;
    }

    public void setInitValues(RVAutoInformation rvAutoInformation)
    {
        this.rvAutoInformation = rvAutoInformation;
    }

    /**
     * Before the view exists only the field is updated, and ViewInit later binds the view to that
     * stored listing.
     */
    public void updateScreenData(RVAutoInformation rvAutoInformation)
    {
        this.rvAutoInformation = rvAutoInformation;
        if (autoPriceView != null)
        {
            autoPriceView.UpdateView(rvAutoInformation);
        }
    }

    public void init()
    {
        myContext = getActivity();
        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        ViewInit();
    }

    /**
     * The price view binds to the layout's auto_price_view section and is filled from the current
     * listing.
     */
    public void ViewInit()
    {
        autoPriceView = new RVAutoPriceView(myContext);
        View view = FragmentView.findViewById(R.id.auto_price_view);
        autoPriceView.InfoInit(view, rvAutoInformation);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }
    }

    public void moveToNextScreen(boolean isContinueClicked)
    {
        // The field is replaced with the view's copy first, so the listener gets the values
        // currently entered in the form.
        rvAutoInformation = autoPriceView.getRvAutoInformation();
        if (isContinueClicked)
        {
            mListener.continueButtonPressed(rvAutoInformation);
        }
        else
        {
            mListener.onUpdate(rvAutoInformation);
        }
    }

    /**
     * Reads straight from the price view, so it can only be called after onCreateView has built
     * that view.
     */
    public RVAutoInformation getAutoInfoForPrice()
    {
        return autoPriceView.getRvAutoInformation();
    }

    /**
     * continueButtonPressed is called when the continue button is pressed; onUpdate is called when
     * moveToNextScreen is called with false.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
        void   continueButtonPressed(RVAutoInformation rvAutoInfo);
        void onUpdate(RVAutoInformation rvAutoInfo);
    }
}
