/*
 * Binds the basic-info section of a business form: the name, description and registration-number
 * fields and a business-type spinner. BusinessBasicInfoInit must be called with the inflated
 * section before any other method. It finds the widgets, fills the spinner through
 * populateBusinessList and wires the selection listener. The spinner has a placeholder at position
 * 0, so spinner position p maps to businessTypeList index p - 1, and position 0 maps to
 * selectOption. UpdateInfo pushes stored values into the widgets and re-selects the type, and the
 * getters read the current values back.
 */
package com.ixsavel.workapp_v2.listing.business.business_fragment_view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

public class BusinessBasicInfoVew
    {
        Context myContext = null;

        View basicInfoView = null;

        LinearLayout businessTypeLayout;

        EditText edit_business_name;
        EditText edit_business_description;
        EditText editBusinessRegNum;

        ArrayList < OptionType > businessTypeList = new ArrayList<>();

        Spinner spinner_business_type;
        ArrayAdapter < String > businessTypeAdapter = null;

        OptionType selectedBusinessType = null;
        OptionType selectOption = null;

        boolean isOtherSelected = false;
        boolean hasListing = false ;

        xRefTable xRefTableObject = null;

        public BusinessBasicInfoVew (Context context) {
            this.myContext = context ;
        }

        public void BusinessBasicInfoInit(View view)
        {
            this.basicInfoView = view ;

            this.businessTypeLayout = basicInfoView.findViewById(R.id.businessTypeLayout);

            this.edit_business_name = this.basicInfoView.findViewById(R.id.edit_business_name);
            this.edit_business_description = basicInfoView.findViewById(R.id.edit_business_description);
            // The field is replaced by the EditText that getVerticalScrollableEdittext returns, so
            // every later read or write goes through that returned instance.
            this.edit_business_description = CommonMethods.getVerticalScrollableEdittext(this.edit_business_description , this.myContext ) ;

            this.editBusinessRegNum = this.basicInfoView.findViewById(R.id.editBusinessRegNumber);
            this.spinner_business_type = this.basicInfoView.findViewById(R.id.spinner_business_type);
            // The adapter must exist before populateBusinessList runs, because
            // spinnerForBusinessType clears and refills it.
            this.businessTypeAdapter = new ArrayAdapter < String > (this.myContext, R.layout.spinner_text);

            populateBusinessList();

            this.spinner_business_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    // Position 0 is the "select" placeholder entry
                    if(position == 0)
                    {
                        // Choosing the placeholder stores selectOption, whose option ID the
                        // fragment compares against to reject an unchosen type.
                        selectedBusinessType = selectOption;
                    }
                    else
                    {
                        // The placeholder shifts every position by one, so spinner position 3
                        // gives businessTypeList.get(2), the third type.
                        selectedBusinessType = businessTypeList.get(position - 1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {

                }
            });

            this.businessTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // Tapping anywhere on the surrounding layout opens the spinner's dropdown.
                    spinner_business_type.performClick();
                }
            });
        }

        public void UpdateInfo( String name , String description , String regNumber , OptionType businessTypeOption , boolean hasListing )
        {
            this.edit_business_name.setText(  name );
            this.edit_business_description.setText( description );
            this.editBusinessRegNum.setText(regNumber);
            this.hasListing = hasListing ;

            this.selectedBusinessType = businessTypeOption ;
            // The spinner is only moved when types were loaded and an option was passed. Otherwise
            // the passed value, which may be null, is stored and the spinner keeps its position.
            if ( this.businessTypeList != null && this.businessTypeList.size() > 0 )
            {
                if ( this.selectedBusinessType != null )
                {
                    loadBusinessOptionOption();
                }
            }
        }


        public void populateBusinessList()
        {
            this.selectOption = ListingOptions.getSelectOPtion ( this.myContext ) ;

            this.businessTypeList = Business.getBusinessTypeList( this.myContext ) ;

            if ( this.businessTypeList.size() > 0 )
            {
                    // With an empty list nothing is selected and the adapter is never attached to
                    // the spinner.
                    this.selectedBusinessType = this.businessTypeList.get(0);
                    this.spinnerForBusinessType();
            }
        }

        public void spinnerForBusinessType()
        {
            // The adapter is rebuilt as the placeholder followed by the type names in list order,
            // which keeps adapter index equal to list index + 1.
            this.businessTypeAdapter.clear();
            this.businessTypeAdapter.add(this.myContext.getResources().getString(R.string.id_select));

            for (int index = 0; index < this.businessTypeList.size(); index++)
            {
                this.businessTypeAdapter.add(this.businessTypeList.get(index).csOptionName);
            }

            this.spinner_business_type.setAdapter(businessTypeAdapter);
            this.spinner_business_type.setSelection(0);
        }

        public void loadBusinessOptionOption ( )
        {
            for ( int index = 0; index < this.businessTypeList.size(); index++ )
            {
                // Types are matched by case-insensitive option ID, not by object identity, and the
                // first match wins. If no ID matches, the spinner selection is left unchanged.
                if ( this.selectedBusinessType != null  && this.selectedBusinessType.csOptionID.equalsIgnoreCase( this.businessTypeList.get( index ).csOptionID ) )
                {
                    this.spinner_business_type.setSelection(index + 1);
                    break;
                }
            }

            if ( this.hasListing )
            {
                // A business that already has a listing cannot change its type. Nothing in this
                // class enables the spinner again.
                this.spinner_business_type.setEnabled( false );
            }
        }

        public String getName()
        {
            // Text is trimmed, so input made only of whitespace reads as empty and fails the
            // fragment's empty checks.
            return this.edit_business_name.getText().toString().trim();
        }

        public String getDescription()
        {
            return this.edit_business_description.getText().toString().trim();
        }

        public String getRistrationNumber()
        {
            return this.editBusinessRegNum.getText().toString().trim();
        }

        public OptionType getBusinessType()
        {
            return this.selectedBusinessType ;
        }
    }
