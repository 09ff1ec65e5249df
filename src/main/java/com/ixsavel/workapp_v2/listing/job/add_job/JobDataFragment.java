/*
 * Runs the job-data step of the form by wrapping a JobDataView bound to the inflated layout.
 * setInitValues stores the job that dataViewInit loads into the view during onCreateView.
 * updateScreenData stores a new job and passes it to the view once the view exists. Continue reads
 * the edited job from the view's getJobInfo and sends it to the listener. getJobInfoForSalaray
 * instead pulls it through getDataForJob.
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
import com.ixsavel.workapp_v2.listing.job.job_fragment_view.JobDataView;

public class JobDataFragment extends Fragment implements  View.OnClickListener
{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context myContext;

    private OnFragmentInteractionListener mListener;


    TextView text_continue;


    private View parentView;
    /**
     * Last known job, replaced by the view's copy whenever moveToNextScreen or
     * getJobInfoForSalaray runs with the view built.
     */
    JobInfo job =null;

    /**
     * Null until onCreateView, so updateScreenData, moveToNextScreen and getJobInfoForSalaray
     * check it first.
     */
    JobDataView jobDataView =null;

    public JobDataFragment()
    {
        // Required empty public constructor
    }

    public static JobDataFragment newInstance(String param1, String param2)
    {
        JobDataFragment fragment = new JobDataFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        parentView = inflater.inflate(R.layout.fragment_job_data, container, false);
        init();
        return parentView;
    }



    public void onButtonPressed(Uri uri)
    {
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

    public void updateScreenData(JobInfo jobInfo)
    {

        // The job is stored even without a view, so dataViewInit loads the latest one once the
        // view is built.
        this.job =jobInfo;

        if(this.jobDataView!=null)
        {
            this.jobDataView.UpdateInfo(jobInfo);
        }
    }


    public void init()
    {
          // Captured before dataViewInit because the JobDataView constructor needs it.
          myContext = getContext();

        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        dataViewInit();
    }

    public void dataViewInit()
    {
        jobDataView =new JobDataView(myContext);

        View view=parentView.findViewById(R.id.job_data_view);

        // Binds the view to the layout with the stored job, then fills its fields from the same
        // job.
        this.jobDataView.dataInfoInit(view,job);

        if(this.jobDataView!=null)
        {
            this.jobDataView.UpdateInfo(job);
        }

    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }

    }

    /**
     * A null result from getJobInfo still overwrites job before the early return, so no listener
     * call happens and the stored job is lost. scrollTo chooses continue or update.
     */
    public void moveToNextScreen(boolean scrollTo)
    {

        if (jobDataView!=null)
        {
            job= jobDataView.getJobInfo();

            if (this.job  == null) return;

            if (scrollTo)
            {

                mListener.onContinueButtonPressed(job);

            }
            else
            {
                mListener.onUpdate(job);
            }
        }
    }

    /**
     * Stores getDataForJob's result even if it is null. Without a view, it returns the job last
     * set.
     */
    public JobInfo getJobInfoForSalaray()
    {
        if(jobDataView!=null)
        {
            job =jobDataView.getDataForJob();
        }

        return job;
    }

    /**
     * onContinueButtonPressed advances the flow, onUpdate passes data without advancing, and
     * onFragmentInteraction is reached only through onButtonPressed.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(JobInfo jobInfo);

        void onUpdate(JobInfo jobInfo);
    }


}
