/*
 * Collects an event's start and end moments and its event type in an add-event flow, then hands
 * them back to a listener. Times are held as epoch seconds in three fields: start, end and their
 * difference. onCreateView inflates the layout and runs init, which sets a one-hour default and
 * fills the type spinner; updateScreenData may then overwrite these values from an existing
 * EventInfo. Each tap on a date or time text sets a mode flag and opens the shared DateTimePicker,
 * whose callback applies the picked value according to that flag. Continue writes the values into
 * the held EventInfo and passes it to the listener.
 */
package com.ixsavel.workapp_v2.listing.event.add_event;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.event.EventInfo;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class EventDateTimeFragment extends Fragment implements View.OnClickListener, DateTimePicker.DateTimePickerListener {

    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    /**
     * Root view inflated in onCreateView. init and every view lookup read from it, so init must
     * run after inflation.
     */
    private View FragmentView;
    private LinearLayout eventTypeSpinnerLayout;
    private TextView textStartDate, textStartTime, textEndDate, textEndTime, text_continue;
    private Spinner spinnerEventType;
    private Context myContext;
    /**
     * Supplied through setInitValues or updateScreenData. getEventInfoForDateTime writes into this
     * same object rather than a new one, so it must be set before Continue is pressed.
     */
    private EventInfo eventInfo;

    ArrayAdapter<String> eventTypeArrayAdapter = null;
    ArrayList<OptionType> eventTypeList = new ArrayList<>();
    /**
     * Event type sent on Continue; it stays null when the type list is empty.
     */
    OptionType selectedEventType = null;
    DateTimePicker dateTimePicker = null;
    /**
     * All three are epoch seconds. nTimeDifference is the event length used to push the end
     * forward when a new start passes it; for example, start 1000 and end 4600 give 3600.
     */
    private long nStartDateTime = 0, nEndDateTime = 0, nTimeDifference = 0;
    /**
     * Mode flags that tell onGetDateTimeFromPicker which field the picked value is for. onClick
     * clears all three before setting at most one, and the end-time case sets none, which the
     * callback treats as its final branch.
     */
    private boolean isStartDate = true;
    private boolean isStartTime = true;
    private boolean isEndDate = true;

    public EventDateTimeFragment() {
        // Required empty public constructor
    }

    public static EventDateTimeFragment newInstance(String param1, String param2) {
        EventDateTimeFragment fragment = new EventDateTimeFragment();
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
        FragmentView = inflater.inflate(R.layout.fragment_event_date_time, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public void setInitValues(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    /**
     * Replaces the defaults from init with an existing event's values. It must be called after
     * onCreateView because it writes to the text views. A start of 0 or less keeps the current
     * times, and the stored end is taken without checks against now or the start.
     */
    public void updateScreenData(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
        /*Following lines of code set start & end date & its color when the event already has dates */
        if (eventInfo.nStartDateTime > 0) {
            nStartDateTime = eventInfo.nStartDateTime;
            nEndDateTime = eventInfo.nEndDateTime;
            nTimeDifference = nEndDateTime - nStartDateTime;

            textStartDate.setText(CommonMethods.getLocalDateTimeInAmericanFormat(nStartDateTime, true));
            textStartTime.setText(CommonMethods.getGMTTimeInString(nStartDateTime));
            textEndDate.setText(CommonMethods.getLocalDateTimeInAmericanFormat(nEndDateTime, true));
            textEndTime.setText(CommonMethods.getGMTTimeInString(nEndDateTime));
            updateDateEndColor();
        }

        // loadEventTypeOption reads eventInfo.eventType.csOptionID, so it runs only when a type is
        // present.
        if (eventInfo.eventType != null)
            loadEventTypeOption();
    }

    /**
     * Called from onCreateView. It wires click handling, creates the picker with this fragment as
     * its listener, then shows a default event starting now and lasting one hour; for example, now
     * 1700 s gives an end of 5300 s and a difference of 3600.
     */
    public void init() {
        myContext = getActivity();
        eventTypeSpinnerLayout = FragmentView.findViewById(R.id.eventTypeSpinnerLayout);
        textStartDate = FragmentView.findViewById(R.id.textStartDate);
        textStartTime = FragmentView.findViewById(R.id.textStartTime);
        textEndDate = FragmentView.findViewById(R.id.textEndDate);
        textEndTime = FragmentView.findViewById(R.id.textEndTime);
        spinnerEventType = FragmentView.findViewById(R.id.spinnerEventType);
        text_continue = FragmentView.findViewById(R.id.text_continue);

        text_continue.setOnClickListener(this);
        textStartDate.setOnClickListener(this);
        textStartTime.setOnClickListener(this);
        textEndDate.setOnClickListener(this);
        textEndTime.setOnClickListener(this);
        eventTypeSpinnerLayout.setOnClickListener(this);

        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.isEventDateTime = true;
        dateTimePicker.setListener(this);

        long nCurrentTime = System.currentTimeMillis() / 1000;
        nStartDateTime = nCurrentTime;
        nEndDateTime = nCurrentTime + 60 * 60;
        nTimeDifference = nEndDateTime - nStartDateTime;

        textStartDate.setText(CommonMethods.getLocalDateTimeInAmericanFormat(nStartDateTime, true));
        textStartTime.setText(CommonMethods.getGMTTimeInString(nStartDateTime));
        textEndDate.setText(CommonMethods.getLocalDateTimeInAmericanFormat(nEndDateTime, true));
        textEndTime.setText(CommonMethods.getGMTTimeInString(nEndDateTime));

        updateDateEndColor();
        // initEventType must come first, because populateEventType fills the adapter it creates.
        initEventType();
        populateEventType();
    }

    public void initEventType() {
        eventTypeArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        // Spinner positions match eventTypeList indices because spinnerForEventType adds the names
        // in list order.
        spinnerEventType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedEventType = eventTypeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Loads the type options and preselects the first one. With an empty list no adapter is set
     * and selectedEventType keeps its earlier value.
     */
    public void populateEventType() {
        eventTypeList = xRefTable.getEventTypeList(myContext);
        if (eventTypeList.size() > 0) {
            selectedEventType = eventTypeList.get(0);
            spinnerForEventType();
        }
    }

    public void spinnerForEventType() {
        eventTypeArrayAdapter.clear();
        for (int i = 0; i < eventTypeList.size(); i++) {
            eventTypeArrayAdapter.add(eventTypeList.get(i).csOptionName);
        }
        spinnerEventType.setAdapter(eventTypeArrayAdapter);
    }

    /**
     * Selects the first option whose id equals the event's type id, ignoring case. With no match,
     * the current selection stays.
     */
    public void loadEventTypeOption() {
        for (int i = 0; i < eventTypeList.size(); i++) {
            if (eventInfo.eventType.csOptionID.equalsIgnoreCase(eventTypeList.get(i).csOptionID)) {
                selectedEventType = eventTypeList.get(i);
                spinnerEventType.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        int target_id = view.getId();

        // Flags are cleared first so that only the field just tapped is marked for the picker
        // callback.
        isStartDate = false;
        isStartTime = false;
        isEndDate = false;

        switch (target_id) {
            // The surrounding layout forwards its tap, so the whole row opens the spinner.
            case R.id.eventTypeSpinnerLayout:
                spinnerEventType.performClick();
                break;
            case R.id.textStartDate:
                isStartDate = true;
                dateTimePicker.showDateTimePopup(nStartDateTime, true, false);
                break;
            case R.id.textStartTime:
                isStartTime = true;
                dateTimePicker.showDateTimePopup(nStartDateTime, false, true);
                break;
            case R.id.textEndDate:
                isEndDate = true;
                dateTimePicker.showDateTimePopup(nEndDateTime, true, false);
                break;
            // No flag is set here. The callback's final branch then treats the value as an end
            // time and updates only the end time text.
            case R.id.textEndTime:
                dateTimePicker.showDateTimePopup(nEndDateTime, false, true);
                break;
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
        }
    }

    @Override
    public void onCancelDateTimePicker() {

    }

    /**
     * Applies a picked value to the start or end, based on the flags set in onClick. The dialog is
     * closed first, even when the value is later rejected.
     */
    @Override
    public void onGetDateTimeFromPicker(long nDate, Dialog dialog) {
        dialog.dismiss();
        if (isStartDate) {
            nStartDateTime = nDate;
            textStartDate.setText(CommonMethods.getLocalDateTimeInAmericanFormat(nStartDateTime, true));
            textStartTime.setText(CommonMethods.getGMTTimeInString(nStartDateTime));
            // A start past the end drags the end along by the stored length: with a length of 3600
            // and a new start of 10000, the end becomes 13600. nTimeDifference is not recomputed
            // in this branch.
            if (nStartDateTime > nEndDateTime) {
                nEndDateTime = nStartDateTime + nTimeDifference;

                textEndDate.setText(CommonMethods.getLocalDateTimeInAmericanFormat(nEndDateTime, true));
                textEndTime.setText(CommonMethods.getGMTTimeInString(nEndDateTime));
                updateDateEndColor();
            }
        } else if (isStartTime) {
            nStartDateTime = nDate;
            // The end is only moved when the new start passes it. The stored duration then
            // follows the new start.
            if (nStartDateTime > nEndDateTime) {
                nEndDateTime = nStartDateTime + nTimeDifference;

                textEndDate.setText(CommonMethods.getLocalDateTimeInAmericanFormat(nEndDateTime, true));
                textEndTime.setText(CommonMethods.getGMTTimeInString(nEndDateTime));
                updateDateEndColor();
            }
            nTimeDifference = nEndDateTime - nStartDateTime;
            textStartTime.setText(CommonMethods.getGMTTimeInString(nStartDateTime));
        } else {
            // End values are checked first against now and then against the start. A rejected
            // value only shows a message and leaves the fields as they were.
            long nCurrentDate = System.currentTimeMillis() / 1000;
            if (nDate < nCurrentDate) {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_event_closing_date_greater_than_current), myContext); // Event end date should be later than the current date
                return;
            }
            if (nDate > nStartDateTime) {
                // An end date updates the date text and its colour; an end time updates only the
                // time text. Both set the new length; for example, start 1000 and end 8200 give
                // 7200.
                if (isEndDate) {
                    nEndDateTime = nDate;
                    nTimeDifference = nDate - nStartDateTime;
                    textEndDate.setText(CommonMethods.getLocalDateTimeInAmericanFormat(nEndDateTime, true));
                    updateDateEndColor();
                } else {
                    nEndDateTime = nDate;
                    nTimeDifference = nDate - nStartDateTime;
                    textEndTime.setText(CommonMethods.getGMTTimeInString(nEndDateTime));
                }
            } else {
                CommonMethods.showMessageBox("", getResources().getString(R.string.id_event_end_date_should_be_greater), myContext); // event end date should be greater than event start date
            }
        }
    }

    /**
     * true reports Continue and false reports an update. Both require setListener to have been
     * called.
     */
    public void moveToNextScreen(boolean isContinue) {
        eventInfo = getEventInfoForDateTime();
        if (isContinue) {
            mListener.onContinueButtonPressed(eventInfo);
        } else {
            mListener.onUpdate(eventInfo);
        }
    }


    public EventInfo getEventInfoForDateTime() {
        eventInfo.nStartDateTime = nStartDateTime;
        eventInfo.nEndDateTime = nEndDateTime;
        eventInfo.eventType = selectedEventType;
        return eventInfo;
    }

    /**
     * Shows the end date in red when the end lies before now and in black otherwise. It is called
     * wherever the end date text changes.
     */
    public void updateDateEndColor() {
        if (nEndDateTime < System.currentTimeMillis() / 1000)
            textEndDate.setTextColor(CommonMethods.getAppColor(android.R.color.holo_red_light, myContext));
        else
            textEndDate.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(EventInfo eventInfo);
        void onUpdate(EventInfo eventInfo);
    }
}
