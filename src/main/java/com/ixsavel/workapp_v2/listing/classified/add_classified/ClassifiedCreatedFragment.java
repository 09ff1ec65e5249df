/*
 * Shows the message heading and body carried by a Classified and a button that hands that
 * Classified to the host listener. The button reads Finish for a listing whose ID is longer than
 * one character, and Save and finish otherwise.
 */
package com.ixsavel.workapp_v2.listing.classified.add_classified;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.classified.Classified;

public class ClassifiedCreatedFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View parentView;
    TextView text_save_finish;
    Classified classified;

    private TextView textMessageHeading;
    TextView textMessageBody;
    private OnFragmentInteractionListener mListener;

    public ClassifiedCreatedFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments Bundle, which the framework keeps on recreation, and
     * onCreate reads them back with the same keys.
     */
    public static ClassifiedCreatedFragment newInstance(String param1, String param2) {
        ClassifiedCreatedFragment fragment = new ClassifiedCreatedFragment();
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
        parentView = inflater.inflate(R.layout.fragment_classified_created, container, false);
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
     * Must be called before the view is created: init reads classified.csId, so classified has to
     * be set by then.
     */
    public void setInitValues(Classified classified) {
        this.classified = classified;
    }

    public void init() {

        text_save_finish = (TextView) parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);

        textMessageHeading = (TextView) parentView.findViewById(R.id.text_basic_info);
        textMessageBody = (TextView) parentView.findViewById(R.id.tvMessageText);

        updateScreenData(classified);
        // For example, an ID of 12 gives Finish, while null, an empty ID or a one-character ID
        // gives Save and finish.
        if (classified.csId != null && classified.csId.length() > 1) {
            text_save_finish.setText(getString(R.string.id_finish));
        } else {
            text_save_finish.setText(getString(R.string.id_save_and_finish));
        }

    }

    /**
     * Null leaves both text views as they were; otherwise the heading and body come from
     * csMessageHeading and csMessageText.
     */
    public void updateScreenData(Classified classified) {
        this.classified = classified;
        if (classified != null) {
            textMessageHeading.setText(classified.csMessageHeading);
            textMessageBody.setText(this.classified.csMessageText);
        }



    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_save_finish) {
            moveToNextScreen();
        }
    }

    /**
     * Calls the listener directly, so setListener must have been called before the button can be
     * tapped.
     */
    public void moveToNextScreen() {
        mListener.onContinueButtonPressed(classified);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(Classified info);
    }
}
