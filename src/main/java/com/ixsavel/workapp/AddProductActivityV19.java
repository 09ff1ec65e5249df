/*
 * Screen for creating, editing or deleting one product of a business. It reads the business id,
 * product id and delivery settings from the launching intent and binds the form. When the user's
 * profile data arrives through the MyInfo listener, it sets the currency label and loads the
 * existing product if both ids are non-empty. Photos fill a fixed number of grid slots from the
 * camera or the gallery; each pick is uploaded through UploadFile, and the upload callback puts
 * the returned URLs into the first empty slot. Save validates the form and sends every field plus
 * the slot list to the /apr endpoint on a background thread, and delete sends a request to the
 * same resource with the product id in the path. Each thread reports through a Handler built on
 * the main thread, which dismisses the shared progress dialog and updates the screen.
 */
package com.ixsavel.workapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixsavel.classes.AppResponse;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.MediaInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.dndgridview.DNDAdapter;
import com.ixsavel.dndgridview.DNDGridView;
import com.ixsavel.dndgridview.DNDViewHolder;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.HttpAppRequest;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.UploadFile;
import com.ixsavel.workapp_v2.home.MyHomeActivity;
import com.ixsavel.xRefData.xRefTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddProductActivityV19 extends Activity implements View.OnClickListener, UploadFile.UploadFileListener, MyInfo.MyInfoListener
{
	/**
	 * Set to this activity in init and used as the Context for dialogs, helpers and requests; it
	 * stays null until init runs, so onBackPressed and the other callbacks depend on onCreate
	 * having completed.
	 */
	AddProductActivityV19 myContext;
	ImageView img_profile;
	View navigation;
	EditText edit_product_name, edit_product_description,edit_delivery_instructions,edit_stock_received,edit_product_price,edit_product_tax;
	EditText edit_country_wide_charges,edit_world_wide_charges;
	TextView text_open_stock_on_hand,text_close_stock_on_hand,text_country_wide_charges,text_world_wide_charges,text_qty_sold;
	TextView text_add_photo, text_currency_name, text_title;
	LinearLayout profile_image_layout,btn_save_product,btn_delete_product;
	LayoutInflater inflator;
	CheckBox chk_free_product ;
	RelativeLayout layout_country_wide_charges,layout_world_wide_charges; 
	/**
	 * Photo slots shown in the grid. After initGridView it always holds MAX_IMAGES entries, and
	 * blank MediaInfo placeholders with empty paths mark the free slots. The adapter, the save
	 * request and the full-screen viewer all read this same list.
	 */
	ArrayList<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();
	GridImageAdapter imageInfoAdapter;
	public DNDGridView draggableGridView;
	Spinner spinner_delivery_options,spinner_delivery_type;
	ImageView btn_cancel;
	
	/**
	 * Static, so these lists are shared by every instance of this activity. countryArrayList is
	 * reloaded in updateSelectedCountry, while the two option lists feed the delivery spinners and
	 * are read by position in their listeners.
	 */
	public static ArrayList<Country> countryArrayList = new ArrayList<Country> ();
	public static ArrayList<OptionType> deliveryOptionList = new ArrayList<OptionType>();
	public static ArrayList<OptionType> deliveryTypeList = new ArrayList<OptionType>();
	
	/**
	 * Request codes matched in onActivityResult, plus the slot count; initGridView raises
	 * MAX_IMAGES from 6 to 9 on tablets.
	 */
	int PHOTO_INTENT=1, GALLERY_INTENT=2,FULLSCREEN_INTENT=3,CONFIRM_INTENT = 4,MAX_IMAGES = 6;
	/**
	 * Mostly values from the launching intent extras. csProductID is replaced by the server's id
	 * after a successful save, and csTempCameraImagePath holds the camera output file between
	 * TakePhoto and onActivityResult.
	 */
	String csImageTitle = "",csBusinessID,csBusinessName,csProductID = "",csProductName = "",csProfileTitleLocal = "",csTempCameraImagePath = "";
	String csDeliveryOption="",csDeliveryType="",csCountryWideCharges = "",csInternationalCharges = "";
	/**
	 * isPhoto remembers whether the pending pick is from the camera (true) or the gallery (false)
	 * across the asynchronous permission request; isFromView decides where a successful delete
	 * leads.
	 */
	boolean isPhoto= false,isFromView = false;

	UploadFile uploadFile = null;
	ArrayAdapter<String> deliveryOptionArrayAdapter = null,deliveryTypeArrayAdapter = null;
	/**
	 * Current spinner choices; selectedDeliveryOption is null while the placeholder at position 0
	 * is selected.
	 */
	public OptionType selectedDeliveryOption = null,selectedDeliveryType = null;
	xRefTable xRefTableObject = null;
	public Country selectedCurrencyCountry = null;
    MyInfo myInfo;
	/**
	 * Shared by load, save and delete: each request puts a new dialog here, and its handler
	 * dismisses whatever this field holds when the reply arrives.
	 */
	ProgressDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The Holo theme must be set before super.onCreate and setContentView, so that older
		// builds inflate the layout with it.
		if(CommonMethods.isBuildBelowLollipop())
		{
		    setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
		}

		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.activity_add_product_v19);
		Logger.writeErrorLog(this, this.getClass().getSimpleName() + ": class started");
		
		// Extras are read before init because init uses csDeliveryType, the charge strings and
		// csProductName to set labels, prefill fields and hide the delete button. The intent must
		// carry extras, since getExtras is used without a null check.
		Bundle extras = getIntent().getExtras();
		csBusinessID = extras.getString("csBusinessID");
		csBusinessName = extras.getString("csBusinessName");
		csProductID = extras.getString("csProductID");
		csProductName = extras.getString("csProductName");
		isFromView = extras.getBoolean("isFromView", false);
		csDeliveryOption = extras.getString("csDeliveryOption");
		csDeliveryType = extras.getString("csDeliveryType");
		csCountryWideCharges = extras.getString("csCountryWideCharges");
		csInternationalCharges = extras.getString("csInternationalCharges");
		
		init();

		// Runs after init because it passes myContext, which init assigns.
		navigationBarInit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The settings item is consumed with no action; every other item gets the default
		// handling.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) 
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() 
	{
		// When this activity is alone in its task, going back would leave the app, so a
		// confirmation dialog is shown instead of the default behaviour.
		if (this.myContext.isTaskRoot()) 
		{
	    	Log.e(AppConstants.TAG, "This is root activity");
	    	exitMessage();
	    } 
		else 
		{
	        super.onBackPressed();
	    }
	}
	
	public void exitMessage()
	{
		try
		{
			// Yes finishes the activity and No only closes the dialog; an error while building the
			// dialog is printed and otherwise ignored.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			alertDialogBuilder.setMessage(getResources().getString(R.string.id_confirm_exit_message));
			alertDialogBuilder.setTitle(getResources().getString(R.string.id_confirm_exit));
			// set positive button: Yes message
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes),new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog,int id) 
				{
					finish();
					dialog.cancel();
				}
			});
			// set negative button: No message
			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog,int id)
				{
					dialog.cancel();
				}
			});

			alertDialogBuilder.show();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void init()
	{
		// Binds every view, sets labels and prefilled values from the extras, and wires all
		// listeners. The MyInfo, UploadFile and xRefTable helpers are created here with this
		// activity as their context.
		myContext = this;
		text_title = (TextView) findViewById(R.id.textTitle);
		text_country_wide_charges = (TextView) findViewById(R.id.text_country_wide_charges);
		text_world_wide_charges = (TextView) findViewById(R.id.text_world_wide_charges);
		text_close_stock_on_hand = (TextView) findViewById(R.id.text_close_stock_on_hand);
		text_open_stock_on_hand = (TextView) findViewById(R.id.text_open_stock_on_hand);
		text_qty_sold = (TextView) findViewById(R.id.text_qty_sold);
		
		text_add_photo = (TextView) findViewById(R.id.text_add_photo);
		edit_product_name = (EditText) findViewById(R.id.edit_product_name);
		edit_product_description = (EditText) findViewById(R.id.edit_product_description);
		edit_delivery_instructions = (EditText) findViewById(R.id.edit_delivery_instructions);
		edit_stock_received = (EditText) findViewById(R.id.edit_stock_received);
		edit_product_price = (EditText) findViewById(R.id.edit_product_price);
		edit_product_tax = (EditText) findViewById(R.id.edit_product_tax);
		edit_country_wide_charges = (EditText) findViewById(R.id.edit_country_wide_charges);
		edit_world_wide_charges = (EditText) findViewById(R.id.edit_world_wide_charges);
		profile_image_layout = (LinearLayout) findViewById(R.id.profile_image_layout);
		btn_save_product = (LinearLayout) findViewById(R.id.btn_save_product);
		btn_delete_product = (LinearLayout) findViewById(R.id.btn_delete_product);
		
		
		chk_free_product = (CheckBox) findViewById(R.id.chk_free_product);
		text_currency_name  = (TextView) findViewById(R.id.text_currency_name);
		img_profile = (ImageView) findViewById(R.id.img_profile);
		btn_cancel = (ImageView) findViewById(R.id.btnCancel);
		draggableGridView = (DNDGridView) findViewById(R.id.draggableGridView);
		layout_country_wide_charges = (RelativeLayout) findViewById(R.id.layout_country_wide_charges);
		layout_world_wide_charges = (RelativeLayout) findViewById(R.id.layout_world_wide_charges);
		spinner_delivery_options = (Spinner) findViewById(R.id.spinner_delivery_options);
		spinner_delivery_type  = (Spinner) findViewById(R.id.spinner_delivery_type);
		
		// A delivery type of "2" switches the charge captions to the per-order wording; any other
		// value, including null, gets the per-product wording. The delivery type spinner listener
		// applies the same rule when the user changes the type.
		if(csDeliveryType != null && csDeliveryType.equalsIgnoreCase("2"))
		{
			text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_order));
			text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_order));
		}
		else
		{
			text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_product));
			text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_product));
		}
		
		if(csCountryWideCharges != null && csCountryWideCharges.length() > 0)
			edit_country_wide_charges.setText(csCountryWideCharges);
		
		if(csInternationalCharges != null && csInternationalCharges.length() > 0)
			edit_world_wide_charges.setText(csInternationalCharges);
		
		text_title.setText(this.csBusinessName);
		
		// An empty or missing product name means a new product, so the delete button is hidden.
		if(csProductName == null || csProductName.length() <= 0)
			btn_delete_product.setVisibility(View.GONE);
		btn_save_product.setOnClickListener(this);
		btn_delete_product.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		
		// MyInfo reports back through onGetMyData and onFail, so product loading starts from
		// onGetMyData and not from onCreate.
		myInfo = new MyInfo(myContext);
		myInfo.setListener(myContext);
		
		// Must run before any upload or product load, because addImageInfo and the product handler
		// write into mediaInfoList and notify imageInfoAdapter.
		initGridView();
		
		// Ticking free disables the price field, and the save handler then sends price "0"
		// whatever the field holds; unticking enables the field again.
		chk_free_product.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
			{
				CommonMethods.hideSoftKeyboard(myContext);

				if(isChecked)
				{
					CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PRODUCT", "Free_Option", "Used");
					edit_product_price.setEnabled(false);
				}
				else
				{
					edit_product_price.setEnabled(true);

				}
			}
		});

		// Upload results come back to onImageUploadDone, onFileUploadDone and onFileUploadFailed
		// on this activity.
		uploadFile = new UploadFile(myContext);
		uploadFile.setListener(myContext);

		
		// Records the keyboard input language after each edit of the product name; the latest
		// value is sent as the last argument of addUpdateProduct.
		edit_product_name.addTextChangedListener(new TextWatcher() 
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) 
			{
				csProfileTitleLocal  = CommonMethods.getInputLanguage(myContext);
				Log.e(AppConstants.TAG, "csProfile Title Locale =  "+csProfileTitleLocal);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				csProfileTitleLocal  = CommonMethods.getInputLanguage(myContext);
				Log.e(AppConstants.TAG, "csProfile Title Locale =  "+csProfileTitleLocal);
				
			}
		});

		// While a finger is down on the description box, the parent is told not to intercept
		// touches, so the multi-line field scrolls itself inside the scrolling form; on ACTION_UP
		// the parent regains control. Returning false keeps the normal EditText handling.
		edit_product_description.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				if (view.getId() == R.id.edit_product_description) 
				{
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
					case MotionEvent.ACTION_UP:
						view.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});
		
		// Same scrolling arrangement as the description box, applied to the delivery instructions.
		edit_delivery_instructions.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View view, MotionEvent event) 
			{
				if (view.getId() == R.id.edit_delivery_instructions) 
				{
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK)
					{
					case MotionEvent.ACTION_UP:
						view.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});
		
		// The listener here is empty; country data is read through the static getCountryList in
		// updateSelectedCountry instead.
		xRefTableObject = new xRefTable(myContext);
		xRefTableObject.setListener(new xRefTable.xRefTableListener() 
		{
			
			@Override
			public void onGetXRefData(JSONObject xRefData) 
			{
			
			}
		});
		
		
		// The adapter starts with only the placeholder entry; spinnerForDeliveryOption rebuilds it
		// with the option names and attaches it to the spinner.
		deliveryOptionArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
		
		deliveryOptionArrayAdapter.add(getResources().getString(R.string.id_delivery_availability));
	
		spinner_delivery_options.setSelection(0);
		spinner_delivery_options.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> spinner,View container, int position, long id) {
				
				// Position 0 is the placeholder, so the option list is offset by one; for example,
				// position 3 maps to deliveryOptionList index 2.
				if(position == 0)
				{
					selectedDeliveryOption = null;
					return;
				}
				selectedDeliveryOption = deliveryOptionList.get(position-1);
				// Both charge rows and the type spinner are hidden first, then shown again by
				// option id. "3" shows the country-wide row, "4" the international row and "5"
				// both. The type spinner appears for every id except "1" and "2".
				layout_country_wide_charges.setVisibility(View.GONE);
				layout_world_wide_charges.setVisibility(View.GONE);
				spinner_delivery_type.setVisibility(View.GONE);
				
				if( !selectedDeliveryOption.csOptionID.equalsIgnoreCase("1") && !selectedDeliveryOption.csOptionID.equalsIgnoreCase("2"))
					spinner_delivery_type.setVisibility(View.VISIBLE);

				if(selectedDeliveryOption.csOptionID.equalsIgnoreCase("3"))
				{
					layout_country_wide_charges.setVisibility(View.VISIBLE);
				}
				else if(selectedDeliveryOption.csOptionID.equalsIgnoreCase("4"))
				{
					layout_world_wide_charges.setVisibility(View.VISIBLE);
				}
				else if(selectedDeliveryOption.csOptionID.equalsIgnoreCase("5"))
				{
					layout_country_wide_charges.setVisibility(View.VISIBLE);
					layout_world_wide_charges.setVisibility(View.VISIBLE);
				}
				
				CommonMethods.hideSoftKeyboard(myContext);
			
			}	
			
			@Override
			public void onNothingSelected(AdapterView<?> spinner) 
			{
				CommonMethods.hideSoftKeyboard(myContext);
			
			}
		});
		
		deliveryTypeArrayAdapter = new ArrayAdapter<String>(myContext, android.R.layout.simple_spinner_dropdown_item);
		spinner_delivery_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> spinner,View container, int position, long id) {
				
				// The type spinner has no placeholder, so its position indexes deliveryTypeList
				// directly.
				selectedDeliveryType = deliveryTypeList.get(position);
				
				if(selectedDeliveryType.csOptionID.equalsIgnoreCase("2"))
				{
					text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_order));
					text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_order));
				}
				else
				{
					text_country_wide_charges.setText(getResources().getString(R.string.id_countrywide_delivery_charges_product));
					text_world_wide_charges.setText(getResources().getString(R.string.id_international_delivery_charges_product));
				}
				
				CommonMethods.hideSoftKeyboard(myContext);
			
			}	
			
			@Override
			public void onNothingSelected(AdapterView<?> spinner) 
			{
				CommonMethods.hideSoftKeyboard(myContext);
			}
		});
		
		
	}
	
	public void navigationBarInit()
	{
		// Gets the shared bottom bar object from the application, attaches it to this screen's
		// navigation view, tags its events as ADD_PRODUCT and highlights the home button.
		navigation = findViewById(R.id.navigation);
		BottomNavigationBar  bottomNavigationBar = BottomNavigationBar.get(this.getApplication());
		bottomNavigationBar.navigationBarInit(myContext,navigation);
		bottomNavigationBar.setEventName("ADD_PRODUCT");

		bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eHome);
	}

	@Override
	public void onFail(boolean isShowDailog) 
	{
		// Only closes the progress dialog, and only when the caller asks for it and a dialog is
		// showing.
		if(isShowDailog){
			if(progressDialog != null){
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onGetMyData(JSONObject jsonObject) 
	{
		// The CountryId from the user's data picks the currency label; when the key is missing the
		// id stays empty, and updateSelectedCountry then does nothing.
		String csCountryID = "";
		try 
		{
			if(jsonObject.has("CountryId"))
				csCountryID = jsonObject.getString("CountryId");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		updateSelectedCountry(csCountryID);
		
		// The product is loaded only after the profile data, so the currency label is already set
		// by then. Both ids must be non-null here, since length() is called on them; a new product
		// with an empty id skips the load.
		if(csBusinessID.length() > 0 && csProductID.length() > 0)
		{
			getProductData();
		}
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		// The keyboard is hidden before any button action runs.
		CommonMethods.hideSoftKeyboard(myContext);
		switch (id)
		{
		case R.id.btnCancel:
		{
			CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PRODUCT", "Header_Tab_Bar", "Close");
			finish();
			break;
		}
		case R.id.btn_save_product:
		{
			// Saving needs a registered contact: an empty public or private key shows the
			// registration dialog and stops.
			if(AppConstants.appContact.csPublicKey.length() <= 0 || AppConstants.appContact.csPrivateKey.length() <= 0)
			{
				CommonMethods.showRegisterDialog(myContext);
				return;
			}
			
			if(!CommonMethods.isNetworkAvailable(myContext))
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error),myContext);
				return;
			}
			
			String csName, csDescription,csStockReceived,csProductPrice,csTaxRate,csProductDeliveryInstructions, csOpenstockOnHand;
			String csCountryWideCharges,csInternationalCharges;
			
			csName = edit_product_name.getText().toString().trim();
			csDescription = edit_product_description.getText().toString().trim();
			csProductDeliveryInstructions = edit_delivery_instructions.getText().toString().trim();
			
			csStockReceived = edit_stock_received.getText().toString().trim();
			csProductPrice = edit_product_price.getText().toString().trim();
	
			csOpenstockOnHand = text_open_stock_on_hand.getText().toString().trim();
			csTaxRate = edit_product_tax.getText().toString().trim();
			
			String csDeliveryOption ="";
			if(selectedDeliveryOption != null)
			{
				csDeliveryOption = selectedDeliveryOption.csOptionID;
			}
			
			String csDeliveryType = "";
			if(selectedDeliveryType != null)
			{
				csDeliveryType = selectedDeliveryType.csOptionID;
			}
			
			csCountryWideCharges = edit_country_wide_charges.getText().toString().trim();
			csInternationalCharges = edit_world_wide_charges.getText().toString().trim();
			
			// Required fields are recoloured before validation, so the colours match the current
			// input even when a message stops the save.
			updateRequiredFiled();
			
			// Checks run in order and stop at the first failure. Name and description are checked
			// together, then each alone. Next comes the country-wide charge for options "3" and
			// "5", then the international charge for options "4" and "5".
			if(csName.length() <= 0 && csDescription.length() <= 0)
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), myContext);
				return;
			}
			else if(csName.length() <= 0)
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), myContext);
				return;
			}
			else if(csDescription.length() <= 0)
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), myContext);
				return;
			}
			else if(selectedDeliveryOption != null && (selectedDeliveryOption.csOptionID.equalsIgnoreCase("3") || selectedDeliveryOption.csOptionID.equalsIgnoreCase("5")) && edit_country_wide_charges.getText().toString().trim().length() <= 0)
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_country_wide_charges_missing), myContext);
				return;
			}
			else if(selectedDeliveryOption != null && (selectedDeliveryOption.csOptionID.equalsIgnoreCase("4") || selectedDeliveryOption.csOptionID.equalsIgnoreCase("5")) && edit_world_wide_charges.getText().toString().trim().length() <= 0)
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_international_charges_missing), myContext);
				return;
			}
			
			boolean isFreeProdcut = chk_free_product.isChecked();

			// Leading zeros are stripped: stock "007" becomes "7" and price "0.50" becomes ".50".
			// Price "0" or "000" becomes empty, which fails the next check unless the product is
			// marked free.
			String productStock = csStockReceived.replaceAll("^0*", ""); 
			String productPrice = csProductPrice.replaceAll("^0*", ""); 
			
			if ((productPrice.length() <= 0 ||  productPrice.equalsIgnoreCase("0")) && !isFreeProdcut)
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_required_field_must_valid), myContext);
				return;
			}
			
			
			if(isFreeProdcut)
				productPrice = "0";
			
			// For options that use a charge, the field's untrimmed text replaces the trimmed value
			// read above; other options send the trimmed text as read.
			if(csDeliveryOption.equalsIgnoreCase("3") || csDeliveryOption.equalsIgnoreCase("5"))
				csCountryWideCharges = edit_country_wide_charges.getText().toString();

			if(csDeliveryOption.equalsIgnoreCase("4") || csDeliveryOption.equalsIgnoreCase("5"))
				csInternationalCharges = edit_world_wide_charges.getText().toString();

			CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PRODUCT", "ItemInfo", "Save");
			
			
			addUpdateProduct(csName,csDescription, csDeliveryOption,csDeliveryType,csCountryWideCharges,csInternationalCharges,productStock, productPrice, csTaxRate,csProductDeliveryInstructions,csProfileTitleLocal);
			
			break;

		}
		case R.id.btn_delete_product:
		{
			
			// Deletion also needs a network; the request itself runs only after the user confirms
			// in RemoveProductMessage.
			if(!CommonMethods.isNetworkAvailable(myContext))
			{
				CommonMethods.showMessageBox("", getResources().getString(R.string.id_network_error),myContext);
				return;
			}
			CommonMethods.addActionPerformedEventSectionOnFlurry("ADD_PRODUCT", "ItemInfo", "Deleted");
			RemoveProductMessage();
			break;
		}
		
		}
	}
	
	public void updateSelectedCountry(String csCountryID)
	{
		// An empty id leaves the currency label unchanged. Otherwise the static country list is
		// reloaded and scanned for the first case-insensitive id match, whose currency name is
		// shown; with no match nothing changes.
		if(csCountryID.length() <= 0)
		{
			return;
		}
		else
		{
			countryArrayList = xRefTable.getCountryList(myContext,false);
			for(int index=0;index<countryArrayList.size();index++)
			{
				Country country = countryArrayList.get(index);
				if(country.csCountryID.equalsIgnoreCase(csCountryID))
				{
					selectedCurrencyCountry = country;
					if(selectedCurrencyCountry != null)
					{
						text_currency_name.setText(selectedCurrencyCountry.csCurrencyName);
					}
					break;
				}
			}
		}
	}

	public void showFullScreenImage(int nIndex)
	{
		// Passes the whole slot list and the tapped index. The viewer's returned list comes back
		// through onActivityResult under FULLSCREEN_INTENT and replaces the slots.
		Intent detailIntent = new Intent(myContext, FullScreenImage.class);
		detailIntent.putExtra("imageIndex", nIndex);
		detailIntent.putExtra("mediaInfoList", mediaInfoList);
		detailIntent.putExtra("Title",edit_product_name.getText().toString());
		startActivityForResult(detailIntent, FULLSCREEN_INTENT);
		
	}
	
	public void AddImage()
	{
		// Item 0 picks from the gallery and item 1 uses the camera; isPhoto records the choice so
		// the permission callback can resume the right path.
		CharSequence colors[] = new CharSequence[]{getResources().getString(R.string.id_choose_a_photo), getResources().getString(R.string.id_choose_from_camera)};
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
		
		builder.setItems(colors, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				if(which == 0)
				{
					isPhoto = false;
					TakeStoragePermission();
				}
				else
				{
					isPhoto = true;
					TakePhotoPermission();
				}
					dialog.dismiss();
			}
		});
		builder.setPositiveButton(getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog,int id)
			{
				dialog.cancel();
			}
		});
		builder.show();
	}
	
	public void TakePhotoPermission()
	{
		// Camera permission is checked first. If it is already granted, the flow goes on to the
		// storage check; otherwise the answer arrives in onRequestPermissionsResult with code 100.
		if (ContextCompat.checkSelfPermission(myContext,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) 
        {
			ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.CAMERA}, 100);
        } 
		else
        {
			TakeStoragePermission();
        }
	}
	
	public void TakeStoragePermission()
	{
		// Storage read permission is checked for both paths; once it is granted, code 200 resumes
		// the camera or the gallery according to isPhoto.
		if (ContextCompat.checkSelfPermission(myContext,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) 
        {
			ActivityCompat.requestPermissions(myContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 200);
        } 
		else
        {
			if(isPhoto)
				TakePhoto();
			else
				TakePhotoFromGallery();
        }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
	{
	    // A granted camera request (100) goes straight to TakePhoto without a storage check, and a
	    // granted storage request (200) resumes the path chosen in AddImage. A denial, or an empty
	    // result array, does nothing.
	    switch (requestCode) 
	    {
	        case 100: 
	        {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	            {
	            	TakePhoto();
	            }
	            break;
	        }
	        case 200:
	        {
	        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
	            {
	        		if(isPhoto)
	        			TakePhoto();
	        		else
	        			TakePhotoFromGallery();
	            }
	        	break;
	        }
	    }
	}
	
	public void TakePhotoFromGallery()
	{
		// The chosen image URI comes back in onActivityResult under GALLERY_INTENT.
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(intent,GALLERY_INTENT);
	}
	
	public void TakePhoto()
	{
		try 
		{
			// The output path is kept in csTempCameraImagePath because the camera result does not
			// carry it back. If no file can be created, the camera is not launched.
			File photo= CommonMethods.getPathForCameraImage(this);
			Intent intent =	new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(photo != null) 
			{
				csTempCameraImagePath = photo.getAbsolutePath();
				Uri mImageUri;
				// Older builds pass a plain file URI; newer ones use a FileProvider content URI
				// under the app's provider authority, which must be declared for the app.
				if (CommonMethods.isBuildBelowLollipop()) 
				{
					mImageUri = Uri.fromFile(new File(csTempCameraImagePath));
				} 
				else
				{
					mImageUri = FileProvider.getUriForFile(myContext, "com.ixsavel.workapp.provider", photo);
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT,mImageUri);
				startActivityForResult(intent,PHOTO_INTENT);
			}
		}
		catch (Exception e) 
		{
			// Any failure is only logged; the user sees no message.
			Logger.errorLog("R.id.rlHomeCamera :" + e.getMessage());
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.e(AppConstants.TAG, "Result Code = "+resultCode);
		Log.e(AppConstants.TAG, "requestCode = "+requestCode);

		// Gallery picks are turned into a file path and uploaded directly; nothing is uploaded
		// when the path cannot be resolved.
		if (requestCode == GALLERY_INTENT) 
		{
			if (resultCode == Activity.RESULT_OK) 
			{
				Uri selectedImage = data.getData();
				Bundle bundle = data.getExtras();
				
				String selectedImagePath = CommonMethods.getRealPathFromURI(selectedImage, myContext);
				if (selectedImagePath != null && selectedImagePath.length() > 0)
				{
					uploadFile.uploadImageOrFile(new File(selectedImagePath), AppConstants.PRODUCT, "image/jpg", "",true);

				}
			}
		}
		else if (requestCode ==  PHOTO_INTENT )
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// The camera output is copied into the app cache directory under the same file
				// name, and the original is deleted before the cache copy is uploaded; for
				// example, IMG_1.jpg is uploaded from cacheDir/IMG_1.jpg.
				File nPhotoFile = new File(csTempCameraImagePath);
				String selectedImagePath = myContext.getCacheDir().getAbsolutePath()+"/"+nPhotoFile.getName();
				CommonMethods.copyFile(myContext,csTempCameraImagePath, selectedImagePath);
				nPhotoFile.delete();
				
				if (selectedImagePath != null && selectedImagePath.length() > 0) 
				{
					uploadFile.uploadImageOrFile(new File(selectedImagePath), AppConstants.PRODUCT, "image/jpg", "", true);
				}
			}
		}
		else if(requestCode == FULLSCREEN_INTENT)
		{
			// The viewer returns the slot list, possibly edited, and updateImageList pads or cuts
			// it to MAX_IMAGES.
			ArrayList<MediaInfo> mediaInfoList = (ArrayList<MediaInfo>)data.getSerializableExtra("mediaInfoList");
			updateImageList(mediaInfoList);
		}
		else if(requestCode == CONFIRM_INTENT)
		{
			// Any return from the confirmation screen ends this form with RESULT_OK and isUpdated
			// set, reusing the launching intent as the result.
			Intent returnIntent = getIntent();
			returnIntent.putExtra("isUpdated", true);
			setResult(Activity.RESULT_OK,returnIntent);
			finish();
		}

	}
	
	public void openTitleDialog(final String csImagePath)
	{
		try
		{
			// Asks for an image title, and both buttons upload the image. OK first stores the
			// entered text in csImageTitle; Cancel clears it and hides the keyboard. Errors while
			// building the dialog are shown in a message box.
			final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			AlertDialog.Builder alert	 = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
			
			final EditText input = new EditText(this);
			input.setSingleLine(true);
			alert.setView(input);
			
		    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
		    {
		    	public void onClick(DialogInterface dialog,int whichButton) 
		    	{
		    		String csEnteredValue = input.getText().toString();
		    		csImageTitle = csEnteredValue;
		    		
		    		uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.PRODUCT, "image/jpg", "", true);
		    		dialog.cancel();
		    	}
		    });
		    
		    alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() 
		    {
		    	public void onClick(DialogInterface dialog, int whichButton) 
		    	{
		    		csImageTitle = "";
		    		uploadFile.uploadImageOrFile(new File(csImagePath), AppConstants.PRODUCT, "image/jpg", "", true);
		    		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		    		dialog.cancel();
		    	}
		    });
		    
		    alert.show();
		}
		catch(Exception e)
		{
			CommonMethods.showMessageBox("", e.getMessage(), myContext);
		}
	}

	@Override
	public void onImageUploadDone(JSONObject jsonObject) 
	{
		try 
		{
			// The upload reply must carry all three image URLs, and a missing key is shown in a
			// message box. The new entry starts with index -1, and addImageInfo then gives it its
			// real slot number.
			String csLargeURL = jsonObject.getString("largeImageURL");
			String csMediumURL = jsonObject.getString("mediumImageURL");
			String csSmallURL = jsonObject.getString("smallImageURL");
			csImageTitle = "";
			MediaInfo imageInfo = new MediaInfo(-1,"",csSmallURL,csMediumURL,csLargeURL);
			addImageInfo(imageInfo);
		} 
		catch (JSONException e) 
		{
			CommonMethods.showMessageBox("", e.getMessage(), myContext);
			csImageTitle = "";
		}

	}
	
	@Override
	public void onFileUploadDone(JSONObject jsonObject) 
	{

		
	}

	@Override
	public void onFileUploadFailed() 
	{

		
	}
	
	public void updateDeliveryOption(String csDeliveryOptionID)
	{
		// Selects the option whose id matches, ignoring case. The spinner index is one more than
		// the list index because of the placeholder, so list index 2 selects position 3. An empty
		// or unmatched id leaves the selection unchanged.
		if(csDeliveryOptionID.length() <= 0)
		{
			return;
		}
		else
		{
			for(int index=0;index < deliveryOptionList.size();index++)
			{
				OptionType optionType = deliveryOptionList.get(index);
				if(optionType.csOptionID.equalsIgnoreCase(csDeliveryOptionID))
				{
					selectedDeliveryOption = optionType;
					spinner_delivery_options.setSelection(index+1);
					break;
				}
			}
		}
	}
	

	public void updateDeliveryType(String csDeliveryTypeID)
	{
		// An empty id falls back to the first type, so the list must be non-empty. Otherwise the
		// matching type is selected at the same index, because the type spinner has no
		// placeholder.
		if(csDeliveryTypeID.length() <= 0)
		{
			selectedDeliveryType = deliveryTypeList.get(0);
			spinner_delivery_type.setSelection(0);
			
			return;
		}
		else
		{
			for(int index=0;index<deliveryTypeList.size();index++)
			{
				OptionType optionType = deliveryTypeList.get(index);
				if(optionType.csOptionID.equalsIgnoreCase(csDeliveryTypeID))
				{
					selectedDeliveryType = optionType;
					spinner_delivery_type.setSelection(index);
					break;
				}
			}
		}
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so messages from the
	 * load thread are handled there. what 1 carries the parsed reply and 0 a failure text. The
	 * dialog is dismissed for every message, including the -1 sent for a non-200 status.
	 */
	Handler getProdcutHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			progressDialog.dismiss();
			if (msg.what == 1) 
			{

				try 
				{
					JSONObject jsonObject = (JSONObject) msg.obj;

					// A reply with data holds the product in the first array element. A reply with
					// only result carries a status and, on failure with a code, a reason that is
					// shown.
					if (jsonObject.has("data")) // Get Product
					{
						JSONArray data = jsonObject.getJSONArray("data");
						JSONObject dataObject = data.getJSONObject(0);
						// The business id from the reply replaces the one from the extras, so a
						// later save sends the server's value.
						csBusinessID = dataObject.getString("businessid");
						
						String csName = dataObject.getString("name");
						String csDesctiption = dataObject.getString("description");
						String csDeliveryChargeOptionInd = dataObject.getString("DeliveryChargeOptionInd");
						String csDeliveryTypeOptionID = dataObject.getString("DeliveryChargeTypeId");
						String csCountryArea = dataObject.getString("CountryWideDeliveryChargeAmt");
						String csInternational = dataObject.getString("InternationalDeliveryChargeAmt");
						String csOnHand = dataObject.getString("quantity");
						String csCurrency = dataObject.getString("price");
						String csDeliveryInstruction = dataObject.getString("shipping");
						String csSold = dataObject.getString("sold");
						String csTax = dataObject.getString("TaxRatePerc");
						
						// Charges are shown with two decimals, so 12.5 becomes 12.50. The delivery
						// type is restored only for options that show a charge row (3, 4 or 5).
						updateDeliveryOption(csDeliveryChargeOptionInd);
						if(csDeliveryChargeOptionInd.equalsIgnoreCase("3") || csDeliveryChargeOptionInd.equalsIgnoreCase("5"))
						{
							
							layout_country_wide_charges.setVisibility(View.VISIBLE);
							edit_country_wide_charges.setText(String.format("%.2f", Double.parseDouble(csCountryArea)));
							updateDeliveryType(csDeliveryTypeOptionID);
						}
						
						if(csDeliveryChargeOptionInd.equalsIgnoreCase("4") || csDeliveryChargeOptionInd.equalsIgnoreCase("5"))
						{
							layout_world_wide_charges.setVisibility(View.VISIBLE);
							edit_world_wide_charges.setText(String.format("%.2f", Double.parseDouble(csInternational)));
							updateDeliveryType(csDeliveryTypeOptionID);
						}
						
						
						// An empty quantity or sold count counts as 0. Closing stock is on hand
						// minus sold, so 20 and 5 give 15.
						int nOnHand = 0;
						if(csOnHand.length() > 0)
						{
							nOnHand = Integer.parseInt(csOnHand);
						}
						
						int nSold = 0;
						if(csSold.length() > 0)
						{
							nSold = Integer.parseInt(csSold);
						}
						
						int nCloseStock = nOnHand - nSold; 
						
						edit_product_name.setText(csName);
						edit_product_description.setText(csDesctiption);
						edit_delivery_instructions.setText(csDeliveryInstruction);
						edit_product_price.setText(String.format("%.2f", Double.parseDouble(csCurrency)));
						edit_product_tax.setText(csTax);
						
						text_open_stock_on_hand.setText(csOnHand);
						text_close_stock_on_hand.setText(String.valueOf(nCloseStock));
						text_qty_sold.setText(csSold);
						
						// Only a price string of exactly "0" marks the product free and locks the
						// price field.
						if( csCurrency.equalsIgnoreCase("0"))
						{
							chk_free_product.setChecked(true);
							edit_product_price.setEnabled(false);
						}
						else
						{
							chk_free_product.setChecked(false);
							edit_product_price.setEnabled(true);
						}
						
						
						JSONArray imageArray = new JSONArray();
						if(dataObject.has("images"))
						{
							imageArray = dataObject.getJSONArray("images");
						}
						// The loop stops at the shorter of the image array and the slot list, so
						// at most MAX_IMAGES images are loaded. Each image replaces the
						// placeholder at the same index, and an order field, when present,
						// overrides the default index+1.
						for(int index=0;index<imageArray.length() && index<mediaInfoList.size();index++)
						{
							JSONObject object = imageArray.getJSONObject(index);

							String csTitle = object.getString("title");
							String csImageThumb = object.getString("image_thumb");
							String csImageMedium = object.getString("image_medium");
							String csImageFull = object.getString("image_full");
							String csCoverImage = object.getString("coverimage");
							int nIndex = index+1;
							if(object.has("order"))
								nIndex = object.getInt("order"); // To keep track of image order
							
							if(csTitle == null || csTitle.equalsIgnoreCase("null"))
								csTitle = "";
							
							MediaInfo imageInfo = new MediaInfo(nIndex,csCoverImage,csImageThumb,csImageMedium,csImageFull);

							mediaInfoList.remove(index);
							mediaInfoList.add(index,imageInfo);
						}
						
						imageInfoAdapter.notifyDataSetChanged();
					}
					else if (jsonObject.has("result")) 
					{
						JSONObject result = jsonObject.getJSONObject("result");

						String csStatus = result.getString("status");
						if(!csStatus.equalsIgnoreCase("success"))
						{
							if(result.has("code"))
							{
								String csErrorCode = result.getString("code");
								String csReason = result.getString("reason");

								CommonMethods.showMessageBox("", csReason,myContext);
							}
						}
					}
				} 
				catch (JSONException e) 
				{
					CommonMethods.showMessageBox("", e.getMessage(),myContext);
				}
			}
			else if (msg.what == 0) // Server Failure
			{
				String csServerMessage = (String) msg.obj;
				CommonMethods.showMessageBox("", csServerMessage,myContext);
			}
		}
	};
	
	public void getProductData()
	{
		// The dialog cannot be cancelled, so the user waits until the handler dismisses it.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading),true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The network call runs off the main thread. The body is {data:{id}, lang}, sent
				// with putJSONData to the /apr path of the configured base URL.
				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try
				{
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonData = new JSONObject();
					JSONObject jResult = new JSONObject();
					jsonData.put("id", csProductID);
					
					jsonObject.put("data", jsonData);
					jsonObject.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "get Prodcut Param = " + jsonObject.toString());
					
					AppResponse appResponse = httpAppRequest.putJSONData(
							WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apr", jsonObject.toString(), true);
					int statusCode = appResponse.getStatusCode();
					if (statusCode == 200) 
					{
						// The body is read line by line, joined with the platform line separator
						// and parsed as one JSON object; the reader is closed even if reading
						// fails.
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						final StringBuffer contentBuffer = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						try
						{
							while ((line = reader.readLine()) != null) 
							{
								contentBuffer.append(line + NL);
							}
						}
						finally
						{
							reader.close();
						}
						String json = contentBuffer.toString();
						jResult = new JSONObject(json);
						Log.e(AppConstants.TAG, json);
						// Posting through the handler moves the reply to the main thread, where
						// the handler can touch views.
						getProdcutHandler.obtainMessage(1, jResult).sendToTarget();
					} 
					else 
					{
						getProdcutHandler.sendEmptyMessage(-1);
					}
				} 
				catch (Exception e)
				{

					// Any exception, including a JSON parse error, posts the generic network
					// failure text.
					e.printStackTrace();
					
					String csServerMessage = getResources().getString(R.string.id_network_response_failure);
					getProdcutHandler.obtainMessage(0, csServerMessage).sendToTarget();
				}
			}
		}).start();
	}
	
	public void updateRequiredFiled()
	{
		// All three required fields get the required background first, then each non-empty one
		// turns green. Price uses the same zero-stripping as save, so "000" stays marked required
		// while "0.5" turns green.
		CommonMethods.setViewBackground(edit_product_name, R.drawable.edit_required_box,myContext);
		CommonMethods.setViewBackground(edit_product_description, R.drawable.edit_required_box,myContext);
		CommonMethods.setViewBackground(edit_product_price, R.drawable.edit_required_box,myContext);
	
		if(edit_product_name.getText().toString().trim().length() > 0)
			CommonMethods.setViewBackground(edit_product_name, R.drawable.edit_green_box,myContext);
		
		if(edit_product_description.getText().toString().trim().length() > 0)
			CommonMethods.setViewBackground(edit_product_description, R.drawable.edit_green_box,myContext);
		
		String csPrice = edit_product_price.getText().toString().trim().replaceAll("^0*", "").trim();
		
		if(csPrice.length() > 0)
			CommonMethods.setViewBackground(edit_product_price, R.drawable.edit_green_box,myContext);
	}
	
	public void  addUpdateProduct(final String csName, final String csDescription, final String csDeliveryOption,final String csDeliveryType, final String csCountryWideCharges, final String csInternationalCharges, final String csStockReceived, final String csProductPrice, final String csTaxRate,final String csProductDeliveryInstructions,final String csProfileTitleLocal)
	{
		// Sends the same /apr request as the load, but with every form value. For a new product
		// csProductID is empty and goes out as an empty id; the id in the server's reply is stored
		// afterwards.
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_loading),true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try
				{
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonData = new JSONObject();
					JSONObject jResult = new JSONObject();
					jsonData.put("id", csProductID);
					jsonData.put("businessid", csBusinessID);
					jsonData.put("name",csName);
					jsonData.put("description",csDescription);
					
					jsonData.put("quantity",csStockReceived);
					jsonData.put("shipping",csProductDeliveryInstructions);
					jsonData.put("price",csProductPrice);
					jsonData.put("TaxRatePerc",csTaxRate);
	
					jsonData.put("DeliveryChargeOptionInd",csDeliveryOption);
					jsonData.put("DeliveryChargeTypeId",csDeliveryType);
					jsonData.put("CountryWideDeliveryChargeAmt",csCountryWideCharges);
					jsonData.put("InternationalDeliveryChargeAmt",csInternationalCharges);
					
					// Every slot is posted with its full URL and title in the list's current
					// order, placeholders included. The images key is added only when the list is
					// non-empty, which after initGridView it always is.
					JSONArray postImageArray = new JSONArray();
					for(int index = 0; index < mediaInfoList.size(); index++)
					{
						MediaInfo imageInfo = mediaInfoList.get(index);

						JSONObject object = new JSONObject();
						object.put("url", imageInfo.csMediaFull);
						object.put("title", imageInfo.csMediaTitle);
						object.put("type", "image");
						postImageArray.put(object);
					}
					
					if(postImageArray.length() > 0 )
					{
						jsonData.put("images",postImageArray);
					}
					
					
					jsonObject.put("data", jsonData);
					jsonObject.put("lang", CommonMethods.getLangCode());
					Log.e(AppConstants.TAG, "Add ItemInfo Param =  " + jsonObject.toString());
					
					AppResponse appResponse = httpAppRequest.putJSONData(
							WorkAppApplication.RELEASE_MODE.getBaseURL() + "/apr", jsonObject.toString(), true);
					int statusCode = appResponse.getStatusCode();
					if (statusCode == 200) 
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						final StringBuffer contentBuffer = new StringBuffer("");
						try
						{
							String line = "";
							String NL = System.getProperty("line.separator");
							while ((line = reader.readLine()) != null) 
							{
								contentBuffer.append(line + NL);
							}
						}
						finally
						{
							reader.close();
						}
						String json = contentBuffer.toString();
						Log.e(AppConstants.TAG, json);
						jResult = new JSONObject(json);
						addUpdateProdcutHandler.obtainMessage(1, jResult).sendToTarget();
					} 
					else 
					{
						// A non-200 status posts the generic failure text to the save handler. An
						// exception posts it to the load handler instead, which dismisses the same
						// shared dialog and shows the text.
						Log.e(AppConstants.TAG, "Reason = "
								+ appResponse.getStatusCode());
						addUpdateProdcutHandler.obtainMessage(0, getResources().getString(R.string.id_network_response_failure)).sendToTarget();
					}
				} 
				catch (Exception e)
				{

					e.printStackTrace();
					
					String csServerMessage = getResources().getString(R.string.id_network_response_failure);
					getProdcutHandler.obtainMessage(0, csServerMessage).sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on the main thread like the load handler: what 1 carries the parsed save reply and 0 a
	 * failure text, and the shared dialog is dismissed first.
	 */
	Handler addUpdateProdcutHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try 
				{
					
					JSONObject jsonObject = (JSONObject) msg.obj;
					
					if (jsonObject.has("result")) 
					{
						JSONObject result = jsonObject.getJSONObject("result");

						String csStatus = result.getString("status");
						if(csStatus.equalsIgnoreCase("success"))
						{
							// On success the returned id is stored and the confirmation screen
							// opens. The delivery extras passed to it are this activity's own
							// fields, which hold the values from the launching intent. The
							// screen's return is handled under CONFIRM_INTENT, which finishes this
							// form.
							csProductID = result.getString("id");
							Intent intent = new Intent(myContext,ConfirmProductAdded.class);
							intent.putExtra("csProductID", csProductID);
							intent.putExtra("csProductName", edit_product_name.getText().toString());
							intent.putExtra("csBusinessID", csBusinessID);
							intent.putExtra("csBusinessName", csBusinessName);
							intent.putExtra("csDeliveryOption", csDeliveryOption);
							intent.putExtra("csDeliveryType", csDeliveryType);
							intent.putExtra("csCountryWideCharges", csCountryWideCharges);
							intent.putExtra("csInternationalCharges", csInternationalCharges);
							startActivityForResult(intent, CONFIRM_INTENT);
							
						}
					}
					else if(jsonObject.has("code"))
					{
						// Error replies here carry code and Error at the top level, while the load
						// and delete replies nest them under result.
						String csErrorCode = jsonObject.getString("code");
						String csReason = jsonObject.getString("Error");

						CommonMethods.showMessageBox("", csReason,myContext);
					}
				} 
				catch (JSONException e) 
				{
					CommonMethods.showMessageBox("", e.getMessage(),myContext);
				}
			}
			else if (msg.what == 0) 
			{
				String csServerMessage = (String) msg.obj;
				CommonMethods.showMessageBox("", csServerMessage,myContext);
			}
		}
	};
	
	public void RemoveProductMessage()
	{
		try
		{
			// The message template is filled with the product word through String.format; Yes
			// starts deleteProductData and No only closes the dialog.
			String csTitle = getResources().getString(R.string.id_product);
			String csMessage = String.format(getResources().getString(R.string.id_do_you_want_to_delete_text), csTitle);
			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));

			alertDialogBuilder.setMessage(csMessage);
			alertDialogBuilder.setTitle(getResources().getString(R.string.id_do_you_want_to_delete));
			// set positive button: Yes message
			alertDialogBuilder.setPositiveButton(getResources().getString(R.string.id_yes),new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog,int id) 
				{
					deleteProductData();
					dialog.cancel();
				}
			});
			// set negative button: No message
			alertDialogBuilder.setNegativeButton(getResources().getString(R.string.id_no), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog,int id)
				{
					dialog.cancel();
				}
			});

			alertDialogBuilder.show();
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void deleteProductData()
	{
		progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.id_delete_product),true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				HttpAppRequest httpAppRequest = new HttpAppRequest(myContext);
				try
				{
					String csLang = CommonMethods.getLangCode();
					// The delete call carries everything in its path: the URL-encoded user name
					// and password of the stored contact, the language code and the product id,
					// all appended to /apr.
					String csAPI = "/apr/username/"
							+ URLEncoder.encode(
									AppConstants.appContact.csUserName, "utf-8")
							+ "/password/"
							+ URLEncoder.encode(
									AppConstants.appContact.csPassword) + "/lang/"
							+ csLang+"/id/" +csProductID;
					
					
					AppResponse appResponse = httpAppRequest.deleteJSONData(
							WorkAppApplication.RELEASE_MODE.getBaseURL()+csAPI, true);
					int statusCode = appResponse.getStatusCode();
					if (statusCode == 200) 
					{
						BufferedReader reader = new BufferedReader(new InputStreamReader(appResponse.getContent()));
						final StringBuffer contentBuffer = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						try
						{
							while ((line = reader.readLine()) != null) 
							{
								contentBuffer.append(line + NL);
							}
						}
						finally
						{
							reader.close();
						}
						String json = contentBuffer.toString();
						JSONObject jResult = new JSONObject(json);
						Log.e(AppConstants.TAG, json);
						deleteProductHandler.obtainMessage(1, jResult).sendToTarget();
					} 
					else 
					{
						// A non-200 status sends what -1, which the delete handler uses only to
						// dismiss the dialog; exceptions go through the load handler's failure
						// branch.
						deleteProductHandler.sendEmptyMessage(-1);
					}
				} 
				catch (Exception e)
				{

					e.printStackTrace();
					String csServerMessage = getResources().getString(R.string.id_network_response_failure);
					getProdcutHandler.obtainMessage(0, csServerMessage).sendToTarget();
				}
			}
		}).start();
	}
	
	Handler deleteProductHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) 
		{
			// Runs on the main thread and dismisses the shared dialog before reading the reply; a
			// failed status shows the reason only when a code is present.
			progressDialog.dismiss();
			if (msg.what == 1)
			{
				try 
				{
						JSONObject jObject = (JSONObject) msg.obj;
						if (jObject.has("result")) 
						{
							JSONObject result = jObject.getJSONObject("result");

							String csStatus = result.getString("status");
							if(csStatus.equalsIgnoreCase("success"))
							{
								// After a successful delete, a form opened with isFromView starts
								// the home screen in a new, cleared task; otherwise the caller
								// gets RESULT_OK with isUpdated and this form finishes.
								if(isFromView)
								{
									Intent i = new Intent(myContext, MyHomeActivity.class);
							        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							        myContext.startActivity(i);
								}
								else
								{
									Intent returnIntent = getIntent();
									returnIntent.putExtra("isUpdated", true);
									setResult(Activity.RESULT_OK,returnIntent);
									finish();
								}
							}
							else
							{
								if(result.has("code"))
								{
									String csErrorCode = result.getString("code");
									String csReason = result.getString("reason");
									
									CommonMethods.showMessageBox("", csReason,myContext);
								}
							}
						}
				} 
				catch (JSONException e)
				{
					CommonMethods.showMessageBox("", e.getMessage(),myContext);
				}
			}
			else if (msg.what == 0) 
			{
				String csServerMessage = (String) msg.obj;
				CommonMethods.showMessageBox("", csServerMessage,myContext);
			}
		}
	};

	public void spinnerForDeliveryOption()
	{
		// Rebuilds the adapter as the placeholder followed by each option name in list order,
		// keeping the mapping position = list index + 1 that the listener and updateDeliveryOption
		// rely on.
		deliveryOptionArrayAdapter.clear();
		deliveryOptionArrayAdapter.add(getResources().getString(R.string.id_delivery_availability));
		for(int index=0;index<deliveryOptionList.size();index++)
		{
			OptionType optionType = deliveryOptionList.get(index);
			deliveryOptionArrayAdapter.add(optionType.csOptionName);
		}

		spinner_delivery_options.setSelection(0);
		spinner_delivery_options.setAdapter(deliveryOptionArrayAdapter);
	}
	
	public void spinnerForDeliveryType()
	{
		// Rebuilds the type names in list order. A launching delivery type of "2" preselects
		// position 1, and anything else position 0.
		deliveryTypeArrayAdapter.clear();
		for(int index = 0;index < deliveryTypeList.size();index++)
		{
			OptionType optionType = deliveryTypeList.get(index);
			deliveryTypeArrayAdapter.add(optionType.csOptionName);
		}
		
		spinner_delivery_type.setAdapter(deliveryTypeArrayAdapter);

		if(csDeliveryType != null && csDeliveryType.equalsIgnoreCase("2"))
			spinner_delivery_type.setSelection(1);
		else
			spinner_delivery_type.setSelection(0);
	}
	
	private void initGridView()
	{
		// Fills the slot list with blank placeholders, 6 on phones and 9 when the isTablet
		// resource is true, then attaches a new adapter over that list.
		if(getResources().getBoolean(R.bool.isTablet))
		{
			MAX_IMAGES = 9;
		}
		mediaInfoList.clear();
		for(int index=0;index<MAX_IMAGES;index++)
		{
			MediaInfo info = new MediaInfo();
			mediaInfoList.add(info);
		}

		imageInfoAdapter = new GridImageAdapter(myContext);
		imageInfoAdapter.setCustomArray(mediaInfoList);

		draggableGridView.setAdapter(imageInfoAdapter);
	} 
	
	/**
	 * Keeps the image view and the empty-slot layout of one cell; the position passed in goes to
	 * DNDViewHolder as its id.
	 */
	class ViewHolder extends DNDViewHolder
	{
		ImageView image;
		Object data;
		RelativeLayout layout_image;

		public ViewHolder(int id) 
		{
			super(id);
		}

	}
	
	/**
	 * Draws one cell per slot straight from mediaInfoList; getItem returns null, so callers work
	 * with positions and the list itself.
	 */
	private class GridImageAdapter extends DNDAdapter
	{
		public GridImageAdapter(Context context)
		{
			super(context, R.layout.image_cell);
		}

		@Override
		public int getCount() 
		{
			return mediaInfoList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{

			ViewHolder holder = null;

			if (convertView == null) 
			{
				convertView = View.inflate(this.getContext(), R.layout.image_cell, null);
				holder = new ViewHolder(position);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.layout_image = (RelativeLayout) convertView.findViewById(R.id.layout_image);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A slot counts as filled when its medium path is non-empty. Only filled cells get
			// setUpDragNDrop and show their image, and their index is set to position+1 on each
			// bind, so the saved order follows the grid order. Empty slots show the add layout
			// instead.
			if(mediaInfoList.get(position).csMediumPath.length() > 0)
			{
				setUpDragNDrop(position,convertView);
				Logger.errorLog("DND Adapter Updated");
				
				holder.layout_image.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				mediaInfoList.get(position).nMediaIndex = position+1;
				Logger.errorLog("Position = "+position);
				Logger.errorLog("Image Id = "+mediaInfoList.get(position).nMediaIndex);
				Logger.errorLog("Image URL = "+mediaInfoList.get(position).csMediumPath);
				
				
				CommonMethods.ShowImage(myContext, holder.image
						, mediaInfoList.get(position).csMediumPath);
			}
			else
			{
				holder.layout_image.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
			}
			
			// A new listener is set on every bind, so it uses the current position: an empty slot
			// opens AddImage and a filled one the full-screen viewer.
			convertView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					
					if(mediaInfoList.get(position).csMediumPath.length() <= 0)
					{
						AddImage();
					}
					else
						showFullScreenImage(position);
				}
			});
			return convertView;

		}

		@Override
		public Object getItem(int position) {
			return null;
		}
	}
	
	public void addImageInfo(MediaInfo imageInfo)
	{
		// Replaces the first empty slot with the new image and numbers it from 1; with slots 0 and
		// 1 filled, the image lands in slot 2 with index 3.
		int nIndex = getEmptyIndex();
		imageInfo.nMediaIndex = nIndex+1;
		mediaInfoList.remove(nIndex);
		mediaInfoList.add(nIndex,imageInfo);
		imageInfoAdapter.notifyDataSetChanged();

	}
	
	public int getEmptyIndex()
	{
		// A slot is empty when its thumb is empty. If every slot is filled, the loop ends at the
		// list size and that value is returned.
		int nIndex = 0;
		for(nIndex=0;nIndex<mediaInfoList.size();nIndex++)
		{
			MediaInfo imageInfo = mediaInfoList.get(nIndex);
			if(imageInfo.csMediaThumb.length() <= 0)
			{
				break;
			}
		}

		return nIndex;
	}
	
	public void updateImageList(ArrayList<MediaInfo> imageInfoList)
	{
		// Rebuilds exactly MAX_IMAGES slots: the first entries come from the given list and the
		// rest are new placeholders. With 4 returned images and MAX_IMAGES 6, that gives 4 images
		// and 2 blanks; entries beyond MAX_IMAGES are dropped.
		mediaInfoList.clear();
		
		for(int index =0; index < MAX_IMAGES; index ++)
		{
			if(index < imageInfoList.size() )
			{
				mediaInfoList.add(imageInfoList.get(index));
			}
			else
			{
				MediaInfo imageInfo = new MediaInfo();
				mediaInfoList.add(imageInfo);
			}
		}

		imageInfoAdapter.notifyDataSetChanged();
	}
	
	
	

}
