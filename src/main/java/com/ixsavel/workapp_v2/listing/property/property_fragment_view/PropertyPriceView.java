/*
 * Binds the price part of a property listing form: it finds views inside a given layout, fills
 * spinners from cross-reference tables, and shows or hides sections for sale versus rent and for
 * each sale type. BasicInfoInit must run first, because it creates the adapters, the two currency
 * selectors and the date picker that every other method uses. UpdatePriceView then copies an
 * existing PropertyInfo into the widgets, and getPropertyInfo writes the widget state back into
 * that same object. Spinner callbacks keep shared fields such as isSale and the selected options
 * current, and updateUI and getPropertyInfo read those fields. Start and end times are kept in
 * seconds together with their difference, so changing the date moves the end by the same amount.
 */
package com.ixsavel.workapp_v2.listing.property.property_fragment_view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AmountEditText;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.utils.DecimalDigitsInputFilter;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.xRefData.CommonXRefMethods;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

/**
 * Acts as the click handler for the wrapper layouts and date/time fields, and as the callback for
 * picked dates and times.
 */
public class PropertyPriceView implements View.OnClickListener, DateTimePicker.DateTimePickerListener {
    /**
     * Notified each time the sale/rent spinner delivers a selection, with true for sale.
     */
    public interface PropertyPriceViewListener{
        void onPriceTypeUpdate(boolean isSale);
    }
    /**
     * Called without a null check from the sale/rent spinner callback, so setListener must run
     * before that spinner reports its first selection.
     */
    private PropertyPriceViewListener mListener;
    public void setListener(PropertyPriceViewListener listener){
        this.mListener = listener;
    }
    Context myContext;
    // Layouts
    LinearLayout saleRentSpinnerLayout,property_type_layout,inspection_date_layout,inspection_time_layout,auction_location_layout,rent_price_layout, sale_price_layout,
            paymentIntervalLayout, sale_type_layout, saleTypeSpinnerLayout, propertyTypeSpinnerLayout, saleCurrencySpinnerLayout,rentCurrencyLayout,
            inspectionEndTimeLayout,inspectionMethodLayout,chooseInspectionDateLayout;
    /**
     * Maximum-price row, shown only in sale mode; rentPaymentSpinnersLayout is shown only in rent
     * mode.
     */
    private LinearLayout mexPriceLayout, rentPaymentSpinnersLayout;

    // Edit Texts
    EditText edit_rent_cost, edit_rent_cost_max, edit_auction_location;
    /**
     * Sale price fields; getPropertyInfo reads them through getAmountText, while the rent fields
     * are read as plain trimmed text.
     */
    AmountEditText edit_sale_cost, edit_sale_cost_max;

    // Spinners
    Spinner spinner_price_per, spinner_type, spinner_sale_type,spinner_property_type,spinnerSaleCurrency,spinnerRentCurrency,spinnerInspectionMethod;

    TextView text_price_currency;
    TextView text_date_title,text_time_tile,text_date,text_start_time,text_end_time,textInspectionDate;

    /**
     * Root layout passed to BasicInfoInit; every view below is looked up inside it.
     */
    View basicInfoView = null;

    ArrayAdapter<String> pricePerArrayAdapter = null;
    ArrayAdapter<String> priceTypeArrayAdapter = null;
    ArrayAdapter<String> saleTypeAdapter = null;
    ArrayAdapter<String> propertyTypeAdapter = null;
    ArrayAdapter<String> inspectionMethodAdapter = null;

    /**
     * Option lists are kept parallel to their adapters: item i of the adapter is the name of list
     * entry i, so spinner positions index straight into these lists.
     */
    ArrayList<OptionType> saleTypeList = new ArrayList<>();

    ArrayList<OptionType> propertyTypeList = new ArrayList<>();

    ArrayList<OptionType> inspectionMethodList = new ArrayList<>();
    /**
     * Payment interval options, replaced whenever populateForPaymentInterval reloads them.
     */
    public ArrayList<OptionType> unitOptionList = new ArrayList<>();
    /**
     * Currency last picked in either currency spinner, or loaded from the listing; copied into
     * PropertyInfo.currencyCountry on save.
     */
    public Country selectedCurrencyCountry = null;
    CurrencySelection rentCurrencySelection = null;
    CurrencySelection saleCurrencySelection = null;
    /**
     * Values set by the spinner callbacks; getPropertyInfo copies these back into the listing.
     */
    OptionType selectedPaymentInterval = null;
    OptionType selectedSaleType = null;
    OptionType selectedPropertyType = null;
    OptionType selectedInspectionMethod = null;

    public PropertyPriceView(Context context) {
        this.myContext = context;
    }
    /**
     * Listing object shared with the caller; many methods read and write its fields directly, so
     * it must be non-null from BasicInfoInit on.
     */
    PropertyInfo propertyInfo;

    /**
     * propertyInfo is stored before any init call because populateSaleTypeList and
     * populatePropertyTypeList write their first option into it.
     */
    public void BasicInfoInit(View mainView, PropertyInfo listingInfo) {
        this.propertyInfo = listingInfo;
        basicInfoView = mainView;
        saleRentSpinnerLayout = basicInfoView.findViewById(R.id.saleRentSpinnerLayout);
        rent_price_layout = basicInfoView.findViewById(R.id.rent_price_layout);
        sale_price_layout = basicInfoView.findViewById(R.id.sale_price_layout);
        sale_type_layout = basicInfoView.findViewById(R.id.sale_type_layout);
        saleTypeSpinnerLayout = basicInfoView.findViewById(R.id.saleTypeSpinnerLayout);
        saleCurrencySpinnerLayout = basicInfoView.findViewById(R.id.saleCurrencySpinnerLayout);
        rentCurrencyLayout = basicInfoView.findViewById(R.id.rentCurrencyLayout);
        property_type_layout = basicInfoView.findViewById(R.id.property_type_layout);
        propertyTypeSpinnerLayout = basicInfoView.findViewById(R.id.propertyTypeSpinnerLayout);
        paymentIntervalLayout = basicInfoView.findViewById(R.id.paymentIntervalLayout);
        inspection_date_layout = basicInfoView.findViewById(R.id.inspection_date_layout);
        inspection_time_layout = basicInfoView.findViewById(R.id.inspection_time_layout);
        auction_location_layout = basicInfoView.findViewById(R.id.auction_location_layout);
        inspectionEndTimeLayout = basicInfoView.findViewById(R.id.inspectionEndTimeLayout);
        inspectionMethodLayout = basicInfoView.findViewById(R.id.inspectionMethodSpinnerLayout);
        chooseInspectionDateLayout = basicInfoView.findViewById(R.id.chooseInspectionDateLayout);
        mexPriceLayout = basicInfoView.findViewById(R.id.mexPriceLayout);
        rentPaymentSpinnersLayout = basicInfoView.findViewById(R.id.rentPaymentSpinnersLayout);

        text_price_currency = basicInfoView.findViewById(R.id.text_price_currency);

        text_date_title = basicInfoView.findViewById(R.id.text_date_title);
        text_time_tile = basicInfoView.findViewById(R.id.text_time_title);
        text_date = basicInfoView.findViewById(R.id.text_date);
        text_start_time = basicInfoView.findViewById(R.id.text_start_time);
        text_end_time = basicInfoView.findViewById(R.id.text_end_time);
        textInspectionDate = basicInfoView.findViewById(R.id.textInspectionDate);

        edit_sale_cost = basicInfoView.findViewById(R.id.edit_sale_cost);
        edit_sale_cost_max = basicInfoView.findViewById(R.id.edit_sale_cost_max);
        edit_rent_cost = basicInfoView.findViewById(R.id.edit_rent_cost);
        edit_rent_cost_max = basicInfoView.findViewById(R.id.edit_rent_cost_max);
        edit_auction_location = basicInfoView.findViewById(R.id.edit_auction_location);

        // Restrict two digits after decimal point
        edit_rent_cost.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
        edit_rent_cost_max.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12, 2)});
        // payment interval spinner
        spinner_price_per = basicInfoView.findViewById(R.id.spinner_price_per);
        // sale or rent spinner
        spinner_type = basicInfoView.findViewById(R.id.spinner_type);
        // sale type spinner
        spinner_sale_type = basicInfoView.findViewById(R.id.spinner_sale_type);
        // property type spinner
        spinner_property_type = basicInfoView.findViewById(R.id.spinner_property_type);
        spinnerSaleCurrency = basicInfoView.findViewById(R.id.spinnerSaleCurrency);
        spinnerRentCurrency = basicInfoView.findViewById(R.id.spinnerRentCurrency);
        spinnerInspectionMethod = basicInfoView.findViewById(R.id.spinnerInspectionMethod);

        // Each wrapper layout forwards its tap to the spinner inside it via performClick, so the
        // whole row opens the drop-down.
        saleRentSpinnerLayout.setOnClickListener(this);
        saleTypeSpinnerLayout.setOnClickListener(this);
        propertyTypeSpinnerLayout.setOnClickListener(this);
        paymentIntervalLayout.setOnClickListener(this);
        saleCurrencySpinnerLayout.setOnClickListener(this);
        rentCurrencyLayout.setOnClickListener(this);
        text_date.setOnClickListener(this);
        text_start_time.setOnClickListener(this);
        text_end_time.setOnClickListener(this);

        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.setListener(this);
        // Times are epoch seconds; the default is a one-hour slot from now, e.g. start 1,000,000
        // gives end 1,003,600 and a difference of 3600.
        nStartDateTime = System.currentTimeMillis() / 1000;
        nEndDateTime = nStartDateTime + 60*60;
        nTimeDifference = nEndDateTime - nStartDateTime;
        text_date.setText(CommonMethods.getLocalDateTimeInString(nStartDateTime,true));
        text_start_time.setText(CommonMethods.getTimeInString(nStartDateTime));
        text_end_time.setText(CommonMethods.getTimeInString(nEndDateTime));
        // Currency selectors are built before the spinners are filled; initSaleType and
        // initPropertyType come last because their populate steps write to propertyInfo.
        initRentCurrencySelection();
        initSaleCurrencySelection();
        initPaymentIntervalArrayAdapter();
        initPriceType();
        initSaleType();
        initPropertyType();
    }

    /**
     * Loads a saved listing into the widgets; listingInfo replaces the stored object, and later
     * edits are written back into it.
     */
    public void UpdatePriceView(PropertyInfo listingInfo){
        this.propertyInfo  = listingInfo;
        // isSale is set first because loadPaymentInterval and loadPricingType both branch on it.
        isSale = listingInfo.isSale;
        if(listingInfo.isSale) {
            edit_sale_cost.setText(CommonMethods.getFormattedPriceWithoutCurrency(listingInfo.csCost));
            edit_sale_cost_max.setText(CommonMethods.getFormattedPriceWithoutCurrency(listingInfo.csCostMax));
            edit_rent_cost.setText("");
            edit_rent_cost_max.setText("");
        }
        else {
            // In rent mode the sale price field holds the bond, matching how getPropertyInfo reads
            // it back.
            edit_sale_cost.setText(CommonMethods.getFormattedPriceWithoutCurrency(listingInfo.csBondPrice));
            edit_rent_cost.setText(CommonMethods.getFormattedPriceWithoutCurrency(listingInfo.csCost));
            edit_rent_cost_max.setText(CommonMethods.getFormattedPriceWithoutCurrency(listingInfo.csCostMax));
        }
        selectedPaymentInterval =  listingInfo.paymentInterval;
        // A start of zero is treated as no saved time, and the default one-hour slot from now is
        // used instead.
        if(listingInfo.nStartDate == 0){
            nStartDateTime = System.currentTimeMillis() / 1000;
            nEndDateTime = nStartDateTime + 60*60;
            nTimeDifference = nEndDateTime - nStartDateTime;
        }
        else {
            nStartDateTime = listingInfo.nStartDate;
            nEndDateTime = listingInfo.nEndDate;
            nTimeDifference = nEndDateTime - nStartDateTime;
        }
        text_date.setText(CommonMethods.getLocalDateTimeInString(nStartDateTime,true));
        text_start_time.setText(CommonMethods.getTimeInString(nStartDateTime));
        text_end_time.setText(CommonMethods.getTimeInString(nEndDateTime));
        edit_auction_location.setText(listingInfo.csAuctionLocation);
        // The payment interval, sale/rent type, sale type and property type spinners are each set
        // to match the loaded listing.
        loadPaymentInterval();
        loadPricingType();
        updateSaleType();
        updatePropertyType();
        // The inspection method spinner exists only for sale types "1" and "2", the same ids that
        // updateUI gives an inspection section.
        if(listingInfo.isSale && (listingInfo.SaleType !=null && (listingInfo.SaleType.csOptionID.equalsIgnoreCase("1")
                || listingInfo.SaleType.csOptionID.equalsIgnoreCase("2")))){
            loadInspectionType();
        }
        // A null currency leaves both currency selectors as they were; otherwise both are moved to
        // the listing's country.
        if(listingInfo.currencyCountry!=null) {
            selectedCurrencyCountry = listingInfo.currencyCountry;
            rentCurrencySelection.updateSelectedCountry(listingInfo.currencyCountry.csCountryID);
            saleCurrencySelection.updateSelectedCountry(listingInfo.currencyCountry.csCountryID);
        }
        boolean isUserCurrencySelected = listingInfo.isUserInfoCurrencySelected;
    }

    /**
     * Creates the rent currency selector; each pick is stored and copied into the sale selector so
     * both spinners show one currency.
     */
    public void initRentCurrencySelection() {
        rentCurrencySelection = new CurrencySelection(myContext);
        rentCurrencySelection.init(spinnerRentCurrency);
        rentCurrencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCountryListPopulated() {

            }
            @Override
            public void onCurrencySelected(Country selectedCountry) {
                selectedCurrencyCountry = selectedCountry;
                if(saleCurrencySelection!=null){
                    if(saleCurrencySelection.selectedCurrencyCountry!=null) {
                        // The other selector is updated only when its country id differs, so if it
                        // echoes the change back, the echo stops once both match; a null selection
                        // on the other side is left alone.
                        if (!saleCurrencySelection.selectedCurrencyCountry.csCountryID.equalsIgnoreCase(selectedCountry.csCountryID)) {
                            saleCurrencySelection.updateSelectedCountry(selectedCountry.csCountryID);
                        }
                    }
                }
            }
        });
    }
    /**
     * Mirror image of initRentCurrencySelection: sale currency picks are copied into the rent
     * selector under the same id check.
     */
    public void initSaleCurrencySelection(){
        saleCurrencySelection = new CurrencySelection(myContext);
        saleCurrencySelection.init(spinnerSaleCurrency);
        saleCurrencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCountryListPopulated() {

            }
            @Override
            public void onCurrencySelected(Country selectedCountry) {
                selectedCurrencyCountry = selectedCountry;
                if(rentCurrencySelection!=null){
                    if(rentCurrencySelection.selectedCurrencyCountry!=null) {
                        if (!rentCurrencySelection.selectedCurrencyCountry.csCountryID.equalsIgnoreCase(selectedCountry.csCountryID)) {
                            rentCurrencySelection.updateSelectedCountry(selectedCountry.csCountryID);
                        }
                    }
                }
            }
        });
    }
    DateTimePicker dateTimePicker = null;
    /**
     * Epoch seconds; nTimeDifference is always recomputed as end minus start whenever either end
     * moves.
     */
    long nStartDateTime = 0, nEndDateTime = 0, nTimeDifference = 0;
    /**
     * Says which field the next picker result belongs to; when both are false the result is the
     * end time.
     */
    boolean isStartDate = true;
    boolean isStartTime = true;
    /**
     * Both flags are cleared on every click, so a date or start-time flag from an earlier tap
     * can't send an end-time result to the wrong field.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        isStartDate = false;
        isStartTime = false;
        switch (id) {
            case R.id.saleRentSpinnerLayout:
                spinner_type.performClick();
                break;

            case R.id.paymentIntervalLayout:
                spinner_price_per.performClick();
                break;

            case R.id.saleTypeSpinnerLayout:
                spinner_sale_type.performClick();
                break;

            case R.id.propertyTypeSpinnerLayout:
                spinner_property_type.performClick();
                break;
            case R.id.saleCurrencySpinnerLayout:
                spinnerSaleCurrency.performClick();
                break;
            case R.id.rentCurrencyLayout:
                spinnerRentCurrency.performClick();
                break;
            case R.id.text_date:
                isStartDate = true;
                dateTimePicker.showDateTimePopup(nStartDateTime, true, false);
                break;

            case R.id.text_start_time:
                isStartTime = true;
                dateTimePicker.showDateTimePopup(nStartDateTime, false, true);
                break;

            case R.id.text_end_time:
                dateTimePicker.showDateTimePopup(nEndDateTime, false, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCancelDateTimePicker() {

    }

    /**
     * Applies a picked value by the flags set in onClick; the dialog is dismissed first in every
     * branch.
     */
    @Override
    public void onGetDateTimeFromPicker(long nTime, Dialog alertDlg) {

        alertDlg.dismiss();
        // A new date moves the start and keeps the duration: with start 10:00, end 11:00 and
        // difference 3600, picking 14:00 gives end 15:00.
        if (isStartDate) {
            nStartDateTime = nTime;
            nEndDateTime = nStartDateTime + nTimeDifference;

            text_date.setText(CommonMethods.getDateTimeInString(nStartDateTime,true));
            text_start_time.setText(CommonMethods.getTimeInString(nStartDateTime));
            text_end_time.setText(CommonMethods.getTimeInString(nEndDateTime));
        } else if(isStartTime){
            nStartDateTime = nTime;
            nTimeDifference = nEndDateTime - nStartDateTime;
            text_start_time.setText(CommonMethods.getTimeInString(nStartDateTime));
        }
        else{
            // A new end time recomputes the duration, e.g. start 10:00 with end 11:30 gives 5400,
            // which a later date change then keeps.
            nEndDateTime = nTime;
            nTimeDifference = nEndDateTime - nStartDateTime;
            text_end_time.setText(CommonMethods.getTimeInString(nEndDateTime));
        }
    }

    /**
     * Defaults to sale, which matches position 0 of the sale/rent spinner.
     */
    boolean isSale = true;

    /**
     * The adapter must exist before populateForPaymentInterval, because spinnerForPaymentInterval
     * clears and refills it.
     */
    public void initPaymentIntervalArrayAdapter() {
        pricePerArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_price_per.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position maps directly into unitOptionList because the adapter was filled in
                // list order.
                selectedPaymentInterval = unitOptionList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        populateForPaymentInterval();
    }

    /**
     * Sets the interval spinner from selectedPaymentInterval, and only in rent mode. With no
     * selection, the first option is used, so unitOptionList must not be empty. If no option id
     * matches, the spinner keeps its current position.
     */
    public void loadPaymentInterval(){
        if (isSale) {
            return;
        }

        if(selectedPaymentInterval == null)  {
            selectedPaymentInterval = unitOptionList.get(0);
            spinner_price_per.setSelection(0);
        }else {
            for (int i = 0; i < unitOptionList.size(); i++) {
                if (selectedPaymentInterval.csOptionID.equalsIgnoreCase(unitOptionList.get(i).csOptionID)) {
                    spinner_price_per.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * An empty table leaves the adapter unset and unitOptionList empty, and code that reads
     * element 0 relies on that not happening.
     */
    public void populateForPaymentInterval() {

        unitOptionList = xRefTable.getPaymentIntervalTypeName(myContext);

        if (unitOptionList.size() > 0) {
            spinnerForPaymentInterval();
        }
    }

    /**
     * Rebuilds the adapter from unitOptionList and resets both the selection and
     * selectedPaymentInterval to the first option.
     */
    public void spinnerForPaymentInterval() {
        pricePerArrayAdapter.clear();
        for (int i = 0; i < unitOptionList.size(); i++) {
            pricePerArrayAdapter.add(unitOptionList.get(i).csOptionName);
        }
        selectedPaymentInterval = unitOptionList.get(0);
        spinner_price_per.setAdapter(pricePerArrayAdapter);
        spinner_price_per.setSelection(0);
    }

    /**
     * Sale/rent spinner: position 0 means sale and any other position means rent, matching the add
     * order in spinnerForPricingType.
     */
    public void initPriceType() {
        priceTypeArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    isSale = true;
                } else {
                    isSale = false;
                }
                // The listener hears the change before updateUI redraws the sections.
                mListener.onPriceTypeUpdate(isSale);
                updateUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerForPricingType();
    }
    /**
     * Positions 0 and 1 are the sale and rent entries added by spinnerForPricingType.
     */
    public void loadPricingType(){
        if(isSale){
            spinner_type.setSelection(0);
        }
        else {
            spinner_type.setSelection(1);
        }
    }

    /**
     * The sale entry is added first and rent second; the position checks in initPriceType and
     * loadPricingType depend on that order.
     */
    public void spinnerForPricingType() {
        priceTypeArrayAdapter.clear();
        priceTypeArrayAdapter.add(myContext.getResources().getString(R.string.id_sale));
        priceTypeArrayAdapter.add(myContext.getResources().getString(R.string.id_rent));
        spinner_type.setSelection(0);
        spinner_type.setAdapter(priceTypeArrayAdapter);
    }

    /**
     * Sale type spinner: each pick is stored both locally and in propertyInfo.SaleType before
     * updateUI, because updateUI branches on propertyInfo.SaleType.
     */
    public void initSaleType() {
        saleTypeAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_sale_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedSaleType = saleTypeList.get(position);
                propertyInfo.SaleType = saleTypeList.get(position);
                updateUI();
                // For sale types "1" and "2" the inspection options are reloaded, the select
                // option is put first unless it is already there, and the inspection spinner is
                // rebuilt with a new adapter.
                if(selectedSaleType.csOptionID.equalsIgnoreCase("1") || selectedSaleType.csOptionID.equalsIgnoreCase("2")){
                    inspectionMethodList = xRefTable.getInspectionOptions(myContext, selectedSaleType, true);
                    if(inspectionMethodList.size()>0){
                        if(!inspectionMethodList.get(0).csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)){
                            inspectionMethodList.add(0, ListingOptions.getSelectOPtion(myContext));
                        }
                    }
                    initInspectionMethod();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        populateSaleTypeList();
    }

    /**
     * Defaults propertyInfo.SaleType to the first entry; an empty table leaves both the field and
     * the adapter unchanged.
     */
    public void populateSaleTypeList() {
        saleTypeList = xRefTable.getPropertySaleType(myContext);

        if (saleTypeList.size() > 0) {
            propertyInfo.SaleType = saleTypeList.get(0);
            spinnerForSaleType();
        }
    }

    public void spinnerForSaleType() {
        saleTypeAdapter.clear();
        for (int i = 0; i < saleTypeList.size(); i++) {
            saleTypeAdapter.add(saleTypeList.get(i).csOptionName);
        }
        spinner_sale_type.setAdapter(saleTypeAdapter);
        spinner_sale_type.setSelection(0);
    }
    /**
     * Moves the spinner to the entry whose id matches propertyInfo.SaleType, ignoring case; if
     * nothing matches, the spinner stays where it is. With no sale type, the first entry is stored
     * and selected.
     */
    public void updateSaleType(){
        if (propertyInfo.SaleType!=null) {
            for (int i = 0; i < saleTypeList.size(); i++) {
                if (propertyInfo.SaleType.csOptionID.equalsIgnoreCase(saleTypeList.get(i).csOptionID)) {
                    spinner_sale_type.setSelection(i);
                    break;
                }
            }
        }
        else {
            if (saleTypeList.size() > 0) {
                propertyInfo.SaleType = saleTypeList.get(0);
                spinner_sale_type.setSelection(0);
            }
        }
    }
    /**
     * Property type spinner; only selectedPropertyType is updated on a pick, and
     * propertyInfo.PropertyType is set later by getPropertyInfo.
     */
    public void initPropertyType() {
        propertyTypeAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_property_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedPropertyType = propertyTypeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        populatePropertyTypeList();
    }

    /**
     * Defaults propertyInfo.PropertyType to the first entry when the table is non-empty.
     */
    public void populatePropertyTypeList() {
        propertyTypeList = xRefTable.getPropertyType(myContext);

        if (propertyTypeList.size() > 0) {
            propertyInfo.PropertyType = propertyTypeList.get(0);
            spinnerForPropertyType();
        }
    }

    public void spinnerForPropertyType() {
        propertyTypeAdapter.clear();
        for (int i = 0; i < propertyTypeList.size(); i++) {
            propertyTypeAdapter.add(propertyTypeList.get(i).csOptionName);
        }
        spinner_property_type.setAdapter(propertyTypeAdapter);
        spinner_property_type.setSelection(0);
    }
    /**
     * Same matching as updateSaleType, applied to property types.
     */
    public void updatePropertyType(){
        if (propertyInfo.PropertyType!=null){
            for(int i = 0;i<propertyTypeList.size();i++){
                if(propertyInfo.PropertyType.csOptionID.equalsIgnoreCase(propertyTypeList.get(i).csOptionID)){
                    spinner_property_type.setSelection(i);
                    break;
                }
            }
        }
        else {
            if (propertyTypeList.size() > 0) {
                propertyInfo.PropertyType = propertyTypeList.get(0);
                spinner_property_type.setSelection(0);
            }
        }
    }
    /**
     * Shows or hides sections by mode and sale type. Layouts a branch does not touch keep whatever
     * visibility an earlier call left them, for example inspectionMethodLayout in the "4" and rent
     * branches.
     */
    public void updateUI(){
        // Sale mode first shows the common sale sections; the id checks below then hide what each
        // sale type does not use. A null or unknown sale type keeps just this base set.
        if(isSale) {
            sale_type_layout.setVisibility(View.VISIBLE);
            property_type_layout.setVisibility(View.VISIBLE);
            sale_price_layout.setVisibility(View.VISIBLE);
            inspection_date_layout.setVisibility(View.VISIBLE);
            inspection_time_layout.setVisibility(View.VISIBLE);
            auction_location_layout.setVisibility(View.VISIBLE);
            mexPriceLayout.setVisibility(View.VISIBLE);
            rent_price_layout.setVisibility(View.GONE);
            rentPaymentSpinnersLayout.setVisibility(View.GONE);
            if (propertyInfo.SaleType != null) {
                // Types "1" and "2" hide the auction location and show the inspection method and
                // end time.
                if (propertyInfo.SaleType.csOptionID.equalsIgnoreCase("1") || propertyInfo.SaleType.csOptionID.equalsIgnoreCase("2")) {
                    auction_location_layout.setVisibility(View.GONE);
                    inspectionMethodLayout.setVisibility(View.VISIBLE);
                    inspectionEndTimeLayout.setVisibility(View.VISIBLE);
                    text_price_currency.setText(myContext.getResources().getString(R.string.id_price_and_currency));
                    text_date_title.setText(myContext.getResources().getString(R.string.id_inspection_date_if_applicable));
                    text_time_tile.setText(myContext.getResources().getString(R.string.id_inspection_time));
                }
                else if (propertyInfo.SaleType.csOptionID.equalsIgnoreCase("3")) {
                    sale_price_layout.setVisibility(View.GONE);
                    inspectionEndTimeLayout.setVisibility(View.GONE);
                    text_price_currency.setText(myContext.getResources().getString(R.string.id_price_and_currency));
                    text_date_title.setText(myContext.getResources().getString(R.string.id_auction_date));
                    text_time_tile.setText(myContext.getResources().getString(R.string.id_auction_start_end_time));
                    chooseInspectionDateLayout.setVisibility(View.VISIBLE);
                    textInspectionDate.setVisibility(View.GONE);
                    inspectionMethodLayout.setVisibility(View.GONE);
                }
                else if (propertyInfo.SaleType.csOptionID.equalsIgnoreCase("4")) {
                    property_type_layout.setVisibility(View.GONE);
                    inspection_date_layout.setVisibility(View.GONE);
                    inspection_time_layout.setVisibility(View.GONE);
                    auction_location_layout.setVisibility(View.GONE);
                    chooseInspectionDateLayout.setVisibility(View.GONE);
                    inspection_time_layout.setVisibility(View.GONE);
                    text_price_currency.setText(myContext.getResources().getString(R.string.id_offers_above));
                }
            }
        }
        else {
            property_type_layout.setVisibility(View.VISIBLE);
            sale_price_layout.setVisibility(View.VISIBLE);
            rent_price_layout.setVisibility(View.VISIBLE);

            sale_type_layout.setVisibility(View.GONE);
            inspection_date_layout.setVisibility(View.GONE);
            inspection_time_layout.setVisibility(View.GONE);
            auction_location_layout.setVisibility(View.GONE);
            chooseInspectionDateLayout.setVisibility(View.GONE);
            inspection_time_layout.setVisibility(View.GONE);
            text_price_currency.setText(myContext.getResources().getString(R.string.id_bond));
            mexPriceLayout.setVisibility(View.GONE);
            rentPaymentSpinnersLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Writes the widget state into the shared propertyInfo and returns that same object.
     */
    public PropertyInfo getPropertyInfo() {
        String strSaleCost = edit_sale_cost.getAmountText();
        String strSaleCostMax = edit_sale_cost_max.getAmountText();
        String strRentCost = edit_rent_cost.getText().toString().trim();
        String strRentCostMax = edit_rent_cost_max.getText().toString().trim();
        String strAuctionLocation ="";
        // In sale mode the bond is cleared and the auction location is read only for sale type
        // "3"; every other case saves an empty string.
        if(isSale) {
            propertyInfo.csCost = strSaleCost;
            propertyInfo.csCostMax = strSaleCostMax;
            propertyInfo.csBondPrice = "";
            propertyInfo.paymentInterval = null;
            if(propertyInfo.SaleType!=null) {
                if(propertyInfo.SaleType.csOptionID.equalsIgnoreCase("3")) {
                    strAuctionLocation = edit_auction_location.getText().toString().trim();
                }
            }
        }
        else {
            // for rent, the sale cost field holds the bond
            propertyInfo.csCost = strRentCost;
            propertyInfo.csCostMax = strRentCostMax;
            propertyInfo.csBondPrice = strSaleCost;
        }
        // With no interval chosen yet, the first option is used as a fallback; in sale mode the
        // saved interval is always null.
        if(selectedPaymentInterval == null && unitOptionList.size()>0){
            selectedPaymentInterval = unitOptionList.get(0);
            propertyInfo.paymentInterval = isSale?null:selectedPaymentInterval;
        }
        else {
            propertyInfo.paymentInterval = isSale?null:selectedPaymentInterval;
        }
        propertyInfo.nStartDate = nStartDateTime;
        propertyInfo.nEndDate = nEndDateTime;

        propertyInfo.currencyCountry = selectedCurrencyCountry;
        // These come from fields that only spinner callbacks set, so they hold null until the
        // matching spinner has reported a selection.
        propertyInfo.SaleType = selectedSaleType;
        propertyInfo.PropertyType = selectedPropertyType;
        propertyInfo.paymentInterval = isSale?null:selectedPaymentInterval;
        propertyInfo.isSale = isSale;
        propertyInfo.csAuctionLocation = strAuctionLocation;
        propertyInfo.inspectionMethodType = selectedInspectionMethod;
        return propertyInfo;
    }
    /**
     * Creates a new adapter and listener on every call; options "1" and "3" show the inspection
     * date chooser and time rows, and any other option hides them.
     */
    private void initInspectionMethod() {
        inspectionMethodAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerInspectionMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedInspectionMethod = inspectionMethodList.get(position);
                if(selectedInspectionMethod.csOptionID.equalsIgnoreCase("1") || selectedInspectionMethod.csOptionID.equalsIgnoreCase("3")){
                    chooseInspectionDateLayout.setVisibility(View.VISIBLE);
                    inspection_time_layout.setVisibility(View.VISIBLE);
                    textInspectionDate.setVisibility(View.VISIBLE);
                }
                else {
                    chooseInspectionDateLayout.setVisibility(View.GONE);
                    inspection_time_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        populateInspectionMethodList();
    }
    /**
     * When the listing has no inspection method yet, the first entry is stored; that is the select
     * option whenever one was put first.
     */
    private void populateInspectionMethodList(){
        if (inspectionMethodList.size()>0){
            if(propertyInfo.inspectionMethodType == null){
                propertyInfo.inspectionMethodType = inspectionMethodList.get(0);
            }
            spinnerForInspectionMethod();
        }
    }
    /**
     * The adapter is refilled in list order, so spinner positions index directly into
     * inspectionMethodList.
     */
    private void spinnerForInspectionMethod(){
        inspectionMethodAdapter.clear();
        for (int i = 0; i < inspectionMethodList.size(); i++) {
            inspectionMethodAdapter.add(inspectionMethodList.get(i).csOptionName);
        }
        spinnerInspectionMethod.setAdapter(inspectionMethodAdapter);
        spinnerInspectionMethod.setSelection(0);
    }
    /**
     * Rebuilds the inspection options for the listing's sale type, then selects the saved method.
     */
    private void loadInspectionType() {
        inspectionMethodList = xRefTable.getInspectionOptions(myContext, propertyInfo.SaleType, true);
        if(inspectionMethodList.size()>0){
            if(!inspectionMethodList.get(0).csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)){
                inspectionMethodList.add(0, ListingOptions.getSelectOPtion(myContext));
            }
        }
        initInspectionMethod();
        // Needs propertyInfo.inspectionMethodType to be non-null here;
        // populateInspectionMethodList supplies the first option only when the list is non-empty.
        OptionType optionType = CommonXRefMethods.getInspectionType(propertyInfo.inspectionMethodType.csOptionID,myContext);
        if(inspectionMethodList.size()>0 && optionType!=null) {
            // With no break, the last index whose id matches is the one selected, and the
            // looked-up option is stored rather than the list entry.
            for (int i = 0; i < inspectionMethodList.size(); i++) {
                if(optionType.csOptionID.equalsIgnoreCase(inspectionMethodList.get(i).csOptionID)){
                    selectedInspectionMethod = optionType;
                    spinnerInspectionMethod.setSelection(i);
                }
            }
        }
    }
}
