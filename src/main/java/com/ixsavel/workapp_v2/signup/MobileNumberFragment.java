/*
 * Drives a signup step where the user picks a country dial code and enters a phone number, then
 * hands both, with the current address details, to the host through OnFragmentInteractionListener.
 * Values from setInitValues are copied into the views by init, which runs from onCreateView. init
 * also loads the country list, either from cached reference data or through an xRefTable request
 * whose callback fills the list. updateScreenData resolves a country only when none is shown: by
 * GPS lookup, whose callback maps the country name to a dial code, or by the picker dialog. The
 * number field stays disabled until a country has been resolved or picked, unless a number was
 * preset.
 */
package com.ixsavel.workapp_v2.signup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.Country;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp.SmallBottomNavigationBar;
import com.ixsavel.xRefData.xRefTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileNumberFragment extends Fragment implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View navigation;
    ProgressDialog progressDialog;
    EditText edit_number;
    ImageView img_remove_number;
    TextView text_continue, text_country_code, text_country_dial_code;
    LinearLayout select_country_layout;
    /**
     * Static, so every instance of this fragment shares it. populateCountryList and the xRefTable
     * callback replace it with a fresh list and sort it by name; the picker adapter and
     * getCountryFromName only read it.
     */
    public static ArrayList<Country> countryArrayList = new ArrayList<Country>();
    /**
     * Name used to look up a country in countryArrayList; set by setInitValues or by the
     * geolocation callback, but not by a picker selection.
     */
    String csCountryName = "";
    String csCountryCode = "";
    /**
     * Holds digits only once a country is resolved or picked: hyphens are stripped and the "+" is
     * added only to the label text.
     */
    String csDialCode = "";
    String csPhoneNumber = "";
    xRefTable xRefTableObject = null;
    /**
     * Sent with the phone number on continue; replaced by a non-null argument to updateScreenData
     * and filled in by a successful geolocation callback.
     */
    AddressInfo addressInfo = new AddressInfo();

    private String mParam1;
    private String mParam2;

    private Context myContext;
    private Context parentContext;
    private View parentView;
    private OnFragmentInteractionListener mListener;

    public MobileNumberFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MobileNumberFragment.
     */
    public static MobileNumberFragment newInstance(String param1, String param2) {
        MobileNumberFragment fragment = new MobileNumberFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_mobile_number, container, false);
        init();
        navigationBarInit();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Requires setListener to have been called before the fragment becomes visible, because
     * mListener is used here without a null check.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mListener.changeSoftKeyBoardStatus(true);
        }
    }

    /**
     * Called back by MyGeoLocation after updateScreenData starts a lookup. A missing key in the
     * location object throws JSONException, which ends in the message box.
     */
    @Override
    public void onGetGeoLocation(JSONObject geoLocationsObject) {
        try {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();

            if (geoLocationsObject.has("location")) {
                JSONObject locationObject = geoLocationsObject.getJSONObject("location");

                csCountryName = locationObject.getString("countryname");
                String csCountryC = locationObject.getString("country");
                String csCity = locationObject.getString("city");
                locationObject.getString("formatted_address");
                String csState = locationObject.getString("state");

                // Joins the parts with commas, for example city "Lyon", state "Auvergne" and
                // country "France" give "Lyon, Auvergne, France"; the coordinates come from
                // AppConstants, not from this JSON.
                addressInfo.csLocation = csCity + ", " + csState + ", " + csCountryName;
                addressInfo.csLatitude = String.valueOf(AppConstants.latitude);
                addressInfo.csLongitude = String.valueOf(AppConstants.longitude);

                Logger.errorLog(csCountryC);
                // Changes the dial code only if the country list is already loaded and holds a
                // name that matches; otherwise csCountryName is kept for the next list load to
                // resolve.
                updateCountryDialCode(csCountryName);
            } else if (geoLocationsObject.has("Error")) {
                geoLocationsObject.getString("code");
                String csMessage = geoLocationsObject.getString("Error");
                CommonMethods.showMessageBox("", csMessage, myContext);
            }
        } catch (JSONException exception) {
            CommonMethods.showMessageBox("", exception.getMessage(), myContext);
        }
    }

    /**
     * An empty message only dismisses the progress dialog, with nothing shown to the user.
     */
    @Override
    public void onGetGeoLocationFailed(String errorMessage) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (errorMessage.length() > 0)
            CommonMethods.showMessageBox("", errorMessage, myContext);
    }

    public interface OnFragmentInteractionListener {
        /**
         * The dial code arrives without "+" or hyphens, and the phone number is trimmed.
         */
        void continueButtonPressed(AddressInfo addressInfo, String csCountryCode, String csDialCode, String csPhoneNumber);

        void changeSoftKeyBoardStatus(boolean status);

        void onFragmentInteraction(Uri uri);
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Must run before onCreateView, because init copies these values into the views and uses
     * csPhoneNumber's length to decide whether the number field starts enabled; none may be null.
     */
    public void setInitValues(String countryName, String countryCode, String countryDialCode, String phoneNumber) {
        csCountryName = countryName;
        csDialCode = countryDialCode;
        csPhoneNumber = phoneNumber;
        csCountryCode = countryCode;
    }

    public class CountryListArrayAdapter extends ArrayAdapter<Country> {
        private final Activity context;
        private final List<Country> list;

        public CountryListArrayAdapter(Activity context, List<Country> list_) {
            super(context, R.layout.country_code_row, list_);
            this.context = context;
            this.list = list_;
        }

        class ViewHolder {
            protected TextView text_code;
            protected TextView text_country_name;
            protected ImageView img_country_flag;
        }

        /**
         * A ViewHolder is created only when a new row is inflated and is stored as the row's tag,
         * so recycled rows reuse the same view lookups.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View rowView = view;
            if (rowView == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.country_code_row, null);
                final ViewHolder viewHolder = new ViewHolder();

                viewHolder.text_code = (TextView) rowView.findViewById(R.id.text_code);
                viewHolder.text_country_name = (TextView) rowView.findViewById(R.id.text_country_name);
                viewHolder.img_country_flag = (ImageView) rowView.findViewById(R.id.img_country_flag);
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            // Hyphens are removed for display, so a stored "1-684" shows as "+1684".
            String dialCode = list.get(position).csCountryDialCode.replace("-", "");
            holder.text_code.setText("+" + dialCode);
            holder.text_country_name.setText(list.get(position).csCountryName);
            // The flag is decoded from assets again on every bind, named by the country code.
            holder.img_country_flag.setImageBitmap(getBitmapFromAsset(list.get(position).csCountryCode));
            return rowView;
        }
    }

    /**
     * Order matters here: the text watcher is registered before the preset number is set, so the
     * clear button's visibility matches the preset text.
     */
    public void init() {
        parentContext = getContext();
        myContext = getActivity().getApplicationContext();
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_country_code = (TextView) parentView.findViewById(R.id.text_country_code);
        text_country_dial_code = (TextView) parentView.findViewById(R.id.text_country_dial_code);
        edit_number = (EditText) parentView.findViewById(R.id.edit_number);
        img_remove_number = (ImageView) parentView.findViewById(R.id.img_remove_number);
        select_country_layout = (LinearLayout) parentView.findViewById(R.id.select_country_layout);

        img_remove_number.setOnClickListener(this);
        select_country_layout.setOnClickListener(this);
        text_continue.setOnClickListener(this);

        edit_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is shown only while the field holds text.
                if (edit_number.getText().toString().length() > 0) {
                    img_remove_number.setVisibility(View.VISIBLE);
                } else {
                    img_remove_number.setVisibility(View.GONE);
                }
            }
        });


        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonResponse) {
                // Handles only responses that carry the country type. It stores them, reloads and
                // sorts the shared list, then retries resolving the current csCountryName.
                if (jsonResponse.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext, jsonResponse);
                    countryArrayList = xRefTable.getCountryList(myContext, false);
                    sortCountryDialCodeList();
                    updateCountryDialCode(csCountryName);
                }
            }
        });

        edit_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Done or Next on the keyboard submits the same way as the continue button.
                if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT)) {
                    moveToNextScreen();
                    return true;
                }
                return false;
            }
        });
        // With no preset number the field starts disabled; updateCountryDialCode or a picker
        // selection enables it.
        if (csPhoneNumber.length() <= 0) {
            edit_number.setEnabled(false);
        } else {
            edit_number.setEnabled(true);
        }
        edit_number.setText(csPhoneNumber);
        text_country_code.setText(csCountryCode);
        text_country_dial_code.setText(csDialCode);
        // Without a network connection the list is not loaded here; showPopupForCountries tries
        // again when the user opens the picker.
        if (CommonMethods.isNetworkAvailable(myContext)) {
            populateCountryList();
        }
    }

    /**
     * Uses parentView, so it must run after onCreateView has inflated the layout.
     */
    public void navigationBarInit() {
        navigation = (View) parentView.findViewById(R.id.navigation);
        SmallBottomNavigationBar theNavigation = SmallBottomNavigationBar.get(myContext);
        theNavigation.navigationBarInit(getActivity(), navigation);
        theNavigation.setEventName("REGISTER_REG");
        theNavigation.selectButton(SmallBottomNavigationBar.BottomBarOptions.eNone);
    }

    /**
     * A null argument keeps the current addressInfo.
     */
    public void updateScreenData(AddressInfo addressInfo1) {
        if (addressInfo1 != null) {
            addressInfo = addressInfo1;
        }
        // Both labels already holding text means a country is shown, so no lookup starts.
        if (text_country_code.length() > 0 && text_country_dial_code.length() > 0) {
        } else {
            // Returns early when the fragment is not attached, since MyGeoLocation needs the
            // activity.
            if (getActivity() == null) {
                return;
            }
            MyGeoLocation myGeoLocation = new MyGeoLocation(getActivity());
            // With GPS on, the result arrives later in onGetGeoLocation or onGetGeoLocationFailed;
            // with it off, the user picks a country by hand.
            if (myGeoLocation.isGPSEnabled()) {
                myGeoLocation.setListener(this);
                myGeoLocation.getGeoLocation();
            } else {
                showPopupForCountries();
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_continue:
                moveToNextScreen();
                break;
            case R.id.select_country_layout:
                showPopupForCountries();
                break;
            case R.id.img_remove_number:
                edit_number.setText("");
                break;
        }
    }

    /**
     * Needs both a non-blank trimmed number and a dial code, which only a resolved or picked
     * country sets; otherwise it shows an error built with the fragment's own context.
     */
    public void moveToNextScreen() {
        String phoneNumber = edit_number.getText().toString().trim();
        if (phoneNumber.length() > 0 && csDialCode != null && csDialCode.length() > 0) {
            mListener.continueButtonPressed(addressInfo, csCountryCode, csDialCode, phoneNumber);
        } else {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_phone_number_valid), parentContext);
        }
    }

    /**
     * An empty name, or one with no match in the loaded list, leaves the dial code, country code
     * and labels unchanged.
     */
    public void updateCountryDialCode(String countryName) {
        if (countryName.length() > 0) {
            Country countryObj = getCountryFromName(countryName);
            if (countryObj != null) {
                edit_number.setEnabled(true);
                csDialCode = countryObj.csCountryDialCode.replace("-", "");
                csCountryCode = countryObj.csCountryCode;
                text_country_code.setText(csCountryCode);
                text_country_dial_code.setText("+" + csDialCode);
                edit_number.setEnabled(true);
            }
        }
    }

    /**
     * With an empty list this only starts loading it; the picker does not open after the load, so
     * the user must tap again.
     */
    public void showPopupForCountries() {
        if (countryArrayList.size() > 0) {
            popupForCountryPost();
        } else {
            populateCountryList();
        }
    }

    /**
     * Linear scan that returns the first country whose non-empty name matches regardless of case,
     * or null when none does.
     */
    public Country getCountryFromName(String strName) {
        Country countryObj = null;
        for (Country country : countryArrayList) {
            String countryName = country.csCountryName;
            if (countryName != null && countryName.length() > 0 && countryName.equalsIgnoreCase(strName)) {
                countryObj = country;
                break;
            }
        }
        return countryObj;
    }

    public void populateCountryList() {
        // The cache check is left to xRefTable. A network request is answered asynchronously
        // through the listener set in init, while cached data is applied at once.
        if (!xRefTable.isCountryListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        } else {
            countryArrayList = xRefTable.getCountryList(myContext, false);
            sortCountryDialCodeList();
            updateCountryDialCode(csCountryName);
        }
    }

    /**
     * Not cancelable, so the Back key does not close the dialog. Picking a row sets the dial code
     * and country code and enables the number field.
     */
    public void popupForCountryPost() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final CountryListArrayAdapter arrayAdapter = new CountryListArrayAdapter(getActivity(), countryArrayList);

        builder.setCancelable(false);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                Country countryObj = arrayAdapter.getItem(which);
                csDialCode = countryObj.csCountryDialCode.replace("-", "");
                csCountryCode = countryObj.csCountryCode;
                text_country_dial_code.setText("+" + csDialCode);
                text_country_code.setText(csCountryCode);
                edit_number.setEnabled(true);
                dialog.dismiss();
            }

        });
        builder.show();
    }

    /**
     * Uses String.compareTo, which is case-sensitive by character code, so "Zambia" sorts before
     * "algeria"; the comparator returns just the sign of that result.
     */
    public void sortCountryDialCodeList() {
        Collections.sort(countryArrayList, new Comparator<Country>() {
            public int compare(Country country1, Country country2) {
                if (country1.csCountryName.compareTo(country2.csCountryName) < 0)
                    return -1;
                if (country1.csCountryName.compareTo(country2.csCountryName) > 0)
                    return 1;
                return 0;
            }
        });
    }

    /**
     * Loads "flags/<code>.png" from the app assets. The stream is closed after decoding, and I/O
     * failures are printed rather than thrown.
     */
    private Bitmap getBitmapFromAsset(String featureImageName) {
        AssetManager am = myContext.getAssets();
        InputStream is = null;
        try {
            is = am.open("flags/" + featureImageName + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
