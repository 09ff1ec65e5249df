/*
 * Shows one business listing. The id from the launching intent is loaded through AddEditBusiness,
 * and its onUpdate callback first fills the header, gallery, contact and activity bars through
 * UpdateView and only then attaches the tab pager adapter, so every tab fragment is built from the
 * loaded Business. Five tabs map to pager positions through ManageFragment; tab clicks set
 * eManageFragment, and changePage moves the pager and refreshes the chosen fragment. Several
 * parties replace the shared business field or change its flags: the load, fragment update
 * callbacks and like or bookmark toggles. Those flags go back to the caller when the screen
 * closes, and returning from the editor reloads everything.
 */
package com.ixsavel.workapp_v2.listing.business.view_business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.messenger.ShareToMessengerParamsBuilder;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.Logger;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.home.views.LockableScrollView;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewActivityBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewContactBar;
import com.ixsavel.workapp_v2.listing.CommonViews.ViewGalleryLayout;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.business.AddEditBusiness;
import com.ixsavel.workapp_v2.listing.business.Business;
import com.ixsavel.workapp_v2.listing.business.edit_business.EditBusinessActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import org.json.JSONObject;

/**
 * The activity is the click listener for the header buttons and the address. The geo location
 * callbacks it implements are left empty.
 */
public class ViewBusinessActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener {
    /**
     * Read from the "csBusinessID" extra in onCreate. getBusinessListing requests nothing while
     * this is null or empty, and onBackPressed returns it to the caller as "id".
     */
    public String csBusinessId = "";
    View activityLayout = null;
    View viewContactLayout = null;
    ImageView bottomSearchImage;
    /**
     * Each fragment field holds the instance most recently created by the pager adapter and stays
     * null until the adapter asks for that tab, which is why changePage and the scroll listener
     * null-check them before pushing data in.
     */
    BusinessAboutFragment businessAboutFragment = null;

    ProductListFragment productListFragment = null;
    AutoListFragment autoListFragment = null;
    PropertyListFragment propertyListFragment = null;
    PromotionListFragment promotionListFragment = null;
    JobListFragment jobListFragment = null;
    ClassifiedListFragment classifiedListFragment = null;
    ImageView backImage;
    /**
     * Tab identifiers whose values equal the pager positions 0 to 4. The adapter indexes values()
     * by position, so the declaration order has to stay in step with these numbers.
     */
    public enum ManageFragment {
        eAboutUs(0), eShop(1), ePromotion(2), eJob(3), eClassified(4);

        private final int value;

        ManageFragment(int value) {
            this.value = value;
        }

        /**
         * Maps a pager position back to a tab. Any value outside 0 to 4, for example 7 or -1,
         * falls back to eAboutUs instead of failing.
         */
        public static ManageFragment fromInteger(int x) {
            switch (x) {
                case 0:
                    return eAboutUs;
                case 1:
                    return eShop;
                case 2:
                    return ePromotion;
                case 3:
                    return eJob;
                case 4:
                    return eClassified;

            }
            return eAboutUs;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * Created anew after every successful load, once UpdateView has run, so getItem reads the
     * business type of the freshly loaded listing.
     */
    SectionsPagerAdapter mSectionsPagerAdapter;
    BottomNavigationBar bottomNavigationBar  = null;
    /**
     * The selected tab. It starts on the about page and is changed only by tab clicks in onClick;
     * changePage and changeButtonsSelection read it.
     */
    ManageFragment eManageFragment = ManageFragment.eAboutUs;

    DrawerLayout drawer;
    View menu_navigation;
    MenuNavigationPanel menuNavigationPanel;

    View navigation;
    ViewActivityBar viewActivityBar;
    ViewContactBar viewContactBar;
    ViewGalleryLayout viewGalleryLayout;

    /**
     * Alias of this activity, assigned first in init so the bars, helpers and dialogs created
     * afterwards all receive it.
     */
    ViewBusinessActivity myContext;
    /**
     * Starts as an empty Business in init and is then replaced by the loaded listing or by
     * fragments reporting updates. onBackPressed reads isLiked and isBookmarked from whichever
     * object is current at that moment.
     */
    Business business;
    xRefTable xRefTableObject;

    ImageView btnAbout, btnShop, btnPromotion, btnJob, btnClassified;
    TextView textAbout, textShop, textPromotion, textJob, textClassified, textTitle, textLastUpdate, textAddress;
    private String csAddress;

    CustomViewPager view_pager;
    private View aboutLayout;
    private View shopLayout;
    private View promotionLayout;
    private View jobLayout;
    private View classifiedLayout;
    /**
     * Created by shareFacebook. onActivityResult forwards share results only while it is non-null,
     * so results arriving before any share are ignored.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;
    LinearLayout editLayout, btnEdit;
    /**
     * Outer scroll view around the pager. init wires its bottom-reached event, and setPagerSize
     * may scroll it after resizing the pager.
     */
    private LockableScrollView scrollView;
    /**
     * Panel toggled by the more-options button. onResume and every click handled by onClick hide
     * it again.
     */
    private View listingTabView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_business_v4);
        // The intent has to carry extras. The id is read before init because init immediately
        // starts the listing load with it.
        csBusinessId = getIntent().getExtras().getString("csBusinessID");

        // After recreation the fragment manager brings back pager fragments without the listeners
        // and data the load methods attach. Each one found in the pager container is therefore
        // removed synchronously with commitNow until none is left, before a new adapter adds fresh
        // instances.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.businessViewPager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        init();
        // Sets drawer and menu_navigation, which onBackPressed and the bottom bar's menu callback
        // dereference.
        MenuNavigationInit();
    }

    public void init() {
        myContext = this;

        bottomSearchImage = (ImageView)findViewById(R.id.bottom_search_icon);
        backImage = findViewById(R.id.btn_back);
        btnAbout = findViewById(R.id.btnAbout);
        btnShop = findViewById(R.id.btnShop);
        btnPromotion = findViewById(R.id.btnPromotion);
        btnJob = findViewById(R.id.btnJob);
        btnClassified = findViewById(R.id.btnClassified);
        textTitle = findViewById(R.id.textBusinessTitle);
        textLastUpdate = findViewById(R.id.textLastUpdate);
        textAddress = findViewById(R.id.textAddress);
        textAddress.setOnClickListener(this);
        textAbout = findViewById(R.id.textAbout);
        textShop = findViewById(R.id.textShop);
        textPromotion = findViewById(R.id.textPromotion);
        textJob = findViewById(R.id.textJob);
        textClassified = findViewById(R.id.textClassified);
        editLayout = findViewById(R.id.editLayout);
        btnEdit = findViewById(R.id.btnEdit);
        aboutLayout = findViewById(R.id.aboutLayout);
        shopLayout = findViewById(R.id.shopLayout);
        promotionLayout = findViewById(R.id.promotionLayout);
        jobLayout = findViewById(R.id.jobLayout);
        classifiedLayout = findViewById(R.id.classifiedLayout);

        view_pager = (CustomViewPager) findViewById(R.id.businessViewPager);

        scrollView =(LockableScrollView) findViewById(R.id.scrollView);

        listingTabView = findViewById(R.id.viewBusinessFragment);
        // Placeholder so listeners and onBackPressed have an object to read before the load
        // completes. getBusinessListing writes the requested id into it.
        business = new Business();

        btnEdit.setOnClickListener(this);

        backImage.setOnClickListener(this);

        btnAbout.setOnClickListener(this);
        btnShop.setOnClickListener(this);
        btnPromotion.setOnClickListener(this);
        btnJob.setOnClickListener(this);
        btnClassified.setOnClickListener(this);

        // Title, address and last-update texts start empty and are filled by UpdateView once data
        // arrives.
        resetTextViews();

        initGalleryBar();

        initListingActivityBar();

        initContactLayoutBar();

        // The cross-reference table gets an empty listener here; shareFacebook later calls its
        // static getLogoURL for the share image.
        xRefTableObject = new xRefTable(myContext);
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject object) {

            }
        });

        // Starts the listing load. Until onUpdate runs, the pager has no adapter, so no tab
        // fragment exists yet.
        getBusinessListing();
        scrollView.setScrollListener(new LockableScrollView.ScrollListener() {

            @Override
            public void onVerticallScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }

            @Override
            public void onBottomRached() {
                Log.e("viewBussinessActivity", "onBottomRached: ");
                // Only the auto list fragment is told when the scroll view reaches its bottom, and
                // only while its isVisible flag is set. Every other tab ignores this event.
                if(autoListFragment!=null && autoListFragment.isVisible){
                    autoListFragment.onBottomReached();
                }
            }
        });
    }

    public void getBusinessListing() {
        // Nothing is requested when no id was passed, which leaves the screen with cleared texts
        // and an empty pager.
        if(csBusinessId != null && csBusinessId.length() > 0) {
            business.csId = csBusinessId;
            // The request wraps the current business, whose csId was just set. The same path runs
            // again from onActivityResult after an edit.
            AddEditBusiness addEditBusiness = new AddEditBusiness(myContext, business);
            addEditBusiness.setListener(new AddEditBusiness.AddEditInfoListener() {
                @Override
                public void onUpdate(Business listingbase) {
                    // The returned object replaces the placeholder before UpdateView reads it. The
                    // adapter is built afterwards so the shop page chooses its fragment from the
                    // new business type.
                    business = listingbase;
                    UpdateView();

                    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
                    view_pager.setAdapter(mSectionsPagerAdapter);
                }

                @Override
                public void onError(String message) {
                    // Any load error shows its message in a light dialog. The OK button cancels
                    // the dialog and closes the activity, leaving no empty listing on screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
                    builder.setMessage(message);
                    builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });

                    builder.show();
                 }
            });
            addEditBusiness.getBusinessView();
        }
    }

    public void resetTextViews() {
        textLastUpdate.setText("");
        textAddress.setText("");
        textTitle.setText("");
    }

    @Override
    public void onBackPressed() {
        // An open side menu is closed first, so leaving the screen takes a second press.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            // The result carries the id and the current like and bookmark flags, which the
            // activity bar listener keeps up to date while the screen is open.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("id", csBusinessId);
            returnIntent.putExtra("isLiked", business.isLiked);
            returnIntent.putExtra("isBookMarked", business.isBookmarked);
            setResult(RESULT_OK, returnIntent);

            super.onBackPressed();
        }
    }

    /**
     * Called from every onResume, so the bottom bar is bound to this screen's navigation view each
     * time it returns to the front. onPause and onDestroy unregister its receiver.
     */
    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        // Marks the search button as selected and turns off the save requirement, so the save
        // callback below has nothing to do.
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eSearch);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions eButton) {

            }

            @Override
            public void onMenuClick() {
                // The menu button toggles the drawer. Because the drawer is locked closed, this is
                // the only way to open it.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
        });
    }

    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed so swipes cannot open the drawer, while openDrawer and closeDrawer still
        // work from code.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        // Tags menu actions with the same event name that UpdateView passes to the contact bar.
        menuNavigationPanel.setEventName("VIEW_BUSINESS_PROFILE");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void initGalleryBar() {
        viewGalleryLayout = new ViewGalleryLayout(myContext);
        View galleryLayout = findViewById(R.id.viewGalleryLayout);
        // The gallery gets the support fragment manager here; its images, logo and rating are
        // filled later by UpdateView.
        viewGalleryLayout.ViewGalleryLayoutInit(galleryLayout, getSupportFragmentManager());
    }

    public void initListingActivityBar() {
        LayoutInflater mInflater = (LayoutInflater) myContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        viewActivityBar = new ViewActivityBar(myContext, mInflater);
        activityLayout = findViewById(R.id.activityLayout);
        viewActivityBar.ViewActivityBarInit(activityLayout);
        viewActivityBar.setListener(new ViewActivityBar.ViewListingActivityListener() {
            @Override
            public void onLiked(boolean liked) {
                // Writes straight into the current business so onBackPressed reports the new
                // state. A later reload replaces the object and, with it, these flags.
                business.isLiked = liked;
            }

            @Override
            public void onBookmark(boolean bookmarked) {
                business.isBookmarked = bookmarked;
            }

            @Override
            public void onFacebook(String url, String title, String summery, String description, String imageUrl, boolean isEditPerm) {
                // The summary is passed as shareFacebook's third argument, which becomes the share
                // hashtag.
                shareFacebook(url, title, summery);
            }

            @Override
            public void onFacebookMessage(String url) {
                // Shares a bundled drawable addressed by an android.resource URI as a PNG image,
                // using request code 1001.
                ShareToMessengerParamsBuilder builder = ShareToMessengerParams.newBuilder(
                        Uri.parse("android.resource://"+myContext.getPackageName()+"/drawable/workapp_share_message"), "image/png");
                MessengerUtils.shareToMessenger(myContext, 1001, builder.build());
            }

            @Override
            public void onMoreOptionsClicked() {
                Log.d(TAG, "onMoreOptionsClicked: ");
                showHideListingItems();
            }
        });

    }

    private  void showHideListingItems(){
        // If none of hasListing, hasPromotion, hasJob, hasClassified, hasProducts, hasAutos,
        // has_rv, hasRealEstates, hasEvents or hasTasks is set, the panel is forced hidden.
        // Otherwise each call flips it between shown and hidden.
        if (!business.hasListing && !business.hasPromotion && !business.hasJob && !business.hasClassified
                && (!business.hasProducts) && (!business.hasAutos) && (!business.has_rv)
                && (!business.hasRealEstates) && (!business.hasEvents) && (!business.hasTasks)) {
            listingTabView.setVisibility(View.GONE);
        }
        else {
            if (listingTabView.getVisibility()!=View.VISIBLE){
                listingTabView.setVisibility(View.VISIBLE);
            }else {
                listingTabView.setVisibility(View.GONE);
            }

        }
    }

    public void initContactLayoutBar() {
        viewContactBar = new ViewContactBar(myContext);
        viewContactLayout = findViewById(R.id.viewContactLayout);
        // The contact bar is only bound here. UpdateView fills it for visitors and hides its
        // layout for owners and editors.
        viewContactBar.ViewContactBarInit(viewContactLayout);
    }

    @Override
    public void onClick(View v) {
        // Every click handled here hides the more-options panel first, so picking a tab, opening
        // the address dialog or going back also closes it.
        listingTabView.setVisibility(View.GONE);
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            // Each tab case covers its layout, label and icon ids. Every one of them sets
            // eManageFragment and lets changePage move the pager and restyle the tab strip.
            case R.id.aboutLayout:
            case R.id.textAbout:
            case R.id.btnAbout:
                eManageFragment = ManageFragment.eAboutUs;
                changePage();
                break;

            case R.id.promotionLayout:
            case R.id.textPromotion:
            case R.id.btnPromotion:
                eManageFragment = ManageFragment.ePromotion;
                changePage();
                break;

            case R.id.jobLayout:
            case R.id.textJob:
            case R.id.btnJob:
                eManageFragment = ManageFragment.eJob;
                changePage();
                break;

            case R.id.classifiedLayout:
            case R.id.classifiedText:
            case R.id.btnClassified:
                eManageFragment = ManageFragment.eClassified;
                changePage();
                break;

            case R.id.textAddress:
                // Nothing happens before an address has loaded. Otherwise the dialog wording
                // depends on whether the street may be shown or the viewer may edit the listing.
                if (business.addressInfo == null) {
                    break;
                }
                dialogAlert(CommonMethods.isShowStreetAddress(business.addressInfo) || business.isEditing_allowed);
                break;

            case R.id.shopLayout:
            case R.id.textShop:
            case R.id.btnShop:
                eManageFragment = ManageFragment.eShop;
                changePage();
                break;
            case R.id.btnEdit:
                // Opens the editor for the loaded id. The request code INTENT_EDIT_LISTING makes
                // onActivityResult reload the listing when the editor returns.
                Intent editIntent = new Intent(myContext, EditBusinessActivity.class);
                editIntent.putExtra("csBusinessID", business.csId);
                myContext.startActivityForResult(editIntent, AppConstants.INTENT_EDIT_LISTING);
                break;
        }
    }

    /**
     * Runs after every successful load and copies the business into the title, address, contact or
     * edit area, gallery, rating, update date, tab strip and activity bar. Tab layouts are only
     * ever set to GONE here.
     */
    public void UpdateView() {
        textTitle.setText(business.csName);
        // The formatted address is kept in csAddress, where dialogAlert uses it as the map query,
        // and is shown underlined.
        csAddress = CommonMethods.getFormattedAddress(business.addressInfo);
        SpannableString content = CommonMethods.getUnderlineString(business.addressInfo, csAddress);
        textAddress.setText(content);
        // Visitors are viewers whose user id differs from the owner id and who are neither flagged
        // as owner nor allowed to edit; they get the filled contact bar. Everyone else sees the
        // edit button instead of the contact layout.
        if (!business.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) && !business.isOwner && !business.isEditing_allowed) {
            viewContactBar.updateContactInfo(business.contactInfos, business.contactInfo,
                    business.isSameCountry, business.csTrackingID,
                    "VIEW_BUSINESS_PROFILE", business.csId, business.csName, ListingOptions.getBusinessOption(myContext), business.csOwnerID);
            viewContactBar.setSubject(business.csName);
            viewContactBar.groupImagesForEnquiry(business.mediaInfoList);
        } else {
            viewContactLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
        }
        viewGalleryLayout.setLogoListenerForBusinessListingsOnly();
        viewGalleryLayout.updateGalleryView(business.businessLogo, business.mediaInfoList, "", business.averageRating, null);
        // The rating click is set up only for an average rating above zero, so a listing rated 0
        // shows stars without a rating link.
        if (business.averageRating > 0) {
            viewGalleryLayout.updateRatingClick(business.csId, ListingOptions.getBusinessOption(myContext).csOptionID);
        }
        textLastUpdate.setText(CommonMethods.getLastRefreshedDate(business.updateDate, myContext));

        if (businessAboutFragment != null) {
            businessAboutFragment.updateScreenData(business.csDescription);
        }
        // Each optional tab is hidden when its own flag is false; for example, hasJob false
        // removes the job tab.
        if (!business.hasListing) {
            shopLayout.setVisibility(View.GONE);
        }
        if (!business.hasPromotion) {
            promotionLayout.setVisibility(View.GONE);
        }
        if (!business.hasJob) {
            jobLayout.setVisibility(View.GONE);
        }
        if (!business.hasClassified) {
            classifiedLayout.setVisibility(View.GONE);
        }

        // The shop tab is also hidden when the type's content flag is false: hasProducts for
        // BUSINESS_DIGITAL_SHOP or BUSINESS_OTHER, hasAutos for BUSINESS_AUTO, has_rv for
        // BUSINESS_RV_AUTO and hasRealEstates for BUSINESS_REAL_ESTATE. Other types keep it unless
        // hasListing already hid it.
        if (business.businessTypeOption != null) {
            if ((business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_DIGITAL_SHOP) ||
                    business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_OTHER)) && business.hasProducts == false) {
                shopLayout.setVisibility(View.GONE);
            } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_AUTO) && business.hasAutos == false) {
                shopLayout.setVisibility(View.GONE);
            } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RV_AUTO) && business.has_rv == false) {
                shopLayout.setVisibility(View.GONE);
            } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_REAL_ESTATE) && business.hasRealEstates == false) {
                shopLayout.setVisibility(View.GONE);
            }
        }
        if (business.businessTypeOption != null) {
            // The shop label follows the same type ids. A type matching none of them keeps the
            // label set in the layout.
            if ((business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_DIGITAL_SHOP) ||
                    business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_OTHER))) {
                textShop.setText(getResources().getString(R.string.id_products));
            } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_AUTO)) {
                textShop.setText(getResources().getString(R.string.id_auto));
            } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RV_AUTO)) {
                textShop.setText(getResources().getString(R.string.id_rv));
            } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_REAL_ESTATE)) {
                textShop.setText(getResources().getString(R.string.id_real_estate));
            }
        }
        // The more-options button is shown when hasPromotion, hasJob or hasClassified is set, or
        // failing those when any product, auto, has_rv, real estate, event or task flag is set.
        // hasListing alone does not count here, although showHideListingItems checks it.
        if (!business.hasPromotion && !business.hasJob && !business.hasClassified) {
            if ((!business.hasProducts) && (!business.hasAutos) && (!business.has_rv)
                    && (!business.hasRealEstates) && (!business.hasEvents) && (!business.hasTasks)){
                Log.d("Testing", "UpdateView: false");
                viewActivityBar.showHideMoreOptionView(false);
            }else {
                Log.d("Testing", "UpdateView: true");
                viewActivityBar.showHideMoreOptionView(true);
            }

        }
        else {
            Log.d("Testing", "UpdateView: true");
            viewActivityBar.showHideMoreOptionView(true);
        }
        // The activity bar receives like, bookmark and ownership state, the total likes and the
        // share URL; its later toggles write back into business.
        viewActivityBar.updateListingActivityInfo(business.isBookmarked, business.isLiked, business.isOwner, business.isEditing_allowed,
                business.totalLikes, business.csId, business.csName,
                ListingOptions.getBusinessOption(myContext).csOptionID, business.csShareURL, business.csTrackingID);
        // The call permission check runs after every load, including reloads after an edit.
        CallPermission();

        // The under-review banner is only ever made visible, so it stays shown once any load
        // reports that status.
        if (business.eStatus.equals(CommonMethods.ListingStatus.eUnderReview)) (findViewById(R.id.statusLayout)).setVisibility(View.VISIBLE);
    }

    public void CallPermission() {
        String permission = android.Manifest.permission.CALL_PHONE;

        // Nothing is requested when the permission is already granted. Request code 100 is the one
        // onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(myContext, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(myContext,
                    new String[]{permission},
                    100
            );
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
        if (listingTabView!=null){
            listingTabView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(bottomNavigationBar != null) {
            bottomNavigationBar.unRegisterBroadCastReciver();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 100: {
                // A grant needs no further step. An empty result array or a denial leads to the
                // popup.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    showPermissionPopup();
                }
                break;
            }
        }
    }

    public void showPermissionPopup() {
        String permission = android.Manifest.permission.CALL_PHONE;

        String deniedPermissions = "";
        // The label is added only when the permission is still denied and the platform no longer
        // wants a rationale shown, so an ordinary first denial produces no popup.
        if ((ContextCompat.checkSelfPermission(myContext, permission) != PackageManager.PERMISSION_GRANTED) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(myContext, permission)) {
            deniedPermissions += getResources().getString(R.string.id_telephone) + ", ";
        }

        if (deniedPermissions.length() > 0) {
            // Each denied label is followed by ", " and the last two characters are cut off: the
            // telephone label plus ", " becomes just the label before it is formatted into the
            // denial message.
            deniedPermissions = deniedPermissions.substring(0, deniedPermissions.length() - 2);

            String message = String.format(getResources().getString(R.string.id_permission_denied_msg), deniedPermissions);

            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
            builder.setMessage(message);
            builder.setPositiveButton(getResources().getString(R.string.id_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
    }


    /**
     * Builds the about page from the description. Its height reports reach setPagerSize with equal
     * values, so the pager is resized without any scrolling.
     */
    public Fragment loadBusinessAboutFragment() {
        businessAboutFragment = new BusinessAboutFragment();
        businessAboutFragment.setInitValues(business.csDescription);
        businessAboutFragment.setListener(new BusinessAboutFragment.OnFragmentInteractionListener() {

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void updatedHeight(int nHight) {
                setPagerSize(nHight,nHight);
            }
        });
        // Like every tab fragment, it receives the launching intent's extras as its arguments.
        businessAboutFragment.setArguments(getIntent().getExtras());
        return businessAboutFragment;
    }

    /**
     * Products page for digital shop, other and unknown types. A changed listing it reports
     * replaces the activity's business, which later refreshes and the back result then read.
     */
    public Fragment loadBusinessProductsFragment() {
        productListFragment = new ProductListFragment();
        productListFragment.setInitValues(business);
        productListFragment.setListener(new ProductListFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdateListing(Business listing) {
                business = listing;
            }

            @Override
            public void updatedHeight(int nHight) {
              setPagerSize(nHight,nHight);
            }
        });
        productListFragment.setArguments(getIntent().getExtras());
        return productListFragment;
    }
    /**
     * Autos page for BUSINESS_AUTO and BUSINESS_RV_AUTO. Unlike the other tabs, it reports a
     * separate scroll target, so setPagerSize can resize the pager and then move the outer scroll
     * view.
     */
    public Fragment loadBusinessAutoFragment() {
        autoListFragment = new AutoListFragment();
        autoListFragment.setInitValues(business);
        autoListFragment.setListener(new AutoListFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdateListing(Business listing) {
                business = listing;
            }

            @Override
            public void updatedHeight(int nHight,int nScrollTo) {
                setPagerSize(nHight,nScrollTo);

            }
        });
        autoListFragment.setArguments(getIntent().getExtras());
        return autoListFragment;
    }
    /**
     * Properties page for the real-estate type. It reports updates and heights the same way as the
     * products page.
     */
    public Fragment loadBusinessPropertyFragment(){
        propertyListFragment = new PropertyListFragment();
        propertyListFragment.setInitValues(business);
        propertyListFragment.setListener(new PropertyListFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdateListing(Business listing) {
                business = listing;
            }

            @Override
            public void updatedHeight(int nHight) {
                setPagerSize(nHight,nHight);

            }
        });
        propertyListFragment.setArguments(getIntent().getExtras());
        return propertyListFragment;
    }

    /**
     * Promotions page, also used for the shop position when the business type is unknown.
     */
    public Fragment loadBusinessPromotionFragment() {
        promotionListFragment = new PromotionListFragment();
        promotionListFragment.setInitValues(business);
        promotionListFragment.setListener(new PromotionListFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdateListing(Business listing) {
                business = listing;
            }

            @Override
            public void updatedHeight(int nHight) {
               setPagerSize(nHight,nHight);
            }
        });
        promotionListFragment.setArguments(getIntent().getExtras());
        return promotionListFragment;
    }

    /**
     * Jobs page. Listing updates replace business, and height reports resize the pager without
     * scrolling.
     */
    public Fragment loadBusinessJobFragment() {
        jobListFragment = new JobListFragment();
        jobListFragment.setInitValues(business);
        jobListFragment.setListener(new JobListFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdateListing(Business listing) {
                business = listing;
            }

            @Override
            public void updatedHeight(int nHight) {

                setPagerSize(nHight,nHight);
            }
        });
        jobListFragment.setArguments(getIntent().getExtras());
        return jobListFragment;
    }


    /**
     * Classifieds page, wired the same way as the jobs page.
     */
    public Fragment loadBusinessClassifiedFragment() {
        classifiedListFragment = new ClassifiedListFragment();
        classifiedListFragment.setInitValues(business);
        classifiedListFragment.setListener(new ClassifiedListFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onUpdateListing(Business listing) {
                business = listing;
            }

            @Override
            public void updatedHeight(int nHight) {

               setPagerSize(nHight,nHight);
            }

        });
        classifiedListFragment.setArguments(getIntent().getExtras());
        return classifiedListFragment;
    }

    public void changePage() {
        changeButtonsSelection();
        // The pager position equals the tab value: ePromotion animates to page 2.
        view_pager.setCurrentItem(eManageFragment.getValue(), true);

        // All five icons are reset to their off images before the selected one is switched on, so
        // exactly one icon shows as selected.
        btnAbout.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btnShop.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.shop_off, myContext));
        btnPromotion.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_off, myContext));
        btnJob.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_off, myContext));
        btnClassified.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.classified_off, myContext));

        if (eManageFragment == ManageFragment.eAboutUs) {
            // The about page is refreshed with the description alone; the other pages receive the
            // whole business.
            if (business != null && businessAboutFragment != null){

                businessAboutFragment.updateScreenData(business.csDescription);
            }

            btnAbout.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            textAbout.setVisibility(View.VISIBLE);
        } else if (eManageFragment == ManageFragment.eShop) {
            // The shop refresh picks its fragment with the same type ids as getItem: products for
            // digital shop or other, autos for auto or RV auto, and properties for real estate.
            if (business.businessTypeOption != null) {
                if ((business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_DIGITAL_SHOP) ||
                        business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_OTHER))) {
                    if (productListFragment != null)
                        productListFragment.updateScreenData(business);
                }
                else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_AUTO)
                        || business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RV_AUTO)) {
                    if (autoListFragment != null)
                        autoListFragment.updateScreenData(business);
                }
                else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_REAL_ESTATE)) {
                    if (propertyListFragment != null)
                        propertyListFragment.updateScreenData(business);
                }
            }
            btnShop.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.shop_on, myContext));
            textShop.setVisibility(View.VISIBLE);
        } else if (eManageFragment == ManageFragment.ePromotion) {
            if (promotionListFragment != null)
                promotionListFragment.updateScreenData(business);
            btnPromotion.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
            textPromotion.setVisibility(View.VISIBLE);
        } else if (eManageFragment == ManageFragment.eJob) {
            if (jobListFragment != null)
                jobListFragment.updateScreenData(business);
            btnJob.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.job_on, myContext));
            textJob.setVisibility(View.VISIBLE);
        } else if (eManageFragment == ManageFragment.eClassified) {
            if (classifiedListFragment != null)
                classifiedListFragment.updateScreenData(business);
            btnClassified.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.classified_on, myContext));
            textClassified.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets every label to normal weight and every tab layout to grey1, then marks only the
     * current tab bold on the selection colour.
     */
    private void changeButtonsSelection() {
        textAbout.setTypeface(null, Typeface.NORMAL);
        textShop.setTypeface(null, Typeface.NORMAL);
        textPromotion.setTypeface(null, Typeface.NORMAL);
        textJob.setTypeface(null, Typeface.NORMAL);
        textClassified.setTypeface(null, Typeface.NORMAL);

        aboutLayout.setBackgroundColor(getResources().getColor(R.color.grey1));
        shopLayout.setBackgroundColor(getResources().getColor(R.color.grey1));
        promotionLayout.setBackgroundColor(getResources().getColor(R.color.grey1));
        jobLayout.setBackgroundColor(getResources().getColor(R.color.grey1));
        classifiedLayout.setBackgroundColor(getResources().getColor(R.color.grey1));

        switch (eManageFragment) {
            case eAboutUs:
                textAbout.setTypeface(null, Typeface.BOLD);
                aboutLayout.setBackgroundColor(getResources().getColor(R.color.grey_selction_color));
                break;
            case eShop:
                textShop.setTypeface(null, Typeface.BOLD);
                shopLayout.setBackgroundColor(getResources().getColor(R.color.grey_selction_color));
                break;
            case ePromotion:
                textPromotion.setTypeface(null, Typeface.BOLD);
                promotionLayout.setBackgroundColor(getResources().getColor(R.color.grey_selction_color));
                break;
            case eJob:
                textJob.setTypeface(null, Typeface.BOLD);
                jobLayout.setBackgroundColor(getResources().getColor(R.color.grey_selction_color));
                break;
            case eClassified:
                textClassified.setTypeface(null, Typeface.BOLD);
                classifiedLayout.setBackgroundColor(getResources().getColor(R.color.grey_selction_color));
                break;
        }
    }


    /**
     * Always offers five pages in ManageFragment order. Each getItem call creates a new fragment
     * through a load method, which also replaces the matching field.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions index values() directly, so position 3 yields eJob. getCount keeps
            // positions within 0 to 4.
            ManageFragment manageFragment = ManageFragment.values()[position];
            switch (manageFragment) {
                case eAboutUs:
                    return loadBusinessAboutFragment();

                case eShop:

                    // Without a loaded type the shop page takes the fallback below. Otherwise an
                    // unknown type still falls through to the products page.
                    if (business != null && business.businessTypeOption != null) {
                        if ((business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_DIGITAL_SHOP) ||
                                business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_OTHER))) {

                            return loadBusinessProductsFragment();
                        } else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_AUTO)
                                || business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_RV_AUTO)) {
                               return loadBusinessAutoFragment();
                        }
                        else if (business.businessTypeOption.csOptionID.equalsIgnoreCase(Business.BUSINESS_REAL_ESTATE)){
                            return loadBusinessPropertyFragment();
                        }
                        return loadBusinessProductsFragment();
                    }
                    break ;
                case ePromotion:
                    return loadBusinessPromotionFragment();
                case eJob:
                    return loadBusinessJobFragment();
                case eClassified:
                    return loadBusinessClassifiedFragment();
                default:
                    return null;
            }

            // Without a known business type the shop tab falls back to promotions
            return loadBusinessPromotionFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // No page titles are supplied; the tab strip above the pager is built from its own
            // views.
            return null;
        }
    }

    /**
     * Sets the pager height in pixels to the reported value, so 1800 gives an 1800 px pager. When
     * the target differs, for example height 1800 and target 1200, the outer scroll view moves to
     * y 1200 after a 1500 ms delay; equal values never scroll.
     */
    public void setPagerSize(int nHight,int nScrollTo)
    {
        Logger.errorLog("nHight = "+nHight);
        // The cast requires the pager's parent to be a RelativeLayout.
        ViewGroup.LayoutParams params = (RelativeLayout.LayoutParams) view_pager.getLayoutParams();
        params.height = nHight;
        view_pager.setLayoutParams(params);
        final int moveTo = nScrollTo;
        Log.e("moveTo", "scrollMoveTo: "+moveTo );
        if (nHight!= nScrollTo){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, moveTo);

                }
            },1500);
        }


    }
    /**
     * Creates a fresh callback manager for every share so onActivityResult can forward the dialog
     * result to it. Nothing is shown when the dialog cannot present link content.
     */
    public void shareFacebook(String shareUrl, String shareTitle, String shareHashTag) {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
            }
        });
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareHashtag hashtag = new ShareHashtag.Builder()
                    .setHashtag(shareHashTag)
                    .build();
            String quote_post="";
            // Uses the same ownership test as UpdateView. Owners and editors get the view-profile
            // wording and everyone else the created-profile wording, each filled with the profile
            // label and the business name.
            if (business.csOwnerID.equalsIgnoreCase(AppConstants.appContact.csUserID) || business.isOwner || business.isEditing_allowed) {
                quote_post = String.format(myContext.getResources().getString(R.string.id_share_text_for_view_profile_post), getString(R.string.id_business_profile),business.csName);
            }else {
                quote_post = String.format(myContext.getResources().getString(R.string.id_share_text_for_created_profile_post), getString(R.string.id_business_profile),business.csName);
            }

            // The link is the share URL passed in, while the preview image is the logo URL from
            // xRefTable rather than the business logo.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(shareUrl))
                    .setImageUrl(Uri.parse(xRefTable.getLogoURL(myContext)))
                    .setShareHashtag(hashtag)
                    .setQuote(quote_post)
                    .build();
            shareDialog.show(linkContent);
        }

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results for the two request codes parsed here reach the callback manager only after a
        // share has created it.
        if (requestCode == Integer.parseInt("64206") && callbackManager != null) {
            Log.w("facebook request code", ((Integer) requestCode).toString());
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        } else if (requestCode == Integer.parseInt("64207") && callbackManager != null) {
            Log.w("facebook request code", ((Integer) requestCode).toString());
            callbackManager.onActivityResult(requestCode, resultCode, intent);

        } else if (requestCode == AppConstants.INTENT_EDIT_LISTING) {
            getBusinessListing();
        }
    }

    /**
     * The flag only chooses the message. Confirming opens the map with csAddress either way.
     */
    public void dialogAlert(boolean isFullAddress) {
        String message;
        if(isFullAddress) {
            message = getResources().getString(R.string.id_google_maps_alert_title);
        } else {
            message = getResources().getString(R.string.id_google_maps_street_privacy_alert);
        }

        new AlertDialog.Builder(new ContextThemeWrapper(myContext, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setMessage(message)
                .setPositiveButton(R.string.id_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String placeName = csAddress;
                        // Builds a geo URI at 0,0 whose query is the encoded address followed by
                        // the address again as a bracketed label, and starts whatever app handles
                        // that view action.
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(placeName) + " (" + Uri.encode(placeName + ")")));
                        startActivity(mapIntent);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.id_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Repeats onPause's unregister step. The null check covers a screen destroyed before
        // onResume ever created the bar.
        if(bottomNavigationBar != null) {
            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }

    /**
     * Required by the geo location listener; the screen does nothing with a location result or
     * failure.
     */
    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {

    }

    @Override
    public void onGetGeoLocationFailed(String error) {

    }
}
