/*
 * Shows the contact step of a job form through a ContactLayout, with job-specific labels, the
 * phone section hidden and the selected team member set as primary contact. setInitValues must
 * supply a job with selectedTeamMember before onCreateView, because contactInfoInit reads it.
 * updateScreenData uses contactLayout, so it works only after the view exists. It copies contact
 * info from the matching team member and shows the enquiry section only when a business is
 * selected. On continue, the layout's contact info is written into the job and passed to the
 * listener.
 */
package com.ixsavel.workapp_v2.listing.job.add_job;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.Country;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class JobContactInfoFragment extends Fragment implements  View.OnClickListener
{

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context parentContext;

    private OnFragmentInteractionListener mListener;


    TextView text_continue;


    private View parentView;
    /**
     * Shared job object; getJobInfoForContact changes its contactInfo in place and returns this
     * same reference.
     */
    JobInfo job;


    /**
     * Taken from the system service in init and stored for ContactLayoutInit.
     */
    LayoutInflater inflater;



    public JobContactInfoFragment()
    {
        // Required empty public constructor
    }

    public static JobContactInfoFragment newInstance(String param1, String param2) {
        JobContactInfoFragment fragment = new JobContactInfoFragment();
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

        parentView = inflater.inflate(R.layout.fragment_job_contact_info, container, false);
        init();
        return parentView;
    }



    public void onButtonPressed(Uri uri) {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        this.mListener = listener;
    }

    public void setInitValues(JobInfo job)
    {
        this.job = job;
    }

    /**
     * Requires a built contactLayout, a non-null teamMemberList and a non-null
     * job.contactInfo.csContactId.
     */
    public void updateScreenData(JobInfo  job,ArrayList<TeamMember> teamMemberList)
    {

        this.job =job;

        for (int i = 0; i < teamMemberList.size(); i++)
        {
            // csContactId must equal the user id exactly. When
            // several members match, the last one's contact info wins.
            if(job.contactInfo.csContactId.equals(teamMemberList.get(i).csUserID))
            {
                contactLayout.updateContactInfo(teamMemberList.get(i).contactInfo);
            }
        }

        // The spinner gets the full member list, whether or not any member matched above.
        contactLayout.initEnquireSpinner(teamMemberList);

        // Enquiry shows only for a selected business with a non-empty option id. A null
        // selectedBusiness or an empty csOptionID hides it.
        boolean bEnableEnquiry =false;

        if (job.selectedBusiness!=null && job.selectedBusiness.csOptionID.length()>0)
        {
            bEnableEnquiry=true;
        }

        contactLayout.setEnquiryLayoutVisibility(bEnableEnquiry);

    }

    public void init()
    {
        parentContext = getContext();

        // Stored in a field so contactInfoInit can pass it to ContactLayoutInit.
        inflater = (LayoutInflater) parentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);

        contactInfoInit();

    }

    public void contactInfoInit()
    {
        contactLayout=new ContactLayout(parentContext);

        View view=parentView.findViewById(R.id.id_contact_layout);

        this.contactLayout.ContactLayoutInit(view,inflater);

        // The phone section is hidden before the labels are set, so this step shows only name,
        // email and website entry.
        this.contactLayout.hidePhoneLayout();

        this.contactLayout.setContactNameLabel(getResources().getString(R.string.id_contact_name));
        this.contactLayout.setContactPhoneLabel(getResources().getString(R.string.id_contact_phone_number));
        this.contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
        this.contactLayout.setWebsiteLabel(getResources().getString(R.string.id_contact_website));

        // Throws if job or job.selectedTeamMember is null, which is why setInitValues must come
        // first.
        this.contactLayout.setPrimaryContactId(job.selectedTeamMember.csUserID);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.text_continue:
                moveToNextScreen(true);
                break;

        }

    }

    /**
     * Contact info is always copied into the job before the listener is told, so both callbacks
     * get current values. scrollTo chooses continue or a plain update.
     */
    public void moveToNextScreen(boolean scrollTo)
    {

        job = getJobInfoForContact();
        if (scrollTo)
        {
            mListener.onContinueButtonPressed(job);
        }
        else
        {
            mListener.onUpdate(job);
        }
    }

    public JobInfo getJobInfoForContact()
    {

        // Overwrites any earlier contactInfo on the shared job with whatever the layout holds now,
        // without validation.
        job .contactInfo =contactLayout.getContactInfo();
        return job;
    }

    /**
     * Static, so one list is shared by every instance and outlives any single fragment.
     */
    public static ArrayList<Country> countryArrayList = new ArrayList<>();//country_code

    ContactLayout contactLayout=null;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(JobInfo jobInfo);

        void onUpdate(JobInfo jobInfo);
    }

}
