/*
 * Runs the add-task contact step, which shows a ContactLayout and an AddressView, fills them from
 * a TaskInfo and writes their contents back into that same object. init builds both helpers inside
 * onCreateView, so updateScreenData only works after that. moveToNextScreen also needs
 * setInitValues and setListener to have been called first. When the task has a real business, that
 * business's team members load asynchronously into the enquiry spinner; otherwise the spinner gets
 * an empty list.
 */
package com.ixsavel.workapp_v2.listing.task.add_task;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.AddressView;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.task.TaskInfo;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TaskContactDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TaskContactDetailFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public AddressView addressView;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context myContext;
    TaskInfo taskInfo;
    public ContactLayout contactLayout = null;
    /**
     * This list is never filled here, so the no-business path gives the spinner an empty list.
     */
    ArrayList<TeamMember> teamMembers = new ArrayList<TeamMember>();
    LayoutInflater inflater;

    TextView text_continue;

    public TaskContactDetailFragment() {
        // Required empty public constructor
    }


    public static TaskContactDetailFragment newInstance(String param1, String param2) {
        TaskContactDetailFragment fragment = new TaskContactDetailFragment();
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
        parentView = inflater.inflate(R.layout.fragment_task_contact_detail, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener mListener) {
        this.mListener = mListener;
    }

    public void setInitValues(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;
    }

    public void updateScreenData(TaskInfo taskInfo) {
        this.taskInfo = taskInfo;

        // A business that is unset, or whose id equals the placeholder's, counts as none and skips
        // the team-member request.
        if((taskInfo.selectedBusiness != null) &&
                (!taskInfo.selectedBusiness.csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID))  ) {
            getTeamMembers(taskInfo.selectedBusiness.csOptionID);
        } else {
            contactLayout.initEnquireSpinner(teamMembers);
        }

        // The saved contact is applied now and again when team members arrive, because the spinner
        // is rebuilt at that point.
        if(taskInfo.contactInfo != null) {
            contactLayout.updateContactInfo(taskInfo.contactInfo);
        }
        addressView.updateAddressInfo(taskInfo.addressInfo);

        // The enquiry layout is shown whenever a business with a non-empty id is set, which is a
        // separate test from the placeholder check above.
        boolean isVisible = (taskInfo.selectedBusiness != null) && (taskInfo.selectedBusiness.csOptionID.length() > 0);
        contactLayout.setEnquiryLayoutVisibility(isVisible);
    }

    public void init() {
        myContext = getContext();
        // The system inflater is kept for ContactLayout, which receives it in contactInfoInit.
        inflater = (LayoutInflater) myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        contactInfoInit();
        addressBarInit();

        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToNextScreen(true);
            }
        });
    }

    public void addressBarInit() {
        addressView = new AddressView(myContext);
        View v = parentView.findViewById(R.id.id_address_layout);
        addressView.AddressViewInit(v);
    }

    public void contactInfoInit() {
        contactLayout = new ContactLayout(myContext);
        View v = parentView.findViewById(R.id.id_contact_layout);
        contactLayout.ContactLayoutInit(v, inflater);
        contactLayout.setEmailEnable();
        contactLayout.setEmailLabel(getResources().getString(R.string.id_contact_email));
    }

    /**
     * Nothing is validated here: the step always writes the fields back before reporting continue
     * (true) or update (false).
     */
    public void moveToNextScreen(boolean isContinueClicked) {
        taskInfo = getTaskInfoForContact();
        if(isContinueClicked) {
            mListener.onContinueButtonPressed(taskInfo);
        } else {
            mListener.onUpdate(taskInfo);
        }
    }

    public TaskInfo getTaskInfoForContact() {

        // The values are written into the current taskInfo object, so the host that supplied it
        // sees the changes.
        taskInfo.contactInfo = contactLayout.getContactInfo();
        taskInfo.addressInfo = addressView.getAddressInfo();

        return taskInfo;
    }

    void getTeamMembers(String businessID) {

        MyTeamMemberList listTeams = new MyTeamMemberList(myContext);
        // The listener is registered before the request starts, so the callback finds it in place.
        // The result replaces the spinner's contents, and the saved contact is then reapplied on
        // top.
        listTeams.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> myListArray) {
                contactLayout.initEnquireSpinner(myListArray);
                if(taskInfo.contactInfo != null) {
                    contactLayout.updateContactInfo(taskInfo.contactInfo);
                }
            }
        });
        listTeams.getTeamMemberList(businessID, CommonEnum.SourceItemType.eBusiness, false);
    }

    /**
     * Callbacks to the host screen, registered through {@link #setListener}.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(TaskInfo taskInfo);
        void onUpdate(TaskInfo taskInfo);
    }
}
