/*
 * Binds a property specs form to a PropertySpecsInfo object. The form has count spinners for
 * bedrooms, bathrooms, garages and pools, a pets spinner, unit spinners for land and building
 * size, and two size text fields. BasicInfoInit must run first, since it finds every widget,
 * builds the adapters and wires the selection listeners; UpdateInfo then pushes a stored
 * PropertySpecsInfo into the widgets. Selection listeners copy each choice into count and option
 * fields, and getPropertySpecsInfo writes those fields and the trimmed texts back into the held
 * PropertySpecsInfo. isShowAnyOption must be set before BasicInfoInit, because the counter entries
 * are built from that flag.
 */
package com.ixsavel.workapp_v2.listing.property.property_fragment_view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixsavel.classes.OptionType;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.PropertySpecsInfo;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class PropertySpecsView {
    View basicInfoView = null;
    Context myContext;
    /**
     * When true, the counter spinners get an extra "Any" entry at position 0, and every counter
     * position is shifted down by one when it is read back.
     */
    private boolean isShowAnyOption = false;
    LinearLayout petsAllowedLayout = null;
    /**
     * Labels shown by the four counter spinners, in position order; loadSpecsSpinners searches
     * this list to turn a stored count back into a spinner position.
     */
    public ArrayList<String> counterArrayList = new ArrayList<>();
    /**
     * Unit options behind both unit spinners, indexed by spinner position; spinnerForMeasurement
     * replaces the whole list.
     */
    public ArrayList<OptionType> landSizeList = new ArrayList<>();
    /**
     * Pet options indexed by spinner position; after spinnerForPets the "All" entry is at index 0.
     */
    public ArrayList<OptionType> petsOptionList = new ArrayList<>();


    /**
     * Latest counts read from the counter spinners; they stay 0 until a selection listener runs.
     */
    int nBedCount = 0, nBathCount = 0, nGarageCount = 0,nPoolCount = 0;
    /**
     * Options picked in the pets and unit spinners; they stay null until a selection listener
     * runs.
     */
    OptionType selectedPetOption = null, selectedLandSize = null, selectedBuildingSize = null;

    Spinner spinner_bed,spinner_bath,spinner_garage,spinner_pool,spinner_pets_allowed,spinner_measurement;
    ArrayAdapter<String> counterArrayAdapter = null;
    ArrayAdapter<String> petsOptionArrayAdapter = null;
    ArrayAdapter<String> landSizeArrayAdapter = null;
    EditText edit_size,edit_BuildingSize;
    Spinner spinnerBuildingSize;
    LinearLayout measurementSpinnerLayout;
    LinearLayout buildingSizeSpinnerLayout;
    PropertySpecsInfo propertySpecsInfo;
    LinearLayout petsAllowedSpinnerLayout;
    /**
     * True for a sale listing; loadSpecsSpinners then leaves the pets spinner as it was.
     */
    boolean isSale = false;


    public PropertySpecsView(Context context) {
        myContext = context;
    }


    /**
     * Listeners are wired before the option lists are filled, but they read petsOptionList and
     * landSizeList only when a selection event arrives.
     */
    public void BasicInfoInit(View view, PropertySpecsInfo propertySpecsInfo,boolean isHomeSale) {
        this.propertySpecsInfo = propertySpecsInfo;
        this.isSale = isHomeSale;
        basicInfoView = view;
        petsAllowedLayout = basicInfoView.findViewById(R.id.petsAllowedLayout);

        petsAllowedSpinnerLayout = basicInfoView.findViewById(R.id.petsAllowedSpinnerLayout);
        measurementSpinnerLayout = basicInfoView.findViewById(R.id.measurementSpinnerLayout);
        buildingSizeSpinnerLayout = basicInfoView.findViewById(R.id.buildingSizeSpinnerLayout);

        edit_size = basicInfoView.findViewById(R.id.edit_size);
        edit_BuildingSize = basicInfoView.findViewById(R.id.edit_BuildingSize);

        spinner_bath = basicInfoView.findViewById(R.id.spinner_bath);
        spinner_bed = basicInfoView.findViewById(R.id.spinner_bed);
        spinner_garage = basicInfoView.findViewById(R.id.spinner_garage);
        spinner_pool = basicInfoView.findViewById(R.id.spinner_pool);
        spinner_pets_allowed = basicInfoView.findViewById(R.id.spinner_pets_allowed);
        spinner_measurement = basicInfoView.findViewById(R.id.spinner_measurement);

        spinnerBuildingSize = basicInfoView.findViewById(R.id.spinnerBuildingSize);

        // The adapters start empty and are filled by the spinnerFor methods below; pets use a text
        // row layout, and the counters and units use a number row layout.
        petsOptionArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        landSizeArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_number_text);
        counterArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_number_text);

        initSpecsSpinner();
        // spinnerForCounter reads isShowAnyOption here, so the flag must already be set by this
        // point.
        spinnerForCounter();
        spinnerForPets();
        spinnerForMeasurement();

        // A tap anywhere on these wrapper rows opens the spinner inside them, so the whole row
        // acts as the dropdown.
        petsAllowedSpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_pets_allowed.performClick();
            }
        });

        measurementSpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_measurement.performClick();
            }
        });

        buildingSizeSpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerBuildingSize.performClick();
            }
        });
    }

    /**
     * Needs BasicInfoInit first, since it writes into widgets found there; it also replaces the
     * held info object, so a later getPropertySpecsInfo writes into this one.
     */
    public void UpdateInfo(PropertySpecsInfo info,boolean isHomeSale) {
        this.propertySpecsInfo = info;
        this.isSale = isHomeSale;

        edit_size.setText(propertySpecsInfo.csLandSize);
        edit_BuildingSize.setText(propertySpecsInfo.csBuildingSize);
        loadSpecsSpinners();
    }

    /**
     * Only shows or hides the pets row; the pets spinner keeps its selection and selectedPetOption
     * is not cleared.
     */
    public void updatePriceType(boolean isInfoSale){
        this.isSale = isInfoSale;
        if(isInfoSale){
            petsAllowedLayout.setVisibility(View.GONE);
        }else{
            petsAllowedLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hidePetAllowedLayout(){
        petsAllowedLayout.setVisibility(View.GONE);
    }

    /**
     * Each counter listener reads isShowAnyOption when the event fires: with Any shown, position 3
     * (label "2") gives 2; without it, position 3 (label "3") gives 3.
     */
    public void initSpecsSpinner() {

        // With the "Any" entry shown first, position 0 maps to -1
        spinner_bed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isShowAnyOption)
                    nBedCount = position - 1;
                else nBedCount = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_bath.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isShowAnyOption)
                    nBathCount = position - 1;
                else nBathCount = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_garage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isShowAnyOption)
                    nGarageCount = position - 1;
                else nGarageCount = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_pool.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isShowAnyOption)
                    nPoolCount = position - 1;
                else nPoolCount = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_pets_allowed.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes petsOptionList directly, so position 0 gives the "All"
                // option, whose ID is an empty string.
                selectedPetOption = petsOptionList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner_measurement.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedLandSize = landSizeList.get(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerBuildingSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The building unit spinner shares landSizeList and its adapter with the land unit
                // spinner, so the same position means the same unit in both.
                selectedBuildingSize = landSizeList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Turns stored values into spinner positions by matching label text or option ID. The first
     * match wins, and a value with no match leaves that spinner where it was.
     */
    public void loadSpecsSpinners() {
        for (int i = 0; i < counterArrayList.size(); i++) {
            // The count is compared as a string: nBed 2 matches the label "2", which sits at index
            // 3 when Any is shown, and the listener maps that index back to 2.
            if (String.valueOf(propertySpecsInfo.nBed).equalsIgnoreCase(counterArrayList.get(i))) {
                spinner_bed.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < counterArrayList.size(); i++) {
            if (String.valueOf(propertySpecsInfo.nBath).equalsIgnoreCase(counterArrayList.get(i))) {
                spinner_bath.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < counterArrayList.size(); i++) {
            if (String.valueOf(propertySpecsInfo.nGarage).equalsIgnoreCase(counterArrayList.get(i))) {
                spinner_garage.setSelection(i);
                break;
            }
        }

        for (int i = 0; i < counterArrayList.size(); i++) {
            if (String.valueOf(propertySpecsInfo.nPool).equalsIgnoreCase(counterArrayList.get(i))) {
                spinner_pool.setSelection(i);
                break;
            }
        }

        // A null unit falls back to position 0, the first option from landSizeList.
        if (propertySpecsInfo.landSizeUnit != null) {
            for (int i = 0; i < landSizeList.size(); i++) {
                if (propertySpecsInfo.landSizeUnit.csOptionID.equalsIgnoreCase(landSizeList.get(i).csOptionID)) {
                    spinner_measurement.setSelection(i);
                    break;
                }
            }
        } else {
            spinner_measurement.setSelection(0);
        }

        if (propertySpecsInfo.buildingSizeUnit != null) {
            for (int i = 0; i < landSizeList.size(); i++) {
                if (propertySpecsInfo.buildingSizeUnit.csOptionID.equalsIgnoreCase(landSizeList.get(i).csOptionID)) {
                    spinnerBuildingSize.setSelection(i);
                    break;
                }
            }
        } else {
            spinnerBuildingSize.setSelection(0);
        }
        // Sale listings stop here, so the pets spinner keeps its earlier selection.
        if(isSale)
            return;

        if (propertySpecsInfo.PetOption != null) {
            for (int i = 0; i < petsOptionList.size(); i++) {
                if (propertySpecsInfo.PetOption.csOptionID.equalsIgnoreCase(petsOptionList.get(i).csOptionID)) {
                    spinner_pets_allowed.setSelection(i);
                    break;
                }
            }
        } else {
            // With no stored pet option, index 0 is selected, which is the "All" entry.
            spinner_pets_allowed.setSelection(0);
        }
    }

    /**
     * Builds labels for -1 through 10 when Any is shown, with the -1 slot rendered as the id_any
     * string, giving 12 entries; otherwise it builds 0 through 10, giving 11 entries.
     */
    public void spinnerForCounter() {
        counterArrayAdapter.clear();
        int startVal = 0;
        if (isShowAnyOption)
            startVal = -1;
        for (int i = startVal; i <= 10; i++) {
            if (isShowAnyOption && i == -1) {
                counterArrayList.add(myContext.getResources().getString(R.string.id_any));
                counterArrayAdapter.add(myContext.getResources().getString(R.string.id_any));
            } else {
                counterArrayList.add(String.valueOf(i));
                counterArrayAdapter.add(String.valueOf(i));
            }
        }

        // All four counter spinners share one adapter, so they always show the same list.
        spinner_bed.setAdapter(counterArrayAdapter);
        spinner_bath.setAdapter(counterArrayAdapter);
        spinner_garage.setAdapter(counterArrayAdapter);
        spinner_pool.setAdapter(counterArrayAdapter);

        spinner_bed.setSelection(0);
        spinner_bath.setSelection(0);
        spinner_garage.setSelection(0);
        spinner_pool.setSelection(0);
    }

    public void spinnerForMeasurement() {
        // The unit list comes from xRefTable, and its order sets the positions that the unit
        // listeners and loadSpecsSpinners rely on.
        landSizeList = xRefTable.getLandSizeType(myContext);
        landSizeArrayAdapter.clear();

        for (OptionType option : landSizeList) {
            landSizeArrayAdapter.add(option.csOptionName);
        }
        spinner_measurement.setAdapter(landSizeArrayAdapter);
        spinner_measurement.setSelection(0);

        spinnerBuildingSize.setAdapter(landSizeArrayAdapter);
        spinnerBuildingSize.setSelection(0);

    }

    public void spinnerForPets() {
        petsOptionArrayAdapter.clear();
        // A new list is built on each call, with the "All" option placed ahead of the options from
        // PropertyInfo.
        petsOptionList = new ArrayList<>();
        petsOptionList.clear();

        petsOptionList.add(new OptionType("", myContext.getString(R.string.id_all)));
        petsOptionList.addAll(PropertyInfo.getPetOptionList(myContext));

        for (int iIndex = 0; iIndex < petsOptionList.size(); iIndex++) {
            OptionType option = petsOptionList.get(iIndex);
            petsOptionArrayAdapter.add(option.csOptionName);
        }

        spinner_pets_allowed.setSelection(0);
        spinner_pets_allowed.setAdapter(petsOptionArrayAdapter);
    }

    /**
     * Writes into and returns the same object held from BasicInfoInit or UpdateInfo rather than a
     * new one. Counts come from the listener fields, so they are -1 when Any is chosen. Sizes are
     * trimmed text and may be empty.
     */
    public PropertySpecsInfo getPropertySpecsInfo() {
        String landSize = edit_size.getText().toString().trim();
        String buildingSize = edit_BuildingSize.getText().toString().trim();

        propertySpecsInfo.nBed = nBedCount;
        propertySpecsInfo.nBath = nBathCount;
        propertySpecsInfo.nGarage = nGarageCount;
        propertySpecsInfo.nPool = nPoolCount;

        propertySpecsInfo.PetOption = selectedPetOption;
        propertySpecsInfo.landSizeUnit = selectedLandSize;
        propertySpecsInfo.buildingSizeUnit = selectedBuildingSize;

        propertySpecsInfo.csLandSize = landSize;
        propertySpecsInfo.csBuildingSize = buildingSize;

        return propertySpecsInfo;
    }

    /**
     * The counter labels read this flag only when spinnerForCounter runs, so call this before
     * BasicInfoInit; the selection listeners read it again on every selection.
     */
    public void isShowAnyOption(boolean isShowAnyOption) {
        this.isShowAnyOption = isShowAnyOption;
    }

}
