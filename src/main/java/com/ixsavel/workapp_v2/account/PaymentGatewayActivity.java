/*
 * Screen for adding or editing one payment gateway: a gateway-type spinner, a currency spinner,
 * merchant email, nickname and a yes/no default choice. On start it walks a chain of reference
 * tables, delivery options through profile visibility, where each step either requests its missing
 * table from xRefTable or moves on; the listener stores each returned table and resumes the chain,
 * and the last step fills the gateway spinner. An AccountSettingInfo passed in the intent switches
 * the screen to edit mode. The tick button validates input according to gateway type, copies the
 * values into accountSettingInfo and submits them through PaymentGatewayOperations, returning the
 * result to the caller on success.
 */
package com.ixsavel.workapp_v2.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixsavel.classes.AccountSettingInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v3.BaseActivity;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

import org.json.JSONObject;

public class PaymentGatewayActivity extends BaseActivity implements View.OnClickListener {
    private Context myContext;
    private ImageView imageYes,imageNo;
    private CurrencySelection gatewayCurrencySelection= null  ;
    private xRefTable xRefTableObject;
    /**
     * Entries are in the same order as the spinner adapter rows, so a spinner position indexes
     * straight into this list.
     */
    private ArrayList<OptionType> PaymentGatewayList = new ArrayList<>();
    private ArrayAdapter<String> paymentGatewayAdapter = null;
    /**
     * Set to the first gateway when the list is filled, then replaced on each spinner selection.
     */
    private OptionType selectedPaymentGateway = null;
    private EditText merchantEmail,nicknamePaymentGateway;
    private Spinner spinnerCurrency;
    private Spinner spinnerPaymentGateway;
    /**
     * Set only by the currency listener, so it stays null until a currency selection is reported.
     */
    private Country selectedPaymentCurrency = null;
    private AccountSettingInfo accountSettingInfo;
    /**
     * True for a new gateway; set to false when an existing one arrives in the intent, and passed
     * to AddPaymentGateway.
     */
    private boolean isAddPaymentGateway = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_gateway_activity);
        init();
    }
    public void init()
    {
        myContext = this;
        // A fresh object for add mode; replaced by the intent's object in edit mode.
        accountSettingInfo = new AccountSettingInfo();
        isAddPaymentGateway = true;
        LinearLayout yesLayout = findViewById(R.id.yes_layout);
        LinearLayout noLayout = findViewById(R.id.no_layout);
        merchantEmail = findViewById(R.id.merchantEmail);
        nicknamePaymentGateway = findViewById(R.id.nicknamePaymentGateway);
        imageYes = findViewById(R.id.image_yes);
        imageNo = findViewById(R.id.image_no);
        ImageView tickImage = findViewById(R.id.imageTick);
        ImageView backImage = findViewById(R.id.btn_back);
        tickImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        spinnerCurrency =  findViewById(R.id.spinner_Currency);
        spinnerPaymentGateway = findViewById(R.id.spinner_PaymentGatewayType);
        // The two layouts act as a radio pair: each sets isDefault and redraws both images.
        yesLayout.setOnClickListener(view -> {
             accountSettingInfo.isDefault = true;
             updateDefaultOption();
        });
        noLayout.setOnClickListener(view -> {
            accountSettingInfo.isDefault = false;
             updateDefaultOption();
        });
        xRefTableObject = new xRefTable(myContext);
        // Each response stores its table and then resumes the chain at the next step, so the
        // tables are loaded one after another.
        xRefTableObject.setListener(jObj -> {
            if (jObj.has(xRefTable.TYPE_DELIVERY_OPTIONS)) {
                xRefTable.updateDeliveryOption(myContext, jObj);
                populateDeliveryTypeList();
            } else if (jObj.has(xRefTable.TYPE_DELIVERY_TYPE)) {
                xRefTable.updateDeliveryType(myContext, jObj);
                populatePaymentIntervalList();
            } else if (jObj.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                xRefTable.updatePaymentIntervalTypeList(myContext, jObj);
                populateAutoTypeList();
            } else if (jObj.has(xRefTable.TYPE_AUTO_TYPE)) {
                xRefTable.updateAutoTypeList(myContext, jObj);
                populateAutoSalePriceTypeList();
            } else if (jObj.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                xRefTable.updateAutoSalePriceTypeList(myContext, jObj);
                populatePaymentGatewayList();
            } else if (jObj.has(xRefTable.TYPE_PAYMENT_GATEWAY)) {
                // Storing the gateway table does not fill the spinner yet; the chain continues and
                // populatePaymentGateway runs at its end.
                xRefTable.updatePaymentGatewayList(myContext, jObj);
                populatePropertyTypeList();
            }


            // This group is a separate if, so it is checked even when a key in the first group
            // matched.
            if (jObj.has(xRefTable.TYPE_PROPERTY_TYPE)) {
                xRefTable.updatePropertyTypeList(myContext, jObj);
                populatePropertySaleTypeList();
            } else if (jObj.has(xRefTable.TYPE_PROPERTY_SALE_TYPE)) {
                xRefTable.updatePropertySaleTypeList(myContext, jObj);
                populateLandSizeTypeList();
            } else if (jObj.has(xRefTable.TYPE_LAND_SIZE_TYPE)) {
                xRefTable.updateLandSizeTypeList(myContext, jObj);
                populateVisibilityList();
            }
            else if(jObj.has(xRefTable.TYPE_PROFILE_VISIBILITY))
            {
                // Final link in the chain: all tables are stored, so the gateway spinner can be
                // filled.
                xRefTable.updateProfileVisibility(myContext, jObj);
                populatePaymentGateway();
            }

        });

        // The currency selection must exist before the gateway spinner can fire onItemSelected,
        // which reads and re-initialises it.
        initGatewayCurrencySelection();
        initPaymentGateway();
        // Starts the lookup chain. Each step either requests a table that is not yet stored, or
        // moves straight on to the next step; the spinner adapter must exist by then.
        populateDeliveryOptionList();
        try {
            // getSerializableExtra returns null when no extra was sent, which keeps the screen in
            // add mode.
            AccountSettingInfo editInfo = (AccountSettingInfo) getIntent().getSerializableExtra(AppConstants.KEY_PAYMENTGATEWAY);
            // Only switch to edit mode when an existing gateway was passed in
            if (editInfo != null) {
                accountSettingInfo = editInfo;
                isAddPaymentGateway = false;
                // The spinner row is matched only if PaymentGatewayList has already been filled by
                // the time this runs; with an empty list the loop finds nothing.
                updateScreenData();
            }
        }
        catch (Exception ex)

        {
            Log.d("mLogs","init: "+ex.getMessage());
        }



    }
    /**
     * Copies the edited entry into the fields and selects the spinner row whose option id equals
     * the stored gateway id.
     */
    private void updateScreenData() {
        merchantEmail.setText(accountSettingInfo.csMerchantEmail);
        nicknamePaymentGateway.setText(accountSettingInfo.csNickNamePayment);
        updateDefaultOption();
        for(int i=0;i<PaymentGatewayList.size();i++)
        {
            OptionType obj = PaymentGatewayList.get(i);
            // Ids are compared ignoring case; with no match the spinner keeps its current row.
            if(accountSettingInfo.paymentGateway.csOptionID.equalsIgnoreCase(obj.csOptionID))
            {
                spinnerPaymentGateway.setSelection(i);
                break;
            }
        }
    }


    /**
     * Each populate step follows this pattern: if its table is not stored yet it requests it and
     * the xRefTable listener continues the chain, otherwise it calls the next step directly.
     */
    public void populateDeliveryOptionList() {
        if (!xRefTable.isDeliveryOptionUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
        } else {
            populateDeliveryTypeList();
        }
    }

    public void populateDeliveryTypeList() {
        if (!xRefTable.isDeliveryTypeUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_TYPE);
        } else {
            populatePaymentIntervalList();
        }
    }

    public void populatePaymentIntervalList() {
        if (!xRefTable.isPaymentIntervalUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
        } else {
            populateAutoTypeList();
        }
    }

    public void populateAutoTypeList() {
        if (!xRefTable.isAutoTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_TYPE);
        } else {
            populateAutoSalePriceTypeList();
        }
    }

    public void populateAutoSalePriceTypeList() {
        if (!xRefTable.isAutoSalePriceTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
        } else {
            populatePaymentGatewayList();
        }
    }
    public void populatePaymentGatewayList() {
        if (!xRefTable.isPaymentGatewayListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_GATEWAY);
        } else {
            populatePropertyTypeList();
        }
    }

    public void populatePropertyTypeList() {
        if (!xRefTable.isPropertyTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_TYPE);
        } else {
            populatePropertySaleTypeList();
        }
    }

    public void populatePropertySaleTypeList() {
        if (!xRefTable.isPropertySaleTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_SALE_TYPE);
        } else {
            populateLandSizeTypeList();
        }
    }

    public void populateLandSizeTypeList() {
        if (!xRefTable.isLandSizeTypeListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_LAND_SIZE_TYPE);
        } else {
            populateVisibilityList();
        }
    }

    /**
     * Last step of the chain; when visibility data is already stored it goes straight to filling
     * the gateway spinner.
     */
    public void populateVisibilityList() {
        if (!xRefTable.isProfileVisibilityUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        } else {
            populatePaymentGateway();
        }
    }
    public void initGatewayCurrencySelection()
    {
        gatewayCurrencySelection = new CurrencySelection(myContext);
        // Starts restricted to PayPal currencies, matching the default validation; onItemSelected
        // flips this per gateway type.
        gatewayCurrencySelection.isOnlyPaypal = true;
        gatewayCurrencySelection.isOnlyCurrency = false;
        // Marks the first gateway selection after this init, so that selection does not
        // re-initialise the currency spinner again.
        gatewayCurrencySelection.isShowDefaultCurrency = true;
        gatewayCurrencySelection.init(spinnerCurrency);

        // The contact's country is preselected only when its id is non-empty.
        if (AppConstants.appContact.contactInfo.csCountryId.length() > 0) {
            Country selectedCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
            gatewayCurrencySelection.updateSelectedCountry(selectedCountry.csCountryID);
        }

        gatewayCurrencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCountryListPopulated() {
            }

            @Override
            public void onCurrencySelected(Country country) {
                selectedPaymentCurrency = country;
            }
        });
    }
    public void initPaymentGateway()
    {
        // Created empty; spinnerForPaymentGateway fills it from PaymentGatewayList.
        paymentGatewayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinnerPaymentGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedPaymentGateway = PaymentGatewayList.get(position);
                nicknamePaymentGateway.setText(selectedPaymentGateway.csOptionName);
                // The pay-to-seller gateway lifts the PayPal-only restriction and disables the
                // merchant email; every other gateway restores the restriction and enables it.
                // isOnlyPaypal also decides which fields moveToNextScreen requires.
                if(selectedPaymentGateway.csOptionID.equalsIgnoreCase(AppConstants.PAY_TO_SELLER))
                {
                    gatewayCurrencySelection.isOnlyPaypal = false;

                    // The first selection only clears the flag, since init already ran; later
                    // selections re-init the currency spinner with the new isOnlyPaypal value.
                    // Example: the automatic first selection clears the flag, then picking
                    // pay-to-seller re-inits with isOnlyPaypal false.
                    if(gatewayCurrencySelection.isShowDefaultCurrency)
                    {

                        gatewayCurrencySelection.isShowDefaultCurrency = false;
                    }
                    else {
                        gatewayCurrencySelection.init(spinnerCurrency);
                        gatewayCurrencySelection.isShowDefaultCurrency = false;
                    }
                    disableMerchantID();
                }
                else
                {
                    gatewayCurrencySelection.isOnlyPaypal = true;
                    if(gatewayCurrencySelection.isShowDefaultCurrency) {
                        gatewayCurrencySelection.isShowDefaultCurrency = false;

                    } else {
                        gatewayCurrencySelection.init(spinnerCurrency);
                        gatewayCurrencySelection.isShowDefaultCurrency = false;
                    }

                    enableMerchantID();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Clearing the text means an empty merchant email is saved for the pay-to-seller gateway.
     */
    public void disableMerchantID() {
        merchantEmail.setText("");
        merchantEmail.setEnabled(false);
    }
    public void enableMerchantID() {
        merchantEmail.setEnabled(true);
    }
    public void populatePaymentGateway() {
        // Replaces the list with the stored gateway table; an empty table leaves the spinner
        // without an adapter and selectedPaymentGateway unchanged.
        PaymentGatewayList = xRefTable.getPaymentGateway(myContext);
        if(PaymentGatewayList.size()>0)
        {
            selectedPaymentGateway = PaymentGatewayList.get(0);
            spinnerForPaymentGateway();
        }
    }
    public void spinnerForPaymentGateway() {
        // Clearing first keeps the rows from being added twice if this runs again.
        paymentGatewayAdapter.clear();
        for (int i = 0; i < PaymentGatewayList.size(); i++) {
            paymentGatewayAdapter.add(PaymentGatewayList.get(i).csOptionName);
        }
        if (paymentGatewayAdapter != null) {
            spinnerPaymentGateway.setAdapter(paymentGatewayAdapter);
        }

    }
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.imageTick) {
            moveToNextScreen();
        }
    }
    public void updateDefaultOption()
    {
        if(accountSettingInfo.isDefault)
        {
            imageYes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on,myContext));
            imageNo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off,myContext));
        }
        else {
            imageYes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off,myContext));
            imageNo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on,myContext));
        }
    }
    /**
     * Validates the fields, copies them into accountSettingInfo and submits; any failed check
     * shows a message and returns without saving.
     */
    public void moveToNextScreen()
    {
        String strMerchantEmail = merchantEmail.getText().toString().trim();
        String strNickName = nicknamePaymentGateway.getText().toString().trim();
        if(gatewayCurrencySelection.isOnlyPaypal)
        {
            // Both fields empty gives one combined message; otherwise nickname is checked before
            // email, so only one message appears per tap.
            if(strMerchantEmail.length()<=0 && strNickName.length()<=0)
            {
                CommonMethods.showMessageBox("",getString(R.string.id_add_merchandid_nickname),myContext);
                return;
            }
            else if(strNickName.length()<=0)
            {
                CommonMethods.showMessageBox("",getString(R.string.id_add_nickname),myContext);
                return;

            }
            else if(strMerchantEmail.length()<=0)
            {
                CommonMethods.showMessageBox("",getString(R.string.id_add_merchantid),myContext);
                return;
            }

            if (!strMerchantEmail.matches("[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+")) {
                CommonMethods.showMessageBox("", getString(R.string.id_email_enter_valid_for_mechant_id), myContext);
                return;
            }
        }
        else {
           // For the pay-to-seller gateway only the nickname is required.
           if(strNickName.length()<=0)
            {
                CommonMethods.showMessageBox("",getString(R.string.id_add_nickname),myContext);
                return;

            }

        }
        accountSettingInfo.csMerchantEmail = strMerchantEmail;
        accountSettingInfo.csNickNamePayment = strNickName;
        // May be null if no currency selection was reported.
        accountSettingInfo.paymentGatewayCurrency = selectedPaymentCurrency;
        accountSettingInfo.paymentGateway = selectedPaymentGateway;

        PaymentGatewayOperations paymentGatewayOperations = new PaymentGatewayOperations(myContext,accountSettingInfo);
        paymentGatewayOperations.setOnAddPaymentGateway(new PaymentGatewayOperations.AddPaymentGatewayListener() {
            @Override
            public void addPaymentGatewayListener(boolean isUpdated) {
                // The screen closes only when the operation reports an update; otherwise it stays
                // open.
                if(isUpdated){
                    Intent intent = new Intent();
                    // Returns the updated object so the list screen can replace its row.
                    intent.putExtra(AppConstants.KEY_PAYMENTGATEWAY, accountSettingInfo);

                    setResult(RESULT_OK, intent);
                    finish();
                }

            }

            @Override
            public void onFail() {

            }
        });
        paymentGatewayOperations.AddPaymentGateway(isAddPaymentGateway);



    }
}
