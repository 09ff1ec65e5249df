/*
 * Runs the stock and price step of adding a product. It draws a ProductDataView from the product
 * given through setInitValues. On continue, it copies stock, price and currency from the view's
 * product into the held product and passes that to the listener, with no validation.
 */
package com.ixsavel.workapp_v2.listing.product.add_product;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.product.Product;
import com.ixsavel.workapp_v2.listing.product.product_fragment_view.ProductDataView;

public class ProductDataFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    private View parentView;
    private Context parentContext;

    Product product;
    /**
     * Created only in dataViewInit, so updateScreenData can be called only after onCreateView has
     * run.
     */
    ProductDataView productDataView=null;
    TextView text_continue;

    public ProductDataFragment() {}


    public static ProductDataFragment newInstance(String param1, String param2) {
        ProductDataFragment fragment = new ProductDataFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_product_data, container, false);
        init();
        return parentView;
    }


    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void continueButtonPressed(Product product);
    }

    //----------------------------------------------------------------------------------------------------------------

    public void setInitValues(Product product) {
        // Must be called before onCreateView, because dataViewInit draws the view from this
        // product.
        this.product = product;
    }

    //Update data on view
    public void updateScreenData(Product product)
    {
        this.product = product;
        productDataView.UpdateInfo(this.product);
    }

    public void init()
    {
        parentContext = getContext();

        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only these three fields are copied back; other values on the view's product are
                // not carried over.
                product.csStockReceived = productDataView.getProduct().csStockReceived;
                product.csProductPrice = productDataView.getProduct().csProductPrice;
                product.currencyCountry = productDataView.getProduct().currencyCountry;

                mListener.continueButtonPressed(product);

            }
        });

        // Setting up the click listener first is safe, because it reads productDataView only when
        // the button is tapped.
        dataViewInit();
    }

    public void dataViewInit()
    {
        productDataView = new ProductDataView(parentContext);
        View productDataViewView = parentView.findViewById(R.id.id_data_view);
        productDataView.BasicInfoInit(productDataViewView,product);
    }

}
