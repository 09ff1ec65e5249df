/*
 * Hosts a two-page ViewPager for a business's jobs: page 0 is a ManageJobFragment listing them,
 * and page 1 is a JobEditFragment when isEdit is true or a JobPagerFragment otherwise. The host
 * passes in the Business, the mode and the picker helpers through setInitValues and a listener
 * through setListener before the view is created. Child callbacks set nPageNumber and then call
 * changePage, which moves the pager, pushes data into the child on that page and toggles the
 * host's next button. The business field is shared by all three children and is updated from their
 * callbacks before it is forwarded to the host. isFirstFragment lets the host route its own back
 * and next presses through this pager.
 */
package com.ixsavel.workapp_v2.listing.business.add_business;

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

import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.job.AddEditJobInfo;
import com.ixsavel.workapp_v2.listing.job.JobInfo;
import com.ixsavel.workapp_v2.listing.job.JobListing;
import com.ixsavel.workapp_v2.listing.job.edit_job.JobEditFragment;
import com.ixsavel.workapp_v2.listing.job.manage_job.JobPagerFragment;
import com.ixsavel.workapp_v2.listing.job.manage_job.ManageJobFragment;

public class BusinessJobFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private Context parentContext, myContext;
    private View parentView;
    private OnFragmentInteractionListener mListener;

    /**
     * Each child reference is set by its load method when the adapter first builds that page and
     * stays null until then.
     */
    ManageJobFragment manageJobFragment = null;
    JobPagerFragment jobPagerFragment = null;
    JobEditFragment jobEditFragment = null;
    Business business = null;
    /**
     * Read when page 1 is built, so it must be set before the pager asks for that page.
     */
    boolean isEdit = false;

    /*viewPager for implementing slide layout*/
    ViewPager business_option_pager;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Target page index; callbacks assign it before calling changePage, which reads it to choose
     * both the page and the data to push.
     */
    int nPageNumber = 0;
    /**
     * Holds the JobInfo last returned by the edit page's continue callback.
     */
    private JobInfo jobInfo;
    ImageVideoPicker imageVideoPicker;
    FileExplorer fileExplorer;

    public BusinessJobFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BusinessJobFragment.
     */
    public static BusinessJobFragment newInstance(String param1, String param2) {
        BusinessJobFragment fragment = new BusinessJobFragment();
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
        parentView = inflater.inflate(R.layout.fragment_business_option, container, false);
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

    public void setListener (OnFragmentInteractionListener listener) {
        mListener = listener;
    }
    public void setInitValues (Business sub, boolean edit, ImageVideoPicker imagevideopicker, FileExplorer fileexplorer) {
        business = sub;
        isEdit = edit;
        imageVideoPicker = imagevideopicker;
        fileExplorer = fileexplorer;
    }

    public void init(){
        parentContext = getContext();
        myContext = getActivity().getApplicationContext();

        business_option_pager = parentView.findViewById(R.id.business_option_pager);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than in the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        business_option_pager.setAdapter(mSectionsPagerAdapter);
        business_option_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void updateScreenData (Business listing) {
        business = listing;
        // Only page 0 is refreshed, and only if the adapter has already created it.
        if(manageJobFragment != null)
            manageJobFragment.updateScreenData(listing);
    }

    public interface OnFragmentInteractionListener {
        void onContinueButtonPressed (Business listing);
        void changeNextButtonVisibility (boolean visible);
        void onFragmentInteraction(Uri uri);
    }
    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Page 0 manages the jobs, page 1 adds or edits one.
            switch (position) {
                // FragmentPagerAdapter calls getItem only when it first needs a page, so the load
                // methods run at most once per page while the adapter keeps those fragments.
                case 0:
                    return loadManageFragment();
                case 1:
                    if (isEdit)
                        return loadEditFragment();
                    else
                        return loadPagerFragment();
            }
            // Not reached in practice, since getCount limits positions to 0 and 1.
            return null;
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * Returns true only when the pager is on page 0. On page 1, a next press in edit mode asks the
     * edit fragment to move on, and its continue callback then switches pages; in add mode a next
     * press does nothing here. A back press returns to page 0 when the add pager reports it is on
     * its first step, or always in edit mode. For example, page 1 with isNext false and isEdit
     * true calls setCurrentItem(0) and returns false.
     */
    public boolean isFirstFragment (boolean isNext) {

        int nCnt = business_option_pager.getCurrentItem();
        if(nCnt == 0)
            return true;
        if (isNext) {
            if (nCnt > 0 && isEdit)
                jobEditFragment.moveToNextScreen();
            else if (nCnt == 0)
                return true;
        }
        else {
            // jobPagerFragment is non-null only in add mode once page 1 has been built.
            if (jobPagerFragment != null && jobPagerFragment.isFirstFragment())
                business_option_pager.setCurrentItem(0);
            else if (nCnt == 1 && isEdit)
                business_option_pager.setCurrentItem(0);
            return false;
        }
        return false;
    }
    public Fragment loadManageFragment() {
        manageJobFragment = new ManageJobFragment();
        manageJobFragment.setInitValues(business);
        manageJobFragment.setListener(new ManageJobFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(Business listing) {
                business = listing;
                // The host receives the business after the shared field has been updated from the
                // child's copy.
                mListener.onContinueButtonPressed(business);
            }

            @Override
            public void onAddListing(JobListing info) {
                // Selecting an existing job copies only its id and name; changePage later loads
                // the rest in edit mode. A null job starts a new JobInfo prefilled with this
                // business's currency and the app-wide contact and address.
                nPageNumber = 1;
                JobInfo newJobInfo = new JobInfo();
                if (info != null) {
                    newJobInfo.csId = info.csId;
                    newJobInfo.csName = info.csName;
                }
                else {
                    newJobInfo.businessInfo= business;
                    newJobInfo.currencyCountry = business.currencyCountry;
                    newJobInfo.isUserInfoCurrencySelected = business.isUserInfoCurrencySelected;
                    newJobInfo.contactInfo = AppConstants.appContact.contactInfo;
                    newJobInfo.addressInfo = AppConstants.appContact.addressInfo;
                }
                changePage(newJobInfo);
            }

            @Override
            public void onUpdateListing(Business listing) {
                // Keeps the shared business in step with edits made on the manage page.
                business = listing;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
                
            }
        });
        return manageJobFragment;
    }

    public Fragment loadPagerFragment() {
        jobPagerFragment = new JobPagerFragment();
        JobInfo jobInfo = new JobInfo();
        jobInfo.businessInfo = business;
        jobPagerFragment.setInitValues(jobInfo,  imageVideoPicker, fileExplorer);
        jobPagerFragment.setListener(new JobPagerFragment.OnFragmentInteractionListener() {
            @Override
            public void onListingAdded(JobInfo info) {
                // After a job is added, the flow returns to page 0 so the list is refreshed with
                // the current business.
                nPageNumber = 0;
                changePage(null);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        return jobPagerFragment;
    }

    public Fragment loadEditFragment () {
        jobEditFragment = new JobEditFragment();
        // Replaces the stored jobInfo with a fresh one bound to the current business each time
        // this page is built.
        jobInfo = new JobInfo();
        jobInfo.businessInfo = business;
        jobEditFragment.setInitValues(jobInfo, imageVideoPicker, fileExplorer);
        jobEditFragment.setListener(new JobEditFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(JobInfo info) {
                jobInfo = info;
                nPageNumber = 0;
                changePage(null);
                // Draft listings stay in this flow and just show the host's next button. Other
                // listings take the job's message when their own text is empty, for example
                // csMessageText "" has length 0 and so is replaced, and are then passed to the
                // host to continue.
                if (business.eStatus == CommonMethods.ListingStatus.eDraft)
                    mListener.changeNextButtonVisibility(true);
                else {
                    if (business.csMessageText.length() <= 0) {
                        business.csMessageText = info.csMessageText;
                        business.csMessageHeading = info.csMessageHeading;
                    }
                    mListener.onContinueButtonPressed(business);
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        return jobEditFragment;

    }
    public void changePage (JobInfo job) {

        // The pager moves with a smooth scroll first, and the data for that page is pushed
        // afterwards.
        business_option_pager.setCurrentItem(nPageNumber, true);
        switch (nPageNumber) {
            case 0:
                mListener.changeNextButtonVisibility(true);
                // Page 0 shows the host's next button and redraws the job list from the shared
                // business.
                manageJobFragment.updateScreenData(business);
                break;
            case 1:
                // A null job on page 1 stops here, after the pager has moved, leaving the next
                // button as it was.
                if (job == null) return;

                if (isEdit) {
                    // In edit mode a job with an id is loaded in full through AddEditJobInfo, and
                    // the edit page is filled in its onUpdate callback. A job without an id is
                    // shown as given.
                    if (job != null && job.csId.length() > 0) {
                        AddEditJobInfo addEditJobInfo = new AddEditJobInfo(myContext, job);
                        addEditJobInfo.setListener(new AddEditJobInfo.AddEditInfoListener() {
                            @Override
                            public void onUpdate(JobInfo jobInfo) {
                                jobEditFragment.updateScreenData(jobInfo, business.teamMembers);
                            }

                            @Override
                            public void onError(String sMsg) {

                            }
                        });
                        addEditJobInfo.getListingInfo();
                    }
                    else
                        jobEditFragment.updateScreenData(job, business.teamMembers);
                }
                else
                    jobPagerFragment.updateScreenData(job, business.teamMembers);
                // The host's next button is hidden while page 1 is showing, and changing back to
                // page 0 shows it again.
                mListener.changeNextButtonVisibility(false);
                break;
        }
    }
}
