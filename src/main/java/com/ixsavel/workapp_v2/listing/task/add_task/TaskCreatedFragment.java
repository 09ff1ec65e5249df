/*
 * Shows the heading and body text of a TaskInfo on a confirmation page and hands that TaskInfo to
 * a listener when the finish label is tapped. setInitValues must supply a non-null TaskInfo before
 * the view is created, because onCreateView runs init, which fills the text views through
 * updateScreenData and then reads taskInfo.csId to choose the label text. updateScreenData can be
 * called again later to refresh the texts, and setListener must have been called before the label
 * is tapped.
 */
package com.ixsavel.workapp_v2.listing.task.add_task;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.task.TaskInfo;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TaskCreatedFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskCreatedFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Shared by init, updateScreenData and moveToNextScreen; whichever of setInitValues or
     * updateScreenData ran last decides what is shown and what is sent on.
     */
    TaskInfo taskInfo;
    TextView textMessageBody;
    TextView text_save_finish;
    private TextView textMessageHeading;

    private OnFragmentInteractionListener mListener;
    private View parentView;

    public TaskCreatedFragment() {
        // Required empty public constructor
    }

    public static TaskCreatedFragment newInstance(String param1, String param2) {
        TaskCreatedFragment fragment = new TaskCreatedFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_task_created, container, false);
        // init looks its views up in parentView, so parentView has to be assigned before init
        // runs.
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    /**
     * Only stores the info; nothing on screen changes until init or updateScreenData runs.
     */
    public void setInitValues(TaskInfo taskinfo)
    {
        taskInfo = taskinfo;
    }

    public void init()
    {
        text_save_finish = parentView.findViewById(R.id.text_save_finish);
        text_save_finish.setOnClickListener(this);

        textMessageHeading = parentView.findViewById(R.id.text_basic_info);
        textMessageBody = parentView.findViewById(R.id.tvMessageText);
        updateScreenData(taskInfo);

        // An id longer than one character picks the finish text, e.g. csId "T7" gives id_finish,
        // while a null or one-character id gives id_save_and_finish.
        if(taskInfo.csId != null && taskInfo.csId.length() > 1)
            text_save_finish.setText(getString(R.string.id_finish));
        else
            text_save_finish.setText(getString(R.string.id_save_and_finish));
    }

    public void updateScreenData(TaskInfo taskinfo)
    {
        taskInfo = taskinfo;

        // A null info leaves the current texts as they are.
        if(taskInfo != null)
        {
            textMessageHeading.setText(taskInfo.csMessageHeading);
            textMessageBody.setText(taskInfo.csMessageText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.text_save_finish:
                moveToNextScreen();
                break;

            default:
                break;
        }
    }

    public  void  moveToNextScreen()
    {
        // Called without a null check, so setListener has to run before the label can be tapped.
        mListener.onContinueButtonPressed(taskInfo);
    }


    /**
     * Callbacks from this fragment to the component that set it as listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void  onContinueButtonPressed(TaskInfo taskInfo);
    }
}
