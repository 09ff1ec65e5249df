/*
 * Runs a six-page wizard that creates or edits a community. It shows basic info, contact, privacy,
 * pictures, team and a final created page in a ViewPager, and every page's fragment shares one
 * Community object. Each fragment is seeded with the current Community when it is built and hands
 * changes back through listener callbacks. Navigation sets eCommunity and calls changePage, which
 * moves the pager, redraws the header icons and skip/tick buttons, and pushes the Community into
 * that page's fragment. For an existing, non-draft id, moving forward first saves the current
 * section through AddEditCommunity. For a new or draft community, a Timer posts a draft save to
 * the main thread every eight seconds.
 */
package com.ixsavel.workapp_v2.listing.community.add_community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AddressInfo;
import com.ixsavel.classes.ContactInfo;
import com.ixsavel.classes.CustomViewPager;
import com.ixsavel.utils.AppConstants;
import com.ixsavel.utils.BasicResponse;
import com.ixsavel.utils.CommonMethods;
import com.ixsavel.utils.ImageVideoPicker;
import com.ixsavel.utils.MyGeoLocation;
import com.ixsavel.utils.MyInfo;
import com.ixsavel.utils.PermissionUtils;
import com.ixsavel.workapp.BottomNavigationBar;
import com.ixsavel.workapp.R;
import com.ixsavel.workapp_v2.GoogleLoginBaseActivity;
import com.ixsavel.workapp_v2.listing.ListingOptions;
import com.ixsavel.workapp_v2.listing.community.AddEditCommunity;
import com.ixsavel.workapp_v2.listing.community.Community;
import com.ixsavel.workapp_v2.listing.community.view_community.ViewCommunityActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, geolocation and user-info listener interfaces so that one instance
 * receives all of their callbacks; the callbacks and fragments share state through the fields
 * below.
 */
public class AddCommunityActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener {


    private DrawerLayout drawer;

    /**
     * Working copy of the community being edited. Fragment callbacks, server responses and draft
     * reads replace it as a whole, so a reference held elsewhere can go stale.
     */
    private Community community;

    private View navigation, menu_navigation;
    /**
     * Each value equals a pager position in SectionsPagerAdapter.getItem, and getCount returns 6
     * to match. Reordering the values means changing the adapter too.
     */
    public enum CommunityFragment {
        eBasic(0),
        eContact(1),
        ePrivacy(2),
        ePicture(3),
        eTeam(4),
        eCreated(5);

        private final int value;

        CommunityFragment(int value) {
            this.value = value;
        }

        /**
         * A value outside 0..5 falls back to eBasic; for example, fromInteger(7) returns eBasic.
         */
        public static CommunityFragment fromInteger(int x) {
            switch (x) {
                case 0:
                    return eBasic;
                case 1:
                    return eContact;
                case 2:
                    return ePrivacy;
                case 3:
                    return ePicture;
                case 4:
                    return eTeam;
                case 5:
                    return eCreated;
            }
            return eBasic;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The page the activity treats as current. changePage moves the pager to it, and the save
     * callbacks read it to choose the next page.
     */
    CommunityFragment eCommunity = CommunityFragment.eBasic;
    private ImageView btn_back, btn_add_basic_info, btn_add_contact, btn_privacy, btn_add_photo, btn_team;
    private ImageView btnTick;
    private TextView textTitle;
    private TextView text_skip;
    private ViewPager fragment_pager;
    private SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * Set to this in init, so anything that uses it must run after init. The permission chain and
     * MenuNavigationInit in onCreate are called after init for this reason.
     */
    private AddCommunityActivity myContext;
    private xRefTable xRefTableObject;
    /**
     * Latches after the first successful draft response so the bottom bar's draft alert is set
     * only once per activity instance.
     */
    private boolean isDraftAlertDialogUpdate=false;

    /**
     * Filled only when the adapter builds the matching page through the load methods. changePage,
     * getUpdatedData and saveDraft dereference these fields directly, so they rely on the page
     * already having been created.
     */
    private CommunityBasicInfoFragment communityBasicInfoFragment = null;
    private CommunityContactInfoFragment communityContactInfoFragment = null;
    private CommunityPrivacyFragment communityPrivacyFragment = null;
    private CommunityPicturesFragment communityPicturesFragment = null;
    private CommunityTeamFragment communityTeamFragment = null;
    private CommunityCreatedFragment communityCreatedFragment = null;

    /**
     * Section that updateCommunity sends when saving. changePage sets it for pages 0 to 4 and
     * leaves it unchanged on the created page.
     */
    private Community.CommunityOptions communityOption = Community.CommunityOptions.eBasic;
    /**
     * An empty value means a new community. onTimerCancel resets it to empty, so later navigation
     * treats the community as new.
     */
    private String csCommnunityId = "";
    private BottomNavigationBar bottomNavigationBar = null;
    private boolean isDraft = false;

    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_community);

        Bundle extras = getIntent().getExtras();
        // The id comes from the launching intent under "csCommunityID", and the draft flag comes
        // from AppConstants.isDraft.
        csCommnunityId = extras.getString("csCommunityID");
        isDraft = extras.getBoolean(AppConstants.isDraft);

        // On recreation, removes any fragments restored into the pager container so the adapter
        // builds new ones whose listeners point at this instance. Each commitNow removes one
        // fragment at once, and the loop ends when findFragmentById finds none.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.fragment_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // init must come first because it assigns myContext and the views, which
        // MenuNavigationInit and the permission chain use.
        init();
        MenuNavigationInit();
        TakePhotoPermission();

        // A new community is handled as a draft so it gets auto-saved. This runs after init, so
        // init has already taken its new-community branch based on the empty id.
        if (csCommnunityId.length() <= 0) {
            isDraft = true;
        }

        if (isDraft) {
            // The periodic draft save starts only in draft mode, including every new community.
            callDraftApiAfterTime();
        }
    }

    public void navigationBarInit() {
        navigation = (View) findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        // The bottom bar does not require a save here; its menu button toggles the side drawer,
        // and its save-edit callback does nothing.
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions bottomBarOptions) {
            }
        });
    }

    public void MenuNavigationInit() {
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        menu_navigation = (View) findViewById(R.id.menu_navigation_panel);
        // With the drawer locked closed, a swipe cannot open it; only the bottom bar's menu button
        // or the back key changes it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(AddCommunityActivity.this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("MY_HOME");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void init() {
        myContext = this;
        imageVideoPicker = new ImageVideoPicker(AddCommunityActivity.this);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        // Saving is disabled on the pager so it does not restore its own page state, which pairs
        // with the fragment removal in onCreate.
        fragment_pager = (CustomViewPager) findViewById(R.id.fragment_pager);
        fragment_pager.setSaveEnabled(false);
        btn_add_basic_info = (ImageView) findViewById(R.id.btn_add_basic_info);
        btn_add_contact = (ImageView) findViewById(R.id.btn_add_contact);
        btn_privacy = (ImageView) findViewById(R.id.btnPrivacy);
        btn_add_photo = (ImageView) findViewById(R.id.btn_add_photo);
        text_skip = (TextView) findViewById(R.id.text_skip);
        btnTick = (ImageView) findViewById(R.id.btnTick);
        textTitle = (TextView) findViewById(R.id.textTitle);
        btn_team = (ImageView) findViewById(R.id.btn_team);

        btn_back.setOnClickListener(this);
        btn_add_basic_info.setOnClickListener(this);
        btn_add_contact.setOnClickListener(this);
        btn_privacy.setOnClickListener(this);
        btn_add_photo.setOnClickListener(this);
        text_skip.setOnClickListener(this);
        btn_team.setOnClickListener(this);

        community = new Community();

        // Prefills the address and contact from the signed-in user. The email is taken from
        // csUserName, and the contact is copied only when an address exists.
        if (AppConstants.appContact.addressInfo != null) {
            community.addressInfo = AppConstants.appContact.addressInfo;
            ContactInfo contactInfo = new ContactInfo();
            contactInfo.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
            contactInfo.csEmailAddress = AppConstants.appContact.csUserName;
            community.contactInfo = contactInfo;
        }

        // The adapter calls getItem only when the pager needs a fragment for a position, so the
        // fragment fields stay null until their page has been built.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        fragment_pager.setAdapter(sectionsPagerAdapter);

        xRefTableObject = new xRefTable(myContext);
        // Two-step reference-data chain. A community-types response is stored and then triggers
        // the profile-visibility request; a profile-visibility response refreshes the basic page's
        // spinners, when that page exists, and then stores the data.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonObject) {
                if (jsonObject.has(xRefTable.TYPE_COMMUNITY_TYPES)) {
                    xRefTable.updateCommunityType(myContext, jsonObject);
                    populateProfileVisibilityList();
                } else if (jsonObject.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    if (communityBasicInfoFragment != null)
                        communityBasicInfoFragment.updateCommunityTypeSpinners();

                    xRefTable.updateProfileVisibility(myContext, jsonObject);
                }
            }
        });

        // Existing community. The tick button is hidden for drafts, and the stored record is
        // fetched; when it arrives it replaces the working copy, sets the title and returns to the
        // basic page.
        if (csCommnunityId != null && csCommnunityId.length() > 0) {
            if (isDraft) {
                btnTick.setVisibility(View.GONE);
            } else {
                btnTick.setVisibility(View.VISIBLE);
            }
            btnTick.setOnClickListener(this);

            community.csId = csCommnunityId;

            AddEditCommunity addEditCommunity = new AddEditCommunity(myContext, community);
            addEditCommunity.setListener(new AddEditCommunity.AddEditInfoListener() {
                @Override
                public void onUpdate(Community community) {
                    AddCommunityActivity.this.community = community;
                    // The team button is revealed only for the "Organization" type, compared
                    // without regard to case.
                    if (AddCommunityActivity.this.community.communityType.csOptionName.equalsIgnoreCase("Organization")) {
                        btn_team.setVisibility(View.VISIBLE);
                    }
                    textTitle.setText(community.csName);
                    eCommunity = CommunityFragment.eBasic;
                    changePage();

                    if (isDraft) {
                        // For a draft, the loaded name counts as already checked, so saveDraft
                        // does not start a name check until the user changes it.
                        verifiedName = AddCommunityActivity.this.community.csName;
                    }
                }

                @Override
                public void onError(String error) {

                }
            });
            addEditCommunity.getCommunityInfo();
        } else {
            // A new community starts from the user's address with the street address shown.
            // This applies only when appContact.addressInfo is present.
            if (AppConstants.appContact.addressInfo != null) {
                community.addressInfo = AppConstants.appContact.addressInfo;
                community.addressInfo.isShowStreetAddress = true;
            }
        }

        // Starts the reference-data chain. If both lists are cached, it goes straight to
        // refreshing the spinners.
        populateCommunityTypeList();
    }


    public void populateCommunityTypeList() {
        // Fetches community types from the server only when the local cache is not marked as
        // updated; otherwise it moves on to the visibility check.
        if (!xRefTable.isCommunityTypeUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_COMMUNITY_TYPES);
        } else {
            populateProfileVisibilityList();
        }
    }

    public void populateProfileVisibilityList() {
        if (!xRefTable.isProfileVisibilityUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        } else {
            if (communityBasicInfoFragment != null)
                communityBasicInfoFragment.updateCommunityTypeSpinners();
        }
    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any action so it does not stay over the page being
        // switched to.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {

            case R.id.btn_back:
                // Back on the first page leaves the activity; on any other page it steps back one
                // page through checkIsFirstFragment.
                if (eCommunity == CommunityFragment.eBasic) {
                    finish();
                    return;
                }
                checkIsFirstFragment();
                break;

            case R.id.btnTick:
                // On the team page, the tick is handed to the team fragment. Elsewhere, the
                // current page's data is collected and saved with update=true, and the save
                // callback then moves to the created page or finishes.
                if (eCommunity == CommunityFragment.eTeam) {
                    communityTeamFragment.getCurrentItemSelected(true);
                } else {
                    getUpdatedData();
                    saveEditedData(true, eCommunity);
                }
                break;

            case R.id.btn_add_basic_info:
                // Each header icon follows the same rule. An existing, non-draft community can
                // jump to any section. A new or draft one can only go back to an earlier page: on
                // pictures (3), tapping contact (1) moves, but on contact, tapping pictures does
                // nothing.
                if (csCommnunityId != null && csCommnunityId.length() > 0 && !isDraft) {
                    eCommunity = CommunityFragment.eBasic;
                    changePage();
                } else {
                    if (fragment_pager.getCurrentItem() > CommunityFragment.eBasic.getValue()) {
                        eCommunity = CommunityFragment.eBasic;
                        changePage();
                    }
                }
                break;

            case R.id.btn_add_contact:
                if (csCommnunityId != null && csCommnunityId.length() > 0 && !isDraft) {
                    eCommunity = CommunityFragment.eContact;
                    changePage();
                } else {
                    if (fragment_pager.getCurrentItem() > CommunityFragment.eContact.getValue()) {
                        eCommunity = CommunityFragment.eContact;
                        changePage();
                    }
                }
                break;

            case R.id.btnPrivacy:
                if (csCommnunityId != null && csCommnunityId.length() > 0 && !isDraft) {
                    eCommunity = CommunityFragment.ePrivacy;
                    changePage();
                } else {
                    if (fragment_pager.getCurrentItem() > CommunityFragment.ePrivacy.getValue()) {
                        eCommunity = CommunityFragment.ePrivacy;
                        changePage();
                    }
                }
                break;

            case R.id.btn_add_photo:
                if (csCommnunityId != null && csCommnunityId.length() > 0 && !isDraft) {
                    eCommunity = CommunityFragment.ePicture;
                    changePage();
                } else {
                    if (fragment_pager.getCurrentItem() > CommunityFragment.ePicture.getValue()) {
                        eCommunity = CommunityFragment.ePicture;
                        changePage();
                    }
                }
                break;

            case R.id.btn_team:
                if (csCommnunityId != null && csCommnunityId.length() > 0 && !isDraft) {
                    eCommunity = CommunityFragment.eTeam;
                    changePage();
                } else {
                    if (fragment_pager.getCurrentItem() > CommunityFragment.eTeam.getValue()) {
                        eCommunity = CommunityFragment.eTeam;
                        changePage();
                    }
                }
                break;

            case R.id.text_skip:
                // Skip is shown only on the pictures and team pages of a new or draft community.
                // On the team page it goes to the team fragment with false; otherwise the pictures
                // fragment advances with true.
                if (eCommunity == CommunityFragment.eTeam) {
                    communityTeamFragment.getCurrentItemSelected(false);
                } else {
                    communityPicturesFragment.moveToNextScreen(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {
        try {
            if (jsonObject.has("location")) {
                JSONObject inObj = jsonObject.getJSONObject("location");
                String COUNTRY_NAME = inObj.getString("countryname");
                inObj.getString("statename");
                String CITY = inObj.getString("city");
                inObj.getString("formatted_address");

                String address = (CITY + ", " + COUNTRY_NAME);

                String latitude = String.valueOf(AppConstants.latitude);
                String longitude = String.valueOf(AppConstants.longitude);
                AddressInfo addressInformation = new AddressInfo(latitude, longitude, "", address, true);
                community.addressInfo = addressInformation;
            } else if (jsonObject.has("Error")) {
                jsonObject.getString("code");
                CommonMethods.showMessageBox("", jsonObject.getString("Error"), myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }
    }

    @Override
    public void onGetGeoLocationFailed(String message) {
        // An empty failure message is not shown.
        if (message.length() > 0) {
            CommonMethods.showMessageBox("", message, myContext);
        }
    }

    @Override
    public void onGetMyData(JSONObject jsonObject) {
        // Each getString throws when its key is missing, which stops the remaining reads; the
        // exception is only printed.
        try {
            if (jsonObject.has("CountryId")) {
                jsonObject.getString("CountryId");
            }
            jsonObject.getString("UserPhoneNo");
            jsonObject.getString("UserStreetAddress");
            jsonObject.getString("UserAddress");
            jsonObject.getString("Userlatitude");
            jsonObject.getString("Userlongitude");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBackPressed() {

        // Back closes an open drawer first, then steps back one page, and falls through to the
        // default back behaviour only on the first page.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
            return;
        }

        if (fragment_pager.getCurrentItem() > 0) {
            checkIsFirstFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Every load method follows this pattern: create the fragment, seed it with the current
     * community, wire its listener to update the shared copy, pass the intent extras as arguments
     * and keep the reference in a field.
     */
    public Fragment loadBasicInfoFragment() {
        communityBasicInfoFragment = new CommunityBasicInfoFragment();
        communityBasicInfoFragment.setInitValues(community);

        communityBasicInfoFragment.setListener(new CommunityBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void continueButtonPressed(Community updatedCommunity) {
                community = updatedCommunity;
                CommonMethods.hideSoftKeyboard(myContext);

                if (csCommnunityId != null || csCommnunityId.length() > 0) {
                    // The team button is hidden for "Individual" and shown for any other type.
                    if (community.communityType.csOptionName.equalsIgnoreCase("Individual")) {
                        btn_team.setVisibility(View.INVISIBLE);
                    } else {
                        btn_team.setVisibility(View.VISIBLE);
                    }
                }
                // moveNext decides whether the contact page is reached directly or after a server
                // save.
                moveNext(CommunityFragment.eContact);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void onUpdate(Community community) {
                AddCommunityActivity.this.community = community;
            }

        });

        communityBasicInfoFragment.setArguments(getIntent().getExtras());
        return communityBasicInfoFragment;
    }

    public Fragment loadContactInfoFragment() {
        communityContactInfoFragment = new CommunityContactInfoFragment();
        communityContactInfoFragment.setInitValues(community);

        communityContactInfoFragment.setListener(new CommunityContactInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(Community updatedCommunity) {
                community = updatedCommunity;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(CommunityFragment.ePrivacy);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void onUpdate(Community community) {
                AddCommunityActivity.this.community = community;
            }
        });

        communityContactInfoFragment.setArguments(getIntent().getExtras());
        return communityContactInfoFragment;
    }

    public Fragment loadPrivacyFragment() {
        communityPrivacyFragment = new CommunityPrivacyFragment();
        communityPrivacyFragment.setInitValues(community);
        communityPrivacyFragment.setListener(new CommunityPrivacyFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(Community community) {
                moveNext(CommunityFragment.ePicture);
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void onUpdate(Community community) {
                AddCommunityActivity.this.community = community;
            }
        });

        communityPrivacyFragment.setArguments(getIntent().getExtras());
        return communityPrivacyFragment;
    }

    /**
     * Created in init and shared with the pictures fragment through setInitValues.
     */
    ImageVideoPicker imageVideoPicker = null;

    public Fragment loadPictureFragment() {
        communityPicturesFragment = new CommunityPicturesFragment();
        communityPicturesFragment.setInitValues(community, imageVideoPicker);
        communityPicturesFragment.setListener(new CommunityPicturesFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(Community community) {
                AddCommunityActivity.this.community = community;
                // After pictures, an Organization goes to the team page. Any other type with an
                // id, including a draft, is saved with update=true. A brand-new one goes to the
                // created page.
                if (AddCommunityActivity.this.community.communityType.csOptionName.equalsIgnoreCase("Organization")) {
                    moveNext(CommunityFragment.eTeam);
                } else {
                    if (csCommnunityId != null && csCommnunityId.length() > 0) {
                        saveEditedData(true, eCommunity);
                    } else {
                        moveNext(CommunityFragment.eCreated);
                    }
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void onUpdate(Community community) {
                AddCommunityActivity.this.community = community;
            }

            @Override
            public void onTimerCancel() {
                // Stops draft syncing. With the flag cleared and the id emptied, later saves and
                // navigation treat the community as new, and any tick already posted skips
                // saveDraft because it rechecks isDraft.
                isDraft=false;
                csCommnunityId="";
                if (timer != null)
                    timer.cancel();
            }
        });

        communityPicturesFragment.setArguments(getIntent().getExtras());
        return communityPicturesFragment;
    }

    public Fragment loadCommunityTeamFragment() {
        communityTeamFragment = new CommunityTeamFragment();
        communityTeamFragment.setInitialValue(community);

        communityTeamFragment.setListener(new CommunityTeamFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(Community community) {
                AddCommunityActivity.this.community = community;
                // With an id, team members trigger the team fragment's save and an empty team
                // closes the activity; without an id, the wizard goes to the created page.
                if (csCommnunityId != null && csCommnunityId.length() > 0) {
                    if (AddCommunityActivity.this.community.teamMembers.size() > 0) {
                        communityTeamFragment.callForSaveDelegateWhenEdit();
                    } else {
                        finish();
                    }
                } else {
                    moveNext(CommunityFragment.eCreated);
                }
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            @Override
            public void changeSoftKeyBoardStatus(boolean status) {
                CommonMethods.hideSoftKeyboard(myContext);
            }

            @Override
            public void skipButtonVisibility(int position) {
                communityTeamFragment.setCurrentItem(position);
            }

            @Override
            public void tickButtonVisibility(int position) {
                // Position 0 closes the activity; any other position asks the team fragment to
                // save.
                if (position == 0) {
                    finish();
                } else {
                    communityTeamFragment.callForSaveDelegateWhenEdit();
                }
            }

            @Override
            public void isTickButtonShow(boolean status) {
                // The tick appears only when requested and skip is not visible. On a new or draft
                // community, changePage makes skip visible on this page, so the tick stays hidden
                // there.
                if (status && text_skip.getVisibility() != View.VISIBLE) {
                    btnTick.setVisibility(View.VISIBLE);
                } else {
                    btnTick.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void changeNextButtonVisibility(boolean status) {
            }

        });

        communityTeamFragment.setArguments(getIntent().getExtras());
        return communityTeamFragment;
    }

    public Fragment loadCreatedFragment() {
        communityCreatedFragment = new CommunityCreatedFragment();
        communityCreatedFragment.setInitValues(community);
        communityCreatedFragment.setListener(new CommunityCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(Community updatedCommunity) {
                AddCommunityActivity.this.community = updatedCommunity;
                // Opens the community view with the final id and closes the wizard so back does
                // not return to it.
                Intent intent = new Intent(myContext, ViewCommunityActivity.class);
                intent.putExtra("csCommunityID", AddCommunityActivity.this.community.csId);
                myContext.startActivity(intent);
                finish();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }
        });

        communityCreatedFragment.setArguments(getIntent().getExtras());
        return communityCreatedFragment;
    }

    /**
     * Moves the pager, resets all five header icons to off and then turns on the icon for the
     * current page; the created page turns all five on. The current page's fragment is refreshed
     * with the working copy, so that fragment must already exist.
     */
    public void changePage() {
        fragment_pager.setCurrentItem(eCommunity.getValue(), true);

        btn_add_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btn_add_contact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btn_privacy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.privacy_off, myContext));
        btn_add_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));
        btn_team.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.team_off, myContext));

        if (eCommunity == CommunityFragment.eBasic) {
            text_skip.setVisibility(View.GONE);
            if (community != null) {
                communityBasicInfoFragment.updateScreenData(community);
            }
            communityOption = Community.CommunityOptions.eBasic;
            btn_add_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        } else if (eCommunity == CommunityFragment.eContact) {
            text_skip.setVisibility(View.GONE);
            if (community != null) {
                communityContactInfoFragment.updateScreenData(community);
            }
            communityOption = Community.CommunityOptions.eContact;
            btn_add_contact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
        } else if (eCommunity == CommunityFragment.ePrivacy) {
            text_skip.setVisibility(View.GONE);
            if (community != null) {
                communityPrivacyFragment.updateScreenData(community);
            }
            communityOption = Community.CommunityOptions.ePrivacy;
            btn_privacy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.privacy_on, myContext));
        }

        if (eCommunity == CommunityFragment.ePicture) {
            // Existing, non-draft communities show the tick and hide skip on the pictures and team
            // pages; new or draft ones do the reverse.
            if (csCommnunityId != null && csCommnunityId.length() > 0 && !isDraft) {
                text_skip.setVisibility(View.INVISIBLE);
                btnTick.setVisibility(View.VISIBLE);
            } else {
                text_skip.setVisibility(View.VISIBLE);
                btnTick.setVisibility(View.INVISIBLE);
            }

            if (community != null) {
                communityPicturesFragment.updateScreenData(community);
            }
            // The pictures page maps to the ePhotos section for saving.
            communityOption = Community.CommunityOptions.ePhotos;
            btn_add_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        } else if (eCommunity == CommunityFragment.eTeam) {
            if (csCommnunityId != null && csCommnunityId.length() > 0 && !isDraft) {
                text_skip.setVisibility(View.INVISIBLE);
                btnTick.setVisibility(View.VISIBLE);
            } else {
                text_skip.setVisibility(View.VISIBLE);
                btnTick.setVisibility(View.INVISIBLE);
            }

            if (community != null) {
                communityTeamFragment.updateScreenData(community);
            }
            communityOption = Community.CommunityOptions.eTeam;
            btn_team.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.team_on, myContext));
        } else if (eCommunity == CommunityFragment.eCreated) {
            // The created page keeps the previous communityOption, so a tick save here sends the
            // last section that was shown.
            text_skip.setVisibility(View.GONE);
            if (community != null) {
                communityCreatedFragment.updateScreenData(community);
            }
            btn_add_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            btn_add_contact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
            btn_privacy.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.privacy_on, myContext));
            btn_add_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
            btn_team.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.team_on, myContext));
        }
    }


    /**
     * Start of the permission chain: camera, then media, then storage below Android 13, then the
     * popup. Each step either requests the permission, with onRequestPermissionsResult continuing
     * the chain, or moves straight to the next step when it is already granted.
     */
    public void TakePhotoPermission() {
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The chain continues by request code without reading grantResults, so each step runs
        // whether or not the user granted the permission.
        switch (requestCode) {

            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE:
                PickPhotoPermission();
                break;
            case PermissionUtils.PERMISSION_STORAGE_REQUEST_CODE:
                showPermissionPopup();
                break;
            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE:
                if (CommonMethods.isBuildBelowAndroid13()) {
                    TakeStoragePermission();
                } else {
                    showPermissionPopup();
                }
                break;
        }
    }

    /**
     * Passes the permission names to PermissionUtils.showDeniedMessage. "STORAGE" is included only
     * below Android 13, matching the steps the chain runs, and both callbacks do nothing.
     */
    public void showPermissionPopup() {
        ArrayList<String> permissionList = new ArrayList<String>();
        permissionList.add("CAMERA");
        permissionList.add("MEDIA");

        if (CommonMethods.isBuildBelowAndroid13()) {
            permissionList.add("STORAGE");
        }

        PermissionUtils.showDeniedMessage(permissionList, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String msg) {
            }
        });
    }


    /**
     * Maps positions 0 to 5 onto the load methods in the same order as CommunityFragment's values.
     * With getCount at 6, the default branch is not reached by the pager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment and overwrites the matching field, so the fields
            // track the most recently created instance.
            switch (position) {
                case 0:
                    return loadBasicInfoFragment();
                case 1:
                    return loadContactInfoFragment();
                case 2:
                    return loadPrivacyFragment();
                case 3:
                    return loadPictureFragment();
                case 4:
                    return loadCommunityTeamFragment();
                case 5:
                    return loadCreatedFragment();
                default:
                    break;
            }
            return null;
        }

        @Override
        public int getCount() {
            return 6;
        }
    }

    /**
     * For an existing, non-draft community, the current section is saved first and the page
     * changes only on success, because onFailure does nothing. Otherwise the page switches at
     * once.
     */
    void moveNext(CommunityFragment nextFragment) {
        if (csCommnunityId != null && csCommnunityId.length() > 0 && !isDraft) {
            saveEditedData(false, nextFragment);
        } else {
            eCommunity = nextFragment;
            changePage();
        }
    }

    /**
     * The section sent is communityOption, not tempFragment. With update true, success moves to
     * the created page, or finishes when already there; with false, success moves to tempFragment.
     */
    void saveEditedData(boolean update, CommunityFragment tempFragment) {
        AddEditCommunity communityObject = new AddEditCommunity(myContext, community);
        communityObject.setUpdateListener(new AddEditCommunity.UpdateCommunityListener() {
            @Override
            public void onSuccess(String message, Community updatedCommunity) {
                community = updatedCommunity;
                // Only the page choice depends on update; both branches replace the working copy
                // with the server's copy first.
                if (update) {
                    if (eCommunity == CommunityFragment.eCreated) {
                        finish();
                    } else {
                        eCommunity = CommunityFragment.eCreated;
                        changePage();
                    }
                } else {
                    eCommunity = tempFragment;
                    changePage();
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        communityObject.updateCommunity(communityOption);
    }

    /**
     * Asks the fragment for the current section to advance with false, choosing it by
     * communityOption. The created page's section is never set, so nothing runs there.
     */
    void getUpdatedData() {
        if (communityOption == Community.CommunityOptions.eBasic) {
            communityBasicInfoFragment.moveToNextScreen(false);
        } else if (communityOption == Community.CommunityOptions.eContact) {
            communityContactInfoFragment.moveToNextScreen(false);
        } else if (communityOption == Community.CommunityOptions.ePrivacy) {
            communityPrivacyFragment.moveToNextScreen(false);
        } else if (communityOption == Community.CommunityOptions.ePhotos) {
            communityPicturesFragment.moveToNextScreen(false);
        } else if (communityOption == Community.CommunityOptions.eTeam) {
            communityTeamFragment.moveToNextScreen();
        }
    }

    /**
     * The team page has steps of its own and is left only when the team fragment reports it is on
     * its first step. Other pages step back one at a time, and nothing happens on page 0.
     */
    public void checkIsFirstFragment() {
        if (fragment_pager.getCurrentItem() > 0) {
            if (CommunityFragment.fromInteger(fragment_pager.getCurrentItem()) == CommunityFragment.eTeam) {
                if (communityTeamFragment.isFirstFragment(false)) {
                    MoveToBackFragment();
                }
            } else {
                MoveToBackFragment();
            }
        }
    }

    public void MoveToBackFragment() {
        // For example, current item 3 gives fromInteger(2), which is ePrivacy.
        eCommunity = CommunityFragment.fromInteger(fragment_pager.getCurrentItem() - 1);
        changePage();
    }


    /**
     * Created only in callDraftApiAfterTime; onDestroy and onTimerCancel cancel it.
     */
    private Timer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks once the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    // Periodically saves the community as a draft while it is being edited
    private void callDraftApiAfterTime() {
        // First tick after 1000 ms, then every 8000 ms on the Timer's own thread. The work is
        // posted to the main looper because saveDraft reads fragments and views.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("DraftSync", "BroadCast Sent");
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // isDraft is checked again on the main thread because onTimerCancel may
                        // have cleared it between the tick and this run.
                        if (isDraft)
                            saveDraft();
                    }
                };
                mainHandler.post(myRunnable);
            }
        }, 1000, 8000);
    }

    /**
     * Skips the tick when the name is empty. Otherwise it starts a name check if the name differs
     * from verifiedName, reads the current page's fields (team and created pages keep the working
     * copy as is) and sends the draft without waiting for the name check.
     */
    private void saveDraft() {
        if(!checkMandatoryFields()){
            return;
        }

        // verifiedName starts empty, so the first non-empty name always triggers a check.
        if (!verifiedName.equalsIgnoreCase(community.csName)) {
            checkListingName();
        }
        if (eCommunity == CommunityFragment.eBasic) {
            community = communityBasicInfoFragment.getCommunityInfoForBasic();
        }
        if (eCommunity == CommunityFragment.eContact) {
            community = communityContactInfoFragment.getCommunityInfoForContact();
        }
        if (eCommunity == CommunityFragment.ePrivacy) {
            community = communityPrivacyFragment.getCommunityInfoForPrivacy();
        }
        if (eCommunity == CommunityFragment.ePicture) {
            community = communityPicturesFragment.getCommunityInfoForPictures();
        }
        Log.e("DraftSync", "getTaskInformation: " + community);

        callDraftApi(community);
    }

    private void callDraftApi(Community community) {
        // On success the server's copy replaces the working copy, so later ticks send its id. The
        // first success also gives the bottom bar the draft alert and this id.
        AddEditCommunity addEditCommunity = new AddEditCommunity(myContext, community);
        addEditCommunity.setListener(new AddEditCommunity.AddEditInfoListener() {
            @Override
            public void onUpdate(Community community) {
                AddCommunityActivity.this.community = community;
                if (!isDraftAlertDialogUpdate){
                    bottomNavigationBar.setShowDraftAlert(true, AddCommunityActivity.this.community.csId);
                    isDraftAlertDialogUpdate = true;
                }
            }

            @Override
            public void onError(String error) {

            }
        });
        addEditCommunity.callDraftApi();
    }
    /**
     * Returns true only when the basic page's name is non-empty; for example, "" gives false and
     * no draft call is made.
     */
    private boolean checkMandatoryFields(){
        // This also replaces community with the basic page's values on every tick, before the
        // page-specific read in saveDraft.
        community = communityBasicInfoFragment.getCommunityInfoForBasic();
        if(community.csName.length() > 0){
            return true;
        }else{
            return false;
        }
    }


    @Override
    public void onFail(boolean isSuccess) {

    }

    /**
     * Sends the current name with the community option id. The result marks the name as verified
     * only when isExists is true, and it reads community.csName at response time, which may differ
     * from the name that was sent.
     */
    private void checkListingName() {
        ListingOptions listingOption=new ListingOptions();
        listingOption.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
            @Override
            public void isNameExists(boolean isExists) {
                if (isExists) {
                    verifiedName = community.csName;
                }
            }
        });
        listingOption.checkListingName(community.csName, ListingOptions.getCommunityOption(myContext).csOptionID);
    }
    /**
     * Last name accepted by the name check, or the name loaded for a draft. saveDraft compares it
     * with the current name to decide whether to check again.
     */
    private String verifiedName = "";
}
