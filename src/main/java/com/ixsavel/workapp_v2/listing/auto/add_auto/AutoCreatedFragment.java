/*
 * Shows the last step of adding an auto listing: a heading and message taken from the
 * AutoInformation, and one button that passes that information to the listener. The button's label
 * is chosen in init from the length of csId, so setInitValues must be called with a non-null
 * object before onCreateView. The listener must be set before the button is pressed, since it is
 * called without a null check.
 */
package com.ixsavel.workapp_v2.listing.auto.add_auto;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;

public class AutoCreatedFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context parentContext;
    TextView text_save_finish;
    private TextView textMessageHeading;
    private TextView textMessageBody;
    AutoInformation autoInformation;
    /**
     * Filled in init from the activity's application context, separately from parentContext.
     */
    private Context myContext;

    public AutoCreatedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AutoCreatedFragment.
     */
    public static AutoCreatedFragment newInstance(String param1, String param2) {
        AutoCreatedFragment fragment = new AutoCreatedFragment();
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
        parentView = inflater.inflate(R.layout.fragment_auto_created, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void setInitValues(AutoInformation _autoInformation) {
        autoInformation = _autoInformation;
    }

    public void init(){
        parentContext = getContext();
        myContext = getActivity().getApplicationContext();
        text_save_finish = (TextView) parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);
        textMessageHeading = (TextView) parentView.findViewById(R.id.text_basic_info);
        textMessageBody = (TextView) parentView.findViewById(R.id.tvMessageText);
        // Runs only after both message TextViews are looked up, because updateScreenData writes
        // into them.
        updateScreenData(autoInformation);
        // A csId longer than one character selects the finish label; null, empty or one-character
        // ids such as "" or "7" select save-and-finish, while "12" selects finish.
        if(autoInformation.csId != null && autoInformation.csId.length() > 1 ){
            text_save_finish.setText(getString(R.string.id_finish));
        }
        else{
            text_save_finish.setText(getString(R.string.id_save_and_finish));
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void continueButtonPressed(AutoInformation autoInformation);
        void onFragmentInteraction(Uri uri);
    }

    /**
     * A null argument is stored but leaves the texts unchanged; because the TextViews are used,
     * this only works after init has run.
     */
    public void updateScreenData(AutoInformation _autoInformation) {
        autoInformation = _autoInformation;
        if(autoInformation != null ){
            textMessageHeading.setText(autoInformation.csMessageHeading);
            textMessageBody.setText(autoInformation.csMessageText);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.text_save_finish){
            moveToNextScreen();
        }
    }
    public void moveToNextScreen()
    {
        mListener.continueButtonPressed(autoInformation);
    }
}
