/*
 * Drives the delivery section of a listing form: it binds the delivery-option and charges-method
 * spinners, the charge inputs and their layouts from a supplied view, and fills the spinners from
 * the xRefTable lists. Call the constructor, then DeliveryOptionsInit, then updateDeliveryInfo to
 * load saved values, and getDeliveryInfo to read them back. The option spinner has an extra prompt
 * entry at position 0, so option list index = position - 1; the charges-method spinner has no
 * prompt, so its index equals the position. The two lists are static, so every instance shares
 * them, and each populate call replaces them.
 */
package com.ixsavel.workapp_v2.listing.CommonViews;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.Logger;
import com.ixsavel.workapp.R;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class DeliveryOptions {
	private DeliveryOptionsListener mListener;
	View deliveryOptionView = null;
	Context myContext;
	ArrayAdapter<String> deliveryOptionArrayAdapter = null;
	ArrayAdapter<String> deliveryTypeArrayAdapter = null;
	/**
	 * Null while the prompt entry is selected; updated both by the spinner listener and by
	 * updateDeliveryOption.
	 */
	public  OptionType selectedDeliveryOption = null;
	public  OptionType selectedDeliveryType = null;
	EditText edit_country_wide_charges;
	EditText edit_international_charges;

	TextView text_deliver_charges_title;
	Spinner spinner_delivery_options;
	Spinner spinner_delivery_charges_method;

	RelativeLayout country_wide_charges_layout;
	RelativeLayout international_charges_layout;
	
	LinearLayout deliveryOptionLayout;
	LinearLayout deliveryOptionSpinnerLayout;
	LinearLayout delivery_charges_layout;
	LinearLayout deliveryChargesMethodLayout;
	LinearLayout deliveryChargesSpinnerLayout;
	/**
	 * Static and shared: reloading in one instance changes the list the other instances index
	 * into.
	 */
	public static ArrayList<OptionType> deliveryOptionList = new ArrayList<OptionType>();
	public static ArrayList<OptionType> deliveryTypeList = new ArrayList<OptionType>();
	xRefTable xRefTableObject;
	/**
	 * Accepts an optional leading minus, up to 11 integer digits and an optional dot with at most
	 * two decimals; partial forms such as "-", "." or "12." also match so typing is not blocked
	 * midway.
	 */
	final String regex = "^\\-?(\\d{0,11}|\\d{0,11}\\.\\d{0,2})$";

	public interface DeliveryOptionsListener{
		void onDeliveryListPopulated();
	}

	public DeliveryOptions(Context context){
		this.myContext = context;
	}

	/**
	 * The spinners and layouts must be bound before setDeliverySpinners runs, and the adapters it
	 * creates must exist before populateDeliveryOptionList fills them, so this order is required.
	 */
	public void DeliveryOptionsInit(View view){
		deliveryOptionView = view;
		text_deliver_charges_title =(TextView) deliveryOptionView.findViewById(R.id.text_deliver_charges_title);
		spinner_delivery_options =(Spinner) deliveryOptionView.findViewById(R.id.spinner_delivery_options); 
		spinner_delivery_charges_method =(Spinner) deliveryOptionView.findViewById(R.id.spinner_delivery_charges_method); 
		edit_country_wide_charges =(EditText) deliveryOptionView.findViewById(R.id.edit_country_wide_charges);
		edit_international_charges =(EditText) deliveryOptionView.findViewById(R.id.edit_international_charges);
		deliveryOptionLayout=(LinearLayout) deliveryOptionView.findViewById(R.id.deliveryOptionLayout);
		deliveryOptionSpinnerLayout=(LinearLayout) deliveryOptionView.findViewById(R.id.deliveryOptionSpinnerLayout);
		delivery_charges_layout=(LinearLayout) deliveryOptionView.findViewById(R.id.delivery_charges_layout);
		deliveryChargesMethodLayout=(LinearLayout) deliveryOptionView.findViewById(R.id.deliveryChargesMethodLayout);	
		deliveryChargesSpinnerLayout=(LinearLayout) deliveryOptionView.findViewById(R.id.deliveryChargesSpinnerLayout);	
		country_wide_charges_layout=(RelativeLayout) deliveryOptionView.findViewById(R.id.country_wide_charges_layout);	
		international_charges_layout =(RelativeLayout) deliveryOptionView.findViewById(R.id.international_charges_layout);	
		setDeliverySpinners();		
		addEditTextFilters();
		populateDeliveryOptionList();	
		// Taps on the surrounding layouts open the spinner's dropdown, so the whole row responds,
		// not just the spinner.
		deliveryOptionSpinnerLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				spinner_delivery_options.performClick();
			}
		});
		deliveryChargesSpinnerLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				spinner_delivery_charges_method.performClick(); 
			}
		});
	}

	public void setDeliverySpinners(){
		deliveryOptionArrayAdapter =new ArrayAdapter<>(myContext, R.layout.spinner_text);
		deliveryOptionArrayAdapter.add(myContext.getResources().getString(R.string.id_delivery_availability));
		spinner_delivery_options.setSelection(0);
		spinner_delivery_options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) { 
				// Every charge layout is hidden first, so switching from, say, an international
				// option to a free one leaves no stale fields visible.
				delivery_charges_layout.setVisibility(View.GONE);
				deliveryChargesMethodLayout.setVisibility(View.GONE);
				country_wide_charges_layout.setVisibility(View.GONE);
				international_charges_layout.setVisibility(View.GONE);
				
				// Position 0 is the prompt string, not a list entry.
				if(position==0){
					selectedDeliveryOption=null;
				}
				else{
					// Shifted by one for the prompt: position 3 maps to deliveryOptionList index
					// 2.
					selectedDeliveryOption = deliveryOptionList.get(position-1);  
					//charges layouts are visible only if not free, pickup only or N/A
					if (selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.FREE)
							 || selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.PICKUP_ONLY)||selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.NA) ) 
				{
					}
					else{
						delivery_charges_layout.setVisibility(View.VISIBLE);
						deliveryChargesMethodLayout.setVisibility(View.VISIBLE);
						// Country-wide shows one input, international shows the other, and
						// country-wide plus international shows both; any other non-free id shows
						// only the method row.
						if(selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE)){
							country_wide_charges_layout.setVisibility(View.VISIBLE);
						}
						else if(selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL)){
							international_charges_layout.setVisibility(View.VISIBLE);
						}
						else if(selectedDeliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)){
							country_wide_charges_layout.setVisibility(View.VISIBLE);
							international_charges_layout.setVisibility(View.VISIBLE);								
						}
					}
				}				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});	

		deliveryTypeArrayAdapter =new ArrayAdapter<>(myContext, R.layout.spinner_text); 
		spinner_delivery_charges_method.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) { 
				// No prompt entry here, so the position indexes deliveryTypeList directly.
				selectedDeliveryType = deliveryTypeList.get(position);  

				// Id "2" gives the per-order charges title and "1" the per-product title; any
				// other id leaves the title as it was.
				if (selectedDeliveryType.csOptionID.equalsIgnoreCase("2")) {
					text_deliver_charges_title.setText(myContext.getResources().getString(R.string.id_delivery_charges_order));
				}
				else if(selectedDeliveryType.csOptionID.equalsIgnoreCase("1")){
					text_deliver_charges_title.setText(myContext.getResources().getString(R.string.id_delivery_charges_product));
				}



			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void addEditTextFilters(){
		edit_country_wide_charges.setFilters(new InputFilter[] { new InputFilter() 
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// end > start means characters are being inserted; deletions have an empty source
				// range and always pass.
				if (end > start) { 
					String destTxt = dest.toString();
					// Builds the text as it would read after the edit, e.g. dest "12.3" with "4"
					// typed at the end gives "12.34", which matches; typing "5" next gives
					// "12.345", which fails, so "" is returned and the keystroke is dropped.
					String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend); 
					if (!resultingTxt.matches (regex)) {
						return "";
					}
				}
				// Null tells the framework to keep the source text unchanged.
				return null;
			}
		}
				});   	

		// Same check as the country-wide filter, applied to the international field.
		edit_international_charges.setFilters(new InputFilter[] { new InputFilter() 
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (end > start) { 
					String destTxt = dest.toString();
					String resultingTxt = destTxt.substring(0, dstart) + source.subSequence(start, end) + destTxt.substring(dend); 
					if (!resultingTxt.matches (regex)) {
						return "";
					}
				}
				return null; 
			}
		} 	
				});
	}

	public void setListener(DeliveryOptionsListener listener){
		this.mListener=listener;
	}

	/**
	 * The option spinner is rebuilt before the type list is reloaded, and the type spinner is
	 * rebuilt after it.
	 */
	public void populateDeliveryOptionList(){
		deliveryOptionList = xRefTable.getDeliveryOptionList(myContext);
		spinnerForDeliveryOption();
		populateDeliveryTypeList();
	}

	public void populateDeliveryTypeList(){
		deliveryTypeList = xRefTable.getDeliveryTypeList(myContext);
		spinnerForDeliveryType();
	}

	/**
	 * Selects the saved option, then the charges method, then fills both charge inputs formatted
	 * to two decimals (e.g. "5" becomes "5.00"). A parse failure, such as a null or non-numeric
	 * international charge, is caught and logged, and the steps after it are skipped.
	 */
	public void updateDeliveryInfo(DeliveryInfo deliveryInfo){
		try{
			if(deliveryInfo!=null && deliveryInfo.deliveryOption!=null && deliveryInfo.deliveryOption.csOptionID.length()>0){
				updateDeliveryOption(deliveryInfo.deliveryOption.csOptionID);
				// With no saved method, the first entry of a freshly loaded type list is used,
				// except for FREE and PICKUP_ONLY options, which leave the type null and skip the
				// charge inputs.
				if(deliveryInfo.deliveryType==null){
					if(!(deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.FREE) || deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.PICKUP_ONLY)))
						deliveryInfo.deliveryType = xRefTable.getDeliveryTypeList(myContext).get(0);
				}

				if(deliveryInfo.deliveryType!=null){
					updateDeliveryType(deliveryInfo.deliveryType.csOptionID);
					// A blank country-wide charge clears the field rather than being parsed.
					if(deliveryInfo.csCountryWideCharges!=null && deliveryInfo.csCountryWideCharges.length()>0)
						edit_country_wide_charges.setText(String.format("%.2f", Double.parseDouble(deliveryInfo.csCountryWideCharges)));
					else
						edit_country_wide_charges.setText("");
					edit_international_charges.setText(String.format("%.2f", Double.parseDouble(deliveryInfo.csInternationalCharges)));
				}
			}	
			else{
				// With no usable option, both spinners are rebuilt at their first entry and the
				// charges are cleared.
				spinnerForDeliveryOption();
				spinnerForDeliveryType();
				edit_country_wide_charges.setText("");
				edit_international_charges.setText("");
			}

		}
		catch(Exception ex){
			Logger.errorLog("Exception = "+ex.getMessage());
		}
	}

	/**
	 * An empty id, or one not found in the list, leaves the current selection unchanged.
	 */
	public void updateDeliveryOption(String csOptionID){
		if (csOptionID.length() <=0)
			return;

		for (int index=0 ; index<deliveryOptionList.size();index++){
			OptionType model = deliveryOptionList.get(index);
			if (model.csOptionID.equalsIgnoreCase(csOptionID)){
				selectedDeliveryOption = model;
				// Plus one for the prompt entry; the spinner's listener then sets which charge
				// layouts are visible.
				spinner_delivery_options.setSelection(index+1); 
				break;
			}
		}

	}

	public void updateDeliveryType(String csOptionID){
		// An empty id falls back to the first method, so deliveryTypeList must not be empty here.
		if (csOptionID.length() <=0){
			selectedDeliveryType = deliveryTypeList.get(0);
			spinner_delivery_charges_method.setSelection(0); 
			return;
		}
			

		for (int index=0 ; index<deliveryTypeList.size();index++){
			OptionType model = deliveryTypeList.get(index);
			if (model.csOptionID.equalsIgnoreCase(csOptionID)){
				selectedDeliveryType = model;
				spinner_delivery_charges_method.setSelection(index); 
				break;
			}
		}
	}

	public void spinnerForDeliveryOption(){
		// The prompt is added again after clearing so the one-position offset used by the listener
		// and updateDeliveryOption still holds.
		deliveryOptionArrayAdapter.clear();
		deliveryOptionArrayAdapter.add(myContext.getResources().getString(R.string.id_delivery_availability));
		for(int index=0 ; index<deliveryOptionList.size() ; index++){
			OptionType model = deliveryOptionList.get(index);
			deliveryOptionArrayAdapter.add(model.csOptionName);
		}
		spinner_delivery_options.setSelection(0); 
		spinner_delivery_options.setAdapter(deliveryOptionArrayAdapter);
	}

	public void spinnerForDeliveryType(){
		deliveryTypeArrayAdapter.clear();

		for(int index=0 ; index<deliveryTypeList.size() ; index++){
			OptionType model = deliveryTypeList.get(index);
			deliveryTypeArrayAdapter.add(model.csOptionName);
		}	

		// The adapter is attached only when there is at least one method.
		if(deliveryTypeList.size() >0){
			spinner_delivery_charges_method.setSelection(0); 
			spinner_delivery_charges_method.setAdapter(deliveryTypeArrayAdapter);
		}

	}

	/**
	 * Null selections are replaced by an empty OptionType and stored back in the fields, so later
	 * calls return the same empty objects. The country-wide text is trimmed and the international
	 * text is passed as typed.
	 */
	public DeliveryInfo getDeliveryInfo(){

		if (selectedDeliveryOption == null) {
			selectedDeliveryOption = new OptionType("","");
		}			

		if(selectedDeliveryType==null)
			selectedDeliveryType = new OptionType("","");
		return new DeliveryInfo(selectedDeliveryOption, selectedDeliveryType, edit_country_wide_charges.getText().toString().trim(), edit_international_charges.getText().toString());
	}

}
