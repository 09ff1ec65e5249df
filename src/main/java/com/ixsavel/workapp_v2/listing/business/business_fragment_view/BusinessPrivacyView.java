/*
 * Binds the privacy section of a business form: a yes/no row pair that acts as one radio choice
 * for showing the street address, plus a visibility picker handled by ListingVisibilityLayout.
 * BusinessPrivacyInit must run first. It finds the views, registers this object as the click
 * listener for both rows and builds the visibility picker. isShowStreetAddress is the only state
 * for the yes/no choice, and each change goes through updateShowStreetAddressOption to redraw both
 * icons.
 */
package com.ixsavel.workapp_v2.listing.business.business_fragment_view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;

public class BusinessPrivacyView  implements View.OnClickListener
{
    Context myContext = null ;

    View parentView = null ;
    LinearLayout yes_layout,no_layout ;
    ImageView image_yes,image_no ;
    /**
     * The default is true, but the icons are not drawn from it until UpdatePrivacyInfo or a row
     * click calls updateShowStreetAddressOption.
     */
    boolean isShowStreetAddress  = true ;

    ListingVisibilityLayout listingVisibilityLayout = null ;

    public BusinessPrivacyView (Context context)
    {
        this.myContext = context ;
    }

    public void BusinessPrivacyInit(View rootView )
    {
        this.parentView = rootView ;

        this.image_yes = this.parentView.findViewById(R.id.image_yes);
        this.image_no = this.parentView.findViewById(R.id.image_no);

        this.yes_layout = this.parentView.findViewById(R.id.yes_layout);
        this.no_layout = this.parentView.findViewById(R.id.no_layout);
        this.yes_layout.setOnClickListener( this );
        this.no_layout.setOnClickListener( this );

        initVisibilitySpinner () ;
    }

    public void initVisibilitySpinner ( )
    {
        this.listingVisibilityLayout = new ListingVisibilityLayout(this.myContext ) ;
        this.listingVisibilityLayout.ListingVisibilityInit( this.parentView.findViewById(R.id.id_visibility_layout ));
    }


    public void UpdatePrivacyInfo( boolean isShowStreetAddress , OptionType visibilityOption )
    {
        this.isShowStreetAddress = isShowStreetAddress ;
        this.updateShowStreetAddressOption();

        if ( this.listingVisibilityLayout != null && visibilityOption != null )
        {
            // The visibility picker is set by option ID, and only when an option was supplied.
            this.listingVisibilityLayout.loadVisibilityOption(visibilityOption.csOptionID ) ;
        }
    }

    @Override
    public void onClick(View v)
    {

        // Only the two row IDs change state; clicks from any other view are ignored.
        switch (v.getId())
        {
            case R.id.yes_layout:
            {
                this.isShowStreetAddress = true;
                updateShowStreetAddressOption();
                break;
            }
            case R.id.no_layout:
            {
                this.isShowStreetAddress = false;
                updateShowStreetAddressOption();
                break;
            }
        }
    }


    /**
     * Both icons are set on every call, so exactly one shows radio_on.
     */
    public void updateShowStreetAddressOption()
    {
        if( this.isShowStreetAddress )
        {
            this.image_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on , this.myContext ));
            this.image_no.setImageDrawable(CommonMethods.getAppImageDrawable( R.drawable.radio_off , this.myContext  ));
        }
        else
        {
            this.image_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off , this.myContext ));
            this.image_no.setImageDrawable(CommonMethods.getAppImageDrawable( R.drawable.radio_on ,this.myContext ));
        }
    }

    public boolean getIsShowStreetAddress( )
    {
        return  this.isShowStreetAddress ;
    }

    public OptionType getVisibilityType ( )
    {
        // A null choice or an option with ID "-1" counts as nothing chosen. Each such call shows a
        // message and returns null, which the fragment treats as a failed check.
        if( this.listingVisibilityLayout.selectedProfileVisibility == null || this.listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1") )
        {
            CommonMethods.showMessageBox("" , this.myContext.getResources().getString(R.string.id_select_visibility_option_msg) , this.myContext );
            return null ;
        }
        else
        {
            return this.listingVisibilityLayout.selectedProfileVisibility ;
        }
    }
}
