/*
 * Runs a five-step property listing wizard inside a ViewPager, one child fragment per step: basic
 * info, price, details, specs and pictures. eFragment names the step to show; changePage moves the
 * pager there and pushes the current propertyInfo into that step's fragment if it has been
 * created. Each step's continue callback stores the PropertyInfo it returns and advances
 * eFragment; the pictures step hands the result to the host through onListingAdded and restarts at
 * the basic step. isFirstFragment steps back one page at a time, and team members of the chosen
 * business are fetched with MyTeamMemberList for the basic step.
 */
package com.ixsavel.workapp_v2.listing.property.manage_property;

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
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.property.AddEditPropertyInfo;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.add_property.AddPropertyActivity;
import com.ixsavel.workapp_v2.listing.property.add_property.PropertyBasicInfoFragment;
import com.ixsavel.workapp_v2.listing.property.add_property.PropertyDetailInfoFragment;
import com.ixsavel.workapp_v2.listing.property.add_property.PropertyPicturesFragment;
import com.ixsavel.workapp_v2.listing.property.add_property.PropertyPriceFragment;
import com.ixsavel.workapp_v2.listing.property.add_property.PropertySpecsFragment;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

public class PropertyPagerFragment extends Fragment {
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private Context myContext;
    private View parentView;
    /**
     * Declared as ViewPager, but init casts the found view to CustomViewPager, so the layout's
     * viewPager must be one.
     */
    ViewPager viewPager;
    SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The PropertyInfo carried between steps; each continue callback replaces it with the object
     * its step returns.
     */
    PropertyInfo propertyInfo;
    /**
     * Each step field holds the last instance getItem created and stays null until then;
     * changePage skips a step whose field is null.
     */
    PropertyBasicInfoFragment propertyBasicInfoFragment = null;
    PropertyPriceFragment propertyPriceFragment = null;
    PropertyDetailInfoFragment propertyDetailInfoFragment = null;
    PropertySpecsFragment propertySpecsFragment = null;
    PropertyPicturesFragment propertyPicturesFragment = null;

    /**
     * Its getValue is used as the page index, so the enum's values must match the positions
     * handled in SectionsPagerAdapter.getItem.
     */
    AddPropertyActivity.PropertyFragment eFragment = AddPropertyActivity.PropertyFragment.eBasic;
    ArrayList<TeamMember> teamMembers = new ArrayList<TeamMember>();
    ImageVideoPicker imageVideoPicker = null;

    public PropertyPagerFragment() {

    }

    public static PropertyPagerFragment newInstance(String param1, String param2) {
        PropertyPagerFragment fragment = new PropertyPagerFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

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
     * Kept for the step fragments, which receive these values when getItem creates them;
     * imageVideoPicker goes only to the pictures step.
     */
    public void setInitValues(PropertyInfo propertyInfo, ImageVideoPicker imageVideoPicker) {
        this.propertyInfo = propertyInfo;
        this.imageVideoPicker = imageVideoPicker;
    }
    /**
     * Always restarts at the basic step. With a non-empty csId the listing is fetched first and
     * the page changes only after that fetch; on error a message box is shown and the page does
     * not change. myContext comes from init, so this must run after the view exists.
     */
    public void updateScreenData(PropertyInfo propertyInfo, ArrayList<TeamMember> teamMembers) {
        this.propertyInfo = propertyInfo;
        this.teamMembers = teamMembers;
        eFragment = AddPropertyActivity.PropertyFragment.eBasic;

        if (this.propertyInfo != null && this.propertyInfo.csId.length() > 0) {

            AddEditPropertyInfo addEditPropertyInfo = new AddEditPropertyInfo(myContext ,this.propertyInfo);
            addEditPropertyInfo.setListener(new AddEditPropertyInfo.AddEditInfoListener() {
                @Override
                public void onUpdate(PropertyInfo propertyInfo) {
                    // The fetched info replaces the field before changePage, so the basic step is
                    // filled with the fetched copy.
                    PropertyPagerFragment.this.propertyInfo = propertyInfo;
                    changePage();
                }

                @Override
                public void onError(String message) {
                    // eFragment is already eBasic here, but the pager stays on whatever page it
                    // showed.
                    CommonMethods.showMessageBox("", message, myContext);
                }
            });
            addEditPropertyInfo.getListingInfo();
        } else {
            changePage();
        }
    }

    public void init() {

        myContext = getContext();
        viewPager = (CustomViewPager) parentView.findViewById(R.id.viewPager);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mSectionsPagerAdapter);

        // getItem may not have run yet, so the step fields can still be null and changePage may
        // only set the pager index.
        eFragment = AddPropertyActivity.PropertyFragment.eBasic;
        changePage();
    }

    /**
     * FragmentPagerAdapter calls getItem only when the child FragmentManager does not already hold
     * that page's fragment, so a step keeps its instance while it is held there.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 4 are basic, price, details, specs and pictures; getCount of 5 keeps
            // the null fallback out of reach.
            switch (position) {
                case 0:
                    return loadBasicInfoFragment();
                case 1:
                    return loadPriceFragment();
                case 2:
                    return loadDetailFragment();
                case 3:
                    return loadSpecsFragment();
                case 4:
                    return loadPictureFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * Returns true when the pager is already on the first page, leaving eFragment alone; otherwise
     * it moves back one page and returns false. Example: on page 3 (specs), fromInteger(2) gives
     * eDetail.
     */
    public boolean isFirstFragment() {

        boolean bReturn = true;

        if (viewPager.getCurrentItem() > 0) {
            eFragment = AddPropertyActivity.PropertyFragment.fromInteger(viewPager.getCurrentItem() - 1);
            changePage();
            bReturn = false;
        }
        return bReturn;
    }

    public Fragment loadBasicInfoFragment() {

        propertyBasicInfoFragment = new PropertyBasicInfoFragment();
        propertyBasicInfoFragment.setInitValues(propertyInfo, teamMembers);
        propertyBasicInfoFragment.setListener(new PropertyBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(PropertyInfo propertyInfo) {
                // The returned info replaces the shared field before the page changes, so
                // changePage hands it to the next step.
                PropertyPagerFragment.this.propertyInfo = propertyInfo;
                eFragment = AddPropertyActivity.PropertyFragment.ePrice;
                changePage();
            }

            @Override
            public void onUpdate(PropertyInfo propertyInfo) {

            }

            @Override
            public void onBusinessSelected(OptionType businessInfo) {
                // propertyInfo must be non-null here; after the choice is stored, that business's
                // team is loaded into this step.
                PropertyPagerFragment.this.propertyInfo.businessInfo = businessInfo;
                PropertyPagerFragment.this.getTeamMembers(businessInfo.csOptionID);
            }
        });

        return propertyBasicInfoFragment;
    }

    public Fragment loadPriceFragment() {

        propertyPriceFragment = new PropertyPriceFragment();
        propertyPriceFragment.setInitValues(propertyInfo);
        propertyPriceFragment.setListener(new PropertyPriceFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(PropertyInfo propertyInfo) {
                PropertyPagerFragment.this.propertyInfo = propertyInfo;
                eFragment = AddPropertyActivity.PropertyFragment.eDetail;
                changePage();
            }

            @Override
            public void onUpdate(PropertyInfo propertyInfo) {

            }
        });

        return propertyPriceFragment;
    }

    public Fragment loadDetailFragment() {

        propertyDetailInfoFragment = new PropertyDetailInfoFragment();
        propertyDetailInfoFragment.setInitValues(propertyInfo);
        propertyDetailInfoFragment.setListener(new PropertyDetailInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(PropertyInfo propertyInfo) {
                PropertyPagerFragment.this.propertyInfo = propertyInfo;
                eFragment = AddPropertyActivity.PropertyFragment.eSpecs;
                changePage();
            }

            @Override
            public void onUpdate(PropertyInfo propertyInfo) {

            }
        });

        return propertyDetailInfoFragment;
    }

    public Fragment loadSpecsFragment() {

        propertySpecsFragment = new PropertySpecsFragment();
        propertySpecsFragment.setInitValues(propertyInfo);
        propertySpecsFragment.setListener(new PropertySpecsFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(PropertyInfo propertyInfo) {
                PropertyPagerFragment.this.propertyInfo = propertyInfo;
                eFragment = AddPropertyActivity.PropertyFragment.ePicture;
                changePage();
            }

            @Override
            public void onUpdate(PropertyInfo propertyInfo) {

            }
        });

        return propertySpecsFragment;
    }

    public Fragment loadPictureFragment() {

        propertyPicturesFragment = new PropertyPicturesFragment();
        propertyPicturesFragment.setInitValues(propertyInfo, imageVideoPicker);
        propertyPicturesFragment.setListener(new PropertyPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(PropertyInfo propertyInfo) {
                PropertyPagerFragment.this.propertyInfo = propertyInfo;
                // The host gets the finished info before the wizard returns to the basic step;
                // mListener must be set by then.
                mListener.onListingAdded(propertyInfo);
                eFragment = AddPropertyActivity.PropertyFragment.eBasic;
                changePage();
            }

            @Override
            public void onUpdate(PropertyInfo propertyInfo) {

            }

            @Override
            public void onTimerCancel() {

            }
        });

        return propertyPicturesFragment;
    }

    /**
     * Scrolls with animation to eFragment's page, then refreshes only that step, and only when
     * both its fragment and propertyInfo are non-null.
     */
    public void changePage() {

        viewPager.setCurrentItem(eFragment.getValue(), true);

        if ((propertyBasicInfoFragment != null) && (eFragment == AddPropertyActivity.PropertyFragment.eBasic) && (propertyInfo != null)) {

            if (propertyInfo.businessInfo != null) {
                // With a business chosen, the basic step is refreshed later, when the team list
                // arrives, with that list. The teamMembers field is not changed by it, and without
                // a business the step gets the field's list.
                getTeamMembers(propertyInfo.businessInfo.csOptionID);
            } else {
                propertyBasicInfoFragment.updateScreenData(propertyInfo, teamMembers);
            }
        } else if ((propertyPriceFragment != null) && (eFragment == AddPropertyActivity.PropertyFragment.ePrice) && (propertyInfo != null)) {
            propertyPriceFragment.updateScreenData(propertyInfo);
        } else if ((propertyDetailInfoFragment != null) && (eFragment == AddPropertyActivity.PropertyFragment.eDetail) && (propertyInfo != null)) {
            propertyDetailInfoFragment.updateScreenData(propertyInfo);
        } else if ((propertySpecsFragment != null) && (eFragment == AddPropertyActivity.PropertyFragment.eSpecs) && (propertyInfo != null)) {
            propertySpecsFragment.updateScreenData(propertyInfo);
        } else if ((propertyPicturesFragment != null) && (eFragment == AddPropertyActivity.PropertyFragment.ePicture) && (propertyInfo != null)) {
            propertyPicturesFragment.updateScreenData(propertyInfo);
        }
    }

    /**
     * Fetches the team of business csId and passes it straight to the basic step;
     * propertyBasicInfoFragment must exist when the result arrives.
     */
    void getTeamMembers(String csId) {

        MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
        myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> teamMemberList) {
                propertyBasicInfoFragment.updateScreenData(propertyInfo, teamMemberList);
            }
        });
        myTeamMemberList.getTeamMemberList(csId, CommonEnum.SourceItemType.eBusiness, false);
    }

    /**
     * onListingAdded gets the PropertyInfo each time the pictures step continues.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onListingAdded(PropertyInfo propertyInfo);
    }
}
