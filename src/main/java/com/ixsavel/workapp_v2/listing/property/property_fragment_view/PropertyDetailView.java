/*
 * Binds the title, description, address and visibility inputs of a property listing form to a
 * PropertyInfo. BasicInfoInit must run before any other method, as it caches the views and builds
 * the address and visibility sub-layouts. UpdateDetailView copies stored data into the inputs,
 * while getPropertyInfo and getBasicInfoForProperty copy the inputs back, the first with
 * validation and the second without.
 */
package com.ixsavel.workapp_v2.listing.property.property_fragment_view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.ixsavel.classes.AddressView;
import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;

public class PropertyDetailView {

    PropertyInfo propertyInfo;
    Context myContext;
    View basicInfoView = null;
    EditText edit_title, edit_description;

    ListingVisibilityLayout listingVisibilityLayout = null;

    AddressView addressView = null;


    public PropertyDetailView(Context context) {
        this.myContext = context;
    }

    public void BasicInfoInit(View basicInfoView, PropertyInfo propertyInfo) {

        this.propertyInfo = propertyInfo;
        this.basicInfoView = basicInfoView;
        edit_title = basicInfoView.findViewById(R.id.edit_title);
        edit_description = this.basicInfoView.findViewById(R.id.edit_description);
        // The EditText returned by the helper replaces the one found and is the one read from
        // afterwards.
        edit_description = CommonMethods.getVerticalScrollableEdittext(edit_description, myContext);

        edit_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whatever language is active at the latest title edit is the one stored with the
                // listing.
                PropertyDetailView.this.propertyInfo.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                PropertyDetailView.this.propertyInfo.csListingLanguage = CommonMethods.getInputLanguage(myContext);
            }
        });

        addressBarInit();

        initVisibilitySpinner();

    }

    public void addressBarInit() {

        this.addressView = new AddressView(myContext);
        View addressLayout = basicInfoView.findViewById(R.id.address_layout);
        this.addressView.AddressViewInit(addressLayout);

    }

    public void UpdateDetailView(PropertyInfo propertyInfo) {

        this.propertyInfo = propertyInfo;

        edit_title.setText(propertyInfo.csName);
        edit_description.setText(this.propertyInfo.csDescription);
        addressView.updateAddressInfo(this.propertyInfo.addressInfo);
        // A null visibility option leaves the visibility layout at its current choice.
        if (this.propertyInfo.visibilityOption != null) {
            listingVisibilityLayout.loadVisibilityOption(this.propertyInfo.visibilityOption.csOptionID);
        }
    }

    public void initVisibilitySpinner() {

        this.listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View visibilityLayout = basicInfoView.findViewById(R.id.id_visibility_layout);

        this.listingVisibilityLayout.ListingVisibilityInit(visibilityLayout);
        this.listingVisibilityLayout.setVisibilityTitle(this.myContext.getResources().getString(R.string.id_listing_visibility));
        this.listingVisibilityLayout.setVisibilityDetail(this.myContext.getResources().getString(R.string.id_setting_your_visibility));

    }

    public PropertyInfo getPropertyInfo() {

        String name = edit_title.getText().toString().trim();
        String description = edit_description.getText().toString().trim();

        // Example: both blank shows the combined message, only the name blank shows the name
        // message; any of these returns null before propertyInfo is touched.
        if ((name.length() <= 0 || description.length() <= 0)) {

            if (name.length() <= 0 && description.toString().length() <= 0) {
                CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_name_and_description), myContext);
                return null;
            }

            if (name.length() <= 0) {
                CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_name), myContext);
                return null;
            }
            if (description.length() <= 0) {
                CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_please_enter_description), myContext);
                return null;
            }
        }


        // These fields are written before the visibility check, so a null result below can still
        // leave name, description and address updated.
        this.propertyInfo.csName = name;
        this.propertyInfo.csDescription = description;
        this.propertyInfo.addressInfo = addressView.getAddressInfo();

        // An option ID of "-1" means no visibility was chosen, and the caller gets null.
        if (listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {

            CommonMethods.showMessageBox("", myContext.getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return null;

        } else {

            this.propertyInfo.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;
        }
        return this.propertyInfo;
    }

    /**
     * Copies the inputs with no checks, so empty text or a "-1" visibility option is stored as is
     * and the result is never null.
     */
    public PropertyInfo getBasicInfoForProperty() {
        String name = edit_title.getText().toString().trim();
        String description = edit_description.getText().toString().trim();

        this.propertyInfo.csName = name;
        this.propertyInfo.csDescription = description;
        this.propertyInfo.addressInfo = addressView.getAddressInfo();
        this.propertyInfo.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;

        return this.propertyInfo;
    }
}
