/*
 * Drives the job form's pay, currency, payment interval, expiry date and time, address and
 * visibility widgets inside a given content view, and turns them back into a JobInfo. dataInfoInit
 * must run first: it binds the views, sets a default expiry thirty days ahead and builds the
 * address view. UpdateInfo then builds the currency, interval and visibility helpers and loads a
 * JobInfo into them. Taps on labels open the spinners or the date-time picker, whose callback
 * updates the shared expiry value, and getJobInfo validates the form and writes it back into the
 * same JobInfo.
 */
package com.ixsavel.workapp_v2.listing.job.job_fragment_view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AmountEditText;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class JobDataView implements View.OnClickListener, DateTimePicker.DateTimePickerListener {

    TextView text_expire_date, text_expire_time;
    Spinner spinner_currency_name, spinner_price_per;
    RelativeLayout paymentIntervalLayout;
    LinearLayout currencyLayout;
    AmountEditText editMinJobPay, editMaxJobPay;
    JobInfo jobInfo;
    Context myContext;
    View basicInfoView = null;
    AddressView addressView = null;
    String csPlaceID = "";
    /**
     * Expiry instant in epoch seconds, not milliseconds; every read of the clock here divides
     * System.currentTimeMillis() by 1000 to match, and both the labels and the picker work from
     * this value.
     */
    long nExpireDateTime = 0;
    public ArrayList<OptionType> unitOptionList = new ArrayList<>();
    DateTimePicker dateTimePicker = null;
    ArrayAdapter<String> pricePerArrayAdapter = null;
    public OptionType selectedPaymentInterval;
    public Country selectedCurrencyCountry = null;
    CurrencySelection currencySelection = null;
    ListingVisibilityLayout listingVisibilityLayout = null;

    public JobDataView(Context context) {
        this.myContext = context;
    }

    public void dataInfoInit(View contentView, JobInfo data) {
        jobInfo = data;
        basicInfoView = contentView;
        editMinJobPay = (AmountEditText) basicInfoView.findViewById(R.id.editMinJobPay);
        editMaxJobPay = (AmountEditText) basicInfoView.findViewById(R.id.editMaxJobPay);
        paymentIntervalLayout = (RelativeLayout) basicInfoView.findViewById(R.id.paymentIntervalLayout);
        currencyLayout = (LinearLayout) basicInfoView.findViewById(R.id.currencyLayout);
        spinner_price_per = (Spinner) basicInfoView.findViewById(R.id.spinner_price_per);
        spinner_currency_name = (Spinner) basicInfoView.findViewById(R.id.spinner_currency_name);
        text_expire_date = (TextView) basicInfoView.findViewById(R.id.text_expire_date);
        text_expire_time = (TextView) basicInfoView.findViewById(R.id.text_expire_time);

        // Default expiry: 30 * 24 * 60 * 60 = 2,592,000 seconds, i.e. thirty days, added to the
        // current time in seconds; the product is computed in int and fits easily.
        nExpireDateTime = 30 * 24 * 60 * 60;
        nExpireDateTime += System.currentTimeMillis() / 1000;
        text_expire_date.setText(CommonMethods.getLocalDateTimeInString(nExpireDateTime, true));
        text_expire_time.setText(CommonMethods.getTimeInString24Hour(nExpireDateTime));
        updateDateEndColor();
        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.setListener(this);

        text_expire_date.setOnClickListener(this);
        text_expire_time.setOnClickListener(this);
        paymentIntervalLayout.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);
        // The address view has to exist before UpdateInfo, which loads address info into it.
        addressBarInit();
    }

    /**
     * Must follow dataInfoInit, since it uses the bound views and addressView. The three init
     * calls create fresh helpers each time, and the interval list is filled before
     * loadPaymentInterval looks up the saved selection in it.
     */
    public void UpdateInfo(JobInfo data){
        initCurrencySelection();
        initPaymentIntervalArrayAdapter();
        initVisibilitySpinner();
        jobInfo = data;
        addressView.updateAddressInfo(data.addressInfo);
        // Zero or negative salaries leave the field untouched, so an unset amount is not shown as
        // 0.
        if (data.nJobMinSalary > 0) {
            editMinJobPay.setText(String.valueOf(data.nJobMinSalary));
        }
        if (data.nJobMaxSalary > 0) {
            editMaxJobPay.setText(String.valueOf(data.nJobMaxSalary));
        }
        nExpireDateTime = data.nClosingDateTime;
        // No closing time stored: fall back to thirty days from now, passed through
        // formatJobExpiryToShowFivePM, unlike the unformatted default in dataInfoInit.
        if(nExpireDateTime <= 0){
            nExpireDateTime = System.currentTimeMillis() / 1000;
            nExpireDateTime += 30 * 24 * 60 * 60;
            nExpireDateTime = CommonMethods.formatJobExpiryToShowFivePM(nExpireDateTime);
        }
        text_expire_date.setText(CommonMethods.getLocalDateTimeInString(nExpireDateTime, true));
        text_expire_time.setText(CommonMethods.getTimeInString24Hour(nExpireDateTime));
        updateDateEndColor();
        selectedPaymentInterval = data.paymentInterval;
        loadPaymentInterval();
        // The country is stored directly as well as handed to the spinner by its id, so
        // getDataForJob has it without waiting for a selection callback.
        if (data.currencyCountry != null) {
            selectedCurrencyCountry = data.currencyCountry;
            currencySelection.updateSelectedCountry(data.currencyCountry.csCountryID);
        }
        if(data.visibilityOption != null){
            listingVisibilityLayout.loadVisibilityOption(data.visibilityOption.csOptionID);
        }
    }

    public void initVisibilitySpinner() {
        listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View visibilityLayout = basicInfoView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(visibilityLayout);
        listingVisibilityLayout.setVisibilityTitle(myContext.getResources().getString(R.string.id_listing_visibility));
    }


    public void initCurrencySelection() {
        currencySelection = new CurrencySelection(myContext);
        currencySelection.init(spinner_currency_name);
        currencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCurrencySelected(Country country) {
                selectedCurrencyCountry = country;
            }

            @Override
            public void onCountryListPopulated() {

            }
        });
    }

    public void addressBarInit() {
        addressView = new AddressView(myContext);
        View addressBar = basicInfoView.findViewById(R.id.address_layout);
        addressView.AddressViewInit(addressBar);
    }

    /**
     * Spinner positions index unitOptionList directly, because spinnerForPaymentInterval adds the
     * option names to the adapter in the list's order.
     */
    public void initPaymentIntervalArrayAdapter() {
        pricePerArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_price_per.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPaymentInterval = unitOptionList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        populateForPaymentInterval();
    }

    /**
     * With no selection and a non-empty list the first option wins. Otherwise ids are compared
     * ignoring case; e.g. ids "1", "2", "3" and a selected "2" put the spinner at position 1. If
     * none matches, the spinner keeps its current position.
     */
    public void loadPaymentInterval() {
        if (selectedPaymentInterval == null && unitOptionList.size() > 0) {
            selectedPaymentInterval = unitOptionList.get(0);
            spinner_price_per.setSelection(0);
            return;
        }
        for (int x = 0; x < unitOptionList.size(); x++) {
            if (selectedPaymentInterval.csOptionID.equalsIgnoreCase(unitOptionList.get(x).csOptionID)) {
                spinner_price_per.setSelection(x);
                break;
            }
        }
    }

    /**
     * An empty list from the table leaves the spinner without an adapter and unitOptionList empty.
     */
    public void populateForPaymentInterval() {
        unitOptionList = xRefTable.getPaymentIntervalTypeName(myContext);
        if (unitOptionList.size() > 0) {
            spinnerForPaymentInterval();
        }
    }

    /**
     * Rebuilds the adapter from scratch and resets the selection to the first option, so
     * loadPaymentInterval has to run afterwards to restore a saved interval.
     */
    public void spinnerForPaymentInterval() {
        pricePerArrayAdapter.clear();
        for (int x = 0; x < unitOptionList.size(); x++) {
            pricePerArrayAdapter.add(unitOptionList.get(x).csOptionName);
        }
        selectedPaymentInterval = unitOptionList.get(0);
        spinner_price_per.setAdapter(pricePerArrayAdapter);
        spinner_price_per.setSelection(0);
    }

    @Override
    public void onGetDateTimeFromPicker(long lDate, Dialog dialog) {
        dialog.dismiss();
        nExpireDateTime = lDate;
        text_expire_date.setText(CommonMethods.getDateTimeInString(nExpireDateTime, true));
        text_expire_time.setText(CommonMethods.getTimeInString24Hour(nExpireDateTime));
        updateDateEndColor();
    }

    @Override
    public void onCancelDateTimePicker() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.paymentIntervalLayout:
                spinner_price_per.performClick();
                break;

            case R.id.currencyLayout:
                spinner_currency_name.performClick();
                break;

            case R.id.text_expire_date:
                dateTimePicker.showDateTimePopup(nExpireDateTime, true, false);
                break;

            case R.id.text_expire_time:
                dateTimePicker.showDateTimePopup(nExpireDateTime, false, true);
                break;
        }
    }

    /**
     * A visibility option id of "-1" is rejected before the salary check, and either failure shows
     * a message and returns null. Empty amounts count as 0, so min 500 with max left blank fails
     * because 500 > 0, while a blank min always passes. Needs UpdateInfo to have created
     * listingVisibilityLayout.
     */
    public JobInfo getJobInfo() {
        double min_salary = 0, max_salary = 0;
        if (editMinJobPay.getAmountText().length() > 0) {
            min_salary = Double.parseDouble(String.valueOf(editMinJobPay.getAmountText()));
        }
        if (editMaxJobPay.getAmountText().length() > 0) {
            max_salary = Double.parseDouble(editMaxJobPay.getAmountText());
        }

        if (listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return null;
        } else if (min_salary > max_salary) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_min_salary_cannot_greater_than_max_salary), myContext);
            return null;
        }else{
            return getDataForJob();
        }
    }

    /**
     * Writes into the jobInfo object held since UpdateInfo and returns it, so the caller's
     * instance changes in place; no validation happens here.
     */
    public JobInfo getDataForJob() {
        double min_salary = 0, max_salary = 0;
        if (editMinJobPay.getAmountText().length() > 0) {
            min_salary = Double.parseDouble(editMinJobPay.getAmountText());
        }
        if (editMaxJobPay.getAmountText().length() > 0) {
            max_salary = Double.parseDouble(editMaxJobPay.getAmountText());
        }
        jobInfo.nJobMinSalary = min_salary;
        jobInfo.nJobMaxSalary = max_salary;
        jobInfo.paymentInterval = selectedPaymentInterval;
        jobInfo.currencyCountry = selectedCurrencyCountry;
        jobInfo.addressInfo = addressView.getAddressInfo();
        jobInfo.nClosingDateTime = nExpireDateTime;
        jobInfo.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;
        return jobInfo;
    }

    /**
     * Compares seconds to seconds: an expiry earlier than now is drawn in red, otherwise in black.
     */
    public void updateDateEndColor() {
        long systemTime = System.currentTimeMillis() / 1000;
        if (nExpireDateTime < systemTime) {
            text_expire_date.setTextColor(CommonMethods.getAppColor(android.R.color.holo_red_light, myContext));
        } else {
            text_expire_date.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
        }
    }
}
