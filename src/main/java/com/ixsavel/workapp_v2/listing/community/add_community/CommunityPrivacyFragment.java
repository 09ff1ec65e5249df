/*
 * Drives the privacy step of a community listing: whether the street address is shown, chosen with
 * two radio-style rows, and which listing visibility applies, chosen through a
 * ListingVisibilityLayout. updateScreenData loads both choices from a Community. The continue
 * button checks that a visibility option is set, writes both choices back into that same Community
 * and passes it to the host. A community with non-null addressInfo must be set before continuing,
 * because the write-back dereferences it.
 */
package com.ixsavel.workapp_v2.listing.community.add_community;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixsavel.classes.ListingVisibilityLayout;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.community.Community;

public class CommunityPrivacyFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private Context parentContext;
    private Context myContext;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;

    /**
     * Set through setInitValues or updateScreenData; it is the same object that is later filled in
     * and handed to the host.
     */
    public Community community = null;
    ImageView image_no, image_yes;
    LinearLayout no_layout, yes_layout;
    TextView text_continue;
    /**
     * Defaults to showing the address until updateScreenData loads the saved value or a row is
     * tapped.
     */
    boolean isShowStreetAddress = true;
    ListingVisibilityLayout listingVisibilityLayout = null;

    public CommunityPrivacyFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommunityPrivacyFragment.
     */
    public static CommunityPrivacyFragment newInstance(String param1, String param2) {
        CommunityPrivacyFragment fragment = new CommunityPrivacyFragment();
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
        parentView = inflater.inflate(R.layout.fragment_community_privacy_settings, container, false);
        init();
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener listener)
    {
        mListener = listener;
    }

    public void setInitValues(Community community)
    {
        this.community = community;
    }

    public void init(){

        parentContext = getContext();
        // The application context backs the visibility layout and the message box, while
        // parentContext supplies the radio drawables.
        myContext = getActivity().getApplicationContext();
        image_yes = (ImageView)parentView.findViewById(R.id.image_yes);
        image_no = (ImageView)parentView.findViewById(R.id.image_no);
        yes_layout = (LinearLayout)parentView.findViewById(R.id.yes_layout);
        no_layout = (LinearLayout)parentView.findViewById(R.id.no_layout);
        text_continue = parentView.findViewById(R.id.text_continue);
        text_continue.setOnClickListener(this);
        yes_layout.setOnClickListener(this);
        no_layout.setOnClickListener(this);

        // Only builds the picker; the saved choice is loaded later by updateScreenData.
        initVisibilitySpinner();
    }

    public void initVisibilitySpinner()
    {
        listingVisibilityLayout = new ListingVisibilityLayout(myContext);
        View profileVisibilityOption = parentView.findViewById(R.id.id_visibility_layout);

        listingVisibilityLayout.ListingVisibilityInit(profileVisibilityOption);
        listingVisibilityLayout.setVisibilityTitle(myContext.getResources().getString(R.string.id_listing_visibility));
    }

    public void updateScreenData(Community communityInfo){

        // Both choices are only loaded when present: a null addressInfo leaves the flag and icons
        // as they are, and a null visibilityOption leaves the picker unchanged.
        community = communityInfo;

        if(communityInfo.addressInfo != null){
            isShowStreetAddress = community.addressInfo.isShowStreetAddress;
            updateShowStreetAddressOption();
        }

        if(communityInfo.visibilityOption != null){
            listingVisibilityLayout.loadVisibilityOption(communityInfo.visibilityOption.csOptionID);
        }
    }

    @Override
    public void onClick(View view) {

        int nId = view.getId();
        if(nId == R.id.text_continue)
        {
            moveToNextScreen(true);
        }
        else if(nId == R.id.yes_layout){
            isShowStreetAddress = true;
            updateShowStreetAddressOption();
        }
        else if(nId == R.id.no_layout){
            isShowStreetAddress = false;
            updateShowStreetAddressOption();
        }
    }

    public void updateShowStreetAddressOption()
    {
        // Each branch sets both icons, so exactly one row shows as selected.
        if(isShowStreetAddress){
            image_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, parentContext));
            image_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, parentContext));
        }
        else{
            image_yes.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_off, parentContext));
            image_no.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.radio_on, parentContext));
        }
    }

    public void moveToNextScreen(boolean isContinueClicked)
    {

        // "-1" means no visibility option has been chosen yet
        if (this.listingVisibilityLayout.selectedProfileVisibility.csOptionID.equalsIgnoreCase("-1")){

            CommonMethods.showMessageBox("", getResources().getString(R.string.id_select_visibility_option_msg), myContext);
            return;
        }

        // Writes the current choices into the community before it is handed to the host.
        community = getCommunityInfoForPrivacy();

        if(isContinueClicked)
            mListener.onContinueButtonPressed(community);
        else
            mListener.onUpdate(community);
    }

    /**
     * Copies the picker's selected option and the address flag onto the shared community and
     * returns that same object; addressInfo must be non-null here.
     */
    public Community getCommunityInfoForPrivacy()
    {
        community.visibilityOption = listingVisibilityLayout.selectedProfileVisibility;
        community.addressInfo.isShowStreetAddress = isShowStreetAddress;

        return community;
    }

    /**
     * Callbacks from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Community communityInfo);
        void onUpdate(Community communityInfo);
    }
}
