/*
 * Collects the user's location and profile-visibility choice during signup. Typing in the
 * autocomplete box makes the adapter's filter query the Places autocomplete endpoint. Picking a
 * suggestion starts a place-details lookup that fills latitude, longitude, city, state, area,
 * postal code and country. The continue button sends the resulting AddressInfo and the chosen
 * visibility option id to the host listener. The cs* fields are the shared state: placeDetail
 * writes them, the text watcher clears them when the user edits the text, and onClick reads them.
 * setListener must be called before the fragment is shown or used, because several paths call
 * mListener with no null check.
 */
package com.ixsavel.workapp_v2.signup;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.classes.LocationInfo;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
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

/**
 * Listens for clicks on the remove-location icon and the continue text. init registers both in the
 * same place.
 */
public class CityCountryFragment extends Fragment implements View.OnClickListener{

    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    /**
     * Keys under which newInstance stores its two strings; onCreate reads them back from the
     * arguments Bundle.
     */
    private static final String ARG_PARAM2 = "param2";

    // Google Places API key
    private static final String PLACES_API_KEY = "YOUR_PLACES_API_KEY";

    /**
     * parentContext is the fragment's own context and is used for the message box; myContext is
     * the application context and is used for the adapters and the country lookup.
     */
    private Context parentContext,myContext;
    private String mParam1;
    private String mParam2;
    private View parentView;
    private View navigation;
    TextView text_continue;
    AutoCompleteTextView edit_location;
    ImageView img_remove_location;
    /**
     * Holds the suggestion most recently picked from the dropdown; it supplies csPlaceID and
     * csLocation before the detail lookup runs.
     */
    LocationInfo selectedLocationInfo=null;
    /**
     * Address parts of the current selection, all empty until a place-details lookup fills them.
     * Continue accepts the input only when csLatitude and csLongitude are non-empty.
     */
    String csPlaceID="", csLocation="", csLatitude="", csLongitude="",csCountry="",csCity="",csState="",csArea="",csPostalCode="";
    /**
     * Starts true so the first text change leaves the address fields intact, for example the
     * setText(csLocation) at the end of init. After that change it is false, and every later edit
     * clears the fields.
     */
    boolean isAddressUpdated=true;
    /**
     * Written by autocomplete on the filter's worker thread, then copied by performFiltering into
     * the list the adapter publishes.
     */
    ArrayList<LocationInfo> locationList=new ArrayList<>();
    OptionType selectedProfileVisibility = null;
    private Spinner spinner_visibility;
    /**
     * Option id sent with continue. It matches the id of the first list entry, which
     * populateProfileVisibilityList selects by default.
     */
    String csProfileVisibilityOption = "1";
    private ArrayAdapter<String> visibilityAdapter = null;
    /**
     * Spinner positions map one-to-one onto this list, because spinnerForVisibility adds the names
     * in list order.
     */
    private ArrayList<OptionType> profileVisibilityList = new ArrayList<>();

    private OnFragmentInteractionListener mListener;

    public CityCountryFragment() {
        // Required empty public constructor
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CityCountryFragment.
     */
    @SuppressWarnings("unused")
    public static CityCountryFragment newInstance(String param1, String param2) {
        CityCountryFragment fragment = new CityCountryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies a saved address into the fields and shows its location text. csPlaceID is not copied.
     * Because lat and lng are copied, continue can accept this address without a new lookup.
     */
    public void  setInitValues(AddressInfo addressInfo){

        this.csLocation=addressInfo.csLocation;
        this.csLatitude=addressInfo.csLatitude;
        this.csLongitude=addressInfo.csLongitude;
        this.csArea=addressInfo.csArea;
        this.csCity=addressInfo.csCity;
        this.csCountry=addressInfo.csCountry;
        this.csPostalCode=addressInfo.csPostalCode;
        this.csState=addressInfo.csState;
        updateUI();
    }

    /**
     * Can run before onCreateView has created the views, so edit_location may still be null. In
     * that case init later shows csLocation through its own setText.
     */
    private void updateUI() {

        if (edit_location!=null){
            edit_location.setText(this.csLocation);
        }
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_city_country, container, false);
        // init must run first: navigationBarInit uses myContext, which init sets.
        init();
        navigationBarInit();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible)
    {
        super.setUserVisibleHint(visible);
        if (visible) {
            // Passes false to the hideKeyboard parameter each time the page becomes visible.
            mListener.changeSoftKeyBoardStatus(false);
        }
    }
    public void  setListener(OnFragmentInteractionListener listener){

        this.mListener=listener;
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        /**
         * Receives the finished address and the visibility option id ("1", "2" or "3") when
         * continue passes validation.
         */
        void continueButtonPressed(AddressInfo addressInfo,String visibilityOption);
        /**
         * Called from placeDetail's worker thread after a place-details response has been parsed.
         */
        void updateAddress(AddressInfo addressInfo);
        /**
         * The fragment passes true after a suggestion is picked and false when the page becomes
         * visible.
         */
        void changeSoftKeyBoardStatus(boolean hideKeyboard);
    }

    /**
     * Needs parentView, so it can only run after onCreateView has inflated the layout.
     */
    public void init(){

        parentContext = getContext();
        myContext=getActivity().getApplicationContext();

        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        edit_location = (AutoCompleteTextView) parentView.findViewById(R.id.edit_location);
        img_remove_location    = (ImageView) parentView.findViewById(R.id.img_remove_location);
        spinner_visibility = (Spinner) parentView.findViewById(R.id.spinnerVisibility);
        visibilityAdapter = new ArrayAdapter<String>(myContext,R.layout.spinner_text);
        // Fills both the option list and the adapter. The spinnerForVisibility call further down
        // rebuilds the adapter again; clear() keeps entries from doubling.
        populateProfileVisibilityList();
        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes profileVisibilityList directly; for example, position 2
                // selects the option with id "3".
                selectedProfileVisibility = profileVisibilityList.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerForVisibility();

        img_remove_location.setOnClickListener(this);
        text_continue.setOnClickListener(this);

        edit_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // The first change after a flag set (by field initialisation or by picking a
                // suggestion) keeps the parsed fields and resets the flag. Any later change wipes
                // them, so continue rejects text typed by hand that was not picked from the
                // suggestions. csLocation is not cleared here, because continue re-reads the text
                // anyway.
                if (isAddressUpdated){

                    isAddressUpdated=false;

                }else {

                    csLatitude="";
                    csPlaceID="";
                    csLongitude="";
                    csArea="";
                    csCountry="";
                    csCity="";
                    csState="";
                    csPostalCode="";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

                String csText=edit_location.getText().toString();

                // Shows the remove icon only while the box holds text.
                if (csText.length()>0){

                    img_remove_location.setVisibility(View.VISIBLE);
                }else{

                    img_remove_location.setVisibility(View.GONE);
                }
            }
        });

        edit_location.setAdapter(new GooglePlacesAutocompleteAdapter(this, R.layout.search_location_row));

        edit_location.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedLocationInfo    = (LocationInfo) parent.getItemAtPosition(position);
                // Set before the setText below, so that change is absorbed by the watcher rather
                // than clearing the fields. The text cursor is then moved to the end of the
                // description.
                isAddressUpdated        = true;
                edit_location.setText(selectedLocationInfo.csDescription);
                edit_location.setSelection(edit_location.getText().toString().length());
                csPlaceID=selectedLocationInfo.csPlaceId;
                csLocation=selectedLocationInfo.csDescription;
                // The lookup runs on its own thread. csLatitude and csLongitude stay empty until
                // it finishes, so continue pressed before then shows the validation message.
                placeDetail(selectedLocationInfo.csPlaceId);
                mListener.changeSoftKeyBoardStatus(true);
            }
        });

        edit_location.setText(csLocation);
    }

    /**
     * Builds three options with ids "1", "2" and "3" in a fixed order and selects the first by
     * default. Each call appends three more entries, so it assumes it runs once per list.
     */
    public void populateProfileVisibilityList(){

        OptionType everyone = new OptionType("1",getResources().getString(R.string.id_everyone));
        OptionType no_one = new OptionType("2",getResources().getString(R.string.id_no_one));
        OptionType my_contact = new OptionType("3",getResources().getString(R.string.id_my_contacts_only));
        profileVisibilityList.add(everyone);
        profileVisibilityList.add(no_one);
        profileVisibilityList.add(my_contact);

        if ( profileVisibilityList.size()>0){
            selectedProfileVisibility = profileVisibilityList.get(0);
            spinnerForVisibility();
        }
    }

    /**
     * Rebuilds the adapter from profileVisibilityList and resets the spinner to position 0.
     */
    public void spinnerForVisibility(){

        visibilityAdapter.clear();
        for (int i=0;i<profileVisibilityList.size();i++){

            visibilityAdapter.add(profileVisibilityList.get(i).csOptionName);
        }
        spinner_visibility.setSelection(0);
        spinner_visibility.setAdapter(visibilityAdapter);
    }

    /**
     * Sets up the bottom bar for the registration event with no button selected.
     */
    public void navigationBarInit(){

        navigation = (View) parentView.findViewById(R.id.navigation);
        SmallBottomNavigationBar smallBottomNavigationBar = SmallBottomNavigationBar.get(myContext);
        smallBottomNavigationBar.navigationBarInit(getActivity(), navigation);
        smallBottomNavigationBar.setEventName("REGISTER_REG");
        smallBottomNavigationBar.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.img_remove_location: {

                // Clearing the text fires the watcher, which empties the parsed address fields
                // (once the flag has been reset) and hides this icon.
                edit_location.setText("");
                break;
            }

            case R.id.text_continue: {
                csLocation=edit_location.getText().toString().trim();

                // All three must be non-empty. For example, text "Paris" with no coordinates yet
                // fails here and shows the message.
                if (csLocation.length()<=0||csLatitude.length()<=0||csLongitude.length()<=0){

                    CommonMethods.showMessageBox("", getResources().getString(R.string.id_provide_valid_city_country), parentContext, new CommonMethods.MesssageBoxListner() {
                        @Override
                        public void onCancelClick() {

                        }

                        @Override
                        public void onPositiveButtonClick() {

                            // Confirming the message empties the box, so the user has to pick
                            // again from the suggestions.
                            edit_location.setText("");
                        }

                        @Override
                        public void onNeutralButtonClick() {

                        }
                    });
                }else{

                    AddressInfo addressInfo=new AddressInfo();
                    addressInfo.csLatitude=csLatitude;
                    addressInfo.csLongitude=csLongitude;
                    addressInfo.csPostalCode=csPostalCode;
                    addressInfo.csCity=csCity;
                    addressInfo.csState=csState;
                    addressInfo.csArea=csArea;
                    addressInfo.csCountry=csCountry;
                    addressInfo.csLocation=csLocation;
                    // selectedProfileVisibility is set to the first option by
                    // populateProfileVisibilityList and updated by the spinner listener.
                    this.csProfileVisibilityOption = selectedProfileVisibility.csOptionID;
                    mListener.continueButtonPressed(addressInfo,csProfileVisibilityOption);
                }
                break;
            }

            default: break;
        }
    }

    /**
     * Shows autocomplete predictions in the dropdown. Its filter fetches them through the
     * fragment's autocomplete method.
     */
    public static class GooglePlacesAutocompleteAdapter extends ArrayAdapter<LocationInfo> implements Filterable {
        /**
         * Replaced only in publishResults; getCount reads its size.
         */
        private ArrayList<LocationInfo> resultList;
        public CityCountryFragment activity;

        public GooglePlacesAutocompleteAdapter(CityCountryFragment activity,int layout) {
            super(activity.myContext, layout);
            this.activity=activity;
        }

        @Override
        public int getCount() {
            return resultList.size();
        }

        @Override
        public LocationInfo getItem(int index) {
            // Returns null for an index past the end instead of throwing.
            return (index<resultList.size())?resultList.get(index):null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater classLayoutInflater  = LayoutInflater.from(getContext());
            // Inflates a fresh row each time. The text is forced to black, and the description is
            // left unset if the position is out of range.
            View currentView                    = classLayoutInflater.inflate(R.layout.search_location_row, parent, false);
            TextView locationDescription        = (TextView) currentView.findViewById(R.id.location_description);
            locationDescription.setTextColor(CommonMethods.getAppColor(android.R.color.black,activity.myContext));
            LocationInfo locationInfo           = (resultList.size()>position) ? resultList.get(position):null;

            if (locationInfo!=null){
                locationDescription.setText(locationInfo.csDescription);
            }

            return currentView;
        }

        @Override
        public android.widget.Filter getFilter() {

            android.widget.Filter filter = new android.widget.Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults filterResults = new FilterResults();

                    // A null constraint returns empty results with values null and count 0.
                    // publishResults then keeps the old list and invalidates the data set.
                    if (constraint != null) {

                        // Blocks on the network request. This works because the Filter runs
                        // performFiltering on its own worker thread.
                        activity.autocomplete(constraint.toString());

                        // Copies the shared list so the published results stay fixed when a later
                        // autocomplete call clears locationList.
                        ArrayList<LocationInfo> list = new ArrayList<>(activity.locationList);
                        filterResults.values= list;
                        filterResults.count = list.size();
                    }

                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    if (results != null && results.values != null) resultList = (ArrayList<LocationInfo>) results.values;
                    // Zero results trigger notifyDataSetInvalidated instead of
                    // notifyDataSetChanged.
                    if (results != null && results.count > 0)   notifyDataSetChanged();
                    else                                        notifyDataSetInvalidated();
                }
            };

           return  filter;
        }
    }

    /**
     * Fetches and parses details for one place id on a new thread, writes the address fields, then
     * pushes the address to the listener from that thread.
     */
    public void placeDetail(final String csPlaceID){

        new Thread(){

            @Override
            public void run() {

                //city country fetch
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();

                try {

                    StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/details/json?key=" + PLACES_API_KEY);
                    sb.append("&placeid=" + URLEncoder.encode(csPlaceID, "utf8"));

                    URL url = new URL(sb.toString());
                    System.out.println("URL: " + url.toString().replace(PLACES_API_KEY, "***"));

                    conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(conn.getInputStream());

                    // Load the results into a StringBuilder
                    int read;
                    char[] buff = new char[1024];
                    // Reads the response in 1024-char chunks until end of stream.
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }
                } catch (MalformedURLException e) {
                    // After a network error jsonResults is empty. Parsing it below then throws a
                    // JSONException, which is logged, and updateAddress is skipped.
                    Log.e(AppConstants.TAG, "Error processing Places API URL", e);
                } catch (IOException e) {
                    Log.e(AppConstants.TAG, "Error connecting to Places API", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                try {
                    Log.e(AppConstants.TAG,"Place Detail JSON Result" +  jsonResults.toString());

                    JSONObject jsonObject = new JSONObject(jsonResults.toString());
                    JSONObject jsonDetail_result    = jsonObject.getJSONObject("result");
                    JSONObject jsonDetail_geometry  = jsonDetail_result.getJSONObject("geometry");
                    JSONObject jsonDetail_location  = jsonDetail_geometry.getJSONObject("location");
                    JSONArray jsonDetail_Addressary = jsonDetail_result.getJSONArray("address_components");

                    // getString returns the JSON numbers as text. These are written before the
                    // component loop, so an exception inside the loop leaves them set while
                    // updateAddress is skipped.
                    csLatitude = jsonDetail_location.getString("lat");
                    csLongitude = jsonDetail_location.getString("lng");

                    JSONObject jsonDetail_Postal_code = null;

                    for (int i = 0; i < jsonDetail_Addressary.length(); i++) {

                        JSONObject jsonDetail_Address = jsonDetail_Addressary.getJSONObject(i);
                        JSONArray jsonDetail_Address_types = jsonDetail_Address.getJSONArray("types");
                        // Only the first type of each component is checked. For example, a
                        // component with types ["locality","political"] sets csCity, while one
                        // whose first type is "political" matches no branch.
                        String csType = jsonDetail_Address_types.getString(0);

                        if (csType.equals("country")) {

                            // The short_name is passed to xRefTable.getCountryIso3Code, and the
                            // returned Country's csCountryCode is stored.
                            Country country = xRefTable.getCountryIso3Code(myContext, jsonDetail_Address.getString("short_name"));
                            csCountry = country.csCountryCode;
                        }else if(csType.equals("locality")){

                            // The component is kept only to read its long_name. If two components
                            // share a type, the later one overwrites the earlier value.
                            jsonDetail_Postal_code=jsonDetail_Address;
                            csCity=jsonDetail_Postal_code.getString("long_name");

                        }else if(csType.equals("administrative_area_level_1")) {

                            jsonDetail_Postal_code=jsonDetail_Address;
                            csState=jsonDetail_Postal_code.getString("long_name");

                        }else if(csType.equals("sublocality_level_1")) {

                            jsonDetail_Postal_code=jsonDetail_Address;
                            csArea=jsonDetail_Postal_code.getString("long_name");

                        }else if(csType.equals("postal_code")) {

                            jsonDetail_Postal_code=jsonDetail_Address;
                            csPostalCode=jsonDetail_Postal_code.getString("long_name");
                        }
                    }

                    // Fields with no matching component keep their previous values. Those values
                    // are usually empty, because the text watcher cleared them when the text
                    // changed.
                    AddressInfo addressInfo=new AddressInfo();
                    addressInfo.csLatitude=csLatitude;
                    addressInfo.csLongitude=csLongitude;
                    addressInfo.csPostalCode=csPostalCode;
                    addressInfo.csCity=csCity;
                    addressInfo.csState=csState;
                    addressInfo.csArea=csArea;
                    addressInfo.csCountry=csCountry;
                    // csLocation holds the description stored by the item-click handler before
                    // this lookup started.
                    addressInfo.csLocation=csLocation;

                    mListener.updateAddress(addressInfo);

                }catch (JSONException e) {
                    Log.e(AppConstants.TAG, "Cannot process JSON results", e);
                }
            }
        }.start();

    }

    /**
     * Runs synchronously and is called from the filter's worker thread. It clears locationList
     * first, so a failed request leaves the list empty and the dropdown shows nothing.
     */
    public void autocomplete(final String input) {

        locationList.clear();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();

        try {

            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json?key=" + PLACES_API_KEY);
            // The input is URL-encoded as UTF-8 so spaces and non-ASCII letters are sent safely.
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));

            URL url = new URL(sb.toString());
            System.out.println("URL: " + url.toString().replace(PLACES_API_KEY, "***"));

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
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj      = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray= jsonObj.getJSONArray("predictions");

            // Each prediction becomes a LocationInfo holding its description and place_id. If a
            // key is missing, a JSONException stops the loop and keeps only the entries added
            // before it.
            for (int i = 0; i < predsJsonArray.length(); i++) {

                String csAddress    = predsJsonArray.getJSONObject(i).getString("description");
                String csPlaceId    = predsJsonArray.getJSONObject(i).getString("place_id");
                LocationInfo locationInfo=new LocationInfo(csAddress,csPlaceId);
                locationList.add(locationInfo);
            }
        } catch (JSONException e) {
            Log.e(AppConstants.TAG, "Cannot process JSON results", e);
        }
    }
}
