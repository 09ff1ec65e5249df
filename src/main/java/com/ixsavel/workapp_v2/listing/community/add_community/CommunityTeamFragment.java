/*
 * Hosts a three-page pager for a community's team: page 0 manages members, page 1 invites a member
 * and page 2 edits a delegated contact. Each page is built by the adapter and kept in a field, and
 * callbacks from each page switch pages through the shared pager and other pages' fields. Page
 * callbacks also tell the host listener to toggle the soft keyboard and the tick and next buttons.
 * A single Community object is shared: page callbacks replace it, and moving on hands it to the
 * host. Call setListener and setInitialValue before the view is created, since page callbacks use
 * mListener without checking it.
 */
package com.ixsavel.workapp_v2.listing.community.add_community;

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
import com.ixsavel.workapp_v2.listing.community.AddTeam.DelegatedCommunityContactDetailFragment;
import com.ixsavel.workapp_v2.listing.community.AddTeam.InviteCommunityTeamMember;
import com.ixsavel.workapp_v2.listing.community.AddTeam.ManageCommunityTeamFragment;
import com.ixsavel.workapp_v2.listing.community.Community;

public class CommunityTeamFragment extends Fragment implements View.OnClickListener {

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager business_team_pager;
    private String mParam1;
    private String mParam2;
    private Context myContext;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    TextView text_continue;
    /**
     * Shared state, replaced by page callbacks and read when page 0 is built and when moving past
     * the team step.
     */
    Community community;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Each of these stays null until the adapter's getItem builds that page; callbacks that reach
     * across pages rely on it being set.
     */
    ManageCommunityTeamFragment manageTeamFragment = null;
    InviteCommunityTeamMember inviteTeamMemberFragment = null;
    DelegatedCommunityContactDetailFragment delegatedContactDetailFragment = null;


    /**
     * The two strings travel in the arguments Bundle and are read back in onCreate.
     */
    public static CommunityTeamFragment newInstance(String param1, String param2) {
        CommunityTeamFragment fragment = new CommunityTeamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is constructed directly, so both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init looks views up inside parentView, so parentView must be assigned first.
        parentView = inflater.inflate(R.layout.fragment_community_team, container, false);
        init();
        return parentView;
    }

    /**
     * Does nothing when no listener has been set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Call this before any page navigation, because the navigation code calls mListener directly.
     */
    public void setListener(OnFragmentInteractionListener listener) {
        this.mListener = listener;
    }


    public void init() {
        myContext = getContext();
        // The cast requires the layout's view to be a CustomViewPager.
        business_team_pager = (CustomViewPager) parentView.findViewById(R.id.business_team_pager);
        text_continue = parentView.findViewById(R.id.text_continue);
        // The child fragment manager ties the pages to this fragment's lifecycle.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        // With three pages and a limit of 2, pages 1 and 2 are both within two of page 0, so
        // getItem builds all three pages and keeps them alive.
        business_team_pager.setOffscreenPageLimit(2);
        business_team_pager.setAdapter(mSectionsPagerAdapter);
        text_continue.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Only stores the value; page 0 reads it when the adapter first builds that page.
     */
    public void setInitialValue(Community community) {
        this.community = community;
    }

    /**
     * Needs the view to exist because it uses the pager; if page 0 is not built yet, only the
     * field changes and getItem picks it up later.
     */
    public void updateScreenData(Community community) {
        this.community = community;
        business_team_pager.setCurrentItem(0);
        if (manageTeamFragment != null)
            manageTeamFragment.setUpdateValue(community);
    }


    /**
     * Each getItem call builds a new fragment and overwrites the matching field in the outer
     * class.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return loadManageTeamFragment();
                case 1:
                    return inviteTeamMemberFragment();
                case 2:
                    return delegatedContactDetailFragment();

            }
            // Positions outside 0 to 2 yield null; getCount of 3 keeps the pager from asking for
            // them.
            return null;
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

    public Fragment loadManageTeamFragment() {

        manageTeamFragment = new ManageCommunityTeamFragment();
        manageTeamFragment.setInitialValue(community);
        manageTeamFragment.setListener(new ManageCommunityTeamFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdateMemberList(Community business) {
                // Keeps the shared copy in step with the member list so later steps see the edits.
                community = business;
            }

            @Override
            public void onMoveToNextScreen() {
                // With at least one member, page 2 is refreshed and shown. With zero members, page
                // 2 is skipped and the community goes straight to the host.
                if (community.teamMembers.size() > 0) {
                    mListener.changeSoftKeyBoardStatus(true);
                    delegatedContactDetailFragment.updateScreenData(community);
                    business_team_pager.setCurrentItem(2);
                    mListener.isTickButtonShow(true);
                } else {
                    moveToNextScreen();
                }
            }

            @Override
            public void onInviteMember() {
                // The invite page receives only the community's csId; the tick and next buttons
                // are hidden while inviting.
                mListener.changeSoftKeyBoardStatus(true);
                inviteTeamMemberFragment.setUpdateValue(community.csId);
                business_team_pager.setCurrentItem(1);
                mListener.isTickButtonShow(false);
                mListener.changeNextButtonVisibility(false);
            }
        });


        return manageTeamFragment;
    }

    public Fragment inviteTeamMemberFragment() {
        inviteTeamMemberFragment = new InviteCommunityTeamMember();
        inviteTeamMemberFragment.setListener(new InviteCommunityTeamMember.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onMoveBack(boolean isMember) {
                mListener.changeSoftKeyBoardStatus(true);
                // isMember is ignored; page 0 is always refreshed with the shared community on
                // return.
                manageTeamFragment.setUpdateValue(community);
                business_team_pager.setCurrentItem(0);
                mListener.isTickButtonShow(true);
                mListener.changeNextButtonVisibility(true);
            }
        });
        return inviteTeamMemberFragment;
    }

    public Fragment delegatedContactDetailFragment() {
        delegatedContactDetailFragment = new DelegatedCommunityContactDetailFragment();
        delegatedContactDetailFragment.setListener(new DelegatedCommunityContactDetailFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Community business) {
                community = business;
                mListener.isTickButtonShow(true);
                // Completing the delegated contact ends the team step by finishing the hosting
                // activity.
                getActivity().finish();
            }
        });
        return delegatedContactDetailFragment;
    }

    /**
     * Returns true only on page 0, where the caller handles the step itself. On later pages the
     * step happens here and the result is false. A forward step from page 1 goes to the invite
     * page, and from page 2 saves the delegated contact as its Continue does. Backward steps
     * always return to page 0.
     */
    public boolean isFirstFragment(boolean isNext) {
        int position = business_team_pager.getCurrentItem();
        if (isNext) {
            if (position == 2) {
                delegatedContactDetailFragment.saveDelegatedTeamMember();
            } else if (position > 0) {
                inviteTeamMemberFragment.moveNextScreen();
            } else if (position == 0) {
                return true;
            }
        } else {
            if (position > 0) {
                // The tick is restored only when leaving the invite page; leaving page 2 leaves it
                // as it is.
                if (position == 1) {
                    mListener.isTickButtonShow(true);
                }
                business_team_pager.setCurrentItem(0);
            } else {
                return true;
            }

        }
        return false;
    }


    /**
     * Hands the shared community to the host listener.
     */
    public void moveToNextScreen() {
        mListener.onContinueButtonPressed(community);
    }

    /**
     * true asks the listener to set tick visibility and false asks for skip visibility; both
     * receive the current page index.
     */
    public void getCurrentItemSelected(boolean event) {
        if (event) {
            mListener.tickButtonVisibility(business_team_pager.getCurrentItem());
        } else {
            mListener.skipButtonVisibility(business_team_pager.getCurrentItem());
        }
    }

    /**
     * The argument chooses an action, not a target page. 1 returns to page 0, 0 moves forward the
     * way onMoveToNextScreen does but without the keyboard and tick calls, and any other value
     * saves the delegated member. For example, 0 with three members shows page 2.
     */
    public void setCurrentItem(int position) {
        if (position == 1) {
            business_team_pager.setCurrentItem(0);
        } else if (position == 0) {
            if (community.teamMembers.size() > 0) {
                delegatedContactDetailFragment.updateScreenData(community);
                business_team_pager.setCurrentItem(2);
            } else {
                moveToNextScreen();
            }
        } else {
            delegatedContactDetailFragment.saveDelegatedTeamMember();
        }
    }

    /**
     * Delegates the save to page 2, so that page must already be built.
     */
    public void callForSaveDelegateWhenEdit() {
        delegatedContactDetailFragment.saveDelegatedTeamMember();
    }

    /**
     * Implemented by the host; it owns the keyboard and button state that the pages change.
     */
    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed(Community community);

        void changeSoftKeyBoardStatus(boolean visible);

        void skipButtonVisibility(int position);

        void tickButtonVisibility(int position);

        void isTickButtonShow(boolean visibile);

        void onFragmentInteraction(Uri uri);

        void changeNextButtonVisibility(boolean visibility);
    }
}
