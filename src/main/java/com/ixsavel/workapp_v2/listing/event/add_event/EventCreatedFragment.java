package com.ixsavel.workapp_v2.listing.event.add_event;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.event.EventInfo;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EventCreatedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventCreatedFragment extends Fragment implements View.OnClickListener {

    //region class variable
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View parentView;

    private String mParam1;
    private String mParam2;
    private TextView textMessageHeading,textMessageBody;
    TextView text_save_finish;

    private OnFragmentInteractionListener mListener;
    /**
     * Must be set through setInitValues before onCreateView. init() reads csId without a null
     * check.
     */
    EventInfo eventInfo;
    //endregion class variable

    public EventCreatedFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EventCreatedFragment.
     */
    public static EventCreatedFragment newInstance(String param1, String param2) {
                EventCreatedFragment fragment = new EventCreatedFragment();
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
        parentView=inflater.inflate(R.layout.fragment_event_created,container,false);

        init();

        return parentView;
    }

    /**
     * Forwards only when a listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void setInitValues(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }


   //region custom method
    public void init() {

        // Views are bound before updateScreenData, which writes to them.
        text_save_finish = (TextView) parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);
        textMessageHeading = (TextView) parentView.findViewById(R.id.text_basic_info);
        textMessageBody = (TextView) parentView.findViewById(R.id.tvMessageText);

        updateScreenData(eventInfo);
        // A csId longer than one character shows the id_finish label. Any other csId shows
        // id_save_and_finish.
        if(eventInfo.csId!=null && eventInfo.csId.length()>1){
            text_save_finish.setText(getString(R.string.id_finish));
        }else{
            text_save_finish.setText(getString(R.string.id_save_and_finish));
        }

    }

    /**
     * A null value leaves both text views unchanged but still clears the stored reference.
     */
    public void updateScreenData(EventInfo data) {
        this.eventInfo = data;
        if(eventInfo != null) {
            textMessageHeading.setText(eventInfo.csMessageHeading);
            textMessageBody.setText(eventInfo.csMessageText);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_save_finish:
                moveToNextScreen();
                break;
            default:
                break;
        }
    }

    /**
     * mListener must be set, because there is no null check here.
     */
    public void moveToNextScreen() {
        mListener.onContinueButtonPressed(eventInfo);
    }


   //endregion custom method

    // region interface
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(EventInfo eventInfo);
    }

    //endregion interface
}
