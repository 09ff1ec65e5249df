/*
 * Binds a product's price, opening stock and currency spinner to a Product object. BasicInfoInit
 * looks up the views, limits price input with DecimalDigitsInputFilter, sets up currency
 * selection, and makes the whole currency row open the spinner. UpdateInfo fills the fields from a
 * product. getProduct writes the trimmed text and the selected currency back into the current
 * product.
 */
package com.ixsavel.workapp_v2.listing.product.product_fragment_view;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixsavel.classes.Country;
import com.ixsavel.classes.CurrencySelection;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.DecimalDigitsInputFilter;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.product.Product;

public class ProductDataView {

    View basicInfoView = null;

    LinearLayout currencyLayout;
    Spinner spinner_currency_name;
    /**
     * Holds the last currency chosen in the spinner or loaded by UpdateInfo; if neither happened
     * it stays null, and getProduct writes null to product.currencyCountry.
     */
    public Country selectedCurrencyCountry = null;
    EditText edit_price;
    EditText edit_opening_stock;

    Product product;
    Context myContext;
    CurrencySelection currencySelection = null;

    // constructor

    public ProductDataView(Context context) {
        myContext = context;
    }

    public void BasicInfoInit(View view, Product prod) {
        product = prod;
        basicInfoView = view;

        //currency
        currencyLayout = basicInfoView.findViewById(R.id.currencyLayout);
        spinner_currency_name = basicInfoView.findViewById(R.id.spinner_currency_name);

        edit_price = basicInfoView.findViewById(R.id.edit_price);
        // TextView applies input filters to setText as well, so the formatted price set in
        // UpdateInfo also passes through this filter.
        edit_price.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(12,2)});

        edit_opening_stock = basicInfoView.findViewById(R.id.edit_opening_stock);
        currencySelection = new CurrencySelection(myContext);
        initCurrencySelection();

        // Tapping anywhere in the currency row forwards a click to the spinner so its dropdown
        // opens.
        currencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner_currency_name.performClick();
            }
        });
    }

    /**
     * The price is formatted without a currency symbol. The currency is only replaced when the
     * product has one; otherwise the previous selection stays.
     */
    public void UpdateInfo(Product prod) {
        product = prod;
        String csPrice = CommonMethods.getFormattedPriceWithoutCurrency(prod.csProductPrice);
        edit_price.setText(csPrice);
        edit_opening_stock.setText(prod.csStockReceived);

        if(prod.currencyCountry!=null){
            selectedCurrencyCountry = prod.currencyCountry;
            // Selects by country ID so the spinner shows the product's currency.
            currencySelection.updateSelectedCountry(prod.currencyCountry.csCountryID);
        }
    }


    /* ==================================== init ui =================================================*/

    public void initCurrencySelection() {
        currencySelection = new CurrencySelection(myContext);
        currencySelection.init(spinner_currency_name);
        // Keeps selectedCurrencyCountry in step with user picks; the list-populated event is
        // ignored.
        currencySelection.setListener(new CurrencySelection.CurrencySelectionListener() {
            @Override
            public void onCountryListPopulated() {

            }

            @Override
            public void onCurrencySelected(Country currencyCountry) {
                selectedCurrencyCountry = currencyCountry;
            }
        });
    }




    public Product getProduct() {
        String opening_stock = edit_opening_stock.getText().toString().trim();
        // The price is stored as the trimmed raw text, not reformatted.
        String price = edit_price.getText().toString().trim();

        product.csStockReceived = opening_stock;
        product.csProductPrice = price;
        // currency country
        product.currencyCountry = selectedCurrencyCountry;
        return product;
    }
}
