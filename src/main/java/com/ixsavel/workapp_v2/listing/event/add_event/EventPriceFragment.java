/*
 * Collects the pricing part of an event listing: ticket price, ticket website, currency, and
 * whether tickets are sold through the app with a chosen payment gateway. The host stores an
 * EventInfo with setInitValues or updateScreenData and sets the listener with setListener.
 * onCreateView inflates the layout, and init wires the views, the currency spinner and the gateway
 * spinner. updateScreenData fills the widgets and then fetches the user's payment gateways
 * asynchronously; the callback fills the gateway spinner, or offers to open the add-gateway screen
 * when the list is empty, and an OK result from that screen fetches again. The continue button
 * writes the widget values back into the same EventInfo and passes it to the listener.
 */
package com.ixsavel.workapp_v2.listing.event.add_event;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AmountEditText;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.MyPaymentGateways;
import com.ixsavel.workapp_v2.account.PaymentGatewayActivity;
import com.ixsavel.workapp_v2.listing.event.EventInfo;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EventPriceFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventPriceFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Assigned from getActivity() in init, so it is null until onCreateView has run; the dialogs,
     * the currency selection and the gateway fetch all use it.
     */
    Context myContext;
    /**
     * The continue button reaches onContinueButtonPressed through moveToNextScreen(true), and
     * onUpdate is reached through moveToNextScreen(false); onFragmentInteraction is not called in
     * this class.
     */
    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(EventInfo eventInfo);
        void onUpdate(EventInfo eventInfo);
        void onFragmentInteraction(Uri uri);
    }
    AmountEditText editPrice;
    EditText editTicketWebsite;

    /**
     * Mirrors the yes/no radio choice and starts as true. getEventInfoForPrice copies it into the
     * EventInfo and uses it to decide whether the selected gateway is kept.
     */
    boolean isSellThroughWorkApp = true;

    LinearLayout currencyLayout,yes_layout,no_layout,onlineTicketLayout,gatewaySpinnerLayout;
    TextView text_continue;
    ImageView image_yes,image_no;
    EventInfo eventInfo;

    Spinner spinnerCurrencySelection, spinnerPaymentGateway;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public EventPriceFragment() {
        // Required empty public constructor
    }

    /**
     * Replaced as a whole by each gateway fetch. Its indexes match the entries added to
     * paymentGatewayAdapter, and the spinner selection listener relies on that to map a position
     * back to an OptionType.
     */
    ArrayList<OptionType> PaymentGatewayList = new ArrayList<>();
    ArrayAdapter<String> paymentGatewayAdapter = null;

    /**
     * Defaults to the first fetched gateway, then follows the spinner selection or the gateway
     * saved in eventInfo.
     */
    public OptionType selectedPaymentGateway = null;
    /**
     * Updated by the CurrencySelection callback and by updateScreenData, and copied into eventInfo
     * when the user continues.
     */
    public Country selectedCurrencyCountry = null;
    CurrencySelection currencySelection = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EventPriceFragment.
     */
    public static EventPriceFragment newInstance(String param1, String param2) {
        EventPriceFragment fragment = new EventPriceFragment();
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
    View FragmentView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // FragmentView must be assigned before init, because init looks up every widget through
        // it.
        FragmentView = inflater.inflate(R.layout.fragment_event_price, container, false);
        init();
        return FragmentView;
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Only stores the reference and leaves the widgets untouched, so it can be called before the
     * view exists.
     */
    public void setInitValues(EventInfo eventInfo)
    {
       this.eventInfo = eventInfo;
    }

    /**
     * Requires init to have run, because the widgets and currencySelection are dereferenced here,
     * and eventInfo must not be null.
     */
    public void updateScreenData(EventInfo eventInfo) {
        this.eventInfo = eventInfo;

        editPrice.setText(CommonMethods.getFormattedPriceWithoutCurrency(eventInfo.csTicketPrice));

        editTicketWebsite.setText(eventInfo.csTicketWebsite);
        // When the event has no currency, the current selection and selectedCurrencyCountry are
        // left unchanged.
        if(eventInfo.currencyCountry != null) {
            selectedCurrencyCountry = eventInfo.currencyCountry;
            currencySelection.updateSelectedCountry(eventInfo.currencyCountry.csCountryID);
        }

        // Both branches set the flag before calling updateShowStreetAddressOption, so the radio
        // images match the stored value.
        if(!eventInfo.isSellThroughWorkApp)
        {
            onlineTicketLayout.setVisibility(View.GONE);
            isSellThroughWorkApp = false;
            updateShowStreetAddressOption();
        }
        else
        {
            onlineTicketLayout.setVisibility(View.VISIBLE);
            isSellThroughWorkApp = true;
            updateShowStreetAddressOption();
        }
        // Gateways are fetched again on every update. loadPaymentGatewayOption then reselects the
        // gateway saved in this eventInfo.
        getPaymentGatewayList();
    }
    /**
     * Creates a new MyPaymentGateways for each call. Its callback replaces PaymentGatewayList and
     * repopulates the spinner, or prompts when the list is empty.
     */
    public void getPaymentGatewayList()
    {
        MyPaymentGateways myPaymentGateways = new MyPaymentGateways(myContext);
        myPaymentGateways.setOnGetPaymentGateway(new MyPaymentGateways.MyPaymentGatewaysListener() {
            @Override
            public void onGetPaymentGatewayList(ArrayList<OptionType> arrPaymentGateway) {
                PaymentGatewayList = arrPaymentGateway;
                populatePaymentGateway();
            }
        });
        myPaymentGateways.getMyPaymentGateWays();
    }
    /**
     * The layouts around the spinners and the radio rows all route taps to onClick. The currency
     * and gateway setup run last because they need the spinners found above.
     */
    public void init() {
        myContext = getActivity();
        currencyLayout = (LinearLayout) FragmentView.findViewById(R.id.currencyLayout);
        onlineTicketLayout = (LinearLayout) FragmentView.findViewById(R.id.onlineTicketLayout);

        yes_layout = (LinearLayout) FragmentView.findViewById(R.id.yes_layout);
        no_layout = (LinearLayout) FragmentView.findViewById(R.id.no_layout);
        gatewaySpinnerLayout = (LinearLayout) FragmentView.findViewById(R.id.gatewaySpinnerLayout);

        image_yes = (ImageView) FragmentView.findViewById(R.id.image_yes);
        image_no = (ImageView) FragmentView.findViewById(R.id.image_no);

        editPrice = (AmountEditText)FragmentView.findViewById(R.id.editPrice);
        editTicketWebsite = (EditText) FragmentView.findViewById(R.id.editTicketWebsite);
        spinnerCurrencySelection = (Spinner)FragmentView.findViewById(R.id.countryCurrencyName);
        text_continue = (TextView)FragmentView.findViewById(R.id.text_continue);
        spinnerPaymentGateway = (Spinner)FragmentView.findViewById(R.id.spinnerPaymentGateway);

        text_continue.setOnClickListener(this);
        yes_layout.setOnClickListener(this);
        no_layout.setOnClickListener(this);
        currencyLayout.setOnClickListener(this);
        gatewaySpinnerLayout.setOnClickListener(this);

        initCurrencySelection();
        initPaymentGateway();

    }
    /**
     * With isOnlyPaypal false, CurrencySelection fills the spinner, and every currency pick
     * updates selectedCurrencyCountry; the populated callback does nothing here.
     */
    public void initCurrencySelection()
    {
        currencySelection = new CurrencySelection(myContext);
        currencySelection.isOnlyPaypal = false;
        currencySelection.init(spinnerCurrencySelection);
        currencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCountryListPopulated() {

            }

            @Override
            public void onCurrencySelected(Country country) {
                selectedCurrencyCountry = country;
            }
        });
    }
    public void initPaymentGateway()
    {
        // The adapter starts empty and is attached to the spinner only in
        // spinnerForPaymentGateway.
        paymentGatewayAdapter = new ArrayAdapter<String>(myContext,R.layout.spinner_text);
        spinnerPaymentGateway.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The bounds check ignores a position outside the current list, for example a
                // position reported after the list was replaced by a shorter one.
                if (i >= 0 && i < PaymentGatewayList.size())
                    selectedPaymentGateway = PaymentGatewayList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
    /**
     * With a non-empty list, the first gateway becomes the default and the spinner is filled. An
     * empty list shows the add-gateway prompt. initPaymentGateway runs afterwards in both cases:
     * it gives the field a new empty adapter for the next fill while the spinner keeps the one
     * just set, and it registers the selection listener again.
     */
    public void populatePaymentGateway()
    {
        if(PaymentGatewayList.size() > 0)
        {
            selectedPaymentGateway = PaymentGatewayList.get(0);
            spinnerForPaymentGateway();
        }
        else
        {
            confirmAddPaymentMethod();
        }

        initPaymentGateway();
    }
    /**
     * Adapter position i holds the csOptionName of PaymentGatewayList entry i, so a spinner
     * position maps directly to a list index.
     */
    public void spinnerForPaymentGateway()
    {
        paymentGatewayAdapter.clear();
        for(int index = 0; index < PaymentGatewayList.size(); index ++)
        {
            OptionType eventType = PaymentGatewayList.get(index);
            paymentGatewayAdapter.add(eventType.csOptionName);
        }
        spinnerPaymentGateway.setAdapter(paymentGatewayAdapter);
        loadPaymentGatewayOption();
    }
    /**
     * eventInfo must be set before this runs. The saved gateway is matched by csOptionID, ignoring
     * case; for example, a saved ID "abc" against list IDs [x, ABC] selects index 1. If nothing
     * matches, the default chosen in populatePaymentGateway stays.
     */
    public void loadPaymentGatewayOption()
    {
        if(eventInfo.userPaymentGateway != null)
        {
            for(int index = 0; index < PaymentGatewayList.size(); index ++)
            {
                OptionType paymentGateway = eventInfo.userPaymentGateway;
                if(paymentGateway.csOptionID.equalsIgnoreCase(PaymentGatewayList.get(index).csOptionID))
                {
                    selectedPaymentGateway = PaymentGatewayList.get(index);
                    spinnerPaymentGateway.setSelection(index);
                    break;
                }
            }
        }
        else
        {
            // With no saved gateway, the spinner shows the first entry, which
            // populatePaymentGateway already set as selectedPaymentGateway.
            spinnerPaymentGateway.setSelection(0);
        }
    }
    @Override
    public void onClick(View view) {
        // A tap on a layout that wraps a spinner opens that spinner's dropdown through
        // performClick. The yes and no rows set the sale mode and refresh the radio display.
        switch (view.getId())
        {
            case R.id.gatewaySpinnerLayout:
                spinnerPaymentGateway.performClick();
                break;
            case R.id.currencyLayout:
                spinnerCurrencySelection.performClick();
                break;
            case R.id.yes_layout:
                isSellThroughWorkApp = true;
                updateShowStreetAddressOption();
                break;
            case R.id.no_layout:
                isSellThroughWorkApp = false;
                updateShowStreetAddressOption();
                break;
            case R.id.text_continue:
                // Only true is passed here, so the continue button always ends in
                // onContinueButtonPressed.
                moveToNextScreen(true);
                break;
        }
    }
    /**
     * Shows or hides the online ticket section and swaps the radio_on and radio_off images to
     * match isSellThroughWorkApp.
     */
    public void updateShowStreetAddressOption()
    {
        if(isSellThroughWorkApp)
        {
            onlineTicketLayout.setVisibility(View.VISIBLE);
            image_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on,myContext));
            image_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off,myContext));
        }
        else
        {
            onlineTicketLayout.setVisibility(View.GONE);
            image_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off,myContext));
            image_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on,myContext));
        }
    }
    /**
     * mListener must have been set through setListener, and eventInfo must be non-null before this
     * is called.
     */
    public void moveToNextScreen(boolean continueInd)
    {
        eventInfo = getEventInfoForPrice();
        if(continueInd)
            mListener.onContinueButtonPressed(eventInfo);
        else
            mListener.onUpdate(eventInfo);
    }
    /**
     * Mutates the stored EventInfo in place and returns that same object, so the host and this
     * fragment share one instance.
     */
    public EventInfo getEventInfoForPrice()
    {
        String csPrice = editPrice.getAmountText();
        String ticketWebsite = editTicketWebsite.getText().toString().trim();

        eventInfo.csTicketPrice = csPrice;
        eventInfo.csTicketWebsite = ticketWebsite;
        eventInfo.currencyCountry = selectedCurrencyCountry;
        eventInfo.isSellThroughWorkApp = isSellThroughWorkApp;

        // When tickets are not sold through the app, the gateway is cleared, so a gateway picked
        // earlier is not carried into the listing.
        if(eventInfo.isSellThroughWorkApp)
        {
            eventInfo.userPaymentGateway = selectedPaymentGateway;
        }
        else
        {
            eventInfo.userPaymentGateway = null;
        }
        return eventInfo;
    }

    /**
     * Yes opens PaymentGatewayActivity with request code INTENT_ADD_PAYMENT_GATEWAY, which
     * onActivityResult watches. Any exception while building the dialog is printed and the dialog
     * is not shown.
     */
    public void confirmAddPaymentMethod()
    {
        try {
            String message = myContext.getResources().getString(R.string.id_you_dont_have_any_payment_gateway);
            // The ContextThemeWrapper applies the device default light dialog theme to this
            // dialog, whatever theme the host activity uses.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext,
                    android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
            builder.setTitle(myContext.getResources().getString(R.string.id_add_payment_gateway));
            builder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent addGatewayIntent = new Intent(getActivity(), PaymentGatewayActivity.class);
                    startActivityForResult(addGatewayIntent, AppConstants.INTENT_ADD_PAYMENT_GATEWAY);
                    dialog.cancel();
                }
            });
            builder.setNegativeButton(myContext.getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the add-gateway request triggers work. Any other result leaves the
        // empty spinner as it is.
        if (requestCode == AppConstants.INTENT_ADD_PAYMENT_GATEWAY) {
            //Coming back from add payment gateway when there is no payment gateway for user
            if (resultCode == Activity.RESULT_OK) {
                data.getStringExtra("dummy");
                // Refetches so the gateway just added shows up in the spinner and becomes the
                // default selection.
                getPaymentGatewayList();
            }
        }
    }
}
