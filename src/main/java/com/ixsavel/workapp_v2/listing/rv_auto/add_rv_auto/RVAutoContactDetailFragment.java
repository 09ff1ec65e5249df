/*
 * Hosts the contact-detail step of the RV/auto listing form. It builds a ContactLayout and a
 * ListingVisibilityLayout over two containers in its layout and fills them from an
 * RVAutoInformation. On continue it writes their values back into that model and hands it to the
 * listener. setInitValues must come before the view is created, since contactInfoInit reads the
 * selected team member's user ID from the model. moveToNextScreen refuses to proceed while the
 * visibility option ID is "-1".
 */
package com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto;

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
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class RVAutoContactDetailFragment extends Fragment {
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed( RVAutoInformation rvHomeInformation);
        void onUpdate( RVAutoInformation rvHomeInformation);
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    private Context parentContext;
    private View parentView;

    TextView text_continue;
    /**
     * Public, so the host can reach the contact widgets directly; it is null until contactInfoInit
     * builds it.
     */
    public ContactLayout contactLayout=null;
    ListingVisibilityLayout listingVisibilityLayout=null;
    RVAutoInformation rvAutoInformation;
    LayoutInflater inflater;

    public RVAutoContactDetailFragment() {
    }

    public static RVAutoContactDetailFragment newInstance(String param1, String param2) {
        RVAutoContactDetailFragment fragment = new RVAutoContactDetailFragment();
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
        parentView=inflater.inflate(R.layout.fragment_rv_contact_detail, container, false);
        init();
        return  parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener)
    {
        this.mListener=mListener;

    }

    public void setInitValues(RVAutoInformation rvAutoInformation)
    {
        this.rvAutoInformation=rvAutoInformation;

    }
    /**
     * Must run after onCreateView, because it calls into contactLayout and
     * listingVisibilityLayout, which exist only once init has built them. It also changes the
     * caller's memberArrayList in place.
     */
    public void updateScreenData(RVAutoInformation rvAutoInformation, ArrayList<TeamMember> memberArrayList)
    {
        this.rvAutoInformation=rvAutoInformation;

        if(memberArrayList.size()>0)
        {
            for(int i=0;i<memberArrayList.size();i++)
            {

                // A list entry whose csUserID matches the selected member's non-empty ID is
                // removed, and the selected member is appended at the end. The check uses
                // String.matches, so the entry's ID acts as a regular expression. For example,
                // with the list [A, B, C] and B selected, the list becomes [A, C, B].
                if(rvAutoInformation.selectedTeamMember.csUserID.length()>0 && rvAutoInformation.selectedTeamMember.csUserID.matches(memberArrayList.get(i).csUserID))
                {
                    memberArrayList.remove(i);
                    memberArrayList.add(rvAutoInformation.selectedTeamMember);
                }
            }
        }
        else
        {
            // With an empty list the selected member becomes the only entry, provided its user ID
            // is not empty.
            if(rvAutoInformation.selectedTeamMember.csUserID.length()>0) {
                memberArrayList.add(rvAutoInformation.selectedTeamMember);
            }
        }

        contactLayout.initEnquireSpinner(memberArrayList);
        if(rvAutoInformation.contactInfo!=null)
        {
            contactLayout.updateContactInfo(rvAutoInformation.contactInfo);
        }

        if(rvAutoInformation.visibilityOption!=null)
        {
           // Only the option ID is passed; the visibility layout selects its entry from that ID.
           listingVisibilityLayout.loadVisibilityOption(rvAutoInformation.visibilityOption.csOptionID);
        }

        boolean enquiryOption=false;


        // The enquiry section is shown only when a business with a non-empty option ID is
        // selected; otherwise it is hidden.
        if(rvAutoInformation.selectedBusiness!=null && rvAutoInformation.selectedBusiness.csOptionID.length()>0)
        {
            enquiryOption=true;
        }


        contactLayout.setEnquiryLayoutVisibility(enquiryOption);
    }

    public void init()
    {
        parentContext=getContext();
        inflater=(LayoutInflater)parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text_continue = (TextView)parentView.findViewById(R.id.text_continue);
        // Both layouts are built here, before the click handler is attached, because
        // moveToNextScreen reads the visibility selection and the contact info.
        contactInfoInit();
        initVisibilitySpinner();
        text_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveToNextScreen(true);
            }
        });

    }
    public void initVisibilitySpinner()
    {
        listingVisibilityLayout=new ListingVisibilityLayout(parentContext);
        View visibilityView = parentView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(visibilityView);
    }

    public void contactInfoInit()
    {
        contactLayout=new ContactLayout(parentContext);
        View contactLayoutView = parentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(contactLayoutView,inflater);
        contactLayout.hidePhoneLayout();
        contactLayout.setPhoneLabel(getResources().getString(R.string.id_contact_phone_number));
        contactLayout.setPrimaryContactId(rvAutoInformation.selectedTeamMember.csUserID);
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
    }

    public void moveToNextScreen(boolean isContinue)
    {
        // An option ID of "-1", compared ignoring case, stops this step with a message box, and no
        // callback is made.
        if(listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1"))
        {
            CommonMethods.showMessageBox("",getResources().getString(R.string.id_select_visibility_option_msg),parentContext);
            return;
        }
        // The model is updated in place with the current contact info and visibility option before
        // it is handed to the listener.
        rvAutoInformation=getAutoInfoForContact();
        if(isContinue)
        {
            mListener.onContinueButtonPressed(rvAutoInformation);
        }else
        {
            mListener.onUpdate(rvAutoInformation);
        }
    }

    public RVAutoInformation getAutoInfoForContact()
    {

        rvAutoInformation.contactInfo=contactLayout.getContactInfo();
        rvAutoInformation.visibilityOption=listingVisibilityLayout.selectedProfileVisibility;
        return  rvAutoInformation;
    }
}
