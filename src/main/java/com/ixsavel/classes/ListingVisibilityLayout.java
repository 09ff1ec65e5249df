/*
 * Drives a visibility picker inside a given view: it binds the title and detail texts and a
 * spinner, fills the spinner from the profile visibility options returned by xRefTable, and tracks
 * the chosen option. ListingVisibilityInit must run first, because the other methods rely on the
 * views and adapter it sets. The option list and the spinner keep the same index order, with a
 * placeholder at position 0, so a spinner position maps straight to a list entry, and
 * loadVisibilityOption maps a list index back to a spinner row.
 */
package com.ixsavel.classes;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixsavel.utils.AppConstants;
import com.ixsavel.workapp.R;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

/**
 * Handles the listing visibility spinner and its texts
 */
public class ListingVisibilityLayout {
    Context myContext;
    View    contactInfoView       = null;
    TextView text_visibility;
    TextView text_visibility_detail;
    LinearLayout visibilityLayout, visibilitySpinnerLayout;
    /**
     * Static, so one list is shared by every instance of this class.
     */
    public static ArrayList<Country> countryArrayList = new ArrayList<Country>();
    ArrayList<OptionType> profileVisibilityList = new ArrayList<>();
    ArrayAdapter<String> visibilityAdapter = null;
    Spinner spinner_visibility;
    /**
     * Stays null until the spinner listener or loadVisibilityOption sets it; when the prompt row
     * is picked it holds the placeholder option with ID "-1".
     */
    public OptionType selectedProfileVisibility = null;

    /**
     * Constructor
     * @param myContext     Context
     */
    public ListingVisibilityLayout(Context myContext) {
        this.myContext = myContext;
    }


    /**
     * Initializing the UI
     * @param contactInfoView   View where the spinner is initialized
     */
    public void ListingVisibilityInit(View contactInfoView) {
        this.contactInfoView = contactInfoView;
        text_visibility = (TextView)this.contactInfoView.findViewById(R.id.text_visibility);
        text_visibility_detail = (TextView)this.contactInfoView.findViewById(R.id.text_visibility_detail);
        visibilityLayout = (LinearLayout)this.contactInfoView.findViewById(R.id.visibilityLayout);
        visibilitySpinnerLayout = (LinearLayout)this.contactInfoView.findViewById(R.id.visibilitySpinnerLayout);
        spinner_visibility = (Spinner)this.contactInfoView.findViewById(R.id.spinnerVisibility);

        // Created empty here; spinnerForVisibility fills it and attaches it to the spinner.
        visibilityAdapter = new ArrayAdapter<String>(myContext, R.layout.spinner_text);
        spinner_visibility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedItemView, int position, long id) {
                // Call on item selected with position
                selectedProfileVisibility = profileVisibilityList.get(position);
                updateVisibilityTex(selectedProfileVisibility.csOptionID);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A tap anywhere on the surrounding layout opens the spinner's dropdown, so the whole row
        // acts as the control.
        visibilitySpinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner_visibility.performClick();
            }
        });
        // Runs last so the listener and the adapter above already exist when the spinner is
        // filled.
        populateProfileVisibilityList();
    }


    /**
     * Update visibility text
     * @param csID  Selected option ID
     */
    public void updateVisibilityTex(String csID) {
        // Only these two constants are handled, compared ignoring case; any other ID, such as the
        // placeholder "-1", leaves the detail text as it was. csID must not be null.
        if(csID.equalsIgnoreCase(AppConstants.VISIBILITY_COUNTRY)) {
            text_visibility_detail.setText(myContext.getResources().getString(R.string.id_visible_worldwide_text));
        }
        else if(csID.equalsIgnoreCase(AppConstants.VISIBILITY_WORLD_WIDE)) {
            text_visibility_detail.setText(myContext.getResources().getString(R.string.id_visible_worldwide_text));
        }
    }


    /**
     * Populating the profile visibility list
     */
    public void populateProfileVisibilityList() {
        // Replaces the current list with a fresh one; if the new list is empty, the spinner is not
        // filled and keeps whatever adapter it already had.
        profileVisibilityList = xRefTable.getProfileVisibilityList(myContext);
        if(profileVisibilityList.size() > 0) {
            spinnerForVisibility();
        }
    }


    /**
     * Populating the spinner
     */
    public void spinnerForVisibility() {
        visibilityAdapter.clear();
        // A placeholder with ID "-1" goes in front, so row 0 shows the prompt and every real
        // option has the same index in the list and in the adapter: for options A and B the list
        // becomes placeholder, A, B at positions 0, 1, 2.
        OptionType optionType = new OptionType("-1", myContext.getResources().getString(R.string.id_select_visibility));
        profileVisibilityList.add(0, optionType);
        for (int i=0;i<profileVisibilityList.size();i++){
            visibilityAdapter.add(profileVisibilityList.get(i).csOptionName);
        }

        // Starts on the placeholder prompt.
        spinner_visibility.setSelection(0);
        spinner_visibility.setAdapter(visibilityAdapter);
    }


    /**
     * If already value is available loading the spinner with the value
     * @param csID ID of the visibility option
     */
    public void loadVisibilityOption(String csID) {
        // Loads the options on demand if the list is still empty; ListingVisibilityInit must still
        // have run, because the spinner is used below.
        if(profileVisibilityList.size() <= 0) {
            populateProfileVisibilityList();
        }
        for(int i = 0; i < profileVisibilityList.size(); i++) {
            // The match ignores case and stops at the first hit, and index i selects spinner row i
            // because the placeholder is counted in both. If nothing matches, the selection and
            // selectedProfileVisibility stay unchanged. csID must not be null.
            if(csID.equalsIgnoreCase(profileVisibilityList.get(i).csOptionID)) {
                selectedProfileVisibility = profileVisibilityList.get(i);
                spinner_visibility.setSelection(i);
                break;
            }
        }
    }



    /**
     * Set value for profile header text
     * @param csDetail  Header value
     */
    public void setVisibilityTitle(String csDetail) {
        text_visibility.setText(csDetail);
    }


    /**
     * Set value for profile header text detail
     * @param csDetail  Detail value
     */
    public void setVisibilityDetail(String csDetail) {
        text_visibility_detail.setText(csDetail);
    }
}
