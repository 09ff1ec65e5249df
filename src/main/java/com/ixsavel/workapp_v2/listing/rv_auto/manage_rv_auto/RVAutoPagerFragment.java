/*
 * Runs a four-page ViewPager wizard for adding or editing an RV/auto listing: basic info, price,
 * contact detail and pictures, at positions 0 to 3. One RVAutoInformation object passes from page
 * to page. Each page's continue callback stores the returned object and sets eAutoFragment, and
 * changePage moves the pager and pushes the current data into that page. Finishing the pictures
 * page reports the listing to the host and returns to the basic step. SectionsPagerAdapter creates
 * the pages on demand and stores each in a field so that changePage can reach it.
 */
package com.ixsavel.workapp_v2.listing.rv_auto.manage_rv_auto;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.rv_auto.AddEditRVAutoInfo;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto.AddRVAutoActivity;
import com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto.RVAutoBasicInfoFragment;
import com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto.RVAutoContactDetailFragment;
import com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto.RVAutoPicturesFragment;
import com.ixsavel.workapp_v2.listing.rv_auto.add_rv_auto.RVAutoPriceFragment;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class RVAutoPagerFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    ViewPager viewPager;
    private View parentView;
    SectionsPagerAdapter mSectionsPagerAdapter;
    private OnFragmentInteractionListener mListener;
    RVAutoBasicInfoFragment autoBasicInfoFragment= null;
    RVAutoPriceFragment autoPriceFragment= null;
    RVAutoContactDetailFragment autoContactDetailFragment= null;
    RVAutoPicturesFragment autoPicturesFragment= null;
    /**
     * The current draft of the listing, replaced by every page callback and by a loaded record. It
     * is null until setInitValues or updateScreenData supplies one.
     */
    RVAutoInformation rvAutoInformation = null;
    /**
     * The step the wizard should show; changePage reads it.
     */
    AddRVAutoActivity.AutoFragment eAutoFragment = AddRVAutoActivity.AutoFragment.eBasic;
    ImageVideoPicker imageVideoPicker = null;
    private Context myContext;
    /**
     * Starts empty and is replaced when a getTeamMembers fetch returns.
     */
    ArrayList<TeamMember> teamMembers = new ArrayList<>();

    public RVAutoPagerFragment() {
        // Required empty public constructor
    }

    public static RVAutoPagerFragment newInstance(String param1, String param2) {
        RVAutoPagerFragment fragment = new RVAutoPagerFragment();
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
        parentView = inflater.inflate(R.layout.fragment_pager, container, false);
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

    /**
     * The picker is handed to the pictures page when that page is created, so it must be set
     * before the pager builds it.
     */
    public void setInitValues(RVAutoInformation rvAutoInformation,ImageVideoPicker imageVideoPicker) {
        this.rvAutoInformation = rvAutoInformation;
        this.imageVideoPicker = imageVideoPicker;
    }
    /**
     * Resets to the basic step. A listing with a non-empty csId is fetched in full first, and
     * changePage runs once the loaded data arrives. Otherwise the given object is shown at once.
     * On error, a message is shown and the page is not changed.
     */
    public void updateScreenData(RVAutoInformation rvAutoInformation,ArrayList<TeamMember> teamMembers) {
        this.rvAutoInformation = rvAutoInformation;
        this.teamMembers = teamMembers;
        eAutoFragment = AddRVAutoActivity.AutoFragment.eBasic;
        if(rvAutoInformation!=null && rvAutoInformation.csId.length() > 0)
        {
            AddEditRVAutoInfo addEditListing = new AddEditRVAutoInfo(myContext,rvAutoInformation);
            addEditListing.setListener(new AddEditRVAutoInfo.AddEditAutoInfoListener() {
                @Override
                public void onUpdate(RVAutoInformation autoListingInformation) {
                    // The loaded record replaces the object passed in.
                    RVAutoPagerFragment.this.rvAutoInformation = autoListingInformation;
                    changePage();
                }

                @Override
                public void onError(String strError) {
                    CommonMethods.showMessageBox("", strError, myContext);
                }
            });
            addEditListing.getListingInfo();
        }else {
            changePage();
        }
    }

    public void init()
    {
        myContext = getContext();
        // The cast requires the viewPager view in fragment_pager to be a CustomViewPager, or a
        // ClassCastException is thrown.
        viewPager = (CustomViewPager) parentView.findViewById(R.id.viewPager);
        // The child fragment manager makes the pages children of this fragment.
        mSectionsPagerAdapter = new RVAutoPagerFragment.SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        eAutoFragment = AddRVAutoActivity.AutoFragment.eBasic;
        changePage();
    }
    /**
     * Handles back navigation. On any page after the first, it steps back one page and returns
     * false; on page 0 it returns true and leaves the pager alone. For example, from index 2 it
     * selects fromInteger(1).
     */
    public boolean isFirstFragment(){

        boolean isFirst=true;
        if(viewPager.getCurrentItem() > 0) {
            eAutoFragment = AddRVAutoActivity.AutoFragment.fromInteger(viewPager.getCurrentItem()-1);
            changePage();
            isFirst =false;
        }
        return isFirst;
    }
    /**
     * Called by the pager adapter. It creates a new page, keeps the reference for changePage and
     * seeds it with the current draft. Continue advances to the price step, while onUpdate only
     * records data without moving.
     */
    public Fragment loadBasicInfoFragment(){
        autoBasicInfoFragment = new RVAutoBasicInfoFragment();
        autoBasicInfoFragment.setInitValues(rvAutoInformation);
        autoBasicInfoFragment.setListener(new RVAutoBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void continueButtonPressed(RVAutoInformation rvAutoInformation) {
                RVAutoPagerFragment.this.rvAutoInformation = rvAutoInformation;
                eAutoFragment = AddRVAutoActivity.AutoFragment.ePriceContact;
                changePage();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdate(RVAutoInformation rvAutoInformation) {
                RVAutoPagerFragment.this.rvAutoInformation = rvAutoInformation;
            }
        });
        return autoBasicInfoFragment;
    }

    /**
     * Same pattern as the basic page; continue advances to the contact detail step.
     */
    public Fragment loadAutoPriceFragment(){
        autoPriceFragment = new RVAutoPriceFragment();
        autoPriceFragment.setInitValues(rvAutoInformation);
        autoPriceFragment.setListener(new RVAutoPriceFragment.OnFragmentInteractionListener() {
            @Override
            public void continueButtonPressed(RVAutoInformation rvAutoInformation) {
                RVAutoPagerFragment.this.rvAutoInformation = rvAutoInformation;
                eAutoFragment = AddRVAutoActivity.AutoFragment.eContactDetail;
                changePage();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdate(RVAutoInformation rvAutoInformation) {
                RVAutoPagerFragment.this.rvAutoInformation = rvAutoInformation;
            }
        });
        return autoPriceFragment;
    }
    /**
     * Same pattern; continue advances to the pictures step.
     */
    public Fragment loadAutoContactDetailFragment(){
        autoContactDetailFragment = new RVAutoContactDetailFragment();
        autoContactDetailFragment.setInitValues(rvAutoInformation);
        autoContactDetailFragment.setListener(new RVAutoContactDetailFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(RVAutoInformation rvAutoInformation) {
                RVAutoPagerFragment.this.rvAutoInformation = rvAutoInformation;
                eAutoFragment = AddRVAutoActivity.AutoFragment.ePicture;
                changePage();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdate(RVAutoInformation rvAutoInformation) {
                RVAutoPagerFragment.this.rvAutoInformation = rvAutoInformation;
            }
        });

        return autoContactDetailFragment;
    }
    /**
     * Same pattern, but the picture picker is also passed in, and continue finishes the wizard.
     */
    public Fragment loadAutoPictureFragment(){
        autoPicturesFragment = new RVAutoPicturesFragment();
        autoPicturesFragment.setInitValues(rvAutoInformation,imageVideoPicker);
        autoPicturesFragment.setListener(new RVAutoPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(RVAutoInformation rvAutoInformation) {
                RVAutoPagerFragment.this.rvAutoInformation = rvAutoInformation;
                // The host receives the finished listing before the wizard goes back to the basic
                // step.
                mListener.onListingAdded(RVAutoPagerFragment.this.rvAutoInformation);
                eAutoFragment = AddRVAutoActivity.AutoFragment.eBasic;
                changePage();
            }
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdate(RVAutoInformation rvAutoInformation) {
                RVAutoPagerFragment.this.rvAutoInformation = rvAutoInformation;
            }

            @Override
            public void onTimerCancel() {

            }
        });
        return autoPicturesFragment;
    }
    /**
     * Moves the pager with a smooth scroll, then pushes the draft into the matching page. Page
     * fields stay null until the adapter creates them, and a null draft skips the push, so either
     * case only moves the pager.
     */
    public void changePage(){
        viewPager.setCurrentItem(eAutoFragment.getValue(),true);

        if(autoBasicInfoFragment!= null && eAutoFragment == AddRVAutoActivity.AutoFragment.eBasic){
            if(rvAutoInformation!=null) {
                autoBasicInfoFragment.updateScreenData(rvAutoInformation);
            }
        }else if(autoPriceFragment!= null && eAutoFragment == AddRVAutoActivity.AutoFragment.ePriceContact){
            if(rvAutoInformation!=null) {
                autoPriceFragment.updateScreenData(rvAutoInformation);
            }
        }else if(autoContactDetailFragment!= null && eAutoFragment == AddRVAutoActivity.AutoFragment.eContactDetail){
            if(rvAutoInformation!=null) {

                // Needs rvAutoInformation.rvAutoBusiness to be non-null. The update below uses
                // whatever team list is held now; the fetch callback pushes the page again when
                // new members arrive.
                getTeamMembers(rvAutoInformation.rvAutoBusiness.csOptionID);
                autoContactDetailFragment.updateScreenData(rvAutoInformation,teamMembers);
            }
        }else if(autoPicturesFragment!= null && eAutoFragment == AddRVAutoActivity.AutoFragment.ePicture){
            if(rvAutoInformation!=null) {
                autoPicturesFragment.updateScreenData(rvAutoInformation);
            }
        }
    }
    /**
     * The callback replaces the teamMembers field with the list it receives and pushes it into
     * the contact page.
     */
    void getTeamMembers(String csOptionID){
        MyTeamMemberList teamMemberList = new MyTeamMemberList(myContext);
        teamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> teamMemberList) {
                teamMembers = teamMemberList;
                if (autoContactDetailFragment != null && rvAutoInformation != null) {
                    autoContactDetailFragment.updateScreenData(rvAutoInformation, teamMembers);
                }
            }
        });
        teamMemberList.getTeamMemberList(csOptionID, CommonEnum.SourceItemType.eBusiness,false);
    }
    /**
     * Contract the host implements to learn when a listing has been completed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onListingAdded(RVAutoInformation rvAutoInformation);
    }
    /**
     * Maps pager positions 0 to 3 to the page loaders. FragmentPagerAdapter calls getItem only for
     * pages that are not already in the fragment manager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    return loadBasicInfoFragment();
                case 1:
                    return loadAutoPriceFragment();
                case 2:
                    return loadAutoContactDetailFragment();
                case 3:
                    return loadAutoPictureFragment();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The pages have no titles.
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
