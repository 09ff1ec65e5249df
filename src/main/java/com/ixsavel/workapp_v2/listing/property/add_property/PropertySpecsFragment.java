/*
 * Hosts the specifications step of adding a property: it inflates a layout, binds a
 * PropertySpecsView to the propertySpecsInfo and isSale values of the PropertyInfo set through
 * setInitValues, and on continue copies the view's specs back into that info before handing it to
 * the registered listener. Only the propertySpecsInfo part is taken from the view; the rest of the
 * shared PropertyInfo object is passed on as it was. If no info was set before onCreateView, no
 * specs view is built.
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

import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.property_fragment_view.PropertySpecsView;

public class PropertySpecsFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    View FragmentView;
    Context myContext;

  private String mParam1;
  PropertyInfo propertyInfo;
  private String mParam2;
  PropertySpecsView propertySpecsView=null;

  private OnFragmentInteractionListener mListener;
  TextView text_continue;


  public PropertySpecsFragment() {
    // Required empty public constructor
  }

  public static PropertySpecsFragment newInstance(String param1, String param2) {
    PropertySpecsFragment fragment = new PropertySpecsFragment();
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
    FragmentView = inflater.inflate(R.layout.fragment_property_specs, container, false);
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
   * Refreshes an existing specs view with the new info's specs and sale flag; before the view
   * exists only the field changes.
   */
  public void updateScreenData(PropertyInfo propertyInfo) {

    this.propertyInfo = propertyInfo;

    if(propertySpecsView!=null)
    {
      propertySpecsView.UpdateInfo(propertyInfo.propertySpecsInfo,propertyInfo.isSale);
    }
  }
  public void init() {
    myContext  = getActivity();

    text_continue = (TextView)FragmentView.findViewById(R.id.text_continue);
    text_continue.setOnClickListener(this);
    specsViewInit();
  }

  /**
   * Without info this returns early and propertySpecsView stays null, so updateScreenData then
   * skips the refresh.
   */
  public void specsViewInit() {
    if(propertyInfo==null) {
      return;
    }
    propertySpecsView = new PropertySpecsView(myContext);
    View view = (View)FragmentView.findViewById(R.id.property_specs_view);
    // BasicInfoInit binds the found layout, and UpdateInfo then fills it with the same specs and
    // sale flag.
    propertySpecsView.BasicInfoInit(view,propertyInfo.propertySpecsInfo,propertyInfo.isSale);
    if(propertyInfo!=null) {
      propertySpecsView.UpdateInfo(propertyInfo.propertySpecsInfo, propertyInfo.isSale);
    }
  }

  @Override
  public void onClick(View view) {

    if(view.getId()==R.id.text_continue)
    {
      moveToNextScreen(true);
    }

  }

  /**
   * Copies the view's specs into the shared info object, then sends that same object to
   * onContinueButtonPressed when isNext is true or to onUpdate otherwise; unlike the price step
   * there is no validation.
   */
  public void moveToNextScreen(boolean isNext) {

    propertyInfo.propertySpecsInfo = propertySpecsView.getPropertySpecsInfo();

    if(isNext) {
      mListener.onContinueButtonPressed(propertyInfo);
    }
    else
    {
      mListener.onUpdate(propertyInfo);
    }
  }

  /**
   * Performs the same specs sync as moveToNextScreen without notifying the listener, returning the
   * updated shared info.
   */
  public PropertyInfo getPropertInfoForSpecs() {
    propertyInfo.propertySpecsInfo = propertySpecsView.getPropertySpecsInfo();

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
