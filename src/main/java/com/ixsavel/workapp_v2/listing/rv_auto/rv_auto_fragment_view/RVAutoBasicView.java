/*
 * Binds the basic-information form of an RV/auto listing (title, registration, description,
 * features, dealership, auto type and year) to one RVAutoInformation model. BasicInfoInit must run
 * first: it finds the views, wires listeners and fills the auto type and year spinners. It then
 * fills the dealership spinner from the list already held, or fetches two business lists one after
 * the other. UpdateAutoInformation pushes a stored model into the views, and getRvAutoInformation
 * validates input before getAutoBasicInformation copies the views and the selected* fields back
 * into that same model object.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.rv_auto_fragment_view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.MyBusinessList;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

import org.joda.time.LocalDateTime;

/**
 * Also serves as the click listener for the wrapper layouts, so tapping a layout opens its
 * spinner.
 */
public class RVAutoBasicView implements View.OnClickListener {
    View basicInfoView = null;
    RVAutoInformation rvAutoInformation;
    LayoutInflater inflater = null;
    EditText edit_title, edit_registration_no, edit_description, editFeatures;
    /**
     * Positions must match the dealership adapter entries, because the item-selected listener
     * indexes straight into this list.
     */
    ArrayList<OptionType> dealershipList = new ArrayList();
    /**
     * Index-aligned with autoTypeAdapter, for the same reason as dealershipList.
     */
    ArrayList<OptionType> autoList = new ArrayList();
    ArrayAdapter<String> dealershipAdapter = null, autoTypeAdapter = null;
    OptionType selectedDealership = null;
    ImageView imageAdd;
    Spinner spinner_dealership, spinner_auto_type, spinner_auto_year;
    OptionType selectedAutoType = null;
    /**
     * Tells the first business-list callback from the second; it starts true, flips once and is
     * never set back to true.
     */
    private boolean isBusinessListForRVAuto = true;

    Context myContext;
    /**
     * The entry at index 0 is never stored as a year; selecting it stores the current calendar
     * year instead.
     */
    private ArrayList<String> yearsList50Back;
    private ArrayAdapter autoYearAdapter;
    private LinearLayout autoYearLayout;
    LinearLayout dealershipLayout, autoTypeLayout, featuresLayout;
    /**
     * Stays null until the year spinner reports a selection or a stored year is matched, and is
     * copied to the model as is.
     */
    String selectedAutoYear;

    /**
     * Constructor for initialize variables
     *
     * @param context context
     */
    public RVAutoBasicView(Context context) {
        this.myContext = context;
    }

    /*
     ************************************************
               Basic information
     ************************************************
     */


    /**
     * Initialize layout values
     *
     * @param v          view of basic info
     * @param getRVAutoInfo rv auto info model
     * @param mInflater  layout inflater
     */
    public void BasicInfoInit(View v, RVAutoInformation getRVAutoInfo, LayoutInflater mInflater) {
        // Every later read and write goes to this same model object, so the caller sees the
        // updates without a new instance.
        rvAutoInformation = getRVAutoInfo;

        basicInfoView = v;
        inflater = mInflater;

        // The init* calls below create the adapters that the populate calls clear and fill, so
        // they must run first or the adapters would still be null.
        imageAdd = basicInfoView.findViewById(R.id.imageAdd);
        edit_registration_no = (EditText) basicInfoView.findViewById(R.id.edit_registration_no);
        edit_title = (EditText) basicInfoView.findViewById(R.id.edit_title);

        edit_description = (EditText) basicInfoView.findViewById(R.id.edit_description);
        // Keeps the EditText returned by the helper in place of the one looked up above.
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description, myContext);
        editFeatures = basicInfoView.findViewById(R.id.editFeatures);

        dealershipLayout = basicInfoView.findViewById(R.id.dealership_layout);
        autoTypeLayout = basicInfoView.findViewById(R.id.auto_type_layout);
        autoYearLayout = basicInfoView.findViewById(R.id.auto_year_layout);
        featuresLayout = basicInfoView.findViewById(R.id.featuresLayout);

        spinner_dealership = (Spinner) basicInfoView.findViewById(R.id.spinner_dealership);
        spinner_auto_type = (Spinner) basicInfoView.findViewById(R.id.spinner_auto_type);
        spinner_auto_year = (Spinner) basicInfoView.findViewById(R.id.spinner_auto_year);

        // Clicks on these layouts go to onClick at the end of the class.
        dealershipLayout.setOnClickListener(this);
        autoTypeLayout.setOnClickListener(this);
        autoYearLayout.setOnClickListener(this);


        // Each change re-reads the input language from the context and stores it in
        // csListingLanguage; onTextChanged and afterTextChanged make the same call.
        edit_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // get update language detection
                rvAutoInformation.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // get update language detection
                rvAutoInformation.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }
        });

        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input adds nothing, and a row is added only when
                // addFeatureInList accepts the text, so duplicates are not shown twice; the field
                // is cleared in every case.
                String feature = editFeatures.getText().toString().trim();
                if (feature != null) {
                    if (feature.length() > 0) {
                        if (addFeatureInList(feature)) {
                            updateFeatureList(feature);
                        }
                    }
                }
                editFeatures.setText("");
            }
        });

        // init auto type spinner
        initAutoType();

        // init auto year spinner
        initAutoYearSpinner();

        // init dealership spinner
        initDealership();

        // initialize  auto type spinner
        populateAutoType();

        // check dealership list is available or not
        if (dealershipList.size() <= 0) {

            // getting business list
            getDealershipList();
        } else {
            // populate dealership spinner
            populateDealershipList();
        }
    }

    /**
     * update rv auto info from inflated information
     *
     * @param RVAutoInformation rv auto info model class reference
     */
    public void UpdateAutoInformation(RVAutoInformation RVAutoInformation) {
        // Replaces the held model reference before filling the views from it.
        rvAutoInformation = RVAutoInformation;

        edit_title.setText(RVAutoInformation.csName);
        edit_registration_no.setText(RVAutoInformation.csRegistration);
        edit_description.setText(RVAutoInformation.csDescription);

        // loadAutoTypeOption dereferences autoType without its own check, so the null test is
        // needed here.
        if (RVAutoInformation.autoType != null) {
            loadAutoTypeOption();
        }

        // Matches against whatever dealershipList holds now; if the fetch is still running,
        // spinnerForDealership repeats the lookup once the list is filled.
        loadDealershipOption();

        // Rows are built straight from the model's list, not through addFeatureInList, so
        // featuresList itself is not changed.
        for (String fe : RVAutoInformation.featuresList) {
            updateFeatureList(fe);
        }

        edit_title.setText(RVAutoInformation.csName);

        // The year is restored only when the model has one; loadAutoYearOption calls methods on it
        // directly.
        if (RVAutoInformation.csAutoYear != null) {
            loadAutoYearOption();
        }
    }


    /**
     * initialize dealership spinner values
     */
    public void initDealership() {
        // Created empty; spinnerForDealership fills it from dealershipList.
        dealershipAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_dealership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // pos includes the select option at index 0 when one was prepended, so that entry
                // can become selectedDealership.
                selectedDealership = dealershipList.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Method for getting dealership list
     */
    public void getDealershipList() {

        // Asks for RV auto businesses first; the listener asks for auto businesses after the first
        // answer and merges both.
        final MyBusinessList myBusinessList = new MyBusinessList(myContext);

        myBusinessList.getBusinessList(Business.BUSINESS_RV_AUTO);

        myBusinessList.setListener(new MyBusinessList.MyListingListener() {
            @Override
            public void onGetMyList(final ArrayList<OptionType> dl) {
                // Example: a first callback with 3 RV businesses replaces the list and triggers
                // the second request; a second callback with 2 appends them, giving 5, and
                // populateDealershipList then prepends the select option for 6 entries.
                if (isBusinessListForRVAuto) {
                    isBusinessListForRVAuto = false;
                    dealershipList = dl;
                    myBusinessList.getBusinessList(Business.BUSINESS_AUTO);
                } else {
                    dealershipList.addAll(dl);
                    populateDealershipList();
                }

            }
        });

    }


    public void populateDealershipList() {
        // When no businesses came back but the model already has one, that business alone is
        // listed so it can still be shown.
        if (dealershipList.size() <= 0 && rvAutoInformation.rvAutoBusiness != null) {
            dealershipList.add(rvAutoInformation.rvAutoBusiness);
        }

        if (dealershipList.size() > 0) {

            // The select option is prepended unless an entry with the same id (case ignored) is
            // already first, so repeated calls do not add it twice.
            if (!dealershipList.get(0).csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)) {
                dealershipList.add(0, ListingOptions.getSelectOPtion(myContext));
            }

            // Defaults to the first entry; loadDealershipOption inside spinnerForDealership then
            // moves to the stored business if it is found.
            selectedDealership = dealershipList.get(0);

            spinnerForDealership();

        } else {
            // With an empty list no adapter is set; a press shows the message, and returning false
            // lets the touch go on as usual.
            spinner_dealership.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && dealershipList.size() <= 0) {
                        CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_optional_listing_msg), myContext);
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Spinner for dealership list
     */
    public void spinnerForDealership() {

        // Cleared first so repeated calls do not pile up names; names are added in list order to
        // keep positions aligned.
        dealershipAdapter.clear();

        for (int i = 0; i < dealershipList.size(); i++) {
            dealershipAdapter.add(dealershipList.get(i).csOptionName);
        }
        spinner_dealership.setAdapter(dealershipAdapter);

        // load dealership value if already sleected
        loadDealershipOption();
    }

    /**
     * Loas dealership value if already sleected
     */
    public void loadDealershipOption() {

        // With no stored business the current selection is kept.
        if (rvAutoInformation.rvAutoBusiness == null) {
            return;
        }

        // Ids are compared ignoring case and the first match wins; without a match the spinner
        // keeps its current selection.
        for (int i = 0; i < dealershipList.size(); i++) {
            if (rvAutoInformation.rvAutoBusiness.csOptionID.equalsIgnoreCase(dealershipList.get(i).csOptionID)) {
                selectedDealership = dealershipList.get(i);
                spinner_dealership.setSelection(i);
                break;
            }
        }
    }

    /**
     * initialize auto type spinner
     */
    public void initAutoType() {
        // Filled later by spinnerForAutoType; stays empty if populateAutoType finds no types.
        autoTypeAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_auto_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // pos indexes autoList directly; no select option is inserted for auto types.
                selectedAutoType = autoList.get(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * initialize auto year spinner
     */
    public void initAutoYearSpinner() {
        // Loaded once here; loadAutoYearOption and the listener read this same list.
        yearsList50Back = CommonMethods.get50BackYearsStringList(myContext);
        autoYearAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        autoYearAdapter.clear();
        autoYearAdapter.addAll(yearsList50Back);
        spinner_auto_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Position 0 maps to the current year from Joda's LocalDateTime; any other
                // position stores the list string at that index.
                if (pos == 0) {
                    selectedAutoYear = String.valueOf(LocalDateTime.now().getYear());
                } else {
                    selectedAutoYear = yearsList50Back.get(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_auto_year.setAdapter(autoYearAdapter);
    }


    /**
     * initialize auto type spinner
     */
    public void populateAutoType() {
        // Replaces autoList with the types from xRefTable.
        autoList = xRefTable.getAutoType(myContext, false);

        // With an empty list no adapter is set and selectedAutoType stays null.
        if (autoList.size() > 0) {
            selectedAutoType = autoList.get(0);
            spinnerForAutoType();
        }
    }

    /**
     * Spinner for auto type list
     */
    public void spinnerForAutoType() {

        autoTypeAdapter.clear();

        for (int i = 0; i < autoList.size(); i++) {
            autoTypeAdapter.add(autoList.get(i).csOptionName);
        }
        spinner_auto_type.setAdapter(autoTypeAdapter);
    }

    /**
     * Loas auto type value if already sleected
     */
    public void loadAutoTypeOption() {
        // The first case-insensitive id match wins; with no match the selection is left unchanged.
        for (int i = 0; i < autoList.size(); i++) {
            if (rvAutoInformation.autoType.csOptionID.equalsIgnoreCase(autoList.get(i).csOptionID)) {
                selectedAutoType = autoList.get(i);
                spinner_auto_type.setSelection(i);
                break;
            }
        }
    }

    /**
     * Loas auto year value if already sleected
     */
    public void loadAutoYearOption() {

        // At index 0 a stored value equal to the current year selects position 0; otherwise each
        // index is matched by case-insensitive string equality and the first match wins.
        for (int i = 0; i < yearsList50Back.size(); i++) {
            if (i == 0 && rvAutoInformation.csAutoYear.equalsIgnoreCase(String.valueOf(LocalDateTime.now().getYear()))) {
                selectedAutoYear = String.valueOf(LocalDateTime.now().getYear());
                spinner_auto_year.setSelection(i);
                break;
            } else if (rvAutoInformation.csAutoYear.equalsIgnoreCase(yearsList50Back.get(i))) {
                selectedAutoYear = yearsList50Back.get(i);
                spinner_auto_year.setSelection(i);
                break;
            }
        }
    }


    /**
     * Add features in list
     *
     * @param csFeature features added by worker
     * @return true if the feature was added, false if it was already in the list
     */
    public boolean addFeatureInList(String csFeature) {
        // contains uses String.equals, so the check is case-sensitive: "Sunroof" and "sunroof" are
        // both accepted.
        if (!rvAutoInformation.featuresList.contains(csFeature)) {
            rvAutoInformation.featuresList.add(csFeature);
            return true;
        }
        return false;
    }


    /**
     * update features list when feature added
     *
     * @param csFeature features added by worker
     */
    public void updateFeatureList(final String csFeature) {

        // The inflated row is captured by the remove listener below, so each remove button deletes
        // only its own row.
        final View v = inflater.inflate(R.layout.row_task_category, null);
        final ImageView imgRemove = (ImageView) v.findViewById(R.id.imgRemove);
        TextView textName = (TextView) v.findViewById(R.id.textName);
        textName.setText(csFeature);

        // Set On CLick Listener for remove image view
        imgRemove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Remove view from main structure
                featuresLayout.removeView(v);

                // Remove feature from features list
                rvAutoInformation.featuresList.remove(csFeature);
            }
        });

        // Add view to features layout
        featuresLayout.addView(v);
    }


    /**
     * get updated rvAutoInformation values
     *
     * @return rvAutoInformation updated object if inputs are not empty else null
     */
    public RVAutoInformation getRvAutoInformation() {

        // Get input values
        String csTitle = edit_title.getText().toString().trim();
        // Registration is read but not checked, so an empty registration passes.
        String csRegistrationNumber = edit_registration_no.getText().toString().trim();
        String csDescription = edit_description.getText().toString().trim();

        // Check values
        if (csTitle.length() <= 0 && csDescription.toString().length() <= 0) {
            // Both fields empty gives a combined message; the checks below then handle each field
            // alone, e.g. an empty title with description "x" gets only the name message.
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_name_and_description), myContext);
            return null;
        }

        if (csTitle.length() <= 0) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_name), myContext);
            return null;
        }

        if (csDescription.length() <= 0) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_description), myContext);
            return null;
        }

        // Return updated object
        return getAutoBasicInformation();
    }


    /**
     * get auto information
     *
     * @return rvAutoInformation updated with the current input values
     */
    public RVAutoInformation getAutoBasicInformation() {

        // Get input values
        String csTitle = edit_title.getText().toString().trim();

        // Re-reads the fields, so this method also works when called without
        // getRvAutoInformation's checks.
        String csRegistrationNumber = edit_registration_no.getText().toString().trim();
        String csDescription = edit_description.getText().toString().trim();

        // Update object
        rvAutoInformation.csName = csTitle;
        rvAutoInformation.csDescription = csDescription;
        rvAutoInformation.csRegistration = csRegistrationNumber;
        rvAutoInformation.autoType = selectedAutoType;
        // A null selection is replaced by a new OptionType("", ""), so this method never writes a
        // null business.
        rvAutoInformation.rvAutoBusiness = selectedDealership == null ? new OptionType("", "") : selectedDealership;
        // May be null when no year has been selected.
        rvAutoInformation.csAutoYear = selectedAutoYear;

        // Return updated object
        return rvAutoInformation;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dealership_layout:
                // With no dealerships a message is shown instead of opening an empty spinner.
                if (dealershipList.size() <= 0) {
                    CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_optional_listing_msg), myContext);
                } else {
                    spinner_dealership.performClick();
                }
                break;
            case R.id.auto_type_layout:
                // Clicking the wrapper opens the spinner's dropdown.
                spinner_auto_type.performClick();
                break;

            case R.id.auto_year_layout:
                spinner_auto_year.performClick();
                break;
        }
    }
}
