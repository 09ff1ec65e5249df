/*
 * Runs the delivery step of adding a product and submits the listing. A DeliveryOptions view
 * collects the delivery choice. Continue checks that the charges the chosen option needs are
 * filled in, marks the product as under review, and saves it through AddEditProduct; the listener
 * gets the product returned by onUpdate. The same check also runs when the options list has
 * loaded, and stores the delivery info without submitting.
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

import com.ixsavel.classes.DeliveryInfo;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.DeliveryOptions;
import com.ixsavel.workapp_v2.listing.product.AddEditProduct;
import com.ixsavel.workapp_v2.listing.product.Product;

public class ProductDeliveryFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    TextView text_continue;

    /**
     * Created in navigationBarInit during onCreateView, so updateScreenData needs the view to
     * exist first.
     */
    public DeliveryOptions deliveryOptions=null;

    private Context myContext;
    private View parentView;
    Product product = null;

    public ProductDeliveryFragment() {}


    public static ProductDeliveryFragment newInstance(String param1, String param2) {
        ProductDeliveryFragment fragment = new ProductDeliveryFragment();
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
        parentView = inflater.inflate(R.layout.fragment_product_delivery, container, false);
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

//------------------------------------------------------------------------------------------------------------------------

    public void setInitValues(Product product) {
        this.product = product;
    }

    //Update data on view
    public void updateScreenData(Product product)
    {
        this.product = product;
        // Only the delivery part of the new product is pushed to the view.
        deliveryOptions.updateDeliveryInfo(this.product.deliveryInfo);
    }

    public void init()
    {
        myContext = getContext();

        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DeliveryInfo deliveryInfo = deliveryOptions.getDeliveryInfo();

                // Country-wide and combined options need country-wide charges; international and
                // combined options need international charges. With the combined option,
                // country-wide charges filled in and international charges blank, the first check
                // passes and the second shows its message. A null option skips both checks.
                if (deliveryInfo.deliveryOption != null && (deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) && deliveryInfo.csCountryWideCharges.length() <= 0) {
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_country_wide_charges_missing),myContext);
                    return;
                }else if (deliveryInfo.deliveryOption != null && (deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL) || deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) && deliveryInfo.csInternationalCharges.length() <= 0) {
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_international_charges_missing),myContext);
                    return;
                }

                product.deliveryInfo = deliveryInfo;
                // The status is set before AddEditProduct is built, so it is part of the submitted
                // product.
                product.eStatus = CommonMethods.ListingStatus.eUnderReview;

                AddEditProduct addEditProduct = new AddEditProduct(myContext,product);
                // The listener is set before addInfo, so the result has somewhere to go. The
                // product from onUpdate is what is forwarded, not necessarily the held instance.
                addEditProduct.setListener(new AddEditProduct.AddEditInfoListener() {
                    @Override
                    public void onUpdate(Product product) {
                        mListener.continueButtonPressed(product);
                    }

                    @Override
                    public void onError(String error) {

                    }
                });
                addEditProduct.addInfo();


            }
        });

        // The delivery view is built after the click listener; the listener reads deliveryOptions
        // only when tapped.
        navigationBarInit();
    }

    public void navigationBarInit()
    {
        deliveryOptions = new DeliveryOptions(myContext);
        View deliveryOptionsView = parentView.findViewById(R.id.delivery_options_layout);
        deliveryOptions.DeliveryOptionsInit(deliveryOptionsView);
        deliveryOptions.setListener(new DeliveryOptions.DeliveryOptionsListener() {
            @Override
            public void onDeliveryListPopulated() {

                // Repeats the continue checks when the list has loaded. If a check fails, the
                // message is shown and product.deliveryInfo is left unchanged; if it passes, only
                // the delivery info is stored, with no status change or submission.
                DeliveryInfo deliveryInfo = deliveryOptions.getDeliveryInfo();

                if (deliveryInfo.deliveryOption != null && (deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE) || deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) && deliveryInfo.csCountryWideCharges.length() <= 0) {
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_country_wide_charges_missing),myContext);
                    return;
                }else if (deliveryInfo.deliveryOption != null && (deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.INTERNATIONAL) || deliveryInfo.deliveryOption.csOptionID.equalsIgnoreCase(AppConstants.COUNTRY_WIDE_INTERNATIONAL)) && deliveryInfo.csInternationalCharges.length() <= 0) {
                    CommonMethods.showMessageBox("",getResources().getString(R.string.id_international_charges_missing),myContext);
                    return;
                }

                product.deliveryInfo = deliveryInfo;

            }
        });
    }



}
