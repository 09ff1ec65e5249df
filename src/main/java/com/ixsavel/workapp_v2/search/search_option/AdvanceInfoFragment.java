/*
 * Builds an advanced search form inside a fragment and copies the user's choices into a
 * WorkAppSearch object that the host supplies before the view is created. The host gets that
 * object back through the listener when Search is tapped. Creating the view runs init, which finds
 * the widgets and then sets up the address bar, the property specs, the category and sort
 * spinners, and the category already set on the search, in a fixed order. Selecting a category
 * drives initSubCategoryList. It hides every optional section, then shows only the sub-category,
 * price, auto, specs or date rows that the category needs, and clears what it hides. Choosing a
 * car make fetches its models on a background thread, and a Handler rebuilds the model spinner
 * from the JSON it receives. The Search button checks the auto year and odometer ranges, then
 * gathers the text fields and the address into the search object before calling
 * continueButtonPressed.
 */
package com.ixsavel.workapp_v2.search.search_option;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DateTimePicker;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.WorkAppApplication;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.community.Community;
import com.ixsavel.workapp_v2.listing.property.PropertySpecsInfo;
import com.ixsavel.workapp_v2.listing.property.property_fragment_view.PropertySpecsView;
import com.ixsavel.workapp_v2.search.WorkAppSearch;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

import org.joda.time.LocalDateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the Search button, the save-search row and its tick image, and the start date
 * text, and also takes the date picker result. setInitValues must be called before the view is
 * created, because init reads workAppSearch straight away.
 */
public class AdvanceInfoFragment extends Fragment implements View.OnClickListener, DateTimePicker.DateTimePickerListener {
    /**
     * Puts the two strings into the arguments bundle, which the framework keeps across fragment
     * re-creation; onCreate reads them back into mParam1 and mParam2.
     */
    public static AdvanceInfoFragment newInstance(String param1, String param2) {
        AdvanceInfoFragment fragment = new AdvanceInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Set through setListener. populateSearchObject calls it with no null check, so it has to be
     * set before the user can tap Search.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * A single shared option with a blank id and the localized All label. It is built in init and
     * placed first in the auto type, make, fuel, body, colour and engine capacity lists.
     */
    private OptionType allOptionType;
    private String mParam1;
    private String mParam2;
    Context myContext;
    EditText editKeyword, editMinPrice, editMaxPrice, editPrice;
    LinearLayout saveSearchLayout, startDateTimeLayout;
    LinearLayout subCategoryLayout, priceTypeLayout, minMaxPriceLayout, sortLayout;
    Spinner spinnerCategory, spinnerSubCategory, spinnerPriceType;
    Spinner spinnerPriceInterval, spinnerSort;
    ImageView chkSaveSearch;
    /**
     * The root view inflated in onCreateView. Every findViewById call in this class goes through
     * it, so init and the auto setup can only run after onCreateView has assigned it.
     */
    View FragmentView;
    TextView textSubCategoryTitle, textStartDate, textPriceType;
    LinearLayout btnSearch;
    RelativeLayout priceLayout;
    DateTimePicker dateTimePicker = null;
    /**
     * Chooses the branch taken in onGetDateTimeFromPicker; the start date click sets it to true
     * before opening the picker.
     */
    boolean isStartDate = true;
    /**
     * Holds the picked start date exactly as the picker returned it, and 0 until a date is picked.
     * populateSearchObject copies it into csDate for event searches.
     */
    long nStartDateTime = 0;

    /**
     * Created in addressBarInit. initSubCategoryList, updateScreenData, updateAddressInfo and
     * populateSearchObject all use it, so it must exist before the first category is applied.
     */
    AddressView addressView = null;
    /**
     * The host's search object. Spinner listeners and populateSearchObject write into this same
     * instance, and the same instance is handed back to the host.
     */
    WorkAppSearch workAppSearch;
    /**
     * Each list backs the spinner with the matching name by position: a listener uses its Index to
     * look up the item at the same place in the list, so adapters are always filled from their
     * list in list order.
     */
    ArrayList<OptionType> categoryList = new ArrayList<>();
    ArrayList<OptionType> subCategoryList = new ArrayList<>();
    ArrayList<OptionType> sortList = new ArrayList<>();
    ArrayList<OptionType> priceTypeList = new ArrayList<>();
    ArrayList<OptionType> paymentIntervalList = new ArrayList<>();
    /**
     * These adapters are created in the matching init methods and refilled in the spinnerFor
     * methods, so each init has to run before its spinnerFor call.
     */
    ArrayAdapter<String> searchCategoryAdapter = null;
    ArrayAdapter<String> searchSubCategoryAdapter = null;
    ArrayAdapter<String> searchSortAdapter = null;
    ArrayAdapter<String> searchPriceTypeAdapter = null;
    ArrayAdapter<String> priceIntervalArrayAdapter = null;

    View autoSectionLayout;

    Spinner spinnerMake, spinnerModel, spinnerFuelType, spinnerBodyType;
    Spinner spinnerAutoMinYear, spinnerAutoMaxYear;
    Spinner spinnerTransmission, spinnerOdometerFrom, spinnerOdometerTo, spinnerColour;
    Spinner spinnerNumOfSeats, spinnerEngineCapicity;
    /**
     * Visible while the category can still be changed; loadCategoryOption hides it when it locks
     * the spinner to a preset category.
     */
    View categorySpinnerImage;

    /**
     * Backs the model spinner. It starts with an All entry and is rebuilt both by the make
     * listener and by getListingHandler.
     */
    ArrayList<OptionType> modelArray = new ArrayList<>();
    /**
     * Shown by getModelList and dismissed only by getListingHandler, which does so for any message
     * it receives.
     */
    ProgressDialog progressDialog;

    public AdvanceInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Inflates the layout and runs init before returning, so the widgets, adapters and the initial
     * category state are ready when the view is attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FragmentView = inflater.inflate(R.layout.fragment_search_info, container, false);
        init();
        return FragmentView;
    }

    @Override
    public void onGetDateTimeFromPicker(long dateTime, Dialog dialog) {
        dialog.dismiss();
        if (isStartDate) {
            nStartDateTime = dateTime;
            textStartDate.setText(CommonMethods.getDateTimeInString(dateTime, true));
        } else {
            if (dateTime < System.currentTimeMillis() / 1000) {
                CommonMethods.showMessageBox("",
                        getResources().getString(R.string.id_event_closing_date_greater_than_current), myContext);
            } else {
                CommonMethods.showMessageBox("",
                        getResources().getString(R.string.id_event_end_date_should_be_greater), myContext);
            }
        }
    }

    @Override
    public void onCancelDateTimePicker() {
    }

    /**
     * Host callback. continueButtonPressed receives the same WorkAppSearch instance after
     * populateSearchObject has filled it in.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void continueButtonPressed(WorkAppSearch workAppSearch);
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the reference and refreshes nothing. It must run before onCreateView, because
     * addressBarInit and initSubCategoryList read workAppSearch during init.
     */
    public void setInitValues(WorkAppSearch search) {
        workAppSearch = search;
    }

    /**
     * Swaps in a new search object once the view exists, but refreshes only the address bar and
     * the save-search icon. The spinners keep their current selections, and their listeners now
     * write into the new object.
     */
    public void updateScreenData(WorkAppSearch search) {
        workAppSearch = search;
        addressView.updateAddressInfo(workAppSearch.addressInfo);
        toggleIconSaveSearch();
    }

    /**
     * Writes the address into the search object first and then shows it, so the object and the
     * address bar agree.
     */
    public void updateAddressInfo(AddressInfo addressInfo) {
        workAppSearch.addressInfo = addressInfo;
        addressView.updateAddressInfo(workAppSearch.addressInfo);
    }

    /**
     * Finds the widgets and wires the click targets, then calls initAdvanceSearchData, which
     * relies on all of these fields being assigned.
     */
    public void init() {
        myContext = getActivity();
        // Built here rather than where the field is declared, because getString needs the fragment
        // attached to its context.
        allOptionType = new OptionType("", getString(R.string.id_all));
        btnSearch = FragmentView.findViewById(R.id.btnSearch);
        subCategoryLayout = FragmentView.findViewById(R.id.subCategoryLayout);
        priceTypeLayout = FragmentView.findViewById(R.id.priceTypeLayout);
        minMaxPriceLayout = FragmentView.findViewById(R.id.minMaxPriceLayout);
        saveSearchLayout = FragmentView.findViewById(R.id.saveSearchLayout);
        startDateTimeLayout = FragmentView.findViewById(R.id.startDateTimeLayout);
        sortLayout = FragmentView.findViewById(R.id.sortLayout);
        textStartDate = FragmentView.findViewById(R.id.textStartDate);
        categorySpinnerImage = FragmentView.findViewById(R.id.categorySpinnerImage);
        textStartDate.setOnClickListener(this);
        priceLayout = FragmentView.findViewById(R.id.priceLayout);
        textSubCategoryTitle = FragmentView.findViewById(R.id.textSubCategoryTitle);
        editKeyword = FragmentView.findViewById(R.id.editKeyword);
        editMinPrice = FragmentView.findViewById(R.id.editMinPrice);
        editMaxPrice = FragmentView.findViewById(R.id.editMaxPrice);
        editPrice = FragmentView.findViewById(R.id.editPrice);
        spinnerCategory = FragmentView.findViewById(R.id.spinnerCategory);
        spinnerSubCategory = FragmentView.findViewById(R.id.spinnerSubCategory);
        spinnerPriceType = FragmentView.findViewById(R.id.spinnerPriceType);
        spinnerPriceInterval = FragmentView.findViewById(R.id.spinnerPriceInterval);
        spinnerSort = FragmentView.findViewById(R.id.spinnerSort);
        autoSectionLayout = FragmentView.findViewById(R.id.autoSectionLayout);
        textPriceType = FragmentView.findViewById(R.id.textPriceType);

        dateTimePicker = new DateTimePicker(myContext);
        dateTimePicker.setListener(this);
        // Shows nStartDateTime, which is still 0 at this point unless a date was picked earlier in
        // this instance.
        textStartDate.setText(CommonMethods.getLocalDateTimeInString(nStartDateTime, true));

        chkSaveSearch = (ImageView) FragmentView.findViewById(R.id.chkSaveSearch);
        btnSearch.setOnClickListener(this);
        saveSearchLayout.setOnClickListener(this);
        chkSaveSearch.setOnClickListener(this);
        initAdvanceSearchData();
    }

    /**
     * The order matters. The address and specs views must exist before any category is applied,
     * because initSubCategoryList hides the street layout and toggles specsView. initCategoryType
     * and initSortType create the adapters that populateSearchCategory and populateSearchSort then
     * fill. loadCategoryOption runs last, so that categoryList is already loaded.
     */
    public void initAdvanceSearchData() {
        addressBarInit();
        propertySpecsViewInit();
        initCategoryType();
        populateSearchCategory();
        initSortType();
        populateSearchSort();
        loadCategoryOption();
    }

    public void addressBarInit() {
        addressView = new AddressView(myContext);
        View addressBarView = (View) FragmentView.findViewById(R.id.id_address_layout);
        addressView.AddressViewInit(addressBarView);
        // Reads workAppSearch.addressInfo, which is why setInitValues has to come before the view
        // is created.
        addressView.updateAddressInfo(workAppSearch.addressInfo);
        addressView.hideStreetOptions();
        addressView.setStreetAddressTitle(myContext.getResources().getString(R.string.id_location));
        addressView.setLocationTitle(myContext.getResources().getString(R.string.id_near));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnSearch:
                // The range checks run only for the auto category; the null check covers a search
                // that has no category yet.
                if (workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)) {
                    try {
                        // An All year is stored as an empty string, so parseInt throws and the
                        // catch skips this check whenever either end is All. If the minimum parses
                        // as larger than the maximum, the alert is shown and the search stops
                        // here.
                        if (Integer.parseInt(workAppSearch.autoMinYear) > Integer.parseInt(workAppSearch.autoMaxYear)) {
                            CommonMethods.showMessageBox("", getString(R.string.id_year_end_value_small_alert), myContext);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        Log.e("logTag", "onClick: " + e.getMessage());
                    }
                    try {
                        // Compares the ids of the two chosen odometer entries as integers. An id
                        // that does not parse goes to the catch, so no range check is made.
                        if (Integer.parseInt(workAppSearch.autoOduMeterFrom.csOptionID) > Integer.parseInt(workAppSearch.autoOduMeterTo.csOptionID)) {
                            CommonMethods.showMessageBox("", getString(R.string.id_odometer_end_value_small_alert), myContext);
                            return;
                        }
                    } catch (NumberFormatException e) {
                        Log.e("logTag", "onClick: " + e.getMessage());
                    }
                }
                // Reached only when both checks pass or were skipped.
                populateSearchObject();
                break;

            // The row and the tick image both flip the same flag, and the icon is then redrawn
            // from it.
            case R.id.saveSearchLayout:
            case R.id.chkSaveSearch:
                boolean saveSearch = workAppSearch.isSaveSearch;
                workAppSearch.isSaveSearch = !saveSearch;
                toggleIconSaveSearch();
                break;

            case R.id.textStartDate:
                isStartDate = true;
                // Opens the picker at the last picked value, or at 0 before any date is picked.
                dateTimePicker.showDateTimePopup(nStartDateTime, true, false);
                break;
        }
    }

    /**
     * Draws the icon from the flag itself, so calling it again after updateScreenData shows the
     * new object's state.
     */
    private void toggleIconSaveSearch() {
        if (workAppSearch.isSaveSearch) {
            chkSaveSearch.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.tick_icon, myContext));
        } else {
            chkSaveSearch.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.untick_icon, myContext));
        }
    }

    /**
     * Collects the text fields into the search object and hands it to the host. Which price boxes
     * are read depends on the state left by the price type listener. With a PaymentInterval (rent
     * or lease), only editPrice is read, into minPrice, and maxPrice stays empty. With only a
     * PriceType, the min and max boxes are read. With no PriceType, both prices stay empty.
     */
    public void populateSearchObject() {
        String csKeyWord = editKeyword.getText().toString().trim();
        String minPrice = "";
        String maxPrice = "";
        if (workAppSearch.PriceType != null) {
            if (workAppSearch.PaymentInterval != null) {
                minPrice = editPrice.getText().toString().trim();
            } else {
                minPrice = editMinPrice.getText().toString().trim();
                maxPrice = editMaxPrice.getText().toString().trim();
            }
        }
        // Property searches take their specs from the specs view, and event searches take the
        // picked start date; other categories leave both fields as they were.
        if (workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
            workAppSearch.propertySpecsInfo = propertySpecsView.getPropertySpecsInfo();
        }
        if (workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
            workAppSearch.csDate = nStartDateTime;
        }
        workAppSearch.csKeyWord = csKeyWord;
        workAppSearch.minPrice = minPrice;
        workAppSearch.maxPrice = maxPrice;
        // The address is read back from the address view so that edits made in the bar are kept.
        workAppSearch.addressInfo = addressView.getAddressInfo();

        mListener.continueButtonPressed(workAppSearch);
    }

    /**
     * Creates the category adapter and installs its listener. Each selection stores the chosen
     * option and calls initSubCategoryList to rebuild the dependent sections. For the auto
     * category the price type label reads as listing type; for every other category it reads as
     * type of sale.
     */
    public void initCategoryType() {
        searchCategoryAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerCategory.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.category = categoryList.get(Index);
                initSubCategoryList();
                if (workAppSearch.category.csOptionID.equals(ListingOptions.getAutoOption(myContext).csOptionID)) {
                    textPriceType.setText(getString(R.string.id_listing_type));
                } else {
                    textPriceType.setText(getString(R.string.id_type_of_sale));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Loads the categories and, when the list is not empty, applies the current category once
     * before filling the spinner. With an empty list the spinner gets no adapter and no category
     * is applied.
     */
    public void populateSearchCategory() {
        categoryList = WorkAppSearch.getSearchCategoryList(myContext);
        if (categoryList.size() > 0) {
            initSubCategoryList();
            spinnerForCategory();
        }
    }

    /**
     * Rebuilds the adapter from categoryList in list order, so spinner positions match list
     * indexes.
     */
    public void spinnerForCategory() {
        searchCategoryAdapter.clear();
        for (int nIndex = 0; nIndex < categoryList.size(); nIndex++)
            searchCategoryAdapter.add(categoryList.get(nIndex).csOptionName);

        spinnerCategory.setAdapter(searchCategoryAdapter);
    }

    /**
     * Resets the form to a base state and then opens only what the current category needs. Every
     * optional row is hidden and the sort row is shown first, so switching from property to
     * business, for example, hides the specs view with no extra step. Each branch either replaces
     * subCategoryList with a new list or adds to the cleared one, and it may fill priceTypeList. A
     * null category, or one that matches no branch, leaves both lists empty.
     */
    public void initSubCategoryList() {
        subCategoryList.clear();
        priceTypeList.clear();
        paymentIntervalList.clear();
        // specsView and addressView must already exist here, which initAdvanceSearchData ensures
        // by setting them up before any category is applied.
        specsView.setVisibility(View.GONE);
        priceTypeLayout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);

        minMaxPriceLayout.setVisibility(View.GONE);
        autoSectionLayout.setVisibility(View.GONE);
        startDateTimeLayout.setVisibility(View.GONE);
        sortLayout.setVisibility(View.VISIBLE);

        // Business uses its type list and hides the street address layout; it shows no price rows.
        if (workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getBusinessOption(myContext).csOptionID)) {
            subCategoryList = Business.getBusinessTypeList(myContext);
            textSubCategoryTitle.setText(getResources().getString(R.string.id_business_type));
            addressView.hideStreetAddressLayout();
        } else if (workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getAutoOption(myContext).csOptionID)) {
            subCategoryList.add(allOptionType);
            subCategoryList.addAll(xRefTable.getAutoType(myContext, true));
            priceTypeList = CommonMethods.getPriceTypeOptionList(myContext, workAppSearch.category);
            textSubCategoryTitle.setText(getResources().getString(R.string.id_auto_type));
            minMaxPriceLayout.setVisibility(View.VISIBLE);
            initForAutoSection();
        } else if (workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getProfileOption(myContext).csOptionID)) {
            sortLayout.setVisibility(View.GONE);
        } else if (workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getClassifiedOption(myContext).csOptionID)) {
            subCategoryList = xRefTable.getDeliveryOptionList(myContext);
            textSubCategoryTitle.setText(getResources().getString(R.string.id_delivery_options));
            minMaxPriceLayout.setVisibility(View.VISIBLE);
        } else if (workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getPropertyOption(myContext).csOptionID)) {
            // A new All option is created here instead of reusing allOptionType. Inserted at index
            // 0 of the cleared list, it comes first, the property types follow, and the specs view
            // is shown.
            OptionType allOptionTypeFromResources = new OptionType("", getString(R.string.id_all));
            subCategoryList.add(0, allOptionTypeFromResources);
            subCategoryList.addAll(xRefTable.getPropertyType(myContext));
            priceTypeList = CommonMethods.getPriceTypeOptionList(myContext, workAppSearch.category);
            textSubCategoryTitle.setText(getResources().getString(R.string.id_property_type));
            minMaxPriceLayout.setVisibility(View.VISIBLE);
            specsView.setVisibility(View.VISIBLE);
        } else if (workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getCommunityOption(myContext).csOptionID)) {
            subCategoryList = Community.getCommunityBasicTypeList(myContext);
            textSubCategoryTitle.setText(getResources().getString(R.string.id_community_type));
        } else if (workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(ListingOptions.getEventOption(myContext).csOptionID)) {
            startDateTimeLayout.setVisibility(View.VISIBLE);
        } else {
            startDateTimeLayout.setVisibility(View.GONE);
        }

        // A non-empty list gets a fresh adapter and listener, with its first entry preselected.
        // Otherwise subCategory is set to null, so the value from the previous category is not
        // kept.
        if (subCategoryList.size() > 0) {
            initSubCategoryType();
            populateSearchSubCategory();
            subCategoryLayout.setVisibility(View.VISIBLE);
        } else {
            workAppSearch.subCategory = null;
            subCategoryLayout.setVisibility(View.GONE);
        }

        // Hidden price boxes are emptied so they hold no values typed for an earlier category.
        if (minMaxPriceLayout.getVisibility() == View.GONE) {
            editMinPrice.setText("");
            editMaxPrice.setText("");
        }

        // When there are price types, the row is shown and the spinner rebuilt with the first type
        // preselected. When there are none, PriceType is cleared, which makes populateSearchObject
        // leave both prices empty.
        if (priceTypeList.size() > 0) {
            priceTypeLayout.setVisibility(View.VISIBLE);
            initPriceType();
            populateSearchPriceType();
        } else {
            workAppSearch.PriceType = null;
        }
    }


    /**
     * Finds the auto spinners each time the auto category is chosen, shows the section, and builds
     * each spinner with a new adapter and listener. gettingListsForSpinners has to run before the
     * two year spinners, because they read yearsList50Back.
     */
    private void initForAutoSection() {
        spinnerMake = FragmentView.findViewById(R.id.spinnerMake);
        spinnerModel = FragmentView.findViewById(R.id.spinnerModel);
        spinnerFuelType = FragmentView.findViewById(R.id.spinnerFuelType);
        spinnerBodyType = FragmentView.findViewById(R.id.spinnerBodyType);
        spinnerAutoMinYear = FragmentView.findViewById(R.id.spinnerYearfirst);
        spinnerAutoMaxYear = FragmentView.findViewById(R.id.spinnerYearLast);
        spinnerTransmission = FragmentView.findViewById(R.id.spinnerTransmission);
        spinnerOdometerFrom = FragmentView.findViewById(R.id.spinnerOdometerFrom);
        spinnerOdometerTo = FragmentView.findViewById(R.id.spinnerOdometerTo);
        spinnerColour = FragmentView.findViewById(R.id.spinnerColour);
        spinnerNumOfSeats = FragmentView.findViewById(R.id.spinnerNumOfSeats);
        spinnerEngineCapicity = FragmentView.findViewById(R.id.spinnerEngineCapicity);

        autoSectionLayout.setVisibility(View.VISIBLE);

        gettingListsForSpinners();
        initSpinnerAutoMakeType();
        initSpinnerFuelType();
        initSpinnerBodyType();
        initSpinnerAutoMinYear();
        initSpinnerAutoMaxYear();
        initSpinnerTransmission();
        initSpinnerOdoMeter();
        initSpinnerColors();
        initSpinnerNoOfSeats();
        initSpinnerEngineCapicity();
    }

    /**
     * Both are created in propertySpecsViewInit. specsView is toggled by initSubCategoryList, and
     * propertySpecsView supplies the specs for property searches.
     */
    PropertySpecsView propertySpecsView = null;
    View specsView = null;

    private void gettingListsForSpinners() {
        yearsList50Back = CommonMethods.get50BackYearsStringList(myContext);
    }

    /**
     * Filled by gettingListsForSpinners. Both year spinners use this one list, so the same index
     * means the same year at both ends.
     */
    private ArrayList<String> yearsList50Back;

    /**
     * Binds the specs view to an empty PropertySpecsInfo with the any option turned on, and keeps
     * it hidden until the property category is selected.
     */
    public void propertySpecsViewInit() {
        propertySpecsView = new PropertySpecsView(myContext);
        propertySpecsView.isShowAnyOption(true);
        specsView = (View) FragmentView.findViewById(R.id.propertySpecsView);
        PropertySpecsInfo propertySpecsInfo = new PropertySpecsInfo();
        propertySpecsView.BasicInfoInit(specsView, propertySpecsInfo, true);
        specsView.setVisibility(View.GONE);
    }

    public void initSubCategoryType() {
        searchSubCategoryAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        spinnerSubCategory.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.subCategory = subCategoryList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Puts All first and then the table values, and fills the adapter in list order so that Index
     * maps straight back to the list. The list is a local that the listener captures, so each
     * rebuild gets its own list.
     */
    public void initSpinnerFuelType() {
        ArrayList<OptionType> autoFuelTypeList = new ArrayList<>();
        autoFuelTypeList.clear();
        autoFuelTypeList.add(allOptionType);
        autoFuelTypeList.addAll(xRefTable.getAutoFuelType(myContext));
        ArrayAdapter<String> fuelTypeArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        fuelTypeArrayAdapter.clear();
        for (int nIndex = 0; nIndex < autoFuelTypeList.size(); nIndex++) {
            fuelTypeArrayAdapter.add(autoFuelTypeList.get(nIndex).csOptionName);
        }
        spinnerFuelType.setAdapter(fuelTypeArrayAdapter);
        spinnerFuelType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.autoFuelType = autoFuelTypeList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Builds the make spinner in the same way as fuel, and its listener drives the model spinner.
     */
    public void initSpinnerAutoMakeType() {

        ArrayList<OptionType> autoMakelTypeList = new ArrayList<>();
        autoMakelTypeList.clear();
        autoMakelTypeList.add(allOptionType);
        autoMakelTypeList.addAll(xRefTable.getAutoMakeType(myContext));
        ArrayAdapter<String> makeArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        makeArrayAdapter.clear();
        for (int nIndex = 0; nIndex < autoMakelTypeList.size(); nIndex++) {
            makeArrayAdapter.add(autoMakelTypeList.get(nIndex).csOptionName);
        }
        spinnerMake.setAdapter(makeArrayAdapter);
        spinnerMake.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                // Acts only when the make id changes, so the spinner firing again for the same
                // make does not fetch the models again. A real make starts a network fetch of its
                // models. All resets the model list to a single All entry and selects it.
                if (workAppSearch.make == null || !autoMakelTypeList.get(Index).csOptionID.equals(workAppSearch.make.csOptionID)) {
                    workAppSearch.make = autoMakelTypeList.get(Index);
                    // Tells All apart from a real make by comparing the selected label with the
                    // localized All text.
                    if (!spinnerMake.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.id_all))) {
                        getModelList(workAppSearch.make.csOptionID);
                    } else {
                        modelArray.clear();
                        modelArray.add(new OptionType("", getString(R.string.id_all)));
                        initSpinnerAutoModelType();
                        spinnerModel.setSelection(0);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Fills a new adapter from modelArray and stores the chosen model in the search object by
     * index.
     */
    public void initSpinnerAutoModelType() {
        ArrayAdapter<String> modelTypeArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        modelTypeArrayAdapter.clear();
        for (int nIndex = 0; nIndex < modelArray.size(); nIndex++) {
            modelTypeArrayAdapter.add(modelArray.get(nIndex).csOptionName);
        }
        spinnerModel.setAdapter(modelTypeArrayAdapter);
        spinnerModel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.autoModel = modelArray.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void initSpinnerBodyType() {

        ArrayList<OptionType> autobodylTypeList = new ArrayList<>();
        autobodylTypeList.clear();
        autobodylTypeList.add(allOptionType);
        autobodylTypeList.addAll(xRefTable.getAutoBodyType(myContext));
        ArrayAdapter<String> bodyTypeArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        bodyTypeArrayAdapter.clear();
        for (int nIndex = 0; nIndex < autobodylTypeList.size(); nIndex++) {
            bodyTypeArrayAdapter.add(autobodylTypeList.get(nIndex).csOptionName);
        }
        spinnerBodyType.setAdapter(bodyTypeArrayAdapter);
        spinnerBodyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.autoBodyType = autobodylTypeList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * All is stored as an empty string, and brand new as the current year from Joda's
     * LocalDateTime. Any other entry is stored as its own text, which the Search check later
     * parses as an integer.
     */
    public void initSpinnerAutoMinYear() {
        ArrayAdapter<String> yearMinArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        yearMinArrayAdapter.addAll(yearsList50Back);
        spinnerAutoMinYear.setAdapter(yearMinArrayAdapter);
        spinnerAutoMinYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                if (yearsList50Back.get(Index).equals(myContext.getString(R.string.id_all))) {
                    workAppSearch.autoMinYear = "";
                } else if (yearsList50Back.get(Index).equals(myContext.getString(R.string.id_brand_new))) {
                    workAppSearch.autoMinYear = String.valueOf(LocalDateTime.now().getYear());
                } else {
                    workAppSearch.autoMinYear = yearsList50Back.get(Index);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Works the same way as the minimum year spinner, but for the upper bound.
     */
    public void initSpinnerAutoMaxYear() {
        ArrayAdapter<String> yearMaxArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        yearMaxArrayAdapter.addAll(yearsList50Back);
        spinnerAutoMaxYear.setAdapter(yearMaxArrayAdapter);
        spinnerAutoMaxYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                if (yearsList50Back.get(Index).equals(myContext.getString(R.string.id_all))) {
                    workAppSearch.autoMaxYear = "";
                } else if (yearsList50Back.get(Index).equals(myContext.getString(R.string.id_brand_new))) {
                    workAppSearch.autoMaxYear = String.valueOf(LocalDateTime.now().getYear());
                } else {
                    workAppSearch.autoMaxYear = yearsList50Back.get(Index);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Uses the transmission list exactly as returned; no All entry is added here.
     */
    public void initSpinnerTransmission() {

        ArrayAdapter<String> transmissionArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        transmissionArrayAdapter.clear();
        ArrayList<OptionType> transmissionModeList = AutoInformation.getTransmissionModeList(myContext);
        for (int nIndex = 0; nIndex < transmissionModeList.size(); nIndex++) {
            transmissionArrayAdapter.add(transmissionModeList.get(nIndex).csOptionName);
        }
        spinnerTransmission.setAdapter(transmissionArrayAdapter);
        spinnerTransmission.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.autoTransmission = transmissionModeList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }


    /**
     * One list and one adapter serve both ends, so the From index and the To index refer to the
     * same range entries. The Search button compares the ids of the two chosen entries.
     */
    public void initSpinnerOdoMeter() {

        ArrayList<OptionType> odometrRangeList = AutoInformation.getOdoMeterRangeList(myContext);
        ArrayAdapter<String> odometrArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        odometrArrayAdapter.clear();
        for (int nIndex = 0; nIndex < odometrRangeList.size(); nIndex++) {
            odometrArrayAdapter.add(odometrRangeList.get(nIndex).csOptionName);
        }
        spinnerOdometerFrom.setAdapter(odometrArrayAdapter);
        spinnerOdometerTo.setAdapter(odometrArrayAdapter);
        spinnerOdometerFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.autoOduMeterFrom = odometrRangeList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerOdometerTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.autoOduMeterTo = odometrRangeList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Colours follow the same pattern: All first, then the table values, and Index maps to the
     * list.
     */
    public void initSpinnerColors() {
        ArrayList<OptionType> autocolorsList = new ArrayList<>();
        autocolorsList.clear();
        autocolorsList.add(allOptionType);
        autocolorsList.addAll(xRefTable.getAutoColors(myContext));
        ArrayAdapter<String> colorArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        colorArrayAdapter.clear();
        for (int nIndex = 0; nIndex < autocolorsList.size(); nIndex++) {
            colorArrayAdapter.add(autocolorsList.get(nIndex).csOptionName);
        }
        spinnerColour.setAdapter(colorArrayAdapter);
        spinnerColour.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.autoColor = autocolorsList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Offers All followed by the seat counts, and stores the choice as text.
     */
    public void initSpinnerNoOfSeats() {

        ArrayList<String> seatsNumList = new ArrayList<>();
        seatsNumList.add(getString(R.string.id_all));
        // i runs from 0 to 50 inclusive, so the list has 52 entries and the entry at Index n (for
        // n of 1 or more) is n minus 1. For example, Index 5 holds 4.
        for (int i = 0; i < 51; i++) {
            seatsNumList.add(String.valueOf(i));
        }

        ArrayAdapter<String> seatsNumAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        seatsNumAdapter.clear();
        seatsNumAdapter.addAll(seatsNumList);

        spinnerNumOfSeats.setAdapter(seatsNumAdapter);
        spinnerNumOfSeats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                // The first entry is "All", which means no seat filter
                if (Index == 0) {
                    workAppSearch.autoSeats = "";
                } else {
                    // The count is stored as its text, such as 4.
                    workAppSearch.autoSeats = seatsNumList.get(Index);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Engine capacity follows the same pattern, with All in front of the range list.
     */
    public void initSpinnerEngineCapicity() {
        ArrayList<OptionType> engineCapicityList = new ArrayList<>();
        engineCapicityList.clear();
        engineCapicityList.add(allOptionType);
        engineCapicityList.addAll(AutoInformation.getEngineCapicityRangeList(myContext));
        ArrayAdapter<String> capicityArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        capicityArrayAdapter.clear();
        for (int nIndex = 0; nIndex < engineCapicityList.size(); nIndex++) {
            capicityArrayAdapter.add(engineCapicityList.get(nIndex).csOptionName);
        }
        spinnerEngineCapicity.setAdapter(capicityArrayAdapter);
        spinnerEngineCapicity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.autoEngineCapacity = engineCapicityList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Puts the first entry into the search object before the spinner shows it, so the object
     * matches the default selection even before the listener fires.
     */
    public void populateSearchSubCategory() {
        if (subCategoryList.size() > 0) {
            workAppSearch.subCategory = subCategoryList.get(0);
            spinnerForSubCategory();
        }
    }

    public void spinnerForSubCategory() {
        searchSubCategoryAdapter.clear();
        for (int nIndex = 0; nIndex < subCategoryList.size(); nIndex++)
            searchSubCategoryAdapter.add(subCategoryList.get(nIndex).csOptionName);
        spinnerSubCategory.setAdapter(searchSubCategoryAdapter);
    }

    /**
     * Creates the sort adapter and a listener that stores the chosen sort option by index.
     */
    public void initSortType() {
        searchSortAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        spinnerSort.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.SortType = sortList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Loads the sort options and preselects the first one in the search object before filling the
     * spinner.
     */
    public void populateSearchSort() {
        sortList = WorkAppSearch.getSortList(myContext);
        if (sortList.size() > 0) {
            workAppSearch.SortType = sortList.get(0);
            spinnerForSort();
        }
    }

    public void spinnerForSort() {
        searchSortAdapter.clear();
        for (int nIndex = 0; nIndex < sortList.size(); nIndex++)
            searchSortAdapter.add(sortList.get(nIndex).csOptionName);
        spinnerSort.setAdapter(searchSortAdapter);
    }

    /**
     * Rent and lease show the single price box with a payment interval spinner and hide min and
     * max. Any other type clears PaymentInterval and shows min and max. The bounds check stops an
     * Index beyond the current list from being looked up after the list has been replaced.
     */
    public void initPriceType() {
        searchPriceTypeAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        spinnerPriceType.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                if (priceTypeList != null &&
                        priceTypeList.size() > Index) {
                    workAppSearch.PriceType = priceTypeList.get(Index);
                    if (workAppSearch.PriceType.csOptionID.equalsIgnoreCase(AppConstants.PRICE_RENT)
                            || workAppSearch.PriceType.csOptionID.equalsIgnoreCase(AppConstants.PRICE_LEASE)) {
                        priceLayout.setVisibility(View.VISIBLE);
                        minMaxPriceLayout.setVisibility(View.GONE);
                        // A new interval adapter and listener are built each time rent or lease is
                        // picked, and the first interval is preselected.
                        initPaymentInterval();
                        populatePriceInterval();
                    } else {
                        workAppSearch.PaymentInterval = null;
                        priceLayout.setVisibility(View.GONE);
                        minMaxPriceLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Reloads the price types for the current category with the same call that initSubCategoryList
     * made, preselects the first one, and rebuilds the spinner.
     */
    public void populateSearchPriceType() {
        priceTypeList = CommonMethods.getPriceTypeOptionList(myContext, workAppSearch.category);
        if (priceTypeList.size() > 0) {
            workAppSearch.PriceType = priceTypeList.get(0);
            spinnerForPriceType();
        }
    }

    public void spinnerForPriceType() {
        searchPriceTypeAdapter.clear();
        for (int nIndex = 0; nIndex < priceTypeList.size(); nIndex++)
            searchPriceTypeAdapter.add(priceTypeList.get(nIndex).csOptionName);
        spinnerPriceType.setAdapter(searchPriceTypeAdapter);
    }

    public void initPaymentInterval() {
        priceIntervalArrayAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        spinnerPriceInterval.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int Index, long l) {
                workAppSearch.PaymentInterval = paymentIntervalList.get(Index);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public void populatePriceInterval() {
        paymentIntervalList = xRefTable.getPaymentIntervalTypeName(myContext);
        if (paymentIntervalList.size() > 0) {
            workAppSearch.PaymentInterval = paymentIntervalList.get(0);
            spinnerForPriceInterval();
        }
    }

    public void spinnerForPriceInterval() {
        priceIntervalArrayAdapter.clear();
        for (int nIndex = 0; nIndex < paymentIntervalList.size(); nIndex++)
            priceIntervalArrayAdapter.add(paymentIntervalList.get(nIndex).csOptionName);
        spinnerPriceInterval.setAdapter(priceIntervalArrayAdapter);
    }

    /**
     * Looks for the search object's existing category in the loaded list, matching by id and
     * ignoring case. On a match it swaps in the list's own instance, selects it, locks the spinner
     * and hides categorySpinnerImage. When the search has no category, the first loop pass sets it
     * to the first entry and leaves the spinner enabled, and later passes compare against that
     * entry.
     */
    public void loadCategoryOption() {

        for (int nIndex = 0; nIndex < categoryList.size(); nIndex++) {
            if (workAppSearch.category != null && workAppSearch.category.csOptionID.equalsIgnoreCase(categoryList.get(nIndex).csOptionID)) {
                workAppSearch.category = categoryList.get(nIndex);
                spinnerCategory.setSelection(nIndex);
                spinnerCategory.setEnabled(false);
                categorySpinnerImage.setVisibility(View.GONE);
                break;
            }

            if (workAppSearch.category == null) {
                spinnerCategory.setEnabled(true);
                workAppSearch.category = categoryList.get(0);
                categorySpinnerImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Made with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment, and handleMessage runs on that thread. Every message first resets
     * modelArray to a single All entry and dismisses the progress dialog. The final call rebuilds
     * the model spinner in every case, so it always offers at least All.
     */
    Handler getListingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            modelArray.clear();
            modelArray.add(new OptionType("", getString(R.string.id_all)));
            progressDialog.dismiss();
            // what 1 carries the parsed response. Each string in its AutoModel array becomes an
            // option whose id and name are both that string; if the key is absent, only All
            // remains.
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    if (jsonObject.has("AutoModel")) {
                        JSONArray modelArr = jsonObject.getJSONArray("AutoModel");
                        for (int i = 0; i < modelArr.length(); i++) {
                            String model = modelArr.getString(i);
                            OptionType modelOptionType = new OptionType(model, model);
                            modelArray.add(modelOptionType);
                        }
                        initSpinnerAutoModelType();
                    }
                } catch (JSONException e) {
                    CommonMethods.showMessageBox("", e.getMessage(), myContext);
                }
            } else if (msg.what == 0) {
                CommonMethods.showMessageBox("", (String) msg.obj, myContext);
            }
            initSpinnerAutoModelType();
        }
    };

    /**
     * Preparing Auto model list
     */
    public void getModelList(String csOptionsId) {
        // Shows a non-cancelable progress dialog on the calling thread, then makes the network
        // call on a new thread. Only getListingHandler dismisses the dialog, so each path through
        // run ends by sending it a message.
        progressDialog = ProgressDialog.show(myContext, "", myContext.getResources().getString(R.string.id_loading), true);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                HttpAppRequest rh = new HttpAppRequest(myContext);

                try {

                    // The make id goes inside data, next to the language code; for a make id M the
                    // body is {"lang": ..., "data": {"make": "M"}}.
                    JSONObject jsonObject = new JSONObject();
                    JSONObject jsonObjectData = new JSONObject();
                    jsonObjectData.put("make", csOptionsId);

                    jsonObject.put("lang", CommonMethods.getLangCode());
                    jsonObject.put("data", jsonObjectData);

                    String strURL = WorkAppApplication.RELEASE_MODE.getBaseURL() + "/getAutoModels";

                    String postData = jsonObject.toString();

                    AppResponse apiResponse = rh.putJSONData(strURL, postData, false);

                    int nStatus = apiResponse.getStatusCode();

                    // Only status 200 is parsed. Any other status sends what -1, which the handler
                    // treats as having no models.
                    if (nStatus == 200) {

                        String strResult = apiResponse.getContentData();

                        Log.e(AppConstants.TAG, "MYH result = " + strResult);
                        Log.e(AppConstants.TAG, "**************** MYH result ===================================================");

                        JSONObject joModelObject = new JSONObject(strResult);

                        // Sends the parsed object to the handler's thread as msg.obj.
                        getListingHandler.obtainMessage(1, joModelObject).sendToTarget();

                    } else getListingHandler.sendEmptyMessage(-1);


                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure, including a body that is not valid JSON, ends up here and sends
                    // what 0 with the localized network failure text.
                    String errorMsg = myContext.getResources().getString(R.string.id_network_response_failure);
                    getListingHandler.obtainMessage(0, errorMsg).sendToTarget();
                }
            }
        });
        thread.start();
    }

}
