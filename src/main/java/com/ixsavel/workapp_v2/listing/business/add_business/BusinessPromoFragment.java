/*
 * Runs a two-page promotion flow inside a CustomViewPager: page 0 lists and manages a business's
 * promotions, and page 1 edits one promotion. The pager adapter builds each child on demand and
 * keeps it in a field. The child listeners written here update the shared business and call
 * changePromotionPage to switch pages. The host must call setListener and setInitValues before the
 * pages are built, because each child receives the business and picker when it is created and
 * mListener is called while page 1 is built. The host drives its back and next moves through
 * isFirstFragment.
 */
package com.ixsavel.workapp_v2.listing.business.add_business;

import android.app.ProgressDialog;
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
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.promotion.PromotionInfo;
import com.ixsavel.workapp_v2.listing.promotion.add_promotion.PromotionBasicInfoFragment;
import com.ixsavel.workapp_v2.listing.promotion.manage_promotion.ManagePromotionFragment;

public class BusinessPromoFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView textContinue;
    ProgressDialog progressDialog;
    /**
     * Set when the adapter builds page 0 and null until then, which is why both updateScreenData
     * methods check it.
     */
    ManagePromotionFragment managePromotionFragment = null;
    /**
     * Set when the adapter builds page 1; isFirstFragment and changePromotionPage use it without a
     * null check.
     */
    PromotionBasicInfoFragment promotionBasicInfoFragment = null;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private Context myContext, parentContext;
    private View parentView;
    /**
     * Shared business state, replaced by setInitValues, updateScreenData and the page 0 callbacks,
     * and handed to the host on continue.
     */
    Business business = null;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager business_option_pager;
    /**
     * Passed through to the promotion editor when page 1 is built.
     */
    ImageVideoPicker imageVideoPicker;


    public BusinessPromoFragment() {
        // Required empty public constructor
    }

    public static BusinessPromoFragment newInstance(String param1, String param2) {
        BusinessPromoFragment fragment = new BusinessPromoFragment();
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

    /**
     * Callbacks through which this fragment reports interactions to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);

        void onContinueButtonPressed(Business business);

        void onFragmentFirstLoad();
        void changeNextButtonVisibility(boolean isVisible);
    }

    public void setListener(OnFragmentInteractionListener onFragmentInteractionListener) {
        this.mListener = onFragmentInteractionListener;
    }


    /**
     * Must run before the pager builds its pages, because the loaders read these fields at that
     * moment; after that, a new business reaches page 0 only through updateScreenData.
     */
    public void setInitValues(Business business, ImageVideoPicker imageVideoPicker) {
        this.business = business;
        this.imageVideoPicker = imageVideoPicker;
    }

    /**
     * Called from onCreateView once parentView is inflated, and needs an attached activity for the
     * application context. Setting the adapter here lets the pager create its children through
     * getItem using the child fragment manager.
     */
    public void init() {
        textContinue = parentView.findViewById(R.id.textContinue);
        parentContext = getContext();
        myContext = getActivity().getApplicationContext();

        business_option_pager = (CustomViewPager) parentView.findViewById(R.id.business_option_pager);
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

    /**
     * Stores the new business and refreshes page 0 if it already exists; if page 0 is not built
     * yet, it picks up this business when loadManagePromotionFragment runs.
     */
    public void updateScreenData(Business business) {
        this.business = business;
        if (managePromotionFragment != null) {
            managePromotionFragment.updateScreenData(business);
        }
    }


    public void updateScreenData(Business business, Context context) {
        this.business = business;
        if (managePromotionFragment != null) {
            managePromotionFragment.updateScreenData(business, context);
        }
    }

    /**
     * Returns true when page 0 is showing, so the host handles the move itself. On page 1, a
     * forward move asks the promotion editor to advance, and a backward move returns to page 0 and
     * shows the host's next button; both of these return false.
     */
    public boolean isFirstFragment(boolean isMoveUp) {
        if(business_option_pager.getCurrentItem() == 0){
            return true;
        }
        else {
            if(isMoveUp){
                promotionBasicInfoFragment.moveToNextScreen();
            }else{
                business_option_pager.setCurrentItem(0);
                mListener.changeNextButtonVisibility(true);
            }
            return false;
        }
    }

    /**
     * Target page for changePromotionPage. Each child callback sets it before the call: 1 opens
     * the editor and 0 returns to the list.
     */
    int nPageNumber = 0;

    /**
     * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Runs only when the pager needs a fragment for a position it has not created yet, so each
         * call replaces the matching field with a fresh instance. Building page 1 also tells the
         * host that this is its first load.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment targetFragment = null;
            switch (position) {
                case 0:
                    targetFragment = loadManagePromotionFragment();
                    break;

                case 1:
                    mListener.onFragmentFirstLoad();
                    targetFragment = loadPromotionBasicFragment();
                    break;
            }
            return targetFragment;

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }


    /**
     * Builds page 0 with the current business. Continue updates business and forwards it to the
     * host, while onUpdateListing only stores it. onAddPromotion opens the editor; when given
     * null, it seeds a new PromotionInfo whose business option holds the current business id and
     * name, so business must be set by then.
     */
    public Fragment loadManagePromotionFragment() {

        managePromotionFragment = new ManagePromotionFragment();
        managePromotionFragment.setInitValues(business);
        managePromotionFragment.setListener(new ManagePromotionFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Business businessInfo) {
                business = businessInfo;
                mListener.onContinueButtonPressed(business);
            }

            @Override
            public void onUpdateListing(Business businessInfo) {
                business = businessInfo;
            }

            @Override
            public void onAddPromotion(PromotionInfo promotionInfo) {
                nPageNumber = 1;
                if (promotionInfo == null) {
                    promotionInfo = new PromotionInfo();
                    promotionInfo.businessInfo = new OptionType(business.csId, business.csName);
                }
                changePromotionPage(promotionInfo);
            }
        });
        return managePromotionFragment;
    }

    /**
     * Builds page 1 with an empty PromotionInfo; the real promotion arrives later through
     * changePromotionPage. When the editor's continue fires, the pager returns to page 0 with no
     * promotion argument.
     */
    public Fragment loadPromotionBasicFragment() {

        promotionBasicInfoFragment = new PromotionBasicInfoFragment();
        PromotionInfo promotionInfo = new PromotionInfo();
        promotionBasicInfoFragment.setInitValues(promotionInfo, imageVideoPicker);
        promotionBasicInfoFragment.setListener(new PromotionBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(PromotionInfo promotionInfo) {
                nPageNumber = 0;
                changePromotionPage(null);
            }
        });
        return promotionBasicInfoFragment;
    }


    /**
     * Scrolls to nPageNumber, then updates the host and the child. For example,
     * onAddPromotion(null) sets 1, so the pager shows the editor, hides the host's next button and
     * loads the new promotion. The editor's continue sets 0 and passes null, which brings the next
     * button back and refreshes page 0 with business. Page 1 with a null promotion only scrolls.
     */
    public void changePromotionPage(PromotionInfo promotionInfo) {
        business_option_pager.setCurrentItem(nPageNumber, true);
        if (nPageNumber == 0) {
            mListener.changeNextButtonVisibility(true);
            managePromotionFragment.updateScreenData(business);

        }
        else if (nPageNumber == 1) {
            if (promotionInfo != null) {
                mListener.changeNextButtonVisibility(false);
                promotionBasicInfoFragment.updateScreenData(promotionInfo);
            }
        }

    }
}
