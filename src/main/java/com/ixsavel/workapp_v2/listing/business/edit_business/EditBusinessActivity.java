/*
 * Drives a seven-page editor for an existing business listing. It reads the business id from the
 * intent, loads the listing through AddEditBusiness, and moves a ViewPager by setting the
 * eBusinessFragment field and then calling changePage. SectionsPagerAdapter creates each page
 * through a load method that hands it the shared Business object and a listener. Each page's
 * continue callback replaces business and then picks the next page, or saves and closes when the
 * tick button started the action. Alongside this, the activity fetches the team member list,
 * requests reference-data lists one after another, and asks for camera, media and storage
 * permissions in sequence.
 */
package com.ixsavel.workapp_v2.listing.business.edit_business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.dialogs.JobAdderDialog;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonEnum;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.FileExplorer;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.business.AddEditBusiness;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.add_business.BusinessCreatedFragment;
import com.ixsavel.workapp_v2.listing.business.add_business.BusinessJobFragment;
import com.ixsavel.workapp_v2.listing.business.add_business.BusinessPicturesFragment;
import com.ixsavel.workapp_v2.listing.business.add_business.BusinessPromoFragment;
import com.ixsavel.workapp_v2.listing.business.add_business.BusinessTeamFragment;
import com.ixsavel.workapp_v2.listing.business.add_business.BusinessTypeFragment;
import com.ixsavel.workapp_v2.listing.team.MyTeamMemberList;
import com.ixsavel.workapp_v2.listing.team.TeamMember;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the tick, back and tab buttons registered in init, and
 * MyGeoLocationListener, whose two callbacks have empty bodies in this class.
 */
public class EditBusinessActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {
    /**
     * Created in initSectionAdapter with the support FragmentManager and attached to
     * business_pager; it decides which load method builds each page position.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;

    //For Fragments as a View
    ViewPager business_pager;

    /**
     * The six tab buttons each map to one page in onClick; changePage sets all of them to their
     * "off" drawable and then marks the active one "on". btnTick starts the save-and-close path,
     * and btn_back steps back one page.
     */
    ImageView btn_back, btn_basic_info, btn_images, btn_team, btn_shop, btn_promotion, btn_job, btnTick;
    xRefTable xRefTableObject;
    /**
     * The listing being edited. Every page callback replaces it with the object the page returns,
     * and changePage pushes the current one into the visible page through updateScreenData.
     */
    public Business business;
    DrawerLayout drawer;
    View menu_navigation, navigation;
    private TextView listingText;
    /**
     * Wrappers around the team, shop and promotion tabs; changePage hides shop and promotion for a
     * recruitment agency and shows all three otherwise.
     */
    RelativeLayout btn_team_layout, btn_shop_layout, btn_promotion_layout;

    /**
     * Holds this activity once init has run; it is null before that, so anything that reads it
     * must run after init.
     */
    EditBusinessActivity myContext;
    boolean isTypeOther = false;
    /**
     * Page references start null and are set only when the adapter calls the matching load method.
     * changePage and checkIsFirstFragment call methods on them directly, so a page must have been
     * instantiated before the activity asks for it.
     */
    EditBusinessBasicInfoFragment businessBasicInfoFragment = null;
    BusinessPicturesFragment businessPicturesFragment = null;
    BusinessTeamFragment businessTeamFragment = null;
    BusinessTypeFragment businessTypeFragment = null;
    BusinessPromoFragment businessPromoFragment = null;
    BusinessJobFragment businessJobFragment = null;
    BusinessCreatedFragment businessCreatedFragment = null;
    /**
     * Shared with business.teamMembers; init, onUpdate and the member-list callback all point the
     * business at this field so the team page sees the latest list.
     */
    ArrayList<TeamMember> teamMembers = new ArrayList<>();
    /**
     * The id of the listing to edit, read from the intent extras in onCreate and copied into
     * business.csId before the listing is loaded.
     */
    public String csBusinessID;
    BottomNavigationBar bottomNavigationBar = null;
    /**
     * True only while a tick press is being handled. onClick resets it on every button press, so
     * continue callbacks fired by other buttons follow the normal step-by-step flow.
     */
    boolean isTickPressed = false;
    /**
     * The page the activity means to show. Code sets it first and then calls changePage, which
     * moves the pager and updates the tabs to match.
     */
    BusinessFragment eBusinessFragment = BusinessFragment.eBasic;
    /**
     * Created once in init and passed to the pictures, listing, promotion and job pages so they
     * share one picker and one file explorer.
     */
    ImageVideoPicker imageVideoPicker = null;
    FileExplorer fileExplorer = null;

    /**
     * Page identifiers whose values equal both their declaration order and their pager positions 0
     * to 6, so getItem can index values() by position and changePage can pass getValue() straight
     * to setCurrentItem.
     */
    public enum BusinessFragment {
        eBasic(0),
        ePicture(1),
        eTeam(2),
        eListing(3),
        ePromo(4),
        eJob(5),
        eCreated(6);
        private final int value;

        private BusinessFragment(int value) {
            this.value = value;
        }

        /**
         * Maps a pager position back to its page. For example, 4 gives ePromo.
         */
        public static BusinessFragment fromInteger(int x) {
            switch (x) {
                case 0:
                    return eBasic;
                case 1:
                    return ePicture;
                case 2:
                    return eTeam;
                case 3:
                    return eListing;
                case 4:
                    return ePromo;
                case 5:
                    return eJob;
                case 6:
                    return eCreated;
            }
            // Any value outside 0 to 6 falls back to eBasic; for example, a position of -1
            // computed from page 0 gives eBasic.
            return eBasic;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_business);
        // The intent must carry extras, because getExtras() returns null when it has none; a
        // missing key leaves csBusinessID null.
        csBusinessID = getIntent().getExtras().getString("csBusinessID");
        // On recreation the FragmentManager restores old page fragments into the pager container.
        // Those restored pages would never go through the load methods, so they would have no
        // listeners and the page fields would stay null. Removing them with commitNow makes the
        // adapter build fresh pages through getItem.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.business_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // init must run before MenuNavigationInit and navigationBarInit because it sets myContext,
        // which both of them pass on.
        init();
        MenuNavigationInit();
        // Starts the permission chain: camera, then media, then storage on builds below Android
        // 13, ending in showPermissionPopup.
        TakePhotoPermission();

    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        // BottomNavigationBar.get gets a bar instance from the application; this activity then
        // attaches it to its own navigation view and highlights eAdd.
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        // Turns off the bar's save requirement; the onSaveEdit callback below has an empty body in
        // this class.
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                // The menu button toggles the side panel, which is the only way the locked drawer
                // opens here.
                if (drawer.isDrawerOpen(menu_navigation))
                    drawer.closeDrawer(menu_navigation);
                else
                    drawer.openDrawer(menu_navigation);
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eBarOptions) {

            }
        });
    }

    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the drawer open; openDrawer and
        // closeDrawer calls in code still work.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The panel gets both the activity and myContext, so this method has to run after init has
        // set myContext.
        MenuNavigationPanel navigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        navigationPanel.navigationPanelInit();
        navigationPanel.setEventName("Business");
        navigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void init() {
        myContext = this;

        // On a first launch business is null, so an empty Business is created; the pages built
        // before the listing loads receive this empty object.
        if (this.business == null) {
            business = new Business();
        }

        imageVideoPicker = new ImageVideoPicker(this);
        fileExplorer = new FileExplorer(this);
        btn_team_layout = findViewById(R.id.btn_team_layout);
        btn_shop_layout = findViewById(R.id.btn_shop_layout);
        btn_promotion_layout = findViewById(R.id.btn_promotion_layout);
        btn_back = findViewById(R.id.btn_back);
        btn_basic_info = findViewById(R.id.btn_basic_info);
        btn_images = findViewById(R.id.btn_images);
        btn_team = findViewById(R.id.btn_team);
        btn_shop = findViewById(R.id.btn_shop);
        btn_promotion = findViewById(R.id.btn_promotion);
        btn_job = findViewById(R.id.btn_job);
        btnTick = findViewById(R.id.btnTick);
        listingText = findViewById(R.id.listingText);
        // The layout view is cast to CustomViewPager and stored in a plain ViewPager field, so
        // only ViewPager methods are used on it.
        business_pager = (CustomViewPager) findViewById(R.id.business_pager);
        // Stops the pager from saving its own state, which works together with the fragment
        // removal in onCreate so a recreated activity rebuilds its pages from scratch.
        business_pager.setSaveEnabled(false);
        // The adapter is attached before the listing arrives, so pages start from the empty
        // business. changePage later pushes the loaded object into the shown page.
        initSectionAdapter();
        btnTick.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_basic_info.setOnClickListener(this);
        btn_images.setOnClickListener(this);
        btn_team.setOnClickListener(this);
        btn_shop.setOnClickListener(this);
        btn_promotion.setOnClickListener(this);
        btn_job.setOnClickListener(this);
        // Starts an asynchronous fetch; its callback replaces teamMembers and the business's list
        // whenever the result arrives.
        getMembersList();
        xRefTableObject = new xRefTable(myContext);
        // Each server response stores its list and then calls the next populate method, which
        // checks the next list and requests it if it is missing. This keeps one request in flight
        // at a time, in a fixed order.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jObjectXRef) {
                // The first chain covers delivery options through payment gateway; payment gateway
                // hands off to property types, which the second chain handles.
                if (jObjectXRef.has(xRefTable.TYPE_DELIVERY_OPTIONS)) {
                    xRefTable.updateDeliveryOption(myContext, jObjectXRef);
                    populateDeliveryTypeList();
                } else if (jObjectXRef.has(xRefTable.TYPE_DELIVERY_TYPE)) {
                    xRefTable.updateDeliveryType(myContext, jObjectXRef);
                    populatePaymentIntervalList();
                } else if (jObjectXRef.has(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE)) {
                    xRefTable.updatePaymentIntervalTypeList(myContext, jObjectXRef);
                    populateAutoTypeList();
                } else if (jObjectXRef.has(xRefTable.TYPE_AUTO_TYPE)) {
                    xRefTable.updateAutoTypeList(myContext, jObjectXRef);
                    populateAutoSaleTypeList();
                } else if (jObjectXRef.has(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE)) {
                    xRefTable.updateAutoSalePriceTypeList(myContext, jObjectXRef);
                    populatePaymentGatewayList();
                } else if (jObjectXRef.has(xRefTable.TYPE_PAYMENT_GATEWAY)) {
                    xRefTable.updatePaymentGatewayList(myContext, jObjectXRef);
                    populatePropertyTypeList();
                }

                // This is a separate if-chain, not part of the one above, so it checks property,
                // sale, land-size and visibility keys even when a key from the first chain
                // matched.
                if (jObjectXRef.has(xRefTable.TYPE_PROPERTY_TYPE)) {
                    xRefTable.updatePropertyTypeList(myContext, jObjectXRef);
                    populatePropertySaleTypeList();
                } else if (jObjectXRef.has(xRefTable.TYPE_PROPERTY_SALE_TYPE)) {
                    xRefTable.updatePropertySaleTypeList(myContext, jObjectXRef);
                    populateLandSizeTypeList();
                } else if (jObjectXRef.has(xRefTable.TYPE_LAND_SIZE_TYPE)) {
                    xRefTable.updateLandSizeTypeList(myContext, jObjectXRef);
                    populateVisibilityList();
                } else if (jObjectXRef.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    // Profile visibility is the last list in the chain, so nothing follows it.
                    xRefTable.updateProfileVisibility(myContext, jObjectXRef);
                }
            }
        });

        // Starts the reference-data chain; if every list is already stored, the calls run straight
        // through to populateVisibilityList without any request.
        populateDeliveryOptionList();

        // The id and the shared member list must be on business before AddEditBusiness is created
        // with it, since that object loads the listing for this business.
        this.business.csId = csBusinessID;
        this.business.teamMembers = teamMembers;

        AddEditBusiness addEditBusiness = new AddEditBusiness(myContext, business);
        addEditBusiness.setListener(new AddEditBusiness.AddEditInfoListener() {
            @Override
            public void onUpdate(Business businessObj) {
                // The loaded object replaces the placeholder. The member list is attached again,
                // because the fetched object does not carry the shared teamMembers reference.
                business = businessObj;
                business.teamMembers = teamMembers;
                // For real estate or auto businesses, the tab label changes to the listings
                // string; for the Other type, isOptionEnable is cleared, which later stops the
                // back step from MoveToBackFragment landing on the listing page.
                if (business.businessTypeOption != null) {
                    //show listing label
                    if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_REAL_ESTATE)
                            || business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_AUTO)) {
                        listingText.setText(R.string.listings);
                    }
                    if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_OTHER)) {
                        business.businessOption.isOptionEnable = false;
                    }
                }

                // After a load, the editor always opens on the basic-info page.
                eBusinessFragment = BusinessFragment.eBasic;
                // An offscreen limit of 8 is more than the 7 pages, so once a page is created it
                // is kept. ViewPager raises a limit of 0 to its minimum of 1, which keeps only the
                // pages next to the current one.
                if (business.businessTypeOption != null && business.businessTypeOption.csOptionID
                        .equalsIgnoreCase(Business.BUSINESS_RECRUITMENT_AGENCY)) {
                    business_pager.setOffscreenPageLimit(0);
                } else {
                    business_pager.setOffscreenPageLimit(8);
                }
                // changePage pushes the loaded business into the basic-info page; this needs
                // businessBasicInfoFragment to have been built by the adapter.
                changePage();
            }

            // If the listing cannot be loaded, the editor closes, after showing the message when
            // one is given.
            @Override
            public void onError(String Error) {
                if (Error != null)
                    Toast.makeText(myContext, Error, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // Starts the load; onUpdate or onError runs later, and the page data is filled in only
        // from there.
        addEditBusiness.getListingInfo();
    }

    public void initSectionAdapter() {
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        business_pager.setAdapter(mSectionsPagerAdapter);
    }

    /**
     * Entry point of the reference-data chain. A list that is missing ends this pass with a
     * request, and the listener in init picks up the chain from the response.
     */
    public void populateDeliveryOptionList() {
        if (!xRefTable.isDeliveryOptionUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
        } else
            populateDeliveryTypeList();
    }

    public void populateDeliveryTypeList() {
        if (!xRefTable.isDeliveryTypeUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_TYPE);
        else
            populatePaymentIntervalList();
    }

    public void populatePaymentIntervalList() {
        if (!xRefTable.isPaymentIntervalUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_INTERVAL_TYPE);
        else
            populateAutoTypeList();
    }

    public void populateAutoTypeList() {
        if (!xRefTable.isAutoTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_TYPE);
        else
            populateAutoSaleTypeList();
    }

    public void populateAutoSaleTypeList() {
        if (!xRefTable.isAutoSalePriceTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_AUTO_SALE_PRICE_TYPE);
        else
            populatePaymentGatewayList();
    }

    public void populatePaymentGatewayList() {
        if (!xRefTable.isPaymentGatewayListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_GATEWAY);
        else
            populatePropertyTypeList();
    }

    public void populatePropertyTypeList() {
        if (!xRefTable.isPropertyTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_TYPE);
        else
            populatePropertySaleTypeList();
    }

    public void populatePropertySaleTypeList() {
        if (!xRefTable.isPropertySaleTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PROPERTY_SALE_TYPE);
        else
            populateLandSizeTypeList();
    }

    public void populateLandSizeTypeList() {
        if (!xRefTable.isLandSizeTypeListUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_LAND_SIZE_TYPE);
        else
            populateVisibilityList();
    }

    /**
     * End of the chain; it requests visibility data only when the stored copy is missing, and does
     * nothing more.
     */
    public void populateVisibilityList() {
        if (!xRefTable.isProfileVisibilityUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
    }

    public void populateBusinessTypeList() {
        if (!xRefTable.isDeliveryTypeUpdated(myContext))
            xRefTableObject.getXRefData(xRefTable.TYPE_BUSINESS_TYPE);
    }

    @Override
    public void onBackPressed() {
        // An open side panel takes priority: back closes it and leaves the page unchanged.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            // Pages 1 to 5 step back inside the editor. On page 0 (basic info) or page 6
            // (created), back uses the default behaviour and closes the activity.
            if (business_pager.getCurrentItem() > 0 && business_pager.getCurrentItem() < BusinessFragment.eCreated.getValue()) {
                checkIsFirstFragment();
            } else {
                super.onBackPressed();
            }
        }
    }

    public void checkIsFirstFragment() {
        // Team, listing, promotion and job pages are asked isFirstFragment(false). The pager steps
        // back only when that returns true; otherwise it stays on the current page. Pictures and
        // any other page step back directly.
        if (business_pager.getCurrentItem() > 0) {
            BusinessFragment prevFragment = BusinessFragment.fromInteger(business_pager.getCurrentItem());
            if (prevFragment == BusinessFragment.eTeam) {
                if (businessTeamFragment.isFirstFragment(false)) {
                    MoveToBackFragment();
                }
            } else if (prevFragment == BusinessFragment.eListing) {
                if (businessTypeFragment.isFirstFragment(false)) {
                    MoveToBackFragment();
                }
            } else if (prevFragment == BusinessFragment.ePromo) {
                if (businessPromoFragment.isFirstFragment(false)) {
                    MoveToBackFragment();
                }
            } else if (prevFragment == BusinessFragment.eJob) {
                if (businessJobFragment.isFirstFragment(false)) {
                    MoveToBackFragment();
                }
            } else {
                MoveToBackFragment();
            }
        }
    }

    public void MoveToBackFragment() {
        // A recruitment agency on the job page goes back to pictures, since its tab bar shows no
        // shop or promotion page.
        if (business.businessTypeOption.csOptionID
                .equalsIgnoreCase(Business.BUSINESS_RECRUITMENT_AGENCY) && eBusinessFragment == BusinessFragment.eJob) {
            eBusinessFragment = BusinessFragment.ePicture;
        } else {
            // The default target is the previous position. The branches below replace it with the
            // nearest earlier page whose option flag is set.
            eBusinessFragment = BusinessFragment.fromInteger(business_pager.getCurrentItem() - 1);

            // Worked example: on the job page (5) with isPromotionAdd false and isOptionEnable
            // true, the target is eListing (3). With both flags false, the default ePromo (4) from
            // position 5 minus 1 stays. From eCreated, isJobAdd is checked first, then
            // isPromotionAdd, then isOptionEnable.
            if (business_pager.getCurrentItem() == BusinessFragment.eListing.getValue()) {
                if (business.businessOption.isTeamAdd)
                    eBusinessFragment = BusinessFragment.eTeam;
            } else if (business_pager.getCurrentItem() == BusinessFragment.ePromo.getValue()) {
                if (business.businessOption.isOptionEnable)
                    eBusinessFragment = BusinessFragment.eListing;
                else if (business.businessOption.isTeamAdd)
                    eBusinessFragment = BusinessFragment.eTeam;
            } else if (business_pager.getCurrentItem() == BusinessFragment.eJob.getValue()) {
                if (business.businessOption.isPromotionAdd)
                    eBusinessFragment = BusinessFragment.ePromo;
                else if (business.businessOption.isOptionEnable)
                    eBusinessFragment = BusinessFragment.eListing;
            } else if (business_pager.getCurrentItem() == BusinessFragment.eCreated.getValue()) {
                if (business.businessOption.isJobAdd)
                    eBusinessFragment = BusinessFragment.eJob;
                else if (business.businessOption.isPromotionAdd)
                    eBusinessFragment = BusinessFragment.ePromo;
                else if (business.businessOption.isOptionEnable)
                    eBusinessFragment = BusinessFragment.eListing;
            }
        }
        changePage();
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any action, so a page change does not leave it over the
        // new page.
        CommonMethods.hideSoftKeyboard(myContext);
        int id = v.getId();
        // Resetting here means only the tick branch below sets the flag. Page callbacks fired by
        // other paths then follow normal navigation instead of save-and-close.
        isTickPressed = false;
        switch (id) {
            case R.id.btnTick:
                isTickPressed = true;
                // On basic info and pictures, the tick asks the page to validate and continue. Its
                // onContinueButtonPressed then sees isTickPressed and moves to the created page or
                // saves.
                if (eBusinessFragment == BusinessFragment.eBasic){
                    businessBasicInfoFragment.moveToNextScreen();
                }else if(eBusinessFragment == BusinessFragment.ePicture){
                    if(businessPicturesFragment !=null)
                       businessPicturesFragment.moveToNextScreen();
                } else if(eBusinessFragment != BusinessFragment.eCreated &&business.csMessageText.length() > 0){
                    eBusinessFragment = BusinessFragment.eCreated;
                    changePage();
                } else if(eBusinessFragment == BusinessFragment.eCreated || business.csMessageText.length() < 1){
                    finish();
                }
                break;
            case R.id.btn_back:
                // The back button shares the page-stepping logic with onBackPressed but skips its
                // range check; checkIsFirstFragment does nothing on page 0.
                checkIsFirstFragment();
                break;
            case R.id.btn_basic_info:
                eBusinessFragment = BusinessFragment.eBasic;
                changePage();
                break;
            case R.id.btn_images:
                eBusinessFragment = BusinessFragment.ePicture;
                changePage();
                break;
            case R.id.btn_team:
                eBusinessFragment = BusinessFragment.eTeam;
                changePage();
                break;
            case R.id.btn_shop:
                eBusinessFragment = BusinessFragment.eListing;
                changePage();
                break;
            case R.id.btn_promotion:
                eBusinessFragment = BusinessFragment.ePromo;
                changePage();
                break;
            case R.id.btn_job:
                eBusinessFragment = BusinessFragment.eJob;
                changePage();
                break;
        }
    }

    /**
     * Unlike a plain finish, this reports RESULT_OK to the caller.
     */
    public void BackToPreviousView() {
        setResult(RESULT_OK);
        finish();
    }

    public Fragment loadBasicInfoFragment() {
        businessBasicInfoFragment = new EditBusinessBasicInfoFragment();
        // The page gets the business as it stands when the adapter first builds it; later data
        // comes in through updateScreenData in changePage.
        businessBasicInfoFragment.setInitValues(business);
        businessBasicInfoFragment.setListener(new EditBusinessBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(Business businessObj) {
                business = businessObj;
                // A tick press skips the remaining steps and shows the created page.
                if (isTickPressed) {
                    eBusinessFragment = BusinessFragment.eCreated;
                    changePage();
                } else {
                    // Only Australian recruitment agencies go through the JobAdder step. With a
                    // stored client id, the dialog opens directly; otherwise the user is first
                    // asked whether to use it. Every other business goes straight on to the
                    // pictures page.
                    if (business.addressInfo.csCountry.equalsIgnoreCase("AUS") && business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RECRUITMENT_AGENCY)) {
                        if (business.csJobAdderClientId != null && business.csJobAdderClientId.length() > 0) {
                            jobAdderDialog();
                        } else {
                            alertDialogJobber();
                        }
                    } else {
                        changeFragmentRecruitmentAgency();
                    }
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        // Each page receives the activity's intent extras as its arguments, so pages can read the
        // same csBusinessID.
        businessBasicInfoFragment.setArguments(getIntent().getExtras());
        return businessBasicInfoFragment;
    }

    public Fragment loadBusinessPicturesFragment() {
        businessPicturesFragment = new BusinessPicturesFragment();
        if (business != null)
            businessPicturesFragment.setInitValues(business);
        businessPicturesFragment.setImagePicker(imageVideoPicker);
        businessPicturesFragment.setListener(new BusinessPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(Business businessObj) {
                business = businessObj;
                // Saves first. The pager moves to the created page only when updateBusinessInfo
                // reports success, because eBusinessFragment is set and changePage runs in its onUpdate.
                if (isTickPressed) {
                    updateBusinessInfo();
                } else {
                    CommonMethods.hideSoftKeyboard(myContext);
                    // Both branches lead to the team page when called from pictures, because
                    // MoveToAdditionalNextFragment maps position 1 to eTeam.
                    if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RECRUITMENT_AGENCY)) {
                        eBusinessFragment = BusinessFragment.eTeam;
                        changePage();
                    } else {
                        MoveToAdditionalNextFragment();
                    }
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        businessPicturesFragment.setArguments(getIntent().getExtras());
        return businessPicturesFragment;
    }


    public Fragment loadBusinessTeamFragment() {
        businessTeamFragment = new BusinessTeamFragment();
        // Team pages use the member list shared through business.teamMembers, which the
        // member-list callback may replace after this page is built.
        businessTeamFragment.setInitValues(business);
        businessTeamFragment.setListener(new BusinessTeamFragment.OnFragmentInteractionListener() {
            @Override
            public void changeNextButtonVisibility(boolean isShow) {

            }

            @Override
            public void changeSoftKeyBoardStatus(boolean isHide) {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void onContinueButtonPressed(Business businessObj) {
                // A tick press closes the editor with RESULT_OK from this page.
                if (isTickPressed)
                    BackToPreviousView();
                else {
                    CommonMethods.hideSoftKeyboard(myContext);

                    business = businessObj;
                    // A recruitment agency skips from team to jobs, because its tab bar hides
                    // listing and promotion; other businesses go on to the listing page.
                    if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RECRUITMENT_AGENCY)) {
                        eBusinessFragment = BusinessFragment.eJob;
                        changePage();
                    } else {
                        MoveToAdditionalNextFragment();
                    }
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        businessTeamFragment.setArguments(getIntent().getExtras());
        return businessTeamFragment;
    }

    public Fragment loadBusinessTypeFragment() {
        businessTypeFragment = new BusinessTypeFragment();
        // The true argument is passed to the page along with the shared picker.
        businessTypeFragment.setInitValues(business, true, imageVideoPicker);
        businessTypeFragment.setListener(new BusinessTypeFragment.OnFragmentInteractionListener() {
            @Override
            public void changeNextButtonVisibility(boolean isShow) {

            }

            @Override
            public void onContinueButtonPressed(Business businessObj) {
                business = businessObj;
                // A tick press shows the created page; otherwise navigation goes on to promotion.
                if (isTickPressed) {
                    eBusinessFragment = BusinessFragment.eCreated;
                    changePage();
                } else
                    MoveToAdditionalNextFragment();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        businessTypeFragment.setArguments(getIntent().getExtras());
        return businessTypeFragment;
    }

    public Fragment loadBusinessPromotionFragment() {
        businessPromoFragment = new BusinessPromoFragment();
        businessPromoFragment.setInitValues(business, imageVideoPicker);
        businessPromoFragment.setListener(new BusinessPromoFragment.OnFragmentInteractionListener() {
            // On its first load, the promotion page receives the current business and this
            // activity as context, rather than only the business it was built with.
            @Override
            public void onFragmentFirstLoad() {
                businessPromoFragment.updateScreenData(business, EditBusinessActivity.this);
            }

            @Override
            public void changeNextButtonVisibility(boolean isShow) {

            }

            @Override
            public void onContinueButtonPressed(Business businessObj) {
                business = businessObj;
                // A tick press closes with RESULT_OK; otherwise navigation goes on to the job
                // page.
                if (isTickPressed)
                    BackToPreviousView();
                else {
                    MoveToAdditionalNextFragment();
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        businessPromoFragment.setArguments(getIntent().getExtras());
        return businessPromoFragment;
    }

    public Fragment loadBusinessJobsFragment() {
        businessJobFragment = new BusinessJobFragment();
        // The job page also receives the shared file explorer.
        businessJobFragment.setInitValues(business, true, imageVideoPicker, fileExplorer);
        businessJobFragment.setListener(new BusinessJobFragment.OnFragmentInteractionListener() {
            @Override
            public void changeNextButtonVisibility(boolean isShow) {

            }

            @Override
            public void onContinueButtonPressed(Business businessObj) {
                business = businessObj;
                // The job page is the last editing step. A tick press shows the created page, and
                // a normal continue closes the editor without setting a result.
                if (isTickPressed) {
                    eBusinessFragment = BusinessFragment.eCreated;
                    changePage();
                } else {
                    myContext.finish();
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        businessJobFragment.setArguments(getIntent().getExtras());
        return businessJobFragment;
    }

    public Fragment loadBusinessCreatedFragment() {
        businessCreatedFragment = new BusinessCreatedFragment();
        businessCreatedFragment.setInitValues(business);
        businessCreatedFragment.setListener(new BusinessCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void continueButtonPressed(Business businessObj) {
                business = businessObj;
                // Only a tick press reports RESULT_OK; a normal continue closes without a result.
                if (isTickPressed)
                    BackToPreviousView();
                else {
                    myContext.finish();
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        businessCreatedFragment.setArguments(getIntent().getExtras());
        return businessCreatedFragment;
    }

    public void MoveToAdditionalNextFragment() {
        // Every branch below replaces this first value, so the next page depends only on the
        // current position. From pictures (1) it is team, from team listing, from listing
        // promotion, from promotion job, and from any other position the created page. Unlike the
        // back step, no option flags are checked.
        eBusinessFragment = BusinessFragment.fromInteger(business_pager.getCurrentItem() - 1);
        if (business_pager.getCurrentItem() == BusinessFragment.ePicture.getValue()) {
            eBusinessFragment = BusinessFragment.eTeam;
        } else if (business_pager.getCurrentItem() == BusinessFragment.eTeam.getValue()) {
            eBusinessFragment = BusinessFragment.eListing;
        } else if (business_pager.getCurrentItem() == BusinessFragment.eListing.getValue()) {
            eBusinessFragment = BusinessFragment.ePromo;
        } else if (business_pager.getCurrentItem() == BusinessFragment.ePromo.getValue()) {
            eBusinessFragment = BusinessFragment.eJob;
        } else {
            eBusinessFragment = BusinessFragment.eCreated;
        }
        changePage();
    }

    public void changePage() {
        if(eBusinessFragment == BusinessFragment.eBasic){
            // The back button is hidden on the first page, where checkIsFirstFragment would do
            // nothing.
            btn_back.setVisibility(View.GONE);
        } else {
            btn_back.setVisibility(View.VISIBLE);
        }
        // The pager moves first with a smooth scroll; the tab icons and the page's data update
        // right after in the same call.
        business_pager.setCurrentItem(eBusinessFragment.getValue(), true);
        // Every tab is reset to its "off" icon, so only the branch below that matches
        // eBusinessFragment turns one "on".
        btn_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btn_images.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));
        btn_team.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.team_off, myContext));
        btn_shop.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.shop_off, myContext));
        btn_promotion.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_off, myContext));
        btn_job.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_off, myContext));


        // The team tab is shown in both cases; only shop and promotion depend on the
        // recruitment-agency type.
        if (business.businessTypeOption != null && business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RECRUITMENT_AGENCY)) {
            btn_team_layout.setVisibility(View.VISIBLE);
            btn_shop_layout.setVisibility(View.GONE);
            btn_promotion_layout.setVisibility(View.GONE);
        } else {
            btn_team_layout.setVisibility(View.VISIBLE);
            btn_shop_layout.setVisibility(View.VISIBLE);
            btn_promotion_layout.setVisibility(View.VISIBLE);
        }

        // Only the page being shown gets updateScreenData with the current business. The created
        // page has no tab icon to highlight.
        if (eBusinessFragment == BusinessFragment.eBasic) {
            if (business != null)
                businessBasicInfoFragment.updateScreenData(business);
            btn_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.ePicture) {
            if (business != null)
                businessPicturesFragment.updateScreenData(business, true);
            btn_images.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.eTeam) {
            businessTeamFragment.updateScreenData(business);
            btn_team.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.team_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.eListing) {
            businessTypeFragment.updateScreenData(business);
            btn_shop.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.shop_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.ePromo) {
            businessPromoFragment.updateScreenData(business);
            btn_promotion.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.eJob) {
            businessJobFragment.updateScreenData(business);
            btn_job.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_on, myContext));
        } else if (eBusinessFragment == BusinessFragment.eCreated) {
            businessCreatedFragment.updateScreenData(business);
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only for a position whose fragment is not already in the
     * FragmentManager. This is why onCreate removes restored fragments: otherwise the load
     * methods, and the page fields they set, would be skipped.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            BusinessFragment businessFragment = BusinessFragment.values()[position];
            switch (businessFragment) {
                case eBasic:
                    return loadBasicInfoFragment();
                case ePicture:
                    return loadBusinessPicturesFragment();
                case eTeam:
                    return loadBusinessTeamFragment();
                case eListing:
                    return loadBusinessTypeFragment();
                case ePromo:
                    return loadBusinessPromotionFragment();
                case eJob:
                    return loadBusinessJobsFragment();
                case eCreated:
                    return loadBusinessCreatedFragment();
            }
            return null;
        }

        @Override
        public int getCount() {
            // Matches the seven BusinessFragment values; a larger count would make
            // values()[position] throw.
            return 7;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    public void TakePhotoPermission() {
        // Each step either requests its permission and returns, or moves on to the next step.
        // onRequestPermissionsResult resumes the chain after the system dialog.
        if (!PermissionUtils.checkCameraPermission(myContext)) {
            PermissionUtils.requestCameraPermission(myContext);
        } else {
            PickPhotoPermission();
        }
    }

    public void PickPhotoPermission() {
        if (!PermissionUtils.checkMediaPermission(myContext)) {
            PermissionUtils.requestMediaPermission(myContext);
        } else {
            // Storage is requested only below Android 13; on newer builds, media permission ends
            // the chain.
            if (CommonMethods.isBuildBelowAndroid13()) {
                TakeStoragePermission();
            } else {
                showPermissionPopup();
            }
        }
    }

    public void TakeStoragePermission() {
        if (!PermissionUtils.checkStoragePermission(myContext)) {
            PermissionUtils.requestStoragePermission(myContext);
        } else {
            showPermissionPopup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code resumes the chain at the step after the one that was asked.
        // grantResults is not read, so the chain goes on whether or not the permission was
        // granted.
        switch (requestCode) {
            case 541:
                PickPhotoPermission();
                break;
            case 546:
                if (CommonMethods.isBuildBelowAndroid13()) {
                    TakeStoragePermission();
                } else {
                    showPermissionPopup();
                }
                break;
            case 542:
                showPermissionPopup();
                break;
        }
    }

    public void showPermissionPopup() {
        // The names listed match the permissions asked in the chain; STORAGE is added only on
        // builds where TakeStoragePermission runs.
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add("CAMERA");
        permissionList.add("MEDIA");
        if (CommonMethods.isBuildBelowAndroid13()) {
            permissionList.add("STORAGE");
        }

        PermissionUtils.showDeniedMessage(permissionList, myContext, new BasicResponse() {
            @Override
            public void onFail(String mes) {

            }

            @Override
            public void onSuccess() {
            }
        });
    }

    void getMembersList() {
        MyTeamMemberList memberList = new MyTeamMemberList(myContext);
        memberList.setListener(new MyTeamMemberList.MyListingListener() {
            @Override
            public void onGetMyList(ArrayList<TeamMember> myTeamMember) {
                // The callback replaces the list object instead of filling it, so the new list is
                // assigned again to the current business here, as onUpdate does.
                teamMembers = myTeamMember;
                business.teamMembers = teamMembers;
            }
        });
        // Requests the members of this business as a business-sourced list; the callback above
        // runs when the list arrives.
        memberList.getTeamMemberList(csBusinessID, CommonEnum.SourceItemType.eBusiness, false);
    }

    @Override
    public void onGetGeoLocation(JSONObject Location) {

    }

    @Override
    public void onGetGeoLocationFailed(String Error) {

    }

    /**
     * The Yes button opens the JobAdder dialog. The No button skips to the next step through
     * changeFragmentRecruitmentAgency.
     */
    public void alertDialogJobber() {
        new AlertDialog.Builder(myContext)
                .setMessage(getResources().getString(R.string.id_use_job_alert_msg))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        jobAdderDialog();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        changeFragmentRecruitmentAgency();
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The dialog is built with the listing id and its stored JobAdder client id.
     */
    public void jobAdderDialog() {
        JobAdderDialog dialogNew = new JobAdderDialog(myContext, business.csId);
        dialogNew.setOnChangeListener(new JobAdderDialog.OnChangeListener() {
            @Override
            public void onSkip() {
                changeFragmentRecruitmentAgency();
            }

            @Override
            public void onSubmit() {
                changeFragmentRecruitmentAgency();
            }

            // A retryable failure opens a fresh dialog; any other outcome moves on, just like skip
            // and submit.
            @Override
            public void onFailed(boolean isRetry) {
                if (isRetry) {
                    jobAdderDialog();
                } else {
                    changeFragmentRecruitmentAgency();
                }
            }
        });
        // The dialog cannot be dismissed by tapping outside it, so the flow goes on only through
        // one of its three callbacks.
        dialogNew.setCancelable(false);
        dialogNew.setJobAdderId(business.csJobAdderClientId);
        dialogNew.show();
    }

    public void changeFragmentRecruitmentAgency() {
        // After the basic-info and JobAdder steps, a tick press closes with RESULT_OK; otherwise
        // the next page is pictures, for every business type.
        if (isTickPressed) {
            BackToPreviousView();
        } else {
            CommonMethods.hideSoftKeyboard(myContext);
            eBusinessFragment = BusinessFragment.ePicture;
            changePage();
        }
    }

    /**
     * Sends the edited business. On success it moves to the created page. On error nothing
     * changes and the user stays on the current page.
     */
    public void updateBusinessInfo() {
        // The request sends the business as the pictures page last returned it, since its callback
        // assigns business just before calling this method.
        AddEditBusiness addEditBusiness = new AddEditBusiness(this, business);
        addEditBusiness.setListener(new AddEditBusiness.AddEditInfoListener() {
            @Override
            public void onUpdate(Business businessObj) {
                eBusinessFragment = BusinessFragment.eCreated;
                changePage();
            }

            @Override
            public void onError(String Error) {
            }
        });
        addEditBusiness.EditInfo();
    }
}
