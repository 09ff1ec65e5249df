/*
 * Binds the basic-info section of an auto listing form to an AutoInformation record: title,
 * registration and description fields, spinners for dealership, auto type and year, and a list of
 * removable feature rows. BasicInfoInit must run first, because it looks up the views and builds
 * the adapters that the other methods rely on. It then fills auto types from xRefTable and loads
 * dealerships from the existing list or through two chained MyBusinessList requests. Spinner
 * listeners keep the selected* fields current, UpdateAutoInformation pushes a saved record into
 * the widgets, and getAutoInformation validates the input and returns the filled record or null.
 */
package com.ixsavel.workapp_v2.listing.auto.auto_fragment_view;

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
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.MyBusinessList;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

import org.joda.time.LocalDateTime;

/**
 * Serves as the click listener for the three wrapper layouts, so a tap anywhere on a row opens its
 * spinner.
 */
public class AutoBasicView implements View.OnClickListener{
    Context myContext;
    AutoInformation autoInformation;
    /**
     * Use For BasiInfo View
     */
    View basicInfoView = null;
    LayoutInflater inflater =null;
    EditText edit_description,edit_title,edit_registration_no,editFeatures;
    LinearLayout dealershipLayout,autoTypeLayout,autoYearLayout,featuresLayout;
    Spinner spinner_dealership,spinner_auto_type,spinner_auto_year;

    /**
     * Positions here match the dealership spinner positions once spinnerForDealership has built
     * the adapter, and the item listener relies on that when it indexes this list.
     */
    ArrayList<OptionType> dealershipList = new ArrayList<>();
    /**
     * Same index contract as dealershipList, but for the auto type spinner.
     */
    ArrayList<OptionType> autoList = new ArrayList<>();
    ArrayAdapter<String> dealershipAdapter =null, autoTypeAdapter =null ;
    OptionType selectedDealership =null,selectedAutoType =null;
    /**
     * Is true until the first business-list response arrives, which tells onGetMyList whether to
     * replace the list or append to it.
     */
    private boolean isBusinessListForAuto = true;
    ImageView imageAdd;
    /**
     * Year labels in the order the year spinner shows them, so a spinner position indexes this
     * list directly.
     */
    private ArrayList<String> yearsList50Back;
    private ArrayAdapter autoYearAdapter;
    /**
     * Stays null until the year spinner reports a selection or loadAutoYearOption finds a match.
     */
    String selectedAutoYear;

    public AutoBasicView(Context myContext) {
        this.myContext = myContext;
    }

    /**
     * The given view must contain every id looked up below; the inflater is kept for building
     * feature rows later.
     */
    public void BasicInfoInit(View view,  AutoInformation autoInformation,LayoutInflater inflater) {
        this.autoInformation = autoInformation;
        this.basicInfoView = view;
        this.inflater = inflater;
        imageAdd = (ImageView) basicInfoView.findViewById(R.id.imageAdd);
        edit_registration_no = (EditText) basicInfoView.findViewById(R.id.edit_registration_no);
        edit_title= (EditText) basicInfoView.findViewById(R.id.edit_title);
        edit_description = (EditText) basicInfoView.findViewById(R.id.edit_description);
        // The field is reassigned to the EditText returned by the helper, so all later reads and
        // writes go through that returned instance.
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description,myContext);
        editFeatures= (EditText) basicInfoView.findViewById(R.id.editFeatures);
        dealershipLayout = (LinearLayout) basicInfoView.findViewById(R.id.dealership_layout);
        autoTypeLayout = (LinearLayout) basicInfoView.findViewById(R.id.auto_type_layout);
        autoYearLayout = (LinearLayout) basicInfoView.findViewById(R.id.auto_year_layout);
        featuresLayout = (LinearLayout) basicInfoView.findViewById(R.id.featuresLayout);
        spinner_dealership = basicInfoView.findViewById(R.id.spinner_dealership);
        spinner_auto_type = basicInfoView.findViewById(R.id.spinner_auto_type);
        spinner_auto_year = basicInfoView.findViewById(R.id.spinner_auto_year);
        dealershipLayout.setOnClickListener(this);
        autoTypeLayout.setOnClickListener(this);
        autoYearLayout.setOnClickListener(this);

        // Each edit to the title records the current input language on the record; onTextChanged
        // and afterTextChanged both write the same value.
        edit_title.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AutoBasicView.this.autoInformation.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                AutoBasicView.this.autoInformation.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }
        });

        imageAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input made only of spaces is ignored, and the field is cleared
                // below whether or not anything was added.
                String feature = editFeatures.getText().toString().trim();
                if (feature!=null && feature.length()>0){
                    // A row is shown only when the text was not already in featuresList, so a
                    // repeated feature is neither stored twice nor shown twice.
                    boolean canAdd = addFeatureInList(feature);
                    if (canAdd) {
                        updateFeatureList(feature);
                    }
                }
                editFeatures.setText("");
            }
        });
        // The init methods must run before the populate methods, because populating fills the
        // adapters they create.
        initAutoType();
        initAutoYearSpinner();
        initDealership();
        populateAutoType();
        // An empty list triggers the network fetch, which populates the spinner later; a list kept
        // from an earlier call is shown at once.
        if (dealershipList.size()<=0){
            getDealershipList();
        }else {
            populateDealershipList();
        }
    }
    /**
     * Must follow BasicInfoInit. Dealership and type selection only take effect for options
     * already loaded; if the dealership fetch is still pending, spinnerForDealership calls
     * loadDealershipOption again when it finishes. A row is added for each feature without
     * checking rows already shown.
     */
    public void UpdateAutoInformation(AutoInformation autoInfo){
        this.autoInformation = autoInfo;
        edit_title.setText(autoInfo.csName);
        edit_registration_no.setText(autoInfo.csRegistration);
        edit_description.setText(autoInfo.csDescription);

        if (autoInfo.autoType !=null){
            loadAutoTypeOption();
        }
        loadDealershipOption();
        for (String feature:autoInfo.featuresList){
            updateFeatureList(feature);
        }
        edit_title.setText(autoInfo.csName);

        if (autoInfo.csAutoYear !=null){
            loadAutoYearOption();
        }
    }
    public void initDealership() {
        dealershipAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_dealership.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into dealershipList, because the adapter was filled
                // from it in the same order.
                selectedDealership = dealershipList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * Sends a BUSINESS_AUTO request first; its response replaces dealershipList and triggers a
     * BUSINESS_RV_AUTO request on the same object, whose response is appended before the spinner
     * is filled. So the spinner is only populated after both replies have arrived.
     */
    public void getDealershipList() {
        MyBusinessList myBusinessList = new MyBusinessList(myContext);
        myBusinessList.getBusinessList(Business.BUSINESS_AUTO);
        myBusinessList.setListener(new MyBusinessList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<OptionType> businessList) {
                if (isBusinessListForAuto) {
                    isBusinessListForAuto = false;
                    dealershipList = businessList;
                    myBusinessList.getBusinessList(Business.BUSINESS_RV_AUTO);
                } else {
                    dealershipList.addAll(businessList);
                    populateDealershipList();
                }
            }
        });
    }
    public void populateDealershipList() {
        // When nothing was fetched but the record already names a business, that business alone is
        // offered.
        if(dealershipList.size()<= 0 && autoInformation.autoBusiness!=null) {
            dealershipList.add(autoInformation.autoBusiness);
        }
        if (dealershipList.size() > 0) {
            // Prepends the "select" placeholder unless the first entry already has its ID, so
            // repeated calls do not stack it: [A, B] becomes [Select, A, B], and a second call
            // leaves it unchanged.
            if (!dealershipList.get(0).csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)) {
                dealershipList.add(0, ListingOptions.getSelectOPtion(myContext));
            }

            // Defaults to the placeholder; loadDealershipOption then moves the selection to the
            // saved business if one matches.
            selectedDealership = dealershipList.get(0);
            spinnerForDealership();
        } else {
            // With no options, a touch on the spinner shows a message instead; returning false
            // still lets the spinner handle the touch itself.
            spinner_dealership.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if(motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        if (dealershipList.size() <= 0) {
                            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_optional_listing_msg), myContext);
                        }
                    }
                    return false;
                }
            });
        }
    }
    public void spinnerForDealership() {
        // Clearing first keeps the adapter in step with dealershipList when this runs more than
        // once.
        dealershipAdapter.clear();
        for (int i = 0; i < dealershipList.size(); i++) {
            dealershipAdapter.add(dealershipList.get(i).csOptionName);
        }
        spinner_dealership.setAdapter(dealershipAdapter);
        loadDealershipOption();
    }
    /**
     * use for load dealership
     */
    public void loadDealershipOption() {
        // IDs are compared without regard to case; if none matches, the current selection is left
        // as it is.
        if (autoInformation.autoBusiness != null) {
            for (int i = 0; i < dealershipList.size(); i++) {
                if (autoInformation.autoBusiness.csOptionID.equalsIgnoreCase(dealershipList.get(i).csOptionID)) {
                    selectedDealership = dealershipList.get(i);
                    spinner_dealership.setSelection(i);
                    break;
                }
            }
        }
    }
    public void initAutoType() {
        autoTypeAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_auto_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedAutoType = autoList.get(i);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
    public void initAutoYearSpinner() {
        yearsList50Back = CommonMethods.get50BackYearsStringList(myContext);
        autoYearAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        autoYearAdapter.clear();
        autoYearAdapter.addAll(yearsList50Back);
        spinner_auto_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is always read as the current year taken from Joda-Time, whatever its
                // label; every other position uses the label in yearsList50Back.
                if (i==0){
                    selectedAutoYear = String.valueOf(LocalDateTime.now().getYear());
                }else {
                    selectedAutoYear = yearsList50Back.get(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinner_auto_year.setAdapter(autoYearAdapter);
    }
    public void populateAutoType() {
        // If this returns an empty list, selectedAutoType stays null and getAutoInformation will
        // refuse to return the record.
        autoList = xRefTable.getAutoType(myContext,true);
        if (autoList.size() > 0) {
            selectedAutoType = autoList.get(0);
            spinnerForAutoType();
        }
    }
    public void spinnerForAutoType() {
        autoTypeAdapter.clear();
        for (int i = 0; i < autoList.size(); i++) {
            autoTypeAdapter.add(autoList.get(i).csOptionName);
        }
        spinner_auto_type.setAdapter(autoTypeAdapter);
    }
    /**
     * Reads autoInformation.autoType without a null check, so callers must check it first, as
     * UpdateAutoInformation does.
     */
    public void loadAutoTypeOption() {
        for (int i = 0; i < autoList.size(); i++) {
            if (autoInformation.autoType.csOptionID.equalsIgnoreCase(autoList.get(i).csOptionID)) {
                spinner_auto_type.setSelection(i);
                break;
            }
        }
    }

    public void loadAutoYearOption() {
        for (int i=0;i<yearsList50Back.size();i++){
            // Position 0 is matched against the current year's string, in keeping with the year
            // listener; later positions are matched against their labels, and the first hit is
            // selected.
            if (i==0 && autoInformation.csAutoYear.equalsIgnoreCase(String.valueOf(LocalDateTime.now().getYear()))){
                selectedAutoYear =  String.valueOf(LocalDateTime.now().getYear());
                spinner_auto_year.setSelection(i);
                break;
            }else if (autoInformation.csAutoYear.equalsIgnoreCase(yearsList50Back.get(i))){
                selectedAutoYear =  yearsList50Back.get(i);
                spinner_auto_year.setSelection(i);
                break;
            }
        }
    }

    /**
     * Uses List.contains, so the match is exact and case-sensitive: "ABS" and "abs" are both
     * accepted as separate features.
     */
    public boolean addFeatureInList(String name) {
        boolean isAdd = false;
        if (!autoInformation.featuresList.contains(name)) {
            autoInformation.featuresList.add(name);
            isAdd = true;
        }
        return isAdd;
    }
    /**
     * Each row owns its remove button, which removes both the row view and the first matching
     * string from featuresList.
     */
    public void updateFeatureList(String csFeature) {
        View row = inflater.inflate(R.layout.row_task_category,null);
        ImageView imgRemove = (ImageView) row.findViewById(R.id.imgRemove);
        TextView textName = (TextView) row.findViewById(R.id.textName);
        textName.setText(csFeature);
        imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                featuresLayout.removeView(row);
                autoInformation.featuresList.remove(csFeature);
            }
        });
        featuresLayout.addView(row);
    }
    /**
     * use for getting information
     */

    public AutoInformation getAutoInformation() {
        // Checks run in this order: both fields empty, title empty, description empty, no auto
        // type. Only the first failing message is shown, and null is returned.
        String title = edit_title.getText().toString().trim();
        String autoRegistration = edit_registration_no.getText().toString().trim();
        String description = edit_description.getText().toString().trim();
        if (title.length() <= 0 && description.toString().length() <= 0) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_name_and_description), myContext);
        } else if (title.length() <= 0) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_name), myContext);
        } else if (description.length() <= 0) {
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_description), myContext);
        }else if (selectedAutoType ==null){
            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_description), myContext);
        }else{
            return getAutoBasicInformation();
        }
        return null;
    }

    /**
     * Skips validation and writes the widget values and selections into the shared record, so the
     * caller and this view hold the same updated object.
     */
    public AutoInformation getAutoBasicInformation() {
        String title = edit_title.getText().toString().trim();
        String autoRegistration = edit_registration_no.getText().toString().trim();
        String description = edit_description.getText().toString().trim();
        this.autoInformation.csName = title;
        this.autoInformation.csDescription = description;
        this.autoInformation.csRegistration = autoRegistration;
        this.autoInformation.autoType = selectedAutoType;
        // With no dealership selected, an OptionType with empty ID and name is stored rather than
        // null.
        this.autoInformation.autoBusiness = (selectedDealership ==null)? new OptionType("",""):selectedDealership;
        this.autoInformation.csAutoYear = selectedAutoYear;
        return this.autoInformation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dealership_layout:
                // Tapping the dealership row with no options shows a message instead of opening an
                // empty spinner.
                if (dealershipList.size() <= 0) {
                    CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_optional_listing_msg), myContext);
                }else{
                    spinner_dealership.performClick();
                }
                break;
            case R.id.auto_type_layout:
                spinner_auto_type.performClick();
                break;
            case R.id.auto_year_layout:
                spinner_auto_year.performClick();
                break;
        }
    }
}
