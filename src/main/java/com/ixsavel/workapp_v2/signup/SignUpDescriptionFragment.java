package com.ixsavel.workapp_v2.signup;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SignUpDescriptionFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SignUpDescriptionFragment extends Fragment implements View.OnClickListener{

    EditText edit_description;
    TextView text_skip;
    TextView text_continue;
    String csDescription = "";
    /**
     * Pressing Continue overwrites this value with the field's text.
     */
    public void setInitValues(String csDescription) { this.csDescription = csDescription; }
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private android.content.Context parentContext;
    private android.content.Context myContext;
    private View parentView;
    public SignUpDescriptionFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SignUpDescriptionFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static SignUpDescriptionFragment newInstance(String param1, String param2) {
        SignUpDescriptionFragment fragment = new SignUpDescriptionFragment();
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
        parentView = inflater.inflate(R.layout.fragment_sign_up_description, container, false);
        // Unlike the password and picture steps, this view sets up no bottom navigation bar.
        init();
        return parentView;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void init()
    {
        parentContext = this.getContext();
        // The fragment must be attached here, because getActivity() is dereferenced.
        myContext = this.getActivity().getApplicationContext();

        text_skip = parentView.findViewById(R.id.text_skip);
        text_continue = parentView.findViewById(R.id.text_continue);
        edit_description = parentView.findViewById(R.id.edit_description);
        edit_description.setText(csDescription);

        text_skip.setOnClickListener(this);
        text_continue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.text_continue:
                // Text that is only whitespace trims to an empty string, the same value Skip
                // sends.
                csDescription = edit_description.getText().toString().trim();
                if(csDescription == null)
                    csDescription = "";

                if (mListener != null) {
                    mListener.continueButtonPressed(csDescription);
                }
                break;

            case R.id.text_skip:
                // Skip always sends an empty description and ignores anything typed in the field.
                if (mListener != null) {
                    mListener.continueButtonPressed("");
                }
                break;
        }
    }

    /**
     * Receives the interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener {
        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(String description);

        void moveToMyHome();

        void hideSoftKeyBoard();

    }
}
