/*
 * Hosts a paged editor for one business's listings and picks its pages from the business type
 * option: products (with or without a digital shop page), autos, RV autos or real-estate
 * properties. A ViewPager with a FragmentPagerAdapter builds each page on demand, and every load
 * method keeps the new child fragment in a field and wires its listener back to this class. Child
 * callbacks set nPageNumber and then call changeProductPage, changeAutoPage or changePropertyPage,
 * which scroll the pager, push data into the target page and toggle the host's next button.
 * setInitValues must run before the view is created, because init reads business to request team
 * members, and setListener must be called before any child fires a callback.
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

import com.ixsavel.classes.Country;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.classes.OptionType;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.listing.auto.AddEditAutoInfo;
import com.ixsavel.workapp_v2.listing.auto.AutoInformation;
import com.ixsavel.workapp_v2.listing.auto.AutoListing;
import com.ixsavel.workapp_v2.listing.auto.edit_auto.AutoEditFragment;
import com.ixsavel.workapp_v2.listing.auto.manage_auto.AutoPagerFragment;
import com.ixsavel.workapp_v2.listing.auto.manage_auto.ManageAutoFragment;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.product.AddEditProduct;
import com.ixsavel.workapp_v2.listing.product.Product;
import com.ixsavel.workapp_v2.listing.product.ProductListing;
import com.ixsavel.workapp_v2.listing.product.add_product.ManageDigitalShopFragment;
import com.ixsavel.workapp_v2.listing.product.add_product.ManageProductFragment;
import com.ixsavel.workapp_v2.listing.product.add_product.ProductPagerFragment;
import com.ixsavel.workapp_v2.listing.product.edit_product.EditProductFragment;
import com.ixsavel.workapp_v2.listing.property.AddEditPropertyInfo;
import com.ixsavel.workapp_v2.listing.property.PropertyInfo;
import com.ixsavel.workapp_v2.listing.property.PropertyListing;
import com.ixsavel.workapp_v2.listing.property.edit_property.PropertyEditFragment;
import com.ixsavel.workapp_v2.listing.property.manage_property.ManagePropertyFragment;
import com.ixsavel.workapp_v2.listing.property.manage_property.PropertyPagerFragment;
import com.ixsavel.workapp_v2.listing.rv_auto.AddEditRVAutoInfo;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoInformation;
import com.ixsavel.workapp_v2.listing.rv_auto.RVAutoListing;
import com.ixsavel.workapp_v2.listing.rv_auto.edit_rv_auto.RVAutoEditFragment;
import com.ixsavel.workapp_v2.listing.rv_auto.manage_rv_auto.ManageRVAutoFragment;
import com.ixsavel.workapp_v2.listing.rv_auto.manage_rv_auto.RVAutoPagerFragment;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;

import java.util.ArrayList;

/**
 * Fragment owning the business-option pager; the host drives it through setInitValues,
 * updateScreenData and isFirstFragment and hears back through OnFragmentInteractionListener.
 */
public class BusinessTypeFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings; onCreate reads them back into
     * mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Pager whose current item is the page index used throughout; init casts the found view to
     * CustomViewPager.
     */
    ViewPager business_option_pager;
    /**
     * Host callback target, set only through setListener, so it stays null until the host supplies
     * it.
     */
    private OnFragmentInteractionListener mListener;
    private String mParam1;
    private String mParam2;
    /**
     * Product last given to or returned from the edit-product page: EditProductFragment() seeds it
     * and that page's continue callback replaces it.
     */
    private Product product;
    private Context myContext;
    private View parentView;
    /**
     * Media picker handed to every pager and edit page; set only by setInitValues.
     */
    ImageVideoPicker imageVideoPicker;
    SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * References to child pages, filled only when the adapter's getItem builds that page; until
     * then they stay null, which is why updateScreenData checks each one before use.
     */
    ManageDigitalShopFragment manageDigitalShopFragment = null;
    ManageProductFragment manageProductFragment = null;
    ProductPagerFragment productPagerFragment = null;
    EditProductFragment editProductFragment = null;
    ManageAutoFragment manageAutoFragment = null;
    ManageRVAutoFragment manageRVAutoFragment = null;
    AutoPagerFragment autoPagerFragment = null;
    RVAutoPagerFragment rvautoPagerFragment = null;
    AutoEditFragment autoEditFragment = null;
    RVAutoEditFragment rvAutoEditFragment = null;
    ManagePropertyFragment managePropertyFragment = null;
    PropertyPagerFragment propertyPagerFragment = null;
    PropertyEditFragment propertyEditFragment = null;

    /**
     * Business being edited; child callbacks replace it with the instance they report, so later
     * page loads and refreshes see the latest copy.
     */
    Business business = null;
    /**
     * Target page for the next changeProductPage, changeAutoPage or changePropertyPage call; each
     * child callback sets it first, e.g. onAddProduct sets 2 when there is no digital shop page,
     * so the product editor at index 2 opens.
     */
    int nPageNumber = 0;
    /**
     * True when editing an existing business; chooses the edit fragments over the add pagers and
     * the fetch-before-show path for listings with an id.
     */
    boolean isEdit = false;
    /**
     * Chooses the product layout: true gives two pages (product list, editor), false gives three
     * (digital shop, product list, editor).
     */
    boolean isDigitalShopAdded = false;
    public BusinessTypeFragment() {
        // Required empty public constructor
    }
    /**
     * Packs both strings into the arguments bundle, so they survive fragment re-creation and are
     * read back in onCreate.
     */
    public static BusinessTypeFragment newInstance(String param1, String param2) {
        BusinessTypeFragment fragment = new BusinessTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Copies the arguments from newInstance into fields; without a bundle both stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }
    /**
     * Inflates the layout and builds the pager at once through init, so business must already be
     * set by setInitValues at this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView =  inflater.inflate(R.layout.fragment_business_option, container, false);
        init();
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    /**
     * Forwards a Uri to the host when a listener is set; with no listener it does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    public void setListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }
    /**
     * Stores the business, edit mode and picker that the pages are built from. isDigitalShopAdded
     * turns true only in edit mode with a digitalShop present; otherwise it keeps its value, which
     * on a fresh fragment is false and selects the three-page product layout.
     */
    public void setInitValues(Business business, boolean isEdit, ImageVideoPicker imageVideoPicker) {
        this.business = business;
        this.imageVideoPicker = imageVideoPicker;
        this.isEdit = isEdit;
        if (isEdit && business.digitalShop != null) {
            isDigitalShopAdded = true;
        }
    }
    /**
     * Builds the pager and starts the team member request. The adapter uses the child fragment
     * manager, so the pages are nested inside this fragment.
     */
    public void init() {
        myContext = getContext();
        business_option_pager = (CustomViewPager)parentView.findViewById(R.id.business_option_pager);
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        business_option_pager.setAdapter(mSectionsPagerAdapter);
        // The page-change callbacks are empty: the page shown is tracked through nPageNumber,
        // which the child callbacks set before moving the pager.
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
        // Requests the business's team members; the list reaches business.teamMembers later
        // through the listener, and the auto add paths read it to decide whether to attach the app
        // contact.
        getTeamMembers(business.csId);
    }
    /**
     * Adapter whose page set depends on business.businessTypeOption and isDigitalShopAdded.
     * FragmentPagerAdapter calls getItem when a page is first needed and reuses that fragment
     * afterwards, so each load method normally runs once per page.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
        /**
         * Routes a position to the section loader for the type: digital shop and other use product
         * pages, auto and RV auto use auto pages, real estate uses property pages. A null type
         * option falls back to the product section, where getCount allows only page 0.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (business.businessTypeOption != null) {
                if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_DIGITAL_SHOP) ||
                        business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_OTHER)) {
                    fragment = loadProductSection(position);
                } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_AUTO) ||
                        business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RV_AUTO)) {
                    fragment = loadAutoSection(position);
                } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_REAL_ESTATE)) {
                    fragment = loadPropertySection(position);
                }
            } else {
                fragment = loadProductSection(position);
            }
            return fragment;
        }
        /**
         * Page count per type, matching the loaders: product types give 2 or 3 by
         * isDigitalShopAdded, auto, RV auto and real estate give 2, recruitment agency gives 0 so
         * no page is built, and a null or unmatched option gives 1.
         */
        @Override
        public int getCount() {
            if (business.businessTypeOption != null) {
                if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_DIGITAL_SHOP) ||
                        business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_OTHER)) {
                    // Two pages when the digital shop page is dropped (list, editor); three
                    // otherwise (shop, list, editor).
                    return isDigitalShopAdded ? 2 : 3;
                } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_AUTO) ||
                        business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RV_AUTO)) {
                    return 2;
                } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_REAL_ESTATE)) {
                    return 2;
                } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RECRUITMENT_AGENCY)) {
                    return 0;
                }
            }
            return 1;
        }
    }
    /**
     * Callbacks to the host. onContinueButtonPressed hands over the business to move past this
     * step, and changeNextButtonVisibility hides the host's next button while an editor page is
     * open and shows it again on a list page.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
        void onContinueButtonPressed(Business business);
        void changeNextButtonVisibility(boolean status);
    }

    /**
     * Replaces the business and refreshes whichever first-page fragments exist. In the product
     * layout page 0 is the product list when the digital shop is added and the digital shop page
     * otherwise, so only that one is refreshed.
     */
    public void updateScreenData(Business business) {
        this.business = business;
        if (isDigitalShopAdded) {
            if (manageProductFragment != null) {
                manageProductFragment.updateScreenData(business);
            }
        } else {
            if (manageDigitalShopFragment != null) {
                manageDigitalShopFragment.updateScreenData(business);
            }
        }
        // Each of these is non-null only if getItem built its page, so only the lists of the
        // loaded section are refreshed.
        if (manageRVAutoFragment != null) {
            manageRVAutoFragment.updateScreenData(business);
        }
        if (manageAutoFragment != null) {
            manageAutoFragment.updateScreenData(business);
        }
        if (managePropertyFragment != null) {
            managePropertyFragment.updateScreenData(business);
        }
    }
    /**
     * Handles a forward or back request from the host and reports whether the pager is at its
     * start. isMoveForAdd true asks to advance inside an editor, false asks to step back. Returns
     * true at page 0, and for product types without the digital shop page also when advancing from
     * page 1; otherwise it returns false after moving the pager or child where a case applies.
     * businessTypeOption must be set once the pager is past page 0.
     */
    public boolean isFirstFragment(boolean isMoveForAdd) {
        // Local copy of the current pager item; it shadows the nPageNumber field, which this
        // method leaves untouched.
        int nPageNumber = business_option_pager.getCurrentItem();
        if (nPageNumber == 0) {
            return true;
        }
        boolean isFirstFragment = false;
        if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_DIGITAL_SHOP) ||
                business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_OTHER)) {
            if (isMoveForAdd) {
                // In the two-page layout the editor is page 1: in edit mode the edit page advances
                // its own inner step, otherwise the pager returns to the list at page 0.
                if (isDigitalShopAdded) {
                    if (isEdit) {
                        editProductFragment.moveToNextScreen();
                    } else {
                        business_option_pager.setCurrentItem(0);
                    }
                } else {
                    // In the three-page layout page 1 is the product list, so advancing from it is
                    // reported to the host as a first-page state.
                    if (nPageNumber == 1) {
                        isFirstFragment = true;
                    }
                }
            } else {
                // Back moves: the two-page layout returns to page 0; the three-page layout goes
                // from 1 to 0, and from the editor at 2 returns to the list at 1 only when the
                // product pager reports it is at its first inner step. In edit mode page 2 holds
                // the edit page, so productPagerFragment is not built and nothing moves from
                // there.
                if (isDigitalShopAdded) {
                    business_option_pager.setCurrentItem(0);
                } else {
                    if (nPageNumber == 1) {
                        business_option_pager.setCurrentItem(0);
                    }
                    if (nPageNumber == 2 && productPagerFragment != null) {
                        boolean isProductFragment = productPagerFragment.isFirstFragment();
                        if (isProductFragment) {
                            business_option_pager.setCurrentItem(1);
                        }
                    }
                }
            }
        } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_AUTO)) {
            // Forward moves in the auto editor: in edit mode the edit page advances its own step;
            // the add pager is not advanced from here.
            if (isMoveForAdd) {
                if (nPageNumber > 0 && isEdit) {
                    autoEditFragment.moveToNextScreen();
                } else {
                    if (nPageNumber == 0) {
                        isFirstFragment = true;
                    }
                }
            } else {
                // Back moves: if the add pager is at its first inner step the pager returns to the
                // list; in edit mode page 1 returns to the list. autoPagerFragment is not built in
                // edit mode, so only the second case applies there.
                boolean isAutoFragment = false;
                if (autoPagerFragment != null) {
                    isAutoFragment = autoPagerFragment.isFirstFragment();
                }
                if (isAutoFragment) {
                    business_option_pager.setCurrentItem(0);
                } else if (nPageNumber == 1 && isEdit) {
                    business_option_pager.setCurrentItem(0);
                }
            }
        } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RV_AUTO)) {
            // Same flow as the auto branch, using the RV auto edit and pager pages.
            if (isMoveForAdd) {
                if (nPageNumber > 0 && isEdit) {
                    rvAutoEditFragment.moveToNextScreen();
                } else {
                    if (nPageNumber == 0) {
                        isFirstFragment = true;
                    }
                }
            } else {
                boolean isAutoFragment = false;
                if (rvautoPagerFragment != null) {
                    isAutoFragment = rvautoPagerFragment.isFirstFragment();
                }
                if (isAutoFragment) {
                    business_option_pager.setCurrentItem(0);
                } else if (nPageNumber == 1 && isEdit) {
                    business_option_pager.setCurrentItem(0);
                }
            }
        } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_REAL_ESTATE)) {
            // Same forward rule as the auto branch, with the property edit page.
            if (isMoveForAdd) {
                if (nPageNumber > 0 && isEdit) {
                    propertyEditFragment.moveToNextScreen();
                } else {
                    if (nPageNumber == 0) {
                        isFirstFragment = true;
                    }
                }
            } else {
                // Runs only for back moves in real estate listings
                boolean isRealEstateFragment = false;
                if (propertyPagerFragment != null) {
                    isRealEstateFragment = propertyPagerFragment.isFirstFragment();
                }
                if (isRealEstateFragment) {
                    business_option_pager.setCurrentItem(0);
                } else if (nPageNumber == 1 && isEdit) {
                    business_option_pager.setCurrentItem(0);
                }
            }
        }
        // False unless one of the first-page cases above set it; a type id matching no branch also
        // ends here with false.
        return isFirstFragment;
    }


    /**
     * First page of the three-page product layout. When the shop page reports an updated business,
     * the pager moves to the product list at page 1 and refreshes it with that business.
     */
    public Fragment loadManageDigitalShopFragment() {
            manageDigitalShopFragment = new ManageDigitalShopFragment();
            manageDigitalShopFragment.setInitValues(business);
            manageDigitalShopFragment.setListener(new ManageDigitalShopFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }

                @Override
                public void onUpdateBusiness(Business business) {
                    BusinessTypeFragment.this.business = business;
                    // changeProductPage reads nPageNumber, so it must be set before the call.
                    nPageNumber = 1;
                    changeProductPage(null);
                }
            });
        return manageDigitalShopFragment;
    }
    /**
     * Product list page, at 0 in the two-page layout and 1 in the three-page one. Its continue
     * passes the business on to the host; adding a product opens the editor page.
     */
    public Fragment loadManageProductFragment() {
            manageProductFragment = new ManageProductFragment();
            manageProductFragment.setInitValues(business);
            manageProductFragment.setListener(new ManageProductFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }

                @Override
                public void onContinueButtonPressed(Business business) {
                    BusinessTypeFragment.this.business = business;
                    mListener.onContinueButtonPressed(BusinessTypeFragment.this.business);
                }

                // A non-null listing gives a Product with only its id and name, filled in full
                // later by a fetch in edit mode; null builds a new Product tied to this business.
                @Override
                public void onAddProduct(ProductListing productListing) {
                    // Editor index: 1 in the two-page layout, 2 in the three-page one.
                    if (isDigitalShopAdded) {
                        nPageNumber = 1;
                    } else {
                        nPageNumber = 2;
                    }
                    Product productInfo = new Product();
                    if (productListing != null) {
                        productInfo.csId = productListing.csId;
                        productInfo.csName = productListing.csName;
                    } else {
                        // Country looked up from the app contact's country id; used only when the
                        // business has no currency country.
                        Country selectCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
                        productInfo.business = BusinessTypeFragment.this.business;
                        // A new product uses the business currency. Otherwise it falls back to the
                        // country of the app contact, e.g. a business with no currencyCountry gets
                        // the country looked up from appContact.contactInfo.csCountryId.
                        productInfo.currencyCountry = (BusinessTypeFragment.this.business.currencyCountry != null) ?
                                BusinessTypeFragment.this.business.currencyCountry : selectCountry;
                    }
                    // Scrolls to the editor and fills it; the next button stays hidden until the
                    // editor reports back.
                    changeProductPage(productInfo);
                    mListener.changeNextButtonVisibility(false);
                }

                // Keeps the updated business without moving the pager.
                @Override
                public void onUpdateListing(Business business) {
                    BusinessTypeFragment.this.business = business;
                }
            });
        return manageProductFragment;
    }

    /**
     * Builds the add-product pager used at page 2 of the three-page layout when not editing. It
     * starts with a Product carrying the business and a currency country, the business's first and
     * the app contact's otherwise; onAddProduct later pushes the real product through
     * changeProductPage.
     */
    public Fragment ProductPagerFragment() {
            productPagerFragment = new ProductPagerFragment();
            Country selectCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
            Product productInfo = new Product();
            productInfo.business = business;
            productInfo.currencyCountry = (business.currencyCountry != null) ?
                    business.currencyCountry : selectCountry;
            productPagerFragment .setInitValues(productInfo, business.csName, imageVideoPicker);
            productPagerFragment .setListener(new ProductPagerFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }

                // After a product is added the pager returns to the list page (0 or 1 by layout),
                // refreshes it and shows the next button again.
                @Override
                public void onProductAdded(Product productInfo) {
                    if (isDigitalShopAdded) {
                        nPageNumber = 0;
                    } else {
                        nPageNumber = 1;
                    }
                    changeProductPage(null);
                    mListener.changeNextButtonVisibility( true);
                }
            });
        return productPagerFragment ;
    }
    /**
     * Builds the edit-product page, used at page 1 of the two-page layout and at page 2 of the
     * three-page layout in edit mode. It is seeded like the add pager, and the product field keeps
     * that seed.
     */
    public Fragment EditProductFragment() {
            editProductFragment = new EditProductFragment();

            Country selectCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
            product = new Product();
            product.business = business;
            product.currencyCountry = (business.currencyCountry != null) ?
                    business.currencyCountry : selectCountry;
            editProductFragment.setInitValues(product, imageVideoPicker);
            editProductFragment.setListener(new EditProductFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }



                // Returns to the list, then either shows the next button for a draft business or
                // passes the business to the host. Before passing it on, an empty business message
                // is filled from the product, e.g. business text "" and product text "Hello" gives
                // the business "Hello" plus the product's heading; a non-empty text is kept.
                // csMessageText must be non-null here.
                @Override
                public void onContinueButtonPressed(Product productInfo) {
                    product = productInfo;
                    // Back to the product list: 0 in the two-page layout, 1 in the three-page one.
                    nPageNumber = isDigitalShopAdded ? 0 : 1;
                    changeProductPage(null);
                    if (business.eStatus == CommonMethods.ListingStatus.eDraft) {
                        mListener.changeNextButtonVisibility( true);
                    } else {
                        if (BusinessTypeFragment.this.business.csMessageText.length() <= 0) {
                            BusinessTypeFragment.this.business.csMessageText = productInfo.csMessageText;
                            BusinessTypeFragment.this.business.csMessageHeading = productInfo.csMessageHeading;
                        }
                        mListener.onContinueButtonPressed(BusinessTypeFragment.this.business);
                    }
                }
            });
        return editProductFragment;
    }

    /**
     * RV auto list page at index 0. Continue passes the business to the host; adding opens the RV
     * editor at page 1.
     */
    public Fragment loadManageRVAutoFragment() {
            manageRVAutoFragment = new ManageRVAutoFragment();
            manageRVAutoFragment.setInitValues(business);
            manageRVAutoFragment.setListener(new ManageRVAutoFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }

                @Override
                public void onContinueButtonPressed(Business business) {
                    BusinessTypeFragment.this.business = business;
                    mListener.onContinueButtonPressed(BusinessTypeFragment.this.business);
                }

                // A non-null listing yields info with only id and name, fetched in full on the
                // edit path; null builds a new listing linked to this business through an
                // OptionType of its id and name.
                @Override
                public void onAddListing(RVAutoListing rvAutoListing) {
                    nPageNumber = 1;
                    RVAutoInformation rVAutoInformation = new RVAutoInformation();
                    if (rvAutoListing != null) {
                        rVAutoInformation.csId = rvAutoListing.csId;
                        rVAutoInformation.csName =  rvAutoListing.csName;
                    } else {
                        rVAutoInformation.rvAutoBusiness = new OptionType(
                                business.csId,
                                business.csName);
                        rVAutoInformation.currencyCountry = BusinessTypeFragment.this.business.currencyCountry;
                        rVAutoInformation.isUserInfoCurrencySelected = BusinessTypeFragment.this.business.isUserInfoCurrencySelected;
                        // The app contact becomes the listing's contact only when the business has
                        // no team members, e.g. an empty teamMembers list gives contactInfo from
                        // appContact while one member leaves it unset. This reads whatever list
                        // getTeamMembers has stored so far.
                        if (BusinessTypeFragment.this.business.teamMembers.size() <= 0) {
                            rVAutoInformation.contactInfo = AppConstants.appContact.contactInfo;
                        }
                        // The address comes from the app contact whatever the team check decided.
                        rVAutoInformation.addressInfo = AppConstants.appContact.addressInfo;
                    }
                    // Hidden before the page change so the host's button is off while the editor
                    // is shown.
                    mListener.changeNextButtonVisibility( false);
                    changeRVAutoPage(rVAutoInformation);
                }

                @Override
                public void onUpdateListing(Business business) {
                    BusinessTypeFragment.this.business = business;
                }
            });
        return manageRVAutoFragment;
    }
    /**
     * Auto list page at index 0, with the same add and continue flow as the RV auto list.
     */
    public Fragment loadManageAutoFragment() {
            manageAutoFragment = new ManageAutoFragment();
            manageAutoFragment.setInitValues(business);
            manageAutoFragment.setListener(new ManageAutoFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }

                @Override
                public void onContinueButtonPressed(Business business) {
                    BusinessTypeFragment.this.business = business;
                    mListener.onContinueButtonPressed(BusinessTypeFragment.this.business);
                }

                @Override
                public void onAddListing(AutoListing autoListing) {
                    nPageNumber = 1;
                    AutoInformation autoInformation = new AutoInformation();
                    if (autoListing != null) {
                        autoInformation.csId = autoListing.csId;
                        autoInformation.csName = autoListing.csName;
                    } else {
                        autoInformation.autoBusiness = new OptionType(
                                business.csId,
                                business.csName);
                        autoInformation.currencyCountry = BusinessTypeFragment.this.business.currencyCountry;
                        autoInformation.isUserInfoCurrencySelected = BusinessTypeFragment.this.business.isUserInfoCurrencySelected;
                        // Same team-member rule as the RV auto path: only a business with no team
                        // members gets the app contact attached.
                        if (BusinessTypeFragment.this.business.teamMembers.size() <= 0) {
                            autoInformation.contactInfo = AppConstants.appContact.contactInfo;
                        }
                        autoInformation.addressInfo = AppConstants.appContact.addressInfo;
                    }
                    mListener.changeNextButtonVisibility( false);
                    changeAutoPage(autoInformation);
                }

                @Override
                public void onUpdateListing(Business business) {
                    BusinessTypeFragment.this.business = business;
                }
            });
        return manageAutoFragment;
    }

    /**
     * RV auto add pager at page 1 when not editing. It starts with an empty info object; the real
     * one arrives through changeRVAutoPage once a listing is added from the list page.
     */
    public Fragment loadRVAutoPagerFragment() {
            rvautoPagerFragment = new RVAutoPagerFragment();
            RVAutoInformation autoInformation = new RVAutoInformation();
            rvautoPagerFragment .setInitValues(autoInformation, imageVideoPicker);
            rvautoPagerFragment .setListener(new RVAutoPagerFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }

                // A finished listing sends the pager back to the list, refreshes it and shows the
                // next button.
                @Override
                public void onListingAdded(RVAutoInformation autoInformation) {
                    nPageNumber = 0;
                    changeRVAutoPage(null);
                    mListener.changeNextButtonVisibility( true);
                }
            });
        return rvautoPagerFragment ;
    }
    /**
     * Auto add pager at page 1 when not editing; seeded empty and filled later by changeAutoPage.
     */
    public Fragment loadAutoPagerFragment() {
            autoPagerFragment = new AutoPagerFragment();
            AutoInformation autoInformation = new AutoInformation();
            autoPagerFragment .setInitValues(autoInformation, imageVideoPicker);
            autoPagerFragment .setListener(new AutoPagerFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }

                @Override
                public void onListingAdded(AutoInformation autoInformation) {
                    nPageNumber = 0;
                    changeAutoPage(null);
                    mListener.changeNextButtonVisibility( true);
                }
            });
        return autoPagerFragment ;
    }
    /**
     * RV auto edit page at page 1 in edit mode, seeded empty and filled by changeRVAutoPage.
     */
    public Fragment loadRVAutoEditFragment() {
            rvAutoEditFragment = new RVAutoEditFragment();
            RVAutoInformation autoInformation = new RVAutoInformation();
            rvAutoEditFragment.setInitValues(autoInformation, imageVideoPicker);
            rvAutoEditFragment.setListener(new RVAutoEditFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }



                // Returns to the list first. A draft business only gets its next button back; any
                // other status fills an empty business message from the listing and passes the
                // business to the host.
                @Override
                public void onContinueButtonPressed(RVAutoInformation autoInformation) {
                    nPageNumber = 0;
                    changeRVAutoPage(null);
                    if (business.eStatus == CommonMethods.ListingStatus.eDraft) {
                        mListener.changeNextButtonVisibility( true);
                    } else {
                        if (BusinessTypeFragment.this.business.csMessageText.length() <= 0) {
                            BusinessTypeFragment.this.business.csMessageText = autoInformation.csMessageText;
                            BusinessTypeFragment.this.business.csMessageHeading = autoInformation.csMessageHeading;
                        }
                        mListener.onContinueButtonPressed(BusinessTypeFragment.this.business);
                    }
                }
            });
        return rvAutoEditFragment;
    }
    /**
     * Auto edit page at page 1 in edit mode, seeded empty and filled by changeAutoPage.
     */
    public Fragment loadAutoEditFragment() {
            autoEditFragment = new AutoEditFragment();
            AutoInformation autoInformation = new AutoInformation();
            autoEditFragment.setInitValues(autoInformation, imageVideoPicker);
            autoEditFragment.setListener(new AutoEditFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }



                // Same continue flow as the RV auto edit page: a draft shows next, other statuses
                // copy the listing message into an empty business message and continue.
                @Override
                public void onContinueButtonPressed(AutoInformation autoInformation) {
                    nPageNumber = 0;
                    changeAutoPage(null);
                    if (business.eStatus == CommonMethods.ListingStatus.eDraft) {
                        mListener.changeNextButtonVisibility( true);
                    } else {
                        if (BusinessTypeFragment.this.business.csMessageText.length() <= 0) {
                            BusinessTypeFragment.this.business.csMessageText = autoInformation.csMessageText;
                            BusinessTypeFragment.this.business.csMessageHeading = autoInformation.csMessageHeading;
                        }
                        mListener.onContinueButtonPressed(BusinessTypeFragment.this.business);
                    }
                }
            });
        return autoEditFragment;
    }
    /**
     * Property list page at index 0. Continue passes the business on; adding opens the property
     * editor at page 1.
     */
    public Fragment loadManagePropertyFragment() {
        managePropertyFragment = new ManagePropertyFragment();
        managePropertyFragment.setInitValues(business);
        managePropertyFragment.setListener(new ManagePropertyFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Business business) {
                BusinessTypeFragment.this.business = business;
                mListener.onContinueButtonPressed(BusinessTypeFragment.this.business);
            }

            // Builds the editor input like the auto paths, except that a new property takes the
            // app contact's contact info whatever the team member count.
            @Override
            public void onAddListing(PropertyListing propertyListing) {
                nPageNumber = 1;
                PropertyInfo propertyInfo = new PropertyInfo();
                if (propertyListing != null) {
                    propertyInfo.csId = propertyListing.csId;
                    propertyInfo.csName = propertyListing.csName;
                } else {
                    propertyInfo.businessInfo = new OptionType(
                            business.csId,
                            business.csName);
                    propertyInfo.currencyCountry = BusinessTypeFragment.this.business.currencyCountry;
                    propertyInfo.isUserInfoCurrencySelected = BusinessTypeFragment.this.business.isUserInfoCurrencySelected;
                    propertyInfo.contactInfo = AppConstants.appContact.contactInfo;
                    propertyInfo.addressInfo = AppConstants.appContact.addressInfo;
                }
                changePropertyPage(propertyInfo);
                mListener.changeNextButtonVisibility( false);
            }

            @Override
            public void onUpdateListing(Business business) {
                BusinessTypeFragment.this.business = business;
            }
        });
        return managePropertyFragment;
    }

    /**
     * Property add pager at page 1 when not editing, seeded empty and filled by
     * changePropertyPage.
     */
    public Fragment loadPropertyPagerFragment() {
        propertyPagerFragment = new PropertyPagerFragment();
            PropertyInfo propertyInfo = new PropertyInfo();
            propertyPagerFragment .setInitValues(propertyInfo, imageVideoPicker);
        propertyPagerFragment.setListener(new PropertyPagerFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }

                @Override
                public void onListingAdded(PropertyInfo autoInformation) {
                    nPageNumber = 0;
                    changePropertyPage(null);
                    mListener.changeNextButtonVisibility( true);
                }
            });
        return propertyPagerFragment ;
    }
    /**
     * Property edit page at page 1 in edit mode, seeded empty and filled by changePropertyPage.
     */
    public Fragment loadPropertyEditFragment() {
        propertyEditFragment = new PropertyEditFragment();
            PropertyInfo propertyInfo = new PropertyInfo();
        propertyEditFragment.setInitValues(propertyInfo, imageVideoPicker);
        propertyEditFragment.setListener(new PropertyEditFragment.OnFragmentInteractionListener() {
                @Override
                public void onFragmentInteraction(Uri uri) {

                }



            // Same continue flow as the auto edit pages: return to the list, then show next for
            // drafts or copy an empty message and continue.
            @Override
            public void onContinueButtonPressed(PropertyInfo autoInformation) {
                nPageNumber = 0;
                changePropertyPage(null);
                if (business.eStatus == CommonMethods.ListingStatus.eDraft) {
                    mListener.changeNextButtonVisibility(true);
                } else {
                    if (BusinessTypeFragment.this.business.csMessageText.length() <= 0) {
                        BusinessTypeFragment.this.business.csMessageText = autoInformation.csMessageText;
                        BusinessTypeFragment.this.business.csMessageHeading = autoInformation.csMessageHeading;
                    }
                    mListener.onContinueButtonPressed(BusinessTypeFragment.this.business);
                }
            }
        });
        return propertyEditFragment;
    }


    /**
     * Maps a page index to a product-layout page. Two-page layout: 0 list, 1 edit page. Three-page
     * layout: 0 digital shop, 1 list, 2 edit page in edit mode or add pager otherwise. Any other
     * index gives null.
     */
    public Fragment loadProductSection(int nPageNumber) {
        Fragment fragment = null;
        if (isDigitalShopAdded) {
            if (nPageNumber == 0) {
                fragment = loadManageProductFragment();
            } else if (nPageNumber == 1) {
                fragment = EditProductFragment();
            }
        } else {
            if (nPageNumber == 0) {
                fragment = loadManageDigitalShopFragment();
            } else if (nPageNumber == 1) {
                fragment = loadManageProductFragment();
            } else if (nPageNumber == 2) {
                if (isEdit) {
                    fragment = EditProductFragment();
                } else {
                    fragment = ProductPagerFragment();
                }
            }
        }
        return fragment;
    }

    /**
     * Maps an index to an auto-layout page: 0 the list, 1 the edit page in edit mode or the add
     * pager otherwise, RV or plain by type; other indexes give null.
     */
    private Fragment loadAutoSection(int nPageNumber) {
        Fragment fragment = null;
        // Exact-case comparison, so only an id equal to BUSINESS_RV_AUTO picks the RV pages; any
        // other id reaching here gets the plain auto pages.
        boolean isRVAuto = business.businessTypeOption.csOptionID.equals(Business.BUSINESS_RV_AUTO);
        if (nPageNumber == 0) {
            if (isRVAuto) {
                fragment = loadManageRVAutoFragment();
            } else {
                fragment = loadManageAutoFragment();
            }
        } else if (nPageNumber == 1) {
            if (isRVAuto) {
                if (isEdit) {
                    fragment = loadRVAutoEditFragment();
                } else {
                    fragment = loadRVAutoPagerFragment();
                }
            } else {
                if (isEdit) {
                    fragment = loadAutoEditFragment();
                } else {
                    fragment = loadAutoPagerFragment();
                }
            }
        }
        return fragment;
    }

    /**
     * Maps an index to a property page: 0 the list, 1 the edit page when editing or the add pager
     * otherwise.
     */
    public Fragment loadPropertySection(int nPageNumber) {
        Fragment fragment = null;
        if (nPageNumber == 0) {
            fragment = loadManagePropertyFragment();
        } else if (nPageNumber == 1) {
            if (isEdit) {
                fragment = loadPropertyEditFragment();
            } else {
                fragment = loadPropertyPagerFragment();
            }
        }
        return fragment;
    }


    /**
     * Scrolls the pager to nPageNumber and fills that page. On the list page it shows the next
     * button and refreshes the list; on the editor page it hides the button and opens the given
     * product, only when one is passed, e.g. three-page layout, nPageNumber 2 and a product:
     * scroll to 2, hide next, openEditProductFragment. Null with the editor index only scrolls.
     */
    public void changeProductPage(Product product) {
        business_option_pager.setCurrentItem(nPageNumber, true);
        if (isDigitalShopAdded) {
            if (nPageNumber == 0) {
                mListener.changeNextButtonVisibility( true);
                manageProductFragment.updateScreenData(business);
            } else if (nPageNumber == 1) {
                if (product != null) {
                    mListener.changeNextButtonVisibility( false);
                    openEditProductFragment(product);
                }
            }
        } else {
            // In the three-page layout page 0 is the digital shop page, which this method neither
            // refreshes nor sets the button for.
            if (nPageNumber == 1) {
                mListener.changeNextButtonVisibility( true);
                manageProductFragment.updateScreenData(business);
            } else if (nPageNumber == 2) {
                if (product != null) {
                    mListener.changeNextButtonVisibility( false);
                    openEditProductFragment(product);
                }
            }
        }
    }

    /**
     * Fills the editor with a product. In edit mode a product with an id is fetched through
     * AddEditProduct and shown when onUpdate fires; one with an empty id is shown at once with an
     * empty media list. Otherwise the add pager receives it. changeProductPage passes only
     * non-null products here.
     */
    public void openEditProductFragment(Product product) {
        if (isEdit) {
            if (product != null && product.csId.length() > 0) {
                AddEditProduct addEditProduct = new AddEditProduct(myContext, product);
                addEditProduct.setListener(new AddEditProduct.AddEditInfoListener() {
                    @Override
                    public void onUpdate(Product product) {
                        editProductFragment.updateScreenData(product);
                    }

                    @Override
                    public void onError(String msg) {
                    }
                });
                addEditProduct.getProductData();
            } else {
                product.mediaInfoList = new ArrayList<>();
                editProductFragment.updateScreenData(product);
            }
        } else {
            productPagerFragment.updateScreenData(product);
        }
    }
    /**
     * Linear case-insensitive scan of business.productInfoList for the product's id. There is no
     * break, so the last match wins: ids a, B, b with product id b give 2. No match or an empty
     * list gives -1.
     */
    public int getProductIndex(Product product) {
        int nSelectedPosition = -1;
        for (int index =0; index < business.productInfoList.size(); index++) {
            if (business.productInfoList.get(index).csId.equalsIgnoreCase(product.csId)) {
                nSelectedPosition = index;
            }
        }
        return nSelectedPosition;
    }

    /**
     * Same steps as changeProductPage for the RV auto layout: page 0 shows next and refreshes the
     * list; page 1 with info hides next and fills the edit page, fetching first when the listing
     * has an id, or the add pager. Each fill also passes business.teamMembers.
     */
    public void changeRVAutoPage(RVAutoInformation rvAutoInformation) {
        business_option_pager.setCurrentItem(nPageNumber, true);
        if (nPageNumber == 0) {
            mListener.changeNextButtonVisibility( true);
            manageRVAutoFragment.updateScreenData(business);
        } else if (nPageNumber == 1) {
            if (rvAutoInformation != null) {
                mListener.changeNextButtonVisibility( false);
                if (isEdit) {
                    if (rvAutoInformation != null && rvAutoInformation.csId.length() > 0) {
                        AddEditRVAutoInfo addEditRVAutoInfo = new AddEditRVAutoInfo(myContext, rvAutoInformation);
                        addEditRVAutoInfo.setListener(new AddEditRVAutoInfo.AddEditAutoInfoListener() {
                            @Override
                            public void onUpdate(RVAutoInformation autoInformation) {
                                rvAutoEditFragment.updateScreenData(autoInformation, business.teamMembers);
                            }

                            @Override
                            public void onError(String msg) {
                                // A failed fetch shows the message in a dialog with an empty
                                // title.
                                CommonMethods.showMessageBox("", msg, myContext);
                            }
                        });
                        addEditRVAutoInfo.getListingInfo();
                    } else {
                        rvAutoEditFragment.updateScreenData(rvAutoInformation, business.teamMembers);
                    }
                } else {
                    rvautoPagerFragment.updateScreenData(rvAutoInformation, business.teamMembers);
                }
            }
        }
    }
    /**
     * Same steps as changeRVAutoPage for plain autos, using AddEditAutoInfo for the fetch.
     */
    public void changeAutoPage(AutoInformation autoInformation) {
        business_option_pager.setCurrentItem(nPageNumber, true);
        if (nPageNumber == 0) {
            mListener.changeNextButtonVisibility( true);
            manageAutoFragment.updateScreenData(business);
        } else if (nPageNumber == 1) {
            if (autoInformation != null) {
                mListener.changeNextButtonVisibility( false);
                if (isEdit) {
                    if (autoInformation != null && autoInformation.csId.length() > 0) {
                        AddEditAutoInfo addEditAutoInfo = new AddEditAutoInfo(myContext, autoInformation);
                        addEditAutoInfo.setListener(new AddEditAutoInfo.AddEditAutoInfoListener() {
                            @Override
                            public void onUpdate(AutoInformation autoInformation) {
                                autoEditFragment.updateScreenData(autoInformation, business.teamMembers);
                            }

                            // A failed fetch shows nothing here, while the RV and property paths
                            // show a dialog.
                            @Override
                            public void onError(String msg) {

                            }
                        });
                        addEditAutoInfo.getListingInfo();
                    } else {
                        autoEditFragment.updateScreenData(autoInformation, business.teamMembers);
                    }
                } else {
                    autoPagerFragment.updateScreenData(autoInformation, business.teamMembers);
                }
            }
        }
    }

    /**
     * Same last-match, case-insensitive scan as getProductIndex, over business.autoList; -1 when
     * nothing matches.
     */
    public int getAutoIndex(AutoInformation autoInformation) {
        int nSelectedPosition = -1;
        for (int index =0; index < business.autoList.size(); index++) {
            if (business.autoList.get(index).csId.equalsIgnoreCase(autoInformation.csId)) {
                nSelectedPosition = index;
            }
        }
        return nSelectedPosition;
    }



    /**
     * Same steps as changeAutoPage for properties, except that each property shown in the edit
     * page gets businessInfo reset to this business's id and name, whether fetched or new, and the
     * edit page receives an extra true flag.
     */
    public void changePropertyPage(PropertyInfo propertyInfo) {
        business_option_pager.setCurrentItem(nPageNumber, true);
        if (nPageNumber == 0) {
            mListener.changeNextButtonVisibility( true);
            managePropertyFragment.updateScreenData(business);

        } else if (nPageNumber == 1) {
            if (propertyInfo != null) {
                mListener.changeNextButtonVisibility( false);
                if (isEdit) {
                    if (propertyInfo != null && propertyInfo.csId.length() > 0) {
                        AddEditPropertyInfo addEditPropertyInfo = new AddEditPropertyInfo(myContext, propertyInfo);
                        addEditPropertyInfo.setListener(new AddEditPropertyInfo.AddEditInfoListener() {
                            @Override
                            public void onUpdate(PropertyInfo propertyInfo) {
                                // The fetched property is linked back to this business before
                                // display.
                                propertyInfo.businessInfo = new OptionType(
                                        business.csId,
                                        business.csName);
                                propertyEditFragment.updateScreenData(propertyInfo, business.teamMembers, true);
                            }

                            @Override
                            public void onError(String msg) {
                                CommonMethods.showMessageBox("", msg, myContext);
                            }
                        });
                        addEditPropertyInfo.getListingInfo();
                    } else {
                        propertyInfo.businessInfo = new OptionType(
                                business.csId,
                                business.csName);
                        propertyEditFragment.updateScreenData(propertyInfo, business.teamMembers, true);
                    }
                } else {
                    propertyPagerFragment.updateScreenData(propertyInfo, business.teamMembers);
                }
            }
        }
    }

    /**
     * Scans business.propertyList by the given object's csId, case-insensitive; the last match
     * wins and -1 means none.
     */
    public int getPropertyIndex(AutoInformation propertyInfo) {
        int nSelectedPosition = -1;
        for (int index =0; index < business.propertyList.size(); index++) {
            if (business.propertyList.get(index).csId.equalsIgnoreCase(propertyInfo.csId)) {
                nSelectedPosition = index;
            }
        }
        return nSelectedPosition;
    }
    /**
     * Requests the team members for the given id as a business source; each listener result
     * replaces business.teamMembers. Until it arrives, the add paths see whatever list business
     * held before.
     */
    void getTeamMembers(String sourceId) {
        MyTeamMemberList myTeamMemberList = new MyTeamMemberList(myContext);
        myTeamMemberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> listResult) {
                business.teamMembers = listResult;
            }
        });
        myTeamMemberList.getTeamMemberList(sourceId, CommonEnum.SourceItemType.eBusiness,  false);
    }
}
