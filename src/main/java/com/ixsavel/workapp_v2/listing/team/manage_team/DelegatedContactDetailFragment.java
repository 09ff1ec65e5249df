/*
 * Shows a contact layout for one business, with the website and phone sections hidden, and lets
 * the user pick the delegated team member from a spinner and then save that choice. The Business
 * must be supplied through setInitValues or updateScreenData before loading or saving.
 * updateScreenData asks MyTeamMemberList for the current delegate and fills the spinner in the
 * callback. The continue button saves or deletes the delegation, and its callback then hands the
 * business to the listener's onContinueButtonPressed.
 */
package com.ixsavel.workapp_v2.listing.team.manage_team;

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
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class DelegatedContactDetailFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    TextView text_continue;
    private Context parentContext;
    ArrayList<TeamMember> teamMembers =  new ArrayList<>();
    public ContactLayout contactLayout=null;
    Business business;

    LayoutInflater inflater;
    public DelegatedContactDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DelegatedContactDetailFragment.
     */
    public static DelegatedContactDetailFragment newInstance(String param1, String param2) {
        DelegatedContactDetailFragment fragment = new DelegatedContactDetailFragment();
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
        parentView = inflater.inflate(R.layout.fragment_delegate_contact_detail, container, false);
        // init looks up views in parentView, so it can run only after inflation.
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener  = listener;
    }

    public void setInitValues(Business business) {
        this.business  = business;
    }

    /**
     * Starts an asynchronous load that uses contactLayout and parentContext, so init must already
     * have run.
     */
    public void updateScreenData(Business business) {
        this.business  = business;
        getDelegatedTeamMember();
    }


    public void init() {
        parentContext = getContext();
        // This inflater is passed to ContactLayout, which builds its own child views with it.
        inflater = (LayoutInflater)parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        contactInfoInit();

        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDelegatedTeamMember();

            }
        });


    }

    /**
     * Sets up the shared contact widget so that only the email and enquiry parts stay visible.
     */
    public void contactInfoInit() {
        contactLayout =  new ContactLayout(parentContext);
        View layout = parentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(layout, inflater);
        contactLayout.hideWebsiteLayout();
        contactLayout.hidePhoneLayout();
        contactLayout.setPhoneLabel(getResources().getString(R.string.id_contact_phone_number));
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
    }

    /**
     * The callback builds the spinner list from business.teamMembers plus the returned delegate,
     * then picks which entry to select.
     */
    public void getDelegatedTeamMember() {

        MyTeamMemberList teamMemberList = new MyTeamMemberList(parentContext);
        teamMemberList.setListener(new MyTeamMemberList.DelegatedMemberListener() {
            @Override
            public void onGetDelegatedMember(TeamMember delegatedContact) {
                boolean isOwnerAvailable= false;
                int selIndex = 0;
                ArrayList<TeamMember> teamMembers = new ArrayList<TeamMember>();

                // selIndex ends at the last member flagged isDelegated; with members [A,
                // B(isDelegated)] it becomes 1.
                selIndex=-1;
                for (int index = 0; index < business.teamMembers.size(); index++) {
                    TeamMember member = business.teamMembers.get(index);
                    // Members are matched to the delegate by csUserID, ignoring case.
                    if (member.csUserID.equalsIgnoreCase(delegatedContact.csUserID)) {
                        isOwnerAvailable=true;
                    }
                    if (member.isDelegated) {
                        selIndex = index;
                    }
                    teamMembers.add(member);
                }

                // When the delegate matches no member, it is appended and selected; with two
                // members the delegate lands at index 2.
                if(!isOwnerAvailable){
                    teamMembers.add(delegatedContact);
                    selIndex =teamMembers.size()-1;
                }
                // When no member is flagged and the delegate was already listed, the first entry
                // is selected.
                if(selIndex==-1) {
                    selIndex = 0;
                }
                contactLayout.initEnquireSpinner(teamMembers);
                contactLayout.selectDelegatedTeamMember(selIndex);

                Business business =DelegatedContactDetailFragment.this.business;
                // The business's contactInfo decides whether to update, but the fields are filled
                // from the delegate's contactInfo.
                if(business.contactInfo!=null) {
                    contactLayout.updateContactInfo(delegatedContact.contactInfo);
                }
            }
        });

        Business business =DelegatedContactDetailFragment.this.business;
        // The request is tagged as a business item; the callback above runs when the reply
        // arrives.
        teamMemberList.getDelegatedTeamMember(business.csId,CommonEnum.SourceItemType.eBusiness);

    }



    /**
     * Called from the save callback whether or not isSaved is true.
     */
    public void moveToNextScreen() {
        mListener.onContinueButtonPressed(business);
    }


    /**
     * Picking the business owner removes the delegation; picking any other member saves that
     * member together with the selected enquiry option.
     */
    public void saveDelegatedTeamMember() {
        TeamMember teamMember = contactLayout.getSelectedTeamMember();
        OptionType selEnquirePerson = contactLayout.getEnquiryOption();
        MyTeamMemberList teamMemberList = new MyTeamMemberList(parentContext);
        teamMemberList.setListener(new MyTeamMemberList.SaveDelegatedMemberListener() {
            @Override
            public void onSaveDelegatedMember(boolean isSaved) {
                moveToNextScreen();
            }
        });


        Log.d("mLogs","save or delte delegate");
        // The owner is recognised by comparing csOwnerID with the member's csUserID, ignoring
        // case.
        if(business.csOwnerID.equalsIgnoreCase(teamMember.csUserID)) {
            teamMemberList.deleteDelegatedTeamMember(business.csId,CommonEnum.SourceItemType.eBusiness);
        } else {
            teamMemberList.saveDelegatedTeamMember(business.csId, teamMember, selEnquirePerson, CommonEnum.SourceItemType.eBusiness);
        }
    }


    /**
     * The host activity implements this; onContinueButtonPressed receives the business once saving
     * finishes.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Business business);
    }
}
