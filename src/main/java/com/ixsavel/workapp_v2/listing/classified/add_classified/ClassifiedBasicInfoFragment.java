/*
 * First step of a classified-ad editor. It collects title, description, price, currency, website
 * and an optional business, checks that title and description are filled, and hands the updated
 * Classified to a host listener. The host must supply the Classified, through setInitValues or
 * updateScreenData, before the data is read: getClassifiedInfoForBasic writes into it and
 * loadBusinessOption reads from it. onCreateView inflates the layout and calls init, which wires
 * the currency spinner, the continue button and the business spinner. init fetches the business
 * list only when none is held yet.
 */
package com.ixsavel.workapp_v2.listing.classified.add_classified;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AmountEditText;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.MyBusinessList;
import com.ixsavel.workapp_v2.listing.classified.Classified;

import java.util.ArrayList;

/**
 * Handles only the continue tap itself; validation and the handoff to the host run in
 * moveToNextScreen.
 */
public class ClassifiedBasicInfoFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument keys for the bundle that newInstance builds and onCreate reads back.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Root view from onCreateView; init looks up every widget through it, so init must not run
     * before inflation.
     */
    private View FragmentView ;
    private Context myContext ;

    private Spinner spinnerCurrencyName , spinnerBusiness;
    private CurrencySelection currencySelection = null;
    private TextView text_continue ;
    private EditText edit_title , edit_description ;
    private AmountEditText edit_cost ;
    private EditText edit_website ;

    /**
     * Tracks the current currency. The currency listener, updateScreenData and updateCurrency
     * write it; getClassifiedInfoForBasic copies it into the classified.
     */
    private Country selectedCurrencyCountry ;

    //// For Business
    private ArrayAdapter<String> businessAdapter = null;
    /**
     * Positions match the spinner adapter entry for entry, including the "select" placeholder at
     * index 0. That is why onItemSelected can index this list directly.
     */
    private ArrayList<OptionType> businessList = new ArrayList<>();
    private OptionType selectedBusiness = null ;


    /**
     * Shared object that this screen edits in place and hands back to the host.
     */
    private Classified classified ;


    public ClassifiedBasicInfoFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments bundle so onCreate can restore them when the fragment
     * is recreated.
     */
    public static ClassifiedBasicInfoFragment newInstance(String param1, String param2) {
        ClassifiedBasicInfoFragment fragment = new ClassifiedBasicInfoFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        FragmentView = inflater.inflate(R.layout.fragment_classified_basic_info, container, false);

        init();
        return FragmentView;
    }


    public void setListener(OnFragmentInteractionListener _listener)
    {
        mListener =  _listener ;
    }

    /**
     * Only stores the reference, so it can be called before the views exist; initCurrencySelection
     * later reads its currency.
     */
    public void setInitValues(Classified _classified) {
        classified = _classified;
    }

    /**
     * Needs init to have run and contactInfo to be non-null. The price is shown formatted without
     * a currency symbol.
     */
    public void updateScreenData(Classified _classified)
    {
        classified = _classified;
        edit_title.setText(classified.csName);
        edit_description.setText(classified.csDescription);
        edit_website.setText(classified.contactInfo.csWebSite);
        edit_cost.setText(CommonMethods.getFormattedPriceWithoutCurrency(classified.csCost));

        if ( classified.currencyCountry != null )
        {
            selectedCurrencyCountry = classified.currencyCountry ;
            currencySelection.updateSelectedCountry(classified.currencyCountry.csCountryID);
        }

        selectedBusiness = classified.selectedBusiness ;
        setSelectedBussinesSpinner();
    }

    /**
     * Writes the currency into the classified, so classified must be set. The spinner is updated
     * only if init has already created currencySelection.
     */
    public void updateCurrency( Country newCountry)
    {
        classified.currencyCountry = newCountry;
        selectedCurrencyCountry = classified.currencyCountry ;
        if ( currencySelection != null )
            currencySelection.updateSelectedCountry(selectedCurrencyCountry.csCountryID);
    }

    public void init()
    {
        // The hosting activity serves as the context for dialogs, adapters and the business
        // request.
        myContext = getActivity();

        spinnerCurrencyName = FragmentView.findViewById(R.id.spinnerCurrencyName);
        text_continue = FragmentView.findViewById(R.id.text_continue);
        edit_title = FragmentView.findViewById(R.id.edit_title);

        edit_description = FragmentView.findViewById(R.id.edit_description);
        // The helper's return value replaces the field, so later reads use that EditText.
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description,getContext()) ;

        edit_cost = FragmentView.findViewById(R.id.edit_cost);

        View websiteView = FragmentView.findViewById(R.id.website_layout);
        edit_website = FragmentView.findViewById(R.id.edit_website);

        text_continue.setOnClickListener(this);

        initCurrencySelection();

        spinnerBusiness = FragmentView.findViewById(R.id.spinnerBusiness);
        initBusiness();

        // On a second onCreateView the already fetched list is reused, with no new request.
        if(businessList.size()<=0) {
           getBusinessList();
        }else {
            populateBusinessList();
        }


    }

    /**
     * If a classified with a currency was supplied before init, its currency is preselected in the
     * spinner.
     */
    public void initCurrencySelection() {
        currencySelection = new CurrencySelection(myContext);
        currencySelection.init(spinnerCurrencyName);
        currencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCurrencySelected(Country selectedCountry) {
                selectedCurrencyCountry = selectedCountry ;
            }

            @Override
            public void onCountryListPopulated() {

            }
        });

        if ( classified != null && classified.currencyCountry != null )
        {
            selectedCurrencyCountry = classified.currencyCountry ;
            currencySelection.updateSelectedCountry(selectedCurrencyCountry.csCountryID);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;
            case R.id.businessNameLayout:
                if (businessList.size() <= 0) {
                    CommonMethods.showMessageBox("",
                            myContext.getResources().getString(R.string.id_optional_listing_msg), myContext);
                } else {
                    spinnerBusiness.performClick();
                }
                break;
        }
    }

    /**
     * Validation runs in order: both fields empty, then title, then description. Only the first
     * failing check shows a message. isContinue chooses between continueButtonPressed and
     * onUpdate.
     */
    public void moveToNextScreen( boolean isContinue) {
        String title = edit_title.getText().toString().trim();
        String description = edit_description.getText().toString().trim();
        String website = edit_website.getText().toString().trim();

        // Checked first so that an empty form shows one combined message rather than only the name
        // prompt.
        if (title.length() <= 0 && description.toString().length() <= 0) {
            CommonMethods.showMessageBox("",
                    getResources().getString(R.string.id_please_enter_name_and_description), myContext);
            return;
        }

        if (title.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
            return;
        }
        if (description.length() <= 0) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
            return;
        }

        classified = getClassifiedInfoForBasic() ;
        // The website is stored in a new ContactInfo, so any other contact fields the classified
        // held are replaced.
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.csWebSite = website;
        classified.contactInfo = contactInfo;

        if ( isContinue )
            mListener.continueButtonPressed(classified);
        else
            mListener.onUpdate(classified);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onUpdate(Classified classified);
        void continueButtonPressed(Classified classified);
    }

    /**
     * The listener is attached after the request starts. Its callback replaces businessList and
     * repopulates the spinner.
     */
    public void getBusinessList() {
        MyBusinessList myNetworkList = new MyBusinessList(myContext);
        String csFilterOptions ="" ;
        myNetworkList.getBusinessList(csFilterOptions);
        myNetworkList.setListener(new MyBusinessList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<OptionType> myListList) {
                businessList = myListList;
                populateBusinessList();
            }
        });
    }

    /**
     * Overwrites fields of the shared classified and returns that same object, so classified must
     * be non-null. A missing business becomes an empty OptionType("","") so the result never holds
     * null.
     */
    public Classified getClassifiedInfoForBasic()
    {
        String title = edit_title.getText().toString().trim();
        String description = edit_description.getText().toString().trim();
        String website = edit_website.getText().toString().trim();

        classified.csName = title;
        classified.csDescription = description;
        classified.csCost = edit_cost.getAmountText();
        classified.currencyCountry = selectedCurrencyCountry ;

        ContactInfo contactInfo = new ContactInfo();
        contactInfo.csWebSite = website;
        classified.contactInfo = contactInfo;
        classified.selectedBusiness = selectedBusiness == null ? new OptionType("","") : selectedBusiness ;

        return classified ;
    }

    public void initBusiness() {

        // Starts empty; spinnerForBusiness fills it and attaches it to the spinner.
        businessAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);

        spinnerBusiness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into businessList because the adapter was filled from it
                // in the same order.
                selectedBusiness = businessList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Adds the "select" placeholder only when it is not already first, so repeated calls do not
     * duplicate it. The placeholder becomes the default selection until loadBusinessOption finds a
     * match.
     */
    public void populateBusinessList() {
        if (businessList.size() > 0) {

            if (!businessList.get(0).csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID))
                businessList.add(0, ListingOptions.getSelectOPtion(myContext));
            selectedBusiness = businessList.get(0);
            spinnerForBusiness();
        } else {
            // With no businesses, a touch shows the optional-listing message. Returning false
            // leaves the spinner's own touch handling intact.
            spinnerBusiness.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        if (businessList.size() <= 0) {
                            CommonMethods.showMessageBox("",
                                    myContext.getResources().getString(R.string.id_optional_listing_msg), myContext);
                        }
                    }
                    return false;
                }
            });
        }
    }


    /**
     * When the list is empty, populateBusinessList only installs the touch message, and
     * loadBusinessOption finds nothing to select.
     */
    public void setSelectedBussinesSpinner()
    {
        if(businessList.size()>0) {
            loadBusinessOption();
        }else {

            populateBusinessList();
            loadBusinessOption();
        }
    }

    /**
     * Clears first so a repopulate does not append to old names, then restores the classified's
     * business.
     */
    public void spinnerForBusiness() {
        businessAdapter.clear();
        for (int i = 0; i < businessList.size(); i++) {
            businessAdapter.add(businessList.get(i).csOptionName);
        }
        spinnerBusiness.setAdapter(businessAdapter);
        loadBusinessOption();
    }

    /**
     * Matches by option id ignoring case, and the first match wins. With no match, or no business
     * on the classified, the current selection is left as it is. classified must be non-null.
     */
    public void loadBusinessOption() {

        if (classified.selectedBusiness != null) {
            for (int i = 0; i < businessList.size(); i++)
            {
                if (classified.selectedBusiness.csOptionID.equalsIgnoreCase(businessList.get(i).csOptionID))
                {
                    selectedBusiness = businessList.get(i);
                    spinnerBusiness.setSelection(i);
                    break;
                }
            }
        }
    }
}
