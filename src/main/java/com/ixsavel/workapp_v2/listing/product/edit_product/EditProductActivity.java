/*
 * Edits an existing product, identified by the "csProductID" intent extra, through the same three
 * page fragments used for adding one. init creates a Product carrying that id and asks
 * AddEditProduct to load it. When the data arrives, onUpdate stores it and redraws the current
 * page. eProductFragment tracks which page is wanted. Continue callbacks advance it, while the
 * back button and system back step it down, and continuing on the last page finishes with
 * RESULT_OK. onCreate also wires up the bottom bar and the drawer, then starts a chain of camera,
 * media and storage permission checks that ends in showPermissionPopup.
 */
package com.ixsavel.workapp_v2.listing.product.edit_product;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.product.AddEditProduct;
import com.ixsavel.workapp_v2.listing.product.Product;
import com.ixsavel.workapp_v2.listing.product.add_product.ProductBasicInfoFragment;
import com.ixsavel.workapp_v2.listing.product.add_product.ProductDataFragment;
import com.ixsavel.workapp_v2.listing.product.add_product.ProductDeliveryFragment;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditProductActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener
{
    /**
     * Holds this activity once init runs. It is null before that, so anything that reads it must
     * run after init.
     */
    EditProductActivity myContext;
    DrawerLayout drawer;
    View menu_navigation;

    ImageView btn_back;
    ViewPager productPager;
    SectionsPagerAdapter mSectionsPagerAdapter;

    ProductBasicInfoFragment productBasicInfoFragment = null;
    ProductDataFragment productDataFragment = null;
    ProductDeliveryFragment productDeliveryFragment = null;

    public Product product;
    public String csProductID;

    View navigation;
    BottomNavigationBar bottomNavigationBar = null;
    ImageVideoPicker imageVideoPicker;

    /**
     * The page the activity wants shown. changePage maps it to a pager index through getValue.
     */
    ProductFragment eProductFragment = ProductFragment.eBasic;

    /**
     * Ties each wizard page to its pager index. fromInteger turns any out-of-range value into
     * eBasic, so fromInteger(-1) gives eBasic.
     */
    public enum ProductFragment
    {
        eBasic(0),
        eDetail(1),
        eDelivery(2);

        private final int value;

        ProductFragment(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ProductFragment fromInteger(int value) {
            switch (value) {
                case 0:
                    return eBasic;
                case 1:
                    return eDetail;
                case 2:
                    return eDelivery;
                default:
                    return eBasic;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product);

        // The launching intent must carry extras with "csProductID", because getExtras() is
        // dereferenced directly.
        csProductID = getIntent().getExtras().getString("csProductID");

        // init has to come first because it sets myContext, which navigationBarInit,
        // MenuNavigationInit and the permission chain all pass on.
        init();
        navigationBarInit();
        MenuNavigationInit();

        // Starts the permission chain. Each step either requests a missing permission or moves on
        // to the next step.
        TakePhotoPermission();
    }

    /**
     * Highlights the Add button, turns off the save requirement, and makes the menu button toggle
     * the drawer. Save or edit events are ignored on this screen.
     */
    public void navigationBarInit()
    {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener()
        {
            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions _eSelectedOption)
            {

            }
        });
    }

    /**
     * Locking the drawer closed stops the user from swiping it open. It opens only when the bottom
     * bar's menu button calls openDrawer.
     */
    public void MenuNavigationInit()
    {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(EditProductActivity.this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("Business");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener()
        {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void init()
    {
        myContext = this;

        imageVideoPicker = new ImageVideoPicker(EditProductActivity.this);

        // On a fresh start product is null, so an empty Product is created to carry the id into
        // AddEditProduct.
        if (product == null)
        {
            product = new Product();
        }

        btn_back = (ImageView) findViewById(R.id.btn_back);
        productPager = (CustomViewPager) findViewById(R.id.productPager);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        productPager.setAdapter(mSectionsPagerAdapter);

        btn_back.setOnClickListener(this);

        // The id comes from the intent. Once loading finishes, onUpdate swaps in the returned
        // product and calls changePage for the page currently wanted. Errors are ignored.
        product.csId = csProductID;
        AddEditProduct addEditProduct = new AddEditProduct(myContext, product);
        addEditProduct.setListener(new AddEditProduct.AddEditInfoListener()
        {
            @Override
            public void onUpdate(Product _product)
            {
                product = _product;
                changePage();
            }

            @Override
            public void onError(String _errorMessage) {

            }
        });

        // The loaded result arrives later through onUpdate, not as a return value.
        addEditProduct.getProductData();
    }

    /**
     * Steps one page back while past page 0, otherwise leaves the activity. For example, on page
     * 2, fromInteger(1) gives eDetail and changePage shows page 1.
     */
    @Override
    public void onBackPressed()
    {
        if (productPager.getCurrentItem() > 0)
        {
            eProductFragment = ProductFragment.fromInteger(productPager.getCurrentItem() - 1);
            changePage();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view)
    {
        CommonMethods.hideSoftKeyboard(myContext);
        int id = view.getId();

        if (id == R.id.btn_back)
        {
            // The back button is visible only off page 0, so the index is normally at least 1. If
            // it were 0, fromInteger(-1) would fall back to eBasic.
            eProductFragment = ProductFragment.fromInteger(productPager.getCurrentItem() - 1);
            changePage();
        }
    }

    /**
     * Reuses or creates the first page, gives it the product with an empty business title, and
     * makes its continue button advance to eDetail. The intent extras become its arguments.
     */
    public Fragment loadBasicInfoFragment()
    {
        if (productBasicInfoFragment == null)
        {
            productBasicInfoFragment = new ProductBasicInfoFragment();
        }
        productBasicInfoFragment.setInitValues(product, "", imageVideoPicker);
        productBasicInfoFragment.setListener(new ProductBasicInfoFragment.OnFragmentInteractionListener()
        {
            @Override
            public void continueButtonPressed(Product _product)
            {
                eProductFragment = ProductFragment.eDetail;
                product = _product;
                changePage();
            }

            @Override
            public void onFragmentInteraction(Uri uri){ }
        });
        productBasicInfoFragment.setArguments(getIntent().getExtras());

        return productBasicInfoFragment;
    }

    /**
     * Same pattern for the second page: it gets the product, and continue advances to eDelivery.
     */
    public Fragment loadProductDataFragment()
    {
        if (productDataFragment == null)
        {
            productDataFragment = new ProductDataFragment();
        }
        productDataFragment.setInitValues(product);
        productDataFragment.setListener(new ProductDataFragment.OnFragmentInteractionListener()
        {
            @Override
            public void onFragmentInteraction(Uri uri) { }
            @Override
            public void continueButtonPressed(Product _product)
            {
                eProductFragment = ProductFragment.eDelivery;
                product = _product;
                changePage();
            }
        });
        productDataFragment.setArguments(getIntent().getExtras());

        return productDataFragment;
    }


    /**
     * The last page ends the flow instead of advancing.
     */
    public Fragment loadProductDeliveryFragment()
    {
        if (productDeliveryFragment == null)
        {
            productDeliveryFragment = new ProductDeliveryFragment();
        }
        productDeliveryFragment.setInitValues(product);
        productDeliveryFragment.setListener(new ProductDeliveryFragment.OnFragmentInteractionListener()
        {
            @Override
            public void onFragmentInteraction(Uri uri) { }
            @Override
            public void continueButtonPressed(Product _product)
            {
                product = _product;
                // Only RESULT_OK is returned to the caller. The product itself is not put into the
                // result.
                setResult(RESULT_OK);
                finish();
            }
        });
        productDeliveryFragment.setArguments(getIntent().getExtras());

        return productDeliveryFragment;
    }

    /**
     * The back button is hidden only on the first page. After scrolling, the current product is
     * pushed into the matching page, and nothing is pushed while product is null.
     */
    public void changePage()
    {
        if (eProductFragment == ProductFragment.eBasic)
        {
            btn_back.setVisibility(View.GONE);
        }
        else
        {
            btn_back.setVisibility(View.VISIBLE);
        }

        productPager.setCurrentItem(eProductFragment.getValue(), true);

        if (eProductFragment == ProductFragment.eBasic)
        {
            if (product != null)
            {
                productBasicInfoFragment.updateScreenData(product);
            }
        }
        else if (eProductFragment == ProductFragment.eDetail)
        {
            if (product != null)
            {
                productDataFragment.updateScreenData(product);
            }
        }
        else if (eProductFragment == ProductFragment.eDelivery)
        {
            if (product != null)
            {
                productDeliveryFragment.updateScreenData(product);
            }
        }
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // position runs from 0 to 2 (getCount), which matches the enum's declaration order.
            ProductFragment eProductFragment = ProductFragment.values()[position];
            switch (eProductFragment) {
                case eBasic:
                    return loadBasicInfoFragment();
                case eDetail:
                    return loadProductDataFragment();
                case eDelivery:
                    return loadProductDeliveryFragment();
                default:
                    return null;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Fragments restored by the fragment manager skip getItem, so bind them here.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Comparing with the stored reference limits rebinding to instances not yet set up. A
            // page just built by getItem is already the stored one and is skipped.
            if (fragment instanceof ProductBasicInfoFragment && fragment != productBasicInfoFragment) {
                productBasicInfoFragment = (ProductBasicInfoFragment) fragment;
                loadBasicInfoFragment();
            } else if (fragment instanceof ProductDataFragment && fragment != productDataFragment) {
                productDataFragment = (ProductDataFragment) fragment;
                loadProductDataFragment();
            } else if (fragment instanceof ProductDeliveryFragment && fragment != productDeliveryFragment) {
                productDeliveryFragment = (ProductDeliveryFragment) fragment;
                loadProductDeliveryFragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Show 3 total pages.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    /**
     * The chain runs camera, then media, then storage (only below Android 13), then the popup.
     * When a request is made, onRequestPermissionsResult resumes the chain.
     */
    public void TakePhotoPermission()
    {
        if (!PermissionUtils.checkCameraPermission(myContext))
        {
            PermissionUtils.requestCameraPermission(myContext);
        }
        else
        {
            PickPhotoPermission();
        }
    }

    public void PickPhotoPermission()
    {
        if (!PermissionUtils.checkMediaPermission(myContext))
        {
            PermissionUtils.requestMediaPermission(myContext);
        }
        else
        {
            if (CommonMethods.isBuildBelowAndroid13())
            {
                TakeStoragePermission();
            }
            else
            {
                showPermissionPopup();
            }
        }
    }

    public void TakeStoragePermission()
    {
        if (!PermissionUtils.checkStoragePermission(myContext))
        {
            PermissionUtils.requestStoragePermission(myContext);
        }
        else
        {
            showPermissionPopup();
        }
    }
    /**
     * Each request code resumes the chain at the step after the one just answered, without looking
     * at grantResults. Code 541 goes to the media check, 546 goes to the storage check or the
     * popup depending on the Android version, and 542 goes to the popup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode)
        {
            case 541:
            {
                PickPhotoPermission();
                break;
            }
            case 546:
            {
                if (CommonMethods.isBuildBelowAndroid13())
                {
                    TakeStoragePermission();
                }
                else
                {
                    showPermissionPopup();
                }
                break;
            }
            case 542:
            {
                showPermissionPopup();
                break;
            }
        }
    }

    /**
     * Lists the permission names passed to showDeniedMessage. STORAGE is added only below Android
     * 13, matching where the chain checks it. Both result callbacks are ignored.
     */
    public void showPermissionPopup()
    {
        ArrayList<String> denyPermissionList = new ArrayList<>();
        denyPermissionList.add("CAMERA");
        denyPermissionList.add("MEDIA");

        if (CommonMethods.isBuildBelowAndroid13())
        {
            denyPermissionList.add("STORAGE");
        }

        PermissionUtils.showDeniedMessage(denyPermissionList, myContext, new BasicResponse() {
            @Override
            public void onSuccess() { }

            @Override
            public void onFail(String errMsg) { }
        });
    }

    /**
     * Both geolocation callbacks are no-ops here.
     */
    @Override
    public void onGetGeoLocation(JSONObject _dataJSON) {

    }

    @Override
    public void onGetGeoLocationFailed(String _errorStr) {

    }
}
