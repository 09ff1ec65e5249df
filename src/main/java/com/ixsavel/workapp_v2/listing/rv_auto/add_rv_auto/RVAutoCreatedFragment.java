/*
 * Shows the closing step of the RV/auto listing flow. It displays the heading and message text
 * held in RVAutoInformation. When the save button is tapped, it passes that same model to the
 * listener's continueButtonPressed. setInitValues must be called before the view is created,
 * because init reads rvAutoInformation.csId directly, and setListener must be called before the
 * button is tapped.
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

public class RVAutoCreatedFragment extends Fragment implements View.OnClickListener {
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
        void continueButtonPressed( RVAutoInformation rvHomeInformation);
    }
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context parentContext,myContext;
    private TextView textMessageHeading,textMessageBody;
    RVAutoInformation rvAutoInformation;
    TextView text_save_finish;
    public RVAutoCreatedFragment() {
    }

    public static RVAutoCreatedFragment newInstance(String param1, String param2) {
        RVAutoCreatedFragment fragment = new RVAutoCreatedFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView=inflater.inflate(R.layout.fragment_rv_created, container, false);
        init();
        return  parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener)
    {
        this.mListener=mListener;

    }

    public void setInitValues(RVAutoInformation rvAutoInformation)
    {
        this.rvAutoInformation=rvAutoInformation;

    }

    public void init()
    {
        parentContext=getContext();
        myContext=getActivity().getApplicationContext();
        text_save_finish=(TextView) parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);
        textMessageHeading=(TextView)parentView.findViewById(R.id.text_basic_info);
        textMessageBody=(TextView)parentView.findViewById(R.id.tvMessageText);
        // Fills the heading and body from the model given to setInitValues.
        updateScreenData(rvAutoInformation);

        // The button label depends on the length of csId. An ID such as "12" gives the finish
        // label, while null, "" or a one-character ID such as "7" gives the save-and-finish label.
        if(rvAutoInformation.csId!=null && rvAutoInformation.csId.length()>1)
        {
            text_save_finish.setText(getString(R.string.id_finish));
        }else
        {
            text_save_finish.setText(getString(R.string.id_save_and_finish));
        }

    }
    public void updateScreenData(RVAutoInformation rvAutoInformation)
    {
        this.rvAutoInformation=rvAutoInformation;

        // A null model leaves both text views unchanged, although the null is still stored.
        if(rvAutoInformation!=null)
        {
            textMessageHeading.setText(rvAutoInformation.csMessageHeading);
            textMessageBody.setText(rvAutoInformation.csMessageText);
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_save_finish:
                moveToNextScreen();
                break;
        }
    }

    public void moveToNextScreen()
    {
        // Forwards the currently stored model, which updateScreenData may have replaced since
        // setInitValues.
        mListener.continueButtonPressed(rvAutoInformation);
    }
}
