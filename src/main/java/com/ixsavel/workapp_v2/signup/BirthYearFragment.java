/*
 * Android signup screen that collects a year of birth and a profile-visibility choice and passes
 * them to a listener. onCreateView inflates the layout, then init finds the views, registers click
 * listeners and fills the visibility spinner, then navigationBarInit sets up the bottom bar. A tap
 * on the continue view goes from onClick to MoveToNextScreen, which checks the year against the
 * current calendar year and, if it is accepted, calls continueButtonPressed. setListener must be
 * called before any tap, because onClick calls the listener directly.
 */
package com.ixsavel.workapp_v2.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BirthYearFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BirthYearFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Prefills the year field only for a positive value; zero or a negative value leaves the field
     * as it is. textBirthYear is assigned in init, so this works only after onCreateView has run.
     */
    public void setInitValues(int csbirthYear){
        if(csbirthYear > 0) {
            textBirthYear.setText(String.valueOf(csbirthYear));
        }

    }
    private OnFragmentInteractionListener mListener;

    private Context parentContext;
    public BirthYearFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BirthYearFragment.
     */
    public static BirthYearFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle so that they survive re-creation of the
        // fragment; onCreate reads them back from there.
        BirthYearFragment fragment = new BirthYearFragment();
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

    View parentView;
    private Context myContext;

    RelativeLayout birth_year_layout;
    RelativeLayout show_profile_layout;

    LinearLayout main_layout;
    TextView   text_continue;

    Spinner spinner_visibility;
    EditText  textBirthYear;
    ArrayList<OptionType> profileVisibilityList  = new ArrayList<OptionType>();
    ArrayAdapter<String> visibilityAdapter = null;
    OptionType selectedProfileVisibility = null;
    xRefTable xRefTableObject = null;

    /**
     * BASE_YEAR is an exclusive lower bound for an accepted birth year. CALANDER_YEAR is replaced
     * with the device's current year each time MoveToNextScreen runs.
     */
    int BASE_YEAR=1901;
    int CALANDER_YEAR = 1901;
    int current_year_offset = 9;
    int current_start_year = 0;
    int current_end_year = 0;

    /**
     * Option id sent to the listener; "1" is the id of the first spinner option, and the value is
     * overwritten with the selected option's id on continue.
     */
    String csProfileVisibilityOption = "1";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView =  inflater.inflate(R.layout.fragment_birth_year, container, false);

        init();
        navigationBarInit();

        return parentView;
    }

    View navigation;
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * When the screen becomes visible to the user, the keyboard is hidden through the listener.
     * The null check is needed here because this callback can arrive before setListener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mListener != null) {
                mListener.hideSoftKeyBoard();
            }
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }

    public void init(){
        parentContext = getContext();
        myContext     = getActivity().getApplicationContext();

        textBirthYear   = (EditText) parentView.findViewById(R.id.textBirthYear);

        text_continue   = (TextView) parentView.findViewById(R.id.text_continue);

        birth_year_layout  = (RelativeLayout) parentView.findViewById(R.id.birthYearLayout);
        show_profile_layout  = (RelativeLayout) parentView.findViewById(R.id.show_profile_layout);


        main_layout  = (LinearLayout) parentView.findViewById(R.id.main_layout);
        spinner_visibility = (Spinner) parentView.findViewById(R.id.spinnerVisibility);

        // Created empty; spinnerForVisibility fills it with the option names.
        visibilityAdapter = new ArrayAdapter<String>(myContext,R.layout.spinner_text);

        main_layout.setOnClickListener(this);
        show_profile_layout.setOnClickListener(this);

        birth_year_layout.setOnClickListener(this);
        text_continue.setOnClickListener(this);

        // Must run after the adapter and the spinner are assigned above, because it fills both of
        // them.
        populateProfileVisibilityList();

        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes profileVisibilityList directly, which is correct only while
                // the adapter rows are in the same order as the list.
                selectedProfileVisibility = profileVisibilityList.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


    }

    public  void navigationBarInit(){
        navigation  = parentView.findViewById(R.id.navigation);
        // The bar is bound to this fragment's navigation view, tagged with the event name
        // "REGISTER_REG", and given eNone as its selected option.
        SmallBottomNavigationBar menuBar = SmallBottomNavigationBar.get(myContext);
        menuBar.navigationBarInit(getActivity(),navigation);
        menuBar.setEventName("REGISTER_REG");
        menuBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The keyboard is hidden for a click on any of the four registered views, but only
        // text_continue leads to further action.
        mListener.hideSoftKeyBoard();
        switch (id){
            case  R.id.text_continue:
                MoveToNextScreen();
                break;

        }

    }
    public void MoveToNextScreen(){
        Calendar calendar = Calendar.getInstance();
        CALANDER_YEAR    = calendar.get(Calendar.YEAR);
        // Input that is empty or whitespace shows a prompt and stops here.
        if (textBirthYear.getText().toString().trim().length()<=0){
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_year_of_birth),parentContext);
            return;
        }

        // Non-numeric text makes parseInt throw NumberFormatException.
        int csBirthYear =  Integer.parseInt(textBirthYear.getText().toString().trim());

        // The user must be at least 13 years old and born after BASE_YEAR
        if (csBirthYear<=(CALANDER_YEAR-13) && (csBirthYear>BASE_YEAR)){
            // For a current year Y, a year passes only when it is greater than 1901 and at most
            // Y−13. So Y−13 continues, while Y−12 or 1901 does nothing and shows no message.
            // selectedProfileVisibility is never null here, because populateProfileVisibilityList
            // sets it to the first option.
            csProfileVisibilityOption = selectedProfileVisibility.csOptionID;
            mListener.continueButtonPressed(csBirthYear,csProfileVisibilityOption);
        }
    }

    /**
     * Callbacks from this fragment to the listener set with
     * {@link #setListener(OnFragmentInteractionListener)}.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * Receives the accepted birth year and the id string of the chosen visibility option.
         */
        void continueButtonPressed(int csBirthYear, String csProfileVisibilityOption);
        void hideSoftKeyBoard();
    }

    /**
     * Builds three options with ids "1", "2" and "3" in a fixed order. The clear keeps the list
     * from holding duplicates if init runs again. The size check is always true, so the first
     * option becomes the default and the spinner is rebuilt.
     */
    public void  populateProfileVisibilityList(){
        OptionType optEveryone  = new OptionType("1",getResources().getString(R.string.id_everyone));
        OptionType optNoOne     = new OptionType("2",getResources().getString(R.string.id_no_one));
        OptionType optMyContact = new OptionType("3",getResources().getString(R.string.id_my_contacts_only));

        profileVisibilityList.clear();
        profileVisibilityList.add(optEveryone);
        profileVisibilityList.add(optNoOne);
        profileVisibilityList.add(optMyContact);

        if (profileVisibilityList.size()>0){
            selectedProfileVisibility = profileVisibilityList.get(0);
            spinnerForVisibility();
         }
    }


    /**
     * Rebuilds the adapter rows from the option names in list order, which keeps spinner positions
     * equal to list indexes for the selection listener.
     */
    public void spinnerForVisibility(){
        visibilityAdapter.clear();
        for(int i=0;i<profileVisibilityList.size();i++){
            visibilityAdapter.add(profileVisibilityList.get(i).csOptionName);
        }
        spinner_visibility.setSelection(0);
        spinner_visibility.setAdapter(visibilityAdapter);

    }
}
