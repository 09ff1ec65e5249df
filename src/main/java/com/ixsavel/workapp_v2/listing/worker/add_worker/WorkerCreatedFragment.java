/*
 * Shows the final confirmation step: a heading and body taken from the shared WorkerInformation,
 * and a single button that passes the object back through continueButtonPressed. setInitValues
 * must be called before the view is created, because init fills the texts and then reads the
 * object's ID straight away. When that ID is longer than one character the button uses the
 * id_finish text; otherwise it uses id_save_and_finish.
 */
package com.ixsavel.workapp_v2.listing.worker.add_worker;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.worker.WorkerInformation;

public class WorkerCreatedFragment extends Fragment implements View.OnClickListener
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String csMessageHeading;
    private String csMessageText;
    private TextView textMessageHeading;
    private TextView textMessageBody;
    private WorkerInformation workerInformation;
    private OnFragmentInteractionListener mListener;
    private View parentView;

    public WorkerCreatedFragment() {
        // Required empty public constructor
    }

    public static WorkerCreatedFragment newInstance(String param1, String param2) {
        WorkerCreatedFragment fragment = new WorkerCreatedFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        parentView = inflater.inflate(R.layout.fragment_worker_created, container, false);
        init();

        return parentView;
    }

    /**
     * Only this method checks mListener for null; moveToNextScreen calls the listener directly.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    public void setInitValues(WorkerInformation workerInformation)
    {
        this.workerInformation = workerInformation ;
    }


    /**
     * A null object leaves both texts as the layout defines them.
     */
    public void updateScreenData(WorkerInformation workerInformation)
    {
        this.workerInformation = workerInformation;

        if(this.workerInformation != null)
        {
            textMessageHeading.setText(workerInformation.csMessageHeading);
            textMessageBody.setText(workerInformation.csMessageText);
        }
    }

    public void init()
    {
        TextView  text_save_finish = (TextView)parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);
        textMessageHeading = (TextView)parentView.findViewById(R.id.text_basic_info);
        textMessageBody = (TextView)parentView.findViewById(R.id.tvMessageText);

        // Runs after the TextViews are bound, so the message appears as soon as the view is built.
        updateScreenData(workerInformation);

        // An ID of one character or fewer, such as "" or "0", is treated as new and gives the
        // save-and-finish label, while "42" gives the finish label.
        if( workerInformation.csId != null &&
            workerInformation.csId.length() > 1)
        {
            text_save_finish.setText(getString(R.string.id_finish));
        }
        else
        {
            text_save_finish.setText(getString(R.string.id_save_and_finish));
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if(id == R.id.text_save_finish)
            moveToNextScreen();
    }

    /**
     * The listener is used without a null check, so setListener must have been called before the
     * button is pressed.
     */
    public void moveToNextScreen()
    {
        mListener.continueButtonPressed(workerInformation);
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(WorkerInformation workerInformation);
    }
}
