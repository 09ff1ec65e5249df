/*
 * Runs a three-page product-entry wizard inside a ViewPager that is hosted by this fragment's
 * child fragment manager. The index of the wanted page is kept in nPageNumber. Each page's
 * continue callback stores the Product it returns and then advances the page. changePage scrolls
 * the pager and pushes the current product into the page being shown. The last page hands the
 * finished product to the outer listener's onProductAdded, so setListener must be called before
 * the user reaches it.
 */
package com.ixsavel.workapp_v2.listing.product.add_product;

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
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.product.Product;

public class ProductPagerFragment extends Fragment
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager product_pager;

    private Context parentContext, myContext;
    private View parentView;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    /**
     * Index of the page the wizard should show, from 0 to 2. Continue callbacks raise it,
     * isFirstFragment lowers it, and changePage reads it.
     */
    int nPageNumber = 0;

    /**
     * These page references stay null until getItem or instantiateItem binds them. changePage
     * skips any page whose reference is still null.
     */
    ProductBasicInfoFragment productBasicInfoFragment = null;
    ProductDataFragment productDataFragment = null;
    ProductDeliveryFragment productDeliveryFragment = null;
    Product product;
    String csBusinessTitle;
    ImageVideoPicker imageVideoPicker;

    public ProductPagerFragment()
    {
        // Required empty public constructor
    }

    /**
     * The two strings travel in the arguments Bundle so they survive fragment recreation, and
     * onCreate reads them back into mParam1 and mParam2.
     */
    public static ProductPagerFragment newInstance(String param1, String param2)
    {
        ProductPagerFragment fragment = new ProductPagerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        parentView = inflater.inflate(R.layout.fragment_pager, container, false);

        init();

        return parentView;
    }

    public void onButtonPressed(Uri uri)
    {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public void setListener(OnFragmentInteractionListener _listener)
    {
        mListener = _listener;
    }

    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
        void onProductAdded(Product _product);

    }

    /**
     * BasicInfoFragment forwards these three values to the first page every time it runs, so set
     * them before the pager builds that page.
     */
    public void setInitValues(Product _product, String _csBusinessTitle, ImageVideoPicker _imageVideoPicker)
    {
        product = _product;
        csBusinessTitle = _csBusinessTitle;
        imageVideoPicker = _imageVideoPicker;
    }

    /**
     * Starts the wizard over on page 0 with the given product, which changePage pushes into the
     * first page if it exists.
     */
    public void updateScreenData(Product _product)
    {
        product = _product;
        nPageNumber = 0;
        changePage();
    }

    public void init()
    {
        parentContext = this.getContext();
        myContext = getActivity().getApplicationContext();

        // The cast requires the layout's viewPager view to be a CustomViewPager.
        product_pager = (CustomViewPager) parentView.findViewById(R.id.viewPager);
        // Using the child fragment manager ties the page fragments to this fragment's lifecycle
        // rather than the activity's.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        product_pager.setAdapter(mSectionsPagerAdapter);

        nPageNumber = 0;

        changePage();
    }

    /**
     * Handles back navigation: if the pager is past page 0, it steps back one page and returns
     * false to say the back press was consumed. For example, on page 2 nPageNumber goes from 2 to
     * 1, changePage shows page 1 and refreshes it, and the method returns false. It returns true
     * only on page 0.
     */
    public boolean isFirstFragment()
    {
        int currentIndex = product_pager.getCurrentItem();
        if (currentIndex > 0)
        {
            nPageNumber --;
            changePage();

            return false;
        }
        return true;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position)
            {
                case 0:
                    // Clearing the reference first makes the helper build a new page instead of
                    // reusing an instance the adapter is no longer showing.
                    productBasicInfoFragment = null;
                    return BasicInfoFragment();
                case 1:
                    productDataFragment = null;
                    return ProductDataFragment();
                case 2:
                    productDeliveryFragment = null;
                    return ProductDeliveryFragment();

                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // super can return a fragment that the FragmentManager already holds without calling
            // getItem. When that instance is not the stored one, it is adopted and the helper runs
            // again on it, which reattaches the listener (and, for page 0, the init values).
            Object item = super.instantiateItem(container, position);
            if (item instanceof ProductBasicInfoFragment && item != productBasicInfoFragment)
            {
                productBasicInfoFragment = (ProductBasicInfoFragment) item;
                BasicInfoFragment();
            }
            else if (item instanceof ProductDataFragment && item != productDataFragment)
            {
                productDataFragment = (ProductDataFragment) item;
                ProductDataFragment();
            }
            else if (item instanceof ProductDeliveryFragment && item != productDeliveryFragment)
            {
                productDeliveryFragment = (ProductDeliveryFragment) item;
                ProductDeliveryFragment();
            }
            return item;
        }

        /**
         * Must match cases 0 to 2 in getItem, because any other position returns null.
         */
        @Override
        public int getCount()
        {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return null;
        }
    }

    /**
     * Reuses or creates the first page and hands it the init values. Its continue callback keeps
     * the returned product and moves to page 1.
     */
    public Fragment BasicInfoFragment()
    {
        if (productBasicInfoFragment == null) productBasicInfoFragment = new ProductBasicInfoFragment();
        productBasicInfoFragment.setInitValues(product, csBusinessTitle, imageVideoPicker);
        productBasicInfoFragment.setListener(new ProductBasicInfoFragment.OnFragmentInteractionListener()
        {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }
            @Override
            public void continueButtonPressed(Product _product)
            {
                product = _product;
                nPageNumber = 1;
                changePage();
            }
        });
        return productBasicInfoFragment;
    }

    /**
     * The second page gets no init values here. It receives the product only through changePage's
     * updateScreenData.
     */
    public Fragment ProductDataFragment()
    {
        if (productDataFragment == null) productDataFragment = new ProductDataFragment();
        productDataFragment.setListener(new ProductDataFragment.OnFragmentInteractionListener()
        {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }
            @Override
            public void continueButtonPressed(Product _product)
            {
                product = _product;
                nPageNumber = 2;
                changePage();
            }
        });
        return productDataFragment;
    }

    /**
     * Unlike the other pages, continue here does not move the pager. It reports the product
     * through mListener, which requires setListener to have been called.
     */
    public Fragment ProductDeliveryFragment()
    {
        if (productDeliveryFragment == null) productDeliveryFragment = new ProductDeliveryFragment();
        productDeliveryFragment.setListener(new ProductDeliveryFragment.OnFragmentInteractionListener()
        {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }
            @Override
            public void continueButtonPressed(Product _product)
            {
                product = _product;
                mListener.onProductAdded(product);
            }
        });
        return productDeliveryFragment;
    }



    /**
     * Scrolls with animation to nPageNumber, then pushes the product only into the page that
     * matches that index and only if its reference is bound. For example, if nPageNumber is 1
     * while productDataFragment is still null, the pager moves but no data is pushed.
     */
    public void changePage()
    {
        product_pager.setCurrentItem(nPageNumber, true);

        if (productBasicInfoFragment != null && nPageNumber == 0)
        {
            productBasicInfoFragment.updateScreenData(product);
        }
        else if (productDataFragment != null && nPageNumber == 1)
        {
            productDataFragment.updateScreenData(product);
        }
        else if (productDeliveryFragment != null && nPageNumber == 2)
        {
            productDeliveryFragment.updateScreenData(product);
        }
    }
}
