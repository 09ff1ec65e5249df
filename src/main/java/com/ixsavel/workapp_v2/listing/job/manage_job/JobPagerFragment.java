/*
 * Runs a four-step job listing editor inside a swipe pager, holding one shared JobInfo that each
 * step page reads and replaces. The pager adapter creates the basic, data, contact and picture
 * pages on demand. Each loader wires a listener that stores the page's edited JobInfo back here
 * and, on continue, sets eListingFragment to the next step and calls changePage. changePage moves
 * the pager to the current step and pushes the shared JobInfo into that page if the page already
 * exists. The host must call setInitValues before the pages are created and setListener before the
 * picture step finishes, and must call updateScreenData only after onCreateView has run init.
 */
package com.ixsavel.workapp_v2.listing.job.manage_job;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.job.AddEditJobInfo;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.job.add_job.AddJobActivity;
import com.ixsavel.workapp_v2.listing.job.add_job.JobBasicInfoFragment;
import com.ixsavel.workapp_v2.listing.job.add_job.JobContactInfoFragment;
import com.ixsavel.workapp_v2.listing.job.add_job.JobDataFragment;
import com.ixsavel.workapp_v2.listing.job.add_job.JobPictureFragment;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class JobPagerFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Host callback; it is read without a null check when the picture step continues, so it must
     * be set by then.
     */
    private OnFragmentInteractionListener mListener;
    private View parentView;
    ViewPager viewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * References to the step pages, null until the adapter asks for that position; changePage
     * skips any page that is still null.
     */
    JobBasicInfoFragment jobBasicInfoFragment = null;
    JobDataFragment jobDataFragment = null;
    JobContactInfoFragment jobContactInfoFragment = null;
    JobPictureFragment jobPictureFragment = null;

    /**
     * Current step; its getValue() is used directly as the pager index, so the values must line up
     * with adapter positions 0 to 3.
     */
    AddJobActivity.ListingFragment eListingFragment = AddJobActivity.ListingFragment.eBasic;
    JobInfo jobInfo;
    private Context myContext;
    /**
     * Starts empty, so the contact page sees an empty team list until the first fetch in
     * getTeamMembers returns.
     */
    ArrayList<TeamMember> teamMembers = new ArrayList<>();

    FileExplorer fileExplorer;
    ImageVideoPicker imageVideoPicker;

    public JobPagerFragment() {
        // Required empty public constructor
    }

    public static JobPagerFragment newInstance(String param1, String param2) {
        JobPagerFragment fragment = new JobPagerFragment();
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
        parentView = inflater.inflate(R.layout.fragment_pager, container, false);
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

    /**
     * Must run before the pager creates its pages, since the loaders pass these three values into
     * the step fragments as they are built.
     */
    public void setInitValues(JobInfo jobInfo, ImageVideoPicker imageVideoPicker, FileExplorer fileExplorer) {
        this.jobInfo = jobInfo;
        this.imageVideoPicker = imageVideoPicker;
        this.fileExplorer = fileExplorer;
    }

    /**
     * Resets to the first step. A JobInfo with a non-empty csId is reloaded through AddEditJobInfo
     * before the page changes, and on success or on error the pager still lands on the basic step.
     * It uses myContext and viewPager, so init must have run.
     */
    public void updateScreenData(JobInfo jobInfo, ArrayList<TeamMember> teamMembers) {
        this.jobInfo = jobInfo;
        this.teamMembers = teamMembers;
        eListingFragment = AddJobActivity.ListingFragment.eBasic;
        if (this.jobInfo != null && this.jobInfo.csId.length() > 0) {
            AddEditJobInfo addEditJobInfo = new AddEditJobInfo(myContext, jobInfo);
            addEditJobInfo.setListener(new AddEditJobInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(JobInfo jobInfo) {
                    JobPagerFragment.this.jobInfo = jobInfo;
                    changePage();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(myContext, error, Toast.LENGTH_SHORT).show();
                    changePage();
                }
            });
            addEditJobInfo.getListingInfo();
        } else {
            changePage();
        }
    }

    /**
     * Called from onCreateView after inflation, since it looks up the pager in parentView. The
     * child fragment manager makes the step pages nested fragments owned by this fragment.
     */
    public void init() {
        myContext = getContext();

        // The layout view is a CustomViewPager, kept in a plain ViewPager field.
        viewPager = (CustomViewPager) parentView.findViewById(R.id.viewPager);
        // set PagerAdapter
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        eListingFragment = AddJobActivity.ListingFragment.eBasic;
        changePage();
    }

    /**
     * Back navigation: on any page after the first it steps back one and returns false, meaning
     * the back press was handled here; on page 0 it returns true so the caller can leave. For
     * example at position 2, fromInteger(1) picks the step with value 1 and the pager moves there.
     */
    public boolean isFirstFragment() {
        if (viewPager.getCurrentItem() > 0) {
            eListingFragment = AddJobActivity.ListingFragment.fromInteger(viewPager.getCurrentItem() - 1);
            changePage();
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh basic page each time the adapter asks, replacing the stored reference.
     * onUpdate only stores the edits, while continue also moves to eSalaryLocation.
     */
    public Fragment loadJobBasicFragment() {
        jobBasicInfoFragment = new JobBasicInfoFragment();
        jobBasicInfoFragment.setInitValues(jobInfo, true, fileExplorer);
        jobBasicInfoFragment.setListener(new JobBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void continueButtonPressed(JobInfo jobInfo) {
                JobPagerFragment.this.jobInfo = jobInfo;
                eListingFragment = AddJobActivity.ListingFragment.eSalaryLocation;
                changePage();
            }

            @Override
            public void onUpdate(JobInfo jobInfo) {
                JobPagerFragment.this.jobInfo = jobInfo;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        return jobBasicInfoFragment;
    }

    /**
     * Same pattern for the data page: edits are stored on update, and continue moves to the
     * contact step.
     */
    public Fragment loadJobDataFragment() {
        jobDataFragment = new JobDataFragment();
        jobDataFragment.setInitValues(jobInfo);
        jobDataFragment.setListener(new JobDataFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(JobInfo jobInfo) {
                JobPagerFragment.this.jobInfo = jobInfo;
                eListingFragment = AddJobActivity.ListingFragment.eContactDetail;
                changePage();
            }

            @Override
            public void onUpdate(JobInfo jobInfo) {
                JobPagerFragment.this.jobInfo = jobInfo;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        return jobDataFragment;
    }

    /**
     * Contact page: edits are stored on update, and continue moves to the picture step.
     */
    public Fragment loadJobContactInfoFragment() {
        jobContactInfoFragment = new JobContactInfoFragment();
        jobContactInfoFragment.setInitValues(jobInfo);
        jobContactInfoFragment.setListener(new JobContactInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(JobInfo jobInfo) {
                JobPagerFragment.this.jobInfo = jobInfo;
                eListingFragment = AddJobActivity.ListingFragment.ePicture;
                changePage();
            }

            @Override
            public void onUpdate(JobInfo jobInfo) {
                JobPagerFragment.this.jobInfo = jobInfo;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        return jobContactInfoFragment;
    }

    /**
     * Last step: continue reports the finished JobInfo to the host through onListingAdded, then
     * sends the pager back to the basic step. imageVideoPicker must already be set through
     * setInitValues.
     */
    public Fragment loadJobPictureInfoFragment() {
        jobPictureFragment = new JobPictureFragment();
        jobPictureFragment.setInitValues(jobInfo, imageVideoPicker);
        jobPictureFragment.setListener(new JobPictureFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(JobInfo jobInfo) {
                JobPagerFragment.this.jobInfo = jobInfo;
                mListener.onListingAdded(JobPagerFragment.this.jobInfo);
                eListingFragment = AddJobActivity.ListingFragment.eBasic;
                changePage();
            }

            @Override
            public void onUpdate(JobInfo jobInfo) {
                JobPagerFragment.this.jobInfo = jobInfo;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onTimerCancel() {

            }
        });
        return jobPictureFragment;
    }

    /**
     * Scrolls with animation, then refreshes only the page for the current step, and only when
     * that page exists and jobInfo is non-null.
     */
    public void changePage() {
        viewPager.setCurrentItem(eListingFragment.getValue(), true);
        if (jobBasicInfoFragment != null && eListingFragment == AddJobActivity.ListingFragment.eBasic) {
            if (jobInfo != null)
                jobBasicInfoFragment.updateScreenData(jobInfo, true);
        } else if (jobDataFragment != null && eListingFragment == AddJobActivity.ListingFragment.eSalaryLocation) {
            if (jobInfo != null)
                jobDataFragment.updateScreenData(jobInfo);
        } else if (jobContactInfoFragment != null && eListingFragment == AddJobActivity.ListingFragment.eContactDetail) {
            if (jobInfo != null) {
                // businessInfo must be a Business. The teamMembers passed below is whatever the
                // field holds right now. When the fetch returns, its callback replaces the field
                // and refreshes the contact page.
                getTeamMembers(jobInfo.businessInfo.csId);
                jobContactInfoFragment.updateScreenData(jobInfo, teamMembers);
            }
        } else if (jobPictureFragment != null && eListingFragment == AddJobActivity.ListingFragment.ePicture) {
            if (jobInfo != null)
                jobPictureFragment.updateScreenData(jobInfo);
        }
    }

    // A FragmentPagerAdapter that returns a fragment corresponding to
    // one of the sections/tabs/pages.
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
         * each loader also stores the reference that changePage uses. Positions outside 0 to 3
         * return null, but getCount keeps the pager to those four.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return loadJobBasicFragment();
                case 1:
                    return loadJobDataFragment();
                case 2:
                    return loadJobContactInfoFragment();
                case 3:
                    return loadJobPictureInfoFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null for every page, so the steps have no titles.
            return null;
        }
    }

    /**
     * Implemented by the host; onListingAdded receives the JobInfo once the picture step
     * continues.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onListingAdded(JobInfo jobInfo);
    }

    /**
     * Each call makes a new MyTeamMemberList request for the business's members. The callback runs
     * later, so it checks again that the contact page and jobInfo are non-null before refreshing.
     */
    void getTeamMembers(String csBusinessId) {
        MyTeamMemberList myListing = new MyTeamMemberList(myContext);
        myListing.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> teamMemberInfoList) {
                // This swaps in a new list object and hands it to the contact fragment.
                teamMembers = teamMemberInfoList;
                if (jobContactInfoFragment != null && jobInfo != null)
                    jobContactInfoFragment.updateScreenData(jobInfo, teamMembers);
            }
        });
        myListing.getTeamMemberList(csBusinessId, CommonEnum.SourceItemType.eBusiness, false);
    }

}
