/*
 * Runs the first add-task step, which collects a title, a description, an optional business and a
 * visibility option, checks them and passes them on through OnFragmentInteractionListener. It
 * reads and writes the single TaskInfo given to setInitValues. That call must come before the view
 * is created, because the title watcher and the business-list callback both dereference it. When
 * empty, the business list is loaded asynchronously from MyBusinessList and gets a "select"
 * placeholder at index 0. Its names are copied into the spinner in order, so spinner positions
 * index businessList directly. updateScreenData needs the views built by init, so it only works
 * after onCreateView.
 */
package com.ixsavel.workapp_v2.listing.task.add_task;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.MyBusinessList;
import com.ixsavel.workapp_v2.listing.task.TaskInfo;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TaskBasicInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskBasicInfoFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View FragmentView;
    Context myContext;
    AddressView addressView;
    EditText edit_title, edit_description;
    TextView text_continue;
    private OnFragmentInteractionListener mListener;
    LinearLayout BusinessNameLayout;
    Spinner spinnerBusiness;
    /**
     * Kept in step with businessAdapter: entry i of this list is the spinner item at position i.
     */
    ArrayList<OptionType> businessList = new ArrayList<OptionType>();
    ArrayAdapter<String> businessAdapter = null;
    /**
     * The current spinner choice. It becomes the placeholder once the list is shown and stays null
     * while no list has loaded.
     */
    OptionType selectedBusiness = null;
    ListingVisibilityLayout listingVisibilityLayout = null;
    TaskInfo taskInfo;


    public TaskBasicInfoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TaskBasicInfoFragment.
     */
    public static TaskBasicInfoFragment newInstance(String param1, String param2) {
        TaskBasicInfoFragment fragment = new TaskBasicInfoFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentView = inflater.inflate(R.layout.fragment_task_basic_info, container, false);
        // init runs here, so the views and helper layouts exist only after onCreateView has
        // returned.
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void setInitValues(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public void addressBarInit() {
        addressView = new AddressView(myContext);
        View v = FragmentView.findViewById(R.id.address_layout);
        addressView.AddressViewInit(v);
    }

    public void updateScreenData(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
        edit_title.setText(taskInfo.csName);
        edit_description.setText(taskInfo.csDescription);

        // Visibility is reloaded only when one was saved; if the business list has not arrived
        // yet, spinnerForBusiness applies the saved business when it does.
        if(taskInfo.visibilityOption != null) {
            listingVisibilityLayout.loadVisibilityOption(taskInfo.visibilityOption.csOptionID);
        }

        if(businessList.size() > 0) {
            loadBusinessOption();
        }
    }

    public void init() {
        myContext = getActivity();

        BusinessNameLayout = (LinearLayout) FragmentView.findViewById(R.id.BusinessNameLayout);
        text_continue = (TextView) FragmentView.findViewById(R.id.text_continue);
        edit_title = (EditText) FragmentView.findViewById(R.id.edit_title);
        edit_description = (EditText) FragmentView.findViewById(R.id.edit_description);
        // The returned EditText replaces the reference, so later reads of the description go
        // through it.
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description, getContext());
        spinnerBusiness = (Spinner) FragmentView.findViewById(R.id.spinnerBusiness);

        text_continue.setOnClickListener(this);
        BusinessNameLayout.setOnClickListener(this);

        // Each edit of the title records the current input language on taskInfo, so the value
        // reflects the keyboard in use at the last change.
        edit_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                taskInfo.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                taskInfo.csListingLanguage = CommonMethods.getInputLanguage(myContext);

            }
        });


        // initBusiness must run first because populateBusinessList fills the adapter it creates; a
        // list kept from an earlier view is reused instead of being fetched again.
        initBusiness();
        if(businessList.size() <= 0) {
            getBusinessList();
        } else {
            populateBusinessList();
        }

        initVisibilitySpinner();
    }

    public void initVisibilitySpinner() {
        listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View v = FragmentView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(v);
        listingVisibilityLayout.setVisibilityTitle(myContext.getResources().getString(R.string.id_listing_visibility));
    }

    public void initBusiness() {
        businessAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        // The position indexes businessList directly, which holds because spinnerForBusiness adds
        // the names in list order.
        spinnerBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedBusiness = businessList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The list arrives through the listener; until then businessList is unchanged and the spinner
     * has no adapter.
     */
    public void getBusinessList() {
        MyBusinessList myBusinessList = new MyBusinessList(myContext);
        myBusinessList.getBusinessList("");
        myBusinessList.setListener(new MyBusinessList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<OptionType> myList) {
                // The list object from MyBusinessList is kept as it is, so the placeholder
                // inserted next goes into that same list.
                businessList = myList;
                populateBusinessList();
            }
        });
    }

    public void populateBusinessList() {

        if(businessList.size() > 0) {
            // The placeholder is added only if it is not already first, so running this again on a
            // reused list does not insert a second one.
            if(!businessList.get(0).csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)) {
                businessList.add(0,ListingOptions.getSelectOPtion(myContext));
            }
            spinnerForBusiness();
        } else {
            // With no businesses the spinner stays empty and a touch shows a message instead;
            // returning false leaves the touch unconsumed.
            spinnerBusiness.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getActionMasked();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN: {
                            if(businessList.size() <= 0) {
                                String title = "";
                                String msg = myContext.getResources().getString(R.string.id_optional_listing_msg);
                                CommonMethods.showMessageBox(title, msg, myContext);
                            }
                            break;
                        }
                    }
                    return false;
                }
            });

        }
    }

    public void spinnerForBusiness() {

        // Every name is added to the adapter created in initBusiness, which starts empty for each
        // new view.
        for(int counter = 0; counter < businessList.size(); counter++) {
            businessAdapter.add(businessList.get(counter).csOptionName);
        }
        spinnerBusiness.setAdapter(businessAdapter);
        // Defaults to the placeholder at index 0 until a saved business is matched.
        selectedBusiness =  businessList.get(0);

        loadBusinessOption();
    }

    public void loadBusinessOption() {

        // The saved business is matched by id, ignoring case; with no match, the spinner keeps its
        // current selection, which is the placeholder after spinnerForBusiness.
        if(taskInfo.selectedBusiness != null) {

            for (int counter = 0; counter < businessList.size(); counter++) {
                if (taskInfo.selectedBusiness.csOptionID.equalsIgnoreCase(businessList.get(counter).csOptionID)) {
                    selectedBusiness = businessList.get(counter);
                    spinnerBusiness.setSelection(counter);
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
            case R.id.BusinessNameLayout:
                // Tapping the row opens the spinner only when businesses exist; otherwise it shows
                // the same message as the touch listener.
                if(businessList.size() <= 0) {
                    String title = "";
                    String msg = myContext.getResources().getString(R.string.id_optional_listing_msg);
                    CommonMethods.showMessageBox(title, msg, myContext);
                } else {
                    spinnerBusiness.performClick();
                }
                break;
        }
    }

    /**
     * The checks run in order and stop at the first failure: both fields empty gives a combined
     * message, then a missing title, then a missing description, then an unchosen visibility. For
     * example, a title of "   " trims to "", so with the description "x" only the enter-name
     * message appears.
     */
    public void moveToNextScreen(boolean isContinueClicked) {

        String Title = edit_title.getText().toString().trim();
        String description = edit_description.getText().toString().trim();

        if( (Title.length() <= 0) && (description.toString().length() <= 0) ){

            CommonMethods.showMessageBox("" , getResources().getString(R.string.id_please_enter_name_and_description) , myContext);
            return;
        }

        if(Title.length() <= 0){

            CommonMethods.showMessageBox("" , getResources().getString(R.string.id_please_enter_name) , myContext);

            return;
        }

        if(description.length() <= 0){
            CommonMethods.showMessageBox("" , getResources().getString(R.string.id_please_enter_description) , myContext);
            return;
        }

        // An option id of "-1" is treated as no choice and stops the step with the
        // select-visibility message.
        if(listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {
            CommonMethods.showMessageBox("" , getResources().getString(R.string.id_select_visibility_option_msg) , myContext);
            return;
        }

        // true reports the step as finished through onContinueButtonPressed, and false sends the
        // same data through onUpdate.
        taskInfo = getTaskInfoForBasic();
        if(isContinueClicked) {
            mListener.onContinueButtonPressed(taskInfo);
        } else {
            mListener.onUpdate(taskInfo);
        }
    }

    /**
     * Writes into the instance passed in through setInitValues rather than a copy.
     * selectedBusiness may still be the placeholder, which also stands for no business when the user has none.
     */
    public TaskInfo getTaskInfoForBasic() {
        String Title = edit_title.getText().toString().trim();
        String description = edit_description.getText().toString().trim();

        taskInfo.csName = Title;
        taskInfo.csDescription = description;
        taskInfo.selectedBusiness = selectedBusiness != null ? selectedBusiness : ListingOptions.getSelectOPtion(myContext);
        taskInfo.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;

        return taskInfo;
    }

    /**
     * Callbacks to the host screen, registered through {@link #setListener}.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(TaskInfo taskInfo);
        void onUpdate(TaskInfo taskInfo);
    }
}
