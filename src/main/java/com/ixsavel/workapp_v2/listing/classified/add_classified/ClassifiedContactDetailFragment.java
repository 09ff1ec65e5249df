/*
 * Runs one step of the classified wizard: it builds a contact form and a listing visibility picker
 * inside an inflated layout, fills them from a Classified, and on continue writes their values
 * back into that same Classified object. onCreateView calls init, which sets the context and
 * creates both helper views, so updateScreenData only works after the view exists. When the chosen
 * business is a real option, its team members are fetched asynchronously to fill the enquiry
 * spinner. On continue, a new or draft listing is saved through AddEditClassified and the host
 * listener gets the saved result; any other listing goes to the host at once.
 */
package com.ixsavel.workapp_v2.listing.classified.add_classified;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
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
import com.ixsavel.workapp_v2.listing.classified.AddEditClassified;
import com.ixsavel.workapp_v2.listing.classified.Classified;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class ClassifiedContactDetailFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Root of the inflated layout, where init and the helper setups look up their child views, so
     * it must be set before init runs.
     */
    private View parentView;
    LayoutInflater inflater;
    TextView text_continue;
    private Context myContext;
    /**
     * The listing being edited, held by reference: setInitValues, updateScreenData and
     * getEventInfoForContact all work on this one object.
     */
    Classified classified;

    /**
     * Created by contactInfoInit and null until onCreateView has run, so updateScreenData must not
     * be called earlier.
     */
    public ContactLayout contactLayout = null;
    /**
     * List handed to the enquiry spinner when the selected business is the placeholder option; it
     * starts empty.
     */
    ArrayList<TeamMember> teamMembers = new ArrayList<>();
    ListingVisibilityLayout listingVisibilityLayout = null;
    private OnFragmentInteractionListener mListener;

    public ClassifiedContactDetailFragment() {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments Bundle, which the framework keeps when it recreates
     * the fragment, and onCreate reads them back with the same keys.
     */
    public static ClassifiedContactDetailFragment newInstance(String param1, String param2) {
        ClassifiedContactDetailFragment fragment = new ClassifiedContactDetailFragment();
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
        parentView = inflater.inflate(R.layout.fragment_event_contact_detail, container, false);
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

    public void setInitValues(Classified classified) {
        this.classified = classified;

    }

    public void updateScreenData(Classified classified) {
        this.classified = classified;

        // The placeholder option from ListingOptions.getSelectOPtion stands for no business
        // chosen; only a real business ID starts the team member fetch, whose callback builds the
        // spinner later.
        if (!classified.selectedBusiness.csOptionID.equalsIgnoreCase(ListingOptions.getSelectOPtion(myContext).csOptionID)) {
            getTeamMembers(this.classified.selectedBusiness.csOptionID);
        } else {
            contactLayout.initEnquireSpinner(teamMembers);
        }
        if (classified.contactInfo != null) {
            contactLayout.updateContactInfo(classified.contactInfo);
        }
        if (classified.visibilityOption != null) {
            listingVisibilityLayout.loadVisibilityOption(classified.visibilityOption.csOptionID);
        }
        // The enquiry section is shown only when a business with a non-empty ID is set; an ID of
        // length 0 hides it.
        boolean isBusinessValidated = classified.selectedBusiness != null && classified.selectedBusiness.csOptionID.length() > 0;
        contactLayout.setEnquiryLayoutVisibility(isBusinessValidated);
    }

    public void init() {

        // myContext is assigned inside this expression, and contactInfoInit and
        // initVisibilitySpinner below need both it and inflater, so this line must stay first.
        inflater = ((LayoutInflater) (myContext = getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);

        contactInfoInit();
        initVisibilitySpinner();
        text_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToNextScreen(true);
            }
        });
    }

    public void initVisibilitySpinner() {
        listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View VisibilityLayout = parentView.findViewById(R.id.id_visibility_layout);
        listingVisibilityLayout.ListingVisibilityInit(VisibilityLayout);
        listingVisibilityLayout.setVisibilityTitle(myContext.getResources().getString(R.string.id_listing_visibility));
    }

    public void contactInfoInit() {
        contactLayout = new ContactLayout(myContext);
        View ContactLayout = parentView.findViewById(R.id.id_contact_layout);
        // setForUpdatedOptionList is called before ContactLayoutInit; the email field is then
        // enabled and relabelled, while the website and phone sections are hidden.
        contactLayout.setForUpdatedOptionList();
        contactLayout.ContactLayoutInit(ContactLayout, inflater);

        contactLayout.setEmailEnable();
        contactLayout.setEmailLabel(getResources().getString(R.string.contact_email));
        contactLayout.setWebsiteLabel(getResources().getString(R.string.id_event_website));
        contactLayout.hideWebsiteLayout();
        contactLayout.hidePhoneLayout();
    }

    /**
     * An option ID of "-1" means no visibility was picked, and the step is blocked with a message.
     * A draft becomes under review, and the listener's timer is cancelled, only when a listener is
     * set.
     */
    public void moveToNextScreen(boolean id_action_continue) {

        if (listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")) {
            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
        } else {

            // A new or draft listing is published by saving it here, the wizard's last page.
            boolean isUnpublished = classified.csId == null || classified.csId.length() <= 0
                    || classified.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue();
            //ListingStatus
            if (mListener != null && classified.eStatus.getValue() == CommonMethods.ListingStatus.eDraft.getValue()) {

                // isUnpublished was taken before eStatus changes here, so a draft moved to under
                // review still goes through the save below.
                mListener.onTimerCancel();
                classified.eStatus = CommonMethods.ListingStatus.eUnderReview;
            }
            // Copies the current form values into classified before any save, so AddEditClassified
            // sends what the user entered.
            classified = getEventInfoForContact();
            if (isUnpublished) {
                // The save is asynchronous; the host hears only from onUpdate, with the saved
                // object, and if the save reports an error onError returns without notifying the
                // host.
                AddEditClassified addEditClassified = new AddEditClassified(myContext, classified);
                addEditClassified.setListener(new AddEditClassified.AddEditInfoListener() {
                    @Override
                    public void onUpdate(Classified savedClassified) {
                        // id_action_continue picks the callback: true sends the listing through
                        // onContinueButtonPressed, false through onUpdate.
                        if (id_action_continue)
                            mListener.onContinueButtonPressed(savedClassified);
                        else
                            mListener.onUpdate(savedClassified);
                    }

                    @Override
                    public void onError(String csError) {
                    }
                });
                addEditClassified.addEditInfo();
            } else if (id_action_continue)
                mListener.onContinueButtonPressed(classified);
            else
                mListener.onUpdate(classified);
        }
    }

    /**
     * Writes the form values into the shared classified and returns that same instance, not a
     * copy.
     */
    public Classified getEventInfoForContact() {
        classified.contactInfo = contactLayout.getContactInfo();
        classified.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;
        return classified;

    }

    /**
     * Fetches the business's team members asynchronously; the callback makes sure the listing's
     * already selected member is in the list before building the enquiry spinner.
     */
    void getTeamMembers(String businessID) {
        MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
        myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> teamMemberList) {
                if (classified.selectedTeamMember != null && classified.selectedTeamMember.csUserID.length() > 0) {
                    // An empty result gets just the selected member, so a saved choice stays
                    // selectable.
                    if (teamMemberList.size() <= 0) {
                        teamMemberList.add(classified.selectedTeamMember);
                    } else {
                        for (int i = 0; i < teamMemberList.size(); i++) {
                            // Tested with String.matches, so the selected ID must match the whole
                            // fetched ID as a pattern; a match is replaced by the listing's own
                            // instance at the end, e.g. [A, B, C] with B selected becomes [A, C,
                            // B].
                            if (classified.selectedTeamMember.csUserID.length() > 0 && classified.selectedTeamMember.csUserID.matches(teamMemberList.get(i).csUserID)) {
                                teamMemberList.remove(i);
                                teamMemberList.add(classified.selectedTeamMember);
                            }
                        }
                    }

                }
                contactLayout.initEnquireSpinner(teamMemberList);
            }
        });
        myTeamMemberList.getTeamMemberList(businessID, CommonEnum.SourceItemType.eBusiness, false);
    }

    /**
     * Returns the held listing as is, without reading the form; getEventInfoForContact picks up
     * the current edits.
     */
    public Classified getClassifiedInfoForContact() {
        return classified;
    }

    /**
     * Callbacks the host implements to receive the listing from this step.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(Classified info);

        void onUpdate(Classified info);

        void onTimerCancel();
    }
}
