/*
 * Shows the closing screen of the job flow, with a heading and message text taken from the job.
 * Its button reads Finish when the job's csId is longer than one character, and Save and Finish
 * otherwise. Tapping the button hands the job to the listener unchanged. setInitValues must supply
 * a non-null job before onCreateView, because init reads job.csId.
 */
package com.ixsavel.workapp_v2.listing.job.add_job;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.job.JobInfo;

public class JobCreatedFragment extends Fragment implements  View.OnClickListener//Job created and successfully saved view
{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context parentContext;

    /**
     * Application context, set in init alongside the fragment's own context.
     */
    private Context myContext;


    private OnFragmentInteractionListener mListener;


    TextView text_save_finish;

    private TextView textMessageHeading;
    TextView textMessageBody;

    private View parentView;
    JobInfo job;



    public JobCreatedFragment()
    {
        // Required empty public constructor
    }

    public static JobCreatedFragment newInstance(String param1, String param2) {
        JobCreatedFragment fragment = new JobCreatedFragment();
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

        parentView = inflater.inflate(R.layout.fragment_job_created, container, false);
        init();
        return parentView;
    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        this.mListener = listener;
    }

    public void setInitValues(JobInfo job)
    {
        this.job = job;
    }


    public void init()
    {
        parentContext = getContext();

        // Uses getActivity, which is non-null here because onCreateView runs while the fragment is
        // attached.
        myContext = getActivity().getApplicationContext();

        text_save_finish = parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);

        textMessageHeading= parentView.findViewById(R.id.text_basic_info);
        textMessageBody= parentView.findViewById(R.id.tvMessageText);

        // The text views are assigned just above, so updateScreenData can fill them. It tolerates
        // a null job, but the next line does not.
        updateScreenData(job);

        // Examples: csId "17" gives Finish, while "7", an empty string or null gives Save and
        // Finish.
        if (job.csId!=null && job.csId.length()>1)
        {
            text_save_finish.setText(getString(R.string.id_finish));
        }
        else
        {
            text_save_finish.setText(getString(R.string.id_save_and_finish));
        }
    }



    /**
     * Only valid after init has found the text views. A null job leaves the current texts as they
     * are.
     */
    public void updateScreenData(JobInfo job)
    {

        this.job =job;

        if (this.job!=null)
        {
            textMessageHeading.setText(this.job.csMessageHeading);

            textMessageBody.setText(this.job.csMessageText);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.text_save_finish:
                moveToNextScreen();
                break;

        }

    }

    public void moveToNextScreen()
    {
        // Passes the stored job as-is, so setListener must have been called first.
        mListener.onContinueButtonPressed(job);
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(JobInfo jobInfo);
    }

}
