/*
 * Fragment for editing an existing business. setInitValues should be called before the view is
 * created, because onViewCreated builds five section helpers (basic info, contact, address,
 * privacy and digital shop) and fills them from that Business. The continue button runs
 * moveToNextScreen, which checks the inputs, copies each section's values back into the same
 * Business object and saves it through AddEditBusiness.EditInfo. On success, the listener's
 * onContinueButtonPressed receives the updated business. Adding a payment method launches
 * PaymentGatewayActivity, and the gateway list is reloaded when that activity returns RESULT_OK.
 */
package com.ixsavel.workapp_v2.listing.business.edit_business;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressView;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.account.PaymentGatewayActivity;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.AddEditBusiness;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.business_fragment_view.BusinessBasicInfoVew;
import com.ixsavel.workapp_v2.listing.business.business_fragment_view.BusinessPrivacyView;
import com.ixsavel.workapp_v2.listing.product.DigitalShopView;

public class EditBusinessBasicInfoFragment extends Fragment implements View.OnClickListener
{
    private OnFragmentInteractionListener mListener;

    Business business  ;
    BusinessBasicInfoVew businessBasicInfoVew = null ;
    public ContactLayout contactLayout = null ;
    AddressView addressView = null ;
    BusinessPrivacyView businessPrivacyVew = null ;
    DigitalShopView digitalShopView = null ;

    TextView text_continue;

    public EditBusinessBasicInfoFragment ( )
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false for attachToRoot leaves it to the fragment manager to add the view to the
        // container.
        return inflater.inflate(R.layout.edit_fragment_business_basic_info , container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The helpers look up their sections through getView(), which is only non-null after
        // onCreateView has returned, so init must run here and not earlier.
        init(view);
    }


    public void onButtonPressed(Uri uri)
    {
        if (this.mListener != null)
        {
            this.mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener( OnFragmentInteractionListener listener)
    {
        this.mListener = listener ;
    }

    public void setInitValues(Business businessObj)
    {
        this.business = businessObj;
    }

    public void init(View view)
    {
        this.text_continue = view.findViewById(R.id.text_continue);
        this.text_continue.setOnClickListener(this);

        // All five helpers must be created before the block below fills them.
        this.businessViewInit();
        this.contactInfoInit();
        this.addressBarInit();
        this.businessPrivacyInit();
        this.businessDigitalShopInit();

        // Widgets are filled only when a business with a type option was set. The street-address
        // flag falls back to false when addressInfo is null. The digital shop section is filled
        // only by updateScreenData.
        if ( this.business != null && this.business.businessTypeOption != null  )
        {
            this.businessBasicInfoVew.UpdateInfo( this.business.csName , this.business.csDescription , this.business.csRegNumber , this.business.businessTypeOption , this.business.hasListing ) ;
            this.businessPrivacyVew.UpdatePrivacyInfo( this.business.addressInfo != null && this.business.addressInfo.isShowStreetAddress , this.business.visibilityOption );

            if ( this.business.contactInfo != null )
            {
                this.contactLayout.updateContactInfo(this.business.contactInfo );
            }

            if ( this.business.addressInfo != null )
            {
                this.addressView.updateAddressInfo(this.business.addressInfo);
            }
        }
    }

    /**
     * This must run after init. Only the basic-info helper is null-checked here, and the other
     * four helpers are used directly.
     */
    public void updateScreenData( Business businessData )
    {
        this.business =  businessData ;

        if ( this.businessBasicInfoVew != null )
        {
            this.businessBasicInfoVew.UpdateInfo( businessData.csName , businessData.csDescription , businessData.csRegNumber , businessData.businessTypeOption , businessData.hasListing ) ;
        }

        if ( businessData.contactInfo != null )
        {
            this.contactLayout.updateContactInfo(businessData.contactInfo);
        }

        boolean isShowStreetAddress = false ;
        if ( businessData.addressInfo != null )
        {
            this.addressView.updateAddressInfo( businessData.addressInfo );
            // this.business was just set to businessData, so this reads the same addressInfo that
            // was null-checked above.
            isShowStreetAddress = this.business.addressInfo.isShowStreetAddress ;
        }

        this.businessPrivacyVew.UpdatePrivacyInfo( isShowStreetAddress , businessData.visibilityOption );

        if ( businessData.digitalShop != null )
        {
            this.digitalShopView.updateDigitalShopView( businessData.digitalShop, businessData.teamMembers );
        }
        else
        {
            // Without a digital shop, the whole shop section is hidden.
            this.digitalShopView.parentView.setVisibility( View.GONE );
        }
    }

    /**
     * Basic business info
     */
    public void  businessViewInit( )
    {
        this.businessBasicInfoVew = new BusinessBasicInfoVew ( getContext() ) ;
        View view = getView().findViewById(R.id.id_basic_info_view);
        this.businessBasicInfoVew.BusinessBasicInfoInit( view );
    }


    public void  contactInfoInit( )
    {
        this.contactLayout = new ContactLayout( getContext() ) ;
        View view = getView().findViewById(R.id.id_contact_layout);
        this.contactLayout.ContactLayoutInit( view  , getLayoutInflater() );

        // A business contact shows only phone, email and website; the enquiry section and the
        // contact name and phone rows are hidden.
        this.contactLayout.hideEnquiryLayout();
        this.contactLayout.hideContactNameLayout();
        this.contactLayout.hideContactPhoneLayout();
        this.contactLayout.showPhoneLayout();
        this.contactLayout.setEmailEnable( );

        contactLayout.setPhoneLabel ( getResources().getString(R.string.id_business_phone ) );
        contactLayout.setEmailLabel( getResources().getString(R.string.id_business_email ) );
        contactLayout.setWebsiteLabel(getResources().getString(R.string.id_business_website ) );
    }

    /**
     * Add address view
     */
    public void  addressBarInit()
    {
        this.addressView = new AddressView(  getContext() );
        View view = getView().findViewById(R.id.address_layout);
        this.addressView.AddressViewInit( view );
        // The street-address choice comes from the privacy section instead, and moveToNextScreen
        // writes it into addressInfo.
        this.addressView.hideStreetOptions();
    }

    /**
     * Business privacy info
     */
    public void  businessPrivacyInit( )
    {
        this.businessPrivacyVew = new BusinessPrivacyView ( getContext() ) ;
        View view = getView().findViewById(R.id.id_business_privacy_view);
        this.businessPrivacyVew.BusinessPrivacyInit( view );
    }
    /*
* Manage digital shop view
* */
    public  void  businessDigitalShopInit( )
    {
        this.digitalShopView = new DigitalShopView( getContext() ) ;
        View view = getView().findViewById( R.id.id_manage_digital_shop_view );
        this.digitalShopView.DigitalShopInit( view , getLayoutInflater() );
        this.digitalShopView.setListener(new DigitalShopView.OnDigitalShopViewListener()
        {
            @Override
            public void onAddPaymentMethod()
            {
                Intent intent = new Intent(getActivity() , PaymentGatewayActivity.class );
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult(). The request code must match the one checked there.
                startActivityForResult(intent , AppConstants.INTENT_ADD_PAYMENT_GATEWAY );
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId() ;

        if ( id == R.id.text_continue )
        {
            this.moveToNextScreen() ;
        }
    }

    /**
     * Verify business information
     */
    public void moveToNextScreen( )
    {
        String businessName = this.businessBasicInfoVew.getName();
        String businessDescription = this.businessBasicInfoVew.getDescription();
        String regNumber = this.businessBasicInfoVew.getRistrationNumber();

        // Checks run in a fixed order and stop at the first failure. Both fields empty shows a
        // combined message, then name, description, visibility and business type are checked in
        // turn.
        if (businessName.length() <= 0 && businessDescription.toString().length() <= 0)
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name_and_description), getContext() );
            return;
        }

        if (businessName.length() <= 0 )
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_name), getContext() );
            return;
        }
        else if (businessDescription.length() <= 0 )
        {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_please_enter_description), getContext() );
            return;
        }
        else if( this.businessPrivacyVew.getVisibilityType() == null )
        {
            // getVisibilityType has already shown its own message before returning null.
            return ;
        }
        else if ( this.businessBasicInfoVew.getBusinessType().csOptionID.equalsIgnoreCase( ListingOptions.getSelectOPtion( getContext() ).csOptionID ) )
        {
            CommonMethods.showMessageBox("", getString(R.string.id_please_select_business_type), getContext() );
            return ;
        }

        // The Business passed to setInitValues is changed in place before saving, so the caller's
        // object holds the new values whether or not the save succeeds.
        this.business.csName = businessName ;
        this.business.csDescription = businessDescription ;
        this.business.csRegNumber = regNumber ;
        this.business.businessTypeOption = this.businessBasicInfoVew.getBusinessType() ;
        this.business.addressInfo = this.addressView.getAddressInfo() ;
        this.business.contactInfo = this.contactLayout.getContactInfo() ;
        this.business.digitalShop =  this.digitalShopView.getDigitalShop();
        // Visibility already passed the check above, so this second call returns the chosen option
        // without showing a message.
        this.business.visibilityOption =  this.businessPrivacyVew.getVisibilityType() ;
        // This runs after addressInfo is replaced, so it needs getAddressInfo to return a non-null
        // object.
        this.business.addressInfo.isShowStreetAddress = this.businessPrivacyVew.getIsShowStreetAddress() ;
        editBusinessInfo() ;
    }

    public void editBusinessInfo( )
    {
        AddEditBusiness addEditBusiness = new AddEditBusiness( getContext() , this.business  ) ;
        addEditBusiness.setListener(new AddEditBusiness.AddEditInfoListener()
        {
            @Override
            public void onUpdate(Business businessData)
            {
                // mListener must be set through setListener before a save completes, because it is
                // called here without a null check.
                mListener.onContinueButtonPressed(businessData );
            }

            @Override
            public void onError(String errorMsg)
            {

            }
        });
        addEditBusiness.EditInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Check which request we're responding to
        if (requestCode == AppConstants.INTENT_ADD_PAYMENT_GATEWAY)
        {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK)
            {
                // Reloading the list lets a payment method added in PaymentGatewayActivity appear
                // in the shop section.
                digitalShopView.getPaymentGatewayList();
            }
        }
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);

        /**
         * This receives the Business that AddEditBusiness passes back after the edit.
         */
        void onContinueButtonPressed( Business businessData );
    }
}
