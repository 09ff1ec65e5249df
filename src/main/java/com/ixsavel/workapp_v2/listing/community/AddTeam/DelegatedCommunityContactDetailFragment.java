/*
 * Shows a community's contact details with a spinner of team members and lets the user pick a
 * delegate before continuing. The host calls setListener and, once the view exists,
 * updateScreenData with a Community. That asks MyTeamMemberList for the current delegate, and its
 * callback fills the ContactLayout spinner from the community's non-pending members. Pressing
 * continue saves or deletes the delegation through a second MyTeamMemberList call, whose callback
 * copies the edited contact info into the community and passes it to onContinueButtonPressed. The
 * community, contactLayout and parentContext fields are shared by these steps, so init must run
 * before updateScreenData.
 */
package com.ixsavel.workapp_v2.listing.community.AddTeam;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.community.Community;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class DelegatedCommunityContactDetailFragment extends Fragment {

    TextView text_continue;
    ArrayList<TeamMember> teamMembers  = new ArrayList<>();


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;


    private OnFragmentInteractionListener mListener;

    public DelegatedCommunityContactDetailFragment() {
        // Required empty public constructor
    }


    /**
     * Stores both strings in the arguments bundle, which onCreate reads back into mParam1 and
     * mParam2; the framework keeps this bundle when the fragment is recreated.
     */
    public static DelegatedCommunityContactDetailFragment newInstance(String param1, String param2) {
        DelegatedCommunityContactDetailFragment fragment = new DelegatedCommunityContactDetailFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        parentView =  inflater.inflate(R.layout.fragment_delegated_community_contact_detail, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener){
        mListener = listener;
    }

    LayoutInflater inflater;
    private View parentView;
    private Context parentContext;

    /**
     * Called from onCreateView after parentView is inflated; it must run first because
     * contactInfoInit and the click handler read parentView, parentContext and inflater.
     */
    public void init(){

        parentContext = getContext();
        inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        text_continue = (TextView) parentView.findViewById(R.id.text_continue);

        contactInfoInit();


        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDelegatedTeamMember();
            }
        });
    }

    Community community;

    /**
     * Needs init to have run, since the delegate lookup builds MyTeamMemberList with parentContext
     * and its callback writes into contactLayout.
     */
    public void updateScreenData(Community community){
        this.community = community;

        getDelegatedTeamMember();
    }

    public ContactLayout contactLayout = null;
    /**
     * Sets up the shared contact widget inside id_contact_layout: website and phone rows are
     * hidden and the community delegate flag is set before the phone and email labels are
     * assigned.
     */
    public void contactInfoInit(){
        contactLayout = new ContactLayout(parentContext);
        View containerView = parentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(containerView,inflater);
        contactLayout.hideWebsiteLayout();
        contactLayout.setFromCommunityDeligateNumber(true);
        contactLayout.hidePhoneLayout();

        String phone_number = getResources().getString(R.string.id_contact_phone_number);
        contactLayout.setPhoneLabel(phone_number);
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
    }


    public void getDelegatedTeamMember(){
        MyTeamMemberList memberList = new MyTeamMemberList(parentContext);
        memberList.setListener(new MyTeamMemberList.DelegatedMemberListener() {
            @Override
            public void onGetDelegatedMember(TeamMember teamMember) {

                ArrayList<TeamMember> copy = new ArrayList<>();
                boolean exist = false;
                int selectedIndex = 0;
                int selectedMemberIndex = -1;

                // Builds copy from members whose status is not Pending, compared ignoring case,
                // while exist records whether the returned delegate's user ID appears anywhere in
                // the full list, pending or not.
                for (int i=0;i<community.teamMembers.size();i++){
                    TeamMember mm = community.teamMembers.get(i);
                    if (mm.csUserID.equalsIgnoreCase(teamMember.csUserID)){
                        exist = true;
                    }
                    // The index is taken before the add, so it equals the slot this member will
                    // occupy: with [A pending, B delegated] B is checked while copy is empty and
                    // gets index 0. A later delegated member overwrites an earlier one.
                    if (mm.isDelegated && !mm.csStatus.equalsIgnoreCase("Pending")){
                        selectedMemberIndex = copy.size();
                    }

                    if (!mm.csStatus.equalsIgnoreCase("Pending"))
                    {
                        copy.add(mm);
                    }
                }

                // A returned delegate who is not in the community list is appended and becomes the
                // selection. For example, with 2 copied members it is added and selected at index 2.
                if (!exist){
                    copy.add(teamMember);
                    selectedMemberIndex = copy.size() - 1;
                }

                // A single-entry list selects index 0, as does having no delegate; otherwise the
                // computed index is used.
                if (selectedMemberIndex!=-1&&copy.size()!=1){
                    selectedIndex = selectedMemberIndex;
                }

                // The spinner is filled before the selection is made, because selectedIndex is a
                // position in copy.
                contactLayout.initEnquireSpinner(copy);
                contactLayout.selectDelegatedTeamMember(selectedIndex);

                if (community.contactInfo!=null){
                    contactLayout.updateContactInfo(teamMember.contactInfo);
                }

            }
        });

        memberList.getDelegatedTeamMember(community.csId, CommonEnum.SourceItemType.eCommunity);
    }

    /**
     * Requires a listener from setListener; the contact info read from the layout replaces the
     * community's own before the community is passed on.
     */
    public void moveToNextScreen(){
        community.contactInfo = contactLayout.getContactInfo();
        mListener.onContinueButtonPressed(community);
    }

    /**
     * Bound to the continue button; the callback calls moveToNextScreen for both a successful and
     * a failed save.
     */
    public void saveDelegatedTeamMember(){

        TeamMember teamMember = contactLayout.getSelectedTeamMember();
        OptionType enquiryOption = contactLayout.getEnquiryOption();

        MyTeamMemberList memberList = new MyTeamMemberList(parentContext);
        memberList.setListener(new MyTeamMemberList.SaveDelegatedMemberListener() {
            @Override
            public void onSaveDelegatedMember(boolean success) {
                moveToNextScreen();
            }
        });

        Log.d("mLogs","save or delte delegate");
        // Choosing the community owner, with user IDs compared ignoring case, removes any
        // delegation instead of saving one; any other member is saved together with the chosen
        // enquiry option.
        if (community.csOwnerID.equalsIgnoreCase(teamMember.csUserID)){         // not saving anything
            memberList.deleteDelegatedTeamMember(community.csId, CommonEnum.SourceItemType.eCommunity);
        }
        else {
            memberList.saveDelegatedTeamMember(community.csId, teamMember,enquiryOption, CommonEnum.SourceItemType.eCommunity);
        }

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Community community);
    }
}
