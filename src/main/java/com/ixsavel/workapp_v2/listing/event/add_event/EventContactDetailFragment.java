/*
 * Runs the contact page of the event form. It uses a ContactLayout for contact details and the
 * enquiry team member, and a ListingVisibilityLayout for visibility. setInitValues must run before
 * the view is built, because contactInfoInit reads eventInfo's status, contacts and selected team
 * member. updateScreenData refills the page. When a real business is chosen, it also loads that
 * business's team members through MyTeamMemberList. On continue, the page checks visibility, moves
 * a draft to under review, copies contact and visibility into eventInfo, and saves it through
 * AddEditEventInfo before passing the result to the listener.
 */
package com.ixsavel.workapp_v2.listing.event.add_event;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.CommonViews.ContactLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.event.AddEditEventInfo;
import com.ixsavel.workapp_v2.listing.event.EventInfo;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EventContactDetailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EventContactDetailFragment extends Fragment  {

    EventInfo eventInfo;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View parentView;

    TextView   text_continue;
    public ContactLayout contactLayout = null;
    /**
     * Cleared at the start of each updateScreenData call, which then adds the saved team member
     * when its ID is non-empty.
     */
    ArrayList<TeamMember> teamMembers=new ArrayList<>();
    ListingVisibilityLayout listingVisibilityLayout = null;

    private Context myContext;
    LayoutInflater inflater;
    /**
     * The save callback calls this without a null check, so setListener must run before
     * moveToNextScreen.
     */
    private OnFragmentInteractionListener mListener;


    public EventContactDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment EventContactDetailFragment.
     */
    public static EventContactDetailFragment newInstance(String param1, String param2) {
        EventContactDetailFragment fragment = new EventContactDetailFragment();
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
         parentView=inflater.inflate(R.layout.fragment_event_contact_detail, container, false);

        // init looks up views in parentView, so it must come after the inflate.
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

    public void setInitValues(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void updateScreenData(EventInfo eventInfo) {
        this.eventInfo = eventInfo;
        // Requires eventInfo.selectedTeamMember, its contactInfo and eventInfo.selectedBusiness to
        // be non-null, because each is dereferenced here with no check.
        Log.d("Contact_ID_CHECK", "updateScreenData: "+eventInfo.selectedTeamMember.contactInfo.csPhoneNumber);
        teamMembers.clear();
        if(eventInfo.selectedTeamMember.csUserID.length() > 0){
            teamMembers.add(eventInfo.selectedTeamMember);
        }

        // A business other than the select entry starts a team member fetch, and its callback
        // fills the enquiry spinner. Otherwise the spinner is filled right away, with just the
        // saved member or with an empty list.
        if(!eventInfo.selectedBusiness.csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)){
            getTeamMembers(eventInfo.selectedBusiness.csOptionID);
        }else{

            contactLayout.initEnquireSpinner(teamMembers);
        }

        // The saved team member's details take priority over the listing's own contactInfo. With
        // neither, the contact fields are left as they are.
        if(eventInfo.selectedTeamMember.csUserID.length() > 0) {
            contactLayout.updateContactInfo(eventInfo.selectedTeamMember.contactInfo);
        }else if (eventInfo.contactInfo != null) {
            contactLayout.updateContactInfo(eventInfo.contactInfo);
        }

        if(eventInfo.visibilityOption != null)
        listingVisibilityLayout.loadVisibilityOption(eventInfo.visibilityOption.csOptionID);

        // The enquiry section is shown only when the business ID is non-empty.
        boolean isEnquireLayoutVisible=false;
        if(eventInfo.selectedBusiness!=null && eventInfo.selectedBusiness.csOptionID.length()>0)
        {
            isEnquireLayoutVisible=true;
        }
        contactLayout.setEnquiryLayoutVisibility(isEnquireLayoutVisible);

    }

    public void init()
    {
        myContext = getContext();
        // Kept for contactInfoInit, which passes it to ContactLayoutInit.
        inflater = (LayoutInflater)myContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        text_continue = (TextView)parentView.findViewById(R.id. text_continue);

        // Both helpers need myContext and parentView, so they run after those are set.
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
        listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View visibilityLayout = parentView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(visibilityLayout);
        listingVisibilityLayout.setVisibilityTitle(myContext.getResources().getString(R.string.id_listing_visibility));
    }

    public void contactInfoInit(){
        contactLayout=new ContactLayout(myContext);
        View contactView = parentView.findViewById(R.id. id_contact_layout);

        // The option list and event settings are applied before ContactLayoutInit. The phone,
        // primary contact and label changes are applied after it.
        contactLayout.setForUpdatedOptionList();
        contactLayout.setFromEventScreen((eventInfo.eStatus),eventInfo.contactInfos);

        contactLayout.ContactLayoutInit(contactView,inflater);
        contactLayout.hidePhoneLayout();
        contactLayout.setPrimaryContactId(eventInfo.selectedTeamMember.csUserID);

        contactLayout.setEmailEnable();
        contactLayout.setEmailLabel(getResources().getString(R.string.contact_email));
        contactLayout.setWebsiteLabel(getResources().getString(R.string.id_event_website));

    }

    public void moveToNextScreen(final boolean isContinueClicked) {
        // A visibility ID of "-1" stops saving and shows the select-visibility message.
        if(listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")){
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return;
        }
        // Only a draft is changed here. The listener's timer is cancelled and the status becomes
        // under review before saving. If mListener is null, the draft status stays.
        if((mListener!=null) && (eventInfo.eStatus.getValue()== CommonMethods.ListingStatus.eDraft.getValue()))
        {
            mListener.onTimerCancel();
            eventInfo.eStatus=CommonMethods.ListingStatus.eUnderReview;
        }


        // Contact and visibility are copied in after the status change, so the saved object
        // carries all three.
        eventInfo = getEventInfoForContact();

        // The save result reaches the listener only through onUpdate. onError has an empty body,
        // so nothing further happens here when the save reports an error.
        AddEditEventInfo addEditEventInfo = new AddEditEventInfo(myContext, eventInfo);
        addEditEventInfo.setListener(new AddEditEventInfo.AddEditInfoListener() {
            @Override
            public void onUpdate(EventInfo adeventInfo) {
                // isContinueClicked is final so this callback can read it. It chooses between
                // continue and update, as on the basic page.
                if(isContinueClicked) {
                    mListener.onContinueButtonPressed(adeventInfo);
                }else{
                    mListener.onUpdate(adeventInfo);
                }
            }

            @Override
            public void onError(String csErrorMessage) {

            }
        });
        addEditEventInfo.addEventInfo();
    }

    /**
     * Overwrites the two fields on the shared instance and returns that same object.
     */
    public EventInfo getEventInfoForContact(){
        eventInfo.contactInfo = contactLayout.getContactInfo();
        eventInfo.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;
        return  eventInfo;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(EventInfo eventInfo);
        void onUpdate(EventInfo eventInfo);
        /**
         * Called only when a draft is about to be moved to under review.
         */
        void onTimerCancel();
    }

    /**
     * Fetches the members of the given business. The listener is set before the request is made.
     */
    void getTeamMembers(String businessId){
        MyTeamMemberList myTeamMemberList=new MyTeamMemberList(myContext);
        myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> teamMembers) {
                // This parameter hides the field of the same name. The saved member becomes the
                // only entry in an empty list, or replaces its match so the spinner shows the
                // saved contact details. The ID must match exactly.
                if((eventInfo.selectedTeamMember!=null) && (eventInfo.selectedTeamMember.csUserID.length()>0 )){
                    if (teamMembers.size() <=0) {
                        teamMembers.add(eventInfo.selectedTeamMember); }
                    else{
                            for (int i = 0; i < teamMembers.size(); i++) {
                                // A matching member ends up at the end of the list. For example,
                                // [A, B] with the saved A gives [B, saved A].
                                if(eventInfo.selectedTeamMember.csUserID.length()>0 && eventInfo.selectedTeamMember.csUserID.equals(teamMembers.get(i).csUserID)){
                                    teamMembers.remove(i);
                                    teamMembers.add(eventInfo.selectedTeamMember);
                                }
                        }
                    }
                }
                Log.d("Contact_ID_CHECK", "updateContactInfo: GET Event "+teamMembers.size());
                contactLayout.initEnquireSpinner(teamMembers);

            }
        });
        myTeamMemberList.getTeamMemberList(businessId, CommonEnum.SourceItemType.eBusiness,false);
    }
}
