/*
 * Collects a task's start and end date-times, category, budget amount, currency and payment
 * interval, and writes them into a TaskInfo. onCreateView runs init, which wires click handlers,
 * sets both dates to the current time in seconds and fills the category, rate-type and currency
 * choosers from xRefTable and CurrencySelection. updateScreenData then loads an existing TaskInfo
 * into those controls, and the date picker callback keeps the end after the start. Tapping
 * continue copies the control values back through getTaskInfoForPayment and passes the TaskInfo to
 * the listener, so a TaskInfo and a listener must have been supplied before that tap.
 */
package com.ixsavel.workapp_v2.listing.task.add_task;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.utils.DecimalDigitsInputFilter;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.task.TaskInfo;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TaskDatePaymentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskDatePaymentFragment extends Fragment
        implements View.OnClickListener, DateTimePicker.DateTimePickerListener {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private OnFragmentInteractionListener mListener;

    /**
     * Root of the inflated layout; every findViewById in init goes through it, so it is set in
     * onCreateView before init runs.
     */
    View FragmentView;
    TextView text_continue;
    Context myContext;

    Spinner spinnerCurrencyName;
    Spinner spinnerTaskCategory = null;
    Spinner spinner_price_per;


    /**
     * Written by the currency listener set up in initCurrencySelection; getTaskInfoForPayment
     * reads the CurrencySelection object's own selectedCurrencyCountry instead.
     */
    public Country selectedCurrencyCountry = null;
    ArrayAdapter<String> categoryArrayAdapter = null;

    ArrayList<OptionType> categoryList = new ArrayList<>();
    /**
     * Rate types backing spinner_price_per; spinner position i maps to element i, so the list and
     * the adapter have to be rebuilt together, as spinnerForUnitType does.
     */
    public ArrayList<OptionType> unitOptionList = new ArrayList<>();

    OptionType selectedTaskCategory = null;
    OptionType selectedPaymentInterval = null;

    DateTimePicker dateTimePicker = null;
    /**
     * Start and end are on the same scale as System.currentTimeMillis()/1000, which init uses for
     * the defaults; nTimeDifference is end minus start and is reused when a later start would pass
     * the end.
     */
    long nStartDateTime = 0;
    long nEndDateTime = 0;
    long nTimeDifference = 0;

    /**
     * Tells onGetDateTimeFromPicker which date a picked value belongs to; onClick sets it before
     * opening the picker.
     */
    boolean isStartDate = true;

    TaskInfo taskInfo;
    TextView textStartDate, textEndDate;

    ArrayAdapter<String> pricePerArrayAdapter = null;

    EditText editPrice;
    CurrencySelection currencySelection;

    LinearLayout currencyLayout, paymentIntervalLayout, taskCategorySpinnerLayout;

    public TaskDatePaymentFragment() {
        // Required empty public constructor
    }

    public static TaskDatePaymentFragment newInstance(String param1, String param2) {
        TaskDatePaymentFragment fragment = new TaskDatePaymentFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_task_date_payment, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    @Override
    public void onCancelDateTimePicker() {

    }

    /**
     * Before onCreateView has run, currencySelection is still null, so only the info is stored;
     * updateScreenData repeats the currency push once the view exists.
     */
    public void setInitValues(TaskInfo taskinfo)
    {
        taskInfo = taskinfo;

        if(currencySelection != null && taskInfo.currencyCountry != null)
        {
            currencySelection.updateSelectedCountry(taskInfo.currencyCountry.csCountryID);
        }
    }

    public void updateScreenData(TaskInfo taskinfo)
    {
        taskInfo = taskinfo;
        // The budget is shown as text without a currency; getTaskInfoForPayment later stores the
        // trimmed edit text back as a string.
        editPrice.setText(CommonMethods.getFormattedPriceWithoutCurrency(taskInfo.nTaskBudgetAmount));


        // A stored category is matched by id; without one the first loaded category becomes the
        // default.
        if(taskInfo.selectedCategory != null)
            loadCategoryOption();
        else if(categoryList.size() > 0)
        {
            selectedTaskCategory = categoryList.get(0);
            spinnerTaskCategory.setSelection(0);
        }


        if(currencySelection != null && taskInfo.currencyCountry != null)
        {
            currencySelection.updateSelectedCountry(taskInfo.currencyCountry.csCountryID);
        }

        // A start of 0 means no dates are stored, so the labels keep the current-time defaults.
        // nStartDateTime and nEndDateTime take the stored dates as well, and
        // getTaskInfoForPayment writes those back.
        if(taskInfo.nStartDate != 0)
        {
            nStartDateTime = taskInfo.nStartDate;
            nEndDateTime = taskInfo.nEndDate;
            nTimeDifference = nEndDateTime - nStartDateTime;
            textStartDate.setText(CommonMethods.getLocalDateTimeInString(taskInfo.nStartDate, true));
            textEndDate.setText(CommonMethods.getLocalDateTimeInString(taskInfo.nEndDate, true));
        }

        // The rate types the wizard fetched after this page was built reach its spinner here.
        if(unitOptionList.size() <= 0)
            populateForUnitList();

        // Read after the optional rebuild above, since spinnerForUnitType resets the choice to row
        // 0; the stored interval, even a null one, replaces it, and getTaskInfoForPayment turns a
        // null into the first rate type when any are loaded.
        selectedPaymentInterval = taskInfo.paymentInterval;

        if(selectedPaymentInterval != null)
            loadUnitType();


    }

    public void init()
    {
        myContext = getActivity();

        paymentIntervalLayout = FragmentView.findViewById(R.id.paymentIntervalLayout);
        currencyLayout = FragmentView.findViewById(R.id.currencyLayout);
        taskCategorySpinnerLayout = FragmentView.findViewById(R.id.taskCategorySpinnerLayout);

        textStartDate = FragmentView.findViewById(R.id.textStartDate);
        textEndDate = FragmentView.findViewById(R.id.textEndDate);
        text_continue = FragmentView.findViewById(R.id.text_continue);
        editPrice = FragmentView.findViewById(R.id.editPrice);
        editPrice.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(12,2)});

        spinnerCurrencyName = FragmentView.findViewById(R.id.spinnerCurrencyName);
        spinnerTaskCategory = FragmentView.findViewById(R.id.spinnerTaskCategory);
        spinner_price_per = FragmentView.findViewById(R.id.spinner_price_per);

        pricePerArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);

        paymentIntervalLayout.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);
        taskCategorySpinnerLayout.setOnClickListener(this);
        text_continue.setOnClickListener(this);

        textStartDate.setOnClickListener(this);
        textEndDate.setOnClickListener(this);

        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.setListener(this);

        // Start and end both default to now, giving a zero-length range until the user picks
        // dates.
        long lCurrentTimeStamp = System.currentTimeMillis()/1000;
        nEndDateTime = nStartDateTime = lCurrentTimeStamp + 0;
        nTimeDifference = nEndDateTime - nStartDateTime;

        textStartDate.setText(CommonMethods.getLocalDateTimeInString(nStartDateTime, true));
        textEndDate.setText(CommonMethods.getLocalDateTimeInString(nEndDateTime, true));




        // initTaskCategory creates the category adapter that populateCategoryList fills, so it has
        // to run first; the price adapter is created above for the same reason.
        initTaskCategory();
        populateCategoryList();

        initPriceSelection();
        populateForUnitList();
        initCurrencySelection();
    }

    public void initPriceSelection()
    {
        spinner_price_per.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPaymentInterval = unitOptionList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void initCurrencySelection()
    {
        currencySelection = new CurrencySelection(myContext);
        currencySelection.init(spinnerCurrencyName);

        currencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCountryListPopulated() {


            }

            @Override
            public void onCurrencySelected(Country currencycountry) {

                selectedCurrencyCountry = currencycountry;
            }
        });


    }

    /**
     * Requires taskInfo to be set already, since the country is stored into it before the chooser
     * is updated; a null country only updates the info.
     */
    public void updateCurrencyFromInfo(Country currencyCountry)
    {
        taskInfo.currencyCountry = currencyCountry;
        if(currencySelection != null && taskInfo.currencyCountry != null)
            currencySelection.updateSelectedCountry(taskInfo.currencyCountry.csCountryID);
    }


    public void initTaskCategory()
    {
        categoryArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);

        spinnerTaskCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedTaskCategory = categoryList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void populateCategoryList()
    {
        // Replaces the list; when it comes back empty no adapter is attached and
        // selectedTaskCategory keeps its earlier value.
        categoryList = xRefTable.getTaskCategoryList(myContext);

        if(categoryList.size() > 0)
        {
            selectedTaskCategory = categoryList.get(0);
            spinnerForCategory();
        }
    }


    public void spinnerForCategory()
    {
        // Cleared first so repeated calls do not add the names twice.
        categoryArrayAdapter.clear();

        for (int i=0; i<categoryList.size(); i++)
        {
            //Adding object in arrayAdapter.
            categoryArrayAdapter.add(categoryList.get(i).csOptionName);
        }
        spinnerTaskCategory.setAdapter(categoryArrayAdapter);
    }


    public void loadCategoryOption()
    {
        for (int i=0; i<categoryList.size(); i++)
        {
            // Ids are compared ignoring case and the first match wins; with no match the previous
            // selection stays, and taskInfo.selectedCategory and its id must be non-null here.
            if(taskInfo.selectedCategory.csOptionID.equalsIgnoreCase(categoryList.get(i).csOptionID))
            {
                selectedTaskCategory = categoryList.get(i);
                spinnerTaskCategory.setSelection(i);
                break;

            }
        }
    }

    @Override
    public void onClick(View view) {

        // Reset on every click so that only a tap on the start label makes the next picker result
        // change the start date.
        isStartDate = false;

        switch (view.getId())
        {
            case R.id.paymentIntervalLayout:
                // Tapping the surrounding row opens the spinner's dropdown as if the spinner
                // itself had been tapped.
                spinner_price_per.performClick();
                break;

            case R.id.taskCategorySpinnerLayout:
                spinnerTaskCategory.performClick();
                break;

            case R.id.currencyLayout:
                spinnerCurrencyName.performClick();
                break;


            case R.id.textStartDate:
                isStartDate = true;
                dateTimePicker.showDateTimePopup(nStartDateTime, true, false);
                break;
            case R.id.textEndDate:
                isStartDate = false;
                dateTimePicker.showDateTimePopup(nEndDateTime, true, false);
                break;

            case R.id.text_continue:
             // Continue always takes the create path; onUpdate is reached only through
             // moveToNextScreen(false).
             moveToNextScreen(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onGetDateTimeFromPicker(long dateInMillis, Dialog dialog) {
        dialog.dismiss();

        // A new start is taken as is, and if it passes the end the end moves to keep the last
        // duration; e.g. with start 1000 and end 4600 (difference 3600), picking start 5000 moves
        // the end to 8600, while picking 2000 leaves the end at 4600.
        if(isStartDate)
        {
            nStartDateTime = dateInMillis;
            textStartDate.setText(CommonMethods.getDateTimeInString(nStartDateTime, true));
            if(nStartDateTime > nEndDateTime)
            {
                nEndDateTime = nStartDateTime + nTimeDifference;
                textEndDate.setText(CommonMethods.getDateTimeInString(nEndDateTime, true));

            }


        }
        else
        {
            // The picked end is compared on the seconds scale of currentTimeMillis()/1000; an end
            // earlier than now is refused with a message and nothing changes.
            long currentTimeStamp = System.currentTimeMillis()/1000;
            if(dateInMillis < currentTimeStamp)
            {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_event_closing_date_greater_than_current),myContext);
                return;
            }


            // An end has to be strictly after the start; with start 1000, picking 4600 sets the
            // end and a difference of 3600, while picking 1000 only shows the message.
            if(dateInMillis > nStartDateTime)
            {
                if(!isStartDate)
                {
                    nEndDateTime = dateInMillis;
                    nTimeDifference = dateInMillis - nStartDateTime;
                    textEndDate.setText(CommonMethods.getDateTimeInString(dateInMillis, true));
                }
            }
            else
            {
                CommonMethods.showMessageBox("",getResources().getString(R.string.id_event_end_date_should_be_greater),myContext);
            }


        }
    }

    public  void  loadUnitType()
    {
        // Selects the first row whose id matches ignoring case; with no match the spinner keeps
        // its current row, and selectedPaymentInterval must be non-null here.
        for (int i=0; i<unitOptionList.size(); i++)
        {
            if(selectedPaymentInterval.csOptionID.equalsIgnoreCase(unitOptionList.get(i).csOptionID))
            {
                spinner_price_per.setSelection(i);
                break;
            }
        }
    }

    public void populateForUnitList()
    {
        // An empty result leaves the adapter and the current selection as they were.
        unitOptionList = xRefTable.getTaskBudgetRateTypeList(myContext);

        if(unitOptionList.size() > 0)
            spinnerForUnitType();
    }


    public void spinnerForUnitType()
    {
        pricePerArrayAdapter.clear();

        for (int i=0; i<unitOptionList.size(); i++)
        {
            pricePerArrayAdapter.add(unitOptionList.get(i).csOptionName);
        }

        // Every rebuild makes the first rate type the current choice, overriding any earlier pick.
        selectedPaymentInterval = unitOptionList.get(0);
        spinner_price_per.setAdapter(pricePerArrayAdapter);
        spinner_price_per.setSelection(0);
    }

    public  void  moveToNextScreen(boolean bCreateTask)
    {
        // Reading the controls first means the listener gets the latest on-screen values; taskInfo
        // must already be non-null because its fields are overwritten in place.
        taskInfo = getTaskInfoForPayment();

        if(bCreateTask)
            mListener.onContinueButtonPressed(taskInfo);
        else
            mListener.onUpdate(taskInfo);
    }

    public  TaskInfo  getTaskInfoForPayment()
    {
        // Fields are written into the existing TaskInfo object, so any other holder of that
        // reference sees the same values.
        taskInfo.nStartDate = nStartDateTime;
        taskInfo.nEndDate = nEndDateTime;
        taskInfo.selectedCategory = selectedTaskCategory;
        // The currency comes from the CurrencySelection object, not from this fragment's
        // selectedCurrencyCountry field.
        taskInfo.currencyCountry = currencySelection.selectedCurrencyCountry;
        taskInfo.nTaskBudgetAmount = editPrice.getText().toString().trim();

        // With no interval chosen and rate types loaded, the first rate type is used; with none
        // loaded the info gets null.
        if(selectedPaymentInterval == null && unitOptionList.size() > 0)
        {
            selectedPaymentInterval = unitOptionList.get(0);
            taskInfo.paymentInterval = selectedPaymentInterval;
        }
        else
        {
            taskInfo.paymentInterval = selectedPaymentInterval;
        }

        return taskInfo;
    }

    /**
     * Callbacks from this fragment to the component that set it as listener.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(TaskInfo taskInfo);
        void onUpdate(TaskInfo taskInfo);
    }
}
