/*
 * Fills a spinner with currency entries from the cached country list and reports the country the
 * user picks. populateCountryList reads the cache through xRefTable; when it is empty it requests
 * country data, and the xRefTable callback stores the reply, reads it again and populates. The
 * list is sorted by country name before the adapter is filled, so adapter positions match
 * countryArrayList indices. init must run before populateCountryList or updateSelectedCountry, and
 * setListener before any selection, because the selection handler calls the listener directly.
 */
package com.ixsavel.classes;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.ixsavel.workapp.R;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class CurrencySelection {

    Spinner spinner_currency;
    xRefTable xRefTableObject;

    /**
     * Replaced on every read from xRefTable and reordered by sortCountryList; the spinner's
     * positions index into it.
     */
    public ArrayList<Country> countryArrayList = new ArrayList<Country>();
    public Country selectedCurrencyCountry = null;
    /**
     * These three flags are read when the list is loaded or drawn, so set them before init.
     */
    public boolean isOnlyPaypal = false;
    public boolean isOnlyCurrency = true;
    public boolean isShowDefaultCurrency = false;

    ArrayAdapter<String> currencyArrayAdapter = null;
    private CurrencySelectionListener mListener;

    private String TAG = "CurrencySelection";
    Context myContext;

    //	Constructor
    public CurrencySelection(Context context) {
        myContext = context;
    }

    public void init(Spinner objSpinner_currency) {

        spinner_currency = objSpinner_currency;

        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonResponse) {

                if (jsonResponse.has(xRefTable.TYPE_COUNTRY)) {
                    Log.d(TAG, "onGetXRefData: ");
                    xRefTable.updateCountryList(myContext, jsonResponse);
                    // This read applies isOnlyPaypal, so populateCountryList finds the same
                    // non-empty list.
                    countryArrayList = xRefTable.getCountryList(myContext, isOnlyPaypal);
                    // Populates only when the reply gave countries; populateCountryList on an
                    // empty list would request the data again.
                    if (countryArrayList.size() > 0) {
                        populateCountryList();
                    }
                }
            }
        });

        currencyArrayAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View spinnerView, int position, long id) {
                // position indexes countryArrayList directly, relying on the adapter having been
                // filled from the same sorted list.
                if (position == 0) {
                    selectedCurrencyCountry = countryArrayList.get(position);
                    mListener.onCurrencySelected(selectedCurrencyCountry);
                } else {
                    selectedCurrencyCountry = countryArrayList.get(position);
                    mListener.onCurrencySelected(selectedCurrencyCountry);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        // Runs after the adapter and selection handler exist, since spinnerForCurrencyList uses
        // both.
        populateCountryList();
    }


    public void populateCountryList() {
        Log.d(TAG, "populateCountryList: ");
        countryArrayList = xRefTable.getCountryList(myContext, this.isOnlyPaypal);

        // An empty cache triggers a fetch; the spinner is filled later from onGetXRefData.
        if (countryArrayList.size() == 0) xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        else {
            spinnerForCurrencyList();
        }

    }

    public interface CurrencySelectionListener {
        void onCurrencySelected(Country selectedCountry);

        void onCountryListPopulated();
    }

    public void setListener(CurrencySelectionListener mListener) {
        this.mListener = mListener;
    }


    /**
     * Sorts first, then clears and refills the adapter in list order: isOnlyCurrency gives entries
     * like "Euro", otherwise "France-Euro".
     */
    public void spinnerForCurrencyList() {
        sortCountryList();
        currencyArrayAdapter.clear();
        for (int i = 0; i < countryArrayList.size(); i++) {
            Country itemValue = countryArrayList.get(i);
            String itemCurrencyName = itemValue.csCurrencyName;
            String itemName = itemValue.csCountryName;

            if (isOnlyCurrency) {
                currencyArrayAdapter.add(itemCurrencyName);
            } else {
                currencyArrayAdapter.add(itemName + "-" + itemCurrencyName);
            }
        }
        if (isShowDefaultCurrency == false) {
            spinner_currency.setSelection(0);
        }
        spinner_currency.setAdapter(currencyArrayAdapter);
    }

    /**
     * Orders by csCountryName with case-sensitive String.compareTo, so "Zambia" sorts before
     * "algeria".
     */
    public void sortCountryList() {
        Collections.sort(countryArrayList, new Comparator<Country>() {
            @Override
            public int compare(final Country object1, final Country object2) {
                String csFirstCountryName = object1.csCountryName;
                String csSecondCountryName = object2.csCountryName;

                if (csFirstCountryName.compareTo(csSecondCountryName) < 0) {
                    return -1;
                } else if (csFirstCountryName.compareTo(csSecondCountryName) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }


    /**
     * Does nothing for a null or empty id. Matches csCountryID ignoring case against the sorted
     * list; on a match it stores that country and selects its index, otherwise the spinner ends at
     * position 0 and selectedCurrencyCountry keeps its old value.
     */
    public void updateSelectedCountry(String csCountryId) {

        if (csCountryId == null || csCountryId.length() <= 0) return;

        for (int i = 0; i < countryArrayList.size(); i++) {
            Country itemValue = countryArrayList.get(i);
            if (itemValue.csCountryID.equalsIgnoreCase(csCountryId)) {
                selectedCurrencyCountry = itemValue;
                spinner_currency.setSelection(i);
                break;
            } else {
                spinner_currency.setSelection(0);
            }
        }
    }

}
