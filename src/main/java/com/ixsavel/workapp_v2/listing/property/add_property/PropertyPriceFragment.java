/*
 * Hosts the price step of adding a property: it inflates a layout, hands the PropertyInfo supplied
 * through setInitValues to a PropertyPriceView, and on the continue button reads the edited info
 * back from that view and passes it to the registered listener. The propertyInfo field is shared
 * between the host's setters and the view, so setInitValues has to run before onCreateView for
 * basicViewInit to build the view from it, while updateScreenData pushes later changes into an
 * existing view. moveToNextScreen stops the hand-off with a message box when a sale with sale-type
 * option "1" or "2" still has the select option as its inspection method.
 */
package com.ixsavel.workapp_v2.listing.property.add_property;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.Country;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.property_fragment_view.PropertyPriceView;

public class PropertyPriceFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View FragmentView;
    Context myContext;

  private String mParam1;
  PropertyInfo propertyInfo;
  private String mParam2;
  PropertyPriceView propertyPriceView = null;

  private OnFragmentInteractionListener mListener;
  TextView text_continue;


  public PropertyPriceFragment() {
    // Required empty public constructor
  }

  /**
   * Stores both strings in the arguments Bundle so onCreate can read them back, including when the
   * framework recreates the fragment.
   */
  public static PropertyPriceFragment newInstance(String param1, String param2) {
    PropertyPriceFragment fragment = new PropertyPriceFragment();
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
    FragmentView = inflater.inflate(R.layout.fragment_property_price, container, false);
    init();
    return FragmentView;
  }

  public void setListener(OnFragmentInteractionListener listener)
  {
    this.mListener = listener;
  }

  public void setInitValues(PropertyInfo propertyInfo) {
    this.propertyInfo = propertyInfo;
  }

  /**
   * Writes straight into the shared propertyInfo without redrawing the view, so an info object
   * must already have been supplied through setInitValues or updateScreenData.
   */
  public void updateCurrencyFromInfo(Country country) {
    this.propertyInfo.currencyCountry = country;
  }

  /**
   * Redraws only if onCreateView has already built the price view; before that, basicViewInit
   * picks up this info when it creates the view.
   */
  public void updateScreenData(PropertyInfo propertyInfo) {

      this.propertyInfo = propertyInfo;

      if(propertyPriceView!=null)
      {
        propertyPriceView.UpdatePriceView(propertyInfo);
      }
  }

  /**
   * Runs from onCreateView once FragmentView is inflated, since both view lookups search that
   * layout.
   */
  public void init() {
    myContext  = getActivity();
    text_continue  = (TextView)FragmentView. findViewById(R.id.text_continue);
    text_continue.setOnClickListener(this);
    basicViewInit();
  }

  public void basicViewInit() {
    propertyPriceView = new PropertyPriceView(myContext);
    View view = (View)FragmentView.findViewById(R.id.property_price_view);
    // The view is built from whatever propertyInfo holds at this moment.
    propertyPriceView.BasicInfoInit(view, propertyInfo);
    // Price-type changes get no reaction here; the choice is read back later through
    // getPropertyInfo.
    propertyPriceView.setListener(new PropertyPriceView.PropertyPriceViewListener() {
      @Override
      public void onPriceTypeUpdate(boolean isSale) {

      }
    });
  }

  @Override
  public void onClick(View view) {

    if(view.getId()==R.id.text_continue)
    {
      moveToNextScreen(true);
    }
  }

  /**
   * A true isNext reports through onContinueButtonPressed and a false one through onUpdate;
   * nothing is sent when the check below fails or the view returns null.
   */
  public void moveToNextScreen(boolean isNext) {

    if(propertyPriceView.getPropertyInfo().isSale && propertyPriceView.getPropertyInfo().SaleType!=null)
    {
      // Example: with isSale true, SaleType option "2" and the inspection method still equal to
      // the select option from ListingOptions, the message is shown and the method returns before
      // the listener is called; a sale type other than "1" or "2", or any other inspection choice,
      // passes.
      if((propertyPriceView.getPropertyInfo().SaleType.csOptionID.equalsIgnoreCase("1")
              || propertyPriceView.getPropertyInfo().SaleType.csOptionID.equalsIgnoreCase("2"))
      && propertyPriceView.getPropertyInfo().inspectionMethodType.csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID))
      {
        CommonMethods.showMessageBox("",myContext.getResources().getString(R.string.id_inspection_option_choose_message),myContext);
        return;
      }
    }
    // The view's info replaces the field, so later reads of propertyInfo see the edited values.
    propertyInfo = propertyPriceView.getPropertyInfo();

    if(propertyInfo==null)
    {
      return;
    }
    if(isNext) {
      mListener.onContinueButtonPressed(propertyInfo);

    }
    else
    {
      mListener.onUpdate(propertyInfo);
    }
  }

  /**
   * Returns the view's current info and stores it in the field, skipping both the inspection check
   * and the listener.
   */
  public PropertyInfo getPropertInfoForPayment() {
    propertyInfo = propertyPriceView.getPropertyInfo();
    return propertyInfo;
  }

  /**
   * Registered through setListener; this class calls only onUpdate and onContinueButtonPressed.
   */
  public interface OnFragmentInteractionListener{
    void onFragmentInteraction(Uri uri);

    void onUpdate(PropertyInfo object);

    void onContinueButtonPressed(PropertyInfo object);
  }
}
