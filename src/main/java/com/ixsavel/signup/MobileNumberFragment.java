/*
 * Collects a phone number and a country, and hands country code, dial code and number to a
 * listener once the number and dial code are both non-empty. Country data comes from xRefTable. If
 * the stored list is marked updated, it is read directly. Otherwise a request is made, and the
 * xRefTable callback set in init loads, sorts and applies the list. The list lives in a static
 * field shared by all instances. It is sorted by name, backs the selection dialog, and is searched
 * by name to turn a preset country name into its codes. Dial codes are kept with hyphens removed
 * and displayed with a leading plus.
 */
package com.ixsavel.signup;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.ixsavel.classes.Country;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.xRefData.xRefTable;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class MobileNumberFragment extends Fragment implements View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so every instance shares it. populateCountryList and the xRefTable callback both
     * replace it rather than append to it, and an empty list makes the country tap load data
     * instead of opening the dialog.
     */
    public static ArrayList<Country> countryArrayList = new ArrayList<>();
    TextView text_country_code;
    TextView text_country_dial_code;
    EditText edit_number;
    ImageView img_remove_number;
    TextView text_continue;
    LinearLayout select_country_layout;
    /**
     * Preset by setInitValues before the view exists. After a country is applied, csDialCode holds
     * the code without hyphens or plus, and csCountryCode holds the selected country's code.
     */
    String csCountryName = "";
    String csCountryCode = "";
    String csDialCode = "";
    String csPhoneNumber = "";
    xRefTable xRefTableObject = null;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context parentContext, myContext;


    public MobileNumberFragment() {
    }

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
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mListener.changeSoftKeyBoardStatus(false);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Must run before onCreateView, because init reads these fields to fill the views and to
     * decide whether number entry starts enabled. The dial code is displayed exactly as passed,
     * with no plus added.
     */
    public void setInitValues(String countryNameValue, String countryCodeValue, String csDialCodeValue, String csPhoneNumberValue) {
        csCountryName = countryNameValue;
        csDialCode = csDialCodeValue;
        csPhoneNumber = csPhoneNumberValue;
        csCountryCode = countryCodeValue;
    }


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
        // Shows the clear icon only while the field has text. It runs after every change,
        // including the setText in init, so a preset number shows the icon straight away.
        edit_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (edit_number.getText().toString().length() > 0) {
                    img_remove_number.setVisibility(View.VISIBLE);
                } else {
                    img_remove_number.setVisibility(View.GONE);
                }

            }
        });

        // Built with the application context, so the request and its callback do not depend on the
        // activity's context.
        xRefTableObject = new xRefTable(myContext);

        // Acts only on responses that contain the country type. It stores them, reloads and sorts
        // the shared list, then reapplies the preset country name so the code views fill in once
        // data arrives.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject xRefDetails) {
                if (xRefDetails.has(xRefTable.TYPE_COUNTRY)) {
                    xRefTable.updateCountryList(myContext, xRefDetails);
                    countryArrayList = xRefTable.getCountryList(myContext, false);
                    sortCountryDialCodeList();
                    updateCountryDialCode(csCountryName);
                }

            }
        });

        edit_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done and Next both submit like the continue view; returning true consumes the
                // action so the keyboard does not handle it further.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    moveToNextScreen();
                    return true;
                }
                return false;
            }
        });

        // Number entry stays disabled until a country is known
        if (csPhoneNumber.length() <= 0)
            edit_number.setEnabled(false);
        else
            edit_number.setEnabled(true);
        // Views start from the preset values; updateCountryDialCode later overwrites the two code
        // views if the preset name matches a loaded country.
        edit_number.setText(csPhoneNumber);
        text_country_code.setText(csCountryCode);
        text_country_dial_code.setText(csDialCode);

        // With no network at startup nothing is loaded; a later tap on the country row retries
        // through populateCountryList while the list is empty.
        if (CommonMethods.isNetworkAvailable(myContext))
            populateCountryList();

    }


    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        switch (viewID) {
            case R.id.text_continue:
                moveToNextScreen();
                break;
            case R.id.img_remove_number:
                edit_number.setText("");
                break;
            case R.id.select_country_layout:
                // With an empty list the tap only starts loading, so the dialog opens on a later
                // tap once countryArrayList is filled.
                if (countryArrayList.size() > 0)
                    popupForCountryPost();
                else
                    populateCountryList();
                break;
        }
    }

    /**
     * The local csPhoneNumber shadows the field, which keeps its preset value. Trimming makes a
     * whitespace-only entry count as empty: "  " becomes "" and the message box is shown instead
     * of continuing.
     */
    public void moveToNextScreen() {
        String csPhoneNumber = edit_number.getText().toString().trim();
        if (csPhoneNumber.length() > 0 && csDialCode != null && csDialCode.length() > 0)
            mListener.continueButtonPressed(csCountryCode, csDialCode, csPhoneNumber);
        else
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_phone_number_valid), parentContext);
    }

    /**
     * The parameter shadows the field. An empty name does nothing, and a name with no match leaves
     * every view and code unchanged. For a match with dial code "12-34", csDialCode becomes "1234"
     * and "+1234" is shown.
     */
    public void updateCountryDialCode(String csCountryName) {
        if (csCountryName.length() > 0) {

            Country selectedCountry = getCountryFromName(csCountryName);
            if (selectedCountry != null) {
                edit_number.setEnabled(true);
                csDialCode = selectedCountry.csCountryDialCode.replace("-", "");
                csCountryCode = selectedCountry.csCountryCode;
                text_country_code.setText(csCountryCode);
                text_country_dial_code.setText("+" + csDialCode);
                edit_number.setEnabled(true);
            }
        }
    }

    /**
     * Case-insensitive linear scan that returns the first match. Entries with a null or empty name
     * are skipped, and null is returned when nothing matches or the list is empty.
     */
    public Country getCountryFromName(String csCountryName) {
        Country selectedCountry = null;
        for (Country country : countryArrayList) {
            if (country.csCountryName != null && country.csCountryName.length() > 0) {
                if (country.csCountryName.equalsIgnoreCase(csCountryName)) {
                    selectedCountry = country;
                    break;
                }
            }
        }
        return selectedCountry;
    }


    public void populateCountryList() {
        // The updated flag chooses between reading the stored list now and requesting it.
        if (!xRefTable.isCountryListUpdated(myContext)) {
            // The result arrives through the listener set in init, which then performs the same
            // load, sort and apply steps as the branch below.
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        } else {
            countryArrayList = xRefTable.getCountryList(myContext, false);
            sortCountryDialCodeList();
            updateCountryDialCode(csCountryName);
        }


    }


    /**
     * Lists the shared countries in a dialog. Picking one sets the codes the same way
     * updateCountryDialCode does and enables number entry, but leaves csCountryName unchanged.
     */
    public void popupForCountryPost() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The adapter wraps the same list object, so rows appear in the current sort order and
        // which indexes it directly.
        final CountryListArrayAdapter arrayAdapter = new CountryListArrayAdapter(getActivity(), countryArrayList);

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Country item = arrayAdapter.getItem(which);
                csDialCode = item.csCountryDialCode.replace("-", "");
                csCountryCode = item.csCountryCode;
                text_country_dial_code.setText("+" + csDialCode);
                text_country_code.setText(csCountryCode);
                edit_number.setEnabled(true);
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Sorts the shared list in place by String.compareTo on the names, which is case-sensitive:
     * "Zeta" sorts before "alpha" because uppercase letters come first. Only the sign of the
     * comparison is returned.
     */
    public void sortCountryDialCodeList() {
        Collections.sort(countryArrayList, new Comparator<Country>() {
            @Override
            public int compare(final Country country1, final Country country2) {
                if (country1.csCountryName.compareTo(country2.csCountryName) < 0) {
                    return -1;
                } else if (country1.csCountryName.compareTo(country2.csCountryName) > 0) {
                    return 1;
                }
                return 0;
            }
        });
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void continueButtonPressed(String csCountryCode, String csDialCode, String csPhoneNumber);

        void changeSoftKeyBoardStatus(boolean isShow);
    }


    /**
     * Renders each country row with its dial code prefixed by a plus, its name, and a flag image
     * from the app's assets.
     */
    public class CountryListArrayAdapter extends ArrayAdapter<Country> {
        private final Activity context;
        private final List<Country> list;

        public CountryListArrayAdapter(Activity context,
                                       List<Country> list) {
            super(context, R.layout.country_code_row, list);
            this.context = context;
            this.list = list;
        }

        class ViewHolder {
            protected TextView text_code, text_country_name;
            protected ImageView img_country_flag;

        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View rowView = view;
            // Inflates a row only when no recycled view is passed in; the ViewHolder stored as the
            // tag saves repeated findViewById calls on reuse.
            if (rowView == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                rowView = inflater.inflate(R.layout.country_code_row, null);
                ViewHolder row = new ViewHolder();
                row.text_code = (TextView) rowView.findViewById(R.id.text_code);
                row.text_country_name = (TextView) rowView.findViewById(R.id.text_country_name);
                row.img_country_flag = (ImageView) rowView.findViewById(R.id.img_country_flag);
                rowView.setTag(row);
            }
            ViewHolder holder = (ViewHolder) rowView.getTag();
            String countryCode = list.get(position).csCountryDialCode.replace("-", "");
            holder.text_code.setText("+" + countryCode);
            holder.text_country_name.setText(list.get(position).csCountryName);
            // The flag is read and decoded from assets on every bind; nothing is cached between
            // rows.
            holder.img_country_flag.setImageBitmap(getBitmapFromAsset(list.get(position).csCountryCode));
            return rowView;
        }

    }


    /**
     * Opens "flags/" plus the name plus ".png" from assets, so "ab" reads "flags/ab.png". If
     * opening fails, the stream stays null, BitmapFactory.decodeStream returns null and the row
     * shows no flag. The stream is closed after decoding.
     */
    private Bitmap getBitmapFromAsset(String strName) {
        InputStream istr = null;
        AssetManager assetManager = myContext.getAssets();
        try {
            istr = assetManager.open("flags/" + strName + ".png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

}
