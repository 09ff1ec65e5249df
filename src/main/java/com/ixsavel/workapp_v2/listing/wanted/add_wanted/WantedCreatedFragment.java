/*
 * Final screen of the add-wanted flow. It shows the heading and message text carried by
 * WantedInformation, with one button that hands the listing back to the listener. setInitValues
 * must run before the view is created, because init reads the object to fill the texts and choose
 * the button label.
 */
package com.ixsavel.workapp_v2.listing.wanted.add_wanted;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.wanted.WantedInformation;

public class WantedCreatedFragment extends Fragment implements View.OnClickListener {

    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    WantedInformation wantedInformation;

    private View parentView;
    TextView text_save_finish;
    private TextView textMessageHeading, textMessageBody;

    public WantedCreatedFragment() {

    }

    public static WantedCreatedFragment newInstance(String param1, String param2) {
        WantedCreatedFragment fragment = new WantedCreatedFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_wanted_created, container, false);
        init();
        return parentView;
    }

    /**
     * Forwards the Uri only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void setInitValues(WantedInformation wantedInformation) {
        this.wantedInformation = wantedInformation;
    }

    public void init() {
        text_save_finish = (TextView) parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);

        textMessageHeading = (TextView) parentView.findViewById(R.id.text_basic_info);
        textMessageBody = (TextView) parentView.findViewById(R.id.tvMessageText);

        // Fills the message views from the object given to setInitValues.
        updateScreenData(wantedInformation);

        // An id longer than one character marks an existing listing. For example, csId "12" shows
        // "Finish", while null or "" shows "Save and finish".
        if (wantedInformation.csId != null && wantedInformation.csId.length() > 1)
            text_save_finish.setText(getString(R.string.id_finish));
        else
            text_save_finish.setText(getString(R.string.id_save_and_finish));

    }

    /**
     * With null, the object is still replaced but the text views keep their previous text.
     */
    public void updateScreenData(WantedInformation wantedInformation) {
        this.wantedInformation = wantedInformation;
        if (wantedInformation != null) {
            textMessageHeading.setText(this.wantedInformation.csMessageHeading);
            textMessageBody.setText(this.wantedInformation.csMessageText);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_save_finish) {
            moveToNextScreen();
        }
    }

    /**
     * Passes the held object back unchanged. The button label has no effect on which callback
     * runs.
     */
    public void moveToNextScreen() {
        mListener.continueButtonPressed(wantedInformation);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(WantedInformation wantedInformation);
    }
}
