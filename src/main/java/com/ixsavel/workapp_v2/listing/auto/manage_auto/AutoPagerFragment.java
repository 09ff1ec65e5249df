/*
 * Runs a four-step auto-listing form in a ViewPager: basic info, price, contact detail and
 * pictures. eAutoFragment holds the step to show. changePage moves the pager to that step and
 * passes the current autoInformation to the step's fragment. When a step's continue button is
 * pressed, the step returns updated data, which is stored before the form moves on. The last step
 * sends the listing to the host through onListingAdded and goes back to the first step. The pager
 * builds page fragments from autoInformation and imageVideoPicker, so setInitValues belongs before
 * the view is created.
 */
package com.ixsavel.workapp_v2.listing.auto.manage_auto;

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
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.auto.AddEditAutoInfo;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.auto.add_auto.AddAutoActivity;
import com.ixsavel.workapp_v2.listing.auto.add_auto.AutoBasicInfoFragment;
import com.ixsavel.workapp_v2.listing.auto.add_auto.AutoContactDetailFragment;
import com.ixsavel.workapp_v2.listing.auto.add_auto.AutoPicturesFragment;
import com.ixsavel.workapp_v2.listing.auto.add_auto.AutoPriceFragment;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class AutoPagerFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Working copy of the listing that the steps edit; their callbacks and the fetch in
     * updateScreenData replace it.
     */
    AutoInformation autoInformation;
    /**
     * These four references stay null until the pager builds that page, and changePage only
     * updates pages that have been built.
     */
    AutoBasicInfoFragment autoBasicInfoFragment = null;
    AutoPriceFragment autoPriceFragment = null;
    AutoContactDetailFragment autoContactDetailFragment = null;
    AutoPicturesFragment autoPicturesFragment = null;
    /**
     * Step to show; init, updateScreenData and the final continue all reset it to eBasic.
     */
    AddAutoActivity.AutoFragment eAutoFragment = AddAutoActivity.AutoFragment.eBasic;
    ViewPager viewPager;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private View parentView;
    private Context myContext;
    /**
     * Replaced by the members passed to updateScreenData and by each result from getTeamMembers.
     */
    ArrayList<TeamMember> teamMembers = new ArrayList<>();
    /**
     * Used only by the pictures step.
     */
    ImageVideoPicker imageVideoPicker = null;

    public AutoPagerFragment() {
    }

    public static AutoPagerFragment newInstance(String param1, String param2) {
        AutoPagerFragment fragment = new AutoPagerFragment();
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
        // parentView must be set before init, because init finds the pager inside it.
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

    public void setInitValues(AutoInformation autoInformation, ImageVideoPicker imageVideoPicker){
        this.autoInformation = autoInformation;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * Returns the form to the first step. For a listing with a non-empty csId it first fetches the
     * full record, and the page changes only when onUpdate delivers it. Otherwise the page changes
     * at once. csId must be non-null whenever autoInformation is non-null.
     */
    public void updateScreenData(final AutoInformation autoInformation, ArrayList<TeamMember> members){
        this.autoInformation = autoInformation;
        teamMembers = members;
        eAutoFragment = AddAutoActivity.AutoFragment.eBasic;
        if (this.autoInformation != null && this.autoInformation.csId.length() > 0 ){
            AddEditAutoInfo addEditAutoInfo = new AddEditAutoInfo(myContext, this.autoInformation);
            addEditAutoInfo.setListener(new AddEditAutoInfo.AddEditAutoInfoListener() {
                @Override
                public void onUpdate(AutoInformation autoInfo) {
                    AutoPagerFragment.this.autoInformation = autoInfo;
                    changePage();
                }

                @Override
                public void onError(String message) {

                }
            });
            // Until this request reports back, eAutoFragment is already eBasic but the pager stays
            // on its current page.
            addEditAutoInfo.getListingInfo();
        }else {
            changePage();
        }
    }

    public void init() {
        // myContext is set only here, so updateScreenData and getTeamMembers rely on the view
        // having been created first.
        myContext = getContext();
        viewPager = (CustomViewPager) parentView.findViewById(R.id.viewPager);
        // Uses the child fragment manager because the step pages are nested inside this fragment.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);
        eAutoFragment = AddAutoActivity.AutoFragment.eBasic;
        changePage();
    }

    /**
     * Returns true on the first page. On any other page it steps back one page and returns false.
     * For example, on page 2 it sets the step for index 1, calls changePage and returns false.
     */
    public boolean isFirstFragment() {
        boolean bReturn = true;
        if (viewPager.getCurrentItem() > 0) {
            bReturn = false;
            eAutoFragment = AddAutoActivity.AutoFragment.fromInteger(viewPager.getCurrentItem() - 1);
            changePage();
        }
        return bReturn;
    }

    /**
     * Each call creates a new fragment and replaces the stored reference. onUpdate only stores the
     * data, while continue also moves the form on.
     */
    public Fragment loadBasicInfoFragment() {
        autoBasicInfoFragment = new AutoBasicInfoFragment();
        autoBasicInfoFragment.setInitValues(autoInformation);
        autoBasicInfoFragment.setListener(new AutoBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(AutoInformation autoInfo) {
                autoInformation = autoInfo;
                eAutoFragment = AddAutoActivity.AutoFragment.ePriceContact;
                changePage();
            }

            @Override
            public void onUpdate(AutoInformation autoInfo) {
                autoInformation = autoInfo;
            }
        });
        return autoBasicInfoFragment;
    }

    /**
     * Same pattern as the basic step; continue moves to eContactDetail.
     */
    public Fragment loadAutoPriceFragment() {
        autoPriceFragment = new AutoPriceFragment();
        autoPriceFragment.setInitValues(autoInformation);
        autoPriceFragment.setListener(new AutoPriceFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(AutoInformation autoInfo) {
                autoInformation = autoInfo;
                eAutoFragment = AddAutoActivity.AutoFragment.eContactDetail;
                changePage();
            }

            @Override
            public void onUpdate(AutoInformation autoInfo) {
                autoInformation = autoInfo;
            }
        });
        return autoPriceFragment;
    }

    /**
     * Same pattern; continue moves to ePicture.
     */
    public Fragment loadAutoContactDetailFragment() {
        autoContactDetailFragment = new AutoContactDetailFragment();
        autoContactDetailFragment.setInitValues(autoInformation);
        autoContactDetailFragment.setListener(new AutoContactDetailFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(AutoInformation autoInfo) {
                autoInformation = autoInfo;
                eAutoFragment = AddAutoActivity.AutoFragment.ePicture;
                changePage();
            }

            @Override
            public void onUpdate(AutoInformation autoInfo) {
                autoInformation = autoInfo;
            }
        });
        return autoContactDetailFragment;
    }

    /**
     * Same pattern, but this step also receives the image/video picker.
     */
    public Fragment loadAutoPictureFragment() {
        autoPicturesFragment = new AutoPicturesFragment();
        autoPicturesFragment.setInitValues(autoInformation, imageVideoPicker);
        autoPicturesFragment.setListener(new AutoPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(AutoInformation autoInfo) {
                autoInformation = autoInfo;
                // mListener must be set by now; the finished listing goes to the host before the
                // form resets to eBasic.
                mListener.onListingAdded(autoInfo);
                eAutoFragment = AddAutoActivity.AutoFragment.eBasic;
                changePage();
            }

            @Override
            public void onUpdate(AutoInformation autoInfo) {
                autoInformation = autoInfo;
            }

            @Override
            public void onTimerCancel() {

            }
        });
        return autoPicturesFragment;
    }


    /**
     * FragmentPagerAdapter calls getItem only when its manager has no fragment for that position,
     * so each load method normally runs once per page. getCount keeps positions within 0 to 3, so
     * the null default is not reached.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = loadBasicInfoFragment();
                    break;
                case 1:
                    fragment = loadAutoPriceFragment();
                    break;
                case 2:
                    fragment = loadAutoContactDetailFragment();
                    break;
                case 3:
                    fragment = loadAutoPictureFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * eAutoFragment.getValue() must match the case numbers in getItem, because it selects the page
     * to scroll to. Data is passed only to the fragment for that step, and only when that fragment
     * exists and autoInformation is non-null.
     */
    public void changePage() {
        viewPager.setCurrentItem(eAutoFragment.getValue(), true);
        if (autoBasicInfoFragment != null && eAutoFragment == AddAutoActivity.AutoFragment.eBasic) {
            if (autoInformation != null) {
                autoBasicInfoFragment.updateScreenData(autoInformation);
            }
        } else if (autoPriceFragment != null && eAutoFragment == AddAutoActivity.AutoFragment.ePriceContact) {
            if (autoInformation != null) {
                autoPriceFragment.updateScreenData(autoInformation);
            }
        } else if (autoContactDetailFragment != null && eAutoFragment == AddAutoActivity.AutoFragment.eContactDetail) {
            if (autoInformation != null) {
                // autoBusiness must be non-null. The line after this passes teamMembers as it is
                // at this moment; if the fetch delivers its list later, it only replaces the
                // field.
                getTeamMembers(autoInformation.autoBusiness.csOptionID);
                autoContactDetailFragment.updateScreenData(autoInformation,teamMembers );
            }
        } else if (autoPicturesFragment != null && eAutoFragment == AddAutoActivity.AutoFragment.ePicture) {
            if (autoInformation != null) {
                autoPicturesFragment.updateScreenData(autoInformation);
            }
        }
    }

    /**
     * Loads the team members for the given category id and source type eBusiness; the result
     * replaces teamMembers when the listener is called.
     */
    void getTeamMembers(String categoryID){
        MyTeamMemberList teamMemberList = new MyTeamMemberList(myContext);
        teamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> myList) {
                teamMembers = myList;
            }
        });
        teamMemberList.getTeamMemberList(categoryID, CommonEnum.SourceItemType.eBusiness, false);
    }



    /**
     * The host implements this; only onListingAdded is called from this class.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onListingAdded(AutoInformation autoInformation);
    }

}
