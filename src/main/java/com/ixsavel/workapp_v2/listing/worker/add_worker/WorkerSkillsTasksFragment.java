/*
 * Lets the user build two lists for a worker record: skills, typed or picked from an autocomplete,
 * and task categories, picked from a spinner. After onCreateView inflates the layout, init finds
 * the views, loads the reference lists from xRefTable and wires the listeners. Each add first goes
 * through addSkillInList or addCategoryInList, which reject duplicates, and then through
 * updateSkillList or updateTaskCategoryList, which add a row with a remove button, so the rows
 * shown and the selected lists change together. The continue button copies both lists into the
 * shared WorkerInformation and passes it to the listener, so setInitValues and setListener must be
 * called before it is pressed.
 */
package com.ixsavel.workapp_v2.listing.worker.add_worker;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.worker.WorkerInformation;
import com.ixsavel.workapp_v2.listing.worker.adapters.AutoSkillFillAdapter;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WorkerSkillsTasksFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WorkerSkillsTasksFragment extends Fragment
{
    /**
     * Set through setListener; moveToNextScreen calls it without a null check, so it must be set
     * before continue is pressed.
     */
    private OnFragmentInteractionListener mListener;

    LayoutInflater inflater;
    Context myContext;

    TextView text_continue;
    ImageView imageAddSkill;

    EditText editMaxDistance;

    Spinner spinnerTask;
    ArrayAdapter<String> taskCategoryAdapter = null;
    ArrayAdapter<String> distanceAdapter = null;

    View FragmentView;

    LinearLayout distanceLayout, categorySpinnerLayout, skillLayout, TasksLayout;

    ArrayList<OptionType> distanceList = new ArrayList<>();
    ArrayList<OptionType> workerSkillsList = new ArrayList<>();
    ArrayList<OptionType> TaskCategoryList = new ArrayList<>();

    /**
     * Compared with contains and remove, so duplicate detection depends on how OptionType defines
     * equals.
     */
    ArrayList<OptionType> selectedTaskCategoryList = new ArrayList<>();
    ArrayList<String> selectedSkillsList = new ArrayList<>();

    AutoCompleteTextView editSkill;

    WorkerInformation workerInformation;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public WorkerSkillsTasksFragment()
    {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WorkerSkillsTasksFragment.
     */
    public static WorkerSkillsTasksFragment newInstance(String param1, String param2)
    {
        // The two strings are stored in the arguments bundle under ARG_PARAM1 and ARG_PARAM2.
        WorkerSkillsTasksFragment fragment = new WorkerSkillsTasksFragment();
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        FragmentView = inflater.inflate(R.layout.fragment_worker_skill_tasks, container, false);

        // init must run after FragmentView is assigned, because every view lookup in it goes
        // through FragmentView.
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    public void setInitValues(WorkerInformation baseWorkerInformation)
    {
        workerInformation = baseWorkerInformation;
    }

    public void updateScreenData(WorkerInformation mWorkerInfo)
    {
        workerInformation = mWorkerInfo;

        editMaxDistance.setText(workerInformation.csMaxTravelDistance);
        // These assignments share the record's own list objects rather than copying them, so later
        // adds and removes change mWorkerInfo.Skills and mWorkerInfo.TaskCategoryList directly.
        selectedSkillsList = mWorkerInfo.Skills;
        selectedTaskCategoryList = mWorkerInfo.TaskCategoryList;

        // Existing rows are cleared first; otherwise a second call would show every item twice.
        skillLayout.removeAllViews();
        TasksLayout.removeAllViews();

        // Only rows are rebuilt here; the items are already in the selected lists, so the
        // addXInList checks are skipped.
        for(String skill: mWorkerInfo.Skills)
            updateSkillList(skill);

        for(OptionType task: mWorkerInfo.TaskCategoryList)
            updateTaskCategoryList(task);
    }

    public void init()
    {
        // Needs the fragment to be attached, because getActivity() is dereferenced; the
        // application context is used for the inflater and all the adapters.
        myContext = getActivity().getApplicationContext();

        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue);

        imageAddSkill = (ImageView) FragmentView.findViewById(R.id.imageAddSkill);
        editSkill = (AutoCompleteTextView) FragmentView.findViewById(R.id.editSkill);

        distanceLayout = (LinearLayout) FragmentView.findViewById(R.id.distance_layout);
        distanceLayout.setVisibility(View.GONE);
        editMaxDistance = (EditText) FragmentView.findViewById(R.id.editMaxDistance);
        categorySpinnerLayout = (LinearLayout)FragmentView.findViewById(R.id.categorySpinnerLayout);
        skillLayout = (LinearLayout) FragmentView.findViewById(R.id.skillLayout);
        TasksLayout = (LinearLayout) FragmentView.findViewById(R.id.TasksLayout);

        workerSkillsList = xRefTable.getSkillsList(myContext);

        distanceAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);

        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                moveToNextScreen(true);
            }
        });

        // A tap anywhere on the surrounding layout opens the spinner's dropdown.
        categorySpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                spinnerTask.performClick();
            }
        });

        // Order matters: initTaskCategorySpinner creates spinnerTask and taskCategoryAdapter,
        // which populateTaskTypeList then fills through spinnerForTaskCategory.
        initTaskCategorySpinner();
        populateTaskTypeList();
        spinnerForDistance();
        initSkillTextView();
    }

    public void initTaskCategorySpinner()
    {
        spinnerTask = (Spinner) FragmentView.findViewById(R.id.spinnerTask);
        taskCategoryAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerTask.setSelection(0);
        spinnerTask.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
               // Position 0 is the hint row, so list entries are offset by one: position 3 maps to
               // TaskCategoryList.get(2).
               if(position == 0)
                   return;

                OptionType pData = TaskCategoryList.get(position-1);
                boolean isAdded = addCategoryInList(pData);

                if(isAdded)
                    updateTaskCategoryList(pData);

                // Resetting to the hint lets the user pick the same category again later; the
                // resulting selection of position 0 returns early above.
                spinnerTask.setSelection(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    public void populateTaskTypeList()
    {
        TaskCategoryList = xRefTable.getTaskCategoryList(myContext);

        // If the reference list is empty, no adapter is set on the spinner, so it shows neither
        // the hint nor any categories.
        if(TaskCategoryList.size() > 0)
        {
            sortTaskCategoryList();
            spinnerForTaskCategory();
        }
    }

    public void sortTaskCategoryList()
    {
        Collections.sort(TaskCategoryList, new Comparator<OptionType>()
        {
            public int compare(OptionType indexVal1, OptionType indexVal2)
            {
                // Orders by csOptionName using String's case-sensitive natural order: "Cleaning"
                // vs "Painting" gives a negative result, so Cleaning comes first, and "Zinc" sorts
                // before "apple".
                if (indexVal1.csOptionName.compareTo(indexVal2.csOptionName) < 0)
                    return -1;
                else if (indexVal1.csOptionName.compareTo(indexVal2.csOptionName) > 0)
                    return 1;
                else
                    return 0;
            }
        });
    }

    public void spinnerForTaskCategory()
    {
        taskCategoryAdapter.clear();
        // The hint takes index 0, which is why the selection listener subtracts one from the
        // position.
        taskCategoryAdapter.add(getResources().getString(R.string.id_select_task_category_hint));

        for (int count = 0; count < TaskCategoryList.size(); count++)
            taskCategoryAdapter.add(TaskCategoryList.get(count).csOptionName);

        spinnerTask.setAdapter(taskCategoryAdapter);

        if(TaskCategoryList.size() > 0)
            spinnerTask.setSelection(0);
    }

    public boolean addCategoryInList(OptionType taskCategory)
    {
        boolean isAdded = false;

        // A category already selected returns false, so no second row is added.
        if(!selectedTaskCategoryList.contains(taskCategory))
        {
            selectedTaskCategoryList.add(taskCategory);
            isAdded = true;
        }

        return isAdded;
    }

    public void updateTaskCategoryList(OptionType taskCategory)
    {
        final View row = inflater.inflate(R.layout.row_task_category, null);
        final ImageView removeButton = (ImageView) row.findViewById(R.id.imgRemove);
        TextView textName = (TextView) row.findViewById(R.id.textName);

        row.setTag(taskCategory.csOptionID);
        textName.setText(taskCategory.csOptionName);

        removeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                TasksLayout.removeView(row);
                // The click handler captures this taskCategory, so removing the row drops exactly
                // the item it was built for.
                selectedTaskCategoryList.remove(taskCategory);
            }

        });

        TasksLayout.addView(row);
    }

    public void initSkillTextView()
    {
        AutoSkillFillAdapter adapter = new AutoSkillFillAdapter(myContext, R.layout.search_location_row, workerSkillsList);
        editSkill.setAdapter(adapter);

        editSkill.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The autocomplete items are OptionType, and choosing one only fills the text
                // field; the skill is not added until the add icon is tapped.
                OptionType data = (OptionType)parent.getItemAtPosition(position);
                editSkill.setText(data.csOptionName);
            }
        });

        imageAddSkill.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Trimming means input made only of spaces counts as empty and adds nothing.
                String skill = editSkill.getText().toString().trim();

                if(skill != null && skill.length() > 0)
                {
                    boolean isAdded = addSkillInList(skill);
                    if(isAdded)
                        updateSkillList(skill);
                }

                // The field is cleared in every case, including when the skill was a duplicate and
                // was not added.
                editSkill.setText("");
            }
        });
    }

    public boolean addSkillInList(String skill)
    {
        boolean isAdded = false;

        // The match is exact and case-sensitive, so "Plumbing" and "plumbing" can both be added.
        if(!selectedSkillsList.contains(skill))
        {
            selectedSkillsList.add(skill);
            isAdded = true;
        }

        return isAdded;
    }

    public void updateSkillList(final String skillObject)
    {
        // Skill rows reuse the task category row layout.
        final View row = inflater.inflate(R.layout.row_task_category, null);
        final ImageView removeButton = (ImageView) row.findViewById(R.id.imgRemove);
        TextView textName = (TextView) row.findViewById(R.id.textName);

        textName.setText(skillObject);

        removeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                skillLayout.removeView(row);
                selectedSkillsList.remove(skillObject);
            }

        });

        skillLayout.addView(row);
    }


    /**
     * continueButtonPressed is called when moveToNextScreen is passed true, onUpdate when it is
     * passed false; onFragmentInteraction is not called from this class.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(WorkerInformation mWorkerInfo);
        void onUpdate(WorkerInformation mWorkerInfo);
    }

    public void moveToNextScreen(boolean moveTo)
    {
        // Travel distance is stored as "0" here whatever editMaxDistance holds, whereas
        // getBasicWorkerInformation reads the field.
        workerInformation.csMaxTravelDistance = "0";
        workerInformation.Skills = selectedSkillsList;
        workerInformation.TaskCategoryList = selectedTaskCategoryList;

        if(moveTo)
            mListener.continueButtonPressed(workerInformation);
        else
            mListener.onUpdate(workerInformation);
    }

    public WorkerInformation getBasicWorkerInformation()
    {
        // Fills in the shared record without notifying the listener; this needs setInitValues to
        // have run, since workerInformation is dereferenced.
        workerInformation.csMaxTravelDistance = editMaxDistance.getText().toString();
        workerInformation.Skills = selectedSkillsList;
        workerInformation.TaskCategoryList = selectedTaskCategoryList;

        return workerInformation;
    }

    private void spinnerForDistance()
    {

    }
}
