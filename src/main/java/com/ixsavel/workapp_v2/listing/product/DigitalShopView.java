/*
 * Binds a digital-shop section of a form: a payment-gateway spinner, a DeliveryOptions and a
 * ContactLayout, and moves data between these widgets and a DigitalShop. DigitalShopInit must run
 * first, because it finds the views and creates the delivery and contact helpers that
 * updateDigitalShopView and the getters use. updateDigitalShopView pushes a shop into the widgets
 * and requests the gateway list through MyPaymentGateways. That request's callback rebuilds the
 * spinner and reselects the stored gateway. getDigitalShop copies the current widget state back
 * into the same DigitalShop object.
 */
package com.ixsavel.workapp_v2.listing.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.DigitalShop;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.MyPaymentGateways;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.CommonViews.DeliveryOptions;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class DigitalShopView {

	public View parentView = null;
	LinearLayout gatewaySpinnerLayout;
	LayoutInflater inflater;

	/**
	 * Holds the current spinner choice. It is set by the item listener, populatePaymentGateway and
	 * loadPaymentGatewayOption, and read by getPaymentGateway and getDigitalShop.
	 */
	public  OptionType selectedPaymentGateway=null;
	public DeliveryOptions deliveryOptions=null;
	public ContactLayout contactLayout=null;
	 Context myContext;


	 /**
	  * Gateway options in spinner order without the prompt row, so spinner position p shows list
	  * index p - 1.
	  */
	 ArrayList<OptionType> PaymentGatewayList = new ArrayList<OptionType>();
	 Spinner spinner_payment_category;
	ArrayAdapter<String> paymentGatewayAdapter = null;
	 DigitalShop digitalShop = null;


	public DigitalShopView(Context context) {

		myContext = context;

	}

	/**
	 * The spinner must be found before initPaymentGateway attaches its listener. parentView and
	 * inflater must be set before the two helper inits, which look up their views under
	 * parentView.
	 */
	public void DigitalShopInit(View view , LayoutInflater layoutInflater){
		parentView=view;
		inflater=layoutInflater;
		gatewaySpinnerLayout = (LinearLayout) parentView.findViewById(R.id.gatewaySpinnerLayout);
		spinner_payment_category = (Spinner) parentView.findViewById(R.id.spinner_payment_category);
		deliveryInfoInit();
		contactInfoInit();
		initPaymentGateway();
		// Tapping the wrapping layout opens the spinner's dropdown as if the spinner itself had
		// been tapped.
		gatewaySpinnerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner_payment_category.performClick();
			}
		});
	}

	/**
	 * The gateway list is requested again on every call. Its result arrives later through a
	 * callback that rebuilds the spinner and selects the shop's stored gateway again. A null shop
	 * is replaced by an empty DigitalShop, so getDigitalShop returns non-null after this call.
	 */
	public void updateDigitalShopView(DigitalShop digitalShop, ArrayList<TeamMember>teamMemberArrayList){
		contactLayout.initEnquireSpinner(teamMemberArrayList);
		this.digitalShop=digitalShop;
		getPaymentGatewayList();
		if(this.digitalShop!=null) {
			// Checks the list left by an earlier load; if it is still empty, the stored gateway is
			// selected later by the callback instead.
			if (PaymentGatewayList != null && PaymentGatewayList.size() > 0) {
				if (this.digitalShop.userPaymentGateway != null){
					loadPaymentGatewayOption();
				}
			}
			if(this.digitalShop.deliveryInfo!=null){
				deliveryOptions.updateDeliveryInfo(this.digitalShop.deliveryInfo);
			}
			if(this.digitalShop.contactInfo!=null){
				contactLayout.updateContactInfo(this.digitalShop.contactInfo);
			}
		}
		else{
			this.digitalShop=new DigitalShop();
		}
	}

	public void contactInfoInit(){

		// The website and phone sections are hidden and the phone and email labels replaced only
		// after the layout is initialised.
		contactLayout=new ContactLayout(myContext);
		View mConatctView=parentView.findViewById(R.id.id_contact_layout);
	
		contactLayout.ContactLayoutInit(mConatctView,inflater);
		contactLayout.hideWebsiteLayout();
		contactLayout.hidePhoneLayout();
		contactLayout.setContactPhoneLabel(myContext.getResources().getString(R.string.id_contact_phone_number));
		contactLayout.setEmailLabel(myContext.getResources().getString(R.string.id_contact_email));
		
	}


	public void initPaymentGateway(){
		paymentGatewayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
		spinner_payment_category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long arg3) {
				// position 0 is the "select" prompt, gateways start at 1
				if (position != 0) {
					// For example, with the list [none, A, B], position 2 picks A; position 0, the
					// prompt, clears the selection to null.
					selectedPaymentGateway = PaymentGatewayList.get(position - 1);
				}
				else{
					selectedPaymentGateway=null;
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}



	public void getPaymentGatewayList(){
		MyPaymentGateways mPayment=new MyPaymentGateways(myContext);
		mPayment.setOnGetPaymentGateway(new MyPaymentGateways.MyPaymentGatewaysListener() {
			@Override
			public void onGetPaymentGatewayList(ArrayList<OptionType> optionTypeArrayList) {
				// The received list is used in place, and a "none" option is inserted at index 0,
				// so every real gateway shifts up by one.
				PaymentGatewayList = optionTypeArrayList;

				PaymentGatewayList.add(0,CommonMethods.getNoneOptionType(myContext));

				populatePaymentGateway();
				if (digitalShop != null && digitalShop.userPaymentGateway != null) {
					loadPaymentGatewayOption();
				}
			}
		});
		mPayment.getMyPaymentGateWays();
	}

	public void populatePaymentGateway(){
		if (PaymentGatewayList.size() > 0){
			// Defaults to the first list entry until a reselect or a user choice replaces it;
			// after the callback's insert, that entry is the "none" option.
			selectedPaymentGateway = PaymentGatewayList.get(0);
			spinnerForPaymentGateway();
		}
		else{
			// With no entries, the user is asked whether to add a payment method.
			AddPaymentDialog();
		}
	}

	public void spinnerForPaymentGateway(){
		// The adapter is cleared and refilled so that repeated loads do not append duplicates; the
		// prompt string is always position 0.
		paymentGatewayAdapter.clear();
		paymentGatewayAdapter.add(myContext.getResources().getString(R.string.id_select));
		for (int i = 0; i < PaymentGatewayList.size(); i++) {
			paymentGatewayAdapter.add(PaymentGatewayList.get(i).csOptionName);
		}
		spinner_payment_category.setAdapter(paymentGatewayAdapter);
	}


	public void loadPaymentGatewayOption(){
		for(int i=0;i<PaymentGatewayList.size();i++) {
			// Matches on csOptionID ignoring case and stops at the first hit. Null entries are
			// skipped, and no match leaves the selection unchanged.
			if(digitalShop!=null&&digitalShop.userPaymentGateway!=null&&PaymentGatewayList.get(i)!=null&& digitalShop.userPaymentGateway.csOptionID.equalsIgnoreCase(PaymentGatewayList.get(i).csOptionID)){
				selectedPaymentGateway=PaymentGatewayList.get(i);
				// Plus one for the prompt row: with [none, A, B] and B stored, i is 2 and spinner
				// position 3 is selected.
				spinner_payment_category.setSelection(i + 1);
				break;
			}
		}
	}



	public void deliveryInfoInit(){
		deliveryOptions= new DeliveryOptions(myContext);
		View view_delivery_options = parentView.findViewById(R.id.delivery_options_layout);
		deliveryOptions.DeliveryOptionsInit(view_delivery_options);
		// The populated callback does nothing here.
		deliveryOptions.setListener(new DeliveryOptions.DeliveryOptionsListener() {
			@Override
			public void onDeliveryListPopulated() {
				
			}
		});
	}


	public OptionType getPaymentGateway(){
		return selectedPaymentGateway;
	}
	
	public ContactInfo getContactInfo(){
		return contactLayout.getContactInfo();
	}
	
	public DeliveryInfo getDeliveryInfo(){
		return deliveryOptions.getDeliveryInfo();
	}

	/**
	 * Returns null if updateDigitalShopView has never run. Otherwise it overwrites the shop's
	 * gateway, delivery and contact fields with what the widgets now hold, changing the object
	 * that was passed to updateDigitalShopView.
	 */
	public DigitalShop getDigitalShop(){
		if(digitalShop!=null){
			if(selectedPaymentGateway!=null) {
				digitalShop.userPaymentGateway = selectedPaymentGateway;

			}
			else{
				digitalShop.userPaymentGateway=null;
			}

			digitalShop.deliveryInfo=deliveryOptions.getDeliveryInfo();
			digitalShop.contactInfo=contactLayout.getContactInfo();
		}
		return digitalShop;
	}
	
	public void loadbusinessoption(ContactInfo businessInfo){
		contactLayout.loadBusinessContactOption(businessInfo);
	}



	public void AddPaymentDialog() {

		try {
		// The try covers only building and showing the dialog; the button handlers run later,
		// outside it.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			builder.setMessage(myContext.getResources().getString(R.string.id_no_payment_gateway_message));

			builder.setPositiveButton(myContext.getResources().getString(R.string.id_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// setListener must have been called before the Yes button is pressed, since
				// mListener is used here without a null check.
				mListener.onAddPaymentMethod();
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
		catch(Exception ex){
			ex.printStackTrace();
		}
	}


	/**
	 * Lets the host react when the user agrees, from the no-gateway dialog, to add a payment
	 * method.
	 */
	public interface OnDigitalShopViewListener {
		public void onAddPaymentMethod();
	}
	OnDigitalShopViewListener mListener =null;
	public void setListener(OnDigitalShopViewListener listener) {
		mListener =  listener;
	}

	}
