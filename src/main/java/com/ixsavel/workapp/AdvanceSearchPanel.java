/*
 * Runs an advanced search side panel: it binds the panel's widgets, keeps the chosen sort mode,
 * price order and distance in fields, and on the search button builds a Search and passes it to
 * the registered navigationPanelClickListener. The constructor only stores the context, root view,
 * earlier Search and search type. navigationPanelInit must run before populateSearch or any click,
 * since it looks up every widget and fills both spinners. Typing in the location box goes through
 * the adapter's filter, which calls autocomplete to fill locationList from the Places autocomplete
 * service. Picking a suggestion calls placeDetail, whose own thread replaces csLatitude and
 * csLongitude with that place's coordinates.
 */
package com.ixsavel.workapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.Search;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvanceSearchPanel implements View.OnClickListener {
	View			screenView;
	Context			myContext;
	EditText 		edit_keyword;
	ImageView 		navigation_advance_search;
	AutoCompleteTextView 	edit_location;
	LinearLayout			price_fresh_separator, dis_price_separator, btn_search;
	TextView		text_distance, text_price, text_freshest;
	EditText		text_min_price, text_max_price;
	Spinner			spinner_distance, spinner_order_by;
	/**
	 * Both stay null until navigationPanelInit creates them; SpinnerForDistance and
	 * SpinnerForOrderBy then clear and refill them.
	 */
	ArrayAdapter<String> 	distanceAdapter = null, orderByAdapter = null;; 
	/**
	 * Shared by autocomplete, which clears and refills it, and the adapter's filter, which copies
	 * it after each autocomplete call.
	 */
	ArrayList<LocationInfo> 	locationList = new ArrayList<LocationInfo>();
	/**
	 * Set only when the user picks a suggestion; onClick reads its place id when it builds the
	 * Search.
	 */
	LocationInfo 		selectedLocationInfo = null;
	ProgressDialog 		progressDialog;
	CheckBox 		chk_world_wide, chk_saved_search;
	/**
	 * The coordinates start from AppConstants in navigationPanelInit, may be replaced by
	 * populateSearch and later by placeDetail's thread. onClick declares its own local csPlaceID
	 * rather than reading this field.
	 */
	String 			csPlaceID = "", csLatitude = "", csLongitude = "";
	RelativeLayout		orderBy_layout, within_layout;
	
	/**
	 * Must be set through setListener before the search or header icon is clicked, because onClick
	 * calls it with no null check.
	 */
	private navigationPanelClickListener navigationListener=null;
	
	ArrayList<String> distancePopupList = new ArrayList<String>();
	ArrayList<String> OrderByPopupList = new ArrayList<String>();
		
	/**
	 * csOrderBy is "asc" for order spinner position 0 and "desc" otherwise. csDistance is the
	 * number before the first space of the chosen distance label, with "0" meaning no filter.
	 * SortOption holds AppConstants DISTANCE, PRICE or FRESHEST once a TapOn method has run.
	 */
	String csSearchID = "", csSearchType = "", SortOption = "", csOrderBy = "asc", csDistance = "0";
	/**
	 * Starts as the Search given to the constructor; onClick replaces it with each newly built
	 * search.
	 */
	Search search;

	/**
	 * Only stores its arguments; no view is looked up until navigationPanelInit.
	 */
	public AdvanceSearchPanel(Context context, View view, Search sch, String SearchType)
	{
		myContext = context;
		screenView = view;
		csSearchType = SearchType;
		search = sch;
	}
	
	/**
	 * Looks up every widget in screenView, wires the click, check and selection listeners, fills
	 * both spinners and ends with distance as the active sort. It must run once before
	 * populateSearch or onClick, since both use the fields it sets.
	 */
	public void navigationPanelInit() {
		
		navigation_advance_search = (ImageView) screenView.findViewById(R.id.navigation_advance_search); 
		orderBy_layout = (RelativeLayout) screenView.findViewById(R.id.orderBy_layout);
		within_layout = (RelativeLayout) screenView.findViewById(R.id.within_layout);
		btn_search = (LinearLayout) screenView.findViewById(R.id.btn_search);
		spinner_distance = (Spinner) screenView.findViewById(R.id.spinner_distance);
		spinner_order_by = (Spinner) screenView.findViewById(R.id.spinner_order_by);
		edit_location= (AutoCompleteTextView) screenView.findViewById(R.id.edit_location);
		edit_keyword = (EditText) screenView.findViewById(R.id.edit_keyword);
		text_min_price = (EditText) screenView.findViewById(R.id.text_min_price);
		text_max_price = (EditText) screenView.findViewById(R.id.text_max_price);
		text_distance = (TextView) screenView.findViewById(R.id.text_distance);
		text_price= (TextView) screenView.findViewById(R.id.text_price);
		text_freshest= (TextView) screenView.findViewById(R.id.text_freshest);
		chk_world_wide = (CheckBox) screenView.findViewById(R.id.chk_world_wide);
		chk_saved_search = (CheckBox) screenView.findViewById(R.id.chk_saved_search);
		dis_price_separator= (LinearLayout) screenView.findViewById(R.id.dis_price_separator);
		price_fresh_separator= (LinearLayout) screenView.findViewById(R.id.price_fresh_separator);
		
		// The default text and coordinates come from AppConstants, so a search run without picking
		// a suggestion uses them.
		edit_location.setText(AppConstants.locationAddress);
		csLatitude = String.valueOf(AppConstants.latitude);
		csLongitude = String.valueOf(AppConstants.longitude);
		
		navigation_advance_search.setOnClickListener(this);
		btn_search.setOnClickListener(this);
		text_distance.setOnClickListener(this);
		text_price.setOnClickListener(this);
		text_freshest.setOnClickListener(this);
		
		// The two checkboxes only report being checked through CommonMethods; onClick reads their
		// state when the search is built.
		chk_saved_search.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					CommonMethods.addActionPerformedEventSectionOnFlurry("ADVANCED_SEARCH_SLIDE_MENU", "Search_Criteria", "Saved_Search");
			}
		});
		
		chk_world_wide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
					CommonMethods.addActionPerformedEventSectionOnFlurry("ADVANCED_SEARCH_SLIDE_MENU", "World_Wide_Result", "Request");
			}
		});
		
		edit_location.setAdapter(new GooglePlacesAutocompleteAdapter(myContext, R.layout.search_location_row));
		edit_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The row item is the LocationInfo that the adapter's getItem returns. Moving the
				// cursor to the end keeps the full description visible. placeDetail runs on its
				// own thread, so the coordinates change only after its network call ends.
				selectedLocationInfo = (LocationInfo) adapterView.getItemAtPosition(position);
				edit_location.setText(selectedLocationInfo.csDescription);
				edit_location.setSelection(edit_location.getText().toString().length());
				csPlaceID = selectedLocationInfo.csPlaceId;
				placeDetail(selectedLocationInfo.csPlaceId);
			}
		});

		// The adapter must exist before SpinnerForOrderBy runs, because that method clears and
		// fills it.
		orderByAdapter =new ArrayAdapter<String>(myContext,android.R.layout.simple_spinner_dropdown_item);
		SpinnerForOrderBy();
		spinner_order_by.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {   	   
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {	
				((TextView) spinner_order_by.getSelectedView().findViewById(android.R.id.text1)).setTextColor(Color.BLACK);
				// Position 0 is the low-to-high label that SpinnerForOrderBy adds first, so it
				// maps to "asc", and position 1 maps to "desc".
				if(pos == 0)
					csOrderBy = "asc";
				else
					csOrderBy = "desc";
				CommonMethods.addActionPerformedEventSectionOnFlurry("ADVANCED_SEARCH_SLIDE_MENU", "Price_Range", "Used");
			}	
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
		
		distanceAdapter =new ArrayAdapter<String>(myContext,android.R.layout.simple_spinner_dropdown_item);
		SpinnerForDistance();
		spinner_distance.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {   	   
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long arg3) {	
				
				// The try covers only the colour change on the selected row's text view; the
				// distance is still read afterwards.
				try {
					((TextView) spinner_distance.getSelectedView().findViewById(android.R.id.text1)).setTextColor(Color.BLACK);	
				}catch(Exception e) {
						
				}				
				// For example, position 5 is "25 " plus the id_kilometer text, and splitting on
				// the space gives "25". Position 0 is the no-filter item, which maps to "0".
				if(pos > 0){
					String str_distance = distanceAdapter.getItem(pos);
					csDistance = str_distance.split(" ")[0];					
				}
				else { // no filter
					csDistance = "0";
				}
			}	
			public void onNothingSelected(AdapterView<?> parent) {	}
		});
		
		// Makes distance the starting sort, so the within row shows and the order row hides.
		TapOnDistance();		
	}
	
	/**
	 * Does nothing when search is null. Otherwise it copies the stored fields into the widgets and
	 * state and restores the sort toggle. The widgets must already be bound by
	 * navigationPanelInit.
	 */
	public void populateSearch() {
		if(search != null) {
			edit_keyword.setText(search.csQuery);
			edit_location.setText(search.csLocation);
			csLatitude = search.csLatitude;
			csLongitude = search.csLongitude;
			text_max_price.setText(search.maxPrice);
			text_min_price.setText(search.minPrice);
			csSearchID = search.csSearchID;
			SortOption = search.csSortType;
			csOrderBy = search.csOrder;
			csSearchType = search.csSearchType;
			// The stored number is kept as is. loadDistance gets it with a space and the
			// id_kilometer text, such as "25 " plus that text, so it matches the spinner items.
			csDistance = String.valueOf(search.distance);
			
			// The checks ignore case. A SortOption matching none of the three leaves the toggles
			// as navigationPanelInit set them.
			if(SortOption.equalsIgnoreCase(AppConstants.DISTANCE)) {
				TapOnDistance();
				loadDistance(csDistance.equals("0") ? csDistance : csDistance + " " + myContext.getResources().getString(R.string.id_kilometer));
			}
			else if(SortOption.equalsIgnoreCase(AppConstants.PRICE)) {
				TapOnPrice();
				// "asc" in any case selects low to high at position 0; any other value selects
				// position 1.
				if(csOrderBy.equalsIgnoreCase("asc"))
					spinner_order_by.setSelection(0);
				else
					spinner_order_by.setSelection(1);
			}
			else if(SortOption.equalsIgnoreCase(AppConstants.FRESHEST)) {
				TapOnFreshest();
			}			
		}
	}
	
	/**
	 * Takes either "0" or a full spinner label. It scans the items in order and selects the first
	 * one whose text matches, ignoring case; for example "25 " plus the id_kilometer text selects
	 * index 5. A label that matches no item leaves the selection unchanged.
	 */
	public void loadDistance(String distance) {        
		
        if (!distance.equalsIgnoreCase("0")){
	        for(int i = 0; i < distanceAdapter.getCount(); i++)
	        {
	        	if (distance.equalsIgnoreCase(distanceAdapter.getItem(i))) {
					spinner_distance.setSelection(i);
					break;
	        	}
	        }
        }
        else { // no filter
            spinner_distance.setSelection(0); 
        }
    }
	
	public void setListener(navigationPanelClickListener listener)
	{
		navigationListener=listener;
	}

	/**
	 * onSearchButtonClick receives the Search built in onClick; onAdvanceSearchButtonClick is
	 * raised by the header icon.
	 */
	public interface navigationPanelClickListener extends EventListener
	{
		void onSearchButtonClick(Search search);
		void onAdvanceSearchButtonClick();
	}

	/**
	 * Chooses the action by the clicked view's id: the header icon, the search button, or one of
	 * the three sort toggles.
	 */
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.navigation_advance_search:
			navigationListener.onAdvanceSearchButtonClick();
		break;
		case R.id.btn_search:
			CommonMethods.addActionPerformedEventOnFlurry("ADVANCED_SEARCH_SLIDE_MENU", "Press_Search_Button");
			String csKeyword = edit_keyword.getText().toString();
			String csLocation = edit_location.getText().toString();
			// Empty unless a suggestion was picked.
			String csPlaceID = "";
			if(selectedLocationInfo != null) {
				csPlaceID = selectedLocationInfo.csPlaceId;
			}				
            // Both checkboxes become "1" or "0" strings for the Search.
            String csWorldWide = (chk_world_wide.isChecked())? "1" : "0";
            String csResultType = (chk_saved_search.isChecked())? "1" : "0";
            // An empty price field counts as "0". For example, min "50" with an empty max gives
            // Max_Price "0"; 50 > 0 shows the message and no search is sent.
            String Max_Price = "0", Min_Price = "0";
            if(text_max_price.getText().toString().length() > 0) {
            	Max_Price = text_max_price.getText().toString();
            }
            if(text_min_price.getText().toString().length() > 0) {
            	Min_Price = text_min_price.getText().toString();
            }
            String csSortType = SortOption; 
            String csOrderBy = this.csOrderBy;
            String csDistance = this.csDistance;
            
            if(Double.parseDouble(Min_Price) > Double.parseDouble(Max_Price))
            {
            	CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_maxprice_should_be_greater_than_minprice), myContext);
            	return;
            }
            // The new Search stays in the search field, so a later populateSearch call would
            // restore these values.
            search = new Search(csSearchID, csKeyword, csLocation, csSearchType, csLatitude, csLongitude, Max_Price, Min_Price, csSortType, csDistance, csOrderBy, csWorldWide, csResultType, csPlaceID);
            navigationListener.onSearchButtonClick(search);	
		break;
		// Each sort toggle reports its use through CommonMethods and then switches the panel to
		// that mode.
		case R.id.text_distance:
		CommonMethods.addActionPerformedEventSectionOnFlurry("ADVANCED_SEARCH_SLIDE_MENU", "Sort_Order", "Distance_Used");
			TapOnDistance();
			break;
		case R.id.text_price:
		CommonMethods.addActionPerformedEventSectionOnFlurry("ADVANCED_SEARCH_SLIDE_MENU", "Sort_Order", "Price_Used");
			TapOnPrice();
			break;
		case R.id.text_freshest:
		CommonMethods.addActionPerformedEventSectionOnFlurry("ADVANCED_SEARCH_SLIDE_MENU", "Sort_Order", "Freshest_Used");
			TapOnFreshest();
			break;
		}
	}
	
	/**
	 * Selects distance: the left toggle gets the selected background and colour, the separator
	 * next to it gets the border colour, and the other separator gets the unselected drawable. The
	 * within row shows and the order row hides.
	 */
	public void TapOnDistance() {
		SortOption = AppConstants.DISTANCE;
		CommonMethods.setViewBackground(text_distance, R.drawable.select_left_search_toggle, myContext);
		CommonMethods.setViewBackground(text_price, R.drawable.un_select_center_search_toggle, myContext);
		CommonMethods.setViewBackground(text_freshest, R.drawable.un_select_right_search_toggle, myContext);
		
		dis_price_separator.setBackgroundColor(CommonMethods.getAppColor(R.color.select_border_color,myContext));
		CommonMethods.setViewBackground(price_fresh_separator, R.drawable.un_select_separator, myContext);
		
		text_distance.setTextColor(CommonMethods.getAppColor(R.color.on_off_select_color, myContext));
		text_price.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
		text_freshest.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
		
		orderBy_layout.setVisibility(View.GONE);		
		within_layout.setVisibility(View.VISIBLE);		
	}
	
	/**
	 * Selects price: the centre toggle is highlighted, so both separators beside it take the
	 * border colour. The order row shows and the within row hides.
	 */
	public void TapOnPrice() {
		SortOption = AppConstants.PRICE;
		CommonMethods.setViewBackground(text_distance, R.drawable.un_select_left_search_toggle, myContext);
		CommonMethods.setViewBackground(text_price, R.drawable.select_center_search_toggle, myContext);
		CommonMethods.setViewBackground(text_freshest, R.drawable.un_select_right_search_toggle, myContext);
		
		dis_price_separator.setBackgroundColor(CommonMethods.getAppColor(R.color.select_border_color,myContext));
		price_fresh_separator.setBackgroundColor(CommonMethods.getAppColor(R.color.select_border_color,myContext));
		
		text_distance.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
		text_price.setTextColor(CommonMethods.getAppColor(R.color.on_off_select_color, myContext));
		text_freshest.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
		
		orderBy_layout.setVisibility(View.VISIBLE);		
		within_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Selects freshest: both option rows hide, but csDistance and csOrderBy keep their last values
	 * and still go into the Search.
	 */
	public void TapOnFreshest() {
		SortOption = AppConstants.FRESHEST;
		CommonMethods.setViewBackground(text_distance, R.drawable.un_select_left_search_toggle, myContext);
		CommonMethods.setViewBackground(text_price, R.drawable.un_select_center_search_toggle, myContext);
		CommonMethods.setViewBackground(text_freshest, R.drawable.select_right_search_toggle, myContext);
		
		price_fresh_separator.setBackgroundColor(CommonMethods.getAppColor(R.color.select_border_color,myContext));
		CommonMethods.setViewBackground(dis_price_separator, R.drawable.un_select_separator, myContext);
		
		text_distance.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
		text_price.setTextColor(CommonMethods.getAppColor(android.R.color.black, myContext));
		text_freshest.setTextColor(CommonMethods.getAppColor(R.color.on_off_select_color, myContext));
		
		orderBy_layout.setVisibility(View.GONE);
		within_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Keeps its own resultList instead of the ArrayAdapter's storage; getCount, getItem and
	 * getView all read that list, which the filter replaces.
	 */
	class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable {
	    private ArrayList<LocationInfo> resultList;
	
	    public GooglePlacesAutocompleteAdapter(Context context, int textViewResourceId) {
	        super(context, textViewResourceId);
	    }
	    
	    @Override
	    public int getCount() {
	        return resultList.size();
	    }
	    
	    @Override
	    public LocationInfo getItem(int position) {
	    	// Returns null for a position past the end or before the first filter pass.
	    	if(resultList != null && resultList.size() > position)
	    		return resultList.get(position);
	    	return null;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater = LayoutInflater.from(getContext());
	        // Each call inflates a new row and fills only its description text.
	        View view = inflater.inflate(R.layout.search_location_row, parent, false);
	        TextView txt = (TextView) view.findViewById(R.id.location_description);
	        LocationInfo info = null;
	    	if(resultList.size() > position) {
	    		info = resultList.get(position);
	    	}
	    	if(info != null) {
	    			txt.setText(info.csDescription);
	    	}
	        return view;
	    }
	    
	    @Override
	    public Filter getFilter() {
	        // Android runs performFiltering on a worker thread and publishResults on the UI
	        // thread, so the blocking network call inside autocomplete stays off the UI thread.
	        Filter filter = new Filter() {
	        	
	            @Override
	            protected FilterResults performFiltering(CharSequence constraint) {
	                FilterResults filterResults = new FilterResults();
	                // Each pass copies the locationList that autocomplete fills, and publishResults
	                // hands the copy to resultList. A null constraint returns empty results, and
	                // publishResults then invalidates the list.
	                if (constraint != null) {
	                    autocomplete(constraint.toString());
	                    ArrayList<LocationInfo> list = new ArrayList<LocationInfo>(locationList);
	                    filterResults.values = list;
	                    filterResults.count = list.size();
	                }
	                return filterResults;
	            }
	            
	            @Override
	            protected void publishResults(CharSequence constraint, FilterResults results) {
	                // A non-empty result makes the view refresh its rows; an empty or missing
	                // result invalidates the list.
	                if (results != null && results.values != null)
	                    resultList = (ArrayList<LocationInfo>) results.values;
	                if (results != null && results.count > 0) {
	                    notifyDataSetChanged();
	                }
	                else {
	                    notifyDataSetInvalidated();
	                }
	            }};
	        return filter;
	    }
	}
	
	/**
	 * Runs in the calling thread and blocks until the response is read. It clears locationList
	 * first, so any failure leaves it empty. A network error is logged and leaves jsonResults
	 * empty, and parsing that empty text throws a JSONException, which is also caught and logged.
	 */
	public void autocomplete(String input) {
		 locationList.clear();
		 
	    HttpURLConnection conn = null;
	    StringBuilder jsonResults = new StringBuilder();
	    try {
	        StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=YOUR_PLACES_API_KEY");
	        // The typed text is URL-encoded as UTF-8 so spaces and symbols arrive as one query
	        // value.
	        String params = "&input=" + URLEncoder.encode(input, "utf8");
	        sb.append(params);
	        URL url = new URL(sb.toString());
	        // the full URL carries the API key, so only the query part is printed
	        System.out.println("URL: "+params);
	        conn = (HttpURLConnection) url.openConnection();
	        InputStreamReader in = new InputStreamReader(conn.getInputStream());
	
	        // Load the results into a StringBuilder
	        int read;
	        // Reads the response in 1024-char chunks until read returns -1 at the end of the
	        // stream.
	        char[] buff = new char[1024];
	        while ((read = in.read(buff)) != -1) {
	            jsonResults.append(buff, 0, read);
	        }
	    } catch (MalformedURLException e) {
	        Log.e(AppConstants.TAG, "Error processing Places API URL", e);
	    } catch (IOException e) {
	        Log.e(AppConstants.TAG, "Error connecting to Places API", e);
	    } finally {
	        if (conn != null) {
	            conn.disconnect();
	        }
	    }
	
	    try {
	    	Log.e(AppConstants.TAG, "Location JSON Result"+jsonResults.toString());
	        // Create a JSON object hierarchy from the results
	        JSONObject jsonObj = new JSONObject(jsonResults.toString());
	        // Each prediction must carry description and place_id; a missing key throws, which
	        // ends the loop and keeps the entries added before it.
	        JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
	
	        // Extract the Place descriptions from the results
	        for (int i = 0; i < predsJsonArray.length(); i++) {
	            String str_Description = predsJsonArray.getJSONObject(i).getString("description");
	            String str_PlaceId = predsJsonArray.getJSONObject(i).getString("place_id");
	            LocationInfo locationObj = new LocationInfo(str_Description, str_PlaceId);
	            locationList.add(locationObj);
	          }
	    } catch (JSONException e) {
	        Log.e(AppConstants.TAG, "Cannot process JSON results", e);
	    }
	}
	
	/**
	 * Starts a new thread for each call and writes csLatitude and csLongitude from that thread. A
	 * network or parse failure is logged and leaves the old coordinates in place.
	 */
	public void placeDetail(final String placeID) {
	    Thread thread = new Thread() {
	        @Override
	        public void run() {

	            HttpURLConnection conn = null;
	    	    StringBuilder jsonResults = new StringBuilder();
	    	    try {
	    	        StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?key=YOUR_PLACES_API_KEY");
	    	        // The picked place's id is URL-encoded and sent as the placeid parameter.
	    	        String params = "&placeid=" + URLEncoder.encode(placeID, "utf8");
	    	        sb.append(params);
	    	        URL url = new URL(sb.toString());
	    	        // the full URL carries the API key, so only the query part is printed
	    	        System.out.println("URL: "+params);
	    	        conn = (HttpURLConnection) url.openConnection();
	    	        InputStreamReader in = new InputStreamReader(conn.getInputStream());
	    	
	    	        // Load the results into a StringBuilder
	    	        int read;
	    	        char[] buff = new char[1024];
	    	        while ((read = in.read(buff)) != -1) {
	    	            jsonResults.append(buff, 0, read);
	    	        }
	    	    } catch (MalformedURLException e) {
	    	        Log.e(AppConstants.TAG, "Error processing Places API URL", e);
	    	    } catch (IOException e) {
	    	        Log.e(AppConstants.TAG, "Error connecting to Places API", e);
	    	    } finally {
	    	        if (conn != null) {
	    	            conn.disconnect();
	    	        }
	    	    }
	    	
	    	    try {
	    	    	Log.e(AppConstants.TAG, "Place Detail JSON Result"+jsonResults.toString());
	    	        // Create a JSON object hierarchy from the results
	    	        JSONObject jsonObject = new JSONObject(jsonResults.toString());
	    	        // Walks result, then geometry, then location. A missing level throws before
	    	        // either coordinate changes; if lat is present but lng is missing, only
	    	        // csLatitude is updated.
	    	        JSONObject jsonResultObj = jsonObject.getJSONObject("result");
	    	        JSONObject jsonGeometryObj = jsonResultObj.getJSONObject("geometry");
	    	        JSONObject jsonLocObj = jsonGeometryObj.getJSONObject("location");
	    	        // getString turns the JSON numbers into text, which the Search carries as
	    	        // strings.
	    	        csLatitude = jsonLocObj.getString("lat");
	    	        csLongitude = jsonLocObj.getString("lng");
	    	        
	    	    } catch (JSONException e) {
	    	        Log.e(AppConstants.TAG, "Cannot process JSON results", e);
	    	    }
	        }
	    };
	    thread.start();
    }
	
	/**
	 * Adds two items in a fixed order, so position 0 is low to high and position 1 is high to low,
	 * matching the asc/desc mapping in the order listener.
	 */
	public void SpinnerForOrderBy(){

        orderByAdapter.clear();
        orderByAdapter.add(myContext.getResources().getString(R.string.id_price_low_to_high));
        orderByAdapter.add(myContext.getResources().getString(R.string.id_price_high_to_low));
        spinner_order_by.setAdapter(orderByAdapter);
        spinner_order_by.setSelection(0);
        
    }
	
	/**
	 * Builds 16 items: the no-filter label at index 0, then 5 to 50 in steps of 5 and 60 to 100 in
	 * steps of 10. Each item is a number, a space, then the id_kilometer text, which is the form
	 * the distance listener splits and loadDistance matches.
	 */
	public void SpinnerForDistance(){

        String str_dist = myContext.getResources().getString(R.string.id_kilometer);        
        
        distanceAdapter.clear();
        distanceAdapter.add(myContext.getResources().getString(R.string.id_kilometer_no_filter));
        distanceAdapter.add("5 "+str_dist);
        distanceAdapter.add("10 "+str_dist);
        distanceAdapter.add("15 "+str_dist);
        distanceAdapter.add("20 "+str_dist);
        distanceAdapter.add("25 "+str_dist);
        distanceAdapter.add("30 "+str_dist);
        distanceAdapter.add("35 "+str_dist);
        distanceAdapter.add("40 "+str_dist);
        distanceAdapter.add("45 "+str_dist);
        distanceAdapter.add("50 "+str_dist);
        distanceAdapter.add("60 "+str_dist);
        distanceAdapter.add("70 "+str_dist);
        distanceAdapter.add("80 "+str_dist);
        distanceAdapter.add("90 "+str_dist);
        distanceAdapter.add("100 "+str_dist);
        
        spinner_distance.setAdapter(distanceAdapter);
        spinner_distance.setSelection(0);
        
    }
	
	enum SortOptions
	{
		eDistance,
		ePrice,
		eFreshest
	};
}
