/*
 * Fragment that edits an account's address, contact email, currency and notification channel
 * (email or mobile) and hands the edited AccountSettingInfo to its host through
 * OnFragmentInteractionListener. onCreateView inflates the layout, and init wires the views and
 * builds the AddressView, ContactLayout and CurrencySelection helpers. The host must call
 * setListener, and updateScreenData can fill the helpers only after the view exists.
 * saveDetailInfo copies the helpers' current values back into the same AccountSettingInfo object,
 * then calls continueButtonPressed or onUpdateAndExit.
 */
package com.ixsavel.workapp_v2.account;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccountDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountDetailsFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    View FragmentView;
    private OnFragmentInteractionListener mListener;
    AccountSettingInfo accountSettingInfo;
    AddressView addressView;
    CurrencySelection currencySelection;
    Spinner spinner_currency;
    TextView textContinue;
    /**
     * Static, so one list is shared by every instance of this fragment.
     */
    public static ArrayList<Country> countryArrayList = new ArrayList<>();
    /**
     * Set from the CurrencySelection callback wired in initCurrencySelection.
     */
    public Country selectedCurrencyCountry = null;
    LayoutInflater inflater = null;
    LinearLayout emailLayout, mobileLayout;
    ImageView imageEmail, imageMobile;
    /**
     * true selects email notification, false mobile; email is the default until updateScreenData
     * or a tap changes it.
     */
    boolean isEmail = true;
    ArrayList<Country> countryCurrencyArrayList;
    public ContactLayout contactLayout = null;
    Context myContext;

    public AccountDetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AccountDetailsFragment.
     */
    public static AccountDetailsFragment newInstance(String param1, String param2) {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    /**
     * Needs FragmentView, so it runs from init after inflation; the show_address_layout child
     * inside the address section is hidden.
     */
    public void addressBarInit() {
        addressView = new AddressView(myContext);
        View parentLayout = FragmentView.findViewById(R.id.address_layout);
        addressView.AddressViewInit(parentLayout);
        View showAddressLayout = parentLayout.findViewById(R.id.show_address_layout);
        showAddressLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        FragmentView = inflater.inflate(R.layout.fragment_editdetails_setting, container, false);
        // init reads FragmentView, so it must run after the inflate above; all helper objects
        // exist once onCreateView returns.
        init();
        return FragmentView;
    }

    public void init() {
        // getContext is non-null here because onCreateView runs while the fragment is attached.
        myContext = getContext();
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        countryCurrencyArrayList = xRefTable.getCountryList(myContext, false);
        spinner_currency = FragmentView.findViewById(R.id.spinnerCurrency);
        textContinue = FragmentView.findViewById(R.id.text_continue);
        imageEmail = FragmentView.findViewById(R.id.imageEmail);
        imageMobile = FragmentView.findViewById(R.id.imageMobile);
        emailLayout = FragmentView.findViewById(R.id.emailLayout);
        mobileLayout = FragmentView.findViewById(R.id.mobileLayout);
        emailLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        textContinue.setOnClickListener(this);
        // updateScreenData and saveDetailInfo use addressView and contactLayout without null
        // checks, so neither may run before these helpers are built.
        addressBarInit();
        contactInfoInit();
        initCurrencySelection();
    }


    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the object; unlike updateScreenData it touches no views, so it can be called
     * before onCreateView.
     */
    public void setInitValues(AccountSettingInfo accountSettingInfo) {
        this.accountSettingInfo = accountSettingInfo;
    }

    /**
     * Pushes stored values into the helpers. Contact info is skipped when null, and the currency
     * and notification radio are refreshed only when currencySelection and currencyCountry are
     * both non-null; otherwise the email/mobile choice on screen stays as it was.
     */
    public void updateScreenData(AccountSettingInfo accountSettingInfo) {

        this.accountSettingInfo = accountSettingInfo;
        addressView.updateAddressInfo(accountSettingInfo.addressInfo);
        if (accountSettingInfo.contactInfo != null) {
            contactLayout.updateContactInfo(accountSettingInfo.contactInfo);
        }
        if (currencySelection != null && accountSettingInfo.currencyCountry != null) {
            currencySelection.updateSelectedCountry(accountSettingInfo.currencyCountry.csCountryID);
            if (accountSettingInfo.isNotificationEmail) {
                isEmail = true;
                updateNotificationOption();
            } else {
                isEmail = false;
                updateNotificationOption();
            }
        }


    }

    /**
     * Treats the two images as a radio group: exactly one gets radio_on, chosen by isEmail.
     */
    public void updateNotificationOption() {
        if (isEmail) {
            imageEmail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
            imageMobile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
        } else {
            imageEmail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
            imageMobile.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
        }
    }

    @Override
    public void onClick(View v) {
        // Example: tapping mobileLayout sets isEmail to false, so mobile shows radio_on and the
        // next save stores isNotificationEmail = false.
        switch (v.getId()) {
            case R.id.emailLayout:
                isEmail = true;
                updateNotificationOption();
                break;
            case R.id.mobileLayout:
                isEmail = false;
                updateNotificationOption();
                break;
            case R.id.text_continue:
                saveDetailInfo(true);
                break;

        }
    }

    /**
     * onCountryListPopulated does nothing; onCurrencySelected records the chosen Country in
     * selectedCurrencyCountry.
     */
    public void initCurrencySelection() {
        currencySelection = new CurrencySelection(myContext);
        currencySelection.init(spinner_currency);
        currencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCountryListPopulated() {

            }

            @Override
            public void onCurrencySelected(Country currencyCountry) {
                selectedCurrencyCountry = currencyCountry;
            }
        });

    }

    /**
     * Reduces the shared contact widget to an email-only form: the name, enquiry, website and
     * phone sections are hidden, and the email field is enabled with its change-email layout
     * shown.
     */
    public void contactInfoInit() {
        contactLayout = new ContactLayout(myContext);
        View parentLayout = FragmentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(parentLayout, inflater);

        contactLayout.hideContactNameLayout();
        contactLayout.hideEnquiryLayout();
        contactLayout.hideWebsiteLayout();
        contactLayout.hidePhoneLayout();
        contactLayout.showChangeEmailLayout();
        contactLayout.setEmailEnable();
        contactLayout.setEmailLabel(getResources().getString(R.string.id_email));

    }


    /**
     * Writes into the AccountSettingInfo stored earlier, so the host sees the changes on that same
     * object. Needs setInitValues or updateScreenData and setListener first, since
     * accountSettingInfo and mListener are used without checks. true calls continueButtonPressed,
     * false calls onUpdateAndExit.
     */
    public void saveDetailInfo(boolean isContinue) {
        accountSettingInfo.contactInfo = contactLayout.getContactInfo();
        accountSettingInfo.addressInfo = addressView.getAddressInfo();
        // The currency is read from the CurrencySelection helper's own field.
        accountSettingInfo.currencyCountry = currencySelection.selectedCurrencyCountry;
        accountSettingInfo.isNotificationEmail = isEmail;
        if (isContinue) {
            mListener.continueButtonPressed(accountSettingInfo);
        } else {
            mListener.onUpdateAndExit(accountSettingInfo);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void continueButtonPressed(AccountSettingInfo accountSettingInfo);

        void onUpdateAndExit(AccountSettingInfo accountSettingInfo);
    }

    enum Temp {person, asdf}
}
