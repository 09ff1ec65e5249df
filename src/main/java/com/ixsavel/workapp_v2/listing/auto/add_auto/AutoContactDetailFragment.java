/*
 * Runs the contact-details and visibility step of adding an auto listing. init builds a
 * ContactLayout and a ListingVisibilityLayout inside the inflated layout. updateScreenData then
 * merges the listing's selected team member into a team list, fills the contact and visibility
 * controls, and shows the enquiry area only when a business is selected. On continue, a visibility
 * choice is required; the contact info and visibility are then written onto the held
 * AutoInformation and passed to the listener. setInitValues must come before onCreateView, because
 * contactInfoInit reads selectedTeamMember, and updateScreenData must come after it, because it
 * uses both layouts without null checks.
 */
package com.ixsavel.workapp_v2.listing.auto.add_auto;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class AutoContactDetailFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context parentContext;
    LayoutInflater inflater;
    AutoInformation autoInformation;
    TextView text_continue;
    /**
     * Null until init runs contactInfoInit.
     */
    public ContactLayout contactLayout = null;
    ListingVisibilityLayout listingVisibilityLayout = null;


    public AutoContactDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AutoContactDetailFragment.
     */
    public static AutoContactDetailFragment newInstance(String param1, String param2) {
        AutoContactDetailFragment fragment = new AutoContactDetailFragment();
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
        parentView = inflater.inflate(R.layout.fragment_auto_contact_detail, container, false);
        // init needs parentView assigned first, since every lookup is done inside it.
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

    public void setInitValues(AutoInformation _autoInformation) {
        autoInformation = _autoInformation;
    }

    /**
     * Changes the caller's list in place. Each entry whose csUserID matches the selected member's
     * non-empty id, tested with String.matches so the entry's id acts as a pattern, is removed and
     * the selected member is appended. For example, [A, B] with the selected id equal to A's
     * becomes [B, selected]; the appended entry then matches again at index 1 and is swapped for
     * itself, so the result stays [B, selected]. An empty list gets the selected member only when
     * its id is non-empty.
     */
    public void updateScreenData(AutoInformation _autoInformation, ArrayList<TeamMember> teamMembers) {
        autoInformation = _autoInformation;
        if(teamMembers.size()>0) {
            //part 1 --> filter team members --->remove duplicate team member
            for (int pos=0; pos<teamMembers.size();pos++){
                if(_autoInformation.selectedTeamMember.csUserID.length() > 0 && _autoInformation.selectedTeamMember.csUserID.matches(teamMembers.get(pos).csUserID)){
                    teamMembers.remove(pos);
                    teamMembers.add(_autoInformation.selectedTeamMember);
                }
            }
        }
        else{
            if(_autoInformation.selectedTeamMember.csUserID.length() > 0 )
                teamMembers.add(_autoInformation.selectedTeamMember);
        }
        // The enquiry spinner is built from the merged list, so the selected member is present
        // whenever its id is non-empty.
        contactLayout.initEnquireSpinner(teamMembers);
        if(_autoInformation.contactInfo != null) {
            contactLayout.updateContactInfo(_autoInformation.contactInfo);
        }
        if(_autoInformation.visibilityOption != null) {
            // Only the option id is passed, so the visibility control picks its entry by id.
            listingVisibilityLayout.loadVisibilityOption(_autoInformation.visibilityOption.csOptionID);
        }
        // The enquiry area is shown only when selectedBusiness is non-null with a non-empty
        // csOptionID; a null business or an empty id hides it.
        boolean visibility = false;

        if(_autoInformation.selectedBusiness != null && _autoInformation.selectedBusiness.csOptionID.length() > 0){
            visibility= true;
        }
        contactLayout.setEnquiryLayoutVisibility(visibility);
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(AutoInformation autoInformation);
        void onUpdate(AutoInformation autoInformation);
        void onFragmentInteraction(Uri uri);
    }

    /**
     * The context is set before the inflater is obtained from it, and both layouts are built
     * before the continue listener can fire, because moveToNextScreen reads them.
     */
    public void init(){
        parentContext = getContext();
        inflater = (LayoutInflater)parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        contactInfoInit();
        initVisibilitySpinner();

        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextScreen(true);
            }
        });
    }
    public void initVisibilitySpinner(){
        listingVisibilityLayout = new ListingVisibilityLayout(parentContext);
        View pView = parentView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(pView);
    }
    /**
     * Reads autoInformation.selectedTeamMember.csUserID directly, so a held object with a selected
     * team member is required by the time the view is created.
     */
    public void contactInfoInit()
    {
        contactLayout = new ContactLayout(parentContext);
        View pView = parentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(pView,inflater);
        contactLayout.hidePhoneLayout();
        contactLayout.setPrimaryContactId(autoInformation.selectedTeamMember.csUserID);
        contactLayout.setPhoneLabel(getResources().getString(R.string.id_contact_phone_number));
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
    }
    /**
     * An option id of "-1", compared ignoring case, counts as no visibility choice; a message box
     * is shown and neither the listener nor autoInformation is updated.
     */
    public void moveToNextScreen(boolean isNext)
    {
        if(listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")){
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_select_visibility_option_msg),parentContext);
        }
        else {
            autoInformation = getAutoInfoForContact();
            if (isNext)
                mListener.onContinueButtonPressed(autoInformation);
            else
                mListener.onUpdate(autoInformation);
        }

    }
    /**
     * Writes into the same AutoInformation object that is held, so any caller holding that object
     * sees the new contact info and visibility option.
     */
    public AutoInformation getAutoInfoForContact()
    {
        autoInformation.contactInfo = contactLayout.getContactInfo();
        autoInformation.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;
        return autoInformation;
    }
}
