/*
 * Binds an address-entry layout: a place-search box fed by the Google Places Autocomplete web
 * service, a street field, a postal-code field and a yes/no choice for showing the street address.
 * Call AddressViewInit with the inflated view first. Then call updateAddressInfo to load a saved
 * address, or pass null to fill in the device location through MyGeoLocation. Choosing a
 * suggestion starts placeDetail on a worker thread, which writes coordinates, country, city,
 * state, area and postal code into shared fields that getAddressInfo later packs into an
 * AddressInfo. The isAddressUpdated flag marks text that code has set, so that change neither
 * starts a Places query nor clears the resolved coordinates.
 */
package com.ixsavel.classes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.R;
import com.ixsavel.xRefData.xRefTable;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressView {
	
Context myContext = null;	

View addressView = null;
/**
 * Search box whose text is both the input for Places queries and the display location that
 * getAddressInfo returns.
 */
AutoCompleteTextView auto_location = null;
EditText edit_street_address	= null;
EditText editPostalCode	= null;
ImageView image_yes	= null;
ImageView image_no	= null;

/**
 * When true, updateAddressInfo and placeDetail replace the search text with a composed city, area,
 * state, country line instead of the stored or suggested description.
 */
boolean isChangeForCart	= false;
TextView textStreetAddress	= null;
TextView textLocation	= null;
LinearLayout show_address_layout	= null;
LinearLayout postalCodeLayout	= null;
LinearLayout yes_layout = null;
LinearLayout no_layout = null;
LinearLayout street_address_layout = null;


/**
 * Last suggestion picked from the drop-down; in cart mode placeDetail overwrites its description
 * with the formatted address.
 */
LocationInfo selectedLocationInfo	= null;
// geo locations
public String csCountryId = "";
/**
 * Place ID of the chosen suggestion. A user edit in the search box clears it, and placeDetail
 * compares against it to drop replies for places no longer selected.
 */
String csPlaceID = "";
/**
 * Coordinates kept as strings; empty means no resolved location, which the focus listener uses as
 * its reason to clear the search text.
 */
String csLatitude = "";
String csLongitude = "";	
String csCountry = "";
/**
 * Set only from the country lookup in placeDetail and read only in the cart-mode text built there.
 */
String csCountryName = "";
String csCity = "";
String csState = "";
String csArea  = "";
String csPostalCode = "";

/**
 * Filled by autocomplete and copied into filter results; it is reused between calls, so each call
 * clears it first.
 */
ArrayList<LocationInfo> locationList = new ArrayList<LocationInfo>();
/**
 * True while the search text was last set by code. Starting as true means the first filter pass
 * returns no suggestions and resets the flag, as does any pass right after a programmatic setText.
 */
boolean isAddressUpdated	= true;
boolean isShowStreetAddress = true;

/**
 * Only stores the context; view fields stay null until AddressViewInit runs, so methods that touch
 * views must not be called earlier.
 */
public AddressView(Context context) {
	myContext	= context;
	
}

/**
 * The layout must contain each id looked up here, because the yes/no layouts and the search box
 * are dereferenced immediately to attach listeners.
 */
public void AddressViewInit(View view)
{
	addressView	= view;
	textStreetAddress = (TextView)addressView.findViewById(R.id.textStreetAddress);
	textLocation = (TextView)addressView.findViewById(R.id.textLocation);
	
	auto_location = (AutoCompleteTextView) addressView.findViewById(R.id.auto_location);
	edit_street_address = (EditText) addressView.findViewById(R.id.edit_street_address);
	editPostalCode = (EditText) addressView.findViewById(R.id.editPostalCode);
	
	image_yes = (ImageView) addressView.findViewById(R.id.image_yes);
	image_no = (ImageView) addressView.findViewById(R.id.image_no);
	
	show_address_layout = (LinearLayout) addressView.findViewById(R.id.show_address_layout);
	postalCodeLayout = (LinearLayout) addressView.findViewById(R.id.postalCodeLayout);
	yes_layout = (LinearLayout) addressView.findViewById(R.id.yes_layout);
	no_layout = (LinearLayout) addressView.findViewById(R.id.no_layout);
	
	street_address_layout =  (LinearLayout) addressView.findViewById(R.id.street_address_layout);
	
	
	// Each choice sets the flag and then redraws both radio images to match.
	yes_layout.setOnClickListener(new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			isShowStreetAddress = true;
			updateShowStreetAddressOption();
		}
	});
	
	no_layout.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			isShowStreetAddress = false;
			updateShowStreetAddressOption();
		}
	});
	
	
	// Suggestions come from the inner adapter, whose filter queries Places on the filter's
	// background thread.
	auto_location.setAdapter(new GooglePlacesAutocompleteAdapter(myContext, R.layout.search_location_row));	
	
	
	auto_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {			
			// If the flag is false, the setText below makes the text watcher empty csPlaceID, so
			// the ID is assigned only after it and before placeDetail compares against it.
			selectedLocationInfo = (LocationInfo) parent.getItemAtPosition(position);
			auto_location.setText(selectedLocationInfo.csDescription);			
			auto_location.setSelection(auto_location.getText().toString().length());
			csPlaceID = selectedLocationInfo.csPlaceId;			
			// Coordinates stay empty until the placeDetail reply arrives, so getAddressInfo never
			// pairs the new text with the previous place's position.
			csLatitude = "";
			csLongitude = "";
			placeDetail(selectedLocationInfo.csPlaceId);
		}
	});

	auto_location.addTextChangedListener(new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
			// Text set by code keeps the resolved place and only hides the drop-down; a user edit
			// empties the place ID and coordinates, so the typed text no longer counts as
			// resolved.
			if (isAddressUpdated) {
				auto_location.dismissDropDown();
			}
			else {
				csLatitude = "";
				csPlaceID = "";
				csLongitude = "";	
				
			}
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	});
	
	auto_location.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Leaving the box with neither a place ID nor coordinates discards the text. For
			// example, typing 'Par' and tapping away without picking a suggestion empties the box.
			if (!hasFocus) {
				if (csPlaceID.length() <= 0 && (csLatitude == null || csLatitude.length() <= 0)) {
					auto_location.setText("");
				}
			}
		}
	});
	
	
}


public void hideStreetAddressLayout()
{
	street_address_layout.setVisibility(View.GONE);
}

public void setStreetAddressTitle(String title)
{
	textStreetAddress.setText(title);
}


public void setLocationTitle(String title)
{
	textLocation.setText(title);
}

/**
 * Hides only the yes/no show-street choice; hideStreetAddressLayout hides the street field layout
 * instead.
 */
public void hideStreetOptions()
{
	show_address_layout.setVisibility(View.GONE);
}

public void showPostalCodeOptions()
{
	postalCodeLayout.setVisibility(View.VISIBLE);
}

/**
 * Snapshots the current fields. Coordinates are empty strings while no place is resolved or a
 * placeDetail reply is pending, the street text is trimmed and the location is the raw search
 * text.
 */
public AddressInfo getAddressInfo()
{
	AddressInfo addressInfo	= new AddressInfo(csLatitude, csLongitude, edit_street_address.getText().toString().trim(), 
		 auto_location.getText().toString(), isShowStreetAddress)	;
	
	addressInfo.csState = csState;
	addressInfo.csCountry = csCountry;
	addressInfo.csCity = csCity;
	addressInfo.csArea = csArea;
	addressInfo.csPostalCode = csPostalCode;
	
	return addressInfo;
}

/**
 * Only repaints the two radio images from isShowStreetAddress, so callers set the flag first.
 */
public void updateShowStreetAddressOption()
{
	if (isShowStreetAddress) {
		image_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
		image_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
	}
	else {
		image_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, myContext));
		image_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, myContext));
	}
}


/**
 * A non-null address is loaded into the fields and views. Null clears everything, sets the street
 * choice to no and starts an asynchronous device geolocation lookup.
 */
public void updateAddressInfo(AddressInfo address)
{
	if (address != null) {
		csLatitude = address.csLatitude;
		csLongitude = address.csLongitude;
		
		csArea = address.csArea;
		csCity = address.csCity;
		csCountry = address.csCountry;
		csState = address.csState;
		// A null postal code becomes empty, so setText and later reads always get a string.
		csPostalCode = (address.csPostalCode != null) ?address.csPostalCode : "";
		
		edit_street_address.setText(address.csStreetAddress);
		editPostalCode.setText(csPostalCode);
		// Set before the setText calls below so the text watcher keeps the loaded coordinates and
		// the next filter pass skips the Places query.
		isAddressUpdated	= true;
		if (isChangeForCart) {
			editPostalCode.setText(csPostalCode);
			// Empty area or state is skipped: city Lyon, empty area, state Rhone and country FR
			// give 'Lyon, Rhone, FR'.
			String streetAddress = csCity + (",");
			if (csArea != null  && csArea.length() > 0) {
				streetAddress += " " + csArea + (",");
			}
			
			if (csState != null  && csState.length() > 0) {
				streetAddress += " " + csState + (",");
			}
			streetAddress += " " + csCountry;
			auto_location.setText(streetAddress);
		}
		else {
			auto_location.setText(address.csLocation);
		}
		
		isShowStreetAddress = address.isShowStreetAddress;
		updateShowStreetAddressOption();
	}
	else {
		csLatitude = "";
		csLongitude = "";
		
		csCountry = "";
		csCity = "";
		csState = "";
		csArea = "";
		csPostalCode = "";
		edit_street_address.setText("");
		editPostalCode.setText("");
		auto_location.setText("");
		
		isShowStreetAddress = false;
		updateShowStreetAddressOption();
		
		// Fields stay empty until one of the geolocation callbacks runs.
		initGeoLocation();
	}
}

/**
 * Asks MyGeoLocation for the current place and fills the search box from its reply; if the lookup
 * fails, it falls back to the stored app contact's address.
 */
public void initGeoLocation()
{
	
	MyGeoLocation geoLocation	= new MyGeoLocation(myContext);
	geoLocation.setListener(new MyGeoLocation.MyGeoLocationListener() {
		
		@Override
		public void onGetGeoLocation(JSONObject jsonObject) {
			try
			{
				// A reply with 'location' must carry countryname, statename, city and
				// formatted_address, because getString throws JSONException on a missing key and
				// the exception text is shown in a message box. The displayed text becomes 'city,
				// countryName', and the coordinates come from AppConstants rather than from the
				// JSON.
				if (jsonObject.has("location"))
				{
					JSONObject jsonObj	= jsonObject.getJSONObject("location");
					String countryName	= jsonObj.getString("countryname");
					jsonObj.getString("statename");
					String city			= jsonObj.getString("city");
					String address		= jsonObj.getString("formatted_address");
					
					address	= city + ", " + countryName;
					
					csLatitude = String.valueOf(AppConstants.latitude);
					csLongitude = String.valueOf(AppConstants.longitude);					
					
					// Marked as set by code before setText, as in updateAddressInfo.
					isAddressUpdated	= true;
					auto_location.setText(address);
					edit_street_address.setText("");
					editPostalCode.setText("");
					
				}
				else if(jsonObject.has("Error"))
				{
					jsonObject.getString("code");
					String errorMessage	= jsonObject.getString("Error");
					
					CommonMethods.showMessageBox("", errorMessage, myContext);
				}
				
				
			}
			catch (JSONException e) {
				CommonMethods.showMessageBox("", e.getMessage(), myContext);
			}
		}
		
		@Override
		public void onGetGeoLocationFailed(String result) {
			
			// A non-empty failure text is shown first. Then every address part is copied from
			// AppConstants.appContact.addressInfo, which must be non-null at this point.
			if (result.length() > 0) {
				CommonMethods.showMessageBox("", result, myContext);
			}
			
			isAddressUpdated	= true;
			
			csLatitude  = AppConstants.appContact.addressInfo.csLatitude;
			csLongitude = AppConstants.appContact.addressInfo.csLongitude;
			
			csArea = AppConstants.appContact.addressInfo.csArea;
			csState = AppConstants.appContact.addressInfo.csState;
			csCountry = AppConstants.appContact.addressInfo.csCountry;
			csCity = AppConstants.appContact.addressInfo.csCity;
			csPostalCode = AppConstants.appContact.addressInfo.csPostalCode;
			
			edit_street_address.setText(AppConstants.appContact.addressInfo.csStreetAddress);
			auto_location.setText(AppConstants.appContact.addressInfo.csLocation);
		}
	});
	geoLocation.getGeoLocation();
}

/**
 * Drop-down adapter backed by resultList, which each published filter result replaces whole;
 * getCount and getItem read only that list, not ArrayAdapter's own item store.
 */
class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable {

    private ArrayList<LocationInfo> resultList;

    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        // Zero until the first non-null result is published.
        return resultList != null ? resultList.size() : 0;
    }

    @Override
    public LocationInfo getItem(int position) {
    	
        // Positions past the end yield null instead of throwing.
        return position < resultList.size() ? resultList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and sets only the description text.
        View row = LayoutInflater.from(getContext()).inflate(R.layout.search_location_row, parent, false);
        TextView locationDecription = (TextView) row.findViewById(R.id.location_description);       
        LocationInfo locationInfo = (resultList.size() > position) ?resultList.get(position) :null;
        if (locationInfo != null) {
        	locationDecription.setText(locationInfo.csDescription);
        }
        
        return row;
    }
    @Override
    public Filter getFilter() {
        // performFiltering runs on the filter's worker thread, so autocomplete's blocking HTTP
        // call stays off the UI thread; publishResults runs on the UI thread.
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                
                // A pass triggered by text set in code is consumed here. The flag is reset and an
                // empty result returned, so no Places request is made and later edits count as
                // typing.
                if (isAddressUpdated) {
                	isAddressUpdated	= false;
                	return filterResults;
                }
                
                if (constraint != null) {
                    // Retrieve the autocomplete results.
                	autocomplete(constraint.toString());
                	// The adapter takes a copy of locationList, so the next autocomplete
                	// call does not change what is shown.
                	ArrayList<LocationInfo> filteredList = new ArrayList<LocationInfo>(locationList);

                    // Assign the data to the FilterResults
                    filterResults.values = filteredList;
                    filterResults.count = filteredList.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Empty results have null values, so resultList keeps its previous list, while a
                // zero count still invalidates the data set.
                if (results != null && results.values != null) {
                    resultList = (ArrayList<LocationInfo>) results.values;
                }
                if (results != null && results.count > 0) {
                	notifyDataSetChanged();
                }
                else {
                	notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}

//---------Auto Completing Places---------//

public void autocomplete(String input)
{
	// Blocking call made from performFiltering. The shared list is cleared first, so a failed
	// request leaves it empty rather than stale.
	locationList.clear();
	
    HttpURLConnection conn = null;
    StringBuilder jsonResults = new StringBuilder();
    int i;
    String googleMapKey = "YOUR_GOOGLE_MAPS_API_KEY";        

    try {
            // Input is URL-encoded as UTF-8, so 'New York' becomes '&input=New+York'.
            String encodeString	= "&input=" + URLEncoder.encode(input, "utf8");
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=" + googleMapKey + encodeString);
            
            // the API key is masked in the log output
            System.out.println("URL: "+sb.toString().replace(googleMapKey, "***"));
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            // Reads the whole body in 1024-char chunks using the platform default charset.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
            }
    } catch (MalformedURLException e) {
            Logger.errorLog("Error processing Places API URL");
    } catch (IOException e) {
            Logger.errorLog("Error connecting to Places API");
    } finally {
            if (conn != null) {
                    conn.disconnect();
            }
    }
    
    try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // Each prediction must have description and place_id; a missing key throws and ends
            // the loop, keeping the entries already added.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            for ( i= 0; i<predsJsonArray.length(); i++) {
            	String description	= predsJsonArray.getJSONObject(i).getString("description");
            	String placeID		=  predsJsonArray.getJSONObject(i).getString("place_id");
            	LocationInfo locationInfo = new LocationInfo(description, placeID);
                locationList.add(locationInfo);
            }
    } catch (JSONException e) {
    	 Logger.errorLog("Cannot process JSON results" + e.getMessage());
    }
}

	/**
	 * Fetches a place's details on a new thread and writes the resolved parts into the shared
	 * fields. Calls can overlap, and the place-ID check below discards replies for places no
	 * longer selected.
	 */
	public void placeDetail(final String PlaceID) {

		Thread obj = new Thread() 
		{
			public void run() 
			{
				// Fetching follows autocomplete: a network failure leaves the body empty, and the
				// resulting JSONException is logged with the fields unchanged.
				StringBuilder jsonResults = new StringBuilder();
				HttpURLConnection conn = null;
				int i;
				String googleMapKey = "YOUR_GOOGLE_MAPS_API_KEY";

				try {
					StringBuilder sb = new StringBuilder(
							"https://maps.googleapis.com/maps/api/place/details/json?key="
									+ googleMapKey + "&placeid="
									+ URLEncoder.encode(PlaceID, "utf8"));
					// the API key is masked in the log output
					System.out.println("URL: " + sb.toString().replace(googleMapKey, "***"));
					URL url = new URL(sb.toString());
					conn = (HttpURLConnection) url.openConnection();
					InputStreamReader in = new InputStreamReader(
							conn.getInputStream());

					// Load the results into a StringBuilder
					int read;
					char[] buff = new char[1024];
					while ((read = in.read(buff)) != -1) {
						jsonResults.append(buff, 0, read);
					}
				} catch (MalformedURLException e) {
					Logger.errorLog("Error processing Places API URL");
				} catch (IOException e) {
					Logger.errorLog("Error connecting to Places API");
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}

				try {
					// Create a JSON object hierarchy from the results
					Logger.errorLog("Place Detail JSON Result"
							+ jsonResults.toString());
					JSONObject jsonObj = new JSONObject(jsonResults.toString());
					// The reply must contain result.geometry.location and
					// result.address_components; any missing key aborts the whole update.
					jsonObj	= jsonObj.getJSONObject("result");
					JSONObject jsonLocationObj = jsonObj.getJSONObject("geometry");
					jsonLocationObj = jsonLocationObj.getJSONObject("location");
					
					JSONArray add_component = jsonObj.getJSONArray("address_components");
					
					
					// ignore the result if another place has been selected meanwhile
					if (csPlaceID.equalsIgnoreCase(PlaceID)) {
						csLatitude = jsonLocationObj.getString("lat");
						csLongitude= jsonLocationObj.getString("lng");						
						// All parts are reset first, so components absent from the reply end up
						// empty instead of keeping the previous place's values; csCountryName is
						// not reset.
						csCountry = "";
						csArea = "";
						csState = "";
						csPostalCode = "";						
						csCity = "";
						
						// A component typed ['sublocality_level_1','sublocality','political']
						// fails the first three checks on its first type and is taken as the area,
						// while ['postal_code'] falls through to the last branch.
						for (i = 0; i < add_component.length(); i++) {
							JSONObject adr = add_component.getJSONObject(i);
							// Only the first type of each component is checked, except for the area.
							String typeofadd = adr.getJSONArray("types").getString(0);
							if (typeofadd.equals("country")) {
								String oneCodeStr = adr.getString("short_name");
								// Maps short_name to a Country through xRefTable; with no match,
								// csCountry stays empty and csCountryName keeps its old value.
								Country country = xRefTable.getCountryIso3Code(myContext, oneCodeStr);
								if (country != null) {
									csCountry = country.csCountryCode;
									csCountryName = country.csCountryName;
								}
							}
							else if (typeofadd.equals("locality")) {
								csCity = adr.getString("long_name");
							}
							else if (typeofadd.equals("administrative_area_level_1")) {
								csState = adr.getString("long_name");
							}
							else if (hasType(adr.getJSONArray("types"), "sublocality_level_1")) {
								csArea = adr.getString("long_name");
							}
							else if (typeofadd.equals("postal_code")) {
								csPostalCode = adr.getString("long_name");
							}
						}
					}
					
					// This block runs only while the place ID still matches.
					if (isChangeForCart && csPlaceID.equalsIgnoreCase(PlaceID)) {

						// formatted_address is required here, and it replaces the picked
						// suggestion's description.
						final String address = jsonObj.getString("formatted_address");
						selectedLocationInfo.csDescription = address;
						// The Handler is bound to the main looper, so handleMessage runs on the UI
						// thread and may touch views; it reads the fields when it runs, not when
						// the message is posted.
						Handler handleLoadAddress = new Handler(Looper.getMainLooper()) {
							@Override
							public void handleMessage(Message msg) {
								// Set first so the new text neither clears the coordinates nor
								// starts a Places query. With city Lyon, empty area, state Rhone
								// and name France, the text becomes 'Lyon, Rhone, France'.
								isAddressUpdated = true;
								editPostalCode.setText(csPostalCode);
								String streetAddress = csCity + (",");
								if (csArea != null && csArea.length() > 0) {
									streetAddress += " " + csArea + (",");
								}
								if (csState != null && csState.length() > 0) {
									streetAddress += " " + csState + (",");
								}
								streetAddress += " " + csCountryName;
								auto_location.setText(streetAddress);
								auto_location.setSelection(auto_location.getText().toString().length());
							}
						};
						handleLoadAddress.sendEmptyMessage(1);
					}
					
						
				} catch (JSONException e) {
					Logger.errorLog("Cannot process JSON results"
							+ e.getMessage());
				}

			}

		};
		// The thread is not joined, so this method returns at once and getAddressInfo sees the new
		// values only after the reply has been parsed.
		obj.start();

	}
	
	
	
	/**
	 * Scans every entry of types; an empty array returns false.
	 */
	private boolean hasType(JSONArray types, String type) throws JSONException {
		for (int t = 0; t < types.length(); t++) {
			if (types.getString(t).equals(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Set this before loading an address or picking a place, because updateAddressInfo and
	 * placeDetail read it at that moment.
	 */
	public void setAddressChangesForCart(boolean isChange)
	{
		isChangeForCart	= isChange;
	}
	
	/**
	 * Requests focus for the street address field.
	 */
	public void setFocusAutoCompleteText()
	{
		edit_street_address.requestFocus();
	}

}
