package com.ixsavel.workapp_v2.listing.community.add_community;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.community.Community;

/**
 * CommunityCreatedFragment Class is a Fragment and extends from it is the super class.
 * This is used to display message after community created
 */
public class CommunityCreatedFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    TextView text_save_finish;
    private View parentView;
    Community community;
    private TextView textMessageHeading, textMessageBody;
    private Context myContext;
    private OnFragmentInteractionListener mListener;
    private Context parentContext;

    public CommunityCreatedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommunityCreatedFragment.
     */
    public static CommunityCreatedFragment newInstance(String param1, String param2) {
        CommunityCreatedFragment fragment = new CommunityCreatedFragment();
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
        parentView = inflater.inflate(R.layout.fragment_community_created, container, false);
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
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(Community community);
    }

    //method used to receive community object
    public void setInitValues(Community comm) {
        community = comm;
    }

    //method used to display message to screen
    public void updateScreenData(Community community) {
        this.community = community;
        // A null community leaves the message views showing their layout text.
        if (community != null) {
            textMessageHeading.setText(community.csMessageHeading);
            textMessageBody.setText(community.csMessageText);
        }
    }

    /**
     * This is used to initialize this screen
     */
    public void init() {
        // parentContext is the fragment's context, while myContext holds the application context.
        parentContext = getContext();
        myContext = getActivity().getApplicationContext();
        text_save_finish = (TextView) parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);
        textMessageHeading = (TextView) parentView.findViewById(R.id.text_basic_info);
        textMessageBody = (TextView) parentView.findViewById(R.id.tvMessageText);
        // Fills the message from the community given through setInitValues, so that call must come
        // before the view is created.
        updateScreenData(community);
        // community must be non-null here. A csId longer than one character is taken as an
        // existing community and shows Finish. A null, empty or one-character id shows Save and
        // finish.
        if (community.csId != null && community.csId.length() > 1)
            text_save_finish.setText(getString(R.string.id_finish));
        else
            text_save_finish.setText(getString(R.string.id_save_and_finish));
    }

    //handle click events
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.text_save_finish) {
            moveToNextScreen();
        }
    }

    //used to move to next screen
    public void moveToNextScreen() {
        // Passes the community on unchanged; mListener must be set through setListener.
        mListener.onContinueButtonPressed(community);
    }
}
