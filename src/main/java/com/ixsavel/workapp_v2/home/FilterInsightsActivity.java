/*
 * Lets the user pick a sort option and an optional date range for listing insights, then hands
 * both back to the calling screen as an activity result. onCreate inflates the layout and calls
 * findIDs, which fills the spinner, sets up the locked side drawer, wires the date picker and last
 * of all preloads the spinner and date labels from the launching intent. That preload must come
 * after the spinner has its adapter, because it selects a position in it. The fields
 * selectedFilterType, filterDateFrom and filterDateTo are written by the spinner listener, the
 * picker callback and the preload, and are read when search is pressed.
 */
package com.ixsavel.workapp_v2.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

import java.util.ArrayList;

public class FilterInsightsActivity extends AppCompatActivity {

    private BottomNavigationBar bottomNavigationBar;
    private DrawerLayout drawer;
    private View menu_navigation;
    private DateTimePicker dateTimePicker = null;
    private Spinner spinnerSortBy;
    private TextView tvDateFrom, tvDateTo;


    /**
     * Starts as the option from the launching intent; the spinner listener replaces it with the
     * matching list entry.
     */
    private OptionType selectedFilterType;
    /**
     * Zero means no date chosen: search skips the range check, and the result carries "0" for that
     * date.
     */
    private long filterDateFrom = 0, filterDateTo = 0;
    /**
     * Tells the single picker callback which date the next pick belongs to; onClick sets it just
     * before opening the popup.
     */
    boolean isDateFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_insights_v2);
        Logger.writeErrorLog(this, getClass().getSimpleName() + ": class started");

        findIDs();

    }

    /**
     * Also runs the whole screen setup: the spinner is built before getIntetValuesAndSetViews
     * selects a position in it, and the picker listener is attached before any date label can be
     * tapped.
     */
    private void findIDs() {
        spinnerSortBy = findViewById(R.id.spinnerSortBy);
        tvDateFrom = findViewById(R.id.tvDateFrom);
        tvDateTo = findViewById(R.id.tvDateTo);

        initSpinnerFilterType();
        MenuNavigationInit();

        dateTimePicker = new DateTimePicker(this);
        dateTimePicker.setListener(new DateTimePicker.DateTimePickerListener() {
            @Override
            public void onGetDateTimeFromPicker(long selectedDate, Dialog dialog) {
                dialog.dismiss();
                Log.e("selectedDate", "onGetDateTimeFromPicker: " + selectedDate);
                if (isDateFrom) {
                    filterDateFrom = selectedDate;
                    tvDateFrom.setText(CommonMethods.unixToStringDateTime(filterDateFrom, "dd-MM-yyyy"));
                } else {
                    filterDateTo = selectedDate;
                    tvDateTo.setText(CommonMethods.unixToStringDateTime(filterDateTo, "dd-MM-yyyy"));
                }

            }

            @Override
            public void onCancelDateTimePicker() {

            }
        });
        getIntetValuesAndSetViews();
    }


    /**
     * Click handler for the date labels, the back button and the search controls, matched by view
     * id.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.tvDateFrom:
                isDateFrom = true;
                // The picker opens at the current value, which is 0 when no date has been chosen
                // yet.
                dateTimePicker.showDateTimePopup(filterDateFrom, true, false);
                break;

            case R.id.tvDateTo:
                isDateFrom = false;
                dateTimePicker.showDateTimePopup(filterDateTo, true, false);
                break;

            case R.id.btn_back:
                finish();
                break;

            case R.id.btnSearch:
            case R.id.tvSearch:
                // The range check runs only when both dates are set. With from=1000 and to=500 the
                // difference is -500, so the alert shows and the screen stays open. With to equal
                // to from the difference is 0, so the screen returns.
                if (filterDateFrom == 0 || filterDateTo == 0) {
                    goBackScreenWithResults();
                } else {
                    long diffTwoEvents = filterDateTo - filterDateFrom;
                    if (diffTwoEvents >= 0) {
                        goBackScreenWithResults();
                    } else {
                        CommonMethods.showMessageBox("", getString(R.string.id_alert_message_todate_isgreater), this);
                    }
                }
                break;
            default:

                break;
        }


    }

    /**
     * The option goes back as a serializable extra and both dates as decimal strings, so an unset
     * date is sent as "0".
     */
    private void goBackScreenWithResults() {
        Intent intent = new Intent();
        intent.putExtra("selectedOptionType", selectedFilterType);
        intent.putExtra("filterDateFrom", String.valueOf(filterDateFrom));
        intent.putExtra("filterDateTo", String.valueOf(filterDateTo));
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    public void MenuNavigationInit() {

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = (View) findViewById(R.id.menu_navigation_panel);
        // The drawer is locked closed, so it cannot be swiped open; only the bottom bar's menu
        // button opens it, through openDrawer.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(FilterInsightsActivity.this, FilterInsightsActivity.this, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void navigationBarInit() {

        View navigationBar = (View) findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(FilterInsightsActivity.this, navigationBar);
        bottomNavigationBar.setEventName("MY_HOME");
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
        bottomNavigationBar.updateUnReadMessage();
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions emode) {
            }
        });
    }


    /**
     * Adds three options in a fixed order. Spinner positions 0 to 2 match the list indexes, and
     * both the item listener and getIntetValuesAndSetViews rely on that.
     */
    public void initSpinnerFilterType() {

        ArrayList<OptionType> filterTypeList = new ArrayList<>();

        filterTypeList.add(new OptionType("listing_title", getString(R.string.id_listing_title)));
        filterTypeList.add(new OptionType("most_enquiries", getResources().getString(R.string.id_most_enquiries_title)));
        filterTypeList.add(new OptionType("recent_enquiries", getResources().getString(R.string.id_recent_enquiries_title)));

        final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_text);
        adapter.clear();
        for (int i = 0; i < filterTypeList.size(); i++) {
            adapter.add(filterTypeList.get(i).csOptionName);
        }
        spinnerSortBy.setAdapter(adapter);
        spinnerSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position can index filterTypeList directly because the adapter was filled
                // from it in the same order.
                selectedFilterType = filterTypeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void getIntetValuesAndSetViews() {
        selectedFilterType = (OptionType) (getIntent().getSerializableExtra("selectedOptionType"));
        // The switch turns the option id into a spinner position; any id not listed falls back to
        // position 0.
        String id = selectedFilterType.csOptionID;
        switch (id) {
            case "listing_title":
                spinnerSortBy.setSelection(0);
                break;

            case "most_enquiries":
                spinnerSortBy.setSelection(1);
                break;

            case "recent_enquiries":
                spinnerSortBy.setSelection(2);
                break;

            default:
                spinnerSortBy.setSelection(0);
        }

        String dateFrom = getIntent().getStringExtra("filterDateFrom");
        String dateTo = getIntent().getStringExtra("filterDateTo");

        // An empty string means no date. Any other value is parsed as a number, stored, and shown
        // as dd-MM-yyyy.
        if (!dateFrom.equalsIgnoreCase("")) {
            filterDateFrom = Long.parseLong(dateFrom);
            tvDateFrom.setText(CommonMethods.unixToStringDateTime(filterDateFrom, "dd-MM-yyyy"));
        }
        if (!dateTo.equalsIgnoreCase("")) {
            filterDateTo = Long.parseLong(dateTo);
            tvDateTo.setText(CommonMethods.unixToStringDateTime(filterDateTo, "dd-MM-yyyy"));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // bottomNavigationBar is assigned only in onResume, so it is still null if the activity is
        // destroyed before it ever resumes.
        if (bottomNavigationBar != null) {
            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }
}
