/*
 * Shows the final screen of adding a business listing and takes the Business given through
 * setInitValues. onCreateView inflates the layout, and init fills a heading and a body from the
 * listing's message fields. init also sets the one button's label from whether the listing already
 * has an id. Tapping that button hands the current Business back to the host through
 * continueButtonPressed. Both setInitValues and setListener need to run before the view is created
 * and before the button is tapped, since init reads business.csId and moveToNextScreen calls
 * mListener directly.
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

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;

public class BusinessCreatedFragment extends Fragment implements View.OnClickListener{
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context parentContext, myContext;
    private View parentView;
    private OnFragmentInteractionListener mListener;
    Business business;

    TextView text_save_finish;
    private TextView textMessageHeading;
    private TextView textMessageBody;

    public BusinessCreatedFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BusinessCreatedFragment.
     */
    public static BusinessCreatedFragment newInstance(String param1, String param2) {
        BusinessCreatedFragment fragment = new BusinessCreatedFragment();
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
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        parentView = inflater.inflate(R.layout.fragment_business_created, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

   public void setListener (OnFragmentInteractionListener listener) {
        mListener = listener;
   }
    public void setInitValues (Business sub) {
        business = sub;
    }

    public void init(){
        parentContext = getContext();
        // getActivity() is non-null only while the fragment is attached, which holds during
        // onCreateView.
        myContext = getActivity().getApplicationContext();
        text_save_finish = parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);

        textMessageHeading = parentView.findViewById(R.id.text_basic_info);
        textMessageBody = parentView.findViewById(R.id.tvMessageText);
        // The text is filled before the label is chosen; a null business is tolerated here, but
        // the csId check below dereferences it.
        updateScreenData(business);

        // An id longer than one character selects the finish label: csId "ab" gives finish, while
        // "" or "a" gives save and finish.
        if(business.csId != null && business.csId.length() > 1) {
            text_save_finish.setText(getString(R.string.id_finish));
        }
        else
            text_save_finish.setText(getString(R.string.id_save_and_finish));
    }

    public void updateScreenData (Business listing) {
        this.business = listing;
        // A null listing leaves the text views unchanged but still clears the stored business.
        if(business != null) {
            textMessageHeading.setText(business.csMessageHeading);
            textMessageBody.setText(business.csMessageText);
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){

            // Only text_save_finish registers this fragment as its click listener.
            case R.id.text_save_finish:
                moveToNextScreen();
                break;
        }
    }

    /**
     * Sends whatever business is stored at the moment, including one replaced later by
     * updateScreenData.
     */
    public void moveToNextScreen () {
        mListener.continueButtonPressed(business);
    }
    /**
     * Callbacks from this fragment to its host, set through setListener.
     */
    public interface OnFragmentInteractionListener {
        void continueButtonPressed(Business business);
        void onFragmentInteraction(Uri uri);
    }
}
