/*
 * Binds the price section of an auto listing form to an AutoInformation object. InfoInit looks up
 * the cost field, spinners and layouts inside a given view, fills each spinner from its option
 * list and keeps the current choice of each in a field. UpdateView pushes a stored listing back
 * onto those controls, and getAutoInformation copies the controls back into the same object.
 * InfoInit must run first, because the other two use the views and the AddressView it creates.
 * Whether the listing is a sale decides which of the payment interval, or the sale price type and
 * vehicle condition, get saved.
 */
package com.ixsavel.workapp_v2.listing.auto.auto_fragment_view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AmountEditText;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class AutoPriceView
{
	View basicInfoView = null;
	

	/**
	 * spinner_type picks what the listing is for, from autoForList, and its choice switches which
	 * of the three layouts are visible.
	 */
	Spinner spinner_currency_name,spinner_price_per,spinner_type,spinnerPriceType,spinnerVehicleCondition;
	AmountEditText edit_cost;
	AutoInformation autoInformation;
	LinearLayout priceTypeLayout,vehicleConditionLayout;
	ArrayList<OptionType> autoForList;
	OptionType opAutoFor;
	
	AddressView addressView = null;
	LinearLayout price_type_layout;
	ArrayAdapter<String> pricePerArrayAdapter = null,priceTypeArrayAdapter=null,salePriceTypeArrayAdapter=null,vehicleConditionArrayAdapter=null;

	Context myContext;
	public ArrayList<OptionType> unitOptionList = new ArrayList<OptionType>();
	public ArrayList<OptionType> salePriceTypeList = new ArrayList<OptionType>();
	public ArrayList<OptionType> vehicleConditionList = new ArrayList<OptionType>();
	public Country selectedCurrencyCountry = null;
	CurrencySelection currencySelection = null;
	/**
	 * Each field holds the entry currently chosen in its spinner. It is set to the first entry
	 * when the spinner is filled, then changed by the spinner's listener or by UpdateView, which
	 * may also set it to null.
	 */
	OptionType selectedPaymentInterval = null,selectedSalePriceType = null,selectedVehicleCondition=null;

	public AutoPriceView(Context myContext)
	{
		super();
		this.myContext = myContext;
	}

	public void InfoInit(View infoView, AutoInformation autoInfo)
	{
		autoInformation = autoInfo;
		basicInfoView = infoView;
		price_type_layout=(LinearLayout)basicInfoView.findViewById(R.id.price_type_layout);
	    priceTypeLayout=(LinearLayout)basicInfoView.findViewById(R.id.priceTypeLayout);
	    vehicleConditionLayout=(LinearLayout)basicInfoView.findViewById(R.id.vehicleConditionLayout);
		edit_cost = (AmountEditText)basicInfoView.findViewById(R.id.edit_cost);
		spinner_currency_name = (Spinner)basicInfoView.findViewById(R.id.spinner_currency_name);
		spinner_price_per = (Spinner)basicInfoView.findViewById(R.id.spinner_price_per);
		spinner_type = (Spinner)basicInfoView.findViewById(R.id.spinner_type);
		spinnerPriceType = (Spinner)basicInfoView.findViewById(R.id.spinnerPriceType);
		spinnerVehicleCondition = (Spinner)basicInfoView.findViewById(R.id.spinnerVehicleCondition);
		
		currencySelection = new CurrencySelection(myContext);
		pricePerArrayAdapter = new ArrayAdapter<String>(myContext,R.layout.spinner_text);
		
		// The position indexes unitOptionList directly, which works because spinnerForUnitType
		// adds the names to the adapter in list order.
		spinner_price_per.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				selectedPaymentInterval = unitOptionList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		priceTypeArrayAdapter=new ArrayAdapter<String>(myContext,R.layout.spinner_text);
		
		// This fills spinner_type and sets opAutoFor to the first entry before the listener below
		// is attached.
		spinnerForPricingType();
		
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
			{
				opAutoFor=autoForList.get(position);
				
				// The first entry shows sale price type and vehicle condition, the others the payment interval
				if(position==0)
				{
					price_type_layout.setVisibility(View.GONE);
					priceTypeLayout.setVisibility(View.VISIBLE);
					vehicleConditionLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					price_type_layout.setVisibility(View.VISIBLE);
					priceTypeLayout.setVisibility(View.GONE);
					vehicleConditionLayout.setVisibility(View.GONE);
					
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		salePriceTypeArrayAdapter=new ArrayAdapter<String>(myContext,R.layout.spinner_text);
		
		spinnerPriceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
			{
				selectedSalePriceType= salePriceTypeList.get(position);				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		vehicleConditionArrayAdapter=new ArrayAdapter<String>(myContext,R.layout.spinner_text);
		
		spinnerVehicleCondition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) 
			{
				selectedVehicleCondition= vehicleConditionList.get(position);				
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// addressBarInit must have run before UpdateView or getAutoInformation, since both call
		// addressView.
		initCurrencySelection();
		populateForUnitList();
		populateForSalePriceTypeList();
		populateForVehicleConditionList();
		addressBarInit();
	}

	public void UpdateView(AutoInformation autoInfo)
	{
		autoInformation = autoInfo;
		edit_cost.setText(CommonMethods.getFormattedPriceWithoutCurrency(autoInfo.csCost));
		addressView.updateAddressInfo(autoInfo.addressInfo);
		
		// The price type layout is hidden when the business option ID is "0" or empty, and shown
		// otherwise.
		if(autoInformation.autoBusiness.csOptionID.equalsIgnoreCase("0") || autoInformation.autoBusiness.csOptionID.isEmpty())
			priceTypeLayout.setVisibility(View.GONE);
		else
			priceTypeLayout.setVisibility(View.VISIBLE);
		
		if(autoInfo.opAutoFor!=null)
			opAutoFor=autoInfo.opAutoFor;
		
		// These copies can be null. In that case the load call below is skipped, so the spinner
		// keeps its old position while the field is null, and getAutoInformation later falls back
		// to the list's first entry.
		selectedPaymentInterval = autoInfo.paymentInterval;
		selectedSalePriceType=autoInfo.salePriceType;
		selectedVehicleCondition=autoInfo.vehicleCondition;
		
		if(selectedPaymentInterval!=null)
		loadUnitType();
		
		if(selectedSalePriceType!=null)
			loadSalePriceType();
		
		if(selectedVehicleCondition!=null)
			loadVehicleCondition();	
		
		// This runs even when opAutoFor is unchanged, so spinner_type is always repositioned to
		// the current opAutoFor.
		loadPricingType();
																	
		// With no saved currency country, the previous selection and selectedCurrencyCountry are
		// kept.
		if(autoInfo.currencyCountry != null)
		{
			selectedCurrencyCountry = autoInfo.currencyCountry;
			currencySelection.updateSelectedCountry(autoInfo.currencyCountry.csCountryID);;
		}
		
		boolean isUserInfoCurrencySelected = autoInfo.isUserInfoCurrencySelected;
	}

	public void initCurrencySelection()
	{
		currencySelection = new CurrencySelection(myContext);
		
		// The listener keeps selectedCurrencyCountry in step with the currency spinner. It stays
		// null until the user picks a currency or UpdateView supplies one.
		currencySelection.init(spinner_currency_name);
		
		currencySelection.setListener(new CurrencySelection.CurrencySelectionListener() 
		{
			
			@Override
			public void onCurrencySelected(Country currencySelectedCountry) 
			{
				selectedCurrencyCountry = currencySelectedCountry;
			}
			
			@Override
			public void onCountryListPopulated() 
			{
			}
		});
	}
	
	public void  addressBarInit()
	{
		addressView  = new AddressView(myContext);
		View addressShowView = (View)basicInfoView.findViewById(R.id.address_layout);
		addressView.AddressViewInit(addressShowView);
		
	}
	
	/**
	 * Looks for the entry whose ID matches selectedPaymentInterval, ignoring case, and selects its
	 * position. If nothing matches, the spinner stays where it was. The caller must ensure
	 * selectedPaymentInterval is not null.
	 */
	public void loadUnitType()
	{
		for(int i=0;i<unitOptionList.size();i++)
		{
			OptionType unitOptionType = unitOptionList.get(i);
			if(selectedPaymentInterval.csOptionID.equalsIgnoreCase(unitOptionType.csOptionID))
			{
				spinner_price_per.setSelection(i);
				break;
			}
		}		
	}
	public void populateForUnitList()
	{
		unitOptionList = xRefTable.getPaymentIntervalTypeName(myContext);
		// When the interval list is empty, the spinner gets no adapter and selectedPaymentInterval
		// is left unchanged.
		if(unitOptionList.size()>0)
			spinnerForUnitType();
	}
	public void spinnerForUnitType()
	{				
		pricePerArrayAdapter.clear();
        for(int k=0;k<unitOptionList.size();k++)
        {
            pricePerArrayAdapter.add(unitOptionList.get(k).csOptionName);
        }
        // The first entry is the default until a listener callback or UpdateView replaces it.
        selectedPaymentInterval = unitOptionList.get(0);
        spinner_price_per.setAdapter(pricePerArrayAdapter);
        spinner_price_per.setSelection(0);
		
	}
	
	/**
	 * Picks spinner_type's position from opAutoFor's ID. For example, ID "3" selects position 2,
	 * which points at the right entry only if autoForList is in ID order. With no opAutoFor, the
	 * first entry is selected.
	 */
	public void loadPricingType()
	{
		// Option IDs start at 1, spinner positions at 0
		if(opAutoFor!=null)
			spinner_type.setSelection(Integer.parseInt(opAutoFor.csOptionID)-1);
		else
			spinner_type.setSelection(0);
		
	}
	
	public void spinnerForPricingType()
	{	
		autoForList = AutoInformation.getAutoForList(myContext);
		priceTypeArrayAdapter.clear();
		for(int k=0;k<autoForList.size();k++)
		{
			priceTypeArrayAdapter.add(autoForList.get(k).csOptionName);
		}
		spinner_type.setAdapter(priceTypeArrayAdapter);			
		spinner_type.setSelection(0);			
		// opAutoFor is set directly, so it holds a value even before any selection callback fires.
		opAutoFor=autoForList.get(0);
	}
	
	public void populateForSalePriceTypeList()
	{
		salePriceTypeList = xRefTable.getAutoSalePriceType(myContext);
		// When the list is empty, spinnerPriceType is left without an adapter and
		// selectedSalePriceType keeps its previous value.
		if(salePriceTypeList.size()>0)
			spinnerForSalePriceType();
	}
	public void spinnerForSalePriceType()
	{				
		salePriceTypeArrayAdapter.clear();
        for(int k=0;k<salePriceTypeList.size();k++)
        {
            salePriceTypeArrayAdapter.add(salePriceTypeList.get(k).csOptionName);
        }
        selectedSalePriceType = salePriceTypeList.get(0);
        spinnerPriceType.setAdapter(salePriceTypeArrayAdapter);
        spinnerPriceType.setSelection(0);
		
	}
	
	public void loadSalePriceType()
	{
		// Matches the saved sale price type by ID, ignoring case. If no entry matches, the spinner
		// does not move.
		for(int i=0;i<salePriceTypeList.size();i++)
		{
			OptionType salePriceType = salePriceTypeList.get(i);
			if(selectedSalePriceType.csOptionID.equalsIgnoreCase(salePriceType.csOptionID))
			{
				spinnerPriceType.setSelection(i);
				break;
			}
		}		
	}
	
	public void populateForVehicleConditionList()
	{
		vehicleConditionList = AutoInformation.getVehicleConditionList(myContext);
		// When the list is empty, spinnerVehicleCondition gets no adapter and the selection field
		// keeps its previous value.
		if(vehicleConditionList.size()>0)
			spinnerForVehicleCondition();
	}
	public void spinnerForVehicleCondition()
	{				
		vehicleConditionArrayAdapter.clear();
        for(int k=0;k<vehicleConditionList.size();k++)
        {
        	vehicleConditionArrayAdapter.add(vehicleConditionList.get(k).csOptionName);
        }
        selectedVehicleCondition = vehicleConditionList.get(0);
        spinnerVehicleCondition.setAdapter(vehicleConditionArrayAdapter);
        spinnerVehicleCondition.setSelection(0);
		
	}
	
	public void loadVehicleCondition()
	{
		// Matches the saved vehicle condition by ID, ignoring case, and selects the first position
		// that matches.
		for(int i=0;i<vehicleConditionList.size();i++)
		{
			OptionType vehicleCondition = vehicleConditionList.get(i);
			if(selectedVehicleCondition.csOptionID.equalsIgnoreCase(vehicleCondition.csOptionID))
			{
				spinnerVehicleCondition.setSelection(i);
				break;
			}
		}		
	}

	public AutoInformation getAutoInformation()
	{
		// The cost, currency and address are copied on every call, whatever the listing type.
		String cost = edit_cost.getAmountText();
		autoInformation.csCost = cost;
		autoInformation.currencyCountry = selectedCurrencyCountry;
		autoInformation.addressInfo = addressView.getAddressInfo();
		
		// A null selection, for example one left by UpdateView, falls back to the first entry of
		// its list.
		if(selectedPaymentInterval==null)
			selectedPaymentInterval = unitOptionList.get(0);
		
		if(selectedVehicleCondition==null)
			selectedVehicleCondition = vehicleConditionList.get(0);
		
		if(selectedSalePriceType==null)
			selectedSalePriceType = salePriceTypeList.get(0);
		
		// A sale keeps condition and sale price type, other types keep only the payment interval
		if(opAutoFor!=null && opAutoFor.csOptionID.equalsIgnoreCase(AutoInformation.SALE))
		{
			autoInformation.paymentInterval = null;
			autoInformation.vehicleCondition = selectedVehicleCondition;
			autoInformation.salePriceType=selectedSalePriceType;
		}
		else
		{
			autoInformation.paymentInterval = selectedPaymentInterval;
			autoInformation.vehicleCondition=null;
			autoInformation.salePriceType=null;
		}
		
		// opAutoFor is stored even when null. In that case the branch above took the non-sale
		// path.
		autoInformation.opAutoFor=opAutoFor;
		
		return autoInformation;
	}
}
