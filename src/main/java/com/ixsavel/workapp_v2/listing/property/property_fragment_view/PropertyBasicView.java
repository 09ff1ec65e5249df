/*
 * Drives the basic-info section of a property listing form: it binds a business (agency) spinner
 * and a contact sub-layout to a PropertyInfo, and writes their state back to it on request.
 * BasicInfoInit must run first, since it caches the views, the inflater and the PropertyInfo that
 * the other methods read. The agency list arrives through a MyBusinessList listener and flows
 * through populateBusinessList, spinnerForBusiness and loadBusinessOption, which keep agencyList,
 * agencyAdapter and selectedAgency in step. UpdateInfo refreshes the team members, contact data
 * and spinner when new property data is loaded.
 */
package com.ixsavel.workapp_v2.listing.property.property_fragment_view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.ixsavel.classes.Country;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.MyBusinessList;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;
import java.util.EventListener;

public class PropertyBasicView {

    public static ArrayList<Country> countryArrayList = new ArrayList<Country>();

    PropertyInfo propertyInfo;
    Context myContext;
    View basicInfoView = null;

    ContactLayout contactLayout = null;

    ArrayList<TeamMember> teamMembers = new ArrayList<>();
    ArrayAdapter<String> agencyAdapter = null;

    /**
     * Holds the spinner entries, where index i here is position i in agencyAdapter, so the two
     * must be rebuilt together; it is replaced wholesale when the business list arrives.
     */
    ArrayList<OptionType> agencyList = new ArrayList<OptionType>();
    OptionType selectedAgency = null;

    LinearLayout businessNameLayout;
    Spinner spinnerAgency;
    LayoutInflater inflater;

    /**
     * Never set back to true, so selections fired after later adapter rebuilds do reach the
     * listener.
     */
    boolean isFirstload = true;


    public PropertyBasicView(Context context) {
        this.myContext = context;
    }

    public interface PropertyBasicListener extends EventListener {
        void onBusinessSelected(OptionType option);
    }

    PropertyBasicListener propertyBasicListener = null;

    public void setPropertyBasicListener(PropertyBasicListener listener) {
        this.propertyBasicListener = listener;
    }

    public void BasicInfoInit(View basicInfoView, PropertyInfo propertyInfo, LayoutInflater layoutInflater) {

        this.propertyInfo = propertyInfo;
        this.basicInfoView = basicInfoView;
        this.inflater = layoutInflater;

        businessNameLayout = (LinearLayout) basicInfoView.findViewById(R.id.businessNameLayout);

        spinnerAgency = this.basicInfoView.findViewById(R.id.spinnerAgency);

        // initDealership must come before getBusinessList, because populating the list needs
        // agencyAdapter and the item listener already in place.
        initDealership();

        getBusinessList();

        contactInfoInit();

        businessNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no agencies loaded the spinner would open empty, so a message is shown
                // instead.
                if (agencyList.size() > 0) {
                    spinnerAgency.performClick();

                } else {

                    CommonMethods.showMessageBox("",
                            myContext.getResources().getString(R.string.id_optional_listing_msg),
                            myContext);
                }


            }
        });

    }

    public void contactInfoInit() {

        contactLayout = new ContactLayout(myContext);
        View contactLayoutView = basicInfoView.findViewById(R.id.id_contact_layout);

        contactLayout.ContactLayoutInit(contactLayoutView, inflater);
        contactLayout.hidePhoneLayout();

        contactLayout.setContactNameLabel(myContext.getResources().getString(R.string.id_contact_name));
        contactLayout.setContactPhoneLabel(myContext.getResources().getString(R.string.id_contact_phone_number));
        contactLayout.setEmailLabel(myContext.getResources().getString(R.string.contact_email));
        contactLayout.setWebsiteLabel(myContext.getResources().getString(R.string.id_listing_website));

        // Reads selectedTeamMember without a null check, so PropertyInfo must already carry one at
        // init.
        contactLayout.setPrimaryContactId(propertyInfo.selectedTeamMember.csUserID);

        // teamMembers is still the empty field list here; UpdateInfo later supplies the real
        // members.
        contactLayout.initEnquireSpinner(teamMembers);

        boolean isVisible;
        // The enquiry section is shown only when a business with a non-empty ID is already chosen;
        // a null selectedBusiness hides it.
        isVisible = (propertyInfo.selectedBusiness != null && (propertyInfo.selectedBusiness.csOptionID.length()>0));
        contactLayout.setEnquiryLayoutVisibility(isVisible);
    }

    public void UpdateInfo(PropertyInfo propertyInfo, ArrayList<TeamMember> teamMemberArray) {

        Log.d("PropertyCheck", "UpdateInfo: " + teamMemberArray.size());

        Log.d("PropertyCheck", "UpdateInfo: " + propertyInfo.selectedTeamMember.contactInfo.csPhoneNumber);

        this.propertyInfo = propertyInfo;

        if (teamMemberArray.size() > 0) {
            // Replace a matching member with the selected one, moved to the end of the list
            for (int i = 0; i < teamMemberArray.size(); i++) {
                // The passed list is changed in place. After a match is moved to the end, the loop
                // reaches it again, removes it and re-appends it, so the size is unchanged:
                // [A,S,B] with S selected becomes [A,B,S].
                if (propertyInfo.selectedTeamMember.csUserID.length() > 0 && (propertyInfo.selectedTeamMember.csUserID.matches(teamMemberArray.get(i).csUserID))) {
                    teamMemberArray.remove(i);
                    teamMemberArray.add(propertyInfo.selectedTeamMember);
                }
            }

        } else {
            // With no members, the selected one is listed alone, and only when it has an ID.
            if (propertyInfo.selectedTeamMember.csUserID.length() > 0) {
                teamMemberArray.add(propertyInfo.selectedTeamMember);
            }
        }

        contactLayout.initEnquireSpinner(teamMemberArray);
        contactLayout.setPrimaryContactId(propertyInfo.selectedTeamMember.csUserID);

        contactLayout.updateContactInfo(propertyInfo.contactInfo);

        // Runs only once agencies have arrived; the ID check in populateBusinessList keeps the
        // placeholder from being inserted twice on repeat calls.
        if (agencyList.size() > 0) {
            populateBusinessList();
        }
    }

    public void loadOnlySelectedBusiness(PropertyInfo propertyInfo){

        if(propertyInfo.businessInfo != null){

            // Narrows the choices to the listing's own business and locks the spinner on it;
            // nothing happens when businessInfo is null.
            agencyList.clear();
            agencyList.add(propertyInfo.businessInfo);
            selectedAgency = agencyList.get(0);
            spinnerForBusiness();

            if(spinnerAgency != null){

                spinnerAgency.setSelection(0);
                spinnerAgency.setEnabled(false);
            }
        }
    }

    public void initDealership() {

        agencyAdapter = new ArrayAdapter<>(myContext, R.layout.spinner_text);
        spinnerAgency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Positions map straight to agencyList indices because spinnerForBusiness fills
                // the adapter in list order.
                selectedAgency = agencyList.get(position);
                // The first selection comes from the initial load, not from the user
                if(propertyBasicListener != null && !isFirstload){
                    propertyBasicListener.onBusinessSelected(selectedAgency);
                }

                isFirstload = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void getBusinessList() {


        MyBusinessList myBusinessList = new MyBusinessList(myContext);
        myBusinessList.getBusinessList(Business.BUSINESS_REAL_ESTATE);

        // The result replaces agencyList outright, dropping anything held before, and then
        // rebuilds the spinner.
        myBusinessList.setListener(new MyBusinessList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<OptionType> myLists) {
                agencyList = myLists;
                populateBusinessList();
            }
        });

    }

    public void populateBusinessList(){

        // The listing's saved business is appended if no loaded entry has the same ID (case
        // ignored), so it can still be shown and selected.
        if(propertyInfo.businessInfo != null){
            boolean isListed = false;
            for (OptionType option : agencyList) {
                if (propertyInfo.businessInfo.csOptionID.equalsIgnoreCase(option.csOptionID)) {
                    isListed = true;
                    break;
                }
            }
            if (!isListed) {
                agencyList.add(propertyInfo.businessInfo);
            }
        }

        // Example: loaded [A,B] with saved business C gives [A,B,C], the placeholder makes it
        // [Select,A,B,C], and loadBusinessOption then selects position 3.
        if (agencyList.size() > 0) {

            if(!agencyList.get(0).csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)) {
                agencyList.add(0, ListingOptions.getSelectOPtion(myContext));
            }
            selectedAgency = agencyList.get(0);
            spinnerForBusiness();

        } else {
            // Reached only when there is no saved business and nothing was loaded. Returning false
            // lets the spinner handle the touch as usual after the message check.
            spinnerAgency.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        if (agencyList.size() <= 0) {
                            CommonMethods.showMessageBox("",
                                    myContext.getResources().getString(R.string.id_optional_listing_msg),
                                    myContext);
                        }
                    }
                    return false;
                }
            });
        }

    }

    public void spinnerForBusiness(){

        // Clearing first keeps adapter positions equal to agencyList indices on every rebuild.
        agencyAdapter.clear();

        for (int i = 0; i < agencyList.size(); i++) {
            agencyAdapter.add(agencyList.get(i).csOptionName);
        }

        spinnerAgency.setAdapter(agencyAdapter);
        loadBusinessOption();

    }

    public void loadBusinessOption() {

        // When no entry matches the saved business ID, selectedAgency keeps the value the caller
        // set, which from populateBusinessList is the placeholder at 0.
        if (propertyInfo.businessInfo != null) {
            for (int j = 0; j < agencyList.size(); j++) {
                if (propertyInfo.businessInfo.csOptionID.equalsIgnoreCase(agencyList.get(j).csOptionID)) {
                    selectedAgency = agencyList.get(j);
                    spinnerAgency.setSelection(j);
                    break;
                }

            }
        } else {
            return;
        }
    }

    public PropertyInfo getPropertyInfo() {
        propertyInfo.contactInfo = contactLayout.getContactInfo();
        // Writes back whatever is selected, including the placeholder; with no selection an empty
        // option is stored rather than null.
        propertyInfo.businessInfo = selectedAgency == null ? new OptionType("","") : selectedAgency;
        return propertyInfo;
    }
}
