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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PropertyCreatedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PropertyCreatedFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;
    private View parentView;
    private Context myContext,parentContext;
    private OnFragmentInteractionListener mListener;
    PropertyInfo propertyInfo;
    TextView text_save_finish;
    private TextView textMessageHeading,textMessageBody;


    /**
     * On system recreation only the arguments bundle comes back; setInitValues and setListener
     * must be called again.
     */
    public PropertyCreatedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PropertyCreatedFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static PropertyCreatedFragment newInstance(String param1, String param2) {
        PropertyCreatedFragment fragment = new PropertyCreatedFragment();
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
        parentView = inflater.inflate(R.layout.fragment_property_created, container, false);
        init();

        return parentView;
    }

    // TODO: Rename method, update argument and hook method into UI event
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(PropertyCreatedFragment.OnFragmentInteractionListener listener)
    {
        this.mListener=listener;
    }

    /**
     * Must be non-null and set before the view is created, because init reads propertyInfo.csId
     * without a check.
     */
    public void setInitValues(PropertyInfo propertyInfo)
    {
        this.propertyInfo=propertyInfo;
    }

    /**
     * The text views exist only after init has run. A null info is stored, and the texts keep
     * their previous values.
     */
    public void updateScreenData(PropertyInfo propertyInfo)
    {
        this.propertyInfo=propertyInfo;
        if(propertyInfo!=null) {
            textMessageHeading.setText(propertyInfo.csMessageHeading);
            textMessageBody.setText(propertyInfo.csMessageText);
        }
    }
    public void init() {

        // Two contexts are held: the host's from getContext() and the application context.
        parentContext=getContext();

        myContext = getActivity().getApplicationContext();
        text_save_finish = parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);

        textMessageHeading = parentView.findViewById(R.id.text_basic_info);
        textMessageBody = parentView.findViewById(R.id.tvMessageText);

        // Runs after both text views are looked up, so the stored heading and body are shown on
        // creation.
        updateScreenData(propertyInfo);

        // Only an id of two or more characters gets the finish label. Null, empty or one-character
        // ids, for example "7", get save-and-finish.
        if(propertyInfo.csId!=null && propertyInfo.csId.length()>1) {
            text_save_finish.setText(getString(R.string.id_finish));
        } else {
            text_save_finish.setText(getString(R.string.id_save_and_finish));
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.text_save_finish) {
            moveToNextScreen();
        }
    }

    /**
     * The stored info is passed on unchanged. mListener is not null-checked here.
     */
    public void moveToNextScreen() {

        mListener.onContinueButtonPressed(propertyInfo);

    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(PropertyInfo propertyInfo);

        // TODO: Update argument type and name
        void onFragmentInteraction(Uri uri);
    }

}
