/*
 * Runs a five-page wizard (basic info, pictures, delivery, contact, created) that creates or edits
 * one classified listing in a ViewPager. A single Classified object is shared by all pages: each
 * fragment is seeded with it, hands back its edited copy through listener callbacks, and
 * changePage pushes the current copy into the page being shown. A listing opened with a non-empty
 * id that is not a draft is saved to the server before each page change. A new listing or a draft
 * just moves between pages, while a background timer saves a draft every eight seconds once a name
 * is entered. init must run before the drawer, permission and bottom-bar setup, because it sets
 * myContext, which they all use.
 */
package com.ixsavel.workapp_v2.listing.classified.add_classified;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixsavel.classes.AddressInfo;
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
import com.ixsavel.workapp_v2.listing.classified.AddEditClassified;
import com.ixsavel.workapp_v2.listing.classified.Classified;
import com.ixsavel.workapp_v2.listing.classified.view_classified.ViewClassifiedActivity;
import com.ixsavel.workapp_v2.listing.event.add_event.AddEventActivity;
import com.ixsavel.workapp_v2.startup.MenuNavigationPanel;
import com.ixsavel.xRefData.xRefTable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives geolocation and user-info callbacks and handles all header button clicks; the base
 * class supplies the shared login behaviour.
 */
public class AddClassifiedActivity extends GoogleLoginBaseActivity implements View.OnClickListener, MyGeoLocation.MyGeoLocationListener, MyInfo.MyInfoListener{

    //region PRIVATE VARIABLES
    private DrawerLayout drawer;
    private View navigation;

    private View menu_navigation;
    /**
     * Set to this at the start of init; anything that reads it, including navigationBarInit from
     * onResume, depends on init having run first.
     */
    private AddClassifiedActivity myContext;

    private ImageView btn_back,  btn_add_basic_info, btn_add_photo, btn_add_delivery, btnTick,btnContact;
    private ViewPager fragment_pager;

    private TextView text_skip, textTitle;

    /**
     * Never edited in place here: every fragment callback and server reply replaces the whole
     * reference, so whichever callback ran last decides what the next save or draft sends.
     */
    private Classified classified;
    private xRefTable xRefTableObject;

    /**
     * True for drafts and for new listings (onCreate forces it when the id is empty); while true,
     * page moves skip the server save and the draft timer keeps posting.
     */
    private boolean isDraft = false;
    /**
     * Created only by callDraftApiAfterTime, so it stays null for listings that are not drafts;
     * every cancel checks for null first.
     */
    private Timer timer;

    /**
     * Name last accepted for this listing; saveDraft starts a name check only when the current
     * name differs from it, ignoring case.
     */
    private String verifiedName = "";

    /**
     * Ensures the bottom bar's draft alert is set only on the first successful draft save, not on
     * every timer tick.
     */
    private boolean isDraftAlertDialogUpdate = false;


    //endregion

    //region FRAGMENTS VARIABLES
    private ClassifiedBasicInfoFragment classifiedBasicInfoFragment = null;
    /**
     * These page fields stay null until the pager adapter's getItem builds that page, and
     * changePage, getUpdatedData and saveDraft call into them directly.
     */
    private ClassifiedPicturesFragment classifiedPicturesFragment = null;
    private ClassifiedDeliveryFragment classifiedDeliveryFragment = null;
    private ClassifiedContactDetailFragment classifiedContactDetailFragment = null;
    private ClassifiedCreatedFragment classifiedCreatedFragment = null;

    //endregion

    private String csClassifiedId = "";
    /**
     * Assigned in navigationBarInit; onDestroy checks for null because that method may not have
     * run yet.
     */
    private BottomNavigationBar bottomNavigationBar = null;

    /**
     * Marks which section a save sends; it is set by changePage and read by saveEditedData and
     * getUpdatedData, and the created page leaves it unchanged.
     */
    private Classified.ClassifiedOptions classifiedOption = Classified.ClassifiedOptions.eBasic;

    /**
     * Binding the bottom bar on each resume reapplies the Add selection and the drawer toggle
     * every time the screen returns to the front; by then init has already set myContext.
     */
    @Override
    protected void onResume() {
        super.onResume();
        navigationBarInit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_classified);

        Bundle extras = getIntent().getExtras();
        csClassifiedId = extras.getString("csSaleItemID");
        isDraft = extras.getBoolean(AppConstants.isDraft);

        // After recreation, the FragmentManager restores the old pages into the pager container,
        // and FragmentPagerAdapter would reuse them without calling getItem, which would leave the
        // page fields null. Removing them makes getItem build fresh pages wired to this instance.
        // commitNow is needed because the loop looks the container up again, and a pending removal
        // would find the same fragment forever.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            for (Fragment f; (f = fm.findFragmentById(R.id.fragment_pager)) != null; )
                fm.beginTransaction().remove(f).commitNow();
        }
        init();
        MenuNavigationInit();
        TakePhotoPermission();

        // An empty id means a new listing, which is handled as a draft; this runs after init,
        // which has already taken the new-listing branch based on the empty id.
        if (csClassifiedId.length() <= 0) {
            isDraft = true;
        }

        // Only drafts get autosave; a published listing being edited is saved through the tick
        // button and page moves instead.
        if (isDraft) {
            callDraftApiAfterTime();
        }


    }

    public void navigationBarInit(){
        navigation = findViewById(R.id.navigation);

        bottomNavigationBar = BottomNavigationBar.get(getApplication());

        bottomNavigationBar.navigationBarInit(myContext, navigation);
        //By Default Select to the Add Option
        bottomNavigationBar.selectButton(BottomNavigationBar.BottomBarOptions.eAdd);
        bottomNavigationBar.setRequiredSave(false);

        // The menu button opens and closes the side drawer; save/edit presses from the bar are
        // ignored on this screen.
        bottomNavigationBar.setListener(new BottomNavigationBar.BottomButtonClickListener() {
            @Override
            public void onMenuClick() {
                if(drawer.isDrawerOpen(menu_navigation)){
                    drawer.closeDrawer(menu_navigation);
                }else{
                    drawer.openDrawer(menu_navigation);
                }
            }

            @Override
            public void onSaveEdit(BottomNavigationBar.BottomBarOptions option) {

            }
        });

    }

    public void MenuNavigationInit() {
        drawer = findViewById(R.id.drawer_layout);
        menu_navigation = findViewById(R.id.menu_navigation_panel);

        // Locked closed stops the user from swiping the drawer open, but openDrawer from the
        // bottom bar's menu button still works.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        MenuNavigationPanel menuPnl  = new MenuNavigationPanel(this, myContext, menu_navigation);
        menuPnl.navigationPanelInit();
        menuPnl.setEventName("MY_HOME");
        menuPnl.setListener(new MenuNavigationPanel.menuClickListener() {
            @Override
            public void onCloseMenu() {
                drawer.closeDrawer(menu_navigation);
            }
        });

    }

    //region INIT
    public void init() {
        myContext = this;
        // Created once here and passed into the pictures page, so the picker outlives any single
        // pictures fragment.
        imageVideoPicker = new ImageVideoPicker(this);

        btn_back = findViewById(R.id.btn_back);
        fragment_pager = (CustomViewPager) findViewById(R.id.fragment_pager);
        // With state saving off, a recreated pager starts again at page 0, which matches
        // eClassified's default of eBasic.
        fragment_pager.setSaveEnabled(false);
        btn_add_basic_info = findViewById(R.id.btn_add_basic_info);
        btn_add_photo = findViewById(R.id.btn_add_photo);
        btn_add_delivery = findViewById(R.id.btn_add_delivery);
        btnTick = findViewById(R.id.btnTick);
        btnContact = findViewById(R.id.btnContact);

        text_skip = findViewById(R.id.text_skip);
        textTitle = findViewById(R.id.textTitle);

        btn_back.setOnClickListener(this);
        btn_add_basic_info.setOnClickListener(this);
        btn_add_photo.setOnClickListener(this);
        btn_add_delivery.setOnClickListener(this);
        text_skip.setOnClickListener(this);
        btnContact.setOnClickListener(this);

        classified = new Classified();

        // This assigns the same AddressInfo object that AppConstants.appContact holds, not a copy.
        if (AppConstants.appContact.addressInfo != null) {
            classified.addressInfo = AppConstants.appContact.addressInfo;
        }

        // The currency country is prefilled only when the user's contact info has a country id;
        // otherwise it is left as Classified creates it.
        if (AppConstants.appContact.contactInfo.csCountryId.length() > 0) {
            classified.currencyCountry = CommonMethods.getSelectedCountry(AppConstants.appContact.contactInfo.csCountryId, myContext);
        }

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        // Pages are built lazily by getItem when the pager needs them, not all at this point.
        fragment_pager.setAdapter(mSectionsPagerAdapter);

        xRefTableObject = new xRefTable(myContext);
        // Each reply stores its reference data and moves to the next list: delivery options, then
        // delivery types, then profile visibility. A reply with none of these keys is ignored.
        xRefTableObject.setListener(new xRefTable.xRefTableListener() {
            @Override
            public void onGetXRefData(JSONObject jsonObject) {
                if(jsonObject.has(xRefTable.TYPE_DELIVERY_OPTIONS)){
                    xRefTable.updateDeliveryOption(myContext, jsonObject);
                    populateDeliveryTypeList();
                }else if(jsonObject.has(xRefTable.TYPE_DELIVERY_TYPE)){
                    xRefTable.updateDeliveryType(myContext, jsonObject);
                    populateVisibilityList();
                }else if(jsonObject.has(xRefTable.TYPE_PROFILE_VISIBILITY)){
                    xRefTable.updateProfileVisibility(myContext,jsonObject);
                }
            }
        });

        if (csClassifiedId != null && csClassifiedId.length() > 0) {

            // A draft being resumed hides the tick, so it is saved by the timer; a published
            // listing shows it for immediate saves.
            if (isDraft) {
                btnTick.setVisibility(View.GONE);
            } else {
                btnTick.setVisibility(View.VISIBLE);
            }
            btnTick.setOnClickListener(this);

            classified.csId = csClassifiedId;

            // Loads the stored listing asynchronously; until onUpdate runs, the pages show the
            // blank Classified built above.
            AddEditClassified addEditClassified = new AddEditClassified(myContext, classified);
            addEditClassified.setListenerForEdit(new AddEditClassified.AddEditInfoListenerForEdit() {
                @Override
                public void onUpdate(Classified obj) {
                    classified = obj;
                    Log.d("ClassifiedCheck", "onUpdate: "+classified.selectedTeamMember.csUserName );
                    Log.d("ClassifiedCheck", "onUpdate: "+classified.contactInfo.csContactName );
                    textTitle.setText(classified.csName);
                    // Returning to the basic page after loading makes changePage push the loaded
                    // data into the basic fragment and reset the tab icons.
                    eClassified = ClassifiedFragment.eBasic;
                    changePage();

                    // A loaded draft's name is treated as already checked, so the first autosave
                    // does not query the name again.
                    if(isDraft){
                        verifiedName = classified.csName;
                    }
                }

                @Override
                public void onError(String error) {
                    Log.d("ClassifiedCheck", "onUpdate: "+error );
                }
            });
            addEditClassified.addEditInfoForEdit();
        } else {
            if (AppConstants.appContact.addressInfo != null) {
                classified.addressInfo = AppConstants.appContact.addressInfo;
                // Because the object is shared with AppConstants.appContact, this flag is also set
                // on the user's own address.
                classified.addressInfo.isShowStreetAddress = true;
            }
        }

        // Starts the reference-data chain. Each populate method either fetches its list, or skips
        // to the next one when the local copy is marked updated.
        populateDeliveryOptionList();


    }

    //endregion

    public void populateCountryList() {

        // A country reply matches no branch in the xRefTable listener, so a fetch here does not
        // continue the chain; only the cached path goes on to delivery options.
        if(!xRefTable.isCountryListUpdated(myContext)){
            xRefTableObject.getXRefData(xRefTable.TYPE_COUNTRY);
        }else{
            populateDeliveryOptionList();
        }
    }

    public void populateDeliveryOptionList(){
        if(!xRefTable.isDeliveryOptionUpdated(myContext)){
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_OPTIONS);
        }else{
            populateDeliveryTypeList();
        }
    }

    public void populateDeliveryTypeList(){
        if(!xRefTable.isDeliveryTypeUpdated(myContext)){
            xRefTableObject.getXRefData(xRefTable.TYPE_DELIVERY_TYPE);
        }else{
            populateVisibilityList();
        }
    }

    public void populateVisibilityList() {

        // Last step of the chain; nothing follows once visibility data is present.
        if(!xRefTable.isProfileVisibilityUpdated(myContext)){
            xRefTableObject.getXRefData(xRefTable.TYPE_PROFILE_VISIBILITY);
        }
    }

    //region BUTTON CLICK
    @Override
    public void onClick(View v) {
        // Hiding the keyboard before any switch stops it from covering or carrying over onto the
        // next page.
        CommonMethods.hideSoftKeyboard(myContext);
        switch (v.getId()) {
            case R.id.btn_back: {
                // Header back closes the screen only on the first page; otherwise it steps back
                // one position from the pager's actual current item, not from eClassified.
                if (eClassified == ClassifiedFragment.eBasic) {
                    finish();
                } else {
                    eClassified = ClassifiedFragment.fromInteger(fragment_pager.getCurrentItem() - 1);
                    changePage();
                }
            }
            break;
            case R.id.btn_add_basic_info: {
                // A published listing may jump to any tab. New listings and drafts may only go
                // back: on delivery (index 2), tapping pictures (1) works because 2 > 1, but
                // tapping delivery from pictures does nothing because 1 > 2 is false.
                if (csClassifiedId != null && csClassifiedId.length() > 0 && !isDraft) {
                    eClassified = ClassifiedFragment.eBasic;
                    changePage();
                } else {
                    if (fragment_pager.getCurrentItem() > ClassifiedFragment.eBasic.getValue()) {
                        eClassified = ClassifiedFragment.eBasic;
                        changePage();
                    }
                }
            }
            break;
            case R.id.btn_add_photo: {
                if (csClassifiedId != null && csClassifiedId.length() > 0 && !isDraft) {
                    eClassified = ClassifiedFragment.ePicture;
                    changePage();
                } else {
                    if (fragment_pager.getCurrentItem() > ClassifiedFragment.ePicture.getValue()) {
                        eClassified = ClassifiedFragment.ePicture;
                        changePage();
                    }
                }
            }
            break;
            case R.id.btn_add_delivery: {
                if (csClassifiedId != null && csClassifiedId.length() > 0 && !isDraft) {
                    eClassified = ClassifiedFragment.eDelivery;
                    changePage();
                } else {
                    if (fragment_pager.getCurrentItem() > ClassifiedFragment.eDelivery.getValue()) {
                        eClassified = ClassifiedFragment.eDelivery;
                        changePage();
                    }
                }
            }
            break;
            case R.id.btnTick: {
                // First asks the shown page for its current data, then saves with isExit set. On
                // success this lands on the created page, or closes the screen if it is already
                // there.
                getUpdatedData();
                saveEditedData(true, eClassified);
            }
            break;
            case R.id.btnContact: {
                // Unlike the other tabs, the published-listing test here checks classified rather
                // than csClassifiedId for null. The back-only comparison uses AddEventActivity's
                // contact value rather than this enum's.
                if (classified != null && csClassifiedId.length() > 0 && !isDraft) {
                    eClassified = ClassifiedFragment.eContact;
                    changePage();
                } else {
                    if (fragment_pager.getCurrentItem() > AddEventActivity.ListingFragment.eContact.getValue()) {
                        eClassified = ClassifiedFragment.eContact;
                        changePage();
                    }
                }
            }
            break;
            case R.id.text_skip: {
                CommonMethods.hideSoftKeyboard(myContext);
                // Skip always lands on delivery, whatever page it is pressed on.
                eClassified = ClassifiedFragment.eDelivery;
                changePage();
            }
            break;

        }
    }
    //endregion

    @Override
    public void onGetGeoLocation(JSONObject jsonObject) {
        try {
            // Builds the listing's address from the location reply. The coordinates come from
            // AppConstants rather than from the reply, and a JSON error is shown to the user as a
            // message.
            if (jsonObject.has("location")) {
                JSONObject jObject = jsonObject.getJSONObject("location");

                String countryname = jObject.getString("countryname");
                // The value is thrown away, but getString still throws if the key is missing, so a
                // reply without it reaches the catch and no address is set.
                jObject.getString("statename");
                String cityName = jObject.getString("city");
                jObject.getString("formatted_address");

                // For a city of "Lyon" and a country of "France", this produces "Lyon, France".
                cityName = cityName + ", " + countryname;

                String latitude = String.valueOf(AppConstants.latitude);
                String longitude = String.valueOf(AppConstants.longitude);

                AddressInfo addressInfo = new AddressInfo(latitude, longitude, "", cityName, true);
                classified.addressInfo = addressInfo;

            } else if (jsonObject.has("Error")) {
                // Read only to check it is present: if "code" is missing, the exception text is
                // shown instead of the Error message.
                jsonObject.getString("code");
                String message = jsonObject.getString("Error");
                CommonMethods.showMessageBox("", message, myContext);
            }

        } catch (JSONException e) {
            CommonMethods.showMessageBox("", e.getMessage(), myContext);
        }

    }

    @Override
    public void onGetGeoLocationFailed(String error) {
        // An empty error string shows no message box.
        if (error.length() > 0) {
            CommonMethods.showMessageBox("", error, myContext);
        }
    }

    @Override
    public void onFail(boolean isFailed) {

    }

    @Override
    public void onGetMyData(JSONObject response) {
        try{
            // Each value is read and discarded; the first missing key throws, stops the later
            // reads and is only logged.
            if (response.has("CountryId")) {
                response.getString("CountryId");
            }

            response.getString("UserPhoneNo");

            response.getString("UserStreetAddress");
            response.getString("UserAddress");

            response.getString("Userlatitude");
            response.getString("Userlongitude");


        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    //region SLIDER FUNCTIONALITY
    public enum ClassifiedFragment {
        /**
         * Each value equals its page's position in SectionsPagerAdapter.getItem, which lets
         * changePage and fromInteger convert between enum values and pager indices.
         */
        eBasic(0),
        ePicture(1),
        eDelivery(2),
        eContact(3),
        eCreated(4),

        ;

        private final int value;

        ClassifiedFragment(int value) {
            this.value = value;
        }

        /**
         * Any out-of-range index, including -1, maps to eBasic.
         */
        public static ClassifiedFragment fromInteger(int val) {
            switch (val) {
                case 0:
                    return eBasic;
                case 1:
                    return ePicture;
                case 2:
                    return eDelivery;
                case 3:
                    return eContact;
                case 4:
                    return eCreated;
                default:
                    return eBasic;
            }
        }

        public int getValue() {
            return value;
        }
    }

    //endregion

    @Override
    public void onBackPressed() {
        // System back first closes an open drawer, then steps back one page, and only leaves the
        // screen from page 0.
        if(drawer.isDrawerOpen(menu_navigation)){
            drawer.closeDrawer(menu_navigation);
        }else{
            if (fragment_pager.getCurrentItem() > 0) {

                eClassified = ClassifiedFragment.fromInteger(fragment_pager.getCurrentItem() - 1);
                changePage();

            } else {
                super.onBackPressed();
            }
        }
    }

    public Fragment loadBasicInfoFragment() {
        // Each loader builds a new fragment, stores it in its page field for changePage and the
        // save helpers, seeds it with the current listing, and passes on the launch extras.
        classifiedBasicInfoFragment = new ClassifiedBasicInfoFragment();
        classifiedBasicInfoFragment.setInitValues(classified);
        classifiedBasicInfoFragment.setListener(new ClassifiedBasicInfoFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void continueButtonPressed(Classified classifiedInfoForBasic) {
                classified = classifiedInfoForBasic;
                CommonMethods.hideSoftKeyboard(myContext);
                // moveNext decides whether a server save must succeed before the pictures page
                // appears.
                moveNext(ClassifiedFragment.ePicture);
            }

            @Override
            public void onUpdate(Classified classifiedInfoForBasic) {
                // Only keeps the latest copy; nothing is sent until a page move, the tick or the
                // draft timer.
                classified = classifiedInfoForBasic;
            }
        });
        classifiedBasicInfoFragment.setArguments(getIntent().getExtras());
        return classifiedBasicInfoFragment;
    }

    //region FRAGMENT INIT
    ImageVideoPicker imageVideoPicker = null;

    public Fragment loadPictureFragment() {
        classifiedPicturesFragment = new ClassifiedPicturesFragment();
        // Gets the activity's single picker, so picking media goes through the object created in
        // init.
        classifiedPicturesFragment.setInitValues(classified, imageVideoPicker);
        classifiedPicturesFragment.setListener(new ClassifiedPicturesFragment.OnFragmentInteractionListener() {

            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Classified classifiedInfoForPictures) {
                classified = classifiedInfoForPictures;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(ClassifiedFragment.eDelivery);
            }

            @Override
            public void onUpdate(Classified classifiedInfoForBasic) {
                // Picture changes are saved at once. saveEditedData is given the current page, so
                // after success changePage reshows the same page.
                classified = classifiedInfoForBasic;
                saveEditedData(false, eClassified);
            }
        });
        classifiedPicturesFragment.setArguments(getIntent().getExtras());
        return classifiedPicturesFragment;
    }

    public Fragment loadClassifiedConntactFragment() {
        classifiedContactDetailFragment = new ClassifiedContactDetailFragment();
        classifiedContactDetailFragment.setInitValues(classified);
        classifiedContactDetailFragment.setListener(new ClassifiedContactDetailFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Classified _classified) {
                classified = _classified;
                CommonMethods.hideSoftKeyboard(myContext);
                moveNext(ClassifiedFragment.eCreated);
            }

            @Override
            public void onUpdate(Classified _classified) {
                classified = _classified;
            }

            @Override
            public void onTimerCancel() {
                // Cancelling also clears the id and the draft flag; the contact page saves the
                // listing itself before it continues.
                if (timer != null) {
                    timer.cancel();
                }
                // With the id now empty, moveNext stops saving before page moves, the tab buttons
                // allow only backward jumps, and the timer's isDraft check stops any tick that is
                // already queued.
                csClassifiedId = "";
                isDraft = false;
            }
        });
        classifiedContactDetailFragment.setArguments(getIntent().getExtras());
        return classifiedContactDetailFragment;
    }

    public Fragment loadDeliveryFragment() {
        classifiedDeliveryFragment = new ClassifiedDeliveryFragment();
        classifiedDeliveryFragment.setInitValues(classified);
        classifiedDeliveryFragment.setListener(new ClassifiedDeliveryFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Classified classifiedDelivery) {
                classified = classifiedDelivery;
                CommonMethods.hideSoftKeyboard(myContext);
                // The delivery page leads to contact, not to created; contact then leads to
                // created.
                moveNext(ClassifiedFragment.eContact);
            }

            @Override
            public void onUpdate(Classified classifiedDelivery) {
                classified = classifiedDelivery;
            }

            @Override
            public void onTimerCancel() {
                // Same reset as the contact page: stop autosave and treat the listing as not yet
                // saved from this screen's point of view.
                if (timer != null) {
                    timer.cancel();
                }
                csClassifiedId = "";
                isDraft = false;
            }
        });
        classifiedDeliveryFragment.setArguments(getIntent().getExtras());
        return classifiedDeliveryFragment;
    }

    public Fragment loadCreatedFragment() {
        classifiedCreatedFragment = new ClassifiedCreatedFragment();
        classifiedCreatedFragment.setInitValues(classified);
        classifiedCreatedFragment.setListener(new ClassifiedCreatedFragment.OnFragmentInteractionListener() {
            @Override
            public void onFragmentInteraction(Uri uri) {

            }

            @Override
            public void onContinueButtonPressed(Classified _classified) {
                classified = _classified;
                //Go to view sale screen.
                Intent intent = new Intent(myContext, ViewClassifiedActivity.class);
                intent.putExtra("csSaleItemID", classified.csId);
                myContext.startActivity(intent);
                finish();
            }
        });
        classifiedCreatedFragment.setArguments(getIntent().getExtras());
        return classifiedCreatedFragment;
    }

    /**
     * FragmentPagerAdapter calls getItem only for pages it has not yet added, so each loader
     * normally runs once per activity instance.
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
                    return loadDeliveryFragment();
                case 3:
                    return loadClassifiedConntactFragment();
                case 4:
                    return loadCreatedFragment();
                default:
                    // Positions outside 0 to 4 get no fragment; getCount keeps the pager from
                    // asking for them.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of ClassifiedFragment values and getItem cases.
            return 5;
        }
    }
    //endregion

    ClassifiedFragment eClassified = ClassifiedFragment.eBasic;

    public void changePage() {
        // Moves the pager to eClassified first, then syncs the header. Callers set eClassified
        // before calling, and the matching page field must already exist.
        fragment_pager.setCurrentItem(eClassified.getValue(), true);

        // All four tab icons are reset to off, so exactly one is lit afterwards, except on the
        // created page.
        btn_add_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_off,myContext));
        btn_add_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_off,myContext));
        btn_add_delivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.delivery_off,myContext));
        btnContact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_off,myContext));

        if (eClassified == ClassifiedFragment.eBasic) {

            text_skip.setVisibility(View.GONE);

            if (classified != null) {
                classifiedBasicInfoFragment.updateScreenData(classified);
            }

            classifiedOption = Classified.ClassifiedOptions.eBasic;

            btn_add_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on,myContext));
        } else if (eClassified == ClassifiedFragment.ePicture) {

            // A published listing shows the tick for direct saves and hides skip. New listings and
            // drafts show skip and hide the tick, whose INVISIBLE state still keeps its space in
            // the header.
            if (csClassifiedId != null && csClassifiedId.length() > 0 && !isDraft) {
                text_skip.setVisibility(View.INVISIBLE);
                btnTick.setVisibility(View.VISIBLE);
            } else {
                text_skip.setVisibility(View.VISIBLE);
                btnTick.setVisibility(View.INVISIBLE);
            }

            classifiedOption = Classified.ClassifiedOptions.ePhotos;

            if (classified != null) {
                classifiedPicturesFragment.updateScreenData(classified);
            }

            btn_add_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on,myContext));
        } else if (eClassified == ClassifiedFragment.eContact) {

            if (csClassifiedId != null && csClassifiedId.length() > 0 && !isDraft) {
                text_skip.setVisibility(View.INVISIBLE);
                btnTick.setVisibility(View.VISIBLE);
            } else {
                text_skip.setVisibility(View.VISIBLE);
                btnTick.setVisibility(View.INVISIBLE);
            }

            classifiedOption =  Classified.ClassifiedOptions.eContact;

            if (classified != null) {
                classifiedContactDetailFragment.updateScreenData(classified);
            }
            btnContact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on,myContext));
        } else if (eClassified == ClassifiedFragment.eDelivery) {

            text_skip.setVisibility(View.GONE);
            if (classified != null) {
                classifiedDeliveryFragment.updateScreenData(classified);
            }
            classifiedOption = Classified.ClassifiedOptions.eDelivery;

            btn_add_delivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.delivery_on,myContext));
        } else if (eClassified == ClassifiedFragment.eCreated) {

            // The created page lights all four tabs and leaves classifiedOption on the last
            // section page, so a later save sends that section.
            btn_add_basic_info.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.detail_on,myContext));
            btn_add_photo.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.pictures_on,myContext));
            btn_add_delivery.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.delivery_on,myContext));
            btnContact.setImageDrawable(CommonMethods.getAppImageDrawable(R.drawable.contact_on,myContext));

            classifiedCreatedFragment.updateScreenData(classified);
        }
    }



    /**
     * Asks for camera access first; only when camera is granted, now or in
     * onRequestPermissionsResult, does the media check run.
     */
    public void TakePhotoPermission(){
        if(!PermissionUtils.checkCameraPermission(myContext)){
            PermissionUtils.requestCameraPermission(myContext);
        }else{
            PickPhotoPermission();
        }
    }
    public void PickPhotoPermission(){
        if(!PermissionUtils.checkMediaPermission(myContext)){
            PermissionUtils.requestMediaPermission(myContext);
        }else{
            openPermissionPopup();
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        switch (code){
            // camera permission request
            case PermissionUtils.PERMISSION_CAMERA_REQUEST_CODE: {
                // A denied or cancelled camera request (empty grantResults) ends the chain without
                // asking for media.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PickPhotoPermission();
                }
                break;
            }
            // media permission request
            case PermissionUtils.PERMISSION_MEDIA_STORAGE_CODE:{
                // An empty result array counts as denied here.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    openPermissionPopup();
                }
            }
        }
    }

    /**
     * Passes the two permission labels to the shared denied-message dialog; both result callbacks
     * do nothing on this screen.
     */
    private void openPermissionPopup(){
        ArrayList<String> arrayList = new ArrayList<>();
        arrayList.add("CAMERA");
        arrayList.add("MEDIA");


        PermissionUtils.showDeniedMessage(arrayList, myContext, new BasicResponse() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(String message) {

            }
        });
    }

    //region SAVING EDITIED DATA
    void moveNext(ClassifiedFragment f) {
        // A published listing is saved before moving, so the page changes only in the success
        // callback, and a failed save keeps the user where they are. Other listings move at once.
        if (csClassifiedId != null && csClassifiedId.length() > 0 && !isDraft) {
            saveEditedData(false, f);
        } else {
            eClassified = f;
            changePage();
        }
    }

    /**
     * Sends the section named by classifiedOption, not by tempFragment, so the data saved belongs
     * to the page being left. isExit chooses between going to the created page and going to
     * tempFragment.
     */
    void saveEditedData(final boolean isExit, final ClassifiedFragment tempFragment) {
        AddEditClassified addEdit = new AddEditClassified(myContext, classified);
        addEdit.setUpdateListener(new AddEditClassified.UpdateListener() {
            @Override
            public void onSuccess(String message, Classified obj) {
                classified = obj;
                if (isExit) {
                    // A second tick on the created page closes the screen; from any other page the
                    // first successful tick shows the created page.
                    if (eClassified == ClassifiedFragment.eCreated) {
                        finish();
                    } else {
                        eClassified = ClassifiedFragment.eCreated;
                        changePage();
                    }
                } else {
                    eClassified = tempFragment;
                    changePage();
                }
            }

            @Override
            public void onFailure(String error) {
                // On failure, eClassified and the page stay as they were, so the user can retry.
                CommonMethods.showMessageBox("", error, myContext);
            }
        });
        addEdit.updateClassfied(classifiedOption);
    }

    void getUpdatedData() {
        // Dispatches on classifiedOption, which changePage keeps in step with the shown page; the
        // created page has no branch, so nothing is collected there.
        if (classifiedOption == Classified.ClassifiedOptions.eBasic) {
            classifiedBasicInfoFragment.moveToNextScreen(false);
        } else if (classifiedOption == Classified.ClassifiedOptions.ePhotos) {
            classifiedPicturesFragment.moveToNextScreen(false);
        } else if (classifiedOption == Classified.ClassifiedOptions.eContact) {
            classifiedContactDetailFragment.moveToNextScreen(false);
        } else if (classifiedOption == Classified.ClassifiedOptions.eDelivery) {
            classifiedDeliveryFragment.moveToNextScreen(false);
        }
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops autosave so no draft task runs after the screen is gone.
        if (timer != null)
            timer.cancel();

        if(bottomNavigationBar != null){
            bottomNavigationBar.unRegisterBroadCastReciver();
        }
    }


    private void callDraftApiAfterTime() {

        // java.util.Timer runs its task on its own background thread, once after 1 s and then
        // about every 8 s (fixed delay), until cancelled.
        timer = new Timer();

        final Handler handler = new Handler(Looper.getMainLooper());
        long delay = 1000;
        long intevalPeriod = 8 * 1000;

        // schedules the task to be run in an interval
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("DRAFT_LOG","BroadCast Sent");
                // saveDraft reads fragments and replaces fields, so it is posted to the main
                // thread. isDraft is checked there, so a tick queued before onTimerCancel does
                // nothing.
                handler.post(new Runnable() {
                    public void run() {
                        if (isDraft) {
                            saveDraft();
                        }
                    }
                });
            }
        }, delay, intevalPeriod);

    }

    private void saveDraft() {

        // This check also replaces classified with the basic page's data; with an empty name, the
        // tick ends here without any save.
        boolean isEntered = checkMandatoryFields();

        if (!isEntered) {
            return;
        }

        // The name check runs asynchronously and does not hold up this save; its answer only
        // affects whether the next tick checks again.
        if (!verifiedName.equalsIgnoreCase(classified.csName)) {
            checkListingName();
        }

        // Replaces classified with the data on the page currently shown. On the created page, the
        // basic data read by checkMandatoryFields is what gets saved.
        if (eClassified == ClassifiedFragment.eBasic) {
            classified = classifiedBasicInfoFragment.getClassifiedInfoForBasic();
        }

        if (eClassified == ClassifiedFragment.ePicture)
        {
            classified = classifiedPicturesFragment.getClassifiedInfoForPictures();
        }

        if (eClassified == ClassifiedFragment.eContact) {
            classified = classifiedContactDetailFragment.getClassifiedInfoForContact();
        }

        if (eClassified == ClassifiedFragment.eDelivery) {
            classified = classifiedDeliveryFragment.getClassifiedInfoForDelivery();
        }

        Log.e("DRAFT_LOG", "getClassifiedInformation: " + classified);
        callDraftApi(classified);

    }

    private void callDraftApi(Classified classifiedGetInfo) {


        AddEditClassified addEditClassified = new AddEditClassified(myContext, classifiedGetInfo);
        addEditClassified.setListener(new AddEditClassified.AddEditInfoListener() {
            @Override
            public void onUpdate(Classified _classified) {

                // The reply replaces classified, so the next draft save, page move and created
                // page use the returned listing, including its csId.
                classified = _classified;

                if (!isDraftAlertDialogUpdate) {

                    // The bottom bar is told about the draft once, using the id from the first
                    // successful draft save.
                    bottomNavigationBar.setShowDraftAlert(true, classified.csId);
                    isDraftAlertDialogUpdate = true;
                }



            }

            // Errors are ignored; the next timer tick tries again with fresh page data.
            @Override
            public void onError(String error) {

            }
        });
        addEditClassified.callForDraftApi();


    }

    private boolean checkMandatoryFields() {
        // Has a side effect: classified always becomes the basic page's copy, which saveDraft
        // relies on when no page-specific branch matches.
        classified = classifiedBasicInfoFragment.getClassifiedInfoForBasic();
        return classified.csName.length() > 0;
    }

    private void checkListingName(){
        ListingOptions options = new ListingOptions();
        options.setCheckListingNameListener(new ListingOptions.CheckListingNameListener() {
            @Override
            public void isNameExists(boolean isExists) {
                if(isExists){
                    verifiedName = classified.csName;
                }
            }
        });
        // The check is scoped to the classified listing option; verifiedName changes only when the
        // reply reports true.
        options.checkListingName(classified.csName, ListingOptions.getClassifiedOption(myContext).csOptionID);
    }
}
