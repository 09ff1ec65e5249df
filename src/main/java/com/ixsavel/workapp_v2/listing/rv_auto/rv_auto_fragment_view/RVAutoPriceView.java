/*
 * Connects the price section of a listing form to an RVAutoInformation record. The section has a
 * cost field, a currency spinner, an address block and four option spinners: spinner_type, payment
 * interval, sale price type and vehicle condition. InfoInit must run first; it binds the views,
 * fills each spinner from its option list and attaches listeners that copy the user's choice into
 * one selected-option field per spinner. UpdateView then shows a saved record by matching option
 * IDs to spinner positions. getRvAutoInformation writes the current choices back into that same
 * record, keeping only the fields that suit a sale or a non-sale listing.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.rv_auto_fragment_view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AmountEditText;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class RVAutoPriceView {
    //region Global Variables
    private Context myContext = null;
    /**
     * Root view that InfoInit searches for every widget; addressBarInit also looks up the address
     * layout in it, so it must be set before that call.
     */
    private View basicInfoView = null;
    /**
     * The record that UpdateView replaces and that getRvAutoInformation mutates and returns; it
     * stays null until InfoInit or UpdateView supplies one.
     */
    private RVAutoInformation rvAutoInformation;

    /**
     * price_type_layout is visible only when spinner_type is not at position 0, while
     * priceTypeLayout and vehicleConditionLayout are visible only at position 0.
     */
    private LinearLayout price_type_layout, priceTypeLayout, vehicleConditionLayout;
    private AmountEditText edit_cost;
    private Spinner spinner_currency_name;
    private CurrencySelection currencySelection;
    private AddressView addressView = null;
    private Spinner spinner_price_per;
    private ArrayAdapter<String> pricePerArrayAdapter = null;
    private ArrayAdapter<String> priceTypeArrayAdapter = null;
    private ArrayAdapter<String> salePriceTypeArrayAdapter = null;
    private ArrayAdapter<String> vehicleConditionArrayAdapter = null;
    /**
     * Each list is kept index-aligned with its spinner adapter, because the listeners look up list
     * entries by spinner position.
     */
    private ArrayList<OptionType> unitOptionList = new ArrayList<>();
    private ArrayList<OptionType> salePriceTypeList = new ArrayList<>();
    private ArrayList<OptionType> vehicleConditionList = new ArrayList<>();
    /**
     * These selections start as the first list entries when the spinners are filled, are updated
     * by the listeners, can be overwritten by UpdateView, and are read by getRvAutoInformation.
     */
    private Country selectedCurrencyCountry = null;
    private OptionType selectedPaymentInterval = null;
    private OptionType selectedSalePriceType = null, selectedVehicleCondition = null;
    private OptionType opAutoFor;

    //endregion
    public RVAutoPriceView(Context myContext) {
        this.myContext = myContext;
    }


    /**
     * Runs in a fixed order: find the views, create the adapters and attach the listeners, fill
     * the currency spinner and the option lists, then build the address view that UpdateView and
     * getRvAutoInformation both depend on.
     */
    public void InfoInit(View basicInfoView, RVAutoInformation rvAutoInformation) {
        this.rvAutoInformation = rvAutoInformation;
        this.basicInfoView = basicInfoView;
        price_type_layout = basicInfoView.findViewById(R.id.price_type_layout);
        priceTypeLayout = basicInfoView.findViewById(R.id.priceTypeLayout);
        vehicleConditionLayout = basicInfoView.findViewById(R.id.vehicleConditionLayout);
        edit_cost = basicInfoView.findViewById(R.id.edit_cost);
        spinner_currency_name = basicInfoView.findViewById(R.id.spinner_currency_name);
        spinner_price_per = basicInfoView.findViewById(R.id.spinner_price_per);
        spinner_type = basicInfoView.findViewById(R.id.spinner_type);
        spinnerPriceType = basicInfoView.findViewById(R.id.spinnerPriceType);
        spinnerVehicleCondition = basicInfoView.findViewById(R.id.spinnerVehicleCondition);
        currencySelection = new CurrencySelection(myContext);

        // The adapter starts empty and is filled by spinnerForUnitType, which runs after this
        // listener is attached.
        pricePerArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_price_per.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedPaymentInterval = unitOptionList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // This adapter must exist before spinnerForPricingType, which clears it, fills it and
        // attaches it to spinner_type.
        priceTypeArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerForPricingType();


        spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // opAutoFor is what getRvAutoInformation compares with RVAutoInformation.SALE to
                // decide which fields to keep.
                opAutoFor = autoForList.get(position);
                if (position == 0)//For Sale
                {
                    price_type_layout.setVisibility(View.GONE);
                    priceTypeLayout.setVisibility(View.VISIBLE);
                    vehicleConditionLayout.setVisibility(View.VISIBLE);
                } else {
                    price_type_layout.setVisibility(View.VISIBLE);
                    priceTypeLayout.setVisibility(View.GONE);
                    vehicleConditionLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        salePriceTypeArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerPriceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedSalePriceType = salePriceTypeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        vehicleConditionArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerVehicleCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                selectedVehicleCondition = vehicleConditionList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });

        // initCurrencySelection builds a fresh CurrencySelection and replaces the one created
        // above.
        initCurrencySelection();
        populateForUnitList();
        populateForSalePriceTypeList();
        populateForVehicleConditionList();
        addressBarInit();
    }


    /**
     * Expects InfoInit to have run, since it uses addressView and the filled option lists.
     */
    public void UpdateView(RVAutoInformation rvAutoInformation) {
        this.rvAutoInformation = rvAutoInformation;
        edit_cost.setText(CommonMethods.getFormattedPriceWithoutCurrency(rvAutoInformation.csCost));
        addressView.updateAddressInfo(this.rvAutoInformation.addressInfo);

        // The sale price type row is hidden when there is no business, or when its option ID is
        // "0" or empty.
        if (this.rvAutoInformation.rvAutoBusiness == null || rvAutoInformation.rvAutoBusiness.csOptionID.equalsIgnoreCase("0") || rvAutoInformation.rvAutoBusiness.csOptionID.isEmpty())
            priceTypeLayout.setVisibility(View.GONE);
        else
            priceTypeLayout.setVisibility(View.VISIBLE);

        if (rvAutoInformation.opAutoFor != null)
            opAutoFor = rvAutoInformation.opAutoFor;

        // A null value here replaces the default chosen when the spinners were filled;
        // getRvAutoInformation later falls back to the first list entry.
        selectedPaymentInterval = rvAutoInformation.paymentInterval;
        selectedSalePriceType = rvAutoInformation.salePriceType;
        selectedVehicleCondition = rvAutoInformation.vehicleCondition;

        if (selectedPaymentInterval != null) {
            loadUnitType();
        }
        if (selectedSalePriceType != null) {
            loadSalePriceType();
        }
        if (selectedVehicleCondition != null) {
            loadVehicleCondition();
        }
        // Runs on every update; changing spinner_type's selection fires its listener, which sets
        // the three layout visibilities again and can override the priceTypeLayout choice made
        // above.
        loadPricingType();
        if (rvAutoInformation.currencyCountry != null) {
            selectedCurrencyCountry = rvAutoInformation.currencyCountry;
            currencySelection.updateSelectedCountry(rvAutoInformation.currencyCountry.csCountryID);
        }
        boolean isUserInfoCurrencySelected = rvAutoInformation.isUserInfoCurrencySelected;
    }

    /**
     * The listener stores each country the user picks so that getRvAutoInformation can copy it
     * into the record.
     */
    public void initCurrencySelection() {
        currencySelection = new CurrencySelection(myContext);
        currencySelection.init(spinner_currency_name);
        currencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCurrencySelected(Country selectedCountry) {
                selectedCurrencyCountry = selectedCountry;
            }

            @Override
            public void onCountryListPopulated() {

            }
        });
    }




    //region Location Info
    public void addressBarInit() {
        //Location Info view
        addressView = new AddressView(myContext);
        // AddressViewInit is given the address_layout subtree found inside basicInfoView.
        View addressView_layout = basicInfoView.findViewById(R.id.address_layout);
        addressView.AddressViewInit(addressView_layout);
    }

    //endregion

    public void loadUnitType() {
        // Linear search with a case-insensitive option-ID match; if no entry matches, the spinner
        // keeps its current position. The caller checks that selectedPaymentInterval is not null.
        for (int i = 0; i < unitOptionList.size(); i++) {
            if (selectedPaymentInterval.csOptionID.equalsIgnoreCase(unitOptionList.get(i).csOptionID)) {
                spinner_price_per.setSelection(i);
                break;
            }
        }
    }

    public void populateForUnitList() {
        unitOptionList = xRefTable.getPaymentIntervalTypeName(myContext);
        // On an empty list the spinner gets no adapter and selectedPaymentInterval keeps its
        // previous value.
        if (unitOptionList.size() > 0) {
            spinnerForUnitType();
        }
    }

    public void spinnerForUnitType() {
        // Clearing first means repeated calls rebuild the names rather than append them a second
        // time.
        pricePerArrayAdapter.clear();
        for (int i = 0; i < unitOptionList.size(); i++) {
            pricePerArrayAdapter.add(unitOptionList.get(i).csOptionName);
        }
        // Defaults to the first entry so that a selection exists even if the listener has not
        // fired yet.
        selectedPaymentInterval = unitOptionList.get(0);
        spinner_price_per.setAdapter(pricePerArrayAdapter);
        spinner_price_per.setSelection(0);
    }

    /**
     * Maps an option ID to a spinner position, for example ID "1" to position 0 (sale layout) and
     * ID "2" to position 1 (non-sale layout); a non-numeric ID makes Integer.parseInt throw
     * NumberFormatException.
     */
    public void loadPricingType() {
        if (opAutoFor != null) {
            // option IDs start at 1, spinner positions at 0
            spinner_type.setSelection(Integer.parseInt(opAutoFor.csOptionID) - 1);
        } else {
            spinner_type.setSelection(0);
        }
    }

    private ArrayList<OptionType> autoForList;
    private Spinner spinner_type, spinnerPriceType, spinnerVehicleCondition;

    public void spinnerForPricingType() {
        // There is no empty-list check here, so the get(0) below needs at least one entry.
        autoForList = RVAutoInformation.getAutoForList(myContext);
        priceTypeArrayAdapter.clear();
        for (int i = 0; i < autoForList.size(); i++) {
            priceTypeArrayAdapter.add(autoForList.get(i).csOptionName);
        }
        spinner_type.setAdapter(priceTypeArrayAdapter);
        spinner_type.setSelection(0);
        opAutoFor = autoForList.get(0);

    }

    public void populateForSalePriceTypeList() {
        salePriceTypeList = xRefTable.getAutoSalePriceType(myContext);
        // On an empty list the sale price type spinner gets no adapter and the selection is left
        // unchanged.
        if (salePriceTypeList.size() > 0) {
            spinnerForSalePriceType();
        }
    }

    public void spinnerForSalePriceType() {
        salePriceTypeArrayAdapter.clear();
        for (int i = 0; i < salePriceTypeList.size(); i++) {
            salePriceTypeArrayAdapter.add(salePriceTypeList.get(i).csOptionName);
        }
        // Names are added in list order, so position i refers to salePriceTypeList entry i, which
        // the spinnerPriceType listener relies on.
        selectedSalePriceType = salePriceTypeList.get(0);
        spinnerPriceType.setAdapter(salePriceTypeArrayAdapter);
        spinnerPriceType.setSelection(0);

    }

    public void loadSalePriceType() {
        for (int i = 0; i < salePriceTypeList.size(); i++) {
            // Same matching rule as loadUnitType: the first case-insensitive ID match wins, and no
            // match leaves the spinner unchanged.
            if (selectedSalePriceType.csOptionID.equalsIgnoreCase(salePriceTypeList.get(i).csOptionID)) {
                spinnerPriceType.setSelection(i);
                break;
            }
        }
    }


    public void populateForVehicleConditionList() {
        vehicleConditionList = RVAutoInformation.getVehicleConditionList(myContext);
        // On an empty list the vehicle condition spinner gets no adapter and
        // selectedVehicleCondition keeps its previous value.
        if (vehicleConditionList.size() > 0) {
            spinnerForVehicleCondition();
        }
    }

    public void spinnerForVehicleCondition() {
        vehicleConditionArrayAdapter.clear();
        for (int i = 0; i < vehicleConditionList.size(); i++) {
            vehicleConditionArrayAdapter.add(vehicleConditionList.get(i).csOptionName);
        }
        // Defaults to the first condition, matching the spinner position set just below.
        selectedVehicleCondition = vehicleConditionList.get(0);
        spinnerVehicleCondition.setAdapter(vehicleConditionArrayAdapter);
        spinnerVehicleCondition.setSelection(0);

    }

    public void loadVehicleCondition() {
        for (int i = 0; i < vehicleConditionList.size(); i++) {
            // The caller ensures selectedVehicleCondition is not null before this search runs.
            if (selectedVehicleCondition.csOptionID.equalsIgnoreCase(vehicleConditionList.get(i).csOptionID)) {
                spinnerVehicleCondition.setSelection(i);
                break;
            }
        }
    }

    /**
     * Updates the loaded rvAutoInformation from the view without validating anything.
     */
    public RVAutoInformation getRvAutoInformation() {
        // Writes into the existing record and returns that same instance, so the object held by
        // the caller also changes.
        String enteredCost = edit_cost.getAmountText();
        rvAutoInformation.csCost = enteredCost;
        rvAutoInformation.currencyCountry = selectedCurrencyCountry;
        rvAutoInformation.addressInfo = addressView.getAddressInfo();

        // Unset selections fall back to the first entry of their lists.
        if (selectedPaymentInterval == null && unitOptionList.size() > 0)
            selectedPaymentInterval = unitOptionList.get(0);

        if (selectedVehicleCondition == null)
            selectedVehicleCondition = vehicleConditionList.get(0);
        if (selectedSalePriceType == null)
            selectedSalePriceType = salePriceTypeList.get(0);

        // A sale keeps the vehicle condition and sale price type and clears the payment interval.
        // Any other listing type, or a null opAutoFor, keeps the payment interval and clears the
        // other two.
        if (opAutoFor != null && opAutoFor.csOptionID.equalsIgnoreCase(RVAutoInformation.SALE)) {
            rvAutoInformation.paymentInterval = null;
            rvAutoInformation.vehicleCondition = selectedVehicleCondition;
            rvAutoInformation.salePriceType = selectedSalePriceType;
        } else {
            rvAutoInformation.paymentInterval = selectedPaymentInterval;
            rvAutoInformation.vehicleCondition = null;
            rvAutoInformation.salePriceType = null;
        }
        rvAutoInformation.opAutoFor = opAutoFor;

        return rvAutoInformation;
    }
}
