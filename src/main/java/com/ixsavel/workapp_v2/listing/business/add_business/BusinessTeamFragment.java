/*
 * Runs a three-page team flow inside a CustomViewPager: page 0 manages the business's team, page 1
 * invites a member, and page 2 edits the delegated contact. Each child's listener, written here,
 * reaches the other pages through their fields to switch pages and pass data along. The shared
 * business field travels between the pages and reaches the host through moveToNextScreen. Host
 * navigation goes through isFirstFragment, and setListener and setInitValues should be called
 * before the pages are built.
 */
package com.ixsavel.workapp_v2.listing.business.add_business;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.team.manage_team.DelegatedContactDetailFragment;
import com.ixsavel.workapp_v2.listing.team.manage_team.InviteTeamMemberFragment;
import com.ixsavel.workapp_v2.listing.team.manage_team.ManageTeamFragment;

public class BusinessTeamFragment extends Fragment implements View.OnClickListener {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Page 0, set when the adapter builds it; updateScreenData checks it for null.
     */
    ManageTeamFragment manageTeamFragment = null;
    /**
     * Page 1, used without null checks by the page 0 listener and by isFirstFragment.
     */
    InviteTeamMemberFragment inviteTeamMemberFragment = null;
    /**
     * Page 2, used without null checks by the page 0 listener and by isFirstFragment.
     */
    DelegatedContactDetailFragment delegatedContactDetailFragment = null;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private Context myContext;
    private View parentView;
    /**
     * Shared business, replaced by setInitValues, updateScreenData, the member-list update
     * callback and the delegated contact continue.
     */
    Business business = null;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager business_team_pager;
    TextView text_continue;

    public BusinessTeamFragment() {
        // Required empty public constructor
    }

    public static BusinessTeamFragment newInstance(String param1, String param2) {
        BusinessTeamFragment fragment = new BusinessTeamFragment();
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
        parentView = inflater.inflate(R.layout.fragment_business_team, container, false);
        init();
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Callbacks through which this fragment reports interactions to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(Business business);
        void changeNextButtonVisibility(boolean isVisible);
        void changeSoftKeyBoardStatus(boolean isVisible);
    }

    public void setListener(OnFragmentInteractionListener onFragmentInteractionListener) {
        this.mListener = onFragmentInteractionListener;
    }


    public void setInitValues(Business value) {
        business = value;
    }

    /**
     * Stores the business and pushes it into page 0 if that page exists; otherwise page 0 receives
     * it when it is created.
     */
    public void updateScreenData(Business value) {
        business = value;
        if(manageTeamFragment != null){
            manageTeamFragment.setUpdateValue(value);
        }
    }

    /**
     * Called from onCreateView after inflation. With an offscreen limit of 2 and three pages, the
     * pager keeps all three pages created together, and the cross-page calls in the listeners rely
     * on this.
     */
    public void init() {

        myContext = getContext();
        business_team_pager = (CustomViewPager) parentView.findViewById(R.id.business_team_pager);
        text_continue = (TextView) parentView.findViewById(R.id.text_continue);
        mSectionsPagerAdapter = new BusinessTeamFragment.SectionsPagerAdapter(getChildFragmentManager());
        business_team_pager.setOffscreenPageLimit(2);
        business_team_pager.setAdapter(mSectionsPagerAdapter);
        text_continue.setOnClickListener(this);

    }

    /**
     * Returns true only on page 0. A forward move from page 1 goes to the invite page's
     * moveNextScreen(), and from page 2 saves the delegated contact as its Continue does. A
     * backward move returns to page 0.
     */
    public boolean isFirstFragment(boolean isMoveUp) {
        int currentNPageNumber = business_team_pager.getCurrentItem();
        if (isMoveUp) {
            if (currentNPageNumber == 2) {
                delegatedContactDetailFragment.saveDelegatedTeamMember();
                return false;
            } else if (currentNPageNumber > 0) {
                inviteTeamMemberFragment.moveNextScreen();
                return false;
            } else if (currentNPageNumber == 0) {
                return true;
            }
        } else {
            if (currentNPageNumber > 0) {
                business_team_pager.setCurrentItem(0);
                mListener.changeNextButtonVisibility(true);
                return false;
            } else {
                return true;
            }
        }
        // Reached only on a forward move whose page index matches none of the branches above.
        return false;
    }


    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only for positions the pager has not created yet, and each call replaces the
         * matching field.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment targetFragment = null;
            switch (position) {
                case 0:
                    targetFragment = loadManageTeamFragment();
                    break;

                case 1:
                    targetFragment = inviteTeamMemberFragment();
                    break;

                case 2:
                    targetFragment = delegatedContactDetailFragment();
                    break;
            }
            return targetFragment;

        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * Builds page 0 with the current business. Its listener opens the invite page with the
     * business id, stores member-list updates, and decides where next goes. A business with two
     * members, for example, opens the delegated contact page loaded with that business. A business
     * with no members is handed straight to the host.
     */
    public Fragment loadManageTeamFragment() {
        manageTeamFragment = new ManageTeamFragment();
        manageTeamFragment.setInitialValue(business);
        manageTeamFragment.setListener(new ManageTeamFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onInviteMember() {
                mListener.changeSoftKeyBoardStatus(true);
                inviteTeamMemberFragment.setUpdateValue(business.csId);
                business_team_pager.setCurrentItem(1);
                mListener.changeNextButtonVisibility(false);
            }

            @Override
            public void onMoveToNextScreen() {
                // Needs business and its teamMembers list to be set.
                if (business.teamMembers.size() > 0) {
                    mListener.changeSoftKeyBoardStatus(true);
                    delegatedContactDetailFragment.updateScreenData(business);
                   business_team_pager.setCurrentItem(2);
                } else {
                    moveToNextScreen();
                }
            }

            @Override
            public void onUpdateMemberList(Business mBusiness) {
                business = mBusiness;
            }
        });
        return manageTeamFragment;
    }


    /**
     * Builds page 1. Its back move does not read the moveToFirst flag: every call refreshes page 0
     * with the current business, returns to page 0 and shows the host's next button.
     */
    public Fragment inviteTeamMemberFragment() {
        inviteTeamMemberFragment = new InviteTeamMemberFragment();
        inviteTeamMemberFragment.setListener(new InviteTeamMemberFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onMoveBack(boolean moveToFirst) {
                mListener.changeSoftKeyBoardStatus(true);
                manageTeamFragment.setUpdateValue(business);
                business_team_pager.setCurrentItem(0);
                mListener.changeNextButtonVisibility(true);
            }

        });
        return inviteTeamMemberFragment;
    }

    /**
     * Builds page 2. On continue it takes the business returned by the child, resets the pager to
     * page 0, and then reports that business to the host.
     */
    public Fragment delegatedContactDetailFragment() {
        delegatedContactDetailFragment = new DelegatedContactDetailFragment();
        delegatedContactDetailFragment.setListener(new DelegatedContactDetailFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Business business) {
                // Qualified because the parameter hides the field of the same name.
                BusinessTeamFragment.this.business = business;
                business_team_pager.setCurrentItem(0);
                moveToNextScreen();
            }
        });
        return delegatedContactDetailFragment;
    }

    /**
     * The continue text skips the team pages and reports the current business to the host.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_continue:
                moveToNextScreen();
                break;
        }
    }

    /**
     * The single hand-off to the host, used by the continue text, by an empty team and by the
     * delegated contact continue; mListener must be set.
     */
    public void moveToNextScreen() {
        mListener.onContinueButtonPressed(business);
    }
}
