/*
 * Runs a six-page wizard that creates or edits an event, sharing one EventInfo across the page
 * fragments. Each fragment is seeded from that object and returns an updated copy through its
 * listener callbacks. eListingFragment names the target page, and changePage moves the ViewPager
 * there, lights the matching step icon, refreshes that fragment and sets eventOption, which picks
 * the section a save sends. For a published event (non-empty id, not a draft), Continue saves
 * through AddEditEventInfo before moving on; new events and drafts just advance, while a Timer
 * saves a draft every eight seconds once a name exists.
 */
package com.ixsavel.workapp_v2.listing.event.add_event;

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
import com.ixsavel.workapp_v2.listing.event.AddEditEventInfo;
import com.ixsavel.workapp_v2.listing.event.EventInfo;
import com.ixsavel.workapp_v2.listing.event.view_event.ViewEventActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the header and step icons itself, and also receives the geolocation and
 * user-info callbacks.
 */
public class AddEventActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener {

    ViewPager viewPager;
    DrawerLayout drawer;
    /**
     * Set to this in init, so anything that passes myContext must run after init.
     */
    AddEventActivity myContext;
    private ImageView btnDetail, btnDateTime, btnPrice, btnContact, btnPhoto, btnTick;
    private TextView textSkip,textTitle;
    private View navigation;
    private BottomNavigationBar bottomNavigationBar = null;
    /**
     * Makes sure the bottom bar is asked to show the draft alert only after the first successful
     * draft save, and only once.
     */
    private boolean isDraftAlertDialogUpdate = false;
    /**
     * Read from the intent, forced to true in onCreate when there is no event id, and cleared by
     * the contact page's timer-cancel callback.
     */
    private boolean isDraft = false;
    /**
     * Name already settled for this draft; saveDraft runs the uniqueness check again only while
     * the typed name differs from it, ignoring case.
     */
    private String verifiedName = "";
    private View menu_navigation;
    /**
     * Section of the event that belongs to the page last shown by changePage; it is passed to
     * updateEvent and selects the fragment read by getUpdatedData.
     */
    private EventInfo.EventOptions eventOption = EventInfo.EventOptions.eBasic;
    private xRefTable xRefTableObject;
    private EventBasicInfoFragment eventBasicInfoFragment = null;
    private EventDateTimeFragment eventDateTimeFragment = null;
    private EventPriceFragment eventPriceFragment = null;
    private EventContactDetailFragment eventContactDetailFragment = null;
    private EventCreatedFragment eventCreatedFragment = null;
    private EventPictureFragment eventPictureFragment = null;

    private EventInfo eventInfo;
    /**
     * An empty value means a new event. A non-empty value with isDraft false means an existing
     * published event, which is saved page by page.
     */
    private String csEventId = "";
    ImageVideoPicker imageVideoPicker = null;
    /**
     * Page the wizard should show; changePage reads it, and the click, back and save paths write
     * it first.
     */
    ListingFragment eListingFragment = ListingFragment.eBasic;
    /**
     * Created only by callDraftApiAfterTime, so it stays null when the activity does not start in
     * draft mode.
     */
    private Timer timer;

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the bottom bar again each time the activity comes to the foreground, because the
        // bar comes from a shared instance obtained through the application.
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event_v2);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The extras must be present, since b is used without a null check; a missing "csEventID"
        // makes csEventId null, which the later checks treat like an empty id.
        csEventId = b.getString("csEventID");
        isDraft = b.getBoolean(AppConstants.isDraft);
        // On recreation the fragment manager restores old page fragments whose listeners and
        // fields no longer belong to this instance. Removing them lets the adapter build fresh
        // ones through the load methods.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            // commitNow removes each fragment at once, so the next lookup no longer finds it and
            // the loop stops when the container is empty.
            for (Fragment f; (f = fm.findFragmentById(R.id.viewPager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        // Must come before MenuNavigationInit and TakePhotoPermission, because init sets
        // myContext, which both use.
        init();
        MenuNavigationInit();
        TakePhotoPermission();
        // A new event with no id is always run as a draft, which starts the periodic draft save
        // below.
        if (csEventId == null || csEventId.length() <= 0) {
            isDraft = true;
        }
        if (isDraft) {
            callDraftApiAfterTime();
        }
    }

    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);
        // Locked closed so a swipe cannot open the drawer; only the bottom bar's menu button and
        // the back-key handling open or close it.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuNavigationPanel = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuNavigationPanel.navigationPanelInit();
        menuNavigationPanel.setEventName("EventInfo");
        menuNavigationPanel.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });
    }

    public void navigationBarInit() {
        navigation = findViewById(R.id.navigation);
        bottomNavigationBar = BottomNavigationBar.get(this.getApplication());
        bottomNavigationBar.navigationBarInit(myContext, navigation);
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eMenu);
        bottomNavigationBar.setRequiredSave(false);
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions selBarOption) {
            }

            @Override
            public void onMenuClick() {
                // The menu button toggles the drawer.
                if (drawer.isDrawerOpen(menu_navigation)) {
                    drawer.closeDrawer(menu_navigation);
                } else {
                    drawer.openDrawer(menu_navigation);
                }
            }
        });
    }

    public void init() {
        myContext = this;
        imageVideoPicker = new ImageVideoPicker(this);
        ImageView btnBack = findViewById(R.id.btn_back);
        viewPager = findViewById(R.id.viewPager);
        // Turns off the pager's own state saving, to match the fragment removal in onCreate, so a
        // recreated pager starts from fresh fragments.
        viewPager.setSaveEnabled(false);
        btnDetail = findViewById(R.id.btnDetail);
        btnDateTime = findViewById(R.id.btnDateTime);
        btnPrice = findViewById(R.id.btnPrice);
        btnContact = findViewById(R.id.btnContact);
        btnPhoto = findViewById(R.id.btnPhoto);
        textSkip = findViewById(R.id.textSkip);
        btnTick = findViewById(R.id.btnTick);
        textTitle = findViewById(R.id.textTitle);

        btnBack.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnDateTime.setOnClickListener(this);
        btnContact.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        textSkip.setOnClickListener(this);
        btnPrice.setOnClickListener(this);

        eventInfo = new EventInfo();
        // Pre-fills the address and the contact with the signed-in user's details, but only when
        // the user has an address.
        if (AppConstants.appContact.addressInfo != null) {
            eventInfo.addressInfo = AppConstants.appContact.addressInfo;
            ContactInfo myContact = new ContactInfo();
            myContact.csContactId = AppConstants.appContact.csUserID;
            myContact.csContactName = AppConstants.appContact.getContactName();
            myContact.csCountryCode = AppConstants.appContact.contactInfo.csCountryCode;
            myContact.csPhoneNumber = AppConstants.appContact.contactInfo.csPhoneNumber;
            myContact.csEmailAddress = AppConstants.appContact.csUserName;
            myContact.csDialCode = AppConstants.appContact.contactInfo.csDialCode;
            eventInfo.contactInfo = myContact;
        }
        // Picks the currency country from the user's country id when one is set.
        if (AppConstants.appContact.contactInfo.csCountryId.length() > 0) {
            eventInfo.currencyCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
        }
        SectionsPagerAdapter adapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        xRefTableObject = new xRefTable(myContext);
        // Each reference-list response triggers the next step in the chain, in this order: event
        // types, then payment gateways, then profile visibility.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject response) {
                if (response.has(xRefTable.TYPE_EVENT_TYPES)) {
                    xRefTable.updateEventType(myContext, response);
                    populateGatewayList();
                } else if (response.has(xRefTable.TYPE_PAYMENT_GATEWAY)) {
                    xRefTable.updatePaymentGatewayList(myContext, response);
                    populateVisibilityList();
                } else if (response.has(xRefTable.TYPE_PROFILE_VISIBILITY)) {
                    xRefTable.updateProfileVisibility(myContext, response);
                }
            }
        });

        // Editing an existing event: the tick button is visible only for a published event, but it
        // gets its listener in both cases.
        if (csEventId != null && csEventId.length() > 0) {
            if (isDraft) {
                btnTick.setVisibility(View.GONE);
            } else {
                btnTick.setVisibility(View.VISIBLE);
            }
            btnTick.setOnClickListener(this);
            eventInfo.csId = csEventId;
            AddEditEventInfo addEditEventInfo = new AddEditEventInfo(myContext, eventInfo);
            // After the event loads, the wizard jumps to the basic page so its fragment shows the
            // fetched data. For a draft, the loaded name counts as verified, so the draft timer
            // will not check it again unless it changes.
            addEditEventInfo.setListenerForGetInfo(new AddEditEventInfo.GetEventInfoListener() {
                @Override
                public void onUpdate(EventInfo info) {
                    eventInfo = info;
                    textTitle.setText(eventInfo.csName);
                    eListingFragment = ListingFragment.eBasic;
                    changePage();
                    if (isDraft) {
                        verifiedName = eventInfo.csName;
                    }
                }

                @Override
                public void onError(String error) {
                }
            });
            addEditEventInfo.addEventInfoForEdit();
        } else {
            // This is the app contact's own AddressInfo instance, so the flag set below
            // is also visible through AppConstants.appContact.
            eventInfo.addressInfo = AppConstants.appContact.addressInfo;
            if (eventInfo.addressInfo != null) {
                eventInfo.addressInfo.isShowStreetAddress = true;
            }
        }
        /*
         * Populate list
         * */
        populateEventTypeList();
    }

    /*
     * Populating list
     * */
    public void populateEventTypeList() {
        // Each populate step either requests its list when it is missing and lets the listener
        // continue the chain, or goes straight to the next step. At most three requests are made,
        // one per list.
        if (!xRefTable.isEventTypeUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_EVENT_TYPES);
        } else {
            populateGatewayList();
        }
    }

    public void populateGatewayList() {
        if (!xRefTable.isPaymentGatewayListUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PAYMENT_GATEWAY);
        } else {
            populateVisibilityList();
        }
    }

    public void populateVisibilityList() {
        // Last step of the chain; nothing follows it.
        if (!xRefTable.isProfileVisibilityUpdated(myContext)) {
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        }
    }


    @Override
    public void onClick(View v) {
        // Hides the keyboard before any navigation, so it does not stay over the next page.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.btn_back:
                // On the first page, back closes the screen. Otherwise it goes one page down from
                // the pager's current position; for example, on date-time (2) it moves to ePicture
                // (1).
                if (eListingFragment == ListingFragment.eBasic) {
                    finish();
                } else {
                    eListingFragment = ListingFragment.fromInteger(viewPager.getCurrentItem() - 1);
                    changePage();
                }
                break;
            case R.id.btnDetail:
                // A published event can jump to any step. A new event or a draft can only jump
                // backwards, when the pager is past the target. For example, on price (3), tapping
                // date-time (2) moves there, but tapping contact (4) does nothing.
                if (csEventId != null && csEventId.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.eBasic;
                    changePage();
                } else {
                    if (viewPager.getCurrentItem() > ListingFragment.eBasic.getValue()) {
                        eListingFragment = ListingFragment.eBasic;
                        changePage();
                    }
                }
                break;
            case R.id.btnDateTime:
                if (csEventId != null && csEventId.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.eDateTime;
                    changePage();
                } else {
                    if (viewPager.getCurrentItem() > ListingFragment.eDateTime.getValue()) {
                        eListingFragment = ListingFragment.eDateTime;
                        changePage();
                    }
                }
                break;
            case R.id.btnPrice:
                if (csEventId != null && csEventId.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.ePrice;
                    changePage();
                } else {
                    if (viewPager.getCurrentItem() > ListingFragment.ePrice.getValue()) {
                        eListingFragment = ListingFragment.ePrice;
                        changePage();
                    }
                }
                break;
            case R.id.btnContact:
                if (csEventId != null && csEventId.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.eContact;
                    changePage();
                } else {
                    if (viewPager.getCurrentItem() > ListingFragment.eContact.getValue()) {
                        eListingFragment = ListingFragment.eContact;
                        changePage();
                    }
                }
                break;
            case R.id.btnPhoto:
                if (csEventId != null && csEventId.length() > 0 && !isDraft) {
                    eListingFragment = ListingFragment.ePicture;
                    changePage();
                } else {
                    if (viewPager.getCurrentItem() > ListingFragment.ePicture.getValue()) {
                        eListingFragment = ListingFragment.ePicture;
                        changePage();
                    }
                }
                break;
            // Skip is shown only on the picture page of a new event or draft, and moves on to
            // date-time without saving.
            case R.id.textSkip:
                eListingFragment = ListingFragment.eDateTime;
                changePage();
                break;
            case R.id.btnTick:
                // Pulls the current page's data into eventInfo before saving. A successful save
                // with isExit true then moves to the created page.
                getUpdatedData();
                saveEditedData(true, eListingFragment);
                break;

        }

    }

    @Override
    public void onGetGeoLocation(JSONObject result) {

        try {
            // The address built here uses the city and country names from the response, with the
            // coordinates taken from AppConstants. A missing key makes getString throw, and that
            // error is shown in the catch block.
            if (result.has("location")) {
                JSONObject geoLocationObj = result.getJSONObject("location");
                String countryName = geoLocationObj.getString("countryname");
                String stateName = geoLocationObj.getString("statename");
                String cityName = geoLocationObj.getString("city");
                String address = geoLocationObj.getString("formatted_address");
                String mAddress = cityName + ", " + countryName;
                String userlatitude = String.valueOf(AppConstants.latitude);
                String userlongitude = String.valueOf(AppConstants.longitude);
                AddressInfo addressInfo = new AddressInfo(userlatitude, userlongitude, "", mAddress, true);
                eventInfo.addressInfo = addressInfo;
            } else if (result.has("Error")) {
                String code = result.getString("code");
                String message = result.getString("Error");
                CommonMethods.showMessageBox("", message, myContext);
            }
        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }


    }

    @Override
    public void onGetGeoLocationFailed(String result) {
        // An empty failure text shows no message.
        if (result.length() > 0) {
            CommonMethods.showMessageBox("", result, myContext);
        }
    }

    @Override
    public void onFail(boolean Success) {
    }

    @Override
    public void onGetMyData(JSONObject userData) {

        // A missing key makes getString throw, and the exception is only printed to the log.
        try {
            if (userData.has("CountryId")) {
                String mEventCountryId = userData.getString("CountryId");
            }
            String mEventPhoneNo = userData.getString("UserPhoneNo");
            String mEventAddress = userData.getString("UserStreetAddress");
            String mEventCityName = userData.getString("UserAddress");
            String mEventLatitude = userData.getString("Userlatitude");
            String mEventLongitude = userData.getString("Userlongitude");


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The back key closes an open drawer first. Otherwise it steps back one page, and it
        // leaves the screen only from page 0.
        if (drawer.isDrawerOpen(menu_navigation)) {
            drawer.closeDrawer(menu_navigation);
        } else {
            if (viewPager.getCurrentItem() > 0) {
                eListingFragment = ListingFragment.fromInteger(viewPager.getCurrentItem() - 1);
                changePage();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Each value equals the pager position of its page in SectionsPagerAdapter.getItem, and
     * changePage passes it to setCurrentItem.
     */
    public enum ListingFragment {
        eBasic(0),
        ePicture(1),
        eDateTime(2),
        ePrice(3),
        eContact(4),
        eCreated(5);

        private final int value;

        ListingFragment(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }

        /**
         * A value outside 0 to 5, such as -1, falls back to eBasic.
         */
        public static ListingFragment fromInteger(int x) {
            switch (x) {
                case 0:
                    return eBasic;
                case 1:
                    return ePicture;
                case 2:
                    return eDateTime;
                case 3:
                    return ePrice;
                case 4:
                    return eContact;
                case 5:
                    return eCreated;
            }
            return eBasic;
        }
    }

    /**
     * Called by the adapter when the basic page's fragment is needed. It keeps the new fragment in
     * a field that changePage, getUpdatedData and the draft code use, and seeds it with the
     * current eventInfo.
     */
    public Fragment loadBasicInfoFragment() {
        eventBasicInfoFragment = new EventBasicInfoFragment();
        eventBasicInfoFragment.setInitValues(eventInfo);
        eventBasicInfoFragment.setListener(new EventBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void continueButtonPressed(EventInfo info) {
                // The object the fragment returns replaces the shared eventInfo, so later pages
                // and saves see its edits.
                eventInfo = info;
                CommonMethods.hideSoftKeyboard(myContext);
                // Goes through moveNext, so a published event is saved before the picture page
                // opens.
                moveNext(ListingFragment.ePicture);
            }

            @Override
            public void onUpdate(EventInfo info) {
                eventInfo = info;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

        });
        // Every page receives the activity's intent extras as its arguments, including the event
        // id and the draft flag.
        Bundle bundle = this.getIntent().getExtras();
        eventBasicInfoFragment.setArguments(bundle);
        return eventBasicInfoFragment;
    }

    public Fragment loadPictureFragment() {
        eventPictureFragment = new EventPictureFragment();
        // The picture page shares the activity's single ImageVideoPicker.
        eventPictureFragment.setInitValues(eventInfo, imageVideoPicker);
        eventPictureFragment.setListener(new EventPictureFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(EventInfo info) {
                eventInfo = info;
                CommonMethods.hideSoftKeyboard(myContext);
                // Continue on the picture page goes to date-time (2), the next pager position.
                moveNext(ListingFragment.eDateTime);
            }

            @Override
            public void onUpdate(EventInfo info) {
                eventInfo = info;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }
        });
        Bundle bundle = this.getIntent().getExtras();
        eventPictureFragment.setArguments(bundle);
        return eventPictureFragment;
    }

    public Fragment loadEventDateTime() {
        eventDateTimeFragment = new EventDateTimeFragment();
        eventDateTimeFragment.setInitValues(eventInfo);
        eventDateTimeFragment.setListener(new EventDateTimeFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(EventInfo info) {
                eventInfo = info;
                CommonMethods.hideSoftKeyboard(myContext);
                // Date-time continues to price, which is saved first for a published event.
                moveNext(ListingFragment.ePrice);
            }

            @Override
            public void onUpdate(EventInfo info) {
                eventInfo = info;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }
        });
        Bundle bundle = this.getIntent().getExtras();
        eventDateTimeFragment.setArguments(bundle);
        return eventDateTimeFragment;
    }

    public Fragment loadPriceFragment() {
        eventPriceFragment = new EventPriceFragment();
        eventPriceFragment.setInitValues(eventInfo);
        eventPriceFragment.setListener(new EventPriceFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(EventInfo info) {
                eventInfo = info;
                CommonMethods.hideSoftKeyboard(myContext);
                // Price continues to contact.
                moveNext(ListingFragment.eContact);
            }

            @Override
            public void onUpdate(EventInfo info) {
                eventInfo = info;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }
        });
        Bundle bundle = this.getIntent().getExtras();
        eventPriceFragment.setArguments(bundle);
        return eventPriceFragment;
    }

    public Fragment loadEventContactFragment() {
        eventContactDetailFragment = new EventContactDetailFragment();
        eventContactDetailFragment.setInitValues(eventInfo);
        eventContactDetailFragment.setListener(new EventContactDetailFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(EventInfo info) {
                eventInfo = info;
                // This checks only for an id, not the draft flag, so any event with an id is saved
                // here with isExit true and moves to the created page after success. A new event
                // without an id moves to the created page without saving here.
                if (csEventId != null && csEventId.length() > 0) {
                    saveEditedData(true, eListingFragment);
                } else {
                    moveNext(ListingFragment.eCreated);
                }
            }

            @Override
            public void onUpdate(EventInfo info) {
                eventInfo = info;
            }

            @Override
            public void onFragmentInteraction(Uri uri) {
            }

            // Clearing the id and the draft flag stops further draft saves, because the posted
            // runnable re-checks isDraft. Later Continue presses then take the path that does not
            // save.
            @Override
            public void onTimerCancel() {
                csEventId = "";
                isDraft = false;
                timer.cancel();
            }
        });
        Bundle bundle = this.getIntent().getExtras();
        eventContactDetailFragment.setArguments(bundle);
        return eventContactDetailFragment;
    }

    public Fragment loadEventCreatedFragment() {
        eventCreatedFragment = new EventCreatedFragment();
        eventCreatedFragment.setInitValues(eventInfo);
        eventCreatedFragment.setListener(new EventCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void onContinueButtonPressed(EventInfo info) {
                eventInfo = info;
                // Opens the view screen for the event id, then closes this wizard so back does not
                // return to it.
                Intent intent = new Intent(myContext, ViewEventActivity.class);
                intent.putExtra("csEventID", eventInfo.csId);
                myContext.startActivity(intent);
                finish();
            }

            @Override
            public void onFragmentInteraction(Uri uri) {

            }
        });
        Bundle bundle = this.getIntent().getExtras();
        eventCreatedFragment.setArguments(bundle);
        return eventCreatedFragment;
    }

    /**
     * Resets all five step icons to off, then lights the one for the target page and refreshes
     * that page's fragment from eventInfo. The fragment field of the target page must already be
     * set by its load method.
     */
    public void changePage() {
        viewPager.setCurrentItem(eListingFragment.getValue(), true);
        btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off, myContext));
        btnDateTime.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.calender_off, myContext));
        btnPrice.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_off, myContext));
        btnContact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off, myContext));
        btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off, myContext));
        if (eListingFragment == ListingFragment.eBasic) {
            textSkip.setVisibility(View.GONE);
            if (eventInfo != null) {
                eventBasicInfoFragment.updateScreenData(eventInfo);
            }
            eventOption = EventInfo.EventOptions.eBasic;
            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
        } else if (eListingFragment == ListingFragment.ePicture) {
            // On the picture page of a published event, Skip is hidden but keeps its space, and
            // the tick is shown. For a new event or draft it is the other way round.
            if (csEventId != null && csEventId.length() > 0 && !isDraft) {
                textSkip.setVisibility(View.INVISIBLE);
                btnTick.setVisibility(View.VISIBLE);
            } else {
                textSkip.setVisibility(View.VISIBLE);
                btnTick.setVisibility(View.INVISIBLE);
            }
            if (eventInfo != null) {
                eventPictureFragment.updateScreenData(eventInfo);
            }
            eventOption = EventInfo.EventOptions.ePhotos;
            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
        } else if (eListingFragment == ListingFragment.eDateTime) {
            textSkip.setVisibility(View.GONE);
            if (eventInfo != null) {
                eventDateTimeFragment.updateScreenData(eventInfo);
            }
            // The date-time page maps to EventOptions.eCost, and the price page to eTickets. These
            // values pick both the section sent by saveEditedData and the fragment read by
            // getUpdatedData.
            eventOption = EventInfo.EventOptions.eCost;
            btnDateTime.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.calender_on, myContext));
        } else if (eListingFragment == ListingFragment.ePrice) {
            textSkip.setVisibility(View.GONE);
            if (eventInfo != null) {
                new ArrayList<>();
                eventPriceFragment.updateScreenData(eventInfo);
            }
            eventOption = EventInfo.EventOptions.eTickets;
            btnPrice.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
        } else if (eListingFragment == ListingFragment.eContact) {
            textSkip.setVisibility(View.GONE);
            if (eventInfo != null) {
                eventContactDetailFragment.updateScreenData(eventInfo);
            }
            eventOption = EventInfo.EventOptions.eContact;
            btnContact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
        } else if (eListingFragment == ListingFragment.eCreated) {
            textSkip.setVisibility(View.GONE);
            btnDetail.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on, myContext));
            btnDateTime.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.calender_on, myContext));
            btnPrice.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.price_on, myContext));
            btnContact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on, myContext));
            btnPhoto.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on, myContext));
            eventCreatedFragment.updateScreenData(eventInfo);
        }

    }

    /**
     * Positions 0 to 5 match the ListingFragment values. getItem runs when the adapter needs a
     * position's fragment, and that is when the load methods fill the fragment fields.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:

                    return loadBasicInfoFragment();
                case 1:

                    return loadPictureFragment();
                case 2:

                    return loadEventDateTime();

                case 3:
                    return loadPriceFragment();

                case 4:
                    return loadEventContactFragment();
                case 5:
                    return loadEventCreatedFragment();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of cases in getItem and the number of ListingFragment
            // values.
            return 6;
        }
    }

    /**
     * Starts the permission chain: camera, then media, then storage on builds below Android 13,
     * then the popup. After a request, the chain continues in onRequestPermissionsResult.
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
            // Storage access is asked for only below Android 13; newer builds go straight to the
            // popup.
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
        // Each result code resumes the chain at its next step: camera continues with the media
        // check, media with storage or the popup, and storage with the popup. grantResults is not
        // read, so the chain continues whether the request was granted or denied.
        switch (requestCode) {
            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE:
                PickPhotoPermission();
                break;
            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE:
                if (CommonMethods.isBuildBelowAndroid13()) {
                    TakeStoragePermission();
                } else {
                    showPermissionPopup();
                }
                break;
            case PermissionUtils.PERMISSION_STORAGE_REQUEST_CODE:
                showPermissionPopup();
                break;
        }
    }

    /**
     * Builds the list of permission names to pass to showDeniedMessage, adding STORAGE only below
     * Android 13. Both callbacks are empty.
     */
    public void showPermissionPopup() {
        ArrayList<String> permissionNeeded = new ArrayList<>();
        permissionNeeded.add("CAMERA");
        permissionNeeded.add("MEDIA");
        if (CommonMethods.isBuildBelowAndroid13()) {
            permissionNeeded.add("STORAGE");
        }
        PermissionUtils.showDeniedMessage(permissionNeeded, myContext, new BasicResponse() {
            @Override
            public void onFail(String error) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /*
     * When moving to next
     * */
    void moveNext(ListingFragment mFragment) {
        // For a published event, the current section is saved first and the page changes only on
        // success. For example, Continue on date-time calls moveNext(ePrice), which sends eCost
        // and then opens page 3. New events and drafts move at once.
        if (csEventId != null && csEventId.length() > 0 && !isDraft) {
            saveEditedData(false, mFragment);
        } else {
            eListingFragment = mFragment;
            changePage();
        }
    }

    /**
     * After a successful save with isExit true, the flow moves to the created page, or finishes if
     * it is already there. With isExit false it moves to tempFragment. On failure it shows the
     * reason and stays on the current page.
     */
    void saveEditedData(boolean isExit, ListingFragment tempFragment) {
        Log.d("NumberCheck", "saveEditedData: "+eventInfo.contactInfo.csDialCode);
        AddEditEventInfo addEditEventInfo = new AddEditEventInfo(myContext, eventInfo);
        addEditEventInfo.setUpdateListener(new AddEditEventInfo.UpdateEventListener() {
            @Override
            public void onSuccess(String message, EventInfo info) {
                eventInfo = info;
                // With isExit true, a save from the created page closes the screen, and a save
                // from any other page moves to the created page.
                if (isExit) {
                    if (eListingFragment == ListingFragment.eCreated) {
                        finish();
                    } else {
                        eListingFragment = ListingFragment.eCreated;
                        changePage();
                    }
                } else {
                    eListingFragment = tempFragment;
                    changePage();
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure the page does not change, so the user can correct the data and save
                // again.
                CommonMethods.showMessageBox("", error, myContext);
            }
        });
        // The section sent is chosen by eventOption, which means the page last shown, not by
        // tempFragment.
        addEditEventInfo.updateEvent(eventOption);
    }

    /*
     * Pulls the data of the current page into eventInfo
     * */
    void getUpdatedData() {
        // The branch is chosen by eventOption, so only the fragment of the page last shown by
        // changePage is read.
        if (eventOption == EventInfo.EventOptions.eBasic) {
            eventBasicInfoFragment.moveToNextScreen(false);
        } else if (eventOption == EventInfo.EventOptions.eContact) {
            eventContactDetailFragment.moveToNextScreen(false);
        } else if (eventOption == EventInfo.EventOptions.eTickets) {
            eventPriceFragment.moveToNextScreen(false);
        } else if (eventOption == EventInfo.EventOptions.eCost) {
            eventDateTimeFragment.moveToNextScreen(false);
        } else if (eventOption == EventInfo.EventOptions.ePhotos) {
            eventPictureFragment.moveToNextScreen(false);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops draft saves once the activity is gone; the bottom bar's
        // broadcast receiver is unregistered as well.
        if (timer != null)
            timer.cancel();
        if (bottomNavigationBar != null)
            bottomNavigationBar.unRegisterBroadCastReciver();


    }

    /**
     * Methods for creating listing in draft
     */

    private void callDraftApiAfterTime() {
        // The first run comes after 1000 ms and the rest every 8000 ms after that, so attempts
        // happen at about 1 s, 9 s, 17 s and so on. The work is posted to the main looper because
        // saveDraft reads fragments and views.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("DRAFTLOG", "BroadCast Sent");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is checked again on the main thread, since the contact page can
                        // clear it after the task was posted.
                        if (isDraft) {
                            saveDraft();
                        }
                    }
                });
            }
        }, 1000, 8000);
    }

    private void saveDraft() {
        // Nothing is sent until the basic page has a non-empty name. The check itself replaces
        // eventInfo with the basic fragment's data.
        if (!checkMandatoryFields()) {
            return;
        } else {
            /*
             * Checking listing name
             * */
            if (!verifiedName.equalsIgnoreCase(eventInfo.csName)) {
                // The name check runs asynchronously, and the draft save below continues without
                // waiting for its answer.
                checkListingName();
            }
        }
        // Then the current page's data replaces eventInfo. The created page has no branch here, so
        // it keeps the basic fragment's data loaded by the check above.
        if (eListingFragment == ListingFragment.eBasic) {
            eventInfo = eventBasicInfoFragment.getEventInfoForBasic();
        }
        if (eListingFragment == ListingFragment.ePicture) {
            eventInfo = eventPictureFragment.getEventInfoForPicture();
        }
        if (eListingFragment == ListingFragment.eDateTime) {
            eventInfo = eventDateTimeFragment.getEventInfoForDateTime();
        }
        if (eListingFragment == ListingFragment.ePrice) {
            eventInfo = eventPriceFragment.getEventInfoForPrice();
        }
        if (eListingFragment == ListingFragment.eContact) {
            eventInfo = eventContactDetailFragment.getEventInfoForContact();
        }
        Log.e("DRAFTLOG", "getEventInformation: " + eventInfo);
        callDraftApi(eventInfo);
    }

    private void callDraftApi(EventInfo mEventInfo) {
        // The saved result replaces eventInfo. After the first success, the bottom bar is told to
        // show the draft alert with the event id; isDraftAlertDialogUpdate stops it from being
        // asked again.
        AddEditEventInfo addEditEventInfo = new AddEditEventInfo(myContext, mEventInfo);
        addEditEventInfo.setListener(new AddEditEventInfo.AddEditInfoListener() {
            @Override
            public void onUpdate(EventInfo info) {
                eventInfo = info;
                if (!isDraftAlertDialogUpdate) {
                    bottomNavigationBar.setShowDraftAlert(true, eventInfo.csId);
                    isDraftAlertDialogUpdate = true;
                }
            }

            @Override
            public void onError(String error) {
            }
        });
        addEditEventInfo.callDraftApi();
    }

    private boolean checkMandatoryFields() {
        eventInfo = eventBasicInfoFragment.getEventInfoForBasic();
        // For example, an empty name returns false, so saveDraft sends nothing on that tick.
        return eventInfo.csName.length() > 0;
    }

    /*
     * Checking the listing name should be unique
     * */
    private void checkListingName() {
        ListingOptions listingOptions = new ListingOptions();
        listingOptions.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
            @Override
            public void isNameExists(boolean isExists) {
                // verifiedName changes only when the callback reports true. Otherwise it keeps its
                // old value, and the next draft tick runs the check again.
                if (isExists) {
                    verifiedName = eventInfo.csName;
                }
            }
        });
        // The name is checked together with the event listing option's id, read through
        // ListingOptions.getEventOption.
        listingOptions.checkListingName(eventInfo.csName, ListingOptions.getEventOption(myContext).csOptionID);
    }
}
